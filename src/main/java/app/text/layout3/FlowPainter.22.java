package app.text.layout3;

import app.doc.model.DocumentModel;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import java.util.Vector;

public class FlowPainter {

    private static LayoutNode fitLine(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement linkedElem, Vector targets, Vector cropping, float lineStartLeft, float lineTopY, float availLineWidth, float anchorMaxH, long cursor, boolean lineStartsParagraph, int flags) {
        LayoutNode firstChild = linkedElem.getLastChild();
        if (!linkedElem.isClosed2() && !(linkedElem.getHeight() <= 0.0f) && firstChild != null && (linkedElem.getStartOffset(model) >= charStyle.endTime || linkedElem.getEndOffset(model) <= charStyle.startTime)
                && linkedElem.getRangeEnd(model) == firstChild.getRangeEnd(model) && shapeStyle.startTime == -1L && ((FramedNode) linkedElem.getFirstChild()).getFrame() == null) {
            if (linkedElem.getLayoutCache() == null) {
                PooledHolder sd = PooledHolder.obtain(linkedElem);
                LayoutElement.sharedCache.add(sd);
                linkedElem.setLayoutCache(sd);
            }
            linkedElem.getLayoutCache().lock();
            linkedElem.setDisabled(false);
            PooledFrameBorder bDecor = (PooledFrameBorder) linkedElem.getBorderDecor();
            linkedElem.setX(lineStartLeft + linkedElem.getMarginLeft() + (bDecor != null ? bDecor.getLeftSize() + bDecor.fixedTop : 0.0f));
            float lineTopDelta = linkedElem.getExtent((byte) 0);
            float curXOffset = lineTopDelta - linkedElem.getMarginTop();
            LayoutElement nextLineElem = (LayoutElement) linkedElem.getLinkedNode();
            LayoutNode prevNewLineRowElem = firstChild;
            boolean _controlElem = FlagUtil.isBitSet(flags, 4);
            if (availLineWidth - lineTopDelta >= 0.0f) {
                // Space is left: pull nodes up from the following lines
                float spaceLeft = availLineWidth - lineTopDelta;
                while (nextLineElem != null && spaceLeft > 0.0f) {
                    char _ch = model.charAt(linkedElem.getRangeEnd(model) - 1L);
                    if (_ch == '\u000f' || _ch == '\u000e' || _ch == '\f') {
                        break;
                    }
                    LayoutNode _layInfo = nextLineElem.getFirstChild();
                    if (_layInfo == null) {
                        break;
                    }
                    float _shiftedLen = 0.0f;
                    while (_layInfo != null) {
                        float nodeExtent = _layInfo.getExtent((byte) 0);
                        spaceLeft -= nodeExtent;
                        if (!(spaceLeft + _layInfo.getMarginTop() >= 0.0f)) {
                            break;
                        }
                        _layInfo.setX(_layInfo.getX() + curXOffset);
                        LayoutNode nextNode = _layInfo.getPrevious();
                        linkNode(linkedElem, prevNewLineRowElem, _layInfo);
                        prevNewLineRowElem = _layInfo;
                        _shiftedLen += nodeExtent;
                        nextLineElem.setFirstChild(nextNode);
                        if (nextNode != null) {
                            nextNode.setNext(null);
                            _layInfo = nextNode;
                            continue;
                        }
                        // The following line is now empty: drop it and continue with the one after
                        LayoutNode emptiedElem = nextLineElem;
                        nextLineElem = (LayoutElement) nextLineElem.getLinkedNode();
                        linkedElem.setLinkedNode(nextLineElem);
                        curXOffset += _shiftedLen;
                        emptiedElem.release();
                        _layInfo = null;
                    }
                    if (_shiftedLen != 0.0f) {
                        linkedElem.setHeight(linkedElem.getWidth5() + _shiftedLen);
                        if (_layInfo != null) {
                            nextLineElem.setHeight(nextLineElem.getWidth5() - _shiftedLen);
                            nextLineElem.setCursorOffset(_layInfo.getRangeStart(model), model);
                            for (; _layInfo != null; _layInfo = _layInfo.getPrevious()) {
                                _layInfo.setX(_layInfo.getX() - _shiftedLen);
                            }
                        }
                    }
                }
            } else if (availLineWidth - curXOffset < 0.0f) {
                // The line overflows: push trailing nodes onto the following line
                float overflow = availLineWidth - curXOffset;
                float totalLenY = 0.0f;
                LayoutNode linePos = null;
                while (firstChild != null) {
                    float nodeExtent = firstChild.getExtent((byte) 0);
                    totalLenY += nodeExtent;
                    overflow += nodeExtent;
                    if (overflow - nodeExtent + firstChild.getMarginTop() >= 0.0f || _controlElem && firstChild.getNext() == null) {
                        linePos = firstChild.getPrevious();
                        break;
                    }
                    _controlElem = false;
                    linePos = firstChild;
                    firstChild = firstChild.getNext();
                    if (overflow >= 0.0f) {
                        break;
                    }
                }
                if (linePos == null) {
                    linkedElem.getLayoutCache().unlock();
                    return nextLineElem;
                }
                if (firstChild == null) {
                    linkedElem.getLayoutCache().unlock();
                    return linkedElem;
                }
                linkedElem.setHeight(linkedElem.getWidth5() - totalLenY);
                firstChild.setPrevious(null);
                linePos.setNext(null);
                LayoutNode newLinePos = linePos;
                LayoutNode newLineFirstChild;
                if (nextLineElem != null) {
                    nextLineElem.setHeight(nextLineElem.getWidth5() + totalLenY);
                    newLineFirstChild = nextLineElem.getFirstChild();
                    nextLineElem.setFirstChild(newLinePos);
                    nextLineElem.setCursorOffset(newLinePos.getRangeStart(model), model);
                } else {
                    nextLineElem = (LayoutElement) DrawObjectFactory.createFromType(linkedElem.getModel(), (short) 4, null);
                    if (nextLineElem.getLayoutCache() == null) {
                        PooledHolder sd = PooledHolder.obtain(nextLineElem);
                        LayoutElement.sharedCache.add(sd);
                        nextLineElem.setLayoutCache(sd);
                    }
                    nextLineElem.getLayoutCache().lock();
                    linkedElem.setLinkedNode(nextLineElem);
                    nextLineElem.setParent(linkedElem.getParent());
                    nextLineElem.setMarginBottom(linkedElem.getMarginBottom());
                    nextLineElem.setMarginRight(linkedElem.getMarginRight());
                    nextLineElem.setMarginTop(linkedElem.getMarginTop());
                    nextLineElem.setY(nextLineElem.getMarginBottom());
                    linkedElem.setMarginTop(0.0f);
                    nextLineElem.setCursorOffset(newLinePos.getRangeStart(model), model);
                    nextLineElem.setFirstChild(newLinePos);
                    nextLineElem.setSize(totalLenY, linkedElem.getHeight());
                    newLineFirstChild = null;
                    nextLineElem.getLayoutCache().unlock();
                }
                float _fLen3 = 0.0f;
                while (newLinePos != null) {
                    newLinePos.setX(newLinePos.getMarginLeft() + _fLen3);
                    _fLen3 += newLinePos.getExtent((byte) 0);
                    newLinePos.setParent(nextLineElem);
                    if (newLinePos.getPrevious() == null && newLineFirstChild != null) {
                        newLinePos.setPrevious(newLineFirstChild);
                        newLineFirstChild.setNext(newLinePos);
                        newLinePos = newLineFirstChild;
                        newLineFirstChild = null;
                        continue;
                    }
                    newLinePos = newLinePos.getPrevious();
                }
            }
            linkedElem.getLayoutCache().unlock();
            return nextLineElem;
        }
        long _gkind = linkedElem.getRangeStart(model);
        long _rkind = TextEditUtil.getKind(_gkind);
        if (_rkind != 0x1000000000000000L && _rkind != 0x2000000000000000L) {
            Anchor Anchor2 = LayoutUtils.findAncestorByType(linkedElem);
            if (Anchor2 != null) {
                Anchor2.invalidateRange(model, _gkind, linkedElem.getRangeEnd(model));
            }
        }
        return layoutLine3(model, charStyle, paraStyle, shapeStyle, linkedElem, targets, cropping, lineStartLeft, lineTopY, availLineWidth, anchorMaxH, lineStartsParagraph, flags, -1L, -1L, cursor, null);
    }

    public static Bounds fitLineRange(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement linkedElem, Vector nodesToCrop, Vector allCurrNodes, Bounds bounds, float paraLeftX, float paraTopY, float availLineWidth, float anchorMaxH, int lineIncrement, long selStart, long selEnd, long cursor) {
        FlowPainter.layoutLine3(model, charStyle, paraStyle, shapeStyle, linkedElem, nodesToCrop, allCurrNodes, paraLeftX, paraTopY, availLineWidth, anchorMaxH, true, lineIncrement, selStart, selEnd, cursor, bounds);
        return bounds;
    }
}
