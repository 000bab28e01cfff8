package app.doc.view;

import app.doc.model.ChangeListener2;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.geom.render.LayoutNode;

/**
 * The laid-out text of a text editor: the tree of layout nodes its document is laid out into,
 * where that tree sits in the editor, how large it is, and who is told when the layout changes.
 */
public interface LayoutTarget {

    /** The root of the layout tree. */
    LayoutNode getRootNode();

    /** The document laid out; setting another lays it out anew. */
    void setDocument(DocumentModel doc);

    /** Places the top left corner of the layout at left, top of the editor. */
    void setOrigin(int left, int top);

    /** The width of the laid-out text, in document units. */
    float getContentWidth();

    /** The height of the laid-out text, in document units. */
    float getContentHeight();

    /** Lays out again the part of the document that change names. */
    void refresh(TextEvent change);

    /** Moves the caret to the text position at x, y (document units). */
    void moveTo(float x, float y);

    /** listener is told each time the layout changes. */
    void addChangeListener(ChangeListener2 listener);

    void removeChangeListener(ChangeListener2 listener);
}
