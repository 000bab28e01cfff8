/*
 * Builds the axis-crossing panel of a chart task pane and pushes each user change straight into
 * the bound chart as an undoable edit. bindSettings must run first: it stores the
 * AdjustableSettings and mode, rebuilds the components, lays them out and loads their state.
 * Radio-group selections, the reverse-order check box, and Enter or focus loss in the number field
 * all lead to applyChange. applyChange picks the setting by an action code, commits the edit
 * through one of three paths and refreshes the task pane. The number is treated as the value
 * crossing in mode 3, or in mode 0 on an XY chart, and as the category crossing otherwise.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;
import ui.LayoutMetrics;
import uimetrics.chart.FieldMetrics;
import uimetrics.chart.LayoutSpacing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

// 纵坐标轴交叉及坐标轴位置设置面板
public class AxisIntersectPanel extends EPanel implements ITaskPanel, ActionListener, FocusListener, KeyListener,
        EButtonGroupListener {
    /**
     * Host panel: its width positions the number field in setPanelWidth, and its visibility
     * decides whether focus loss commits.
     */
    private EPanel parentPanel;

    private ELabel axisLabel, positionLabel;
    private ObjectTaskPane updater;
    private ERadioButton autoRadio, categoryRadio, maxCategoryRadio;
    private ERadioButton onTickRadio, betweenTicksRadio;
    private EButtonGroup axisGroup, positionGroup;
    private ETextField valueField;
    /**
     * Assigned by bindSettings; layout, loading and every commit read it, so nothing here works
     * before that call.
     */
    private AdjustableSettings settings;
    private ECheckBox reverseCheck;
    /**
     * Compared against 0 and 3 to choose between the value crossing and the category crossing.
     */
    private int mode;
    /**
     * Y of the first crossing radio row, recorded only by the non-XY layout; setPanelWidth places
     * the number field one row below it.
     */
    private int fieldY;
    /**
     * Bottom edge of the last laid-out component, which is the basis for getPreferredHeight.
     */
    private int contentHeight;
    private AppContext2 context;

    public AxisIntersectPanel(EPanel panel, AppContext2 context, ObjectTaskPane updater) {
        parentPanel = panel;
        this.context = context;
        this.updater = updater;
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    /**
     * Creates fresh components on every bindSettings call, after removeAll has cleared the old
     * ones; both button groups report selections to this panel's selected method.
     */
    public void initComponents() {
        setBorder(null);
        axisLabel = new ELabel("纵坐标轴交叉");
        autoRadio = new ERadioButton(" 自动(O)", true, 'O');
        categoryRadio = new ERadioButton(" 分类标签(E)", false, 'E');
        maxCategoryRadio = new ERadioButton(" 最大分类(G)", false, 'G');
        axisGroup = new EButtonGroup(new ERadioButton[] { autoRadio, categoryRadio, maxCategoryRadio }, null, this);
        valueField = new ETextField("", FieldMetrics.FIELD_WIDTH);
        positionLabel = new ELabel("坐标轴位置");
        onTickRadio = new ERadioButton(" 在刻度线上(K)", true, 'K');
        betweenTicksRadio = new ERadioButton(" 刻度线之间(W)", false, 'W');
        positionGroup = new EButtonGroup(new ERadioButton[] { onTickRadio, betweenTicksRadio }, null, this);
        reverseCheck = new ECheckBox("逆序类别(C)", false, 'C', null);
        reverseCheck.addActionListener(this);
    }

    /**
     * Stacks components top-down, starting one label height below the top. XY charts get only the
     * reverse-order check box. Other charts also get the crossing group, with its number field
     * beside the second radio, and the tick-position group. The field's focus and key listeners
     * are attached only in that branch.
     */
    public void layoutComponents() {
        int height = FieldMetrics.LABEL_HEIGHT;
        int startX = LayoutMetrics.BASE_SPACING;
        int startY = height;
        if (!ChartUtil.isXYChart(this.settings.chartType, this.settings.subType)) {
            axisLabel.added(this, startX, startY);
            startX += LayoutSpacing.INDENT;
            fieldY = startY += height;
            autoRadio.added(this, startX, startY);
            categoryRadio.added(this, startX, startY + LayoutMetrics.ROW_HEIGHT);
            maxCategoryRadio.added(this, startX, startY + LayoutMetrics.ROW_HEIGHT * 2);
            valueField.added(this, startX + FieldMetrics.FIELD_OFFSET, startY + LayoutMetrics.ROW_HEIGHT);
            valueField.addFocusListener(this);
            valueField.addKeyListener(this);
            startY += height + LayoutMetrics.SMALL_GAP * 2 + LayoutMetrics.GROUP_GAP;
            startX = LayoutMetrics.BASE_SPACING;
            positionLabel.added(this, startX, startY);
            startX += LayoutSpacing.INDENT;
            startY += height;
            onTickRadio.added(this, startX, startY);
            betweenTicksRadio.added(this, startX, startY + LayoutMetrics.ROW_HEIGHT);
            startY += height + LayoutMetrics.SMALL_GAP;
        }
        startY += LayoutMetrics.SMALL_GAP;
        startX = LayoutMetrics.BASE_SPACING + LayoutSpacing.CHECK_INDENT;
        reverseCheck.added(this, startX, startY);
        startY += reverseCheck.getHeight();
        contentHeight = startY;
    }

    /**
     * Loads the controls from settings without committing anything. Cross-at-maximum takes
     * priority over auto; when neither is set, the category radio is chosen, and it alone leaves
     * the number field enabled.
     */
    public void updateFromSettings() {
        float value = this.settings.getCategoryCrossing();
        if (this.mode == 3 || (this.mode == 0 && ChartUtil.isXYChart(this.settings.chartType, this.settings.subType)))
            value = this.settings.getValueCrossing();
        if (this.settings.isCrossAtMaximum())
            axisGroup.setSelectIndex(2);
        else if (this.settings.isAutoCross() && !this.settings.isCrossAtMaximum())
            axisGroup.setSelectIndex(0);
        else
            axisGroup.setSelectIndex(1);
        if (valueField != null) {
            int intValue = (int) value;
            if (!categoryRadio.isSelected())
                valueField.setEnabled(false);
            // Whole numbers show without a decimal: 3.0 shows as "3", while 2.5 keeps its fraction
            // and shows as "2.5".
            float fraction = value - intValue;
            if (fraction == 0)
                valueField.setText(String.valueOf(intValue));
            else
                valueField.setText(String.valueOf(value));
        }
        positionGroup.setSelectIndex(this.settings.isBetweenTicks() ? 1 : 0);
        float y = this.settings.getValueCrossing();
        if (this.mode == 3 || (this.mode == 0 && ChartUtil.isXYChart(this.settings.chartType, this.settings.subType))) {
            y = this.settings.getCrossesAt();
        }
        boolean bz = this.settings.isReverseOrder();
        reverseCheck.setSelected(bz);
    }

    /**
     * Order matters: settings must be stored before layout reads the chart type, and the
     * components must exist before updateFromSettings fills them.
     */
    public void bindSettings(AxisSettings settings, int mode) {
        this.settings = (AdjustableSettings) settings;
        this.mode = mode;
        removeAll();
        initComponents();
        layoutComponents();
        updateFromSettings();
    }

    /**
     * Places the number field by panel width. At or below a DPI-scaled 282 it sits at a scaled
     * 165. When wider, it is right-aligned against the parent width less a scaled 46-pixel border.
     * For example, with DPIAdjust leaving values unchanged, a parent 400 wide and a field 60 wide
     * give x = 400 - 46 - 60 = 294.
     */
    public void setPanelWidth(int width) {
        setSize(width, getPreferredHeight());
        int border = UIConstants.DPIAdjust(46);
        int pWidth = parentPanel.getWidth() - border;
        int sWidth = getWidth() <= UIConstants.DPIAdjust(282) ? UIConstants.DPIAdjust(165) : pWidth - valueField.getWidth();
        EBeanUtilities.setBounds(valueField, this, sWidth, fieldY + LayoutMetrics.ROW_HEIGHT,
                valueField.getWidth(), valueField.getHeight());
    }

    @Override
    public int getMinHeight(int height) {
        return 0;
    }

    /**
     * XY charts, which lay out only the check box, get an extra SMALL_GAP below it.
     */
    public int getPreferredHeight() {
        boolean chart = ChartUtil.isXYChart(this.settings.chartType, this.settings.subType);
        return chart ? contentHeight + LayoutMetrics.SMALL_GAP : contentHeight;
    }

    @Override
    public void willBeRemoved() {
    }

    @Override
    public void hasBeenAdded() {
    }

    /**
     * Crossing radios map to action codes: auto is 4, maximum is 2, and the category radio is 3
     * with the field's current text parsed as an integer. Any tick-position choice is action 0
     * with the chosen index, where 1 means between ticks.
     */
    @Override
    public void selected(EButtonGroup group, int index) {
        if (group == axisGroup) {
            if (index == 0) {
                this.valueField.setEnabled(false);
                applyChange(4, -1);
            } else if (index == 1) {
                this.valueField.setEnabled(true);
                applyChange(3, Integer.valueOf(this.valueField.getText()));
            } else if (index == 2) {
                this.valueField.setEnabled(false);
                applyChange(2, -1);
            }
        }
        if (group == positionGroup) {
            applyChange(0, index);
        }
    }

    /**
     * Action codes: 0 tick position, 1 reverse order, 2 cross at maximum, 3 explicit crossing
     * number, 4 automatic crossing. Nothing happens when no chart view is found.
     */
    private void applyChange(int action, int value) {
        ChartControl chart = ChartAccess.getChartViewWith(context, false, true);
        if (chart != null) {
            SpreadsheetView view = chart.document.getBinder().getActiveSheet();
            // 工作表受保护且不允许编辑对象时不做修改
            if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isShapeSelected()) {
                if ((view.getActiveSheet().getProtectionFlags() & 8192) == 0)
                    return;
            }
            ChartEditAction edit = ChartActions.createEditAction(chart, false, new int[] {chart.chartIndex});
            if (action == 0) {
                this.settings.setBetweenTicks(value == 1 ? true: false);
            } else if (action == 1) {
                this.settings.setReverseOrder(this.reverseCheck.isSelected());
            } else if (action == 2) {
                this.settings.setCrossAtMaximum(maxCategoryRadio.isSelected());
            } else if (action == 3) {
                if (this.mode == 3
                        || (this.mode == 0 && ChartUtil.isXYChart(this.settings.chartType, this.settings.subType)))
                    this.settings.setValueCrossing(value);
                else
                    this.settings.setCategoryCrossing(value);
                // An explicit number clears both automatic crossing and cross-at-maximum, so
                // updateFromSettings will select the category radio again.
                this.settings.setAutoCross(false);
                this.settings.setCrossAtMaximum(false);
            } else if (action == 4) {
                this.settings.setCrossAtMaximum(false);
                this.settings.setAutoCross(true);
                // Switching back to automatic crossing also resets the stored crossing to 1.
                if (this.mode == 3
                        || (this.mode == 0 && ChartUtil.isXYChart(this.settings.chartType, this.settings.subType)))
                    this.settings.setValueCrossing(1);
                else
                    this.settings.setCategoryCrossing(1.0F);
            }
            // Commit, repaint, modified flag and task-pane refresh happen only when the settings
            // report a change. The edit is committed through the chart-selection path, through the
            // drawing-layer formula path using the active sheet's path and selection, or through
            // the shape mediator's undo event.
            if (this.settings.hasChanged()) {
                if (ChartUtils.isChartSelectionKind())
                    ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), edit, "更改坐标轴");
                else if (chart.isDrawingLayer())
                    SheetFormulaUtil.applyFormula(chart.getSurface(), edit, "更改坐标轴", view.getPath(),
                            view.getSelectedIndices(), true, true, true);
                else
                    chart.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, "更改坐标轴");
                // Only tick-position changes turn the selection handles back on.
                if (action == 0)
                    chart.setShowHandles(true);
                chart.repaint();
                CommonKit.setModified(chart.document, chart.chartIndex, true);
                chart.document.getAppContext().repaintAll();
                updater.refresh();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event == null)
            return;
        if (event.getSource().equals(this.reverseCheck)) {
            applyChange(1, -1);
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {
        if (event == null)
            return;
        // Enter commits the field the same way focus loss does.
        if (event.getKeyChar() == '\n')
            commitValue(event.getSource());
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (event == null)
            return;
        // When focus leaves because the host panel is no longer showing, nothing is committed.
        if (!parentPanel.isShowing()) {
            return;
        } else {
            commitValue(event.getSource());
        }
    }

    /**
     * Accepts whole numbers from 1 to 31999 and applies them as action 3. Out-of-range or
     * non-integer text keeps focus in the field, shows a message and puts back the current
     * crossing truncated to an integer; for example, 40000 with a stored 2.5 puts back "2".
     */
    private void commitValue(Object source) {
        if (source == null)
            return;
        Object other = null;
        float current = this.settings.getCategoryCrossing();
        if (this.mode == 3 || (this.mode == 0 && ChartUtil.isXYChart(this.settings.chartType, this.settings.subType)))
            current = this.settings.getValueCrossing();
        if (source == this.valueField) {
            String text = this.valueField.getText();
            try {
                int number = Integer.valueOf(text);
                if (number < 1 || number > 31999) {
                    this.valueField.requestFocus();
                    MessageBox.show("w10561");
                    this.valueField.setText(String.valueOf((int) current));
                } else
                    applyChange(3, number);
            } catch (NumberFormatException e) {
                this.valueField.requestFocus();
                MessageBox.show("w10085");
                this.valueField.setText(String.valueOf((int) current));
            }
        }
    }

    @Override
    public Object checkInfo(int arg0, Object arg1) {
        return null;
    }
}
