/*
 * Relays image decoding events from another ImageReader to the bound BMPImageReader, which
 * notifies its own registered update listeners. Pass start, region updates and pass completion are
 * passed on with every argument except the source reader, while the three thumbnail callbacks do
 * nothing.
 */
package emo.commonkit.image.plugin.bmp;

import java.awt.image.BufferedImage;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadUpdateListener;

/**
 * Forwards image update events to the associated
 * <code>BMPImageReader</code>; thumbnail events are ignored.
 */
class ReaderUpdateListener implements IIOReadUpdateListener {

	final BMPImageReader reader;

	/**
	 * Creates a new instance.
	 *
	 * @param reader the associated <code>BMPImageReader</code>.
	 */
	ReaderUpdateListener(BMPImageReader reader) {
		this.reader = reader;
	}

	@Override
	public void imageUpdate(ImageReader source, BufferedImage theImage,
			int minX, int minY, int width, int height, int periodX,
			int periodY, int[] bands) {

		// The source argument is dropped, so listeners of reader see reader as the origin rather
		// than the reader that raised the event.
		reader.processImageUpdate(theImage, minX, minY, width, height, periodX,
				periodY, bands);
	}

	@Override
	public void passComplete(ImageReader source, BufferedImage theImage) {

		reader.processPassComplete(theImage);
	}

	@Override
	public void passStarted(ImageReader source, BufferedImage theImage,
			int pass, int minPass, int maxPass, int minX, int minY,
			int periodX, int periodY, int[] bands) {

		reader.processPassStarted(theImage, pass, minPass, maxPass, minX, minY,
				periodX, periodY, bands);
	}

	/**
	 * Thumbnail events are not relayed, so listeners of reader never receive thumbnail updates
	 * through this object.
	 */
	@Override
	public void thumbnailPassComplete(ImageReader source, BufferedImage theThumbnail) {}

	@Override
	public void thumbnailPassStarted(ImageReader source, BufferedImage theThumbnail,
			int pass, int minPass, int maxPass, int minX, int minY,
			int periodX, int periodY, int[] bands) {}

	@Override
	public void thumbnailUpdate(ImageReader source, BufferedImage theThumbnail,
			int minX, int minY, int width, int height, int periodX,
			int periodY, int[] bands) {}
}
