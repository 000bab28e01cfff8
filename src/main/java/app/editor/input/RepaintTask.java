/*
 * Runnable that scrolls a TextEditor to stored page coordinates when it runs;
 * RulerView.scrollToItem queues it on the Swing event thread.
 */
package app.editor.input;

import app.doc.util.TextEditor;

class RepaintTask implements Runnable {

    final RulerView owner;

    private final TextEditor view;
    private final int pageX;
    private final int pageY;

    RepaintTask(RulerView owner, TextEditor view, int pageX, int pageY) {
        this.owner = owner;
        this.view = view;
        this.pageX = pageX;
        this.pageY = pageY;
    }

    @Override
    public void run() {
        view.scrollTo(pageX, pageY);
    }
}
