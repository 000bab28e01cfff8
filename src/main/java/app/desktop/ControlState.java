package app.desktop;

import emo.macro.model.DocumentController;

/**
 * Switches a document's macro controller back to refreshing and refreshes it; VbaToolbarManager
 * runs it on the event thread when it binds macros from another thread.
 */
class ControlState implements Runnable {

    final VbaToolbarManager owner;
    private final DocumentController controller;

    ControlState(VbaToolbarManager owner, DocumentController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void run() {
        // The same steps the manager takes in place on the event thread.
        this.controller.setRefreshEnabled(true);
        this.controller.refresh();
    }
}
