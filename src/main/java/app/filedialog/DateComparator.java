/*
 * Orders file buttons by their items' dates, newest first. Each date may be a Long or a Date and
 * is reduced to epoch milliseconds before the two are compared.
 */
package app.filedialog;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator {
   final FileBrowserPanel owner;

   DateComparator(FileBrowserPanel panel) {
      this.owner = panel;
   }

   // Newest first
   public int compareDates(FileButton fb1, FileButton fb2) {
      int result = 0;
      if (fb1 instanceof FileButton && fb2 instanceof FileButton) {
         long time1 = 0L;
         long time2 = 0L;
         // A date of any other type, or null, leaves the time at 0, so such items sort after every
         // item with a positive time.
         if (fb1.getItem().getDate() instanceof Long) {
            time1 = ((Long)fb1.getItem().getDate()).longValue();
         } else if (fb1.getItem().getDate() instanceof Date) {
            time1 = ((Date)fb1.getItem().getDate()).getTime();
         }

         if (fb2.getItem().getDate() instanceof Long) {
            time2 = ((Long)fb2.getItem().getDate()).longValue();
         } else if (fb2.getItem().getDate() instanceof Date) {
            time2 = ((Date)fb2.getItem().getDate()).getTime();
         }

         // The signs are reversed for descending order: 1000 against 2000 returns 1, which puts
         // the second, newer button first.
         if (time1 < time2) {
            result = 1;
         } else if (time1 > time2) {
            result = -1;
         }
      }

      return result;
   }

   public int compare(Object o1, Object o2) {
      return this.compareDates((FileButton)o1, (FileButton)o2);
   }
}
