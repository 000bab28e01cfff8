/*
 * Makes one output per entry in names from a copy of the book's sheets, clearing in each copy the
 * row ranges listed for that name. data[1] is a TreeMap from name to a Vector of int[] {firstRow,
 * lastRow} pairs. With xlsx set, each output is a new document saved as its own .xlsx file in dir.
 * Otherwise each copy is appended to book as a new sheet and the workbook view is refreshed.
 * Progress is 1-based, and a cancel is checked before each name.
 */
package emo.spreadsheet;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.sheet.subtotal.AutoFilter;
import app.ui.sheetselect.ExportProgressDialog;

import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

class ExportTask implements Runnable {
   private final int count;
   private final ExportProgressDialog sheet;
   private final Object[] data;
   private final Object[] names;
   private final boolean xlsx;
   private final String dir;
   private final AppContext2 app;
   private final SpreadsheetView book;
   private final SheetModel2[] sheets;
   private final AutoFilter style;
   private final int left;
   private final int top;

   ExportTask(int count, ExportProgressDialog sheet, Object[] data, Object[] names, boolean xlsx, String dir, AppContext2 app, SpreadsheetView book, SheetModel2[] sheets, AutoFilter style, int left, int top) {
      this.count = count;
      this.sheet = sheet;
      this.data = data;
      this.names = names;
      this.xlsx = xlsx;
      this.dir = dir;
      this.app = app;
      this.book = book;
      this.sheets = sheets;
      this.style = style;
      this.left = left;
      this.top = top;
   }

   @Override
   public void run() {
      // Stops at count, or as soon as the dialog is null or cancelled.
      for(int index = 0; index < this.count && this.sheet != null && !this.sheet.isCancelled(); ++index) {
         this.sheet.setProgress(index + 1);
         // names[index] must be a key of the map in data[1]; its value holds the int[] row pairs
         // to clear.
         Vector rows = (Vector)((TreeMap)this.data[1]).get((String)this.names[index]);
         Object[] rowRanges = rows.toArray();
         if (this.xlsx) {
            if (0 == index) {
               // The target directory is shown once, at the first output.
               this.sheet.setMessage(this.dir);
            }

            // The first call to toValidName passes false and the second passes true, so file
            // names and sheet names may be cleaned differently.
            String basePath = this.dir.concat(File.separator).concat(SheetOps.toValidName((String)this.names[index], false));
            SpreadsheetView target = new CellEditor2(this.app.getDocumentManager().createIdBinder(basePath + ".eio", 0));
            // Copies the book's sheets into the new document; the filter cleanup and the clearing
            // below act on its active sheet.
            SheetOps.copyWithName(this.book, this.sheets, target, null, true, false);
            SheetOps.removeOtherFilters(target, target.getActiveSheet(), this.style, this.left, this.top);
            int rangeCount = rowRanges.length;
            if (rangeCount > 0) {
               CellRange[] ranges = new CellRange[rangeCount];

               for(int i = 0; i < rangeCount; ++i) {
                  // Each pair spans rows [0] to [1] across columns 0 to 16383, so {4, 9} covers
                  // rows 4 through 9 in every one of those columns.
                  ranges[i] = new CellRange(((int[])rowRanges[i])[0], 0, ((int[])rowRanges[i])[1], 16383);
               }

               target.clearCellRange(new SheetModel2[]{target.getActiveSheet()}, ranges, 3, null, false);
            }

            // Picks a file name that does not exist yet.
            int suffix = 0;
            // Same naming as the item export: base.xlsx first, then base(1).xlsx, base(2).xlsx and
            // so on.
            File file = new File(basePath + ".xlsx");

            while(file.exists()) {
               ++suffix;
               file = new File(basePath.concat("(").concat(String.valueOf(suffix)).concat(").xlsx"));
            }

            try {
               // Move failures are ignored, and the document is closed either way.
               this.app.fileService.moveFile(target.getDocument(), file.getAbsolutePath(), "", 0);
            } catch (Exception e) {
            }

            this.app.getDocumentManager().closeDocument(target.getDocument());
         } else {
            // The copy goes into book itself, with the sheet name cleaned by the true variant of
            // toValidName.
            SheetOps.copyWithNameAndIndex(this.book, this.sheets, this.book, SheetOps.toValidName((String)this.names[index], true), true, false, -1);
            Vector bookSheets = this.book.getSheets();
            // Takes the last sheet as the one just added, so this depends on the copy being
            // appended at the end.
            SheetModel2 added = (SheetModel2)bookSheets.elementAt(bookSheets.size() - 1);
            SheetOps.removeOtherFilters(this.book, added, this.style, this.left, this.top);
            if (0 == index) {
               // Only the first added sheet is handed to the dialog.
               this.sheet.setFirstSheet(added);
            }

            int rangeCount = rowRanges.length;
            if (rangeCount > 0) {
               CellRange[] ranges = new CellRange[rangeCount];

               for(int i = 0; i < rangeCount; ++i) {
                  ranges[i] = new CellRange(((int[])rowRanges[i])[0], 0, ((int[])rowRanges[i])[1], 16383);
               }

               this.book.clearCellRange(new SheetModel2[]{added}, ranges, 3, null, false);
            }

            // Refreshes the workbook after each added sheet, not once at the end.
            this.app.getViewControl().refreshWorkbook(this.book.getDocument(), null);
         }
      }

   }
}
