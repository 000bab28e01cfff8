package app.filedialog;

import java.io.File;
import java.util.Arrays;

/**
 * Sorts files by their modification time, most recently modified first.
 */
public class FileSorter {

   /**
    * Sorts the files in place, newest first, and returns them.
    */
   public File[] sortByModifiedTime(File[] files) {
      if (files != null) {
         Arrays.sort(files, new FileTimeComparator(this));
      }
      return files;
   }
}
