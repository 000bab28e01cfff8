package app.api.format.rule;

import java.awt.Color;

/**
 * One point of a colour scale (minimum, midpoint or maximum): its colour, its value type and its
 * value.
 */
public interface ColorSlot {
    int getIndex();

    Color getColor();

    void setColor(Color c);

    int getType();

    void setType(int type);

    Object getValue();

    void setValue(Object value);
}
