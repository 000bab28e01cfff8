/*
 * Keeps a registry of named AutoFilter entries for each spreadsheet view, together with the table
 * styles that can be applied to them, and keeps those entries in step with edits to the sheet.
 * Entries live in cellsBySheet, a map from view to an inner map keyed by the lower-cased
 * normalized entry name. Every geometric lookup walks the entries of one view and asks each one to
 * classify a rectangle. applyStyle and handleTransfer take calc events and fill, move, expand or
 * delete entries, recording undo steps in the CompoundEdit they are given. fillRange sets command
 * states from how the selection meets entries, and the style methods build built-in styles on
 * demand and cache them.
 */
package app.sheet.subtotal;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.ActionInfo;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.CellOperations;
import emo.spreadsheet.SheetActionListener;
import emo.spreadsheet.SheetModelBase;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CommandStateController;
import emo.system.MessageBox;

import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.PasteHelper;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import app.sheet.paste.ClipItemFactory;
import app.sheet.border2.ListTableView;
import app.numfmt.ArgSeparator;
import app.format2.CellStyle2;
import app.format2.PictureObject;

import app.range.model.RangeEditHandler;
import app.range.model.AutoFilterRange;
import app.table.dialog.CreateListDialog;
import app.sheet.fill.PrintNames;
import app.pivot.SheetInteractions;
import app.chart.interaction.ShapeAnchorHandler;
import app.tablestyle.StyleManager;
import app.names.RangeSelection;
import app.bitset.RangeIterator;
import app.value.CellValue;
import app.layout.CalcFactory;
import app.layout.RangeExpander;
import app.doc.util.EntryIndex;
import app.attrs.RowSpanElement;
import app.props.ErrorValue;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TableStyleManager implements SheetActionListener, CellOperations {
    /**
     * Built-in TableStyle objects made by createBuiltInStyle, keyed by style name, so each
     * built-in name is built at most once per manager. getStyleByName and isStyleNameUsed look
     * here only after the StyleManager registry, so a registry style with the same name takes
     * precedence.
     */
    private Hashtable styleCache = new Hashtable<>();
    /**
     * StyleManager taken from entry slot 1 of the view. It holds custom styles and the default
     * table style, and all default-style and custom-style methods here go through it.
     */
    private StyleManager styleRegistry;
    private SpreadsheetView sheet;
    /**
     * Name prefixes of the three built-in families, indexed 0 to 2 and matched by getStyleByName
     * and getDisplayName, plus "none" at index 3. styleDisplayNames is parallel to this array,
     * index for index.
     */
    private String[] styleNames;
    private String[] styleDisplayNames;
    /**
     * Counter behind nextTableName. It starts at 1 and only grows, so a number freed when an entry
     * is deleted is not handed out again by this manager.
     */
    private int nextNameIndex;
    private String nameSeparator;
    /**
     * Null until the first putCell, and reset to null by dispose, so every reader checks for null
     * first. Outer keys are the objects returned by AutoFilter.getView(), and inner keys are
     * ArgSeparator.normalize(name).toLowerCase(). Names that differ only in case therefore share
     * one slot.
     */
    private Hashtable cellsBySheet;
    /**
     * Filled in handleTransfer during undo or redo and passed to each copy's handleEvent, then
     * cleared once those calls finish.
     */
    private AutoFilter[] pendingTargets;
    /**
     * Number of seven-style groups in each built-in family, in styleNames order: light 3 groups
     * (21 styles), medium 4 (28), dark 2. The flat group index 0 to 8 used by createBuiltInStyle
     * and getBuiltInName is found by subtracting these sizes in turn.
     */
    private int[] groupSizes;
    /**
     * Sentinel for having no table style. isNoneStyle and getDisplayName compare against it by
     * identity, so a reference kept from before resetDefaultStyle replaces it no longer matches.
     */
    private TableStyle noneStyle;

    /**
     * Registers this manager as an entry of the view, where the rest of the code finds it with
     * findEntry(10). It then reads the style registry, applies the registry's default style name
     * and listens on the view's PrintNames. styleRegistry has to be set before resetDefaultStyle,
     * because getStyleByName reads it.
     */
    public TableStyleManager(SpreadsheetView sheet) {
        this.styleNames = new String[]{"TableStyleLight", "TableStyleMedium", "TableStyleDark", "none"};
        this.styleDisplayNames = new String[]{"\u8868\u6837\u5f0f\u6d45\u8272", "\u8868\u6837\u5f0f\u6df1\u6d45", "\u8868\u6837\u5f0f\u6df1\u8272", "\u65e0"};
        this.nextNameIndex = 1;
        this.nameSeparator = " ";
        this.cellsBySheet = null;
        this.groupSizes = new int[]{3, 4, 2};
        this.noneStyle = new TableStyle("\u65e0");
        this.sheet = sheet;
        sheet.addEntry(this);
        this.styleRegistry = (StyleManager) sheet.findEntry(1);
        this.resetDefaultStyle();
        this.registerListener(sheet);
    }

    /**
     * If the view already has a manager at slot 10, this constructor returns right after the field
     * defaults. The new object is then not registered and its sheet and styleRegistry stay unset.
     * Otherwise it registers and applies the registry's default style only when a default name
     * exists. Unlike resetDefaultStyle, it leaves the initial noneStyle in place.
     */
    public TableStyleManager(SpreadsheetView sheet, Object docObj) {
        this.styleNames = new String[]{"TableStyleLight", "TableStyleMedium", "TableStyleDark", "none"};
        this.styleDisplayNames = new String[]{"\u8868\u6837\u5f0f\u6d45\u8272", "\u8868\u6837\u5f0f\u6df1\u6d45", "\u8868\u6837\u5f0f\u6df1\u8272", "\u65e0"};
        this.nextNameIndex = 1;
        this.nameSeparator = " ";
        this.cellsBySheet = null;
        this.groupSizes = new int[]{3, 4, 2};
        this.noneStyle = new TableStyle("\u65e0");
        if ((TableStyleManager) sheet.findEntry(10) != null) {
            return;
        }
        this.sheet = sheet;
        sheet.addEntry(this);
        this.registerListener(sheet);
        this.styleRegistry = (StyleManager) sheet.findEntry(1);
        String defName = this.styleRegistry.getDefaultTableStyleName();
        if (defName != null) {
            this.applyDefaultStyle(this.getStyleByName(defName));
        }
    }

    /**
     * Builds AutoFilter entries for a sheet model from the int[] stored under property (210, 16).
     * Ids below 250 are skipped. When the view already has a manager, each entry is built against
     * that manager and stored there in loading mode, and this object is not registered. Otherwise
     * each entry is built against this manager, its first-row series is filled in mode 3, and it
     * is stored here.
     */
    public TableStyleManager(SheetModel2 sheetModel) {
        this.styleNames = new String[]{"TableStyleLight", "TableStyleMedium", "TableStyleDark", "none"};
        this.styleDisplayNames = new String[]{"\u8868\u6837\u5f0f\u6d45\u8272", "\u8868\u6837\u5f0f\u6df1\u6d45", "\u8868\u6837\u5f0f\u6df1\u8272", "\u65e0"};
        this.nextNameIndex = 1;
        this.nameSeparator = " ";
        this.cellsBySheet = null;
        this.groupSizes = new int[]{3, 4, 2};
        this.noneStyle = new TableStyle("\u65e0");
        SpreadsheetView sv = this.sheet = sheetModel.getSheet();
        TableStyleManager existing = (TableStyleManager) sv.findEntry(10);
        if (existing == null) {
            sv.addEntry(this);
            this.registerListener(sv);
        }
        this.styleRegistry = (StyleManager) sv.findEntry(1);
        this.resetDefaultStyle();
        Object tableData = sheetModel.getProperty(210, 16);
        if (tableData instanceof int[]) {
            int[] ids = (int[]) tableData;
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i] < 250) continue;
                if (existing != null) {
                    existing.putCell(new AutoFilter(sheetModel, ids[i], existing), true);
                    continue;
                }
                AutoFilter autoFilter = new AutoFilter(sheetModel, ids[i], this);
                if (autoFilter == null) continue;
                // The fill stops at the sheet's last used column when the entry reaches further.
                // For example, an entry spanning columns 2 to 30 on a sheet whose last column is
                // 10 is filled over columns 2 to 10.
                int totalCols = Math.min(autoFilter.getRange().getRightColumn(), sheetModel.getLastColumn());
                // The static ShapeAnchorHandler flag is switched on only for the duration of this
                // fillSeries call and is switched off again straight after it.
                ShapeAnchorHandler.enabled = true;
                autoFilter.fillSeries(null, autoFilter.getRange().getLeftColumn(), totalCols, 3);
                ShapeAnchorHandler.enabled = false;
                this.putCell(autoFilter, true);
            }
        }
    }

    /**
     * Looks for an existing object with the entry's row and column counts through
     * SheetUtils.findObject. Only when none is found does it construct a TableCreateAction for the
     * entry. The action object is not kept here, so any effect comes from its constructor.
     */
    public void createTableIfMissing(SpreadsheetView sheet, AutoFilter autoFilter, TableStyleManager manager) {
        int rowCount = autoFilter.getRange().getRowCount();
        int columnCount = autoFilter.getRange().getColumnCount();
        if (SheetUtils.findObject(sheet.getFrame(), rowCount, columnCount, true) != null) {
            return;
        }
        new TableCreateAction(sheet, autoFilter);
    }

    /**
     * Applies the registry's default style without an undo record, then replaces noneStyle with a
     * fresh object. If the registry has no default name, getStyleByName(null) hands back the
     * noneStyle that exists before the replacement.
     */
    private void resetDefaultStyle() {
        this.applyDefaultStyle(this.getStyleByName(this.styleRegistry.getDefaultTableStyleName()));
        this.noneStyle = new TableStyle("\u65e0");
    }

    /**
     * Uses the PrintNames at entry slot 3, creating one when absent, and adds this manager as its
     * listener. nextTableName and isNameUsed later query the same slot for names.
     */
    private void registerListener(SpreadsheetView sheet) {
        PrintNames printNames = (PrintNames) sheet.findEntry(3);
        if (printNames == null) {
            printNames = new PrintNames(sheet);
        }
        printNames.addListener(this);
    }

    /**
     * Stores or replaces an entry under its normalized, lower-cased name in the map for its view,
     * creating both map levels on first use. Outside loading, an entry that owns a custom style
     * (kind 1) has that style put into the registry, and the view is marked dirty with flag 65536.
     * While loading, both of these steps are skipped.
     */
    void putCell(AutoFilter autoFilter, boolean loading) {
        if (!loading && autoFilter.ownsStyle && autoFilter.tableStyle != null && autoFilter.tableStyle.getKind() == 1) {
            this.styleRegistry.putTableStyle(autoFilter.tableStyle);
        }
        if (this.cellsBySheet == null) {
            Hashtable cells = new Hashtable<>();
            cells.put(ArgSeparator.normalize(autoFilter.getName()).toLowerCase(), autoFilter);
            this.cellsBySheet = new Hashtable<>();
            this.cellsBySheet.put(autoFilter.getView(), cells);
        } else {
            Hashtable cells = (Hashtable) this.cellsBySheet.get(autoFilter.getView());
            if (cells == null) {
                cells = new Hashtable<>();
                this.cellsBySheet.put(autoFilter.getView(), cells);
            }
            cells.put(ArgSeparator.normalize(autoFilter.getName()).toLowerCase(), autoFilter);
        }
        if (!loading) {
            autoFilter.getView().markDirty(65536L);
        }
    }

    void addCell(AutoFilter autoFilter) {
        this.putCell(autoFilter, false);
    }

    /**
     * Same removal as deleteCell, but with no CompoundEdit, so nothing is recorded for undo.
     */
    public void removeCell(AutoFilter autoFilter) {
        this.deleteCell(autoFilter, null);
    }

    /**
     * Removes an entry from its view. FormulaRecalc.applyFilter is called with false, the entry's
     * formula is set to "=#NAME?", and applyFilter is called again with true. When an edit is
     * given, a MoveAction is recorded before the map removal so undo can put the entry back. An
     * inner map left empty is dropped, so getCellsOf returns null for that view. The view is
     * marked dirty even when the name was not in the map.
     */
    public void deleteCell(AutoFilter autoFilter, CompoundEdit edit) {
        if (this.cellsBySheet == null) {
            return;
        }
        FormulaRecalc.applyFilter(autoFilter.getView().getSheet(), autoFilter, false, false);
        autoFilter.setFormula(autoFilter.getView().getSheet(), "=#NAME?");
        FormulaRecalc.applyFilter(autoFilter.getView().getSheet(), autoFilter, true, false);
        if (autoFilter.hasListener()) {
            autoFilter.buildCommand(edit);
        }
        if (edit != null) {
            edit.addEdit(new MoveAction(this, autoFilter, false, autoFilter.hasListener()));
        }
        Hashtable cells = (Hashtable) this.cellsBySheet.get(autoFilter.getView());
        if (cells != null) {
            cells.remove(ArgSeparator.normalize(autoFilter.getName()).toLowerCase());
            autoFilter.unregisterListener();
            if (cells.isEmpty()) {
                this.cellsBySheet.remove(autoFilter.getView());
            }
        }
        autoFilter.getView().markDirty(65536L);
    }

    /**
     * The sheetModel argument is not consulted: a name held by an entry on any view counts as
     * present.
     */
    public boolean hasCellNamed(SheetModel2 sheetModel, String name) {
        if (this.findCellByName(name) != null) {
            return true;
        }
        return false;
    }

    /**
     * Searches the inner maps of all views in Hashtable iteration order and returns the first
     * entry stored under the normalized, lower-cased key. If two views hold the same key, which
     * one is returned depends on that order.
     */
    public AutoFilter findCellByName(String name) {
        if (this.cellsBySheet == null) {
            return null;
        }
        String key = ArgSeparator.normalize(name).toLowerCase();
        Collection cellCollections = this.cellsBySheet.values();
        Iterator it = cellCollections.iterator();
        while (it.hasNext()) {
            Hashtable cells = (Hashtable) it.next();
            if (cells == null) continue;
            AutoFilter autoFilter = (AutoFilter) cells.get(key);
            if (autoFilter == null) continue;
            return autoFilter;
        }
        return null;
    }

    public void renameCell(String oldName, String newName) {
        this.renameCellAndText(oldName, newName, "");
    }

    /**
     * Re-keys every entry stored under oldName in any view. For each one it removes the old key,
     * sets the new name, fires a "CHANGENAME" change (code 46) carrying the lower-cased old key
     * and the new name, sets the comment, and stores the entry under the new key. Removing before
     * re-inserting means renaming to the same name keeps the entry. renameCell passes an empty
     * comment.
     */
    public void renameCellAndText(String oldName, String newName, String comment) {
        if (this.cellsBySheet == null) {
            return;
        }
        String key = ArgSeparator.normalize(oldName).toLowerCase();
        Collection cellCollections = this.cellsBySheet.values();
        Iterator it = cellCollections.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter;
            Hashtable cells = (Hashtable) it.next();
            if ((autoFilter = (AutoFilter) cells.get(key)) == null) continue;
            cells.remove(key);
            autoFilter.setName(newName);
            Object[] changeInfo = new Object[]{"CHANGENAME", key, newName};
            ((CellEditor2) this.sheet).fireChange(this.sheet.getActiveSheet(), null, changeInfo, 46, false, null);
            autoFilter.setComment(comment);
            cells.put(ArgSeparator.normalize(newName).toLowerCase(), autoFilter);
        }
    }

    /**
     * Walks the ranges from last to first and stops at the first one that intersects any entry of
     * the sheet. No ranges, or no entries on the sheet, give false.
     */
    public boolean anyCellIntersects(SheetModel2 sheetModel, CellRange[] ranges) {
        for (int i = ranges.length - 1; i >= 0; --i) {
            if (!this.hasCellInRange(sheetModel, ranges[i].getStartRow(), ranges[i].getStartColumn(), ranges[i].getEndRow(), ranges[i].getEndColumn())) continue;
            return true;
        }
        return false;
    }

    public boolean hasCellInRange(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || !autoFilter.intersectsRange(startRow, startCol, endRow, endCol)) continue;
            return true;
        }
        return false;
    }

    /**
     * Differs from hasCellInRange only in the test: here the entry's containsRange must hold, not
     * just intersectsRange.
     */
    public boolean hasCellCovering(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || !autoFilter.containsRange(startRow, startCol, endRow, endCol)) continue;
            return true;
        }
        return false;
    }

    /**
     * True when any range classifies as state 0 against some entry, using the same backward walk
     * as anyCellIntersects.
     */
    boolean anyCellBlocks(SheetModel2 sheetModel, CellRange[] ranges) {
        for (int i = ranges.length - 1; i >= 0; --i) {
            if (!this.isBlockedAt(sheetModel, ranges[i].getStartRow(), ranges[i].getStartColumn(), ranges[i].getEndRow(), ranges[i].getEndColumn())) continue;
            return true;
        }
        return false;
    }

    boolean isBlockedAt(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        return this.hasCellWithState(sheetModel, startRow, startCol, endRow, endCol, 0);
    }

    /**
     * Returns true as soon as one entry's classifyRect for the rectangle equals the requested
     * state exactly. It returns false when the sheet has no entries.
     */
    boolean hasCellWithState(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol, int state) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || autoFilter.classifyRect(sheetModel, startRow, startCol, endRow, endCol) != state) continue;
            return true;
        }
        return false;
    }

    /**
     * Counts entries whose classifyRect result is 0 or 1 and reports whether there are at least
     * two. For example, a rectangle giving 1 for one entry, 0 for another and 3 for a third counts
     * two hits and returns true.
     */
    boolean hasMultipleCells(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        int overlapCount = 0;
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            int state;
            AutoFilter filter = (AutoFilter) it.next();
            if (filter == null || (state = filter.classifyRect(sheetModel, startRow, startCol, endRow, endCol)) != 0 && state != 1) continue;
            ++overlapCount;
        }
        if (overlapCount > 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first intersecting entry in Hashtable order. Callers usually pass a single cell,
     * such as the active cell. Where entries overlap, which one comes back depends on that order.
     */
    public AutoFilter findCellAt(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return null;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || !autoFilter.intersectsRange(startRow, startCol, endRow, endCol)) continue;
            return autoFilter;
        }
        return null;
    }

    /**
     * Sums overlap row counts and column counts separately over every selected range and every
     * entry it meets, and fails once the product of the two sums exceeds 1024. For example, two 20
     * by 10 overlaps give 40 times 20, which is 800 and passes. A third one gives 60 times 30,
     * which is 1800, so the method returns false.
     */
    public boolean checkAreaLimit(SheetModel2 sheetModel) {
        Vector vector = sheetModel.getSelectionList();
        int size = vector.size();
        int rows = 0;
        int cols = 0;
        for (int i = 0; i < size; ++i) {
            CellRange cellRange = (CellRange) vector.get(i);
            AutoFilter[] autoFilters = this.findCellsInArea(sheetModel, cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getBottomRow(), cellRange.getRightColumn());
            if (autoFilters == null || autoFilters.length == 0) continue;
            for (int j = 0; j < autoFilters.length; ++j) {
                CellRange overlap = cellRange.intersection(autoFilters[j].getRange());
                if (overlap == null) continue;
                rows += overlap.getRowCount();
                cols += overlap.getColumnCount();
                if (rows * cols > 1024) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the sheet has no entries, but an empty array when entries exist and none
     * intersect, so callers must handle both.
     */
    public AutoFilter[] findCellsInRange(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Vector results = new Vector<>();
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return null;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || !autoFilter.intersectsRange(startRow, startCol, endRow, endCol)) continue;
            results.add(autoFilter);
        }
        AutoFilter[] result = new AutoFilter[results.size()];
        results.toArray(result);
        return result;
    }

    public AutoFilter findCellTouching(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return null;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || !autoFilter.touches(startRow, startCol, endRow, endCol)) continue;
            return autoFilter;
        }
        return null;
    }

    /**
     * Returns the first entry whose classifyRect result is below 3. That is the same test
     * findCellsInArea uses, but only one match is returned.
     */
    public AutoFilter findFirstCellOutside(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return null;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || autoFilter.classifyRect(sheetModel, startRow, startCol, endRow, endCol) >= 3) continue;
            return autoFilter;
        }
        return null;
    }

    public AutoFilter[] findCellsForRanges(SheetModel2 sheetModel, Vector vector) {
        return this.findCellsIntersecting(sheetModel, (CellRange[]) vector.toArray(new CellRange[0]));
    }

    /**
     * Adds each entry at most once: the inner loop breaks on the first range whose classifyRange
     * result is below 3. The result is null when the sheet has no entries or no ranges are given,
     * and an empty array when nothing matches.
     */
    public AutoFilter[] findCellsIntersecting(SheetModel2 sheetModel, CellRange[] ranges) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null || ranges == null || ranges.length <= 0) {
            return null;
        }
        Vector results = new Vector<>();
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null) continue;
            for (int i = 0; i < ranges.length; ++i) {
                if (autoFilter.classifyRange(sheetModel, ranges[i]) >= 3) continue;
                results.add(autoFilter);
                break;
            }
        }
        AutoFilter[] result = new AutoFilter[results.size()];
        results.toArray(result);
        return result;
    }

    public AutoFilter[] findCellsInArea(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return null;
        }
        Vector results = new Vector<>();
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || autoFilter.classifyRect(sheetModel, startRow, startCol, endRow, endCol) >= 3) continue;
            results.add(autoFilter);
        }
        AutoFilter[] result = new AutoFilter[results.size()];
        results.toArray(result);
        return result;
    }

    /**
     * Returns the live values view of the inner map, not a copy. Code that may delete entries
     * while iterating, such as applyStyle, copies the entries into a Vector first.
     */
    public Collection getCellsOf(SheetModel2 sheetModel) {
        if (this.cellsBySheet == null) {
            return null;
        }
        Hashtable cells = (Hashtable) this.cellsBySheet.get(sheetModel);
        if (cells == null) {
            return null;
        }
        return cells.values();
    }

    /**
     * True when any entry has a filter range whose getValues array holds a value above zero.
     * mapCells uses this to pick between its two branches.
     */
    public boolean hasPositiveBorder(SheetModel2 sheetModel) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            int[] borderWidths;
            if (autoFilter == null || autoFilter.getFilterRange() == null || (borderWidths = autoFilter.getFilterRange().getValues()) == null || borderWidths.length <= 0) continue;
            for (int width : borderWidths) {
                if (width <= 0) continue;
                return true;
            }
        }
        return false;
    }

    public AutoFilter getCellAtSelection(SpreadsheetView sv) {
        SheetModel2 sm = sv.getActiveSheet();
        int row = sm.getActiveRow();
        int col = sm.getActiveColumn();
        return this.findCellAt(sm, row, col, row, col);
    }

    /**
     * Flattens the entries of every view into one array. It is null only before the first putCell
     * or after dispose. After the last entry has been deleted it is an empty array, which is why
     * fillRange also checks the length.
     */
    public AutoFilter[] getAllCells() {
        if (this.cellsBySheet == null) {
            return null;
        }
        Vector collected = new Vector<>();
        Collection cellMaps = this.cellsBySheet.values();
        Iterator it = cellMaps.iterator();
        while (it.hasNext()) {
            Hashtable table = (Hashtable) it.next();
            if (table == null) continue;
            Iterator it2 = table.values().iterator();
            while (it2.hasNext()) {
                collected.add(it2.next());
            }
        }
        AutoFilter[] result = new AutoFilter[collected.size()];
        collected.toArray(result);
        return result;
    }

    /**
     * Returns a flat Vector of pairs: entry name, then its classifyRect state as an Integer, for
     * each entry below state 3. For example, one entry with state 2 gives [name, 2]. When the
     * sheet has no entries, an empty Vector is returned rather than null.
     */
    public Vector collectCellInfo(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return new Vector<>();
        }
        Vector result = new Vector<>();
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            int state;
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || (state = autoFilter.classifyRect(sheetModel, startRow, startCol, endRow, endCol)) >= 3) continue;
            result.add(autoFilter.getName());
            result.add(Integer.valueOf(state));
        }
        return result;
    }

    /**
     * Returns true when some entry classifies below 3 against the rectangle, and false when none
     * does or the sheet has no entries.
     */
    public boolean isRangeFree(SheetModel2 sheetModel, int startRow, int startCol, int endRow, int endCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return false;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || autoFilter.classifyRect(sheetModel, startRow, startCol, endRow, endCol) >= 3) continue;
            return true;
        }
        return false;
    }

    /**
     * Builds a name from the fixed prefix and nextNameIndex, skipping numbers that PrintNames
     * already knows, and then advances the counter past the one returned. For example, with the
     * counter at 1 and numbers 1 and 2 taken, it checks 1 and 2, returns number 3, and leaves the
     * counter at 4.
     */
    String nextTableName(SpreadsheetView sheet) {
        String prefix = "\u8868";
        while (this.isNameUsed(sheet, prefix + this.nextNameIndex)) {
            ++this.nextNameIndex;
        }
        return prefix + this.nextNameIndex++;
    }

    /**
     * Delegates to the PrintNames at slot 3 with a null scope. When no PrintNames exists, no name
     * counts as used.
     */
    public boolean isNameUsed(SpreadsheetView sheet, String name) {
        PrintNames printNames = (PrintNames) sheet.findEntry(3);
        if (printNames != null && printNames.containsName(null, name)) {
            return true;
        }
        return false;
    }

    @Override
    public Object fetchValue(CalcEvent event, boolean flag) {
        return null;
    }

    @Override
    public void onSheetAction(ActionInfo actionInfo, CompoundEdit edit) {
        SheetModel2[] sheetModels;
        if (this.cellsBySheet == null || this.cellsBySheet.isEmpty()) {
            return;
        }
        switch (actionInfo.getType()) {
            case 3: {
                sheetModels = actionInfo.getSheets();
                for (int i = sheetModels.length - 1; i >= 0; --i) {
                    this.cellsBySheet.remove(sheetModels[i]);
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit edit) {
        int eventType = event.getType();
        switch (eventType) {
            case 3:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 45:
            case 49:
            case 53:
            case 108: {
                Object param = event.getParam();
                CellRange[] ranges;
                // Types 20 and 22 carry their ranges in the parameter when it is a CellRange
                // array. Every other case takes the event's target ranges.
                if (eventType != 22 && eventType != 20 || !(param instanceof CellRange[])) {
                    ranges = event.getTargetRanges();
                } else {
                    ranges = (CellRange[]) param;
                }
                // Handling continues only with at least one range, and with a single range unless
                // the type is 25 or 20. The first range becomes dest, and only type 25 looks at
                // the others.
                if ((ranges != null && ranges.length <= 1 || eventType == 25 || eventType == 20) && ranges.length > 0) {
                    CellRange dest = ranges[0];
                    SheetModel2[] sheets = event.getTargetSheets();
                    // Nothing happens when the event targets more than one sheet. Otherwise the
                    // single target sheet is used.
                    if (sheets != null && sheets.length <= 1) {
                        SheetModel2 sheetModel = sheets[0];
                        if (eventType != 31 && eventType != 32) {
                            int startRow = dest.getStartRow();
                            int endRow = dest.getEndRow();
                            int startCol = dest.getStartColumn();
                            int endCol = dest.getEndColumn();
                            // The entries are copied because deleteCell removes from the same
                            // Hashtable that getCellsOf exposes. Removing from it while iterating
                            // its live values view would break the iteration.
                            Vector tables = new Vector<>();
                            Collection cells = this.getCellsOf(sheetModel);
                            if (cells != null) {
                                for (AutoFilter table : (Collection<AutoFilter>) cells) {
                                    if (table == null) {
                                        continue;
                                    }
                                    tables.add(table);
                                }
                            }
                            AppContext2 appContext = sheetModel.getSheet().getAppContext();
                            // Entries marked for deletion in types 27 and 45 are collected here
                            // and handled after the loop, where each deletion is checked against
                            // the source range.
                            Vector toRemove = new Vector<>();
                            for (int i = 0; i < tables.size(); i++) {
                                AutoFilter table = (AutoFilter) tables.get(i);
                                // The relation of each entry to dest is computed once, before
                                // dispatch. Its value picks the branch in most of the cases below.
                                int relation = table.classifyRect(sheetModel, startRow, startCol, endRow, endCol);
                                switch (eventType) {
                                    // Type 3, outside undo and redo: when the first target range
                                    // gives state 0 for this entry, an evaluator that is not
                                    // enabled is marked dirty.
                                    case 3:
                                        if (!event.isUndoRedo()) {
                                            CellRange[] targets = event.getTargetRanges();
                                            if (targets != null && table.classifyRect(sheetModel, targets[0].getTopRow(), targets[0].getLeftColumn(),
                                                    targets[0].getBottomRow(), targets[0].getRightColumn()) == 0) {
                                                CellEvaluator evaluator = CalcFactory.getEvaluator(sheets[0].getSheet(), null);
                                                if (!evaluator.isEnabled()) {
                                                    evaluator.setDirty(true);
                                                }
                                            }
                                        }
                                        break;
                                    // Type 20: relation 1 deletes the entry. Relation 0 starting
                                    // at or above the entry, or relation 2 starting on its first
                                    // row, refills the first-row series in mode 1. For relation 0
                                    // the columns are clamped to the entry: an entry on columns 2
                                    // to 6 and dest on columns 0 to 4 refill columns 2 to 4.
                                    case 20:
                                        if (relation == 1) {
                                            this.deleteCell(table, edit);
                                            break;
                                        }
                                        if (relation == 0 && startRow <= table.getRange().getStartRow() || relation == 2 && startRow == table.getRange().getStartRow()) {
                                            int fromCol = startCol;
                                            int toCol = endCol;
                                            if (relation == 0) {
                                                fromCol = Math.max(startCol, table.getRange().getStartColumn());
                                                toCol = Math.min(endCol, table.getRange().getEndColumn());
                                            }
                                            table.fillSeries(edit, fromCol, toCol, 1);
                                            PasteHelper.rewriteRangeRefs(table, edit);
                                        }
                                        break;
                                    case 21: {
                                        if (relation == 1) {
                                            // The filter ids are cloned so the recorded copy keeps
                                            // the old values after setFilterIds replaces them with
                                            // six zeros. After that the entry's style becomes
                                            // noneStyle.
                                            if (table.getFilterIds() != null && edit != null) {
                                                edit.addEdit(new SettingSwapAction(table, table.getFilterIds().clone(), 15));
                                            }
                                            table.setListener(this.noneStyle, edit);
                                            table.setFilterIds(new int[6]);
                                            break;
                                        }
                                        // Otherwise range attributes are reapplied when dest
                                        // differs from the entry's range, and the entry is told
                                        // which cells were cleared.
                                        CellRange range = table.getRange();
                                        if ((relation == 0 || relation == 2) && !range.isSameRange(dest)) {
                                            table.applyRangeAttrs(edit, false);
                                        }
                                        table.onCellsCleared(startRow, startCol, endRow, endCol, edit);
                                        break;
                                    }
                                    // Type 22 works like type 20, but the series is filled over
                                    // dest's own columns without clamping. The attribute and
                                    // onCellsCleared steps also run after a deletion.
                                    case 22: {
                                        if (relation == 1) {
                                            this.deleteCell(table, edit);
                                        } else if (relation == 0 && startRow <= table.getRange().getStartRow() || relation == 2 && startRow == table.getRange().getStartRow()) {
                                            table.fillSeries(edit, startCol, endCol, 1);
                                        }
                                        CellRange range = table.getRange();
                                        if ((relation == 0 || relation == 2) && !range.isSameRange(dest)) {
                                            table.applyRangeAttrs(edit, false);
                                        }
                                        table.onCellsCleared(startRow, startCol, endRow, endCol, edit);
                                        break;
                                    }
                                    case 24:
                                        // Type 24 handles only a CellStyle2 parameter outside undo
                                        // and redo. The style is applied through applyBorder, and
                                        // then the range attributes are reapplied when dest
                                        // differs from the entry's range.
                                        if (relation < 3 && !event.isUndoRedo() && param != null && param instanceof CellStyle2) {
                                            if (dest != null) {
                                                table.applyBorder(startRow, startCol, endRow, endCol, dest, (CellStyle2) param, edit);
                                            }
                                            CellRange range = table.getRange();
                                            if (!range.isSameRange(dest)) {
                                                int[] options = table.getFilterIds();
                                                if (options != null) {
                                                    // Option 5 is set to -1 for the applyRangeAttrs call
                                                    // and then restored. This happens only when dest
                                                    // ends one row above the entry's last row and the
                                                    // style's change flags include bit 2. For example,
                                                    // with the entry on rows 3 to 10, dest must end on
                                                    // row 9.
                                                    int saved = options[5];
                                                    if (dest != null && dest.getEndRow() == range.getEndRow() - 1 && (((CellStyle2) param).changeFlags & 2) != 0) {
                                                        options[5] = -1;
                                                    }
                                                    table.applyRangeAttrs(edit, false);
                                                    options[5] = saved;
                                                }
                                            }
                                        }
                                        break;
                                    case 25:
                                        // Type 25 checks every range, not just dest. For ranges
                                        // classified 0 to 2, an entry with a header row gets
                                        // adjustHeaderOnInsert outside undo and redo. An
                                        // "INSERT_HYPERLINK" parameter applies the registry's cell
                                        // style of the fixed name to the first selected range.
                                        for (int n = 0; n < ranges.length; n++) {
                                            int rangeRelation = table.classifyRange(sheetModel, ranges[n]);
                                            if (rangeRelation <= 2) {
                                                if (table.hasHeaderRow() && !event.isUndoRedo()) {
                                                    this.adjustHeaderOnInsert(table, rangeRelation, ranges[n].getTopRow(), ranges[n].getLeftColumn(), ranges[n].getBottomRow(), ranges[n].getRightColumn(), edit);
                                                }
                                                if ("INSERT_HYPERLINK".equals(param)) {
                                                    CellRange[] selected = sheetModel.getSelectedRanges();
                                                    if (selected != null && selected.length > 0) {
                                                        CellStyle2 linkStyle = sheetModel.getSheet().getSheetFlags().getStyle(this.styleRegistry.findCellStyle("\u8d85\u94fe\u63a5"));
                                                        table.applyBorder(startRow, startCol, endRow, endCol, selected[0], linkStyle, edit);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 26: {
                                        // A "Sort" parameter returns from the whole method, so the
                                        // remaining entries and the removal pass are skipped.
                                        if ("Sort".equals(event.getParam())) {
                                            return;
                                        }
                                        table.sheet.getSheet().getSheetFlags().getStyle(table.sheet.getValue(616, 3));
                                        // In compatibility mode, when dest lies in the entry's
                                        // data range, the cells are inserted and the first-row
                                        // series refilled in mode 1. Otherwise, when dest starts
                                        // on the entry's first row with relation 2 outside undo
                                        // and redo, the series is filled in mode 1 if the first
                                        // cell is empty and mode 3 if not.
                                        if (EntryIndex.isCompatMode(appContext) && table.isDataRange(startRow, endRow, startCol, endCol)) {
                                            table.insertCells(startRow, endRow, startCol, endCol, edit, true);
                                            table.fillSeries(edit, startCol, endCol, 1);
                                        } else if (startRow == table.getRange().getStartRow() && relation == 2 && !event.isUndoRedo()) {
                                            if (sheetModel.getCellValue(startRow, startCol) == null) {
                                                table.fillSeries(edit, startCol, endCol, 1);
                                            } else {
                                                table.fillSeries(edit, startCol, endCol, 3);
                                            }
                                            if (dest.getLeftColumn() >= table.getRange().getLeftColumn() && dest.getRightColumn() <= table.getRange().getRightColumn()) {
                                                PasteHelper.rewriteRangeRefs(table, edit);
                                            }
                                        }
                                        // Unless the parameter is "QA", this step runs when the
                                        // first dest cell holds a SheetStorage outside undo and
                                        // redo. It needs a single-row dest inside the entry's
                                        // columns but not on the left column, and an otherwise
                                        // empty column. A storage of size other than 1 then
                                        // becomes an area over the entry, whose format is copied
                                        // into each cell from startCol to the right edge.
                                        if (event == null || !"QA".equals(event.getParam())) {
                                            this.getSpreadsheet();
                                            if (sheetModel.getCellValue(startRow, startCol) instanceof SheetStorage && !event.isUndoRedo()) {
                                                Vector areas = new Vector<>();
                                                int fullTop = table.getRange().getTopRow();
                                                int fullBottom = table.getRange().getBottomRow();
                                                int fullLeft = table.getRange().getLeftColumn();
                                                int fullRight = table.getRange().getRightColumn();
                                                if (startRow == endRow && startCol <= fullRight && startCol > fullLeft) {
                                                    areas.add(0, new CellRange(fullTop, fullLeft, fullBottom, fullRight));
                                                    int columnEmpty = 1;
                                                    for (int row = fullTop; row <= fullBottom; row++) {
                                                        if (sheetModel.getCellValue(row, startCol) != null && row != startRow) {
                                                            columnEmpty = 0;
                                                            break;
                                                        }
                                                    }
                                                    if (columnEmpty != 0 && endRow - fullTop <= table.getRange().getStartRow() + 1) {
                                                        Object value = sheetModel.getCellValue(startRow, startCol);
                                                        SheetStorage storage = (SheetStorage) ((DoorsObject) value).clone();
                                                        if (storage.getSize() != 1) {
                                                            storage.setSheetId(sheetModel.getIndex());
                                                            CellArea area = new RangeSelection(sheetModel, startRow, startCol, fullTop, fullLeft, fullBottom, fullRight,
                                                                    storage);
                                                            area.setLevel(sheetModel.addObject(area));
                                                            FormulaRecalc.insertArea((SheetModelBase) sheetModel, fullTop, fullLeft, area, true);
                                                            SheetStorage areaStorage = area != null ? area.getFormat() : null;
                                                            if (areas != null) {
                                                                int size = areas.size();
                                                                Vector overlapping = new Vector<>(size * 4 / 3 + 1);
                                                                for (int n = 0; n < size; n++) {
                                                                    CellRange range = (CellRange) areas.get(n);
                                                                    if (range.getStartRow() <= fullBottom && range.getEndRow() >= startRow && range.getStartColumn() <= endCol
                                                                            && range.getEndColumn() >= startCol) {
                                                                        overlapping.add(range);
                                                                    }
                                                                }
                                                            }
                                                            // Cells are written bottom-up and right-to-left,
                                                            // each through setCellWithUndo so the edit can
                                                            // revert them. The affected block is then repainted
                                                            // and an enabled evaluator is marked dirty.
                                                            for (int row = fullBottom; row >= fullTop; row--) {
                                                                for (int col = fullRight; col >= startCol; col--) {
                                                                    sheetModel.setCellWithUndo(row, col,
                                                                            area != null ? areaStorage.clone()
                                                                            : (SheetStorage) CellDrawing.shiftCells(this.sheet, this.sheet, (SheetStorage) value, sheetModel, null,
                                                                            fullTop, fullLeft, row - fullTop, endCol, false), edit);
                                                                }
                                                            }
                                                            this.sheet.repaint(this.sheet, sheetModel, fullTop, startCol, fullBottom, endCol);
                                                            CellEvaluator evaluator = CalcFactory.getEvaluator(this.sheet, null);
                                                            if (evaluator.isEnabled()) {
                                                                evaluator.setDirty(true);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (!event.isUndoRedo()) {
                                            table.refreshNumbers(startRow, startCol, endRow, endCol);
                                        }
                                        break;
                                    }
                                    case 27:
                                        // Type 27: relation 1 only queues the entry for the
                                        // removal pass. Outside undo and redo, a shown filter
                                        // whose first row dest touches gets its series refilled in
                                        // mode 3, and numbers are refreshed. During undo or redo a
                                        // null parameter returns from the whole method. Otherwise
                                        // the entry's dropCells runs.
                                        if (relation == 1) {
                                            toRemove.add(table);
                                            break;
                                        }
                                        if (!event.isUndoRedo()) {
                                            CellRange range = table.getRange();
                                            if (table.isFilterShown() && dest.intersects(range.getTopRow(), range.getLeftColumn(), range.getTopRow(), range.getRightColumn())) {
                                                table.fillSeries(edit, startCol, endCol, 3);
                                                if (dest.getLeftColumn() >= table.getRange().getLeftColumn() && dest.getRightColumn() <= table.getRange().getRightColumn()) {
                                                    PasteHelper.rewriteRangeRefs(table, edit);
                                                }
                                            }
                                            table.refreshNumbers(startRow, startCol, endRow, endCol);
                                            break;
                                        }
                                        if (param == null) {
                                            return;
                                        }
                                        table.dropCells(sheetModel, startRow, startCol, endRow, endCol, edit, event.isUndoRedo(), event);
                                        break;
                                    case 29:
                                        // Type 29: relation 1 disables item 992. Outside undo and
                                        // redo, cell styles from the entry are copied into the
                                        // source sheet. Then, on purpose, control continues into
                                        // the type 30 branch.
                                        if (relation == 1) {
                                            ((ObjectStateController) appContext.getCommandState().getController(null, 0)).disableItem(992);
                                        }
                                        if (!event.isUndoRedo() && relation <= 2) {
                                            this.copyCellStyles(sheetModel, event.getSourceSheets()[0], table, event.getSourceRanges()[0]);
                                        }
                                        // falls through: the undo case also needs a manager on the source book
                                    case 30:
                                        // When undoing or redoing a type 29 or 30 event, the
                                        // source book gets a manager if it has none. The
                                        // constructor registers the new manager itself.
                                        if (event.isUndoRedo() && relation <= 2) {
                                            SheetModel2 source = event.getSourceSheets()[0];
                                            if (source.getSheet().findEntry(10) == null) {
                                                new TableStyleManager(source.getSheet());
                                            }
                                        }
                                        break;
                                    case 45: {
                                        CellRange range = table.getRange();
                                        int tableTop = range.getStartRow();
                                        int tableBottom = range.getEndRow();
                                        int tableRight = range.getEndColumn();
                                        int tableLeft = range.getStartColumn();
                                        int activeRow = sheetModel.getActiveRow();
                                        int insertType = 0;
                                        // The first source and target ranges, or null when the
                                        // event has none. Several checks below compare them with
                                        // the entry's edges.
                                        CellRange source = event.getSourceRanges() != null ? event.getSourceRanges()[0] : null;
                                        CellRange target = event.getTargetRanges() != null ? event.getTargetRanges()[0] : null;
                                        if (!event.isUndoRedo()) {
                                            table.refreshNumbers(startRow, startCol, endRow, endCol);
                                        }
                                        // An Integer parameter is the insert type. An int[]
                                        // parameter keeps the type in element 0, and a value of 3
                                        // in element 1 returns from the whole method before
                                        // anything else is checked.
                                        if (param instanceof Integer) {
                                            insertType = (Integer) param;
                                        } else if (param instanceof int[]) {
                                            int[] values = (int[]) param;
                                            if (values.length > 1 && values[1] == 3) {
                                                return;
                                            }
                                            if (source != null) {
                                                int srcTop = source.getTopRow();
                                                int srcLeft = source.getLeftColumn();
                                                int srcBottom = source.getBottomRow();
                                                int srcRight = source.getRightColumn();
                                                int sourceRelation = table.classifyRange(sheetModel, source);
                                                // When the source lies outside the entry (not state
                                                // 0 or 2) and relation is 1, the entry is queued for
                                                // removal if the source sits wholly above or left of
                                                // it, or below or right of it while dest starts
                                                // above or left. A source starting just right of the
                                                // entry with content there aborts the method.
                                                if (sourceRelation != 0 && sourceRelation != 2) {
                                                    if (relation == 1) {
                                                        if (srcBottom + 1 < tableTop || srcTop > tableBottom && startRow < tableTop || srcRight + 1 < tableLeft
                                                                || srcLeft > tableRight && startCol < tableLeft) {
                                                            toRemove.add(table);
                                                        }
                                                    } else if (srcLeft == tableRight + 1 && table.hasContent(tableTop, srcLeft, srcBottom, srcRight)) {
                                                        return;
                                                    }
                                                } else {
                                                    // When the source lies inside the entry or on its
                                                    // edge, the method aborts if the source reaches
                                                    // right of the entry or above it.
                                                    if (srcRight > tableRight || srcTop < tableTop) {
                                                        return;
                                                    }
                                                    boolean hasHeader = table.hasHeaderRow();
                                                    // This matches an entry made only of its header row,
                                                    // or a single row without a header. The middle test
                                                    // means no header or an active row other than the
                                                    // top. With an empty body, the series is filled from
                                                    // the entry's left column to endCol and the method
                                                    // returns. For example, a header on rows 4 to 5
                                                    // gives 5 minus 4 minus 1, which is 0.
                                                    if ((hasHeader && tableBottom - tableTop - 1 == 0 || !hasHeader && tableBottom - tableTop == 0)
                                                            && ((hasHeader ? 0 : 1) | (activeRow != tableTop ? 1 : 0)) != 0
                                                            && !table.hasContent(hasHeader ? tableTop + 1 : tableTop, tableLeft, tableBottom, tableRight)) {
                                                        table.fillSeries(edit, tableLeft, endCol, 3);
                                                        PasteHelper.rewriteRangeRefs(table, edit);
                                                        return;
                                                    }
                                                    // When dest reaches past the right edge, the method
                                                    // aborts if the cells right of the entry, above or
                                                    // below dest's rows, hold content.
                                                    if (endCol > tableRight) {
                                                        if (startRow > tableTop && table.hasContent(tableTop, tableRight + 1, startRow - 1, endCol)) {
                                                            return;
                                                        }
                                                        if (endRow < tableBottom && table.hasContent(endRow + 1, tableRight + 1, tableBottom, endCol)) {
                                                            return;
                                                        }
                                                    }
                                                    // With a total row, the method aborts when the
                                                    // source covers the entry's last row and the target
                                                    // lies lower or higher than the source.
                                                    if (table.hasTotalRow() && srcTop <= tableBottom && srcBottom >= tableBottom && target != null
                                                            && (target.getBottomRow() > srcBottom || target.getTopRow() < srcTop)) {
                                                        return;
                                                    }
                                                }
                                            }
                                            insertType = ((int[]) param)[0];
                                        }
                                        // Insert type codes treated as shifting inserts. The set
                                        // is matched by value only: 0, 2, 16 to 46, 128, 160 to
                                        // 163, 166, 170 and 174.
                                        boolean shiftInsert = insertType == 128 || insertType == 163 || insertType == 0 || insertType == 2 || insertType == 160
                                                || insertType >= 16 && insertType <= 46 || insertType == 161 || insertType == 162 || insertType == 166
                                                || insertType == 170 || insertType == 174;
                                        // For a dest outside the entry, outside undo and redo, the
                                        // entry can grow. It grows right when dest starts in the
                                        // column just past its right edge within its rows and that
                                        // first row has content. It grows down when it has no
                                        // total row, dest starts in the row just below, and the
                                        // column just left of it has content. The downward growth
                                        // aborts if content sits right of dest's last column.
                                        if (relation == 3 && !event.isUndoRedo()) {
                                            if (startCol == tableRight + 1 && endRow <= tableBottom && endRow >= tableTop && table.hasContent(startRow, startCol, startRow, endCol)) {
                                                table.expandTo(tableTop, tableLeft, tableBottom, endCol, tableRight + 1, edit);
                                                table.fillSeries(edit, tableLeft, endCol, 1);
                                                PasteHelper.rewriteRangeRefs(table, edit);
                                            }
                                            if (!table.hasTotalRow() && startRow == tableBottom + 1 && endCol <= tableRight && endCol >= tableLeft && startCol == tableLeft - 1
                                                    && table.hasContent(startRow, startCol, endRow, startCol)) {
                                                if (table.hasContent(tableBottom + 1, endCol + 1, endRow, tableRight)) {
                                                    return;
                                                }
                                                table.expandTo(tableTop, tableLeft, endRow, tableRight, tableLeft, edit);
                                                PasteHelper.rewriteRangeRefs(table, edit);
                                            }
                                        }
                                        if (range.intersects(startRow, startCol, endRow, endCol)) {
                                            if (source != null) {
                                                // When the source started right of or below the
                                                // target, an entry with a header row only gets its
                                                // series refilled in mode 1, and the rest of the
                                                // type 45 handling is skipped for this entry.
                                                int movedRight = source.getStartColumn() > target.getStartColumn() ? 1 : 0;
                                                int movedDown = source.getStartRow() > target.getStartRow() ? 1 : 0;
                                                if (movedRight != 0 || movedDown != 0) {
                                                    if (table.hasHeaderRow()) {
                                                        table.fillSeries(edit, tableLeft, tableRight, 1);
                                                        PasteHelper.rewriteRangeRefs(table, edit);
                                                    }
                                                    break;
                                                }
                                            }
                                            if (dest.getEndColumn() > tableRight && insertType == 3) {
                                                if (table.hasHeaderRow()) {
                                                    table.fillSeries(edit, tableLeft, tableRight, 1);
                                                    PasteHelper.rewriteRangeRefs(table, edit);
                                                }
                                                break;
                                            }
                                            if (!event.isUndoRedo() && relation < 3) {
                                                table.applyRangeAttrs(edit, true);
                                            }
                                            // For shifting inserts, the method returns when the
                                            // entry has a total row and dest starts on the entry's
                                            // last row. The entry is queued for removal when the
                                            // target range falls wholly inside it.
                                            if (shiftInsert) {
                                                if (table.hasTotalRow() && startRow == range.getEndRow()) {
                                                    return;
                                                }
                                                if (table.classifyRange(sheetModel, target) == 1) {
                                                    toRemove.add(table);
                                                }
                                            }
                                            // onInsert runs when dest starts inside the entry's
                                            // top-left corner and either reaches its bottom or
                                            // passes its right edge. With a total row and an
                                            // insert type other than 2 or 163, dest may stop one
                                            // row short. For example, an entry on rows 2 to 10 and
                                            // dest on rows 5 to 9 of type 0 gives 9 plus 1 against
                                            // 10, so onInsert runs.
                                            if (insertType != 2 && tableTop <= startRow && tableLeft <= startCol && ((table.hasTotalRow() && insertType != 2 && insertType != 163
                                                    ? endRow + 1 : endRow) >= tableBottom || endCol > tableRight)) {
                                                table.onInsert(startRow, startCol, endRow, endCol, shiftInsert, event.isUndoRedo(), edit);
                                            }
                                            // A header row is refilled in mode 3 when dest starts
                                            // at or right of the entry's left column, and in mode
                                            // 1 otherwise. References are rewritten in both cases.
                                            if (table.hasHeaderRow()) {
                                                if (tableLeft <= startCol) {
                                                    table.fillSeries(edit, tableLeft, tableRight, 3);
                                                    PasteHelper.rewriteRangeRefs(table, edit);
                                                    break;
                                                }
                                                table.fillSeries(edit, tableLeft, tableRight, 1);
                                                PasteHelper.rewriteRangeRefs(table, edit);
                                            }
                                        }
                                        break;
                                    }
                                    case 49: {
                                        // Type 49 switches sheetModel and the start and end
                                        // coordinates to the source sheet and source range. These
                                        // locals are declared outside the loop, so the new values
                                        // also hold for the entries that follow and for the
                                        // removal pass.
                                        int targetTop = event.getTargetRanges()[0].getStartRow();
                                        int targetLeft = event.getTargetRanges()[0].getStartColumn();
                                        int targetBottom = event.getTargetRanges()[0].getEndRow();
                                        int targetRight = event.getTargetRanges()[0].getEndColumn();
                                        sheetModel = event.getSourceSheets()[0];
                                        CellRange source = event.getSourceRanges()[0];
                                        startRow = source.getTopRow();
                                        startCol = source.getLeftColumn();
                                        endRow = source.getBottomRow();
                                        endCol = source.getRightColumn();
                                        // Columns are shifted when, in compatibility mode, the
                                        // source classifies as state 2, or when the source widened
                                        // one column to the left classifies as state 0.
                                        if (EntryIndex.isCompatMode(appContext) && table.classifyRect(sheetModel, startRow, startCol, endRow, endCol) == 2
                                                || table.classifyRect(sheetModel, startRow, startCol - 1, endRow, endCol) == 0) {
                                            table.shiftColumns(startCol, targetTop, targetLeft, targetBottom, targetRight, edit);
                                        }
                                        // The relation uses a rectangle from the source's top-left
                                        // to the target's bottom-right. A header entry starting at
                                        // or above the source has its rows shifted when this
                                        // relation is below 3, and is deleted when the relation is
                                        // 1.
                                        int targetRelation = table.classifyRect(sheetModel, startRow, startCol, targetBottom, targetRight);
                                        if (table.hasHeaderRow() && targetRelation < 3 && startRow >= table.getRange().getStartRow()) {
                                            table.shiftRows(startRow, startCol, targetBottom, targetRight, edit);
                                        }
                                        if (table.hasHeaderRow() && targetRelation == 1) {
                                            this.deleteCell(table, edit);
                                        }
                                        break;
                                    }
                                    case 53:
                                        // Type 53 clears an overlapping entry's filter, passing
                                        // false, but only when the entry has a filter range.
                                        if (relation < 3 && table.getFilterRange() != null) {
                                            table.clearFilter(false);
                                        }
                                        break;
                                    case 108:
                                        // Type 108 deletes an entry only when it is one column
                                        // wide with a header row, dest contains it and covers all
                                        // its rows, and dest is one column wide.
                                        if (table.classifyRange(sheetModel, dest) == 1) {
                                            int top = dest.getTopRow();
                                            int left = dest.getLeftColumn();
                                            int bottom = dest.getBottomRow();
                                            int right = dest.getRightColumn();
                                            int tableTop = table.getRange().getTopRow();
                                            int tableLeft = table.getRange().getLeftColumn();
                                            int tableBottom = table.getRange().getBottomRow();
                                            if (table.getRange().getRightColumn() == tableLeft && table.hasHeaderRow() && tableTop >= top && tableBottom <= bottom && right == left) {
                                                this.deleteCell(table, edit);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Each queued entry is deleted only when no entry of the snapshot
                            // overlaps the first source range with a state below 3. When the event
                            // has no source ranges, every queued entry is deleted.
                            AutoFilter[] removed = new AutoFilter[toRemove.size()];
                            toRemove.toArray(removed);
                            for (int i = 0; i < removed.length; i++) {
                                CellRange[] sourceRanges = event.getSourceRanges();
                                int remove = 1;
                                if (sourceRanges != null) {
                                    CellRange source = sourceRanges[0];
                                    for (int n = 0; n < tables.size(); n++) {
                                        if (((AutoFilter) tables.get(n)).classifyRect(sheetModel, source.getTopRow(), source.getLeftColumn(), source.getBottomRow(), source.getRightColumn()) < 3) {
                                            remove = 0;
                                            break;
                                        }
                                    }
                                }
                                if (remove != 0) {
                                    this.deleteCell(removed[i], edit);
                                }
                            }
                            return;
                        }
                        // Types 31 and 32 reach this point. The transfer is handled first, and
                        // then each entry intersecting the target ranges is refreshed, unless this
                        // is undo or redo or the cells went back onto their own place.
                        this.handleTransfer(event, edit);
                        AutoFilter[] found = this.findCellsIntersecting(sheetModel, ranges);
                        if (found != null && !event.isUndoRedo()) {
                            CellRange source = event.getSourceRanges() != null ? event.getSourceRanges()[0] : null;
                            if (sheetModel == (event.getSourceSheets() != null ? event.getSourceSheets()[0] : null) && dest.isSameRange(source)) {
                                return;
                            }
                            for (int i = 0; i < found.length; i++) {
                                AutoFilter table = found[i];
                                if (table != null && table.hasHeaderRow()) {
                                    // A header is refilled in mode 1 when any of its first-row
                                    // cells is empty, and in mode 3 when all are filled. For
                                    // example, an entry on columns 0 to 3 with column 2 empty in
                                    // the top row is refilled in mode 1.
                                    int blank = 0;
                                    int right = table.getRange().getRightColumn();
                                    int top = table.getRange().getTopRow();
                                    for (int col = table.getRange().getLeftColumn(); col <= right; col++) {
                                        if (sheetModel.getCellValue(top, col) == null) {
                                            blank = 1;
                                            break;
                                        }
                                    }
                                    if (blank != 0) {
                                        table.fillSeries(edit, table.getRange().getLeftColumn(), table.getRange().getRightColumn(), 1);
                                    } else {
                                        table.fillSeries(edit, table.getRange().getLeftColumn(), table.getRange().getRightColumn(), 3);
                                    }
                                }
                                table.refreshNumbers(dest.getTopRow(), dest.getLeftColumn(), dest.getBottomRow(), dest.getRightColumn());
                                // Vertical entries that dest overlaps with state 0 or 2 get their
                                // range references rewritten. For type 32, table references inside
                                // dest are also renamed.
                                if (table.getVertical()) {
                                    int state = table.classifyRect(sheetModel, dest.getTopRow(), dest.getLeftColumn(), dest.getBottomRow(), dest.getRightColumn());
                                    if (state == 0 || state == 2) {
                                        PasteHelper.rewriteRangeRefs(table, edit);
                                    }
                                }
                                if (eventType == 32) {
                                    PasteHelper.renameTableRefs(table, table.getView(), dest, edit);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Handles entries during transfer events 31 and 32. It first copies the source entries that
     * the source range touches into the target and notes which need formats copied. It then
     * reconciles entries already in the target view: removing covered ones, moving or dropping the
     * others, and adjusting those whose range equals the source. Finally it copies formats for the
     * noted entries. Nothing happens when the event lacks source sheets, source ranges or target
     * sheets, or has more than one target range.
     */
    private void handleTransfer(CalcEvent event, CompoundEdit edit) {
        if (event.getSourceSheets() != null && event.getSourceRanges() != null) {
            SheetModel2 sourceSheet = event.getSourceSheets()[0];
            TableStyleManager manager = (TableStyleManager) sourceSheet.getSheet().findEntry(10);
            CellRange source = event.getSourceRanges()[0];
            int srcTop = source.getStartRow();
            int srcBottom = source.getEndRow();
            int srcLeft = source.getStartColumn();
            int srcRight = source.getEndColumn();
            Vector tables = new Vector<>();
            // Source entries come from the manager of the source book, which may be a different
            // manager than this one. Only those classifying below 3 against the source range are
            // kept.
            Collection cellsInArea = manager != null ? manager.getCellsOf(sourceSheet) : null;
            if (cellsInArea != null) {
                for (AutoFilter table : (Collection<AutoFilter>) cellsInArea) {
                    if (table == null || table.classifyRect(sourceSheet, srcTop, srcLeft, srcBottom, srcRight) >= 3) {
                        continue;
                    }
                    tables.add(table);
                }
            }
            // The transfer mode is an Integer parameter, or element 0 of an int[] parameter. Any
            // other parameter leaves it at 0.
            int mode = 0;
            Object param = event.getParam();
            if (param instanceof Integer) {
                mode = (Integer) param;
            } else if (param instanceof int[]) {
                mode = ((int[]) param)[0];
            }
            Vector copies = new Vector<>();
            Vector pending = new Vector<>();
            CellRange[] targets = event.getTargetRanges();
            SheetModel2[] targetSheets = event.getTargetSheets();
            if (targetSheets == null) {
                return;
            }
            if (targets != null && targets.length <= 1) {
                SheetModel2 targetSheet = targetSheets[0];
                CellRange target = targets[0];
                int dstTop = target.getStartRow();
                int dstLeft = target.getStartColumn();
                int dstBottom = target.getEndRow();
                int dstRight = target.getEndColumn();
                int pasted = 0;
                int eventId = event.getType();
                for (int i = 0; i < tables.size(); i++) {
                    // Source entries are copied only for type 32 outside undo and redo, or for
                    // type 31 in any mode except 2.
                    if (eventId == 32 && !event.isUndoRedo() || eventId == 31 && mode != 2) {
                        AutoFilter table = (AutoFilter) tables.get(i);
                        AutoFilter copy = table.press(sourceSheet, targetSheet, eventId, srcTop, srcLeft, srcBottom, srcRight, edit);
                        if (copy != null) {
                            CellRange copyRange = copy.getRange();
                            // Each copy is stored as a pair: its rectangle at the target, then the
                            // copy itself. The rectangle keeps the copy's offset from the source's
                            // top-left corner. For example, a copy on rows 4 to 8 and columns 1 to
                            // 3 from a source at (2, 1), pasted at (20, 5), lands on rows 22 to 26
                            // and columns 5 to 7.
                            int top = dstTop + (copyRange.getStartRow() - srcTop);
                            int left = dstLeft + (copyRange.getStartColumn() - srcLeft);
                            int bottom = top + copyRange.getRowCount() - 1;
                            int right = left + copyRange.getColumnCount() - 1;
                            copies.add(new CellRange(top, left, bottom, right));
                            copies.add(copy);
                        }
                        if (!event.isUndoRedo()) {
                            int rangeRelation = table.classifyRange(sourceSheet, source);
                            // An entry that the source contains wholly makes sure the target book
                            // has a manager. An edge entry, or a contained entry whose range
                            // equals the source in modes 8, 3 or 6, is kept for the format copy at
                            // the end.
                            if (rangeRelation == 1 && targetSheet.getSheet().findEntry(10) == null) {
                                new TableStyleManager(targetSheet.getSheet());
                            } else if (rangeRelation == 2 || rangeRelation == 1 && (mode == 8 || mode == 3 || mode == 6) && source.isSameRange(table.getRange())) {
                                pending.add(table);
                            }
                        }
                    }
                }
                Vector sameArea = new Vector<>();
                Collection targetCells = this.getCellsOf(targetSheet);
                Vector covered = new Vector<>();
                if (targetCells != null) {
                    for (AutoFilter table : (Collection<AutoFilter>) targetCells) {
                        // Target-view entries are examined unless the target classifies as state 2
                        // against them or equals their range exactly.
                        if (table != null && table.classifyRange(targetSheet, target) != 2 && !table.getRange().isSameRange(target)) {
                            int relation = table.classifyRect(targetSheet, dstTop, dstLeft, dstBottom, dstRight);
                            CellRange range = table.getRange();
                            int top = range.getTopRow();
                            int left = range.getLeftColumn();
                            int bottom = range.getBottomRow();
                            int right = range.getRightColumn();
                            // An entry counts as overwritten when the mode is not 3, dest starts
                            // above or left of it (strictly on at least one axis), reaches past
                            // its bottom-right corner, and the source does not contain it. For
                            // example, an entry on rows 5 to 8 is overwritten by dest rows 4 to 9
                            // with the same left column and a wider right edge.
                            int overwritten = mode != 3 && (dstTop < top && dstLeft <= left || dstLeft < left && dstTop <= top) && dstBottom >= bottom && dstRight >= right
                                    && !source.contains(range) ? 1 : 0;
                            if (overwritten != 0) {
                                covered.add(table);
                            }
                            // These flags mark a paste that lands right below the entry within its
                            // columns, or right beside it within its rows, carrying content in the
                            // source's first row or first column.
                            int belowTable = table.hasContent(srcTop, srcLeft, srcTop, srcRight) && dstTop == bottom + 1 && dstRight <= right && dstLeft >= left ? 1 : 0;
                            int besideTable = table.hasContent(srcTop, srcLeft, srcBottom, srcLeft) && dstLeft == right + 1 && dstBottom <= bottom && dstTop >= top ? 1 : 0;
                            if (event.isUndoRedo() && (relation != 3 || belowTable != 0 || besideTable != 0)) {
                                // findCellsOnlyInSource is given the target first, so the result
                                // holds entries in the target rectangle that are absent from the
                                // source rectangle. The result is kept in pendingTargets for the
                                // copies' handleEvent calls.
                                AutoFilter[] onlyInTarget = this.findCellsOnlyInSource(targetSheet, dstTop, dstLeft, dstBottom, dstRight, sourceSheet, srcTop, srcLeft, srcBottom, srcRight);
                                this.pendingTargets = onlyInTarget;
                                if (table.classifyRect(sourceSheet, srcTop, srcLeft, srcBottom, srcRight) != 1) {
                                    int move = 1;
                                    // With more than one such entry, or with the active cell
                                    // classifying above 3 for a contained entry, the break ends
                                    // the loop over the target-view entries. The covered entries
                                    // collected so far are still removed below.
                                    if (onlyInTarget != null && onlyInTarget.length > 1
                                            || relation == 1 && table.classifyRect(targetSheet, targetSheet.getActiveRow(), targetSheet.getActiveColumn(), targetSheet.getActiveRow(), targetSheet.getActiveColumn()) > 3) {
                                        break;
                                    }
                                    // The drop is cancelled when this entry classifies above 2
                                    // against any copy's rectangle in that copy's view. Otherwise,
                                    // outside mode 3, the entry's cells are dropped and the move
                                    // and same-area steps are skipped.
                                    if (copies != null) {
                                        for (int n = 0; n < copies.size() / 2; n++) {
                                            CellRange copyRange = (CellRange) copies.get(n * 2);
                                            if (table.classifyRect(((AutoFilter) copies.get(n * 2 + 1)).getView(), copyRange.getStartRow(), copyRange.getStartColumn(), copyRange.getEndRow(),
                                                    copyRange.getEndColumn()) > 2) {
                                                move = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (move != 0 && mode != 3) {
                                        table.dropCells(targetSheet, dstTop, dstLeft, dstBottom, dstRight, edit, event.isUndoRedo(), event);
                                        continue;
                                    }
                                }
                            } else {
                                // Outside undo and redo, an entry overlapped with state 0 or 2 in
                                // its own view has all its cells cleared. No edit is passed for
                                // that clear.
                                int viewRelation = table.classifyRect(table.getView(), dstTop, dstLeft, dstBottom, dstRight);
                                if (viewRelation == 0 || viewRelation == 2) {
                                    CellRange tableRange = table.getRange();
                                    table.getView().clearRange(tableRange.getStartRow(), tableRange.getStartColumn(), tableRange.getEndRow(), tableRange.getEndColumn(), true, null);
                                }
                            }
                            CellRange current = table.getRange();
                            // The entry moves to the target when the event is not 32, it was not
                            // overwritten, and the source coordinates hold some value on the
                            // target sheet.
                            if (eventId != 32 && overwritten == 0 && this.hasAnyValue(source, targetSheet)) {
                                table.moveTo(target, edit);
                            }
                            if (srcTop == current.getTopRow() && srcBottom == current.getBottomRow() && srcLeft == current.getLeftColumn() && srcRight == current.getRightColumn()) {
                                sameArea.add(table);
                            }
                        }
                    }
                    // Covered entries are removed after the loop, because removing them inside it
                    // would change the map being iterated. The MoveAction is added before removal,
                    // so edit must not be null when any entry is covered.
                    AutoFilter[] removed = new AutoFilter[covered.size()];
                    covered.toArray(removed);
                    for (int i = 0; i < removed.length; i++) {
                        AutoFilter table = removed[i];
                        edit.addEdit(new MoveAction(this, table, false, table.hasListener()));
                        this.removeCell(table);
                    }
                }
                // In modes 0 and 6, or with a null or Boolean parameter, entries whose range
                // equalled the source are adjusted for the drop. For type 32, entries that are
                // themselves copies are skipped.
                if (mode == 0 || mode == 6 || param == null || param instanceof Boolean) {
                    for (int i = 0; i < sameArea.size(); i++) {
                        AutoFilter table = (AutoFilter) sameArea.get(i);
                        if (eventId == 32) {
                            int copied = 0;
                            for (int n = 0; n < copies.size() / 2; n++) {
                                if (table == (AutoFilter) copies.get(n * 2 + 1)) {
                                    copied = 1;
                                }
                            }
                            if (copied != 0) {
                                continue;
                            }
                        }
                        // dstRight and dstBottom are resized to the source's size at the target's
                        // corner. The format-copy test further down sees these new values.
                        dstRight = dstLeft + source.getColumnCount() - 1;
                        dstBottom = dstTop + source.getRowCount() - 1;
                        boolean pastedTable = table.adjustForDrop(copies, targetSheet, dstTop, dstLeft, dstBottom, dstRight, edit, event.isUndoRedo());
                        pasted = pasted == 0 && !pastedTable ? 0 : 1;
                    }
                    // Only when no same-area entry reported a paste, outside undo and redo, does
                    // each copy process the event at its own rectangle. pendingTargets is cleared
                    // afterwards.
                    if (copies != null && pasted == 0 && !event.isUndoRedo()) {
                        for (int i = 0; i < copies.size() / 2; i++) {
                            AutoFilter copy = (AutoFilter) copies.get(i * 2 + 1);
                            CellRange copyRange = (CellRange) copies.get(i * 2);
                            copy.handleEvent(event, targetSheet, copyRange.getStartRow(), copyRange.getStartColumn(), copyRange.getEndRow(), copyRange.getEndColumn(), target, edit, this.pendingTargets);
                        }
                        this.pendingTargets = null;
                    }
                }
                // Stays 1 only if every same-area entry lies outside (state 3 or above) the
                // source-sized rectangle at the target. With no same-area entries it stays 1.
                int outside = 1;
                for (int i = 0; i < sameArea.size(); i++) {
                    outside = outside != 0 && ((AutoFilter) sameArea.get(i)).classifyRect(targetSheet, dstTop, dstLeft, dstTop + source.getRowCount() - 1, dstLeft + source.getColumnCount() - 1) >= 3 ? 1 : 0;
                }
                if (outside != 0 && pending.size() != 0 && (mode == 0 || mode == 2 || mode == -1 || mode == 3 || mode == 8 || mode == 6)
                        && !event.isUndoRedo()) {
                    for (int i = 0; i < pending.size(); i++) {
                        if (pending.get(i) != null) {
                            AutoFilter table = (AutoFilter) pending.get(i);
                            int relation = table.classifyRect(sourceSheet, srcTop, srcLeft, srcBottom, srcRight);
                            // An int[] parameter whose element 1 is 1 asks for formats only.
                            boolean formatsOnly = param instanceof int[] && ((int[]) param).length > 1 && ((int[]) param)[1] == 1;
                            // In modes 8, 3 and 6 a contained entry is treated like an edge entry.
                            // Formats are copied only when the entry does not overlap the target
                            // rectangle on the target sheet.
                            if (relation == 1 && (mode == 8 || mode == 3 || mode == 6)) {
                                relation = 2;
                            }
                            if (table.classifyRect(targetSheet, dstTop, dstLeft, dstBottom, dstRight) > 2) {
                                table.copyFormats(targetSheet, srcTop, srcLeft, srcBottom, srcRight, dstTop, dstLeft, dstBottom, dstRight, relation, formatsOnly);
                            }
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * For each cell where the entry's range meets destRange, the entry's style is resolved on
     * destModel and counted into that book's style pool. The pooled style index is then converted
     * between the two documents' titles and written into srcModel at the same row and column.
     * applyStyle passes the target sheet as destModel and the source sheet as srcModel.
     */
    private void copyCellStyles(SheetModel2 destModel, SheetModel2 srcModel, AutoFilter autoFilter, CellRange destRange) {
        CellRange layoutRange = autoFilter.getRange().intersection(destRange);
        if (layoutRange == null) {
            return;
        }
        int bottom = layoutRange.getBottomRow();
        int right = layoutRange.getRightColumn();
        SheetFlags stylePool = destModel.getSheet().getSheetFlags();
        for (int row = layoutRange.getTopRow(); row <= bottom; ++row) {
            for (int col = layoutRange.getLeftColumn(); col <= right; ++col) {
                int style = stylePool.countStyle(autoFilter.resolveBounds(destModel, row, col, null));
                srcModel.setCellStyle(row, col, AttrTable.convertStyle(destModel.getSheet().getDocument().getTitle(), srcModel.getSheet().getDocument().getTitle(), 268435484, style, 0));
            }
        }
    }

    /**
     * Returns the entries found in the first area that are not also found in the second. Matching
     * is by object identity, and res is reset for each source entry. For example, entries {A, B}
     * in the first area and {B} in the second give [A].
     */
    public AutoFilter[] findCellsOnlyInSource(SheetModel2 sourceModel, int startRow, int startCol, int endRow, int endCol, SheetModel2 targetModel, int targetStartRow, int targetStartCol, int targetEndRow, int targetEndCol) {
        AutoFilter[] sourceFilters = this.findCellsInArea(sourceModel, startRow, startCol, endRow, endCol);
        AutoFilter[] targetFilters = this.findCellsInArea(targetModel, targetStartRow, targetStartCol, targetEndRow, targetEndCol);
        int res = 0;
        Vector sour = new Vector<>();
        if (sourceFilters != null) {
            for (int i = 0; i < sourceFilters.length; ++i) {
                AutoFilter currentSource = sourceFilters[i];
                if (targetFilters != null) {
                    for (int j = 0; j < targetFilters.length; ++j) {
                        if (currentSource == targetFilters[j]) {
                            res = 1;
                        }
                    }
                }
                if (res == 0) {
                    sour.add(currentSource);
                }
                res = 0;
            }
        }
        AutoFilter[] result = new AutoFilter[sour.size()];
        sour.toArray(result);
        return result;
    }

    @Override
    public CellStyle2 resolveBounds(SheetModel2 sheetModel, int row, int col, CellStyle2 style) {
        AutoFilter autoFilter = this.findCellAt(sheetModel, row, col, row, col);
        if (autoFilter == null) {
            return null;
        }
        return autoFilter.resolveBounds(sheetModel, row, col, style);
    }

    /**
     * An end row or end column of -1 means the range stops at its start. checkCreateTable rejects
     * invalid ranges and has already shown or returned its message. A range spanning rows 0 to
     * 1048575 needs confirmation through w51268. The entry is then built from a cloned range with
     * a detected header, and an edit left empty means nothing was created.
     */
    public void createTable(SheetView view, CellRange cellRange) {
        SheetView sv = view;
        SheetModel2 model = sv.getEditTarget();
        int top = cellRange.getStartRow();
        int left = cellRange.getStartColumn();
        int bottom = cellRange.getEndRow() == -1 ? top : cellRange.getEndRow();
        int right = cellRange.getEndColumn() == -1 ? left : cellRange.getEndColumn();
        if (this.checkCreateTable(model, top, left, bottom, right, false, false) != null) {
            return;
        }
        if (top == 0 && bottom == 1048575 && MessageBox.show("w51268") != 0) {
            return;
        }
        Vector vector = new Vector<>();
        vector.add(new CellRange(top, left, bottom, right));
        int activeRow = model.getActiveRow();
        int activeCol = model.getActiveColumn();
        CellRange autoRange = (CellRange) cellRange.clone();
        CompoundEdit compEdit = new CompoundEdit();
        new AutoFilter(model, autoRange, this.detectHeader(autoRange, model), compEdit, this.sheet.isBatchMode());
        if (compEdit.isEmpty()) {
            return;
        }
        compEdit.end();
        SheetFormulaUtil.applyToSheet(compEdit, this.sheet, "\u521b\u5efa\u8868");
        if (vector != model.getSelectionList()) {
            // After applying the edit, the newest undo step is given the created range, the
            // selection list and the active cell, so undo can restore the selection.
            CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil.getUndoManager(model.getSheet().getAppContext()).getLastEdit();
            if (lastEdit != null) {
                ((ListTableView) lastEdit).setRanges(vector, model.getSelectionList());
                ((ListTableView) lastEdit).setCellPosition(activeRow, activeCol);
            }
        }
        // A view without a DocumentObserver gets one once an entry has been created.
        if (sv != null && sv.getDocumentObserver() == null) {
            sv.setDocumentObserver(new DocumentObserver(sv));
        }
    }

    /**
     * Returns null for cells outside every entry. Otherwise the covering entry builds the style
     * for that cell.
     */
    public CellStyle2 getStyleAt(SheetModel2 sheetModel, int row, int col) {
        AutoFilter autoFilter = this.findCellAt(sheetModel, row, col, row, col);
        return autoFilter != null ? autoFilter.buildStyleAt(row, col) : null;
    }

    public CompoundEdit createCopyEdit(SheetModel2 sheetModel, SheetModel2 targetModel, AutoFilter source) {
        return null;
    }

    /**
     * The end coordinates are turned into row and column counts for SheetUtils.rectsOverlap. For
     * example, rows 2 to 4 become a height of 3. Null ranges are skipped.
     */
    private boolean overlapsAny(int startRow, int startCol, int endRow, int endCol, CellRange[] ranges) {
        for (int i = 0; i < ranges.length; ++i) {
            CellRange range = ranges[i];
            if (range == null || !SheetUtils.rectsOverlap(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount())) continue;
            return true;
        }
        return false;
    }

    @Override
    public void fillRange(SheetModel2 sheetModel, CellRange[] ranges, int row, int column, int kind, Object object) {
        if (ranges == null) {
            return;
        }
        SheetModel2[] allSheets = this.sheet.getSelectedCells();
        AppContext2 appCtx = sheetModel.getSheet().getAppContext();
        ActionManager actionMgr = appCtx.getActionManager();
        CommandStateController controller = appCtx.getCommandState();
        boolean readOnly = appCtx.getOptions().readOnly;
        ObjectStateController objController = (ObjectStateController) controller.getController(null, 0);
        boolean inTable = this.anyCellIntersects(sheetModel, ranges);
        if (controller.current == null && inTable) {
            objController.disableItem(254);
        }
        // Properties 696 and 705 get null when the selection touches an entry, and an empty string
        // otherwise.
        actionMgr.setProperty(696, 10, 0, inTable ? null : "");
        actionMgr.setProperty(705, 10, 0, inTable ? null : "");
        if (inTable || readOnly || sheetModel.isShapeSelected() || controller.getState(sheetModel.getSheet().getBookType()) == 1 || ranges.length > 1 || sheetModel.getContent().getObjectCount() != 0) {
            objController.disableItem(695);
        }
        // Bit 1 marks a range spanning 1048576 rows and bit 2 a range spanning 16384 columns.
        // Several checks below test this value against zero.
        short wholeFlags = 0;
        for (int i = ranges.length - 1; i >= 0; --i) {
            if (ranges[i].getRowCount() == 1048576) {
                wholeFlags |= 1;
            }
            if (ranges[i].getColumnCount() == 16384) {
                wholeFlags |= 2;
            }
        }
        // Flags gathered over every pair of entry and range: partial overlap, touching, all ranges
        // touching, header hit, filter row inside, and entries spanning every column or row.
        // tableCount counts pairs in state 0 or 1, leaving out exact matches, and containedCount
        // counts pairs in state 1.
        int partial = 0;
        int tableCount = 0;
        int allInside = 1;
        int filterInRange = 0;
        int fullWidth = 0;
        int fullHeight = 0;
        int touching = 0;
        int allTouching = 1;
        int onHeader = 0;
        int containedCount = 0;
        Collection cells = this.getCellsOf(sheetModel);
        if (cells != null) {
            for (AutoFilter autoFilter : (Collection<AutoFilter>) cells) {
                CellRange tableRange = autoFilter.getRange();
                for (int i = ranges.length - 1; i >= 0; i--) {
                    int top = ranges[i].getStartRow();
                    int left = ranges[i].getStartColumn();
                    int bottom = ranges[i].getEndRow();
                    int right = ranges[i].getEndColumn();
                    int state = autoFilter.classifyRect(sheetModel, top, left, bottom, right);
                    // Partial means an overlap other than containment, or a containment whose
                    // range differs from the entry's range.
                    if (state < 3 && state != 1 || state == 1 && !ranges[i].isSameRange(tableRange)) {
                        partial = 1;
                    }
                    if (state < 3) {
                        touching = 1;
                    }
                    if (state == 2) {
                        // Each state-2 hit overwrites the flag, so the last such pair decides
                        // whether the header is hit.
                        onHeader = autoFilter != null ? autoFilter.hasHeaderRow() && top == autoFilter.getRange().getStartRow() ? 1 : 0 : 0;
                    }
                    if (ranges.length > 1 && state > 2) {
                        allTouching = 0;
                    }
                    // Any pair whose state is not 0 or 1, including a pair that does not overlap
                    // at all, clears allInside.
                    if (state != 0 && state != 1) {
                        allInside = 0;
                    } else {
                        CellRange range = autoFilter.getRange();
                        if (range.getColumnCount() == 16384) {
                            fullWidth = 1;
                        }
                        if (range.getRowCount() == 1048576) {
                            fullHeight = 1;
                        }
                        if (autoFilter.isFilterShown() && top <= range.getStartRow() && range.getStartRow() <= bottom) {
                            filterInRange = 1;
                        }
                        // An exact match counts as contained but skips the tableCount increment.
                        // For example, selecting exactly one entry's range gives containedCount 1
                        // and tableCount 0.
                        if (state == 1) {
                            containedCount++;
                            if (range.isSameRange(top, left, bottom, right)) {
                                continue;
                            }
                        }
                        tableCount++;
                    }
                }
            }
        }
        if (onHeader != 0) {
            objController.disableItem(86);
        }
        if (tableCount > 0) {
            objController.disableItem(224);
            objController.disableItem(1139);
            objController.disableItem(226);
            objController.disableItem(1018);
            objController.disableItem(223);
            objController.disableItem(1098);
            if (tableCount > 1) {
                objController.disableItem(36);
                if (containedCount != tableCount) {
                    objController.disableItem(38);
                }
            }
        }
        if (containedCount > 1 && ranges.length > 1) {
            objController.disableItem(36);
            objController.disableItem(38);
        }
        if (object != null && (SheetView) object instanceof SheetView) {
            if (((SheetView) object).getEditor().isActive()) {
                objController.disableItem(1023);
                objController.disableItem(1024);
                objController.disableItem(1025);
            } else {
                objController.enableItem(1023);
                objController.enableItem(1024);
                objController.enableItem(1025);
            }
        }
        // When the selection touches an entry while more than one sheet is selected, a further set
        // of items is disabled.
        if (touching != 0 && allSheets != null && allSheets.length > 1) {
            objController.disableItem(707);
            objController.disableItem(706);
            objController.disableItem(87);
            objController.disableItem(88);
            objController.disableItem(86);
            objController.disableItem(41);
            objController.disableItem(36);
            objController.disableItem(37);
            objController.disableItem(38);
            objController.disableItem(22);
            objController.disableItem(24);
            objController.disableItem(106);
        }
        if (touching != 0) {
            objController.disableItem(767);
            objController.disableItem(757);
            objController.disableItem(761);
            objController.disableItem(130);
            objController.disableItem(304);
            objController.disableItem(228);
            objController.disableItem(233);
            objController.disableItem(255);
        } else {
            objController.enableItem(761);
        }
        // The manager is looked up from the model's own book. When entries exist in any view of
        // it, items 83 and 173 are disabled and property 746 gets state 1024.
        TableStyleManager tsm = (TableStyleManager) sheetModel.getSheet().findEntry(10);
        AutoFilter[] allFilters = null;
        if (tsm == null) {
            objController.disableItem(83);
            objController.disableItem(173);
        } else {
            allFilters = tsm.getAllCells();
        }
        if (allFilters != null && allFilters.length > 0) {
            objController.disableItem(83);
            objController.disableItem(173);
            actionMgr.setEnabledState(746, 1024);
        }
        int activeRow = sheetModel.getActiveRow();
        int activeCol = sheetModel.getActiveColumn();
        // The entry under the active cell, if any, decides the header-cell items and mirrors its
        // flags into the selected states below.
        AutoFilter autoFilter = this.findCellAt(sheetModel, activeRow, activeCol, activeRow, activeCol);
        if (autoFilter != null ? autoFilter.isHeaderCell(activeRow, activeCol) : false) {
            objController.disableItem(25);
            objController.disableItem(26);
            objController.disableItem(35);
            objController.disableItem(123);
            objController.disableItem(1163);
        }
        if (autoFilter != null) {
            appCtx.getActionManager().setSelectedState(701, 0, autoFilter.isTitleRow());
            appCtx.getActionManager().setSelectedState(702, 0, autoFilter.isFilterShown());
            appCtx.getActionManager().setSelectedState(698, 0, autoFilter.getVertical());
            SheetGrid filterRange = autoFilter.getFilterRange();
            boolean hasCriteria = filterRange != null ? ((AutoFilterRange) filterRange).hasCriteria() : false;
            appCtx.getActionManager().setSelectedState(1106, 0, autoFilter.isFilterEnabled() && autoFilter.isFilterShown() && hasCriteria);
            appCtx.getActionManager().setSelectedState(989, 0, autoFilter.getRightEdge());
            appCtx.getActionManager().setSelectedState(990, 0, autoFilter.getBottomEdge());
            appCtx.getActionManager().setSelectedState(988, 0, autoFilter.getVerticalRepeat());
            appCtx.getActionManager().setSelectedState(991, 0, autoFilter.getHorizontalRepeat());
        }
        if (readOnly) {
            objController.disableItem(697);
            objController.disableItem(698);
            objController.disableItem(701);
            objController.disableItem(702);
            objController.disableItem(703);
            objController.disableItem(704);
            objController.disableItem(700);
        } else {
            if (autoFilter == null) {
                objController.disableItem(697);
                // Without an entry at the active cell, item 150 is switched only when the active
                // cell overlaps a range with a partial hit, or when not every range touches. A
                // locked controller enables it, otherwise it is disabled.
                if (this.overlapsAny(activeRow, activeCol, activeRow, activeCol, ranges) && partial != 0 || allTouching == 0) {
                    if (objController.isLocked()) {
                        objController.enableItem(150);
                    } else {
                        objController.disableItem(150);
                    }
                }
            }
            if (autoFilter == null || autoFilter.getRange().getBottomRow() >= 1048575) {
                objController.disableItem(698);
            }
        }
        if (!readOnly && wholeFlags <= 0 && (filterInRange != 0 || fullHeight != 0)) {
            objController.disableItem(708);
        }
        int totalRowHit = 0;
        int insideHit = 0;
        // Walking the ranges backwards reassigns autoFilter. After the loop it holds the entry
        // found for ranges[0], or null, and that value is what the checks after the loop read.
        int index = ranges.length;
        while (--index >= 0) {
            CellRange cellRange = ranges[index];
            autoFilter = this.findCellAt(sheetModel, cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getBottomRow(), cellRange.getRightColumn());
            if (autoFilter == null) {
                continue;
            }
            int state = autoFilter.classifyRect(sheetModel, cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getBottomRow(), cellRange.getRightColumn());
            if (autoFilter.containsRange2(cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getBottomRow(), cellRange.getRightColumn())) {
                totalRowHit = 1;
            }
            // The test reduces to state == 0: a range lying inside an entry.
            if (state != 1 && state != 3 && state == 0) {
                insideHit = 1;
            }
        }
        if (totalRowHit != 0) {
            objController.disableItem(708);
        }
        // With a range spanning every row or column, item 41 is disabled when read-only, or when a
        // range lies inside an entry while more than one entry is met, or when several ranges meet
        // one.
        if (wholeFlags > 0 && (readOnly || insideHit != 0 && (tableCount > 1 || ranges.length > 1 && tableCount > 0))) {
            objController.disableItem(41);
        }
        // Items 708 to 713 stay individually controlled only when not read-only, with at most one
        // entry met and no full-span range. Otherwise they are all disabled.
        if (!readOnly && tableCount <= 1 && wholeFlags <= 0) {
            if (filterInRange != 0 || fullHeight != 0) {
                objController.disableItem(712);
            }
            if (fullWidth != 0) {
                objController.disableItem(710);
                objController.disableItem(711);
            }
            if (fullHeight != 0 || totalRowHit != 0) {
                objController.disableItem(713);
            }
        } else {
            objController.disableItem(710);
            objController.disableItem(711);
            objController.disableItem(712);
            objController.disableItem(713);
            objController.disableItem(709);
            objController.disableItem(708);
        }
        if (tableCount > 1 || allInside != 0 && partial != 0) {
            objController.disableItem(579);
            objController.disableItem(703);
            objController.disableItem(699);
        }
        if (autoFilter != null && totalRowHit != 0) {
            objController.disableItem(229);
        }
        if (autoFilter != null && (!autoFilter.isFilterShown() || autoFilter.getFilterRange() == null)) {
            objController.disableItem(1106);
        } else if (autoFilter != null && autoFilter.isFilterShown()) {
            objController.enableItem(1106);
        }
    }

    @Override
    public CellRange[] mapCells(SheetModel2 sheetModel, CellRange[] ranges, Object object, int action) {
        if (this.hasPositiveBorder(sheetModel)) {
            if (action != 21 && action != 11) {
                int count = ranges != null ? ranges.length : 0;
                Vector target = new Vector<>(count);
                for (int i = 0; i < count; i++) {
                    CellRange dest = ranges[i];
                    int destTop = dest.getStartRow();
                    int destLeft = dest.getStartColumn();
                    int destBottom = dest.getEndRow();
                    int destRight = dest.getEndColumn();
                    // Action 3 returns on the first range: null when an intersecting entry
                    // contains it, the ranges unchanged otherwise.
                    if (action == 3) {
                        AutoFilter[] found = this.findCellsIntersecting(sheetModel, ranges);
                        for (int k = 0; k < found.length; k++) {
                            if (found[k].classifyRange(sheetModel, dest) == 1) {
                                return null;
                            }
                        }
                        return ranges;
                    }
                    // Action 30 with a true parameter extends dest down to an extendable entry's
                    // bottom. This needs dest to start on the entry's top-left, reach its right
                    // edge, end above its bottom, and have the rows between hidden. For example,
                    // dest ending on row 7 and the entry on row 10 checks rows 8 and 9 and returns
                    // dest through row 10.
                    if (object instanceof Boolean && action == 30 && (Boolean) object) {
                        CellRange[] outRange = new CellRange[count];
                        AutoFilter[] found = this.findCellsIntersecting(sheetModel, ranges);
                        for (int k = 0; k < found.length; k++) {
                            AutoFilter filter = found[k];
                            CellRange rng = filter.getRange();
                            if (filter.canExtend() && destTop == rng.getTopRow() && destLeft == rng.getLeftColumn() && destRight >= rng.getRightColumn() && destBottom < rng.getBottomRow()) {
                                int extraRows = rng.getBottomRow() - destBottom;
                                for (int off = 1; off < extraRows; off++) {
                                    if (!sheetModel.isRowHidden(destBottom + off)) {
                                        return null;
                                    }
                                }
                                outRange[i] = new CellRange(destTop, destLeft, rng.getBottomRow(), destRight);
                                return outRange;
                            }
                        }
                        return null;
                    }
                    // For action 29, a range that meets no entry is skipped. A range is also
                    // skipped unless every found entry both has an uncleared filter range and
                    // either covers the active cell or sees an uncleared handler filter.
                    if (action == 29) {
                        AutoFilter[] found = this.findCellsInRange(sheetModel, destTop, destLeft, destBottom, destRight);
                        int matching = 0;
                        if (found == null || found.length <= 0) {
                            continue;
                        }
                        int activeCol = sheetModel.getActiveColumn();
                        int activeRow = sheetModel.getActiveRow();
                        RangeEditHandler handler = (RangeEditHandler) sheetModel.getOperations(5);
                        SheetGrid grid = handler == null ? null : handler.getFilter();
                        for (int k = 0; k < found.length; k++) {
                            AutoFilter filter = found[k];
                            if ((filter.classifyRange(sheetModel, new CellRange(activeRow, activeCol, activeRow, activeCol)) <= 2 || handler != null && grid != null && !grid.isCleared())
                                    && !filter.getFilterRange().isCleared()) {
                                matching++;
                            }
                        }
                        if (found.length != matching) {
                            continue;
                        }
                    }
                    // For action 24, a range that meets entries is skipped when the active cell
                    // lies in none of them.
                    if (action == 24) {
                        AutoFilter[] found = this.findCellsIntersecting(sheetModel, ranges);
                        if (found != null && found.length > 0) {
                            int activeRow = sheetModel.getActiveRow();
                            int activeCol = sheetModel.getActiveColumn();
                            if (this.findCellsInArea(sheetModel, activeRow, activeCol, activeRow, activeCol).length <= 0) {
                                continue;
                            }
                        }
                    }
                    int rows = dest.getRowCount();
                    int cols = dest.getColumnCount();
                    int visibleRun = 0;
                    // Each maximal run of visible rows becomes one output range of full width. For
                    // example, dest rows 10 to 15 with row 12 hidden gives rows 10 to 11 and rows
                    // 13 to 15.
                    for (int s = 0; s < rows; s++) {
                        if (sheetModel.isRowHidden(destTop + s)) {
                            if (visibleRun > 0) {
                                target.addElement(new CellRange(destTop + s - visibleRun, destLeft, destTop + s - 1, destLeft + cols - 1));
                                visibleRun = 0;
                            }
                        } else {
                            visibleRun++;
                        }
                    }
                    if (visibleRun > 0) {
                        target.addElement(new CellRange(destTop + rows - visibleRun, destLeft, destTop + rows - 1, destLeft + cols - 1));
                    }
                }
                // When no visible run was produced, action 29 gives null and the other actions
                // keep the ranges passed in.
                if (target.size() < 1) {
                    if (action == 29) {
                        return null;
                    }
                    return ranges;
                }
                CellRange[] destArr = new CellRange[target.size()];
                target.toArray(destArr);
                return destArr;
            }
            return null;
        }
        if (action == 100) {
            CellRange result = this.adjustFillRange(sheetModel, ranges);
            if (result != null) {
                return new CellRange[]{result};
            }
            return null;
        }
        if (action == 45) {
            CellRange result = this.adjustInsertRange(sheetModel, ranges);
            if (result != null) {
                return new CellRange[]{result};
            }
            return null;
        }
        return null;
    }

    /**
     * Takes a single range only. A one-column range has its top moved below each overlapping entry
     * that ends lower, and a one-row range has its left moved past each entry that ends further
     * right. For example, column rows 2 to 20 against an entry ending on row 5 start on row 6. The
     * result is null only when the sheet has no entries.
     */
    private CellRange adjustFillRange(SheetModel2 sheetModel, CellRange[] ranges) {
        if (ranges == null || ranges.length != 1) {
            return null;
        }
        CellRange copyRange = ranges[0];
        int dstTop = copyRange.getStartRow();
        int dstLeft = copyRange.getStartColumn();
        int dstBottom = copyRange.getEndRow();
        int dstRight = copyRange.getEndColumn();
        int outTop = dstTop;
        int outLeft = dstLeft;
        boolean singleColumn = dstLeft == dstRight;
        boolean singleRow = dstTop == dstBottom;
        AutoFilter[] filters = this.findCellsInArea(sheetModel, dstTop, dstLeft, dstBottom, dstRight);
        if (filters == null) {
            return null;
        }
        int count = filters.length;
        for (int i = 0; i < count; ++i) {
            CellRange tableRange = filters[i].getRange();
            if (singleColumn && outTop < tableRange.getEndRow() && outTop < dstBottom) {
                outTop = tableRange.getEndRow() + 1;
            }
            if (!singleRow || outLeft >= tableRange.getEndColumn() || outLeft >= dstRight) continue;
            outLeft = tableRange.getEndColumn() + 1;
        }
        return new CellRange(outTop, outLeft, dstBottom, dstRight);
    }

    /**
     * Clips a single range to the first overlapping entry only. A range starting above the entry
     * ends on the row before it. With a total row, the range stops on the row before the total
     * row, unless it starts there. Otherwise the range stops on the entry's bottom. For example,
     * rows 3 to 20 against an entry on rows 2 to 9 without a total row give rows 3 to 9.
     */
    private CellRange adjustInsertRange(SheetModel2 sheetModel, CellRange[] ranges) {
        if (ranges == null || ranges.length != 1) {
            return null;
        }
        CellRange copyRange = ranges[0];
        int dstTop = copyRange.getStartRow();
        int dstLeft = copyRange.getStartColumn();
        int dstBottom = copyRange.getEndRow();
        int dstRight = copyRange.getEndColumn();
        AutoFilter[] filters = this.findCellsInArea(sheetModel, dstTop, dstLeft, dstBottom, dstRight);
        if (filters == null) {
            return null;
        }
        int outBottom = dstBottom;
        boolean found = false;
        int count = filters.length;
        for (int i = 0; i < count; ++i) {
            AutoFilter tableFilter = filters[i];
            if (tableFilter == null) continue;
            CellRange tableRange = tableFilter.getRange();
            int tableBottom = tableRange.getBottomRow();
            if (dstTop < tableRange.getTopRow()) {
                outBottom = tableRange.getTopRow() - 1;
                found = true;
                break;
            }
            if (tableFilter.hasTotalRow()) {
                if ((dstTop != tableBottom || dstTop != outBottom) && outBottom > tableBottom - 1) {
                    outBottom = tableBottom - 1;
                }
                if (dstTop == tableBottom) {
                    outBottom = tableBottom;
                }
            } else if (outBottom > tableBottom) {
                outBottom = tableBottom;
            }
            found = true;
            break;
        }
        if (!found) {
            return null;
        }
        return new CellRange(dstTop, dstLeft, outBottom, dstRight);
    }

    @Override
    public int countRows(SheetModel2 sheetModel, int firstCol, int lastCol) {
        // Starting from -1, the result is -1 when no entry lies in the column span, and otherwise
        // the row after the lowest one.
        return this.getRowAfterCells(sheetModel, -1, firstCol, lastCol);
    }

    @Override
    public int countColumns(SheetModel2 sheetModel, int firstRow, int lastRow) {
        return this.getColumnAfterCells(sheetModel, -1, firstRow, lastRow);
    }

    @Override
    public int getLayoutMode() {
        return 10;
    }

    @Override
    public void markFlags(int[] markers, boolean[][] selection) {
        for (SheetModel2 sheetModel : (Vector<SheetModel2>) this.sheet.getSheets()) {
            int[] ids = (int[]) sheetModel.getProperty(210, 16);
            int[] tableIds = null;
            if (ids == null) continue;
            Collection cells = this.getCellsOf(sheetModel);
            if (cells != null) {
                tableIds = new int[cells.size()];
                int index = 0;
                Iterator it = cells.iterator();
                while (it.hasNext()) {
                    tableIds[index++] = ((AutoFilter) it.next()).cacheKey;
                }
            }
            for (int i = 0; i < ids.length; ++i) {
                int id = ids[i];
                boolean stale = true;
                if (tableIds != null) {
                    for (int k = 0; k < tableIds.length; ++k) {
                        if (id != tableIds[k]) continue;
                        stale = false;
                        break;
                    }
                }
                if (stale) {
                    sheetModel.removeObject(id);
                }
            }
            sheetModel.setProperty(210, 16, tableIds);
        }
    }

    /**
     * Shows message w11526 and returns false when the range meets any entry of the sheet below
     * state 3. An empty sheet, or no overlap, gives true.
     */
    public boolean validateRangeCells(SheetModel2 sheetModel, CellRange cellRange) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return true;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null || autoFilter.classifyRect(sheetModel, cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getBottomRow(), cellRange.getRightColumn()) >= 3) continue;
            MessageBox.show("w11526");
            return false;
        }
        return true;
    }

    /**
     * Returns the larger of row and the row after the last one of each entry that shares a column
     * with firstCol to lastCol, so the Hashtable order does not change the result. For example,
     * starting at -1 with such entries ending on rows 5 and 12 gives 13.
     */
    public int getRowAfterCells(SheetModel2 sheetModel, int row, int firstCol, int lastCol) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return row;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            int next;
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null) continue;
            CellRange range = autoFilter.getRange();
            if (range == null || range.getLeftColumn() > lastCol || range.getRightColumn() < firstCol || row >= (next = range.getEndRow() + 1)) continue;
            row = next;
        }
        return row;
    }

    /**
     * Column counterpart of getRowAfterCells, using entries that share a row with firstRow to
     * lastRow. For example, starting at -1 with one such entry ending on column 4 gives 5.
     */
    public int getColumnAfterCells(SheetModel2 sheetModel, int col, int firstRow, int lastRow) {
        Collection cells = this.getCellsOf(sheetModel);
        if (cells == null) {
            return col;
        }
        Iterator it = cells.iterator();
        while (it.hasNext()) {
            int next;
            AutoFilter autoFilter = (AutoFilter) it.next();
            if (autoFilter == null) continue;
            CellRange range = autoFilter.getRange();
            if (range == null || range.getTopRow() > lastRow || range.getBottomRow() < firstRow || col >= (next = range.getEndColumn() + 1)) continue;
            col = next;
        }
        return col;
    }

    @Override
    public void dispose() {
        // Clears and drops the map, so lookups afterwards behave as if no entry had ever been
        // added.
        if (this.cellsBySheet == null) {
            return;
        }
        this.cellsBySheet.clear();
        this.cellsBySheet = null;
    }

    /**
     * Each bit of sides selects a border: 1 top, 2 right, 4 left, 8 bottom, 0x10 inner horizontal,
     * 0x20 inner vertical. Border indexes 1 to 6 are set in that order. For example, 9 sets top
     * and bottom, 15 sets the four outer sides and 63 sets all six.
     */
    private void setBorders(CellStyle2 style, byte sides, int lineStyle, float width, Color color) {
        if ((sides & 1) != 0) {
            style.setBorder(1, lineStyle);
            style.topColor = color;
            style.topWidth = width;
        }
        if ((sides & 2) != 0) {
            style.setBorder(2, lineStyle);
            style.rightColor = color;
            style.rightWidth = width;
        }
        if ((sides & 4) != 0) {
            style.setBorder(3, lineStyle);
            style.leftColor = color;
            style.leftWidth = width;
        }
        if ((sides & 8) != 0) {
            style.setBorder(4, lineStyle);
            style.bottomColor = color;
            style.bottomWidth = width;
        }
        if ((sides & 0x10) != 0) {
            style.setBorder(5, lineStyle);
            style.innerHorizontalColor = color;
            style.innerHorizontalWidth = width;
        }
        if ((sides & 0x20) != 0) {
            style.setBorder(6, lineStyle);
            style.innerVerticalColor = color;
            style.innerVerticalWidth = width;
        }
    }

    /**
     * Both change flags are set along with the colour.
     */
    private void setFontColor(CellStyle2 cellStyle, Color color) {
        cellStyle.fontChanged = true;
        cellStyle.fontColorChanged = true;
        cellStyle.fontColor = color;
    }

    /**
     * Looks the name up in order: null gives noneStyle, then the registry (rebound to this book),
     * then the cache. Failing those, the name is parsed as a built-in. Family prefixes have 15, 16
     * and 14 characters, with numbers 1 to 21, 1 to 28 and 1 to 11. For example,
     * "TableStyleMedium9" has base group 3 and number 9, giving createBuiltInStyle(4, 1). A name
     * that cannot be parsed gives null.
     */
    public TableStyle getStyleByName(String name) {
        if (name == null) {
            return this.noneStyle;
        }
        TableStyle result = this.styleRegistry.getTableStyle(name);
        if (result != null) {
            result.setBook(this.sheet);
            return result;
        }
        if ((result = (TableStyle) this.styleCache.get(name)) != null) {
            return result;
        }
        int group = -1;
        int number = -1;
        int groupIndex = -1;
        String sub = null;
        if (name.startsWith(this.styleNames[0]) && name.length() <= 17) {
            group++;
            groupIndex = 0;
            sub = name.substring(15);
        } else if (name.startsWith(this.styleNames[1]) && name.length() <= 18) {
            group += 4;
            groupIndex = 1;
            sub = name.substring(16);
        } else if (name.startsWith(this.styleNames[2]) && name.length() <= 16) {
            group += 8;
            groupIndex = 2;
            sub = name.substring(14);
        }
        if (sub != null && sub.length() != 0) {
            if (sub.length() == 1) {
                number = -1;
                if (sub.charAt(0) > '0' && sub.charAt(0) <= '9') {
                    number = Integer.parseInt(sub);
                }
            } else if (sub.length() == 2) {
                number = -1;
                // A two-digit suffix must start with 1 or 2, and is then limited to seven times
                // the family's group count. Dark styles are further limited to 11.
                if (sub.charAt(0) > '0' && sub.charAt(0) <= '2' && sub.charAt(1) >= '0' && sub.charAt(1) <= '9') {
                    number = Integer.parseInt(sub);
                    if (number > this.groupSizes[groupIndex] * 7) {
                        number = -1;
                    }
                    if (groupIndex == 2 && number > 11) {
                        number = -1;
                    }
                }
            }
        } else {
            group = -1;
            number = -1;
        }
        if (number != -1 && group != -1) {
            return this.createBuiltInStyle(group + (number - 1) / 7, (number - 1) % 7);
        }
        return null;
    }

    /**
     * Custom styles and noneStyle show their own name, and "none" or a null name shows display
     * entry 3. A built-in name shows its family display text, the separator and the parsed number.
     * group here is only the family base (0, 3 or 7), so subtracting the group sizes leaves 0 and
     * the number shown is the parsed one. For example, "TableStyleMedium9" shows display entry 1,
     * a space and 9.
     */
    public String getDisplayName(TableStyle style) {
        if (style.getKind() == 1 || style == this.noneStyle) {
            return style.getName();
        }
        String styleName = style.getName();
        if (styleName == null || styleName.equals(this.styleNames[3])) {
            return this.styleDisplayNames[3];
        }
        int group = -1;
        int number = -1;
        int groupIndex = -1;
        String sub = null;
        if (styleName.startsWith(this.styleNames[0]) && styleName.length() <= 17) {
            group++;
            groupIndex = 0;
            sub = styleName.substring(15);
        } else if (styleName.startsWith(this.styleNames[1]) && styleName.length() <= 18) {
            group += 4;
            groupIndex = 1;
            sub = styleName.substring(16);
        } else if (styleName.startsWith(this.styleNames[2]) && styleName.length() <= 16) {
            group += 8;
            groupIndex = 2;
            sub = styleName.substring(14);
        }
        if (sub != null && sub.length() != 0) {
            if (sub.length() == 1) {
                number = -1;
                if (sub.charAt(0) > '0' && sub.charAt(0) <= '9') {
                    number = Integer.parseInt(sub);
                }
            } else if (sub.length() == 2) {
                number = -1;
                if (sub.charAt(0) > '0' && sub.charAt(0) <= '2' && sub.charAt(1) >= '0' && sub.charAt(1) <= '9') {
                    number = Integer.parseInt(sub);
                    if (number > this.groupSizes[groupIndex] * 7) {
                        number = -1;
                    }
                    if (groupIndex == 2 && number > 11) {
                        number = -1;
                    }
                }
            }
        } else {
            group = -1;
            number = -1;
        }
        if (number == -1 && group == -1) {
            return null;
        }
        String str = styleName;
        int c = 0;
        while (c < this.groupSizes.length) {
            if (group < this.groupSizes[c]) {
                str = this.styleDisplayNames[c] + this.nameSeparator + (group * 7 + number);
                break;
            }
            group -= this.groupSizes[c];
            ++c;
        }
        return str;
    }

    /**
     * Turns a flat group index and a position 0 to 6 into a built-in name. For example, group 4
     * and position 1 fall in the medium family's second group: 7 plus 1 plus 1 gives
     * "TableStyleMedium9". A group of 9 or more keeps the default style's name.
     */
    public String getBuiltInName(int group, int position) {
        String prefix = this.styleRegistry.getDefaultTableStyle().getName();
        int i = 0;
        while (i < this.groupSizes.length) {
            if (group < this.groupSizes[i]) {
                prefix = this.styleNames[i] + (group * 7 + position + 1);
                break;
            }
            group -= this.groupSizes[i];
            ++i;
        }
        return prefix;
    }

    /**
     * With withNone, noneStyle takes index 0 and the 21 light styles follow. getGalleryIndex
     * relies on this offset.
     */
    public TableStyle[] getLightStyles(boolean withNone) {
        TableStyle[] result = new TableStyle[withNone ? 22 : 21];
        int index = 0;
        if (withNone) {
            result[index++] = this.noneStyle;
        }
        int i = 0;
        while (i < 3) {
            int j = 0;
            while (j < 7) {
                result[index++] = this.createBuiltInStyle(i, j);
                ++j;
            }
            ++i;
        }
        return result;
    }

    public TableStyle[] getMediumStyles() {
        TableStyle[] result = new TableStyle[28];
        int index = 0;
        int i = 3;
        while (i < 7) {
            int j = 0;
            while (j < 7) {
                result[index++] = this.createBuiltInStyle(i, j);
                ++j;
            }
            ++i;
        }
        return result;
    }

    /**
     * Group 7 gives seven styles and group 8 its first four, filling eleven slots. The second
     * createBuiltInStyle call returns the object cached by the first.
     */
    public TableStyle[] getDarkStyles() {
        TableStyle[] result = new TableStyle[11];
        int index = 0;
        int i = 7;
        while (i < 9) {
            int perGroup = i > 7 ? 4 : 7;
            int j = 0;
            while (j < perGroup) {
                if (this.createBuiltInStyle(i, j) != null) {
                    result[index++] = this.createBuiltInStyle(i, j);
                }
                ++j;
            }
            ++i;
        }
        return result;
    }

    /**
     * Returns the registry's styles in its map order, each rebound to this book. Null values are
     * kept in the array.
     */
    public TableStyle[] getCustomStyles() {
        if (this.styleRegistry == null) {
            return null;
        }
        Set all = this.styleRegistry.getTableStyles().entrySet();
        Iterator iter = all.iterator();
        TableStyle[] result = new TableStyle[all.size()];
        int n = 0;
        while (iter.hasNext()) {
            TableStyle style = (TableStyle) ((Map.Entry) iter.next()).getValue();
            if (style != null) {
                style.setBook(this.sheet);
            }
            result[n++] = style;
        }
        return result;
    }

    public boolean isNoneStyle(TableStyle style) {
        if (style == this.noneStyle) {
            return true;
        }
        return false;
    }

    public boolean isDefaultStyle(TableStyle style) {
        if (style == this.styleRegistry.getDefaultTableStyle()) {
            return true;
        }
        return false;
    }

    public TableStyle getNoneStyle() {
        return this.noneStyle;
    }

    public TableStyle getDefaultStyle() {
        TableStyle style = this.styleRegistry.getDefaultTableStyle();
        if (style == null) {
            style = this.getStyleByName(this.styleRegistry.getDefaultTableStyleName());
        }
        if (style == null) {
            style = this.noneStyle;
        }
        return style;
    }

    /**
     * Built-in names count only once built and cached, so a built-in name that has not been
     * requested yet is reported as free.
     */
    public boolean isStyleNameUsed(String name) {
        if (this.styleRegistry.getTableStyle(name) != null) {
            return true;
        }
        if ((TableStyle) this.styleCache.get(name) != null) {
            return true;
        }
        return false;
    }

    /**
     * A style is custom only when the registry holds this very object under its name. An equal
     * style built separately does not count.
     */
    public boolean isCustomStyle(TableStyle style) {
        TableStyle other = this.styleRegistry.getTableStyle(style.getName());
        if (other != null && other == style) {
            return true;
        }
        return false;
    }

    public boolean saveStyle(String oldName, TableStyle tableStyle, int mode, boolean makeDefault) {
        return this.commitStyle(oldName, tableStyle, mode, makeDefault, true);
    }

    /**
     * Mode 1 first runs the sheet check with code 47 over the selected sheets and rows, and a
     * non-null result aborts. The undo label depends on the mode. An edit left empty returns true
     * without applying anything. Otherwise the edit is applied and the gallery selection
     * refreshed.
     */
    public boolean commitStyle(String oldName, TableStyle tableStyle, int mode, boolean makeDefault, boolean showMessages) {
        String msg = "\u590d\u5236\u8868\u6837\u5f0f";
        if (mode == 1) {
            if (this.sheet.getCellValuesChecked(this.sheet.getSelectedCells(), (CellRange[]) this.sheet.getActiveSheetRows().toArray(new CellRange[0]), 47, showMessages) != null) {
                return false;
            }
            msg = "\u4fee\u6539\u8868\u6837\u5f0f";
        }
        CompoundEdit edit = new CompoundEdit();
        if (!this.replaceStyle(oldName, tableStyle, edit, showMessages)) {
            return false;
        }
        if (makeDefault) {
            this.changeDefaultStyle(tableStyle, edit);
        }
        if (edit.isEmpty()) {
            return true;
        }
        edit.end();
        if (mode == 0) {
            msg = "\u65b0\u5efa\u8868\u6837\u5f0f";
        }
        SheetFormulaUtil.applyToSheet(edit, this.sheet, msg);
        this.updateStyleGallery();
        return true;
    }

    /**
     * A style without a name is refused with w11912. An existing old style must be custom (kind
     * 1). It is unregistered before the clash test, so saving under its own name passes, and it is
     * registered again if the new name clashes (c11880). The undo record is added before the new
     * style is registered, and entries using the old style are moved to the new one.
     */
    boolean replaceStyle(String oldName, TableStyle tableStyle, CompoundEdit edit, boolean showMessages) {
        if (tableStyle.getName() == null || tableStyle.getName().length() == 0) {
            if (showMessages) {
                MessageBox.show("w11912");
            }
            return false;
        }
        TableStyle oldStyle = this.getStyleByName(oldName);
        if (oldStyle != null) {
            if (oldStyle.getKind() != 1) {
                return false;
            }
            this.unregisterStyle(oldStyle);
        }
        if (this.isStyleNameUsed(tableStyle.getName())) {
            if (oldStyle != null) {
                this.registerStyle(oldStyle);
            }
            if (showMessages) {
                MessageBox.show("c11880");
            }
            return false;
        }
        if (edit != null) {
            if (oldStyle == null) {
                edit.addEdit(new EditAction(this, tableStyle, true));
            } else {
                edit.addEdit(new EditAction(this, oldStyle, tableStyle.getName()));
            }
        }
        this.registerStyle(tableStyle);
        if (oldStyle != null) {
            this.reassignStyle(oldStyle, tableStyle, edit);
        }
        return true;
    }

    /**
     * Walks every view and gives each entry whose style is the old object, compared by identity,
     * the new style through setListener.
     */
    private void reassignStyle(TableStyle oldStyle, TableStyle newStyle, CompoundEdit compoundEdit) {
        if (oldStyle == null) {
            return;
        }
        if (this.cellsBySheet == null) {
            return;
        }
        Iterator it = this.cellsBySheet.values().iterator();
        while (it.hasNext()) {
            Hashtable cells = (Hashtable) it.next();
            if (cells == null) continue;
            Iterator it2 = cells.values().iterator();
            while (it2.hasNext()) {
                AutoFilter autoFilter = (AutoFilter) it2.next();
                if (autoFilter.tableStyle != oldStyle) continue;
                autoFilter.setListener(newStyle, compoundEdit);
            }
        }
    }

    /**
     * Returns the registry's "OldVersion" style, or builds and registers it on first call. The
     * built style has a bold filled header row and total row and two row-stripe fills. It has no
     * whole-table or column parts.
     */
    TableStyle getOldVersionStyle() {
        TableStyle style = this.styleRegistry.getTableStyle("OldVersion");
        if (style != null) {
            return style;
        }
        style = new TableStyle("OldVersion");
        this.registerStyle(style);
        CellStyle2 firstLine = null;
        CellStyle2 bandLine1 = null;
        CellStyle2 bandLine2 = null;
        CellStyle2 lastLine = null;
        if (firstLine == null) {
            firstLine = new CellStyle2(this.sheet);
            firstLine.setBold(true);
        }
        firstLine.setBackground(this.sheet, ColorUtil.getColor(79, 129, 189));
        if (bandLine1 == null) {
            bandLine1 = new CellStyle2(this.sheet);
        }
        bandLine1.setBackground(this.sheet, ColorUtil.getColor(184, 204, 228));
        if (bandLine2 == null) {
            bandLine2 = new CellStyle2(this.sheet);
        }
        bandLine2.setBackground(this.sheet, ColorUtil.getColor(219, 229, 241));
        if (lastLine == null) {
            lastLine = new CellStyle2(this.sheet);
            lastLine.setBold(true);
        }
        lastLine.setBackground(this.sheet, ColorUtil.getColor(79, 129, 189));
        style.setFirstRowStripe(bandLine2);
        style.setSecondRowStripe(bandLine1);
        style.setHeaderRow(firstLine);
        style.setTotalRow(lastLine);
        return style;
    }

    public void registerStyle(TableStyle style) {
        this.styleRegistry.putTableStyle(style);
    }

    public void unregisterStyle(TableStyle style) {
        this.styleRegistry.removeTableStyle(style);
    }

    public void deleteStyle(TableStyle style) {
        // The sheet check with code 47 over the selected sheets and rows aborts deletion when it
        // returns non-null. Otherwise the style is removed in one undoable edit.
        if (this.sheet.getCellValues(this.sheet.getSelectedCells(), (CellRange[]) this.sheet.getActiveSheetRows().toArray(new CellRange[0]), 47) != null) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        if (!this.removeStyle(style, edit)) {
            return;
        }
        if (edit.isEmpty()) {
            return;
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.sheet, "\u5220\u9664\u8868\u6837\u5f0f");
    }

    /**
     * Only custom styles can be removed. If the style is the default, the default first becomes
     * the built-in named styleNames[1] plus 2. Entries using the style then take the current
     * default, and the style leaves the registry, all in that order, after the undo record.
     */
    boolean removeStyle(TableStyle style, CompoundEdit compoundEdit) {
        if (style == null) {
            return false;
        }
        if (!this.isCustomStyle(style)) {
            return false;
        }
        if (compoundEdit != null) {
            compoundEdit.addEdit(new EditAction(this, style, false));
        }
        if (this.styleRegistry.getDefaultTableStyle() == style) {
            this.changeDefaultStyle(this.getStyleByName(this.styleNames[1] + 2), compoundEdit);
        }
        this.reassignStyle(style, this.styleRegistry.getDefaultTableStyle(), compoundEdit);
        this.styleRegistry.removeTableStyle(style);
        return true;
    }

    void applyDefaultStyle(TableStyle style) {
        this.changeDefaultStyle(style, null);
    }

    /**
     * The edit always holds the previous default, because changeDefaultStyle adds it whenever an
     * edit is given, so it is applied without an emptiness check.
     */
    public void setDefaultStyle(TableStyle tableStyle) {
        CompoundEdit edit = new CompoundEdit();
        this.changeDefaultStyle(tableStyle, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.sheet, "\u8bbe\u7f6e\u9ed8\u8ba4\u8868\u6837\u5f0f");
    }

    void changeDefaultStyle(TableStyle tableStyle, CompoundEdit compoundEdit) {
        if (compoundEdit != null) {
            compoundEdit.addEdit(new EditAction(this, this.styleRegistry.getDefaultTableStyle()));
        }
        this.styleRegistry.setDefaultTableStyle(tableStyle);
    }

    public void applyTableStyle(TableStyle tableStyle, int mode) {
        this.runApplyStyle(tableStyle, true, mode);
    }

    private void runApplyStyle(TableStyle tableStyle, boolean keepFormat, int mode) {
        CompoundEdit edit = new CompoundEdit();
        SheetModel2 model = this.sheet.getActiveSheet();
        this.applyStyleToTables(tableStyle, model, model.getSelectionList(), keepFormat, mode, edit);
        if (edit.isEmpty()) {
            return;
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.sheet, "\u5e94\u7528\u8868\u6837\u5f0f");
        this.updateStyleGallery();
    }

    public void applyTableStyleOptions(TableStyle tableStyle, boolean keepFormat) {
        this.runApplyStyle(tableStyle, keepFormat, 0);
    }

    /**
     * Restyles every entry the selection meets and refreshes its borders. If the selection meets
     * entries but the active cell is outside them all, nothing happens. With no entries met, mode
     * 0 opens CreateListDialog with the style instead.
     */
    private void applyStyleToTables(TableStyle tableStyle, SheetModel2 sheetModel, Vector rangeVector, boolean keepFormat, int mode, CompoundEdit compoundEdit) {
        AutoFilter[] autoFilters = this.findCellsForRanges(sheetModel, rangeVector);
        int row = sheetModel.getActiveRow();
        int col = sheetModel.getActiveColumn();
        AutoFilter curFilter = this.findCellAt(sheetModel, row, col, row, col);
        if (autoFilters != null && autoFilters.length != 0) {
            if (curFilter == null && autoFilters != null && autoFilters.length > 0) {
                return;
            }
            for (int i = 0; i < autoFilters.length; ++i) {
                AutoFilter autoFilter = autoFilters[i];
                autoFilter.setListener(tableStyle, compoundEdit);
                autoFilter.refreshRangeBorders(keepFormat, compoundEdit);
            }
            return;
        }
        if (mode != 0) {
            return;
        }
        new CreateListDialog(this.sheet.getAppContext(), this.sheet.getAppContext().getMainFrame(), tableStyle, keepFormat).show();
    }

    /**
     * Appends a space and the first free number from start onwards. For example, base "X" and
     * start 1 with "X 1" taken give "X 2".
     */
    public String uniqueStyleName(String baseName, int start) {
        int count = start;
        String prefix = baseName + " ";
        String newName;
        for (newName = prefix + count++; this.isStyleNameUsed(newName); newName = prefix + count++) {
        }
        return newName;
    }

    public TableStyle createNewStyle() {
        return new TableStyle(this.uniqueStyleName("\u8868\u6837\u5f0f", 1));
    }

    public void clearTableStyle() {
        CompoundEdit edit = new CompoundEdit();
        SheetModel2 model = this.sheet.getActiveSheet();
        this.clearStylesIn(model, model.getSelectionList(), edit);
        if (edit.isEmpty()) {
            return;
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.sheet, "\u6e05\u9664\u8868\u6837\u5f0f");
    }

    /**
     * Uses the same active-cell guard as applyStyleToTables, then sets noneStyle on each entry
     * met. The clip items and gallery are refreshed even when no entry was found.
     */
    private void clearStylesIn(SheetModel2 sheetModel, Vector rangeVector, CompoundEdit edit) {
        AutoFilter[] autoFilters = this.findCellsForRanges(sheetModel, rangeVector);
        int row = sheetModel.getActiveRow();
        int col = sheetModel.getActiveColumn();
        if (this.findCellAt(sheetModel, row, col, row, col) == null && (autoFilters != null && autoFilters.length > 0)) {
            return;
        }
        if (autoFilters != null) {
            for (int i = 0; i < autoFilters.length; ++i) {
                autoFilters[i].setListener(this.noneStyle, edit);
            }
        }
        ClipItemFactory.refresh(sheetModel.getContent().getClipItems());
        this.updateStyleGallery();
    }

    /**
     * Builds the built-in style for a flat group index 0 to 8 and a position 0 to 6. The registry
     * is checked first, then the cache. Each group index has its own switch case, so each run of
     * seven numbered styles gets one look. Colours come from colorIDs, with the row chosen per
     * role in each case and the column from the position. The result is cached under its name.
     */
    private TableStyle createBuiltInStyle(int group, int groupPos) {
        int styleGroup = group;
        String styleName = "";
        int c = 0;
        while (c < this.groupSizes.length) {
            if (group < this.groupSizes[c]) {
                styleName = this.styleNames[c] + (group * 7 + groupPos + 1);
                break;
            }
            group -= this.groupSizes[c];
            ++c;
        }
        TableStyle style = this.styleRegistry != null ? this.styleRegistry.getTableStyle(styleName) : null;
        if (style != null) {
            style.setBook(this.sheet);
            return style;
        }
        if ((style = (TableStyle) this.styleCache.get(styleName)) != null) {
            return style;
        }
        int[][] colorIDs = new int[][]{
                {0, 3045047, 13130769, 8158332, 12685824, 3102104, 5604405},
                {0, 6003669, 15564081, 10855845, 16760832, 4485828, 7384391},
                {14277081, 14675190, 16574423, 15592941, 16774094, 14345203, 14938074},
                {0, 10339558, 16036485, 13224393, 16767592, 9415644, 11194766},
                {10921638, 12572910, 16305325, 14408667, 16770970, 11913448, 13099189},
                {7566195, 6003669, 15564081, 10855845, 16760832, 4485828, 7384391},
                {4210752, 3045047, 13130769, 8158332, 12685824, 3102104, 5604405},
                {2565927, 2051962, 8797451, 5460819, 8479232, 2111845, 3758115}};
        TableStyle tableStyle = new TableStyle(styleName);
        CellStyle2 wholeTable = new CellStyle2(this.sheet);
        CellStyle2 columnStripe1 = new CellStyle2(this.sheet);
        // Until a case replaces them, the first row stripe shares the first column stripe's object
        // and the last column shares the first column's object, so one setting styles both parts.
        // Case 1 gives the row stripe its own object, and case 7 does the same for the last
        // column.
        CellStyle2 rowStripe1 = columnStripe1;
        CellStyle2 firstColumn = new CellStyle2(this.sheet);
        CellStyle2 lastColumn = firstColumn;
        CellStyle2 headerRow = new CellStyle2(this.sheet);
        CellStyle2 totalRow = new CellStyle2(this.sheet);
        CellStyle2 rowStripe2 = null;
        CellStyle2 columnStripe2 = null;
        int pos = groupPos;
        switch (styleGroup) {
            case 0: {
                Color borderColor = new Color(colorIDs[1][pos]);
                Color fillColor = new Color(colorIDs[2][pos]);
                Color textColor = new Color(colorIDs[0][pos]);
                this.setBorders(wholeTable, (byte) 9, 0, 0.75F, borderColor);
                this.setFontColor(wholeTable, textColor);
                columnStripe1.setBackground(this.sheet, fillColor);
                rowStripe1.setBackground(this.sheet, fillColor);
                firstColumn.setBold(true);
                this.setFontColor(firstColumn, textColor);
                this.setBorders(headerRow, (byte) 8, 0, 0.75F, borderColor);
                headerRow.setBold(true);
                this.setFontColor(headerRow, textColor);
                this.setBorders(totalRow, (byte) 1, 0, 0.75F, borderColor);
                totalRow.setBold(true);
                this.setFontColor(totalRow, textColor);
                break;
            }
            case 1: {
                Color borderColor = new Color(colorIDs[1][pos]);
                Color white = Color.white;
                columnStripe2 = new CellStyle2(this.sheet);
                rowStripe2 = new CellStyle2(this.sheet);
                this.setBorders(wholeTable, (byte) 15, 0, 0.75F, borderColor);
                this.setFontColor(wholeTable, Color.black);
                rowStripe1 = new CellStyle2(this.sheet);
                this.setBorders(columnStripe1, (byte) 2, 0, 0.75F, borderColor);
                this.setBorders(columnStripe2, (byte) 2, 0, 0.75F, borderColor);
                this.setBorders(rowStripe1, (byte) 1, 0, 0.75F, borderColor);
                this.setBorders(rowStripe2, (byte) 1, 0, 0.75F, borderColor);
                firstColumn.setBold(true);
                headerRow.setBackground(this.sheet, borderColor);
                headerRow.setBold(true);
                this.setFontColor(headerRow, white);
                this.setBorders(totalRow, (byte) 1, 6, 0.75F, borderColor);
                totalRow.setBold(true);
                break;
            }
            case 2: {
                Color borderColor = new Color(colorIDs[1][pos]);
                Color fillColor = new Color(colorIDs[2][pos]);
                this.setBorders(wholeTable, (byte) 63, 0, 0.75F, borderColor);
                this.setFontColor(wholeTable, Color.black);
                columnStripe1.setBackground(this.sheet, fillColor);
                firstColumn.setBold(true);
                this.setBorders(headerRow, (byte) 8, 0, 2.25F, borderColor);
                headerRow.setBold(true);
                this.setBorders(totalRow, (byte) 1, 6, 0.75F, borderColor);
                totalRow.setBold(true);
                break;
            }
            case 3: {
                Color borderColor = new Color(colorIDs[3][pos]);
                Color fillColor = new Color(colorIDs[2][pos]);
                Color white = Color.white;
                Color headerFill = new Color(colorIDs[1][pos]);
                this.setBorders(wholeTable, (byte) 31, 0, 0.75F, borderColor);
                this.setFontColor(wholeTable, Color.black);
                columnStripe1.setBackground(this.sheet, fillColor);
                firstColumn.setBold(true);
                headerRow.setBold(true);
                this.setFontColor(headerRow, white);
                headerRow.setBackground(this.sheet, headerFill);
                this.setBorders(totalRow, (byte) 1, 6, 0.75F, borderColor);
                totalRow.setBold(true);
                break;
            }
            case 4: {
                Color white = Color.white;
                Color tableFill = new Color(colorIDs[2][pos]);
                Color stripeFill = new Color(colorIDs[4][pos]);
                Color accentFill = new Color(colorIDs[1][pos]);
                wholeTable.setBackground(this.sheet, tableFill);
                this.setBorders(wholeTable, (byte) 48, 0, 0.75F, white);
                this.setFontColor(wholeTable, Color.black);
                columnStripe1.setBackground(this.sheet, stripeFill);
                firstColumn.setBold(true);
                this.setFontColor(firstColumn, white);
                firstColumn.setBackground(this.sheet, accentFill);
                headerRow.setBold(true);
                this.setFontColor(headerRow, white);
                this.setBorders(headerRow, (byte) 8, 0, 1.5F, white);
                headerRow.setBackground(this.sheet, accentFill);
                totalRow.setBold(true);
                this.setFontColor(totalRow, white);
                this.setBorders(totalRow, (byte) 1, 0, 1.5F, white);
                totalRow.setBackground(this.sheet, accentFill);
                break;
            }
            case 5: {
                Color black = Color.black;
                Color white = Color.white;
                Color accentFill = new Color(colorIDs[1][pos]);
                new Color(colorIDs[2][pos]);
                this.setBorders(wholeTable, (byte) 9, 0, 1.5F, black);
                this.setFontColor(wholeTable, Color.black);
                if (pos == 0) {
                    this.setBorders(wholeTable, (byte) 54, 0, 0.75F, black);
                }
                columnStripe1.setBackground(this.sheet, new Color(14277081));
                this.setFontColor(firstColumn, white);
                firstColumn.setBold(true);
                firstColumn.setBackground(this.sheet, accentFill);
                headerRow.setBold(true);
                this.setFontColor(headerRow, white);
                headerRow.setBackground(this.sheet, accentFill);
                this.setBorders(headerRow, (byte) 8, 0, 1.5F, black);
                this.setBorders(totalRow, (byte) 1, 6, 0.75F, black);
                break;
            }
            case 6: {
                Color tableFill = new Color(colorIDs[2][pos]);
                Color borderColor = new Color(colorIDs[3][pos]);
                Color stripeFill = new Color(colorIDs[4][pos]);
                Color totalBorder = new Color(colorIDs[1][pos]);
                wholeTable.setBackground(this.sheet, tableFill);
                this.setBorders(wholeTable, (byte) 63, 0, 0.75F, borderColor);
                this.setFontColor(wholeTable, Color.black);
                columnStripe1.setBackground(this.sheet, stripeFill);
                firstColumn.setBold(true);
                headerRow.setBold(true);
                totalRow.setBold(true);
                this.setBorders(totalRow, (byte) 1, 0, 2.25F, totalBorder);
                break;
            }
            case 7: {
                Color white = Color.white;
                Color tableFill = new Color(colorIDs[5][pos]);
                Color stripeFill = new Color(colorIDs[6][pos]);
                Color totalFill = new Color(colorIDs[7][pos]);
                this.setFontColor(wholeTable, white);
                wholeTable.setBackground(this.sheet, tableFill);
                columnStripe1.setBackground(this.sheet, stripeFill);
                lastColumn = new CellStyle2(this.sheet);
                firstColumn.setBold(true);
                this.setFontColor(firstColumn, white);
                this.setBorders(firstColumn, (byte) 2, 0, 2.25F, white);
                firstColumn.setBackground(this.sheet, stripeFill);
                lastColumn.setBold(true);
                this.setFontColor(lastColumn, white);
                this.setBorders(lastColumn, (byte) 4, 0, 2.25F, white);
                lastColumn.setBackground(this.sheet, stripeFill);
                headerRow.setBold(true);
                this.setFontColor(headerRow, white);
                this.setBorders(headerRow, (byte) 8, 0, 2.25F, white);
                headerRow.setBackground(this.sheet, Color.black);
                totalRow.setBold(true);
                this.setFontColor(totalRow, white);
                this.setBorders(totalRow, (byte) 1, 0, 2.25F, white);
                totalRow.setBackground(this.sheet, totalFill);
                break;
            }
            case 8: {
                // The dark group 8 has four positions that map to colour columns 0, 1, 3 and 5.
                // Above column 0, the header fill is read from row 5 one column further right. For
                // example, position 3 uses column 5 and a header fill from column 6.
                int shifted = pos * 2 - 1;
                int index = shifted < 0 ? 0 : shifted;
                Color tableFill = new Color(colorIDs[2][index]);
                Color stripeFill = new Color(colorIDs[4][index]);
                Color white = Color.white;
                Color headerFill = new Color(colorIDs[1][index]);
                wholeTable.setBackground(this.sheet, tableFill);
                columnStripe1.setBackground(this.sheet, stripeFill);
                firstColumn.setBold(true);
                this.setFontColor(firstColumn, Color.black);
                this.setFontColor(headerRow, white);
                if (index == 0) {
                    headerRow.setBackground(this.sheet, headerFill);
                } else {
                    headerRow.setBackground(this.sheet, new Color(colorIDs[5][index + 1]));
                }
                totalRow.setBold(true);
                this.setFontColor(totalRow, Color.black);
                this.setBorders(totalRow, (byte) 1, 6, 0.75F, Color.black);
                break;
            }
            default:
                break;
        }
        tableStyle.setWholeTable(wholeTable);
        tableStyle.setFirstColumnStripe(columnStripe1);
        tableStyle.setSecondColumnStripe(columnStripe2);
        tableStyle.setFirstRowStripe(rowStripe1);
        tableStyle.setSecondRowStripe(rowStripe2);
        tableStyle.setFirstColumn(firstColumn);
        tableStyle.setLastColumn(lastColumn);
        tableStyle.setHeaderRow(headerRow);
        tableStyle.setTotalRow(totalRow);
        this.styleCache.put(styleName, tableStyle);
        return tableStyle;
    }

    public SpreadsheetView getSpreadsheet() {
        return this.sheet;
    }

    /**
     * Skipped in batch mode. The gallery's selected index (action 150) follows the style of the
     * entry under the active cell. When the active cell is outside every entry, the name is null,
     * nothing matches, and the index stays as it was.
     */
    public void updateStyleGallery() {
        if (this.sheet.isBatchMode()) {
            return;
        }
        ActionManager actionMgr = this.sheet.getAppContext().getActionManager();
        String styleName = null;
        AutoFilter curFilter = this.findCellAt(this.sheet.getActiveSheet(), this.sheet.getActiveRow(), this.sheet.getActiveColumn(), this.sheet.getActiveRow(), this.sheet.getActiveColumn());
        if (curFilter != null && curFilter.getTableStyle() != null) {
            styleName = curFilter.getTableStyle().getName();
        }
        int id = this.getGalleryIndex(styleName);
        if (id != -1) {
            actionMgr.setSelectedIndex(150, id);
        }
    }

    /**
     * Searches custom styles first (offset 2000), then light styles with the none slot (100),
     * medium (200) and dark (300). For example, "TableStyleLight1" sits at index 1 after none and
     * gives 101, and "TableStyleMedium9" gives 208. -1 means no match.
     */
    public int getGalleryIndex(String styleName) {
        int id = this.indexOfStyle(this.getCustomStyles(), styleName);
        if (id >= 0) {
            return id + 2000;
        }
        id = this.indexOfStyle(this.getLightStyles(true), styleName);
        if (id >= 0) {
            return id + 100;
        }
        id = this.indexOfStyle(this.getMediumStyles(), styleName);
        if (id >= 0) {
            return id + 200;
        }
        id = this.indexOfStyle(this.getDarkStyles(), styleName);
        if (id >= 0) {
            return id + 300;
        }
        return id;
    }

    private int indexOfStyle(TableStyle[] styles, String name) {
        int i = 0;
        while (i < styles.length) {
            if (styles[i] != null && styles[i].getName().equals(name)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    // Guesses whether the first (or second) row of the range holds column headers.
    public boolean detectHeader(CellRange range, SheetModel2 model) {
        // A one-row range has no header. Rows top and top+1 are scanned over the inner columns:
        // the outer two are left out when there are more than two columns. A row counts as full
        // when none of those cells is empty. For example, columns 0 to 4 scan columns 1 to 3. A
        // full first row is tested against the row below it. A full second row is tested against
        // its neighbours when row top extends past the left column.
        int top = range.getStartRow();
        int left = range.getStartColumn();
        int right = range.getEndColumn();
        int bottom = range.getEndRow();
        int columnCount = right - left + 1;
        int firstRowFull = 1;
        int secondRowFull = 1;
        if (bottom == top) {
            return false;
        }
        for (int row = top; row <= top + 1; row++) {
            for (int col = columnCount > 2 ? left + 1 : left; col <= (columnCount > 2 ? right - 1 : right); col++) {
                if (row == top && model.getCellValue(row, col) == null && col != right) {
                    firstRowFull = 0;
                }
                if (row == top + 1 && model.getCellValue(row, col) == null && col != right) {
                    secondRowFull = 0;
                }
            }
        }
        if (firstRowFull != 0) {
            for (int col = left; col <= right; col++) {
                Object value = model.getCellValue(top, col);
                int kind = model.getCellKind(top, col);
                if (value != null && this.looksLikeHeader(value, model.getCellValue(top + 1, col), kind, model.getCellKind(top + 1, col))) {
                    return true;
                }
            }
        }
        if (secondRowFull != 0 && model.getRowLength(top) > left) {
            for (int col = left; col <= right; col++) {
                Object value = model.getCellValue(top + 1, col);
                int kind = model.getCellKind(top + 1, col);
                if (value != null && (this.looksLikeHeader(value, model.getCellValue(top + 2, col), kind, model.getCellKind(top + 2, col))
                        || this.looksLikeHeader(model.getCellValue(top, col), value, model.getCellKind(top, col), kind))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Both values are unwrapped from CellValue first, and a null value means no header. Two
     * positive cell kinds that differ mark a header, as does a number paired with a string in
     * either order.
     */
    private boolean looksLikeHeader(Object first, Object head, int firstMask, int headMask) {
        if (first instanceof CellValue) {
            first = ((CellValue) first).getPayload();
        }
        if (head instanceof CellValue) {
            head = ((CellValue) head).getPayload();
        }
        if (first == null || head == null) {
            return false;
        }
        if (firstMask != headMask && firstMask > 0 && headMask > 0) {
            return true;
        }
        if (first instanceof Number && head instanceof String) {
            return true;
        }
        if (first instanceof String && head instanceof Number) {
            return true;
        }
        return false;
    }

    /**
     * Rejects ranges containing disallowed cell values first. When the row below is empty and no
     * view object is hit there, the range is checked with that row included (unless blankCall),
     * and then the range itself, both with code 46. The first non-null result is returned, and
     * null means the range can be used.
     */
    public Object checkCreateTable(SheetModel2 model, int top, int left, int bottom, int right, boolean blankCall, boolean isEdit) {
        Object noBlank = this.findInvalidCell(model, top, left, bottom, right, isEdit);
        if (noBlank != null) {
            return noBlank;
        }
        CellRange rn = new CellRange(top, left, bottom, right);
        CellRange rn2 = new CellRange(top, left, bottom, right);
        if (!blankCall) {
            rn2.setEndRow(bottom + 1);
        }
        if (!this.rowHasValues(model, left, bottom + 1, right) && !SheetInteractions.viewHitTest(model, bottom + 1, left, bottom + 1, right)) {
            Object result = this.sheet.getCellValueFor(model, rn2, "N", 46, !isEdit);
            if (result != null) {
                return result;
            }
        }
        Object result = this.sheet.getCellValueFor(model, rn, "N", 46, !isEdit);
        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * Cells may hold nothing, a number, a string, a boolean, an error, a picture, a RowSpanElement
     * or a SheetStorage. Any other value stops the scan: with isEdit the message id is returned,
     * otherwise w11326 is shown and Boolean false returned. Callers only test the result against
     * null.
     */
    private Object findInvalidCell(SheetModel2 model, int top, int left, int bottom, int right, boolean isEdit) {
        Object value;
        RangeIterator iter = model.getRangeView(top, left, bottom, right);
        while (iter.hasNext()) {
            value = ((CellData) iter.next()).getValue();
            if (value == null || value instanceof Number || value instanceof RowSpanElement || value instanceof SheetStorage || value instanceof String || value instanceof PictureObject || value instanceof ErrorValue || value instanceof Boolean) continue;
            if (isEdit) {
                return "w11326";
            }
            MessageBox.show("w11326");
            return false;
        }
        return null;
    }

    private boolean rowHasValues(SheetModel2 model, int startCol, int row, int endCol) {
        int col = startCol;
        while (col <= endCol) {
            if (model.getCellValue(row, col) != null) {
                return true;
            }
            ++col;
        }
        return false;
    }

    /**
     * Refills the header series in mode 2 after an insert. Type 0 with dest starting at or above
     * the entry covers only the columns dest shares with the entry. For example, an entry on
     * columns 2 to 8 and dest on columns 4 to 10 refill columns 4 to 8. Type 1 refills the whole
     * header. Type 2 on the first row refills it and recalculates the dest rectangle.
     */
    private void adjustHeaderOnInsert(AutoFilter autoFilter, int type, int top, int left, int bottom, int right, CompoundEdit edit) {
        CellRange range = autoFilter.getRange();
        if (type == 0 && top <= range.getStartRow()) {
            if (left <= range.getStartColumn()) {
                if (range.getEndColumn() <= right) {
                    autoFilter.fillSeries(edit, range.getLeftColumn(), range.getRightColumn(), 2);
                    PasteHelper.rewriteRangeRefs(autoFilter, edit);
                } else {
                    autoFilter.fillSeries(edit, range.getLeftColumn(), right, 2);
                    PasteHelper.rewriteRangeRefs(autoFilter, edit);
                }
            } else if (range.getRightColumn() <= right) {
                autoFilter.fillSeries(edit, left, range.getRightColumn(), 2);
                PasteHelper.rewriteRangeRefs(autoFilter, edit);
            } else {
                autoFilter.fillSeries(edit, left, right, 2);
                PasteHelper.rewriteRangeRefs(autoFilter, edit);
            }
        }
        if (type == 1) {
            autoFilter.fillSeries(edit, range.getLeftColumn(), range.getRightColumn(), 2);
            PasteHelper.rewriteRangeRefs(autoFilter, edit);
        }
        if (type == 2 && top == range.getStartRow()) {
            autoFilter.fillSeries(edit, autoFilter.getRange().getStartColumn(), autoFilter.getRange().getEndColumn(), 2);
            PasteHelper.rewriteRangeRefs(autoFilter, edit);
            RecalcController.applyRect(this.sheet, this.sheet.getActiveSheet(), top, left, bottom, right);
        }
    }

    /**
     * Grows the current region from the range's start cell, then shrinks it so each entry the
     * region overlaps (state 0 or 1) stays on the far side from the selection. If a corner of the
     * result is empty, that corner falls back to the selection's end cell. When the sheet has no
     * entries, the grown region is returned unchanged.
     */
    public CellRange getCurrentRegion(CellRange cellRange, SheetModel2 sheetModel) {
        CellRange region = RangeExpander.expandCell(sheetModel, cellRange.getStartRow(), cellRange.getStartColumn());
        int dstTop = region.getStartRow();
        int dstLeft = region.getStartColumn();
        int dstBottom = region.getEndRow();
        int dstRight = region.getEndColumn();
        CellRange selection = (CellRange) sheetModel.getSelectionList().get(0);
        AutoFilter[] autoFilters = this.findCellsInRange(sheetModel, dstTop, dstLeft, dstBottom, dstRight);
        if (autoFilters != null) {
            for (int i = 0; i < autoFilters.length; ++i) {
                int tState = autoFilters[i].classifyRange(sheetModel, region);
                CellRange tRange = autoFilters[i].getRange();
                if (tState <= 1) {
                    if (selection.getStartColumn() < tRange.getEndColumn()) {
                        int old = dstRight;
                        dstRight = tRange.getStartColumn() - 1;
                        if (dstRight > old) {
                            dstRight = old;
                        }
                    } else if (selection.getEndColumn() > tRange.getStartColumn()) {
                        int old = dstLeft;
                        dstLeft = tRange.getEndColumn() + 1;
                        if (dstLeft < old) {
                            dstLeft = old;
                        }
                    }
                    if (selection.getEndRow() < tRange.getStartRow()) {
                        int old = dstBottom;
                        dstBottom = tRange.getStartRow() - 1;
                        if (dstBottom > old) {
                            dstBottom = old;
                        }
                    } else if (selection.getStartRow() > tRange.getEndRow()) {
                        int old = dstTop;
                        dstTop = tRange.getEndRow() + 1;
                        if (dstTop < old) {
                            dstTop = old;
                        }
                    }
                }
            }
            if (sheetModel.getCellValue(dstTop, dstLeft) == null) {
                dstTop = selection.getEndRow();
                dstLeft = selection.getEndColumn();
            }
            if (sheetModel.getCellValue(dstBottom, dstRight) == null) {
                dstBottom = selection.getEndRow();
                dstRight = selection.getEndColumn();
            }
        }
        return new CellRange(dstTop, dstLeft, dstBottom, dstRight);
    }

    /**
     * Reads the range's coordinates on the given sheet, which may be a different sheet from the
     * one the range came from, and stops at the first value found.
     */
    private boolean hasAnyValue(CellRange cellRange, SheetModel2 sheetModel) {
        int r = cellRange.getTopRow();
        while (r <= cellRange.getBottomRow()) {
            int c = cellRange.getLeftColumn();
            while (c <= cellRange.getRightColumn()) {
                if (sheetModel.getCellValue(r, c) != null) {
                    return true;
                }
                ++c;
            }
            ++r;
        }
        return false;
    }

    /**
     * Among entries whose top row is row and whose columns lie within firstCol to lastCol, returns
     * the one starting furthest left. For example, candidates starting on columns 6 and 3 give the
     * one on column 3. With no candidate, null is returned.
     */
    public AutoFilter findCellInRow(SheetModel2 model, int row, int firstCol, int lastCol) {
        Collection range = this.getCellsOf(model);
        if (range == null) {
            return null;
        }
        Iterator it = range.iterator();
        Vector filter = new Vector<>();
        while (it.hasNext()) {
            AutoFilter tcell = (AutoFilter) it.next();
            if (tcell == null || tcell.getRange().getTopRow() != row || tcell.getRange().getLeftColumn() < firstCol || tcell.getRange().getRightColumn() > lastCol) continue;
            filter.add(tcell);
        }
        int size = filter.size();
        if (size > 1) {
            int found = 0;
            int min = lastCol;
            for (int check = 0; check < size; check++) {
                AutoFilter tcell = (AutoFilter) filter.get(check);
                if (min > tcell.getRange().getLeftColumn()) {
                    min = tcell.getRange().getLeftColumn();
                    found = check;
                }
            }
            return (AutoFilter) filter.get(found);
        }
        if (size == 1) {
            return (AutoFilter) filter.get(0);
        }
        return null;
    }

}
