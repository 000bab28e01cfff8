/*
 * Runnable that requests focus for the owner dialog's canvas editor, which must be non-null.
 */
package app.comment2;

class FocusTask implements Runnable {
   final JalsaLioTextDialog owner;

   FocusTask(JalsaLioTextDialog dialog) {
      this.owner = dialog;
   }

   @Override
   public synchronized void run() {
      this.owner.canvasEditor.requestFocus();
   }
}
