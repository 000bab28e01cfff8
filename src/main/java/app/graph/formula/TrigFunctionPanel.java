/*
 * Builds the input panel for a trigonometric or inverse-trigonometric curve of the form y = A·f(ωx
 * + ψ) + k and serves its values to a GraphController through FunctionParamSource. The constructor
 * lays out four titled panels by absolute position in a left column and a square preview on the
 * right, then fills the fields either from an existing CurveData or by scaling the defaults to the
 * coordinate system. Eight text fields hold A, ω, ψ, k, the variable range and an optional value
 * range, and every getter reads them live. buildExpression turns the fields into formula text, and
 * parseExpression reads that same text back into the fields, so the two formats must change
 * together.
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
 * 三角函数面板类
 */
public class TrigFunctionPanel extends JPanel
        implements ChangeListener, ActionListener, FunctionParamSource {

    /**
     * Curve type code: the constructor's switch handles 4 to 11, of which 6, 7, 10 and 11 are the
     * inverse functions; loadConfig may overwrite it and release sets it to -1.
     */
    private int type;
    private ECheckBox piUnitBox, rangeBox;
    /**
     * Index map: 0 = A, 1 = ω, 2 = ψ, 3 = k, 4 and 5 = start and end of the variable range, 6 and
     * 7 = start and end of the optional value range.
     */
    private ETextField[] fields = new ETextField[8];
    private GraphController host;

    private ELabel piLabelStart, piLabelEnd;
    /**
     * precision is the digit count used when formatting and trimming numbers; fieldWidth is the
     * narrow width of fields 4 and 5 that leaves room for the π labels.
     */
    private int precision, fieldWidth;
    /**
     * One-shot flag: when set, the next isInputValid call returns true without checking and clears
     * it.
     */
    private boolean suppressCheck = false;

    public TrigFunctionPanel(GraphController controller, int type) {
        this.host = controller;
        this.setLayout(null);
        this.type = type;
        String label = null;
        String xRange = null;
        String yRange = null;
        String xStart = null;
        String xEnd = null;
        String yStart = null;
        String yEnd = null;
        // The title panel spans the dialog width minus a gap on each side and is tall enough for
        // two title heights plus spacing.
        int dialogWidth = DialogMetrics.DIALOG_WIDTH - 2 * LayoutMetrics.GAP;
        int dialogHeight = 2 * LayoutMetrics.TITLE_HEIGHT + 2 * LayoutMetrics.SPACING;
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);

        EPanel formulaPanel = new EPanel("函数解析式", dialogWidth, dialogHeight);
        int panelX = LayoutMetrics.LEFT_MARGIN;
        int panelY = 0;
        // Picks the formula label, the two range-panel titles and the default range texts per
        // type; an unhandled type leaves label null.
        switch (type) {
            case 4:
                label = "y = Asin(ωx + ψ) + k";
                xRange = "x 取值范围";
                yRange = "y 取值范围";
                xStart = "0";
                xEnd = "2";
                yStart = "-1";
                yEnd = "1";
                break;
            case 5:
                label = "y = Acos(ωx + ψ) + k";
                xRange = "x 取值范围";
                yRange = "y 取值范围";
                xStart = "0";
                xEnd = "2";
                yStart = "-1";
                yEnd = "1";
                break;
            case 6:
                label = "y = Aarcsin(ωx + ψ) + k";
                // For the inverse types the panel titles swap, so the first range panel is titled
                // for y and the second for x.
                xRange = "y 取值范围";
                yRange = "x 取值范围";
                xStart = "-0.5";
                xEnd = "0.5";
                yStart = "-1";
                yEnd = "1";
                break;
            case 7:
                label = "y = Aarccos(ωx + ψ) + k";
                xRange = "y 取值范围";
                yRange = "x 取值范围";
                xStart = "0";
                xEnd = "1";
                yStart = "-1";
                yEnd = "1";
                break;
            case 8:
                label = "y = Atan(ωx + ψ) + k";
                yRange = "y 取值范围";
                xRange = "x 取值范围";
                xStart = "-0.5";
                xEnd = "0.5";
                yStart = "-6";
                yEnd = "6";
                break;
            case 9:
                label = "y = Acot(ωx + ψ) + k";
                yRange = "y 取值范围";
                xRange = "x 取值范围";
                xStart = "0";
                xEnd = "1";
                yStart = "-6";
                yEnd = "6";
                break;
            case 10:
                label = "y = Aarctan(ωx + ψ) + k";
                xRange = "y 取值范围";
                yRange = "x 取值范围";
                xStart = "-0.5";
                xEnd = "0.5";
                yStart = "-6";
                yEnd = "6";
                break;
            case 11:
                label = "y = Aarccot(ωx + ψ) + k";
                xRange = "y 取值范围";
                yRange = "x 取值范围";
                xStart = "0";
                xEnd = "1";
                yStart = "-6";
                yEnd = "6";
                break;
        }
        ELabel l = new ELabel(label);
        Font f = FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 12.0F);
        l.setFont(f);
        int h = this.getFontMetrics(f).getHeight();
        // The formula text is inset four left margins and placed one title height down inside the
        // title panel.
        EBeanUtilities.added(l, formulaPanel, 4 * LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TITLE_HEIGHT, 0, h);
        formulaPanel.added(this, panelX, panelY);
        piUnitBox = new ECheckBox("以 π 为单位", true, '\0', controller);
        piUnitBox.addActionListener(this);

        // 左侧参数面板
        panelY += dialogHeight;
        // l1 is the label column width, measured from a three-character label plus a gap, and is
        // shared by every field row.
        int l1 = fm.stringWidth("xs =") + LayoutMetrics.GAP;
        int m1 = DialogMetrics.FIELD_WIDTH;
        int m5 = LayoutMetrics.PANEL_INSET;
        int m3 = LayoutMetrics.UNIT_WIDTH;
        // m is the left column width: field, inset, unit and gaps, widened to fit the parameter
        // panel's title if that text is longer.
        int m = m1 + m5 + m3 + LayoutMetrics.GAP;
        int fourLetterWidth = fm.stringWidth("表达式参数") + 6 * LayoutMetrics.SPACING;
        m += LayoutMetrics.SPACING;
        if (fourLetterWidth > m) {
            m = fourLetterWidth;
        }

        int p2Height = LayoutMetrics.TITLE_HEIGHT + 4 * (LayoutMetrics.FIELD_HEIGHT) +
                3 * LayoutMetrics.SPACING + LayoutMetrics.BOTTOM_INSET;
        EPanel p2 = new EPanel("表达式参数", m, p2Height);
        // Field width is what remains of m after three insets and the width of "k =π", so a label,
        // field and π suffix fit on one row.
        int fSize = m - 3 * m5 - fm.stringWidth("k =π");
        this.fields[0] = new ETextField("1", fSize);
        this.fields[1] = new ETextField("1", fSize);
        this.fields[2] = new ETextField("0", fSize);
        this.fields[3] = new ETextField("0", fSize);
        this.fields[0].addKeyListener(controller);
        this.fields[1].addKeyListener(controller);
        this.fields[2].addKeyListener(controller);
        this.fields[3].addKeyListener(controller);

        int x = m5;
        int y = LayoutMetrics.TITLE_HEIGHT;
        ELabel l21 = new ELabel("A =");
        ELabel l22 = new ELabel("ω =");
        ELabel l23 = new ELabel("ψ =");
        ELabel l24 = new ELabel("k =");
        l21.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));
        l22.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));
        l23.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));
        l24.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));
        this.fields[0].added(p2, x, y, l21, l1, controller);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        this.fields[1].added(p2, x, y, l22, l1, controller);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        this.fields[2].added(p2, x, y, l23, l1, controller);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        this.fields[3].added(p2, x, y, l24, l1, controller);

        p2.added(this, panelX, panelY);

        // 自变量取值范围面板
        int p1Height2 = LayoutMetrics.TITLE_HEIGHT + 2 * LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING +
                LayoutMetrics.SPACING + LayoutMetrics.BOTTOM_INSET +
                LayoutMetrics.CHECKBOX_HEIGHT;
        EPanel p1 = new EPanel(xRange, m, p1Height2);

        piUnitBox = new ECheckBox("以 π 为单位", true, '\0', controller);
        piUnitBox.addActionListener(this);

        fieldWidth = fSize;

        this.fields[4] = new ETextField(xStart, fSize);
        this.fields[5] = new ETextField(xEnd, fSize);
        this.fields[4].addKeyListener(controller);
        this.fields[5].addKeyListener(controller);

        y = LayoutMetrics.TITLE_HEIGHT;
        String z1 = "s =";
        String z2 = "e =";
        char ch = 'x';
        // For the inverse types the variable range is labelled with y, giving "ys =" and "ye ="
        // instead of "xs =" and "xe =".
        if (type == 10 || type == 11 || type == 6 || type == 7) {
            ch = 'y';
        }
        piLabelStart = new ELabel(" π");
        piLabelEnd = new ELabel(" π");
        piLabelStart.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));
        piLabelEnd.setFont(FontCache.getPointFont(UIConstants.FONT_SCHEME[2], 0, 10.0F));

        this.fields[4].added(p1, x, y, new ELabel(ch + z1), l1, controller);
        // The π suffix sits just right of the field, 3 pixels adjusted for DPI, and is hidden when
        // the range is not in units of π.
        piLabelStart.added(p1, x + l1 + fSize + UIConstants.DPIAdjust(3), y);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        this.fields[5].added(p1, x, y, new ELabel(ch + z2), l1, controller);
        piLabelEnd.added(p1, x + l1 + fSize + UIConstants.DPIAdjust(3), y);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        piUnitBox.added(p1, DialogMetrics.CHECKBOX_X, y);

        // The range panel starts below the parameter panel plus one spacing.
        panelY += p2Height + LayoutMetrics.SPACING;

        p1.added(this, panelX, panelY);

        // 因变量取值范围面板
        EPanel p3 = new EPanel(yRange, m, p1Height2);
        String s;
        if (type == 10 || type == 11 || type == 6 || type == 7) {
            s = "设定 x 范围";
        } else {
            s = "设定 y 范围";
        }
        rangeBox = new ECheckBox(s, false, '\0', controller);
        rangeBox.addActionListener(this);

        this.fields[6] = new ETextField(yStart, fSize);
        this.fields[7] = new ETextField(yEnd, fSize);
        this.fields[6].addKeyListener(controller);
        this.fields[7].addKeyListener(controller);

        y = LayoutMetrics.TITLE_HEIGHT;
        rangeBox.added(p3, DialogMetrics.CHECKBOX_X, y);
        y += LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.SPACING;

        // The value-range panel uses the other letter, so its fields read "ys/ye" for direct types
        // and "xs/xe" for inverse ones.
        if (ch == 'x') {
            ch = 'y';
        } else {
            ch = 'x';
        }
        this.fields[6].added(p3, x, y, new ELabel(ch + z1), l1, controller);
        y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
        this.fields[7].added(p3, x, y, new ELabel(ch + z2), l1, controller);
        panelY += p1Height2 + LayoutMetrics.SPACING;

        // The value range stays disabled until rangeBox is ticked; actionPerformed and loadConfig
        // toggle it.
        fields[6].setEnabled(false);
        fields[7].setEnabled(false);

        p3.added(this, panelX, panelY);

        // w is the width left of the dialog after the column and three gaps; the coordinate system
        // is sized to a w by w square to match the preview.
        int w = DialogMetrics.DIALOG_WIDTH - m - 3 * LayoutMetrics.GAP + 1;
        CoordinateSystem cs = controller.getCoordinateSystem();
        cs.setBounds(0.0F, 0.0F, w, w);

        // 右侧图象面板
        PreviewPanel px = new PreviewPanel(null,
                DialogMetrics.DIALOG_WIDTH - m - 3 * LayoutMetrics.GAP,
                DialogMetrics.DIALOG_WIDTH - m - 3 * LayoutMetrics.GAP, cs);

        px.added(this, LayoutMetrics.LEFT_MARGIN + m + LayoutMetrics.GAP,
                2 * LayoutMetrics.TITLE_HEIGHT + 5 * LayoutMetrics.SPACING);

        // precision must be set before loadConfig, because setValue and parseExpression format
        // with it.
        precision = 6;
        CurveData tmp = controller.getInitialCurve();
        loadConfig(tmp);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Handles the two checkboxes: the π box converts the range values between units, and any other
     * source is treated as the range box.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == piUnitBox) {
            if (piUnitBox.isSelected()) {
                // Both range fields must parse before converting; otherwise the tick is undone and
                // the values are left alone.
                if (!this.isFieldValid(4) || !this.isFieldValid(5)) {
                    piUnitBox.setSelected(false);
                    return;
                }
                piLabelStart.setVisible(true);
                piLabelEnd.setVisible(true);
                fields[4].setSize(fieldWidth, fields[4].getHeight());
                fields[5].setSize(fieldWidth, fields[5].getHeight());
                // Switching to π units divides by π, e.g. an end of 6.283185 becomes 2, and
                // restores the narrow width so the π labels fit.
                setValue(4, getValue4(4) / (float) Math.PI);
                setValue(5, getValue4(5) / (float) Math.PI);
            } else {
                if (!this.isFieldValid(4) || !this.isFieldValid(5)) {
                    piUnitBox.setSelected(true);
                    return;
                }
                piLabelStart.setVisible(false);
                piLabelEnd.setVisible(false);
                // Leaving π units hides the labels, widens the fields to full width and multiplies
                // by π, so 2 becomes 6.283185.
                fields[4].setSize(DialogMetrics.FULL_FIELD_WIDTH, fields[4].getHeight());
                fields[5].setSize(DialogMetrics.FULL_FIELD_WIDTH, fields[5].getHeight());
                setValue(4, getValue4(4) * (float) Math.PI);
                setValue(5, getValue4(5) * (float) Math.PI);
            }
        } else {
            if (rangeBox.isSelected()) {
                fields[6].setEnabled(true);
                fields[7].setEnabled(true);
            } else {
                fields[6].setEnabled(false);
                fields[7].setEnabled(false);
            }
        }
    }

    /**
     * Only index 0 has a formula; any other index yields null.
     */
    @Override
    public String getExpression(int i) {
        if (i == 0) {
            return buildExpression();
        } else {
            return null;
        }
    }

    /**
     * 获取自变量的取值范围起点值
     */
    @Override
    public float getXStart() {
        return getValue4(4);
    }

    /**
     * 获取自变量的取值范围终点值
     */
    @Override
    public float getXEnd() {
        return getValue4(5);
    }

    /**
     * Value-range start; the value is returned whether or not rangeBox is ticked.
     */
    @Override
    public float getYStart() {
        return getValue4(6);
    }

    @Override
    public float getYEnd() {
        return getValue4(7);
    }

    @Override
    public boolean isPiUnit() {
        return piUnitBox.isSelected();
    }

    /**
     * 获取函数的类型
     */
    @Override
    public int getCurveType() {
        return type;
    }

    @Override
    public void handleEvent(GraphElement f, byte type) {

    }

    /**
     * True when there is no current curve or when the π box differs from the stored unit flag
     * (exclusive or).
     */
    @Override
    public boolean isUnitChanged() {
        if (this.host.getCurrentCurve() == null) {
            return true;
        }
        return piUnitBox.isSelected() ^ this.host.getCurrentCurve().isPiUnit();
    }

    /**
     * Reports a change when there is no curve or stored formula, or when the rebuilt text differs
     * from it in any character, including spacing or number formatting.
     */
    @Override
    public boolean isChanged() {
        if (this.host.getCurrentCurve() == null) {
            return true;
        }
        if (this.host.getCurrentCurve().getFormula(0) == null) {
            return true;
        }
        return !buildExpression().equals(host.getCurrentCurve().getFormula(0));
    }

    /**
     * Compares only the variable range, fields 4 and 5, with exact float equality; the value range
     * is not checked.
     */
    @Override
    public boolean isRangeChanged() {
        if (this.host.getCurrentCurve() == null) {
            return true;
        }
        if (this.host.getCurrentCurve().getRangeStart() != this.getXStart() ||
                this.host.getCurrentCurve().getRangeEnd() != this.getXEnd()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isYRangeEnabled() {
        return rangeBox.isSelected();
    }

    /**
     * Only the inverse types can be degenerate: when A or ω is zero the inverse form would divide
     * by zero, so buildExpression falls back to the direct arc form.
     */
    @Override
    public boolean isDegenerate() {
        if (type == 10 || type == 11 || type == 6 || type == 7) {
            if (getValue4(0) != 0.0F && getValue4(1) != 0.0F) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isInputValid() {
        if (suppressCheck) {
            suppressCheck = false;
            return true;
        }
        // Fields 0 to 5 are always checked in order and the first bad one stops the loop; fields 6
        // and 7 only when the value range is enabled.
        for (int i = 0, length = fields.length; i < length; i++) {
            // 未设定范围时不检查最后两个输入框
            if (i == 6 && !rangeBox.isSelected()) {
                break;
            }
            if (!isFieldValid(i)) {
                return false;
            }
        }
        // With every field parsing, the ranges must also be in order.
        return isRangeValid();
    }

    /**
     * Drops references to the controls and host and marks the type invalid; the panel cannot be
     * used after this.
     */
    public void release() {
        piUnitBox = null;
        for (int i = 0, length = fields.length; i < length; i++) {
            fields[i] = null;
        }
        rangeBox = null;
        host = null;
        type = -1;
    }

    /**
     * 构建完整的函数表达式
     */
    private String buildExpression() {
        if (isDegenerate()) {
            String type_s = null;
            if (type == 10) {
                type_s = "arctan";
            } else if (type == 11) {
                type_s = "arccot";
            } else if (type == 6) {
                type_s = "arcsin";
            } else {
                type_s = "arccos";
            }
            String a1 = this.fields[0].getText();
            String a2 = this.fields[1].getText();
            String a3 = this.fields[2].getText();
            String a4 = this.fields[3].getText();
            // Degenerate inverse case, e.g. A=0, ω=1, ψ=0, k=0 for type 6 gives
            // "(0)*arcsin((1)*x+(0))+(0)".
            return "(" + a1 + ")*" + type_s + "((" + a2 + ")*x+(" + a3 + "))+(" + a4 + ")";
        } else {
            if (type == 10 || type == 11 || type == 6 || type == 7) {
                String s = null;
                if (type == 10) {
                    s = "tan";
                } else if (type == 11) {
                    s = "cot";
                } else if (type == 6) {
                    s = "sin";
                } else {
                    s = "cos";
                }
                String a1 = this.fields[0].getText();
                String a2 = this.fields[1].getText();
                String a3 = this.fields[2].getText();
                String a4 = this.fields[3].getText();
                // Inverse types are written solved for the other variable: y = A·arcsin(ωx+ψ)+k
                // becomes x = 1/ω·sin(y/A − k/A) − ψ/ω, e.g. A=2, ω=1, ψ=k=0 gives
                // "1/(1)*sin(x/(2)-(0)/(2))-(0)/(1)".
                return "1/(" + a2 + ")*" + s + "(x/(" + a1 + ")-(" + a4 + ")/(" +
                        a1 + "))-(" + a3 + ")/(" + a2 + ")";
            } else {
                String s = null;
                if (type == 4) {
                    s = "sin";
                } else if (type == 5) {
                    s = "cos";
                } else if (type == 8) {
                    s = "tan";
                } else {
                    s = "cot";
                }
                String a1 = this.fields[0].getText();
                String a2 = this.fields[1].getText();
                String a3 = this.fields[2].getText();
                String a4 = this.fields[3].getText();
                // Direct types, e.g. A=1, ω=1, ψ=0, k=0 for type 4 give "(1)*sin((1)*x+(0))+(0)".
                return "(" + a1 + ")*" + s + "((" + a2 + ")*x+(" + a3 + "))+(" + a4 + ")";
            }
        }
    }

    /**
     * 载入数据，也就是将主体更新后的新数据载入到面板中，
     * 图象类型可能随之改变；无数据时按比例尺修正面板中的数据
     */
    protected void loadConfig(CurveData original) {
        // Without curve data the default fields are rescaled to the current axes instead.
        if (original == null) {
            this.applyScale();
            return;
        }

        type = original.getFunctionType();

        // The π labels start visible at narrow width, so only the non-π case needs to change them.
        boolean piUnit = original.isPiUnit();
        piUnitBox.setSelected(piUnit);
        if (!piUnit) {
            piLabelStart.setVisible(false);
            piLabelEnd.setVisible(false);
            fields[4].setSize(DialogMetrics.FULL_FIELD_WIDTH, fields[4].getHeight());
            fields[5].setSize(DialogMetrics.FULL_FIELD_WIDTH, fields[5].getHeight());
        }

        setValue(4, original.getRangeStart());
        setValue(5, original.getRangeEnd());

        // The value range is copied only when set; otherwise fields 6 and 7 keep their texts and
        // are disabled.
        boolean rangeEnabled = original.isValueRangeSet();
        if (rangeEnabled) {
            setValue(6, original.getValueRangeStart());
            setValue(7, original.getValueRangeEnd());
        }
        rangeBox.setSelected(rangeEnabled);
        fields[6].setEnabled(rangeEnabled);
        fields[7].setEnabled(rangeEnabled);

        // Parsed last, after type has been replaced, because parseExpression chooses its branch
        // from type.
        parseExpression(original);
    }

    /**
     * 从表达式中分析各个系数
     */
    private void parseExpression(CurveData original) {
        String f = original.getData(0).getText();
        String tmp = null;
        // An "arc" name in the text means the direct form, whether from a direct type or from a
        // degenerate inverse curve, so this test comes before the type test.
        if (f.indexOf("arctan") != -1 || f.indexOf("arccos") != -1 ||
                f.indexOf("arcsin") != -1 || f.indexOf("arccot") != -1) {
            // For "(1)*sin((1)*x+(0))+(0)": A is between the first "(" and ")", ω sits from two
            // past the "(" after "*" to two before "x", ψ is the first parenthesis after "x", and
            // k is the last one.
            tmp = f.substring(1, f.indexOf(")"));
            fields[0].setText(MathUtil.trimTrailingZeros(tmp, precision));
            f = f.substring(f.indexOf("*"));
            tmp = f.substring(f.indexOf("(") + 2, f.indexOf("x") - 2);
            fields[1].setText(MathUtil.trimTrailingZeros(tmp, precision));
            f = f.substring(f.indexOf("x"));
            tmp = f.substring(f.indexOf("(") + 1, f.indexOf(")"));
            fields[2].setText(MathUtil.trimTrailingZeros(tmp, precision));
            tmp = f.substring(f.lastIndexOf("(") + 1, f.lastIndexOf(")"));
            fields[3].setText(MathUtil.trimTrailingZeros(tmp, precision));
        } else if (type == 10 || type == 11 || type == 6 || type == 7) {
            // For "1/(1)*sin(x/(2)-(0)/(2))-(0)/(1)": ω starts at index 3 and ends at the first
            // ")"; the offset 3 after "x" skips "x/(" to reach A; ψ follows the last "))-("; k is
            // between the first ")-(" and the first ")/(". The function name must be three letters
            // for these offsets to hold.
            tmp = f.substring(3, f.indexOf(")"));
            fields[1].setText(MathUtil.trimTrailingZeros(tmp, precision));
            tmp = f.substring(f.indexOf("x") + 3, f.indexOf(")", f.indexOf("x") + 3));
            fields[0].setText(MathUtil.trimTrailingZeros(tmp, precision));
            tmp = f.substring(f.lastIndexOf("))-(") + 4, f.lastIndexOf("/") - 1);
            fields[2].setText(MathUtil.trimTrailingZeros(tmp, precision));
            tmp = f.substring(f.indexOf(")-(") + 3, f.indexOf(")/("));
            fields[3].setText(MathUtil.trimTrailingZeros(tmp, precision));
        } else {
            tmp = f.substring(1, f.indexOf(")"));
            fields[0].setText(MathUtil.trimTrailingZeros(tmp, precision));
            f = f.substring(f.indexOf("*"));
            tmp = f.substring(f.indexOf("(") + 2, f.indexOf("x") - 2);
            fields[1].setText(MathUtil.trimTrailingZeros(tmp, precision));
            f = f.substring(f.indexOf("x"));
            tmp = f.substring(f.indexOf("(") + 1, f.indexOf(")"));
            fields[2].setText(MathUtil.trimTrailingZeros(tmp, precision));
            tmp = f.substring(f.lastIndexOf("(") + 1, f.lastIndexOf(")"));
            fields[3].setText(MathUtil.trimTrailingZeros(tmp, precision));
        }
    }

    /**
     * Rejects any field that throws while parsing, gives NaN (the only value not equal to itself)
     * or an infinity, then shows a message and focuses the field.
     */
    private boolean isFieldValid(int i) {
        try {
            float result = (float) fields[i].getValue(fields[i].getText(), -1);
            if (result != result ||
                    result == Float.NEGATIVE_INFINITY ||
                    result == Float.POSITIVE_INFINITY) throw new Exception();
        } catch (Exception e) {
            MessageBox.show("w10326");
            fields[i].requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Start must not exceed end; equal values pass. The value range is checked only when enabled,
     * and the focus goes to the end field.
     */
    private boolean isRangeValid() {
        if (getValue4(4) > getValue4(5)) {
            MessageBox.show("w10326");
            fields[5].requestFocus();
            return false;
        }
        if (rangeBox.isSelected() && getValue4(6) > getValue4(7)) {
            MessageBox.show("w10326");
            fields[7].requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 根据比例尺修正面板中的数据
     */
    private void applyScale() {
        CoordinateSystem cs = this.host.getCoordinateSystem();
        // With no coordinate system the fields keep their constructor defaults.
        if (cs == null) {
            return;
        }
        float value = cs.getAxis(true).getScale();  // x 的比例尺数值
        setValue(4, getValue4(4) * value);
        setValue(5, getValue4(5) * value);
        setValue(1, 1f / value);
        value = cs.getAxis(false).getScale();
        setValue(0, value);
        setValue(6, getValue4(6) * value);
        setValue(7, getValue4(7) * value);
    }

    /**
     * Parses the field's current text as a float; callers check it with isFieldValid first where
     * bad input is possible.
     */
    private float getValue4(int i) {
        return (float) fields[i].getValue(fields[i].getText(), -1);
    }

    /**
     * Formats to precision digits and moves the caret to 0 so a narrow field shows the leading
     * digits.
     */
    private void setValue(int i, double p) {
        fields[i].setText(ESpinner.toString(precision, p));
        fields[i].setCaretPosition(0);
    }

    public void setSuppressCheck(boolean suppress) {
        this.suppressCheck = suppress;
    }
}
