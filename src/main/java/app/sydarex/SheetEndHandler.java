/*
 * Sends each matched element to the shared sheet reader's readValidation at its end. The start is
 * a no-op, and exceptions are printed without stopping the parse.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class SheetEndHandler implements ElementHandler {
   final SpreadsheetXmlReader sheetReader;

   SheetEndHandler(SpreadsheetXmlReader sheetReader) {
      this.sheetReader = sheetReader;
   }

   @Override
   public boolean onStart(ElementPath path) {
      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      try {
         this.sheetReader.readValidation(path.getCurrent());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
