package app.text.layout3;

import app.text.run.FillStyle;
import app.doc.run.RunLayout;
import app.view.control2.OfdExporter;
import app.constants2.GlyphSpacing;
import app.text.layout3.LineLayout;
import app.render.text.model.CellRef;
import app.render.text.model.TextContext;
import app.style2.TextEditUtil;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFlags;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Rectangle;

// Static helpers that lay out and draw the characters of text runs.
public final class LayoutUtils {
    private static float baseGap = UIConstants.DPIAdjust(4.0068607F);
    public static final char[] TATWEEL = {'\u0640'};
    private static CellRef[] cellRefs = new CellRef[2];
    private static Rectangle tempRect = new Rectangle();

    // Lays out and draws a run of characters from top to bottom; returns the position after the last one.
    private static final float layoutVerticalRun(LineLayout lineLayout, char[] chars, int count, float x, float y,
            FontConfig graphics, CompositeFontMetrics metrics, RunLayout run, int start, int markStyle,
            byte fillIndices, boolean altMetrics, int digitMode, int charFlags, int layoutFlags, float baselineOffset,
            TextContext context, float scale) {
        if (!FontFlags.isRotated(layoutFlags) && !FontFlags.isStretched(layoutFlags)) {
            FillStyle style = graphics.getFillStyle();
            float spaceAdvance = metrics.baseAdvance(' ', style, altMetrics, charFlags);
            float cjkSpace = metrics.cjk.getSpaceAdvance(style);
            float pos = y;
            float ascent = metrics.romanAscent(style);
            int clipTop = (int) (graphics.getClipBounds().y / scale);
            int spaceCount = 0;
            float spaceStart = 0.0F;
            int justify = 0;
            int distribute = 0;
            byte gridType = 0;
            float gridExtra = 0.0F;
            int halve = 1;
            if (run != null) {
                justify = run.getAlignment() == 3 ? 1 : 0;
                distribute = run.getAlignment() == 4 ? 1 : 0;
                gridType = run.getBreakType();
                if (gridType == 2 && style.visible) {
                    long positionFlags = TextEditUtil.getPositionFlags(((LayoutNode) run).getElement(((LayoutNode) run).getStartIndex()));
                    if (positionFlags != 1152921504606846976L && positionFlags != 2305843009213693952L) {
                        gridExtra = run.getAscent();
                    }
                }
                if (run instanceof LayoutNode) {
                    halve = ((LayoutNode) run).dirty && style.linked ? 1 : 0;
                }
            }
            float extra = 0.0F;
            float kerning = 0.0F;
            float runAdjust = 0.0F;
            float advance = 0.0F;
            float cjkShift = 0.0F;
            float romanShift = 0.0F;
            float fallbackShift = 0.0F;
            boolean rotated = FontFlags.isRotated(layoutFlags);
            if (rotated) {
                byte level = FontFlags.unpackLevel(layoutFlags);
                boolean bit5 = FontFlags.testBit(layoutFlags, (byte) 5);
                boolean flag29 = FontUtils.hasFlagBit(charFlags, 29);
                cjkShift = FontUtils.levelOffset(metrics.cjk, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.cjk, level, true, bit5, flag29, false);
                romanShift = FontUtils.levelOffset(metrics.roman, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.roman, level, true, bit5, flag29, false);
                fallbackShift = FontUtils.levelOffset(metrics.fallback, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.fallback, level, true, bit5, flag29, false);
            }
            if (gridType == 3 && style.visible) {
                advance = 0.0F;
                char ch = chars[0];
                if (FontUtils.isComplexChar(ch, altMetrics, charFlags)) {
                    byte joinKind = FontUtils.getJoinKind(ch);
                    if (joinKind != 0) {
                        for (int index = 0; index < count && !(pos < clipTop); index++) {
                            if (index == 0) {
                                advance = metrics.glyphAdvance(ch, style, altMetrics, charFlags);
                                if (halve != 0) {
                                    advance /= 2.0F;
                                }
                            }
                            ch = chars[index];
                            pos -= advance;
                            if (FontUtils.isLeadingChar(ch)) {
                                graphics.setFillIndex((byte) (fillIndices & 0xf));
                            } else {
                                graphics.setFillIndex((byte) (fillIndices >> 4));
                            }
                            graphics.drawTextRun(chars, index, 1, x + cjkShift, y + (joinKind == 5 && halve != 0 ? advance : 0.0F), Float.MIN_VALUE, y,
                                    advance + extra, extra, (short) 1, charFlags, layoutFlags, scale);
                            y = pos;
                            graphics.setFillIndex((byte) 0);
                        }
                        return pos;
                    }
                    // Grid pitch; after the first character it holds the offset that centres a glyph in its cell.
                    float pitch = run.getAscent();
                    int codePoint = 0;
                    char[] pair = null;
                    int pairFlag;
                    for (int index = 0; index < count; index = pairFlag != 0 ? index + 1 : index, index++) {
                        pairFlag = 0;
                        if (pos < clipTop) {
                            break;
                        }
                        char current = chars[index];
                        charFlags &= ~0x400;
                        if (Character.isHighSurrogate(current) && index + 1 < count) {
                            char low = chars[index + 1];
                            if (Character.isLowSurrogate(low)) {
                                pairFlag = 1;
                                codePoint = Character.toCodePoint(current, low);
                                pair = Character.toChars(codePoint);
                                charFlags |= 0x400;
                            }
                        }
                        if (index == 0) {
                            float width;
                            if (pairFlag != 0) {
                                width = FontUtils.measureCodePoint(metrics, codePoint, style, charFlags);
                            } else {
                                width = metrics.glyphAdvance(current, style, altMetrics, charFlags);
                            }
                            float cellSize = 0.0F;
                            float remaining = width;
                            while (remaining > 0.0F) {
                                remaining -= pitch;
                                cellSize += pitch;
                            }
                            pitch = (cellSize - width) / 2.0F;
                            advance = cellSize;
                        }
                        pos -= advance;
                        float top = y - pitch;
                        if (FontUtils.isLeadingChar(current)) {
                            graphics.setFillIndex((byte) (fillIndices & 0xf));
                        } else {
                            graphics.setFillIndex((byte) (fillIndices >> 4));
                        }
                        if (current == '\u3000' || current == '\u2003') {
                            if (rotated) {
                                graphics.drawUnderline(x + romanShift, pos, top - pos + pitch, false, true, layoutFlags, scale);
                            } else {
                                graphics.drawStrike(x, top + pitch, 1, true, markStyle, top - pos + pitch, scale);
                            }
                        }
                        if (current == '\u000b') {
                            graphics.drawBreak(x + romanShift, top, (short) 2, scale);
                        } else if (current == '\u000e') {
                            if (run != null) {
                                run.drawGlyph(graphics, x + romanShift, top, start + index, (byte) 1, (short) 3, fillIndices, scale, layoutFlags);
                            }
                        } else if (current == '\u000f') {
                            if (run != null) {
                                run.drawGlyph(graphics, x + romanShift, top, start + index, (byte) 0, (short) 3, fillIndices, scale, layoutFlags);
                            }
                        } else if (current != '\n' && current != '\r') {
                            if (pairFlag != 0 && pair.length >= 2) {
                                graphics.drawTextRun(pair, 0, 2, x + cjkShift, top, Float.MIN_VALUE, top + pitch, advance + extra, extra, (short) 1, charFlags,
                                        layoutFlags, scale);
                            } else {
                                graphics.drawTextRun(chars, index, 1, x + cjkShift, top, Float.MIN_VALUE, top + pitch, advance + extra, extra, (short) 1, charFlags,
                                        layoutFlags, scale);
                            }
                        } else {
                            graphics.drawParagraphMark(x + romanShift, top, (short) 3, scale);
                        }
                        y = pos;
                        graphics.setFillIndex((byte) 0);
                    }
                    return pos;
                }
            }
            int codePoint = 0;
            char[] pair = null;
            boolean bit1 = FontFlags.testBit(layoutFlags, (byte) 1);
            boolean bit0 = FontFlags.testBit(layoutFlags, (byte) 0);
            for (int index = 0; index < count; index++) {
                int single = 1;
                int pairFlag = 0;
                if (pos < clipTop) {
                    break;
                }
                char ch = chars[index];
                boolean last = index == count - 1;
                if (Character.isHighSurrogate(ch) && index + 1 < count && Character.isLowSurrogate(chars[index + 1])) {
                    last = index == count - 2;
                    single = 0;
                    pairFlag = 1;
                }
                char next;
                if (last && single != 0) {
                    next = '\0';
                } else {
                    next = chars[index + 1];
                }
                if (pairFlag != 0) {
                    codePoint = Character.toCodePoint(ch, next);
                    pair = Character.toChars(codePoint);
                    charFlags |= 0x400;
                } else {
                    charFlags &= ~0x400;
                }
                if (digitMode == 2 && Character.isDigit(ch)) {
                    graphics.setFillIndex((byte) (fillIndices & 0xf));
                    float spacing = 0.0F;
                    if (distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (run != null && style.linked) {
                        kerning = run.measureChar(start + index, ch, next, style, metrics.roman, last);
                    }
                    if (charFlags != 512) {
                        FontUtils.applyDigitShaping(chars, index, 1, digitMode);
                        ch = chars[index];
                    }
                    if (FontUtils.isLatinDigit(ch)) {
                        advance = metrics.roman.getAdvance(ch, style, altMetrics, charFlags);
                    } else {
                        advance = metrics.glyphWidth(ch, style, altMetrics, charFlags);
                    }
                    float nextPos = pos - (advance + spacing + kerning) - gridExtra / 2.0F;
                    float drawY = y;
                    if (last && run != null) {
                        int alignMode = run.getGlyphIndex(start + index);
                        if (alignMode != 0) {
                            drawY = measureAlignedOffset(drawY, advance, alignMode, 1, 3, metrics, style, ch, altMetrics, charFlags, false);
                        }
                    }
                    runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    if (FontUtils.isNarrow(ch)) {
                        graphics.drawTextRunAlt(chars, index, 1, x + cjkShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    } else if (FontUtils.isLatinDigit(ch)) {
                        graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    } else {
                        graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    }
                    pos = nextPos + runAdjust;
                    y = pos;
                    graphics.setFillIndex((byte) 0);
                } else if (FontUtils.isComplexChar(ch, altMetrics, charFlags)) {
                    if (FontUtils.isLeadingChar(ch)) {
                        graphics.setFillIndex((byte) (fillIndices & 0xf));
                    } else {
                        graphics.setFillIndex((byte) (fillIndices >> 4));
                    }
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (pairFlag != 0) {
                        advance = FontUtils.measureCodePoint(metrics, codePoint, style, charFlags);
                    } else if (FontUtils.isDisplayed(ch, fillIndices, (short) 3)) {
                        advance = metrics.cjk.getFullWidthAdvance(style);
                    } else {
                        advance = metrics.glyphAdvance(ch, style, altMetrics, charFlags);
                    }
                    pos = pos - (advance + spacing) - gridExtra;
                    if (ch != '\u3000' && pairFlag == 0) {
                        runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    }
                    float drawY = y;
                    if (last && run != null) {
                        int alignMode = run.getGlyphIndex(start + index);
                        if (alignMode != 0) {
                            drawY = measureAlignedOffset(drawY, advance, alignMode, 0, 3, metrics, style, ch, altMetrics, charFlags, false);
                        }
                    }
                    if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                        float shift = FontUtils.isPunctuation(ch) ? 0.0F : style.shift < 0.0F ? -style.shift : 0.0F;
                        if (!FontUtils.isLeadingChar(ch) && fillIndices >> 4 != 3 && !FontUtils.isExcluded(ch)) {
                            if (pairFlag != 0 && pair.length >= 2) {
                                graphics.drawTextRunAlt(pair, 0, 2, x - ascent, drawY + ascent, advance + spacing - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            } else {
                                graphics.drawTextRunAlt(chars, index, 1, x - ascent, drawY + ascent, advance + spacing - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            }
                        } else if (pairFlag != 0 && pair.length >= 2) {
                            graphics.drawTextRunAlt(pair, 0, 2, x + cjkShift, drawY, advance + spacing + gridExtra - shift, spacing, (short) 1, charFlags, layoutFlags, scale);
                        } else {
                            graphics.drawTextRun(chars, index, 1, x + cjkShift, FontUtils.isPunctuation(ch) ? drawY + runAdjust : drawY, Float.MIN_VALUE, drawY,
                                    advance + spacing + gridExtra - runAdjust - shift, spacing, (short) 1, charFlags, layoutFlags, scale);
                        }
                        pos += runAdjust;
                    } else if (rotated) {
                        graphics.drawUnderline(x + cjkShift, pos, y - pos, false, true, layoutFlags, scale);
                    } else {
                        graphics.drawStrike(x, drawY, 1, true, markStyle, y - pos, scale);
                    }
                    y = pos;
                    graphics.setFillIndex((byte) 0);
                    index = pairFlag != 0 ? index + 1 : index;
                } else if (ch == ' ') {
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (++spaceCount == 1) {
                        spaceStart = pos;
                    }
                    char prev = index == 0 ? '\0' : chars[index - 1];
                    float afterSpace;
                    if (!bit1 && !bit0) {
                        if (run != null && run.canJoin(prev, next, start + index, metrics.roman.fontName)) {
                            afterSpace = pos - cjkSpace;
                        } else {
                            afterSpace = pos - spaceAdvance;
                        }
                    } else {
                        afterSpace = pos - metrics.fallback.getCharAdvance(' ', style, altMetrics, charFlags);
                    }
                    float afterSpacing = afterSpace - spacing - gridExtra / 2.0F;
                    runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    pos = afterSpacing + runAdjust;
                    if (rotated) {
                        if (index == count - 1 || chars[index + 1] != ' ' || pos < clipTop) {
                            graphics.setFillIndex((byte) 3);
                            graphics.drawSpaceSeq(chars, index, x + romanShift, pos, spaceStart - pos, 0, spaceCount, false, charFlags, layoutFlags, scale);
                            spaceCount = 0;
                        }
                    } else if (index == count - 1 || chars[index + 1] != ' ') {
                        graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 0, (short) 1, scale);
                        spaceCount = 0;
                    }
                    y = pos;
                } else if (FontUtils.isSpaceLike(ch)) {
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (++spaceCount == 1) {
                        spaceStart = pos;
                    }
                    if (!rotated && (index == count - 1 || !FontUtils.isSpaceLike(chars[index + 1]))) {
                        graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 1, (short) 1, scale);
                        spaceCount = 0;
                    }
                    advance = FontUtils.measureSpaceLike(metrics, ch);
                    pos = pos - (advance + spacing) - gridExtra / 2.0F;
                    if (rotated && (index == count - 1 || !FontUtils.isSpaceLike(chars[index + 1]))) {
                        graphics.setFillIndex((byte) 3);
                        graphics.drawSpaceSeq(chars, index, x + romanShift, pos, spaceStart - pos, 1, spaceCount, false, charFlags, layoutFlags, scale);
                        spaceCount = 0;
                    }
                    y = pos;
                } else if (ch == '\t') {
                    float tabStart = pos;
                    graphics.drawTabLeader(tabStart + baselineOffset, y, tabStart - pos, (short) 3, 0, scale);
                    pos -= spaceAdvance;
                    y = pos;
                } else if (ch != '\n' && ch != '\r') {
                    if (ch == '\u000b') {
                        graphics.drawBreak(x + romanShift, pos, (short) 2, scale);
                        pos -= (float) GlyphSpacing.spaceWidth;
                        y = pos;
                    } else if (ch == '\u0010') {
                        y = pos;
                    } else if (ch == '\f') {
                        y = pos;
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 2, (short) 3, fillIndices, scale, layoutFlags);
                        }
                    } else if (ch == '\u000e') {
                        y = pos;
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 1, (short) 3, fillIndices, scale, layoutFlags);
                        }
                    } else if (ch == '\u000f') {
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 0, (short) 3, fillIndices, scale, layoutFlags);
                            if (next == '\n' || next == '\r') {
                                pos -= (float) GlyphSpacing.lineGap;
                            }
                        }
                        y = pos;
                    } else if (ch == '\uffff') {
                        y = pos;
                    } else if (FontUtils.isControlChar(ch)) {
                        graphics.drawSpecialChar(ch, x + romanShift, pos, false, true, scale);
                        y = pos;
                    } else {
                        float spacing = 0.0F;
                        graphics.setFillIndex((byte) (fillIndices & 0xf));
                        if (!FontUtils.isLineBreakLike(ch) && !bit0) {
                            if (distribute != 0) {
                                spacing = run.getCharWidth(start + index);
                            }
                            if (run != null && style.linked) {
                                kerning = run.measureChar(start + index, ch, next, style, metrics.roman, last);
                            }
                            float width;
                            if ((charFlags & 0x10) != 0) {
                                width = metrics.extendedAdvance(ch, style, altMetrics);
                            } else if ((charFlags & 1) != 0 && FontUtils.hasSpecialWidth(ch, charFlags)) {
                                width = metrics.fallback.glyphAdvance(ch, style, altMetrics, charFlags);
                            } else {
                                width = FontUtils.measureAdvance(metrics, ch, style, altMetrics, charFlags, false);
                            }
                            runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                            advance = width + (spacing + kerning);
                            float drawY = y - (y - pos);
                            if (last && run != null) {
                                int alignMode = run.getGlyphIndex(start + index);
                                if (alignMode != 0) {
                                    drawY = measureAlignedOffset(drawY, advance, alignMode, 1, 3, metrics, style, ch, altMetrics, charFlags, false);
                                }
                            }
                            if (OfdExporter.isExporting(graphics)) {
                                graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + gridExtra / 2.0F - runAdjust + (style.shift < 0.0F ? -style.shift : 0.0F),
                                        spacing, (short) 1, charFlags, layoutFlags, scale);
                            } else {
                                graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + gridExtra / 2.0F - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            }
                            pos = pos - advance - gridExtra / 2.0F + runAdjust;
                            y = pos;
                        } else {
                            int glyphInfo = run != null ? run.getCharGlyph(start + index) : 0;
                            if (glyphInfo != 0) {
                                // High byte: number of tatweel characters; next byte: 2 = before, 1 = after the character.
                                int repeat = (glyphInfo & ~0xffffff) >> 24;
                                int side = (glyphInfo & 0xff0000) >> 16;
                                if (side == 2) {
                                    for (int n = 0; n < repeat; n++) {
                                        advance = metrics.cjkAdvance(LayoutUtils.TATWEEL[0], style, altMetrics, charFlags);
                                        graphics.drawSymbolRun(LayoutUtils.TATWEEL, 0, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                        pos -= advance;
                                        y = pos;
                                    }
                                }
                                graphics.drawSymbolRun(chars, index, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                pos = pos - metrics.cjkAdvance(ch, style, altMetrics, charFlags) - gridExtra / 2.0F;
                                y = pos;
                                if (side == 1) {
                                    for (int n = 0; n < repeat; n++) {
                                        advance = metrics.cjkAdvance(LayoutUtils.TATWEEL[0], style, altMetrics, charFlags);
                                        graphics.drawSymbolRun(LayoutUtils.TATWEEL, 0, 1, x + fallbackShift, y - (y - pos), advance + gridExtra / 2.0F, (short) 1, charFlags, layoutFlags,
                                                scale);
                                        pos -= advance;
                                        y = pos;
                                    }
                                }
                            } else {
                                if (!FontUtils.isDbcsForm(ch)) {
                                    advance = metrics.cjkAdvance(ch, style, altMetrics, charFlags);
                                }
                                graphics.drawSymbolRun(chars, index, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                pos -= advance;
                                y = pos;
                            }
                        }
                    }
                } else {
                    graphics.drawParagraphMark(x + romanShift, pos, (short) 3, scale);
                    pos -= (float) GlyphSpacing.spaceWidth;
                    y = pos;
                }
                graphics.setFillIndex((byte) 0);
            }
            if (spaceCount > 0) {
                graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 0, (short) 1, scale);
            }
            return pos;
        }
        return layoutLineStretched(lineLayout, chars, count, x, y, graphics, metrics, run, start, markStyle, fillIndices, altMetrics, charFlags, layoutFlags, baselineOffset, context, scale);
    }
}
