/*
 * Builds a panel for editing y = A·pow(a, kx+b)+c or y = A·log(a, kx+b)+c: five coefficient
 * fields, an x range, an optional y range and a square preview of the controller's coordinate
 * system. Every value lives as text in the nine-slot inputs array and is read back as a float
 * through getParam. GraphController pulls the data through the FunctionParamSource methods:
 * buildFormula turns the fields into one formula string, and parseFormula reads such a string back
 * into the fields. The constructor builds the fields first and calls loadFunction last, which
 * either copies a stored curve in or rescales the defaults. isInputValid runs checkNumbers,
 * checkParams and checkRanges in that order and stops at the first failure.
 */
package app.graph.formula;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.dialog.metrics.DialogMetrics;
import ruler.CoordinateSystem;
import ruler.CurveData;
import shape.calc.GraphElement;
import shape.calc.MathUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Parameter panel for logarithmic and power functions.
 */
public class FunctionParamPanel extends JPanel implements ChangeListener, ActionListener, FunctionParamSource {

    /**
     * Chooses pow or log for the formula text, the curve type and the base check. Set by the
     * constructor, then replaced by loadFunction when a stored curve is given.
     */
    private boolean powerMode;
    /**
     * Slots: 0 A, 1 a, 2 b, 3 c, 4 k, 5 xs, 6 xe, 7 ys, 8 ye. The on-screen order (A, a, k, b, c)
     * differs from the slot order.
     */
    private ETextField[] inputs = new ETextField[9];
    private ECheckBox rangeCheck;
    private GraphController document;
    /**
     * Number of decimals setParam and parseFormula use when writing values into fields.
     */
    private int decimals;

    public FunctionParamPanel(GraphController document, boolean powerMode) {
        this.document = document;
        // With a null layout every child is placed at absolute coordinates, and currentY tracks
        // how far down the stacked group panels reach.
        setLayout(null);
        this.powerMode = powerMode;

        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int leftWidth = DialogMetrics.DIALOG_WIDTH - 2 * LayoutMetrics.H_GAP;
        int headerHeight = 2 * LayoutMetrics.TITLE_INSET + 3 * LayoutMetrics.V_GAP;
        int currentY = 0;
        EPanel headerPanel = new EPanel("函数解析式", leftWidth, headerHeight);
        headerPanel.added(this, LayoutMetrics.LEFT_MARGIN, currentY);

        int labelY = LayoutMetrics.TITLE_INSET + LayoutMetrics.V_GAP;
        String defaultXs;
        String defaultXe;
        ELabel formulaLabel;
        if (powerMode) {
            formulaLabel = new ELabel("y = A pow(a, kx + b) + c");
            defaultXs = "-2";
            defaultXe = "2";
        } else {
            formulaLabel = new ELabel("y = A log(a, kx + b) + c");
            defaultXs = "0.05";
            defaultXe = "6";
        }
        Font labelFont = FontCache.getPointFont(UIConstants.FONT_SCHEME[2], Font.PLAIN, 12F);
        int fontHeight = getFontMetrics(labelFont).getHeight();
        formulaLabel.setFont(labelFont);
        EBeanUtilities.added(formulaLabel, headerPanel,
                LayoutMetrics.INDENT * 2, labelY, 0, fontHeight);

        int labelWidth = fm.stringWidth("xs =") + LayoutMetrics.H_GAP;
        int fieldWidth = DialogMetrics.FIELD_WIDTH;
        currentY += headerHeight;

        int paramsWidth = LayoutMetrics.INDENT + DialogMetrics.LABEL_WIDTH + fieldWidth + LayoutMetrics.H_GAP + LayoutMetrics.GAP;
        int titleWidth = fm.stringWidth("表达式参数") + 6 * LayoutMetrics.GAP;
        // Widens the coefficient group so its title fits, and the range groups and the preview
        // position follow that width.
        if (titleWidth > paramsWidth) {
            paramsWidth = titleWidth;
        }
        int paramsHeight = LayoutMetrics.TITLE_INSET + 5 * LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP + 5 * LayoutMetrics.GAP;
        int paramsY = currentY;

        EPanel paramsPanel = new EPanel("表达式参数", paramsWidth, paramsHeight);
        int inputWidth = paramsWidth - LayoutMetrics.INDENT * 3 - fm.stringWidth("k =");

        inputs[0] = new ETextField("1", inputWidth);
        inputs[1] = new ETextField(ESpinner.toString(5, 2.71828), inputWidth);
        inputs[2] = new ETextField("0", inputWidth);
        inputs[3] = new ETextField("0", inputWidth);
        inputs[4] = new ETextField("1", inputWidth);

        // The controller gets key events from every field, so edits can reach it as they are
        // typed.
        inputs[0].addKeyListener(document);
        inputs[1].addKeyListener(document);
        inputs[2].addKeyListener(document);
        inputs[3].addKeyListener(document);
        inputs[4].addKeyListener(document);

        int rowY = LayoutMetrics.TITLE_INSET;
        inputs[0].added(paramsPanel, LayoutMetrics.INDENT, rowY, new ELabel("A ="), labelWidth, document);
        rowY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[1].added(paramsPanel, LayoutMetrics.INDENT, rowY, new ELabel("a ="), labelWidth, document);
        rowY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[4].added(paramsPanel, LayoutMetrics.INDENT, rowY, new ELabel("k ="), labelWidth, document);
        rowY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[2].added(paramsPanel, LayoutMetrics.INDENT, rowY, new ELabel("b ="), labelWidth, document);
        rowY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[3].added(paramsPanel, LayoutMetrics.INDENT, rowY, new ELabel("c ="), labelWidth, document);
        paramsPanel.added(this, LayoutMetrics.LEFT_MARGIN, paramsY);
        currentY = paramsY + LayoutMetrics.GAP + paramsHeight;

        // Tall enough for the title inset plus two rows, the xs and xe fields.
        int rangePanelHeight = LayoutMetrics.TITLE_INSET + 2 * LayoutMetrics.FIELD_HEIGHT + 2 * LayoutMetrics.GAP + LayoutMetrics.V_GAP;
        EPanel rangePanel = new EPanel("x 取值范围", paramsWidth, rangePanelHeight);

        inputs[5] = new ETextField(defaultXs, inputWidth);
        inputs[6] = new ETextField(defaultXe, inputWidth);
        inputs[5].addKeyListener(document);
        inputs[6].addKeyListener(document);

        int xsY = LayoutMetrics.TITLE_INSET;
        inputs[5].added(rangePanel, LayoutMetrics.INDENT, xsY, new ELabel("xs ="), labelWidth, document);
        xsY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[6].added(rangePanel, LayoutMetrics.INDENT, xsY, new ELabel("xe ="), labelWidth, document);
        rangePanel.added(this, LayoutMetrics.LEFT_MARGIN, currentY);
        currentY += rangePanelHeight + LayoutMetrics.GAP;

        // The y group is one check-box row taller than the x group, because the check box sits
        // above ys and ye.
        int yRangeHeight = rangePanelHeight + LayoutMetrics.CHECK_BOX_HEIGHT + LayoutMetrics.GAP;
        EPanel yRangePanel = new EPanel("y 取值范围", paramsWidth, yRangeHeight);

        inputs[7] = new ETextField("-6", inputWidth);
        inputs[8] = new ETextField("6", inputWidth);
        inputs[7].addKeyListener(document);
        inputs[8].addKeyListener(document);

        rangeCheck = new ECheckBox("设定 y 范围", false, '\0', document);
        rangeCheck.addActionListener(this);

        int yCheckY = LayoutMetrics.TITLE_INSET;
        rangeCheck.added(yRangePanel, DialogMetrics.CHECKBOX_X, yCheckY);
        yCheckY += LayoutMetrics.CHECK_BOX_HEIGHT + LayoutMetrics.GAP;
        inputs[7].added(yRangePanel, LayoutMetrics.INDENT, yCheckY, new ELabel("ys ="), labelWidth, document);
        yCheckY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
        inputs[8].added(yRangePanel, LayoutMetrics.INDENT, yCheckY, new ELabel("ye ="), labelWidth, document);

        // The y range starts disabled, in step with the unselected check box; loadFunction may
        // change both.
        inputs[7].setEnabled(false);
        inputs[8].setEnabled(false);
        yRangePanel.added(this, LayoutMetrics.LEFT_MARGIN, currentY);

        int previewX = LayoutMetrics.LEFT_MARGIN + paramsWidth + LayoutMetrics.H_GAP;
        int previewY = 2 * LayoutMetrics.TITLE_INSET + 3 * LayoutMetrics.V_GAP;
        int previewSize = DialogMetrics.DIALOG_WIDTH - 3 * LayoutMetrics.H_GAP - paramsWidth - LayoutMetrics.GAP;

        CoordinateSystem previewGraph = document.getCoordinateSystem();
        // An odd preview size is rounded up to even for the coordinate system only, so 151 becomes
        // 152, while PreviewPanel still receives 151.
        previewGraph.setBounds(0F, 0F,
                (previewSize % 2 == 0) ? previewSize : (previewSize + 1),
                (previewSize % 2 == 0) ? previewSize : (previewSize + 1));
        PreviewPanel previewPanel = new PreviewPanel(null, previewSize, previewSize, previewGraph);
        previewPanel.added(this, previewX, previewY + LayoutMetrics.V_GAP + LayoutMetrics.GAP);

        // Set before loadFunction, because setParam and parseFormula format values with this
        // precision.
        decimals = 6;
        loadFunction(document.getInitialCurve());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Fired by the range check box: enables or disables ys and ye, leaving their text as it is.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (rangeCheck.isSelected()) {
            inputs[7].setEnabled(true);
            inputs[8].setEnabled(true);
        } else {
            inputs[8].setEnabled(false);
            inputs[7].setEnabled(false);
        }
    }

    @Override
    public String getExpression(int index) {
        // Only expression 0 exists; any other index yields null.
        if (index == 0) {
            return buildFormula();
        }
        return null;
    }

    @Override
    public float getXStart() {
        return getParam(5);
    }

    @Override
    public float getXEnd() {
        return getParam(6);
    }

    @Override
    public float getYStart() {
        return getParam(7);
    }

    @Override
    public float getYEnd() {
        return getParam(8);
    }

    @Override
    public boolean isPiUnit() {
        return false;
    }

    /**
     * 17 is the power curve and 18 the log curve, the same codes loadFunction tests.
     */
    @Override
    public int getCurveType() {
        if (powerMode)
            return 17;
        else
            return 18;
    }

    @Override
    public void handleEvent(GraphElement func, byte event) {
    }

    @Override
    public boolean isUnitChanged() {
        return false;
    }

    /**
     * Counts a missing curve or formula as changed; otherwise the rebuilt text is compared with
     * the stored text, so "1" against "1.0" counts as changed.
     */
    @Override
    public boolean isChanged() {
        if (document.getCurrentCurve() == null)
            return true;

        if (document.getCurrentCurve().getFormula(0) == null)
            return true;

        String currentFormula = buildFormula();
        return !currentFormula.equals(document.getCurrentCurve().getFormula(0));
    }

    /**
     * Compares only xs and xe with the stored curve; ys and ye are not checked here.
     */
    @Override
    public boolean isRangeChanged() {
        if (document.getCurrentCurve() == null)
            return true;

        if (getParam(5) != document.getCurrentCurve().getXStart() ||
                getParam(6) != document.getCurrentCurve().getXEnd())
            return true;

        return false;
    }

    @Override
    public boolean isYRangeEnabled() {
        return rangeCheck.isSelected();
    }

    @Override
    public boolean isDegenerate() {
        return false;
    }

    @Override
    public boolean isInputValid() {
        if (checkNumbers() && checkParams() && checkRanges())
            return true;
        return false;
    }

    /**
     * Gives "(A)*pow(a,k*x+(b))+(c)", or "log(" in log mode, with each field's text put in
     * unchanged. parseFormula depends on this exact layout.
     */
    private String buildFormula() {
        String functionName;
        if (powerMode)
            functionName = "pow(";
        else
            functionName = "log(";
        return new StringBuilder()
                .append("(")
                .append(inputs[0].getText())
                .append(")*")
                .append(functionName)
                .append(inputs[1].getText())
                .append(",")
                .append(inputs[4].getText())
                .append("*x+(")
                .append(inputs[2].getText())
                .append("))+(")
                .append(inputs[3].getText())
                .append(")")
                .toString();
    }

    /**
     * Without a stored curve, the defaults are rescaled to the current axes and the mode flag
     * stays as it is.
     */
    protected void loadFunction(CurveData data) {

        if (data == null) {
            rescaleValues();
            return;
        }

        // The mode comes from the stored curve type (17 power, 18 log, matching getCurveType),
        // which overrides the constructor flag.
        if (data.getFunctionType() == 17) {
            powerMode = true;
        } else {
            powerMode = false;
        }

        // The mode is set before parseFormula runs, because parsing chooses between "w" and "g" to
        // find the base.
        setParam(5, data.getXStart());
        setParam(6, data.getXEnd());

        boolean useYRange = data.isYRangeSet();
        if (useYRange) {
            setParam(7, data.getYStart());
            setParam(8, data.getYEnd());
        }

        // The check box and both y fields follow the stored flag. When the flag is off, ys and ye
        // keep their default text.
        rangeCheck.setSelected(useYRange);
        inputs[7].setEnabled(useYRange);
        inputs[8].setEnabled(useYRange);

        parseFormula(data);
    }

    // Reads A, a, k, b and c back out of a formula built as "(A)*pow(a,k*x+(b))+(c)" or with "log(".
    private void parseFormula(CurveData data) {
        // Traced on "(1)*pow(2.71828,1*x+(0))+(0)": A is read between index 1 and the first ")",
        // giving "1".
        String formula = data.getData(0).getText();

        String param = formula.substring(1, formula.indexOf(")"));
        inputs[0].setText(MathUtil.trimTrailingZeros(param, decimals));

        if (powerMode) {
            // "w" is the last letter of "pow", and +2 skips "w(", so a runs up to the comma:
            // "2.71828". Log mode does the same with the "g" of "log".
            param = formula.substring(formula.indexOf("w") + 2, formula.indexOf(","));
            inputs[1].setText(MathUtil.trimTrailingZeros(param, decimals));
        } else {
            param = formula.substring(formula.indexOf("g") + 2, formula.indexOf(","));
            inputs[1].setText(MathUtil.trimTrailingZeros(param, decimals));
        }

        // k runs from just after the comma to one character before "x", which drops the "*": "1".
        param = formula.substring(formula.indexOf(",") + 1, formula.indexOf("x") - 1);
        inputs[4].setText(MathUtil.trimTrailingZeros(param, decimals));

        // c sits inside the last pair of parentheses: "0".
        param = formula.substring(formula.lastIndexOf("(") + 1, formula.lastIndexOf(")"));
        inputs[3].setText(MathUtil.trimTrailingZeros(param, decimals));

        // The first "+" is the one in "x+(", and +2 skips "+(". The last "+" is the one in "))+(",
        // and -2 drops "))". What lies between is b: "0".
        param = formula.substring(formula.indexOf("+") + 2, formula.lastIndexOf("+") - 2);
        inputs[2].setText(MathUtil.trimTrailingZeros(param, decimals));
    }

    /**
     * After this the field, check-box and controller references are null, so no method that reads
     * them can be called again.
     */
    public void dispose() {
        int count = inputs.length;
        for (int i = 0; i < count; i++) {
            inputs[i] = null;
        }
        powerMode = false;
        rangeCheck = null;
        document = null;
    }

    private boolean checkNumbers() {
        int count = inputs.length;
        for (int i = 0; i < count; i++) {
            // the y range fields are only checked when the y range is enabled
            if (!rangeCheck.isSelected() && i == 7)
                break;

            try {
                // A parse exception, NaN (the only value not equal to itself) or an infinity all
                // lead to the same message, and focus moves to the field at fault.
                float value = (float) inputs[i].getValue(inputs[i].getText(), -1);
                if (value != value || value == Float.NEGATIVE_INFINITY
                        || value == Float.POSITIVE_INFINITY)
                    throw new Exception();
            } catch (Exception ex) {
                MessageBox.show("w10326");
                inputs[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Equal ends are accepted; only a start above its end fails. The y pair is checked only when
     * its check box is selected.
     */
    private boolean checkRanges() {
        if (getParam(5) > getParam(6)) {
            MessageBox.show("w10326");
            inputs[6].requestFocus();
            return false;
        }

        if (rangeCheck.isSelected() && getParam(7) > getParam(8)) {
            MessageBox.show("w10326");
            inputs[8].requestFocus();
            return false;
        }

        return true;
    }

    /**
     * A power base must be positive. A log base must also differ from 1, and k and b may not both
     * be zero, since then kx+b is 0 for every x.
     */
    private boolean checkParams() {
        if (powerMode) {
            if (inputs[1].getValue(inputs[1].getText(), -1) <= 0) {
                MessageBox.show("w10326");
                inputs[1].requestFocus();
                return false;
            }
            return true;
        }

        if (inputs[1].getValue(inputs[1].getText(), -1) <= 0 ||
                inputs[1].getValue(inputs[1].getText(), -1) == 1) {
            MessageBox.show("w10326");
            inputs[1].requestFocus();
            return false;
        } else if (inputs[2].getValue(inputs[2].getText(), -1) == 0 &&
                inputs[4].getValue(inputs[4].getText(), -1) == 0) {
            MessageBox.show("w10326");
            inputs[2].requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Adjusts the defaults to the axis scales. With an x scale of 2, k goes from 1 to 0.5 and xs,
     * xe from -2, 2 to -4, 4. The y scale multiplies A, ys and ye.
     */
    private void rescaleValues() {
        CoordinateSystem graphInfo = document.getCoordinateSystem();
        float temp = graphInfo.getAxis(true).getScale();
        setParam(4, getParam(4) / temp);
        setParam(5, getParam(5) * temp);
        setParam(6, getParam(6) * temp);

        temp = graphInfo.getAxis(false).getScale();
        setParam(0, getParam(0) * temp);
        setParam(7, getParam(7) * temp);
        setParam(8, getParam(8) * temp);
    }

    private float getParam(int index) {
        return (float) inputs[index].getValue(
                inputs[index].getText(), -1);
    }

    /**
     * Resets the caret to 0 so a long formatted number shows its leading digits.
     */
    private void setParam(int index, double value) {
        inputs[index].setText(ESpinner.toString(decimals, value));
        inputs[index].setCaretPosition(0);
    }
}
