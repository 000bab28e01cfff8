/*
 * Holds a box's edges with display flags and compares boxes by edges and wrap state only, ignoring
 * the remaining fields.
 */
package app.drawing.reader;

import java.awt.Color;

class TextBox {
    float left;
    float top;
    float right;
    float bottom;
    boolean visible;
    int index;
    float width;
    Color fillColor;
    boolean wrapped;
    final TableWriter owner;

    TextBox(TableWriter owner) {
        this.owner = owner;
    }

    public boolean isSameAs(TextBox other) {
        return this.left == other.left &&
               this.top  == other.top  &&
               this.right  == other.right &&
               this.bottom == other.bottom &&
               this.wrapped == other.wrapped;
    }

    /**
     * Returns 0 when this box lies within other, 1 when it encloses other and 2 otherwise; wrap
     * states must match, and identical boxes give 0.
     */
    public int relativeTo(TextBox other) {
        if (left   >= other.left && top    >= other.top &&
            right  <= other.right && bottom <= other.bottom &&
            wrapped == other.wrapped) {
            return 0;
        }
        if (left   <= other.left && top    <= other.top &&
            right  >= other.right && bottom >= other.bottom &&
            wrapped == other.wrapped) {
            return 1;
        }
        return 2;
    }
}
