package app.text.layout3;

import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UIConstants;
import app.core.units.Sizes;
import app.lang.script.CharTypes;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.geom.render.CellRef;
import app.doc.model.DocumentModel;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * 排版处理
 */
public final class LayoutUtils {

	private static float PU_RO_H_LO = UIConstants.DPIAdjust(18.673485f);
	private static float PU_RO_P_CO = UIConstants.DPIAdjust(10.735365f);
	private static float PU_RO_EQ = UIConstants.DPIAdjust(4.0068607f);
	private static float PU_RO_EQ_ = UIConstants.DPIAdjust(9.261141f);

	private static void applyAlignment(CellRef cell, char[] chars, int index, int codePoint, GlyphLayout layout,
			int offset, DocumentModel doc, CharStyle charStyle, ShapeStyle shapeStyle, byte alignment,
			CompositeFontMetrics fontMetrics, FillStyle style, CellFormat format, boolean layoutFlag,
			boolean useOwnerStyle, byte direction, int renderMode, int options, int drawFlags, Object[] pool) {
		TextFontMetrics groupMetrics = FontFeatureUtil.resolveFontGroup(fontMetrics, direction);
		// Only the fill style and the size come from the owner. Family name and style stay those
		// of this cell's roman metrics.
		if (useOwnerStyle && cell != null && cell.getOwner() instanceof CellRef) {
			CellRef owner = (CellRef) cell.getOwner();
			style = owner.getFillStyle();
			groupMetrics = FontCache.getMetricsByName(fontMetrics.roman.familyName, fontMetrics.roman.style,
					owner.getFontMetrics().roman.size);
		}

		float combined = FontUtils.combinedWidth(groupMetrics, style, drawFlags);
		float glyphWidth = groupMetrics.getGlyphAdvanceAt((int) FontFeatureUtil.measureRunSegment(cell, chars, index,
				codePoint, layout, offset, doc, charStyle, shapeStyle, fontMetrics, style, format, (byte) 0, (byte) 0,
				layoutFlag, options, false, direction, 0f, false, renderMode, drawFlags, true, pool, null));
		// The larger of the style's combined width and the measured glyph advance, so the result
		// is never narrower than the glyph.
		float total = combined < glyphWidth ? glyphWidth : combined;

		float bottom;
		// Top (total - bottom) plus bottom always equals total. With total 20 and glyphWidth 12:
		// alignment 0 gives 0/20, 1 gives 10/10, 3 gives 18/2, and any other value gives 16/4.
		if (alignment == 0) {
			bottom = total;
		} else if (alignment == 1) {
			bottom = total / 2f;
		} else if (alignment == 3) {
			bottom = (total - glyphWidth) / 4f;
		} else {
			bottom = (total - glyphWidth) / 2f;
		}

		// A TextObject only widens its running max top and bottom. Any other layout overwrites the
		// cell's offsets, so cell must be non-null on that path.
		if (layout instanceof TextObject) {
			((TextObject) layout).updateMaxTop(total - bottom);
			((TextObject) layout).updateMaxBottom(bottom);
		} else {
			cell.setLeadOffset(total - bottom);
			cell.setTrailOffset(bottom);
		}
	}

	/**
	 * 字符 31(除非设置了标志 26)和 16 不参与排版
	 */
	public static boolean isSkippableChar(int codePoint, int options) {
		// Returning true makes the draw loops step over the character without advancing the
		// position.
		if (codePoint == 31
				&& !FontUtils.hasFlag(options, 26)) {
			return true;
		} else {
			if (codePoint == 16)
				return true;
		}
		return false;
	}

	/**
	 * @return 超出最大宽度时为 2, 否则为 0
	 */
	public static int layoutLine(char[] chars, CompositeFontMetrics fontMetrics,
			FillStyle fillStyle, float maxWidth, GlyphLayout layout, int start,
			boolean layoutFlag, int option, CellRef cell, long position,
			CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel doc, byte spacing,
			short direction, int extraFlags, int flags) {

		float width = 0.0f;
		int length = chars.length;

		// cell must be non-null here. It is dereferenced unconditionally, and again below for
		// flags and offsets.
		boolean isEditFlow = FontFeatureUtil.isEditable((TextEditor) cell.getEditor(), doc, charStyle);
		ShapeElement control = ContentControls.getControlAtPosition(doc, position);
		// Width is added only at a content control that is editable or on layer 1. Otherwise width
		// stays 0 and the cell still gets zero offsets.
		if (control != null && (isEditFlow || control.getLayer() == 1)) {
			if (control.isFlag10() &&
				doc.getFormat().getAttr16659(cell.getNodeRef()) > 1) {
				width += PU_RO_EQ_ + PU_RO_EQ;
			} else {
				String preview = control.getPreview();
				if (preview != null && preview.length() != 0) {
					// A control with a preview adds width only when there is text. A control with
					// no preview always adds the wider amount.
					if (length > 0) {
						width += PU_RO_P_CO + PU_RO_EQ;
					}
				} else {
					width += PU_RO_H_LO + PU_RO_EQ;
				}
			}
			// Measured in the UI font group with no width limit, starting from the width already
			// added for the control.
			width += measureSegments(cell, chars, 0, chars.length, FontCache.getGroupMetricsFor(UIConstants.FONT), fillStyle, doc, charStyle,
					paraStyle, shapeStyle, width, layout, start, layoutFlag, spacing, direction, option,
					Float.MAX_VALUE, extraFlags, (byte) 0, true, flags, true);
		}
		int status = 0;
		// Past maxWidth (with the tolerance argument 4), the line reports 2 and width drops to 0.
		// Nothing extra is then reserved on the cell.
		if (exceedsWidth(width, maxWidth, 4)) {
			status = 2;
			cell.setWidth(cell.getWidth());
			width = 0.0f;
		}

		// Bit 1 is set whether or not the width was exceeded.
		cell.setFlags(FontLayoutUtil.setBit(flags, (byte) 1));

		// Directions 0 and 1 store the width as bottom and stem offset, all others as top and stem
		// length. The cell must be an EnclosedTextItem.
		if (direction == 0 || direction == 1) {
			cell.setBottom(width);
			((EnclosedTextItem) cell).setStemOffset(width);
		} else {
			cell.setTop(width);
			((EnclosedTextItem) cell).setStemLength(width);
		}
		return status;
	}

	/**
	 * 从左往右绘制,返回绘制结束的横向位置
	 */
	private static final float layoutForward(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getStyle();
		byte gridType = 0;
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			// Per-character extra spacing is read only when the layout length is 3 or 4. Otherwise
			// extra stays 0.
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridType = layout.getBreakType();
			// Grid spacing applies only with snap-to-grid and break type 2. Break type 3 takes the
			// whole-cell grid path instead.
			gridSpacing = style.snapToGrid && gridType == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontFeatureUtil.testFlag(layoutFlags, (byte) 2);
			forceSpaceWidth = FontFeatureUtil.testFlag(layoutFlags, (byte) 3);
		}

		// Either rotation bit counts as rotated, which turns off space stretching below.
		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getFormat();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = x;
		Rectangle clipBounds = g.getClipBounds();
		// The clip's right edge, rounded and converted to unscaled units. Drawing stops once x
		// passes it, so the returned position covers only what was drawn, not the full run.
		int clipEnd = (int) ((clipBounds.x + clipBounds.width + 0.5f) / scale);
		Paint paint = g.getPaint();
		// The pool is released on both return paths, so any new early return must release it too.
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		// 网格排版:每个字符占整数个网格
		if (gridType == 3 && style.snapToGrid && !FontFeatureUtil.testFlag(layout.getCount(), (byte) 1) && cell != null
				&& FontFeatureUtil.testFlag(cell.getFlagsValue(), (byte) 11)) {
			float gridPitch = layout.getAscent();
			int index = 0;
			while (index < count && x < clipEnd) {
				// A high surrogate is combined only when a low surrogate follows within the array.
				// Otherwise the single code unit is used as is.
				int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
						&& Character.isLowSurrogate(chars[index + 1])
						? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
				byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, true, options);
				float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc, null, null,
						fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated, direction, 0.0F,
						normalSpacing, renderMode, drawFlags, false, pool, g);
				float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
				float netWidth = runWidth - kern;
				// Each character takes a whole number of grid cells, rounded up. With netWidth 25
				// and gridPitch 10 that is 2 + 1 = 3 cells, so pos moves by 30 and the glyph is
				// centred by (30 - 25) / 2 = 2.5. A net width of 0 takes no cell.
				int cells = (int) (netWidth / gridPitch) + (netWidth % gridPitch > 0.0F ? 1 : 0);
				pos += cells * gridPitch;
				g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble, pos - x, kern,
						(cells * gridPitch - netWidth) / 2.0F, options, drawFlags, scale);
				x = pos;
				// A combined pair is above 65535 and uses two chars, so index skips the low
				// surrogate.
				index = codePoint > 65535 ? index + 1 : index;
				index++;
			}
			FontLayoutUtil.releaseObjectPool(pool);
			return pos;
		}

		float extra = 0.0F;
		// Spaces may be stretched to the justified width only for unrotated, normally spaced text
		// outside grid mode and TextObject layouts. SpanCells are excluded when they keep
		// character spacing.
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontFeatureUtil.testFlag(drawFlags, (byte) 25) && !(layout instanceof TextObject) && gridType != 3
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		while (index < count && x < clipEnd) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			// Skipped characters still move index on, and x is reset to an unchanged pos.
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					// The advance is the measured width plus per-character spacing minus kerning.
					// drawGlyphs receives that advance as pos - x.
					pos += runWidth + extra - kern;
					g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble, pos - x,
							kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 0, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos += (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble,
								pos - x, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					float drawX = x;
					// Leading and trailing punctuation is drawn 0.24 em further along: 2.4 at font
					// size 10. The advance itself is unchanged.
					if (style.compressPunctuation) {
						drawX += CharTypes.isLeadingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F
								: CharTypes.isTrailingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F : 0.0F;
					}
					g.drawGlyphs(chars, index, drawX, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble,
							pos - x, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			// x follows pos so the clip test sees where the last character ended.
			x = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		// The paint is restored because drawing may change it.
		g.setPaint(paint);
		return pos;
	}

	/**
	 * 从右往左绘制,返回绘制结束的横向位置
	 */
	private static final float layoutBackward(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getStyle();
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridSpacing = style.snapToGrid && layout.getBreakType() == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontFeatureUtil.testFlag(layoutFlags, (byte) 2);
			forceSpaceWidth = FontFeatureUtil.testFlag(layoutFlags, (byte) 3);
		}

		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getFormat();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = x;
		// Drawing runs leftward and stops once x reaches the clip's left edge in unscaled units.
		int clipStart = (int) (g.getClipBounds().x / scale);
		Paint paint = g.getPaint();
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		float extra = 0.0F;
		// Unlike the forward and vertical paths, grid type 3 does not disable space stretching
		// here.
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontFeatureUtil.testFlag(drawFlags, (byte) 25) && !(layout instanceof TextObject)
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		// This direction has no whole-cell grid path. Grid break type 3 is treated like any other
		// break type here.
		while (index < count && x > clipStart) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					// pos moves left by the advance, and the glyph is drawn starting at the new
					// pos with width x - pos.
					pos -= runWidth + extra - kern;
					g.drawGlyphs(chars, index, pos, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
							x - pos, kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 1, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos -= (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
								x - pos, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos -= runWidth + extra - kern;
					g.drawGlyphs(chars, index, pos, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
							x - pos, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			x = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		g.setPaint(paint);
		return pos;
	}

	/**
	 * 从上往下绘制,返回绘制结束的纵向位置
	 */
	private static final float layoutVertical(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getStyle();
		byte gridType = 0;
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridType = layout.getBreakType();
			gridSpacing = style.snapToGrid && gridType == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontFeatureUtil.testFlag(layoutFlags, (byte) 2);
			forceSpaceWidth = FontFeatureUtil.testFlag(layoutFlags, (byte) 3);
		}

		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getFormat();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = y;
		Rectangle clipBounds = g.getClipBounds();
		// The clip's bottom edge in unscaled units, truncated without the 0.5 rounding used
		// horizontally.
		int clipEnd = (int) ((clipBounds.y + clipBounds.height) / scale);
		Paint paint = g.getPaint();
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		// 网格排版:每个字符占整数个网格
		if (gridType == 3 && style.snapToGrid && !FontFeatureUtil.testFlag(layout.getCount(), (byte) 1) && cell != null
				&& FontFeatureUtil.testFlag(cell.getFlagsValue(), (byte) 11)) {
			float gridPitch = layout.getAscent();
			int index = 0;
			// Stops once y reaches the clip bottom. Characters below it are not measured, so pos
			// is where drawing stopped.
			while (index < count && y < clipEnd) {
				int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
						&& Character.isLowSurrogate(chars[index + 1])
						? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
				byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, true, options);
				float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc, null, null,
						fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated, direction, 0.0F,
						normalSpacing, renderMode, drawFlags, false, pool, g);
				float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
				float netWidth = runWidth - kern;
				// Same rounding as the horizontal grid case, applied down the column. netWidth 25
				// with gridPitch 10 takes 3 cells, the column advances 30 and the glyph is offset
				// 2.5.
				int cells = (int) (netWidth / gridPitch) + (netWidth % gridPitch > 0.0F ? 1 : 0);
				pos += cells * gridPitch;
				g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble, pos - y, kern,
						(cells * gridPitch - netWidth) / 2.0F, options, drawFlags, scale);
				y = pos;
				index = codePoint > 65535 ? index + 1 : index;
				index++;
			}
			FontLayoutUtil.releaseObjectPool(pool);
			return pos;
		}

		float extra = 0.0F;
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontFeatureUtil.testFlag(drawFlags, (byte) 25) && !(layout instanceof TextObject) && gridType != 3
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		while (index < count && y < clipEnd) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble, pos - y,
							kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 2, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos += (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble,
								pos - y, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					// Compressed punctuation is shifted down the column by 0.24 em. The advance is
					// unaffected.
					float drawY = y;
					if (style.compressPunctuation) {
						drawY += CharTypes.isLeadingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F
								: CharTypes.isTrailingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F : 0.0F;
					}
					g.drawGlyphs(chars, index, x, drawY, fontMetrics, direction, baselineShift, (short) 2, lowNibble,
							pos - y, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			// y follows pos so the clip test uses the end of the last character.
			y = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		g.setPaint(paint);
		return pos;
	}

}
