/*
 * Builds, lays out, paints and hit-tests a chart legend whose entries are ChartShapeModel objects
 * kept in the items vector, and maps the LegendModel settings onto attributes stored in the chart
 * document. layoutItems and relayout first call computeFontSize to size lineHeight, symbolWidth
 * and itemSpacing, then fill items from series names, category text, trendlines or value-axis
 * bands. After that, updateLayout runs arrangeColumns, updateSize and positionItems in that order,
 * because each step reads the fields the one before it wrote. draw, paintItems, the hit tests, the
 * tooltip lookup and getLegendData all read the pivot, offset and bounds that this pass stored on
 * each entry, so they depend on a layout call having run first. Position, ratios, scale, font,
 * fill and border are read through CommonKit on each use rather than cached in fields.
 */
package emo.chart.control;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontConfig;

import app.chart.data.ChartUtil;
import app.chart.props.LineStyle;
import chart.render.BitFields;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.chart.style2.CharacterStyle;
import app.macro.data.bits.IntMask;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import app.model.chart.LegendEntryModel;
import app.model.chart.LegendModel;
import app.model.chart.LegendStyle;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;

import emo.doors.AttrTable;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import vba.office.Utilities;

/**
 * Besides the LegendModel accessors, the class uses chart, margin and the preferred-size, location
 * and view-size accessors inherited from ChartElement; the values passed to setWidth and setHeight
 * in updateSize are computed left and top coordinates.
 */
public class ChartLegend extends ChartElement implements LegendModel {
	
	/**
	 * Set by getTooltipRect when a point falls on an entry and returned by getTooltipText; when
	 * nothing is hit it keeps the text from the previous hit.
	 */
	private String tooltipText;
	/**
	 * Entries in display order, rebuilt by the layout methods with removeAllElements followed by
	 * add; reorderItems may swap in a new vector, and dispose sets the field to null.
	 */
	private Vector items = new Vector();
	
	/**
	 * Grid rows; arrangeColumns sets the final value, but the layout loops also store provisional
	 * values while they check whether more entries still fit.
	 */
	private int rowCount;
	/**
	 * Grid columns; zero makes positionItems return without placing anything, so arrangeColumns
	 * always leaves at least 1 once it runs.
	 */
	private int columnCount;
	/**
	 * Pixel gap used around the legend box and between cells; half of it separates an entry's
	 * symbol from its text, so the default 4 gives a 2-pixel gap.
	 */
	private int itemPadding = 4;
	/**
	 * Height of the tallest entry measured during layout; 0 means nothing was measured, and then
	 * countVisibleItems and computeWrapCount both return 0.
	 */
	private int rowHeight;
	/**
	 * Width of one grid cell; in layoutTextItems and layoutTrendItems it is symbolWidth plus
	 * maxTextWidth plus half the padding, while in layoutLegendItems it leaves symbolWidth out.
	 */
	private int itemWidth;
	/**
	 * Set by layoutTrendItems to the used label count minus 2 and passed through to
	 * AttrOps.drawSymbol when entries are painted as symbols.
	 */
	private int lastGroup;
	/**
	 * Width of the colour or line sample in front of each label; it starts equal to lineHeight,
	 * may be widened to wrapSize or wrapSize + 8 during layout, and gets 2 more pixels once layout
	 * ends.
	 */
	private int symbolWidth;
	/**
	 * Height of the symbol sample, 0.8 of the point size returned by computeFontSize; paintItems
	 * and getLegendData subtract it from the text baseline to place the symbol.
	 */
	private int lineHeight;
	/**
	 * Vertical gap between rows: equal to lineHeight after layoutItems and 0.6 of the font size
	 * after relayout.
	 */
	private int itemSpacing;
	/**
	 * LineStyle reused by getLineStyle on every call so callers get the same object; dispose
	 * clears its colour and drops it.
	 */
	private LineStyle styleSettings;
	/**
	 * Sample width for entries that draw a line; updateSize also divides the chart width by it, so
	 * a 500-pixel chart trims an oversized legend to 500 - 2 * 20 = 460.
	 */
	private int wrapSize = 25;
	/**
	 * Widest measured label text seen during the current layout; reset to 0 by layoutItems and
	 * relayout.
	 */
	private int maxTextWidth;
	/**
	 * Result of isReverseOrder for the first group that has visible ids; it chooses the ordering
	 * passed to ChartUtil.reorderIds and makes reorderItems reverse the groups.
	 */
	private boolean useAltLayout;
	/**
	 * For each group, the number of entries in items just after that group was laid out, or -1 for
	 * a group with no visible ids; reorderItems uses these counts as group boundaries.
	 */
	private int[] groupStarts;
	
	/**
	 * Natural legend width and height computed by updateSize before they are clamped to the text
	 * box; getLegendSize returns one of them.
	 */
	private int[] boundsSize = new int[2];
	/**
	 * True when the entries of the last laid-out group come from category text instead of series
	 * names; paintItems and getLegendData then take the colour offset from the chart's item count.
	 */
	boolean singleSeriesText;
	/**
	 * Height and descent of the legend font from computeFontSize; adding fontHeight minus
	 * fontDescent to an entry's top y gives its text baseline.
	 */
	private int fontHeight;
	private int fontDescent;
	
	public ChartLegend(ChartControl chart) {
		super(chart);
	}
	
	/**
	 * Resets the measured maxima first, because the layout loops only ever raise them; the extra 2
	 * pixels go on symbolWidth after layoutTextItems, so widths measured there use the narrower
	 * value while positioning uses the wider one.
	 */
	public void layoutItems() {
		rowHeight = 0;
		itemWidth = 0;
		maxTextWidth = 0;
		// computeFontSize also caches fontHeight and fontDescent; a returned size of 10 gives
		// lineHeight 8, which also becomes symbolWidth and itemSpacing.
		lineHeight = (int) (computeFontSize() * 0.8);
		symbolWidth = lineHeight;
		itemSpacing = lineHeight;
		layoutTextItems(items);
		symbolWidth += 2;
		updateLayout();
	}
	
	/**
	 * Chooses the font index whose measured value is largest among the chart's item ids and
	 * returns that font's size divided by DlgUtility.POINT_TO_PIXEL; with no ids, the legend font
	 * or, when that is unset (-1), the chart font is used.
	 */
	private int computeFontSize() {
		int csi = 0;
		AttrTable attrSource = chart.document.getBinder().getAttrTable();
		int legendFont = CommonKit.read(chart.document, chart.chartIndex, 458752, 10);
		int sl = legendFont == -1 ? CommonKit.read(chart.document, chart.chartIndex, 196608, 10) : legendFont;
		int[] ids = ChartUtil.getItemIds(chart.document, chart.chartIndex);
		if (ids != null) {
			int length = ids.length;
			// csi starts at 0, so an id replaces the fallback only when its value is positive, and
			// on a tie the earlier id is kept.
			for (int i = 0; i < length; i++) {
				int nw = measureWidth(attrSource, resolveFontSize(ids[i]));
				if (nw > csi) {
					csi = nw;
					sl = ids[i];
				}
			}
		}
		// The chosen value is passed to getItemFontSize, which applies the chart's smaller scale;
		// the metrics also supply fontHeight and fontDescent for later baseline maths.
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(getItemFontSize(sl, true), chart.document);
		fontHeight = metrics.getHeight();
		fontDescent = metrics.getDescent();
		return (int) (metrics.getFont().getSize() / DlgUtility.POINT_TO_PIXEL);
	}
	
	/**
	 * Resolves a font index in three steps: the item's own attribute 10, then the legend's, then
	 * the chart's, where -1 at each step means unset.
	 */
	private int resolveFontSize(int ids) {
		int itemFont = CommonKit.read(chart.document, chart.chartIndex, 524288, ids, 10);
		int sl = itemFont == -1 ? CommonKit.read(chart.document, chart.chartIndex, 458752, 10) : itemFont;
		return sl == -1 ? CommonKit.read(chart.document, chart.chartIndex, 196608, 10) : sl;
	}
	
	/**
	 * Reads an attribute of the given font index from the document's attribute table and masks it
	 * with IntMask; computeFontSize only compares these results with each other.
	 */
	private int measureWidth(AttrTable attrSource, int csiSl) {
		return IntMask.mask(attrSource.getAttrs(268435470, csiSl), -304);
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers see later layout changes; after
	 * reorderItems swaps in a new vector, a reference held from earlier no longer tracks it.
	 */
	public Vector getItems() {
		return items;
	}
	
	/**
	 * Converts a view point to legend-local coordinates and, on the first entry whose scaled
	 * bounds contain it, switches the chart to edit mode 3 with that entry's series selected.
	 */
	public void handleClick(Point pos) {
		int count = items.size();
		int ox = getViewWidth();
		int oy = getViewHeight();
		// A negative view origin is replaced by 3 pixels; a legend that would run past the right
		// or bottom edge is pulled back, e.g. width 400, legend 100, origin 310 gives 310 + 100 +
		// 3 > 400, so the origin becomes 297.
		if (ox < 0) {
			ox = 3;
		}
		if (oy < 0) {
			oy = 3;
		}
		if (ox + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {
			ox = chart.getWidthPixels() - getViewPreferredWidth() - 3;
		}
		if (oy + getViewPreferredHeight() > chart.getHeightPixels()) {
			oy = chart.getHeightPixels() - getViewPreferredHeight() - 3;
		}
		int x = pos.x - ox;
		int y = pos.y - oy;
		// Entries whose scaled bounds are null are skipped; the loop stops at the first hit, so
		// overlapping entries resolve to the earlier one.
		for (int i = 0; i < count; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			Rectangle b = ci.getScaledBounds();
			if (b != null && b.contains(x, y)) {
				chart.setEditMode(3);
				chart.setSelectedIndex(ci.seriesIndex);
				break;
			}
		}
	}
	
	/**
	 * Uses the same origin clamping as handleClick so both agree on what counts as inside the
	 * legend, and returns true as soon as any entry's scaled bounds contain the point.
	 */
	public boolean hitTest(Point pos) {
		int ox = getViewWidth();
		int oy = getViewHeight();
		if (ox < 0) {
			ox = 3;
		}
		if (oy < 0) {
			oy = 3;
		}
		if (ox + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {
			ox = chart.getWidthPixels() - getViewPreferredWidth() - 3;
		}
		if (oy + getViewPreferredHeight() > chart.getHeightPixels()) {
			oy = chart.getHeightPixels() - getViewPreferredHeight() - 3;
		}
		int x = pos.x - ox;
		int y = pos.y - oy;
		int count = items.size();
		for (int i = 0; i < count; i++) {
			Rectangle b = ((ChartShapeModel) items.get(i)).getScaledBounds();
			if (b != null && b.contains(x, y)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for an index outside the items vector.
	 */
	public ChartShapeModel getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return (ChartShapeModel) items.get(index);
		}
		return null;
	}
	
	/**
	 * Works with two boxes: a view-scaled one (x0, y0, ph, pv) that clips entry painting, and an
	 * unscaled chart box (x, y, w, h) that is multiplied by the scale for the background and
	 * border.
	 */
	@Override
	public void draw(Graphics g, boolean isPreview, int type, float sx, float sy) {
		Stroke originStroke = ((Graphics2D) g).getStroke();
		Paint originPaint = ((Graphics2D) g).getPaint();
		Shape objClip = g.getClip();
		int ph = getViewPreferredWidth(sx);
		int pv = getViewPreferredHeight(sy);
		int x0 = getViewWidth(sx);
		int y0 = getViewHeight(sy);
		int nw = chart.scaleWidth(sx);
		int nh = chart.scaleHeight(sy);
		// A legend larger than the view is first shrunk to the view minus a margin on each side,
		// then moved inside the margins, e.g. view 300 and legend 320 give 300 - 2 * margin.
		if (ph > nw) {
			ph = nw - 2 * ChartAccess.margin;
		}
		if (pv > nh) {
			pv = nh - 2 * ChartAccess.margin;
		}
		if (x0 < ChartAccess.margin) {
			x0 = ChartAccess.margin;
		}
		if (y0 < ChartAccess.margin) {
			y0 = ChartAccess.margin;
		}
		if (x0 + ph > nw - ChartAccess.margin) {
			x0 = nw - ChartAccess.margin - ph;
		}
		if (y0 + pv > nh - ChartAccess.margin) {
			y0 = nh - ChartAccess.margin - pv;
		}
		Graphics2D g2d = (Graphics2D) g;
		float scaleOf72 = 1.0F;
		boolean needTransfer = false;
		if (isPreview && UIConstants.OS != 1) {
			scaleOf72 = 72.0F / EditorHelper.defaultSize[0];
			needTransfer = true;
		}
		float scaleX1 = sx;
		float scaleY1 = sy;
		if (needTransfer) {
			g2d.scale(1.0F / scaleOf72, 1.0F / scaleOf72);
			scaleX1 = sx * scaleOf72;
			scaleY1 = sy * scaleOf72;
		}
		// The unscaled box gets the same clamping against the chart size as the view box above, so
		// the fill and the clipped entries line up.
		int w = getPreferredWidth();
		int h = getPreferredHeight();
		int x = getWidth3();
		int y = getHeight2();
		int ow = chart.getChartWidth();
		int oh = chart.getChartHeight();
		if (w > ow) {
			w = ow - 2 * ChartAccess.margin;
		}
		if (h > oh) {
			h = oh - 2 * ChartAccess.margin;
		}
		if (x < ChartAccess.margin) {
			x = ChartAccess.margin;
		}
		if (y < ChartAccess.margin) {
			y = ChartAccess.margin;
		}
		if (x + w > ow - ChartAccess.margin) {
			x = ow - ChartAccess.margin - w;
		}
		if (y + h > oh - ChartAccess.margin) {
			y = oh - ChartAccess.margin - h;
		}
		// Chooses a default background: an auto-format index with fill type 0 gives the
		// auto-format background, no style, no auto-format and fill type at most 0 give white, and
		// any other case relies on the fill attributes alone.
		int idx3 = CommonKit.getStyleIndex(chart.document, chart.chartIndex);
		int idx4 = CommonKit.getAutoFormatIndex(chart.document, chart.chartIndex);
		int fi = getFillIndex();
		int fi2 = CommonKit.read(chart.document, 268435479, fi, -210);
		boolean useGradient = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 458752, -185), 1);
		Paint bgColor = null;
		if (idx4 > 0 && fi2 == 0) {
			bgColor = BitFields.getBackground(idx4, 2, null);
		} else if (idx4 < 0 && idx3 < 0 && fi2 <= 0) {
			bgColor = Color.white;
		}
		// Paints only when the fill type is above 1, a default background was chosen, or the
		// gradient bit is set; the gradient path passes mode 2 to fillBackground and the plain
		// path passes -1.
		if (fi2 > 1 || bgColor != null || useGradient) {
			if (useGradient) {
				ChartColors.fillBackground(chart.document, -1, fi, g, x * scaleX1, y * scaleY1, w * scaleX1,
						h * scaleY1, 2, isPreview, type, false, bgColor);
			} else {
				ChartColors.fillBackground(chart.document, -1, fi, g, x * scaleX1, y * scaleY1, w * scaleX1,
						h * scaleY1, -1, isPreview, type, false, bgColor);
			}
		}
		if (needTransfer) {
			g2d.scale(scaleOf72, scaleOf72);
		}
		int li = getLineIndex();
		int ls = CommonKit.read(chart.document, 268435487, li, -155);
		// The border may need its own 72-based transform, which is decided separately from the
		// fill's, so it is applied and undone around drawBorder alone.
		boolean isChartPic = ChartColors.needsScaling(chart.document, li, needTransfer);
		float scaleX2 = sx;
		float scaleY2 = sy;
		if (isChartPic) {
			g2d.scale(1.0F / scaleOf72, 1.0F / scaleOf72);
			scaleX2 = sx * scaleOf72;
			scaleY2 = sy * scaleOf72;
		}
		// Draws a border when an explicit line index has a style above 1, or when there is no line
		// index and the chart has neither a style nor an auto-format index; y is shifted up half a
		// pixel.
		if (li >= 0 && ls > 1 || li < 0 && idx3 < 0 && idx4 < 0) {
			ChartColors.drawBorder(true, chart.document, -1, li, g, x * scaleX2, (y - 0.5F) * scaleY2, w * scaleX2,
					h * scaleY2, -1.0F, -1, null, -1, isPreview, type, scaleX2);
		}
		if (isChartPic) {
			g2d.scale(scaleOf72, scaleOf72);
		}
		((Graphics2D) g).setStroke(originStroke);
		// Restores the stroke first because the fill and border calls may change it, then clips to
		// the view box extended by 6 pixels below so entries outside it are cut off.
		g.clipRect(x0, y0, ph, pv + 6);
		paintItems(g, x0, y0, isPreview, type, sx, sy);
		// Puts back the clip and paint saved on entry so later chart parts draw unaffected.
		g.setClip(objClip);
		((Graphics2D) g).setPaint(originPaint);
	}
	
	/**
	 * Only a stored value of exactly 1 counts as shown; an unset attribute (-1) or 0 gives false.
	 */
	public boolean isShowLegend() {
		if (CommonKit.read(chart.document, chart.chartIndex, 458752, 16628) == 1) {
			return true;
		}
		return false;
	}

	/** Whether the chart shows its legend: bit 3 of the chart's display flags. */
	public boolean isDisplayed() {
		return chart.isDisplayBit3();
	}
	
	/**
	 * Paints each visible entry's symbol and text relative to the legend's top-left corner; the
	 * translation is removed at the end, so the caller's coordinates are unchanged.
	 */
	private void paintItems(Graphics g, int xp, int yp, boolean isPreview, int type, float sx, float sy) {
		Stroke s = ((Graphics2D) g).getStroke();
		g.translate(xp, yp);
		// Only the first countVisibleItems entries are painted, so entries that overflow the
		// legend height are dropped rather than drawn outside it.
		int rt = countVisibleItems();
		// portrait is fixed at 0, so portraitFlag and werr stay 0 and every line starts at the
		// entry's text offset.
		int portrait = 0;
		int portraitFlag = portrait != 0 ? 1 : 0;
		Graphics2D g2 = (Graphics2D) g;
		Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// When origin X is 13 the sample is drawn with drawSymbol, otherwise with drawText; both
		// receive the same style, palette, colour and auto-format indexes read once here.
		int isPie = chart.getOriginX() == 13 ? 1 : 0;
		int off = ChartUtil.getColorOffset(chart.document, chart.chartIndex);
		// With category text as entries, the colour offset becomes the item count minus 1 instead
		// of the chart's stored offset.
		if (singleSeriesText) {
			off = chart.getItemCount() - 1;
		}
		int idx1 = CommonKit.getPaletteIndex(chart.document, chart.chartIndex);
		int idx2 = CommonKit.getStyleIndex(chart.document, chart.chartIndex);
		int idx3 = CommonKit.getColorIndex(chart.document, chart.chartIndex);
		int idx4 = CommonKit.getAutoFormatIndex(chart.document, chart.chartIndex);
		// stat lists the shown series and validCats the reordered trendline ids; entries after
		// stat.length are matched to validCats to decide the text effect below.
		int[] stat = ChartUtil.getFilteredIndices(chart.document, chart.chartIndex, false);
		int[] validCats = ChartUtil.reorderIds(chart.document, chart.chartIndex, useAltLayout);
		for (int i = 0; i < rt; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			if (ci.isVisible()) {
				// Uses the smaller of the two scale factors so text keeps its proportions under
				// uneven scaling.
				int fs = getScaledFontSize(ci.seriesIndex, false, sx < sy ? sx : sy);
				CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
				int x = (int) (ci.pivot.x * sx);
				// The symbol's top is the text baseline minus lineHeight, e.g. pivot.y 4,
				// fontHeight 16, descent 4 and lineHeight 8 give 8, then multiplied by sy.
				int y = (int) ((ci.pivot.y + fontHeight - fontDescent - lineHeight) * sy);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				if (isPie != 0) {
					AttrOps.drawSymbol(g, x, y, (int) (symbolWidth * sx), (int) (lineHeight * sy), -1, -1,
							ci.seriesIndex, chart, isPreview, type, lastGroup, idx2, idx1, idx3, idx4, true,
							ci.pivot.x, ci.pivot.y + fontHeight - fontDescent - lineHeight, symbolWidth - 2,
							lineHeight, sx, sy, false);
				} else {
					// yr centres the sample on the first line of a multi-line label: a 36-pixel
					// label with 3 lines gives lines of 12, and with lineHeight 8 the sample sits
					// (12 - 8) / 2 = 2 below the text top; yr is back in unscaled units.
					int yt = (int) ((ci.offset.y + fontHeight - fontDescent) * sy) - metrics.getAscent();
					String[] lineTexts = ObjectRenderUtil.splitString(ci.label, '\n');
					int lineCount = lineTexts == null ? 0 : lineTexts.length;
					int singleHeight = ci.baseSize.height;
					if (lineCount > 1) {
						singleHeight = ci.baseSize.height / lineCount;
					}
					int yr = (int) Math.round((yt + (singleHeight - lineHeight) / 2.0 * sy) / sy);
					AttrOps.drawText(g, chart, x, y, (int) (symbolWidth * sx), (int) (lineHeight * sy),
							ci.seriesIndex, true, singleSeriesText, isPreview, type, off, idx2, idx1, idx3, idx4,
							ci.pivot.x, yr, symbolWidth - 2, lineHeight, sx, sy);
				}
				// Restores antialiasing and stroke after each symbol so the text and the next
				// entry start from the caller's settings.
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
				((Graphics2D) g).setStroke(s);
				FontConfig fconfig = FontConfig.wrap((Graphics2D) g);
				CharacterStyle style = StyleUtil.createStyledNode(fs, chart.document.getBinder().getAttrTable(),
						ChartAccess.borderInfo);
				// Text effect 3 survives only on trendline entries whose series is not shown,
				// whose trendline is not visible, or whose attribute -170 equals 5; every other
				// entry, including all series entries, has the effect cleared.
				if (style.getEffect() == 3) {
					int tcIdx = i - stat.length;
					if (tcIdx > -1 && validCats != null && validCats.length > 0) {
						if (ChartColors.contains(stat, validCats[tcIdx] >> 16)
								&& ChartColors.isTrendlineVisible(chart.document, chart.chartIndex, validCats[tcIdx],
										chart.getActiveSheet())
								&& CommonKit.read(chart.document, chart.chartIndex, 851968, validCats[tcIdx],
										-170) != 5) {
							style.setEffect(0);
						}
					} else {
						style.setEffect(0);
					}
				}
				FillStyle fattr = ChartColors.toFillStyle(style);
				CompositeFont font = (CompositeFont) metrics.getFont();
				fconfig.applyFont(font, fattr);
				// The label's own foreground colour applies only when type is 0; every other paint
				// type draws the text in black.
				if (type == 0 && style != null && style.getForeground() != null) {
					fconfig.setColor(style.getForeground());
				} else {
					fconfig.setColor(Color.black);
				}
				// Lines are drawn one font height apart from a top computed as baseline minus
				// ascent; null lines are skipped but still take up their slot.
				int lineSpacing = metrics.getHeight();
				String[] lineTexts = ObjectRenderUtil.splitString(ci.label, '\n');
				int lineCount = lineTexts.length;
				int baseY = (int) ((ci.offset.y + fontHeight - fontDescent) * sy) - metrics.getAscent();
				int werr = portrait != 0 ? ci.baseSize.width : 0;
				for (int k = 0; k < lineCount; k++) {
					if (lineTexts[k] != null) {
						FlagUtil.drawChars(lineTexts[k].toCharArray(), (int) ((ci.offset.x + werr) * sx),
								(float) baseY + k * lineSpacing, fconfig, metrics, null, (byte) 0, false, 0,
								(byte) portraitFlag, font.flags | 0x200, 1.0F);
					}
				}
				// Releases the per-entry FontConfig wrapper before the next entry creates a new
				// one.
				fconfig.dispose();
			}
		}
		g.translate(-xp, -yp);
	}
	
	/**
	 * Width available for one label: 35% of the chart width minus two and a half paddings when
	 * isHorizontal is true, the chart width minus both margins otherwise, and the preferred width
	 * minus the symbol when a size ratio is set; never below 1.
	 */
	private int computeTextWidth() {
		// For a 400-pixel chart with padding 4: 140 - 8 - 2 = 130.
		int w = (int) (chart.getChartWidth() * 0.35) - itemPadding * 2 - itemPadding / 2;
		if (!isHorizontal()) {
			w = chart.getChartWidth() - margin * 2;
		}
		if (getWidthRatio() != -1.0F || getHeightRatio() != -1.0F) {
			w = getPreferredWidth() - symbolWidth - itemPadding * 2 - itemPadding / 2 - 1;
		}
		w = w <= 0 ? 1 : w;
		return w;
	}
	
	/**
	 * Height available for labels: the chart height minus margins and the owner's preferred height
	 * when isHorizontal is true, 54% of the chart height otherwise, and the preferred height when
	 * a size ratio is set; never below 1.
	 */
	private int computeTextHeight() {
		int h = chart.getChartHeight() - margin * 2;
		if (!isHorizontal()) {
			h = (int) (chart.getChartHeight() * 0.54);
		} else if (chart.getOwner() != null) {
			h -= chart.getOwner().getPreferredHeight();
		}
		if (getWidthRatio() != -1.0F || getHeightRatio() != -1.0F) {
			h = getPreferredHeight();
		}
		h = h <= 0 ? 1 : h;
		return h;
	}
	
	/**
	 * Counts the entries that fit in the preferred height, row by row, stopping at the first row
	 * whose nominal bottom and real bottom both overflow; with rowHeight 20, height 50 and 2
	 * columns, row 2 ends at 60 and, if its tallest entry is 25, at 40 + 25 = 65, so 4 entries
	 * fit.
	 */
	private int computeWrapCount() {
		if (rowHeight == 0) {
			return 0;
		}
		int result = getPreferredHeight();
		int count = items.size();
		for (int i = 0; i < rowCount; i++) {
			int maxRowHeight = 0;
			for (int c = 0; c < columnCount; c++) {
				int index = i * columnCount + c;
				if (index < count) {
					int h = ((ChartShapeModel) items.get(index)).baseSize.height + itemPadding / 2 + lineHeight;
					if (h > maxRowHeight) {
						maxRowHeight = h;
					}
				}
			}
			if ((i + 1) * rowHeight > result && i * rowHeight + maxRowHeight > result) {
				count = i * columnCount;
				break;
			}
		}
		// If not even the first row fits, one full row is still reported so the legend never comes
		// out empty.
		if (count == 0) {
			count = columnCount;
		}
		return count;
	}
	
	/**
	 * Returns how many leading entries to paint: it walks the visible entries, adds a row height
	 * each time a row completes, and stops at the first one past the height limit when there is
	 * more than one row.
	 */
	private int countVisibleItems() {
		if (rowHeight == 0) {
			return 0;
		}
		int h = 0;
		int result = getPreferredHeight();
		int count = items.size();
		int c = 1;
		int realRowSpacing = itemSpacing;
		int position = getLegendPosition();
		// items stacked in a single column of a sized legend
		int denoTwo = getWidthRatio() == -1.0F && getHeightRatio() == -1.0F
				|| position != 4 && position != 3 && position != 5 && position != 2 && position != 1
				|| columnCount != 1 ? 0 : 1;
		// For a single-column sized legend at position 1 to 5 the row spacing is ignored and the
		// limit stays the preferred height; in every other case the limit is computeTextHeight.
		if (denoTwo != 0) {
			realRowSpacing = 0;
		} else {
			result = computeTextHeight();
		}
		int col = 0;
		int oldcol = 0;
		// c starts at 1 and is raised before the test, so with one column every visible entry
		// starts a new row; e.g. rowHeight 20 and limit 50 reach 20, 40, then 60, and the method
		// returns 2.
		for (int i = 0; i < count; i++) {
			if (((ChartShapeModel) items.get(i)).isVisible()) {
				c++;
				if (c > columnCount) {
					c = 1;
					if (denoTwo != 0) {
						int itemSize = (int) ((ChartShapeModel) items.get(i)).baseSize.getHeight();
						h = (rowHeight + realRowSpacing) * col + itemSize;
						col++;
					} else {
						h += rowHeight + realRowSpacing;
					}
				}
				// Multi-column layouts outside the single-column sized case return i + 1 and keep
				// the overflowing entry; the single-column sized case returns i and drops it.
				if (h > result && rowCount != 1) {
					if (denoTwo == 0 && (denoTwo != 0 || columnCount != 1)) {
						return i + 1;
					}
					return i;
				}
			}
		}
		return count;
	}
	
	/**
	 * Null for an index outside items; otherwise the entry's scaled bounds, the same rectangle the
	 * hit tests use.
	 */
	public Rectangle getItemHitBounds(int index) {
		ChartShapeModel item = getItem(index);
		if (item == null) {
			return null;
		}
		return item.getScaledBounds();
	}
	
	/**
	 * Returns only the symbol sample's rectangle, placed like paintItems places it and multiplied
	 * by the chart scale, or null for an index outside items.
	 */
	public Rectangle getItemBounds(int index) {
		ChartShapeModel item = getItem(index);
		if (item == null) {
			return null;
		}
		return new Rectangle((int) (item.pivot.x * chart.getScaleX()),
				(int) ((item.pivot.y + fontHeight - fontDescent - lineHeight) * chart.getScaleY()),
				(int) (symbolWidth * chart.getScaleX()), (int) (lineHeight * chart.getScaleY()));
	}
	
	/**
	 * Scale and ratio values are stored as floats in the legend's attribute group; -1 means unset,
	 * and the layout code tests getWidthRatio and getHeightRatio against -1 to decide whether the
	 * legend has an explicit size.
	 */
	@Override
	public float getScaleX() {
		return CommonKit.getFloatAttr(chart.document, chart.chartIndex, 458752, 16221);
	}
	
	@Override
	public float getScaleY() {
		return CommonKit.getFloatAttr(chart.document, chart.chartIndex, 458752, 16222);
	}
	
	@Override
	public float getWidthRatio() {
		return CommonKit.getFloatAttr(chart.document, chart.chartIndex, 458752, 16223);
	}
	
	@Override
	public float getHeightRatio() {
		return CommonKit.getFloatAttr(chart.document, chart.chartIndex, 458752, 16224);
	}
	
	/**
	 * Writes straight to the document; nothing here re-lays out the legend, so the new value takes
	 * effect on the next layout or draw.
	 */
	@Override
	public void setScaleX(float scale) {
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16221, scale);
	}
	
	@Override
	public void setScaleY(float scale) {
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16222, scale);
	}
	
	@Override
	public void setWidthRatio(float ratio) {
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16223, ratio);
	}
	
	@Override
	public void setHeightRatio(float ratio) {
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16224, ratio);
	}
	
	/**
	 * Does nothing for an empty or null items vector, leaving the previous grid and size
	 * untouched; otherwise counts visible entries and runs column arrangement, sizing and
	 * positioning in that order.
	 */
	private void updateLayout() {
		if (items == null || items.size() == 0) {
			return;
		}
		int rt = items.size();
		int count = 0;
		for (int i = 0; i < rt; i++) {
			if (((ChartShapeModel) items.get(i)).isVisible()) {
				count++;
			}
		}
		boolean horizontal = isHorizontal();
		arrangeColumns(horizontal, count);
		updateSize(horizontal);
		positionItems(horizontal, count);
	}
	
	/**
	 * An unset value (-1) counts as true and any value other than 1 counts as false; when true,
	 * arrangeColumns stacks the entries in one column.
	 */
	public boolean isHorizontal() {
		int v = CommonKit.read(chart.document, chart.chartIndex, 458752, 16225);
		if (v == -1) {
			return true;
		}
		return v == 1;
	}
	
	/**
	 * Alternative to layoutTextItems: when an entry needs a line sample it swaps the widened width
	 * into lineHeight, rows include lineHeight, and itemWidth excludes the symbol; a second hit in
	 * a later group leaves both lineHeight and symbolWidth at wrapSize.
	 */
	private void layoutLegendItems(Vector target) {
		target.removeAllElements();
		int mt = chart.getOriginX();
		int sb = chart.getOriginY();
		int ns = ChartUtil.getGroupCount(chart.document, chart.chartIndex);
		groupStarts = new int[ns];
		for (int i = 0; i < ns; i++) {
			groupStarts[i] = -1;
		}
		useAltLayout = false;
		boolean horizontal = isHorizontal();
		boolean fitItemWidthAndFitPlotRegionOK = true;
		boolean canvasOnFull = getWidthRatio() != -1.0F || getHeightRatio() != -1.0F;
		int maxWidth = itemPadding;
		int rt = 0;
		int result = getPreferredWidth();
		int pv = getPreferredHeight();
		int textHeight = computeTextHeight();
		int ow = chart.getChartWidth();
		for (int i = 0; i < ns; i++) {
			int[] bunch = ChartUtil.getVisibleIds(chart.document, chart.chartIndex, i);
			if (bunch != null && bunch.length != 0) {
				// Attribute 16243 packs two values in one int, the upper 16 bits into ml and the
				// lower 16 into sl2, so 0x00040001 gives ml 4 and sl2 1; -1 falls back to the
				// chart's origin X and Y.
				int sl = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 16243);
				int ml = sl == -1 ? mt : sl >> 16;
				int sl2 = sl == -1 ? sb : sl & 0xffff;
				int pieFlag = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], -180) == 1 ? 58 : 59;
				// By operator precedence ml 7 always qualifies, while ml 2 (with sl2 not 6) and ml
				// 4 also need bit 0 of the group attribute chosen by pieFlag.
				boolean canUseNewLineToPad = CommonKit.isBitSet(
						CommonKit.read(chart.document, chart.chartIndex, 196608, pieFlag, -124), 0)
						&& (ml == 2 && sl2 != 6 || ml == 4) || ml == 7;
				if (i == 0) {
					useAltLayout = isReverseOrder(ml, sl2);
				}
				// With ml 3 and several groups each group yields one entry; otherwise one entry
				// per visible id, unless the single-group text cases below replace the count with
				// the text table's width.
				int valTup = ml == 3 && ns > 1 ? 1 : bunch.length;
				singleSeriesText = false;
				if (ml == 3 && ns == 1) {
					String[][] str = chart.getTextTable();
					valTup = str != null && str[0] != null ? str[0].length : 0;
					singleSeriesText = true;
				} else if (bunch.length == 1 && ns == 1) {
					singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
					if (singleSeriesText) {
						String[][] str = chart.getTextTable();
						valTup = str != null && str[0] != null ? str[0].length : 0;
					}
				}
				for (int n = 0; n < valTup; n++) {
					if (ml == 3 && ns == 1 || singleSeriesText) {
						if (CommonKit.read(chart.document, chart.chartIndex, 327680, (bunch[0] << 16) + n, -459) != 0
								&& (ml == 2 || ml == 4 || ml == 7 && sl2 != 2)) {
							int lineEffectFlag = CommonKit.read(chart.document, chart.chartIndex, 327680,
									(bunch[0] << 16) + n, 74, -155);
							if (lineEffectFlag == -1) {
								CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 72, -155);
							}
							// An unset line effect on a chart with origin X 4 and sl2 0 counts as
							// 1, which never widens the sample.
							if (lineEffectFlag == -1 && mt == 4 && sl2 == 0) {
								lineEffectFlag = 1;
							}
							if (lineEffectFlag != 1 && canUseNewLineToPad) {
								symbolWidth = wrapSize;
								int tempAutoSpacingLineHeight = lineHeight;
								lineHeight = symbolWidth;
								symbolWidth = tempAutoSpacingLineHeight;
								break;
							}
						}
					} else if (CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], -181) != 0) {
						int slB = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], 16243);
						ml = slB == -1 ? mt : slB >> 16;
						sl2 = slB == -1 ? sb : slB & 0xffff;
						if ((ml == 2 || ml == 4 || ml == 7 && sl2 != 2)
								&& (CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], 72) != -1
										|| mt != 4 || sl2 != 0)) {
							int lineEffectFlag = CommonKit.read(chart.document, chart.chartIndex, 655360,
									bunch[n], 72, -155);
							if (lineEffectFlag == -1 && mt == 4 && sl2 == 0) {
								lineEffectFlag = 1;
							}
							if (lineEffectFlag != 1 && canUseNewLineToPad) {
								symbolWidth = wrapSize;
								int tempAutoSpacingLineHeight = lineHeight;
								lineHeight = symbolWidth;
								symbolWidth = tempAutoSpacingLineHeight;
								break;
							}
						}
					}
				}
			}
		}
		// Trendline ids can also widen the sample when their visible bit is set and their line
		// attribute is not 1; the first such id ends the scan.
		int[] catIds = ChartUtil.reorderIds(chart.document, chart.chartIndex, useAltLayout);
		if (catIds != null && catIds.length > 0) {
			int catCount = catIds.length;
			int[] showSeries = ChartUtil.getFilteredIndices(chart.document, chart.chartIndex, false);
			for (int t = 0; t < catCount; t++) {
				if (ChartColors.contains(showSeries, catIds[t] >> 16)
						&& ChartColors.isTrendlineVisible(chart.document, chart.chartIndex, catIds[t], chart.getActiveSheet())
						&& CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 851968, catIds[t], -172), 0)
						&& CommonKit.read(chart.document, chart.chartIndex, 851968, catIds[t], 76, -155) != 1) {
					symbolWidth = wrapSize;
					int tempAutoSpacingLineHeight = lineHeight;
					lineHeight = symbolWidth;
					symbolWidth = tempAutoSpacingLineHeight;
					break;
				}
			}
		}
		// Second pass creates the entries; groups for which isReverseOrder is true are added back
		// to front without any fit check, while other groups stop adding as soon as the legend is
		// full.
		for (int i = 0; i < ns; i++) {
			int[] bunch = ChartUtil.getVisibleIds(chart.document, chart.chartIndex, i);
			if (bunch == null || bunch.length == 0) {
				continue;
			}
			int sl = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 16243);
			int ml = sl == -1 ? mt : sl >> 16;
			int sl2 = sl == -1 ? sb : sl & 0xffff;
			int valTup = ml == 3 && ns > 1 ? 1 : bunch.length;
			if (isReverseOrder(ml, sl2)) {
				singleSeriesText = false;
				String[][] str = null;
				int[][] cat = null;
				boolean isConcat = false;
				if (ns == 1) {
					singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
					if (singleSeriesText) {
						str = chart.getTextTable();
						int strLen = str != null && str[0] != null ? str[0].length : 0;
						double[] values = chart.getCoordinates(bunch[0]);
						valTup = values == null ? 0 : values.length;
						cat = buildTextIndexer(valTup);
						isConcat = cat != null && cat.length > 1;
					}
				}
				if (isConcat) {
					StringBuffer sb2 = ChartColors.sharedBuffer;
					int cLen = cat.length;
					int tupleLen = cat[0].length;
					for (int tupi = 0; tupi < tupleLen; tupi++) {
						sb2.setLength(0);
						for (int c = cLen - 1; c >= 0; c--) {
							if (cat[i][tupi] != -1) {
								int s = cat[c][tupi];
								if (str[c][s] != null && str[c][s].length() > 0) {
									sb2.append(str[c][s]);
									if (c > 0) {
										sb2.append(' ');
									}
								}
							}
						}
						String concatStringStyle = sb2.toString();
						ChartShapeModel ci = createTextItem(target, (bunch[0] << 16) + tupi, str, ml, sl2, isConcat,
								concatStringStyle);
						if (!ci.isVisible()) {
							continue;
						}
						// Here the row height adds lineHeight and half the padding to the entry
						// height, e.g. 8 + 14 + 2 = 24, yet it is compared against the bare entry
						// height.
						if (ci.baseSize.height > rowHeight) {
							rowHeight = lineHeight + ci.baseSize.height + itemPadding / 2;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = maxTextWidth + itemPadding / 2;
					}
				} else {
					for (int n = valTup - 1; n >= 0; n--) {
						ChartShapeModel ci;
						if (singleSeriesText) {
							ci = createTextItem(target, (bunch[0] << 16) + n, str, ml, sl2, false, null);
						} else {
							ci = createSeriesItem(target, n, bunch, ml, sl2);
						}
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							rowHeight = lineHeight + ci.baseSize.height + itemPadding / 2;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = maxTextWidth + itemPadding / 2;
					}
				}
			} else {
				singleSeriesText = false;
				String[][] str = null;
				if (ml == 3 && ns == 1) {
					str = chart.getTextTable();
					valTup = str != null && str[0] != null ? str[0].length : 0;
					singleSeriesText = true;
				} else if (ns == 1) {
					singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
					if (singleSeriesText) {
						str = chart.getTextTable();
						valTup = str != null && str[0] != null ? str[0].length : 0;
					}
				}
				int[][] cat = null;
				boolean isConcat = false;
				if (ml == 3 && ns == 1 || singleSeriesText) {
					double[] values = chart.getCoordinates(bunch[0]);
					valTup = values == null ? 0 : values.length;
					cat = buildTextIndexer(valTup);
					isConcat = cat != null && cat.length > 1;
				}
				if (isConcat) {
					StringBuffer sb2 = ChartColors.sharedBuffer;
					int cLen = cat.length;
					int tupleLen = cat[0].length;
					for (int tupi = 0; tupi < tupleLen; tupi++) {
						sb2.setLength(0);
						for (int c = cLen - 1; c >= 0; c--) {
							if (cat[i][tupi] != -1) {
								int s = cat[c][tupi];
								if (str[c][s] != null && str[c][s].length() > 0) {
									sb2.append(str[c][s]);
									if (c > 0) {
										sb2.append(' ');
									}
								}
							}
						}
						String concatStringStyle = sb2.toString();
						ChartShapeModel ci = createTextItem(target, (bunch[0] << 16) + tupi, str, ml, sl2, isConcat,
								concatStringStyle);
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							rowHeight = lineHeight + ci.baseSize.height + itemPadding / 2;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = maxTextWidth + itemPadding / 2;
						rt++;
						// A sized legend fits as many itemWidth columns as the preferred width
						// allows, at least 1, and puts everything on one row while the summed
						// widths stay below that width; the loop stops once the rows exceed the
						// preferred height.
						if (canvasOnFull) {
							columnCount = result / itemWidth;
							if (columnCount == 0) {
								columnCount = 1;
							}
							maxWidth += ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (result > maxWidth) {
								columnCount = valTup;
							}
							rowCount = rt / columnCount;
							if (rt % columnCount > 0) {
								rowCount++;
							}
							if (rowCount * rowHeight > pv && rt >= rowCount * columnCount) {
								if (tupi != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else if (horizontal) {
							// A single-column legend stops once the stacked rows exceed
							// computeTextHeight.
							if (rt * rowHeight > textHeight) {
								if (tupi != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else {
							// A one-row legend wraps only after the summed widths pass the chart
							// width; then 14/15 of that width is split into cells, e.g. 450 and
							// cell 100 give 420 / 100 = 4 columns.
							int widthAddCurrent = itemWidth + itemPadding;
							maxWidth += ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (maxWidth > ow) {
								columnCount = ow * 14 / 15 / widthAddCurrent;
								if (columnCount == 0) {
									columnCount = 1;
								}
								if (columnCount != 0) {
									if (rt % columnCount > 0) {
										rowCount = rt / columnCount + 1;
									} else {
										rowCount = rt / columnCount;
									}
								}
								if (rowCount * rowHeight > textHeight && rt >= rowCount * columnCount) {
									if (tupi != valTup - 1) {
										fitItemWidthAndFitPlotRegionOK = false;
									}
									break;
								}
							}
						}
					}
				} else {
					for (int n = 0; n < valTup; n++) {
						ChartShapeModel ci;
						if (ml == 3 && ns == 1 || singleSeriesText) {
							ci = createTextItem(target, (bunch[0] << 16) + n, str, ml, sl2, false, null);
						} else {
							ci = createSeriesItem(target, n, bunch, ml, sl2);
						}
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							rowHeight = lineHeight + ci.baseSize.height + itemPadding / 2;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = maxTextWidth + itemPadding / 2;
						rt++;
						if (canvasOnFull) {
							columnCount = result / itemWidth;
							if (columnCount == 0) {
								columnCount = 1;
							}
							maxWidth += ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (result > maxWidth) {
								columnCount = valTup;
							}
							rowCount = rt / columnCount;
							if (rt % columnCount > 0) {
								rowCount++;
							}
							if (rowCount * rowHeight > pv && rt >= rowCount * columnCount) {
								if (n != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else if (horizontal) {
							if (rt * rowHeight > textHeight) {
								if (n != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else {
							int widthAddCurrent = itemWidth + itemPadding;
							maxWidth += ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (maxWidth > ow) {
								columnCount = ow * 14 / 15 / widthAddCurrent;
								if (columnCount == 0) {
									columnCount = 1;
								}
								if (columnCount != 0) {
									if (rt % columnCount > 0) {
										rowCount = rt / columnCount + 1;
									} else {
										rowCount = rt / columnCount;
									}
								}
								if (rowCount * rowHeight > textHeight && rt >= rowCount * columnCount) {
									if (n != valTup - 1) {
										fitItemWidthAndFitPlotRegionOK = false;
									}
									break;
								}
							}
						}
					}
				}
			}
			// Records where this group's entries end in items, for reorderItems.
			groupStarts[i] = items.size();
		}
		// When a group was cut short, trendline entries are not added, so the visible list ends
		// with the last series entry that fitted.
		if (!fitItemWidthAndFitPlotRegionOK) {
			return;
		}
		if (catIds != null && catIds.length > 0) {
			int catCount = catIds.length;
			int[] showSeries = ChartUtil.getFilteredIndices(chart.document, chart.chartIndex, false);
			for (int t = 0; t < catCount; t++) {
				if (ChartColors.contains(showSeries, catIds[t] >> 16)
						&& ChartColors.isTrendlineVisible(chart.document, chart.chartIndex, catIds[t], chart.getActiveSheet())) {
					ChartShapeModel ci = createValueItem(target, catIds[t]);
					if (!ci.isVisible()) {
						continue;
					}
					if (ci.baseSize.height > rowHeight) {
						rowHeight = lineHeight + ci.baseSize.height + itemPadding / 2;
					}
					int w2 = ci.baseSize.width;
					if (w2 > maxTextWidth) {
						maxTextWidth = w2;
					}
				}
			}
			itemWidth = maxTextWidth + itemPadding / 2;
		}
	}
	
	/**
	 * Main entry builder used by layoutItems: a first scan widens symbolWidth for entries that
	 * need a line sample, then entries are created per group with a fit check, and trendline
	 * entries are appended last.
	 */
	private void layoutTextItems(Vector target) {
		target.removeAllElements();
		int mt = chart.getOriginX();
		int sb = chart.getOriginY();
		int ns = ChartUtil.getGroupCount(chart.document, chart.chartIndex);
		groupStarts = new int[ns];
		for (int i = 0; i < ns; i++) {
			groupStarts[i] = -1;
		}
		useAltLayout = false;
		boolean horizontal = isHorizontal();
		boolean fitItemWidthAndFitPlotRegionOK = true;
		boolean hasSetRatio = getWidthRatio() != -1.0F || getHeightRatio() != -1.0F;
		int maxWidth = itemPadding;
		int rt = 0;
		int result = getPreferredWidth();
		int pv = getPreferredHeight();
		int textHeight = computeTextHeight();
		int ow = chart.getChartWidth();
		// the symbol gets wider when an entry draws a line sample
		for (int i = 0; i < ns; i++) {
			// Groups with no visible ids are skipped entirely, so their groupStarts value stays
			// -1.
			int[] bunch = ChartUtil.getVisibleIds(chart.document, chart.chartIndex, i);
			if (bunch == null || bunch.length == 0) {
				continue;
			}
			int sl = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 16243);
			int ml = sl == -1 ? mt : sl >> 16;
			int sl2 = sl == -1 ? sb : sl & 0xffff;
			int pieFlag = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], -180) == 1 ? 58 : 59;
			boolean canUseNewLineToPad = CommonKit.isBitSet(
					CommonKit.read(chart.document, chart.chartIndex, 196608, pieFlag, -124), 0)
					&& (ml == 2 && sl2 != 6 || ml == 4) || ml == 7;
			// Only the first group with visible ids decides useAltLayout, which then fixes the
			// trendline ordering for the whole legend.
			if (i == 0) {
				useAltLayout = isReverseOrder(ml, sl2);
			}
			// With ml 3 and several groups each group gives one entry; the single-group cases
			// below replace the count with the width of the text table's first row.
			int valTup = ml == 3 && ns > 1 ? 1 : bunch.length;
			singleSeriesText = false;
			if (ml == 3 && ns == 1) {
				String[][] str = chart.getTextTable();
				valTup = str != null && str[0] != null ? str[0].length : 0;
				singleSeriesText = true;
			} else if (bunch.length == 1 && ns == 1) {
				singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
				if (singleSeriesText) {
					String[][] str = chart.getTextTable();
					valTup = str != null && str[0] != null ? str[0].length : 0;
				}
			}
			for (int n = 0; n < valTup; n++) {
				if (ml == 3 && ns == 1 || singleSeriesText) {
					if (CommonKit.read(chart.document, chart.chartIndex, 327680, (bunch[0] << 16) + n, -459) != 0
							&& (ml == 2 || ml == 4 || ml == 7 && sl2 != 2)) {
						int lineEffectFlag = CommonKit.read(chart.document, chart.chartIndex, 327680,
								(bunch[0] << 16) + n, 74, -155);
						// A point with no line index of its own falls back to the series' line
						// attribute before the automatic rule is applied.
						if (lineEffectFlag == -1) {
							lineEffectFlag = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0],
									72, -155);
						}
						if (lineEffectFlag == -1 && mt == 4 && sl2 == 0) {
							lineEffectFlag = 1;
						}
						if (lineEffectFlag != 1 && canUseNewLineToPad) {
							symbolWidth = wrapSize;
							break;
						}
					}
				} else if (CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], -181) != 0) {
					int slB = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], 16243);
					ml = slB == -1 ? mt : slB >> 16;
					sl2 = slB == -1 ? sb : slB & 0xffff;
					if (ml == 2 || ml == 4 || ml == 7 && sl2 != 2) {
						// The label flag marks a series with origin 4, sl2 0, attribute 16397 set
						// to 1, a line type of 0 or unset, and more than two category labels; such
						// a series always gets a widened sample.
						int seriesInnerCheck = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], 72);
						boolean getLabelIndexFlagOrSameFlag = false;
						if (ml == 4 && sl2 == 0
								&& CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], 16397) == 1) {
							int lineType = CommonKit.read(chart.document, 268435487, seriesInnerCheck, -155);
							if (lineType == 0 || lineType == -1) {
								String[] catStringtemp = chart.getSeriesCategoryLabels(bunch[n]);
								if (catStringtemp != null && catStringtemp.length > 2) {
									getLabelIndexFlagOrSameFlag = true;
								}
							}
						}
						if (seriesInnerCheck != -1 || ml != 4 || sl2 != 0 || getLabelIndexFlagOrSameFlag) {
							int lineEffectFlag = CommonKit.read(chart.document, chart.chartIndex, 655360,
									bunch[n], 72, -155);
							// For ml 4 with sl2 0, an unset or 0 line effect counts as 1, which on
							// its own does not widen the sample.
							if ((lineEffectFlag == -1 || lineEffectFlag == 0) && ml == 4 && sl2 == 0) {
								lineEffectFlag = 1;
							}
							if (lineEffectFlag != 1 && canUseNewLineToPad || getLabelIndexFlagOrSameFlag) {
								// A line whose attribute -154 is not 1 gets wrapSize + 8 (33
								// pixels) and ends the scan of this group; otherwise 25 is set and
								// the scan continues, so a later entry can still raise it to 33.
								if (CommonKit.read(chart.document, 268435487, seriesInnerCheck, -154) != 1) {
									symbolWidth = wrapSize + 8;
									break;
								}
								symbolWidth = wrapSize;
							}
						}
					}
				}
			}
		}
		int[] catIds = ChartUtil.reorderIds(chart.document, chart.chartIndex, useAltLayout);
		if (catIds != null && catIds.length > 0) {
			int catCount = catIds.length;
			int[] showSeries = ChartUtil.getFilteredIndices(chart.document, chart.chartIndex, false);
			for (int t = 0; t < catCount; t++) {
				// The first trendline that is hidden or belongs to a series not shown sets the
				// sample to wrapSize and ends the scan; a shown one with its visible bit set and a
				// line attribute other than 1 sets wrapSize + 8 instead.
				if (!ChartColors.contains(showSeries, catIds[t] >> 16)
						|| !ChartColors.isTrendlineVisible(chart.document, chart.chartIndex, catIds[t], chart.getActiveSheet())) {
					symbolWidth = wrapSize;
					break;
				}
				if (CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 851968, catIds[t], -172), 0)
						&& CommonKit.read(chart.document, chart.chartIndex, 851968, catIds[t], 76, -155) != 1) {
					symbolWidth = wrapSize + 8;
					break;
				}
			}
		}
		for (int i = 0; i < ns; i++) {
			int[] bunch = ChartUtil.getVisibleIds(chart.document, chart.chartIndex, i);
			if (bunch == null || bunch.length == 0) {
				continue;
			}
			int sl = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 16243);
			int ml = sl == -1 ? mt : sl >> 16;
			int sl2 = sl == -1 ? sb : sl & 0xffff;
			int valTup = ml == 3 && ns > 1 ? 1 : bunch.length;
			// Reverse-order groups walk their entries from last to first and have no fit check, so
			// all their visible entries are kept.
			if (isReverseOrder(ml, sl2)) {
				singleSeriesText = false;
				String[][] str = null;
				int[][] cat = null;
				boolean isConcat = false;
				// Category text is used only for a single group with conflicting values;
				// concatenation then needs the indexer to report more than one label level.
				if (ns == 1) {
					singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
					if (singleSeriesText) {
						str = chart.getTextTable();
						int strLen = str != null && str[0] != null ? str[0].length : 0;
						double[] values = chart.getCoordinates(bunch[0]);
						valTup = values == null ? 0 : values.length;
						cat = buildTextIndexer(valTup);
						isConcat = cat != null && cat.length > 1;
					}
				}
				if (isConcat) {
					StringBuffer sb2 = ChartColors.sharedBuffer;
					int cLen = cat.length;
					int tupleLen = cat[0].length;
					// Each concatenated label joins the label levels from the outermost down to
					// level 0, separated by spaces and skipping empty texts; with level 1 "North",
					// blank and level 0 "A", "B", entry 1 becomes "North B".
					for (int tupi = 0; tupi < tupleLen; tupi++) {
						sb2.setLength(0);
						for (int c = cLen - 1; c >= 0; c--) {
							if (cat[c][tupi] != -1) {
								int s = cat[c][tupi];
								if (str[c][s] != null && str[c][s].length() > 0) {
									sb2.append(str[c][s]);
									if (c > 0) {
										sb2.append(' ');
									}
								}
							}
						}
						String concatStringStyle = sb2.toString();
						ChartShapeModel ci = createTextItem(target, (bunch[0] << 16) + tupi, str, ml, sl2, isConcat,
								concatStringStyle);
						if (!ci.isVisible()) {
							continue;
						}
						// In this method rowHeight is simply the tallest entry height, with no
						// lineHeight added.
						if (ci.baseSize.height > rowHeight) {
							rowHeight = ci.baseSize.height;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						// itemWidth includes the symbol because the cell holds both the sample and
						// the text.
						itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
					}
				} else {
					for (int n = valTup - 1; n >= 0; n--) {
						ChartShapeModel ci;
						if (singleSeriesText) {
							ci = createTextItem(target, (bunch[0] << 16) + n, str, ml, sl2, false, null);
						} else {
							ci = createSeriesItem(target, n, bunch, ml, sl2);
						}
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							rowHeight = ci.baseSize.height;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
					}
				}
			} else {
				singleSeriesText = false;
				String[][] str = null;
				if (ml == 3 && ns == 1) {
					str = chart.getTextTable();
					valTup = str != null && str[0] != null ? str[0].length : 0;
					singleSeriesText = true;
				} else if (ns == 1) {
					singleSeriesText = ChartAccess.hasConflictingValues(chart, bunch, ml, sl2);
					if (singleSeriesText) {
						str = chart.getTextTable();
						valTup = str != null && str[0] != null ? str[0].length : 0;
					}
				}
				int[][] cat = null;
				boolean isConcat = false;
				if (ml == 3 && ns == 1 || singleSeriesText) {
					double[] values = chart.getCoordinates(bunch[0]);
					valTup = values == null ? 0 : values.length;
					// ml 3 and 6 index every label level directly, while other types let blank
					// upper-level labels repeat the last named one.
					if (ml != 3 && ml != 6) {
						cat = buildTextIndexer(valTup);
					} else {
						cat = buildTextIndexerAlt(valTup);
					}
					isConcat = cat != null && cat.length > 1;
				}
				if (isConcat) {
					StringBuffer sb2 = ChartColors.sharedBuffer;
					int cLen = cat.length;
					int tupleLen = cat[0].length;
					for (int tupi = 0; tupi < tupleLen; tupi++) {
						sb2.setLength(0);
						for (int c = cLen - 1; c >= 0; c--) {
							if (cat[c][tupi] != -1) {
								int s = cat[c][tupi];
								if (str[c][s] != null && str[c][s].length() > 0) {
									sb2.append(str[c][s]);
									if (c > 0) {
										sb2.append(' ');
									}
								}
							}
						}
						String concatStringStyle = sb2.toString();
						ChartShapeModel ci = createTextItem(target, (bunch[0] << 16) + tupi, str, ml, sl2, isConcat,
								concatStringStyle);
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							rowHeight = ci.baseSize.height;
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
						rt++;
						// With a set ratio the column count is the preferred width over itemWidth,
						// at least 1, e.g. 300 / 100 = 3, and becomes the full entry count while
						// the summed widths stay below the preferred width.
						if (hasSetRatio) {
							columnCount = result / itemWidth;
							if (columnCount == 0) {
								columnCount = 1;
							}
							maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (result > maxWidth) {
								columnCount = valTup;
							}
							rowCount = rt / columnCount;
							if (rt % columnCount > 0) {
								rowCount++;
							}
							if (rowCount * rowHeight > pv && rt >= rowCount * columnCount) {
								if (tupi != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else if (horizontal) {
							if (rt * rowHeight > textHeight) {
								if (tupi != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else {
							int widthAddCurrent = itemWidth + itemPadding;
							maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (maxWidth > ow) {
								columnCount = ow * 14 / 15 / widthAddCurrent;
								if (columnCount == 0) {
									columnCount = 1;
								}
								if (columnCount != 0) {
									if (rt % columnCount > 0) {
										rowCount = rt / columnCount + 1;
									} else {
										rowCount = rt / columnCount;
									}
								}
								if (rowCount * rowHeight > textHeight && rt >= rowCount * columnCount) {
									if (tupi != valTup - 1) {
										fitItemWidthAndFitPlotRegionOK = false;
									}
									break;
								}
							}
						}
					}
				} else {
					for (int n = 0; n < valTup; n++) {
						ChartShapeModel ci;
						if (ml == 3 && ns == 1 || singleSeriesText) {
							ci = createTextItem(target, (bunch[0] << 16) + n, str, ml, sl2, false, null);
						} else {
							ci = createSeriesItem(target, n, bunch, ml, sl2);
						}
						if (!ci.isVisible()) {
							continue;
						}
						if (ci.baseSize.height > rowHeight) {
							// The padding is added to the row height only when the legend has no
							// explicit size ratio.
							if (getWidthRatio() == -1.0F && getHeightRatio() == -1.0F) {
								rowHeight = ci.baseSize.height + itemPadding;
							} else {
								rowHeight = ci.baseSize.height;
							}
						}
						int w2 = ci.baseSize.width;
						if (w2 > maxTextWidth) {
							maxTextWidth = w2;
						}
						itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
						rt++;
						if (hasSetRatio) {
							columnCount = result / itemWidth;
							if (columnCount == 0) {
								columnCount = 1;
							}
							maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (result > maxWidth) {
								columnCount = valTup;
							}
							// The overflow test uses the row count left by the previous entry;
							// newRowCount is stored only after the test passes, and an entry that
							// overflows before the last one is taken back out of target.
							int newRowCount = rt / columnCount;
							if (rt % columnCount > 0) {
								newRowCount++;
							}
							if (rowCount * rowHeight > pv && rt >= rowCount * columnCount) {
								if (n != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
									target.remove(target.size() - 1);
								}
								break;
							}
							rowCount = newRowCount;
						} else if (horizontal) {
							if (rt * rowHeight > textHeight) {
								if (n != valTup - 1) {
									fitItemWidthAndFitPlotRegionOK = false;
								}
								break;
							}
						} else {
							int widthAddCurrent = itemWidth + itemPadding;
							maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
							if (maxWidth > ow) {
								columnCount = ow * 14 / 15 / widthAddCurrent;
								if (columnCount == 0) {
									columnCount = 1;
								}
								if (columnCount != 0) {
									if (rt % columnCount > 0) {
										rowCount = rt / columnCount + 1;
									} else {
										rowCount = rt / columnCount;
									}
								}
								if (rowCount * rowHeight > textHeight && rt >= rowCount * columnCount) {
									if (n != valTup - 1) {
										fitItemWidthAndFitPlotRegionOK = false;
									}
									break;
								}
							}
						}
					}
				}
			}
			// Stored after both the normal and the reverse-order branches, so each group that has
			// visible ids gets a boundary.
			groupStarts[i] = items.size();
		}
		if (!fitItemWidthAndFitPlotRegionOK) {
			return;
		}
		// Trendline entries are added only for shown series whose trendline is visible; each is
		// measured like the other entries, but none is checked against the available space.
		if (catIds != null && catIds.length > 0) {
			int catCount = catIds.length;
			int[] showSeries = ChartUtil.getFilteredIndices(chart.document, chart.chartIndex, false);
			for (int t = 0; t < catCount; t++) {
				if (ChartColors.contains(showSeries, catIds[t] >> 16)
						&& ChartColors.isTrendlineVisible(chart.document, chart.chartIndex, catIds[t], chart.getActiveSheet())) {
					ChartShapeModel ci = createValueItem(target, catIds[t]);
					if (!ci.isVisible()) {
						continue;
					}
					if (ci.baseSize.height > rowHeight) {
						rowHeight = ci.baseSize.height;
					}
					int w2 = ci.baseSize.width;
					if (w2 > maxTextWidth) {
						maxTextWidth = w2;
					}
				}
			}
			itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
		}
	}
	
	/**
	 * True outside positions 1 and 3 for ml 0, 2 or 5 with sl2 1, 2, 4 or 5; for ml 1 with sl2 0
	 * or 3 and for ml 10 to 12 with sl2 3, it is true only while bit 7 of the chart attribute read
	 * here is clear.
	 */
	private boolean isReverseOrder(int ml, int sl2) {
		int pos = getLegendPosition();
		boolean enabled = false;
		if (pos != 3 && pos != 1 && (ml == 0 || ml == 2 || ml == 5)
				&& (sl2 == 1 || sl2 == 2 || sl2 == 4 || sl2 == 5)) {
			enabled = true;
		} else if (ml == 1 && (sl2 == 0 || sl2 == 3) || (ml == 10 || ml == 11 || ml == 12) && sl2 == 3) {
			enabled = !CommonKit.isBitSet(
					CommonKit.read(chart.document, chart.chartIndex, 131072, 0, 29, -140), 7);
		}
		return enabled;
	}
	
	/**
	 * seriesIndex packs the group id in its upper 16 bits and the point index in its lower 16;
	 * only the lower half is stored on the entry and used to look up the text and the font.
	 */
	private ChartShapeModel createTextItem(Vector target, int seriesIndex, String[][] str, int ml, int sl2,
			boolean concat, String concatStringStyle) {
		ChartShapeModel ci = new ChartShapeModel(this);
		// A point whose attribute -459 is 0 still gets an entry, but a hidden one, so indexes stay
		// aligned with the text table.
		if (CommonKit.read(chart.document, chart.chartIndex, 327680, seriesIndex, -459) == 0) {
			ci.setVisible(false);
		}
		int textWidth = computeTextWidth();
		int textHeight = computeTextHeight();
		String ts = null;
		if (concat) {
			ts = concatStringStyle;
		} else if (str != null && str[0] != null && (seriesIndex & 0xffff) < str[0].length) {
			ts = str[0][seriesIndex & 0xffff];
		}
		if (ts == null) {
			ts = "";
		}
		// A trailing line break is appended unless one is already there, so even an empty label
		// measures as one line of text.
		if (!ts.endsWith("\r") && !ts.endsWith("\n")) {
			ts = ts.concat("\n");
		}
		int fs = getItemFontSize(seriesIndex & 0xffff, true);
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
		FillStyle tStyle = ChartColors.toFillStyle(StyleUtil.createStyledNode(fs,
				chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo));
		// Without an explicit size the symbol and padding come off the label width, e.g. 130 - (4
		// + 10 + 2 + 1) = 113 with padding 4 and symbolWidth 10.
		if (getWidthRatio() == -1.0F && getHeightRatio() == -1.0F) {
			textWidth -= itemPadding + symbolWidth + itemPadding / 2 + 1;
		}
		float[] textBounds = ChartColors.measureChars(ts.toCharArray(), tStyle, metrics, textWidth, textHeight, false,
				0, 0, true);
		ci.seriesIndex = seriesIndex & 0xffff;
		ci.label = ChartColors.wrapText(ts, textBounds);
		// The extra pixel on the measured width keeps the last glyph inside the entry's bounds
		// after truncation to int.
		ci.baseSize.setSize((int) textBounds[0] + 1, (int) textBounds[1]);
		target.add(ci);
		return ci;
	}
	
	/**
	 * Builds an entry from the series name returned by formatSeriesLabel, hidden when the series
	 * attribute -181 is 0, and measured and wrapped like createTextItem; the full series id is
	 * kept on the entry.
	 */
	private ChartShapeModel createSeriesItem(Vector target, int n, int[] bunch, int ml, int sl2) {
		ChartShapeModel ci = new ChartShapeModel(this);
		if (CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[n], -181) == 0) {
			ci.setVisible(false);
		}
		int textWidth = computeTextWidth();
		int textHeight = computeTextHeight();
		String ts = chart.formatSeriesLabel(bunch[n], 0, false, true);
		if (ts == null) {
			ts = "";
		}
		if (!ts.endsWith("\r") && !ts.endsWith("\n")) {
			ts = ts.concat("\n");
		}
		int fs = getItemFontSize(bunch[n], true);
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
		FillStyle tStyle = ChartColors.toFillStyle(StyleUtil.createStyledNode(fs,
				chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo));
		if (getWidthRatio() == -1.0F && getHeightRatio() == -1.0F) {
			textWidth -= itemPadding + symbolWidth + itemPadding / 2 + 1;
		}
		float[] textBounds = ChartColors.measureChars(ts.toCharArray(), tStyle, metrics, textWidth, textHeight, false,
				0, 0, true);
		ci.seriesIndex = bunch[n];
		ci.label = ChartColors.wrapText(ts, textBounds);
		ci.baseSize.setSize((int) textBounds[0] + 1, (int) textBounds[1]);
		target.add(ci);
		return ci;
	}
	
	/**
	 * Layout variant for value-axis band legends: row spacing is 0.6 of the font size instead of
	 * lineHeight, and the entries come from layoutTrendItems.
	 */
	public void relayout() {
		rowHeight = 0;
		itemWidth = 0;
		maxTextWidth = 0;
		int ai1 = computeFontSize();
		itemSpacing = (int) (ai1 * 0.6);
		lineHeight = (int) (ai1 * 0.8);
		symbolWidth = lineHeight;
		layoutTrendItems(items);
		symbolWidth += 2;
		updateLayout();
	}
	
	/**
	 * Returns early and leaves items untouched when the chart has no value axis or the axis has no
	 * labels.
	 */
	private void layoutTrendItems(Vector target) {
		AxisDescriptor axis = chart.getAuxHandles().getValueAxis();
		if (axis == null) {
			return;
		}
		Vector tItems = new Vector();
		boolean horizontal = isHorizontal();
		boolean canvasOnFull = getWidthRatio() != -1.0F || getHeightRatio() != -1.0F;
		int maxWidth = itemPadding;
		int count = 0;
		int result = getPreferredWidth();
		int pv = getPreferredHeight();
		int textWidth = computeTextWidth();
		int textHeight = computeTextHeight();
		int ow = chart.getChartWidth();
		Vector ata = axis.getLabels();
		if (ata == null || ata.size() == 0) {
			return;
		}
		int size = ata.size();
		int valTup = 0;
		int bunchLen = size;
		// Without the last label, both the band count and the column limit drop by one; with
		// labels "0", "10", "20" kept, the entries are "0-10" and "10-20" and lastGroup is 1.
		if (!axis.includesLast()) {
			size--;
			bunchLen--;
		}
		lastGroup = size - 2;
		String pre = ((TextLabel) ata.get(valTup)).getText();
		String ts = pre == null ? "" : pre;
		if (ts.endsWith("\r") || ts.endsWith("\n")) {
			ts = ts.substring(0, ts.length() - 1);
		}
		// each entry spans two neighbouring axis labels
		for (int n = valTup + 1; n < bunchLen; n++) {
			// Each label's trailing line break is stripped before it is joined to its neighbour
			// with a hyphen.
			String ne = ((TextLabel) ata.get(n)).getText();
			String tsne = ne == null ? "" : ne;
			if (tsne.endsWith("\r") || tsne.endsWith("\n")) {
				tsne = tsne.substring(0, tsne.length() - 1);
			}
			// count rises even for hidden entries, so an entry's index always matches its band's
			// position among the axis labels.
			ChartShapeModel ci = createLabelItem(tItems, count++, ts + "-" + tsne, textWidth, textHeight);
			ts = tsne;
			if (!ci.isVisible()) {
				continue;
			}
			if (ci.baseSize.height > rowHeight) {
				rowHeight = ci.baseSize.height;
			}
			int w2 = ci.baseSize.width;
			if (w2 > maxTextWidth) {
				maxTextWidth = w2;
			}
			itemWidth = symbolWidth + maxTextWidth + itemPadding / 2;
			if (canvasOnFull) {
				columnCount = result / itemWidth;
				if (columnCount == 0) {
					columnCount = 1;
				}
				maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
				if (result > maxWidth) {
					columnCount = size;
				}
				rowCount = count / columnCount;
				if (count % columnCount > 0) {
					rowCount++;
				}
				// As in the other builders, the loop stops once the rows exceed the available
				// height, but the entry that overflowed is kept.
				if (rowCount * rowHeight > pv && count >= rowCount * columnCount) {
					break;
				}
			} else if (horizontal) {
				if (count * rowHeight > textHeight) {
					break;
				}
			} else {
				int width = itemWidth + itemPadding;
				maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
				if (maxWidth > ow) {
					columnCount = ow * 14 / 15 / width;
					if (columnCount == 0) {
						columnCount = 1;
					}
					if (columnCount != 0) {
						if (count % columnCount > 0) {
							rowCount = count / columnCount + 1;
						} else {
							rowCount = count / columnCount;
						}
					}
					if (rowCount * rowHeight > textHeight && count >= rowCount * columnCount) {
						break;
					}
				}
			}
		}
		int itemCount = tItems.size();
		target.removeAllElements();
		int pos = getLegendPosition();
		// Positions other than 1 and 3 list the bands in reverse; at 1 or 3 a reversed axis also
		// reverses them, but the entries get back the indexes from the original order.
		if (pos != 3 && pos != 1) {
			for (int i = itemCount - 1; i >= 0; i--) {
				target.add((ChartShapeModel) tItems.get(i));
			}
			return;
		}
		if (axis.isReversed()) {
			for (int i = itemCount - 1; i >= 0; i--) {
				target.add((ChartShapeModel) tItems.get(i));
			}
			int[] cs = new int[itemCount];
			for (int i = 0; i < itemCount; i++) {
				cs[i] = ((ChartShapeModel) tItems.get(i)).getIndex();
			}
			for (int i = 0; i < itemCount; i++) {
				((ChartShapeModel) target.get(i)).seriesIndex = cs[i];
			}
			return;
		}
		for (int i = 0; i < itemCount; i++) {
			target.add((ChartShapeModel) tItems.get(i));
		}
	}
	
	/**
	 * Band entries are hidden when the per-item attribute 16225 is 1; unlike the text builders, no
	 * line break is appended and the width passed in is used unchanged.
	 */
	private ChartShapeModel createLabelItem(Vector target, int index, String s, int w, int h) {
		ChartShapeModel ci = new ChartShapeModel(this);
		if (CommonKit.read(chart.document, chart.chartIndex, 524288, index, 16225) == 1) {
			ci.setVisible(false);
		}
		int fs = getItemFontSize(index, true);
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
		FillStyle tStyle = ChartColors.toFillStyle(StyleUtil.createStyledNode(fs,
				chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo));
		float[] textBounds = ChartColors.measureChars(s.toCharArray(), tStyle, metrics, w, h, false, 0, 0, true);
		ci.seriesIndex = index;
		ci.label = ChartColors.wrapText(s, textBounds);
		ci.baseSize.setSize((int) textBounds[0] + 1, (int) textBounds[1]);
		target.add(ci);
		return ci;
	}
	
	/**
	 * Builds a trendline entry whose index moves the group id up by one, e.g. 0x00020001 becomes
	 * 0x00030001, so the upper half is always at least 1 and getTooltipRect and getLegendData
	 * subtract 1 to recover the series.
	 */
	private ChartShapeModel createValueItem(Vector target, int catIndex) {
		ChartShapeModel ci = new ChartShapeModel(this);
		if (!CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 851968, catIndex, -172), 0)) {
			ci.setVisible(false);
		}
		int textWidth = computeTextWidth();
		// The symbol width comes off the text width only when no size ratio is set, matching the
		// other entry builders.
		if (getWidthRatio() == -1.0F && getHeightRatio() == -1.0F) {
			textWidth = computeTextWidth() - symbolWidth;
		}
		int textHeight = computeTextHeight();
		char[] jc = ChartColors.getTrendlineName(chart, catIndex).toCharArray();
		int fs = getItemFontSize(((catIndex >> 16) + 1 << 16) + (catIndex & 0xffff), true);
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
		float[] textBounds = ChartColors.measureChars(jc, ChartColors.toFillStyle(StyleUtil.createStyledNode(fs,
				chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo)), metrics, textWidth, textHeight, false, 0,
				0, true);
		ci.seriesIndex = ((catIndex >> 16) + 1 << 16) + (catIndex & 0xffff);
		ci.label = ChartColors.wrapText(String.valueOf(jc), textBounds);
		ci.baseSize.setSize((int) textBounds[0] + 1, (int) textBounds[1]);
		target.add(ci);
		return ci;
	}
	
	/**
	 * Sets rowCount and columnCount for tvi visible entries in three modes: sized legend, one row
	 * or wrapped rows when isHorizontal is false, and a single column otherwise.
	 */
	private void arrangeColumns(boolean horizontal, int tvi) {
		if (getWidthRatio() != -1.0F || getHeightRatio() != -1.0F) {
			int result = getPreferredWidth();
			int distance = itemWidth + itemSpacing + 2;
			if (distance != 0) {
				// Cells are itemWidth plus itemSpacing plus 2 wide, fitted into the preferred
				// width minus padding.
				columnCount = (result - 2 * itemPadding) / distance;
			}
			if (columnCount == 0) {
				columnCount = 1;
			}
			// Uneven counts are balanced across rows: 5 entries in 4 columns give 2 rows, then
			// ceil(5 / 2) = 3 columns.
			if (tvi % columnCount != 0) {
				int getItemCountsOfPerRow = (int) Math.ceil((float) tvi / (tvi / columnCount + 1));
				columnCount = Math.min(columnCount, getItemCountsOfPerRow);
			}
			int maxWidth = 0;
			int rt = items.size();
			for (int i = 0; i < rt; i++) {
				ChartShapeModel ci = (ChartShapeModel) items.get(i);
				if (ci.isVisible()) {
					maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2;
				}
			}
			// If every entry fits side by side, all go on one row regardless of the cell count
			// above.
			if (result > maxWidth + 2 * itemPadding) {
				columnCount = tvi;
			}
			if (columnCount != 0) {
				rowCount = tvi / columnCount;
			}
			if (columnCount != 0 && tvi % columnCount > 0) {
				rowCount++;
			}
			return;
		}
		if (!horizontal) {
			int maxWidth = itemPadding;
			int distance = itemWidth + itemPadding;
			int rt = items.size();
			for (int i = 0; i < rt; i++) {
				ChartShapeModel ci = (ChartShapeModel) items.get(i);
				if (ci.isVisible()) {
					maxWidth += symbolWidth + ci.baseSize.width + itemPadding / 2 + itemPadding;
				}
			}
			int ow = chart.getChartWidth();
			// When the summed widths fit the chart width the legend is one row of tvi columns; a
			// zero chart width skips this and falls through to a column count of 1.
			if (ow != 0 && maxWidth - itemPadding <= ow) {
				rowCount = 1;
				columnCount = tvi;
				return;
			}
			// Otherwise the columns fill 14/15 of the chart width and are then rebalanced; 10
			// entries with width 300 and cell 60 give 4 columns, 3 rows, then 10 / 3 + 1 = 4
			// columns.
			columnCount = ow * 14 / 15 / distance;
			if (columnCount == 0) {
				columnCount = 1;
			}
			if (columnCount != 0) {
				if (tvi % columnCount > 0) {
					rowCount = tvi / columnCount + 1;
				} else {
					rowCount = tvi / columnCount;
				}
				if (tvi % rowCount > 0) {
					columnCount = tvi / rowCount + 1;
					return;
				}
				columnCount = tvi / rowCount;
			}
			return;
		}
		rowCount = tvi;
		columnCount = 1;
	}
	
	/**
	 * Reverses the entries inside each group boundary from groupStarts and appends those after the
	 * last group up to tvi, e.g. boundaries {3, 5} give order 2, 1, 0, 4, 3; the vector is
	 * replaced only when something was collected.
	 */
	private void reorderItems(int tvi) {
		int mt = chart.getOriginX();
		int sb = chart.getOriginY();
		// Charts with origin (1, 0), a series axis and bit 7 of the chart attribute set keep their
		// order untouched.
		if (mt == 1 && sb == 0 && chart.getAuxHandles().getSeriesAxis() != null && CommonKit.isBitSet(
				CommonKit.read(chart.document, chart.chartIndex, 131072, 0, 29, -140), 7)) {
			return;
		}
		if (useAltLayout || mt == 1 && sb == 0) {
			Vector tItems = new Vector();
			int nGroups = groupStarts.length;
			int lastCut = 0;
			for (int g = 0; g < nGroups; g++) {
				int cut = groupStarts[g];
				for (int i = cut - 1; i >= lastCut; i--) {
					tItems.add((ChartShapeModel) items.get(i));
				}
				lastCut = cut;
				if (g == nGroups - 1) {
					for (int i = lastCut; i < tvi; i++) {
						tItems.add((ChartShapeModel) items.get(i));
					}
				}
			}
			if (tItems.size() > 0) {
				items = tItems;
			}
		}
	}
	
	/**
	 * Computes the legend's natural size, stores it in boundsSize, clamps it to the text box as
	 * the preferred size, then places the legend by position inside the chart.
	 */
	public void updateSize(boolean horizontal) {
		int w = 0;
		int h = 0;
		int ow = chart.getChartWidth();
		int oh = chart.getChartHeight();
		int boundWidth;
		int boundHeight;
		// For a single column, each visible entry among the first countVisibleItems adds a row and
		// a gap, less one gap: 3 rows of 20 with gap 8 give 76, plus padding on both sides.
		if (horizontal) {
			int maxWidth = itemWidth;
			int rt = countVisibleItems();
			for (int i = 0; i < rt; i++) {
				if (((ChartShapeModel) items.get(i)).isVisible()) {
					h = h + rowHeight + itemSpacing;
				}
			}
			int contentHeight = h - itemSpacing;
			boundWidth = maxWidth + 2 * itemPadding;
			boundHeight = contentHeight + 2 * itemPadding;
			boundsSize[0] = boundWidth;
			boundsSize[1] = boundHeight;
		} else {
			// A single row sums each visible entry's width, plus 50 pixels for origin 13 with
			// origin Y 2; several rows use columnCount full cells.
			if (rowCount == 1 && !horizontal) {
				if (chart.getOriginX() == 13 && chart.getOriginY() == 2) {
					w += 50;
				}
				int rt = items.size();
				for (int i = 0; i < rt; i++) {
					ChartShapeModel ci = (ChartShapeModel) items.get(i);
					if (ci.isVisible()) {
						int extra = 0;
						w += symbolWidth + ci.baseSize.width + itemPadding / 2;
					}
				}
			} else {
				for (int i = 0; i < columnCount; i++) {
					w += itemWidth;
				}
			}
			for (int r = 0; r < rowCount; r++) {
				h += rowHeight;
			}
			boundWidth = w + (columnCount - 1) * itemPadding + 2 * itemPadding;
			int pieFamily = chart.getOriginX() == 13 && chart.getOriginY() == 2 ? 1 : 0;
			// Multi-row legends, apart from that origin pair, reserve one more padding-plus-1 gap
			// than rows; the others reserve one padding per row plus one.
			if (rowCount != 1 && pieFamily == 0) {
				boundHeight = h + (rowCount + 2) * (itemPadding + 1);
			} else {
				boundHeight = h + (rowCount + 1) * itemPadding;
			}
			// A width reaching the chart width is cut by two twenty-fifths of it, and anything
			// above 90% loses one padding, e.g. 520 on a 500-pixel chart becomes 460, then 456.
			if (boundWidth >= ow) {
				boundWidth = ow - 2 * (ow / wrapSize);
			}
			if (boundWidth > (int) (ow * 0.9)) {
				boundWidth -= itemPadding;
			}
			boundsSize[0] = boundWidth;
			boundsSize[1] = boundHeight;
		}
		int position = getLegendPosition();
		int objW = computeTextWidth();
		int objH = computeTextHeight();
		// The preferred size is the natural size capped by computeTextWidth and computeTextHeight,
		// so a long legend is cut off rather than overflowing the chart.
		int prefWidth = boundWidth > objW ? objW : boundWidth;
		int prefHeight = boundHeight > objH ? objH : boundHeight;
		setPreferredWidth(prefWidth);
		setPreferredHeight(prefHeight);
		// The title's preferred size counts only when an owner exists and the title mode is 0.
		int trendTitleSize = chart.getOwner() != null && chart.getTitleMode() == 0
				? chart.getOwner().getPreferredHeight() : 0;
		int singleBoxTitleSize = chart.getOwner() != null && chart.getTitleMode() == 0
				? chart.getOwner().getPreferredWidth() : 0;
		// Position 4 places the legend at the right edge, vertically centred below the title; 1 at
		// the bottom centre; 5 at the left edge; 3 at the top centre; 2 at the top right; other
		// values leave the location unchanged.
		if (position == 4) {
			setWidth(ow - margin - getPreferredWidth());
			setHeight(trendTitleSize + (oh - trendTitleSize) / 2 - getPreferredHeight() / 2);
		} else if (position == 1) {
			setWidth(ow / 2 - getPreferredWidth() / 2);
			setHeight(oh - margin - getPreferredHeight() - 1);
		} else if (position == 5) {
			setWidth(margin);
			setHeight(trendTitleSize + (oh - trendTitleSize) / 2 - getPreferredHeight() / 2);
		} else if (position == 3) {
			if (chart.getOwner() != null) {
				setWidth(ow / 2 - getPreferredWidth() / 2);
				setHeight(margin * 2 + trendTitleSize);
			} else {
				setWidth(ow / 2 - getPreferredWidth() / 2);
				setHeight(margin);
			}
		} else if (position == 2) {
			setWidth(ow - margin - getPreferredWidth());
			setHeight(trendTitleSize + margin);
		}
	}
	
	/**
	 * Without a size ratio, entries are placed from the padding corner either as one row of
	 * varying widths or as a grid of equal cells; a sized legend goes to positionGrid.
	 */
	private void positionItems(boolean horizontal, int tvi) {
		if (getWidthRatio() == -1.0F && getHeightRatio() == -1.0F) {
			if (columnCount == 0) {
				return;
			}
			int x = itemPadding;
			int y = itemPadding;
			int w = itemWidth;
			int h = rowHeight;
			Vector xStore = new Vector();
			// a single row keeps the width of each item
			if (rowCount == 1 && !horizontal) {
				// xStore holds, for each visible entry, the width of the visible entry before it,
				// starting with 0; with origin 13 and origin Y 2 those widths include 50 divided
				// by the entry count.
				int size = items.size();
				xStore.add(Integer.toString(0));
				for (int i = 0; i < size; i++) {
					if (((ChartShapeModel) items.get(i)).isVisible()) {
						int extra = 0;
						if (chart.getOriginX() == 13 && chart.getOriginY() == 2) {
							extra = 50 / size;
						}
						ChartShapeModel ci = (ChartShapeModel) items.get(i);
						w = symbolWidth + ci.baseSize.width + itemPadding / 2 + extra;
						xStore.add(Integer.toString(w));
					}
				}
			}
			int cx = 0;
			int colWidth = 0;
			int r = -1;
			int size = items.size();
			// In the single row each entry starts after the previous ones and a padding gap, e.g.
			// widths 50 and 60 start at 4 and 4 + 50 + 4 = 58.
			for (int i = 0; i < size; i++) {
				ChartShapeModel ci = (ChartShapeModel) items.get(i);
				if (ci.isVisible()) {
					if (ci.isVisible()) {
						r++;
					}
					if (rowCount == 1 && !horizontal) {
						colWidth = Integer.parseInt((String) xStore.get(r));
						w = symbolWidth + ci.baseSize.width + itemPadding / 2;
					}
					if (rowCount == 1 && !horizontal) {
						if (r == 0) {
							cx += colWidth;
						} else {
							cx += colWidth + itemPadding;
						}
					} else {
						// In a grid, columns are itemWidth plus padding apart and rows rowHeight
						// plus itemSpacing apart.
						cx = r % columnCount * (w + itemPadding);
					}
					int finalx = x + cx;
					int finaly = y + r / columnCount * (h + itemSpacing);
					ci.origin.setLocation(finalx, finaly);
					ci.size.setSize(w, h);
					ci.pivot.setLocation(finalx, finaly);
					// offset is where the text starts, right after the symbol and half a padding;
					// pivot and origin mark the symbol's corner.
					ci.offset.setLocation(finalx + symbolWidth + itemPadding / 2, finaly);
					ci.getBounds().setBounds(finalx, finaly, symbolWidth + ci.baseSize.width + itemPadding / 2, h);
				}
			}
			return;
		}
		positionGrid(tvi);
	}
	
	/**
	 * Places entries inside an explicitly sized legend; nothing happens when the preferred width
	 * or height is 0.
	 */
	private void positionGrid(int tvi) {
		int ph = getPreferredWidth();
		int pv = getPreferredHeight();
		if (ph == 0 || pv == 0) {
			return;
		}
		int w = itemWidth;
		int h = rowHeight;
		int tX = 0;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			if (ci.isVisible()) {
				tX += symbolWidth + ci.baseSize.width + itemPadding / 2;
			}
		}
		// In one row, the space left over after all entries is split into columnCount + 1 equal
		// gaps, and initX is one of those gaps.
		int initX = 0;
		if (rowCount == 1) {
			int allSpacing = ph - tX;
			if (columnCount >= 1) {
				initX = allSpacing / (columnCount + 1);
			}
		}
		Vector xStore = new Vector();
		if (rowCount == 1) {
			for (int i = 0; i < size; i++) {
				ChartShapeModel achieved = (ChartShapeModel) items.get(i);
				if (i == 0) {
					xStore.add(Integer.toString(initX));
				} else {
					ChartShapeModel pre = (ChartShapeModel) items.get(i - 1);
					w = symbolWidth + pre.baseSize.width + itemPadding / 2;
					xStore.add(Integer.toString(w));
				}
			}
		}
		int currentX = 0;
		int cw = 0;
		int r = -1;
		for (int i = 0; i < size; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			if (!ci.isVisible()) {
				continue;
			}
			if (ci.isVisible()) {
				r++;
			}
			// In a multi-row grid w stays itemWidth, so entries are skipped while it is 0.
			if (w == 0) {
				continue;
			}
			if (rowCount == 1) {
				cw = Integer.parseInt((String) xStore.get(r));
				w = symbolWidth + ci.baseSize.width + itemPadding / 2;
			}
			// In a grid each column gets an equal share of the preferred width and the entry is
			// centred in it, never closer than one padding to the column's edge.
			int initXStrLen = (ph / columnCount - w) / 2;
			if (initXStrLen < itemPadding) {
				initXStrLen = itemPadding;
			}
			if (rowCount == 1) {
				if (r == 0) {
					currentX += cw;
				} else {
					currentX = currentX + cw + initX;
				}
			} else {
				currentX = r % columnCount * (ph / columnCount);
			}
			if (rowCount == 1) {
				initXStrLen = itemPadding;
			}
			int x = initXStrLen + currentX;
			// Rows are centred vertically in the same way and spaced by the inner height over the
			// row count, at least one row: height 100, 2 rows, entry 20 and padding 4 give tops 15
			// and 15 + 46 = 61.
			int initYStrlen = (pv / rowCount - h) / 2;
			if (initYStrlen < itemPadding) {
				initYStrlen = itemPadding - 2;
			}
			int dropLineHeight = (pv - 2 * itemPadding) / rowCount;
			if (dropLineHeight < h) {
				dropLineHeight = h;
			}
			int y = initYStrlen + r / columnCount * dropLineHeight;
			ci.origin.setLocation(x, y);
			ci.size.setSize(w, h);
			ci.pivot.setLocation(x, y);
			ci.offset.setLocation(x + symbolWidth + itemPadding / 2, y);
			CompositeFontMetrics metrics = ChartColors.getFontMetrics(getItemFontSize(i, true), chart.document);
			// offsetClipY is the baseline minus the ascent relative to the entry top, e.g. 16 - 4
			// - 12 = 0, and the bounds grow by twice it.
			int offsetClipY = (int) ((ci.offset.y + fontHeight - fontDescent) * 1.0) - metrics.getAscent() - y;
			ci.getBounds().setBounds(x, y, symbolWidth + ci.baseSize.width + itemPadding / 2,
					ci.baseSize.height + 2 * offsetClipY);
		}
	}
	
	/**
	 * Uses the same origin clamping as handleClick; on the first entry containing the point it
	 * sets tooltipText and returns that entry's rectangle in view coordinates, otherwise an empty
	 * rectangle.
	 */
	public Rectangle getTooltipRect(Point pos, boolean isToolCursorOverTheSeries) {
		Rectangle bounds = new Rectangle();
		int ox = getViewWidth();
		int oy = getViewHeight();
		if (ox < 0) {
			ox = 3;
		}
		if (oy < 0) {
			oy = 3;
		}
		if (ox + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {
			ox = chart.getWidthPixels() - getViewPreferredWidth() - 3;
		}
		if (oy + getViewPreferredHeight() > chart.getHeightPixels()) {
			oy = chart.getHeightPixels() - getViewPreferredHeight() - 3;
		}
		int x = pos.x - ox;
		int y = pos.y - oy;
		int nLabel = items.size();
		for (int i = 0; i < nLabel; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			Rectangle b = ci.getScaledBounds();
			if (b.contains(x, y)) {
				// the upper half of the index marks a trendline entry
				if (ci.seriesIndex >> 16 > 0) {
					// The label of series (upper half - 1) is cut to 50 characters plus "...",
					// followed by a fixed suffix and the 1-based trendline number from the lower
					// half.
					String tooltipTemp = chart.getSeriesLabel((ci.seriesIndex >> 16) - 1);
					if (tooltipTemp.length() > 50) {
						tooltipTemp = tooltipTemp.substring(0, 50).concat("...");
					}
					tooltipText = tooltipTemp + " " + "\u8d8b\u52bf\u7ebf" + " " + ((ci.seriesIndex & 0xffff) + 1);
				} else {
					// Types 3 and 13, or a cursor already over the series, show only the 1-based
					// entry number; other types show the series label, cut to 50 characters.
					int type = chart.getOriginX();
					if (type != 3 && type != 13 && !isToolCursorOverTheSeries) {
						tooltipText = chart.getSeriesLabel(ci.seriesIndex);
						if (tooltipText != null && tooltipText.length() > 50) {
							tooltipText = tooltipText.substring(0, 50).concat("...");
						}
					} else {
						tooltipText = Integer.toString(ci.seriesIndex + 1);
					}
				}
				bounds.x += b.x + ox;
				bounds.y += b.y + oy;
				bounds.width = b.width;
				bounds.height = b.height;
				break;
			}
		}
		return bounds;
	}
	
	/**
	 * Tests only the symbol sample of each entry, vertically centred in its bounds and multiplied
	 * by the chart scale; the shared rectangle's values are copied into a new one before
	 * returning.
	 */
	public Rectangle getItemRect(Point pos) {
		Rectangle bounds = new Rectangle();
		int ox = getViewWidth();
		int oy = getViewHeight();
		if (ox < 0) {
			ox = 3;
		}
		if (oy < 0) {
			oy = 3;
		}
		if (ox + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {
			ox = chart.getWidthPixels() - getViewPreferredWidth() - 3;
		}
		if (oy + getViewPreferredHeight() > chart.getHeightPixels()) {
			oy = chart.getHeightPixels() - getViewPreferredHeight() - 3;
		}
		int x = pos.x - ox;
		int y = pos.y - oy;
		int nLabel = items.size();
		for (int i = 0; i < nLabel; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			Rectangle b = ci.getBounds();
			Rectangle t2 = ChartColors.sharedRect;
			t2.setBounds((int) (ci.origin.x * chart.getScaleX()),
					(int) ((ci.origin.y + b.height / 2 - lineHeight / 2) * chart.getScaleY()),
					(int) (symbolWidth * chart.getScaleX()), (int) (lineHeight * chart.getScaleY()));
			if (t2.contains(x, y)) {
				bounds.x += t2.x + ox;
				bounds.y += t2.y + oy;
				bounds.width = t2.width;
				bounds.height = t2.height;
				break;
			}
		}
		return bounds;
	}
	
	public String getTooltipText() {
		return tooltipText;
	}
	
	/**
	 * Raw stored position; updateSize handles values 1 to 5 and setPosition accepts 0 to 5.
	 */
	public int getLegendPosition() {
		return CommonKit.read(chart.document, chart.chartIndex, 458752, 16220);
	}
	
	/**
	 * Index into the fill attribute table that draw and getFillStyleMap read with table 268435479;
	 * setTextFormat writes the same key.
	 */
	@Override
	public int getFillIndex() {
		return CommonKit.read(chart.document, chart.chartIndex, 458752, 19);
	}
	
	/**
	 * Index into the line attribute table read with table 268435487 by draw, getLineStyleMap and
	 * getLineStyle.
	 */
	@Override
	public int getLineIndex() {
		return CommonKit.read(chart.document, chart.chartIndex, 458752, 27);
	}
	
	/**
	 * Uses the smaller of the chart's two scales, but since ischk is true getScaledFontSize
	 * replaces it with 1 unless it falls back to computeLength or auto-scaled fonts.
	 */
	public int getItemFontSize(int seriesIndex, boolean ischk) {
		float xScale = chart.getScaleX();
		float yScale = chart.getScaleY();
		return getScaledFontSize(seriesIndex, ischk, xScale < yScale ? xScale : yScale);
	}
	
	/**
	 * Resolves the item's font index, else the legend's; with neither, the chart computes a
	 * default length, otherwise the index is scaled through ChartAccess.scaledStyleIndex.
	 */
	public int getScaledFontSize(int seriesIndex, boolean ischk, float scale) {
		int itemFont = CommonKit.read(chart.document, chart.chartIndex, 524288, seriesIndex, 10);
		int idx = itemFont == -1 ? CommonKit.read(chart.document, chart.chartIndex, 458752, 10) : itemFont;
		if (idx == -1) {
			return chart.computeLength(ischk, scale, true, 2);
		}
		scale = ischk ? 1.0F : scale;
		// Auto-scaled fonts use the zoom times 0.78125, so a zoom of 1.28 gives 1.0.
		if (chart.isAutoScaleFont()) {
			return ChartAccess.scaledStyleIndex(chart, chart.getZoomScale() * 0.78125F, idx, 2);
		}
		int fsize;
		// A font index value of 0 applies only the given scale; any other value also multiplies it
		// by the chart zoom.
		if (getItemFontIndex(seriesIndex) == 0) {
			fsize = ChartAccess.scaledStyleIndex(chart, scale, idx, 2);
		} else {
			fsize = ChartAccess.scaledStyleIndex(chart, chart.getZoomScale() * scale, idx, 2);
		}
		return fsize;
	}
	
	/**
	 * Integer.MAX_VALUE marks an item with no attribute of its own, in which case the legend-level
	 * value is used.
	 */
	public int getItemFontIndex(int seriesIndex) {
		int value = CommonKit.getItemAttr(chart.document, chart.chartIndex, 524288, seriesIndex, -183, false);
		return value == Integer.MAX_VALUE ? CommonKit.read(chart.document, chart.chartIndex, 458752, -184) : value;
	}
	
	@Override
	public boolean isTitleVisible() {
		// Bit 3 of the chart attribute -197; setTitleVisible writes this bit, and setPosition
		// overwrites it as well.
		if ((CommonKit.read(chart.document, chart.chartIndex, 196608, -197) >> 3 & 1) == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a level-by-tuple table of text indexes; null when either text table is missing or
	 * there is only one level, which keeps isConcat false in the callers.
	 */
	private int[][] buildTextIndexer(int tupleSize) {
		String[][] labels = chart.getTextTableAlt();
		String[][] strings = chart.getTextTable();
		if (labels == null || strings == null || strings.length == 1) {
			return null;
		}
		int seriesCount = strings.length;
		int[][] textIndexer = new int[seriesCount][tupleSize];
		for (int s = seriesCount - 1; s >= 0; s--) {
			if (strings[s] == null) {
				continue;
			}
			int lastDataI = 0;
			int categoryCount = strings[s].length;
			// Tuples past a level's length get -1, which the concatenation loops treat as "no text
			// at this level".
			for (int c = 0; c < tupleSize; c++) {
				if (c >= categoryCount) {
					textIndexer[s][c] = -1;
				} else {
					// A null text falls back to the alternate table's entry for the same position
					// before testing whether it is empty.
					String catText = strings[s][c];
					if (catText == null && c < labels[s].length) {
						catText = labels[s][c];
					}
					if (s > 0) {
						// empty labels of an upper level repeat the last named one
						if (catText != null && catText.length() != 0) {
							// lastDataI starts at 0 for each level, so blanks before the first
							// named label point at index 0; e.g. "North", blank, "South" map to 0,
							// 0, 2.
							lastDataI = c;
							textIndexer[s][c] = lastDataI;
						} else {
							textIndexer[s][c] = lastDataI;
						}
					} else {
						textIndexer[s][c] = c;
					}
				}
			}
		}
		return textIndexer;
	}
	
	/**
	 * Same shape as buildTextIndexer, but every level maps each tuple straight to its own index,
	 * so blank labels are not filled in from earlier ones.
	 */
	private int[][] buildTextIndexerAlt(int tupleSize) {
		String[][] labels = chart.getTextTableAlt();
		String[][] strings = chart.getTextTable();
		if (labels == null || strings == null || strings.length == 1) {
			return null;
		}
		int seriesCount = strings.length;
		int[][] textIndexer = new int[seriesCount][tupleSize];
		for (int s = seriesCount - 1; s >= 0; s--) {
			if (strings[s] == null) {
				continue;
			}
			int categoryCount = strings[s].length;
			for (int c = 0; c < tupleSize; c++) {
				if (c >= categoryCount) {
					textIndexer[s][c] = -1;
				} else {
					if (strings[s][c] == null && c < labels[s].length) {
						String catText = labels[s][c];
					}
					if (s > 0) {
						textIndexer[s][c] = c;
					} else {
						textIndexer[s][c] = c;
					}
				}
			}
		}
		return textIndexer;
	}
	
	/**
	 * Releases each entry and clears its slot, then drops the vector; findItemById copes with the
	 * null that remains, so it can still run afterwards.
	 */
	public void dispose() {
		if (items != null) {
			int n = items.size();
			for (int i = 0; i < n; i++) {
				((ChartShapeModel) items.get(i)).release();
				ChartShapeModel item = null;
				items.set(i, item);
			}
			items = null;
		}
		if (styleSettings != null) {
			styleSettings.clearColor();
			styleSettings = null;
		}
	}
	
	/**
	 * Ignores values outside 0 to 5; position 0 clears title bit 3, any other position sets it, 1
	 * and 3 store 0 in the orientation key, 2, 4 and 5 store 1, and 0 leaves it unchanged.
	 */
	@Override
	public void setPosition(int position) {
		if (position < 0 || position > 5) {
			return;
		}
		int ldata = CommonKit.read(chart.document, chart.chartIndex, 196608, -197);
		CommonKit.setAttribute(chart.document, chart.chartIndex, 196608, -197, CommonKit.setBit(ldata, position != 0, 3));
		CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, 16220, position);
		if (position != 1 && position != 3) {
			if (position == 4 || position == 2 || position == 5) {
				CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, 16225, 1);
			}
		} else {
			CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, 16225, 0);
		}
	}
	
	@Override
	public int getPosition() {
		return getLegendPosition();
	}
	
	/**
	 * Accepts only CharacterStyle; the style becomes an attribute-table index stored under key 10,
	 * the key that computeFontSize and getScaledFontSize read.
	 */
	@Override
	public void setFontAttributes(FontAttributes attr) {
		if (!(attr instanceof CharacterStyle)) {
			return;
		}
		int idx = StyleUtil.measureText((CharacterStyle) attr, chart.document.getBinder().getAttrTable());
		CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, 10, idx);
	}
	
	@Override
	public FontAttributes getFontAttributes() {
		// An unset legend font falls back to the document's default attribute index.
		int idx = CommonKit.read(chart.document, chart.chartIndex, 458752, 10);
		if (idx == -1) {
			idx = CommonKit.getDefaultAttr(chart.document);
		}
		return StyleUtil.createDefaultStyle(idx, chart.document.getBinder().getAttrTable());
	}
	
	/**
	 * Refreshes the cached LineStyle from the four line sub-values on each call, so the returned
	 * object always reflects the document at the time of the call.
	 */
	@Override
	public LegendStyle getLineStyle() {
		if (styleSettings == null) {
			styleSettings = new LineStyle();
		}
		styleSettings.setPattern(CommonKit.read(chart.document, chart.chartIndex, 458752, 27, -155));
		styleSettings.setWeight(CommonKit.read(chart.document, chart.chartIndex, 458752, 27, -154));
		styleSettings.setWidth(CommonKit.read(chart.document, chart.chartIndex, 458752, 27, -153));
		styleSettings.setColor(ColorUtil.getColor(CommonKit.read(chart.document, chart.chartIndex, 458752, 27, -151)));
		return styleSettings;
	}
	
	/**
	 * A null style is ignored; each of the four values is written as a sub-value of line key 27,
	 * the same key getLineStyle reads.
	 */
	@Override
	public void setLineStyle(LegendStyle style) {
		if (style == null) {
			return;
		}
		CommonKit.setSubValue(chart.document, chart.chartIndex, 458752, 27, -155, style.getPattern());
		CommonKit.setSubValue(chart.document, chart.chartIndex, 458752, 27, -154, style.getWeight());
		CommonKit.setSubValue(chart.document, chart.chartIndex, 458752, 27, -153, style.getWidth());
		CommonKit.setSubValue(chart.document, chart.chartIndex, 458752, 27, -151, style.getColor().getRGB());
	}
	
	/**
	 * Only FormatAttributes are accepted; the resulting attribute index is stored under key 19,
	 * the fill index that draw paints the legend background from.
	 */
	@Override
	public void setTextFormat(AttributeSink attr) {
		if (!(attr instanceof FormatAttributes)) {
			return;
		}
		int idx = StyleUtils.applyDefaultStyle((FormatAttributes) attr, chart.document.getBinder().getAttrTable());
		CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, 19, idx);
	}
	
	@Override
	public AttributeSink getTextFormat() {
		int idx = CommonKit.read(chart.document, chart.chartIndex, 458752, 19);
		return StyleUtils.readDefaultStyle(chart.document.getBinder().getAttrTable(), idx);
	}
	
	/**
	 * Reads the fill attributes at key 19 into the supplied object rather than building new ones.
	 */
	public AttributeSink resolveTextFormat(FormatAttributes attr) {
		int idx = CommonKit.read(chart.document, chart.chartIndex, 458752, 19);
		return StyleUtils.readStyleInto(chart.document.getBinder().getAttrTable(), 268435479, idx, null, attr, 2);
	}
	
	@Override
	public boolean isWrapEnabled() {
		// Bit 1 of the legend attribute -185; setWrapEnabled changes only that bit, keeping the
		// others.
		if ((CommonKit.read(chart.document, chart.chartIndex, 458752, -185) >> 1 & 1) == 1) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setWrapEnabled(boolean wrap) {
		int ldata = CommonKit.read(chart.document, chart.chartIndex, 458752, -185);
		CommonKit.setAttribute(chart.document, chart.chartIndex, 458752, -185, CommonKit.setBit(ldata, wrap, 1));
	}
	
	/**
	 * Linear search comparing each entry's getIndex with the requested value; null entries are
	 * skipped and null is returned when nothing matches.
	 */
	@Override
	public LegendEntryModel findItemById(int seriesIndex) {
		if (items == null) {
			return null;
		}
		int nLegendItems = items.size();
		if (seriesIndex < 0 && seriesIndex >= nLegendItems) {
			return null;
		}
		for (int i = 0; i < nLegendItems; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			if (ci != null && ci.getIndex() == seriesIndex) {
				return ci;
			}
		}
		return null;
	}
	
	@Override
	public void setTitleVisible(boolean visible) {
		int ldata = CommonKit.read(chart.document, chart.chartIndex, 196608, -197);
		CommonKit.setAttribute(chart.document, chart.chartIndex, 196608, -197, CommonKit.setBit(ldata, visible, 3));
	}
	
	/**
	 * Showing selects edit mode 2 and hiding selects -1; both reset the selected index to 0.
	 */
	@Override
	public void setShowLegend(boolean show) {
		if (show) {
			chart.setEditMode(2);
		} else {
			chart.setEditMode(-1);
		}
		chart.setSelectedIndex(0);
	}
	
	@Override
	public boolean isLegendMode() {
		if (chart.getSelectMode() == 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the height as a fraction of the chart's pixel height in the height-ratio key, e.g.
	 * 100 pixels on a 400-pixel chart stores 0.25, then flushes the chart.
	 */
	@Override
	public void setHeightInPoints(double height) {
		double pixels = Utilities.pointToPixel((float) height);
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16224, (float) (pixels / getChart().getHeightPixels()));
		getChart().flush();
	}
	
	/**
	 * Reports the size of the current bounds, which can differ from a ratio just set until the
	 * chart lays out again.
	 */
	@Override
	public double getHeightInPoints() {
		return Utilities.pixelToPoint((float) getBounds().getHeight());
	}
	
	@Override
	public void setWidthInPoints(double length) {
		double pixels = Utilities.pointToPixel((float) length);
		CommonKit.setFloat(chart.document, chart.chartIndex, 458752, 16223, (float) (pixels / getChart().getWidthPixels()));
		getChart().flush();
	}
	
	@Override
	public double getWidthInPoints() {
		return Utilities.pixelToPoint((float) getBounds().getWidth());
	}
	
	/**
	 * Converts the stored scale back to points by multiplying it with the chart's pixel width.
	 */
	@Override
	public double getScaledWidthInPoints() {
		return Utilities.pixelToPoint(getScaleX() * getChart().getWidthPixels());
	}
	
	/**
	 * Inverse of getScaledWidthInPoints: the length is converted to pixels and divided by the
	 * chart width before it is stored.
	 */
	@Override
	public void setScaledWidthInPoints(double length) {
		setScaleX((float) ((double) Utilities.pointToPixel((float) length) / getChart().getWidthPixels()));
		getChart().flush();
	}
	
	@Override
	public double getScaledHeightInPoints() {
		return Utilities.pixelToPoint(getScaleY() * getChart().getHeightPixels());
	}
	
	@Override
	public void setScaledHeightInPoints(double length) {
		setScaleY((float) ((double) Utilities.pointToPixel((float) length) / getChart().getHeightPixels()));
		getChart().flush();
	}
	
	/**
	 * Returns 0 when no entry matches, the same value as a match on the first entry.
	 */
	public int getIndexOfItem(int seriesIndex) {
		int rt = items.size();
		for (int i = 0; i < rt; i++) {
			if (seriesIndex == ((ChartShapeModel) items.get(i)).seriesIndex) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Takes effect at the next layout call; existing positions are not recomputed.
	 */
	public void setItemPadding(int padding) {
		itemPadding = padding;
	}
	
	/**
	 * Stops counting as soon as a second visible entry is found.
	 */
	public boolean hasSingleVisibleItem() {
		int count = 0;
		int rt = items.size();
		for (int i = 0; i < rt; i++) {
			if (((ChartShapeModel) items.get(i)).isVisible()) {
				count++;
			}
			if (count > 1) {
				break;
			}
		}
		return count == 1;
	}
	
	/**
	 * Returns the natural width when the argument is true and the natural height otherwise, as
	 * last computed by updateSize before clamping.
	 */
	public int getLegendSize(boolean horizontal) {
		return horizontal ? boundsSize[0] : boundsSize[1];
	}

	/**
	 * getLegendData passes the style and auto-format indexes as the two arguments, so the border
	 * rule matches draw's; the map holds the -154 value as pattern, the RGB components and the
	 * width, or is null when no border applies.
	 */
	public HashMap getLineStyleMap(int plotWidth, int plotHeight) {
		int li = getLineIndex();
		int ls = CommonKit.read(chart.document, 268435487, li, -155);
		int linewidth = -1;
		float width = -1.0F;
		if (li >= 0 && ls > 1 || li < 0 && plotWidth < 0 && plotHeight < 0) {
			int wLineStyle;
			float flt;
			// Only line style 2 reads its pattern value and width from the document; other styles
			// use 1 and 1.0, and a value of 0 means no border.
			if (ls == 2) {
				wLineStyle = CommonKit.read(chart.document, 268435487, li, -154);
				flt = ChartColors.getLineWidth(chart.document, -1, li);
			} else {
				wLineStyle = 1;
				flt = 1.0F;
			}
			if (wLineStyle == 0) {
				return null;
			}
			Color lineColor = ChartColors.getLineColor(chart.document, -1, li, ls, -1, -1, -1, -1);
			HashMap lineStyle = new HashMap();
			lineStyle.put("pattern", wLineStyle);
			lineStyle.put("color", new int[] { lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue() });
			lineStyle.put("width", flt);
			return lineStyle;
		}
		return null;
	}

	/**
	 * Mirrors draw's background rule with plotHeight as the auto-format index and plotWidth as the
	 * style index; null when there is no fill to describe.
	 */
	public HashMap getFillStyleMap(int plotWidth, int plotHeight) {
		int fi = getFillIndex();
		int fi2 = CommonKit.read(chart.document, 268435479, fi, -210);
		Paint bgColor = null;
		if (plotHeight > 0 && fi2 == 0) {
			bgColor = BitFields.getBackground(plotHeight, 2, null);
		} else if (plotHeight < 0 && plotWidth < 0 && fi2 <= 0) {
			bgColor = Color.white;
		}
		if (fi2 <= 1 && bgColor == null) {
			return null;
		}
		if (fi2 == 1) {
			return null;
		}
		// Without a default background the fill is resolved as a paint over the legend box,
		// falling back to the window background colour.
		if (bgColor == null) {
			int x = getWidth3();
			int y = getHeight2();
			int w = getPreferredWidth();
			int h = getPreferredHeight();
			Rectangle2D bounds2D = new Rectangle2D.Double(x, y, w, h);
			bgColor = CellAttributes3.resolveTexturedPaint(chart.document.getBinder().getAttrTable(), 268435479, fi,
					bounds2D.getBounds(), false, null, 0, null);
			if (bgColor == null) {
				bgColor = UIConstants.WINDOW_BACKCOLOR;
			}
		}
		HashMap fillStyle = new HashMap();
		// Plain colours export their RGB components; gradients and textures are only flagged with
		// the "others" marker.
		if (bgColor instanceof Color) {
			fillStyle.put("pureColor", new int[] { ((Color) bgColor).getRed(), ((Color) bgColor).getGreen(),
					((Color) bgColor).getBlue() });
		} else {
			fillStyle.put("others", "others");
		}
		return fillStyle;
	}

	/**
	 * Exports the legend box, its border and fill, and one text map per visible entry plus, for
	 * most entries, one symbol map, with positions in chart coordinates obtained by adding the
	 * legend's location.
	 */
	public HashMap getLegendData() {
		int idx1 = CommonKit.getPaletteIndex(chart.document, chart.chartIndex);
		int idx2 = CommonKit.getStyleIndex(chart.document, chart.chartIndex);
		int idx3 = CommonKit.getColorIndex(chart.document, chart.chartIndex);
		int idx4 = CommonKit.getAutoFormatIndex(chart.document, chart.chartIndex);
		int x = getWidth3();
		int y = getHeight2();
		// Like paintItems, only the first countVisibleItems entries are exported.
		int rt = countVisibleItems();
		int isPie = chart.getOriginX() == 13 ? 1 : 0;
		int off1 = ChartUtil.getColorOffset(chart.document, chart.chartIndex);
		if (singleSeriesText) {
			off1 = chart.getItemCount() - 1;
		}
		int mt = chart.getOriginX();
		int sb = chart.getOriginY();
		int ns = ChartUtil.getGroupCount(chart.document, chart.chartIndex);
		int[] bunch = ChartUtil.getVisibleIds(chart.document, chart.chartIndex, 0);
		HashMap legendJsonObject = new HashMap();
		legendJsonObject.put("x", x);
		legendJsonObject.put("y", y);
		legendJsonObject.put("width", getPreferredWidth());
		legendJsonObject.put("height", getPreferredHeight());
		HashMap legendStyle = new HashMap();
		legendStyle.put("line", getLineStyleMap(idx2, idx4));
		legendStyle.put("fill", getFillStyleMap(idx2, idx4));
		legendJsonObject.put("legendStyle", legendStyle);
		ArrayList legendItemsText = new ArrayList();
		ArrayList legendItems = new ArrayList();
		// These values live outside the loop, so an entry that does not set one of them carries
		// over the value from the previous entry.
		int pattern = -1;
		Color color = null;
		float width = -1.0F;
		int markerType = -1;
		int markerSize = -1;
		int markerLineWidth = 0;
		Color markerLineColor = null;
		Color markerFillColor = null;
		for (int i = 0; i < rt; i++) {
			ChartShapeModel ci = (ChartShapeModel) items.get(i);
			if (!ci.isVisible()) {
				continue;
			}
			HashMap textitem = new HashMap();
			textitem.put("text", ci.label);
			HashMap textStyle = new HashMap();
			int fs = getScaledFontSize(ci.seriesIndex, false, 1.0F);
			CompositeFontMetrics metrics = ChartColors.getFontMetrics(fs, chart.document);
			FamilyFont fontAttr = (FamilyFont) metrics.getBaseFont();
			String fontName = fontAttr.getName();
			float fontSize = fontAttr.getSize();
			int fontStyle = fontAttr.getStyle();
			CharacterStyle labelStyle = StyleUtil.createStyledNode(fs, chart.document.getBinder().getAttrTable(),
					ChartAccess.borderInfo);
			Color fontColor;
			if (labelStyle != null && labelStyle.getForeground() != null) {
				fontColor = labelStyle.getForeground();
			} else {
				fontColor = Color.black;
			}
			textStyle.put("font_name", fontName);
			textStyle.put("font_size", fontSize);
			textStyle.put("font_style", fontStyle);
			textStyle.put("font_color", new int[] { fontColor.getRed(), fontColor.getGreen(), fontColor.getBlue() });
			textStyle.put("degree", 0);
			textitem.put("textStyle", textStyle);
			// The text position is the entry's text offset plus the legend's location, with y
			// moved from baseline to glyph top by subtracting the ascent.
			int textX = ci.offset.x + x;
			int textY = ci.offset.y + fontHeight - fontDescent - metrics.getAscent() + y;
			textitem.put("x", textX);
			textitem.put("y", textY);
			legendItemsText.add(textitem);
			HashMap series = new HashMap();
			int itemX = ci.pivot.x + x;
			int itemY = ci.pivot.y + fontHeight - fontDescent - lineHeight + y;
			int symbolW = symbolWidth;
			int symbolH = lineHeight;
			HashMap style1 = new HashMap();
			int c1 = ci.seriesIndex;
			if (isPie == 0) {
				if (c1 >> 16 > 0) {
					// trendline entry
					int lineIdx = CommonKit.read(chart.document, chart.chartIndex, 851968,
							((c1 >> 16) - 1 << 16) + (c1 & 0xffff), 76);
					// An unset or 0 line type gives an automatic black line of width 1, recoloured
					// and resized from the auto-format when a colour index exists; type 1, or a
					// zero pattern value, skips the symbol entry, so the two lists can differ in
					// length.
					int lineType = CommonKit.read(chart.document, 268435487, lineIdx, -155);
					if (lineType < 1) {
						itemY += lineHeight / 2;
						symbolW--;
						color = Color.black;
						width = 1.0F;
						if (idx3 >= 0) {
							color = BitFields.getTrendlineColor(idx4, ChartColors.getSeriesColor(
									idx2 < 0 && idx4 < 0 ? (c1 >> 16) - 1 + 8 : (c1 >> 16) - 1, off1, idx2, idx1, idx3));
							width = BitFields.getLineWidth(idx4);
						}
						pattern = 0;
						if (idx4 > 0) {
							pattern = BitFields.getLinePattern(idx4);
						}
					} else {
						if (lineType <= 1) {
							continue;
						}
						itemY += lineHeight / 2;
						symbolW -= 3;
						pattern = CommonKit.read(chart.document, 268435487, lineIdx, -154);
						if (pattern == 0) {
							continue;
						}
						color = ChartColors.getLineColor(chart.document, -1, lineIdx, lineType, -1, -1, -1, -1);
						width = ChartColors.getLineWidth(chart.document, -1, lineIdx);
					}
					HashMap line = new HashMap();
					line.put("pattern", pattern);
					line.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
					line.put("width", width);
					style1.put("line", line);
				} else {
					// Series entries start from the series' own line (72), fill (66) and marker
					// (30) indexes.
					int sl = CommonKit.read(chart.document, chart.chartIndex, 655360, c1, 16243);
					int ml = sl == -1 ? mt : sl >> 16;
					int sl2 = sl == -1 ? sb : sl & 0xffff;
					int lineIdx = CommonKit.read(chart.document, chart.chartIndex, 655360, c1, 72);
					int lineType = CommonKit.read(chart.document, 268435487, lineIdx, -155);
					int fillIdx = CommonKit.read(chart.document, chart.chartIndex, 655360, c1, 66);
					int fillType = CommonKit.read(chart.document, 268435479, fillIdx, -210);
					int markerIdx = CommonKit.read(chart.document, chart.chartIndex, 655360, c1, 30);
					if (lineType == -1 && ml == 4 && sl2 == 0) {
						lineType = 1;
					}
					// For single-group charts of ml 3 or 6, or single-series text, c1 is a point
					// index: point attributes override the series ones, and the colour index
					// becomes the series id unless the chart is ml 6 or varies colours by point.
					if (ns == 1) {
						if (ml == 3 || ml == 6 || bunch != null && bunch.length == 1 && singleSeriesText) {
							int seriesFill = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 66);
							int seriesLine = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 72);
							int pointFill = CommonKit.read(chart.document, chart.chartIndex, 327680,
									(bunch[0] << 16) + c1, 68);
							fillIdx = pointFill == -1 ? seriesFill : pointFill;
							int pointLine = CommonKit.read(chart.document, chart.chartIndex, 327680,
									(bunch[0] << 16) + c1, 74);
							lineIdx = pointLine == -1 ? seriesLine : pointLine;
							fillType = CommonKit.read(chart.document, 268435479, fillIdx, -210);
							lineType = CommonKit.read(chart.document, 268435487, lineIdx, -155);
							if (lineType == -1 && ml == 4 && sl2 == 0) {
								lineType = 1;
							}
							int seriesMarker = CommonKit.read(chart.document, chart.chartIndex, 655360, bunch[0], 30);
							int pointMarker = CommonKit.read(chart.document, chart.chartIndex, 327680,
									(bunch[0] << 16) + c1, 30);
							markerIdx = pointMarker == -1 ? seriesMarker : pointMarker;
							if (ml != 6 && !ChartUtil.isVaryColorsByPoint(chart.document, chart.chartIndex, true, ml)) {
								c1 = bunch[0];
							}
						}
					} else if (ml == 3 || ml == 6) {
						int pointFill = CommonKit.read(chart.document, chart.chartIndex, 327680, (c1 << 16) + 0, 68);
						fillIdx = pointFill == -1 ? fillIdx : pointFill;
						int pointLine = CommonKit.read(chart.document, chart.chartIndex, 327680, (c1 << 16) + 0, 74);
						lineIdx = pointLine == -1 ? lineIdx : pointLine;
					}
					// ml 2 with sl2 6 is switched as 0, so it falls into the default branch and
					// exports a filled box.
					switch (ml == 2 && sl2 == 6 ? 0 : ml) {
						case 2:
						case 4:
						case 7: {
							// ml 7 with sl2 2 also exports a filled box, built the same way as in
							// the default branch below.
							if (ml == 7 && sl2 == 2) {
								series.put("height", symbolH);
								symbolW -= 2;
								Paint paint;
								if (fillType == -1) {
									if (mt == 9) {
										paint = BitFields.getSeriesFill(idx4,
												(Color) ChartColors.getSeriesColor(0, 0, idx2, idx1, idx3),
												new Rectangle(itemX, itemY, symbolW, symbolH), false, mt == 1);
									} else {
										paint = BitFields.getSeriesFill(idx4,
												(Color) ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3),
												new Rectangle(itemX, itemY, symbolW, symbolH), false, mt == 1);
									}
								} else if (fillType == 1) {
									paint = null;
								} else {
									paint = CellAttributes3.resolveTexturedPaint(chart.document.getBinder().getAttrTable(),
											268435479, fillIdx, new Rectangle(itemX, itemY, symbolW, symbolH), false,
											null, 0, null);
									if (paint == null) {
										paint = ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3);
									}
								}
								if (paint != null) {
									HashMap fill = new HashMap();
									if (paint instanceof Color) {
										fill.put("pureColor", new int[] { ((Color) paint).getRed(),
												((Color) paint).getGreen(), ((Color) paint).getBlue() });
									} else {
										fill.put("others", "others");
									}
									style1.put("fill", fill);
								}
								HashMap line = new HashMap();
								if (lineType == 1) {
									line = null;
								} else if (lineType < 1) {
									color = null;
									if (idx2 < 0 && idx3 < 0 || idx4 > 0 && (color = BitFields.getBorderColor(idx4,
											mt == 9 ? ChartColors.getSeriesColor(0, 0, idx2, idx1, idx3)
													: ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3),
											false)) != null) {
										pattern = BitFields.getBorderPattern(idx4);
										color = color == null ? Color.black : color;
										width = BitFields.getBorderWidth(idx4);
									} else {
										line = null;
									}
								} else {
									pattern = CommonKit.read(chart.document, 268435487, lineIdx, -154);
									if (pattern == 0) {
										line = null;
									}
									color = ChartColors.getLineColor(chart.document, -1, lineIdx, lineType, -1, -1, -1, -1);
									width = ChartColors.getLineWidth(chart.document, -1, lineIdx);
								}
								if (line != null) {
									line.put("pattern", pattern);
									line.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
									line.put("width", width);
									style1.put("line", line);
								}
								break;
							}
							HashMap line = new HashMap();
							// Line samples follow the same rule as the layout scans: ml 7 always,
							// and ml 2 or 4 only when bit 0 of the selected group attribute is
							// set.
							int pieFlag = CommonKit.read(chart.document, chart.chartIndex, 655360, c1, -180) == 1 ? 58 : 59;
							int showLine = CommonKit.isBitSet(
									CommonKit.read(chart.document, chart.chartIndex, 196608, pieFlag, -124), 0)
									&& (ml == 2 || ml == 4) || ml == 7 ? 1 : 0;
							// An automatic line is used for an unset or 0 line type except ml 4
							// with sl2 0; an explicit type above 1 reads its own pattern; in every
							// case the symbol moves down half a lineHeight.
							if (lineType < 1 && (ml != 4 || sl2 != 0) && showLine != 0) {
								itemY += lineHeight / 2;
								symbolW--;
								Color black = Color.black;
								width = 1.0F;
								color = ChartColors.getSeriesColor(idx2 < 0 && idx4 < 0 ? c1 + 8 : c1, off1, idx2, idx1,
										idx3);
								if (idx3 >= 0 && (ml == 2 || ml == 4 || ml == 7)) {
									color = BitFields.getLineColor(idx4, color);
									width = BitFields.getLineWidth(idx4);
								}
								pattern = 0;
								if (idx4 > 0) {
									pattern = BitFields.getLinePattern(idx4);
								}
							} else if (lineType > 1 && showLine != 0) {
								itemY += lineHeight / 2;
								symbolW -= 3;
								pattern = CommonKit.read(chart.document, 268435487, lineIdx, -154);
								if (pattern == 0) {
									line = null;
								}
								color = ChartColors.getLineColor(chart.document, c1, lineIdx, lineType, off1, idx2, idx1,
										idx3);
								width = ChartColors.getLineWidth(chart.document, c1, lineIdx);
							} else {
								itemY += lineHeight / 2;
								line = null;
							}
							if (line != null) {
								line.put("pattern", pattern);
								line.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
								line.put("width", width);
								style1.put("line", line);
							}
							HashMap symbol = new HashMap();
							int markerStyle = CommonKit.read(chart.document, 268435490, markerIdx, -163);
							// Automatic markers apply only to the listed line subtypes and to
							// origin X 9; marker size follows the line weight, e.g. an unset
							// weight counts as 2 and gives (2 - 1) * 2 + 3 = 5, unless the
							// auto-format supplies a size.
							if (markerStyle < 1 && (ml == 2 && (sl2 == 3 || sl2 == 4 || sl2 == 5)
									|| ml == 4 && (sl2 == 0 || sl2 == 1 || sl2 == 3) || ml == 7 && sl2 == 1
									|| mt == 9)) {
								int lineWeight = CommonKit.read(chart.document, 268435487, lineIdx, -153);
								if (lineWeight == -1) {
									lineWeight = 2;
								}
								markerType = ChartColors.getMarkerType(c1, idx4);
								markerSize = (lineWeight - 1) * 2 + 3;
								if (idx4 > 0) {
									markerSize = BitFields.getMarkerSize(idx4);
								}
								markerLineWidth = idx4 > 0 ? BitFields.getMarkerLineWidth(idx4) : 1;
								markerLineColor = markerFillColor = ChartColors.getSeriesColor(
										idx2 < 0 && idx4 < 0 ? c1 + 8 : c1, off1, idx2, idx1, idx3);
								if (idx4 > 0) {
									Color autoColor = BitFields.getMarkerColor(idx4, markerLineColor);
									// An auto-format marker colour of pure white (255, 255, 255)
									// is ignored and the series colour kept.
									if (autoColor.getBlue() != 255 || autoColor.getGreen() != 255
											|| autoColor.getRed() != 255) {
										markerFillColor = autoColor;
										markerLineColor = autoColor;
									}
								}
								if (ChartColors.isLineOnlyMarker(markerType)) {
									markerFillColor = null;
								}
							} else if (markerStyle > 1) {
								if (CommonKit.read(chart.document, 268435487, lineIdx, -153) == -1) {
									int lineWeight = 2;
								}
								markerType = CommonKit.read(chart.document, 268435490, markerIdx, -162);
								if (markerType == -1) {
									markerType = ChartColors.getMarkerType(c1, idx4);
								}
								int sizeValue = CommonKit.read(chart.document, 268435490, markerIdx, -161);
								markerSize = sizeValue > 7 ? 7 : sizeValue;
								markerLineWidth = 1;
								int lineRgb = CommonKit.getStyleValueWithOption(chart.document, 268435490, markerIdx, -157, false);
								if (lineRgb != Integer.MAX_VALUE && markerStyle > 0) {
									markerLineColor = ColorUtil.getColor(lineRgb);
								} else {
									markerLineColor = ChartColors.getSeriesColor(idx2 < 0 && idx3 < 0 ? c1 + 8 : c1,
											off1, idx2, idx1, idx3);
									if (idx4 > 0) {
										markerLineColor = BitFields.getMarkerColor(idx4, markerLineColor);
									}
								}
								int fillRgb = CommonKit.getStyleValueWithOption(chart.document, 268435490, markerIdx, -156, false);
								if (fillRgb != Integer.MAX_VALUE && markerStyle > 0) {
									markerFillColor = ColorUtil.getColor(fillRgb);
								} else {
									markerFillColor = ChartColors.getSeriesColor(idx2 < 0 && idx3 < 0 ? c1 + 8 : c1,
											off1, idx2, idx1, idx3);
									if (idx4 > 0) {
										markerFillColor = BitFields.getMarkerColor(idx4, markerFillColor);
									}
								}
								if (ChartColors.isLineOnlyMarker(markerType)) {
									markerFillColor = null;
								}
							} else {
								symbol = null;
							}
							// Marker types 6 and 7 get a line width derived from their size, and
							// the size is converted from points to pixels before export.
							if (symbol != null) {
								symbol.put("x", itemX + symbolWidth / 2);
								symbol.put("y", itemY);
								if (markerType == 6 || markerType == 7) {
									markerLineWidth = ChartColors.getMarkerLineWidth(markerSize);
								}
								symbol.put("type", markerType);
								symbol.put("size", (int) (markerSize * DlgUtility.POINT_TO_PIXEL));
								symbol.put("lw", markerLineWidth);
								symbol.put("lc", new int[] { markerLineColor.getRed(), markerLineColor.getGreen(),
										markerLineColor.getBlue() });
								if (markerFillColor != null) {
									symbol.put("fc", new int[] { markerFillColor.getRed(), markerFillColor.getGreen(),
											markerFillColor.getBlue() });
								}
								series.put("symbol", symbol);
							}
							break;
						}
						// ml 8 exports an entry with no line, fill or marker style.
						case 8:
							break;
						default: {
							series.put("height", symbolH);
							symbolW -= 2;
							Paint paint;
							// An unset fill type gives the automatic series fill (colour 0 for
							// origin X 9), type 1 gives no fill, and anything else resolves the
							// fill attribute with the series colour as fallback.
							if (fillType == -1) {
								if (mt == 9) {
									paint = BitFields.getSeriesFill(idx4,
											(Color) ChartColors.getSeriesColor(0, 0, idx2, idx1, idx3),
											new Rectangle(itemX, itemY, symbolW, symbolH), false, mt == 1);
								} else {
									paint = BitFields.getSeriesFill(idx4,
											(Color) ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3),
											new Rectangle(itemX, itemY, symbolW, symbolH), false, mt == 1);
								}
							} else if (fillType == 1) {
								paint = null;
							} else {
								paint = CellAttributes3.resolveTexturedPaint(chart.document.getBinder().getAttrTable(), 268435479,
										fillIdx, new Rectangle(itemX, itemY, symbolW, symbolH), false, null, 0, null);
								if (paint == null) {
									paint = ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3);
								}
							}
							if (paint != null) {
								HashMap fill = new HashMap();
								if (paint instanceof Color) {
									fill.put("pureColor", new int[] { ((Color) paint).getRed(),
											((Color) paint).getGreen(), ((Color) paint).getBlue() });
								} else {
									fill.put("others", "others");
								}
								style1.put("fill", fill);
							}
							HashMap line = new HashMap();
							// Line type 1 means no border; an unset or 0 type uses the auto-format
							// border, or black when no style or colour index is set; explicit
							// types read pattern, colour and width from the line attributes.
							if (lineType == 1) {
								line = null;
							} else if (lineType < 1) {
								color = null;
								if (idx2 < 0 && idx3 < 0 || idx4 > 0 && (color = BitFields.getBorderColor(idx4,
										mt == 9 ? ChartColors.getSeriesColor(0, 0, idx2, idx1, idx3)
												: ChartColors.getSeriesColor(c1, off1, idx2, idx1, idx3),
										false)) != null) {
									pattern = BitFields.getBorderPattern(idx4);
									color = color == null ? Color.black : color;
									width = BitFields.getBorderWidth(idx4);
								} else {
									line = null;
								}
							} else {
								pattern = CommonKit.read(chart.document, 268435487, lineIdx, -154);
								if (pattern == 0) {
									line = null;
								}
								color = ChartColors.getLineColor(chart.document, -1, lineIdx, lineType, -1, -1, -1, -1);
								width = ChartColors.getLineWidth(chart.document, -1, lineIdx);
							}
							if (line != null) {
								line.put("pattern", pattern);
								line.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
								line.put("width", width);
								style1.put("line", line);
							}
							break;
						}
					}
				}
			}
			// Every entry that reached this point gets its symbol rectangle and style map, even
			// when the style map stays empty.
			series.put("x", itemX);
			series.put("y", itemY);
			series.put("width", symbolW);
			series.put("style", style1);
			legendItems.add(series);
		}
		legendJsonObject.put("legendItemsText", legendItemsText);
		legendJsonObject.put("legendItems", legendItems);
		return legendJsonObject;
	}
}
