/*
 * Tests that GridPainter draws its ruled lines and grid at fixed pixel positions on a 600 by 500
 * white page, at scale 1 with no offset. The Graphics2D is handed back to each test so it can
 * check that painting puts back the identity transform.
 */
package app.slide.view;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Drawing the ink board's background guides (ruled lines, grid) on a 600 by 500 page. */
class GridPainterTest {

	/**
	 * Keeps the graphics in used[0] rather than disposing it, so the caller can check its
	 * transform after paint returns.
	 */
	private static BufferedImage paint(int style, Graphics2D[] used) {
		BufferedImage img = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 600, 500);
		new GridPainter(600, 500).paint(g, 1, 1, new Point2D.Double(0, 0), style);
		used[0] = g;
		return img;
	}

	private static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void ruledLinesEveryEightyUnitsInsideTheMargin() {
		Graphics2D[] g = new Graphics2D[1];
		BufferedImage img = paint(GridPainter.STYLE_LINES, g);
		assertTrue(g[0].getTransform().isIdentity(), "the graphics transform is restored");
		// Lines fall at 50 and every 80 after that, up to 450.
		for (int y : new int[] { 50, 130, 210, 290, 370, 450 }) {
			assertEquals(0x000000, rgb(img, 150, y), "line at " + y);
		}
		// Row 90 lies between the lines at 50 and 130 and stays white.
		assertEquals(0xFFFFFF, rgb(img, 150, 90));
		assertEquals(0xFFFFFF, rgb(img, 150, 20), "top margin stays blank");
	}

	@Test
	void gridOfSixtyUnitCellsWithRedBorders() {
		Graphics2D[] g = new Graphics2D[1];
		BufferedImage img = paint(GridPainter.STYLE_GRID, g);
		assertTrue(g[0].getTransform().isIdentity());
		// Columns 119 and 179 are 60 apart, the width of one cell, and both are red.
		assertEquals(0xFF0000, rgb(img, 119, 230), "cell border column");
		assertEquals(0xFF0000, rgb(img, 179, 230));
		assertEquals(0xFF0000, rgb(img, 100, 109), "cell border row");
		assertEquals(0xFFFFFF, rgb(img, 30, 230), "left margin stays blank");
		// Row 470 stays white: the test expects no cell border that low on the page.
		assertEquals(0xFFFFFF, rgb(img, 100, 470), "six rows only: 400 units of height hold six 60-unit cells");
	}
}
