package app.text.layout3;

import app.doc.core.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.draw.pattern.PooledFrameBorder;
import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.BitUtil;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {

    protected AttrStyleManager context2;
    private FormatOptions cache;
    protected CharStyle context3;
    protected ParaStyle frame;
    protected Vector floats;
    protected Vector deferredFloats;
    protected ShapeStyle lineState;
    protected ElementMap nodeMap;
    protected DocumentModel model;
    protected Big5FontNameComparator cursor;
    private boolean dirty;
    private boolean keepTogether;
    private boolean alignRight;


    /**
     * Lays out one run as a band on the cell's right border. A band from an earlier pass is reused
     * when it still fits, and context3.effects is always restored before returning.
     */
    private void placeItem(CellBorder cell, int index, TextRun run,
            float startInset, float endInset) {
        this.cache.copyFrom(this.context3.effects);
        applyStyle(this.frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand band = (ItemBand) this.nodeMap.create(run, this.model);
        boolean remapNeeded = true;
        if (band != null) {
            float calcLineHeight = this.frame.hangIndent - (band.getHeight() + this.frame.lineGap);
            Anchor prevFill = (Anchor) band.getParent();
            // Reuse only when the band sits exactly where this pass would place it: same writing
            // mode, same x, same y and same width. The y value comes from the same formula as the
            // final placement below.
            if (prevFill != null && prevFill.getBand() == band && !isAncestor(cell, prevFill)) {
                // An unchanged band from an earlier pass can be reused as it is
                if (band.mode == this.frame.writingMode
                        && !LayoutUtils.hasDefaultMarker(this.model, run)
                        && prevFill != cell
                        && startInset == band.getX2()
                        && calcLineHeight == band.getY2()
                        && (this.frame.firstIndent - startInset) - endInset == band.getWidth5()) {
                    // Without keepTogether the reused band is final and the method returns here,
                    // so effects must be restored on this path too. With keepTogether it is
                    // attached but laid out again.
                    if (!this.keepTogether) {
                        cell.relayout(false, this.nodeMap, this.model);
                        cell.setRightBorder(band);
                        this.context3.effects.copyFrom(this.cache);
                        return;
                    }
                    cell.setRightBorder(band);
                    remapNeeded = false;
                } else if (prevFill != cell) {
                    band.stale = true;
                }
            } else {
                cell.setRightBorder(band);
                band.setParent(cell);
                band.stale = false;
                band.mode = this.frame.writingMode;
            }
        } else {
            ItemBand ib = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(ib);
            ib.setParent(cell);
            this.nodeMap.insert(run, ib, this.model);
            ib.mode = this.frame.writingMode;
        }
        float startX = startInset;
        float tabOffset = this.frame.hangIndent;
        // Below level 15 only half of hangIndent is available for the loop.
        float spaceLeft = this.context3.level < 15 ? tabOffset / 2.0f : tabOffset;
        // Equals the width used in the reuse check. For example, firstIndent 100, startInset 10,
        // endInset 5 gives 85.
        float itemHeight = (this.frame.firstIndent - startInset) - endInset;
        ItemBand ib2 = cell.getBand();
        // Parses as null OR ((not keepTogether OR remapNeeded) AND parent is another cell). A
        // reused keepTogether band is never replaced here.
        if (ib2 == null || (!this.keepTogether || remapNeeded) && ib2.getParent() != cell) {
            ib2 = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(ib2);
            ib2.setParent(cell);
        } else {
            ib2.clearLayout();
            TextRun cur = ib2.getModel();
            // Before this band is taken over for run, the run it held is remapped if it is still
            // in the model and still maps to this band.
            if (cur != null && cur != run && TextEditUtil.containsRun(this.model, cur)
                    && this.nodeMap.create(cur, this.model) == ib2) {
                this.nodeMap.build(cur, this.model);
            }
            ib2.setModel(run);
            if (ib2.getParent() == null) {
                ib2.setParent(cell);
            }
        }
        LayoutNode prevNode = null;
        LayoutNode curNode = ib2.getFirstChild();
        long runOffset = run.getStart(this.model);
        long rangeEnd = run.getEnd(this.model);
        ib2.setDirectionValue((short) 2);
        ib2.setHeight(itemHeight);
        float accumHeight = 0.0f;
        float accumTop = 0.0f;
        float accumLeft = 0.0f;
        boolean firstLine = true;
        // Bit 4 marks the first line and is cleared after the first fully laid element. Bits 3, 19
        // and 25 follow level, keepTogether and alignRight.
        int vertAlignFlag = BitUtil.setIntBit(0, 4, firstLine);
        if (this.context3.level >= 15) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 3, true);
        }
        if (this.keepTogether) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 19, true);
        }
        if (this.alignRight) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 25, true);
        }
        PooledFrameBorder activeTabBorder = null;
        long rangeStart = run.getEnd(this.model);
        // A skip range still open from an earlier call keeps its start.
        if (!this.lineState.skipping) {
            this.lineState.startTime = -1L;
        }
        boolean subsequentLayout = false;
        TextRun lastProcessedRun = null;
        boolean atas = false;
        while (spaceLeft > 0.0f && runOffset < rangeEnd) {
            ib2.setPosition(startX, (this.frame.hangIndent - this.frame.lineGap) - accumHeight);
            TextRun currentRun = this.model.runAt(runOffset);
            // The previous node ended inside the same run, so resume after that run.
            if (lastProcessedRun != null && lastProcessedRun == currentRun) {
                runOffset = currentRun.getEnd(this.model);
                currentRun = this.model.runAt(runOffset);
            }
            // Pass over runs that need no layout here, remembering the range passed over
            while (currentRun != null && LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, currentRun)) {
                this.lineState.skipping = true;
                if (this.lineState.startTime == -1) {
                    this.lineState.startTime = currentRun.getStart(this.model);
                }
                this.lineState.endTime = currentRun.getEnd(this.model);
                runOffset = currentRun.getEnd(this.model);
                // Reaching the range end while skipping closes the skip state with -1 markers.
                if (runOffset < rangeEnd) {
                    currentRun = this.model.runAt(runOffset);
                } else {
                    currentRun = null;
                    this.lineState.skipping = false;
                    this.lineState.startTime = -1L;
                    this.lineState.endTime = -1L;
                    break;
                }
            }
            if (currentRun == null) {
                break;
            }
            curNode = resolveNode(this.model, ib2, prevNode, curNode, runOffset, currentRun);
            curNode.setEnabled(false);
            layoutCell((FtRangeAttr) currentRun, this.lineState);
            PreviewController.setPreviewTarget((LayoutElement) curNode, this.model);
            PreviewController.applyArrowhead(((LayoutElement) curNode).drawContext, this.context3, this.lineState);
            // Rounded runs are laid out with unlimited space and do not add to the height. Below
            // level 15 they enable the overflow break below.
            if (this.lineState.rounded) {
                FlowPainter.layoutElement3(this.model, this.context3, this.frame, this.lineState, (LayoutElement) curNode, this.floats, this.deferredFloats, accumLeft, accumTop, itemHeight, Float.MAX_VALUE, rangeStart, true, vertAlignFlag);
                if (this.model.getSettings().levelOf((CellRef) this.model) < 15) {
                    atas = true;
                }
            } else {
                PooledFrameBorder currentTabBorder = FlowPainter.createElement(prevNode, (LayoutElement) curNode, this.frame, this.lineState, (short) 2);
                float tabAdvance = 0.0f;
                boolean justCreatedBorder = false;
                // An alignment-0 tab border takes fixedLeft from the remaining space and adds it
                // to both offsets. That amount is written back as fixedRight once the border is
                // closed.
                if (activeTabBorder == null && currentTabBorder != null && currentTabBorder.alignment == 0) {
                    activeTabBorder = ((LayoutElement) prevNode).initBorderDecor();
                    tabAdvance = currentTabBorder.fixedLeft;
                    spaceLeft -= currentTabBorder.fixedLeft;
                    justCreatedBorder = true;
                    accumTop += currentTabBorder.fixedLeft;
                    accumHeight += currentTabBorder.fixedLeft;
                } else if (activeTabBorder != null && currentTabBorder != null && activeTabBorder.locked) {
                    float borderBottom = activeTabBorder.fixedRight + activeTabBorder.getBottomSize();
                    accumTop -= borderBottom;
                    spaceLeft += borderBottom;
                    accumHeight -= borderBottom;
                    tabAdvance = 0.0f;
                    justCreatedBorder = true;
                    if (currentTabBorder.alignment == 0) {
                        accumTop += currentTabBorder.fixedLeft;
                        spaceLeft -= currentTabBorder.fixedLeft;
                        accumHeight += currentTabBorder.fixedLeft;
                        tabAdvance = currentTabBorder.fixedLeft;
                    }
                }
                LayoutNode lastLaidNode = FlowPainter.layoutElement3(this.model, this.context3, this.frame, this.lineState, (LayoutElement) curNode, this.floats, this.deferredFloats, accumLeft, accumTop, itemHeight, spaceLeft, rangeStart, true, vertAlignFlag);
                float advance = curNode.getSpacingBefore((byte) 1);
                LayoutNode firstChild = curNode.getFirstChild();
                boolean forceBreak = false;
                if (!subsequentLayout && firstChild != null && firstChild.getOrder() == 1 && (firstChild.getFirstChild() instanceof TextObject2)) {
                    LinkedBounds buffer = FlowUtil.computeWrapLine(this.model, curNode, 0, accumLeft, accumTop, curNode.getWidth5(), curNode.getHeight(), this.floats);
                    // A wrap line near the bottom (height plus two advances past hangIndent)
                    // pushes the node down by one advance, and subsequentLayout stays set from
                    // here on.
                    if (buffer != null && accumHeight + advance * 2.0f > this.frame.hangIndent) {
                        subsequentLayout = true;
                        forceBreak = true;
                        curNode.setPosition(curNode.getX2(), curNode.getY2() + advance);
                        buffer.reset();
                    }
                }
                if (atas && spaceLeft - advance < 0.0f) {
                    subsequentLayout = true;
                    forceBreak = true;
                    curNode.setPosition(curNode.getX2(), curNode.getY2() + advance);
                }
                // After the wrap move, height stops growing for the rest of the run. A forced
                // break moves the top by two advances, for example advance 12 adds 24, because the
                // node itself was pushed down by one.
                accumHeight += subsequentLayout ? 0.0f : advance;
                accumTop += forceBreak ? 2.0f * advance : advance;
                spaceLeft -= advance;
                // A non-null result means layout stopped early. If it stopped on a later node,
                // curNode moves past it so it is kept. If it stopped on curNode itself, that
                // node's advance is taken back and the node is dropped below.
                if (lastLaidNode != null) {
                    if (lastLaidNode != curNode) {
                        curNode = curNode.getNextSibling();
                        if (justCreatedBorder) {
                            activeTabBorder.setBottomEmpty(true);
                            activeTabBorder.fixedRight = tabAdvance;
                            break;
                        }
                        break;
                    }
                    accumHeight -= advance;
                    break;
                }
                if (justCreatedBorder) {
                    activeTabBorder.setBottomEmpty(true);
                    activeTabBorder.fixedRight = tabAdvance;
                }
                activeTabBorder = currentTabBorder;
                if (firstLine) {
                    firstLine = false;
                    vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 4, firstLine);
                }
            }
            runOffset = curNode.getEndOffset(this.model);
            prevNode = curNode;
            curNode = curNode.getNextSibling();
            lastProcessedRun = currentRun;
        }
        // Drop the children that were not laid out in this pass
        if (curNode != null) {
            ib2.removeChild(curNode, true);
        }
        float totalHeight = this.frame.lineGap + accumHeight;
        // This places the band bottom at hangIndent - lineGap - accumHeight. For example, 200 - 10
        // - 50 puts it at 140.
        ib2.setPosition(startX, this.frame.hangIndent - totalHeight);
        ib2.setSize(itemHeight, accumHeight);
        // Marked runs keep their layout but are hidden.
        ib2.setVisible(!TextEditUtil.isRunMarked(this.model, run));
        this.context3.effects.copyFrom(this.cache);
    }
}
