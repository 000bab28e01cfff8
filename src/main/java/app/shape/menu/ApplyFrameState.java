/*
 * Runnable that, when run, reads the frame's current state from getFrameInfo() at that moment and
 * hands it to the owner's applyFrameState.
 */
package app.shape.menu;

import emo.system.AppContext2;

class ApplyFrameState implements Runnable {
    final ActionTarget owner;
    private final AppContext2 frame;

    ApplyFrameState(ActionTarget owner, AppContext2 frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void run() {
        owner.applyFrameState(this.frame.getFrameInfo().state);
    }
}
