package app.text.layout3;

import app.core.view.MarkMetrics;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.shape.draw.ShapeUtil;
import app.text.edit.TextEditUtilRef;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.view.control2.OfdExporter;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public final class LayoutUtils {

    /**
     * Lays out and paints one run of characters, advancing along the line; returns the new position.
     */
    private static final float layoutChars(CellRef cell, char[] chars, int count, float x, float y, FontConfig painter,
            CompositeFontMetrics metrics, GlyphLayout layout, int offset, int options, byte styleBits, boolean rtl,
            int numberMode, int fontFlags, int attrs, float baseOffset, DocumentModel docModel, float scale) {
        if (FontLayoutUtil.isBit4Set(attrs) || FontLayoutUtil.isBit18Set(attrs)) {
            return layoutVertical(cell, chars, count, x, y, painter, metrics, layout, offset, options, styleBits, rtl,
                    fontFlags, attrs, baseOffset, docModel, scale);
        }
        FillStyle fillStyle = painter.getFillStyle();
        float spaceAdvance = metrics.glyphAdvance(' ', fillStyle, rtl, fontFlags);
        float wideSpaceAdvance = metrics.cjk.wideSpaceWidth(fillStyle);
        float romanAscent = metrics.romanAscent(fillStyle);
        float currentY = y;
        Rectangle clipBounds = painter.getClipBounds();
        int clipBottom = (int) ((clipBounds.y + clipBounds.height) / scale);
        int spaceCount = 0;
        float spaceStart = 0.0f;
        boolean distributeAlign = false;
        boolean justifyAlign = false;
        byte gridType = 0;
        float gridExtra = 0.0f;
        boolean halfGrid = true;
        boolean fixedCjkWidth = FontUtils.usesFixedCjkWidth(styleBits, (short) 2, metrics);
        if (layout != null) {
            distributeAlign = layout.getJustifyMode() == 3;
            justifyAlign = layout.getJustifyMode() == 4;
            gridType = layout.getGridType();
            if (gridType == 2 && fillStyle.snapToGrid) {
                long effect = TextEditUtilRef.getEffect(
                        ((LayoutNode) layout).getAttributesAt(((LayoutNode) layout).getStartOffset()));
                if (effect != 1152921504606846976L && effect != 2305843009213693952L) {
                    gridExtra = layout.getGridPitch();
                }
            }
            if (layout instanceof LayoutNode) {
                halfGrid = ((LayoutNode) layout).halfWidth && fillStyle.autoSpace;
            }
        }
        float baseSpacing = 0.0f;
        float autoSpacing = 0.0f;
        float paintWidth = 0.0f;
        float emWidth = 0.0f;
        float baselineShift = 0.0f;
        float centerShift = 0.0f;
        float[] scriptData = null;
        boolean shiftBaseline = true;
        float cjkOffset = 0.0f;
        float romanOffset = 0.0f;
        float fallbackOffset = 0.0f;
        boolean vertical = FontLayoutUtil.isBit4Set(attrs);
        if (vertical) {
            byte level = FontLayoutUtil.unpackLevel(attrs);
            boolean bold = FontLayoutUtil.testBit(attrs, (byte) 5);
            boolean flag29 = FontUtils.hasFlag(fontFlags, 29);
            cjkOffset = FontUtils.levelOffset(metrics.cjk, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.cjk, level, true, bold, flag29, true);
            romanOffset = FontUtils.levelOffset(metrics.roman, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.roman, level, true, bold, flag29, true);
            fallbackOffset = FontUtils.levelOffset(metrics.fallback, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.fallback, level, true, bold, flag29, true);
            emWidth = FontUtils.cellWidth(metrics.cjk, true, bold, flag29);
            if (fillStyle.scriptMode > 0) {
                scriptData = FontFileParseKit.getScriptData(metrics.cjk.fontName, metrics.cjk.fontStyle);
            }
            if (shiftBaseline) {
                baselineShift = FontInfoCache.getFontInfo(metrics.cjk.fontName, metrics.cjk.fontStyle)
                        .baselineOffset(metrics.cjk.fontSize) * fillStyle.sizeScale;
                if (scriptData != null) {
                    if (fillStyle.scriptMode == 2) {
                        baselineShift *= scriptData[0];
                    } else {
                        baselineShift *= scriptData[2];
                    }
                }
            }
        }
        if (gridType == 3 && fillStyle.snapToGrid) {
            float cellPitch = 0.0f;
            char ch = chars[0];
            if (FontUtils.isUprightChar(ch, rtl, fontFlags)) {
                byte script = FontUtils.scriptType(ch);
                if (script != 0) {
                    for (int idx = 0; idx < count && !(currentY > clipBottom); idx++) {
                        if (idx == 0) {
                            paintWidth = metrics.fallbackAdvance(ch, fillStyle, rtl, fontFlags);
                            if (halfGrid) {
                                paintWidth /= 2.0f;
                            }
                        }
                        ch = chars[idx];
                        currentY += paintWidth;
                        boolean centered = false;
                        if (FontUtils.usesLowStyle(ch)) {
                            painter.setTextDirection((byte) (styleBits & 0xf));
                        } else if (FontUtils.usesFullStyle(ch)) {
                            painter.setTextDirection(styleBits);
                        } else {
                            painter.setTextDirection((byte) (styleBits >> 4));
                            centered = vertical && FontUtils.styleMode(styleBits) == 0;
                        }
                        if (centered) {
                            float glyphShift = cjkOffset
                                    - (emWidth - FontUtils.charWidth(metrics, ch, FillStyle.DEFAULT, rtl, 0)) / 2.0f;
                            if (scriptData != null) {
                                if (fillStyle.scriptMode == 2) {
                                    glyphShift *= scriptData[0];
                                } else {
                                    glyphShift *= scriptData[2];
                                }
                            }
                            painter.drawRotatedChars(chars, idx, 1, x + (cjkOffset - glyphShift),
                                    y + baselineShift - (script == 5 && halfGrid ? paintWidth : 0.0f),
                                    Float.MIN_VALUE, y, paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else if (FontUtils.isShiftedChar(ch) && (byte) (styleBits >> 4) != 1) {
                            painter.drawRotatedChars(chars, idx, 1, vertical ? x + cjkOffset : x - romanAscent,
                                    (vertical ? y : y + romanAscent) - (script == 5 && halfGrid ? paintWidth : 0.0f),
                                    Float.MIN_VALUE, y, paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset,
                                    y - (script == 5 && halfGrid ? paintWidth : 0.0f), Float.MIN_VALUE, y,
                                    paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags, attrs, scale);
                        }
                        y = currentY;
                        painter.setTextDirection((byte) 0);
                    }
                    return currentY;
                }
                float gridPitch = layout.getGridPitch();
                int codePoint = 0;
                char[] pairChars = null;
                boolean surrogatePair;
                for (int idx = 0; idx < count && !(currentY > clipBottom); idx = surrogatePair ? idx + 1 : idx, idx++) {
                    surrogatePair = false;
                    char current = chars[idx];
                    fontFlags &= ~0x400;
                    if (Character.isHighSurrogate(current) && idx + 1 < count) {
                        char low = chars[idx + 1];
                        if (Character.isLowSurrogate(low)) {
                            surrogatePair = true;
                            codePoint = Character.toCodePoint(current, low);
                            pairChars = Character.toChars(codePoint);
                            fontFlags |= 0x400;
                        }
                    }
                    if (idx == 0) {
                        float firstWidth;
                        if (surrogatePair) {
                            firstWidth = FontUtils.codePointWidth(metrics, codePoint, fillStyle, fontFlags);
                        } else {
                            firstWidth = metrics.fallbackAdvance(current, fillStyle, rtl, fontFlags);
                        }
                        // round the first glyph up to whole grid cells; from here on gridPitch holds the
                        // offset that centres a glyph in its cell
                        float cells = 0.0f;
                        float rest = firstWidth;
                        while (rest > 0.0f) {
                            rest -= gridPitch;
                            cells += gridPitch;
                        }
                        gridPitch = (cells - firstWidth) / 2.0f;
                        cellPitch = cells;
                    }
                    currentY += cellPitch;
                    float cellY = y + gridPitch;
                    if (FontUtils.usesLowStyle(current)) {
                        painter.setTextDirection((byte) (styleBits & 0xf));
                    } else if (FontUtils.usesFullStyle(current)) {
                        painter.setTextDirection(styleBits);
                    } else {
                        painter.setTextDirection((byte) (styleBits >> 4));
                    }
                    if ((byte) (styleBits >> 4) == 0) {
                        if (!FontUtils.usesFullStyle(current) && !FontUtils.usesLowStyle(current)) {
                            if (current == '\u000b') {
                                painter.drawLineBreakMark(x + romanOffset, cellY, (short) 2, false, vertical, scale);
                            } else if (current == '\u000e') {
                                if (layout != null) {
                                    layout.drawBreakMark(painter, x + romanOffset, cellY, offset + idx, (byte) 1,
                                            (short) 2, styleBits, scale, attrs);
                                }
                            } else if (current == '\u000f') {
                                if (layout != null) {
                                    layout.drawBreakMark(painter, x + romanOffset, cellY, offset + idx, (byte) 0,
                                            (short) 2, styleBits, scale, attrs);
                                }
                            } else if (current != '\n' && current != '\r') {
                                if (vertical) {
                                    float glyphShift = cjkOffset - (emWidth - (surrogatePair
                                            ? FontUtils.codePointWidth(metrics, codePoint, FillStyle.DEFAULT, 0)
                                            : FontUtils.charWidth(metrics, current, FillStyle.DEFAULT, rtl, 0))) / 2.0f;
                                    if (scriptData != null) {
                                        if (fillStyle.scriptMode == 2) {
                                            glyphShift *= scriptData[0];
                                        } else {
                                            glyphShift *= scriptData[2];
                                        }
                                    }
                                    centerShift = cjkOffset - glyphShift;
                                }
                                if (surrogatePair && pairChars.length == 2) {
                                    painter.drawRotatedChars(pairChars, 0, 2,
                                            vertical ? x + centerShift : x - romanAscent,
                                            vertical ? cellY + baselineShift : cellY + romanAscent, x + cjkOffset,
                                            cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1,
                                            fontFlags, attrs, scale);
                                } else {
                                    painter.drawRotatedChars(chars, idx, 1,
                                            vertical ? x + centerShift : x - romanAscent,
                                            vertical ? cellY + baselineShift : cellY + romanAscent, x + cjkOffset,
                                            cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1,
                                            fontFlags, attrs, scale);
                                }
                            } else {
                                painter.drawParagraphMark(vertical ? x + romanOffset : x - romanAscent + 8.0f, cellY,
                                        (short) 2, true, scale);
                            }
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        }
                    } else if (current == '\u000b') {
                        painter.drawLineBreakMark(x + romanOffset, cellY, (short) 2, false, vertical, scale);
                    } else if (current == '\u000e') {
                        if (layout != null) {
                            layout.drawBreakMark(painter, x + romanOffset, cellY, offset + idx, (byte) 1, (short) 2,
                                    styleBits, scale, attrs);
                        }
                    } else if (current == '\u000f') {
                        if (layout != null) {
                            layout.drawBreakMark(painter, x + romanOffset, cellY, offset + idx, (byte) 0, (short) 2,
                                    styleBits, scale, attrs);
                        }
                    } else if (current != '\n' && current != '\r') {
                        if (surrogatePair && pairChars.length >= 2) {
                            painter.drawRotatedChars(pairChars, 0, 2, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        }
                    } else {
                        painter.drawParagraphMark(x + romanOffset, cellY, (short) 2, true, scale);
                    }
                    y = currentY;
                    painter.setTextDirection((byte) 0);
                }
                return currentY;
            }
        }
        boolean recolorTail = (fillStyle.flags & 0x20) != 0;
        long recolorFrom = -1L;
        boolean colorSwitched = false;
        Color color = null;
        if (recolorTail) {
            color = painter.getColor();
            recolorFrom = getLongArrayCache()[0];
        }
        int codePoint = 0;
        char[] pairChars = null;
        boolean mongolianRun = FontLayoutUtil.testBit(attrs, (byte) 1);
        boolean arabicRun = FontLayoutUtil.testBit(attrs, (byte) 0);
        for (int idx = 0; idx < count; idx++) {
            boolean single = true;
            boolean surrogatePair = false;
            if (currentY > clipBottom) {
                break;
            }
            char ch = chars[idx];
            boolean isLast = idx == count - 1;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                isLast = idx == count - 2;
                single = false;
                surrogatePair = true;
            }
            if (recolorFrom >= 0L && !colorSwitched && recolorFrom <= offset + idx) {
                painter.setColor(UIConstants.WINDOW_FONTCOLOR);
                colorSwitched = true;
            }
            char nextChar;
            if (isLast && single) {
                nextChar = '\0';
            } else {
                nextChar = chars[idx + 1];
            }
            if (surrogatePair) {
                codePoint = Character.toCodePoint(ch, nextChar);
                pairChars = Character.toChars(codePoint);
                fontFlags |= 0x400;
            } else {
                fontFlags &= ~0x400;
            }
            if (numberMode == 2 && Character.isDigit(ch)) {
                painter.setTextDirection((byte) (styleBits & 0xf));
                float extraSpacing = 0.0f;
                if (justifyAlign && layout != null) {
                    extraSpacing = layout.getExtraSpacing(offset + idx);
                }
                if (layout != null && fillStyle.autoSpace) {
                    autoSpacing = layout.getAutoSpacing(offset + idx, ch, nextChar, fillStyle, metrics.roman, isLast);
                }
                if (fontFlags != 512) {
                    FontUtils.substituteDigits(chars, idx, 1, numberMode);
                    ch = chars[idx];
                }
                if (FontUtils.usesRomanWidth(ch)) {
                    paintWidth = metrics.roman.charWidth(ch, fillStyle, rtl, fontFlags);
                } else {
                    paintWidth = metrics.glyphWidth(ch, fillStyle, rtl, fontFlags);
                }
                float drawY = y;
                if (isLast && layout != null) {
                    int alignKind = layout.getAlignKind(offset + idx);
                    if (alignKind != 0) {
                        drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 2, 2, metrics, fillStyle, ch, rtl,
                                fontFlags, false);
                    }
                }
                float nextY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f;
                float compression = layout != null
                        ? layout.getCompression(metrics.cjk, offset + idx, 0.0f, null, null, null, null) : 0.0f;
                if (FontUtils.drawsUpright(ch)) {
                    painter.setTextDirection((byte) 0);
                    painter.drawUprightChars(chars, idx, 1, vertical ? x + romanOffset : x - 0.95f * romanAscent,
                            drawY + romanAscent, paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                } else if (FontUtils.usesRomanWidth(ch)) {
                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY, paintWidth + autoSpacing - compression,
                            extraSpacing, (short) 0, fontFlags, attrs, scale);
                } else {
                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression, extraSpacing,
                            (short) 1, fontFlags, attrs, scale);
                }
                currentY = nextY - compression;
                y = currentY;
                painter.setTextDirection((byte) 0);
            } else if (FontUtils.isUprightChar(ch, rtl, fontFlags)) {
                if (!FontUtils.usesLowStyle(ch) && (!ShapeUtil.isShapingEnabled() || !FontUtils.isSpecialScriptChar(ch))
                        && (ch < '\u0400' || ch > '\u04ff')) {
                    if (!FontUtils.usesFullStyle(ch) && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)) {
                        if (fillStyle.rotateAll) {
                            painter.setTextDirection((byte) 1);
                        } else {
                            painter.setTextDirection((byte) (styleBits >> 4));
                        }
                    } else {
                        painter.setTextDirection(styleBits);
                    }
                } else {
                    painter.setTextDirection((byte) (styleBits & 0xf));
                }
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getExtraSpacing(offset + idx);
                }
                if (surrogatePair) {
                    paintWidth = FontUtils.codePointWidth(metrics, codePoint, fillStyle, fontFlags);
                } else if (!fixedCjkWidth && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)) {
                    if (FontUtils.usesFullStyle(ch) && (byte) (styleBits >> 4) != 1 && (byte) (styleBits & 0xf) != 3) {
                        paintWidth = metrics.fallbackAdvance(FontUtils.fullWidthForm(ch), fillStyle, rtl, fontFlags);
                    } else {
                        paintWidth = metrics.fallbackAdvance(ch, fillStyle, rtl, fontFlags);
                    }
                } else {
                    paintWidth = metrics.cjk.fixedWidth(fillStyle);
                }
                currentY = currentY + (paintWidth + extraSpacing) + gridExtra;
                float drawY = y;
                if (isLast && layout != null) {
                    int alignKind = layout.getAlignKind(offset + idx);
                    if (alignKind != 0) {
                        drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 0, 2, metrics, fillStyle, ch, rtl,
                                fontFlags, false);
                    }
                }
                float compression = layout != null && !surrogatePair
                        ? layout.getCompression(null, offset + idx, 0.0f, null, null, null, null) : 0.0f;
                if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                    float widthCut = compression;
                    if (OfdExporter.isExporting(painter)) {
                        widthCut = FontUtils.isAdjustablePunct(ch) ? 0.0f
                                : fillStyle.charSpacing < 0.0f ? -fillStyle.charSpacing : 0.0f;
                    }
                    if (!FontUtils.usesLowStyle(ch) && styleBits >> 4 != 1 && !FontUtils.usesFullStyle(ch)
                            && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)
                            && (!ShapeUtil.isShapingEnabled() || !FontUtils.isSpecialScriptChar(ch))
                            && (ch < '\u0400' || ch > '\u04ff')) {
                        if (vertical) {
                            float glyphShift = cjkOffset - (emWidth - (surrogatePair
                                    ? FontUtils.codePointWidth(metrics, codePoint, FillStyle.DEFAULT, 0)
                                    : FontUtils.charWidth(metrics, ch, FillStyle.DEFAULT, rtl, 0))) / 2.0f;
                            if (scriptData != null) {
                                if (fillStyle.scriptMode == 2) {
                                    glyphShift *= scriptData[0];
                                } else {
                                    glyphShift *= scriptData[2];
                                }
                            }
                            centerShift = cjkOffset - glyphShift;
                        }
                        if (surrogatePair && pairChars.length >= 2) {
                            painter.drawRotatedChars(pairChars, 0, 2, vertical ? x + centerShift : x - romanAscent,
                                    vertical ? drawY + baselineShift : drawY + romanAscent, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - compression, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        } else if (fillStyle.rotateAll) {
                            painter.drawRotatedChars(chars, idx, 1, x, drawY, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - widthCut, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, vertical ? x + centerShift : x - romanAscent,
                                    vertical ? drawY + baselineShift : drawY + romanAscent, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - widthCut, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        }
                    } else if (surrogatePair && pairChars.length >= 2) {
                        painter.drawUprightChars(pairChars, 0, 2, x + cjkOffset, drawY,
                                paintWidth + extraSpacing + gridExtra - widthCut, extraSpacing, (short) 1, fontFlags,
                                attrs, scale);
                    } else {
                        painter.drawRotatedChars(chars, idx, 1, x + cjkOffset,
                                FontUtils.isAdjustablePunct(ch) ? drawY - compression : drawY, Float.MIN_VALUE, drawY,
                                paintWidth + extraSpacing + gridExtra - widthCut, extraSpacing, (short) 1, fontFlags,
                                attrs, scale);
                    }
                    currentY -= compression;
                } else if (vertical) {
                    painter.drawVerticalFullSpace(x + cjkOffset, drawY, currentY - y, false, false, attrs, scale);
                } else {
                    painter.drawFullSpace(x, drawY, 1, true, options, currentY - y, scale);
                }
                y = currentY;
                painter.setTextDirection((byte) 0);
                // a surrogate pair also consumes its low half
                idx = surrogatePair ? idx + 1 : idx;
            } else if (ch == ' ') {
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getExtraSpacing(offset + idx);
                }
                if (++spaceCount == 1) {
                    spaceStart = currentY;
                }
                char prevChar = idx == 0 ? '\0' : chars[idx - 1];
                float spaceEnd;
                if (!mongolianRun && !arabicRun) {
                    if (layout != null && layout.isWideSpace(prevChar, nextChar, offset + idx, metrics.roman.fontName)) {
                        spaceEnd = currentY + wideSpaceAdvance;
                    } else {
                        spaceEnd = currentY + spaceAdvance;
                    }
                } else {
                    spaceEnd = currentY + metrics.fallback.advance(' ', fillStyle, rtl, fontFlags);
                }
                currentY = spaceEnd + extraSpacing + gridExtra / 2.0f
                        - (layout != null ? layout.getCompression(null, offset + idx, 0.0f, null, null, null, null)
                                : 0.0f);
                // paint a run of spaces at once, at its last space
                if (idx == count - 1 || chars[idx + 1] != ' ' || vertical && currentY > clipBottom) {
                    if (vertical) {
                        painter.setTextDirection((byte) 1);
                        painter.drawVerticalSpaces(chars, idx, x + romanOffset, spaceStart, currentY - spaceStart, 0,
                                spaceCount, false, fontFlags, attrs, scale);
                    } else {
                        painter.drawSpaces((int) (x - romanAscent), (int) spaceStart, spaceCount, true, options,
                                currentY - spaceStart, 0, (short) 1, scale);
                    }
                    spaceCount = 0;
                }
                y = currentY;
            } else if (FontUtils.isSpaceLike(ch)) {
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getExtraSpacing(offset + idx);
                }
                if (++spaceCount == 1) {
                    spaceStart = currentY;
                }
                paintWidth = FontUtils.spaceWidth(metrics, ch);
                currentY = currentY + (paintWidth + extraSpacing) + gridExtra / 2.0f;
                if (idx == count - 1 || !FontUtils.isSpaceLike(chars[idx + 1])) {
                    if (vertical) {
                        painter.setTextDirection((byte) 1);
                        painter.drawVerticalSpaces(chars, idx, x + romanOffset, spaceStart, currentY - spaceStart, 1,
                                spaceCount, false, fontFlags, attrs, scale);
                    } else {
                        painter.drawSpaces(x - romanAscent, spaceStart, spaceCount, true, options,
                                currentY - spaceStart, 1, (short) 1, scale);
                    }
                    spaceCount = 0;
                }
                y = currentY;
            } else if (ch == '\t') {
                currentY -= spaceAdvance;
            } else if (ch != '\n' && ch != '\r') {
                if (ch == '\u000b') {
                    painter.drawLineBreakMark(x + romanOffset, y, (short) 2, true, vertical, scale);
                    currentY += (float) MarkMetrics.lineBreakWidth;
                    y = currentY;
                } else if (ch == '\u0010') {
                    y = currentY;
                } else if (ch == '\f') {
                    y = currentY;
                    if (layout != null) {
                        layout.drawBreakMark(painter, x + romanOffset, y, offset + idx, (byte) 2, (short) 2, styleBits,
                                scale, attrs);
                    }
                } else if (ch == '\u000e') {
                    y = currentY;
                    if (layout != null) {
                        layout.drawBreakMark(painter, x + romanOffset, y, offset + idx, (byte) 1, (short) 2, styleBits,
                                scale, attrs);
                    }
                } else if (ch == '\u000f') {
                    if (layout != null) {
                        layout.drawBreakMark(painter, x + romanOffset, y, offset + idx, (byte) 0, (short) 2, styleBits,
                                scale, attrs);
                        if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
                            currentY += (float) MarkMetrics.sectionEndWidth;
                        }
                    }
                    y = currentY;
                } else if (ch == '\uffff') {
                    y = currentY;
                } else if (FontUtils.isMarkChar(ch)) {
                    painter.drawMark(ch, x + romanOffset, y, false, true, scale);
                    y = currentY;
                } else {
                    painter.setTextDirection((byte) (styleBits & 0xf));
                    float extraSpacing = 0.0f;
                    if (!FontUtils.isArabicChar(ch) && !arabicRun) {
                        if (mongolianRun) {
                            if (justifyAlign) {
                                extraSpacing = layout.getExtraSpacing(offset + idx);
                            }
                            if (layout != null && fillStyle.autoSpace) {
                                autoSpacing = layout.getAutoSpacing(offset + idx, ch, nextChar, fillStyle,
                                        metrics.roman, isLast);
                            }
                            if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                paintWidth = metrics.fallback.charWidth(ch, fillStyle, rtl, fontFlags);
                            } else {
                                Font font = FontUtils.fallbackFont(ch, metrics.getBaseFont());
                                if (font != null) {
                                    paintWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                } else {
                                    paintWidth = FontCache.getMetricsByName("Menk Qagan Tig",
                                            metrics.fallback.fontStyle, metrics.fallback.fontSize)
                                            .charWidth(ch, fillStyle, rtl, fontFlags);
                                }
                            }
                            float drawY = y;
                            if (isLast && layout != null) {
                                int alignKind = layout.getAlignKind(offset + idx);
                                if (alignKind != 0) {
                                    drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 1, 2, metrics,
                                            fillStyle, ch, rtl, fontFlags, false);
                                }
                            }
                            float compression = layout != null
                                    ? layout.getCompression(metrics.cjk, offset + idx, 0.0f, null, null, null, null)
                                    : 0.0f;
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, drawY,
                                    paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                    (short) 1, fontFlags, attrs, scale);
                            currentY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f
                                    - compression;
                            y = currentY;
                        } else {
                            if (justifyAlign) {
                                extraSpacing = layout.getExtraSpacing(offset + idx);
                            }
                            if (layout != null && fillStyle.autoSpace) {
                                autoSpacing = layout.getAutoSpacing(offset + idx, ch, nextChar, fillStyle,
                                        metrics.roman, isLast);
                            }
                            boolean specialGlyph = FontUtils.isSpecialGlyph(ch, fontFlags);
                            if ((fontFlags & 0x10) != 0) {
                                paintWidth = metrics.symbolAdvance(ch, fillStyle, rtl);
                            } else if ((fontFlags & 1) != 0 && FontUtils.usesFallbackFont(ch, fontFlags)) {
                                paintWidth = metrics.fallback.glyphAdvance(ch, fillStyle, rtl, fontFlags);
                            } else {
                                paintWidth = FontUtils.measureChar(metrics, ch, fillStyle, rtl, fontFlags, specialGlyph);
                            }
                            float drawY = y;
                            if (isLast && layout != null) {
                                int alignKind = layout.getAlignKind(offset + idx);
                                if (alignKind != 0) {
                                    drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 1, 2, metrics,
                                            fillStyle, ch, rtl, fontFlags, false);
                                }
                            }
                            float compression = layout != null
                                    ? layout.getCompression(metrics.cjk, offset + idx, 0.0f, null, null, null, null)
                                    : 0.0f;
                            if (!specialGlyph && ch != '\u00a0') {
                                if (OfdExporter.isExporting(painter)) {
                                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression
                                                    + (fillStyle.charSpacing < 0.0f ? -fillStyle.charSpacing : 0.0f),
                                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                                } else {
                                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                                }
                            } else {
                                painter.drawSpecialChar(ch, x + romanOffset, drawY,
                                        paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                        (short) 1, scale);
                            }
                            currentY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f
                                    - compression;
                            y = currentY;
                        }
                    } else {
                        int kashida = layout != null ? layout.getKashida(offset + idx) : 0;
                        if (kashida != 0) {
                            // top byte: number of tatweels, next byte: 1 before the char, 2 after it
                            int repeats = (kashida & ~0xffffff) >> 24;
                            int side = (kashida & 0xff0000) >> 16;
                            if (side == 1) {
                                char[] tatweel = {'\u0640'};
                                for (int rep = 0; rep < repeats; rep++) {
                                    float tatweelWidth = metrics.charAdvance(tatweel[0], fillStyle, rtl, fontFlags);
                                    painter.drawShapedChars(tatweel, 0, 1, x + fallbackOffset, y,
                                            tatweelWidth + extraSpacing, (short) 1, fontFlags, attrs, scale);
                                    currentY += tatweelWidth + extraSpacing;
                                    y = currentY;
                                }
                            }
                            paintWidth = metrics.fallback.advance(ch, fillStyle, rtl, fontFlags);
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, y, paintWidth + extraSpacing,
                                    (short) 1, fontFlags, attrs, scale);
                            currentY = currentY + (paintWidth + extraSpacing) + gridExtra / 2.0f;
                            y = currentY;
                            if (side == 2) {
                                char[] tatweel = {'\u0640'};
                                for (int rep = 0; rep < repeats; rep++) {
                                    paintWidth = metrics.charAdvance(tatweel[0], fillStyle, rtl, fontFlags);
                                    painter.drawShapedChars(tatweel, 0, 1, x + fallbackOffset, y,
                                            paintWidth + extraSpacing + gridExtra / 2.0f, (short) 1, fontFlags, attrs,
                                            scale);
                                    currentY += paintWidth + extraSpacing;
                                    y = currentY;
                                }
                            }
                        } else {
                            if (!FontUtils.reusesLastWidth(ch)) {
                                paintWidth = metrics.fallback.advance(ch, fillStyle, rtl, fontFlags);
                            }
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, y,
                                    paintWidth + extraSpacing + gridExtra / 2.0f, (short) 1, fontFlags, attrs, scale);
                            currentY += paintWidth + extraSpacing;
                            y = currentY;
                        }
                    }
                }
            } else {
                painter.drawParagraphMark(vertical ? x + romanOffset : x - romanAscent / 2.0f + 5.0f, currentY,
                        (short) 2, true, scale);
                currentY += (float) MarkMetrics.lineBreakWidth;
                y = currentY;
            }
            painter.setTextDirection((byte) 0);
        }
        if (colorSwitched && color != null) {
            painter.setColor(color);
        }
        if (spaceCount > 0) {
            painter.drawSpaces((int) (x - romanAscent), (int) spaceStart, spaceCount, true, options,
                    currentY - spaceStart, 0, (short) 1, scale);
        }
        return currentY;
    }
}
