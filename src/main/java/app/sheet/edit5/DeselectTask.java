/*
 * Runnable that, when run, deselects the first id of the given array through the view's shape
 * mediator, if both exist.
 */
package app.sheet.edit5;

import app.doc.util.TextEditor;

class DeselectTask implements Runnable {
    private final TextEditor view;
    private final long[] ids;

    DeselectTask(TextEditor view, long[] ids) {
        this.view = view;
        this.ids = ids;
    }

    @Override
    public void run() {
        if (view != null && view.getShapeMediator() != null) {
            view.getShapeMediator().setSelected(ids[0], false);
        }
    }
}
