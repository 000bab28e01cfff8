package application.workbooks.workbook.documents;

import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.Workbook;
import application.workbooks.workbook.documents.document.TextRange;
import application.workbooks.workbook.documents.document.TrackChanges;
import application.workbooks.workbook.documents.document.bookmarks.Bookmarks;
import application.workbooks.workbook.print.Print;

import tools.word.model.DocumentBody;

import vba.office.MacroRunException;

/**
 * A text document of a workbook, over the body of the document: its text model and the editor
 * that shows it.
 */
public class Document extends OfficeBaseImpl {

	/** The protect modes of the document for the protection types 0 (revisions only) to 3 (reading only). */
	private static final int[] PROTECT_MODES = { 1, 2, 3, 6 };

	private final DocumentBody mdoc;

	private TrackChanges trackChanges;


	public Document(IApplication application, Workbook workbook, DocumentBody body) {
		super(application, workbook);
		this.mdoc = body;
	}

	/**
	 * @return the body of the document: its text model and editor
	 */
	public DocumentBody getMDocument() {
		return mdoc;
	}

	/**
	 * @return the bookmarks of the document
	 */
	public Bookmarks getBookmarks() {
		writeDebugLog("Document::getBookmarks");
		return new Bookmarks(this);
	}

	/**
	 * @return the workbook that holds the document
	 */
	@Override
	public Workbook getParent() {
		return (Workbook) super.getParent();
	}

	/**
	 * @return the name of the document, that of its workbook
	 */
	public String getName() {
		writeDebugLog("Document::getName");
		return getParent().getName();
	}

	/**
	 * Brings the document's window to the front.
	 */
	public void activate() {
		writeDebugLog("Document::activate");
		getParent().activate();
	}

	private TextEditor editor() {
		return mdoc.getEditor();
	}

	/**
	 * @return the position of the caret
	 */
	public long getOffset() {
		writeDebugLog("Document::getOffset");
		return editor().getCaretPosition();
	}

	/**
	 * Puts the caret at the position, with nothing selected.
	 */
	public void setOffset(long offset) {
		writeDebugLog("Document::setOffset(" + offset + ")");
		editor().select(offset, offset);
	}

	/**
	 * @return the start of the selection
	 */
	public long getSelectionStart() {
		writeDebugLog("Document::getSelectionStart");
		return editor().getSelectionStart();
	}

	/**
	 * @return the end of the selection
	 */
	public long getSelectionEnd() {
		writeDebugLog("Document::getSelectionEnd");
		return editor().getSelectionEnd();
	}

	/**
	 * Selects the text from start to end.
	 */
	public void select(long start, long end) {
		writeDebugLog("Document::select(" + start + "," + end + ")");
		editor().select(start, end);
	}

	/**
	 * @return the text of the document from start to end as a range
	 */
	public TextRange getRange(long start, long end) {
		writeDebugLog("Document::getRange(" + start + "," + end + ")");
		return new TextRange(editor().createRange(start, end), this);
	}

	/**
	 * @return the selected text of the document as a range (an empty range at the caret when
	 *         nothing is selected)
	 */
	public TextRange getSelectionRange() {
		writeDebugLog("Document::getSelectionRange");
		TextEditor editor = editor();
		return new TextRange(editor.createRange(editor.getSelectionStart(), editor.getSelectionEnd()), this);
	}

	/**
	 * @return the empty range at the position, where text can be put in
	 */
	public TextRange getRange(long position) {
		writeDebugLog("Document::getRange(" + position + ")");
		return new TextRange(editor().createRange(position, position), this);
	}

	/**
	 * @return the text of the selection
	 */
	public String getSelectedText() {
		writeDebugLog("Document::getSelectedText");
		return editor().getSelectedText();
	}

	/**
	 * @return the end of the main text, its length
	 */
	public long getDocumentEnd() {
		writeDebugLog("Document::getDocumentEnd");
		return editor().getDocument().getAreaEnd(0L);
	}

	/**
	 * @return the printing of the document, over the print settings its body keeps
	 */
	public Print getPrint() {
		writeDebugLog("Document::getPrint");
		return new Print(getApplication(), this);
	}

	/**
	 * @return the change tracking of the document
	 */
	public TrackChanges getTrackChanges() {
		writeDebugLog("Document::getTrackChanges");
		if (trackChanges == null) {
			trackChanges = new TrackChanges(getApplication(), this);
		}
		return trackChanges;
	}

	/**
	 * Starts tracking the changes made to the document.
	 */
	public void beginTrackRevision() {
		getTrackChanges().beginTrackChange();
	}

	/**
	 * Stops tracking the changes made to the document.
	 */
	public void stopTrackRevision() {
		getTrackChanges().stopTrackChange();
	}

	/**
	 * Accepts every tracked change of the document.
	 */
	public void acceptAllRevision() {
		getTrackChanges().acceptAllRevisions();
	}

	/**
	 * Protects the whole document with the password.
	 * 
	 * @param type
	 *            0 allows only revisions, 1 only comments, 2 only filling in forms, 3 only reading
	 */
	public void protect(int type, String password) {
		writeDebugLog("Document::protect(" + type + ")");
		if (type < 0 || type >= PROTECT_MODES.length) {
			throw new MacroRunException("Document::protect: bad protection type " + type);
		}
		LockedTextHelper.applyLock(editor(), PROTECT_MODES[type], null, null, password);
	}

	/**
	 * @return the protection type as protect takes it, or -1 when the document is not
	 *         protected
	 */
	public int getProtectType() {
		writeDebugLog("Document::getProtectType");
		int mode = LockedTextHelper.getProtectMode(editor().getDocument());
		if (mode == 4) {
			// form protection over several runs
			return 2;
		}
		for (int i = 0; i < PROTECT_MODES.length; i++) {
			if (PROTECT_MODES[i] == mode) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return true while the document is protected
	 */
	public boolean isProtected() {
		writeDebugLog("Document::isProtected");
		return getProtectType() != -1;
	}

	/**
	 * Takes the protection off, when the password is the one it was set with.
	 * 
	 * @throws MacroRunException
	 *             when the password is wrong
	 */
	public void unprotect(String password) {
		writeDebugLog("Document::unprotect");
		String stored = LockedTextHelper.readLockText(editor().getDocument());
		if (stored != null && stored.length() > 0 && !stored.equals(password)) {
			throw new MacroRunException("Document::unprotect: wrong password");
		}
		LockedTextHelper.releaseLock(editor());
	}
}
