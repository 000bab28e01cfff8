package app.text.layout3;

import app.doc.model.DocumentModel;
import app.text.flow.FlowFlags;
import app.text.run.FillStyle;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UIConstants;
import java.awt.Color;
import sun.font.StandardGlyphVector;

public final class LayoutUtils {

	private static final float drawForwardRun(char[] cs, GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
											  CompositeFontMetrics font, app.text.run.GlyphRun glyph, int gvOffset, short rtl, byte textDirection, int measureType,
											  byte fontLevel, int styleFlags, byte[] backFill, float shift_x, float dpi_scale) {
		if(layout == null || cs == null) return height;

		float _height = height;
		float semicolonWidth = 0;
		FillStyle fs = g.getFillStyle();
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}

		boolean isUnderLine = (fs.fillType & (0x1 << 5)) != 0;
		long clickIdx = -1;
		boolean isInUnderLineClickIdx = false;
		Color oldClr = null;
		if(isUnderLine)
		{
			oldClr = g.getColor();
			clickIdx = getLongArrayCache()[0];
		}
		boolean isPaint = g.isPainting();
        int fillnull = 0;
        float nullwidth = 0.0f;
        float gap = 0.0f;
        GlyphLayout nulllayout = null;
        float shiftbake = fs.shiftX;
		if(backFill != null) {
		    StandardGlyphVector glyphVector = new StandardGlyphVector(layout.getFont(), new char[]{}, FontLayoutUtil.RENDER_CONTEXT);
		    nulllayout = new GlyphLayout(layout.getSource());
		    nulllayout.applyLayout(glyphVector, new char[]{}, 0, 1, 1, null, null, null, fontLevel);
		    fs.shiftX = 0;
            nullwidth = FontLayoutUtil.measureWidth(nulllayout, 0, 0, 1, font, fs, fontLevel, styleFlags);
            fs.shiftX = shiftbake;
            fillnull = (int) (shiftbake/nullwidth) + 1;
            gap = fillnull == 1 ? (nullwidth - shiftbake % nullwidth) / 2 : (nullwidth - shiftbake % nullwidth) / (fillnull - 1);
        }
        float attr = 0.0f;

		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.isBitSet(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(font, layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.getDirection(textDirection) == 3 ? FontUtils.measureOffset(tsfont, (byte) 2, true, isCompact, isJa, false)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, false)
					: FontUtils.measureOffset(tsfont, (byte) 2, true, isCompact, isJa, true) + shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, true);
		}


		for(int i = 0; i < len; i++)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			if(clickIdx >= 0 && !isInUnderLineClickIdx)
			{
				if(clickIdx <= gvOffset + i) {
				    g.setColor(UIConstants.WINDOW_FONTCOLOR);
					isInUnderLineClickIdx = true;
				}
			}
			if(fontLevel == 1)
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, font, fs, fontLevel, styleFlags);
				float saveHeight = 0;
				if((byte) (textDirection >> 4) == 3
						&& (byte) (textDirection & 0xf) == 3)
				{
					height += w;
					if(layout.containsCharIndex(i, off))
						height += semicolonWidth / 2;
					saveHeight = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveHeight = alignRunOffset(saveHeight, w, align, 3, font,
									fs, layout, off, i, fontLevel, styleFlags);
						}
					}
				}
				else
				{
					saveHeight = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveHeight = alignRunOffset(saveHeight, w, align, 3, font, fs, layout, off,
									i, fontLevel, styleFlags);
						}
					}
					height += w;
					if(layout.containsCharIndex(i, off))
						height += semicolonWidth / 2;
				}
				if(!isPaint)
				{
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
				}
			}
			else
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, font, fs, fontLevel, styleFlags);
				float adjustWidth = 0;
				if(glyph != null) {
					adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
				}
				float saveHeight = height;
				if(i == len - 1 && glyph != null)
				{
					int align = glyph.getGlyphIndex(gvOffset + i);
					if(align != 0)
					{
						saveHeight = alignRunOffset(saveHeight, w, align, 2, font, fs, layout, off, i,
								fontLevel, styleFlags);
					}
				}
				if(!isPaint)
				{
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
				}
				height += w - adjustWidth;
				if(layout.containsCharIndex(i, off))
					height += semicolonWidth / 2;

				if(!isPaint && fillnull > 0 && backFill[i] == 0) {
                    float rightBorder = height - semicolonWidth/2 - fs.shiftX;
                    fs.shiftX = 0;
                    if (fillnull == 1) {
                        rightBorder = rightBorder - gap;
                    }
                    for (int j = 0; j < fillnull; j++) {
                        if (j != 0) {
                            rightBorder = rightBorder - gap;
                        }
                        g.drawCharRun(null, nulllayout, 0, 0, width + attr, rightBorder, nullwidth, 0, (short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
                        rightBorder = rightBorder + nullwidth;
                    }
                    fs.shiftX = shiftbake;
                }

			}
		}
		if(isPaint)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			int[] gv = null;
			if(fontLevel == 1)
			{
				gv = layout.collectGlyphCodes(off, len, null);
				if(glyph instanceof LayoutNode && ((LayoutNode) glyph).getStyleCode() == rtl)
				{
					g.setMarkerKind((byte) 3);
				}
				else
				{
					gv = FontLayoutUtil.reverseArray(gv);
					_height = height;
				}
			}
			g.drawGlyphRun(layout, off, len, gv, width + attr, _height, (short) 1,
					measureType, fontLevel, styleFlags, dpi_scale);
		}
		g.setRunMode((byte) 0);
		if(isInUnderLineClickIdx)
		{
			if(oldClr != null) g.setColor(oldClr);
		}
		return height;
	}

	private static final float drawBackwardRunY(char[] cs, GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
												CompositeFontMetrics fontLizeInfo, app.text.run.GlyphRun glyph, int gvOffset, short rtl, byte textDirection, int measureType, byte fontLevel,
												int styleFlags, byte[] backFill, float shift_x, float dpi_scale)
	{
		if(layout == null || cs == null) return height;

		float _height = height;
		FillStyle fs = g.getFillStyle();
		int maxY = (int) (g.getClipBounds().y/dpi_scale);
		float semicolonWidth = 0;
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}
        boolean isPaint = g.isPainting();
        int fillnull = 0;
        float nullwidth = 0.0f;
        float gap = 0.0f;
        GlyphLayout nulllayout = null;
		float shiftbake = fs.shiftX;
        if(backFill != null) {
            StandardGlyphVector glyphVector = new StandardGlyphVector(layout.getFont(), new char[]{}, FontLayoutUtil.RENDER_CONTEXT);
            nulllayout = new GlyphLayout(layout.getSource());
            nulllayout.applyLayout(glyphVector, new char[]{}, 0, 1, 1, null, null, null, fontLevel);
            fs.shiftX = 0;
            nullwidth = FontLayoutUtil.measureWidth(nulllayout, 0, 0, 1, fontLizeInfo, fs, fontLevel, styleFlags);
            fs.shiftX = shiftbake;
            fillnull = (int) (shiftbake/nullwidth) + 1;
            gap = fillnull == 1 ? (nullwidth - shiftbake % nullwidth) / 2 : (nullwidth - shiftbake % nullwidth) / (fillnull - 1);
        }

		float attr = 0.0f;
		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.isBitSet(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(fontLizeInfo, layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.getDirection(textDirection) == 1 ? FontUtils.measureOffset(tsfont, (byte)2, true, isCompact, isJa, true)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, true)
					: FontUtils.measureOffset(tsfont, (byte)2, true, isCompact, isJa, false)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, false);
		}

		for(int i = 0; i < len; i++)
		{
			if(height < maxY)
				break;
			g.setRunMode((byte) ((textDirection & 0xf)));
			if(fontLevel == 1)
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
				float adjustWidth = 0;
				if(glyph != null) {
					adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
				}
				float saveWidth = 0;
				if((byte) (textDirection >> 4) == 3
						&& (byte) (textDirection & 0xf) == 3)
				{
					saveWidth = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveWidth = alignRunOffset(saveWidth, w, align, 3, fontLizeInfo, fs,
									layout, off, i, fontLevel, styleFlags);
						}
					}
					height -= w - adjustWidth;
					if(layout.containsCharIndex(i, off))
						height -= semicolonWidth / 2;
				}
				else
				{
					height -= w - adjustWidth;
					if(layout.containsCharIndex(i, off))
						height -= semicolonWidth / 2;
					saveWidth = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveWidth = alignRunOffset(saveWidth, w, align, 2, fontLizeInfo, fs,
									layout, off, i, fontLevel, styleFlags);
						}
					}
				}
				if(!isPaint)
					g.drawCharRun(cs, layout, off, i, width + attr, saveWidth, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
			}
			else
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
				float saveHeight = height;
				if(i == len - 1 && glyph != null)
				{
					int align = glyph.getGlyphIndex(gvOffset + i);
					if(align != 0)
					{
						saveHeight = alignRunOffset(saveHeight, w, align, 3, fontLizeInfo, fs,
								layout, off, i, fontLevel, styleFlags);
					}
				}
				if(!isPaint)
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
				height -= w;
				if(layout.containsCharIndex(i, off))
					height -= semicolonWidth / 2;

                if(!isPaint) {
                    if(fillnull > 0 && backFill[i] == 0) {
                        float rightBorder = height + semicolonWidth/2 + fs.shiftX;
                        fs.shiftX = 0;
                        if (fillnull == 1) {
                            rightBorder = rightBorder + gap;
                        }
                        for (int j = 0; j < fillnull; j++) {
                            if (j != 0) {
                                rightBorder = rightBorder + gap;
                            }
                            g.drawCharRun(null, nulllayout, 0, 0, width + attr, rightBorder, nullwidth, 0, (short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
                            rightBorder = rightBorder - nullwidth;
                        }
                    }
                    fs.shiftX = shiftbake;
                }
			}
		}
		if(isPaint)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			int[] gv = null;
			if(fontLevel == 1)
			{
				gv = layout.collectGlyphCodes(off, len, null);
				if(glyph instanceof LayoutNode && ((LayoutNode) glyph).getStyleCode() == rtl)
				{
					g.setMarkerKind((byte) 2);
				}
				else
				{
					gv = FontLayoutUtil.reverseArray(gv);
					_height = height;
				}
			}
			g.drawGlyphRun(layout, off, len, gv, width + attr, _height, (short) 1,
					measureType, fontLevel, styleFlags, dpi_scale);
		}
		g.setRunMode((byte) 0);
		return height;
	}

	private static final float drawBackwardRunX(char[] cs, GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
												CompositeFontMetrics fontLizeInfo, app.text.run.GlyphRun glyph, int gvOffset, byte textDirection, int measureType,
												byte fontLevel, int styleFlags, float shift_x, float dpi_scale)
	{
		if(layout == null || cs == null) return width;
		FillStyle fs = g.getFillStyle();
		int minX = (int) (g.getClipBounds().x/dpi_scale);
		float semicolonWidth = 0;
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}
		float attr = 0.0f;
		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.isBitSet(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(fontLizeInfo,layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.measureOffset(tsfont, (byte)2, false, isCompact, isJa, false) + shift_x
					- FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), false, isCompact, isJa, false);
		}

        boolean isPaint = g.isPainting();
		for(int i = 0; i < len; i++)
		{
			if(width < minX && !isPaint)
				break;
			float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
			float adjustWidth = 0;
			if(glyph != null) {
				adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
			}
			width -= w - adjustWidth;
			if(layout.containsCharIndex(i, off))
				width -= semicolonWidth / 2;
			float saveWidth2 = width;
			if(i == len - 1 && glyph != null)
			{
				int align = glyph.getGlyphIndex(gvOffset + i);
				if(align != 0)
				{
					saveWidth2 = alignRunOffset(saveWidth2, w, align, 1, fontLizeInfo, fs, layout,
							off, i, fontLevel, styleFlags);
				}
			}
			if(!isPaint)
				g.drawCharRun(cs, layout, off, i, saveWidth2, height + attr, w, semicolonWidth / 2,
						(short) 0, (short) 1, measureType, fontLevel, styleFlags, dpi_scale);

		}
		if(isPaint)
			g.drawGlyphRun(layout, off, len, FontLayoutUtil.reverseArray(layout.collectGlyphCodes(off, len, null)), width,
					height + attr, (short) 0,
					measureType, fontLevel, styleFlags, dpi_scale);

		return width;
	}

	public static float alignRunOffset(float left_top, float block_width, int align, int direction, CompositeFontMetrics fontLizeInfo, FillStyle fs, GlyphLayout layout,
									   int lpStartOffset, int left, byte fontLevel, int styleFlags)
	{
	    float shiftbake = fs.shiftX;
	    if (shiftbake > 0) {
            fs.shiftX = 0;
            float charsWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, left, 1, fontLizeInfo, fs, fontLevel, styleFlags);
            switch(align)
            {
                case 1:
                    if(direction == 3)
                    {
                        left_top = left_top - (block_width - charsWidth) / 2;
                    }
                    else
                    {
                        left_top = left_top + (block_width - charsWidth) / 2;
                    }
                    break;
                case 2:
                    left_top = left_top + block_width - charsWidth;
                    break;
                default:
                    break;
            }
            fs.shiftX = shiftbake;
        }
		return left_top;
	}

	/**
	 * Hit test along a run; the draw mode chooses the direction.
	 */
	public static final int hitTest(char[] cs, GlyphLayout layout, int off, int len, float width,
									float cursorPos, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
									app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short dl, byte runMode)
	{
		if(dl != 0 && dl != 2)
		{
			return hitTestBackward(cs, layout, off, len, width, cursorPos, run, fontLizeInfo, fs, dr, gva,
					gvOffset, isRtl, styleFlags, lineOri, dl, runMode, run.paragraphFlags);
		}
		else
		{
			return hitTestForward(cs, layout, off, len, width, cursorPos, run, fontLizeInfo, fs, dr, gva,
					gvOffset, isRtl, styleFlags, lineOri, dl, runMode, run.paragraphFlags);
		}
	}

	public static final int hitTestForward(char[] cs, GlyphLayout layout, int lpStartOffset, int left, float width,
										   float compare, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
										   app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short drawLinse, byte runMode, int paragraphStyle)
	{
		if(compare <= width || layout == null || cs == null || left == 0)
			return 0;

		float semicolonWidth = (gva != null && fs.visible && (gva.getBreakType() == 2)
				? gva.getAscent() : 0);
		float h = width;
		long gap = run.getStart(dr);
		long startDelta = gap - lpStartOffset;
		int offset_i = 0;
		for(; offset_i < left; offset_i++)
		{
			float maxWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, offset_i, 1, fontLizeInfo, fs, runMode, paragraphStyle);
			float adjustWidth = 0;
			if(gva != null) {
				adjustWidth = gva.measureRun(null, gvOffset + offset_i, 0, null, null, null, null);
			}
			width = width + maxWidth - adjustWidth;
			if(layout.containsCharIndex(offset_i, lpStartOffset))
				width += semicolonWidth / 2;
			if(compare >= h && compare < width)
			{
				// past the middle of the character the position after it is taken
				if(isRtl && !(compare - h < width - compare))
					offset_i++;
				break;
			}
			h = width;
		}
		long startOffset = gap + offset_i;
		if(startOffset >= startDelta && startOffset < startDelta + layout.getEndOffset())
		{
			return Math.min(layout.adjustIndex((int) (startOffset - startDelta), true) - (int) (gap - startDelta),
					(int) (run.getNode().getEndX(dr) - gap));
		}
		else
		{
			return offset_i;
		}
	}

	public static final int hitTestBackward(char[] cs, GlyphLayout layout, int lpStartOffset, int left, float width,
											float compare, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
											app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short drawLinse, byte runMode, int paragraphStyle)
	{
		if(compare >= width || layout == null || cs == null || left == 0)
			return 0;
		float semicolonWidth = (gva != null && fs.visible && (gva.getBreakType() == 2)
				? gva.getAscent() : 0);
		float h = width;
		int offset_i = 0;
		for(; offset_i < left; offset_i++)
		{
			float maxWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, offset_i, 1, fontLizeInfo, fs, runMode, paragraphStyle);
			float adjustWidth = 0;
			if(gva != null) {
				adjustWidth = gva.measureRun(null, gvOffset + offset_i, 0, null, null, null, null);
			}
			width = width - maxWidth - adjustWidth;
			if(layout.containsCharIndex(offset_i, lpStartOffset))
				width -= semicolonWidth / 2;
			if(compare <= h && compare > width)
			{
				// past the middle of the character the position after it is taken
				if(isRtl && !(h - compare < compare - width))
					offset_i++;
				break;
			}
			h = width;
		}
		return offset_i;
	}
}
