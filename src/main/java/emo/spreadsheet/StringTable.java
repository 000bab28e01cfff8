/*
 * Keeps strings in indexed slots and, when a DoorData is given, mirrors each change into one
 * column of it with putRef, or putObject on removal. Null slots count as free, and addOrFind
 * reuses them before growing the array by one. Searches run from the last slot down, so a
 * duplicate resolves to its highest index.
 */
package emo.spreadsheet;

import emo.doors.DoorData;

import app.numfmt.ArgSeparator;

public class StringTable {
   String[] items;
   public StringTable() {
      this.items = new String[0];
   }

   public StringTable(int size) {
      this.items = new String[size];
   }

   public StringTable(String[] items) {
      this.items = items;
   }

   public int size() {
      // Returns -1 rather than 0 when the array is null, which only the array constructor can
      // cause.
      return this.items == null ? -1 : this.items.length;
   }

   int add(DoorData data, int column, String value) {
      int index = this.addOrFind(data, column, value, true);
      return index;
   }

   // Returns the value's index; if it is absent, it goes into the last free slot or a new one.
   int addOrFind(DoorData data, int column, String value, boolean exact) {
      int freeIndex = -1;
      int index = this.items.length;

      // With items {"a", null, "b", null}, adding "c" meets the null at index 3 first, keeps 3 as
      // freeIndex, and returns 3.
      while(index-- > 0) {
         if (this.items[index] == null) {
            if (-1 == freeIndex) {
               freeIndex = index;
            }
         } else if (exact) {
            if (value.equals(this.items[index])) {
               return index;
            }
         } else if (ArgSeparator.matches(value, this.items[index])) {
            return index;
         }
      }

      if (freeIndex != -1) {
         this.items[freeIndex] = value;
         if (data != null) {
            data.putRef(column, freeIndex, value);
         }

         return freeIndex;
      } else {
         // With two full slots, the array grows to length 3, the value goes to index 2, and 2 is
         // returned.
         String[] grown = new String[this.items.length + 1];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         grown[this.items.length] = value;
         if (data != null) {
            // The old length is the new value's index, because putRef runs before items is
            // replaced.
            data.putRef(column, this.items.length, value);
         }

         this.items = grown;
         return this.items.length - 1;
      }
   }

   int lastIndexOf(String value) {
      int index = this.items.length;

      while(index-- > 0) {
         if (this.items[index] != null && value.equals(this.items[index])) {
            return index;
         }
      }

      return -1;
   }

   public String get(int index) {
      // Gives null when the array is null or the index is past the end.
      return this.items != null && index < this.items.length ? this.items[index] : null;
   }

   void set(DoorData data, int column, int index, String value) {
      // Out-of-range indexes are ignored silently, and no mirror update happens.
      if (this.items != null && this.items.length > index && index >= 0) {
         this.items[index] = value;
         if (data != null) {
            data.putRef(column, index, value);
         }

      }
   }

   void replace(DoorData data, int column, String oldValue, String newValue) {
      int index = this.items.length;

      while(index-- > 0) {
         if (this.items[index] != null && oldValue.equals(this.items[index])) {
            this.items[index] = newValue;
            // data must be non-null here, because it is used without a check once a match is
            // found; only the highest matching slot changes.
            data.putRef(column, index, newValue);
            return;
         }
      }

   }

   boolean containsAfter(String value, int start) {
      // Scans indexes from the last one down to start inclusive; a null or empty value returns
      // false.
      if (value != null && value.length() != 0 && this.items != null && this.items.length > start) {
         int index = this.items.length;

         while(index-- > start) {
            if (value.equals(this.items[index])) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   void removeAt(DoorData data, int column, int index) {
      if (index < this.size()) {
         if (this.items[index] == null) {
            return;
         }

         // Clearing the slot makes it free for the next addOrFind.
         this.items[index] = null;
         if (data != null) {
            data.putObject(column, index, null);
         }
      }

   }

   void refresh(DoorData data, int column) {
      if (this.items != null && this.items.length > 0) {
         for(int index = 0; index < this.items.length; ++index) {
            // Rewrites every slot to the column, null slots included.
            data.putRef(column, index, this.items[index]);
         }

      }
   }

   public String[] getItems() {
      // Returns the backing array itself, so changes made through it bypass the DoorData
      // mirroring.
      return this.items;
   }
}
