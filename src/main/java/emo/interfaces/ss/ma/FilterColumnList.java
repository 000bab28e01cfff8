package emo.interfaces.ss.ma;

/**
 * The horizontal page breaks of a worksheet, numbered from 0 in the order they were set
 * (WorksheetImpl.getHPageBreaks; app.sheet.selection2.ColumnFilterList implements it).
 */
public interface FilterColumnList {

    int size();

    /** The break above the range's first row: the one set before, else a new one. */
    FilterColumnItem getOrAddColumnFilter(CellRange range);

    /** The break at index, or null when there is none. */
    FilterColumnItem getColumnFilter(int index);
}
