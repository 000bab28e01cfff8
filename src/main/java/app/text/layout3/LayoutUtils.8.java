package app.text.layout3;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.FontVariant;
import emo.commonkit.font.TextLayoutState;
import emo.ebeans.UIConstants;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Arrays;
import sun.font.StandardGlyphVector;

public final class LayoutUtils {

    public static final int findWrapIndex(final char[] chars, final FontMetrics metrics, final app.text.run.FillStyle style, final float start, final float target, final app.text.layout3.LineLayout fontLayout, final int offset, final boolean roundUp, final boolean vertical, final int digitMode, final int fontFlags, final int layoutFlags) {
        if (start <= target) {
            return 0;
        }
        int i = 0;
        float previous = start;
        float position = start;
        boolean justifyAll = false;
        boolean distribute = false;
        if (fontLayout != null) {
            final int justifyMode = fontLayout.getJustifyMode();
            justifyAll = (justifyMode == 3);
            distribute = (justifyMode == 4);
        }
        final CompositeFontMetrics groupMetrics = FontCache.getGroupMetricsFor(metrics.getFont());
        final float romanHeight = groupMetrics.romanHeight(style);
        final float height = groupMetrics.cjk.getHeightMetric(style);
        final int length = chars.length;
        final boolean rawSpace = FontLayoutUtil.hasFlag(layoutFlags, (byte)1);
        final boolean fixedAdvance = FontLayoutUtil.hasFlag(layoutFlags, (byte)0);
        while (i < length) {
            char c = chars[i];
            final boolean last = i == length - 1;
            final char next = last ? '\0' : chars[i + 1];
            if (digitMode == 2 && Character.isDigit(c)) {
                if (fontFlags != 512) {
                    FontUtils.convertDigits(chars, i, 1, digitMode);
                    c = chars[i];
                }
                if (FontUtils.isLatinDigit(c)) {
                    position -= groupMetrics.roman.charAdvance(c, style, vertical, fontFlags);
                }
                else {
                    position -= groupMetrics.glyphWidth(c, style, vertical, fontFlags);
                }
                if (distribute && fontLayout != null) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
                if (fontLayout != null && style.linked) {
                    position -= fontLayout.getKerning(offset + i, c, next, style, groupMetrics.roman, last);
                }
            }
            else if (FontUtils.usesFallbackFont(c, vertical, fontFlags)) {
                position -= groupMetrics.romanHeight(style);
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (c == ' ') {
                final char before = (i == 0) ? '\0' : chars[i - 1];
                if (rawSpace || fixedAdvance) {
                    position -= groupMetrics.fallback.getRawCharAdvance(' ', style, vertical, fontFlags);
                }
                else if (fontLayout != null && fontLayout.isNarrowSpace(before, next, offset + i, groupMetrics.roman.familyName)) {
                    position -= height;
                }
                else {
                    position -= romanHeight;
                }
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (FontUtils.isSpecialWidthChar(c)) {
                position -= romanHeight;
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (c == '\t') {
                position -= romanHeight;
            }
            else if (app.text.run.FlagUtil.isPrintableChar(c)) {
                final boolean arabic = FontUtils.isArabicChar(c);
                if (arabic || fixedAdvance) {
                    position -= groupMetrics.romanHeight(style);
                    final int kashidaInfo = (fontLayout != null) ? fontLayout.getKashidaInfo(offset + i) : 0;
                    if (kashidaInfo != 0) {
                        // the top byte holds the number of inserted kashidas
                        final int kashidaCount = (kashidaInfo & 0xFF000000) >> 24;
                        if (kashidaCount != 0) {
                            position -= groupMetrics.cjkAdvance('\u0640', style, vertical, fontFlags) * kashidaCount;
                        }
                    }
                }
                else {
                    position -= groupMetrics.romanHeight(style);
                    if (fontLayout != null && style.linked) {
                        fontLayout.getKerning(offset + i, c, next, style, groupMetrics.roman, last);
                    }
                }
                if (distribute && !arabic) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            if (target <= previous && target > position) {
                if (roundUp && !(previous - target < target - position)) {
                    return i + 1;
                }
                return i;
            }
            else {
                previous = position;
                ++i;
            }
        }
        return length;
    }

    /*
     * Wraps the text to the given width. Element 0 of the result is the widest line, element 1 the total
     * height and the following elements the end offsets of the lines; returns null for empty text.
     */
    public static float[] wrapLines(final char[] chars, final app.text.run.FillStyle style, final CompositeFontMetrics groupMetrics, final CompositeFont font, final float maxWidth, final float maxHeight, final boolean vertical, final int digitMode, final boolean limitHeight) {
        final int fontFlags = font.styleFlags | 0x6000;
        if (chars == null || chars.length == 0) {
            return null;
        }
        float[] result = new float[3];
        int lineSlot = 2;
        int lineStart = 0;
        final float spaceAdvance = groupMetrics.glyphAdvance(' ', style, vertical, fontFlags);
        float lineWidth = 0.0f;
        float romanHeight = groupMetrics.romanHeight(style);
        if (style.emphasisLevel > 0) {
            romanHeight += romanHeight / 3.6f;
        }
        final float lineHeight = romanHeight + Math.abs(style.baselineShift);
        final int length = chars.length;
        if (app.util.chars.CharArrayOps.needsNormalization(chars)) {
            FontUtils.normalizeChars(chars, 0, length, 0);
        }
        final app.attrs.DecodedText breaker = app.attrs.DecodedText.obtain();
        char[][] currentChars = null;
        final float[] advances = new float[length];
        for (int index = 0; index < length; ++index) {
            char c = chars[index];
            float charAdvance = 0.0f;
            if (digitMode == 2 && Character.isDigit(c)) {
                if (fontFlags != 512) {
                    FontUtils.convertDigits(chars, index, 1, digitMode);
                    c = chars[index];
                }
                if (FontUtils.isLatinDigit(c)) {
                    charAdvance = groupMetrics.roman.charAdvance(c, style, vertical, fontFlags);
                }
                else {
                    charAdvance = groupMetrics.glyphWidth(c, style, vertical, fontFlags);
                }
            }
            else if (FontUtils.usesFallbackFont(c, vertical, fontFlags)) {
                charAdvance = groupMetrics.fallbackAdvance(c, style, vertical, fontFlags);
            }
            else if (FontUtils.isSpecialWidthChar(c)) {
                charAdvance = FontUtils.specialCharWidth(groupMetrics, c);
            }
            else if (c == ' ' || c == '\t') {
                charAdvance = spaceAdvance;
            }
            else if (app.text.run.FlagUtil.isPrintableChar(c)) {
                if (FontUtils.isArabicChar(c)) {
                    charAdvance = groupMetrics.cjkAdvance(c, style, vertical, fontFlags);
                }
                else if ((fontFlags & 0x10) != 0x0) {
                    if (!FontUtils.useExtendedAdvance(c, fontFlags)) {
                        charAdvance = groupMetrics.roman.getCharAdvance(c, style, vertical, fontFlags);
                    }
                    else {
                        charAdvance = groupMetrics.extendedAdvance(c, style, vertical);
                    }
                }
                else {
                    charAdvance = groupMetrics.glyphAdvance(c, style, vertical, fontFlags);
                }
            }
            else if (c >= '\n' && c <= '\u000f') {
                // line break character
                result[0] = Math.max(lineWidth, result[0]);
                result[1] += lineHeight;
                if (limitHeight && result[1] >= maxHeight) {
                    result[1] = maxHeight;
                    break;
                }
                if (lineSlot >= result.length) {
                    final float[] previous = result;
                    System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                }
                result[lineSlot] = index + 1;
                if (index == length - 1) {
                    break;
                }
                lineStart = index + 1;
                lineWidth = 0.0f;
                ++lineSlot;
            }
            advances[index] = charAdvance;
            boolean fitsWidth = true;
            if (charAdvance > maxWidth) {
                fitsWidth = false;
                lineWidth = 0.0f;
                result[0] = maxWidth;
                if (index < length - 1 && length > 2) {
                    result[1] += lineHeight;
                }
                if (limitHeight && result[1] >= maxHeight) {
                    result[1] = maxHeight;
                    break;
                }
                if (currentChars == null) {
                    currentChars = new char[][] { chars };
                }
                breaker.reset(currentChars, -1L, lineStart, length - lineStart);
                lineStart = FontUtils.findLineBreak(breaker, index - lineStart + ((index == lineStart) ? 1 : 0)) + lineStart;
                index = lineStart;
                if (lineSlot >= result.length) {
                    final float[] previous = result;
                    System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                }
                result[lineSlot] = index;
                ++lineSlot;
            }
            else {
                lineWidth += charAdvance;
            }
            if (fitsWidth) {
                if (lineWidth > maxWidth) {
                    lineWidth = 0.0f;
                    result[0] = maxWidth;
                    result[1] += lineHeight;
                    if (limitHeight && result[1] >= maxHeight) {
                        result[1] = maxHeight;
                        break;
                    }
                    if (currentChars == null) {
                        currentChars = new char[][] { chars };
                    }
                    breaker.reset(currentChars, -1L, lineStart, length - lineStart);
                    lineStart = FontUtils.findLineBreak(breaker, index - lineStart) + lineStart;
                    index = lineStart;
                    if (lineSlot >= result.length) {
                        final float[] previous = result;
                        System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                    }
                    result[lineSlot] = index;
                    --index;
                    ++lineSlot;
                }
                else if (index == length - 1) {
                    result[0] = Math.max(lineWidth, result[0]);
                    result[1] += lineHeight;
                    if (limitHeight && result[1] >= maxHeight) {
                        result[1] = maxHeight;
                    }
                    if (lineSlot >= result.length) {
                        final float[] previous = result;
                        System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                    }
                    result[lineSlot] = index + 1;
                    break;
                }
            }
        }
        app.attrs.DecodedText.release(breaker);
        // recompute the widest line from the stored advances
        int slot = 2;
        int lineEnd = (int)result[slot];
        float width = 0.0f;
        result[0] = 0.0f;
        for (int j = 0; j < lineEnd; ++j) {
            width += ((j >= advances.length) ? 0.0f : advances[j]);
            if (j + 1 == lineEnd) {
                result[0] = Math.max(result[0], width);
                if (slot + 1 >= result.length) {
                    break;
                }
                ++slot;
                lineEnd = (int)result[slot];
                width = 0.0f;
            }
        }
        result[0] = Math.min(result[0], maxWidth);
        return result;
    }

    public static final float drawDecoratedText(final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final byte orientation, final boolean highlight, final int attrFlags, final byte alignBits, final int styleFlags, final float scale) {
        if (chars == null || count <= 0 || count > chars.length) {
            return 0.0f;
        }
        float drawX = x;
        float drawY = y;
        final app.text.run.FillStyle style = fontConfig.getFillStyle();
        final short direction = CellRange.resolveDirection(orientation, alignBits);
        final byte alignment = CellRange.resolveAlignment(orientation, alignBits);
        final float romanAscent = groupMetrics.romanAscent(style);
        final Font font = fontConfig.getFont();
        Font scaledFont = groupMetrics.getFont();
        if (scale != 1.0f) {
            scaledFont = FontCache.scaleFontGroup((CompositeFont)scaledFont, scale);
        }
        fontConfig.applyFont(scaledFont, style);
        if (direction == 0 || direction == 1) {
            drawY += romanAscent;
        }
        else {
            drawX += romanAscent;
        }
        final float drawRun = measureRun(chars, count, drawX, drawY, fontConfig, groupMetrics, fontLayout, 0, 0, direction, alignment, highlight, attrFlags, styleFlags, scale);
        if (style.decorationFlags > 1) {
            final boolean vertical = direction == 2 || direction == 3;
            final Color color = fontConfig.getColor();
            float lineLength = 0.0f;
            float columnHeight = 0.0f;
            if (vertical) {
                columnHeight = count * groupMetrics.romanHeight(style);
                if (direction == 3) {
                    drawY -= columnHeight;
                }
                drawX = drawX - romanAscent * 0.8f - scale;
            }
            else {
                lineLength = groupMetrics.charsAdvance(chars, 0, count, style, FontUtils.defaultContext(), 0x0);
                if (direction == 1) {
                    drawX -= lineLength;
                }
                final int size = scaledFont.getSize();
                float gap = size * 0.06f;
                if (size < 12) {
                    gap *= 0.4f;
                }
                else {
                    gap *= 0.6f;
                }
                if (scale < 0.7f) {
                    drawY = drawY + 1.0f / scale + gap;
                }
                else if (scale < 0.75) {
                    drawY = drawY + 2.0f + gap;
                }
                else {
                    drawY = drawY + 1.1f / scale + gap;
                }
            }
            fontConfig.setColor(style.decorationColor);
            fontConfig.drawDecorationLine(drawX, drawY, (int)(vertical ? columnHeight : lineLength), vertical, scale);
            fontConfig.setColor(color);
        }
        fontConfig.applyFont(font, style);
        return drawRun;
    }

    public static final float drawRuns(final app.geom.render.CellRef cellRef, final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final int scriptFlags, final float extraOffset, final float scale, final boolean shaping) {
        final boolean horizontal = direction == 0 || direction == 1;
        if (chars == null) {
            return horizontal ? x : y;
        }
        TextLayoutState state = FontLayoutUtil.obtainState();
        float position = horizontal ? x : y;
        fontConfig.getPaint();
        int runStart = 0;
        while (runStart < count) {
            state = FontLayoutUtil.nextRun(chars, runStart, count, state);
            final char[] run = (runStart == 0 && state.limit == chars.length) ? chars : Arrays.copyOfRange(chars, runStart, (int)state.limit);
            if (state.level != 0) {
                position = layoutSegment(run, FontLayoutUtil.createGlyphLayout(groupMetrics, run, run.length, state.runFlags, state.level, scriptFlags, shaping), 0, run.length, horizontal ? position : x, horizontal ? y : position, fontConfig, groupMetrics, fontLayout, offset, direction, alignment, styleFlags, state.level, scriptFlags, null, extraOffset, scale);
            }
            else {
                position = drawRun(cellRef, run, run.length, horizontal ? position : x, horizontal ? y : position, fontConfig, groupMetrics, fontLayout, offset, drawFlags, direction, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, null, scale);
            }
            runStart = (int)state.limit;
        }
        FontLayoutUtil.releaseState(state);
        return position;
    }

    public static final float measureRun(final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final float scale) {
        return drawRun(null, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, direction, alignment, highlight, attrFlags, styleFlags, 0, -1.0f, null, scale);
    }

    /*
     * Picks the drawing routine for the run direction and alignment.
     */
    public static final float drawRun(final app.geom.render.CellRef cellRef, final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final int scriptFlags, final float extraOffset, final app.geom.render.style.RenderStyle renderStyle, final float scale) {
        fontConfig.setDirection((byte)direction);
        fontConfig.setRotation(FontUtils.getRotation(alignment));
        if (fontLayout instanceof LeaderResolver && ((LeaderResolver)fontLayout).getMode() == 1 && ((LeaderResolver)fontLayout).getDirection() != direction) {
            fontConfig.setDirection((byte)((LeaderResolver)fontLayout).getDirection());
        }
        if (direction == 1) {
            return layoutRun(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
        }
        if (direction == 2) {
            if ((byte)(alignment >> 4) == 3 && (byte)(alignment & 0xF) == 3) {
                return layoutLine2(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            if ((byte)(alignment >> 4) == 0 && (byte)(alignment & 0xF) == 0) {
                return paintTextRun(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            return layoutChars(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
        }
        else {
            if (direction == 3) {
                if ((byte)(alignment >> 4) == 3 && (byte)(alignment & 0xF) == 3) {
                    return layoutChars2(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
                }
                if ((byte)(alignment >> 4) == 0 && (byte)(alignment & 0xF) == 0) {
                    return drawCharacters(chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, scale);
                }
                return layoutLine(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            else {
                return layoutAndDraw(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
        }
    }

    public static final float layoutSegment(final char[] chars, final GlyphLayout glyphs, final int start, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final short direction, final byte alignment, final int styleFlags, final byte level, final int scriptFlags, final byte[] fillMarks, final float extraOffset, final float scale) {
        fontConfig.setDirection((byte)direction);
        fontConfig.setRotation(FontUtils.getRotation(alignment));
        if (direction == 0) {
            return layoutGlyphSegment(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
        }
        if (direction == 1) {
            return drawBackwardRunX(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, alignment, styleFlags, level, scriptFlags, extraOffset, scale);
        }
        byte rotated = alignment;
        if (FontUtils.getRotation(alignment) == 0) {
            rotated = FontUtils.withRotation(alignment, (byte)1);
        }
        if (direction == 3) {
            return drawBackwardRunY(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, direction, rotated, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
        }
        return drawForwardRun(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, direction, rotated, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
    }

    private static final float layoutGlyphSegment(final char[] chars, final GlyphLayout glyphs, final int start, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, int offset, final int styleFlags, final byte level, final int scriptFlags, final byte[] fillMarks, final float extraOffset, final float scale) {
        if (glyphs == null || chars == null) {
            return x;
        }
        float position = x;
        final app.text.run.FillStyle style = fontConfig.getFillStyle();
        final Rectangle clipBounds = fontConfig.getClipBounds();
        int clipRight = (int)((clipBounds.x + clipBounds.width + 0.5f) / scale);
        float spacing = 0.0f;
        if (fontLayout != null && fontLayout.getAlignment() == 2 && style.distributed) {
            final long elementType = app.style2.TextEditUtil.getElementType(((LeaderResolver)fontLayout).getElementAt(((LeaderResolver)fontLayout).getElementIndex()));
            if (elementType != 1152921504606846976L && elementType != 2305843009213693952L) {
                spacing = fontLayout.getDistributedSpacing();
            }
        }
        int markTail = 0;
        if ((style.decorationFlags & 0x20) != 0x0) {
            markTail = 1;
        }
        long markStart = -1L;
        int colorChanged = 0;
        Color savedColor = null;
        if (markTail != 0) {
            markStart = getLongArrayCache()[0];
            if (markStart >= 0L) {
                savedColor = fontConfig.getColor();
            }
        }
        final boolean batch = fontConfig.isBatchDrawing();
        int fillCount = 0;
        float fillGap = 0.0f;
        final float fillWidth = style.fillWidth;
        GlyphLayout fillGlyph = null;
        float fillAdvance = 0.0f;
        if (fillMarks != null) {
            final StandardGlyphVector prototype = new StandardGlyphVector(glyphs.getFont(), new char[0], FontLayoutUtil.renderContext);
            fillGlyph = new GlyphLayout(glyphs.getSource());
            fillGlyph.applyLayout(prototype, new char[0], 0, 1, 1, null, null, null, level);
            style.fillWidth = 0.0f;
            fillAdvance = FontLayoutUtil.glyphAdvance(fillGlyph, 0, 0, 1, groupMetrics, style, level, scriptFlags);
            style.fillWidth = fillWidth;
            fillCount = (int)(fillWidth / fillAdvance) + 1;
            fillGap = ((fillCount == 1) ? ((fillAdvance - fillWidth % fillAdvance) / 2.0f) : ((fillAdvance - fillWidth % fillAdvance) / (fillCount - 1)));
        }
        float baselineOffset = 0.0f;
        if (FontLayoutUtil.isSuperscript(scriptFlags) || FontLayoutUtil.isSubscript(scriptFlags)) {
            final boolean flag5 = FontLayoutUtil.hasFlag(scriptFlags, (byte)5);
            final boolean bit29 = FontUtils.hasBit(styleFlags, 29);
            final FontVariant variant = FontLayoutUtil.resolveVariant(groupMetrics, glyphs.isLayoutBit8(), scriptFlags);
            baselineOffset = FontUtils.baselineOffset(variant, (byte)2, false, flag5, bit29, false) + extraOffset - FontUtils.baselineOffset(variant, FontLayoutUtil.positionKind(scriptFlags), false, flag5, bit29, false);
        }
        for (int index = 0; index < count && position <= clipRight; ++index) {
            if (markStart >= 0L && colorChanged == 0 && markStart <= offset + index) {
                fontConfig.setColor(UIConstants.WINDOW_FONTCOLOR);
                colorChanged = 1;
            }
            final float advance = FontLayoutUtil.glyphAdvance(glyphs, start, index, 1, groupMetrics, style, level, scriptFlags);
            final float adjustment = (fontLayout != null) ? fontLayout.getAdjustment(null, offset + index, 0.0f, null, null, null, null) : 0.0f;
            float drawX = position;
            if (index == count - 1 && fontLayout != null) {
                final int tabAlignment = fontLayout.getTabAlignment(offset + index);
                if (tabAlignment != 0) {
                    drawX = alignRunOffset(drawX, advance, tabAlignment, 0, groupMetrics, style, glyphs, start, index, level, scriptFlags);
                }
            }
            if (!batch) {
                fontConfig.drawGlyph(chars, glyphs, start, index, drawX, y + baselineOffset, advance + spacing / 2.0f, spacing / 2.0f, (short)0, (short)0, styleFlags, level, scriptFlags, scale);
            }
            position += advance - adjustment;
            if (glyphs.containsCharIndex(index, start)) {
                position += spacing / 2.0f;
            }
            if (!batch && fillCount > 0 && fillMarks[index] == 0) {
                // repeat the fill glyph across the extra width after this glyph
                float fillX = position - spacing / 2.0f - style.fillWidth;
                style.fillWidth = 0.0f;
                if (fillCount == 1) {
                    fillX -= fillGap;
                }
                for (int j = 0; j < fillCount; ++j) {
                    if (j != 0) {
                        fillX -= fillGap;
                    }
                    fontConfig.drawGlyph(null, fillGlyph, 0, 0, fillX, y + baselineOffset, fillAdvance, 0.0f, (short)0, (short)0, styleFlags, level, scriptFlags, scale);
                    fillX += fillAdvance;
                }
                style.fillWidth = fillWidth;
            }
        }
        if (batch) {
            fontConfig.drawGlyphRun(glyphs, start, count, (level == 1) ? glyphs.collectGlyphCodes(start, count, null) : null, x, y + baselineOffset, (short)0, styleFlags, level, scriptFlags, scale);
        }
        if (colorChanged != 0 && savedColor != null) {
            fontConfig.setColor(savedColor);
        }
        return position;
    }
}
