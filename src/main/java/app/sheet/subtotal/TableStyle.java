package app.sheet.subtotal;

import app.format2.CellStyle2;

import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * 表格样式。
 * <p>
 * A named style for tables (lists with a header and a total row): a cell style for each element of
 * a table (the whole table, the column and row stripes, the first and last columns, the header and
 * total rows and their corner cells), how many rows or columns each stripe spans, and the ids of
 * the styles the elements use in the workbook, in the order the file keeps them: 0 whole table,
 * 1 first column stripe and 2 its size, 3 second column stripe and 4 its size, 5 first row stripe
 * and 6 its size, 7 second row stripe and 8 its size, 9 last column, 10 first column, 11 header
 * row, 12 total row, 13 first header cell, 14 last header cell, 15 first total cell, 16 last total
 * cell. A kind of 1 marks a style the user made (0 the built-in ones).
 */
public class TableStyle implements Cloneable {

    /** The slots of the element ids. */
    public static final int ELEMENT_SLOTS = 17;

    /** The elements in the order they are listed: the slots that hold styles. */
    private static final int[] STYLE_SLOTS = {0, 1, 3, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16};

    /** Rows and columns of the preview the dialogs show, header and total rows included. */
    private static final int PREVIEW_ROWS = 7;
    private static final int PREVIEW_COLUMNS = 6;

    private String name;
    private int kind;
    private SpreadsheetView book;
    private final CellStyle2[] styles = new CellStyle2[ELEMENT_SLOTS];
    private int[] elementIds = defaultIds();
    private int stateVersion;
    private boolean needsRebuild;

    public TableStyle(String name) {
        this.name = name;
    }

    private static int[] defaultIds() {
        int[] ids = new int[ELEMENT_SLOTS];
        java.util.Arrays.fill(ids, -1);
        ids[2] = 1;
        ids[4] = 1;
        ids[6] = 1;
        ids[8] = 1;
        return ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 1 for a style the user made, 0 for a built-in one. */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public SpreadsheetView getBook() {
        return book;
    }

    public void setBook(SpreadsheetView book) {
        this.book = book;
    }

    public int getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(int version) {
        stateVersion = version;
    }

    /** Whether the cell styles must be made again from the element ids. */
    public boolean isNeedsRebuild() {
        return needsRebuild;
    }

    public void setNeedsRebuild(boolean rebuild) {
        needsRebuild = rebuild;
    }

    /* ---------------------------------------------------------------- elements */

    private CellStyle2 get(int slot) {
        return styles[slot];
    }

    private void set(int slot, CellStyle2 style) {
        styles[slot] = style;
        needsRebuild = false;
    }

    public CellStyle2 getWholeTable() {
        return get(0);
    }

    public void setWholeTable(CellStyle2 style) {
        set(0, style);
    }

    public CellStyle2 getFirstColumnStripe() {
        return get(1);
    }

    public void setFirstColumnStripe(CellStyle2 style) {
        set(1, style);
    }

    public CellStyle2 getSecondColumnStripe() {
        return get(3);
    }

    public void setSecondColumnStripe(CellStyle2 style) {
        set(3, style);
    }

    public CellStyle2 getFirstRowStripe() {
        return get(5);
    }

    public void setFirstRowStripe(CellStyle2 style) {
        set(5, style);
    }

    public CellStyle2 getSecondRowStripe() {
        return get(7);
    }

    public void setSecondRowStripe(CellStyle2 style) {
        set(7, style);
    }

    public CellStyle2 getLastColumn() {
        return get(9);
    }

    public void setLastColumn(CellStyle2 style) {
        set(9, style);
    }

    public CellStyle2 getFirstColumn() {
        return get(10);
    }

    public void setFirstColumn(CellStyle2 style) {
        set(10, style);
    }

    public CellStyle2 getHeaderRow() {
        return get(11);
    }

    public void setHeaderRow(CellStyle2 style) {
        set(11, style);
    }

    public CellStyle2 getTotalRow() {
        return get(12);
    }

    public void setTotalRow(CellStyle2 style) {
        set(12, style);
    }

    public CellStyle2 getFirstHeaderCell() {
        return get(13);
    }

    public CellStyle2 getLastHeaderCell() {
        return get(14);
    }

    public CellStyle2 getFirstTotalCell() {
        return get(15);
    }

    public CellStyle2 getLastTotalCell() {
        return get(16);
    }

    /** The style of the element at a position of the element list, null when it has none. */
    public CellStyle2 getCellAt(int index) {
        return index >= 0 && index < STYLE_SLOTS.length ? styles[STYLE_SLOTS[index]] : null;
    }

    /* ---------------------------------------------------------------- stripe sizes */

    private int size(int slot) {
        return Math.max(1, elementIds[slot]);
    }

    public int getFirstColumnStripeSize() {
        return size(2);
    }

    public int getSecondColumnStripeSize() {
        return size(4);
    }

    public int getFirstRowStripeSize() {
        return size(6);
    }

    public int getSecondRowStripeSize() {
        return size(8);
    }

    /* ---------------------------------------------------------------- ids of the workbook's styles */

    /** Takes the element ids (and stripe sizes) read from a file; the cell styles are made again from them. */
    public void setElementStyles(int[] ids) {
        elementIds = defaultIds();
        if (ids != null) {
            System.arraycopy(ids, 0, elementIds, 0, Math.min(ids.length, ELEMENT_SLOTS));
        }
        needsRebuild = true;
    }

    /** The element ids and stripe sizes, a copy. */
    public int[] getElementIds() {
        return elementIds.clone();
    }

    public int[] getDxfIndexes() {
        return elementIds.clone();
    }

    /**
     * Before the workbook is saved its styles are numbered again: mapping gives the new id of each
     * old one, and the element ids follow (sizes stay). The workbook becomes the style's book.
     */
    public void prepareSave(int[] mapping, SpreadsheetView workbook) {
        if (workbook != null) {
            book = workbook;
        }
        for (int slot : STYLE_SLOTS) {
            int id = elementIds[slot];
            if (mapping != null && id >= 0 && id < mapping.length) {
                elementIds[slot] = mapping[id];
            }
        }
    }

    /* ---------------------------------------------------------------- preview */

    /**
     * The style of a cell of the preview table (row 0 the header, the last row the totals): the
     * whole-table style, overlaid with the stripes, the first and last columns, the header or total
     * row and its corner cells, as a table shows them.
     */
    public CellStyle2 getCellStyle(int row, int col, SpreadsheetView view) {
        CellStyle2 result = new CellStyle2(view != null ? view.getDocument() : null);
        boolean header = row == 0;
        boolean total = row == PREVIEW_ROWS - 1;
        boolean first = col == 0;
        boolean last = col == PREVIEW_COLUMNS - 1;
        overlay(result, getWholeTable());
        int colCycle = getFirstColumnStripeSize() + getSecondColumnStripeSize();
        overlay(result, col % colCycle < getFirstColumnStripeSize() ? getFirstColumnStripe() : getSecondColumnStripe());
        if (!header && !total) {
            int r = row - 1;
            int rowCycle = getFirstRowStripeSize() + getSecondRowStripeSize();
            overlay(result, r % rowCycle < getFirstRowStripeSize() ? getFirstRowStripe() : getSecondRowStripe());
        }
        if (first) {
            overlay(result, getFirstColumn());
        }
        if (last) {
            overlay(result, getLastColumn());
        }
        if (header) {
            overlay(result, getHeaderRow());
            overlay(result, first ? getFirstHeaderCell() : last ? getLastHeaderCell() : null);
        } else if (total) {
            overlay(result, getTotalRow());
            overlay(result, first ? getFirstTotalCell() : last ? getLastTotalCell() : null);
        }
        return result;
    }

    private static void overlay(CellStyle2 target, CellStyle2 source) {
        if (source != null) {
            target.merge(source);
        }
    }

    /**
     * A copy of this style for another workbook (a table copied there from the source): the same
     * name, kind and cell styles, with the target as its book, listed among the target's table
     * styles where it has them.
     */
    public TableStyle copyTo(SpreadsheetView source, SpreadsheetView target) {
        TableStyle copy = (TableStyle) clone();
        copy.book = target != null ? target : source;
        TableStyleManager manager = target != null ? (TableStyleManager) target.findEntry(10) : null;
        if (manager != null) {
            manager.registerStyle(copy);
        }
        return copy;
    }

    @Override
    public Object clone() {
        TableStyle copy = new TableStyle(name);
        copy.kind = kind;
        copy.book = book;
        for (int i = 0; i < styles.length; i++) {
            copy.styles[i] = styles[i] == null ? null : new CellStyle2(styles[i]);
        }
        copy.elementIds = elementIds.clone();
        copy.stateVersion = stateVersion;
        copy.needsRebuild = needsRebuild;
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
