package app.style.model;

import emo.doors.AttrTable;

import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.style2.WpDocument;
import app.format2.IntList;
import app.office.ooxml.ThemeFonts;
import app.office.ooxml.DrawingContext;
import app.util.ParseUtil;
import app.defaults.DefaultValues;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * Reads WordprocessingML run and paragraph property elements into attribute sets, using paraFormat
 * as a scratch builder that accumulates one run's properties at a time.
 */
public class BulletSettings {

    private DrawingSink context;

    protected color.ColumnLayout paraFormat;

    protected CellFormat layoutEngine;

    private AttrTable document2;
    private WpDocument charset;
    private DrawingContext colorParser;
    private app.office.ooxml.ColorParser colorLookup;

    protected boolean autoSpaced;

    protected Vector activeFonts;

    protected Hashtable numIdMap;
    protected boolean changed;

    private byte columnGapCode = 0;

    protected float defaultCharSpacing = 10.5f;

    protected IntList appliedStyles = new IntList();

    private int maxLevel = 15;

    private boolean hasDocDefaults;
    private ThemeFonts documentOptions;

    protected boolean collectNames;
    protected Vector collectedNames = new Vector();

    protected app.shape.ShapeObject layoutContext;
    private Hashtable abstractNums2;
    protected int currentStyleId2;

    /**
     * Reads the children of the current property element until its matching end tag. For normal
     * runs the result goes into formatSet and paraFormat is reset. For document defaults
     * (isDocDefaults) the result stays in paraFormat, and run style, highlight, revisions,
     * combine, rtl and cs are ignored. storeRunStyle decides whether an rStyle also updates
     * currentStyleId2.
     */
    protected void parseRunProperties(XmlPullParser parser, app.attrs.AttributeSet2 formatSet, boolean isDocDefaults,
                                    boolean storeRunStyle) throws Exception {
        // Attributes already in formatSet are loaded first, so the child elements below override
        // them instead of replacing the whole set.
        if (formatSet != null && formatSet.size() > 0) {
            paraFormat.applyAttributes(formatSet.getSprms(charset));
        }
        app.xml.nodes.NodeListParser rPrChangeNode = null;
        java.util.Vector extNodes = null;
        // The element's own name is kept so that only its matching end tag stops the loop, not the
        // end tag of a nested child.
        String tagName = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(tagName)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.equalsName("rFonts")) {
                    // For each script slot an explicit font name wins, and the theme attribute is
                    // read only when the explicit one is absent or empty. A theme name that
                    // resolveFont cannot map (null) leaves the slot unchanged.
                    String value = parser.getAttributeValueINS("ascii");
                    if (ParseUtil.isNotEmpty(value)) {
                        paraFormat.setAsciiFont(value);
                        // collectedNames stays free of duplicates, and it is filled only while
                        // collectNames is set.
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("asciiTheme");
                        if (ParseUtil.isNotEmpty(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setAsciiFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("eastAsia");
                    if (ParseUtil.isNotEmpty(value)) {
                        paraFormat.setEastAsiaFont(value);
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("eastAsiaTheme");
                        if (ParseUtil.isNotEmpty(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setEastAsiaFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("cs");
                    if (ParseUtil.isNotEmpty(value)) {
                        paraFormat.setComplexFont(value);
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("cstheme");
                        if (ParseUtil.isNotEmpty(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setComplexFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("hint");
                    if (ParseUtil.isNotEmpty(value)) {
                        // Any non-empty hint other than "eastAsia" clears the East Asian hint
                        // rather than leaving it as it was.
                        if ("eastAsia".equals(value)) {
                            paraFormat.setEastAsiaHint(true);
                        } else {
                            paraFormat.setEastAsiaHint(false);
                        }
                    }
                    value = parser.getAttributeValueINS("hAnsi");
                    if (ParseUtil.isNotEmpty(value)) {
                        paraFormat.setHAnsiFont(value);
                    } else {
                        value = parser.getAttributeValueINS("hAnsiTheme");
                        if (ParseUtil.isNotEmpty(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setHAnsiFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("b")) {
                    // Toggle elements follow one rule: a missing or empty val means on, and
                    // otherwise NameUtils.isTrue decides.
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setBold(true);
                        } else {
                            paraFormat.setBold(false);
                        }
                    } else {
                        paraFormat.setBold(true);
                    }
                } else if (parser.equalsName("bCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setComplexBold(true);
                        } else {
                            paraFormat.setComplexBold(false);
                        }
                    } else {
                        paraFormat.setComplexBold(true);
                    }
                } else if (parser.equalsName("i")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setItalic(true);
                        } else {
                            paraFormat.setItalic(false);
                        }
                    } else {
                        paraFormat.setItalic(true);
                    }
                } else if (parser.equalsName("iCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setComplexItalic(true);
                        } else {
                            paraFormat.setComplexItalic(false);
                        }
                    } else {
                        paraFormat.setComplexItalic(true);
                    }
                } else if (parser.equalsName("color")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        Color color = colorParser.parseColor(value);
                        paraFormat.setColor(color);
                    } else {
                        value = parser.getAttributeValueINS("themeColor");
                        if (ParseUtil.isNotEmpty(value)) {
                            Color color = colorLookup.resolveScheme(value);
                            if (color != null) {
                                paraFormat.setColor(color);
                            }
                        }
                    }
                } else if (parser.equalsName("sz")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        // The size is in half-points, and an unparsable value falls back to 24,
                        // which is 12 pt. The cast drops fractions, so "21.5" becomes 21, which is
                        // 10.5 pt.
                        int size = (int) app.numfmt.NumberParser.parseFloat(value, 24.0f);
                        // Keeps the size within 2..3276 half-points (1..1638 pt). Values above
                        // 3276 and negative values both become 3276, and 0 or 1 become 2.
                        if (size < 0 || size > 3276) {
                            size = 3276;
                        } else if (size < 2) {
                            size = 2;
                        }
                        paraFormat.setFontSize(((float) size) / 2.0f);
                        //形状的样式出现了字体属性，需要记录
                        if (layoutContext != null && layoutContext.isJalsaLio()) {
                            layoutContext.setChangeFontSize();
                        }
                    }
                } else if (parser.equalsName("szCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int size = (int) app.numfmt.NumberParser.parseFloat(value, 24.0f);
                        if (size < 0 || size > 3276) {
                            size = 3276;
                        } else if (size < 2) {
                            size = 2;
                        }
                        paraFormat.setComplexFontSize(((float) size) / 2.0f);
                    }
                } else if (parser.equalsName("u")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int style = emo.uof.handlers.NameUtils.indexOf(app.office.ooxml.ColorNames.UNDERLINE_STYLES, value);
                        if (style >= 0) {
                            paraFormat.setUnderlineType(style);
                        }
                    }

                    value = parser.getAttributeValueINS("color");
                    if (ParseUtil.isNotEmpty(value)) {
                        Color color = colorParser.parseColor(value);
                        paraFormat.setUnderlineColor(color);
                    }
                } else if (parser.equalsName("em")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (("dot").equals(value)) {
                            paraFormat.setEmphasisMark(1);
                        } else if (("comma").equals(value)) {
                            paraFormat.setEmphasisMark(1);
                        } else if (("none").equals(value)) {
                            paraFormat.setEmphasisMark(0);
                        }
                    }
                } else if (parser.equalsName("vertAlign")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (("superscript").equals(value)) {
                            paraFormat.setVerticalAlign(1);
                        } else if (("subscript").equals(value)) {
                            paraFormat.setVerticalAlign(2);
                        } else if (("baseline").equals(value)) {
                            paraFormat.setVerticalAlign(0);
                        }
                    }
                } else if (parser.equalsName("strike")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setStrikeType(1);
                        } else {
                            // strike and dstrike share one strike type (1 single, 2 double).
                            // Turning one off does not clear the other when the other is already
                            // set.
                            if (paraFormat.getStrikeType() != 2) {
                                paraFormat.setStrikeType(0);
                            }
                        }
                    } else {
                        paraFormat.setStrikeType(1);
                    }
                } else if (parser.equalsName("dstrike")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setStrikeType(2);
                        } else {
                            if (paraFormat.getStrikeType() != 1) {
                                paraFormat.setStrikeType(0);
                            }
                        }
                    } else {
                        paraFormat.setStrikeType(2);
                    }
                } else if (parser.equalsName("outline")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setOutline(true);
                        } else {
                            paraFormat.setOutline(false);
                        }
                    } else {
                        paraFormat.setOutline(true);
                    }
                } else if (parser.equalsName("emboss")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setEmboss(true);
                        } else {
                            paraFormat.setEmboss(false);
                        }
                    } else {
                        paraFormat.setEmboss(true);
                    }
                } else if (parser.equalsName("imprint")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setImprint(true);
                        } else {
                            paraFormat.setImprint(false);
                        }
                    } else {
                        paraFormat.setImprint(true);
                    }
                } else if (parser.equalsName("smallCaps")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setCapsType(1);
                        } else {
                            // caps and smallCaps share one caps type (1 small caps, 2 all caps).
                            // Turning one off leaves the other in place.
                            if (paraFormat.getCapsType() != 2) {
                                paraFormat.setCapsType(0);
                            }
                        }
                    } else {
                        paraFormat.setCapsType(1);
                    }
                } else if (parser.equalsName("caps")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setCapsType(2);
                        } else {
                            if (paraFormat.getCapsType() != 1) {
                                paraFormat.setCapsType(0);
                            }
                        }
                    } else {
                        paraFormat.setCapsType(2);
                    }
                } else if (parser.equalsName("vanish")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setHidden(true);
                        } else {
                            paraFormat.setHidden(false);
                        }
                    } else {
                        paraFormat.setHidden(true);
                    }
                } else if (parser.equalsName("snapToGrid")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        if (emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setSnapToGrid(true);
                        } else {
                            paraFormat.setSnapToGrid(false);
                        }
                    } else {
                        paraFormat.setSnapToGrid(true);
                    }
                } else if (parser.equalsName("w")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        // In the strict namespace the width scale may carry a trailing "%", so it
                        // is removed before the integer parse.
                        if (colorParser.strictNamespace && value.endsWith("%")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        int scale = app.numfmt.NumberParser.parseInt(value, 100);
                        // 限制的合理范围：1-600
                        if (scale < 1 || scale > 600) {
                            scale = 100;
                        }
                        paraFormat.setIntAttribute(-290, scale);
                    }
                } else if (parser.equalsName("spacing")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int offset = app.numfmt.NumberParser.parseInt(value, 0);
                        // Character spacing arrives in twentieths of a point and is bounded by
                        // clampOffset before conversion.
                        offset = clampOffset(offset, 31680);
                        // One twentieth of a point equals 5 hundredths, so val 20 is stored as
                        // 100, which is 1 pt.
                        paraFormat.setIntAttribute(-293, offset * 5); // 换算为0.01磅单位
                    }
                } else if (parser.equalsName("position")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int offset = app.numfmt.NumberParser.parseInt(value, 0);
                        // The vertical position arrives in half-points, with its own bound of 3168
                        // passed to clampOffset.
                        offset = clampOffset(offset, 3168);
                        // One half-point equals 50 hundredths of a point, so val 4 is stored as
                        // 200, which is 2 pt.
                        paraFormat.setIntAttribute(-292, offset * 50); // 换算为0.01磅单位
                    }
                } else if (parser.equalsName("kern")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int value2 = app.numfmt.NumberParser.parseInt(value, 0);
                        // Zero is kept as zero. Any other value below 2 (including negatives)
                        // becomes 2, anything above 3276 becomes 3276, and the result is halved,
                        // so 24 gives 12.
                        if (value2 < 2 && value2 != 0) {
                            value2 = 2;
                        } else if (value2 > 3276) {
                            value2 = 3276;
                        }
                        paraFormat.setKerning(((float) value2) / 2.0f);
                    }
                } else if (parser.equalsName("lang")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        // Each language attribute is applied only when toLanguageId recognises it
                        // (id above -1). Unknown tags leave the previous language in place.
                        int id = color.BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setLanguage(id);
                        }
                    }
                    value = parser.getAttributeValueINS("eastAsia");
                    if (ParseUtil.isNotEmpty(value)) {
                        int id = color.BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setEastAsiaLanguage(id);
                        }
                    }
                    value = parser.getAttributeValueINS("bidi");
                    if (ParseUtil.isNotEmpty(value)) {
                        int id = color.BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setBidiLanguage(id);
                        }
                    }
                } else if (parser.equalsName("bdr")) {
                    readPageBorders(parser, paraFormat);
                } else if (parser.equalsName("shd")) {
                    readShading(parser, paraFormat, 0);
                } else if (parser.equalsName("rPrChange")) {
                    // The change record is captured as a node list and parsed only after this
                    // element ends. Parsing it inline would mix the old formatting into
                    // paraFormat. A parser of any other type causes the change record to be
                    // dropped.
                    if (parser instanceof org.kxml2.io.KXmlParser) {
                        rPrChangeNode = new app.xml.nodes.NodeListParser((org.kxml2.io.KXmlParser) parser, "rPrChange");
                    } else if (parser instanceof app.xml.nodes.NodeListParser) {
                        rPrChangeNode = new app.xml.nodes.NodeListParser((app.xml.nodes.NodeListParser) parser, "rPrChange");
                    }
                } else if (parser.equalsName("fitText")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.isNotEmpty(value)) {
                        int width = 0;
                        // In the strict namespace the width is read as points and converted to
                        // twentieths of a point, so 12.5 becomes 250. Otherwise it is read
                        // directly as an integer.
                        if (colorParser.strictNamespace) {
                            width = (int) (ParseUtil.toFloat(value,
                                    0f) * 20);
                        } else {
                            width = app.numfmt.NumberParser.parseInt(value, 0);
                        }
                        // A fit-text id is stored only together with a positive width, and only
                        // when it is non-zero.
                        if (width > 0) {
                            paraFormat.setFitTextWidth(width);
                            value = parser.getAttributeValueINS("id");
                            if (ParseUtil.isNotEmpty(value)) {
                                int id = app.numfmt.NumberParser.parseInt(value, 0);
                                if (id != 0) {
                                    paraFormat.setFitTextId(id);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("glow")
                        || parser.equalsName("shadow")
                        || parser.equalsName("reflection")
                        || parser.equalsName("textOutline")
                        || parser.equalsName("textFill")
                        || parser.equalsName("props3d")) {
                    // Text effect elements are collected here and applied in one pass after the
                    // loop ends, into the same set that receives the other properties.
                    if (extNodes == null) {
                        extNodes = new Vector();
                    }
                    extNodes.add(new NodeListParser(parser,
                            parser.getNameINS()));
                } else if (!isDocDefaults) {
                    if (parser.equalsName("rStyle")) {
                        String value = parser.getAttributeValueINS("val");
                        if (ParseUtil.isNotEmpty(value)) {
                            int id = lookupStyleId(value);
                            if (id > -1) {
                                // currentStyleId2 is updated only when storeRunStyle is set. The
                                // change parse passes false, so an old style cannot overwrite the
                                // current one.
                                if (storeRunStyle) {
                                    currentStyleId2 = id;
                                }
                                paraFormat.setStyleIndex(id);
                                // appliedStyles records each style id once, no matter how many
                                // runs use it.
                                if(!appliedStyles.contains(id)){
                                    appliedStyles.add(id);
                                }
                            }
                        }
                    } else if (parser.equalsName("highlight")) {
                        String value = parser.getAttributeValueINS("val");
                        if (ParseUtil.isNotEmpty(value)) {
                            paraFormat.setHighlight(colorParser.parseColor(value));
                        }
                    } else if (parser.equalsName("del")) {
                        // 删除修订
                        paraFormat.setRevision(createRevision(parser,
                                2,
                                new app.attrs.AttributeSet2(paraFormat.getSource())));
                    } else if (parser.equalsName("ins")) {
                        // 插入修订
                        paraFormat.setRevision(createRevision(parser, 1, new AttributeSet2(paraFormat.getSource())));
                    } else if (parser.equalsName("eastAsianLayout")) {
                        String value = parser.getAttributeValueINS("combine");
                        // Characters are combined only when combine is exactly "1" and a non-zero
                        // id is given. combineBrackets is read only in that case.
                        if (ParseUtil.isNotEmpty(value) && "1".equals(value)) {
                            value = parser.getAttributeValueINS("id");
                            if (ParseUtil.isNotEmpty(value)) {
                                int id = app.numfmt.NumberParser.parseInt(value, 0);
                                if (id != 0) {
                                    paraFormat.setCombineType(2);
                                    paraFormat.setCombineId(id);
                                    value = parser.getAttributeValueINS("combineBrackets");
                                    if(ParseUtil.isNotEmpty(value)){
                                        paraFormat.setCombineBrackets(color.DocUtil.toBrackets(value));
                                    }
                                }
                            }
                        }
                    } else if (parser.equalsName("rtl")) {
                        String value = parser.getAttributeValueINS("val");
                        // A missing val or a true val sets right-to-left. A false val leaves the
                        // current setting unchanged rather than clearing it.
                        if (!ParseUtil.isNotEmpty(value) || emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setRightToLeft(1);
                        }
                    } else if (parser.equalsName("cs")) {
                            // smartArt通过cs标签的typeface设置复杂字体
                            if(layoutContext != null && layoutContext.isJalsaLio()){
                                // Inside JalsaLio, cs carries a typeface instead of a toggle. The
                                // continue skips the script-type handling below.
                                String value = parser.getAttributeValueINS("typeface");
                                if (ParseUtil.isNotEmpty(value)) {
                                    paraFormat.setComplexFont(value);
                                }
                                continue;
                            }

                        String value = parser.getAttributeValueINS("val");
                        if (!ParseUtil.isNotEmpty(value) || emo.uof.handlers.NameUtils.isTrue(value)) {
                            paraFormat.setScriptType(2);
                        }
                    }
                }
            }
        }
        // The order matters here. formatSet takes over paraFormat's source before the reset, and
        // the reset happens before the change record is parsed. That parse reuses paraFormat, so
        // it must start from an empty state.
        if (!isDocDefaults) {
            formatSet.setSource(paraFormat.getSource());
            paraFormat.reset();
            colorParser.getSecurityContext().applyEffects(extNodes, layoutEngine,
                    formatSet, context.currentContainer);
            if (rPrChangeNode != null) {
                parseRunPropertiesChange(rPrChangeNode, formatSet);
            }
        } else {
            // For document defaults the effects go into a temporary set and are then merged back,
            // so paraFormat still holds the defaults after this method returns.
            app.attrs.AttributeSet2 set = new app.attrs.AttributeSet2(paraFormat.getSource());
            colorParser.getSecurityContext().applyEffects(extNodes, layoutEngine, set,
                    context.currentContainer);
            paraFormat.applyAttributes(set.getSprms(charset));
        }
    }


    /**
     * Handles a paragraph property change. It reads the earlier pPr into a fresh set and stores
     * that set on formatSet as revision data, but only when it differs from the current paragraph
     * properties.
     */
    private void parseParagraphProperties(XmlPullParser parser,
                                          app.attrs.AttributeSet2 formatSet) throws Exception {
        app.attrs.AttributeSet2 paraProps = new AttributeSet2(DefaultValues.DEFAULT_SOURCE);
        // 段落格式修订
        int[] rsid = createRevision(parser,
                17, formatSet);
        String startTag = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(startTag)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG
                    && parser.equalsName("pPr")) {
                readParagraphProps(parser, paraProps, null, false, false);
            }
        }
        // Attribute -307 defaults to 0 in the earlier properties when the change does not supply
        // it, so the comparison below does not report that attribute alone as a change.
        if (!app.style2.SprmUtil.hasAttribute(paraProps, -307, this.charset)) {
            this.layoutEngine.setAttr307(paraProps, 0);
        }

        short[] oldAttr = formatSet.getSprms(charset);
        short[] newAttr = paraProps.getSprms(charset);
        app.attrs.AttributeSet2 result = app.style2.SprmUtil.diff(
                oldAttr, newAttr, charset);
        // When the earlier and current properties match, nothing is stored, even though a revision
        // id was already created above.
        if (result.size() != 0) {
            app.style2.SprmUtil.setAttribute(formatSet,
                    16362, document2
                            .store(newAttr,
                                    268435469));
            this.layoutEngine.setIntArray(formatSet, rsid);
        }
    }

    /**
     * Run-level counterpart of parseParagraphProperties. It uses revision type 12 and storage key
     * 268435470 instead of 17 and 268435469.
     */
    private void parseRunPropertiesChange(XmlPullParser parser,
                                          app.attrs.AttributeSet2 formatSet) throws Exception {
        app.attrs.AttributeSet2 runProps = new AttributeSet2(DefaultValues.DEFAULT_SOURCE);
        // 字符格式修订
        int[] rsid = createRevision(parser,
                12, formatSet);
        String startTag = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(startTag)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG
                    && parser.equalsName("rPr")) {
                // isDocDefaults is false so the earlier properties end up in runProps, and
                // storeRunStyle is false so currentStyleId2 keeps the current run's style.
                parseRunProperties(parser, runProps, false, false);
            }
        }
        short[] oldAttr = formatSet.getSprms(charset);
        short[] newAttr = runProps.getSprms(charset);
        app.attrs.AttributeSet2 result = app.style2.SprmUtil.diff(
                oldAttr, newAttr, charset);
        if (result.size() != 0) {
            app.style2.SprmUtil.setAttribute(formatSet,
                    16362, document2
                            .store(newAttr,
                                    268435470));
            this.layoutEngine.setIntArray(formatSet, rsid);
        }
    }



    /**
     * Registers a revision of the given type for the placeholder ids held by formatSet, and
     * returns the ids produced by the revision manager. Every call sets autoSpaced, whether or not
     * the caller later stores the revision.
     */
    protected int[] createRevision(XmlPullParser parser, int type,
                                    app.attrs.AttributeSet2 formatSet) {
        autoSpaced = true;
        long date = 0;
        String value = parser.getAttributeValueINS("date");
        // A missing date attribute means the revision is stamped with the current time. A present
        // but unparsable value is passed to parseDate unchanged.
        if (value != null) {
            date = ParseUtil.parseDate(value);
        } else {
            // 无时间信息，默认为当前时间
            date = System.currentTimeMillis();
        }

        String author = parser.getAttributeValueINS("author");
        // A missing author is recorded as "unKnown", so the revision manager never receives a null
        // name.
        if (author == null) {
            author = "unKnown";
        }

        return charset.getRevisionManager().addRevision(false,
                layoutEngine.getPlaceholderIds(formatSet), author, type, date);

    }
}
