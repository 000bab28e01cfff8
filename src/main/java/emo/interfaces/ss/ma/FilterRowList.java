package emo.interfaces.ss.ma;

/**
 * The vertical page breaks of a worksheet, numbered from 0 in the order they were set
 * (WorksheetImpl.getVPageBreaks; app.sheet.selection2.RowFilterList implements it).
 */
public interface FilterRowList {

    int size();

    /** The break left of the range's first column: the one set before, else a new one. */
    RowFilter getOrAddRowFilter(CellRange range);

    /** The break at index, or null when there is none. */
    RowFilter getRowFilter(int index);
}
