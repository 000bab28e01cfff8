/*
 * Reads and writes per-cell attributes in an AttrTable, each accessor pairing a row and column
 * with one fixed negative key. Most getters substitute a default such as -1, 0, 1, true or 100000
 * when DoorsUtil.isValid rejects the stored value, and booleans are stored as integers (1/0, or
 * 2/-1 for the enabled key). The bulk methods applyBounds and applyStyleAll instead queue
 * key/value pairs into the table's ShortPairBuffer and commit them with a single flushTo call.
 * They write the same keys the single accessors read, so isChecked sees the expanded argument of
 * applyStyleAll and getIndex sees its column argument.
 */
package game.commonkit;

import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;

/**
 * Holds only static methods and no state; every call works directly on the AttrTable passed in.
 */
public class CellAttributes
{
    public static int setIndex(AttrTable table, int row, int column, int imageIndex)
    {
        // Uses the same key that applyStyleAll fills with its column argument, so the two writers
        // overwrite each other.
        return table.setAttribute(row, column, -423, imageIndex);
    }

    public static int getIndex(AttrTable table, int row, int column)
    {
        int result = table.getInt(row, column, -423);
        // Returns -1 when nothing valid is stored under the index key.
        return DoorsUtil.isValid(result) ? result : -1;
    }

    public static int setRight(AttrTable table, int row, int column, float value)
    {
        return table.setFloat(row, column, -428, value);
    }

    public static float getRight(AttrTable table, int row, int column)
    {
        float result = table.getFloat(row, column, -428);
        // The four edge getters share this pattern, and their -1.0F default matters because
        // applyBounds only writes non-negative sides.
        return DoorsUtil.isValid(result) ? result : -1.0F;
    }

    public static int setBottom(AttrTable table, int row, int column, float value)
    {
        return table.setFloat(row, column, -427, value);
    }

    public static float getBottom(AttrTable table, int row, int column)
    {
        float result = table.getFloat(row, column, -427);
        return DoorsUtil.isValid(result) ? result : -1.0F;
    }

    public static int setLeft(AttrTable table, int row, int column, float value)
    {
        return table.setFloat(row, column, -426, value);
    }

    public static float getLeft(AttrTable table, int row, int column)
    {
        float result = table.getFloat(row, column, -426);
        return DoorsUtil.isValid(result) ? result : -1.0F;
    }

    public static int setTop(AttrTable table, int row, int column, float value)
    {
        return table.setFloat(row, column, -425, value);
    }

    public static float getTop(AttrTable table, int row, int column)
    {
        float result = table.getFloat(row, column, -425);
        return DoorsUtil.isValid(result) ? result : -1.0F;
    }

    public static int setEnabled(AttrTable table, int row, int column, boolean enabled)
    {
        // True is stored as 2 and false as -1 rather than 1/0; isEnabled and applyStyleAll use the
        // same encoding, so changing one means changing the others.
        return table.setAttribute(row, column, -429, enabled ? 2 : -1);
    }

    public static boolean isEnabled(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -429);
        if (DoorsUtil.isValid(value)) {
            if (value == 2) {
                return true;
            }
            // Any valid value other than 2, including the -1 written for false, yields false.
            return value != -1 ? false : false;
        }
        return false;
    }

    public static int setSelected(AttrTable table, int row, int column, boolean selected)
    {
        return table.setAttribute(row, column, -430, selected ? 1 : 0);
    }

    public static boolean isSelected(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -430);
        // No validity check here: anything other than exactly 1, including an unset result, reads
        // as false.
        return value == 1;
    }

    public static int setSpacing(AttrTable table, int row, int column, int spacing)
    {
        // 100000 is the "unset" marker; the stored value is cleared instead
        if (spacing == 100000) {
            // With the marker, nothing is written and the value currently stored under the spacing
            // key is returned as the result.
            return table.getInt(row, column, -646);
        }
        return table.setAttribute(row, column, -646, spacing);
    }

    public static int getSpacing(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -646);
        // Defaults to the same 100000 marker, so passing a getSpacing result for an unset cell
        // back to setSpacing writes nothing.
        return DoorsUtil.isValid(value) ? value : 100000;
    }

    public static int setPadding(AttrTable table, int row, int column, int value)
    {
        // Uses the same marker as setSpacing, but getPadding defaults to 0, so passing an unset
        // cell's padding back here stores an explicit 0.
        if (value == 100000) {
            return table.getInt(row, column, -647);
        }
        return table.setAttribute(row, column, -647, value);
    }

    public static int getPadding(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -647);
        return DoorsUtil.isValid(value) ? value : 0;
    }

    public static int setBold(AttrTable table, int row, int column, boolean bold)
    {
        return table.setAttribute(row, column, -644, bold ? 1 : 0);
    }

    public static boolean isBold(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -644);
        return value == 1;
    }

    public static int setStyle(AttrTable table, int row, int column, int style)
    {
        return table.setAttribute(row, column, -643, style);
    }

    public static int getStyle(AttrTable table, int row, int column)
    {
        // Returns the raw stored value with no validity check or default.
        return table.getInt(row, column, -643);
    }

    public static int setChecked(AttrTable table, int row, int column, boolean checked)
    {
        return table.setAttribute(row, column, -424, checked ? 1 : 0);
    }

    public static boolean isChecked(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -424);
        return value == 1;
    }

    public static int setWidth(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -259, value);
    }

    public static int getWidth(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -259);
        return DoorsUtil.isValid(value) ? value : -1;
    }

    public static int setHeight(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -258, value);
    }

    public static int getHeight(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -258);
        return DoorsUtil.isValid(value) ? value : -1;
    }

    public static int setDepth(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -255, value);
    }

    public static int getDepth(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -255);
        return DoorsUtil.isValid(value) ? value : -1;
    }

    public static int setMode(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -362, value);
    }

    public static int getMode(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -362);
        return DoorsUtil.isValid(value) ? value : -1;
    }

    public static int setWeight(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -703, value);
    }

    public static int getWeight(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -703);
        // Weight defaults to 1 rather than the -1 most other integer getters use.
        return DoorsUtil.isValid(value) ? value : 1;
    }

    public static int setCount(AttrTable table, int row, int column, int value)
    {
        return table.setAttribute(row, column, -256, value);
    }

    public static int getCount(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -256);
        return DoorsUtil.isValid(value) ? value : -1;
    }

    public static int setEditable(AttrTable table, int row, int column, boolean editable)
    {
        return table.setAttribute(row, column, -64, editable ? 1 : 0);
    }

    public static boolean isEditable(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -64);
        return value == 1;
    }

    public static int setVisible(AttrTable table, int row, int column, boolean visible)
    {
        return table.setAttribute(row, column, -477, visible ? 1 : 0);
    }

    public static boolean isVisible(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -477);
        // A cell with no valid stored value counts as visible; only a valid non-1 value, such as
        // the 0 written for false, hides it.
        return DoorsUtil.isValid(value) ? value == 1 : true;
    }

    public static int setAlignment(AttrTable table, int row, int column, int alignment)
    {
        return table.setAttribute(row, column, -691, alignment);
    }

    public static int getAlignment(AttrTable table, int row, int column)
    {
        int value = table.getInt(row, column, -691);
        return DoorsUtil.isValid(value) ? value : 0;
    }

    public static int setPoints(AttrTable table, int row, int column, float[] points)
    {
        // A non-null array is registered with addObject under type code 536870968 and the returned
        // handle is stored; a null array stores -1.
        return table.setAttribute(row, column, -692, points != null ? table.addObject(points, 536870968) : -1);
    }

    public static float[] getPoints(AttrTable table, int row, int column)
    {
        int ptr = table.getInt(row, column, -692);
        // The ptr >= 0 test turns the -1 written for a null array back into a null result.
        if ((DoorsUtil.isValid(ptr)) && (ptr >= 0)) {
            return (float[])table.getObject(536870968, ptr);
        }
        return null;
    }

    public static int setBounds(AttrTable table, int row, int column, float left, float top, float right, float bottom)
    {
      // Always passes true, so the mask of set sides is written along with the edges.
      return applyBounds(table, row, column, left, top, right, bottom, true);
    }

    public static boolean[] getBorderFlags(AttrTable table, int row, int column)
    {
      // When the stored mask is not valid, all four entries stay false; a mask of 9 gives {true,
      // false, false, true}.
      boolean[] defaults = new boolean[4];
      int flags = table.getInt(row, column, -623);
      if (!DoorsUtil.isValid(flags)) return defaults;
      defaults[0] = ((flags & 0x1) != 0);
      defaults[1] = ((flags & 0x2) != 0);
      defaults[2] = ((flags & 0x4) != 0);
      defaults[3] = ((flags & 0x8) != 0);
      return defaults;
    }

    public static int applyBounds(AttrTable table, int row, int column, float left, float top, float right, float bottom, boolean collectOnly)
    {
        // A side counts as changed only if it is non-negative and differs from the stored value by
        // more than epsilon; a new left of 10.0 against a stored 10.0005 differs by 0.0005 and is
        // skipped.
        float epsilon = 0.001F;
        float ol = table.getFloat(row, column, -426);
        float ot = table.getFloat(row, column, -425);
        float or = table.getFloat(row, column, -428);
        float ob = table.getFloat(row, column, -427);
        boolean hasL = (left >= 0.0F) && (Math.abs(left - ol) > epsilon);
        boolean hasT = (top >= 0.0F) && (Math.abs(top - ot) > epsilon);
        boolean hasR = (right >= 0.0F) && (Math.abs(right - or) > epsilon);
        boolean hasB = (bottom >= 0.0F) && (Math.abs(bottom - ob) > epsilon);
        // When no side changed, nothing is queued and the column argument is returned unchanged.
        if ((!hasL) && (!hasT) && (!hasR) && (!hasB)) return column;
        ShortPairBuffer buf = table.getPairBuffer();
        // bit mask of the sides that were explicitly set
        int flags = table.getInt(row, column, -623);
        // An invalid mask starts from 0; bits are only ORed in, never cleared, so a stored mask of
        // 2 plus new left and bottom gives 2 | 1 | 8 = 11.
        if (!DoorsUtil.isValid(flags)) flags = 0;
        if (hasL) {
            buf.putFloat(-426, left);
            flags |= 1;
        }
        if (hasT) {
            buf.putFloat(-425, top);
            flags |= 2;
        }
        if (hasR) {
            buf.putFloat(-428, right);
            flags |= 4;
        }
        if (hasB) {
            buf.putFloat(-427, bottom);
            flags |= 8;
        }
        // The mask is queued only when collectOnly is true; with false, the edges are written but
        // getBorderFlags keeps reporting the old mask.
        if (collectOnly) buf.putPair(-623, flags);
        // Commits every queued pair to this row and column in one call and returns flushTo's
        // result.
        return buf.flushTo(row, column);
    }

    public static int applyStyle(AttrTable table, int row, int column, float left, float top, float right, float bottom, boolean enabled, boolean selected, boolean expanded, int width, int height, int depth, int mode, int count, boolean editable)
    {
        // Forwards everything to applyStyleWithId with -1 as the rowId argument.
        return applyStyleWithId(table, row, -1, column, left, top, right, bottom, enabled, selected, expanded, width, height, depth, mode, count, editable);
    }

    public static int applyStyleWithId(AttrTable table, int row, int rowId, int column, float left, float top, float right, float bottom, boolean enabled, boolean selected, boolean expanded, int width, int height, int depth, int mode, int count, boolean editable)
    {
        // Forwards to applyStyleAll with -1 in the rowId position and visible set to true.
        return applyStyleAll(table, row, -1, column, left, top, right, bottom, enabled, selected, expanded, width, height, depth, mode, count, editable, true);
    }

    public static int applyStyleAll(AttrTable table, int row, int rowId, int column, float left, float top, float right, float bottom, boolean enabled, boolean selected, boolean expanded, int width, int height, int depth, int mode, int count, boolean editable, boolean visible)
    {
        // Unlike applyBounds, this queues all fifteen keys unconditionally, with no change
        // detection and no side mask. It then flushes to row and rowId rather than row and column.
        ShortPairBuffer buf = table.getPairBuffer();
        buf.putPair(-423, column);
        buf.putFloat(-426, left);
        buf.putFloat(-425, top);
        buf.putFloat(-428, right);
        buf.putFloat(-427, bottom);
        buf.putPair(-429, enabled ? 2 : -1);
        buf.putPair(-430, selected ? 1 : 0);
        buf.putPair(-424, expanded ? 1 : 0);
        buf.putPair(-259, width);
        buf.putPair(-258, height);
        buf.putPair(-255, depth);
        buf.putPair(-362, mode);
        buf.putPair(-256, count);
        buf.putPair(-64, editable ? 1 : 0);
        buf.putPair(-477, visible ? 1 : 0);
        return buf.flushTo(row, rowId);
    }
}
