/*
 * Runnable that, when run, calls repaint(0L) on the stored owner editor.
 */
package app.doc.util;

class RepaintAllTask implements Runnable {
    final TextEditor owner;

    RepaintAllTask(TextEditor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.repaint(0L); 
    }
}
