/*
 * Handles a three-step drop of pictures or media files onto a sheet view; state kept in fields
 * carries from one call to the next. Step 31 maps the drop point to a cell and lets the record
 * manager consume the drop. If the manager does not consume it, the step snaps a merged cell to
 * its top-left and resets the anchor, selection cache and picture inserter. Each step 32 then
 * finds the next free cell from the anchor and places one picture or inserts one media file there,
 * collecting undo data in a shared CompoundEdit. Step 33 saves sheet state, selects the anchor
 * cell, flushes the editor, and ends and applies the compound edit. The two find helpers walk
 * cells and consult probeCell for locked cells.
 */
package app.sheet.view;

import emo.system.AppContext2;

import app.media.MediaInserter;
import app.protect.dialog.UnlockRangeDialog;
import app.sheet.edit.ProtectionHandler;
import app.sheet.format.PictureInserter;
import app.task.CellRangeUndo;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import game.commonkit.SheetFormulaUtil;
import sheet.edit.CompoundEdit;

import java.awt.Point;
import java.util.AbstractList;
import java.util.Vector;

/**
 * 交互层处理器<br>
 * 处理插入图片、媒体对象等交互操作
 */
public class InteractionHandler {
    private int[] anchor;// 交互锚点位置，格式为 [行, 列]
    private Vector selection;// 选区临时缓存，用于处理选区相关操作
    private CompoundEdit tracker;// 复合编辑记录，用于封装插入操作的撤销/重做栈数据
    PictureInserter overlay;// 图片插入器

    /**
     * 命令总分发入口
     *
     * @param source  触发命令的视图源
     * @param command 命令代码
     * @param params  命令参数数组
     * @return        执行结果数据
     */
    Object handleCommand(SheetView source, int command, Object[] params) {
        AppContext2 ctx = source.getAppContext();
        // Snapshot of the anchor left by the previous call; step 33 selects this cell.
        int[] position = anchor;
        // Only the low 16 bits pick the step; the high bits carry a mode read as command >> 16.
        // E.g. 0x10020 runs step 32 in mode 1, which inserts a media file and searches downward.
        switch ((short)command) {
            case 31: {
                Point point = (Point)params[1];
                int row = source.getColumnIndexAt(point.y);
                int col = source.getRowIndexAt(point.x);
                // A point outside the grid returns the params array instead of null, and the
                // handler fields are left as they were.
                if (row < 0 || col < 0) {
                    return params;
                }
                // If the record manager consumes the drop, the fields are not reset for this drop.
                if (ctx.getRecordManager().handleDrop(source, row, col, (AbstractList)params[0])) {
                    return null;
                }
                Vector<CellRange> vector = source.getSheet().getActiveSheet().getMergedRanges();
                int count;
                if (vector != null && (count = vector.size()) > 0) {
                    for (int i = 0; i < count; ++i) {
                        CellRange range = vector.get(i);
                        // A drop inside a merged range is moved to that range's top-left cell.
                        if (range.contains(row, col)) {
                            row = range.getStartRow();
                            col = range.getStartColumn();
                            break;
                        }
                    }
                }
                // Fresh anchor, selection cache and picture inserter for this drop; the tracker is
                // not reset here.
                anchor = new int[]{row, col};
                selection = new Vector();
                overlay = new PictureInserter();
                break;
            }
            case 32: {
                String text = (String)params[2];
                if (position != null) {
                    // Each item moves the anchor to the next free cell from where the previous
                    // item went, so consecutive items fill successive cells; mode 0 follows the
                    // enter direction, other modes scan downward.
                    anchor = position = command >> 16 == 0 ? InteractionHandler.findFreeCell(source, position[0], position[1]) : InteractionHandler.findFreeCellDown(source, position[0], position[1]);
                }
                // No anchor, no free cell or a cancelled unlock: the pending tracker is dropped
                // and the step does nothing.
                if (position == null) {
                    tracker = null;
                    return null;
                }
                int row = position[0];
                int col = position[1];
                // Created by the first item and reused by the following ones, so the items of one
                // drop are gathered into a single compound edit.
                if (tracker == null) {
                    tracker = new CompoundEdit();
                }
                if (command >> 16 == 0) {
                    // Any drop mode other than 2 places the picture at the found cell; mode 2
                    // places it using the view's column start and column count instead.
                    boolean atDropCell = ctx.getOptions().getDropMode() != 2;
                    if (atDropCell) {
                        if (row >= 0 && row < 1048576 && col >= 0 && col < 16384) {
                            Object before = source.getCellValue(row, col);
                            PictureInserter.placePicture(source, text, source.getEditTarget(), row, col, atDropCell, false, tracker);
                            // The selection moves to the cell only when the cell's value object
                            // differs from before the placement.
                            if (before != source.getCellValue(row, col)) {
                                selection.removeAllElements();
                                selection.add(new CellRange(row, col, row, col));
                                source.setSelectionRanges(selection);
                            }
                        }
                    } else {
                        PictureInserter.placePicture(source, text, source.getEditTarget(), source.getColumnStart(), source.getColumnCount(), atDropCell, false, tracker);
                    }
                } else {
                    // Media items outside the 1048576 by 16384 bounds are skipped without touching
                    // the tracker.
                    if (row < 0 || row >= 1048576 || col < 0 || col >= 16384) break;
                    String fileName = (String)params[3];
                    // The cell's undo record goes into the shared tracker before the file is
                    // inserted.
                    tracker.addEdit(new CellRangeUndo(source.getEditTarget(), row, col, row, col));
                    MediaInserter.insertFile(fileName, source.getEditTarget(), row, col);
                }
                break;
            }
            case 33:
                // Runs only once an item step has created a tracker.
                if (tracker != null) {
                    SpreadsheetView view = source.getSheet();
                    // Sheet state is saved only for sheets whose index is below 100000.
                    if (view.getActiveSheet().getIndex() < 100000) {
                        ctx.getRecordManager().saveSheetState(view.getDocument(), view.getActiveSheet());
                    }
                    // The anchor cell is selected only when it lies inside the bounds.
                    if (position[0] >= 0 && position[0] < 1048576 && position[1] >= 0 && position[1] < 16384) {
                        selection.removeAllElements();
                        selection.add(new CellRange(position[0], position[1], position[0], position[1]));
                        source.setSelectionRanges(selection);
                    }
                    // The editor is flushed before the compound edit is closed and applied to the
                    // view.
                    ctx.getEditor().flush();
                    tracker.end();
                    SheetFormulaUtil.applyToSheet(tracker, view, "\u62d6\u653e");
                }
                break;
        }
        return null;
    }

    /**
     * 向下查找下一个可用空单元格
     *
     * @param source 视图源
     * @param x      起始 X 坐标
     * @param y      起始 Y 坐标
     * @return       目标坐标数组，未找到返回 null
     */
    private static int[] findFreeCellDown(SheetView source, int x, int y) {
        // Walks x upward, wrapping x to 0 and moving y on once x passes its bound (y itself wraps
        // to 0 past 16383), until it reaches an empty cell that probeCell allows. It returns null
        // on a cancelled unlock or after coming back to the start.
        SheetModel2 model = source.getSheet().getActiveSheet();
        ProtectionHandler guard = (ProtectionHandler)model.getOperations(0);
        SheetClipboard[] clip = guard != null ? guard.getRanges() : null;
        if (model.isShapeSelected() && clip == null) {
            MessageBox.show("w11392");
            return null;
        }
        int startX = x;
        int startY = y;
        int state = 0;
        // Occupied cells skip probeCell, so state keeps the result of the last empty cell probed;
        // 0 ends the loop at that empty cell, 2 and 3 accept an unlocked or permitted cell, and 4
        // keeps searching.
        while(model.getCellValue(x, y) != null || (state = InteractionHandler.probeCell(model, x, y)) != 0) {
            if (state == 1) {
                return null;
            }
            if (state == 2 || state == 3) {
                break;
            }
            if (x++ > 1048575) {
                if (y++ > 16383) {
                    y = 0;
                }
                x = 0;
            }
            // Full circle: the warning appears only if the last empty cell probed returned 4.
            if (x == startX && y == startY) {
                if (state == 4) {
                    MessageBox.show("w11392");
                }
                return null;
            }
        }
        return new int[]{x, y};
    }

    /**
     * 按当前流向查找下一个可用空单元格
     *
     * @param source 视图源
     * @param x      起始 X 坐标
     * @param y      起始 Y 坐标
     * @return       目标坐标数组，未找到返回 null
     */
    private static int[] findFreeCell(SheetView source, int x, int y) {
        SheetModel2 model = source.getSheet().getActiveSheet();
        ProtectionHandler guard = (ProtectionHandler)model.getOperations(0);
        SheetClipboard[] clip = guard != null ? guard.getRanges() : null;
        if (model.isShapeSelected() && clip == null) {
            MessageBox.show("w11392");
            return null;
        }
        // Enter direction 0 to 3 steps x up, y up, x down or y down; any other value leaves the
        // position unchanged, so the start check returns null at the first occupied cell.
        int direction = source.getAppContext().getOptions().getEnterDirection();
        int state = 0;
        int startX = x;
        int startY = y;
        while(model.getCellValue(x, y) != null || (state = InteractionHandler.probeCell(model, x, y)) != 0) {
            if (state == 1) {
                return null;
            }
            if (state == 2 || state == 3) {
                break;
            }
            switch (direction) {
                case 0: {
                    ++x;
                    break;
                }
                case 1: {
                    ++y;
                    break;
                }
                case 2: {
                    --x;
                    break;
                }
                case 3: {
                    --y;
                    break;
                }
            }
            // Crossing an edge wraps to the far side and shifts the other axis by one; e.g.
            // direction 2 from (0, 5) goes to (1048575, 4).
            if (x < 0) {
                x = 1048575;
                --y;
            }
            if (x > 1048575) {
                x = 0;
                ++y;
            }
            if (y < 0) {
                y = 16383;
                --x;
            }
            if (y > 16383) {
                y = 0;
                ++x;
            }
            if (x != startX || y != startY) continue;
            if (state == 4) {
                MessageBox.show("w11392");
            }
            return null;
        }
        return new int[]{x, y};
    }

    /**
     * 保护检查：检查目标单元格是否属于受保护的区域
     *
     * @param model 模型实例
     * @param x     检查的 X 坐标
     * @param y     检查的 Y 坐标
     * @return      0:工作表未保护 1:解锁被取消 2:已解锁 3:区域允许编辑 4:单元格不可编辑
     */
    private static int probeCell(SheetModel2 model, int x, int y) {
        // When isShapeSelected is false, every cell counts as editable (0).
        if (!model.isShapeSelected()) {
            return 0;
        }
        if (model.isRangeLocked(x, y, x, y)) {
            ProtectionHandler guard = (ProtectionHandler)model.getOperations(0);
            // Locked cell: look up the guarded range covering it; a non-exempt range opens the
            // unlock dialog, and an exempt one is allowed (3).
            SheetClipboard range = guard != null ? guard.findRangeAt(x, y, x, y) : null;
            if (range != null) {
                if (!guard.isExempt(range)) {
                    // Slot 0 starts at -1 and carries the dialog's result back; if it is still -1
                    // the unlock counts as cancelled (1), otherwise as unlocked (2).
                    Vector<Object> vector = new Vector<Object>();
                    vector.add(Integer.valueOf(-1));
                    vector.add(range);
                    new UnlockRangeDialog(model.getSheet().getAppContext().getFrame(), model.getSheet(), vector);
                    if ((Integer) vector.get(0) == -1) {
                        return 1;
                    }
                    return 2;
                }
                return 3;
            }
        }
        // Cells that are not locked, and locked cells with no guarded range, both end here with 4.
        return 4;
    }
}
