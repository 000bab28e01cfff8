package app.doc.model;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.attrs.TextRunIndex;
import app.chart.style2.PositionRegistry;
import app.dispatch.Handler2;
import app.doc.util.EditorRegistry;
import app.doc.util.TextEditor;
import app.layout.page.TextStyle;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.SheetModel;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import sheet.edit.ActionList;

import java.awt.Point;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

/**
 * A text document: its text and elements (sections, paragraphs, runs) kept in the stores of a
 * DoorData, the attributes of those in the attribute table, the listeners told of each change and
 * the handlers (bookmarks, fields, comments ...) that work on it. Offsets are longs whose top bits
 * name the area (main text, headers, footnotes ...).
 */
public interface DocumentModel extends CellRef {
    void applyStructure(DocumentModel doc, TextRun root);

    void setDocument(DoorData doc);

    CellFormat getEditor();

    void cutRangesLocked(long[] offsets, ClipItem clipboard);

    void cutRange(long offset, long length, ClipItem clipboard);

    Handler2 createOp(long pos, long length, Document2 doc);

    void applyOp(long startPos, Handler2 op);

    Handler2 createRowOp(Document2 WPDoc, RowSpanElement end);

    void applyRowOp(Handler2 op, RowSpanElement end);

    void removeAt(long position, ClipItem clip);

    void cutRangesWithSelection(long[] offsets, ClipItem clipboard);

    void cutSpan(long offset, long length, ClipItem clipboard);

    void setStringAttribute(long startPos, long endPos, String text, CellRef attr);

    void insertStrings(long pos, String[] texts, String styleName, CellRef[] textsAttr);

    boolean replaceString(long offset, long len, String sText);

    void insertStringWithAttrs(long startPos, String styleName, CellRef groupAttr, CellRef attr, int operation);

    long insertString(long offset, String newText, CellRef attrs);

    void insertStringWithFlag(long startPos, String styleName, CellRef groupAttr, boolean suppressBreak);

    void insertRaw(long pos, String amount, CellRef attr);

    void removeText(long pos, long amount);

    void resizeObject(long pos, CellRef equation, int i0, int i1);

    void insertField(long offset, CellRef equation, int alignment, String param, int operation);

    void applyAttributes(long pos, long length, CellRef attr);

    void setStyleRange(long startPos, long endPos, int shift);

    void setParagraphAttributes(long pos, long length, CellRef attr);

    void setCellAttributes(long pos, int index, int kind, CellRef attr);

    void setRangeFlags(long startPos, long length, int shift);

    void setParagraphBreak(long startPos, long length, CellRef attr);

    void setAllAttributes(CellRef attr);

    void setDocumentAttributes(CellRef attr, boolean isMaster);

    int findStyle(AttributeSet2 attrs, String hint, int startNickID);

    void clearFlags(long pos, long length, int index);

    void setFieldAttributes(long offset, CellRef attr);

    void updateField(long offset);

    void lockFields(long offset, long amount);

    void unlockFields(long offset, long amount);

    TextRun getEndnoteAt(long pos);

    int getEndnoteCount();

    TextRun getEndnote(int index);

    int getEndnoteIndex(long pos);

    TextRun[] getEndnotes(long start, long end);

    TextRun getFootnoteAt(long pos);

    int getFootnoteCount();

    TextRun getFootnote(int index);

    int getFootnoteIndex(long pos);

    TextRun[] getFootnotes(long start, long end);

    TextRun getMainParagraph(int index);

    TextRun getParagraph(long pos, int index);

    TextRun getParagraphAt(long pos);

    int getParagraphCount(long pos);

    int getMainParagraphCount();

    int getParagraphIndex(long pos);

    TextRun getHeader(int index);

    TextRun getHeaderAt(long pos);

    int getHeaderCount();

    int getHeaderIndex(long pos);

    TextRun getFooter(int index);

    TextRun getFooterAt(long pos);

    int getFooterCount();

    int getFooterIndex(long pos);

    TextRun getLeafElement(long pos);

    long clampOffset(long pos);

    TextRun getParagraphElement(long pos);

    TextRun getElementAt(long pos);

    DecodedText getText(long pos, long length);

    String getString(long pos, long length);

    TextRunIndex iterate(long pos, long max, CharStyle savePoint, TextRunIndex iterator);

    boolean isEditable();

    void setEditable(boolean b);

    int getOrientation();

    void setOrientation(int textOrientation);

    Thread getWriterThread();

    Thread getReaderThread();

    void beginWrite();

    void endWrite();

    void beginRead();

    void beginReadWithMode(int arLockCode);

    void endRead();

    void endReadWithMode(int arLockCode);

    void addDocumentListener(TextEventListener l);

    void removeDocumentListener(TextEventListener l);

    void setSelectionListener(CommandListener l);

    void removeSelectionListener(CommandListener l);

    void removeAllDocumentListeners();

    EventListenerList getListenerList();

    CommandListener getSelectionListener();

    void fireInsertUpdate(TextEvent e);

    void fireChangedUpdate(TextEvent e);

    void beginBatch();

    void endBatch();

    void fireBatchedEvent(TextEvent e);

    void fireCommand(ActionList command);

    ChangeEvent2 createNode(DocumentModel textDocument, long startPos, long endPos, int kind, int flags);

    void fireRangeChanged(long start, long end);

    TextRun getLeafAtIndex(int line, int column);

    int getCaretIndex(long offset, boolean isTextEnd);

    long getCaretOffset(int line);

    void setCaretOffset(int line, long offset);

    RangeHandler getLayoutCache();

    int getLineIndex(long pos);

    int getLineStart(long arPos);

    TextRun getNodeAtLine(long arPos, int indexInLine);

    int getColumnCount(long arPos);

    TextRun getNodeInRange(long arPos, int startIndex, int endIndex);

    long getRemainingLength(long arPos);

    long getNodeWidth(long startPos);

    long getNodeHeight(long startPos);

    long getAreaStart(long pos);

    long getAreaEnd(long pos);

    int indexOfElement(TextRun node);

    TextRun[] getParagraphRuns(TextRun unSpan);

    TextStyle getStyleForIndex(int aIndex);

    TextStyle getStyleForType(AppContext2 aContext, int aIndex);

    void setStyleForIndex(int aIndex, TextStyle aStyle);

    boolean hasStyleForIndex(int aIndex);

    TextRun getNodeAt(long arPos);

    TextRun getNodeAtWithType(long arPos, TextRunIndex aIterator);

    boolean isLocked();

    void setLocked(boolean aLocked);

    int getRevision();

    void setFlagBit(int bit, boolean set);

    boolean isRecording();

    void attachGlue(GlueElement noSpan, byte glue);

    void detachGlue(GlueElement noSpan, byte glue);

    ArrayList getGlueList();

    RangeListener getRangeListener();

    int getDocType();

    void setDocType(int sheetType);

    DoorData getDocument();

    DoorData getAuxiliaryDocument();

    DoorData getDocumentFor(int kind);

    void setTempDocument(DoorData wdDoorData);

    TextRun getRootElement(long arPos);

    TextRun findRootElement(long pos);

    TextRun getRowElement(long startPos);

    void expandRun(long startPos, long changePos, boolean isRight);

    void shrinkRun(long startPos, long changePos, boolean isRight);

    RootStore getRootStore(long pos);

    PrintSettings getPrintSettings();

    void setPrintSettings(PrintSettings settings);

    DoorData getStore(long pos);

    TextRun getCell(long offset, int row, int col);

    void invalidate(long pos);

    void applyRootAttributes(long startPos, long amount, CellRef attr);

    void applyParagraphAttributes(long pos, long length, CellRef attr);

    char getCharAt(long pos);

    AttrTable getAttrTable();

    CellCursor createCursor(long pos);

    CellCursor obtainCursor(long pos);

    boolean isReadLocked();

    void setHidden(boolean aHidden);

    void detach();

    void dispose();

    AreaDirector getAreaDirector(short type);

    ArrayList getBorderRecords();

    boolean hasBorders();

    boolean isShared();

    boolean isVerticalText();

    boolean isColumnarText();

    boolean isGrouped();

    boolean isLinkedTo(DocumentModel textDocument);

    void link(DocumentModel textDocument);

    void unlink(DocumentModel textDocument);

    void setColumnar(boolean tangescolumnar);

    void setBorderRecords(ArrayList borderrecordList);

    boolean hasPendingBorders();

    String getDisplayText(long pos, long offset);

    void insertChars(long attr, char[] chars, CellRef textAttr);

    PositionRegistry getPositionRegistry();

    void setCanvas(SheetModel wCanvas);

    SheetModel getCanvas();

    void setInvalidLength(int invalidLength);

    int getInvalidLength();

    void setStartPos(int SPos);

    int getStartPos();

    void setColumnarText(boolean angescolumnarText);

    boolean isColumnarTextSet();

    void addPageOffset(PageOffset pOff);

    void removePageOffset(PageOffset pOff);

    boolean isScrollable();

    void setScrollX(int x);

    int getScrollX();

    void setViewSize(Point viewSize);

    Point getViewSize();

    boolean isBookmarked(long pos);

    void addBookmark(long pos);

    int getWrapMode();

    /** The mode the document is viewed in (0 normal, 1 page, 2 web, 3 outline ...), as its views set it. */
    int getViewMode();

    void setViewMode(int mode);

    boolean isDirty();

    void markDirty();

    void clearDirty();

    boolean isPreview();

    void setPreview(boolean flag);

    AppContext2 getAppContext();

    void setAppContext(AppContext2 applicationContext);

    boolean isEmbedded();

    void setEmbedded(boolean enable);

    Object putUserData(Object key, Object value);

    Object getUserData(Object key);

    /**
     * The handler of the given kind (0 bookmarks, 3 comments, 4 links, 5 fields, 6 list formats
     * ...), made on first use.
     */
    Object getHandler(int kind);

    void setPlugin(int kind, Object plugin);

    default long getParagraphStart(long pos) {
        return getParagraphElement(pos).getStartPosition(this);
    }

    default long getParagraphEnd(long pos) {
        return getParagraphElement(pos).getEndPosition(this);
    }

    /** The length of the paragraph that holds pos, its closing mark included (1 when it is empty). */
    default long getParagraphLength(long pos) {
        TextRun para = getParagraphElement(pos);
        return para.getEndPosition(this) - para.getStartPosition(this);
    }

    /** The attribute manager, which is an AttrStyleManager in every document but those of type 7. */
    default AttrStyleManager getStyleManager() {
        return (AttrStyleManager) getEditor();
    }

    /** The whole text of the area that holds offset 0. */
    default String getText() {
        return getString(0L, getAreaEnd(0L));
    }

    /** The length of the main text. */
    default long getLength() {
        return getAreaEnd(0L);
    }

    default long getAreaLength(long pos) {
        return getAreaEnd(pos) - getAreaStart(pos);
    }

    /** Keeps offset pos under a new key, moved along as text is inserted and removed. */
    default int createPosition(long pos) {
        return getLayoutCache().insert(pos, false);
    }

    /** As createPosition(pos), with the position table's isDrawing flag. */
    default int createPosition(long pos, boolean isDrawing) {
        return getLayoutCache().insert(pos, isDrawing);
    }

    /** The run that holds the character before pos. */
    default TextRun getRunBefore(long pos) {
        return getLeafElement(pos - 1L);
    }

    default void setBatchMode(boolean on) {
        if (on) {
            beginBatch();
        } else {
            endBatch();
        }
    }

    /** The editor that shows this document, or null once no editor shows it. */
    default TextEditor getOwnerView() {
        return EditorRegistry.getShared().getEditor(this);
    }

    /** The offset where the run that holds pos starts. */
    default long getRunStart(long pos) {
        return getLeafElement(pos).getStartPosition(this);
    }

    /** The offset where the run that holds pos ends. */
    default long getRunEnd(long pos) {
        return getLeafElement(pos).getEndPosition(this);
    }

    /** The offset kept under key id of the position table. */
    default long getPosition(int id) {
        return getLayoutCache().getPosition(id);
    }

    /** The offset after pos, but not past the end of its area. */
    default long getNextOffset(long pos) {
        return Math.min(pos + 1L, getAreaEnd(pos));
    }

    /** The offset before pos, but not before the start of its area. */
    default long getPreviousOffset(long pos) {
        return Math.max(pos - 1L, getAreaStart(pos));
    }

    /** The element at index of those of the given type (101 paragraphs, 102 headers, 103 footers ...). */
    default TextRun getTypedElement(long pos, int type, int index) {
        return getAreaDirector((short) type).getElementAt(index);
    }

    default int getRowCount(long pos) {
        return getRootStore(pos).getRowCount(pos);
    }

    /** The element at column index of row of the table of the area of offset. */
    default TextRun findRun(long offset, int row, int index) {
        Object value = getRootStore(offset).getTable(offset).getValueAt(row, index);
        return value instanceof TextRun ? (TextRun) value : null;
    }

    // ---- the handlers of the document by kind ----

    /** The handler of the marks (bookmarks, ranges) of the document: its plugin 0. */
    default Object getMarkManager() {
        return getHandler(0);
    }

    default boolean hasHandler(int kind) {
        return getHandler(kind) != null;
    }

    // ---- lines, runs and areas ----

    /** The range element of the line that holds pos. */
    default TextRun getLineAt(long pos) {
        return app.attrs.Searcher.getRowElement(this, pos);
    }

    /** The offset the line that holds pos starts at. */
    default long getLineOffset(long pos) {
        TextRun line = getLineAt(pos);
        return line == null ? getParagraphStart(pos) : line.getStartPosition(this);
    }

    /** The offset the line that holds pos ends at. */
    default long getLineEnd(long pos) {
        TextRun line = getLineAt(pos);
        return line == null ? getParagraphEnd(pos) : line.getEndPosition(this);
    }

    /** The attributes of the character at pos. */
    default CellRef getAttributesAt(long pos) {
        TextRun run = getLeafElement(pos);
        return run == null ? null : run.asCursor();
    }

    // ---- tracked changes, kept among the document's properties ----

    /** The key under which the document keeps whether changes are tracked. */
    String TRACK_CHANGES = "trackChanges";

    default boolean isTrackChanges() {
        return Boolean.TRUE.equals(getUserData(TRACK_CHANGES));
    }

    default void setTrackChanges(boolean on) {
        putUserData(TRACK_CHANGES, Boolean.valueOf(on));
    }

    /** The key under which the document keeps whether edits are auto formatted. */
    String AUTO_FORMAT = "autoFormat";

    /** Whether edits of the document are auto formatted; on until switched off. */
    default boolean isAutoFormat() {
        return !Boolean.FALSE.equals(getUserData(AUTO_FORMAT));
    }

    /** Switches auto formatting of edits on or off (callers switch it off around an edit and restore it). */
    default void setAutoFormat(boolean on) {
        putUserData(AUTO_FORMAT, Boolean.valueOf(on));
    }

    // ---- undo recording, the locks and the events ----

    /**
     * Turns the recording of undo edits on or off: off sets flag bit 0, and isRecording holds
     * only while no flag bit is set.
     */
    default void setRecording(boolean on) {
        setFlagBit(0, !on);
    }

    default boolean isReadOnly() {
        return !isEditable();
    }

    /** Whether changes are being gathered into one event (between beginBatch and endBatch). */
    boolean isBatchMode();

    /** Whether the document tells its listeners of its changes. */
    boolean isEventsEnabled();

    void setEventsEnabled(boolean enabled);

    /** The version of the document's content, as kept with its thumbnails and edits. */
    int getVersion();

    // ---- words ----

    /** The start of the word at pos, within its paragraph. */
    default long getWordStart(long pos) {
        long start = getParagraphStart(pos);
        String text = getString(start, getParagraphEnd(pos) - start);
        int at = (int) (pos - start);
        if (text == null || at <= 0 || at > text.length()) {
            return pos;
        }
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text);
        return start + (words.isBoundary(at) ? at : words.preceding(at));
    }

    /** The end of the word at pos, within its paragraph. */
    default long getWordEnd(long pos) {
        long start = getParagraphStart(pos);
        String text = getString(start, getParagraphEnd(pos) - start);
        int at = (int) (pos - start);
        if (text == null || at < 0 || at >= text.length()) {
            return pos;
        }
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text);
        int end = words.following(at);
        return end == BreakIterator.DONE ? start + text.length() : start + end;
    }

    // ---- the write lock and single characters ----

    /** Keeps listener callbacks on other threads from changing the document until unlockWrite. */
    void lockWrite();

    void unlockWrite();

    /** Removes the character at pos. */
    default void deleteChar(long pos) {
        removeText(pos, 1L);
    }
}
