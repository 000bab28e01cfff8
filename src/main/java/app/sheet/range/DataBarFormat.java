package app.sheet.range;

import java.awt.Color;

/**
 * 数据条规则。
 * <p>
 * A conditional rule of type 2 that paints a bar in each cell, as long as the cell's value lies
 * between the two ends of the range: each end has a value type (0 lowest or highest value, 1
 * number, 5 automatic, 8 formula, 9 percent, 40 percentile; 38 and 39 as flags for the automatic
 * minimum and maximum) and a value. The bar has a fill (solid or gradient), a border, a
 * direction, a style for negative values and an axis.
 */
public class DataBarFormat extends ConditionalRule {

    private int minType = 5;
    private int maxType = 5;
    private int minFlags;
    private int maxFlags;
    private int formula2AnchorMode;

    private int fillType;
    private Color fillColor = new Color(0x63, 0x8E, 0xC6);
    private Color minColor;
    private Color maxColor;
    private int borderType;
    private int borderStyle;
    private boolean borderVisible;
    private Color borderColor;
    private int direction;
    private int showValue = 1;

    private boolean negativeEnabled = true;
    private Color negativeFillColor = Color.RED;
    private boolean sameNegativeFill;
    private Color negativeBorderColor = Color.RED;
    private boolean sameNegativeBorder = true;
    private int axisPosition;
    private Color axisColor = Color.BLACK;

    public DataBarFormat(Object workbook) {
        super(workbook);
        setType(TYPE_DATA_BAR);
    }

    /* ---------------------------------------------------------------- the ends */

    public int getMinType() {
        return minType;
    }

    public void setMinType(int type) {
        minType = type;
    }

    public int getMaxType() {
        return maxType;
    }

    public void setMaxBarType(int type) {
        maxType = type;
    }

    /** The flags of the minimum end (38 marks the automatic minimum). */
    public int getBarFlags() {
        return minFlags;
    }

    public int getMaxBarFlags() {
        return maxFlags;
    }

    public void setMaxBarFlags(int flags) {
        maxFlags = flags;
    }

    /** Sets the type and the value of the minimum end. */
    public void setMinValue(int type, Object value) {
        minType = type;
        setFormula1(value);
    }

    public void setMaxValue(int type, Object value) {
        maxType = type;
        setFormula2(value);
    }

    /** 1 when the maximum's formula is relative to the active cell. */
    public int getFormula2AnchorMode() {
        return formula2AnchorMode;
    }

    public void setFormula2AnchorMode(int mode) {
        formula2AnchorMode = mode;
    }

    /* ---------------------------------------------------------------- the bar */

    /**
     * Sets the bar as the callers give it: the value display (1 shows values), the fill type (0
     * solid, 1 gradient), the fill colour, the border type, the border colour, the direction, the
     * minimum formula, whether values show, the maximum formula, whether the border shows, the axis
     * position and the axis formula (unused).
     */
    public void setBar(int display, int fillType, Color fillColor, int borderType, Color borderColor, int direction,
            Object minFormula, boolean showValues, Object maxFormula, boolean borderVisible, int axisPosition, Object axis) {
        this.fillType = fillType;
        this.fillColor = fillColor;
        this.borderType = borderType;
        this.borderColor = borderColor;
        this.direction = direction;
        this.showValue = display != 0 && showValues ? 1 : 0;
        this.borderVisible = borderVisible;
        this.axisPosition = axisPosition;
        if (minFormula != null) {
            setFormula1(minFormula);
        }
        if (maxFormula != null) {
            setFormula2(maxFormula);
        }
    }

    /** As {@link #setBar}, with the border colour given as text (a colour name or #RRGGBB) or null for none. */
    public void setBarOptions(int display, int fillType, Color fillColor, int borderType, String borderColor, int direction,
            String minFormula, boolean showValues, String maxFormula, boolean borderVisible, int axisPosition, String axis) {
        setBar(display, fillType, fillColor, borderType, decode(borderColor), direction, minFormula, showValues, maxFormula,
                borderVisible, axisPosition, axis);
    }

    private static Color decode(String color) {
        if (color == null || color.length() == 0) {
            return null;
        }
        try {
            return Color.decode(color.startsWith("#") ? "0x" + color.substring(1) : color);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sets how negative values paint: their fill colour, whether they take the positive fill, their
     * border colour, whether they take the positive border, the axis position and its colour.
     */
    public void setNegativeStyle(Color fill, boolean sameFill, Color border, boolean sameBorder, int axisPosition, Color axisColor) {
        negativeFillColor = fill;
        sameNegativeFill = sameFill;
        negativeBorderColor = border;
        sameNegativeBorder = sameBorder;
        this.axisPosition = axisPosition;
        this.axisColor = axisColor;
    }

    /** As {@link #setNegativeStyle}, with the border colour given as text. */
    public void setBarColors(Color fill, boolean sameFill, String border, boolean sameBorder, int axisPosition, Color axisColor) {
        setNegativeStyle(fill, sameFill, decode(border), sameBorder, axisPosition, axisColor);
    }

    public int getFillType() {
        return fillType;
    }

    public void setGradientFill(boolean gradient) {
        fillType = gradient ? 1 : 0;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setBarColor(Color color) {
        fillColor = color;
    }

    /** The colour the gradient starts from, the fill colour when none is set. */
    public Color getMinColor() {
        return minColor != null ? minColor : fillColor;
    }

    public void setMinColor(Color color) {
        minColor = color;
    }

    /** The colour the gradient ends with, white when none is set. */
    public Color getMaxColor() {
        return maxColor != null ? maxColor : Color.WHITE;
    }

    public void setMaxColor(Color color) {
        maxColor = color;
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int type) {
        borderType = type;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int style) {
        borderStyle = style;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    /** Shows (non-zero) or hides the border. */
    public void setBorderVisible(int visible) {
        borderVisible = visible != 0;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color color) {
        borderColor = color;
    }

    /** 0 as the sheet reads, 1 left to right, 2 right to left. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** 1 when the cell shows its value beside the bar, 0 when only the bar shows. */
    public int getShowValue() {
        return showValue;
    }

    public boolean isNegativeFill() {
        return negativeEnabled && !sameNegativeFill;
    }

    public void setNegativeEnabled(boolean enabled) {
        negativeEnabled = enabled;
    }

    public boolean isSameNegativeFill() {
        return sameNegativeFill;
    }

    public Color getNegativeFillColor() {
        return negativeFillColor;
    }

    public boolean isSameNegativeBorder() {
        return sameNegativeBorder;
    }

    public Color getNegativeBorderColor() {
        return negativeBorderColor;
    }

    /** 0 automatic, 1 the middle of the cell, 2 none. */
    public int getAxisPosition() {
        return axisPosition;
    }

    public Color getAxisColor() {
        return axisColor;
    }

    /* ---------------------------------------------------------------- storing */

    @Override
    public Object[] toRecord() {
        Object[] base = super.toRecord();
        Object[] r = new Object[RECORD_SIZE + 22];
        System.arraycopy(base, 0, r, 0, RECORD_SIZE);
        Object[] own = {Integer.valueOf(minType), Integer.valueOf(maxType), Integer.valueOf(minFlags), Integer.valueOf(maxFlags),
                Integer.valueOf(formula2AnchorMode), Integer.valueOf(fillType), fillColor, minColor, maxColor,
                Integer.valueOf(borderType), Integer.valueOf(borderStyle), Boolean.valueOf(borderVisible), borderColor,
                Integer.valueOf(direction), Integer.valueOf(showValue), Boolean.valueOf(negativeEnabled), negativeFillColor,
                Boolean.valueOf(sameNegativeFill), negativeBorderColor, Boolean.valueOf(sameNegativeBorder),
                Integer.valueOf(axisPosition), axisColor};
        System.arraycopy(own, 0, r, RECORD_SIZE, own.length);
        return r;
    }

    @Override
    protected void fromRecord(Object[] r) {
        super.fromRecord(r);
        if (r.length < RECORD_SIZE + 22) {
            return;
        }
        int i = RECORD_SIZE;
        minType = intAt(r, i++);
        maxType = intAt(r, i++);
        minFlags = intAt(r, i++);
        maxFlags = intAt(r, i++);
        formula2AnchorMode = intAt(r, i++);
        fillType = intAt(r, i++);
        fillColor = (Color) r[i++];
        minColor = (Color) r[i++];
        maxColor = (Color) r[i++];
        borderType = intAt(r, i++);
        borderStyle = intAt(r, i++);
        borderVisible = Boolean.TRUE.equals(r[i++]);
        borderColor = (Color) r[i++];
        direction = intAt(r, i++);
        showValue = intAt(r, i++);
        negativeEnabled = Boolean.TRUE.equals(r[i++]);
        negativeFillColor = (Color) r[i++];
        sameNegativeFill = Boolean.TRUE.equals(r[i++]);
        negativeBorderColor = (Color) r[i++];
        sameNegativeBorder = Boolean.TRUE.equals(r[i++]);
        axisPosition = intAt(r, i++);
        axisColor = (Color) r[i];
    }
}
