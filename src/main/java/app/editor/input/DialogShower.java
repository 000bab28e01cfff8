/*
 * Wraps a progress dialog's show call in a Runnable, so the call runs on whichever thread executes
 * this task.
 */
package app.editor.input;

import app.pdf.ProgressDialog;

class DialogShower implements Runnable {
   final PrintController owner;
   private final ProgressDialog dialog;

   DialogShower(PrintController owner, ProgressDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public void run() {
      this.dialog.show();
   }
}
