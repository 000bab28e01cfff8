package ooxml.chart;

import app.chart.data.ChartUtil;
import app.format.presets.FormatConstants;
import app.numfmt.FormatTypeParser;
import app.numfmt.NumberParser;
import app.office.common.TextUtil;
import app.export.biff.SheetRecordParser;
import app.office.kit.KitUtil;
import app.office.ooxml.AttributeValues;
import app.office.ooxml.ChartTheme;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.style2.SprmUtil;
import app.chart.style2.CharacterStyle;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

/**
 * Reads chart markup from an XmlPullParser and writes what it finds as attributes of chart chartId
 * in document, keyed by an object type and an item index (-1 for the object itself).
 */
public class ChartDocument implements Callable {

    private AttrTable defaultFormat;
    private int chartId;
    private DoorData document;
    private ChartTheme listener;
    private DrawingContext chartContext;
    private CharacterStyle baseStyle;
    private boolean autoTitle2;
    private int chartType = 2;
    private Vector seriesList;
    private float fontScale2 = 1.0F;
    private int minIndex = Integer.MAX_VALUE;
    private int defaultValue = Integer.MAX_VALUE;
    private boolean autoFormat;
    private String lastFormat;
    private int anchorY;
    private HashMap accentTextStyles;
    private float leftMargin = -1.0F;
    private float borderWidth = -1.0F;
    private float fontScale = -1.0F;
    private float bottomMargin = -1.0F;
    private boolean hasLegend;
    /**
     * Gray fallback for lines with no explicit colour on objects other than 655360.
     */
    private int defaultTextColor = new Color(134, 134, 134).getRGB();
    private String[] axisNames;
    private String chartTitleText;
    private boolean autoTitle;
    private boolean hasBoldAttr;
    private int parseLine(XmlPullParser parser, int objectType, int index) throws Exception {
        // Line width in points (EMU / 12700)
        float lineWidth = NumberParser.parseFloat(parser.getAttributeValue("w"), 0.75F) / 12700.0F;
        int lineStyle;
        // Width bands in points: up to 0.25 gives 1, up to 1.12 gives 2, up to 1.87 gives 3, above
        // that 4. Example: w="19050" is 1.5 pt, so style 3. Chart type 10 with no w attribute
        // jumps straight to 4.
        if (lineWidth <= 1.12f) {
            if (chartType == 10 && parser.getAttributeValue("w") == null) {
                lineStyle = 4;
            } else if (lineWidth <= 0.25) {
                lineStyle = 1;
            } else {
                lineStyle = 2;
            }
        } else if (lineWidth <= 1.87f) {
            lineStyle = 3;
        } else {
            lineStyle = 4;
        }

        int lineMode = 2;
        int lineDash = 1;
        Color lineColor = null;

        // Consumes everything up to the matching </ln>, so the parser must sit on <ln>. Later
        // fills and dashes overwrite earlier ones.
        while (true) {
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("ln")) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("solidFill")) {
                ColorParser colorParser = this.chartContext.getModel();
                colorParser.parse(parser, null, -1, false, false);
                lineColor = colorParser.getColor();
                continue;
            }

            if (parser.equalsName("pattFill")) {
                String val = parser.getAttributeValue("prst");
                if ("pct50".equalsIgnoreCase(val)) {
                    lineDash = 6;
                } else if ("pct75".equalsIgnoreCase(val)) {
                    lineDash = 7;
                } else if ("pct25".equalsIgnoreCase(val)) {
                    lineDash = 8;
                }
                // Drains the whole pattFill so only fgClr sets the colour; any other child colour
                // is skipped.
                while (true) {
                    if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("pattFill")) {
                        break;
                    }
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("fgClr")) {
                        ColorParser colorParser = this.chartContext.getModel();
                        colorParser.parse(parser, null, -1, false, false);
                        lineColor = colorParser.getColor();
                    }
                }
                continue;
            }
            if (parser.equalsName("noFill")) {
                lineMode = 1;
                continue;
            }

            if (parser.equalsName("prstDash")) {
                String dashVal = parser.getAttributeValue("val");
                if ("sysDot".equalsIgnoreCase(dashVal) || "sysDash".equalsIgnoreCase(dashVal)) {
                    lineDash = 3;
                } else if ("lgDash".equalsIgnoreCase(dashVal) || "dash".equalsIgnoreCase(dashVal)) {
                    lineDash = 2;
                } else if ("lgDashDot".equalsIgnoreCase(dashVal) || "dashDot".equalsIgnoreCase(dashVal)) {
                    lineDash = 4;
                } else if ("lgDashDotDot".equalsIgnoreCase(dashVal)) {
                    // Any other prstDash value keeps lineDash at 1.
                    lineDash = 5;
                }
            }
        }

        // No record is created for this case: no colour given and no noFill. Callers receive -1
        // instead of a record.
        if (objectType == 262144 && index == -1 && lineColor == null && lineMode == 2) {
            return -1;
        }

        int colorVal = Integer.MAX_VALUE;
        if (lineColor == null) {
            if (objectType == 655360) {
                int packed = CommonKit.getPackedIndexAttribute(this.document, this.chartId, 655360, index, 16243);
                // High 16 bits hold the kind, low 16 bits the sub index
                int typeBits = packed >> 16;
                int subIndex = packed & 0xffff;
                // Only these kind/sub-index pairs take the series colour. Example: packed
                // 0x00020006 gives kind 2, sub index 6, so colorVal stays Integer.MAX_VALUE unless
                // the accent lookup below replaces it.
                if ((typeBits == 2 && subIndex != 6) || (typeBits == 4 && subIndex != 0) || (typeBits == 7 && subIndex != 2)) {
                    colorVal = resolveSeriesColor(index);
                } else {
                    colorVal = Integer.MAX_VALUE;
                }
            } else {
                colorVal = this.defaultTextColor;
            }

            // The theme accent wins over both fallbacks above, even the Integer.MAX_VALUE one.
            // Index 0 looks up "accent1", index 2 "accent3".
            if (this.listener != null && objectType == 655360 && index != -1) {
                Color color = this.chartContext.getModel().resolveScheme("accent".concat(String.valueOf(index + 1)));
                if (color != null) {
                    colorVal = color.getRGB();
                }
            }
        } else {
            colorVal = lineColor.getRGB();
        }

        return ChartUtil.createRangeRecord(this.document, lineMode, lineDash, lineStyle, colorVal);
    }
    private void parseTextBody(XmlPullParser parser, int objectType, int index) throws Exception {
        // Works on a copy so that run properties never change the shared baseStyle. Every
        // defRPr/endParaRPr edits this same copy, so their settings add up, and the last returned
        // style is the one used.
        CharacterStyle currentStyle = (CharacterStyle) this.baseStyle.clone();
        CharacterStyle textStyle = currentStyle;

        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("txPr")) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("bodyPr")) {
                parseBodyPr(parser, objectType, index);
                continue;
            }
            if (parser.equalsName("pPr")) {
                // Paragraph alignment is stored only for these four object types. An algn value
                // not found in ALIGN_VALUES is ignored.
                if (objectType == 851968 || objectType == 786432 || objectType == 655360 || objectType == 327680) {
                    String algn = parser.getAttributeValue("algn");
                    if (algn != null) {
                        int align = KitUtil.indexOf(AttributeValues.ALIGN_VALUES, algn);
                        if (align != -1) {
                            CommonKit.setIndexSubAttribute(this.document, this.chartId, objectType, index, 26, -259, align);
                        }
                    }
                }
                continue;
            }
            if (parser.equalsName("defRPr") || parser.equalsName("endParaRPr")) {
                textStyle = parseRunProperties(parser, currentStyle, objectType);
            }
        }

        // Text properties of type 196608 become the base for every later text body and are not
        // written as a style index.
        if (objectType == 196608) {
            this.baseStyle = textStyle;
            this.autoTitle2 = true;
            return;
        }

        int styleIndex = SprmUtil.toStyleIndex(textStyle, this.defaultFormat);
        if (index == -1) {
            // A text body with no object and no index has its style index kept in anchorY and not
            // written to the document.
            if (objectType == -1) {
                this.anchorY = styleIndex;
            } else {
                CommonKit.setAttribute(this.document, this.chartId, objectType, 10, styleIndex);
            }
        } else {
            CommonKit.setIndexAttribute(this.document, this.chartId, objectType, index, 10, styleIndex);
            // Indexed 655360 styles are also kept by index in accentTextStyles.
            if (objectType == 655360) {
                this.accentTextStyles.put(index, textStyle);
            }
        }
    }
    private CharacterStyle parseRunProperties(XmlPullParser parser, CharacterStyle characterStyle, int objectType) throws Exception {
        // Cleared on every call, so it holds only the lang of the most recent run properties.
        this.chartTitleText = null;
        String tagName = parser.getNameINS();
        // The given style is edited in place. A new one is created only when none was passed and
        // something is actually set, so this may return null.
        CharacterStyle localStyle = characterStyle;
        if (parser.getAttributeCount() > 0) {
            if (localStyle == null) {
                localStyle = new CharacterStyle();
            }

            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; ++i) {
                String attrName = parser.getAttributeName(i);
                if ("sz".equals(attrName)) {
                    if (objectType == 196608) {
                        this.autoTitle = true;
                    }
                    // sz is in hundredths of a point, scaled by fontScale2. Example: sz="1800" at
                    // scale 1.0 gives 18.0; a missing or bad value gives 12.0.
                    localStyle.setFontSize(NumberParser.parseInt(parser.getAttributeValue(i), 1200) * this.fontScale2 / 100.0F);
                    localStyle.setFontSizeSet(true);
                } else if ("b".equals(attrName)) {
                    if (objectType == 196608) {
                        this.hasBoldAttr = true;
                    }
                    int old = localStyle.getFontStyle();
                    int val = old;
                    if ("1".equals(parser.getAttributeValue(i))) {
                        val = val | 1;
                    } else if ("0".equals(parser.getAttributeValue(i))) {
                        // 0xe clears the bold bit (1) and keeps only bits 2, 4 and 8. The "set"
                        // flag is raised only when the value really changes.
                        val = val & 0xe;
                    }
                    if (val != old) {
                        localStyle.setFontStyle(val);
                        localStyle.setFontStyleSet(true);
                    }
                } else if ("i".equals(attrName)) {
                    int old = localStyle.getFontStyle();
                    int val = old;
                    if ("1".equals(parser.getAttributeValue(i))) {
                        val = val | 2;
                    } else if ("0".equals(parser.getAttributeValue(i))) {
                        // 0xd clears the italic bit (2) and keeps only bits 1, 4 and 8.
                        val = val & 0xd;
                    }
                    if (val != old) {
                        localStyle.setFontStyle(val);
                        localStyle.setFontStyleSet(true);
                    }
                } else if ("u".equals(attrName)) {
                    int val = ColorMapReader.indexOf(AttributeValues.UNDERLINE_VALUES, parser.getAttributeValue(i), true);
                    if (val != -1) {
                        localStyle.setUnderline(val);
                        localStyle.setUnderlineSet(true);
                    }
                } else if ("strike".equals(attrName)) {
                    int val = ColorMapReader.indexOf(AttributeValues.STRIKE_VALUES, parser.getAttributeValue(i), true);
                    // STRIKE_VALUES index 1 means single and 2 means double strikethrough. Any
                    // other value sets neither.
                    if (val == 1) {
                        localStyle.setStrikethrough((byte) 2);
                        localStyle.setStrikethroughSet(true);
                    } else if (val == 2) {
                        localStyle.setDoubleStrikethrough((byte) 2);
                        localStyle.setDoubleStrikethroughSet(true);
                    }
                } else if ("baseline".equals(attrName)) {
                    int val;
                    String valStr = parser.getAttributeValue(i);
                    NumberParser.parseInt(valStr, 0);
                    // Percent values are scaled to thousandths
                    if (this.chartContext.strictNamespace && valStr.indexOf('%') > -1) {
                        val = NumberParser.parseInt(valStr.substring(0, valStr.indexOf('%')), 0) * 1000;
                    } else {
                        val = NumberParser.parseInt(valStr, 0);
                    }
                    if (val > 0) {
                        localStyle.setSuperscript((byte) 2);
                        localStyle.setSuperscriptSet(true);
                    } else if (val < 0) {
                        localStyle.setSubscript((byte) 2);
                        localStyle.setSubscriptSet(true);
                    }
                } else if ("cap".equals(attrName)) {
                    int caps = ColorMapReader.indexOf(AttributeValues.CAP_VALUES, parser.getAttributeValue(i), true);
                    // CAP_VALUES index 1 sets small caps and 2 sets all caps. Other values change
                    // nothing.
                    if (caps == 1) {
                        localStyle.setSmallCaps((byte) 2);
                        localStyle.setSmallCapsSet(true);
                    }
                    if (caps == 2) {
                        localStyle.setAllCaps((byte) 2);
                        localStyle.setAllCapsSet(true);
                    }
                } else if ("lang".equals(attrName)) {
                    this.chartTitleText = parser.getAttributeValue(i);
                }
            }
        }

        ColorParser colorParser = this.chartContext.getModel();
        while (true) {
            // tagName was captured before reading on, so this ends at whichever element started
            // the call, defRPr or endParaRPr.
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName(tagName)) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("solidFill")) {
                // For type 196608 the scheme index and transform are kept, so the theme colour
                // stays a reference. Other types store the resolved Color.
                if (objectType == 196608) {
                    colorParser.parse(parser, null, -1, true, false);
                    int schemeIdx = colorParser.getSchemeIndex();
                    Color c = colorParser.getColor();
                    if (schemeIdx != -1) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setSchemeColor(schemeIdx, colorParser.getColorTransform());
                        localStyle.setColorSet(true);
                    } else if (c != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setColor(c);
                        localStyle.setColorSet(true);
                    }
                } else {
                    colorParser.parse(parser, null, -1, false, false);
                    Color c = this.chartContext.getModel().getColor();
                    if (c != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setColor(c);
                        localStyle.setColorSet(true);
                    }
                }
                continue;
            }

            if (parser.equalsName("uFill")) {
                while (true) {
                    if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("uFill")) {
                        break;
                    }
                    if (parser.getEventType() != XmlPullParser.START_TAG || !parser.equalsName("solidFill")) {
                        continue;
                    }
                    if (objectType == 196608) {
                        colorParser.parse(parser, null, -1, true, false);
                        int schemeIdx = colorParser.getSchemeIndex();
                        Color c = colorParser.getColor();
                        if (schemeIdx != -1) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineSchemeColor(schemeIdx, colorParser.getColorTransform());
                            localStyle.setUnderlineColorSet(true);
                        } else if (c != null) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineColor(c);
                            localStyle.setUnderlineColorSet(true);
                        }
                    } else {
                        colorParser.parse(parser, null, -1, false, false);
                        Color c = this.chartContext.getModel().getColor();
                        if (c != null) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineColor(c);
                            localStyle.setUnderlineColorSet(true);
                        }
                    }
                }
                continue;
            }

            if (parser.equalsName("latin")) {
                if (parser.getAttributeCount() > 0) {
                    String typeface = parser.getAttributeValue("typeface");
                    // Minor-font placeholders are resolved through the font table, except for type
                    // 196608, which keeps the placeholder. +mj-lt becomes null, so no Latin font
                    // is set.
                    if ("+mn-lt".equals(typeface) || "+mn-ea".equals(typeface)) {
                        if (objectType != 196608) {
                            typeface = this.chartContext.getTable().resolveTypeface(typeface);
                        }
                    } else if ("+mj-lt".equals(typeface)) {
                        typeface = null;
                    }
                    if (typeface != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setLatinFont(typeface);
                        localStyle.setLatinFontSet(true);
                    }
                }
                continue;
            }

            if (parser.equalsName("ea") && parser.getAttributeCount() > 0) {
                String typeface = parser.getAttributeValue("typeface");
                // Major and minor East Asian placeholders resolve the same way. Any other typeface
                // is stored as written.
                if ("+mn-ea".equals(typeface) || "+mj-ea".equals(typeface)) {
                    if (objectType != 196608) {
                        typeface = this.chartContext.getTable().resolveTypeface(typeface);
                    }
                }
                if (typeface != null) {
                    if (localStyle == null) {
                        localStyle = new CharacterStyle();
                    }
                    localStyle.setEastAsianFont(typeface);
                    localStyle.setEastAsianFontSet(true);
                }
            }
        }
        return localStyle;
    }

    private void parseView3D(XmlPullParser parser) throws Exception {
        int flags = 0;
        int hPercent = 0;
        int perspective = -1;

        while (true) {
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("view3D")) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.equalsName("rotX")) {
                // The default of -100 is out of range, so a missing val writes nothing. An
                // accepted value is also kept in defaultValue.
                int rotX = NumberParser.parseInt(parser.getAttributeValue("val"), -100);
                if (rotX < -90 || rotX > 90) {
                    continue;
                }
                defaultValue = rotX;
                CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -381, rotX);
                continue;
            }

            if (parser.equalsName("hPercent")) {
                hPercent = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (hPercent >= 5 && hPercent <= 500) {
                    CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -100, hPercent);
                }
                continue;
            }

            if (parser.equalsName("rotY")) {
                // Only 0..360 is accepted. The default of -1 rejects a missing val. An accepted
                // value is also kept in minIndex.
                int rotY = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                if (rotY >= 0 && rotY <= 360) {
                    minIndex = rotY;
                    CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -380, rotY);
                }
                continue;
            }

            if (parser.equalsName("depthPercent")) {
                int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (val > 0 && val <= 2000) {
                    CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -379, val);
                }
                continue;
            }

            if (parser.equalsName("rAngAx")) {
                // The default is 1, so an rAngAx element with no val still sets flag 2.
                int rAngAx = NumberParser.parseInt(parser.getAttributeValue("val"), 1);
                if (rAngAx == 1) {
                    flags = flags | 2;
                }
                continue;
            }

            if (parser.equalsName("perspective")) {
                perspective = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                if (perspective >= 0 && perspective <= 200) {
                    // Stored halved: perspective 30 is written as 15. Values outside 0..200 write
                    // nothing.
                    CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -69, perspective / 2);
                }
            }
        }

        // Height percent out of range means automatic height
        if (hPercent < 5 || hPercent > 500) {
            flags = flags | 1;
        }

        CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -103, flags);

        // The default of 15 applies only when the height is not automatic and no perspective
        // element was seen. A perspective element with an out-of-range value also blocks it.
        if (!KitUtil.hasFlag(flags, 1) && perspective == -1) {
            CommonKit.setSubAttribute(this.document, this.chartId, 196608, 58, -69, 15);
        }
    }

    /**
     * Writes a number format for an object/index. It returns true when nothing more is needed or
     * the source flag is 1. It returns false for format type 6 on objects other than 131072, and
     * when the source flag is not 1.
     */
    private boolean applyNumberFormat(String numFmt, String source, int objectType, int index) {
        if (numFmt == null) {
            return true;
        }

        String formatCode = SheetRecordParser.stripFormatMarkers(numFmt, new StringBuffer());
        if (formatCode == null) {
            return true;
        }

        // These two format codes are replaced by built-in format entries before their type is
        // looked up.
        if ("m/d/yyyy".equals(formatCode)) {
            formatCode = FormatConstants.BUILTIN_FORMATS[8];
        } else if ("[$-F800]dddd, mmmm dd, yyyy".equals(formatCode)) {
            formatCode = FormatConstants.BUILTIN_FORMATS[3];
        }

        int formatId = FormatTypeParser.getFormatType(formatCode);
        if (formatId == 11 && "0.00_".equals(formatCode)) {
            return true;
        }

        // A format with neither object nor index is only remembered in lastFormat, for use by
        // later calls.
        if (objectType == -1 && index == -1) {
            this.lastFormat = formatCode;
            return true;
        }

        // A missing source counts as 1.
        int srcFlag = NumberParser.parseInt(source, 1);
        // With autoFormat, a general (type 0) format from source 1 on type 327680 leaves the
        // existing format in place.
        if (this.autoFormat && objectType == 327680 && srcFlag == 1 && formatId == 0) {
            return true;
        }

        if (formatId != -1) {
            CommonKit.setIndexSubAttribute(this.document, this.chartId, objectType, index, 25, -260, formatId);
            int xfId = CommonKit.getIndexAttribute(this.document, this.chartId, objectType, index, 25);
            // The format code is written into the record, and the id it returns replaces the
            // stored one.
            xfId = CommonKit.setRecordValue(this.document, 268435485, xfId, 124, formatCode);
            CommonKit.setIndexAttribute(this.document, this.chartId, objectType, index, 25, xfId);
        }

        // For the first four items of type 131072, axisNames overrides the format just written. A
        // blank name resets the format type to 0 instead.
        if (this.autoFormat && srcFlag == 1 && objectType == 131072 && index < 4 && this.axisNames != null) {
            if (TextUtil.isValid(this.axisNames[index])) {
                int axisFmtId = FormatTypeParser.getFormatType(this.axisNames[index]);
                if (axisFmtId != -1) {
                    CommonKit.setIndexSubAttribute(this.document, this.chartId, objectType, index, 25, -260, axisFmtId);
                    int xfId = CommonKit.getIndexAttribute(this.document, this.chartId, objectType, index, 25);
                    xfId = CommonKit.setRecordValue(this.document, 268435485, xfId, 124, this.axisNames[index]);
                    CommonKit.setIndexAttribute(this.document, this.chartId, objectType, index, 25, xfId);
                }
            } else {
                CommonKit.setIndexSubAttribute(this.document, this.chartId, objectType, index, 25, -260, 0);
            }
        }

        if (formatId == 6 && objectType != 131072) {
            return false;
        }

        return srcFlag == 1;
    }
}
