/*
 * Moves, copies and removes the objects whose ids cells carry under attribute keys 32716 and
 * 32709, and keeps stored anchors in step when rows, columns or blocks shift. removeObjectsInArea
 * is the core step: it walks a range view, removes matching shapes from the SheetShapeModel,
 * records undo edits when an editor is given, and strips the attributes. The clear and delete
 * methods call it first. The delete and shift methods then rewrite the setCommentRow/Column
 * positions and the RevisionInfo source ranges of cells beyond the affected area. The getCellKind
 * helpers report which id a cell holds, checking key 32716 before 32709.
 */
package app.sheet.edit2;

import game.commonkit.IdUtil;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeCell;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.bitset.RangeIterator;
import app.sheet.fill.RangeHighlighter;
import app.sheet.border2.CellArrayUndo;
import app.sheet.border2.CellValueUndo;
import app.sheet.border2.ShapeAnchorAction;
import app.sheet.edit.ProtectionHandler;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.CellAreaRefresher;
import app.ui.main.action.ActionStateUpdater;

import java.util.Vector;

public class CellEditor2 {

    /**
     * Sets the id under key 32716 on one cell; the single-cell CellArrayUndo is built and queued
     * before the write, so it is created while the cell still holds its previous value; a null
     * undoManager skips undo recording.
     */
    public static void clearCellObject(SheetModel2 model, int row, int col, int id, CompoundEdit undoManager) {
        if (undoManager != null) {
            CellArrayUndo undo;
            undo = new CellArrayUndo(model, row, col, row, col, 32716);
            undoManager.addEdit(undo);
        }

        model.setCellAttributeRange(row, col, 32716, id);
    }

    /**
     * Clears every range in rangeList on every selected sheet; editor must be non-null here
     * because isSilent is called on it after the loops, unlike clearRange, which passes null
     * through.
     */
    public static void clearRanges(SpreadsheetView view, Vector rangeList, CompoundEdit editor) {
        int[] indices = view.getSelectedIndices();

        int m = indices.length;
        // Both loops count down, so sheets and ranges are processed from the last index to the
        // first; each sheet is marked dirty with flag 4 once, after all its ranges.
        while (m-- > 0) {
            SheetModel2 model = view.getSheetByIndex(indices[m]);

            int n = rangeList.size();
            while (n-- > 0) {
                CellRange range = (CellRange) rangeList.get(n);
                CellEditor2.clearRange(model, range, editor);
            }
            model.markDirty(4L);
        }
        // A silent editor leaves the application action state untouched, so batch callers can
        // defer the update.
        if (editor.isSilent()) {
            return;
        }
        ActionStateUpdater.update(view.getAppContext());
    }

    /**
     * Removes cell-attached objects in one range and then repaints it; the repaint size is
     * inclusive, so a range from row 2 to row 4 refreshes 4 - 2 + 1 = 3 rows.
     */
    public static void clearRange(SheetModel2 model, CellRange range, CompoundEdit editor) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        ProtectionHandler handler = (ProtectionHandler) model.getOperations(0);

        // Stops before any removal only when a shape is selected, protect option bit 0x2000 is
        // clear, a ProtectionHandler from operation slot 0 exists, and that handler reports the
        // range protected.
        if (model.isShapeSelected() && (model.getProtectOptions() & 0x2000) == 0 && handler != null && handler.isRangeProtected(startRow, startColumn, endRow, endColumn, 8192, true, false))
            return;

        removeObjectsInArea(model, startRow, startColumn, endRow, endColumn, editor);
        CellAreaRefresher.refreshArea(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, model);
    }

    /**
     * Clears each destination range from last to first with removeObjectsInArea only; unlike
     * clearRange, nothing is repainted and no protection check runs.
     */
    public static void clearRangeList(SheetModel2 model, CellRange[] destRanges, CompoundEdit editor) {
        for (int i = destRanges.length - 1; i >= 0; i--) {
            CellRange dest = destRanges[i];
            CellEditor2.removeObjectsInArea(model, dest.getFirstRow(), dest.getFirstColumn(), dest.getLastRow(), dest.getLastColumn(), editor);
        }

    }

    /**
     * A null editor removes shapes and attributes without recording undo; with an editor, each
     * removal adds a CellValueUndo for the attribute, and for key 32716 also the edit returned by
     * removeObject.
     */
    public static void removeObjectsInArea(SheetModel2 model, int firstRow, int firstColumn, int lastRow, int lastColumn, CompoundEdit editor) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();

        // The same shape-selected and bit 0x2000 test as clearRange returns with nothing removed,
        // whatever the protection handler would say.
        if (model.isShapeSelected() && (model.getProtectOptions() & 0x2000) == 0) {
            return;
        }

        boolean flow = false;
        // For a multi-row area the bottom row is capped at getRowCount() - 1; for a single row it
        // stays lastRow. For example, rows 3..500 on a 100-row model scan rows 3..99.
        int lastRow2 = (firstRow == lastRow) ? lastRow : model.getRowCount() - 1;
        lastRow2 = Math.min(lastRow2, lastRow);
        // For one row the right edge is that row's length, otherwise the column count minus one,
        // and either is then capped at lastColumn. A single row 3 of length 10 with lastColumn 20
        // scans columns up to 10.
        int last = (firstRow != lastRow) ? model.getColumnCount() - 1 : model.getRowLength(firstRow);
        last = Math.min(last, lastColumn);
        RangeIterator formatIter = null;
        formatIter = model.getRangeView(firstRow, firstColumn, lastRow2, last);

        while (formatIter.hasNext()) {
            CellData cell;
            cell = (CellData) formatIter.next();

            // The cell position is taken from the iterator's startIndex and endIndex after next(),
            // so these reads must follow the next() call.
            int row = formatIter.startIndex();
            int column = formatIter.endIndex();

            // Only AttributeCell entries can carry the two id keys, so other cell data is skipped.
            if (!(cell instanceof AttributeCell)) {
                continue;
            }
            // Key 32716 takes precedence. If it holds a valid id, its object is removed when
            // found, and the attribute is removed either way. Key 32709 is only examined when
            // 32716 is not valid.
            int id = cell.getAttr(32716);
            if (IdUtil.isValidId(id)) {
                ISolidObject obj = model.getObject(id);
                if (obj != null) {
                    if (editor != null) {
                        CellValueUndo valueUndo = new CellValueUndo(model, row, column, 32716);
                        editor.addEdit(valueUndo);
                        editor.addEdit(shapes.removeObject(obj, 0));
                    } else {
                        shapes.removeObject(obj, 0);
                    }
                    // flow records that at least one object or key-32709 attribute went away, so
                    // the dirty flag and UI reset below run at most once per call.
                    flow = true;
                }
                model.removeAttribute(row, column, 32716);

            } else if (IdUtil.isValidId(id = cell.getAttr(32709))) {
                // Key 32709 has no shape to remove here; only the attribute is dropped, with its
                // CellValueUndo when an editor is present.
                if (editor != null) {
                    CellValueUndo valueUndo = new CellValueUndo(model, row, column, 32709);
                    editor.addEdit(valueUndo);
                }
                model.removeAttribute(row, column, 32709);
                flow = true;
            }
        }

        if (flow) {
            model.markDirty(0x20000L);
            // When the shape model reports no comments after the removal, actions 389 and 410 are
            // disabled and the status commentVisible flag is cleared.
            if (!isFlagSet(model)) {
                model.getSheet().getAppContext().getActionManager().setEnabled3(389, false);
                model.getSheet().getAppContext().getActionManager().setEnabled3(410, false);
                model.getSheet().getAppContext().getStatus().commentVisible = false;
            }
        }
    }

    /**
     * Pairs sRanges[i] with dRanges[i], from last to first; dRanges needs at least as many entries
     * as sRanges.
     */
    public static void copyRangeList(SheetModel2 sModel, CellRange[] sRanges, SheetModel2 dModel, CellRange[] dRanges, CompoundEdit editUndo) {
        for (int i = sRanges.length - 1; i >= 0; i--) {
            CellRange source = sRanges[i];
            CellRange dest = dRanges[i];
            CellEditor2.copyRange(sModel, source, dModel, dest, editUndo);
        }
    }

    /**
     * Transfers the ids rather than duplicating them: each id is written to the destination cell
     * at the same offset and then removed from the source cell. Only one key moves per cell, 32716
     * if valid, otherwise 32709.
     */
    static void copyRange(SheetModel2 sModel, CellRange sRange, SheetModel2 dModel, CellRange dRange, CompoundEdit editUndo) {
        boolean same = sModel == dModel;
        int sFirstRow = sRange.getFirstRow();
        int sFirstColumn = sRange.getFirstColumn();
        int sLastRow = sRange.getLastRow();
        int sLastColumn = sRange.getLastColumn();
        int dFirstRow = dRange.getFirstRow();
        int dFirstColumn = dRange.getFirstColumn();

        for (int row = sFirstRow; row <= sLastRow; row++) {
            for (int col = sFirstColumn; col <= sLastColumn; col++) {
                CellData cell = sModel.getCellObject(row, col);
                if (cell == null)
                    continue;
                int objId = cell.getAttr(32716);
                int fmlId = cell.getAttr(32709);

                if (!IdUtil.isValidId(objId) && !IdUtil.isValidId(fmlId)) {
                    continue;
                }
                // The offset is kept relative to the range corners. Source cell (4,2) in a range
                // starting at (3,1), copied to a destination starting at (10,10), lands on
                // (11,11).
                int deltaRow = row - sFirstRow;
                int deltaCol = col - sFirstColumn;

                // Across different models the cell is copied into dModel with copyCell when either
                // id resolves to an object in sModel, and both ids are re-read from the copy so
                // the values written below come from it.
                if (!same) {
                    ISolidObject obj0 = sModel.getObject(objId);
                    ISolidObject obj1 = obj0 == null ? sModel.getObject(fmlId) : obj0;

                    if (obj1 != null) {
                        cell = (CellData) cell.copyCell(sModel, -1, dModel, -1,
                                1342177280, true);
                        objId = cell.getAttr(32716);
                        fmlId = cell.getAttr(32709);
                    }
                }

                // When 32716 is not valid, 32709 is written even if it is also invalid, because
                // the earlier check only requires one of the two to be valid.
                if (IdUtil.isValidId(objId)) {
                    dModel.setCellAttributeRange(dFirstRow + deltaRow, dFirstColumn + deltaCol, 32716, objId);
                    sModel.removeAttribute(row, col, 32716);
                } else {
                    dModel.setCellAttributeRange(dFirstRow + deltaRow, dFirstColumn + deltaCol, 32709, fmlId);
                    sModel.removeAttribute(row, col, 32709);
                }
            }
        }
    }

    /**
     * Shifts stored anchors for rows inserted at firstRow: every anchored shape from firstRow on
     * moves down numRows and keeps its column. Every path returns null, so no ActionList is
     * produced.
     */
    public static ActionList shiftRowsForward(SheetModel2 model, int firstRow, int numRows) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        // With the view's lock flag set, the method continues if the object table has an entry of
        // kind 20 (lID not negative) or layer objects exist. Without the flag, it needs layer
        // objects. This guard is repeated in each shift and delete method.
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return null;
        } else if (shapes.getAllLayerObjects() == null) {
            return null;
        }

        int lastRow = model.getUsedRowCount();
        // Only stored coordinates are changed: comment anchors and the ranges of tagged RevisionInfo
        // entries. Cell contents are not moved here, so the scan order cannot overwrite anything.
        for (int row = firstRow; row < lastRow; row++) {
            // Columns are scanned up to each row's own length, so positions past a row's stored
            // cells are never visited.
            int lastColumn = model.getRowLength(row);
            for (int col = 0; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    // setCommentRow is given the target row directly instead of adding to the
                    // object's stored row, so the result depends on where getShapeAt finds the
                    // object in this scan.
                    object.setCommentRow(row + numRows);
                    object.setCommentColumn(col);
                }
                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        // Both ends of the RevisionInfo source range move by the same count, so
                        // the range keeps its height, and the range is stored back with
                        // setSourceRange.
                        ref.setStartRow(ref.getStartRow() + numRows);
                        ref.setEndRow(ref.getEndRow() + numRows);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Column counterpart of shiftRowsForward. Anchors at or right of firstColumn move right by
     * numColumns in every used row. It also does nothing unless the sheet has comments or
     * needsObjectUpdate reports true.
     */
    public static ActionList shiftColumnsForward(SheetModel2 model, int firstColumn, int numColumns) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return null;
        } else if (shapes.getAllLayerObjects() == null) {
            return null;
        }

        if (!isFlagSet(model) && !model.getSheet().needsObjectUpdate()) {
            return null;
        }

        int lastRow = model.getUsedRowCount();
        int lastColumn = model.getUsedColumnCount();
        // Unlike the row case, the column limit here is getUsedColumnCount for every row rather
        // than each row's own length.
        for (int row = 0; row < lastRow; row++) {
            for (int col = firstColumn; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row);
                    object.setCommentColumn(col + numColumns);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartColumn(ref.getStartColumn() + numColumns);
                        ref.setEndColumn(ref.getEndColumn() + numColumns);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves anchors down by numRows, but only in the columns firstColumn through firstColumn +
     * numColumns - 1, for rows from firstRow to the used row count.
     */
    public static ActionList shiftBlockDown(SheetModel2 model, int firstRow, int firstColumn, int numRows, int numColumns) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return null;
        } else if (shapes.getAllLayerObjects() == null) {

            return null;
        }

        int lastRow = model.getUsedRowCount();

        for (int row = firstRow; row < lastRow; row++) {
            // Columns of the block are visited right to left; each visit only rewrites that cell's
            // object and revision range, so the direction does not change the stored results.
            for (int col = firstColumn + numColumns - 1; col >= firstColumn; --col) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row + numRows);
                    object.setCommentColumn(col);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartRow(ref.getStartRow() + numRows);
                        ref.setEndRow(ref.getEndRow() + numRows);
                        info.setSourceRange(ref);

                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves anchors right by numColumns within rows firstRow through firstRow + numRows - 1,
     * starting at firstColumn and running to the end of each row.
     */
    public static ActionList shiftBlockRight(SheetModel2 model, int firstRow, int firstColumn, int numRows, int numColumns) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return null;
        } else if (shapes.getAllLayerObjects() == null) {
            return null;
        }

        // Rows are visited bottom to top; the used row count is not consulted, so the row range
        // comes only from the arguments.
        for (int row = firstRow + numRows - 1; row >= firstRow; --row) {
            int lastColumn = model.getRowLength(row);
            for (int col = firstColumn; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row);
                    object.setCommentColumn(col + numColumns);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartColumn(ref.getStartColumn() + numColumns);
                        ref.setEndColumn(ref.getEndColumn() + numColumns);
                        info.setSourceRange(ref);

                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes rows firstRow to firstRow + numRows - 1. Objects in them are removed first, then
     * later anchors move up. With firstRow 5 and numRows 2, rows 5 and 6 are cleared and an object
     * found at row 7 gets row 5.
     */
    public static void deleteRows(SheetModel2 model, int firstRow, int numRows, CompoundEdit editUndo) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return;
        } else if (shapes.getAllLayerObjects() == null) {
            return;
        }
        // The removal spans the full column width so objects anywhere in the deleted rows are
        // removed before the shift.
        int last = model.getColumnCount() - 1;

        removeObjectsInArea(model, firstRow, 0, firstRow + numRows - 1, last, editUndo);
        int lastRow = model.getUsedRowCount();
        for (int row = firstRow + numRows; row < lastRow; row++) {
            int lastColumn = model.getRowLength(row);
            for (int col = 0; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    // Subtracting numRows only happens for rows at or below firstRow + numRows, so
                    // row values set here are never below firstRow.
                    object.setCommentRow(row - numRows);
                    object.setCommentColumn(col);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartRow(ref.getStartRow() - numRows);
                        ref.setEndRow(ref.getEndRow() - numRows);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
    }

    /**
     * Column counterpart of deleteRows. Objects in the deleted columns are removed across all
     * rows, then anchors right of them move left by numColumns.
     */
    public static void deleteColumns(SheetModel2 model, int firstColumn, int numColumns, CompoundEdit editUndo) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return;
        } else if (shapes.getAllLayerObjects() == null) {
            return;
        }

        int last = model.getRowCount() - 1;

        removeObjectsInArea(model, 0, firstColumn, last, firstColumn + numColumns - 1, editUndo);

        int lastRow = model.getUsedRowCount();
        for (int row = 0; row < lastRow; row++) {
            int lastColumn = model.getRowLength(row);
            // Scanning starts at the first column after the deleted block, so an object at column
            // firstColumn + numColumns ends up at firstColumn.
            for (int col = firstColumn + numColumns; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row);
                    object.setCommentColumn(col - numColumns);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartColumn(ref.getStartColumn() - numColumns);
                        ref.setEndColumn(ref.getEndColumn() - numColumns);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
    }

    /**
     * Deletes a block and pulls cells below it up. Objects inside the block are removed, then
     * anchors in the same columns below the block move up by numRows.
     */
    public static void deleteBlockUp(SheetModel2 model, int firstRow, int firstColumn, int numRows, int numColumns, CompoundEdit editUndo) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return;
        } else if (shapes.getAllLayerObjects() == null) {
            return;
        }

        removeObjectsInArea(model, firstRow, firstColumn, firstRow + numRows - 1, firstColumn + numColumns - 1, editUndo);
        int lastRow = model.getUsedRowCount();
        for (int row = firstRow + numRows; row < lastRow; row++) {
            // Only the block's own columns move up; cells left or right of it keep their rows.
            for (int col = firstColumn + numColumns - 1; col >= firstColumn; --col) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row - numRows);
                    object.setCommentColumn(col);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartRow(ref.getStartRow() - numRows);
                        ref.setEndRow(ref.getEndRow() - numRows);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
    }

    /**
     * Deletes a block and pulls cells to its right left. Objects inside the block are removed,
     * then anchors in the same rows right of the block move left by numColumns.
     */
    public static void deleteBlockLeft(SheetModel2 model, int firstRow, int firstColumn, int numRows, int numColumns, CompoundEdit editUndo) {
        SheetShapeModel shapes = (SheetShapeModel) model.getShapeModel();
        int lID = model.getSheet().getObjectTable(0).getFirstIndex(20);
        if (hasLockFlag(model.getSheet())) {
            if (lID < 0 && shapes.getAllLayerObjects() == null)
                return;
        } else if (shapes.getAllLayerObjects() == null) {
            return;
        }

        removeObjectsInArea(model, firstRow, firstColumn, firstRow + numRows - 1, firstColumn + numColumns - 1, editUndo);
        // Rows are taken only from the block's own rows, bottom to top; columns run from just past
        // the block to each row's length.
        for (int row = firstRow + numRows - 1; row >= firstRow; --row) {
            int lastColumn = model.getRowLength(row);
            for (int col = firstColumn + numColumns; col < lastColumn; col++) {
                ISolidObject object = model.getShapeAt(row, col);
                if (object != null) {
                    object.setCommentRow(row);
                    object.setCommentColumn(col - numColumns);
                }

                /*将标签改变*/
                int refID = model.findCellIndex(row, col, 16249);
                if (refID >= 0) {
                    RevisionInfo info = (RevisionInfo) model.getSheet().getAttr(0, 20, refID);
                    if (info != null) {
                        CellRange ref = info.getSourceRange();
                        ref.setStartColumn(ref.getStartColumn() - numColumns);
                        ref.setEndColumn(ref.getEndColumn() - numColumns);
                        info.setSourceRange(ref);
                    }
                }
            }
        }
    }

    /**
     * Returns the shape found by getObjectByColumn(id) only when its object type is 10; a null
     * view or model, a negative id, a missing shape model or any other type gives null. The view
     * itself is only null-checked.
     */
    public static ISolidObject findTypedObject(SpreadsheetView view, SheetModel2 model, int id) {
        if (view == null || model == null || id < 0) {
            return null;
        }

        ISolidObject obj;
        SheetShapeModel shapes;
        shapes = (SheetShapeModel) model.getShapeModel();

        if (shapes == null)
            return null;

        obj = shapes.getObjectByColumn(id);

        if (obj == null || obj.getObjectType() != 10) {
            return null;
        }
        return obj;
    }

    /**
     * Reports whether the sheet's shape model has comments; a sheet without a shape model counts
     * as having none.
     */
    public static boolean isFlagSet(SheetModel2 model) {

        if (model.getShapeModel() != null)
            return ((SheetShapeModel) model.getShapeModel()).hasComments();
        else
            return false;
    }

    /**
     * The ShapeAnchorAction is constructed from obj before the point-change flag is set and before
     * positionCommentObject moves it to its stored row and column. The action is returned.
     */
    public static ActionList applyObjectChange(SheetModel2 sModel, ISolidObject obj) {
        ShapeAnchorAction action = new ShapeAnchorAction(obj);
        obj.setCommentPointChange(true);
        CommentShape.positionCommentObject(sModel, obj, obj.getCommentRow(), obj.getCommentColumn());

        return action;
    }

    /**
     * Resolves the sheet by index in the view and defers to hasValueAt.
     */
    public static boolean hasValueAtSheet(SpreadsheetView view, int sheet, int row, int column) {
        SheetModel2 sModel = view.getSheetByIndex(sheet);

        return hasValueAt(sModel, row, column);
    }

    //判断当前单元格是否存在有效的单元格属性
    public static boolean hasValueAt(SheetModel2 sModel, int row, int column) {
        // Relies on getCellKind returning -1 when neither key holds a valid id.
        int id = getCellKindAt(sModel, row, column);
        return (id != -1);
    }

    public static int getCellKindAt(SheetModel2 sModel, int row, int column) {
        CellData cell = sModel.getCellObject(row, column);
        return getCellKind(cell);
    }

    /**
     * Returns the key-32716 id when valid, else the key-32709 id when valid, else -1; a null or
     * non-AttributeCell cell gives -1.
     */
    public static int getCellKind(CellData cell) {

        if (cell instanceof AttributeCell) {
            int id = cell.getAttr(32716);
            if (IdUtil.isValidId(id)) {
                return id;
            }

            id = cell.getAttr(32709);
            if (IdUtil.isValidId(id)) {
                return id;
            }
        }
        return -1;
    }


    /**
     * Sheet-index form of getCellKindAt, using the view to resolve the model.
     */
    public static int getCellKindAtSheet(SpreadsheetView view, int sheet, int row, int column) {
        SheetModel2 sModel = view.getSheetByIndex(sheet);
        return getCellKindAt(sModel, row, column);
    }

    /**
     * 读取视图上的锁定标记，无高亮对象时为 false
     */
    private static boolean hasLockFlag(SpreadsheetView view) {
        // Entry 30 of the view is read as a RangeHighlighter, and its isLocked value is the flag.
        RangeHighlighter highlight = (RangeHighlighter) view.findEntry(30);
        boolean lockFlag = (highlight != null) ? highlight.isLocked() : false;
        return lockFlag;
    }
}
