package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadWarningListener;

/**
 * Forwards warnings to the associated <code>BMPImageReader</code>.
 */

class ReaderWarningListener implements IIOReadWarningListener {

	/**
	 * Warnings go to the bound reader, and the source reader is ignored.
	 */
	final BMPImageReader reader;

	/**
	 * Creates a new instance.
	 *
	 * @param reader the associated <code>BMPImageReader</code>.
	 */
	ReaderWarningListener(BMPImageReader reader) {
		this.reader = reader;
	}

	@Override
	public void warningOccurred(ImageReader source, String warning) {
		reader.processWarningOccurred(warning);
	}
}
