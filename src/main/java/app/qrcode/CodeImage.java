package app.qrcode;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Common operations for rendered code images.
 */
public interface CodeImage {

	/**
	 * Updates the content encoded by this code image.
	 */
	CodeImage withContent(String content);

	/**
	 * Renders the code as an image.
	 */
	BufferedImage toImage();

	/**
	 * Writes the image to the given stream.
	 */
	boolean writeTo(OutputStream stream) throws IOException;

	/**
	 * Resets the image state.
	 */
	void reset();
}
