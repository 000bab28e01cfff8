/*
 * Write-progress listener whose callbacks all do nothing, holding the BMPImageWriter it was made
 * for; WriterProgressForwarder extends it and overrides only imageProgress.
 */
package emo.commonkit.image.plugin.bmp;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

/**
 * Progress listener with empty methods, bound to a
 * <code>BMPImageWriter</code>.
 */
class WriterProgressAdapter implements IIOWriteProgressListener {
    /**
     * Kept for subclasses; the empty callbacks here never read it.
     */
    final BMPImageWriter writer;

    /**
     * Creates a new instance.
     *
     * @param writer the associated <code>BMPImageWriter</code>.
     */
    WriterProgressAdapter(BMPImageWriter writer) {
        this.writer = writer;
    }

    @Override
    public void imageComplete(ImageWriter source) {}
    @Override
    public void imageProgress(ImageWriter source, float percentageDone) {}
    @Override
    public void imageStarted(ImageWriter source, int imageIndex) {}
    @Override
    public void thumbnailComplete(ImageWriter source) {}
    @Override
    public void thumbnailProgress(ImageWriter source, float percentageDone) {}
    @Override
    public void thumbnailStarted(ImageWriter source, int imageIndex,
                                 int thumbnailIndex) {}

    /**
     * An aborted write is not passed on to the writer.
     */
    @Override
    public void writeAborted(ImageWriter source) {
    }
}
