/*
 * Undo step that shows or hides one element in its parent controller and then refreshes the editor
 * for that document. The flag given to the constructor is what undo applies and redo applies its
 * opposite, so an action built with isHidden true detaches the element on undo and saves it back
 * on redo.
 */
package app.contentcontrol;

import sheet.edit.ActionList;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;

class VisibilityAction extends ActionList
{
    private ShapeElement shape;

    private SdtController doc;

    private boolean visible;

    public VisibilityAction(SdtController ctrl, SdtController parent,
        ShapeElement shape, boolean isHidden)
    {
        doc = parent;
        this.shape = shape;
        visible = isHidden;
    }

    @Override
    public boolean undo()
    {
        applyVisibility(visible);
        return true;
    }

    @Override
    public boolean redo()
    {
        applyVisibility(!visible);
        return true;
    }

    private void applyVisibility(boolean isHidden)
    {
        DocumentModel hdrDoc = doc.getDocument();
        if (isHidden)
        {
            doc.detachControl(shape );
        }
        else
        {
            // Saving is followed by sorting so the re-added element takes its place among the
            // controller's controls.
            doc.saveControl(hdrDoc, shape);
            doc.sortControls();
        }
        // When no editor is open for this document, only the model changes and nothing is
        // refreshed.
        TextEditor pane = EditorHelper.getNavigationService().getEditor(hdrDoc);
        if (pane != null)
        {
            pane.refresh();
        }
    }

    @Override
    public void dispose()
    {
        doc = null;
        shape = null;
    }
}
