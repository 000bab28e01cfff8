/*
 * Builds a scrolling task-pane panel for formatting one chart axis: four stacked toggle headers
 * (axis options, tick marks, labels, number) each expand a sub-panel placed directly under it.
 * bindTarget must run first; it stores the settings, picks the axis descriptor from chartType,
 * fills the sub-panels and stacks everything with arrangePanels. Toggling a header re-stacks the
 * sections and then re-sizes them through doLayout and layoutPanels. Each section's expanded state
 * is written to UiState flags, and bindTarget reads those flags back, so the next bound axis
 * reopens the same sections. formatChanged copies the number panel's choice into the bound
 * settings and commits it as an undoable chart edit.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import ui.LayoutMetrics;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.chart.edit.ChartEditAction;
import app.chart.data.BorderEditor;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import doc.edit.ShapeEditor;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.system.AppContext2;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SheetLifecycle;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 *
 * 坐标轴选项和坐标轴格式
 */
public class ChartFormatPanel extends EPanel implements ITaskPanel, ActionListener, SheetLifecycle {

    private AppContext2 workbook;
    private JScrollPane scrollPane; //滚动支持面板
    private EPanel contentPanel;
    private ObjectTaskPane taskHost;
    private ToggleButton axisOptionBox; //坐标轴选项
    private ToggleButton tickOptionBox; //刻度线选项
    private ToggleButton labelOptionBox; //标签选项
    private ToggleButton numberOptionBox; //数字选项
    private AxisIntersectPanel categoryAxisPanel;
    private DateAxisPanel valueAxisPanel;
    private AxisScalePanel seriesAxisPanel;
    private AxisTickPanel gridlinePanel;
    private AxisLabelPanel labelPanel;
    private NumberFormatPanel numberFormatPanel;
    private AdjustableSettings axisItemFormat; //坐标轴格式
    /**
     * Reset to false at the start of each formatChanged pass and set to true when the format code,
     * the category or the linked flag differs; only a true value leads to a commit.
     */
    private Boolean changed;
    private int panelWidth; //面板宽度，不包括滚动按钮空间
    private ShapeEditor host;
    /**
     * Axis descriptor chosen in bindTarget from chartType. Its mode picks the axis-options
     * sub-panel: 2 uses the date/value panel, 1 uses the scale panel, and any other value uses the
     * intersect panel.
     */
    private AxisDescriptor series;
    /**
     * Selector in the range 0 to 4, set by bindTarget. Values 0, 2 and 4 take the mode-dependent
     * layouts in layoutPanels and arrangePanels. Values 1 and 3 always use the scale panel there.
     */
    private int chartType;

    public ChartFormatPanel(AppContext2 workbook, ObjectTaskPane taskHost) {
        this.workbook = workbook;
        this.taskHost = taskHost;
        buildUI();
    }

    /**
     * Creates the four headers at stacked y positions and creates each sub-panel once, guarded by
     * null checks. Sub-panels are only constructed here. arrangePanels decides which of them are
     * actually added to the content panel.
     */
    private void buildUI() {
        int x = LayoutMetrics.smallInset;
        int y = LayoutMetrics.topInset;

        contentPanel = new EPanel();
        contentPanel.added(this, x, y);

        scrollPane = new ScrollPane(contentPanel);
        add(scrollPane);
        EBeanUtilities.setBounds(scrollPane, contentPanel, x, y, scrollPane.getWidth(), scrollPane.getHeight());

        // Positions restart at the content panel's origin, and each header goes below the previous
        // one by that header's height.
        x = 0;
        y = 0;

        if (axisOptionBox == null) {
            axisOptionBox = new ToggleButton("\u5750\u6807\u8F74\u9009\u9879", null, false); //坐标轴选项
        }
        axisOptionBox.setActive(true);
        axisOptionBox.addActionListener(this);
        axisOptionBox.added(contentPanel, x, y);

        if (categoryAxisPanel == null) {
            categoryAxisPanel = new AxisIntersectPanel(contentPanel, workbook, taskHost);
        }
        if (valueAxisPanel == null) {
            valueAxisPanel = new DateAxisPanel(contentPanel, workbook, taskHost); //数值轴
        }
        if (seriesAxisPanel == null) {
            seriesAxisPanel = new AxisScalePanel(contentPanel, workbook, taskHost); //系列轴
        }
        y += axisOptionBox.getHeight();

        if (tickOptionBox == null) {
            tickOptionBox = new ToggleButton("\u523B\u5EA6\u7EBF", null, false); //刻度线
        }
        tickOptionBox.setActive(true);
        tickOptionBox.addActionListener(this);
        tickOptionBox.added(contentPanel, x, y);

        if (gridlinePanel == null) {
            gridlinePanel = new AxisTickPanel(contentPanel, 0, false, workbook, taskHost);
        }

        y += tickOptionBox.getHeight();

        if (labelOptionBox == null) {
            labelOptionBox = new ToggleButton("\u6807\u7B7E", null, false);
        }
        labelOptionBox.setActive(true);
        labelOptionBox.addActionListener(this);
        labelOptionBox.added(contentPanel, x, y);

        if (labelPanel == null) {
            labelPanel = new AxisLabelPanel(contentPanel, 0, false, workbook, taskHost);
        }

        y += labelOptionBox.getHeight();

        if (numberOptionBox == null) {
            numberOptionBox = new ToggleButton("\u6570\u5B57", null, false);
        }
        numberOptionBox.setActive(true);
        numberOptionBox.addActionListener(this);
        numberOptionBox.added(contentPanel, x, y);
        if (numberFormatPanel == null) {
            // The number panel is built against the active view of the workbook's active book, so
            // a book must be open when this panel is constructed.
            numberFormatPanel = new NumberFormatPanel(this, workbook.getMainControl().getActiveBook().getActiveView(), taskHost);
            numberFormatPanel.setChangeListener(this);
        }
    }

    /**
     * The target is cast to AdjustableSettings, so any other AxisSettings type throws here. Header
     * selection is restored from UiState before the axis is resolved. A chartType outside 0 to 4,
     * or a missing descriptor, returns early: series keeps its previous value and nothing is
     * re-stacked.
     */
    public void bindTarget(AxisSettings target, int chartType) {
        AxisSettings originalFormat = target;
        this.axisItemFormat = (AdjustableSettings) originalFormat;
        this.chartType = chartType;

        if (UiState.isReversed()) {
            axisOptionBox.setSelected(true);
        }
        if (UiState.isFixed()) {
            tickOptionBox.setSelected(true);
        }
        if (UiState.isIndented()) {
            labelOptionBox.setSelected(true);
        }
        if (UiState.isBordered()) {
            numberOptionBox.setSelected(true);
        }

        host = ChartUtils.getSelectedChart(workbook);
        ChartControl chartView = (ChartControl) host;
        switch (chartType) {
            case 0:
                series = chartView.getAuxHandles().getCategoryAxis(0);
                break;
            case 1:
                series = chartView.getAuxHandles().getAxis(0);
                break;
            case 2:
                series = chartView.getAuxHandles().getCategoryAxis(1);
                break;
            case 3:
                series = chartView.getAuxHandles().getAxis(1);
                break;
            case 4:
                series = chartView.getAuxHandles().getSeriesAxis(0);
                break;
            default:
                return;
        }
        if (series == null) {
            return;
        }

        // Both flags are false for any mode other than 1 or 2, and that case routes the settings
        // to the intersect panel below.
        boolean isXSeriesScaleFormat = series.getMode() == 1;
        boolean isYSeriesScaleFormat = series.getMode() == 2;
        // The tick-line format starts from the target's own weight and label. A linked cell range
        // may replace those values, and the reference check below may force the weight to -1.
        FormatSettings tickLineFormat = new FormatSettings(workbook);
        tickLineFormat.setWeight(originalFormat.getWeight());
        tickLineFormat.setLabel(originalFormat.getLabel());

        FormatSettings labelFormat = new FormatSettings(workbook);
        CellStyle2 r;
        // chartType 1 sets both flags, 3 sets only the Y flag, 0 sets only the X flag, and 2 and 4
        // set neither. The flags decide which cell range BorderEditor looks up.
        boolean doForYBase = (chartType == 1 || chartType == 3);
        boolean doForXBase = (chartType == 1 || chartType == 0);
        if ((r = BorderEditor.getCellRange(originalFormat.document, originalFormat.chartIndex, doForYBase, doForXBase)) != null) {
            labelFormat.setWeight(r.weight);
            labelFormat.setLabel(r.label);
            // The range's weight and label reach the tick-line format only for a linked target and
            // a chartType other than 4. In addition, the series must be unmarked, or marked with
            // origin X equal to 5 while chartType is 0.
            if (originalFormat.isLinked()
                    && ((!series.isMarked()
                    || series.isMarked() && chartView.getOriginX() == 5 && chartType == 0))
                    && chartType != 4) {
                tickLineFormat.setWeight(r.weight);
                tickLineFormat.setLabel(r.label);
            }
        } else {
            labelFormat.setWeight(0);
            labelFormat.setLabel(null);
        }

        // bs holds when the reference check reports no invalid reference and chartType is not 4.
        // Together with a read result of -1, it forces the tick-line weight to -1.
        boolean bs = !BorderEditor.isReferenceInvalid(originalFormat.document, originalFormat.chartIndex, doForYBase, doForXBase, -1, false, false) && chartType != 4;
        int widthPt = CommonKit.read(originalFormat.document, originalFormat.chartIndex, 131072, chartType, 25);
        if (bs && widthPt == -1) {
            tickLineFormat.setWeight(-1);
        }

        // Exactly one axis-options panel is bound: mode 2 goes to valueAxisPanel, mode 1 to
        // seriesAxisPanel, and every other mode to categoryAxisPanel. The tick and label panels
        // always receive the target and the series.
        if (categoryAxisPanel != null && !isXSeriesScaleFormat && !isYSeriesScaleFormat) {
            categoryAxisPanel.bindSettings(originalFormat, series.getMode());
        } // 类轴
        if (valueAxisPanel != null && !isXSeriesScaleFormat && isYSeriesScaleFormat) {
            valueAxisPanel.setSettings(originalFormat);
        } //数值轴
        if (seriesAxisPanel != null && isXSeriesScaleFormat && !isYSeriesScaleFormat) {
            seriesAxisPanel.setAxisModel(originalFormat);
        } //X序列轴
        if (gridlinePanel != null) {
            gridlinePanel.bind(originalFormat, series);
        } //主次要刻度线
        if (labelPanel != null) {
            labelPanel.bind(originalFormat, series);
        } //刻度标签
        if (numberFormatPanel != null) {
            // The listener is detached while setFormat fills the panel, so any change notification
            // raised during filling does not reach this panel. It is attached again afterwards.
            numberFormatPanel.clearChangeListener(this);
            numberFormatPanel.setFormat(originalFormat, tickLineFormat, originalFormat.isLinked(), false);
            numberFormatPanel.setChangeListener(this);
        }
        // Adds or removes sub-panels according to the header states restored above.
        arrangePanels();
    }

    @Override
    public void doLayout() {
        // The content panel takes the task host's width and this panel's height. The scroll pane
        // is inset from it by largeGap and verticalGap. panelWidth, the header width used by
        // arrangePanels, is the content width less the scroll bar.
        contentPanel.setSize(taskHost.getWidth(), getHeight());
        scrollPane.setSize(contentPanel.getWidth() - LayoutMetrics.largeGap, contentPanel.getHeight() - LayoutMetrics.verticalGap);

        panelWidth = contentPanel.getWidth() - LayoutMetrics.scrollBarWidth;
        layoutPanels();
    }

    /**
     * 在改变面板大小的时候布局面板组件
     */
    private void layoutPanels() {
        // Minimum scroll sizes are chosen by the first selected header in the order axis, label,
        // number, tick, which is not the visual order. For example, chartType 0 with mode 2 and
        // the axis header open gives DPIAdjust(326) by DPIAdjust(346). With nothing open, the size
        // is DPIAdjust(115) by DPIAdjust(135).
        int x = 0;
        int y = 0;
        int scrollWidth = 0, scrollHeight = 0;
        if (axisOptionBox.isSelected()) {
            scrollWidth = chartType == 0 || chartType == 4 || chartType == 2 ?
                    (series.getMode() == 2 ? UIConstants.DPIAdjust(326) : series.getMode() == 1 ? UIConstants.DPIAdjust(280) : UIConstants.DPIAdjust(262))
                    : UIConstants.DPIAdjust(280);
            scrollHeight = chartType == 0 || chartType == 4 || chartType == 2 ?
                    (series.getMode() == 2 ? UIConstants.DPIAdjust(346) : series.getMode() == 1 ? UIConstants.DPIAdjust(300) : UIConstants.DPIAdjust(282))
                    : UIConstants.DPIAdjust(300);
        } else if (labelOptionBox.isSelected()) { //标签
            scrollWidth = chartType == 0 || chartType == 4 || chartType == 2 ?
                    UIConstants.DPIAdjust(296) : UIConstants.DPIAdjust(265);
            scrollHeight = chartType == 0 || chartType == 4 || chartType == 2 ?
                    UIConstants.DPIAdjust(316) : UIConstants.DPIAdjust(283);
        } else if (numberOptionBox.isSelected()) { //数字
            scrollWidth = UIConstants.DPIAdjust(265);
            scrollHeight = UIConstants.DPIAdjust(283);
        } else if (tickOptionBox.isSelected()) { //刻度线
            scrollWidth = chartType == 0 || chartType == 4 || chartType == 2 ?
                    UIConstants.DPIAdjust(235) : UIConstants.DPIAdjust(156);
            scrollHeight = chartType == 0 || chartType == 4 || chartType == 2  ?
                    UIConstants.DPIAdjust(256) : UIConstants.DPIAdjust(174);
        } else { //坐标轴选项
            scrollWidth = UIConstants.DPIAdjust(115);
            scrollHeight = UIConstants.DPIAdjust(135);
        }
        //滚动宽度
        int tempContentPanelWidth = contentPanel.getWidth() <= scrollHeight  //当客户端窗口小于指定的最小界限，
                ? scrollHeight : contentPanel.getWidth(); //使用指定的最小宽度作为panel宽度
        // The width goes to the same axis-options panel that arrangePanels shows: the one chosen
        // by mode for chartType 0, 2 and 4, and the scale panel for 1 and 3.
        if (chartType == 0 || chartType == 4 || chartType == 2) {
            if (series.getMode() == 2) {
                valueAxisPanel.relayout(tempContentPanelWidth);
            } else if (series.getMode() == 1) {
                seriesAxisPanel.layoutFields(tempContentPanelWidth);
            } else {
                categoryAxisPanel.setPanelWidth(tempContentPanelWidth);
            }
        } else if (chartType == 1 || chartType == 3) {
            seriesAxisPanel.layoutFields(tempContentPanelWidth);
        }
        gridlinePanel.layoutChildren(tempContentPanelWidth);
        labelPanel.resizeContent(tempContentPanelWidth);
        numberFormatPanel.layoutForWidth(tempContentPanelWidth); //布局数字面板
        // The number section is last in the stack, so the content height ends at the bottom of the
        // number panel when it is open, or at the number header's top plus metric13 when it is
        // closed.
        int tempContentPanelHeight = numberOptionBox.isSelected() ?
                numberFormatPanel.getY() + numberFormatPanel.getPreferredHeight() : numberOptionBox.getY() + SizeConstants.metric13;

        //当滚动面板高度大于可用客户端高度时显示滚动按钮
        scrollWidth = (tempContentPanelHeight >= contentPanel.getHeight()) ?
                scrollWidth - LayoutMetrics.scrollBarWidth : scrollWidth;
        //设置滚动面板大小
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        contentPanel.setSize(tempContentPanelWidth, tempContentPanelHeight);
        // The preferred width drops by the scroll bar width when the content is at least as tall
        // as the visible area, which leaves room for the vertical bar.
        contentPanel.setPreferredSize(new Dimension(scrollWidth, tempContentPanelHeight));
        resizeOptionBoxes(tempContentPanelWidth); //重新调整选项面板的宽度
    }

    /**
     * The width is first passed through DPIAdjust, then reduced by DPIAdjust(46). For example, 300
     * becomes DPIAdjust(300) - DPIAdjust(46). This replaces the panelWidth that arrangePanels gave
     * each header.
     */
    public void resizeOptionBoxes(int tempContentPanelWidth) {
        tempContentPanelWidth = UIConstants.DPIAdjust(tempContentPanelWidth);
        final int optionWidth = tempContentPanelWidth - UIConstants.DPIAdjust(46);
        axisOptionBox.setSize(optionWidth, SizeConstants.metric13);
        tickOptionBox.setSize(optionWidth, SizeConstants.metric13);
        labelOptionBox.setSize(optionWidth, SizeConstants.metric13);
        numberOptionBox.setSize(optionWidth, SizeConstants.metric13);
    }

    /**
     * Needs a non-null series, so bindTarget must have resolved an axis first. Each open sub-panel
     * is placed at its header's y, which advances y by the sub-panel height minus metric13. Adding
     * verticalGap plus the header height then makes the net step the sub-panel height plus the
     * gap. For example, a 200-pixel panel moves the next header down by 200 + verticalGap.
     */
    private void arrangePanels() {
        int x = 0, y = 0;

        EBeanUtilities.setBounds(axisOptionBox, contentPanel, x, y, panelWidth, SizeConstants.metric13);
        if (axisOptionBox.isSelected()) {
            // All three axis panels are removed before one is added, so a change of mode or
            // chartType never leaves the previous axis panel in place.
            UiState.setReversed(true);
            contentPanel.remove(valueAxisPanel);
            contentPanel.remove(seriesAxisPanel);
            contentPanel.remove(categoryAxisPanel);
            if (chartType == 0 || chartType == 4 || chartType == 2) {
                if (series.getMode() == 2) {
                    EBeanUtilities.added(valueAxisPanel, contentPanel, x, y, contentPanel.getWidth(), valueAxisPanel.getPanelHeight());
                    y += valueAxisPanel.getHeight() - SizeConstants.metric13;
                } else if (series.getMode() == 1) {
                    EBeanUtilities.added(seriesAxisPanel, contentPanel, x, y, contentPanel.getWidth(), seriesAxisPanel.getPreferredHeight());
                    y += seriesAxisPanel.getHeight() - SizeConstants.metric13;
                } else {                                       // 类轴
                    EBeanUtilities.added(categoryAxisPanel, contentPanel, x, y, contentPanel.getWidth(), categoryAxisPanel.getPreferredHeight());
                    y += categoryAxisPanel.getHeight() - SizeConstants.metric13;
                }
            } else if (chartType == 1 || chartType == 3) {
                EBeanUtilities.added(seriesAxisPanel, contentPanel, x, y, contentPanel.getWidth(), seriesAxisPanel.getPreferredHeight());
                y += seriesAxisPanel.getHeight() - SizeConstants.metric13;
            }
        } else {
            // When collapsed, only the axis panel matching the current chartType and mode is
            // removed.
            UiState.setReversed(false);
            if (chartType == 0 || chartType == 4 || chartType == 2) {
                if (series.getMode() == 2) {
                    contentPanel.remove(valueAxisPanel);
                } else if (series.getMode() == 1) {
                    contentPanel.remove(seriesAxisPanel);
                } else {                                       // 类轴
                    contentPanel.remove(categoryAxisPanel);
                }
            } else if (chartType == 1 || chartType == 3) {
                contentPanel.remove(seriesAxisPanel);
            }
        }
        y += LayoutMetrics.verticalGap + axisOptionBox.getHeight();
        EBeanUtilities.setBounds(tickOptionBox, contentPanel, x, y, panelWidth, SizeConstants.metric13);
        if (tickOptionBox.isSelected()) {
            UiState.setFixed(true);
            EBeanUtilities.added(gridlinePanel, contentPanel, x, y, contentPanel.getWidth(), gridlinePanel.getTotalHeight());
            y += gridlinePanel.getHeight() - SizeConstants.metric13;
        } else {
            UiState.setFixed(false);
            contentPanel.remove(gridlinePanel);
        }
        y += LayoutMetrics.verticalGap + tickOptionBox.getHeight();
        EBeanUtilities.setBounds(labelOptionBox, contentPanel, x, y, panelWidth, SizeConstants.metric13); //刻度标签
        if (labelOptionBox.isSelected()) {
            UiState.setIndented(true);
            EBeanUtilities.added(labelPanel, contentPanel, x, y, contentPanel.getWidth(), labelPanel.getContentHeight());
            y += labelPanel.getHeight() - SizeConstants.metric13;
        } else {
            UiState.setIndented(false);
            contentPanel.remove(labelPanel);
        }
        y += LayoutMetrics.verticalGap + labelOptionBox.getHeight();
        EBeanUtilities.setBounds(numberOptionBox, contentPanel, x, y, panelWidth, SizeConstants.metric13); //数字
        if (numberOptionBox.isSelected()) {
            UiState.setBordered(true);
            EBeanUtilities.added(numberFormatPanel, contentPanel, x, y, contentPanel.getWidth(), numberFormatPanel.getPreferredHeight());
            y += numberFormatPanel.getHeight() - SizeConstants.metric13;
        } else {
            UiState.setBordered(false);
            contentPanel.remove(numberFormatPanel);
        }
        // Forces the content panel to refresh after components were added or removed.
        contentPanel.updateUI();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sections are added or removed before doLayout computes sizes, because layoutPanels reads
        // the resulting component positions.
        arrangePanels();
        doLayout();
    }

    public ToggleButton getAxisOptionBox() {
        return axisOptionBox;
    }

    public ToggleButton getTickOptionBox() {
        return tickOptionBox;
    }

    public ToggleButton getLabelOptionBox() {
        return labelOptionBox;
    }

    public ToggleButton getNumberOptionBox() {
        return numberOptionBox;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    public EPanel getContentPanel() {
        return contentPanel;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    /**
     * Each field is null-checked because willBeRemoved clears them.
     */
    public void disableAll() {
        if (scrollPane != null) {
            scrollPane.setEnabled(false);
        }
        if (contentPanel != null) {
            contentPanel.setEnabled(false);
        }
        if (axisOptionBox != null) {
            axisOptionBox.setEnabled(false);
        }
        if (categoryAxisPanel != null) {
            categoryAxisPanel.setEnabled(false);
        }
        if (tickOptionBox != null) {
            tickOptionBox.setEnabled(false);
        }
        if (gridlinePanel != null) {
            gridlinePanel.setEnabled(false);
        }
        if (labelOptionBox != null) {
            labelOptionBox.setEnabled(false);
        }
        if (labelPanel != null) {
            labelPanel.setEnabled(false);
        }
        if (numberOptionBox != null) {
            numberOptionBox.setEnabled(false);
        }
    }

    @Override
    public void willBeRemoved() {
        if (scrollPane != null) {
            scrollPane = null;
        }
        if (contentPanel != null) {
            contentPanel = null;
        }
        if (axisOptionBox != null) {
            axisOptionBox.removeActionListener(this);
            axisOptionBox = null;
        }
        if (categoryAxisPanel != null) {
            categoryAxisPanel = null;
        }
        if (tickOptionBox != null) {
            tickOptionBox.removeActionListener(this);
            tickOptionBox = null;
        }
        if (gridlinePanel != null) {
            gridlinePanel = null;
        }
        if (labelOptionBox != null) {
            labelOptionBox.removeActionListener(this);
            labelOptionBox = null;
        }
        if (labelPanel != null) {
            labelPanel = null;
        }
        if (numberOptionBox != null) {
            numberOptionBox.removeActionListener(this);
            numberOptionBox = null;
        }
        if (numberFormatPanel != null) {
            numberFormatPanel = null;
        }
        EBeanUtilities.clearComponent(this);
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int index, Object params) {
        return null;
    }

    @Override
    public void formatChanged() {
        ChartControl chartView = ChartAccess.getChartViewWith(workbook, false, true);
        if (chartView != null) {
            SpreadsheetView book = chartView.document.getBinder().getActiveSheet();
            // go on unless the view is protected without flag 0x2000
            if (book == null || book.getActiveSheet() == null ||
                    !book.getActiveSheet().isShapeSelected() || (book.getActiveSheet().getProtectionFlags() & 0x2000) != 0) {

                ChartEditAction undoAction = ChartActions.createEditAction(chartView, false, new int[]{chartView.chartIndex});
                changed = false;
                // A category of -1 marks the settings as unformatted. Inside this block, the
                // linked flag is copied only when the number panel is not indeterminate.
                if (!numberFormatPanel.getFormatCode().equals(axisItemFormat.getFormatCode()) || numberFormatPanel.getCategory() != axisItemFormat.category) {
                    axisItemFormat.setCategory(numberFormatPanel.getCategory());
                    axisItemFormat.setFormatCode(numberFormatPanel.getFormatCode());
                    axisItemFormat.setUnformatted(numberFormatPanel.getCategory() == -1);

                    if (!numberFormatPanel.isIndeterminate()) //不确定
                        axisItemFormat.setLinked(numberFormatPanel.isLinked());
                    axisItemFormat.setUnformatted(numberFormatPanel.getCategory() == -1);
                    axisItemFormat.setIndeterminate(numberFormatPanel.isIndeterminate());
                    changed = true;
                }
                // The linked flag is compared on its own as well, so a change to linking alone
                // also counts as a change.
                if (axisItemFormat.isLinked() != numberFormatPanel.isLinked()) {
                    axisItemFormat.setLinked(numberFormatPanel.isLinked());
                    changed = true;
                }
                // The commit takes one of three routes: a chart selection commits through
                // ChartHelper, a drawing layer applies the edit over the sheet's selected indices,
                // and anything else fires an undoable edit through the shape mediator.
                if (axisItemFormat.hasChart() && changed) {
                    if (ChartUtils.isChartSelectionKind()) {
                        ChartHelper.commitChartEdit(chartView.getSurface(), chartView.getOwnerObject(), undoAction, "\u66F4\u6539\u8BBE\u7F6E\u683C\u5F0F");
                    } else if (chartView.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(chartView.getSurface(), undoAction, "\u66F4\u6539\u8BBE\u7F6E\u683C\u5F0F",
                                book.getPath(), book.getSelectedIndices(),
                                true, true, true);
                    } else {
                        chartView.getSurface().getShapeMediator().fireUndoableEditUpdate(undoAction, "\u66F4\u6539\u8BBE\u7F6E\u683C\u5F0F");
                    }
                    if (axisItemFormat.isLinked()) {
                        // A linked format rebuilds the task host's panels after the commit.
                        taskHost.rebuildPanels();
                    }
                    CommonKit.setModified(chartView.document, chartView.chartIndex, true);
                    chartView.setShowHandles(true);
                    chartView.pack();
                    chartView.document.getBinder().refreshView();
                }
            }
        }
    }
}
