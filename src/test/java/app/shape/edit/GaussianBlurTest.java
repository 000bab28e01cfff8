/*
 * Tests GaussianBlur on a single white pixel in a black ImageBuffer. The blur is expected to work
 * in place, spread brightness to the neighbours and leave a far corner untouched.
 */
package app.shape.edit;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The blur that shape shadows and soft edges run over an image buffer. */
class GaussianBlurTest {

	/**
	 * An opaque image with one colour in every pixel, used as the black background.
	 */
	private static ImageBuffer filled(int size, int argb) {
		ImageBuffer image = new ImageBuffer(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, argb);
			}
		}
		return image;
	}

	@Test
	void spreadsAPointIntoItsNeighboursInPlace() {
		ImageBuffer image = filled(21, 0xFF000000);
		image.setRGB(10, 10, 0xFFFFFFFF);

		// With radius 20 the result must be the same buffer object, since the blur writes into its
		// input.
		ImageBuffer result = GaussianBlur.blur(image, 20f);

		assertSame(image, result);
		// Masking with 0xFF reads the blue channel, which tracks brightness here because every
		// pixel starts as pure grey.
		int centre = result.getRGB(10, 10) & 0xFF;
		int neighbour = result.getRGB(11, 10) & 0xFF;
		int far = result.getRGB(0, 0) & 0xFF;
		assertTrue(centre < 255, "the point loses brightness: " + centre);
		assertTrue(neighbour > 0, "its neighbour gains some: " + neighbour);
		assertTrue(centre >= neighbour, "the centre stays the brightest");
		assertEquals(0, far, "a far corner stays dark");
	}
}
