package app.sheet.edit3;

import app.doc.util.TextEditor;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.model.layout.node.Bounds;
import app.model.layout.node.LayoutNode;
import app.model.layout.store.DocumentModel;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.table.frame.FrameBox;
import app.layout.pagestate.TextFlowEditor;
import app.sheet.edit4.RangeEditor;
import app.layout.flow.ContainerBox;
import app.text.layout3.BlockLayout;
import app.text.layout3.CellBorder;
import app.text.layout3.FormulaNode;
import app.text.layout3.LayoutUtils;
import app.text.layout3.ParagraphBox;
import app.text.layout3.TableBox;
import app.text.layout3.TextObject;
import app.text.layout3.TextSpan;
import app.style2.TextEditUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class AutoSumHelper {

    public static Rectangle paintSelection(TextEditor textEditor, Graphics graphics, 
            long startOffset, long endOffset, Bounds bounds, LayoutNode layoutNode, 
            float paintOriginX, float paintOriginY, float zoom, Color defaultColor) {
        LayoutNode parent = layoutNode.getParent();
        boolean isBlock = parent instanceof BlockLayout;
        boolean isTextSpan = parent instanceof TextSpan;
        
        if (isTextSpan) {
            TextSpan span = (TextSpan) parent;
            if (span.getParent() instanceof ParagraphBox) {
                ParagraphBox paragraphBox = (ParagraphBox) span.getParent();
                LayoutNode firstChild = paragraphBox.getFirstChild();
                // Only the first child of type 41 in the paragraph paints the selection; any other
                // span under the same paragraph returns null and paints nothing.
                while (firstChild != null && firstChild.getType() != 41) {
                    firstChild = firstChild.getNext();
                }
                if (span != firstChild) {
                    return null;
                }
            }
        } else if (parent instanceof ParagraphBox) {
            ParagraphBox paragraphBox = (ParagraphBox) parent;
            LayoutNode firstChild = paragraphBox.getFirstChild();
            while (firstChild != null && firstChild.getType() != 41) {
                firstChild = firstChild.getNext();
            }
            // A paragraph-level node whose paragraph holds any type-41 child paints nothing here,
            // because that span draws the selection for it.
            if (firstChild != null && firstChild.getType() == 41) {
                return null;
            }
        }
        
        float paintX = paintOriginX;
        float paintY = paintOriginY;
        Rectangle selectionRect = new Rectangle();
        float leftMargin = 0.0F;
        float rightMargin = 0.0F;
        Rectangle clipBounds = graphics.getClipBounds();
        Color originalColor = graphics.getColor();
        Color transparentColor = new Color(0.45F, 0.45F, 0.45F, 0.3F);
        
        // In view mode 2 the fill uses a fixed translucent grey (alpha 0.3) instead of the
        // caller's colour.
        if (textEditor.mainControl.getViewMode() == 2) {
            graphics.setColor(transparentColor);
        } else {
            graphics.setColor(defaultColor);
        }
        
        LayoutNode currentNode = parent;
        while (currentNode != null && currentNode.getType() != 3) {
            currentNode = currentNode.getParent();
        }
        
        LayoutNode tableNode = currentNode;
        // Without a type-3 ancestor tableType stays 2, which selects the second layout branch
        // below.
        byte tableType = 2;
        if (tableNode != null) {
            tableType = (byte) tableNode.getFlowType();
        }
        
        DocumentModel docModel = textEditor.getDocument();
        long startCharIndex = layoutNode.getStartOffset(docModel);
        long endCharIndex = layoutNode.getEndOffset(docModel);
        
        // tableNode is dereferenced here, so a layoutNode with no type-3 ancestor fails at this
        // line even though tableType falls back to 2 above.
        long tableStartIndex = tableNode.getStartOffset(docModel);
        long tableEndIndex = tableNode.getEndOffset(docModel);
        
        int adjustedStart = 0;
        int adjustedEnd = 0;
        
        if (isTextSpan) {
            ShapeNode tableShape = TableHelper.findTableContaining(docModel, startCharIndex);
            byte layoutFlag = tableShape.getCell(startCharIndex, docModel).getFormat().getLayoutFlag();
            
            TextSpan textSpan = (TextSpan) parent;
            LayoutNode spanParent = parent.getParent();
            
            boolean needsStartAdjust = false;
            // For an unmerged span, the start edge belongs to the first child when tableType is
            // nonzero. When tableType is 0 it belongs to the last child, unless the cell's layout
            // flag is 2, in which case it is the first child again. A merged span never gets a
            // start adjustment.
            if (!textSpan.isMerged()) {
                boolean matchesStart = (tableType != 0 && textSpan.getFirstChild() == layoutNode) || 
                        (tableType == 0 && (textSpan.getLastChild() == layoutNode && layoutFlag != 2 || 
                        textSpan.getFirstChild() == layoutNode && layoutFlag == 2));
                needsStartAdjust = matchesStart && tableStartIndex == spanParent.getStartOffset(docModel);
            }
            
            if (needsStartAdjust) {
                adjustedStart = 1;
            }
            // The end-edge rule mirrors the start rule with first and last swapped. A merged span
            // gets the end adjustment whenever the table end matches the paragraph end.
            if ((textSpan.isMerged() && tableEndIndex == spanParent.getEndOffset(docModel)) || (!textSpan.isMerged() && ((tableType != 0 && textSpan.getLastChild() == layoutNode) || (tableType == 0 && (textSpan.getFirstChild() == layoutNode && layoutFlag != 2 || textSpan.getLastChild() == layoutNode && layoutFlag == 2))) && tableEndIndex == spanParent.getEndOffset(docModel))) {
                adjustedEnd = 1;
            }
        } else if (parent.getType() == 3) {
            startCharIndex = layoutNode.getStartOffset(docModel);
            endCharIndex = layoutNode.getEndOffset(docModel);
        } else if (parent.getType() == 40) {
            startCharIndex = parent.getStartOffset(docModel);
            endCharIndex = parent.getEndOffset(docModel);
        }
        
        FrameBox containerBox;
        
        // Types 2 and 3 lay out in the other axis, so they take the else branch, where x and y
        // roles are swapped.
        if (tableType != 2 && tableType != 3) {
            paintX += layoutNode.getOffset((byte) 0);
            
            // This walks up to the nearest ContainerBox, turning paintY from a container-relative
            // value into a node-relative one. The cast below assumes such an ancestor exists.
            while (currentNode != null && !(currentNode instanceof ContainerBox)) {
                paintY -= currentNode.getY();
                currentNode = currentNode.getParent();
            }
            
            if (isTextSpan && parent instanceof TextSpan && 
                    parent.getParent() instanceof ParagraphBox && 
                    parent.getParent().getParent() instanceof BlockLayout) {
                paintY += tableNode.getY();
            }
            
            short layoutType = layoutNode.getFlowType();
            if (isTextSpan && parent.getPrevious() != null && layoutType != 3) {
                paintY -= parent.getPrevious().getHeight();
            }
            
            float widthExtra = 0.0F;
            float heightExtra = 0.0F;
            
            containerBox = (ContainerBox) currentNode;
            float spanWidth;
            float spanHeight;
            
            // For tableType 1 the insets are swapped: the start edge takes the right inset and the
            // end edge the left inset, and x is pulled back by the end-side margin.
            if (tableType == 1) {
                if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                    leftMargin = tableNode.getRightInset();
                }
                if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                    rightMargin = tableNode.getLeftInset();
                    paintX -= rightMargin;
                }
                
                spanWidth = layoutNode.getExtent((byte) 0) + rightMargin + leftMargin;
                spanHeight = containerBox.getHeight();
                
                // In a block, the first child's height runs from its own top to its extent. The
                // last child's height runs down to the container bottom, so the band covers the
                // full container at both ends.
                if (isBlock) {
                    float originalPaintY = paintY;
                    boolean hasPrevSibling = layoutNode.getPrevious() != null;
                    if (!hasPrevSibling) {
                        spanHeight = paintOriginY + layoutNode.getExtent((byte) 1) - paintY;
                    }
                    
                    if (layoutNode.getNext() == null) {
                        if (hasPrevSibling) {
                            paintY = paintOriginY + layoutNode.getY();
                        }
                        spanHeight = originalPaintY + containerBox.getHeight() - layoutNode.getY();
                    }
                }
            } else {
                spanHeight = containerBox.getHeight();
                if (isTextSpan) {
                    spanWidth = layoutNode.getExtent((byte) 0);
                } else {
                    if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                        leftMargin = tableNode.getLeftInset();
                        paintX -= leftMargin;
                    }
                    
                    if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                        rightMargin = tableNode.getRightInset();
                    }
                    
                    spanWidth = layoutNode.getExtent((byte) 0) + rightMargin + leftMargin;
                }
            }
            
            // Both edges are scaled and truncated first, and width and height are their
            // difference. Adjacent rectangles therefore share pixel edges with no gaps. For
            // example, x=10.4 and width=5.3 at zoom 2 give x=20 and width=21.
            selectionRect.x = (int) (paintX * zoom);
            selectionRect.y = (int) (paintY * zoom);
            selectionRect.width = (int) ((paintX + spanWidth) * zoom) - selectionRect.x;
            selectionRect.height = (int) ((paintY + spanHeight) * zoom) - selectionRect.y;
            
            TextSpan textSpan = null;
            ParagraphBox paragraphBox = null;
            if (isTextSpan) {
                textSpan = (TextSpan) parent;
                paragraphBox = (ParagraphBox) textSpan.getParent();
                selectionRect.y -= (int) (paragraphBox.getY() * zoom);
            }
            
            // These three branches widen the rectangle by span and paragraph insets on the leading
            // or trailing side. Which side that is follows the direction implied by tableType and
            // flow type.
            if (tableType == 1) {
                if (isTextSpan) {
                    if (textSpan.isMerged()) {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                    } else if (textSpan.getFirstChild() == layoutNode) {
                        selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                    } else {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    }
                }
            } else if (tableType == 0 && layoutNode.getFlowType() == 2) {
                if (isTextSpan) {
                    if (textSpan.isMerged()) {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                    } else if (textSpan.getFirstChild() == layoutNode) {
                        selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                    } else {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    }
                }
            } else if (isTextSpan) {
                if (textSpan.isMerged()) {
                    selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                } else if (textSpan.getFirstChild() == layoutNode) {
                    selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                } else {
                    selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                }
            }
        } else {
            paintY += layoutNode.getOffset((byte) 1);
            float totalHeight = 0.0F;
            
            // The x offsets are summed up to the type-29 frame. The cast below assumes that frame
            // is a ContainerBox.
            while (currentNode != null && currentNode.getType() != 29) {
                totalHeight += currentNode.getX();
                paintX -= currentNode.getX();
                currentNode = currentNode.getParent();
            }
            
            containerBox = (ContainerBox) currentNode;
            // Frame type 36 skips the table's top and bottom insets. Instead it pads the height by
            // 1 when the table and container heights match exactly. When they differ by up to 1
            // and the container's parent has no next sibling, it pads by the difference plus 1.
            if (containerBox.getFrameType() != 36) {
                if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                    leftMargin = tableNode.getTopInset();
                    paintY -= leftMargin;
                }
                
                if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                    rightMargin = tableNode.getBottomInset();
                }
            }
            
            // In this axis the band length comes from the container's width, so maxHeight holds a
            // horizontal extent.
            float maxHeight = containerBox.getWidth();
            float currentHeight = layoutNode.getExtent((byte) 1) + rightMargin + leftMargin;
            if (containerBox.getFrameType() == 36) {
                int heightDiff = (int) Math.abs(tableNode.getHeight() - containerBox.getHeight());
                if (heightDiff <= 1) {
                    if (heightDiff == 0) {
                        currentHeight += 1.0F;
                    } else if (containerBox.getParent().getNext() == null) {
                        currentHeight += (float) (heightDiff + 1);
                    }
                }
            }
            
            TextFlowEditor textFlowEditor = containerBox.getFirstChildModel();
            // Only the first container of a non-tight flow drops its margins. Alignment 0 removes
            // the top margin from the start, alignment 1 removes the bottom margin from the
            // length, and view mode 2 keeps both.
            if (!textFlowEditor.isTight() && containerBox.getPrevious() == null) {
                if (textFlowEditor.getAlignment() == 0) {
                    if (textEditor.mainControl.getViewMode() != 2) {
                        paintX += containerBox.getTopMargin();
                        totalHeight -= containerBox.getTopMargin();
                        maxHeight -= containerBox.getTopMargin();
                    }
                } else if (textFlowEditor.getAlignment() == 1 && 
                        textEditor.mainControl.getViewMode() != 2) {
                    maxHeight -= containerBox.getBottomMargin();
                }
            }
            
            selectionRect.x = (int) (paintX * zoom);
            selectionRect.y = (int) (paintY * zoom);
            selectionRect.width = (int) ((paintX + maxHeight) * zoom) - selectionRect.x;
            selectionRect.height = (int) ((paintY + currentHeight) * zoom) - selectionRect.y;
            
            if (isTextSpan) {
                TextSpan textSpan = (TextSpan) parent;
                ParagraphBox paragraphBox = (ParagraphBox) textSpan.getParent();
                // In view mode 1 the rectangle is re-anchored to an x derived from the ancestor
                // offsets. The graphics clip is also narrowed to it, and that clip is restored
                // only when the fill below runs.
                if (textEditor.mainControl.getViewMode() == 1 && !textFlowEditor.isTight()) {
                    LayoutNode child = paragraphBox.getParent();
                    float decorationWidth = 0.0F;
                    
                    // Sum the ancestors' x offsets up to the enclosing border or formula node
                    while (child != null) {
                        decorationWidth += child.getX();
                        child = child.getParent();
                        if (child != null && (child instanceof CellBorder || child instanceof FormulaNode)) {
                            break;
                        }
                    }
                    
                    LayoutNode tableAncestor = paragraphBox.getParent();
                    while (tableAncestor != null && tableAncestor.getType() != 3) {
                        tableAncestor = tableAncestor.getParent();
                    }
                    
                    // The cast assumes a type-3 ancestor exists and is a TableBox.
                    TextObject textObject = ((TableBox) tableAncestor).getDecoration();
                    if (textObject != null) {
                        decorationWidth -= textObject.getTextEnd() + paragraphBox.getParent().getX();
                        if (!textFlowEditor.isTight() && containerBox.getPrevious() == null && 
                                textFlowEditor.getAlignment() == 0 && 
                                textEditor.mainControl.getViewMode() != 2) {
                            decorationWidth += containerBox.getTopMargin();
                        }
                    }
                    
                    // The right edge is kept fixed while the left edge moves to decorationWidth.
                    selectionRect.width = (int) (selectionRect.width + selectionRect.x - decorationWidth * zoom);
                    selectionRect.x = (int) (decorationWidth * zoom);
                    graphics.setClip(selectionRect.x, graphics.getClipBounds().y, selectionRect.width, graphics.getClipBounds().height);
                }
                
                if (textSpan.isMerged()) {
                    selectionRect.y -= (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                    selectionRect.height = (int) ((textSpan.getExtent((byte) 1) + rightMargin + leftMargin + paragraphBox.getTopInset() + paragraphBox.getBottomInset()) * zoom);
                } else if (textSpan.getFirstChild() == layoutNode) {
                    selectionRect.y -= (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                    selectionRect.height += (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                } else {
                    selectionRect.height += (int) ((textSpan.getBottomInset() + paragraphBox.getBottomInset()) * zoom);
                }
            }
        }
        
        float clipX = clipBounds.x;
        float clipY = clipBounds.y;
        float clipWidth = clipBounds.width;
        float clipHeight = clipBounds.height;
        
        // Unless overflow is allowed, painting is clipped to the overlap of the current clip and
        // the selection. A negative size means no overlap and suppresses drawing.
        if (containerBox == null || !containerBox.isOverflowAllowed()) {
            float clipX2 = Math.max(clipBounds.x, selectionRect.x);
            float clipWidth2 = Math.min(clipBounds.x + clipBounds.width, selectionRect.x + selectionRect.width) - clipX2;
            float clipY2 = Math.max(clipBounds.y, selectionRect.y);
            float clipHeight2 = Math.min(clipBounds.y + clipBounds.height, selectionRect.y + selectionRect.height) - clipY2;
            graphics.clipRect((int) clipX2, (int) clipY2, (int) clipWidth2, (int) clipHeight2);
        }
        
        boolean isParagraphEnd = false;
        // A type-40 parent counts as a paragraph end when the next sibling starts with a type-41
        // node.
        if (parent != null && parent.getType() == 40) {
            if (parent.getNext() != null && parent.getNext().getFirstChild() != null && 
                    parent.getNext().getFirstChild().getType() == 41) {
                isParagraphEnd = true;
            }
        }
        
        // Only table-level nodes, first or last children, and paragraph ends fill the rectangle.
        // Otherwise the rectangle is returned without drawing, and the colour and clip set above
        // are left in place.
        if (parent == tableNode || 
                (isTextSpan || isBlock) && (layoutNode.getNext() == null || layoutNode.getPrevious() == null) || 
                isParagraphEnd) {
            // A colour with no alpha falls back to XOR painting against white, so the selection
            // still shows.
            if (defaultColor.getAlpha() <= 0) {
                graphics.setXORMode(Color.white);
            }
            graphics.fillRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
            graphics.setPaintMode();
            graphics.setClip(clipBounds);
            graphics.setColor(originalColor);
        }
        
        return selectionRect;
    }

    public static Rectangle computeRectangle(TextEditor textEditor, DocumentModel docModel, 
            LayoutNode layoutNode, long startOffset, long endOffset, Rectangle existingBounds, 
            int paintMode, boolean endDocument) {
        // Offsets may arrive in either order and are normalised so that start is not greater than
        // end.
        if (startOffset > endOffset) {
            long temp = startOffset;
            startOffset = endOffset;
            endOffset = temp;
        }
        
        boolean isRowDirty = BorderResolver.hasEditableCell(docModel, startOffset);
        // endOffset - 1 probes the last character inside the range, since the end offset is
        // exclusive.
        boolean isColumnDirty = BorderResolver.hasEditableCell(docModel, endOffset - 1L);
        
        if (!isRowDirty && !isColumnDirty) {
            return null;
        }
        
        Bounds newBounds = new Bounds();
        Bounds updatedBounds = new Bounds();
        
        LayoutNode startNode = null;
        LayoutNode endNode = null;
        
        // startNode and endNode are always null here, so both bounds depend only on layoutNode and
        // endDocument.
        Bounds startBounds = LayoutUtils.computeBounds(
                startNode, endDocument, newBounds, layoutNode);
        Bounds endBounds = LayoutUtils.computeBounds(
                endNode, endDocument, updatedBounds, layoutNode);
        
        if (startBounds == null) {
            startBounds = endBounds;
        }
        if (endBounds == null) {
            endBounds = startBounds;
        }
        
        // Only paint modes 0 and 4 rewrite existingBounds. The band spans from 3 above the start
        // top to 3 below the end bottom, for a total padding of 6.
        if (paintMode == 0 || paintMode == 4) {
            existingBounds.x = 0;
            existingBounds.y = (int) (startBounds.top - 3.0F);
            existingBounds.width = (int) startBounds.width;
            existingBounds.height = (int) (Math.abs(endBounds.top - startBounds.top) + 
                    endBounds.getHeight() + 6.0F);
        }
        
        System.out.println("ft paintRect=" + existingBounds);
        return existingBounds;
    }

    public static boolean isSameCellAt(TextEditor textEditor, Point point) {
        boolean sameCell = false;
        long currentOffset = textEditor.getCaret().getOffset();
        long targetOffset = textEditor.getOffsetAt((float) point.getX(), (float) point.getY());
        // The comparison uses reference identity on the cells returned by getCellOf.
        if (TextEditUtil.getCellOf(targetOffset) == TextEditUtil.getCellOf(currentOffset)) {
            sameCell = true;
        }
        return sameCell;
    }

    public static boolean hasSpan(TextEditor textEditor, long[] rangePair) {
        return false;
    }

    public static void clearRange(DocumentModel docModel, long startOffset, 
            long endOffset, boolean endDocument) {
        applyRange(docModel, null, startOffset, endOffset, endDocument);
    }

    private static void applyRange(DocumentModel docModel, ShapeNode parentShape, 
            long startOffset, long endOffset, boolean endDocument) {
        ShapeNode startTable;
        ShapeNode endTable;
        
        if (parentShape == null) {
            startTable = TableHelper.getTableAt(startOffset, docModel);
            // The second argument is treated as a length, so the range end is startOffset +
            // endOffset.
            endTable = TableHelper.getTableAt(startOffset + endOffset, docModel);
        } else {
            startTable = TableHelper.findSubTable(
                    parentShape, startOffset, docModel);
            endTable = TableHelper.findSubTable(
                    parentShape, startOffset + endOffset, docModel);
        }
        
        // A range that starts inside a table and ends outside it trims the table part via
        // updateRangeLayout, then deletes the remainder.
        if (startTable != null && 
                startTable.getStart() < startOffset && endTable == null) {
            long[] nestedRange = {startOffset, startTable.getEnd()};
            long remaining = startOffset + endOffset - startTable.getEnd();
            RangeEditor.updateRangeLayout(docModel, nestedRange);
            docModel.delete(startOffset, remaining);
        } else if (startTable == null && endTable != null && 
                endTable.getEnd() > startOffset + endOffset) {
            long[] nestedRange = {startOffset, startOffset + endOffset - endTable.getStart()};
            docModel.delete(startOffset, endTable.getStart() - startOffset);
            RangeEditor.updateRangeLayout(docModel, nestedRange);
        } else if (startTable != null && endTable != null && startTable != endTable) {
            long[] nestedRange = {startOffset, startTable.getEnd()};
            long between = endTable.getEnd() - startTable.getEnd();
            long[] nestedRange2 = {startOffset, startOffset + endOffset - endTable.getStart()};
            RangeEditor.updateRangeLayout(docModel, nestedRange);
            docModel.delete(startOffset, between);
            RangeEditor.updateRangeLayout(docModel, nestedRange2);
        } else if (startTable != null && endTable == startTable && 
                (startTable.getStart() < startOffset || 
                startTable.getEnd() > startOffset + endOffset)) {
            // Within one table, a range crossing cells clears cells, while a range inside one cell
            // recurses one table level deeper.
            if (startTable.getCell(startOffset, docModel) != startTable.getCell(startOffset + endOffset, docModel)) {
                long[] nestedRange = {startOffset, startOffset + endOffset};
                if (endDocument) {
                    TableHelper.clearRangeInTable(startOffset, endOffset, docModel);
                } else {
                    RangeEditor.applyRows(docModel, nestedRange, true);
                }
            } else {
                applyRange(docModel, startTable, startOffset, endOffset, endDocument);
            }
        } else {
            docModel.delete(startOffset, endOffset);
        }
    }

    public static int countChars(TextEditor textEditor, long[] rangePair) {
        int charCount = -1;
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        // An empty selection looks up the table at its start. Otherwise it uses the last
        // character, endOffset - 1.
        boolean isSameSide = startOffset == endOffset;
        ShapeNode tableNode = TableHelper.getTableAt(
                isSameSide ? startOffset : endOffset - 1L, docModel);
        isSameSide = BorderResolver.isSameObjectAt(docModel, startOffset, endOffset);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return charCount;
        }
        
        if (startOffset == endOffset) {
            // The count is inclusive: with range first 4 and last 6 it gives 3.
            charCount = tableNode.getCell(startOffset, docModel).getRange().getLast() - 
                    tableNode.getCell(startOffset, docModel).getRange().getFirst() + 1;
        } else {
            long effectiveEnd = endOffset;
            // An end that falls exactly on the row end is moved back one so the final row's
            // terminator is not counted.
            if (effectiveEnd == tableNode.getRow(effectiveEnd - 1L, docModel).getEnd()) {
                effectiveEnd--;
            }
            charCount = tableNode.getCell(effectiveEnd - 1L, docModel).getRange().getLast() - 
                    tableNode.getCell(startOffset, docModel).getRange().getFirst() + 1;
        }
        
        return charCount;
    }

    public static int adjustCount(ShapeNode tableNode, long[] rangePair, int totalCount) {
        int totalCount2 = rangePair.length / 2;
        
        DocumentModel docModel = tableNode.getDocument();
        
        // Pair 0 is skipped. Every later pair covering a whole row, ending at the row end or one
        // before it, reduces the count by one.
        for (int i = 1; i < totalCount2; i++) {
            long startOffset = rangePair[2 * i];
            long endOffset = rangePair[2 * i + 1];
            ContainerNode cellBorder = tableNode.getRow(startOffset, docModel);
            long cellEnd = cellBorder.getEnd();
            
            if (startOffset == cellBorder.getStart() && (endOffset == cellEnd || endOffset == cellEnd - 1L)) {
                totalCount--;
            }
        }
        
        return totalCount;
    }

    public static int measureLength(TextEditor textEditor, long[] rangePair) {
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        boolean isSameSide = startOffset == endOffset;
        ShapeNode tableNode = TableHelper.getTableAt(
                isSameSide ? startOffset : endOffset - 1L, docModel);
        isSameSide = BorderResolver.isSameObjectAt(docModel, startOffset, endOffset);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return -1;
        }
        
        if (rangePair.length == 2) {
            long blockEnd = tableNode.getRow(startOffset, docModel).getEnd();
            // An end at the row end steps back 2 to land on the last real cell. Any other
            // non-empty end steps back 1 to become inclusive.
            if (blockEnd == endOffset) {
                endOffset = blockEnd - 2L;
            } else if (endOffset > startOffset) {
                endOffset--;
            }
        } else {
            long rangeEnd = rangePair[1];
            long blockEnd = tableNode.getRow(startOffset, docModel).getEnd();
            if (blockEnd == rangeEnd) {
                endOffset = blockEnd - 2L;
            } else {
                endOffset = rangeEnd - 1L;
            }
        }
        
        return tableNode.getCell(endOffset, docModel).getIndex() - 
                tableNode.getCell(startOffset, docModel).getIndex() + 1;
    }

    public static int measureSize(TextEditor textEditor, long[] rangePair) {
        int sizeValue = 0;
        sizeValue = countChars(textEditor, rangePair);
        // A single counted item maps to 15. Whole-line selections are scaled by 16, and anything
        // else is returned unchanged.
        if (sizeValue == 1) {
            sizeValue = 15;
        } else if (isWholeLines(textEditor, rangePair)) {
            sizeValue *= 16;
        }
        return sizeValue;
    }

    public static int measureOffset(TextEditor textEditor, long[] rangePair) {
        int offsetVal = 0;
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        ShapeNode tableNode = BorderResolver.findTable(docModel, startOffset, endOffset);
        
        if (tableNode == null) {
            return -1;
        }
        
        ContainerNode cellNode = tableNode.getRow(startOffset, docModel);
        int bottomOffset = cellNode.getRowIndex();
        int lengthVal = measureLength(textEditor, rangePair);
        // For example, row index 3 with length 2 gives 64 - 3 + 2 = 63.
        offsetVal = 64 - bottomOffset + lengthVal;
        
        return offsetVal;
    }

    public static boolean isWholeLines(TextEditor textEditor, long[] rangePair) {
        boolean allWholeLines = false;
        DocumentModel docModel = textEditor.getDocument();
        // Only the first pair picks the table, using its last character unless the pair is empty.
        long startOffset = rangePair[0] == rangePair[1] ? rangePair[1] : rangePair[1] - 1L;
        ShapeNode tableNode = TableHelper.getTableAt(startOffset, docModel);
        boolean isSameSide = BorderResolver.isSameObjectAt(docModel, rangePair[0], rangePair[rangePair.length - 1]);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return allWholeLines;
        }
        
        ContainerNode startCell = null;
        ContainerNode endCell = null;
        
        for (int i = 0; i < rangePair.length; i += 2) {
            // Any empty pair, or a pair that does not start at a row start and end at the row end
            // or one before it, means not whole lines. This loop assumes rangePair has an even
            // length.
            if (rangePair[i] == rangePair[i + 1]) {
                return false;
            }
            startCell = tableNode.getRow(rangePair[i], docModel);
            endCell = tableNode.getRow(rangePair[i + 1] - 1L, docModel);
            if (startCell.getStart() != rangePair[i]) {
                return false;
            }
            if (endCell.getEnd() != rangePair[i + 1] && endCell.getEnd() - 1L != rangePair[i + 1]) {
                return false;
            }
        }
        
        return true;
    }

    public static boolean hasAttribute(ShapeNode tableNode, long offset) {
        boolean hasAttr = false;
        DocumentModel docModel = tableNode.getDocument();
        PageLayout layoutNode = tableNode.getCell(offset, docModel);
        if (layoutNode == null) {
            return false;
        }
        hasAttr = layoutNode.getFormat().hasAttribute();
        return hasAttr;
    }

    public static RangeProbe createHandle(TextEditor textEditor, long offset) {
        RangeProbe textHandle = new RangeProbe();
        // A handle that fails to prepare is released before null is returned, so callers only ever
        // receive prepared handles.
        if (textHandle.prepare(textEditor, offset)) {
            return textHandle;
        }
        textHandle.release();
        return null;
    }

}
