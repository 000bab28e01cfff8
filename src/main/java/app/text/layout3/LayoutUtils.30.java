package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.math.edit.MathSymbols;
import app.attrs.CellFormat;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.GlyphAnalysis;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Draws runs of characters glyph by glyph, either forward or backward along the line,
 * stopping once the clip area has been left.
 */
public final class LayoutUtils {

    /**
     * Lays out and draws a run left to right from x and returns the pen position after the last
     * character handled. Segments are drawn with direction code 2.
     */
    private static final float layoutLineForward(CellRef ref, char[] cArray,
                                                 final int len,
                                                 final float x1,
                                                 float x,
                                                 final FontConfig g,
                                                 final CompositeFontMetrics metrics,
                                                 final GlyphLayout layout,
                                                 final int off,
                                                 final int off2,
                                                 final byte mode,
                                                 final boolean rtl,
                                                 final int sLevel,
                                                 final int flags,
                                                 final float y,
                                                 final DocumentModel doc,
                                                 final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        float ascent = 0f;
        int swAdjust = 0;
        boolean check4Adv = false;
        boolean hasKern = true;
        if (layout != null) {
            // Only layouts of length 3 or 4 add a per-character width from getCharWidth. For all
            // others advLength stays 0.
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.hasFlag(info, (byte) 2);
            check4Adv = FontLayoutUtil.hasFlag(info, (byte) 3);
        }
        final boolean symbol = FontUtils.testBit(flags, (byte) 1) || FontUtils.testBit(flags, (byte) 0);
        // Merged space advances apply only to kerned, non-symbol text outside TextObject layouts
        // and unwrapped TextRun4 refs. Any one failing condition sends spaces through charAdvance.
        final boolean merge = hasKern && !symbol && !metrics.roman.isSymbolic() && !FontLayoutUtil.hasFlag(flags, (byte) 25) && !(layout instanceof TextObject) && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        // Forward drawing stops once x reaches the far clip edge in unscaled units. For example,
        // clip y 100, height 200 and scale 2 give 150. The cast truncates toward zero.
        final int maxLen = (int) ((clipBounds.y + clipBounds.height) / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        // The pool taken here must be released on every exit, and that includes the early
        // pitch-cell return.
        final Object[] scr = FontUtils.obtainObjectPool();
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x < maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            // A pair is combined only if the low surrogate exists within the array. A lone
            // surrogate is handled as a single char.
            int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            // Skipped characters leave x alone. x2 still resyncs below, which leaves it unchanged.
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge && hasKern && !symbol && !metrics.roman.isSymbolic()) {
                    // When check4Adv is set or a fallback is needed, the space uses the font's own
                    // space advance instead of the per-character one.
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // The pen moves past the glyph before drawing, so the segment spans x2 up to x -
                // laa. laa is then taken back so the next glyph starts at x - laa.
                x += adv + advLength;
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 2, runLevel, x - laa - x2, laa, Float.MIN_VALUE, sLevel, flags, scale);
                x -= laa;
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x += adv + advLength;
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 2, runLevel, x - laa - x2, laa, Float.MIN_VALUE, sLevel, flags, scale);
                x -= laa;
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                g.applyFlags(runLevel);
                // Line-break characters always advance by the fixed default width and draw no
                // glyph extent (laa 0).
                x += GlyphSpacing.defaultWidth;
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 2, runLevel, x - x2, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                // 0xC, 0xE and 0xF never move the pen here. Only break markers are drawn at x2.
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 2, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            // x2 holds the start of the next glyph. The draw width for each character is measured
            // from it.
            x2 = x;
            // A supplementary code point (above 0xFFFF) uses two chars, so stamp skips the low
            // surrogate as well. For example, a pair at index 4 moves stamp to 6. len counts
            // chars, not code points.
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontUtils.releaseObjectPool(scr);
        // The paint captured before drawing is put back, because the draw and applyFlags calls may
        // change it.
        g.setPaint(paint0);
        return x;
    }

    /**
     * Mirror of layoutLineForward that walks the pen backward from x and draws with direction code
     * 3. It also takes the ascent from the layout when the fill is visible and the fill type is 2.
     */
    private static final float layoutLineBackward(CellRef ref, char[] cArray,
                                                  final int len,
                                                  final float x1,
                                                  float x,
                                                  final FontConfig g,
                                                  final CompositeFontMetrics metrics,
                                                  final GlyphLayout layout,
                                                  final int off,
                                                  final int off2,
                                                  final byte mode,
                                                  final boolean rtl,
                                                  final int sLevel,
                                                  final int flags,
                                                  final float y,
                                                  final DocumentModel doc,
                                                  final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        float ascent = 0f;
        int swAdjust = 0;
        boolean check4Adv = false;
        boolean hasKern = true;
        if (layout != null) {
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            final int type = layout.getFillType();
            // The ascent is passed to the advance calculations only for visible type-2 fills.
            // Otherwise it stays 0.
            ascent = fillStyle.visible && type == 2 ? layout.getAscent() : ascent;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.hasFlag(info, (byte) 2);
            check4Adv = FontLayoutUtil.hasFlag(info, (byte) 3);
        }
        final boolean symbol = FontUtils.testBit(flags, (byte) 1) || FontUtils.testBit(flags, (byte) 0);
        final boolean merge = hasKern && !symbol && !metrics.roman.isSymbolic() && !FontLayoutUtil.hasFlag(flags, (byte) 25) && !(layout instanceof TextObject) && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        // Backward drawing stops once x is at or before the near clip edge. For example, clip y
        // 100 and scale 2 give 50.
        final int maxLen = (int) (clipBounds.y / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        final Object[] scr = FontUtils.obtainObjectPool();
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x > maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge && hasKern && !symbol && !metrics.roman.isSymbolic()) {
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // Moving right to left, the pen steps back by the advance less laa. The segment
                // width is x2 - x, which stays non-negative while adv + advLength >= laa.
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                x -= GlyphSpacing.defaultWidth;
                g.applyFlags(runLevel);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 3, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            x2 = x;
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontUtils.releaseObjectPool(scr);
        g.setPaint(paint0);
        return x;
    }

    /**
     * Backward layout that also supports whole-cell pitch spacing for fill type 3 and
     * inverted-fill math offsets. Like the backward layout, it returns the final pen position.
     */
    private static final float layoutLineStretched(CellRef ref, char[] cArray,
                                                   final int len,
                                                   final float x1,
                                                   float x,
                                                   final FontConfig g,
                                                   final CompositeFontMetrics metrics,
                                                   final GlyphLayout layout,
                                                   final int off,
                                                   final int off2,
                                                   final byte mode,
                                                   final boolean rtl,
                                                   final int sLevel,
                                                   final int flags,
                                                   final float y,
                                                   final DocumentModel doc,
                                                   final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        byte type = 0;
        float ascent = 0f;
        int swAdjust = 0;
        boolean hasKern = true;
        boolean check4Adv = false;
        if (layout != null) {
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            type = layout.getFillType();
            ascent = fillStyle.visible && type == 2 ? layout.getAscent() : ascent;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.hasFlag(info, (byte) 2);
            check4Adv = FontLayoutUtil.hasFlag(info, (byte) 3);
        }
        final boolean symbol = FontUtils.testBit(flags, (byte) 1) || FontUtils.testBit(flags, (byte) 0);
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        final int maxLen = (int) (clipBounds.y / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        final Object[] scr = FontUtils.obtainObjectPool();
        // This pitch-cell path is taken only when type is 3, and type is set only when layout is
        // non-null, so calling layout.getCount() here cannot hit a null layout. Every character
        // gets cells, because this loop never calls isSkippableChar and has no line-break
        // handling.
        if (type == 3 && fillStyle.visible && !FontLayoutUtil.hasFlag(layout.getCount(), (byte) 1) && ref != null && FontLayoutUtil.hasFlag(ref.getMode(), (byte) 11)) {
            // each glyph takes a whole number of pitch cells and is centred in them
            final float opa = layout.getAscent();
            int stamp = 0;
            while (stamp < len && x > maxLen) {
                int ch = Character.isHighSurrogate(cArray[stamp])
                        && stamp + 1 < cArray.length
                        && Character.isLowSurrogate(cArray[stamp + 1])
                        ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
                final byte display = FontLayoutUtil.charLevel(ch, symbol, true, sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, 0f, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // Cells are whole multiples of opa. With adv - laa = 25 and opa = 10, offset is 5
                // and delta is 3, so x moves back by 30. With adv - laa = 20, offset is 0 and
                // delta is 2.
                final float offset = (adv - laa) % opa;
                // The remainder test rounds up, so a glyph narrower than one cell still takes one
                // full cell.
                final int delta = (int) ((adv - laa) / opa) + (offset > 0f ? 1 : 0);
                x -= (delta * opa);
                // The last argument centres the glyph in its cells. For 25 units in 30 it is -(30
                // - 25) / 2 = -2.5. It is 0 when the glyph fills its cells exactly.
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, laa, -(delta * opa - (adv - laa)) / 2f, sLevel, flags, scale);
                x2 = x;
                stamp = ch > 0xffff ? stamp + 1 : stamp;
                stamp++;
            }
            FontUtils.releaseObjectPool(scr);
            return x;
        }
        // Unlike the other two loops, merge also requires type != 3.
        final boolean merge = hasKern && !symbol && !metrics.roman.isSymbolic() && !FontLayoutUtil.hasFlag(flags, (byte) 25) && !(layout instanceof TextObject) && type != 3 && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x > maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            final int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge) {
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                float laa = 0f;
                laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : laa;
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x -= (adv + advLength - laa);
                float shiftY = x2;
                // In inverted fill, math operators and function-application characters are moved
                // by 0.24 of the roman height. For example, a height of 20 gives 4.8. All other
                // characters stay at x2.
                if (fillStyle.inverted) {
                    shiftY -= MathSymbols.isMathOperatorChar(ch)
                        ? metrics.romanHeight(fillStyle) * 0.24f
                        : MathSymbols.isFunctionApplication(ch)
                            ? metrics.romanHeight(fillStyle) * 0.24f
                            : 0f;
                }
                g.drawCharSegment(cArray, stamp, x1, shiftY, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                x -= GlyphSpacing.defaultWidth;
                g.applyFlags(runLevel);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 3, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            x2 = x;
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontUtils.releaseObjectPool(scr);
        g.setPaint(paint0);
        return x;
    }

}
