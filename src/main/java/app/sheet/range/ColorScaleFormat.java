package app.sheet.range;

import java.awt.Color;

/**
 * 色阶规则。
 * <p>
 * A conditional rule of type 1 that colours each cell by where its value lies between the ends
 * of a scale: a start point, an optional middle point (colour mode 1; mode 0 is a two-colour
 * scale) and an end point. Each point has a value type (0 lowest or highest value, 1 number,
 * 8 percent, 9 percentile of the range's values), a colour and a value: the start
 * value is the first formula of the rule, the middle value the second, the end value the third.
 * The start and end have a sub type (38 and 39 take the smallest and largest value of the range,
 * 7 and 6 evaluate the stored formula).
 */
public class ColorScaleFormat extends ConditionalRule {

    private int colorMode;

    private int startType;
    private int midType;
    private int endType;
    private int startSubType;
    private int endSubType;
    private Color startColor;
    private Color midColor;
    private Color endColor;

    private Object formula3;
    private int formula2AnchorMode;
    private int formula3AnchorMode;

    public ColorScaleFormat(Object workbook) {
        super(workbook);
        setType(TYPE_COLOR_SCALE);
    }

    /* ---------------------------------------------------------------- the points */

    /**
     * Sets the start point: its value type, its value (or formula) and its colour. Without a value
     * the point takes the smallest value of the range (sub type 38), else it evaluates the value (7).
     */
    public void setMinimumPoint(int type, Object value, Color color) {
        startType = type;
        startSubType = value == null ? 38 : 7;
        setFormula1(value);
        startColor = color;
    }

    /** Sets the middle point: its value type, its value (or formula) and its colour; the scale then has three colours. */
    public void setMidpoint(int type, Object value, Color color) {
        colorMode = 1;
        midType = type;
        setFormula2(value);
        midColor = color;
    }

    /**
     * Sets the end point: its value type, its value (or formula) and its colour. Without a value
     * the point takes the largest value of the range (sub type 39), else it evaluates the value (6).
     */
    public void setMaximumPoint(int type, Object value, Color color) {
        endType = type;
        endSubType = value == null ? 39 : 6;
        formula3 = value;
        endColor = color;
    }

    /** 0 for a two-colour scale, 1 when the middle point is used. */
    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int type) {
        startType = type;
    }

    public int getMidType() {
        return midType;
    }

    public void setMidType(int type) {
        midType = type;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int type) {
        endType = type;
    }

    public int getStartSubType() {
        return startSubType;
    }

    public void setStartSubType(int subType) {
        startSubType = subType;
    }

    public int getEndSubType() {
        return endSubType;
    }

    public void setEndSubType(int subType) {
        endSubType = subType;
    }

    public Color getStartColor() {
        return startColor;
    }

    public void setStartColor(Color color) {
        startColor = color;
    }

    public Color getMidColor() {
        return midColor;
    }

    public void setMidColor(Color color) {
        midColor = color;
    }

    public Color getEndColor() {
        return endColor;
    }

    public void setEndColor(Color color) {
        endColor = color;
    }

    /* ---------------------------------------------------------------- the end formula */

    /** The value or formula of the end point. */
    public Object getFormula3() {
        return formula3;
    }

    public void setFormula3(Object formula) {
        formula3 = formula;
    }

    /** 1 when the middle point's formula is relative to the active cell. */
    public int getFormula2AnchorMode() {
        return formula2AnchorMode;
    }

    public void setFormula2AnchorMode(int mode) {
        formula2AnchorMode = mode;
    }

    /** 1 when the end point's formula is relative to the active cell. */
    public int getFormula3AnchorMode() {
        return formula3AnchorMode;
    }

    public void setFormula3AnchorMode(int mode) {
        formula3AnchorMode = mode;
    }

    /* ---------------------------------------------------------------- storing */

    @Override
    public Object[] toRecord() {
        Object[] base = super.toRecord();
        Object[] r = new Object[RECORD_SIZE + 12];
        System.arraycopy(base, 0, r, 0, RECORD_SIZE);
        Object[] own = {Integer.valueOf(colorMode), Integer.valueOf(startType), Integer.valueOf(midType),
                Integer.valueOf(endType), Integer.valueOf(startSubType), Integer.valueOf(endSubType), startColor,
                midColor, endColor, formula3, Integer.valueOf(formula2AnchorMode), Integer.valueOf(formula3AnchorMode)};
        System.arraycopy(own, 0, r, RECORD_SIZE, own.length);
        return r;
    }

    @Override
    protected void fromRecord(Object[] r) {
        super.fromRecord(r);
        if (r.length < RECORD_SIZE + 12) {
            return;
        }
        int i = RECORD_SIZE;
        colorMode = intAt(r, i++);
        startType = intAt(r, i++);
        midType = intAt(r, i++);
        endType = intAt(r, i++);
        startSubType = intAt(r, i++);
        endSubType = intAt(r, i++);
        startColor = (Color) r[i++];
        midColor = (Color) r[i++];
        endColor = (Color) r[i++];
        formula3 = r[i++];
        formula2AnchorMode = intAt(r, i++);
        formula3AnchorMode = intAt(r, i);
    }
}
