package app.api.format.rule;

import app.model.condition.rule.ColorOptions;

import java.awt.Color;

/**
 * A data bar rule: its two ends, the bar's colours, border, direction and fill.
 */
public interface DataBarRule {
    ValueRef getMinRef();

    ValueRef getMaxRef();

    int getMinType();

    void setMinType(int type);

    int getMaxType();

    void setMaxType(int type);

    /** Sets the value type of the end at index (0 minimum, 1 maximum). */
    void setBoundType(int index, int value);

    Color getMinColor();

    void setMinColor(Color color);

    Color getMaxColor();

    void setMaxColor(Color color);

    int getLowerLimit();

    void setLowerLimit(int limit);

    int getUpperLimit();

    void setUpperLimit(int limit);

    Color getBarColor();

    void setBarColor(Color color);

    Color getAlternateBarColor();

    void setAlternateBarColor(Color color);

    int getDirection();

    void setDirection(int direction);

    int getBorderStyle();

    void setBorderStyle(int style);

    void setBorderShown(boolean shown);

    boolean isFillStyleEnabled();

    void setGradientFill(boolean enabled);

    void setNegativeEnabled(boolean enabled);

    /** The bar's colour options. */
    ColorOptions getItemModel();
}
