/*
 * Calls the shared sheet reader's readPageBreaks with each matched element when it ends. Nothing
 * happens at the start, and errors are printed rather than passed to the parser.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class ValidationEndHandler implements ElementHandler {
   final SpreadsheetXmlReader sheetReader;

   ValidationEndHandler(SpreadsheetXmlReader sheetReader) {
      this.sheetReader = sheetReader;
   }

   @Override
   public boolean onStart(ElementPath path) {
      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      try {
         this.sheetReader.readPageBreaks(path.getCurrent());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
