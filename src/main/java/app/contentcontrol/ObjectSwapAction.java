/*
 * Undo step that trades the element held here with the one stored at an index under key 123 of a
 * document model's document, so a single action object serves both directions.
 */
package app.contentcontrol;

import sheet.edit.ActionList;
import app.doc.model.DocumentModel;

public class ObjectSwapAction extends ActionList
{
    private ShapeElement shape;

    private int index;

    private DocumentModel handle;

    public ObjectSwapAction(DocumentModel hdr, ShapeElement ctrl, int id)
    {
        handle = hdr;
        shape = ctrl;
        index = id;
    }

    @Override
    public boolean undo()
    {
        swapShape();
        return true;
    }

    @Override
    public boolean redo()
    {
        swapShape();
        return true;
    }

    // exchanges the stored element with the kept one, so undo and redo are the same step
    public boolean swapShape()
    {
        // The current entry is read before it is overwritten and kept as the next element to put
        // back, so repeated undo and redo calls alternate between the two elements.
        ShapeElement old = (ShapeElement) handle.getDocument().getValue(
            123, index);
        handle.getDocument().setValue(123, index, shape);
        shape = old;
        return true;
    }

    @Override
    public void dispose()
    {
        handle = null;
        shape = null;
    }
}
