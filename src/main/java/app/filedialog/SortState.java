package app.filedialog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts the rows of a FileTableModel by one column through the model's row map: folders stay above
 * files, and each group is ordered by the column (0 name, 1 size in KB, 2 type name, 3 modified
 * date). Rows without a value in the column go last.
 */
class SortState {
   final FileTableModel model;
   /** The sort keys of the rows, by model row, for the column sorted last. */
   private Comparable[] keys;
   private int keyColumn = -1;

   SortState(FileTableModel model) {
      this.model = model;
   }

   /**
    * Orders the rows by the column.
    *
    * @param repeat whether the column is the one sorted last, on the same rows: its keys are then
    *               taken again instead of being read from the cells
    */
   void sort(int col, boolean ascending, boolean repeat) {
      // With the map reset, view row i is model row i, so the values below are read by model row.
      this.model.resetRowMap();
      int rowCount = this.model.getRowCount();
      if (!repeat || col != this.keyColumn || this.keys == null || this.keys.length != rowCount) {
         this.keys = new Comparable[rowCount];
         for (int i = 0; i < rowCount; i++) {
            this.keys[i] = this.keyOf(i, col);
         }
         this.keyColumn = col;
      }
      final Comparable[] keys = this.keys;

      Integer[] order = new Integer[rowCount];
      for (int i = 0; i < rowCount; i++) {
         order[i] = i;
      }
      final int sign = ascending ? 1 : -1;
      Comparator byKey = new Comparator() {
         public int compare(Object o1, Object o2) {
            Comparable k1 = keys[((Integer)o1).intValue()];
            Comparable k2 = keys[((Integer)o2).intValue()];
            if (k1 == null || k2 == null) {
               return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
            }
            return sign * k1.compareTo(k2);
         }
      };
      int folders = Math.min(this.model.getFolderCount(), rowCount);
      Arrays.sort(order, 0, folders, byKey);
      Arrays.sort(order, folders, rowCount, byKey);

      int[] map = this.model.getRowMap();
      for (int i = 0; i < rowCount; i++) {
         map[i] = order[i].intValue();
      }
   }

   /**
    * Drops the keys kept from the last sort.
    */
   void dispose() {
      this.keys = null;
      this.keyColumn = -1;
   }

   private Comparable keyOf(int row, int col) {
      if (col == 0) {
         Object name = this.model.getNameAt(row);
         if (name instanceof File) {
            name = ((File)name).getName();
         }
         return name == null ? null : name.toString().toLowerCase();
      }
      Object cell = this.model.getValueAt(row, col);
      if (col == 1) {
         if (cell == null) {
            return null;
         }
         try {
            return Long.valueOf(cell.toString().trim());
         } catch (NumberFormatException e) {
            return null;
         }
      }
      if (col == 3) {
         return cell instanceof Date ? (Date)cell : null;
      }
      return cell == null ? null : cell.toString().toLowerCase();
   }
}
