/*
 * Builds GradientPaintContext objects for several types and directions over a 100 by 100 anchor
 * with red, green and blue stops. Each test reads single pixels through getRaster and compares
 * them within 12 per channel. Type 0 runs top to bottom and type 1 left to right. Odd directions
 * reverse the ramp, and direction 2 reaches the last colour at the middle and comes back. Type 4
 * spreads from a corner and type 5 from the centre. A two-colour ramp is checked to rise steadily
 * and to stretch under a scale transform.
 */
package emo.dialog.texture;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.Raster;

import org.junit.jupiter.api.Test;

/** Filling a shape with a gradient (the fill dialog's gradient styles) over a 100 by 100 anchor. */
class GradientPaintContextTest {

	private static final Color[] RGB = { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Two 0.5 weights with three colours put green at the midpoint, 50, as the first test shows.
	 */
	private static final float[] HALVES = { 0.5f, 0.5f };
	private static final Rectangle ANCHOR = new Rectangle(0, 0, 100, 100);

	private static GradientPaintContext context(int type, int direction) {
		return new GradientPaintContext(type, direction, ANCHOR, HALVES, RGB, new AffineTransform(), false, false);
	}

	private static int argb(GradientPaintContext c, int x, int y) {
		Raster r = c.getRaster(x, y, 1, 1);
		int[] p = r.getPixel(0, 0, (int[]) null);
		// The raster's bands 0 to 3 are read as red, green, blue and alpha and repacked as ARGB.
		return p[3] << 24 | p[0] << 16 | p[1] << 8 | p[2];
	}

	/** True when the colour is within 12 per channel of the expected one. */
	private static boolean near(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Each of the four bytes is compared in turn, so a gap of 12 in any channel fails.
			if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 12) {
				return false;
			}
		}
		return true;
	}

	private static void assertNear(int expected, int actual) {
		assertTrue(near(expected, actual), Integer.toHexString(expected) + " vs " + Integer.toHexString(actual));
	}

	@Test
	void verticalAndHorizontalRampsPassThroughEveryStop() {
		GradientPaintContext down = context(0, 0);
		assertNear(0xFFFF0000, argb(down, 30, 0));
		assertNear(0xFF00FF00, argb(down, 30, 50));
		assertNear(0xFF0000FF, argb(down, 30, 99));
		GradientPaintContext across = context(1, 0);
		assertNear(0xFFFF0000, argb(across, 0, 70));
		// x = 25 is halfway between red at 0 and green at 50, so about 0x7F of each.
		assertNear(0xFF7F7F00, argb(across, 25, 70));
		assertNear(0xFF0000FF, argb(across, 99, 70));
	}

	@Test
	void oddDirectionsReverseAndMirroredDirectionsRunOutAndBack() {
		GradientPaintContext reversed = context(1, 1);
		assertNear(0xFF0000FF, argb(reversed, 0, 0));
		assertNear(0xFFFF0000, argb(reversed, 99, 0));
		GradientPaintContext mirrored = context(1, 2);
		assertNear(0xFFFF0000, argb(mirrored, 0, 0));
		assertNear(0xFF0000FF, argb(mirrored, 50, 0));
		assertNear(0xFFFF0000, argb(mirrored, 99, 0));
	}

	@Test
	void cornerAndCentreStyles() {
		GradientPaintContext corner = context(4, 0);
		assertNear(0xFFFF0000, argb(corner, 0, 0));
		assertNear(0xFF0000FF, argb(corner, 99, 99));
		// (75,10) and (10,75) share the larger coordinate 75, so they get the same colour.
		assertEquals(argb(corner, 75, 10), argb(corner, 10, 75), "colour depends on the farther axis");
		GradientPaintContext centre = context(5, 0);
		assertNear(0xFFFF0000, argb(centre, 50, 50));
		assertNear(0xFF0000FF, argb(centre, 0, 0));
		assertNear(0xFF0000FF, argb(centre, 99, 99));
	}

	@Test
	void twoColourRampIsMonotoneAndFollowsTheTransform() {
		GradientPaintContext plain = new GradientPaintContext(1, 0, ANCHOR, new float[] { 1f },
				new Color[] { Color.BLACK, Color.WHITE }, new AffineTransform(), false, false);
		int last = -1;
		for (int x = 0; x < 100; x += 3) {
			int grey = argb(plain, x, 0) & 0xFF;
			// Samples are 3 pixels apart, and a dip of up to 6 is allowed for rounding.
			assertTrue(grey >= last - 6, "x=" + x);
			last = grey;
		}
		assertNear(0xFF000000, argb(plain, 0, 0));
		assertNear(0xFFFFFFFF, argb(plain, 99, 0));
		GradientPaintContext scaled = new GradientPaintContext(1, 0, ANCHOR, new float[] { 1f },
				new Color[] { Color.BLACK, Color.WHITE }, AffineTransform.getScaleInstance(2, 1), false, false);
		// With a scale of 2 in x, device x 100 falls on anchor x 50, so the two greys match within
		// 6.
		assertEquals(argb(plain, 50, 0) & 0xFF, argb(scaled, 100, 0) & 0xFF, 6);
	}
}
