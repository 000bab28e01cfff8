package app.contentcontrol;

import app.api.core.layout.LayoutNode;
import app.api.core.model.DocumentModel;
import app.api.text.layout.BlockNode;
import app.doc.util.TextEditor;
import app.draw.pattern.PooledFrameBorder;
import app.editor.input.DocumentViewUtils;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.constants2.GlyphSpacing;
import app.border2.TableHelper;
import java.awt.geom.GeneralPath;

/**
 * Computes the outline drawn around a content control. The shape is built from the layout tree
 * alone, so every edge follows the current row and node geometry and is recomputed on each call.
 */
public class BorderPainter {

    // Builds the outline of the border around the rows between startRow and endRow.
    private static GeneralPath buildBorderPath(GeneralPath path, DocumentModel model, TextEditor editor,
            ShapeElement shape, int stopType, LayoutNode startDecoration, LayoutNode startFrame,
            LayoutNode prevSibling, LayoutNode nextSibling, LayoutNode startRow, LayoutNode endRow,
            LayoutNode startLayoutNode, LayoutNode endLayoutNode, LayoutNode startCell, LayoutNode endCell,
            float originX, float originY, boolean addFirstOffset) {
        // Horizontal positions come from two ancestor chains. The frame chain starts at startFrame
        // and the layout chain starts at startLayoutNode's parent, and both stop below the first
        // ancestor whose type equals stopType.
        float layoutX = originX;
        float frameX = originX;
        float frameY = originY;
        // add the offsets of the ancestors below the node of the given type
        for (; startFrame != null && startFrame.getType() != stopType; startFrame = startFrame.getParent()) {
            // When startFrame is null or already has stopType, this loop runs zero times and
            // frameX and frameY stay at the origin.
            frameX += startFrame.getX();
            frameY += startFrame.getY();
        }
        // Only x is summed for the layout chain. Vertical placement uses frameY from the other
        // chain.
        for (LayoutNode ancestor = startLayoutNode.getParent(); ancestor != null && ancestor.getType() != stopType;
                ancestor = ancestor.getParent()) {
            layoutX += ancestor.getX();
        }
        // A negative x on the start node pulls the left edge further left. A positive x is added
        // only by the table case below, so ordinary indentation does not shift the box.
        if (startLayoutNode.getX() < 0.0F) {
            layoutX += startLayoutNode.getX();
        }
        // prevSibling is dereferenced here before the null check further down, so a null
        // prevSibling fails at this point and not in that check.
        if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model)) && addFirstOffset
                && startLayoutNode.getX() > 0.0F && endLayoutNode.getX() == startLayoutNode.getX()) {
            layoutX += startLayoutNode.getX();
        }
        // The outline starts 4 units left of the content, and widths get 6 added. That leaves a
        // 2-unit margin on the right beyond the left margin. Example: content at x 100 with width
        // 50 gives an outline from 96 to 152.
        float left = layoutX - 4.0F;
        // Extent 0 is taken as horizontal and extent 1 as vertical throughout. The larger of
        // extent and width is used so that content drawn past the node's width stays inside the
        // box.
        float boxWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
        // emptyTail reports whether the text after nextSibling, up to the end of the paragraph
        // holding the range start, is empty. It decides whether the last line closes at
        // nextSibling's right edge or at the full box width.
        boolean emptyTail = isEmptyRange(editor, nextSibling.getEndOffset(model) - 1L,
                model.getParagraphAt(shape.getRangeStart(model)).getEnd(model) - 1L);
        // inTable is 1 only when the range starts inside a table and layout mode is not 1. Mode 1
        // in a table is handled as a tight cell box with no 2-unit bottom padding.
        int inTable = TableHelper.hasTableAt(model, shape.getRangeStart(model)) && shape.getLayoutMode() != 1 ? 1 : 0;
        // If any anchor or its parent row is missing, the path is returned unchanged, with no
        // segments added.
        if (prevSibling != null && nextSibling != null && prevSibling.getParent() != null
                && nextSibling.getParent() != null && startLayoutNode != null && endLayoutNode != null) {
            // Mode 2 draws one rectangle spanning every row from startRow through endRow, using
            // the width of the rows' parent.
            if (shape.getLayoutMode() == 2) {
                LayoutNode row = startRow;
                float top = frameY - (row.getSpaceBefore() + row.getSpaceAfter());
                float innerLeft = frameX - 4.0F;
                LayoutNode rowParent = row.getParent();
                float height = 0.0F;
                float width = rowParent.getWidth() + 6.0F;
                // endRow must be reachable from startRow by getNext. If it is not, the loop sums
                // every remaining row until null, and the endRow addition after the loop still
                // runs.
                for (; row != null && row != endRow; row = row.getNext()) {
                    height += row.getExtent((byte) 1);
                }
                // endRow's own height is added after the loop because the loop stops just before
                // it.
                float totalHeight = height + endRow.getExtent((byte) 1);
                path.moveTo(left, top);
                path.lineTo(left + width, top);
                path.lineTo(left + width, top + totalHeight);
                path.lineTo(left, top + totalHeight);
                path.lineTo(left, top);
            } else if (startRow == endRow) {
                LayoutNode firstRow = prevSibling.getParent();
                float height;
                // Row types 1 and 28 take their height and top shift from prevSibling's parent.
                // The other types use their own space-before, except type 2, which keeps its
                // space-before in the height.
                if (startRow.getType() != 1 && startRow.getType() != 28) {
                    if (firstRow != startRow) {
                        frameY -= firstRow.getSpaceBefore();
                    }
                    if (startRow.getType() == 2) {
                        height = firstRow.getExtent((byte) 1);
                    } else {
                        height = startRow.getExtent((byte) 1);
                        frameY -= startRow.getSpaceBefore();
                    }
                } else {
                    frameY -= firstRow.getSpaceBefore();
                    height = firstRow.getExtent((byte) 1);
                }
                LayoutNode row = startRow;
                float nextWidth = nextSibling.getWidth();
                float innerLeft = frameX - 4.0F;
                // A type-2 parent's space-before is added back here. The first-row branch below
                // may subtract it again, so for a first row the two adjustments cancel.
                if (row.getParent().getType() == 2) {
                    frameY += row.getParent().getSpaceBefore();
                }
                // In the first row of its parent, the parent's space-before is moved from the top
                // into the height, so the box covers the gap above the line. The one exception is
                // the mode-1 table case, which measures the bare row.
                if (row.getPrevious() == null
                        && (!TableHelper.hasTableAt(model, shape.getRangeStart(model)) || shape.getLayoutMode() != 1)) {
                    frameY -= row.getParent().getSpaceBefore();
                    height += startLayoutNode.getSpaceBefore();
                }
                // In the last row, the parent's space-after is added so the box reaches the bottom
                // of the block.
                if (row.getNext() == null) {
                    height += row.getParent().getSpaceAfter();
                }
                // Outside tables, 2 units of bottom padding are added, matching the 2-unit
                // asymmetry in the horizontal margins.
                if (inTable == 0) {
                    height += 2.0F;
                }
                float width = nextWidth + 6.0F;
                // For row type 40, width depends on where the siblings sit. When prevSibling's
                // grandparent is type 41, the whole row is used. When both siblings share a
                // parent, the span runs from prevSibling's x to nextSibling's right edge.
                // Otherwise the box spans across cells.
                if (startRow.getType() == 40) {
                    if (prevSibling.getParent().getParent().getType() == 41) {
                        innerLeft -= prevSibling.getParent().getX();
                        width = startRow.getWidth() + 6.0F;
                    } else if (prevSibling.getParent() == nextSibling.getParent()) {
                        // Example: prevSibling at x 10 and nextSibling at x 40 with width 20 give
                        // a width of 40 + 20 − 10 + 6 = 56.
                        width = nextSibling.getX() + nextSibling.getWidth() - prevSibling.getX() + 6.0F;
                    } else {
                        LayoutNode prevCell = prevSibling.getParent();
                        // The remainder of prevSibling's cell is added only when that cell ends at
                        // or after prevSibling.
                        if (prevCell.getEndOffset(model) >= prevSibling.getEndOffset(model)) {
                            width += prevCell.getWidth() - prevSibling.getX();
                        }
                        LayoutNode nextCell = prevCell.getNext();
                        // The following cell's whole extent is added only if it has type 41.
                        if (nextCell != null && nextCell.getType() == 41) {
                            width += nextCell.getExtent((byte) 0);
                        }
                        if (nextSibling.getParent().getStartOffset(model) < nextSibling.getStartOffset(model)) {
                            width += nextSibling.getX();
                        }
                    }
                    path.moveTo(innerLeft + prevSibling.getX(), frameY);
                    path.lineTo(innerLeft + prevSibling.getX() + width, frameY);
                    path.lineTo(innerLeft + prevSibling.getX() + width, frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY);
                    path.closePath();
                } else if (shape.getLayoutMode() == 1 && TableHelper.hasTableAt(model, shape.getRangeStart(model))) {
                    float rowWidth = startLayoutNode.getWidth() + 6.0F;
                    float rowHeight = startRow.getExtent((byte) 1) + 1.0F;
                    path.moveTo(innerLeft, frameY);
                    path.lineTo(innerLeft + rowWidth, frameY);
                    path.lineTo(innerLeft + rowWidth, frameY + rowHeight);
                    path.lineTo(innerLeft, frameY + rowHeight);
                    path.lineTo(innerLeft, frameY);
                    path.closePath();
                } else {
                    // atBoundary is 0 when the siblings sit exactly on the range ends, or when
                    // neither sibling has type 68. It is 1 otherwise.
                    int atBoundary = nextSibling.getEndOffset(model) == shape.getRangeEnd(model)
                            && prevSibling.getStartOffset(model) == shape.getRangeStart(model)
                            || nextSibling.getType() != 68 && prevSibling.getType() != 68 ? 0 : 1;
                    // With atBoundary set and text after the control, the right edge is taken from
                    // the start node's width minus prevSibling's x. The left edge moves back to
                    // the computed left.
                    if (atBoundary != 0 && !emptyTail) {
                        width = startLayoutNode.getWidth() - prevSibling.getX() + 6.0F;
                        innerLeft = left;
                    }
                    // For inline controls that close mid-line, the right edge is widened by the
                    // glyph spacing so it clears the last glyph.
                    if (!shape.isBlockLevel() && !emptyTail && atBoundary == 0) {
                        width += (float) GlyphSpacing.SPACING;
                    }
                    path.moveTo(innerLeft + prevSibling.getX(), frameY);
                    if (atBoundary != 0 && !emptyTail) {
                        path.lineTo(innerLeft + prevSibling.getX() + width, frameY);
                        path.lineTo(innerLeft + prevSibling.getX() + width, frameY + height);
                    } else {
                        // Otherwise the right edge follows nextSibling's x plus the width, so the
                        // box ends at the last covered glyph.
                        path.lineTo(innerLeft + nextSibling.getX() + width, frameY);
                        path.lineTo(innerLeft + nextSibling.getX() + width, frameY + height);
                    }
                    path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY);
                    path.closePath();
                }
            } else {
                // Multi-row case. When the range starts in a table, boxWidth is recomputed: mode 1
                // uses the bare width, and other modes include the extent.
                if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model))) {
                    if (shape.getLayoutMode() == 1) {
                        boxWidth = startLayoutNode.getWidth() + 6.0F;
                    } else {
                        boxWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                    }
                }
                // set when a row is wider than the box and the outline has to follow the rows
                int overflow = 0;
                LayoutNode row = startRow;
                // indent applies only when the control lies within one node. Across nodes, each
                // node's own indent is read inside the loops.
                float indent = startLayoutNode.getIndent() > 0.0F && startLayoutNode == endLayoutNode
                        ? startLayoutNode.getIndent() : 0.0F;
                // The overflow check runs only when the start node's owner has type 10. Row types
                // 2 and 40, or non-type-3 nodes, cancel it, and those layouts keep a straight
                // right edge.
                if (startLayoutNode.getOwner() != null && startLayoutNode.getOwner().getType() == 10) {
                    if (startLayoutNode == endLayoutNode && startLayoutNode.getType() == 3) {
                        for (; row != null && row != endRow; row = row.getNext()) {
                            if (row.getType() == 2 || row.getType() == 40) {
                                overflow = 0;
                                break;
                            }
                            // A row whose right edge plus indent passes the box's inner width sets
                            // overflow. The 6-unit margin is taken back off so the comparison is
                            // against content width.
                            if (row.getWidth() + row.getX() + indent > boxWidth - 6.0F) {
                                overflow = 1;
                            }
                        }
                    } else if (startLayoutNode != endLayoutNode) {
                        int stop = 0;
                        float unusedWidth = 0.0F;
                        // The node != node.getNext() test stops the walk if a node links to
                        // itself.
                        for (LayoutNode node = startLayoutNode; node != null && node != node.getNext();
                                node = node.getNext()) {
                            float nodeIndent = node.getIndent() > 0.0F ? node.getIndent() : 0.0F;
                            if (node.getType() != 3) {
                                overflow = 0;
                                break;
                            }
                            for (LayoutNode child = node.getFirstChild();
                                    child != null && child != endLayoutNode.getLastChild(); child = child.getNext()) {
                                // Only children of type 1 are measured. Any other child type
                                // clears overflow and stops both loops.
                                if (child.getType() == 2 || child.getType() == 40 || child.getType() != 1) {
                                    overflow = 0;
                                    stop = 1;
                                    break;
                                }
                                if (Math.max(child.getExtent((byte) 0), child.getWidth()) + child.getX() + nodeIndent
                                        > boxWidth - 6.0F) {
                                    overflow = 1;
                                }
                            }
                            if (stop != 0) {
                                break;
                            }
                        }
                    }
                }
                // Single-node, multi-row case. spaceBefore is clamped to 0 or more, because
                // negative spacing would raise the box above its line.
                if (startLayoutNode == endLayoutNode) {
                    float spaceBefore = startLayoutNode.getSpaceBefore() > 0.0F ? startLayoutNode.getSpaceBefore() : 0.0F;
                    // In mode 0 inside a table, the start and end nodes become the row parents, so
                    // the widths below are read from the table cell content.
                    if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model)) && shape.getLayoutMode() == 0) {
                        startLayoutNode = startRow.getParent();
                        endLayoutNode = endRow.getParent();
                        if (shape.isBlockLevel()) {
                            left = frameX - 4.0F;
                        }
                    }
                    // Style 3, when the next row is wider than the start node and still inside the
                    // range, is drawn as a stepped outline on a fresh path. Any segments already
                    // in the caller's path are dropped.
                    if (shape.getStyle() == 3 && startRow.getNext() != null
                            && startLayoutNode.getWidth() < startRow.getNext().getWidth()
                            && startRow.getNext().getEndOffset(model) < shape.getRangeEnd(model)) {
                        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(editor.getComponent());
                        LayoutNode firstRow = prevSibling.getParent();
                        float height = firstRow.getExtent((byte) 1);
                        float innerLeft = frameX - 4.0F;
                        float top = frameY - (firstRow.getSpaceBefore() + firstRow.getSpaceAfter());
                        // On the first row of its parent, the parent's space-before is moved from
                        // the top into the height.
                        if (firstRow.getPrevious() == null) {
                            top -= firstRow.getParent().getSpaceBefore();
                            height += firstRow.getParent().getSpaceBefore();
                        }
                        path = new GeneralPath();
                        if (shape.isBlockLevel()) {
                            path.moveTo(innerLeft + prevSibling.getX(), top + firstRow.getY());
                        } else {
                            path.moveTo(left, top + firstRow.getY());
                        }
                        path.lineTo(left + boxWidth, top + firstRow.getY());
                        path.lineTo(left + boxWidth, top + firstRow.getY() + height);
                        // The step down to the second row is drawn only when prevSibling is the
                        // last item on its row and a following row exists.
                        if (prevSibling.getNext() == null && firstRow.getNext() != null) {
                            path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                    top + firstRow.getY() + height);
                            // This condition reduces to featureEnabled being true and the next row
                            // not being endRow. In that case a third row is stepped in at
                            // nextSibling's right edge. Otherwise the outline closes below the
                            // second row.
                            if (featureEnabled && (!featureEnabled || startRow.getNext() != endRow)) {
                                path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1));
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth()
                                        + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1));
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth()
                                        + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1) + height
                                        + 2.0F + firstRow.getParent().getSpaceAfter());
                                path.lineTo(left, top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1)
                                        + height + 2.0F + firstRow.getParent().getSpaceAfter());
                            } else {
                                path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1) + 2.0F
                                        + firstRow.getParent().getSpaceAfter());
                                path.lineTo(left, top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1)
                                        + 2.0F + firstRow.getParent().getSpaceAfter());
                            }
                        }
                        // Block-level outlines notch in at prevSibling's x on the first row.
                        // Inline outlines go straight up the left edge.
                        if (shape.isBlockLevel()) {
                            path.lineTo(left, top + firstRow.getY() + height);
                            path.lineTo(innerLeft + prevSibling.getX(), top + firstRow.getY() + height);
                            path.lineTo(innerLeft + prevSibling.getX(), top + firstRow.getY());
                        } else {
                            path.lineTo(left, top + firstRow.getY());
                        }
                        path.closePath();
                    } else if (shape.isBlockLevel()) {
                        // In mode 0, the left edge resets to the frame's left edge minus any
                        // positive row x, whenever the start row is not a plain type-1 row holding
                        // only prevSibling's side.
                        if (shape.getLayoutMode() == 0) {
                            LayoutNode parentRow = prevSibling.getParent();
                            if (parentRow.getType() != 1 || parentRow != prevSibling.getParent()
                                    || parentRow == nextSibling.getParent() || parentRow.getParent() != startLayoutNode) {
                                left = frameX - 4.0F;
                                if (startRow.getX() > 0.0F) {
                                    left -= startRow.getX();
                                }
                            }
                            // This branch sits inside a check that the control is block level, and
                            // its own condition requires the control not to be block level, so the
                            // subtraction never runs.
                            if (startLayoutNode.getType() == 3 && ((LayoutElement) startLayoutNode).getDecoration() != null
                                    && startLayoutNode.getFirstChild().getModelElement() == startRow.getModelElement()
                                    && !shape.isBlockLevel()) {
                                left -= prevSibling.getParent().getX();
                            }
                        }
                        float innerLeft = frameX - 4.0F;
                        LayoutNode firstRow = prevSibling.getParent();
                        if (startRow.getType() != 1 && firstRow != startRow) {
                            frameY -= firstRow.getSpaceBefore();
                        }
                        float width;
                        // Styles 1 and 2 include the extent in the width. Other styles use the
                        // bare node width.
                        if (shape.getStyle() != 1 && shape.getStyle() != 2) {
                            width = startLayoutNode.getWidth() + 6.0F;
                        } else {
                            width = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                        }
                        // Rows inside a type-41 parent take their width from that parent. The end
                        // row's parent overrides the start row's parent when both are type 41.
                        if (startRow.getParent().getType() == 41) {
                            width = startRow.getParent().getExtent((byte) 0);
                            if (startRow.getParent().getParent() == endRow) {
                                width += nextSibling.getX() + 6.0F;
                            }
                        }
                        if (endRow.getParent().getType() == 41) {
                            width = endRow.getParent().getExtent((byte) 0) + endRow.getParent().getX();
                        }
                        float height;
                        // Type-2 rows shift the left edge by their own x and use the first row's
                        // height. That shift is undone before the bottom edge is drawn.
                        if (startRow.getType() == 2) {
                            left += startRow.getX();
                            width = startRow.getExtent((byte) 0) + 6.0F - startRow.getX();
                            height = firstRow.getExtent((byte) 1) + 2.0F;
                        } else {
                            frameY -= startRow.getSpaceBefore();
                            height = startRow.getExtent((byte) 1) + 2.0F;
                        }
                        // The first row in its parent absorbs the parent's space-before. The last
                        // row absorbs the parent's space-after through lastHeight.
                        if (startRow.getPrevious() == null) {
                            frameY -= startRow.getParent().getSpaceBefore();
                            height += startRow.getParent().getSpaceBefore();
                        }
                        float lastHeight = endRow.getExtent((byte) 1);
                        if (endRow.getNext() == null) {
                            lastHeight += endRow.getParent().getSpaceAfter();
                        }
                        LayoutNode lastRow = endRow;
                        // Two adjacent rows where the first starts right of where the second ends
                        // do not overlap. They are drawn as two separate closed boxes, not one
                        // stepped outline.
                        if (startRow.getNext() == endRow
                                && prevSibling.getX() > nextSibling.getX() + nextSibling.getWidth()) {
                            // Inside a table, the 2-unit padding is removed so the two boxes meet
                            // exactly at the row boundary.
                            if (inTable != 0) {
                                float firstHeight = height - 2.0F;
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                                path.lineTo(left + width, frameY);
                                path.lineTo(left + width, frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                                path.closePath();
                                path.moveTo(left, frameY + firstHeight);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + 6.0F, frameY + firstHeight);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + firstHeight + lastHeight);
                                path.lineTo(left, frameY + firstHeight + lastHeight);
                                path.lineTo(left, frameY + firstHeight);
                            } else {
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                                if (overflow != 0) {
                                    // With overflow, the first box is widened to its row's own
                                    // right edge when that is wider than the standard width.
                                    LayoutNode widest = prevSibling.getParent();
                                    float rowWidth = Math.max(widest.getExtent((byte) 0), widest.getWidth()) + widest.getX()
                                            + indent + 6.0F;
                                    float right = rowWidth > width ? rowWidth : width;
                                    path.lineTo(left + right, frameY);
                                    path.lineTo(left + right, frameY + height);
                                } else {
                                    path.lineTo(left + width, frameY);
                                    path.lineTo(left + width, frameY + height);
                                }
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                                path.closePath();
                                // The second box starts 2 units above the first box's bottom. That
                                // line is the first box's content bottom, because height includes
                                // the 2-unit padding.
                                path.moveTo(left, frameY + height - 2.0F);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + endRow.getX() + indent + 6.0F,
                                        frameY + height - 2.0F);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + endRow.getX() + indent + 6.0F,
                                        frameY + height + lastHeight);
                                path.lineTo(left, frameY + height + lastHeight);
                                path.lineTo(left, frameY + height - 2.0F);
                            }
                        } else {
                            LayoutNode between = startRow.getNext();
                            float firstHeight = height - 2.0F;
                            // Intermediate row heights are summed unless the start row is type 40
                            // and contains the end row through a type-41 parent. In that case, the
                            // end row lies within the start row's height.
                            if (startRow.getType() != 40 || endRow.getParent().getType() != 41
                                    || endRow.getParent().getParent() != startRow) {
                                for (; between != null && between != endRow; between = between.getNext()) {
                                    height += between.getExtent((byte) 1);
                                }
                            }
                            // When prevSibling begins its row, the outline starts at the left
                            // edge. Otherwise it starts at prevSibling's x and notches back later.
                            if (prevSibling.getPrevious() == null) {
                                path.moveTo(left, frameY);
                            } else {
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                            }
                            if (inTable != 0) {
                                float bodyHeight = height - 2.0F;
                                path.lineTo(left + width, frameY);
                                path.lineTo(left + width, frameY + bodyHeight);
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + bodyHeight);
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + bodyHeight + lastHeight);
                                path.lineTo(left, frameY + bodyHeight + lastHeight);
                            } else {
                                if (overflow != 0) {
                                    LayoutNode current = prevSibling.getParent();
                                    float offsetY = 0.0F;
                                    // The first row is drawn from the frame top. Later rows are
                                    // pushed down by spaceBefore, but only when the walk begins at
                                    // the node's first child.
                                    if (current == startRow && current == startLayoutNode.getFirstChild()
                                            && spaceBefore > 0.0F) {
                                        for (; current != null && current != endRow; current = current.getNext()) {
                                            float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                                    + current.getX() + indent;
                                            float right = rowWidth > width ? rowWidth : width;
                                            if (current == startRow) {
                                                path.lineTo(left + right, frameY + offsetY);
                                            } else {
                                                path.lineTo(left + right, frameY + offsetY + spaceBefore);
                                            }
                                            path.lineTo(left + right, frameY + offsetY + current.getExtent((byte) 1) + spaceBefore);
                                            offsetY += current.getExtent((byte) 1);
                                        }
                                    } else {
                                        for (; current != null && current != endRow; current = current.getNext()) {
                                            float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                                    + current.getX() + indent;
                                            float right = rowWidth > width ? rowWidth : width;
                                            path.lineTo(left + right, frameY + offsetY);
                                            path.lineTo(left + right, frameY + offsetY + current.getExtent((byte) 1));
                                            offsetY += current.getExtent((byte) 1);
                                        }
                                    }
                                } else {
                                    path.lineTo(left + width, frameY);
                                    path.lineTo(left + width, frameY + height - 2.0F);
                                }
                                if (startRow.getType() == 2) {
                                    left -= startRow.getX();
                                }
                                float endIndent = 0.0F;
                                if (shape.getStyle() == 1 || shape.getStyle() == 2) {
                                    endIndent = endLayoutNode.getX() > 0.0F ? endLayoutNode.getX() : 0.0F;
                                }
                                // When one row nests inside the other through a type-41 parent,
                                // the bottom edge runs straight back to the left and no separate
                                // last-row step is drawn.
                                if (startRow.getParent().getType() == 41 && startRow.getParent().getParent() == endRow
                                        || endRow.getParent().getType() == 41 && endRow.getParent().getParent() == startRow) {
                                    path.lineTo(left, frameY + height - 2.0F);
                                } else {
                                    path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth()
                                            + 6.0F, frameY + height - 2.0F);
                                    path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth()
                                            + 6.0F, frameY + height + lastHeight);
                                    if (endRow.getType() == 2) {
                                        left += endRow.getX();
                                    }
                                    path.lineTo(left, frameY + height + lastHeight);
                                }
                            }
                            // Closing side: the outline rises straight to the top, or steps in at
                            // the first row's bottom back to prevSibling's x to match the starting
                            // notch.
                            if (prevSibling.getPrevious() == null) {
                                path.lineTo(left, frameY);
                            } else {
                                path.lineTo(left, frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                            }
                        }
                    } else {
                        LayoutNode topRow = prevSibling.getParent();
                        // In mode 0, vertical placement is measured from prevSibling's row. In
                        // other modes it is measured from startRow.
                        if (shape.getLayoutMode() != 0) {
                            topRow = startRow;
                        }
                        float height;
                        if (startRow.getType() == 2) {
                            height = startLayoutNode.getExtent((byte) 1) - startRow.getSpaceBefore();
                        } else {
                            height = startLayoutNode.getExtent((byte) 1);
                            if (startRow.getType() != 1) {
                                frameY -= startRow.getSpaceBefore();
                            }
                        }
                        float top = frameY - (topRow.getSpaceBefore() + topRow.getY());
                        // A visible frame border moves the top up by the border width plus its
                        // fixed left offset, so the outline clears the border.
                        PooledFrameBorder border = (PooledFrameBorder) startLayoutNode.getFrameBorder();
                        if (border != null && !border.isNone()) {
                            top -= border.getWidth() + border.fixedLeft;
                        }
                        if (topRow.getPrevious() == null
                                && (!TableHelper.hasTableAt(model, shape.getRangeStart(model)) || shape.getLayoutMode() != 1)) {
                            top -= spaceBefore;
                        }
                        float innerLeft = frameX - 4.0F;
                        if (TableHelper.hasTableAt(model, shape.getRangeStart(model)) && shape.getLayoutMode() == 1) {
                            height -= spaceBefore;
                        }
                        // Inside a type-66 parent, the height is rebuilt from the node's height
                        // plus both spacings.
                        if (startLayoutNode.getParent() != null && startLayoutNode.getParent().getType() == 66) {
                            height = startLayoutNode.getHeight() + startLayoutNode.getSpaceAfter() + spaceBefore;
                        }
                        float lastWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                        if (shape.getLayoutMode() == 1) {
                            lastWidth = startLayoutNode.getWidth() + 6.0F;
                        }
                        if (startLayoutNode.getX() < 0.0F) {
                            lastWidth -= startLayoutNode.getX();
                        }
                        // The bottom step sits at the top of the last row, which is height minus
                        // endRow's extent and the end node's space-after. Below that step, the
                        // last line is closed at nextSibling when the tail is empty, or at
                        // lastWidth otherwise.
                        if (inTable != 0) {
                            path.moveTo(left, top + topRow.getY());
                            path.lineTo(left + boxWidth, top + topRow.getY());
                            path.lineTo(left + boxWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            if (emptyTail) {
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter());
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height);
                                path.lineTo(left, top + topRow.getY() + height);
                            } else {
                                path.lineTo(left + lastWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter());
                                path.lineTo(left + lastWidth, top + topRow.getY() + height);
                                path.lineTo(left, top + topRow.getY() + height);
                            }
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY());
                        } else {
                            path.moveTo(left, top + topRow.getY());
                            if (overflow != 0) {
                                for (LayoutNode current = prevSibling.getParent(); current != null && current != endRow;
                                        current = current.getNext()) {
                                    float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                            + current.getX() + indent;
                                    float right = rowWidth > boxWidth ? rowWidth : boxWidth;
                                    if (current == startRow) {
                                        path.lineTo(left + right, top + current.getY());
                                    } else {
                                        path.lineTo(left + right, top + current.getY() + spaceBefore);
                                    }
                                    // The row just before endRow gets 2 units of padding, so the
                                    // overflowing right edge meets the 2-unit-padded last-row step
                                    // below it.
                                    if (current.getNext() == endRow) {
                                        path.lineTo(left + right,
                                                top + current.getY() + current.getExtent((byte) 1) + spaceBefore + 2.0F);
                                    } else {
                                        path.lineTo(left + right, top + current.getY() + current.getExtent((byte) 1) + spaceBefore);
                                    }
                                }
                            } else {
                                path.lineTo(left + boxWidth, top + topRow.getY());
                                path.lineTo(left + boxWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                            }
                            if (emptyTail) {
                                float endIndent = endLayoutNode.getX() > 0.0F ? endLayoutNode.getX() : 0.0F;
                                path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                                path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height + 2.0F);
                                path.lineTo(left, top + topRow.getY() + height + 2.0F);
                            } else {
                                path.lineTo(left + lastWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                                path.lineTo(left + lastWidth, top + topRow.getY() + height + 2.0F);
                                path.lineTo(left, top + topRow.getY() + height + 2.0F);
                            }
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY());
                        }
                    }
                } else if (startLayoutNode.getParent() == endLayoutNode.getParent()) {
                    LayoutNode firstNode = startLayoutNode;
                    LayoutNode topRow;
                    if (TableHelper.hasTableAt(model, shape.getRangeStart(model))) {
                        if (isSameRun(editor, shape.getRangeStart(model), shape.getRangeEnd(model))) {
                            topRow = prevSibling.getParent();
                        } else {
                            topRow = startRow;
                        }
                    } else {
                        topRow = prevSibling.getParent();
                    }
                    if (startRow.getType() != 1 && startRow.getType() != 2) {
                        frameY -= startRow.getSpaceBefore();
                    }
                    float top = frameY - (topRow.getY() + topRow.getSpaceBefore() + startLayoutNode.getSpaceBefore());
                    // Type-4 nodes without their own space-before have that spacing removed from
                    // the top, so the box does not reach into the gap above.
                    if (startLayoutNode.getType() == 4 && !((BlockNode) startLayoutNode).hasSpaceBefore()) {
                        top += startLayoutNode.getSpaceBefore();
                    }
                    PooledFrameBorder border = (PooledFrameBorder) startLayoutNode.getFrameBorder();
                    if (border != null && !border.isNone()) {
                        top -= border.getWidth() + border.fixedLeft;
                    }
                    float innerLeft = frameX - 4.0F;
                    path.moveTo(left + topRow.getX(), top + topRow.getY());
                    float offsetY = 0.0F;
                    // left is widened here for a negative start x, and the loop shifts it back per
                    // node. After each node it ends up back at this value.
                    if (startLayoutNode.getX() < 0.0F) {
                        left -= startLayoutNode.getX();
                    }
                    LayoutNode first = startLayoutNode;
                    float rowSpace = 0.0F;
                    float nodeSpace = 0.0F;
                    // right edge, walking down through the nodes
                    for (; startLayoutNode != endLayoutNode.getNext(); startLayoutNode = startLayoutNode.getNext()) {
                        float nodeIndent = startLayoutNode.getIndent() > 0.0F ? startLayoutNode.getIndent() : 0.0F;
                        float extentRight = left + startLayoutNode.getExtent((byte) 0) + 6.0F;
                        if (startLayoutNode.getX() < 0.0F) {
                            left += startLayoutNode.getX();
                        }
                        float nodeWidth = startLayoutNode.getExtent((byte) 0) + 6.0F;
                        offsetY += startLayoutNode.getExtent((byte) 1);
                        // offsetY is a running bottom. Each node's height is added, then the first
                        // node's type-2 row spacing and type-4 spacing are taken back out.
                        if (startLayoutNode == first && startRow.getType() == 2) {
                            rowSpace = startRow.getSpaceBefore();
                            offsetY -= rowSpace;
                        }
                        if (startLayoutNode == first && startLayoutNode.getType() == 4
                                && !((BlockNode) startLayoutNode).hasSpaceBefore()) {
                            nodeSpace = startLayoutNode.getSpaceBefore();
                            offsetY -= nodeSpace;
                        }
                        startRow = startLayoutNode.getFirstChild();
                        LayoutNode lastChild = startLayoutNode.getLastChild();
                        if (lastChild == null) {
                            lastChild = startLayoutNode;
                        }
                        float lastRight = left + lastChild.getX() + lastChild.getWidth() + 6.0F;
                        float right;
                        if (startLayoutNode.getType() == 4) {
                            nodeWidth = startLayoutNode.getX() + startLayoutNode.getWidth() + 6.0F;
                            right = left + nodeWidth;
                        } else {
                            right = extentRight;
                        }
                        // The last node with an empty tail ends its box at its last child's right
                        // edge, not at the full width.
                        if (startLayoutNode == endLayoutNode && emptyTail) {
                            right = left + endLayoutNode.getX() + lastChild.getX() + lastChild.getWidth() + 6.0F;
                        }
                        // Nodes with more than one row get a step: full width above the last row,
                        // then the last row's own right edge. A single-row node is one vertical
                        // run.
                        if (startLayoutNode.getChildCount() > 1) {
                            if (inTable != 0) {
                                path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                        - startLayoutNode.getExtent((byte) 1) + nodeSpace);
                                path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter());
                                path.lineTo(right, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter());
                            } else {
                                if (overflow != 0) {
                                    LayoutNode firstChild = startLayoutNode.getFirstChild();
                                    for (LayoutNode child = firstChild; child != null && child != lastChild;
                                            child = child.getNext()) {
                                        float childWidth = Math.max(child.getExtent((byte) 0), child.getWidth()) + 6.0F
                                                + child.getX() + nodeIndent;
                                        float childRight = childWidth > nodeWidth ? childWidth : nodeWidth;
                                        if (child == firstChild) {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1));
                                        } else {
                                            path.lineTo(left + childRight, top + child.getY() + offsetY
                                                    - startLayoutNode.getExtent((byte) 1) + startLayoutNode.getSpaceBefore());
                                        }
                                        if (child.getNext() == lastChild) {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1)
                                                    + child.getExtent((byte) 1) + startLayoutNode.getSpaceBefore()
                                                    + 2.0F);
                                        } else {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1)
                                                    + child.getExtent((byte) 1) + startLayoutNode.getSpaceBefore());
                                        }
                                    }
                                } else {
                                    path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                            - startLayoutNode.getExtent((byte) 1) + rowSpace);
                                    path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                            - lastChild.getExtent((byte) 1) - startLayoutNode.getSpaceAfter() + 2.0F);
                                }
                                path.lineTo(right, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter() + 2.0F);
                            }
                        } else {
                            path.lineTo(right, top + topRow.getY() + offsetY - startLayoutNode.getExtent((byte) 1) + rowSpace);
                        }
                        // Outside tables, the last node gets 2 units of bottom padding.
                        if (startLayoutNode == endLayoutNode && inTable == 0) {
                            offsetY += 2.0F;
                        }
                        if (startLayoutNode != first && startLayoutNode.getType() == 3 && startRow.getType() == 2) {
                            offsetY -= startRow.getSpaceBefore();
                        }
                        path.lineTo(right, top + topRow.getY() + offsetY);
                        if (startLayoutNode.getX() < 0.0F) {
                            left -= startLayoutNode.getX();
                        }
                    }
                    LayoutNode node = endLayoutNode;
                    if (node.getX() < 0.0F) {
                        path.lineTo(left + node.getX(), top + topRow.getY() + offsetY);
                    } else {
                        path.lineTo(left, top + topRow.getY() + offsetY);
                    }
                    // left edge, walking back up to the first node
                    for (; node != firstNode; node = node.getPrevious()) {
                        LayoutNode firstChild = node.getFirstChild();
                        if (node.getLastChild() == null) {
                            LayoutNode self = node;
                        }
                        if (firstChild == null) {
                            firstChild = node;
                        }
                        if (node.getX() < 0.0F) {
                            left += node.getX();
                        }
                        path.lineTo(left, top + topRow.getY() + offsetY);
                        path.lineTo(left, top + topRow.getY() + offsetY - node.getExtent((byte) 1)
                                + firstChild.getExtent((byte) 1));
                        if (node.getFirstChild() != null && node.getFirstChild().getType() == 2) {
                            offsetY += node.getFirstChild().getSpaceBefore();
                        }
                        path.lineTo(left, top + topRow.getY() + offsetY - node.getExtent((byte) 1));
                        if (node.getX() < 0.0F) {
                            left -= node.getX();
                        }
                        offsetY -= node.getExtent((byte) 1);
                    }
                    if (node.getX() < 0.0F) {
                        left += node.getX();
                    }
                    // The first node's height, trimmed the same way as its top, closes the left
                    // edge up to the starting corner.
                    float firstHeight = firstNode.getExtent((byte) 1) + 2.0F;
                    if (firstNode.getType() == 4 && !((BlockNode) firstNode).hasSpaceBefore()) {
                        firstHeight -= firstNode.getSpaceBefore();
                    }
                    if (inTable != 0) {
                        firstHeight -= 2.0F;
                    }
                    LayoutNode firstChild = firstNode.getFirstChild();
                    firstNode.getLastChild();
                    path.lineTo(left, top + topRow.getY() + firstHeight);
                    path.lineTo(left, top + topRow.getY() + firstChild.getExtent((byte) 1));
                    path.lineTo(left, top + topRow.getY() + firstChild.getExtent((byte) 1));
                    path.lineTo(left, top + topRow.getY());
                } else {
                    // Nodes with different parents, as when the range spans cells. The box is
                    // built from the row containing the start cell's end offset.
                    float innerLeft = frameX - 4.0F;
                    float top = frameY - startRow.getSpaceBefore();
                    if (startRow.getPrevious() == null) {
                        top -= startRow.getParent().getSpaceBefore();
                    }
                    // Both lookups use the start cell's end offset. If no node is found there,
                    // nothing is drawn here and only the cell-border trace below may add segments.
                    LayoutElement cellElement = LayoutUtils.findElementAt(editor, startCell.getEndOffset(model), true);
                    LayoutNode cellNode = LayoutUtils.findNodeAt(editor, startCell.getEndOffset(model), true);
                    if (cellNode != null) {
                        LayoutNode cellRow = cellNode.getParent();
                        if (shape.isBlockLevel()) {
                            float height = startRow.getExtent((byte) 1) + 2.0F;
                            if (startRow.getPrevious() == null) {
                                height += startRow.getParent().getSpaceBefore();
                            }
                            if (startRow != cellRow) {
                                LayoutNode lastRow = cellRow;
                                LayoutNode between = startRow.getNext();
                                float firstHeight = height - 2.0F;
                                // This walk has no null guard. cellRow must be reachable from
                                // startRow by getNext.
                                for (; between != cellRow; between = between.getNext()) {
                                    height += between.getExtent((byte) 1);
                                }
                                float totalHeight = height + cellRow.getExtent((byte) 1);
                                if (prevSibling.getPrevious() == null) {
                                    path.moveTo(left, top);
                                } else {
                                    path.moveTo(innerLeft + prevSibling.getX(), top);
                                }
                                path.lineTo(left + boxWidth, top);
                                path.lineTo(left + boxWidth, top + totalHeight);
                                path.lineTo(left, top + totalHeight);
                                if (prevSibling.getPrevious() == null) {
                                    path.lineTo(left, top);
                                } else {
                                    path.lineTo(left, top + firstHeight);
                                    path.lineTo(innerLeft + prevSibling.getX(), top + firstHeight);
                                    path.lineTo(innerLeft + prevSibling.getX(), top);
                                }
                            } else {
                                if (prevSibling.getPrevious() == null) {
                                    path.moveTo(left, top);
                                } else {
                                    path.moveTo(innerLeft + prevSibling.getX(), top);
                                }
                                path.lineTo(left + boxWidth, top);
                                path.lineTo(left + boxWidth, top + height);
                                if (prevSibling.getPrevious() == null) {
                                    path.lineTo(left, top + height);
                                    path.lineTo(left, top);
                                } else {
                                    path.lineTo(innerLeft + prevSibling.getX(), top + height);
                                    path.lineTo(innerLeft + prevSibling.getX(), top);
                                }
                            }
                        } else if (startLayoutNode == cellElement) {
                            float height = startLayoutNode.getExtent((byte) 1) + 2.0F;
                            if (inTable != 0) {
                                height -= 2.0F;
                            }
                            path.moveTo(left, top);
                            path.lineTo(left + boxWidth, top);
                            path.lineTo(left + boxWidth, top + height);
                            path.lineTo(left, top + height);
                            path.lineTo(left, top);
                        }
                    }
                    // Cells sharing a parent get their border traced from originX and originY,
                    // replacing the path so far with the returned one.
                    if (startCell.getParent() == endCell.getParent()) {
                        path = traceCellBorderPath(model, editor, path, startDecoration, startCell, shape, originX, originY);
                    }
                }
                // A type-5 start cell whose next sibling shares its parent is traced as well. This
                // also applies to the same-parent branch above, so the trace can run twice.
                if (startCell != endCell && startCell.getNext() != null && startCell.getType() == 5
                        && startCell.getParent() == startCell.getNext().getParent()) {
                    path = traceCellBorderPath(model, editor, path, startDecoration, startCell, shape, originX, originY);
                }
                // closePath throws if the path has no current point, meaning no segments were
                // added. In that case null is returned.
                try {
                    path.closePath();
                } catch (Exception e) {
                    path = null;
                }
            }
            return path;
        }
        return path;
    }
}
