package app.text.layout3;

import java.util.Vector;
import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutDispatcher;
import app.geom.render.ElementMap;
import app.geom.render.LayoutNode;
import app.preview.PreviewController;
import app.draw.pattern.PooledFrameBorder;
import game.commonkit.BitUtil;

public class LayoutBase implements LayoutDispatcher
{
    protected Object lock = new Object();
    protected AttrStyleManager context2;
    protected CharStyle context3;
    private FormatOptions cache;
    protected ParaStyle frame;
    protected ShapeStyle lineState;
    protected DocumentModel model;
    protected TextRun baseRun;
    protected Vector floats;
    protected Vector deferredFloats;
    protected LayoutPeer peer;
    protected ElementMap nodeMap;
    LayoutCursor cursor2;
    private boolean dirty;
    protected int lineCount;
    protected int currentIndex;
    protected boolean allowSplit;
    private boolean keepTogether;
    private boolean alignRight;

    /**
     * Lays out run into cell's item band with direction value 1, reusing a cached band when its
     * geometry still matches. The band is placed at lineGap and children are positioned back from
     * the right end of the used width.
     */
    private void layoutItemsAscending(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        // The caller's effects are saved here and restored from cache on every exit, including the
        // early return for a reused band. Any new exit must restore them too.
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            BandOwner owner = (BandOwner) cachedBand.getParent();
            // A cached band is taken over from another owner only while that owner still holds it
            // and is not an ancestor of cell.
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.lineGap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    // Without keepTogether the matching cached band moves into cell as it is, with
                    // no relayout. With keepTogether it is adopted but cleared and refilled below.
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    // A cached band whose writing mode, marker or geometry no longer matches is
                    // marked stale and left with its owner.
                    cachedBand.stale = true;
                }
            } else {
                // No owner holds the cached band, or cell is an ancestor of its owner, so cell
                // claims it and clears its stale mark.
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            // No band is mapped for run yet, so a new one is created and registered in nodeMap.
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        // Half of firstIndent less spaceAfterPt and lineGap is available. For example, 100, 10 and
        // 20 give 35. Layout stops once this falls to zero or below.
        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        // Same expression the cache check compares with getExtent. For example, hangIndent 200
        // with insets 10 and 15 gives 175.
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getBand();
        // Java binds && before ||, so the band is cleared and refilled when the keep-together path
        // adopted the cached band (rebuild == 0) or when cell already parents it. Otherwise a
        // fresh band replaces it.
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.clearContent();
            TextRun oldRun = band.getModel();
            // Before the band is retargeted to run, an entry for the old run that still maps to
            // this band is rebuilt. Otherwise the old run would keep resolving to a band that now
            // holds other content.
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            // This replacement band is not entered in nodeMap.
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 1);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        // Bit 4 marks the first laid-out element and is cleared after it. Bit 19 carries
        // keepTogether and bit 25 carries alignRight.
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        // A skipped range carries over from the previous call only while inRange is set. Otherwise
        // the start goes back to the -1 sentinel so the skip loop records a fresh start.
        if (!lineState.inRange) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            TextRun current = model.runAt(pos);
            // When the previous element ended inside this same run, layout resumes at the run's
            // end so the run is not laid out twice.
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.runAt(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inRange = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.runAt(pos);
                    continue;
                }
                // Skipping reached the end of run, so the range state is cleared and the outer
                // loop exits on the null current.
                current = null;
                lineState.inRange = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            // Rounded elements get no width limit (Float.MAX_VALUE) and their result is ignored.
            // x, remaining, usedWidth, the pending border and the first-element flag stay
            // unchanged.
            if (lineState.rounded) {
                FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 1);
                float borderShift;
                int adjusted;
                // A first border with alignment 3 and nothing pending gives the previous element a
                // border decoration. x moves right by fixedBottom, and that amount is charged to
                // both remaining and usedWidth.
                if (pendingBorder == null && border != null && border.alignment == 3) {
                    pendingBorder = ((LayoutElement) previous).initBorderDecor();
                    x += border.fixedBottom;
                    remaining -= border.fixedBottom;
                    usedWidth += border.fixedBottom;
                    borderShift = border.fixedBottom;
                    adjusted = 1;
                } else if (pendingBorder != null && border != null && pendingBorder.readyFlag) {
                    float undo = pendingBorder.fixedTop + pendingBorder.getLeftSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 3) {
                        x += border.fixedBottom;
                        remaining -= border.fixedBottom;
                        usedWidth += border.fixedBottom;
                        borderShift = border.fixedBottom;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                node.setPosition(x, y);
                remaining -= spacing;
                // overflow == node means this element did not fit. Its spacing is taken back from
                // usedWidth and node is not advanced, so the removal after the loop drops it as
                // well. Any other non-null overflow keeps this element, and removal starts at the
                // next child.
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            pendingBorder.setLeftEmpty(true);
                            pendingBorder.fixedTop = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                // The shift made for this element is recorded on the previous border, whose left
                // side is marked empty.
                if (adjusted != 0) {
                    pendingBorder.setLeftEmpty(true);
                    pendingBorder.fixedTop = borderShift;
                }

                // The new border becomes pending even when null, so the next element is compared
                // against it.
                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            // Starting from getFirstChild, getPrevious steps to the next child in band order, so
            // the next pass reuses the following child while pos moves to the end of what was laid
            // out.
            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        // Children left over from an earlier layout are removed, starting at node. After an
        // overflow of this element, node is that element.
        if (node != null) {
            band.removeChild(node, true);
        }

        LayoutNode child = band.getFirstChild();
        float offsetSum = 0.0F;

        // Children are mirrored from the right edge. With usedWidth 50 and spacings 20 then 30,
        // the first child gets left 30 and the second gets 0, each plus its getHeight6 and any
        // border fixedTop and left size.
        for (; child != null; child = child.getPrevious()) {
            offsetSum += child.getSpacingBefore((byte) 0);
            PooledFrameBorder border = (PooledFrameBorder) child.getColorModel();
            child.setLeft(usedWidth - offsetSum + child.getHeight6() + (border != null ? border.fixedTop + border.getLeftSize() : 0.0F));
        }

        band.setPosition(frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisible(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Same flow as the ascending layout but with direction value 0 and layoutItem. The band sits
     * left of firstIndent by the used width, and children are not repositioned afterwards.
     */
    private void layoutItemsDescending(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            // Here the cached gap is measured back from firstIndent. With firstIndent 300, size 40
            // and lineGap 20, the band's gap must be 240.
            float gap = frame.firstIndent - cachedBand.getSize() - frame.lineGap;
            BandOwner owner = (BandOwner) cachedBand.getParent();
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && gap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getBand();
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.clearContent();
            TextRun oldRun = band.getModel();
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 0);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        if (!lineState.inRange) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            // The band's position is refreshed each pass from the width used so far, so its left
            // edge moves left as elements are added. For example, firstIndent 300, usedWidth 40
            // and lineGap 20 put it at 240.
            band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
            TextRun current = model.runAt(pos);
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.runAt(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inRange = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.runAt(pos);
                    continue;
                }
                current = null;
                lineState.inRange = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float borderShift;
                int adjusted;
                // A pending border with activeFlag has its shift (fixedBottom plus right size)
                // taken back. An alignment 2 border then applies its own fixedTop shift.
                if (pendingBorder != null && border != null && pendingBorder.activeFlag) {
                    float undo = pendingBorder.fixedBottom + pendingBorder.getRightSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 2) {
                        x += border.fixedTop;
                        remaining -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        borderShift = border.fixedTop;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                remaining -= spacing;
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            // The shift made for this element is recorded on the previous border,
                            // whose right side is marked empty.
                            pendingBorder.setRightEmpty(true);
                            pendingBorder.fixedBottom = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                if (adjusted != 0) {
                    pendingBorder.setRightEmpty(true);
                    pendingBorder.fixedBottom = borderShift;
                }

                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        if (node != null) {
            band.removeChild(node, true);
        }

        // The final position uses the full used width, matching the per-pass placement above.
        band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisible(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Same flow as the descending layout but with layoutItem2. Here a first border with alignment
     * 2 also starts a pending decoration on the previous element.
     */
    private void layoutItemsVertical(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            float gap = frame.firstIndent - cachedBand.getSize() - frame.lineGap;
            BandOwner owner = (BandOwner) cachedBand.getParent();
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && gap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getBand();
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.clearContent();
            TextRun oldRun = band.getModel();
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 0);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        if (!lineState.inRange) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
            TextRun current = model.runAt(pos);
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.runAt(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.inRange = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.runAt(pos);
                    continue;
                }
                current = null;
                lineState.inRange = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float borderShift;
                int adjusted;
                // A first border with alignment 2 and nothing pending gives the previous element a
                // border decoration. x moves by fixedTop, and that amount is charged to both
                // remaining and usedWidth.
                if (pendingBorder == null && border != null && border.alignment == 2) {
                    pendingBorder = ((LayoutElement) previous).initBorderDecor();
                    x += border.fixedTop;
                    remaining -= border.fixedTop;
                    usedWidth += border.fixedTop;
                    borderShift = border.fixedTop;
                    adjusted = 1;
                } else if (pendingBorder != null && border != null && pendingBorder.activeFlag) {
                    float undo = pendingBorder.fixedBottom + pendingBorder.getRightSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 2) {
                        x += border.fixedTop;
                        remaining -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        borderShift = border.fixedTop;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                remaining -= spacing;
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            pendingBorder.setRightEmpty(true);
                            pendingBorder.fixedBottom = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                if (adjusted != 0) {
                    pendingBorder.setRightEmpty(true);
                    pendingBorder.fixedBottom = borderShift;
                }

                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        if (node != null) {
            band.removeChild(node, true);
        }

        band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisible(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Drops the model, base run and context, empties both float lists, zeroes the counters and
     * clears the cursor queue, all under lock.
     */
    public void reset() {
        synchronized (lock) {
            model = null;
            baseRun = null;
            floats.clear();
            deferredFloats.clear();
            context2 = null;
            currentIndex = 0;
            lineCount = 0;
            cursor2.clearQueue(null);
            allowSplit = false;
        }
    }

    /**
     * Empties both float lists without taking lock, leaving model and counters as they are.
     */
    public void clearPending() {
        floats.clear();
        deferredFloats.clear();
    }
}
