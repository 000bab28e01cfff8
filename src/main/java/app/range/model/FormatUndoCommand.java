/*
 * Undoable filter change whose undo and redo both call execute. Each run swaps the stored range,
 * checked flags and row snapshot with the live ones, so the next run reverses it. The mode field
 * picks the action. With an AutoFilter, 0 applies the stored filter state and 1 clears it, each
 * switching mode to the other. Without one, 1 refreshes the rule's filter over its cells. Mode 3
 * swaps the range held by the sheet's RangeEditHandler, and 2 installs sourceRule on the stored
 * range and reapplies it. Row colours and hidden flags captured at construction are traded with
 * the sheet during execute.
 */
package app.range.model;

import app.filter.dialog.ConditionState;
import app.sheet.subtotal.AutoFilter;
import sheet.edit.Command;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.Vector;

public class FormatUndoCommand extends Command {

    private static final long serialVersionUID = 1L;

    private ConditionState sourceRule;
    private SheetModel2 sheet;
    private AutoFilter selection;
    /**
     * Checked flags handed to sourceRule in mode 2; each run stores the rule's previous flags
     * here.
     */
    private boolean[] flags;
    private int mode;
    /**
     * Row snapshots taken at construction and replaced by most branches of execute. Index 0 is the
     * start row itself for the AutoFilter constructor, and the row after the start for the others.
     */
    private Color[] savedColors;
    private boolean[] savedFlags;
    private SheetGrid range;
    private Vector cells;
    /**
     * -1 means no source rule index was read.
     */
    private int savedId = -1;

    public FormatUndoCommand(ConditionState sourceRule, SheetModel2 sheet,
            Vector vector, int mode) {
        super();
        this.sourceRule = sourceRule;
        if (sourceRule != null) {
            this.savedId = sourceRule.getCellIndex();
        }
        this.sheet = sheet;
        this.mode = mode;
        cells = vector;
        if (cells != null && cells.size() > 0) {
            // Only the first CellRange is captured, rows getStartRow()+1 through getEndRow(); for
            // example, rows 2 to 5 give three slots for rows 3, 4 and 5.
            CellRange cellRange = (CellRange) cells.get(0);
            int n = cellRange.getStartRow();
            int n2 = cellRange.getEndRow();
            savedColors = new Color[n2 - n];
            for (int i = n + 1; i <= n2; ++i) {
                savedColors[i - n - 1] = sheet.getRowColor(i);
            }
            savedFlags = new boolean[n2 - n];
            for (int j = n + 1; j <= n2; ++j) {
                savedFlags[j - n - 1] = sheet.isRowHidden(j);
            }
        }
    }

    public FormatUndoCommand(AutoFilter autoFilter, SheetGrid filter,
            SheetModel2 sheet, int mode) {
        super();
        selection = autoFilter;
        range = filter;
        this.sheet = sheet;
        this.mode = mode;
        if (autoFilter != null) {
            CellRange contentRange = autoFilter.getContentRange();
            int n = contentRange.getStartRow();
            int n2 = contentRange.getEndRow();
            // Here the start row is included: start 2 and end 5 give four slots for rows 2 to 5,
            // matching the inclusive loop in execute's mode 0.
            savedColors = new Color[n2 - n + 1];
            for (int i = n; i <= n2; ++i) {
                savedColors[i - n] = sheet.getRowColor(i);
            }
            savedFlags = new boolean[n2 - n + 1];
            for (int j = n; j <= n2; ++j) {
                savedFlags[j - n] = sheet.isRowHidden(j);
            }
        }
    }

    public FormatUndoCommand(ConditionState sourceRule, SheetGrid filter,
            SheetModel2 sheet, AutoFilter selection, boolean[] flags, int mode) {
        super();
        this.sourceRule = sourceRule;
        this.sheet = sheet;
        this.selection = selection;
        this.flags = flags;
        range = filter;
        this.mode = mode;
        // sourceRule must be non-null, since its index is read unconditionally.
        this.savedId = sourceRule.getCellIndex();
        if (filter != null) {
            int n = filter.getFrozenRow();
            int n2 = filter.getFrozenColumn();
            savedColors = new Color[n2 - n];
            for (int i = n + 1; i <= n2; ++i) {
                savedColors[i - n - 1] = sheet.getRowColor(i);
            }
            savedFlags = new boolean[n2 - n];
            for (int j = n + 1; j <= n2; ++j) {
                savedFlags[j - n - 1] = sheet.isRowHidden(j);
            }
        }
    }

    public FormatUndoCommand(SheetModel2 sheet, SheetGrid filter, int mode) {
        super();
        range = filter;
        // Ensures the range has a filter; no row snapshot is taken, so row restores in execute are
        // skipped.
        if (filter.getFilter() == null) {
            filter.setFilter(new ConditionState());
        }
        this.sheet = sheet;
        this.mode = mode;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        return execute();
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Only redo refreshes the view before executing; undo calls execute directly.
        sheet.getBinder().refreshView();
        return execute();
    }

    public boolean execute() {
        if (selection != null && mode != 2) {
            SheetGrid filterState = selection.filterState;
            if (filterState != null) {
                // Cloned before any change so the current state can be kept in range for the
                // reverse step; the cast needs the state to be an AutoFilterRange.
                filterState = (AutoFilterRange) ((Anchored) filterState).clone();
            }
            if (mode == 0) {
                selection.filterState = range;
                selection.applyFilter();
                CellRange contentRange = selection.getContentRange();
                int frozenRow = contentRange.getStartRow();
                int frozenColumn = contentRange.getEndRow();
                Color[] array = new Color[frozenColumn - frozenRow + 1];
                boolean[] array2 = new boolean[frozenColumn - frozenRow + 1];
                // Rows are traded only when both snapshots exist; otherwise the new arrays keep
                // their null and false defaults.
                if (savedFlags != null && savedColors != null && selection != null) {
                    for (int i = frozenRow; i <= frozenColumn; ++i) {
                        array[i - frozenRow] = sheet.getRowColor(i);
                        array2[i - frozenRow] = sheet.isRowHidden(i);
                        if (savedFlags != null && i - frozenRow < savedFlags.length) {
                            sheet.setRowHidden(i, savedFlags[i - frozenRow], null);
                        }
                        if (savedColors != null && i - frozenRow < savedColors.length) {
                            sheet.setRowColor(i, savedColors[i - frozenRow]);
                        }
                    }
                }
                savedColors = array;
                savedFlags = array2;
                range = filterState;
                // Mode becomes 1 so the next undo or redo clears the filter; the branch below sets
                // it back to 0.
                mode = 1;
                return true;
            }
            if (mode == 1) {
                selection.clearFilter();
                range = filterState;
                mode = 0;
                return true;
            }
        }
        // Without an AutoFilter, mode 1 neither swaps range nor changes mode, so undo and redo
        // repeat the same refresh.
        if (selection == null && mode == 1) {
            if (sourceRule == null) {
                sourceRule = new ConditionState();
            }
            SheetGrid range2 = sourceRule.getRange();
            // Falls back to the range of the handler from sheet.getOperations(5) when the rule has
            // none and no cells were given.
            if (range2 == null && cells == null) {
                RangeEditHandler rangeEditHandler = (RangeEditHandler) sheet
                        .getOperations(5);
                SheetGrid range3 = null;
                if (rangeEditHandler != null) {
                    range3 = rangeEditHandler.getRange();
                }
                range2 = range3;
            }
            // cells is built once here and reused on later runs.
            if (range2 != null && cells == null) {
                cells = new Vector();
                cells.add(new CellRange(
                                range2.getFrozenRow(),
                                range2.getHiddenRows(),
                                range2.getFrozenColumn(),
                                range2.getHiddenColumns()));
            }
            sourceRule.updateFilter(sheet, cells);
            // savedFlags and savedColors are not replaced in this branch, so every run restores
            // the same saved rows.
            if (savedFlags != null && savedColors != null && range2 != null) {
                int frozenRow2 = range2.getFrozenRow();
                int frozenColumn2 = range2.getFrozenColumn();
                final boolean[] array3 = new boolean[frozenColumn2 - frozenRow2];
                for (int j = frozenRow2 + 1; j <= frozenColumn2; ++j) {
                    array3[j - frozenRow2 - 1] = sheet.isRowHidden(j);
                    if (savedFlags != null && j - frozenRow2 - 1 < savedFlags.length) {
                        sheet.setRowHidden(j, savedFlags[j - frozenRow2 - 1], null);
                    }
                    if (savedColors != null && j - frozenRow2 - 1 < savedColors.length) {
                        sheet.setRowColor(j, savedColors[j - frozenRow2 - 1]);
                    }
                }
            }
        }
        if (mode != 2) {
            // Mode 3 swaps this.range with the handler's range; the handler from getOperations(5)
            // must exist.
            if (mode == 3) {
                RangeEditHandler rangeEditHandler3 = (RangeEditHandler) sheet.getOperations(5);
                final SheetGrid oldFilterRange = rangeEditHandler3.getRange();
                rangeEditHandler3.setRange(range);
                ConditionState filter = oldFilterRange.getFilter();
                if (filter == null) {
                    filter = new ConditionState();
                    oldFilterRange.setFilter(filter);
                }
                // This local shadows the sheet field, so the row flags below go to the handler's
                // sheet.
                final SheetModel2 sheet;
                SheetModel2 sheet2 = sheet = rangeEditHandler3.getSheet();
                filter.setSheet(sheet);
                final int frozenRow3 = range.getFrozenRow();
                final int frozenColumn3 = range.getFrozenColumn();
                // Only hidden flags are restored here, not colours, and the saved arrays are not
                // replaced.
                for (int k = frozenRow3 + 1; k <= frozenColumn3; ++k) {
                    if (savedFlags != null && k - frozenRow3 - 1 < savedFlags.length) {
                        sheet.setRowHidden(k, savedFlags[k - frozenRow3 - 1], null);
                    }
                }
                // Keeping the replaced range makes the next run swap it back.
                range = oldFilterRange;
                sheet2.markDirty(137438953472L);
                return true;
            }
            return true;
        }
        // Mode 2 from here on: the currently installed range is cloned and becomes this.range at
        // the end, for the reverse step.
        Object oldFilterRange2 = null;
        if (selection != null) {
            oldFilterRange2 = selection.getFilterRange();
        } else {
            final RangeEditHandler rangeEditHandler4 = (RangeEditHandler) sheet.getOperations(5);
            oldFilterRange2 = (SheetGrid) ((rangeEditHandler4 == null) ? ((Object) null) : rangeEditHandler4.getRange());
            sourceRule.setRange((SheetGrid) oldFilterRange2);
        }
        AutoFilterRange sheetGrid = null;
        if (oldFilterRange2 != null) {
            sheetGrid = (AutoFilterRange) ((SheetGrid) oldFilterRange2).clone();
        }
        final int frozenRow4 = range.getFrozenRow();
        final int frozenColumn4 = range.getFrozenColumn();
        final Color[] array4 = new Color[frozenColumn4 - frozenRow4];
        for (int l = frozenRow4 + 1; l <= frozenColumn4; ++l) {
            array4[l - frozenRow4 - 1] = sheet.getRowColor(l);
        }
        // sourceRule must be non-null in mode 2; its current checked flags are kept to become
        // flags for the next run.
        final boolean[] b4 = sourceRule.getChecked();
        final int i2 = this.savedId;
        range.setFilter(sourceRule);
        if (selection != null) {
            selection.filterState = range;
            sourceRule.setRange(range);
        } else {
            RangeEditHandler rangeEditHandler5 = (RangeEditHandler) sheet.getOperations(5);
            if (rangeEditHandler5 == null) {
                // If the sheet has no handler, a new one is created for the sheet and given the
                // range.
                rangeEditHandler5 = new RangeEditHandler(sheet);
            }
            rangeEditHandler5.setRange(range);
        }
        if (i2 == -1) {
            sourceRule.getCellIndex();
        }
        // The rule receives the stored flags, and the loop below restores the saved rows, both
        // before applyAutoFilter runs.
        sourceRule.setChecked(flags);
        final boolean[] array5 = new boolean[frozenColumn4 - frozenRow4];
        for (int n = frozenRow4 + 1; n <= frozenColumn4; ++n) {
            array5[n - frozenRow4 - 1] = sheet.isRowHidden(n);
            if (savedFlags != null && n - frozenRow4 - 1 < savedFlags.length) {
                sheet.setRowHidden(n, savedFlags[n - frozenRow4 - 1], null);
            }
            if (savedColors != null && n - frozenRow4 - 1 < savedColors.length) {
                sheet.setRowColor(n, savedColors[n - frozenRow4 - 1]);
            }
        }
        savedColors = array4;
        savedFlags = array5;
        sourceRule.applyAutoFilter(sheet, selection, range);
        // Stores what was replaced so the next undo or redo puts it back.
        flags = b4;
        range = sheetGrid;
        return true;
    }

    @Override
    public void release() {
        // Clears the rule, filter, flags, range and sheet references; cells and the row snapshots
        // are left as they are.
        super.release();
        sourceRule = null;
        selection = null;
        flags = null;
        range = null;
        sheet = null;
    }
}
