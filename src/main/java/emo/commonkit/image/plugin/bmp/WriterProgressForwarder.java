package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageWriter;

/**
 * Forwards image progress events to the associated
 * <code>BMPImageWriter</code>.
 */
class WriterProgressForwarder extends WriterProgressAdapter {
    /**
     * Progress goes to writer2, while the superclass keeps the other writer.
     */
    final BMPImageWriter writer2;

    /**
     * Creates a new instance.
     *
     * @param writer the associated <code>BMPImageWriter</code>.
     */
    WriterProgressForwarder(BMPImageWriter writer, BMPImageWriter writer2) {
        super(writer);
        this.writer2 = writer2;
    }

    @Override
    public void imageProgress(ImageWriter source, float percentageDone) {
        // Only imageProgress is forwarded; start, complete and abort events stay empty.
        writer2.processImageProgress(percentageDone);
    }

}
