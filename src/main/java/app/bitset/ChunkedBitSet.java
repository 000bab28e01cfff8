/*
 * Treats a SparseTileMap whose chunks are SparseFlagArray objects as one long bit index, where
 * chunk i covers bits i*64 to i*64+63. nextBit and previousBit read chunks through chunkAt without
 * creating them, and each chunk searches within itself. The iterator factories return Shifted
 * iterators over this map, and onChange(0) rearms the one-shot flag that takeFirst consumes.
 */
package app.bitset;

import emo.interfaces.spreadsheet.SheetCell;

import java.util.Arrays;

public class ChunkedBitSet extends SparseTileMap {
   private boolean fresh = true;

   @Override
   SparseFlagArray newChunk() {
      return new SparseFlagArray();
   }

   @Override
   public SheetCell[] getColumn(int column) {
      Object[] items = super.getColumn(column);
      SheetCell[] cells = null;
      if (items != null) {
         SheetCell[] template = new SheetCell[items.length];
         // Arrays.copyOf with the SheetCell[] class builds a typed array, so the result can be
         // returned as SheetCell[]; a null column stays null.
         cells = Arrays.copyOf(items, items.length, template.getClass());
      }

      return cells;
   }

   @Override
   public void onChange(int change) {
      if (change == 0) {
         this.fresh = true;
      }

   }

   @Override
   public RangeIterator rectIteratorBy(int x1, int y1, int x2, int y2, boolean nonEmpty) {
      return nonEmpty ? new ShiftedNonEmptyCellIterator(this, x1, y1, x2, y2) : new ShiftedSpanCellIterator(this, x1, y1, x2, y2);
   }

   @Override
   public RangeIterator rectIterator(int x1, int y1, int x2, int y2) {
      return new ShiftedRangeCellIterator(this, x1, y1, x2, y2);
   }

   @Override
   public RangeIterator iterator() {
      return new ShiftedReverseCellIterator(this);
   }

   @Override
   public RangeIterator orderedIterator() {
      return new ShiftedFullCellIterator(this);
   }

   public SpanCollector newRange(int x1, int y1, int x2, int y2) {
      return new SpanCollector(this, x1, y1, x2, y2);
   }

   public int nextSetBit(int from) {
      // Skips occupied x positions whose column's last y is not above zero, and returns -1 once
      // firstXFrom runs out.
      for(int x = this.firstXFrom(from); x >= 0; x = this.firstXFrom(x + 1)) {
         if (this.lastYInColumn(x) > 0) {
            return x;
         }
      }

      return -1;
   }

   // index >> 6 selects the 64-bit chunk, index & 63 the bit inside it
   public int previousBit(int index, boolean set) {
      int block = index >> 6;
      int bit = index & 63;

      for(int i = block; i >= 0; --i) {
         SparseFlagArray chunk = (SparseFlagArray)this.chunkAt(i, 0, false);
         if (chunk == null) {
            // A missing chunk returns the current bit position at once, whether set or clear bits
            // were asked for.
            return i << 6 | bit;
         }

         int found = chunk.prevUnset(bit, set);
         if (found >= 0) {
            return i << 6 | found;
         }

         bit = 63;
      }

      return -1;
   }

   public int nextBit(int index, boolean set) {
      int block = index >> 6;
      int bit = index & 63;
      int length = this.chunkIndex.length;

      for(int i = block; i < length; ++i) {
         SparseFlagArray chunk = (SparseFlagArray)this.chunkAt(i, 0, false);
         if (chunk != null) {
            int found = chunk.nextUnset(bit, set);
            if (found >= 0) {
               return i << 6 | found;
            }
         } else if (!set) {
            // A missing chunk has no set bits, so when clear bits are wanted its first index
            // answers; in the starting chunk that is the index itself.
            return i == block ? index : i << 6;
         }

         bit = 0;
      }

      if (set) {
         return -1;
      } else if (block >= length) {
         return index;
      } else {
         int end = length << 6;
         // Past the last chunk every bit is clear: with 3 chunks, end is 3 << 6 = 192, and it is
         // returned only while it does not exceed 1048576.
         return end <= 1048576 ? end : -1;
      }
   }

   public int sizeInBits(int from, int to) {
      return Math.max(super.maxYInRange(from, to), this.lastYInColumn(0));
   }

   public boolean takeFirst() {
      if (this.fresh) {
         this.fresh = false;
         return true;
      } else {
         return false;
      }
   }

   public int wordBits() {
      return 64;
   }

   public int blockBits() {
      return 512;
   }
}
