package app.api.view;

import app.doc.model.TextRun;

/**
 * A part of a text document whose text can be selected through the object model, such as the text
 * of a shape (app.bridge.ShapeSelection).
 */
public interface SelectableView {

    /** The text runs of the part, or null where the part holds no text. */
    TextRun[] getRanges();

    /** Selects length offsets of the part from start, counted from the start of the part. */
    void selectRange(int start, int length);
}
