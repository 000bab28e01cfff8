/*
 * Runnable that, when run, makes its owning ShapeEditView insert an ink mark straight away.
 */
package app.clipboard;

class InkMarkTask implements Runnable
{
    final ShapeEditView owner;

    InkMarkTask(ShapeEditView owner1)
    {
        owner = owner1;
    }

    @Override
    public void run()
    {
        owner.insertInkMarkNow();
    }
}
