/*
 * Paints a dialog border in one of two styles and always reports a 6-pixel inset on every side.
 * With no color, paintBorder draws only a resize-grip pattern of diagonal lines in the lower-right
 * corner; with a color, it draws a one-pixel outline around the component. Either way, the
 * Graphics color the caller had is restored at the end.
 */
package app.filedialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DialogBorder extends AbstractBorder {
    /**
     * Null selects the grip style; any other value selects the outline in that color.
     */
    private Color borderColor;
    private int inset;

    public DialogBorder() {
        this.inset = 6;
    }

    public DialogBorder(final Color color) {
        this.inset = 6;
        this.borderColor = color;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        final Color color = g.getColor();
        if (this.borderColor == null) {
            // Diagonal grip lines in the lower right corner
            g.setColor(Color.GRAY);
            int offset;
            // Three gray diagonals, each one pixel further from the corner; the loop leaves offset
            // at 3 for the white line below.
            for (offset = 0; offset < 3; ++offset) {
                g.drawLine(width - 3 - offset, height, width, height - offset - 3);
            }
            g.setColor(Color.white);
            // With offset 3 this line runs from (width-7, height) to (width, height-7), just
            // outside the first gray group.
            g.drawLine(width - 4 - offset, height, width, height - offset - 4);
            g.setColor(Color.gray);
            for (offset = 0; offset < 3; ++offset) {
                g.drawLine(width - 7 - offset, height, width, height - offset - 7);
            }
            g.setColor(Color.white);
            // offset is 3 again here, so the closing white line spans width-10 to height-10.
            g.drawLine(width - 7 - offset, height, width, height - offset - 7);
        }
        else {
            g.setColor(this.borderColor);
            g.drawLine(0, 0, width, 0);
            g.drawLine(0, 0, 0, height);
            // The bottom and right edges use height-1 and width-1 so they stay inside the painted
            // area.
            g.drawLine(0, height - 1, width, height - 1);
            g.drawLine(width - 1, 0, width - 1, height);
        }
        g.setColor(color);
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        return new Insets(this.inset, this.inset, this.inset, this.inset);
    }

    @Override
    public Insets getBorderInsets(final Component c, final Insets insets) {
        // Fills the Insets object it is given instead of allocating a new one.
        insets.left = this.inset;
        insets.top = this.inset;
        insets.right = this.inset;
        insets.bottom = this.inset;
        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        // Most of the area is left unpainted, especially in grip style.
        return false;
    }
}
