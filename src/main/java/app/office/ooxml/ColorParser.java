/*
 * Turns DrawingML color elements (schemeClr, srgbClr, sysClr, scrgbClr, prstClr, hslClr) and
 * SpreadsheetML fgColor, bgColor and color elements into java.awt.Color values, applying their
 * tint, shade, HSL, channel, gamma and alpha child transforms. Two paths exist: parseColor and
 * parseColorElement read from an XmlPullParser and hand the children to applyTransforms, while
 * loadFromElement and parseElement walk an Element tree and use applyChildTransforms. Theme
 * references go through the optional color map and the ChartTheme installed by init or the
 * setters. Results stay in instance fields that callers read through the getters afterwards, so
 * each parse overwrites the state of the previous one.
 */
package app.office.ooxml;

import emo.ebeans.UIConstants;

import app.numfmt.NumberParser;
import app.props.ColorScheme;
import app.office.color.BitFlags;
import app.fileio.color.ColorMath;
import app.office.common.ParseUtil;
import app.drawing.reader.ObjectLayouter;
import app.docx.drawing.ThemeStyleCache;
import app.format2.IntList;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.HashMap;
import java.util.List;

import org.milato.Element;
import org.milato.Node;
import org.kxml2.io.XmlPullParser;

/**
 * DrawingML/SpreadsheetML color parser.
 * Reads schemeClr / srgbClr / sysClr / hslClr / scrgbClr / prstClr and the
 * SpreadsheetML fgColor / bgColor / color elements, together with their color transforms.
 */
public class ColorParser {

   /**
    * Scheme slot of the parsed color, or -1 for none: 0-11 for bg1, tx1, bg2, tx2, the accents,
    * hlink and folHlink as numbered in mapSchemeIndex, 0x10000-0x10003 for lt1, dk1, lt2, dk2 and
    * 0x20000 for phClr, while a phClr placeholder in compute mode takes the caller's index
    * instead. Computed transforms clear it, so in compute mode a slot survives only for format 29
    * with no transform children.
    */
   private int m_schemeIndex = -1;
   /**
    * Result of the last parse; null when nothing resolved, for example a schemeClr while no theme
    * is set or a phClr given a null base color.
    */
   private Color m_color;
   /**
    * Second result, filled only by parseElement from a bgColor child; the pull path writes bgColor
    * into m_color instead.
    */
   private Color backColor;
   /**
    * Theme that resolveScheme looks colors up in; while it is null every scheme or theme reference
    * resolves to null.
    */
   private ChartTheme m_colorScheme;
   /**
    * Optional remap of scheme names, read as String to String; resolveScheme consults it after
    * shortening aliases such as background1 to bg1, and skips it entirely while it is null.
    */
   private HashMap colorMap;
   /**
    * Fixed at construction. The value 29 makes parseElement assign scheme slots for schemeClr and
    * stops applyTransforms from clearing the slot before its transform loop.
    */
   private int format;
   /**
    * Transparency in percent, 0 for opaque and 100 for fully clear, derived from alpha, alphaOff
    * and alphaMod; alpha val 40000 gives (1 - 0.4) * 100 + 0.5 = 60.5, truncated to 60.
    */
   private int alpha;
   /**
    * Set by the pull path when an alpha transform was read; the tree path changes alpha without
    * touching this flag.
    */
   private boolean hasAlpha;
   /**
    * Palette for indexed and legacySpreadsheetColorIndex references; the SpreadsheetML branches
    * index it directly for values 0-63, so it has to hold at least 64 entries before such input is
    * parsed.
    */
   private Color[] indexedColors;
   private boolean inTransform;
   private int transformCount;
   /**
    * When true, parseElement drops the scheme slot of a resolved schemeClr before its transforms
    * run.
    */
   private boolean ignoreScheme;
   /**
    * Switches numeric parsing to percent strings such as "50%": values are read as a leading
    * integer and divided by 100 where the default divides by 100000, and recorded values are
    * multiplied by 1000 so both forms share the 1/100000 scale ("50%" is stored as 50000).
    */
   private boolean percentMode;
   /**
    * ColorScheme built from the recorded transforms of the last record-mode pull parse; reset()
    * clears it at the start of every pull parse.
    */
   private ColorScheme lastEffect;
   /**
    * When true, sysClr in the pull path prefers platform colors over lastClr, and schemeClr skips
    * theme resolution, leaving m_color null apart from any recorded effect.
    */
   private boolean useSystemColors;
   /**
    * Preset name after a leading dk has been expanded to dark; only the pull path sets it.
    */
   private String presetName;
   /**
    * Raw val of the last pull-path schemeClr, kept even when it is phClr.
    */
   private String schemeName;
   /**
    * Type code returned by the last parseColor, -1 when no color child was found.
    */
   private int parsedIndex;
   /**
    * In record mode with style suppression active, the effect holding every recorded transform
    * including alpha, while lastEffect gets the list with the alpha entries taken out.
    */
   private ColorScheme effect;
   /**
    * Recorded transform codes, parallel to transformValues: 0 tint, 1 shade, 2 comp, 3 inv, 4
    * gray, 5-7 alpha, alphaOff, alphaMod, 8-10 hue, hueOff, hueMod, 11-13 the sat family, 14-16
    * the lum family, 17-25 red, green and blue with their Off and Mod forms, 26 gamma, 27
    * invGamma.
    */
   private IntList transformTypes = new IntList();
   /**
    * Values for transformTypes at the same position, in 1/100000 units where 100000 is 100%, and 0
    * for value-less transforms. Both lists have to stay the same length, which is why alpha
    * removal deletes from both at one index.
    */
   private IntList transformValues = new IntList();
   /**
    * Set by the pull path when a bgColor has indexed 64, which becomes white; neither reset nor
    * init clears it, so once set it stays true for this instance.
    */
   public boolean whiteBackground;

   /**
    * The format code cannot be changed afterwards; see the format field for what it switches.
    */
   public ColorParser(int format) {

      this.format = format;
   }

   /**
    * Prepares a tree parse: installs the color map and theme and clears color, background color
    * and slot. Alpha, effects and the recorded lists are left alone; parseElement does not use the
    * lists, and applyChildTransforms resets alpha itself.
    */
   public void init(HashMap colorMap, ChartTheme colorScheme) {

      this.colorMap = colorMap;
      this.m_colorScheme = colorScheme;
      this.m_schemeIndex = -1;
      this.m_color = null;
      this.backColor = null;
   }

   /**
    * Clears everything one pull parse produces so the same parser can be reused; format,
    * percentMode, the theme, the color map and whiteBackground survive it. parseColor and
    * parseColorElement both call it, so each color child starts from an empty state and the last
    * child of a container wins.
    */
   private void reset() {

      this.m_schemeIndex = -1;
      m_color = null;
      backColor = null;
      lastEffect = null;
      presetName = null;
      schemeName = null;
      alpha = 0;
      hasAlpha = false;
      effect = null;
      transformTypes.clear();
      transformValues.clear();
   }

   /**
    * Has to be set before parsing, since it changes how every numeric attribute and transform
    * value is read.
    */
   public void setPercentMode(boolean b) {
      percentMode = b;
   }

   /**
    * Takes effect on the next resolveScheme call; the map object is kept by reference.
    */
   public void setColorMap(HashMap colorMap) {
      this.colorMap = colorMap;
   }

   /**
    * Replaces the color map with the attributes of the given override element as converted by
    * ColorMapReader.
    */
   public void loadColorMap(Element clrMapOvr) {
      colorMap = ColorMapReader.attributesToMap(clrMapOvr);
   }

   /**
    * The array is kept by reference and read on every indexed lookup.
    */
   public void setIndexedColors(Color[] colors) {
      this.indexedColors = colors;
   }

   public Color[] getIndexedColors() {
      return indexedColors;
   }

   /**
    * Takes effect on the next resolveScheme call; dispose later calls clear on this object.
    */
   public void setColorScheme(ChartTheme colorScheme) {
      m_colorScheme = colorScheme;
   }

   public void setInTransform(boolean b) {
      inTransform = b;
      if (!b) {
         transformCount = 0;
      }
   }

   public boolean isInTransform() {
      return inTransform;
   }

   public int getTransformCount() {
      return transformCount;
   }

   /**
    * Reads the children of the element the parser is on until that element's end tag, passing each
    * color child to parseColorElement. The result is the type of the last such child: 0 scrgbClr,
    * 1 srgbClr and the SpreadsheetML elements, 2 hslClr, 3 sysClr, 4 schemeClr, 5 prstClr, or -1
    * for none. bc and index matter only for a phClr placeholder. Any exception is logged and the
    * partial state kept.
    */
   public int parseColor(XmlPullParser xpp, final Color bc, final int index, final boolean appStyle, final boolean dml) {

      // Set before the loop so a container without a color child reports -1.
      parsedIndex = -1;
      reset();
      try {
         // The container's name is kept so the loop stops at its own end tag rather than at the
         // end tag of a child.
         String startTag = xpp.getNameINS();
         while (true) {
            int eventType = xpp.next();
            // 3: end tag
            if (eventType == 3 && xpp.equalsName(startTag)) {
               // Breaking here leaves the cursor on the container's end tag for the caller to
               // continue from.
               break;
            }
            // 2: start tag
            if (eventType != 2) {
               // Transform children that parseColorElement leaves unconsumed, for example after an
               // empty schemeClr val, also arrive here and are ignored because their names match
               // no color element.
               continue;
            }

            // Each match resets the parser state, so when several color children exist only the
            // last one's color, slot and alpha remain.
            if (xpp.equalsName("schemeClr") || xpp.equalsName("srgbClr") 
                  || xpp.equalsName("sysClr")   || xpp.equalsName("scrgbClr")
                  || xpp.equalsName("prstClr")  || xpp.equalsName("hslClr")
                  || xpp.equalsName("fgColor")  || xpp.equalsName("bgColor")
                  || xpp.equalsName("color")) {

               parsedIndex= parseColorElement(xpp, bc, index, appStyle, dml);
            }
         }
      } catch (Exception ex) {

         ObjectLayouter.logException(ex);
      }
      
      return parsedIndex;
   }

   /**
    * Reads the color element the parser is on, sets m_color and the side fields for its kind, then
    * lets applyTransforms consume its children. Within a branch later attributes override earlier
    * ones, e.g. in fgColor indexed wins over theme, which wins over rgb. Number format errors
    * propagate to the caller.
    */
   public int parseColorElement(XmlPullParser xpp, final Color bc, final int index, final boolean appStyle, final boolean dml) throws Exception {
      String schemeVal;
      // 1 is also the result for fgColor, bgColor, color and any other name.
      int colorType=1;
      reset();
      String cssColor;
      // schemeClr
      if (xpp.equalsName("schemeClr")) {
         colorType=4;
         schemeVal = xpp.getAttributeValueINS("val");
         schemeName=schemeVal;
         if (ParseUtil.hasText(schemeVal)) {
            // Application styles map the name to a slot up front, since record mode keeps the slot
            // through applyTransforms.
            if (appStyle) {
               mapSchemeIndex(schemeVal);
            }
            // With system colors on, no theme lookup happens and m_color stays null; in compute
            // mode applyTransforms then returns without reading the children.
            if (!useSystemColors) {
               if ("phClr".equals(schemeVal)) {
                  // The placeholder takes the given color and keeps its index.
                  m_color = bc;
                  this.m_schemeIndex = index;
               } else {
                  // Goes through the color map and the theme; null while no theme is set.
                  m_color = resolveScheme(schemeVal);
               }
            }
            // Runs only when val has text; otherwise the children stay unread and parseColor skips
            // them.
            applyTransforms(xpp, colorType, appStyle, dml);
         }
         return colorType;
      } else if (xpp.equalsName("srgbClr")) {
         colorType=1;
         // srgbClr
         String value = xpp.getAttributeValueINS("val");
         // legacySpreadsheetColorIndex overrides val when it falls inside indexedColors, e.g. 2
         // with a 64-entry palette selects indexedColors[2]; out-of-range or unparsable indices,
         // read as -1, leave the val color.
         if (ParseUtil.hasText(value)) {
            m_color = BitFlags.parseColorText(value);
         }
         String spreadSheetIndexColor = xpp.getAttributeValueINS("legacySpreadsheetColorIndex");
         if (ParseUtil.hasText(spreadSheetIndexColor)) {            
            int indexColor=NumberParser.parseInt(spreadSheetIndexColor, -1);
            if (indexedColors!= null && indexColor>=0 && indexColor<indexedColors.length) {
               m_color = indexedColors[indexColor];
            }
         }
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      } else if (xpp.equalsName("sysClr")) {
         colorType=3;
         schemeVal = xpp.getAttributeValue("val");
         String sysClr = xpp.getAttributeValueINS("lastClr");
         // With system colors on, the outcome depends on UIConstants.OS: for OS 1 a window val
         // forces lastClr to FFFFFF, otherwise window and windowText take the platform SystemColor
         // and clear lastClr so it cannot overwrite them. Without system colors, or for other
         // names, lastClr decides.
         if (useSystemColors) {
            if(UIConstants.OS == 1){
               if (ParseUtil.hasText(schemeVal)) {
                  if (schemeVal.equals("window")) {
                     sysClr="FFFFFF";
                  }
               }
            } else if ("window".equalsIgnoreCase(schemeVal)) {
               // Sample value="window" lastClr="FFFFFF"
               m_color = SystemColor.window;
               sysClr = null;
            } else if ("windowText".equalsIgnoreCase(schemeVal)) {
               // Sample val="windowText" lastClr="000000"
               m_color = SystemColor.windowText;
               sysClr = null;
            }
         }
         // Runs after the system color choice, so a remaining lastClr has the final say over the
         // base color.
         if (ParseUtil.hasText(sysClr)) {
            m_color = BitFlags.parseColorText(sysClr);
         }

         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      }
      else if (xpp.equalsName("scrgbClr")) {
         colorType=0;
         // a:scrgbClr
         int r = 0;
         int g = 0;
         int b = 0;
         cssColor = xpp.getAttributeValueINS("r");
         if (ParseUtil.hasText(cssColor)) {
            if(percentMode && cssColor!=null) {
               r = (int) (Math.pow(Integer.parseInt(cssColor.substring(0, cssColor.length()-1)) / 100f, 0.45) * 255.0 + 0.5);
            } 
            else {
               r = (int) (Math.pow(Integer.parseInt(cssColor) / 100000f, 0.45) * 255.0 + 0.5);
            }
         }
         cssColor = xpp.getAttributeValueINS("g");
         if (ParseUtil.hasText(cssColor)) {
            if(percentMode && cssColor!=null) {
               g = (int) (Math.pow(Integer.parseInt(cssColor.substring(0, cssColor.length()-1)) / 100f, 0.45) * 255.0 + 0.5);
            } 
            else {
               g = (int) (Math.pow(Integer.parseInt(cssColor) / 100000f, 0.45) * 255.0 + 0.5);
            }
         }
         cssColor = xpp.getAttributeValueINS("b");
         if (ParseUtil.hasText(cssColor)) {
            if(percentMode) {
               b = (int) (Math.pow(Integer.parseInt(cssColor.substring(0, cssColor.length()-1)) / 100f, 0.45) * 255.0 + 0.5);
            } 
            else {
               b = (int) (Math.pow(Integer.parseInt(cssColor) / 100000f, 0.45) * 255.0 + 0.5);
            }
         }
         m_color = new Color(r, g, b);
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      } else if (xpp.equalsName("prstClr")) {
         colorType=5;
         schemeVal = xpp.getAttributeValueINS("val");
         if (ParseUtil.hasText(schemeVal)) {
            // A dk prefix is expanded, so dkBlue is looked up as darkBlue, and presetName keeps
            // the expanded name.
            if (schemeVal.startsWith("dk")) {
               schemeVal = "dark" + schemeVal.substring(2);
            }
            presetName = schemeVal;
            m_color = BitFlags.parseColorText(schemeVal);
         }
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;

      } else if (xpp.equalsName("hslClr")) {
         colorType=2;

         String hue = xpp.getAttributeValueINS("hue");
         String sat = xpp.getAttributeValueINS("sat");
         String lum = xpp.getAttributeValueINS("lum");

         // hue is in 60000ths of a degree, so 5400000 becomes 90; sat and lum are 1/100000
         // fractions scaled to 0-255, so 50000 becomes 127.5, and in percent mode "50%" gives 50 /
         // 100 * 255 = 127.5 as well. Absent attributes count as 0.
         double h = 0;
         double s = 0;
         double l = 0;

         if (ParseUtil.hasText(hue)) {
            h = (Integer.parseInt(hue) / 60000d);
         }

         if (ParseUtil.hasText(sat)) {
            if(percentMode && sat!=null) {
               s = (double) ParseUtil.parseLeadingInt(sat, 0) / 100d * 255.0d;
            } 
            else {
               s = (Integer.parseInt(sat) / 100000d) * 255.0d;
            }
         }

         if (ParseUtil.hasText(lum)) {
            if(percentMode) {
               l =(double) ParseUtil.parseLeadingInt(lum, 0)/ 100d * 255.0d;
            } 
            else {
               l = (Integer.parseInt(lum) / 100000d)* 255.0d;
            }
         }
         
         double [] rgb= new double[3];
         ColorMath.hslToRgbDoubles(h, s, l, rgb);
         // Channels are rounded half up and clamped to 0-255 before the Color is built.
         int r = (int)(rgb[0] + 0.5);
         int g = (int)(rgb[1] + 0.5);
         int b = (int)(rgb[2] + 0.5);
         r = (r > 255) ? 255 : ((r < 0) ? 0 : r);
         g = (g > 255) ? 255 : ((g < 0) ? 0 : g);
         b = (b > 255) ? 255 : ((b < 0) ? 0 : b);         
         m_color = new Color(r, g, b);
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      }  else if (xpp.equalsName("fgColor")) {
         // fgColor/bgColor/color take rgb, theme with tint, or indexed colors
         String value = xpp.getAttributeValueINS("rgb");
         // An ARGB value such as FF4472C4 loses its first two characters when they are FF or 00
         // and the value is longer than six, leaving 4472C4; a six-character value is used as is.
         if(value!=null){

            if((value.startsWith("FF") || value.startsWith("00")) && value.length()>6){
               value=value.substring(2);
            }
            if (ParseUtil.hasText(value)) {
                m_color = BitFlags.parseColorText(value);
            }
         }
         // A theme index such as "4" goes through resolveScheme and toSchemeName to accent1, then
         // tintColor lightens or darkens it; a missing tint reads as 0, which returns the color
         // unchanged.
         value = xpp.getAttributeValueINS("theme");
         if(value!=null){
            m_color = resolveScheme(value);
            final float tint = NumberParser.parseFloat(xpp.getAttributeValueINS("tint"), 0);
            m_color=tintColor(m_color, tint);
         }
         
         // Indexed values 0-7 are shifted to 8-15 before the palette lookup, so indexed 2 reads
         // entry 10; 71 yields a fixed RGB value, and anything else keeps the earlier color.
         value = xpp.getAttributeValueINS("indexed");
         if(value!=null){
            int indexColor=NumberParser.parseInt(value, -1);
            if (indexColor>=0 && indexColor<64) {
               if(indexColor<=7){
                  indexColor+=8;
               }
               m_color = indexedColors[indexColor];
            } else if (indexColor==71) {
               m_color = new Color(0, 120, 215);
            }
         }
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      } else if (xpp.equalsName("bgColor")) {
         // Unlike fgColor only an FF prefix is cut, and indexed values are used unshifted.
         String value = xpp.getAttributeValueINS("rgb");
         if(value!=null){
            if(value.startsWith("FF") && value.length()>6){
               value=value.substring(2);
            }
            if (ParseUtil.hasText(value)) {
                m_color = BitFlags.parseColorText(value);
            }
         }
         value = xpp.getAttributeValueINS("theme");
         if(value!=null){
            m_color = resolveScheme(value);
            final float tint = NumberParser.parseFloat(xpp.getAttributeValueINS("tint"), 0);
            m_color=tintColor(m_color, tint);
         }
         
         value = xpp.getAttributeValueINS("indexed");
         if(value!=null){
            final int indexColor=NumberParser.parseInt(value, -1);
            // Values outside 0-63 other than 64 keep the earlier color.
            if (indexColor>=0 && indexColor<64) {
               m_color = indexedColors[indexColor];
            } else if (indexColor==64) {
               m_color = new Color(255, 255, 255);
               whiteBackground=true;
            }
         }
         applyTransforms(xpp, colorType, appStyle, dml);
         return colorType;
      } else if (xpp.equalsName("color")) {
         // The FF prefix is cut whatever the length of the value.
         String value = xpp.getAttributeValueINS("rgb");
         if(value!=null){
            if(value.startsWith("FF")){
               value=value.substring(2);
            }
            if (ParseUtil.hasText(value)) {
                m_color = BitFlags.parseColorText(value);
            }
         }
         value = xpp.getAttributeValueINS("theme");
         if(value!=null){
            m_color = resolveScheme(value);
            final float tint = NumberParser.parseFloat(xpp.getAttributeValueINS("tint"), 0);
            m_color=tintColor(m_color, tint);
         }
         
         value = xpp.getAttributeValueINS("indexed");
         if(value!=null){
            final int indexColor=NumberParser.parseInt(value, -1);
            if (indexColor>=0 && indexColor<64) {
               m_color = indexedColors[indexColor];
            }
         }
         // No applyTransforms call here, so children of color are left for parseColor's loop,
         // which ignores them.
         return colorType;
      }
      // Unknown element names leave the reset state, with m_color null.
      return colorType;
   }
   
   /**
    * Consumes the children of the current color element up to its end tag. In compute mode each
    * transform changes a working RGB copy of m_color in document order and the result replaces
    * m_color. In record mode, used for a schemeClr of an application style, transforms are stored
    * as codes and values and built into a ColorScheme that becomes lastEffect and is returned;
    * compute mode returns null. Alpha transforms update alpha in both modes.
    */
   private ColorScheme applyTransforms(XmlPullParser xpp, final int colorType, final boolean appStyle, boolean dml) throws Exception {

      // Applies the child transforms to the current color, or records them
      // as an effect for scheme colors of an application style.
      int alphaIndex=-1;
      ColorScheme cs=null;
      boolean render=false;
      double[]rgb=null;
      IntList alphaList=null;
      // When ThemeStyleCache reports suppression, alpha transforms are recorded even outside
      // DrawingML and their positions collected, so they can be taken out of the list applied to
      // the color while a full copy stays in effect.
      boolean getAlpha=ThemeStyleCache.getInstance().hasSuppression();
      if(getAlpha){
         dml=true;
         alphaList=new IntList();
      }
      // Record mode, in which the loop stores transforms instead of computing them.
      if(appStyle && colorType==4){
         render=true;
      }
      // Nothing to compute without a color unless the transforms are recorded.
      if (m_color == null && !render) {
         return null;
      }

      boolean whiteLum=false;
      // Channels stay in doubles until the end, so rounding happens once after all transforms; a
      // null color in record mode starts as black.
      rgb=new double[3];
      if (m_color != null) {
         rgb[0] = m_color.getRed();
         rgb[1] = m_color.getGreen();
         rgb[2] = m_color.getBlue();
      }

      // Format 29 keeps the scheme index.
      if(render==false && format != 29){
         // In compute mode the slot is dropped here unless format is 29; the code after the loop
         // drops it again once any child element was read.
         m_schemeIndex = -1;
      }

      // whiteLum marks the exact input D9 C3 A5; it survives only if every tint in the range 0 to
      // below 1 equals 0.5 and every satMod equals 1.8, and if it survives, the final green
      // channel is lowered by one.
      if(rgb[0]==0xD9 && rgb[1]==0xC3 && rgb[2]==0xA5){
         whiteLum=true;
      }

      double c = 0;
      double k = 0;

      float tintTemp = 0;

      // Process the color-transforms.
      boolean isColorTransform=false;

      String elementName = xpp.getNameINS();
      // Every start tag inside the element, recognized or not, counts as a transform, so unknown
      // children still lead to the final rounding and slot reset. End tags of children and text
      // events loop back.
      next: while (true) {
         // 3: end tag
         if (xpp.next() == 3 && xpp.equalsName(elementName)) {
            break ;
         }
         // 2: start tag
         if (xpp.getEventType() == 2) {
            isColorTransform=true;
         } else {
            continue next;
         }
         int value;
         // Record mode stores the raw value, or the percent value times 1000, and skips the
         // computation. In compute mode val/100000 has to lie in [0, 1), so 40000 gives 0.4 while
         // 100000 or negative values are ignored.
         if (xpp.equalsName("tint")) {
            // Transformation tint.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(0);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            // Specifies that a color should be tinted toward white by an HSL Luminance difference (MOD-LUM), and then further supplemented with a Luminance offset.
            if(percentMode){
               tintTemp=value/100f;
               if (tintTemp >= 0 && tintTemp < 1.0f) {
                  ColorMath.applyTint(rgb, tintTemp);
                  if(whiteLum){
                     if(tintTemp==0.5){
                        whiteLum=true;
                     } else {
                        whiteLum=false;
                     }
                  }
               }
            }
            else{
               tintTemp=value/100000f;
               if (tintTemp >= 0 && tintTemp < 1.0f) {
                  ColorMath.applyTint(rgb, tintTemp);
                  if(whiteLum){
                     if(tintTemp==0.5){
                        whiteLum=true;
                     } else {
                        whiteLum=false;
                     }
                  }
               }
            }
         } else if (xpp.equalsName("shade")) {
            // Same scaling and [0, 1) range as tint, handed to ColorMath.applyShade; a shade of
            // 100000 falls outside the range and leaves the color unchanged.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(1);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode){
               tintTemp=value/100f;
               if (tintTemp >= 0 && tintTemp < 1.0f) {
                  ColorMath.applyShade(rgb, tintTemp);
               }
            }
            else{
               tintTemp=value/100000f;
               if (tintTemp >= 0 && tintTemp < 1.0f) {
                  ColorMath.applyShade(rgb, tintTemp);
               }
            }
         } else if (xpp.equalsName("comp")) {
            // Complement color transform, in Hue space.
            if(render){
               transformTypes.add(2);
               transformValues.add(0);
               continue;
            }
            // Each channel becomes max + min minus itself: (200, 100, 50) has max + min = 250 and
            // turns into (50, 150, 200).
            c = Math.max(rgb[0], rgb[1]);
            c = Math.max(c, rgb[2]);
            k = Math.min(rgb[0], rgb[1]);
            k = Math.min(k, rgb[2]);
            c = c + k;
            rgb[0] = c - rgb[0];
            rgb[1] = c - rgb[1];
            rgb[2] = c - rgb[2];
         } else if (xpp.equalsName("inv")) {
            // Inverse color transform, computed in linear space.
            if(render){
               transformTypes.add(3);
               transformValues.add(0);
               continue;
            }
            // Each channel is decoded with exponent 1/0.45, subtracted from 1 and re-encoded with
            // 0.45, so 255 becomes 0 and 0 becomes 255.
            for (int i = 0; i < 3; i++) {
               rgb[i] = 1.0 - Math.pow(rgb[i] / 255.0, (1.0/0.45));
               rgb[i] = Math.pow(rgb[i], 0.45) * 255.0;

            }
         } else if (xpp.equalsName("invGamma")) {
            // Inverse gamma transform.
            if(render){
               transformTypes.add(27);
               transformValues.add(0);
               continue;
            }
            // Decodes each channel with exponent 1/0.45 and leaves it decoded: 128 becomes about
            // 0.216 * 255 ≈ 55.
            for (int i = 0; i < 3; i++) {
               rgb[i] = Math.pow(rgb[i] / 255.0, (1.0/0.45));
               rgb[i] = rgb[i] * 255.0;
            }

         } else if (xpp.equalsName("gray")) {
            // Prepares a color for grayscale output, based on the luminance.
            if(render){
               transformTypes.add(4);
               transformValues.add(0);
               continue;
            }
            // The weights add up to 1, so white stays 255 in all channels, while (255, 0, 0)
            // becomes about 54.2 in each.
            rgb[0] = (rgb[0] * 0.2125) + (rgb[1] * 0.7154) + (rgb[2] * 0.0721);
            rgb[1] = rgb[2] = rgb[0];
         } else if (xpp.equalsName("hue")) {
            // For the hue family percent mode multiplies by 1000 before both recording and
            // computing. hue sets the hue to val/60000, so 5400000 becomes 90; hueOff adds
            // val/60000 and hueMod multiplies by val/100000.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(percentMode) {
               value*=1000;
            }
            if(render){
               transformTypes.add(8);
               transformValues.add(value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            tempHSL[0] = (value/ 60000f);
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("hueOff")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(percentMode) {
               value*=1000;
            }

            if(render){
               transformTypes.add(9);
               transformValues.add(value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            tempHSL[0] += value/60000f;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("hueMod")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(percentMode) {
               value*=1000;
            }
            if(render){
               transformTypes.add(10);
               transformValues.add(value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            tempHSL[0] *= value/100000f;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);

         } else if (xpp.equalsName("sat")) {
            // sat sets saturation to val/100000 * 255 on the 0-255 scale, satOff adds that amount
            // and satMod multiplies by val/100000, so satMod 50000 halves it. The HSL round trip
            // goes through ColorMath.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(11);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            if(percentMode) tintTemp=value/100f;
            else tintTemp=value/100000f;
            tempHSL[1] = tintTemp * 255.0F;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("satOff")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(12);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            if(percentMode) tintTemp=value/100f;
            else tintTemp=value/100000f;
            tempHSL[1] += (tintTemp) *255.0F;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("satMod")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(13);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            tempHSL[1] *= tintTemp;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
            // The whiteLum marker survives a satMod only for exactly 1.8, that is val 180000 or
            // "180%".
            if(whiteLum){
               if(tintTemp==1.8f){
                  whiteLum=true;
               }
               else{
                  whiteLum=false;
               }
            }
         } else if (xpp.equalsName("lum")) {
            // lum sets luminance to val/100000 * 255, lumOff adds that amount and lumMod
            // multiplies by val/100000; lumMod 75000 followed by lumOff 25000 turns L 100 into 75
            // and then 138.75.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(14);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            // Set the luminance to the specified value
            tempHSL[2] = tintTemp * 255.0F;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("lumOff")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(15);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            tempHSL[2] += tintTemp * 255.0F;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         } else if (xpp.equalsName("lumMod")) {
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(16);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            double[] tempHSL = ColorMath.rgbToHslDoubles(rgb[0], rgb[1], rgb[2]);
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            tempHSL[2] *= tintTemp;
            ColorMath.hslToRgbDoubles(tempHSL[0], tempHSL[1], tempHSL[2], rgb);
         }
         else if (xpp.equalsName("alpha") || xpp.equalsName("alphaOff") || xpp.equalsName("alphaMod")) {
            // Alpha is recorded only in record mode with dml set, and the code falls through
            // without continue, so this.alpha is updated in either mode. alpha 40000 gives 60;
            // alphaOff 10000 from 60 gives 60 - 10 + 0.5, truncated to 50; alphaMod 50000 applied
            // to 60 gives 100 - 40 * 0.5 + 0.5, truncated to 80.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(percentMode) {
               value*=1000;
            }
            if(render && dml){
               if(xpp.equalsName("alpha")){
                  transformTypes.add(5);
               } else if(xpp.equalsName("alphaOff")){
                  transformTypes.add(6);
               } else {
                  transformTypes.add(7);
               }
               transformValues.add(value);
               // The position of the entry just added is kept so it can be removed after the loop.
               if(alphaList!=null){
                  alphaList.add(transformTypes.size()-1);
               }
            }
            if (xpp.equalsName("alpha")) {
               alpha=(int)((1 - value / 100000f) * 100 + 0.5f);
               hasAlpha=true;
            } else if (xpp.equalsName("alphaOff")) {
               alpha=(int)(alpha-(value / 100000f)*100 + 0.5f);
               hasAlpha=true;
            } else {
               alpha=(int)(100 - ((100-alpha) * (value / 100000f)) + 0.5f);
               hasAlpha=true;
            }
         }
         else if (xpp.equalsName("red")){
            // Channel transforms pass val/100000 to ColorMath.adjustChannel with an empty, off or
            // mod operation name; only the affected channel changes.
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(17);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[0]=ColorMath.adjustChannel(rgb[0],"",tintTemp);
         }
         else if (xpp.equalsName("redOff")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(18);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[0]=ColorMath.adjustChannel(rgb[0],"off",tintTemp);
         }
         else if (xpp.equalsName("redMod")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(19);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[0]=ColorMath.adjustChannel(rgb[0],"mod",tintTemp);
         }
         else if (xpp.equalsName("green")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(20);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[1]=ColorMath.adjustChannel(rgb[1],"",tintTemp);
         } else if (xpp.equalsName("greenOff")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(21);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[1]=ColorMath.adjustChannel(rgb[1],"off",tintTemp);
         } else if (xpp.equalsName("greenMod")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(22);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[1]=ColorMath.adjustChannel(rgb[1],"mod",tintTemp);
         } else if (xpp.equalsName("blue")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(23);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[2]=ColorMath.adjustChannel(rgb[2],"",tintTemp);
         } else if (xpp.equalsName("blueOff")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(24);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[2]=ColorMath.adjustChannel(rgb[2],"off",tintTemp);
         } else if (xpp.equalsName("blueMod")){
            value = NumberParser.parseInt(xpp.getAttributeValueINS("val"), 0);
            if(render){
               transformTypes.add(25);
               transformValues.add(percentMode ? value * 1000 : value);
               continue;
            }
            if(percentMode) {
               tintTemp=value/100f;
            }
            else {
               tintTemp=value/100000f;
            }
            rgb[2]=ColorMath.adjustChannel(rgb[2],"mod",tintTemp);
         } else if (xpp.equalsName("gamma")){
            // gamma encodes each channel with exponent 0.45, the reverse of invGamma, so 55
            // becomes about 128.
            if(render){
               transformTypes.add(26);
               transformValues.add(0);
               continue;
            }
            rgb[0] = 255.0 * Math.pow(rgb[0] / 255.0, 0.45);
            rgb[1] = 255.0 * Math.pow(rgb[1] / 255.0, 0.45);
            rgb[2] = 255.0 * Math.pow(rgb[2] / 255.0, 0.45);
            continue;
         }
      }

      // Keep the alpha within the 0-100 range.
      alpha=BitFlags.clamp(alpha,0,100);

      // Record mode finishes here when something was recorded. An alpha recorded at position 1 of
      // [16, 5, 15], for example, stays in effect, while lastEffect and the returned scheme get
      // [16, 15].
      if(render && transformTypes.size()>0 && transformValues.size()>0){

         if(getAlpha){
            effect=new ColorScheme();
            effect.setData(null, null,transformTypes.toArray() , transformValues.toArray());
            if(alphaList!=null){
               int length=alphaList.size();
               if(length>0){
                  // Removal runs from the highest stored position down, so positions still to be
                  // removed do not shift.
                  for(int i=length-1; i>=0; i--){
                     alphaIndex=alphaList.get(i);
                     transformTypes.removeAt(alphaIndex);
                     transformValues.removeAt(alphaIndex);
                  }
               }
            }

         }
         // When only alpha transforms were recorded the lists are now empty, no scheme is built
         // and m_color stays as parsed.
         if(transformTypes.size()>0 && transformValues.size()>0){
            cs= new ColorScheme();
            cs.setData(null, null,transformTypes.toArray() , transformValues.toArray());
            lastEffect=cs;
            // A phClr base color or a resolved theme color gets the recorded effect applied
            // through ColorScheme.applyColor.
            if(m_color!=null){
               m_color=cs.applyColor(m_color, 0);
            }
         }

      } else if (isColorTransform) {
         m_schemeIndex = - 1;
         // Rounding truncates and adds one only for a fraction above 0.5, so 127.5 becomes 127 and
         // 127.6 becomes 128; the channels are then clamped to 0-255.
         int ir = (int) rgb[0];
         if (rgb[0] - ir > 0.5) {
            ir = (int) (rgb[0] + 0.5);
         }
         int ig = (int) rgb[1];
         if (rgb[1] - ig > 0.5) {
            ig = (int) (rgb[1] + 0.5);
         }
         int ib = (int) rgb[2];
         if (rgb[2] - ib > 0.5) {
            ib = (int) (rgb[2] + 0.5);
         }
         ir = (ir > 255) ? 255 : ((ir < 0) ? 0 : ir);
         ig = (ig > 255) ? 255 : ((ig < 0) ? 0 : ig);
         ib = (ib > 255) ? 255 : ((ib < 0) ? 0 : ib);

         if(whiteLum){
            ig--;
         }

         m_color = new Color(ir, ig, ib);
      }

      return cs;
   }
   
   /**
    * Tree-path entry: installs map and theme, then parses with no base color and index -1, so a
    * phClr child yields a null color.
    */
   public void loadFromElement(Element element, HashMap colorMap, ChartTheme colorScheme) {

      this.init(colorMap, colorScheme);
      this.parseElement(element, null, -1);
   }

   /**
    * Looks for color children of element by kind in a fixed order: schemeClr, srgbClr, sysClr,
    * scrgbClr, prstClr, hslClr, then fgColor and bgColor, then color. srgbClr, sysClr, scrgbClr
    * and prstClr return at once; schemeClr and hslClr fall through, so a later kind found in the
    * same element replaces their color. Any exception is logged and leaves the state as far as it
    * got.
    */
   public void parseElement(Element element, final Color bc,final int index) {

      try {
         this.m_schemeIndex = -1;
         m_color = null;
         backColor = null;

         // a:schemeClr
         Node schemeClr = ParseUtil.selectNode(element, "schemeClr");
         if (schemeClr != null) {
            String value = ((Element) schemeClr).attributeValue("val");
            if (ParseUtil.hasText(value)) {
               if (value.equalsIgnoreCase("phClr")) {
                  m_color = bc;
                  this.m_schemeIndex = index;
               } else {
                  // Only format 29 assigns a slot here; the numbers match mapSchemeIndex, but lt1,
                  // dk1, lt2, dk2 and unknown names leave -1.
                  if(format==29){
                     if ("bg1".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 0;
                     } else if ("tx1".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 1;
                     } else if ("bg2".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 2;
                     } else if ("tx2".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 3;
                     } else if ("accent1".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 4;
                     } else if ("accent2".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 5;
                     } else if ("accent3".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 8;
                     } else if ("accent4".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 9;
                     } else if ("accent5".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 10;
                     } else if ("accent6".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 11;
                     } else if ("hlink".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 6;
                     } else if ("folHlink".equalsIgnoreCase(value)) {
                        this.m_schemeIndex = 7;
                     }
                  }
                  this.m_color = resolveScheme(value);
               }
            }

            // Transforms run only when the theme gave a color. applyChildTransforms clears the
            // slot for each content node of schemeClr, so the slot survives only for an element
            // without content.
            if (m_color != null) {
               if (this.ignoreScheme) {
                  if (this.m_schemeIndex > -1) {
                     this.m_schemeIndex = -1;
                  }
               }
               m_color = applyChildTransforms(schemeClr, m_color);
            }
         }

         // a:srgbClr
         Node srgbClr = ParseUtil.selectNode(element, "srgbClr");
         if (srgbClr != null) {
            String value = ((Element) srgbClr).attributeValue("val");
            if (ParseUtil.hasText(value)) {
               m_color = BitFlags.parseColorText(value);
            }
            // legacySpreadsheetColorIndex overrides val when it falls inside indexedColors, as in
            // the pull path.
            String spreadSheetIndexColor=((Element) srgbClr).attributeValue("legacySpreadsheetColorIndex");
            if(ParseUtil.hasText(spreadSheetIndexColor)){
               int indexColor=NumberParser.parseInt(spreadSheetIndexColor, -1);
               if (indexedColors!=null && indexColor>=0 && indexColor<indexedColors.length) {
                  m_color = indexedColors[indexColor];
               }
            }
            m_color = applyChildTransforms(srgbClr, m_color);
            return;
         }

         // a:sysClr
         Node sysClr = ParseUtil.selectNode(element, "sysClr");
         if (sysClr != null) {
            // Only lastClr is read here; val and useSystemColors play no part in the tree path.
            String value = ((Element) sysClr).attributeValue("lastClr");
            if (ParseUtil.hasText(value)) {
               m_color = BitFlags.parseColorText(value);
            }
            m_color = applyChildTransforms(sysClr, m_color);
            return;
         }

         // a:scrgbClr
         Node scrgbClr = ParseUtil.selectNode(element, "scrgbClr");
         if (scrgbClr != null) {
            int r = 0;
            int g = 0;
            int b = 0;

            // Same conversion as the pull path: "50000", or "50%" in percent mode, gives 187.
            String value = ((Element) scrgbClr).attributeValue("r");
            if (ParseUtil.hasText(value)) {
               if(percentMode && value!=null) {
                  r = (int) (Math.pow(Integer.parseInt(value.substring(0, value.length()-1)) / 100f, 0.45) * 255 + 0.5);
               } 
               else{
                  r = (int) (Math.pow(Integer.parseInt(value) / 100000f, 0.45) * 255 + 0.5);
               }
            }
            value = ((Element) scrgbClr).attributeValue("g");
            if (ParseUtil.hasText(value)) {
               if(percentMode && value!=null) {
                  g = (int) (Math.pow(Integer.parseInt(value.substring(0, value.length()-1)) / 100f, 0.45) * 255 + 0.5);
               } 
               else{
                  g = (int) (Math.pow(Integer.parseInt(value) / 100000f, 0.45) * 255 + 0.5);
               }
            }
            value = ((Element) scrgbClr).attributeValue("b");
            if (ParseUtil.hasText(value)) {
               if(percentMode) {
                  b = (int) (Math.pow(Integer.parseInt(value.substring(0, value.length()-1)) / 100f, 0.45) * 255 + 0.5);
               } 
               else {
                  b = (int) (Math.pow(Integer.parseInt(value) / 100000f, 0.45) * 255 + 0.5);
               }
            }
            m_color = new Color(r, g, b);

            m_color = applyChildTransforms(scrgbClr, m_color);

            return;
         }

         // a:prstClr
         Node prstClr = ParseUtil.selectNode(element, "prstClr");
         if (prstClr != null) {
            String value = ((Element) prstClr).attributeValue("val");
            if (ParseUtil.hasText(value)) {
               // dk becomes dark before the name lookup, as in the pull path, but presetName is
               // not set here.
               if (value.startsWith("dk")) {
                  value = "dark" + value.substring(2);
               }
               m_color = BitFlags.parseColorText(value);
            }
            m_color = applyChildTransforms(prstClr, m_color);

            return;
         }

         // a:hslClr
         Node hslClr = ParseUtil.selectNode(element, "hslClr");
         // No return follows hslClr, so an fgColor, bgColor or color child of the same element
         // replaces its result.
         if (hslClr != null) {

            String hue = ((Element) hslClr).attributeValue("hue");
            String sat = ((Element) hslClr).attributeValue("sat");
            String lum = ((Element) hslClr).attributeValue("lum");

            double h = 0;
            double s = 0;
            double l = 0;

            if (ParseUtil.hasText(hue)) {
               h =  Integer.parseInt(hue) / 60000d;
            }

            if (ParseUtil.hasText(sat)) {
               if(percentMode && sat!=null) {
                  s = (double)ParseUtil.parseLeadingInt(sat, 0) / 100d * 255.0d;
               } 
               else {
                  s = (Integer.parseInt(sat) / 100000d) * 255.0d;
               }
            }

            if (ParseUtil.hasText(lum)) {
               if(percentMode) {
                  l =(double) ParseUtil.parseLeadingInt(lum, 0)/ 100d * 255.0d;
               } 
               else {
                  l = (Integer.parseInt(lum) / 100000d)* 255.0d;
               }
            }

            double [] rgb= new double[3];
            ColorMath.hslToRgbDoubles(h, s, l, rgb);
            int r = (int)(rgb[0] + 0.5);
            int g = (int)(rgb[1] + 0.5);
            int b = (int)(rgb[2] + 0.5);
            r = (r > 255) ? 255 : ((r < 0) ? 0 : r);
            g = (g > 255) ? 255 : ((g < 0) ? 0 : g);
            b = (b > 255) ? 255 : ((b < 0) ? 0 : b);
            m_color = new Color(r, g, b);
            
            m_color = applyChildTransforms(hslClr, m_color);

         } 

         // SpreadsheetML fgColor / bgColor
         Node fgColorClr = ParseUtil.selectNode(element, "fgColor");
         Node bgColorClr = ParseUtil.selectNode(element, "bgColor");
         // Both children may be present: fgColor fills m_color and bgColor fills backColor, each
         // with its own transforms.
         if(fgColorClr != null || bgColorClr != null){
            if(fgColorClr!=null){
               String value = ((Element) fgColorClr).attributeValue("rgb");
               if(value!=null){

                  // FF4472C4 or 004472C4 loses its first two characters; a six-character value is
                  // used as is.
                  if((value.startsWith("FF") || value.startsWith("00")) && value.length()>6){
                     value=value.substring(2);
                  }
                  if(ParseUtil.hasText(value)){
                     m_color=BitFlags.parseColorText(value);
                  }
               }
               value = ((Element) fgColorClr).attributeValue("theme");
               if(value!=null){
                  m_color = resolveScheme(value);
                  final float tint = NumberParser.parseFloat(((Element) fgColorClr).attributeValue("tint"), 0);
                  m_color=tintColor(m_color, tint);
               }

               value = ((Element) fgColorClr).attributeValue("indexed");
               if(value!=null){
                  final int indexColor=NumberParser.parseInt(value, -1);
                  if (indexColor>=0 && indexColor<64) {
                     // Indices 0-7 read entries 8-15, as in the pull path; 71 gets no special
                     // color here.
                     int fixedColor = indexColor>7?indexColor:indexColor+8;
                     m_color = indexedColors[fixedColor];
                  }
               }
               m_color = applyChildTransforms(fgColorClr, m_color);
            }
            if(bgColorClr!=null){
               String value = ((Element) bgColorClr).attributeValue("rgb");
               if(value!=null){
                  // Only an FF prefix is cut from the background value.
                  if(value.startsWith("FF") && value.length()>6){
                     value=value.substring(2);
                  }
                  if(ParseUtil.hasText(value)){
                     backColor=BitFlags.parseColorText(value);
                  }
               }
               value = ((Element) bgColorClr).attributeValue("theme");
               if(value!=null){
                  backColor = resolveScheme(value);
                  final float tint = NumberParser.parseFloat(((Element) bgColorClr).attributeValue("tint"), 0);
                  backColor=tintColor(backColor, tint);
               }

               value = ((Element) bgColorClr).attributeValue("indexed");
               if(value!=null){
                  final int indexColor=NumberParser.parseInt(value, -1);
                  // Indexed values are used unshifted, and 64 has no special meaning here, unlike
                  // the pull path.
                  if (indexColor>=0 && indexColor<64) {
                     backColor = indexedColors[indexColor];
                  }
               }
               backColor = applyChildTransforms(bgColorClr, backColor);
            }
            return;
         }

         Node fontColorClr = ParseUtil.selectNode(element, "color");
         // The font color branch is reached only when neither fgColor nor bgColor was found, since
         // that branch returns; no child transforms are applied here.
         if(fontColorClr != null ){
            //< color rgb="FFFFC000" />
            //< color theme="8" tint = "0.39997558519241921" />
            //< color theme="1" />

            String value = ((Element) fontColorClr).attributeValue("rgb");
            if(value!=null){
               // FF is cut from any value starting with it, whatever its length.
               if(value.startsWith("FF")){
                  value=value.substring(2);
               }
               if(ParseUtil.hasText(value)){
                  m_color=BitFlags.parseColorText(value);
               }
            }
            value = ((Element) fontColorClr).attributeValue("theme");
            if(value!=null){
               m_color = resolveScheme(value);
               final float tint = NumberParser.parseFloat(((Element) fontColorClr).attributeValue("tint"), 0);
               m_color=tintColor(m_color, tint);
            }

            value = ((Element) fontColorClr).attributeValue("indexed");
            if(value!=null){
               final int indexColor=NumberParser.parseInt(value, -1);
               if (indexColor>=0 && indexColor<64) {
                  m_color = indexedColors[indexColor];
               }
            }
         }

      } catch (Exception ex) {

         ObjectLayouter.logException(ex);
      }
   }

   /**
    * Applies the transform children of parentNode to rgb and returns a new Color, opaque even if
    * rgb carried alpha, or null when rgb is null. Each content node is handled in document order
    * on a double copy of the channels; names with a family prefix (hue, sat, lum, alpha, red,
    * green, blue) dispatch on the rest of the name, compared ignoring case. alpha starts at 0 and
    * is rebuilt from the alpha children; a malformed number skips only its own child.
    */
   public Color applyChildTransforms(Node parentNode, Color rgb) {

      this.alpha = 0;

      List list=null;
      Node n = null;
      String tempString = null;

      float tintTemp = 0;

      double c = 0;
      double k = 0;

      float s = 0;
      float l = 0;
      double[] colorTemp = null;
      float tempNumber = 0;
      boolean whiteLum=false;

      if (rgb != null) {
         double[] color = new double[3];
         color[0] = rgb.getRed();
         color[1] = rgb.getGreen();
         color[2] = rgb.getBlue();

         // Same whiteLum rule as the pull path: the exact input D9 C3 A5 keeps the marker only
         // through tints of 0.5 and satMod 1.8.
         if(color[0]==0xD9 && color[1]==0xC3 && color[2]==0xA5){
            whiteLum=true;
         }

         list=((Element)parentNode).content();
         if (list!=null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
               // Cleared for every content node, so any content under parentNode drops the scheme
               // slot.
               this.m_schemeIndex = -1;
               n = (Node) list.get(i);
               if(n.getNodeType()==  org.milato.Node.ELEMENT_NODE){
                  String nodeName= n.getName();

                  if ("tint".equalsIgnoreCase(nodeName)) {
                     // Transformation tint.
                     tempString = ((Element) n).attributeValue("val");
                     // In percent mode the leading integer of the value is used, so "40%" gives
                     // 0.4; in either mode only values in [0, 1) are applied.
                     if(percentMode){
                        tintTemp=ParseUtil.parseLeadingInt(tempString, 0)/ 100f;
                        if (tintTemp >= 0 && tintTemp < 1.0f) {
                           ColorMath.applyTint(color, tintTemp);
                           if(whiteLum){
                              if(tintTemp==0.5){
                                 whiteLum=true;
                              } else {
                                 whiteLum=false;
                              }
                           }
                        }
                     }
                     else{
                        tintTemp=NumberParser.parseInt(tempString, 0)/ 100000f;
                        if (tintTemp >= 0 && tintTemp < 1.0f) {
                           ColorMath.applyTint(color, tintTemp);
                           if(whiteLum){
                              if(tintTemp==0.5){
                                 whiteLum=true;
                              } else {
                                 whiteLum=false;
                              }
                           }
                        }
                     }
                  } else if ("shade".equalsIgnoreCase(nodeName)) {
                     tempString = ((Element) n).attributeValue("val");
                     if(percentMode){
                        tintTemp=ParseUtil.parseLeadingInt(tempString, 0)/ 100f;
                        if (tintTemp >= 0 && tintTemp < 1.0f) {
                           ColorMath.applyShade(color, tintTemp);
                        }
                     }
                     else{
                        tintTemp=NumberParser.parseInt(tempString, 0)/ 100000f;
                        if (tintTemp >= 0 && tintTemp < 1.0f) {
                           ColorMath.applyShade(color, tintTemp);
                        }
                     }
                  } else if ("comp".equalsIgnoreCase(nodeName)) {
                     // Complement color transform, in Hue space.
                     c = Math.max(color[0], color[1]);
                     c = Math.max(c, color[2]);
                     k = Math.min(color[0], color[1]);
                     k = Math.min(k, color[2]);
                     c = c + k;
                     color[0] = c - color[0];
                     color[1] = c - color[1];
                     color[2] = c - color[2];
                  } else if ("inv".equalsIgnoreCase(nodeName)) {
                     // Inverse color transform, computed in linear space.
                     for (int k1 = 0; k1 < 3; k1++) {
                        color[k1] = 1.0 - Math.pow(color[k1] / 255.0, (1.0/0.45));
                        color[k1] = Math.pow(color[k1], 0.45) * 255.0;
                     }
                  } else if ("invGamma".equalsIgnoreCase(nodeName)) {
                     // Inverse gamma transform.
                     for (int k1 = 0; k1 < 3; k1++) {
                        color[k1] = Math.pow(color[k1] / 255.0, (1.0/0.45));
                        color[k1] = color[k1] * 255.0;
                     }
                  } else if ("gray".equalsIgnoreCase(nodeName)) {
                     // Prepares a color for grayscale output, based on the luminance.
                     color[0] = (color[0] * 0.2125) + (color[1] * 0.7154) + (color[2] * 0.0721);
                     color[1] = color[2] = color[0];
                  } else if (nodeName.startsWith("hue")) {
                     // A name of exactly hue sets the hue, hueOff adds and hueMod multiplies;
                     // other suffixes leave colorTemp null and change nothing. In percent mode the
                     // leading integer is multiplied by 1000 before the same division by 60000.
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode){
                              tintTemp=ParseUtil.parseLeadingInt(tempString, 0)*1000;
                           }
                           else{
                              tintTemp=Integer.parseInt(tempString);
                           }
                           colorTemp = null;
                           if (nodeName.length() == 3) {
                              colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                              colorTemp[0] = (tintTemp/ 60000f);
                           } else {
                              String cc = nodeName.substring(3);
                              if ("off".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[0] += (tintTemp/ 60000d);
                              } else if ("Mod".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[0] *= tintTemp/ 100000d;
                              }
                           }
                           if (colorTemp != null) {
                              ColorMath.hslToRgbDoubles(colorTemp[0], colorTemp[1], colorTemp[2], color);
                           }
                        } catch (NumberFormatException ex) {
                           // ignore ex;
                        }
                     }

                  } else if (nodeName.startsWith("sat")) {
                     // sat, satOff and satMod work as in the pull path, with s being val/100000 or
                     // the percent divided by 100.
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode) s = (ParseUtil.parseLeadingInt(tempString, 0) / 100f);
                           else s = (Integer.parseInt(tempString) / 100000f);
                           colorTemp = null;
                           if (nodeName.length() == 3) {
                              colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                              colorTemp[1] = s * 255.0F;
                           } else {
                              String cc = nodeName.substring(3);
                              if ("off".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[1] += s * 255.0F;
                              } else if ("Mod".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[1] *= s;
                                 // The marker survives only a satMod of exactly 1.8.
                                 if(whiteLum){
                                    if(s==1.8f){
                                       whiteLum=true;
                                    }
                                    else{
                                       whiteLum=false;
                                    }
                                 }
                              }
                           }
                           if (colorTemp != null) {
                              ColorMath.hslToRgbDoubles(colorTemp[0], colorTemp[1], colorTemp[2], color);
                           }
                        } catch (NumberFormatException ex) {
                           // ignore ex;
                        }
                     }
                  } else if (nodeName.startsWith("lum")) {
                     // lum sets, lumOff adds and lumMod multiplies the luminance, with l being
                     // val/100000 or the percent divided by 100.
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode) l = (ParseUtil.parseLeadingInt(tempString, 0)/ 100f);
                           else l = (Integer.parseInt(tempString) / 100000f);
                           colorTemp = null;
                           if (nodeName.length() == 3) {
                              colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                              colorTemp[2] = l * 255.0F;
                           } else {
                              String cc = nodeName.substring(3);
                              if ("off".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[2] += l * 255.0F;
                              } else if ("Mod".equalsIgnoreCase(cc)) {
                                 colorTemp = ColorMath.rgbToHslDoubles(color[0], color[1], color[2]);
                                 colorTemp[2] *= l;
                              }
                           }
                           if (colorTemp != null) {
                              ColorMath.hslToRgbDoubles(colorTemp[0], colorTemp[1], colorTemp[2], color);
                           }
                        } catch (NumberFormatException ex) {
                        }
                     }
                  } else if (nodeName.startsWith("alpha")) {
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if (percentMode && tempString!=null) {
                              tempNumber = ParseUtil.parseLeadingInt(tempString, 0) / 100.0f;
                           } else {
                              tempNumber = (Integer.parseInt(tempString) / 100000f);
                           }

                           // Exactly alpha sets the transparency, alphaOff subtracts val in
                           // percent and alphaMod scales the remaining opacity. The clamp runs
                           // after each child, unlike the pull path's single clamp at the end:
                           // alphaOff 50000 on alpha 20 gives -29.5, truncated to -29 and clamped
                           // to 0 before the next child.
                           if (nodeName.length() == 5) {
                              alpha=(int)((1 - tempNumber) * 100 + 0.5f);
                           } else {
                              String cc=nodeName.substring(5);
                              if ("off".equalsIgnoreCase(cc)) {
                                 alpha=(int)(alpha- tempNumber * 100 + 0.5f);
                              } else if ("Mod".equalsIgnoreCase(cc)) {
                                 alpha=(int)(100 - ((100-alpha) * tempNumber) + 0.5f);
                              }
                           }
                           alpha = BitFlags.clamp(alpha, 0, 100);
                        } catch (NumberFormatException ex) {
                        }
                     }
                  } else if (nodeName.startsWith("red")) {
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode){
                              tintTemp=ParseUtil.parseLeadingInt(tempString, 0)/ 100f;
                           }
                           else{
                              tintTemp=Integer.parseInt(tempString)/ 100000f;

                           }
                           // The rest of the name is passed as the operation, so redOff passes Off
                           // and red passes an empty string.
                           color[0]=ColorMath.adjustChannel(color[0],nodeName.substring(3),tintTemp);
                        } catch (NumberFormatException ex) {
                        }
                     }
                  } else if (nodeName.startsWith("green")) {
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode){
                              tintTemp=ParseUtil.parseLeadingInt(tempString, 0)/ 100f;
                           }
                           else{
                              tintTemp=Integer.parseInt(tempString)/ 100000f;
                           }
                           color[1]=ColorMath.adjustChannel(color[1],nodeName.substring(5),tintTemp);
                        } catch (NumberFormatException ex) {
                        }
                     }
                  } else if (nodeName.startsWith("blue")) {
                     tempString = ((Element) n).attributeValue("val");
                     if (tempString != null) {
                        try {
                           if(percentMode){
                              tintTemp=ParseUtil.parseLeadingInt(tempString, 0)/ 100f;
                           }
                           else{
                              tintTemp=Integer.parseInt(tempString)/ 100000f;
                           }
                           color[2]=ColorMath.adjustChannel(color[2],nodeName.substring(4),tintTemp);
                        } catch (NumberFormatException ex) {
                        }
                     }
                  } else if ("gamma".equalsIgnoreCase(nodeName)){
                     for (int k1 = 0; k1 < 3; k1++) {

                        color[k1] = 255.0 * Math.pow(color[k1] / 255.0, 0.45);
                     }  
                     continue;
                  }
               }
            }
         }

         // Rounds as the pull path does: truncation, plus one only for a fraction above 0.5, then
         // clamping to 0-255.
         int[] i=new int[3];
         i[0] = (int) color[0];
         if (color[0] - i[0] > 0.5) {
            i[0] = (int) (color[0] + 0.5);
         }
         i[1] = (int) color[1];
         if (color[1] - i[1] > 0.5) {
            i[1] = (int) (color[1] + 0.5);
         }
         i[2] = (int) color[2];
         if (color[2] - i[2] > 0.5) {
            i[2] = (int) (color[2] + 0.5);
         }
         i[0] = (i[0] > 255) ? 255 : ((i[0] < 0) ? 0 : i[0]);
         i[1] = (i[1] > 255) ? 255 : ((i[1] < 0) ? 0 : i[1]);
         i[2] = (i[2] > 255) ? 255 : ((i[2] < 0) ? 0 : i[2]);

         // Lowered after clamping, as in the pull path, when the whiteLum marker survived.
         if(whiteLum){
            i[1]--;
         }

         return new Color(i[0], i[1], i[2]);
      }
      // A null input color skips all children and yields null.
      return null;
   }

   /**
    * Builds a transform effect from element's children with the alpha transforms left out.
    */
   public ColorScheme parseEffect(Element element){

      return buildEffect(element, false);
   }

   // Keep the transforms as an effect
   public ColorScheme buildEffect(Element element, boolean alpha){

      String colorVal = element.attributeValue("val");
      mapSchemeIndex(colorVal);
      IntList tempTransformTypes = new IntList();
      IntList tempTransformValues = new IntList();

      // Process the color-transforms.
      if (collectTransforms(element, tempTransformTypes, tempTransformValues,alpha) && tempTransformTypes.size()>0 && tempTransformValues.size()>0) {
         ColorScheme cs=new ColorScheme();
         cs.setData(null,null,tempTransformTypes.toArray(),tempTransformValues.toArray());
         return cs;
      }

      return null;
   }
   
   /**
    * Maps a scheme name, ignoring case, to the slot numbers described at m_schemeIndex; null and
    * unknown names leave -1. accent3 to accent6 take 8-11, after hlink at 6 and folHlink at 7.
    */
   private void mapSchemeIndex( String colorVal ) {
      
      m_schemeIndex = -1;
      if (colorVal != null ) {
         
         if ("phClr".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 0x20000;
         } else if ("bg1".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 0;
         } else if ("tx1".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 1;
         } else if ("bg2".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 2;
         } else if ("tx2".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 3;
         } else if ("accent1".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 4;
         } else if ("accent2".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 5;
         } else if ("accent3".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 8;
         } else if ("accent4".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 9;
         } else if ("accent5".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 10;
         } else if ("accent6".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 11;
         } else if ("hlink".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 6;
         } else if ("folHlink".equalsIgnoreCase(colorVal)) {
            m_schemeIndex = 7;
         }else if ("lt1".equalsIgnoreCase(colorVal)) { 
            m_schemeIndex = 0x10000;
         }else if ("dk1".equalsIgnoreCase(colorVal)) { 
            m_schemeIndex = 0x10001;
         }else if ("lt2".equalsIgnoreCase(colorVal)) { 
            m_schemeIndex = 0x10002;
         }else if ("dk2".equalsIgnoreCase(colorVal)) { 
            m_schemeIndex = 0x10003;
         }
         
      }
   }

   /**
    * Inverse of the slot numbers for 0-11 and 0x10000-0x10003, e.g. 8 gives accent3; -1, the phClr
    * value 0x20000 and any other number give null.
    */
   public String schemeNameOf( int schemeIndex ) {
      
      if (schemeIndex == -1 ) {
         
         return null;
         
      }
      
      String colorKey = null;
      
      switch ( schemeIndex ) {         
         case 0: colorKey = "bg1"; break;
         case 1: colorKey = "tx1"; break;
         case 2: colorKey = "bg2"; break;
         case 3: colorKey = "tx2"; break;
         case 4: colorKey = "accent1"; break;
         case 5: colorKey = "accent2"; break;
         case 6: colorKey = "hlink"; break;
         case 7: colorKey = "folHlink"; break;
         case 8: colorKey = "accent3"; break;
         case 9: colorKey = "accent4"; break;
         case 10: colorKey = "accent5"; break;
         case 11: colorKey = "accent6"; break;
         case 0x10000: colorKey = "lt1"; break;
         case 0x10001: colorKey = "dk1"; break;
         case 0x10002: colorKey = "lt2"; break;
         case 0x10003: colorKey = "dk2"; break;
      }
      
      return colorKey;
   }

   /**
    * Appends one code and one value per recognized child element, in document order, to the given
    * lists; other children are skipped. Returns true whenever element has at least one child
    * element, even if none was recognized, so callers also check the list sizes. alpha is reset to
    * 0 and, only when alphaTransparency is set, rebuilt from alpha, alphaOff and alphaMod with
    * clamping after each.
    */
   private boolean collectTransforms(Element element, IntList temp_transformTypes, IntList temp_transformValues, boolean alphaTransparency) {

      this.alpha = 0;
      String temp_cArgb = "";
      List list=element.elements();
      if(list!=null){
         int count = list.size();
         if (count > 0) {
            for (int i = 0; i < count; i++) {
               Element child = (Element) list.get(i);
               String nodeName = child.getName();

               int iTemp=0;
               // Values are taken as 1/100000 units; in percent mode the leading integer is
               // multiplied by 1000, so "25%" is stored as 25000. The codes match those of the
               // pull path's record mode.
               if("tint".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(0);
                  temp_transformValues.add(iTemp);
               }
               else if("shade".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(1);
                  temp_transformValues.add(iTemp);
               }
               else if("comp".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(2);
                  temp_transformValues.add(iTemp);
               }
               else if("inv".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(3);
                  temp_transformValues.add(iTemp);
               }
               else if("gray".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(4);
                  temp_transformValues.add(iTemp);
               }
               else if("gamma".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(26);
                  temp_transformValues.add(iTemp);
               }
               else if("invGamma".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(27);
                  temp_transformValues.add(iTemp);
               }
               else if("sat".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(11);
                  temp_transformValues.add(iTemp);
               }
               else if("satOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(12);
                  temp_transformValues.add(iTemp);
               }
               else if("satMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(13);
                  temp_transformValues.add(iTemp);
               }
               else if("hue".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(8);
                  temp_transformValues.add(iTemp);
               }
               else if("hueOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(9);
                  temp_transformValues.add(iTemp);
               }
               else if("hueMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(10);
                  temp_transformValues.add(iTemp);
               }
               else if("lum".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(14);
                  temp_transformValues.add(iTemp);
               }
               else if("lumOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(15);
                  temp_transformValues.add(iTemp);
               }
               else if("lumMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(16);
                  temp_transformValues.add(iTemp);
               }
               else if("red".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(17);
                  temp_transformValues.add(iTemp);
               }
               else if("redOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(18);
                  temp_transformValues.add(iTemp);
               }
               else if("redMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(19);
                  temp_transformValues.add(iTemp);
               }
               else if("green".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(20);
                  temp_transformValues.add(iTemp);
               }
               else if("greenOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(21);
                  temp_transformValues.add(iTemp);
               }
               else if("greenMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(22);
                  temp_transformValues.add(iTemp);
               }
               else if("blue".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(23);
                  temp_transformValues.add(iTemp);
               }
               else if("blueOff".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(24);
                  temp_transformValues.add(iTemp);
               }
               else if("blueMod".equalsIgnoreCase(nodeName)){
                  temp_cArgb=child.attributeValue("val");
                  if(percentMode) {
                     iTemp=ParseUtil.parseLeadingInt(temp_cArgb, 0)*1000;
                  } 
                  else {
                     iTemp=NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(25);
                  temp_transformValues.add(iTemp);
               }
               else if ("alpha".equalsIgnoreCase(nodeName) && alphaTransparency) {
                  temp_cArgb = child.attributeValue("val");
                  if (percentMode) {
                     iTemp = ParseUtil.parseLeadingInt(temp_cArgb, 0) * 1000;
                  } else {
                     iTemp = NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(5);
                  temp_transformValues.add(iTemp);
                  // Same formula as the pull path: val 40000 gives a transparency of 60.
                  alpha=(int)((1 - iTemp / 100000f) * 100 + 0.5f);
                  alpha=BitFlags.clamp(alpha,0,100);
               } else if ("alphaOff".equalsIgnoreCase(nodeName) && alphaTransparency) {
                  temp_cArgb = child.attributeValue("val");
                  if (percentMode) {
                     iTemp = ParseUtil.parseLeadingInt(temp_cArgb, 0) * 1000;
                  } else {
                     iTemp = NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(6);
                  temp_transformValues.add(iTemp);
                  alpha=(int)(alpha - iTemp / 100000f * 100 + 0.5f);
                  alpha=BitFlags.clamp(alpha,0,100);
               } else if ("alphaMod".equalsIgnoreCase(nodeName) && alphaTransparency) {
                  temp_cArgb = child.attributeValue("val");
                  if (percentMode) {
                     iTemp = ParseUtil.parseLeadingInt(temp_cArgb, 0) * 1000;
                  } else {
                     iTemp = NumberParser.parseInt(temp_cArgb, 0);
                  }
                  temp_transformTypes.add(7);
                  temp_transformValues.add(iTemp);
                  alpha=(int)(100 - ((100-alpha) * (iTemp / 100000f)) + 0.5f);
                  alpha=BitFlags.clamp(alpha,0,100);
               }
            }
            // true even if every child was ignored.
            return true; 
         }
      }
      return false;
   }
     

   /**
    * Applies a tint on the integer HSL scale: a positive tint t sets L to L * (1 - t) + 255 * t, a
    * negative one to L * (1 + t), keeping hue and saturation. Gray (100, 100, 100) with tint 0.4
    * gets L = 60 + 102 = 162 and becomes (162, 162, 162); with tint -0.25 it becomes (75, 75, 75).
    * A zero tint returns the input object itself.
    */
   public Color tintColor(Color cRgb, float tintTemp) {

      float blackPercentage = 0;
      float whitePercentage = 0;
      if (tintTemp == 0) {
         return cRgb;
      } else if (tintTemp > 0) {
         blackPercentage = 1.0f - tintTemp;
         whitePercentage = tintTemp;
      } else if (tintTemp < 0) {
         blackPercentage = 1.0f + tintTemp;
         whitePercentage = 0;
      }

      int[] ret = rgbToHsl(cRgb);
      return hslToColor(ret[0], ret[1], (int) (blackPercentage * ret[2] + (255 * whitePercentage)));
   }

   /**
    * Resolves a scheme name, alias or numeric theme index to a theme color. Without a color map
    * the name is only converted by toSchemeName; with a map, the alias-normalized name is looked
    * up first and, when present, the mapped value is converted instead. With bg1 mapped to lt1,
    * background1 becomes bg1, maps to lt1 and is fetched as lt1; "4" becomes accent1. No theme
    * means null.
    */
   public Color resolveScheme(String colorVal) {

      if (m_colorScheme != null) {
         String theme = colorVal;
         if(colorMap==null){
            theme = toSchemeName(colorVal);
            return m_colorScheme.getColor(theme);
         }
         String clrScheme = (String) colorMap.get(normalizeAlias(colorVal));
         if (clrScheme != null) {

            theme = toSchemeName(clrScheme);
            return m_colorScheme.getColor(theme);
         } else {
            theme = toSchemeName(colorVal);
            return m_colorScheme.getColor(theme);
         }
      } else {return null;}
   }

   /**
    * Shortens the long background and text names to the keys a color map uses; other names pass
    * through unchanged.
    */
   private String normalizeAlias(String colorVal) {

      if ("background1".equalsIgnoreCase(colorVal)) {
         colorVal = "bg1";
      } else if ("background2".equalsIgnoreCase(colorVal)) {
         colorVal = "bg2";
      } else if ("text1".equalsIgnoreCase(colorVal)) {
         colorVal = "tx1";
      } else if ("text2".equalsIgnoreCase(colorVal)) {
         colorVal = "tx2";
      }
      return colorVal;
   }

   /**
    * Converts aliases and numeric indices 0-11 to theme color names: bg1, light1 and 0 become lt1,
    * 4-9 become accent1 to accent6, 10 and 11 the hyperlink names. Unknown names such as accent3
    * come back unchanged.
    */
   private String toSchemeName(String colorVal) {

      if ("light1".equalsIgnoreCase(colorVal) || "bg1".equalsIgnoreCase(colorVal) || "0".equalsIgnoreCase(colorVal)) {
         colorVal = "lt1";
      } else if ("dark1".equalsIgnoreCase(colorVal) || "tx1".equalsIgnoreCase(colorVal) || "1".equalsIgnoreCase(colorVal)) {
         colorVal = "dk1";
      } else if ("light2".equalsIgnoreCase(colorVal) || "bg2".equalsIgnoreCase(colorVal) || "2".equalsIgnoreCase(colorVal)) {
         colorVal = "lt2";
      } else if ("dark2".equalsIgnoreCase(colorVal) || "tx2".equalsIgnoreCase(colorVal) || "3".equalsIgnoreCase(colorVal)) {
         colorVal = "dk2";
      } else if ("4".equalsIgnoreCase(colorVal)) {
         colorVal = "accent1";
      } else if ("5".equalsIgnoreCase(colorVal)) {
         colorVal = "accent2";
      } else if ("6".equalsIgnoreCase(colorVal)) {
         colorVal = "accent3";
      } else if ("7".equalsIgnoreCase(colorVal)) {
         colorVal = "accent4";
      } else if ("8".equalsIgnoreCase(colorVal)) {
         colorVal = "accent5";
      } else if ("9".equalsIgnoreCase(colorVal)) {
         colorVal = "accent6";
      } else if ("hyperlink".equalsIgnoreCase(colorVal) || "10".equalsIgnoreCase(colorVal)) {
         colorVal = "hlink";
      } else if ("followedHyperlink".equalsIgnoreCase(colorVal) || "11".equalsIgnoreCase(colorVal)) {
         colorVal = "folHlink";
      }
      return colorVal;
   }

   /**
    * Integer RGB to HSL with every component on 0-255, hue included, where a sixth of the wheel is
    * 42 and two thirds are 170. Pure red (255, 0, 0) gives l = (255 * 255 + 255) / 510 = 128, s =
    * 255 and, with d_b and d_g both 42, h = 0. Grays get s = 0 and h = 170.
    */
   private int[] rgbToHsl(Color cRgb)// 0-255 range

   {
      int r1, g1, b1, cMax, cMin, h1 = 0, s = 0, l = 0;
      int d_r, d_g, d_b;
      
      int max_Col=255;
      int seg_l_1=max_Col/6;
      int seg_l_3=max_Col*2/3;


      r1 = cRgb.getRed();
      g1 = cRgb.getGreen();
      b1 = cRgb.getBlue();

      cMax = Math.max(Math.max(r1, g1), b1);
      cMin = Math.min(Math.min(r1, g1), b1);


      // The added 255 rounds the average to nearest: max + min = 201 gives (201 * 255 + 255) / 510
      // = 101.
      l = ( ( ( cMax + cMin ) * max_Col ) + max_Col ) / ( 2 * max_Col );

      if ( cMax == cMin ) {

         s = 0;
         h1 = seg_l_3;
      }

      else {
         if ( l <= max_Col / 2 ) {
            s = ( ( ( cMax - cMin) * max_Col ) + ( ( cMax + cMin ) / 2) ) / ( cMax + cMin);
         }
         else {
            s  = ( ( (cMax - cMin ) * max_Col ) + ( ( 2 * max_Col - cMax - cMin ) / 2 ) ) / ( 2 * max_Col - cMax - cMin );
         }
         // Each d is the channel's distance below the maximum, scaled to a sixth of the wheel and
         // rounded: for (255, 0, 0), d_g = (255 * 42 + 127) / 255 = 42.
         d_r = (((( ( cMax - r1 ) * seg_l_1 ) + ( ( cMax - cMin ) / 2 ))) / ( cMax - cMin ));
         d_g = (((( ( cMax - g1 ) * seg_l_1 ) + ( ( cMax - cMin ) / 2 ))) / ( cMax - cMin ));
         d_b = (((( ( cMax - b1 ) * seg_l_1 ) + ( ( cMax - cMin ) / 2 ))) / ( cMax - cMin ));

         if ( r1 == cMax ) {

            h1 = d_b - d_g;

         }

         else if ( g1 == cMax ) {

            h1 = ( max_Col / 3 ) + d_r - d_b;
         }
         else  {
            h1 = ( seg_l_3 ) + d_g - d_r;
         }

         // Wraps the hue back into 0-255 after the subtraction or addition above.
         if ( h1  < 0 ) {
            h1 += max_Col;
         }

         if ( h1 > max_Col ) {

            h1 -= max_Col;
         }

      }
      return (new int[]{h1, s, l});

   }

   /**
    * Inverse of rgbToHsl on the same 0-255 scales; channels are capped at 255. A gray (s = 0)
    * copies l into all three channels. Otherwise q and p bound the channel range and hueToChannel
    * is sampled at h + 85, h and h - 85 for red, green and blue.
    */
   private Color hslToColor(int h1, int s, int l) {
      // values in 0-255 range
      int r, g, b;
      
      int max_RGB=255;
      int max_Sl=255;

      int h, p, q;

      if (s == 0) {
         r = l * max_RGB / max_Sl;
         g = l * max_RGB / max_Sl; // achromatic
         b = l * max_RGB / max_Sl;
      } else {
         if (l <= max_Sl / 2) {
            // q is the upper channel value: L (1 + S) for L up to 127 and L + S - L S above, each
            // product rescaled by 255 with rounding; p = 2L - q is the lower one.
            q = (l * ( max_Sl + s ) + ( max_Sl / 2 )) /max_Sl;
         }

         else {
            q = l + s - ( l * s + ( max_Sl / 2 ) ) / max_Sl;
         }

         p = 2 * l - q;
         h = h1;
         
         r = ( hueToChannel( p, q, h + max_Sl / 3 ) * max_RGB + ( max_Sl / 2) ) / max_Sl;
         g= ( hueToChannel( p, q, h ) * max_RGB + ( max_Sl / 2 ) ) / max_Sl;
         b= ( hueToChannel( p, q, h - max_Sl / 3 ) * max_RGB + ( max_Sl / 2 ) ) / max_Sl;

      }

      if (r > 255) {
         r = 255;
      }
      if (g > 255) {
         g = 255;
      }
      if (b > 255) {
         b = 255;
      }

      return new Color(r, g, b);
   }

   /**
    * Piecewise channel value for a hue position after one wrap into 0-255: rising from x to y over
    * the first 42 steps, y up to 126, falling back to x until 170, and x after that. With x = 1
    * and y = 255, h = 21 gives 1 + (254 * 21 + 21) / 42 = 1 + 127 = 128.
    */
   private int hueToChannel(int x, int y, int h)  {

      int max_RGB=255;
      int seg_l_1=max_RGB/6;
      int seg_l_3=max_RGB*2/3;
      int result;
      int tmp;
      
      if ( h < 0 ) {

         h += 255;
      }

      if ( h > max_RGB ) {
         h -= max_RGB;
      }

      if ( h < seg_l_1 ) {
         tmp = ( y - x ) * h ;
         tmp += seg_l_1 / 2;
         tmp /=  seg_l_1;
         result = x + tmp;
         return result;
      }

      if ( h < 255 / 2) {
         result = y ;
         return result;
      }

      if ( h < ( 255 * 2 / 3 ) ) {
         tmp = (y - x ) * ( seg_l_3 - h );
         tmp += seg_l_1 / 2;
         tmp /=  seg_l_1;
         result = x + tmp;
         return result;
      }

      return result = x ;

   }
   /** Get the color. */
   public Color getColor() {

      // Null until a parse resolves a color; the tree path's bgColor result is read through
      // getBackColor instead.
      return m_color;
   }

   /**
    * Record-mode effect of the last pull parse; null after compute-mode parses because reset()
    * clears it.
    */
   public ColorScheme getLastEffect(){

      return lastEffect;
   }

   /**
    * Set only by the pull path's prstClr branch.
    */
   public String getPresetName() {

      return presetName;
   }

   /**
    * Set only by the pull path's schemeClr branch, phClr included.
    */
   public String getSchemeName() {

      return schemeName;
   }

   /**
    * Only parseElement fills it, from a bgColor child.
    */
   public Color getBackColor() {

      return backColor;
   }

   /** Set the scheme index. */
   public void setSchemeIndex(int schemeIndex) {

      this.m_schemeIndex = schemeIndex;
   }

   /** Get the scheme index. */
   public int getSchemeIndex() {

      // -1 when no slot applies; m_schemeIndex describes the numbering.
      return m_schemeIndex;
   }

   /** 
    * Return the transparency percentage (0-100) read from the alpha transforms.
    */
   public int getAlpha() {

      return alpha;
   }

   /**
    * Reports alpha transforms of the pull path only; reset() clears the flag.
    */
   public boolean hasAlpha(){

      return hasAlpha;
   }

   /**
    * Blends a channel with white in linear space: the decoded channel times a plus (1 - a),
    * re-encoded with 0.45. c = 0 with a = 0.5 gives 0.5^0.45 * 255 + 0.5 ≈ 187, a = 1 returns
    * about c and a = 0 gives 255.
    */
   public int blendGamma(final int c, final float a) {
      return (int) (Math.pow ((Math.pow(c / 255.0,  (1.0/0.45)) * a + (1.0f - a)), 0.45) * 255 + 0.5);
   }

   private int applyChannel(int value,String channel,float modif){

      if(channel.length()==0){
         if(modif<0) {
            modif=0;
         }
         value=(int) (Math.pow(modif, 0.45)* 255 + 0.5);
      }
      else if("off".equalsIgnoreCase(channel)){
         modif=(float) (modif+Math.pow(value/ 255.0,2.2222222222222223));
         if(modif<0) {
            modif=0;
         }
         value=(int) (Math.pow(modif, 0.45)* 255 + 0.5);
      }
      else if("Mod".equalsIgnoreCase(channel)){
         if(modif<0) {
            modif=0;
         }
         value=(int) (value * Math.pow(modif, 0.45)+ 0.5);
      }
      if(value>255) {
         value=255;
      }

      return value;
   }

   public boolean isPercentMode(){
      return percentMode;
   }

   /**
    * Consulted only by parseElement for a resolved schemeClr.
    */
   public void setIgnoreScheme(boolean b){

      this.ignoreScheme=b;
   }

   public boolean isIgnoreScheme() {
      return ignoreScheme;
   }

   /**
    * Consulted only by the pull path, for sysClr and schemeClr.
    */
   public void setUseSystemColors(boolean b){

      this.useSystemColors=b;
   }

   /**
    * Type code from the last parseColor, -1 when no color child was found.
    */
   public int getParsedIndex(){

      return parsedIndex;
   }
   
   /**
    * Full effect including alpha, built only in record mode while style suppression is active;
    * reset() clears it.
    */
   public ColorScheme getEffect(){
      return effect;
   }
   
   /**
    * The value lasts until the next pull parse, whose reset() clears it.
    */
   public void setEffect (ColorScheme effect){
      this.effect = effect;
   }
   

   /** Whether the string holds at least one character. */
   public static boolean isNotEmpty(String s) {
      // Delegates to the hasText helper of the HTML export package's ColorParser, a different
      // class from this one despite the shared simple name.
      return app.export.html.ColorParser.hasText(s);
   }

   /** The first child element of that name, its case ignored, or null. */
   public static Node findChild(Node parent, String name) {
      // Delegates to the HTML export package's ColorParser.
      return app.export.html.ColorParser.findChild(parent, name);
   }

   /**
    * Releases the parse state and calls clear on the theme and the color map, which are the
    * objects passed in through init or the setters, so callers sharing them see them emptied. The
    * transform lists become null, so reset() and every later pull parse fail; the instance is not
    * meant to be used after this call.
    */
   public void dispose() {
	      this.m_color = null;
	      this.backColor = null;
	      
	      if(m_colorScheme != null){
	         this.m_colorScheme.clear();
	         m_colorScheme = null;
	      }
	      
	      if(colorMap != null){
	         this.colorMap.clear();
	         this.colorMap = null;
	      }
	      
	      indexedColors = null;
	      
	      if(transformTypes != null){
		      this.transformTypes.clear();
		      transformTypes = null;
	      }
	      
	      if(transformValues != null){
		      this.transformValues.clear();
		      transformValues = null;
	      }
	   }

}
