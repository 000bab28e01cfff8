/*
 * Reads and writes the arrow settings of a line border in an AttrTable: begin and end arrow sizes,
 * a float scale, and begin and end styles, each under its own negative key. Setters return the
 * handle produced by the table. Getters replace invalid values with -1 for sizes and scale, and
 * with 0 for styles. createArrowSet writes four of these values in one batch through the table's
 * pair buffer, and isSameArrowSet compares the same four between two entries.
 */
package app.listformat;

import game.commonkit.AttrStyleApplier;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.doors.DoorsUtil;

public class ShapeBorderAttributes {
   public static int setBeginArrowSize(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -202, value);
   }

   public static int getBeginArrowSize(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -202);
      return DoorsUtil.isValid(value)?value:-1;
   }

   public static int setEndArrowSize(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -201, value);
   }

   public static int getEndArrowSize(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -201);
      return DoorsUtil.isValid(value)?value:-1;
   }

   public static int setArrowScale(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -200, value);
   }

   public static float getArrowScale(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -200);
      return DoorsUtil.isValid(value)?value:-1.0F;
   }

   public static int setBeginArrowStyle(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -560, value);
   }

   public static int getBeginArrowStyle(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -560);
      // A style must be 0, 1 or 2 to be returned; a stored 3 reads as 0.
      return DoorsUtil.isValid(value) && value > -1 && value < 3?value:0;
   }

   public static int setEndArrowStyle(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -49, value);
   }

   public static int getEndArrowStyle(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -49);
      return DoorsUtil.isValid(value) && value > -1 && value < 3?value:0;
   }

   public static int createArrowSetWithScale(AttrTable table, int type, int attrs, int beginSize, int endSize, float scale) {
      return createArrowSet(table, type, attrs, beginSize, endSize, scale, 0);
   }

   /**
    * The batch writes both sizes, the scale and the end style, but not the begin style. The result
    * is the handle returned by flushTo.
    */
   public static int createArrowSet(AttrTable table, int type, int attrs, int beginSize, int endSize, float scale, int endStyle) {
      ShortPairBuffer buffer = table.getPairBuffer();
      buffer.putPair(-202, beginSize);
      buffer.putPair(-201, endSize);
      buffer.putFloat(-200, scale);
      buffer.putPair(-49, endStyle);
      return buffer.flushTo(type, attrs);
   }

   /**
    * Values are compared through the defaulting getters, so an unset size and an explicit -1 size
    * compare equal. The begin style is not compared.
    */
   public static boolean isSameArrowSet(AttrTable table, int type, int attrs, int otherType, int otherAttrs) {
      if(getBeginArrowSize(table, type, attrs) != getBeginArrowSize(table, otherType, otherAttrs)) {
         return false;
      } else if(getEndArrowSize(table, type, attrs) != getEndArrowSize(table, otherType, otherAttrs)) {
         return false;
      } else if(getArrowScale(table, type, attrs) != getArrowScale(table, otherType, otherAttrs)) {
         return false;
      } else if(getEndArrowStyle(table, type, attrs) != getEndArrowStyle(table, otherType, otherAttrs)) {
         return false;
      } else {
         return true;
      }
   }
}
