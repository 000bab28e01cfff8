/*
 * Undo step that re-adds an element to the parent controller on redo, by saving it into the
 * controller's document and re-sorting the controls, and removes it again on undo through
 * detachControl.
 */
package app.contentcontrol;

import sheet.edit.ActionList;
import app.doc.model.DocumentModel;

class ElementSwapAction extends ActionList
{
    private ShapeElement shape;

    private SdtController doc;

    public ElementSwapAction(SdtController ctrl, SdtController parent, ShapeElement shape)
    {
        doc = parent;
        this.shape = shape;
    }

    @Override
    public boolean redo()
    {
        DocumentModel hdrDoc = doc.getDocument();
        doc.saveControl(hdrDoc, shape);
        doc.sortControls();
        return true;
    }

    @Override
    public boolean undo()
    {
        doc.detachControl(shape );
        return true;
    }

    @Override
    public void dispose()
    {
        shape = null;
        doc = null;
    }
}
