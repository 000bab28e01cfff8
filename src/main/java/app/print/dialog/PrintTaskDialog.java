/*
 * Print progress dialog whose extra action cancels the attached PrintManager and then drops its
 * reference to it.
 */
package app.print.dialog;

import emo.file.print.PrintProgressDialog;
import app.print.PrintManager;

import java.awt.Frame;

public class PrintTaskDialog extends PrintProgressDialog {
   private PrintManager manager;

   public PrintTaskDialog(Frame frame, PrintManager manager) {
      super(frame, null);
      this.manager = manager;
   }

   @Override
   protected void extraAction() {
      this.manager.cancel();
      this.manager = null;
   }
}
