/*
 * Sets a ValidationRange's top to r.y + left, left to r.x + top and size from the rectangle,
 * appending it to the vector, created when null.
 */
package app.sheet.paste;

import app.sheet.drawing.ValidationRange;

import java.awt.Rectangle;
import java.util.Vector;

public class RangeBounds {

    static boolean enabled = true;

    static Vector addRectBounds(Rectangle r, int left, int top, ValidationRange rule, Vector vec) {
        if (vec == null) {
            vec = new Vector<>();
        }
        rule.setTop(r.y + left);
        rule.setLeft(r.x + top);
        rule.setHeight(r.height);
        rule.setWidth(r.width);
        vec.add(rule);
        return vec;
    }

}
