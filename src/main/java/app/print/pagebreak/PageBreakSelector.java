/*
 * Shows print-range edges and page breaks on a sheet view and lets the user drag them. hitTest
 * finds the boundary under the pointer and records it in hitRow, hitColumn, hitIndex and the four
 * dragging flags. handleMouse then sends press, drag, move and release to beginDrag, dragTo,
 * updateCursor and endDrag, which read and change those same fields. endDrag relies on a hitTest
 * having run for the current pointer position. paint draws breaks for either the model's single
 * print range or, when print areas exist, each area through paintSpans. It stores that choice in
 * useRangeLayout, which endDrag reads to pick the PageBreakEditor calls that apply a finished
 * drag.
 */
package app.print.pagebreak;

import emo.doors.Disposable;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;

import game.commonkit.SheetFormulaUtil;

import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.sheet.border2.SheetStateCommand;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.props.CellAddress;
import app.print.sheet.RangeBounds;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.Vector;

/**
 * Keeps the hit and drag state between mouse events, so one instance belongs to one view; dispose
 * releases both references.
 */
public class PageBreakSelector implements Disposable {
    /**
     * Source of pixel geometry, cursor, active cell and edit target; every handler and hit test
     * goes through it.
     */
    private SheetView view; // 关联视图
    /**
     * Created lazily on the first endDrag and re-initialised on later releases or through
     * setSheet.
     */
    private PageBreakEditor editor; // 关联编辑器
    /**
     * True from an accepted press until the matching release; while true, hitTest leaves the hit
     * state untouched and paint draws the gray shadow.
     */
    private boolean active; // 拖动状态标志
    /**
     * Set only by the column-edge hit tests when the pointer is on the left print edge; it tells
     * endDrag to move the edge rather than a break.
     */
    private boolean draggingLeft; // 是否拖动左边界
    /**
     * Right-edge counterpart of draggingLeft, set by the same column-edge hit tests.
     */
    private boolean draggingRight; // 是否拖动右边界
    /**
     * Set by the row-edge hit tests for the top print edge; combined with a left or right flag it
     * gives the corner cursor.
     */
    private boolean draggingTop; // 是否拖动上边界
    /**
     * Bottom-edge counterpart of draggingTop.
     */
    private boolean draggingBottom; // 是否拖动下边界
    /**
     * Despite its name, this holds a column boundary index on the x axis: hit tests fill it from
     * column edges and vertical breaks, and dragTo reads it from findRowIndexAt at x. -1 means
     * nothing is hit.
     */
    private int hitRow; // 选中行索引
    /**
     * Holds a row boundary index on the y axis, filled from row edges and horizontal breaks; -1
     * means nothing is hit.
     */
    private int hitColumn; // 选中列索引
    /**
     * Copy of hitRow taken at press; endDrag compares it with the final hitRow to decide whether
     * anything moved.
     */
    private int originRow; // 原始行位置
    /**
     * Copy of hitColumn taken at press, used the same way as originRow.
     */
    private int originColumn; // 原始列位置
    /**
     * Screen rectangle {x0, y0, x1, y1} of the area being dragged in print-area mode; paintSpans
     * refreshes it from the area and then moves the dragged sides for the shadow.
     */
    private int[] savedRect = new int[4]; // 保存的矩形区域
    /**
     * Index into the print-area ranges, set by hitTest only when print areas exist; dragTo,
     * endDrag and paintSpans use it to act on that one area.
     */
    private int hitIndex; // 选中对象的索引，用于区分多重打印区域
    /**
     * Written by paint on every repaint, so endDrag's choice of editor calls follows the layout
     * that was last drawn.
     */
    private boolean useRangeLayout = false; // 是否使用区域布局模式（是否有打印区域）

    // 常量定义
    private static final int HIT_MARGIN = 3; // 命中判定边距
    /**
     * Left–right arrows, shown over a vertical break or a left or right print edge.
     */
    private static final Cursor eResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR); // 东向调整光标
    /**
     * Up–down arrows, shown over a horizontal break or a top or bottom edge.
     */
    private static final Cursor sResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR); // 南向调整光标
    /**
     * Shown for the top-right or bottom-left corner of a print range, where two edges are hit at
     * once.
     */
    private static final Cursor neResizeCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR); // 东北向调整光标
    /**
     * Shown for the top-left or bottom-right corner.
     */
    private static final Cursor seResizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR); // 东南向调整光标
    /**
     * 2-pixel line with 9 units drawn and 3 skipped, used for automatic breaks.
     */
    private static final BasicStroke dashedStroke = new BasicStroke(2, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND, 10.0f, new float[]{9, 3}, 0.8f); // 虚线样式
    /**
     * 3-pixel solid line for manual breaks and print-range edges.
     */
    private static final BasicStroke solidStroke = new BasicStroke(3); // 实线样式
    /**
     * 4-pixel gray line with a very short dash pattern, used for the shadow of the boundary being
     * dragged.
     */
    private static final BasicStroke highlightStroke = new BasicStroke(4, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND, 10.0f, new float[]{0.2f, 0.2f}, 0.8f); // 高亮样式

    /**
     * 构造函数
     *
     * @param view 关联的工作表视图
     */
    public PageBreakSelector(SheetView view) {
        // Every hit field starts at -1, so no boundary counts as hit until hitTest finds one.
        this.view = view;
        this.hitColumn = -1;
        this.hitRow = -1;
        this.originColumn = -1;
        this.originRow = -1;
        this.active = false;
    }

    /**
     * 处理鼠标事件
     *
     * @param event 鼠标事件
     * @param x     鼠标横坐标
     * @param y     鼠标纵坐标
     * @return 是否处理了事件
     */
    public boolean handleMouse(MouseEvent event, int x, int y) {
        // Other event types fall through untouched, but the method still reports the event as
        // handled.
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                beginDrag();
                break;
            case MouseEvent.MOUSE_RELEASED:
                endDrag(x, y);
                break;
            case MouseEvent.MOUSE_MOVED:
                onMouseMoved();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                dragTo(x, y);
                break;
        }
        // Always true, whatever the event id.
        return true;
    }

    /**
     * 更新鼠标光标
     */
    private void updateCursor() {
        // 视图处于忙碌状态时不更新光标
        if (view.getAppContext().getInputState().busy) {
            // Leaves the current cursor while the input state reports busy.
            return;
        }

        // Two edge flags can be set together because hitTest checks columns and rows separately.
        // Top+left or bottom+right gives the SE cursor; top+right or bottom+left gives the NE
        // cursor.
        if ((draggingTop && draggingLeft) || (draggingBottom && draggingRight)) {
            view.setCursor(seResizeCursor);
        } else if ((draggingTop && draggingRight) || (draggingBottom && draggingLeft)) {
            view.setCursor(neResizeCursor);
        } else if (hitRow != -1) {
            if (draggingTop || draggingBottom) {
                view.setCursor(sResizeCursor);
            } else {
                view.setCursor(eResizeCursor);
            }
        } else if (hitColumn != -1) {
            // Only a row boundary (horizontal break or top/bottom edge) is hit.
            view.setCursor(sResizeCursor);
        } else {
            // No boundary under the pointer.
            view.setCursor(SheetUtil.defaultCursor);
        }
    }

    /**
     * 鼠标移动事件处理
     */
    private void onMouseMoved() {
        // Cursor-only: a plain move changes no hit state here, because hitTest has already updated
        // it.
        updateCursor();
    }

    /**
     * 开始拖拽操作
     */
    private void beginDrag() {
        // 视图处于忙碌状态时不允许开始拖拽
        if (view.getAppContext().getInputState().busy) {
            // A press while busy does not start a drag, so the later drag and release have no
            // origin to compare against.
            return;
        }
        // Freezes the boundary found by the last hitTest as the drag origin; endDrag detects a
        // change by comparing against these copies.
        originRow = hitRow;
        originColumn = hitColumn;
        active = true;
        // Repaints so the gray shadow appears right away and the original line is hidden.
        repaintView();
    }

    /**
     * 拖拽到指定位置
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void dragTo(int x, int y) {
        // 视图处于忙碌状态时不处理拖拽
        if (view.getAppContext().getInputState().busy) {
            // Drags while busy are dropped; the hit position stays where it was.
            return;
        }

        // Finds the frozen or scrolling pane under the pointer so later pixel-to-index lookups use
        // the right pane origin.
        int regionType = SheetUtil.getPaneIndex(view, false, x, y);
        SheetModel2 sheetModel = view.getEditTarget();
        // Print-area ranges are fetched again on each drag event to bound break moves.
        CellAddress[] printAreas = PrintNames.getPrintAreaRanges(sheetModel.getSheet(), sheetModel);

        int startRow, endRow, startCol, endCol;
        // In print-area mode the ends are made exclusive by adding 1, e.g. an area over columns
        // 2..9 gives the column limits 2 and 10. hitIndex must still point into the array, since
        // it is not range-checked here.
        if (printAreas != null && printAreas.length > 0) {
            startRow = printAreas[hitIndex].getStartRow();
            endRow = printAreas[hitIndex].getEndRow() + 1;
            startCol = printAreas[hitIndex].getStartColumn();
            endCol = printAreas[hitIndex].getEndColumn() + 1;
        } else {
            // Without print areas the model's print bounds are used as they are, with no +1.
            startRow = sheetModel.getPrintStartRow();
            endRow = sheetModel.getPrintEndRow();
            startCol = sheetModel.getPrintStartColumn();
            endCol = sheetModel.getPrintEndColumn();
        }

        // No edge flag set means a break is being moved, and only the axis of the hit break
        // follows the pointer.
        if (!draggingRight && !draggingLeft && !draggingBottom && !draggingTop) {

            // 鼠标在水平移动时的判断
            if (hitRow != -1) {
                // Takes the column under x and snaps to the nearer boundary. For example, a column
                // starting at x=300 that is 64 px wide has its midpoint at 332, so x=340 moves to
                // the next index.
                int dragRow = view.findRowIndexAt(regionType, x, true);
                if (dragRow != -1) {
                    if (x > view.computeRowScreenY(regionType, dragRow, true) + view.getRowHeightPixels(dragRow) / 2) {
                        dragRow = dragRow + 1;
                    }
                    // A break cannot leave the print range: it is clamped to the first or last
                    // column boundary, and the method returns early without moving the active cell
                    // or repainting.
                    if (dragRow < startCol && !draggingLeft && !draggingRight) {
                        hitRow = startCol;
                        return;
                    }
                    if (dragRow > endCol && !draggingLeft && !draggingRight) {
                        hitRow = endCol;
                        return;
                    }

                    // Stays unchanged when the pointer is outside all columns (-1).
                    hitRow = dragRow;
                }
            }
            // 鼠标在垂直移动时的判断
            else if (hitColumn != -1) {
                // Same snapping on the y axis: the row under y, moved to the next index once y
                // passes the middle of that row.
                int dragCol = view.locateCell(regionType, y, true);
                if (dragCol != -1) {
                    if (y > view.computeColumnScreenX(regionType, dragCol, true) + view.getRowPixels(dragCol) / 2) {
                        dragCol = dragCol + 1;
                    }
                    // Clamps the row break to the print range's first and last row boundaries,
                    // with the same early return.
                    if (dragCol < startRow && !draggingTop && !draggingBottom) {
                        hitColumn = startRow;
                        return;
                    }
                    if (dragCol > endRow && !draggingTop && !draggingBottom) {
                        hitColumn = endRow;
                        return;
                    }

                    hitColumn = dragCol;
                }
            }
        } else // 鼠标拖拽时的判断
        {
            // Edge drags snap both axes; unlike the break branch, neither lookup is checked for -1
            // before its result is used.
            int dragRow = view.findRowIndexAt(regionType, x, true);
            int dragCol = view.locateCell(regionType, y, true);

            if (x > view.computeRowScreenY(regionType, dragRow, true) + view.getRowHeightPixels(dragRow) / 2) {
                dragRow = dragRow + 1;
            }
            if (y > view.computeColumnScreenX(regionType, dragCol, true) + view.getRowPixels(dragCol) / 2) {
                dragCol = dragCol + 1;
            }

            // A corner drag moves both the column and the row boundary.
            if ((draggingRight || draggingLeft) && (draggingBottom || draggingTop)) {
                hitRow = dragRow;
                hitColumn = dragCol;
            }
            // A top or bottom edge drag moves only the row boundary.
            if (!draggingLeft && !draggingRight) {
                hitColumn = dragCol;
            }
            // A left or right edge drag moves only the column boundary.
            if (!draggingTop && !draggingBottom) {
                hitRow = dragRow;
            }
        }

        // Moves the sheet's active cell to the cell under the pointer. The row comes from y and
        // the column from x.
        int activeRow = view.locateCell(regionType, y, true);
        int activeCol = view.findRowIndexAt(regionType, x, true);
        view.setActiveCell(regionType, activeRow, activeCol);
        // Repaints so paint draws the shadow at the new hitRow or hitColumn.
        repaintView();
    }

    /**
     * 结束拖拽操作，应用修改
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void endDrag(int x, int y) {
        // 视图处于忙碌状态时不处理
        if (view.getAppContext().getInputState().busy) {
            // A release while busy skips both the edit and the reset of active.
            return;
        }
        // Nothing is recorded unless the boundary ended somewhere other than where the press found
        // it.
        boolean modified = originRow != hitRow || originColumn != hitColumn;
        // 如果用手动拖动调整了位置，记录调整的操作
        if (modified) {
            // Any edge flag means the print range itself was resized, not a break moved.
            boolean isPrintRangeAdjust = draggingLeft || draggingRight || draggingTop || draggingBottom;
            if (!isPrintRangeAdjust) {
                // 调整分页符的操作记录
                SheetStateCommand commad = new SheetStateCommand(view.getSheet(), false);
                // The state command is built with false for a break move and true for a
                // print-range change, then applied under the matching label. This happens before
                // the editor below changes the sheet.
                SheetFormulaUtil.applyToSheet(commad, view.getSheet(), "移动分页符");
            } else {
                // 调整打印区域
                SheetStateCommand commad = new SheetStateCommand(view.getSheet(), true);
                SheetFormulaUtil.applyToSheet(commad, view.getSheet(), "设置打印区域");
            }

            // Flags the document as changed only when the drag moved something.
            view.getSheet().getDocument().markModified();
        }

        // The first release creates the editor for the sheet; later releases re-initialise it with
        // the current edit target.
        if (editor == null) {
            editor = PageBreakEditor.create(view.getSheet());
        } else {
            editor.init(view.getEditTarget());
        }

        // In print-area mode every release calls applyRangeMove with the full drag state and
        // hitIndex, even when the drag moved nothing.
        if (useRangeLayout) {
            editor.applyRangeMove(originColumn, hitColumn, originRow, hitRow, draggingLeft, draggingRight, draggingTop, draggingBottom, hitIndex);
            // Column-boundary moves that are not left/right edge drags also shift this area's
            // vertical break.
            if (originRow != hitRow && !(draggingLeft || draggingRight)) {
                editor.moveRowSpan(originRow, hitRow, hitIndex);
            }
            // A row break in the area moves only if the column boundary did not move as well.
            if (originColumn != hitColumn && !(draggingTop || draggingBottom) && originRow == hitRow) {
                editor.moveColSpan(originColumn, hitColumn, hitIndex);
            }
        } else {
            if (originRow != hitRow) {
                // For an edge drag on the x axis, draggingLeft tells the editor which print edge
                // originRow names.
                if (draggingLeft || draggingRight) {
                    editor.dragRowEdge(originRow, hitRow, draggingLeft);
                } else {
                    // Otherwise a vertical manual break moves from originRow to hitRow.
                    editor.moveRowBreak(originRow, hitRow);
                }
            }

            if (originColumn != hitColumn) {
                // 拖拽的是上下边界时调整边界位置
                if (draggingTop || draggingBottom) {
                    // draggingTop tells the editor whether the top or the bottom print edge moved.
                    editor.dragColEdge(originColumn, hitColumn, draggingTop);
                } else if (originRow == hitRow) { // 如果纵向没有移动
                    // A horizontal break is moved only when the column boundary stayed put, so a
                    // move on both axes applies just the x part.
                    editor.moveColBreak(originColumn, hitColumn);

                }
            }
        }

        // Cleared before hitTest, because hitTest would otherwise return true at once and skip a
        // fresh test.
        active = false;
        // Re-tests the release position so the cursor matches whatever lies under the pointer now.
        if (hitTest(x, y))
            updateCursor();
        else
            view.setCursor(SheetUtil.defaultCursor);

        // Commits any open instant-input bar edit after the layout change.
        if (view.hasInstantBarOpen())
            view.commitEdit();
        repaintView();
    }

    /**
     * 通知视图重绘
     */
    public void repaintView() {
        // Shared repaint entry for the drag handlers.
        view.repaint();
    }

    /**
     * 设置工作表模型
     *
     * @param sheetModel 工作表模型
     */
    public void setSheet(SheetModel2 sheetModel) {
        // Only an existing editor is re-initialised; a missing one is created on the next release.
        if (editor != null) {
            editor.init(sheetModel);
        }
    }

    /**
     * 命中测试
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否命中
     */
    public boolean hitTest(int x, int y) {
        // No boundary is reported while the application is editing.
        if (view.getAppContext().isEditing())
            return false;

        // During a drag the previous result and flags stay in force, so each drag event keeps
        // acting on the boundary grabbed at press.
        if (active)
            return true;

        // Clears all hit state, so a miss leaves nothing set and the edge flags always match the
        // returned hit.
        draggingRight = draggingLeft = draggingBottom = draggingTop = false;
        hitColumn = hitRow = -1;

        SheetModel2 sheetModel = view.getEditTarget();
        // The pane anchor gives the start indexes of the pane under the pointer, and the view
        // gives the end indexes; together they bound which boundaries can be on screen.
        AttributeTable attributeTable = (AttributeTable) (sheetModel.getAttributeTable(view.getActiveSheet()));
        int regionType = SheetUtil.getPaneIndex(view, false, x, y);
        ShapeAnchor anchor = (ShapeAnchor) (attributeTable.getPane(regionType));

        int visibleStartRow = anchor.getStartIndex();
        int visibleEndRow = view.getRowPosition(regionType);
        int visibleStartCol = anchor.getEndIndex();
        int visibleEndCol = view.getColumnPosition(regionType);

        // 获取打印区域集
        if (sheetModel.hasPrintAreas()) {
            // Each print area is tested in order, and the first area with any boundary near the
            // pointer wins.
            CellAddress[] printAreas = PrintNames.getPrintAreaRanges(sheetModel.getSheet(), sheetModel);

            if (printAreas != null && printAreas.length > 0) {
                int length = printAreas.length;
                for (int i = 0; i < length; i++) {
                    int startRow = printAreas[i].getStartRow();
                    int endRow = printAreas[i].getEndRow();
                    int startCol = printAreas[i].getStartColumn();
                    int endCol = printAreas[i].getEndColumn();

                    // A range spanning column 0 to 16383 takes its end from
                    // RangeBounds.getColSpanEnd; every other end is made exclusive by adding 1.
                    if (endCol == 16383 && startCol == 0)// 修复托底列
                    {
                        endCol = RangeBounds.getColSpanEnd(sheetModel, startRow, endRow);
                    } else {
                        ++endCol;
                    }

                    // A range spanning row 0 to 1048575 takes its end from
                    // RangeBounds.getRowSpanEnd, which gets the column end already adjusted above.
                    if (endRow == 1048575 && startRow == 0)// 修复托顶行
                    {
                        endRow = RangeBounds.getRowSpanEnd(sheetModel, startCol, endCol);
                    } else {
                        ++endRow;
                    }
                    // Skips areas that share no rows or columns with the pane.
                    if ((startRow <= visibleEndRow && endRow >= visibleStartRow)
                            && (startCol <= visibleEndCol && endCol >= visibleStartCol)) {
                        // Clips the area to the pane. Visible rows 10..40 and an area end of 21
                        // give firstRow 10 and lastRow min(41, 21) = 21.
                        int firstRow = Math.max(visibleStartRow, startRow);
                        int lastRow = Math.min(visibleEndRow + 1, endRow);
                        int firstCol = Math.max(visibleStartCol, startCol);
                        int lastCol = Math.min(visibleEndCol + 1, endCol);
                        // The column test fills hitRow and the row test fills hitColumn. Both run,
                        // so one call can report a corner.
                        hitRow = hitColumnSpan(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol,
                                startCol, endCol, i);

                        hitColumn = hitRowSpan(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol,
                                startRow, endRow, i);
                        // A miss in this area goes on to the next one; any hit records the area in
                        // hitIndex for dragTo, endDrag and paintSpans.
                        if (hitColumn == -1 && hitRow == -1) {
                            continue;
                        }
                        hitIndex = i;
                        return true;
                    }
                }
                // No area had a boundary near the pointer.
                return false;
            }
        } else {
            // Without print areas the model's single print range is used, with inclusive ends and
            // no whole-range adjustment.
            int startRow = sheetModel.getPrintStartRow();
            int endRow = sheetModel.getPrintEndRow();
            int startCol = sheetModel.getPrintStartColumn();
            int endCol = sheetModel.getPrintEndColumn();

            // A print range entirely outside the pane cannot be hit.
            if ((startRow > visibleEndRow || endRow < visibleStartRow)
                    || (startCol > visibleEndCol || endCol < visibleStartCol)) {
                return false;
            }
            int firstRow = Math.max(visibleStartRow, startRow);
            int lastRow = Math.min(visibleEndRow + 1, endRow);
            int firstCol = Math.max(visibleStartCol, startCol);
            int lastCol = Math.min(visibleEndCol + 1, endCol);

            // Print edges and manual breaks are tried first; automatic breaks only when those
            // miss.
            hitRow = hitColumnEdge(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol, startCol,
                    endCol);

            // 未命中边界时检查分页符
            if (hitRow == -1)
                hitRow = hitColumnBreak(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol);
            // Same order for the y axis: top, bottom, manual horizontal breaks, then automatic
            // ones.
            hitColumn = hitRowEdge(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol, startRow, endRow);
            // 未命中边界时检查分页符
            if (hitColumn == -1)
                hitColumn = hitRowBreakEdge(sheetModel, regionType, x, y, firstRow, lastRow, firstCol, lastCol);
            if (hitColumn == -1 && hitRow == -1)
                return false;
            // At least one axis hit.
            return true;
        }
        // Reached only when hasPrintAreas is true but no ranges come back.
        return false;
    }

    /**
     * 检查横向自动分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @return 命中的分页符索引，未命中为 -1
     */
    private int hitRowBreakEdge(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow,
                                int lastRow, int firstCol, int lastCol) {
        // Automatic breaks are tested only when print areas exist or the print start row is not
        // negative.
        if (!(sheetModel.hasPrintAreas() || sheetModel.getPrintStartRow() >= 0)) {
            return -1;
        }

        // 转换到屏幕坐标系的距离
        int startX = view.computeRowScreenY(regionType, firstCol, true);
        // The pointer must lie within the visible column span plus HIT_MARGIN, so a break line
        // counts only where it is drawn.
        int endX = view.computeRowScreenY(regionType, lastCol, true);

        // 3 pixels of slack on each side give a 7-pixel-wide band.
        if (x < startX - HIT_MARGIN || x > endX + HIT_MARGIN) {
            return -1;
        }

        // A null list means no automatic horizontal breaks.
        Vector hBreaks = sheetModel.getAutoHorizontalBreaks();
        if (hBreaks == null) {
            return -1;
        }

        int breakCount = hBreaks.size();
        // The loop assumes ascending row order: it skips rows above the visible span and stops at
        // the first one below it.
        for (int j = 0; j < breakCount; j++) {
            int currentRow = ((Integer) hBreaks.get(j)).intValue();
            if (currentRow < firstRow) {
                continue;
            }
            if (currentRow > lastRow) {
                return -1;
            }

            int breakY = view.computeColumnScreenX(regionType, currentRow, true);
            // Returns the first break row whose screen y lies within 3 pixels of the pointer.
            if (y >= breakY - HIT_MARGIN && y <= breakY + HIT_MARGIN) {
                return currentRow;
            }
        }
        return -1;
    }

    /**
     * 检查打印区域上下边界及横向手动分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @param startRow   打印区域起始行
     * @param endRow     打印区域结束行
     * @return 命中的索引，未命中为 -1
     */
    private int hitRowEdge(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow, int lastRow,
                           int firstCol, int lastCol, int startRow, int endRow) {
        // A negative print start row turns off edge and manual-break hits on this axis.
        if (!(sheetModel.getPrintStartRow() >= 0)) {
            return -1;
        }

        // 转换到屏幕坐标系的距离
        int startX = view.computeRowScreenY(regionType, firstCol, true);
        // Limits the hit band to the visible column span, as in hitRowBreakEdge.
        int endX = view.computeRowScreenY(regionType, lastCol, true);

        // Outside the span, neither an edge nor a break can match.
        if (x < startX - HIT_MARGIN || x > endX + HIT_MARGIN) {
            return -1;
        }

        // 如果点在打印区域的上下边界，判断为拖拽
        if (startRow >= firstRow && startRow <= lastRow) {
            // The top edge is tested first, so when top and bottom fall within the same 7-pixel
            // band, the top wins.
            int topY = view.computeColumnScreenX(regionType, startRow, true);
            if (y >= topY - HIT_MARGIN && y <= topY + HIT_MARGIN) {
                draggingTop = true;
                return startRow;
            }
        }
        // Setting a dragging flag here is what makes the later drag resize the range instead of
        // moving a break.
        if (endRow >= firstRow && endRow <= lastRow) {
            int bottomY = view.computeColumnScreenX(regionType, endRow, true);
            if (y >= bottomY - HIT_MARGIN && y <= bottomY + HIT_MARGIN) {
                draggingBottom = true;
                return endRow;
            }
        }

        // A locked page setup whose getSheetCount() is not -1 hides manual horizontal breaks;
        // paint skips them under the same condition.
        if (sheetModel.getPageSetup().isLocked() && sheetModel.getPageSetup().getSheetCount() != -1) {
            return -1;
        }
        // Manual break rows, read in the same ascending early-exit way as the automatic list.
        Vector hBreaks = sheetModel.getHorizontalBreaks();
        if (hBreaks == null) {
            return -1;
        }

        // Rows above the visible span are skipped, and the loop ends at the first row past it.
        int breakCount = hBreaks.size();
        for (int j = 0; j < breakCount; j++) {
            int currentRow = ((Integer) hBreaks.get(j)).intValue();
            if (currentRow < firstRow) {
                continue;
            }
            if (currentRow > lastRow) {
                return -1;
            }

            int breakY = view.computeColumnScreenX(regionType, currentRow, true);
            if (y >= breakY - HIT_MARGIN && y <= breakY + HIT_MARGIN) {
                return currentRow;
            }
        }
        return -1;
    }

    /**
     * 检查纵向自动分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @return 命中的分页符索引，未命中为 -1
     */
    private int hitColumnBreak(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow,
                               int lastRow, int firstCol, int lastCol) {
        // Mirrors hitRowBreakEdge with the axes swapped: the pointer must be within the visible
        // row span, and automatic vertical breaks are matched against x.
        if (!(sheetModel.hasPrintAreas() || sheetModel.getPrintStartRow() >= 0)) {
            return -1;
        }

        // 转换到屏幕坐标系的距离
        int startY = view.computeColumnScreenX(regionType, firstRow, true);
        // Screen y of the first and last visible row boundaries.
        int endY = view.computeColumnScreenX(regionType, lastRow, true);
        // Outside that span no vertical break can be hit.
        if (y < startY - HIT_MARGIN || y > endY + HIT_MARGIN) {
            return -1;
        }

        // A null list means no automatic vertical breaks.
        Vector vBreaks = sheetModel.getAutoVerticalBreaks();
        if (vBreaks == null) {
            return -1;
        }

        // Assumes ascending column order and stops at the first column past lastCol.
        int breakCount = vBreaks.size();
        for (int j = 0; j < breakCount; j++) {
            int currentCol = ((Integer) vBreaks.get(j)).intValue();
            if (currentCol < firstCol) {
                continue;
            }
            if (currentCol > lastCol) {
                return -1;
            }

            int breakX = view.computeRowScreenY(regionType, currentCol, true);
            if (x >= breakX - HIT_MARGIN && x <= breakX + HIT_MARGIN) {
                return currentCol;
            }
        }

        return -1;
    }

    /**
     * 检查打印区域左右边界及纵向手动分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @param colStart   打印区域起始列
     * @param colEnd     打印区域结束列
     * @return 命中的索引，未命中为 -1
     */
    private int hitColumnEdge(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow,
                              int lastRow, int firstCol, int lastCol, int colStart, int colEnd) {
        // Left and right edges come before manual vertical breaks; the same negative-start-row
        // check as hitRowEdge applies.
        if (!(sheetModel.getPrintStartRow() >= 0)) {
            return -1;
        }

        // 转换到屏幕坐标系的距离
        int startY = view.computeColumnScreenX(regionType, firstRow, true);
        // Screen y bounds for the band test below.
        int endY = view.computeColumnScreenX(regionType, lastRow, true);
        // Pointer above or below the visible rows: no column boundary can match.
        if (y < startY - HIT_MARGIN || y > endY + HIT_MARGIN) {
            return -1;
        }

        // 如果点在打印区域的左右边界，判断为拖拽
        if (colStart >= firstCol && colStart <= lastCol) {
            // The left edge wins over the right when both are within the band.
            int leftX = view.computeRowScreenY(regionType, colStart, true);
            if (x >= leftX - HIT_MARGIN && x <= leftX + HIT_MARGIN) {
                draggingLeft = true;
                return colStart;
            }
        }
        // The right edge is compared in its exclusive form, as hitTest passes it.
        if (colEnd >= firstCol && colEnd <= lastCol) {
            int rightX = view.computeRowScreenY(regionType, colEnd, true);
            if (x >= rightX - HIT_MARGIN && x <= rightX + HIT_MARGIN) {
                draggingRight = true;
                return colEnd;
            }
        }

        // A locked page setup with getColorDepth() not -1 hides manual vertical breaks; paint uses
        // the same test.
        if (sheetModel.getPageSetup().isLocked() && sheetModel.getPageSetup().getColorDepth() != -1) {
            return -1;
        }

        // Manual vertical breaks, read in ascending order.
        Vector vBreaks = sheetModel.getVerticalBreaks();
        if (vBreaks == null) {
            return -1;
        }

        // Skips columns left of the visible span and ends at the first one past it.
        int breakCount = vBreaks.size();
        for (int j = 0; j < breakCount; j++) {
            int currentCol = ((Integer) vBreaks.get(j)).intValue();
            if (currentCol < firstCol) {
                continue;
            } else if (currentCol > lastCol) {
                return -1;
            }

            int breakX = view.computeRowScreenY(regionType, currentCol, true);
            if (x >= breakX - HIT_MARGIN && x <= breakX + HIT_MARGIN) {
                return currentCol;
            }
        }

        return -1;
    }


    /**
     * 检查指定打印区域的上下边界及横向分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @param startRow   打印区域起始行
     * @param endRow     打印区域结束行
     * @param rowIndex   打印区域索引
     * @return 命中的索引，未命中为 -1
     */
    private int hitRowSpan(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow, int lastRow,
                           int firstCol, int lastCol, int startRow, int endRow, int rowIndex) {
        // 转换到屏幕坐标系的距离
        int startY = view.computeRowScreenY(regionType, firstCol, true);
        // The row edges of one print area must lie within that area's visible columns, as with the
        // single-range tests.
        int endY = view.computeRowScreenY(regionType, lastCol, true);
        // Outside the area's columns this axis reports no hit.
        if (x < startY - HIT_MARGIN || x > endY + HIT_MARGIN) {
            return -1;
        }

        // 如果点在打印区域的上下边界，判断为拖拽
        if (startRow >= firstRow && startRow <= lastRow) {
            // Top first, then bottom; the matching flag tells dragTo and endDrag that an edge is
            // being resized.
            int topY = view.computeColumnScreenX(regionType, startRow, true);
            if (y >= topY - HIT_MARGIN && y <= topY + HIT_MARGIN) {
                draggingTop = true;
                return startRow;
            }
        }
        // endRow arrives exclusive, so this is the line under the area's last row.
        if (endRow >= firstRow && endRow <= lastRow) {
            int bottomY = view.computeColumnScreenX(regionType, endRow, true);
            if (y >= bottomY - HIT_MARGIN && y <= bottomY + HIT_MARGIN) {
                draggingBottom = true;
                return endRow;
            }
        }

        // Horizontal breaks are kept per area: the outer list holds one inner list per print area.
        Vector hBreaksGroup = sheetModel.getHorizontalAreaBreaks();
        if (hBreaksGroup == null) {
            return -1;
        }

        // An area with no entry in the outer list has no breaks to hit.
        if (!(rowIndex < hBreaksGroup.size())) {
            return -1;
        }

        // The inner list for this area is read in ascending order with the same early exit as the
        // other break scans.
        Vector hBreaks = (Vector) hBreaksGroup.elementAt(rowIndex);
        if (hBreaks == null) {
            return -1;
        }

        // Loop stops at the first row past lastRow.
        int breakCount = hBreaks.size();
        for (int j = 0; j < breakCount; j++) {
            int currentRow = ((Integer) hBreaks.get(j)).intValue();
            if (currentRow < firstRow) {
                continue;
            } else if (currentRow > lastRow) {
                return -1;
            }

            int breakY = view.computeColumnScreenX(regionType, currentRow, true);
            if (y >= breakY - HIT_MARGIN && y <= breakY + HIT_MARGIN) {
                return currentRow;
            }
        }

        return -1;
    }

    /**
     * 检查指定打印区域的左右边界及纵向分页符
     *
     * @param sheetModel 工作表模型
     * @param regionType 区域类型
     * @param x          x坐标
     * @param y          y坐标
     * @param firstRow   可见范围起始行
     * @param lastRow    可见范围结束行
     * @param firstCol   可见范围起始列
     * @param lastCol    可见范围结束列
     * @param startCol   打印区域起始列
     * @param endCol     打印区域结束列
     * @param colIndex   打印区域索引
     * @return 命中的索引，未命中为 -1
     */
    private int hitColumnSpan(SheetModel2 sheetModel, int regionType, int x, int y, int firstRow, int lastRow,
                              int firstCol, int lastCol, int startCol, int endCol, int colIndex) {
        // 转换到屏幕坐标系的距离
        int startY = view.computeColumnScreenX(regionType, firstRow, true);
        // Counterpart of hitRowSpan for one area's left and right edges and its own vertical
        // breaks.
        int endY = view.computeColumnScreenX(regionType, lastRow, true);
        // Pointer outside the area's visible rows.
        if (y < startY - HIT_MARGIN || y > endY + HIT_MARGIN) {
            return -1;
        }

        // 如果点在打印区域的左右边界，判断为拖拽
        if (firstCol <= startCol && startCol <= lastCol) {
            // The left edge is tested before the right.
            int leftX = view.computeRowScreenY(regionType, startCol, true);
            if (x >= leftX - HIT_MARGIN && x <= leftX + HIT_MARGIN) {
                draggingLeft = true;
                return startCol;
            }
        }
        // endCol is exclusive here, so this is the line right of the area's last column.
        if (firstCol <= endCol && endCol <= lastCol) {
            int rightX = view.computeRowScreenY(regionType, endCol, true);
            if (x >= rightX - HIT_MARGIN && x <= rightX + HIT_MARGIN) {
                draggingRight = true;
                return endCol;
            }
        }

        // Vertical breaks are also grouped per area, indexed by colIndex.
        Vector vBreaksGroup = sheetModel.getVerticalAreaBreaks();
        if (vBreaksGroup == null) {
            return -1;
        }

        // Areas past the end of the group have no breaks.
        if (!(colIndex < vBreaksGroup.size())) {
            return -1;
        }

        // This area's own break columns.
        Vector vBreaks = (Vector) vBreaksGroup.elementAt(colIndex);
        if (vBreaks == null) {
            return -1;
        }

        // Ascending scan with an early exit past lastCol.
        int breakCount = vBreaks.size();
        for (int j = 0; j < breakCount; j++) {
            int currentCol = ((Integer) vBreaks.get(j)).intValue();
            if (currentCol < firstCol) {
                continue;
            }
            if (currentCol > lastCol) {
                return -1;
            }

            int breakX = view.computeRowScreenY(regionType, currentCol, true);
            if (x >= breakX - HIT_MARGIN && x <= breakX + HIT_MARGIN) {
                return currentCol;
            }
        }

        return -1;
    }

    /**
     * 二分查找位置
     *
     * @param vector 向量
     * @param value  值
     * @return 位置
     */
    private static int lowerBound(Vector vector, int value) {
        // Returns the index of the first element not less than value. The Vector must hold
        // Integers in ascending order. For [3, 8, 12], a value of 8 gives 1 and a value of 9 gives
        // 2.
        int index = Collections.binarySearch(vector, Integer.valueOf(value));
        // binarySearch signals a miss as -(insertion point) - 1, so this recovers the insertion
        // point.
        if (index < 0)
            index = -(index + 1);
        // A value above every element gives the size, which makes the caller's loop run zero
        // times.
        return index;
    }

    /**
     * 绘制分页符
     *
     * @param g             图形上下文
     * @param view          工作表视图
     * @param visibleRegion 可见区域
     * @param regionType    区域类型
     */
    public void paint(Graphics g, SheetView view, int[] visibleRegion, int regionType) {
        // Draws into one pane; visibleRegion holds {first row, last row, first column, last
        // column} of that pane.
        SheetModel2 sheetModel = view.getEditTarget();
        // Nothing is drawn unless the model shows page breaks for the active sheet.
        if (!sheetModel.showsPageBreaks(view.getActiveSheet()))
            return;

        // Color, stroke, transform and clip are saved so the tail of the method can hand the
        // Graphics back unchanged.
        Color prevColor = g.getColor();
        Graphics2D g2d = (Graphics2D) g;
        boolean isMirror = view.isMirrored();
        AffineTransform oldTransform = null;
        // Mirrored views draw through the view's mirror transform, which is undone at the end.
        if (isMirror) {
            oldTransform = g2d.getTransform();
            g2d.transform(view.getMirrorTransform());
        }
        Stroke prevStroke = g2d.getStroke();
        Shape prevClip = g2d.getClip();

        // The layout is picked on every repaint, and endDrag relies on the flag set here.
        CellAddress[] cellRanges = PrintNames.getPrintAreaRanges(sheetModel.getSheet(), sheetModel);

        // With print areas, drawing is delegated per area.
        if (cellRanges != null && cellRanges.length > 0) {
            useRangeLayout = true;
            paintSpans(g, view, visibleRegion, regionType);
        } else {
            useRangeLayout = false;
            // Without print areas the model's print bounds are used as inclusive indexes, as in
            // hitTest.
            int startRow = sheetModel.getPrintStartRow();
            int endRow = sheetModel.getPrintEndRow();
            int startCol = sheetModel.getPrintStartColumn();
            int endCol = sheetModel.getPrintEndColumn();

            // 打印区域不在可见范围内且未拖拽时不绘制
            if (((startRow > visibleRegion[1] || endRow < visibleRegion[0])
                    || (startCol > visibleRegion[3] || endCol < visibleRegion[2])) && !active) {
                // During a drag the range is still drawn when off screen, so the shadow keeps
                // following the pointer.
                return;
            }

            // 裁剪到可见范围
            int firstRow = Math.max(visibleRegion[0], startRow);
            // Clips to the pane; the +1 lets a boundary right after the last visible row or column
            // still be drawn.
            int lastRow = Math.min(visibleRegion[1] + 1, endRow);
            int firstCol = Math.max(visibleRegion[2], startCol);
            int lastCol = Math.min(visibleRegion[3] + 1, endCol);

            // The far edges are pulled in by 1 pixel, so the outlines end inside the last visible
            // cell.
            int[] drawRect = new int[4];// x0 y0 x1 y1
            // computeRowScreenY is given column indexes and yields x positions;
            // computeColumnScreenX is given row indexes and yields y positions.
            drawRect[0] = view.computeRowScreenY(regionType, firstCol, false);
            drawRect[1] = view.computeColumnScreenX(regionType, firstRow, false);
            drawRect[2] = view.computeRowScreenY(regionType, lastCol, false) - 1;
            drawRect[3] = view.computeColumnScreenX(regionType, lastRow, false) - 1;

            // 手动分页符
            Vector hSplitsInfo = sheetModel.getVerticalBreaks();
            // Manual breaks come from the model; the locked page-setup tests below can remove
            // either list.
            Vector hBreaksInfo = sheetModel.getHorizontalBreaks();
            PageSetup pageSetup = view.getEditTarget().getPageSetup();
            boolean locked = pageSetup.isLocked();
            // Same conditions as hitRowEdge and hitColumnEdge, so a hidden break can be neither
            // seen nor grabbed.
            if (locked && pageSetup.getSheetCount() != -1) {
                hBreaksInfo = null;
            }
            if (locked && pageSetup.getColorDepth() != -1) {
                hSplitsInfo = null;
            }

            // 绘制自动分页符（竖线）
            Vector vBreaks = sheetModel.getAutoVerticalBreaks();
            // Automatic vertical breaks are dashed, starting at the first break at or right of
            // firstCol.
            if (vBreaks != null) {
                g2d.setStroke(dashedStroke);
                g2d.setColor(Color.blue);

                int breakCount = vBreaks.size();
                // lowerBound needs the list sorted ascending, and the break at the first column
                // past lastCol ends the loop.
                for (int j = lowerBound(vBreaks, firstCol); j < breakCount; ++j) {
                    int col = ((Integer) vBreaks.get(j)).intValue();
                    if (col > lastCol)
                        break;
                    // The column being moved is left out so only its gray shadow shows; a top or
                    // bottom edge drag hides no vertical break.
                    if (active && col == hitRow && !(draggingBottom) && !(draggingTop))
                        continue;
                    // Breaks on the print edges are skipped because solid edge lines are drawn
                    // there later.
                    if (col == startCol || col == endCol)
                        continue;

                    int x0 = view.computeRowScreenY(regionType, col, false);
                    // Lines sit 1 pixel left of the boundary's x.
                    g2d.drawLine(x0 - 1, drawRect[1], x0 - 1, drawRect[3]);
                }
            }

            // 绘制手动分页符（竖线）
            if (hSplitsInfo != null) {
                // Manual vertical breaks are solid; this list is scanned from the start and not
                // sorted here.
                g2d.setStroke(solidStroke);
                g2d.setColor(Color.blue);

                int splitCount = hSplitsInfo.size();
                // Ends at the first column past lastCol.
                for (int j = 0; j < splitCount; ++j) {
                    int col = ((Integer) hSplitsInfo.get(j)).intValue();
                    if (col > lastCol) {
                        break;
                    }
                    // Draws unless it is the dragged column, and only from firstCol onward.
                    if (!(active && col == hitRow && !(draggingBottom) && !(draggingTop))
                            && col >= firstCol) {
                        int x0 = view.computeRowScreenY(regionType, col, false);
                        g2d.drawLine(x0 - 1, drawRect[1], x0 - 1, drawRect[3]);
                    }
                }
            }

            // 绘制自动分页符（横线）
            Vector hBreaks = sheetModel.getAutoHorizontalBreaks();
            // Automatic horizontal breaks use the same dashed style and lowerBound start.
            if (hBreaks != null) {
                g2d.setStroke(dashedStroke);
                g2d.setColor(Color.blue);

                int breakCount = hBreaks.size();
                // Ends at the first row past lastRow.
                for (int j = lowerBound(hBreaks, firstRow); j < breakCount; ++j) {
                    int row = ((Integer) hBreaks.get(j)).intValue();
                    if (row > lastRow)
                        break;
                    // The dragged row is hidden only when no column boundary is also hit.
                    if (active && row == hitColumn && hitRow == -1)
                        continue;
                    // Breaks on the top or bottom print edge give way to the solid edge lines.
                    if (row == startRow || row == endRow)
                        continue;

                    // Drawn 1 pixel above the boundary's y.
                    int y0 = view.computeColumnScreenX(regionType, row, false);
                    g2d.drawLine(drawRect[0], y0 - 1, drawRect[2], y0 - 1);
                }
            }

            // 绘制手动分页符（横线）
            if (hBreaksInfo != null) {
                // Manual horizontal breaks are solid.
                g2d.setStroke(solidStroke);
                g2d.setColor(Color.blue);

                // The size is read before sorting; the in-place sort does not change it.
                int splitCount = hBreaksInfo.size();
                // Sorts the model's own list in place so the break on the first row past lastRow
                // can end the loop.
                hBreaksInfo.sort(null);
                // Rows above firstRow are skipped inside the loop instead of through lowerBound.
                for (int j = 0; j < splitCount; ++j) {
                    int row = ((Integer) hBreaksInfo.get(j)).intValue();
                    if (row > lastRow)
                        break;
                    // The row being moved is hidden so the shadow replaces it.
                    if (active && row == hitColumn && hitRow == -1)
                        continue;
                    // Rows above the visible part are not drawn.
                    if (row < firstRow)
                        continue;

                    int y = view.computeColumnScreenX(regionType, row, false);
                    g2d.drawLine(drawRect[0], y - 1, drawRect[2], y - 1);
                }
            }

            // 绘制打印区域左右边界
            g2d.setStroke(solidStroke);
            // Print-range edges are solid and are drawn only when visible; an edge at the dragged
            // column is hidden.
            g2d.setColor(Color.blue);
            // The left edge is hidden while active if it matches hitRow, whatever the drag kind.
            if (startCol <= lastCol && startCol >= firstCol && !(active && startCol == hitRow)) {
                int leftX = view.computeRowScreenY(regionType, startCol, false);
                g2d.drawLine(leftX - 1, drawRect[1], leftX - 1, drawRect[3]);
            }
            // The right edge at endCol, hidden the same way.
            if (endCol <= lastCol && endCol >= firstCol && !(active && endCol == hitRow)) {
                int rightX = view.computeRowScreenY(regionType, endCol, false);
                g2d.drawLine(rightX - 1, drawRect[1], rightX - 1, drawRect[3]);
            }

            // 绘制打印区域上下边界
            if (startRow <= lastRow && startRow >= firstRow && !(active && startRow == hitColumn)) {
                // The top edge is hidden while it is the row being dragged.
                int topY = view.computeColumnScreenX(regionType, startRow, false);
                g2d.drawLine(drawRect[0], topY - 1, drawRect[2], topY - 1);
            }
            if (endRow <= lastRow && endRow >= firstRow && !(active && endRow == hitColumn)) {
                int bottomY = view.computeColumnScreenX(regionType, endRow, false);
                g2d.drawLine(drawRect[0], bottomY - 1, drawRect[2], bottomY - 1);
            }

            // 绘制当前拖拽分页符的阴影
            if (active) {
                // The shadow of the dragged boundary is gray with the highlight stroke.
                g2d.setStroke(highlightStroke);
                g2d.setColor(Color.gray);

                // 拖拽边界
                if (draggingTop || draggingBottom || draggingLeft || draggingRight) {
                    // For an edge drag, the dragged sides of drawRect move to the pointer's
                    // boundary and the whole range is outlined. A bottom drag to row 30, for
                    // example, sets y1 to one pixel above row 30's y.
                    if (draggingTop) {
                        drawRect[1] = view.computeColumnScreenX(regionType, hitColumn, false);
                    } else if (draggingBottom) {
                        drawRect[3] = view.computeColumnScreenX(regionType, hitColumn, false) - 1;
                    }

                    if (draggingLeft) {
                        drawRect[0] = view.computeRowScreenY(regionType, hitRow, false);
                    } else if (draggingRight) {
                        drawRect[2] = view.computeRowScreenY(regionType, hitRow, false) - 1;
                    }

                    // drawRect takes width and height, so the far corners are turned into sizes.
                    g2d.drawRect(drawRect[0], drawRect[1], drawRect[2] - drawRect[0], drawRect[3] - drawRect[1]);
                }
                // 如果是移动分页符的阴影时
                else if (active && hitRow != -1) {
                    // A moved vertical break is shown as one line across the visible rows.
                    int rowX = view.computeRowScreenY(regionType, hitRow, false);
                    g2d.drawLine(rowX - 1, drawRect[1], rowX - 1, drawRect[3]);
                } else if (active && hitColumn != -1) {
                    // A moved horizontal break is shown as one line across the visible columns.
                    int rowY = view.computeColumnScreenX(regionType, hitColumn, false);
                    g2d.drawLine(drawRect[0], rowY - 1, drawRect[2], rowY - 1);
                }
            }
        }

        // Restores the saved graphics state so later pane painting is unaffected.
        g2d.setStroke(prevStroke);
        g2d.setColor(prevColor);
        g2d.setClip(prevClip);
        // The original transform is put back only if the mirror transform was applied.
        if (isMirror) {
            g2d.setTransform(oldTransform);
        }
    }

    /**
     * 按打印区域绘制分页符
     *
     * @param g             图形上下文
     * @param view          工作表视图
     * @param visibleRegion 可见区域
     * @param regionType    区域类型
     */
    private void paintSpans(Graphics g, SheetView view, int[] visibleRegion, int regionType) {
        // Each print area is drawn with its own breaks and edges; the drag shadow is drawn once
        // after all areas.
        SheetModel2 sheetModel = view.getEditTarget();
        PageSetup pageSetup = view.getEditTarget().getPageSetup();
        Graphics2D g2d = (Graphics2D) g;
        // Re-reads the ranges that paint used to choose this layout.
        CellAddress[] cellRanges = PrintNames.getPrintAreaRanges(sheetModel.getSheet(), sheetModel);
        // Loop index i matches hitIndex and the per-area break groups.
        for (int i = 0; cellRanges != null && i < cellRanges.length; i++) {
            int startRow = cellRanges[i].getStartRow();
            int endRow = cellRanges[i].getEndRow();
            int startCol = cellRanges[i].getStartColumn();
            int endCol = cellRanges[i].getEndColumn();

            // Same end adjustment as hitTest: whole-width ranges ask RangeBounds, all others add 1
            // to the end column.
            if (endCol == 16383 && startCol == 0)// 修复托底列
            {
                // Gets the range's original end row, not the adjusted one.
                endCol = RangeBounds.getColSpanEnd(sheetModel, startRow, cellRanges[i].getEndRow());
            } else {
                ++endCol;
            }

            // Whole-height ranges take their end from RangeBounds using the original end column.
            if (cellRanges[i].getEndRow() == 1048575 && startRow == 0)// 修复托顶行
            {
                endRow = RangeBounds.getRowSpanEnd(sheetModel, startCol, cellRanges[i].getEndColumn());
            } else {
                ++endRow;
            }

            // An area whose computed end is not positive is skipped.
            if (endCol <= 0 || endRow <= 0)
                continue;

            // 打印区域不在可见范围内且未拖拽时不绘制
            if (((startRow > visibleRegion[1] || endRow < visibleRegion[0])
                    || (startCol > visibleRegion[3] || endCol < visibleRegion[2])) && !active) {
                // Off-screen areas are skipped only while idle, so during a drag savedRect is
                // refreshed on each repaint.
                continue;
            }

            // Unlike the single-range path, the area is not clipped to the visible region.
            int firstRow = startRow;
            int lastRow = endRow;
            int firstCol = startCol;
            int lastCol = endCol;
            // The far edges here are not pulled in; each line subtracts its own pixel below.
            int[] drawRect = new int[4];// x0 y0 x1 y1
            drawRect[0] = view.computeRowScreenY(regionType, firstCol, false);
            drawRect[1] = view.computeColumnScreenX(regionType, firstRow, false);
            // x1 comes from the exclusive end column and y1 from the exclusive end row.
            drawRect[2] = view.computeRowScreenY(regionType, lastCol, false);
            drawRect[3] = view.computeColumnScreenX(regionType, lastRow, false);
            // 记录当前拖拽区域的矩形
            if (hitIndex == i && active) {
                // A copy is kept so the shadow pass can move its sides without changing drawRect.
                savedRect = drawRect.clone();
            }
            // Manual breaks here are spans: int arrays of {break position, span start, inclusive
            // span end}.
            Vector hSplitsInfo = sheetModel.getManualVerticalBreakSpans();
            Vector hBreaksInfo = sheetModel.getManualHorizontalBreakSpans();

            // The same locked page-setup conditions as the single-range path hide either span
            // list.
            boolean grouping = pageSetup.isLocked();
            // Horizontal spans are hidden for this area.
            if (grouping && pageSetup.getSheetCount() != -1) {
                hBreaksInfo = null;
            }
            // Vertical spans are hidden for this area.
            if (grouping && pageSetup.getColorDepth() != -1) {
                hSplitsInfo = null;
            }

            // This area's automatic vertical breaks, if the grouped list has an entry for index i.
            Vector hBreaks = null;
            // 绘制自动分页符（竖线）
            if (sheetModel.getAutoVerticalAreaBreaks() != null && i < sheetModel.getAutoVerticalAreaBreaks().size()) {
                // Element i of the group holds this area's column list.
                hBreaks = (Vector) sheetModel.getAutoVerticalAreaBreaks().elementAt(i);
            }
            // Dashed lines from the first break at or right of the area's first column.
            if (hBreaks != null) {
                g2d.setStroke(dashedStroke);
                g2d.setColor(Color.blue);

                int breakCount = hBreaks.size();
                // lowerBound assumes the inner list is sorted ascending.
                for (int j = lowerBound(hBreaks, firstCol); j < breakCount; ++j) {
                    int col = ((Integer) hBreaks.get(j)).intValue();
                    if (col > lastCol)
                        break;
                    // The break being dragged is hidden only in the area that owns the drag.
                    if (active && col == hitRow && !(draggingBottom) && !(draggingTop) && hitIndex == i)
                        continue;

                    int x0 = view.computeRowScreenY(regionType, col, false);
                    // The line stops one pixel above the area's bottom.
                    g2d.drawLine(x0 - 1, drawRect[1], x0 - 1, drawRect[3] - 1);
                }
            }

            // 绘制手动分页符（竖线）
            if (hSplitsInfo != null) {
                // Manual vertical spans are solid lines.
                g2d.setStroke(solidStroke);
                g2d.setColor(Color.blue);

                // Every span is checked against this area.
                int splitCount = hSplitsInfo.size();
                for (int j = 0; j < splitCount; ++j) {
                    // Column at which the break lies.
                    int hSpanStartCol = ((int[]) hSplitsInfo.get(j))[0];
                    // First row the span covers.
                    int appStartCol = ((int[]) hSplitsInfo.get(j))[1];
                    // The span end is made exclusive.
                    int appEndCol = ((int[]) hSplitsInfo.get(j))[2] + 1;

                    // Spans whose break column is outside this area are skipped.
                    if (lastCol < hSpanStartCol || hSpanStartCol < firstCol) {
                        continue;
                    }
                    // A span is drawn only if its rows overlap the area's rows.
                    if (appStartCol < lastRow && appEndCol > firstRow) {
                        int winStartCol = 0;
                        int winEndCol = 0;
                        // With spansWholeArea the line runs the full area height; otherwise it
                        // covers only the span's own rows.
                        if (sheetModel.spansWholeArea()) {
                            winStartCol = drawRect[1];
                            winEndCol = drawRect[3] - 1;
                        } else {
                            // Screen y of the span's first row and of its exclusive end, minus 1.
                            winStartCol = view.computeColumnScreenX(regionType, appStartCol, false);
                            winEndCol = view.computeColumnScreenX(regionType, appEndCol, false) - 1;
                        }

                        // The dragged break is hidden in its own area.
                        if (!(active && hSpanStartCol == hitRow && !(draggingBottom) && !(draggingTop) && hitIndex == i)) {

                            // Vertical span line, 1 pixel left of the break column.
                            int x0 = view.computeRowScreenY(regionType, hSpanStartCol, false);
                            g2d.drawLine(x0 - 1, winStartCol, x0 - 1, winEndCol);
                        }
                    }
                }
            }

            // 绘制自动分页符（横线）
            Vector vBreaks = null;
            // This area's automatic horizontal breaks, taken from the grouped list by index i.
            if (sheetModel.getAutoHorizontalAreaBreaks() != null && i < sheetModel.getAutoHorizontalAreaBreaks().size()) {
                vBreaks = (Vector) sheetModel.getAutoHorizontalAreaBreaks().elementAt(i);
            }
            if (vBreaks != null) {
                g2d.setStroke(dashedStroke);
                g2d.setColor(Color.blue);

                int breakCount = vBreaks.size();
                // Starts at the first break at or below the area's first row and stops past the
                // last.
                for (int j = lowerBound(vBreaks, firstRow); j < breakCount; ++j) {
                    int row = ((Integer) vBreaks.get(j)).intValue();
                    if (row > lastRow)
                        break;
                    // The dragged row is hidden only when no column boundary is hit and the drag
                    // belongs to this area.
                    if (active && row == hitColumn && hitRow == -1 && hitIndex == i)
                        continue;

                    int x0 = view.computeColumnScreenX(regionType, row, false);
                    // The variable holds a y position; the line ends one pixel short of the area's
                    // right edge.
                    g2d.drawLine(drawRect[0], x0 - 1, drawRect[2] - 1, x0 - 1);
                }
            }

            // 绘制手动分页符（横线）
            if (hBreaksInfo != null) {
                g2d.setStroke(solidStroke);
                g2d.setColor(Color.blue);

                // Manual horizontal spans have the same layout: {break row, first column,
                // inclusive last column}.
                int splitCount = hBreaksInfo.size();
                for (int j = 0; j < splitCount; ++j) {
                    // Element 0 is the break row; elements 1 and 2 are the column span.
                    int hSpanStartRow = ((int[]) hBreaksInfo.get(j))[0];
                    int appStartRow = ((int[]) hBreaksInfo.get(j))[1];
                    int appEndRow = ((int[]) hBreaksInfo.get(j))[2] + 1;

                    // Spans whose break row is outside the area are skipped.
                    if (hSpanStartRow > lastRow || hSpanStartRow < firstRow) {
                        continue;
                    }
                    // Drawn only where the span's columns overlap the area's columns.
                    if (appStartRow < lastCol && appEndRow > firstCol) {
                        int winStartRow = 0;
                        int winEndRow = 0;
                        // With spansWholeArea the line crosses the whole area; otherwise only the
                        // span's columns.
                        if (sheetModel.spansWholeArea()) {
                            winStartRow = drawRect[0];
                            winEndRow = drawRect[2] - 1;
                        } else {
                            winStartRow = view.computeRowScreenY(regionType, appStartRow, false);
                            winEndRow = view.computeRowScreenY(regionType, appEndRow, false) - 1;
                        }

                        // The row being dragged in this area is left for the shadow.
                        if (!(active && hSpanStartRow == hitColumn && hitRow == -1 && hitIndex == i)) {
                            int y0 = view.computeColumnScreenX(regionType, hSpanStartRow, false);
                            g2d.drawLine(winStartRow, y0 - 1, winEndRow, y0 - 1);
                        }
                    }
                }
            }

            // 绘制打印区域左右边界
            g2d.setStroke(solidStroke);
            // Area edges are hidden only when that very edge of this area is being dragged, unlike
            // the single-range path.
            g2d.setColor(Color.blue);
            // Left edge, kept unless this area's left edge is the one being dragged.
            if (firstCol <= startCol && startCol <= lastCol
                    && !(active && startCol == hitRow && draggingLeft && hitIndex == i)) {
                int leftX = view.computeRowScreenY(regionType, startCol, false);
                g2d.drawLine(leftX - 1, drawRect[1], leftX - 1, drawRect[3] - 1);
            }
            if (endCol <= lastCol && endCol >= firstCol
                    && !(active && endCol == hitRow && draggingRight && hitIndex == i)) {
                int rightX = view.computeRowScreenY(regionType, endCol, false);
                g2d.drawLine(rightX - 1, drawRect[1], rightX - 1, drawRect[3] - 1);
            }

            // 绘制打印区域上下边界
            if (firstRow <= startRow && startRow <= lastRow
                    && !(active && startRow == hitColumn && draggingTop && hitIndex == i)) {
                // Top edge line, drawn unless a top drag on this area holds it.
                int topY = view.computeColumnScreenX(regionType, startRow, false);
                g2d.drawLine(drawRect[0], topY - 1, drawRect[2] - 1, topY - 1);
            }
            // Bottom edge at the exclusive end row.
            if (endRow <= lastRow && endRow >= firstRow
                    && !(active && endRow == hitColumn && draggingBottom && hitIndex == i)) {
                int bottomY = view.computeColumnScreenX(regionType, endRow, false);
                g2d.drawLine(drawRect[0], bottomY - 1, drawRect[2] - 1, bottomY - 1);
            }

        }
        // 绘制当前拖拽分页符的阴影
        if (active) {
            // One shadow for the whole sheet, based on the savedRect of the area that owns the
            // drag.
            g2d.setStroke(highlightStroke);
            g2d.setColor(Color.gray);
            // 拖拽边界
            if (draggingTop || draggingBottom || draggingLeft || draggingRight) {
                // Moves the dragged sides of savedRect to the pointer's boundary; a corner drag
                // moves one vertical and one horizontal side.
                if (draggingTop) {
                    savedRect[1] = view.computeColumnScreenX(regionType, hitColumn, false);
                } else if (draggingBottom) {
                    savedRect[3] = view.computeColumnScreenX(regionType, hitColumn, false) - 1;
                }

                if (draggingLeft) {
                    savedRect[0] = view.computeRowScreenY(regionType, hitRow, false);
                } else if (draggingRight) {
                    savedRect[2] = view.computeRowScreenY(regionType, hitRow, false) - 1;
                }

                // Outlines the resized area.
                g2d.drawRect(savedRect[0], savedRect[1], savedRect[2] - savedRect[0], savedRect[3] - savedRect[1]);
            }
            // 如果是移动分页符的阴影时
            else if (active && hitRow != -1) {
                // A moved vertical break spans the dragged area's full height.
                int rowX = view.computeRowScreenY(regionType, hitRow, false);
                g2d.drawLine(rowX - 1, savedRect[1], rowX - 1, savedRect[3]);
            } else if (active && hitColumn != -1) {
                // A moved horizontal break spans the dragged area's full width.
                int rowY = view.computeColumnScreenX(regionType, hitColumn, false);
                g2d.drawLine(savedRect[0], rowY - 1, savedRect[2], rowY - 1);
            }


        }
    }

    /**
     * After dispose, view and editor are null, so any later call that reaches them throws
     * NullPointerException.
     */
    @Override
    public void dispose() {
        // Drops the view reference; dispose must be the last call on this instance.
        view = null;
        editor = null;
    }
}
