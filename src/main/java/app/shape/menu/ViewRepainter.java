/*
 * Runnable that asks the main control's config store to update the stored view with code 4 when
 * run.
 */
package app.shape.menu;

import emo.doors.Document2;

class ViewRepainter implements Runnable {
    final ActionTarget owner;
    private final Document2 view;

    ViewRepainter(ActionTarget owner, Document2 view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        owner.mainControl.configStore.updateView(this.view, 4);
    }
}
