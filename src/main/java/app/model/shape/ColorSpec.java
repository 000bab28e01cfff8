package app.model.shape;

import java.awt.Color;

/**
 * The line of a shape as its model hands it out and takes it back (see ShapeAccess): the weight,
 * the dash style, the arrow style and the colour of the line.
 */
public interface ColorSpec {

    int getWeight();

    int getDashStyle();

    int getArrowStyle();

    Color getColor();
}
