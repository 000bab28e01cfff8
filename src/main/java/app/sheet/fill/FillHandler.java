package app.sheet.fill;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.text.Collator;
import java.util.Locale;

/**
 * The sort data of one range of a sheet: the range, its header names, the sort keys the sort
 * dialog edits (spans) and the option flags (widths), and the row comparison that TimSort orders
 * the range's row (or column) indices by.
 * <p>
 * Flag layout of widths: [0] is case sensitive when non-zero, bit 0 of [1] is row sort (columns
 * reordered by the values of rows) when set, bit 0 of [2] is stroke sort when set.
 * <p>
 * A key of spans is {index, type, order, ...}: index counts from the range's first column (first
 * row for row sort). For type 0 an odd order (1, or 3 for a custom sequence read backwards) sorts
 * descending; keys of other types (by colour or icon) take no part in the comparison.
 */
public class FillHandler {
    /** The sheet the values are read from. */
    private SheetModel2 sheet;
    /** The range being sorted, header row (or column) included. */
    private CellRange bounds;
    /** Header texts across the range, one per column (per row for row sort). */
    private String[] names;
    private int[] widths = new int[3];
    private int[][] spans = new int[0][];
    /** Whether the range's first row (column) is a header and stays out of the sort. */
    private boolean visible;
    /** Whether the header state was set from outside and may no longer be changed. */
    private boolean dirty;
    private boolean locked;
    /** The range the sort is written to, when it is not the sorted range itself. */
    private CellRange fillTarget;
    private boolean fillTargetSet;
    /** Triples from the number warning: warn, treat text numbers as numbers, warning text. */
    private Object[] dialogParams;
    private Collator collator;
    /** Copy of collator for the second sorting thread; Collator is not thread safe. */
    private Collator backupCollator;

    /**
     * Sets the range to sort. A range with more than one row is taken to start with a header.
     */
    public void setCurrentRange(CellRange range) {
        this.bounds = range;
        this.visible = range != null && range.getEndRow() > range.getStartRow();
    }

    public CellRange getBounds() {
        return this.bounds;
    }

    /**
     * Reads the header names of row {@code row} from column {@code firstColumn} to
     * {@code lastColumn}; an empty cell gives the column's label.
     */
    public void refreshHeaders(SheetModel2 sheet, int row, int firstColumn, int lastColumn) {
        this.sheet = sheet;
        if (this.bounds == null) {
            this.bounds = new CellRange(row, firstColumn, row, lastColumn);
        }
        int count = Math.max(0, lastColumn - firstColumn + 1);
        this.names = new String[count];
        for (int i = 0; i < count; i++) {
            Object value = sheet.getValue(row, firstColumn + i);
            String text = value == null ? "" : value.toString().trim();
            this.names[i] = text.length() == 0 ? "列 " + FillHandler.columnLetters(firstColumn + i) : text;
        }
    }

    /**
     * Returns the header names, one per column of the range.
     */
    public String[] getNames() {
        if (this.names == null) {
            return this.getLabels();
        }
        return this.names.clone();
    }

    /**
     * Returns the column labels of the range ("列 A", "列 B", ...).
     */
    public String[] getLabels() {
        if (this.bounds == null) {
            return new String[0];
        }
        int first = this.bounds.getStartColumn();
        String[] labels = new String[this.bounds.getEndColumn() - first + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "列 " + FillHandler.columnLetters(first + i);
        }
        return labels;
    }

    /**
     * Returns the row labels of the range ("行 1", "行 2", ...), the keys of a row sort.
     */
    public String[] getTitles() {
        if (this.bounds == null) {
            return new String[0];
        }
        int first = this.bounds.getStartRow();
        String[] titles = new String[this.bounds.getEndRow() - first + 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "行 " + (first + i + 1);
        }
        return titles;
    }

    /** Column letters of a 0-based column: 0 is A, 25 is Z, 26 is AA. */
    private static String columnLetters(int column) {
        StringBuilder sb = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char)('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    public int[] getWidths() {
        return this.widths.clone();
    }

    /**
     * Sets the option flags. A change of case or method drops the comparators built for the old
     * ones.
     */
    public void setWidths(int[] widths) {
        this.widths = widths.clone();
        this.collator = null;
        this.backupCollator = null;
    }

    public int[][] getSpans() {
        return this.spans;
    }

    public void setSpans(int[][] spans) {
        this.spans = spans == null ? new int[0][] : spans;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public CellRange getFillTarget() {
        return this.fillTarget;
    }

    public boolean isFillTargetSet() {
        return this.fillTargetSet;
    }

    public void setFillTargetSet(boolean set) {
        this.fillTargetSet = set;
    }

    /**
     * Takes the answers of the number warning, as triples of (warn, sort text numbers as numbers,
     * warning text), indexed like spans.
     */
    public void setDialogParams(Object[] params) {
        this.dialogParams = params;
    }

    /** Whether key {@code k} compares numbers stored as text as the numbers they show. */
    private boolean textAsNumber(int k) {
        Object[] p = this.dialogParams;
        return p != null && 3 * k + 1 < p.length && Boolean.TRUE.equals(p[3 * k + 1]);
    }

    private Collator makeCollator() {
        Collator c = Collator.getInstance((this.widths[2] & 1) != 0 ? Locale.CHINA : Locale.getDefault());
        c.setStrength(this.widths[0] != 0 ? Collator.TERTIARY : Collator.SECONDARY);
        return c;
    }

    /**
     * Gives the second sorting thread its own copy of the comparators.
     */
    void backupComparators() {
        if (this.collator == null) {
            this.collator = this.makeCollator();
        }
        this.backupCollator = (Collator)this.collator.clone();
    }

    /**
     * Compares two row indices (column indices for a row sort) by the keys of spans in turn.
     * {@code primary} picks the comparators: the backup set when false.
     */
    int compareRows(int first, int second, boolean primary) {
        Collator c;
        if (primary) {
            if (this.collator == null) {
                this.collator = this.makeCollator();
            }
            c = this.collator;
        } else {
            if (this.backupCollator == null) {
                this.backupComparators();
            }
            c = this.backupCollator;
        }
        boolean byRows = (this.widths[1] & 1) == 0;
        for (int k = 0; k < this.spans.length; k++) {
            int[] key = this.spans[k];
            if (key == null || key.length < 2 || key[1] != 0) {
                continue;
            }
            int line = key[0] + (byRows ? this.bounds.getStartColumn() : this.bounds.getStartRow());
            Object a = byRows ? this.sheet.getValue(first, line) : this.sheet.getValue(line, first);
            Object b = byRows ? this.sheet.getValue(second, line) : this.sheet.getValue(line, second);
            int r = this.compareValues(a, b, c, this.textAsNumber(k));
            if (r != 0) {
                return key.length > 2 && (key[2] & 1) != 0 ? -r : r;
            }
        }
        return 0;
    }

    /**
     * Numbers before text before booleans, empty cells last; text by the collator.
     */
    private int compareValues(Object a, Object b, Collator c, boolean textAsNumber) {
        if (textAsNumber) {
            a = FillHandler.asNumber(a);
            b = FillHandler.asNumber(b);
        }
        int ra = FillHandler.rank(a);
        int rb = FillHandler.rank(b);
        if (ra != rb) {
            return ra - rb;
        }
        switch (ra) {
            case 0:
                return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
            case 1:
                return c.compare(a.toString(), b.toString());
            case 2:
                return Boolean.compare((Boolean)a, (Boolean)b);
            default:
                return 0;
        }
    }

    private static int rank(Object v) {
        if (v instanceof Number) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 2;
        }
        if (v == null || v.toString().length() == 0) {
            return 3;
        }
        return 1;
    }

    private static Object asNumber(Object v) {
        if (v instanceof String) {
            try {
                return Double.valueOf(((String)v).trim());
            }
            catch (NumberFormatException e) {
                return v;
            }
        }
        return v;
    }
}
