/*
 * Turns each row element into row records on the sheet reader. onStart works out the row's
 * position, style, height and flags and stores them for every row the element spans. onEnd then
 * advances the shared currentRow past the spanned rows, so a following row without an Index comes
 * after them.
 */
package app.sydarex;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import emo.file.print.Precision;
import app.numfmt.NumberParser;

class RowStartHandler implements ElementHandler {
   final SpreadsheetXmlReader sheetReader;

   RowStartHandler(SpreadsheetXmlReader sheetReader) {
      this.sheetReader = sheetReader;
   }

   @Override
   public boolean onStart(ElementPath path) {
      try {
         if (!this.sheetReader.defaultStyleApplied) {
            this.sheetReader.readTableDefaults(path.getElement(2));
         }

         Element current = path.getCurrent();
         String index = current.attributeValue("Index");
         // Index is 1-based and absolute; without it, the row follows the previous one. currentRow
         // - 1 is the 0-based row passed to putRow.
         this.sheetReader.currentRow = index != null ? NumberParser.parseInt(index) : this.sheetReader.currentRow + 1;
         String styleId = current.attributeValue("StyleID");
         int style = styleId != null ? (Integer)this.sheetReader.externalNames.get(styleId) : -1;
         String heightText = current.attributeValue("Height");
         // Height is rounded half up and capped at 545, so "15.75" gives 16. Without a Height
         // attribute the reader's default is used.
         int height = heightText != null ? (int)Precision.floorValue(NumberParser.parseDouble(heightText) + 0.5D) : this.sheetReader.defaultRowHeight;
         if (height > 545) {
            height = 545;
         }

         int autoFit = NumberParser.parseInt(current.attributeValue("AutoFitHeight"), 0);
         int flags = 0;
         // Flag 2 is set when AutoFitHeight is 0 or missing, and flag 1 when Hidden is 1.
         if (autoFit == 0) {
            flags |= 2;
         }

         int hidden = NumberParser.parseInt(current.attributeValue("Hidden"), 0);
         if (hidden == 1) {
            flags |= 1;
         }

         boolean inSpan = false;
         if (this.sheetReader.spanStart != -1 && this.sheetReader.spanEnd != -1) {
            // The row is in the span when its 0-based index is above spanStart and at most
            // spanEnd. A bound of -1 on either side means no span.
            inSpan = this.sheetReader.currentRow - 1 > this.sheetReader.spanStart && this.sheetReader.currentRow - 1 <= this.sheetReader.spanEnd;
         }

         int span = NumberParser.parseInt(current.attributeValue("Span"), 0);
         this.sheetReader.rowSpan = span;
         int childCount = current.elements() == null ? 0 : current.elements().size();
         // A record is stored only when something differs from the defaults or the row has
         // children. Index 5 with Span 2 stores rows 4, 5 and 6.
         if (style >= 0 || flags > 0 || height != this.sheetReader.defaultRowHeight || childCount > 0) {
            for(int offset = 0; offset <= this.sheetReader.rowSpan; ++offset) {
               this.sheetReader.tableFormulas.putRow(this.sheetReader.currentRow - 1 + offset, style, flags, height, 0, childCount, inSpan);
            }
         }

         this.sheetReader.cellIndex = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      try {
         this.sheetReader.currentRow += this.sheetReader.rowSpan;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
