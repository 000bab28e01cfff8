package app.text.layout3;

import app.attrs.AttrContainer;
import app.attrs.AttrElement;
import app.attrs.FtRangeAttr;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.model.TextDocument;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.format.para.Spacing;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.layout.state.FrameRange;
import app.layout.state.LayoutContext;
import app.layout.state.LineState;
import app.preview.PreviewController;
import app.sheet.edit4.RangeEditor;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.BitUtil;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {
    protected long anchorOffset;
    protected AttrStyleManager attrStyleManager;
    protected LayoutContext context3;
    protected FrameRange frame;
    protected LineState lineState;
    protected FrameRange altFrame;
    protected LineState altLineState;
    protected DocumentModel model;
    protected TextRun baseRun;
    protected Vector floats;
    protected Vector deferredFloats;
    protected long limit;
    protected long stateStartX;
    protected long breakLimit;
    protected PageLayout pageLayout;
    protected ElementMap blockRegion;
    protected ElementMap altCursor;
    DrawSurface cursor2;
    protected boolean stopped;
    private boolean pending;
    protected TextRun[] spanRuns;
    protected int pos;
    protected long lastEnd;
    protected int lineCount;
    protected int extraLines;
    protected boolean checkSpans;
    protected boolean overflowed;
    private boolean locked;

    /**
     * Lays out one line of content into the given box, taking nodes from the cursor
     * until the available height is used up, a break is reached or the range ends.
     * Returns the node that has to start the next line, or null.
     */
    private LayoutNode layoutLine(float lineX, float lineY, float availW, float availH, LayoutBox target,
                                  float indent, float rightIndent, byte posMode, boolean spaceBefore, int flags) {
        if (availH <= 0.0F) {
            availH = 1.0F;
        }
        target.reset();
        target.setPaddingLeft(indent);
        target.setPaddingRight(rightIndent);
        target.setBounds(lineX, lineY, availW, availH);
        target.setAlignment((short) 2);
        target.setTabAlign(posMode);
        LayoutNode result = null;
        boolean firstBlock = true;
        boolean atLineStart = spaceBefore;
        boolean moreContent = true;
        int docType = attrStyleManager.getFileType((TextDocument) model);
        float fullWidth = availW;
        if (spanRuns != null) {
            float spanHeight = fillLineFromPending(target, availW, availH, firstBlock);
            if (spanRuns != null) {
                return null;
            }
            if (spanHeight != 0.0F) {
                atLineStart = false;
                availH = availH - spanHeight - LayoutUtils.defaultFontSizePx;
                firstBlock = false;
            }
        }
        LayoutNode cur = cursor2.nextNode();
        int lineFlags = BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(flags, 0, true), 1, true), 6,
                true), 3, true);
        LayoutNode prev = null;
        if (cur == null || context3.lineCount == 0 && overflowed) {
            lineCount = model.countLines();
            float forwardHeight = 0.0F;
            if (lineCount > 0 && altCursor.size() > 0) {
                forwardHeight = fillLineForward(target, 0.0F, LayoutUtils.defaultFontSizePx, availW,
                        availH - LayoutUtils.defaultFontSizePx);
                target.finishFloats();
            }
            if (cur == null) {
                return null;
            }
            if (forwardHeight != 0.0F) {
                cursor2.pushBack(cur);
                if (!overflowed && cur != null && cur.getStart(model) >= limit) {
                    baseRun = model.getParagraph(limit);
                }
                return null;
            }
        }
        long position = cur.getStart(model);
        long curEnd = cur.getEnd(model);
        long rangeStart = frame.timeA;
        long rangeEnd = frame.timeB;
        if (rangeEnd != 0L && position >= rangeEnd && !cur.isForced()) {
            cursor2.pushBack(cur);
            return null;
        }
        // The node starts before the frame's range: split off the part inside the range
        if (rangeStart > position && curEnd > rangeStart) {
            TextRun startRun = cur.getRun();
            LayoutElement split = (LayoutElement) DrawObjectFactory.createDefault(attrStyleManager, startRun, model);
            split.setStart(rangeStart, model);
            ((LayoutElement) cur).setEnd(rangeStart);
            ((LayoutElement) cur).setContinuation(split);
            split.setSplit(true);
            cur = split;
            position = rangeStart;
        }
        cur.setBox(target);
        if (!atLineStart && anchorOffset > 0L && position >= breakLimit) {
            cursor2.pushBack(cur);
            return null;
        }
        if (position >= limit) {
            baseRun = model.getParagraph(limit);
            cursor2.pushBack(cur);
            return null;
        }
        cur.setPrevious(null);
        float offsetX = 0.0F;
        float usedHeight = 0.0F;
        int layoutFlags = BitUtil.setIntBit(lineFlags, 4, atLineStart);
        Spacing prevSpacing = null;
        boolean lineFull = false;
        long firstParaEnd = model.getParagraphEnd(0L);
        boolean stopAtEnd = true;
        if (!lineState.overflowed) {
            lineState.startTime = -1L;
        }
        while (availH > 0.0F && cur != null) {
            TextRun run = cur.getRun();
            long runStart = cur.getStart(model);
            availW = fullWidth;
            // Skip over ranges that are not placed on this line
            while (LayoutUtils.canAdvanceOverRange(model, attrStyleManager, context3, frame, run)) {
                lineState.overflowed = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = run.getStart(model);
                }
                lineState.endTime = run.getEnd(model);
                cur.setSkipped(true);
                if (((LayoutElement) cur).getLastChar() == '\f') {
                    stopAtEnd = false;
                }
                cur = cursor2.nextNode();
                if (cur == null) {
                    lineState.overflowed = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                    break;
                }
                ((LayoutElement) cur).setState(0);
                position = cur.getStart(model);
                if (anchorOffset <= 0L || position < breakLimit) {
                    run = cur.getRun();
                    continue;
                }
                cursor2.pushBack(cur);
                lineState.overflowed = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }
            if (cur == null) {
                position = limit;
                if (checkSpans && this.blockRegion.size() > 0
                        && TextEditUtil.hasRun104InRange(model, runStart, (int) (limit - runStart))) {
                    pos = 0;
                    spanRuns = FlowPainter.splitRuns(model, runStart, limit);
                    if (spanRuns != null && spanRuns.length > 0) {
                        cursor2.skipTo(spanRuns[0].getStart(model));
                        fillLineFromPending(target, availW, availH, atLineStart);
                    }
                }
            } else {
                float spanHeight = 0.0F;
                if (cur.getType() != 3 && !cur.isHidden()) {
                    long nodeStart = cur.getStart(model);
                    if (checkSpans && this.blockRegion.size() > 0
                            && TextEditUtil.hasRun104InRange(model, runStart, (int) (nodeStart - runStart))) {
                        pos = 0;
                        spanRuns = FlowPainter.splitRuns(model, runStart, nodeStart);
                        if (spanRuns != null && spanRuns.length > 0) {
                            cursor2.skipTo(spanRuns[0].getStart(model));
                            spanHeight = fillLineFromPending(target, availW, availH, firstBlock);
                        }
                        availH -= spanHeight;
                        if (spanHeight != 0.0F && firstBlock) {
                            availH -= LayoutUtils.defaultFontSizePx;
                            firstBlock = false;
                            if (atLineStart) {
                                atLineStart = false;
                                layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                            }
                        }
                        runStart = nodeStart;
                    }
                }
                if (prev != null && attrStyleManager.hasBreakBefore(cur.getRun().getAttributes())
                        && LayoutUtils.findCharTypeAt(model, attrStyleManager, context3, frame, cur) != 3) {
                    result = cur;
                    stopped = true;
                    break;
                }
                if (TableHelper.hasTableIndex(cur.getRun(), model)) {
                    ShapeNode table = TableHelper.getTableAt(cur.getRun().getStart(model), model);
                    if (table != null) {
                        TextRun firstCellRun = (TextRun) table.getCellRange(cur.getRun().getStart(model), model)
                                .getRow(0).getRuns().get(0);
                        if (prev != null && attrStyleManager.hasBreakBefore(firstCellRun.getAttributes())
                                && LayoutUtils.findCharTypeAt(model, attrStyleManager, context3, frame, cur) != 3) {
                            result = cur;
                            stopped = true;
                            break;
                        }
                    }
                }
                cur.setSkipped(false);
                cur.setNext(null);
                if (prev == null) {
                    target.addChild(cur);
                } else {
                    cur.setBox(target);
                    cur.setPrevious(prev);
                    prev.setNext(cur);
                }
                TextRun rangeRun = run;
                if (attrStyleManager.getRangeAttr(run) == null) {
                    long runEnd = run.getEnd(model);
                    TextRun prevRun = model.getRun(runEnd - 1L);
                    AttrContainer attrs = model.getAttrContainer();
                    boolean sameGroup = ((AttrStyleManager) attrs).isSameGroup(prevRun, run, context3);
                    TextRun lastRun;
                    for (; sameGroup; sameGroup = ((AttrStyleManager) attrs).isSameGroup(lastRun, rangeRun, context3)) {
                        rangeRun = model.getNextRun(runEnd);
                        long nextEnd = rangeRun.getEnd(model);
                        if (nextEnd == runEnd) {
                            break;
                        }
                        lastRun = model.getRun(nextEnd - 1L);
                        runEnd = nextEnd;
                    }
                }
                layoutCell((FtRangeAttr) rangeRun, lineState);
                long nodeEnd = cur.getEnd(model);
                PreviewController.setPreviewTarget((LayoutElement) cur, model);
                PreviewController.applyArrowhead(((LayoutElement) cur).anchor, context3, lineState);
                layoutFlags = BitUtil.setIntBit(layoutFlags, 2, nodeEnd <= anchorOffset);
                if (lineState.rounded) {
                    boolean isDocx = false;
                    String fileName = model.getEnvironment().getBinder().getDocInfo().getFileName();
                    if (fileName != null && docType == 12 && fileName.length() - 5 >= 0) {
                        String ext = fileName.substring(fileName.length() - 5);
                        if (ext != null && ext.equals(".docx")) {
                            isDocx = true;
                        }
                    }
                    result = cur.getNext();
                    float cellInset = 0.0F;
                    float extraHeight = 0.0F;
                    LayoutNode owner = target.getOwner();
                    boolean bottomAligned = false;
                    if (!isDocx && docType < 15 && cur.getType() == 4 && owner.getType() == 8) {
                        TextEditor editor = (TextEditor) cur.getContent();
                        cellInset = ((CellBorder) owner).getBottomInset();
                        ShapeNode shape = ((TextFrame) cur).getShape();
                        bottomAligned = shape.getVerAlignTo() == 2;
                        if (docType == 11 && owner.getType() == 8 && shape.isAutoFit() && !shape.getFit().isEmpty()
                                && shape.getFit().getValue() != 0.0F) {
                            extraHeight = RangeEditor.getRowHeight(shape, (TextFrame) cur, editor);
                        }
                        if (docType == 11 && shape.getFit().isLocked() && shape.getWrapType() != 1) {
                            cellInset = 0.0F;
                        }
                    }
                    if (isDocx && docType == 12 && cur.getType() == 4 && owner.getType() == 8
                            && ((TextFrame) cur).getShape().isAutoFit()) {
                        cellInset = ((CellBorder) owner).getBottomInset();
                    }
                    if (anchorOffset != 0L && nodeEnd <= anchorOffset) {
                        if (floats.contains(cur)) {
                            FlowUtil.attachFloat(target.getOwner(), (ItemNode) cur);
                        }
                    } else {
                        Vector savedFloats = (Vector) floats.clone();
                        Vector savedDeferred = (Vector) deferredFloats.clone();
                        result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur,
                                savedFloats, savedDeferred, offsetX, usedHeight, availW, availH + cellInset, firstParaEnd,
                                true, layoutFlags);
                        float height = cur.getHeight((byte) 1);
                        float top = cur.getTop();
                        float crossSpan = ((LineBox) owner).getCrossSpan();
                        boolean overflows;
                        if (bottomAligned) {
                            overflows = top + height > usedHeight + availH
                                    + (docType < 15 ? prev != null ? crossSpan : cellInset : 0.0F)
                                    && top + extraHeight <= usedHeight + availH
                                    || !LayoutUtils.isSingleLineChain(cur);
                            ShapeNode frameShape = null;
                            if (cur.getType() == 4 && owner.getType() == 8) {
                                frameShape = ((TextFrame) cur).getShape();
                            }
                            if (docType == 11 && frameShape != null && frameShape.isAutoFit()
                                    && !frameShape.getFit().isEmpty() && frameShape.getFit().getValue() != 0.0F) {
                                overflows = top + height > usedHeight + availH && top + extraHeight <= usedHeight + availH;
                            }
                        } else {
                            overflows = cur.getHeight((byte) 1) > availH - crossSpan;
                            if (docType == 11 && cur.getType() == 4 && owner.getType() == 8
                                    && ((TextFrame) cur).getShape().isAutoFit()) {
                                overflows = top + height <= usedHeight + availH;
                            }
                        }
                        // Lay out again without the cell inset if the node does not fit with it
                        if (cellInset > 0.0F && (result != null || overflows)) {
                            result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur,
                                    floats, deferredFloats, offsetX, usedHeight, availW, availH, firstParaEnd, true,
                                    layoutFlags);
                        } else {
                            floats = savedFloats;
                            deferredFloats = savedDeferred;
                        }
                    }
                    lastEnd = cur.getEnd(model);
                    if (result != cur && checkSpans) {
                        long nodeStart = cur.getStart(model);
                        long blockEnd = cur.getEnd(model);
                        if (hasRangeContent(cur, runStart, blockEnd)) {
                            float fitHeight = fitRuns(target, cur, availW, availH, firstBlock, lineState.hasReflection,
                                    runStart, atLineStart);
                            if (nodeStart == lastEnd) {
                                cur.setSplit(true);
                                result = cur;
                            } else if (blockEnd != lastEnd) {
                                LayoutElement next = (LayoutElement) cur.getNext();
                                if (next != null) {
                                    next.setSplit(true);
                                    result = next;
                                }
                                cur.setNext(null);
                            }
                            availH -= fitHeight;
                            if (fitHeight != 0.0F && firstBlock) {
                                availH -= LayoutUtils.defaultFontSizePx;
                                firstBlock = false;
                            }
                        }
                    }
                    if (deferredFloats.size() > 0) {
                        anchorOffset = lastEnd;
                        return null;
                    }
                    if (result != null) {
                        if (result == cur) {
                            if (cur.getPrevious() != null) {
                                cur.getPrevious().setNext(null);
                            }
                            cur.setPrevious(null);
                            if (cur == target.getFirst()) {
                                target.setFirst(null);
                            }
                        }
                        result.setSplit(true);
                        break;
                    }
                    if (spanRuns != null) {
                        break;
                    }
                    stopped = frame.timeB != 0L && lastEnd >= frame.timeB;
                    if (stopped) {
                        position = lastEnd;
                        break;
                    }
                    if (cur.getType() == 66 && cur.getPrevious() != null) {
                        LevelMargins margins = ((FrameLayoutBox) cur).getLevelMargins();
                        if (margins != null
                                && (margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo()) == 2
                                && availH - cur.getHeight((byte) 1) <= 0.0F) {
                            result = cur;
                            stopped = true;
                            break;
                        }
                    }
                    prev = cur;
                    cur = cursor2.nextNode();
                    if (cur != prev && cur != null) {
                        ((LayoutElement) cur).setState(0);
                        cur.setPrevious(null);
                        if (deferredFloats.size() > 0) {
                            anchorOffset = lastEnd;
                            return null;
                        }
                        if (atLineStart) {
                            atLineStart = false;
                            layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                        }
                        continue;
                    }
                    prev.setNext(null);
                    result = null;
                    break;
                }
                int charType = LayoutUtils.findCharTypeAt(model, attrStyleManager, context3, frame, cur);
                if (charType != 0 && !atLineStart) {
                    atLineStart = true;
                    if (charType == 3 && frame.layoutMode > 1) {
                        long checkEnd = cur.getEnd(model);
                        if (model.getParagraphEnd(checkEnd) == checkEnd) {
                            checkEnd -= 1L;
                        }
                        TextRun endRun = TextEditUtil.getRunAt(model, checkEnd);
                        if (attrStyleManager.getColumnCount((AttrElement) endRun) == 1) {
                            atLineStart = false;
                        }
                    }
                    layoutFlags = BitUtil.setIntBit(layoutFlags, 4, atLineStart);
                }
                Spacing spacing = FlowPainter.spacingFor(prev, (LayoutElement) cur, frame, lineState, (short) 2, true);
                float spacingBefore;
                boolean spacingApplied;
                if (prevSpacing == null && spacing != null && spacing.kind == 0) {
                    prevSpacing = ((LayoutElement) prev).getSpacing();
                    usedHeight += spacing.amount;
                    availH -= spacing.amount;
                    spacingBefore = spacing.amount;
                    spacingApplied = true;
                } else if (prevSpacing != null && spacing != null && prevSpacing.applied) {
                    float shared = prevSpacing.offset + prevSpacing.getExtra();
                    usedHeight -= shared;
                    availH += shared;
                    spacingBefore = 0.0F;
                    if (spacing.kind == 0) {
                        usedHeight += spacing.amount;
                        availH -= spacing.amount;
                        spacingBefore = spacing.amount;
                    }
                    spacingApplied = true;
                } else {
                    spacingBefore = 0.0F;
                    spacingApplied = false;
                }
                int type = cur.getType();
                if ((type == 24 || type == 25) && !lineState.rounded && prev != null) {
                    float prevY = prev.getY((byte) 1);
                    float prevHeight = prev.getHeight((byte) 1);
                    LinkedBounds bounds = FlowUtil.findFloatBounds(model, prev, 0, offsetX, prevY, availW, prevHeight, floats);
                    if (bounds != null) {
                        float bottom = bounds.top + bounds.height - prevHeight;
                        if (bottom > usedHeight) {
                            availH -= bottom - usedHeight;
                            usedHeight = bottom;
                        }
                    }
                }
                result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur, floats,
                        deferredFloats, offsetX, usedHeight, availW, availH, firstParaEnd, true, layoutFlags);
                lastEnd = cur.getEnd(model);
                float height = cur.getHeight((byte) 1);
                boolean continues = lineState.continues;
                boolean keepWhole = charType == 0 && continues && cur.getNext() != null && cur.getPrevious() != null;
                if (keepWhole) {
                    char last = ((LayoutElement) cur).getLastChar();
                    keepWhole = last != '\u000e' && last != '\u000f';
                }
                if (result != cur && !keepWhole && height > 0.0F && checkSpans) {
                    long nodeStart = cur.getStart(model);
                    long blockEnd = cur.getEnd(model);
                    if (hasRangeContent(cur, runStart, blockEnd)) {
                        float fitHeight = fitRuns(target, cur, availW, availH, firstBlock, lineState.hasReflection,
                                runStart, atLineStart);
                        if (nodeStart == lastEnd) {
                            cur.setSplit(true);
                            result = cur;
                            keepWhole = continues;
                        } else if (blockEnd != lastEnd) {
                            if (continues && cur.getPrevious() != null) {
                                keepWhole = true;
                            } else {
                                keepWhole = false;
                                LayoutElement next = (LayoutElement) cur.getNext();
                                if (next != null) {
                                    next.setSplit(true);
                                    result = next;
                                }
                                cur.setNext(null);
                                if (spacing != null) {
                                    spacing.setApplied(true);
                                    spacing.offset = 0.0F;
                                }
                            }
                        }
                        availH -= fitHeight;
                        if (fitHeight != 0.0F && firstBlock) {
                            availH -= LayoutUtils.defaultFontSizePx;
                            firstBlock = false;
                        }
                        height = cur.getHeight((byte) 1);
                    }
                }
                position = cur.getEnd(model);
                if (deferredFloats.size() > 0) {
                    anchorOffset = position;
                    return null;
                }
                if (keepWhole) {
                    result = cur;
                    height = 0.0F;
                    spanRuns = null;
                    pos = 0;
                    target.markRange(model, cur.getStart(model), cur.getEnd(model));
                }
                availH -= height;
                boolean unlimited;
                if (attrStyleManager.isCompatMode((TextDocument) model) && lastEnd < model.getParagraphEnd(lastEnd)
                        && model.charAt(lastEnd) == '\u000f' && model.charAt(lastEnd + 1L) != '\n') {
                    unlimited = true;
                    availH = Float.MAX_VALUE;
                } else {
                    unlimited = false;
                }
                stopped = frame.timeB != 0L && position >= frame.timeB
                        || ((LayoutElement) cur).getLastChar() == '\u000f'
                        && !attrStyleManager.isSameParagraph(model.getRun(position - 1L), run, context3, false)
                        || ((LayoutElement) cur).getCharBeforeLast() == '\u000f'
                        && !attrStyleManager.isSameParagraph(model.getRun(position - 2L), run, context3, false)
                        || ((LayoutElement) cur).getThirdLastChar() == '\u000f'
                        && !attrStyleManager.isSameParagraph(model.getRun(position - 3L), run, context3, false);
                if (prev != null && height <= 0.0F || availH <= 0.0F && !unlimited || result != null) {
                    if (result == cur) {
                        if (cur.getPrevious() != null) {
                            cur.getPrevious().setNext(null);
                        }
                        cur.setPrevious(null);
                        if (cur instanceof FlowItem && ((FlowItem) cur).getType() == 25 && ((FlowItem) cur).getAnchor() != null
                                && ((FlowItem) cur).getAnchor().getIndex() >= 0) {
                            if (cur == target.getFirst()) {
                                result = null;
                            }
                        } else if (cur == target.getFirst()) {
                            target.setFirst(null);
                        }
                    }
                    if (height <= 0.0F || result == cur) {
                        break;
                    }
                    lineFull = true;
                }
                if (atLineStart) {
                    atLineStart = false;
                    layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                }
                if (spacing != null && result != null) {
                    spacing.setApplied(true);
                }
                if (spacingApplied) {
                    prevSpacing.setApplied(true);
                    prevSpacing.offset = spacingBefore;
                }
                usedHeight += height;
                prev = cur;
                prevSpacing = spacing;
                if (position > cur.getLimit(model)) {
                    long splitPos = position;
                    cursor2.moveTo(splitPos);
                    cur = cursor2.currentNode();
                    if (cur != null) {
                        ((LayoutElement) cur).setStart(splitPos, model);
                        ((LayoutElement) cur).setSplitState(3);
                    }
                } else if (anchorOffset > 0L && position >= breakLimit) {
                    if (breakLimit < limit) {
                        break;
                    }
                } else if (result == null) {
                    cur = cursor2.currentNode();
                    if (cur != null) {
                        ((LayoutElement) cur).setState(0);
                    }
                }
            }
            if (spanRuns != null) {
                break;
            }
            if (position >= limit && result == null) {
                moreContent = false;
                if (this.blockRegion != null && cursor2.isBlockDone()
                        || position >= stateStartX && altCursor != null && !cursor2.hasMore()) {
                    break;
                }
                if (context3.lineCount == 0) {
                    lineCount = model.countLines();
                    if (lineCount > 0 && altCursor.size() > 0) {
                        fillLineForward(target, 0.0F, usedHeight + LayoutUtils.defaultFontSizePx, availW,
                                availH - LayoutUtils.defaultFontSizePx);
                        target.finishFloats();
                    }
                }
                if (!overflowed) {
                    if (limit >= stateStartX) {
                        baseRun = null;
                    } else {
                        baseRun = model.getParagraph(limit);
                        baseRun = findLineStart(baseRun, null);
                        baseRun = seekItem(baseRun, position);
                    }
                }
                if (stopAtEnd) {
                    break;
                }
            }
            if (stopped || lineFull) {
                break;
            }
            if (!(availH > 0.0F) && !(availH + lineState.scale > 0.0F)) {
                continue;
            }
            cur = cursor2.nextNode();
            if (cur == prev || cur == null) {
                prev.setNext(null);
                result = null;
                break;
            }
        }
        if (result != null) {
            if (!stopped || frame.timeB == 0L || position < frame.timeB) {
                result.setSplit(true);
            }
            cursor2.pushBack(result);
        }
        if (moreContent && !stopped) {
            finishLine(target, prev);
        }
        boolean exhausted = cursor2.isExhausted();
        if (exhausted && this.blockRegion != null) {
            exhausted = cursor2.isBlockExhausted();
        }
        if (exhausted && !overflowed) {
            lineCount = model.countLines();
            if (lineCount > 0 && altCursor.size() > 0) {
                fillLineForward(target, 0.0F, usedHeight + LayoutUtils.defaultFontSizePx, availW,
                        availH - LayoutUtils.defaultFontSizePx);
                target.finishFloats();
            }
        }
        if (result == null) {
            lineState.overflowed = false;
            lineState.startTime = -1L;
            lineState.endTime = -1L;
        }
        return result;
    }
}
