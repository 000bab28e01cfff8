package app.editor.layout;

import app.geom.render.LayoutNode;

/**
 * A line box of an equation laid out over several lines: besides the text range of the line it
 * knows where, inside the equation, the line was broken.
 */
public interface MathBox extends LayoutNode {
    /**
     * The offset of the character the equation's line break stands before (the operator the next
     * line starts with), or 0 where the line holds no break inside an equation.
     */
    long getMathStart();
}
