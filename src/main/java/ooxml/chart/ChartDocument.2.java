package ooxml.chart;

import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.spreadsheet.SheetContent;

import app.chart.data.ChartUtil;
import app.editor.input.TextContent;
import app.editor.kit.format.RunFormatUtil;
import app.editor.style.FormatUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.model.ChartGroup;
import app.chart.style2.CharacterStyle;
import app.numfmt.NumberParser;
import app.office.common.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.sheet.filter3.PartContext;
import app.export.html.ColorParser;
import app.res.strings.chart.ChartStrings;
import app.text.attrs.AttributeSet;
import app.attrs.CellFormat;
import app.text.attrs.ParagraphElement;
import app.attrs.TextLeaf;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

/**
 * Reads chart XML through a pull parser into the document's records under chartId. End tag, start
 * tag and text events are 3, 2 and 4.
 */
public class ChartDocument implements Callable {
    private DrawingContext chartContext;
    private AttrTable defaultFormat;
    private DoorData document;
    private SheetContent sheet;
    private int chartId;
    private CharacterStyle baseStyle;
    private boolean autoTitle2;
    private int chartType = 2;
    private int chartCount;
    private Vector seriesList;
    private ChartGroup mainGroup;
    private ChartGroup primaryAxes;
    private ChartGroup secondaryAxes;
    private int flags;
    private PartContext chartTheme;
    private boolean blanksAsZero;
    private boolean autoFormat;
    private boolean hasDataLabels;
    private boolean dirty;
    private boolean hasLegend;
    private boolean hasFill;
    private boolean hasLine;
    private float fontScale = -1.0F;
    private HashMap accentTextStyles;
    private HashMap fieldCache;
    private boolean hasRichText;
    private boolean autoTitle;
    private boolean hasBoldAttr;
    private HashMap attributeCache;
    private boolean hasDataTable;
    private String[] axisValues;
    private boolean hasStrRef;
    private String externalDataId;

    private void parseTitle(XmlPullParser xpp, int type, String pos) throws Exception {
        int objFlag = 1;
        boolean hasTx = false;
        hasStrRef = false;
        while (xpp.next() != 3 || !xpp.equalsName("title")) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("tx")) {
                    hasTx = true;
                    // parseTx toggles bit 0 once per strRef and once per rich element that stored
                    // text.
                    objFlag = parseTx(xpp, 786432, type, objFlag);
                } else if (xpp.equalsName("layout")) {
                    parseLayout(xpp, 786432, type);
                } else if (xpp.equalsName("overlay")) {
                    if (type == 0) {
                        if (ColorMapReader.parseBooleanOrDefault(xpp.getAttributeValue("val"), true)) {
                            CommonKit.setFlagValue(document, chartId, 196608, 16606, 1);
                        } else {
                            CommonKit.setFlagValue(document, chartId, 196608, 16606, 0);
                        }
                    }
                } else if (xpp.equalsName("spPr")) {
                    if (parseShapeProperties(xpp, 786432, type, 27, 19)) {
                        objFlag ^= 4;
                    }
                } else if (xpp.equalsName("txPr") && (!hasTx || hasStrRef) && !parseRichText(xpp, 786432, type)) {
                    objFlag ^= 1;
                }
            }
        }
        // A default title style is derived only when no format index was stored, which getIntValue
        // reports as Integer.MAX_VALUE. It must be stored before the text leaf below is built,
        // because the leaf reads its format back from the same slot.
        if (CommonKit.getIntValue(document, chartId, 786432, type, 10, false) == Integer.MAX_VALUE) {
            CharacterStyle style = (CharacterStyle) this.baseStyle.clone();
            if (!this.autoTitle2) {
                if (type == 0) {
                    style.setFontSize(18.0f);
                    style.setEmphasized(true);
                }
                style.setStyleFlags(style.getStyleFlags() | 1);
                style.setStyleFlagsSet(true);
            } else if (type == 0) {
                if (!this.autoTitle) {
                    style.setFontSize(18.0f);
                } else {
                    // For automatic titles the size is scaled by 12/10, so a 10 pt base becomes 12
                    // pt.
                    style.setFontSize((style.getFontSize() * 12.0f) / 10.0f);
                }
                style.setEmphasized(true);
                if (!this.hasBoldAttr) {
                    style.setStyleFlags(style.getStyleFlags() | 1);
                    style.setStyleFlagsSet(true);
                }
            }
            int fmt = FormatUtil.getAttrIndex(style, this.defaultFormat);
            CommonKit.setIntValue(this.document, this.chartId, 786432, type, 10, fmt);
        }
        // Bit 0 of objFlag is still set when no text was stored. Non-main titles then get a
        // default label, or a blank line if a tx element was present but yielded nothing. Clearing
        // the bit records that text now exists.
        if (type != 0 && BitFlags.isBitSet(objFlag, 0)) {
            objFlag ^= 1;
            String text2 = String.valueOf(ChartStrings.PREFIXES[0]) + ChartStrings.LABELS[0] + "\n";
            if (hasTx) {
                text2 = " \n";
            }
            TextLeaf leaf = new TextLeaf(CommonKit.getValue(this.document, this.chartId, 786432, type, 10), text2.toCharArray(), this.document);
            ChartUtil.setObjectValue(this.document, this.chartId, 786432, type, leaf);
        } else if (type == 0 && BitFlags.isBitSet(objFlag, 0) && hasTx) {
            objFlag ^= 1;
            TextLeaf leaf2 = new TextLeaf(CommonKit.getValue(this.document, this.chartId, 786432, type, 10), " \n".toCharArray(), this.document);
            ChartUtil.setObjectValue(this.document, this.chartId, 786432, type, leaf2);
        }
        // Stored only after every toggle above, so it reflects the tx, spPr and txPr results
        // together.
        CommonKit.setIntValue(this.document, this.chartId, 786432, type, -187, objFlag);
        // This applies only to left or right titles with no body entry yet (-1). The high 16 bits
        // of the axis group's first style index decide whether the 90 degree rotation applies:
        // types 1 and 3 need it to equal 1, and types 2 and 4 need it not to.
        if (CommonKit.getValue(this.document, this.chartId, 786432, type, 26) == -1 && ("l".equalsIgnoreCase(pos) || "r".equalsIgnoreCase(pos))) {
            int cat = 0;
            if (this.primaryAxes != null) {
                cat = this.primaryAxes.getStyleIndex(0);
            }
            // Types 3 and 4 take their index from the secondary axes and fall back to 0 when there
            // are none.
            if (type == 3 || type == 4) {
                cat = 0;
                if (this.secondaryAxes != null) {
                    cat = this.secondaryAxes.getStyleIndex(0);
                }
            }
            int cat2 = cat >> 16;
            if ((cat2 == 1 && (type == 1 || type == 3)) || (cat2 != 1 && (type == 2 || type == 4))) {
                CommonKit.setPairValue(this.document, this.chartId, 786432, type, 26, -255, 90);
            }
        }
    }

    private void parseBodyPr(XmlPullParser xpp, int scope, int target) {
        // Nothing can be stored when both scope and target are -1.
        if (scope == -1 && target == -1) {
            return;
        }
        // With no attributes, or for scope 196608, only scope 327680 gets a default body entry.
        if (scope == 196608 || xpp.getAttributeCount() <= 0) {
            if (scope == 327680) {
                int cat = ChartUtil.createBodyPr(this.document, 0, 100, 0, 0, 1, 1);
                CommonKit.setIntValue(this.document, this.chartId, scope, target, 26, cat);
                return;
            }
            return;
        }
        int degree = 0;
        int vt = 0;
        int anchor = 1;
        int anchorBegin = 1;
        int ignore = 0;
        int len = xpp.getAttributeCount();
        int i = 0;
        while (i < len) {
            String sign = xpp.getAttributeName(i);
            if ("rot".equals(sign)) {
                // rot is given in 60000ths of a degree and its sign is flipped, so rot="-5400000"
                // becomes 90.
                degree = -NumberParser.parseInt(xpp.getAttributeValue(i), 0);
                degree /= 60000;
            } else if ("vert".equals(sign)) {
                vt = BitFlags.parseEnum(ColorNames.VERTICAL_VALUES, xpp.getAttributeValue(i));
            } else if ("anchor".equals(sign)) {
                anchor = BitFlags.parseEnum(ColorNames.ANCHOR_VALUES, xpp.getAttributeValue(i));
            } else if ("anchorCtr".equals(sign)) {
                if (ColorMapReader.parseBooleanOrDefault(xpp.getAttributeValue(i), true)) {
                    anchorBegin = 1;
                }
            } else {
                ignore++;
            }
            i++;
        }
        // Nothing is stored when every attribute was unrecognized.
        if (ignore != len) {
            int horzOverflow = 0;
            if (degree == 0 && vt != 0) {
                horzOverflow = 1;
            }
            int vertOverflow = 0;
            if (degree > 360 && vt == 0) {
                vertOverflow = 1;
            }
            int sp = ChartUtil.createBodyPr(this.document, vertOverflow, 100, horzOverflow, degree, anchorBegin, anchor);
            // A target of -1 stores the entry on the scope itself.
            if (target == -1) {
                CommonKit.setValue(this.document, this.chartId, scope, 26, sp);
            } else {
                CommonKit.setIntValue(this.document, this.chartId, scope, target, 26, sp);
            }
        }
    }

    /**
     * Returns objFlag with bit 0 toggled for each text source read. It also sets hasStrRef, which
     * parseTitle uses to decide whether txPr is still applied.
     */
    private int parseTx(XmlPullParser xpp, int scope, int type, int objFlag) throws Exception {
        while (!(xpp.next() == 3 && xpp.equalsName("tx"))) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("strRef")) {
                    parseStrRef(xpp, 786432, type);
                    objFlag ^= 1;
                    this.hasStrRef = true;
                } else if (xpp.equalsName("rich") && !parseRichText(xpp, 786432, type)) {
                    objFlag ^= 1;
                }
            }
        }
        return objFlag;
    }

    /**
     * Returns false when a text object was stored for scope and type. Returns true when only a
     * format index was stored, or nothing at all.
     */
    private boolean parseRichText(XmlPullParser xpp, int scope, int type) throws Exception {
        DocumentModel innerDoc;
        // Building the inner document is serialized on the shared chart context.
        synchronized (this.chartContext) {
            innerDoc = new WpDocument(this.document, 19);
        }
        ParagraphElement paragraph = (ParagraphElement) TextEditUtil.createParagraph(innerDoc, this.document, 1);
        int main = paragraph.getMainIndex();
        CellFormat format = innerDoc.getMainStory();
        CharacterStyle paraCs = null;
        AttributeSet firstRun = null;
        AttributeSet lastRun = null;
        CharacterStyle lastCs = null;
        CharacterStyle pCs = (CharacterStyle) this.baseStyle.clone();
        // The title defaults here match parseTitle, so rich and plain titles start from the same
        // style.
        if (scope == 786432) {
            if (!this.autoTitle2) {
                if (type == 0) {
                    pCs.setFontSize(18.0f);
                    pCs.setEmphasized(true);
                }
                pCs.setStyleFlags(pCs.getStyleFlags() | 1);
                pCs.setStyleFlagsSet(true);
            } else if (type == 0) {
                if (!this.autoTitle) {
                    pCs.setFontSize(18.0f);
                } else {
                    pCs.setFontSize((pCs.getFontSize() * 12.0f) / 10.0f);
                }
                pCs.setEmphasized(true);
                if (!this.hasBoldAttr) {
                    pCs.setStyleFlags(pCs.getStyleFlags() | 1);
                    pCs.setStyleFlagsSet(true);
                }
            } else if ((type == 1 || type == 2 || type == 3 || type == 4 || type == 9) && !this.hasBoldAttr) {
                pCs.setStyleFlags(pCs.getStyleFlags() | 1);
                pCs.setStyleFlagsSet(true);
            }
        } else if (scope == 327680 && this.accentTextStyles.size() > 0) {
            int index = type >> 16;
            if (this.accentTextStyles.get(index) != null) {
                pCs = (CharacterStyle) ((CharacterStyle) this.accentTextStyles.get(index)).clone();
            }
        }
        boolean first = true;
        int rc = 0;
        StringBuffer textBuffer = new StringBuffer();
        // The element's own name is kept so the loop ends at the matching end tag, whether this is
        // rich or txPr.
        String pTag = xpp.getNameINS();
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName(pTag)) {
                break;
            }
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("bodyPr")) {
                    parseBodyPr(xpp, scope, type);
                } else {
                    if (xpp.equalsName("p")) {
                        paraCs = (CharacterStyle) pCs.clone();
                        // The first paragraph's style is reused for every paragraph separator and
                        // for the closing newline run.
                        if (firstRun == null) {
                            firstRun = RunFormatUtil.applyStyle(format, new AttributeSet(), paraCs);
                        }
                        // Slot 0 always holds the start run. Later paragraphs append a "\n"
                        // separator run before their own runs.
                        if (first) {
                            TextRun run = TextEditUtil.createStartRun(innerDoc, firstRun, 0L, 0L);
                            this.document.setRun(main, 0, run);
                        } else {
                            textBuffer.append("\n");
                            rc = appendRun(innerDoc, firstRun, main, rc, "\n");
                        }
                        while (true) {
                            if (xpp.next() == 3 && xpp.equalsName("p")) {
                                break;
                            } else if (xpp.getEventType() == 2) {
                                // Alignment is taken only from the first paragraph and only for
                                // these scopes.
                                if (xpp.equalsName("pPr") && first && (scope == 851968 || scope == 786432 || scope == 655360 || scope == 327680)) {
                                    String alin = xpp.getAttributeValue("algn");
                                    if (alin != null) {
                                        int algin = BitFlags.parseEnum(ColorNames.ALIGN_VALUES, alin);
                                        if (algin != -1) {
                                            CommonKit.setPairValue(this.document, this.chartId, scope, type, 26, -259, algin);
                                        }
                                    }
                                } else if (xpp.equalsName("defRPr")) {
                                    // The defRPr style is built from the paragraph default pCs,
                                    // not from a previous defRPr.
                                    paraCs = parseRunProperties(xpp, pCs, scope);
                                } else if (xpp.equalsName("r")) {
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    String text2 = null;
                                    // Cleared for every run so that only an id set while this run
                                    // is read is applied to its attributes.
                                    this.externalDataId = null;
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("r")) {
                                            break;
                                        } else if (xpp.getEventType() == 2) {
                                            if (xpp.equalsName("rPr")) {
                                                lastCs = parseRunProperties(xpp, lastCs, scope);
                                            } else if (xpp.equalsName("t") && xpp.next() == 4) {
                                                // Text is taken only when t is directly followed by
                                                // a text event; otherwise text2 stays null.
                                                text2 = xpp.getText();
                                            }
                                        }
                                    }
                                    textBuffer.append(text2);
                                    lastRun = RunFormatUtil.applyStyle(format, new AttributeSet(), lastCs);
                                    if (this.externalDataId != null) {
                                        int id = BitFlags.parseIndex(this.externalDataId);
                                        if (id > -1) {
                                            format.setValue268(lastRun, id);
                                        }
                                    }
                                    rc = appendRun(innerDoc, lastRun, main, rc, text2);
                                } else if (xpp.equalsName("br")) {
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("br")) {
                                            break;
                                        } else if (xpp.getEventType() == 2 && xpp.equalsName("rPr")) {
                                            lastCs = parseRunProperties(xpp, lastCs, scope);
                                        }
                                    }
                                    // A line break is kept as character 11, both in the buffer and
                                    // as its own run.
                                    textBuffer.append((char) 11);
                                    lastRun = RunFormatUtil.applyStyle(format, new AttributeSet(), lastCs);
                                    rc = appendRun(innerDoc, lastRun, main, rc, String.valueOf((char) 11));
                                } else if (xpp.equalsName("fld")) {
                                    String text3 = xpp.getAttributeValue("type");
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    String proxyFieldValue = null;
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("fld")) {
                                            break;
                                        } else if (xpp.getEventType() == 2) {
                                            if (xpp.equalsName("rPr")) {
                                                lastCs = parseRunProperties(xpp, lastCs, scope);
                                            } else if (xpp.equalsName("t") && xpp.next() == 4) {
                                                proxyFieldValue = xpp.getText();
                                            }
                                        }
                                    }
                                    // Field pairs of type and shown text are collected per type,
                                    // and the map is created on the first field. The field is
                                    // displayed using its shown text.
                                    Vector vector;
                                    if (this.fieldCache == null) {
                                        this.fieldCache = new HashMap();
                                        vector = new Vector();
                                    } else {
                                        vector = (Vector) this.fieldCache.get(type);
                                        if (vector == null) {
                                            vector = new Vector();
                                        }
                                    }
                                    vector.add(new String[]{text3, proxyFieldValue});
                                    this.fieldCache.put(type, vector);
                                    textBuffer.append(proxyFieldValue);
                                    lastRun = RunFormatUtil.applyStyle(format, new AttributeSet(), lastCs);
                                    rc = appendRun(innerDoc, lastRun, main, rc, proxyFieldValue);
                                }
                            }
                        }
                        first = false;
                    }
                }
            }
        }
        // Several runs are kept as a text content, a single run as a plain text leaf
        if (rc > 1) {
            // The closing newline run uses the first paragraph's style.
            appendRun(innerDoc, firstRun, main, rc, "\n");
            paragraph.attachTo(innerDoc);
            TextContent doc = new TextContent(this.document, 19);
            doc.setParagraph(paragraph, null);
            ChartUtil.setObjectValue(this.document, this.chartId, scope, type, doc);
            return false;
        } else if (rc != 1 || textBuffer.length() <= 0) {
            if (lastCs == null && paraCs != null) {
                lastCs = paraCs;
            }
            if (lastCs != null) {
                int fmt = FormatUtil.getAttrIndex(lastCs, this.defaultFormat);
                CommonKit.setIntValue(this.document, this.chartId, scope, type, 10, fmt);
            }
            return true;
        } else {
            // A single run is stored as a plain leaf ending in "\n". Run slots 0 and 1 are cleared
            // first.
            textBuffer.append("\n");
            if (lastCs == null && paraCs != null) {
                lastCs = paraCs;
            }
            this.document.setRun(main, 0, null);
            this.document.setRun(main, 1, null);
            int fmt2 = 0;
            // The format comes from the run's attributes if there is a run, else from its style,
            // else from the chart default.
            if (lastRun != null) {
                fmt2 = this.defaultFormat.findAttr(lastRun.asText(null), 268435470);
            } else if (lastCs != null) {
                fmt2 = FormatUtil.getAttrIndex(lastCs, this.defaultFormat);
            } else {
                fmt2 = CommonKit.getDefaultValue(this.document, this.chartId, 196608, 10);
            }
            TextLeaf leaf = new TextLeaf(fmt2, textBuffer.toString().toCharArray(), this.document);
            CommonKit.setIntValue(this.document, this.chartId, scope, type, 10, fmt2);
            ChartUtil.setObjectValue(this.document, this.chartId, scope, type, leaf);
            return false;
        }
    }

    private void parseSeriesText(XmlPullParser xpp, int scope, int type) throws Exception {
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName("tx")) {
                return;
            }
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("strRef")) {
                    parseStrRef(xpp, scope, type);
                } else if (xpp.equalsName("rich")) {
                    this.hasRichText = true;
                    parseRichText(xpp, scope, type);
                }
            }
        }
    }

    /**
     * Every non-empty v value overwrites the previous leaf. Only the title scope derives its own
     * style; other scopes use the chart default format.
     */
    private void parseStrRef(XmlPullParser xpp, int scope, int type) throws Exception {
        int defFormat;
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName("strRef")) {
                return;
            }
            if (xpp.getEventType() == 2 && xpp.equalsName("v") && xpp.next() == 4) {
                String text = xpp.getText();
                if (ColorParser.hasText(text)) {
                    String text2 = String.valueOf(text) + "\n";
                    int defFormat2 = CommonKit.getDefaultValue(this.document, this.chartId, 196608, 10);
                    CharacterStyle charStyle = (CharacterStyle) this.baseStyle.clone();
                    if (scope == 786432) {
                        if (!this.autoTitle2) {
                            if (type == 0) {
                                charStyle.setSize(18);
                                charStyle.setEmphasized(true);
                            }
                            charStyle.setStyleFlags(charStyle.getStyleFlags() | 1);
                            charStyle.setStyleFlagsSet(true);
                        } else if (type == 0) {
                            charStyle.setFontSize((charStyle.getFontSize() * 12.0f) / 10.0f);
                            charStyle.setEmphasized(true);
                            if (!charStyle.isStyleFlagsSet()) {
                                charStyle.setStyleFlags(charStyle.getStyleFlags() | 1);
                                charStyle.setStyleFlagsSet(true);
                            }
                        }
                        defFormat = FormatUtil.getAttrIndex(charStyle, this.defaultFormat);
                    } else {
                        defFormat = defFormat2;
                    }
                    TextLeaf leaf = new TextLeaf(defFormat, text2.toCharArray(), this.document);
                    CommonKit.setIntValue(this.document, this.chartId, scope, type, 10, defFormat);
                    ChartUtil.setObjectValue(this.document, this.chartId, scope, type, leaf);
                }
            }
        }
    }

    /**
     * Null or empty text adds no run and leaves the count unchanged. Runs go to index runCount+1
     * because slot 0 holds the start run.
     */
    private int appendRun(DocumentModel doc, AttributeSet surface, int main, int runCount, String text) {
        if (text == null || text.length() == 0) {
            return runCount;
        }
        TextRun run = TextEditUtil.createTextRun(doc, surface, text.toCharArray());
        this.document.setRun(main, runCount + 1, run);
        return runCount + 1;
    }

    private void parsePlotArea(XmlPullParser xpp) throws Exception {
        int numOfCharts = 0;
        this.hasFill = true;
        while (xpp.next() != 3 || !xpp.equalsName("plotArea")) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("layout")) {
                    parseLayout(xpp, 262144, -1);
                } else if (xpp.equalsName("bar3DChart") || xpp.equalsName("pieChart")
                        || xpp.equalsName("pie3DChart") || xpp.equalsName("ofPieChart")
                        || xpp.equalsName("barChart") || xpp.equalsName("scatterChart")
                        || xpp.equalsName("areaChart") || xpp.equalsName("area3DChart")
                        || xpp.equalsName("doughnutChart") || xpp.equalsName("radarChart")
                        || xpp.equalsName("bubbleChart") || xpp.equalsName("surfaceChart")
                        || xpp.equalsName("surface3DChart") || xpp.equalsName("stockChart")
                        || xpp.equalsName("lineChart") || xpp.equalsName("line3DChart")) {
                    // numOfCharts is the index of the chart group being read. blanksAsZero is
                    // refreshed after each group, so an spPr that follows a chart element sees
                    // that chart's setting.
                    parseChart(xpp, numOfCharts);
                    numOfCharts++;
                    this.blanksAsZero = ChartUtil.isBlanksAsZero(this.document, this.chartId);
                } else if (xpp.equalsName("catAx") || xpp.equalsName("valAx") || xpp.equalsName("serAx") || xpp.equalsName("dateAx")) {
                    if (xpp.equalsName("serAx")) {
                        int pos = CommonKit.getPackedValue(this.document, this.chartId, 196608, 16209);
                        // The high 16 bits hold the chart kind and the low 4 bits hold a sub-kind.
                        int typeAxe = pos >> 16;
                        int ps = pos & 15;
                        // A series axis is read only for the chart kinds that show one
                        if (typeAxe != 13 && ps != 6 && (typeAxe != 5 || ps != 3)) {
                            continue;
                        }
                    }
                    parseAxis(xpp);
                } else if (xpp.equalsName("dTable")) {
                    parseDataTable(xpp);
                } else if (xpp.equalsName("spPr")) {
                    // The choice of fill and line slots depends on blanksAsZero as read from the
                    // charts parsed so far.
                    boolean hasFill2 = CommonKit.getPackedValue(this.document, this.chartId, 196608, 16209) >> 16 == 3;
                    if (!this.blanksAsZero || hasFill2) {
                        parseShapeProperties(xpp, 262144, -1, 27, 19);
                    } else {
                        parseShapeProperties(xpp, 262144, -1, 72, 66);
                    }
                }
            }
        }
        // After the loop, the plot fill defaults depend on the theme, the context type and
        // hasLine. Kinds 3 and 6 get code 0; other themed kinds get a white fill with code 2.
        if (this.hasFill && !this.blanksAsZero) {
            if (this.chartTheme == null && this.chartContext != null && this.chartContext.getType() == 29 && this.hasLine) {
                CommonKit.setCodeValue(this.document, this.chartId, 262144, 19, -210, 1);
            } else if (this.chartTheme != null || (this.chartTheme == null && this.chartContext != null && this.chartContext.getType() == 28 && this.hasLine)) {
                int chartType2 = CommonKit.getPackedValue(this.document, this.chartId, 196608, 16209) >> 16;
                if (chartType2 == 3 || chartType2 == 6) {
                    CommonKit.setCodeValue(this.document, this.chartId, 262144, 19, -210, 0);
                } else {
                    CommonKit.setValue(this.document, this.chartId, 262144, 19, CellAttributes3.setCellState(this.defaultFormat, 268435479, -1, false, -1, new Color(255, 255, 255), 0));
                    CommonKit.setCodeValue(this.document, this.chartId, 262144, 19, -210, 2);
                }
            } else {
                CommonKit.setCodeValue(this.document, this.chartId, 262144, 19, -210, 0);
            }
            CommonKit.setCodeValue(this.document, this.chartId, 262144, 27, -155, 0);
        }
        // axisValues holds one optional text value for each of the four axis indexes.
        if (this.axisValues != null) {
            for (int i = 0; i < 4; i++) {
                if (this.axisValues[i] != null) {
                    double v = NumberParser.parseDouble(this.axisValues[i], Double.NaN);
                    if (!Double.isNaN(v)) {
                        int f = CommonKit.getValue(this.document, this.chartId, 131072, i, -189);
                        // With bit 0 set, the value is stored as a double and bit 4 of the number
                        // flags is cleared.
                        if (BitFlags.isBitSet(f, 0)) {
                            int pow = CommonKit.getPairValue(this.document, this.chartId, 131072, i, 29, -140);
                            if (BitFlags.isBitSet(pow, 4)) {
                                pow ^= 16;
                            }
                            // Axes 1 and 3 are rescaled unless bit 9 of flags is set. A scale of 1
                            // to 9 multiplies by ten to the power scale+1, so a value of 5 with
                            // scale 2 is stored as 5000.
                            if ((i == 1 || i == 3) && !BitFlags.isBitSet(this.flags, 9)) {
                                int scale = CommonKit.getPairValue(this.document, this.chartId, 131072, i, 29, -138);
                                if (scale > 0 && scale <= 9) {
                                    v *= Math.pow(10.0d, (double) (scale + 1));
                                }
                            }
                            CommonKit.setDoubleValue(this.document, this.chartId, 131072, i, 139, v);
                            CommonKit.setPairValue(this.document, this.chartId, 131072, i, 29, -140, pow);
                        } else if (BitFlags.isBitSet(f, 2) && !BitFlags.isBitSet(f, 16)) {
                            int numFlags = CommonKit.getPairValue(this.document, this.chartId, 131072, i, 29, -140) ^ 32768;
                            CommonKit.setPairValue(this.document, this.chartId, 131072, i, 29, -140, numFlags);
                            CommonKit.setPairValue(this.document, this.chartId, 131072, i, 29, -475, (int) v);
                        } else {
                            // Otherwise the value is stored as a float.
                            CommonKit.setFloatValue(this.document, this.chartId, 131072, i, 29, -137, (float) v);
                        }
                    }
                }
            }
        }
    }
}
