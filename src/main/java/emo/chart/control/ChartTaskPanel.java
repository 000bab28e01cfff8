/*
 * Shows the active chart's style previews as a scrollable list in a task pane and applies the one
 * the user clicks. The constructor registers the panel with the ChartEffectController, builds the
 * previews with ChartStyles.buildPreviews and tips them "样式1", "样式2" and so on. The controller
 * then drives the panel through setState, which rebuilds the list when the chart type, subtype,
 * code or series selection changes, and resetState, which empties and disables it. The components
 * vector backs both the list group and getCellRenderer, so the two stay in step. A click reaches
 * actionPerformed, which applies the style at the list's current index, records an undo entry and
 * repaints.
 */
package emo.chart.control;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;

import app.chart.data.ChartStyles;
import app.chart.edit.ChartEditAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.imagecache.DocumentModel;
import app.shape.draw.ShapeUtil;
import app.ui.style.StyleListMetrics;

import emo.chart.dialog.wizard.ChartPreviewPanel;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * 任务面板的样式列表
 *
 */
public class ChartTaskPanel extends EPanel implements ITaskPanel, ICellRenderer, ActionListener {

    //标签
    private ELabel label;
    //显示列表
    private ChartPlaceholderList list;
    //任务面板区中，每项提示文字
    private Object[] tipData;
    //滚动面板
    JScrollPane pane;
    //管理界面
    private ChartEffectController manager;
    //图表类型的代码
    private int code = -1;
    //图表类型
    private int chartType = -1;
    //子类
    private int chartSubType = -1;
    //存放所有片断的容器
    private Vector components;
    AppContext2 mainControl;
    //保存原选中系列索引
    private int[] oldSeriess = null;
    //保存上个状态的图表
    private ChartControl oldChart;
    /**
     * These three hold the type, subtype and code that resetState saw last, so setState can tell
     * that the same chart came back unchanged.
     */
    private int oldChartType = -1;
    private int oldChartSubType = -1;
    private int oldCode = -1;

    public ChartTaskPanel(AppContext2 mainControl) {
        super(null);
        this.mainControl = mainControl;
        //得到管理任务面板的引用
        manager = ChartEffectController.getInstance(mainControl);
        //将本面板注册到管理器
        manager.setTaskPanel(this);
        //先生成所有图表样式片断
        components = ChartStyles.buildPreviews(mainControl);
        //标题
        label = new ELabel("应用图表样式:");
        add(label);
        //初始化样式列表.
        list = new ChartPlaceholderList(this, 1, this, StyleListMetrics.ITEM_WIDTH,
                StyleListMetrics.ITEM_HEIGHT, LayoutMetrics.GAP * 2, 135);
        tipData = new Object[components.size()];
        //遍历每一个样式片断,名称为'样式N'
        for (int i = 0; i < components.size(); i++) {
            // Tips are 1-based: the preview at index 0 gets "样式1".
            tipData[i] = new StringBuilder().append("样式").append(i + 1).toString();
        }
        list.addGroup(null, components.size(),
                (ChartPreviewPanel[]) components.toArray(new ChartPreviewPanel[0]),
                tipData);
        // The viewport is made opaque and white so the area around the previews has a plain
        // background.
        pane = list.getScrollPane();
        pane.getViewport().setOpaque(true);
        pane.getViewport().setBackground(Color.white);
        add(pane);
        list.addActionListener(this);
        //选中管理器中记录的样式
        list.setCurrentIndex(manager.getStyleId());
    }

    @Override
    public void doLayout() {
        //标签布局
        EBeanUtilities.setBounds(label, this, LayoutMetrics.GAP, 0, 0, 0);
        // The pane sits below the label, inset by one gap on each side and ending a bottom margin
        // above the panel's edge; with a width of 200 and a gap of 4 it is 192 wide.
        EBeanUtilities.setBounds(pane, this, LayoutMetrics.GAP, LayoutMetrics.LABEL_HEIGHT,
                getWidth() - LayoutMetrics.GAP * 2,
                getHeight() - LayoutMetrics.LABEL_HEIGHT - LayoutMetrics.BOTTOM_MARGIN);
    }

    /**
     * 更新当前的图表类型等参数，并刷新样式片断列表
     * @param chartType 图表类型
     * @param chartSubType 图表子类型
     * @param code 图表的分类代码
     * @param selectType 要选中的样式索引
     */
    public void setState(int chartType, int chartSubType, int code, int selectType) {
        //得到活动图表
        ChartControl chartControl = ChartAccess.getChartViewWith(mainControl, false, true);
        // newSeriess stays null when there is no active chart or the code differs from the current
        // one.
        int[] newSeriess = null;
        boolean sameSeriees = false;
        if (chartControl != null && this.code == code) {
            newSeriess = chartControl.getSelectionIndices();
            // The arrays are compared by reference. The flag turns true only when exactly one of
            // the old and new selections is null; two non-null arrays count as unchanged whatever
            // they hold.
            if (!(newSeriess == oldSeriess || (oldSeriess != null && newSeriess != null))) {
                sameSeriees = true;
            }
        }
        //如果图表类型无效，则重置，直接返回
        if (chartType < 0) {
            // resetState runs first because it copies the current values into the old* fields
            // before they are cleared; this early return also leaves oldSeriess as it was.
            resetState();
            this.chartType = -1;
            this.chartSubType = -1;
            this.code = -1;
            return;
        }
        //重新设置为可用
        if (label != null) {
            label.setEnabled(true);
        }
        // The same chart returns with the type, subtype and code saved by the last reset and no
        // selection change, so only the fields are restored and the list group is not rebuilt.
        if (chartControl != null && oldChart == chartControl && oldChartType == chartType
                && oldChartSubType == chartSubType && oldCode == code && sameSeriees == false) {
            //与上次状态相同，仅对参数重新进行设置
            this.chartType = chartType;
            this.chartSubType = chartSubType;
            this.code = code;
        } else if (this.chartType != chartType || this.chartSubType != chartSubType ||
                this.code != code || sameSeriees == true) {
            //图表的类别或子样式发生了变化
            if (list != null) {
                if (chartControl != null) {
                    // A pending reset on the renderer means fresh previews are built and handed to
                    // it, and the flag is cleared so the next call reuses them. Otherwise the
                    // renderer's existing nodes are shown.
                    if (chartControl.getRenderer() != null && chartControl.getRenderer().getResetPending()) {
                        //重新生成片断并交给渲染器
                        components = ChartStyles.buildPreviews(mainControl);
                        chartControl.getRenderer().addNodes(components);
                        chartControl.getRenderer().setResetPending(false);
                    } else {
                        //拿到当前对应组件的集合
                        components = chartControl.getRenderer().getNodes();
                    }
                } else {
                    // With no active chart the group becomes empty.
                    components = new Vector();
                }
                tipData = new Object[components.size()];
                for (int i = 0; i < components.size(); i++) {
                    tipData[i] = new StringBuilder().append("样式").append(i + 1).toString();
                }
                //重新设置对应的组件
                list.modifyGroup(0, null, components.size(),
                        (ChartPreviewPanel[]) components.toArray(new ChartPreviewPanel[0]),
                        tipData);
            }
            this.chartType = chartType;
            this.chartSubType = chartSubType;
            this.code = code;
            // The chart is remembered for the shortcut above only when its getScale2 value exceeds
            // 1.
            if (chartControl != null && chartControl.getScale2() > 1) {
                oldChart = chartControl;
            }
        }
        if (list != null) {
            // In view mode 1 with a chart outside the drawing layer, the list is disabled in two
            // cases. One is when the active editor's cell alignment is 3 and its document is not
            // locked. The other is when the alignment is 2, 4 or 6 and the selected text cannot be
            // edited. In every other case the list is enabled.
            if (mainControl.getViewMode() == 1 && chartControl != null && !chartControl.isDrawingLayer()) {
                TextEditor sheet = EditorHelper.getActiveEditor(mainControl);
                long selstart = sheet.getSelectionStart();
                if ((EditorHelper.getCellAlignment(sheet.getDocument()) == 3 && !LockedTextHelper.isLockedDoc(sheet.getDocument()))
                        || ((EditorHelper.getCellAlignment(sheet.getDocument()) == 4 || EditorHelper.getCellAlignment(sheet.getDocument()) == 6 || EditorHelper.getCellAlignment(sheet.getDocument()) == 2)
                        && !LockedTextHelper.canEditText(sheet, selstart, sheet.getSelectionEnd() - selstart))) {
                    list.setEnabled(false);
                } else {
                    list.setEnabled(true);
                }
            } else {
                list.setEnabled(true);
            }
            // The requested index is selected even when the list has just been disabled.
            list.setCurrentIndex(selectType);
            repaint();
        }
        oldSeriess = newSeriess;
    }

    /**
     * 重置任务面板中的各种参数
     */
    public void resetState() {
        //标签禁用
        if (label != null) {
            label.setEnabled(false);
        }
        //列表重置
        if (list != null) {
            // A group of zero items empties the list without removing the group.
            list.modifyGroup(0, null, 0, null, null);
        }
        //保存参数
        oldChartType = chartType;
        oldChartSubType = chartSubType;
        oldCode = code;
        //将各种参数置为无效状态
        chartType = -1;
        chartSubType = -1;
        code = -1;
        if (list != null) {
            list.setCurrentIndex(-1);
            list.setEnabled(false);
            repaint();
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int width) {
        // The minimum height is two label heights plus two gaps, whatever the width.
        return LayoutMetrics.LABEL_HEIGHT * 2 + LayoutMetrics.GAP * 2;
    }

    @Override
    public void willBeRemoved() {
        // Releases every reference and listener. Because manager becomes null, hasBeenAdded on
        // this same panel no longer re-registers it.
        label = null;
        manager = null;
        if (list != null) {
            list.removeActionListener(this);
            list.removeAll();
        }
        list = null;
        pane = null;
        if (components != null) {
            components.clear();
        }
        components = null;
        oldChart = null;
        EBeanUtilities.clearComponent(this);
    }

    @Override
    public void hasBeenAdded() {
        if (manager != null) {
            manager.setTaskPanel(this);
            // Registers again and pushes the active chart's state, which in turn calls setState or
            // resetState.
            manager.updateChartState(ChartAccess.getChartViewWith(mainControl, false, true));
        }
    }

    @Override
    public Object checkInfo(int type, Object param) {
        return null;
    }

    @Override
    public Component getCellRenderer(Component container, Object data, int index,
                                     boolean isSelected, boolean cellHasFocus) {
        // The preview component itself is the renderer for its index; an index outside the vector
        // gives null.
        if (components != null) {
            int count = components.size();
            if (index >= 0 && index < count) {
                return (ChartPreviewPanel) components.elementAt(index);
            }
        }
        return null;
    }

    @Override
    public Object getCellToolTip(Component container, Object data, int index) {
        return null;
    }

    @Override
    public boolean hasPopupMenu(Component container, Object data, int index) {
        return false;
    }

    @Override
    public Component[] getPopupMenus(Component container, Object data, int index) {
        return null;
    }

    /**
     * 为活动图表应用新的样式或外观。
     * 按界面选中的位置来设置样式
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ChartControl chartChart = ChartAccess.getChartViewWith(mainControl, false, true);
        // The fill mode is kept so it can be restored with setStrokeWidth after the stroke width
        // is set to 0 during the update below.
        int mode = chartChart.getFillMode();
        ChartStyles.styleIndex(chartChart);
        if (chartChart != null) {
            SpreadsheetView activeSheet = chartChart.document.getBinder().getActiveSheet();
            // The style is applied only when there is no active sheet model, the model is not
            // valid, or bit 0x2000 of its protection flags is set; otherwise nothing changes.
            if (activeSheet != null && activeSheet.getActiveSheet() != null
                    && activeSheet.getActiveSheet().isValid()
                    && (activeSheet.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                return;
            }
            // The action is created before commitState and the style change, and is later handed
            // to exactly one of the three commit paths below.
            ChartEditAction action = ChartActions.createEditAction(chartChart);
            //变换后重新提交图表状态
            chartChart.commitState();
            //应用选中的样式片断
            ChartStyles.applyStyleDetail(chartChart.document, chartChart.chartIndex, list.getCurrentIndex(), true);
            ObjectMediatorHub mediatorHub = mainControl.getMediatorHub();
            if (chartChart.isDrawingLayer()) {
                //需要修改，不要获取到没用的指针
                IShapeMediator shapeMediator = (IShapeMediator) mediatorHub.invoke(21, null);
                mediatorHub.invoke(39, Boolean.TRUE);
            } else {
                chartChart.requestFocusInWindow();
            }
            //重新设置图表选中状态
            chartChart.setSnapping(true);
            chartChart.setShowHandles(true);
            //重新计算
            CommonKit.setModified(chartChart.document, chartChart.chartIndex, true);
            chartChart.setStrokeWidth(0);
            // The element name shows "图表区" during the update; outside the drawing layer it is
            // replaced below by the name for the current fill mode and handle size.
            ChartEditUtil.showElementName(mainControl, chartChart, "图表区");
            ChartUtils.fireChartChange(mainControl);
            //刷新整个视图
            ChartHelper.repaintCharts(mainControl, activeSheet, true);

            // The undo entry is committed as in ChartHelper.applyChartEdit. One path goes to the
            // owner's undo manager, one goes through the sheet formula path with the active
            // sheet's formula text and selection, and the last is fired on the surface's shape
            // mediator.
            if (ChartUtils.isChartSelectionKind()) {
                ChartHelper.commitChartEdit(chartChart.getSurface(),
                        chartChart.getOwnerObject(), action, "图表样式");
            } else if (chartChart.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(chartChart.getSurface(), action, "图表样式",
                        activeSheet.getFormulaText(), activeSheet.getSelectedIndices(), true,
                        true, true);
            } else {
                {
                    IShapeMediator shapeMediator = mainControl.getShapeMediator();
                    // The drawing document is refreshed first, but only when the shape model is a
                    // DocumentModel and ShapeUtil.busy is set.
                    if (shapeMediator != null && shapeMediator.getModel() != null &&
                            shapeMediator.getModel() instanceof DocumentModel && ShapeUtil.busy) {
                        DocumentModel documentModel = (DocumentModel) shapeMediator.getModel();
                        if (documentModel != null && documentModel.getDocument() != null) {
                            // 选中图表区对象后，编辑绘图层刷新
                            documentModel.getDocument().refreshDocument();
                        }
                    }
                }
                //注册为撤销恢复事件
                chartChart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "图表样式");
            }
            ObjectMediatorHub mediatorHub1 = mainControl.getMediatorHub();
            if (mediatorHub1 != null) {
                // The hub object under 27 is updated only when the hub returns one.
                if (mediatorHub1.invoke(27, null) != null) {
                    ((Updatable) mediatorHub1.invoke(27, null)).update();
                }
            }
            chartChart.setStrokeWidth(mode);
            if (!chartChart.isDrawingLayer()) {
                ChartEditUtil.showElementName(mainControl, chartChart,
                        ChartEditUtil.getElementName(chartChart, chartChart.getFillMode(), chartChart.getHandleSize()));
            }
            // Modes 3 and 6 are applied before the sheets are refreshed, so the refresh shows the
            // styled chart.
            chartChart.applyMode(3, false, -1);
            chartChart.applyMode(6, false, -1);
            chartChart.document.getSheets().refreshSheet();
        }
    }
}
