/*
 * Runnable that, when run, reads the frame's current state from getFrameInfo() at that moment and
 * passes it to the owner's applyFrameLayout.
 */
package app.shape.menu;

import emo.system.AppContext2;

class ApplyFrameLayout implements Runnable {
    final ActionTarget owner;
    private final AppContext2 frame;

    ApplyFrameLayout(ActionTarget owner, AppContext2 frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void run() {
        owner.applyFrameLayout(this.frame.getFrameInfo().state);
    }
}
