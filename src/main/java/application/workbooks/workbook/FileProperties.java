package application.workbooks.workbook;

import app.settings.DocumentPropertyUtils;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.Workbook;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;

/**
 * 文件属性: the summary properties of a workbook's document (title, subject, author, manager,
 * company, category, keywords, comments, the author of the last save and whether a preview
 * picture is saved), read from and written to the document's own properties, so they are saved
 * and loaded with it. A change marks the document modified, so the next save writes it.
 */
public class FileProperties extends OfficeBaseImpl {

	private final Workbook2 mbook;

	public FileProperties(IApplication application, Workbook workbook, Workbook2 mbook) {
		super(application, workbook);
		this.mbook = mbook;
	}

	private Document2 doc() {
		return (Document2) mbook;
	}

	/** The document holds a new value of a property: it is to be saved again. */
	private void changed() {
		mbook.setChanged(true);
	}

	public String getFileTitle() {
		writeDebugLog("FileProperties::getFileTitle");
		return DocumentPropertyUtils.getTitle(doc());
	}

	public void setFileTitle(String title) {
		writeDebugLog("FileProperties::setFileTitle(" + title + ")");
		DocumentPropertyUtils.setTitle(doc(), title);
		changed();
	}

	public String getFileSubject() {
		writeDebugLog("FileProperties::getFileSubject");
		return DocumentPropertyUtils.getSubject(doc());
	}

	public void setFileSubject(String subject) {
		writeDebugLog("FileProperties::setFileSubject(" + subject + ")");
		DocumentPropertyUtils.setSubject(doc(), subject);
		changed();
	}

	public String getFileAuthor() {
		writeDebugLog("FileProperties::getFileAuthor");
		return DocumentPropertyUtils.getAuthor(doc());
	}

	public void setFileAuthor(String author) {
		writeDebugLog("FileProperties::setFileAuthor(" + author + ")");
		DocumentPropertyUtils.setAuthor(doc(), author);
		changed();
	}

	public String getFileManager() {
		writeDebugLog("FileProperties::getFileManager");
		return DocumentPropertyUtils.getManager(doc());
	}

	public void setFileManager(String manager) {
		writeDebugLog("FileProperties::setFileManager(" + manager + ")");
		DocumentPropertyUtils.setManager(doc(), manager);
		changed();
	}

	public String getFileCompany() {
		writeDebugLog("FileProperties::getFileCompany");
		return DocumentPropertyUtils.getCompany(doc());
	}

	public void setFileCompany(String company) {
		writeDebugLog("FileProperties::setFileCompany(" + company + ")");
		DocumentPropertyUtils.setCompany(doc(), company);
		changed();
	}

	public String getFileCategory() {
		writeDebugLog("FileProperties::getFileCategory");
		return DocumentPropertyUtils.getCategory(doc());
	}

	public void setFileCategory(String category) {
		writeDebugLog("FileProperties::setFileCategory(" + category + ")");
		DocumentPropertyUtils.setCategory(doc(), category);
		changed();
	}

	public String getFileKeywords() {
		writeDebugLog("FileProperties::getFileKeywords");
		return DocumentPropertyUtils.getKeywords(doc());
	}

	public void setFileKeywords(String keywords) {
		writeDebugLog("FileProperties::setFileKeywords(" + keywords + ")");
		DocumentPropertyUtils.setKeywords(doc(), keywords);
		changed();
	}

	public String getFileComments() {
		writeDebugLog("FileProperties::getFileComments");
		return DocumentPropertyUtils.getComments(doc());
	}

	public void setFileComments(String comments) {
		writeDebugLog("FileProperties::setFileComments(" + comments + ")");
		DocumentPropertyUtils.setComments(doc(), comments);
		changed();
	}

	/** The author of the last save; a save writes it, so setting it does not mark a change. */
	public String getLastSaveAuthor() {
		writeDebugLog("FileProperties::getLastSaveAuthor");
		return DocumentPropertyUtils.getLastAuthor(doc());
	}

	public void setLastSaveAuthor(String author) {
		writeDebugLog("FileProperties::setLastSaveAuthor(" + author + ")");
		DocumentPropertyUtils.setLastAuthor(doc(), author);
	}

	/** Whether a preview picture of the document is saved with it. */
	public boolean isPreviewPicture() {
		writeDebugLog("FileProperties::isPreviewPicture");
		return DocumentPropertyUtils.isSavePreviewPicture(doc());
	}

	public void setPreviewPicture(boolean preview) {
		writeDebugLog("FileProperties::setPreviewPicture(" + preview + ")");
		DocumentPropertyUtils.setSavePreviewPicture(doc(), preview);
		changed();
	}
}
