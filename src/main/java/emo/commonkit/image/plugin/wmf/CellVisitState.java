package emo.commonkit.image.plugin.wmf;

import java.awt.Graphics2D;

/**
 * A GDI object of a metafile (pen, brush, font or image) that a record selects into the device
 * context.
 */
public interface CellVisitState extends Cloneable {

    /** The kind of GDI object: 0 brush or image, 1 font, 3 pen. */
    int getObjectType();

    /** Selects this object into the graphics for drawing in the given device context. */
    void draw(Graphics2D g2d, DelayTimer dc);
}
