package app.doc.model;

import app.attrs.AttrChange;
import app.layout.page.FlagSet;
import emo.interfaces.graphics.ISolidObject;

/**
 * A change of a text document: where it is (offset and length), its type (1 insert, 2 remove,
 * 4 attribute change ...), flags, and the elements it added and removed. Its source is the
 * document unless the event names another (a field's text model), and it ends at offset plus length.
 */
public interface TextEvent {
    DocumentModel getDocument();

    long getOffset();

    void setOffset(long offset);

    long getLength();

    void setLength(long length);

    int getType();

    /** The whole flag word of the event (bit 17 delayed, bit 20 outline, bit 23 rotation ...). */
    int getFlags();

    boolean getFlag(int bit);

    void setFlag(int bit, boolean on);

    /** Records one change of elements made by this edit. */
    void addChange(Object change);

    /** The changes recorded, in the order they were made; null when none was. */
    FlagSet[] getChanges();

    TextRun[] getInsertedRuns();

    TextRun[] getRemovedRuns();

    /** The layout objects (shapes, frames) the edit touched, whose layout is redone; null when none. */
    ISolidObject[] getLayoutObjects();

    /** The change of a branch element's children this edit made, or null when it made none. */
    AttrChange getChange();

    /** Marks the event complete; no change is added after this. */
    void finish();

    default long getEnd() {
        return getOffset() + getLength();
    }

}
