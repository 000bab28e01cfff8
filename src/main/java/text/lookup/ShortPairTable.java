/*
 * Maps a key to an int built from two shorts stored in a triple table, returning Integer.MIN_VALUE
 * when the table is null, empty or lacks the key.
 */
package text.lookup;

import emo.doors.DoorsUtil;

public class ShortPairTable 
{
  public static int lookup(short[] table, int codePoint) {
    if ((table != null) && (table.length != 0)) {
      return binarySearchPair(table, codePoint);
    }
    return -2147483648;
  }
  
  // The table holds (key, value1, value2) triples sorted by key; small tables are scanned, larger ones binary-searched.
  public static final int binarySearchPair(short[] tbl, int codePoint) {
    int length = tbl.length;
    int target;

    if (length < 12) {
      int i = 0;
      while (i < length) {
        if (tbl[i] == codePoint)
        {
        	return combineValue(tbl[(i + 1)], tbl[(i + 2)]);
        }

        i += 3;
      }
      return -2147483647 - 1;
    }

    int low = 0;
    int high = length - 1;

    while (low <= high) {
      // Halves low plus high, rounded down to a multiple of 3, landing on a key: for 15 entries,
      // (0 + 14) / 6 * 3 = 6.
      target = (low + high) / 6 * 3;
      short e = tbl[target];

      // Keys are signed shorts compared with an int, so sorting must use signed order.
      if (e < codePoint) {
        low = target + 3;
      }
      else if (e > codePoint) {
        high = target - 3;
      }
      else {
        target++;

        return combineValue(tbl[target], tbl[(target + 1)]);
      }
    }
    return -2147483647 - 1;
  }

    public static int combineValue(short value1, short value2) {
        return DoorsUtil.combine(value1, value2);
    }

}
