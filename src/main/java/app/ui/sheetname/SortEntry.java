/*
 * Pairs a value, its ref and an extra object with a string key chosen by column, so entries can be
 * sorted on one chosen field.
 */
package app.ui.sheetname;

import game.commonkit.CompareContext;

class SortEntry implements Comparable {
   private String key;
   private Object value;
   private Object ref;
   private Object extra;

   SortEntry(Object value, Object ref, Object extra, int sortColumn) {
      this.value = value;
      // Columns 0 (and any unknown column), 1 and 4 read array elements 0, 3 and 2; column 3 reads
      // element 1, using the workbook label when it is null; column 2 uses ref. A non-array value
      // is its own key except in column 2.
      switch(sortColumn) {
      case 0:
      default:
         this.key = value instanceof String[] ? ((String[])value)[0] : (String)value;
         break;
      case 1:
         this.key = value instanceof String[] ? ((String[])value)[3] : (String)value;
         break;
      case 2:
         this.key = (String)ref;
         break;
      case 3:
         this.key = value instanceof String[] ? (((String[])value)[1] == null ? "工作簿" : ((String[])value)[1]) : (String)value;
         break;
      case 4:
         this.key = value instanceof String[] ? ((String[])value)[2] : (String)value;
      }

      this.ref = ref;
      this.extra = extra;
   }

   private String getKey() {
      return this.key;
   }

   public int compareTo(Object other) {
      if (other instanceof SortEntry) {
         // A result of -1 puts this entry before any object that is not a SortEntry.
         return CompareContext.compareString(this.key, ((SortEntry)other).getKey(), false);
      } else {
         return -1;
      }
   }

   public Object getValue() {
      return this.value;
   }

   public Object getRef() {
      return this.ref;
   }

   public Object getExtra() {
      return this.extra;
   }
}
