/*
 * Calls show on the given export progress dialog when run, so showing it can be queued as a
 * Runnable.
 */
package emo.spreadsheet;

import app.ui.sheetselect.ExportProgressDialog;

class ShowTask implements Runnable {
   private final ExportProgressDialog window;

   ShowTask(ExportProgressDialog window) {
      this.window = window;
   }

   @Override
   public void run() {
      this.window.show();
   }
}
