/*
 * Builds and drives the trendline settings panel for the selected chart series: radio buttons pick
 * one of six trend types, spinners hold the polynomial degree, moving-average period and
 * forward/backward forecast, and check boxes control intercept, formula and R-squared display.
 * bindModel must run first, because it sets the settings model, series ids and selected series
 * that layoutControls reads while placing and seeding every control. Each user event is routed
 * into applyTrendChange with a numeric change code; that method updates the AxisSettings model
 * and, when the model reports a pending update, commits a ChartEditAction and refreshes the view.
 * Whenever the series changes, updateAvailability scans its values to decide which trend types are
 * allowed, and applyTrendType enables buttons and falls back to linear when the stored type is not
 * allowed.
 */
package app.chart.axis;

import com.ibm.icu.text.DecimalFormat;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.office.labels.ChartSampleData;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.chart.dialog.wizard.WizardTextField;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.chart.DialogLayout;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 趋势线配置面板。
 * <p>
 * 提供趋势线类型选择、系列选择、多项式阶数调整、移动平均周期调整、趋势预测与截距配置等交互控件，
 * 并在当前系列发生变化时重新评估各趋势类型的可用性。
 */
public class TrendLinePanel2 extends EPanel implements ListSelectionListener, EButtonGroupListener, ChangeListener,
        ActionListener, FocusListener, KeyListener, TextEventListener {

	/** 当前选中的趋势线类型 */
    private int trendType;
    /** 图表所选系列的索引值（用于在图表对象结构中查找系列） */
    private int selectedSeries;

    /**
     * Availability flags written by updateAvailability and read by applyTrendType; each is reset
     * to true at the start of every scan.
     */
    private boolean powerAllowed = true;
    private boolean exponentialAllowed = true;
    private boolean movingAverageAllowed = true;

    /**
     * Settings model supplied through bindModel; almost every method reads it, so any call made
     * before bindModel fails on null.
     */
    private AxisSettings trendModel;

    private AppContext2 host;
    /**
     * Receives rebuildPanels after a radio-group change or a formula check box change, so sibling
     * panels can follow this one.
     */
    private ObjectTaskPane changeListener;

    // 图表系列对象 索引
    private int[] seriesIndexes;

    // 趋势线名称：自动/自定义单选按钮
    private ERadioButton[] autoCustomButtons = new ERadioButton[2];

    private ECheckBox interceptCheckBox;
    private ECheckBox formulaCheckBox;
    private ECheckBox rSquaredCheckBox;

    /**
     * Icons shown beside the six type buttons, in button order: exponential, linear, logarithmic,
     * polynomial, power, moving average; applyTrendType disables indices 0, 4 and 5 together with
     * their buttons.
     */
    private ELabel typeLabels[] = new ELabel[6];
    private ERadioButton exponentialButton;
    private ERadioButton linearButton;
    private ERadioButton logarithmicButton;
    private ERadioButton polynomialButton;
    private ERadioButton powerButton;
    private ERadioButton movingAverageButton;
    private EButtonGroup typeGroup;
    private EButtonGroup autoCustomGroup;

    private DefaultComboBoxModel seriesModel;
    private EList seriesList;
    
    /**
     * Despite its name, forwardField holds the custom trendline name, while the forward forecast
     * value comes from forwardSpinner.
     */
    private WizardTextField interceptField;
    private WizardTextField forwardField;
    private ESpinner forwardSpinner;
    private ESpinner backwardSpinner;
    private ESpinner periodSpinner;
    private ESpinner degreeSpinner;

    private ELabel equationLabel;
    private ELabel forwardLabel;
    private ELabel backwardLabel;
    private ELabel periodLabel;
    private ELabel degreeLabel;
    private ELabel seriesLabel;
    private ELabel nameLabel;
    private ELabel forecastLabel;
    private ELabel forwardPeriodLabel;
    private ELabel backwardPeriodLabel;

    /**
     * Both default to 2, which is also what getMovingPeriod and getDegree return while their
     * spinners are disabled.
     */
    private int movingPeriod = 2;
    private int polynomialDegree = 2;
    /**
     * Last parsed forecast values; validateForecast keeps the previous value when the spinner text
     * is empty.
     */
    private double forwardValue;
    private double backwardValue;

    /**
     * Overwritten from the model near the end of layoutControls, so the earlier assignments there
     * are later replaced.
     */
    private boolean interceptSet;
    /**
     * One-shot flag: when true, the next setOptionsEnabled call zeroes both forecast spinners and
     * the intercept text before clearing it again.
     */
    private boolean forecastCleared;
    private double interceptValue;
    private boolean singleSeries;
    private boolean autoMode;
    /**
     * Mirrors the equation label text through setEquationText and the name field text through
     * textInserted.
     */
    private String customFormula;
    /**
     * Type name shown in the equation label, with the period prefixed for moving average, e.g. "3
     * " followed by the moving-average type name.
     */
    private String trendLabel;

    /**
     * Only creates the controls; nothing is placed until bindModel calls layoutControls. When
     * single is true the series list is never built and the series name is read from the sheet
     * instead.
     */
    public TrendLinePanel2(boolean single, AppContext2 host, ObjectTaskPane listener) {
        super();
        this.host = host;
        singleSeries = single;
        changeListener = listener;
        initComponents();
    }

    /**
     * Creates each control and registers this panel as its listener; no model values are read
     * here, so this is safe to run before bindModel.
     */
    private void initComponents() {
        typeLabels[0] = new ELabel(ImageLoader.getIcon(8525));
        typeLabels[1] = new ELabel(ImageLoader.getIcon(8526));
        typeLabels[2] = new ELabel(ImageLoader.getIcon(8527));
        typeLabels[3] = new ELabel(ImageLoader.getIcon(8528));
        typeLabels[4] = new ELabel(ImageLoader.getIcon(8529));
        typeLabels[5] = new ELabel(ImageLoader.getIcon(8530));

        exponentialButton = new ERadioButton(" 指数(X)", true, 'X');
        linearButton = new ERadioButton(" 线性(L)", true, 'L');
        logarithmicButton = new ERadioButton(" 对数(O)", true, 'O');
        polynomialButton = new ERadioButton(" 多项式(P)", true, 'P');
        powerButton = new ERadioButton(" 乘幂(W)", true, 'W');
        movingAverageButton = new ERadioButton(" 移动平均(M)", true, 'M');
        // The array order fixes the button indices that applyTrendChange maps to trend type codes:
        // 0 exponential, 1 linear, 2 logarithmic, 3 polynomial, 4 power, 5 moving average.
        typeGroup = new EButtonGroup(new ERadioButton[]{exponentialButton, linearButton, logarithmicButton,
                polynomialButton, powerButton, movingAverageButton}, null, this);
        typeGroup.addEButtonGroupListener(this);

        degreeLabel = new ELabel("顺序(D)", 'D');
        degreeSpinner = new ESpinner(0, 1, DialogLayout.spinnerWidth);
        // Polynomial degree is limited to 2 through 6, with 2 as the default; validateInput
        // enforces the same range on typed text.
        degreeSpinner.setLimit(2.0, 6.0, true, false, 2.0);
        degreeSpinner.addChangeListener(this);
        degreeLabel.setLabelFor(degreeSpinner);

        periodLabel = new ELabel("周期(E)", 'E');
        periodSpinner = new ESpinner(0, 1, DialogLayout.spinnerWidth);
        periodSpinner.addChangeListener(this);
        periodLabel.setLabelFor(periodSpinner);

        nameLabel = new ELabel("趋势线名称");

        autoCustomButtons[0] = new ERadioButton("自动(A)", true, 'D');
        autoCustomButtons[1] = new ERadioButton("自定义(C)", true, 'C');
        autoCustomGroup = new EButtonGroup(autoCustomButtons, null, this);
        autoCustomGroup.addEButtonGroupListener(this);

        equationLabel = new ELabel();
        forwardField = new WizardTextField("", SizeConstants.editWidth * 2);
        forwardField.getTextModel().addTextEventListener(this);
        forwardField.addFocusListener(this);
        forwardField.addKeyListener(this);

        forecastLabel = new ELabel("趋势预测");
        forwardLabel = new ELabel("向前(F)", 'F');
        // Forecast spinners step by 0.5 and start at 0; the backward maximum is lowered later in
        // layoutControls for most trend types.
        forwardSpinner = new ESpinner(0.0, 0.5d, DialogLayout.fieldWidth, 14, null, null);
        forwardSpinner.addChangeListener(this);
        backwardLabel = new ELabel("向后(B)", 'B');
        backwardSpinner = new ESpinner(0.0, 0.5d, DialogLayout.fieldWidth, 14, null, null);
        forwardPeriodLabel = new ELabel("周期");
        backwardPeriodLabel = new ELabel("周期");
        backwardSpinner.addChangeListener(this);

        interceptCheckBox = new ECheckBox("设置截距(S)", false, 'S', null);
        interceptCheckBox.addActionListener(this);
        interceptField = new WizardTextField("", DialogLayout.fieldWidth);
        interceptField.addFocusListener(this);
        interceptField.addKeyListener(this);
        formulaCheckBox = new ECheckBox("显示公式(E)", false, 'E', null);
        formulaCheckBox.addActionListener(this);
        rSquaredCheckBox = new ECheckBox("显示 R 平方值(R)", false, 'R', null);
        rSquaredCheckBox.addActionListener(this);
    }

    /**
     * Places every control top to bottom and seeds it from trendModel, so it needs bindModel's
     * fields set first. Degree and period controls start disabled; applyTrendType or setTrendType
     * turns on the one that fits the current type.
     */
    private void layoutControls() {
        int x = LayoutMetrics.gap;
        int y = LayoutMetrics.topOffset + LayoutMetrics.headerHeight;
        typeLabels[0].added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        typeLabels[1].added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        typeLabels[2].added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        typeLabels[3].added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        typeLabels[4].added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        typeLabels[5].added(this, x, y);
        x += LayoutMetrics.indentX;
        y = typeLabels[0].getY() + LayoutMetrics.innerIndent;
        exponentialButton.added(this, x, y);
        y = typeLabels[1].getY() + LayoutMetrics.innerIndent;
        linearButton.added(this, x, y);
        y = typeLabels[2].getY() + LayoutMetrics.innerIndent;
        logarithmicButton.added(this, x, y);
        y = typeLabels[3].getY() + LayoutMetrics.innerIndent;
        polynomialButton.added(this, x, y);
        y = typeLabels[4].getY() + LayoutMetrics.innerIndent;
        powerButton.added(this, x, y);
        y = typeLabels[5].getY() + LayoutMetrics.innerIndent;
        movingAverageButton.added(this, x, y);
        typeGroup.addEButtonGroupListener(this);

        // Degree and period controls sit on the same rows as the polynomial and moving-average
        // buttons, so those buttons must be placed first.
        degreeLabel.added(this, DialogLayout.labelX, polynomialButton.getY());
        degreeSpinner.setValue(trendModel.getDegreeValue());
        degreeSpinner.added(this, DialogLayout.degreeSpinnerX, polynomialButton.getY());
        periodLabel.added(this, DialogLayout.labelX, movingAverageButton.getY());
        periodSpinner.setValue(trendModel.getPeriodValue());
        periodSpinner.added(this, DialogLayout.periodSpinnerX, movingAverageButton.getY());
        degreeSpinner.setEnabled(false);
        degreeLabel.setEnabled(false);
        periodSpinner.setEnabled(false);
        periodLabel.setEnabled(false);

        // With several series, the list shows names from getSeriesNames in seriesIndexes order,
        // and the row whose id equals selectedSeries is selected, e.g. ids {4, 7, 9} with
        // selectedSeries 7 selects row 1.
        if (!singleSeries) {
            String[] items = getSeriesNames();
            seriesModel = new DefaultComboBoxModel(items);
            seriesList = new EList(seriesModel, DialogLayout.listWidth,
                    DialogLayout.listHeight, true);
            seriesList.addListSelectionListener(this);
            seriesList.setAutoscrolls(true);
            seriesLabel = new ELabel("选择数据系列(S):", 'S');
            seriesLabel.setLabelFor(seriesList);
            seriesList.added(this, DialogLayout.listX,
                    DialogLayout.listY + LayoutMetrics.gap);
            for (int i = 0; i < seriesIndexes.length; i++) {
                if (seriesIndexes[i] == selectedSeries) {
                    seriesList.setSelectedIndex(i);
                    break;
                }
            }
            seriesList.ensureIndexIsVisible(selectedSeries);
            seriesLabel.added(this, DialogLayout.listX, DialogLayout.listY);
        }

        x = LayoutMetrics.gap;
        // The lower section starts below the last type icon, so resizeLayout and getContentHeight
        // depend on this stacking order.
        y = LayoutMetrics.topOffset + LayoutMetrics.headerHeight + typeLabels[5].getY() + LayoutMetrics.gap;
        nameLabel.added(this, x, y);
        x += LayoutMetrics.innerIndent;
        y += DialogLayout.sectionOffset + LayoutMetrics.smallGap;
        autoCustomButtons[0].added(this, x, y);
        y += LayoutMetrics.rowHeight;
        autoCustomButtons[1].added(this, x, y);
        equationLabel.added(this, x + DialogLayout.valueOffsetX, autoCustomButtons[0].getY());
        forwardField.added(this, x + DialogLayout.valueOffsetX, autoCustomButtons[1].getY());
        x = LayoutMetrics.gap;
        y += LayoutMetrics.rowHeight;
        forecastLabel.added(this, x, y);
        x += LayoutMetrics.innerIndent;
        y += LayoutMetrics.rowHeight;
        forwardLabel.added(this, x, y);
        forwardSpinner.setValue(trendModel.getForwardValue());
        forwardSpinner.added(this, x + DialogLayout.forwardSpinnerX, y);
        y += LayoutMetrics.rowHeight;
        backwardLabel.added(this, x, y);
        double bVal = trendModel.getBackwardValue();
        int tt = trendModel.getTrendType();
        // trUnit is 1 when the model's trend type is 4 or 8; then forecast labels read as units
        // and the backward value is not capped. Otherwise backward is capped to 0.5, e.g. a stored
        // 2.0 is shown as 0.5.
        int trUnit = (tt == 4 || tt == 8) ? 1 : 0;
        if (trUnit == 0 && bVal > 0.5d) {
            bVal = 0.5d;
        }
        backwardSpinner.setValue(bVal);
        if (trUnit == 0) {
            backwardSpinner.setMaximumValue(0.5d);
            forwardPeriodLabel.setText("周期");
            backwardPeriodLabel.setText("周期");
        } else {
            forwardPeriodLabel.setText("单位");
            backwardPeriodLabel.setText("单位");
        }
        backwardSpinner.added(this, x + DialogLayout.forwardSpinnerX, backwardLabel.getY());
        forwardPeriodLabel.added(this, DialogLayout.labelX, forwardLabel.getY());
        backwardPeriodLabel.added(this, DialogLayout.labelX, backwardLabel.getY());
        x = LayoutMetrics.gap;
        y += LayoutMetrics.rowHeight;
        interceptCheckBox.setSelected(trendModel.isInterceptChecked());
        interceptCheckBox.added(this, x, y);
        interceptField.added(this, DialogLayout.checkValueX, interceptCheckBox.getY());
        y += LayoutMetrics.rowHeight;
        formulaCheckBox.setSelected(trendModel.isFormulaShown());
        formulaCheckBox.added(this, x, y);
        y += LayoutMetrics.rowHeight;
        rSquaredCheckBox.setSelected(trendModel.isRSquaredShown());
        rSquaredCheckBox.added(this, x, y);

        // Chart kind 5 (moving average per the button mapping) disables all forecast and intercept
        // options and sets forecastCleared so setOptionsEnabled zeroes the values. Kind 1
        // (logarithmic) keeps forecast and display options but forces the intercept off.
        if (trendModel.getChartKind() == 5) {
            forecastCleared = true;
            interceptSet = false;
            setOptionsEnabled(false, false, false);
        } else if (trendModel.getChartKind() == 1) {
            setOptionsEnabled(true, true, true);
            interceptSet = false;
            interceptCheckBox.setSelected(false);
            interceptCheckBox.setEnabled(false);
            interceptField.setEnabled(false);
            formulaCheckBox.setSelected(trendModel.isFormulaShown());
            rSquaredCheckBox.setSelected(trendModel.isRSquaredShown());
        } else {
            // Any nonzero stored intercept checks the box, even when the model's intercept flag is
            // false.
            if (trendModel.getInterceptValue() != 0) {
                interceptCheckBox.setSelected(true);
            }
            interceptField.setText(ESpinner.toString(15, trendModel.getInterceptValue()));
            formulaCheckBox.setSelected(trendModel.isFormulaShown());
            rSquaredCheckBox.setSelected(trendModel.isRSquaredShown());
            setOptionsEnabled(true, true, true);
        }

        // Registered only after the intercept text was set above, so that initial setText does not
        // pass through textInserted.
        interceptField.getTextModel().addTextEventListener(this);

        // 从设置中初始化内部状态
        forwardValue = trendModel.getForwardValue();
        backwardValue = trendModel.getBackwardValue();
        autoMode = trendModel.isAutoMode();
        customFormula = trendModel.getCustomFormula();
        forwardField.setText(customFormula);
        // Index 0 is automatic naming and index 1 custom; the custom name field is editable only
        // when index 1 is selected.
        autoCustomGroup.setSelectIndex(autoMode ? 0 : 1);
        interceptSet = trendModel.isInterceptChecked();

        if (interceptSet)
            interceptValue = trendModel.getInterceptValue();
        if (autoCustomGroup.getSelectIndex() != 1) {
            forwardField.setEnabled(false);
        } else {
            forwardField.setEnabled(true);
        }
        if (!interceptCheckBox.isSelected()) {
            interceptField.setEnabled(false);
        } else {
            interceptField.setEnabled(true);
        }

        // A negative handle-derived index yields -1 and skips the availability scan, leaving every
        // type button enabled.
        if (selectedSeries != -1) {
            updateAvailability(selectedSeries);
            applyTrendType();
        }
    }

    /**
     * Must be called before the panel is shown. The cast requires the model to be an
     * AxisFormatter. The selected series index comes from the upper 16 bits of the chart handle
     * minus one, e.g. a handle of 0x30005 gives 3 - 1 = 2.
     */
    public void bindModel(AxisSettings tm) {
        trendModel = (AxisFormatter) tm;
        ChartControl doc = (ChartControl) ChartUtils.getSelectedChart(host);
        int handle = doc.getHandleSize();
        int index = (handle >> 16) - 1;
        seriesIndexes = ChartUtil.getItemIds(doc.document, doc.chartIndex);
        selectedSeries = index;

        trendType = tm.getChartKind();
        movingPeriod = tm.getPeriodValue();
        polynomialDegree = tm.getDegreeValue();
        layoutControls();
    }

    /**
     * Right-aligns the value controls to a column DPIAdjust(46) pixels from the right edge; at
     * widths up to DPIAdjust(308) each control instead goes to a fixed x. If DPIAdjust leaves
     * values unchanged, width 400 gives a right column at 354, so the degree spinner starts at 354
     * minus its width.
     */
    public void resizeLayout(int width) {
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        // Height comes from getContentHeight, which reads positions that layoutControls set, so
        // this must run after bindModel.
        setSize(width, getContentHeight());
        int x = getWidth() - UIConstants.DPIAdjust(46);
        int x2;
        if (getWidth() <= UIConstants.DPIAdjust(308))
            x2 = UIConstants.DPIAdjust(213);
        else
            x2 = x - degreeSpinner.getWidth();
        EBeanUtilities.setBounds(degreeSpinner, this, x2, typeLabels[3].getY() + UIConstants.DPIAdjust(2),
                degreeSpinner.getWidth(), SizeConstants.controlHeight);
        EBeanUtilities.setBounds(degreeLabel, this, degreeSpinner.getX() - degreeLabel.getWidth() - LayoutMetrics.smallGap, polynomialButton.getY(),
                degreeLabel.getWidth(), degreeLabel.getHeight());
        EBeanUtilities.setBounds(periodSpinner, this, x2, typeLabels[5].getY() + UIConstants.DPIAdjust(2),
                periodSpinner.getWidth(), SizeConstants.controlHeight);
        EBeanUtilities.setBounds(periodLabel, this, periodSpinner.getX() - periodLabel.getWidth() - LayoutMetrics.smallGap, movingAverageButton.getY(),
                periodLabel.getWidth(), periodLabel.getHeight());
        int x3;
        if (getWidth() <= UIConstants.DPIAdjust(308)) {
            x3 = UIConstants.DPIAdjust(150);
        } else {
            x3 = x - forwardField.getWidth();
        }
        EBeanUtilities.setBounds(forwardField, this, x3, autoCustomButtons[1].getY(),
                forwardField.getWidth(), SizeConstants.controlHeight);
        int equationLabelX;
        if (getWidth() <= UIConstants.DPIAdjust(308))
            equationLabelX = UIConstants.DPIAdjust(150);
        else
            equationLabelX = x - fm.stringWidth(equationLabel.getText());
        EBeanUtilities.setBounds(equationLabel, this, equationLabelX, autoCustomButtons[0].getY(),
                fm.stringWidth(equationLabel.getText()), equationLabel.getHeight());
        int labelX;
        if (getWidth() <= UIConstants.DPIAdjust(308))
            labelX = UIConstants.DPIAdjust(234);
        else
            labelX = x - forwardPeriodLabel.getWidth();
        EBeanUtilities.setBounds(forwardPeriodLabel, this, labelX, forwardLabel.getY(),
                forwardPeriodLabel.getWidth(), forwardPeriodLabel.getHeight());
        EBeanUtilities.setBounds(backwardPeriodLabel, this, labelX, backwardLabel.getY(),
                backwardPeriodLabel.getWidth(), backwardPeriodLabel.getHeight());
        // Forecast spinners are placed to the left of their unit labels, so those labels are
        // positioned just before.
        EBeanUtilities.setBounds(forwardSpinner, this, forwardPeriodLabel.getX() - forwardSpinner.getWidth() - LayoutMetrics.smallGap,
                forwardLabel.getY() - LayoutMetrics.headerHeight, forwardSpinner.getWidth(), SizeConstants.controlHeight);
        EBeanUtilities.setBounds(backwardSpinner, this, backwardPeriodLabel.getX() - backwardSpinner.getWidth() - LayoutMetrics.smallGap,
                backwardLabel.getY() - LayoutMetrics.headerHeight, backwardSpinner.getWidth(), SizeConstants.controlHeight);
        int interceptFieldX;
        if (getWidth() <= UIConstants.DPIAdjust(308))
            interceptFieldX = UIConstants.DPIAdjust(175);
        else
            interceptFieldX = x - interceptField.getWidth();
        EBeanUtilities.setBounds(interceptField, this, interceptFieldX, interceptCheckBox.getY(),
                interceptField.getWidth(), SizeConstants.controlHeight);
    }

    /**
     * Content ends at the bottom of the R-squared check box, the last control placed by
     * layoutControls.
     */
    public int getContentHeight() {
        return rSquaredCheckBox.getY() + rSquaredCheckBox.getHeight();
    }

    /**
     * Sets the equation label to the type label plus the series name in parentheses, or the type
     * label alone when the name is null or empty, e.g. "Linear (Sales)". Single-series panels read
     * the name from the sheet by selectedSeries; others use the list selection.
     */
    private void appendSeriesName(String t) {
        if (singleSeries) {
            String sname = BorderEditor.getLabelText(trendModel.sheet, trendModel.sheetIndex, selectedSeries);
            if (sname == null || sname.length() == 0) {
                setEquationText(t);
            } else {
                setEquationText(t + " (" + sname + ")");
            }
        } else {
            if ((seriesList.getSelectedValue() == null) || (((String) seriesList.getSelectedValue()).length() == 0))
                setEquationText(t);
            else {
                setEquationText(t + " (" + (String) seriesList.getSelectedValue() + ")");
            }
        }
    }

    /**
     * Returns an empty string both for single-series panels, which have no list, and when nothing
     * is selected.
     */
    public String getSelectedSeriesName() {
        if (seriesList != null) {
            if (seriesList.getSelectedValue() != null) {
                return (String) seriesList.getSelectedValue();
            } else
                return "";
        }
        return "";
    }

    /**
     * The list row is mapped to a series id through seriesIndexes, the availability scan is redone
     * for that series, and the type selection is reapplied, which may fall back to linear.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == seriesList) {
            appendSeriesName(trendLabel);
            selectedSeries = seriesIndexes[seriesList.getSelectedIndex()];
            updateAvailability(selectedSeries);
            applyTrendType();
        }
    }

    /**
     * 来自spinner 改变响应
     */
    public void stateChanged(ChangeEvent e) {
    	// 当事件源为空时直接返回，避免空指针访问。
        if (e == null)
            return;
        // 当事件来源于趋势线阶数或移动周期调节器时，先判断编辑框内容是否为空以避免异常输入，再触发通用校验
        if ((e.getSource() == degreeSpinner || e.getSource() == periodSpinner)) {
            // An empty editor means the user is mid-edit, so validation waits for real text
            // instead of reporting a parse failure.
            ETextField editor = ((ESpinner) e.getSource()).getEditor();
            if (editor != null) {
                String value = editor.getText();
                if (value == null || value.isEmpty())
                    return;
            }
            applyTrendChange(1, -1);
        } else if (e.getSource() == forwardSpinner || e.getSource() == backwardSpinner) {
        	// 趋势预测的向前/向后调节器发生变化时，执行预测与截距联动的校验逻辑。
            applyTrendChange(4, -1);
        }
    }

    /**
     * Called for both radio groups; after the change, sibling panels are rebuilt and this panel is
     * relaid, since the label text and enabled controls may have changed.
     */
    public void selected(EButtonGroup root, int item) {
    	// 根据所属按钮组决定处理分支
        if (root == typeGroup) {
        	// 趋势线类型单选组发生变化时，切换趋势线类型
            applyTrendChange(0, item);
        } else {
            // 自动/自定义单选组发生变化时，更新名称输入框启用状态与自定义名称
            applyTrendChange(2, item);
        }
        changeListener.rebuildPanels();
        resizeLayout(getWidth());
    }

    /**
     * Central change handler: i selects what changed (0 type radio with j as button index, 1
     * degree or period spinner, 2 naming radio, 3 text commit with j 0 for name and 1 for
     * intercept, 4 forecast spinners, 5 intercept box, 6 formula box, 7 R-squared box). Nothing
     * happens without an active chart view. Changes are committed only when the model reports a
     * pending update.
     */
    private void applyTrendChange(int i, int j) {
        ChartControl chart = ChartAccess.getChartViewWith(host, false, true);
        if (chart != null) {
            SpreadsheetView view = chart.document.getBinder().getActiveSheet();
            // 工作表锁定且未设置0x2000标志时不允许修改图表
            if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isLocked()
                    && (view.getActiveSheet().getFlags() & 0x2000) == 0)
                return;
            // The edit action is created before any branch writes to the model, so the committed
            // undo step covers the changes made below.
            ChartEditAction cea = ChartActions.createEditAction(chart, false, new int[]{chart.chartIndex});
            if (i == 0) {
                // Maps button index to trend type code: 0 gives 4, 1 gives 0, 2 gives 1, 3 gives
                // 2, 4 gives 3, and 5 passes through as 5, the reverse of the mapping in
                // applyTrendType.
                setTrendType(j == 0 ? 4 : j == 1 ? 0 : j == 2 ? 1 : j == 3 ? 2 : j == 4 ? 3 : j);
            } else if (i == 1) {
                validateInput();
            } else if (i == 2) {
                forwardField.setEnabled(j == 1);
                trendModel.setCustomFormula(getCustomFormulaText());
                trendModel.setAutoMode(isAutoSelected());
            } else if (i == 3) {
            	// 名称或截距文本提交时根据j的值分支：0表示同步自定义名称，1表示同步截距数值
                if (j == 0) {
                    trendModel.setCustomFormula(getCustomFormulaText());
                    trendModel.setAutoMode(isAutoSelected());
                } else {
                    // The intercept is written only when the model already has the intercept flag
                    // set; turning the flag on goes through change code 5.
                    if (trendModel.isInterceptChecked()) {
                        trendModel.setInterceptValue(getInterceptValue());
                        trendModel.setInterceptChecked(isInterceptEnabled());
                    }
                }
            } else if (i == 4) {
                // 向前/向后预测值发生变化时执行验证，确保数值合法
                validateForecast();
            } else if (i == 5) {
                interceptField.setEnabled(interceptCheckBox.isSelected());
                // The intercept reaches the model only if the forecast and intercept values all
                // validate.
                if (validateForecast()) {
                    trendModel.setInterceptValue(getInterceptValue());
                    trendModel.setInterceptChecked(isInterceptEnabled());
                }
            } else if (i == 6) {
                // 第6号事件对应公式复选框变化，根据是否选择同步控制趋势线公式显示
                trendModel.setFormulaShown(formulaCheckBox.isSelected());
            } else if (i == 7)
                trendModel.setRSquaredShown(rSquaredCheckBox.isSelected());
            // Three commit paths: chart selection mode commits through ChartHelper, a
            // drawing-layer chart through SheetFormulaUtil with the active sheet path and
            // selection, and otherwise an undoable edit event on the surface's shape mediator.
            if (trendModel.isUpdatePending()) {
                if (ChartUtils.isChartSelectionKind()) {
                    ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), cea, "更改趋势线");
                } else {
                    if (chart.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(chart.getSurface(), cea, "更改趋势线",
                                view.getPath(), view.getSelectedIndices(), true, true, true);
                    } else {
                        chart.getSurface().getShapeMediator().fireUndoableEditUpdate(cea, "更改趋势线");
                    }
                }
                CommonKit.setModified(chart.document, chart.chartIndex, true);
                chart.setShowHandles(true);
                chart.document.getBinder().refreshView();
            }
        }
    }

    public int getTrendType() {
        return trendType;
    }

    public int getMovingPeriod() {
        return periodSpinner.isEnabled() ? movingPeriod : 2;
    }

    public int getDegree() {
        return degreeSpinner.isEnabled() ? polynomialDegree : 2;
    }

    public int getSelectedSeriesIndex() {
        return selectedSeries;
    }

    /**
     * Returns one name per series id, in seriesIndexes order, which is the order the list rows
     * use.
     */
    private String[] getSeriesNames() {
        int l = seriesIndexes.length;
        String[] ss = new String[l];
        for (int i = 0; i < l; i++) {
            ss[i] = BorderEditor.getLabelText(trendModel.sheet, trendModel.sheetIndex, seriesIndexes[i]);
        }
        return ss;
    }

    /**
     * Checks the spinner for the current type. Polynomial needs an integer degree of 2 to 6;
     * moving average needs a period of 2 to 255 that is also at most the series value count minus
     * one. On failure the editor is selected and focused, the value is clamped or restored from
     * the model, and false is returned.
     */
    protected boolean validateInput() {
        int period;
        if (trendType == 2) {
            try {
                polynomialDegree = java.lang.Integer.parseInt(degreeSpinner.getEditor().getText());
                // Out-of-range degrees are clamped, e.g. 9 becomes 6 and 1 becomes 2, and the
                // clamped value is still stored in the model before returning false.
                if (polynomialDegree < 2 || polynomialDegree > 6) {
                    degreeSpinner.getEditor().selectAll();
                    degreeSpinner.requestFocus();
                    if (polynomialDegree < 2)
                        degreeSpinner.setValue(2.0);
                    else
                        degreeSpinner.setValue(6.0);
                    trendModel.setDegreeValue((int) degreeSpinner.getValue());
                    MessageBox.show("w10793");
                    return false;
                }
            } catch (NumberFormatException e) {
                if (trendType == 2) {
                    degreeSpinner.getEditor().selectAll();
                    degreeSpinner.requestFocus();
                    degreeSpinner.setValue(trendModel.getDegreeValue());
                    return false;
                } else
                    degreeSpinner.setValue(2.0);
            }
            trendModel.setDegreeValue((int) degreeSpinner.getValue());
        } else if (trendType == 5) {
            try {
                movingPeriod = java.lang.Integer.parseInt(periodSpinner.getEditor().getText());
                if (movingPeriod <= 1 || movingPeriod >= 256) {
                    periodSpinner.getEditor().selectAll();
                    periodSpinner.requestFocus();
                    periodSpinner.setValue(trendModel.getPeriodValue());
                    MessageBox.show("w10770");
                    return false;
                } else {
                    // For a series with 6 values the cap is 5, so a typed 8 shows a message and is
                    // replaced by 5; this case still returns true and stores 5.
                    period = BorderEditor.getSeriesValues(trendModel.sheet, trendModel.sheetIndex, selectedSeries, -1).length - 1;
                    if (movingPeriod > period) {
                        MessageBox.show("w10771");
                        periodSpinner.getEditor().selectAll();
                        periodSpinner.requestFocus();
                        movingPeriod = period;
                        periodSpinner.setValue(movingPeriod);
                    }
                }
                // The label is rebuilt here so the equation text reflects the new period at once.
                trendLabel = movingPeriod + " " + ChartSampleData.trendlineTypes[5];
                appendSeriesName(trendLabel);
            } catch (NumberFormatException e) {
                periodSpinner.getEditor().selectAll();
                periodSpinner.requestFocus();
                periodSpinner.setValue(trendModel.getPeriodValue());
                return false;
            }
            trendModel.setPeriodValue((int) periodSpinner.getValue());
            return true;
        } else {
            // Types without degree or period reset both spinners to their default of 2.
            degreeSpinner.setValue(2.0);
            periodSpinner.setValue(2.0);
        }
        return true;
    }

    /**
     * Decides from the series' values which types can be used. Moving average needs more than two
     * values; power and exponential need every kept value to be positive. When blanks count as
     * zero every point is kept with NaN read as 0; otherwise only points with a numeric y are
     * kept, plus a numeric x when the model's trend type is 4 or 8.
     */
    private void updateAvailability(int index) {
        powerAllowed = true;
        exponentialAllowed = true;
        movingAverageAllowed = true;
        int a = trendModel.getTrendType();
        int tr = (a == 4 || a == 8) ? 1 : 0;
        // 为1时空值按0处理且保留全部数据点
        int blanksAsZero = CommonKit.read(trendModel.sheet, trendModel.sheetIndex,
                196608, -196);
        int length = BorderEditor.countCategories(trendModel.sheet, trendModel.sheetIndex,
                trendModel.getTrendType() == 3);
        double[] ys = null;
        ys = BorderEditor.getSeriesValues(trendModel.sheet, trendModel.sheetIndex, index, length);
        int len0 = ys.length;
        double[] xs;
        // Only in the trend-type 4 or 8 case do x values come from categories and affect which
        // points are kept; otherwise x is a plain sequence and unused in the check.
        if (trendModel.getTrendType() == 4 || trendModel.getTrendType() == 8) {
            xs = BorderEditor.getCategoryValues(trendModel.sheet, trendModel.sheetIndex, index, len0);
        } else {
            xs = BorderEditor.createSequence(len0);
        }
        int len = 0;
        // Starting len at len0 when blanks count as zero makes the compaction step below a no-op.
        if (blanksAsZero == 1) {
            len = len0;
        }
        boolean[] flag = new boolean[len0];
        double[] d = new double[len0];
        for (int i = 0, len1 = xs.length; i < len0; i++) {
            // Missing x values past the end of xs are read as 0.
            double x = i < len1 ? xs[i] : 0;
            double y = ys[i];
            if (blanksAsZero == 1) {
                if (Double.isNaN(y)) {
                    y = 0;
                }
            }
            if (blanksAsZero != 1) {
                if (!Double.isNaN(y) && (tr == 0 || !Double.isNaN(x))) {
                    flag[i] = true;
                    len++;
                }
            } else {
                flag[i] = true;
            }
            d[i] = y;
        }
        // Compacts the kept y values to the front. Example: ys {1, NaN, 3} with blanks not counted
        // as zero keeps {1, 3}; if blanks count as zero, the NaN becomes 0, all three are kept,
        // and the 0 disables power and exponential.
        if (len != len0) {
            double[] dx = new double[len];
            int j = 0;
            for (int i = 0; i < len0; i++) {
                if (flag[i]) {
                    dx[j] = d[i];
                    j++;
                }
            }
            d = dx;
        }
        // This test uses the raw count len0, not the kept count, so blanks still count toward the
        // moving-average minimum.
        if (len0 <= 2)
            movingAverageAllowed = false;
        lens:
        {
            for (int i = 0, len1 = len; i < len1; i++) {
                if (d[i] <= 0) {
                    powerAllowed = false;
                    exponentialAllowed = false;
                    break lens;
                }
            }
        } // lens
    }

    /**
     * Pushes the availability flags to buttons and icons, then selects the button for trendType
     * using the reverse of applyTrendChange's mapping. A type that is not allowed falls back to
     * linear, type 0 on button 1, and the equation label is refreshed.
     */
    private void applyTrendType() {
        powerButton.setEnabled(powerAllowed);
        typeLabels[4].setEnabled(powerAllowed);
        exponentialButton.setEnabled(exponentialAllowed);
        typeLabels[0].setEnabled(exponentialAllowed);
        movingAverageButton.setEnabled(movingAverageAllowed);
        typeLabels[5].setEnabled(movingAverageAllowed);
        // The period maximum is the series value count minus one, e.g. 10 values allow periods 2
        // to 9; this uses selectedSeries, so it assumes updateAvailability was just run for it.
        if (movingAverageAllowed)
            periodSpinner.setLimit(2.0, BorderEditor.getSeriesValues(trendModel.sheet, trendModel.sheetIndex, selectedSeries, -1).length - 1, true, false, 2.0);
        if (trendType <= 2 && trendType >= 0) {
            typeGroup.setSelectIndex(trendType == 0 ? 1 : trendType == 1 ? 2 : 3);
            trendLabel = ChartSampleData.trendlineTypes[trendType];
        } else if ((trendType == 3 && powerAllowed) || (trendType == 4 && exponentialAllowed)) {
            typeGroup.setSelectIndex(trendType == 3 ? 4 : 0);
            trendLabel = ChartSampleData.trendlineTypes[trendType];
        } else if (trendType == 5 && movingAverageAllowed) {
            typeGroup.setSelectIndex(trendType);
            periodSpinner.setEnabled(true);
            periodLabel.setEnabled(true);
            trendLabel = movingPeriod + " " + ChartSampleData.trendlineTypes[5];
        } else {
            trendType = 0;
            typeGroup.setSelectIndex(1);
            trendLabel = ChartSampleData.trendlineTypes[trendType];
        }
        // 根据当前趋势类型（多项式还是其余）控制阶数Spinner的启用状态，多项式时允许输入。
        if (trendType == 2) {
            degreeSpinner.setEnabled(true);
            degreeLabel.setEnabled(true);
        } else if (trendType != 1 && trendType != 3 && trendType != 0) {
        }
        appendSeriesName(trendLabel);
    }

    /**
     * Sets the trend type code, enables only the spinner that applies, refreshes the equation
     * label and writes the type to the model. Moving average turns off intercept, forecast and
     * display options; codes 1 and 3 (logarithmic and power) turn off only the intercept.
     */
    protected void setTrendType(int i) {
        trendType = i;
        if (i == 2) {
            periodSpinner.setEnabled(false);
            degreeSpinner.setEnabled(true);
            degreeLabel.setEnabled(true);
            periodLabel.setEnabled(false);
            // Focus moves to the spinner that just became editable.
            degreeSpinner.requestFocus();
            trendLabel = ChartSampleData.trendlineTypes[trendType];
            setOptionsEnabled(true, true, true);
        } else if (i == 5) {
            degreeSpinner.setEnabled(false);
            periodSpinner.setEnabled(true);
            degreeLabel.setEnabled(false);
            periodLabel.setEnabled(true);
            periodSpinner.requestFocus();
            trendLabel = movingPeriod + " " + ChartSampleData.trendlineTypes[5];
            setOptionsEnabled(false, false, false);
        } else {
            degreeSpinner.setEnabled(false);
            periodSpinner.setEnabled(false);
            degreeLabel.setEnabled(false);
            periodLabel.setEnabled(false);
            trendLabel = ChartSampleData.trendlineTypes[trendType];
            if (trendType != 1 && trendType != 3) {
                setOptionsEnabled(true, true, true);
            } else {
                setOptionsEnabled(false, true, true);
            }
        }
        appendSeriesName(trendLabel);
        trendModel.setChartKind(trendType);
    }

    /**
     * Enables the intercept controls by intercept and the formula, R-squared and forecast controls
     * by other; forecast is not read. If forecastCleared is set, forecast values are zeroed and
     * the intercept text reset to "0" once before the flag is cleared.
     */
    public void setOptionsEnabled(boolean intercept, boolean other, boolean forecast) {
        if (forecastCleared) {
            forwardSpinner.setValue(0.0);
            backwardSpinner.setValue(0.0);
            interceptField.setText("0");
            interceptCheckBox.setSelected(intercept);
        }
        forecastCleared = false;
        interceptCheckBox.setEnabled(intercept);
        formulaCheckBox.setEnabled(other);
        rSquaredCheckBox.setEnabled(other);
        interceptField.setEnabled(intercept);
        forwardLabel.setEnabled(other);
        backwardLabel.setEnabled(other);
        forwardSpinner.setEnabled(other);
        backwardSpinner.setEnabled(other);
        forwardPeriodLabel.setEnabled(other);
        backwardPeriodLabel.setEnabled(other);
        // This final line makes the intercept field follow the check box, overriding the intercept
        // flag applied a few lines above.
        interceptField.setEnabled(interceptCheckBox.isSelected());
    }

    public void setInterceptSet(boolean i) {
        interceptSet = i;
    }

    /**
     * The equation text also becomes customFormula, so automatic naming overwrites any custom name
     * held in that field.
     */
    public void setEquationText(String s) {
        equationLabel.setText(s);
        customFormula = s;
        invalidate();
    }

    // textevent
    @Override
    public void textInserted(TextEvent e) {
        // Typing in the name field switches naming to custom. Intercept text that does not parse
        // leaves interceptValue at its last good value until a later edit parses.
        if (e.getDocument() == forwardField.getTextModel()) {
            autoCustomGroup.setSelectIndex(1);
            customFormula = forwardField.getText();
        } else if (e.getDocument() == interceptField.getTextModel()) {
            try {
                interceptValue = java.lang.Double.parseDouble(interceptField.getText());
            } catch (NumberFormatException err) {
                // swallow parse exception and wait for next event
            }
        }
    }

    @Override
    public void textRemoved(TextEvent e) {
        if (e.getDocument() == interceptField.getTextModel()) {
            try {
                interceptValue = java.lang.Double.parseDouble(interceptField.getText());
            } catch (NumberFormatException ex) {
                // swallow parse exception and wait for next event
            }
        }
    }

    @Override
    public void textChanged(TextEvent e) {
    }

    // keyevent
    public void keyTyped(KeyEvent e) {
        // Enter commits the name only when it differs from the model ignoring case, and commits
        // the intercept only when the box is checked, validation passes and the value differs from
        // the model.
        if (e == null)
            return;
        Object source = e.getSource();
        if (e.getKeyChar() == '\n') {
            if (source == forwardField && !trendModel.getCustomFormula().equalsIgnoreCase(getCustomFormulaText())) {
                applyTrendChange(3, 0);
            }
            if (source == interceptField && interceptCheckBox.isSelected()) {
                if (validateForecast() && trendModel.getInterceptValue() != getInterceptValue())
                    applyTrendChange(3, 1);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    //focuseven
    public void focusGained(FocusEvent e) {
    }

    /**
     * Losing focus commits the same way as Enter; the NaN check keeps an unparsed intercept out of
     * the model.
     */
    public void focusLost(FocusEvent e) {
        if (e == null)
            return;
        Object source = e.getSource();
        if (source == forwardField && !trendModel.getCustomFormula().equalsIgnoreCase(getCustomFormulaText())) {
            applyTrendChange(3, 0);
        }
        if (source == interceptField && interceptCheckBox.isSelected() && !java.lang.Double.isNaN(getInterceptValue())) {
            if (trendModel.getInterceptValue() != getInterceptValue())
                applyTrendChange(3, 1);
        }
    }

    public boolean isAutoSelected() {
        return autoCustomButtons[0].isSelected();
    }

    /**
     * Returns null in automatic mode, which is what gets stored in the model as the custom
     * formula.
     */
    public String getCustomFormulaText() {
        if (isAutoSelected())
            return null;
        return forwardField.getText();
    }

    /**
     * Counts as on only when the check box is both enabled and selected, so a checked box disabled
     * for logarithmic or moving average reads as off.
     */
    public boolean isInterceptEnabled() {
        if (interceptCheckBox.isEnabled()) {
            return interceptCheckBox.isSelected();
        }
        return false;
    }

    /**
     * These getters return 0 whenever their control is disabled, so disabled options never carry a
     * stale value out of the panel.
     */
    public double getInterceptValue() {
        return isInterceptEnabled() ? interceptValue : 0;
    }

    public double getForwardValue() {
        return forwardSpinner.isEnabled() ? forwardValue : 0;
    }

    public double getBackwardValue() {
        return backwardSpinner.isEnabled() ? backwardValue : 0;
    }

    /**
     * Validates forward, backward and intercept input in that order and stops at the first
     * failure, selecting and focusing the bad field and showing a message. Forward must be
     * non-negative; backward must be non-negative and at most 0.5 unless the model's trend type is
     * 4 or 8. The model receives each spinner's own value once that value passes.
     */
    protected boolean validateForecast() {
        double maxForecast = 0.5d;
        try {
            if (!forwardSpinner.getEditor().getText().equals(""))
                forwardValue = java.lang.Double.parseDouble(forwardSpinner.getEditor().getText());
            if (forwardValue < 0) {
                forwardSpinner.getEditor().selectAll();
                forwardSpinner.requestFocus();
                MessageBox.show("w10769");
                return false;
            }
        } catch (NumberFormatException e) {
            forwardSpinner.getEditor().selectAll();
            forwardSpinner.requestFocus();
            MessageBox.show("w10768");
            return false;
        }
        trendModel.setForwardValue(forwardSpinner.getValue());

        try {
            if (!backwardSpinner.getEditor().getText().equals(""))
                backwardValue = java.lang.Double.parseDouble(backwardSpinner.getEditor().getText());
            int a = trendModel.getTrendType();
            boolean trUnit = (a == 4 || a == 8);
            if (!trUnit && backwardValue > maxForecast) {
                backwardSpinner.getEditor().selectAll();
                backwardSpinner.requestFocus();
                MessageBox.show("w10772");
                backwardSpinner.setValue(trendModel.getBackwardValue());
                return false;
            }
            if (backwardValue < 0) {
                backwardSpinner.getEditor().selectAll();
                backwardSpinner.requestFocus();
                MessageBox.show("w10769");
                backwardSpinner.setValue(trendModel.getBackwardValue());
                return false;
            }
        } catch (NumberFormatException e) {
            backwardSpinner.getEditor().selectAll();
            backwardSpinner.requestFocus();
            MessageBox.show("w10768");
            backwardSpinner.setValue(trendModel.getBackwardValue());
            return false;
        }
        trendModel.setBackwardValue(backwardSpinner.getValue());

        // 截距复选框选中时，将截距文本框内容解析为趋势线截距。
        if (interceptField.getEventSource().getCount(0L) > 1L) {
            if (interceptCheckBox.isSelected()) {
                try {
                    if (interceptField.getText() == null || interceptField.getText().length() == 0) {
                        interceptValue = 0;
                        return true;
                    }
                    interceptValue = interceptField.getValue(interceptField.getText(), 15);
                    if (java.lang.Double.isNaN(interceptValue)) {
                        interceptField.selectAll();
                        interceptField.requestFocus();
                        MessageBox.show("w10768");
                        return false;
                    }
                    // Chart kind 4 (exponential per the button mapping) needs a strictly positive
                    // intercept, e.g. 0 or -2 is rejected.
                    if (interceptCheckBox.isSelected() && trendModel.getChartKind() == 4) {
                        if (interceptValue <= 0) {
                            interceptField.selectAll();
                            interceptField.requestFocus();
                            MessageBox.show("w11114");
                            return false;
                        }
                    }
                } catch (NumberFormatException error) {
                    interceptField.selectAll();
                    interceptField.requestFocus();
                    MessageBox.show("w10768");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checking the intercept box with exponential (button 0) selected and a zero intercept
     * preloads "1", since exponential rejects zero intercepts; otherwise an empty field is filled
     * with the current intercept. Then change code 5 stores the result.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == interceptCheckBox) {
            if (typeGroup.getSelectIndex() == 0 && getInterceptValue() == Double.valueOf(0))
                interceptField.setText("1");
            else if (interceptCheckBox.isSelected() && interceptField.getText() != null && interceptField.getText().equals("")) {
                DecimalFormat df = new DecimalFormat("###################.###########");
                interceptField.setText(df.format(getInterceptValue()));
            }
            applyTrendChange(5, -1);
        } else if (e.getSource() == formulaCheckBox) {
            applyTrendChange(6, -1);
            // The formula box also rebuilds sibling panels, since what they show depends on
            // whether the formula is displayed.
            changeListener.rebuildPanels();
        } else if (e.getSource() == rSquaredCheckBox) {
            applyTrendChange(7, -1);
        }
    }

    @Override
    public void textReplaced(TextEvent e) {
    }

    /**
     * 释放面板内的组件引用。
     */
    public void releaseReferences() {
    	// 解除各输入框的事件注册并清除引用
        if (degreeSpinner != null) {
            degreeSpinner.getEditor().getTextModel().release();
            degreeSpinner.clearReference();
            degreeSpinner = null;
        }
        if (periodSpinner != null) {
            periodSpinner.getEditor().getTextModel().release();
            periodSpinner.clearReference();
            periodSpinner = null;
        }
        if (forwardField != null) {
            forwardField.getTextModel().release();
            forwardField.clearReference();
            forwardField = null;
        }
        if (interceptField != null) {
            interceptField.getTextModel().release();
            interceptField.clearReference();
            interceptField = null;
        }
        if (forwardSpinner != null) {
            forwardSpinner.getEditor().getTextModel().release();
            forwardSpinner.clearReference();
            forwardSpinner = null;
        }
        if (backwardSpinner != null) {
            backwardSpinner.getEditor().getTextModel().release();
            backwardSpinner.clearReference();
            backwardSpinner = null;
        }
    }
}
