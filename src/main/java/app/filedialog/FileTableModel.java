/*
 * Table model for a directory listing whose cells are filled lazily. Rows are added empty, and a
 * missing cell is computed from a parallel list of File objects and cached names the first time it
 * is read, then stored in the model. A row map translates view rows to model rows, so sorting
 * through SortState reorders the view without moving data. Folders take the first folderCount
 * model rows. Column 4 holds an int array whose first entry is a type code that decides how column
 * 0 names are resolved.
 */
package app.filedialog;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;
import emo.enative.Neighborhood;
import emo.system.ErrorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class FileTableModel extends DefaultTableModel {
   private String currentDir;
   /**
    * Entry i is the File for model row i, and names holds its cached name or null. Both lists are
    * null until initCapacity runs; after that, addFileRow keeps them in step with the rows.
    */
   ArrayList files;
   ArrayList names;
   private int folderCount;
   /**
    * Maps a view row to a model row; while null, view and model rows are the same.
    */
   private int[] rowMap;
   private boolean convertNames;
   private int selectedRow = -1;
   /**
    * One flag per sortable column 0-3, true only for the column sorted last. setSortColumn passes
    * the column's previous flag to the sorter.
    */
   private boolean[] sortFlags = new boolean[4];
   /** The direction of the last sort */
   private boolean sortAscending = true;
   private SortState sorter;

   // Lazily computes a cell from the backing file list
   Object loadCellValue(int rowIdx, int colIdx) {
      if (this.files != null && rowIdx < this.files.size()) {
         File f = (File)this.files.get(rowIdx);
         // Column 3 gives a Date of last modification, column 1 a kilobyte size (null for
         // folders), and column 2 a type name from ShellFileIcons; other columns give null.
         if (colIdx == 3) {
            return new Date(f.lastModified());
         } else {
            // Rows below folderCount count as folders, which holds only if folders are added
            // before files.
            boolean isDir = rowIdx < this.folderCount;
            if (colIdx == 1) {
               return isDir ? null : ColorUtil.valueOf(ShellFileIcons.bytesToKilobytes(f.length()).longValue());
            } else if (colIdx == 2) {
               // The name is read from the File once and cached in names for later calls.
               String cachedName = (String)this.names.get(rowIdx);
               if (cachedName == null) {
                  cachedName = f.getName();
                  this.names.set(rowIdx, cachedName);
               }

               return ShellFileIcons.getTypeName(f, cachedName, isDir, null);
            } else {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   public Object getValueAt(int row, int column) {
      try {
         // view row -> model row through the sort mapping
         int actualRow = row;
         if (this.rowMap != null && row < this.rowMap.length) {
            actualRow = this.rowMap[row];
         }

         // A null cell is loaded and written back, so a cell that loads to non-null is computed
         // only once.
         Object cell = super.getValueAt(actualRow, column);
         if (cell == null) {
            cell = this.loadCellValue(actualRow, column);
            if (cell != null) {
               super.setValueAt(cell, actualRow, column);
            }
         }

         if (column != 0) {
            return cell;
         } else if (cell != null && cell instanceof File) {
            return cell;
         } else {
            // A column 0 value that is not a File is resolved by its row's type code, read through
            // the same view row. For codes 4 and 10 the name gets currentDir as a prefix, or goes
            // through ShellFileIcons.resolveHomeChild when convertNames is set and UIConstants.OS
            // is 0.
            int typeVal = ((int[])this.getValueAt(row, 4))[0];
            boolean isSpecial = typeVal != 13 && (typeVal == 4 || typeVal == 10);
            return isSpecial ? ((!this.convertNames || UIConstants.OS != 0) ? this.currentDir.concat((String)cell) : ShellFileIcons.resolveHomeChild((String)cell)) : cell;
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         return column == 4 ? new int[]{0, 0, -2} : "";
      }
   }

   /**
    * Works like column 0 of getValueAt, but returns special names without the currentDir prefix; a
    * null or empty type array gives an empty string.
    */
   Object getNameAt(int row) {
      int[] typeInfo = (int[])this.getValueAt(row, 4);
      if (typeInfo != null && typeInfo.length != 0) {
         int actualRow = row;
         if (this.rowMap != null && row < this.rowMap.length) {
            actualRow = this.rowMap[row];
         }

         Object cell = null;
         // Checks the model row against the data size so a map longer than the data does not read
         // past it.
         if (actualRow < super.getRowCount()) {
            cell = super.getValueAt(actualRow, 0);
         }

         if (cell == null) {
            cell = this.loadCellValue(actualRow, 0);
            if (cell != null) {
               super.setValueAt(cell, actualRow, 0);
            }
         }

         if (cell != null && cell instanceof File) {
            return cell;
         } else {
            int fileType = typeInfo[0];
            boolean isSpecial = fileType != 13 && (fileType == 4 || fileType == 10);
            return isSpecial ? ((!this.convertNames || UIConstants.OS != 0) ? (String)cell : ShellFileIcons.resolveHomeChild((String)cell)) : cell;
         }
      } else {
         return "";
      }
   }

   public void setValueAt(Object value, int row, int column) {
      try {
         int actualRow = row;
         if (this.rowMap != null && row < this.rowMap.length) {
            actualRow = this.rowMap[row];
         }

         // Writes to a mapped row beyond the data are dropped without notice.
         if (actualRow >= this.getRowCount()) {
            return;
         }

         super.setValueAt(value, actualRow, column);
      } catch (ArrayIndexOutOfBoundsException e) {
         ErrorLog.log(e);
      }

   }

   /**
    * Sorts and notifies listeners only for columns 0-3. Afterwards only the chosen column's flag
    * is set, so any other value clears all flags. Example: sorting column 2 twice passes false the
    * first time and true the second.
    */
   public void setSortColumn(int col, boolean ascending) {
      if (this.sorter == null) {
         this.sorter = new SortState(this);
      }

      this.sortAscending = ascending;
      if (col >= 0 && col < 4) {
         this.sorter.sort(col, ascending, this.sortFlags[col]);
         this.fireTableDataChanged();
      }

      for(int i = 0; i < 4; ++i) {
         this.sortFlags[i] = i == col;
      }

   }

   /**
    * Sorts the rows again by the column and in the direction of the last sort, as rows added
    * since need; the rows stay in their order while no column is sorted.
    */
   public void sort() {
      for(int i = 0; i < 4; ++i) {
         if (this.sortFlags[i]) {
            if (this.sorter == null) {
               this.sorter = new SortState(this);
            }
            this.sorter.sort(i, this.sortAscending, false);
            return;
         }
      }
   }

   /**
    * Drops the row map and the parallel lists but keeps the table rows. loadCellValue then returns
    * null for unloaded cells until initCapacity runs again.
    */
   public void clearCache() {
      this.rowMap = null;
      if (this.files != null) {
         this.files.clear();
         this.files = null;
      }

      if (this.names != null) {
         this.names.clear();
         this.names = null;
      }

   }

   /**
    * Rebuilds an identity map when the map is missing or its length no longer matches the row
    * count, e.g. after rows were added. A map of matching length is returned as is, which keeps
    * the sort.
    */
   public int[] getRowMap() {
      int rowCount = this.getRowCount();
      if (this.rowMap == null || this.rowMap.length != rowCount) {
         this.rowMap = new int[rowCount];

         for(int i = 0; i < rowCount; ++i) {
            this.rowMap[i] = i;
         }
      }

      return this.rowMap;
   }

   public boolean isCellEditable(int row, int column) {
      return column == 0;
   }

   public int getFolderCount() {
      return this.folderCount;
   }

   public int getFileCount() {
      int count = this.getRowCount();
      // Clamped at zero for the case where folderCount exceeds the row count.
      return count - this.folderCount > 0 ? count - this.folderCount : 0;
   }

   public String[] getFileNames() {
      int rows = this.getRowCount();
      String[] names = new String[rows];
      int i = 0;

      // Only rows with the listed type codes get a name; other slots stay null, so the array keeps
      // one slot per view row.
      for(int limit = rows; i < limit; ++i) {
         int cellType = ((int[])this.getValueAt(i, 4))[0];
         if (cellType == 10 || cellType == 12 || cellType == 4 || cellType == 11 || cellType == 5 || cellType == 15 || cellType == 16) {
            names[i] = this.getValueAt(i, 0).toString();
         }
      }

      return names;
   }

   /**
    * The selection is stored as a model row so it survives re-sorting, and findSelectedRow maps it
    * back. Example: with rowMap {2,0,1}, view row 0 stores 2, and findSelectedRow returns
    * whichever view row then maps to 2.
    */
   public void setSelectedRow(int row) {
      if (this.rowMap != null && row >= 0 && this.rowMap.length > row) {
         this.selectedRow = this.rowMap[row];
      } else {
         this.selectedRow = row;
      }

   }

   public int findSelectedRow() {
      int rowCount = this.getRowCount();
      int mapLen = this.rowMap != null ? this.rowMap.length : 0;

      for(int i = 0; i < rowCount; ++i) {
         int mappedIdx;
         if (this.rowMap != null && i < mapLen) {
            mappedIdx = this.rowMap[i];
         } else {
            mappedIdx = i;
         }

         if (mappedIdx == this.selectedRow) {
            return i;
         }
      }

      return -1;
   }

   public void resetRowMap() {
      int rowCount = this.getRowCount();
      this.rowMap = new int[rowCount];

      for(int i = 0; i < rowCount; ++i) {
         this.rowMap[i] = i;
      }

   }

   public void setCurrentDir(String dir) {
      if (dir == null) {
         return;
      }

      // A trailing separator is added so getValueAt can append names directly; an empty string
      // stays empty.
      if (!dir.endsWith(File.separator) && !dir.equals("")) {
         dir = dir.concat(File.separator);
      }

      // While Neighborhood is loaded, the path goes through ShortcutResolver; a null result leaves
      // currentDir unchanged.
      if (Neighborhood.getNeighborhood().isLoad()) {
         dir = ShortcutResolver.resolvePath(dir);
      }

      if (dir != null) {
         this.currentDir = dir.trim();
      }

   }

   public String getCurrentDir() {
      return this.currentDir;
   }

   public void setFolderCount(int count) {
      this.folderCount = count;
   }

   public void addRow(Vector row) {
      if (row == null) {
         row = new Vector(this.getColumnCount());
      } else {
         // A row is padded or cut to the column count, and a null row becomes an empty one, so
         // every cell starts out to be loaded lazily.
         row.setSize(this.getColumnCount());
      }

      // Appends to dataVector directly and fires no event; fireRowsAdded announces the whole batch
      // afterwards.
      this.dataVector.addElement(row);
   }

   void addFileRow(Vector row, File file, String cachedName) {
      this.addRow(row);
      if (this.files != null) {
         this.files.add(file);
      }

      if (this.names != null) {
         this.names.add(cachedName);
      }

   }

   public void fireRowsAdded() {
      int lastRow = this.getRowCount() - 1;
      // A single insert event covering rows 0 to the last, across all columns.
      TableModelEvent event = new TableModelEvent(this, 0, lastRow, -1, 1);
      this.newRowsAdded(event);
   }

   public void clearAll() {
      // Clears the data without firing an event, unlike DefaultTableModel's own row removal.
      this.dataVector.clear();
      if (this.files != null) {
         this.files.clear();
         this.files = null;
      }

      if (this.names != null) {
         this.names.clear();
         this.names = null;
      }

   }

   public void setConvertNames(boolean val) {
      this.convertNames = val;
   }

   public void clearSortFlags() {
      for(int i = this.sortFlags.length - 1; i >= 0; --i) {
         this.sortFlags[i] = false;
      }

   }

   public void disposeAll() {
      if (this.sorter != null) {
         this.sorter.dispose();
         this.sorter = null;
      }

      if (this.files != null) {
         this.files.clear();
         this.files = null;
      }

      if (this.names != null) {
         this.names.clear();
         this.names = null;
      }

   }

   /**
    * Must run before rows are added for lazy loading, because addFileRow only appends to lists
    * that already exist.
    */
   void initCapacity(int initialCapacity) {
      this.files = new ArrayList(initialCapacity);
      this.names = new ArrayList(initialCapacity);
   }
}
