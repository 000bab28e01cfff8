package app.text.layout3;

import app.layout.page.ShapeNode;
import app.geom.render.Bounds;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.table.util.TableShapeUtil;
import app.editor.input.TextContent;
import app.text.shape.view.IShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class FlowUtil
{

    private static volatile List pendingItems = new Vector<>();

    /**
     * Re-parents the text frames of the node to the composer and realigns the node.
     */
    public static void relayout(LayoutNode composer, ItemNode node, Rectangle region, float clipZoom, boolean allObjects)
    {
        // When all objects are processed and the composer has neither a previous nor a next node,
        // nothing is re-parented or aligned.
        if(allObjects && composer.getNext() == null
                && composer.getPrevious() == null)
            return;
        LevelMargins mar = node.getLevelMargins();
        if(mar != null)
        {
            if(mar instanceof JalsaLioShape)
            {
                JalsaLioShape artShape = (JalsaLioShape)mar;
                ISolidObject objs[] = artShape.getCurrentObjects();
                int count = objs == null ? 0 : objs.length;
                for(int j = 0; j < count; j++)
                {
                    if(objs[j] == null)
                        continue;
                    int type = objs[j].getObjectType();
                    if(type == 7 || type == 1)
                    {
                        SolidContentInterface cont = objs[j].getDataByPointer();
                        if(cont instanceof TextContent)
                        {
                            TextFrame frame = ((TextContent)cont).getTextFrame();
                            if(node.getItemType() == 49 && frame != null)
                            {
                                LayoutNode preParent = frame.getParent();
                                if(preParent != null)
                                {
                                    boolean wordArt = false;
                                    if(frame instanceof TextFrame)
                                        wordArt = ((TextFrame)frame).isInWordArt();
                                    // A frame is re-parented when not all objects are being
                                    // processed, when it sits under another parent, or when it is
                                    // flagged as word art; the flag is cleared below, so a later
                                    // pass with the same composer skips it.
                                    if(!allObjects || composer != preParent || wordArt)
                                    {
                                        frame.setParent(composer);
                                        // Content size is read before refreshShape so the change
                                        // can be measured; with inset mode 1 or 2, a width going
                                        // from 100 to 120 gives line = 20 and triggers a text box
                                        // recalculation.
                                        float preWidth = frame.getContentWidth();
                                        float preHeight = frame.getContentHeight();
                                        frame.refreshShape();
                                        float line = 0.0F;
                                        float line1 = 0.0F;
                                        int len = frame.getInsetFor((byte)0);
                                        if(len == 2 || len == 1)
                                            line = frame.getContentWidth() - preWidth;
                                        len = frame.getInsetFor((byte)1);
                                        if(len == 2 || len == 1)
                                            line1 = frame.getContentHeight() - preHeight;
                                        if(line != 0.0F || line1 != 0.0F)
                                        {
                                            TextEditor editor = (TextEditor)node.getEditor();
                                            if(editor != null)
                                                editor.getShapeEditor().getView().recalcTextBox(objs[j], 0);
                                        }
                                        if(wordArt)
                                            frame.setInWordArt(false);
                                    }
                                }
                            }
                        }
                    }
                }

            } else
            {
                mar.getLayoutType();
                LayoutNode parent = node.getFirst();
                if(node.getItemType() == 49 && parent != null)
                {
                    LayoutNode preParent = parent.getParent();
                    if(preParent != null)
                    {
                        boolean wordArt = false;
                        if(parent instanceof TextFrame)
                            wordArt = ((TextFrame)parent).isInWordArt();
                        if(!allObjects || composer != preParent || wordArt)
                        {
                            parent.setParent(composer);
                            // Passing the node's own current bounds keeps its position and size
                            // while they are reapplied under the new parent.
                            node.setBounds(node.getLeft(), node.getTop(), node.getWidth(), node.getHeight(), null);
                            if(wordArt)
                                ((TextFrame)parent).setInWordArt(false);
                        }
                    }
                }
            }
            // Alignment runs for both kinds of margins whenever margins exist.
            alignObject(composer, node, mar, region, clipZoom);
        }
    }


    public static void resetLayout(LayoutNode composer, ItemNode object)
    {
        LevelMargins mar = object.getLevelMargins();
        if(mar == null)
            return;
        // Layout type 6 is left untouched, matching the early return in alignObject.
        int type = mar.getLayoutType();
        if(type == 6)
            return;
        LayoutNode parent = object.getFirst();
        if(object.getItemType() == 49 && parent != null)
            if(parent.getParent() != null)
            {
                parent.setParent(composer);
                object.setBounds(object.getLeft(), object.getTop(), object.getWidth(), object.getHeight(), null);
            }
    }

    /**
     * Moves the item node to the position given by the alignment settings of its margins.
     */
    private static void alignObject(LayoutNode relayout, ItemNode object, LevelMargins mar, Rectangle region, float clipZoom)
    {
        Object textBox = null;
        DocumentModel docMan = relayout.getScaleInfo();
        long startPos = object.getStartOffset(docMan);
        Bounds bounds = new Bounds();
        boolean unUseRealNode = false;
        int alignMode = 0;
        long pos = TextEditUtil.getRangeType(startPos);
        // For these two range types, alignment flags are not computed (alignMode stays 0), and
        // layout type 6 aborts alignment.
        if(pos == 0x2000000000000000L || pos == 0x1000000000000000L)
            unUseRealNode = true;
        if(!unUseRealNode)
            alignMode = getAlignFlags(relayout);
        if(unUseRealNode)
        {
            byte pos2 = mar.getLayoutType();
            if(pos2 == 6)
                return;
        }
        LayoutNode refNode;
        LayoutNode realNode = refNode = relayout;
        LayoutNode textLine = object.getParent();
        if(textLine != null && object.getItemType() == 49)
            refNode = refNode.getParent() == textLine.getParent() ? refNode : findStartNode(textLine, false);
        LayoutNode parentx;
        // Walks up from refNode until it meets realNode, by identity or equal index. If realNode
        // is not an ancestor, the loop ends at null and alignment is abandoned.
        for(parentx = refNode; parentx != null && parentx != realNode && parentx.getIndex() != realNode.getIndex(); parentx = parentx.getParent())
            ;

        if(parentx == null)
            return;
        float preXDelta = 0.0F;
        float preYDelta = 0.0F;
        if(refNode != realNode)
        {
            // This translation is subtracted in the no-change test and added back to the final
            // location.
            AffineTransform reverseAT = getAccumulatedTransform(refNode, realNode, true);
            preXDelta = (float)reverseAT.getTranslateX();
            preYDelta = (float)reverseAT.getTranslateY();
        }
        // The visible flag stays off during the computation and is switched on only around
        // setViewLocation.
        object.setVisibleFlag(false);
        LayoutNode bounding = null;
        long leftPos = 0L;
        long rightPos = 0L;
        if(object.getItemType() != 49)
        {
            bounding = object;
            leftPos = bounding.getStartOffset(docMan);
            rightPos = bounding.getEndOffset(docMan);
        }
        LayoutNode relative = resolveAlignTarget(refNode, bounding, leftPos, rightPos, alignMode, 0, startPos, null, mar, bounds);
        LayoutNode base = resolveAlignTarget(refNode, bounding, leftPos, rightPos, alignMode, 1, startPos, null, mar, bounds);
        Point2D.Double offset = new Point2D.Double();
        float left = object.getViewLeft(true);
        float top = object.getViewTop(true);
        Rectangle2D.Float boundingRect = object.getViewBounds();
        float width = boundingRect.width;
        float height = boundingRect.height;
        AffineTransform at;
        at = getAccumulatedTransform(relative, refNode, true);
        at.translate(((double)(bounds.x)), 0.0D);
        offset.x = at.getTranslateX();
        at = getAccumulatedTransform(base, refNode, true);
        at.translate(0.0D, ((double)(bounds.y)));
        offset.y = at.getTranslateY();
        // Inner limits start at one unit in from each edge and grow by the group border width, but
        // never by less than 1. A group 500 wide with border widths of 0.5 gives limits 2 and 499;
        // a null refNode leaves the right and bottom limits at 0.
        float leftBorder = 1.0F;
        float rightBorder = 0.0F;
        float topBorder = 1.0F;
        float bottomBorder = 0.0F;
        float xLen = 0.0F;
        float yLen = 0.0F;
        if(refNode != null)
        {
            float nodeWidth = refNode.getWidth();
            float nodeHeight = refNode.getHeight();
            if(refNode instanceof GroupNode)
            {
                GroupNode group = (GroupNode)refNode;
                leftBorder += Math.max(1f, group.getBorderWidth((byte)3));
                rightBorder = nodeWidth - Math.max(1f, group.getBorderWidth((byte)1));
                topBorder += Math.max(1f, group.getBorderWidth((byte)0));
                bottomBorder = nodeHeight - Math.max(1f, group.getBorderWidth((byte)2));
            } 
            else
            {
                rightBorder = nodeWidth - 1;
                bottomBorder = nodeHeight - 1;
            }
        }
        // A positive new alignment type takes precedence over the older one. A negative type means
        // no alignment, so the horizontal offset falls back to alignment offset 4 and the vertical
        // offset is kept.
        byte horType = mar.getHorAlignNewType() > 0 ? mar.getHorAlignNewType() : mar
                .getHorAlignType();
        if(horType >= 0)
        {
            xLen = computeAlignExtent(refNode, relative, 0,0, object, mar, bounds);
            offset.x -= left - xLen + bounds.x;
        } 
        else
            offset.x -= object.getAlignOffset((byte)4);
        byte verType = mar.getVerAlignNewType() > 0 ? mar.getVerAlignNewType() : mar
                .getVerAlignType();
        if(verType >= 0)
        {
            yLen = computeAlignExtent(refNode, base, 0, 1, object, mar, bounds);
            offset.y -= top - yLen + bounds.y;
        }
        float newLeft = left + (float)offset.x;
        float newTop = top + (float)offset.y;
        // The casts truncate, so a move of less than one unit on both axes counts as no change;
        // this early return also leaves the coordinate state as it was.
        if((int)Math.abs(boundingRect.x - newLeft - preXDelta) <= 0 && (int)Math.abs(boundingRect.y - newTop - preYDelta) <= 0)
            return;
        float contLeft = leftBorder;
        float contRight = rightBorder;
        float contTop = topBorder;
        float contBottom = bottomBorder;
        // Clamping applies only for layout types up to 3 with either axis aligned to 2. An object
        // too wide, or left of the left border, is pinned to it; otherwise, index 66 aside, it is
        // pulled back so its right edge fits. For example, contRight 499, width 100 and newLeft
        // 450 give 399.
        if(mar.getLayoutType() <= 3 && (mar.getHorAlignTo() == 2 || mar.getVerAlignTo() == 2))
        {
            if(width > contRight || newLeft < contLeft)
                newLeft = contLeft;
            else
            if(newLeft + width > contRight && object.getIndex() != 66)
                newLeft = contRight - width;
            // For this range type the usable bottom is reduced by the height of the enclosing
            // ItemBand. For example, contBottom 799, band 100 and height 50 turn a top of 720 into
            // 649.
            float maxHeightOffset = 0.0F;
            if(pos == 0x2000000000000000L)
            {
               LayoutNode band;
               for(band = object.getParent(); band != null && !(band instanceof ItemBand); band = band.getParent())
                   ;
               if(band != null)
                   maxHeightOffset = band.getHeight();
            }
            if(height > (contBottom - maxHeightOffset) || newTop < contTop)
                newTop = contTop;
            else
            if(newTop + height > (contBottom - maxHeightOffset))
                newTop = (contBottom - maxHeightOffset) - height;
            offset.x = newLeft - left;
            offset.y = newTop - top;
        }
        Point2D viewLocation = object.getViewLocation();
        boolean reset = true;
        // The region is in zoomed coordinates, so the candidate box is scaled by clipZoom before
        // testing. A box outside the region gets no new location, and a null region always allows
        // it.
        if(region != null)
            reset = region.intersects((double)((offset.x + ((double)left)) * clipZoom), (double)((offset.y + ((double)top)) * clipZoom), (double)(boundingRect.width * clipZoom), (double)(boundingRect.height * clipZoom));
        if(reset)
        {
            // On an aligned axis the result is a delta from the current view bounds; on an
            // unaligned one it is the offset minus the current view location, or the raw offset
            // when there is none.
            if(horType >= 0)
                newLeft = (float)offset.getX() + left - boundingRect.x;
            else
            if(viewLocation == null)
                newLeft = (float)offset.x;
            else
                newLeft = (float)(offset.x - viewLocation.getX());
            if(verType >= 0)
                newTop = (float)offset.getY() + top - boundingRect.y;
            else
            if(viewLocation == null)
                newTop = (float)offset.y;
            else
                newTop = (float)(offset.y - viewLocation.getY());
            left = newLeft + preXDelta;
            top = newTop + preYDelta;
            // A location is written only when the integer part of either coordinate is nonzero.
            reset = (int)left != 0 || ((int)top) != 0;
        }
        if(reset)
        {
            object.setVisibleFlag(true);
            offset.x = left;
            offset.y = top;
            // Adding the view location back makes the stored location the old location plus the
            // computed delta.
            if(viewLocation != null)
            {
                offset.x += viewLocation.getX();
                offset.y += viewLocation.getY();
            }
            object.setViewLocation(offset);
            object.setVisibleFlag(false);
        }
        // State 2 is set only on paths that reach the end; findNearestBounds skips objects whose
        // state is 1.
        mar.setCoordinateState((byte)2);
    }

    public static void alignSolidObject(LayoutNode composer, ISolidObject object, Rectangle2D.Float frame, boolean boundCheck)
    {
        // A null composer makes the callee derive it with findStartNode from relayout.
        FlowUtil.alignSolidObjectTo(null, composer, null, object, frame, boundCheck);
    }


    private static void alignSolidObjectTo(LayoutNode composer, LayoutNode relayout, ItemNode layoutReference,
                                           ISolidObject object, Rectangle2D.Float frame, boolean boundCheck)
    {
        boolean doRelayout = false;
        LevelMargins mar = object.getLayoutByPointer();
        if(mar == null)
            return;
        Point2D location = object.getLocationPoint();
        if(composer == null)
            composer = FlowUtil.findStartNode(relayout, false);
        LayoutNode realNode = findStartNode(composer, true);    
        
        AffineTransform viewRef = getAccumulatedTransform(relayout, realNode, true);
        float oldXDelta = (float)viewRef.getTranslateX();
        float oldYDelta = (float)viewRef.getTranslateY();
        if(frame == null)
            frame = new Rectangle2D.Float();
        int ve = boundCheck ? 1 : 0;
        Rectangle2D.Float boundingRect = ShapeLayoutUtil.getBoundsWithBorder(object, frame);
        DocumentModel docMan = composer.getScaleInfo();
        IShapeEditor shapeMan = (IShapeEditor)docMan.getManager(2);
        ShapeView view = shapeMan.getView();
        long pos = docMan.getPositionOffset(object.getPositionID());
        ShapeNode shapeNode = TableShapeUtil.getCurrentSuperShape(docMan, pos);
        boolean hasTable = false;
        if(shapeNode != null && shapeNode.getTable() != null)
        {
            hasTable = true;
        }
        // With boundCheck the tolerance is one unit, so after truncation differences below 2 are
        // ignored; without it, only differences below 1 are. This path returns without setting the
        // coordinate state to 2.
        if(Math.abs((int)(boundingRect.x - oldXDelta)) <= ve && Math.abs((int)(boundingRect.y - oldYDelta)) <= ve)
        {
            if(layoutReference != null && (composer instanceof GroupNode))
            {
                // When a table is present, the reference position is refreshed only if the group
                // has no item node for the object.
                if(!hasTable || hasTable && ((GroupNode)composer).getItemNode(object) == null)
                {
                    if(!layoutReference.isVisibleFlag())
                        layoutReference.setVisibleFlag(true);
                    layoutReference.getLeft();
                    layoutReference.getTop();
                    layoutReference.setVisibleFlag(false);

                    // The reference position is moved from realNode space into composer space by
                    // subtracting the accumulated translation between them.
                    float x = layoutReference.getLeft();
                    float y = layoutReference.getTop();
                    AffineTransform realT = getAccumulatedTransform(composer, realNode, true);
                    x -= (float)realT.getTranslateX();
                    y -= (float)realT.getTranslateY();
                    layoutReference.setLeft(x);
                    layoutReference.setRight(y);
                }
            }
            return;
        }
        float viewXOffset = 0.0F;
        float viewYOffset = 0.0F;
        // The old deltas become relative to composer; the subtracted offsets are added back to the
        // location further down.
        if(composer != realNode)
        {
            AffineTransform reverseAT = getAccumulatedTransform(composer, realNode, true);
            viewXOffset = (float)reverseAT.getTranslateX();
            viewYOffset = (float)reverseAT.getTranslateY();
            oldXDelta -= viewXOffset;
            oldYDelta -= viewYOffset;
        }
        boolean hasChild = false;
        if(realNode instanceof CellBorder)
        {
            if(((CellBorder)realNode).getAllShapes() != null &&  ((CellBorder)realNode).getAllShapes().size() != 0) {
                hasChild = true;
            }
        }
        // true when the shape is rotated, offset from its bounds or holds child shapes
        boolean rotate = object.getViewRotateAngle() != 0.0F || (int)object.getX() != (int)boundingRect.x || (int)object.getY() != (int)boundingRect.y || hasChild;
        if(!rotate)
        {
            boolean unUseRealNode = false;
            int alignMode = 0;
            long pos2 = TextEditUtil.getRangeType(pos);
            if(pos2 == 0x2000000000000000L || pos2 == 0x1000000000000000L)
                unUseRealNode = true;
            if(!unUseRealNode)
                alignMode = getAlignFlags(composer);
            float contentOffsetX = oldXDelta;
            float contentOffsetY = oldYDelta;
            Point2D.Double offset = new Point2D.Double();
            Bounds bounds = new Bounds();
            LayoutNode relative2 = resolveAlignTarget(composer, null, 0L, 0L, alignMode, 0, pos, null, mar, bounds);
            LayoutNode base2 = resolveAlignTarget(composer, null, 0L, 0L, alignMode, 1, pos, null, mar, bounds);
            AffineTransform at;
            at = getAccumulatedTransform(relative2, composer, true);
            at.translate(((double)(bounds.x)), 0.0D);
            offset.x = at.getTranslateX();
            float xLen = 0.0F;
            float yLen = 0.0F;

            float width = boundingRect.width;
            float height = boundingRect.height;

            float newX;
            // With flag bit 2 set and a distinct relative node, the object is placed against the
            // far edge. For example, offset.x 200, width 50, relative width 300 and content offset
            // 10 give newX = 440 and offset.x = -430.
            if(!unUseRealNode && (alignMode & 2) != 0 && relative2.getIndex() != composer.getIndex())
            {
                newX = (float)(offset.x - width + relative2.getWidth() - contentOffsetX);
                offset.x = contentOffsetX - newX;
            }
            else
                newX = contentOffsetX - (float)at.getTranslateX();
            at = getAccumulatedTransform(base2, composer, true);
            at.translate(0D, ((double)(bounds.y)));
            offset.y = at.getTranslateY();
            float newY;
            if(!unUseRealNode && (alignMode & 2) != 0 && base2.getIndex() != composer.getIndex())
            {
                newY = (float)(offset.y - height + base2.getHeight() - contentOffsetY);
                offset.y = contentOffsetY - newY;
            }
            else
                newY = contentOffsetY - (float)at.getTranslateY();
            if(LayoutUtils.compareLengthsTwips(newX, object.getX(true), 6)
                    || LayoutUtils.compareLengthsTwips(newY, object.getY(true), 6))
            {
            	// With the CtrlD flag set and direct children present, the position is written and
            	// the last child takes the second-to-last child's position as its previous one.
            	// With the flag set and no children, no position is written, though doRelayout
            	// still becomes true.
            	Object flag = docMan.getEnvironment().getValue("CtrlD");
            	boolean doit = flag != null && ((Boolean)flag).booleanValue();
                ISolidObject childs[] = object.getDirectChild();
                if(childs != null && doit )
                {
                    int l = childs.length;
                    object.setXY(newX, newY, true);
                    if(l >= 2)
                    {
                    	float x = ((ShapeObject)childs[l - 2]).getX();
                    	float y = ((ShapeObject)childs[l - 2]).getY();
                        childs[l - 1].setPreXandY(x, y);
                    }

                } else
                if(!doit )
                    object.setXY(newX, newY, true);
                doRelayout = true;
            }
            offset.x += viewXOffset;
            offset.y += viewYOffset;
            // The location is replaced when there is none or when its integer part differs on
            // either axis; the page coordinates record the content offsets used.
            if(location == null || ((int)offset.x != ((int)location.getX())) || (((int)offset.y) != ((int)location.getY())))
            {
                object.setLocationPoint(offset);
                mar.setPageX(contentOffsetX);
                mar.setPageY(contentOffsetY);
                doRelayout = true;
            }
        } else
        {
            Point2D.Double offset = new Point2D.Double();
            // The rotated path stores the displacement between the old delta and the bounding box.
            // It is added to the existing location only when it is nonzero.
            float xOffset = oldXDelta + (viewXOffset - boundingRect.x);
            float yOffset = oldYDelta + (viewYOffset - boundingRect.y);

            if((xOffset != 0.0F || yOffset != 0.0F) && location != null)
            {
                xOffset += location.getX();
                yOffset += location.getY();
            }
            offset.setLocation(xOffset, yOffset);
            object.setLocationPoint(offset);
            doRelayout = true;
        }

        if(doRelayout)
        {
            if(layoutReference == null && (composer instanceof GroupNode))
                layoutReference = ((GroupNode)composer).getItemNode(object);
            if(layoutReference != null)
            {
                if(!layoutReference.isVisibleFlag())
                    layoutReference.setVisibleFlag(true);
                layoutReference.getLeft();
                layoutReference.getTop();
                layoutReference.setVisibleFlag(false);
                float x = layoutReference.getLeft();
                float y = layoutReference.getTop();
                AffineTransform realT = getAccumulatedTransform(composer, realNode, true);
                x -= (float)realT.getTranslateX();
                y -= (float)realT.getTranslateY();
                layoutReference.setLeft(x);
                layoutReference.setRight(y);
            }

            // Editor bounds are reset only for a rotated shape while its view is editing in mode
            // 2.
            if(rotate && view != null && view.isEditing() && view.getEditMode() == 2)
                view.resetEditorBounds();
        }
        mar.setCoordinateState((byte)2);

    }

    /**
     * Derives the alignment flags of a node from its type and index.
     */
    public static int getAlignFlags(LayoutNode node)
    {
        // Result bits: 4 marks alignment, and 2 is added alongside it. At index 8, types 2 and 3
        // give 4, plus 2 when the first child's type is nonzero. At other indexes, types 0 and 1
        // give 4, plus 2 for type 1, types 2 and 3 give 0, and any other type is returned as it
        // is; index 5 with type 1 gives 6.
        int res = 0;
        int childAligned = node.getType();
        if(node.getIndex() == 8) 
        {
            if(childAligned == 0 || childAligned == 1)
                res = 0;
            else
            if(childAligned == 2 || childAligned == 3)
                res = 4;
            else
                res = 0;
            if((res & 4) != 0)
            {
                LayoutNode first = node.getFirst();
                if(first != null)
                    res |= first.getType() == 0 ? 0 : 2;
            }
        } else
        if(childAligned == 2 || childAligned == 3)
            res = 0;
        else
        if(childAligned == 0 || childAligned == 1)
            res = 4 | (childAligned == 0 ? 0 : 2);
        else
            res = childAligned;
        return res;
    }

    /**
     * Intersects the given rectangle with dst.
     *
     * @return the intersection, or null when it is empty
     */
    private static LinkedBounds intersectBounds(float x, float y, float width, float height, Bounds dst)
    {
        // Intersecting (0,0,100,100) with dst (50,20,100,100) gives (50,20,50,80). The result is
        // built from dst only for its type, and every field is then overwritten.
        float left = x > dst.x ? x : dst.x;
        float right = x + width < dst.x + dst.width ? x + width : dst.x + dst.width;
        float top = y > dst.y ? y : dst.y;
        float bottom = y + height < dst.y + dst.height ? y + height : dst.y + dst.height;
        // No rectangle is returned when compareLengthsTwips reports true for the horizontal or
        // vertical edges.
        if(LayoutUtils.compareLengthsTwips(left, right, 5) || LayoutUtils.compareLengthsTwips(top, bottom, 5))
            return null;
        LinkedBounds result = new LinkedBounds(dst.x, dst.y, dst.width, dst.height);
        result.x = left;
        result.y = top;
        result.width = right - left;
        result.height = bottom - top;
        return result;
    }

    public static LinkedBounds findNearestBounds(float x, float y, float width, float height, List vector, long endIdx, DocumentModel docMan)
    {
        LinkedBounds first = null;
        int count = vector.size();
        for(int i = 0; i < count; i++)
        {
            ItemNode node = (ItemNode)vector.get(i);
            if(node == null)
                continue;
            LevelMargins mar = node.getLevelMargins();
            if(mar == null)
                continue;
            // Position filtering applies only when endIdx is above -1 and a document model is
            // given.
            if(endIdx > -1 && docMan != null)
            {
                long idx = docMan.getPositionOffset(mar.getPositionID());
                if(idx > endIdx)
                    continue;
            }
            byte layoutType = mar.getLayoutType();
            if(layoutType > 3 || mar.getCoordinateState() == 1)
                continue;
            Bounds bounds = new Bounds();
            Rectangle2D.Float rect = node.getViewBounds();
            bounds.width = rect.width;
            bounds.height = rect.height;
            bounds.x = rect.x;
            bounds.y = rect.y;

            // widen the bounds by the object's wrap distances
            float levleLeft = mar.getLevelLeft();
            float levelRight = mar.getLevelRight();
            bounds.x -= levleLeft;
            bounds.width += levleLeft + levelRight;
            // Layout types 1 and 2 widen only horizontally. For example, x 100, width 50 and wrap
            // distances 10 and 5 give x 90 and width 65.
            if(layoutType != 1 && layoutType != 2)
            {
                bounds.y -= mar.getLevelUp();
                bounds.height += mar.getLevelUp() + mar.getLevelDown();
            }
            LinkedBounds interRect = intersectBounds(x, y, width, height, bounds);

            if(interRect != null)
            {
                // A new intersection is appended at the tail only when none of the entries walked
                // intersects it. If one does, the walk stops and the new one is not linked, and
                // the head is never replaced.
                if(first != null)
                {
                    LinkedBounds curr = first;
                    LinkedBounds prev = null;
                    while(curr != null && !curr.intersects(interRect))
                    {
                        if(interRect.intersects(curr))
                        {
                            if(prev != null)
                                prev.next = interRect;
                            interRect.next = curr.next;
                            curr = interRect;
                            break;
                        }
                        if(curr.next == null)
                        {
                            curr.next = interRect;
                            break;
                        }
                        prev = curr;
                        curr = curr.next;
                    }
                } else
                {
                    first = interRect;
                }
            }
        }
        return first;
    }

}
