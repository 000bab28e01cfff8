/*
 * Writes one value or cell template across a rectangular block of cells, together with the
 * styling, row and column sizing, and undo edits that go with it. fillRanges is the outer entry
 * for several ranges on several sheets: it records a CellRangeUndo per range and then calls paste
 * for each range. paste goes through pasteAndCommit into pasteRangeDetailed, where the cells are
 * actually written. pasteAndCommit clears the static counters in TrackChanges before that call and
 * reads the count after it, so these methods share that static state.
 */
package app.sheet.paste;

import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.numfmt.CellTextUtil;
import app.doc.model.TextRun;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.sheet.calc.engine.RangeFlagUpdater;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import formula.eval.FormulaFormatter;
import app.shape.sync.RangeHelper;
import app.sheet.edit2.ArrayCommandRedo;
import app.sheet.edit2.TrackChanges;
import app.names.RangeSelection;
import app.chart.interaction.SheetShapeModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellPool;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.util.Vector;

public class ChangeBuilder {
    /**
     * Same as pasteAndCommit with formatCopy false; the returned edit already wraps the cell
     * writes, the array redo entry and the range invalidation.
     */
    public static ActionList paste(SpreadsheetView view, SheetModel2 sheetModel, Object obj, CellStyle2 style,
            int minCol, int minRow, int maxCol, int maxRow, int modelcol, int modelrow)
    {
        return pasteAndCommit(view, sheetModel, obj, style, minCol, minRow, maxCol, maxRow, modelcol, modelrow, false);
    }

    /**
     * Builds one ended CompoundEdit from the detailed paste, run with flag true so its sizing edit
     * is returned and ended, followed by an ArrayCommandRedo built from the number of changes
     * TrackChanges counted during that paste.
     */
    public static ActionList pasteAndCommit(SpreadsheetView view, SheetModel2 model, Object value, CellStyle2 style,
            int minCol, int minRow, int maxCol, int maxRow,
                                            int modelCol, int modelRow, boolean formatCopy) {
        CompoundEdit edit = new CompoundEdit();
        // The counter and the limit flag are static, so they are cleared first to make the count
        // reflect only this paste; the count is cleared again before returning.
        TrackChanges.changeCount = 0;
        TrackChanges.limitReached = false;
        edit.addEdit(pasteRangeDetailed(view, model, value, style, minCol, minRow, maxCol, maxRow, modelCol, modelRow, true, formatCopy));
        // Must come after the paste call, because TrackChanges.changeCount is read at this point.
        edit.addEdit(new ArrayCommandRedo(view, TrackChanges.changeCount));
        // Passes width and height rather than end coordinates: columns 2..4 and rows 0..9 give 3
        // and 10.
        RangeHelper.invalidate(minCol, minRow, maxCol - minCol + 1, maxRow - minRow + 1, model);
        edit.end();
        TrackChanges.changeCount = 0;
        return edit;
    }

    /**
     * Detailed paste with the last argument fixed to false; flag decides whether the sizing edit
     * is returned or null.
     */
    public static ActionList pasteRange(SpreadsheetView view, SheetModel2 sheetModel, Object obj, CellStyle2 cellStyle,
            int minCol, int minRow, int maxCol, int maxRow, int modelcol, int modelrow, boolean flag) {
        return pasteRangeDetailed(view, sheetModel, obj, cellStyle, minCol, minRow, maxCol, maxRow, modelcol, modelrow, flag, false);
    }

    /**
     * Writes obj into every cell of minCol..maxCol by minRow..maxRow, walking from the
     * bottom-right corner toward minCol and minRow. A SheetStorage obj is used as a cell template
     * shifted relative to (modelcol, modelrow); any other object is stored as the plain value. The
     * returned edit holds only the row, column and shape-layer changes, not the cell writes.
     */
    public static ActionList pasteRangeDetailed(SpreadsheetView view, SheetModel2 sheetModel, Object obj, CellStyle2 cellStyle,
            int minCol, int minRow, int maxCol, int maxRow, int modelcol, int modelrow, boolean flag, boolean flag2)
    {
        boolean isSheetStorage = obj instanceof SheetStorage;
        int rangeType = SheetUtils.getRangeType(minCol, minRow, maxCol, maxRow);
        // Equals width times height; for example, columns 1..3 and rows 4..5 give 3 * 2 = 6, which
        // passes the threshold below.
        int cellsNumber = ((minCol == maxCol) ? 1 : (maxCol - minCol + 1)) * ((minRow == maxRow) ? 1 : (maxRow - minRow + 1));
        CellArea rangeSelection = null;
        // For blocks of more than five cells, a SheetStorage source is cloned once into a
        // RangeSelection that is registered on the model and with RecalcController. Its
        // getFormat() later serves as the template that each written cell clones.
        if (cellsNumber > 5) {
            if (isSheetStorage) {
                SheetStorage copy = (SheetStorage) ((DoorsObject) obj).clone();
                copy.setCompressed(sheetModel.isCompressed());
                rangeSelection = new RangeSelection(sheetModel, modelcol, modelrow, minCol, minRow, maxCol, maxRow, copy);
                rangeSelection.setLevel(sheetModel.addObject(rangeSelection));
                RecalcController.registerArea((SheetContent) sheetModel, minCol, minRow, rangeSelection, true);
            }
        }
        // Plain values are written cell by cell only up to the model's last used column and row
        // inside the block; a SheetStorage keeps the whole block.
        int lastCol = isSheetStorage ? maxCol : Math.min(sheetModel.getLastColumn(minRow, maxRow), maxCol);
        int lastRow = isSheetStorage ? maxRow : Math.min(sheetModel.getLastRow(minCol, maxCol), maxRow);
        // When maxCol is 1048575, a customized row style on any row of the block cancels the
        // column clipping.
        if (maxCol == 1048575) {
            for (int row = maxRow; row >= minRow; --row) {
                final CellStyle2 rowStyle;
                if ((rowStyle = sheetModel.getRowStyle(row)) != null && rowStyle.customized) {
                    lastCol = maxCol;
                    break;
                }
            }
        }
        // When maxRow is 16383, the row clip is dropped with no further check.
        if (maxRow == 16383) {
            lastRow = maxRow;
        }
        // Never below minCol, so the cell-by-cell loop below covers at least one column even when
        // the block lies past the used area.
        final int max = Math.max(minCol, lastCol);
        Math.max(minRow, lastRow);
        // The style is applied to the full block, not to the clipped one.
        if (cellStyle != null) {
            RangeStyler.applyStyle(view, sheetModel, minCol, minRow, maxCol, maxRow, cellStyle, null);
        }
        // Strings set format type 4 on the whole block. Numbers set type 1, but only when the
        // top-left cell's style has a number format whose type, after type 11 is resolved from its
        // format code, is not already 1.
        if (obj instanceof String) {
            RangeStyler.setFormatType(sheetModel, sheetModel.resolveIndex(minCol, minRow), (short) 4, minCol, minRow, maxCol, maxRow, true, null);
        }
        else if (obj instanceof Number) {
            final int styleIndex;
            CellStyle2 cellStyle3;
            if (((cellStyle3 = view.getSheetFlags().getStyle(styleIndex = sheetModel.resolveIndex(minCol, minRow))) != null) && cellStyle3.hasNumberFormat) {
                int formatType;
                if ((formatType = cellStyle3.formatType) == 11) {
                    formatType = CellTextUtil.getFormatType(cellStyle3.formatCode);
                }
                if (formatType != 1) {
                    RangeStyler.setFormatType(sheetModel, styleIndex, (short) 1, minCol, minRow, maxCol, maxRow, false, null);
                }
            }
        }
        // Columns right of max, beyond the used area, are filled directly with setCellData,
        // without the merged-range check or replaceCellValue.
        if (!isSheetStorage) {
            CellData data = null;
            for (int col = maxCol; col > max; --col) {
                for (int row = maxRow; row >= minRow; --row) {
                    // The CellData is built on the first cell only: from the existing data at
                    // (maxCol, maxRow) with obj as its value, or from CellPool when that cell is
                    // empty. The same instance is then passed for every remaining cell in these
                    // columns.
                    if (data == null) {
                        CellData oldData;
                        if ((oldData = sheetModel.getCellData(maxCol, maxRow)) != null) {
                            data = oldData.withValue(obj);
                        }
                        else {
                            data = CellPool.getCell(obj);
                        }
                    }
                    sheetModel.setCellData(col, row, data);
                }
            }
        }
        // Keep only the merged ranges that touch the target area.
        Vector<CellRange> vector = sheetModel.getMergedRanges();
        if (vector != null) {
            final int size = vector.size();
            // Working on a filtered copy means the removals in the loop below leave the list the
            // model returned unchanged.
            final Vector<CellRange> vector2 = new Vector<CellRange>(size * 4 / 3 + 1);
            for (int index = 0; index < size; ++index) {
                final CellRange range = vector.get(index);
                // A range is kept when it overlaps columns minCol..max and rows minRow..maxRow;
                // the column bound is the clipped edge max.
                if (range.getStartColumn() <= max) {
                    if (range.getEndColumn() >= minCol) {
                        if (range.getStartRow() <= maxRow) {
                            if (range.getEndRow() >= minRow) {
                                vector2.add(range);
                            }
                        }
                    }
                }
            }
            vector = vector2;
        }
        SheetStorage template = null;
        // Non-null exactly when a RangeSelection was created, that is, for a SheetStorage source
        // on more than five cells.
        if (rangeSelection != null) {
            template = rangeSelection.getFormat();
        }
        for (int col = max; col >= minCol; --col) {
            for (int row = maxRow; row >= minRow; --row) {
                // Cells covered by a merged range, except its top-left cell, are skipped.
                boolean covered = false;
                if (vector != null) {
                    // Columns are visited in descending order, so a merged range that starts right
                    // of the current column can contain no later cell and is dropped. For a merged
                    // range over columns 1..2 and rows 1..2, cell (2,1) is skipped and (1,1) is
                    // written.
                    for (int k = vector.size() - 1; k >= 0; --k) {
                        final CellRange merged = vector.get(k);
                        if (merged.getStartColumn() > col) {
                            vector.remove(k);
                        }
                        else if (merged.contains(col, row)) {
                            if (col != merged.getStartColumn() || row != merged.getStartRow()) {
                                covered = true;
                                break;
                            }
                        }
                    }
                }
                if (!covered) {
                    if (isSheetStorage) {
                        SheetStorage storage;
                        // Small blocks shift the source per cell by the cell's offset from the
                        // model cell: with modelcol 0 and col 3, the shift is 3 columns.
                        if (rangeSelection != null) {
                            storage = (SheetStorage) template.clone();
                        }
                        else {
                            storage = (SheetStorage) CellDrawing.shiftCells(view, view, (SheetStorage) obj, sheetModel, null, modelcol, modelrow, col - modelcol, row - modelrow, false);
                        }
                        replaceCellValue(sheetModel, col, row, storage);
                    }
                    else {
                        replaceCellValue(sheetModel, col, row, obj);
                    }
                }
            }
        }
        RangeFlagUpdater.applyRectFlag(view, sheetModel, minCol, minRow, maxCol, maxRow, isSheetStorage);
        CompoundEdit compoundEdit = new CompoundEdit();
        // Row heights are fitted on every paste and column widths only for numbers; both record
        // their changes into compoundEdit.
        RowAutoFit.adjustRowHeights(sheetModel, minCol, minRow, maxCol, maxRow, rangeType, modelcol, modelrow, compoundEdit);
        if (obj instanceof Number) {
            RowAutoFit.adjustColumnWidths(sheetModel, minCol, minRow, maxCol, maxRow, rangeType, modelcol, modelrow, compoundEdit);
        }
        // While the view is loading, the shape layer is not committed and adds no edit.
        if (!view.isLoading()) {
            compoundEdit.addEdit(((SheetShapeModel) sheetModel.getShapeModel()).getShapeLayer().commit());
        }
        // With flag false the sizing changes are still applied, but their edit is dropped and null
        // is returned.
        if (flag) {
            compoundEdit.end();
        }
        else {
            compoundEdit = null;
        }
        // Marks the model changed with bit 2 on every call, whatever is returned.
        sheetModel.addChangeFlags(2L);
        return compoundEdit;
    }

    /**
     * Releases a PictureObject already in the cell, against the sheet and its id, before storing
     * newValue; any other old value is simply overwritten.
     */
    private static void replaceCellValue(SheetModel2 sheetModel, int col, int row, Object newValue) {
        Object oldValue = sheetModel.getCellValue(col, row);
        if (oldValue instanceof PictureObject) {
            ((PictureObject) oldValue).release(sheetModel.getSheet(), 24,
                sheetModel.getSheet().getId());
        }
        sheetModel.setCellValue(col, row, newValue);
    }

    /**
     * Fills every range on every sheet in sheetArray with value, inside one undoable edit
     * registered under actionName. Returns false without writing when getCellValues gives a
     * non-null result for the ranges, and true otherwise.
     */
    public static boolean fillRanges(SpreadsheetView view, SheetModel2[] sheetArray, CellRange[] ranges, int modelCol, int modelRow, Object value,
            CellStyle2 style, String actionName, CompoundEdit compoundEdit)
    {
        // Repainting stays off for the whole fill; the finally block restores the previous state
        // even when an exception escapes.
        final boolean repaintEnabled = view.isEnabled();
        view.setEnabled(false);
        try {
            if (style != null) {
                style.markChanged((byte) 4);
            }
            // A caller's edit is reused when given. On the true path it is ended here in both
            // cases, so nothing should be added to it afterwards.
            CompoundEdit edit = compoundEdit;
            if (edit == null) {
                edit = new CompoundEdit();
            }
            final SheetModel2 activeSheet = view.getActiveSheet();
            final CellRange[] adjusted;
            // getDataRanges may replace the requested ranges; a null result keeps them as given.
            if ((adjusted = view.getDataRanges(activeSheet, ranges, null, 27)) != null) {
                ranges = adjusted;
            }
            // Checked before any event or edit, so a false return leaves the sheets and the edit
            // unchanged.
            if (view.getCellValues(sheetArray, ranges, 27) != null) {
                return false;
            }
            // Fired with true before the writes and with false after them, both into the same
            // edit.
            view.fireValueActionOnCells(sheetArray, ranges, value, 27, true, edit);
            // Sheets are handled from last to first, and locked sheets are skipped entirely.
            for (int n = sheetArray.length - 1; n >= 0; --n) {
                final SheetModel2 sm = sheetArray[n];
                if (!sm.isLocked()) {
                    // For each sheet, the CellRangeUndo entries are added ahead of that sheet's
                    // paste edits.
                    addRangeEdits(sm, ranges, edit);
                    for (int i = 0; i < ranges.length; ++i) {
                        final CellRange cellRange = ranges[i];
                        final int startCol = cellRange.getStartColumn();
                        final int startRow = cellRange.getStartRow();
                        final int endCol = cellRange.getEndColumn();
                        final int endRow = cellRange.getEndRow();
                        // A SheetStorage[] value supplies one element per sheet, indexed like
                        // sheetArray, so it must be at least as long; any other value goes to
                        // every sheet unchanged.
                        edit.addEdit(paste(view, sm, (value instanceof SheetStorage[]) ? ((SheetStorage[]) value)[n] : value, style, startCol, startRow, endCol, endRow, modelCol, modelRow));
                    }
                }
            }
            // The closing event carries the value, the style count from the sheet flags, and the
            // model cell as a two-element int array.
            view.fireValueActionOnCells(view.getSelectedCells(), ranges, new Object[] { value, view.getSheetFlags().countStyle(style), new int[] { modelCol, modelRow } }, 27, false, edit);
            edit.end();
            Object text = value instanceof CellValue ? FormulaFormatter.toText((CellValue) value, activeSheet, modelCol, modelRow) : value;
            if (text instanceof TextRun) {
                SheetUtils.getTrimmedText((TextRun) text);
            }
            // Registered only after end(), with a description built from actionName and the final
            // ranges.
            SheetFormulaUtil.registerUndo(edit, view, InsertQueue.describeInsertRanges(actionName, ranges, 0));
            Dispatch.notifyDocumentChanged(view.getDocument());
            // Range-change listeners are notified only outside embedded mode, and only when the
            // document has at least one listener.
            if (!AppContext2.embeddedMode) {
                if (view.getChangeNotifier().getListenerCount(view.getDocument()) != 0) {
                    view.getChangeNotifier().fireRangesChanged(activeSheet, ranges);
                }
            }
            return true;
        }
        finally {
            view.setEnabled(repaintEnabled);
        }
    }

    /**
     * Adds one CellRangeUndo per range to compoundEdit and returns that same edit; a null edit
     * returns null and changes nothing, and a null array adds no entries.
     */
    private static ActionList addRangeEdits(final SheetModel2 sheetModel2, final CellRange[] array, CompoundEdit compoundEdit) {
        if (compoundEdit == null) {
            return null;
        }
        int length;
        if (array != null) {
            length = array.length;
        }
        else {
            length = 0;
        }
        for (int i = 0; i < length; i++) {
            final CellRange cellRange = array[i];
            final int startCol = cellRange.getStartColumn();
            final int startRow = cellRange.getStartRow();
            final int endCol = cellRange.getEndColumn();
            final int endRow = cellRange.getEndRow();
            compoundEdit.addEdit(new CellRangeUndo(sheetModel2, startCol, startRow, endCol, endRow));
        }
        return compoundEdit;
    }
}
