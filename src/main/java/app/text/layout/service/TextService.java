package app.text.layout.service;

import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.text.attrs.FontAttributes;
import emo.commonkit.font.FontConfig;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Rectangle;

/**
 * The routines of the text part that the other parts reach through EditorHelper.getTextService():
 * character formats of a text range, the layout nodes at an offset and on a page, the drawing of
 * a page's text block, the chain of linked text boxes, the caption of inserted objects and the
 * pause and flush of the views that follow pasted links. The text part's editor facade
 * (app.doc.layout.ShapeEditBridge) implements it.
 */
public interface TextService {

    /**
     * Applies a character format to length units from offset; with restore set, the range's
     * other character attributes are cleared first.
     */
    void setStyle(TextEditor editor, long offset, int length, FontAttributes attrs, boolean restore);

    /** The character format at offset, together with what it inherits from its paragraph. */
    FontAttributes getStyle(TextEditor editor, long offset);

    /** The layout leaf that shows offset; the one before it when leading is set. */
    LayoutNode getLayoutNode(TextEditor editor, long offset, boolean leading);

    /** The layout leaf that shows offset; the one before it when leading is set. */
    LayoutNode locateOffset(TextEditor editor, long offset, boolean leading);

    /** The first offset at or after offset, in its area, that no floating object holds. */
    long adjustOffset(DocumentModel doc, long offset);

    /**
     * The object of the chain of linked text boxes that object belongs to where editing starts:
     * the nearest one at or before it that holds text, else the head of the chain; object itself
     * when it is not linked.
     */
    ISolidObject resolveLinkedObject(ISolidObject object);

    /** As resolveLinkedObject. */
    ISolidObject findRoot(ISolidObject object);

    /** Lets the views that follow pasted links update live (true) or pauses them (false). */
    void setUpdating(boolean updating);

    /** Refreshes the views that wait for an update, then forgets them. */
    void flush();

    /** Brings the editing area of editor to its caret. */
    void updateCaretInfo(TextEditor editor);

    /** The text block (page item) at index of a page layout. */
    LayoutNode getTextBlock(LayoutNode pageRoot, int index);

    /** The text block (page item) at index of a page layout. */
    LayoutNode getTextBox(LayoutNode page, int index);

    /**
     * Draws the page text block node into fonts at offset (x, y), scaled by scale, with the
     * page settings settings.
     */
    void drawNode(LayoutNode node, FontConfig fonts, LayoutParams params, float x, float y, float scale,
            PrintSettings settings);

    /**
     * The offset of the text under the view point (x, y) in the layout of kind layoutKind; -1
     * when no text lies there.
     */
    long viewToModel(TextEditor editor, float x, float y, int layoutKind);

    /**
     * The bounds of the page under the view point (x, y) of the editor's current layout, set into
     * rect (a new one when rect is null).
     */
    Rectangle getBoundsAt(float x, float y, Rectangle rect, TextEditor editor);

    /**
     * The offset in the document's main text that offset stands for: that of the text box or
     * shape it lies in (or that is being edited), offset itself in the main text.
     */
    long toDocumentOffset(TextEditor editor, long offset);

    /** Adds the automatic captions that the document's settings ask for to the inserted objects. */
    void applyToTargets(TextEditor editor, ISolidObject[] objects);
}
