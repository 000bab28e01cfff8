package emo.file.print;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * The painting state of a print job, read by the painters of patterned borders and fills. Many
 * printer drivers render a TexturePaint badly, so while a job paints ({@link #active}) the painters
 * hand their pattern fills to {@link #fill}, which lays the texture's tiles down one by one as
 * images clipped to the area. A device that takes no images ({@link #keepBorder} or
 * {@link #forceMode} set for one fill) is filled with the paint as it is.
 */
public final class LineChain {

    /** Set by the print task once a job has been set up. */
    public static boolean ready;
    /** Whether a print job is painting. */
    public static boolean active;
    /** Whether pattern fills go through {@link #fill}. */
    public static boolean enabled;
    /** Set around one fill whose device takes no images: the area is filled with the paint. */
    public static boolean keepBorder;
    /** Set around one fill whose device takes no images: the area is filled with the paint. */
    public static boolean forceMode;
    /** How the job renders; 2 paints only in the render thread or the event thread. */
    public static int mode;
    /** The print range of the job. */
    public static int printType;

    private LineChain() {
    }

    /** Starts the painting of a job that has been set up, in the given mode. */
    public static void reset(int renderMode) {
        mode = renderMode;
        active = ready;
        enabled = ready;
        keepBorder = false;
        forceMode = false;
    }

    /** Fills the area with the graphics' paint, a texture laid down tile by tile from its anchor. */
    public static void fill(Graphics2D g, Rectangle area) {
        fillAligned(g, area, false, false);
    }

    /**
     * Fills the area with the graphics' paint; a texture is laid down tile by tile, its tiles
     * starting at the area's left edge when {@code alignX} and at its top edge when {@code alignY},
     * else at the texture's anchor.
     */
    public static void fillAligned(Graphics2D g, Rectangle area, boolean alignX, boolean alignY) {
        Paint paint = g.getPaint();
        if (!(paint instanceof TexturePaint) || keepBorder || forceMode || area.isEmpty()) {
            g.fill(area);
            return;
        }
        TexturePaint texture = (TexturePaint) paint;
        BufferedImage image = texture.getImage();
        Rectangle2D anchor = texture.getAnchorRect();
        double w = anchor.getWidth();
        double h = anchor.getHeight();
        if (w <= 0 || h <= 0) {
            g.fill(area);
            return;
        }
        double x0 = alignX ? area.x : anchor.getX() + Math.floor((area.x - anchor.getX()) / w) * w;
        double y0 = alignY ? area.y : anchor.getY() + Math.floor((area.y - anchor.getY()) / h) * h;
        Shape clip = g.getClip();
        g.clip(area);
        try {
            for (double y = y0; y < area.y + area.height; y += h) {
                for (double x = x0; x < area.x + area.width; x += w) {
                    g.drawImage(image, (int) Math.floor(x), (int) Math.floor(y),
                            (int) Math.ceil(w), (int) Math.ceil(h), null);
                }
            }
        } finally {
            g.setClip(clip);
        }
    }
}
