package emo.commonkit.image.plugin.wmf;

import java.awt.Rectangle;

/**
 * The header of a metafile: the sizes and counts it gives, the bounds of the picture and the
 * scale of its units, read from the start of the file.
 */
public interface EditState {

    int getHeaderSize();

    int getFileLength();

    int getObjectCount();

    int getMaxRecordSize();

    int getNumberOfParams();

    /** The bounds of the picture in the units of the file. */
    Rectangle getBounds();

    /** The bounds of the frame the picture is drawn in. */
    Rectangle getFrameBounds();

    double getScaleX();

    double getScaleY();

    /**
     * Reads the header from the reader, which stands after the fields already read; false
     * when the data ends early.
     */
    boolean read(WmfReader reader);
}
