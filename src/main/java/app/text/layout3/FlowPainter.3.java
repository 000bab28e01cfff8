package app.text.layout3;

import java.util.Vector;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.FlagUtil;
import app.doc.model.DocumentModel;
import app.render.tree.node.LayoutNode;
import app.draw.pattern.PooledFrameBorder;
import app.style2.TextEditUtil;

public class FlowPainter {

    private static LayoutNode fitLine2(DocumentModel model, CharStyle charRange,
            ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement line,
            Vector buffer, Vector children, float leftMargin, float topY,
            float bottomY, float rightMargin, long startOffset, boolean checkBorder, int flags) {
        LayoutNode lastChild = line.getLastChild();
        if (!line.isClosed() && !(line.getHeight() <= 0.0F) && lastChild != null
                && (line.getContentStart(model) >= charRange.endTime
                    || line.getContentEnd(model) <= charRange.startTime)
                && line.getEndOffset(model) == lastChild.getEndOffset(model)
                && shapeStyle.startTime == -1L
                && ((RunNode) line.getFirstChild()).getFrame() == null) {
            if (line.getPoolHolder() == null) {
                PooledHolder holder = PooledHolder.obtain(line);
                LayoutElement.sharedCache.register(holder);
                line.setPoolHolder(holder);
            }
            line.getPoolHolder().beginUpdate();
            line.setLaidOut(false);
            PooledFrameBorder border = (PooledFrameBorder) line.getDecoration();
            line.setX(topY + line.getBaseX() + (border != null ? border.getInsetStart() + border.paddingStart : 0.0F));
            float lineExtent = line.getExtent((byte) 1);
            float shift = lineExtent - line.getMarginRight();
            if (line.getEndOffset(model) < line.getContentEnd(model) && line.borderDecor != null) {
                lineExtent -= line.borderDecor.width;
            }
            LayoutElement nextLine = (LayoutElement) line.getLinkedNode();
            LayoutNode tail = lastChild;
            boolean forceChild = FlagUtil.isBitSet(flags, 4);
            if (rightMargin - lineExtent >= 0.0F) {
                // Pull children up from the following lines while there is room left
                float remaining = rightMargin - lineExtent;
                while (nextLine != null && remaining > 0.0F) {
                    char lastChar = model.charAt(line.getEndOffset(model) - 1L);
                    if (lastChar == '\u000f' || lastChar == '\u000e' || lastChar == '\f') {
                        break;
                    }
                    LayoutNode child = nextLine.getFirstChild();
                    float totalWidth = 0.0F;
                    while (child != null) {
                        float childWidth = child.getExtent((byte) 1);
                        remaining -= childWidth;
                        if (!(remaining + child.getMarginRight() >= 0.0F)) {
                            break;
                        }
                        child.setX(child.getX() + shift);
                        LayoutNode next = child.getNext();
                        insertNodeAfter(line, tail, child);
                        tail = child;
                        totalWidth += childWidth;
                        nextLine.setFirstChild(next);
                        if (next != null) {
                            next.setPrevious(null);
                            child = next;
                            continue;
                        }
                        LayoutNode emptiedLine = nextLine;
                        nextLine = (LayoutElement) nextLine.getLinkedNode();
                        line.setLinkedNode(nextLine);
                        shift += totalWidth;
                        emptiedLine.clearChildren();
                        child = null;
                    }
                    if (totalWidth != 0.0F) {
                        line.setWidth(line.getWidth() + totalWidth);
                        if (child != null) {
                            nextLine.setWidth(nextLine.getWidth() - totalWidth);
                            nextLine.setStartOffset(child.getStartOffset(model), model);
                            for (; child != null; child = child.getNext()) {
                                child.setX(child.getX() - totalWidth);
                            }
                        }
                        continue;
                    }
                    if (nextLine.getFirstChild() == null) {
                        break;
                    }
                }
            } else if (rightMargin - shift < 0.0F) {
                // Push trailing children down to the next line until the line fits
                float verticalOverflow = rightMargin - shift;
                float totalSnip = 0.0F;
                LayoutNode splitTail = null;
                while (lastChild != null) {
                    float deduction = lastChild.getExtent((byte) 1);
                    verticalOverflow += deduction;
                    totalSnip += deduction;
                    if (verticalOverflow - deduction + lastChild.getMarginRight() >= 0.0F
                            || forceChild && lastChild.getPrevious() == null) {
                        splitTail = lastChild.getNext();
                        break;
                    }
                    forceChild = false;
                    splitTail = lastChild;
                    lastChild = lastChild.getPrevious();
                    if (verticalOverflow >= 0.0F) {
                        break;
                    }
                }
                if (splitTail == null) {
                    line.getPoolHolder().endUpdate();
                    return nextLine;
                }
                if (lastChild == null) {
                    line.getPoolHolder().endUpdate();
                    return line;
                }
                line.setWidth(line.getWidth() - totalSnip);
                lastChild.setNext(null);
                splitTail.setPrevious(null);
                LayoutNode child = splitTail;
                LayoutNode chainCursor;
                if (nextLine != null) {
                    nextLine.setWidth(nextLine.getWidth() + totalSnip);
                    chainCursor = nextLine.getFirstChild();
                    nextLine.setFirstChild(child);
                    nextLine.setStartOffset(child.getStartOffset(model), model);
                } else {
                    nextLine = (LayoutElement) DrawObjectFactory.createFromType(line.getModel(), (short) 4, null);
                    if (nextLine.getPoolHolder() == null) {
                        PooledHolder holder = PooledHolder.obtain(nextLine);
                        LayoutElement.sharedCache.register(holder);
                        nextLine.setPoolHolder(holder);
                    }
                    nextLine.getPoolHolder().beginUpdate();
                    line.setLinkedNode(nextLine);
                    nextLine.setParent(line.getParent());
                    nextLine.setMarginLeft(line.getMarginLeft());
                    nextLine.setMarginTop(line.getMarginTop());
                    nextLine.setMarginRight(line.getMarginRight());
                    nextLine.setStartX(nextLine.getMarginLeft());
                    line.setMarginRight(0.0F);
                    nextLine.setStartOffset(child.getStartOffset(model), model);
                    nextLine.setFirstChild(child);
                    nextLine.setSize(line.getHeight(), totalSnip);
                    chainCursor = null;
                    nextLine.getPoolHolder().endUpdate();
                }
                float lastChildRightBound = 0.0F;
                while (child != null) {
                    child.setX(child.getBaseX() + lastChildRightBound);
                    lastChildRightBound += child.getExtent((byte) 1);
                    child.setParent(nextLine);
                    if (child.getNext() == null && chainCursor != null) {
                        child.setNext(chainCursor);
                        chainCursor.setPrevious(child);
                        child = chainCursor;
                        chainCursor = null;
                        continue;
                    }
                    child = child.getNext();
                }
            }
            line.getPoolHolder().endUpdate();
            return nextLine;
        }

        long lineStart = line.getStartOffset(model);
        long kindBits = TextEditUtil.getKindBits(lineStart);
        if (kindBits != 0x1000000000000000L && kindBits != 0x2000000000000000L) {
            Anchor anchor = LayoutUtils.findAncestorByType(line);
            if (anchor != null) {
                anchor.invalidate(model, lineStart, line.getEndOffset(model));
            }
        }

        return layoutLine4(model, charRange, paraStyle, shapeStyle, line, buffer, children,
                           leftMargin, topY, bottomY, rightMargin, checkBorder, flags,
                           -1L, -1L, startOffset, null);
    }

}
