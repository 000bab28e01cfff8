/*
 * Builds a Swing panel for an axis's tick settings: a tick-interval text field and two combo boxes
 * for major and minor tick mark types, all placed by absolute coordinates. bind stores the
 * settings model and chart descriptor, then layoutComponents works out the row positions and
 * updateFields loads the current values. layoutChildren must run after bind, since it reuses those
 * cached rows to place the controls for a given width. A combo selection, or an interval typed and
 * confirmed with Enter or focus loss, goes through applyInterval, which writes the model and, for
 * a tick type change that alters it, records an undoable edit, repaints the chart and marks the
 * document modified.
 */
package app.chart.axis;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.chartlayout.LayoutSpacing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * 坐标轴刻度设置面板。
 * <p>
 * 该面板负责管理刻度标记间隔、主/次刻度线类型的设置。
 */
public class AxisTickPanel extends EPanel implements ITaskPanel, ActionListener, FocusListener, KeyListener {

    private int tickValue;

    private static final int GAP_SIZE = 2;
    private static final int ROW_HEIGHT = 32;

    /** 坐标轴类型标识。 */
    private int axisType;
    /** 所属的任务面板容器，用于焦点回归。 */
    private ObjectTaskPane owner;

    private ETextArea tickText;
    private ELabel majorLabel;
    private ELabel minorLabel;
    /** 刻度间隔输入框。 */
    private ETextField intervalField;
    private ETPComboBox majorCombo;
    private ETPComboBox minorCombo;

    /**
     * Combo entries follow this order, so the selected entry's index (0 to 3) is the tick type
     * value handed to applyInterval.
     */
    private String[] typeNames = {"无", "外部", "内部", "交叉"};

    /** 是否只读状态。 */
    private boolean readOnly;

    private AxisSettings model;
    private AxisDescriptor chart;
    private AppContext2 system;

    /** 缓存的刻度间隔值。 */
    private int currentValue;
    /** 布局缓存，用于绝对定位组件。 */
    private int startY;
    private int majorY;
    private int minorY;
    private int totalHeight;

    /**
     * 创建坐标轴刻度面板。
     *
     * @param parent   父级面板（未使用）
     * @param axisType 轴类型标识
     * @param artMode  是否只读
     * @param system   应用上下文，用于访问图表管理接口
     * @param owner    所属任务面板，用于焦点返回
     */
    public AxisTickPanel(EPanel parent, int axisType, boolean artMode, AppContext2 system, ObjectTaskPane owner) {
        this.axisType = axisType;
        this.readOnly = artMode;
        this.system = system;
        this.owner = owner;
        initComponents();
    }

    private void initComponents() {
        // Only the combos are added here; the label, text area and interval field are attached by
        // layoutComponents through added(), at their computed positions.
        setLayout(null);
        tickText = new ETextArea("标记间隔", -1, -1, false);
        intervalField = new ETextField("", LayoutSpacing.FIELD_COLUMNS + LayoutSpacing.COLUMN_PADDING * 2);
        intervalField.addFocusListener(this);
        intervalField.addKeyListener(this);
        majorLabel = new ELabel("主要类型");
        majorCombo = new ETPComboBox(typeNames);
        majorCombo.addActionListener(this);
        add(majorCombo);
        minorLabel = new ELabel("次要类型");
        minorCombo = new ETPComboBox(typeNames);
        minorCombo.addActionListener(this);
        add(minorCombo);
    }

    private void layoutComponents() {
        setLayout(null);
        // The first row starts one line height plus INSET_X below the top edge.
        int y = 0 + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.INSET_X;

        startY = y;
        int x = LayoutMetrics.LEFT_MARGIN;

        // Assumes the bound model is an AdjustableSettings; any other AxisSettings subtype fails
        // this cast.
        int type = ((AdjustableSettings) this.model).axisKind;

        int tickLabelVisibility = model.getTypeCode();
        boolean condition = chart.getMode() == 2 ? true : false;
        // The interval row is shown only when the chart mode is not 2, and either axisKind is 4,
        // or axisKind is 0 or 2 with a type code other than 4 or 8. For example, axisKind 2 with
        // type code 8 skips it.
        if (!condition && ((type == 0 || type == 2) && tickLabelVisibility != 4 && tickLabelVisibility != 8 || type == 4)) {
            // 刻度标记间隔
            tickText.added(this, x, y);
            intervalField.added(this, x + LayoutMetrics.LABEL_WIDTH, y);
            y += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.INSET_X + LayoutMetrics.INSET_Y;
        }
        // With the interval row shown, y has already moved down one row (LINE_HEIGHT + INSET_X +
        // INSET_Y), so the major row sits beneath it. Otherwise y still equals startY and the
        // major row takes the first slot.
        majorY = !condition && ((type == 0 || type == 2) && tickLabelVisibility != 4 && tickLabelVisibility != 8 || type == 4)
            ? y : startY;

        // 主要间隔类型
        majorLabel.added(this, x, y);
        EBeanUtilities.setBounds(majorCombo, this, x + LayoutMetrics.LABEL_WIDTH, y, SizeConstants.metric30 * 2, SizeConstants.metric4);
        minorY = y + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.INSET_X + LayoutMetrics.INSET_Y;

        // 次要间隔类型
        minorLabel.added(this, x, minorY);
        EBeanUtilities.setBounds(minorCombo, this, x + LayoutMetrics.LABEL_WIDTH, minorY, SizeConstants.metric30 * 2, SizeConstants.metric4);
        // The height ends at the bottom of the minor combo, which is the last row.
        totalHeight = minorY + SizeConstants.metric4;
    }

    /**
     * 绑定坐标轴数据模型并刷新界面。
     *
     * @param model 坐标轴配置
     * @param chart 图表描述对象
     */
    public void bind(AxisSettings model, AxisDescriptor chart) {
        this.model = model;
        this.chart = chart;
        layoutComponents();
        updateFields();
    }

    private void updateFields() {
        // Listeners are detached while values are loaded, so the programmatic setSelectedItem
        // calls do not reach actionPerformed and write back to the chart.
        majorCombo.removeActionListener(this);
        minorCombo.removeActionListener(this);
        if (axisType == 0) {
            boolean p = chart.isReadOnly();
            if (readOnly || p) {
                intervalField.setEnabled(false);
            }
            float v = model.getTickInterval();
            // A whole-number interval is shown without a fraction: 5.0 displays as "5", while 2.5
            // displays as "2.5".
            if (v - (int) v == 0) {
                intervalField.setText(String.valueOf((int) v));
            } else {
                intervalField.setText(String.valueOf(v));
            }
            if (chart.isRestricted() && !ChartUtil.allowsInterval(model.chartData, model.axisData)) {
                intervalField.setEnabled(false);
            } else {
                intervalField.setEnabled(true);
            }
            currentValue = model.getTickInterval();
            majorCombo.setSelectedItem(model.getMajorTickType());
            minorCombo.setSelectedItem(model.getMinorTickType());
            // For type code 7, any nonzero stored major type is shown with the combo set to 3
            // instead.
            if (model.getTypeCode() == 7 && model.getMajorTickType() != 0) {
                majorCombo.setSelectedItem(3);
            }
        }
        majorCombo.addActionListener(this);
        minorCombo.addActionListener(this);
    }

    /**
     * 重新排布内部控件的水平位置，通常在容器宽度发生变化时调用。
     *
     * @param width 可用宽度
     */
    public void layoutChildren(int width) {
        // The height comes from layoutComponents, so bind must have run first.
        setSize(width, getTotalHeight());

        // x is the right-hand inset used when controls are right-aligned to the panel width.
        int x = UIConstants.DPIAdjust(46), x1 = 0;
        int w = EBeanUtilities.getTextWidth("标记间隔", UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(2),
            tempW = w,
            tempH = LayoutMetrics.LEFT_MARGIN;
        int x2 = EBeanUtilities.getTextWidth("主要类型", UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(2);
        // On panels up to 275 scaled pixels wide, the interval caption gets height metric4 and
        // loses LEFT_MARGIN of width, but only if it is currently wider than the "主要类型" caption.
        if (getWidth() <= UIConstants.DPIAdjust(275) && tickText.getWidth() > x2) {
            tempH = SizeConstants.metric4;
            tempW -= LayoutMetrics.LEFT_MARGIN;
        }
        // 刻度标记间隔
        EBeanUtilities.setBounds(tickText, this, LayoutMetrics.LEFT_MARGIN, startY, tempW, tempH);

        x1 = UIConstants.DPIAdjust(210) - intervalField.getWidth();
        // Up to 256 scaled pixels the field sits at a fixed x of 210 minus its width. Wider panels
        // right-align it: at width 300 with a 60-wide field, x = 300 - 46 - 60 = 194 (scale 1).
        if (getWidth() <= UIConstants.DPIAdjust(256)) {
            tempW = x1;
        } else {
            tempW = getWidth() - x - intervalField.getWidth();
        }
        EBeanUtilities.setBounds(intervalField, this, tempW, startY, intervalField.getWidth(), SizeConstants.metric4);

        // 主要间隔类型
        if (((AdjustableSettings) this.model).axisKind == 0 || (((AdjustableSettings) model).axisKind == 4)) {

            if (getWidth() <= UIConstants.DPIAdjust(225)) {
                x2 = UIConstants.DPIAdjust(127);
            } else {
                x2 = getWidth() - x - majorCombo.getWidth();
            }
        } else {
            if (getWidth() <= UIConstants.DPIAdjust(174)) {
                x2 = UIConstants.DPIAdjust(76);
            } else {
                x2 = getWidth() - x - majorCombo.getWidth();
            }
        }
        EBeanUtilities.setBounds(majorCombo, this, x2, majorY, majorCombo.getWidth(), SizeConstants.metric4);
        // 次要间隔类型
        EBeanUtilities.setBounds(minorCombo, this, x2, minorY, minorCombo.getWidth(), SizeConstants.metric4);
    }

    /**
     * 返回面板推荐的总高度。
     */
    public int getTotalHeight() {
        return totalHeight;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == majorCombo) {
            // Both combos report their selection as an index into typeNames.
            applyInterval(0, majorCombo.getIndex(majorCombo.getSelectedItem()));
        }
        if (obj == minorCombo) {
            applyInterval(1, minorCombo.getIndex(minorCombo.getSelectedItem()));
        }
    }

    /**
     * 将刻度线设置应用到当前图表，并写入撤销记录。
     *
     * @param index 目标配置索引
     * @param value 设置值
     */
    private void applyInterval(int index, int value) {
        // Works on the chart found through the application context, not on the chart field passed
        // to bind. Nothing happens when no chart view is available.
        ChartControl chart = ChartAccess.getChartViewWith(system, false, true);

        if (chart != null) {
            SpreadsheetView view = chart.document.getBinder().getActiveSheet();
            if (view != null) {
                // The change is dropped when the active sheet has a shape selected and bit 0x2000
                // of its protection flags is clear.
                if (view.getActiveSheet() != null && view.getActiveSheet().isShapeSelected() && (view.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                    return;
                }
            }
            // The edit action is created before the model changes, so it can serve as the undo
            // record for the change made below.
            ChartEditAction undo = ChartActions.createEditAction(chart, false, new int[]{chart.chartIndex});
            // Only major and minor type changes set isAdd, which gates the commit block below.
            boolean isAdd = false;
            if (index == 0) {
                this.model.setMajorTickType(value);
                isAdd = true;
            } else if (index == 1) {
                // When the chart's originX is 7, minor values 1 and 2 are ignored: the model is
                // not written and nothing is committed.
                boolean condition = chart.getOriginX() == 7 && (value == 1 || value == 2) ? true : false;
                if (!condition) {
                    this.model.setMinorTickType(value);
                    isAdd = true;
                }
            } else if (index == 2) {
                this.model.setTickInterval(value);
            }

            // The undo record is sent by one of three routes, depending on whether a chart
            // selection is active, the chart is on a drawing layer, or neither.
            if (this.model.hasChanged() && isAdd) {
                if (ChartUtils.isChartSelectionKind()) {
                    ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), undo,
                        "\u66f4\u6539\u523b\u5ea6\u7ebf");
                } else if (chart.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(chart.getSurface(), undo,
                        "\u66f4\u6539\u523b\u5ea6\u7ebf",
                        view.getPath(),
                        view.getSelectedIndices(), true, true, true);
                } else {
                    chart.getSurface().getShapeMediator().fireUndoableEditUpdate(undo,
                        "\u66f4\u6539\u523b\u5ea6\u7ebf");
                }
                // After committing, the chart is repainted, the document is flagged modified and
                // the view is refreshed, then focus goes back to the owning task pane.
                chart.repaint();
                CommonKit.setModified(chart.document, chart.chartIndex, true);
                chart.document.getBinder().refreshView();

                owner.restoreFocusToView();
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e == null) {
            return;
        }
        // Enter confirms the interval the same way losing focus does.
        if (e.getKeyChar() == '\n') {
            commitInput(e.getSource());
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e == null) {
            return;
        }
        Object source = e.getSource();
        // Focus loss is one of the two ways a typed interval gets applied; the other is Enter in
        // keyTyped.
        commitInput(source);
    }

    /**
     * 统一处理文本框失焦或按下回车后的值校验。
     *
     * @param source 事件来源控件
     */
    private void commitInput(Object source) {
        if (source == null) {
            return;
        }
        Object temp = null;
        if (source == intervalField) {
            String text = intervalField.getText();
            try {
                // Integer.valueOf takes only whole numbers, so input such as "2.5" or an empty
                // field goes to the NumberFormatException branch.
                int index = Integer.valueOf(text);
                // Accepted intervals run from 1 to 31999; "0" or "40000" shows a message and
                // restores the model's value.
                if (index >= 1 && index <= 31999) {
                    applyInterval(2, index);
                } else {
                    // Focus is requested back before the message, so the user stays on the
                    // rejected field.
                    intervalField.requestFocus();
                    MessageBox.show("w10561");
                    intervalField.setText(String.valueOf(this.model.getTickInterval()));
                }
            } catch (NumberFormatException e) {
                intervalField.requestFocus();
                MessageBox.show("w10085");
                intervalField.setText(String.valueOf(this.model.getTickInterval()));
            }
            return;
        }
    }

    /**
     * 解绑模型引用以释放资源。
     */
    public void unbind() {
        // Later calls that read the model, such as commitInput or updateFields, need a new bind
        // first.
        model = null;
    }

    @Override
    public JComponent getComponent() {
        // Returns no separate component, and getMinHeight reports 0, so sizing relies on
        // getTotalHeight and layoutChildren.
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object value) {
        return null;
    }
}
