/*
 * Gets a PooledGraphics2D for a Graphics2D, draws a bold "W" through it onto a white image, and
 * looks for a black pixel. It then releases the wrapper and checks that the pool hands the same
 * object back.
 */
package emo.commonkit.font;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The pooled drawing wrapper that text painting borrows around a Graphics2D. */
class PooledGraphics2DTest {

	@Test
	void drawsOnTheWrappedGraphicsAndGoesBackToThePool() {
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 40);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));

		PooledGraphics2D wrapper = PooledGraphics2D.obtainFor(g);
		assertSame(g, wrapper.getTarget());
		wrapper.drawString("W", 5, 32);
		boolean dark = false;
		// Both loops stop at the first pure black pixel. Alpha is masked off before the compare.
		for (int y = 0; y < 40 && !dark; y++) {
			for (int x = 0; x < 60 && !dark; x++) {
				dark = (image.getRGB(x, y) & 0xFFFFFF) == 0;
			}
		}
		assertTrue(dark, "the glyph reaches the image");

		wrapper.release();
		// A second release in a row raises nothing, and the next obtainFor still returns this
		// wrapper.
		wrapper.release();
		PooledGraphics2D again = PooledGraphics2D.obtainFor(g);
		assertSame(wrapper, again, "a released wrapper is handed out again");
		// The wrapper is released before the Graphics2D is disposed.
		again.release();
		g.dispose();
	}
}
