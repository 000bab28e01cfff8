/*
 * Checks that ImageCache writes page images as files and reads them back with the same pixels, and
 * that it removes those files one page at a time or all at once. Before each test, the static
 * directory and prefix fields are pointed at a JUnit temporary folder so files are written there.
 * After each test, the old values are put back.
 */
package app.pdf.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keeping rendered PDF pages as PNG files so the viewer can show them again without re-rendering. */
class ImageCacheTest {

	@TempDir
	Path dir;

	private String oldDir;
	private String oldPrefix;

	@BeforeEach
	void useTempFolder() {
		// The fields are static and shared by every ImageCache, so their old values are kept here
		// to be restored after the test.
		oldDir = ImageCache.cacheDir;
		oldPrefix = ImageCache.filePrefix;
		ImageCache.cacheDir = dir.resolve("pdf").toString();
		// The prefix is kept in step with the directory, with a trailing separator, because both
		// are redirected together.
		ImageCache.filePrefix = ImageCache.cacheDir + File.separator;
	}

	@AfterEach
	void restore() {
		ImageCache.cacheDir = oldDir;
		ImageCache.filePrefix = oldPrefix;
	}

	/**
	 * An 8 by 6 image that is black except for one pixel at (3, 2), so a round trip can be checked
	 * on a single known pixel.
	 */
	private static BufferedImage page(int rgb) {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 2, rgb);
		return img;
	}

	@Test
	void savedPagesLoadBackPixelForPixel() {
		ImageCache cache = new ImageCache();
		assertFalse(cache.hasPageFile(3));
		assertNull(cache.loadPage(3));
		cache.savePage(3, page(0x123456));
		assertTrue(cache.hasPageFile(3));
		assertEquals(java.util.List.of(3), cache.savedPages);
		BufferedImage back = cache.loadPage(3);
		assertEquals(8, back.getWidth());
		// Masking with 0xFFFFFF drops the alpha byte, so only the colour is compared.
		assertEquals(0x123456, back.getRGB(3, 2) & 0xFFFFFF);
		cache.savePageImage("thumb-1", page(0xABCDEF));
		assertEquals(0xABCDEF, cache.loadImage("thumb-1").getRGB(3, 2) & 0xFFFFFF);
	}

	@Test
	void pagesAreDeletedOneByOneOrAllAtOnce() {
		ImageCache cache = new ImageCache();
		cache.savePage(1, page(1));
		cache.savePage(2, page(2));
		cache.deletePage(1);
		assertFalse(cache.hasPageFile(1));
		assertTrue(cache.hasPageFile(2));
		cache.clear();
		assertFalse(cache.hasPageFile(2));
		// After clear the redirected folder is expected to exist and hold no files.
		assertEquals(0, new File(ImageCache.cacheDir).list().length);
	}
}
