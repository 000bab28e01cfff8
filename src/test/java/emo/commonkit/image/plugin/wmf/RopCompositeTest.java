/*
 * Fills a green 4 by 4 image, then fills its left half with blue through RopComposite for a given
 * ROP2 code. The left pixel is checked against the bitwise result of pen and destination, while
 * the right pixel stays green.
 */
package emo.commonkit.image.plugin.wmf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Drawing a WMF record with a binary raster operation (SetROP2). */
class RopCompositeTest {

	/** Fills the left half of a green ARGB image with blue under the given rop, returns {left, right} pixels. */
	private static int[] paint(int rop) {
		BufferedImage dst = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setColor(new Color(0x00FF00));
		g.fillRect(0, 0, 4, 4);
		g.setComposite(new RopComposite(rop));
		g.setColor(new Color(0x0000FF));
		g.fillRect(0, 0, 2, 4);
		g.dispose();
		// (0,0) lies in the blue-filled half and (3,3) outside it.
		return new int[] { dst.getRGB(0, 0), dst.getRGB(3, 3) };
	}

	@Test
	void xorPenCombinesPenAndDestination() {
		// Code 7: blue 0x0000FF xor green 0x00FF00 gives 0x00FFFF, and the unpainted right side
		// stays 0x00FF00.
		assertArrayEquals(new int[] { 0xFF00FFFF, 0xFF00FF00 }, paint(7));
	}

	@Test
	void constantAndUnaryOperations() {
		assertEquals(0xFF000000, paint(1)[0], "R2_BLACK");
		assertEquals(0xFFFFFFFF, paint(16)[0], "R2_WHITE");
		// NOT of green 0x00FF00 is 0xFF00FF, and alpha stays 0xFF.
		assertEquals(0xFFFF00FF, paint(6)[0], "R2_NOT inverts the destination");
		assertEquals(0xFFFFFF00, paint(4)[0], "R2_NOTCOPYPEN");
		assertEquals(0xFF00FF00, paint(11)[0], "R2_NOP keeps the destination");
		assertEquals(0xFF0000FF, paint(13)[0], "R2_COPYPEN");
	}

	@Test
	void maskAndMergeOperations() {
		assertEquals(0xFF000000, paint(9)[0], "R2_MASKPEN: blue and green");
		assertEquals(0xFF00FFFF, paint(15)[0], "R2_MERGEPEN: blue or green");
		// NOT blue is 0xFFFF00, and that AND green 0x00FF00 leaves 0x00FF00.
		assertEquals(0xFF00FF00, paint(3)[0], "R2_MASKNOTPEN: not blue and green");
		// NOT green is 0xFF00FF, and that OR blue is still 0xFF00FF.
		assertEquals(0xFFFF00FF, paint(14)[0], "R2_MERGEPENNOT: blue or not green");
	}
}
