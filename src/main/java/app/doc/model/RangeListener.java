package app.doc.model;

import app.attrs.TextRunIndex;

/**
 * Told by a text document of each insert, removal and attribute change, so that it can drop what
 * it has worked out for the changed range; it also finds the run (by bidi level) at an offset.
 */
public interface RangeListener {
    void insertUpdate(DocumentModel doc, long offset, long length, boolean isRedo);

    void removeUpdate(DocumentModel doc, long offset, long length, boolean isRedo);

    void changedUpdate(DocumentModel doc, long offset, long length, boolean isRedo);

    byte getLevelAt(long offset, DocumentModel doc);

    byte getDirectionAt(long offset, DocumentModel doc);

    TextRun getRunAt(DocumentModel doc, long offset, TextRunIndex index);

}
