package app.text.layout3;

import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.format.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.view.layout.TextRenderer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.text.util.CharClassUtil;
import java.awt.Paint;
import java.util.List;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {
    private RulerIndentMarker parentContext;
    private float maxAscent;
    private Paint[] paints;
    private float spacing;
    private List items;
    private boolean frozen;
    private float ascent2;

    /**
     * Applies the shape's line spacing rule (1.5 lines, double, exact, multiple)
     * to this node and the text object, splitting the extra space between the
     * left offset and the width.
     */
    private void adjustSpacing(CharStyle charStyle, ParaStyle paraStyle,
                               ShapeStyle shapeStyle, TextObject textObject,
                               float textHeight, DocumentModel docModel) {
        float desired;
        switch (shapeStyle.arrowType) {
            case 1:
                desired = textHeight * 1.5F;
                break;
            case 2:
                desired = textHeight * 2.0F;
                break;
            case 4:
                // A rule 4 height that is zero or less falls back to 0.0001, which makes delta
                // close to -textHeight rather than zero.
                desired = (shapeStyle.armSize > 0.0F) ? shapeStyle.armSize : 0.0001F;
                break;
            case 5:
                // For rule 5, a multiple that is zero or less gives a fixed desired height of 1,
                // not a multiple of textHeight.
                desired = (shapeStyle.armSize > 0.0F) ? textHeight * shapeStyle.armSize : 1.0F;
                break;
            default:
                // Line spacing rules other than 1, 2, 4 and 5 leave the node and the text object
                // untouched.
                return;
        }
        boolean isRTL = paraStyle.writingMode == 2;
        float delta = desired - textHeight;
        float half = delta * 0.25F;
        // maxAscent here is whatever the last layout pass stored: the leading in layoutHorizontal,
        // the trailing in layoutDirectional, or the largest descent in layoutVertical. A layout
        // pass must run before this method, or the shift is measured against a stale value.
        float shift2 = desired * 0.25F - (isRTL ? textHeight - this.maxAscent : this.maxAscent);
        float vOffset;
        if (delta > 0.0F) {
            // Worked example, not right-to-left: textHeight 20 with rule 1 gives desired 30, delta
            // 10 and half 2.5. With maxAscent 5, shift2 = 7.5 - 5 = 2.5, so vOffset =
            // FontUtils.max(2.5, 2.5) = 2.5 and vSpacing = 10 - 2.5 = 7.5.
            vOffset = shift2 > 0.0F ? FontUtils.max(shift2, half) : 0.0F;
        } else {
            vOffset = shift2 > 0.0F ? 0.0F : FontUtils.max(shift2, half);
        }
        float vSpacing = delta - vOffset;
        // In writing mode 2 the two parts trade places, so the larger share lands on the other
        // side of the line.
        if (isRTL) {
            float s = vOffset;
            vOffset = vSpacing;
            vSpacing = s;
        }
        // When whitespace is not preserved, the node's end offsets coincide, and the run before
        // them ends exactly there, one side of the extra space is dropped. In modes 2 and 7 it is
        // the width share; otherwise it is the left shift.
        if (!charStyle.preserveWhitespace) {
            long startOffset = this.getEndX(docModel);
            long endOffset = this.getLastEnd(docModel);
            if (startOffset == endOffset) {
                // startOffset - 1 is looked up, so a node whose end offset is 0 asks for offset
                // -1. A null run leaves both parts as computed.
                TextRun prev = docModel.runAt(startOffset - 1L);
                if (prev != null && startOffset == prev.endOffsetOf(docModel)) {
                    if (isRTL || paraStyle.writingMode == 7) {
                        vSpacing = 0.0F;
                    } else {
                        vOffset = 0.0F;
                    }
                }
            }
        }
        // Left and height move by the same vOffset, so the node's other edge stays in place
        // relative to its start.
        this.setLeft(this.getLeft() + vOffset);
        this.setHeight(this.getHeight6() + vOffset);
        this.setWidth(this.getWidth9() + vSpacing);
        if (textObject != null) {
            textObject.setLeft(textObject.getLeft() + vOffset);
            textObject.setHeight(textObject.getHeight6() + vOffset);
            textObject.setWidth(textObject.getWidth9() + vSpacing);
        }
    }

    /**
     * Iterates child cells for vertical (top-to-bottom) layout, computing per-cell
     * extent and offset, then delegates to layoutItem.
     */
    private void layoutVertical(CharStyle charStyle, ParaStyle paraStyle,
                                ShapeStyle shapeStyle, DocumentModel docModel,
                                TextObject textObject, boolean fit, byte spacedStyle) {
        this.ascent = 0.0F;
        float maxA = 0.0F;
        float maxD = 0.0F;
        float totalHeight = 0.0F;
        boolean hasTracking = charStyle.widowControl || charStyle.preserveWhitespace;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            int flags = FontUtils.computeFlags(cell, cell.getMetrics(), shapeStyle, docModel, hasTracking);
            float a = cell.getAscent();
            float d = cell.getDescent();
            // totalHeight is the tallest single cell (ascent plus descent), not a sum over the
            // cells. An empty chain leaves everything at 0.
            totalHeight = FontUtils.max(a + d, totalHeight);
            maxA = FontUtils.max(a, maxA);
            maxD = FontUtils.max(d, maxD);
            cell.setExtent(a + d);
            cell.setOffset(d);
            cell.setFlags(flags);
            this.ascent += cell.getSpacingBefore((byte) 1);
        }
        if (textObject != null) {
            // The text object receives the largest ascent and descent before the cells are placed.
            // The second loop depends on maxD, so it cannot be merged into the first.
            textObject.layoutDirectionalRun(charStyle, paraStyle, shapeStyle, maxA, maxD, fit, false);
        }
        this.maxAscent = maxD;
        this.maxDescent = totalHeight;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Cells are placed from the largest descent, shifted by their own margin and trailing.
            // Left and height receive the same value.
            float pos = maxD + cell.getMargin() - cell.getTrailing();
            cell.setLeft(pos);
            cell.setHeight(pos);
            cell.setWidth(this.maxDescent - pos - cell.getBottomPad());
        }
        this.layoutItem(charStyle, paraStyle, shapeStyle, textObject, totalHeight, totalHeight, (byte) 0, spacedStyle, docModel);
    }

    /** Widens this node and the text object by the extra space of the shape's line spacing rule. */
    private void adjustHeight(ShapeStyle shapeStyle, TextObject textObject, float textHeight) {
        float desired;
        switch (shapeStyle.arrowType) {
            case 1:
                desired = textHeight * 1.5F;
                break;
            case 2:
                desired = textHeight * 2.0F;
                break;
            case 4:
                desired = (shapeStyle.armSize > 0.0F) ? shapeStyle.armSize : 0.0001F;
                break;
            case 5:
                desired = (shapeStyle.armSize > 0.0F) ? textHeight * shapeStyle.armSize : 1.0F;
                break;
            default:
                return;
        }
        // Worked example: textHeight 12 under rule 2 gives desired 24, so both widths grow by 12.
        // Under rule 4 with armSize 0, delta is about -12 and the widths shrink.
        float delta = desired - textHeight;
        this.setWidth(this.getWidth9() + delta);
        if (textObject != null) {
            textObject.setWidth(textObject.getWidth9() + delta);
        }
    }

    /**
     * Iterates child cells for horizontal layout. For each font slot flagged on
     * a cell, accumulates leading, trailing and baseline offset, then positions
     * the cells and delegates to layoutSpaced.
     */
    private void layoutHorizontal(CharStyle charStyle, ParaStyle paraStyle,
                                  ShapeStyle shapeStyle, DocumentModel docModel,
                                  TextObject textObject, boolean fit) {
        float textBottom = 0.0F;
        // a is not reset per cell. A cell with no flagged font slot contributes the previous
        // cell's ascent to the cell maximum. Within a cell, the last flagged slot decides a.
        float a = 0.0F;
        float maxLeading = 0.0F;
        float maxTrailing = 0.0F;
        float maxAscent = 0.0F;
        byte layoutStyle = shapeStyle.colorIndex;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            float cellOffset = 0.0F;
            float cellTrailing = 0.0F;
            float cellLeading = 0.0F;
            CompositeFontMetrics metrics = cell.getMetrics();
            int flags = FontUtils.computeFlags(cell, metrics, shapeStyle, docModel, true);
            float m = cell.getMargin();
            if (FontLayoutUtil.testFlagAt(flags, (byte) 0)) {
                a = FontUtils.ascentOf(metrics.roman);
                float baselineOffset = FontUtils.offsetOf(metrics.roman, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                // Leading and trailing are clamped at 0. Worked example: ascent 10, baseline
                // offset 3 and margin 1 give lead 4, trail 6 and a span of 10.
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 1)) {
                a = FontUtils.ascentOf(metrics.fallback);
                float baselineOffset;
                // With feature 4 and a previous cell, the fallback slot takes its ascent from the
                // previous cell's fallback metrics. Its offset mixes this cell's fallback with the
                // previous cell's cjk metrics. The first cell in the chain always uses its own
                // fallback metrics.
                if (FontFeatureUtil.hasFeature(cell.getFeatures(), (byte) 4) && cell.getPrevious() != null) {
                    CellRef prev = (CellRef) cell.getPrevious();
                    a = FontUtils.ascentOf(prev.getMetrics().fallback);
                    baselineOffset = FontUtils.mixedOffset(metrics.fallback.roman, metrics.fallback.baselineOffset, prev.getMetrics().fallback.cjk, layoutStyle, false);
                } else {
                    baselineOffset = FontUtils.offsetOf(metrics.fallback, layoutStyle, false);
                }
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 2)) {
                a = FontUtils.ascentOf(metrics.cjk);
                float baselineOffset = FontUtils.offsetOf(metrics.cjk, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 3)) {
                a = FontUtils.ascentOf(metrics.extended);
                float baselineOffset = FontUtils.offsetOf(metrics.extended, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 4)) {
                a = FontUtils.ascentOf(metrics.eudc);
                float baselineOffset = FontUtils.offsetOf(metrics.eudc, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            maxLeading = FontUtils.max(cellLeading, maxLeading);
            maxTrailing = FontUtils.max(cellTrailing, maxTrailing);
            maxAscent = FontUtils.max(maxAscent, a);
            cell.setSpan(cellLeading + cellTrailing);
            cell.setOffset(cellOffset);
            cell.setFlags(flags);
            // textBottom is a running sum of each cell's spacing before, whereas leading and
            // trailing are maxima.
            textBottom += cell.getSpacingBefore((byte) 0);
        }
        if (textObject != null) {
            textObject.layoutHorizontalRun(charStyle, shapeStyle, maxLeading, maxTrailing, fit, false);
        }
        // These fields must be set before the placing loop, which reads this.ascent.
        this.maxAscent = maxLeading;
        this.ascent = maxLeading + maxTrailing;
        this.maxDescent = textBottom;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Each cell sits below the largest leading by its own trailing and margin. Right and x
            // receive the same value.
            float pos = maxLeading - cell.getTrailing() - cell.getMargin();
            cell.setRight(pos);
            cell.setX(pos);
            cell.setTop(this.ascent - pos - cell.getTopPad());
        }
        this.layoutSpaced(charStyle, paraStyle, shapeStyle, textObject, this.ascent, this.ascent, (byte) 0, docModel);
    }

    /**
     * Like layoutVertical, but measures each cell from its flagged font slots.
     * Writing mode 2 places the cells from the other side of the baseline.
     */
    private void layoutDirectional(CharStyle charStyle, ParaStyle paraStyle,
                                   ShapeStyle shapeStyle, DocumentModel docModel,
                                   TextObject textObject, boolean fit, byte spacedStyle) {
        float textBottom = 0.0F;
        float a = 0.0F;
        float maxLeading = 0.0F;
        float maxTrailing = 0.0F;
        float maxAscent = 0.0F;
        boolean isRTL = paraStyle.writingMode == 2;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            float cellOffset = 0.0F;
            float cellTrailing = 0.0F;
            float cellLeading = 0.0F;
            CompositeFontMetrics metrics = cell.getMetrics();
            // Unlike layoutHorizontal, flags are computed with false, and offsets use spacedStyle
            // instead of the shape's colorIndex.
            int flags = FontUtils.computeFlags(cell, metrics, shapeStyle, docModel, false);
            float m = cell.getMargin();
            if (FontLayoutUtil.testFlagAt(flags, (byte) 0)) {
                a = FontUtils.ascentOf(metrics.roman);
                float baselineOffset = FontUtils.offsetOf(metrics.roman, spacedStyle, false);
                // The cell offset here is measured from the ascent side (a - baselineOffset).
                // layoutHorizontal uses the baseline offset itself.
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 1)) {
                a = FontUtils.ascentOf(metrics.fallback);
                float baselineOffset;
                if (FontFeatureUtil.hasFeature(cell.getFeatures(), (byte) 4) && cell.getPrevious() != null) {
                    CellRef prev = (CellRef) cell.getPrevious();
                    a = FontUtils.ascentOf(prev.getMetrics().fallback);
                    baselineOffset = FontUtils.mixedOffset(metrics.fallback.roman, metrics.fallback.baselineOffset, prev.getMetrics().fallback.cjk, spacedStyle, false);
                } else {
                    baselineOffset = FontUtils.offsetOf(metrics.fallback, spacedStyle, false);
                }
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 2)) {
                a = FontUtils.ascentOf(metrics.cjk);
                float baselineOffset = FontUtils.offsetOf(metrics.cjk, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 3)) {
                a = FontUtils.ascentOf(metrics.extended);
                float baselineOffset = FontUtils.offsetOf(metrics.extended, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 4)) {
                a = FontUtils.ascentOf(metrics.eudc);
                float baselineOffset = FontUtils.offsetOf(metrics.eudc, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            maxLeading = FontUtils.max(cellLeading, maxLeading);
            maxTrailing = FontUtils.max(cellTrailing, maxTrailing);
            maxAscent = FontUtils.max(maxAscent, a);
            cell.setExtent(cellLeading + cellTrailing);
            // In writing mode 2 the offset is flipped against a, the ascent of the last flagged
            // slot.
            cell.setOffset(isRTL ? a - cellOffset : cellOffset);
            cell.setFlags(flags);
            textBottom += cell.getSpacingBefore((byte) 1);
        }
        if (textObject != null) {
            textObject.layoutDirectionalRun(charStyle, paraStyle, shapeStyle, maxLeading, maxTrailing, fit, false);
        }
        // Stores trailing into maxAscent, the value adjustSpacing later reads.
        this.maxAscent = maxTrailing;
        this.maxDescent = maxLeading + maxTrailing;
        this.ascent = textBottom;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Writing mode 2 places cells from the leading side. Other modes place them from the
            // trailing side plus the margin.
            float pos = isRTL ? maxLeading - cell.getTrailing() - cell.getMargin() : maxTrailing + cell.getMargin() - cell.getTrailing();
            cell.setLeft(pos);
            cell.setHeight(pos);
            cell.setWidth(this.maxDescent - pos - cell.getBottomPad());
        }
        this.layoutItem(charStyle, paraStyle, shapeStyle, textObject, this.maxDescent, this.maxDescent, (byte) 0, spacedStyle, docModel);
    }

    /**
     * Sets the break-after flag of every cell in the chain. A cell of kind 0
     * marks cells of kind 0 and 4; otherwise the flags depend on which of the
     * kinds 1 to 4 occur together and on the style settings.
     */
    private void resolveBreaks(CharStyle charStyle, ParaStyle paraStyle,
                               ShapeStyle shapeStyle, boolean fit) {

        // A chain whose first child is missing or not a CellRef keeps every break flag unchanged.
        if (!(this.getFirstChild() instanceof CellRef)) return;

        CellRef firstCell = (CellRef) this.getFirstChild();
        boolean hasAlignType1 = false, hasAlignType2 = false, hasAlignType3 = false, hasAlignType4 = false;

        for (CellRef cell = firstCell; cell != null; cell = (CellRef) cell.getNext()) {
            byte t = cell.getAlignType();
            switch (t) {
                // The first kind-0 cell ends the method. By then every cell in the chain has been
                // set, so earlier cells of kinds 1 to 3 end up false.
                case 0: {
                    for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext()) {
                        byte ct = c.getAlignType();
                        c.setBreakAfter(ct == 0 || ct == 4);
                    }
                    return;
                }
                case 1: hasAlignType1 = true; break;
                case 2: hasAlignType2 = true; break;
                case 3: hasAlignType3 = true; break;
                case 4: hasAlignType4 = true; break;
            }
        }

        // Only kinds 1 to 4 are recorded. A chain holding none of them matches no branch below,
        // and its flags are left as they were.
        if (hasAlignType1 && !hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && !hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && !hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (hasAlignType1 && hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (hasAlignType1 && !hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 1);
        } else if (hasAlignType1 && !hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Besides the kind-4 cell itself, a cell of kind 1 directly before a kind-4 cell
                // is also marked.
                if (prev != null && t == 4 && prevType == 1) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (!hasAlignType1 && hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (!hasAlignType1 && hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild();
            for (; c != null; c = (CellRef) c.getNext()) {
                byte t = c.getAlignType();
                // Only view mode 1 looks at the level, bullet type and character attributes. Other
                // view modes mark every cell unless arrow type 3 is set, in which case only kind 4
                // is marked.
                if (charStyle.viewMode == 1) {
                    boolean canBreak = charStyle.level < 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
                    c.setBreakAfter(t == 4);
                    long rl = CharClassUtil.highBits(c.attributesAt(c.getStartOffset()));
                    // The cast is reached only for a lone cell at index 0 whose kind is not 4.
                    // When fit is true it breaks; otherwise it keeps false and gets flag bit 11
                    // instead.
                    if (t != 4 && canBreak && c.getNext() == null && c.getIndex() == 0 && ((TextRun7) c).isBreakOnly()) {
                        if (fit) {
                            c.setBreakAfter(true);
                        } else {
                            c.setFlags(FontLayoutUtil.setBit(c.getFlags(), (byte) 11));
                        }
                    } else if (charStyle.level < 15 && shapeStyle.arrowType != 3) {
                        // Only these two high-bit values override the kind-4 flag set above; any
                        // other value keeps it.
                        if (rl == 1152921504606846976L || rl == 2305843009213693952L) {
                            c.setBreakAfter(t == 2);
                        }
                    }
                } else {
                    c.setBreakAfter(t == 4 || shapeStyle.arrowType != 3);
                }
            }
        } else if (!hasAlignType1 && !hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 3) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (hasAlignType1 && hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (hasAlignType1 && hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            // markedPrevious keeps the trailing kind-2 rule from applying once any kind-1 cell was
            // marked ahead of a kind-4 cell.
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 1 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            // After the loop, prev is the last cell. A final kind-2 cell is marked only when arrow
            // type 3 and bullets are both off.
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        } else if (hasAlignType1 && !hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Both kind 3 and kind 1 cells directly before a kind-4 cell are marked.
                if (prev != null && t == 4 && (prevType == 3 || prevType == 1)) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (!hasAlignType1 && hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 3 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        } else if (hasAlignType1 && hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Same pairing as the kinds 1, 3 and 4 case, but it depends on the arrow type and
                // bullet type. The trailing kind-2 rule follows.
                if (prev != null && t == 4 && (prevType == 3 || prevType == 1) && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        }
    }

}
