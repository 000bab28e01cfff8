package app.sheet.edit2;

import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.doors.CellRange;
import game.commonkit.SheetUtils;
import sheet.formula.text.RefItem;
import sheet.formula.text.DependentEntry;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.pivot.SheetInteractions;
import app.layout.CalcFactory;
import app.view.control.ControlEditor;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.sheet.edit.ProtectionHandler;
import app.format2.DataSeries;
import app.media.MediaObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DoorStateCache {

  private Vector entries = new Vector(3);
  private boolean valid;
  private boolean doorHit;
  private boolean windowHit;

  public static void updateDoorLinks(SpreadsheetView view, boolean aFlag) {
    RefCache.setCompatMode(view, aFlag);
  }

  public static void updateLinksOf(AppContext2 ctx, boolean aFlag) {
    RefCache.ignoreState(ctx, aFlag);
  }

  public static RefItem[] getWallRects(AppContext2 ctx, String sheetName, int index) {
    RefItem[] refs = RefCache.collectRefs(ctx, sheetName, index);
    RefItem[] ranges = RangeHelper.getRefItems(ctx, sheetName, index);
    int count1 = refs == null ? 0 : refs.length;
    int count2 = ranges == null ? 0 : ranges.length;
    RefItem[] result = new RefItem[count1 + count2];
    if (count1 != 0) System.arraycopy(refs, 0, result, 0, count1);
    if (count2 != 0) System.arraycopy(ranges, 0, result, count1, count2);
    return result;
  }

  public static boolean isDoorHit(SpreadsheetView view) {
    return CalcFactory.getState(view, null).doorHit;
  }

  public static boolean isWindowHit(SpreadsheetView view) {
    return CalcFactory.getState(view, null).windowHit;
  }

  public static int checkDoorOpening(SpreadsheetView view, int row, int col) {
    AppContext2 ctx = view.getAppContext();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    int state = findOpeningState(ctx, view.getActiveSheet().getSheetName(), view.getSelectedIndices(), row, col);
    cache.doorHit = state == 2;
    cache.windowHit = state == 1;
    return state;
  }

  public static int findOpeningState(AppContext2 ctx, String sheetName, int[] indexes, int row, int col) {
    if (indexes == null) return 0;
    for (int i = 0; i < indexes.length; i++) {
      int sheetIndex = indexes[i];
      HashMap refs = RefCache.loadRefMap(ctx, sheetName, sheetIndex);
      if (refs.size() > 0) {
        Set entries = refs.entrySet();
        for (Iterator it = entries.iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry)it.next();
          DependentEntry ref = (DependentEntry)entry.getValue();
          if ((row > ref.getStartRow() && row <= ref.getEndRow())
              && col > ref.getStartCol() && col <= ref.getEndCol()) return 1;
        }
      }
      CellRange[] ranges = RangeHelper.getRanges(ctx, sheetName, sheetIndex);
      for (CellRange range : ranges) {
        if (range != null && row >= range.getStartRow() && row <= range.getEndRow()
              && col >= range.getStartCol() && col <= range.getEndCol())
          return 2;
      }
    }
    return 0;
  }

  public static boolean isDoorPlacementClearAll(String sheetName, SheetModel2[] models, Vector list) {
    CellRange[] ranges = new CellRange[list.size()];
    list.toArray(ranges);
    return isDoorPlacementClear(sheetName, models, ranges);
  }

  public static boolean isDoorPlacementClear(String sheetName, SheetModel2[] models, CellRange[] ranges) {
    if (models == null || ranges == null || ranges.length != 1) return false;
    CellRange range = ranges[0];
    int row = range.getStartRow();
    int col = range.getStartCol();
    for (int i = 0; i < models.length; i++) {
      SheetModel2 model = models[i];
      RefItem[] refs = RangeHelper.getRefItems(model.getSheet().getAppContext(),
             sheetName, model.getIndex());
      if (refs != null) {
        for (int j = 0; j < refs.length; j++) {
          if (refs[j] == null) continue;
          int startRow = refs[j].getStartRow();
          int startCol = refs[j].getStartCol();
          int endRow = refs[j].getEndRow();
          int endCol = refs[j].getEndCol();
          if (row >= startRow && row <= endRow
              && col >= startCol && col <= endCol
                    && startRow != endRow && startCol != endCol) {
            Object obj = model.getValue(row, col);
            if (obj instanceof SheetStorage) return false;
          }
        }
      }
    }
    return true;
  }

  public static boolean isWindowPlacementClearAll(String sheetName, SheetModel2[] models,
                                                     Vector list) {
    CellRange[] ranges = new CellRange[list.size()];
    list.toArray(ranges);
    return isWindowPlacementClear(sheetName, models, ranges);
  }

  public static boolean isWindowPlacementClear(String sheetName, SheetModel2[] models, CellRange[] ranges) {
    if (models == null || ranges == null || ranges.length != 1) return false;
    CellRange range = ranges[0];
    int row = range.getStartRow();
    int col = range.getStartCol();
    for (int i = 0; i < models.length; i++) {
      SheetModel2 model = models[i];
      RefItem[] refs = RefCache.collectRefs(model.getSheet().getAppContext(),
           sheetName, model.getIndex());
      if (refs != null) {
        for (int j = 0; j < refs.length; j++) {
          if (refs[j] == null) continue;
          int startRow = refs[j].getStartRow();
          int startCol = refs[j].getStartCol();
          int endRow = refs[j].getEndRow();
          int endCol = refs[j].getEndCol();
          if (row >= startRow && row <= endRow
              && col >= startCol && col <= endCol
                    && startRow != endRow && startCol != endCol) {
            Object obj = model.getValue(row, col);
            if (obj instanceof SheetStorage) return false;
          }
        }
      }
    }
    return true;
  }

  public static ActionList buildDoorRecord(AppContext2 ctx, int mode, String sheetName,
      int index, int row1, int col1, int row2, int col2) {
    if (mode == 2)
      return RangeHelper.selectRange(ctx, sheetName, index, row1, col1, row2, col2);
    else return null;
  }

  public static ActionList createDoorComponent(int row1, int col1, int row2, int col2,
           int dstRow1, int dstCol1, int dstRow2, int dstCol2, String sheetName, SheetModel2 model, boolean flag) {
    return RangeHelper.pasteFromText(row1, col1, row2, col2, dstRow1, dstCol1, dstRow2, dstCol2, sheetName, model, flag);
  }

  public static ActionList buildOpeningRecord(AppContext2 ctx, int mode, String sheetName,
      int index, int offset, int limit) {
    if (mode == 1)
        return RefCache.deleteRef(ctx, sheetName, index, offset, limit);
    else if (mode == 2)
        return RangeHelper.selectCell(ctx, sheetName, index, offset, limit);
    else return null;
  }

  public static ActionList buildOpeningRecordEx(AppContext2 ctx, int mode, String oldName1,
      int oldIdx1, int oldRow1, int oldCol1, int oldRow2, String newName, int newIdx1,
      int newRow1, int newCol1) {
    if (mode == 2)
      return RangeHelper.buildCopyAction(ctx, oldName1, oldIdx1, oldRow1,
                     oldCol1, oldRow2, newName, newIdx1, newRow1, newCol1);
    else if (mode == 1) return RefCache.moveRef(ctx, oldName1, oldIdx1, oldRow1,
                           oldCol1, oldRow2, newRow1, newCol1);
    else return null;
  }

  public static ActionList buildMergedRecord(AppContext2 ctx, String sheetName, int index,
      int oldRow1, int oldCol1, String oldCell2, String srcName, int srcIndex) {
    CompoundEdit action = new CompoundEdit();
    Vector doors = new Vector();
    Vector windows = new Vector();
    // every entry takes five chars: kind, row, column and two unused ones
    for (int i = 0; i < oldCell2.length() / 5; i++) {
      char kind = oldCell2.charAt(5*i);
      char row = oldCell2.charAt(5*i+1);
      char col = oldCell2.charAt(5*i+2);
      if (kind == '\u0002') doors.add(new int[] {
          row, col });
      else windows.add(new int[] { row, col });
    }
    int count = 0;
    action.add(RangeHelper.copySelection(ctx, sheetName, index,
              oldRow1, oldCol1, doors.toArray(new Object[doors.size()]), srcName, srcIndex));
    if (!sheetName.equals(srcName) || index != srcIndex || windows.size() == 0) {
      count = windows.size();
      for (int i = 0; i < count; i++) {
        int[] next = (int[])windows.get(i);
        action.add(buildOpeningRecord(ctx, 1, sheetName, index, next[0], next[1]));
      }
    }
    else {
      action.add(RefCache.moveRefs(ctx, sheetName, index, oldRow1, oldCol1, windows));
    }
    action.end();
    return action;
  }

  public static Object checkDoorMove(AppContext2 ctx, boolean rowMode, boolean reverse,
      String sheetName, int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    if (!checkDoorMoveRects(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol)) {
      if (flag) MessageBox.show("w10013");
      cache.valid = false;
      return "w10013";
    }
    cache.valid = true;
    return null;
  }

  public static Object checkWindowMove(AppContext2 ctx, boolean rowMode, boolean reverse,
        String sheetName, int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    if (!checkWindowMoveRects(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol)) {
      if (flag) MessageBox.show("w10203");
      cache.valid = false;
      return "w10203";
    }
    cache.valid = true;
    return null;
  }

  public static Object checkDoorMoveOn(AppContext2 ctx, boolean rowMode, boolean reverse,
      String sheetName, int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    return cache.checkDoorMoveLocal(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol, flag);
  }

  private Object checkDoorMoveLocal(AppContext2 ctx, boolean rowMode, boolean reverse, String sheetName,
      int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    if (!checkDoorMoveDetail(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol)) {
      if (flag) MessageBox.show("w10013");
      valid = false;
      return "w10013";
    }
    valid = true;
    return null;
  }

  public static Object checkWindowMoveOn(AppContext2 ctx, boolean rowMode, boolean reverse, String sheetName,
      int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    return cache.checkWindowMoveLocal(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol, flag);
  }

  private Object checkWindowMoveLocal(AppContext2 ctx, boolean rowMode, boolean reverse, String sheetName,
      int index, int startRow, int startCol, int endRow, int endCol, boolean flag) {
    if (!checkWindowMoveDetail(ctx, rowMode, reverse, sheetName, index, startRow, startCol, endRow, endCol)) {
      if (flag) MessageBox.show("w10203");
      valid = false;
      return "w10203";
    }
    valid = true;
    return null;
  }

  public static Object checkDoorEdit(String sheetName, SheetModel2 model, int row1, int col1, int row2,
      int col2, boolean flag) {
    SpreadsheetView view = model.getSheet();
    DoorStateCache dsCache = CalcFactory.getState(view, view.getAppContext());
    return dsCache.checkDoorEditLocal(sheetName, model, row1, col1, row2, col2, flag);
  }

  public static Object checkWindowEdit(String sheetName, SheetModel2 model, int startRow, int startCol, int endRow,
      int endCol, boolean report) {
    SpreadsheetView view = model.getSheet();
    DoorStateCache dsCache = CalcFactory.getState(view, view.getAppContext());
    return dsCache.checkWindowEditLocal(sheetName, model, startRow, startCol, endRow, endCol, report);
  }

  private Object checkDoorEditLocal(String sheetName, SheetModel2 model, int row1, int col1, int row2,
      int col2, boolean flag) {
    if (!isDoorEditAllowed(model.getSheet().getAppContext(), sheetName, model.getIndex(), row1, col1, row2, col2)) {
      valid = false;
      if (flag) {
        MessageBox.show("w10013");
        return false;
      }
      return "w10013";
    }
    valid = true;
    return null;
  }

  private Object checkWindowEditLocal(String sheetName, SheetModel2 model, int startRow, int startCol, int endRow,
      int endCol, boolean flag) {
    if (!isWindowEditAllowed(model.getSheet().getAppContext(), sheetName, model,
            startRow, startCol, endRow, endCol)) {
      valid = false;
      if (flag) {
        MessageBox.show("w10203");
        return false;
      }
      return "w10203";
    }
    valid = true;
    return null;
  }

  public static boolean checkAreaClear(AppContext2 ctx, String sheetName, int index, int startRow, int startCol,
      int endRow, int endCol) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    RefItem[] ref =  getWallRects(ctx, sheetName, index);
    for (int i = 0; i < ref.length; i++) {
        if (ref[i] == null) continue;
        if (rectsOverlap(ref[i].getStartRow(), ref[i].getStartCol(),
              ref[i].getEndRow(), ref[i].getEndCol(), startRow, startCol, endRow, endCol)) {
            String msg = ref[i].getKind() == 1 ? "w10013" : "w10203";
            MessageBox.show(msg);
            cache.valid = false;
            return false;
        }
    }
    cache.valid = true;
    return true;
  }

  public static boolean checkEntriesPlacement(AppContext2 ctx, String sheetName,
      SheetModel2[] models, CellRange[] ranges) {
    SpreadsheetView view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(view, ctx);
    return cache.checkEntriesPlacementLocal(ctx, sheetName, models, ranges);
  }

  private boolean checkEntriesPlacementLocal(AppContext2 ctx, String sheetName,
      SheetModel2[] models, CellRange[] ranges) {
    int count = models.length;
    int[] idxs = new int[count];
    for (int i = 0; i < count; i++)
      idxs[i] = models[i].getIndex();
    entries.clear();
    for (CellRange range : ranges) {
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartCol();
      int endCol = range.getEndCol();
      for (int i = 0; i < count; i++) {
        int index = idxs[i];
        if (!checkAreaMove(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
          MessageBox.show("w10013");
          valid = false;
          return false;
        }
        if (!checkAreaAllowed(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
          SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName)
                                  .getSpreadsheetView();
          if (SheetUtils.getRowLimitType(index) == 0
               && _view.isProtected())
            MessageBox.show("w13043");
          else MessageBox.show("w10203");
          valid = false;
          return false;
        }
      }
    }
    valid = true;
    return true;
  }

  public static boolean checkEntriesMoveVec(AppContext2 ctx, String sheetName, Vector vec,
      int startRow, int startCol, int endRow, int endCol) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    return cache.checkEntriesMoveLocal(ctx, sheetName, vec, startRow, startCol, endRow, endCol);
  }

  private boolean checkEntriesMoveLocal(AppContext2 ctx, String sheetName, Vector vec,
      int startRow, int startCol, int endRow, int endCol) {
    int count = vec.size();
    int[] idxs = new int[count];
    for (int i = 0; i < count; i++)
      idxs[i] = (Integer)vec.elementAt(i);
    entries.clear();
    for (int i = 0; i < count; i++) {
      int index = idxs[i];
      if (!checkAreaMove(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
        MessageBox.show("w10013");
        valid = false;
        return false;
      }
      if (!checkAreaAllowed(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
        MessageBox.show("w10203");
        valid = false;
        return false;
      }
    }
    valid = true;
    return true;
  }

  public static boolean checkEntryMove(AppContext2 ctx, String sheetName, int index,
      int startRow, int startCol, int endRow, int endCol) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    return cache.checkEntryMoveLocal(ctx, sheetName, index, startRow, startCol, endRow, endCol);
  }

  private boolean checkEntryMoveLocal(AppContext2 ctx, String sheetName, int index,
      int startRow, int startCol, int endRow, int endCol) {
    entries.clear();
    if (!checkAreaMove(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
      MessageBox.show("w10013");
      valid = false;
      return false;
    }
    if (!checkAreaAllowed(ctx, sheetName, index, startRow, startCol, endRow, endCol)) {
      MessageBox.show("w10203");
      valid = false;
      return false;
    }
    valid = true;
    return true;
  }

  public static void clearRecords(SpreadsheetView view) {
    DoorStateCache cache = CalcFactory.getState(view, null);
    cache.entries.clear();
  }

  public static void setValid(SpreadsheetView view, boolean flag) {
    DoorStateCache cache = CalcFactory.getState(view, null);
    cache.valid = flag;
  }

  public static ActionList takeRecord(SpreadsheetView view) {
    DoorStateCache cache = CalcFactory.getState(view, null);
    return cache.takeRecordLocal(view);
  }

  private ActionList takeRecordLocal(SpreadsheetView view) {
    if (valid) {
      valid = false;
      if (entries.size() == 0) return null;
      BatchRefreshAction action = new BatchRefreshAction(view, entries);
      this.entries.clear();
      return action.resolvePending();
    }
    return null;
  }

  public static ActionList buildSwapRecord(SheetModel2 model1, SheetModel2 model2) {
    return RangeHelper.pairSelections(model1, model2);
  }

  public static ActionList buildMoveRecord(SheetModel2 model1, SheetModel2 model2) {
    CompoundEdit edit = new CompoundEdit();
    edit.add(RangeHelper.cloneRects(model1, model2));
    edit.add(RefCache.copyRefs(model1.getSheet().getAppContext(), model1.getSheet().getActiveSheet().getSheetName(),
                  model1.getIndex(), model2.getSheet().getActiveSheet().getSheetName(), model2.getIndex()));
    edit.end();
    return edit;
  }

  public static boolean addOpeningRecord(AppContext2 ctx, String sheetName, int[] indexes, CellRange range) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    cache.entries.clear();
    return cache.addOpeningsChecked(ctx, 2, sheetName, indexes, range);
  }

  public static boolean addOpeningRecords(AppContext2 ctx, String sheetName, int[] indexes, Vector vec) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    cache.entries.clear();
    for (int i = 0, count = vec.size(); i < count; i++) {
      if (!cache.addOpeningsChecked(ctx, 1, sheetName, indexes, (CellRange)vec.elementAt(i)))
        return false;
    }
    return true;
  }

  public static boolean reportPointOpening(SheetModel2 model, int row, int col) {
    if (model == null) return false;
    RefItem[] refs = getWallRects(model.getSheet().getAppContext(),
            model.getSheet().getActiveSheet().getSheetName(), model.getIndex());
    int index = -1;
    for (int i = 0; i < refs.length; i++) {
        if (refs[i] == null) continue;
        if (row >= refs[i].getStartRow() && row <= refs[i].getEndRow()
                && col >= refs[i].getStartCol() && col <= refs[i].getEndCol()) {
            index = i;
            break;
        }
    }
    if (index == -1) return false;
    if (refs[index].getKind() == 1)
        MessageBox.show("w10013");
    else MessageBox.show("w10203");
    return true;
  }

  public static boolean checkRectOpening(SheetModel2 model, int startRow, int startCol,
                                     int endRow, int endCol) {
    return checkRectOpeningFlag(model, startRow, startCol, endRow, endCol, true);
  }

  public static boolean checkRectOpeningFlag(SheetModel2 model, int startRow, int startCol,
                                     int endRow, int endCol, boolean flag) {
    if(model == null) return false;
    RefItem[] refs = getWallRects(model.getSheet().getAppContext(),
            model.getSheet().getActiveSheet().getSheetName(), model.getIndex());
    int index = -1;
    for(int i = 0; i < refs.length; i++) {
      if(refs[i] == null) continue;
      if(startRow <= refs[i].getEndRow() && startCol <= refs[i].getEndCol()
                      && endRow >= refs[i].getStartRow() && endCol >= refs[i].getStartCol()) {
        index = i;
        break;
      }
    }
    if(index == -1) return false;
    if (refs[index].getKind() == 1) {
      if (flag) {
        MessageBox.show("w10013");
      }
    }
    else {
      if (flag) {
        MessageBox.show("w10203");
      }
    }
    return true;
  }

  public static boolean checkDoorsConnect(SheetModel2 model, CellRange[] ranges, CellRange[] targets) {
    return checkDoorsConnectReport(model, ranges, targets, true);
  }

  public static boolean checkDoorsConnectReport(SheetModel2 model, CellRange[] ranges,
                                                CellRange[] targets, boolean flag) {
    boolean b = true;
    if (model == null) return true;
    if (targets == null) targets = ranges;
    CellRange[] mergeds = RangeHelper.getCellRanges(model);
    AutoFilter cell = null;
    for (int i = 0; i < mergeds.length; i++) {
      if (mergeds[i] == null) continue;
      for (int j = 0; j < ranges.length; j++) {
        TableStyleManager mgr = (TableStyleManager)model.getSheet().
                                       findEntry(10);
        if (mgr != null) {
          cell = mgr.findCellAt(model, ranges[j].getRowFrom(), ranges[j].getColFrom(),
                       ranges[j].getRowTo(), ranges[j].getColTo());
        }
        if (ranges[j].intersects(mergeds[i])) {
          boolean temp = mergeds[i].intersects(targets[j]);
          if (ranges[j].getEndRow() == targets[j].getRowTo()
                   && ranges[j].getStartRow() == targets[j].getRowFrom()
                 && ranges[j].getEndCol() > targets[j].getColTo() && temp) {
            if (targets[j].getColTo() + 1 <= mergeds[i].getColTo()) {
              b = false;
              break;
            }
            else if (cell != null && (mergeds[i].getRowFrom() != mergeds[i].getRowTo()
                     || mergeds[i].getColFrom() != mergeds[i].getColTo())) {
              b = false;
              break;
            }
          }
          if (ranges[j].getEndRow() == targets[j].getRowTo()
                  && ranges[j].getStartRow() == targets[j].getRowFrom()
                  && ranges[j].getStartCol() < targets[j].getColFrom() && temp) {
            if (targets[j].getColFrom() - 1 >= mergeds[i].getColFrom()) {
              b = false;
              break;
            }
            else if (cell != null && (mergeds[i].getRowFrom() != mergeds[i].getRowTo()
                         || mergeds[i].getColFrom() != mergeds[i].getColTo())) {
              b = false;
              break;
            }
          }
          if (ranges[j].getEndCol() == targets[j].getColTo()
                    && ranges[j].getStartCol() == targets[j].getColFrom()
                    && ranges[j].getEndRow() > targets[j].getRowTo() && temp) {
            if (targets[j].getRowTo() + 1 <= mergeds[i].getRowTo()) {
              b = false;
              break;
            }
            else if (cell != null && (mergeds[i].getRowFrom() != mergeds[i].getRowTo()
                        || mergeds[i].getColFrom() != mergeds[i].getColTo())) {
              b = false;
              break;
            }
          }
          if (ranges[j].getEndCol() == targets[j].getColTo()
                    && ranges[j].getStartCol() == targets[j].getColFrom()
                     && ranges[j].getStartRow() < targets[j].getRowFrom() && temp) {
            if (targets[j].getRowFrom() - 1 >= mergeds[i].getRowFrom()) {
              b = false;
              break;
            }
            else if (cell != null && (mergeds[i].getRowFrom() != mergeds[i].getRowTo()
                       || mergeds[i].getColFrom() != mergeds[i].getColTo()) ) {
              b = false;
              break;
            }
          }
          if (cell != null) {
            if ((mergeds[i].getColTo() != mergeds[i].getColFrom()
                   || mergeds[i].getRowTo() != mergeds[i].getRowFrom())
                && targets[j].getRowFrom() <= cell.getRange().getRowFrom() && temp) {
              b = false;
              break;
            }
          }
          if (!ranges[j].contains(mergeds[i]) && !temp && cell == null) {
            b = false;
            break;
          }
        }
      }
    }
    return b;
  }

  protected static CellRange createOpeningDoor(AppContext2 ctx, String sheetName, int index,
                                        CellRange[] ranges, int row, int col) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    CellRange range = null;
    CellRange resultRange = null;
    for (int i = ranges.length - 1; i >= 0; i--) {
      range = ranges[i];
      if (range.contains(row, col))
        break;
    }
    int startRow = range.getStartRow();
    int startCol = range.getStartCol();
    int endRow = range.getEndRow();
    int endCol = range.getEndCol();
    if (cache.doorHit && ranges.length == 1 && startRow == endRow && startCol == endCol) {
      resultRange = findMatchingDoor(ctx, sheetName, index, startRow, startCol);
    }
    if (resultRange == null) {
      resultRange = new CellRange(startRow, startCol, endRow, endCol);
    }
    return resultRange;
  }

  private static CellRange findMatchingDoor(AppContext2 ctx, String sheetName, int index, int row, int col) {
    CellRange[] ranges = RangeHelper.getRanges(ctx, sheetName, index);
    for (int i = 0; i < ranges.length; i++) {
      CellRange range = ranges[i];
      if (range != null && range.contains(row, col)) {
          return range;
      }
    }
    return null;
  }

  private boolean addOpeningsChecked(AppContext2 ctx, int condition, String sheetName, int[] indexes, CellRange range) {
    if (condition != 1 && condition != 2) {
      valid = false;
      return false;
    }
    int startRow = range.getStartRow();
    int startCol = range.getStartCol();
    int endRow = range.getEndRow();
    int endCol = range.getEndCol();
    for (int i = 0; i < indexes.length; i++) {
      int sheetIndex = indexes[i];
      if (isOverlapWithDoor(ctx, sheetName, sheetIndex, startRow, startCol, endRow, endCol)) {
        recordWarning(ctx, "w11392", "w10537", sheetName, sheetIndex);
        valid = false;
        return false;
      }
      if (hasBlockingWall(ctx, sheetName, sheetIndex, startRow, startCol, endRow, endCol)) {
        recordWarning(ctx, "w10941", "w11131", sheetName, sheetIndex);
        valid = false;
        return false;
      }
      if (isDoorWithin(ctx, sheetName, sheetIndex, startRow, startCol, endRow, endCol)) {
        if (condition == 2) {
          recordWarning(ctx, "w11065", "w11066", sheetName, sheetIndex);
        }
        else {
          recordWarning(ctx, "w10412", "w10428", sheetName, sheetIndex);
        }
        valid = false;
        return false;
      }
      if (condition == 1
            && hasBlockingObject(ctx, sheetName, sheetIndex, startRow, startCol, endRow, endCol)) {
        recordWarning(ctx, "w10505", "w10522", sheetName, sheetIndex);
        valid = false;
        return false;
      }
      RefItem[] wallRefs = RefCache.collectRefs(ctx, sheetName, sheetIndex);
      if (wallRefs != null) {
        for (int j = 0, max = wallRefs.length; j < max; j++) {
          int wallStartRow = wallRefs[j].getStartRow();
          int wallStartCol = wallRefs[j].getStartCol();
          int wallEndRow = wallRefs[j].getEndRow();
          int wallEndCol = wallRefs[j].getEndCol();
          String wallKey = RefCache.buildRefKey(sheetName, sheetIndex, wallStartRow, wallStartCol);
          if (condition == 2) {
            wallStartRow++;
            wallStartCol++;
          }
          if ((startRow <= wallStartRow) && (endRow >= wallEndRow)
              && startCol <= wallStartCol && endCol >= wallEndCol) {
            recordChange(ctx, sheetName, sheetIndex, 0, wallKey, j);
          }
          else if ((startRow <= wallEndRow) && (endRow >= wallStartRow)
                      && (startCol <= wallEndCol) && endCol >= wallStartCol
                      && (condition != 1
                        || (startRow != wallEndRow && startCol != wallEndCol
                           && endRow != wallStartRow && endCol != wallStartCol))) {
            recordWarning(ctx, "w10013", "w10251", sheetName, sheetIndex);
            valid = false;
            return false;
          }
        }
      }
      RefItem[] doorRects = RangeHelper.getRefItems(ctx, sheetName, sheetIndex);
      for (int j = 0, max = doorRects.length; j < max; j++) {
        if (doorRects[j] == null) continue;
        int doorStartRow = doorRects[j].getStartRow();
        int doorStartCol = doorRects[j].getStartCol();
        int doorEndRow = doorRects[j].getEndRow();
        int doorEndCol = doorRects[j].getEndCol();
        if (condition == 1) {
          doorStartRow--;
          doorStartCol--;
        }
        if ((startRow <= doorStartRow) && (endRow >= doorEndRow)
            && startCol <= doorStartCol && endCol >= doorEndCol) {
          recordChange(ctx, sheetName, sheetIndex, 1, null, j);
        }
        else if ((startRow <= doorEndRow) && (endRow >= doorStartRow)
                   && (startCol <= doorEndCol) && endCol >= doorStartCol
                   && (condition != 1
                     || (startRow != doorEndRow && startCol != doorEndCol
                        && endRow != doorStartRow && endCol != doorStartCol))) {
          recordWarning(ctx, "w10203", "w10253", sheetName, sheetIndex);
          valid = false;
          return false;
        }
      }
    }
    valid = true;
    return true;
  }

  private static boolean isDoorWithin(AppContext2 ctx, String sheetName, int index, int startRow, int startCol,
      int endRow, int endCol) {
    SheetModel2 model = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView().getSheetByIndex(index);
    Vector list = model.getRangeList();
    if (list == null) return false;
    int count = list.size();
    for (int i = 0; i < count; i++) {
      CellRange __range = (CellRange)list.elementAt(i);
      if (__range.getStartRow() >= startRow && __range.getStartRow() <= endRow
            && __range.getStartCol() >= startCol && __range.getStartCol() <= endCol)
        return true;
    }
    return false;
  }

  private static boolean isOverlapWithDoor(AppContext2 ctx, String sheetName, int index, int row1, int col1,
      int row2, int col2) {
    ProtectionHandler feature = (ProtectionHandler)ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView()
                        .getSheetByIndex(index).getOperations(0);
    if (feature != null && feature.checkArea(row1, col1, row2, col2)) return true;
    return false;
  }

  private static boolean hasBlockingWall(AppContext2 ctx, String sheetName, int index, int row1, int col1,
      int row2, int col2) {
    SheetModel2 model = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView().getSheetByIndex(index);
    boolean flag = SheetInteractions.viewHitTest(model, row1, col1, row2, col2);
    if (flag) return true;
    return false;
  }

  private static boolean rectsOverlap(int row1, int col1, int row2, int col2, int row3, int col3,
      int row4, int col4) {
    int row5 = Math.max(row1, row3);
    int col5 = Math.max(col1, col3);
    int row6 = Math.min(row2, row4);
    int col6 = Math.min(col2, col4);
    if (row6 - row5 >= 0 && col6 - col5 >= 0) return true;
    return false;
  }

  private static boolean hasBlockingObject(AppContext2 ctx, String sheetName, int index, int row1, int col1,
      int row2, int col2) {
    SheetModel2 model = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView().getSheetByIndex(index);
    if (model == null) return true;
    int startRow = row1;
    int startCol = col1;
    int endRow = Math.min(row2, model.getMaxRow());
    int endCol = Math.min(col2, model.getMaxColumn());
    for (int i = startRow; i <= endRow; i++) {
      for (int j = startCol; j <= endCol; j++) {
        Object obj = model.getValue(i, j);
        if (obj instanceof DataSeries || obj instanceof MediaObject || obj instanceof ControlEditor) {
          return true;
        }
      }
    }
    return false;
  }

  private static void recordWarning(AppContext2 ctx, String key1, String key2, String sheetName, int index) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    if (_view.getActiveIndex() == index) {
      MessageBox.show(key1);
    }
    else {
      MessageBox.showMessage(key2, "[".concat(_view.getDocument().getFileName()).concat("]")
          .concat(_view.getSheetByIndex(index).getName()).concat(":"), "");
    }
  }

  private static boolean checkDoorMoveRects(AppContext2 ctx, boolean rowMode,
      boolean reverse, String sheetName, int index, int row1, int col1, int row2, int col2) {
    HashMap refs = RefCache.loadRefMap(ctx, sheetName, index);
    if (refs.size() == 0)
      return true;
    Set entries = refs.entrySet();
    for (Iterator it = entries.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DependentEntry ref = (DependentEntry)entry.getValue();
      int startRow = ref.getStartRow();
      int startCol = ref.getStartCol();
      int endRow = ref.getEndRow();
      int endCol = ref.getEndCol();
      if (rowMode) {
        if (reverse) {
          if (((col1 > startCol && col1 <= endCol)
                     || (col2 >= startCol && col2 < endCol))
                     && row1 <= endRow)
            return false;
          else if (col1 <= startCol && col2 >= endCol) {
            if (row1 > startRow && row1 <= endRow) return false;
          }
        }
        else {
          if (((row1 > startRow && row1 <= endRow)
              || (row2 >= startRow && row2 < endRow)) && col1 <= endCol)
            return false;
          else if (row1 <= startRow && row2 >= endRow) {
            if (col1 > startCol && col1 <= endCol) return false;
          }
        }
      } else if (reverse) {
        if (row1 > startRow && row1 <= endRow) return false;
      } else if (col1 > startCol && col1 <= endCol) return false;
    }
    return true;
  }

  private boolean checkDoorMoveDetail(AppContext2 ctx, boolean rowMode,
      boolean reverse, String sheetName, int index, int row1, int col1, int row2, int col2) {
    HashMap refs = RefCache.loadRefMap(ctx, sheetName, index);
    if (refs.size() == 0)
      return true;
    Set entries = refs.entrySet();
    boolean protectedFlag = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView().isProtected();
    for (Iterator it = entries.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DependentEntry ref = (DependentEntry)entry.getValue();
      int startRow = ref.getStartRow();
      int startCol = ref.getStartCol();
      int endRow = ref.getEndRow();
      int endCol = ref.getEndCol();
      boolean flag = false;
      if (rowMode) {
        if (reverse) {
          if (((col1 > startCol && col1 <= endCol)
                     || (col2 >= startCol && col2 < endCol))
                     && row1 <= endRow) {
            if (col1 == startCol + 1 && col2 >= endCol
                && row1 <= startRow + 1 && row2 >= endRow) flag = true;
            else if (!(col2 == startCol && row2 >= endRow)) return false;
          }
          else if (col1 <= startCol && col2 >= endCol
                     && ((row1 >= startRow && row1 <= endRow)
                         || (row2 >= startRow && row2 <= endRow))) {
            if (row1 > startRow + 1 || row2 < endRow) return false;
            flag = true;
          }
          else if (row1 <= startRow + 1 && row2 >= endRow
                      && col1 <= startCol + 1 && col2 >= endCol)
            flag = true;
        }
        else {
          if (((row1 > startRow && row1 <= endRow)
               || (row2 >= startRow && row2 < endRow)) && col1 <= endCol) {
            if (row1 == startRow + 1 && row2 >= endRow
                && col1 <= startCol + 1 && col2 >= endCol) flag = true;
            else if (!(row2 == startRow && col2 >= endCol)) return false;
          }
          else if (row1 <= startRow && row2 >= endRow
                     && ((col1 >= startCol && col1 <= endCol)
                         || (col2 >= startCol && col2 <= endCol))) {
            if (col1 > startCol + 1 || col2 < endCol) return false;
            flag = true;
          }
          else if (row1 <= startRow + 1 && row2 >= endRow
                      && col1 <= startCol + 1 && col2 >= endCol)
            flag = true;
        }
      } else if (reverse) {
        if (row1 > startRow + 1 && row1 <= endRow) return false;
        else if (row2 >= startRow && row2 < endRow) return false;
        else if (row1 <= startRow + 1 && row2 >= endRow)
            flag = true;
      }
      else {
        if (col1 > startCol + 1 && col1 <= endCol) return false;
        else if (col2 >= startCol && col2 < endCol) return false;
        else if (col1 <= startCol + 1 && col2 >= endCol)
            flag = true;
      }

      if (flag) {
        if (protectedFlag) return false;
        String refKey = RefCache.buildRefKey(sheetName, index, startRow, startCol);
        recordChange(ctx, sheetName, index, 0, refKey, -1);
      }
    }
    return true;
  }

  public static boolean checkAreaWithRecords(AppContext2 ctx, String sheetName, int index,
      int row1, int col1, int row2, int col2, boolean flag) {
    DoorStateCache cache = CalcFactory.getState(ctx.getWorkbook().getSheetByName(sheetName)
                                  .getSpreadsheetView(), ctx);
    HashMap refs = RefCache.loadRefMap(ctx, sheetName, index);
    if (refs.size() == 0)
      return true;
    Set entries = refs.entrySet();
    boolean protectedFlag = ctx.getWorkbook()
            .getSheetByName(sheetName).getSpreadsheetView().isProtected();
    int offset = flag ? 1 : 0;
    for (Iterator it = entries.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DependentEntry ref = (DependentEntry)entry.getValue();
      int startRow = ref.getStartRow();
      int startCol = ref.getStartCol();
      int endRow = ref.getEndRow();
      int endCol = ref.getEndCol();
      int newRow = startRow + offset;
      int newCol = startCol + offset;
      if (rectsOverlap(newRow, newCol, endRow, endCol, row1, col1, row2, col2)) {
        if (newRow >= row1 && endRow <= row2 && newCol >= col1 && endCol <= col2) {
          if (protectedFlag) return false;
          String refKey = RefCache.buildRefKey(sheetName, index, startRow, startCol);
          cache.recordChange(ctx, sheetName, index, 0, refKey, -1);
        }
        else if (flag || row2 > newRow || col2 > newCol) return false;
      }
    }
    return true;
  }

  public static boolean checkAllDoorsArea(AppContext2 ctx, String sheetName, int index,
      CellRange[] ranges) {
    for (int i = 0; i < ranges.length; i++) {
      if (!checkAreaWithRecords(ctx, sheetName, index, ranges[i].getRowFrom(),
                          ranges[i].getColFrom(), ranges[i].getRowTo(), ranges[i].getColTo(), true))
        return false;
    }
    return true;
  }

  public static boolean checkAreaMove(AppContext2 ctx, String sheetName, int index, int row1,
      int col1, int row2, int col2) {
    return checkAreaWithRecords(ctx, sheetName, index, row1, col1, row2, col2, true);
  }

  private boolean isDoorEditAllowed(AppContext2 ctx, String sheetName, int index, int row1,
      int col1, int row2, int col2) {
    if (row1 == row2 && col1 == col2)
      return true;
    HashMap refs = RefCache.loadRefMap(ctx, sheetName, index);
    if (refs.size() == 0)
      return true;
    Set entries = refs.entrySet();
    for (Iterator it = entries.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DependentEntry ref = (DependentEntry)entry.getValue();
      int startRow = ref.getStartRow();
      int startCol = ref.getStartCol();
      int endRow = ref.getEndRow();
      int endCol = ref.getEndCol();
      if (rectsOverlap(startRow, startCol, endRow, endCol, row1, col1, row2, col2)) {
        if (startRow > row1 && endRow <= row2 && startCol >= col1 && endCol <= col2) {
          recordChange(ctx, sheetName, index, 0, RefCache.buildRefKey(sheetName, index, startRow,
                                                                             startCol), -1);
        }
        else
          return false;
      }
    }
    return true;
  }

  private static boolean checkWindowMoveRects(AppContext2 ctx, boolean rowMode, boolean reverse,
      String sheetName, int index, int row1, int col1, int row2, int col2) {
    CellRange[] ranges = RangeHelper.getRanges(ctx, sheetName, index);
    for (CellRange range : ranges) {
        if (range == null) continue;
      int startRow = range.getStartRow();
      int startCol = range.getStartCol();
      int endRow = range.getEndRow();
      int endCol = range.getEndCol();
      if (rowMode) {
        if (reverse) {
          if (((col1 > startCol && col1 <= endCol)
                  || (col2 >= startCol && col2 < endCol))
                  && row1 <= endRow)
            return false;
          if (col1 <= startCol && col2 >= endCol) {
            if (row1 > startRow && row1 <= endRow) return false;
          }
        }
        else {
          if (((row1 > startRow && row1 <= endRow)
                  || (row2 >= startRow && row2 < endRow)) && col1 <= endCol)
            return false;
          if (row1 <= startRow && row2 >= endRow) {
            if (col1 > startCol && col1 <= endCol) return false;
          }
        }
      } else if (reverse) {
        if (row1 > startRow && row1 <= endRow) return false;
      } else if (col1 > startCol && col1 <= endCol) return false;
    }
    return true;
  }

  private boolean checkWindowMoveDetail(AppContext2 ctx, boolean rowMode, boolean reverse,
             String sheetName, int index, int row1, int col1, int row2, int col2) {
    CellRange[] ranges = RangeHelper.getRanges(ctx, sheetName, index);
    boolean flag = SheetUtils.getRowLimitType(index) == 0;
    boolean protectedFlag = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView().isProtected();
    for (int i = 0, max = ranges.length; i < max; i++) {
      CellRange range = ranges[i];
      if (range == null) continue;
      int startRow = range.getStartRow();
      int startCol = range.getStartCol();
      int endRow = range.getEndRow();
      int endCol = range.getEndCol();
      boolean flag2 = false;
      if (rowMode) {
        if (reverse) {
          if (((col1 > startCol && col1 <= endCol)
                  || (col2 >= startCol && col2 < endCol))
                  && row1 <= endRow) {
            if (col1 != startCol || col2 < endCol || row1 > startRow || row2 < endRow) return false;
            flag2 = true;
          }
          else if (col1 <= startCol && col2 >= endCol
                     && ((row1 >= startRow && row1 <= endRow)
                         || (row2 >= startRow && row2 <= endRow))) {
            if (row1 > startRow || row2 < endRow) return false;
            flag2 = true;
          }
          else if (row1 <= startRow && row2 >= endRow
                      && col1 <= startCol && col2 >= endCol)
            flag2 = true;
        }
        else {
          if (((row1 > startRow && row1 <= endRow)
                  || (row2 >= startRow && row2 < endRow)) && col1 <= endCol) {
            if (row1 != startRow || row2 < endRow || col1 > startCol || col2 < endCol) return false;
            flag2 = true;
          }
          else if (row1 <= startRow && row2 >= endRow
                     && ((col1 >= startCol && col1 <= endCol)
                         || (col2 >= startCol && col2 <= endCol))) {
            if (col1 > startCol || col2 < endCol) return false;
            flag2 = true;
          }
          else if (row1 <= startRow && row2 >= endRow
                      && col1 <= startCol && col2 >= endCol)
            flag2 = true;
        }
      } else if (reverse) {
        if (row1 > startRow && row1 <= endRow) return false;
        else if (row2 >= startRow && row2 < endRow) return false;
        else if (row1 <= startRow && row2 >= endRow) flag2 = true;
      }
      else {
        if (col1 > startCol && col1 <= endCol) return false;
        else if (col2 >= startCol && col2 < endCol) return false;
        else if (col1 <= startCol && col2 >= endCol) flag2 = true;
      }
      if (flag2) {
        if (flag && protectedFlag) return false;
        recordChange(ctx, sheetName, index, 1, null, i);
      }
    }
    return true;
  }

  public static boolean checkAreaAllowed(AppContext2 ctx, String sheetName, int index, int row1,
      int col1, int row2, int col2) {
    return checkRectAllowed(ctx, sheetName, index, row1, col1, row2, col2, true);
  }

  public static boolean checkRectAllowed(AppContext2 ctx, String sheetName, int index, int row1,
                               int col1, int row2, int col2, boolean flag) {
    SpreadsheetView _view = ctx.getWorkbook().getSheetByName(sheetName).getSpreadsheetView();
    DoorStateCache cache = CalcFactory.getState(_view, ctx);
    boolean flag2 = SheetUtils.getRowLimitType(index) == 0;
    boolean protectedFlag = _view.isProtected();
    // the whole sheet is selected
    if (row1 == 0 && col1 == 0) {
      if (row2 == 0x0FFFFF && col2 == 0x3FFF) {
        Object[] objs = RangeHelper.collectRanges(ctx, sheetName, index);
        if (objs != null && objs.length > 0) {
          if (flag2 && protectedFlag) return false;
        }
        cache.recordChange(ctx, sheetName, index, 1, null, -1);
        return true;
      }
    }
    CellRange[] ranges = RangeHelper.getRanges(ctx, sheetName, index);
    for (int i = 0, max = ranges.length; i < max; i++) {
      CellRange range = ranges[i];
      if (range == null) continue;
      int startRow = range.getStartRow();
      int startCol = range.getStartCol();
      int endRow = range.getEndRow();
      int endCol = range.getEndCol();
        if (rectsOverlap(startRow, startCol, endRow, endCol, row1, col1, row2, col2)) {
        if (startRow < row1 || endRow > row2 || startCol < col1 || endCol > col2) {
          boolean rs = false;
          loop:
          for (int j = row1; j <= row2; j++) {
            for (int k = col1; k <= col2; k++) {
              Object obj = _view.getSheetByIndex(index).getValue(j, k);
              if (obj instanceof SheetStorage) {
                rs = true;
                break loop;
              }
            }
          }
          return !rs;
        }
        if (flag2 && protectedFlag) return false;
        if (flag) {
          cache.recordChange(ctx, sheetName, index, 1, null, i);
        }
      }
    }
    return true;
  }

  private boolean isWindowEditAllowed(AppContext2 ctx, String sheetName, SheetModel2 model,
      int row1, int col1, int row2, int col2) {
    int index = model.getIndex();
    CellRange[] mergeds = RangeHelper.getCellRanges(model);
    for (int i = 0, max = mergeds.length; i < max; i++) {
      CellRange merged = mergeds[i];
      if (merged == null) continue;
      int startRow = merged.getStartRow();
      int startCol = merged.getStartCol();
      int endRow = merged.getEndRow();
      int endCol = merged.getEndCol();
      if (rectsOverlap(startRow, startCol, endRow, endCol, row1, col1, row2, col2)) {
        if (startRow >= row1 && endRow <= row2 && startCol >= col1 && endCol <= col2) {
          if (startRow > row1 || startCol > col1) {
            boolean flag = true;
            loop:
            for (int j = startRow; j >= row1; j--) {
              for (int k = startCol; k >= col1; k--) {
                if (model.getCellObject(j - 1, k) != null) {
                  flag = false;
                  break loop;
                }
              }
            }
            if (flag) {
              if ((startRow == endRow && startCol == endCol)
                    || startRow - 1 >= row1) {
                recordChange(model.getSheet().getAppContext(), sheetName, index, 1, null, i);
                return true;
              }
              else return false;
            }
            else recordChange(model.getBinder().getContext(), sheetName, index, 1, null, i);
          }
          else if (startRow != endRow || startCol != endCol)
            return false;
        }
        else return false;
      }
    }
    return true;
  }

  private void recordChange(AppContext2 ctx, String sheetName, int index, int mode, String key, int seq) {
    boolean notfound = true;
    for(int i = 0, max = entries.size(); i < max; i++) {
      SheetSnapshot sheet = (SheetSnapshot)entries.get(i);
      if(sheetName.equals(sheet.name) && index == sheet.index) {
        notfound = false;
        if(mode == 0) {
          sheet.redoValues.remove(key);
        } else {
          sheet.state.add(seq);
        }
      }
    }
    if(notfound) {
      entries.addElement(new SheetSnapshot(ctx, sheetName, index, mode, key, seq));
    }
  }

}
