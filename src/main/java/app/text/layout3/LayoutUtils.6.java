package app.text.layout3;

import app.constants2.glyph.SpacingConstants;
import app.doc.model.core.CellDocument;
import app.doc.model.DocumentModel;
import app.doc.model.view.CellRef;
import app.doc.model.view.ViewNode;
import app.render.context.LayoutContext;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.render.run.GlyphLayout;
import app.style2.TextEditUtil;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.awt.FontMetrics;

public final class LayoutUtils {

    public static float measureText(CellRef cell, char[] chars, int count, FontMetrics metrics, FillStyle style, DocumentModel doc, float startX, GlyphLayout layout, int offset, boolean eastAsian, byte fontMode, boolean applyAlign, int langMode, int flags) {
        if (chars != null && chars.length != 0 && count != 0) {
            byte gridType = 0;
            float gridPitch = 0.0F;
            boolean justify = false;
            boolean fixedSpace = false;
            boolean kerning = true;
            if (layout != null) {
                gridType = layout.getGridType();
                gridPitch = style.visible && gridType == 2 ? layout.getGridPitch() : gridPitch;
                justify = layout.getJustifyMode() == 3 || layout.getJustifyMode() == 4;
                int layoutFlags = layout.getFlags();
                kerning = FontFeatureUtil.hasFlag(layoutFlags, (byte)2);
                fixedSpace = FontFeatureUtil.hasFlag(layoutFlags, (byte)3);
            }

            byte alignType = -1;
            boolean align = applyAlign && layout instanceof TextObject && FontLayoutUtil.hasFlag(flags, (byte)26);
            if (align) {
                alignType = FontLayoutUtil.getAlignType(flags);
                ((TextObject)layout).resetAlignment();
            }

            boolean compressed = FontLayoutUtil.hasFlag(flags, (byte)1) || FontLayoutUtil.hasFlag(flags, (byte)0);
            byte primaryMode = FontUtils.getPrimaryMode(fontMode);
            byte secondaryMode = FontUtils.getSecondaryMode(fontMode);
            byte charClass = 1;
            int limit = Math.min(chars.length, count);
            int renderMode = FontLayoutUtil.getRenderMode(flags);
            float x = startX;
            LayoutContext context = doc == null ? null : doc.getLayoutContext();
            CompositeFontMetrics fontMetrics = FontCache.getMetrics(metrics.getFont());
            Object[] buffer = FontLayoutUtil.acquireBuffer();
            if (gridType == 3 && style.visible && !FontFeatureUtil.hasFlag(layout.getFlags(), (byte)1) && cell != null && FontFeatureUtil.hasFlag(cell.getFlags(), (byte)11)) {
                // Grid layout: every character takes a whole number of grid cells.
                float pitch = layout.getGridPitch();

                for(int index = 0; index < limit; ++index) {
                    int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length && Character.isLowSurrogate(chars[index + 1]) ? Character.toCodePoint(chars[index], chars[index + 1]) : chars[index];
                    float width = FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, FontFeatureUtil.getCharClass(codePoint, compressed, true, langMode), 0.0F, kerning, renderMode, flags, false, buffer, null)
                            - (layout != null ? layout.getKerningAdjust(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                    x += ((int)(width / pitch) + (width % pitch > 0.0F ? 1 : 0)) * pitch;
                    if (codePoint > 65535) {
                        ++index;
                    }
                }

                FontLayoutUtil.releaseBuffer(buffer);
                return x - startX;
            } else {
                float extra = 0.0F;
                boolean simpleSpacing = kerning && !compressed && !fontMetrics.primary.isSymbolFont() && !FontFeatureUtil.hasFlag(flags, (byte)25) && !(layout instanceof TextObject) && gridType != 3 && (!(cell instanceof TextRun4) || !((TextRun4)cell).isWrapped());

                for(int index = 0; index < limit; ++index) {
                    if (justify) {
                        extra = layout.getExtraSpacing(offset + index);
                    }

                    int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length && Character.isLowSurrogate(chars[index + 1]) ? Character.toCodePoint(chars[index], chars[index + 1]) : chars[index];
                    if (!isSkippedChar(codePoint, langMode)) {
                        if (codePoint == 32) {
                            charClass = FontFeatureUtil.getCharClass(codePoint, compressed, false, langMode);
                            float spaceWidth;
                            if (simpleSpacing && (fixedSpace || FontFeatureUtil.isFixedSpace(cell, chars, index, layout, offset, doc, null, null, context, eastAsian, buffer))) {
                                spaceWidth = FontFeatureUtil.getSpaceWidth(fontMetrics, style, gridPitch, secondaryMode, kerning, renderMode, langMode, flags, null);
                            } else {
                                spaceWidth = FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, charClass, gridPitch, kerning, renderMode, flags, false, buffer, null);
                            }

                            x += spaceWidth + extra - (layout != null ? layout.getKerningAdjust(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                        } else if (codePoint <= 15 && codePoint >= 10) {
                            if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
                                x += cell != null && cell.getControlCharWidth() > 0.0F ? cell.getControlCharWidth() : SpacingConstants.spaceAdvance;
                            } else {
                                x += (float)SpacingConstants.lineAdvance;
                            }
                        } else {
                            charClass = FontFeatureUtil.getCharClass(codePoint, compressed, FontUtils.isWideChar(codePoint, eastAsian, langMode), langMode);
                            x += FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, charClass, gridPitch, kerning, renderMode, flags, false, buffer, null) + extra
                                    - (layout != null ? layout.getKerningAdjust(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                        }
                    }

                    if (align) {
                        applyAlignment(cell, chars, index, codePoint, layout, offset, doc, null, null, alignType, fontMetrics, style, context, eastAsian, false, charClass, renderMode, langMode, flags, buffer);
                    }

                    if (codePoint > 65535) {
                        ++index;
                    }
                }

                FontLayoutUtil.releaseBuffer(buffer);
                return x - startX;
            }
        } else {
            return 0.0F;
        }
    }

    public static final float measureRows(TextSegment segment, int row, int count, FontMetrics metrics, FillStyle style, DocumentModel doc, float startX, GlyphLayout layout, int offset, byte fontMode, short direction, byte scriptType, int flags) {
        if (segment != null && count != 0) {
            float x = startX;
            float gap = 0.0F;
            if (layout != null && layout.getGridType() == 2 && style.visible) {
                long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(doc));
                if (layoutFlags != 1152921504606846976L && layoutFlags != 2305843009213693952L) {
                    gap = layout.getGridPitch();
                }
            }

            for(int index = 0; index < count; ++index) {
                x += FontLayoutUtil.measureSegment(segment, row, index, 1, metrics, style, scriptType, flags);
                if (segment.hasGapAfter(index, row)) {
                    x += gap / 2.0F;
                }
            }

            return x - startX;
        } else {
            return 0.0F;
        }
    }

    public static final float measureWidth(char[] chars, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, short direction, int digitMode, float maxWidth, int langMode, int flags) {
        return chars != null && chars.length != 0 ? measureWidthLimited(chars, chars.length, metrics, style, startX, layout, offset, eastAsian, direction, digitMode, maxWidth, langMode, flags) : 0.0F;
    }

    public static final float measureWidthLimited(char[] chars, int count, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, short direction, int digitMode, float maxWidth, int langMode, int flags) {
        if (chars != null && chars.length != 0 && count != 0) {
            float x = startX;
            boolean distributed = false;
            boolean justified = false;
            if (layout != null) {
                int justifyMode = layout.getJustifyMode();
                distributed = justifyMode == 3;
                justified = justifyMode == 4;
            }

            CompositeFontMetrics fontMetrics = FontCache.getMetrics(metrics.getFont());
            float standardWidth = fontMetrics.getStandardWidth(style);
            float narrowSpace = fontMetrics.secondary.getNarrowSpaceWidth(style);
            int limit = Math.min(chars.length, count);
            long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(((LayoutNode)layout).getModelInfo()));
            boolean fallbackSpace = FontLayoutUtil.hasFlag(flags, (byte)1);
            boolean compressed = FontLayoutUtil.hasFlag(flags, (byte)0);

            for(int index = 0; index < limit; ++index) {
                char ch = chars[index];
                boolean last = index == chars.length - 1;
                char next = last ? '\0' : chars[index + 1];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (langMode != 512) {
                        FontUtils.convertDigits(chars, index, 1, digitMode);
                        ch = chars[index];
                    }

                    x += fontMetrics.getStandardWidth(style);
                    if (justified) {
                        x += layout.getExtraSpacing(offset + index);
                    }

                    if (layout != null && style.linked) {
                        x += layout.getPairAdjust(offset + index, ch, next, style, fontMetrics.primary, last);
                    }
                } else if (FontUtils.isWideChar(ch, eastAsian, langMode)) {
                    x += fontMetrics.getStandardWidth(style);
                    if (distributed || justified) {
                        x += layout.getExtraSpacing(offset + index);
                    }
                } else if (ch == ' ') {
                    char previous = index == 0 ? '\0' : chars[index - 1];
                    float advanced;
                    if (!fallbackSpace && !compressed) {
                        if (layout != null && layout.useCompactSpace(previous, next, offset + index, fontMetrics.primary.font)) {
                            advanced = x + narrowSpace;
                        } else {
                            advanced = x + standardWidth;
                        }
                    } else {
                        advanced = x + fontMetrics.fallback.getCharWidth(' ', style, eastAsian, langMode);
                    }

                    if (distributed || justified) {
                        advanced += layout.getExtraSpacing(offset + index);
                    }

                    x = advanced - (layout != null ? layout.getKerningAdjust(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                } else if (FontUtils.isSpaceLikeChar(ch)) {
                    x += standardWidth;
                    if (distributed || justified) {
                        x += layout.getExtraSpacing(offset + index);
                    }
                } else if (ch == '\t') {
                    x += standardWidth;
                } else if (FlagUtil.isArabicChar(ch)) {
                    boolean joining = FontUtils.isJoiningChar(ch);
                    if (!joining && !compressed) {
                        x += fontMetrics.getStandardWidth(style);
                        if (layout != null && style.linked) {
                            x += layout.getPairAdjust(offset + index, ch, next, style, fontMetrics.primary, last);
                        }
                    } else {
                        x += fontMetrics.getStandardWidth(style);
                        int kashidaInfo = layout != null ? layout.getKashidaInfo(offset + index) : 0;
                        if (kashidaInfo != 0) {
                            // The high byte holds the number of inserted kashidas.
                            int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
                            if (kashidaCount != 0) {
                                x += fontMetrics.getStandardWidth(style) * kashidaCount;
                            }
                        }
                    }

                    if (justified && !joining) {
                        x += layout.getExtraSpacing(offset + index);
                    }
                } else if (ch == '\u000f' && (next == '\n' || next == '\r' || next == '\f') && layout instanceof ViewNode) {
                    DocumentModel model = ((ViewNode)layout).getScaleInfo();
                    if (model != null && model instanceof CellDocument && layoutFlags == 0L && !model.getLayoutContext().isParagraphMarkHidden((CellDocument)model)) {
                        x += (float)SpacingConstants.spaceAdvance;
                    }
                }

                if (x - startX > maxWidth) {
                    break;
                }
            }

            return x - startX;
        } else {
            return 0.0F;
        }
    }

    public static final float measureWidthBackward(char[] chars, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, int digitMode, float maxWidth, int langMode, int flags) {
        float x = startX;
        boolean distributed = false;
        boolean justified = false;
        byte gridType = 0;
        if (layout != null) {
            int justifyMode = layout.getJustifyMode();
            distributed = justifyMode == 3;
            justified = justifyMode == 4;
            gridType = layout.getGridType();
            if (gridType == 2 && style.visible) {
                long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(((LayoutNode)layout).getModelInfo()));
                if (layoutFlags != 1152921504606846976L && layoutFlags != 2305843009213693952L) {
                    layout.getGridPitch();
                }
            }
        }

        CompositeFontMetrics fontMetrics = FontCache.getMetrics(metrics.getFont());
        float spaceWidth = fontMetrics.getAdvance(' ', style, eastAsian, langMode);
        float compactSpace = fontMetrics.secondary.getCompactSpaceWidth(style);
        int length = chars.length;
        int index = 0;
        if (gridType == 3 && style.visible) {
            float cellWidth = 0.0F;
            char first = chars[0];
            if (FontUtils.isWideChar(first, eastAsian, langMode)) {
                float pitch = layout.getGridPitch();

                for(; index < length; ++index) {
                    if (index == 0) {
                        // Round the first character's width up to whole grid cells.
                        float remaining = fontMetrics.getFullWidthAdvance(first, style, eastAsian, langMode);
                        float snapped = 0.0F;
                        while (remaining > 0.0F) {
                            remaining -= pitch;
                            snapped += pitch;
                        }

                        cellWidth = snapped;
                    }

                    x -= cellWidth;
                }

                return startX - x;
            }
        }

        boolean fallbackSpace = FontLayoutUtil.hasFlag(flags, (byte)1);
        boolean compressed = FontLayoutUtil.hasFlag(flags, (byte)0);

        for(; index < length; ++index) {
            char ch = chars[index];
            boolean last = index == length - 1;
            char next = last ? '\0' : chars[index + 1];
            if (digitMode == 2 && Character.isDigit(ch)) {
                if (langMode != 512) {
                    FontUtils.convertDigits(chars, index, 1, digitMode);
                    ch = chars[index];
                }

                float digitWidth;
                if (FontUtils.isHalfWidthDigit(ch)) {
                    digitWidth = fontMetrics.primary.getDigitWidth(ch, style, eastAsian, 0);
                } else {
                    digitWidth = fontMetrics.getDigitAdvance(ch, style, eastAsian, 0);
                }

                x -= digitWidth - (layout != null ? layout.getKerningAdjust(null, offset + index, digitWidth, null, null, null, null) : 0.0F);
                if (justified) {
                    x -= layout.getExtraSpacing(offset + index);
                }

                if (layout != null && style.linked) {
                    x -= layout.getPairAdjust(offset + index, ch, next, style, fontMetrics.primary, last);
                }
            } else if (FontUtils.isWideChar(ch, eastAsian, langMode)) {
                float width = fontMetrics.getFullWidthAdvance(ch, style, eastAsian, langMode);
                x -= width;
                if (ch != '\u3000') {
                    x += layout != null ? layout.getKerningAdjust(null, offset + index, width, null, null, null, null) : 0.0F;
                }

                if (distributed || justified) {
                    x -= layout.getExtraSpacing(offset + index);
                }
            } else if (ch == ' ') {
                char previous = index == 0 ? '\0' : chars[index - 1];
                float advanced;
                if (!fallbackSpace && !compressed) {
                    if (layout != null && layout.useCompactSpace(previous, next, offset + index, fontMetrics.primary.font)) {
                        advanced = x - compactSpace;
                    } else {
                        advanced = x - spaceWidth;
                    }
                } else {
                    advanced = x - fontMetrics.fallback.getCharWidth(' ', style, eastAsian, langMode);
                }

                if (distributed || justified) {
                    advanced -= layout.getExtraSpacing(offset + index);
                }

                x = advanced + (layout != null ? layout.getKerningAdjust(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
            } else if (FontUtils.isSpaceLikeChar(ch)) {
                x -= FontUtils.getSpaceLikeWidth(fontMetrics, ch);
                if (distributed || justified) {
                    x -= layout.getExtraSpacing(offset + index);
                }
            } else if (ch == '\t') {
                x -= spaceWidth;
            } else if (FlagUtil.isArabicChar(ch)) {
                boolean joining = FontUtils.isJoiningChar(ch);
                if (!joining && !compressed) {
                    float width = fontMetrics.getAdvance(ch, style, eastAsian, langMode);
                    x -= width - (layout != null ? layout.getKerningAdjust(null, offset + index, width, null, null, null, null) : 0.0F);
                    if (layout != null && style.linked) {
                        x -= layout.getPairAdjust(offset + index, ch, next, style, fontMetrics.primary, last);
                    }
                } else {
                    x -= fontMetrics.getJoinedAdvance(ch, style, eastAsian, langMode);
                    int kashidaInfo = layout != null ? layout.getKashidaInfo(offset + index) : 0;
                    if (kashidaInfo != 0) {
                        // The high byte holds the number of inserted kashidas.
                        int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
                        if (kashidaCount != 0) {
                            x -= fontMetrics.getJoinedAdvance('\u0640', style, eastAsian, langMode) * kashidaCount;
                        }
                    }
                }

                if (justified && !joining) {
                    x -= layout.getExtraSpacing(offset + index);
                }
            }

            if (startX - x > maxWidth) {
                break;
            }
        }

        return startX - x;
    }

    public static final int fitCharCountDefault(char[] chars, FontMetrics metrics, FillStyle style, float startX, float maxWidth, GlyphLayout layout, int offset, short direction, boolean eastAsian, int digitMode, int langMode, int flags) {
        return fitCharCountByMode(chars, metrics, style, startX, maxWidth, layout, offset, true, direction, eastAsian, digitMode, langMode, flags);
    }

    public static final int fitCharCountByStyle(CellRef cell, char[] chars, CompositeFontMetrics fontMetrics, FillStyle style, float startX, float maxWidth, GlyphLayout layout, int offset, boolean eastAsian, byte fontMode, short direction, boolean allowBreak, int digitMode, int langMode, DocumentModel doc, int flags) {
        return direction != 0 && direction != 2 ? offsetForXRtl(chars, fontMetrics, style, startX, maxWidth, layout, offset, eastAsian, fontMode, direction, allowBreak, digitMode, langMode, flags) : offsetForXLtr(cell, chars, fontMetrics, style, startX, maxWidth, layout, offset, eastAsian, fontMode, direction, allowBreak, digitMode, langMode, doc, flags);
    }

    public static final int fitCharCountByMode(char[] chars, FontMetrics metrics, FillStyle style, float startX, float maxWidth, GlyphLayout layout, int offset, boolean allowBreak, short direction, boolean eastAsian, int digitMode, int langMode, int flags) {
        return direction == 2 ? offsetForXWithMetrics(chars, metrics, style, startX, maxWidth, layout, offset, allowBreak, eastAsian, digitMode, langMode, flags) : findWrapIndex(chars, metrics, style, startX, maxWidth, layout, offset, allowBreak, eastAsian, digitMode, langMode, flags);
    }
}
