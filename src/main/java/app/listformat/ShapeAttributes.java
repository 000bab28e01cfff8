/*
 * Static accessors that read and write shape attributes under fixed negative keys. The AttrTable
 * setters return the handle produced by setAttribute or setFloat. The matching getters look values
 * up through AttrStyleApplier and substitute a default when DoorsUtil reports the value invalid. A
 * second group works on AttributeSet2 and CellFormat: setters store through StyleUtil, and getters
 * read one cell, or a range when end is non-null, replacing the format's sentinel with a default.
 * Several float values are stored as ints scaled by 1000.
 */
package app.listformat;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.AttributeSet2;
import app.doc.model.CellRef;
import app.props.ColorScheme;

import java.awt.Color;

public class ShapeAttributes {
   public static int setGroupId(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -578, value);
   }

   public static int getGroupId(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -578);
      // An invalid entry reads as -1.
      return DoorsUtil.isValid(value)?value:-1;
   }

   public static int setOrderIndex(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -579, value);
   }

   public static int getOrderIndex(AttrTable table, int type, int attrs) {
      // Unlike getGroupId, the raw lookup result is returned with no validity check.
      return AttrStyleApplier.findAttributeInRange(table, type, attrs, -579);
   }

   public static float getOpacityValue(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -580);
      // An unset opacity reads as 100.
      return DoorsUtil.isValid(value)?value:100.0F;
   }

   public static int setOpacityValue(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -580, value);
   }

   public static float getShadowOffsetX(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -581);
      // The defaults differ between the axes: an unset X offset reads as -1, while an unset Y
      // offset reads as 0.
      return DoorsUtil.isValid(value)?value:-1.0F;
   }

   public static int setShadowOffsetX(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -581, value);
   }

   public static float getShadowOffsetY(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -582);
      return DoorsUtil.isValid(value)?value:0.0F;
   }

   public static int setShadowOffsetY(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -582, value);
   }

   public static int getLineStyle(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -588);
      return emo.doors.DoorsUtil.isValid(value)?value:0;
   }

   public static int setLineStyle(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -588, value);
   }

   public static int setFillColor(AttrTable table, int type, int attrs, Color color) {
      // A null color stores nothing and returns attrs unchanged. Otherwise the ARGB int from
      // getRGB is stored.
      return color != null?table.setAttribute(type, attrs, -587, color.getRGB()):attrs;
   }

   public static Color getFillColor(AttrTable table, int type, int attrs) {
      // Only the low 24 bits are decoded, with no validity check on the lookup, so stored alpha is
      // dropped. For example, 0x80FF0000 comes back as opaque red.
      int rgb = AttrStyleApplier.findAttributeInRange(table, type, attrs, -587);
      int red = rgb >> 16 & 255;
      int green = rgb >> 8 & 255;
      int blue = rgb & 255;
      Color color = ColorUtil.getColor(red, green, blue);
      int alpha = 255;
      // The color is rebuilt with alpha 255, so the result is always fully opaque.
      color = ColorUtil.getColor(color.getRed(), color.getGreen(), color.getBlue(), alpha);
      return color;
   }

   /**
    * A styleId of 0 or more is stored under -441. Key 193 then gets the scheme, added as a table
    * object, or -1 when there is no scheme. A negative id is not stored: instead the int under
    * -441 is read and used as the base handle for setting 193 to -1.
    */
   public static int setTextStyle(AttrTable table, int type, int attrs, int styleId, ColorScheme scheme) {
      if(styleId >= 0) {
         attrs = table.setAttribute(type, attrs, -441, styleId);
         if(scheme != null) {
            attrs = table.setAttribute(type, attrs, 193, table.addObject(scheme, 536870986));
         } else {
            attrs = table.setAttribute(type, attrs, 193, -1);
         }
      } else {
         int baseAttrs = table.getInt(type, attrs, -441);
         attrs = table.setAttribute(type, baseAttrs, 193, -1);
      }

      return attrs;
   }

   public static int getTextStyleId(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -441);
      // Integer.MAX_VALUE means no style id and becomes -1.
      return value == Integer.MAX_VALUE?-1:value;
   }

   public static ColorScheme getTextStyle(AttrTable table, int type, int attrs) {
      return AttrStyleApplier.getBrushAt(table, type, attrs);
   }

   public static int setTransparency(AttrTable table, int type, int attrs, int value) {
      // The value is clamped to 0 to 100 before storing, so 150 is stored as 100.
      if(value < 0) {
         value = 0;
      }

      if(value > 100) {
         value = 100;
      }

      return table.setAttribute(type, attrs, -585, value);
   }

   public static int getTransparency(AttrTable table, int type, int attrs) {
      // The read is clamped as well, so even an out-of-range stored value comes back between 0 and
      // 100.
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -585);
      value = value < 0?0:value;
      value = value > 100?100:value;
      return value;
   }

   public static float getTiltAngle(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -586);
      return DoorsUtil.isValid(value)?value:0.0F;
   }

   public static int setTiltAngle(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -586, value);
   }

   public static int getBorderWidth(AttrTable table, int type, int attrs) {
      int value = AttrStyleApplier.findAttributeInRange(table, type, attrs, -584);
      return DoorsUtil.isValid(value)?value:0;
   }

   public static int setBorderWidth(AttrTable table, int type, int attrs, int value) {
      return table.setAttribute(type, attrs, -584, value);
   }

   public static float getScaleFactor(AttrTable table, int type, int attrs) {
      float value = AttrStyleApplier.readFloatAttribute(table, type, attrs, -583);
      return DoorsUtil.isValid(value)?value:100.0F;
   }

   public static int setScaleFactor(AttrTable table, int type, int attrs, float value) {
      return table.setFloat(type, attrs, -583, value);
   }

   public static void setEdgeMode(AttributeSet2 set, int value) {
      StyleUtil.putAttrOnto(set, -593, value);
   }

   public static int getEdgeMode(CellFormat format, CellRef start, CellRef end) {
      int value;
      // A null end reads the single start cell; otherwise the value across start to end is read.
      // Integer.MIN_VALUE means no value and becomes 0.
      value = end == null?format.getAttrValueOf(start, -593):format.getAttrValueBetween(start, end, -593);
      return value != Integer.MIN_VALUE?value:0;
   }

   public static void setShadowBlur(AttributeSet2 set, int value) {
      StyleUtil.putAttrOnto(set, -592, value);
   }

   public static int getShadowBlur(CellFormat format, CellRef start, CellRef end) {
      int value;
      value = end == null?format.getAttrValueOf(start, -592):format.getAttrValueBetween(start, end, -592);
      // Any value that is not positive, including the MIN_VALUE sentinel, reads as 0.
      return value > 0?value:0;
   }

   public static float getOpacityPercent(CellFormat format, CellRef start, CellRef end) {
      float value;
      value = end == null?format.getAttrValueOf(start, -591):format.getAttrValueBetween(start, end, -591);
      // The int is widened to float, so the sentinel is Integer.MIN_VALUE as a float. Stored
      // thousandths are divided back, so 87500 gives 87.5, and an unset value gives 100.
      return value == -2.14748365E9F?100.0F:value / 1000.0F;
   }

   public static void setOpacityPercent(AttributeSet2 set, float value) {
      // value * 10000 / 10 is value times 1000, truncated toward zero: 87.5 becomes 87500 and
      // 0.0005 becomes 0. Float values beyond the int range saturate on the cast.
      int stored = (int)(value * 10000.0F / 10.0F);
      StyleUtil.putAttrOnto(set, -591, stored);
   }

   public static float getTextSpacing(CellFormat format, CellRef start, CellRef end) {
      float value;
      value = end == null?format.getAttrValueOf(start, -590):format.getAttrValueBetween(start, end, -590);
      // Uses the same thousandths scheme as opacity, but an unset value reads as 0.
      return value == -2.14748365E9F?0.0F:value / 1000.0F;
   }

   public static void setTextSpacing(AttributeSet2 set, float value) {
      int stored = (int)(value * 10000.0F / 10.0F);
      StyleUtil.putAttrOnto(set, -590, stored);
   }

   public static float getCharSpacing(CellFormat format, CellRef start, CellRef end) {
      float value;
      value = end == null?format.getAttrValueOf(start, -589):format.getAttrValueBetween(start, end, -589);
      return value == -2.14748365E9F?0.0F:value / 1000.0F;
   }

   public static void setCharSpacing(AttributeSet2 set, float value) {
      int stored = (int)(value * 10000.0F / 10.0F);
      StyleUtil.putAttrOnto(set, -589, stored);
   }

   public static int getBackgroundAlpha(CellFormat format, CellRef start, CellRef end) {
      int value;
      value = end == null?format.getAttrValueOf(start, -597):format.getAttrValueBetween(start, end, -597);
      return value != Integer.MIN_VALUE?value:0;
   }

   public static void setBackgroundAlpha(AttributeSet2 set, int value) {
      StyleUtil.putAttrOnto(set, -597, value);
   }

   public static void setBackgroundColor(AttributeSet2 set, Color color) {
      if(color == null) {
         // Null is stored as -2147483647, one above Integer.MIN_VALUE, and getBackgroundColor maps
         // that value back to null.
         StyleUtil.putAttrOnto(set, -596, -2147483647);
      } else {
         StyleUtil.putAttrOnto(set, -596, color.getRGB());
      }

   }

   public static Color getBackgroundColor(CellFormat format, CellRef start, CellRef end) {
      int value;
      value = end == null?format.getAttrValueOf(start, -596):format.getAttrValueBetween(start, end, -596);
      return value == -2147483647?null:ColorUtil.getColor(value);
   }

   public static int getParentId(CellFormat format, CellRef cell) {
      int value = format.getAttrValueOf(cell, -614);
      // An unset parent id reads as -1.
      return value != Integer.MIN_VALUE?value:-1;
   }

   public static ColorScheme getStyleBinding(CellFormat format, CellRef cell) {
      return format.getDiagonalBorder(cell);
   }

   public static void setParentId(AttributeSet2 set, int parentId, ColorScheme scheme) {
      StyleUtil.putAttrOnto(set, -614, parentId);
      // Key 200 gets the scheme's color index from the formatter of AppContext2.findContext(null),
      // but only when the parent id is 0 or more and a scheme is given. Every other case writes
      // -1, through putAttrOnto instead of putAttr.
      if(parentId >= 0 && scheme != null) {
         StyleUtil.putAttr(set, 200, AppContext2.findContext(null).getModelStore().getFormatter().lookupColorIndex(scheme, 536870986));
      } else {
         StyleUtil.putAttrOnto(set, 200, -1);
      }

   }

   public static void setBrightness(AttributeSet2 set, int value) {
      // The value is clamped to 0 to 100 in the same way as setTransparency.
      if(value < 0) {
         value = 0;
      }

      if(value > 100) {
         value = 100;
      }

      StyleUtil.putAttrOnto(set, -594, value);
   }

   public static int getBrightness(CellFormat format, CellRef start, CellRef end) {
      int value;
      value = end == null?format.getAttrValueOf(start, -594):format.getAttrValueBetween(start, end, -594);
      value = value < 0?0:value;
      value = value > 100?100:value;
      return value;
   }

   public static float getGlowRadius(CellFormat format, CellRef start, CellRef end) {
      float value;
      value = end == null?format.getAttrValueOf(start, -595):format.getAttrValueBetween(start, end, -595);
      // Uses the same thousandths decoding as getTextSpacing: an unset value reads as 0, and 2500
      // gives 2.5.
      return value == -2.14748365E9F?0.0F:value / 1000.0F;
   }

   public static void setGlowRadius(AttributeSet2 set, float value) {
      int stored = (int)(value * 10000.0F / 10.0F);
      StyleUtil.putAttrOnto(set, -595, stored);
   }
}
