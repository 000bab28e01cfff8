/*
 * Runnable that, when the owner dialog has a canvas editor, gives that editor focus and makes its
 * caret active.
 */
package app.comment2;

class FocusRunnable implements Runnable {
   final JalsaLioTextDialog owner;

   FocusRunnable(JalsaLioTextDialog dialog) {
      this.owner = dialog;
   }

   @Override
   public synchronized void run() {
      if (this.owner.canvasEditor != null) {
         this.owner.canvasEditor.requestFocus();
         this.owner.canvasEditor.getEditor().getCaret().setActive(true);
      }
   }
}
