/*
 * Lays out every child of a sheet view: outline group bars and their heads, the corner, row and
 * column headers, the drawing canvas, the vertical scroll bars, the horizontal scroll bar and the
 * sheet tab strip. Children register by string name and stay in fields until they are removed or
 * release drops them. layoutContainer works out the cell area from the zoom, the header sizes and
 * the visibility settings, and stores it in the view's attribute table. It then runs the private
 * helpers in a fixed order: headers, group bars, scroll bars and splitter regions, and on chart
 * sheets the chart control. In mirrored views the horizontal coordinates are flipped so the
 * vertical scroll bar sits at the left.
 */
package app.sheet.view;

import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.dalsavia.AppState;
import app.outline.bar.GroupBar;
import app.outline.bar.GroupHead;
import app.outline.bar.OutlineController;
import app.render.HandleMetrics;
import app.sheet.drawing2.AttributeTable;
import app.jalsalio.JalsaLioData;
import app.text.layout.CellEditor2;
import app.ui.scroll.ScrollBar;
import app.ui.tab.SheetTabBar;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ShellMethods;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * A layout manager with no cached geometry: every pass re-reads sizes from the view, so
 * invalidateLayout has nothing to clear.
 */
public class LineChain implements LayoutManager2 {
    /**
     * Children registered by name in addLayoutComponent; each stays null until registered, and
     * layout code skips null ones or gives them no space.
     */
    private GroupHead topGroupHead;
    private GroupHead leftGroupHead;
    private GroupBar lhGroup;
    private GroupBar tvGroup;
    private GroupBar rhGroup;
    private GroupBar bvGroup;
    private SheetTabBar sheetTab;
    private ScrollBar tvScrollBar;
    private ScrollBar bvScrollBar;
    private ScrollBar rhScrollBar;
    private ScrollBar lhScrollBar;
    private EmbeddedShapeView drawCanvas;
    /**
     * Set at the start of each layoutContainer pass and read by all the private helpers, so those
     * helpers work only inside a layout pass.
     */
    private SheetView view;
    /**
     * Active sheet index, refreshed each pass and passed to every visibility and split-mode query.
     */
    private int sheetIndex;
    /**
     * Target size captured at the start of layoutContainer; the helpers use these values, not a
     * fresh read.
     */
    private int width;
    private int height;

    /**
     * Only String constraints are routed to the name-based overload, so a component added with any
     * other constraint is never stored and never positioned here.
     */
    public void addLayoutComponent(Component component, Object constraints) {
        if (constraints instanceof String) {
            this.addLayoutComponent((String)constraints, component);
        }

    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5F;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5F;
    }

    /**
     * Nothing to invalidate, because layoutContainer recomputes every bound from the view.
     */
    public void invalidateLayout(Container target) {
    }

    /**
     * Integer.MAX_VALUE in both directions, so the container has no upper size bound.
     */
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(2147483647, 2147483647);
    }

    /**
     * Names must match exactly, including case, and unknown names are ignored. A component of the
     * wrong type for its slot fails the cast with ClassCastException. Registering a second
     * component under the same name replaces the reference without disposing of the first.
     */
    public void addLayoutComponent(String name, Component component) {
        synchronized(component.getTreeLock()) {
            if (name.equals("topGroupHead")) {
                this.topGroupHead = (GroupHead)component;
            } else if (name.equals("leftGroupHead")) {
                this.leftGroupHead = (GroupHead)component;
            } else if (name.equals("lhGroup")) {
                this.lhGroup = (GroupBar)component;
            } else if (name.equals("rhGroup")) {
                this.rhGroup = (GroupBar)component;
            } else if (name.equals("tvGroup")) {
                this.tvGroup = (GroupBar)component;
            } else if (name.equals("bvGroup")) {
                this.bvGroup = (GroupBar)component;
            } else if (name.equals("SheetTab")) {
                this.sheetTab = (SheetTabBar)component;
            } else if (name.equals("TVScrollBar")) {
                this.tvScrollBar = (ScrollBar)component;
            } else if (name.equals("BVScrollBar")) {
                this.bvScrollBar = (ScrollBar)component;
            } else if (name.equals("LHScrollBar")) {
                this.lhScrollBar = (ScrollBar)component;
            } else if (name.equals("RHScrollBar")) {
                this.rhScrollBar = (ScrollBar)component;
            } else if (name.equals("drawCanvas")) {
                this.drawCanvas = (EmbeddedShapeView)component;
            }

        }
    }

    /**
     * The target must be a SheetView or the cast fails. Child bounds are computed while holding
     * the AWT tree lock. The event post and the commit run only after the lock is released.
     */
    public void layoutContainer(Container target) {
        synchronized(target.getTreeLock()) {
            this.view = (SheetView)target;
            this.width = this.view.getWidth();
            this.height = this.view.getHeight();
            this.sheetIndex = this.view.getActiveSheet();
            SheetModel2 model = this.view.getEditTarget();
            SpreadsheetView settings = model.getViewSettings();
            // Without view settings the method returns at once. No child moves, and the event post
            // and commit after the synchronized block are skipped as well.
            if (settings == null) {
                return;
            }

            AttributeTable table = this.view.getAttributeTable();
            // Runs before the zoom and header sizes below are read, so those reads see the
            // refreshed state.
            this.view.refreshLayout(false, 0, -1);
            float scale = this.view.getZoom();
            // The zoom passed to the bar is capped at 1.0, so group bars never grow past their
            // unzoomed size: a scale of 2.0 passes 1.0, while 0.75 passes 0.75 unchanged. With no
            // lhGroup registered the band has zero height.
            int groupHeight = this.lhGroup == null ? 0 : this.lhGroup.getBarHeight(scale > 1.0F ? 1.0F : scale);
            int columnHeaderHeight = this.view.getColumnHeaderHeight();
            // Cells start below the group band and the column header; for example, 16 plus 20
            // gives a cellTop of 36.
            int cellTop = groupHeight + columnHeaderHeight;
            int bottom = this.height;
            // The tab strip and the horizontal scroll bar share one bottom row, so it is reserved
            // when either is visible.
            if (settings.isSheetTabVisible(this.sheetIndex) || settings.isHorizontalScrollBarVisible(this.sheetIndex)) {
                bottom -= HandleMetrics.tabHeight;
            }

            int cellHeight = bottom - cellTop;
            // A provisional area spanning the full width is stored before the row header resizes.
            // It is replaced below once the row header width and the scroll bar space are known.
            table.setViewArea(0, cellTop, this.width, cellHeight);
            this.view.getRowHeader().updateSize();
            int groupWidth = this.tvGroup == null ? 0 : this.tvGroup.getBarWidth(scale > 1.0F ? 1.0F : scale);
            int rowHeaderWidth = this.view.getRowHeaderWidth();
            int cellLeft = groupWidth + rowHeaderWidth;
            int right = this.width;
            int scrollBarWidth;
            // Space is reserved only when the setting is on and a tvScrollBar is registered. With
            // width 800 and a bar size of 17, right is 783; with cellLeft 40, cellWidth is 743.
            if (settings.isVerticalScrollBarVisible(this.sheetIndex) && this.tvScrollBar != null) {
                scrollBarWidth = HandleMetrics.scrollBarSize;
                right = this.width - scrollBarWidth;
            } else {
                scrollBarWidth = 0;
            }

            int cellWidth = right - cellLeft;
            table.setViewArea(cellLeft, cellTop, cellWidth, cellHeight);
            // The origin is where the headers begin, just past the group bars.
            table.setOrigin(groupWidth, groupHeight);
            this.layoutFrozenBars(model, groupWidth, groupHeight, rowHeaderWidth, columnHeaderHeight, cellHeight, cellWidth);
            boolean mirrored = this.view.isMirrored();
            boolean chartSheet = model.isChartSheet();
            // For mirrored non-chart sheets, cellLeft is re-expressed from the right edge and the
            // scroll bar sits at x 0. With width 800 and cellLeft 40, cellLeft becomes 760 and
            // cellWidth is 760 - 0 - 17 = 743, the same width as unmirrored.
            if (mirrored && !chartSheet) {
                // mirrored layout: the vertical scroll bar sits at the left edge
                right = 0;
                if (settings.isVerticalScrollBarVisible(this.sheetIndex) && this.tvScrollBar != null) {
                    scrollBarWidth = HandleMetrics.scrollBarSize;
                } else {
                    scrollBarWidth = 0;
                }

                cellLeft = this.width - cellLeft;
                cellWidth = cellLeft - right - scrollBarWidth;
            }

            // Group bars get the possibly mirrored cellLeft, so they line up with the flipped cell
            // area.
            this.layoutGroupBars(model, groupWidth, groupHeight, rowHeaderWidth, columnHeaderHeight, cellLeft, cellTop, cellWidth, cellHeight, mirrored);
            if (this.drawCanvas != null) {
                if (mirrored) {
                    // When mirrored, the canvas starts just right of the scroll bar at the left
                    // edge.
                    this.drawCanvas.setBounds(right + scrollBarWidth, cellTop, cellWidth, cellHeight);
                } else {
                    this.drawCanvas.setBounds(cellLeft, cellTop, cellWidth, cellHeight);
                }

                SheetView activeView = (SheetView)this.view.getAppContext().getActiveView();
                // The native window, status and option are applied only when UIConstants.OS is 0
                // and this view is the active one or there is no active view.
                if (UIConstants.OS == 0 && (activeView == this.view || activeView == null && this.view != null)) {
                    this.drawCanvas.ensureNativeWindow();
                    long handle = ((SheetShapeModel)this.drawCanvas.getMediator().getModel()).getViewHandle(false, this.drawCanvas);
                    if (this.view.getAppContext().getMode() == 0) {
                        // The status call is skipped when getViewHandle returns 0.
                        if (handle != 0L) {
                            EClient.setStatus(handle, 38);
                        }

                        this.drawCanvas.applySetting(this.view.getAppContext().getOptions().isEnabled(341));
                    }
                }
            }

            // Scroll bars go last because they need bottom, right and the final scrollBarWidth.
            this.layoutScrollBars(bottom, right, scrollBarWidth, this.width, mirrored, chartSheet);
            // On chart sheets the cells are painted, the chart is placed within the cell size and
            // the chart view is updated. The cells are then painted again below, as on every
            // sheet.
            if (chartSheet) {
                this.view.paintCells(33);
                this.layoutChartControl(cellWidth, cellHeight);
                ChartAccess.updateChartView(this.view.getAppContext(), true, false, -1, true);
            }

            this.view.paintCells(33);
            // With an instant bar open and a CellEditor2 active, the editor bounds are resynced.
            // The sheet's update flag is turned off during this and then set back to its earlier
            // value, not forced to true. The view calls are bracketed by beginUpdate and endUpdate
            // on the editor data.
            if (this.view.hasInstantBarOpen()) {
                ObjectView current = this.view.getAppContext().getCellStatus().getActiveEditor();
                if (current instanceof CellEditor2) {
                    AppState state = this.view.getSheet().getState();
                    boolean updateEnabled = state.isUpdateEnabled();
                    state.setUpdateEnabled(false);
                    CellEditor2 cellEditor = (CellEditor2)current;
                    cellEditor.syncBounds();
                    JalsaLioData editorData = cellEditor.getEditor();
                    editorData.beginUpdate();
                    this.view.updateEditorBounds();
                    this.view.refreshEditor();
                    editorData.endUpdate();
                    state.setUpdateEnabled(updateEnabled);
                }
            }
        }

        ShellMethods.postICEvent(this.view, 1);
        this.view.commitPending();
    }

    /**
     * Returns early when the view has no chart control. Auto-scaling charts fill the whole area,
     * except while printing, when their bounds stay unchanged. Other charts keep the size from
     * ChartUtils and are positioned from a centered start that is moved by the screen offsets.
     */
    private void layoutChartControl(int areaWidth, int areaHeight) {
        ChartControl chart = this.view.getChartControl();
        if (chart == null) {
            return;
        }

        ScrollBar step = this.view.getSelectionModel().getStep();
        ScrollBar rowModel = this.view.getRowModel();
        // Offsets come from the view at the current values of step and rowModel; a missing scroll
        // model counts as value 0.
        int rowOffset = this.view.computeRowScreenY(0, step == null ? 0 : step.getValue(), false);
        int columnOffset = this.view.computeColumnScreenX(0, rowModel == null ? 0 : rowModel.getValue(), false);
        if (chart.isAutoScale()) {
            if (SheetFormulaUtil.isPrinting()) {
                return;
            }

            chart.setBounds(0, 0, areaWidth, areaHeight);
        } else {
            Rectangle bounds = new Rectangle();
            ChartUtils.computeChartBounds(bounds, this.view, true);
            int chartWidth = bounds.width;
            int chartHeight = bounds.height;
            // center the chart in the area unless the view is scrolled
            int x = (areaWidth - chartWidth) / 2;
            int y = (areaHeight - chartHeight) / 2;
            int rowScreenY = this.view.getRowScreenY(0);
            int columnScreenX = this.view.getColumnScreenX(0);
            // When rowScreenY is negative, x jumps to it unless x is already positive and step
            // reads 0. Otherwise x is raised to at least rowOffset, or shifted by it: x 10 with
            // rowOffset 20 gives 20, while x 100 gives 120.
            if (rowScreenY < 0) {
                if (x <= 0 || step == null || step.getValue() != 0) {
                    x = rowScreenY;
                }
            } else if (x <= rowOffset) {
                x = rowOffset;
            } else {
                x += rowOffset;
            }

            // The same rule applied to y using columnScreenX, columnOffset and rowModel.
            if (columnScreenX < 0) {
                if (y <= 0 || rowModel == null || rowModel.getValue() != 0) {
                    y = columnScreenX;
                }
            } else if (y <= columnOffset) {
                y = columnOffset;
            } else {
                y += columnOffset;
            }

            chart.setBounds(x, y, chartWidth, chartHeight);
        }

    }

    /**
     * Positions the group bars and their heads beside the split panes. If lhGroup is registered,
     * leftGroupHead must be too; if tvGroup is registered, topGroupHead must be too, or setBounds
     * hits null. Returns with nothing moved when getOperations(20) gives no OutlineController.
     */
    private void layoutGroupBars(SheetModel2 model, int groupWidth, int groupHeight, int rowHeaderWidth, int columnHeaderHeight, int cellLeft, int cellTop, int cellWidth, int cellHeight, boolean mirrored) {
        // Set when either bit of mask 12 is on. It moves the split position by one pixel, up in
        // mirrored horizontal layout and down elsewhere.
        boolean split = (model.getSplitFlags() & 12) != 0;
        OutlineController outline = (OutlineController)model.getOperations(20);
        if (outline == null) {
            return;
        }

        int splitPos;
        if (mirrored) {
            if (this.lhGroup != null) {
                // Mirrored: cellLeft is the right edge of the cells, so the head sits to its
                // right, and lhGroup runs from the split to that edge.
                this.leftGroupHead.setBounds(cellLeft, 0, rowHeaderWidth, groupHeight);
                if (outline.isHorizontallySplit(this.view)) {
                    splitPos = this.view.getSplitX();
                    if (split) {
                        ++splitPos;
                    }

                    this.lhGroup.setBounds(splitPos, 0, cellLeft - splitPos, groupHeight);
                    if (this.rhGroup != null) {
                        // The gap is splitterSize when bit 2 of the zoom level is set, else 1.
                        // rhGroup starts at the left cell edge, cellLeft - cellWidth, and stops
                        // short of the split by the gap.
                        int gap = (this.view.getZoomLevel() & 2) != 0 ? HandleMetrics.splitterSize : 1;
                        this.rhGroup.setBounds(cellLeft - cellWidth, 0, splitPos - gap, groupHeight);
                    }
                } else {
                    this.lhGroup.setBounds(cellLeft - cellWidth, 0, cellWidth, groupHeight);
                }
            }

            if (this.tvGroup != null) {
                // Mirrored vertical bars sit right of the row header, with the head one pixel left
                // of the bar column.
                this.topGroupHead.setBounds(cellLeft + rowHeaderWidth - 1, groupHeight, groupWidth, columnHeaderHeight);
                if (outline.isVerticallySplit(this.view)) {
                    splitPos = this.view.getSplitY();
                    if (split) {
                        --splitPos;
                    }

                    // tvGroup covers the pane above the split, and bvGroup starts one gap below it
                    // and fills the rest of the cell height.
                    this.tvGroup.setBounds(cellLeft + rowHeaderWidth, cellTop, groupWidth, splitPos - cellTop);
                    if (this.bvGroup != null) {
                        int bottomTop = splitPos + ((this.view.getZoomLevel() & 1) != 0 ? HandleMetrics.splitterSize : 1);
                        this.bvGroup.setBounds(cellLeft + rowHeaderWidth, bottomTop, groupWidth, cellHeight - (bottomTop - cellTop));
                    }
                } else {
                    this.tvGroup.setBounds(cellLeft + rowHeaderWidth, cellTop, groupWidth, cellHeight);
                }
            }
        } else {
            if (this.lhGroup != null) {
                this.leftGroupHead.setBounds(groupWidth, 0, rowHeaderWidth, groupHeight);
                if (outline.isHorizontallySplit(this.view)) {
                    splitPos = this.view.getSplitX();
                    if (split) {
                        --splitPos;
                    }

                    // Example: splitX 300 with split set gives 299, so with cellLeft 40 lhGroup is
                    // 259 wide. With the zoom bit clear, rhGroup starts at 300 and is cellWidth -
                    // 260 wide.
                    this.lhGroup.setBounds(cellLeft, 0, splitPos - cellLeft, groupHeight);
                    if (this.rhGroup != null) {
                        int rightLeft = splitPos + ((this.view.getZoomLevel() & 2) != 0 ? HandleMetrics.splitterSize : 1);
                        this.rhGroup.setBounds(rightLeft, 0, cellWidth - (rightLeft - cellLeft), groupHeight);
                    }
                } else {
                    this.lhGroup.setBounds(cellLeft, 0, cellWidth, groupHeight);
                }
            }

            if (this.tvGroup != null) {
                this.topGroupHead.setBounds(0, groupHeight, groupWidth, columnHeaderHeight);
                if (outline.isVerticallySplit(this.view)) {
                    splitPos = this.view.getSplitY();
                    if (split) {
                        --splitPos;
                    }

                    // Example: cellTop 36, splitY 200 and split set give 199, a tvGroup 163 tall.
                    // bvGroup then starts at 200 and is cellHeight - 164 tall.
                    this.tvGroup.setBounds(0, cellTop, groupWidth, splitPos - cellTop);
                    if (this.bvGroup != null) {
                        int bottomTop = splitPos + ((this.view.getZoomLevel() & 1) != 0 ? HandleMetrics.splitterSize : 1);
                        this.bvGroup.setBounds(0, bottomTop, groupWidth, cellHeight - (bottomTop - cellTop));
                    }
                } else {
                    this.tvGroup.setBounds(0, cellTop, groupWidth, cellHeight);
                }
            }
        }

    }

    /**
     * With headers visible, the corner takes the whole top-left block: group width 16 plus row
     * header width 40 and group height 16 plus column header height 20 give a 56 by 36 corner.
     * Hidden headers get zero bounds, so they remain children but take no space.
     */
    private void layoutFrozenBars(SheetModel2 model, int groupWidth, int groupHeight, int rowHeaderWidth, int columnHeaderHeight, int cellHeight, int cellWidth) {
        if (model.isHeaderVisible(this.sheetIndex)) {
            this.view.getCornerHeader().setBounds(0, 0, groupWidth + rowHeaderWidth, groupHeight + columnHeaderHeight);
            this.view.getRowHeader().setBounds(groupWidth, groupHeight + columnHeaderHeight, rowHeaderWidth, cellHeight);
            this.view.getColumnHeader().setBounds(groupWidth + rowHeaderWidth, groupHeight, cellWidth, columnHeaderHeight);
        } else {
            this.view.getCornerHeader().setBounds(0, 0, 0, 0);
            this.view.getRowHeader().setBounds(0, 0, 0, 0);
            this.view.getColumnHeader().setBounds(0, 0, 0, 0);
        }

    }

    /**
     * barX is the left edge of the vertical scroll bar, or 0 when mirrored, and barWidth its
     * width. Bounds of -1 park an unused bar or splitter region out of view; the regions are the
     * view's left and right splitter areas.
     */
    private void layoutScrollBars(int bottom, int barX, int barWidth, int totalWidth, boolean mirrored, boolean chartSheet) {
        SheetModel2 model = this.view.getEditTarget();
        SpreadsheetView settings = model.getViewSettings();
        int splitMode = model.getSplitMode(this.sheetIndex);
        int splitY = this.view.getSplitY();
        if (settings.isVerticalScrollBarVisible(this.sheetIndex)) {
            // Bit 1 of the split mode means a top and bottom split. If the split lies within one
            // splitter height of bottom, the view is treated as one pane: tvScrollBar stops above
            // a splitter handle, and bvScrollBar is parked.
            if ((splitMode & 1) == 1) {
                if (splitY + HandleMetrics.splitterSize >= bottom) {
                    if (this.tvScrollBar != null) {
                        this.tvScrollBar.setBounds(barX, 0, barWidth, bottom - HandleMetrics.splitterSize);
                    }

                    if (chartSheet) {
                        this.view.getLeftRegion().setArea(-1, -1, -1, -1);
                    } else if (mirrored) {
                        this.view.getLeftRegion().setArea(totalWidth - barX - barWidth, bottom - HandleMetrics.splitterSize, barWidth, HandleMetrics.splitterSize);
                    } else {
                        this.view.getLeftRegion().setArea(barX, bottom - HandleMetrics.splitterSize, barWidth, HandleMetrics.splitterSize);
                    }

                    if (this.bvScrollBar != null) {
                        this.bvScrollBar.setBounds(-1, -1, -1, -1);
                    }
                } else {
                    if (this.tvScrollBar != null) {
                        // Otherwise each pane gets its own bar. The splitter spans the full width
                        // at splitY. With bottom 500, splitY 200 and a splitter of 5, bvScrollBar
                        // starts at 205 and is 295 tall.
                        this.tvScrollBar.setBounds(barX, 0, barWidth, splitY);
                    }

                    if (chartSheet) {
                        this.view.getLeftRegion().setArea(-1, -1, -1, -1);
                    }

                    this.view.getLeftRegion().setArea(0, splitY, totalWidth, HandleMetrics.splitterSize);
                    if (this.bvScrollBar != null) {
                        this.bvScrollBar.setBounds(barX, splitY + HandleMetrics.splitterSize, barWidth, bottom - splitY - HandleMetrics.splitterSize);
                    }
                }
            } else if ((splitMode & 12) != 0) {
                // When any bit in mask 12 is set, there is no splitter handle and the top bar runs
                // the full height.
                this.view.getLeftRegion().setArea(-1, -1, -1, -1);
                if (this.tvScrollBar != null) {
                    this.tvScrollBar.setBounds(barX, 0, barWidth, bottom);
                }

                if (this.bvScrollBar != null) {
                    this.bvScrollBar.setBounds(-1, -1, -1, -1);
                }
            } else {
                // Unsplit: non-chart sheets get a small splitter handle at the top of the bar
                // column, and the bar starts just below it. Chart sheets get no handle.
                if (chartSheet) {
                    this.view.getLeftRegion().setArea(-1, -1, -1, -1);
                    if (this.tvScrollBar != null) {
                        this.tvScrollBar.setBounds(barX, 0, barWidth, bottom);
                    }
                } else {
                    if (mirrored) {
                        this.view.getLeftRegion().setArea(totalWidth - barX - barWidth, 1, barWidth, HandleMetrics.splitterSize);
                    } else {
                        this.view.getLeftRegion().setArea(barX, 1, barWidth, HandleMetrics.splitterSize);
                    }

                    if (this.tvScrollBar != null) {
                        this.tvScrollBar.setBounds(barX, HandleMetrics.splitterSize + 1, barWidth, bottom - HandleMetrics.splitterSize);
                    }
                }

                if (this.bvScrollBar != null) {
                    this.bvScrollBar.setBounds(-1, -1, -1, -1);
                }
            }
        } else {
            if (this.tvScrollBar != null) {
                // A hidden vertical bar is sized to zero. Its splitter region still spans the
                // width at splitY when the split mode is exactly 1 or 3.
                this.tvScrollBar.setSize(0, 0);
            }

            if (this.bvScrollBar != null) {
                this.bvScrollBar.setSize(0, 0);
            }

            if (splitMode == 3 || splitMode == 1) {
                this.view.getLeftRegion().setArea(0, splitY, totalWidth, HandleMetrics.splitterSize);
            } else {
                this.view.getLeftRegion().setArea(-1, -1, -1, -1);
            }
        }

        if (this.sheetTab != null) {
            // The tab strip is told which of its parts to show before it is sized.
            this.sheetTab.setScrollBarShown(settings.isHorizontalScrollBarVisible(this.sheetIndex));
            this.sheetTab.setTabsShown(settings.isSheetTabVisible(this.sheetIndex));
        }

        int splitX = this.view.getSplitX();
        int availableWidth;
        if (settings.isHorizontalScrollBarVisible(this.sheetIndex)) {
            // The right edge of the horizontal run. When mirrored it is measured from the far
            // side, less one scroll bar width.
            availableWidth = barX;
            if (mirrored) {
                availableWidth = totalWidth - barX - HandleMetrics.scrollBarSize;
            }

            // Split with bit 2 and room to the right of the splitter: tabs fill up to splitX and a
            // full-height splitter sits at splitX. With splitX 300, a splitter of 5 and barX 783,
            // rhScrollBar starts at 305 and is 478 wide.
            if ((splitMode & 2) == 2 && splitX + HandleMetrics.splitterSize < availableWidth) {
                if (this.sheetTab != null) {
                    if (mirrored) {
                        this.sheetTab.setBounds(totalWidth - splitX, bottom, splitX, HandleMetrics.tabHeight);
                    } else {
                        this.sheetTab.setBounds(0, bottom, splitX, HandleMetrics.tabHeight);
                    }

                    this.sheetTab.doLayout();
                }

                if (chartSheet) {
                    this.view.getRightRegion().setArea(-1, -1, -1, -1);
                } else {
                    this.view.getRightRegion().setArea(splitX, 0, HandleMetrics.splitterSize, this.view.getHeight());
                }

                if (this.rhScrollBar != null) {
                    if (mirrored) {
                        this.rhScrollBar.setBounds(HandleMetrics.scrollBarSize, bottom, totalWidth - (splitX + HandleMetrics.splitterSize + HandleMetrics.scrollBarSize), HandleMetrics.scrollBarSize);
                    } else {
                        this.rhScrollBar.setBounds(splitX + HandleMetrics.splitterSize, bottom, barX - (splitX + HandleMetrics.splitterSize), HandleMetrics.scrollBarSize);
                    }
                }
            } else if ((splitMode & 12) != 0) {
                // When any bit in mask 12 is set, the tabs run up to the vertical bar, and the
                // splitter region and rhScrollBar are parked.
                if (this.sheetTab != null) {
                    if (mirrored) {
                        this.sheetTab.setBounds(barWidth, bottom, totalWidth - barWidth, HandleMetrics.tabHeight);
                    } else {
                        this.sheetTab.setBounds(0, bottom, barX, HandleMetrics.tabHeight);
                    }

                    this.sheetTab.doLayout();
                }

                this.view.getRightRegion().setArea(-1, -1, -1, -1);
                if (this.rhScrollBar != null) {
                    this.rhScrollBar.setBounds(-1, -1, -1, -1);
                }
            } else {
                if (chartSheet) {
                    this.view.getRightRegion().setArea(-1, -1, -1, -1);
                    if (this.sheetTab != null) {
                        this.sheetTab.setBounds(0, bottom, barX, HandleMetrics.tabHeight);
                        this.sheetTab.doLayout();
                    }
                } else {
                    // Unsplit non-chart sheets get a small splitter handle right beside the
                    // vertical bar column. The tabs stop just short of it, and rhScrollBar is
                    // parked.
                    int edge = mirrored ? barWidth : barX;
                    if (mirrored) {
                        this.view.getRightRegion().setArea(totalWidth - edge - HandleMetrics.splitterSize, bottom, HandleMetrics.splitterSize, HandleMetrics.scrollBarSize);
                    } else {
                        this.view.getRightRegion().setArea(barX - HandleMetrics.splitterSize, bottom, HandleMetrics.splitterSize, HandleMetrics.scrollBarSize);
                    }

                    if (this.sheetTab != null) {
                        if (mirrored) {
                            this.sheetTab.setBounds(edge + HandleMetrics.splitterSize, bottom, totalWidth - barWidth - HandleMetrics.splitterSize, HandleMetrics.tabHeight);
                        } else {
                            this.sheetTab.setBounds(0, bottom, barX - HandleMetrics.splitterSize, HandleMetrics.tabHeight);
                        }

                        this.sheetTab.doLayout();
                    }
                }

                if (this.rhScrollBar != null) {
                    this.rhScrollBar.setBounds(-1, -1, -1, -1);
                }
            }
        } else {
            if (this.sheetTab != null) {
                // With no horizontal bar, the tabs are widened by one scroll bar width when the
                // vertical bar setting is on, and the strip's own scroll bar is switched off.
                if (settings.isVerticalScrollBarVisible(this.sheetIndex)) {
                    barX += HandleMetrics.scrollBarSize;
                }

                if (mirrored) {
                    this.sheetTab.setBounds(barWidth, bottom, totalWidth - barWidth, HandleMetrics.tabHeight);
                } else {
                    this.sheetTab.setBounds(0, bottom, barX, HandleMetrics.tabHeight);
                }

                this.sheetTab.setScrollBarShown(false);
                this.sheetTab.doLayout();
            }

            // A full-height splitter appears only when the split mode is exactly 2 or 3. In
            // mirrored views it is measured from the right edge.
            if (splitMode != 3 && splitMode != 2) {
                this.view.getRightRegion().setArea(-1, -1, -1, -1);
            } else if (mirrored) {
                this.view.getRightRegion().setArea(totalWidth - splitX - HandleMetrics.splitterSize, 0, HandleMetrics.splitterSize, this.view.getHeight());
            } else {
                this.view.getRightRegion().setArea(splitX, 0, HandleMetrics.splitterSize, this.view.getHeight());
            }
        }

    }

    public Dimension minimumLayoutSize(Container target) {
        return new Dimension(0, 0);
    }

    /**
     * A fixed 50 by 50 whatever the children are.
     */
    public Dimension preferredLayoutSize(Container target) {
        return new Dimension(50, 50);
    }

    /**
     * Matches by identity and clears only the first matching slot; a component that was never
     * registered changes nothing.
     */
    public void removeLayoutComponent(Component component) {
        synchronized(component.getTreeLock()) {
            if (component == this.topGroupHead) {
                this.topGroupHead = null;
            } else if (component == this.leftGroupHead) {
                this.leftGroupHead = null;
            } else if (component == this.lhGroup) {
                this.lhGroup = null;
            } else if (component == this.rhGroup) {
                this.rhGroup = null;
            } else if (component == this.tvGroup) {
                this.tvGroup = null;
            } else if (component == this.bvGroup) {
                this.bvGroup = null;
            } else if (component == this.sheetTab) {
                this.sheetTab = null;
            } else if (component == this.tvScrollBar) {
                this.tvScrollBar = null;
            } else if (this.bvScrollBar == component) {
                this.bvScrollBar = null;
            } else if (component == this.lhScrollBar) {
                this.lhScrollBar = null;
            } else if (component == this.rhScrollBar) {
                this.rhScrollBar = null;
            } else if (component == this.drawCanvas) {
                this.drawCanvas = null;
            }

        }
    }

    /**
     * The accessors return null before a part is registered and after it is removed or released.
     */
    public GroupHead getTopGroupHead() {
        return this.topGroupHead;
    }

    public GroupHead getLeftGroupHead() {
        return this.leftGroupHead;
    }

    public GroupBar getLhGroup() {
        return this.lhGroup;
    }

    public GroupBar getRhGroup() {
        return this.rhGroup;
    }

    public GroupBar getTvGroup() {
        return this.tvGroup;
    }

    public GroupBar getBvGroup() {
        return this.bvGroup;
    }

    /**
     * Group heads are disposed and group bars released before their fields are cleared. The tab
     * strip, the scroll bars and the canvas are only dropped. view is cleared too; the next
     * layoutContainer pass sets it again.
     */
    public void release() {
        if (this.topGroupHead != null) {
            this.topGroupHead.dispose();
        }

        this.topGroupHead = null;
        if (this.leftGroupHead != null) {
            this.leftGroupHead.dispose();
        }

        this.leftGroupHead = null;
        if (this.lhGroup != null) {
            this.lhGroup.release();
        }

        this.lhGroup = null;
        if (this.tvGroup != null) {
            this.tvGroup.release();
        }

        this.tvGroup = null;
        if (this.rhGroup != null) {
            this.rhGroup.release();
        }

        this.rhGroup = null;
        if (this.bvGroup != null) {
            this.bvGroup.release();
        }

        this.bvGroup = null;
        this.sheetTab = null;
        this.tvScrollBar = null;
        this.bvScrollBar = null;
        this.rhScrollBar = null;
        this.lhScrollBar = null;
        this.drawCanvas = null;
        this.view = null;
    }
}
