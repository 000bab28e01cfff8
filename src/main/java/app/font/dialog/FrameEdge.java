/*
 * Swing border that draws a dotted one-pixel rectangle inset by left, top, right and bottom, then
 * a solid navy frame thickness pixels deep just inside it. Its insets report thickness on every
 * side, whatever the four offsets are.
 */
package app.font.dialog;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

class FrameEdge extends AbstractBorder {
    private int thickness;
    int left;
    int top;
    int right;
    int bottom;

    public FrameEdge(int border, int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.thickness = border;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g;
        Color temp = g2d.getColor();
        Stroke mStroke = g2d.getStroke();
        // Dash pattern 1 on, 1 off draws a dotted line; the previous stroke is restored straight
        // after.
        g2d.setStroke(new BasicStroke(1.0F, 0, 0, 2.0F, new float[]{1.0F, 1.0F}, 0.0F));
        g2d.drawRect(x + this.left, y + this.top, width - this.left - this.right - UIConstants.DPIAdjust(3), height - this.top - this.bottom - 1);
        g2d.setStroke(mStroke);
        g2d.setColor(new Color(0, 0, 128));

        // Each pass draws one rectangle a pixel further in on every side; with thickness 2 the
        // second rectangle is shifted by 1 and is 2 pixels narrower and shorter.
        for(int i = 0; i < this.thickness; ++i) {
            g2d.drawRect(x + i + this.left + 1, y + i + this.top + 1, width - i - i - this.left - this.right - UIConstants.DPIAdjust(5), height - i - i - this.top - this.bottom - UIConstants.DPIAdjust(2));
        }

        // Restores the caller's color so later painting is unaffected.
        g2d.setColor(temp);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(this.thickness, this.thickness, this.thickness, this.thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills and returns the caller's Insets object instead of allocating a new one.
        insets.bottom = insets.right = insets.top = insets.left = this.thickness;
        return insets;
    }

    public int getThickness() {
        return this.thickness;
    }
}
