package app.text.layout3;

import app.base.spacing.SpacingConstants;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.doc.core.view.DocumentView;
import app.layout.format.AttributeUtil;
import app.layout.format.StyleSet;
import app.math.edit.LayoutUtil;
import app.shape.draw.ShapeUtil;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.view.control2.OfdExporter;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontEntry;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.UnicodeBlockScripts;
import emo.ebeans.UIConstants;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public final class LayoutUtils {
    private static final float layoutAndDraw(CellRef cell, char[] chars, int count, float x,
                                             float y, FontConfig fc, CompositeFontMetrics metrics,
                                             GlyphLayout layout, int layoutOffset, int fillColor,
                                             byte groupIndex, boolean isKerning, int numberMode,
                                             int fontFlags, int flags, float yOffset,
                                             DocumentModel documentModel, float magnification) {

        if (FontLayoutUtil.isBit4Set(flags) || FontLayoutUtil.isBit18Set(flags)) {
            return layoutForward(cell, chars, count, x, y, fc, metrics, layout, layoutOffset,
                    fillColor, groupIndex, isKerning, fontFlags, flags, yOffset,
                    documentModel, magnification);
        }

        FillStyle theFillStyle = fc.getFillStyle();
        float mSpaceWidth = metrics.advance(' ', theFillStyle, isKerning, fontFlags);
        float mSpaceBase = metrics.cjk.measureSpaceBase(theFillStyle);

        float endX = x;
        Rectangle clip = fc.getClipBounds();
        int tx = (int) ((clip.x + clip.width + 0.5F) / magnification);

        int mSpaceCount = 0;
        float mSpaceX1 = 0.0F;
        boolean fillWide1 = false;
        boolean fillWide2 = false;
        byte spaceFillFlag = 0;
        float pitch = 0.0F;
        boolean halveFirst = true;
        float cWidth = 0.0F;
        if (layout != null) {
            fillWide1 = layout.getJustifyMode() == 3;
            fillWide2 = layout.getJustifyMode() == 4;
            spaceFillFlag = layout.getSpaceFillMode();
            if (spaceFillFlag == 2 && theFillStyle.visible) {
                long scriptFlags = AttributeUtil.getScriptFlags(
                        ((LayoutNode) layout).getAttributeKey(((LayoutNode) layout).getStart()));
                if (scriptFlags != 1152921504606846976L && scriptFlags != 2305843009213693952L) {
                    pitch = layout.getCharPitch();
                }
            }
            if (layout instanceof LayoutNode) {
                halveFirst = ((LayoutNode) layout).halveLeading && theFillStyle.linked;
            }
        }
        float dizzierLen = 0.0F;
        float posOffset = 0.0F;
        float justHerInterval = 0.0F;
        float spaceOffY = 0.0F;
        boolean isSum = FontUtils.isFixedPitchGroup(groupIndex, (short) 0, metrics);
        float markOffset = 0.0F;
        float spacing = 0.0F;
        float dismountableStateMemory = 0.0F;
        float[] scripts = null;
        boolean inverSign = true;
        boolean isMongol = false;
        float hMax = 0.0F;
        float hV = 0.0F;
        float hR = 0.0F;
        boolean layElaborated = FontLayoutUtil.isBit4Set(flags);
        if (layElaborated) {
            byte ahead = FontLayoutUtil.unpackLevel(flags);
            boolean mR = FontLayoutUtil.testBit(flags, (byte) 5);
            boolean tcy2d = FontUtils.hasFlagBit(fontFlags, 29);

            hMax = FontUtils.measureTrailing(metrics.cjk, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.cjk, ahead, false, mR, tcy2d, false);
            hV = FontUtils.measureTrailing(metrics.roman, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.roman, ahead, false, mR, tcy2d, false);
            hR = FontUtils.measureTrailing(metrics.fallback, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.fallback, ahead, false, mR, tcy2d, false);

            if (FontUtils.getScriptKind(groupIndex) == 3) {
                isMongol = true;
                dismountableStateMemory = FontUtils.getLineSpacing(metrics.cjk, false, mR, tcy2d);
                if (theFillStyle.mode > 0) {
                    scripts = FontFileParseKit.getScriptData(metrics.cjk.family, metrics.cjk.style);
                }
                if (inverSign) {
                    spacing = FontInfoCache.getFontInfo(metrics.cjk.family, metrics.cjk.style)
                            .getSpacingValue(metrics.cjk.size) * theFillStyle.strength;
                    if (scripts != null) {
                        if (theFillStyle.mode == 2) {
                            spacing *= scripts[0];
                        } else {
                            spacing *= scripts[2];
                        }
                    }
                }
            }
        }

        if (spaceFillFlag == 3 && theFillStyle.visible) {
            char ch = chars[0];
            if (FontUtils.isWideChar(ch, isKerning, fontFlags)) {
                byte groupCode = FontUtils.getGroupCode(ch);
                if (groupCode != 0) {
                    for (int i = 0; i < count && !(endX > tx); i++) {
                        if (i == 0) {
                            cWidth = metrics.glyphAdvance(ch, theFillStyle, isKerning, fontFlags);
                            if (halveFirst) {
                                cWidth /= 2.0F;
                            }
                        }
                        ch = chars[i];
                        endX += cWidth;
                        boolean mongolChar = false;
                        if (FontUtils.usesLowNibble(ch)) {
                            fc.setAttrLevel((byte) (groupIndex & 0xf));
                        } else if (FontUtils.usesFullAttr(ch)) {
                            fc.setAttrLevel(groupIndex);
                        } else {
                            fc.setAttrLevel((byte) (groupIndex >> 4));
                            mongolChar = layElaborated && FontUtils.getScriptKind(groupIndex) == 3;
                        }

                        if (mongolChar) {
                            float width = FontUtils.measureGlyphWidth(metrics, ch, FillStyle.DEFAULT, isKerning, 0);
                            float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                            if (scripts != null) {
                                if (theFillStyle.mode == 2) {
                                    offsetX *= scripts[0];
                                    width *= scripts[0];
                                } else {
                                    offsetX *= scripts[2];
                                    width *= scripts[2];
                                }
                            }

                            markOffset = hMax - offsetX + width;
                        }

                        fc.drawGlyphRun(chars, i, 1, (mongolChar ? x + spacing : x) - (groupCode == 5 && halveFirst ? cWidth : 0.0F),
                                mongolChar ? y + markOffset : y + hMax, x, Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                (short) 0, fontFlags, flags, magnification);
                        x = endX;
                        fc.setAttrLevel((byte) 0);
                    }
                    return endX;
                }
                float gridOffset = layout != null ? layout.getCharPitch() : 0.0F;
                int unicode = 0;
                char[] pairChars = null;
                boolean isPair;
                for (int i = 0; i < count && !(endX > tx); i = isPair ? i + 1 : i, i++) {
                    float d = -1.0F;
                    isPair = false;
                    char ch1 = chars[i];
                    fontFlags &= ~0x400;

                    if (Character.isHighSurrogate(ch1) && i + 1 < count) {
                        char low = chars[i + 1];
                        if (Character.isLowSurrogate(low)) {
                            isPair = true;
                            unicode = Character.toCodePoint(ch1, low);
                            pairChars = Character.toChars(unicode);
                            fontFlags |= 0x400;
                        }
                    }

                    if (i == 0) {
                        float ww;
                        if (isPair) {
                            ww = FontUtils.measureCodePoint(metrics, unicode, theFillStyle, fontFlags);
                        } else {
                            ww = metrics.glyphAdvance(ch1, theFillStyle, isKerning, fontFlags);
                        }
                        // rounds the first glyph's width up to whole grid cells
                        float cellWidth = 0.0F;
                        float rest = ww;
                        while (rest > 0.0F) {
                            rest -= gridOffset;
                            cellWidth += gridOffset;
                        }
                        gridOffset = (cellWidth - ww) / 2.0F;
                        cWidth = cellWidth;
                    }
                    float gap2 = x + gridOffset;
                    endX += cWidth;
                    boolean mongolChar = false;
                    if (FontUtils.usesLowNibble(ch1)) {
                        fc.setAttrLevel((byte) (groupIndex & 0xf));
                    } else if (FontUtils.usesFullAttr(ch1)) {
                        fc.setAttrLevel(groupIndex);
                    } else {
                        fc.setAttrLevel((byte) (groupIndex >> 4));
                        mongolChar = isMongol;
                    }

                    if (ch1 != '\u3000' && ch1 != '\u2003') {
                        if (ch1 == '\u000b') {
                            fc.drawLineBreak(gap2, y + hV, (short) 0, false, layElaborated, magnification);
                        } else if (ch1 == '\u000e') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 1, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 == '\u000f') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 0, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 == '\f') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 2, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 != '\n' && ch1 != '\r') {
                            if (mongolChar) {
                                float width = isPair ? FontUtils.measureCodePoint(metrics, unicode, FillStyle.DEFAULT, 0)
                                        : FontUtils.measureGlyphWidth(metrics, ch1, FillStyle.DEFAULT, isKerning, 0);
                                float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                                if (scripts != null) {
                                    if (theFillStyle.mode == 2) {
                                        offsetX *= scripts[0];
                                        width *= scripts[0];
                                    } else {
                                        offsetX *= scripts[2];
                                        width *= scripts[2];
                                    }
                                }

                                d = hMax - offsetX + width;
                            }

                            if (isPair && pairChars.length >= 2) {
                                fc.drawGlyphRun(pairChars, 0, 2, mongolChar ? gap2 + spacing : gap2, mongolChar ? y + d : y + hMax,
                                        gap2 - gridOffset, mongolChar ? y + hMax : Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                        (short) 0, fontFlags, flags, magnification);
                            } else {
                                fc.drawGlyphRun(chars, i, 1, mongolChar ? gap2 + spacing : gap2, mongolChar ? y + d : y + hMax,
                                        gap2 - gridOffset, mongolChar ? y + hMax : Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                        (short) 0, fontFlags, flags, magnification);
                            }
                        } else {
                            fc.drawParagraphMark(gap2 - gridOffset, y + hV, (short) 0, false, magnification);
                        }
                    } else if (layElaborated) {
                        fc.drawWideSpace(gap2 - gridOffset, y + hMax, cWidth, true, false, flags, magnification);
                    } else {
                        fc.drawFillBlock(gap2 - gridOffset, y, 1, false, fillColor, endX - gap2 + gridOffset, magnification);
                    }
                    x = endX;
                    fc.setAttrLevel((byte) 0);
                }
                return endX;
            }
        }

        boolean fillWideFlag = (theFillStyle.fillType & 0x20) != 0;
        long control = -1L;
        boolean colock = false;
        Color preColor = null;
        if (fillWideFlag) {
            control = getLongArrayCache()[0];
            if (control >= 0L) {
                preColor = fc.getColor();
            }
        }

        int uwsTemp = 0;
        char[] pairChars = null;
        boolean flagTongue = FontLayoutUtil.testBit(flags, (byte) 1);
        boolean shallPass = FontLayoutUtil.testBit(flags, (byte) 0);
        for (int idx = 0; idx < count && !(endX > tx); idx++) {
            boolean single = true;
            boolean rVirtual = false;
            char ch = chars[idx];
            boolean isLast = idx == count - 1;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                isLast = idx == count - 2;
                single = false;
                rVirtual = true;
            }

            if (ch == '\u2061' && layout != null && layout instanceof LayoutNode
                    && (theFillStyle.inverted || ((LayoutNode) layout).getOwner().getType() == 27)) {
                cWidth = FontUtils.measureCharWithFlag(metrics, ch, theFillStyle, isKerning, fontFlags,
                        FontUtils.needsEmphasis(ch, fontFlags));
                endX += cWidth;
                x = endX;
            } else {
                if (theFillStyle.inverted && ch >= '\u2145' && ch <= '\u2149') {
                    ch = LayoutUtil.toPlainLetter(ch);
                    chars[idx] = ch;
                }

                if (control >= 0L && !colock && control <= layoutOffset + idx) {
                    fc.setColor(UIConstants.WINDOW_FONTCOLOR);
                    colock = true;
                }

                char next = isLast && single ? '\0' : chars[idx + 1];
                if (rVirtual) {
                    fontFlags |= 0x400;
                    uwsTemp = Character.toCodePoint(ch, next);
                    pairChars = Character.toChars(uwsTemp);
                } else {
                    fontFlags &= ~0x400;
                }

                if (numberMode == 2 && Character.isDigit(ch)) {
                    float extra = 0.0F;
                    if (fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (layout != null && theFillStyle.linked) {
                        posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                    }

                    if (fontFlags != 512) {
                        FontUtils.applyNumberMode(chars, idx, 1, numberMode);
                        ch = chars[idx];
                    }

                    if (FontUtils.isNarrowDigit(ch)) {
                        cWidth = metrics.roman.measureChar(ch, theFillStyle, isKerning, fontFlags);
                    } else {
                        cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                    }
                    float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                    justHerInterval = layout != null
                            ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    float gap2 = x;
                    if (isLast && layout != null) {
                        int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                        if (mFlag != 0) {
                            gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 2, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                        }
                    }

                    if (FontUtils.isOverlayChar(ch)) {
                        fc.drawOverlay(chars, idx, 1, gap2, y + hV, cWidth + extra + posOffset - justHerInterval + pitch / 2.0F,
                                extra, (short) 0, fontFlags, flags, magnification);
                    }
                    fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth + extra + posOffset - justHerInterval + pitch / 2.0F,
                            extra, (short) 0, fontFlags, flags, magnification);
                    endX = gap - justHerInterval;
                    x = endX;
                } else if (FontUtils.isWideChar(ch, isKerning, fontFlags)) {
                    boolean selBG = false;
                    if (FontUtils.usesLowNibble(ch) || (ch >= '\u0400' && ch <= '\u04ff')) {
                        fc.setAttrLevel((byte) (groupIndex & 0xf));
                    } else if (FontUtils.usesFullAttr(ch)) {
                        fc.setAttrLevel(groupIndex);
                    } else {
                        fc.setAttrLevel((byte) (groupIndex >> 4));
                        selBG = isMongol;
                    }
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }

                    if (rVirtual) {
                        cWidth = FontUtils.measureCodePoint(metrics, uwsTemp, theFillStyle, fontFlags);
                    } else if (!isSum && !FontUtils.isFixedPitch(ch, groupIndex, (short) 0) || rVirtual) {
                        if (FontUtils.usesFullAttr(ch) && groupIndex >> 4 == 3) {
                            cWidth = FontUtils.measureGlyphWidth(metrics, FontUtils.toAltChar(ch), theFillStyle, isKerning, fontFlags);
                        } else if (flagTongue) {
                            cWidth = metrics.fallback.measureAdvance(ch, theFillStyle, isKerning, fontFlags);
                            if (!FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                Font font = FontUtils.findFallbackFont(ch, metrics.fallback());
                                if (font != null) {
                                    cWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                }
                            }
                        } else {
                            cWidth = FontUtils.measureGlyphWidth(metrics, ch, theFillStyle, isKerning, fontFlags);
                        }
                    } else {
                        cWidth = metrics.cjk.measureBlockWidth(theFillStyle);
                    }

                    float gap = endX + (cWidth + extra);
                    if (ch != '\u3000' && !rVirtual && FontLayoutUtil.isNotVisible(metrics.cjk)) {
                        justHerInterval = layout != null
                                ? layout.measureRun(metrics.cjk, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    }
                    endX = gap + pitch;
                    float gap2 = x;
                    if (isLast && layout != null) {
                        int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                        if (mFlag != 0) {
                            gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 0, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                        }
                    }

                    if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                        if (OfdExporter.isOfdGraphics(fc)) {
                            spaceOffY = theFillStyle.shiftX < 0.0F ? theFillStyle.shiftX : 0.0F;
                        }
                        if (selBG) {
                            float width = rVirtual ? FontUtils.measureCodePoint(metrics, uwsTemp, FillStyle.DEFAULT, 0)
                                    : FontUtils.measureGlyphWidth(metrics, ch, FillStyle.DEFAULT, isKerning, 0);
                            float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                            if (scripts != null) {
                                if (theFillStyle.mode == 2) {
                                    offsetX *= scripts[0];
                                    width *= scripts[0];
                                } else {
                                    offsetX *= scripts[2];
                                    width *= scripts[2];
                                }
                            }

                            markOffset = hMax - offsetX + width;
                        }

                        if (flagTongue) {
                            fc.drawText(chars, idx, 1, (selBG ? gap2 + spacing : gap2) - (FontUtils.isAlignedChar(ch) ? justHerInterval : 0.0F),
                                    selBG ? y + markOffset : y + hMax, cWidth + extra - spaceOffY + pitch, (short) 0, fontFlags, flags, magnification);
                        } else if (metrics.roman.getFont().getFamily().hashCode() == 539664572 && ShapeUtil.isSlideViewActive()) {
                            fc.drawOverlay(chars, idx, 1, gap2, y + fc.getFontMetrics().getHeight() / 4 / magnification,
                                    cWidth + extra - justHerInterval + pitch, extra, (short) 0, fontFlags, flags, magnification);
                        } else if (rVirtual && pairChars.length >= 2) {
                            fc.drawGlyphRun(pairChars, 0, 2, selBG ? gap2 + spacing : gap2, selBG ? y + markOffset : y + hMax, gap2,
                                    selBG ? y + hMax : Float.MIN_VALUE, cWidth + extra - spaceOffY + pitch, extra, (short) 0, fontFlags,
                                    flags, magnification);
                        } else {
                            fc.drawGlyphRun(chars, idx, 1, (selBG ? gap2 + spacing : gap2) - (FontUtils.isAlignedChar(ch) ? justHerInterval : 0.0F),
                                    selBG ? y + markOffset : y + hMax, gap2, selBG ? y + hMax : Float.MIN_VALUE,
                                    cWidth + extra - spaceOffY + pitch, extra, (short) 0, fontFlags, flags, magnification);
                        }
                        endX -= justHerInterval;
                    } else if (layElaborated) {
                        fc.drawWideSpace(x, y + hMax, endX - x, true, false, flags, magnification);
                    } else {
                        fc.drawFillBlock(x, y, 1, false, fillColor, endX - x, magnification);
                    }
                    x = endX;
                    fc.setAttrLevel((byte) 0);
                    // a surrogate pair takes two slots
                    idx = rVirtual ? idx + 1 : idx;
                } else if (ch == ' ') {
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (++mSpaceCount == 1) {
                        mSpaceX1 = endX;
                    }

                    char prech = idx == 0 ? '\0' : chars[idx - 1];
                    float gap;
                    if (!flagTongue && !shallPass) {
                        if (layout != null && layout.canJoin(prech, next, layoutOffset + idx, metrics.roman.family)) {
                            gap = endX + mSpaceBase + pitch / 2.0F;
                        } else {
                            gap = endX + mSpaceWidth + pitch;
                        }
                    } else {
                        gap = endX + metrics.fallback.measureAdvance(' ', theFillStyle, isKerning, fontFlags);
                    }
                    float gap2 = gap + extra;
                    justHerInterval = layout != null
                            ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    endX = gap2 - justHerInterval;

                    // a run of spaces is drawn once, at its last space
                    if (idx == count - 1 || chars[idx + 1] != ' ' || layElaborated && endX > tx) {
                        if (layElaborated) {
                            fc.drawSpaces(chars, idx, mSpaceX1, y + hV, endX - mSpaceX1, 0, mSpaceCount, true, fontFlags, flags, magnification);
                        } else {
                            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 0, (short) 0, magnification);
                        }
                        mSpaceCount = 0;
                    }

                    if (OfdExporter.isOfdGraphics(fc)) {
                        fc.drawChars(chars, idx, 1, (int) x, (int) (y + hV));
                    }
                    x = endX;
                } else if (FontUtils.isWordChar(ch)) {
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (++mSpaceCount == 1) {
                        mSpaceX1 = endX;
                    }

                    cWidth = FontUtils.measureSpaceChar(metrics, ch);
                    endX += cWidth + extra;

                    if (idx == count - 1 || !FontUtils.isWordChar(chars[idx + 1])) {
                        if (layElaborated) {
                            fc.drawSpaces(chars, idx, mSpaceX1, y + hV, endX - mSpaceX1, 1, mSpaceCount, true, fontFlags, flags, magnification);
                        } else {
                            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 1, (short) 0, magnification);
                        }
                        mSpaceCount = 0;
                    }
                    x = endX;
                } else if (ch == '\t') {
                    float gap = endX;
                    int saveFlag = 0;
                    endX += mSpaceWidth;
                    fc.drawTabLeader(gap, y + yOffset, endX - gap, (short) 0, saveFlag, magnification);
                    x = endX;
                } else if (ch != '\n' && ch != '\r') {
                    if (ch == '\u000b') {
                        fc.drawLineBreak(endX, y + hV, (short) 0, false, layElaborated, magnification);
                        endX += (float) SpacingConstants.breakWidth;
                        x = endX;
                    } else if (ch == '\u0010') {
                        x = endX;
                    } else if (ch == '\f') {
                        x = endX;
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 2, (short) 0, groupIndex, magnification, flags);
                        }
                    } else if (ch == '\u000e') {
                        x = endX;
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 1, (short) 0, groupIndex, magnification, flags);
                        }
                    } else if (ch == '\u000f') {
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 0, (short) 0, groupIndex, magnification, flags);
                            if (next == '\n' || next == '\r' || next == '\f') {
                                endX += (float) SpacingConstants.markWidth;
                            }
                        }
                        x = endX;
                    } else if (ch == '\uffff') {
                        x = endX;
                    } else if (FontUtils.isEmbeddedChar(ch)) {
                        fc.drawSymbol(ch, endX, y + hV, false, true, magnification);
                        x = endX;
                    } else if (ch == '\b') {
                        x = endX;
                    } else {
                        float extra = 0.0F;
                        posOffset = 0.0F;
                        if (!FontUtils.isCombiningChar(ch) && !shallPass) {
                            if (flagTongue) {
                                if (fillWide2) {
                                    extra = layout.getCharWidth(layoutOffset + idx);
                                }
                                if (layout != null && theFillStyle.linked) {
                                    posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                                }
                                if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                    cWidth = metrics.fallback.measureChar(ch, theFillStyle, isKerning, fontFlags);
                                } else {
                                    Font font = FontUtils.findFallbackFont(ch, metrics.fallback());
                                    if (font != null) {
                                        cWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                    } else {
                                        cWidth = FontCache.getCachedFont("Menk Qagan Tig", metrics.fallback.style, metrics.fallback.size)
                                                .measureChar(ch, theFillStyle, isKerning, fontFlags);
                                    }
                                }
                                float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                                justHerInterval = layout != null
                                        ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                                float gap2 = x;
                                if (isLast && layout != null) {
                                    int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                                    if (mFlag != 0) {
                                        gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 1, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                                    }
                                }
                                fc.drawText(chars, idx, 1, gap2, y + hR, cWidth - justHerInterval + pitch / 2.0F + extra, (short) 0,
                                        fontFlags, flags, magnification);
                                endX = gap - justHerInterval;
                                x = endX;
                            } else {
                                if (fillWide2) {
                                    extra = layout.getCharWidth(layoutOffset + idx);
                                }
                                if (layout != null && theFillStyle.linked) {
                                    posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                                }
                                boolean emphasis = FontUtils.needsEmphasis(ch, fontFlags);
                                FontEntry fontEntry = null;
                                if (UnicodeBlockScripts.getScript(ch) == 9 && metrics.roman.options.useDocumentFont) {
                                    if (documentModel == null && layout != null) {
                                        documentModel = ((DocumentView) layout).getDocument();
                                    }
                                    if (documentModel != null) {
                                        fontEntry = FontCache.resolveFont((StyleSet) documentModel.getStyleSet(), 0, null);
                                        cWidth = FontCache.getCachedFont(fontEntry.font.getFamily(), metrics.roman.style, metrics.roman.size)
                                                .measureGlyph(ch, theFillStyle, isKerning, fontFlags);
                                    }
                                } else {
                                    cWidth = FontUtils.measureCharWithFlag(metrics, ch, theFillStyle, isKerning, fontFlags, emphasis);
                                }
                                float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                                justHerInterval = layout != null
                                        ? layout.measureRun(metrics.cjk, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                                float gap2 = x;
                                if (theFillStyle.inverted && LayoutUtil.isLeftShifted(ch)) {
                                    gap2 += metrics.measureEm(theFillStyle) * 0.24F;
                                }
                                if (theFillStyle.inverted && LayoutUtil.isRightShifted(ch)) {
                                    gap2 -= metrics.measureEm(theFillStyle) * 0.24F;
                                }
                                if (isLast && layout != null) {
                                    int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                                    if (mFlag != 0) {
                                        gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 1, 0, metrics, theFillStyle, ch, isKerning, fontFlags, emphasis);
                                    }
                                }
                                int familyHash = metrics.roman.getFont().getFamily().hashCode();
                                if (!emphasis && ch != '\u00a0') {
                                    if (fontEntry != null) {
                                        Font oldFont = fc.getFont();
                                        fc.setFont(FontCache.createFont(fontEntry.font.getFamily(), metrics.roman.style,
                                                metrics.roman.size * magnification));
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, extra,
                                                (short) 0, fontFlags, flags, magnification);
                                        fc.setFont(oldFont);
                                    } else if (familyHash == 539664572 && ShapeUtil.isSlideViewActive()) {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + fc.getFontMetrics().getHeight() / 4 / magnification,
                                                cWidth - justHerInterval + pitch / 2.0F, extra, (short) 0, fontFlags, flags, magnification);
                                    } else if (OfdExporter.isOfdGraphics(fc)) {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV,
                                                cWidth - justHerInterval + pitch / 2.0F + (theFillStyle.shiftX < 0.0F ? -theFillStyle.shiftX : 0.0F) + extra,
                                                extra, (short) 0, fontFlags, flags, magnification);
                                    } else {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, extra,
                                                (short) 0, fontFlags, flags, magnification);
                                    }
                                } else {
                                    fc.drawCharAt(ch, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, (short) 0, magnification);
                                }
                                endX = gap - justHerInterval;
                                x = endX;
                            }
                        } else {
                            // packed as repeat count (bits 24-31) and side (bits 16-23) of the tatweel fill
                            int kashida = layout != null ? layout.getKashidaInfo(layoutOffset + idx) : 0;
                            if (kashida != 0) {
                                int repeat = (kashida & ~0xffffff) >> 24;
                                int side = (kashida & 0xff0000) >> 16;
                                if (side == 1) {
                                    char[] tatweel = {'\u0640'};
                                    for (int j = 0; j < repeat; j++) {
                                        float tatweelWidth = metrics.measureSpaceWidth(tatweel[0], theFillStyle, isKerning, fontFlags);
                                        endX += tatweelWidth;
                                        fc.drawText(tatweel, 0, 1, x, y + hR, tatweelWidth, (short) 0, fontFlags, flags, magnification);
                                        x = endX;
                                    }
                                }

                                cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                                float gap = endX + cWidth + pitch / 2.0F;
                                fc.drawText(chars, idx, 1, x, y + hR, cWidth + pitch / 2.0F, (short) 0, fontFlags, flags, magnification);
                                x = gap;
                                if (side == 2) {
                                    char[] tatweel = {'\u0640'};
                                    for (int j = 0; j < repeat; j++) {
                                        cWidth = metrics.measureSpaceWidth(tatweel[0], theFillStyle, isKerning, fontFlags);
                                        gap += cWidth;
                                        fc.drawText(tatweel, 0, 1, x, y + hR, cWidth, (short) 0, fontFlags, flags, magnification);
                                        x = gap;
                                    }
                                }
                            } else {
                                if (!FontUtils.isNonSpacing(ch)) {
                                    cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                                    endX = endX + cWidth + pitch / 2.0F;
                                }
                                fc.drawText(chars, idx, 1, x, y + hR, cWidth + pitch / 2.0F, (short) 0, fontFlags, flags, magnification);
                                x = endX;
                            }
                            endX = x;
                        }
                    }
                } else {
                    fc.drawParagraphMark(endX, y + hV, (short) 0, false, magnification);
                    endX += (float) SpacingConstants.breakWidth;
                    x = endX;
                }
            }
        }
        if (colock && preColor != null) {
            fc.setColor(preColor);
        }

        if (mSpaceCount > 0) {
            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 0, (short) 0, magnification);
        }

        return endX;
    }

}
