package app.text.layout3;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.attrs.FtRangeAttr;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.preview.PreviewController;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;
import app.draw.pattern.PooledFrameBorder;
import game.commonkit.BitUtil;

public class LayoutBase implements LayoutDispatcher {

    protected long anchorOffset;
    protected AttrStyleManager context2;
	protected ParaStyle frame;
    protected ParaStyle anchor;

    protected ShapeStyle lineState;

    protected ShapeStyle altLineState;

    protected CharStyle context3;
	protected DocumentModel model;
	protected TextRun baseRun;
    protected Vector floats;
    protected Vector deferredFloats;
    protected long limit;
    protected long endLimit;
    protected long breakLimit;

	protected Big5FontNameComparator cursor;

	protected ElementMap blockRegion;
	protected ElementMap altCursor;
	protected boolean stopped;
	DrawSurface cursor2;
    private boolean dirty;
    protected TextRun[] pendingItems;
    protected int pendingIndex;
	protected long lastEnd;
    protected int lineCount;
    protected boolean allowSplit;
    protected boolean overflowed;

    // Lays out as many nodes as fit into the given parent; returns the node that starts the next line, or null.
    private LayoutNode fillLine(float startX, float startY, float width, float height,
                                ActionTarget outParent,
                                float lineAlignPos, float lineLeftOffset,
                                byte firstLineFlag, boolean hyphenDetected,
                                int splitFlags,
                                float flagArg) {
        if (width <= 0.0F) {
            width = 1.0F;
        }
        outParent.reset();
        outParent.setAlignPos(lineAlignPos);
        outParent.setLeftOffset(lineLeftOffset);
        outParent.setBounds(startX, startY, width, height);
        outParent.setKind((short) 1);
        outParent.setFirstLineFlag(firstLineFlag);
        LayoutNode retNode = null;
        boolean curFlagHyp = true;
        boolean firstInLine = hyphenDetected;
        float availableWidth = width;
        int finishFlag = 1;
        if (pendingItems != null) {
            float pendingWidth = layoutPendingFloats(outParent, width, height, curFlagHyp);
            if (pendingItems != null) {
                return null;
            }
            if (pendingWidth != 0.0F) {
                firstInLine = false;
                width = width - pendingWidth - LayoutUtils.defaultFontSizePx;
                curFlagHyp = false;
            }
        }
        LayoutNode curNode = cursor2.nextNode();
        int flags = BitUtil.setIntBit(splitFlags, 0, true);
        flags = BitUtil.setIntBit(flags, 1, true);
        flags = BitUtil.setIntBit(flags, 6, true);
        flags = BitUtil.setIntBit(flags, 3, true);
        LayoutNode preNode = null;

        if (curNode == null || context3.lineCount == 0 && overflowed) {
            lineCount = model.getNoteCount();
            float notesWidth = 0.0F;
            if (lineCount > 0 && altCursor.size() > 0) {
                notesWidth = layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                outParent.commitNotes();
            }
            if (curNode == null) {
                return null;
            }
            if (notesWidth != 0.0F) {
                cursor2.pushBack(curNode);
                if (!overflowed && curNode != null && curNode.getStartOffset(model) >= limit) {
                    baseRun = model.getElementAt(limit);
                }
                return null;
            }
        }
        long startPos = curNode.getStartOffset(model);
        long endPos = curNode.getEndOffset(model);
        long frameStart = frame.timeA;
        long frameEnd = frame.timeB;

        if (frameEnd != 0L && startPos >= frameEnd && !curNode.isVisibleFlag()) {
            cursor2.pushBack(curNode);
            return null;
        }
        if (frameStart > startPos && endPos > frameStart) {
            TextRun anchorRun = curNode.getAnchorInfo();
            LayoutElement splitNode = (LayoutElement) DrawObjectFactory.createDefault(context2, anchorRun, model);
            splitNode.setCursorOffset(frameStart, model);
			((LayoutElement) curNode).setRangeOffset(frameStart);
			((LayoutElement) curNode).setLinkedNode(splitNode);
            splitNode.setVisibleFlag(true);
            curNode = splitNode;
            startPos = frameStart;
        }
        if (!firstInLine && anchorOffset > 0L && startPos >= breakLimit) {
            cursor2.pushBack(curNode);
            return null;
        }

        curNode.setParent(outParent);

        if (startPos >= limit) {
            baseRun = model.getElementAt(limit);
            cursor2.pushBack(curNode);
            return null;
        }
        HashMap floatOffsets = null;
        curNode.setPrevious(null);
        float contentTop = outParent.getContentTop();
        float curY = contentTop;
        outParent.setTop(flagArg - curY);
        float offsetX = 0.0F;
        float usedHeight = 0.0F;
        int lineFlags = BitUtil.setIntBit(flags, 4, firstInLine);
        PooledFrameBorder prevBorder = null;
        int overflowFlag = 0;
        long firstParaStart = model.getParagraphStart(0L);

        if (!lineState.hiddenRun) {
            lineState.hiddenStart = -1L;
        }

        while (width > 0.0F && curNode != null) {
            TextRun run = curNode.getAnchorInfo();
            long runStart = curNode.getStartOffset(model);
            // Skip over runs that are not laid out, remembering the hidden range
            while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, run)) {
                lineState.hiddenRun = true;
                if (lineState.hiddenStart == -1L) {
                    lineState.hiddenStart = run.getStartOffset(model);
                }
                lineState.hiddenEnd = run.getEndOffset(model);
                curNode.setHidden(true);
                curNode = cursor2.nextNode();
                if (curNode == null) {
                    lineState.hiddenRun = false;
                    lineState.hiddenStart = -1L;
                    lineState.hiddenEnd = -1L;
                    break;
                }
                ((LayoutElement) curNode).setChildCount(0);
                startPos = curNode.getStartOffset(model);
                if (anchorOffset <= 0L || startPos <= breakLimit) {
                    run = curNode.getAnchorInfo();
                    continue;
                }
                cursor2.pushBack(curNode);
                lineState.hiddenRun = false;
                lineState.hiddenStart = -1L;
                lineState.hiddenEnd = -1L;
                break;
            }
            if (curNode == null) {
                startPos = limit;
                if (allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(model, runStart, (int) (limit - runStart))) {
                    pendingIndex = 0;
                    pendingItems = FlowPainter.getRunsInRange(model, runStart, limit);
                    if (pendingItems != null && pendingItems.length > 0) {
                        cursor2.seekTo(pendingItems[0].getStartOffset(model));
                        layoutPendingFloats(outParent, width, height, firstInLine);
                    }
                }
            } else {
                float floatsWidth = 0.0F;
                if (curNode.getType() != 3 && !curNode.isEmptyElement()) {
                    long nodeStart = curNode.getStartOffset(model);
                    if (allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(model, runStart, (int) (nodeStart - runStart))) {
                        pendingIndex = 0;
                        pendingItems = FlowPainter.getRunsInRange(model, runStart, nodeStart);
                        if (pendingItems != null && pendingItems.length > 0) {
                            cursor2.seekTo(pendingItems[0].getStartOffset(model));
                            floatsWidth = layoutPendingFloats(outParent, width, height, curFlagHyp);
                        }
                        width -= floatsWidth;
                        if (floatsWidth != 0.0F && curFlagHyp) {
                            width -= LayoutUtils.defaultFontSizePx;
                            curFlagHyp = false;
                            if (firstInLine) {
                                firstInLine = false;
                                lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                            }
                        }
                        runStart = nodeStart;
                    }
                }
                if (preNode != null && context2.isPageBreakStyle(curNode.getAnchorInfo().getStyleIndex())
                        && LayoutUtils.findCharTypeAt(model, context2, context3, frame, curNode) != 3) {
                    retNode = curNode;
                    stopped = true;
                    break;
                }
                curNode.setHidden(false);
                curNode.setNext(null);
                curNode.setNext(null);
                if (preNode == null) {
                    outParent.appendChild(curNode);
                } else {
                    curNode.setParent(outParent);
                    curNode.setPrevious(preNode);
                    preNode.setNext(curNode);
                }
                if (curNode.getType() == 4) {
                    TextFlowEditor frameModel = ((ShapeNode) curNode).getFrame();
                    if (frameModel != null && !frameModel.isGrouped()) {
                        frameModel.updateLayout(model);
                    }
                }
                layoutCell((FtRangeAttr) run, lineState);
                long nodeEndOffset = curNode.getEndOffset(model);
                PreviewController.setPreviewTarget((LayoutElement) curNode, model);
                PreviewController.applyArrowhead(((LayoutElement) curNode).drawContext, context3, lineState);
                lineFlags = BitUtil.setIntBit(lineFlags, 2, nodeEndOffset <= anchorOffset);
                if (lineState.tableMode) {
                    retNode = curNode.getNext();
                    if (anchorOffset != 0L && nodeEndOffset <= anchorOffset) {
                        if (floats.contains(curNode)) {
                            FlowUtil.updatePosition(outParent.getItems(), (ItemNode) curNode);
                        }
                    } else {
                        retNode = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) curNode, floats, deferredFloats, curY, offsetX, width, height, firstParaStart, true, lineFlags);
                    }
                    lastEnd = curNode.getEndOffset(model);
                    if (retNode != curNode && allowSplit) {
                        long nodeStart = curNode.getStartOffset(model);
                        long nodeEnd = curNode.getEndOffset(model);
                        if (hasFloatsIn(curNode, runStart, nodeEnd)) {
                            float floatHeight = layoutFloatsInNode(outParent, curNode, width, height, curFlagHyp, lineState.rtl, runStart, firstInLine);
                            if (nodeStart == lastEnd) {
                                curNode.setVisibleFlag(true);
                                retNode = curNode;
                            } else if (nodeEnd != lastEnd) {
                                LayoutElement nextElement = (LayoutElement) curNode.getNext();
                                if (nextElement != null) {
                                    nextElement.setVisibleFlag(true);
                                    retNode = nextElement;
                                }
                                curNode.setNext(null);
                            }
                            width -= floatHeight;
                            if (floatHeight != 0.0F && curFlagHyp) {
                                width -= LayoutUtils.defaultFontSizePx;
                                curFlagHyp = false;
                            }
                        }
                    }
                    if (deferredFloats.size() > 0) {
                        anchorOffset = lastEnd;
                        return null;
                    }
                    if (retNode != null) {
                        if (retNode == curNode) {
                            if (curNode.getPrevious() != null) {
                                curNode.getPrevious().setNext(null);
                            }
                            curNode.setPrevious(null);
                            if (curNode == outParent.getLastChild()) {
                                outParent.setLastChild(null);
                            }
                        }
                        retNode.setVisibleFlag(true);
                        break;
                    }
                    if (pendingItems != null) {
                        break;
                    }
                    stopped = frame.timeB != 0L && lastEnd >= frame.timeB;
                    if (stopped) {
                        startPos = lastEnd;
                        break;
                    }
                    preNode = curNode;
                    curNode = cursor2.nextNode();
                    if (curNode != preNode && curNode != null) {
                        ((LayoutElement) curNode).setChildCount(0);
                        curNode.setPrevious(null);
                        if (deferredFloats.size() > 0) {
                            anchorOffset = lastEnd;
                            return null;
                        }
                        if (firstInLine) {
                            firstInLine = false;
                            lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                        }
                        continue;
                    }
                    preNode.setNext(null);
                    retNode = null;
                    break;
                }
                int charType = LayoutUtils.findCharTypeAt(model, context2, context3, frame, curNode);
                if (charType != 0 && !firstInLine) {
                    firstInLine = true;
                    if (charType == 3 && frame.columnCount > 1) {
                        long lastPos = curNode.getEndOffset(model);
                        if (model.getParagraphStart(lastPos) == lastPos) {
                            lastPos -= 1L;
                        }
                        TextRun lastRun = TextEditUtil.getRunAt(model, lastPos);
                        if (context2.getColumnBreakMode(lastRun) == 1) {
                            firstInLine = false;
                        }
                    }
                    lineFlags = BitUtil.setIntBit(lineFlags, 4, firstInLine);
                }
                PooledFrameBorder border = FlowPainter.resolveBorder(preNode, (LayoutElement) curNode, frame, lineState, (short) 1, true);
                float borderWidth;
                int borderAdjusted;
                if (prevBorder == null && border != null && border.borderType == 3) {
                    prevBorder = ((LayoutElement) preNode).getBorder();
                    curY += border.borderWidth;
                    width -= border.borderWidth;
                    availableWidth -= border.borderWidth;
                    usedHeight += border.borderWidth;
                    borderWidth = border.borderWidth;
                    borderAdjusted = 1;
                } else if (prevBorder != null && border != null && prevBorder.merged) {
                    float prevBorderWidth = prevBorder.spacing + prevBorder.getLineWidth();
                    curY -= prevBorderWidth;
                    width += prevBorderWidth;
                    availableWidth += prevBorderWidth;
                    usedHeight -= prevBorderWidth;
                    borderWidth = 0.0F;
                    if (border.borderType == 3) {
                        curY += border.borderWidth;
                        width -= border.borderWidth;
                        availableWidth -= border.borderWidth;
                        usedHeight += border.borderWidth;
                        borderWidth = border.borderWidth;
                    }
                    borderAdjusted = 1;
                } else {
                    borderWidth = 0.0F;
                    borderAdjusted = 0;
                }
                retNode = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) curNode, floats, deferredFloats, curY, offsetX, width, height, firstParaStart, true, lineFlags);
                usedHeight += curNode.getExtent((byte) 0);
                lastEnd = curNode.getEndOffset(model);
                float extent = curNode.getExtent((byte) 0);
                boolean keepLines = lineState.keepLines;
                boolean keepWithNext = charType == 0 && lineState.keepLines && curNode.getNext() != null && curNode.getPrevious() != null;
                if (keepWithNext) {
                    char lastChar = ((LayoutElement) curNode).lastCharAt();
                    keepWithNext = lastChar != '\u000e' && lastChar != '\u000f';
                }
                if (retNode != curNode && !keepWithNext && extent > 0.0F && allowSplit) {
                    long nodeStart = curNode.getStartOffset(model);
                    long nodeEnd = curNode.getEndOffset(model);
                    if (hasFloatsIn(curNode, runStart, nodeEnd)) {
                        float floatHeight = layoutFloatsInNode(outParent, curNode, width, height, curFlagHyp, lineState.rtl, runStart, firstInLine);
                        if (nodeStart == lastEnd) {
                            curNode.setVisibleFlag(true);
                            retNode = curNode;
                            keepWithNext = keepLines;
                        } else if (nodeEnd != lastEnd) {
                            if (keepLines && curNode.getPrevious() != null) {
                                keepWithNext = true;
                            } else {
                                keepWithNext = false;
                                LayoutElement nextElement = (LayoutElement) curNode.getNext();
                                if (nextElement != null) {
                                    nextElement.setVisibleFlag(true);
                                    retNode = nextElement;
                                }
                                curNode.setNext(null);
                                if (border != null) {
                                    border.setConsumed(true);
                                    border.spacing = 0.0F;
                                }
                            }
                        }
                        width -= floatHeight;
                        if (floatHeight != 0.0F && curFlagHyp) {
                            width -= LayoutUtils.defaultFontSizePx;
                            curFlagHyp = false;
                        }
                        float baseHeight = usedHeight - extent;
                        extent = curNode.getExtent((byte) 0);
                        usedHeight = baseHeight + extent;
                    }
                }
                startPos = curNode.getEndOffset(model);
                if (deferredFloats.size() > 0) {
                    anchorOffset = startPos;
                    return null;
                }
                if (keepWithNext) {
                    retNode = curNode;
                    extent = 0.0F;
                    pendingItems = null;
                    pendingIndex = 0;
                    outParent.markRange(model, curNode.getStartOffset(model), curNode.getEndOffset(model));
                }
                width -= extent;
                availableWidth -= extent;
                stopped = frame.timeB != 0L && startPos >= frame.timeB
                        || ((LayoutElement) curNode).lastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 1L), run, context3, false)
                        || ((LayoutElement) curNode).secondLastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 2L), run, context3, false)
                        || ((LayoutElement) curNode).thirdLastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 3L), run, context3, false);
                if (extent <= 0.0F || width < 0.0F || retNode != null || availableWidth < 0.0F) {
                    if (retNode == curNode) {
                        if (curNode.getPrevious() != null) {
                            curNode.getPrevious().setNext(null);
                        }
                        curNode.setPrevious(null);
                        if (curNode instanceof FlowItem && ((FlowItem) curNode).getType() == 25 && ((FlowItem) curNode).getAnchorRef() != null
                                && ((FlowItem) curNode).getAnchorRef().getPageIndex() >= 0) {
                            if (curNode == outParent.getLastChild()) {
                                retNode = null;
                            }
                        } else if (curNode == outParent.getLastChild()) {
                            outParent.setLastChild(null);
                        }
                    }
                    if (extent <= 0.0F || retNode == curNode) {
                        break;
                    }
                    overflowFlag = 1;
                }
                float oldTop = curNode.getTop();
                curNode.setTop(contentTop - usedHeight + curNode.getTopInset() + (border != null ? border.getLineWidth() + border.spacing : 0.0F));
                long rangeStart = Math.max(startPos, frame.contentStart);
                startPos = curNode.getEndOffset(model);
                long limitOffset = curNode.getLimitOffset(model);
                if (!BitUtil.hasIntBit(lineFlags, 8) && !BitUtil.hasIntBit(lineFlags, 2)) {
                    if (deferredFloats != null && deferredFloats.size() > 0 && rangeStart < startPos) {
                        FlowUtil.collectDeferred(model, null, curNode, rangeStart, startPos, deferredFloats, floats, false);
                    }
                    if (floats.size() > 0) {
                        if (floatOffsets != null) {
                            floatOffsets.clear();
                        }
                        Iterator iterator = floats.iterator();
                        long nodeStart = curNode.getStartOffset(model);
                        long nodeEnd = curNode.getEndOffset(model);
                        while (iterator.hasNext()) {
                            ItemNode item = (ItemNode) iterator.next();
                            long itemStart = item.getStartOffset(model);
                            if (nodeStart <= itemStart && itemStart < nodeEnd) {
                                if (floatOffsets == null) {
                                    floatOffsets = new HashMap<>();
                                }
                                if (!floatOffsets.containsKey(curNode)) {
                                    floatOffsets.put(curNode, new Point2D.Float(curNode.getTop() + curNode.getExtent((byte) 0) - oldTop, 0.0F));
                                }
                                FlowUtil.placeFloat(model, cursor2.getPlacedItems(), 6, curNode, nodeStart, nodeEnd, item, floatOffsets);
                            }
                        }
                        if (floatOffsets != null) {
                            floatOffsets.clear();
                        }
                    }
                    if (rangeStart < startPos && deferredFloats != null && floats != null && (deferredFloats.size() > 0 || floats.size() > 0)) {
                        FlowUtil.adjustFloats(model, curNode, rangeStart, startPos, floats, deferredFloats);
                    }
                }
                if (deferredFloats.size() > 0) {
                    anchorOffset = startPos;
                    return null;
                }
                if (firstInLine) {
                    firstInLine = false;
                    lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                }
                curY -= extent;
                if (border != null && retNode != null) {
                    border.setConsumed(true);
                }
                if (borderAdjusted != 0) {
                    prevBorder.setConsumed(true);
                    prevBorder.spacing = borderWidth;
                }
                preNode = curNode;
                prevBorder = border;
                if (startPos > limitOffset) {
                    long splitPos = startPos;
                    cursor2.splitAt(splitPos);
                    curNode = cursor2.currentNode();
                    if (curNode != null) {
                        ((LayoutElement) curNode).setCursorOffset(splitPos, model);
                        ((LayoutElement) curNode).setStartMode(3);
                    }
                } else if (anchorOffset > 0L && startPos >= breakLimit) {
                    if (breakLimit < limit) {
                        break;
                    }
                } else if (retNode == null) {
                    curNode = cursor2.currentNode();
                    if (curNode != null) {
                        ((LayoutElement) curNode).setChildCount(0);
                    }
                }
            }
            if (pendingItems != null) {
                break;
            }
            if (startPos >= limit && retNode == null) {
                finishFlag = 0;
                if (this.blockRegion != null && cursor2.isFinished() || startPos >= endLimit && altCursor != null && !cursor2.hasPending()) {
                    break;
                }
                if (context3.lineCount == 0) {
                    lineCount = model.getNoteCount();
                    if (lineCount > 0 && altCursor.size() > 0) {
                        layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                        outParent.commitNotes();
                    }
                }
                if (!overflowed) {
                    if (limit >= endLimit) {
                        baseRun = null;
                        break;
                    }
                    baseRun = model.getElementAt(limit);
                    baseRun = normalizeRun(baseRun, null);
                    baseRun = advanceRun(baseRun, startPos);
                }
                break;
            }
            if (stopped || overflowFlag != 0) {
                break;
            }
            if (width > 0.0F) {
                curNode = cursor2.nextNode();
                if (curNode != preNode && curNode != null) {
                    continue;
                }
                preNode.setNext(null);
                retNode = null;
                break;
            }
        }

        if (retNode != null) {
            if (!stopped || frame.timeB == 0L || startPos < frame.timeB) {
                retNode.setVisibleFlag(true);
            }
            cursor2.pushBack(retNode);
        }
        if (finishFlag != 0 && !stopped) {
            finishLine(outParent, preNode);
        }
        boolean cursorDone = cursor2.isComplete();
        if (cursorDone && this.blockRegion != null) {
            cursorDone = cursor2.isAtEnd();
        }
        if (cursorDone && !overflowed) {
            lineCount = model.getNoteCount();
            if (lineCount > 0 && altCursor.size() > 0) {
                layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                outParent.commitNotes();
            }
        }
		if (retNode == null) {
			lineState.hiddenRun = false;
			lineState.hiddenStart = -1L;
			lineState.hiddenEnd = -1L;
        }
		return retNode;
    }

}
