/*
 * Holds one filter rule as plain fields: two comparison codes with text operands joined by a
 * boolean, a list of values, int tables, format entries and several flags. The fields move to and
 * from a 21-slot DoorData row. The DoorData constructor reads the row back, saveState inserts or
 * updates the row remembered in storedId, and createState always inserts. toParams copies the
 * type, data item and format entries into a FilterParams, resolving style references through the
 * sheet. resolveKind classifies the comparison pair into a kind code.
 */
package app.range.model;

import app.format2.CellStyle2;
import app.range.criteria.params.FilterParams;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.ConditionInfo;

import java.io.Serializable;

public class FilterCondition implements Anchored, ConditionInfo, Serializable {
   /**
    * Row id in DoorData; 0 means not yet written, so saveState inserts, and clone resets it to 0.
    */
   private int storedId;
   private boolean minOrMax;
   private int howMuch;
   private boolean itemOrPer;
   /**
    * The defaults compare1 1 and compare2 0 form the single-comparison case that resolveKind maps
    * to 10.
    */
   private int compare1;
   /**
    * Operands are kept as text; non-String inputs are stored via toString, and a null input leaves
    * the field unchanged.
    */
   private String comData1;
   private boolean andOrOr;
   private int compare2;
   private String comData2;
   private String[] values;
   private int[][] table;
   private int count;
   private boolean enabled;
   private boolean filtered;
   private boolean hidden;
   private int priority;
   private int level;
   private boolean exclusive;
   private byte type;
   private CellRange dataItem;
   /**
    * For entries whose element 1 is 1, 2 or 3, toParams reads elements 2 and 3, so those rows need
    * at least four elements.
    */
   private int[][] formats;
   private boolean hasSecondary;
   private boolean ignoreCase;
   /**
    * Written to DoorData only when true; false is stored as null and so reads back as the default
    * false.
    */
   private boolean rangeOnly;
   /**
    * True by default in every constructor, whereas enabled has no initialiser and starts false.
    */
   private boolean active;

   public FilterCondition() {
      this.minOrMax = false;
      // Defaults: howMuch 10, compare1 1, compare2 0, active true; the other two constructors
      // repeat them before applying their inputs.
      this.howMuch = 10;
      this.itemOrPer = false;
      this.compare1 = 1;
      this.andOrOr = false;
      this.compare2 = 0;
      this.hidden = false;
      this.hasSecondary = false;
      this.ignoreCase = false;
      this.rangeOnly = false;
      this.active = true;
   }

   public FilterCondition(boolean minOrMax, int howMuch, boolean itemOrPer, int compare1, Object data1, boolean andOrOr, int compare2, Object data2, String[] values) {
      this.minOrMax = false;
      this.howMuch = 10;
      this.itemOrPer = false;
      this.compare1 = 1;
      this.andOrOr = false;
      this.compare2 = 0;
      this.hidden = false;
      this.hasSecondary = false;
      this.ignoreCase = false;
      this.rangeOnly = false;
      this.active = true;
      // The arguments now overwrite the defaults set above.
      this.minOrMax = minOrMax;
      this.howMuch = howMuch;
      this.itemOrPer = itemOrPer;
      this.compare1 = compare1;
      // A null operand leaves comData null, which getComData1 reports as an empty string.
      if (data1 != null) {
         if (data1 instanceof String) {
            this.comData1 = (String)data1;
         } else {
            this.comData1 = data1.toString();
         }
      }

      this.andOrOr = andOrOr;
      this.compare2 = compare2;
      if (data2 != null) {
         if (data2 instanceof String) {
            this.comData2 = (String)data2;
         } else {
            this.comData2 = data2.toString();
         }
      }

      // The array is kept by reference; a null argument leaves values null.
      if (values != null) {
         this.values = values;
      }

   }

   public FilterCondition(DoorData data, int i) {
      this.minOrMax = false;
      this.howMuch = 10;
      this.itemOrPer = false;
      this.compare1 = 1;
      this.andOrOr = false;
      this.compare2 = 0;
      this.hidden = false;
      this.hasSecondary = false;
      this.ignoreCase = false;
      this.rangeOnly = false;
      this.active = true;
      // Slot layout matches saveState and createState: 0 minOrMax, 1 howMuch, 2 itemOrPer, 3
      // compare1, 4 comData1, 5 andOrOr, 6 compare2, 7 comData2, 8 hidden, 9 priority, 10
      // exclusive, 11 enabled, 12 values, 13 table, 14 count, 15 type, 16 dataItem, 17 formats, 18
      // level, 19 rangeOnly, 20 active.
      Object[] row = data.getRow(i);
      // A missing row leaves every default in place and storedId at 0.
      if (row != null) {
         this.storedId = i;
         int len = row.length;
         // A slot is read only if the row is long enough and the slot is non-null, so short or
         // sparse rows keep defaults. The casts throw ClassCastException when a slot holds another
         // type.
         if (len > 20 && row[20] != null) {
            this.active = (Boolean)row[20];
         }

         if (len > 19 && row[19] != null) {
            this.rangeOnly = (Boolean)row[19];
         }

         if (len > 18 && row[18] != null) {
            this.level = (Integer)row[18];
         }

         if (len > 17 && row[17] != null) {
            this.formats = (int[][])row[17];
         }

         if (len > 16 && row[16] != null) {
            this.dataItem = (CellRange)row[16];
         }

         if (len > 15 && row[15] != null) {
            this.type = (Byte)row[15];
         }

         if (len > 14 && row[14] != null) {
            this.count = (Integer)row[14];
         }

         if (len > 13 && row[13] != null) {
            this.table = (int[][])row[13];
         }

         if (len > 12 && row[12] != null) {
            this.values = (String[])row[12];
         }

         if (len > 11 && row[11] != null) {
            this.enabled = (Boolean)row[11];
         }

         if (len > 10 && row[10] != null) {
            this.exclusive = (Boolean)row[10];
         }

         if (len > 9 && row[9] != null) {
            this.priority = (Integer)row[9];
         }

         if (len > 8 && row[8] != null) {
            this.hidden = (Boolean)row[8];
         }

         if (len > 7 && row[7] != null) {
            if (row[7] instanceof String) {
               this.comData2 = (String)row[7];
            } else {
               this.comData2 = row[7].toString();
            }

            // Non-String values become their toString form first; only non-empty text is trimmed.
            if (this.comData2.length() > 0) {
               this.comData2 = this.comData2.trim();
            }
         }

         if (len > 6 && row[6] != null) {
            this.compare2 = (Integer)row[6];
         }

         if (len > 5 && row[5] != null) {
            this.andOrOr = (Boolean)row[5];
         }

         if (len > 4 && row[4] != null) {
            if (row[4] instanceof String) {
               this.comData1 = (String)row[4];
            } else {
               this.comData1 = row[4].toString();
            }

            if (this.comData1.length() > 0) {
               this.comData1 = this.comData1.trim();
            }
         }

         if (len > 3 && row[3] != null) {
            this.compare1 = (Integer)row[3];
         }

         if (len > 2 && row[2] != null) {
            this.itemOrPer = (Boolean)row[2];
         }

         if (len > 1 && row[1] != null) {
            this.howMuch = (Integer)row[1];
         }

         if (len > 0 && row[0] != null) {
            this.minOrMax = (Boolean)row[0];
         }

         // Guarantees a non-null values array for any loaded row, even when slot 12 is absent.
         if (this.values == null) {
            this.values = new String[0];
         }

      }
   }

   @Override
   public void setMinOrMax(boolean bl) {
      this.minOrMax = bl;
   }

   @Override
   public boolean getMinOrMax() {
      return this.minOrMax;
   }

   @Override
   public void setHowMuch(int c) {
      this.howMuch = c;
   }

   @Override
   public int getHowMuch() {
      return this.howMuch;
   }

   @Override
   public void setItemOrPer(boolean itemOrPer) {
      this.itemOrPer = itemOrPer;
   }

   @Override
   public boolean getItemOrPer() {
      return this.itemOrPer;
   }

   @Override
   public void setCompare1(int compare) {
      this.compare1 = compare;
   }

   @Override
   public int getCompare1() {
      return this.compare1;
   }

   /**
    * Null is ignored, so an operand cannot be cleared through this setter.
    */
   @Override
   public void setComData1(Object data) {
      if (data != null) {
         if (data instanceof String) {
            this.comData1 = (String)data;
         } else {
            this.comData1 = data.toString();
         }
      }
   }

   @Override
   public String getComData1() {
      return this.comData1 == null ? "" : this.comData1;
   }

   @Override
   public void setAndOrOr(boolean bl) {
      this.andOrOr = bl;
   }

   @Override
   public boolean getAndOrOr() {
      return this.andOrOr;
   }

   @Override
   public void setCompare2(int compare) {
      this.compare2 = compare;
   }

   @Override
   public int getCompare2() {
      return this.compare2;
   }

   @Override
   public void setComData2(Object data) {
      if (data != null) {
         if (data instanceof String) {
            this.comData2 = (String)data;
         } else {
            this.comData2 = data.toString();
         }
      }
   }

   @Override
   public String getComData2() {
      return this.comData2 == null ? "" : this.comData2;
   }

   @Override
   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   @Override
   public boolean getHidden() {
      return this.hidden;
   }

   @Override
   public void setPriority(int priority) {
      this.priority = priority;
   }

   @Override
   public int getPriority() {
      return this.priority;
   }

   @Override
   public void setExclusive(boolean bl) {
      this.exclusive = bl;
   }

   @Override
   public boolean getExclusive() {
      return this.exclusive;
   }

   public void setValues(String[] v) {
      this.values = v;
   }

   public String[] getValues() {
      return this.values;
   }

   public void setEnabled(boolean b) {
      this.enabled = b;
   }

   public boolean getEnabled() {
      return this.enabled;
   }

   public void setTable(int[][] c) {
      this.table = c;
   }

   public int[][] getTable() {
      return this.table;
   }

   public void setCount(int c) {
      this.count = c;
   }

   public int getCount() {
      return this.count;
   }

   public int getLevel() {
      return this.level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setHasSecondary(boolean b) {
      this.hasSecondary = b;
   }

   public boolean getHasSecondary() {
      return this.hasSecondary;
   }

   public void setIgnoreCase(boolean b) {
      this.ignoreCase = b;
   }

   public boolean getIgnoreCase() {
      return this.ignoreCase;
   }

   public void setType(byte b) {
      this.type = b;
   }

   public byte getType() {
      return this.type;
   }

   public void setDataItem(CellRange range) {
      this.dataItem = range;
   }

   public CellRange getDataItem() {
      return this.dataItem;
   }

   public void setFormats(int[][] formats) {
      this.formats = formats;
   }

   public void setRangeOnly(boolean rangeOnly) {
      this.rangeOnly = rangeOnly;
   }

   public boolean getRangeOnly() {
      return this.rangeOnly;
   }

   /**
    * Returns a new FilterParams with type and dataItem passed by reference and formats as a
    * converted copy. The sheet must be non-null when a kind 1 or 2 entry has element 2 other than
    * -1.
    */
   public FilterParams toParams(SheetModel2 sheet) {
      FilterParams params = new FilterParams();
      params.setType(this.type);
      params.setDataItem(this.dataItem);
      // Stays null when there are no format entries, so FilterParams then receives null formats.
      int[][] args = null;
      if (this.formats != null && this.formats.length > 0) {
         // clone copies only the outer array. Each row is cloned in the loop, so the edits below
         // leave this.formats intact; it still supplies the original element 2.
         args = (int[][])this.formats.clone();

         for(int i = 0; i < args.length; ++i) {
            args[i] = (int[])args[i].clone();
            // Kind 1: element 3 is a style reference replaced by that style's index, or kept if
            // the style is not found. An element 2 of -1 forces element 3 to -1.
            if (args[i][1] == 1) {
               if (this.formats[i][2] == -1) {
                  args[i][3] = -1;
               } else {
                  CellStyle2 style2 = sheet.getSheet().getSheetFlags().getStyle(args[i][3]);
                  args[i][3] = style2 == null ? args[i][3] : style2.index;
               }
            } else if (args[i][1] == 2) {
               if (this.formats[i][2] == -1) {
                  args[i][3] = -1;
               } else {
                  CellStyle2 style2 = sheet.getSheet().getSheetFlags().getStyle(args[i][3]);
                  args[i][3] = style2 == null ? this.formats[i][2] : style2.color.getRGB();
               }
            } else if (args[i][1] == 3) {
               if (this.formats[i][2] == -1) {
                  args[i][3] = -1;
               } else {
                  args[i][2] = 0;
               }
            }
         }
      }

      params.setFormats(args);
      return params;
   }

   public int[][] getFormats() {
      return this.formats;
   }

   public int resolveKind() {
      // When returning 10 this overwrites values, using the raw fields, so a null operand is
      // stored as null.
      if (this.compare1 == 1 && this.compare2 == 0) {
         this.values = new String[]{this.comData1};
         return 10;
      } else if (this.andOrOr && this.compare1 == 1 && this.compare2 == 1) {
         this.values = new String[]{this.comData1, this.comData2};
         return 10;
      } else {
         // Order does not matter: codes 4 and 6 in either order give 15. Example: compare1 1 and
         // compare2 1 with andOrOr false reach here with min and max both 1, giving -1.
         int min = Math.min(this.compare1, this.compare2);
         int max = Math.max(this.compare1, this.compare2);
         return min == 4 && max == 6 ? 15 : -1;
      }
   }

   @Override
   public Object clone() {
      try {
         // super.clone copies fields by reference. values and table then get new outer arrays,
         // table rows stay shared, and formats is copied two levels deep.
         FilterCondition f = (FilterCondition)super.clone();
         if (this.values != null) {
            f.values = (String[])this.values.clone();
         }

         if (this.table != null) {
            f.table = (int[][])this.table.clone();
         }

         if (this.formats != null) {
            f.formats = (int[][])this.formats.clone();

            for(int i = 0; i < this.formats.length; ++i) {
               f.formats[i] = (int[])this.formats[i].clone();
            }
         }

         // A copy must not update the original's DoorData row, so saveState on it inserts a new
         // one.
         f.storedId = 0;
         return f;
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public String toString() {
      // Operands print as null when unset, unlike getComData1 and getComData2, which return an
      // empty string.
      return "miniOrMax: " + this.minOrMax + ", howMuch: " + this.howMuch + ", itemOrPer: " + this.itemOrPer + ", compare1: " + this.compare1 + ", comData1: " + this.comData1 + ", andOrOr: " + this.andOrOr + ", compare2: " + this.compare2 + ", comData2: " + this.comData2 + ", isFiltered: " + this.filtered;
   }

   // The first save adds a new row; later saves update the stored row in place.
   public int saveState(DoorData data) {
      // Row layout and the null-for-false rangeOnly slot match the DoorData constructor. The id
      // from indexOfAll is kept so later saves take the update branch.
      Object[] row;
      if (this.storedId == 0) {
         row = new Object[]{this.minOrMax, this.howMuch, this.itemOrPer, this.compare1, this.comData1, this.andOrOr, this.compare2, this.comData2, this.hidden, this.priority, this.exclusive, this.enabled, this.values, this.table, this.count, this.type, this.dataItem, this.formats, this.level, this.rangeOnly ? this.rangeOnly : null, this.active};
         this.storedId = data.indexOfAll(row);
      } else {
         // Rewrites all 21 slots of the remembered row; slot 10 goes through setAt, the rest
         // through setValueAt.
         data.setAt(this.storedId, 10, this.exclusive);
         data.setValueAt(this.storedId, 0, this.minOrMax);
         data.setValueAt(this.storedId, 1, this.howMuch);
         data.setValueAt(this.storedId, 2, this.itemOrPer);
         data.setValueAt(this.storedId, 3, this.compare1);
         data.setValueAt(this.storedId, 4, this.comData1);
         data.setValueAt(this.storedId, 5, this.andOrOr);
         data.setValueAt(this.storedId, 6, this.compare2);
         data.setValueAt(this.storedId, 7, this.comData2);
         data.setValueAt(this.storedId, 8, this.hidden);
         data.setValueAt(this.storedId, 9, this.priority);
         data.setValueAt(this.storedId, 11, this.enabled);
         data.setValueAt(this.storedId, 12, this.values);
         data.setValueAt(this.storedId, 13, this.table);
         data.setValueAt(this.storedId, 14, this.count);
         data.setValueAt(this.storedId, 15, this.type);
         data.setValueAt(this.storedId, 16, this.dataItem);
         data.setValueAt(this.storedId, 17, this.formats);
         data.setValueAt(this.storedId, 18, this.level);
         data.setValueAt(this.storedId, 19, this.rangeOnly ? this.rangeOnly : null);
         data.setValueAt(this.storedId, 20, this.active);
      }

      return this.storedId;
   }

   /**
    * Always builds a new row without touching storedId, so later saveState calls on this object
    * still target its own row or insert one.
    */
   public int createState(DoorData data) {
      Object[] row = new Object[]{this.minOrMax, this.howMuch, this.itemOrPer, this.compare1, this.comData1, this.andOrOr, this.compare2, this.comData2, this.hidden, this.priority, this.exclusive, this.enabled, this.values, this.table, this.count, this.type, this.dataItem, this.formats, this.level, this.rangeOnly ? this.rangeOnly : null, this.active};
      return data.indexOfAll(row);
   }

   public void setActive(boolean a) {
      this.active = a;
   }

   public boolean getActive() {
      return this.active;
   }

}
