package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.view.layout.TextRenderer;
import java.util.Hashtable;

/**
 * A line whose children are CellRef runs. layoutChildren measures the runs, sets each one's y, and
 * sets the line's ascent, lineHeight and totalAdvance.
 */
public class LayoutNode extends BaseLayout
    implements Poolable, GlyphLayout, TextRenderer
{
    /**
     * Float.MAX_VALUE means no limit. Only the baseline case lowers it, from font metrics.
     */
    private float limitWidth = Float.MAX_VALUE;
    protected float ascent;
    protected boolean clipped;

    private Hashtable attributeCache;
    protected OffsetValueTable layoutParams;

    /**
     * Measures and places the children in two passes. The first pass finds the extents above and
     * below the line and the total advance. The second pass sets each run's y and fits tLayout, if
     * there is one, beside the line. Line 0 is placed from the top; every other line is placed
     * from the opposite edge.
     */
    private void layoutChildren(CharStyle chars, ParaStyle lstyle,
                                ShapeStyle gstyle, TextObject tLayout,
                                short lineIndex) {
        DocumentModel model = getModel();
        CellRef n = (CellRef)getFirstChild();
        boolean isFirst = true;

        float maxTopAsc = 0, maxBtnDesc = 0;
        // Both values are reset on each call, so measuring the same line again does not add to the
        // last result.
        totalAdvance = 0;
        limitWidth = Float.MAX_VALUE;
        float maxTopSpace = 0, maxBottomSpace = 0;
        float extraDesc = 0;
        boolean hasSetExtraDesc = false;
        float itemHeight = 0;

        // A parent of type 41 starts the line as not-first.
        if (getParent() != null && getParent().getType() == 41) {
            isFirst = false;
        }
        // These three flags decide whether a run contributes its full height or only its text
        // height.
        boolean quietRun = chars.startOffset == 0;
        boolean hasAltStyle = chars.startOffset == 1;
        boolean compressLine = chars.widowControl;
        byte fillStyle = gstyle.fillStyle;

        // In writing modes 1, 5 and 7, fill style 4 is laid out with the centered case instead of
        // sharing the baseline case with style 2.
        if (((lstyle.writingMode == 1 || lstyle.writingMode == 5 ||
              lstyle.writingMode == 7) && fillStyle == 4)) {
            fillStyle = 1;
        }
        switch (fillStyle) {
            // Top-aligned line.
            case 0: {
                float maxBottom = 0;
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        // Full height is used for a quiet run, for an alt-style run with flag bit
                        // 0x10 set, or when the line is compressed.
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                                || compressLine) ? n.getFullHeight(model) : n.getTextHeight(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getShift();
                        float leftIndent = n.getMargin(true);
                        float rightIndent = n.getMargin(false);

                        // Type 22 runs are left out of itemHeight, but they still count toward
                        // ascent and lineHeight.
                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+leftIndent+rightIndent);
                        }

                        float origTop = leftIndent+shift;
                        if (origTop > maxTopSpace)
                            maxTopSpace = origTop;
                        float origBot = runHeight+(rightIndent-shift);
                        if (origBot > maxBottom)
                            maxBottom = origBot;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            // Each emphasized run overwrites hasSetExtraDesc, so it follows the
                            // last emphasized run, while extraDesc keeps the largest value. For
                            // example, origBot 36 gives extraDesc 10.
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(origBot/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        // Runs without height still add their advance, except bare breaks.
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                // Top-aligned. Example: leftIndent 2 and shift 3 give origTop 5. runHeight 20,
                // rightIndent 1 and shift 3 give origBot 18. So ascent is 5 and lineHeight is 23.
                ascent = maxTopSpace;
                lineHeight = maxBottom + maxTopSpace;

                n = (CellRef)getFirstChild();
                if (lineIndex == 0) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxTopSpace-n.getShift());
                        else
                            n.setY(maxTopSpace-n.getShift());
                        // Once clipped is set it stays set. Nothing here clears it.
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    // The object and the line share one top edge. Whichever has less space above
                    // it is padded down, and whichever ends higher gets bottom space. A positive
                    // shift adds to the object's top; a negative shift adds to its bottom.
                    if (tLayout != null) {
                        float objHeight = tLayout.getHeight();
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        // The object reaches higher than the runs, so the whole line moves down by
                        // the difference. Example: objTop 8 and maxTopSpace 5 move the line by 3
                        // and shorten objHeight by 3.
                        if (objTop > maxTopSpace) {
                            setTopSpace(getTopSpace() + objTop - maxTopSpace);
                            setY(getY() + objTop - maxTopSpace);
                            objHeight -= objTop - maxTopSpace;
                        }
                        if (maxTopSpace > objTop) {
                            objBottom += maxTopSpace - objTop;
                        }
                        if (hasSetExtraDesc) {
                            objBottom += extraDesc;
                        }
                        tLayout.setTopSpace(tLayout.getTopSpace() + objBottom);
                        tLayout.setY(tLayout.getY() + objBottom);
                        float objExtent = objHeight + objBottom;
                        // The shorter of object and line gets bottom space, so both end at
                        // maxHeight.
                        float maxHeight = Math.max(objExtent, lineHeight);
                        tLayout.setBottomSpace(maxHeight - objExtent);
                        setBottomSpace(maxHeight - lineHeight);
                    }
                } else {
                    // Here y is measured from the bottom edge, so each run is offset by its own
                    // text height.
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopSpace-n.getShift())-n.getTextHeight(model));
                        else
                            n.setY(lineHeight-(maxTopSpace-n.getShift())-n.getTextHeight(model));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objHeight = tLayout.getHeight();
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        // On these lines the overflow above becomes the line's bottom space,
                        // because the placement is flipped.
                        if (objTop > maxTopSpace) {
                            setBottomSpace(getBottomSpace() + objTop - maxTopSpace);
                            objHeight -= objTop - maxTopSpace;
                        }
                        if (maxTopSpace > objTop) {
                            objBottom += maxTopSpace - objTop;
                        }
                        tLayout.setBottomSpace(tLayout.getBottomSpace() + objBottom);
                        float objExtent = objHeight + objBottom;
                        float maxHeight = Math.max(objExtent, lineHeight);
                        float topGap = maxHeight - objExtent;
                        if (hasSetExtraDesc) {
                            topGap -= extraDesc;
                        }
                        tLayout.setTopSpace(topGap);
                        tLayout.setY(tLayout.getY() + topGap);
                        setTopSpace(maxHeight - lineHeight);
                        setY(getY() + maxHeight - lineHeight);
                    }
                }
                break;
            }
            // Center-aligned line.
            case 1: {
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        // Unlike the other cases, the centered case does not switch to full height
                        // for a compressed line.
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)) ?
                            n.getFullHeight(model) : n.getTextHeight(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);

                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+baseIndent+offset);
                        }

                        // Each run is centered on the line's middle, with half its height on each
                        // side. Example: runHeight 20, baseIndent 2 and shift 1 give origTop 13.
                        // offset 3 then gives origBot 12, so lineHeight is 25.
                        float origTop = runHeight/2+baseIndent+shift;
                        float origBot = runHeight/2+offset-shift;
                        if (origTop > maxTopAsc)
                            maxTopAsc = origTop;
                        if (origBot > maxBtnDesc)
                            maxBtnDesc = origBot;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(runHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                ascent = maxTopAsc;
                lineHeight = maxTopAsc+maxBtnDesc;

                n = (CellRef)getFirstChild();
                // Both branches set run y the same way. They differ only in whether extraDesc is
                // subtracted from the object's top gap or added to it.
                if (lineIndex != 0 && lstyle.writingMode != 7) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopAsc+n.getTextHeight(model)/2-n.getShift()));
                        else
                            n.setY(lineHeight-(maxTopAsc+n.getTextHeight(model)/2-n.getShift())+((compressLine)?extraDesc/2:0));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        float objHeight = tLayout.getHeight();
                        // Half of the object lies above the centre and half below, each plus its
                        // own padding.
                        float upper = objHeight/2 + objTop;
                        float lower = objHeight/2 + objBottom;
                        if (objShift > 0) {
                            upper += objShift;
                        } else if (objShift < 0) {
                            lower -= objShift;
                        }
                        if (upper > maxTopAsc) {
                            setBottomSpace(upper - maxTopAsc);
                        } else if (upper < maxTopAsc) {
                            tLayout.setBottomSpace(maxTopAsc - upper);
                        }
                        float gap = objShift > 0 ? objShift : 0;
                        if (lower > maxBtnDesc) {
                            setTopSpace(lower - maxBtnDesc);
                            setY(getY() + lower - maxBtnDesc);
                        } else if (lower < maxBtnDesc) {
                            gap += maxBtnDesc - lower;
                        }
                        float topGap = gap + objBottom;
                        if (hasSetExtraDesc) {
                            topGap -= extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + topGap);
                        tLayout.setTopSpace(topGap);
                    }
                } else {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopAsc+n.getTextHeight(model)/2-n.getShift()));
                        else
                            n.setY(lineHeight-(maxTopAsc+n.getTextHeight(model)/2-n.getShift())+((compressLine)?extraDesc/2:0));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        float objHeight = tLayout.getHeight();
                        float upper = objHeight/2 + objTop;
                        float lower = objHeight/2 + objBottom;
                        if (objShift > 0) {
                            upper += objShift;
                        } else if (objShift < 0) {
                            lower -= objShift;
                        }
                        if (upper > maxTopAsc) {
                            setBottomSpace(upper - maxTopAsc);
                        } else if (upper < maxTopAsc) {
                            tLayout.setBottomSpace(maxTopAsc - upper);
                        }
                        float gap = objShift > 0 ? objShift : 0;
                        if (lower > maxBtnDesc) {
                            setTopSpace(lower - maxBtnDesc);
                            setY(getY() + lower - maxBtnDesc);
                        } else if (lower < maxBtnDesc) {
                            gap += maxBtnDesc - lower;
                        }
                        float topGap = gap + objBottom;
                        if (hasSetExtraDesc) {
                            topGap += extraDesc;
                        }
                        tLayout.setTopSpace(topGap);
                        tLayout.setY(tLayout.getY() + topGap);
                    }
                }
                break;
            }
            // Baseline-aligned line.
            case 2:
            case 4: {
                // The array that fillFontMetrics returns is passed back for the next run. Index 0
                // is used as ascent, index 1 as descent, and index 2 as a width limit.
                float[] mt = null;

                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        float dAsc = 0, dDesc = 0, dHeight = 0;

                        if (n.getType() == 0 &&
                            (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                             || compressLine) ) {
                            mt = ((TextRun7)n).fillFontMetrics(mt);
                            limitWidth = Math.min(mt[2], limitWidth);
                            dAsc = mt[0];
                            dDesc = mt[1];
                            if (n.getBreakKind()==1 ||
                                ((TextRun7)n).isMarked()) {
                                // A break of kind 1, or a marked run, keeps only 36% of its
                                // descent. A descent of 10 becomes 3.6.
                                dDesc *= 0.36f;
                            }
                            // A kind 2 break inside a parent whose break kind is neither 1 nor 3
                            // adds no descent.
                            if (n.getBreakKind()==2 && n.getParent() != null &&
                                ((CellRef)n.getParent()).getBreakKind()!=1 && ((CellRef)n.getParent()).getBreakKind()!=3) {
                                dDesc = 0;
                            }
                            dHeight = dAsc+dDesc;
                        } else {
                            dHeight = n.getTextHeight(model);
                            float margin = (quietRun ||
                                    (hasAltStyle && (n.getFlags()&0x10) != 0)
                                    || compressLine) ? n.getExtraHeight() : 0;
                            // The extra height is split 40% above the baseline and 60% below it.
                            // Example: dHeight 20, ratio 0.8 and margin 5 give dAsc 18 and dDesc
                            // 7. A non-zero margin then makes dHeight the full height.
                            dAsc = dHeight*n.getAscentRatio(1) + 0.4f*margin;
                            dDesc = dHeight+margin - dAsc;
                            if (margin != 0)
                                dHeight = n.getFullHeight(model);
                        }
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);
                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, dHeight+baseIndent+offset);
                        }
                        // A positive shift raises a run, which adds to the extent above the
                        // baseline and takes the same amount off the extent below it.
                        if (dAsc+shift+baseIndent > maxTopAsc)
                            maxTopAsc = dAsc+shift+baseIndent;
                        if (dDesc-shift+offset > maxBtnDesc)
                            maxBtnDesc = dDesc-shift+offset;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                              hasSetExtraDesc = emphasisLevel > 1;
                              extraDesc = Math.max(dHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        // A bare break adds an advance only when its advance is exactly
                        // GlyphSpacing.BREAK_ADVANCE. Any other value adds nothing.
                        if (n.getBreakKind()==2 && (n.getType()!=0
                                          || ((TextRun7)n).isBreakOnly())) {
                            if (n.getAdvance((byte)1)==GlyphSpacing.BREAK_ADVANCE)
                                totalAdvance += GlyphSpacing.BREAK_ADVANCE;
                        } else {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                ascent = maxTopAsc;
                lineHeight = maxTopAsc+maxBtnDesc;

                n = (CellRef)getFirstChild();
                if (lineIndex != 0 && lstyle.writingMode != 7) {
                    while (n != null) {
                        float ascPart = n.getTextHeight(model)*n.getAscentRatio(1);
                        if (hasSetExtraDesc) {
                            n.setY(lineHeight-(extraDesc+maxTopAsc-ascPart-n.getShift()+n.getTextHeight(model)));
                        } else {
                            n.setY(lineHeight-(maxTopAsc-ascPart-n.getShift()+n.getTextHeight(model))+((compressLine)?extraDesc:0));
                        }

                        // In writing modes 2 and 3 a run counts as clipped when it starts above 0.
                        // In every other mode it counts as clipped when it runs past lineHeight.
                        if (lstyle.writingMode != 2 && lstyle.writingMode != 3) {
                            clipped = clipped ? clipped :
                                n.getY() + n.getHeight() > lineHeight;
                        } else {
                            clipped = clipped ? clipped :
                                n.getY() < 0;
                        }
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        float objHeight = tLayout.getHeight();
                        float objAscent = tLayout.getAscent();
                        float objDescent = objHeight - objAscent;
                        if (objShift > 0) {
                            objAscent += objShift;
                        } else if (objShift < 0) {
                            objDescent -= objShift;
                        }
                        float gap;
                        if (objAscent + objTop > maxTopAsc) {
                            gap = objAscent + objTop - maxTopAsc;
                            setBottomSpace(gap);
                        } else {
                            // With a negative shift this subtracts a negative value, so the object
                            // moves down by the size of the shift.
                            gap = maxTopAsc - objAscent - (objShift < 0 ? objShift : 0);
                            tLayout.setBottomSpace(gap);
                        }
                        if (objDescent + objBottom > maxBtnDesc) {
                            gap = objDescent + objBottom - maxBtnDesc;
                            setTopSpace(gap);
                            setY(getY() + gap);
                            // maxBtnDesc is raised to the object's descent so that the gap below
                            // is measured against the enlarged line.
                            maxBtnDesc = objDescent + objBottom;
                        }
                        // When compressLine, hasAltStyle and writing mode 3 all hold, gap keeps
                        // the value set by the branches above.
                        if (!compressLine || !hasAltStyle || lstyle.writingMode != 3) {
                            gap = maxBtnDesc - objDescent - objBottom + (objShift > 0 ? objShift : 0);
                        }
                        if (hasSetExtraDesc) {
                            gap -= extraDesc;
                        }
                        tLayout.setTopSpace(gap);
                        tLayout.setY(tLayout.getY() + gap);
                    }
                } else {
                    while (n != null) {
                        float ascPart = n.getTextHeight(model)*n.getAscentRatio(1);
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxTopAsc-ascPart-n.getShift());
                        else
                            n.setY(maxTopAsc-ascPart-n.getShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        float objHeight = tLayout.getHeight();
                        float objAscent = tLayout.getAscent();
                        float objDescent = objHeight - objAscent;
                        if (objShift > 0) {
                            objAscent += objShift;
                        } else if (objShift < 0) {
                            objDescent -= objShift;
                        }
                        // On line 0, the object and the runs are matched at the baseline. The side
                        // with the smaller ascent is padded down, and the side with the smaller
                        // descent gets bottom space.
                        if (objAscent + objTop > maxTopAsc) {
                            float gap = objAscent + objTop - maxTopAsc;
                            setTopSpace(gap);
                            setY(getY() + gap);
                        } else {
                            float gap = maxTopAsc - objAscent - (objShift < 0 ? objShift : 0);
                            if (hasSetExtraDesc) {
                                gap += extraDesc;
                            }
                            tLayout.setTopSpace(gap);
                            tLayout.setY(tLayout.getY() + gap);
                        }
                        if (objDescent + objBottom > maxBtnDesc) {
                            setBottomSpace(objDescent + objBottom - maxBtnDesc);
                        } else {
                            tLayout.setBottomSpace(maxBtnDesc - objDescent - objBottom);
                        }
                    }
                }
                break;
            }
            // Bottom-aligned line.
            case 3: {
                float maxTop = 0;
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                                || compressLine) ? n.getFullHeight(model) : n.getTextHeight(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);

                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+baseIndent+offset);
                        }

                        // Bottom-aligned. Example: runHeight 20, baseIndent 2 and shift 1 give a
                        // maxTop of 23. offset 4 then gives a bottom space of 3, so lineHeight is
                        // 26.
                        float origTop = baseIndent+shift;
                        float origBot = offset-shift;
                        if (origBot > maxBottomSpace)
                            maxBottomSpace = origBot;
                        if (runHeight+origTop > maxTop)
                            maxTop = runHeight+origTop;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(runHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                // ascent is the full extent above the shared bottom edge, not a baseline ascent.
                ascent = maxTop;
                lineHeight = maxBottomSpace + maxTop;

                n = (CellRef)getFirstChild();
                if (lineIndex == 0) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-extraDesc-maxBottomSpace-n.getTextHeight(model)-n.getShift());
                        else
                            n.setY(lineHeight-maxBottomSpace-n.getTextHeight(model)-n.getShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        if (objBottom > maxBottomSpace) {
                            setBottomSpace(objBottom - maxBottomSpace);
                        } else if (objBottom < maxBottomSpace) {
                            tLayout.setBottomSpace(maxBottomSpace - objBottom);
                        }
                        float objExtent = tLayout.getHeight() + objTop;
                        if (objExtent > maxTop) {
                            setY(getY() + objExtent - maxTop);
                            setTopSpace(objExtent - maxTop);
                        } else if (objExtent < maxTop) {
                            // The gap is measured from the taller of the object and the runs, so
                            // the object's top lines up with the line's top.
                            objExtent = maxTop;
                        }
                        float gap = objExtent - tLayout.getHeight() - tLayout.getShift();
                        if (hasSetExtraDesc) {
                            gap -= extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + gap);
                        tLayout.setTopSpace(gap);
                    }
                } else {
                    while (n != null) {
                        // On these lines y is measured from the shared bottom edge, so only the
                        // bottom space and the shift offset a run.
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxBottomSpace+n.getShift());
                        else
                            n.setY(maxBottomSpace+n.getShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getPadding(true);
                        float objBottom = tLayout.getPadding(false);
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        if (objBottom > maxBottomSpace) {
                            setTopSpace(objBottom - maxBottomSpace);
                            setY(getY() + objBottom - maxBottomSpace);
                        } else if (objBottom < maxBottomSpace) {
                            // Clamped so the gap below starts from the larger of the two bottom
                            // spaces.
                            objBottom = maxBottomSpace;
                        }
                        float objExtent = tLayout.getHeight() + objTop;
                        if (objExtent > maxTop) {
                            setBottomSpace(objExtent - maxTop);
                        } else if (objExtent < maxTop) {
                            tLayout.setBottomSpace(maxTop - objExtent);
                        }
                        float gap = objBottom + tLayout.getShift();
                        if (hasSetExtraDesc) {
                            gap += extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + gap);
                        tLayout.setTopSpace(gap);
                    }
                }
                break;
            }
            default:
                break;
        }
        // For a fill style outside 0 to 4, nothing is measured or placed. totalAdvance, itemHeight
        // and extraDesc stay 0, and lineHeight and ascent keep their earlier values.
        alignLine(chars, lstyle, gstyle, tLayout, lineIndex,
                  itemHeight, lineHeight, extraDesc);
    }
}
