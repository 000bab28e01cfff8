/*
 * Modal dialog that configures and runs data series generation. The constructor loads defaults
 * from SeriesOptions (direction, step value, date unit) and builds the direction, type and date
 * unit radio groups, the step and end fields and the trend checkbox. selected keeps the controls'
 * enabled state consistent with the chosen type and the trend box. open returns fillResult, which
 * is set only when OK passes validation and applyFill calls SeriesGenerator.generate.
 * CellMatrix.tempInstance is set to the caller's context both before the dialog is built and again
 * just before generation.
 */
package app.search;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import game.commonkit.TextMeasure;
import sheet.formula.text.FormulaUtil;
import app.sheet.cells.CellMatrix;
import app.sheet.cells.SeriesGenerator;
import app.sheet.cells.SeriesOptions;
import app.layout6.TabLayout;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

/**
 * 序列填充对话框。
 * 配置数据序列的生成方式：步长值、终止值、序列方向、类型和单位。
 */
public class SeriesFillDialog extends EDialog implements ActionListener, EButtonGroupListener {
    private static final String messageKey = "w10061";
    private SpreadsheetView sheet;
    /**
     * Stays 0 unless applyFill runs, so open returns 0 when the dialog is cancelled or validation
     * fails.
     */
    private int fillResult;
    private ETextField stepField;
    private ETextField endField;
    private EButtonGroup directionGroup;
    private EButtonGroup typeGroup;
    private ERadioButton dateTypeBtn;
    private ERadioButton autoFillBtn;
    private EPanel dateUnitPanel;
    private ECheckBox trendCheckBox;
    private EButtonGroup unitGroup;
    /**
     * Step value loaded from the options; it supplies the initial step text and replaces a blank
     * step field when the input is parsed.
     */
    private double defaultStep;
    private Object context;
    private static int fixedPos;

    public static int open(Frame owner, SpreadsheetView sheet, Object context) {
        // Set before construction, and set again in applyFill, so the context is in place both
        // while options load and while the series is generated.
        CellMatrix.tempInstance = context;
        SeriesFillDialog dlg = new SeriesFillDialog(owner, sheet);
        dlg.context = context;
        dlg.show();
        return dlg.fillResult;
    }

    public SeriesFillDialog(Frame owner, SpreadsheetView sheet) {
        super(owner, true);
        this.sheet = sheet;
        this.setTitle("数据序列");

        int contentWidth = TabLayout.panelWidth * 3 + TabLayout.gap * 2;
        int fieldsY = TabLayout.headerHeight + LayoutMetrics.rowHeight * 4 + TabLayout.lastGap;
        int contentHeight = fieldsY + LayoutMetrics.sectionGap + LayoutMetrics.bottomMargin;

        SeriesOptions opts = new SeriesOptions(sheet, false, false);
        boolean isColumnFill = opts.isColumnMode();
        opts.load();
        // An index of 0 starts the dialog on the linear type; a larger value selects the date type
        // and picks unit index minus one.
        int dateUnitIdx = opts.selectedIndex;
        defaultStep = opts.startValue;
        String fmt = "#.##############";
        double absVal = Math.abs(defaultStep);
        // fewer decimal places for larger step values
        if (absVal >= 10.0) {
            // The pattern keeps 14 decimals below 10 and is cut for larger values: "#.###" below
            // 100, "#.##" below 1000 and "#.#" from 1000 up, so 123.4567 is shown as "123.46".
            fmt = fmt.substring(0, absVal < 100.0 ? 5 : (absVal < 1000.0 ? 4 : 3));
        }
        String stepText = new DecimalFormat(fmt).format(defaultStep);
        // Math.abs makes this catch negative zero as well, so the field shows plain "0" for any
        // zero step.
        if (absVal == 0.0) {
            stepText = "0";
        }
        this.stepField = new ETextField(stepText, TabLayout.fieldWidth);
        this.setDefaultFocus(this.stepField);
        String stepLabel = "步长值(S):";
        int stepLabelW = EBeanUtilities.getTextWidth(stepLabel, UIConstants.FONT, 0, 0);
        this.stepField.added(this.panel, 0, fieldsY, new ELabel(stepLabel, 'S'), stepLabelW + 2, this);
        this.stepField.setLimit(255);

        this.endField = new ETextField("", TabLayout.fieldWidth);
        String endLabel = "终止值(O):";
        int endLabelW = EBeanUtilities.getTextWidth(endLabel, UIConstants.FONT, 0, 0) + LayoutMetrics.labelGap;
        // The end field is right-aligned: its x is the content width minus the field width, the
        // label width (which already includes one labelGap) and another labelGap.
        int endX = contentWidth - TabLayout.fieldWidth - endLabelW - LayoutMetrics.labelGap;
        this.endField.added(this.panel, endX, fieldsY, new ELabel(endLabel, 'O'), endLabelW, this);

        EPanel directionPanel = new EPanel("序列产生在", TabLayout.panelWidth, TabLayout.headerHeight + LayoutMetrics.rowHeight * 2);
        ERadioButton rowDir = new ERadioButton(" 行(R)", !isColumnFill, 'R');
        rowDir.added(directionPanel, TabLayout.indent, TabLayout.firstRowY);
        ERadioButton colDir = new ERadioButton(" 列(C)", isColumnFill, 'C');
        colDir.added(directionPanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight);
        this.directionGroup = new EButtonGroup(new ERadioButton[]{rowDir, colDir}, this, null);
        directionPanel.added(this.panel, 0, 0);

        ERadioButton linearType = new ERadioButton("等差序列(L)", true, 'L');
        ERadioButton geoType = new ERadioButton("等比序列(G)", false, 'G');
        this.autoFillBtn = new ERadioButton("自动填充(F)", false, 'F');
        this.dateTypeBtn = new ERadioButton("日期(D)", false, 'D');
        int typeRadioW = TextMeasure.textWidth("等差序列(L)");
        typeRadioW = Math.max(typeRadioW, TextMeasure.textWidth("等比序列(G)"));
        typeRadioW = Math.max(typeRadioW, TextMeasure.textWidth("自动填充(F)"));
        typeRadioW = Math.max(typeRadioW, TextMeasure.textWidth("日期(D)"));
        // The type panel width is the widest of the four type labels plus indent and padding on
        // both sides; the next line caps it at TabLayout.panelWidth.
        typeRadioW += (TabLayout.indent + LayoutMetrics.padding) * 2;
        EPanel typePanel = new EPanel("类型", TabLayout.panelWidth < typeRadioW ? TabLayout.panelWidth : typeRadioW, TabLayout.headerHeight + LayoutMetrics.rowHeight * 4);
        linearType.added(typePanel, TabLayout.indent, TabLayout.firstRowY);
        geoType.added(typePanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight);
        this.dateTypeBtn.added(typePanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight * 2);
        this.autoFillBtn.added(typePanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight * 3);
        // Unlike the other groups, this one receives the dialog as its third argument. Its order
        // fixes the type indexes that selected and actionPerformed test: 0 linear, 1 geometric, 2
        // date, 3 auto fill.
        this.typeGroup = new EButtonGroup(new ERadioButton[]{linearType, geoType, this.dateTypeBtn, this.autoFillBtn}, this, this);
        typePanel.added(this.panel, TabLayout.panelWidth + TabLayout.gap, 0);

        this.dateUnitPanel = new EPanel("日期单位", TabLayout.panelWidth, TabLayout.headerHeight + LayoutMetrics.rowHeight * 4);
        ERadioButton dayUnit = new ERadioButton(" 日(A)", true, 'A');
        dayUnit.added(this.dateUnitPanel, TabLayout.indent, TabLayout.firstRowY);
        ERadioButton workdayUnit = new ERadioButton(" 工作日(W)", false, 'W');
        workdayUnit.added(this.dateUnitPanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight);
        ERadioButton monthUnit = new ERadioButton(" 月(M) ", false, 'M');
        monthUnit.added(this.dateUnitPanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight * 2);
        ERadioButton yearUnit = new ERadioButton(" 年(Y)", false, 'Y');
        yearUnit.added(this.dateUnitPanel, TabLayout.indent, TabLayout.firstRowY + LayoutMetrics.rowHeight * 3);
        this.unitGroup = new EButtonGroup(new ERadioButton[]{dayUnit, workdayUnit, monthUnit, yearUnit}, this, null);
        // A loaded index of 3, for example, selects unit index 2 (month); an index of 0 keeps day
        // selected.
        if (dateUnitIdx > 0) {
            this.unitGroup.setSelectIndex(dateUnitIdx - 1);
        }
        // The date unit panel is placed after the measured type width typeRadioW, not after the
        // fixed panel width.
        this.dateUnitPanel.added(this.panel, TabLayout.panelWidth + typeRadioW + TabLayout.gap * 2, 0);

        this.trendCheckBox = new ECheckBox("预测趋势(T)", false, 'T', this, this);
        this.trendCheckBox.added(this.panel, TabLayout.checkX, TabLayout.headerHeight + LayoutMetrics.rowHeight * 3);
        this.stepField.selectAll();
        // Starts on type 0 (linear) or type 2 (date), and routes through selected so that the
        // enabled states match the starting type.
        this.selected(null, dateUnitIdx == 0 ? 0 : 2);

        // The width is recomputed with the measured type panel width, so the OK and Cancel buttons
        // line up with the right edge of the panels actually shown.
        contentWidth = TabLayout.panelWidth * 2 + typeRadioW + TabLayout.gap * 3;
        this.ok = new EButton("确定", this.panel, contentWidth - LayoutMetrics.buttonGap * 2 - LayoutMetrics.padding, contentHeight, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("取消", this.panel, contentWidth - LayoutMetrics.buttonGap, contentHeight, this);

        fixedPos = init(fixedPos, contentWidth, contentHeight + LayoutMetrics.verticalGap + 3);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        int typeIndex = this.typeGroup.getSelectIndex();
        if (src == this.ok) {
            boolean hasTrend = this.trendCheckBox.isSelected();
            // Parsing is skipped for trend and for auto fill (type 3); step and end are then
            // passed on as 0.0.
            boolean skipValidation = hasTrend || typeIndex == 3;
            double step = 0.0;
            double end = 0.0;
            if (!skipValidation) {
                step = this.parseInput(this.stepField, true);
                // the end value is only read once the step value is valid
                if (!Double.isNaN(step)) {
                    end = this.parseInput(this.endField, false);
                }
                // Any NaN shows message w10061 and returns with the dialog still open.
                if (Double.isNaN(step) || Double.isNaN(end)) {
                    MessageBox.show(messageKey);
                    return;
                }
            }
            this.close();
            this.applyFill(step, end, typeIndex, hasTrend);
        } else if (src == this.trendCheckBox) {
            // Toggling trend re-applies the current type, so turning trend on can switch the type
            // back to linear and disables the date and auto fill buttons.
            this.selected(null, typeIndex);
        }
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        boolean trend = this.trendCheckBox.isSelected();
        boolean stepTypeEnabled = !trend;
        // With trend on, types 2 and 3 fall back to 0, e.g. date plus trend becomes linear.
        if (!stepTypeEnabled && index > 1) {
            index = 0;
        }
        this.typeGroup.setSelectIndex(index);
        this.dateTypeBtn.setEnabled(stepTypeEnabled);
        this.autoFillBtn.setEnabled(stepTypeEnabled);
        boolean dateSelected = index == 2;
        this.unitGroup.setEnabled(dateSelected);
        this.dateUnitPanel.setEnabled(dateSelected);
        // The fields are enabled only when trend is off and the type is not auto fill.
        boolean fieldsEnabled = stepTypeEnabled & index != 3;
        this.stepField.setEnabled(fieldsEnabled);
        this.endField.setEnabled(fieldsEnabled);
    }

    private void applyFill(double step, double end, int type, boolean trend) {
        CellMatrix.tempInstance = this.context;
        // A direction index other than 0 means the second radio button (columns).
        this.fillResult = SeriesGenerator.generate(this.sheet, this.directionGroup.getSelectIndex() != 0, type, this.unitGroup.getSelectIndex(), step, end, trend);
    }

    private double parseInput(ETextField field, boolean isStep) {
        String text = field.getText();
        if (text == null || (text = text.trim()).length() == 0) {
            // A blank step falls back to the loaded default; a blank end value becomes
            // Double.MAX_VALUE.
            return isStep ? this.defaultStep : Double.MAX_VALUE;
        }
        try {
            // The text is evaluated by FormulaUtil against the sheet's document; only a Number
            // result is accepted, and any other result or any exception leads to focus on the
            // field and NaN.
            Object result = FormulaUtil.evaluateReference(text, this.sheet.getDocument(), -1, -1);
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
        } catch (Exception e) {
            // ignore
        }
        field.requestFocus();
        return Double.NaN;
    }
}
