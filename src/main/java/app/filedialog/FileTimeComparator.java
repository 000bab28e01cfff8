package app.filedialog;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator {
   final FileSorter owner;

   FileTimeComparator(FileSorter sorter) {
      this.owner = sorter;
   }

   // Most recently modified first
   public int compareModifiedTime(File file1, File file2) {
      int result = 0;
      if (file1.lastModified() < file2.lastModified()) {
         result = 1;
      } else if (file1.lastModified() > file2.lastModified()) {
         result = -1;
      }

      return result;
   }

   public int compare(Object o1, Object o2) {
      return this.compareModifiedTime((File)o1, (File)o2);
   }
}
