/*
 * Read-progress listener whose callbacks all do nothing, holding the BMPImageReader it was made
 * for, so a subclass such as ReaderProgressForwarder overrides only the events it needs.
 */
package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Progress listener with empty methods, bound to a
 * <code>BMPImageReader</code>.
 */
class ReaderProgressAdapter implements IIOReadProgressListener {

	/**
	 * Kept for subclasses; none of the empty callbacks here reads it.
	 */
	final BMPImageReader reader;

	/**
	 * Creates a new instance.
	 *
	 * @param reader the associated <code>BMPImageReader</code>.
	 */
	ReaderProgressAdapter(BMPImageReader reader) {
		this.reader = reader;
	}

	@Override
	public void imageComplete(ImageReader source) {}
	@Override
	public void imageProgress(ImageReader source, float percentageDone) {}
	@Override
	public void imageStarted(ImageReader source, int imageIndex) {}
	@Override
	public void thumbnailComplete(ImageReader source) {}
	@Override
	public void thumbnailProgress(ImageReader source, float percentageDone) {}
	@Override
	public void thumbnailStarted(ImageReader source, int imageIndex,
			int thumbnailIndex) {}
	@Override
	public void sequenceComplete(ImageReader source) {}
	@Override
	public void sequenceStarted(ImageReader source, int minIndex) {}
	/**
	 * An aborted read is not passed on to the reader.
	 */
	@Override
	public void readAborted(ImageReader source) {}
}
