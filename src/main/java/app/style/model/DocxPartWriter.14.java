package app.style.model;

import app.doc.model.CellRef;
import app.attrs.AttributeSet2;
import app.doc.util.MathUtil;
import app.format2.IntList;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.style2.SprmUtil;
import java.util.Vector;
import org.milato.Element;

public class DocxPartWriter
   extends DocumentContext
{

   private CellRef currentStyle;

   private boolean charUnits;

   private Vector objectList;

   private IntList bulletIdMap;

   private IntList charStyleSet;

   private int fontIndex;

   /**
    * Writes run properties only for sprms present in props, so absent properties are left to
    * inheritance.
    */
   private void writeRunProperties(Element parent, short[] props)
   {
      try
      {
         AttributeSet2 attrs = new AttributeSet2(props);
         Element prop;
         boolean fontUsed = false;
         String ascii = null;
         String eastAsia = null;
         String cs = null;
         String hint = null;

         if(SprmUtil.hasSprm(props, 0x6A))
         {
            fontUsed = true;
            ascii = textRange.getAsciiFont(attrs);
         }

         if(SprmUtil.hasSprm(props, 0x6B))
         {
            fontUsed = true;
            eastAsia = textRange.getEastAsiaFont(attrs);
         }

         if(SprmUtil.hasSprm(props, 0x6C))
         {
            fontUsed = true;
            cs = textRange.getCsFont(attrs);
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFFC6))
         {
            fontUsed = true;

            if(textRange.isEastAsianHint(attrs))
            {
               hint = "eastAsia";
            }
            else
            {
               hint = "default";
            }
         }

         if(fontUsed)
         {
            // One rFonts element is created if any of the three font sprms or the hint sprm is
            // present. Only the slots that were read get attributes.
            prop = addWordElement(parent, "rFonts");

            if(ascii != null)
            {
               addWordAttribute(prop, "ascii", ascii);
               // The ascii font is written to hAnsi as well.
               addWordAttribute(prop, "hAnsi", ascii);
               addFontName(ascii);
            }

            if(eastAsia != null)
            {
               addWordAttribute(prop, "eastAsia", eastAsia);
               addFontName(eastAsia);
            }

            if(cs != null)
            {
               addWordAttribute(prop, "cs", cs);
               addFontName(cs);
            }

            if(hint != null)
            {
               addWordAttribute(prop, "hint", hint);
            }
         }

         // A bare element means on. Val 0 is added only when the flag is off, so a present sprm
         // always gives an explicit setting.
         if(SprmUtil.hasSprm(props, 0xFFFFFECE))
         {
            prop = addWordElement(parent, "b");

            if(!textRange.isBold(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEE4))
         {
            prop = addWordElement(parent, "bCs");

            if(!textRange.isBoldCs(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFECF))
         {
            prop = addWordElement(parent, "i");

            if(!textRange.isItalic(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEE5))
         {
            prop = addWordElement(parent, "iCs");

            if(!textRange.isItalicCs(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED9))
         {
            // Caps and smallCaps are always written together, so an inherited value is overridden.
            // Type 1 turns on small caps, 2 turns on caps, and any other value turns both off.
            int capsType = textRange.getCapsType(attrs);

            if(capsType == 1)
            {
               addWordAttribute(addWordElement(parent, "caps"), "val", "0");
               addWordElement(parent, "smallCaps");
            }
            else if(capsType == 2)
            {
               addWordElement(parent, "caps");
               addWordAttribute(addWordElement(parent, "smallCaps"), "val", "0");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "caps"), "val", "0");
               addWordAttribute(addWordElement(parent, "smallCaps"), "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED6))
         {
            // Type 1 turns on single strike and 2 turns on double. Any other value turns both off.
            int strikeType = textRange.getStrikeType(attrs);

            if(strikeType == 1)
            {
               addWordElement(parent, "strike");
               addWordAttribute(addWordElement(parent, "dstrike"), "val", "0");
            }
            else if(strikeType == 2)
            {
               addWordAttribute(addWordElement(parent, "strike"), "val", "0");
               addWordElement(parent, "dstrike");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "strike"), "val", "0");
               addWordAttribute(addWordElement(parent, "dstrike"), "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED8))
         {
            // Each known type turns on its own effects and writes the rest with val 0: 2 is
            // outline, 1 is shadow, 3 is outline plus shadow, 8 is imprint and 4 is emboss. Other
            // values clear all four.
            int outlineType = textRange.getOutlineType(attrs);

            if(outlineType == 2)
            {
               addWordElement(parent, "outline");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 1)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordElement(parent, "shadow");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 3)
            {
               addWordElement(parent, "outline");
               addWordElement(parent, "shadow");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 8)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordElement(parent, "imprint");
            }
            else if(outlineType == 4)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordElement(parent, "emboss");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEDF))
         {
            prop = addWordElement(parent, "snapToGrid");

            if(!textRange.isSnapToGrid(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEDA))
         {
            prop = addWordElement(parent, "vanish");

            if(!textRange.isVanish(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }
         else
         {
            // When the vanish sprm is absent, a color element is still written if character units
            // are off, a current style is set and that style resolves to a non-negative index. The
            // color comes from these run attributes, and this step does not depend on the color
            // sprm check below, so both can add a color element.
            if(!charUnits && currentStyle != null)
            {
               int sprmIndex = textRange.getCellRefIndex(currentStyle);

               if(sprmIndex >= 0)
               {
                  prop = addWordElement(parent, "color");
                  addWordAttribute(prop, "val",
                                   ColorMapReader.colorToHexOrAuto(textRange.getColor(attrs)));
               }
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED1))
         {
            prop = addWordElement(parent, "color");
            addWordAttribute(prop, "val",
                             ColorMapReader.colorToHexOrAuto(textRange.getColor(attrs)));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEDB))
         {
            int value = textRange.getSprmIntValue(props, 0xFFFFFEDB);
            // Integer division truncates toward zero, so 47 gives 9 and -47 gives -9.
            value = value / 5;
            prop = addWordElement(parent, "spacing");
            addWordAttribute(prop, "val", Integer.toString(value));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEDE))
         {
            prop = addWordElement(parent, "w");
            // The cast truncates, so a scale of 0.8 gives 80 and 0.999 gives 99.
            addWordAttribute(prop, "val", Integer.toString((int)(100 * textRange.getCharScale(attrs))));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEE0))
         {
            prop = addWordElement(parent, "kern");
            // Doubled and truncated, so 7.5 gives 15.
            addWordAttribute(prop, "val", Integer.toString((int)(2 * textRange.getKernSize(attrs))));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEDC))
         {
            int position = textRange.getSprmIntValue(props, 0xFFFFFEDC);
            // Integer division truncates toward zero, so 130 gives 2.
            position = position / 50;
            prop = addWordElement(parent, "position");
            addWordAttribute(prop, "val", Integer.toString(position));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED0))
         {
            prop = addWordElement(parent, "sz");
            // Doubled and rounded, so 10.5 gives 21 and 11.25 gives 23.
            addWordAttribute(prop, "val", Integer.toString(Math.round(2 * textRange.getFontSize(attrs))));
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED2))
         {
            prop = addWordElement(parent, "szCs");
            addWordAttribute(prop, "val", Integer.toString(Math.round(2 * textRange.getFontSizeCs(attrs))));
         }

         boolean underline = false;
         String uVal = null;
         String uColor = null;

         if(SprmUtil.hasSprm(props, 0xFFFFFED3))
         {
            underline = true;

            int index = textRange.getUnderlineIndex(attrs);

            // Indices outside 0..17 fall back to the first underline name.
            if(index >= 0 && index < 18)
            {
               uVal = ColorNames.underlineNames[index];
            }
            else
            {
               uVal = ColorNames.underlineNames[0];
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED5))
         {
            underline = true;
            uColor = ColorMapReader.colorToHexOrAuto(textRange.getUnderlineColor(attrs));
         }

         // A u element is written if either the style sprm or the color sprm is present. With only
         // the color sprm it has no val.
         if(underline)
         {
            prop = addWordElement(parent, "u");

            if(uVal != null)
            {
               addWordAttribute(prop, "val", uVal);
            }

            if(uColor != null)
            {
               addWordAttribute(prop, "color", uColor);
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFED7))
         {
            prop = addWordElement(parent, "vertAlign");
            int type = textRange.getVertAlignType(attrs);

            // Type 1 is superscript and 2 is subscript. Anything else is written as baseline.
            if(type == 1)
            {
               addWordAttribute(prop, "val", "superscript");
            }
            else if(type == 2)
            {
               addWordAttribute(prop, "val", "subscript");
            }
            else
            {
               addWordAttribute(prop, "val", "baseline");
            }
         }

         if(SprmUtil.hasSprm(props, 0xFFFFFEE9))
         {
            prop = addWordElement(parent, "em");
            int type = textRange.getEmphasisType(attrs);

            // Only type 1 maps to dot, and every other value writes none.
            if(type != 1)
            {
               addWordAttribute(prop, "val", "none");
            }
            else
            {
               addWordAttribute(prop, "val", "dot");
            }
         }
      }
      catch(Exception e)
      {
         // Any exception is logged and not rethrown. Elements already added to the parent stay, so
         // the output keeps only the properties written before the failure.
         ObjectLayouter.logException(e);
      }
   }

   private int writeBorder(Element border, short[] props, float scale,
                           boolean writeShadow, boolean isCell, boolean cellMirrored,
                           boolean cellLeftRight, boolean noRemap)
   {
      // Null or empty props mean no border: val none, sz and space 0, color auto, and -1 is
      // returned.
      if(props == null || props.length == 0)
      {
         addWordAttribute(border, "val", "none");
         addWordAttribute(border, "sz", "0");
         addWordAttribute(border, "space", "0");
         addWordAttribute(border, "color", "auto");

         return -1;
      }
      else
      {
         int value = textRange.getBorderType(props);

         // Types 0..23 are always accepted, and cells also accept 64..227. Any other type, like a
         // non-positive width below, writes an explicit "none" border and returns -1.
         if(value < 0 || value >= 24)
         {
            if(!isCell || value < 64 || value > 227)
            {
               addWordAttribute(border, "val", "none");
               addWordAttribute(border, "sz", "0");
               addWordAttribute(border, "space", "0");
               addWordAttribute(border, "color", "auto");

               return -1;
            }
         }

         float width = textRange.getBorderWidth(props);

         if(width <= 0)
         {
            addWordAttribute(border, "val", "none");
            addWordAttribute(border, "sz", "0");
            addWordAttribute(border, "space", "0");
            addWordAttribute(border, "color", "auto");

            return -1;
         }

         // Cell border types 64..227 take their name from a second table offset by 64 and keep the
         // width unscaled. All other types multiply the width by 8, so a width of 1.5 gives sz 12.
         if(isCell && value >= 64 && value <= 227)
         {
            addWordAttribute(border, "val", ColorNames.borderStyleNames[value - 64]);
            addWordAttribute(border, "sz", Integer.toString(Math.round(width)));
         }
         else
         {
            // Types 20 and 21 are remapped only for shadowed, mirrored borders when noRemap is
            // false. The frame check and the return value both see the remapped type.
            if(writeShadow && cellMirrored &&
               !noRemap &&
                  (value == 21 || value == 20))
            {
               value = MathUtil.mapBorderType(value);
            }

            addWordAttribute(border, "val", ColorNames.borderValueNames[value]);
            addWordAttribute(border, "sz", Integer.toString(Math.round(width * 8.0F)));
         }

         // Space is the scale rounded to the nearest integer, so 2.6 gives 3.
         addWordAttribute(border, "space",
            Integer.toString(Math.round(scale)));
         addWordAttribute(border, "color",
            ColorMapReader.colorToHexOrAuto(textRange.getBorderColor(props)));

         if(writeShadow)
         {
            addWordAttribute(border, "shadow", "1");

            if(cellLeftRight && (value == 21 || value == 20))
            {
               addWordAttribute(border, "frame", "1");
            }
         }

         return value;
      }
   }

   private void writeShading(Element parent, short[] props)
   {
      // The shd element is always added. Null or empty props, or a pattern outside 0..60, give
      // clear with auto color and fill.
      Element prop = addWordElement(parent, "shd");
      int value;

      if(props == null || props.length == 0)
      {
         addWordAttribute(prop, "val", "clear");
         addWordAttribute(prop, "color", "auto");
         addWordAttribute(prop, "fill", "auto");
      }
      else
      {
         value = textRange.getShadingPattern(props);

         if(value < 0 || value > 60)
         {
            addWordAttribute(prop, "val", "clear");
            addWordAttribute(prop, "color", "auto");
            addWordAttribute(prop, "fill", "auto");
         }
         else
         {
            addWordAttribute(prop, "val",
               ColorMapReader.patternTypeName(value));
            addWordAttribute(prop, "color",
               ColorMapReader.colorToHexOrAuto(textRange.getShadingColor(props)));
            addWordAttribute(prop, "fill",
               ColorMapReader.colorToHexOrAuto(textRange.getFillColor(props)));
         }
      }
   }

}
