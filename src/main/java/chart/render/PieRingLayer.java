/*
 * Lays out, paints and edits a ring chart in which every series is a concentric circular band
 * around the plot centre and each of its points is a slice of that band. refresh sizes the bands,
 * places each group's slice centres, builds the outer and inner arcs of every slice and then
 * computes label rectangles. drawItem, the hit tests, paintBackground and the drag handlers read
 * that stored geometry back. Methods that look up a group by series position use a reversed index,
 * so position i is slices.get(count - 1 - i) and itemIds[i] gives its series id. A drag runs
 * handlePress, which picks dragSeries, then onDrag for live feedback, then onRelease, which writes
 * the new value through setPercent.
 */
package chart.render;

import app.chart.data.BorderEditor;
import app.shape.draw.ShapeUtil;
import app.format2.CellStyle2;
import app.chart.style.ColorPalette;
import app.attrs.StyleUtil;
import app.text.run.FillStyle;
import app.doc.util.EditorHelper;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartAccess;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.graphics.wordart.WordArtGeometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PieRingLayer extends PieSeries {
	/**
	 * Radial distance at which ring position 0 starts; computeRadii sets it as a percentage, read
	 * with key -130, of the band between innerRadius and half the plot's shorter side.
	 */
	private int radialOffset;
	/**
	 * Radial thickness given to each series: the band left after radialOffset and innerRadius,
	 * split evenly by itemCount.
	 */
	private int ringStep;
	/**
	 * Derived in computeRadii from the ratio returned by getPartValue; adjustFirstSeries uses it
	 * as the base distance by which slice centres are pushed out from the origin.
	 */
	private int innerRadius;
	/**
	 * Scratch path rebuilt for each slice outline by drawSeries; clear() sets it to null.
	 */
	private GeneralPath arcPath;
	/**
	 * Group refresh is laying out at the moment; setSeriesBounds, adjustFirstSeries and
	 * placeOuterSeries read and write it, and after refresh it keeps the last group visited, whose
	 * origin getNoneIndex and getStartIndex report.
	 */
	private ShapeGroup currentSeries;
	
	private double zoomScale = 1.0; // 当图形越出绘图区域是，缩放图形的比例
	
	/**
	 * Group of the series under drag, chosen by handlePress and read by onDrag and onRelease.
	 */
	ShapeGroup dragSeries;
	/**
	 * Ends of the connector line last drawn by onDrag, in unscaled plot coordinates plus the
	 * aux-handle offsets; handlePress nulls both so the first onDrag starts with no previous line.
	 */
	Point dragStart;
	Point dragEnd;
	
	public PieRingLayer() {
		arcPath = new GeneralPath();
	}

	@Override
	public void refresh() {
		// The parent refresh runs first; on a disabled layer the slices are released and no
		// geometry or labels are built.
		super.refresh();
		if (disabled) {
			releaseSlices();
			return;
		}
		
		buildSlices();
		
		int offsetIndex = 0;
		// Radii must be computed before the loop because setSeriesBounds reads radialOffset and
		// ringStep.
		computeRadii();
		double startAngle = 0;
		// Rings are walked from the outermost index down; group itemCount-1-i is paired with ring
		// position i, so the first group processed gets the outermost ring slot.
		for (int i = itemCount-1; i >=0; i-- ) {
			// An empty group ends refresh at once, so groups after it are not laid out and
			// buildLabels is not called.
			currentSeries = (ShapeGroup)slices.get(itemCount -1 - i); 
			if (currentSeries.getShapeCount() == 0) {
				return;
			}
			// Every group gets the plot centre as origin; only its radii depend on the position.
			setSeriesBounds(i);

			// Converts the chart's stored angle, read with key -129, to the Arc2D start as 90
			// minus the value: 30 gives 60 and 120 gives -30, which the next step wraps to 330.
			// Each group restarts from this same angle.
			startAngle = 90 - CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, labelMode, -129);
			if (startAngle < 0) {
				startAngle += 360;
			}
			// The series id, not the position, keys the per-point values adjustFirstSeries reads
			// through getCellValue.
			offsetIndex = itemIds[i];
			// Only the group at the highest ring position, which is group 0 and the first one
			// processed, gets per-slice offsets and edge clamping; every other group centres its
			// slices at the distance held in its kind field.
			if (i == itemCount-1) {
				adjustFirstSeries(startAngle,offsetIndex);
			}
			else {
				placeOuterSeries(startAngle);
			}
			
			for (int j = 0; j < currentSeries.getShapeCount(); j++ ) {
				// The slice's radius field records its start angle in degrees; onDrag and
				// onRelease read it back as the angle a drag is measured from.
				currentSeries.shapes[j].radius = startAngle;
				// The shape's startAngle field holds the slice's fraction of the full circle, so
				// 0.25 becomes a 90 degree extent; slices run clockwise because the extent is
				// passed negated and subtracted from startAngle.
				double angleExtent = currentSeries.shapes[j].startAngle * 360;
				// The group's startAngle and endAngle here carry the outer and inner radii
				// assigned by setSeriesBounds.
				setArcs(currentSeries.shapes[j], currentSeries.startAngle, currentSeries.endAngle, startAngle, - angleExtent);
				layoutHandles(currentSeries.shapes[j], currentSeries.startAngle, currentSeries.endAngle, startAngle, angleExtent);
				startAngle -= angleExtent;
			}
		}
		// Labels are built after every group's arcs and handles are laid out; getLabelBounds reads
		// each slice's rects[2] and rects[5].
		buildLabels();
	}

	/**
	 * Derives innerRadius, radialOffset and ringStep from the plot size and two chart settings;
	 * refresh calls it once before placing any group.
	 */
	private void computeRadii() {
		// The shorter side of the plot bounds, less one pixel and never negative, becomes the ring
		// diameter.
		Rectangle rc = chartControl.getAuxHandles().getPlotBounds();
		int plotW = Math.max(0, rc.width - 1);
        int plotH = Math.max(0, rc.height - 1);
        
        int ringWidth = plotW > plotH ? plotH : plotW;
        
        // A negative ratio means none is set; the fallback is 10 when getStyleVariant returns a
        // non-negative value and 25 otherwise.
        int innerRatio = chartControl.getPartValue(isDefaultMode());
        if (innerRatio < 0) {
        	innerRatio = CommonKit.getStyleVariant(chartControl.document, chartControl.chartIndex) >= 0 ? 10 : 25;        
        }
        // innerRadius is ratio / (ratio + 100) of half the diameter: with ratio 25 and a 400 pixel
        // diameter, 25/125 * 400 / 2 = 40.
        innerRadius = (int)((innerRatio * 1f)/(innerRatio+100) * ringWidth / 2);
        // The halving is integer division done before the float conversion, so a diameter of 401
        // gives 200.
        float outerRadius = ringWidth / 2;
        
        int diff = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, labelMode, -130);
        // diff is a percentage of the band outside innerRadius: with outer 200, inner 40 and diff
        // 10, radialOffset = 160 * 0.1 = 16; ringStep is then (200 - 16 - 40) / itemCount, so two
        // series get 72 pixels each, truncated to int.
        radialOffset = (int)((outerRadius - innerRadius) * (diff * 0.01f));
        
        // Remaining band split evenly between series; with itemCount 0 this integer division by
        // zero would throw, though refresh only calls it inside a non-empty loop bound.
        ringStep = (int)((outerRadius - radialOffset - innerRadius) / itemCount);
	}
	
	private void setSeriesBounds(int seriesIndex) {
		Rectangle rc = chartControl.getAuxHandles().getPlotBounds();
		int outerRadius = radialOffset + seriesIndex * ringStep;
        // Centre of the plot bounds; the same for every group.
        currentSeries.originX = rc.x + rc.width / 2;
        currentSeries.originY = rc.y + rc.height / 2;
        // Ring position seriesIndex spans radialOffset + seriesIndex * ringStep to one ringStep
        // further: with radialOffset 16 and ringStep 72, position 1 gets endAngle 88 and
        // startAngle 160.
        currentSeries.endAngle = outerRadius;
        currentSeries.startAngle = outerRadius + ringStep;
	}
	
	/**
	 * Places the slice centres of group 0 and keeps each slice's bounding box inside the chart
	 * area. For every slice it reads a per-point percentage, moves the centre out along the
	 * slice's middle direction, measures the pie's bounds and, if they cross a 3 pixel margin,
	 * shifts the centre back along that direction by the larger overflow. startAngle is the first
	 * slice's start in degrees and zRankIndex the series id.
	 */
	public void adjustFirstSeries(double startAngle, int zRankIndex) {		
		zoomScale = 1;
		
        double dx;
        double dy;
        double x1;
        double y1;
        double x2;
        double y2;

        boolean vertical;
        
        // Baseline percentage for the per-point values; 25 when getPartValue returns a negative
        // value.
        int radiusPercent = chartControl.getPartValue(isDefaultMode());
    	if (radiusPercent < 0) {
    		radiusPercent = 25;
    	}
        
        AuxHandleSet auxHandleSet = chartControl.getAuxHandles();
        // Offsets that move slice bounds from plot coordinates into the chart area that areaW and
        // areaH measure.
        int offsetX = auxHandleSet.getWidth3();
        int offsetY = auxHandleSet.getHeight2();
        
        int areaW = chartControl.getWidth();
        int areaH = chartControl.getHeight();
        
        Arc2D arc = new Arc2D.Double();
        for (int i = 0; i < currentSeries.getShapeCount(); i++) {
        	double angleExtent = currentSeries.shapes[i].startAngle * 360;
        	// Negation of the Arc2D middle angle startAngle - extent / 2, because Arc2D angles
        	// count counterclockwise while screen y grows downward; start 90 and extent 60 give
        	// -90 + 30 = -60.
        	double midAngle = -startAngle + angleExtent / 2;
        	
        	midAngle = midAngle * Math.PI / 180;
        	
        	// Point key with the series id in the high 16 bits and the slice index in the low 16
        	// bits: id 2, slice 3 gives 131075.
        	int z = (zRankIndex << 16) + i;
        	int expan = chartControl.getCellValue(z, isDefaultMode());
        	// -1 puts the centre at innerRadius from the origin and 0 leaves it on the origin; a
        	// positive value adds its excess over radiusPercent as a share of the outer radius, so
        	// 35 with baseline 25 and outer radius 160 gives innerRadius + 16.
        	if (expan == -1) {
        		expan = innerRadius;
        	}
        	else if (expan > 0) {
        		expan = innerRadius + (int) ((expan * 1f - radiusPercent) / 100f * currentSeries.startAngle * zoomScale);
        	}
        	
        	dx = expan * Math.cos(midAngle);
            dy = expan * Math.sin(midAngle);
            currentSeries.shapes[i].centerX = (float)(currentSeries.originX + dx);
            currentSeries.shapes[i].centerY = (float)(currentSeries.originY + dy);
            
            // Pie of the group's outer radius around the moved centre; only its bounding box is
            // used, to measure how far the slice reaches past the area.
            arc.setArc(currentSeries.shapes[i].centerX - (currentSeries.startAngle * zoomScale),
            		currentSeries.shapes[i].centerY - (currentSeries.startAngle * zoomScale), 
            		currentSeries.startAngle * zoomScale * 2, 
            		currentSeries.startAngle * zoomScale * 2, 
            		startAngle, -angleExtent, Arc2D.PIE);
            Rectangle2D r = arc.getBounds2D();
            x1 = r.getX() + offsetX;
            y1 = r.getY() + offsetY;
            x2 = x1 + r.getWidth();
            y2 = y1 + r.getHeight();

            // w and h are signed overflows beyond a 3 pixel margin: a left edge at x1 = 1 gives w
            // = -2 and a right edge at areaW - 1 gives w = 2; per axis only one side is checked,
            // left or top first.
            double w = 0, h = 0;
            if (x1 < 3.0) {
            	w = x1 - 3.0;
            }
            else if (x2 > (areaW - 3)) {
            	w = x2 - areaW + 3.0;
            }
            
            if (y1 < 3.0) {
            	h = y1 - 3.0;
            }
            else if (y2 > (areaH - 3)) {
            	h = y2 - areaH + 3.0;
            }
            
            // Set only when Math.tan returns an infinite or NaN value, which guards the
            // tangent-based corrections below.
            vertical = (Double.isInfinite(Math.tan(midAngle)) || Double.isNaN(Math.tan(midAngle)))?true:false;            
            // The axis with the larger overflow is corrected in full and the other coordinate
            // moves by the same amount scaled by the tangent, so the centre slides along the
            // slice's middle direction: w = -2 at a midAngle of 45 degrees shifts both x and y by
            // +2.
            if (Math.abs(w) >= Math.abs(h)) {
            	currentSeries.shapes[i].centerX -= w;            	
            	if (!vertical) {
            		currentSeries.shapes[i].centerY -= w * Math.tan(midAngle);            		
            	}
            }
            else {
            	currentSeries.shapes[i].centerY -= h;
            	// The x correction is skipped when the tangent is 0, where h / tan would be
            	// infinite.
            	if (!vertical && Math.tan(midAngle) != 0) {
            		currentSeries.shapes[i].centerX -= h / Math.tan(midAngle);
            	}
            }
            
            // The next slice starts where this one ends, matching the clockwise order refresh
            // uses.
            startAngle -= angleExtent;
        }
        
        if (zoomScale < 1)
        {
        	currentSeries.startAngle *= zoomScale;
        	currentSeries.endAngle *= zoomScale;
        }
	}


	/**
	 * Centres every slice of a group other than group 0 at the same distance from the origin, the
	 * group's kind value, along the slice's middle direction computed as in adjustFirstSeries; no
	 * clamping to the chart area is done.
	 */
	public void placeOuterSeries(double startAngle) {
        double dx;
        double dy;
        double radius = currentSeries.kind;

        for (int i = 0; i < currentSeries.getShapeCount(); i++) {
        	double angleExtent = currentSeries.shapes[i].startAngle * 360;
        	double midAngle = -startAngle + angleExtent / 2;
        	
        	midAngle = midAngle * Math.PI / 180;
        	
        	dx = radius * Math.cos(midAngle);
            dy = radius * Math.sin(midAngle);
            currentSeries.shapes[i].centerX = (float)(currentSeries.originX + dx);
            currentSeries.shapes[i].centerY = (float)(currentSeries.originY + dy);
            
            startAngle -= angleExtent;
        }
	}
	
	
	/**
	 * Fills labelBounds and hiddenFlags for every finite point of every series that has category
	 * labels. Format index, number format and flag bits are resolved per point with fallback from
	 * point to series to chart, the text is built by buildCellTextBasic and its rectangle is
	 * placed between the slice's handle rectangles. refresh calls it after the layout loop.
	 */
	protected void buildLabels() {
		// Reset before the loop; each point's hiddenFlags entry copies whatever pending holds
		// after that point's text is built.
		pending = false;
		Object rc = null;
		int seriesCount = itemIds.length;
		int pointCount = chartControl.getItemCount();
		int _def = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, 31);
		boolean chartDef = isEditing2();
		// On false the method returns with only pending reset.
		if (!initLabelBounds(seriesCount, pointCount, _def, chartDef)) {
			return;
		}
		String chartFormatId = (_def == -1) ? null : CommonKit
				.getAttrString(chartControl.document, 0x10000023, _def, 125);
		
		// Chart-wide font metrics and fill style are built once and reused for every series whose
		// font size equals the chart's.
		int chartFontSize = chartControl.computeLength(true, 1.0F, true, 17);
		CompositeFontMetrics chartMetrics = ChartColors.getFontMetrics(chartFontSize, chartControl.document);
		int oldSeriesIndex = -1;
		Object oldMetrics = null;
		Object oldFillStyle = null;
		FillStyle chartFillStyle = ChartColors.getFillStyle(StyleUtil.createStyledNode(chartFontSize,
				chartControl.document.getBinder().getAttrTable(),
				ChartAccess.borderInfo));
		Object arc = null;
		int lastSeriesIndex = -1;
		int cellLabelIndex = -1;
		int chartWrap = 0;
		Object handleBox = null;
		int cellLabelFlags = 1;
		int labelPosFlags = 1;
		int labelPosCode = 0;
		Object labelPosStr = null;

		boolean defaultMode = isDefaultMode();
		boolean defTextMode;
		String[] labels1;
		String[] labels2;
		// Value and text label tables come from the primary or the alternate set depending on
		// isDefaultMode; a non-null joinLabels result replaces the second table.
		if (defaultMode) {
			defTextMode = chartControl.hasPrimaryFlag();
			labels1 = (chartControl.getTextTable() == null) ? null : chartControl.getTextTable()[0];
			labels2 = (chartControl.getTextTableAux() == null) ? null : chartControl.getTextTableAux()[0];
		}
		else {
			defTextMode = chartControl.hasSecondaryFlag();
			labels1 = (chartControl.getTextTableAlt() == null) ? null : chartControl.getTextTableAlt()[0];
			labels2 = (chartControl.getTextTableAux2() == null) ? null : chartControl.getTextTableAux2()[0];
		}

		String[] tmpTexts = BorderEditor.joinLabels(chartControl, defaultMode);
		if (tmpTexts != null) {
			labels2 = tmpTexts;
		}
		Object optimizedLabels = null;
		boolean textMode = defTextMode;
		int labelFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, 31, -134);
		// The field this.labelFlags, distinct from the local int of the same name, gets a fresh
		// per-point table whenever hasLabels is true.
		if (hasLabels()) {
			this.labelFlags = new boolean[seriesCount][pointCount];
		}

		int groupIdx = labelBounds.length;
		for (int si = 0; si < seriesCount; si++) {
			// Series position si reads group labelBounds.length - 1 - si; empty groups get no
			// labels.
			ShapeGroup group = (ShapeGroup) slices.get(groupIdx - si - 1);
			if (group.getShapeCount() == 0) {
				continue;
			}
			double[] values = chartControl.getValues(itemIds[si]);
			String[] cellLabel = chartControl.getLabels(itemIds[si]);
			String seriesName = chartControl.formatSeriesLabel(itemIds[si], 0, false, true);
			int seriesFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[si], 31);
			String id = seriesFormat == -1 ? null : CommonKit.getAttrString(chartControl.document, 0x10000023, seriesFormat, 125);
			String cancatePattern;
			// A series format pattern overrides the chart's.
			if (id == null) {
				cancatePattern = chartFormatId;
			}
			else {
				cancatePattern = id;
			}
			
			// A series without category labels gets no label entries.
			if (cellLabel != null) {
				int valueCount = values.length;
				int fontSizeCode = getRowFontHeight(itemIds[si], true);
				CompositeFontMetrics metrics;
				FillStyle fillStyle;
				if (fontSizeCode == chartFontSize) {
					metrics = chartMetrics;
					fillStyle = chartFillStyle;
				} 
				else {
					metrics = ChartColors.getFontMetrics(fontSizeCode, chartControl.document);
					fillStyle = ChartColors.getFillStyle(StyleUtil.createStyledNode(fontSizeCode,
							chartControl.document.getBinder().getAttrTable(),
							ChartAccess.borderInfo));
				}
				int s = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[si], 25);
				boolean linkedFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[si],
						-175) == 1;
				int seriesFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[si], 31, -134);
				// When bit 6 of the series flags is clear the chart-level flags are ORed in, so
				// series 0x02 with chart 0x08 gives 0x0A; bit 3 set then forces linkedFormat off.
				if ((((seriesFlags >> 6) & 1) == 0)) {
					seriesFlags = (seriesFlags | labelFlags);
				}
				
				if (((seriesFlags >> 3) & 1) == 1) {
					linkedFormat = false;
			    }
				
				int seriesNumCode;
				String seriesNumStr;
				// Number format comes from the series' own style unless it is linked or unset,
				// else from the data cells' format, else code 0 with no format string.
				if (!linkedFormat && s != -1) {
					seriesNumCode = CommonKit.getStyleValue(chartControl.document, 0x1000001D, s, -260);
					seriesNumStr = CommonKit.getAttrString(chartControl.document, 0x1000001D, s, 124);
				}
				else {
					CellStyle2 dataCellStyle = BorderEditor.getCellRangeByFlags(chartControl.document,
							chartControl.chartIndex, true, defaultMode, itemIds[si], true);
					if (dataCellStyle != null) {
						seriesNumCode = dataCellStyle.formatId;
						seriesNumStr = dataCellStyle.formatCode;
					}
					else {
						seriesNumCode = 0;
						seriesNumStr = null;
					}
				}

				for (int di = 0; di < valueCount; di++) {

					// NaN or infinite values get no label, and their labelBounds and hiddenFlags
					// entries keep whatever they held before.
					if (Double.isNaN(values[di]) || Double.isInfinite(values[di])) {
						continue;
					}
					int z = (itemIds[si] << 16) + di;
					int pointFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, 
							(itemIds[si] << 16) + di, 31);
					// Format index falls back point to series to chart, with -1 meaning unset at
					// each level: point -1 and series 7 give 7.
					int index = pointFormat == -1 ? (seriesFormat == -1 ? _def : seriesFormat) : pointFormat;

					int pointNum;
					int numCode;
					String numStr;
					int pointFlags;
					boolean isGeneralLabelPos;
					// With isEditing2 true each point may carry its own number format, flags and
					// label-position option; otherwise every point inherits the series values.
					// Series codes are reused when the point's number format index equals the
					// series one, saving a second style lookup.
					if (chartDef) {
						int pointNumFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, z, 25);
						pointNum = pointNumFormat == -1 ? s : pointNumFormat;
						if (pointNum == s) {
							numCode = seriesNumCode;
							numStr = seriesNumStr;
						}
						else {
							numCode = CommonKit.getStyleValue(chartControl.document, 0x1000001D, pointNum, -260);
							numStr = CommonKit.getAttrString(chartControl.document, 0x1000001D, pointNum, 124);
						}
						
						if (index == seriesFormat) {
							pointFlags = seriesFlags;
						}
						else {
							pointFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, z, 31, -134);
						}
						isGeneralLabelPos = readBoolOption(z, linkedFormat);
					}
					else {
						numCode = seriesNumCode;
						numStr = seriesNumStr;
						isGeneralLabelPos = linkedFormat;
						pointFlags = seriesFlags;
						pointNum = s;
					}

					int mergedFlags = mergeFlags(labelFlags, seriesFlags, pointFlags);
					boolean pointTextMode = defTextMode;
					// When any of the low six merged flag bits is set and bit 3 is among them, the
					// text comes from the second label table and, if no number format is set at
					// point or series level, format code 6 with the pattern "0%" is forced.
					if (((mergedFlags & 0x3F) != 0) && ((mergedFlags >> 3) & 1) == 1) {
						if (pointNum == -1) {
							numCode = 6;
							numStr = "0%";
						}
						isGeneralLabelPos = true;
						pointTextMode = true;
					}

					String text;
					// Otherwise labels1 is formatted through formatValueText with the resolved
					// number format, while labels2 is used as is; an index past either table
					// yields an empty string.
					if (!pointTextMode && !isGeneralLabelPos) {
						text = (labels1 == null || di >= labels1.length) ? "" : formatValueText(labels1[di], numCode, numStr);
					}
					else {
						text = labels2 == null || di >= labels2.length ? "" : labels2[di];
					}

					// percentages holds whole percents, so 25 becomes 0.25; with format code 6 and
					// a pattern other than "0%" the slice's own percent field is used instead.
					double percentage = percentages[si][di]/ 100.0;
					if (numCode == 6 && !numStr.equals("0%")) {
						percentage = group.shapes[di].percent;
					}
					StringBuffer buffer = buildCellTextBasic(z, index, seriesName, cellLabel[di], text, cancatePattern, values[di], percentage, false, numCode, numStr, mergedFlags, isGeneralLabelPos, pointTextMode);

					hiddenFlags[si][di] = pending;

					labelBounds[si][di] = getLabelBounds(group.shapes[di], buffer, pending, z, 
							fontSizeCode, metrics, fillStyle, 
							findIndex(itemIds[si], z), si, di);
				}
			}
		}
	}
	
	
	/**
	 * Returns null for empty text or when measureText gives no size; otherwise a box of the
	 * measured size centred halfway between the centres of the slice's rects[2] and rects[5]. With
	 * those centres at (100, 100) and (140, 60) and a 40 by 20 text, the centre is (120, 80) and
	 * the box starts at (100, 70) before boundsOf receives it.
	 */
	protected Rectangle getLabelBounds(ArcShape arcShape, StringBuffer buffer,
			boolean hasStyle, int z, int styleIndex, CompositeFontMetrics metrics,
			FillStyle fillStyle, int index, int seriesPos, int pointPos) {

		if (buffer == null || buffer.length() < 1) {
			return null;
		}
		
		Rectangle rc = arcShape.rects[5];
		Rectangle rc1 = arcShape.rects[2];
		int[] sizes = measureText(buffer, hasStyle, z, styleIndex, metrics,
				fillStyle, index, seriesPos, pointPos);
		if (sizes == null) {
			return null;
		}
		int width = sizes[0];
		int px = rc.x;
        int py = rc.y;
		int height = sizes[1];
        int h = height;
        int w = width;
        int pc1X = rc1.x + rc1.width / 2;
        int pc1Y = rc1.y + rc1.height / 2;
        int pc2X = rc.x + rc.width/2;
        int pc2Y = rc.y + rc.height/2;
        int centerX = pc1X + (pc2X - pc1X)/2;
        int centerY = pc1Y + (pc2Y - pc1Y)/2;
		return boundsOf(z, centerX - w/2, centerY - h/2, width, height);
	}
	
	@Override
	protected int[] getPointPosition(int seriesPos, int pointPos) {
        // Same midpoint rule as getLabelBounds; seriesPos is reversed into the group index as in
        // buildLabels.
        int si =  labelBounds.length - seriesPos - 1;
        ShapeGroup group = (ShapeGroup) slices.get(si);
        ArcShape arcShape = group.shapes[pointPos];
        Rectangle rc = arcShape.rects[5];
        Rectangle rc1 = arcShape.rects[2];
        int pc1X = rc1.x + rc1.width / 2;
        int pc1Y = rc1.y + rc1.height / 2;
        int pc2X = rc.x + rc.width/2;
        int pc2Y = rc.y + rc.height/2;
        int centerX = pc1X + (pc2X - pc1X)/2;
        int centerY = pc1Y + (pc2Y - pc1Y)/2;
        return new int[] { centerX, centerY };
	}
	
	@Override
	protected int[] getRangePosition(int seriesPos, int pointPos, int w, int h) {
        int[] position = getPointPosition(seriesPos, pointPos);
		// Turns the midpoint into the top-left corner of a w by h box.
		position[0] -= w / 2;
		position[1] -= h / 2;
		return position;
	}
	
	@Override
	public void drawItem(Graphics g, boolean selectionMode, int index,
			float scaleX, float scaleY) {
		if (disabled) {
			return;
		}
		// The smaller scale is used for both axes so the rings stay circular under uneven scaling.
		float radiusScale = scaleX < scaleY ? scaleX : scaleY;
		float scaleRadius = radiusScale;
		float scaleAngle = radiusScale;
        Arc2D arc1 = new Arc2D.Double();
        Arc2D arc2 = new Arc2D.Double();
        ShapeGroup shapeGroup;
		// The first pass strokes only flagged slices of every series and the second fills and
		// outlines them, so every such stroke is drawn before any slice is filled.
		for (int i = 0; i < itemCount; i++) {
			shapeGroup = (ShapeGroup)slices.get(itemCount -1 - i);
			// Groups whose visible flag is set are skipped in both passes.
			if (shapeGroup.visible) {
				continue;
			}
			drawSeries(g, shapeGroup, i, true, false, index, arc1, arc2, scaleRadius, scaleAngle);
		}

		for (int i = 0; i < itemCount; i++) {
			shapeGroup = (ShapeGroup)slices.get(itemCount -1 - i);
			if (shapeGroup.visible) {
				continue;
			}
			drawSeries(g, shapeGroup, i, false, selectionMode, index, arc1, arc2, scaleRadius, scaleAngle);
		}
	}
	
	
	/**
	 * Draws one series' slices in one of two modes: with beginFlag set only the flagged strokes,
	 * otherwise fills and then borders. beginSeriesIndex is the series position into itemIds, and
	 * arc1 and arc2 are scratch arcs shared across calls.
	 */
	public void drawSeries(Graphics g, ShapeGroup curGroup, int beginSeriesIndex, 
			                   boolean beginFlag, boolean seroesIndexFlag, int index, 
			                   Arc2D arc1, Arc2D arc2, float scaleX, float scaleY){

		// Series-level style indexes: _def selects the fill style and chartIndex the border style,
		// and points without their own values fall back to them.
		int _def = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[beginSeriesIndex], 66);
		int chartIndex = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[beginSeriesIndex], 72);
		int lineIndex = CommonKit.getStyleValue(chartControl.document, 0x10000017, _def, -210);
		boolean isHighlight = isHighlighted();
		float lineFontSize = ChartColors.getLineWidth(chartControl.document, -1, chartIndex);
		int visible = CommonKit.getStyleValue(chartControl.document, 0x1000001F, chartIndex, -154);
		int borderStyle = CommonKit.getStyleValue(chartControl.document, 0x1000001F, chartIndex, -155);
		
		ColorPalette palette = ShapeUtil.getBookmark(chartControl.getAppContext());
        int[] selection  = ShapeUtil.getSelectionIndexes(chartControl.getAppContext());
        
		// Series border width, visibility, style and colour are computed once here and reused for
		// every point whose brush index equals the series one.
		Color borderColor = ChartColors.getLineColor(chartControl.document, -1, chartIndex, borderStyle);
		float strokeScale = 1F;
		int strokeCount = 1;
		int strokeIndex = 0;
		Object effect = null;
		// Series-level flag that a point inherits when its own value is Integer.MAX_VALUE.
		int seriesVisibility = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 0xA0000, itemIds[beginSeriesIndex], -182, false);
		
		if (beginFlag) {
			// 仅描边，不填充
			for (int i = 0; i < curGroup.getShapeCount(); i++) {
				// Slices with a zero fraction are neither stroked nor filled.
				if (curGroup.shapes[i].startAngle == 0) {
					continue;
				}
				int index_able = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 0x50000, (itemIds[beginSeriesIndex] << 16) + i,
						-178, false);
				index_able = index_able == Integer.MAX_VALUE ? seriesVisibility : index_able;

				// The ring sector outline is the outer arc followed by the inner arc, each
				// appended with connect set so the path joins their ends, then closed back to the
				// start.
				Arc2D bottomArc = curGroup.shapes[i].labelArc;
				Arc2D topArc = curGroup.shapes[i].arc;
				arc1.setArc(topArc.getX() * scaleX, topArc.getY()
						* scaleY, topArc.getWidth() * scaleX, topArc
						.getHeight()
						* scaleY, topArc.getAngleStart(), topArc
						.getAngleExtent(), Arc2D.OPEN);
				arc2.setArc(bottomArc.getX() * scaleX, bottomArc.getY()
						* scaleY, bottomArc.getWidth() * scaleX, bottomArc
						.getHeight()
						* scaleY, bottomArc.getAngleStart(), bottomArc
						.getAngleExtent(), Arc2D.OPEN);
				arcPath.reset();
				arcPath.append(arc1, true);
				arcPath.append(arc2, true);
				arcPath.closePath();
				// Only points whose resolved flag is 1 are stroked, with a width of 3 scaled by
				// scaleX and at least 1 pixel.
				if (index_able == 1) {
					int move = (int) (3 * scaleX);
					if (move < 1) {
						move = 1;
					}
					ChartColors.strokeWithWidth((Graphics2D) g, arcPath, 2, move, index);
				}
			}
			// The stroke pass ends here, so no fill is drawn in it.
			return;
		}
		
		AttrTable attrTable = chartControl.document.getBinder().getAttrTable();
		// Series paint is resolved once per call; index SheetUtils.NO_INDEX is passed on as 0.
		Paint paint = CellAttributes3.resolveTexturedPaint(
				attrTable, 0x10000017, _def, null,
				false, null,
				index == SheetUtils.NO_INDEX ? 0
						: index, null);
		Object gradient = null;
		int alpha = CellAttributes3.getFillType(attrTable, 0x10000017, _def);
		boolean isColor = CellAttributes3.isFillVisible(attrTable, 0x10000017, _def);
		Graphics2D g2d = (Graphics2D) g;
		float scale = 1F;
		boolean flag_print = false;
		
		// In selection mode, where UIConstants.OS is not 1, geometry is multiplied by scale while
		// the graphics is scaled by 1 / scale, so the drawn size is unchanged; each such scale
		// change is undone after its drawing.
		if (seroesIndexFlag && UIConstants.OS != 1) {
		  scale = 72.0F / (EditorHelper.defaultSize[0]);
		  flag_print = true;
		} 
		
		boolean isFill = ChartColors.hasFill(chartControl.document, chartIndex, flag_print);
		int leftSize = CommonKit.getColorStyle(chartControl.document, chartControl.chartIndex);
		int upperSize = CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex);
		int gap = CommonKit.getStyleVariant(chartControl.document, chartControl.chartIndex);
		int bottomSize = CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex);

		int count = curGroup.getShapeCount();
		for (int i = 0; i < count; i++) {
			if (curGroup.shapes[i].startAngle == 0) {
				continue;
			}

			int addCountNum = (itemIds[beginSeriesIndex] << 16) + i;
			
			// Per-point pen and brush indexes; -1 falls back to the series _def and chartIndex.
			int handlePen = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, addCountNum, 68);
			int handleBrush = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, addCountNum, 74);
			handlePen = (handlePen == -1) ? _def : handlePen;
			handleBrush = (handleBrush == -1) ? chartIndex : handleBrush;

			int pointBorderStyle = CommonKit.getStyleValue(chartControl.document, 0x1000001F, handleBrush, -155);
			int lineBrushStyle = CommonKit.getStyleValue(chartControl.document, 0x10000017, handlePen, -210);
			Arc2D bottomArc = curGroup.shapes[i].labelArc;
			Arc2D topArc = curGroup.shapes[i].arc;
			
			float fillScaleX = scaleX;
			float fillScaleY = scaleY;
            if (flag_print) {
            	g2d.scale(1F / scale, 1F / scale);
            	fillScaleX = scaleX * scale;
            	fillScaleY = scaleY * scale;
            }

			arc1.setArc(topArc.getX() * fillScaleX, topArc.getY()
					* fillScaleY, topArc.getWidth() * fillScaleX, topArc.getHeight()
					* fillScaleY, topArc.getAngleStart(), topArc.getAngleExtent(),
					Arc2D.OPEN);
			arc2.setArc(bottomArc.getX() * fillScaleX, bottomArc.getY()
					* fillScaleY, bottomArc.getWidth() * fillScaleX, bottomArc
					.getHeight()
					* fillScaleY, bottomArc.getAngleStart(), bottomArc
					.getAngleExtent(), Arc2D.OPEN);
			arcPath.reset();
			arcPath.append(arc1, true);
			arcPath.append(arc2, true);
			arcPath.closePath();
			Color representative = null;
			// Fill style below 1 uses the default fill, coloured by slice index when highlighted
			// and by series id otherwise, and keeps that colour for the theme outline; style above
			// 1 paints an explicit fill; style 1 draws no fill.
			if (lineBrushStyle < 1) {
				if (isHighlight) {
					representative = ChartColors.getSeriesColor(i, count, upperSize, leftSize, gap);
					ChartColors.paintDefaultFill(i, g, arcPath, index, count, upperSize, leftSize, gap, bottomSize, seroesIndexFlag);
				}
				else {
					representative = ChartColors.getSeriesColor(itemIds[beginSeriesIndex], count, upperSize, leftSize, gap);
					ChartColors.paintDefaultFill(itemIds[beginSeriesIndex], g, arcPath, index, count, upperSize, leftSize, gap, bottomSize, seroesIndexFlag);
				}
			}
			else if (lineBrushStyle > 1) {
				Paint addPaint;
                // A point sharing the series fill reuses the series paint, and a non-Color paint
                // is fitted to this slice's path when the fill type is set and the fill visible;
                // the style then becomes the series one. A point with its own fill passes a null
                // paint to paintFilled.
                if (handlePen == _def) {
                	if (handlePen != -1 && alpha != Integer.MAX_VALUE 
                			&& alpha != -1 && isColor && !(paint instanceof Color)) {                        
                		addPaint = CellAttributes3.adjustPaintToShape(
                        		attrTable, 0x10000017, _def, alpha,
                        		paint, arcPath, (index == SheetUtils.NO_INDEX ? 0 : index), palette, selection);
                    }
                	else {
                		addPaint = paint;
                	}
                	lineBrushStyle = lineIndex;                    
                } 
                else {                    
                    addPaint = null; 
                }
                ChartColors.paintFilled(chartControl.document,
                		i, handlePen, g, arcPath, addPaint, 
                		attrTable, lineBrushStyle, seroesIndexFlag, index, count, upperSize, leftSize, gap
                		);
            }
			if (flag_print) {
            	g2d.scale(scale, scale);
            }
			// Border style below 1 draws a default border when both chart style and style variant
			// are negative, a theme outline built from bottomSize and the fill colour when the
			// variant is non-negative, and nothing otherwise; the slice then ends.
			if (pointBorderStyle < 1) {
				if (upperSize < 0 && gap < 0) {
					arc1.setArc(topArc.getX() * scaleX, topArc.getY() * scaleY,
							topArc.getWidth() * scaleX,
							topArc.getHeight() * scaleY, topArc
									.getAngleStart(), topArc.getAngleExtent(),
							Arc2D.OPEN);
					arc2.setArc(bottomArc.getX() * scaleX, bottomArc.getY() * scaleY,
							bottomArc.getWidth() * scaleX,
							bottomArc.getHeight() * scaleY, bottomArc
									.getAngleStart(), bottomArc.getAngleExtent(), Arc2D.OPEN);
					arcPath.reset();
					arcPath.append(arc1, true);
					arcPath.append(arc2, true);
					arcPath.closePath();
					ChartColors.drawDefaultBorder(g, arcPath, scaleX, index);
				}
				else if (gap >= 0) {
					arc1.setArc(topArc.getX() * scaleX, topArc.getY() * scaleY,
							topArc.getWidth() * scaleX,
							topArc.getHeight() * scaleY, topArc
									.getAngleStart(), topArc.getAngleExtent(),
							Arc2D.OPEN);
					arc2.setArc(bottomArc.getX() * scaleX, bottomArc.getY() * scaleY,
							bottomArc.getWidth() * scaleX,
							bottomArc.getHeight() * scaleY, bottomArc
									.getAngleStart(), bottomArc.getAngleExtent(), Arc2D.OPEN);
					arcPath.reset();
					arcPath.append(arc1, true);
					arcPath.append(arc2, true);
					arcPath.closePath();
					ChartColors.paintThemeOutline(g, arcPath, scaleX, index, bottomSize,
							BitFields.getBorderColor(bottomSize, representative),
							BitFields.getBorderPattern(bottomSize),
							BitFields.getBorderWidth(bottomSize));
				}
				continue;
			}
			float lineWidth;
			int lineVisible;
			int lineStyle;
			Color lineColor;
			boolean lineFill;
			// A point using the series border reuses the precomputed values; any other passes
			// width -1, visibility -1 and a null colour along with its own style and fill flag.
			if (handleBrush == chartIndex) {
				lineWidth = lineFontSize;
				lineVisible = visible;
				lineStyle = borderStyle;
				lineColor = borderColor;
				lineFill = isFill;
			}
			else {
				lineStyle = CommonKit.getStyleValue(chartControl.document, 0x1000001F, handleBrush, -155);
				lineVisible = -1;
				lineWidth = -1.0F;
				lineColor = null;
				lineFill = ChartColors.hasFill(chartControl.document, handleBrush, flag_print);
			}
			// Explicit borders are drawn when the style is non-zero or when chart style and
			// variant are both negative; the 1 / scale adjustment applies only when the border's
			// fill flag is set and changes nothing unless the selection-mode scale is in effect.
			if (upperSize < 0 && gap < 0 || lineStyle != 0) {
				float lineScaleX = scaleX;
				float lineScaleY = scaleY;
				if (lineFill) {
					g2d.scale(1F / scale, 1F / scale);
					lineScaleX = scaleX * scale;
					lineScaleY = scaleY * scale;
				}

				arc1.setArc(topArc.getX() * lineScaleX, topArc.getY()
						* lineScaleY, topArc.getWidth() * lineScaleX, topArc
						.getHeight()
						* lineScaleY, topArc.getAngleStart(), topArc
						.getAngleExtent(), Arc2D.OPEN);
				arc2.setArc(bottomArc.getX() * lineScaleX, bottomArc.getY()
						* lineScaleY, bottomArc.getWidth() * lineScaleX, bottomArc
						.getHeight()
						* lineScaleY, bottomArc.getAngleStart(), bottomArc
						.getAngleExtent(), Arc2D.OPEN);
				arcPath.reset();
				arcPath.append(arc1, true);
				arcPath.append(arc2, true);
				arcPath.closePath();

				ChartColors.paintOutline(chartControl.document, handleBrush, g, arcPath, lineWidth, lineVisible, lineColor, lineStyle, seroesIndexFlag, index, lineScaleX);				

				if (lineFill) {
					g2d.scale(scale, scale);
				}
			}
		}
		
	}

	@Override
	public void paintBackground(Graphics g, float scaleX, float scaleY) {
		// The handle code packs series id + 1 in the high 16 bits and point index + 1 in the low
		// 16 bits: 0x00020003 selects series id 1, point 2, while a low part of 0 means the whole
		// series.
		int plotHandle = chartControl.getHandleSize();
		int seriesIndex = (plotHandle >> 16) - 1;
		int pointIndex = (plotHandle & 0xFFFF) -1;
		// The series id becomes a position; -1 means it is not in this layer and nothing is drawn.
		seriesIndex = indexOfSeries(seriesIndex);
		
		if (seriesIndex != -1) {
			int size = 3;
			ShapeGroup group = (ShapeGroup) slices.get(itemCount - 1 - seriesIndex);
			// Whole series: a marker on every slice's rects[5]; single slice: markers on rects 0
			// to 5 except rects[2]. Positions are scaled but sizes are not, and each marker is
			// shifted up and left by 3 pixels.
			if (pointIndex == -1) {
				for (int i = 0; i < group.getShapeCount(); i++) {
					ChartAccess.drawMarker(g,
							(int) (group.shapes[i].rects[5].x * scaleX) - size,
							(int) (group.shapes[i].rects[5].y * scaleY) - size,
							group.shapes[i].rects[5].width,
							group.shapes[i].rects[5].height);
				}
			}
			else {
				for (int i = 0; i < 6; i++) {
					if (i == 2) {
						continue;
					}
					ChartAccess.drawMarker(g,
							(int) (group.shapes[pointIndex].rects[i].x * scaleX) - size,
							(int) (group.shapes[pointIndex].rects[i].y * scaleY)  - size,
							group.shapes[pointIndex].rects[i].width,
							group.shapes[pointIndex].rects[i].height);
				}
			}
		}
	}
	
	/**
	 * Finishes a drag: turns the release point into an angle, the angle into the slice's new share
	 * of the circle, and stores the matching value through setPercent.
	 */
	@Override
	public void onRelease(int x, int y) {

		// Nothing changes when no drag is active or the series has a single slice.
		if (!dragging || dragSeries ==null
				  ||(dragSeries.getShapeCount()== 1)){
			return ;
		}
		
		
		int sliceIndex = getSelectedIndex();
		int addrIndex2 = getSeriesOffset(sliceIndex);
		
		ArcShape arc = dragSeries.shapes[addrIndex2];
		
		if (arc == null) {
			return;
		}
		// The pointer is turned into unscaled plot coordinates before it is compared with the
		// group's origin.
		x = (int) (x / chartControl.getScale());
		y = (int) (y / chartControl.getScale());
		x = x - chartControl.getAuxHandles().getWidth3();
		y = y - chartControl.getAuxHandles().getHeight2();
		// Repeats the connector call with the endpoints onDrag stored last, before the new value
		// is computed.
		drawConnector(dragStart, dragEnd);
		double startAngle;
		double angle = 0;
		boolean clockwise;
		double newPercent;
		
		double radius = dragSeries.radius;
		// The slice start angle stored by refresh is normalised into [0, 360); IEEEremainder
		// returns a value in [-180, 180], so one added 360 suffices.
		startAngle = arc.radius;
		startAngle = Math.IEEEremainder(startAngle, 360);
		if (startAngle < 0) {
			startAngle += 360;
		}
		// Pointer angle around the group's origin, flipped by 360 - angle into the
		// counterclockwise convention of the start angle.
		if (x == dragSeries.originX) {
			angle = 0;
		}
		else {
			angle = 180 * Math.atan2(y-dragSeries.originY, x-dragSeries.originX)/Math.PI;
			
		}
		angle = Math.IEEEremainder(angle, 360);
		if (angle < 0) {
			angle += 360;
        }
		angle = 360 - angle;
		// Fraction swept clockwise from the start angle to the pointer: start 90 with the pointer
		// straight right of the origin gives angle 360, a difference of -270, and (360 - 270) /
		// 360 = 0.25.
		newPercent = (startAngle - angle ) / 360;
		clockwise = (startAngle - angle < 0) ? true : false;
		
		
		double originalPercent = -1;
		originalPercent = dragSeries.shapes[addrIndex2].size;
		
		
		if (clockwise) {
			newPercent = (360 + (startAngle - angle)) /360;
		} 
		double diff = Math.abs(newPercent-1);
		// The new value equals p * (radius - size) / (1 - p), the x solving x / (radius - size +
		// x) = p; radius 100, size 20 and p 0.4 give 53.33. When p is within 1e-6 of 1 the
		// original size is kept, since 1 - p is near zero.
		diff = (diff <= 1e-6) ? originalPercent : originalPercent + (radius * newPercent - originalPercent) /(1 - newPercent);
		setPercent(sliceIndex, addrIndex2, diff);
	}

	@Override
	public void onDrag(int x, int y) {
		
		// Draws the connector at the previous endpoints, then computes and draws a new one from
		// the slice's inner to outer radius along the pointer direction, and shows the resulting
		// percentage as status text; slice values are not changed.
		int selectedIndex = getSelectedIndex();
		int addrIndex1 = getSeriesOffset(selectedIndex);

		x = (int) (x / chartControl.getScale());
		y = (int) (y / chartControl.getScale());
		// dragSeries is null until handlePress has run, and again after clear.
		if (dragSeries == null) {
			return;
		}

		drawConnector(dragStart, dragEnd);
		x = x - chartControl.getAuxHandles().getWidth3();
		y = y - chartControl.getAuxHandles().getHeight2();
		double angle = 0;
		// The angle is taken around the selected slice's centre; the zero test compares x with the
		// group origin.
		if (x == dragSeries.originX) {
			angle = 0;
		}
		else {
			angle = 180 * Math.atan2(y-dragSeries.shapes[addrIndex1].centerY, x-dragSeries.shapes[addrIndex1].centerX) / Math.PI;
			
		}
		angle = Math.IEEEremainder(angle, 360);
		if (angle < 0) {
			angle += 360;
		}

		// ellipseAngle is given equal axes of twice the group's startAngle, which holds the outer
		// radius.
		double refAngle = WordArtGeometry.ellipseAngle(dragSeries.startAngle * 2,
				dragSeries.startAngle * 2, angle);
		
        float x1, y1, x2, y2;
        double dx1, dy1, dx2, dy2;
        
        double midAngleRad = refAngle * Math.PI/180;

        // The connector runs from the group's endAngle radius to its startAngle radius along the
        // pointer direction, then is shifted by the aux-handle offsets.
        dx1 = dragSeries.endAngle * Math.cos(midAngleRad);
        dy1 = dragSeries.endAngle * Math.sin(midAngleRad);

        dx2 = dragSeries.startAngle * Math.cos(midAngleRad);
        dy2 = dragSeries.startAngle * Math.sin(midAngleRad);

        x1 = (float)(dragSeries.shapes[addrIndex1].centerX + dx1);
        y1 = (float)(dragSeries.shapes[addrIndex1].centerY + dy1);
        x2 = (float)(dragSeries.shapes[addrIndex1].centerX + dx2);
        y2 = (float)(dragSeries.shapes[addrIndex1].centerY + dy2);
        int offsetX = chartControl.getAuxHandles().getWidth3();
        int offsetY = chartControl.getAuxHandles().getHeight2();
        dragStart = new Point((int)x1 + offsetX, (int)y1 + offsetY);
        dragEnd = new Point((int)x2 + offsetX, (int)y2 + offsetY);

        drawConnector(dragStart, dragEnd);

        
        double startAngle = dragSeries.shapes[addrIndex1].radius;
        
        startAngle = Math.IEEEremainder(startAngle, 360);
		if (startAngle < 0) {
			startAngle += 360;
		}
		refAngle = 360 - refAngle;
		
		// Same clockwise-fraction rule as onRelease, here using the angle from ellipseAngle.
		double newPercent = (startAngle - refAngle)/360;
		boolean clockwise = (startAngle - refAngle < 0) ? true : false;
		if (clockwise) {
			newPercent = (360 + (startAngle - refAngle)) / 360;
		}
		if (newPercent < 0) {
			newPercent += 1;
		}
		// 在状态栏显示拖动后的百分比
		newPercent = Math.rint(newPercent*100);
		// The rounded whole percent is printed without its decimals: 25.0 becomes "25%".
		String str = Double.toString(newPercent);
		str = str.substring(0, str.indexOf('.'));
		str = str + "\u0025";
		chartControl.setStatusText(str);
	}

	/**
	 * Returns the handle code of what the point hits, 0 for nothing. The selected slice's handle
	 * box is tested first and yields the current handle code; otherwise every ring is tested from
	 * group 0 onward, and the first slice containing the point sets the status text and picks the
	 * code by mode.
	 */
	@Override
	public int hitTest2(int mode, Point point, float scaleX, float scaleY) {
		int returnHandler = 0;
		if (disabled) {
			return returnHandler;
		}
		
		int mask_magic = 3;
		Rectangle halfWdf = new Rectangle();
		Arc2D arc2d1 = new Arc2D.Double();
		Arc2D arc2d2 = new Arc2D.Double();
		int num = getSelectedIndex();
		int loc_loc = getSeriesOffset(num);		
		boolean add = false;
		int sz = 0;
		if (slices != null) {
			sz = slices.size();
		}
		StringBuffer sp = ChartColors.sharedBuffer;
		if (loc_loc != -1) {
			int index2 = sz -1 - indexOfSeries(num);
			ShapeGroup dps = (ShapeGroup) slices.get(index2);
			ArcShape arcShape = dps.shapes[loc_loc];
			Rectangle bounds = arcShape.rects[0];			
			// Handle box: scaled position less a 3 pixel margin, with unscaled width and height.
			halfWdf.setBounds((int)(bounds.x * scaleX) - mask_magic, (int)(bounds.y * scaleY) - mask_magic, bounds.width,bounds.height);	
			if (arcShape.visible && halfWdf.contains(point)) {
				add = true;
				returnHandler = chartControl.getHandleSize();
				sp.setLength(0);
				sp.append("(");
				sp.append(percentages[indexOfSeries(num)][loc_loc]);
				sp.append("%)");
				chartControl.setStatusText(sp.toString());
			}
		}	
		if (!add) {
			// Walking i downward reads groups from index 0 up, while i stays the series position
			// for percentages and itemIds.
			for (int i = sz - 1; i >= 0; i--) {
				ShapeGroup dps = (ShapeGroup) slices.get(sz - 1 - i);
				ArcShape arcShape;
				int Length = dps.getShapeCount();	
				for (int i2 = 0; i2 < dps.getShapeCount(); i2++) {
					arcShape = dps.shapes[i2];
					Arc2D shape = arcShape.arc;
					arc2d1.setArc(shape.getX() * scaleX,shape.getY()* scaleY,shape.getWidth() * scaleX,
							shape.getHeight()* scaleY,
							shape.getAngleStart(),shape.getAngleExtent(),Arc2D.PIE);	
					shape = arcShape.labelArc;
					arc2d2.setArc(shape.getX() * scaleX, shape.getY()* scaleY,	shape.getWidth() * scaleX, 	shape.getHeight()* scaleY,
							shape.getAngleStart(), shape.getAngleExtent(), Arc2D.PIE);
					// A hit lies inside the outer pie but outside the inner one, on the ring band.
					add = (arc2d1.contains(point) && !arc2d2.contains(point))	 ? true : false;
					if (add) {						
						sp.setLength(0);
						sp.append("(");			
						sp.append(percentages[i][i2]);
						sp.append("%)");
						chartControl.setStatusText(sp.toString());
						// Only a hit on group 0 records its arcs and handle code, and not in mode
						// 1; hits on other groups clear the stored start arc.
						if (i == sz - 1 && mode != 1) {
							chartControl.setArcStart(arc2d1);
							chartControl.setArcEnd(arc2d2);
							chartControl.setHandleSize(((itemIds[i] + 1) << 16) + i2 + 1);
						}

						if (i != sz - 1) {
							chartControl.setArcStart(null);
						}
						// Modes other than 0 and 2 return series and point, e.g. id 2 slice 4
						// gives (3 << 16) + 5 = 196613; mode 0 does so only inside the already
						// selected series; otherwise only the series part is returned.
						if (mode != 0 && mode != 2) {
							returnHandler = ((itemIds[i] + 1) << 16) + i2 + 1;
						}
						else if (num == itemIds[i] && mode == 0) {
							returnHandler = ((itemIds[i] + 1) << 16) + i2 + 1;
						}
						else {
							returnHandler = (itemIds[i] + 1) << 16;
						}					
						// Pushing both indexes out of range ends both loops after the first hit.
						i2 = Length;
						i = -1;
					}
				}
			}
			return returnHandler;
		}	 
		return returnHandler;
	}
	
	/**
	 * Reports whether pt lies on any slice band of the series named by the handle code's high 16
	 * bits, using the same scaled outer-minus-inner test as hitTest2; an unknown series gives
	 * false.
	 */
	@Override
	public boolean hitTest(int handleCode, Point pt, float scaleX, float scaleY) {
		int seriesIndex = (handleCode >> 16) - 1;
		seriesIndex = indexOfSeries(seriesIndex); 
		if (seriesIndex != -1) {
			int sz = 0;
			if (slices != null) {
				sz = slices.size();
			}
			Arc2D arc2d1 = new Arc2D.Double();
			Arc2D arc2d2 = new Arc2D.Double();
			ShapeGroup dps = (ShapeGroup) slices.get(sz - 1 - seriesIndex);
			ArcShape arcShape;
			int length = dps.getShapeCount();			
						
			for (int i = 0; i < length; i++) {
				arcShape = dps.shapes[i];
				Arc2D shape = arcShape.arc;
				arc2d1.setArc(shape.getX() * scaleX,
						shape.getY()* scaleY,
						shape.getWidth() * scaleX,
						shape.getHeight() * scaleY, 
						shape.getAngleStart(), 
						shape.getAngleExtent(), Arc2D.PIE);
				
				Arc2D shape2 = arcShape.labelArc;
				arc2d2.setArc(shape2.getX() * scaleX,
						shape2.getY() * scaleY,
						shape2.getWidth() * scaleX,
						shape2.getHeight()* scaleY, 
						shape2.getAngleStart(), 
						shape2.getAngleExtent(), Arc2D.PIE);
				boolean isParet = (arc2d1.contains(pt) && !arc2d2.contains(pt)) ? true : false;
				if (isParet) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Starts a drag only if the selected series belongs to this layer, a slice is selected and the
	 * press lands in that slice's handle box; a hit resets the connector endpoints.
	 */
	@Override
	public boolean handlePress(int x, int y) {
		
		int selectedIndex = getSelectedIndex();
		if (!containsSeries(selectedIndex)) {
			return false;
		}
		int loc_loc = getSeriesOffset(selectedIndex);
		if (loc_loc == -1) {
			return false;
		}
		// Handle press uses pixel offsets and scale, unlike onRelease, which divides the point
		// by scale.
		x = x - chartControl.getAuxHandles().getZoomedOffsetX();
		y = y - chartControl.getAuxHandles().getZoomedOffsetY();
		int index2 = itemCount - 1 - indexOfSeries(selectedIndex);
		// dragSeries is set before the hit test, so it keeps the selected group even when the
		// press misses.
		dragSeries = (ShapeGroup) slices.get(index2);
		float Horizontal = chartControl.getScale();
		float Vertical = chartControl.getScale();	
		int mask_magic = 3;
		Rectangle halfWdf = new Rectangle();
		ArcShape arcShape = dragSeries.shapes[loc_loc];
		Rectangle bounds = arcShape.rects[0];			
		halfWdf.setBounds((int)(bounds.x * Horizontal) - mask_magic, (int)(bounds.y * Vertical) - mask_magic, bounds.width,bounds.height);	
		if (arcShape.visible && halfWdf.contains(x, y)) {
			dragStart = null;
			dragEnd = null;
			return true;
		}
		return false;
	}

	/**
	 * Always asks getSuffixText to build the text.
	 */
	@Override
	protected String formatCell(int seriesPos, int pointPos) {
		return getSuffixText(seriesPos, pointPos, true);
	}
	
	/**
	 * Builds one point's label text with the same point, series and chart fallbacks as
	 * buildLabels, but always consults the point's number format and label-position option and
	 * uses the series flags as read, without the chart-flag merge or the bit-3 check on
	 * linkedFormat. Non-finite values are passed as 0.
	 */
	@Override
	protected String getSuffixText(int seriesPos, int pointPos,
			boolean createText) {
		int si = itemIds[seriesPos];
		// Point key as in buildLabels: series id in the high 16 bits, point index in the low 16.
		int z = (itemIds[seriesPos] << 16) + pointPos;
		int _def = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, 31);
		int seriesIndex = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, si, 31);
        int index2 = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, z, 31);
		int index = index2 == -1 ? (seriesIndex == -1 ? _def : seriesIndex) : index2;
		String indexStr = _def == -1 ? null : CommonKit
				.getAttrString(chartControl.document, 0x10000023, _def, 125);

		String[] cellLabel = chartControl.getLabels(si);

		double[] values = chartControl.getValues(si);

		String seriesName = chartControl.formatSeriesLabel(si, 0, false, true);
		String id = seriesIndex == -1 ? null : CommonKit.getAttrString(chartControl.document, 0x10000023, seriesIndex, 125);
			
		String cancatePattern;
		if (id == null) {
			cancatePattern = indexStr;
		}
		else {
			cancatePattern = id;
		}
		
		int lastSeriesIndex = -1;
		int cellLabelIndex = -1;
		int chartWrap = 0;
		Object handleBox = null;
		int cellLabelFlags = 1;
		int labelPosFlags = 1;
		int labelPosCode = 0;
		Object labelPosStr = null;

        boolean defTextMode;
        String[] labels1;
        String[] labels2;

		boolean defaultMode = isDefaultMode();
		if (defaultMode) {
			defTextMode = chartControl.hasPrimaryFlag();
			labels1 = (chartControl.getTextTable() == null) ? null : chartControl.getTextTable()[0];
			labels2 = (chartControl.getTextTableAux() == null) ? null : chartControl.getTextTableAux()[0];
		}
		else {
			defTextMode = chartControl.hasSecondaryFlag();
			labels1 = (chartControl.getTextTableAlt() == null) ? null : chartControl.getTextTableAlt()[0];
			labels2 = (chartControl.getTextTableAux2() == null) ? null : chartControl.getTextTableAux2()[0];
		}

		String[] tmpTexts = BorderEditor.joinLabels(chartControl, defaultMode);
		if (tmpTexts != null) {
			labels2 = tmpTexts;
		}
		Object optimizedLabels = null;

        int labelFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x30000, 31, -134);
        int seriesNum = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, si, 25);
        boolean linkedFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, si, 
                -175) == 1;
        int seriesFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0xA0000, si, 31, -134);
        int seriesNumCode;
        String seriesNumStr;
        if (!linkedFormat && seriesNum != -1) {
        	seriesNumCode = CommonKit.getStyleValue(chartControl.document, 0x1000001D, seriesNum, -260);
        	seriesNumStr = CommonKit.getAttrString(chartControl.document, 0x1000001D, seriesNum, 124);
        }
        else {
        	CellStyle2 dataCellStyle = BorderEditor.getCellRangeByFlags(chartControl.document, chartControl.chartIndex, true, defaultMode, si, true);
        	if (dataCellStyle != null) {
        		seriesNumCode = dataCellStyle.formatId;
        		seriesNumStr = dataCellStyle.formatCode;
        	}
        	else {
        		seriesNumCode = 0;
        		seriesNumStr = null;
        	}
        }
        int pointNumFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, z, 25);
        int pointNum = pointNumFormat == -1 ? seriesNum : pointNumFormat;
        int percent;
        String percentStr;
        if (pointNum == seriesNum) {
        	percent = seriesNumCode;
        	percentStr = seriesNumStr;
        }
        else {
        	percent = CommonKit.getStyleValue(chartControl.document, 0x1000001D, pointNum, -260);
        	percentStr = CommonKit.getAttrString(chartControl.document, 0x1000001D, pointNum, 124);
        }
        int pointFlags;
        if (index == seriesIndex) {
        	pointFlags = seriesFlags;
        }
        else {
        	pointFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 0x50000, z, 31, -134);
        }
        boolean xIndex = readBoolOption(z, linkedFormat);
        int other = mergeFlags(labelFlags, seriesFlags, pointFlags);
        // Same forcing rule as buildLabels: low flag bits set with bit 3 switch to the second
        // label table and, with no number format set, to code 6 and "0%".
        if ((other & 0x3F) != 0 && ((other >> 3) & 1) == 1) {
        	if (pointNum == -1) {
        		percent = 6;
        		percentStr = "0%";
        	}
        	xIndex = true;
        	defTextMode = true;
        }

		String string;
		if (!defTextMode && !xIndex) {
			string = labels1 == null || pointPos >= labels1.length ? "" : formatValueText(labels1[pointPos], percent, percentStr);
		} else {
			string = labels2 == null || pointPos >= labels2.length ? "" : labels2[pointPos];
		}
		
		// The group is looked up only for format code 6 with a pattern other than "0%"; an empty
		// group then makes the method return null.
		double percentage = percentages[seriesPos][pointPos] / 100.0;
		if (percent == 6
				&& !percentStr.equals("0%")) {
			ShapeGroup group = (ShapeGroup)slices.get(labelBounds.length - seriesPos-1);
			if (group.getShapeCount() == 0) {
				return null;
			}
			percentage = group.shapes[pointPos].percent;
		}
		
		
		StringBuffer text = buildCellText(
						z,
						index,
						seriesName,
						cellLabel == null ? null
								: cellLabel[pointPos],
						string,
						cancatePattern,
						!Double.isNaN(values[pointPos])
								&& !Double.isInfinite(values[pointPos]) ? values[pointPos] : 0, percentage,
						null, false, percent, percentStr,
						other, xIndex, defTextMode, createText);
        return text == null ? null : text.toString();
	}

	/**
	 * The first argument is a handle code whose high 16 bits hold series id + 1; returns the
	 * slice's stored fraction of the circle, or 0 for an unknown series or an out-of-range point.
	 */
	@Override
	public double getValueAt(int seryiesPos, int pointPos) {
		seryiesPos = indexOfSeries((seryiesPos >> 16) - 1);
		if (seryiesPos != -1) {
			int sz = 0;
			if (slices != null) {
				sz = slices.size();
			}
			ShapeGroup dps = (ShapeGroup) slices.get(sz - 1 - seryiesPos);
			if (dps == null || dps.shapes == null || pointPos >= dps.shapes.length) {
				return 0d;
			}
			return dps.shapes[pointPos].startAngle;
		}
		return 0d;
	}

	@Override
	public void clear() {
		// Drops the layout, path and drag references before the parent clear runs.
		currentSeries = null;
		arcPath = null;
		dragSeries = null;
		dragStart = null;
		dragEnd = null;
		super.clear();
	}

	@Override
	public int getNoneIndex() {
		// Scaled x of the origin of the last group laid out, 0 before any refresh; every group
		// shares the plot centre as origin.
		return currentSeries == null? 0 : (int)(currentSeries.originX * chartControl.getScale());
	}

	@Override
	public int getStartIndex() {
		// Scaled y of the same origin, 0 before any refresh.
		return currentSeries == null? 0 : (int)(currentSeries.originY * chartControl.getScale());
	}
}
