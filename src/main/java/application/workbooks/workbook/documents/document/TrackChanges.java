package application.workbooks.workbook.documents.document;

import app.doc.model.DocumentModel;
import app.style2.RevisionTracker;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;

/**
 * The change tracking of a text document: turning it on and off, and taking in the changes made.
 */
public class TrackChanges extends OfficeBaseImpl {

	private final Document document;

	public TrackChanges(IApplication application, Document document) {
		super(application, document);
		this.document = document;
	}

	private DocumentModel model() {
		return document.getMDocument().getEditor().getDocument();
	}

	/**
	 * Starts tracking the changes made to the document.
	 */
	public void beginTrackChange() {
		writeDebugLog("TrackChanges::beginTrackChange");
		model().setTrackChanges(true);
		document.getMDocument().getEditor().repaintAll();
	}

	/**
	 * Stops tracking the changes made to the document; the changes tracked so far stay marked.
	 */
	public void stopTrackChange() {
		writeDebugLog("TrackChanges::stopTrackChange");
		model().setTrackChanges(false);
		document.getMDocument().getEditor().repaintAll();
	}

	/**
	 * Accepts every tracked change of the document, in every story and text object.
	 */
	public void acceptAllRevisions() {
		writeDebugLog("TrackChanges::acceptAllRevisions");
		RevisionTracker.resolveAll(model(), true);
		document.getMDocument().getEditor().repaintAll();
	}

	/**
	 * Sets how the tracked changes show, as the markup mode of the document views (0 to 3).
	 */
	public void setViewType(int type) {
		writeDebugLog("TrackChanges::setViewType(" + type + ")");
		getApplication().getMainControl().getOptions().setMarkupMode(type);
		document.getMDocument().getEditor().repaintAll();
	}
}
