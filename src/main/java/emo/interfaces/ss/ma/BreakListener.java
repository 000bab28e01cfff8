package emo.interfaces.ss.ma;

/**
 * The page breaks of a sheet: added and removed at a cell, a row or a column, and cleared.
 */
public interface BreakListener {

    void addBreakAt(int rowIndex, int colIndex);

    void addColBreakAt(int rowIndex);

    void addRowBreakAt(int colIndex);

    void removeBreakAt(int rowIndex, int colIndex);

    void removeColBreakAt(int rowIndex);

    void removeRowBreakAt(int colIndex);

    boolean clearBreaks();
}
