/*
 * Undoable moves of document records that keep a location (sheet, row, column) in slots 3 to 5 of
 * their int[] at index 0. create() shifts every record inside a source block to a target origin
 * through moveRecords, and undo and redo rerun moveRecords in the reverse or forward direction.
 * startMove handles one record (itemData). If that record already has a sheet location, commitMove
 * takes it off that cell, puts back the saved value and resets the location to -1. Otherwise
 * commitMove writes a DataSeries at the target and stores the new location, and undo takes the
 * opposite branch. After each change the record manager is notified and the sheet is marked dirty.
 */
package app.sheet.view;

import app.format2.DataSeries;
import app.search.RangeHelper;
import app.sheet.calc.RecalcController;
import app.sheet.cells.FillTaskBase;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;
import emo.system.UndoRecord;
import game.commonkit.SheetFormulaUtil;
import sheet.edit.Command;
import app.edit.undo.UndoableEdit;

/**
 * 单元格中对象记录的移动命令，可撤销与重做。
 */
public class RangeMoveCommand extends Command {
    private int sheetIndex;
    private int row;
    private int col;
    private Document2 document;
    private int srcRow;
    private int srcEndRow;
    private int srcEndCol;
    private int spanRows;
    private int srcCol;
    /**
     * The single record moved by startMove; null for block moves made by create, and this choice
     * selects the branch in undo and redo.
     */
    private Object[] itemData;
    /**
     * Cell value replaced by the last applyMove, written back by the next reversing apply.
     */
    private Object previousValue;

    private RangeMoveCommand(Document2 doc) {
        this.document = doc;
    }

    /**
     * Moves first and builds the command only when moveRecords changed some record, so the result
     * can be null; the record lookup and sheet refresh run either way.
     */
    public static UndoableEdit create(SpreadsheetView view, int startRow, int startCol, int endRow, int endCol, int rowSpan, int targetSheet, int targetRow, int targetCol) {
        Document2 doc = view.getDocument();
        RangeMoveCommand cmd = null;
        if(moveRecords(doc, startRow, startCol, endRow, endCol, rowSpan, targetSheet, targetRow, targetCol)) {
            cmd = new RangeMoveCommand(doc);
            cmd.document = doc;
            cmd.srcRow = startRow;
            cmd.srcCol = startCol;
            cmd.srcEndRow = endRow;
            cmd.srcEndCol = endCol;
            cmd.spanRows = rowSpan;
            cmd.sheetIndex = targetSheet;
            cmd.col = targetRow;
            cmd.row = targetCol;
        }
        AppContext2 ctx = view.getAppContext();
        // startRow is used as a sheet index here, matching how moveRecords compares it against
        // each record's slot 3.
        UndoRecord rec = ctx.getRecordManager().findRecord(doc, view.getSheetByIndex(startRow));
        if(rec != null) {
            ctx.getRecordManager().applyRecord(doc, rec, true);
            ctx.getRecordManager().refreshSheet(doc, view.getSheetByIndex(targetSheet), true);
        }
        return cmd;
    }

    public static void startMove(Document2 doc, Object[] data, int x, int y) {
        int sheetIndex = -1;
        SheetModel2 sheet = null;
        // Negative coordinates skip the target lookup and leave sheetIndex at -1; findTarget can
        // redirect the cell, and a null result aborts the move.
        if (x >= 0 && y >= 0) {
            sheet = doc.getView().getActiveSheet();
            sheetIndex = sheet.getIndex();
            int[] pos = FillTaskBase.findTarget(sheet, x, y, 0);
            if(pos == null) {
                return;
            }
            x = pos[0];
            y = pos[1];
        }
        RangeMoveCommand cmd = new RangeMoveCommand(doc);
        cmd.itemData = data;
        cmd.sheetIndex = sheetIndex;
        cmd.col = y;
        cmd.row = x;
        // The source location comes from the record itself: sheet, row and column in slots 3 to 5.
        int[] range = (int[]) data[0];
        cmd.srcRow = range[3];
        cmd.srcEndRow = range[4];
        cmd.srcCol = range[5];
        // The target's current value is captured only when the sheet index is above 0.
        if (sheetIndex > 0) {
            cmd.previousValue = sheet.getCellValue(x, y);
        }
        // Applied at once, then passed to SheetFormulaUtil.applyToSheet together with the view.
        cmd.commitMove();
        SheetFormulaUtil.applyToSheet(cmd, doc.getView(), "移动应用");
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Reverses commitMove's branch: a record that had a location is placed back at it, and a
        // record that had none is taken off the target.
        if (this.itemData != null) {
            if (this.srcRow > 0) {
                this.applyMove(this.srcRow, this.srcEndRow, this.srcCol, false);
            } else {
                this.applyMove(this.sheetIndex, this.row, this.col, true);
            }
        } else {
            // Block move reversed: searches the target block on sheetIndex and shifts matches back
            // to the source origin.
            moveRecords(this.document, this.sheetIndex, this.col, this.row, this.col + this.srcEndCol - this.srcCol, this.row + this.spanRows - this.srcEndRow, this.srcRow, this.srcCol, this.srcEndRow);
            SheetModel2 sheet = this.document.getView().getSheetByIndex(this.sheetIndex);
            AppContext2 ctx = sheet.getSheet().getAppContext();
            UndoRecord rec = ctx.getRecordManager().findRecord(this.document, sheet);
            if (rec != null) {
                ctx.getRecordManager().applyRecord(this.document, rec, true);
                ctx.getRecordManager().refreshSheet(this.document, sheet, true);
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (this.itemData != null) {
            this.commitMove();
        } else {
            moveRecords(this.document, this.srcRow, this.srcCol, this.srcEndRow, this.srcEndCol, this.spanRows, this.sheetIndex, this.col, this.row);
            SheetModel2 sheet = this.document.getView().getSheetByIndex(this.sheetIndex);
            AppContext2 ctx = sheet.getSheet().getAppContext();
            UndoRecord rec = ctx.getRecordManager().findRecord(this.document, sheet);
            if (rec != null) {
                ctx.getRecordManager().applyRecord(this.document, rec, true);
                ctx.getRecordManager().refreshSheet(this.document, sheet, true);
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        this.document = null;
        this.itemData = null;
        this.previousValue = null;
    }

    /**
     * A record that already has a sheet location (slot 3 above 0) is taken off that cell;
     * otherwise it is placed at the target.
     */
    private void commitMove() {
        if (this.srcRow > 0) {
            this.applyMove(this.srcRow, this.srcEndRow, this.srcCol, true);
        } else {
            this.applyMove(this.sheetIndex, this.row, this.col, false);
        }
    }

    private void applyMove(int targetSheet, int targetRow, int targetCol, boolean restore) {
        if (this.document != null) {
            SpreadsheetView view = this.document.getView();
            AppContext2 ctx = view.getAppContext();
            SheetModel2 sheet = view.getSheetByIndex(targetSheet);
            if (sheet.isReadOnly()) {
                return;
            }
            ctx.getRecordManager().beginRecordChange(this.document, this.itemData);
            int[] data = (int[]) this.itemData[0];
            Object val = this.previousValue;
            // Swap: val gets the value saved by the previous apply, and the cell's current value
            // is kept for the next one.
            this.previousValue = sheet.getCellValue(targetRow, targetCol);
            this.document.updateRecord((String) this.itemData[2], data[1], this.itemData);
            if (restore) {
                // Taking the record off: a non-null result from getValuesWithData stops before the
                // cell is written; otherwise the saved value goes back and slots 3 to 5 become -1.
                if (view.getValuesWithData(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(targetRow, targetCol, targetRow, targetCol)}, val, 32) != null) {
                    return;
                }
                sheet.setCellValue(targetRow, targetCol, val);
                data[3] = -1;
                data[5] = -1;
                data[4] = -1;
                ctx.getRecordManager().setActiveRecord(this.document, 0, this.itemData);
            } else {
                // Placing: a non-null result from getCellValues stops before the cell is written;
                // otherwise the cell gets a DataSeries built from slots 1 and 2, and the record
                // gets its new location.
                if (view.getCellValues(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(targetRow, targetCol, targetRow, targetCol)}, 75) != null) {
                    return;
                }
                data[3] = targetSheet;
                data[4] = targetRow;
                data[5] = targetCol;
                val = new DataSeries(data[1], data[2]);
                sheet.setCellValue(targetRow, targetCol, val);
                ctx.getRecordManager().setActiveRecord(this.document, 0, null);
                RangeHelper.selectRange(ctx, this.document.getActiveSheet(), targetSheet, targetRow, targetCol, 1, 1);
            }
            ctx.getRecordManager().fireRecordChanged(this.document, this.itemData, false);
            notifyRecord(this.document, this.itemData, -1);
            ctx.getRecordManager().refreshRecord(this.document, this.itemData, true);
            // Recalculation receives both the value just replaced and the value written.
            RecalcController.applyValue(ctx, this.previousValue, this.document.getActiveSheet(), targetSheet, targetRow, targetCol, val);
            sheet.markDirty(33554432L);
            SheetOps.markDirty();
        }
    }

    private static void notifyRecord(Document2 doc, Object[] data, int index) {
        // A negative index means the position is unknown, so the records are searched backwards by
        // identity; e.g. a match at position 2 of 3 stops the loop with idx 2, while no match or
        // no records gives 0.
        int idx = index;
        if (idx < 0) {
            Object[][] records = doc.getRecords();
            if(records != null) {
                idx = records.length;
                // search backwards for the record's position in the list
                while(idx-- > 0 && data != records[idx]) {   }
            }
            if(idx < 0) {
                idx = 0;
            }
        }
        doc.getView().getAppContext().getRecordManager().updateRecordIndex(doc, null, idx, data);
    }

    /**
     * Each record whose slot 3 equals srcLeft, whose slot 4 lies in srcRight..srcRow and whose
     * slot 5 lies in srcTop..srcBottom moves to sheet dstLeft, keeping its offset within the
     * block. E.g. srcRight 2, dstRow 7 and a slot 4 of 4 give 9. Returns whether any record moved.
     */
    private static boolean moveRecords(Document2 doc, int srcLeft, int srcTop, int srcRight, int srcBottom, int srcRow, int dstLeft, int dstTop, int dstRow) {
        Object[][] records = doc.getRecords();
        boolean modified = false;
        // A sheet index of 0 or below on either side moves nothing.
        if (records != null && srcLeft > 0 && dstLeft > 0) {
            int idx = records.length;
            while(idx-- > 0) {
                Object[] data = records[idx];
                int[] range = (int[]) data[0];
                if(range[3] == srcLeft) {
                    int r = range[4];
                    if(r >= srcRight && r <= srcRow) {
                        int c = range[5];
                        if(c >= srcTop && c <= srcBottom) {
                            range[3] = dstLeft;
                            range[4] = r + dstRow - srcRight;
                            range[5] = c + dstTop - srcTop;
                            // Only a change of sheet updates the document's record and fires a
                            // change event.
                            if(srcLeft != dstLeft) {
                                doc.updateRecord((String) data[2], range[1], data);
                                doc.getView().getAppContext().getRecordManager().fireRecordChanged(doc, data, false);
                            }
                            notifyRecord(doc, data, idx);
                            modified = true;
                        }
                    }
                }
            }
        }
        return modified;
    }
}
