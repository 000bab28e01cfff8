package ooxml.chart;

import app.chart.data.ChartUtil;
import app.numfmt.FormatTypeParser;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.office.ooxml.ColorNames;
import app.office.util.BitFlags;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

/**
 * Holds parse state that lives across parseChart calls. The per-chart maps are keyed by chart
 * index and are never cleared here, so entries an earlier call stored under the same index are
 * applied again. axisNames must already be allocated with at least four slots before parseChart
 * runs.
 */
public class ChartDocument implements Callable {
    private DoorData document;
    private int chartId;
    private Vector elements;
    private IntList primaryAxes;
    private IntList secondaryAxes;
    private int offset;
    private int axisIndex;
    private int minIndex = Integer.MAX_VALUE;
    private int secondaryMinIndex = Integer.MAX_VALUE;
    private boolean hasExplosion;
    private boolean hasDataTable;
    private boolean hasOtherChart;
    private boolean hasLegend;
    private boolean hasLayoutSeen;
    private boolean finished;
    private int labelPosition;
    private int anchorY;
    private String formulaText;
    private int explosion;
    private int angle;
    private int counter;
    private String[] axisNames;
    private String axisLabel1;
    private String axisLabel2;
    private boolean builtinFormats;
    private boolean styleApplied;
    private HashMap extraValues;
    private HashMap labelFlags;
    private HashMap dropLineFormats;
    private HashMap hiLowLineFormats;
    private HashMap axisStyles;
    private HashMap backMarkerColors;
    private HashMap upBarFormats;
    private HashMap seriesLineFormats;
    private IntList dataLabelFormat;
    private boolean bandsDisabled;
    private boolean inExtList;

    // Parses one chart element of a chart part: its kind and grouping, its series and axis
    // references, and then writes the matching chart settings to the document.
    private void parseChart(final XmlPullParser parser, final int chartIndex) throws Exception {
        final String start = parser.getNameINS();
        int axisId1 = -1;
        int axisId2 = -1;
        int axisId3 = -1;
        this.axisLabel1 = null;
        this.axisLabel2 = null;
        boolean varyColors = false;
        // Integer.MAX_VALUE marks a setting as absent. The parse fallbacks use the same value, so
        // an unparsable attribute is skipped rather than written.
        int overlap = Integer.MAX_VALUE;
        int gapWidth = Integer.MAX_VALUE;
        int gapDepth = Integer.MAX_VALUE;
        // This starts from minIndex, while every other numeric setting starts from
        // Integer.MAX_VALUE. An unparsable firstSliceAng falls back to Integer.MAX_VALUE and is
        // then not written.
        int firstSliceAngle = this.minIndex;
        int holeSize = Integer.MAX_VALUE;
        String splitType = null;
        double splitPos = 0.0;
        int secondPieSize = Integer.MAX_VALUE;
        this.axisIndex = 0;
        this.labelPosition = -1;
        this.anchorY = -1;
        this.formulaText = null;
        this.explosion = -1;
        this.angle = -1;
        int bandFormatIndex = -1;
        this.builtinFormats = true;
        int bubbleScale = 100;
        String showNegBubbles = "1";
        String sizeRepresents = "area";
        boolean hasSeriesLines = false;
        boolean hasDropLines = false;
        boolean hasHiLowLines = false;
        boolean hasUpDownBars = false;
        int serCount = 0;
        String valueFormat = null;
        int type = 0;
        int baseType = 0;
        int subType = 0;
        final IntList seriesIds = new IntList();
        // One list is reused across calls and cleared at the start, so only ids collected in this
        // call are written below.
        if (this.dataLabelFormat == null) {
            this.dataLabelFormat = new IntList();
        }
        else {
            this.dataLabelFormat.clear();
        }
        // bandsDisabled is reset for each chart. Only parsing done during this call can set it
        // again before it is checked below.
        this.bandsDisabled = false;
        if ("bar3DChart".equals(start)) {
            subType = 3;
        }
        else if ("lineChart".equals(start) || "line3DChart".equals(start)) {
            baseType = 2;
            if ("line3DChart".equals(start)) {
                subType = 6;
            }
        }
        else if ("pieChart".equals(start) || "pie3DChart".equals(start) || "ofPieChart".equals(start)) {
            baseType = 3;
            if ("pie3DChart".equals(start)) {
                subType = 1;
            }
            else if ("ofPieChart".equals(start)) {
                subType = 2;
            }
        }
        else if ("scatterChart".equals(start)) {
            baseType = 4;
        }
        else if ("areaChart".equals(start) || "area3DChart".equals(start)) {
            baseType = 5;
            if ("area3DChart".equals(start)) {
                subType = 3;
            }
        }
        else if ("doughnutChart".equals(start)) {
            baseType = 6;
        }
        else if ("radarChart".equals(start)) {
            baseType = 7;
        }
        else if ("bubbleChart".equals(start)) {
            baseType = 8;
        }
        else if ("stockChart".equals(start)) {
            baseType = 9;
        }
        else if ("surfaceChart".equals(start) || "surface3DChart".equals(start)) {
            baseType = 13;
            if ("surfaceChart".equals(start)) {
                subType = 2;
            }
        }
        // Event 3 is END_TAG and 2 is START_TAG in XmlPullParser. The loop ends at the closing tag
        // of the element that started this chart, and start tags it does not recognise are
        // ignored.
        while (parser.next() != 3 || !parser.equalsName(start)) {
            if (parser.getEventType() == 2) {
                if (!parser.equalsName("grouping")) {
                    if (!parser.equalsName("radarStyle")) {
                        if (!parser.equalsName("scatterStyle")) {
                            if (!parser.equalsName("barDir")) {
                                if (!parser.equalsName("ofPieType")) {
                                    if (!parser.equalsName("wireframe")) {
                                        if (!parser.equalsName("varyColors")) {
                                            if (!parser.equalsName("ser")) {
                                                if (!parser.equalsName("dLbls")) {
                                                    if (!parser.equalsName("gapWidth")) {
                                                        if (!parser.equalsName("gapDepth")) {
                                                            if (!parser.equalsName("shape")) {
                                                                if (!parser.equalsName("firstSliceAng")) {
                                                                    if (!parser.equalsName("holeSize")) {
                                                                        if (!parser.equalsName("splitType")) {
                                                                            if (!parser.equalsName("splitPos")) {
                                                                                if (!parser.equalsName("secondPieSize")) {
                                                                                    if (!parser.equalsName("serLines")) {
                                                                                        if (!parser.equalsName("overlap")) {
                                                                                            if (!parser.equalsName("bubbleScale")) {
                                                                                                if (!parser.equalsName("showNegBubbles")) {
                                                                                                    if (!parser.equalsName("sizeRepresents")) {
                                                                                                        if (!parser.equalsName("dropLines")) {
                                                                                                            if (!parser.equalsName("hiLowLines")) {
                                                                                                                if (!parser.equalsName("upDownBars")) {
                                                                                                                    if (!parser.equalsName("bandFmts")) {
                                                                                                                        if (!parser.equalsName("bandFmt")) {
                                                                                                                            if (!parser.equalsName("axId")) {
                                                                                                                                // The whole extension subtree is skipped, so
                                                                                                                                // elements nested inside it never reach the branches
                                                                                                                                // above.
                                                                                                                                if (!parser.equalsName("extLst")) {
                                                                                                                                    continue;
                                                                                                                                }
                                                                                                                                parser.skipSubTree();
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            final int axisId = NumberParser.toInt(parser.getAttributeValue("val"));
                                                                                                                            // The first two axId values fill axisId1 and
                                                                                                                            // axisId2. Every later one overwrites axisId3, so
                                                                                                                            // the last of any extras is the one kept.
                                                                                                                            if (axisId1 == -1) {
                                                                                                                                axisId1 = axisId;
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            if (axisId2 == -1) {
                                                                                                                                axisId2 = axisId;
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            axisId3 = axisId;
                                                                                                                            continue;
                                                                                                                        }
                                                                                                                        else {
                                                                                                                            // idx defaults to 0 and is used by any spPr that
                                                                                                                            // follows it. An spPr placed before its idx is
                                                                                                                            // written to band 0.
                                                                                                                            int bandFmtIdx = 0;
                                                                                                                            while (parser.next() != 3 || !parser.equalsName("bandFmt")) {
                                                                                                                                if (parser.getEventType() == 2) {
                                                                                                                                    if (parser.equalsName("idx")) {
                                                                                                                                        bandFmtIdx = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                                                                                                                                    }
                                                                                                                                    else if (parser.equalsName("spPr")) {
                                                                                                                                        this.parseShapeProperties(parser, 327680, bandFmtIdx, 74, 68);
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                            ++bandFormatIndex;
                                                                                                                            continue;
                                                                                                                        }
                                                                                                                    }
                                                                                                                    else {
                                                                                                                        bandFormatIndex = 0;
                                                                                                                        continue;
                                                                                                                    }
                                                                                                                }
                                                                                                                else {
                                                                                                                    hasUpDownBars = true;
                                                                                                                    // This inner loop consumes everything up to the
                                                                                                                    // closing upDownBars. Its gapWidth therefore never
                                                                                                                    // reaches the chart-level gapWidth branch; it is
                                                                                                                    // kept per chart index in axisStyles, defaulting to
                                                                                                                    // 150.
                                                                                                                    while (parser.next() != 3 || !parser.equalsName("upDownBars")) {
                                                                                                                        if (parser.getEventType() == 2) {
                                                                                                                            if (parser.equalsName("gapWidth")) {
                                                                                                                                final int gWidth = NumberParser.parseInt(parser.getAttributeValue("val"), 150);
                                                                                                                                if (this.axisStyles == null) {
                                                                                                                                    this.axisStyles = new HashMap<>();
                                                                                                                                }
                                                                                                                                this.axisStyles.put(chartIndex, gWidth);
                                                                                                                            }
                                                                                                                            else if (parser.equalsName("upBars")) {
                                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 78, 63);
                                                                                                                            }
                                                                                                                            else if (parser.equalsName("downBars")) {
                                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 81, 64);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                    continue;
                                                                                                                }
                                                                                                            }
                                                                                                            else {
                                                                                                                hasHiLowLines = true;
                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 77, -1);
                                                                                                                continue;
                                                                                                            }
                                                                                                        }
                                                                                                        else {
                                                                                                            hasDropLines = true;
                                                                                                            this.parseShapeProperties(parser, 196608, chartIndex, 186, -1);
                                                                                                            continue;
                                                                                                        }
                                                                                                    }
                                                                                                    else {
                                                                                                        sizeRepresents = parser.getAttributeValue("val");
                                                                                                        continue;
                                                                                                    }
                                                                                                }
                                                                                                else {
                                                                                                    showNegBubbles = parser.getAttributeValue("val");
                                                                                                    continue;
                                                                                                }
                                                                                            }
                                                                                            else {
                                                                                                bubbleScale = NumberParser.parseInt(parser.getAttributeValue("val"), 100);
                                                                                                continue;
                                                                                            }
                                                                                        }
                                                                                        else {
                                                                                            overlap = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                                            continue;
                                                                                        }
                                                                                    }
                                                                                    else {
                                                                                        hasSeriesLines = true;
                                                                                        int serID = 79;
                                                                                        // This reads type while the loop is still running,
                                                                                        // so the choice depends on a series (or shape)
                                                                                        // having been read before serLines. For an of-pie
                                                                                        // with ofPieType bar the sub type is 5 and key 80 is
                                                                                        // used. Otherwise key 79 is used.
                                                                                        if ((type & 0xFFFF) == 0x5) {
                                                                                            serID = 80;
                                                                                        }
                                                                                        this.parseShapeProperties(parser, 196608, chartIndex, serID, -1);
                                                                                        continue;
                                                                                    }
                                                                                }
                                                                                else {
                                                                                    secondPieSize = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                                    continue;
                                                                                }
                                                                            }
                                                                            else {
                                                                                splitPos = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                                                                                continue;
                                                                            }
                                                                        }
                                                                        else {
                                                                            splitType = parser.getAttributeValue("val");
                                                                            continue;
                                                                        }
                                                                    }
                                                                    else {
                                                                        holeSize = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                        continue;
                                                                    }
                                                                }
                                                                else {
                                                                    firstSliceAngle = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                    continue;
                                                                }
                                                            }
                                                            else {
                                                                if (baseType == 0) {
                                                                    // Column bars fold their sub type back before the
                                                                    // shape is added. The bar3DChart start of 3 plus a
                                                                    // stacked or percent step gives 3, 4 or 5, and these
                                                                    // become 0, 1 and 2. The 6 set by standard grouping
                                                                    // stays 6. This depends on grouping being read
                                                                    // before shape. Horizontal bars (baseType 1) keep
                                                                    // their sub type unchanged.
                                                                    subType = ((subType == 6) ? 6 : (subType - 3));
                                                                }
                                                                final String v = parser.getAttributeValue("val");
                                                                if ("cone".equals(v)) {
                                                                    // The shape types use bases 11, 12 and 10 (720896 =
                                                                    // 11 << 16, 786432 = 12 << 16, 655360 = 10 << 16).
                                                                    // The range check for 10 to 12 after the loop relies
                                                                    // on these three bases. This assignment runs whether
                                                                    // or not a series has already set type, so a shape
                                                                    // read after the first series wins. An unrecognised
                                                                    // shape value leaves type unchanged.
                                                                    type = 720896 + subType;
                                                                    continue;
                                                                }
                                                                if ("pyramid".equals(v)) {
                                                                    type = 786432 + subType;
                                                                    continue;
                                                                }
                                                                if ("cylinder".equals(v)) {
                                                                    type = 655360 + subType;
                                                                    continue;
                                                                }
                                                                continue;
                                                            }
                                                        }
                                                        else {
                                                            gapDepth = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                            continue;
                                                        }
                                                    }
                                                    else {
                                                        gapWidth = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                        continue;
                                                    }
                                                }
                                                else {
                                                    // dLbls yields the value format used by series read
                                                    // after it and by the data labels written at the
                                                    // end. The single-label flag is recorded per chart
                                                    // only outside an extension list.
                                                    valueFormat = this.parseLabels(parser, -1, -1);
                                                    if (!this.inExtList && this.labelFlags != null) {
                                                        this.labelFlags.put(chartIndex, this.counter == 1);
                                                        continue;
                                                    }
                                                    continue;
                                                }
                                            }
                                            else {
                                                // The chart code packs the base type in the high 16 bits and the sub type in the low ones.
                                                final int seriesType = this.parseSeries(parser, chartIndex, (baseType << 16) | subType, valueFormat, varyColors, seriesIds);
                                                // Only the first series decides type, because
                                                // builtinFormats is true only until one series has
                                                // been read. Each later series still calls
                                                // parseSeries for its side effects, but its returned
                                                // type is dropped.
                                                if (this.builtinFormats) {
                                                    type = seriesType;
                                                }
                                                // These flags are cleared after each series so that
                                                // the next series starts without legend or layout
                                                // state.
                                                this.builtinFormats = false;
                                                this.hasLegend = false;
                                                this.hasLayoutSeen = false;
                                                ++serCount;
                                                continue;
                                            }
                                        }
                                        else {
                                            varyColors = "1".equalsIgnoreCase(parser.getAttributeValue("val"));
                                            continue;
                                        }
                                    }
                                    else {
                                        // For surfaces, wireframe 1 raises the sub type by one:
                                        // surfaceChart goes from 2 to 3 and surface3DChart from 0
                                        // to 1.
                                        if ("1".equals(parser.getAttributeValue("val"))) {
                                            ++subType;
                                            continue;
                                        }
                                        continue;
                                    }
                                }
                                else {
                                    // ofPieType bar changes the of-pie sub type from 2 to 5.
                                    if ("bar".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                                        subType = 5;
                                        continue;
                                    }
                                    continue;
                                }
                            }
                            else {
                                // barDir bar switches the base to horizontal bars (1). Column bars
                                // keep base 0. Grouping and shape read the base afterwards, so
                                // barDir has to come first.
                                if ("bar".equals(parser.getAttributeValue("val"))) {
                                    baseType = 1;
                                    continue;
                                }
                                continue;
                            }
                        }
                        else {
                            final String scatterStyle = parser.getAttributeValue("val");
                            if ("lineMarker".equals(scatterStyle)) {
                                ++subType;
                                continue;
                            }
                            if ("line".equals(scatterStyle)) {
                                subType += 2;
                                continue;
                            }
                            if ("smoothMarker".equals(scatterStyle)) {
                                subType += 3;
                                continue;
                            }
                            if ("smooth".equals(scatterStyle)) {
                                subType += 4;
                                continue;
                            }
                            continue;
                        }
                    }
                    else {
                        final String radarStyle = parser.getAttributeValue("val");
                        if ("marker".equals(radarStyle)) {
                            ++subType;
                            continue;
                        }
                        if ("filled".equals(radarStyle)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                }
                else {
                    final String grouping = parser.getAttributeValue("val");
                    // Standard grouping resets only column bars, to 6. For the other types a
                    // standard or missing grouping leaves the sub type unchanged.
                    if (baseType == 0) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        if ("standard".equals(grouping)) {
                            subType = 6;
                            continue;
                        }
                        continue;
                    }
                    else if (baseType == 1) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                    else if (baseType == 2 && baseType != 6) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                    else {
                        // Area grouping names are compared ignoring case. Other base types ignore
                        // grouping entirely.
                        if (baseType != 5) {
                            continue;
                        }
                        if ("stacked".equalsIgnoreCase(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equalsIgnoreCase(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        // A stock chart's type comes from its series count alone: 3 series give 9 << 16 (589824)
        // and 4 give 9 << 16 | 1. Any other count keeps the type taken from the series.
        if (baseType == 9) {
            if (serCount == 3) {
                type = 589824;
            }
            else if (serCount == 4) {
                type = 589825;
            }
        }
        // A stock chart in second position moves its sub type up by 2, so 589824 becomes 589826
        // and 589825 becomes 589827. Only these two types let a second chart write the chart-level
        // type below. Otherwise only chart index 0 writes it.
        if (type == 589824 && chartIndex == 1) {
            type = 589826;
        }
        else if (type == 589825 && chartIndex == 1) {
            type = 589827;
        }
        if (chartIndex == 0 || (chartIndex == 1 && (type == 589826 || type == 589827))) {
            CommonKit.setChartValue(this.document, this.chartId, 196608, 16209, type);
        }
        final int temp = type >> 16;
        final int subType2 = type & 0xFFFF;
        // Bases 10 to 12 are the cylinder, pyramid and cone types set from shape. Each series of
        // such a chart gets the full type written to it.
        if (temp >= 10 && temp <= 12) {
            for (int count = seriesIds.size(), i = 0; i < count; ++i) {
                CommonKit.setItemExtValue(this.document, this.chartId, 655360, seriesIds.get(i), 16243, type);
            }
        }
        boolean isPrimaryChart = true;
        // A chart with no axId is secondary only when a secondary axis set already exists.
        // Otherwise it stays primary and records nothing.
        if (axisId1 == -1) {
            if (this.secondaryAxes != null) {
                isPrimaryChart = false;
            }
        }
        else if (this.primaryAxes != null) {
            int index = -1;
            // Index 0 of primaryAxes holds the chart type, so the search starts at 1 and compares
            // only axis ids. If axisId1 is not among them, the chart is treated as secondary. Only
            // the first secondary chart records its type and axis ids.
            for (int count2 = this.primaryAxes.size(), j = 1; j < count2; ++j) {
                if (axisId1 == this.primaryAxes.get(j)) {
                    index = j;
                }
            }
            if (index == -1) {
                isPrimaryChart = false;
                if (this.secondaryAxes == null) {
                    this.secondaryAxes = new IntList();
                    this.secondaryAxes.add(type);
                    this.secondaryAxes.add(axisId1);
                    this.secondaryAxes.add(axisId2);
                    if (axisId3 != -1) {
                        this.secondaryAxes.add(axisId3);
                    }
                }
            }
        }
        else {
            this.primaryAxes = new IntList();
            this.primaryAxes.add(type);
            this.primaryAxes.add(axisId1);
            this.primaryAxes.add(axisId2);
            if (axisId3 != -1) {
                this.primaryAxes.add(axisId3);
            }
        }
        // Pie and of-pie charts become secondary when another chart is present, they carry an
        // explosion, and there is no data table. A doughnut becomes secondary in the opposite
        // case, when a data table is present. Any pie-base chart that is not chart 0 is also
        // secondary.
        if (this.hasOtherChart && ("ofPieChart".equalsIgnoreCase(start) || "pieChart".equalsIgnoreCase(start)) && this.hasExplosion && !this.hasDataTable) {
            isPrimaryChart = false;
        }
        else if (this.hasOtherChart && "doughnutChart".equalsIgnoreCase(start) && this.hasDataTable) {
            isPrimaryChart = false;
        }
        else if (type >> 16 == 3 && chartIndex != 0) {
            isPrimaryChart = false;
        }
        // Series of a secondary chart get item key -180 set to 0.
        if (!isPrimaryChart) {
            for (int count3 = seriesIds.size(), j = 0; j < count3; ++j) {
                CommonKit.setItemValue(this.document, this.chartId, 655360, seriesIds.get(j), -180, 0);
            }
        }
        // Slots 0 and 1 take the axis labels of the primary chart, and slots 2 and 3 those of the
        // secondary one. Both labels are reset to null at the start, so a chart that sets no label
        // clears its slots.
        this.axisNames[(isPrimaryChart ? 0 : 2)] = this.axisLabel1;
        this.axisNames[(isPrimaryChart ? 1 : 3)] = this.axisLabel2;
        // Primary charts write their group settings under 58 and secondary charts under 59. The
        // of-pie fallback below reads group 58 to borrow the primary line format.
        final int subID = isPrimaryChart ? 58 : 59;
        if ("bubbleChart".equalsIgnoreCase(start)) {
            // Only the value w stores size-by-width (1). Anything else, including the default
            // area, stores 0.
            if ("w".equalsIgnoreCase(sizeRepresents)) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -534, 1);
            }
            else {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -534, 0);
            }
            // The bubble scale is clamped to 0 through 300, so 350 is stored as 300 and -5 as 0.
            // An unparsable value falls back to 100.
            if (bubbleScale < 0) {
                bubbleScale = 0;
            }
            else if (bubbleScale > 300) {
                bubbleScale = 300;
            }
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -533, bubbleScale);
            // showNegBubbles defaults to "1", so an absent element stores 1.
            if ("1".equalsIgnoreCase(showNegBubbles)) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -532, 1);
            }
            else {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -532, 0);
            }
        }
        if (varyColors) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -458, 1);
        }
        else {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -458, 0);
        }
        if (overlap != Integer.MAX_VALUE) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -132, overlap);
        }
        if (gapWidth != Integer.MAX_VALUE) {
            // Of-pie sub types 2 and 5 store their gap width under -112. Every other chart uses
            // -133.
            if (temp == 3 && (subType2 == 2 || subType2 == 5)) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -112, gapWidth);
            }
            else {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -133, gapWidth);
            }
        }
        if (gapDepth != Integer.MAX_VALUE) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -117, gapDepth);
        }
        // The first slice angle is written only for pie (base 3) and doughnut (base 6) charts.
        // Each uses its own key.
        if (firstSliceAngle != Integer.MAX_VALUE) {
            if (type >> 16 == 3) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -126, firstSliceAngle);
            }
            if (type >> 16 == 6) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -129, firstSliceAngle);
            }
        }
        if (holeSize != Integer.MAX_VALUE) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -130, holeSize);
        }
        if (splitType != null) {
            // The split type is stored as its index in ColorNames.splitTypeNames. Only indexes 0,
            // 1 and 2 also store a position. Index 1 keeps the double, while 0 and 2 truncate it:
            // a splitPos of 2.7 is stored as 2. Primary and secondary charts use separate chart
            // keys for the same index.
            final int temp2 = BitFlags.indexOf(ColorNames.splitTypeNames, splitType);
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -114, temp2);
            if (isPrimaryChart) {
                if (temp2 == 0) {
                    CommonKit.setChartValue(this.document, this.chartId, 196608, 16418, (int)splitPos);
                }
                else if (temp2 == 1) {
                    ChartUtil.setChartDouble(this.document, this.chartId, 196608, 32683, splitPos);
                }
                else if (temp2 == 2) {
                    CommonKit.setChartValue(this.document, this.chartId, 196608, 16420, (int)splitPos);
                }
            }
            else if (temp2 == 0) {
                CommonKit.setChartValue(this.document, this.chartId, 196608, 16419, (int)splitPos);
            }
            else if (temp2 == 1) {
                ChartUtil.setChartDouble(this.document, this.chartId, 196608, 32682, splitPos);
            }
            else if (temp2 == 2) {
                CommonKit.setChartValue(this.document, this.chartId, 196608, 16421, (int)splitPos);
            }
        }
        if (secondPieSize != Integer.MAX_VALUE) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -113, secondPieSize);
        }
        // bandFormatIndex stays -1 without bandFmts, becomes 0 on bandFmts, and goes up by one per
        // bandFmt. So 0 means a bandFmts element that held no bandFmt. In that case the first 15
        // band entries take the color of series 0, but only for sub types 0 and 2 and only when
        // that color is set.
        if (bandFormatIndex == 0 && !this.bandsDisabled) {
            for (int i = 0; i < 15; ++i) {
                final int colorID = CommonKit.getItemValue(this.document, this.chartId, 655360, 0, 66);
                if (colorID != -1) {
                    if (subType2 == 0 || subType2 == 2) {
                        CommonKit.setItemValue(this.document, this.chartId, 327680, i, 68, colorID);
                        CommonKit.setItemSubValue(this.document, this.chartId, 327680, i, 68, -210, 2);
                    }
                }
            }
        }
        if (this.extraValues != null && this.extraValues.get(chartIndex) != null) {
            CommonKit.setChartValue(this.document, this.chartId, 196608, isPrimaryChart ? 16424 : 16425, (Integer) this.extraValues.get(chartIndex));
            // A doughnut at 6 << 16 in the first chart moves to sub type 1. Because each series
            // already has a type written, the new value is written to every series again. temp and
            // subType2 were read before this change and still hold the old sub type.
            if (chartIndex == 0 && type == 393216) {
                type = ++type;
                for (int count4 = seriesIds.size(), k = 0; k < count4; ++k) {
                    CommonKit.setItemExtValue(this.document, this.chartId, 655360, seriesIds.get(k), 16243, type);
                }
            }
        }
        if (this.labelFlags != null && this.labelFlags.get(chartIndex) != null) {
            CommonKit.setChartValue(this.document, this.chartId, 196608, isPrimaryChart ? 16422 : 16423, ((Boolean) this.labelFlags.get(Integer.valueOf(chartIndex))).booleanValue() ? 1 : 0);
        }
        if (hasDropLines) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -122, 1);
            if (this.dropLineFormats != null && this.dropLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 186, (Integer) this.dropLineFormats.get(chartIndex));
            }
        }
        if (hasHiLowLines) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -121, 1);
            if (this.hiLowLineFormats != null && this.hiLowLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 77, (Integer) this.hiLowLineFormats.get(chartIndex));
            }
        }
        // This holds the upDownBars gap width stored for this chart index. It can also be one an
        // earlier call stored under the same index.
        if (this.axisStyles != null && this.axisStyles.get(chartIndex) != null) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -119, (Integer) this.axisStyles.get(chartIndex));
        }
        if (hasUpDownBars) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -120, 1);
            if (this.upBarFormats != null && this.upBarFormats.get(chartIndex) != null) {
                final int[] arr = (int[]) this.upBarFormats.get(chartIndex);
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 63, arr[0]);
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 78, arr[1]);
            }
            if (this.backMarkerColors != null && this.backMarkerColors.get(chartIndex) != null) {
                final int[] arr = (int[]) this.backMarkerColors.get(chartIndex);
                // Down-bar formats come from backMarkerColors. Slot 0 goes to key 64 and slot 1 to
                // key 81, just as the up-bar slots go to 63 and 78.
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -120, 1);
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 64, arr[0]);
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 81, arr[1]);
            }
        }
        if (hasSeriesLines) {
            if (this.seriesLineFormats != null && this.seriesLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, (subType2 == 2) ? 79 : 80, (Integer) this.seriesLineFormats.get(chartIndex));
            }
        }
        else if (type == 196610 || type == 196613) {
            if (!isPrimaryChart) {
                final int colorID = CommonKit.getGroupValue(this.document, this.chartId, 196608, 58, 79);
                if (colorID != -1) {
                    CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 79, colorID);
                }
            }
            else {
                final int colorID = ChartUtil.createLineFormat(this.document, 1, 1, 1, -1);
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 79, colorID);
            }
        }
        if (this.dataLabelFormat.size() > 0) {
            for (int count5 = this.dataLabelFormat.size(), j = 0; j < count5; ++j) {
                // When axisIndex is still 0 or is 64, no data label settings are written at all.
                // axisIndex is reset to 0 at the start, so only labels parsed during this call can
                // set it.
                if (this.axisIndex == 0 || this.axisIndex == 64) {
                    break;
                }
                final int k = this.dataLabelFormat.get(j);
                CommonKit.setItemSubValue(this.document, this.chartId, 655360, k, 31, -134, this.axisIndex);
                if (valueFormat != null) {
                    CommonKit.setItemSubString(this.document, this.chartId, 655360, k, 31, 125, valueFormat);
                }
                if (this.labelPosition != -1) {
                    CommonKit.setItemExtValue(this.document, this.chartId, 655360, k, 16577, this.labelPosition);
                }
                if (this.anchorY != -1) {
                    CommonKit.setItemValue(this.document, this.chartId, 655360, k, 10, this.anchorY);
                }
                // The format type code is parsed from formulaText first. A new format id is then
                // derived from the series' existing one and written back, and -175 is cleared to
                // 0.
                if (this.formulaText != null) {
                    final int formatCode = FormatTypeParser.parseType(this.formulaText);
                    CommonKit.setItemSubValue(this.document, this.chartId, 655360, k, 25, -260, formatCode);
                    final int oldFormatid = CommonKit.getItemValue(this.document, this.chartId, 655360, k, 25);
                    final int temp3 = CommonKit.deriveStringAttribute(this.document, 268435485, oldFormatid, 124, this.formulaText);
                    CommonKit.setItemValue(this.document, this.chartId, 655360, k, 25, temp3);
                    CommonKit.setItemValue(this.document, this.chartId, 655360, k, -175, 0);
                }
                if (this.explosion != -1) {
                    // An explosion of -2 stores 1 with no sub value. Any other value is stored
                    // together with sub value -210 set to 2.
                    if (this.explosion == -2) {
                        CommonKit.setItemValue(this.document, this.chartId, 655360, k, 67, 1);
                    }
                    else {
                        CommonKit.setItemValue(this.document, this.chartId, 655360, k, 67, this.explosion);
                        CommonKit.setItemSubValue(this.document, this.chartId, 655360, k, 67, -210, 2);
                    }
                }
                if (this.angle != -1) {
                    CommonKit.setItemValue(this.document, this.chartId, 655360, k, 73, this.angle);
                }
            }
        }
    }
}
