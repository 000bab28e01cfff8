package app.tools.text;

import engine.text.model.SelectionHost;
import tools.word.model.Host;

import java.util.ArrayList;

/**
 * The tables of a range of a text document: found by offset, name or caret, counted, added,
 * removed and turned into text, and the flags of their borders and styles (app.sheet.ops.TableView).
 */
public interface TableListModel {

    SelectionHost getView();

    /** The table at the start of the selection, where that lies in the range; else null. */
    SelectionHost getCurrentView();

    void applySelection();

    void selectCurrentEntry();

    /** Inserts a table of rows by columns at off. */
    SelectionHost addEntry(long off, int rows, int columns, int direction, float vScale);

    SelectionHost addEntryAt(long off, int rows, int columns, int direction, float vScale, boolean isLinked, int headerRows);

    SelectionHost addNamedEntry(long off, int rows, int columns, int direction, float vScale, String tableName);

    void removeEntryAt(long off);

    /** Removes the table of the name; false where there is none. */
    boolean removeEntryNamed(String tableName);

    void clearEntries();

    SelectionHost getViewAt(long off);

    /** The table of the name, or null. */
    SelectionHost getViewNamed(String tableName);

    /** The tables of the range, each as a selection over it. */
    ArrayList getAllViews();

    ArrayList getSelectedViews();

    /** The number of tables that no other table holds. */
    int getRootCount();

    /** The number of tables of the range. */
    int getEntryCount();

    /** The number of tables that range reaches into. */
    int countOverlapping(Host range);

    String[] getEntryNames();

    /** Turns the table at off into text, its cells parted by separator. */
    long[] convertAtToText(long off, char separator, boolean alignDisplay);

    long[] convertRangeToText(long startOff, long endOff, char separator, boolean alignDisplay);

    SelectionHost insertFromText(long off, long length, char separator, int rows, int columns);

    boolean isBorderEnabled();

    void setBorderEnabled(boolean flag);

    boolean hasDiagonalBorder();

    void setDiagonal(boolean flag);

    void setFlagOnAll(boolean flag);

    void setStyleMarked(boolean flag);

    void applyDefaultStyles();

    boolean isTableFlagSet();

    void setTableFlags(boolean flag);

    /** The number of tables nested in the current table. */
    int countNonNullViews();

    /** The tables nested in the current table. */
    ArrayList getViewList();
}
