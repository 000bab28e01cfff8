/*
 * On each matched element's end, reads table defaults from the path's element at depth 2 while the
 * sheet reader's defaultStyleApplied is false, then hands the ending element to readColumn;
 * exceptions are printed and swallowed.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class CellEndHandler implements ElementHandler {
   final SpreadsheetXmlReader sheetReader;

   CellEndHandler(SpreadsheetXmlReader sheetReader) {
      this.sheetReader = sheetReader;
   }

   @Override
   public boolean onStart(ElementPath path) {
      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      try {
         if (!this.sheetReader.defaultStyleApplied) {
            this.sheetReader.readTableDefaults(path.getElement(2));
         }

         this.sheetReader.readColumn(path.getCurrent());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
