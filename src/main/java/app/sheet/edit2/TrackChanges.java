/*
 * Records cell-level revisions for one spreadsheet view and keeps them as a numbered history. As a
 * calc-event listener, applyStyle runs twice per action: on the "before" call it saves cell values
 * into cellSnapshots, and on the "after" call it compares them with the current values and stores
 * one RevisionInfo per cell in row 20 of door data 0. Slot 0 of that row holds a summary text, and
 * attribute 16249 on each cell holds the index of the record that touched it, which tooltips,
 * highlighting, merging and reverts read back. The static changeCount and limitReached are shared
 * by every instance: record methods increment the counter, and batch code passes it to
 * ArrayCommandRedo, ArrayCommandUndo or MoveAction and then resets both.
 */
package app.sheet.edit2;

import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.spreadsheet.ArrayFormulaInfo;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.protect.dialog.ConflictDialog;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.RangeEditHandler;
import g.a4.formula.eval.DateTimeUtil;
import g.a4.formula.eval.FormulaBuilder;
import formula.eval.FormulaFormatter;
import app.sheet.fill.RangeHighlighter;
import app.sheet.paste.CellClipboardOps;
import app.names.CellRangeObject;
import app.sheet.paste.ClipItemFactory;
import g.a4.n.paste.SheetCopier;
import app.sheet.border2.CellArrayUndo;
import app.sheet.edit.ProtectionHandler;
import app.sheet.view.SheetView;
import app.bitset.RangeIterator;
import app.chart.data.ChartObject;
import app.media.MediaObject;
import app.numfmt.ArgSeparator;
import g.drawing.model.DrawingObject;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.office.options.ReviewLabels;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens to calc events of the view passed to the constructor. getLayoutMode returns 19, and the
 * static helpers find the instance for a view with findEntry(19), creating one when none is
 * registered.
 */
public class TrackChanges extends SheetEventAdapter
{
   /**
    * Number of records added since the last reset. recordCellEdit, recordChange,
    * recordChangeQuietly, storeRecord and storeChange increment it; recordUncounted and
    * appendRecordWithNotice do not. Because it is static, a batch that records on two views in
    * turn must reset it in between, as trackCellMove does after each ArrayCommandUndo.
    */
   public static int changeCount;
   /**
    * Set once the history is full so the warning box appears once. While it is true,
    * recordCellEdit, recordChange, recordChangeQuietly, recordUncounted and storeRecord return
    * without storing anything. The batch methods set it back to false when they start or finish.
    */
   public static boolean limitReached;
   /**
    * Highest record index allowed. Slot 0 of row 20 holds the summary, so records occupy slots
    * from 1. When the row already has 1025 slots, the next index would be 1025 and is refused.
    */
   public static final int MAX_HISTORY = 1024;
   public static long lastChangeStamp;
   
   private SpreadsheetView sheet;
   /**
    * Maps a SheetModel2 to a HashMap. The value paths key that map by the packed long (row << 32 |
    * column) and store pre-action cell values. restoreRange keys the same kind of map by CellRange
    * and stores int[][] grids of attribute-16249 indices. Both kinds share this outer table.
    */
   private Hashtable cellSnapshots = new Hashtable<>();
   /**
    * Cached tracking state. Only fillRange writes it, and only when no range highlighter is
    * active; the rest of the class calls the isTrackingOn() method, which reads the attribute
    * again on every call.
    */
   private boolean isTrackingOn;
   /**
    * When true, shiftRecords and shiftRecordsAcrossSheets reuse each record's stored move state
    * instead of working it out again from the moved block.
    */
   static boolean copyMode;
   /**
    * Colour that highlightChange gives to the row and column headers of changed ranges.
    * clearHighlight sets them back to black.
    */
   public static final Color highlightColor = ColorUtil.getColor(177, 33, 9);
   
   /**
    * Registering as a listener is what makes applyStyle, fetchValue and fillRange run for this
    * view. addRecordWithNotice and getTooltip rely on this when they just construct an instance
    * and drop the reference.
    */
   public TrackChanges(SpreadsheetView view){
      sheet = view;
      view.addEventListener(this);
   }
   
   @Override
   public void applyStyle(CalcEvent event, CompoundEdit edit){
      // With tracking off nothing is snapshotted, so a later after call finds no map in
      // cellSnapshots and records nothing.
      if(!isTrackingOn())
         return;
      int id = event.getActionId();
      SheetModel2[] sheets = event.getSheets();
      CellRange[] ranges = event.getRanges();
      boolean before = event.isBefore();
      
      // Action ids are compared as plain numbers. The ids in the first group only snapshot and
      // compare values, 31 and 45 take the frame-based path, and 32 and 108 break out to the value
      // comparison at the bottom.
      switch(id){
         case 20:
         case 22:
         case 25:
         case 26:
         case 27:
         case 79:
            updateSheets(sheets, ranges, before, edit);
            return;
         case 31: {
            // The mode may come as a boxed Integer or as the first element of an int array; any
            // other value leaves it at 0.
            Object value = event.getValue();
            int mode = 0;
            
            if(value instanceof Integer)
               mode = (Integer)value;
            else if(value instanceof int[])
               mode = ((int[])value)[0];
            // In mode 3 nothing is done on the before call. After the action, replayRanges records
            // each cell of the ranges with the same value as old and new, and no frame tracking or
            // tag follows.
            if(mode == 3){
               if(!before)
                  replayRanges(sheets, ranges, event.getSourceSheets(), event.getSourceRanges(), edit);
               return;
            }
            // Every other mode uses the source ranges to split the affected area into bands around
            // them, and then marks the event so later handling can see the tag.
            trackRanges(sheets, ranges, event.getSourceSheets(), event.getSourceRanges(), before, edit);
            event.setTag("TrackOperate");
            return;
         }
         // After processRanges has handled the move records and attribute grids, the break falls
         // through to updateSheets, so the same ranges are also snapshotted and compared by value.
         case 32:
            processRanges(sheets, ranges, event.getSourceSheets(), event.getSourceRanges(), before, edit);
            break;
         // Same frame-based tracking as case 31, but without the mode check or the tag.
         case 45:
            trackRanges(sheets, ranges, event.getSourceSheets(), event.getSourceRanges(), before, edit);
            return;
         // This id only breaks out of the switch to the plain value comparison at the bottom.
         case 108:
            break;
         default:
            return;
      }
      // Reached only from cases 32 and 108.
      updateSheets(sheets, ranges, before, edit);
   }
   
   /**
    * Pairs the n-th target sheet with the n-th source sheet, so sheetArray2 must have at least as
    * many entries as sheetArray.
    */
   private void replayRanges(SheetModel2[] sheetArray, CellRange[] ranges, SheetModel2[] sheetArray2, CellRange[] ranges2, CompoundEdit edit){
      int size = sheetArray.length;
      for(int n = 0; n < size; n ++){
         replayCellRanges(sheetArray[n], ranges, sheetArray2[n], ranges2, edit);
      }
   }
   
   private void replayCellRanges(SheetModel2 previousSheet, CellRange[] previous, SheetModel2 undoSheet, CellRange[] undo, CompoundEdit edit){
      int sheetIndex = previousSheet.getIndex();
      // Last used row and column indices of the undo sheet. A used row count of 10 gives row 9.
      int col = undoSheet.getUsedColumnCount() - 1, row = undoSheet.getUsedRowCount() - 1;
      int dim = previous.length;
      for(int n = 0; n < dim; n ++){
         CellRange previousRange = previous[n];
         CellRange undoRange = undo[n];
         // A range with 1048576 rows or 16384 columns spans the whole height or width. For such a
         // range the loops below are limited to the used area instead of visiting every row or
         // column.
         boolean changeIndex = undoRange.getRowCount() == 1048576 || undoRange.getColumnCount() == 16384;
         int row2 = previousRange.getEndRow(), col2 = previousRange.getEndColumn();
         for(int ii = previousRange.getStartRow(); ii <= row2; ii ++){
            for(int jj = previousRange.getStartColumn(); jj <= col2; jj ++){
               // Example: an undo range that is a whole column while the undo sheet uses 10 rows,
               // so row is 9. Cells at rows 0 to 9 are recorded, and rows 10 and beyond are
               // skipped.
               if(!changeIndex || ii <= row && jj <= col){
                  Object value = previousSheet.getValue(ii, jj);
                  // Uses the same value as old and new, so the record links the cell to a history
                  // entry without describing a value change.
                  int index = recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                        value, value, ii, jj, sheet));
                  // The attribute-undo step for this single cell is added to the compound edit
                  // before the attribute is overwritten on the next line.
                  edit.addEdit(new CellArrayUndo(previousSheet, ii, jj, ii, jj, 16249));
                  previousSheet.setCellAttributeRange(ii, jj, 16249, index);
               }
            }
         }
      }
      // Hands the number of records just added to the redo step, then clears the shared counter
      // and limit flag for the next batch.
      edit.addEdit(new ArrayCommandRedo(sheet, changeCount));
      changeCount = 0;
      limitReached = false;
   }
   
   /**
    * For each sheet, pairs undo[k] with previous[k]. When the undo range does not contain the
    * source range, the whole undo range is compared by value. Otherwise trackRangeEdit handles the
    * band around the source range. Without source ranges, every undo range is compared by value.
    * The four CellRange objects are allocated once and reused for every pair.
    */
   private void trackRanges(SheetModel2[] undoSheetArray, CellRange[] undo, SheetModel2[] previousSheetArray, CellRange[] previous, boolean redo, CompoundEdit compoundEdit){
      int sheetLen = undoSheetArray.length;
      CellRange p1 = new CellRange(), p2 = new CellRange(), p3 = new CellRange(), p4 = new CellRange();
      CellRange[] res = new CellRange[] { p1, p2, p3, p4 };
      for(int n = 0; n < sheetLen; n ++){
         if(previous != null){
            for(int k = 0; k < undo.length; k ++){
               // contains checks that all four source bounds lie inside the undo range.
               if(!undo[k].contains(previous[k].getStartRow(), previous[k].getStartColumn(), previous[k].getEndRow(), previous[k].getEndColumn()))
                  updateCellRange(undoSheetArray[n], undo[k].getStartRow(), undo[k].getStartColumn(), undo[k].getEndRow(), undo[k].getEndColumn(), redo, compoundEdit);
               else
                  trackRangeEdit(undoSheetArray[n], undo[k], undoSheetArray[n], previous[k], p1, p2, p3, p4, res, redo, compoundEdit);
            }
         }
         else clearRangeOnSheet(undoSheetArray[n], undo, redo, compoundEdit);
      }
   }
   
   /**
    * Covers the parts of undo outside currentRange with up to four bands. The before call stores
    * their values in the per-sheet map; the after call records each banded cell against its stored
    * value and links the cell to the new record. Cells inside currentRange are not part of any
    * band.
    */
   private void trackRangeEdit(SheetModel2 undoSheet, CellRange undo, SheetModel2 currentSheet, CellRange currentRange, CellRange p1, CellRange p2, CellRange p3, CellRange p4, CellRange[] res, boolean redo, CompoundEdit compoundEdit){
      // Null on the first before call for this sheet; the map is created lazily inside the loop.
      HashMap cells = (HashMap)cellSnapshots.get(undoSheet);
      SpreadsheetView view = undoSheet.getSheet();

      // Example: undo rows 0-9 cols 0-9 and current rows 3-5 cols 2-4. p1 becomes rows 0-2 cols
      // 0-9, p2 rows 3-5 cols 0-1, p3 rows 3-5 cols 5-9 and p4 rows 6-9 cols 0-9. When current
      // touches an edge, that band has its end before its start, and the loops over it do not run.
      p1.setBounds(undo.getStartRow(), undo.getStartColumn(), currentRange.getStartRow() - 1, undo.getEndColumn());
      p2.setBounds(currentRange.getStartRow(), undo.getStartColumn(), currentRange.getEndRow(), currentRange.getStartColumn() - 1);
      p3.setBounds(currentRange.getStartRow(), currentRange.getEndColumn() + 1, currentRange.getEndRow(), undo.getEndColumn());
      p4.setBounds(currentRange.getEndRow() + 1, undo.getStartColumn(), undo.getEndRow(), undo.getEndColumn());
      // The before call: copy each band's values into the map, then return without recording
      // anything.
      if(redo){
         int i = 0;
         int row2, row, col2, col;
         while(true){
            if(i >= res.length)
               return;
            row2 = res[i].getEndRow();
            row = res[i].getStartRow();
            col2 = res[i].getEndColumn();
            col = res[i].getStartColumn();

            // Created here rather than before the loop so that a sheet gets a map only when the
            // before call actually runs.
            if(cells == null){
               cells = new HashMap<>();
               cellSnapshots.put(undoSheet, cells);
            }
            // large parts are read through the cell iterator below
            if(row2 - row + 1 >= 16383 || col2 - col + 1 >= 16383)
               break;
            // Bands with 16383 or more rows or columns break out to the iterator path below, which
            // visits only stored cells instead of every address.
            for(int ii = row; ii <= row2; ii ++){
               // Packs the row into the high 32 bits, and the column is OR-ed into the low bits.
               // Row 2, column 5 gives 2·2³² + 5 = 8589934597, the same key the after call
               // rebuilds.
               long left = (long)ii << 32;
               for(int jj = col; jj <= col2; jj ++){
                  cells.put(left | jj, undoSheet.getValue(ii, jj));
               }
            }
            i ++;
         }
         // Walks only the stored cells of the large band. startIndex and endIndex give the row and
         // column that build the same packed key.
         RangeIterator cellIterator = undoSheet.getRangeView(row, col, row2, col2);
         while(cellIterator.hasNext()){
            cells.put((long)cellIterator.startIndex() << 32 | cellIterator.endIndex(), ((CellData)cellIterator.next()).getValue());
         }
         return;
      }
      // No before call ran for this sheet, so there is nothing to compare against.
      if(cells == null)return;
      
      // Counts only this batch, so the redo step added at the end gets just these records.
      changeCount = 0;
      p1.setBounds(undo.getStartRow(), undo.getStartColumn(), currentRange.getStartRow() - 1, undo.getEndColumn());
      p2.setBounds(currentRange.getStartRow(), undo.getStartColumn(), currentRange.getEndRow(), currentRange.getStartColumn() - 1);
      p3.setBounds(currentRange.getStartRow(), currentRange.getEndColumn() + 1, currentRange.getEndRow(), undo.getEndColumn());
      p4.setBounds(currentRange.getEndRow() + 1, undo.getStartColumn(), undo.getEndRow(), undo.getEndColumn());
      for(int i = 0; i < res.length; i ++){
         int row2 = res[i].getEndRow();
         int row = res[i].getStartRow();
         int col2 = res[i].getEndColumn();
         int col = res[i].getStartColumn();
         // When undo does not contain currentRange, the band split has no meaning, and the whole
         // undo range replaces the band for this pass.
         if(!undo.contains(currentRange.getStartRow(), currentRange.getStartColumn(), currentRange.getEndRow(), currentRange.getEndColumn())){
            row2 = undo.getEndRow();
            row = undo.getStartRow();
            col2 = undo.getEndColumn();
            col = undo.getStartColumn();
         }
         // Same size threshold as the before call: small ranges are visited cell by cell, large
         // ones through the iterator.
         if(row2 - row + 1 < 16383 && col2 - col + 1 < 16383){
            for(int ii = row; ii <= row2; ii ++){
               long left = (long)ii << 32;

               for(int jj = col; jj <= col2; jj ++){
                  // remove returns the old value and also takes it out of the map. A cell with no
                  // stored entry gets null as its old value.
                  Object previousvalue = cells.remove(Long.valueOf(left | jj));
                  Object value = undoSheet.getValue(ii, jj);
                  int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", undoSheet.getIndex(),
                        previousvalue, value, ii, jj, view));
                  // Only a non-negative index is written, so a refused record (-1) leaves the
                  // cell's existing link unchanged.
                  if(index >= 0)
                     undoSheet.setCellAttributeRange(ii, jj, 16249, index);
               }
            }
         }
         else {
            RangeIterator cellIterator = undoSheet.getRangeView(row, col, row2, col2);

            while(cellIterator.hasNext()){
               int rowIndex = cellIterator.startIndex();
               int colIndex = cellIterator.endIndex();
               Object previousValue = cells.remove(Long.valueOf((long)rowIndex << 32 | colIndex));
               Object value2 = undoSheet.getValue(rowIndex, colIndex);
               int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格",
                     undoSheet.getIndex(), previousValue, value2, rowIndex, colIndex, view));
               if(index >= 0)
                  undoSheet.setCellAttributeRange(rowIndex, colIndex, 16249, index);
            }
         }
      }
      // Drops any entries that were not consumed, so the next before call starts from an empty
      // map.
      cells.clear();
      // The redo step gets this batch's count. A null compound edit skips it, but the counter is
      // still reset.
      if(compoundEdit != null)compoundEdit.addEdit(new ArrayCommandRedo(sheet, changeCount));
      changeCount = 0;
      // Marks the sheet dirty with the same flag value used by every recording path in this class.
      undoSheet.markDirty(0x10000000000L);
   }
   
   /**
    * Pairs the n-th sheet of the first array with the n-th of the second, passing both full range
    * arrays each time.
    */
   private void processRanges(SheetModel2[] undoModelArray, CellRange[] undoRangeArray, SheetModel2[] incomingModelArray, CellRange[] incomingRangeArray, boolean redo, CompoundEdit compoundEdit){
      int sheetLen = undoModelArray.length;
      for(int n = 0; n < sheetLen; n ++){
         restoreRange(undoModelArray[n], undoRangeArray, incomingModelArray[n], incomingRangeArray, redo, compoundEdit);
      }
   }
   
   /**
    * Handles move actions. On the before call, it records the move through trackCellMove and then
    * saves the attribute-16249 grids of both ranges, keyed by range. On the after call, it writes
    * those grids back so both ranges keep the indices trackCellMove assigned, whatever the action
    * did to the attribute.
    */
   private void restoreRange(SheetModel2 previousSheet, CellRange[] previousRangeArray, SheetModel2 undoSheet, CellRange[] undoRangeArray, boolean redo, CompoundEdit compoundEdit){
      // The tracker of the incoming sheet's view, which can differ from this one when a move
      // crosses documents.
      TrackChanges changes = (TrackChanges)undoSheet.getSheet().findEntry(19);
      RangeHighlighter highlighter;
      int i;
      
      // Goes on when either tracker is on, and returns only when both are off.
      if(changes == null || !changes.isTrackingOn()){
         if(!isTrackingOn())
            return;
      }
      highlighter = (RangeHighlighter)sheet.findEntry(30);
      // An active range highlighter blocks tracking unless the paste is internal; trackSheetMove
      // and recordMove apply the same rule.
      if(highlighter != null && highlighter.isActive() && !ClipItemFactory.isInternalPaste())
         return;
      // A first range spanning 1048576 rows and 16384 columns means a whole sheet moved. That case
      // is handled as a sheet move on the before call, and the after call does nothing.
      if(undoRangeArray[0].getRowCount() == 1048576 && undoRangeArray[0].getColumnCount() == 16384){
         if(redo)trackSheetMove(undoSheet, previousSheet, compoundEdit);
         return;
      }
      int arrayLength = previousRangeArray.length;
      // Before call: record each moved pair, then save index grids for the after call.
      if(redo){
         for(i = 0; i < arrayLength; i ++){
            CellRange previousRange = previousRangeArray[i];
            CellRange undoRange = undoRangeArray[i];
            // Records the move and writes the new record's index into both ranges. The grids saved
            // below therefore contain those indices.
            trackCellMove(previousSheet, previousRange, undoSheet, undoRange, compoundEdit);
            if(changes != null && changes.isTrackingOn()){
               // A grid of the incoming range is saved only when that sheet's own tracker is on,
               // and a grid of the first range only when this tracker is on.
               int[][] cells2 = snapshotCells(undoSheet, undoRange.getStartRow(), undoRange.getStartColumn(), undoRange.getEndRow(), undoRange.getEndColumn());
               HashMap map = (HashMap)cellSnapshots.get(undoSheet);
            
               if(map == null){
                  map = new HashMap<>();
                  cellSnapshots.put(undoSheet, map);
               }
               map.put(undoRange, cells2);
            }
            // The grid is stored in this instance's cellSnapshots even when it belongs to the
            // other view's sheet.
            if(isTrackingOn()){
               int[][] cells1 = snapshotCells(previousSheet, previousRange.getStartRow(), previousRange.getStartColumn(), previousRange.getEndRow(), previousRange.getEndColumn());
               HashMap map = (HashMap)cellSnapshots.get(previousSheet);
            
               if(map == null){
                  map = new HashMap<>();
                  cellSnapshots.put(previousSheet, map);
               }
               map.put(previousRange, cells1);
            }
         }
         return;
      }
      // The after call first recolours headers from the history, then puts the saved index grids
      // back.
      changes.refreshHighlights();
      for(i = 0; i < arrayLength; i ++){
         CellRange previousRange = previousRangeArray[i];
         CellRange undoRange = undoRangeArray[i];
         // The whole per-sheet map is taken out of cellSnapshots. When both sides are the same
         // sheet, that one map also serves the lookup of the first range's grid.
         HashMap map = (HashMap)cellSnapshots.remove(undoSheet);
         int[][] cells2 = map != null ? (int[][])map.remove(undoRange) : null;
         if(undoSheet != previousSheet)
            map = (HashMap)cellSnapshots.remove(previousSheet);
         int[][] cells1 = map != null ? (int[][])map.remove(previousRange) : null;
         // Writes each saved index back cell by cell over the same bounds the grid was taken from.
         if(cells2 != null)restoreCells(undoSheet, cells2, undoRange.getStartRow(), undoRange.getStartColumn(), undoRange.getEndRow(), undoRange.getEndColumn());
         if(cells1 != null)restoreCells(previousSheet, cells1, previousRange.getStartRow(), previousRange.getStartColumn(), previousRange.getEndRow(), previousRange.getEndColumn());
      }
   }
   
   @Override
   public Object fetchValue(CalcEvent event, boolean undo){
      // With tracking off, every action is allowed.
      if(!isTrackingOn())
         return null;
      int id = event.getActionId();
      Object val = event.getValue();
      
      // Which action ids block is fixed by this switch. The keys are passed through to MessageBox
      // unchanged.
      switch(id){
         case 27:
            return getBlockMessage(event.getSheets(), undo);
         case 31:
            // Action 31 is blocked only when its value is a File; any other value lets it through.
            if(val instanceof File){
               if(undo)
                  MessageBox.show("w10087");
               return "w10087";
            }
            return null;
         // These ids get Boolean false instead of null, so callers that check for null still see a
         // non-null result.
         case 43:
         case 50:
         case 51:
         case 54:
            return false;
         case 60:
            // Blocked unless the event value is the Integer 31, so a missing or non-Integer value
            // (-1) also blocks.
            int opId = (val instanceof Integer) ? ((Integer)val).intValue() : -1;
            
            if(opId == 31)
               return null;
            if(undo)
               MessageBox.show("w11126");
            return "w11126";
         // Action 80 is blocked whenever tracking is on.
         case 80:
            if(undo)
               MessageBox.show("w10454");
            return "w10454";
         default:
            return null;
      }
   }
   
   /**
    * Looks at the active cell position on each given sheet, from last to first. The first sheet
    * whose value there is a SheetStorage of size 2 blocks the action.
    */
   private Object getBlockMessage(SheetModel2[] sheetArray, boolean undo){
      for(int n = sheetArray.length - 1; n >= 0; n --){
         Object val = sheetArray[n].getValue(sheet.getActiveRow(), sheet.getActiveColumn());
         
         // The size check is the only condition; other storage sizes or values at that cell allow
         // the action.
         if(val instanceof SheetStorage && ((SheetStorage)val).getSize() == 2){
            if(undo)
               MessageBox.show("w10203");
            return "w10203";
         }
      }
      return null;
   }
   
   private boolean isTrackingOn(){
      // Tracking is on only when attribute (600010, 1, 1) is Boolean true and
      // SheetFormulaUtil.readOnly is false. While flushEdits or the move methods hold readOnly
      // true around commitEdit, this returns false, so applyStyle and fetchValue do nothing during
      // that window.
      Object val = sheet.getAttr(600010, 1, 1);
      if(val instanceof Boolean && (Boolean)val &&
            !SheetFormulaUtil.readOnly)
         return true;
      return false;
   }
   
   @Override
   public void fillRange(SheetModel2 model, CellRange[] cellRange, int type, int id, int actionId, Object eventValues){
      RangeHighlighter highlighter = (RangeHighlighter)sheet.findEntry(30);
      boolean trackingOn = isTrackingOn();
      ActionManager actionManager = sheet.getAppContext().getActionManager();
      
      // While a range highlighter is active, the first two commands and the cached field keep
      // their previous state; the rest are updated in every case.
      if(highlighter == null || !highlighter.isActive()){
         actionManager.setStatusByFlag(8388608, trackingOn ? 0x8000000 : -0x8000001);
         actionManager.setEnabledState(174, trackingOn ? -0x8000001 : 0x8000000);
         isTrackingOn = trackingOn;
      }
      actionManager.setEnabledState(110, trackingOn ? 0x8000000 : -0x8000001);
      // These two commands are enabled only when a shape is selected and tracking is on.
      actionManager.setItemDisabled(320, !model.isShapeSelected() || !trackingOn);
      actionManager.setItemDisabled(1132, !model.isShapeSelected() || !trackingOn);
   }
   
   @Override
   public void markFlags(int[] sheetIndices, boolean[][] multipleSelection){
   }
   
   @Override
   public void dispose(){
   }
   
   @Override
   public int getLayoutMode(){
      // The key under which findEntry(19) looks this tracker up elsewhere in the class.
      return 19;
   }
   
   /**
    * Builds year-month-day from the first three fields of DateTimeUtil.now(). Month and day below
    * 10 get a leading zero, so 3 and 7 become "03" and "07"; the year is appended as is.
    */
   public static String getDateText(){
      int[] time = DateTimeUtil.now();
      StringBuffer buffer = new StringBuffer();
      
      buffer.append(time[0]).append('-').append((time[1] < 10) ? "0" + time[1]: time[1]).append('-').append((time[2] < 10) ? "0" + time[2] : time[2]);
      return buffer.toString();
   }
   
   /**
    * Builds hour:minute from fields 3 and 4, each padded to two digits, so 9 and 5 become "09:05".
    */
   public static String getTimeText(){
      int[] time = DateTimeUtil.now();
      StringBuffer buffer = new StringBuffer();
      
      if(time[3] < 10)
         buffer.append('0');
      buffer.append(time[3]);
      buffer.append(':');
      if(time[4] < 10)
         buffer.append('0');
      buffer.append(time[4]);
      return buffer.toString();
   }
   
   /**
    * Same steps as recordChange, but it does not increment changeCount. trackSheetMove and
    * mergeHistory use it for records that are not part of a counted batch. Returns the new record
    * index, or -1 when nothing was stored.
    */
   public int recordUncounted(RevisionInfo info){
      // Records whose source or target sheet index is 100000 or more are never stored.
      if(!isValidChange(info))
         return -1;
      // Commits any pending cell edit first, so the history holds the committed value.
      flushEdits();
      // The strict gate also refuses changes between two embedded objects of the same kind with
      // the same text.
      if(limitReached || !canRecordStrict(sheet, info))
         return -1;
      
      String value = sheet.getAppContext().getOptions().getUserName();
      addAuthor(sheet, value);
      // The row length is used as the next free slot. With the summary in slot 0 and records in 1
      // to 4, the length is 5 and the new record goes to slot 5.
      int changecount = sheet.getDoorData(0).getRowLength(20);
      
      // An empty row gives 0. It is raised to 1 because slot 0 is reserved for the summary text.
      if(changecount == 0)
         changecount ++;
      // The warning is shown once; later refusals return -1 silently until something resets
      // limitReached.
      if(changecount > MAX_HISTORY){
         if(!limitReached){
            MessageBox.show("w10375");
            limitReached = true;
         }
         return -1;
      }
      
      // The title is set before highlighting and storage, so any reader of the stored record sees
      // the "author,date time:" prefix.
      setRecordHeader(info);
      // Header colouring applies only when the highlight filter and the scope filters accept the
      // record.
      if(isHighlighted(info, sheet))
         highlightChange(info);
      // The record keeps its own slot number, which findRelated, sortChangesByIndex and
      // markHandled read back.
      info.setIndex(changecount);
      sheet.setAttr(0, 20, changecount, info);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      // Slot 0 is rewritten after every record, so it always carries the time of the latest stored
      // change.
      sheet.setAttr(0, 20, 0, buf.toString());
      return changecount;
   }
   
   /**
    * Static entry point that always shows the limit warning.
    */
   public static int addRecord(SpreadsheetView view, RevisionInfo info){
      return addRecordWithNotice(view, info, true);
   }
   
   public static int addRecordWithNotice(SpreadsheetView view, RevisionInfo info, boolean notify) {
      // When the view has no tracker yet, one is created; its constructor also registers it as a
      // listener of the view.
      TrackChanges changes = (TrackChanges)view.findEntry(19);
      
      if(changes == null)
         changes = new TrackChanges(view);
      return changes.appendRecordWithNotice(info, notify);
   }
   
   public int appendRecord(RevisionInfo info){
      return appendRecordWithNotice(info, true);
   }
   
   /**
    * Unlike the other record methods, it takes the author from the record instead of the user
    * option, checks neither limitReached nor the canRecord gates at entry, shows the limit warning
    * only when notify is true, and leaves changeCount untouched.
    */
   public int appendRecordWithNotice(RevisionInfo info2, boolean notify){
      if(!isValidChange(info2))return -1;
      flushEdits();
      // The record's own author is added to the reviewer list, so imported records keep their
      // original authors in the author filters.
      addAuthor(sheet, info2.getAuthor());
      int n = sheet.getDoorData(0).getRowLength(20);
      if(n == 0)
         n ++;
      // Even with notify false, limitReached is set, so the silent refusal still stops the record
      // methods that check it.
      if(n > MAX_HISTORY){
         if(!limitReached){
            if(notify)
               MessageBox.show("w10375");
            limitReached = true;
         }
         return -1;
      }
      
      setRecordHeader(info2);
      if(isHighlighted(info2, sheet))
         highlightChange(info2);
      info2.setIndex(n);
      sheet.setAttr(0, 20, n, info2);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      sheet.setAttr(0, 20, 0, buf.toString());
      return n;
   }
   
   /**
    * Walks sheets from last to first and hands every range to the per-sheet pass.
    */
   private void updateSheets(SheetModel2[] sheetArray, CellRange[] ranges, boolean redo, CompoundEdit compoundEdit){
      for(int n = sheetArray.length - 1; n >= 0; n --){
         clearRangeOnSheet(sheetArray[n], ranges, redo, compoundEdit);
      }
   }
   
   private void clearRangeOnSheet(SheetModel2 model, CellRange[] ranges, boolean redo, CompoundEdit compoundEdit){
      // Ranges are also processed from last to first.
      for(int n = ranges.length - 1; n >= 0; n --){
         CellRange range = ranges[n];
         updateCellRange(model, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), redo, compoundEdit);
      }
   }
   
   /**
    * The basic value-compare step. The before call stores cell values under packed keys; the after
    * call records every visited cell with its stored value as old and its current value as new.
    * There is no equality check here; canRecordStrict only drops pairs of same-kind embedded
    * objects with equal text.
    */
   private void updateCellRange(SheetModel2 model, int startRow, int startCol, int endRow, int endCol, boolean redo, CompoundEdit compoundEdit){
      HashMap cells = (HashMap)cellSnapshots.get(model);
      if(redo){
         if(cells == null){
            cells = new HashMap<>();
            cellSnapshots.put(model, cells);
         }
         // Below 16383 rows and columns, every address is stored, empty ones included (as null),
         // so a cell filled by the action has a null old value.
         if(endRow - startRow + 1 < 16383 && endCol - startCol + 1 < 16383){
            for(int ii = startRow; ii <= endRow; ii ++){
               long left = (long)ii << 32;
               for(int jj = startCol; jj <= endCol; jj ++){
                  cells.put(left | jj, model.getValue(ii, jj));
               }
            }
            return;
         }
         // Large ranges store only cells that exist, which keeps whole-column selections from
         // visiting over a million addresses.
         RangeIterator cellIterator = model.getRangeView(startRow, startCol, endRow, endCol);
         while(cellIterator.hasNext()){
            cells.put((long)cellIterator.startIndex() << 32 | cellIterator.endIndex(), ((CellData)cellIterator.next()).getValue());
         }
         return;
      }
      // No before call for this sheet means there is nothing to compare.
      if(cells == null)return;
      // Starts a fresh count and clears the limit flag, so the batch can record again after an
      // earlier refusal.
      changeCount = 0;
      limitReached = false;
      SpreadsheetView view = model.getSheet();
      // Uses the same threshold as the before call, so both calls visit the same kind of cell set.
      if(endRow - startRow + 1 < 16383 && endCol - startCol + 1 < 16383){
         for(int ii = startRow; ii <= endRow; ii ++){
            for(int jj = startCol; jj <= endCol; jj ++){
               Object previousValue = cells.remove(Long.valueOf((long)ii << 32 | jj));
               Object value = model.getValue(ii, jj);
               // The record carries the sheet index, old and new values, the cell position and the
               // view. A non-negative result is the slot the cell is then linked to.
               int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格",
                     model.getIndex(), previousValue, value, ii, jj, view));
               if(index >= 0)
                  model.setCellAttributeRange(ii, jj, 16249, index);
            }
         }
      }
      else {
         // On this path the stored value is read with get, not remove; the clear below drops the
         // map anyway.
         RangeIterator cellIterator = model.getRangeView(startRow, startCol, endRow, endCol);
         while(cellIterator.hasNext()){
            Object value = ((CellData)cellIterator.next()).getValue();
            int rowIndex = cellIterator.startIndex();
            int colIndex = cellIterator.endIndex();
            Object previousValue = cells.get((long)rowIndex << 32 | colIndex);
            int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格",
                  model.getIndex(), previousValue, value, rowIndex, colIndex, view));
            if(index >= 0)
               model.setCellAttributeRange(rowIndex, colIndex, 16249, index);
         }
      }
      // Emptied rather than removed, so the sheet keeps its map in cellSnapshots.
      cells.clear();
      // Passes this batch's count to the redo step when a compound edit was supplied.
      if(compoundEdit != null)compoundEdit.addEdit(new ArrayCommandRedo(sheet, changeCount));
      changeCount = 0;
      model.markDirty(0x10000000000L);
   }
   
   /**
    * Records a block of rowCount by colCount cells, starting at startRow and startCol, as all
    * changing to the same value, and links each recorded cell to its record. No snapshot is needed
    * because the old value is read just before recording.
    */
   public void recordFill(SheetModel2 model, int startRow, int startCol, int rowCount, int colCount, Object value){
      RangeHighlighter highlighter = (RangeHighlighter)model.getSheet().findEntry(30);
      // While a range highlighter is active, only cells that already carry a record index are
      // recorded. A lookup result of Integer.MAX_VALUE counts as no index.
      boolean highlightValue = highlighter != null ? highlighter.isActive() : false;
      Object value2 = value;
      
      // Lets a refusal from an earlier batch be retried. changeCount is not reset here.
      limitReached = false;
      for(int n = startRow; n < startRow + rowCount; n ++){
         for(int k = startCol; k < startCol + colCount; k ++){
            // With no highlighter, every cell in the block is recorded.
            if(!highlightValue || model.findCellIndex(n, k, 16249) != Integer.MAX_VALUE){
               Object previousValue = model.getValue(n, k);
               int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", model.getIndex(),
                     previousValue, value2, n, k, sheet));
               if(index >= 0)
                  model.setCellAttributeRange(n, k, 16249, index);
            }
         }
      }
      model.markDirty(0x10000000000L);
   }
   
   /**
    * Records every stored, non-null cell in the area as cleared: the current value becomes the old
    * value and null the new one.
    */
   public void recordClear(SheetModel2 model, int startRow, int startCol, int endRow, int endCol){
      RangeHighlighter highlighter = (RangeHighlighter)model.getSheet().findEntry(30);
      boolean highlightValue = highlighter != null ? highlighter.isActive() : false;
      // Null is the new value of every record written by this method.
      Object newValue = null;
      
      limitReached = false;
      int type = model.getIndex();
      
      changeCount = 0;
      RangeIterator enu = model.getRangeView(startRow, startCol, endRow, endCol);
      while(enu.hasNext()) {
         int rowIndex = enu.startIndex();
         int colIndex = enu.endIndex();
         
         // While a highlighter is active, cells without an existing record index are left out.
         if(highlightValue && model.findCellIndex(rowIndex, colIndex, 16249) == Integer.MAX_VALUE)
            continue;
         
         Object value = ((CellData)enu.next()).getValue();
         // Stored cells without a value produce no record.
         if(value == null)continue;
         int index = recordChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", type,
               value, newValue, rowIndex, colIndex, sheet));
         if(index >= 0)
            model.setCellAttributeRange(rowIndex, colIndex, 16249, index);
      }
      
      model.markDirty(0x10000000000L);
   }
   
   /**
    * Same steps as recordChange, but uses the looser canRecord gate, which lets equal embedded
    * objects through. Used where every cell must be linked, such as replays and cross-document
    * moves. Increments changeCount.
    */
   public int recordCellEdit(RevisionInfo info){
      if(!isValidChange(info))return -1;
      flushEdits();
      
      // The looser gate only refuses locked sheets and DataSeries values.
      if(limitReached || !canRecord(sheet, info))
         return -1;
      
      String value = sheet.getAppContext().getOptions().getUserName();
      addAuthor(sheet, value);
      int changecount = sheet.getDoorData(0).getRowLength(20);
      
      if(changecount == 0)
         changecount ++;
      if(changecount > MAX_HISTORY){
         if(!limitReached){
            MessageBox.show("w10375");
            limitReached = true;
         }
         return -1;
      }
      
      setRecordHeader(info);
      if(isHighlighted(info, sheet))
         highlightChange(info);
      info.setIndex(changecount);
      sheet.setAttr(0, 20, changecount, info);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      sheet.setAttr(0, 20, 0, buf.toString());
      // Counted, so the caller's ArrayCommandRedo or ArrayCommandUndo gets the batch size.
      changeCount ++;
      return changecount;
   }
   
   /**
    * The main single-record path. It commits pending edits, applies canRecordStrict, adds the
    * current user as an author, stores the record at the next slot, optionally highlights it,
    * rewrites the summary and increments changeCount. Returns the slot, or -1 when refused.
    */
   public int recordChange(RevisionInfo info){
      if(!isValidChange(info))return -1;
      flushEdits();
      // A refusal here returns -1 before the author list is touched.
      if(limitReached || !canRecordStrict(sheet, info))
         return -1;
      
      String value = sheet.getAppContext().getOptions().getUserName();
      addAuthor(sheet, value);
      int changecount = sheet.getDoorData(0).getRowLength(20);
      
      if(changecount == 0)
         changecount ++;
      if(changecount > MAX_HISTORY){
         if(!limitReached){
            MessageBox.show("w10375");
            limitReached = true;
         }
         return -1;
      }
      
      setRecordHeader(info);
      if(isHighlighted(info, sheet))
         highlightChange(info);
      info.setIndex(changecount);
      sheet.setAttr(0, 20, changecount, info);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      sheet.setAttr(0, 20, 0, buf.toString());
      changeCount ++;
      return changecount;
   }
   
   /**
    * Same as recordChange but never shows the limit warning. Hitting the cap only sets
    * limitReached and returns -1.
    */
   public int recordChangeQuietly(RevisionInfo info){
      if(!isValidChange(info))return -1;
      flushEdits();
      if(limitReached || !canRecordStrict(sheet, info))
         return -1;
      
      String value = sheet.getAppContext().getOptions().getUserName();
      addAuthor(sheet, value);
      int changecount = sheet.getDoorData(0).getRowLength(20);
      
      if(changecount == 0)
         changecount ++;
      // No message box on this path.
      if(changecount > MAX_HISTORY){
         limitReached = true;
         return -1;
      }
      
      setRecordHeader(info);
      if(isHighlighted(info, sheet))
         highlightChange(info);
      info.setIndex(changecount);
      sheet.setAttr(0, 20, changecount, info);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      sheet.setAttr(0, 20, 0, buf.toString());
      changeCount ++;
      return changecount;
   }
   
   /**
    * Adjusts cell-revision records after a block moves within one sheet. rowCount by colCount
    * cells at startRow and startCol moved to startRow2 and startCol2. Records whose cell touches
    * the block follow it; the move state saved on each record decides this, and copyMode reuses
    * the saved state. Header colours are rebuilt afterwards.
    */
   public void shiftRecords(int startRow, int startCol, int rowCount, int colCount, int startRow2, int startCol2){
      DoorData reviewInfo = sheet.getDoorData(0);
      // The moved block as an inclusive range. A rowCount of 3 from row 2 covers rows 2 to 4.
      CellRange cellRange = new CellRange(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
      
      int n = 1;
      // Walks slots from 1 until the first empty one, so the summary in slot 0 is skipped and a
      // gap ends the walk.
      for(Object obj = reviewInfo.getValue(20, n); obj != null; obj = reviewInfo.getValue(20, n)){
         RevisionInfo info = (RevisionInfo)obj;
         if(info.getType().equals("修订单元格")){
            CellRange res = info.getSourceRange();
            String compareState;
            
            // Outside copyMode, state "1" means the record's cell lies on the block and "2" that
            // it does not; the state is stored on the record for later copy-mode passes.
            if(!copyMode){
               if(overlapsCorner(res, cellRange)){
                  info.setMoveState("1");
                  compareState = "1";
               }
               else {
                  compareState = "2";
                  info.setMoveState("2");
               }
            }
            else compareState = info.getMoveState();
            // Only records with a source range that touches the block are moved or collapsed.
            if(res != null && overlapsCorner(res, cellRange)){
               int r = res.getTop(), c = res.getLeft();
               
               // Shifted by the block's offset. For a block from row 2 col 1 moved to row 10 col
               // 4, a record at (3, 2) becomes (11, 5).
               if(compareState.equals("1")){
                  int r2 = r + startRow2 - startRow;
                  int c2 = c + startCol2 - startCol;
                  info.setSourceRange(new CellRange(r2, c2, r2, c2));
               }
               else if(compareState.equals("2")){
                  // State "2" keeps the record in place but narrows it to its top-left cell.
                  info.setSourceRange(new CellRange(r, c, r, c));
               }
            }
         }
         n ++;
      }

      // Recolours headers because record ranges may have moved.
      refreshHighlights();
   }
   
   /**
    * Cross-sheet version of shiftRecords. It uses intersects instead of the corner test to pick
    * affected records, and also moves each one to startSheetId (state "1") or startSheetId2 (state
    * "2"). The callers shown pass the same id for both.
    */
   public void shiftRecordsAcrossSheets(int startSheetId, int startSheetId2, int startRow, int startCol, int rowCount, int colCount, int startRow2, int startCol2){
      DoorData reviewInfo = sheet.getDoorData(0);
      CellRange cellRange = new CellRange(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
      
      int n = 1;
      for(Object obj = reviewInfo.getValue(20, n); obj != null; obj = reviewInfo.getValue(20, n)){
         RevisionInfo info = (RevisionInfo)obj;
         if(info.getType().equals("修订单元格")){
            CellRange res = info.getSourceRange();
            String compareState;
            
            if(!copyMode){
               if(overlapsCorner(res, cellRange)){
                  info.setMoveState("1");
                  compareState = "1";
               }
               else {
                  compareState = "2";
                  info.setMoveState("2");
               }
            }
            else compareState = info.getMoveState();
            // A full-sheet block, as trackSheetMove and revertSheetMove pass it, intersects every
            // record with a source range.
            if(res != null && intersects(res, cellRange)){
               int r = res.getTop(), c = res.getLeft();
               
               if(compareState.equals("1")){
                  int r2 = r + startRow2 - startRow;
                  int c2 = c + startCol2 - startCol;
                  info.setSourceRange(new CellRange(r2, c2, r2, c2));
                  // The sheet index is set together with the new range, so the record points at
                  // the destination sheet.
                  info.setSheetIndex(startSheetId);
               }
               else if(compareState.equals("2")){
                  info.setSourceRange(new CellRange(r, c, r, c));
                  info.setSheetIndex(startSheetId2);
               }
            }
         }
         n ++;
      }

      refreshHighlights();
   }
   
   /**
    * Removes the history, resets the shared flags, and clears header colours.
    */
   public void clearHistory(){
      // Must come first: clearHighlights finds the ranges to reset by reading the records that
      // clearRow removes.
      clearHighlights();
      sheet.getDoorData(0).clearRow(20);
      limitReached = false;
      changeCount = 0;
   }
   
   private static boolean isAuthor(RevisionInfo info, String name){
      if(info.getAuthor().equals(name))
         return true;
      return false;
   }
   
   /**
    * Inclusive overlap test on both axes. An axis overlaps when an end of either range falls
    * inside the other. Rows 2-5 and 5-8 overlap at row 5, rows 2-5 and 6-8 do not, and rows 0-9
    * still overlap rows 3-4 through the last two row checks.
    */
   public static boolean intersects(CellRange undoRange, CellRange forwardRange){
      int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), endRow = undoRange.getBottom(), endCol = undoRange.getRight();
      int startForwardRow = forwardRange.getTop(), startForwardCol = forwardRange.getLeft(), endForwardRow = forwardRange.getBottom(), endForwardCol = forwardRange.getRight();
      
      // The row test and the column test must both hold.
      if(((startRow >= startForwardRow && startRow <= endForwardRow) ||
         (endRow >= startForwardRow && endRow <= endForwardRow) ||
         (startForwardRow >= startRow && startForwardRow <= endRow) ||
         (endForwardRow >= startRow && endForwardRow <= endRow)) &&
         ((startCol >= startForwardCol && startCol <= endForwardCol) ||
          (endCol >= startForwardCol && endCol <= endForwardCol) ||
          (startForwardCol >= startCol && startForwardCol <= endCol) ||
          (endForwardCol >= startCol && endForwardCol <= endCol)))
         return true;
      return false;
   }
   
   /**
    * True when a corner of undoRange lies inside forwardRange. Unlike intersects, it is false when
    * forwardRange sits strictly inside undoRange: rows and cols 0-9 against rows and cols 3-4
    * intersect but give false here. For a single-cell undoRange it is a plain containment test,
    * which is how getTooltip uses it.
    */
   private static boolean overlapsCorner(CellRange undoRange, CellRange forwardRange){
      int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), endRow = undoRange.getBottom(), endCol = undoRange.getRight();
      int startForwardRow = forwardRange.getTop(), startForwardCol = forwardRange.getLeft(), endForwardRow = forwardRange.getBottom(), endForwardCol = forwardRange.getRight();
      
      // Each clause pairs a start or end row with a start or end column inside forwardRange, so
      // only the four corners are tested.
      if(startRow >= startForwardRow && startRow <= endForwardRow && ((startCol >= startForwardCol && startCol <= endForwardCol) || (endCol >= startForwardCol && endCol <= endForwardCol)) ||
         (endRow >= startForwardRow && endRow <= endForwardRow && ((startCol >= startForwardCol && startCol <= endForwardCol) || (endCol >= startForwardCol && endCol <= endForwardCol))) ||
         ((startCol >= startForwardCol && startCol <= endForwardCol) && ((startRow >= startForwardRow && startRow <= endForwardRow) || (endRow >= startForwardRow && endRow <= endForwardRow))) ||
         ((endCol >= startForwardCol && endCol <= endForwardCol) && ((startRow >= startForwardRow && startRow <= endForwardRow) || (endRow >= startForwardRow && endRow <= endForwardRow))))
         return true;
      return false;
   }
   
   /**
    * Scope test used by the range filter. The record must be on the filtered sheet, read from
    * attribute (600010, 1, 13) with 0 as default, as source or target. Then either of its ranges
    * must intersect one of the given ranges.
    */
   private static boolean matchesScopeOnSheet(RevisionInfo info, CellRange[] ranges, SpreadsheetView view){
      int index = 0;
      // A missing attribute leaves the filter sheet at index 0.
      Object val = view.getAttr(600010, 1, 13);

      if(val != null)
         index = (Integer)val;
      if(index != info.getSheetIndex() && index != info.getTargetSheetIndex())
         return false;
      for(int n = 0; n < ranges.length; n ++){
         CellRange range = ranges[n], sheetRange = info.getSourceRange();
         
         if(sheetRange != null && intersects(sheetRange, range))
            return true;
         sheetRange = info.getTargetRange();
         if(sheetRange != null && intersects(sheetRange, range))
            return true;
      }
      return false;
   }
   
   /**
    * Like matchesScopeOnSheet but without the sheet check. matchesFilter compares the sheet itself
    * before calling it.
    */
   private static boolean matchesScope(RevisionInfo info, CellRange[] ranges){
      for(int n = 0; n < ranges.length; n ++){
         CellRange range = ranges[n], sheetRange = info.getSourceRange();
         
         if(sheetRange != null && intersects(sheetRange, range))
            return true;
         sheetRange = info.getTargetRange();
         if(sheetRange != null && intersects(sheetRange, range))
            return true;
      }
      return false;
   }
   
   /**
    * Decides whether createHistorySheet lists a record: the list flag (600010, 1, 5) must be true
    * and isInScope must accept the record.
    */
   private static boolean isListed(SpreadsheetView view, RevisionInfo info){
      Object val = view.getAttr(600010, 1, 5);
      
      boolean filter = val != null ? (Boolean)val: false;
      
      if(filter && isInScope(info, view))
         return true;
      return false;
   }
   
   /**
    * Decides header colouring. The highlight flag (600010, 1, 6) must be true, isInScope must
    * accept the record, and the record must not be hidden.
    */
   public static boolean isHighlighted(RevisionInfo info, SpreadsheetView view){
      Object val = view.getAttr(600010, 1, 6);
      boolean filter = val != null ? (Boolean)val: false;
      
      if(filter && isInScope(info, view) && !info.isHidden())
         return true;
      return false;
   }
   
   /**
    * Tests whether a record concerns the given area and is highlighted.
    */
   public static boolean isHighlightedIn(RevisionInfo info, SpreadsheetView view, int startRow, int startCol, int endRow, int endCol){
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange(), range = new CellRange(startRow, startCol, endRow, endCol);
      boolean filter;
      
      // A record with neither range is never highlighted here.
      if(undoRange == null && forwardRange == null)
         return false;
      if(undoRange != null && forwardRange != null && !intersects(undoRange, range) && !intersects(forwardRange, range))
         return false;
      // When the source range misses the area, the result depends only on whether the target range
      // hits it; the highlight flag and scope are not consulted on this path.
      if(undoRange != null && !intersects(undoRange, range)){
         if(forwardRange != null && intersects(forwardRange, range))
            return true;
         return false;
      }
      else if(forwardRange != null && !intersects(forwardRange, range) && undoRange == null){
         if(undoRange != null && intersects(undoRange, range))
            return true;
         return false;
      }
      // Reached when the source range hits the area, or there is no source range and the target
      // hits it. Then the usual highlight rules decide.
      Object val = view.getAttr(600010, 1, 6);
      filter = val != null ? (Boolean)val : false;
      if(filter && isInScope(info, view) && !info.isHidden())
         return true;
      return false;
   }
   
   /**
    * The current user's records always get the same dark blue. For other authors, the slot number
    * of the author in reviewer row 2 picks from a ten-colour palette. An author not in the list
    * gets the number of the first empty slot.
    */
   public static Color getAuthorColor(SpreadsheetView view, RevisionInfo info){
      DoorData data = view.getDoorData(600010);
      Color[] colors = new Color[]{Color.green, Color.yellow, Color.lightGray, Color.orange, Color.cyan, Color.black, Color.magenta, Color.darkGray, Color.pink, Color.red};
      String name = view.getAppContext().getOptions().getUserName();
      
      // The author check comes first, so the current user never gets a palette colour.
      if(info.getAuthor().equals(name)){
         return ColorUtil.getColor(5, 5, 150);
      }
      int i = 1;
      // Slots start at 1, so the first listed author gets yellow (index 1) rather than green.
      for(Object value = data.getValue(2, i); value != null && !info.getAuthor().equals(value); value = data.getValue(2, i))
         i ++;
      while(i > 9)i %= 10;
      // The loop above reduces the slot number mod 10: slot 12 becomes 2, giving lightGray, and
      // slot 10 wraps to green at index 0.
      return colors[i];
   }
   
   /**
    * Colours the row and column headers covered by a record's source range on its sheet and by its
    * target range on the target sheet. Each header is set only when it differs from
    * highlightColor.
    */
   public void highlightChange(RevisionInfo info){
      // Whole-sheet move records are never coloured.
      if(info.getType().equals("移动电子表格文档"))return;
      int sheets = info.getSheetIndex();
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
      SheetModel2 currentSheet = sheet.getSheetByIndex(sheets);
      
      if(currentSheet == null)return;
      if(undoRange != null){
         int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), endRow = undoRange.getBottom(), endCol = undoRange.getRight();
         
         // A range covering rows 0 to 1048575 is a whole column, so its rows are not coloured one
         // by one; only its columns are. Whole rows skip the column loop the same way.
         if(startRow != 0 || endRow != 1048575){
            for(int n = startRow; n <= endRow; n ++){
               if(!currentSheet.getRowColor(n).equals(highlightColor))
                  currentSheet.setRowColor(n, highlightColor);
            }
         }
         if(startCol != 0 || endCol != 16383){
            for(int n = startCol; n <= endCol; n ++){
               if(!currentSheet.getColumnColor(n).equals(highlightColor))
                  currentSheet.setColumnColor(n, highlightColor);
            }
         }
      }
      if(forwardRange != null){
         // A target sheet index of -1 means the target range is on the same sheet as the source.
         if(info.getTargetSheetIndex() != -1)
            currentSheet = sheet.getSheetByIndex(info.getTargetSheetIndex());
         int startForwardRow = forwardRange.getTop(), startForwardCol = forwardRange.getLeft(), endForwardRow = forwardRange.getBottom(), endForwardCol = forwardRange.getRight();
         
         if(startForwardRow != 0 || endForwardRow != 1048575){
            for(int n = startForwardRow; n <= endForwardRow; n ++){
               if(!currentSheet.getRowColor(n).equals(highlightColor))
                  currentSheet.setRowColor(n, highlightColor);
            }
         }
         if(startForwardCol != 0 || endForwardCol != 16383){
            for(int n = startForwardCol; n <= endForwardCol; n ++){
               if(!currentSheet.getColumnColor(n).equals(highlightColor))
                  currentSheet.setColumnColor(n, highlightColor);
            }
         }
      }
   }
   
   /**
    * Resets the headers that highlightChange coloured back to black. Unlike highlightChange, there
    * is no skip for full spans, so a whole-column range walks every row.
    */
   public static void clearHighlight(SpreadsheetView view, RevisionInfo info){
      if(info.getType().equals("移动电子表格文档"))return;
      int sheets = info.getSheetIndex();
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
      SheetModel2 currentSheet = view.getSheetByIndex(sheets);
      
      if(currentSheet == null)return;
      if(undoRange != null){
         int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), endRow = undoRange.getBottom(), endCol = undoRange.getRight();
         
         // A header is set only when it is not already black.
         for(int n = startRow; n <= endRow; n ++){
            if(!currentSheet.getRowColor(n).equals(Color.black))
               currentSheet.setRowColor(n, Color.black);
         }
         for(int n = startCol; n <= endCol; n ++){
            if(!currentSheet.getColumnColor(n).equals(Color.black))
               currentSheet.setColumnColor(n, Color.black);
         }
      }
      if(forwardRange != null){
         if(info.getTargetSheetIndex() != -1)
            currentSheet = view.getSheetByIndex(info.getTargetSheetIndex());
         int startForwardRow = forwardRange.getTop(), startForwardCol = forwardRange.getLeft(), endForwardRow = forwardRange.getBottom(), endForwardCol = forwardRange.getRight();
         
         for(int n = startForwardRow; n <= endForwardRow; n ++){
            if(!currentSheet.getRowColor(n).equals(Color.black))
               currentSheet.setRowColor(n, Color.black);
         }
         for(int n = startForwardCol; n <= endForwardCol; n ++){
            if(!currentSheet.getColumnColor(n).equals(Color.black))
               currentSheet.setColumnColor(n, Color.black);
         }
      }
   }
   
   /**
    * Two passes over the history. The first resets every record's headers and the second recolours
    * the highlighted ones. Doing both in one pass would let a later clear erase a colour set by an
    * earlier record that shares a row or column.
    */
   public void refreshHighlights(){
      DoorData data = sheet.getDoorData(0);
      
      if(data == null)return;
      int n = 1;
      
      for(Object obj = data.getValue(20, n); obj != null; obj = data.getValue(20, n)){
         clearHighlight(sheet, (RevisionInfo)obj);
         n ++;
      }

      // Only records accepted by the current highlight filters are coloured again.
      int k = 1;
      for(Object obj = data.getValue(20, k); obj != null; obj = data.getValue(20, k)){
         RevisionInfo info = (RevisionInfo)obj;
         if(isHighlighted(info, sheet))
            highlightChange(info);
         k ++;
      }
   }
   
   /**
    * Resets the headers of every record without recolouring any.
    */
   public void clearHighlights(){
      DoorData data = sheet.getDoorData(0);
      
      if(data == null)return;
      int n = 1;
      
      for(Object obj = data.getValue(20, n); obj != null; obj = data.getValue(20, n)){
         clearHighlight(sheet, (RevisionInfo)obj);
         n ++;
      }
   }
   
   /**
    * The title is author, a comma, date, a space, time, then a colon and two spaces.
    * describeWithHeader builds the same prefix, and mergeCells trims it.
    */
   private static void setRecordHeader(RevisionInfo info){
      StringBuffer buf = new StringBuffer();
      
      buf.append(info.getAuthor()).append(",").append(info.getDate()).append(' ').append(info.getTime()).append(":  ");
      info.setTitle(buf.toString());
   }
   
   /**
    * Builds the description text for the three record types this class stores. Any other type
    * yields an empty string.
    */
   public String describe(RevisionInfo info){
      String result = "";
      StringBuffer buf = new StringBuffer();
      String inst = info.getType();
      
      if(inst.equals("修订单元格")){
         buf.append("修订过的单元格 ").append(info.getRangeText()).append(" 从 “").append(info.getOldText()).append("” 修订为 “").append(info.getNewText()).append("”");
         buf.append("。");
      }
      else if(inst.equals("移动范围")){
         if(info.getSourceRange() != null){
            int startRow = info.getSourceRange().getTop();
            int endRow = info.getSourceRange().getBottom();
            int startCol = info.getSourceRange().getLeft();
            int endCol = info.getSourceRange().getRight();
            if(startRow == endRow && startCol == endCol)
               buf.append("移动单元格");
            else buf.append("移动多个单元格");
            // The sheet name is added only when the record spans two sheets (target index not -1).
            if(info.getTargetSheetIndex() != -1){
               String sheetName = sheet.getSheetByIndex(info.getSheetIndex()).getName();
               
               buf.append("(").append(sheetName).append(")");
            }
            buf.append(info.formatRange(info.getSourceRange()));
         }
         else {
            buf.append("移动单元格").append(info.formatRange(info.getSourceRange()));
         }
         if(info.getTargetRange() != null){
            int startRow = info.getTargetRange().getTop();
            int endRow = info.getTargetRange().getBottom();
            int startCol = info.getTargetRange().getLeft();
            int endCol = info.getTargetRange().getRight();
            if(startRow == endRow && startCol == endCol)
               buf.append("到单元格");
            else buf.append(" 到单元格");
            if(info.getTargetSheetIndex() != -1){
               String sheetName = sheet.getSheetByIndex(info.getTargetSheetIndex()).getName();
               
               buf.append("(").append(sheetName).append(")");
            }
            buf.append(info.formatRange(info.getTargetRange()));
         }
         else {
            buf.append("到单元格").append(info.formatRange(info.getTargetRange()));
         }
         buf.append("。");
      }
      else if(inst.equals("移动电子表格文档")){
         buf.append("移动整个电子表格文档 ").append("(");
         int sheet1 = info.getSheetIndex(), sheet2 = info.getTargetSheetIndex();
         
         if(sheet1 != -1)
            buf.append(sheet.getSheetByIndex(sheet1).getName());
         buf.append(")").append(" 到电子表格文档 ").append("(");
         if(sheet2 != -1)
            buf.append(sheet.getSheetByIndex(sheet2).getName());
         buf.append(")");
         buf.append("。");
      }
      // Concatenating onto an empty string returns the built text unchanged.
      return result.concat(buf.toString());
   }
   
   /**
    * Tooltip text: the header line ends in a newline, and the description follows. Whole-column
    * and whole-row ranges are named by column labels and row numbers instead of cell ranges.
    * mergeCells splits the result at the first newline.
    */
   private static String describeWithHeader(SpreadsheetView view, RevisionInfo info){
      StringBuffer buf = new StringBuffer();
      
      buf.append(info.getAuthor()).append(",").append(info.getDate()).append(' ').append(info.getTime()).append(":  ");
      buf.append('\n');
      // The header is kept and the buffer reused for the description.
      String result = buf.toString();
      buf.setLength(0);
      
      String inst = info.getType();
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
      
      if(inst.equals("修订单元格")){
         buf.append("修订过的单元格 ").append(info.getRangeText()).append(" 从 “").append(info.getOldText()).append("” 修订为 “").append(info.getNewText()).append("”");
         buf.append("。");
      }
      else if(inst.equals("移动范围")){
         int startRow, endRow, startCol, endCol;
         
         if(undoRange != null){
            startRow = undoRange.getTop();
            endRow = undoRange.getBottom();
            startCol = undoRange.getLeft();
            endCol = undoRange.getRight();
            // Checked in order: a single cell, then rows 0 to 1048575 (a whole column), then
            // columns 0 to 16383 (a whole row), otherwise a block.
            if(startRow == endRow && startCol == endCol)
               buf.append("移动单元格");
            else if(startRow == 0 && endRow == 1048575){
               buf.append(" 移动列 ");
            }
            else if(startCol == 0 && endCol == 16383)
               buf.append(" 移动行 ");
            else buf.append("移动多个单元格");
            if(info.getTargetSheetIndex() != -1 && view.getSheetByIndex(info.getSheetIndex()) != null)
               buf.append("(").append(view.getSheetByIndex(info.getSheetIndex()).getName()).append(")");
            // A whole column is shown by its label, or as "label:label" for several columns; a
            // whole row by the number of its first row only.
            if(startRow == 0 && endRow == 1048575){
               if(startCol == endCol)
                  buf.append(getColumnName(view.getAppContext(), startCol));
               else {
                  buf.append(getColumnName(view.getAppContext(), startCol)).append(":").append(getColumnName(view.getAppContext(),
                        endCol));
               }
            }
            else if(startCol == 0 && endCol == 16383){
               buf.append(getRowName(view.getAppContext(), startRow));
            }
            else {
               buf.append(info.formatRange(undoRange));
            }
         }
         else {
            buf.append("移动单元格").append(info.formatRange(undoRange));
         }
         
         // The target part uses the same single-cell, column, row and block cases as the source
         // part.
         if(forwardRange != null){
            startRow = forwardRange.getTop();
            endRow = forwardRange.getBottom();
            startCol = forwardRange.getLeft();
            endCol = forwardRange.getRight();
            if(startRow == endRow && startCol == endCol)
               buf.append("到单元格");
            else if(startRow == 0 && endRow == 1048575){
               buf.append(" 到列 ");
            }
            else if(startCol == 0 && endCol == 16383)
               buf.append(" 到行 ");
            else buf.append(" 到单元格");
            if(info.getTargetSheetIndex() != -1){
               String sheetName = view.getSheetByIndex(info.getTargetSheetIndex()).getName();
               
               buf.append("(").append(sheetName).append(")");
            }
            if(startRow == 0 && endRow == 1048575){
               if(startCol == endCol)
                  buf.append(getColumnName(view.getAppContext(), startCol));
               else buf.append(getColumnName(view.getAppContext(), startCol)).append(":").append(getColumnName(view.getAppContext(),
                     endCol));
            }
            else if(startCol == 0 && endCol == 16383){
               buf.append(getRowName(view.getAppContext(), startRow));
            }
            else {
               buf.append(info.formatRange(forwardRange));
            }
         }
         else {
            buf.append("到单元格").append(info.formatRange(forwardRange));
         }
         buf.append("。");
      }
      else if(inst.equals("移动电子表格文档")){
         int sheet1 = info.getSheetIndex(), sheet2 = info.getTargetSheetIndex();
         
         buf.append("移动整个电子表格文档 ").append("(");
         if(sheet1 != -1 && view.getSheetByIndex(sheet1) != null)
            buf.append(view.getSheetByIndex(sheet1).getName());
         buf.append(")").append(" 到电子表格文档 ").append("(");
         if(sheet2 != -1 && view.getSheetByIndex(sheet2) != null)
            buf.append(view.getSheetByIndex(sheet2).getName());
         buf.append(")");
         buf.append("。");
      }
      // Header line, newline, then the description.
      return result.concat(buf.toString());
   }
   
   /**
    * Tooltip for one cell. It follows the cell's attribute-16249 index to its record and returns
    * describeWithHeader when that record is visible and highlighted for this cell, otherwise null.
    */
   public static String getTooltip(SheetModel2 model, int rowIndex, int colIndex){
      SpreadsheetView view = model.getSheet();
      
      // Makes sure a tracker exists and listens on the view, even when no tooltip results.
      if((TrackChanges)view.findEntry(19) == null)
         new TrackChanges(view);
      if(!view.isTrackingChanges())
         return null;
      
      int value = model.getIndex();
      DoorData data = view.getDoorData(0);
      CellRange modifyRange = new CellRange(rowIndex, colIndex, rowIndex, colIndex);
      boolean shown = false;
      String result = null;
      
      // The record index linked to the cell; an invalid index means the cell has no record.
      int index = model.findCellIndex(rowIndex, colIndex, 16249);
      if(!ObjectUtil.isValid(index))
         return null;
      RevisionInfo info = (RevisionInfo)data.getValue(20, index);
      if(info == null)
         return null;
      int sheet1 = info.getSheetIndex(), sheet2 = info.getTargetSheetIndex();
      
      if(info.isHidden())
         return null;
      // The record must belong to this sheet as source or target.
      if(sheet1 != value && sheet2 != value)
         return null;
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
      
      // For a one-sheet record, the cell must lie in its source or target range; for a two-sheet
      // record, in the range whose sheet matches this one. The single-cell modifyRange makes
      // overlapsCorner a containment test.
      if(sheet2 == -1 && (undoRange != null && overlapsCorner(modifyRange, undoRange) || forwardRange != null && overlapsCorner(modifyRange, forwardRange))){
         if(isHighlighted(info, view))
            shown = true;
      }
      else if(sheet1 == value && undoRange != null && overlapsCorner(modifyRange, undoRange) || sheet2 == value && forwardRange != null && overlapsCorner(modifyRange, forwardRange)){
         shown = true;
      }
      
      // Both branches end at the same highlight test, so the result is a tooltip only when the
      // record is currently highlighted.
      if(shown){
         shown = false;
         if(isHighlighted(info, view))shown = true;
      }
      
      if(shown)
         result = describeWithHeader(view, info);
      
      return result;
   }
   
   /**
    * Filter used when choosing records. flag 0 or 1 accepts only unlocked records, and any other
    * flag accepts none. name 0 accepts every author, 1 everyone but the current user, and higher
    * values the reviewer at slot name-1. A non-null range requires the record's sheet to equal
    * option and one of its ranges to intersect the given ranges.
    */
   public boolean matchesFilter(RevisionInfo info, int option, int flag, int name, CellRange[] range){
      boolean stateMatch = false, nameMatch = false, rangeMatch;
      
      // stateMatch stays false for any other flag value, so the method returns false for it.
      if(flag == 0 || flag == 1){
         if(info.isLocked())
            stateMatch = false;
         else stateMatch = true;
      }
      
      if(name == 0)
         nameMatch = true;
      else if(name == 1){
         if(info.getAuthor().equals(sheet.getAppContext().getOptions().getUserName()))
            nameMatch = false;
         else nameMatch = true;
      }
      else {
         // An empty reviewer slot compares against an empty string.
         String str = "";
         Object val = sheet.getAttr(600010, 2, name - 1);
         if(val != null)str = (String)val;
         if(info.getAuthor().equals(str))
            nameMatch = true;
      }
      
      // Without ranges, the sheet index in option is not checked at all.
      if(range == null)rangeMatch = true;
      else if(range != null && info.getSheetIndex() == option){
         rangeMatch = matchesScope(info, range);
      }
      else rangeMatch = false;
      if(rangeMatch && stateMatch && nameMatch)
         return true;
      return false;
   }
   
   /**
    * Returns true at the first record that passes matchesFilter.
    */
   public boolean hasMatch(int option, int flag, int name, CellRange[] range){
      DoorData data = sheet.getDoorData(0);
      boolean result = false;

      // An empty history returns false without iterating.
      if(data.getValue(20, 1) == null)
         return false;
      int i = 1;
      for(Object obj = data.getValue(20, i); obj != null; obj = data.getValue(20, i)){
         result = matchesFilter((RevisionInfo)obj, option, flag, name, range);
         if(result)break;
         i ++;
      }
      return result;
   }
   
   /**
    * In R1C1 style the row part comes first, for example "R3" followed by the column label;
    * otherwise the column label is followed by the plain row number.
    */
   public static String getCellName(AppContext2 context, int row, int col){
      StringBuffer buffer = new StringBuffer();
      
      if(context.getOptions().isR1C1Style()){
         buffer.append(getRowName(context, row));
         buffer.append(getColumnName(context, col));
      }
      else
      {
         buffer.append(getColumnName(context, col));
         buffer.append(getRowName(context, row));
      }
      return buffer.toString();
   }
   
   /**
    * Turns a 0-based index into a 1-based label: i = 2 gives "R3" in R1C1 style and "3" otherwise.
    */
   private static String getRowName(AppContext2 context, int i){
      StringBuffer buf = new StringBuffer();
      
      if(context.getOptions().isR1C1Style())
      {
         buf.append('R');
         buf.append(i + 1);
      }
      else
      {
         buf.append(i + 1);
      }
      return buf.toString();
   }
   
   /**
    * 根据当前活动文档依次返回列标
    * @param col int
    * @return String
    */
   public static String getColumnName(AppContext2 context, int col){
      // The label comes from the active sheet of the current document, not from the view that owns
      // the record. With no document or active sheet, the result is an empty string.
      Document2 doc = context.getDocumentManager().getCurrent();
      
      if(doc != null){
         SpreadsheetView view = doc.getActiveSheet();
         
         if(view != null)
            return view.getColumnLabel(col);
      }
      return "";
   }
   
   /**
    * Combines the three review filters kept in attributes of door 600010, row 1. Slot 8 selects
    * records by state, slot 9 by author, and slot 10 holds a list of ranges. All three must accept
    * the record.
    */
   private static boolean isInScope(RevisionInfo info, SpreadsheetView view){
      boolean reviewer = false, name;
      int index = -1;
      Object val = view.getAttr(600010, 1, 8);
      
      if(val instanceof Integer)
         index = (Integer)val;
      // State filter: 0 accepts every record except those both locked and not visible, 1 accepts
      // all, and a missing or other value accepts none.
      switch(index){
         case 0:
            if(info.isLocked() && !info.isVisible())
               break;
            reviewer = true;
            break;
         case 1:
            reviewer = true;
            break;
         default:
            break;
      }
      
      // Author filter: 0 or missing selects reviewerNames[0], which accepts every author; 1
      // selects reviewerNames[1], which accepts authors other than the current user; higher values
      // pick reviewer slot index-1 and require an exact author match.
      index = 0;
      val = view.getAttr(600010, 1, 9);
      if(val != null)index = (Integer)val;
      String personName = ReviewLabels.reviewerNames[0];
      if(index == 1)
         personName = ReviewLabels.reviewerNames[1];
      else if(index > 1){
         val = view.getAttr(600010, 2, index - 1);
         if(val != null)personName = (String)val;
      }
      
      if(personName.equals(ReviewLabels.reviewerNames[0]))name = true;
      else if(personName.equals(ReviewLabels.reviewerNames[1])){
         name = !info.getAuthor().equals(view.getAppContext().getOptions().getUserName());
      }
      else {
         name = isAuthor(info, personName);
      }
      
      // Empty or missing ranges mean no range restriction.
      CellRange[] ranges = (CellRange[])view.getAttr(600010, 1, 10);
      boolean range = (ranges != null && ranges.length != 0) ? matchesScopeOnSheet(info, ranges, view): true;
      
      if(reviewer && name && range)return true;
      return false;
   }
   
   /**
    * Builds a protected history sheet listing each record that isListed accepts. Row 0 holds the
    * headers, one row per listed record follows, an auto filter covers columns 0 to 8, and the
    * summary text goes below. Finally the new sheet is activated.
    */
   public void createHistorySheet(){
      flushEdits();
      DoorData reviewInfo = sheet.getDoorData(0);
      
      if(reviewInfo == null)return;
      int n = 1;
      boolean recordFormat = false;
      // First checks whether any record would be listed.
      for(Object obj = reviewInfo.getValue(20, n); obj != null; obj = reviewInfo.getValue(20, n)){
         if(isListed(sheet, (RevisionInfo)obj)){
            recordFormat = true;
            break;
         }
         n ++;
      }
      // With nothing to list, the list flag is turned off and a message box is shown, so no empty
      // sheet is created.
      if(!recordFormat){
         sheet.getAppContext().getDocumentManager().getCurrent().setCellData(600010, 1, 5, false);
         MessageBox.show("w10283");
         return;
      }
      // addHistorySheet may return null, and then nothing more is done.
      SheetModel2 model = sheet.addHistorySheet();
      
      if(model == null)return;
      // The protection mask is passed through to ProtectionHandler unchanged, with an empty
      // password. finishReview later lifts it with the same empty password.
      int masks = 2075;
      ProtectionHandler protect = (ProtectionHandler)model.getOperations(0);
      
      if(protect == null)
         protect = new ProtectionHandler(model);
      protect.protect("", masks);
      model.setCellObject(0, 1, CellPool.getCell("日期"));
      model.setCellObject(0, 2, CellPool.getCell("时间"));
      model.setCellObject(0, 3, CellPool.getCell("作者"));
      model.setCellObject(0, 4, CellPool.getCell("修订"));
      model.setCellObject(0, 5, CellPool.getCell("工作表"));
      model.setCellObject(0, 6, CellPool.getCell("范围"));
      model.setCellObject(0, 7, CellPool.getCell("新值"));
      model.setCellObject(0, 8, CellPool.getCell("旧值"));
      
      CellStyle2 style = new CellStyle2(sheet.getDocument());
      
      style.bold = true;
      style.color = Color.blue;
      style.fontSize = 14.0F;
      style.setWrapText(true);
      style.centered = true;
      model.setRowEntry(0, style);
      // The first header cell gets the bold, blue, wrapped and centred style registered through
      // countStyle.
      model.setCell(0, 0, CellPool.createStyled("操作\n编号", sheet.getSheetFlags().countStyle(style)));
      int row = 1;
      int k = 1;
      String sheetNames = "";
      // Slots are walked from 1 to the first empty one; row advances only for listed records.
      for(Object obj = reviewInfo.getValue(20, k); obj != null; obj = reviewInfo.getValue(20, k)){
         RevisionInfo info = (RevisionInfo)obj;
         if(isListed(sheet, info)){
            model.setCell(row, 0, CellPool.getCell(ColorUtil.toText(info.getIndex())));
            model.setCellObject(row, 1, CellPool.getCell(info.getDate()));
            model.setCellObject(row, 2, CellPool.getCell(info.getTime()));
            model.setCellObject(row, 3, CellPool.getCell(info.getAuthor()));
            model.setCellObject(row, 4, CellPool.getCell(info.getType()));
            int sourceIndex = info.getSheetIndex();
            int targetIndex = info.getTargetSheetIndex();
            
            // The sheet column shows the source sheet name, plus the target name after the
            // argument separator when the record spans two sheets.
            if(sourceIndex != -1 && sheet.getSheetByIndex(sourceIndex) != null)
               sheetNames = sheet.getSheetByIndex(sourceIndex).getName();
            if(targetIndex != -1 && sheet.getSheetByIndex(targetIndex) != null)
               sheetNames = new StringBuilder(String.valueOf(sheetNames)).append(ArgSeparator.get()).toString().concat(sheet.getSheetByIndex(targetIndex).getName());
            model.setCellObject(row, 5, CellPool.getCell(sheetNames));
            model.setCellObject(row, 6, CellPool.getCell(info.getRangeText()));
            // New-value column: formulas are rendered as text at the source's top-left cell,
            // numbers (Integer, Long, Double) are written as values so they stay numeric, and
            // moves, embedded objects and null cell values fall back to the record's text.
            Object currentValue = info.getNewValue();
            if(!isRangeMove(info) && !isEmbedded(info.getNewText()) && (!info.getType().equals("修订单元格") ||
               currentValue != null && !(currentValue instanceof Integer) && !(currentValue instanceof Long) && !(currentValue instanceof Double))){
               if(currentValue instanceof SheetStorage){
                  int x = info.getSourceRange().getTop(), y = info.getSourceRange().getLeft();
                  
                  model.setCellObject(row, 7, CellPool.getCell(FormulaFormatter.toText((SheetStorage)currentValue, sheet.getSheetByIndex(sourceIndex), x, y)));
               }
               else model.setCellObject(row, 7, CellPool.getCell(info.getNewValue()));
            }
            else if(!(currentValue instanceof Integer) && !(currentValue instanceof Long) && !(currentValue instanceof Double))
               model.setCellObject(row, 7, CellPool.getCell(info.getNewText()));
            else model.setCellObject(row, 7, CellPool.getCell(currentValue));
            // The old-value column follows the same rules as the new-value column.
            Object previousValue = info.getOldValue();
            if(!isRangeMove(info) && !isEmbedded(info.getOldValue()) && (!info.getType().equals("修订单元格") ||
               previousValue != null && !(previousValue instanceof Integer) && !(previousValue instanceof Long) && !(previousValue instanceof Double))){
               if(previousValue instanceof SheetStorage){
                  int x = info.getSourceRange().getTop(), y = info.getSourceRange().getLeft();
                  
                  model.setCellObject(row, 8, CellPool.getCell(FormulaFormatter.toText((SheetStorage)previousValue, sheet.getSheetByIndex(sourceIndex), x, y)));
               }
               else model.setCellObject(row, 8, CellPool.getCell(info.getOldValue()));
            }
            else if(!(previousValue instanceof Integer) && !(previousValue instanceof Long) && !(previousValue instanceof Double))
               model.setCellObject(row, 8, CellPool.getCell(info.getOldText()));
            else model.setCellObject(row, 8, CellPool.getCell(previousValue));
            row ++;
         }
         k ++;
      }
      k ++;
      int columnCount = 9;
      // Nine empty filter conditions with column flags of 0, one for each column from 0 to 8.
      FilterCondition[] cdition = new FilterCondition[columnCount];
      int[] columns = new int[columnCount];
      
      for(int i = 0; i < columnCount; i ++){
         cdition[i] = new FilterCondition();
         columns[i] = 0;
      }
      
      RangeEditHandler handler = (RangeEditHandler)model.getOperations(5);
      
      if(handler == null) {
         handler = new RangeEditHandler(model);
      }
      // The auto filter spans the header row, columns 0 to 8.
      handler.addFilter(new AutoFilterRange(model, 0, 0, 0, 8, columns, cdition));
      // row already points past the last record; adding one leaves a blank row. With three listed
      // records in rows 1 to 3, the summary lands in row 5.
      row ++;
      model.putValue(row, 0, reviewInfo.getValue(20, 0));
      // Fits row heights over columns 3 to 8 for all rows.
      model.fitRows(3, 0, 8, 1048575, null);
      // Widens columns 3 to 8 by 16 each after fitting.
      for(int col = 3; col <= 8; col ++){
         model.setColumnWidth(col, model.getColumnWidthAt(col) + 16, false, null);
      }
      ((SheetView)sheet.getAppContext().getSheetControl()).activateSheet(model.getIndex());
   }
   
   /**
    * Commits the pending edit with readOnly set, so isTrackingOn returns false while the commit
    * runs and the commit is not tracked as a separate change.
    */
   public void flushEdits(){
      SheetFormulaUtil.readOnly = true;
      sheet.commitEdit();
      SheetFormulaUtil.readOnly = false;
   }
   
   private boolean isRangeMove(RevisionInfo info){
      if(info.getType().equals("移动范围"))
         return true;
      return false;
   }
   
   /**
    * Pictures, media and formula storage count as embedded; createHistorySheet shows text for them
    * instead of the value.
    */
   private boolean isEmbedded(Object obj){
      if(!(obj instanceof PictureObject) && !(obj instanceof MediaObject) && !(obj instanceof SheetStorage))
         return false;
      return true;
   }
   
   /**
    * Loose gate for recordCellEdit: refuses only when the record's sheet is locked or either value
    * is a DataSeries. Moves and sheet moves always pass.
    */
   public static boolean canRecord(SpreadsheetView view, RevisionInfo info){
      Object currentValue = info.getNewValue(), previousValue = info.getOldValue();
      String inst = info.getType();
      
      if(view != null){
         SheetModel2 model = view.getSheetByIndex(info.getSheetIndex());
         
         if(model != null && model.isLocked())
            return false;
      }
      // Move types pass before the value checks because they carry no values.
      if(inst.equals("移动范围") || inst.equals("移动电子表格文档"))
         return true;
      // Both inner branches return true, so without a DataSeries the record is always accepted.
      if(!(previousValue instanceof DataSeries) &&
         !(currentValue instanceof DataSeries)){
         if(previousValue != null && currentValue != null){
            return true;
         }
         else return true;
      }
      return false;
   }
   
   /**
    * Strict gate for recordChange, recordChangeQuietly and recordUncounted. It is the same as
    * canRecord, but also refuses when old and new are both media, both pictures or both drawings
    * and their texts are equal.
    */
   public static boolean canRecordStrict(SpreadsheetView view, RevisionInfo info){
      Object currentValue = info.getNewValue(), previousValue = info.getOldValue();
      String inst = info.getType();
      
      if(view != null){
         SheetModel2 model = view.getSheetByIndex(info.getSheetIndex());
         
         if(model != null && model.isLocked())
            return false;
      }
      if(inst.equals("移动范围") || inst.equals("移动电子表格文档"))
         return true;
      if(!(previousValue instanceof DataSeries) &&
         !(currentValue instanceof DataSeries)){
         if(previousValue != null && currentValue != null){
            // Equal text between two embedded objects of the same kind is treated as no change.
            if((currentValue instanceof MediaObject && previousValue instanceof MediaObject ||
               currentValue instanceof PictureObject && previousValue instanceof PictureObject ||
               currentValue instanceof DrawingObject && previousValue instanceof DrawingObject) && info.getNewText().equals(info.getOldText()))
               return false;
            return true;
         }
         else return true;
      }
      return false;
   }
   
   /**
    * Adds the name to reviewer row 2 of door data 600010 at the first empty slot from 1, unless it
    * is already present, so each name appears once.
    */
   public static void addAuthor(SpreadsheetView view, String name){
      DoorData reviewers = view.getDoorData(600010);
      int i = 1;
      
      for(Object finalName = reviewers.getValue(2, i); finalName != null; finalName = reviewers.getValue(2, i)){
         if(name.equals(finalName))return;
         i ++;
      }
      
      // i is the first empty slot when the loop ends.
      reviewers.setValue(2, i, name);
   }
   
   /**
    * Empties the reviewer list that addAuthor fills.
    */
   public void clearAuthors(){
      DoorData reviewers = sheet.getDoorData(600010);
      reviewers.clearRow(2);
   }
   
   /**
    * Index of the last record: row length minus one. Slots 0 to 4 give 4, and an empty row gives
    * 0.
    */
   public static int getLastIndex(SpreadsheetView view){
      int num = view.getDoorData(0).getRowLength(20);
      
      if(num > 0)num --;
      return num;
   }
   
   /**
    * Compares two sheets cell by cell and stores a record for each difference through storeRecord,
    * with the second sheet's value as old and the first's as new, on the second sheet's index.
    * Rows that exist in only one sheet are compared against null. No cell attributes are linked
    * and no headers are coloured.
    */
   public void compareSheets(SheetModel2 first, SheetModel2 second){
      int firstRows = first.getRowCount();
      int secondRows = second.getRowCount();
      int sheetIndex = second.getIndex();
      // Counts from zero for this comparison.
      changeCount = 0;
      StringBuffer buffer = new StringBuffer();
      
      // Both branches do the same work; this one handles a first sheet with more rows and finishes
      // with the first sheet's extra rows.
      if(firstRows > secondRows){
         for(int row = 1; row <= secondRows; row ++){
            int last = first.getLastColumnInRow(row - 1);
            int last2 = second.getLastColumnInRow(row - 1);
            // Rows where both sheets report a last column of 0 are skipped.
            if(last != 0 || last2 != 0){
               int start = first.getFirstColumn(row - 1);
               int start2 = second.getFirstColumn(row - 1);
               // The column span of the longer row decides the loops: shared columns compare both
               // values, and the tail compares only the longer row against null.
               if(last > last2){
                  // When the second row reports 0, every cell of the first row counts as new.
                  if(last2 == 0){
                     Object empty = null;
                     for(int col = start; col <= last; col ++){
                        CellData cell = first.getCellObject(row - 1, col - 1);
                        Object firstValue = cell == null ? null : cell.getValue();
                        if(isChanged(empty, firstValue))
                           storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                                 empty, firstValue, row - 1, col - 1, sheet), buffer);
                     }
                     continue;
                  }
                  // Shared columns up to the shorter row's end compare both sheets.
                  for(int col = start; col <= last2; col ++){
                     CellData cell = second.getCellObject(row - 1, col - 1);
                     Object secondValue = cell == null ? null : cell.getValue();
                     CellData cell2 = first.getCellObject(row - 1, col - 1);
                     Object firstValue = cell2 == null ? null : cell2.getValue();
                     if(isChanged(secondValue, firstValue))
                        storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                              secondValue, firstValue, row - 1, col - 1, sheet), buffer);
                  }
                  // Columns beyond the second row's end compare the first sheet's value against
                  // null.
                  for(int col = last2 + 1; col <= last; col ++){
                     Object empty = null;
                     CellData cell = first.getCellObject(row - 1, col - 1);
                     Object firstValue = cell == null ? null : cell.getValue();
                     if(isChanged(empty, firstValue))
                        storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                              empty, firstValue, row - 1, col - 1, sheet), buffer);
                  }
                  continue;
               }
               // When the first row reports 0, every cell of the second row counts as removed.
               if(last == 0){
                  Object empty = null;
                  for(int col = start2; col <= last2; col ++){
                     CellData cell = second.getCellObject(row - 1, col - 1);
                     Object secondValue = cell == null ? null : cell.getValue();
                     if(isChanged(secondValue, empty))
                        storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                              secondValue, empty, row - 1, col - 1, sheet), buffer);
                  }
                  continue;
               }
               // With last not greater than last2, the shared part runs to last and the tail
               // belongs to the second sheet.
               for(int col = start; col <= last; col ++){
                  CellData cell = second.getCellObject(row - 1, col - 1);
                  Object secondValue = cell == null ? null : cell.getValue();
                  CellData cell2 = first.getCellObject(row - 1, col - 1);
                  Object firstValue = cell2 == null ? null : cell2.getValue();
                  if(isChanged(secondValue, firstValue))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           secondValue, firstValue, row - 1, col - 1, sheet), buffer);
               }
               // The second sheet's extra cells become old values with null as new.
               for(int col = last + 1; col <= last2; col ++){
                  CellData cell = second.getCellObject(row - 1, col - 1);
                  Object secondValue = cell == null ? null : cell.getValue();
                  Object empty = null;
                  if(isChanged(secondValue, empty))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           secondValue, empty, row - 1, col - 1, sheet), buffer);
               }
            }
         }
         // Rows present only in the first sheet are recorded as new values.
         for(int row = secondRows + 1; row <= firstRows; row ++){
            int start = first.getFirstColumn(row - 1);
            int last = first.getLastColumnInRow(row - 1);
            if(last != 0){
               for(int col = start; col <= last; col ++){
                  Object empty = null;
                  CellData cell = first.getCellObject(row - 1, col - 1);
                  Object firstValue = cell == null ? null : cell.getValue();
                  if(isChanged(empty, firstValue))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           empty, firstValue, row - 1, col - 1, sheet), buffer);
               }
            }
         }
         return;
      }
      // Second branch: the first sheet has no more rows than the second, so the loop runs over its
      // rows.
      for(int row = 1; row <= firstRows; row ++){
         int last = first.getLastColumnInRow(row - 1);
         int last2 = second.getLastColumnInRow(row - 1);
         if(last != 0 || last2 != 0){
            int start = first.getFirstColumn(row - 1);
            int start2 = second.getFirstColumn(row - 1);
            if(last > last2){
               if(last2 == 0){
                  Object empty = null;
                  for(int col = start; col <= last; col ++){
                     CellData cell = first.getCellObject(row - 1, col - 1);
                     Object firstValue = cell == null ? null : cell.getValue();
                     if(isChanged(empty, firstValue))
                        storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                              empty, firstValue, row - 1, col - 1, sheet), buffer);
                  }
                  continue;
               }
               for(int col = start; col <= last2; col ++){
                  CellData cell = second.getCellObject(row - 1, col - 1);
                  Object secondValue = cell == null ? null : cell.getValue();
                  CellData cell2 = first.getCellObject(row - 1, col - 1);
                  Object firstValue = cell2 == null ? null : cell2.getValue();
                  if(isChanged(secondValue, firstValue))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           secondValue, firstValue, row - 1, col - 1, sheet), buffer);
               }
               for(int col = last2 + 1; col <= last; col ++){
                  Object empty = null;
                  CellData cell = first.getCellObject(row - 1, col - 1);
                  Object firstValue = cell == null ? null : cell.getValue();
                  if(isChanged(empty, firstValue))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           empty, firstValue, row - 1, col - 1, sheet), buffer);
               }
               continue;
            }
            if(last == 0){
               Object empty = null;
               for(int col = start2; col <= last2; col ++){
                  CellData cell = second.getCellObject(row - 1, col - 1);
                  Object secondValue = cell == null ? null : cell.getValue();
                  if(isChanged(secondValue, empty))
                     storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                           secondValue, empty, row - 1, col - 1, sheet), buffer);
               }
               continue;
            }
            for(int col = start; col <= last; col ++){
               CellData cell = second.getCellObject(row - 1, col - 1);
               Object secondValue = cell == null ? null : cell.getValue();
               CellData cell2 = first.getCellObject(row - 1, col - 1);
               Object firstValue = cell2 == null ? null : cell2.getValue();
               if(isChanged(secondValue, firstValue))
                  storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                        secondValue, firstValue, row - 1, col - 1, sheet), buffer);
            }
            for(int col = last + 1; col <= last2; col ++){
               CellData cell = second.getCellObject(row - 1, col - 1);
               Object secondValue = cell == null ? null : cell.getValue();
               Object empty = null;
               if(isChanged(secondValue, empty))
                  storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                        secondValue, empty, row - 1, col - 1, sheet), buffer);
            }
         }
      }
      // Rows present only in the second sheet are recorded as removed values.
      for(int row = firstRows + 1; row <= secondRows; row ++){
         int last = second.getLastColumnInRow(row - 1);
         if(last != 0){
            for(int col = second.getFirstColumn(row - 1); col <= last; col ++){
               Object empty = null;
               CellData cell = second.getCellObject(row - 1, col - 1);
               Object secondValue = cell == null ? null : cell.getValue();
               if(isChanged(secondValue, empty))
                  storeRecord((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetIndex,
                        secondValue, empty, row - 1, col - 1, sheet), buffer);
            }
         }
      }
   }
   
   /**
    * Records every cell of the model's used area against a matrix of earlier values, walking from
    * the bottom-right corner to the top-left and linking each cell to its record. Positions
    * outside the matrix, or a null matrix, count as null old values. Needs a tracker registered on
    * the model's view.
    */
   public static void recordValues(Object[][] values, SheetModel2 model){
      int lastRow = model.getUsedColumnCount() - 1;
      int lastCol = model.getUsedRowCount() - 1;
      if(lastRow >= 0 && lastCol >= 0){
         // The registered tracker does the recording so that its counter and limit apply.
         TrackChanges changes = (TrackChanges)model.getSheet().findEntry(19);
         Object oldValue = null;
         int lastValueRow = -1;
         
         if(values != null)
            lastValueRow = values.length - 1;
         for(int row = lastRow; row >= 0; row --){
            // A row beyond the matrix, or a null row, leaves lastValueCol at -1, so every column
            // of that row gets null.
            boolean hasRow = lastValueRow >= row;
            int lastValueCol = -1;
            
            if(hasRow && values[row] != null)
               lastValueCol = values[row].length - 1;
            for(int col = lastCol; col >= 0; col --){
               // Example: a row with three entries gives values for columns 0 to 2 and null for
               // column 5.
               if(lastValueCol >= col)
                  oldValue = values[row][col];
               else oldValue = null;
               Object value = model.getValue(row, col);
               // Uses recordCellEdit, so equal embedded objects are still linked.
               int index = changes.recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g",
                     "修订单元格", model.getIndex(), oldValue, value, row, col, model.getSheet()));
               if(index >= 0)
                  model.setCellAttributeRange(row, col, 16249, index);
            }
         }
         model.markDirty(0x10000000000L);
      }
   }
   
   /**
    * Decides whether two values differ. Two nulls are equal, a DataSeries on either side counts as
    * unchanged, exactly one null counts as changed, same-kind media, pictures or formulas are
    * compared by getText, and everything else by equals.
    */
   private static boolean isChanged(Object value, Object previousValue){
      if(value == null && previousValue == null)return false;
      // DataSeries values never produce a difference.
      if(!(previousValue instanceof DataSeries) && !(value instanceof DataSeries)){
         if(value != null && previousValue != null){
            if(((previousValue instanceof MediaObject) && (value instanceof MediaObject)) ||
               ((previousValue instanceof PictureObject) && (value instanceof PictureObject)) ||
               ((previousValue instanceof SheetStorage) && (value instanceof SheetStorage))){
               // When the first text is null, same-kind embedded values count as changed.
               if(getText(previousValue) != null && getText(previousValue).equals(getText(value)))
                  return false;
            }
            else if(previousValue.equals(value))
               return false;
            return true;
         }
         else return true;
      }
      return false;
   }
   
   /**
    * Text used to compare embedded values. Strings and other objects use toString, pictures and
    * media their name, and formula storage its text.
    */
   private static String getText(Object obj){
      String name;
      
      // Null maps to a fixed placeholder string rather than null.
      if(obj == null)return "<空白>";
      
      if(obj instanceof String)name = obj.toString();
      else if(obj instanceof PictureObject)
         name = ((PictureObject)obj).getName();
      else if(obj instanceof MediaObject)
         name = ((MediaObject)obj).getName();
      else if(obj instanceof SheetStorage)
         name = ((SheetStorage)obj).getText();
      else name = obj.toString();
      
      return name;
   }
   
   /**
    * Minimal record path for compareSheets. It gets no canRecord gate and no highlighting, and
    * reuses the caller's buffer for the summary text. It does increment changeCount.
    */
   private void storeRecord(RevisionInfo info, StringBuffer buf){
      if(limitReached || !isValidChange(info))return;
      
      DoorData data = sheet.getDoorData(0);
      String value = sheet.getAppContext().getOptions().getUserName();
   
      addAuthor(sheet, value);
      // Commits after the author is added but before the slot is read.
      flushEdits();
      int changecount = data.getRowLength(20);
      
      if(changecount == 0)
         changecount ++;
      if(changecount > MAX_HISTORY){
         if(!limitReached){
            MessageBox.show("w10375");
            limitReached = true;
         }
         return;
      }
      setRecordHeader(info);
      info.setIndex(changecount);
      data.setValue(20, changecount, info);
      // Clears the shared buffer so one buffer can serve every call from compareSheets.
      buf.setLength(0);
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      data.setValue(20, 0, buf.toString());
      changeCount ++;
   }
   
   /**
    * Records one moved block. Attribute-undo steps for both ranges go first. Between documents,
    * each side records cell changes on its own tracker. Within one document, one move record is
    * stored with both ranges, and every cell of both ranges is linked to it. Here undoSheet is
    * where the cells come from and previousSheet where they land.
    */
   private void trackCellMove(SheetModel2 previousSheet, CellRange cellRange, SheetModel2 undoSheet, CellRange undoRange, CompoundEdit compoundEdit){
      SpreadsheetView undoView = undoSheet.getSheet(), pView = previousSheet.getSheet();
      String undoName = undoView.getDocument().getTitle(), pName = pView.getDocument().getTitle();
      int undoType = undoSheet.getIndex(), pType = previousSheet.getIndex();
      int startUndoRow = undoRange.getTop(), startUndoCol = undoRange.getLeft(), startPreviousRow = cellRange.getTop(), startPreviousCol = cellRange.getLeft(),
           rowCount = undoRange.getRowCount(), colCount = undoRange.getColumnCount(),
           rowDiff = startPreviousRow - startUndoRow, colDiff = startPreviousCol - startUndoCol;

      // The attribute-undo steps cover both ranges before any index is overwritten.
      if(compoundEdit != null){
         compoundEdit.addEdit(new CellArrayUndo(previousSheet, startPreviousRow, startPreviousCol, rowCount + startPreviousRow - 1, colCount + startPreviousCol - 1, 16249));
         compoundEdit.addEdit(new CellArrayUndo(undoSheet, startUndoRow, startUndoCol, rowCount + startUndoRow - 1, colCount + startUndoCol - 1, 16249));
      }
      
      // Different document titles mean a cross-document move, recorded as value changes on each
      // tracking side.
      if(!undoName.equals(pName)){
         TrackChanges changes = (TrackChanges)undoView.findEntry(19);
         boolean undoOn = undoView.isTrackingChanges(), previousOn = pView.isTrackingChanges();
         
         // On the source side, each cell is recorded as going from its value to null.
         if(undoOn){
            Object newValue = null;
            SheetFormulaUtil.readOnly = true;
            undoView.commitEdit();
            SheetFormulaUtil.readOnly = false;
            for(int n = startUndoRow; n < startUndoRow + rowCount; n ++){
               for(int k = startUndoCol; k < startUndoCol + colCount; k ++){
                  Object val = undoSheet.getValue(n, k);
                  undoSheet.setCellAttributeRange(n, k, 16249, changes.recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", undoType,
                        val, newValue, n, k, undoView)));
               }
            }
            if(compoundEdit != null)compoundEdit.addEdit(new ArrayCommandUndo(undoView, changeCount));
            changeCount = 0;
            limitReached = false;
         }
         // On the destination side, each cell is recorded as going from its current value to the
         // source value at the offset, using this tracker.
         if(previousOn){
            SheetFormulaUtil.readOnly = true;
            pView.commitEdit();
            SheetFormulaUtil.readOnly = false;
            for(int n = startPreviousRow; n < startPreviousRow + rowCount; n ++){
               for(int k = startPreviousCol; k < startPreviousCol + colCount; k ++){
                  // The source value is read from undoSheet through the offset computed above.
                  Object val = undoSheet.getValue(n - rowDiff, k - colDiff);
                  Object value = previousSheet.getValue(n, k);
                  previousSheet.setCellAttributeRange(n, k, 16249, recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", pType,
                        value, val, n, k, pView)));
               }
            }
            if(compoundEdit != null)compoundEdit.addEdit(new ArrayCommandUndo(pView, changeCount));
            changeCount = 0;
            limitReached = false;
         }
         return;
      }
      // Within one document, the move is recorded by the source view's tracker.
      TrackChanges changes2 = (TrackChanges)undoView.findEntry(19);
      CellRange undoRange2 = new CellRange(startUndoRow, startUndoCol, startUndoRow + rowCount - 1, startUndoCol + colCount - 1);
      CellRange forwardRange2 = new CellRange(startPreviousRow, startPreviousCol, startPreviousRow + rowCount - 1, startPreviousCol + colCount - 1);
      RevisionInfo event;
      
      // Same sheet: records on the moved block are shifted first, so they follow the cells, then a
      // single move record is added.
      if(undoType == pType){
         shiftRecords(startUndoRow, startUndoCol, rowCount, colCount, startPreviousRow, startPreviousCol);
         event = (RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "移动范围", undoType, null, null,
               undoRange2, forwardRange2, undoView);
         // Uses the strict gate; a refused move leaves the cell links untouched.
         int index = changes2.recordChange(event);
         if(index >= 0){
            // Every cell of both ranges is linked to the move record, walking from the
            // bottom-right corner.
            for(int a = rowCount - 1; a >= 0; a --){
               for(int b = colCount - 1; b >= 0; b --){
                  undoSheet.setCellAttributeRange(startUndoRow + a, startUndoCol + b, 16249, index);
                  previousSheet.setCellAttributeRange(startPreviousRow + a, startPreviousCol + b, 16249, index);
               }
            }
         }
         // MoveAction receives the record itself rather than a count, and both counters are reset
         // afterwards.
         if(compoundEdit != null)compoundEdit.addEdit(new MoveAction(undoView, event));
         changeCount = 0;
         limitReached = false;
         return;
      }
      // Across sheets, records on the block move to the destination sheet, and the move record is
      // built with both sheet indices.
      shiftRecordsAcrossSheets(pType, pType, startUndoRow, startUndoCol, rowCount, colCount, startPreviousRow, startPreviousCol);
      event = (RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "移动范围", undoType, pType, null, null,
            undoRange2, forwardRange2, undoView);
      int index = changes2.recordChange(event);
      if(index >= 0){
         for(int a = rowCount - 1; a >= 0; a --){
            for(int b = colCount - 1; b >= 0; b --){
               undoSheet.setCellAttributeRange(startUndoRow + a, startUndoCol + b, 16249, index);
               previousSheet.setCellAttributeRange(startPreviousRow + a, startPreviousCol + b, 16249, index);
            }
         }
      }
      if(compoundEdit != null)compoundEdit.addEdit(new MoveAction(undoView, event));
      changeCount = 0;
      limitReached = false;
   }
   
   /**
    * Records a move between two sheet descriptors and returns the finished compound edit, or null
    * when neither view tracks or an active highlighter blocks it. It follows the same steps as
    * trackCellMove, but uses book names and each tracker's isTrackingOn.
    */
   public ActionList recordMove(SheetDocument undoDocument, SheetDocument previousDocument){
      String undoName = undoDocument.getBookName(), pName = previousDocument.getBookName();
      SpreadsheetView undoView = undoDocument.getView(), pView = previousDocument.getView();
      
      // Returns null only when neither view has tracking enabled.
      if(!undoView.isTrackingChanges() && !pView.isTrackingChanges())
         return null;
      RangeHighlighter highlighter = (RangeHighlighter)pView.findEntry(30);
      // An active range highlighter blocks recording unless the paste is internal.
      if((highlighter != null ? highlighter.isActive() : false) && !ClipItemFactory.isInternalPaste())
         return null;
      
      int undoSheetIndex = undoDocument.getSheetIndex(), pSheetIndex = previousDocument.getSheetIndex();
      SheetModel2 undoSheet = undoView.getSheetByIndex(undoSheetIndex), undoSheet2 = pView.getSheetByIndex(pSheetIndex);
      int startUndoRow = undoDocument.getStartRow(), startUndoCol = undoDocument.getStartColumn(), startPreviousRow = previousDocument.getStartRow(), startPreviousCol = previousDocument.getStartColumn();
      int rowCount = undoDocument.getRowCount(), colCount = undoDocument.getColumnCount();
      int rowDiff = startPreviousRow - startUndoRow, colDiff = startPreviousCol - startUndoCol;
      CompoundEdit edit = new CompoundEdit();
      
      // The attribute-undo steps for both ranges come first, so undoing restores the old links.
      edit.addEdit(new CellArrayUndo(undoSheet2, startPreviousRow, startPreviousCol, rowCount + startPreviousRow - 1, colCount + startPreviousCol - 1, 16249));
      edit.addEdit(new CellArrayUndo(undoSheet, startUndoRow, startUndoCol, rowCount + startUndoRow - 1, colCount + startUndoCol - 1, 16249));
      
      // Different book names mean the move is recorded as per-cell changes on each side.
      if(!undoName.equals(pName)){
         TrackChanges changes = (TrackChanges)undoView.findEntry(19);
         boolean undoOn = changes != null ? changes.isTrackingOn() : false;
         TrackChanges changes2 = (TrackChanges)pView.findEntry(19);
         boolean recordUndo = changes2 != null ? changes2.isTrackingOn() : false;
         
         if(undoOn){
            Object undoValue = null;
            SheetFormulaUtil.readOnly = true;
            undoView.commitEdit();
            SheetFormulaUtil.readOnly = false;
            for(int n = startUndoRow; n < startUndoRow + rowCount; n ++){
               for(int k = startUndoCol; k < startUndoCol + colCount; k ++){
                  Object val = undoSheet.getValue(n, k);
                  undoSheet.setCellAttributeRange(n, k, 16249, changes.recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", undoSheetIndex,
                        val, undoValue, n, k, undoView)));
               }
            }
            edit.addEdit(new ArrayCommandUndo(undoView, changeCount));
            changeCount = 0;
            limitReached = false;
         }
         if(recordUndo){
            SheetFormulaUtil.readOnly = true;
            pView.commitEdit();
            SheetFormulaUtil.readOnly = false;
            for(int n = startPreviousRow; n < startPreviousRow + rowCount; n ++){
               for(int k = startPreviousCol; k < startPreviousCol + colCount; k ++){
                  // The incoming value is read from the source sheet through the offset.
                  Object val = undoSheet.getValue(n - rowDiff, k - colDiff);
                  Object val2 = undoSheet2.getValue(n, k);
                  undoSheet2.setCellAttributeRange(n, k, 16249, changes2.recordCellEdit((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", pSheetIndex,
                        val2, val, n, k, pView)));
               }
            }
            edit.addEdit(new ArrayCommandUndo(pView, changeCount));
            changeCount = 0;
            limitReached = false;
         }
         // Ends the edit before returning it, so the caller receives a closed compound edit.
         edit.end();
         return edit;
      }
      CellRange undoRange = new CellRange(startUndoRow, startUndoCol, startUndoRow + rowCount - 1, startUndoCol + colCount - 1);
      CellRange forwardRange = new CellRange(startPreviousRow, startPreviousCol, startPreviousRow + rowCount - 1, startPreviousCol + colCount - 1);
      RevisionInfo info;
      
      // Same sheet: records are shifted, then one move record links both ranges.
      if(undoSheetIndex == pSheetIndex){
         shiftRecords(startUndoRow, startUndoCol, rowCount, colCount, startPreviousRow, startPreviousCol);
         info = (RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "移动范围", undoSheetIndex, null, null,
               undoRange, forwardRange, undoView);
         int index = recordChange(info);
         if(index >= 0){
            for(int a = rowCount - 1; a >= 0; a --){
               for(int b = colCount - 1; b >= 0; b --){
                  undoSheet.setCellAttributeRange(startUndoRow + a, startUndoCol + b, 16249, index);
                  undoSheet2.setCellAttributeRange(startPreviousRow + a, startPreviousCol + b, 16249, index);
               }
            }
         }
         edit.addEdit(new MoveAction(undoView, info));
         changeCount = 0;
         limitReached = false;
         edit.end();
         return edit;
      }
      // Across sheets, records on the block move to the destination sheet index.
      shiftRecordsAcrossSheets(pSheetIndex, pSheetIndex, startUndoRow, startUndoCol, rowCount, colCount, startPreviousRow, startPreviousCol);
      info = (RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "移动范围", undoSheetIndex, pSheetIndex, null, null,
            undoRange, forwardRange, undoView);
      int index = recordChange(info);
      if(index >= 0){
         for(int a = rowCount - 1; a >= 0; a --){
            for(int b = colCount - 1; b >= 0; b --){
               undoSheet.setCellAttributeRange(startUndoRow + a, startUndoCol + b, 16249, index);
               undoSheet2.setCellAttributeRange(startPreviousRow + a, startPreviousCol + b, 16249, index);
            }
         }
      }
      edit.addEdit(new MoveAction(undoView, info));
      changeCount = 0;
      limitReached = false;
      edit.end();
      return edit;
   }
   
   /**
    * Records a whole-sheet move. Within this view, it stores one uncounted sheet-move record and
    * moves existing records onto the destination sheet. From another view, the source view records
    * each non-empty cell as cleared, and this view records each difference between the destination
    * and the incoming sheet. Unlike trackCellMove, compoundEdit is used without a null check, so
    * callers must pass one.
    */
   public void trackSheetMove(SheetModel2 undoSheet, SheetModel2 forwardSheet, CompoundEdit compoundEdit){
      SpreadsheetView previousSheet = undoSheet.getSheet();
      
      if(!previousSheet.isTrackingChanges() && !sheet.isTrackingChanges())
         return;
      RangeHighlighter highlighter = (RangeHighlighter)sheet.findEntry(30);
      if((highlighter != null ? highlighter.isActive() : false) && !ClipItemFactory.isInternalPaste())
         return;
      
      // Same view: both sheets belong to this document.
      if(previousSheet == sheet){
         int sheetA = undoSheet.getIndex(), sheetB = forwardSheet.getIndex();
         CellRange undoRange = new CellRange(0, 0, 1048575, 16383);
         CellRange forwardRange = new CellRange(0, 0, 1048575, 16383);
         RevisionInfo event = (RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "移动电子表格文档", sheetA, sheetB, null, null,
               undoRange, forwardRange, previousSheet);
         
         // Every record touching the sheet moves onto sheetB, because a full-sheet block
         // intersects every range.
         shiftRecordsAcrossSheets(sheetB, sheetB, 0, 0, 1048576, 16384, 0, 0);
         // Uncounted, so the changeCount reset below does not depend on it.
         recordUncounted(event);
         // MoveAction receives the record rather than a count.
         compoundEdit.addEdit(new MoveAction(sheet, event));
         changeCount = 0;
         limitReached = false;
         return;
      }
      // The destination comparison covers the larger extent of the two sheets in each direction.
      int rows = undoSheet.getRowCount(), cols = undoSheet.getColumnCount();
      int rows2 = forwardSheet.getRowCount(), cols2 = forwardSheet.getColumnCount();
      int maxRowCount = rows > rows2 ? rows: rows2, maxColCount = cols > cols2 ? cols: cols2;
      
      // The source view uses its own tracker and storeChange, so its counter feeds the undo step
      // that follows.
      if(previousSheet.isTrackingChanges()){
         TrackChanges changes = (TrackChanges)previousSheet.findEntry(19);
         Object value = null;
         
         SheetFormulaUtil.readOnly = true;
         previousSheet.commitEdit();
         SheetFormulaUtil.readOnly = false;
         int sheetType = undoSheet.getIndex();
         for(int a = 0; a < rows; a ++){
            for(int b = 0; b < cols; b ++){
               Object x = undoSheet.getValue(a, b);
               // Only non-empty source cells are recorded, each going to null.
               if(isChanged(x, value)){
                  changes.storeChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetType,
                        x, value, a, b, previousSheet));
               }
            }
         }
         compoundEdit.addEdit(new ArrayCommandUndo(previousSheet, changeCount));
         changeCount = 0;
         limitReached = false;
      }
      // This view records cells where the destination's current value and the incoming value
      // differ.
      if(isTrackingOn()){
         SheetFormulaUtil.readOnly = true;
         sheet.commitEdit();
         SheetFormulaUtil.readOnly = false;
         int sheetType = forwardSheet.getIndex();
         for(int a = 0; a < maxRowCount; a ++){
            for(int b = 0; b < maxColCount; b ++){
               Object undoValue = undoSheet.getValue(a, b);
               Object forwardValue = forwardSheet.getValue(a, b);
               // The destination's value is the old value and the incoming value the new one.
               if(isChanged(forwardValue, undoValue)){
                  storeChange((RevisionInfo)ReflectUtil.newInstanceWithArgs("g.a4.n.b.g", "修订单元格", sheetType,
                        forwardValue, undoValue, a, b, sheet));
               }
            }
         }
         compoundEdit.addEdit(new ArrayCommandUndo(sheet, changeCount));
         changeCount = 0;
         limitReached = false;
      }
   }
   
   /**
    * Record path without commit, gate or limit check at entry. It adds the user to the reviewer
    * list inline, stores the record at the next slot, optionally highlights it and increments
    * changeCount.
    */
   public void storeChange(RevisionInfo info){
      if(!isValidChange(info))return;
      DoorData reviewInfo = sheet.getDoorData(0), data = sheet.getDoorData(600010);
      String value = sheet.getAppContext().getOptions().getUserName();
      int i = 1;
      boolean add = true;
      
      // The author lookup is done inline through setAttr rather than by calling addAuthor.
      for(Object finalName = data.getValue(2, i); finalName != null; finalName = data.getValue(2, i)){
         if(((String)finalName).equals(value)){
            add = false;
            break;
         }
         i ++;
      }
      
      if(add)
         sheet.setAttr(600010, 2, i, value);
      // The slot comes from the row length, with the same bump from 0 to 1 and the same cap as the
      // other record paths.
      int n = reviewInfo.getRowLength(20);
      if(n == 0)
         n ++;
      if(n > MAX_HISTORY){
         if(!limitReached){
            MessageBox.show("w10375");
            limitReached = true;
         }
         return;
      }
      
      setRecordHeader(info);
      info.getTargetSheetIndex();
      if(isHighlighted(info, sheet))
         highlightChange(info);
      info.setIndex(n);
      reviewInfo.setValue(20, n, info);
      StringBuffer buf = new StringBuffer();
      buf.append("历史记录的结尾是").append(getDateText()).append("的").append(getTimeText()).append("对所做更改进行保存");
      buf.append("。");
      reviewInfo.setValue(20, 0, buf.toString());
      changeCount ++;
   }
   
   /**
    * Finds later records (higher slots, up to the last index) that overlap the given record on the
    * same sheet. A record both locked and hidden is skipped. For a cell revision, only later cell
    * revisions count.
    */
   private static Vector findRelated(SpreadsheetView view, RevisionInfo info){
      Vector result = new Vector<>();
      boolean isCell = false;
      String inst = info.getType();
      
      // A record with a null type is treated as not a cell revision.
      if(inst != null && inst.equals("修订单元格"))
         isCell = true;
      
      // Scanning starts after the given record, so only later changes are returned.
      int rowIndex2 = info.getIndex() + 1;
      DoorData doorData = view.getDoorData(0);
      int endIndex = getLastIndex(view);
      CellRange info1Range1 = info.getSourceRange(), info1Range2 = info.getTargetRange();
      int sheetA = info.getSheetIndex(), sheetB = info.getTargetSheetIndex();
      for(int n = rowIndex2; n <= endIndex; n ++){
         boolean clipCell = false;
         RevisionInfo info2 = (RevisionInfo)doorData.getValue(20, n);
         // Records both locked and hidden have been handled already and are ignored.
         if(info2.isLocked() && info2.isHidden())continue;
         int sheet1 = info2.getSheetIndex(), sheet2 = info2.getTargetSheetIndex();
         CellRange range1 = info2.getSourceRange(), range2 = info2.getTargetRange();
         
         // Both records on one sheet: any pairing of their ranges that intersects relates them.
         if(sheetB == -1 && sheet2 == -1){
            if(sheetA == sheet1 && (((range1 != null) && ((info1Range1 != null && intersects(range1, info1Range1)) ||
               (info1Range2 != null && intersects(range1, info1Range2)))) || ((range2 != null) && ((info1Range1 != null && intersects(range2, info1Range1)) ||
               (info1Range2 != null && intersects(range2, info1Range2))))))
               clipCell = true;
         }
         else if(sheetB == -1){
            // The given record is on one sheet and the later one spans two. Only the later
            // record's ranges on the given record's sheet are compared.
            if(sheetA == sheet1 && sheetA == sheet2){
               if(((range1 != null) && ((info1Range1 != null && intersects(range1, info1Range1)) ||
                  (info1Range2 != null && intersects(range1, info1Range2)))) ||
                  ((range2 != null) && ((info1Range1 != null && intersects(range2, info1Range1)) ||
                  (info1Range2 != null && intersects(range2, info1Range2)))))
                  clipCell = true;
            }
            else if(sheetA == sheet1){
               if(range1 != null && ((info1Range1 != null && intersects(range1, info1Range1)) ||
                  (info1Range2 != null && intersects(range1, info1Range2))))
                  clipCell = true;
            }
            else if(sheetA == sheet2){
               if((range2 != null) && ((info1Range1 != null && intersects(range2, info1Range1)) ||
                  (info1Range2 != null && intersects(range2, info1Range2))))
                  clipCell = true;
            }
         }
         else if(sheet2 == -1){
            // The given record spans two sheets and the later one is on one sheet. The later
            // record is compared with the given source range when it sits on the source sheet,
            // with the target range when on the target sheet, and with both when both sheets
            // match.
            if(sheetA == sheet1 && sheetB == sheet1){
               if((range1 != null && ((info1Range1 != null && intersects(range1, info1Range1)) ||
                  (info1Range2 != null && intersects(range1, info1Range2)))) ||
                  (range2 != null && ((info1Range1 != null && intersects(range2, info1Range1)) ||
                  (info1Range2 != null && intersects(range2, info1Range2)))))
                  clipCell = true;
            }
            else if(sheetA == sheet1){
               if((range1 != null && info1Range1 != null && intersects(range1, info1Range1)) ||
                  (range2 != null && info1Range1 != null && intersects(range2, info1Range1)))
                  clipCell = true;
            }
            else if(sheetB == sheet1){
               if((range1 != null && info1Range2 != null && intersects(range1, info1Range2)) ||
                  (range2 != null && info1Range2 != null && intersects(range2, info1Range2)))
                  clipCell = true;
            }
         }
         else {
            // Both span two sheets: the sheet pairs must match, then source is compared with
            // source and target with target.
            if(sheetB == sheet2 && sheetA == sheet1){
               if((range1 != null && info1Range1 != null && intersects(range1, info1Range1)) ||
                  (range2 != null && info1Range2 != null && intersects(range2, info1Range2)))
                  clipCell = true;
            }
         }
         // For a cell revision, only other cell revisions are collected; otherwise every related
         // record is.
         if(clipCell){
            if(isCell){
               if(info2.getType().equals("修订单元格"))
                  result.add(info2);
            }
            else
               result.add(info2);
         }
      }
      
      return result;
   }
   
   /**
    * Collects records related to the given one, transitively: each found record is searched in
    * turn, and new finds are appended to the list being walked. The result is sorted by slot
    * index.
    */
   public Vector collectRelated(RevisionInfo info){
      Vector v = findRelated(sheet, info), newv = new Vector<>();
      int i, j, k, n;
      boolean inserted = false;
      
      n = v.size();
      // n is refreshed after each addition, so records appended during the loop are searched too.
      for(i = 0; i < n; i ++){
         RevisionInfo info2 = (RevisionInfo)v.get(i);
         
         Vector result = findRelated(sheet, info2);
         
         if(result.size() != 0){
            int size2 = result.size(), n2 = v.size();
            
            for(j = 0; j < size2; j ++){
               RevisionInfo info3 = (RevisionInfo)result.get(j);
               
               // Duplicates are detected with equals and skipped.
               for(k = 0; k < n2; k ++){
                  if(info3.equals((RevisionInfo)v.get(k))){
                     inserted = true;
                     break;
                  }
               }
               if(!inserted){
                  v.add(info3);
               }
               inserted = false;
            }
            n = v.size();
         }
      }
      
      // The list is sorted in place and returned.
      return sortChangesByIndex(v);
   }
   
   /**
    * In-place selection sort by slot index. For each position, the smallest index among the
    * remaining entries is moved there. Indices [7, 3, 5] become [3, 7, 5] after the first step and
    * [3, 5, 7] after the second.
    */
   private static Vector sortChangesByIndex(Vector v){
      int size = v.size();
      
      if(size == 0)return v;
      
      ((RevisionInfo)v.get(0)).getIndex();
      // Each step removes the chosen record and inserts it at position m, so the list size stays
      // the same.
      for(int m = 0; m < size; m ++){
         RevisionInfo info2 = (RevisionInfo)v.get(m);
         int n = info2.getIndex();
         
         for(int k = m + 1; k < size; k ++){
            RevisionInfo info3 = (RevisionInfo)v.get(k);
            int p = info3.getIndex();
            if(n > p){
               info2 = info3;
               n = p;
            }
         }
         v.remove(info2);
         v.insertElementAt(info2, m);
      }
      
      return v;
   }
   
   /**
    * Sheet indices of 100000 or more are refused. A target index of -1, meaning same sheet,
    * passes.
    */
   private static boolean isValidChange(RevisionInfo info){
      if(info.getSheetIndex() < 100000 && info.getTargetSheetIndex() < 100000)return true;
      return false;
   }
   
   /**
    * True when a highlighted record on this sheet covers the cell with its source range (on its
    * sheet) or its target range (on the target sheet). The scan stops at the first empty slot.
    */
   public static boolean isHighlightedCell(SheetModel2 model, int rowIndex, int colIndex){
      if(model != null && model.getSheet().isTrackingChanges()){
         SpreadsheetView view = model.getSheet();
         DoorData data2 = view.getDoorData(0);
         int type = model.getIndex();
         int extraIndex = 1;
         RevisionInfo info = (RevisionInfo)data2.getValue(20, extraIndex);
         
         while(info != null){
            // Records on other sheets, or not highlighted, are skipped.
            if(info.getSheetIndex() != type && info.getTargetSheetIndex() != type || !isHighlighted(info, view)){
               extraIndex ++;
               info = (RevisionInfo)data2.getValue(20, extraIndex);
               continue;
            }
            if(type == info.getSheetIndex()){
               CellRange range = info.getSourceRange();
               
               if(range != null){
                  int startRow = range.getTop(), startCol = range.getLeft(), endRow = range.getBottom(), endCol = range.getRight();
                  
                  if(rowIndex >= startRow && rowIndex <= endRow &&
                     colIndex >= startCol && colIndex <= endCol){
                     return true;
                  }
               }
            }
            // The target range is checked only when the target sheet index equals this sheet.
            if(type == info.getTargetSheetIndex()){
               CellRange range = info.getTargetRange();
               
               if(range != null){
                  int startRow = range.getTop(), startCol = range.getLeft(), endRow = range.getBottom(), endCol = range.getRight();
                  
                  if(rowIndex >= startRow && rowIndex <= endRow &&
                     colIndex >= startCol && colIndex <= endCol){
                     return true;
                  }
               }
            }
            extraIndex ++;
            info = (RevisionInfo)data2.getValue(20, extraIndex);
         }
         return false;
      }
      return false;
   }
   
   /**
    * Reverts a cell revision by writing its old value into the top-left cell of its source range.
    * It writes only when getCellValueWithData returns null for that cell, and returns whether it
    * wrote.
    */
   public boolean revertCell(RevisionInfo info){
      CellRange undoRange = info.getSourceRange();
      Object value = info.getOldValue();
      int index = info.getSheetIndex();
      
      if(undoRange != null){
         int startRow = undoRange.getTop(), startCol = undoRange.getLeft();
         SheetModel2 model = sheet.getSheetByIndex(index);
         
         // The final argument 61 is passed through unchanged; a non-null result leaves the cell as
         // it is and returns false.
         if(sheet.getCellValueWithData(model, new CellRange(startRow, startCol, startRow, startCol), true, 61) == null){
            sheet.setCellValue(model, startRow, startCol, value);
            return true;
         }
      }
      return false;
   }
   
   //move range
   public boolean revertMove(RevisionInfo info){
      // Reverts a move by pasting between clipboard documents built over the target and source
      // ranges of equal size, then shifting records back from the target to the source. A size
      // mismatch returns false.
      CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
      String name = sheet.getDocument().getTitle();
      
      if(undoRange != null && forwardRange != null){
         int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), startForwardRow = forwardRange.getTop(), startForwardCol = forwardRange.getLeft(),
         rowCount = undoRange.getRowCount(), colCount = undoRange.getColumnCount(), rowCount2 = forwardRange.getRowCount(), colCount2 = forwardRange.getColumnCount(),
         sheets = info.getSheetIndex(), sheets2 = info.getTargetSheetIndex();
         
         // readOnly makes isTrackingOn report false, so the paste is not recorded as a new change.
         SheetFormulaUtil.readOnly = true;
         CompoundEdit edit = new CompoundEdit();
         
         // Only a source and target of identical shape can be pasted back.
         if(rowCount == rowCount2 && colCount == colCount2){
            // For a cross-sheet move, the target document uses the target sheet index.
            if(sheets2 != -1){
               SheetDocument obj1 = ClipItemFactory.createSheetDocument(sheet.getAppContext(), name, sheets, startRow, startCol, rowCount, colCount);
               CellClipboardOps.paste(ClipItemFactory.createSheetDocument(sheet.getAppContext(), name, sheets2, startForwardRow, startForwardCol, rowCount, colCount), obj1, (byte)-1, edit);
               shiftRecordsAcrossSheets(sheets, sheets, startForwardRow, startForwardCol, rowCount, colCount, startRow, startCol);
               SheetFormulaUtil.readOnly = false;
               return true;
            }
            SheetDocument obj1 = ClipItemFactory.createSheetDocument(sheet.getAppContext(), name, sheets, startRow, startCol, rowCount, colCount);
            CellClipboardOps.paste(ClipItemFactory.createSheetDocument(sheet.getAppContext(), name, sheets, startForwardRow, startForwardCol, rowCount, colCount), obj1, (byte)-1, edit);
            // Records at the target move back to the source position on the same sheet.
            shiftRecords(startForwardRow, startForwardCol, rowCount, colCount, startRow, startCol);
            SheetFormulaUtil.readOnly = false;
            return true;
         }
         // The flag is restored before ending the edit on the mismatch path.
         SheetFormulaUtil.readOnly = false;
         edit.end();
      }
      return false;
   }
   
   //move between sheets
   public boolean revertSheetMove(RevisionInfo info){
      // Reverts a sheet move by copying the target sheet into the source sheet with SheetCopier,
      // then moving every record back onto the source sheet. Returns false when either sheet is
      // missing.
      SheetModel2 undoSheet = sheet.getSheetByIndex(info.getSheetIndex()), forwardSheet = sheet.getSheetByIndex(info.getTargetSheetIndex());
      
      if(undoSheet != null && forwardSheet != null){
         SheetFormulaUtil.readOnly = true;
         // Runs with readOnly set, so the copy is not tracked.
         SheetCopier.copy(forwardSheet, undoSheet);
         // A full-sheet block moves every record with a source range to the source sheet index.
         shiftRecordsAcrossSheets(undoSheet.getIndex(), undoSheet.getIndex(), 0, 0, 1048576, 16384, 0, 0);
         SheetFormulaUtil.readOnly = false;
         return true;
      }
      return false;
   }
   
   /**
    * Grid of attribute-16249 indices over an inclusive area, indexed by row and column offset.
    * Rows 4-5 and cols 1-3 give a 2 by 3 grid, where matrix[1][2] is cell (5, 3).
    */
   private int[][] snapshotCells(SheetModel2 undoSheet, int startRow, int startCol, int endRow, int endCol){
      int rows = endRow - startRow + 1, cols = endCol - startCol + 1;
      int[][] matrix = new int[rows][cols];
      
      for(int n = 0; n < rows; n ++){
         for(int k = 0; k < cols; k ++){
            matrix[n][k] = undoSheet.findCellIndex(startRow + n, startCol + k, 16249);
         }
      }
      return matrix;
   }
   
   /**
    * True when the cell's record is not hidden, getTooltip yields text, and the cell lies in one
    * of the filter ranges from attribute (600010, 1, 10), or there are none.
    */
   public static boolean hasVisibleChange(SpreadsheetView view, int rowIndex, int colIndex){
      CellRange[] range = (CellRange[])view.getAttr(600010, 1, 10);
      SheetModel2 model = view.getActiveSheet();
      RevisionInfo info = (RevisionInfo)view.getDoorData(0).getValue(20, model.findCellIndex(rowIndex, colIndex, 16249));
      
      // A hidden record is rejected before the tooltip is built.
      if(info != null && info.isHidden()){
         return false;
      }
      
      // A null tooltip covers the missing-record, other-sheet and not-highlighted cases.
      if(getTooltip(model, rowIndex, colIndex) == null)return false;
      if(range == null)return true;
      for(int n = 0; n < range.length; n ++){
         if(range[n].contains(rowIndex, colIndex, rowIndex, colIndex))
            return true;
      }
      return false;
   }
   
   /**
    * True when any cell in the row, from column 0 to the row length, has a visible change and a
    * valid record index.
    */
   public static boolean rowHasChange(SheetModel2 model, int row){
      int columns = model.getRowLength(row);
      
      for(int n = 0; n < columns; n ++){
         if(hasVisibleChange(model.getSheet(), row, n) && ObjectUtil.isValid(model.findCellIndex(row, n, 16249)))
            return true;
      }
      return false;
   }
   
   /**
    * Column counterpart of rowHasChange.
    */
   public static boolean columnHasChange(SheetModel2 model, int column){
      int rows = model.getColumnLength(column);
      
      for(int n = 0; n < rows; n ++){
         if(hasVisibleChange(model.getSheet(), n, column) && ObjectUtil.isValid(model.findCellIndex(n, column, 16249)))
            return true;
      }
      return false;
   }
   
   /**
    * Copies the attribute-16249 indices of a descriptor's area into a grid; applyIndices writes
    * such a grid back.
    */
   public static int[][] captureIndices(SheetDocument doc, int rowCount, int colCount){
      SheetModel2 model = doc.getSheet();
      int startRow = doc.getStartRow(), startCol = doc.getStartColumn();
      // The grid size comes from the descriptor's own fields, so doc must be a CellRangeObject,
      // and rowCount and colCount must not exceed them.
      int[][] cells = new int[((CellRangeObject)doc).rowCount][((CellRangeObject)doc).columnCount];
      
      for(int a = 0; a < rowCount; a ++){
         for(int b = 0; b < colCount; b ++){
            cells[a][b] = model.findCellIndex(a + startRow, b + startCol, 16249);
         }
      }
      return cells;
   }
   
   /**
    * Writes a grid taken by snapshotCells back onto the same inclusive bounds.
    */
   private void restoreCells(SheetModel2 model, int[][] cells, int startRow, int startCol, int endRow, int endCol){
      int rows = endRow - startRow + 1, cols = endCol - startCol + 1;
      
      for(int n = 0; n < rows; n ++){
         for(int k = 0; k < cols; k ++){
            model.setCellAttributeRange(startRow + n, startCol + k, 16249, cells[n][k]);
         }
      }
   }
   
   /**
    * Writes a grid from captureIndices back at the descriptor's start position.
    */
   public static void applyIndices(SheetDocument doc, int[][] cells, int rowCount, int colCount){
      SheetModel2 model = doc.getSheet();
      int startRow = doc.getStartRow(), startCol = doc.getStartColumn();
      
      for(int a = 0; a < rowCount; a ++){
         for(int b = 0; b < colCount; b ++){
            model.setCellAttributeRange(a + startRow, b + startCol, 16249, cells[a][b]);
         }
      }
   }
   
   /**
    * Marks every given record as locked and hidden, which takes them out of findRelated, tooltips
    * and highlighting. Then it links the source and target cells of the last record in the list to
    * that record's index.
    */
   public void markHandled(Vector records){
      if(records != null && records.size() != 0){
         for(int i = 0; i < records.size(); i ++){
            RevisionInfo info = (RevisionInfo)records.get(i);
            info.setLocked(true);
            info.setHidden(true);
         }
         // With the sorted list from collectRelated, the last entry has the highest slot index.
         RevisionInfo info = (RevisionInfo)records.get(records.size() - 1);
         CellRange undoRange = info.getSourceRange(), forwardRange = info.getTargetRange();
         
         if(undoRange != null){
            int startRow = undoRange.getTop(), startCol = undoRange.getLeft(), endRow = undoRange.getBottom(), endCol = undoRange.getRight();
            SheetModel2 model = sheet.getSheetByIndex(info.getSheetIndex());
            int index = info.getIndex();
            
            if(model != null){
               for(int n = startRow; n <= endRow; n ++){
                  for(int k = startCol; k <= endCol; k ++){
                     model.setCellAttributeRange(n, k, 16249, index);
                  }
               }
            }
         }
         if(forwardRange != null){
            int startRow = forwardRange.getTop(), startCol = forwardRange.getLeft(), endRow = forwardRange.getBottom(), endCol = forwardRange.getRight();
            SheetModel2 model = sheet.getSheetByIndex(info.getTargetSheetIndex());
            int index = info.getIndex();
            
            if(model != null){
               for(int n = startRow; n <= endRow; n ++){
                  for(int k = startCol; k <= endCol; k ++){
                     model.setCellAttributeRange(n, k, 16249, index);
                  }
               }
            }
         }
      }
   }
   
   /**
    * Merges source's history into copySheet, from the last slot down to 1. For each record, cells
    * still linked to it are copied into copySheet. When anything was copied, a deep copy of the
    * record is appended to copySheet's history, and its ranges are linked to the new index. The
    * first two review-state entries of source are then copied over.
    */
   public static void mergeHistory(SpreadsheetView source, SpreadsheetView copySheet){
      int index = source.getDoorData(0).getRowLength(20);
      boolean merged = false;
      TrackChanges changes = (TrackChanges)copySheet.findEntry(19);
      int[] states = (int[])copySheet.getAttr(0, 1, 15);
      int choice = -1;
      
      // Starts at the last slot; slot 0 holds the summary and is not visited.
      index --;
      while(index > 0){
         g.a4.n.b.g record = (g.a4.n.b.g)source.getAttr(0, 20, index);
         if(record == null){
            index --;
            continue;
         }
         CellRange range = record.getSourceRange();
         // choice carries the conflict-dialog answer from one record to the next.
         int[] result = mergeCells(choice, index, source.getSheet(record.getSheetIndex()), copySheet.getSheet(record.getSheetIndex()),
               range.getTop(), range.getLeft(), range.getBottom(), range.getRight());
         choice = result[0];
         g.a4.n.b.g copy = null;
         
         // Only a record whose cells were actually written is copied into the target history.
         if(result[1] == 1){
            copy = (g.a4.n.b.g)ObjectUtil.deepCopy(record);
            int newIndex = changes.recordUncounted(copy);
            int startRow = range.getTop(), endRow = range.getBottom(), startCol = range.getLeft(), endCol = range.getRight();
            
            for(int n = startRow; n <= endRow; n ++){
               for(int k = startCol; k <= endCol; k ++){
                  copySheet.getSheet(copy.getSheetIndex()).setAttribute(n, k, 16249, newIndex);
               }
            }
            if(record.getTargetRange() != null){
               CellRange target = record.getTargetRange();
               int startRow2 = target.getTop(), endRow2 = target.getBottom(), startCol2 = target.getLeft(), endCol2 = target.getRight();
               
               for(int n = startRow2; n <= endRow2; n ++){
                  for(int k = startCol2; k <= endCol2; k ++){
                     copySheet.getSheet(copy.getSheetIndex()).setAttribute(n, k, 16249, newIndex);
                  }
               }
            }
         }
         // Once any record merges, the final message box is shown.
         if(!merged)
            merged = result[1] == 1;
         // The target range is merged after its cells were linked, on the target sheet, or on the
         // source sheet when the target index is -1.
         if(copy != null){
            CellRange target = record.getTargetRange();
            
            if(target != null){
               int sheetIndex = copy.getTargetSheetIndex() == -1 ? copy.getSheetIndex() : copy.getTargetSheetIndex();
               mergeCells(choice, index, source.getSheetByIndex(sheetIndex), copySheet.getSheetByIndex(sheetIndex), target.getTop(), target.getLeft(), target.getBottom(), target.getRight());
            }
         }
         index --;
      }
      if(merged)
         MessageBox.show("c11446");
      // The state arrays are changed only when both views have them.
      if(states != null){
         int[] states2 = (int[])source.getAttr(0, 1, 15);
         if(states2 != null){
            states[0] = states2[0];
            states[1] = states2[1];
            copySheet.setAttr(0, 1, 15, states);
         }
      }
   }
   
   /**
    * Copies cells in an area from source to target when the source cell is linked to recordIndex.
    * Returns the running dialog choice and whether any cell was written. Charts, pictures,
    * DataSeries and macro containers are never copied.
    */
   private static int[] mergeCells(int choice, int recordIndex, SheetModel2 source, SheetModel2 target, int startRow, int startCol, int endRow, int endCol){
      int[] result = new int[2];
      
      result[0] = choice;
      for(int row = startRow; row <= endRow; row ++){
         for(int col = startCol; col <= endCol; col ++){
            CellData cell = source.getCellObject(row, col);
            
            // Cells linked to a different record are left alone.
            if(cell != null && cell.getAttribute(16249) == recordIndex){
               Object value = cell.getValue();
               Object targetValue = target.getValue(row, col);
               
               // A choice of 2 resets the written flag at every matching cell.
               if(choice == 2){
                  result[0] = choice;
                  result[1] = 0;
               }
               // Null values pass this test and are copied like any other value.
               if(value == null || !(value instanceof MacroComponentContainer) && !(value instanceof DataSeries)
                     && !(value instanceof ChartObject) && !(value instanceof PictureObject)){
                  // A target cell with a value and its own visible tracked change is a conflict
                  // when the values differ.
                  if(targetValue != null && getTooltip(target, row, col) != null){
                     if(!targetValue.equals(value)){
                        // Choices below 2 ask again at the next conflict. 2 and 3 are kept without
                        // asking: 3 overwrites every conflict, 2 keeps every target value.
                        if(choice < 2){
                           String[] texts = new String[4];
                           texts[0] = target.getName();
                           String tip = getTooltip(target, row, col);
                           // The target text starts at the newline, so it shows only the
                           // description part of the tooltip.
                           texts[1] = tip.substring(tip.indexOf("\n"), tip.length());
                           String tip2 = getTooltip(source, row, col);
                           
                           if(tip2 != null){
                              int indexOf = tip2.indexOf("\n");
                              texts[2] = tip2;
                              if(indexOf >= 0){
                                 texts[2] = tip2.substring(0, indexOf);
                                 texts[2] = texts[2].trim();
                                 // The trimmed header ends with a colon, which is replaced by a
                                 // space: "name,d t:  " becomes "name,d t ".
                                 texts[2] = texts[2].substring(0, texts[2].length() - 1).concat(" ");
                              }
                              texts[3] = tip2.substring(indexOf, tip2.length());
                           }
                           ConflictDialog dialog = new ConflictDialog(target.getSheet().getAppContext().getMainWindow(), texts);
                           dialog.show();
                           choice = dialog.getResult();
                           result[0] = choice;
                        }
                        // Overwriting clears the target cell first, then puts a copy of the source
                        // value.
                        if(choice == 1 || choice == 3){
                           target.clearRange(row, col, row, col);
                           target.putValue(row, col, copyValue(source, target, value, row, col));
                           result[1] = 1;
                        }
                     }
                  }
                  else {
                     // A target cell without a value or without a tracked change takes the source
                     // value without asking.
                     target.putValue(row, col, copyValue(source, target, value, row, col));
                     result[1] = 1;
                  }
               }
            }
         }
      }
      return result;
   }
   
   /**
    * Copies a cell value between sheets. Array-formula members are rebuilt from the source array
    * formula at the cell's offset, other formula storage is cloned, and the payload is cloned
    * separately in both cases.
    */
   private static Object copyValue(SheetModel2 source, SheetModel2 target, Object value, int row, int col){
      if(value instanceof SheetStorage){
         SheetStorage storage = (SheetStorage)value;
         Object result = storage.getPayload();
         
         // Size 1 storage is an array-formula member. getCount indexes the source's array
         // formulas, and the offset from the array's top-left is passed to FormulaBuilder.
         if(storage.getSize() == 1){
            ArrayFormulaInfo arrayInfo = source.getArrayFormulas()[storage.getCount()];
            SheetStorage copy = FormulaBuilder.build(arrayInfo.getFormula(), col - arrayInfo.getStartColumn(), row - arrayInfo.getStartRow(), source, row, col, true);
            copy.setPayload(cloneValue(source, target, result));
            return copy;
         }
         // Any other formula storage is cloned whole, then gets its own clone of the payload.
         SheetStorage copy = (SheetStorage)cloneValue(source, target, value);
         copy.setPayload(cloneValue(source, target, result));
         return copy;
      }
      return cloneValue(source, target, value);
   }
   
   /**
    * Door objects are cloned from the source door data into the target's; everything else is
    * deep-copied.
    */
   private static Object cloneValue(SheetModel2 source, SheetModel2 target, Object value){
      if(value instanceof DoorsObject){
         return ((DoorsObject)value).clone(source.getDoorData(), -1, target.getDoorData(), -1, 0);
      }
      return ObjectUtil.deepCopy(value);
   }
   
   /**
    * Ends a review session: resets the first two review states to 0, and for files other than
    * .xlsx unprotects history sheets, marks the document unchanged, clears undo, saves and updates
    * the title. The state array must exist.
    */
   public static void finishReview(SpreadsheetView view){
      int[] states = (int[])view.getAttr(0, 1, 15);
      states[0] = 0;
      states[1] = 0;
      view.setAttr(0, 1, 15, states);
      // The states are reset before this check, so .xlsx files still get them cleared but skip the
      // rest.
      String path = view.getFileHandler().getFilePath();
      if(path != null && path.endsWith(".xlsx"))
         return;
      Vector sheets = view.getSheets();
      int size = sheets.size();
      for(int i = 0; i < size; i ++){
         SheetModel2 model = (SheetModel2)sheets.get(i);
         // The password is cleared, and protection is lifted only when the empty password is
         // accepted.
         if(model.isHistorySheet()){
            ProtectionHandler protect = (ProtectionHandler)model.getOperations(0);
            if(protect != null){
               protect.setPassword(null);
               if(protect.checkPassword(""))
                  protect.unprotect("");
            }
         }
      }
      // Clears attribute (0, 1, 11) before saving.
      view.setAttr(0, 1, 11, null);
      Document2 doc = view.getDocument();
      AppContext2 context = view.getAppContext();
      // The document is marked unchanged and undo history cleared before the save, so the saved
      // state has no pending edits.
      context.getMainFrame().setBusy(false);
      doc.setChanged(false);
      context.getUndoManager().clear();
      view.resetEditState();
      // An IOException from save is swallowed, and the title is updated either way.
      try {
         view.getFileHandler().save(doc);
      } catch (IOException e) {}
      context.getTitleUpdater().update(doc, doc.getTitle());
   }
}
