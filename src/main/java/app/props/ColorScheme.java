/*
 * Holds a list of color operations, each a type code with an integer parameter, split into keyed
 * segments, and applies one segment's operations in order to a java.awt.Color. The four arrays are
 * shared state: types and values run in parallel, and each segment owns the contiguous run that
 * starts at its offset and ends where the next non-empty segment begins, or at the array end. With
 * no keys, the whole list is one segment. merge, insertOpInto, replaceOp and removeOp take a flag
 * that chooses between returning a new scheme and writing the rebuilt arrays back into this one,
 * while addOpAt edits in place. getStart, getEnd and getLength turn a segment index into a run,
 * which transformColor then walks through sRGB-linear and HSL helpers; transparency and brightness
 * helpers read and write operations of types 5, 15 and 16.
 */
package app.props;

import app.shape.draw.ArrayUtils2;
import game.commonkit.ColorUtil;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;

import java.awt.Color;

/**
 * A scheme made with new ColorScheme() has all four arrays null, so getSegmentCount is 0 and
 * isValid is false until setData or addOpAt fills it.
 */
public class ColorScheme extends DoorObject implements Anchored {
   // color operations and their parameters, segment after segment
   private int[] types;
   /**
    * values[i] is the parameter of types[i]; transformColor reads most of them on a scale where
    * 100000 means 1.0.
    */
   private int[] values;
   // one key per segment and the start of its operations in types/values (-1 when the segment has none)
   private int[] keys;
   /**
    * Because a run ends where the next non-empty segment starts, getLength and getEnd rely on the
    * non -1 offsets rising in segment order. keys and offsets may both be null, making the whole
    * list one segment.
    */
   private int[] offsets;

   /**
    * Stores the four arrays by reference without copying them, so later in-place edits, such as
    * addOpAt's offset shift, reach any caller that still holds them.
    */
   public void setData(int[] keys, int[] offsets, int[] types, int[] values) {
      this.keys = keys;
      this.offsets = offsets;
      this.types = types;
      this.values = values;
   }

   /**
    * Adds other's operations to this scheme's, placed before or after them within each segment. A
    * null or invalid other returns this unchanged, and an invalid this returns other itself. The
    * result keeps this scheme's keys and offsets arrays as they are.
    */
   public ColorScheme merge(ColorScheme other, boolean before, boolean copy) {
      if (other != null && other.isValid()) {
         if (!this.isValid()) {
            return other;
         } else {
            int segCount = this.getSegmentCount();
            int otherSegCount = other.getSegmentCount();
            // with differing segment counts the other operations are added to every segment
            int mergeCount = otherSegCount == segCount ? otherSegCount : 1;
            int[] otherTypes = other.getTypes();
            int[] otherValues = other.getValues();
            int otherFirst = other.findFirstKey();
            int len = this.types.length;
            // otherLen is the length of other's first keyed segment when mergeCount is 1, and all
            // of other's entries otherwise.
            int otherLen = mergeCount == 1 ? other.getLength(otherFirst) : otherTypes.length;
            // Sized for every entry of this plus one copy of other's run per segment in the
            // broadcast case. Example: this with segments of 2 and 3 operations and other with one
            // segment of 2 gives 5 + 2 * 2 = 9 entries.
            int[] types = new int[len + (mergeCount == 1 ? otherLen * segCount : otherLen)];
            int[] values = new int[len + (mergeCount == 1 ? otherLen * segCount : otherLen)];
            // Taken when the counts match, and also whenever this has a single segment, because
            // mergeCount is then 1 either way. Segment i of other joins segment i of this only
            // where both are non-empty.
            if (mergeCount == segCount) {
               int off = 0;

               for(int i = 0; i < mergeCount; ++i) {
                  int off0 = other.getStart(i);
                  int len0 = other.getLength(i);
                  if (off0 != -1 && len0 != 0) {
                     int off1 = this.getStart(i);
                     int len1 = this.getLength(i);
                     if (off1 != -1 && len1 != 0) {
                        // before puts other's operations ahead of this segment's, so
                        // transformColor applies them to the color first.
                        if (before) {
                           System.arraycopy(otherTypes, off0, types, off, len0);
                           System.arraycopy(otherValues, off0, values, off, len0);
                           off += len0;
                           System.arraycopy(this.types, off1, types, off, len1);
                           System.arraycopy(this.values, off1, values, off, len1);
                           off += len1;
                        } else {
                           System.arraycopy(this.types, off1, types, off, len1);
                           System.arraycopy(this.values, off1, values, off, len1);
                           off += len1;
                           System.arraycopy(otherTypes, off0, types, off, len0);
                           System.arraycopy(otherValues, off0, values, off, len0);
                           off += len0;
                        }
                     }
                  }
               }
            } else {
               // Broadcast case: each non-empty segment of this gets a full copy of the first
               // otherLen entries of other's arrays, in the order chosen by before.
               int off = 0;

               for(int i = 0; i < segCount; ++i) {
                  int start = this.getStart(i);
                  int segLen = this.getLength(i);
                  if (start != -1 && segLen != 0) {
                     if (before) {
                        System.arraycopy(otherTypes, 0, types, off, otherLen);
                        System.arraycopy(otherValues, 0, values, off, otherLen);
                        off += otherLen;
                        System.arraycopy(this.types, start, types, off, segLen);
                        System.arraycopy(this.values, start, values, off, segLen);
                        off += segLen;
                     } else {
                        System.arraycopy(this.types, start, types, off, segLen);
                        System.arraycopy(this.values, start, values, off, segLen);
                        off += segLen;
                        System.arraycopy(otherTypes, 0, types, off, otherLen);
                        System.arraycopy(otherValues, 0, values, off, otherLen);
                        off += otherLen;
                     }
                  }
               }
            }

            // With copy false, this scheme takes the merged arrays and is returned. Otherwise a
            // new scheme is built that shares this scheme's keys and offsets arrays.
            if (copy) {
               ColorScheme obj = new ColorScheme();
               obj.setData(this.keys, this.offsets, types, values);
               return obj;
            } else {
               this.setData(this.keys, this.offsets, types, values);
               return this;
            }
         }
      } else {
         return this;
      }
   }

   /**
    * Removes every entry whose type equals the given code from cs's types and values, starting
    * from the last match and rebuilding both arrays one entry shorter each time. It writes the
    * result into cs and returns cs. It returns null when no entries would remain, when cs has no
    * types, or when the shortened scheme fails isValid. Example: types [5, 1, 5] with type 5 drops
    * index 2, then index 0, leaving [1].
    */
   private ColorScheme stripType(ColorScheme cs, int type) {
      ColorScheme ret = cs;
      if (ret.types != null) {
         int index = ArrayUtils2.lastIndexOf(ret.types, type);
         int[] newTypes = ret.types;
         int[] newValues = ret.values;
         int[] typesTmp = null;
         int[] valuesTmp = null;

         while(index != -1) {
            typesTmp = newTypes;
            valuesTmp = newValues;
            newTypes = new int[newTypes.length - 1];
            newValues = new int[newTypes.length];
            // Removing the last remaining entry yields null and leaves cs's arrays as they were,
            // because the write-back below is skipped.
            if (newTypes.length == 0) {
               ret = null;
               break;
            }

            // A match at index 0 drops the first entry; otherwise the entries before and after
            // index are joined together.
            if (index == 0) {
               System.arraycopy(typesTmp, 1, newTypes, 0, newTypes.length);
               System.arraycopy(valuesTmp, 1, newValues, 0, newValues.length);
            } else {
               System.arraycopy(typesTmp, 0, newTypes, 0, index);
               System.arraycopy(typesTmp, index + 1, newTypes, index, newTypes.length - index);
               System.arraycopy(valuesTmp, 0, newValues, 0, index);
               System.arraycopy(valuesTmp, index + 1, newValues, index, newValues.length - index);
            }

            index = ArrayUtils2.lastIndexOf(newTypes, type);
         }

         if (ret != null) {
            ret.types = newTypes;
            ret.values = newValues;
         }
      }

      return ret != null && ret.isValid() ? ret : null;
   }

   /**
    * Requires non-empty types and values of equal length, and keys and offsets that are either
    * both null or both present with equal lengths. At least one key must be zero or more; with
    * keys null, findFirstKey returns 0, which passes.
    */
   public boolean isValid() {
      if (this.types != null && this.values != null && this.values.length == this.types.length && this.types.length != 0 && (this.offsets == null && this.keys == null || this.offsets != null && this.keys != null && this.keys.length == this.offsets.length) && this.findFirstKey() >= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * With keys present, the count is keys.length. A null or empty keys array counts as one segment
    * when types exist and as none otherwise.
    */
   public int getSegmentCount() {
      return this.keys != null && this.keys.length > 0 ? this.keys.length : (this.types != null ? 1 : 0);
   }

   /**
    * Returns a new scheme and leaves this one unchanged, unless index or key is negative, in which
    * case this itself is returned.
    */
   public ColorScheme insertOp(ColorScheme cs0, int index, int key) {
      return this.insertOpInto(cs0, index, key, true);
   }

   /**
    * Inserts a segment at index carrying key, filled with the operations of cs0's first keyed
    * segment, and moves the later segments up by one position. A negative index or key returns
    * this unchanged. When index lies past the current end, the gap is padded with segments whose
    * key and offset are both -1.
    */
   public ColorScheme insertOpInto(ColorScheme cs0, int index, int key, boolean newResult) {
      if (index < 0) {
         return this;
      } else if (key < 0) {
         return this;
      } else {
         int segCount = this.getSegmentCount();
         // The new count is the larger of segCount + 1 and index + 1. With three segments, index 1
         // gives 4, while index 5 gives 6 and keys [k0, k1, k2, -1, -1, key].
         int newSegCount = segCount >= index + 1 ? segCount + 1 : index + 1;
         int[] keys = new int[newSegCount];
         ArrayUtils2.fillInts(keys, -1);
         if (this.keys != null) {
            // offset first holds how many keys come before the insertion point. It is then reused
            // for how many keys sit at or after it and must move one slot right.
            int offset = index < segCount ? index : segCount;
            if (offset > 0) {
               System.arraycopy(this.keys, 0, keys, 0, offset);
            }

            offset = offset < segCount ? segCount - offset : 0;
            if (offset > 0) {
               System.arraycopy(this.keys, index, keys, index + 1, offset);
            }
         }

         keys[index] = key;
         // A null cs0, or one whose first keyed segment is empty, makes the new segment empty with
         // offset -1 and leaves the operation arrays untouched.
         boolean cs0Empty = cs0 == null;
         int index0 = 0;
         int cs0Length = 0;
         if (!cs0Empty) {
            index0 = cs0.findFirstKey();
            cs0Length = cs0.getLength(index0);
            if (cs0Length == 0) {
               cs0Empty = true;
            }
         }

         if (cs0Empty) {
            int[] offsets = new int[newSegCount];
            if (this.offsets != null) {
               // Offsets before index are kept; with no offsets array, every slot starts at -1.
               System.arraycopy(this.offsets, 0, offsets, 0, index);
            } else {
               ArrayUtils2.fillInts(offsets, -1);
            }

            offsets[index] = -1;
            if (index < segCount) {
               System.arraycopy(this.offsets, index, offsets, index + 1, segCount - index);
            }

            if (newResult) {
               ColorScheme ret = new ColorScheme();
               // Cloning an int array copies it, so the new scheme shares no operation arrays with
               // this one; keys and offsets were already built fresh above.
               ret.setData(keys, offsets, this.types == null ? null : (int[])this.types.clone(), this.values == null ? null : (int[])this.values.clone());
               return ret;
            } else {
               this.setData(keys, offsets, this.types, this.values);
               return this;
            }
         } else {
            // Non-empty cs0: builds fresh arrays that are one cs0 run longer and walks the new
            // segment positions. i counts new slots and j counts old segments; j does not advance
            // at the inserted slot, so the following old segments land one position later.
            int[] offsets = new int[newSegCount];
            int index0Start = cs0.getStart(index0);
            int[] cs0Types = cs0.getTypes();
            int[] cs0Values = cs0.getValues();
            int len = this.types == null ? 0 : this.types.length;
            int[] types = new int[len + cs0Length];
            int[] values = new int[len + cs0Length];
            int offset = 0;
            int i = 0;

            // Each copied run gets the running total as its offset, so every offset is recomputed
            // rather than shifted. Empty old segments and padded slots get -1.
            for(int j = 0; i < newSegCount; ++i) {
               if (i == index) {
                  System.arraycopy(cs0Types, index0Start, types, offset, cs0Length);
                  System.arraycopy(cs0Values, index0Start, values, offset, cs0Length);
                  offsets[i] = offset;
                  offset += cs0Length;
               } else if (j < segCount) {
                  int off = this.offsets[j];
                  if (off == -1) {
                     offsets[i] = -1;
                  } else {
                     int len0 = this.getLength(j);
                     System.arraycopy(this.types, off, types, offset, len0);
                     System.arraycopy(this.values, off, values, offset, len0);
                     offsets[i] = offset;
                     offset += len0;
                  }

                  ++j;
               } else {
                  offsets[i] = -1;
               }
            }

            if (newResult) {
               ColorScheme ret = new ColorScheme();
               ret.setData(keys, offsets, types, values);
               return ret;
            } else {
               this.setData(keys, offsets, types, values);
               return this;
            }
         }
      }
   }

   /**
    * Deletes segment index together with its key and its operations. An out-of-range index returns
    * this unchanged. A scheme without keys, or with a single segment, returns null because nothing
    * would be left. With newOp, a new scheme is returned, or null if it fails isValid; otherwise
    * this scheme is overwritten.
    */
   public ColorScheme removeOp(int index, boolean newOp) {
      int len = this.getSegmentCount();
      if (index >= 0 && index < len) {
         if (this.keys != null && len != 1) {
            int[] keys = null;
            int[] offsets = null;
            int[] types = null;
            int[] values = null;
            keys = new int[len - 1];
            offsets = new int[len - 1];
            System.arraycopy(this.keys, 0, keys, 0, index);
            // Keys and offsets after index move one slot left; when index is the last segment,
            // there is nothing to move.
            if (len - index - 1 > 0) {
               System.arraycopy(this.keys, index + 1, keys, index, len - index - 1);
               System.arraycopy(this.offsets, index + 1, offsets, index, len - index - 1);
            }

            // For a non-empty segment, the operation arrays shrink by that segment's length. The
            // loop then rebuilds offsets: segments before index keep theirs and later ones drop by
            // the removed length.
            if (this.offsets[index] != -1) {
               int length = this.types.length - this.getLength(index);
               types = new int[length];
               values = new int[length];
               offsets = new int[length];
               System.arraycopy(this.types, 0, types, 0, index);
               System.arraycopy(this.values, 0, values, 0, index);
               System.arraycopy(this.types, index + this.getLength(index), types, index, types.length - index);
               System.arraycopy(this.values, index + this.getLength(index), values, index, values.length - index);
               int m = 0;

               for(int i = 0; i < len; ++i) {
                  if (i != index) {
                     if (i < index) {
                        offsets[m] = this.offsets[i];
                        ++m;
                     } else {
                        offsets[m] = this.offsets[i] - this.getLength(index);
                        ++m;
                     }
                  }
               }
            } else {
               // An empty segment owns no operations, so the arrays are copied whole and only its
               // offset entry is dropped.
               types = this.types == null ? null : (int[])this.types.clone();
               values = this.values == null ? null : (int[])this.values.clone();
               System.arraycopy(this.offsets, 0, offsets, 0, index);
               if (len - index - 1 > 0) {
                  System.arraycopy(this.offsets, index + 1, offsets, index, len - index - 1);
               }
            }

            if (newOp) {
               ColorScheme obj0 = new ColorScheme();
               obj0.setData(keys, offsets, types, values);
               return obj0.isValid() ? obj0 : null;
            } else {
               this.setData(keys, offsets, types, values);
               return this;
            }
         } else {
            return null;
         }
      } else {
         return this;
      }
   }

   /**
    * Replaces the operations of segment segIndex with cs0's first keyed segment, and sets its key
    * only when key is zero or more. A negative segIndex returns this, and an index past the end is
    * handed to insertOpInto. A null or empty cs0 clears the segment. Returns null when no
    * operations would remain in the whole scheme.
    */
   public ColorScheme replaceOp(ColorScheme cs0, int segIndex, int key, boolean newOp) {
      if (segIndex < 0) {
         return this;
      } else {
         int oldSegCount = this.getSegmentCount();
         if (segIndex >= oldSegCount) {
            return this.insertOpInto(cs0, segIndex, key, newOp);
         } else {
            int[] keys = this.keys;
            // With newOp, keys is copied before it is changed, so the original scheme keeps its
            // own keys.
            if (this.keys != null) {
               if (newOp) {
                  keys = new int[oldSegCount];
                  System.arraycopy(this.keys, 0, keys, 0, oldSegCount);
               }

               if (key >= 0) {
                  keys[segIndex] = key;
               }
            }

            boolean cs0Empty = cs0 == null;
            int index0 = 0;
            int cs0Length = 0;
            if (!cs0Empty) {
               index0 = cs0.findFirstKey();
               cs0Length = cs0.getLength(index0);
               if (cs0Length == 0) {
                  cs0Empty = true;
               }
            }

            int offCs0 = cs0Empty ? 0 : cs0.getStart(index0);
            int[] typesCs0 = cs0Empty ? null : cs0.getTypes();
            int[] valuesCs0 = cs0Empty ? null : cs0.getValues();
            int offset = this.offsets != null ? this.offsets[segIndex] : 0;
            int oldLen = this.getLength(segIndex);
            // Worked size: 10 operations in total, segment 1 at offset 4 with 3 of them, and a cs0
            // run of 5 gives 10 - 3 + 5 = 12. Entries 0..3 are copied, cs0 fills 4..8, later
            // offsets rise by 2, and old entries 7..9 move to 9..11.
            int newCapacity = (this.types != null ? this.types.length : 0) - oldLen + cs0Length;
            if (newCapacity == 0) {
               return null;
            } else {
               // A single segment keeps offsets null, matching the no-keys layout in which the
               // whole list is one run.
               int[] offsets = oldSegCount == 1 ? null : new int[oldSegCount];
               int[] types = new int[newCapacity];
               int[] values = new int[newCapacity];
               int newOff = 0;
               // Segments before segIndex keep their offsets, and the operations ahead of this
               // segment's offset are copied unchanged.
               if (segIndex > 0) {
                  System.arraycopy(this.offsets, 0, offsets, 0, segIndex);
                  if (offset > 0) {
                     System.arraycopy(this.types, 0, types, 0, offset);
                     System.arraycopy(this.values, 0, values, 0, offset);
                     newOff = offset;
                  }
               }

               if (cs0Empty) {
                  offsets[segIndex] = -1;
               } else {
                  if (offsets != null) {
                     offsets[segIndex] = newOff;
                  }

                  System.arraycopy(typesCs0, offCs0, types, newOff, cs0Length);
                  System.arraycopy(valuesCs0, offCs0, values, newOff, cs0Length);
                  newOff += cs0Length;
               }

               // Only segments after segIndex need shifting: empty ones keep -1, and the rest move
               // by cs0Length - oldLen.
               if (segIndex < oldSegCount - 1) {
                  for(int i = segIndex + 1; i < oldSegCount; ++i) {
                     offsets[i] = this.offsets[i] == -1 ? -1 : this.offsets[i] - oldLen + cs0Length;
                  }

                  System.arraycopy(this.types, offset + oldLen, types, newOff, types.length - newOff);
                  System.arraycopy(this.values, offset + oldLen, values, newOff, values.length - newOff);
               }

               if (newOp) {
                  ColorScheme obj = new ColorScheme();
                  obj.setData(keys, offsets, types, values);
                  return obj;
               } else {
                  this.setData(keys, offsets, types, values);
                  return this;
               }
            }
         }
      }
   }

   /**
    * Drops every operation of the given type from one segment and returns a new scheme built by
    * replaceOp, keeping that segment's key (0 when there are no keys). An empty or out-of-range
    * segment returns this.clone(). If stripping leaves nothing, replaceOp receives null and
    * empties the segment.
    */
   public ColorScheme removeOpType(int index, int type) {
      ColorScheme ret = this.extractSegment(index);
      if (ret == null) {
         return (ColorScheme)this.clone();
      } else {
         int key = this.keys != null ? this.keys[index] : 0;
         ColorScheme obj0 = this.stripType(ret, type);
         return this.replaceOp(obj0, index, key, true);
      }
   }

   /**
    * Returns one segment's operations as a scheme with no keys or offsets, holding copies of that
    * run. Without keys, or with a single segment, it returns clone() of the whole scheme. An empty
    * or out-of-range segment gives null.
    */
   public ColorScheme extractSegment(int segIndex) {
      int segCount = this.getSegmentCount();
      if (segIndex >= 0 && segIndex < segCount) {
         if (this.keys == null || segCount == 1) {
            return (ColorScheme)this.clone();
         } else if (this.offsets[segIndex] == -1) {
            return null;
         } else {
            int len = this.getLength(segIndex);
            int start = this.getStart(segIndex);
            int[] types = new int[len];
            int[] values = new int[len];
            System.arraycopy(this.types, start, types, 0, len);
            System.arraycopy(this.values, start, values, 0, len);
            ColorScheme obj = new ColorScheme();
            obj.setData((int[])null, (int[])null, types, values);
            return obj;
         }
      } else {
         return null;
      }
   }

   /**
    * Inserts in place without first removing existing operations of the same type.
    */
   public ColorScheme addOp(int segIndex, int fraction, int type, int value) {
      return this.addOpAt(segIndex, fraction, type, value, false);
   }

   /**
    * Inserts one operation into segment segIndex of this scheme, at position fraction inside the
    * segment, or at its end when fraction is -1 or at least the segment length. With newOp true,
    * every existing entry of the same type is stripped first, so the scheme ends up with a single
    * entry of that type. If stripping leaves nothing, a new scheme holding just the new operation
    * is returned. An out-of-range segIndex returns this unchanged.
    */
   public ColorScheme addOpAt(int segIndex, int fraction, int type, int value, boolean newOp) {
      if (this.types == null) {
         this.types = new int[1];
         this.values = new int[1];
         this.types[0] = type;
         this.values[0] = value;
         // On an empty scheme, a segIndex above 0 creates offsets that are -1 everywhere except 0
         // at segIndex. keys stays null, so getSegmentCount still reports one segment.
         if (segIndex > 0) {
            this.offsets = new int[segIndex + 1];
            ArrayUtils2.fillInts(this.offsets, -1);
            this.offsets[segIndex] = 0;
         }

         return this;
      } else {
         int segCount = this.getSegmentCount();
         if (segIndex >= 0 && segIndex < segCount) {
            ColorScheme cs0 = this;
            int len;
            if (newOp) {
               cs0 = this.stripType(this, type);
               if (cs0 == null) {
                  cs0 = new ColorScheme();
                  return cs0.addOpAt(segIndex, fraction, type, value, false);
               }

               len = cs0.getLength(segIndex);
            } else {
               len = this.getLength(segIndex);
            }

            // Example: for a segment starting at 3 with length 4, fraction 2 inserts at 3 + 2 = 5,
            // and fraction -1 or 9 inserts at 3 + 4 = 7.
            if (fraction != -1 && fraction < len) {
               len = fraction;
            }

            int off = cs0.getStart(segIndex) + len;
            // Segments after segIndex now start one entry later, so their offsets rise by one;
            // this edits cs0's offsets array in place.
            if (cs0.offsets != null) {
               len = cs0.offsets.length;

               for(int i = 0; i < len; ++i) {
                  cs0.offsets[i] = i <= segIndex ? cs0.offsets[i] : cs0.offsets[i] + 1;
               }
            }

            int[] types = new int[cs0.types.length + 1];
            int[] values = new int[cs0.values.length + 1];
            System.arraycopy(cs0.types, 0, types, 0, off);
            System.arraycopy(cs0.values, 0, values, 0, off);
            types[off] = type;
            values[off] = value;
            // Entries from off onward shift right by one; when off is the array end, there is
            // nothing to move.
            if (off < cs0.types.length) {
               System.arraycopy(cs0.types, off, types, off + 1, cs0.types.length - off);
               System.arraycopy(cs0.values, off, values, off + 1, cs0.types.length - off);
            }

            cs0.types = types;
            cs0.values = values;
            return cs0;
         } else {
            return this;
         }
      }
   }

   /**
    * A single-segment scheme returns an array holding this itself. Otherwise each element comes
    * from extractSegment, so empty segments appear as null.
    */
   public ColorScheme[] split() {
      int segCount = this.getSegmentCount();
      if (segCount == 1) {
         return new ColorScheme[]{this};
      } else {
         ColorScheme[] css = new ColorScheme[segCount];

         for(int i = 0; i < segCount; ++i) {
            css[i] = this.extractSegment(i);
         }

         return css;
      }
   }

   /**
    * Index of the first segment whose key is zero or more. Returns 0 when there are no keys, and
    * -1 when every key is negative, which makes isValid fail.
    */
   public int findFirstKey() {
      if (this.keys == null) {
         return 0;
      } else {
         int len = this.keys.length;

         for(int i = 0; i < len; ++i) {
            if (this.keys[i] >= 0) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Nearest segment below index whose offset is not -1. Returns -1 when there is none, when index
    * is 0, or when index is past the last segment.
    */
   public int findPrevIndex(int index) {
      if (index == 0) {
         return -1;
      } else {
         int segCount = this.getSegmentCount();
         if (index >= segCount) {
            return -1;
         } else {
            for(int i = index - 1; i >= 0; --i) {
               if (this.offsets[i] != -1) {
                  return i;
               }
            }

            return -1;
         }
      }
   }

   /**
    * Nearest later segment that owns operations. getEnd and getLength use it to find where a run
    * stops, so an empty segment in between does not cut the run short.
    */
   public int findNextIndex(int index) {
      int segCount = this.getSegmentCount();
      if (index >= segCount - 1) {
         return -1;
      } else {
         for(int i = index + 1; i < segCount; ++i) {
            if (this.offsets[i] != -1) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Start of a segment's run: 0 without keys, otherwise its offset, which is -1 for an empty
    * segment. An out-of-range index also gives -1.
    */
   public int getStart(int segIndex) {
      int len = this.getSegmentCount();
      if (segIndex >= 0 && segIndex < len) {
         if (this.keys == null) {
            return 0;
         } else {
            int off = this.offsets[segIndex];
            return off;
         }
      } else {
         return -1;
      }
   }

   /**
    * Inclusive index of a run's last entry. The final segment, and a segment followed only by
    * empty ones, run to the end of the arrays. Otherwise the run stops one before the next
    * non-empty offset.
    */
   public int getEnd(int segIndex) {
      int len = this.getSegmentCount();
      if (segIndex >= 0 && segIndex < len) {
         if (this.keys == null) {
            return this.types.length - 1;
         } else if (this.offsets[segIndex] == -1) {
            return -1;
         } else if (segIndex == len - 1) {
            return this.types.length - 1;
         } else {
            int next = this.findNextIndex(segIndex);
            return next == -1 ? this.types.length - 1 : this.offsets[next] - 1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Example: offsets [0, -1, 5] with 8 operations give lengths 5, 0 and 3. Segment 0 runs past
    * the empty segment 1 up to offset 5, and segment 2 runs to the array end. Out-of-range indexes
    * give 0.
    */
   public int getLength(int segIndex) {
      int len = this.getSegmentCount();
      if (segIndex >= 0 && segIndex < len) {
         if (this.keys == null) {
            return this.types.length;
         } else if (this.offsets[segIndex] == -1) {
            return 0;
         } else if (segIndex == len - 1) {
            return this.types.length - this.offsets[segIndex];
         } else {
            int next = this.findNextIndex(segIndex);
            return next == -1 ? this.types.length - this.offsets[segIndex] : this.offsets[next] - this.offsets[segIndex];
         }
      } else {
         return 0;
      }
   }

   public int[] getKeys() {
      return this.keys;
   }

   /**
    * Falls back to 0 when there are no keys or segIndex is past the end of keys.
    */
   public int getKey(int segIndex) {
      return this.keys != null && this.keys.length > segIndex ? this.keys[segIndex] : 0;
   }

   public int[] getOffsets() {
      return this.offsets;
   }

   public int[] getTypes() {
      return this.types;
   }

   public int[] getValues() {
      return this.values;
   }

   /**
    * Runs the segment's operations with transparency enabled; an empty or out-of-range segment
    * returns the color unchanged.
    */
   public Color applyColor(Color color, int segIndex) {
      int off0 = this.getStart(segIndex);
      int off1 = this.getEnd(segIndex);
      boolean alpha = true;
      return off0 != -1 && off1 != -1 ? this.transformColor(color, off0, off1, alpha) : color;
   }

   /**
    * Like applyColor, but alpha chooses whether type 5 operations change the color's alpha.
    */
   public Color applyColorWith(Color color, int segIndex, boolean alpha) {
      int off0 = this.getStart(segIndex);
      int off1 = this.getEnd(segIndex);
      return off0 != -1 && off1 != -1 ? this.transformColor(color, off0, off1, alpha) : color;
   }

   /**
    * Applies segment i to colors[i], writes the results into the given array and returns it. A
    * length other than the segment count returns null and leaves the array untouched.
    */
   public Color[] applyToColors(Color[] colors) {
      int len = colors.length;
      if (len != this.getSegmentCount()) {
         return null;
      } else {
         len = colors.length;

         for(int i = 0; i < len; ++i) {
            colors[i] = this.applyColor(colors[i], i);
         }

         return colors;
      }
   }

   /**
    * Produces one color per segment, each derived from the same base color.
    */
   public Color[] colorizeAll(Color color) {
      int len = this.getSegmentCount();
      Color[] ret = new Color[len];

      for(int i = 0; i < len; ++i) {
         ret[i] = this.applyColor(color, i);
      }

      return ret;
   }

   /**
    * Keys use the same 100000 scale as operation values, so a key of 50000 becomes 0.5. Returns
    * null when there are no keys.
    */
   public float[] getKeyFractions() {
      if (this.keys != null) {
         int len = this.keys.length;
         float[] fractions = new float[len];

         for(int i = 0; i < len; ++i) {
            fractions[i] = (float)this.keys[i] / 100000.0F;
         }

         return fractions;
      } else {
         return null;
      }
   }

   /**
    * Reads a segment's transparency as a percentage by summing its type 5 values and mapping the
    * sum through (100000 - sum) / 1000. A stored 30000 reads as 70, the value that
    * withTransparency writes for 70. No type 5 entry, an empty segment, or a result below zero
    * gives 0.
    */
   public int getAlphaPercent(int segIndex) {
      ColorScheme cs0 = this.extractSegment(segIndex);
      if (cs0 == null) {
         return 0;
      } else {
         int[] types = cs0.getTypes();
         if (types != null) {
            int[] values = cs0.getValues();
            int len = types.length;
            if (len <= 0) {
               return 0;
            } else {
               int percent = 0;

               int i;
               for(i = 0; i < len; ++i) {
                  if (types[i] == 5) {
                     percent += values[i];
                  }
               }

               if (percent == 0) {
                  return 0;
               } else {
                  percent = (100000 - percent) / 1000;
                  if (percent < 0) {
                     percent = 0;
                  }

                  return percent;
               }
            }
         } else {
            return 0;
         }
      }
   }

   /**
    * Stores transparency percent as a type 5 value of (100 - percent) * 1000, replacing any
    * earlier type 5 entry and appending the new one at the end of the segment. For example, 70
    * becomes 30000, which transformColor turns into alpha 77. Percent 0 instead strips every type
    * 5 entry from this scheme, and can return null.
    */
   public ColorScheme withTransparency(int segIndex, int percent) {
      return percent == 0 ? this.stripType(this, 5) : this.addOpAt(segIndex, -1, 5, (100 - percent) * 1000, true);
   }

   /**
    * Strips type 5 from clone() of this. The result is null when no entries would remain or the
    * stripped scheme fails isValid.
    */
   public ColorScheme clearTransparency() {
      ColorScheme scheme = (ColorScheme)this.clone();
      scheme = scheme.stripType(scheme, 5);
      return scheme;
   }

   /**
    * Decodes the entries that setBrightness writes. A type 16 entry directly followed by type 15
    * means a positive brightness equal to the type 15 value / 1000; a type 16 alone means its
    * value / 1000 - 100. For example, 16 = 60000 then 15 = 40000 reads 40, and a lone 16 = 70000
    * reads -30. Only the first type 16 entry is examined.
    */
   public int getBrightness(int segIndex) {
      ColorScheme cs0 = this.extractSegment(segIndex);
      if (cs0 == null) {
         return 0;
      } else {
         int[] types = cs0.getTypes();
         if (types != null && types.length > 0) {
            int[] values = cs0.getValues();
            int index = ArrayUtils2.indexOf(types, 16);
            if (index == -1) {
               return 0;
            } else if (index + 1 < types.length && types[index + 1] == 15) {
               return values[index + 1] / 1000;
            } else {
               int b = values[index] / 1000;
               return b - 100;
            }
         } else {
            return 0;
         }
      }
   }

   /**
    * A positive brightness b writes a luminance scale of 1 - b/100 and then a luminance add of
    * b/100, a blend toward white. A negative b writes only a scale of 1 + b/100. Existing type 15
    * and 16 entries are removed first, and b = 0 returns the stripped scheme, or null if nothing
    * valid remains. An unchanged value returns this.
    */
   public ColorScheme setBrightness(int segIndex, int brightness) {
      int bg = this.getBrightness(segIndex);
      if (bg == brightness) {
         return this;
      } else if (brightness > 0) {
         // The type 16 entry goes in first so that the type 15 entry lands right after it at the
         // segment end, which is the order getBrightness looks for.
         ColorScheme cs0 = this.addOpAt(segIndex, -1, 16, (100 - brightness) * 1000, true);
         cs0 = cs0.addOpAt(segIndex, -1, 15, brightness * 1000, true);
         return cs0;
      } else {
         ColorScheme cs0 = this.removeOpType(segIndex, 15);
         if (cs0 != null) {
            cs0 = cs0.removeOpType(segIndex, 16);
         }

         if (brightness == 0) {
            return cs0 != null && cs0.isValid() ? cs0 : null;
         } else {
            // Removing the last operations can leave null, so a fresh scheme receives the new
            // entry.
            if (cs0 == null) {
               cs0 = new ColorScheme();
            }

            return cs0.addOpAt(segIndex, -1, 16, (100 + brightness) * 1000, true);
         }
      }
   }

   /**
    * Builds a short suffix that starts with a comma. If any type 15 value is present, it uses the
    * first label with the summed type 15 value / 1000. Otherwise it uses the second label with
    * (100000 - summed type 16) / 1000; a lone type 16 of 70000, for example, gives the second
    * label and 30%. Returns null for an empty or out-of-range segment, or when neither type is
    * present.
    */
   public String describeShade(int segIndex) {
      ColorScheme cs0 = this.extractSegment(segIndex);
      if (cs0 == null) {
         return null;
      } else {
         int bottomPercent = 0;
         int topPercent = 0;
         int[] types = cs0.getTypes();
         if (types != null && types.length != 0) {
            int[] values = cs0.getValues();
            int len = types.length;

            for(int i = 0; i < len; ++i) {
               if (types[i] == 16) {
                  bottomPercent += values[i];
               } else if (types[i] == 15) {
                  topPercent += values[i];
               }
            }

            if (bottomPercent == 0 && topPercent == 0) {
               return null;
            } else if (topPercent != 0) {
               StringBuffer buf = new StringBuffer();
               buf.append(", \u6de1\u8272 ");
               buf.append(topPercent / 1000);
               buf.append("%");
               return buf.toString();
            } else {
               StringBuffer buf = new StringBuffer();
               buf.append(", \u6df1\u8272 ");
               buf.append((100000 - bottomPercent) / 1000);
               buf.append("%");
               return buf.toString();
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Both type getters report the same constant.
    */
   @Override
   public int getDoorsObjectType() {
      return 7405568;
   }

   @Override
   public int getInternalType() {
      return 7405568;
   }

   @Override
   public DoorsObject clone(DoorData sDoor, int o0, DoorData tDoor, int o1, int count) {
      return super.clone(sDoor, o0, tDoor, o1, count);
   }

   @Override
   public boolean equals(Object obj) {
      // Two schemes are equal when their types, values, keys and offsets arrays all compare equal
      // under ArrayUtils2.equalArrays, checked in that order and stopping at the first mismatch.
      if (obj instanceof ColorScheme) {
         ColorScheme cs1 = (ColorScheme)obj;
         return !ArrayUtils2.equalArrays(this.types, cs1.getTypes()) ? false : (!ArrayUtils2.equalArrays(this.values, cs1.getValues()) ? false : (!ArrayUtils2.equalArrays(this.keys, cs1.getKeys()) ? false : ArrayUtils2.equalArrays(this.offsets, cs1.getOffsets())));
      } else {
         return false;
      }
   }

   // applies the operations start..end to the color; flag enables the transparency operation
   private Color transformColor(Color color, int start, int end, boolean flag) {
      // Channels, including alpha, are held as doubles on a 0..255 scale, so intermediate results
      // may leave that range until the rounding and clamping below.
      double[] rgba = new double[]{(double)color.getRed(), (double)color.getGreen(), (double)color.getBlue(), (double)color.getAlpha()};

      // Operations run in array order from start to end inclusive, each working on the previous
      // result. Values are read as fractions with 100000 meaning 1.0, except for types 8 and 9,
      // where 21,600,000 is the whole hue circle, so 5,400,000 becomes 0.25. Types not listed
      // here, and type 5 when flag is false, leave the color unchanged.
      for(int i = start; i <= end; ++i) {
         if (this.types[i] == 0) {
            this.lighten(rgba, (double)((float)this.values[i] / 100000.0F));
         } else if (this.types[i] == 1) {
            this.darken(rgba, (double)((float)this.values[i] / 100000.0F));
         } else if (this.types[i] == 2) {
            this.invert(rgba);
         } else if (this.types[i] == 3) {
            this.applyGamma(rgba);
         } else if (this.types[i] == 4) {
            this.toGrayscale(rgba);
         } else if (this.types[i] == 8) {
            // The last argument picks the HSL component: 0 is hue, 1 saturation and 2 luminance,
            // matching the order rgbToHsl returns.
            this.setHslComponent(rgba, (double)((float)this.values[i] / 2.16E7F), 0);
         } else if (this.types[i] == 9) {
            this.addHslComponent(rgba, (double)((float)this.values[i] / 2.16E7F), 0);
         } else if (this.types[i] == 10) {
            this.scaleHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 0);
         } else if (this.types[i] == 11) {
            this.setHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 12) {
            this.addHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 13) {
            this.scaleHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 14) {
            this.setHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 15) {
            this.addHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 16) {
            this.scaleHslComponent(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 17) {
            // For gamma-channel operations, the last argument is the channel index: 0 red, 1
            // green, 2 blue.
            this.setGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 0);
         } else if (this.types[i] == 18) {
            this.addGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 0);
         } else if (this.types[i] == 19) {
            this.scaleGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 0);
         } else if (this.types[i] == 20) {
            this.setGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 21) {
            this.addGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 22) {
            this.scaleGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 1);
         } else if (this.types[i] == 23) {
            this.setGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 24) {
            this.addGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 25) {
            this.scaleGammaChannel(rgba, (double)((float)this.values[i] / 100000.0F), 2);
         } else if (this.types[i] == 26) {
            this.encodeGamma(rgba);
         } else if (this.types[i] == 27) {
            this.applyInverseGamma(rgba);
         } else if (this.types[i] == 5 && flag) {
            // Type 5 stores opacity: the complement of the value, rounded to a whole percent, sets
            // alpha, so 30000 gives itran 70 and alpha 255 * 30 / 100 = 76.5. A rounded
            // transparency outside 1..100 leaves alpha as it was.
            float tran = 1.0F - (float)this.values[i] / 100000.0F;
            int itran = (int)(tran * 100.0F + 0.5F);
            if (itran > 0 && itran <= 100) {
               rgba[3] = (float)((int)(100.0F - (float)itran)) / 100.0F * 255.0F;
            }
         }
      }

      // A channel rounds up only when its fraction exceeds 0.5, so 127.5 becomes 127 and 127.6
      // becomes 128, and is then clamped to 0..255. Alpha is rounded half up instead.
      int ri = (int)rgba[0];
      if ((double)rgba[0] - (double)ri > 0.5D) {
         ++ri;
      }

      int gi = (int)rgba[1];
      if ((double)rgba[1] - (double)gi > 0.5D) {
         ++gi;
      }

      int bi = (int)rgba[2];
      if ((double)rgba[2] - (double)bi > 0.5D) {
         ++bi;
      }

      ri = ri < 0 ? 0 : (ri > 255 ? 255 : ri);
      gi = gi < 0 ? 0 : (gi > 255 ? 255 : gi);
      bi = bi < 0 ? 0 : (bi > 255 ? 255 : bi);
      int alpha = (int)(rgba[3] + 0.5D);
      return ColorUtil.getColor(ri, gi, bi, alpha);
   }

   /**
    * sRGB decoding from a 0..1 gamma-encoded value to linear light; inputs below 0 give 0 and
    * inputs above 1 give 1.
    */
   private double toLinear(double d) {
      if (d < 0.0D) {
         return 0.0D;
      } else if (d <= 0.04045D) {
         return d / 12.92D;
      } else {
         return d <= 1.0D ? Math.pow((d + 0.055D) / 1.055D, 2.4D) : 1.0D;
      }
   }

   /**
    * Inverse of toLinear: sRGB encoding of linear light back to 0..1, with the same clamping at
    * both ends.
    */
   private double toGamma(double d) {
      if (d < 0.0D) {
         return 0.0D;
      } else if (d <= 0.0031308D) {
         return d * 12.92D;
      } else {
         return d < 1.0D ? 1.055D * Math.pow(d, 0.4166666666666667D) - 0.055D : 1.0D;
      }
   }

   private double clamp01(double d) {
      if (d > 1.0D) {
         d = 1.0D;
      }

      if (d < 0.0D) {
         d = 0.0D;
      }

      return d;
   }

   /**
    * Converts 0..255 channels to hue, saturation and luminance, each in 0..1. Example: pure green
    * (0, 255, 0) gives max 1, min 0, luminance 0.5, saturation 1 and hue 1/3. Grey, where max
    * equals min, gets hue and saturation 0.
    */
   private double[] rgbToHsl(double r, double g, double b) {
      double h = 0.0D;
      double s = 0.0D;
      r /= 255.0D;
      g /= 255.0D;
      b /= 255.0D;
      double max = Math.max(Math.max(r, g), b);
      double min = Math.min(Math.min(r, g), b);
      double delta = max - min;
      double l = (max + min) / 2.0D;
      if (delta == 0.0D) {
         h = 0.0D;
         s = 0.0D;
      } else {
         if (l <= 0.5D) {
            s = delta / (max + min);
         } else {
            s = delta / (2.0D - max - min);
         }

         if (r == max && g >= b) {
            h = (g - b) / (6.0D * delta);
         } else if (r == max && g < b) {
            h = (g - b) / (6.0D * delta) + 1.0D;
         } else if (g == max) {
            h = (b - r) / (6.0D * delta) + 0.3333333333333333D;
         } else if (b == max) {
            h = (r - g) / (6.0D * delta) + 0.6666666666666666D;
         }
      }

      if (h < 0.0D) {
         ++h;
      }

      if (h > 1.0D) {
         --h;
      }

      double[] params = new double[]{h, s, l};
      return params;
   }

   /**
    * Writes the RGB result into rgb in place on a 0..255 scale and clamps each channel. Zero
    * saturation gives grey at luminance * 255.
    */
   private void hslToRgb(double h, double s, double l, double[] rgb) {
      if (s == 0.0D) {
         rgb[0] = rgb[1] = rgb[2] = l * 255.0D;
      } else {
         double q;
         if (l <= 0.5D) {
            q = l * (1.0D + s);
         } else {
            q = l + s - l * s;
         }

         double p = 2.0D * l - q;
         rgb[0] = 255.0D * this.hueToChannel(p, q, h + 0.3333333333333333D);
         rgb[1] = 255.0D * this.hueToChannel(p, q, h);
         rgb[2] = 255.0D * this.hueToChannel(p, q, h - 0.3333333333333333D);
      }

      rgb[0] = rgb[0] < 0.0D ? 0.0D : rgb[0];
      rgb[0] = rgb[0] > 255.0D ? 255.0D : rgb[0];
      rgb[1] = rgb[1] < 0.0D ? 0.0D : rgb[1];
      rgb[1] = rgb[1] > 255.0D ? 255.0D : rgb[1];
      rgb[2] = rgb[2] < 0.0D ? 0.0D : rgb[2];
      rgb[2] = rgb[2] > 255.0D ? 255.0D : rgb[2];
   }

   /**
    * Wraps t once into 0..1 and evaluates the piecewise ramp between p and q: rising until 1/6,
    * flat at q until 1/2, falling until 2/3, then p.
    */
   private double hueToChannel(double p, double q, double t) {
      if (t < 0.0D) {
         ++t;
      }

      if (t > 1.0D) {
         --t;
      }

      if (t < 0.16666666666666666D) {
         return p + (q - p) * 6.0D * t;
      } else if (t < 0.5D) {
         return q;
      } else {
         return t < 0.6666666666666666D ? p + (q - p) * (0.6666666666666666D - t) * 6.0D : p;
      }
   }

   /**
    * Works per channel in linear light. A percent of 0 or more blends toward white as c * p + (1 -
    * p), so linear 0.2 with p 0.75 becomes 0.4; a negative percent multiplies by 2 - p instead.
    * Results are clamped to 0..1 before re-encoding.
    */
   private void lighten(double[] rgb, double percent) {
      for(int i = 0; i < 3; ++i) {
         rgb[i] /= 255.0D;
         rgb[i] = this.toLinear(rgb[i]);
         if (percent < 0.0D) {
            rgb[i] *= 1.0D + (1.0D - percent);
         } else {
            rgb[i] = rgb[i] * percent + (1.0D - percent);
         }

         rgb[i] = this.clamp01(rgb[i]);
         rgb[i] = this.toGamma(rgb[i]);
         rgb[i] *= 255.0D;
      }

   }

   /**
    * Scales each channel's linear-light value by percent, so 0.5 halves the light before
    * re-encoding to sRGB.
    */
   private void darken(double[] rgb, double percent) {
      for(int i = 0; i < 3; ++i) {
         rgb[i] /= 255.0D;
         rgb[i] = this.toLinear(rgb[i]);
         rgb[i] *= percent;
         rgb[i] = this.clamp01(rgb[i]);
         rgb[i] = this.toGamma(rgb[i]);
         rgb[i] *= 255.0D;
      }

   }

   /**
    * Reflects each channel about the midpoint of the largest and smallest channel, which keeps HSL
    * luminance. For example, (200, 100, 50) has max + min = 250 and becomes (50, 150, 200).
    */
   private void invert(double[] rgb) {
      double l = Math.max(Math.max(rgb[0], rgb[1]), rgb[2]) + Math.min(Math.min(rgb[0], rgb[1]), rgb[2]);
      rgb[0] = l - rgb[0];
      rgb[1] = l - rgb[1];
      rgb[2] = l - rgb[2];
   }

   /**
    * Decodes with exponent 1/0.45, takes the complement in that space and encodes again, so 0 maps
    * to 255 and 255 maps to 0.
    */
   private void applyGamma(double[] rgb) {
      for(int i = 0; i < 3; ++i) {
         rgb[i] = Math.pow(1.0D - Math.pow(rgb[i] / 255.0D, 2.2222222222222223D), 0.45D) * 255.0D;
      }

   }

   /**
    * Decoding only: raises each channel on a 0..1 scale to the power 1/0.45, which darkens
    * mid-tones, so 128 goes to about 55.
    */
   private void applyInverseGamma(double[] rgb) {
      for(int i = 0; i < 3; ++i) {
         rgb[i] = Math.pow(rgb[i] / 255.0D, 2.2222222222222223D) * 255.0D;
      }

   }

   /**
    * The three weights add up to 1, so white stays white; the weighted sum is written to all three
    * channels.
    */
   private void toGrayscale(double[] rgb) {
      rgb[0] = 0.2125D * rgb[0] + 0.7154D * rgb[1] + 0.0721D * rgb[2];
      rgb[2] = rgb[0];
      rgb[1] = rgb[0];
   }

   /**
    * Opposite of applyInverseGamma: the exponent 0.45 on a 0..1 scale brightens mid-tones, so 128
    * goes to about 187.
    */
   private void encodeGamma(double[] rgb) {
      for(int i = 0; i < 3; ++i) {
         rgb[i] = 255.0D * Math.pow(rgb[i] / 255.0D, 0.45D);
      }

   }

   /**
    * Converts to HSL, replaces one component with the given value and converts back into the same
    * array.
    */
   private void setHslComponent(double[] rgb, double percent, int index) {
      double[] params = this.rgbToHsl(rgb[0], rgb[1], rgb[2]);
      params[index] = percent;
      this.hslToRgb(params[0], params[1], params[2], rgb);
   }

   /**
    * Adding can push saturation or luminance above 1; hslToRgb's channel clamp keeps the output
    * within 0..255.
    */
   private void addHslComponent(double[] rgb, double percent, int index) {
      double[] params = this.rgbToHsl(rgb[0], rgb[1], rgb[2]);
      params[index] += percent;
      this.hslToRgb(params[0], params[1], params[2], rgb);
   }

   private void scaleHslComponent(double[] rgb, double factor, int index) {
      double[] params = this.rgbToHsl(rgb[0], rgb[1], rgb[2]);
      params[index] *= factor;
      this.hslToRgb(params[0], params[1], params[2], rgb);
   }

   /**
    * Treats delta as a linear-light level and writes its encoded value to one channel, so 0.25
    * gives 255 * 0.25^0.45, about 137. Negative levels become 0.
    */
   private void setGammaChannel(double[] rgb, double delta, int index) {
      if (delta < 0.0D) {
         delta = 0.0D;
      }

      rgb[index] = 255.0D * Math.pow(delta, 0.45D);
   }

   /**
    * Decodes the channel to linear light, adds delta and re-encodes, keeping the sum at 0 or more.
    * Sums above 1 are left to the final clamp in transformColor.
    */
   private void addGammaChannel(double[] rgb, double delta, int index) {
      delta += Math.pow(rgb[index] / 255.0D, 2.2222222222222223D);
      if (delta < 0.0D) {
         delta = 0.0D;
      }

      rgb[index] = 255.0D * Math.pow(delta, 0.45D);
   }

   /**
    * Multiplying the encoded channel by delta^0.45 is the same as scaling its linear value by
    * delta under this exponent pair.
    */
   private void scaleGammaChannel(double[] rgb, double delta, int index) {
      if (delta < 0.0D) {
         delta = 0.0D;
      }

      rgb[index] *= Math.pow(delta, 0.45D);
   }
}
