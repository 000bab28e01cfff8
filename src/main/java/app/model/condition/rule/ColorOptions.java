package app.model.condition.rule;

import java.awt.Color;

/**
 * The colour options of a data bar: a back (fill) colour and a fore colour, each with its switch.
 */
public interface ColorOptions {
    Color getBackColor();

    void setBackColor(Color color);

    boolean isFillEnabled();

    void setFillEnabled(boolean value);

    Color getForeColor();

    void setForeColor(Color color);

    boolean isForeEnabled();

    void setForeEnabled(boolean value);
}
