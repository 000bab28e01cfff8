package app.range.criteria.params;

import emo.doors.CellRange;

/**
 * The settings of one filter criterion in the form they are handed on: its type, the range it
 * applies to, and its format rows with style numbers resolved for the target sheet.
 */
public class FilterParams {
   private byte type;
   private CellRange dataItem;
   private int[][] formats;

   public void setType(byte type) {
      this.type = type;
   }

   public void setDataItem(CellRange dataItem) {
      this.dataItem = dataItem;
   }

   public void setFormats(int[][] formats) {
      this.formats = formats;
   }

   /** The format rows: the column index first, then the kind, the flag and the value. */
   public int[][] getEntries() {
      return this.formats;
   }
}
