package app.text.layout3;

import app.attr.base.StyleGroups;
import app.doc.util.TextEditor;
import app.attrs.DecodedText;
import app.attrs.FormatOptions;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.attr.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.attr.run.ScriptChars;
import app.text.run.ShapeStyle;
import app.doc.model.cell.CellRef;
import app.doc.model.node.CellNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.gfx.view.ViewConstants;
import app.list.format.ListNumbering;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import emo.commonkit.font.UnicodeBlockScripts;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

public final class LayoutUtils {

    public final static float measureHeight(DocumentModel doc, TextRun run, CharStyle style,
                                            ParaStyle ppr, ShapeStyle shapeStyle,
                                            FormatOptions opt, long offset, float extra) {
        long start = run.getStartIndex(doc);
        long end = run.getEndIndex(doc);
        if (end - start == 1L) {
            char ch = doc.charAt(start);
            if (ch == '\r' || ch == '\n') {
                return 0.0F;
            }
        }

        float max = 0.0F, width = 0.0F;

        try {
            if (shapeStyle.textStyle == null) {
                LayoutHelper.prepareLayout(doc, start, end, offset, style, shapeStyle);
            }

            DecodedText txt = shapeStyle.textStyle.getDecodedText();
            AttrStyleManager mgr = (AttrStyleManager) doc.getStyleManager();

            boolean same = true;

            int s = txt.start;
            int e = s + txt.length;
            int index = 0;

            while (shapeStyle.textStyle.isSkipped(s) && s < e) {
                s = shapeStyle.textStyle.nextVisible(index++);
            }

            if (s >= e) {
                // nothing visible: the line extras are not added
                return width;
            }

            shapeStyle.runs = shapeStyle.textStyle.fetchRuns(s, 2, shapeStyle.runs);
            CompositeFontMetrics cfm = FontCache.getGroupFontMetrics(
                    FontCache.getFontGroupFor(shapeStyle.runs[0], shapeStyle.runs[1], mgr));
            FillStyle brush = mgr.buildFillStyle(opt, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getFlags());

            char ch;

            for (int i = s; i < e; i++) {
                boolean skip = shapeStyle.textStyle.isSkipped(i);
                if (skip) {
                    same = false;
                    continue;
                }
                if (!same) {
                    shapeStyle.runs = shapeStyle.textStyle.fetchRuns(i, 2, shapeStyle.runs);
                    cfm = FontCache.getGroupFontMetrics(
                            FontCache.getFontGroupFor(shapeStyle.runs[0], shapeStyle.runs[1], mgr));
                    brush = mgr.buildFillStyle(opt, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getFlags());
                }

                ch = txt.charAt(i);
                if (ch == '\t') {
                    float bpp = style.lineSpacing;
                    if (StyleGroups.isTextBoxGroup(doc.getStyleGroup())) {
                        bpp = doc.getStyleManager().getTabWidth(run) * DlgUtility.POINT_TO_PIXEL;
                    }
                    width += bpp;
                } else {
                    float advance = cfm.glyphWidth(ch, brush, mgr.isBoldRun(shapeStyle.runs[0]), 0);
                    width += LayoutHelper.measureRunAdvance(cfm.cjk, i, advance, null, style, ppr, shapeStyle, doc, true);
                }
                same = shapeStyle.textStyle.isSameRun(i, 1);

                if (ch == '\u000b') {
                    max = Math.max(max, width);
                    width = 0.0F;
                }
            }
        } catch (Exception e) {
            // keep the width measured so far
        } finally {
            if (shapeStyle.textStyle != null) shapeStyle.textStyle.release();
            if (shapeStyle.runList != null) shapeStyle.runList.release();
        }

        max = Math.max(max, width);
        max += shapeStyle.lineWidth + shapeStyle.miterLimit + (shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0);
        return max + extra;
    }

    public final static boolean isDrawable(TextEditor tex, DocumentModel doc, CharStyle opt, TextRun run) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getStyleManager();
        if (mgr.isEmptyRun(run)) {
            return false;
        }
        CellNode ref = run.getCellRef();

        return ListNumbering.shouldShowLabel(doc, run, tex, opt, mgr.getIndentLevel(ref), mgr.getMarkerType(ref), false);
    }

    public final static float measureWidth(char[] text, int start, int end,
                                           FontMetrics metrics, FillStyle style, boolean boldFix,
                                           int mode, int flags, boolean virtual) {
        return measureSegments(null, text, start, end, metrics, style, null, null, null, null, 0.0F, null,
                0, boldFix, (byte) 0, (short) 0, 0, 0.0F,
                mode, (byte) 1, false, FontLayoutUtil.clearBit(flags, (byte) 20), virtual);
    }

    public static final char[] tatweelChars = {'ـ'};

    /**
     * 测量字符序列的宽度
     */
    public static final float measureSegments(CellRef cellRef, char[] text, int start, int end, FontMetrics metrics,
                                              FillStyle style, DocumentModel doc, CharStyle cs, ParaStyle ps, ShapeStyle sh,
                                              float origin, GlyphLayout layout, int offset, boolean boldFix,
                                              byte eva, short key, int shapeOpt, float jValue, int textMode, byte runType,
                                              boolean virtual, int flags, boolean vertical) {
        if (text == null || text.length == 0) {
            return 0.0F;
        }

        byte flg;
        char[] chs;
        float wid = 0;

        TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
        int cnt = start;
        while (cnt < end) {
            layoutState = FontLayoutUtil.layoutChars(text, cnt, end, layoutState);
            chs = (cnt == 0 && layoutState.position == text.length) ? text : Arrays.copyOfRange(text, cnt, (int) layoutState.position);
            flg = layoutState.flags;

            if (flg != 0) {
                GlyphRun gran = FontLayoutUtil.createSimpleRun(metrics, chs, chs.length, layoutState.advances, flg, flags, vertical);
                wid += measureRows(gran, 0, chs.length, metrics, style, doc, origin, layout, textMode,
                        eva, key, flg, flags);
            } else if (runType == 1) {
                wid += SelectionUtil.measureChars(chs, 0, chs.length, (CompositeFontMetrics) metrics, style, boldFix, textMode);
            } else {
                wid += measureRun(cellRef, chs, chs.length, metrics, style, doc, cs, ps, sh, origin, layout, offset,
                        boldFix, eva, key, shapeOpt, jValue, virtual, textMode, flags);
            }
            cnt = (int) layoutState.position;
        }
        FontLayoutUtil.releaseLayoutState(layoutState);
        return wid;
    }

    /**
     * 测量某段文字的宽度
     */
    public static final float measureRun(CellRef cellRef, char[] text, int length, FontMetrics metrics,
                                         FillStyle style, DocumentModel doc, CharStyle cs, ParaStyle ps, ShapeStyle sh,
                                         float origin, GlyphLayout layout, int offset, boolean boldFix,
                                         byte eva, short key, int shapeOpt, float jValue, boolean autoFill, int limit,
                                         int textMode) {

        if (FontLayoutUtil.isBit4Set(textMode) || FontLayoutUtil.isBit18Set(textMode)) {
            return measureText(cellRef, text, length, metrics, style, doc, origin, layout, offset, boldFix,
                    eva, autoFill, limit, textMode);
        }

        if (text == null || text.length == 0 || length == 0) {
            return 0;
        }

        float width = origin;
        boolean has3bits = false;
        boolean has4bits = false;
        byte breakType = 0;
        float ascent = 0.0F;
        boolean direction = true;

        if (layout != null) {
            int kind = layout.getLength();
            has3bits = kind == 3;
            has4bits = kind == 4;
            breakType = layout.getBreakType();

            if (breakType == 2 && style.visible) {
                long s = TextEditUtil.runMaskBits(((LayoutNode) layout).getStartX(doc));
                boolean hasEntry = s == 1152921504606846976L || s == 2305843009213693952L;
                if (!hasEntry) {
                    ascent = layout.getAscent();
                }
            }

            if (layout instanceof LayoutNode) {
                direction = ((LayoutNode) layout).dirty && style.linked;
            }
        }

        CompositeFontMetrics cfm = FontCache.getGroupMetricsFor(metrics.getFont());

        float spaceWidth = cfm.glyphAdvance(' ', style, boldFix, limit);
        float norm = cfm.cjk.getDefaultWidth(style);

        int count = Math.min(text.length, length);
        boolean shapingDisabled = FontUtils.isShapingDisabled(eva, key, cfm);
        if (breakType == 3 && style.visible) {
            float cellWidth = 0.0F;
            char first = text[0];
            if (FontUtils.isMeasurable(first, boldFix, limit)) {
                ascent = layout.getAscent();
                byte charClass = FontUtils.getCharClass(first);
                if (charClass == 6 && direction) {
                    for (int index = 0; index < count; index++) {
                        if (index == 0) {
                            float advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                            cellWidth = advance / 2.0F;
                        }

                        width += cellWidth;
                    }

                    return width - origin;
                }

                if (charClass == 5 && direction) {
                    for (int index = 0; index < count; index++) {
                        if (index == 0) {
                            float advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                            cellWidth = advance / 2.0F;
                        }

                        width += cellWidth;
                    }

                    return width - origin;
                }

                int codePoint = 0;

                for (int index = 0; index < count; index++) {
                    boolean pair = false;
                    if (index == 0 && SelectionUtil.isSurrogatePairAt(text, index, length)) {
                        pair = true;
                        codePoint = Character.toCodePoint(first, text[index + 1]);
                    }

                    if (index == 0) {
                        float advance;
                        if (pair) {
                            advance = FontUtils.getSurrogateWidth(cfm, codePoint, style, limit);
                        } else {
                            advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                        }

                        // round the advance up to whole grid cells
                        float stepped = 0.0F;
                        while (advance > 0.0F) {
                            advance -= ascent;
                            stepped += ascent;
                        }
                        cellWidth = stepped;
                    }

                    width += cellWidth;
                    if (pair) {
                        ++index;
                    }
                }

                return width - origin;
            }
        }

        int codePoint = 0;
        long mask = TextEditUtil.runMaskBits(layout instanceof LayoutNode ? ((LayoutNode) layout).getStartX(doc) :
                (layout instanceof TextObject ? ((TextObject) layout).getStartPosition(doc) : 0L));

        boolean fallbackMode = FontLayoutUtil.testBit(textMode, (byte) 1);
        boolean symbolMode = FontLayoutUtil.testBit(textMode, (byte) 0);

        for (int index = 0; index < count; index++) {
            char ch = text[index];
            boolean pair = false;
            boolean last = index == text.length - 1;
            if (Character.isHighSurrogate(ch) && index + 1 < count && Character.isLowSurrogate(text[index + 1])) {
                pair = true;
                last = index == count - 2;
                codePoint = Character.toCodePoint(ch, text[index + 1]);
            }

            char next = last && !pair ? '\0' : text[index + 1];

            if (shapeOpt == 2 && Character.isDigit(ch)) {
                if (limit != 512) {
                    FontUtils.shapeDigits(text, index, 1, shapeOpt);
                    ch = text[index];
                }

                float digitWidth;
                if (FontUtils.isRomanChar(ch)) {
                    digitWidth = cfm.roman.charWidth(ch, style, boldFix, limit);
                } else {
                    digitWidth = cfm.glyphWidth(ch, style, boldFix, limit);
                }

                width = width + (digitWidth - (layout != null ? layout.measureRun(cfm.cjk, offset + index, digitWidth, null, null, null, null) : 0.0F))
                        + ascent / 2.0F;
                if (has4bits) {
                    width += layout.getCharWidth(offset + index);
                }

                if (layout != null && style.linked) {
                    width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                }
            } else if (FontUtils.isMeasurable(ch, boldFix, limit)) {
                float advance;
                if (pair) {
                    advance = FontUtils.getSurrogateWidth(cfm, codePoint, style, limit);
                } else if (shapingDisabled || FontUtils.isSpecialJoin(ch, eva, key)) {
                    advance = cfm.cjk.getNominalWidth(style);
                } else if (FontUtils.isVariationChar(ch) && eva >> 4 != 1 && (eva & 0xf) != 3 && eva != 0) {
                    advance = FontUtils.getCharAdvance(cfm, FontUtils.toVariantChar(ch), style, boldFix, limit);
                } else {
                    advance = FontUtils.getCharAdvance(cfm, ch, style, boldFix, limit);
                }

                float total = width + advance;
                if (ch != '\u3000' && FontLayoutUtil.isNotVisible(cfm.cjk)) {
                    total -= layout != null ? layout.measureRun(cfm.cjk, offset + index, advance, null, null, null, null) : 0.0F;
                }

                width = total + ascent;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }

                if (pair) {
                    ++index;
                }
            } else if (ch == 32) {
                char prev = index == 0 ? '\0' : text[index - 1];
                float total;
                if (!fallbackMode && !symbolMode) {
                    if (layout != null && layout.canJoin(prev, next, offset + index, cfm.roman.familyName)) {
                        total = width + norm - (layout instanceof LayoutNode && cs != null && cs.adjustSpaces && cfm.roman.metricsInfo.scalable
                                ? ((LayoutNode) layout).computeRemaining(null, offset + index, norm, cs, ps, sh, doc, false) : 0.0F);
                    } else {
                        total = width + (layout != null && cs != null && (cfm.roman.metricsInfo.scalable || cs.level >= 15)
                                ? spaceWidth - layout.measureRun(null, offset + index, spaceWidth, cs, ps, sh, doc) : spaceWidth);
                    }
                } else {
                    total = width + cfm.fallback.spaceAdvance(' ', style, boldFix, limit);
                }

                width = total + ascent / 2.0F;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }
            } else if (FontUtils.isSpecialWidthChar(ch)) {
                width = width + FontUtils.getSpecialWidth(cfm, ch) + ascent / 2.0F;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }
            } else if (ch == 9) {
                float tabWidth = spaceWidth;
                width += tabWidth;
            } else if (ch != 11 && ch != 10 && ch != 13) {
                if (ch == 8) {
                    continue;
                }
                if (ScriptChars.isPrintableChar(ch)) {
                    boolean symbol = FontUtils.isSymbolChar(ch);
                    if (symbol || symbolMode) {
                        width += cfm.cjkAdvance(ch, style, boldFix, limit);
                        int glyph = layout != null ? layout.getCharGlyph(offset + index) : 0;
                        if (glyph != 0) {
                            // the high byte holds the number of tatweels to add
                            int tatweels = (glyph & -16777216) >> 24;
                            if (tatweels != 0) {
                                width += cfm.cjkAdvance('\u0640', style, boldFix, limit) * tatweels;
                            }
                        }
                    }

                    float charWidth;
                    if (fallbackMode) {
                        if (FontFileParseKit.canDisplay(cfm.fallback.getFont(), ch)) {
                            charWidth = cfm.fallback.charWidth(ch, style, boldFix, limit);
                        } else {
                            Font font = FontUtils.findFallbackFont(ch, cfm.getFallbackFont());
                            if (font != null) {
                                charWidth = FontCache.getFontMetrics(font).charWidth(ch);
                            } else {
                                charWidth = FontCache.getMetricsByName("Menk Qagan Tig", cfm.fallback.style, cfm.fallback.size)
                                        .charWidth(ch, style, boldFix, limit);
                            }
                        }

                        float adjust = layout != null ? layout.measureRun(cfm.cjk, offset + index, charWidth, null, null, null, null) : 0.0F;
                        width = width + (charWidth - adjust) + ascent / 2.0F;
                        if (layout != null && style.linked) {
                            width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                        }
                    } else {
                        if (doc != null && UnicodeBlockScripts.scriptOfChar(ch) == 9 && cfm.roman.metricsInfo.scalable) {
                            charWidth = FontCache.getMetricsByName(FontCache.getStyledFontGroup((AttrStyleManager) doc.getStyleManager(), 0, null).primaryFont.getFamily(), cfm.roman.style, cfm.roman.size)
                                    .glyphAdvance(ch, style, boldFix, limit);
                        } else {
                            charWidth = FontUtils.getGlyphWidth(cfm, ch, style, boldFix, limit, FontUtils.getMeasureMode(ch, limit));
                        }

                        float adjust = layout != null ? layout.measureRun(cfm.cjk, offset + index, charWidth, null, null, null, null) : 0.0F;
                        width = width + (charWidth - adjust) + ascent / 2.0F;
                        if (layout != null && style.linked) {
                            width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                        }
                    }

                    if (has4bits && !symbol) {
                        width += layout.getCharWidth(offset + index);
                    }
                } else if (ch == 15 && (next == 10 || next == 13 || next == 12) && doc != null && doc instanceof CellNode && !(mask != 0L || doc.getStyleManager().isRowEmpty((CellNode) doc))) {
                    width += (float) ViewConstants.HIDDEN_BREAK_WIDTH;
                }
            } else {
                width += (float) ViewConstants.HIDDEN_LINE_WIDTH;
            }

            if (width - origin > jValue) {
                break;
            }
        }

        return width - origin;
    }

}
