/*
 * When run, calls requestFocusInWindow on the second editor given, the pane, rather than on the
 * owner.
 */
package app.doc.util;

class FocusWindowTask implements Runnable {
    final TextEditor owner;
    private final TextEditor pane;

    FocusWindowTask(TextEditor owner, TextEditor pane) {
        this.owner = owner;
        this.pane = pane;
    }

    @Override
    public void run() {
        this.pane.requestFocusInWindow();
    }
}
