package emo.commonkit.image.plugin.bmp;

import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.PictureParamsImpl;
import emo.commonkit.image.PictureParser;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Reader of Windows bitmaps (BMP, DIB). The pixels are decoded by the platform's BMP decoder;
 * its progress, update and warning events are passed on to the listeners of this reader.
 */
public class BMPImageReader extends ImageReader implements PictureParser {

	/** The platform decoder reading the current input. */
	private ImageReader decoder;

	/** Whether the header of the current input has been read. */
	private boolean headerRead;

	private int width;
	private int height;

	/** The colour model the pixels are stored with in the file. */
	private ColorModel originalColorModel;

	/** The stream this reader opened itself for getMetedata or getImage, closed once read. */
	private ImageInputStream ownStream;

	public BMPImageReader() {
		this(null);
	}

	public BMPImageReader(ImageReaderSpi originator) {
		super(originator);
	}

	@Override
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		headerRead = false;
		originalColorModel = null;
		width = 0;
		height = 0;
		if (decoder != null) {
			decoder.setInput(input, seekForwardOnly, ignoreMetadata);
		}
	}

	/**
	 * Reads the file header of the current input: the size of the image and the colour model of
	 * its pixels.
	 */
	public void readHeader() throws IOException {
		if (headerRead) {
			return;
		}
		if (input == null) {
			throw new IllegalStateException("Input not set");
		}
		ImageReader d = getDecoder();
		width = d.getWidth(0);
		height = d.getHeight(0);
		ImageTypeSpecifier raw = d.getRawImageType(0);
		originalColorModel = raw != null ? raw.getColorModel() : null;
		headerRead = true;
	}

	/**
	 * The colour model the pixels are stored with in the file; a 32-bit bitmap with an alpha
	 * mask has one with alpha.
	 */
	public ColorModel getOriginalColorModel() throws IOException {
		readHeader();
		return originalColorModel;
	}

	private ImageReader getDecoder() throws IOException {
		if (decoder == null) {
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("bmp");
			if (!readers.hasNext()) {
				throw new IOException("No BMP decoder");
			}
			decoder = readers.next();
			decoder.addIIOReadProgressListener(new ReaderProgressForwarder(this, this));
			decoder.addIIOReadUpdateListener(new ReaderUpdateListener(this));
			decoder.addIIOReadWarningListener(new ReaderWarningListener(this));
			decoder.setInput(input, seekForwardOnly, ignoreMetadata);
		}
		return decoder;
	}

	private void checkIndex(int imageIndex) {
		if (imageIndex != 0) {
			throw new IndexOutOfBoundsException("A bitmap holds one image: " + imageIndex);
		}
	}

	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		if (input == null) {
			throw new IllegalStateException("Input not set");
		}
		return 1;
	}

	@Override
	public int getWidth(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		readHeader();
		return width;
	}

	@Override
	public int getHeight(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		readHeader();
		return height;
	}

	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		return getDecoder().getImageTypes(imageIndex);
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		return null;
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		return getDecoder().getImageMetadata(imageIndex);
	}

	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		checkIndex(imageIndex);
		readHeader();
		clearAbortRequest();
		processImageStarted(imageIndex);
		BufferedImage image = getDecoder().read(imageIndex, param);
		if (abortRequested()) {
			processReadAborted();
		} else {
			processImageComplete();
		}
		return image;
	}

	@Override
	public void abort() {
		super.abort();
		if (decoder != null) {
			decoder.abort();
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (decoder != null) {
			decoder.reset();
		}
		headerRead = false;
		originalColorModel = null;
	}

	/** Opened to the listeners of this package, which pass the decoder's events on. */
	@Override
	protected void processImageProgress(float percentageDone) {
		super.processImageProgress(percentageDone);
	}

	/** Opened to the listeners of this package, which pass the decoder's events on. */
	@Override
	protected void processImageUpdate(BufferedImage theImage, int minX, int minY, int width,
			int height, int periodX, int periodY, int[] bands) {
		super.processImageUpdate(theImage, minX, minY, width, height, periodX, periodY, bands);
	}

	/** Opened to the listeners of this package, which pass the decoder's events on. */
	@Override
	protected void processPassComplete(BufferedImage theImage) {
		super.processPassComplete(theImage);
	}

	/** Opened to the listeners of this package, which pass the decoder's events on. */
	@Override
	protected void processPassStarted(BufferedImage theImage, int pass, int minPass, int maxPass,
			int minX, int minY, int periodX, int periodY, int[] bands) {
		super.processPassStarted(theImage, pass, minPass, maxPass, minX, minY, periodX, periodY,
				bands);
	}

	/** Opened to the listeners of this package, which pass the decoder's events on. */
	@Override
	protected void processWarningOccurred(String warning) {
		super.processWarningOccurred(warning);
	}

	/**
	 * Size and kind of the bitmap at path: the colour type is the bit count of its pixels, the
	 * picture is transparent where its pixels carry alpha. Null where path holds no bitmap.
	 */
	@Override
	public ImageOptions getMetedata(String path) {
		try {
			return describe(ImageIO.createImageInputStream(new File(path)));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ImageOptions getMetedata(byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			return describe(ImageIO.createImageInputStream(new ByteArrayInputStream(content)));
		} catch (IOException e) {
			return null;
		}
	}

	private ImageOptions describe(ImageInputStream stream) {
		if (stream == null) {
			return null;
		}
		openOwn(stream);
		try {
			readHeader();
			ColorModel cm = originalColorModel;
			int bits = cm != null ? cm.getPixelSize() : 24;
			boolean alpha = cm != null && cm.hasAlpha();
			return new PictureParamsImpl(bits, width, height, new String[] {"bmp", "dib"}, alpha,
					false);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			closeOwn();
		}
	}

	/**
	 * The bitmap at path, scaled to width by height where both are positive. frameIndex and
	 * param are not used: a bitmap holds one frame.
	 */
	@Override
	public BufferedImage getImage(String path, int frameIndex, int width, int height, double[] param) {
		try {
			ImageInputStream stream = ImageIO.createImageInputStream(new File(path));
			if (stream == null) {
				return null;
			}
			openOwn(stream);
			BufferedImage image;
			try {
				image = read(0, null);
			} finally {
				closeOwn();
			}
			if (image == null || width <= 0 || height <= 0
					|| (image.getWidth() == width && image.getHeight() == height)) {
				return image;
			}
			int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
					: BufferedImage.TYPE_INT_RGB;
			BufferedImage scaled = new BufferedImage(width, height, type);
			java.awt.Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
					java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			return scaled;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private void openOwn(ImageInputStream stream) {
		closeOwn();
		ownStream = stream;
		setInput(stream, false, false);
	}

	private void closeOwn() {
		if (ownStream != null) {
			try {
				ownStream.close();
			} catch (IOException e) {
				// the stream is dropped either way
			}
			ownStream = null;
		}
	}

	@Override
	public void dispose() {
		closeOwn();
		if (decoder != null) {
			decoder.dispose();
			decoder = null;
		}
		super.dispose();
	}
}
