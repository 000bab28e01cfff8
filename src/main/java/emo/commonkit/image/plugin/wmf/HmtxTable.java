package emo.commonkit.image.plugin.wmf;

import java.awt.Graphics2D;

/**
 * A record of a metafile that is played onto a graphics: it draws or changes the state of the
 * device context.
 */
public abstract class HmtxTable {

    /** Plays the record onto the graphics in the device context. */
    public abstract void apply(Graphics2D g2d, DelayTimer dc);
}
