package application.workbooks.workbook;

import app.doc.model.DocumentModel;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.Workbook;
import application.workbooks.workbook.documents.Document;

import emo.file.print.DocumentHandle;
import emo.system.CallbackHandler;

import tools.word.model.DocumentBody;

/**
 * The text documents of a workbook: the body that the workbook's text view shows, over the text
 * model of the workbook.
 */
public class Documents extends OfficeBaseImpl {

	/** The text model of the workbook. */
	private final DocumentModel mmodel;

	private Document document;

	public Documents(IApplication application, DocumentModel model, Workbook workbook) {
		super(application, workbook);
		this.mmodel = model;
	}

	/**
	 * @return the text model of the workbook that these documents wrap
	 */
	public DocumentModel getMDocuments() {
		return mmodel;
	}

	/**
	 * @return the document that the workbook's text view shows, or null when it shows none
	 */
	public Document getActiveDocument() {
		writeDebugLog("Documents::getActiveDocument");
		Workbook workbook = (Workbook) getParent();
		CallbackHandler handler = workbook.getMWorkbook().getApp().getHandler();
		if (!(handler instanceof DocumentHandle)) {
			return null;
		}
		DocumentBody body = ((DocumentHandle) handler).getDocumentBody();
		if (body == null) {
			return null;
		}
		if (document == null || document.getMDocument() != body) {
			document = new Document(getApplication(), workbook, body);
		}
		return document;
	}

	/**
	 * @return the documents of the workbook
	 */
	public Document[] getAllDocuments() {
		writeDebugLog("Documents::getAllDocuments");
		Document active = getActiveDocument();
		return active == null ? new Document[0] : new Document[] { active };
	}

	/**
	 * @return the number of documents of the workbook
	 */
	public int getCount() {
		writeDebugLog("Documents::getCount");
		return getAllDocuments().length;
	}

	/**
	 * @return the document with the name, or null when there is none such
	 */
	public Document getDocument(String name) {
		writeDebugLog("Documents::getDocument(" + name + ")");
		Document[] all = getAllDocuments();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equals(name)) {
				return all[i];
			}
		}
		return null;
	}
}
