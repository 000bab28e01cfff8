package app.text.layout3;

import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.BitUtil;
import java.util.Vector;

/**
 * Lays out the runs of a cell into an item band, reusing bands that nodeMap keeps per run where
 * the geometry still matches.
 */
public class LayoutBase implements LayoutDispatcher {
    protected AttrStyleManager context2;
    protected CharStyle context3;
    /**
     * Copy of context3.effects taken on entry to each layout method and restored on every exit.
     */
    private FormatOptions cache;
    protected ParaStyle frame;
    protected ShapeStyle lineState;
    protected DocumentModel model;
    protected Vector floats;
    protected Vector deferredFloats;
    protected Big5FontNameComparator cursor;
    protected ElementMap nodeMap;
    private boolean dirty;
    /**
     * When set, a matching cached band is laid out again instead of restored, and bit 19 is passed
     * to FlowPainter.
     */
    private boolean keepTogether;
    private boolean alignRight;

    // Lays out the runs of a cell into its band, placing the band against the right edge.
    private void layoutCellsReversed(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        // Save the effects. Every exit, including the early return, copies them back, so any new
        // return path must do the same.
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            // This must match the x given to the band at the end of this method, which puts its
            // right edge at firstIndent - spaceAfterPt. For example, 300 - 20 - a width of 100
            // gives 180. If either side changes alone, cached bands never match.
            float cachedX = frame.firstIndent - frame.spaceAfterPt - cachedBand.getWidth();
            Anchor owner = (Anchor) cachedBand.getOwner();
            // The cached band belongs to another cell that still points back at it. It is only
            // reused if writing mode, marker and geometry all still match.
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && cachedX == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setItemBand(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setItemBand(cachedBand);
                    // Clearing bandChanged lets the test below keep this band even though another
                    // cell owns it, so it is laid out again.
                    bandChanged = false;
                } else if (owner != cell) {
                    // The geometry no longer matches, so the band is marked stale and this cell
                    // does not take it.
                    cachedBand.stale = true;
                }
            } else {
                // This band has no owner that points back at it, so this cell adopts it and brings
                // it up to date.
                cell.setItemBand(cachedBand);
                cachedBand.setOwner(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            // No band is cached for this run, so one is created and registered so that later calls
            // find it.
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(newBand);
            newBand.setOwner(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        // The available width is half of what is left after the indents and the gap. For example,
        // firstIndent 300, spaceAfterPt 20 and lineGap 60 give 110. The loop stops once it reaches
        // zero or less.
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        // This must equal the cached height tested above. For example, hangIndent 500, anchorX 40
        // and rightInset 10 give 450.
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getItemBand();
        // && binds tighter than ||. The cell's band is reused only if it was adopted for a
        // keepTogether relayout or is owned by this cell. Otherwise a fresh band is made, and
        // unlike the one above it is not inserted into nodeMap.
        if (band != null && (keepTogether && !bandChanged || band.getOwner() == cell)) {
            band.reset();
            TextRun previousRun = band.getTextRun();
            // The band is about to be pointed at run. If nodeMap still resolves the former run to
            // this band and that run is still in the model, its entry is rebuilt first.
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setTextRun(run);
            if (band.getOwner() == null) {
                band.setOwner(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(band);
            band.setOwner(cell);
        }
        LayoutNode previous = null;
        // Existing children are reused in order through resolveNode, and getPrevious moves to the
        // next one.
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirection((short) 1);
        float crossOffset = 0.0F;
        float lineOffset = 0.0F;
        boolean firstItem = true;
        // Bits passed to FlowPainter: 4 marks the first element, 19 mirrors keepTogether, and 25
        // mirrors alignRight.
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        // While inSkippedRange is set, skippedStart is kept, so a skipped stretch that began in an
        // earlier call keeps its first start. -1 means no start recorded.
        if (!lineState.inSkippedRange) {
            lineState.skippedStart = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getRunAt(offset);
            // The last node ended inside this same run, so jump to the run's end and the run is
            // not laid out twice.
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getRunAt(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inSkippedRange = true;
                if (lineState.skippedStart == -1L) {
                    lineState.skippedStart = current.getStart(model);
                }
                lineState.skippedEnd = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getRunAt(offset);
                } else {
                    current = null;
                    // The skipped stretch reached the end of this cell's run, so the skip state is
                    // cleared instead of carried into the next call.
                    lineState.inSkippedRange = false;
                    lineState.skippedStart = -1L;
                    lineState.skippedEnd = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.noWrap) {
                // noWrap elements get unlimited width and are kept out of right, usedWidth and the
                // border bookkeeping. They also leave the first-item bit set.
                FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 1);
                float savedSize;
                boolean borderAdjusted;
                // For the first bordered element with alignment 3, start the border decor on the
                // previous element and reserve the border's fixedBottom as leading width.
                if (prevBorder == null && border != null && border.alignment == 3) {
                    prevBorder = ((LayoutElement) previous).initBorderDecor();
                    lineOffset += border.fixedBottom;
                    right -= border.fixedBottom;
                    usedWidth += border.fixedBottom;
                    savedSize = border.fixedBottom;
                    borderAdjusted = true;
                } else if (prevBorder != null && border != null && prevBorder.readyFlag) {
                    float prevSize = prevBorder.fixedTop + prevBorder.getLeftSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 3) {
                        lineOffset += border.fixedBottom;
                        right -= border.fixedBottom;
                        usedWidth += border.fixedBottom;
                        savedSize = border.fixedBottom;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // The node was laid out but something after it overflowed. Step past it so
                        // it keeps its counted width and only the children after it are removed
                        // below.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            // savedSize is what this step reserved for the new border, or 0. It
                            // becomes the previous border's fixedTop, with the left side marked
                            // empty.
                            prevBorder.setLeftEmpty(true);
                            prevBorder.fixedTop = savedSize;
                        }
                        break;
                    }
                    // The node itself did not fit, so its width is taken back. node still points
                    // at it, so the removal after the loop discards it along with any later
                    // children.
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setLeftEmpty(true);
                    prevBorder.fixedTop = savedSize;
                }
                prevBorder = border;
                // Bit 4 is cleared once, after the first wrapped element fits.
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        // Children from node onward are left over from an earlier layout or did not fit, so they
        // are removed from the band.
        if (node != null) {
            band.removeFrom(node, true);
        }
        // Place the laid out children from the right edge of the band.
        LayoutNode child = band.getFirstChild();
        float placedWidth = 0.0F;
        // Children are placed right to left. With usedWidth 100 and widths 30 then 50, the lefts
        // are 70 and 20, plus each child's own offset and border sizes.
        for (; child != null; child = child.getPrevious()) {
            placedWidth += child.getSpacingBefore((byte) 0);
            PooledFrameBorder childBorder = (PooledFrameBorder) child.getColorModel();
            child.setLeft(usedWidth - placedWidth + child.getHeight6() + (childBorder != null ? childBorder.fixedTop + childBorder.getLeftSize() : 0.0F));
        }
        // x depends on usedWidth, so the location can only be set after the loop. The right edge
        // stays at firstIndent - spaceAfterPt, which the cache check relies on.
        band.setLocation(frame.firstIndent - frame.spaceAfterPt - usedWidth, anchorX);
        band.setSize(usedWidth, bandHeight);
        // A marked run leaves its band inactive.
        band.setActive(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    // Lays out the runs of a cell into its band, placing the band against the left edge.
    private void layoutCellsForward(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            Anchor owner = (Anchor) cachedBand.getOwner();
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.spaceAfterPt == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setItemBand(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setItemBand(cachedBand);
                    bandChanged = false;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setItemBand(cachedBand);
                cachedBand.setOwner(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(newBand);
            newBand.setOwner(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getItemBand();
        if (band != null && (keepTogether && !bandChanged || band.getOwner() == cell)) {
            band.reset();
            TextRun previousRun = band.getTextRun();
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setTextRun(run);
            if (band.getOwner() == null) {
                band.setOwner(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(band);
            band.setOwner(cell);
        }
        // The forward band's x does not depend on its width, so it is set before the loop.
        band.setLocation(frame.spaceAfterPt, anchorX);
        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirection((short) 0);
        float lineOffset = 0.0F;
        float crossOffset = 0.0F;
        boolean firstItem = true;
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        if (!lineState.inSkippedRange) {
            lineState.skippedStart = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getRunAt(offset);
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getRunAt(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inSkippedRange = true;
                if (lineState.skippedStart == -1L) {
                    lineState.skippedStart = current.getStart(model);
                }
                lineState.skippedEnd = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getRunAt(offset);
                } else {
                    current = null;
                    lineState.inSkippedRange = false;
                    lineState.skippedStart = -1L;
                    lineState.skippedEnd = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.noWrap) {
                FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float savedSize;
                boolean borderAdjusted;
                // prevBorder is the border of the last element that fit. Its trailing size
                // (fixedBottom plus right size) is given back before this border's fixedTop is
                // reserved for alignment 2.
                if (prevBorder != null && border != null && prevBorder.activeFlag) {
                    float prevSize = prevBorder.fixedBottom + prevBorder.getRightSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 2) {
                        lineOffset += border.fixedTop;
                        right -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        savedSize = border.fixedTop;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                lineOffset += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // As in layoutCellsReversed, stepping past the node keeps it and its
                        // width, and removes only what follows.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            prevBorder.setRightEmpty(true);
                            prevBorder.fixedBottom = savedSize;
                        }
                        break;
                    }
                    // The overflowing node itself is dropped, so its width comes off usedWidth.
                    // lineOffset and right keep the change, but the loop ends here anyway.
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setRightEmpty(true);
                    prevBorder.fixedBottom = savedSize;
                }
                prevBorder = border;
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        if (node != null) {
            band.removeFrom(node, true);
        }
        band.setSize(usedWidth, bandHeight);
        band.setActive(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    // Like layoutCellsForward, but also starts a border when the first element asks for one.
    private void layoutCellsForwardAlt(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            Anchor owner = (Anchor) cachedBand.getOwner();
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.spaceAfterPt == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setItemBand(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setItemBand(cachedBand);
                    bandChanged = false;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setItemBand(cachedBand);
                cachedBand.setOwner(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(newBand);
            newBand.setOwner(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getItemBand();
        if (band != null && (keepTogether && !bandChanged || band.getOwner() == cell)) {
            band.reset();
            TextRun previousRun = band.getTextRun();
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setTextRun(run);
            if (band.getOwner() == null) {
                band.setOwner(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setItemBand(band);
            band.setOwner(cell);
        }
        band.setLocation(frame.spaceAfterPt, anchorX);
        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirection((short) 0);
        float lineOffset = 0.0F;
        float crossOffset = 0.0F;
        boolean firstItem = true;
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        if (!lineState.inSkippedRange) {
            lineState.skippedStart = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getRunAt(offset);
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getRunAt(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inSkippedRange = true;
                if (lineState.skippedStart == -1L) {
                    lineState.skippedStart = current.getStart(model);
                }
                lineState.skippedEnd = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getRunAt(offset);
                } else {
                    current = null;
                    lineState.inSkippedRange = false;
                    lineState.skippedStart = -1L;
                    lineState.skippedEnd = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.noWrap) {
                FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float savedSize;
                boolean borderAdjusted;
                // Unlike layoutCellsForward, the first element with alignment 2 also starts a
                // border on the previous element and reserves its fixedTop.
                if (prevBorder == null && border != null && border.alignment == 2) {
                    prevBorder = ((LayoutElement) previous).initBorderDecor();
                    lineOffset += border.fixedTop;
                    right -= border.fixedTop;
                    usedWidth += border.fixedTop;
                    savedSize = border.fixedTop;
                    borderAdjusted = true;
                } else if (prevBorder != null && border != null && prevBorder.activeFlag) {
                    float prevSize = prevBorder.fixedBottom + prevBorder.getRightSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 2) {
                        lineOffset += border.fixedTop;
                        right -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        savedSize = border.fixedTop;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                lineOffset += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // Step past the node that did fit, so only the children after it are
                        // removed.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            prevBorder.setRightEmpty(true);
                            prevBorder.fixedBottom = savedSize;
                        }
                        break;
                    }
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setRightEmpty(true);
                    prevBorder.fixedBottom = savedSize;
                }
                prevBorder = border;
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        if (node != null) {
            band.removeFrom(node, true);
        }
        band.setSize(usedWidth, bandHeight);
        band.setActive(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }
}
