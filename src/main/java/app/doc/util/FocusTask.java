/*
 * A Runnable that, when run, makes the stored owner editor call requestFocus.
 */
package app.doc.util;

class FocusTask implements Runnable {
    final TextEditor owner;

    FocusTask(TextEditor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.requestFocus();
    }
}
