/*
 * Exports sheet models from the first count entries of items, each to its own .xlsx file in dir,
 * and reports progress on the dialog. SpreadsheetView entries are not exported; each one becomes
 * the source view for the sheets after it, so the order in the vector matters. Each sheet is
 * copied into a new document bound to a ".eio" path, moved to a free .xlsx path, then closed.
 */
package emo.spreadsheet;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.ui.sheetselect.ExportProgressDialog;

import java.io.File;
import java.util.Vector;

class ExportItemsTask implements Runnable {
   private final int count;
   private final Vector items;
   private final ExportProgressDialog view;
   private final String dir;
   private final AppContext2 app;

   ExportItemsTask(int count, Vector items, ExportProgressDialog view, String dir, AppContext2 app) {
      this.count = count;
      this.items = items;
      this.view = view;
      this.dir = dir;
      this.app = app;
   }

   @Override
   public void run() {
      // Stays null until a SpreadsheetView entry has been met, so sheets listed before any view
      // are copied with a null source.
      SpreadsheetView source = null;

      for(int index = 0; index < this.count; ++index) {
         Object item = this.items.elementAt(index);
         // Checked before each entry, so a cancel stops the export between sheets; a null dialog
         // exports nothing.
         if (this.view == null || this.view.isCancelled()) {
            return;
         }

         this.view.setProgress(index);
         if (!(item instanceof SpreadsheetView)) {
            SheetModel2 sheet = (SheetModel2)item;
            // Directory, separator and cleaned sheet name, with no extension yet.
            String basePath = this.dir.concat(File.separator).concat(SheetOps.toValidName(sheet.getName(), false));
            SpreadsheetView target = new CellEditor2(this.app.getDocumentManager().createIdBinder(basePath + ".eio", 0));
            SheetOps.copyWithName(source, new SheetModel2[]{sheet}, target, "", true, true);
            // Picks a file name that does not exist yet.
            int suffix = 0;
            File file;

            // If "Sales.xlsx" exists, the next tries are "Sales(1).xlsx", then "Sales(2).xlsx",
            // because suffix is raised before each new name.
            for(file = new File(basePath + ".xlsx"); file.exists(); file = new File(basePath.concat("(").concat(String.valueOf(suffix)).concat(").xlsx"))) {
               ++suffix;
            }

            try {
               // A failed move is printed and the loop goes on.
               this.app.fileService.moveFile(target.getDocument(), file.getAbsolutePath(), "", 0);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The document is closed whether or not the move worked.
            this.app.getDocumentManager().closeDocument(target.getDocument());
         } else {
            source = (SpreadsheetView)item;
         }
      }

   }
}
