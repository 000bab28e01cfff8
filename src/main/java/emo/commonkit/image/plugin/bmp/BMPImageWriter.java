/*
 * Wraps the first BMP writer that ImageIO offers, made lazily on first need, and hands it the
 * output, parameters and metadata this writer receives. write sets the encoder's output and
 * brackets the encoder's write with this writer's own image-started event and its completed or
 * aborted event. The forwarders added when the encoder is made raise the encoder's progress and
 * warning events on this writer. abort, reset and dispose reach the encoder only once it exists;
 * dispose drops it, so a later call makes a new one.
 */
package emo.commonkit.image.plugin.bmp;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;

/**
 * Writer of Windows bitmaps (BMP). The pixels are encoded by the platform's BMP encoder; its
 * progress and warning events are passed on to the listeners of this writer.
 */
public class BMPImageWriter extends ImageWriter {

	/** The platform encoder writing to the current output. */
	private ImageWriter encoder;

	public BMPImageWriter() {
		this(null);
	}

	public BMPImageWriter(ImageWriterSpi originator) {
		super(originator);
	}

	/**
	 * The encoder is made once and kept, and the listeners are added only here, so each encoder
	 * gets them once; this throws IOException where no BMP encoder is registered.
	 */
	private ImageWriter getEncoder() throws IOException {
		if (encoder == null) {
			Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("bmp");
			if (!writers.hasNext()) {
				throw new IOException("No BMP encoder");
			}
			encoder = writers.next();
			encoder.addIIOWriteProgressListener(new WriterProgressForwarder(this, this));
			encoder.addIIOWriteWarningListener(new WriterWarningListener(this));
		}
		return encoder;
	}

	@Override
	public void setOutput(Object output) {
		super.setOutput(output);
		// Before the encoder exists, the output is kept only in this writer; write hands it over
		// then.
		if (encoder != null) {
			encoder.setOutput(output);
		}
	}

	@Override
	public ImageWriteParam getDefaultWriteParam() {
		try {
			return getEncoder().getDefaultWriteParam();
		} catch (IOException e) {
			// Without an encoder, the base class's default parameters for this writer's locale are
			// returned.
			return new ImageWriteParam(getLocale());
		}
	}

	@Override
	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	@Override
	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		try {
			return getEncoder().getDefaultImageMetadata(imageType, param);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return null;
	}

	@Override
	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType,
			ImageWriteParam param) {
		try {
			return getEncoder().convertImageMetadata(inData, imageType, param);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param)
			throws IOException {
		if (output == null) {
			throw new IllegalStateException("Output not set");
		}
		if (image == null) {
			throw new IllegalArgumentException("image == null");
		}
		ImageWriter e = getEncoder();
		// The output is set on every write because the encoder may have been made after setOutput
		// ran.
		e.setOutput(output);
		clearAbortRequest();
		processImageStarted(0);
		e.write(streamMetadata, image, param);
		// The flag checked here is this writer's own; abort sets it and also passes the request on
		// to the encoder.
		if (abortRequested()) {
			processWriteAborted();
		} else {
			processImageComplete();
		}
	}

	@Override
	public void abort() {
		super.abort();
		if (encoder != null) {
			encoder.abort();
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (encoder != null) {
			encoder.reset();
		}
	}

	@Override
	public void dispose() {
		if (encoder != null) {
			encoder.dispose();
			encoder = null;
		}
		super.dispose();
	}

	/** Opened to the listeners of this package, which pass the encoder's events on. */
	@Override
	protected void processImageProgress(float percentageDone) {
		super.processImageProgress(percentageDone);
	}

	/** Opened to the listeners of this package, which pass the encoder's events on. */
	@Override
	protected void processWarningOccurred(int imageIndex, String warning) {
		super.processWarningOccurred(imageIndex, warning);
	}
}
