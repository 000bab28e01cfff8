/*
 * Parses a typed date string into a calendar date by trying fixed slash, dash and dot patterns,
 * then formats the result or returns it as a Date. Each public call reruns parse(), which resets
 * state, finds the separators, tries patterns with a non-lenient SimpleDateFormat, fills in a
 * missing year, checks the year range and computes a serial day number. setInput must be called
 * first. formatDate reports failure as "error" when no day number was computed.
 */
package app.filedialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateParser {
   private SimpleDateFormat parser;
   private SimpleDateFormat outputFormat;
   private String input;
   private Date parsedDate;
   private String detectedPattern;
   private String normalizedDate;
   /**
    * Index of the first separator in the input; lastSeparatorIndex holds the last one, and the two
    * are equal when there is at most one.
    */
   private int slashIndex;
   private int lastSeparatorIndex;
   private Calendar calendar;
   private int year;
   private int month;
   private int day;
   private int currentYear;
   /**
    * Set to -1 at the start of every parse and to a positive serial only when all checks pass, so
    * formatDate can use it as the success flag.
    */
   private int dayNumber;

   public DateParser() {
   }

   public void setInput(String in) {
      this.input = in;
   }

   public String formatDate(String fmt) {
      this.parse();
      if (this.dayNumber < 0) {
         return "error";
      } else {
         this.outputFormat.applyPattern(fmt);
         return this.outputFormat.format(this.calendar.getTime());
      }
   }

   /**
    * A failed parse never sets the calendar, so the result is then the current time from
    * Calendar.getInstance.
    */
   public Date getDate() {
      this.parse();
      return this.calendar.getTime();
   }

   private void parse() {
      this.dayNumber = -1;
      this.detectedPattern = null;
      this.normalizedDate = null;
      this.calendar = Calendar.getInstance();
      this.parser = new SimpleDateFormat("y", Locale.ENGLISH);
      this.parser.setLenient(false);
      this.outputFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
      // get(1) reads Calendar.YEAR. February in the shared static daysPerMonth table is sized from
      // the current year, and completeShortDate and computeDayNumber read that table.
      this.currentYear = new GregorianCalendar().get(1);
      daysPerMonth[1] = this.isLeapYear(this.currentYear) ? 29 : 28;
      // detectPattern returns true in every path, so the chain in practice depends on
      // normalizedDate being set. checkYearRange reads detectedPattern, and parseYearMonthDay
      // needs normalizedDate in yyyy.MM.dd form.
      if (this.detectPattern() && this.normalizedDate != null && this.checkYearRange() && this.parseYearMonthDay()) {
         // Calendar months are zero based, so month 3 is passed as 2. normalizedDate is then
         // rebuilt so it shows the adjusted year.
         this.calendar.set(this.year, this.month - 1, this.day);
         this.normalizedDate = this.outputFormat.format(this.calendar.getTime());
         this.computeDayNumber();
      }

   }

   // Index of the first (or last) '/', else '-', else '.'; -1 if none
   private int findSeparator(String s, boolean forward) {
      int i = forward ? s.indexOf(47) : s.lastIndexOf(47);
      if (i != -1) {
         return i;
      } else {
         i = forward ? s.indexOf(45) : s.lastIndexOf(45);
         if (i != -1) {
            return i;
         } else {
            i = forward ? s.indexOf(46) : s.lastIndexOf(46);
            return i != -1 ? i : i;
         }
      }
   }

   private boolean detectPattern() {
      this.slashIndex = this.findSeparator(this.input, true);
      this.lastSeparatorIndex = this.findSeparator(this.input, false);
      int startIndex = 0;
      int endIndex = slashPatterns.length;
      // two separators: full dates only; one separator: short forms only
      if (this.slashIndex != this.lastSeparatorIndex) {
         endIndex = 2;
      } else {
         startIndex = 2;
      }

      int idx;
      // The first pattern that parses wins; a ParseException just moves on to the next one.
      for(idx = startIndex; idx < endIndex; ++idx) {
         try {
            this.parser.applyPattern(slashPatterns[idx]);
            this.parsedDate = this.parser.parse(this.input);
            this.normalizedDate = this.outputFormat.format(this.parsedDate);
            this.detectedPattern = slashPatterns[idx];
            break;
         } catch (ParseException e) {
         }
      }

      if (this.detectedPattern == null) {
         for(idx = startIndex; idx < endIndex; ++idx) {
            try {
               this.parser.applyPattern(dashPatterns[idx]);
               this.parsedDate = this.parser.parse(this.input);
               this.normalizedDate = this.outputFormat.format(this.parsedDate);
               this.detectedPattern = slashPatterns[idx];
               break;
            } catch (ParseException e) {
            }
         }
      }

      if (this.detectedPattern == null) {
         for(idx = startIndex; idx < endIndex; ++idx) {
            try {
               this.parser.applyPattern(dotPatterns[idx]);
               this.parsedDate = this.parser.parse(this.input);
               this.normalizedDate = this.outputFormat.format(this.parsedDate);
               this.detectedPattern = slashPatterns[idx];
               break;
            } catch (ParseException e) {
            }
         }
      }

      if (this.detectedPattern != null) {
         this.completeShortDate();
      }

      return true;
   }

   private void completeShortDate() {
      // For a numeric month/day match, a second number too large for a day of that month is read
      // as a two-digit year instead. Otherwise the current year is appended and the text is parsed
      // as MM/dd/yy. Example: "2/30" with 28 days in February becomes MM/yy, and "2/14" gets "/"
      // plus the current year.
      if (this.detectedPattern.equals("MM/dd")) {
         this.month = Integer.parseInt(this.input.substring(0, this.slashIndex));
         this.day = Integer.parseInt(this.input.substring(this.slashIndex + 1));
         if (this.day > daysPerMonth[this.month - 1]) {
            this.detectedPattern = "MM/yy";
            this.parser.applyPattern(this.detectedPattern);
         } else {
            this.input = String.valueOf(this.input) + "/" + this.currentYear;
            this.parser.applyPattern(this.detectedPattern + "/yy");
         }

         try {
            this.parsedDate = this.parser.parse(this.input);
            this.normalizedDate = this.outputFormat.format(this.parsedDate);
         } catch (ParseException e) {
         }
      }

   }

   private boolean parseYearMonthDay() {
      // outputFormat always writes yyyy.MM.dd, so the year ends at the first dot and month and day
      // sit at offsets 5-7 and 8-10. A year above 9999 would widen the year and shift those
      // offsets, so it is rejected first.
      this.year = Integer.parseInt(this.normalizedDate.substring(0, this.normalizedDate.indexOf(46)));
      if (this.year > 9999) {
         return false;
      } else {
         this.month = Integer.parseInt(this.normalizedDate.substring(5, 7));
         this.day = Integer.parseInt(this.normalizedDate.substring(8, 10));
         // Patterns without a y, such as MMM/dd, parse to a default year, so the current year
         // replaces it.
         if (this.detectedPattern.indexOf("y") == -1) {
            this.year = this.currentYear;
         }

         // Years below 100 are widened with a pivot at 30: 29 becomes 2029 and 30 becomes 1930.
         // Years of 100 and up are kept.
         if (this.year < 30) {
            this.year += 2000;
         } else if (this.year < 100) {
            this.year += 1900;
         }

         // Years before 1899 fail. In 1899 a date passes only if its month is December or its day
         // is 30 or more.
         if (this.year >= 1899 && (this.year != 1899 || this.month == 12 || this.day >= 30)) {
            return true;
         } else {
            this.detectedPattern = null;
            return false;
         }
      }
   }

   private boolean checkYearRange() {
      // Only year-first patterns are checked here. The trimmed text before the first separator is
      // the year, and a value below 1899 clears both the pattern and the normalized date.
      if (this.detectedPattern.substring(0, 4).equals("yyyy")) {
         int i = this.findSeparator(this.input, true);
         int y = Integer.parseInt(this.input.substring(0, i).trim());
         if (y < 1899) {
            this.detectedPattern = null;
            this.normalizedDate = null;
            return false;
         }
      }

      return true;
   }

   boolean isLeapYear(int y) {
      return y % 4 == 0 && y % 100 != 0 || y % 400 == 0;
   }

   // Serial day count based on the year 1900
   private void computeDayNumber() {
      // Example, with February at 28 in daysPerMonth, for 2 March 1900: the total starts at 0 and
      // there are no leap years before 1900. January and February add 59, and 1900 is not a leap
      // year, so dayNumber = 59 + 2 + 1 = 62.
      int total = (this.year - 1900) * 365;

      for(int i = 1900; i < this.year; ++i) {
         if (this.isLeapYear(i)) {
            ++total;
         }
      }

      for(int i = 0; i < this.month - 1; ++i) {
         total += daysPerMonth[i];
      }

      if (this.month > 2 && this.isLeapYear(this.year)) {
         ++total;
      }

      this.dayNumber = total + this.day + 1;
   }

   static {
      // In each pattern table, full dates sit at indexes 0-1 and short forms from index 2 on.
      // detectPattern relies on that split and on the three tables lining up index by index.
      daysPerMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      slashPatterns = new String[]{"MM/dd/yyyy", "yyyy/MM/dd", "MM/dd", "MM/yy", "dd/MMM", "MMM/dd", "MMM/yy"};
      dashPatterns = new String[]{"MM-dd-yyyy", "yyyy-MM-dd", "MM-dd", "MM-yy", "dd-MMM", "MMM-dd", "MMM-yy"};
      dotPatterns = new String[]{"MM.dd.yyyy", "yyyy.MM.dd", "MM.dd", "MM.yy", "dd.MMM", "MMM.dd", "MMM.yy"};
   }

   private static String[] slashPatterns;
   private static String[] dashPatterns;
   private static String[] dotPatterns;
   static int[] daysPerMonth;
}
