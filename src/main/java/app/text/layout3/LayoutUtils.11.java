package app.text.layout3;
import app.constants2.SpacingConstants;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.text.attr.AttributeTypes;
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

public final class LayoutUtils {

    private static final float layoutBackward(CellRef cell, char[] ch, int len, float x, float y, FontConfig fc,
            CompositeFontMetrics fm, GlyphLayout cfa, int cb, int underhang, byte align, boolean bs, int numMode,
            int fontFlag, int layoutFlags, float fmDescent, DocumentModel model, float x_addin) {
        if (!FontLayoutUtil.isLeftToRight(layoutFlags) && !FontLayoutUtil.isReversed(layoutFlags)) {
            FillStyle fs = fc.getStyle();
            float ws = fm.getAdvance(' ', fs, bs, fontFlag);
            float kern = fm.asianFont.getNarrowSpace(fs);
            float curX = x;
            int cl = (int) (fc.getClipBounds().x / x_addin);
            int nSpaces = 0;
            float savedX = 0.0F;
            boolean asianSpace = false;
            boolean tabSpace = false;
            float righttab = 0.0F;
            if (cfa != null) {
                asianSpace = cfa.getSpacingMode() == 3;
                tabSpace = cfa.getSpacingMode() == 4;
                if (cfa.getDirection() == 2 && fs.bidi) {
                    long type = AttributeTypes.getType(
                            ((LineGlyphLayout) cfa).getParagraphAttributes(((LineGlyphLayout) cfa).getParagraphIndex()));
                    if (type != 1152921504606846976L && type != 2305843009213693952L) {
                        righttab = cfa.getRightTabWidth();
                    }
                }
            }
            float mov = 0.0F;
            float kernAdj = 0.0F;
            float charW = 0.0F;
            boolean tailSymbol = FontLayoutUtil.testBit(layoutFlags, (byte) 1);
            boolean leadSymbol = FontLayoutUtil.testBit(layoutFlags, (byte) 0);
            float multiYOffset = 0.0F;
            float xKashida = 0.0F;
            float glyphSpace = 0.0F;
            float[] pts = null;
            boolean computeShift = true;
            boolean combined = false;
            float alignOffset = 0.0F;
            float yOffset = 0.0F;
            float xOffset = 0.0F;
            boolean isLTR = FontLayoutUtil.isLeftToRight(layoutFlags);
            if (isLTR) {
                byte startChar = FontLayoutUtil.getBaselineType(layoutFlags);
                boolean nss = FontLayoutUtil.testBit(layoutFlags, (byte) 5);
                boolean dq = FontUtils.hasFlagBit(fontFlag, 29);
                alignOffset = FontUtils.getSpacingOffset(fm.asianFont, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.asianFont, startChar, false, nss, dq, false);
                yOffset = FontUtils.getSpacingOffset(fm.latinFont, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.latinFont, startChar, false, nss, dq, false);
                xOffset = FontUtils.getSpacingOffset(fm.complexFont, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.complexFont, startChar, false, nss, dq, false);
                if (FontUtils.getAlignmentMode(align) == 3) {
                    combined = true;
                    glyphSpace = FontUtils.measureSpacing(fm.asianFont, false, nss, dq);
                    if (fs.mode > 0) {
                        pts = FontFileParseKit.getScriptData(fm.asianFont.name, fm.asianFont.style);
                    }
                    if (computeShift) {
                        xKashida = FontInfoCache.getFontInfo(fm.asianFont.name, fm.asianFont.style)
                                .getRatio(fm.asianFont.size) * fs.strength;
                        if (pts != null) {
                            if (fs.mode == 2) {
                                xKashida *= pts[0];
                            } else {
                                xKashida *= pts[2];
                            }
                        }
                    }
                }
            }
            boolean ofd = OfdExporter.isOfdGraphics(fc);
            // Characters are laid out from right to left until the clip's left edge is passed.
            for (int i = 0; i < len && !(curX < cl); i++) {
                char ch1 = ch[i];
                boolean isLast = i == len - 1;
                char pch = isLast ? '\0' : ch[i + 1];
                if (numMode == 2 && Character.isDigit(ch1)) {
                    float tabW = 0.0F;
                    if (tabSpace) {
                        tabW = cfa.getExtraWidth(cb + i);
                    }
                    if (cfa != null && fs.linked) {
                        mov = cfa.getLigatureOffset(cb + i, ch1, pch, fs, fm.latinFont, isLast);
                    }
                    if (fontFlag != 512) {
                        FontUtils.normalizeDigits(ch, i, 1, numMode);
                        ch1 = ch[i];
                    }
                    if (FontUtils.isRomanChar(ch1)) {
                        charW = fm.latinFont.charWidth(ch1, fs, bs, fontFlag);
                    } else {
                        charW = fm.getDigitAdvance(ch1, fs, bs, fontFlag);
                    }
                    float next = curX - (charW + tabW + mov) - righttab / 2.0F;
                    kernAdj = cfa != null ? cfa.getKerning(fm.asianFont, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    curX = next - kernAdj;
                    x = curX;
                    float drawX = x;
                    if (isLast && cfa != null) {
                        int halfmask = cfa.getHalfWidthMask(cb + i);
                        if (halfmask != 0) {
                            drawX = measureAlignedOffset(drawX, charW, halfmask, 2, 1, fm, fs, ch1, bs, fontFlag, false);
                        }
                    }
                    if (FontUtils.isMarkChar(ch1)) {
                        fc.drawSymbolChar(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    } else if (FontUtils.isRomanChar(ch1)) {
                        fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    } else {
                        fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    }
                } else if (FontUtils.isCjkChar(ch1, bs, fontFlag)) {
                    boolean multi = false;
                    if (FontUtils.isLeadingChar(ch1)) {
                        fc.setAlignment((byte) (align & 0xF));
                    } else if (FontUtils.isTrailingChar(ch1)) {
                        fc.setAlignment(align);
                    } else {
                        fc.setAlignment((byte) (align >> 4));
                        multi = combined;
                    }
                    float tabW = 0.0F;
                    if ((asianSpace || tabSpace) && cfa != null) {
                        tabW = cfa.getExtraWidth(cb + i);
                    }
                    charW = fm.getCjkAdvance(ch1, fs, bs, fontFlag);
                    curX = curX - (charW + tabW) - righttab;
                    if (ch1 != '\u3000') {
                        kernAdj = cfa != null ? cfa.getKerning(fm.asianFont, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    }
                    x = curX;
                    float drawX = x;
                    if (isLast && cfa != null) {
                        int halfmask = cfa.getHalfWidthMask(cb + i);
                        if (halfmask != 0) {
                            drawX = measureAlignedOffset(drawX, charW, halfmask, 0, 1, fm, fs, ch1, bs, fontFlag, false);
                        }
                    }
                    if (ch1 != '\u3000' && ch1 != '\u2003') {
                        if (multi) {
                            float offset = FontUtils.getCharOffset(fm, ch1, FillStyle.DEFAULT, bs, 0);
                            float shift = alignOffset - (glyphSpace - offset) / 2.0F;
                            if (pts != null) {
                                if (fs.mode == 2) {
                                    shift *= pts[0];
                                    offset *= pts[0];
                                } else {
                                    shift *= pts[2];
                                    offset *= pts[2];
                                }
                            }
                            multiYOffset = alignOffset - shift + offset;
                        }
                        fc.drawCharSegment(ch, i, 1, (multi ? drawX + xKashida : drawX) + (FontUtils.isTrailingPunct(ch1) ? 0.0F : kernAdj),
                                multi ? y + multiYOffset : y + alignOffset, drawX, multi ? y + alignOffset : Float.MIN_VALUE,
                                charW + tabW - (ofd ? 0.0F : kernAdj), kernAdj, (short) 0, fontFlag, layoutFlags, x_addin);
                        curX += kernAdj;
                    } else if (isLTR) {
                        fc.drawSpaceMark(drawX, y + alignOffset, charW + tabW, true, false, layoutFlags, x_addin);
                    } else {
                        fc.drawSpaceRun(drawX, y, 1, false, underhang, charW + tabW, x_addin);
                    }
                    fc.setAlignment((byte) 0);
                } else if (ch1 == ' ') {
                    float tabW = 0.0F;
                    if (asianSpace || tabSpace) {
                        tabW = cfa.getExtraWidth(cb + i);
                    }
                    if (++nSpaces == 1) {
                        savedX = curX;
                    }
                    char lch = i == 0 ? '\0' : ch[i - 1];
                    float next;
                    if (!tailSymbol && !leadSymbol) {
                        if (cfa != null && cfa.useNarrowSpace(lch, pch, cb + i, fm.latinFont.name)) {
                            next = curX - kern;
                        } else {
                            next = curX - ws;
                        }
                    } else {
                        next = curX - fm.complexFont.charAdvance(' ', fs, bs, fontFlag);
                    }
                    float shifted = next - tabW - righttab / 2.0F;
                    kernAdj = cfa != null ? cfa.getKerning(null, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    curX = shifted + kernAdj;
                    x = curX;
                    if (i == len - 1 || ch[i + 1] != ' ' || isLTR && curX < cl) {
                        if (isLTR) {
                            fc.drawJustifiedSpace(ch, i, x, y + yOffset, savedX - curX, 0, nSpaces, true, fontFlag, layoutFlags, x_addin);
                        } else {
                            fc.drawSpacing(x, y, nSpaces, false, underhang, savedX - curX, 0, (short) 0, x_addin);
                        }
                        nSpaces = 0;
                    }
                } else if (FontUtils.isJoiningChar(ch1)) {
                    float tabW = 0.0F;
                    if (asianSpace || tabSpace) {
                        tabW = cfa.getExtraWidth(cb + i);
                    }
                    if (++nSpaces == 1) {
                        savedX = curX;
                    }
                    charW = FontUtils.getJoiningWidth(fm, ch1);
                    curX = curX - (charW + tabW) - righttab / 2.0F;
                    x = curX;
                    if (i == len - 1 || !FontUtils.isJoiningChar(ch[i + 1])) {
                        if (isLTR) {
                            fc.drawJustifiedSpace(ch, i, x, y + yOffset, savedX - curX, 1, nSpaces, true, fontFlag, layoutFlags, x_addin);
                        } else {
                            fc.drawSpacing(x, y, nSpaces, false, underhang, savedX - curX, 1, (short) 0, x_addin);
                        }
                        nSpaces = 0;
                    }
                } else if (ch1 == '\t') {
                    float nextT = curX;
                    int fillType = 0;
                    curX -= ws;
                    fc.drawTab(nextT, y + fmDescent, nextT - curX, (short) 1, fillType, x_addin);
                    x = curX;
                } else if (ch1 == '\n' || ch1 == '\r') {
                    fc.drawBreakMark(curX, y + yOffset, (short) 1, false, x_addin);
                    curX -= (float) SpacingConstants.glyphSpaceWidth;
                    x = curX;
                } else if (ch1 == '\u000b') {
                    fc.drawLineBreakMark(curX, y + yOffset, (short) 1, false, isLTR, x_addin);
                    curX -= (float) SpacingConstants.glyphSpaceWidth;
                    x = curX;
                } else if (ch1 == '\u0010') {
                    x = curX;
                } else if (ch1 == '\f') {
                    x = curX;
                    if (cfa != null) {
                        cfa.drawFieldMark(fc, x, y + yOffset, cb + i, (byte) 2, (short) 1, align, x_addin, layoutFlags);
                    }
                } else if (ch1 == '\u000e') {
                    x = curX;
                    if (cfa != null) {
                        cfa.drawFieldMark(fc, x, y + yOffset, cb + i, (byte) 1, (short) 1, align, x_addin, layoutFlags);
                    }
                } else if (ch1 == '\u000f') {
                    if (cfa != null) {
                        cfa.drawFieldMark(fc, x, y + yOffset, cb + i, (byte) 0, (short) 1, align, x_addin, layoutFlags);
                        if (pch == '\n' || pch == '\r' || pch == '\f') {
                            curX -= (float) SpacingConstants.glyphSpaceAlt;
                        }
                    }
                    x = curX;
                } else if (ch1 == '\uffff') {
                    x = curX;
                } else if (FontUtils.isControlChar(ch1)) {
                    fc.drawSpecialGlyph(ch1, curX, y, false, true, x_addin);
                    x = curX;
                } else {
                    float tabW = 0.0F;
                    if (!FontUtils.isSpacingMark(ch1) && !leadSymbol) {
                        if (tailSymbol) {
                            if (tabSpace) {
                                tabW = cfa.getExtraWidth(cb + i);
                            }
                            if (cfa != null && fs.linked) {
                                mov = cfa.getLigatureOffset(cb + i, ch1, pch, fs, fm.latinFont, isLast);
                            }
                            charW = fm.complexFont.charWidth(ch1, fs, bs, fontFlag);
                            curX = curX - (charW + tabW + mov) - righttab / 2.0F
                                    - (cfa != null ? cfa.getKerning(fm.asianFont, cb + i, 0.0F, null, null, null, null) : 0.0F);
                            float drawX = x - (x - curX);
                            if (isLast && cfa != null) {
                                int halfmask = cfa.getHalfWidthMask(cb + i);
                                if (halfmask != 0) {
                                    drawX = measureAlignedOffset(drawX, charW, halfmask, 1, 1, fm, fs, ch1, bs, fontFlag, false);
                                }
                            }
                            fc.drawCharRunBase(ch, i, 1, drawX, y + xOffset, charW + tabW + mov, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        } else {
                            if (tabSpace) {
                                tabW = cfa.getExtraWidth(cb + i);
                            }
                            if (cfa != null && fs.linked) {
                                mov = cfa.getLigatureOffset(cb + i, ch1, pch, fs, fm.latinFont, isLast);
                            }
                            float next;
                            if ((fontFlag & 0x10) != 0) {
                                charW = fm.getPlainAdvance(ch1, fs, bs);
                                next = curX - (charW + tabW + mov);
                            } else {
                                charW = fm.getAdvance(ch1, fs, bs, fontFlag);
                                next = curX - (charW + tabW + mov);
                            }
                            curX = next - righttab / 2.0F
                                    - (cfa != null ? cfa.getKerning(fm.asianFont, cb + i, 0.0F, null, null, null, null) : 0.0F);
                            float drawX = x - (x - curX);
                            if (isLast && cfa != null) {
                                int halfmask = cfa.getHalfWidthMask(cb + i);
                                if (halfmask != 0) {
                                    drawX = measureAlignedOffset(drawX, charW, halfmask, 1, 1, fm, fs, ch1, bs, fontFlag, false);
                                }
                            }
                            fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + tabW + mov, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        }
                    } else {
                        int kashida = cfa != null ? cfa.getKashida(cb + i) : 0;
                        if (kashida != 0) {
                            // Top byte: number of tatweels; next byte: where they go relative to the character.
                            int inum = (kashida & ~0xffffff) >> 24;
                            int itype = (kashida & 0xff0000) >> 16;
                            if (itype == 2) {
                                char[] its = {'\u0640'};
                                for (int k = 0; k < inum; k++) {
                                    float tatweelW = fm.getComplexAdvance(its[0], fs, bs, fontFlag);
                                    curX -= tatweelW;
                                    fc.drawCharRunBase(its, 0, 1, curX, y + xOffset, tatweelW, (short) 0, fontFlag, layoutFlags, x_addin);
                                    float lastX = curX;
                                }
                            }
                            charW = fm.complexFont.charAdvance(ch1, fs, bs, fontFlag);
                            curX = curX - charW - righttab / 2.0F;
                            fc.drawCharRunBase(ch, i, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                            if (itype == 1) {
                                char[] its = {'\u0640'};
                                for (int k = 0; k < inum; k++) {
                                    charW = fm.getComplexAdvance(its[0], fs, bs, fontFlag);
                                    curX -= charW;
                                    fc.drawCharRunBase(its, 0, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                                    x = curX;
                                }
                            }
                        } else {
                            if (!FontUtils.isNonSpacing(ch1)) {
                                if (!FontFileParseKit.canDisplay(fm.getComplexDisplayFont(), ch1)) {
                                    charW = FontCache.getSingleFontMetrics(FontCache.getScaledFont("Times New Roman",
                                            fm.complexFont.style, fm.complexFont.size)).charAdvance(ch1, fs, bs, fontFlag);
                                } else {
                                    charW = fm.complexFont.charAdvance(ch1, fs, bs, fontFlag);
                                }
                                curX = curX - charW - righttab / 2.0F;
                            }
                            fc.drawCharRunBase(ch, i, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        }
                    }
                }
            }
            if (nSpaces > 0) {
                fc.drawSpacing(curX, y, nSpaces, false, underhang, savedX - curX, 0, (short) 0, x_addin);
            }
            return curX;
        }
        return layoutBackwardMixed(cell, ch, len, x, y, fc, fm, cfa, cb, underhang, align, bs, fontFlag, layoutFlags,
                fmDescent, model, x_addin);
    }

}
