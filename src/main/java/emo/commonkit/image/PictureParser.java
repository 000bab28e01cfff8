package emo.commonkit.image;

import java.awt.image.BufferedImage;

/**
 * A reader of one picture format: the picture's properties (size, frames) from a file or its
 * bytes, and its image at a size.
 */
public interface PictureParser {

	/** The properties of the picture in the file. */
	ImageOptions getMetedata(String path);

	/** The properties of the picture in the bytes. */
	ImageOptions getMetedata(byte[] content);

	/** The frame of the picture in the file at width by height (0: its own size). */
	BufferedImage getImage(String path, int frameIndex, int width, int height, double[] param);

	/** Drops what the reader holds. */
	void dispose();
}
