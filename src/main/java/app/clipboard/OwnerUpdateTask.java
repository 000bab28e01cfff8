/*
 * Runnable that, when run, casts the owning view's mediator to ShapeController and makes it fire
 * its change event.
 */
package app.clipboard;

import app.shape.edit.ShapeController;

class OwnerUpdateTask implements Runnable
{
    final ShapeEditView owner;

    OwnerUpdateTask(ShapeEditView owner1)
    {
        owner = owner1;
    }

    @Override
    public void run()
    {
        ((ShapeController) owner.mediator).fireChangeEvent();
    }
}
