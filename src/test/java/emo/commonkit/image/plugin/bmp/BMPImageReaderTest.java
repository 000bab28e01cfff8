/*
 * Writes a 5 by 3 RGB bitmap with ImageIO, then reads it back through BMPImageReader. getMetedata
 * gives the width through getMode and the height through getStyle, and getImage returns the
 * pixels.
 */
package emo.commonkit.image.plugin.bmp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emo.commonkit.image.ImageOptions;

/** The BMP picture plug-in: size from the header, then the pixels, as the picture loader asks. */
class BMPImageReaderTest {

	@Test
	void readsSizeAndPixelsOfABitmapFile(@TempDir Path dir) throws Exception {
		BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
		// Only two corner pixels are set; the others stay black, as checked at (2,1).
		src.setRGB(4, 2, 0x00FF00);
		src.setRGB(0, 0, 0x0000FF);
		File file = dir.resolve("pic.bmp").toFile();
		assertTrue(ImageIO.write(src, "bmp", file));

		BMPImageReader reader = new BMPImageReader();
		ImageOptions opts = reader.getMetedata(file.getPath());
		assertEquals(5, opts.getMode(), "width");
		assertEquals(3, opts.getStyle(), "height");

		BufferedImage img = reader.getImage(file.getPath(), 0, 0, 0, null);
		// dispose() is called before the returned image is checked, and the image can still be
		// read.
		reader.dispose();
		assertEquals(5, img.getWidth());
		assertEquals(3, img.getHeight());
		// Pixels read back have full alpha 0xFF added to the RGB written.
		assertEquals(0xFF00FF00, img.getRGB(4, 2));
		assertEquals(0xFF0000FF, img.getRGB(0, 0));
		assertEquals(0xFF000000, img.getRGB(2, 1));
	}
}
