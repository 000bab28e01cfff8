package ooxml.chart;

import game.commonkit.CommonKit;
import emo.doors.DoorData;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.ExportContext;
import office.filter.util.BitFlags;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import org.milato.Element;

/**
 * Holds the state of one chart export. chartType, chartSubType and flagP are overwritten per group
 * and per series while writing, so they describe the element being written, which is not always
 * the chart as a whole.
 */
public class ChartContext{
	private int chartId;
	private DoorData doorData;
	private int fileType;
	private ExportContext exportContext;
	private int chartType;
	private int chartSubType;
	private boolean flagP;
	private int patternIndex;
	private int seriesCount;
	private int[] seriesIds; //系列id按系列显示索引的排列
	private int[] groupIds;
	private boolean[] paddingSum;
	private int secondLevel;
	private int chartNumber;
	private HashMap<Integer, Element> chartElementMap;
	private int[] itemNumbers;
	private int[] chartSubTypes;
	private boolean noteTimeline;
	private int loadType;
	private boolean isAutoColor;
	private int patternNumber;
	private int hasLine;
	private int fillOpacity;
	private boolean polar;
	
	/**
	 * Writes one chart element per distinct series group. Series are placed by their display index
	 * (attribute 16244) and grouped by z-order (16242). Each series' format record (16243) carries
	 * the type in its high 16 bits and the subtype in its low 16 bits.
	 */
	private void writeSeries(Element plotAreaElement) throws Exception {
        final int[] itemIds = ChartUtil.getItemIdsFiltered(this.doorData, this.chartId, false);
        // A null id array counts as no series.
        this.seriesCount = (null == itemIds) ? 0 : itemIds.length;
        if (this.seriesCount == 0) {
            // With no series, the per-group arrays still get one entry each, so readers of index 0
            // find the chart-level values. The options use key 58.
            this.paddingSum = new boolean[] { true };
            this.groupIds = new int[] { this.chartNumber };
            this.chartSubTypes = new int[] { this.chartSubType };
            final Element chartObj = this.createChartElement(plotAreaElement);
            this.writeChartOptions(chartObj, 58);
            // chartElementMap is created only when an element exists; otherwise it keeps its
            // earlier value.
            if (null != chartObj) {
                this.chartElementMap = new HashMap<Integer, Element>();
                this.chartElementMap.put(0, chartObj);
            }
            return;
        }
        this.patternIndex = ChartUtil.getLastIndex(this.doorData, this.chartId);
        this.seriesIds = new int[this.seriesCount];
        final int[] groupZorders = new int[this.seriesCount];
        final TreeSet<Integer> zorderSet = new TreeSet<Integer>();
        final boolean[] todoIds = new boolean[this.seriesCount];
        final int[] formatRecords = new int[this.seriesCount];
        final HashMap<Integer, Integer> groupHashMap = new HashMap<Integer, Integer>();
        boolean flag = false;
        for (int i = 0; i < this.seriesCount; ++i) {
    		int key = CommonKit.getIntAttribute(this.doorData, this.chartId, 655360, itemIds[i], 16244);
            // The map is keyed by display index, so duplicate indexes keep only the last item id,
            // and the fallback below then fills fewer slots than seriesCount.
            groupHashMap.put(key, itemIds[i]);
            // A display index of -1, Integer.MAX_VALUE or at least seriesCount cannot address
            // seriesIds. The series is skipped here, and flag makes the whole ordering get rebuilt
            // below.
            if (key == -1 || key == Integer.MAX_VALUE || key >= this.seriesCount) {
                flag = true;
            }
            else {
                this.seriesIds[key] = itemIds[i];
                final int gId = CommonKit.getIntAttribute(this.doorData, this.chartId, 655360, itemIds[i], 16242);
                groupZorders[key] = gId;
                zorderSet.add(gId);
                todoIds[key] = (CommonKit.getAttributeValue(this.doorData, this.chartId, 655360, itemIds[i], -180) != 0);
                int m = CommonKit.getIntAttribute(this.doorData, this.chartId, 655360, itemIds[i], 16243);
                // -1 means the series has no format record of its own, so chartNumber is used.
                if (m == -1) {
                    m = this.chartNumber;
                }
                formatRecords[key] = m;
            }
        }
        // 存在无效的系列索引时，按键值表的顺序重新排列
        if (flag) {
            int cursor = 0;
            // Slots are filled in the map's iteration order and overwrite whatever the first loop
            // wrote at those positions. Slots past the map's size keep their earlier values.
            for (final Map.Entry<Integer, Integer> entry : groupHashMap.entrySet()) {
                if (cursor >= this.seriesCount) {
                    break;
                }
                final int intValue = entry.getValue();
                this.seriesIds[cursor] = intValue;
                final int n5 = CommonKit.getIntAttribute(this.doorData, this.chartId, 655360, intValue, 16242);
                groupZorders[cursor] = n5;
                zorderSet.add(n5);
                todoIds[cursor] = (CommonKit.getAttributeValue(this.doorData, this.chartId, 655360, intValue, -180) != 0);
                int m2 = CommonKit.getIntAttribute(this.doorData, this.chartId, 655360, intValue, 16243);
                if (m2 == -1) {
                    m2 = this.chartNumber;
                }
                formatRecords[cursor] = m2;
                ++cursor;
            }
        }
        // The TreeSet holds the distinct group z-orders in ascending order, so groups are written
        // in that order, and j indexes groupIds, paddingSum, chartSubTypes and chartElementMap.
        this.secondLevel = zorderSet.size();
        final Integer[] groupIndexArray = zorderSet.toArray(new Integer[this.secondLevel]);
        this.groupIds = new int[this.secondLevel];
        this.paddingSum = new boolean[this.secondLevel];
        this.chartSubTypes = new int[this.secondLevel];
        for (int j = 0; j < this.secondLevel; ++j) {
        	Element chartObj2 = null;
        	int groupKey = 58;
        	// firstSeries is reset for each group, so writeSingleSeries sees true once per chart
        	// element.
        	boolean firstSeries = true;
            // With several groups, each gets its own chart element, whose type comes from the
            // first series in that group.
            if (this.secondLevel > 1) {
                boolean firstInGroup = true;
                for (int x = 0; x < this.seriesCount; ++x) {
                    if (groupZorders[x] == groupIndexArray[j].intValue()) {
                        if (firstInGroup) {
                            firstInGroup = false;

                            // 高16位为图表类型，低16位为子类型
                            this.chartType = (CommonKit.getChartAttribute(this.doorData, this.chartId, 196608, 16209) >> 16);

                            this.chartSubType = (CommonKit.getChartAttribute(this.doorData, this.chartId, 196608, 16209) & 0xFFFF);
                            // A series format record keeps its type in the high 16 bits; for
                            // example, 0x00020001 gives type 2, subtype 1. A stock chart (9) keeps
                            // type 9 unless that part is nonzero, while any other chart type
                            // always takes the series' type.
                            if (this.chartType == 9 && formatRecords[x] >> 16 == 0 || 
                            		this.chartType != 9) {
                                this.chartType = formatRecords[x] >> 16;
                            }

                            if (!todoIds[x]) {
                                // groupKey selects the attribute set read for varyColors and the
                                // chart options. It is 58 by default and 59 when the group's first
                                // series has attribute -180 equal to zero.
                                groupKey = 59;
                            }

                            this.groupIds[j] = formatRecords[x];
                            
                            this.paddingSum[j] = todoIds[x];
                            this.chartSubType = (formatRecords[x] & 0xFFFF);
                            this.chartSubTypes[j] = this.chartSubType;
                            // Because && binds tighter than ||, flagP is true in three cases:
                            // subtype 6 of types 0, 2, 10, 11 and 12; every type 13; and type 5
                            // with subtype 3. For example, type 13 with subtype 0 gives true, and
                            // type 2 with subtype 3 gives false.
                            this.flagP = (this.chartType == 0 ||
                                this.chartType == 2 ||
                                this.chartType == 10 ||
                                this.chartType == 11 || this.chartType == 12) &&
                                this.chartSubType == 6 || this.chartType == 13 ||
                                this.chartType == 5 && this.chartSubType == 3;

                            chartObj2 = this.createChartElement(plotAreaElement);
                            // Unlike the single-group path, which returns quietly, a missing
                            // element here aborts the whole export.
                            if (chartObj2 == null) {
                                throw new Exception("图表为空！");
                            }
                            
                            if(this.chartType != 9){                            
                                final Element element3 = this.addChildElement(chartObj2, "varyColors");
                                int y = CommonKit.getAttribute(this.doorData, this.chartId, 196608, groupKey, -458);                           
                                // start equals end when the group's z-order text occurs only once
                                // in the array's string form. For groupZorders [3, 5, 3] and
                                // z-order 3, the text is "[3, 5, 3]", which gives 1 and 7, so the
                                // single-series rule does not turn varyColors on.
                                int start = Arrays.toString(groupZorders).indexOf(Integer.toString(groupIndexArray[j].intValue()));
                                int end = Arrays.toString(groupZorders).lastIndexOf(Integer.toString(groupIndexArray[j].intValue()));                           
                                // varyColors is on when attribute -458 is 1 and the group has only
                                // one series, or when it is -1 for a pie (3) or doughnut (6)
                                // chart.
                                if ((y == 1 && start == end) || (y == -1 && (this.chartType == 3|| this.chartType == 6))) {
                                    // noteTimeline records the varyColors value written for the
                                    // latest group.
                                    this.noteTimeline = true;                             
                                    this.setElementValue(element3, ColorNames.boolValues[1]);
                                }
                                else {
                                    this.noteTimeline = false;
                                    this.setElementValue(element3, ColorNames.boolValues[0]);
                                }
                            }
                        }
                        else {
                            // Later series in the group change only the subtype; the type stays
                            // that of the first series.
                            this.chartSubType = (formatRecords[x] & 0xFFFF);
                        }

                        this.writeSingleSeries(chartObj2, this.seriesIds[x], x, groupKey, firstSeries);
                        firstSeries = false;
                    }
                }
            }
            else {
                // With a single group, the current chartType and chartSubType are used as they
                // are, not read from the format records.
                chartObj2 = this.createChartElement(plotAreaElement);
                
                if (chartObj2 == null) {
                    return;
                }             
                if(this.chartType != 9){  
                    final Element element4 = this.addChildElement(chartObj2, "varyColors");
                    int y = CommonKit.getAttribute(this.doorData, this.chartId, 196608, groupKey, -458);
                    // Here, when attribute -458 is 1, varyColors needs exactly one series and a
                    // type other than radar (7). For pie and doughnut, any nonzero value turns it
                    // on.
                    if((y == 1 && this.seriesCount == 1 && this.chartType != 7) || (y != 0 && (this.chartType == 3|| this.chartType == 6))){
                        this.noteTimeline = true;
                        this.setElementValue(element4, ColorNames.boolValues[1]);
                    }else {
                        this.setElementValue(element4, ColorNames.boolValues[0]);
                    }
                }

                final int n6 = this.seriesIds.length;
                for (int l = 0; l < n6; ++l) {
                    // The subtype and flagP follow each series' format record, while the type
                    // stays that of the chart element.
                    this.chartSubType = (formatRecords[l] & 0xFFFF);
                    this.flagP = (this.chartType == 0 || this.chartType == 2 ||
                    		this.chartType == 10 ||
                    		this.chartType == 11 ||
                    		this.chartType == 12) &&
                    		this.chartSubType == 6 || this.chartType == 13 ||
                    		this.chartType == 5 && this.chartSubType == 3;

                    this.writeSingleSeries(chartObj2, this.seriesIds[l], l, groupKey, firstSeries);
                    firstSeries = false;
                }

                // Surface chart bands: 15 fixed bands under automatic colors, otherwise one per
                // band id. Null band ids leave bandFmts empty.
                if (this.chartType == 13) {
                    final Element bandFmts = this.addChildElement(chartObj2, "bandFmts");
                    int bandCount = 0;
                    if (this.isAutoColor) {
                        bandCount = 15;
                    }
                    else {
                        final int[] bandIds = ChartUtil.getBandIds(this.doorData, this.chartId, 0);
                        if (bandIds != null) {
                            bandCount = bandIds.length;
                        }
                    }
                    for (int band = 0; band < bandCount; ++band) {
                        final Element bandFmt = this.addChildElement(bandFmts, "bandFmt");
                        this.setElementValue(this.addChildElement(bandFmt, "idx"), String.valueOf(band));
                        final int fillIndex = CommonKit.getAttributeValue(this.doorData, this.chartId, 327680, band, 68);
                        final int fillRef = CommonKit.getSharedAttribute(this.doorData, 268435479, fillIndex, -210);
                        // Only subtypes 0 and 2 get band fills. Subtypes 1 and 3, which
                        // writeSurfaceChart marks as wireframe, get band lines below instead.
                        if (this.chartSubType == 0 || this.chartSubType == 2) {
                            // A shared fill reference of -1 or 0 under automatic colors means no
                            // stored fill, so this band's color is generated from a palette of 15.
                            if (this.isAutoColor && (fillRef == -1 || fillRef == 0)) {
                                final Color color = ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity);
                                final Object[] array = new Object[3];
                                this.writeFill(bandFmt, BitFields.createFillPaint(this.loadType, color, null, this.polar, this.chartType == 1, array), array);
                            }
                            else if (fillIndex != -1 && fillRef != 0) {
                                this.writeFillIndex(bandFmt, fillIndex);
                            }
                            else {
                                this.writeFillProperties(bandFmt, ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity));
                            }
                        }
                        final int lineIndex = CommonKit.getAttributeValue(this.doorData, this.chartId, 327680, band, 74);
                        final int lineRef = CommonKit.getSharedAttribute(this.doorData, 268435487, lineIndex, -155);
                        if (this.chartSubType == 1 || this.chartSubType == 3) {
                            if (this.isAutoColor && (lineRef == -1 || lineRef == 0)) {
                                final Color color = ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity);
                                this.writeBorder(bandFmt, BitFields.getBorderStyle(this.loadType), color, BitFields.getBorderWidth(this.loadType));
                            }
                            else if (lineIndex != -1 && lineRef != 0) {
                                this.writeDefaultLine(bandFmt, lineIndex);
                            }
                            else {
                                this.writeLineColor(bandFmt, ChartColors.getAutoLineColor(band, 15, this.hasLine, this.patternNumber));
                            }
                        }
                    }
                }
                // These are set after the loop so that index 0 reflects the first series' format
                // record, even though chartSubType now holds the last series' subtype.
                this.chartSubTypes[0] = formatRecords[0] & 0xFFFF;
                this.groupIds[0] = formatRecords[0];
                this.paddingSum[0] = todoIds[0];
            }
            this.writeChartOptions(chartObj2, groupKey);
            if (this.chartElementMap == null) {
                this.chartElementMap = new HashMap<Integer, Element>();
            }
            this.chartElementMap.put(j, chartObj2);
        }
        // Restores the chart-level type and subtype that were overwritten per group, so later
        // writers see the chart's own values.
        this.chartType = (CommonKit.getChartAttribute(this.doorData, this.chartId, 196608, 16209) >> 16);
        this.chartSubType = (CommonKit.getChartAttribute(this.doorData, this.chartId, 196608, 16209) & 0xFFFF);
    }
	
	/**
	 * Chooses the chart element from chartType and chartSubType. Unknown types, and any exception
	 * thrown by the writers, give null.
	 */
	private Element createChartElement(final Element parentElement) {
        try {

            Element element2 = null;
            switch (this.chartType) {
            	
                case 4: {
                    element2 = this.writeScatterChart(parentElement);
                    break;
                }
                case 5: {
                    element2 = this.writeAreaChart(parentElement);
                    break;
                }
                case 0:
                case 1:{              	
                	// groupingNames is indexed by subtype, so only subtypes 0 to 2 take the direct
                	// path; higher subtypes go through writeBarChart.
                	if(this.chartSubType < 3){
                		element2 = this.writeBarChartDirect(parentElement);
                	}
	            	else{
	            		element2 = this.writeBarChart(parentElement, this.chartType);
	            	}
                    break;
                }
                case 2: {
                    element2 = this.writeLineChart(parentElement);
                    break;
                }
                case 3: {
                    element2 = this.writePieChart(parentElement);
                    break;
                }
                case 6: {
                    element2 = this.writeDoughnutChart(parentElement);
                    break;
                }
                case 7: {
                    element2 = this.writeRadarChart(parentElement);
                    break;
                }
                case 8: {
                    element2 = this.writeBubbleChart(parentElement);
                    break;
                }
                case 9: {
                    element2 = this.writeStockChart(parentElement);
                    break;
                }
                case 10:
                case 12:
                case 11: {
                    element2 = this.writeBarChart(parentElement, this.chartType);
                    break;
                }
                case 13: {
                    element2 = this.writeSurfaceChart(parentElement);
                    break;
                }
            }
            return element2;
        }
        catch (Exception ex) {
            return null;
        }
    }
	
	/**
	 * Subtypes 0 and 1 are 3D, and 2 and 3 are flat. Wireframe is 1 for subtypes 1 and 3, and any
	 * other subtype leaves it empty.
	 */
	private Element writeSurfaceChart(final Element element) throws Exception {
        Element addChildElement = null;
        if (this.chartSubType > 1) {
            addChildElement = this.addChildElement(element, "surfaceChart");
        }
        else {
            addChildElement = this.addChildElement(element, "surface3DChart");
        }
        final Element addChildElement2 = this.addChildElement(addChildElement, "wireframe");
        if (this.chartSubType == 0 || this.chartSubType == 2) {
            this.setElementValue(addChildElement2, "0");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 3) {
            this.setElementValue(addChildElement2, "1");
        }
        return addChildElement;
    }
	/**
	 * Subtypes 0-2 are flat and 3-5 are 3D, and the grouping is the subtype mod 3; for example, 4
	 * gives a stacked 3D area.
	 */
	private Element writeAreaChart(final Element element) throws Exception {
        Element addChildElement = null;
        if (this.chartSubType > 2) {
            addChildElement = this.addChildElement(element, "area3DChart");
        }
        else {
            addChildElement = this.addChildElement(element, "areaChart");
        }
        final Element addChildElement2 = this.addChildElement(addChildElement, "grouping");
        if (this.chartSubType == 0 || this.chartSubType == 3) {
            this.setElementValue(addChildElement2, "standard");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 4) {
            this.setElementValue(addChildElement2, "stacked");
        }
        else if (this.chartSubType == 2 || this.chartSubType == 5) {
            this.setElementValue(addChildElement2, "percentStacked");
        }
        return addChildElement;
    }


	private Element writeLineChart(final Element element) throws Exception {
        // Subtype 6 is the 3D line and is always standard. Subtypes 3-5 map to the same groupings
        // as 0-2 but stay 2D.
        if (this.chartSubType == 6) {
            final Element addChildElement = this.addChildElement(element, "line3DChart");
            final Element addChildElement2 = this.addChildElement(addChildElement, "grouping");
            this.setElementValue(addChildElement2, "standard");
            return addChildElement;
        }
        final Element addChildElement3 = this.addChildElement(element, "lineChart");
        final Element addChildElement4 = this.addChildElement(addChildElement3, "grouping");
        if (this.chartSubType == 0 || this.chartSubType == 3) {
            this.setElementValue(addChildElement4, "standard");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 4) {
            this.setElementValue(addChildElement4, "stacked");
        }
        else if (this.chartSubType == 2 || this.chartSubType == 5) {
            this.setElementValue(addChildElement4, "percentStacked");
        }
        return addChildElement3;
    }

	private Element writeStockChart(final Element element) throws Exception {
        return this.addChildElement(element, "stockChart");
    }

	private Element writeRadarChart(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "radarChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "radarStyle");
        // Subtypes 0 and 1 both give marker; any other subtype leaves radarStyle empty.
        if (this.chartSubType == 0) {
            this.setElementValue(addChildElement2, "marker");
        }
        else if (this.chartSubType == 1) {
            this.setElementValue(addChildElement2, "marker");
        }
        else if (this.chartSubType == 2) {
            this.setElementValue(addChildElement2, "filled");
        }
        return addChildElement;
    }


	private Element writeScatterChart(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "scatterChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "scatterStyle");
        // Subtypes above 4 leave scatterStyle empty.
        switch (this.chartSubType) {
            case 0: {
                this.setElementValue(addChildElement2, "marker");
                break;
            }
            case 1: {
                this.setElementValue(addChildElement2, "lineMarker");
                break;
            }
            case 2: {
                this.setElementValue(addChildElement2, "line");
                break;
            }
            case 3: {
                this.setElementValue(addChildElement2, "smoothMarker");
                break;
            }
            case 4: {
                this.setElementValue(addChildElement2, "smooth");
                break;
            }
        }
        return addChildElement;
    }

	private Element writePieChart(final Element element) throws Exception {
        Element addChildElement = null;
        // Subtypes 1 and 3 are 3D, 2 is pie of pie and 5 is bar of pie. Every other value,
        // including 0 and 4, gives a plain pie.
        switch (this.chartSubType) {
            case 1:
            case 3: {
                addChildElement = this.addChildElement(element, "pie3DChart");
                return addChildElement;
            }
            case 2:
            case 5: {
                addChildElement = this.addChildElement(element, "ofPieChart");
                final Element element2 = this.addChildElement(addChildElement, "ofPieType");
                if (this.chartSubType == 2) {
                    this.setElementValue(element2, "pie");
                }
                else if (this.chartSubType == 5) {
                    this.setElementValue(element2, "bar");
                }
                return addChildElement;
            }
            default: {
                addChildElement = this.addChildElement(element, "pieChart");
                return addChildElement;
            }
        }
    }

	private Element writeDoughnutChart(final Element element) throws Exception {
        return this.addChildElement(element, "doughnutChart");
    }
	private Element writeBarChartDirect(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "barChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "barDir");
        if (this.chartType == 0) {
            this.setElementValue(addChildElement2, "col");
        }
        else if (this.chartType == 1) {
            this.setElementValue(addChildElement2, "bar");
        }
        this.setElementValue(this.addChildElement(addChildElement, "grouping"), ColorNames.groupingNames[this.chartSubType]);
        return addChildElement;
    }
	/**
	 * The bits of format are: 0 series name, 1 category name, 2 value, 3 percent, 4 bubble size, 5
	 * legend key. The children follow the order the chart schema requires, not bit order. For
	 * example, format 5 sets showSerName and showVal to 1.
	 */
	private void writeDataLabels(final Element element) {
        final int format = CommonKit.getAttribute(this.doorData, this.chartId, 196608, 31, -134);
        boolean b = BitFlags.isBitSet(format, 5);
        this.setElementValue(this.addChildElement(element, "showLegendKey"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isBitSet(format, 2);
        this.setElementValue(this.addChildElement(element, "showVal"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isBitSet(format, 1);
        this.setElementValue(this.addChildElement(element, "showCatName"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isBitSet(format, 0);
        this.setElementValue(this.addChildElement(element, "showSerName"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isBitSet(format, 3);
        this.setElementValue(this.addChildElement(element, "showPercent"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isBitSet(format, 4);
        this.setElementValue(this.addChildElement(element, "showBubbleSize"), String.valueOf(b ? 1 : 0));
    }
	/**
	 * n is the group's attribute key, 58 or 59. For each optional line: under automatic colors, a
	 * shared reference of -1 or 0 uses the BitFields defaults; a reference of 1 writes nothing
	 * inside the element; 0 without automatic colors gives #808080; any other value goes to
	 * writeGrayLine with the stored index.
	 */
	private void writeChartOptions(final Element element, final int n) {
        if ((this.chartType == 2 || this.chartType == 5 || this.chartType == 9) && !this.polar && CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -122) == 1) {
            final Element addChildElement = this.addChildElement(element, "dropLines");
            final int n2 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 186);
            final int r = CommonKit.getSharedAttribute(this.doorData, 268435487, n2, -155);
            if (this.isAutoColor && (r == -1 || r == 0)) {
                this.writeLine(addChildElement, BitFields.getLineStyle(this.loadType, 44), BitFields.getLinePaint(this.loadType, 44), BitFields.getLineWidth(this.loadType, 44));
            }
            else if (r != 1) {
                if (r == 0) {
                    this.writeLineProperties(addChildElement, "#808080");
                }
                else {
                    this.writeGrayLine(addChildElement, n2);
                }
            }
        }
        if (this.chartType == 2 || this.chartType == 9) {
            if (CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -121) == 1) {
                final Element addChildElement2 = this.addChildElement(element, "hiLowLines");
                final int n3 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 77);
                final int r2 = CommonKit.getSharedAttribute(this.doorData, 268435487, n3, -155);
                if (this.isAutoColor && (r2 == -1 || r2 == 0)) {
                    this.writeLine(addChildElement2, BitFields.getLineStyle(this.loadType, 41), BitFields.getLinePaint(this.loadType, 41), BitFields.getLineWidth(this.loadType, 41));
                }
                else if (r2 != 1) {
                    if (r2 == 0) {
                        this.writeLineProperties(addChildElement2, "#808080");
                    }
                    else {
                        this.writeGrayLine(addChildElement2, n3);
                    }
                }
            }
            if (CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -120) == 1) {
                final Element addChildElement3 = this.addChildElement(element, "upDownBars");
                // The up/down bar gap width is always 150.
                final Element addChildElement4 = this.addChildElement(addChildElement3, "gapWidth");
                this.setElementValue(addChildElement4, Integer.toString(150));
                final Element addChildElement5 = this.addChildElement(addChildElement3, "upBars");
                final Element addChildElement6 = this.addChildElement(addChildElement3, "downBars");
                final int n4 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 78);
                final int r3 = CommonKit.getSharedAttribute(this.doorData, 268435487, n4, -155);
                final int n5 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 63);
                final int r4 = CommonKit.getSharedAttribute(this.doorData, 268435479, n5, -210);
                if (this.isAutoColor && (r4 == -1 || r4 == 0)) {
                    final Object[] array = new Object[3];
                    this.writeFill(addChildElement5, BitFields.getFillPaint(this.loadType, 26, null, array), array);
                }
                else if (n5 != -1 && n5 != Integer.MAX_VALUE) {
                    this.writeFillIndex(addChildElement5, n5);
                }
                else {
                    this.writeFillProperties(addChildElement5, "000000");
                }
                // Only automatic colors with a line reference of -1 use the BitFields border of
                // width 1; otherwise the stored line index is written.
                if (!this.isAutoColor || r3 != -1) {
                    this.writeDefaultLine(addChildElement5, n4);
                }
                else {
                    this.writeBorder(addChildElement5, 0, BitFields.getBorderColor(this.loadType, 26), 1);
                }
                final int n6 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 81);
                final int r5 = CommonKit.getSharedAttribute(this.doorData, 268435487, n6, -155);
                final int n7 = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 64);
                final int r6 = CommonKit.getSharedAttribute(this.doorData, 268435479, n7, -210);
                if (this.isAutoColor && (r6 == -1 || r6 == 0)) {
                    final Object[] array2 = new Object[3];
                    this.writeFill(addChildElement6, BitFields.getFillPaint(this.loadType, 27, null, array2), array2);
                }
                else if (n7 != -1 && n7 != Integer.MAX_VALUE) {
                    this.writeFillIndex(addChildElement6, n7);
                }
                else {
                    this.writeFillProperties(addChildElement6, "FFFFFF");
                }
                if (!this.isAutoColor || r5 != -1) {
                    this.writeDefaultLine(addChildElement6, n6);
                }
                else {
                    this.writeBorder(addChildElement6, 0, BitFields.getBorderColor(this.loadType, 27), 1);
                }
            }
        }
        if (this.chartType == 0 || this.chartType == 1) {
            int i = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -132);
            // An overlap outside -100..100 is replaced by 0 for subtypes 0 and 3 and by 100
            // otherwise; for example, -150 on subtype 1 becomes 100. An overlap of zero is not
            // written.
            if (i < -100 || i > 100) {
                if (this.chartSubType == 0 || this.chartSubType == 3) {
                    i = 0;
                }
                else {
                    i = 100;
                }
            }
            if (i != 0) {
                this.addChildElement(element, "overlap").addAttribute("val", String.valueOf(i));
            }
        }
        // writeGapWidth writes nothing for pie subtypes other than 2 and 5.
        if (this.chartType == 0 || this.chartType == 1 || this.chartType == 3 || (this.chartType >= 10 && this.chartType <= 12)) {
            this.writeGapWidth(element, n);
        }
        if (this.polar) {
            final int gapDepth = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -117);
            // A gap depth outside 0..500 is left out rather than clamped.
            if (gapDepth >= 0 && gapDepth <= 500) {
                this.setElementValue(this.addChildElement(element, "gapDepth"), Integer.toString(gapDepth));
            }
        }
        if (this.chartType == 3 && (this.chartSubType == 2 || this.chartSubType == 5)) {
            this.writeOfPieOptions(element, n);
        }
        if (this.chartType == 6) {
            int holeSize = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -130);
            // Hole sizes outside 10..90 fall back to 50.
            if (holeSize < 10 || holeSize > 90) {
                holeSize = 50;
            }
            this.setElementValue(this.addChildElement(element, "holeSize"), Integer.toString(holeSize));
        }
        if (this.chartType == 3 || this.chartType == 6) {
            this.writePieOptions(element, n);
        }
        if (this.chartType == 3 && (this.chartSubType == 2 || this.chartSubType == 5)) {
            final Element secondPieSize = this.addChildElement(element, "secondPieSize");
            int size = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -113);
            // Sizes outside 5..200 fall back to 75.
            if (size < 5 || size > 200) {
                size = 75;
            }
            this.setElementValue(secondPieSize, String.valueOf(size));
            // Series lines are written only for groups read with key 59 or for a chart with a
            // single group.
            if (n == 59 || this.paddingSum.length == 1) {
                final Element serLines = this.addChildElement(element, "serLines");
                int lineIndex = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 79);
                // Bar of pie reads its series line from key 80 instead of 79.
                if (this.chartSubType == 5) {
                    lineIndex = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, 80);
                }
                final int lineRef = CommonKit.getSharedAttribute(this.doorData, 268435487, lineIndex, -155);
                if (this.isAutoColor && (lineRef == -1 || lineRef == 0)) {
                    this.writeLine(serLines, BitFields.getLineStyle(this.loadType, 43), BitFields.getLinePaint(this.loadType, 43), 1);
                }
                else if (lineIndex != -1) {
                    this.writeDefaultLine(serLines, lineIndex);
                }
            }
        }
        if (this.chartType == 8) {
            final Element bubbleScale = this.addChildElement(element, "bubbleScale");
            // The bubble options always read key 58, whatever n is. A negative scale becomes 100,
            // not 0, and values above 300 are capped; for example, 450 becomes 300.
            int scale = CommonKit.getAttribute(this.doorData, this.chartId, 196608, 58, -533);
            if (scale < 0) {
                scale = 100;
            }
            else if (scale > 300) {
                scale = 300;
            }
            this.setElementValue(bubbleScale, Integer.toString(scale));
            final Element showNegBubbles = this.addChildElement(element, "showNegBubbles");
            int showNeg = CommonKit.getAttribute(this.doorData, this.chartId, 196608, 58, -532);
            // Normalized to 0 or 1.
            if (showNeg < 0) {
                showNeg = 0;
            }
            else if (showNeg > 0) {
                showNeg = 1;
            }
            this.setElementValue(showNegBubbles, Integer.toString(showNeg));
            final Element sizeRepresents = this.addChildElement(element, "sizeRepresents");
            final int represents = CommonKit.getAttribute(this.doorData, this.chartId, 196608, 58, -534);
            String value = "area";
            // Any positive value selects width ("w"); zero or a negative value keeps area.
            if (represents > 0) {
                value = "w";
            }
            this.setElementValue(sizeRepresents, value);
        }
        if (this.chartType == 2) {
            // Line charts always get marker true and smooth false here.
            this.setElementValue(this.addChildElement(element, "marker"), ColorNames.boolValues[1]);
            this.setElementValue(this.addChildElement(element, "smooth"), ColorNames.boolValues[0]);
        }
        if (this.polar) {
            // Pie and surface charts get no shape element. Types other than 0, 1 and 10 to 12 get
            // an empty one.
            if (this.chartType == 3 || this.chartType == 13) {
                return;
            }
            final Element shape = this.addChildElement(element, "shape");
            switch (this.chartType) {
                case 0:
                case 1: {
                    this.setElementValue(shape, "box");
                    break;
                }
                case 10: {
                    this.setElementValue(shape, "cylinder");
                    break;
                }
                case 11: {
                    this.setElementValue(shape, "cone");
                    break;
                }
                case 12: {
                    this.setElementValue(shape, "pyramid");
                    break;
                }
            }
        }
    }
	
	/**
	 * Bar and column types accept 0..500 and default to 150. Of-pie subtypes accept 0..200 and
	 * default to 100. Other types get no gapWidth.
	 */
	private void writeGapWidth(final Element element, final int n) {
        if (this.chartType == 0 || this.chartType == 1 || (this.chartType >= 10 && this.chartType <= 12)) {
            int gapWidth = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -133);
            if (gapWidth < 0 || gapWidth > 500) {
                gapWidth = 150;
            }
            this.setElementValue(this.addChildElement(element, "gapWidth"), Integer.toString(gapWidth));
        }
        else if (this.chartType == 3) {
            if (this.chartSubType == 2 || this.chartSubType == 5) {
                int gapWidth = CommonKit.getAttribute(this.doorData, this.chartId, 196608, n, -112);
                if (gapWidth < 0 || gapWidth > 200) {
                	gapWidth = 100;
                }
                this.setElementValue(this.addChildElement(element, "gapWidth"), Integer.toString(gapWidth));
            }
        }
    }
	
}
