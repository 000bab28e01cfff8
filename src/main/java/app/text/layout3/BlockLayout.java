/*
 * Lines up a run's child layout items along a shared axis, sizes this block to fit them, paints it
 * inside a clip and routes hit tests and caret queries to its children. alignContent picks one of
 * four measuring passes from the alignment code and the char style's endOffset. Each pass sets
 * this node's baseline or maxAscent, then its width and height, and shifts the children and an
 * optional TextObject. A second step then places the TextObject against the first child. paint
 * narrows the graphics clip, widened by the parent's border and padding when the parent has type
 * 3, renders, and restores the clip. hitTest and getCaretBounds move coordinates between this node
 * and its children.
 */
package app.text.layout3;

import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.document.view.layout.LayoutItem;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.FrameBorder;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A layout node of type 2 whose indent, spacing and columnIndex are held only through the
 * accessors at the end of the class.
 */
public class BlockLayout extends LayoutNode {

    private float indent;

    private float spacing;

    /**
     * Stays -1 until setColumnIndex assigns a column.
     */
    private int columnIndex = -1;

    public BlockLayout(TextRun textRun) {
        super(textRun);
    }

    @Override
    public short getType() {
        // The paint pass tests its parent for type 3, which is a different kind of node from this
        // one.
        return 2;
    }

    @Override
    public Object copy() {
        // The copy shares the same run, and copyTo then carries the inherited state onto it.
        BlockLayout copy = new BlockLayout(run);
        copyTo(copy);
        return copy;
    }

    @Override
    public void release() {
        // Gives the node back to smallCache only when visible is false, then sets visible to true,
        // so a second release in a row does nothing.
        if (!visible) {
            DrawObjectFactory.smallCache.giveBack(this);
            visible = true;
        }
    }

    public void alignContent(CharStyle charStyle, ParaStyle paraStyle,
                             ShapeStyle shapeStyle, TextObject textObject, float globalHeight, short alignHorizontal, boolean isLast) {
        // Alignment codes other than 0 and 1 take the sideways path: the vertical-top pass when
        // endOffset is 1, else layoutHorizontalStart, then alignSideways. Codes 0 and 1 take the
        // vertical-bottom pass or layoutHorizontal, then alignHorizontal. For example, code 2 with
        // endOffset 1 runs layoutVerticalTop and then alignSideways.
        if (alignHorizontal != 0
                && alignHorizontal != 1) {
            // A null charStyle always falls to the else branch.
            if (charStyle != null
                    && charStyle.endOffset == 1) {
                layoutVerticalTop(textObject, charStyle, paraStyle, shapeStyle,
                        false);
            } else {
                layoutHorizontalStart(shapeStyle, textObject);
            }
            alignSideways(shapeStyle, textObject);
        } else {
            if (charStyle != null
                    && charStyle.endOffset == 1) {
                layoutVerticalBottom(textObject, charStyle, paraStyle,
                        shapeStyle, true);
            } else {
                layoutHorizontal(paraStyle, shapeStyle, textObject,
                        alignHorizontal);
            }
            alignHorizontal(paraStyle, shapeStyle, textObject, alignHorizontal);
        }
    }

    public void layoutVerticalTop(TextObject textObject, CharStyle charStyle,
                                  ParaStyle paraStyle, ShapeStyle shapeStyle, boolean globalHeight) {
        // left collects the largest room any child needs above the axis, and right the largest
        // room below it.
        float left = 0f;
        float right = 0f;
        LayoutItem child = getFirstChild();
        // The walk stops at the first child that is not a LayoutNode, so children after it are
        // neither measured nor moved.
        while (child instanceof LayoutNode) {
            // Example: child A with baseline 10, paddingTop 2, height 14 and paddingBottom 1 gives
            // left 12 and right 5. Child B with baseline 8, height 20 and no padding raises right
            // to 12, so the baseline is 12 and the height is 24.
            left = Math.max(left, ((LayoutNode) child).getBaseline() + child.getPaddingTop());
            right = Math.max(right,
                    child.getHeight() - ((LayoutNode) child).getBaseline() + child.getPaddingBottom());
            child = child.getNext();
        }

        setBaseline(left);
        height = left + right;

        LayoutItem node = getFirstChild();
        while (node instanceof LayoutNode) {
            // Offsets each child by the gap between the shared axis and its own baseline, which is
            // 2 for A and 4 for B in the example above.
            node.setMarginLeft(left - ((LayoutNode) node).getBaseline());
            node = node.getNext();
        }
        if (textObject != null) {
            textObject.setMarginLeft(textObject.getY() - textObject.getPaddingTop());
            // The TextObject's axis is the shared left value less its own spacing and indent, and
            // it is then added to its Y.
            float axis = left - textObject.getSpacing()
                    - textObject.getIndent();
            textObject.setMarginLeft(textObject.getY() + axis);
        }
        // With shapeType 0 the last child gives the right edge, otherwise the first child does;
        // the width ends at that child's x plus its width.
        LayoutItem firstChild = (shapeStyle.shapeType == 0) ? getLastChild() : getFirstChild();
        if (firstChild != null) {
            width = firstChild.getX() + firstChild.getWidth();
        }
    }

    public void layoutVerticalBottom(TextObject textObject, CharStyle charStyle,
                                     ParaStyle paraStyle, ShapeStyle shapeStyle, boolean globalWidth) {
        float left = 0f;
        float right = 0f;
        LayoutItem child = getFirstChild();
        while (child instanceof LayoutNode) {
            // Writing mode 2 counts baseline plus left padding on the left side. Every other mode
            // swaps the sides, so the baseline is measured from the right and the axis becomes
            // right instead of left.
            if (paraStyle.writingMode == 2) {
                left = Math.max(left, ((LayoutNode) child).getBaseline() + child.getPaddingLeft());
                right = Math.max(right,
                        child.getWidth() - ((LayoutNode) child).getBaseline() + child.getPaddingRight());
            } else {
                right = Math.max(right, ((LayoutNode) child).getBaseline() + child.getPaddingLeft());
                left = Math.max(left,
                        child.getWidth() - ((LayoutNode) child).getBaseline() + child.getPaddingRight());
            }
            child = child.getNext();
        }
        float axis = paraStyle.writingMode == 2 ? left
                : right;
        // Width is the sum of the two sides, the horizontal mirror of the height in
        // layoutVerticalTop.
        width = left + right;
        setBaseline(axis);

        LayoutItem node = getFirstChild();
        while (node instanceof LayoutNode) {
            // Offsets each child's top margin so that its baseline lands on the shared axis.
            node.setMarginTop(axis - ((LayoutNode) node).getBaseline());
            node = node.getNext();
        }
        if (textObject != null) {
            textObject.setMarginTop(textObject.getX() - textObject.getPaddingLeft());
            float header;
            if (paraStyle.writingMode == 2) {
                // Mode 2 subtracts the TextObject's spacing from the axis, while other modes add
                // it. The indent is subtracted in both cases.
                header = axis - textObject.getSpacing() - textObject.getIndent();
            } else {
                header = axis + textObject.getSpacing() - textObject.getIndent();
            }
            textObject.setMarginTop(textObject.getX() + header);
        }
        // The child choice is the opposite of layoutVerticalTop: the first child when shapeType is
        // 0, the last otherwise.
        LayoutItem firstChild = (shapeStyle.shapeType == 0) ? getFirstChild() : getLastChild();
        if (firstChild != null) {
            height = firstChild.getY() + firstChild.getHeight();
        }
    }

    private void layoutHorizontalStart(ShapeStyle shapeStyle,
                                       TextObject textObject) {
        getFirstChild();
        maxAscent = 0f;
        height = 0f;
        LayoutItem firstChild = getFirstChild();
        // Every child is cast to LayoutNode here, so a child of any other kind raises
        // ClassCastException, unlike the vertical passes, which just stop there.
        while (firstChild != null) {
            float value = ((LayoutNode) firstChild).getMaxTop() + firstChild.getPaddingTop();
            if (value > maxAscent) {
                maxAscent = value;
            }
            // height first holds the largest extent below the ascent line, and maxAscent is added
            // after the loop. Example: A with maxTop 10, paddingTop 2 and size 20 gives value 12
            // and below 8. B with maxTop 6 and size 18 gives value 6 and below 12, so maxAscent is
            // 12 and height is 24.
            float temp = firstChild.sizeAlong((byte) 1) - value;
            if (temp > height) {
                height = temp;
            }
            firstChild = firstChild.getNext();
        }
        height += maxAscent;

        // A zero maxAscent skips all shifting and leaves the children and the TextObject where
        // they are.
        if (maxAscent == 0f) {
        } else {
            float shift;
            LayoutItem element = getFirstChild();
            boolean this4TextObject=true;
            while (element != null) {
                // Shift brings each child's top up to maxAscent. In the example A shifts by 0 and
                // B by 6, giving B paddingTop 6 and a marginLeft of Y+6.
                shift = maxAscent - ((LayoutNode) element).getMaxTop()
                        - element.getPaddingTop();
                float newPadding=element.getPaddingTop()+ shift;
                element.setPaddingTop(newPadding);
                element.setMarginLeft(element.getY() + shift);
                // The TextObject moves once, by the first child's shift only.
                if (this4TextObject) {
                    if (textObject != null) {
                        textObject.setPaddingTop(textObject.getPaddingTop()
                                + shift);
                        textObject.setMarginLeft(textObject.getY() + shift);
                    }
                    this4TextObject = false;
                }
                element = element.getNext();
            }
        }
        LayoutItem firstChild1 = (shapeStyle.shapeType == 0) ? getLastChild() : getFirstChild();
        if (firstChild1 != null) {
            width = firstChild1.getX() + firstChild1.getWidth();
        }
    }

    private void alignSideways(ShapeStyle shapeStyle, TextObject textObject) {
        if (textObject != null) {
            LayoutItem last = getFirstChild();
            if (shapeStyle.shapeType == 0) {
                // With shapeType 0 the TextObject sits its own extent before this node's x. With a
                // first child present (held in last) it is then moved by that child's x.
                textObject.setMarginTop(-textObject.getExtent((byte) 0) + getX());
                if (last != null) {
                    textObject.setMarginTop(textObject.getX() + last.getX());
                }
            } else {
                // For other shape types the TextObject starts after its left padding and, with a
                // child, is moved past the first child's right edge.
                textObject.setMarginTop(textObject.getPaddingLeft() + getX());
                if (last != null) {
                    textObject.setMarginTop(textObject.getX() + last.getX() + last.getWidth());
                }
            }
        }
    }

    private void layoutHorizontal(ParaStyle paraStyle, ShapeStyle shapeStyle,
                                  TextObject textObject, short alignHorizontal) {
        getFirstChild();
        maxAscent = 0f;
        width = 0f;
        LayoutItem firstChild = getFirstChild();
        // Code 0 measures against left padding, and any other code that reaches here (1) measures
        // against right padding.
        boolean left = alignHorizontal == 0;
        while (firstChild != null) {
            float temp = ((LayoutNode) firstChild).getMaxTop()
                    + (left ? firstChild.getPaddingLeft()
                    : firstChild.getPaddingRight());
            if (temp > maxAscent) {
                maxAscent = temp;
            }
            // width gathers the largest extent past the ascent and gets maxAscent added
            // afterwards, as height does in layoutHorizontalStart.
            float value = firstChild.sizeAlong((byte) 0) - temp;
            if (value > width) {
                width = value;
            }
            firstChild = firstChild.getNext();
        }
        width += maxAscent;

        float shift;
        firstChild = getFirstChild();
        boolean this4TextObject = true;
        float newPadding;
        // The right-aligned branch runs even when maxAscent is 0; only the left branch skips the
        // shift loop in that case.
        if (!left) {
            while (firstChild != null) {
                shift = maxAscent - ((LayoutNode) firstChild).getMaxTop()
                        - firstChild.getPaddingRight();
                newPadding = firstChild.getPaddingRight() + shift;
                firstChild.setPaddingRight(newPadding);
                // Places each child against the right end. Example: width 30, child width 10 and
                // new paddingRight 6 give position 14, which is written to both marginTop and
                // paddingLeft.
                float position = width - firstChild.getPaddingRight()
                        - firstChild.getWidth();
                firstChild.setMarginTop(position);
                firstChild.setPaddingLeft(position);
                // As in layoutHorizontalStart, the TextObject moves only with the first child's
                // shift.
                if (this4TextObject) {
                    if (textObject != null) {
                        textObject.setPaddingRight(textObject.getPaddingRight()
                                + shift);
                        position = width - textObject.getPaddingRight()
                                - textObject.getWidth();
                        textObject.setMarginTop(position);
                        textObject.setPaddingLeft(position);
                    }
                    this4TextObject = false;
                }
                firstChild = firstChild.getNext();
            }
        } else {
            if (maxAscent == 0f) {
            } else {
                while (firstChild != null) {
                    shift = maxAscent - ((LayoutNode) firstChild).getMaxTop()
                            - firstChild.getPaddingLeft();
                    newPadding = firstChild.getPaddingLeft() + shift;
                    firstChild.setPaddingLeft(newPadding);
                    firstChild.setMarginTop(firstChild.getX() + shift);
                    if (this4TextObject) {
                        if (textObject != null) {
                            textObject.setPaddingLeft(textObject.getPaddingLeft()
                                    + shift);
                            textObject.setMarginTop(textObject.getX() + shift);
                        }
                        this4TextObject = false;
                    }
                    firstChild = firstChild.getNext();
                }
            }
        }
        // Height comes from the first child for left alignment and from the last child otherwise.
        LayoutItem firstChild2x = left ? getFirstChild()
                : getLastChild();
        if (firstChild2x != null) {
            height = firstChild2x.getY() + firstChild2x.getHeight();
        }
    }

    private void alignHorizontal(ParaStyle paraStyle, ShapeStyle shapeStyle,
                                 TextObject textObject, short alignHorizontal) {
        if (textObject != null) {
            LayoutItem firstChild = getFirstChild();

            // Code 1 or writing mode 7 picks the first placement. With shapeType 0 the TextObject
            // sits its extent before this node's y, and otherwise it sits below the first child.
            // The else branch swaps the two placements.
            if (alignHorizontal == 1
                    || paraStyle.writingMode == 7) {
                if (shapeStyle.shapeType == 0) {
                    textObject
                            .setMarginLeft(-textObject.getExtent((byte) 1) + getY());
                    if (firstChild != null) {
                        textObject.setMarginLeft(textObject.getY() + firstChild.getY());
                    }
                } else {
                    textObject.setMarginLeft(textObject.getPaddingTop() + getY());
                    if (firstChild != null) {
                        textObject.setMarginLeft(textObject.getY() + firstChild.getY()
                                + firstChild.getHeight());
                    }
                }
            } else {
                if (shapeStyle.shapeType == 0) {
                    textObject.setMarginLeft(textObject.getPaddingTop() + getY());
                    if (firstChild != null) {
                        textObject.setMarginLeft(textObject.getY() + firstChild.getY()
                                + firstChild.getHeight());
                    }
                } else {
                    textObject
                            .setMarginLeft(-textObject.getExtent((byte) 1) + getY());
                    if (firstChild != null) {
                        textObject.setMarginLeft(textObject.getY() + firstChild.getY());
                    }
                }
            }
        }
    }

    @Override
    public void paint(FontConfig g, LayoutParams renderParams, float x,
                      float y, float zoom) {
        java.awt.Shape clip = g.getClip();

        LayoutItem parentNode;
        Container2 page;
        DocumentModel document;

        // Directions other than 0 and 1 clip horizontally, and 0 and 1 clip vertically. In both
        // cases the clip is narrowed only while a cached coordinate is negative or the node is
        // dirty.
        if (direction != 0
                && direction != 1) {

            boolean leftBorder = false;
            boolean rightBorder = false;
            if ((cachedVX < 0f) || (cachedVY < 0f) || dirty) {
                page = getPageInfo();
                document = getDocument();

                // Clipping needs a document, a page and a geometry in mode 0. Without them the
                // node renders under the unchanged clip.
                if ((document != null) && (page != null)
                        && (page.getGeometry() != null)
                        && (page.getGeometry().mode == 0)) {
                    Rectangle bound = clip.getBounds();
                    float leftBorderWidth = 0f;

                    float rightBorderWidth = 0f;
                    if (((parentNode = getParent()) != null)
                            && (parentNode.getType() == 3)) {
                        // sideFlag 0 marks the start edge, and an end position equal to the
                        // document's last offset marks the end edge.
                        leftBorder = sideFlag == 0;
                        rightBorder = endPosition(document) == lastOffset(document);

                        if (leftBorder || rightBorder) {
                            FrameBorder decoration = (FrameBorder) parentNode.getDecoration();

                            short align = parentNode.getAlignment();

                            // The parent's alignment decides which side each edge falls on: with
                            // align 0 the start uses the left border and the end the right, and
                            // align 1 swaps them. The border size, its fixed part and the parent's
                            // padding are added together.
                            if (((leftBorder) && (align == 0))
                                    || ((rightBorder) && (align == 1))) {
                                leftBorderWidth = (decoration != null) ? decoration
                                        .getLeftSize() + decoration.fixedTop
                                        : 0f;
                                leftBorderWidth += parentNode.getPaddingLeft();

                            }

                            if (((leftBorder) && (align == 1))
                                    || ((rightBorder) && (align == 0))) {
                                rightBorderWidth = (decoration != null) ? decoration
                                        .getRightSize() + decoration.fixedBottom
                                        : 0f;
                                rightBorderWidth += parentNode.getPaddingRight();
                            }
                        }

                    }

                    // Example: x 10, position 5, left border 3 and zoom 2 give tempX 24. That
                    // rounds to 24 and is pulled back to 23, leaving px 1.
                    float position = positionAlong((byte) 0);
                    float tempX = x + position - leftBorderWidth;
                    tempX *= zoom;
                    int newX = (int) (tempX + 0.5f);
                    newX--;
                    float px = tempX - newX;

                    // tempWidth is the scaled right edge, not a width. With extent 20 and no right
                    // border it is 70, so the clip width is (int)(70-24+1+0.5)+2 = 49, running
                    // from 23 to 72.
                    float tempWidth = x + position + getExtent((byte) 0)
                            + rightBorderWidth;
                    tempWidth *= zoom;

                    // The clip is skipped only when the page kind is 18 and the graphics is a
                    // PooledGraphics.
                    if ((page.kind() != 18)
                            || (!(g instanceof PooledGraphics))) {
                        g.clipRect(newX, bound.y, (int) (tempWidth - tempX
                                + px + 0.5f) + 2, bound.height);
                    }
                }

            }
        } else if ((cachedHX < 0f) || (cachedHY < 0f) || dirty) {
            page = getPageInfo();
            document = getDocument();
            if ((document == null) || (page == null)
                    || (page.getGeometry() == null)
                    || (page.getGeometry().mode != 0)) {
            } else {
                float topBorderWidth = 0f;

                float bottomBorderWidth = 0f;
                if (((parentNode = getParent()) != null)
                        && (parentNode.getType() == 3)) {
                    // In this direction the start edge always takes the top border and the end
                    // edge the bottom border, whatever the parent's alignment.
                    boolean topBorder = sideFlag == 0;
                    boolean bottomBorder = endPosition(document) == lastOffset(document);

                    if (topBorder || bottomBorder) {
                        FrameBorder decoration = (FrameBorder) parentNode.getDecoration();

                        if (topBorder) {
                            topBorderWidth = (decoration != null) ? decoration.getTopSize()
                                    + decoration.fixedLeft
                                    : 0f;
                            topBorderWidth += parentNode.getPaddingTop();

                        }

                        if (bottomBorder) {
                            bottomBorderWidth = (decoration != null) ? decoration
                                    .getBottomSize() + decoration.fixedRight
                                    : 0f;
                            bottomBorderWidth += parentNode.getPaddingBottom();
                        }
                    }

                }

                Rectangle bound = clip.getBounds();

                float position = positionAlong((byte) 1);
                float tempY = y + position - topBorderWidth;
                tempY *= zoom;
                // Here newY is not pulled back; instead the clip starts one pixel above it.
                // Example: y 0, position 10, top border 2 and zoom 1.5 give tempY 12, newY 12 and
                // a clip top of 11.
                int newY = (int) (tempY + 0.5f);
                float py = tempY - newY;

                float tempHeight = y + position
                        + getExtent((byte) 1) + bottomBorderWidth;
                tempHeight *= zoom;
                if ((page.kind() != 18)
                        || (!(g instanceof PooledGraphics))) {
                    g.clipRect(bound.x, newY - 1, bound.width, (int) (tempHeight - tempY + py + 0.5f) + 2);
                }
            }
        }

        // Rendering always happens, clipped or not. Restoring the saved clip afterwards keeps the
        // narrowing from reaching later painting.
        render(g, renderParams, x, y, zoom);

        g.setClip(clip);
    }

    @Override
    public long hitTest(float x, float y, boolean path[], boolean vertical) {
        // tempY holds the local x and tempX the local y, and they are swapped back when passed to
        // the child.
        float tempY = x - this.x;
        float tempX = y - this.y;

        float column;

        float column2 = width;
        float row2 = height;

        LayoutItem node = null;
        float d1;
        float d2;

        LayoutItem first;
        if (direction == 0
                || direction == 1) {
            // Points before the start pick the first child, and points past the width pick the
            // last.
            if (tempY <= 0f) {
                first = getFirstChild();
            } else if (tempY > column2) {
                first = getLastChild();
            } else {
                first = getFirstChild();
                float lastRight = 0f;
                float lastLeft = 0f;
                column = 0f;

                while (first != null) {
                    lastRight = first.getX();
                    column = lastRight + first.getWidth();
                    node = first.getNext();

                    // A point strictly inside a child's span selects it. A point in the gap before
                    // the next child goes to the nearer of the two, and ties go to the earlier
                    // one.
                    if ((tempY < column) && (tempY > lastRight)) {
                        break;
                    }
                    if (node != null) {
                        // Example: a child spans 0 to 10 and the next starts at 14. Point 11 gives
                        // d2 1 and d1 3, so it stays with the first; point 13 gives d2 3 and d1 1,
                        // so it moves to the next.
                        d1 = node.getX() - tempY;
                        d2 = tempY - column;

                        if ((d2 >= 0f) && (d1 >= 0f)) {
                            if (d2 <= d1) {
                                break;
                            }

                            first = node;
                            break;
                        }
                    }

                    first = node;
                }

                first = (first != null) ? first : getLastChild();
            }
        } else if (direction != 2) {
            if (tempX <= 0f) {
                first = getLastChild();
            } else if (tempX > row2) {
                first = getFirstChild();
            } else {
                first = getLastChild();
                float lastBottom = 0f;
                float lastTop = 0f;
                column = 0f;

                while (first != null) {
                    lastTop = first.getY();
                    column = lastTop + first.getHeight();
                    node = first.getPrev();

                    if ((tempX < column) && (tempX > lastTop)) {
                        break;
                    }
                    if (node != null) {
                        // The gap test expects the previous child to start below the current
                        // child's bottom, since d1 counts down to the previous child's top.
                        d1 = node.getY() - tempX;
                        d2 = tempX - column;

                        if ((d2 >= 0f) && (d1 >= 0f)) {
                            if (d2 <= d1) {
                                break;
                            }

                            first = node;
                            break;
                        }
                    }

                    first = node;
                }
            }

            first = (first != null) ? first : getLastChild();
        } else {
            // Direction 2 scans the children top to bottom by y, with the same inside and
            // nearest-gap rules as the direction 0 and 1 scan.
            if (tempX <= 0f) {
                first = getFirstChild();
            } else if (tempX > row2) {
                first = getLastChild();
            } else {
                first = getFirstChild();
                float lastTop = 0f;
                float lastBottom = 0f;
                column = 0f;

                while (first != null) {
                    lastTop = first.getY();
                    column = lastTop + first.getHeight();
                    node = first.getNext();

                    if ((tempX < column) && (tempX > lastTop)) {
                        break;
                    }
                    if (node != null) {
                        d1 = node.getY() - tempX;
                        d2 = tempX - column;

                        if ((d2 >= 0f) && (d1 >= 0f)) {
                            if (d2 <= d1) {
                                break;
                            }

                            first = node;
                            break;
                        }
                    }

                    first = node;
                }
            }

            first = (first != null) ? first : getLastChild();
        }

        // With no children the result is 0.
        return (first != null) ? first.hitTest(tempY, tempX, path, vertical) : (0L);
    }

    @Override
    public Bounds getCaretBounds(long offset, boolean end, Bounds bounds) {
        // findAtDeep picks the child holding the offset. When it finds none, or the child returns
        // null, the caller's bounds come back untouched.
        LayoutItem node = findAtDeep(offset, end);
        if (node == null) {
            return bounds;
        }
        Bounds result = node.getCaretBounds(offset, end, bounds);
        if (result == null) {
            return bounds;
        }
        // Shifts the child's caret box by this node's position, so it is no longer relative to
        // this block.
        result.x += this.x;
        result.y += this.y;

        return result;
    }

    /**
     * Plain setter; changing the indent does not re-run any layout pass here.
     */
    public void setIndent(float indent) {
        this.indent = indent;
    }

    public float getIndent() {
        return indent;
    }

    public float getSpacing() {
        return spacing;
    }

    /**
     * Plain setter; the layout passes read spacing from the TextObject, not from this field.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Plain setter; -1 is the starting value until it is called.
     */
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }
}
