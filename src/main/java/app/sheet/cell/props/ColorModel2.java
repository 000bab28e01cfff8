package app.sheet.cell.props;

import app.model.condition.rule.ColorOptions;

import java.awt.Color;

/**
 * Maps ColorOptions onto the adapter, but the pairs do not match by name. The back color is read
 * as fill color and written as font color; the fore color is read as border color and written as
 * back color. Fill enabled is the border flag (read as auto-wrap), and fore enabled the negative-fill
 * flag (read as shrink-to-fit).
 */
public class ColorModel2 implements ColorOptions {
    private DocumentOptionsAdapter source;

    public ColorModel2(DocumentOptionsAdapter source) {
        this.source = source;
    }

    @Override
    public Color getBackColor() {
        return this.source.getFillColor();
    }

    @Override
    public boolean isFillEnabled() {
        return this.source.isAutoWrap();
    }

    @Override
    public Color getForeColor() {
        return this.source.getBorderColor();
    }

    @Override
    public boolean isForeEnabled() {
        return this.source.isShrinkToFit();
    }

    @Override
    public void setBackColor(Color color) {
        this.source.setFontColor(color);
    }

    @Override
    public void setFillEnabled(boolean value) {
        this.source.setBorderShown(value);
    }

    @Override
    public void setForeColor(Color color) {
        this.source.setBackColor(color);
    }

    @Override
    public void setForeEnabled(boolean value) {
        this.source.setNegativeEnabled(value);
    }
}
