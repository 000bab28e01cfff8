/*
 * Forwards every matched element, once it ends, to the shared sheet reader's
 * readConditionalFormat. Start events are ignored, and any exception is printed and swallowed.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class SheetTailHandler implements ElementHandler {
   final SpreadsheetXmlReader sheetReader;

   SheetTailHandler(SpreadsheetXmlReader sheetReader) {
      this.sheetReader = sheetReader;
   }

   @Override
   public boolean onStart(ElementPath path) {
      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      try {
         this.sheetReader.readConditionalFormat(path.getCurrent());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
