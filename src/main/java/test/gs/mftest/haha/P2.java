package test.gs.mftest.haha;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Canvas of the distorting mirror: the image is drawn column by column, each column taken from a
 * shifted place of the image and stretched in height. depth (-5000..5000) pulls the columns
 * towards the middle (positive) or pushes them out (negative); dx stretches the middle in height
 * (positive) or squeezes it (negative). With quad the distortion falls off as a parabola towards
 * the sides, otherwise along a straight line. At 0 both leave the image as it is.
 */
class P2 extends JPanel {

    /** Parabolic falloff when true, linear otherwise. */
    boolean quad = true;

    /** Vertical stretch of the middle, -5000..5000. */
    int dx;

    /** Horizontal bulge, -5000..5000. */
    int depth;

    /** The picture in the mirror; nothing is drawn without one. */
    Image image;

    P2() {
        setBackground(Color.white);
    }

    @Override
    public Dimension getPreferredSize() {
        if (image != null) {
            int w = image.getWidth(this);
            int h = image.getHeight(this);
            if (w > 0 && h > 0) {
                return new Dimension(w, h);
            }
        }
        return super.getPreferredSize();
    }

    /** Weight of the distortion at t in -1..1: 1 in the middle, 0 at the sides. */
    private double falloff(double t) {
        double a = Math.abs(t);
        return quad ? 1 - a * a : 1 - a;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image img = image;
        if (img == null) {
            return;
        }
        int iw = img.getWidth(this);
        int ih = img.getHeight(this);
        if (iw <= 0 || ih <= 0) {
            return;
        }
        int pw = getWidth();
        int ph = getHeight();
        // The image is fitted into the panel with its proportions kept.
        double fit = Math.min(1.0, Math.min(pw / (double) iw, ph / (double) ih));
        int w = Math.max(1, (int) (iw * fit));
        int h = Math.max(1, (int) (ih * fit));
        int left = (pw - w) / 2;
        int middle = ph / 2;
        double bulge = Math.max(-1, Math.min(1, depth / 5000.0));
        double stretch = Math.max(-1, Math.min(1, dx / 5000.0));
        double half = w / 2.0;
        for (int x = 0; x < w; x++) {
            double t = (x + 0.5 - half) / half;
            double f = falloff(t);
            double s = t * (1 - bulge * f);
            int sx = (int) ((s + 1) * half * iw / w);
            sx = Math.max(0, Math.min(iw - 1, sx));
            int colH = Math.max(1, (int) (h * (1 + stretch * f)));
            int top = middle - colH / 2;
            g.drawImage(img, left + x, top, left + x + 1, top + colH, sx, 0, sx + 1, ih, this);
        }
    }
}
