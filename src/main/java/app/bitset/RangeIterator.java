/*
 * Iterates a rectangle of cells and can be re-aimed with reset.
 */
package app.bitset;

import java.util.Iterator;

public interface RangeIterator extends Iterator {
   void reset(int x1, int y1, int x2, int y2);

   int startIndex();

   int endIndex();
}
