package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageReader;

/**
 * Forwards image progress events to the associated
 * <code>BMPImageReader</code>.
 */
class ReaderProgressForwarder extends ReaderProgressAdapter {

	/**
	 * Progress events go to reader2, not to the reader given to the superclass.
	 */
	final BMPImageReader reader2 ;

	/**
	 * Creates a new instance.
	 *
	 * @param reader the associated <code>BMPImageReader</code>.
	 */
    ReaderProgressForwarder(BMPImageReader reader, BMPImageReader reader2) {
        super(reader);
        this.reader2 = reader2;
    }

	@Override
	public void imageProgress(ImageReader source, float percentageDone) {
		// Only per-image progress is forwarded; every other progress event stays empty.
		reader2.processImageProgress(percentageDone);
	}

}
