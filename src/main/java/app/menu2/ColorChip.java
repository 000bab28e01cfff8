/*
 * Paints a shaded strip with a centered white label, with shades derived from the application base
 * color. drawLabel clips the strip to the span it is given, and only strips taller than 3 pixels
 * get the lighter shade and the text.
 */
package app.menu2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

public class ColorChip {
	public int x;
	public int indent;
	public int width;
	public int height;
	public Color color;
	public String label;
	/** Width of the label in the title font; items of the group are widened to fit it. */
	public int textWidth;

	public ColorChip() {
		super();
	}

	public int getBaseRgb() {
		return UIConstants.C2019_APPLICATION.getRGB();
	}

	/**
	 * Computes the darker shade (offset -60) on first call and caches it in color; a color already
	 * set is returned unchanged.
	 */
	public Color getColor3() {
		return this.color == null
				? (this.color = new Color(PaintGraphics.get(0, 0).getColor(this.getBaseRgb(), -60)))
				: this.color;
	}

	public void drawLabel(Graphics g, int xStart, int xEnd, int y) {
		int x = this.indent + xStart + 1;
		int paintedWidth = xEnd - x;
		int lineWidth = this.width - 2;
		if (paintedWidth <= 0 || lineWidth <= 0)
			return;

		// Clips the strip so it ends at xEnd, e.g. width 50 gives lineWidth 48, cut to 30 when
		// xEnd - x is 30.
		if (lineWidth > paintedWidth) {
			lineWidth = paintedWidth;
		}
		PaintGraphics pg = PaintGraphics.get(lineWidth, y);
		int baseRgb = this.getBaseRgb();
		// Strips of height 3 or less become a thin dark line drawn one pixel lower, with no label.
		if (y > 3) {
			pg.color = pg.getColor(baseRgb, -18);
		} else {
			pg.color = pg.getColor(baseRgb, -60);
		}
		pg.fillRect(0, 0, lineWidth, y);
		pg.paint(g, x, y > 3 ? 0 : 1);
		if (y > 3) {
			short textWidth = (short) EBeanUtilities.getTextWidth(this.label, UIConstants.FONT, lineWidth, 0);
			g.setColor(Color.WHITE);
			EBeanUtilities.paintText(g, this.label, x + (lineWidth - textWidth) / 2, 8, UIConstants.FONT, 0);
		}
	}
}
