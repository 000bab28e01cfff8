/*
 * Paints a 100-pixel circle with SphereShadePaint and samples the pixels. Blue falls from the
 * upper left through the centre to the lower right, and the base colour's channel ratios hold at
 * the centre. The shade map is stored in a static cache under a key built from the colour and the
 * width.
 */
package chart.render;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Shading the bubbles and 3-D points of a chart as lit spheres. */
class SphereShadePaintTest {

	private static BufferedImage sphere(Color color) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// The paint's rectangle is the same as the bounds of the filled ellipse.
		g.setPaint(new SphereShadePaint(new Rectangle(0, 0, 100, 100), color));
		g.fill(new Ellipse2D.Double(0, 0, 100, 100));
		g.dispose();
		return img;
	}

	private static int blue(int argb) {
		return argb & 0xFF;
	}

	@Test
	void lightFromAboveLeftMakesThatSideBrighter() {
		BufferedImage img = sphere(new Color(40, 80, 200));
		assertTrue(blue(img.getRGB(35, 30)) > blue(img.getRGB(50, 50)));
		assertTrue(blue(img.getRGB(50, 50)) > blue(img.getRGB(70, 70)));
		assertTrue(blue(img.getRGB(35, 30)) > blue(img.getRGB(70, 70)) + 80);
		// Pixel (2,2) lies outside the ellipse, and a new ARGB image starts as all zero.
		assertEquals(0, img.getRGB(2, 2), "outside the circle nothing is painted");
	}

	@Test
	void shadingKeepsTheHue() {
		int centre = sphere(new Color(40, 80, 200)).getRGB(50, 50);
		int r = centre >> 16 & 0xFF;
		int g = centre >> 8 & 0xFF;
		int b = centre & 0xFF;
		assertEquals(0xFF, centre >>> 24);
		// Base colour 40,80,200 gives r/b = 0.2 and g/b = 0.4, and shading must keep these ratios.
		assertEquals(0.2, r / (double) b, 0.02);
		assertEquals(0.4, g / (double) b, 0.02);
	}

	@Test
	void theShadeMapIsCachedUnderColourAndWidth() {
		// The cache is static, so it is emptied first to make sure the entry found below comes
		// from this paint.
		SphereShadePaint.contextCache.clear();
		sphere(new Color(1, 2, 3));
		// The key holds red, green and blue in the low three bytes and the width in the top byte:
		// 1 | 2<<8 | 3<<16 | 100<<24.
		Object map = SphereShadePaint.contextCache.get(1 | 2 << 8 | 3 << 16 | 100 << 24);
		assertTrue(map instanceof int[][]);
		assertEquals(100, ((int[][]) map).length);
	}
}
