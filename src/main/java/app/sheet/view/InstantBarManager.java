/*
 * Decides when a quick analysis toolbar may appear for the sheet selection, places it beside the
 * selection, and opens or closes the other instant toolbars by numeric target type. Only one bar
 * is held at a time, because openBar closes the held one before creating another. canShow resets
 * state to 0 and runs a chain of early rejections. It then calls scanHits, which sets state to 1
 * on finding two qualifying cells. positionBar relies on that state to open the quick analysis bar
 * and place it through computePosition. locked suppresses checks until cleared; skipNext
 * suppresses one.
 */
package app.sheet.view;

import app.about.ContextBar;
import app.chart.data.ChartObject;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.render.HandleMetrics;
import app.media.MediaObject;
import app.bitset.RangeIterator;
import app.sheet.edit.SheetUtil;
import app.pivot.PivotStyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.text.layout.CellEditor2;
import app.view.control.ControlEditor;
import emo.chart.dialog.wizard.ChartSampleGrid;
import game.commonkit.ChartUtils;
import game.commonkit.CompareContext;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.InstantBar;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectView;
import app.pivot.FormulaEvaluator;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.system.ViewState;
import app.ui3.StatusBarMetrics;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**************************************************************************
 *                               即时工具栏管理器                            *
 *                                                                         *
 *              管理即时工具栏，提供即时工具栏的判断、打开和关闭。             *
 **************************************************************************/
public class InstantBarManager implements Disposable {

    // state == -1 禁止显示
    // state ==  0 尚未满足显示条件
    // state ==  1 满足显示条件

    /** 工作表视图对象，即时工具栏关联对象 */
    private SheetView page;
    /** 应用程序资源 */
    private AppContext2 context;
    /** 管理控制的即时工具栏对象 */
    private InstantBar bar;
    /** 显示此即时工具栏的状态 */
    private int state = 0;
    /** 显示范围中满足条件的单元格数目 */
    private int count = 0;
    /** 图表数据向导表格 */
    private ChartSampleGrid wizard;
    /** 阻止显示 */
    private boolean locked;
    /** 跳过一次显示检测 */
    private boolean skipNext;

    /**
     * 构造即时工具栏管理器。
     *
     * @param page 工作表视图
     */
    public InstantBarManager(SheetView page) {
        this.page = page;
        // Cached here so the item builders can reach the menu resource directly.
        context = page.getAppContext();
    }

    /**
     * 打开给定类型对应的即时工具栏，新打开者将关闭先打开者。
     * 类型 -2 清除引用，类型 -1 仅返回当前即时工具栏。
     *
     * @param bType 目标类型
     * @param v 附加参数，通常为 ShapeContextMenu
     */
    public InstantBar openBar(int bType, Object v) {
        // Type -2 drops the reference without calling close on the bar.
        if (bType == -2) { // 直接清除
            bar = null;
            return null;
        }
        else if (bType == -1) { // 仅仅获取 (如果有)
            return bar;
        }
        else if (bar != null) {
            bar.close();
            bar = null;
        }
        SheetModel2 model = page.getEditTarget();
        // While editing or with more than one selection range no new bar is made; bar is already
        // null here, so null is returned.
        if (page.getAppContext().isEditing() ||
                page.getSheet().getSelectedCells().size() > 1) {
            return bar;
        }
        // Type 0 builds a plain instant bar from a fixed item list rather than a ContextMenuBar.
        if (bType == 0) {
            bar = new InstantBar(128, 2);
            bar.add(MenuItemData.getComponents(new int[] {
                24, 8203, 8204, 23, 4136, 4137, 4138, 466, 4125, 4126
            }, context.menuResource, -1, 16897));
        }
        else if (bType == 1) {
            // Types 1 and 2 need a ShapeContextMenu; any other v leaves bar null.
            if (v != null && v instanceof ShapeContextMenu) {
                bar = new InstantBar((ShapeContextMenu)v, 2);
                ObjectView view = page.getActiveEditor();
                // The bar is created even when the active editor is not a cell editor, but it then
                // gets no items; an editor view without an owner gets the list without 24 and 23.
                if (view != null && view instanceof CellEditor2) {
                    CellEditor2 editor = (CellEditor2)view;
                    if (editor.getView().getOwner() == null) {
                        bar.add(MenuItemData.getComponents(new int []{
                            8203, 8204, 4136, 4137, 4138, 466, 4125, 4126
                        }, context.menuResource, -1, 16897));
                    }
                    else {
                        bar.add(MenuItemData.getComponents(new int []{
                            24, 8203, 8204, 23, 4136, 4137, 4138, 466, 4125,
                            4126
                        }, context.menuResource, -1, 16897));
                    }
                }
            }
        }
        else if (bType == 2) {
            if (v != null && v instanceof ShapeContextMenu) {
                bar = new InstantBar((ShapeContextMenu)v, 2);
                bar.add(MenuItemData.getComponents(new int []{
                    24, 382, 8203, 8204, 4125, 4126, 420, 430, 23, 4136,
                    4137, 4138, 462, 466, 432, 433, 449, 536879125, 536879610, 431
                }, context.menuResource, -1, 16897));
            }
        }
        else if (bType == 3) {
            // A frozen model yields null instead of a quick analysis bar.
            if (model.isFrozen()) {
                return null;
            }
            bar = new QuickAnalysisBar(context, 0, page);
        }
        else if (bType == 4 || bType == 9) {
            // In this pair, 9 uses the constructor that gives the superclass type 128 and no root
            // menu, while 4 passes v as the root menu.
            if (bType == 9) {
                bar = new ContextMenuBar(context, 128, 0, page, bType, false);
            }
            else {
                bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
            }
        }
        else if (bType == 30) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
        }
        else if (bType == 23) {
            bar = new ContextMenuBar(context, 128, 0, page, bType, false);
        }
        else if (bType == 5 || bType == 10) {
            if (bType == 10) {
                bar = new ContextMenuBar(context, 128, 0, page, bType, false);
            }
            else {
                bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
            }
        }
        else if (bType == 22) {
            bar = new ContextMenuBar(context, 128, 0, page, bType, false);
        }
        else if (bType == 17) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
        }
        else if (bType == 24) {
            bar = new ContextMenuBar(context, 128, 0, page, bType, false);
        }
        else if (bType == 6) {
            // 此类型不创建即时工具栏
        }
        else if (bType == 18) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
        }
        else if (bType == 25 || bType == 26) {
            bar = new ContextMenuBar(context, 128, 0, page, bType, false);
        }
        else if (bType == 19) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 0, page, bType, false);
        }
        else if (bType == 7) {
            // From type 7 on, nested is true, so ESC in these bars does not clear the menu
            // selection path; all of them pass datum 2 except type 20, which passes 0.
            bar = new ContextMenuBar(context, 128, 2, page, bType, true);
        }
        else if (bType == 8) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 2, page, bType, true);
        }
        else if (bType == 20) {
            bar = new ContextMenuBar(context, 128, 0, page, bType, true);
        }
        else if (bType == 21) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 2, page, bType, true);
        }
        else if (bType == 27 || bType == 28) {
            if (bType == 27) {
                bar = new ContextMenuBar(context, 128, 2, page, bType, true);
            }
            else {
                bar = new ContextMenuBar(context, (ShapeContextMenu)v, 2, page, bType, true);
            }
        }
        else if (bType == 29) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 2, page, bType, true);
        }
        else if (bType == 15) {
            bar = new ContextMenuBar(context, 128, 2, page, bType, true);
        }
        else if (bType == 16) {
            bar = new ContextMenuBar(context, (ShapeContextMenu)v, 2, page, bType, true);
        }
        else { // 自定义
            // Any other type builds a ContextBar; a frozen model refuses it unless bit 8 of the
            // frozen flags is set.
            SheetModel2 model1 = page.getEditTarget();
            if (model1.isFrozen() && (model1.getFrozenFlags() & 8) == 0) {
                return null;
            }
            // Type 31 uses 2 where other types use 16, and the last argument shifts the type down
            // by 11; for example, 31 gives 20 and 33 gives 22.
            int at = 16;
            if (bType == 31) {
            	at = 2;
            }
            bar = new ContextBar(context, -1, (ShapeContextMenu)v, page, at, bType - 31 + 20);
        }
        return bar;
    }

    /**
     * 查找与给定范围相交的窗格。
     *
     * @return 找到时为 {1, 窗格编号}，否则为 {-1, 0}
     */
    private int[] pickSlot(CellRange r2) {
        // The zoom level bits choose which of the four panes are tested: 4 and 8 together select
        // all four, 4 alone selects panes 0 and 2, and 8 alone selects panes 0 and 1.
        int zoomState = page.getZoomLevel();
        boolean[] pos = new boolean[4];
        if ((zoomState & 4) != 0) {
            if ((zoomState & 8) != 0) {
                Arrays.fill(pos, true);
            }
            else {
                pos[0] = true;
                pos[2] = true;
            }
        }
        else {
            if ((zoomState & 8) != 0) {
                pos[0] = true;
                pos[1] = true;
            }
            else {
                // With neither split bit set but bit 1 or 2 set, only the current grid pane is
                // tested, and its index is returned even on a miss.
                if ((zoomState & 1) != 0 || (zoomState & 2) != 0) {
                    int type = page.getGridIndex();
                    return new int[] { doorAt(type).intersects(r2) ? 1 : -1, type };
                }
                pos[0] = true;
            }
        }
        // Panes are tested from 3 down to 0, so the highest-numbered intersecting pane wins; with
        // all four enabled and panes 1 and 2 intersecting, the result is {1, 2}.
        for (int i = 3; i >= 0; i--) {
            if (pos[i]) {
                if (doorAt(i).intersects(r2)) {
                    return new int[] { 1, i };
                }
            }
        }
        return new int[] { -1, 0 };
    }

    /**
     * 获取给定窗格的单元格范围。
     *
     * @param type 窗格编号
     * @return 给定窗格的范围
     */
    private CellRange doorAt(int type) {
        // A new range is built from the page's values for that pane on each call, so it follows
        // any change between calls.
        return new CellRange(page.getRowPixels(type), page.getRowPadding(type),
            page.getRowPosition(type), page.getColumnPosition(type));
    }

    public boolean isActive() {
        // For a quick analysis bar this is the negation of that bar's isActive; a ContextBar
        // reports whether it is showing; any other bar, or no bar, gives false.
        if (bar != null && bar instanceof QuickAnalysisBar) {
            return !((QuickAnalysisBar)bar).isActive();
        }
        else if (bar instanceof ContextBar) {
            return ((ContextBar) bar).isShowing();
        }
        return false;
    }

    /** True while the quick analysis bar keeps its preview pinned open. */
    public boolean isPinned() {
        return bar instanceof QuickAnalysisBar && ((QuickAnalysisBar) bar).isPreviewOpen();
    }

    /** 关闭即时工具栏。 */
    public void closeBar() {
        if (bar != null) {
            // A quick analysis bar is dismissed only while it reports active, and other bars are
            // always closed; in both cases the reference is dropped afterwards.
            if (bar instanceof QuickAnalysisBar) {
                if (((QuickAnalysisBar)bar).isActive()) {
                    ((QuickAnalysisBar)bar).dismiss();
                }
            }
            else {
                bar.close();
            }
            bar = null;
        }
    }

    /** 重置即时工具栏的状态。 */
    public void resetBar() {
        // Repositioning may close and replace the bar, so the alpha reset applies to whatever bar
        // is held afterwards.
        updateBar(false);
        if (bar != null) {
            bar.setAlpha(-1);
        }
    }

    /**
     * 尝试显示即时分析工具栏
     */
    public boolean tryShow() {
        // Uses the handler's current selections with adjust true; on refusal, state becomes -1,
        // which marks display as forbidden rather than not yet qualified.
        if (canShow(page.getSelectionHandler().getSelections(), true)) {
            return true;
        } else {
            state = -1;
            return false;
        }
    }

    /**
     * 判断当前选择状态下是否能显示即时工具栏。判断依据
     * 为给定选择是否包含多个非空的单元格。
     *
     * @param selections 所有选择的范围
     * @param adjust 是否扩展单个单元格的选择
     */
    public boolean canShow(CellRange[] selections, boolean adjust) {
        // State is reset first, so a 1 left from an earlier check cannot make this call succeed.
        state = 0;
        if (locked) {
            return false;
        }
        if (!page.isShowing()) {
            return false;
        }
        // 跳过一次检测
        if (skipNext) {
            // The flag is consumed here, so only one check is suppressed.
            skipNext = false;
            return false;
        }
        if (page.getEditTarget().isBusy()) {
            return false;
        }
        if (ChartUtils.hasMainChartEditor(context)) {
            return false;
        }
        if (!context.enhancedUI) {
            return false;
        }
        if (page.getSheet().isPreview()) {
            return false;
        }
        if (page.hasInstantBarOpen()) {
            return false;
        }
        if (!page.isSelectionEmpty()) {
            return false;
        }
        ViewState viewState = page.getAppContext().getViewState();
        // A read-only view or view mode 1 suppresses the bar.
        if (viewState.readOnly || viewState.viewMode == 1) {
            return false;
        }
        SheetModel2 model = page.getEditTarget();
        // 工作表的状态不允许
        if (model == null || model.isShapeSelected()) {
            return false;
        }
        // 目前只针对单个范围特殊考虑
        if (selections.length != 1 || selections[0] == null) {
            return false;
        } else {
            CellRange r = selections[0];
            // 单个单元格时扩展选择范围
            if (adjust && r.getRowCount() == 1 && r.getColumnCount() == 1) {
                // With expandToTable set, a single cell inside a table grows to the table's range
                // if that range contains it, otherwise to its filter range; without the setting,
                // the handler finds the range around the cell.
                if (context.getViewState().expandToTable) {
                    TableStyleManager m1 = (TableStyleManager) model.getSheet().findEntry(10);
                    if (m1 != null) {
                        AutoFilter f = m1.findCellAt(model, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
                        if (f != null) {
                            CellRange r2 = f.getRange();
                            if (r2.contains(r)) {
                                r = r2;  // 选择范围完全位于范围内
                            }
                            else {
                                r = f.getFilterRange(); // 选择范围不完全位于范围内
                            }
                        }
                    }
                }
                else {
                    // 检测光标附近的选择
                    r = page.getSelectionHandler().findRangeAt(model, r.getStartRow(), r.getStartColumn());
                }
            }
            // Anchor and lead can be in any order, so the bounds are normalized; anchor (5,3) and
            // lead (2,7) give rows 2 to 5 and columns 3 to 7.
            int startRow = Math.min(r.getAnchorRow(), r.getLeadRow());
            int startCol = Math.min(r.getAnchorColumn(), r.getLeadColumn());
            int endRow = Math.max(r.getAnchorRow(), r.getLeadRow());
            int endCol = Math.max(r.getAnchorColumn(), r.getLeadColumn());
            //增加判断是否在 筛选器范围内
            TableStyleManager m = (TableStyleManager) model.getSheet().findEntry(10);
            if (m != null) {
                // 获取范围内的筛选器
                AutoFilter f = m.findCellAt(model, startRow, startCol, endRow, endCol);
                if (f != null) {
                    // A range that meets a table whose filter range does not contain it is
                    // rejected.
                    if (!f.getFilterRange().contains(r)) {
                        return false;
                    }
                }
            }
            // 单个单元格、整列或整行时不显示
            if ((startCol == endCol && startRow == endRow)
                    || (startRow == 0 && endRow == 1048575)
                    || (startCol == 0 && endCol == 16383)) {
                return false;
            }
            // 选择范围是否跟透视表的范围重合
            Vector pVector = model.getPivotRanges();
            // Any intersection with a pivot range rejects the selection; entries are checked from
            // last to first.
            if (pVector != null && pVector.size() != 0) {
                for (int i = pVector.size() - 1; i >= 0; i--) {
                    if (r.intersects((CellRange) pVector.get(i))) {
                        return false;
                    }
                }
            }
            // 同时检查数据透视表区域
            PivotStyleManager pivotStyleManager = (PivotStyleManager) model.getSheet().findEntry(14);
            FormulaEvaluator[] pivotRegins = null;
            if (pivotStyleManager != null) {
                pivotRegins = pivotStyleManager.getPivotsOf(model);
            }
            if (pivotRegins != null) {
                // These pass anchor row, anchor column, lead row and lead column, in that order,
                // to overlaps.
                int selectFrom = r.getAnchorRow();
                int selectTo = r.getAnchorColumn();
                int selectRight = r.getLeadRow();
                int selectBottom = r.getLeadColumn();
                for (int i = 0; i < pivotRegins.length; i++) {
                    if (pivotRegins[i] != null && pivotStyleManager.overlaps(pivotRegins[i], selectFrom, selectTo, selectRight, selectBottom)) {
                        return false;
                    }
                }
            }
            // 选择在非隐藏行列的范围中
            if (model.countVisibleRows(startRow, endRow, model.getIndex()) > 0
                    && model.countVisibleColumns(startCol, endCol, model.getIndex()) > 0) {
                // Only ranges with at least one visible row and one visible column are scanned,
                // and the result is whether the scan set state to 1.
                if (state >= 0) {
                    scanHits(model, startRow, startCol, endRow, endCol);
                }
                return state == 1 ? true : false;
            }
            else {
                return false;
            }
        }
    }

    /**
     * 更新即时工具栏的定位。
     *
     * @param focus 是否聚焦
     */
    public void updateBar(boolean focus) {
        // Without a selection handler nothing happens and state keeps its value.
        if (page.getSelectionHandler() != null) {
            positionBar(focus, page.getSelectionHandler().getSelections());
        }
    }

    /**
     * 自定义定位即时工具栏。
     *
     * @param focus 即时工具栏弹出的过程是否需要自动聚焦
     * @param selections 所有选择的范围
     */
    public void positionBar(boolean focus, CellRange[] selections) {
        // A missing selection or sheet, or a sheet that is updating, sets state to -1 but leaves
        // any open bar in place.
        if ((selections == null) || page.getSheet() == null || page.getSheet().isUpdating()) {
            state = -1;
            return;
        }
        else if (!canShow(selections, false)) {
            // When canShow refuses, the bar is closed as well.
            state = -1;
            closeBar();
            return;
        }
        else if (state == 1) {
            CellRange[] ranges = selections;
            int startRow = ranges[0].getAnchorRow();
            int startCol = ranges[0].getAnchorColumn();
            int endRow = ranges[0].getLeadRow();
            int endCol = ranges[0].getLeadColumn();
            // openBar closes the held bar first, and for type 3 it returns either null or a new
            // QuickAnalysisBar, so the casts below only see a QuickAnalysisBar once bar is
            // non-null.
            InstantBar bar = openBar(3, null);
            int sz = page.getGridIndex();
            // The bar is shown only when the selection meets the current grid pane's range, built
            // the same way as in doorAt.
            CellRange gridRange = new CellRange(page.getRowPixels(sz), page.getRowPadding(sz),
                page.getRowPosition(sz), page.getColumnPosition(sz));
            if (bar != null && gridRange.intersects(ranges[0])) {
                int zoomState = page.getZoomLevel();
                // When either split bit (4 or 8) is set, the pane of each corner cell is looked
                // up; otherwise both corners use the current grid index.
                boolean pane = ((zoomState & 0xc) != 0)
                        || ((zoomState & 8) != 0)
                        || ((zoomState & 4) != 0);
                // 选择区域结束处（右下角）单元格的矩形
                int type = pane ? SheetUtil.getPaneIndex(page, true, Math.max(startCol, endCol), Math.max(startRow, endRow)) : sz;
                Rectangle rr = page.computeCellRect(type, Math.max(startRow, endRow), Math.max(startCol, endCol), true);

                // 选择区域开始处（左上角）单元格的矩形
                int ws = pane ? SheetUtil.getPaneIndex(page, true, Math.min(startCol, endCol), Math.min(startRow, endRow)) : sz;
                Rectangle lr = page.computeCellRect(ws, Math.min(startRow, endRow), Math.min(startCol, endCol), true);

                // The start point lies 3 pixels past the bottom-right cell's corner, with y packed
                // in the high 32 bits and x in the low; rr at (100, 200) sized 64 by 20 gives x
                // 167 and y 223.
                long t = computePosition(bar, type, ((long)(rr.y + rr.height + 3) << 32) |
                    (rr.x + rr.width + 3));
                Point o = page.getLocationOnScreen();
                SwingUtilities.convertPointFromScreen(o, page);
                // The page origin, converted to page coordinates, is subtracted from the unpacked
                // position.
                int ox = (int)t - o.x;
                int oy = (int)(t >> (long)32) - o.y;
                if (page.isMirrored()) {
                    // In a mirrored page x is flipped across the page width minus STATUS_BAR_1;
                    // width 1000, ox 167 and a STATUS_BAR_1 of 20 give 813.
                    ox = page.getWidth() - ox - StatusBarMetrics.STATUS_BAR_1;
                }
                ((QuickAnalysisBar)bar).resetFadeTimer();
                ((QuickAnalysisBar)bar).showWithBounds(page, ox, oy, focus, rr.union(lr));
            }
        }
        else {
            closeBar();
        }
    }

    /**
     * 扫描给定范围中满足条件的单元格，至少两个时状态置为 1。
     *
     * @param model 工作表模型
     * @param startRow 起始行
     * @param startCol 起始列
     * @param endRow 结束行
     * @param endCol 结束列
     */
    private void scanHits(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
        // count is reset for each scan, and the loop stops as soon as two hits are counted, so a
        // large range is not walked past that point.
        count = 0;
        RangeIterator it = page.getEditTarget().getRangeView(startRow, startCol, endRow, endCol);
        while (it.hasNext() && count < 2) {
            countHit(model, (CellData)it.next(), it.startIndex(), it.endIndex());
        }
        // With fewer than two hits state is unchanged, which is 0 when called from canShow.
        if (count >= 2) {
            state = 1;
        }
    }

    /**
     * 判断单元格是否满足即时工具栏的显示条件，如果满足则对应的计数变量加一。
     *
     * @param model 工作表模型
     * @param cd 单元格数据，此数据可能为空
     * @param row 单元格数据所处的行
     * @param col 单元格数据所处的列
     */
    private void countHit(SheetModel2 model, CellData cd, int row, int col) {
        // Returns early once display is forbidden or two hits are already counted, so further
        // calls do nothing.
        if (state < 0) {
            return;
        }
        else if (count >= 2) {
            return;
        }
        else if (model.isRowHidden(row) || model.isColumnHidden(col)) {
            return;
        }
        Object obj = cd == null ? null : cd.getContent();
        // Empty cells never count, and neither do cells holding controls, media, data series,
        // charts or pictures.
        if (cd == null || obj == null) {
            return;
        }
        else if (obj instanceof ControlEditor || obj instanceof MediaObject || obj instanceof DataSeries
            || obj instanceof ChartObject || obj instanceof PictureObject) {
            return;
        }
        // This local state holds the cell's classification and hides the field; each cell state of
        // 1, 2 or 3 adds one hit.
        int state = CompareContext.getCellState(cd.getContent(), model.getSheet(), model, row, col);
        if (state == 1
                || state == 2
                || state == 3
                ) {
            count++;
        }
    }

    /** 设置管理器的状态。 */
    public void setState(int state) {
        this.state = state;
    }

    /** 设置管理器可见性计数。 */
    public void setCount(int count) {
        // A value of 2 or more makes countHit ignore further cells until scanHits resets it.
        this.count = count;
    }

    /** 设置管理器锁定状态，锁定时不显示即时工具栏。 */
    public void setLocked(boolean locked) {
        // canShow checks this first, so while it is set every check fails and positionBar closes
        // the bar.
        this.locked = locked;
    }

    /**
     * 设置跳过下一次显示检测。
     *
     * @param skipNext 是否跳过下一次显示检测
     */
    public void setSkipNext(boolean skipNext) {
        this.skipNext = skipNext;
    }

    /**
     * 根据窗口空间与即时工具栏的大小计算即时工具栏的显示位置。
     *
     * @param bar 待显示的即时工具栏
     * @param type 窗格编号
     * @param pos 高 32 位为 y、低 32 位为 x 的位置
     * @return 调整后的位置，编码同 pos
     */
    private long computePosition(InstantBar bar, int type, long pos) {
        // 左上坐标
        long x = (int)pos;
        // x and y are taken from the low and high 32-bit halves of pos.
        long y = (int)(pos >> (long)32);
        Rectangle vp = page.getVisibleRect();
        // 即时工具栏的大小
        Dimension dim = bar.getPreferredSize();
        // 需要避开的区域
        Rectangle f = page.getEditTarget().getSheet().getOverlay().getOverlayBounds();
        // 是否仍可放在避开区域的下方
        boolean elems = true;
        // 左右位置校正
        if (type == 0 || type == 2) {
            // 右边越出窗格边界时左移
            int avail = page.getViewportOffset(0, type) + page.getRowHeaderWidth();
            // Panes 0 and 2 clamp against the viewport offset plus the row header width; x 700
            // with width 150 and avail 800 moves to 650.
            if (x + dim.width > avail) {
                x = avail - dim.width;
            }
        }
        else if (type == 1 || type == 3) {
            // 右边越出可见范围时左移
            int avail = vp.x + vp.width - HandleMetrics.scrollBarSize;
            // Panes 1 and 3 clamp against the right edge of the visible rect, less the scroll bar
            // size.
            if (x + dim.width > avail) {
                x = avail - dim.width;
            }
        }
        // 上下位置校正
        if (type == 0 || type == 1) {
            // 底边越出窗格边界时上移
            int avail = page.getViewportOffset(1, type) + page.getColumnHeaderHeight();
            if (y + dim.height > avail) {
                y = avail - dim.height;
                // Being pushed up means there is no room below, so a later overlap places the bar
                // above the overlay instead.
                elems = false;
            }
        }
        else if (type == 2 || type == 3) {
            // 底边越出可见范围时上移
            int avail = vp.y + vp.height - HandleMetrics.scrollBarSize;
            if (y + dim.height > avail) {
                y = avail - dim.height;
                elems = false;
            }
        }
        // 与避开区域重叠时
        if (f != null && f.intersects(x, y, dim.width, dim.height)) {
            // An overlapping bar moves 3 pixels below the overlay when elems allows it, otherwise
            // 3 pixels above it.
            if (elems) {
                y = f.y + f.height + 3;
            }
            else {
                y = f.y - 3 - dim.height;
            }
            // 放在下方越界时改放上方
            if (elems) {
                // If the position below now passes the bottom limit, the bar moves above instead;
                // overlay y 400 with height 50 and a bar height of 30 gives 453 below or 367
                // above.
                if ((type == 0 || type == 1) && (y + dim.height > page.getViewportOffset(1, type))
                        || (type == 2 || type == 3) && (y + dim.height > vp.y + vp.height - HandleMetrics.scrollBarSize)) {
                    y = f.y - 3 - dim.height;
                }
            }
        }
        // The result is packed the same way as pos, for positionBar to unpack.
        return (y << 32L) | x;
    }

    /** 返回图表数据向导表格，reload 为真时重新创建。 */
    public ChartSampleGrid getWizard(boolean reload) {
        // reload discards the cached grid; a new grid is built from the current context and edit
        // target only when none is cached.
        if (wizard != null && reload) {
            wizard = null;
        }
        if (wizard == null) {
            wizard = new ChartSampleGrid();
            wizard.buildGrid(page.getAppContext(), page.getEditTarget());
        }
        return wizard;
    }

    public void hideBar() {
        // openBar(-1) just returns the held bar; only a quick analysis bar is closed, and the
        // reference is kept.
        InstantBar t = openBar(-1, null);
        if (t != null && t instanceof QuickAnalysisBar) {
            ((QuickAnalysisBar)t).close();
        }
    }

    /**
     * 如果 Quick Analysis 的预览未打开，更新位置和状态
     */
    public void updateIfIdle() {
        InstantBar t = openBar(-1, null);
        if (t != null && t instanceof QuickAnalysisBar) {
            // While its preview is open, the bar is left in place.
            if (!((QuickAnalysisBar)t).isPreviewOpen()) {
                updateBar(false);
            }
        }
    }

    /** 释放资源。 */
    @Override
    public void dispose() {
        // After dispose page and context are null, so any later call that reaches page fails.
        if (bar != null) {
            bar.close();
            bar = null;
        }
        if (wizard != null) {
            wizard = null;
        }
        page = null;
        context = null;
    }

}
