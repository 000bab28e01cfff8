package app.desktop;

import emo.macro.model.MacroDocument;

/**
 * Puts a module's text back into its macro document; VbaToolbarManager runs it on the event
 * thread when it binds macro source from another thread.
 */
class AllChartsPanel implements Runnable {

    final VbaToolbarManager owner;
    private final MacroDocument target;
    private final String text;

    AllChartsPanel(VbaToolbarManager owner, MacroDocument target, String text) {
        this.owner = owner;
        this.target = target;
        this.text = text;
    }

    @Override
    public void run() {
        // The same reload the manager does in place on the event thread.
        this.target.reloadText(0, this.text);
    }
}
