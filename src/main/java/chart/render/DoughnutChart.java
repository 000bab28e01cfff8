/*
 * Lays out, paints, hit-tests and exports a doughnut chart of one or more concentric rings, one
 * ring per series in `seriesIndexes`. `layout` derives the hole radius and ring width from the
 * plot bounds, then stores each sector's start angle, clockwise sweep, arcs and handle rectangles
 * on its `SectorShape`. `createLabels` places data labels from those handles. Painting, hit
 * testing, dragging and `toDescriptor` all read the same arcs back, scaled by the caller's zoom.
 * Ring list index 0 holds the outermost ring, so series position i lives at `rings.get(ringCount -
 * 1 - i)`. `sectorPath`, `currentRing`, `selectedRing` and the handle points are shared scratch
 * state between calls.
 */
package chart.render;

import app.attrs.StyleUtil;
import app.dialog.geometry.ScreenMetrics;
import app.text.run.FillStyle;
import chart.core.ChartHelper;
import app.chart.data.ChartUtil;
import emo.chart.control.AuxHandles;
import emo.chart.control.ChartAccess;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.graphics.wordart.WordArtGeometry;
import format.NumberFormatInfo;
import view.ViewScale;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sector geometry comes from the inherited ring states; this class supplies the annular shapes,
 * explosion offsets, label placement and drag-to-resize behaviour.
 */
public class DoughnutChart extends RingChart {

	/** 一个圆环的粗细 */
	private int ringWidth;

	/** 环图中心空洞的半径 */
	private int margin;

	/** 当前正在布局的圆环 */
	private CellVisitState currentRing;

	/**
	 * Scratch outline rebuilt for every shadow, fill and border: the outer arc, then the inner arc
	 * joined to it, then closed back. `toDescriptor` also passes it to paint resolution. Each use
	 * resets it first, so its content only lasts until the next sector is drawn.
	 */
	private GeneralPath sectorPath = new GeneralPath();

	/**
	 * Set by `hitTestHandle` and read by both drag handlers. It holds the ring of the selected
	 * series while a handle drag is in progress.
	 */
	CellVisitState selectedRing;
	/**
	 * Endpoints of the radial connector from the last `dragEndHandle`. The old pair is passed to
	 * `drawConnector` before the new pair is computed and drawn. `hitTestHandle` clears
	 * `handleEnd` when a handle is hit.
	 */
	Point handleStart, handleEnd;

	/** 扇形分离时圆心的基本偏移量 */
	private int explodeOffset;

	/**
	 * Builds all sector geometry, then the labels. `computeRadii` must run before the ring loop
	 * because `setupRing` reads the `margin` and `ringWidth` it sets. `createLabels` must run last
	 * because it reads the handle rectangles produced here.
	 */
	@Override
	public void layout() {

		super.layout();
		if (empty) {
			// An empty chart drops previous geometry and builds no labels.
			clearLayout();
			return;
		}
		computeLayoutMetrics();
		// Sets `explodeOffset`, `margin` and `ringWidth` from the smaller side of the plot bounds.
		computeRadii();

		// 从最外面的圆环开始布局
		for (int i = ringCount - 1; i >= 0; i--) {
			// i is the ring's position counted outward from the hole. For example, with 3 rings
			// the first pass has i=2, reads `rings.get(0)`, and gets radii margin+2·ringWidth to
			// margin+3·ringWidth. `currentRing` is assigned even for rings that are then skipped.
			currentRing = (CellVisitState) rings.get(ringCount - 1 - i);
			if (currentRing.countShapes() == 0) {
				// A ring with no shapes keeps whatever centre and radii it already had.
				continue;
			}
			setupRing(i);

			// 以90度方位为初始角
			double angle = 90 - CommonKit.read(context.document, context.tableId, 196608, chartType, -129);
			if (angle < 0) {
				angle += 360.0;
			}
			if (i == ringCount - 1) {
				// Only the outermost ring, which is handled first, gets per-sector exploded
				// centres, clamped to the plot area.
				adjustLabels(angle, seriesIndexes[i]);
			}
			// 从正上方（12点钟位置）顺时针递减方向开始布局
			for (int j = 0; j < currentRing.countShapes(); j++) {
				// 多个圆环时不存在爆炸的情况
				if (ringCount != 1) {
					// With several rings, each sector centre is put back on the ring centre. This
					// discards offsets from `adjustLabels`, so explosion only survives for a
					// single-ring chart.
					currentRing.shapes[j].centerX = currentRing.centerX;
					currentRing.shapes[j].centerY = currentRing.centerY;
				}
				// 起始角度
				currentRing.shapes[j].startAngle = angle;
				// 扫掠角度
				double sweep = currentRing.shapes[j].ratio * 360.0;
				// 设置外围扇形的bounds
				setShapeBounds(currentRing.shapes[j], currentRing.outerRadius, currentRing.innerRadius, angle, -sweep);
				// 设置外围扇形的外形信息
				setShapeArc(currentRing.shapes[j], currentRing.outerRadius, currentRing.innerRadius, angle, sweep);

				// Moving the angle down walks clockwise. With a start of 90 and ratios 0.25 and
				// 0.75, the first sector spans 90 to 0 and the second starts at 0 and sweeps 270.
				angle -= sweep;
			}
		}
		// Labels are positioned from handles 5 and 2 of each shape, so every ring must already be
		// laid out.
		createLabels();
	}

	/**
	 * Builds one label rectangle per series and point into `labelRects[s][point]`, recording
	 * `dirty` beside it. The text style resolves point, then series, then chart default. The
	 * number format is the series' own unless the series is linked, in which case `ChartHelper`'s
	 * format is used; percentage options can replace it per point.
	 */
	protected void createLabels() {
		// Cleared first because each label stores the value `dirty` holds after its `buildLabel`
		// call.
		dirty = false;
		int seriesCount = seriesIndexes.length;
		int pointCount = context.getPointCount();
		int defaultTextStyle = CommonKit.read(context.document, context.tableId, 196608, 31);
		boolean perPoint = isEditing2();

		// When the caches cannot be prepared, no label is built and `labelRects` is left as
		// `prepareCaches` left it.
		if (!prepareCaches(seriesCount, pointCount, defaultTextStyle, perPoint))
			return;

		// A style id of -1 means there is no default text style, so there is no default separator.
		String defaultSeparator = defaultTextStyle == -1 ? null
				: CommonKit.getRefString(context.document, 268435491, defaultTextStyle, 125);
		// The base font and fill are resolved once. Any series whose text style equals the base
		// reuses them instead of resolving again.
		int baseStyle = context.getBaseStyleIndex(true, 1.0F, true, 17);
		CompositeFontMetrics baseFont = ChartColors.getFontMetrics(baseStyle, context.document);
		FillStyle baseFill = ChartColors.toFillStyle(StyleUtil.createStyledNode(baseStyle,
				context.document.getModel().getAttrTable(), ChartAccess.STYLE_CATEGORY));

		boolean defaultMode = isDefaultMode();
		boolean sourceLinked;
		String[] valueTexts;
		String[] sourceTexts;
		// Default and alternate mode read separate text tables. Only the first row of each table
		// is used.
		if (defaultMode) {
			sourceLinked = context.isSourceLinked();
			valueTexts = context.getValueTexts() == null ? null : context.getValueTexts()[0];
			sourceTexts = context.getSourceTexts() == null ? null : context.getSourceTexts()[0];
		} else {
			sourceLinked = context.isAltSourceLinked();
			valueTexts = context.getAltValueTexts() == null ? null : context.getAltValueTexts()[0];
			sourceTexts = context.getAltSourceTexts() == null ? null : context.getAltSourceTexts()[0];
		}
		String[] customTexts = ChartHelper.getCustomLabelTexts(context, defaultMode);
		if (customTexts != null) {
			// Custom label texts, when present, take the place of the source texts for every
			// series.
			sourceTexts = customTexts;
		}
		int globalOptions = CommonKit.read(context.document, context.tableId, 196608, 31, -134);
		int ringTotal = labelRects.length;
		if (needsLabelFlags()) {
			// The flags array is reallocated at series × points size on every label build.
			labelFlags = new boolean[seriesCount][pointCount];
		}
		for (int s = 0; s < seriesCount; s++) {
			// The same reversed indexing as `layout`: series position s maps to list index
			// total−1−s.
			CellVisitState ring = (CellVisitState) rings.get(ringTotal - s - 1);
			if (ring.countShapes() == 0) {
				continue;
			}
			double[] values = context.getValues(seriesIndexes[s]);
			String[] categoryNames = context.getCategoryNames(seriesIndexes[s]);
			String seriesTitle = context.getSeriesTitle(seriesIndexes[s], 0, false, true);
			int seriesTextStyle = CommonKit.getIndexAttr(context.document, context.tableId, 655360, seriesIndexes[s], 31);
			String seriesSeparator = seriesTextStyle == -1 ? null
					: CommonKit.getRefString(context.document, 268435491, seriesTextStyle, 125);
			// A separator on the series wins over the chart default.
			String separator = seriesSeparator == null ? defaultSeparator : seriesSeparator;
			int valueCount = values.length;
			int fontStyle = getSeriesTextStyle(seriesIndexes[s], true);
			CompositeFontMetrics font;
			FillStyle fill;
			if (fontStyle == baseStyle) {
				font = baseFont;
				fill = baseFill;
			} else {
				font = ChartColors.getFontMetrics(fontStyle, context.document);
				fill = ChartColors.toFillStyle(StyleUtil.createStyledNode(fontStyle,
						context.document.getModel().getAttrTable(), ChartAccess.STYLE_CATEGORY));
			}
			int seriesFormat = CommonKit.getIndexAttr(context.document, context.tableId, 655360, seriesIndexes[s], 25);
			boolean seriesLinked = CommonKit.getIndexAttr(context.document, context.tableId, 655360,
					seriesIndexes[s], -175) == 1;
			int seriesOptions = CommonKit.getIndexFlags(context.document, context.tableId, 655360, seriesIndexes[s], 31,
					-134);
			// When bit 6 of the series options is clear, the chart-wide bits are OR-ed in. When it
			// is set, the series keeps only its own bits.
			if ((seriesOptions >> 6 & 1) == 0) {
				seriesOptions |= globalOptions;
			}
			if ((seriesOptions >> 3 & 1) == 1) {
				// Bit 3 set forces the series to use its own stored format instead of the linked
				// one.
				seriesLinked = false;
			}
			int formatType;
			String formatPattern;
			// An unlinked series with a format id reads type and pattern from that format.
			// Otherwise `ChartHelper` supplies them, and a null result means type 0 with no
			// pattern.
			if (!seriesLinked && seriesFormat != -1) {
				formatType = CommonKit.read(context.document, 268435485, seriesFormat, -260);
				formatPattern = CommonKit.getRefString(context.document, 268435485, seriesFormat, 124);
			} else {
				NumberFormatInfo numberFormat = ChartHelper.getNumberFormat(context.document, context.tableId, true,
						defaultMode, seriesIndexes[s], true);
				if (numberFormat != null) {
					formatType = numberFormat.type;
					formatPattern = numberFormat.pattern;
				} else {
					formatType = 0;
					formatPattern = null;
				}
			}
			for (int point = 0; point < valueCount; point++) {
				// Points whose value is NaN or infinite get no label built, so their `labelRects`
				// entry is not written here.
				if (Double.isNaN(values[point]) || Double.isInfinite(values[point])) {
					continue;
				}
				// The series index goes in the high 16 bits and the point in the low 16. Series 2,
				// point 5 gives 2·65536+5 = 131077.
				int pointCode = (seriesIndexes[s] << 16) + point;
				int pointTextStyle = CommonKit.getIndexAttr(context.document, context.tableId, 327680, pointCode, 31);
				// The point style wins. Without one, the series style is used. Without that, the
				// chart default is used.
				int textStyle = pointTextStyle == -1 ? seriesTextStyle == -1 ? defaultTextStyle : seriesTextStyle
						: pointTextStyle;
				int pointFormat;
				int pointFormatType;
				String pointPattern;
				int pointOptions;
				boolean pointLinked;
				// Per-point overrides are only looked up in this mode. Otherwise every point
				// inherits the series format, options and linking.
				if (perPoint) {
					int formatOverride = CommonKit.getIndexAttr(context.document, context.tableId, 327680, pointCode, 25);
					pointFormat = formatOverride == -1 ? seriesFormat : formatOverride;
					// When the point resolves to the series format id, the series type and pattern
					// are reused instead of read again.
					if (pointFormat == seriesFormat) {
						pointFormatType = formatType;
						pointPattern = formatPattern;
					} else {
						pointFormatType = CommonKit.read(context.document, 268435485, pointFormat, -260);
						pointPattern = CommonKit.getRefString(context.document, 268435485, pointFormat, 124);
					}
					if (textStyle == seriesTextStyle) {
						// Points sharing the series text style share its options without another
						// lookup.
						pointOptions = seriesOptions;
					} else {
						pointOptions = CommonKit.getIndexFlags(context.document, context.tableId, 327680, pointCode, 31,
								-134);
					}
					pointLinked = usesSourceFormat(pointCode, seriesLinked);
				} else {
					pointFormatType = formatType;
					pointPattern = formatPattern;
					pointLinked = seriesLinked;
					pointOptions = seriesOptions;
					pointFormat = seriesFormat;
				}
				int options = mergeLabelOptions(globalOptions, seriesOptions, pointOptions);
				boolean linked = sourceLinked;
				// 显示百分比时使用百分比格式
				if ((options & 0x3f) != 0 && (options >> 3 & 1) == 1) {
					if (pointFormat == -1) {
						pointFormatType = 6;
						pointPattern = "0%";
					}
					pointLinked = true;
					linked = true;
				}
				String valueText;
				// Unlinked points format their raw value text. Linked points take the source text
				// as is. A missing table or a point past its end yields an empty string.
				if (!linked && !pointLinked) {
					if (valueTexts != null && point < valueTexts.length) {
						valueText = formatValueText(valueTexts[point], pointFormatType, pointPattern);
					} else {
						valueText = "";
					}
				} else if (sourceTexts != null && point < sourceTexts.length) {
					valueText = sourceTexts[point];
				} else {
					valueText = "";
				}
				// Stored percentages are 0–100, so 37.5 becomes 0.375. A type-6 format with any
				// pattern other than "0%" uses the shape's own percent instead.
				double percent = dataPercents[s][point] / 100.0;
				if (pointFormatType == 6 && !pointPattern.equals("0%")) {
					percent = ring.shapes[point].percent;
				}
				StringBuffer label = buildLabel(pointCode, textStyle, seriesTitle,
						categoryNames == null ? null : categoryNames[point], valueText, separator, values[point],
						percent, false, pointFormatType, pointPattern, options, pointLinked, linked);
				labelDirty[s][point] = dirty;
				// The label is placed between the centres of handles 5 and 2 of the sector. The
				// last two arguments are the series position and point index.
				labelRects[s][point] = labelBounds(ring.shapes[point].handles[5], ring.shapes[point].handles[2], label,
						dirty, pointCode, fontStyle, font, fill, getLabelPosition(seriesIndexes[s], pointCode), s, point);
			}
		}
	}

	/**
	 * Measures the label and centres it on the midpoint between the two rectangles' centres,
	 * shifted 4 pixels left. For centres (100,50) and (140,90), the midpoint is (120,70); a 30×10
	 * label then gets x = 120−15−4 = 101 and y = 65. An empty label, or a null measurement, gives
	 * null.
	 */
	protected Rectangle labelBounds(Rectangle previousLabel, Rectangle previousSector, StringBuffer label,
			boolean dirty, int k, int linkStyle, CompositeFontMetrics f, FillStyle fill, int format, int i,
			int seriesIdx) {
		if (label == null || label.length() < 1)
			return null;

		int[] box = measureText(label, dirty, k, linkStyle, f, fill, format, i, seriesIdx);
		if (box == null) {
			return null;
		}
		int w = box[0];
		int h = box[1];

		int labelX = previousSector.x + previousSector.width / 2;
		int labelY = previousSector.y + previousSector.height / 2;
		int dx = previousLabel.x + previousLabel.width / 2;
		int dy = previousLabel.y + previousLabel.height / 2;
		// 取两个中心点的中点
		int x = labelX + (dx - labelX) / 2;
		int y = labelY + (dy - labelY) / 2;
		return boundsOf(k, x - w / 2 - 4, y - h / 2, w, h);
	}

	/**
	 * Returns the same midpoint `labelBounds` uses, without the 4-pixel shift. It is taken from
	 * handles 2 and 5 of shape j in the ring of series position i.
	 */
	@Override
	protected int[] labelCenter(int i, int j) {
		SectorShape shape = ((CellVisitState) rings.get(labelRects.length - i - 1)).shapes[j];

		Rectangle r = shape.handles[5];
		Rectangle lr = shape.handles[2];
		int labelX = lr.x + lr.width / 2;
		int labelY = lr.y + lr.height / 2;

		int dx = r.x + r.width / 2;
		int dy = r.y + r.height / 2;
		int x = labelX + (dx - labelX) / 2;
		int y = labelY + (dy - labelY) / 2;

		return new int[] {x, y};
	}

	@Override
	protected int[] labelOrigin(int i, int j, int w, int h) {
		int p[] = labelCenter(i, j);
		p[0] = p[0] - w / 2;
		p[1] = p[1] - h / 2;
		return p;
	}

	/**
	 * Draws every visible ring twice: first all shadows, then all fills and borders. Later fills
	 * therefore cover earlier shadows and no shadow lands on top of a neighbouring ring. Two arc
	 * objects are reused for every sector.
	 */
	@Override
	public void paint(Graphics g, boolean overwrite, int highlightColor
		, float xscale, float yscale) {
		if (empty)
			return;

		// Both axes use the smaller scale so rings stay circular. Scales of 1.5 and 1.2 both
		// become 1.2.
		float g_scale = xscale < yscale ? xscale : yscale;
		xscale = g_scale;
		yscale = g_scale;
		Arc2D.Double sector = new Arc2D.Double();
		Arc2D.Double inner = new Arc2D.Double();
		CellVisitState ring;

		// 先绘制阴影，再绘制扇形
		for (int i = 0; i < ringCount; i++) {
			// Loop index i is the ring's position, matching `seriesIndexes[i]` inside
			// `drawSector`.
			ring = (CellVisitState) rings.get(ringCount - 1 - i);
			if (ring.hidden) {
				continue;
			}
			drawSector(g, ring, i, true, false, highlightColor, sector, inner, xscale, yscale);
		}

		for (int i = 0; i < ringCount; i++) {
			ring = (CellVisitState) rings.get(ringCount - 1 - i);
			if (ring.hidden) {
				continue;
			}
			drawSector(g, ring, i, false, overwrite, highlightColor, sector, inner, xscale, yscale);
		}
	}

	/**
	 * 绘制一个圆环的所有扇形
	 * @param g 绘图上下文
	 * @param ring 环图的数据
	 * @param ringIndex 当前扇形所属环图的index
	 * @param border 为true时只绘制扇形的阴影
	 */
	private void drawSector(Graphics g, CellVisitState ring, int ringIndex,
			boolean border, boolean overwrite, int highlightColor,
			Arc2D sector, Arc2D inner, float xscale, float yscale) {
		// Series-level shadow, fill and line style ids are read once per ring. Points without an
		// override fall back to them.
		int index = seriesIndexes[ringIndex];
		int seriesShadow = CommonKit.getBoolAttr(context.document, context.tableId, 655360, index, -182, false);
		int basicFillStyle = CommonKit.getIndexAttr(context.document, context.tableId, 655360, index, 66);
		int so = CommonKit.getIndexAttr(context.document, context.tableId, 655360, index, 72);
		int defFillType = CommonKit.read(context.document, 268435479, basicFillStyle, -210);

		// When true, automatic colours are picked per point index; otherwise per series index.
		boolean fp = usesPointColors();

		// Series line width, style, type and colour are computed once and reused for every point
		// whose line style is the series style.
		float tdl = ChartColors.getLineWidth(context.document, -1, so);
		int baa = CommonKit.read(context.document, 268435487, so, -154);
		int baa2 = CommonKit.read(context.document, 268435487, so, -155);
		Color c = ChartColors.getLineColor(context.document, -1, so, baa2);
		// Shadow pass. A point shadow value of `Integer.MAX_VALUE` defers to the series value.
		// Only a resolved value of 1 draws; its width is 3×xscale with a floor of 1, so xscale
		// 0.25 gives 1.
		if (border) {
			for (int pt = 0; pt < ring.countShapes(); pt++) {
				if (ring.shapes[pt].ratio != 0.0) {
					int pointShadow = CommonKit.getBoolAttr(context.document, context.tableId, 327680,
							(seriesIndexes[ringIndex] << 16) + pt, -178, false);
					// `Integer.MAX_VALUE` marks a point with no shadow setting of its own.
					int shadow = pointShadow == Integer.MAX_VALUE ? seriesShadow : pointShadow;
					if (shadow != Integer.MAX_VALUE && shadow != 0) {
						Arc2D innerArc = ring.shapes[pt].innerArc;
						Arc2D outerArc = ring.shapes[pt].outerArc;
						sector.setArc(outerArc.getX() * xscale, outerArc.getY() * yscale,
								outerArc.getWidth() * xscale, outerArc.getHeight() * yscale,
								outerArc.getAngleStart(), outerArc.getAngleExtent(), Arc2D.OPEN);
						inner.setArc(innerArc.getX() * xscale, innerArc.getY() * yscale,
								innerArc.getWidth() * xscale, innerArc.getHeight() * yscale,
								innerArc.getAngleStart(), innerArc.getAngleExtent(), Arc2D.OPEN);
						// Appending with connect true joins the outer arc's end to the inner arc's
						// start. Closing joins the inner arc back, giving the ring-segment
						// outline.
						sectorPath.reset();
						sectorPath.append(sector, true);
						sectorPath.append(inner, true);
						sectorPath.closePath();
						if (shadow == 1) {
							int shadowWidth = (int) (3 * xscale);
							if (shadowWidth < 1) {
								shadowWidth = 1;
							}
							ChartColors.drawShadow((Graphics2D) g, sectorPath, 2, shadowWidth, highlightColor);
						}
					}
				}
			}
			return;
		}
		AttrTable attrTable = context.document.getModel().getAttrTable();
		// The series paint is resolved once, with highlight 0 when no highlight index is given. It
		// is reused for every point whose fill is the series fill.
		Paint seriesPaint = CellAttributes3.resolvePaintOptionsAll(attrTable, 268435479, basicFillStyle, null, false,
				null, highlightColor == SheetUtils.NO_INDEX ? 0 : highlightColor, false, -1, false, false, true, null);
		int gradientId = CellAttributes3.getGradientId(attrTable, 268435479, basicFillStyle);
		boolean isGradient = CellAttributes3.isGradient(attrTable, 268435479, basicFillStyle);
		Graphics2D g2 = (Graphics2D) g;
		float deviceScale = 1.0F;
		boolean scaled = false;
		// 按设备分辨率缩放
		if (overwrite && UIConstants.OS != 1) {
			deviceScale = 72.0F / ScreenMetrics.DPI[0];
			scaled = true;
		}
		boolean seriesLineScaled = ChartColors.needsScaling(context.document, so, scaled);
		// Default fill, line, text and marker ids select the automatic colouring path and are
		// fetched once per ring.
		int defFillS = CommonKit.getDefaultFillId(context.document, context.tableId);
		int defLineS = CommonKit.getDefaultLineId(context.document, context.tableId);
		int defTextS = CommonKit.getDefaultTextId(context.document, context.tableId);
		int defMarkerS = CommonKit.getDefaultMarkerId(context.document, context.tableId);
		int nPt = ring.countShapes();
		for (int pt = 0; pt < nPt; pt++) {
			// 0%的扇形是不画出来的
			if (ring.shapes[pt].ratio == 0.0) {
				continue;
			}
			int pointFill = CommonKit.getIndexAttr(context.document, context.tableId, 327680,
					(seriesIndexes[ringIndex] << 16) + pt, 68);
			// A point fill of -1 means the point has no override, so the series fill applies. Line
			// styles follow the same rule below.
			int fillStyleId = pointFill == -1 ? basicFillStyle : pointFill;
			int fillType = CommonKit.read(context.document, 268435479, fillStyleId, -210);
			int pointLine = CommonKit.getIndexAttr(context.document, context.tableId, 327680,
					(seriesIndexes[ringIndex] << 16) + pt, 74);
			int lineStyleId = pointLine == -1 ? so : pointLine;
			int lineType = CommonKit.read(context.document, 268435487, lineStyleId, -155);
			Arc2D innerArc = ring.shapes[pt].innerArc;
			Arc2D outerArc = ring.shapes[pt].outerArc;
			float fillScaleX = xscale;
			float fillScaleY = yscale;
			// The device scale applied here is undone right after the fill. The border code then
			// makes its own scaling decision; leaving it applied would compound with the next
			// sector.
			if (scaled) {
				g2.scale(1.0F / deviceScale, 1.0F / deviceScale);
				fillScaleX = xscale * deviceScale;
				fillScaleY = yscale * deviceScale;
			}
			sector.setArc(outerArc.getX() * fillScaleX, outerArc.getY() * fillScaleY,
					outerArc.getWidth() * fillScaleX, outerArc.getHeight() * fillScaleY,
					outerArc.getAngleStart(), outerArc.getAngleExtent(), Arc2D.OPEN);
			inner.setArc(innerArc.getX() * fillScaleX, innerArc.getY() * fillScaleY,
					innerArc.getWidth() * fillScaleX, innerArc.getHeight() * fillScaleY,
					innerArc.getAngleStart(), innerArc.getAngleExtent(), Arc2D.OPEN);
			sectorPath.reset();
			sectorPath.append(sector, true);
			sectorPath.append(inner, true);
			sectorPath.closePath();
			// Fill type below 1 is automatic and above 1 is explicit. Type 1 draws no fill.
			if (fillType < 1) {
				// 自动填充
				if (fp) {
					ChartColors.getSeriesColor(pt, nPt, defLineS, defFillS, defTextS);
					ChartColors.paintDefaultFill(pt, g, sectorPath, highlightColor, nPt, defLineS, defFillS,
							defTextS, defMarkerS, overwrite);
				} else {
					ChartColors.getSeriesColor(seriesIndexes[ringIndex], nPt, defLineS, defFillS, defTextS);
					ChartColors.paintDefaultFill(seriesIndexes[ringIndex], g, sectorPath, highlightColor, nPt,
							defLineS, defFillS, defTextS, defMarkerS, overwrite);
				}
			} else if (fillType > 1) {
				Paint fillPaint;
				// A point using the series fill reuses the series paint. When that fill is a
				// gradient whose paint is not a plain `Color`, a paint fitted to this sector's
				// path is built instead. A point with its own fill passes null and leaves
				// resolution to `paintFill`.
				if (fillStyleId == basicFillStyle) {
					if (fillStyleId != -1 && gradientId != Integer.MAX_VALUE && gradientId != -1 && isGradient
							&& !(seriesPaint instanceof Color)) {
						fillPaint = CellAttributes3.resolveShapePaint(attrTable, 268435479, basicFillStyle,
								gradientId, seriesPaint, sectorPath,
								highlightColor == SheetUtils.NO_INDEX ? 0 : highlightColor,
								ViewScale.scaleX(context.getView()), ViewScale.scaleY(context.getView()));
					} else {
						fillPaint = seriesPaint;
					}
					fillType = defFillType;
				} else {
					fillPaint = null;
				}
				ChartColors.paintFill(context.document, pt, fillStyleId, g, sectorPath, fillPaint, attrTable,
						fillType, overwrite, highlightColor, nPt, defLineS, defFillS, defTextS);
			}
			if (scaled) {
				g2.scale(deviceScale, deviceScale);
			}
			// Automatic border. With no default line or text style, a plain default border is
			// drawn. With a default text style, a themed border derived from the marker id and the
			// automatic colour is drawn. Otherwise nothing is drawn. The path is rebuilt at
			// unscaled coordinates because the fill may have used device scaling.
			if (lineType < 1) {
				// 自动边框
				Color autoColor;
				if (fp) {
					autoColor = ChartColors.getSeriesColor(pt, nPt, defLineS, defFillS, defTextS);
				} else {
					autoColor = ChartColors.getSeriesColor(seriesIndexes[ringIndex], nPt, defLineS, defFillS,
							defTextS);
				}
				if (defLineS < 0 && defTextS < 0) {
					sector.setArc(outerArc.getX() * xscale, outerArc.getY() * yscale,
							outerArc.getWidth() * xscale, outerArc.getHeight() * yscale,
							outerArc.getAngleStart(), outerArc.getAngleExtent(), Arc2D.OPEN);
					inner.setArc(innerArc.getX() * xscale, innerArc.getY() * yscale,
							innerArc.getWidth() * xscale, innerArc.getHeight() * yscale,
							innerArc.getAngleStart(), innerArc.getAngleExtent(), Arc2D.OPEN);
					sectorPath.reset();
					sectorPath.append(sector, true);
					sectorPath.append(inner, true);
					sectorPath.closePath();
					ChartColors.drawDefaultBorder(g, sectorPath, xscale, highlightColor);
				} else if (defTextS >= 0) {
					sector.setArc(outerArc.getX() * xscale, outerArc.getY() * yscale,
							outerArc.getWidth() * xscale, outerArc.getHeight() * yscale,
							outerArc.getAngleStart(), outerArc.getAngleExtent(), Arc2D.OPEN);
					inner.setArc(innerArc.getX() * xscale, innerArc.getY() * yscale,
							innerArc.getWidth() * xscale, innerArc.getHeight() * yscale,
							innerArc.getAngleStart(), innerArc.getAngleExtent(), Arc2D.OPEN);
					sectorPath.reset();
					sectorPath.append(sector, true);
					sectorPath.append(inner, true);
					sectorPath.closePath();
					ChartColors.drawThemeBorder(g, sectorPath, xscale, highlightColor, defMarkerS,
							BitFields.getBorderColor(defMarkerS, autoColor),
							BitFields.getBorderWidth(defMarkerS), BitFields.getBorderPattern(defMarkerS));
				}
			} else {
				float width;
				int style;
				int type;
				Color color;
				boolean lineScaled;
				// A point sharing the series line style reuses the precomputed values. Otherwise
				// only its type is read and -1/null placeholders are passed, leaving `drawBorder`
				// to resolve the rest from the style id.
				if (lineStyleId == so) {
					width = tdl;
					style = baa;
					type = baa2;
					color = c;
					lineScaled = seriesLineScaled;
				} else {
					type = CommonKit.read(context.document, 268435487, lineStyleId, -155);
					style = -1;
					width = -1.0F;
					color = null;
					lineScaled = ChartColors.needsScaling(context.document, lineStyleId, scaled);
				}
				// Explicit borders are drawn when there are no default line or text styles, or
				// when the line type is non-zero.
				if (defLineS < 0 && defTextS < 0 || type != 0) {
					float lineScaleX = xscale;
					float lineScaleY = yscale;
					// Same paired scale-and-undo as the fill, but governed by this line style's
					// own scaling check.
					if (lineScaled) {
						g2.scale(1.0F / deviceScale, 1.0F / deviceScale);
						lineScaleX = xscale * deviceScale;
						lineScaleY = yscale * deviceScale;
					}
					sector.setArc(outerArc.getX() * lineScaleX, outerArc.getY() * lineScaleY,
							outerArc.getWidth() * lineScaleX, outerArc.getHeight() * lineScaleY,
							outerArc.getAngleStart(), outerArc.getAngleExtent(), Arc2D.OPEN);
					inner.setArc(innerArc.getX() * lineScaleX, innerArc.getY() * lineScaleY,
							innerArc.getWidth() * lineScaleX, innerArc.getHeight() * lineScaleY,
							innerArc.getAngleStart(), innerArc.getAngleExtent(), Arc2D.OPEN);
					sectorPath.reset();
					sectorPath.append(sector, true);
					sectorPath.append(inner, true);
					sectorPath.closePath();
					ChartColors.drawBorder(context.document, lineStyleId, g, sectorPath, width, style, color, type,
							overwrite, highlightColor, lineScaleX);
					if (lineScaled) {
						g2.scale(deviceScale, deviceScale);
					}
				}
			}
		}
	}

	/**
	 * The selection code carries series+1 in the high half and point+1 in the low half. Code
	 * 0x00030002 selects series 2, point 1. A low half of 0 gives di = -1, and handle 5 of every
	 * sector in the series is drawn. Otherwise the selected sector's handles 0, 1, 3, 4 and 5 are
	 * drawn. Positions are scaled and moved 3 pixels up-left; sizes are not scaled.
	 */
	@Override
	public void paintSelection(Graphics g, float scaleX, float scaleY) {
		int selectedCode = context.getSelectedCode();
		int si = (selectedCode >> 16) - 1;
		int di = (selectedCode & 0xFFFF) - 1;

		int seriesIndex = indexOfSeries(si);

		if (seriesIndex == -1) {
			return; // no valid selection
		}
		int half = 3;
		int count = seriesIndexes.length;
		CellVisitState ring = (CellVisitState) rings.get(count - 1
				- seriesIndex);

		if (di == -1) {
			for (int i = 0; i < ring.countShapes(); i++) {
				int x = (int) (ring.shapes[i].handles[5].x * scaleX) - half;
				int y = (int) (ring.shapes[i].handles[5].y * scaleY) - half;
				int w = ring.shapes[i].handles[5].width;
				int h = ring.shapes[i].handles[5].height;
				ChartAccess.drawRoundHandle(g, x, y, w, h);
			}
		} else {
			// 跳过中心位置的手柄
			for (int loc = 0; loc < 6; loc++) {
				if (loc == 2) {
					continue;
				}
				int x = (int) (ring.shapes[di].handles[loc].x * scaleX) - half;
				int y = (int) (ring.shapes[di].handles[loc].y * scaleY) - half;
				int w = ring.shapes[di].handles[loc].width;
				int h = ring.shapes[di].handles[loc].height;
				ChartAccess.drawRoundHandle(g, x, y, w, h);
			}
		}
	}

	/**
	 * Radii come from the smaller side of the bounds shrunk by 2. Size 200 with offset 25 gives
	 * explodeOffset = 25/125·100 = 20. A hole value of 50 gives margin 50. Two rings then get
	 * ringWidth (200−100)/4 = 25, so the outermost ring reaches 50+2·25 = 100, half the size. With
	 * no rings, `ringWidth` is left unchanged.
	 */
	private void computeRadii() {
		Rectangle bounds = context.getAuxHandles().getBounds();

		int width = Math.max(0, bounds.width - 2);
		int height = Math.max(0, bounds.height - 2);

		int size = width > height ? height : width;
		int offset = context.getStartOffset(isDefaultMode());
		// A negative start offset is treated as 0, which gives no base explosion.
		if (offset < 0) {
			offset = 0;
		}
		explodeOffset = (int) (offset * 1.0f / (offset + 100) * size / 2.0f);
		// 中心空洞的大小以百分比表示
		margin = (int) (size * CommonKit.read(context.document, context.tableId,
				196608, chartType, -130) * 0.01 / 2.0);
		if (ringCount != 0)
			{ringWidth = (size - margin * 2) / (2 * ringCount);}
	}

	/**
	 * All rings share the centre of the full bounds. Position `ring` counts outward from the hole:
	 * with margin 50 and width 25, position 1 spans radius 75 to 100.
	 */
	private void setupRing(int ring) {
		Rectangle bounds = context.getAuxHandles().getBounds();

		currentRing.centerX = bounds.x + bounds.width / 2;
		currentRing.centerY = bounds.y + bounds.height / 2;

		int sr = margin + ring * ringWidth;
		currentRing.innerRadius = sr;
		currentRing.outerRadius = sr + ringWidth;
	}

	/**
	 * Gives each sector of `currentRing` an exploded centre, then pulls it back inside the plot
	 * area with a 3-pixel margin. Here i is the series index used to build each point's explode
	 * code.
	 */
	public void adjustLabels(double angle, int i) {
		double ofps = 1.0;
		int spfo = context.getStartOffset(isDefaultMode());
		AuxHandles handles = context.getAuxHandles();
		int offsetX = handles.getOffsetX();
		int offsetY = handles.getOffsetY();

		int limitWidth = context.getLimitWidth();
		int limitHeight = context.getLimitHeight();

		Arc2D rect = new Arc2D.Double();
		for (int ptIndex = 0; ptIndex < currentRing.countShapes(); ptIndex++) {
			double sweep = currentRing.shapes[ptIndex].ratio * 360.0;
			// The midpoint of the clockwise sector, with the sign flipped for screen y-down. With
			// angle 90 and sweep 90 this is −45°, so the centre moves right and up, toward the
			// sector's middle.
			double midAngle = (-angle + sweep / 2.0) * Math.PI / 180.0;

			int dy = context.getExplodeValue((i << 16) + ptIndex, isDefaultMode());
			// -1 uses the base offset. A positive value adds (value−start)/100 of the outer
			// radius: base 20, value 50, start 25 and radius 100 give 20+25 = 45. A value of 0
			// leaves the centre unmoved.
			if (dy == -1) {
				dy = explodeOffset;
			} else if (dy > 0) {
				dy = explodeOffset
						+ (int) ((dy * 1.0f - spfo) / 100.0f
						* currentRing.outerRadius * ofps);
			}

			double xspvs = dy * Math.cos(midAngle);
			double yspvs = dy * Math.sin(midAngle);

			currentRing.shapes[ptIndex].centerX = (float) (currentRing.centerX + xspvs);
			currentRing.shapes[ptIndex].centerY = (float) (currentRing.centerY + yspvs);

			// A pie arc is used so its bounds include the shifted centre as well as the rim. The
			// offsets move the bounds into plot-area coordinates before the edge checks.
			rect.setArc(currentRing.shapes[ptIndex].centerX - currentRing.outerRadius
					* ofps, currentRing.shapes[ptIndex].centerY - currentRing.outerRadius
					* ofps, currentRing.outerRadius * ofps * 2.0,
					currentRing.outerRadius * ofps * 2.0, angle, -sweep,
					Arc2D.PIE);
			Rectangle2D bounds = rect.getBounds2D();
			double ex = bounds.getX() + offsetX;
			double ey = bounds.getY() + offsetY;
			double ew = ex + bounds.getWidth();
			double eh = ey + bounds.getHeight();

			// 如果超出绘图区域，则进行调整
			double xd = 0.0;
			double yd = 0.0;
			if (ex < 3.0) {// 左边
				// A negative xd means overshoot past the left edge and a positive one past the
				// right. yd works the same way for top and bottom.
				xd = ex - 3.0;
			} else if (ew > limitWidth - 3) {// 右边
				xd = ew - limitWidth + 3.0;
			}

			if (ey < 3.0) {// 上方
				yd = ey - 3.0;
			} else if (eh > limitHeight - 3) {// 下方
				yd = eh - limitHeight + 3.0;
			}

			int isvc = !Double.isInfinite(Math.tan(midAngle)) && !Double.isNaN(Math.tan(midAngle)) ? 0 : 1;

			// 哪个方向超出的多进行调整
			if (Math.abs(xd) >= Math.abs(yd)) {
				currentRing.shapes[ptIndex].centerX -= xd;

				if (isvc == 0) {
					currentRing.shapes[ptIndex].centerY -= (xd * Math.tan(midAngle));
				}
			} else {
				currentRing.shapes[ptIndex].centerY -= yd;

				// A zero tangent would divide by zero, so the x adjustment is skipped for that
				// direction.
				if (isvc == 0 && Math.tan(midAngle) != 0.0) {
					currentRing.shapes[ptIndex].centerX -= yd / Math.tan(midAngle);
				}
			}
			angle -= sweep;
		}
		if (ofps < 1.0) {
			currentRing.outerRadius *= ofps;
			currentRing.innerRadius *= ofps;
		}
	}

	/**
	 * Tests the mouse, made relative to the chart origin, against handle 0 of the selected sector,
	 * scaled by zoom and moved 3 pixels up-left. `selectedRing` is set once the selection is
	 * valid, even when the test then misses.
	 */
	@Override
	public boolean hitTestHandle(final int mx, final int my) {
		final int si = getSelectedIndex();
		boolean valid = containsSeries(si);
		if (!valid)
			{return false;}
		int di = getSeriesOffset(si);
		if (di == -1)
			{return false;}
		int x = mx - context.getAuxHandles().getOriginX();
		int y = my - context.getAuxHandles().getOriginY();

		selectedRing = (CellVisitState) rings.get(ringCount - 1
				- indexOfSeries(si));
		float sx = context.getZoom();
		float sy = context.getZoom();
		int half = 3;
		Rectangle bounds = new Rectangle();
		Rectangle r = selectedRing.shapes[di].handles[0];
		bounds.setBounds((int) (r.x * sx) - half, (int) (r.y * sy) - half,
				r.width, r.height);
		if (selectedRing.shapes[di].hasHandles && bounds.contains(x, y)) {
			handleEnd = null;
			return true;
		}

		return false;
	}

	/**
	 * Converts the drag point into a new value for the selected sector. The mouse angle, flipped
	 * into the counter-clockwise convention, is measured from the sector's start angle as a
	 * fraction of a turn. Start 90 with the mouse at 3 o'clock gives 360, then (90−360)/360 =
	 * −0.75, wrapped to 0.25. A ring with one sector cannot be dragged.
	 */
	@Override
	public void dragStartHandle(int mx, int my) {
		if (!dragging)
			{return;}
		if (selectedRing == null)
			{return;}
		if (selectedRing.countShapes() == 1) {
			// can not drag
			return;
		}

		int si = getSelectedIndex();
		int di = getSeriesOffset(si);

		if (selectedRing.shapes[di] == null)
			{return;}

		int dx = (int) (mx / context.getZoom());
		int dy = (int) (my / context.getZoom());
		dx -= context.getAuxHandles().getOffsetX();
		dy -= context.getAuxHandles().getOffsetY();

		// The previous connector is passed to `drawConnector` before anything else changes.
		drawConnector(handleStart, handleEnd);

		double angle = Math.IEEEremainder(selectedRing.shapes[di].startAngle, 360.0);
		if (angle < 0)
			angle += 360.0;

		double angle2;
		if (dx == selectedRing.centerX)
			angle2 = 0.0;
		else
			angle2 = Math.atan2(dy - selectedRing.centerY, dx - selectedRing.centerX)
					* 180.0 / Math.PI;
		angle2 = Math.IEEEremainder(angle2, 360.0);
		if (angle2 < 0)
			angle2 += 360.0;
		angle2 = 360.0 - angle2;

		// 拖动后扇形所占的比例
		double temp = (angle - angle2) / 360.0;

		double ps = selectedRing.shapes[di].value;
		if (angle - angle2 < 0)
			temp = (360.0 + (angle - angle2)) / 360.0;

		double value;
		if (Math.abs(temp - 1.0) <= 0.000001)
			value = ps;
		else
			value = ps + (selectedRing.total * temp - ps) / (1.0 - temp);
		setValueAt(si, di, value);
	}

	/**
	 * Moves the connector to the mouse angle around the selected sector's own centre, spanning
	 * from the inner to the outer radius. It then reports the clockwise share from the sector's
	 * start as a whole percent in the status text.
	 */
	@Override
	public void dragEndHandle(int mx, int my) {
		int di = getSeriesOffset(getSelectedIndex());

		int dx = (int) (mx / context.getZoom());
		int dy = (int) (my / context.getZoom());

		if (selectedRing != null) {

			drawConnector(handleStart, handleEnd);

			dx -= context.getAuxHandles().getOffsetX();
			dy -= context.getAuxHandles().getOffsetY();

			double angle2;
			if (dx == selectedRing.centerX)
				angle2 = 0.0;
			else
				angle2 = Math.atan2(dy - selectedRing.shapes[di].centerY, dx
						- selectedRing.shapes[di].centerX)
						* 180.0 / Math.PI;

			angle2 = Math.IEEEremainder(angle2, 360.0);
			if (angle2 < 0)
				angle2 += 360.0;

			// Both axes are the outer diameter, so the ellipse is a circle of the ring's size.
			double ellipseAngle = WordArtGeometry.ellipseAngle(
					selectedRing.outerRadius * 2.0, selectedRing.outerRadius * 2.0, angle2);
			double radians = ellipseAngle * Math.PI / 180.0;

			float sx1 = (float) (selectedRing.shapes[di].centerX + selectedRing.innerRadius
					* Math.cos(radians));
			float sy1 = (float) (selectedRing.shapes[di].centerY + selectedRing.innerRadius
					* Math.sin(radians));

			float ex1 = (float) (selectedRing.shapes[di].centerX + selectedRing.outerRadius
					* Math.cos(radians));
			float ey1 = (float) (selectedRing.shapes[di].centerY + selectedRing.outerRadius
					* Math.sin(radians));

			int offsetX = context.getAuxHandles().getOffsetX();
			int offsetY = context.getAuxHandles().getOffsetY();

			handleStart = new Point((int) sx1 + offsetX, (int) sy1 + offsetY);
			handleEnd = new Point((int) ex1 + offsetX, (int) ey1 + offsetY);
			drawConnector(handleStart, handleEnd);

			double angle = Math.IEEEremainder(selectedRing.shapes[di].startAngle, 360.0);
			if (angle < 0)
				angle += 360.0;
			double end = 360.0 - ellipseAngle;
			double temp = (angle - end) / 360.0;
			if (angle - end < 0)
				temp = (360.0 + (angle - end)) / 360.0;
			if (temp < 0)
				temp += 1.0;
			// 在状态栏显示百分比
			double value = Math.rint(temp * 100.0);
			// The text is cut at the decimal point, so 25.0 is shown as "25%".
			String s = Double.toString(value).substring(0, Double.toString(value).indexOf('.')) + '%';
			context.setStatusText(s);
		}
	}

	/**
	 * First checks the selected sector's handle 0 and, on a hit, returns the current selection
	 * code. Otherwise it scans rings from the outermost inward and returns the first sector whose
	 * outer pie contains the point while its inner pie does not. The matching percentage is
	 * written to the status text. A local `ringCount` from `rings.size()` hides the field here.
	 */
	@Override
	public int hitTest(int buttons, Point loc, float sx, float sy) {
		int code = 0;
		if (empty)
			{return code;}

		int half = 3;
		Rectangle bounds = new Rectangle();
		Arc2D outerSector = new Arc2D.Double();
		Arc2D innerSector = new Arc2D.Double();

		int si = getSelectedIndex();
		int di = getSeriesOffset(si);

		boolean sss = false;
		int ringCount = 0;
		if (rings != null)
			ringCount = rings.size();

		// Shared buffer, cleared before each status message is built.
		StringBuffer sb = ChartColors.scratch;
		// first, try the handles if any exists
		if (di != -1) {
			int pos = ringCount - 1 - indexOfSeries(si);
			SectorShape shape = ((CellVisitState) rings.get(pos)).shapes[di];

			Rectangle r = shape.handles[0];
			bounds.setBounds((int) (r.x * sx) - half, (int) (r.y * sy) - half,
					r.width, r.height);

			if (shape.hasHandles && bounds.contains(loc)) {
				sss = true;
				code = context.getSelectedCode();

				sb.setLength(0);
				sb.append("(");
				sb.append(dataPercents[indexOfSeries(si)][di]);
				sb.append("%)");
				context.setStatusText(sb.toString());
			}
		}
		if (!sss) {
			for (int i = ringCount - 1; i >= 0; i--) {
				CellVisitState ring = (CellVisitState) rings.get(ringCount - 1 - i);

				int count = ring.countShapes();
				for (int j = 0; j < count; j++) {

					Arc2D sbo = ring.shapes[j].outerArc;

					outerSector.setArc(sbo.getX() * sx, sbo.getY() * sy, sbo
							.getWidth()
							* sx, sbo.getHeight() * sy, sbo.getAngleStart(),
							sbo.getAngleExtent(), Arc2D.PIE);

					Arc2D ibo = ring.shapes[j].innerArc;

					innerSector.setArc(ibo.getX() * sx, ibo.getY() * sy, ibo
							.getWidth()
							* sx, ibo.getHeight() * sy,
							ibo.getAngleStart(), ibo.getAngleExtent(),
							Arc2D.PIE);

					// 点在外圆内且不在内圆内
					sss = (outerSector.contains(loc) && !(innerSector.contains(loc)));
					if (sss) {
						sb.setLength(0);
						sb.append("(");
						sb.append(dataPercents[i][j]);
						sb.append("%)");
						context.setStatusText(sb.toString());
						// Buttons other than 0 and 2 always select the point. Button 0 selects the
						// point only when its series is already selected. Otherwise only the
						// series code (point bits 0) is returned. Series 1, point 3 gives
						// (2<<16)+4 = 131076; series 1 alone gives 131072.
						if (buttons != 0 && buttons != 2) {
							code = (seriesIndexes[i] + 1 << 16) + j + 1;
						} else if (si == seriesIndexes[i] && buttons == 0) {
							code = (seriesIndexes[i] + 1 << 16) + j + 1;
						} else {
							code = seriesIndexes[i] + 1 << 16;
						}
						// Hover arcs are set only for the ring scanned first, the outermost, and
						// not for button 1. A hit on an inner ring clears the hover arc.
						if (i == ringCount - 1) {
							if (buttons != 1) {
								context.setHoverArc(outerSector);
								context.setHoverLabelArc(innerSector);
								context.setHoverIndex((seriesIndexes[i] + 1 << 16) + j + 1);
							}
						} else {
							context.setHoverArc(null);
						}
						break;

					}
				}
				if (sss)
					break;
			}
		}
		return code;
	}

	/**
	 * Only the series half of the code is used. The point counts as inside when it lies in any
	 * sector of that series' ring, by the same annulus test as `hitTest`.
	 */
	@Override
	public boolean containsPoint(int code, Point p, float sx, float sy) {
		int si = (code >> 16) - 1;

		int seriesIndex = indexOfSeries(si);

		if (seriesIndex != -1) {
			int ringCount = 0;
			if (rings != null)
				ringCount = rings.size();

			Arc2D outerSector = new Arc2D.Double();
			Arc2D innerSector = new Arc2D.Double();

			CellVisitState ring = (CellVisitState) rings.get(ringCount - 1
					- seriesIndex);
			int count = ring.countShapes();

			for (int j = 0; j < count; j++) {
				Arc2D sbo = ring.shapes[j].outerArc;
				outerSector.setArc(sbo.getX() * sx, sbo.getY() * sy,
						sbo.getWidth() * sx, sbo.getHeight() * sy, sbo
								.getAngleStart(), sbo.getAngleExtent(),
						Arc2D.PIE);
				Arc2D ibo = ring.shapes[j].innerArc;

				innerSector.setArc(ibo.getX() * sx, ibo.getY() * sy, ibo
						.getWidth()
						* sx, ibo.getHeight() * sy, ibo.getAngleStart(), ibo
						.getAngleExtent(), Arc2D.PIE);

				if (outerSector.contains(p) && !(innerSector.contains(p))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * The ring is chosen from the code's series half and the shape by `index`. An unknown series
	 * or an index past the end gives 0.0.
	 */
	@Override
	public double getSectorRatio(int code, int index) {
		int si = (code >> 16) - 1;
		int i = indexOfSeries(si);

		if (i != -1) {
			int ringCount = 0;
			if (rings != null)
				ringCount = rings.size();
			CellVisitState ring = (CellVisitState) rings.get(ringCount - 1
					- i);

			if (ring != null && ring.shapes != null && index < ring.shapes.length) {
				return ring.shapes[index].ratio;
			}
		}
		return 0.0;
	}

	/**
	 * Releases the ring references, the scratch path and the connector points before the
	 * superclass clears its own state.
	 */
	@Override
	public void clearState() {
		currentRing = null;
		sectorPath = null;
		selectedRing = null;
		handleStart = null;
		handleEnd = null;
		super.clearState();
	}

	@Override
	public int getCenterX() {
		// Reports the centre of whichever ring `layout` assigned last, scaled by zoom, or 0 when
		// none is held.
		if (currentRing != null) {
			return (int) (currentRing.centerX * context.getZoom());
		}
		return 0;
	}

	@Override
	public int getCenterY() {
		if (currentRing != null) {
			return (int) (currentRing.centerY * context.getZoom());
		}
		return 0;
	}

	/**
	 * Exports every visible, non-zero sector as a map holding centre, outer and inner radius,
	 * angles and colours. The result is tagged with the chart kind and axis. An empty chart gives
	 * null.
	 */
	@Override
	public HashMap toDescriptor() {
		if (empty) {
			return null;
		}
		int offsetX = context.getAuxHandles().getOffsetX();
		int offsetY = context.getAuxHandles().getOffsetY();
		int lastIndex = ChartUtil.getLastIndex(context.document, context.tableId);
		int defFillS = CommonKit.getDefaultFillId(context.document,
				context.tableId);
		int defLineS = CommonKit.getDefaultLineId(context.document,
				context.tableId);
		int defTextS = CommonKit.getDefaultTextId(context.document,
				context.tableId);
		int defMarkerS = CommonKit.getDefaultMarkerId(context.document,
				context.tableId);
		boolean fp = usesPointColors();

		AttrTable attrTable = context.document.getModel().getAttrTable();
		HashMap info = new HashMap();
		ArrayList positions = new ArrayList();

		HashMap mapLineStyle = null;
		int lineStyle = -1;
		float lineWidth = 0.0F;
		CellVisitState ring;
		// for each ring
		for (int i = 0; i < ringCount; i++) {
			ring = (CellVisitState) rings.get(ringCount - 1 - i);
			if (ring.hidden) {
				continue;
			}

			int seriesFill = CommonKit.getIndexAttr(context.document, context.tableId,
					655360, seriesIndexes[i], 66);
			Color tempColor = ChartColors.getSeriesColor(seriesIndexes[i], ring
					.countShapes(), defLineS, defFillS, defTextS);
			int seriesLine = CommonKit.getIndexAttr(context.document, context.tableId,
					655360, seriesIndexes[i], 72);
			// for each shape
			for (int j = 0; j < ring.countShapes(); j++) {

				// only outputs those shapes that need to be painted
				if (ring.shapes[j].ratio == 0.0) {
					continue;
				}

				HashMap position = new HashMap();
				HashMap imageColors = new HashMap();

				// 位置
				Arc2D inner = ring.shapes[j].innerArc;
				Arc2D outter = ring.shapes[j].outerArc;
				// The centre comes from the inner arc's bounds plus the plot offsets. Radii are
				// half the arc widths.
				position.put("x", inner.getX() + inner.getWidth() / 2.0 + offsetX);
				position.put("y", inner.getY() + inner.getHeight() / 2.0
						+ offsetY);
				position.put("r1", outter.getWidth() / 2.0);
				position.put("r2", inner.getWidth() / 2.0);
				// Arc angles are negated into radians so they grow clockwise. Start 90 with extent
				// −90 becomes −π/2 to 0.
				position.put("startAngle1", Math.toRadians(-1.0 * outter.getAngleStart()));
				position.put("endAngle1", Math.toRadians(-1.0 * (outter.getAngleStart() + outter.getAngleExtent())));
				position.put("startAngle2", Math.toRadians(-1.0 * inner.getAngleStart()));
				position.put("endAngle2", Math.toRadians(-1.0 * (inner.getAngleStart() + inner.getAngleExtent())));

				// 颜色
				// 1. 填充
				int is = CommonKit.getIndexAttr(context.document, context.tableId,
						327680, (seriesIndexes[i] << 16) + j, 68);
				int fillStyleId = is == -1 ? seriesFill : is;
				int fillType = CommonKit.read(context.document, 268435479, fillStyleId, -210);
				Paint fillPaint;
				// Type 1 exports no fill and type 2 resolves the explicit paint. Any other type
				// uses the automatic per-point or per-series colour. A paint that is not a plain
				// `Color` is exported as the marker "others".
				switch (fillType) {
				case 1:
					fillPaint = null;
					break;
				case 2:
					fillPaint = CellAttributes3.resolvePaintOptionsAll(
							attrTable, 268435479, fillStyleId,
							sectorPath, false,
							null, 0, false, -1, false, false, false, null);
					break;
				default:
					if (fp) {
						fillPaint = ChartColors.getSeriesColor(j, ring
								.countShapes(), defLineS, defFillS, defTextS);
						break;
					}
					fillPaint = tempColor;
					break;
				}
				if (fillPaint != null) {
					HashMap iattr = new HashMap();
					if (fillPaint instanceof Color) {
						iattr.put("pureColor", new int[] {
								((Color) fillPaint).getRed(),
								((Color) fillPaint).getGreen(),
								((Color) fillPaint).getBlue() });
					} else {
						iattr.put("others", "others");
					}
					imageColors.put("fill", iattr);

				}

				// 2. 线条
				is = CommonKit.getIndexAttr(context.document, context.tableId,
						327680, (seriesIndexes[i] << 16) + j, 74);
				int lineStyleId = is == -1 ? seriesLine : is;
				int lineType = CommonKit.read(context.document, 268435487, lineStyleId, -155);
				Color lineColor;
				// Type 1 exports no line. Type 2 reads pattern, colour and width from the style.
				// Automatic lines become a black 1-wide line when there are no default line or
				// text styles, and a themed line from the marker id (width at least 1) when a text
				// style exists.
				switch (lineType) {
				case 1:
					lineColor = null;
					break;
				case 2:
					lineStyle = CommonKit.read(context.document, 268435487, lineStyleId, -154);
					lineColor = ChartColors.getPatternColor(context.document,
							-1, lineStyleId, lineType, lastIndex,
							defLineS, defFillS, defTextS);
					lineWidth = ChartColors.getLineWidth(context.document,
							-1, lineStyleId);
					break;
				default:
					// 自动边框：没有默认线条和文本样式时使用黑色细线
					if (defLineS < 0 && defTextS < 0) {
						lineStyle = 0;
						lineColor = Color.black;
						lineWidth = 1.0F;
						break;
					}
					if (defTextS >= 0) {
						lineStyle = BitFields.getBorderPattern(defMarkerS);
						lineColor = BitFields.getBorderColor(defMarkerS,
								fillType < 1 ? (Color) fillPaint : null);
						float weight = BitFields.getBorderWidth(defMarkerS);
						lineWidth = weight <= 0.0F ? 1.0F : weight;
						break;
					}
					lineColor = null;
					break;
				}
				if (lineColor != null) {
					mapLineStyle = new HashMap();
					mapLineStyle.put("pattern", lineStyle);
					mapLineStyle.put("color", new int[] { lineColor.getRed(),
							lineColor.getGreen(), lineColor.getBlue() });
					mapLineStyle.put("width", lineWidth);
				}

				imageColors.put("line", mapLineStyle);
				position.put("style", imageColors);

				positions.add(position);
			} // end each shape
		} // end each ring

		info.put("type", "doughnut");
		// Chart type 58 is tagged "primaryAxis"; every other type is tagged "subAxis".
		info.put("drawAt", chartType == 58 ? "primaryAxis" : "subAxis");
		info.put("sectors", positions);
		return info;
	}
}
