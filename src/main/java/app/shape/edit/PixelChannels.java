package app.shape.edit;

import java.awt.image.DataBufferInt;

/**
 * Holds pixel data and channel buffers for blur processing.
 */
public class PixelChannels {

	int[] pixels;
	boolean hasAlpha;
	int width;
	int height;
	float[] alphaChannel = null;
	float[] redChannel = null;
	float[] greenChannel = null;
	float[] blueChannel = null;
	float[] scratch = null;

	/**
	 * Initializes channel data for the provided buffered image.
	 * @param image source image buffer
	 */
	public PixelChannels(ImageBuffer image) {
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		// Only type 2, which is ARGB in BufferedImage, counts as having alpha; otherwise the alpha
		// buffer is never filled.
		hasAlpha = (image.getType() == 2);
		width = image.getWidth();
		height = image.getHeight();
	}

	/**
	 * Clears channel buffers.
	 */
	public void clearChannels() {
		alphaChannel = null;
		redChannel = null;
		greenChannel = null;
		blueChannel = null;
		scratch = null;
	}

	/**
	 * Allocates channel buffers for horizontal or vertical passes.
	 * @param isHorizontal true for horizontal pass
	 */
	public void allocateChannels(boolean isHorizontal) {
		int primary = isHorizontal ? width : height;
		alphaChannel = new float[primary];
		redChannel = new float[primary];
		greenChannel = new float[primary];
		blueChannel = new float[primary];
		// The scratch line is three longer than a line, since the backward filter pass reads three
		// values past the last index.
		scratch = new float[primary + 3];
	}

	/**
	 * Extracts channel data for a specific line.
	 * @param lineIndex line index
	 * @param isHorizontal true for horizontal pass
	 * @return channel buffers
	 */
	public float[][] extractChannels(int lineIndex, boolean isHorizontal) {
		// The returned arrays are the shared channel buffers, so every line overwrites the last
		// one's data.
		float[][] channels = null;
		int sourceWidth = width;
		int sourceHeight = height;
		channels = new float[4][];
		int[] pixels = this.pixels;
		int pixel;
		if (isHorizontal) {
			for (int x = 0; x < sourceWidth; ++x) {
				pixel = pixels[sourceWidth * lineIndex + x];
				if (hasAlpha) {
					alphaChannel[x] = (float) (pixel >> 24 & 255);
				}
				redChannel[x] = (float) (pixel >> 16 & 255);
				greenChannel[x] = (float) (pixel >> 8 & 255);
				blueChannel[x] = (float) (pixel >> 0 & 255);
			}
		} else {
			for (int y = 0; y < sourceHeight; ++y) {
				pixel = pixels[y * sourceWidth + lineIndex];
				if (hasAlpha) {
					alphaChannel[y] = (float) (pixel >> 24 & 255);
				}
				redChannel[y] = (float) (pixel >> 16 & 255);
				greenChannel[y] = (float) (pixel >> 8 & 255);
				blueChannel[y] = (float) (pixel >> 0 & 255);
			}
		}

		float[] alpha = trimEmpty(alphaChannel);
		float[] red = trimEmpty(redChannel);
		float[] green = trimEmpty(greenChannel);
		float[] blue = trimEmpty(blueChannel);
		// A line whose channels all sample as zero returns null, and the caller then leaves its
		// pixels untouched.
		if (alpha == null && red == null && green == null && blue == null) {
			return null;
		}
		channels[0] = alpha;
		channels[1] = red;
		channels[2] = green;
		channels[3] = blue;
		return channels;
	}

	// Returns null when the values checked outward from the middle are all zero.
	private float[] trimEmpty(float[] channel) {
		// The length is read before the null check, so a null channel throws instead of returning
		// null.
		int length = channel.length;
		if (channel == null || length <= 0) {
			return null;
		}
		int center = length / 2;
		int step;
		// Each step compares the two values equally far from the middle, so all positions are
		// visited once; an all-zero line returns null.
		for (step = 0; step < length; ++step) {
			if (center + step < length && center - step >= 0) {
				if (channel[center + step] != 0f || channel[center - step] != 0f) {
					return channel;
				}
			}
		}
		return null;
	}

	/**
	 * Writes channel data back to pixel buffer.
	 * @param lineIndex line index
	 * @param alpha alpha channel
	 * @param red red channel
	 * @param green green channel
	 * @param blue blue channel
	 * @param isHorizontal true for horizontal pass
	 */
	public void writeChannels(int lineIndex, float[] alpha, float[] red, float[] green, float[] blue, boolean isHorizontal) {
		int[] pixels = this.pixels;
		int sourceWidth = width;
		int sourceHeight = height;
		int alphaValue;
		int redValue;
		int greenValue;
		int blueValue;
		int pixel;
		if (isHorizontal) {
			for (int x = 0; x < sourceWidth; ++x) {
				alphaValue = alpha != null ? (int) alpha[x] : 0;
				if (alphaValue < 0) {
					alphaValue = 0;
				} else if (alphaValue > 255) {
					alphaValue = 255;
				}
				redValue = red != null ? (int) red[x] : 0;
				if (redValue < 0) {
					redValue = 0;
				} else if (redValue > 255) {
					redValue = 255;
				}
				greenValue = green != null ? (int) green[x] : 0;
				if (greenValue < 0) {
					greenValue = 0;
				} else if (greenValue > 255) {
					greenValue = 255;
				}
				blueValue = blue != null ? (int) blue[x] : 0;
				if (blueValue < 0) {
					blueValue = 0;
				} else if (blueValue > 255) {
					blueValue = 255;
				}
				pixel = sourceWidth * lineIndex + x;
				pixels[pixel] = alphaValue << 24 | redValue << 16 | greenValue << 8 | blueValue << 0;
			}
		} else {
			for (int y = 0; y < sourceHeight; ++y) {
				alphaValue = alpha != null ? (int) alpha[y] : 0;
				if (alphaValue < 0) {
					alphaValue = 0;
				} else if (alphaValue > 255) {
					alphaValue = 255;
				}
				redValue = red != null ? (int) red[y] : 0;
				if (redValue < 0) {
					redValue = 0;
				} else if (redValue > 255) {
					redValue = 255;
				}
				greenValue = green != null ? (int) green[y] : 0;
				if (greenValue < 0) {
					greenValue = 0;
				} else if (greenValue > 255) {
					greenValue = 255;
				}
				blueValue = blue != null ? (int) blue[y] : 0;
				if (blueValue < 0) {
					blueValue = 0;
				} else if (blueValue > 255) {
					blueValue = 255;
				}
				pixel = y * sourceWidth + lineIndex;
				pixels[pixel] = alphaValue << 24 | redValue << 16 | greenValue << 8 | blueValue << 0;
			}
		}
	}
}
