package emo.ebeans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * UI2019 class.
 * <p>
 * Helper for drawing UI shapes.
 */
public class UI2019 {
    /**
     * A single instance shared by all drawing done on the Swing event thread, so calls there reuse
     * it instead of allocating one per paint.
     */
    private static UI2019 shareUI = new UI2019();

    private Graphics2D g2d;
    private Graphics g;

    /**
     * Get instance of UI2019 for Drawing UI Components.
     * <p>
     * if current thread is Swing thread
     * the shared UI2019 instance is used.
     * <p>
     * otherwise UI2019 will create a new instance.
     * <p>
     * <b>Notice: only dispose it when use it with copy mode</b>
     *
     * @param g    graphics to draw on
     * @param copy use copied Graphics2D
     **/
    public static UI2019 get(Graphics g, boolean copy) {
        UI2019 ui;
        Graphics2D g2d;
        // Off the event thread a fresh instance is made, so concurrent painters never share g2d.
        if (EventQueue.isDispatchThread()) {
            ui = shareUI;
            g2d = ui.g2d;
            // A shared instance still bound to a different Graphics is released first, so drawing
            // never lands on a stale context.
            if (g2d != null && g != ui.g) {
                ui.dispose();
                g2d = null;
            }
        } else {
            ui = new UI2019();
            g2d = null;
        }
        if (g2d == null) {
            ui.g = g;
            // With copy, hints and strokes set later stay on the copy and the caller's Graphics
            // keeps its state; without copy they change the caller's Graphics.
            g2d = copy ? (Graphics2D) g.create() : (Graphics2D) g;
            ui.g2d = g2d;
            // Antialiasing is set only when a context is first bound, not on reuse.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        return ui;
    }

    /**
     * Release Graphics2D
     **/
    public void dispose() {
        // Only a copied context is disposed; when g2d is g itself, the caller owns it and it stays
        // bound.
        if (g2d != g) {
            g2d.dispose();
            g = g2d = null;
        }
    }

    /**
     * draw rect
     *
     * @param x      x-coordinate
     * @param y      y-coordinate
     * @param w      width
     * @param h      height
     * @param r      radius
     * @param align  draw with sharp edge
     *               <ol>
     *               <li>0 all corners round
     *               <li>1 left top sharp edge
     *               <li>2 right top sharp edge
     *               <li>4 right bottom sharp edge
     *               <li>8 left bottom sharp edge
     *               </ol>
     * @param c      color
     * @param stroke border width; 0 fills the rect
     **/
    public void rect(float x, float y, float w, float h, float r, int align, Color c, float stroke) {
        if (c != null) {
            g2d.setColor(c);
        }

        if (stroke > 0) {
            g2d.setStroke(new BasicStroke(stroke));
            // Shrinks the size by about half the stroke so the border stays inside the box, at
            // least 1 pixel; stroke 3 gives off 2, stroke 0.5 gives 1.
            int off = (int) (stroke + 1) / 2;
            if (off <= 0) {
                off = 1;
            }
            w -= off;
            h -= off;
        }
        if (align == 0) {
            if (stroke > 0) {
                // Width and height are rounded from the float right and bottom edges minus the
                // truncated origin, so x 0.6 and w 10 give width 11 - 0 = 11.
                g2d.drawRoundRect((int) (x), (int) (y), (int) (x + w + 0.5f) - (int) x, (int) (y + h + 0.5f) - (int) y, (int) (r), (int) (r));
            } else {
                g2d.fillRoundRect((int) (x), (int) (y), (int) w, (int) h, (int) (r), (int) (r));
            }

        } else {
            double m = 0.5522847498307933;
            // control point offsets of the corner arcs
            float q1 = (float) (r * 0.22385762508460333);
            float q2 = (float) (r * 0.7761423749153966);
            float right = x + w, bottom = y + h;
            float half = r * 0.5f;
            float hb = bottom - r;
            GeneralPath gp = new GeneralPath();
            // Each set bit of align draws that corner as a plain corner point; the path goes
            // bottom right, bottom left, top left, top right.
            if (((align) & 4) > 0) {
                gp.moveTo(right, bottom);
            } else {
                float mm = right - r;
                gp.moveTo(right, hb + half);
                gp.curveTo(right, hb + q2, mm + q2, bottom, mm + half, bottom);
            }
            float left = x;
            if ((align & 8) > 0) {
                gp.lineTo(left, bottom);
            } else {
                gp.lineTo(left + half, bottom);
                gp.curveTo(left + q1, bottom, left, hb + q2, left, hb + half);
            }
            float top = y;
            if ((align & 1) > 0) {
                gp.lineTo(left, top);
            } else {
                gp.lineTo(left, top + half);
                gp.curveTo(left, top + q1, left + q1, top, left + half, top);
            }
            if ((align & 2) > 0) {
                gp.lineTo(right, top);
            } else {
                float mm = right - r;
                gp.lineTo(mm + half, top);
                gp.curveTo(mm + q2, top, right, top + q1, right, top + half);
            }
            gp.closePath();
            if (stroke > 0) {
                g2d.setStroke(new BasicStroke(stroke));
                g2d.draw(gp);
            } else {
                g2d.fill(gp);
            }
        }
    }

    /**
     * draw round rect border with a gap in its top edge
     *
     * @param x      x
     * @param y      y
     * @param w      width
     * @param h      height
     * @param r      radius
     * @param right  x where the top line ends
     * @param left   x where the top line starts
     * @param c      color
     * @param stroke border width
     */
    public void pBorder(float x, float y, float w, float h, float r, float right, float left, Color c, float stroke) {
        g2d.setColor(c);
        // Keeps the 1-pixel stroke inside the box.
        w -= 1;
        h -= 1;
        double m = 0.5522847498307933;
        // control point offsets of the corner arcs
        float q1 = (float) (r * 0.22385762508460333);
        float q2 = (float) (r * 0.7761423749153966);
        float rr = x + w, bottom = y + h;
        float half = r * 0.5f;
        GeneralPath gp = new GeneralPath();
        // The path starts at left, runs clockwise from the top edge all the way around, and ends
        // at right, so the top edge is open between right and left.
        gp.moveTo(left, y);

        float mm = rr - r;
        gp.lineTo(mm + half, y);
        gp.curveTo(mm + q2, y, rr, y + q1, rr, y + half);
        float hb = bottom - r;
        gp.lineTo(rr, hb + half);
        gp.curveTo(rr, hb + q2, mm + q2, bottom, mm + half, bottom);

        gp.lineTo(x + half, bottom);
        gp.curveTo(x + q1, bottom, x, hb + q2, x, hb + half);

        gp.lineTo(x, y + half);
        gp.curveTo(x, y + q1, x + q1, y, x + half, y);
        gp.lineTo(right, y);
        g2d.setStroke(new BasicStroke(stroke));
        g2d.draw(gp);
    }

    /**
     * draw dotted round rect border
     *
     * @param x        x-coordinate
     * @param y        y-coordinate
     * @param w        width
     * @param h        height
     * @param diameter corner diameter
     * @param c        color
     **/
    public void dot(int x, int y, int w, int h, int diameter, Color c) {
        g.translate(x, y);
        g.setColor(c);
        // Integer division comes first, so an odd diameter rounds down; diameter 7 gives center 3.
        final float center = diameter / 2;
        final int x_l = (int) center;
        w--;
        final int x_r = w - x_l, y_t = x_l;
        h--;
        final int y_b = h - y_t;
        // The angle step is about one pixel of arc length at radius center. A diameter below 2
        // makes center 0, the step infinite and the corner loops empty.
        final double step = 1f / center;

        // Dots go every second pixel to form the dotted line.
        for (int px = x_l; px <= x_r; px += 2) { // draw top edge
            g.drawLine(px, 0, px, 0);
        }
        // Starts from the last dot the top edge drew, x_r itself or one less when the edge span is
        // odd.
        int last_x = x_r - (x_r - x_l & 1), last_y = 0;
        for (double radian = step; radian < Math.PI / 2; radian += step) { // draw top right corner
            int px = (int) (center * Math.sin(radian) + 0.3) + x_r;
            int py = (int) (center - center * Math.cos(radian) + 0.3);
            // Keeps to every second pixel along the arc, so the corner keeps the same dotted
            // spacing as the edges.
            if (px - last_x > 1 || py - last_y > 1) { // skip points next to the last drawn one
                g.drawLine(px, py, px, py);
                last_x = px;
                last_y = py;
            }
        }

        // When the corner ended next to the edge's first pixel, the edge starts one or two pixels
        // further on, so two dots never touch.
        for (int py = w - last_x <= 1 && y_t - last_y <= 1 ? y_t + (w == last_x && y_t == last_y ? 2 : 1) : y_t;
             py <= y_b; py += 2) { // draw right edge
            g.drawLine(w, py, w, py);
            last_y = py;
            last_x = w;
        }
        for (double radian = step; radian < Math.PI / 2; radian += step) { // draw bottom right corner
            int px = (int) (center * Math.cos(radian) + 0.3) + x_r;
            int py = (int) (center * Math.sin(radian) + 0.3) + y_b;
            if (last_x - px > 1 || py - last_y > 1) {
                g.drawLine(px, py, px, py);
                last_x = px;
                last_y = py;
            }
        }

        for (int px = h - last_y <= 1 && last_x - x_r <= 1 ? x_r - 1 : x_r; px >= x_l; px -= 2) { // draw bottom edge
            g.drawLine(px, h, px, h);
            last_y = h;
            last_x = px;
        }
        for (double radian = step; radian < Math.PI / 2; radian += step) { // draw bottom left corner
            int px = (int) (center - center * Math.sin(radian) + 0.3);
            int py = (int) (center * Math.cos(radian) + 0.3) + y_b;
            if (last_x - px > 1 || last_y - py > 1) {
                g.drawLine(px, py, px, py);
                last_x = px;
                last_y = py;
            }
        }

        for (int py = last_x <= 1 && last_y - y_b <= 1 ? y_b - 1 : y_b; py >= y_t; py -= 2) { // draw left edge
            g.drawLine(0, py, 0, py);
            last_x = 0;
            last_y = py;
        }
        for (double radian = step; radian < Math.PI / 2; radian += step) { // draw top left corner
            int px = (int) (center - center * Math.cos(radian) + 0.3);
            int py = y_t - (int) (center * Math.sin(radian) + 0.3);
            if (px - last_x > 1 || last_y - py > 1) {
                g.drawLine(px, py, px, py);
                last_x = px;
                last_y = py;
            }
        }
        // Restores the translation, since g is shared with the caller.
        g.translate(-x, -y);
    }

    /**
     * draw poly
     * <ol>
     * <li>pairs of (x, y) are joined by lines;
     * <li>when x is NaN, the following (x, y) is moved to without drawing a line;
     * <li>when x is Float.MAX_VALUE, the following data are cx, cy, rx, ry, angle start, angle extent
     * (radians) of an arc drawn as a cubic curve.
     * </ol>
     *
     * @param pts    x, y, NaN, Float.MAX_VALUE, cx, cy, rx, ry, angle start, angle extent
     * @param c      color
     * @param stroke border width; 0 fills the closed shape
     */
    public void poly(float[] pts, Color c, float stroke) {
        if (c != null) {
            g2d.setColor(c);
        }
        GeneralPath gp = new GeneralPath();
        gp.moveTo(pts[0], pts[1]);
        float x, y;
        // The loop's own increment together with the i++ inside each branch steps past every value
        // a record uses; a record cut short at the end of pts throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 2; i < pts.length; i++) {
            x = pts[i++];
            // Only NaN is unequal to itself, so this detects the NaN move marker.
            if (x != x) {
                x = pts[i++];
                y = pts[i];
                gp.moveTo(x, y);
            } else if (x == Float.MAX_VALUE) {
                x = pts[i++];
                y = pts[i++];
                float rx = pts[i++];
                float ry = pts[i++];
                float start = pts[i++];
                float extent = pts[i];
                // Cubic Bezier handle length for an arc of the given extent; for a quarter circle,
                // extent PI/2, it is about 0.5523.
                double kappa = 4.0 / 3.0 * Math.sin(extent / 2) / (1 + Math.cos(extent / 2));
                float s = (float) (x + (Math.cos(start) - kappa * Math.sin(start)) * rx);
                float l = (float) (y + (Math.sin(start) + kappa * Math.cos(start)) * ry);
                float end = start + extent;
                float r = (float) (x + (Math.cos(end) + kappa * Math.sin(end)) * rx);
                float t = (float) (y + (Math.sin(end) - kappa * Math.cos(end)) * ry);
                x = (float) (x + Math.cos(end) * rx);
                y = (float) (y + Math.sin(end) * ry);
                gp.curveTo(s, l, r, t, x, y);
            } else {
                y = pts[i];
                gp.lineTo(x, y);
            }
        }
        if (stroke > 0) {
            g2d.setStroke(new BasicStroke(stroke));
            g2d.draw(gp);
        } else {
            // Only a filled shape is closed; a stroked polyline stays open.
            gp.closePath();
            g2d.fill(gp);
        }
    }

    /**
     * draw circle
     *
     * @param x x
     * @param y y
     * @param d diameter
     * @param c color
     */
    public void circle(float x, float y, float d, Color c) {
        g2d.setColor(c);
        g2d.fill(new Ellipse2D.Float(x, y, d, d));
    }

    /**
     * draw arrow
     *
     * @param x    x
     * @param y    y
     * @param w    w
     * @param h    h
     * @param flag arrow flag
     * @param m    arrow size, or its ratio to the width or height when not above 1
     * @param c    color
     */
    public void arrow(float x, float y, float w, float h, int flag, float m, Color c) {
        final boolean dir = (flag & 2) != 0;
        final float cx = x + w / 2;
        final float cy = y + h / 2;
        // An m of 0 or less falls back to 14% of the width or height; an m above 1 is a size in
        // pixels.
        if (m <= 1) {
            m = (dir ? w : h) * (m > 0 ? m : 0.140f);
        }
        // Half the width of the arrow base, taken from the arrow size.
        final float rate = m * 2 - 1;
        if ((flag & 1) != 0) {
            // Bit 1 reverses the arrow's direction; bit 2 picks a horizontal arrow over a vertical
            // one.
            m = -m;
        }
        poly(dir ? new float[]{cx - m, cy + rate, cx - m, cy - rate, cx + m, cy}
                : new float[]{cx - rate, cy - m, cx + rate, cy - m, cx, cy + m}, c, 0f);
    }

    public void x(float x, float y, float h, Color c, float stroke) {
        poly(new float[]{x - h, y - h, x + h, y + h, Float.NaN, x - h, y + h, x + h, y - h}, c, stroke);
    }

    /**
     * draw scroll thumb
     *
     * @param active     component active
     * @param pressed    pressed
     * @param hover      mouse hover
     * @param isVertical is this scrollbar vertical
     */
    public void thumb(float x, float y, float w, float h, boolean active, boolean pressed, boolean hover, boolean isVertical) {
        // Align 16 sets no corner bit, so all four corners are round while the call still goes
        // through the GeneralPath branch.
        rect(x, y, w, h, UIConstants.DPIAdjust(4), 16,
                active && !pressed && hover ? UIConstants.C2019_THUMB_ROLLOVER : Color.white, 0f);
        int mi = UIConstants.DPIAdjust(3);
        float size = isVertical ? w : h;
        // Grip lines are drawn only when the thumb is wider than four gaps, so that all three
        // lines fit.
        if (size > mi * 4) {
            final Graphics g = this.g;
            int X, Y, x1, y1, x2, y2;
            g.setColor(active ? UIConstants.C2019_THUMB_LINE : UIConstants.C2019_GENERAL_BORDER);
            if (isVertical) {
                x1 = (int) (y + h / 4);
                x2 = (int) (y + h * 0.75);
                X = (int) (x + size / 2);
                g.drawLine(X, x1, X, x2);
                g.drawLine(X - mi, x1, X - mi, x2);
                g.drawLine(X + mi, x1, X + mi, x2);
            } else {
                y1 = (int) (x + w / 4);
                y2 = (int) (x + w * 0.75);
                Y = (int) (y + size / 2);
                g.drawLine(y1, Y, y2, Y);
                g.drawLine(y1, Y - mi, y2, Y - mi);
                g.drawLine(y1, Y + mi, y2, Y + mi);
            }
        }
    }

    /**
     * draw tick
     *
     * @param size  size
     * @param color color
     */
    public void tick(int x, int y, int size, Color color) {
        poly(new float[]{x + (int) (0.215f * size), y + (int) (0.5f * size),
                x + (int) (0.429f * size), y + (int) (0.715f * size),
                x + (int) (0.786f * size), y + (int) (0.286f * size)}, color, 0.108f * size);
    }
}
