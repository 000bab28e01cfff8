package app.search;

import app.format2.IntList;
import emo.commonkit.font.FontCache;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The results of "find all": one row per matched cell, showing its sheet, its address and its
 * display text. The matches are kept in the order the search found them, three ints a match in
 * results (sheet index, row, column) and the display text in cells.
 */
public class ResultCollector extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** The column headers: sheet, cell, value. */
    private static final String[] COLUMN_NAMES = {"工作表", "单元格", "值"};

    /** Extra width a fitted column gets beside its widest text. */
    private static final int TEXT_MARGIN = 12;

    /** Sheet index, row and column of each match, three entries a match. */
    public IntList results = new IntList();

    /** Display text of each match, one entry a match. */
    public List<String> cells = new ArrayList<String>();

    /** The workbook searched. */
    private SpreadsheetView book;

    /** The column the rows were last sorted by, -1 for the search order. */
    private int sortColumn = -1;

    /** Whether the last sort by sortColumn was descending. */
    private boolean descending;

    public ResultCollector(SpreadsheetView book) {
        this.book = book;
    }

    /** Records a matched cell of the sheet with the given index, with its display text. */
    public void add(int sheetIndex, int row, int col, String text) {
        results.add(sheetIndex);
        results.add(row);
        results.add(col);
        cells.add(text == null ? "" : text);
    }

    /** Keeps the first count matches and drops the rest. */
    public void truncate(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count < cells.size()) {
            cells.subList(count, cells.size()).clear();
            results.setSize(count * 3);
            fireTableDataChanged();
        }
    }

    /** Drops every match. */
    public void clearResults() {
        results.clear();
        cells.clear();
        sortColumn = -1;
        descending = false;
        fireTableDataChanged();
    }

    public void setSheet(SpreadsheetView book) {
        this.book = book;
    }

    /** The workbook whose changes the tables showing these results listen to. */
    public SpreadsheetView getEventSource() {
        return book;
    }

    public int getSheetIndex(int row) {
        return results.get(row * 3);
    }

    public int getCellRow(int row) {
        return results.get(row * 3 + 1);
    }

    public int getCellColumn(int row) {
        return results.get(row * 3 + 2);
    }

    @Override
    public int getRowCount() {
        return cells.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row < 0 || row >= cells.size()) {
            return "";
        }
        switch (column) {
            case 0:
                return getSheetName(getSheetIndex(row));
            case 1:
                return toAddress(getCellRow(row), getCellColumn(row));
            default:
                return cells.get(row);
        }
    }

    /** The name of the sheet at index in the workbook searched. */
    private String getSheetName(int index) {
        Document2 doc = book == null ? null : book.getDocument();
        if (doc != null && index >= 0 && index < doc.getSheetCount()) {
            SheetModel2 sheet = doc.getSheetModel(index);
            if (sheet != null) {
                return sheet.getName();
            }
        }
        return "";
    }

    /** The absolute A1 address of a cell, e.g. $C$7 for row 6, column 2. */
    private static String toAddress(int row, int col) {
        StringBuilder letters = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return "$" + letters + "$" + (row + 1);
    }

    /** The width that shows the header and every value of a column whole. */
    public int computeColumnWidth(int column) {
        FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
        int width = fm.stringWidth(getColumnName(column));
        for (int i = 0, n = getRowCount(); i < n; i++) {
            width = Math.max(width, fm.stringWidth(String.valueOf(getValueAt(i, column))));
        }
        return width + TEXT_MARGIN;
    }

    /** Widens or narrows a column of the table to its content. */
    public void autoFitColumn(int column, JTable table) {
        int width = computeColumnWidth(column);
        table.getColumnModel().getColumn(column).setPreferredWidth(width);
        table.getColumnModel().getColumn(column).setWidth(width);
    }

    /**
     * Sorts the rows by a column of the table, ascending, or descending when it was sorted
     * ascending by that column already. An index that names no column puts the rows back in the
     * search order (sheet, row, column).
     */
    public void handleAction(int column, JTable table) {
        if (column < 0 || column >= getColumnCount()) {
            sortColumn = -1;
            descending = false;
        } else {
            descending = column == sortColumn && !descending;
            sortColumn = column;
        }
        int n = getRowCount();
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> {
            int r = sortColumn < 0 ? 0 : compareText(getValueAt(a, sortColumn), getValueAt(b, sortColumn));
            if (r == 0) {
                r = comparePosition(a, b);
            }
            return descending ? -r : r;
        });
        IntList sorted = new IntList(n * 3);
        List<String> texts = new ArrayList<String>(n);
        for (int i = 0; i < n; i++) {
            int k = order[i];
            sorted.add(getSheetIndex(k));
            sorted.add(getCellRow(k));
            sorted.add(getCellColumn(k));
            texts.add(cells.get(k));
        }
        results = sorted;
        cells = texts;
        if (table != null) {
            table.clearSelection();
        }
        fireTableDataChanged();
    }

    private static int compareText(Object a, Object b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private int comparePosition(int a, int b) {
        for (int k = 0; k < 3; k++) {
            int r = Integer.compare(results.get(a * 3 + k), results.get(b * 3 + k));
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /** Removes the matches at the given rows. */
    public void deleteRows(int[] rows) {
        int[] sortedRows = rows.clone();
        java.util.Arrays.sort(sortedRows);
        for (int i = sortedRows.length - 1; i >= 0; i--) {
            int row = sortedRows[i];
            if (row >= 0 && row < cells.size()) {
                cells.remove(row);
                for (int k = 0; k < 3; k++) {
                    results.removeAt(row * 3);
                }
            }
        }
        fireTableDataChanged();
    }

    /** Clears the row selection of every table that shows these results. */
    public void clearSelection() {
        for (TableModelListener l : getTableModelListeners()) {
            if (l instanceof JTable) {
                ((JTable) l).clearSelection();
            }
        }
    }
}
