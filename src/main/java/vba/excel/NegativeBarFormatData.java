package vba.excel;

import java.awt.Color;

/**
 * The settings of the negative bars of a data bar rule, as NegativeBarFormat and FormatColor read
 * and change them: the fill colour and the border colour, each with its automatic flag (automatic
 * means the negative bar takes the colour of the positive one, colour type 1 in the macro API).
 */
public class NegativeBarFormatData {

    private Color color;

    private boolean colorAuto;

    private Color borderColor;

    private boolean borderColorAuto;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isColorAuto() {
        return colorAuto;
    }

    public void setColorAuto(boolean colorAuto) {
        this.colorAuto = colorAuto;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isBorderColorAuto() {
        return borderColorAuto;
    }

    public void setBorderColorAuto(boolean borderColorAuto) {
        this.borderColorAuto = borderColorAuto;
    }
}
