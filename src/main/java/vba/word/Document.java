package vba.word;

import app.editor.input.LockedTextHelper;
import emo.doors.Document2;
import emo.system.ActionInfo;
import emo.system.DocWindowManager;
import app.editor.view.DocSettings;
import tools.word.model.DocumentBody;
import tools.word.model.Host;

import java.io.File;
import java.util.ArrayList;

import vba.office.AbstractApplication;
import vba.office.DocumentProperties;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 文档对象：一个打开的文字处理文档。<p>
 * It wraps the document's body (its text model and editor) and the workbook that holds it; the
 * collections of the document (tables, fields, bookmarks, sections ...) are those of its content,
 * the range over its whole main story.
 */
public class Document extends OfficeBaseImpl {
    private static final short clsid = 53;

    /** The story kind of the main text. */
    private static final int MAIN_STORY = 0;

    private final Documents documents;

    private final Document2 mWorkbook;

    private final DocumentBody mDocument;

    private long id;

    private int nativeHandle;

    private boolean enableEvents = true;

    private Variables variables;

    /** The window getActiveWindow last handed out, and the frame it stands for. */
    private Window activeWindow;

    private ActionInfo activeFrame;

    private DocumentProperties customProperties;

    private DocumentProperties builtInProperties;

    public Document(Object application, Documents documents, Document2 workbook, DocumentBody body) {
        super(application, documents);
        this.documents = documents;
        this.mWorkbook = workbook;
        this.mDocument = body;
    }

    /**
     * @return the body of this document: its text model and editor
     */
    public DocumentBody getMDocument() {
        return mDocument;
    }

    /**
     * @return the workbook that holds this document
     */
    public Document2 getMWorkbook() {
        return mWorkbook;
    }

    public long getID() {
        return id;
    }

    /**
     * @return the window in front among those that show this document: the focused window when
     *         it shows the document, else its first (not cloned) window; null when none shows it
     */
    public Window getActiveWindow() {
        DocWindowManager manager = mWorkbook.getApp() != null ? mWorkbook.getApp().getWindowManager() : null;
        if (manager == null || manager.windows == null) {
            return null;
        }
        ActionInfo frame = manager.getFocusedWindow();
        if (frame == null || frame.document != mWorkbook) {
            frame = null;
            for (int i = 0; i < manager.windows.length; i++) {
                ActionInfo at = manager.windows[i];
                if (at != null && at.document == mWorkbook && (frame == null || at.cloneIndex < frame.cloneIndex)) {
                    frame = at;
                }
            }
        }
        if (frame == null) {
            return null;
        }
        if (activeWindow == null || activeFrame != frame) {
            activeFrame = frame;
            activeWindow = new Window(getApplication(), this, new DocSettings(frame, mDocument));
        }
        return activeWindow;
    }

    public void setID(long id) {
        this.id = id;
    }

    public int getNativeHandle() {
        return nativeHandle;
    }

    public void setNativeHandle(int handle) {
        nativeHandle = handle;
    }

    public boolean isEnableEvents() {
        return enableEvents;
    }

    public void setEnableEvents(boolean enable) {
        enableEvents = enable;
    }

    public String getFullName() {
        writeLog("Document::getFullName");
        return mWorkbook.getLocation();
    }

    public String getName() {
        writeLog("Document::getName");
        return new File(getFullName()).getName();
    }

    /**
     * Makes this document the active one.
     */
    public void activate() {
        writeLog("Document::activate");
        ((AbstractApplication) getApplication()).getMainControl().getDocumentManager()
                .switchTo(mWorkbook, null);
    }

    public void requestFocus() {
        mDocument.getEditor().requestFocus();
    }

    /**
     * Repaints the document's view after its content changed.
     */
    public void refresh() {
        writeLog("Document::refresh");
        mDocument.getEditor().repaintAll();
    }

    /**
     * Lays the document out again at once.
     */
    public void forceLayout() {
        writeLog("Document::forceLayout");
        mDocument.getModel().relayout();
    }

//-------------------------------------------- ranges ------------------------------------------------------------//

    /**
     * @return the range from start to end of the document's main story
     */
    public Range getRange(long start, long end) {
        writeLog("Document::getRange(" + start + "," + end + ")");
        Host host = mDocument.getEditor().createRange(start, end);
        return new Range(getApplication(), this, host);
    }

    /**
     * @return the range over the whole main story
     */
    public Range getContent() {
        writeLog("Document::getContent");
        return getRange(0, mDocument.getModel().getAreaEnd(MAIN_STORY));
    }

    /**
     * @return the selection of the document as it stands in its editor now
     */
    public Selection getSelection() {
        writeLog("Document::getSelection");
        Host host = mDocument.getModel().getRangeSetOf(mDocument.getModel().getCurrentRanges());
        return new Selection((Application) getApplication(), this, new Range(getApplication(), this, host));
    }

    /**
     * Puts the caret at offset, with nothing selected.
     */
    public void setOffset(int offset) {
        writeLog("Document::setOffset(" + offset + ")");
        getRange(offset, offset).select();
    }

    /**
     * Deletes the selection, or the character before the caret.
     */
    public void backspaceKey() {
        writeLog("Document::backspaceKey");
        getSelection().typeBackspace();
    }

    /**
     * Inserts the file at path at the selection; link keeps it linked to the file.
     */
    public boolean insertDocument(int type, String path, String password, boolean link) {
        writeLog("Document::insertDocument(" + type + "," + path + "," + link + ")");
        return getSelection().getRange().insertFile1(path, null, Boolean.FALSE, Boolean.valueOf(link), Boolean.FALSE);
    }

//-------------------------------------------- collections -------------------------------------------------------//

    public Tables getTables() {
        return getContent().getTables();
    }

    public Fields getFields() {
        return getContent().getFields();
    }

    public Bookmarks getBookmarks() {
        return getContent().getBookmarks();
    }

    public Comments getComments() {
        return getContent().getComments();
    }

    public Sections getSections() {
        return getContent().getSections();
    }

    public InlineShapes getInlineShapes() {
        return getContent().getInlineShapes();
    }

    /**
     * @return the floating shapes of the whole document, over the document's shape model (as
     *         HeaderFooter.getShapes builds them for a header or footer story)
     */
    public Shapes getShapes() {
        writeLog("Document::getShapes");
        return new Shapes((Application) getApplication(), this, mDocument, mDocument.getModel().getStoryId());
    }

    public Revisions getRevisions() {
        return getContent().getRevisions();
    }

    public HTMLDivisions getHTMLDivisions() {
        return getContent().getHTMLDivisions();
    }

    public DocumentFields getDocumentFields() {
        return getContent().getDocumentFields();
    }

    /**
     * @return every document field of the document, in the order of the collection
     */
    public DocumentField[] getAllDocumentField() {
        writeLog("Document::getAllDocumentField");
        DocumentFields fields = getDocumentFields();
        int count = fields.getCount();
        DocumentField[] all = new DocumentField[count];
        for (int i = 0; i < count; i++) {
            all[i] = fields.item(Integer.valueOf(i + 1));
        }
        return all;
    }

    public Styles getStyles() {
        writeLog("Document::getStyles");
        return new Styles((Application) getApplication(), this, mDocument.getModel().getStyleDefinitions());
    }

    public Variables getVariables() {
        writeLog("Document::getVariables");
        if (variables == null) {
            variables = new Variables((Application) getApplication(), this);
        }
        return variables;
    }

    public DocumentProperties getCustomDocumentProperties() {
        writeLog("Document::getCustomDocumentProperties");
        if (customProperties == null) {
            customProperties = new DocumentProperties(getApplication(), this, DocumentProperties.CUSTOM);
        }
        return customProperties;
    }

    public DocumentProperties getBuiltInDocumentProperties() {
        writeLog("Document::getBuiltInDocumentProperties");
        if (builtInProperties == null) {
            builtInProperties = new DocumentProperties(getApplication(), this, DocumentProperties.BUILTIN);
        }
        return builtInProperties;
    }

//-------------------------------------------- revisions ---------------------------------------------------------//

    public boolean isTrackRevisions() {
        writeLog("Document::isTrackRevisions");
        return mDocument.getEditor().isRevisionMode();
    }

    public void setTrackRevisions(boolean track) {
        writeLog("Document::setTrackRevisions(" + track + ")");
        mDocument.getModel().setTrackChanges(track);
    }

    public void acceptAllRevisions() {
        writeLog("Document::acceptAllRevisions");
        getRevisions().acceptAll();
    }

    public void rejectAllRevisions() {
        writeLog("Document::rejectAllRevisions");
        getRevisions().rejectAll();
    }

//-------------------------------------------- undo --------------------------------------------------------------//

    /**
     * Opens an edit that gathers the changes made until fireUndoableEditUpdate into one undo step.
     */
    public void initActiveCompoundEdit() {
        mDocument.getEditor().beginEdit();
    }

    /**
     * Closes the edit opened by initActiveCompoundEdit, as the undo step named name.
     */
    public void fireUndoableEditUpdate(String name) {
        mDocument.getEditor().endEdit(name);
    }

//-------------------------------------------- protection --------------------------------------------------------//

    /**
     * Protects the ranges, so that only they can't be edited, with password.
     */
    public void protect(Range[] ranges, String password, boolean noReset) {
        writeLog("Document::protect(" + ranges.length + ")");
        long[] offsets = new long[ranges.length * 2];
        for (int i = 0; i < ranges.length; i++) {
            offsets[2 * i] = ranges[i].getStart();
            offsets[2 * i + 1] = ranges[i].getEnd();
        }
        LockedTextHelper.protectRanges(mDocument.getEditor(), offsets, password);
    }

    /**
     * @return the protected ranges of the document
     */
    public Range[] getProtectedArea() {
        writeLog("Document::getProtectedArea");
        ArrayList pairs = LockedTextHelper.getProtectRanges(mDocument.getModel());
        Range[] ranges = new Range[pairs.size() / 2];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = getRange(((Long) pairs.get(2 * i)).longValue(), ((Long) pairs.get(2 * i + 1)).longValue());
        }
        return ranges;
    }

    /**
     * Takes the protection off, when password is the one it was set with.
     */
    public void unprotect(String password) {
        writeLog("Document::unprotect");
        String stored = LockedTextHelper.readLockText(mDocument.getModel());
        if (stored != null && stored.length() > 0 && !stored.equals(password)) {
            throw new MacroRunException("Document::unprotect: wrong password");
        }
        LockedTextHelper.releaseLock(mDocument.getEditor());
    }

    /** The document's protect modes of the protection types 0 (revisions) to 3 (reading only). */
    private static final int[] PROTECT_MODES = {1, 2, 3, 6};

    /**
     * Protects the whole document.
     *
     * @param type 0 allows only revisions, 1 only comments, 2 only filling in forms, 3 only reading
     */
    public void protect(int type, boolean noReset, String password, boolean useIRM, boolean enforceStyleLock) {
        writeLog("Document::protect(" + type + ")");
        if (type < 0 || type >= PROTECT_MODES.length) {
            throw new MacroRunException("Document::protect: bad protection type " + type);
        }
        LockedTextHelper.applyLock(mDocument.getEditor(), PROTECT_MODES[type], password, null, null);
    }

    /**
     * @return the protection type as protect takes it, or -1 when the document is not protected
     */
    public int getProtectionType() {
        writeLog("Document::getProtectionType");
        int mode = LockedTextHelper.getProtectMode(mDocument.getModel());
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

//-------------------------------------------- file --------------------------------------------------------------//

    public boolean isSaved() {
        writeLog("Document::isSaved");
        return !mWorkbook.isChanged();
    }

    public void setSaved(boolean saved) {
        writeLog("Document::setSaved(" + saved + ")");
        mWorkbook.setDirty(!saved);
    }

    /**
     * Sets the password that changing the file saved next asks for.
     */
    public void setWritePassword(String password) {
        writeLog("Document::setWritePassword");
        mWorkbook.setModifyPassword(password);
    }

    public void save() {
        writeLog("Document::save");
        try {
            mWorkbook.saveDocument();
        } catch (Exception e) {
            throw new MacroRunException(e.getMessage());
        }
    }

    public void saveAs(String fileName) {
        writeLog("Document::saveAs(" + fileName + ")");
        if (fileName == null || fileName.length() == 0) {
            throw new MacroRunException("Document::saveAs: no file name");
        }
        try {
            mWorkbook.saveAs(fileName);
        } catch (Exception e) {
            throw new MacroRunException(e.getMessage());
        }
    }

    /**
     * Closes the document. saveChanges -1 (or true) saves it first, 0 (or false) drops the
     * changes, any other value asks the user when there are any.
     */
    public void close(Object saveChanges, Object originalFormat, Object routeDocument) {
        writeLog("Document::close(" + saveChanges + "," + originalFormat + "," + routeDocument + ")");
        int saveOption;
        if (saveChanges instanceof Number) {
            saveOption = ((Number) saveChanges).intValue();
        } else if (saveChanges instanceof Boolean) {
            saveOption = ((Boolean) saveChanges).booleanValue() ? -1 : 0;
        } else {
            saveOption = -2;
        }
        if (saveOption == -1 && mWorkbook.isChanged()) {
            save();
        } else if (saveOption == 0) {
            setSaved(true);
        }
        mWorkbook.close(saveOption != 0 && saveOption != -1, true);
        documents.docMap.remove(mDocument);
    }

    public void close(int saveChanges, int originalFormat, boolean routeDocument) {
        close(Integer.valueOf(saveChanges), Integer.valueOf(originalFormat), Boolean.valueOf(routeDocument));
    }

    /**
     * Prints the document: range 0 all of it, 3 the pages from to to; copies copies, to the file
     * outputFileName when printToFile is true, on the current printer.
     */
    public void printOut(Object background, Object append, Object range, Object outputFileName, Object from,
            Object to, Object item, Object copies, String pages, Object pageType, Object printToFile,
            Object collate, Object fileName, Object activePrinterMacGX, Object manualDuplexPrint,
            Object prntFmtHiddenValue, Object prntFmtTrayValue, Object prntFmtEnvelopeValue) {
        writeLog("Document::printOut(" + range + "," + from + "," + to + "," + copies + ")");
        boolean fromTo = range instanceof Number && ((Number) range).intValue() == 3;
        mWorkbook.print(fromTo ? intOf(from, 1) : 1, fromTo ? intOf(to, -1) : -1, intOf(copies, 1),
                null,
                Boolean.TRUE.equals(printToFile), !Boolean.FALSE.equals(collate),
                outputFileName == null ? null : outputFileName.toString());
    }

    private static int intOf(Object o, int dflt) {
        return o instanceof Number ? ((Number) o).intValue() : dflt;
    }
}
