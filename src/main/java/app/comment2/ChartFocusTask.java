/*
 * Runnable that asks the canvasEditor of JalsaLioTextDialog.current for keyboard focus when run.
 */
package app.comment2;

class ChartFocusTask implements Runnable {

    final KeyCommandHandler host;

    ChartFocusTask(KeyCommandHandler d) {
        this.host = d;
    }

    public synchronized void run() {
        JalsaLioTextDialog.current.canvasEditor.requestFocus();
    }
}
