package app.export.html;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;

import app.attrs.AttributeSet2;
import app.docx.drawing.ShapeXmlCodec;
import app.format2.IntList;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.numfmt.NumberParser;
import app.style2.AttrStyleManager;
import game.commonkit.CellAttributes3;

// Applies CSS-style gradient fills, text outlines, shadows, reflections and glow effects to a target.
public class CssAttributeApplier
{
   private Hashtable styleCache = new Hashtable(100);
   private Hashtable attributeMap = new Hashtable();

   /**
    * Applies the gradient of the text fill or, if fromFill is false, of the
    * text outline to the target.
    */
   private void applyGradientFill(
           AttributeSet set,
           AttrStyleManager styles,
           AttributeSet2 target,
           boolean fromFill)
   {
      ShapeXmlCodec codec = new ShapeXmlCodec();
      String angleStr = null;
      if (fromFill)
      {
         angleStr = (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-linearshade-angle");
      }
      else
      {
         angleStr = (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-linearshade-angle");
      }
      int angle = -1;
      // A missing angle leaves angle at -1. Unless the path branch at 261 sets it, no direction is
      // written.
      if (ColorNames.hasValue(angleStr))
      {
         // the angle is given in 60000ths of a degree
         float angleint = NumberParser.parseInt(angleStr, -1) / 60000;
         if (angleint >= 0)
         {
            if (fromFill)
            {
               CellAttributes3.setScaledFloat(target, angleint);
            }
            else
            {
               CellAttributes3.writeFloatValue(target, angleint);

            }
         }
         angle = codec.angleToDirection((int) angleint);
         if (angle != -1)
         {
            if (fromFill)
            {
               CellAttributes3.setIntValue(target, angle);
            }
            else
            {
               CellAttributes3.writeOptionalInt(target, angle);
            }
         }
      }

      
      IntList posList = new IntList();
      ArrayList colorList = new ArrayList();
   
      IntList alphaList = new IntList();
      IntList lumList = new IntList();
      String stop_list = null;
      if (fromFill)
      {
         stop_list = (String) set.getAttribute("mso-style-textfill-fill-gradientfill-stoplist");
      }
      else
      {
         stop_list = (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-stoplist");
      }
      // Without a stop list all four lists stay empty and no stop arrays are written.
      if (ColorNames.hasValue(stop_list))
      {
         parseGradientStops(stop_list, posList, colorList, alphaList, lumList);
      }
      Color[] colorArray = null;
      int [] paramIntArray = null;
      float[] lum = null;
      float[] alpha = null;
      if (posList.size()> 0)
      {
         int [] tempInts = new int[posList.size()];
         paramIntArray = posList.toArray();
      }
      
      if (colorList.size() > 0)
      {
         // Passing a sized Color[] makes toArray return that array type, so the cast succeeds.
         colorArray = (Color [])colorList.toArray(new Color[colorList.size()]);
      }
      if (alphaList.size()> 0)
      {
         alpha = new float[alphaList.size()];
         for (int i = 0; i < alphaList.size(); i ++)
         {
            alpha[i] = alphaList.get(i);
         }
      }
      if (lumList.size()> 0)
      {
         lum = new float[lumList.size()];
         for (int i = 0; i < lumList.size(); i ++)
         {
            lum[i] = lumList.get(i);
         }
      }
      
      // Arrays are written only when both positions and colors were parsed. Otherwise the target
      // keeps whatever stop data it had.
      if (paramIntArray != null && colorArray != null)
      {
         float[] colors_distance = new float[paramIntArray.length];
         for (int i = 0; i < paramIntArray.length; i ++)
         {
            // Positions come in thousandths of a percent. For example 50000 becomes 50.
            colors_distance[i] = Math.round(paramIntArray[i] / 1000F);
         }
         int[] intArray3 = new int[colorArray.length];
         for (int i = 0; i < colorArray.length; i ++)
         {
            // getRGB packs alpha and RGB into one int. Per-stop alpha is also carried separately
            // in the alpha array.
            intArray3[i] = colorArray[i].getRGB();
         }
         if (fromFill)
         {
            CellAttributes3.setColorArray(styles, target, intArray3);
           
            CellAttributes3.setFloatArray174(styles, target, alpha);
            CellAttributes3.setFloatArray176(styles, target, colors_distance);
            CellAttributes3.setFloatArray175(styles, target, lum);
         }
         else
         {
            CellAttributes3.writeIntArray(styles, target, intArray3);
            
            
            CellAttributes3.writeFloatArrayC(styles, target, alpha);
            CellAttributes3.writeFloatArrayA(styles, target, colors_distance);
            CellAttributes3.writeFloatArrayB(styles, target, lum);
         }
      }
      
      
      String shadeType = null;
      if (fromFill)
      {
         shadeType =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shadetype");
      }
      else
      {
         shadeType =
            (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shadetype");
      }
      // When the shade type is absent the gradient stays linear (0). An unrecognised value maps to
      // 3.
      int grType = 0;
      if (ColorNames.hasValue(shadeType))
      {
         if (shadeType.equals("linear"))
         {
            //linear
            grType = 0;
         }
         else if (shadeType.equals("path-circle"))
         {
            //path-circle
            grType = 1;
         }
         else if (shadeType.equals("path-rect"))
         {
            //path rect
            grType = 2;
         }
         else
         {
            grType = 3;
         }
      }

      float left = -1;
      float top = -1;
      float right = -1;
      float bottom = -1;
      if (fromFill)
      {
         String temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctleft");
         if (ColorNames.hasValue(temp_str))
         {
            // The value must contain a '%'; everything before the first one is parsed. For example
            // "50%" gives 50, and a value that fails to parse keeps -1.
            left = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pcttop");
         if (ColorNames.hasValue(temp_str))
         {
            top = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctright");
         if (ColorNames.hasValue(temp_str))
         {
            right = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctbottom");
         if (ColorNames.hasValue(temp_str))
         {
            bottom =
              NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         
      
      }
      else
      {
         String temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctleft");
         if (ColorNames.hasValue(temp_str))
         {
            left = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pcttop");
         if (ColorNames.hasValue(temp_str))
         {
            top = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctright");
         if (ColorNames.hasValue(temp_str))
         {
            right = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctbottom");
         if (ColorNames.hasValue(temp_str))
         {
            bottom =
              NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
      
         
      }
      
      // path gradients take their direction from the fill rectangle
      if (grType == 1 || grType == 2)
      {
         // Path gradients ignore the linear angle: the four rectangle percentages choose direction
         // 4 to 8, and any other combination falls back to 4. This result replaces the direction
         // already written at 67 or 71, because 290 or 294 writes again and the later write wins.
         if (left == 100 && top == 100 && right == 0 && bottom == 0)
         {
            angle = 4;
         }
         else if (left == 0 && top == 100 && right == 100 && bottom == 0)
         {
            angle = 5;
         }
         else if (left == 50 && top == 50 && right == 50 && bottom == 50)
         {
            angle = 6;
         }
         else if (left == 100 && top == 0 && right == 0 && bottom == 100)
         {
            angle = 7;
         }
         else if (left == 0 && top == 0 && right == 100 && bottom == 100)
         {
            angle = 8;
         }
         if (angle == -1)
         {
            angle = 4;
         }
      }
      if (angle != -1)
      {
         if (fromFill)
         {
            CellAttributes3.setIntValue(target, angle);
         }
         else
         {
            CellAttributes3.writeOptionalInt(target, angle);
         }
      }
      if (fromFill)
      {
         // The gradient path writes 2 here, where the solid outline at 381 writes 1.
         CellAttributes3.setFillIndex(target, 2);
         CellAttributes3.setLineStyle(target, grType);
      }
      else
      {
         CellAttributes3.setIntValue526(target, 2);
         CellAttributes3.writeIntA(target, grType);
      }
   }

   /**
    * Fills the four lists in stop order, one entry per parsed stop in each. The third token of a
    * stop is skipped.
    */
   private void parseGradientStops(
           String stop_list,
           IntList posList,
           ArrayList colorList,
           IntList alphaList,
           IntList lumList)
   {

      // each stop is "position #color ? alpha [lumm=..] [lumo=..]", stops are separated by commas
      String[] data = stop_list.split(",");

      for (String content : data)
      {
         String[] item = content.split(" ");
         int len = item.length;
         // A stop with fewer than four space-separated tokens ends parsing entirely. Stops parsed
         // before it stay in the lists, and later stops are dropped.
         if (len < 4)
         {
            //no more parse at all
            return;
         }
         //position                
         posList.add(NumberParser.parseInt(item[0], 0));
         // for color
         
         colorList.add(ColorNames.parseColor(item[1].substring(1)));
         //for alpha
         alphaList.add((100 - NumberParser.parseInt(item[3], 0) / 1000));
         //for lum plus 0 at first
         if (len > 4 && item[4].startsWith("lumm="))
         {
            // The lumm percentage is stored as an offset from 100. For example lumm=75000 gives 75
            // - 100 = -25. A stop without lumm contributes 0, so lumList stays in step with the
            // stops.
            lumList.add((NumberParser.parseInt(item[4].substring(item[4].indexOf("=") + 1), 0) / 1000 - 100));
         }
         else
         {
            lumList.add(0);
         }
         //for lum off append if available
         if (len > 5 && item[5].startsWith("lumo="))
         {
           
            lumList.append(
              NumberParser.parseInt(item[5].substring(item[5].indexOf("=") + 1), 0) / 1000);
         }

      }
   }

   /**
    * Applies the text outline fill and line style to the target.
    */
   private void applyTextOutline(
           AttributeSet set,
           AttrStyleManager styles,
           AttributeSet2 target)
   {
      String type_fill =
        (String) set.getAttribute("mso-style-textoutline-type");
      
      // Only "solid" and "gradient" set a fill. Width, compound, cap, dash and join below are read
      // for any type.
      if ("solid".equals(type_fill))
      {
         Color fillColor =
           ColorNames.parseColor(
             (String) set.getAttribute("mso-style-textoutline-fill-color"));
         float fillA = 0;

         String alpha =
           (String) set.getAttribute("mso-style-textoutline-fill-alpha");
         if (ColorNames.hasValue(alpha))
         {
            alpha = alpha.substring(0, alpha.indexOf("%"));
            // "25%" becomes 75, so the stored value is the complement of the given percentage. An
            // absent alpha leaves 0.
            fillA = 100 - NumberParser.parseFloat(alpha, 100);
         }
         CellAttributes3.setIntValue526(target, 1);
         CellAttributes3.setColor527(target, fillColor);
         CellAttributes3.writeFloatPerMille(target, fillA);
      }
      else if ("gradient".equals(type_fill))
      {
         applyGradientFill(set, styles, target, false);
      }
      
      String temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-dpiwidth");
      if (ColorNames.hasValue(temp_str))
      {
         // The text before the first 'p' is parsed. For example "1.5pt" gives 1.5, and an
         // unparsable width gives 0.75.
         CellAttributes3.writeFloatOrMinusOne(target, NumberParser.parseFloat((temp_str.substring(0, temp_str.indexOf("p"))), 0.75F));
      }
      /*
       single	A single line of this width.
       double	Two lines of this width and dash.
       thickThin	Double lines of which one is thick and the other is thin.
       thinThick	Double lines of which one is thick and the other is thin.
       triple	Three lines of this width and dash.
       */
      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-compound");
      if (ColorNames.hasValue(temp_str))
      {
         // "single" has no branch, so it and any unknown compound value are written as -1.
         int valve = -1;
         if ("double".equalsIgnoreCase(temp_str))
         {
            valve = 1;
         }
         else if ("thickThin".equalsIgnoreCase(temp_str))
         {
            valve = 2;
         }
         else if ("thinThick".equalsIgnoreCase(temp_str))
         {
            valve = 3;
         }
         else if ("triple".equalsIgnoreCase(temp_str))
         {
            valve = 4;
         }
         CellAttributes3.writeIntB(target, valve);
      }

      /*
       round	Rounded points
       square	Projecting square points
       flat	No points
       */
//shape line end
      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-linecap");
      if (ColorNames.hasValue(temp_str))
      {
         int value = -1;
         if ("round".equals(temp_str))
         {
            value = 1;
         }
         else if ("square".equals(temp_str))
         {
            value = 0;
         }
         else if ("flat".equals(temp_str))
         {
            value = 2;
         }
         // Unlike compound and dash, an unknown line cap writes nothing.
         if (value != -1)
         {
            CellAttributes3.writeIntD(target, value);
         }
      }
//shape custom dash

      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-dash");
      if (ColorNames.hasValue(temp_str))
      {
         int valve = -1;
         if ("solid".equalsIgnoreCase(temp_str))
         {
            valve = 0;
         }
         else if ("dotsys".equalsIgnoreCase(temp_str))
         {
            valve = 1;
         }
         else if ("dashsys".equalsIgnoreCase(temp_str))
         {
            valve = 2;
         }
         else if ("dashgel".equalsIgnoreCase(temp_str))
         {
            valve = 3;
         }
         else if ("dashdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 4;
         }
         else if ("longdashgel".equalsIgnoreCase(temp_str))
         {
            valve = 5;
         }
         else if ("longdashdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 6;
         }
         else if ("longdashdotdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 7;
         }
         // Unknown dash names are written as -1.
         CellAttributes3.writeIntC(target, valve);
         
      }
      /*
       round	A curved segment joins the lines
       miter 	A point joins the lines
       bevel	A flat edge joins the lines
       none	No line is drawn
       */
      int valve = 0;
      String join = (String) set.getAttribute("mso-style-textoutline-outlinestyle-join");
      if (ColorNames.hasValue(join))
      {
         if ("round".equals(join))
         {
            valve = 0;
         }
         else if ("bevel".equals(join))
         {
            valve = 1;
         }
         else if ("miter".equals(join))
         {
            valve = 2;
         }
      }
      // Join is always written. It defaults to 0 (round) when the attribute is absent or
      // unrecognised.
      CellAttributes3.writeIntE(target, valve);
      
   }

   /**
    * Applies the shadow effect to the target.
    */
   private void applyShadow(final AttributeSet set, AttributeSet2 target)
   {

   float scaleHzValue = 0;
   int shadowTypeValue = 1;
      String align = (String) set.getAttribute("mso-effects-shadow-align");
      // Any align other than "none" selects shadow type 1 and writes scale, skew and direction. A
      // missing or "none" align selects type 2 and skips them.
      if (ColorNames.hasValue(align) && !align.equals("none"))
      {
         String sx = (String) set.getAttribute("mso-effects-shadow-pctsx");
         float scaleHzFactor = 1;
         if (ColorNames.hasValue(sx))
         {
            sx = sx.substring(0, sx.indexOf("%"));
            // "120%" gives 1.2. Without the attribute the factor stays 1.
            scaleHzFactor = NumberParser.parseFloat(sx, 100) / 100;
         }


         //scaleVertFactor
         String sy = (String) set.getAttribute("mso-effects-shadow-pctsy");
         float scaleVertFactor = 1;
         if (ColorNames.hasValue(sy))
         {
            sy = sy.substring(0, sy.indexOf("%"));
            scaleVertFactor = NumberParser.parseFloat(sy, 100) / 100;
         }


         String angleKX = (String) set.getAttribute("mso-effects-shadow-anglekx");
         float angleHzDegree = 0;
         float angleVertDegree = 0;
         // Skew angles are divided by 10,000,000. A missing attribute gives 0.
         angleHzDegree = NumberParser.parseFloat(angleKX, 0) / 1E07F;
         angleKX = (String) set.getAttribute("mso-effects-shadow-angleky");
         angleVertDegree = NumberParser.parseFloat(angleKX, 0) / 1E07F;
         
         // The scale written at 686 is the horizontal factor when positive, otherwise the vertical
         // one. For example 1.2 is written as 120.
         if (scaleHzFactor > 0)
         {
            scaleHzValue = scaleHzFactor;
         }
         else if (scaleVertFactor > 0)
         {
            scaleHzValue = scaleVertFactor;
         }
         else
         {
            scaleHzValue = 0;
         }

         ListFormatUtil.setLeadingSpace(target, scaleHzFactor);
         ListFormatUtil.setTrailingSpace(target, scaleVertFactor);
         ListFormatUtil.setMinLineHeight(target, angleHzDegree);
         ListFormatUtil.setMaxLineHeight(target, angleVertDegree);

//shape alignment
/*
Direction-handle constants

Parameter	Description
topleft	The top-left part
top	The upper part
topright	The top-right part
left	The left part
center	The middle part
center3d	The middle part with a 3d effect
right	The right part
bottomleft	The bottom-left part
bottom	The lower part
bottomright	The bottom-right part
 */
         String dir = (String) set.getAttribute("mso-effects-shadow-align");
         // Any align not listed below, including "center3d", keeps direction 7, the same as
         // "bottom".
         int direction = 7;//the default value is 7
         if ("topleft".equals(dir))
         {
            direction = 0;
         }
         else if ("top".equals(dir))
         {
            direction = 1;
         }
         else if ("topright".equals(dir))
         {
            direction = 2;
         }
         else if ("left".equals(dir))
         {
            direction = 3;
         }
         else if ("center".equals(dir))
         {
            direction = 4;
         }
         else if ("right".equals(dir))
         {
            direction = 5;
         }
         else if ("bottomleft".equals(dir))
         {
            direction = 6;
         }
         else if ("bottom".equals(dir))
         {
            direction = 7;
         }
         else if ("bottomright".equals(dir))
         {
            direction = 8;
         }
         ListFormatUtil.setParaIndentLevel(target, direction);
      }
      else
      {
         shadowTypeValue = 2;
      }

      String color = (String) set.getAttribute("mso-effects-shadow-color");
      Color shadowColor = ColorNames.parseColor(color);
      String alay =
        (String) set.getAttribute("mso-effects-shadow-alpha");
      float shadowDark = 0;
      if (ColorNames.hasValue(alay))
      {
         alay = alay.substring(0, alay.indexOf("%"));
         // "40%" gives 60. An absent alpha leaves 0, which is still written at 681.
         shadowDark = 100 - NumberParser.parseFloat(alay, 100);
         //because value 100% means alpha value =0, and 0% means alpha value 100%
      }
      String direction = (String) set.getAttribute("mso-effects-shadow-angledirection");
      float angleDirection = 0;
      angleDirection = NumberParser.parseInt(direction, 0);
      // The division is in float here, so fractions are kept. For example 2730000 gives 45.5.
      angleDirection = angleDirection / 60000;
      String dist = (String) set.getAttribute("mso-effects-shadow-dpidistance");
      float distance = 0;
      if (ColorNames.hasValue(dist))
      {
         // Everything before the first 'p' is parsed. For example "4pt" gives 4.
         dist = dist.substring(0, dist.indexOf("p"));
         distance = NumberParser.parseFloat(dist, 0);
      }
      
//dpiradius BlurRad
      String blurRad = (String) set.getAttribute("mso-effects-shadow-dpiradius");
      float blurRadius = 0;
      if (ColorNames.hasValue(blurRad))
      {
         blurRad = blurRad.substring(0, blurRad.indexOf("p"));
         blurRadius = NumberParser.parseFloat(blurRad, 0);
      }
      ListFormatUtil.setOutlineLevel(target, shadowTypeValue);
//shadow color
      if (shadowColor != null)
      {
         ListFormatUtil.setBulletFillColor(target, shadowColor);
      }
      
//shadow transparency
      if (shadowDark != -1)
      {
         ListFormatUtil.setLineSpacingRatio(target, shadowDark);
      }
//shadow scale as a percentage
      if (scaleHzValue > 0)
      {
         ListFormatUtil.setSpaceBefore(target, scaleHzValue * 100);
      }
//shapeShadowBlur
      if (blurRadius != -1)
      {
         ListFormatUtil.setSpaceAfter(target, blurRadius);
      }
//shapeShadowAngle
      if (angleDirection != -1)
      {
         ListFormatUtil.setLeftIndentRatio(target, angleDirection);
      }
      
//shadowOffsetDist
      if (distance != -1)
      {
         ListFormatUtil.setRightIndentRatio(target, distance);
      }
   }

   /**
    * Applies the reflection effect to the target.
    */
   private void applyReflection(final AttributeSet set, AttributeSet2 target)
   {
      String startOpaq = (String) set.getAttribute("mso-effects-reflection-pctalphastart");
      int endOpaq = 0;
      if (ColorNames.hasValue(startOpaq))
      {
         startOpaq = startOpaq.substring(0, startOpaq.indexOf("%"));
         // "30%" gives 70. An absent start alpha leaves 0, which still passes the range check at
         // 742.
         endOpaq = 100 - (int) NumberParser.parseFloat(startOpaq, 100);
      }
      String blur = (String) set.getAttribute("mso-effects-reflection-dpiradius");
      float blurRadius = 0;
      if (ColorNames.hasValue(blur))
      {
         blur = blur.substring(0, blur.indexOf("p"));
         blurRadius = NumberParser.parseFloat(blur, 0);
      }
      String endPos = (String) set.getAttribute("mso-effects-reflection-dpidistance");
      float endPosition = 0;
      if (ColorNames.hasValue(endPos))
      {
         endPos = endPos.substring(0, endPos.indexOf("p"));
         endPosition = NumberParser.parseFloat(endPos, 0);
      }
      
      // The end position defaults to 100 when absent and is always written.
      float endOpaqPercent = 100;
      String endOpaqPer = (String) set.getAttribute("mso-effects-reflection-pctendpos");
      if (ColorNames.hasValue(endOpaqPer))
      {
         endOpaqPer = endOpaqPer.substring(0, endOpaqPer.indexOf("%"));
         endOpaqPercent = NumberParser.parseFloat(endOpaqPer, 100);
      }
      
      // Edge mode 1 is set on every call, whatever attributes are present.
      ShapeAttributes.setEdgeMode(target, 1);
      // Only values from 0 to 100 are written. A start alpha above 100% or below 0% leaves the
      // target unchanged.
      if (endOpaq >= 0 && endOpaq <= 100)
      {
         ShapeAttributes.setShadowBlur(target, endOpaq);
      }
      ShapeAttributes.setOpacityPercent(target, endOpaqPercent);
      ShapeAttributes.setCharSpacing(target, blurRadius);
      ShapeAttributes.setTextSpacing(target, endPosition);
   }

   /**
    * Applies the glow effect to the target.
    */
   private void applyGlow(
           final AttributeSet set, AttributeSet2 target)
   {
      String radius = (String) set.getAttribute("mso-effects-glow-rad");
      float glow_radius = 0;
      if (ColorNames.hasValue(radius))
      {
         radius = radius.substring(0, radius.indexOf("p"));
         glow_radius = NumberParser.parseFloat(radius, 0);
      }
      String color = (String) set.getAttribute("mso-effects-glow-color");
      Color glowColor = ColorNames.parseColor(color);
      String alay =
        (String) set.getAttribute("mso-effects-glow-alpha");
      int glowAlpha = 0;
      if (ColorNames.hasValue(alay))
      {
         alay = alay.substring(0, alay.indexOf("%"));
         // "40%" gives 60. An absent alpha writes 0.
         glowAlpha = 100 - (int) NumberParser.parseFloat(alay, 100);
         //because value 100% means alpha value =0, and 0% means alpha value 100%
      }
      // This flag is set to 1 on every call, even when no glow attributes are present.
      ShapeAttributes.setBackgroundAlpha(target, 1);
      ShapeAttributes.setGlowRadius(target, glow_radius);
      ShapeAttributes.setBackgroundColor(target, glowColor);
      ShapeAttributes.setBrightness(target, glowAlpha);
   }
}
