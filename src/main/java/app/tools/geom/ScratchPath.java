package app.tools.geom;

import java.awt.geom.Line2D;

/**
 * Scratch geometry for painters: a shape that a painter sets just before it draws it (the ruler
 * sets its axis and each tick into line, then draws it). It holds only the last value set, so it
 * is for use on the painting thread and not for keeping.
 */
public final class ScratchPath {

    /** The line the caller sets and draws at once. */
    public static final Line2D line = new Line2D.Double();

    private ScratchPath() {
    }
}
