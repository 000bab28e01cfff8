package office.doc.api.edit;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.view.text.caret.CaretState;

/**
 * The text a search or replace walks: the document and its selection, and two cursors over its
 * runs (rows: the paragraph-level runs, columns: the spans within them) with the characters of
 * the current run. The search (TextSearcher2) reaches the cursors under its own names: block and
 * run for the row cursor, seg for the column cursor.
 */
public interface EditState {
    /** Reads the document, its plug-ins and the text settings again from the editor. */
    void refresh();

    void setFlag(boolean flag);

    boolean isFlag();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean isSelected();

    DocumentModel getModel();

    TextEditor getDocument();

    CaretState getCaretState();

    long[] getRanges();

    long getSelectionStart();

    long getSelectionEnd();

    String getText(long start, long end);

    void beginSelection();

    void endSelection();

    void finish();

    void commitText(String text);

    void lockRange(long start, long end);

    void selectRange(long start, long end, boolean selected);

    void moveCaret(long start, long end, boolean selectOnly, boolean adjustSelection);

    void markRange(long start, long end);

    void insertTextAt(long pos, String text, CellRef ref);

    /** Puts the column cursor on the span holding start; false where there is none. */
    boolean seekColumn(long start);

    boolean nextColumn();

    boolean previousColumn();

    long getColumnStart();

    long getColumnEnd();

    /** Puts the row cursor on the run holding start; false where there is none. */
    boolean seekRow(long start);

    boolean nextRow();

    boolean previousRow();

    long getRowStart();

    long getRowEnd();

    /** The length of the run under the row cursor. */
    int getCurrentLength();

    void dispose();

    /** The characters of the run under the row cursor. */
    char[] getChars();

    char charAt(long position);

    /** Whether the run under the cursors is kept out of the search. */
    boolean isBlocked();
}
