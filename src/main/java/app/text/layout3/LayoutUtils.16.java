package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.doc.model.LayoutSlot;
import app.geom.render.CellRef;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Rectangle;

public final class LayoutUtils
{
    private static float baseSpacing;
    private static float dpiScale;
    public static final char[] tatweelChars;

    static {
        LayoutUtils.baseSpacing = UIConstants.DPIAdjust(10.735365f);
        LayoutUtils.dpiScale = UIConstants.DPIAdjust(4.0068607f);
        tatweelChars = new char[] { '\u0640' };
    }
    private static LayoutSlot[] cacheSlots = new LayoutSlot[2];
    private static Rectangle scratchRect = new Rectangle();

    private static final float paintTextRun(final CellRef cellRef, final char[] chars, final int count, final float x, float y, final FontConfig fontConfig, final CompositeFontMetrics fontMetrics, final GlyphLayout glyphLayout, final int startIndex, final int markStyle, final byte packedModes, final boolean altForm, final int digitMode, int charFlags, final int styleFlags, final float baseOffset, final DocumentModel documentModel, final float zoom) {
        if (FontLayoutUtil.isBit18Set(styleFlags)) {
            return layoutVertical(cellRef, chars, count, x, y, fontConfig, fontMetrics, glyphLayout, startIndex, markStyle, packedModes, altForm, charFlags, styleFlags, baseOffset, documentModel, zoom);
        }
        final FillStyle style = fontConfig.getStyle();
        final float romanHeight = fontMetrics.romanHeight(style);
        final float internalLeading = fontMetrics.asianFont.internalLeading(style);
        final float romanAscent = fontMetrics.romanAscent(style);
        float advance = 0.0f;
        float charStep = fontMetrics.romanHeight(style);
        float pos = y;
        final Rectangle clipBounds = fontConfig.getClipBounds();
        // Drawing stops once the run passes the bottom of the clip area
        final int clipBottom = (int)((clipBounds.y + clipBounds.height) / zoom);
        int runCount = 0;
        float runStart = 0.0f;
        final int spreadAll = (glyphLayout != null) ? ((glyphLayout.getLength() == 3) ? 1 : 0) : 0;
        final int spreadChars = (glyphLayout != null) ? ((glyphLayout.getLength() == 4) ? 1 : 0) : 0;
        float kerning = 0.0f;
        int codePoint = 0;
        char[] pairChars = null;
        final boolean uniformSpace = FontLayoutUtil.testBit(styleFlags, (byte)1);
        final boolean plainGlyphs = FontLayoutUtil.testBit(styleFlags, (byte)0);
        float descent = 0.0f;
        float latinDescent = 0.0f;
        float visualOffsetY = 0.0f;
        float extraOffset = 0.0f;
        float[] scriptData = null;
        float[] latinScriptData = null;
        final int useOffsetY = 1;
        float visualOffsetX = 0.0f;
        float latinOffsetX = 0.0f;
        final boolean gridLayout = FontLayoutUtil.isBit4Set(styleFlags);
        if (gridLayout) {
            final byte unpackLevel = FontLayoutUtil.unpackLevel(styleFlags);
            final boolean narrowMode = FontLayoutUtil.testBit(styleFlags, (byte)5);
            final boolean charFlag29 = FontUtils.isBitSet(charFlags, 29);
            visualOffsetX = FontUtils.computeAdvance(fontMetrics.asianFont, (byte)2, true, narrowMode, charFlag29, true) + baseOffset - FontUtils.computeAdvance(fontMetrics.asianFont, unpackLevel, true, narrowMode, charFlag29, true);
            latinOffsetX = FontUtils.computeAdvance(fontMetrics.latinFont, (byte)2, true, narrowMode, charFlag29, true) + baseOffset - FontUtils.computeAdvance(fontMetrics.latinFont, unpackLevel, true, narrowMode, charFlag29, true);
            descent = FontUtils.computeDescent(fontMetrics.asianFont, true, narrowMode, charFlag29);
            latinDescent = FontUtils.computeDescent(fontMetrics.latinFont, true, narrowMode, charFlag29);
            if (style.scriptPosition > 0) {
                scriptData = FontFileParseKit.getScriptData(fontMetrics.asianFont.normalFont, fontMetrics.asianFont.scriptIndex);
                latinScriptData = FontFileParseKit.getScriptData(fontMetrics.latinFont.normalFont, fontMetrics.latinFont.scriptIndex);
            }
            if (useOffsetY != 0) {
                visualOffsetY = FontInfoCache.getFontInfo(fontMetrics.asianFont.normalFont, fontMetrics.asianFont.scriptIndex).spacingFor(fontMetrics.asianFont.arabFont) * style.fontSize;
                if (scriptData != null) {
                    if (style.scriptPosition == 2) {
                        visualOffsetY *= scriptData[0];
                    }
                    else {
                        visualOffsetY *= scriptData[2];
                    }
                }
            }
        }
        for (int idx = 0; idx < count; ++idx) {
            if (pos > clipBottom) {
                break;
            }
            float shiftX = 0.0f;
            boolean single = true;
            boolean surrogatePair = false;
            char ch = chars[idx];
            boolean last = idx == count - 1;
            char next;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                last = (idx == count - 2);
                next = chars[idx + 1];
                single = false;
                surrogatePair = true;
            }
            else {
                next = (last && single) ? '\0' : chars[idx + 1];
            }
            // Bit 0x400 marks a character that starts a surrogate pair
            if (surrogatePair) {
                charFlags |= 0x400;
                codePoint = Character.toCodePoint(ch, next);
                pairChars = Character.toChars(codePoint);
            }
            else {
                charFlags &= 0xFFFFFBFF;
            }
            if (digitMode == 2 && Character.isDigit(ch)) {
                fontConfig.setRenderMode((byte)(packedModes & 0xF));
                float extra = 0.0f;
                if (spreadChars != 0 && glyphLayout != null) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (glyphLayout != null && style.useKerning) {
                    kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.latinFont, last);
                }
                if (charFlags != 512) {
                    FontUtils.shapeDigits(chars, idx, 1, digitMode);
                    ch = chars[idx];
                }
                pos += charStep + extra + kerning;
                if (FontUtils.isArabicChar(ch)) {
                    advance = fontMetrics.latinFont.charAdvance(ch, style, altForm, charFlags);
                }
                else {
                    advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                }
                if (FontUtils.isTibetanChar(ch)) {
                    fontConfig.drawCharsClipped(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra, extra, (short)2, charFlags, styleFlags, zoom);
                }
                else if (FontUtils.isArabicChar(ch)) {
                    fontConfig.drawCharsFill(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra, extra, (short)2, charFlags, styleFlags, zoom);
                }
                else {
                    fontConfig.drawCharsFill(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra + kerning, extra, (short)2, charFlags, styleFlags, zoom);
                }
                y = pos;
                fontConfig.setRenderMode((byte)0);
            }
            else if (FontUtils.isVisibleChar(ch, altForm, charFlags)) {
                boolean shifted = gridLayout;
                if (FontUtils.isCombiningMark(ch)) {
                    fontConfig.setRenderMode((byte)16);
                    shifted = false;
                }
                else {
                    fontConfig.setRenderMode((byte)(packedModes >> 4));
                }
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                pos += charStep + extra;
                if (ch != '\u3000' && ch != '\u2003') {
                    if (shifted) {
                        float offset = visualOffsetX - (descent - (surrogatePair ? FontUtils.measureCodePoint(fontMetrics, codePoint, FillStyle.DEFAULT, 0) : FontUtils.measureChar(fontMetrics, ch, FillStyle.DEFAULT, altForm, 0))) / 2.0f;
                        if (scriptData != null) {
                            if (style.scriptPosition == 2) {
                                offset *= scriptData[0];
                            }
                            else {
                                offset *= scriptData[2];
                            }
                        }
                        shiftX = visualOffsetX - offset;
                    }
                    if (surrogatePair && pairChars.length >= 2) {
                        advance = FontUtils.measureCodePoint(fontMetrics, codePoint, style, charFlags);
                        fontConfig.drawCodePoint(pairChars, 0, 2, shifted ? (x + shiftX) : (x - romanAscent * 0.8f), shifted ? (y + visualOffsetY) : (y + romanAscent), x + visualOffsetX, y, shifted ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                    }
                    else {
                        advance = fontMetrics.asianFont.charAdvance(ch, style, altForm, charFlags);
                        if (!FontUtils.isCombiningMark(ch) && packedModes >> 4 != 1) {
                            fontConfig.drawCodePoint(chars, idx, 1, shifted ? (x + shiftX) : (x - romanAscent * 0.8f), shifted ? (y + visualOffsetY) : (y + romanAscent), x + visualOffsetX, y, shifted ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        else {
                            fontConfig.drawCharsClipped(chars, idx, 1, x + visualOffsetX, y, advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                    }
                }
                else if (gridLayout) {
                    fontConfig.drawStrikeLine(x + visualOffsetX, y, pos - y, false, false, styleFlags, zoom);
                }
                else {
                    fontConfig.drawBackgroundBar(x, y, 1, true, markStyle, pos - y, zoom);
                }
                y = pos;
                fontConfig.setRenderMode((byte)0);
                if (surrogatePair) {
                    ++idx;
                }
            }
            else if (ch == ' ') {
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (++runCount == 1) {
                    runStart = pos;
                }
                final char prev = (idx == 0) ? '\0' : chars[idx - 1];
                if (!uniformSpace && !plainGlyphs) {
                    if (glyphLayout != null && glyphLayout.canJoin(prev, next, startIndex + idx, fontMetrics.latinFont.normalFont)) {
                        pos += internalLeading;
                    }
                    else {
                        pos += romanHeight;
                    }
                }
                else {
                    pos += fontMetrics.complexFont.spaceAdvance(' ', style, altForm, charFlags);
                }
                pos += extra;
                if (idx == count - 1 || chars[idx + 1] != ' ' || (gridLayout && pos > clipBottom)) {
                    if (gridLayout) {
                        fontConfig.setRenderMode((byte)1);
                        fontConfig.drawSpaceRun(chars, idx, x + latinOffsetX, runStart, pos - runStart, 0, runCount, false, charFlags, styleFlags, zoom);
                    }
                    else {
                        fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 0, (short)2, zoom);
                    }
                    runCount = 0;
                }
                y = pos;
            }
            else if (FontUtils.isSpaceLike(ch)) {
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (++runCount == 1) {
                    runStart = pos;
                }
                pos += romanHeight + extra;
                if (idx == count - 1 || !FontUtils.isSpaceLike(chars[idx + 1])) {
                    if (gridLayout) {
                        fontConfig.setRenderMode((byte)1);
                        fontConfig.drawSpaceRun(chars, idx, x + latinOffsetX, runStart, pos - runStart, 1, runCount, false, charFlags, styleFlags, zoom);
                    }
                    else {
                        fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 1, (short)2, zoom);
                    }
                    runCount = 0;
                }
                y = pos;
            }
            else if (ch == '\t') {
                pos -= romanHeight;
            }
            else if (ch == '\n' || ch == '\r') {
                fontConfig.drawLineEnd(gridLayout ? (x + baseOffset) : (x - romanAscent + 8.0f), pos, (short)2, zoom);
                pos -= (float)GlyphSpacing.leadingGap;
                y = pos;
            }
            else if (ch == '\u000b') {
                if (gridLayout) {
                    fontConfig.drawTabStop(x + latinOffsetX, pos, (short)2, true, gridLayout, zoom);
                }
                else {
                    fontConfig.drawBreakMark(x + latinOffsetX, y, (short)2, zoom);
                }
                pos -= (float)GlyphSpacing.leadingGap;
                y = pos;
            }
            else if (ch == '\u0010') {
                y = pos;
            }
            else if (ch == '\f') {
                y = pos;
                if (glyphLayout != null) {
                    glyphLayout.drawGlyph(fontConfig, x + latinOffsetX, y, startIndex + idx, (byte)2, (short)2, packedModes, zoom, styleFlags);
                }
            }
            else if (ch == '\u000e') {
                y = pos;
                if (glyphLayout != null) {
                    glyphLayout.drawGlyph(fontConfig, x, y + latinOffsetX, startIndex + idx, (byte)1, (short)2, packedModes, zoom, styleFlags);
                }
            }
            else {
                if (ch == '\u000f') {
                    if (glyphLayout != null) {
                        glyphLayout.drawGlyph(fontConfig, x + latinOffsetX, y, startIndex + idx, (byte)0, (short)2, packedModes, zoom, styleFlags);
                        if (next == '\n' || next == '\r' || next == '\f') {
                            pos += (float)GlyphSpacing.trailingGap;
                        }
                    }
                    y = pos;
                    continue;
                }
                if (ch == '\uffff') {
                    y = pos;
                    continue;
                }
                if (FontUtils.isHalfWidthChar(ch)) {
                    fontConfig.drawSpecialChar(ch, x + latinOffsetX, y, false, true, zoom);
                    y = pos;
                    continue;
                }
                fontConfig.setRenderMode((byte)(packedModes & 0xF));
                float extra = 0.0f;
                if (!FontUtils.isSymbolChar(ch) && !plainGlyphs) {
                    if (FontLayoutUtil.isMongolianRange(ch)) {
                        if (spreadChars != 0) {
                            extra = glyphLayout.getCharWidth(startIndex + idx);
                        }
                        if (glyphLayout != null && style.useKerning) {
                            kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.latinFont, last);
                        }
                        advance = fontMetrics.complexFont.charAdvance(ch, style, altForm, charFlags);
                        fontConfig.drawGlyphRun(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra + kerning;
                        y = pos;
                    }
                    else {
                        if (spreadChars != 0) {
                            extra = glyphLayout.getCharWidth(startIndex + idx);
                        }
                        if (glyphLayout != null && style.useKerning) {
                            kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.latinFont, last);
                        }
                        advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                        pos += charStep + extra + kerning;
                        if (FontUtils.isFullWidthPunct(ch)) {
                            fontConfig.setRenderMode((byte)1);
                            fontConfig.drawCharsFill(chars, idx, 1, x + latinOffsetX, y, gridLayout ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        else {
                            if (gridLayout) {
                                float offset = latinOffsetX - (latinDescent - fontMetrics.glyphWidth(ch, FillStyle.DEFAULT, altForm, 0)) / 2.0f;
                                if (latinScriptData != null) {
                                    if (style.scriptPosition == 2) {
                                        offset *= latinScriptData[0];
                                    }
                                    else {
                                        offset *= latinScriptData[2];
                                    }
                                }
                                shiftX = latinOffsetX - offset;
                            }
                            fontConfig.drawCharRun(chars, idx, 1, gridLayout ? (x + shiftX) : (x - charStep / 3.0f - advance / 3.0f), y + romanAscent, x + latinOffsetX, y, gridLayout ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        y = pos;
                    }
                }
                else {
                    int charGlyph = 0;
                    if (glyphLayout != null) {
                        charGlyph = glyphLayout.getCharGlyph(startIndex + idx);
                    }
                    if (charGlyph != 0) {
                        // High byte: tatweel count; next byte: 1 draws them before the char, 2 after it
                        final int tatweelCount = (charGlyph & 0xFF000000) >> 24;
                        final int placement = (charGlyph & 0xFF0000) >> 16;
                        if (placement == 1) {
                            for (int j = 0; j < tatweelCount; ++j) {
                                fontConfig.drawGlyphRun(LayoutUtils.tatweelChars, 0, 1, x, y, extra, (short)2, charFlags, styleFlags, zoom);
                                pos += charStep + extra;
                                y = pos;
                            }
                        }
                        fontConfig.drawGlyphRun(chars, idx, 1, x, y, charStep + extra, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra;
                        y = pos;
                        if (placement == 2) {
                            for (int j = 0; j < tatweelCount; ++j) {
                                advance = fontMetrics.glyphWidth(LayoutUtils.tatweelChars[0], style, altForm, charFlags);
                                fontConfig.drawGlyphRun(LayoutUtils.tatweelChars, 0, 1, x - charStep / 2.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                                pos += charStep + extra;
                                y = pos;
                            }
                        }
                    }
                    else {
                        if (!FontUtils.isControlSymbol(ch)) {
                            advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                        }
                        fontConfig.drawGlyphRun(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra;
                        y = pos;
                    }
                }
                fontConfig.setRenderMode((byte)0);
            }
        }
        if (runCount > 0) {
            fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 0, (short)2, zoom);
        }
        return pos;
    }

}
