/*
 * Draws one pattern cell: a panel-colored background, a menu-style highlight block when the cell
 * is selected, then the pattern paint in a rounded shape. setSelected only stores the highlight
 * flag and repaints, and setBorder does nothing, so the grid cannot add a border.
 */
package app.align;

import emo.dialog.texture.PaintSwatch;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.border.Border;

class SwatchPanel extends PaintSwatch {
	final ColorSelectPanel owner;
	boolean highlighted;

	SwatchPanel(ColorSelectPanel panel, Paint backing) {
		super(backing);
		this.owner = panel;
	}

	// ignore external border
	@Override
	public void setBorder(Border border) {
	}

	// draw the border manually through PaintGraphics
	@Override
	public void paintComponent(Graphics g) {
		int x = 0;
		int y = 0;

		int w = size.width - 1;
		int h = size.height - 1;

		// toolbar panel color
		g.setColor(UIConstants.C2019_PANEL);
		g.fillRect(0, 0, size.width, size.height);
		PaintGraphics paint = PaintGraphics.get(w, h);
		if (paint != null && highlighted) {
			paint.paintMenuBlock(0, 0, w, h, 1);
			paint.paintBorder(0, 0, w, h, 3, 0);

			// draw menu rollover
			paint.paint(g, x, y);
		}

		Graphics2D g2 = (Graphics2D) g;
		UI2019.get(g2, true);

		if (fillPaint != null) {
			try {
				g2.setPaint(fillPaint);
				int ins = 3;
				// Shrinks the shape by 3 pixels on each side of the w by h box: a 30-pixel-wide
				// cell gives w 29 and a shape 23 wide.
				super.paintRoundedShape(g2, ins, ins, w - ins - ins, h - ins - ins, UIConstants.DPIAdjust(8), 0, 0);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void setSelected(boolean selected) {
		this.highlighted = selected;
		repaint();
	}
}
