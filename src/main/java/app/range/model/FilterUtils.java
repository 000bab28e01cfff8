package app.range.model;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.formula.text.FormulaUtil;

/**
 * Helpers of the sheet filters: the merged span a filter button sits in, and criterion text read
 * as the value cells are compared with.
 */
public final class FilterUtils {

   private FilterUtils() {
   }

   /**
    * The merged span of sheet that holds the cell (row, col), or null where the cell is merged with
    * none. previous is the span found for the column before: a caller walking a header row from
    * left to right hands it back, and while it still covers the cell no lookup is made.
    */
   public static CellRange findSpan(SheetModel2 sheet, CellRange previous, int row, int col) {
      if (previous != null && previous.contains(row, col)) {
         return previous;
      }
      return sheet == null ? null : sheet.getRangeAt(row, col);
   }

   /**
    * Criterion text as the value cells are compared with: a Double where the text reads as a number
    * (a date or time as its serial, a percentage as its fraction), else the text itself. Null stays
    * null.
    */
   public static Object parseValue(String text) {
      if (text == null) {
         return null;
      }
      double number = FormulaUtil.parseNumber(text.trim(), null);
      return Double.isNaN(number) ? text : Double.valueOf(number);
   }

   /**
    * Whether criterion text holds a wildcard: a * or ? that no ~ escapes. Such text is matched as a
    * pattern and not read as a value. Null holds none.
    */
   public static boolean isWildcard(String text) {
      if (text == null) {
         return false;
      }
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '~') {
            i++;
         } else if (c == '*' || c == '?') {
            return true;
         }
      }
      return false;
   }

   /**
    * Criterion text with its wildcards taken out, as the order comparisons (greater, less) read a
    * pattern: each * and ? that no ~ escapes is dropped, and an escaping ~ gives the character after
    * it. Null stays null.
    */
   public static String stripWildcards(String text) {
      if (text == null) {
         return null;
      }
      StringBuilder buf = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '~' && i + 1 < text.length()) {
            buf.append(text.charAt(++i));
         } else if (c != '*' && c != '?') {
            buf.append(c);
         }
      }
      return buf.toString();
   }
}
