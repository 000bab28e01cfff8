package app.export.html;

import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;

import emo.doors.IntObjectTable;

import app.attrs.AttributeSet2;
import app.doc.util.MathUtil;
import app.export.io.DocUtil;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.numfmt.NumberParser;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;

// Applies CSS-style character attributes to a target attribute set.
public class CssAttributeApplier {



    private IntObjectTable fragmentById = new IntObjectTable(12);


    private Hashtable styleCache = new Hashtable(100);

    private Hashtable attributeMap = new Hashtable();



    private AttrStyleManager styleWriter;


    private WpDocument docContext;


    protected Hashtable fontObjects = new Hashtable();




    /**
     * Holds whether each capitalized font name counts as CJK.
     */
    protected Hashtable attributeCache = new Hashtable();



    protected Vector pageNames = new Vector();


    protected boolean fontLookupEnabled;


    protected boolean compatMode;


    protected String elementName;

    private IntList colorStack = new IntList();

    private IntList weightStack = new IntList();

    /**
     * Scratch border values, read after parseBorder and reset before it for every element.
     */
    private int borderStyleIndex;

    private Color borderColor;

    private float borderWidth;

    /**
     * Applies character-level CSS properties to the given attribute set.
     * Handles fonts, size, color, vertical alignment, decoration, effects, highlighting, borders, etc.
     */
    protected void applyCharAttributes(AttributeSet htmlAttrs, AttributeSet2 docAttrs, boolean isRoot, boolean isGuest, boolean stripMarkers) {
        String attrValue;


        // Any exception is logged and swallowed. Properties already applied stay in docAttrs, and
        // later ones are skipped.
        try {

            boolean hasHighlight=false;
            boolean isAdjust=false;

            //字体
            attrValue = (String) htmlAttrs.getAttribute("font");

            // In the shorthand, only the part before the first comma is used, and a "/line-height"
            // suffix is dropped from each token. Tokens ending in pt or px set the size, "bold"
            // sets bold, and every other token is taken as a font name. Markers are not stripped
            // here.
            if (ColorNames.hasValue(attrValue)) {

                int vi = attrValue.indexOf(",");
                if (vi > 0) {
                    attrValue = attrValue.substring(0, vi);

                }

                String[] values = ColorNames.splitValues(attrValue);
                for (String v : values) {

                    vi=v.indexOf("/");
                    if (vi > 0)
                        v = v.substring(0, vi);

                    if (v.endsWith("pt") || v.endsWith("px")) {
                        String size = v.substring(0, v.length() );
                        if (ColorNames.hasValue(size)) {
                            float f = ColorNames.toPoints(ColorNames.parseLength(size));
                            if (f < 1.0f) {
                                f = 1.0f;
                            } else if (f > 1638.0f) {
                                f = 1638.0f;
                            }
                            styleWriter.setFontSize(docAttrs,f);

                        }

                    } else if ("bold".equalsIgnoreCase(v)) {
                        styleWriter.setBold(docAttrs,true);

                    } else {
                        String fname=capitalize(v);
                        if (FontFileParseKit.isCJKFont(fname)) {
                            styleWriter.setUseEastAsiaFont(docAttrs,true);
                            styleWriter.setAsciiFont(docAttrs,fname);
                            styleWriter.setEastAsiaFont(docAttrs,fname);

                        } else {
                            styleWriter.setUseEastAsiaFont(docAttrs,false);
                            styleWriter.setAsciiFont(docAttrs,fname);
                        }

                    }
                }

            }



            // mso提供的扩展属性
            //上标下标
            attrValue = (String) htmlAttrs.getAttribute("mso-text-raise");
            // mso-text-raise must be read before font-size, because a nonzero percentage sets this
            // flag and font-size then enlarges its result by 44/29. The flag is set for raised and
            // lowered text alike.
            boolean isSub=false;
            if (ColorNames.hasValue(attrValue)) {
                if (stripMarkers)
                    attrValue = stripMarker(attrValue);
                if (attrValue.endsWith("%")) {
                    int percent = NumberParser.parseInt(attrValue.substring(0, attrValue.length() - 1), 0);
                    if(percent>0)
                    {
                        styleWriter.setVerticalPosition(docAttrs,1);
                        isSub=true;
                    }else if(percent<0)
                    {
                        styleWriter.setVerticalPosition(docAttrs,2);
                        isSub=true;
                    }

                } else {
                    // A raise that is not a percentage is stored raw under key -292 as the parsed
                    // length times 100, truncated toward zero. For example, 1.5 gives 150.
                    int keyoffset = -292;
                    float pt = ColorNames.parseLength(attrValue);
                    int halfpt = (int) (pt * 10000F / 100F);
                    SprmUtil.setAttribute(docAttrs, keyoffset, halfpt);

                }
            }

            attrValue = (String) htmlAttrs.getAttribute("font-size");
            if (ColorNames.hasValue(attrValue)) {
                if (stripMarkers)
                    attrValue = stripMarker(attrValue);
                // rem sizes are ignored entirely.
                if (!attrValue.endsWith("rem")) {
                    float fsize;
                    if (attrValue.endsWith("%")) {
                        String tempStr = attrValue.substring(0, attrValue.length() - 1);
                        // A percentage is taken relative to the current size only for a non-guest
                        // element whose attributes already hold key -304. Otherwise the base is
                        // 12, so 150% gives 18 before toPoints. A percentage that cannot be parsed
                        // counts as 100%.
                        if (!isGuest && SprmUtil.hasAttribute(docAttrs,-304)) {
                            float size = styleWriter.getFontSize(docAttrs) * NumberParser.parseInt(tempStr, 100) / 100F;
                            fsize = ColorNames.toPoints(size);
                        }  else {
                            fsize= ColorNames.toPoints(12 * NumberParser.parseInt(tempStr, 100) / 100F);

                        }

                    } else {

                        // Only the first space-separated token is parsed, and 10 is used when it
                        // cannot be read.
                        int i = attrValue.indexOf(" ");
                        if (i > 0)
                            attrValue = attrValue.substring(0, i);


                        fsize =ColorNames.toPoints(ColorNames.parseLengthOr(attrValue, 10F));

                    }

                    if(isSub)
                    {
                        // Worked number: a 10pt font-size with a nonzero raise percentage becomes
                        // about 15.17pt. The 1..1638 clamp below runs after this scaling.
                        fsize=fsize*44f/29f;
                    }



                    // Every size path clamps to the same 1..1638 range.
                    if (fsize < 1.0f) {
                        fsize = 1.0f;
                    } else if (fsize > 1638.0f) {
                        fsize = 1638.0f;
                    }

                    // font-size sets both the normal and the bidi size. mso-ansi-font-size and
                    // mso-bidi-font-size are read afterwards, so they override one side each.
                    styleWriter.setFontSize(docAttrs, fsize);
                    styleWriter.setBidiFontSize(docAttrs, fsize);

                }
            }

            //表示非unicode范围内的字体尺寸
            attrValue = (String)htmlAttrs.getAttribute("mso-ansi-font-size");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                float pt= ColorNames.parseLengthOr( attrValue,10);
                float f=ColorNames.toPoints(pt);
                if (f < 1.0f) {
                    f = 1.0f;
                } else if (f > 1638.0f) {
                    f = 1638.0f;
                }
                styleWriter.setFontSize(docAttrs, f);

            }

            attrValue = (String)htmlAttrs.getAttribute("mso-bidi-font-size");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                float pt=ColorNames.parseLengthOr(attrValue,10);

                float f=ColorNames.toPoints(pt);
                if (f < 1.0f) {
                    f = 1.0f;
                } else if (f > 1638.0f) {
                    f = 1638.0f;
                }

                styleWriter.setBidiFontSize(docAttrs, f);

            }


            //css-2.1提供的扩展属性
            attrValue = (String) htmlAttrs.getAttribute("font-family");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                // Only the first family in the list is used. A later mso-ascii, mso-fareast or
                // mso-bidi family overrides its own slot.
                int idx=attrValue.indexOf(",");
                if(idx>0)
                {
                    attrValue=attrValue.substring(0,idx);
                }

                String fname=capitalize(attrValue);
                int fvalueType=0;

                // Results are memoized per capitalized font name in attributeCache and never
                // evicted here. A name judged once keeps that answer even if fontObjects changes
                // later.
                Boolean isCJKFont = (Boolean) attributeCache.get(fname);
               if(isCJKFont==null)
                {
                   if (fontLookupEnabled
                           ) {

                       // Only with font lookup enabled are the font's charset flags checked first.
                       // The name-based test is the fallback when the flags show no CJK charset or
                       // the font is unknown.
                       FontFileInfo font = (FontFileInfo) fontObjects.get(fname);
                       if (font != null) {
                           isCJKFont = FontUtils.hasCJKCharset(font.getCharsetFlags());
                           if (!isCJKFont)
                               isCJKFont = FontFileParseKit.isCJKFont(fname);
                       } else {
                           isCJKFont=FontFileParseKit.isCJKFont(fname);
                       }

                   }else {
                       isCJKFont=FontFileParseKit.isCJKFont(fname);
                   }

                   attributeCache.put(fname, isCJKFont);
               }



                if (isCJKFont) {
                    styleWriter.setUseEastAsiaFont(docAttrs, true);
                    styleWriter.setAsciiFont(docAttrs, fname);
                    styleWriter.setEastAsiaFont(docAttrs, fname);

                } else {
                    styleWriter.setUseEastAsiaFont(docAttrs, false);
                    styleWriter.setAsciiFont(docAttrs, fname);
                }
                // pageNames collects each font name once, in first-seen order, and only while font
                // lookup is enabled.
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }


            attrValue = (String) htmlAttrs.getAttribute("mso-ascii-font-family");
            if(ColorNames.hasValue(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setAsciiFont(docAttrs, fname);
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }

            attrValue = (String) htmlAttrs.getAttribute("mso-fareast-font-family");
            if(ColorNames.hasValue(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setEastAsiaFont(docAttrs, fname);
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }
            }

            attrValue = (String) htmlAttrs.getAttribute("mso-bidi-font-family");
            if(ColorNames.hasValue(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setBidiFont(docAttrs, fname);

                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }




            //颜色
            attrValue = (String)htmlAttrs.getAttribute("mso-color-alt");
            // mso-color-alt wins over color; color is read only when mso-color-alt is empty.
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyColor(attrValue, docAttrs);
            }else {

                attrValue = (String) htmlAttrs.getAttribute("color");
                if (ColorNames.hasValue(attrValue)) {
                    if (stripMarkers)
                        attrValue = stripMarker(attrValue);
                    applyColor(attrValue, docAttrs);
                }
            }


            //是否可见
            attrValue = (String)htmlAttrs.getAttribute("display");
            // display:none hides the text, and any other display value leaves the hidden state as
            // it was. A root element that is not a guest and has no display value is explicitly
            // made visible.
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("none".equals(attrValue)){
                    styleWriter.setHidden(docAttrs,true);
                }

            }else if(!isGuest&&isRoot){
                styleWriter.setHidden(docAttrs,false);
            }


            //是否隐藏
            attrValue = (String) htmlAttrs.getAttribute("mso-hide");
            // Read after display, so mso-hide overrides it. "all" hides the text and any other
            // value shows it.
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("all".equals(attrValue)){
                    styleWriter.setHidden(docAttrs,true);
                }else {
                    styleWriter.setHidden(docAttrs,false);
                }
            }





            //小型大写字母
            attrValue = (String) htmlAttrs.getAttribute("font-variant");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                // Caps style 1 comes from small-caps and 2 from uppercase. A value that does not
                // match resets the style to 0 only if the other property has not set its own
                // style. So font-variant:normal keeps uppercase, and the reverse holds too.
                if(attrValue.equals("small-caps")){
                    styleWriter.setCapsStyle(docAttrs,1);
                }else {
                    if(styleWriter.getCapsStyle(docAttrs)!=2){
                        styleWriter.setCapsStyle(docAttrs,0);
                    }
                }
            }


            //大小写转换
            attrValue = (String) htmlAttrs.getAttribute("text-transform");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("uppercase".equals(attrValue)){
                    styleWriter.setCapsStyle(docAttrs,2);
                }else {
                    if(styleWriter.getCapsStyle(docAttrs)!=1){
                        styleWriter.setCapsStyle(docAttrs,0);
                    }
                }
            }
            //字符间距
            attrValue = (String) htmlAttrs.getAttribute("letter-spacing");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                // Stored raw under key -293 as the parsed length times 100, truncated. For
                // example, 0.5 gives 50.
                int keyoffset = -293;
                float pt = ColorNames.parseLength(attrValue);
                int twip = (int) (pt * 10000F / 100F);
                SprmUtil.setAttribute(docAttrs,keyoffset,twip);
            }





            //mso-highlight
            attrValue=(String)htmlAttrs.getAttribute("mso-highlight");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                // hasHighlight is passed to applyBackground below for non-root elements.
                Color c=ColorNames.parseColor(attrValue);
                styleWriter.setHighlight(docAttrs,c);
                hasHighlight=true;

            }



            //mso-font-width
            attrValue=(String)htmlAttrs.getAttribute("mso-font-width");
            if(ColorNames.hasValue(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if(attrValue.endsWith("%"))
                {
                    // Only percentages are used. A number that cannot be parsed gives 100%, so
                    // 1.0; 150% gives 1.5.
                    int percent= NumberParser.parseInt(attrValue.substring(0,attrValue.length()-1),100);
                    styleWriter.setCharScale(docAttrs,(float)percent/100f);

                }

            }



            //mso-ansi-language
            attrValue=(String)htmlAttrs.getAttribute("mso-ansi-language");
            if (ColorNames.hasValue(attrValue)) {
                // Language values are not passed through stripMarker. A code that maps below 0 is
                // ignored.
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                    styleWriter.setAsciiLanguage(docAttrs,lcid);
            }

            attrValue=(String)htmlAttrs.getAttribute("mso-fareast-language");
            if (ColorNames.hasValue(attrValue)) {
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                   styleWriter.setEastAsiaLanguage(docAttrs,lcid);
            }

            attrValue=(String)htmlAttrs.getAttribute("mso-bidi-language");
            if (ColorNames.hasValue(attrValue)) {
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                    styleWriter.setBidiLanguage(docAttrs,lcid);
            }


            attrValue = (String) htmlAttrs.getAttribute("mso-font-kerning");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                float pt= ColorNames.parseLength(attrValue);
                // Zero is kept as zero. Any other value below 1, negatives included, becomes 1,
                // and values above 1638 become 1638.
                if ( pt < 1F && pt != 0.0F)
                    pt = 1.0f;
                else if (pt > 1638.0f)
                    pt = 1638.0f;

                styleWriter.setKerning(docAttrs,pt);

            }


            // text-effect


            attrValue = (String) htmlAttrs.getAttribute("text-effect");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)
                    attrValue = stripMarker(attrValue);

                for (String attr : ColorNames.splitValues(attrValue)) {
                    if("none".equals(attrValue)) {

                        // When the style already defines key -296, only the emboss, engrave and
                        // outline flags are cleared, which keeps its other bits. Otherwise the raw
                        // value is reset to 0.
                        if(SprmUtil.hasStyleAttribute(docAttrs,-296,docContext)){
                            styleWriter.setEmboss(docAttrs,false); //凸版印刷
                            styleWriter.setEngrave(docAttrs,false); //刻版印刷
                            styleWriter.setOutline(docAttrs,false); //轮廓文字

                        }else{
                            SprmUtil.setAttribute(docAttrs,-296,0);

                        }

                        break;
                    }
                    if("emboss".equals(attrValue)) {//凸版印刷
                        SprmUtil.setAttribute(docAttrs,-296,244);
                        break;

                    }

                    if("engrave".equals(attrValue)) {//刻版印刷
                        SprmUtil.setAttribute(docAttrs,-296,248);
                        break;

                    }

                    if("outline".equals(attrValue)) {//轮廓文字
                        SprmUtil.setAttribute(docAttrs,-296,226);
                        break;

                    }

                }
            }

            //text-shadow css3
            attrValue = (String) htmlAttrs.getAttribute("text-shadow");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)
                    attrValue = stripMarker(attrValue);
                if("auto".equals(attrValue)) {

                    // "auto" turns shadow on and any other value turns it off. When key -296 comes
                    // from the style, only the shadow flag is toggled; otherwise a fixed raw value
                    // is written.
                    if(SprmUtil.hasStyleAttribute(docAttrs,-296,docContext)){
                        styleWriter.setShadow(docAttrs,true); //阴影文字

                    }else{
                        SprmUtil.setAttribute(docAttrs,-296,209);

                    }
                }
                else{
                    if(SprmUtil.hasStyleAttribute(docAttrs,-296,docContext)){
                        styleWriter.setShadow(docAttrs,false); //阴影文字

                    }else{
                        SprmUtil.setAttribute(docAttrs,-296,16);

                    }

                }
            }


            //layout-grid-mode
            attrValue = (String) htmlAttrs.getAttribute("layout-grid-mode");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                // The first "line" or "both" token decides, and other tokens are skipped.
                String[] values=ColorNames.splitValues(attrValue);
                for(String ss:values)
                {
                    if("line".equals(ss))
                    {
                        styleWriter.setSnapToGrid(docAttrs,false);
                        break;
                    }
                    if("both".equals(ss))
                    {
                        styleWriter.setSnapToGrid(docAttrs,true);
                        break;
                    }
                }

            }

             //font-emphasize
            attrValue = (String) htmlAttrs.getAttribute("font-emphasize");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                // Any value starting or ending with "dot", or exactly "accent", sets emphasis mark
                // 1. Every other value clears it.
                if(attrValue.startsWith("dot")||attrValue.endsWith("dot")||"accent".equals(attrValue)) {
                    styleWriter.setEmphasisMark(docAttrs, 1);

                }else {

                    styleWriter.setEmphasisMark(docAttrs, 0);
                }

            }








            //加粗
            attrValue = (String) htmlAttrs.getAttribute("font-weight");
            // font-weight drives both applyBoldWeight and applyBold, while the mso-ansi and
            // mso-bidi forms each drive only one of them. Being read after the font shorthand,
            // these override its "bold".
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBoldWeight(attrValue,docAttrs);
                applyBold(attrValue,docAttrs);
            }


            attrValue = (String) htmlAttrs.getAttribute("mso-ansi-font-weight");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBoldWeight(attrValue,docAttrs);

            }

            attrValue = (String) htmlAttrs.getAttribute("mso-bidi-font-weight");
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBold(attrValue,docAttrs);
            }

              //斜体
            attrValue = (String) htmlAttrs.getAttribute("font-style");
            // This follows the same split as the weights: font-style sets both,
            // mso-ansi-font-style sets only applyItalic, and mso-bidi-font-style sets only
            // applyItalicSlant.
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalic(attrValue,docAttrs);
                applyItalicSlant(attrValue,docAttrs);
            }


            attrValue = (String)htmlAttrs.getAttribute("mso-ansi-font-style");
            if(ColorNames.hasValue(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalic(attrValue,docAttrs);
            }

            attrValue = (String)htmlAttrs.getAttribute("mso-bidi-font-style");
            if(ColorNames.hasValue(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalicSlant(attrValue,docAttrs);
            }

            //线划线
            attrValue=(String)htmlAttrs.getAttribute("text-decoration");
            if(ColorNames.hasValue(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] values=ColorNames.splitValues(attrValue);
                for(String ss:values)
                {

                    // "none" clears both underline and strike and stops. Otherwise tokens add up,
                    // so "underline line-through" sets both.
                    if("none".equals(ss))
                    {
                        styleWriter.setUnderlineType(docAttrs,0);
                        styleWriter.setStrikeType(docAttrs,0);
                        break;
                    }
                    if("underline".equals(ss))
                    {
                        styleWriter.setUnderlineType(docAttrs,2);
                    }else if("line-through".equals(ss))
                    {
                        styleWriter.setStrikeType(docAttrs,1);
                    }
                }
            }

            //删除线
            attrValue = (String)htmlAttrs.getAttribute("text-line-through");

            // This is read after text-decoration. "double" sets strike type 2, and any other value
            // clears the strike, including one set by line-through.
            if(ColorNames.hasValue(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("double".equals(attrValue))
                {
                    styleWriter.setStrikeType(docAttrs,2);
                }else {
                    styleWriter.setStrikeType(docAttrs,0);

                }
            }


            //下划线
            attrValue=(String)htmlAttrs.getAttribute("text-underline");
            if(ColorNames.hasValue(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] values=ColorNames.splitValues(attrValue);
                for(String ss:values)
                {
                    boolean isfound=false;
                    // A token found in underlineStyles sets the underline type to its index. Any
                    // other token is treated as a color: "windowtext" clears the color to null,
                    // and an unparseable color is ignored.
                    for(int i=0,len=BorderWidths.underlineStyles.length;i<len;i++)
                    {
                        if(BorderWidths.underlineStyles[i].equals(ss))
                        {
                            isfound=true;
                            styleWriter.setUnderlineType(docAttrs, i);
                            break;
                        }
                    }

                   if(!isfound)
                   {
                       if( "windowtext".equals(ss))
                       {
                           styleWriter.setUnderlineColor(docAttrs, null);

                       }else {
                           Color c = ColorNames.parseColor(ss);
                           if (c != null)
                              styleWriter.setUnderlineColor(docAttrs, c);

                       }
                   }
                }
            }

            attrValue = (String) htmlAttrs.getAttribute("vertical-align");
            if (ColorNames.hasValue(attrValue)) {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] attrs = ColorNames.splitValues(attrValue);
                for (String a : attrs) {
                    // The first super, sub or baseline token wins. Being read last, it overrides
                    // the position set from mso-text-raise.
                    if ("super".equals(a)) {

                        styleWriter.setVerticalPosition(docAttrs,1);
                        break;

                    } else if ("sub".equals(a)) {

                        styleWriter.setVerticalPosition(docAttrs,2);
                        break;

                    } else if ("baseline".equals(a)) {

                      styleWriter.setVerticalPosition(docAttrs,0);

                        break;

                    }
                }
            }

            // 非根节点才处理边框和背景色
            if(!isRoot) {


                applyBackground(htmlAttrs, docAttrs,true,hasHighlight,stripMarkers);

                isAdjust=false;

                // These fields are read after parseBorder returns. They are reset first so that
                // values from an earlier element do not carry over; -1 and null mean "not given".
                borderStyleIndex = -1;
                borderColor = null;
                borderWidth = -1f;


                // The shadow is added to the border already in docAttrs before any border property
                // is parsed. isAdjust also reaches parseBorder, so this block must stay first.
                attrValue= (String) htmlAttrs.getAttribute("mso-border-shadow");
                if (ColorNames.hasValue(attrValue)) {
                    if(stripMarkers)attrValue = stripMarker(attrValue);

                    if ("yes".equalsIgnoreCase(attrValue)
                            ) {

                        short[] bds = styleWriter.getCharBorder(docAttrs);

                        isAdjust=true;
                        short[] nbds=styleWriter.withShadow(bds,true);

                        styleWriter.setCharBorder(docAttrs,nbds);



                    }
                }

                // Only the first of mso-border-alt, mso-border-top-alt, border-top and border that
                // holds a value is used. The top edge stands for the whole character border.
                attrValue = (String) htmlAttrs.getAttribute("mso-border-alt");
                if (ColorNames.hasValue(attrValue)) {
                    if(stripMarkers)attrValue = stripMarker(attrValue);
                    parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                    short[] bds = null;

                    bds = styleWriter.withBorderStyle(borderStyleIndex, bds);

                    bds = styleWriter.withBorderWidth(borderWidth, bds);

                    bds = styleWriter.withBorderColor(borderColor, bds);

                    styleWriter.applyCharBorder(docAttrs, bds);

                    // When the style has a different paired style, a copy of the border array gets
                    // that style and is applied as the compound border. Cloning keeps the array
                    // already passed to applyCharBorder unchanged.
                    int tbstyle = MathUtil.getPairedStyle(borderStyleIndex);
                    if (tbstyle != borderStyleIndex) {

                        bds = (short[]) bds.clone();

                        styleWriter.withBorderStyle(tbstyle, bds);

                        styleWriter.applyCompoundBorder(docAttrs, bds);

                    }
                } else {

                    attrValue = (String) htmlAttrs.getAttribute("mso-border-top-alt");
                    if (ColorNames.hasValue(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);
                        parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                        short[] bds = null;

                        bds =styleWriter.withBorderStyle(borderStyleIndex, bds);

                        bds = styleWriter.withBorderWidth(borderWidth, bds);

                        bds = styleWriter.withBorderColor(borderColor, bds);

                        styleWriter.applyCharBorder(docAttrs, bds);

                        // For the top-edge forms the compound border is written only when
                        // mso-border-shadow said "yes". mso-border-alt and border always write it.
                        if (isAdjust) {

                            int tbstyle = MathUtil.getPairedStyle(borderStyleIndex);
                            if (tbstyle != borderStyleIndex) {

                                bds = (short[]) bds.clone();

                                bds =styleWriter.withBorderStyle(tbstyle, bds);

                                styleWriter.applyCompoundBorder(docAttrs, bds);

                            }

                        }

                    } else {
                        attrValue = (String) htmlAttrs.getAttribute("border-top");
                        if (ColorNames.hasValue(attrValue)) {

                            if(stripMarkers)attrValue = stripMarker(attrValue);
                            parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);
                            short[] bds = null;

                            bds =styleWriter.withBorderStyle(borderStyleIndex, bds);

                            bds = styleWriter.withBorderWidth(borderWidth, bds);

                            bds = styleWriter.withBorderColor(borderColor, bds);

                            styleWriter.applyCharBorder(docAttrs, bds);

                            if (isAdjust) {

                                int tbstyle = MathUtil.getPairedStyle(borderStyleIndex);
                                if (tbstyle != borderStyleIndex) {

                                    bds = (short[])bds.clone();

                                    bds = styleWriter.withBorderStyle(tbstyle,bds);

                                    styleWriter.applyCompoundBorder(docAttrs, bds);

                                }

                            }


                        } else {
                            attrValue = (String) htmlAttrs.getAttribute("border");
                            if (ColorNames.hasValue(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                                short[] bds = null;

                                bds =styleWriter.withBorderStyle(borderStyleIndex, bds);

                                bds = styleWriter.withBorderWidth(borderWidth, bds);

                                bds = styleWriter.withBorderColor(borderColor, bds);

                                styleWriter.applyCharBorder(docAttrs, bds);

                                int tbstyle = MathUtil.getPairedStyle(borderStyleIndex);
                                if (tbstyle != borderStyleIndex) {

                                    bds = (short[])bds.clone();

                                    styleWriter.withBorderStyle(tbstyle,bds);

                                    styleWriter.applyCompoundBorder(docAttrs, bds);

                                }


                            }
                        }
                    }

                }


                if (!isGuest) {
                  //适应文字宽度
                    attrValue = (String) htmlAttrs.getAttribute("mso-text-fit-id");
                    // Text fit needs a nonzero id and a positive width. The width is in twentieths
                    // of a point, so 36pt gives 720.
                    if (ColorNames.hasValue(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);

                        int id = NumberParser.parseInt(attrValue, 0);
                        if (id != 0) {
                            attrValue = (String) htmlAttrs.getAttribute("text-fit");
                            if (ColorNames.hasValue(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                float pt = ColorNames.parseLengthOr(attrValue, 0);
                                int twip=(int)(pt*20F);
                                if(twip>0) {
                                    styleWriter.setTextFitId(docAttrs,id);
                                   styleWriter.setTextFitWidth(docAttrs,(short)twip);
                                }


                            }
                        }
                    }

                    //text-combine
                    attrValue = (String) htmlAttrs.getAttribute("text-combine");
                    if (ColorNames.hasValue(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);

                        // Combining needs "lines" plus a nonzero mso-text-combine-id. When no
                        // brackets are given, brackets are set to 0.
                        if ("lines".equalsIgnoreCase(attrValue)) {
                            attrValue = (String) htmlAttrs.getAttribute("mso-text-combine-id");
                            if (ColorNames.hasValue(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                int id = NumberParser.parseInt(attrValue, 0);
                                if ( id != 0) {

                                    styleWriter.setCombineMode(docAttrs,2);
                                    styleWriter.setCombineId(docAttrs,id);


                                    attrValue = (String) htmlAttrs.getAttribute("mso-text-combine-brackets");
                                    if (ColorNames.hasValue(attrValue)) {
                                        if(stripMarkers)attrValue = stripMarker(attrValue);
                                        styleWriter.setCombineBrackets(docAttrs,DocUtil.parseBrackets(attrValue));
                                    }else{
                                        styleWriter.setCombineBrackets(docAttrs,0);
                                    }


                                }
                            }
                        }
                    }

                }

            }


        } catch (Exception ex) {
            ObjectLayouter.logException(ex);

        }



    }




}
