/*
 * Paints a sample of a border line style as an Icon. On every paint it asks EdgeStrokeFactory for
 * the stroke set of the current style and dash scale and draws one horizontal line for each stroke
 * at that stroke's offset. The group of lines is centred vertically using the set's total width.
 * Afterwards the graphics stroke is reset to a style-1, 0.25-scale stroke that the constructor
 * fetches once.
 */
package app.border.ui;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.Icon;

class DashLineIcon implements Icon {
    private Color color;
    private int iconWidth;
    private int iconHeight;
    private int strokeStyle;
    private int lineSpan;
    private float dashScale;
    private EdgeStroke strokeSet;
    private Line2D line;
    private int offsetAdjust;
    private Stroke baseStroke;

    DashLineIcon() {
        this(Color.red, UIConstants.DPIAdjust(117) + 0,
             UIConstants.DPIAdjust(22));
    }

    DashLineIcon(int w) {
        // The icon is DPIAdjust(26) narrower than the given width, while the no-argument
        // constructor uses a fixed DPIAdjust(117) width.
        this(Color.red, w - UIConstants.DPIAdjust(26),
             UIConstants.DPIAdjust(22));
    }

    DashLineIcon(Color c, int iw, int ih) {
        this.color = c;
        this.iconWidth = iw;
        this.iconHeight = ih;
        this.line = new Line2D.Double();
        this.baseStroke = EdgeStrokeFactory.getStroke(1, 0.25F).getStrokes()[0];
    }

    void setStrokeStyle(int style) {
        this.strokeStyle = style;
    }

    void setDashScale(float scale) {
        this.dashScale = scale;
    }

    void setColor(Color c) {
        this.color = c;
    }

    public int getIconWidth() {
        return this.iconWidth;
    }

    public int getIconHeight() {
        return this.iconHeight;
    }

    private EdgeStroke createStrokeSet() {
        return EdgeStrokeFactory.getStroke(this.strokeStyle, this.dashScale);
    }

    private int measureLineSpan() {
        this.strokeSet = this.createStrokeSet();
        return this.strokeSet.getTotalWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g;
        // This is recomputed on every paint, so style or scale changes made through the setters
        // show up on the next repaint.
        this.lineSpan = this.measureLineSpan();
        if (this.color == null) {
            // A null colour is replaced permanently, not only for this paint.
            this.color = UIConstants.WINDOW_FONTCOLOR;
        }

        g2d.setColor(this.color);
        BasicStroke[] strokes = this.strokeSet.getStrokes();
        float[] offsets = this.strokeSet.getOffsets();

        for (int i = 0; i < strokes.length; ++i) {
            g2d.setStroke(strokes[i]);
            // one-pixel strokes end one pixel earlier
            if (strokes[i].getLineWidth() == 1.0F) {
                if (this.strokeStyle == 14 || this.strokeStyle == 15) {
                    offsets[i] -= 0.5F;
                }

                this.offsetAdjust = -1;
            } else {
                this.offsetAdjust = 0;
            }

            // Example: iconHeight 22 and a total width of 4 put a stroke with offset 0 at y + 9.
            // The line runs from x + 10 to x + iconWidth - 5, and one-pixel strokes stop one pixel
            // earlier.
            this.line.setLine((float) (x + 10),
                              (this.iconHeight - this.lineSpan) / 2.0F + y + offsets[i],
                              (float) (x + this.iconWidth - 5 + this.offsetAdjust),
                              (this.iconHeight - this.lineSpan) / 2.0F + y + offsets[i]);
            g2d.draw(this.line);
        }

        g2d.setStroke(this.baseStroke);
    }
}
