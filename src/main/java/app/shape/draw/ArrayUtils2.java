/*
 * Static helpers for growing, shrinking, searching and reordering int, short, float and Object
 * arrays. Methods that change contents hand back a result array rather than editing the one passed
 * in, except replaceValue and the fill methods, which write in place, so callers must keep the
 * returned reference. appendWithCheck, removeValue and moveValue locate values through indexOf and
 * therefore act on the first occurrence only. nearestIndex, floorIndex and the longer-array path
 * of indexOfSortedShort assume the array is in ascending order.
 */
package app.shape.draw;

import java.util.List;

public class ArrayUtils2 {
   /**
    * Appends with no duplicate check, so the result is always a new array one longer than arr, or
    * a one-element array when arr is null.
    */
   public static int[] append(int[] arr, int val) {
      return appendWithCheck(arr, val, false);
   }

   /**
    * When checkDup is set and val already occurs, arr itself comes back unchanged. Otherwise a new
    * array is built from arr followed by val, e.g. [4,7] with 9 gives [4,7,9].
    */
   public static int[] appendWithCheck(int[] arr, int val, boolean checkDup) {
      int[] create;
      if (arr == null) {
         create = new int[1];
         create[0] = val;
      } else {
         if (checkDup && indexOf(arr, val) >= 0) {
            return arr;
         }

         int length = arr.length;
         create = new int[length + 1];
         System.arraycopy(arr, 0, create, 0, arr.length);
         create[length] = val;
      }

      return create;
   }

   /**
    * When one side is null the other array is returned itself, not copied, so the result may alias
    * an argument. If both are null the result is null.
    */
   public static int[] concat(int[] dst, int[] src) {
      if (dst == null) {
         return src;
      } else if (src == null) {
         return dst;
      } else {
         int dstLength = dst.length;
         int srcLength = src.length;
         int[] joined = new int[dstLength + srcLength];
         System.arraycopy(dst, 0, joined, 0, dstLength);
         System.arraycopy(src, 0, joined, dstLength, srcLength);
         return joined;
      }
   }

   /**
    * Builds a new array one longer with val at index, e.g. [1,2,3] with val 9 at index 1 gives
    * [1,9,2,3]. A null arr yields just [val], whatever the index.
    */
   public static int[] insertAt(int[] arr, int val, int index) {
      int length;
      int[] result;
      if (arr == null) {
         length = 1;
         result = new int[length];
         result[0] = val;
      } else {
         length = arr.length;
         result = new int[length + 1];
         // An index past the end is clamped to length, which turns the insert into an append:
         // [1,2] with index 5 gives [1,2,val].
         if (index >= length + 1) {
            index = length;
         }

         System.arraycopy(arr, 0, result, 0, index);
         result[index] = val;
         if (index < length) {
            System.arraycopy(arr, index, result, index + 1, length - index);
         }
      }

      return result;
   }

   /**
    * Rewrites every occurrence of target in place and returns the same array, so the caller's
    * array is changed.
    */
   public static int[] replaceValue(int[] arr, int target, int replacement) {
      if (arr == null) {
         return arr;
      } else {
         for(int i = 0; i < arr.length; ++i) {
            if (arr[i] == target) {
               arr[i] = replacement;
            }
         }

         return arr;
      }
   }

   /**
    * Returns a new array one shorter without the element at index, copying the part before and the
    * part after separately. For example, [5,6,7] with index 0 skips the prefix copy and gives
    * [6,7].
    */
   public static int[] removeAt(int[] arr, int index) {
      if (arr == null) {
         return null;
      } else {
         int length = arr.length;
         int[] result = new int[length - 1];
         if (index > 0 && index <= length - 1) {
            System.arraycopy(arr, 0, result, 0, index);
         }

         if (index < length - 1) {
            System.arraycopy(arr, index + 1, result, index, length - index - 1);
         }

         return result;
      }
   }

   /**
    * Drops only the first occurrence of target. When target is absent the same array is returned,
    * so a reference comparison tells whether anything was removed.
    */
   public static int[] removeValue(int[] arr, int target) {
      if (arr == null) {
         return null;
      } else {
         int index = indexOf(arr, target);
         if (index == -1) {
            return arr;
         } else {
            int length = arr.length;
            int[] result = new int[length - 1];
            if (index > 0) {
               System.arraycopy(arr, 0, result, 0, index);
            }

            if (index < length - 1) {
               System.arraycopy(arr, index + 1, result, index, length - index - 1);
            }

            return result;
         }
      }
   }

   /**
    * Copies src minus the element at index into the caller-supplied dst, which needs at least
    * src.length - 1 slots, and returns dst. A null src, or one with fewer than two elements,
    * returns null and leaves dst untouched.
    */
   public static Object[] removeIndex(Object[] src, Object[] dst, int index) {
      Object[] array;
      if (src != null && src.length > 1) {
         int length = src.length;
         if (index == 0) {
            System.arraycopy(src, index + 1, dst, 0, length - 1);
         } else if (index == length - 1) {
            System.arraycopy(src, 0, dst, 0, length - 1);
         } else {
            System.arraycopy(src, 0, dst, 0, index);
            System.arraycopy(src, index + 1, dst, index, length - index - 1);
         }

         array = dst;
         return array;
      } else {
         array = null;
         return array;
      }
   }

   /**
    * Starts from arr[0], so the array must hold at least one element.
    */
   public static int max(int[] arr) {
      int max = arr[0];
      int i = 0;

      for(int[] values = arr; i < arr.length; ++i) {
         int value = values[i];
         if (value > max) {
            max = value;
         }
      }

      return max;
   }

   /**
    * Matches by reference identity (==), not equals, so an equal but distinct object is not found.
    * Returns the stored element or null.
    */
   public static Object findIdentical(Object[] list, Object target) {
      if (list == null) {
         return null;
      } else {
         int length = list.length;

         for(int i = 0; i < length; ++i) {
            if (list[i] == target) {
               return list[i];
            }
         }

         return null;
      }
   }

   /**
    * Returns the first index holding target, or -1 for a null array or no match.
    */
   public static int indexOf(int[] arr, int target) {
      if (arr == null) {
         return -1;
      } else {
         int length = arr.length;

         for(int i = 0; i < length; ++i) {
            if (arr[i] == target) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Each short element is widened to int before comparing, so a target outside the short range
    * never matches.
    */
   public static int indexOfShort(short[] arr, int target) {
      if (arr == null) {
         return -1;
      } else {
         int length = arr.length;

         for(int i = 0; i < length; ++i) {
            if (arr[i] == target) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * A null list or null target gives -1. Matching calls equals on the list entry.
    */
   public static int indexOfString(String[] list, String target) {
      if (list != null && target != null) {
         int length = list.length;

         for(int i = 0; i < length; ++i) {
            if (list[i].equals(target)) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   // Binary search on a sorted array; between two neighbours the one within threshold wins.
   public static int nearestIndex(int[] arr, float target, boolean preferLower, float threshold) {
      // A null or empty array gives -1. When the loop ends without returning, 0 is returned:
      // [10,20,30] with target 5 narrows high to -1 and yields 0.
      if (arr != null && arr.length != 0) {
         int low = 0;
         int high = arr.length - 1;

         while(low <= high) {
            int mid = low + (high - low) / 2;
            if (target == (float)arr[mid]) {
               return mid;
            }

            // Target lies left of mid. After high moves, a target sitting between arr[high] and
            // arr[mid] is resolved here rather than searched further.
            if (target < (float)arr[mid]) {
               high = mid - 1;
               if (high <= 0) {
                  continue;
               }

               if (target == (float)arr[high]) {
                  return high;
               }

               if (target > (float)arr[high]) {
                  // The preferred side is tested against threshold first, then the other side. If
                  // neither is within threshold, the preferred side is returned anyway.
                  if (preferLower) {
                     if (target - (float)arr[high] < threshold) {
                        return high;
                     }

                     if ((float)arr[mid] - target < threshold) {
                        return mid;
                     }
                  } else {
                     if ((float)arr[mid] - target < threshold) {
                        return mid;
                     }

                     if (target - (float)arr[high] < threshold) {
                        return high;
                     }
                  }

                  return preferLower ? high : mid;
               }
               continue;
            }

            // Target lies right of mid. At the last element mid itself is returned, so targets
            // above the range map to the last index.
            if (target > (float)arr[mid]) {
               if (mid == arr.length - 1) {
                  return mid;
               }

               // Same neighbour rule for arr[mid] < target < arr[mid + 1]. Example: [10,20,30],
               // target 24, preferLower false, threshold 5 — 30-24 = 6 fails, 24-20 = 4 passes,
               // giving 1. With threshold 3 neither passes, and 2 is returned.
               if (mid + 1 <= arr.length - 1 && target < (float)arr[mid + 1]) {
                  if (preferLower) {
                     if (target - (float)arr[mid] < threshold) {
                        return mid;
                     }

                     if ((float)arr[mid + 1] - target < threshold) {
                        return mid + 1;
                     }
                  } else {
                     if ((float)arr[mid + 1] - target < threshold) {
                        return mid + 1;
                     }

                     if (target - (float)arr[mid] < threshold) {
                        return mid;
                     }
                  }

                  return preferLower ? mid : mid + 1;
               }

               low = mid + 1;
            }
         }

         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Scans from the end, so with duplicates the highest matching index is returned. A null array
    * or no match gives -1.
    */
   public static int lastIndexOf(int[] arr, int target) {
      if (arr == null) {
         return -1;
      } else {
         for(int i = arr.length - 1; i >= 0; --i) {
            if (arr[i] == target) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Moves the first occurrence of target to newIndex, shifts the elements between the two
    * positions by one, and returns a new array. An absent target, or newIndex equal to the current
    * index, returns arr itself. newIndex is clamped into 0..length-1.
    */
   public static int[] moveValue(int[] arr, int target, int newIndex) {
      int oldIndex = indexOf(arr, target);
      if (oldIndex != -1 && oldIndex != newIndex) {
         if (newIndex < 0) {
            newIndex = 0;
         }

         int length = arr.length;
         if (newIndex >= length) {
            newIndex = length - 1;
         }

         int[] result = new int[length];
         // Moving right: elements after oldIndex up to newIndex shift left, e.g. [1,2,3,4] moving
         // 2 to index 2 gives [1,3,2,4].
         if (oldIndex < newIndex) {
            System.arraycopy(arr, 0, result, 0, oldIndex);
            System.arraycopy(arr, oldIndex + 1, result, oldIndex, newIndex - oldIndex);
            result[newIndex] = target;
            System.arraycopy(arr, newIndex + 1, result, newIndex + 1, length - (newIndex + 1));
         } else {
            // Moving left: elements from newIndex up to oldIndex shift right, e.g. [1,2,3,4]
            // moving 4 to index 1 gives [1,4,2,3].
            System.arraycopy(arr, 0, result, 0, newIndex);
            result[newIndex] = target;
            System.arraycopy(arr, newIndex, result, newIndex + 1, oldIndex - newIndex);
            System.arraycopy(arr, oldIndex + 1, result, oldIndex + 1, length - (oldIndex + 1));
         }

         return result;
      } else {
         return arr;
      }
   }

   /**
    * Compares element by element, with a null array counting as equal to an empty one.
    */
   public static boolean equalArrays(int[] a, int[] b) {
      if (a == null && b == null) {
         return true;
      } else if (a != null && b != null) {
         int length = a.length;
         if (length != b.length) {
            return false;
         } else {
            for(int i = 0; i < length; ++i) {
               if (a[i] != b[i]) {
                  return false;
               }
            }

            return true;
         }
      } else {
         // Exactly one side is null here, so the two are equal only when the other array has
         // length 0.
         return (a == null ? 0 : a.length) == (b == null ? 0 : b.length);
      }
   }

   public static int[] roundToInts(float[] arr) {
      if (arr == null) {
         return null;
      } else {
         int length = arr.length;
         int[] result = new int[length];

         for(int i = 0; i < length; ++i) {
            // Adding 0.5 and casting truncates toward zero. Positives therefore round half up (2.5
            // to 3, 2.4 to 2), while negatives move toward zero (-2.6 to -2).
            result[i] = (int)(arr[i] + 0.5F);
         }

         return result;
      }
   }

   // Index of the last element not greater than value in a sorted array.
   public static int floorIndex(int value, int[] arr) {
      // A value below arr[0], or a null or empty array, gives -1. For example, [10,20,30] gives 1
      // for 25, 2 for 35 and -1 for 5.
      if (arr != null && arr.length != 0) {
         int low = 0;
         int high = arr.length - 1;

         while(low <= high) {
            int mid = low + (high - low) / 2;
            if (value < arr[mid]) {
               high = mid - 1;
               // After stepping left, arr[high] is the floor when it does not exceed value. The
               // check requires high > 0, so index 0 is reached only through the loop.
               if (high > 0 && value >= arr[high]) {
                  return high;
               }
            } else {
               if (value < arr[mid]) {
                  continue;
               }

               if (mid == arr.length - 1) {
                  return mid;
               }

               // mid is the floor when the next element already exceeds value; otherwise the
               // search moves right.
               if (mid + 1 > arr.length - 1 || value < arr[mid + 1]) {
                  return mid;
               }

               low = mid + 1;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   // Linear scan for short arrays, binary search for longer (sorted) ones.
   public static int indexOfSortedShort(int target, short[] arr) {
      if (arr == null) {
         return -1;
      } else {
         int length = arr.length;
         // Under 12 elements a linear scan is used and the order does not matter. From 12 up the
         // array must be ascending for the binary search to find target, and with duplicates any
         // matching index may be returned.
         if (length < 12) {
            for(int i = 0; i < length; ++i) {
               if (arr[i] == target) {
                  return i;
               }
            }

            return -1;
         } else {
            int low = 0;
            int high = length - 1;

            do {
               if (low > high) {
                  return -1;
               }

               if (low == high) {
                  return arr[low] == target ? low : -1;
               }

               int mid = (low + high) / 2;
               short value = arr[mid];
               if (value < target) {
                  low = mid + 1;
                  continue;
               } else if (value <= target) {
                  return mid;
               }

               high = mid - 1;
            } while(true);
         }
      }
   }

   /**
    * Writes value into every slot in place. Null and empty arrays are left as they are.
    */
   public static void fillInts(int[] arr, int value) {
      if (arr != null && arr.length != 0) {
         int length = arr.length;

         for(int i = 0; i < length; ++i) {
            arr[i] = value;
         }

      }
   }

   /**
    * Float counterpart of fillInts, also writing in place.
    */
   public static void fillFloats(float[] arr, float value) {
      if (arr != null && arr.length != 0) {
         int length = arr.length;

         for(int i = 0; i < length; ++i) {
            arr[i] = value;
         }

      }
   }

   /**
    * Adds value count times, boxed to Integer. A count of zero or below adds nothing, and a null
    * list is ignored.
    */
   public static void addRepeated(List list, int count, int value) {
      if (list != null && count != 0) {
         for(int i = 0; i < count; ++i) {
            list.add(value);
         }

      }
   }

   /**
    * Returns a new reversed copy only when there are at least two elements. A null, empty or
    * single-element array comes back as the same reference.
    */
   public static float[] reverse(float[] arr) {
      if (arr != null && arr.length > 1) {
         int length = arr.length;
         float[] result = new float[length];

         for(int i = 0; i < length; ++i) {
            result[i] = arr[length - 1 - i];
         }

         return result;
      } else {
         return arr;
      }
   }
}
