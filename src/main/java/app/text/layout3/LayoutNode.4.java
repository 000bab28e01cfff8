package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.FillStyle;
import app.model.run.GlyphLayout;
import app.pool.Poolable;
import app.view.layout.TextRenderer;
import app.geom.render.CellRef;
import app.doc.model.DocumentModel;
import app.style2.TextEditUtil;
import g.a2.b.text.TextElement;
import java.util.Hashtable;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

    private int flags;
    /**
     * Widest cell measure including bearings.
     */
    protected float limitWidth;
    /**
     * Final front gap from layoutChildren; alignLine treats it as the line's ascent.
     */
    private float ascent2;
    public float ascent4;
    private byte direction;
    private int layoutMode;
    private Hashtable attributeCache;
    private boolean locked;
    private boolean deferred;

    /**
     * Bit positions tested in the covered-sides mask; each covered side is measured with the
     * matching font of the CompositeFontMetrics.
     */
    private static final byte SIDE_CJK = 0;
    private static final byte SIDE_ROMAN = 1;
    private static final byte SIDE_EUDC = 2;
    private static final byte SIDE_FALLBACK = 3;
    private static final byte SIDE_EXTENDED = 4;

    /**
     * Walks the cell chain from getFirst and accumulates the front and end gaps of the line,
     * storing them in ascent2 and totalHeight. It then places each cell and calls layoutItem with
     * the final values. Kind-19 cells must be TextRun4 and kind-13 cells TextRun2, or the casts
     * fail.
     */
    private void layoutChildren(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel doc, AttrOps attrs, boolean isLeftJustified, byte alignType) {

        float maxWidth = 0;
        float frontGap = 0;
        float endGap = 0;
        float totalSpacing = 0.0F;
        float innerkLeading = 0.0F;
        float splitOffset = 0.0F;
        int cjkState = 0;

        byte direction = (byte) 0;
        boolean isBold = charStyle.bold;
        boolean isOutline = charStyle.outline;
        // roundGap applies only from compatLevel 15 on, when the paragraph grid is off or the
        // shape does not use it, and arrowType is not 3.
        boolean roundGap = (charStyle.compatLevel >= 15) && ((paraStyle.gridMode == 0) || !shapeStyle.useGrid) && (shapeStyle.arrowType != 3);
        CellRef currentCell = (CellRef) getFirst();
        while (currentCell != null) {
            if (currentCell.getFillStyle().index > 0) {
                // The direction level steps up for an index above 1, steps down for index 1, and
                // is unchanged for 0. The same rule applies to the run style and the line fill
                // below.
                direction = currentCell.getFillStyle().index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
            }

            float segmentWidth = (float) 0.0;
            float segmentOffset = (float) 0.0;
            int cellKind = currentCell.getKind();
            CompositeFontMetrics fontSet = currentCell.getFontSet();
            // Cells without feature 5 only get their own extent, span and covered sides. They add
            // nothing to the line's gaps, and add to maxWidth only when feature 6 is set. Their
            // spacing is added here because the continue skips the add at the end of the loop.
            if (!FontFeatureUtil.hasFeature(currentCell.getFeatureBits(), (byte) 5)) {
                totalSpacing += currentCell.getSpacingBefore((byte) 1);
                if (cellKind == 0) {
                    int coveredSides = FontUtils.computeBorders(currentCell, fontSet, shapeStyle, doc, false);
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_CJK)) {
                        float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.maxOf(offset, segmentOffset);
                        segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_ROMAN)) {
                        float metric = FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.maxOf(offset, segmentOffset);
                        segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EUDC)) {
                        float metric = FontUtils.measureSide(fontSet.eudc, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.eudc, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.maxOf(offset, segmentOffset);
                        segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK)) {
                        float metric = FontUtils.measureSide(fontSet.fallback, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.fallback, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.maxOf(offset, segmentOffset);
                        segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EXTENDED)) {
                        float metric = FontUtils.measureSide(fontSet.extended, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.extended, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.maxOf(offset, segmentOffset);
                        segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    }
                    if (FontFeatureUtil.hasFeature(currentCell.getFeatureBits(), (byte) 6)) {
                        maxWidth = FontUtils.maxOf(segmentWidth, maxWidth);
                    }
                    currentCell.setSpan(segmentOffset);
                    currentCell.setExtent(segmentWidth);
                    currentCell.setState(coveredSides);
                }
                currentCell = (CellRef) currentCell.getNext();
                continue;
            }

            float frontPad;
            float backPad;
            // Kind 13 uses the getBearing(false) value on both sides.
            if (cellKind == 13) {
                frontPad = currentCell.getBearing(false);
                backPad = frontPad;
            } else {
                frontPad = currentCell.getBearing(true);
                backPad = currentCell.getBearing(false);
            }

            float adjustAmount = currentCell.getGap();
            if (cellKind == 22) {
                float totalHeight = currentCell.getBoxHeight();
                // roundGap lets a kind-22 box widen maxWidth to the roman font's measure, though
                // the box itself is not measured by font sides.
                if (roundGap) {
                    maxWidth = FontUtils.maxOf(FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline), maxWidth);
                }

                float shareOffset = FontUtils.computeAscentShare(totalHeight, alignType, isLeftJustified, false);
                // segmentOffset is still zero for this cell, so this only keeps a negative share
                // out of the span.
                float availableWidth = FontUtils.maxOf(shareOffset, segmentOffset);
                // Gaps are clamped at zero. Height 30, share 24 and gap -4 give topGap 20 and
                // sideGap 10; a gap of -30 gives topGap 0 rather than a negative value.
                float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                float sideGap = FontUtils.maxOf((float) 0.0, (totalHeight - shareOffset) - adjustAmount);
                frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                currentCell.setSpan(availableWidth);
                currentCell.setState(FontLayoutUtil.setFlagAt(currentCell.getFlagsValue(), (byte) 1));

                // A filled box under alignType 2, 3 or 4 also reserves the roman font's offset in
                // the end gap, computed with the shape's alignType and the last flag true.
                if (currentCell.getFillStyle().fillType > 0) {
                    if ((alignType == 4) || (alignType == 2) || (alignType == 3)) {
                        float shareOffset2 = FontUtils.computeSideOffset(fontSet.roman, shapeStyle.alignType, isLeftJustified, isBold, isOutline, true);
                        float topGap2 = FontUtils.maxOf((float) 0.0, shareOffset2 - adjustAmount);
                        endGap = FontUtils.maxOf(topGap2 + backPad, endGap);
                    }
                }
            } else {
                int coveredSides = FontUtils.computeBorders(currentCell, fontSet, shapeStyle, doc, false);
                if (cellKind == 19) {
                    TextRun4 spanCell = (TextRun4) currentCell;
                    if (spanCell.getSegmentCount() > 0) {
                        float segmentOffsetAdjusted = spanCell.getAltWidth();
                        float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                        spanCell.setPadding(metric);
                        maxWidth = FontUtils.maxOf(maxWidth, metric + backPad + frontPad);
                        float shareOffset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                        spanCell.setExtraSpacing(shareOffset);
                        float topGap = FontUtils.maxOf((float) 0.0, shareOffset + segmentOffsetAdjusted);
                        float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - segmentOffsetAdjusted);
                        frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                        endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                        if (spanCell.getAltStyle().index > 0) {
                            direction = spanCell.getAltStyle().index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
                        }
                        // From here fontSet holds the scaled font's group metrics, so the side
                        // checks below measure with them. coveredSides still comes from the
                        // unscaled set computed above.
                        fontSet = FontCache.getGroupFontMetrics(spanCell.getScaledFont());
                    } else {
                        // split run: the first pass measures the first part, the second pass the second part
                        fontSet = FontCache.getGroupFontMetrics(spanCell.getScaledFont());
                        // cjkState 0 means no split is in progress, 1 means the first part was
                        // measured on the previous pass, and 2 means the second part is being
                        // measured. innerkLeading holds the current part's offset and shifts the
                        // gaps of every covered side below.
                        if (cjkState == 1) {
                            char[] leading = spanCell.getSecondPart();
                            // With no chars for the part, coveredSides keeps the computeBorders
                            // result from above.
                            if (leading != null) {
                                coveredSides = FontUtils.computeRunBorders(leading, 0, leading.length, fontSet, currentCell.getFontObject(), currentCell.getFlags(), 0, true, true);
                            }
                            innerkLeading = spanCell.getDescentOffset();
                            cjkState = 2;
                        } else {
                            char[] leading = spanCell.getFirstPart();
                            if (leading != null) {
                                coveredSides = FontUtils.computeRunBorders(leading, 0, leading.length, fontSet, currentCell.getFontObject(), currentCell.getFlags(), currentCell.getFlagsValue(), true, true);
                            }
                            innerkLeading = spanCell.getAscentOffset();
                            cjkState = 1;
                        }
                    }
                } else if (cellKind == 13) {
                    TextRun2 spanCell = (TextRun2) currentCell;
                    TextElement spanTxt = spanCell.getTextBuffer();
                    float metric = FontUtils.measureSide(spanCell.bodyFontSet.roman, isLeftJustified, isBold, isOutline);
                    spanCell.setAscent(metric);
                    maxWidth = FontUtils.maxOf(maxWidth, metric + backPad + frontPad);

                    // Uses the fallback ascent when that side is covered, else the roman one, less
                    // one point in pixels, plus the text's pixel size.
                    float focusWidth = (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK) ? fontSet.fallback.ascent : fontSet.roman.ascent) - 1.0F * DlgUtility.POINT_TO_PIXEL + spanTxt.getPixelSize();

                    spanCell.setFocusWidth(focusWidth);
                    float shareOffset = FontUtils.computeSideOffset(spanCell.bodyFontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                    spanCell.setTrailing(shareOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);
                    // focusWidth moves the split between the gaps: focusTop gains what focusBottom
                    // loses, so their sum is unchanged before pads and the max.
                    float focusTop = topGap + focusWidth;
                    float focusBottom = sideGap - focusWidth;

                    frontGap = FontUtils.maxOf(focusTop + frontPad, frontGap);
                    endGap = FontUtils.maxOf(focusBottom + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_CJK)) {
                    float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.maxOf(shareOffset, segmentOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                    endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_ROMAN)) {
                    float metric = FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.maxOf(shareOffset, segmentOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                    endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EUDC)) {
                    float metric = FontUtils.measureSide(fontSet.eudc, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.eudc, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.maxOf(shareOffset, segmentOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                    endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK)) {
                    float metric = FontUtils.measureSide(fontSet.fallback, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.fallback, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.maxOf(shareOffset, segmentOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                    endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EXTENDED)) {
                    float metric = FontUtils.measureSide(fontSet.extended, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.maxOf(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.extended, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.maxOf(shareOffset, segmentOffset);
                    float topGap = FontUtils.maxOf((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.maxOf((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.maxOf(topGap + frontPad, frontGap);
                    endGap = FontUtils.maxOf(sideGap + backPad, endGap);
                }
                // maxWidth counts the bearings on both sides of the widest side measure.
                maxWidth = FontUtils.maxOf(maxWidth, segmentWidth + backPad + frontPad);

                if (cjkState == 0) {
                    currentCell.setExtent(segmentWidth);
                    currentCell.setSpan(segmentOffset);
                    currentCell.setState(coveredSides);
                } else if (cjkState == 1) {
                    // the same cell is measured again for its second part
                    splitOffset = innerkLeading + segmentOffset;
                    currentCell.setSpan(splitOffset);
                    currentCell.setState(coveredSides);
                    // Leaves currentCell unchanged, so the same kind-19 cell goes through the loop
                    // again with cjkState 1 and is measured for its second part. This also skips
                    // the spacing add at the end of the loop, so the cell's spacing is counted
                    // once, on the second pass.
                    continue;
                } else if (cjkState == 2) {
                    // Extent joins both parts. Worked example: the first pass has ascent offset 2
                    // and segmentOffset 10, giving span 12. The second pass has descent offset 3,
                    // segmentWidth 16 and segmentOffset 10, giving extent 12 - 3 + 16 - 10 = 15.
                    // Resetting cjkState lets the next cell be measured whole.
                    splitOffset += -innerkLeading + segmentWidth - segmentOffset;
                    currentCell.setExtent(splitOffset);
                    cjkState = 0;
                }
            }
            totalSpacing += currentCell.getSpacingBefore((byte) 1);
            currentCell = (CellRef) currentCell.getNext();
        }
        // The widest run, bearings included, sets a floor on the line height, and any shortfall
        // goes to the front gap only. Example: maxWidth 20, frontGap 8 and endGap 6 give frontGap
        // 14 and a total of 20.
        if (maxWidth > (frontGap + endGap)) {
            frontGap += maxWidth - frontGap - endGap;
        }

        if (attrs != null) {
            // Only frontGap is replaced, and endGap keeps the value from the cells, so totalHeight
            // below includes the resolved front gap. Without attrs the line fill cannot change the
            // direction.
            frontGap = attrs.resolveSpacing(charStyle, paraStyle, shapeStyle, frontGap, endGap, isLeftJustified, false);
            FillStyle fillRes = attrs.getLineFillStyle();
            if (fillRes.index > 0) {
                direction = fillRes.index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
            }
        }

        this.ascent2 = frontGap;
        this.totalHeight = frontGap + endGap;
        this.limitWidth = maxWidth;
        this.spacingSum = totalSpacing;
        this.direction = direction;

        // This pass must follow the first, because each cell's top depends on the final frontGap
        // and totalHeight.
        currentCell = (CellRef) getFirst();
        while (currentCell != null) {
            int kind = currentCell.getKind();
            // Example: frontGap 20, gap 2 and spacingAfter 3 put the top at 15. With totalHeight
            // 30 and boxHeight 10, width gets 5.
            float topY = frontGap - currentCell.getGap() - currentCell.getSpacingAfter();

            currentCell.setLeft(topY);
            currentCell.setHeight(topY);
            currentCell.setWidth(this.totalHeight - topY - currentCell.getBoxHeight());
            if (kind == 13) {
                TextRun2 spanCell = (TextRun2) currentCell;
                spanCell.setPad(frontGap - currentCell.getGap() - spanCell.getFocusWidth() - spanCell.getTrailing());
            } else if (kind == 19) {
                TextRun4 runCh = (TextRun4) currentCell;
                if (runCh.getSegmentCount() > 0) {
                    runCh.setBaseline(frontGap - runCh.getAltWidth() - runCh.getExtraSpacingValue());
                }
            }
            currentCell = (CellRef) currentCell.getNext();
        }
        layoutItem(charStyle, paraStyle, shapeStyle, attrs, maxWidth, this.totalHeight, direction, alignType, doc);
    }

    /**
     * Shifts this line, and attributeOps when given, by a leading delta added to left and height
     * and a trailing delta added to width.
     */
    private void alignLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attributeOps, float lineWidth, float rightMargin, byte horizontalAlignment, byte lineDirection) {
        float argOffset = 0;
        float argDeltaRight = 0.0F;
        float argDeltaLeft = 0.0F;

        // arrowType 4 places the line at 80%, 50% or 20% of rotation by lineDirection (50% for 1
        // and 4) and returns early, ignoring borders and grid. Example: rotation 100, direction 0,
        // ascent2 20 and rightMargin 30 give lineOffset 60 and leftSpace 10.
        if (shapeStyle.arrowType == 4) {
            float totalHeight = shapeStyle.rotation - rightMargin;
            float offsetBase;
            if (lineDirection == 0) {
                offsetBase = shapeStyle.rotation * 0.8F;
            } else if ((lineDirection == 1) || (lineDirection == 4)) {
                offsetBase = shapeStyle.rotation * 0.5F;
            } else {
                offsetBase = shapeStyle.rotation * 0.2F;
            }
            float lineOffset = offsetBase - this.ascent2;
            float leftSpace = totalHeight - lineOffset;
            this.setLeft(this.getLeft() + lineOffset);
            this.setHeight(this.getHeight() + lineOffset);
            this.setWidth(this.getWidth() + leftSpace);

            if (attributeOps != null) {
                attributeOps.setLeft(attributeOps.getLeft() + lineOffset);
                attributeOps.setHeight(attributeOps.getHeight() + lineOffset);
                attributeOps.setWidth(attributeOps.getWidth() + leftSpace);
            }
            return;
        }

        float borderWidth = 0.f;
        boolean hasLeftBorder = false;
        boolean hasRightBorder = false;

        if (horizontalAlignment > 0) {
            hasLeftBorder = FontUtils.hasLeftEdge(horizontalAlignment);
            hasRightBorder = FontUtils.hasRightEdge(horizontalAlignment);
            float referenceSize = rightMargin;
            borderWidth = FontUtils.scaleValue(referenceSize);
        }

        long flagBits = TextEditUtil.computeFlagBits(this.getStartX(this.getDocument()));
        // Grid snapping needs useGrid, a non-zero gridMode and snapEnabled, and the start
        // position's flag value must not be one of the two excluded values.
        boolean isJustifyMode = shapeStyle.useGrid && (paraStyle.gridMode != 0) && (flagBits != 1152921504606846976L) && (flagBits != 2305843009213693952L) && paraStyle.snapEnabled;

        float usedHeight = rightMargin;
        // Outside grid mode, except for arrowType 3, the measured lineWidth replaces rightMargin;
        // flag 0 in flags restores rightMargin.
        if (!isJustifyMode && (shapeStyle.arrowType != 3)) {
            usedHeight = lineWidth;
        }
        float argDelta = usedHeight;
        if (FontFeatureUtil.hasFeature(flags, (byte) 0) && !isJustifyMode) {
            argDelta = rightMargin;
        }

        if (isJustifyMode) {

            float totalHeiht = shapeStyle.rotation;
            // A non-positive pitch uses argDelta itself, so the line takes one pitch.
            float baseLine = paraStyle.gridPitch <= 0 ? argDelta : paraStyle.gridPitch;

            if (shapeStyle.arrowType == 3) {
                if (totalHeiht > 0) {

                    int res = (int) (argDelta / baseLine) + (argDelta % baseLine > 0 ? 1 : 0);
                    // res is the pitch count rounded up: argDelta 25 with pitch 10 gives 3. If
                    // rotation covers all res pitches, all extra goes after the line; rotation 40
                    // adds 15. Otherwise the line is padded to res pitches and the rest is split
                    // evenly: 30 - 25 gives 2.5 on each side.
                    if (totalHeiht >= res * baseLine) {
                        float deltaH = (totalHeiht - argDelta);

                        if (horizontalAlignment > 0) {
                            if (hasRightBorder) {
                                deltaH -= borderWidth;
                                argDeltaRight = borderWidth;
                            }
                            if (hasLeftBorder) {
                                deltaH -= borderWidth;
                                argDeltaLeft = borderWidth;
                            }
                        }
                        // When borders take more than the room, the border widths stay and the
                        // full unbordered extra is added on top; the branch below does the same.
                        if (deltaH >= 0) {
                            argDeltaRight += deltaH;
                        } else {
                            argDeltaRight += (totalHeiht - argDelta);
                        }
                    } else {

                        float deltaH = (res * baseLine) - argDelta;
                        if (horizontalAlignment > 0) {
                            if (hasRightBorder) {
                                deltaH -= borderWidth;
                                argDeltaRight = borderWidth;
                            }
                            if (hasLeftBorder) {
                                deltaH -= borderWidth;
                                argDeltaLeft = borderWidth;
                            }
                        }
                        if (deltaH >= 0) {
                            deltaH = deltaH / 2;
                        } else {
                            deltaH = ((res * baseLine) - argDelta) / 2;
                        }
                        argDeltaLeft += deltaH;
                        argDeltaRight += deltaH;
                    }
                } else if (horizontalAlignment > 0) {
                    argDeltaRight = hasRightBorder ? borderWidth : 0;
                    argDeltaLeft = hasLeftBorder ? borderWidth : 0;
                }

            } else if ((totalHeiht == 0) && (shapeStyle.arrowType == 5)) {

                // Left plus right always equals argDelta times rotation minus one before borders.
                // With rotation 0 here, that is -argDelta, so the line shrinks.
                float leading = (argDelta * (shapeStyle.rotation - 1));
                float deltaH = lineWidth - this.ascent2;
                argDeltaRight = (deltaH * shapeStyle.rotation) - deltaH;
                argDeltaLeft = leading - argDeltaRight;
                if (horizontalAlignment > 0) {
                    argDeltaLeft += hasLeftBorder ? borderWidth : 0;
                    argDeltaRight += hasRightBorder ? borderWidth : 0;
                }
            } else {
                // Line multiple: arrowType 0, 1 and 2 give 1, 1.5 and 2; otherwise rotation is
                // used with a floor of 1.
                if (shapeStyle.arrowType == 0) {
                    totalHeiht = 1f;
                } else if (shapeStyle.arrowType == 1) {
                    totalHeiht = 1.5f;
                } else if (shapeStyle.arrowType == 2) {
                    totalHeiht = 2f;
                } else if (totalHeiht < 1) {
                    totalHeiht = 1f;
                }

                int res = (int) (argDelta / baseLine) + (argDelta % baseLine > 0 ? 1 : 0);

                // an exact multiple of a fractional point pitch takes one more line
                if (charStyle.outline) {
                    // Rounding the point value to four decimals absorbs float noise from the pixel
                    // conversion so the multiple test can match. For example, pitch 15.6 pt and
                    // argDelta 31.2 pt raise res from 2 to 3.
                    float deltaRound10000 = (float) Math.round(argDelta / DlgUtility.POINT_TO_PIXEL * 10000) / 10000;
                    float uppBaseLinePt = baseLine / DlgUtility.POINT_TO_PIXEL;
                    if ((deltaRound10000 > uppBaseLinePt) && (uppBaseLinePt % 1 != 0) && (deltaRound10000 % uppBaseLinePt) == 0) {
                        res++;
                    }
                }

                // The line grows to the larger of the pitch count and the multiple. argDelta 25,
                // pitch 10 and multiple 1.5 give 3 pitches and 2.5 per side; argDelta 8 with
                // multiple 2 gives 20 - 8 = 12, so 6 per side.
                float deltaH = (Math.max(res, totalHeiht) * baseLine) - argDelta;

                float finalDeltaH = deltaH;
                if (horizontalAlignment > 0) {
                    if (hasRightBorder) {
                        deltaH -= borderWidth;
                        argDeltaRight = borderWidth;
                    }
                    if (hasLeftBorder) {
                        deltaH -= borderWidth;
                        argDeltaLeft = borderWidth;
                    }
                }
                // If borders take more than the extra, the unbordered extra is split instead, on
                // top of the border widths.
                deltaH = deltaH >= 0 ? deltaH : finalDeltaH;
                deltaH = deltaH / 2;

                argDeltaLeft += deltaH;
                argDeltaRight += deltaH;
            }
        } else {
            // Offsets outside grid mode: 0 adds nothing, 1 adds half of argDelta, 2 adds all of
            // it, 3 adds what rotation exceeds argDelta, and 5 adds argDelta times rotation minus
            // one. Type 4 and all others add nothing.
            switch (shapeStyle.arrowType) {
                case 0:
                    argOffset = 0.0F;
                    break;
                case 1:
                    argOffset = argDelta / 2;
                    break;
                case 2:
                    argOffset = argDelta;
                    break;
                case 3:
                    argOffset = Math.max(argDelta, shapeStyle.rotation) - argDelta;
                    break;
                case 4:
                    argOffset = 0.0F;
                    break;
                case 5:
                    argOffset = argDelta * (shapeStyle.rotation - 1);
                    break;
                default:
                    argOffset = 0.0F;
                    break;
            }
            // Rotation below 1 makes the type-5 offset negative and shrinks the line, split so
            // that left plus right equals argOffset before borders.
            if ((argOffset < 0) && (shapeStyle.arrowType == 5)) {
                float deltaH = lineWidth - this.ascent2;
                argDeltaRight = (deltaH * shapeStyle.rotation) - deltaH;
                argDeltaLeft = argOffset - argDeltaRight;

                if (horizontalAlignment > 0) {

                    argDeltaLeft += hasLeftBorder ? borderWidth : 0;
                    argDeltaRight += hasRightBorder ? borderWidth : 0;
                }
            } else {

                float finalDeltaH = argOffset;
                if (horizontalAlignment > 0) {
                    if (hasRightBorder) {
                        argOffset -= borderWidth;
                        argDeltaRight = borderWidth;
                    }
                    if (hasLeftBorder) {
                        argOffset -= borderWidth;
                        argDeltaLeft = borderWidth;
                    }
                }
                // Borders larger than the offset fall back to the unbordered offset on top of the
                // border widths.
                argOffset = argOffset >= 0 ? argOffset : finalDeltaH;

                // arrowType 3 puts the offset after the line; every other type puts it before.
                if (shapeStyle.arrowType == 3) {
                    argDeltaRight += argOffset;
                } else {
                    argDeltaLeft += argOffset;
                }
            }
        }

        // Left and height move together by the leading delta, and attributeOps gets the same
        // shifts so it stays aligned with the line.
        this.setLeft(this.getLeft() + argDeltaLeft);
        this.setHeight(this.getHeight() + argDeltaLeft);
        this.setWidth(this.getWidth() + argDeltaRight);
        if (attributeOps != null) {
            attributeOps.setLeft(attributeOps.getLeft() + argDeltaLeft);
            attributeOps.setHeight(attributeOps.getHeight() + argDeltaLeft);
            attributeOps.setWidth(attributeOps.getWidth() + argDeltaRight);
        }
    }

}
