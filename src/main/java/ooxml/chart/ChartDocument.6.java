package ooxml.chart;

import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.spreadsheet.SheetContent;
import app.chart.data.ChartUtil;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.export.html.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.xml.nodes.NodeListParser;
import app.office.color.BitFlags;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class ChartDocument implements Callable {

    private DoorData document;
    private SheetContent sheet;
    private int chartId;
    private Vector seriesList;
    private int axisIndex;
    private IntList cellRange;
    private int minIndex = Integer.MAX_VALUE;

    private boolean parsed;
    private boolean autoFormat;
    private boolean hasLegend;
    private boolean hasLayoutSeen;
    private boolean hasFill;
    private float borderWidth = -1.0F;
    private float bottomMargin = -1.0F;
    private int labelPosition;
    private int counter;
    private boolean hasDataLabels;
    private boolean inExtList;

    /**
     * Reads one label element up to its matching end tag and writes the settings it finds under
     * kind and index. Returns the separator text, or null if there is none.
     */
    private String parseLabels(XmlPullParser parser, int kind, int index) throws Exception {
        Vector labels = new Vector();
        int flags = 0;
        boolean deleted = false;
        String separator = null;
        int posCode = -1;
        boolean hasLeader = false;
        boolean hasShapeProps = false;

        hasDataLabels = false;
        // chart type in the high 16 bits, sub type in the low 16 bits
        int packed = CommonKit.getChartExtInt(document, chartId, 196608, 16209);
        // Series and point labels read the packed type for their own index instead of the
        // chart-level value.
        if (kind == 655360 || kind == 327680) {
            packed = CommonKit.getExtInt(document, chartId, 655360, index, 16243);
        }
        // For example, packed 0x00030002 gives layoutType 3 and layoutValue 2.
        int layoutType = packed >> 16;
        int layoutValue = packed & 0xffff;

        String elementName = parser.getNameINS();
        // Event 3 is an end tag and 2 is a start tag. The loop stops only at the end tag whose
        // name matches the element it started on.
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("dLbl")) {
                if (parser instanceof KXmlParser) {
                    labels.add(new NodeListParser((KXmlParser)parser, "dLbl"));
                    continue;
                }
                labels.add(new NodeListParser((KXmlParser)parser, "dLbl"));
                continue;
            }
            if (parser.equalsName("idx")) {
                // Shifts the incoming index up and adds this label's idx. Series 3 with idx 5
                // becomes (3 << 16) + 5 = 196613, and later code gets the series back with index
                // >> 16.
                index = (index << 16) + NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                continue;
            }
            if (parser.equalsName("delete")) {
                deleted = ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false);
                continue;
            }
            if (parser.equalsName("layout")) {
                // Manual layout is read only for point and trendline labels, and only while
                // layoutType is below 13.
                if ((kind != 327680 && kind != 851968)
                        || layoutType >= 13) continue;
                parseLayout(parser, kind, index);
                continue;
            }
            if (parser.equalsName("tx")) {
                parseSeriesText(parser, kind, index);
                continue;
            }
            if (parser.equalsName("numFmt")) {
                if (kind == 655360) {
                    hasLayoutSeen = true;
                }
                if (!applyNumberFormat(parser.getAttributeValue("formatCode"), parser.getAttributeValue("sourceLinked"), kind, index)) {
                    if (kind == 851968) {
                        // When the format is not applied, this toggles the 2 bit of the trendline
                        // flag word.
                        int flagValue = CommonKit.getInt(this.document, this.chartId, kind, index, -172) ^ 2;
                        CommonKit.setInt(this.document, this.chartId, kind, index, -172, flagValue);
                        continue;
                    }
                    if (kind == 655360) {
                        CommonKit.setInt(this.document, this.chartId, kind, index, -175, 0);
                        continue;
                    }
                    // Kind -1 has no record, so a failed format is not written anywhere.
                    if (kind == -1) continue;
                    CommonKit.setInt(this.document, this.chartId, kind, index, -177, 0);
                    continue;
                }
                if (!autoFormat || kind != 655360) continue;
                hasLayoutSeen = false;
                continue;
            }
            if (parser.equalsName("spPr")) {
                hasShapeProps = true;
                // Each kind keeps its shape properties in its own slot pair: series use 73 and 67,
                // trendlines 74 and 68, all others 75 and 69.
                if (kind == 655360) {
                    parseShapeProperties(parser, kind, index, 73, 67);
                    continue;
                }
                if (kind == 851968) {
                    parseShapeProperties(parser, kind, index, 74, 68);
                    continue;
                }
                parseShapeProperties(parser, kind, index, 75, 69);
                continue;
            }
            if (parser.equalsName("txPr")) {
                if (kind == 327680 && hasDataLabels) continue;
                parseTextBody(parser, kind, index);
                continue;
            }
            if (parser.equalsName("dLblPos")) {
                // Codes 0 to 7 follow the order below. Any other value, including bestFit, leaves
                // posCode as it was, and nothing is stored.
                String attr = parser.getAttributeValue("val");
                if ("outEnd".equals(attr)) {
                    posCode = 0;
                } else if ("inEnd".equals(attr)) {
                    posCode = 1;
                } else if ("inBase".equals(attr)) {
                    posCode = 2;
                } else if ("ctr".equals(attr)) {
                    posCode = 3;
                } else if ("t".equals(attr)) {
                    posCode = 4;
                } else if ("b".equals(attr)) {
                    posCode = 5;
                } else if ("l".equals(attr)) {
                    posCode = 6;
                } else if ("r".equals(attr)) {
                    posCode = 7;
                }
                if ((kind == 655360 || kind == 327680) && posCode != -1) {
                    CommonKit.setExtInt(this.document, this.chartId, kind, index, 16577, posCode);
                }
                if (kind != 327680) continue;
                float offsetX = CommonKit.getExtFloat(this.document, this.chartId, 327680, index, 16447);
                float offsetY = CommonKit.getExtFloat(this.document, this.chartId, 327680, index, 16448);
                int fitMode = 0;
                // Only offsets strictly between -1 and 1 on both axes go on to the check. Any
                // others stay as stored.
                if (offsetX <= -1.0f || !(offsetX < 1.0f) || offsetY <= -1.0f || !(offsetY < 1.0f)) continue;
                // a manual offset is kept only when the position is the chart type's default one
                if (layoutType == 0 && (layoutValue == 1 || layoutValue == 2)
                        || layoutType == 1 && (layoutValue == 1 || layoutValue == 2)) {
                    if ("ctr".equals(attr)) {
                        fitMode = 1;
                    }
                } else if (layoutType == 3) {
                    if ("bestFit".equals(attr)) {
                        fitMode = 1;
                    }
                } else if (layoutType == 2 || layoutType == 4 || layoutType == 8) {
                    if ("r".equals(attr)) {
                        fitMode = 1;
                    }
                } else if ("outEnd".equals(attr)) {
                    fitMode = 1;
                }
                if (fitMode != 0) continue;
                // Both offsets are reset to -1 together, never just one of them.
                CommonKit.setExtFloat(this.document, this.chartId, 327680, index, 16447, -1.0f);
                CommonKit.setExtFloat(this.document, this.chartId, 327680, index, 16448, -1.0f);
                continue;
            }
            if (parser.equalsName("showLegendKey")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 0x20;
                continue;
            }
            if (parser.equalsName("showVal")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 4;
                continue;
            }
            if (parser.equalsName("showCatName")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 2;
                continue;
            }
            if (parser.equalsName("showSerName")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 1;
                continue;
            }
            if (parser.equalsName("showPercent")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                if (kind == 655360 || kind == 327680) {
                    hasLegend = true;
                    int percentValue = CommonKit.getInt(this.document, this.chartId, kind,
                            index, 25);
                    if (CommonKit.getRecordValue(this.document, 268435485, percentValue, -260) == 0) {
                        CommonKit.setInt(this.document, this.chartId, kind, index,
                                25, -1);
                    }
                    boolean formatFlagSet = CommonKit.getInt(this.document, this.chartId, kind, index, -175) == 1;
                    // Slot -175 is set to 1 unless layoutType is 3 or 6.
                    if (!(formatFlagSet) && layoutType != 3 && layoutType != 6) {
                        CommonKit.setInt(this.document, this.chartId, kind, index, -175, 1);
                    }
                }
                flags |= 8;
                continue;
            }
            if (parser.equalsName("showBubbleSize")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 0x10;
                continue;
            }
            if (parser.equalsName("separator")) {
                // The separator is taken only when text directly follows the start tag. It is
                // written to the document only when it is non-empty and the label has a real kind
                // and index.
                if (parser.next() != 4) continue;
                String sepText = parser.getText();
                separator = sepText;
                if (!ColorParser.hasText(sepText) || kind == -1 || index == -1) continue;
                CommonKit.setSubString(this.document, this.chartId, kind, index, 31, 125, sepText);
                continue;
            }
            if (parser.equalsName("showLeaderLines")) {
                hasLeader = true;
                String attr = parser.getAttributeValue("val");
                if (kind == 655360) {
                    inExtList = true;
                }
                // A missing val counts as true here. Only series labels or kind -1 set counter to
                // 1.
                if (kind != 655360 && kind != -1 || !ColorMapReader.parseBooleanOrDefault(attr, true)) continue;
                counter = 1;
                continue;
            }
            if (parser.equalsName("leaderLines")) {
                // The whole leaderLines subtree is skipped so that its child tags are not read as
                // label settings.
                parser.skipSubTree();
                continue;
            }
            if (!parser.equalsName("ext")) continue;
            // Inside ext, showLeaderLines carries an integer count that defaults to 1, rather than
            // a boolean.
            while (parser.next() != 3 || !parser.equalsName("ext")) {
                if (parser.getEventType() != 2) continue;
                if (parser.equalsName("showLeaderLines")) {
                    hasLeader = true;
                    String attr = parser.getAttributeValue("val");
                    inExtList = true;
                    if (!ColorParser.hasText(attr)) continue;
                    counter = NumberParser.parseInt(attr, 1);
                    continue;
                }
                // An spPr inside ext writes default records to slots 67 and 73 only when no direct
                // spPr came before it.
                if (!parser.equalsName("spPr") || hasShapeProps) continue;
                CommonKit.setInt(document, chartId, kind, index, 67,
                        ChartUtil.createCellRecord(document, 2, 16777215));
                CommonKit.setInt(document, chartId, kind, index, 73,
                        ChartUtil.createRangeRecord(document, 2, 1, 1, 5855577));
            }
        }
        if (kind != 851968) {
            if (deleted) {
                // A deleted label replaces every show flag with 64 alone.
                flags = 64;
            }
            // Kind -1 with index -1 has no record to write to, so its flags and position are kept
            // in fields instead.
            if (flags != 0) {
                if (index == -1 && kind == -1) {
                    this.axisIndex = flags;
                    this.labelPosition = posCode;
                } else {
                    // From here any stored flag value has 0x40 set, even when the label was not
                    // deleted.
                    flags |= 0x40;
                    CommonKit.setSubInt(this.document, this.chartId, kind, index, 31, -134, flags);
                }
            } else if (kind == 327680) {
                // A point with no flags of its own takes the flags of its series. If those are 0
                // or only the 64 marker, it gets the value bit 4 instead.
                Object labelField = ChartUtil.findObject(this.document, this.chartId, kind, index);
                if (labelField != null) {
                    // fall back to the flags of the owning series
                    int pieCode = CommonKit.getSubInt(this.document, this.chartId, 655360,
                            index >> 16, 31, -134);
                    if (pieCode == 0 || pieCode == 64) {
                        CommonKit.setSubInt(this.document, this.chartId, kind, index, 31, -134,
                                flags |= 4);
                    } else {
                        CommonKit.setSubInt(this.document, this.chartId, kind, index, 31, -134, pieCode);
                    }
                }
                if (hasLegend) {
                    int percentValue = CommonKit.getInt(this.document, this.chartId, kind, index,
                            25);
                    if (CommonKit.getRecordValue(this.document, 268435485, percentValue, -260) == 0) {
                        CommonKit.setInt(this.document, this.chartId, kind, index,
                                25, -1);
                    }
                }
            }
        }
        // A series with no leader line element, either direct or inside ext, resets counter to 0.
        if (!hasLeader && kind == 655360) {
            counter = 0;
        }
        int size = labels.size();
        // Buffered dLbl elements are parsed only after the enclosing element has ended, and they
        // are parsed as point labels. Each one's own idx then shifts the current index into a
        // point key.
        for (int i = 0; i < size; ++i) {
            if (labels.get(i) == null) continue;
            parseLabels((XmlPullParser)labels.get(i), 327680, index);
        }
        return separator;
    }

    /**
     * Reads one trendline element. For example, series 2 with trendline 1 gives the key 131073.
     */
    private void parseTrendline(XmlPullParser parser, int seriesIndex, int pointIndex)
            throws Exception {
        // series index in the high 16 bits, trendline index in the low 16 bits
        int key = (seriesIndex << 16) + pointIndex;
        // The flags start with bits 1, 2 and 8 set. A non-empty name toggles 8, intercept sets 4,
        // dispRSqr sets 0x20 and dispEq sets 0x10.
        int flags = 11;
        int trendType = 0;
        while (parser.next() != 3 || !parser.equalsName("trendline")) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("name")) {
                if (parser.next() != 4) continue;
                String text = parser.getText();
                if (!ColorParser.hasText(text)) continue;
                CommonKit.setString(this.document, this.chartId, 851968, key,
                        128, text);
                flags ^= 8;
                continue;
            }
            if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 851968, key, 76, -1);
                continue;
            }
            if (parser.equalsName("trendlineType")) {
                String attr = parser.getAttributeValue("val");
                trendType = BitFlags.indexOf(ColorNames.TRENDLINE_TYPES, attr);
                continue;
            }
            if (parser.equalsName("order")) {
                int orderValue = NumberParser.parseInt(parser.getAttributeValue("val"), 2);
                CommonKit.setInt(this.document, this.chartId, 851968, key,
                        -167, orderValue);
                continue;
            }
            if (parser.equalsName("period")) {
                int periodValue = NumberParser.parseInt(parser.getAttributeValue("val"), 2);
                CommonKit.setInt(this.document, this.chartId, 851968, key,
                        -168, periodValue);
                continue;
            }
            if (parser.equalsName("forward")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                // NaN results are not stored, so the slot keeps its earlier value.
                if (new Double(value).isNaN()) continue;
                CommonKit.setDouble(this.document, this.chartId, 851968, key,
                        141, value);
                continue;
            }
            if (parser.equalsName("backward")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                if (new Double(value).isNaN()) continue;
                CommonKit.setDouble(this.document, this.chartId, 851968, key,
                        143, value);
                continue;
            }
            if (parser.equalsName("intercept")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 1.0);
                if (new Double(value).isNaN()) continue;
                CommonKit.setDouble(this.document, this.chartId, 851968, key,
                        142, value);
                flags |= 4;
                continue;
            }
            if (parser.equalsName("dispRSqr")) {
                if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) != 1) continue;
                flags |= 0x20;
                continue;
            }
            if (parser.equalsName("dispEq")) {
                if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) != 1) continue;
                flags |= 0x10;
                continue;
            }
            if (!parser.equalsName("trendlineLbl")) continue;
            // Passing kind 851968 allows label layout and skips the flag write at the end of
            // parseLabels.
            parseLabels(parser, 851968, key);
        }
        // The key must be appended before -171 is written, because that slot stores this key's
        // position in cellRange. With two earlier entries the value is 2.
        cellRange.add(key);
        CommonKit.setInt(this.document, this.chartId, 851968, key,
                -172, flags);
        CommonKit.setInt(this.document, this.chartId, 851968, key,
                -170, trendType);
        CommonKit.setInt(this.document, this.chartId, 851968, key,
                -171, this.cellRange.size() - 1);
    }
}
