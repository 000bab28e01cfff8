/*
 * Draws one paint inside a rounded shape on a white cell, adding a highlighted block and border
 * first when the swatch is selected; it keeps the fill panel it was made for.
 */
package app.chart.axis;

import emo.dialog.texture.PaintSwatch;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.border.Border;

class TextureSwatch extends PaintSwatch {
    boolean selected;
    final FillColorPanel owner;

    TextureSwatch(FillColorPanel owner, Paint paint) {
        super(paint);
        this.owner = owner;
    }

    /**
     * Ignores any border, so the swatch shows only what paintComponent draws.
     */
    @Override
    public void setBorder(Border border) {
    }

    @Override
    public void paintComponent(Graphics g) {
        int sx = 0, sy = 0;
        int sw = size.width - 1;
        int sh = size.height - 1;

        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        PaintGraphics pg = PaintGraphics.get(sw, sh);

        // The highlight is drawn off-screen and copied in before the fill, so the fill sits on top
        // of it.
        if (pg != null && selected) {
            pg.paintMenuBlock(0, 0, sw, sh, 1);
            pg.paintBorder(0, 0, sw, sh, 3, 0);
            pg.paint(g, sx, sy);
        }

        Graphics2D g2 = (Graphics2D) g;
        UI2019.get(g2, true);
        if (fillPaint != null) {
            // A paint that throws is skipped, leaving the white or highlighted cell.
            try {
                g2.setPaint(fillPaint);
                // keep the fill 3 pixels inside the swatch edges
                int ix = 3, iy = 3;
                super.paintRoundedShape(g2, ix, iy, sw - ix - ix, sh - iy - iy, UIConstants.DPIAdjust(8), 0, 0.0F);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Repaints at once so the highlight follows each selection change.
        repaint();
    }
}
