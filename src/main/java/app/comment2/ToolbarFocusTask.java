/*
 * Runnable that KeyCommandHandler queues with invokeLater to refocus the current dialog's
 * canvasEditor, doing nothing while either is null.
 */
package app.comment2;

class ToolbarFocusTask implements Runnable {

    final KeyCommandHandler handler;

    ToolbarFocusTask(KeyCommandHandler h) {
        this.handler = h;
    }

    public synchronized void run() {
        if (JalsaLioTextDialog.current != null && JalsaLioTextDialog.current.canvasEditor != null) {
            JalsaLioTextDialog.current.canvasEditor.requestFocus();
        }
    }
}
