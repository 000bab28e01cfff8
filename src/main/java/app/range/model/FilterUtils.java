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

   /**
    * Whether value passes one condition of a filter. operator is the condition's code, in the order
    * of the filter dialog's list (FilterDialog): 1 equals, 2 does not equal, 3 greater than, 4
    * greater than or equal, 5 less than, 6 less than or equal, 7 begins with, 8 does not begin
    * with, 9 ends with, 10 does not end with, 11 contains, 12 does not contain; 0 (no second
    * condition) lets every value pass, so that an "and" of two conditions with only the first set
    * is the first alone. criterion is the criterion read as a value (parseValue: a Double for
    * number text), or null where the text stands for itself; text is the criterion as written.
    * With pattern set the text holds wildcards (isWildcard) and equality is a match of the value's
    * text against it: * any run, ? any one character, ~ the next character as it is. Numbers
    * order as numbers and texts as texts; a number and a text are neither equal nor ordered.
    * Texts compare without regard to case where ignoreCase is set. sheet, row and column tell
    * the cell the value is from (null, -1, -1 for a value of no sheet cell); the test reads the
    * value alone, so these three and the last two arguments do not change the answer.
    */
   public static boolean matches(SheetModel2 sheet, boolean ignoreCase, Object value, int row, int column,
         int operator, Object criterion, String text, boolean pattern, boolean exact, Object extra) {
      if (operator == 0) {
         return true;
      }
      Object target = criterion != null ? criterion : text;
      String valueText = toText(value, ignoreCase);
      String targetText = toText(text, ignoreCase);
      switch (operator) {
         case 1:
            return isEqual(value, target, valueText, targetText, pattern, ignoreCase);
         case 2:
            return !isEqual(value, target, valueText, targetText, pattern, ignoreCase);
         case 3:
            return order(value, target, ignoreCase) == 1;
         case 4:
            return order(value, target, ignoreCase) == 1 || isEqual(value, target, valueText, targetText, pattern, ignoreCase);
         case 5:
            return order(value, target, ignoreCase) == -1;
         case 6:
            return order(value, target, ignoreCase) == -1 || isEqual(value, target, valueText, targetText, pattern, ignoreCase);
         case 7:
            return pattern ? wildcardMatch(targetText + "*", 0, valueText, 0) : valueText.startsWith(targetText);
         case 8:
            return !(pattern ? wildcardMatch(targetText + "*", 0, valueText, 0) : valueText.startsWith(targetText));
         case 9:
            return pattern ? wildcardMatch("*" + targetText, 0, valueText, 0) : valueText.endsWith(targetText);
         case 10:
            return !(pattern ? wildcardMatch("*" + targetText, 0, valueText, 0) : valueText.endsWith(targetText));
         case 11:
            return pattern ? wildcardMatch("*" + targetText + "*", 0, valueText, 0) : valueText.indexOf(targetText) >= 0;
         case 12:
            return !(pattern ? wildcardMatch("*" + targetText + "*", 0, valueText, 0) : valueText.indexOf(targetText) >= 0);
         default:
            return false;
      }
   }

   /** What order gives for a number and a text, which are not ordered. */
   private static final int NO_ORDER = Integer.MIN_VALUE;

   private static boolean isEqual(Object value, Object target, String valueText, String targetText,
         boolean pattern, boolean ignoreCase) {
      if (pattern) {
         return wildcardMatch(targetText, 0, valueText, 0);
      }
      return order(value, target, ignoreCase) == 0;
   }

   /**
    * The sign (1, 0 or -1) of value against target: numbers as numbers, anything else as text (case ignored
    * where ignoreCase is set); NO_ORDER for a number and a text.
    */
   private static int order(Object value, Object target, boolean ignoreCase) {
      boolean valueNumber = value instanceof Number;
      boolean targetNumber = target instanceof Number;
      if (valueNumber && targetNumber) {
         int sign = Double.compare(((Number) value).doubleValue(), ((Number) target).doubleValue());
         return sign > 0 ? 1 : sign < 0 ? -1 : 0;
      }
      if (valueNumber || targetNumber) {
         return NO_ORDER;
      }
      int sign = toText(value, ignoreCase).compareTo(toText(target, ignoreCase));
      return sign > 0 ? 1 : sign < 0 ? -1 : 0;
   }

   /** The text a value compares by: empty for none, TRUE or FALSE for a logical value. */
   private static String toText(Object value, boolean ignoreCase) {
      String s;
      if (value == null) {
         s = "";
      } else if (value instanceof Boolean) {
         s = ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
      } else {
         s = value.toString();
      }
      return ignoreCase ? s.toLowerCase() : s;
   }

   /**
    * Whether text from t matches the pattern from p: * any run, ? any one character, ~ the next
    * character as it is.
    */
   private static boolean wildcardMatch(String pattern, int p, String text, int t) {
      while (p < pattern.length()) {
         char c = pattern.charAt(p);
         if (c == '*') {
            while (p < pattern.length() && pattern.charAt(p) == '*') {
               p++;
            }
            if (p == pattern.length()) {
               return true;
            }
            for (int i = t; i <= text.length(); i++) {
               if (wildcardMatch(pattern, p, text, i)) {
                  return true;
               }
            }
            return false;
         }
         if (t >= text.length()) {
            return false;
         }
         if (c != '?') {
            if (c == '~' && p + 1 < pattern.length()) {
               c = pattern.charAt(++p);
            }
            if (text.charAt(t) != c) {
               return false;
            }
         }
         p++;
         t++;
      }
      return t == text.length();
   }
}
