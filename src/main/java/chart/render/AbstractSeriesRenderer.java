/*
 * Lays out the pixel points of each series of an axis-based chart and then positions a data label
 * for each drawable point. buildPoints reads the two axes and pulls each series' values. It may
 * sort the x/y pairs, maps them to pixels through computeScreenPoint, and records per-point
 * visibility flags and a hit polygon in seriesPoints; for kind 5 it also builds a filled
 * GeneralPath and handle rectangles. Once the points exist, it may compute per-category max and
 * min label bands and then calls drawLabels, which reads the hit-polygon coordinates to place each
 * label through labelBounds or labelBoundsAt. getPointPosition, getRangePosition and both bounds
 * methods index seriesPoints, so they rely on an enabled buildPoints having run first; clearCache
 * drops that state.
 */
package chart.render;

import app.chart.data.BorderEditor;
import app.format2.CellStyle2;
import app.attrs.StyleUtil;
import app.text.run.FillStyle;
import emo.chart.control.ChartAccess;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Arrays;

/**
 * Base for renderers that plot series values against a primary and a secondary axis, keeping the
 * computed points, handle rectangles and label bands between layout and painting.
 */
public abstract class AbstractSeriesRenderer extends AbstractCellRenderer {

	/** The range of the X-value. */
	protected Range2 xBounds;

	/** The range of the Y-value. */
	protected Range2 yBounds;

	/**
	 * Stacked mode from the last buildPoints call; drawLabels and getRangePosition use it to
	 * measure from the previous series' points instead of from the axis base line.
	 */
	protected boolean stacked;
	
	/** The bounds for max value of labels. */
	protected Rectangle[] maxBounds;

	/** The bounds for min value of labels. */
	protected Rectangle[] minBounds;

	/** The visible flag and point position of each slice. */
	protected SliceFlags[] seriesPoints;

	/** The point positions of the line-handles. */
	protected Rectangle[][] handles;

	//===================================================================================

	/** Invalidates the cache without rebuilding points. */
	public void invalidate() {
		// Delegates to super.refresh only, so seriesPoints, handles and the bounds arrays keep
		// their current contents.
		super.refresh();
	}
	
	/** Rebuilds the points of series or slices. */
	public void layout(boolean stacked) {
		// Always asks for labels, so drawLabels runs here unless the kind is 8.
		buildPoints(stacked, true);
	}
	
	/**
	 * Rebuilds all series points from scratch. The stacked field is stored first, so even the
	 * disabled early return records it; seriesPoints is replaced and maxBounds and minBounds are
	 * reset, so callers must not hold on to old arrays.
	 */
	public void buildPoints(boolean stacked, boolean showLabels) {
		this.stacked = stacked;
		
		// Hide all points if the series or slices are disabled.
		if (disabled) {
			
			// A disabled renderer ends with handles and seriesPoints both null, so there are no
			// points to draw, hit-test or label.
			if (handles != null) {
				for (int j = 0, len1 = handles.length; j < len1; j++) {
					for (int i = 0, len2 = handles[j].length; i < len2; i++) {
						handles[j][i] = null;
					}
				}
				handles = null;
			}
			
			if (seriesPoints != null) {
				for (int i = 0, n = seriesPoints.length; i < n; i++) {
					seriesPoints[i].clear();
					seriesPoints[i] = null;
				}
				seriesPoints = null;
			}
			
			return;
		}
		
		// Gets the series count and point count.
		final int seriesCount = itemIds.length;
		// pointCount is the chart-wide item count; a single series may hold fewer values, which is
		// why each SliceFlags keeps its own count.
		final int pointCount = chartControl.getItemCount();
		
		// Picks the primary axis and the secondary axis.
		primaryAxis = pickAxis(false);
		secondaryAxis = pickAxis(true);
		
		// The axis flags and both ranges are captured once here and reused for every series and
		// point below.
		reversed = primaryAxis.getAxisFlags();
		xBounds = primaryAxis.getRange();
		yBounds = secondaryAxis.getRange();
		
		seriesPoints = new SliceFlags[seriesCount];
		maxBounds = null;
		minBounds = null;
		
		int j = 0;
		// When this mode is 1, NaN or infinite x and y values are replaced by 0 and still drawn;
		// with any other value, such points are hidden.
		int nanMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 0xFFFFFF3C);
		if (getKind() == 5) {
			// Handle rectangles exist only for kind 5, with one slot per series and per chart
			// item.
			handles = new Rectangle[seriesCount][pointCount];
		}
		double[] xValues = null;	
		boolean multiSheets = CommonKit.getSheetCount(chartControl.document, chartControl.chartIndex) > 1;
		// Kinds 4 and 8 take x per series from the series' own values; other kinds share one array
		// of display values computed once.
		boolean indexValue = getKind() == 4
				|| getKind() == 8;
		if (!indexValue) {
			xValues = computeDisplayValues();
		}
		
		int xScaleType = primaryAxis.getScaleType();
		int len = pointCount;
		double[] oxValues = null;
		// For scale type 2, len is capped at the number of shared x values, and oxValues keeps the
		// unsorted master copy so each series sorts its own clone.
		if (xScaleType == 2
				&& !indexValue && xValues != null) {
			if (pointCount > xValues.length) {
				len = xValues.length;
			}
			oxValues = xValues;
		}
		
		for (int i = 0; i < seriesCount; ++i) {
			seriesPoints[i] = new SliceFlags();
			seriesPoints[i].flags = new boolean[pointCount];
			
			int sid = itemIds[i];
			// With several sheets, index-valued x comes from BorderEditor category values; with
			// one sheet it comes from chartControl.getValues; non-index kinds keep the shared
			// array.
			if (multiSheets) {
				if (indexValue) {
					xValues = BorderEditor.getCategoryValues(chartControl.document, chartControl.chartIndex, sid, pointCount);
				}
			} else if (indexValue) {
				xValues = chartControl.getValues(sid);
			}

			double[] values = null;
			// Stacked layout reads coordinates through getSeriesValues, while unstacked layout
			// reads the series values from BorderEditor for pointCount items.
			if (stacked) {
				values = getSeriesValues(i);
			} else {
				values = BorderEditor.getSeriesValues(chartControl.document, chartControl.chartIndex, itemIds[i], pointCount);
			}
			
			// Pairs each x with its y, sorts the pairs with AttrOps and writes them back, so a
			// scale-type-2 series is drawn in sorted x order. Only min(x count, y count) pairs
			// take part: with 5 x values and 3 y values, 3 pairs are sorted and x[3] and x[4] keep
			// their positions.
			if (xScaleType == 2
					&& !indexValue && oxValues != null && values != null) {
				xValues = oxValues.clone();
				int dlen = xValues.length;
				if (dlen > values.length) {
					dlen = values.length;
				}
				//对应x,y值根据x值排序
				double[][] dvs = new double[dlen][2];
				for (int k = 0; k < dlen; k++) {
					dvs[k][0] = xValues[k];
					dvs[k][1] = values[k];
				}
				Arrays.sort(dvs, new AttrOps(this));
				for (int k = 0; k < dlen; k++) {
					xValues[k] = dvs[k][0];
					values[k] = dvs[k][1];
				}
			}
			
			// With scale type 2 the drawable count is capped at len; e.g. pointCount 10, 6 x
			// values and 8 y values give len 6 and count 6.
			if (xScaleType == 2 && values.length > len) {
				seriesPoints[i].count = len;
			} else {
				seriesPoints[i].count = values.length;
			}
			
			if (getKind() == 5) {
				seriesPoints[i].path = new GeneralPath();
			}
			
			int vlen = values.length;
			// A kind-5 renderer with a nonzero slot walks every chart item, so items past the end
			// of the values still add polygon points; otherwise only the values are walked.
			int count = getKind() == 5 && getSlot() != 0 ? pointCount : vlen;
			
			for (int k = 0; k < count; ++k) {
				//(x, y)
				double x = k >= xValues.length ? (indexValue ? Double.NaN : k) : xValues[k];
				if (k >= vlen) {
					// Missing values are placed on the axis base line. Their flag is never set, so
					// it stays false from the fresh boolean array.
					Point p = computeScreenPoint(primaryAxis, secondaryAxis, x, secondaryAxis.getBaseValue(), reversed, active);
					seriesPoints[i].hitPolygon.addPoint(p.x, p.y);
				} else {
					double y = values[k];
					if (nanMode == 1) {
						if (Double.isNaN(x) || Double.isInfinite(x)) {
							x = 0;
						}
						if (Double.isNaN(y) || Double.isInfinite(y)) {
							y = 0;
						}
					}

					boolean visible = false;
					// Multi-sheet index data hides a point when y is not finite, or when x is not
					// finite on scale type 1. A missing x becomes the 1-based item number, and
					// scale type 0 shifts it down by one: at k=2 a NaN x becomes 3 and then 2.
					if (multiSheets && indexValue) {
						if (Double.isNaN(y) || Double.isInfinite(y)
								|| xScaleType == 1
										&& (Double.isNaN(x) || Double.isInfinite(x))) {
							visible = false;
						} else {
							if (Double.isNaN(x) || Double.isInfinite(x)) {
								x = k + 1;
							}
							if (xScaleType == 0) {
								x -= 1;
							}
							visible = isVisibleIn(x, y, xBounds, yBounds);
						}
					} else if (nanMode != 1
							&& (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y))) {
						visible = false;
					} else if (xScaleType == 2 && getKind() == 2
							&& CommonKit.hasOption(CommonKit.getCellValue(chartControl.document, chartControl.chartIndex, 131072, primaryAxis.mode,
									29, -0x8c), 9)
							&& x < xBounds.min) {
						visible = isVisibleIn(x + primaryAxis.getOffset(), y, xBounds, yBounds);
					} else {
						visible = isVisibleIn(x, y, xBounds, yBounds);
					}

					// 数据超出可视范围单独处理
					if (!visible && xScaleType != 2
							&& getKind() != 8
							&& (nanMode == 1
									|| !Double.isNaN(x) && !Double.isNaN(y) && !Double.isInfinite(x) && !Double.isInfinite(y))) {
						visible = !visible;
					}

					seriesPoints[i].setFlag(k, visible);

					// Hidden NaN values still need a y for the polygon: unstacked series use 0,
					// while later stacked series reuse the series below at k, or 0 past its end,
					// so the stack outline keeps its shape.
					if (!visible) {
						if (!stacked && Double.isNaN(y)) {
							y = 0;
						} else if (i > 0 && Double.isNaN(y)) {
							if (k >= getSeriesValues(i - 1).length) {
								y = 0;
							} else {
								y = getSeriesValues(i -1)[k];
							}
						}
					}

					Point p = computeScreenPoint(primaryAxis, secondaryAxis, x, y, reversed, active);
					// Every point, visible or not, is added to hitPolygon, so polygon index k
					// always matches item k for the label and bounds code.
					seriesPoints[i].hitPolygon.addPoint(p.x, p.y);
					
					// Excludes points beyond the maximum supported layout size.
					if (visible && (Math.abs(p.x) >= 500 * 1000 || Math.abs(p.y) >= 500 * 1000)) {
						seriesPoints[i].setFlag(k, false);
					}
					
					// Handles are 4 pixels tall. The first starts at the point, the last ends at
					// it, and middle ones are 8 wide and centred: a middle point at (100, 50) gets
					// (96, 50, 8, 4).
					if (getKind() == 5) {
						if (k == 0) {
							handles[i][k] = new Rectangle(p.x, p.y, 4, 4);
						} else if (k == seriesPoints[i].count - 1) {
							handles[i][k] = new Rectangle(p.x - 4, p.y, 4, 4);
						} else {
							handles[i][k] = new Rectangle(p.x - 4, p.y, 8, 4);
						}
						int x0 = p.x;
						int y0 = p.y;
						
						// The path starts below the first point: on the base line for the first
						// kind-5 series or when unstacked, otherwise at the y of an earlier series
						// at the same item, so stacked areas meet.
						if (k == 0) {
							if (j == 0 || !stacked) {
								p = computeScreenPoint(primaryAxis, secondaryAxis, x, secondaryAxis.getBaseValue(), reversed, active);
							} else if (j > 0) {
								p = computeScreenPoint(primaryAxis, secondaryAxis, x, y, reversed, active);
								int m;
								for (m = i - 1; m > 0 && seriesPoints[m].count <= 0; --m);
								if (m >= 0) {
									p.y = seriesPoints[m].hitPolygon.ypoints[k];
								}
							}
							seriesPoints[i].path.moveTo(p.x, p.y);
						}
						
						seriesPoints[i].path.lineTo(x0, y0);
						
						// At the last counted point the outline drops to the base line, or, for
						// later stacked series, to this series' own y at that item.
						if (k == seriesPoints[i].count - 1) {
							if (j == 0 || !stacked) {
								p = computeScreenPoint(primaryAxis, secondaryAxis, x, secondaryAxis.getBaseValue(), reversed, active);
							} else if (j > 0) {
								p = computeScreenPoint(primaryAxis, secondaryAxis, x, y, reversed, active);
								p.y = seriesPoints[i].hitPolygon.ypoints[k];
							}
							seriesPoints[i].path.lineTo(p.x, p.y);
						}
					}
				}
			}

			// Later stacked series close their area by walking items from last to first along the
			// points of an earlier series, which traces the top of the band below; other series
			// close straight back to the start. j counts the kind-5 series built so far.
			if (getKind() == 5) {
				if (stacked && j > 0) {
					for (int t = pointCount - 1; t >= 0; --t) {
						int m;
						for (m = i - 1; m > 0 && seriesPoints[m].count <= t; --m);
						if (m >= 0) {
							seriesPoints[i].path.lineTo(seriesPoints[m].hitPolygon.xpoints[t], 
									seriesPoints[m].hitPolygon.ypoints[t]);
						}
					}
				} else {
					seriesPoints[i].path.closePath();
				}
				++j;
			}
		}

		// The max band is built for kinds 2 and 5 and the min band only for kind 2, each only when
		// its document option reads 1.
		if ((getKind() == 2 || getKind() == 5)
				&& CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode,
						-122) == 1) {
			computeMaxBounds();
		}
		
		if (getKind() == 2
				&& CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode,
						-121) == 1) {
			computeMinBounds();
		}
		
		if (getKind() != 8 && showLabels) {
			drawLabels();
		}
	}

	/** Computing the bounds of max values in each category. */
	private void computeMaxBounds() {
		int pointCount = chartControl.getItemCount();
		int seriesCount = itemIds.length;

		final int[] maxValues = new int[pointCount];
		final int[] minValues = new int[pointCount];
		int validsi = -1;	
		int baseY = secondaryAxis.toPixel(secondaryAxis.getBaseValue());

		for (int i = 0; i < pointCount; ++i) {
			int minValue = Integer.MAX_VALUE;
			// Starting at -Integer.MAX_VALUE lets the later check recognise a category that no
			// visible point touched.
			int maxValue = -minValue;

			for (int j = 0; j < seriesCount; ++j) {
				if (i < seriesPoints[j].count && seriesPoints[j].getFlag(i)) {
					if (validsi == -1 && seriesPoints[j].count == pointCount) {
						validsi = j;
					}
					int y = seriesPoints[j].hitPolygon.ypoints[i];
					maxValue = Math.max(maxValue, Math.max(y, baseY));
					minValue = Math.min(minValue, Math.min(y, baseY));
				}
			}

			maxValues[i] = maxValue;
			minValues[i] = minValue;
		}
		maxBounds = new Rectangle[pointCount];
		// The x of each band comes from the first series that has a point for every item, or from
		// series 0 if none does.
		int index = validsi == -1 ? 0 : validsi;
		
		int labelStyle = CommonKit.read(chartControl.document, chartControl.chartIndex, 
				196608, labelMode, 186);
		int boxWidth = CommonKit.read(chartControl.document,
				268435487, labelStyle, -153);
		int hide = CommonKit.read(chartControl.document,
				268435487, labelStyle, -155);
		// The box width read from the label style is clamped to at least 1 pixel.
		if (boxWidth < 1) {
			boxWidth = 1;
		}
		
		for (int j = 0; j < pointCount; ++j) {
			if (minValues[j] != Integer.MAX_VALUE && maxValues[j] != -Integer.MAX_VALUE && minValues[j] != maxValues[j] && hide != 1) {
				maxBounds[j] = new Rectangle(seriesPoints[index].hitPolygon.xpoints[j],
					minValues[j], boxWidth, maxValues[j] - minValues[j]);
			} else {
				maxBounds[j] = null;
			}
		}
		
		// Bit 8 of dirtyFlags marks the max bands as rebuilt; computeMinBounds uses bit 4.
		dirtyFlags |= 8;
	}

	/** Computing the bounds of min values in each category. */
	private void computeMinBounds() {
		if (seriesPoints.length < 2) {
			return;
		}
		
		int pointCount = chartControl.getItemCount();
		int seriesCount = itemIds.length;

		final int[] maxValues = new int[pointCount];
		final int[] minValues = new int[pointCount];
		int validsi = -1;

		for (int i = 0; i < pointCount; ++i) {
			int minValue = Integer.MAX_VALUE;
			int maxValue = -minValue;

			for (int j = 0; j < seriesCount; ++j) {
				if (i < seriesPoints[j].count && seriesPoints[j].getFlag(i)) {
					if (validsi == -1 && seriesPoints[j].count == pointCount) {
						validsi = j;
					}
					int y = seriesPoints[j].hitPolygon.ypoints[i];

					if (maxValue < y) {
						maxValue = y;
					}

					if (minValue > y) {
						minValue = y;
					}
				}
			}

			maxValues[i] = maxValue;
			minValues[i] = minValue;
		}
		minBounds = new Rectangle[pointCount];
		int index = validsi == -1 ? 0 : validsi;
		
		int labelStyle = CommonKit.read(chartControl.document, chartControl.chartIndex, 
				196608, labelMode, 186);
		int boxWidth = CommonKit.read(chartControl.document,
				268435487, labelStyle, -153);
		int hide = CommonKit.read(chartControl.document,
				268435487, labelStyle, -155);
		if (boxWidth < 1) {
			boxWidth = 1;
		}
		for (int j = 0; j < pointCount; ++j) {
			if (minValues[j] != Integer.MAX_VALUE && maxValues[j] != -Integer.MAX_VALUE && minValues[j] != maxValues[j] && hide != 1) {
				minBounds[j] = new Rectangle(seriesPoints[index].hitPolygon.xpoints[j],
					minValues[j], boxWidth, maxValues[j] - minValues[j]);
			} else {
				minBounds[j] = null;
			}
		}
		
		dirtyFlags |= 4;
	}

	/**
	 * Measures and places a label for every finite point inside the chart area, writing
	 * labelBounds and hiddenFlags per series and point. The text, number format, label mode and
	 * flags are each resolved from the point, then the series, then the chart default.
	 */
	protected void drawLabels() {
		pending = false;
		final int seriesCount = itemIds.length;
		final int pointCount = chartControl.getItemCount();
		
		final int mode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 0x1F);
		final boolean ddl = isEditing2();
		// If prepareCaches reports failure, nothing is measured and the label arrays are not
		// written.
		if (!prepareCaches(seriesCount, pointCount, mode, ddl)) {
			return;
		}
		
		final String dfontFamily = mode == -1 ? null
				: CommonKit.getStyleString(chartControl.document, 268435491, mode, 125);
		final int nanMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 0xFFFFFF3C);
		final int baseStyle = chartControl.getBaseStyleIndex(true, 1f, true, 17);
		final CompositeFontMetrics baseFontMetrics = ChartColors.getFontMetrics(baseStyle, chartControl.document);
		int cacheindex = -1;
		Object paint = null;
		Object stroke = null;
		FillStyle baseFill = ChartColors.toFillStyle(StyleUtil.getStyle(baseStyle, chartControl.document.getBinder().getIndex(), ChartAccess.DEFAULT_MODE));
		FillStyle specialFill = null;
		final boolean step = getKind() == 5;
		final int baseY = secondaryAxis.toPixel(secondaryAxis.getBaseValue());
		int seriesComIndex = -1;
		int comItemid = -1;
		boolean isCombined = false;
		CellStyle2 cellInfo = null;
		boolean spidx = true;
		int labelIndex = 1;
		CompositeFontMetrics specialFontMetrics = null;
		
		final boolean sideSeries = isDefaultMode();
		boolean leaderl = false;
		String[] texts = null;
		String[] atexts = null;
		// The default side reads the primary text tables and flag, and the other side reads the
		// alternate ones; a non-null joinLabels result replaces the auxiliary texts.
		if (sideSeries) {
			leaderl = chartControl.hasPrimaryFlag();
			texts = chartControl.getTextTable() == null ? null : chartControl.getTextTable()[0];
			atexts = chartControl.getTextTableAux() == null ? null : chartControl.getTextTableAux()[0];
		} else {
			leaderl = chartControl.hasSecondaryFlag();
			texts = chartControl.getTextTableAlt() == null ? null : chartControl.getTextTableAlt()[0];
			atexts = chartControl.getTextTableAux2() == null ? null : chartControl.getTextTableAux2()[0];
		}
		String[] joinedTexts = BorderEditor.joinLabels(chartControl, sideSeries);
		if (joinedTexts != null) {
			atexts = joinedTexts;
		}
		String[] ltexts = null;
		double[] sourceDatas = null;
		int rfmt = 0, lfmt = 0, rlfmt = 0;
		String rftext = null, lftext = null, rlftext = null;
		boolean pieshowText = getKind() == 4;
		int defaultFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31, -134);
		final Rectangle chartClip = chartControl.getChartArea().getBounds();
		int chartLeft = chartClip.x;
		int chartTop = chartClip.y;
		int chartRight = chartClip.x + chartClip.width;
		int chartBottom = chartClip.y + chartClip.height;
		final double scaleY = secondaryAxis.getScale();
		// Displayed values are divided by these scales; x scaling applies only to kind 4, and
		// every other kind uses 1.
		final double scaleX = getKind() == 4 ? primaryAxis.getScale() : 1.0D;

		// The clip matrix is allocated afresh on each pass, and only when clipping is on.
		if (isClipping()) {
			clipped = new boolean[seriesCount][pointCount];
		}
		
		float fontScale = chartControl.getZoomScale();
		// Compact mode uses a fixed font scale of 0.78125 instead of the zoom scale.
		if (chartControl.isCompact()) fontScale = 0.78125F;
		
		for (int k = 0; k < seriesCount; ++k) {
			
			int sid = itemIds[k];
			int s4mode = CommonKit.read(chartControl.document, chartControl.chartIndex,
					655360, sid, 30);
			int cmode = CommonKit.read(chartControl.document, chartControl.chartIndex,
					655360, sid, 31);
			String[] lblCats = chartControl.getItemNames(sid); // item names of current series
			double[] vs = chartControl.getCoordinates(sid);
			String sname = chartControl.formatSeriesLabel(sid, 0, false, true);
			String stext = cmode == -1 ? null : CommonKit.getStyleString(chartControl.document, 268435491, cmode,
					125);
			String ntext = stext == null ? dfontFamily : stext;
			int length1 = vs.length;
			int comstyle = resolveStyleIdx(sid, true);
			CompositeFontMetrics fontMetrics = null;
			FillStyle fillStyle = null;
			// When the series style equals the base style, the metrics and fill already built are
			// reused instead of being looked up again.
			if (comstyle == baseStyle) {
				fontMetrics = baseFontMetrics;
				fillStyle = baseFill;
			} else {
				fontMetrics = ChartColors.getFontMetrics(comstyle, chartControl.document);
				fillStyle = ChartColors.toFillStyle(StyleUtil.getStyle(comstyle, chartControl.document.getBinder().getIndex(), ChartAccess.DEFAULT_MODE));
			}
			int comFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, sid, 25);
			boolean leader = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, sid,
					-175)
					== 1;
			int labelFlags = CommonKit.getCellValue(chartControl.document, chartControl.chartIndex, 655360, sid, 31, -0x86);
			
			if (pieshowText) {
				sourceDatas = chartControl.getValues(sid);
				ltexts = chartControl.getItemTexts(sid);
				leaderl = chartControl.isShowItem(sid);
			}
			
			// number format
			if (!leader && comFmt != -1) {
				lfmt = CommonKit.read(chartControl.document, 268435485, comFmt, -260);
				lftext = CommonKit.getStyleString(chartControl.document, 268435485, comFmt, 124);
			} else {
				if ((cellInfo = BorderEditor.getCellRangeByFlags(chartControl.document, chartControl.chartIndex, true, sideSeries, sid, true)) != null) {
					lfmt = cellInfo.format;
					lftext = cellInfo.formatText;
				} else {
					lfmt = 0;
					lftext = null;
				}
			}
			
			for (int i = 0; i < length1; ++i) {
				int comMode;
				// Point 0, and every point outside editing mode, uses the series-level mode.
				if (ddl && i != 0) {
					comMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, (sid << 16) + i,
							30);
					if (comMode == -1) { // 点不存在格式时默认采用系列格式
						comMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, sid,
								30);
					}
				} else {
					comMode = s4mode;
				}
				// Font size in pixels at the current scale; labelBounds receives it divided back
				// by fontScale, so the gap is in unscaled pixels.
				final int fmSize = (int) (CommonKit.read(chartControl.document, 268435490, comMode,
						-161) * DlgUtility.POINT_TO_PIXEL * fontScale);
				if (vs != null && i < vs.length
						&& (nanMode == 1 || !Double.isNaN(vs[i]) && !Double.isInfinite(vs[i]))) {
					int xpoint = seriesPoints[k].hitPolygon.xpoints[i];
					int ypoint = seriesPoints[k].hitPolygon.ypoints[i];
					// Step labels anchor halfway between the point and the base line, or the
					// earlier series when stacked; a point at y 40 with base 100 anchors at 70.
					if (step) {
						int bY = baseY;
						if (k > 0 && stacked) {
							int m = k - 1;
							while (m > 0 && seriesPoints[m].count <= 0) --m;
							if (m >= 0) bY = seriesPoints[m].hitPolygon.ypoints[i];
						}
						ypoint += (bY - ypoint) / 2;
					}
					
					//Clips invisible labels.
					if (xpoint < chartLeft || xpoint > chartRight || ypoint < chartTop
							|| ypoint > chartBottom) {
						continue;
					}
					int cellIndex = (sid << 16) + i;
					final int lblidx = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, cellIndex,
							31);
					// The label mode is the point's own when set, else the series', else the chart
					// default.
					final int lmode = lblidx == -1 ? cmode == -1 ? mode : cmode : lblidx;
					boolean pdl;
					int pointFlags;
					// While editing, a point may carry its own number format (-1 means use the
					// series format) and its own flags; the series values are reused when they
					// match.
					if (ddl) {
						int np = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, cellIndex,
								25);
						if (np == -1) {
							np = comFmt;
						}
						if (np == comFmt) {
							rlfmt = lfmt;
							rlftext = lftext;
						} else {
							rlfmt = CommonKit.read(chartControl.document, 268435485, np,
									-260);
							rlftext = CommonKit.getStyleString(chartControl.document, 268435485, np,
									124);
						}
						if (lmode == cmode) {
							pointFlags = labelFlags;
						} else {
							pointFlags = CommonKit.getCellValue(chartControl.document, chartControl.chartIndex, 327680, cellIndex,
									31, -0x86);
						}
						pdl = readBoolOption(cellIndex, leader);
					} else {
						rlfmt = lfmt;
						rlftext = lftext;
						pdl = leader;
						pointFlags = labelFlags;
						int np = comFmt;
					}
					// Chart, series and point flags are combined into the one set passed to the
					// text builder.
					int mode5 = mergeFlags(defaultFlags, labelFlags, pointFlags);
					String text;
					// Without any leader option, or for a pie kind with x scaling, the value is
					// formatted, with pie values divided by scaleX; otherwise the prepared item or
					// auxiliary texts are used, and empty text fills any gap.
					if (!leaderl && !pdl || pieshowText && scaleX != 1.0D) {
						if (pieshowText) {
							text = i < sourceDatas.length ? formatValue(sourceDatas[i] / scaleX, rlfmt, rlftext) : "";
						} else if (texts != null && i < texts.length) {
							text = formatValueText(texts[i], rlfmt, rlftext);
						} else {
							text = "";
						}
					} else if (pieshowText) {
						if (ltexts != null && i < ltexts.length) {
							text = ltexts[i];
						} else {
							text = i < sourceDatas.length ? formatValue(sourceDatas[i], 0, null) : "";
						}
					} else if (atexts != null && i < atexts.length) {
						text = atexts[i];
					} else {
						text = "";
					}
					// A non-finite value is passed as 0.0, and finite values are divided by the y
					// scale before formatting.
					StringBuffer buffer = buildCellTextBasic(cellIndex, lmode, sname, lblCats == null ? null : lblCats[i], text, ntext,
							!Double.isNaN(vs[i]) && !Double.isInfinite(vs[i]) ? vs[i] / scaleY : 0.0D, 0.0D, false, rlfmt,
							rlftext, mode5, pdl && scaleY == 1.0D, leaderl);
					hiddenFlags[k][i] = pending; // 是否 标签隐藏
					if (step) {
						int bY = baseY;
						if (k > 0 && stacked) {
							int m = k - 1;
							while (m > 0 && seriesPoints[m].count <= 0) --m;
							if (m >= 0) bY = seriesPoints[m].hitPolygon.ypoints[i];
						}
						// Step kinds centre the label between the point and its base, while other
						// kinds offset it from the point by the font size.
						labelBounds[k][i] = labelBoundsAt(seriesPoints[k].hitPolygon.xpoints[i],
								seriesPoints[k].hitPolygon.ypoints[i], bY, buffer, pending, cellIndex, 0,
								comstyle, fontMetrics, fillStyle, findIndex(itemIds[k], cellIndex), k, i);
					} else {
						labelBounds[k][i] = labelBounds(seriesPoints[k].hitPolygon.xpoints[i],
								seriesPoints[k].hitPolygon.ypoints[i], buffer, pending, cellIndex,
								(int) (fmSize / fontScale), comstyle, fontMetrics, fillStyle,
								findIndex(itemIds[k], cellIndex), k, i);
					}
				}
			} // labels of points
		}
	}

	/** Gets bound of label by given parameters. */
	protected Rectangle labelBounds(int x,//
			int y, //
			StringBuffer text, //
			boolean pending, //
			int key, // 
			int fmSize, //
			int style, //
			CompositeFontMetrics fontMetrics, //
			FillStyle fillStyle, //
			int refStyle, //
			int k,//
			int j) {
		// Returns null when measureText gives no size. When a left margin is set the label sits to
		// the right of the point, twice as far for kind 8; otherwise findLabelIndex picks 3
		// centred, 4 above, 5 below, 6 left, 7 right, and any other value right of the point, or
		// centred for kind 8. The gap is fmSize plus 3: at x 100, y 50, w 30, h 10 and fmSize 6,
		// case 4 gives (85, 31).
		int[] dd= measureText(text, pending, key, style, fontMetrics, fillStyle, refStyle,
			k, j);
		
		if (dd == null) {			
			return null;
		}
		
		int w = dd[0];
		int h = dd[1];
		int w2 = w;
		int h2 = h;
		final int sep = 3;
		int xx;
		int yy;
		
		if (getMarginLeft(key) != -1) {
			if (getKind() == 8) {
				xx = x + fmSize * 2 + sep;
				yy = y - h2 / 2;
			} else {
				xx = x + fmSize + sep;
				yy = y - h2 / 2;
			}
		} else {
			switch (findLabelIndex(itemIds[k], key)) {
			case 3:
				xx = x - w2 / 2;
				yy = y - h2 / 2;
				break;
			case 4:
				xx = x - w2 / 2;
				yy = y - (h2 + fmSize + sep);
				break;
			case 5:
				xx = x - w2 / 2;
				yy = y + fmSize + sep;
				break;
			case 6:
				xx = x - (w2 + fmSize + sep);
				yy = y - h2 / 2;
				break;
			case 7:
				xx = x + fmSize + sep;
				yy = y - h2 / 2;
				break;
			default:
				if (getKind() == 8) {
					xx = x - w2 / 2;
					yy = y - h2 / 2;
				} else {
					xx = x + fmSize + sep;
					yy = y - h2 / 2;
				}
				break;
			}
		}
		
		// boundsOf receives the computed corner and the measured size for this label key.
		return boundsOf(key, xx, yy, w, h);
	}

	/** Gets bound of label centered between the point and the base line. */
	private Rectangle labelBoundsAt(int x, int y1, int y2, StringBuffer text, boolean pending, int key, int labelRotate,
			int style, //
			CompositeFontMetrics fontMetrics, //
			FillStyle fillStyle, int refStyle, int k, int j) {
		// Centres the label on x and vertically midway between y1 and y2: y1 40, y2 100 and h 10
		// give yy 65.
		int[] dd = measureText(text, pending, key, style, fontMetrics, fillStyle, refStyle,
			k, j);
		if (dd == null) return null;
		final int w = dd[0], h = dd[1];
		int xx, yy;
		// With no left margin but a right margin, the stored margins scaled by the chart area
		// become an absolute position; the low 16 bits of key are the point index used to mark
		// clipped[0].
		if (getMarginLeft(key) == -1 && getMarginRight(key) != -1) {
			xx = (int) (getMarginRight(key) * chartControl.getChartArea().getScaleX());
			yy = (int) (getMarginBottom(key) * chartControl.getChartArea().getScaleY());
			if (clipped != null) {
				clipped[0][key & 0xFFFF] = true;
			}
			Rectangle lableBounds = new Rectangle(xx, yy, w, h);
			clipToChart(lableBounds);
			return lableBounds;
		}
		else {
			xx = x - w / 2;
			yy = y1 + (y2 - y1) / 2 - h / 2;
		}
		return boundsOf(key, xx, yy, w, h);
	}
	
	@Override
	protected int[] getPointPosition(int i, int k) {
		// Returns the pixel of point k in series i from the hit polygon, so it is valid only after
		// buildPoints has filled seriesPoints.
		int x = seriesPoints[i].hitPolygon.xpoints[k];
		int y = seriesPoints[i].hitPolygon.ypoints[k];
		return new int[] { x, y };
	}

	@Override
	protected int[] getRangePosition(int i, int k, int w, int h) {
		
		int x = seriesPoints[i].hitPolygon.xpoints[k];
		int y = seriesPoints[i].hitPolygon.ypoints[k];
		int x2 = 0, y2 = 0;
		
		// Non-step kinds place the range label fmSize plus 3 pixels right of the point, vertically
		// centred; kind 5 centres it between the point and the base line, or the earlier series
		// when stacked.
		if (getKind() != 5) {
			boolean ddl = isEditing2();
			
			float fontScale = chartControl.getZoomScale();
			if (chartControl.isCompact()) {
				fontScale = 0.78125F;
			}
			// Here i is passed directly as the series key, and the point key is built as i shifted
			// left 16 plus k.
			int s4mode = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, i,
					30);
			int comMode;
			if (ddl && k != 0) {
				comMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, (i << 16) + k,
						30);
			} else {
				comMode = s4mode;
			}
			
			final int fmSize = (int) (CommonKit.read(chartControl.document, 268435490, comMode,
					-161) * DlgUtility.POINT_TO_PIXEL * fontScale);
			
			// Gets position by series type.
			x2 = x + (getKind() == 8 ? 3 + fmSize : fmSize + 3);
			y2 = y - h / 2;
		} else {
			int bY = secondaryAxis.toPixel(secondaryAxis.getBaseValue());
			if (i > 0 && stacked) {
				int m = i - 1;
				while (m > 0 && seriesPoints[m].count <= 0) --m;
				if (m >= 0) bY = seriesPoints[m].hitPolygon.ypoints[k];
			}
			
			x2 = x - w / 2;
			y2 = y + (bY - y) / 2 - h / 2;
		}
		
		return new int[] { x2, y2 };
	}
	
	/**
	 * n is a position in itemIds, not a series id; the coordinates are what stacked layout plots.
	 */
	protected double[] getSeriesValues(int n) {
		return chartControl.getCoordinates(itemIds[n]);
	}
	
	protected double[] getRawValues(int n) {
		return chartControl.getValues(itemIds[n]);
	}
	
	/** Release all resources occupied by this renderer. */
	@Override
	public void clear() {
		// Point caches are dropped before the parent releases its own resources.
		clearCache();
		super.clear();
	}
	
	/** Clears invalid points of series or silces. */
	protected void clearCache() {
		// Only the axis ranges, handles and series points are dropped here; maxBounds and
		// minBounds are replaced on the next buildPoints.
		xBounds = null;
		yBounds = null;
		
		if (handles != null) {
			for (int j = 0, len1 = handles.length; j < len1; j++) {
				for (int i = 0, len2 = handles[j].length; i < len2; i++) {
					handles[j][i] = null;
				}
			}
			handles = null;
		}
		
		if (seriesPoints != null) {
			for (int i = 0, n = seriesPoints.length; i < n; i++) {
				seriesPoints[i].clear();
				seriesPoints[i] = null;
			}
			seriesPoints = null;
		}
	}
}
