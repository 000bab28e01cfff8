package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.node.LayoutNode;
import app.draw.pattern.PooledFrameBorder;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import java.util.Vector;

public class FlowPainter {

    private static LayoutNode wrapLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement element, Vector contextA, Vector contextB, float originX, float spaceAbove, float limitX, float spaceBelow, long offset, boolean breakable, int flags) {
        LayoutNode lastChild = element.getLastChild();

        // fast path: only nodes move between this element and its linked successors
        if (!element.isClosed2() && !(element.getHeight() <= 0.0F) && lastChild != null
                && (element.getStartOffset(doc) >= charStyle.endTime || element.getEndOffset(doc) <= charStyle.startTime)
                && element.getRangeEnd(doc) == lastChild.getRangeEnd(doc) && shapeStyle.startTime == -1L
                && ((FramedNode) element.getFirstChild()).getFrame() == null) {
            if (element.getLayoutCache() == null) {
                PooledHolder holder = PooledHolder.obtain(element);
                LayoutElement.sharedCache.register(holder);
                element.setLayoutCache(holder);
            }
            element.getLayoutCache().lock();
            element.setDisabled(false);
            PooledFrameBorder border = (PooledFrameBorder) element.getBorderDecor();
            element.setX(originX + element.getMarginLeft() + (border != null ? border.getLeftSize() + border.fixedTop : 0.0F));
            float extent = element.getExtent((byte) 0);
            float shift = extent - element.getMarginTop();
            LayoutElement next = (LayoutElement) element.getLinkedNode();
            LayoutNode tail = lastChild;
            boolean keepLast = FlagUtil.isBitSet(flags, 4);
            if (limitX - extent >= 0.0F) {
                // pull nodes back from the following linked elements while room remains
                float room = limitX - extent;
                while (next != null && room > 0.0F) {
                    char ch = doc.charAt(element.getRangeEnd(doc) - 1L);
                    if (ch == '\u000f' || ch == '\u000e' || ch == '\f') {
                        break;
                    }
                    LayoutNode node = next.getFirstChild();
                    float moved = 0.0F;
                    while (node != null) {
                        float nodeExtent = node.getExtent((byte) 0);
                        room -= nodeExtent;
                        if (!(room + node.getMarginTop() >= 0.0F)) {
                            break;
                        }
                        node.setX(node.getX() + shift);
                        LayoutNode following = node.getNext();
                        insertNodeAfter(element, tail, node);
                        tail = node;
                        moved += nodeExtent;
                        next.setFirstChild(following);
                        if (following != null) {
                            following.setPrevious(null);
                            node = following;
                            continue;
                        }
                        // the linked element is now empty: skip to the one after it
                        LayoutNode emptied = next;
                        next = (LayoutElement) next.getLinkedNode();
                        element.setLinkedNode(next);
                        shift += moved;
                        emptied.clearChildren();
                        node = null;
                    }
                    if (moved != 0.0F) {
                        element.setContentWidth(element.getContentWidth() + moved);
                        if (node != null) {
                            next.setContentWidth(next.getContentWidth() - moved);
                            next.setRangeStart(node.getRangeStart(doc), doc);
                            for (; node != null; node = node.getNext()) {
                                node.setX(node.getX() - moved);
                            }
                        }
                    }
                }
            } else if (limitX - shift < 0.0F) {
                // push trailing nodes over to the following linked element
                float room = limitX - shift;
                float moved = 0.0F;
                LayoutNode firstMoved = null;
                while (lastChild != null) {
                    float nodeExtent = lastChild.getExtent((byte) 0);
                    moved += nodeExtent;
                    room += nodeExtent;
                    if (room - nodeExtent + lastChild.getMarginTop() >= 0.0F || keepLast && lastChild.getPrevious() == null) {
                        firstMoved = lastChild.getNext();
                        break;
                    }
                    keepLast = false;
                    firstMoved = lastChild;
                    lastChild = lastChild.getPrevious();
                    if (room >= 0.0F) {
                        break;
                    }
                }
                if (firstMoved == null) {
                    element.getLayoutCache().unlock();
                    return next;
                }
                if (lastChild == null) {
                    element.getLayoutCache().unlock();
                    return element;
                }
                element.setContentWidth(element.getContentWidth() - moved);
                lastChild.setNext(null);
                firstMoved.setPrevious(null);
                LayoutNode node = firstMoved;
                LayoutNode oldFirst;
                if (next != null) {
                    next.setContentWidth(next.getContentWidth() + moved);
                    oldFirst = next.getFirstChild();
                    next.setFirstChild(node);
                    next.setRangeStart(node.getRangeStart(doc), doc);
                } else {
                    next = (LayoutElement) NodeFactory.create(element.getContext(), (short) 4, null);
                    if (next.getLayoutCache() == null) {
                        PooledHolder holder = PooledHolder.obtain(next);
                        LayoutElement.sharedCache.register(holder);
                        next.setLayoutCache(holder);
                    }
                    next.getLayoutCache().lock();
                    element.setLinkedNode(next);
                    next.setParent(element.getParent());
                    next.setStyle(element.getStyle());
                    next.setFormat(element.getFormat());
                    next.setMarginTop(element.getMarginTop());
                    next.applyStyle(next.getStyle());
                    element.setMarginTop(0.0F);
                    next.setRangeStart(node.getRangeStart(doc), doc);
                    next.setFirstChild(node);
                    next.setSize(moved, element.getHeight());
                    oldFirst = null;
                    next.getLayoutCache().unlock();
                }
                // reposition the moved nodes and chain the old children behind them
                float x = 0.0F;
                while (node != null) {
                    node.setX(node.getMarginLeft() + x);
                    x += node.getExtent((byte) 0);
                    node.setParent(next);
                    if (node.getNext() == null && oldFirst != null) {
                        node.setNext(oldFirst);
                        oldFirst.setPrevious(node);
                        node = oldFirst;
                        oldFirst = null;
                        continue;
                    }
                    node = node.getNext();
                }
            }
            element.getLayoutCache().unlock();
            return next;
        }

        long start = element.getRangeStart(doc);
        long kind = TextEditUtil.getKindBits(start);
        if (kind != 1152921504606846976L && kind != 2305843009213693952L) {
            Anchor anchor = LayoutUtils.findAncestorByType(element);
            if (anchor != null) {
                anchor.updateRange(doc, start, element.getRangeEnd(doc));
            }
        }
        return layoutLine2(doc, charStyle, paraStyle, shapeStyle, element, contextA, contextB, originX, spaceAbove, limitX, spaceBelow, breakable, flags, -1L, -1L, offset, null);
    }

}
