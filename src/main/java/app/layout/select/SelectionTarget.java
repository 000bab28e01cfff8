package app.layout.select;

import java.awt.Graphics;

/**
 * A tool that works on the selection in a table of a text document (the table's mouse tool,
 * SelectionTool, is one): it paints the feedback of the gesture in progress and drops that state
 * again.
 */
public interface SelectionTarget {

    /** Drops the state of the gesture in progress, so the next press starts clean. */
    void reset();

    /** Paints the feedback of the gesture in progress. */
    void paint(Graphics graphics);
}
