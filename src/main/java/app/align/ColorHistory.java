/*
 * Paints a small filled, closed shape made of joined curves as a Swing Icon, scaled by the global
 * DPI zoom. The fill color, the drawing style and a selection index are static, so every instance
 * shares them, and a setter call through any one changes what all of them paint next. paintIcon
 * applies the per-instance one-pixel shift and the enabled state. paintArrow then picks one of
 * three shape families from the shared style and one of three thicknesses from the instance's
 * arrowType. updateSelectedIndex turns a style-dependent index into a 0–2 position stored in
 * selectedIndex.
 */
package app.align;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * Icon that fills a curved stroke in the shared color; the outline depends on
 * the shared style and on this icon's variant (0, 1 or other).
 */
public class ColorHistory implements Icon {
    /**
     * Selects the thickness within a shape family: 0 draws the thinnest band, 1 a thicker one, and
     * any other value the thickest. For styles 1 and 10 the band is 3, 4 and 6 units tall at its
     * middle.
     */
    private int arrowType;
    /**
     * These are only reported through getIconWidth and getIconHeight. Painting ignores them and
     * draws inside the unscaled control box x 0..60, y 8..32, offset by the paint position.
     */
    private int width, height;
    /**
     * When true, paintIcon draws one pixel up and one pixel to the left of the requested position.
     */
    private boolean shifted;
    /**
     * Fill color shared by every instance; it is null after clearColor. Styles 3 and 12 read its
     * red, green and blue components, so it must be set before painting in those styles.
     */
    private static Color color;
    /**
     * Shared shape family. Styles 1 and 10, 4 and 11, and 3 and 12 draw the same shape in pairs,
     * and any other value draws nothing.
     */
    private static int style = 10;
    /**
     * Starts at 1; updateSelectedIndex overwrites it with 0, 1, 2 or -1.
     */
    private static int selectedIndex = 1;

    public ColorHistory(int width, int height, int arrowType) {
        this.width = width;
        this.height = height;
        this.arrowType = arrowType;
    }

    /**
     * Builds the outline in unscaled units offset by (x, y), then multiplies every coordinate by
     * DPIZoom, so the offset is scaled too. With a zoom of 1.5 and x = 2, the left tip (4 + 2)
     * lands at 9.0. Each curve starts where the previous one ended and repeats that end point as
     * its first control point.
     */
    private void paintArrow(Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g;
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        double scaleWan = UIConstants.DPIZoom;
        switch (style) {
            case 1:
            case 10:
                // Styles 1 and 10 draw a band from tip (4,20) to tip (56,20) whose top and bottom
                // edges both pass through x = 30. The gap between the edges there is 3 (18.5 to
                // 21.5) for type 0, 4 (18 to 22) for type 1 and 6 (17 to 23) for any other type.
                if (arrowType == 0) {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (17 + x) * scaleWan, (15 + y) * scaleWan, (30 + x) * scaleWan, (18.5f + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (18.5f + y) * scaleWan, (43 + x) * scaleWan, (22 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (43 + x) * scaleWan, (25 + y) * scaleWan, (30 + x) * scaleWan, (21.5f + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (21.5f + y) * scaleWan, (17 + x) * scaleWan, (18 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                } else if (arrowType == 1) {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (17 + x) * scaleWan, (13 + y) * scaleWan, (30 + x) * scaleWan, (18 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (18 + y) * scaleWan, (43 + x) * scaleWan, (21.5f + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (43 + x) * scaleWan, (27 + y) * scaleWan, (30 + x) * scaleWan, (22 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (22 + y) * scaleWan, (17 + x) * scaleWan, (18.5f + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                } else {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (17 + x) * scaleWan, (12 + y) * scaleWan, (30 + x) * scaleWan, (17 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (17 + y) * scaleWan, (43 + x) * scaleWan, (21 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (43 + x) * scaleWan, (28 + y) * scaleWan, (30 + x) * scaleWan, (23 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (23 + y) * scaleWan, (17 + x) * scaleWan, (19 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                }
                path.closePath();
                g2d.setColor(color);
                // Antialiasing is switched on just for the fill and then explicitly set to off; it
                // is not restored to whatever hint the caller had.
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.fill(path);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            case 4:
            case 11:
                // Styles 4 and 11 use the same tips with a deeper wave. The gap at x = 30 is 8 (16
                // to 24), 12 (14 to 26) and 16 (12 to 28) for type 0, type 1 and any other type.
                if (arrowType == 0) {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (16 + x) * scaleWan, (8 + y) * scaleWan, (30 + x) * scaleWan, (16 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (16 + y) * scaleWan, (44 + x) * scaleWan, (23 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (44 + x) * scaleWan, (31 + y) * scaleWan, (30 + x) * scaleWan, (24 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (24 + y) * scaleWan, (16 + x) * scaleWan, (17 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                } else if (arrowType == 1) {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (16 + x) * scaleWan, (8 + y) * scaleWan, (30 + x) * scaleWan, (14 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (14 + y) * scaleWan, (44 + x) * scaleWan, (20.5f + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (44 + x) * scaleWan, (32 + y) * scaleWan, (30 + x) * scaleWan, (26 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (26 + y) * scaleWan, (16 + x) * scaleWan, (19.5f + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                } else {
                    path.moveTo((4 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((4 + x) * scaleWan, (20 + y) * scaleWan, (16 + x) * scaleWan, (8 + y) * scaleWan, (30 + x) * scaleWan, (12 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (12 + y) * scaleWan, (44 + x) * scaleWan, (18 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan);
                    path.curveTo((56 + x) * scaleWan, (20 + y) * scaleWan, (44 + x) * scaleWan, (32 + y) * scaleWan, (30 + x) * scaleWan, (28 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (28 + y) * scaleWan, (16 + x) * scaleWan, (22 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan);
                }
                path.closePath();
                g2d.setColor(color);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.fill(path);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            case 3:
            case 12:
                // Styles 3 and 12 draw a loop with rounded ends: it climbs the left end, runs
                // along the top to the right end, descends it and returns along the bottom. Types
                // 0 and 1 span x 8..52, bulge out to 4 and 56, and have a gap at x = 30 of 7 and
                // 8. Any other type spans 12..48, bulges to 0 and 60, and has a gap of 11.
                if (arrowType == 0) {
                    path.moveTo((8 + x) * scaleWan, (23 + y) * scaleWan);
                    path.curveTo((8 + x) * scaleWan, (23.5 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan, (8 + x) * scaleWan, (16.5 + y) * scaleWan);
                    path.curveTo((8 + x) * scaleWan, (16.5 + y) * scaleWan, (19 + x) * scaleWan, (14 + y) * scaleWan, (30 + x) * scaleWan, (16.5 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (16.5 + y) * scaleWan, (41 + x) * scaleWan, (22 + y) * scaleWan, (52 + x) * scaleWan, (16.5 + y) * scaleWan);
                    path.curveTo((52 + x) * scaleWan, (16.5 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan, (52 + x) * scaleWan, (23.5 + y) * scaleWan);
                    path.curveTo((52 + x) * scaleWan, (23.5 + y) * scaleWan, (41 + x) * scaleWan, (26 + y) * scaleWan, (30 + x) * scaleWan, (23.5 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (23.5 + y) * scaleWan, (19 + x) * scaleWan, (18 + y) * scaleWan, (8 + x) * scaleWan, (23.5 + y) * scaleWan);
                } else if (arrowType == 1) {
                    path.moveTo((8 + x) * scaleWan, (24 + y) * scaleWan);
                    path.curveTo((8 + x) * scaleWan, (24 + y) * scaleWan, (4 + x) * scaleWan, (20 + y) * scaleWan, (8 + x) * scaleWan, (16 + y) * scaleWan);
                    path.curveTo((8 + x) * scaleWan, (16 + y) * scaleWan, (19 + x) * scaleWan, (12 + y) * scaleWan, (30 + x) * scaleWan, (16 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (16 + y) * scaleWan, (41 + x) * scaleWan, (20 + y) * scaleWan, (52 + x) * scaleWan, (16 + y) * scaleWan);
                    path.curveTo((52 + x) * scaleWan, (16 + y) * scaleWan, (56 + x) * scaleWan, (20 + y) * scaleWan, (52 + x) * scaleWan, (24 + y) * scaleWan);
                    path.curveTo((52 + x) * scaleWan, (24 + y) * scaleWan, (41 + x) * scaleWan, (28 + y) * scaleWan, (30 + x) * scaleWan, (24 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (24 + y) * scaleWan, (19 + x) * scaleWan, (20 + y) * scaleWan, (8 + x) * scaleWan, (24 + y) * scaleWan);
                } else {
                    path.moveTo((12 + x) * scaleWan, (26 + y) * scaleWan);
                    path.curveTo((12 + x) * scaleWan, (25.5 + y) * scaleWan, (0 + x) * scaleWan, (20 + y) * scaleWan, (12 + x) * scaleWan, (14.5 + y) * scaleWan);
                    path.curveTo((12 + x) * scaleWan, (14.5 + y) * scaleWan, (21 + x) * scaleWan, (12 + y) * scaleWan, (30 + x) * scaleWan, (14.5 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (14.5 + y) * scaleWan, (39 + x) * scaleWan, (18 + y) * scaleWan, (48 + x) * scaleWan, (14.5 + y) * scaleWan);
                    path.curveTo((48 + x) * scaleWan, (14.5 + y) * scaleWan, (60 + x) * scaleWan, (20 + y) * scaleWan, (48 + x) * scaleWan, (25.5 + y) * scaleWan);
                    path.curveTo((48 + x) * scaleWan, (25.5 + y) * scaleWan, (39 + x) * scaleWan, (28 + y) * scaleWan, (30 + x) * scaleWan, (25.5 + y) * scaleWan);
                    path.curveTo((30 + x) * scaleWan, (25.5 + y) * scaleWan, (21 + x) * scaleWan, (22 + y) * scaleWan, (12 + x) * scaleWan, (25.5 + y) * scaleWan);
                }
                // This round-capped one-unit stroke is installed on the Graphics and remains there
                // after the method returns; the shape itself is only filled.
                BasicStroke outline = new BasicStroke(1,
                        BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                path.closePath();
                g2d.setStroke(outline);
                // Keeps the shared color's RGB but uses alpha 128, so this family is drawn half
                // transparent.
                g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128));
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.fill(path);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            // Any other style leaves the path empty and paints nothing.
            default:
                break;
        }

    }

    /**
     * Returns the 0–2 position last computed by updateSelectedIndex, -1 when the last index had no
     * mapping, or 1 before any update.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int selectedIndex) {
        ColorHistory.selectedIndex = selectedIndex;
    }

    /**
     * Unlike color and style, the shift is kept per instance.
     */
    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * Changes the color for every instance at its next paint; no repaint is requested here.
     */
    public static void setColor(Color color) {
        ColorHistory.color = color;
    }

    /**
     * Values other than 1, 3, 4, 10, 11 and 12 make paintArrow draw nothing and make
     * updateSelectedIndex store -1.
     */
    public static void setStyle(int style) {
        ColorHistory.style = style;
    }

    // The mapping is chosen by the shared style; the first argument is not used.
    public static void updateSelectedIndex(int style, int index) {
        int value = -1;
        // Three consecutive indexes map to 0, 1 and 2 in each style group: style 1 takes 4–6,
        // styles 3, 11 and 12 take 6–8, and styles 4 and 10 take 2–4. For example, style 4 with
        // index 3 gives 1, while style 1 with index 3 gives -1. This grouping differs from
        // paintArrow's, where 10 pairs with 1 and 11 pairs with 4.
        switch (ColorHistory.style) {
            case 1:
                if (index == 4) {
                    value = 0;
                } else if (index == 5) {
                    value = 1;
                } else if (index == 6) {
                    value = 2;
                }
                break;
            case 3:
            case 11:
            case 12:
                if (index == 6) {
                    value = 0;
                } else if (index == 7) {
                    value = 1;
                } else if (index == 8) {
                    value = 2;
                }
                break;
            case 4:
            case 10:
                if (index == 2) {
                    value = 0;
                } else if (index == 3) {
                    value = 1;
                } else if (index == 4) {
                    value = 2;
                }
                break;
            default:
                break;
        }
        // The result replaces the shared value even when no case matched, so an unmapped index
        // sets it to -1.
        selectedIndex = value;
    }

    /**
     * c must be non-null, since its enabled state is read. A shifted icon painted at (10, 5) draws
     * as if at (9, 4).
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        boolean enabled = c.isEnabled();
        x = isShifted() ? x - 1 : x;
        y = isShifted() ? y - 1 : y;
        if (enabled) {
            paintArrow(g, x, y);
            // After an enabled paint, the Graphics is left with light gray as its current color.
            g.setColor(Color.lightGray);
        } else {
            // Disabled icons reuse the same drawing by swapping the shared color to gray for this
            // one call and then putting the previous value back. Other instances therefore see the
            // original color once this returns.
            Color temp = color;
            color = Color.GRAY;
            paintArrow(g, x, y);
            color = temp;
        }
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    /**
     * Clears the color shared by every instance, not just this icon's. Styles 3 and 12 need a
     * color set again before the next paint.
     */
    public void clearColor() {
        color = null;
    }

}
