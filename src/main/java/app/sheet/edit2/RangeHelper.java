package app.sheet.edit2;

import app.layout.CalcFactory;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.dalsavia.AppState;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.sheet.paste.ClipItemFactory;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import sheet.formula.text.RefItem;
import app.sheet.model.bridge.SheetModelBridge;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps the numbered cell ranges of a sheet in its door data under the key 213.
 */
public class RangeHelper {
    private static StringBuffer keyBuffer;
    private int[] indexes;
    private CellRange[] rects;
    private ArrayList rectList = new ArrayList();
    SheetState clipState = new SheetState();
    private static HashMap userDataMap;

    private static SpreadsheetView findSheet(AppContext2 context, String name) {
        Document2 document = context.getDocumentStore().findDocument(name);
        SpreadsheetView view = document == null ? null : document.getActiveSheet();
        return view;
    }

    public static ActionList selectRange(AppContext2 context, String name, int sheetIndex, int startRow, int startCol, int endRow, int endCol) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        return view == null ? null : RangeHelper.selectArea(view.getSheetByIndex(sheetIndex), startRow, startCol, endRow, endCol);
    }

    public static int addRect(AppContext2 context, String name, int sheetIndex, int startRow, int startCol, int endRow, int endCol) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        return view == null ? -1 : RangeHelper.appendRect(view.getSheetByIndex(sheetIndex), startRow, startCol, endRow, endCol);
    }

    public static ActionList selectCell(AppContext2 context, String name, int sheetIndex, int row, int col) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        int index = RangeHelper.getRectIndexAt(sheet, row, col);
        return RangeHelper.selectIndexes(sheet, new int[]{index});
    }

    public static CellRange[] extractRanges(AppContext2 context, String name, int sheetIndex, int[] indexes, boolean repaint) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        return view == null ? null : RangeHelper.removeObjects(view.getSheetByIndex(sheetIndex), indexes, true, repaint);
    }

    public static ActionList selectByIndexes(AppContext2 context, String name, int sheetIndex, int[] indexes) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        return view == null ? null : RangeHelper.selectIndexes(view.getSheetByIndex(sheetIndex), indexes);
    }

    public static ActionList pasteRange(AppContext2 context, String name, int sheetIndex, int row, int col, String targetName, int targetSheetIndex, int targetRow, int targetCol) {
        int rowOffset = targetRow - row;
        int colOffset = targetCol - col;
        return RangeHelper.copySelection(context, name, sheetIndex, rowOffset, colOffset, new Object[]{new int[]{row, col}}, targetName, targetSheetIndex);
    }

    public static void shiftRanges(AppContext2 context, String name, int sheetIndex, int[] indexes, int rowOffset, int colOffset) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view != null) {
            boolean createEdit = false;
            RangeHelper.shiftObjects(view.getSheetByIndex(sheetIndex), indexes, rowOffset, colOffset, createEdit);
        }
    }

    public static ActionList copySelection(AppContext2 context, String name, int sheetIndex, int rowOffset, int colOffset, Object[] cells, String targetName, int targetSheetIndex) {
        int count = cells.length;
        if (count == 0) {
            return null;
        }
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        IntList indexList = new IntList(count);
        int i = 0;
        while (i < count) {
            int row = ((int[]) cells[i])[0];
            int col = ((int[]) cells[i])[1];
            int index = RangeHelper.getRectIndexAt(sheet, row, col);
            indexList.add(index);
            i++;
        }
        int[] indexes = indexList.toArray();
        SpreadsheetView targetView = RangeHelper.findSheet(context, targetName);
        if (targetView == null) {
            return null;
        }
        SheetModel2 targetSheet = targetView.getSheetByIndex(targetSheetIndex);
        return RangeHelper.moveRectsBetween(sheet, indexes, targetSheet, rowOffset, colOffset, true);
    }

    public static void insertRanges(AppContext2 context, String name, int sheetIndex, int[] indexes, CellRange[] ranges, boolean repaint) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view != null) {
            RangeHelper.insertObjects(view.getSheetByIndex(sheetIndex), indexes, ranges, repaint);
        }
    }

    public static CellRange[] getRanges(AppContext2 context, String name, int sheetIndex) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        return view == null ? null : RangeHelper.getCellRanges(view.getSheetByIndex(sheetIndex));
    }

    public static RefItem[] getRefItems(AppContext2 context, String name, int sheetIndex) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        return sheet == null ? null : RangeHelper.toCellRanges(sheet);
    }

    private static void applyStyle(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol, int rangeIndex, SheetStorage source) {
        SheetStorage style = (SheetStorage) ((DoorsObject) source).clone();
        style.setCount(rangeIndex);
        boolean marked = style.isMarked();
        int option = 2;
        boolean hasOption = style.hasOption(option);
        int row = endRow;
        while (row >= startRow) {
            int col = endCol;
            while (col >= startCol) {
                SheetStorage cell = new CellValue(option);
                cell.setCount(rangeIndex);
                cell.setData(((CellValue) style).getData());
                cell.setMarked(marked);
                if (hasOption) {
                    boolean enabled = true;
                    cell.setOption(enabled, option);
                }
                sheet.setCellValue(row, col, cell);
                col += -1;
            }
            row += -1;
        }
        FormulaRecalc.recalcAt(sheet, startRow, startCol, style, true);
        SpreadsheetView view = sheet.getSheet();
        RecalcController.applyRectFlag(view, sheet, startRow, startCol, endRow, endCol, true);
    }

    private static ActionList fillRange(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol, Object value) {
        int rows = endRow - startRow + 1;
        int cols = endCol - startCol + 1;
        int cellCount = rows * cols;
        CellStyle2 style = null;
        int limit = 3000;
        if (cellCount > limit) {
            sheet.fillCells(startRow, startCol, endRow, endCol, value, null);
        } else {
            int row = endRow;
            while (row >= startRow) {
                int col = endCol;
                while (col >= startCol) {
                    sheet.setCellValue(row, col, value);
                    col += -1;
                }
                row += -1;
            }
        }
        SpreadsheetView view = sheet.getSheet();
        RecalcController.refreshRange(view, sheet, startRow, startCol, endRow, endCol);
        if (value != null) {
            int newline = value.toString().indexOf(10);
            if (newline >= 0) {
                if (style == null) {
                    style = new CellStyle2(view.getStyleManager());
                }
                style.wrapText = true;
                style.adjustHeight = true;
            }
        }
        CompoundEdit edit = new CompoundEdit();
        if (style != null) {
            RangeStyler.applyStyle(view, sheet, startRow, startCol, endRow, endCol, style, edit);
            edit.end();
        }
        return edit;
    }

    public static boolean commitUpdate(SpreadsheetView view, SheetModel2[] sheets, CellRange[] ranges, Object value, int row, int col, String actionName, CompoundEdit edit) {
        if (sheets == null || value == null) {
            return false;
        }
        if (edit == null) {
            edit = new CompoundEdit();
        }
        int sheetCount = sheets.length;
        int[] sheetIndexes = new int[sheetCount];
        int i = 0;
        while (i < sheetCount) {
            sheetIndexes[i] = sheets[i].getIndex();
            i += 1;
        }
        String bookName = view.getName();
        AppContext2 context = view.getAppContext();
        ClipItemFactory.prepare(context);
        int rangeCount = ranges.length;
        CellRange door = DoorStateCache.createOpeningDoor(context, bookName, view.getDocument(), ranges, row, col);
        int lastIndex = rangeCount - 1;
        Vector rangeVector = new Vector();
        int j = 0;
        while (j < rangeCount) {
            rangeVector.add(ranges[j]);
            j += 1;
        }
        CellRange previous = (CellRange) rangeVector.set(rangeCount - 1, door);
        boolean modified = view.getDocument().isChanged();
        view.setRanges(rangeVector, true);
        view.setModified(modified);
        if (DoorStateCache.addOpeningRecord(context, bookName, sheetIndexes, door)) {
            String cell = new StringBuilder(String.valueOf(DoorsUtil.toCode(row))).append(DoorsUtil.toCode(col)).toString();
            Object syncData = value;
            if (value instanceof SheetStorage) {
                Object payload = ((SheetStorage) value).getPayload();
                syncData = new Object[]{value, payload};
            }
            CellSyncSender.sendPlainVectors(view, String.valueOf('Q'), sheetIndexes, rangeVector, cell, syncData);
            return RangeHelper.applyRangeUpdate(view, sheets, ranges, value, row, col, actionName, edit);
        } else {
            rangeVector.setElementAt(previous, lastIndex);
            view.setRanges(rangeVector, true);
            return false;
        }
    }

    public static boolean applyRangeUpdate(SpreadsheetView view, SheetModel2[] sheets, CellRange[] ranges, Object value, int row, int col, String actionName, CompoundEdit edit) {
        if (sheets == null || value == null) {
            return false;
        }
        if (edit == null) {
            edit = new CompoundEdit();
        }
        int length = sheets.length;
        int[] indexes = new int[length];
        for (int i = 0; i < length; i++) {
            indexes[i] = sheets[i].getIndex();
        }
        String bookName = view.getName();
        int count = ranges.length;
        CellRange door = DoorStateCache.createOpeningDoor(view.getAppContext(), bookName, view.getDocument(), ranges, row, col);
        Vector<CellRange> rangeVector = new Vector<CellRange>();
        for (int i = 0; i < count; i++) rangeVector.add(ranges[i]);
        CellRange previous = rangeVector.set(count - 1, door);
        boolean modified = view.getDocument().isChanged();
        view.setRanges(rangeVector, true);
        view.setModified(modified);
        if (!DoorStateCache.addOpeningRecord(view.getAppContext(), bookName, indexes, door)) {
            rangeVector.setElementAt(previous, count - 1);
            view.setRanges(rangeVector, true);
            return false;
        }
        String cell = DoorsUtil.toCode(row) + DoorsUtil.toCode(col);
        int startRow = door.getStartRow(), startCol = door.getStartColumn(), endRow = door.getEndRow(), endCol = door.getEndColumn();
        for (int i = 0; i < length; i++) edit.add(new CellRangeUndo(sheets[i], startRow, startCol, endRow, endCol));
        AppState state = view.getAppState();
        boolean autoUpdate = state.isAutoUpdate();
        boolean isStorage = value instanceof SheetStorage || value instanceof SheetStorage[];
        if (isStorage) {
            view.fireActionOnCellsPrompt(sheets, ranges, 28, true, edit);
            RangeHelper helper = CalcFactory.getRangeHelper(view, null);
            for (int i = 0; i < length; i++) {
                SheetModel2 sheet = sheets[i];
                if ((SheetEditHandler2) sheet.getOperations(8) == null) {
                    new SheetEditHandler2(sheet);
                }
                edit.add((ToggleStateAction) selectArea(sheet, startRow, startCol, endRow, endCol));
                int[] rangeIndexes = helper.indexes;
                SheetStorage styleSource = (value instanceof SheetStorage) ? (SheetStorage) value : ((SheetStorage[]) value)[i];
                applyStyle(sheets[i], startRow, startCol, endRow, endCol, rangeIndexes[0], styleSource);
                if (autoUpdate) state.setAutoUpdate(false);
            }
            view.fireActionOnCellsPrompt(sheets, ranges, 28, false, edit);
        } else {
            for (int i = 0; i < length; i++) {
                edit.add(fillRange(sheets[i], startRow, startCol, endRow, endCol, value));
                if (autoUpdate) state.setAutoUpdate(false);
            }
        }
        if (autoUpdate) state.setAutoUpdate(true);
        int rangeType = SheetUtils.rangeType(startRow, startCol, endRow, endCol);
        boolean syncing = view.isSyncing();
        if ((value instanceof Number) || isStorage) {
            for (int i = sheets.length - 1; i >= 0; i--) {
                RowAutoFit.adjustRowHeights(sheets[i], startRow, startCol, endRow, endCol, rangeType, row, col, edit);
                if (!syncing) {
                    edit.add(((SheetModelBridge) sheets[i].getModelBridge()).getShapeModel().createEdit());
                }
            }
        }
        edit.end();
        SheetModel2 activeSheet = view.getActiveSheet();
        if (activeSheet != null) activeSheet.markDirty(0x2000000L);
        if (syncing) return true;
        SheetFormulaUtil.recordEdit(edit, view, InsertQueue.create(actionName, startRow, startCol, endRow, endCol, 0));
        Object syncData = value;
        if (value instanceof SheetStorage) {
            syncData = new Object[] { value, ((SheetStorage) value).getPayload() };
        }
        CellSyncSender.sendPlainVectors(view, String.valueOf('Q'), indexes, rangeVector, cell, syncData);
        return true;
    }

    public static void setRangeValue(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol, Object value) {
        int rangeIndex;
        if (value instanceof SheetStorage) {
            rangeIndex = RangeHelper.storeRectCoords(sheet, startRow, startCol, endRow, endCol);
            SheetStorage style = (SheetStorage) value;
            RangeHelper.applyStyle(sheet, startRow, startCol, endRow, endCol, rangeIndex, style);
        } else {
            RangeHelper.fillRange(sheet, startRow, startCol, endRow, endCol, value);
        }
    }

    public static void replaceRects(AppContext2 context, String name, int sheetIndex, HashMap states) {
        SpreadsheetView view = context.getDocumentStore().findDocument(name).getSpreadsheetView();
        if (view == null) {
            return;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        if (sheet == null) {
            return;
        }
        Iterator iterator = states.entrySet().iterator();
        CellRange[] ranges = new CellRange[states.size()];
        int count = 0;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            SheetState state = (SheetState) entry.getValue();
            if (state == null) continue;
            CellRange range = new CellRange(state.getLeft(), state.getTop(), state.getRight(), state.getBottom());
            ranges[count++] = range;
        }
        RangeHelper.putObjects(sheet, ranges, false);
    }

    public static synchronized String makeKey(int index, int row, int col) {
        keyBuffer.setLength(0);
        keyBuffer.append(row);
        keyBuffer.append('|');
        keyBuffer.append(col);
        keyBuffer.append('|');
        keyBuffer.append(index);
        return keyBuffer.toString();
    }

    public static void refreshRange(SheetModel2 sheet) {
        RangeHelper helper = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext());
        if (helper.indexes != null) {
            if (helper.rects != null) {
                RangeHelper.updateCells(sheet, helper.indexes, helper.rects);
            }
        }
    }

    private static void updateCells(SheetModel2 sheet, int[] indexes, CellRange[] ranges) {
        int length = indexes.length;
        int i = 0;
        while (i < length) {
            RangeHelper.setRectIndex(sheet, indexes[i], ranges[i]);
            i += 1;
        }
    }

    private static void setRectIndex(SheetModel2 sheet, int index, CellRange range) {
        CellRange bounds = range;
        int startRow = bounds.getStartRow();
        int startCol = bounds.getStartColumn();
        int endRow = bounds.getEndRow();
        int endCol = bounds.getEndColumn();
        int row = startRow;
        while (row <= endRow) {
            int col = startCol;
            while (col <= endCol) {
                Object value = sheet.getCellValue(row, col);
                if (value instanceof SheetStorage) {
                    SheetStorage storage = (SheetStorage) value;
                    storage.setCount(index);
                }
                col += 1;
            }
            row += 1;
        }
    }

    public static ActionList selectArea(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol) {
        RangeHelper helper = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext());
        CellRange range = new CellRange(startRow, startCol, endRow, endCol);
        int index = RangeHelper.storeRect(sheet, range);
        int size = 1;
        helper.indexes = new int[size];
        helper.indexes[0] = index;
        helper.rects = new CellRange[size];
        helper.rects[0] = range;
        ToggleStateAction action = new ToggleStateAction(sheet, helper.indexes, helper.rects, true);
        return action;
    }

    public static int storeRectCoords(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol) {
        return RangeHelper.storeRect(sheet, new CellRange(startRow, startCol, endRow, endCol));
    }

    public static int indexOfRect(SheetModel2 sheet, CellRange range) {
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        int i = 0;
        while (i < count) {
            CellRange item;
            if (items[i] != null) {
                item = (CellRange) items[i];
            } else {
                item = null;
            }
            if (item != null && item.isSameRange(range)) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    private static int storeRect(SheetModel2 sheet, CellRange range) {
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        int i = 0;
        while (i < count) {
            if (items[i] == null) {
                data.setItem(213, i, range);
                return i;
            }
            i += 1;
        }
        data.setItem(213, count, range);
        return count;
    }

    public static int appendRect(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol) {
        DoorData data = sheet.getDoorData();
        CellRange range = new CellRange(startRow, startCol, endRow, endCol);
        int size = data.getRowLength(213);
        data.setItem(213, size, range);
        return size;
    }

    private static int[] allocateRects(SheetModel2 sheet, CellRange[] ranges, boolean repaint) {
        DoorData data = sheet.getDoorData();
        int length = ranges.length;
        int[] indexes = new int[length];
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        int placed = 0;
        int slot = 0;
        // Free slots are filled first; the rest is appended after the last item.
        while (slot < count) {
            if (items[slot] == null && length > 0) {
                data.setItem(213, slot, ranges[placed]);
                indexes[placed] = slot;
                placed += 1;
                if (placed == length) {
                    break;
                }
            }
            slot += 1;
        }
        boolean noFreeSlot = placed == 0;
        int offset = 0;
        while (placed < length) {
            data.setItem(213, count + offset, ranges[placed]);
            indexes[placed] = count + offset;
            placed += 1;
            offset += 1;
        }
        if (repaint) {
            RangeHelper.updateCells(sheet, indexes, ranges);
            if (noFreeSlot) {
                RecalcController recalc = CalcFactory.getCalculator(sheet.getSheet(), sheet.getSheet().getAppContext());
                boolean batchMode = recalc.batchMode;
                recalc.batchMode = true;
                RangeHelper.setAttached(sheet, ranges, true);
                recalc.batchMode = batchMode;
            } else {
                RangeHelper.setAttached(sheet, ranges, true);
            }
        }
        return indexes;
    }

    public static ActionList selectIndexes(SheetModel2 sheet, int[] indexes) {
        CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).indexes = indexes;
        CellRange[] ranges = RangeHelper.removeObjects(sheet, indexes, true, true);
        ToggleStateAction action = new ToggleStateAction(sheet, indexes, ranges, false);
        return action;
    }

    public static CellRange takeRect(SheetModel2 sheet, int index) {
        DoorData data = sheet.getDoorData();
        Object item = data.getItem(213, index);
        CellRange range = null;
        if (item instanceof CellRange) {
            range = (CellRange) item;
        }
        data.setItem(213, index, null);
        return range;
    }

    static CellRange[] removeObjects(SheetModel2 sheet, int[] indexes, boolean keep, boolean repaint) {
        DoorData data = sheet.getDoorData();
        int length = indexes.length;
        CellRange[] ranges = null;
        if (keep) {
            ranges = new CellRange[length];
        }
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        int i = 0;
        while (i < length) {
            Object item = data.getItem(213, indexes[i]);
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                if (keep) {
                    ranges[i] = range;
                }
                if (repaint) {
                    state.setRange(range);
                    FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), (SheetState) state.clone(), false);
                }
            }
            data.setItem(213, indexes[i], null);
            i += 1;
        }
        return ranges;
    }

    public static ActionList takeSelection(AppContext2 context, String name, int sheetIndex) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        Object[] items = RangeHelper.clearObjects(sheet, true);
        if (items == null) {
            return null;
        }
        return new ToggleDataAction(sheet, items, false);
    }

    public static Object[] clearObjects(SheetModel2 sheet, boolean repaint) {
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        if (items == null) {
            return null;
        }
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        if (repaint) {
            for (Object item : items) {
                if (item instanceof CellRange) {
                    CellRange range = (CellRange) item;
                    state.setRange(range);
                    FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), (SheetState) state.clone(), false);
                }
            }
        }
        data.clearRow(213);
        return items;
    }

    static ActionList shiftObjects(SheetModel2 sheet, int[] indexes, int rowOffset, int colOffset, boolean createEdit) {
        DoorData data = sheet.getDoorData();
        int length = indexes.length;
        int i = 0;
        while (i < length) {
            Object item = data.getItem(213, indexes[i]);
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                int startRow = rowOffset + range.getStartRow();
                int startCol = colOffset + range.getStartColumn();
                int endRow = rowOffset + range.getEndRow();
                int endCol = colOffset + range.getEndColumn();
                range.setBounds(startRow, startCol, endRow, endCol);
            }
            i += 1;
        }
        ShiftCellsAction action = null;
        if (createEdit) {
            if (length > 0) {
                action = new ShiftCellsAction(sheet, indexes, rowOffset, colOffset);
            }
        }
        return action;
    }

    private static ActionList moveRectsBetween(SheetModel2 source, int[] indexes, SheetModel2 target, int rowOffset, int colOffset, boolean createEdit) {
        if (source != target) {
            CellRange[] ranges = RangeHelper.removeObjects(source, indexes, createEdit, false);
            int[] targetIndexes = RangeHelper.allocateRects(target, ranges, false);
            RangeHelper.shiftObjects(target, targetIndexes, rowOffset, colOffset, false);
            return new CopyShiftAction(source, indexes, target, targetIndexes, rowOffset, colOffset);
        }
        return RangeHelper.shiftObjects(source, indexes, rowOffset, colOffset, createEdit);
    }

    public static ActionList pairSelections(SheetModel2 source, SheetModel2 target) {
        DoorData data = source.getDoorData();
        Object[] items = data.getRow(213);
        data.clearRow(213);
        CompoundEdit edit = new CompoundEdit();
        ToggleDataAction sourceAction = new ToggleDataAction(source, items, false);
        edit.add(sourceAction);
        ToggleDataAction targetAction = new ToggleDataAction(target, items, true);
        edit.add(targetAction);
        edit.end();
        return edit;
    }

    public static ActionList pasteFromText(int sourceRow, int sourceCol, int targetRow, int targetCol, int targetRows, int targetCols, int blockRows, int blockCols, String text, SheetModel2 sheet, boolean transposed) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        if (length == 0) {
            return null;
        }
        RangeHelper helper = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext());
        int entryCount = length / 5;
        ArrayList list = helper.rectList;
        list.clear();
        // Each entry takes five chars: a '\u0002' marker and the rectangle's four bounds.
        int entry = 0;
        while (entry < entryCount) {
            if (text.charAt(5 * entry) == '\u0002') {
                char rectTop = text.charAt(5 * entry + 1);
                char rectLeft = text.charAt(5 * entry + 2);
                char rectBottom = text.charAt(5 * entry + 3);
                char rectRight = text.charAt(5 * entry + 4);
                int repeatRows;
                int repeatCols;
                if (transposed) {
                    repeatRows = targetRows / blockCols;
                    repeatCols = targetCols / blockRows;
                } else {
                    repeatRows = targetRows / blockRows;
                    repeatCols = targetCols / blockCols;
                }
                if (repeatRows != 0) {
                    if (repeatCols != 0) {
                        int rowStep = 0;
                        while (rowStep < repeatRows) {
                            int colStep = 0;
                            while (colStep < repeatCols) {
                                int startRow;
                                int startCol;
                                int endRow;
                                int endCol;
                                if (transposed) {
                                    startRow = sourceRow + targetRow + rectLeft - sourceCol + rowStep * blockCols;
                                    startCol = sourceCol + targetCol + rectTop - sourceRow + colStep * blockRows;
                                    endRow = startRow + rectRight - rectLeft;
                                    endCol = startCol + rectBottom - rectTop;
                                } else {
                                    startRow = rectTop + targetRow + rowStep * blockRows;
                                    startCol = rectLeft + targetCol + colStep * blockCols;
                                    endRow = startRow + rectBottom - rectTop;
                                    endCol = startCol + rectRight - rectLeft;
                                }
                                CellRange range = new CellRange(startRow, startCol, endRow, endCol);
                                helper.rectList.add(range);
                                colStep += 1;
                            }
                            rowStep += 1;
                        }
                    }
                }
            }
            entry += 1;
        }
        helper.rects = (CellRange[]) list.toArray(new CellRange[list.size()]);
        helper.indexes = RangeHelper.allocateRects(sheet, helper.rects, true);
        ToggleStateAction action = new ToggleStateAction(sheet, helper.indexes, helper.rects, true);
        return action;
    }

    public static ActionList cloneRects(SheetModel2 source, SheetModel2 target) {
        DoorData data = source.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        Object[] copies = new Object[count];
        int i = 0;
        while (i < count) {
            Object item = items[i];
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                Object copy = range.clone();
                copies[i] = copy;
            }
            i += 1;
        }
        ToggleDataAction action = new ToggleDataAction(source, copies, true);
        return action;
    }

    static void insertObjects(SheetModel2 sheet, int[] indexes, CellRange[] ranges, boolean repaint) {
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        DoorData data = sheet.getDoorData();
        int length = indexes.length;
        int i = 0;
        while (i < length) {
            data.setItem(213, indexes[i], ranges[i]);
            if (repaint) {
                CellRange range = ranges[i];
                state.setRange(range);
                FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), (SheetState) state.clone(), true);
            }
            i += 1;
        }
    }

    public static void applyDirtyState(SheetModel2 sheet, boolean store, boolean repaint) {
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        int i = 0;
        while (i < count) {
            Object item = items[i];
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                if (store) {
                    RangeHelper.setRectIndex(sheet, i, range);
                }
                if (repaint) {
                    state.setRange(range);
                    SheetState target = store ? (SheetState) state.clone() : state;
                    FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), target, store);
                }
            }
            i += 1;
        }
    }

    static void putObjects(SheetModel2 sheet, Object[] items, boolean repaint) {
        DoorData data = sheet.getDoorData();
        if (items != null) {
            if (items.length != 0) {
                data.setItem(213, 0, null);
                data.setItems(213, items);
                if (repaint) {
                    RangeHelper.setAttached(sheet, items, true);
                }
                return;
            }
        }
        data.clearRow(213);
    }

    public static int getRectIndexAt(SheetModel2 sheet, int row, int col) {
        Object value = sheet.getCellValue(row, col);
        if (value instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) value;
            return storage.getCount();
        }
        return -1;
    }

    public static SheetState getSheetState(SheetModel2 sheet, int index) {
        CellRange range = RangeHelper.getObjectRange(sheet, index);
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        state.setRange(range);
        return (SheetState) state.clone();
    }

    public static void clearUserData() {
        if (userDataMap != null) {
            userDataMap.clear();
        }
    }

    public static Object getUserData(SheetModel2 sheet, int index) {
        if (userDataMap != null) {
            HashMap map = (HashMap) userDataMap.get(sheet);
            if (map != null)
                return map.get(index);
        }
        return null;
    }

    public static void putUserData(SheetModel2 sheet, int index, Object data) {
        if (userDataMap == null) {
            userDataMap = new HashMap();
        }
        HashMap map = (HashMap) userDataMap.get(sheet);
        if (map == null) {
            map = new HashMap();
            userDataMap.put(sheet, map);
        }
        map.put(index, data);
    }

    public static CellRange getObjectRange(SheetModel2 sheet, int index) {
        Object item = sheet.getDoorData().getItem(213, index);
        if (item instanceof CellRange) {
            return (CellRange) item;
        }
        return null;
    }

    static Object[] getObjects(SheetModel2 sheet, int[] indexes) {
        DoorData data = sheet.getDoorData();
        int length = indexes.length;
        Object[] values = new Object[length];
        int i = 0;
        while (i < length) {
            Object value = data.getItem(213, indexes[i]);
            values[i] = value;
            i += 1;
        }
        return values;
    }

    public static RefItem[] toCellRanges(SheetModel2 sheet) {
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        ArrayList list = new ArrayList(count);
        int i = 0;
        while (i < count) {
            Object item = items[i];
            if (item == null) {
                list.add(null);
            }
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                RefItem ref = new RefItem(2, startRow, startCol, endRow, endCol);
                list.add(ref);
            }
            i += 1;
        }
        RefItem[] refs = new RefItem[list.size()];
        return (RefItem[]) list.toArray(refs);
    }

    public static Object[] collectRanges(AppContext2 context, String name, int sheetIndex) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
        return sheet.getDoorData().getRow(213);
    }

    public static boolean isEmpty(SheetModel2 sheet) {
        Object[] items = sheet.getDoorData().getRow(213);
        if (items != null) {
            if (items.length != 0) {
                return false;
            }
        }
        return true;
    }

    public static CellRange[] getCellRanges(SheetModel2 sheet) {
        ArrayList list = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).rectList;
        list.clear();
        DoorData data = sheet.getDoorData();
        Object[] items = data.getRow(213);
        int count = data.getRowLength(213);
        int i = 0;
        while (i < count) {
            list.add((CellRange) items[i]);
            i += 1;
        }
        CellRange[] ranges = new CellRange[list.size()];
        list.toArray(ranges);
        return ranges;
    }

    public static ActionList buildRangeEdit(AppContext2 context, String name, int sheetIndex, CellRange[] ranges, boolean store) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return null;
        }
        return RangeHelper.selectRectList(view.getSheetByIndex(sheetIndex), ranges, store, true);
    }

    public static void updateRanges(AppContext2 context, String name, int sheetIndex, CellRange[] ranges, boolean store) {
        SpreadsheetView view = RangeHelper.findSheet(context, name);
        if (view == null) {
            return;
        }
        RangeHelper.selectRectList(view.getSheetByIndex(sheetIndex), ranges, store, false);
    }

    public static ActionList selectRectList(SheetModel2 sheet, CellRange[] ranges, boolean store, boolean createEdit) {
        int count;
        if (ranges == null) {
            count = 0;
        } else {
            count = ranges.length;
        }
        if (count == 0) {
            return null;
        }
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        int i = 0;
        while (i < count) {
            CellRange range = ranges[i];
            state.setRange(range);
            SheetState target = store ? (SheetState) state.clone() : state;
            FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), target, store);
            i += 1;
        }
        return createEdit ? new RangeFormatAction(sheet, ranges, store) : null;
    }

    public static void setAttached(SheetModel2 sheet, Object[] items, boolean store) {
        SheetState state = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext()).clipState;
        for (Object item : items) {
            if (item instanceof CellRange) {
                CellRange range = (CellRange) item;
                state.setRange(range);
                SheetState target = store ? (SheetState) state.clone() : state;
                FormulaRecalc.recalcAt(sheet, range.getStartRow(), range.getStartColumn(), target, store);
            }
        }
    }

    public static ActionList duplicateRects(SheetModel2 sheet, boolean store) {
        SheetContent content = (SheetContent) sheet;
        RangeHelper helper = CalcFactory.getRangeHelper(sheet.getSheet(), sheet.getSheet().getAppContext());
        SheetState state = helper.clipState;
        CellRange[] rects = helper.rects;
        if (rects == null) {
            return null;
        }
        CellRange[] copies = (CellRange[]) rects.clone();
        for (CellRange range : copies) {
            state.setRange(range);
            SheetState copy = (SheetState) state.clone();
            FormulaRecalc.recalcAt(content, copy.getLeft(), copy.getTop(), copy, store);
        }
        return new RangeFormatAction(content, copies, store);
    }

    public static void initBuffer() {
        keyBuffer = new StringBuffer(18);
    }

    public static void releaseBuffer() {
        keyBuffer = null;
    }
}
