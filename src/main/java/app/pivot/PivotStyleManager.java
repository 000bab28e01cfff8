package app.pivot;

import app.pivot.style.PivotTableStyle;
import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The pivot tables of one workbook and the table styles they can take: the preset light, medium
 * and dark styles, the styles the user made, and the default style of new tables. It finds the
 * table at a cell of a sheet and reads the keys of a table's cells.
 */
public class PivotStyleManager {

    /** The managers of the open workbooks, so that a sheet's tables can be found from the sheet. */
    private static final List<PivotStyleManager> MANAGERS = new ArrayList<PivotStyleManager>();

    private static final int PRESET_COUNT = 28;

    private final SpreadsheetView book;
    private final Vector<FormulaEvaluator> tables = new Vector<FormulaEvaluator>();
    private final Vector<PivotTableStyle> stored = new Vector<PivotTableStyle>();
    private PivotTableStyle[] light;
    private PivotTableStyle[] medium;
    private PivotTableStyle[] dark;
    private PivotTableStyle none;
    private PivotTableStyle defaultStyle;
    private FormulaEvaluator current;
    private boolean changed;
    private boolean loading;
    private boolean batchMode;
    private boolean quiet;

    public PivotStyleManager(SpreadsheetView book) {
        this.book = book;
        synchronized (MANAGERS) {
            MANAGERS.add(this);
        }
    }

    /** The workbook. */
    public SpreadsheetView getView() {
        return book;
    }

    // ---- the tables

    /** Registers a table of the workbook. */
    public void addPivotTable(FormulaEvaluator table) {
        if (!tables.contains(table)) {
            tables.add(table);
            table.setSheetLink(this);
            changed = true;
        }
    }

    public void addTo(SheetHost table) {
        addPivotTable((FormulaEvaluator) table);
    }

    public void removePivot(SheetHost table) {
        if (tables.remove(table)) {
            changed = true;
        }
        if (current == table) {
            current = null;
        }
    }

    /** Replaces the tables of sheet by tables (null: the sheet keeps none). */
    public void setPivots(SheetHost[] tables, SheetModel2 sheet) {
        for (FormulaEvaluator t : getPivotsOf(sheet)) {
            this.tables.remove(t);
        }
        if (tables != null) {
            for (SheetHost t : tables) {
                addTo(t);
            }
        }
        changed = true;
    }

    /** All tables of the workbook. */
    public FormulaEvaluator[] getAllPivots() {
        return tables.toArray(new FormulaEvaluator[tables.size()]);
    }

    /** The tables of sheet, or null when it has none. */
    public FormulaEvaluator[] getPivotsOf(SheetModel2 sheet) {
        Vector<FormulaEvaluator> out = new Vector<FormulaEvaluator>();
        for (FormulaEvaluator t : tables) {
            if (t.getSheetModel() == sheet) {
                out.add(t);
            }
        }
        return out.isEmpty() ? null : out.toArray(new FormulaEvaluator[out.size()]);
    }

    /** The first table of sheet, or null. */
    public FormulaEvaluator findPivotTable(SheetModel2 sheet) {
        FormulaEvaluator[] all = getPivotsOf(sheet);
        return all == null ? null : all[0];
    }

    /** The table of sheet whose cells (pages included) take in row and column, or null. */
    public FormulaEvaluator findRegionAt(SheetModel2 sheet, int row, int column) {
        for (FormulaEvaluator t : tables) {
            if (t.getSheetModel() == sheet && t.getTotalBounds().contains(row, column)) {
                current = t;
                return t;
            }
        }
        return null;
    }

    /** The table that the active cell of view's sheet stands in (pages included), or null. */
    public FormulaEvaluator findRegionFor(SheetView view) {
        SheetModel2 sheet = view.getEditTarget();
        return sheet == null ? null : findRegionAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
    }

    /** The table of sheet next to row and column: at the cell, else at the cell above or left. */
    public FormulaEvaluator getTableNear(SheetModel2 sheet, int row, int column) {
        FormulaEvaluator t = findRegionAt(sheet, row, column);
        if (t == null && row > 0) {
            t = findRegionAt(sheet, row - 1, column);
        }
        if (t == null && column > 0) {
            t = findRegionAt(sheet, row, column - 1);
        }
        return t;
    }

    /** A table of sheet that overlaps the range, or null. */
    public FormulaEvaluator findPivot(SheetModel2 sheet, int top, int left, int bottom, int right) {
        for (FormulaEvaluator t : tables) {
            if (t.getSheetModel() == sheet && overlaps(t.getTotalBounds(), top, left, bottom, right)) {
                return t;
            }
        }
        return null;
    }

    static boolean overlaps(emo.doors.CellRange r, int top, int left, int bottom, int right) {
        return r.getStartRow() <= Math.max(top, bottom) && r.getEndRow() >= Math.min(top, bottom)
                && r.getStartColumn() <= Math.max(left, right) && r.getEndColumn() >= Math.min(left, right);
    }

    /** The table found last at a cell. */
    public FormulaEvaluator getCurrent() {
        return current;
    }

    /** The managers of all open workbooks. */
    static List<PivotStyleManager> managers() {
        synchronized (MANAGERS) {
            return new ArrayList<PivotStyleManager>(MANAGERS);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public boolean isQuiet() {
        return quiet;
    }

    /** Whether one table alone is current (found at a cell). */
    public boolean isSingleSelection() {
        return current != null;
    }

    // ---- the keys of a table's cells

    public long getHitInfo(FormulaEvaluator table, int row, int column) {
        return table.getCellKey(row, column);
    }

    /**
     * The key of the cell at row and column of sheet, read from the table standing there (pages
     * included); 0 where no table stands.
     */
    public long getCellInfo(SheetModel2 sheet, int row, int column) {
        FormulaEvaluator table = findRegionAt(sheet, row, column);
        if (table == null) {
            return 0;
        }
        emo.doors.CellRange origin = table.getOrigin();
        return table.getCellKey(row - origin.getStartRow(), column - origin.getStartColumn());
    }

    public int getCellKind(long key) {
        return SheetInteractions.unpackKind(key);
    }

    public int getRefKind(long key) {
        return SheetInteractions.unpackKind(key);
    }

    public int getCellType(long key) {
        return SheetInteractions.unpackKind(key);
    }

    public int getItemType(long key) {
        return SheetInteractions.unpackKind(key);
    }

    public int getAreaType(long key) {
        return SheetInteractions.unpackType(key);
    }

    public int getFieldIndex(long key) {
        return SheetInteractions.unpackIndex(key);
    }

    public int getPackedIndexA(long key) {
        return SheetInteractions.unpackIndex(key);
    }

    public int getRefFlags(long key) {
        return SheetInteractions.getSpanIndex(key);
    }

    // ---- the styles

    private static PivotTableStyle[] presets(String kind) {
        PivotTableStyle[] styles = new PivotTableStyle[PRESET_COUNT];
        for (int i = 0; i < PRESET_COUNT; i++) {
            styles[i] = new PivotTableStyle("\u6570\u636e\u900f\u89c6\u8868\u6837\u5f0f" + kind + " " + (i + 1));
        }
        return styles;
    }

    /** The light presets; with withNone set the "none" style leads them. */
    public PivotTableStyle[] getPresetStyles(boolean withNone) {
        if (light == null) {
            light = presets("\u6d45\u8272");
        }
        if (!withNone) {
            return light;
        }
        PivotTableStyle[] all = new PivotTableStyle[light.length + 1];
        all[0] = getNoneStyle();
        System.arraycopy(light, 0, all, 1, light.length);
        return all;
    }

    public PivotTableStyle[] getSecondPresetStyles() {
        if (medium == null) {
            medium = presets("\u4e2d\u7b49\u6df1\u6d45");
        }
        return medium;
    }

    public PivotTableStyle[] getThirdPresetStyles() {
        if (dark == null) {
            dark = presets("\u6df1\u8272");
        }
        return dark;
    }

    /** The styles the user made. */
    public PivotTableStyle[] getStoredStyles() {
        return stored.toArray(new PivotTableStyle[stored.size()]);
    }

    /** Every style: presets and the user's. */
    public Vector<PivotTableStyle> getStyles() {
        Vector<PivotTableStyle> all = new Vector<PivotTableStyle>();
        for (PivotTableStyle[] group : new PivotTableStyle[][] {getPresetStyles(false), getSecondPresetStyles(),
                getThirdPresetStyles(), getStoredStyles()}) {
            for (PivotTableStyle s : group) {
                all.add(s);
            }
        }
        return all;
    }

    /** The style named name, or null (also for a null name). */
    public PivotTableStyle getStyle(String name) {
        if (name == null) {
            return null;
        }
        for (PivotTableStyle s : getStyles()) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return getNoneStyle().getName().equals(name) ? none : null;
    }

    public void addStyle(PivotTableStyle style) {
        if (getStyle(style.getName()) == null) {
            stored.add(style);
            changed = true;
        }
    }

    public void removeStyle(PivotTableStyle style) {
        if (stored.remove(style)) {
            if (defaultStyle == style) {
                defaultStyle = null;
            }
            for (FormulaEvaluator t : tables) {
                if (t.getTableStyle() == style) {
                    t.applyLayout(getCurrentStyle(), null);
                }
            }
            changed = true;
        }
    }

    /** Removes the user style named name; with relayout the tables that used it take the default. */
    public void removeStyleNamed(String name, boolean relayout) {
        PivotTableStyle s = getStyle(name);
        if (s != null && stored.contains(s)) {
            if (relayout) {
                removeStyle(s);
            } else {
                stored.remove(s);
                changed = true;
            }
        }
    }

    public void removeStyleName(String name) {
        removeStyleNamed(name, true);
    }

    /** The style that means no style. */
    public PivotTableStyle getNoneStyle() {
        if (none == null) {
            none = new PivotTableStyle("\u65e0");
        }
        return none;
    }

    public boolean isNoneStyle(PivotTableStyle style) {
        return style == none || style != null && getNoneStyle().getName().equals(style.getName());
    }

    public void setDefaultStyle(PivotTableStyle style) {
        this.defaultStyle = style;
        changed = true;
    }

    /** The style new tables take: the default set, else the second light preset. */
    public PivotTableStyle getCurrentStyle() {
        return defaultStyle != null ? defaultStyle : getPresetStyles(false)[1];
    }

    /** Gives the current table style; keepFormat keeps what the user formatted by hand. */
    public void applyStyle(PivotTableStyle style, boolean keepFormat) {
        if (current != null) {
            current.applyLayout(style, keepFormat ? Boolean.TRUE : null);
        }
    }

    public void applyStyle(PivotTableStyle style) {
        applyStyle(style, false);
    }

    /** Lays out again the tables whose style changed. */
    public void refreshStyles() {
        for (FormulaEvaluator t : tables) {
            if (t.getTableStyle() != null) {
                t.applyLayout(t.getTableStyle(), null);
            }
        }
    }

    public void refreshStyleMenu() {
        changed = true;
    }

    public String getStyleDisplayName(PivotTableStyle style) {
        return style == null ? "" : style.getName();
    }
}
