package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteWarningListener;

/**
 * Forwards warnings to the associated <code>BMPImageWriter</code>.
 */

class WriterWarningListener implements IIOWriteWarningListener {

	/**
	 * The imageIndex and text pass through unchanged, and the source writer is ignored.
	 */
	final BMPImageWriter writer;

	/**
	 * Creates a new instance.
	 *
	 * @param writer the associated <code>BMPImageWriter</code>.
	 */
	WriterWarningListener(BMPImageWriter writer) {
		this.writer = writer;
	}

	@Override
	public void warningOccurred(ImageWriter source, int imageIndex,
			String warning) {
		writer.processWarningOccurred(imageIndex, warning);
	}

}
