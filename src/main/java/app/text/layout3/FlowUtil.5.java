package app.text.layout3;

import app.barcode.ShapeLayoutUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.layout.flow.ContainerBox;
import app.style2.CellAttr;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FlowUtil {
    private volatile static List pendingItems = new Vector();

    /**
     * Drops items from alist whose start offset no longer fits the re-laid span. Returns the
     * smallest start offset among removed items in endPos's region, or 0 if none was recorded.
     * Items with null margins or a negative offset are always kept.
     */
    public static long removeAffectedItems(DocumentModel doc, LayoutNode bodyNode,
            long startPos, long endPos, List alist, List blist) {

        long lastOffset = 0L;

        Iterator alit = alist.iterator();

        long start = TextEditUtil.getRegion(endPos);

        while (alit.hasNext()) {
            ItemNode itemNode = (ItemNode) alit.next();
            if (null == itemNode) {
                // Null entries are removed outright, so alist holds no nulls afterwards.
                alit.remove();
                continue;
            }
            LevelMargins item = itemNode.getLevelMargins();
            if (item == null) {
                continue;
            }
            boolean needRemove = false;
            long offset = itemNode.getStartOffset(doc);
            long end = itemNode.getEndOffset(doc);
            long os = offset;
            if (offset >= 0) {
                os = TextEditUtil.getRegion(offset);
                if (os == start) {
                    if (end >= startPos) {
                        LayoutNode lnode = itemNode.getParent();
                        // A type 49 item parented outside bodyNode is removed when it has no
                        // parent, or when its parent or the body no longer covers its offset.
                        if (itemNode.getItemType() == 49 &&
                                lnode != bodyNode) {
                            if (lnode == null || !lnode.isAtOffset(offset, false)
                                    || !bodyNode.isAtOffset(offset, false)) {
                                needRemove = true;
                            }
                        } else {
                            // Other items reaching into the span are removed only if they start at
                            // or after endPos.
                            if (offset >= endPos) {
                                needRemove = true;
                            }
                        }
                    } else {
                        if (itemNode.getItemType() == 49) {
                            if (offset >= endPos) {
                                needRemove = true;
                            }
                        }
                    }

                } else {
                    // Items in a different region survive only while the body still covers their
                    // offset.
                    if (!bodyNode.isAtOffset(offset, false)) {
                        needRemove = true;
                    }
                }
            }
            if (needRemove) {
                alit.remove();
                if (blist != null) {
                    // Coordinate state is cleared only for margins also tracked in blist.
                    if (blist.contains(item)) {
                        item.setCoordinateState((byte) 0);
                    }
                }
                if (os == start) {
                    if (itemNode.getItemType() != 49 ||
                            itemNode.getParent() == bodyNode) {
                        // Keeps the smallest start offset among removed items, but 0 also means
                        // "none yet". Removed offsets 40, 12 and 30 give 12. Removed offsets 0 and
                        // then 10 give 10.
                        lastOffset = lastOffset <= 0 ? offset : Math.min(lastOffset, offset);
                    }
                }
            }
        }

        return lastOffset;
    }

    /**
     * Clears coordinate state of every tracked margin positioned at or after endPos within
     * endPos's region. Null entries are skipped.
     */
    public static void resetCoordinatesFrom(DocumentModel doc, LayoutNode bodyNode, long startPos, long endPos, List blist) {
        long start = TextEditUtil.getRegion(endPos);
        if (blist != null) {
            for (int i = blist.size() - 1; i >= 0; i--) {
                LevelMargins item = (LevelMargins) blist.get(i);

                if (item == null) {
                    continue;
                }
                long pid = item.getPositionID();
                long os = doc.getPositionOffset(pid);
                if (os >= endPos) {
                    if (TextEditUtil.getRegion(os) == start) {
                        item.setCoordinateState((byte) 0);

                    }
                }
            }
        }
    }


    /**
     * Clears every entry unconditionally. Entries must be non-null.
     */
    public static void resetCoordinates(List blist) {
        if (blist != null) {
            for (Iterator it = blist.iterator(); it.hasNext();) {
                LevelMargins item = (LevelMargins) it.next();
                item.setCoordinateState((byte) 0);
            }
        }
    }

    /**
     * Chooses the node an item aligns against along dir (0 horizontal, otherwise vertical). Writes
     * the usable span into bound as x/width or y/height.
     */
    private static LayoutNode resolveAlignTarget(LayoutNode bodyNode, LayoutNode parent, long layoutStart, long layoutEnd, int align, int dir, long offset, ItemNode node, LevelMargins item, Bounds bound) {

        int lastOffset = 0;

        int itemIndex = 0;

        int itemType = 0;

        int itemID = 0;

        if (bound == null) {
            bound = new Bounds();
        }

        boolean hasAlign = false;

        byte alignTo;
        if (dir == 0) {
            // A new alignment type or reference overrides the original only when positive.
            // hasAlign holds when the effective type is non-negative.
            hasAlign = (item.getHorAlignNewType() > 0 ?
                    item.getHorAlignNewType() : item.getHorAlignType()) >= 0;
            alignTo = (byte) (item.getNewHorAlignTo() > 0 ? item.getNewHorAlignTo() : item.getHorAlignTo());
        } else {
            hasAlign = (item.getVerAlignNewType() > 0 ?
                    item.getVerAlignNewType() : item.getVerAlignType()) >= 0;
            alignTo = (byte) (item.getNewVerAlignTo() > 0 ? item.getNewVerAlignTo() : item.getVerAlignTo());
        }
        int itemAlignType = resolveAlignType(align, dir, hasAlign, alignTo,
                item.getLayoutType(), offset, bodyNode, parent);
        LayoutNode alignTarget = null;


        // The item's own node is the target unless it is type 49 or the resolved type is 8 or 5.
        // Otherwise the tree is searched.
        if (node != null && node.getItemType() != 49 &&
                itemAlignType != 8 && itemAlignType != 5) {
            alignTarget = node;
        }
        if (alignTarget == null) {
            alignTarget = findTargetByType(bodyNode, parent, layoutStart, layoutEnd, itemAlignType, offset);
        }

        if (dir == 0) {
            bound.x = 0;
            if (!item.isTableLayout() && (alignTarget instanceof ContainerBox) && LayoutUtils.findAncestorByType(alignTarget) != null) {
                bound.width = LayoutUtils.findAncestorByType(alignTarget).getWidth();
            } else {
                // an empty node that is neither the body nor the parent has no usable width
                bound.width = (alignTarget.getFirstChild() == null && alignTarget != parent && alignTarget != bodyNode)
                        ? 0 : alignTarget.getWidth();
            }

            // Insets are subtracted only for these reference combinations. A 600-wide group with
            // 72 on each side yields x 72 and width 456.
            boolean guideWidth = alignTo == 0 && (align == 0 || align == 4) ||
                    alignTo == 2 && alignTarget.getIndex() != 5;
            if (guideWidth && alignTarget instanceof GroupNode) {
                GroupNode group = (GroupNode) alignTarget;
                float guideL = group.getLeftInset();
                float guideR = group.getRightInset();
                long region = TextEditUtil.getRegion(offset);
                // Outside the two excluded regions, an index 8 target with an index 4 node uses
                // the page frame's left and right instead of the group insets. The casts assume
                // the container is a PageLayoutView with a LayoutBase painter. When showable, the
                // available width is added to the right guide if the gutter side is 1, otherwise
                // to the left.
                if (region != 2305843009213693952L && region != 1152921504606846976L &&
                        alignTarget.getIndex() == 8 && node != null &&
                        node.getIndex() == 4) {
                    Container2 container2 = group.getContainer();
                    LayoutBase layoutCont = (LayoutBase) ((PageLayoutView) container2).getPainter();
                    if (layoutCont != null) {
                        guideL = layoutCont.frame.left;
                        guideR = layoutCont.frame.right;
                        TextEditor tec = (TextEditor) group.getComponent();
                        DocumentModel doctec = tec.getDocument();
                        boolean isShowable = PageLayout3.isShowable(tec, doctec, container2.getBounds());
                        if (isShowable) {
                            int gutterMode = ((WpDocument) (doctec)).getPageSettings().getGutterMode();
                            float pswidth = PageLayout3.computeAvailableWidth(doctec, node.getStartOffset(doctec), group, gutterMode);
                            if (((WpDocument) doctec).getPageSettings().getGutterSide() == 1) {
                                guideR = guideR + pswidth;
                            } else {
                                guideL = guideL + pswidth;
                            }
                        }
                    }


                }

                bound.x += guideL;
                bound.width -= (guideL + guideR);
            }
        } else {
            bound.y = 0;
            if (!item.isTableLayout() && (alignTarget instanceof ContainerBox) && LayoutUtils.findAncestorByType(alignTarget) != null) {
                bound.height = LayoutUtils.findAncestorByType(alignTarget).getHeight();
            } else {
                bound.height = (alignTarget.getFirstChild() == null
                        && alignTarget != parent && alignTarget != bodyNode) ? 0 : alignTarget.getHeight();
            }

            boolean guideHeight = alignTo == 0 ||
                    (align & 4) != 0 && alignTo == 2 && alignTarget.getIndex() != 5;
            if (guideHeight && alignTarget instanceof GroupNode) {
                boolean hasdefaultuot = true;
                // Only a file path ending in ".uot" keeps the group's own top/bottom insets in the
                // frame case below. A null path or one shorter than four characters counts as not
                // ending in it.
                String path = bodyNode.getScaleInfo().getOwner().getFrame().getFileInfo().getFilePath();
                if (path == null || path.length() - 4 < 0) {
                    hasdefaultuot = false;
                } else {
                    String typehou = path.substring(path.length() - 4);
                    if (typehou == null
                            || !typehou.equals(".uot")) {
                        hasdefaultuot = false;
                    }

                }
                GroupNode group = (GroupNode) alignTarget;
                float guideL = group.getTopInset();
                float guideR = group.getBottomInset();
                long region = TextEditUtil.getRegion(offset);
                if (region != 2305843009213693952L && region != 1152921504606846976L &&
                        alignTarget.getIndex() == 8 && node != null &&
                        node.getIndex() == 4 && hasdefaultuot == false) {
                    Container2 container2 = group.getContainer();
                    // Unlike the horizontal branch, this one requires a non-null index 10
                    // container before casting.
                    if (container2 != null && container2.getIndex() == 10) {
                        LayoutBase layoutCont = (LayoutBase) ((PageLayoutView) container2).getPainter();
                        if (layoutCont != null) {
                            guideL = layoutCont.frame.top;
                            guideR = layoutCont.frame.bottom;
                        }
                    }
                }
                bound.y += guideL;
                bound.height -= (guideL + guideR);
            }
        }
        return alignTarget;

    }

    /**
     * Re-expresses iobj's position from the item's current reference to alignFlag along align (0
     * horizontal, 1 vertical). Returns Float.MIN_VALUE when root is not a GroupNode or holds no
     * node for iobj. Any other align returns 0.
     */
    public static float computeAlignOffset(DocumentModel doc, LayoutNode root, int align, int alignFlag, long offset, LevelMargins item, ISolidObject iobj) {
        float off = 0;

        byte h = (byte) (item.getNewHorAlignTo() > 0 ? item.getNewHorAlignTo() : item.getHorAlignTo());
        byte v = (byte) (item.getNewVerAlignTo() > 0 ? item.getNewVerAlignTo() : item.getVerAlignTo());
        // Precedence groups the whole "doc != null && item != null && align != 0" as the condition
        // of the ?: operator. When both sides pass, the object's absolute coordinate is returned
        // unchanged. item is already dereferenced above, so it must be non-null.
        if (doc != null && item != null && align != 0 ? item.getVerAlignType() < 0 && alignFlag == v
                : item.getHorAlignType() < 0 && alignFlag == h) {
            return align == 0 ? iobj.getX(true) : iobj.getY(true);
        }
        ItemNode itemNode = null;
        if (root instanceof GroupNode) {
            itemNode = ((GroupNode) root).findItemNode(iobj);
        }
        if (itemNode == null) {
            return Float.MIN_VALUE;
        }
        long layoutStart = 0L;
        long layoutEnd = 0L;

        LayoutNode anchor = itemNode.getParent();

        if (align == 0) {
            byte borderLR_bottom_to = item.getNewHorAlignTo() > 0 ?
                    item.getNewHorAlignTo() : item.getHorAlignTo();
            // The absolute coordinate seeds the result only when the item has no explicit type.
            // Otherwise positions start from 0.
            float bx = item.getHorAlignType() < 0 ? iobj.getX(true) : 0;
            // The reference is already the requested one, so no conversion is needed.
            if (borderLR_bottom_to == alignFlag) {
                return bx;
            }
            int anchorOffset = getAlignFlags(anchor);
            int itemAlignType = resolveAlignType(anchorOffset, align,
                    false, borderLR_bottom_to, 0, offset, itemNode.getParent(), null);
            LayoutNode bound =
                    findTargetByType(anchor, null, layoutStart, layoutEnd,
                            itemAlignType, offset);

            int targetAlignType = resolveAlignType(anchorOffset, align,
                    false, alignFlag, 0, offset, itemNode.getParent(), null);
            LayoutNode trgetNode =
                    findTargetByType(anchor, null, layoutStart, layoutEnd,
                            targetAlignType, offset);
            // Worked case: anchor width 500, left inset 50, right inset 40, converting from
            // reference 0 to reference 5. Both resolve to the anchor, so both transforms are
            // identity, and off = bx + 50 - (500 - 40) = bx - 410.
            off += bx +
                    (float) getAccumulatedTransform(bound, anchor, false).getTranslateX();
            float bl = 0;
            float br = 0;
            float bw = 0;
            boolean odd = false;
            if (anchor instanceof GroupNode) {
                GroupNode node = (GroupNode) anchor;
                bl = node.getLeftInset();
                br = node.getRightInset();
                bw = node.getWidth();
                if (anchor instanceof CellStyle) {
                    // odd is set when the sequence number is even. Reference 7 uses the far edge
                    // when odd is false, 6 when it is true, and 5 always. The same pairing is
                    // undone for alignFlag below.
                    odd = (((CellStyle) anchor).getSequenceNumber() % 2) == 0;
                }
            }
            if (borderLR_bottom_to == 0) {
                off += bl;
            }
            if (borderLR_bottom_to == 7 && !odd ||
                    borderLR_bottom_to == 6 && odd ||
                    borderLR_bottom_to == 5) {
                off += bw - br;
            }

            // With anchor flag bit 2, the reference node's width is also added, unless the node
            // resolved to the anchor's own index or to 5. The matching subtraction for the target
            // follows later.
            if ((anchorOffset & 2) != 0 &&
                    itemAlignType != anchor.getIndex() &&
                    itemAlignType != 5) {
                off += bound.getWidth();
            }

            off -= (float) getAccumulatedTransform(trgetNode, anchor, false).getTranslateX();
            if (alignFlag == 5) {
                off -= bw - br;
            }
            if (alignFlag == 6 && odd) {
                off -= bw - br;
            }
            if (alignFlag == 7 && !odd) {
                off -= bw - br;
            }
            if (alignFlag == 0) {
                off -= bl;
            }
            if ((anchorOffset & 2) != 0 &&
                    targetAlignType != anchor.getIndex() &&
                    targetAlignType != 5) {
                off -= trgetNode.getWidth();
            }
        } else if (align == 1) {
            byte borderLR_bottom_to = item.getNewVerAlignTo() > 0 ?
                    item.getNewVerAlignTo() : item.getVerAlignTo();
            float bx = item.getVerAlignType() < 0 ? iobj.getY(true) : 0;
            if (borderLR_bottom_to == alignFlag) {
                return bx;
            }
            // The vertical branch passes no flags, offset or nodes, so only the reference value
            // decides the node type.
            int itemAlignType = resolveAlignType(0, align, false,
                    borderLR_bottom_to, 0, 0, null, null);
            LayoutNode bound =
                    findTargetByType(anchor, null, layoutStart, layoutEnd, itemAlignType, offset);
            itemAlignType = resolveAlignType(0, align, false,
                    alignFlag, 0, 0, null, null);
            LayoutNode trgetNode =
                    findTargetByType(anchor, null, layoutStart, layoutEnd, itemAlignType, offset);
            off += bx + (float) getAccumulatedTransform(bound, anchor, false).getTranslateY();
            float guideL = 0;
            float guideR = 0;
            float boundH = 0;
            boolean odd = false;
            if (anchor instanceof GroupNode) {
                GroupNode node = (GroupNode) anchor;
                guideL = node.getTopInset();
                guideR = node.getBottomInset();
                boundH = node.getHeight();
                if (anchor instanceof CellStyle) {
                    odd = (((CellStyle) anchor).getSequenceNumber() % 2) == 0;
                }
            }
            if (borderLR_bottom_to == 0) {
                off += guideL;
            }
            if (borderLR_bottom_to == 7 && !odd ||
                    borderLR_bottom_to == 6 && odd ||
                    borderLR_bottom_to == 5) {
                off += boundH - guideR;
            }

            off -= (float) getAccumulatedTransform(trgetNode, anchor, false).getTranslateY();
            if (alignFlag == 5) {
                off -= boundH - guideR;
            }
            if (alignFlag == 6 && odd) {
                off -= boundH - guideR;
            }
            if (alignFlag == 7 && !odd) {
                off -= boundH - guideR;
            }
            if (alignFlag == 0) {
                off -= guideL;
            }
        }
        return off;
    }

    /**
     * Finds the node whose index equals align. An index 8 request returns parent directly.
     * Otherwise the order is: an unfilled matching anchor, then the ancestors up to parent, then
     * descent along the child at the offset, then descent by first children from parent, and
     * finally anchor or parent.
     */
    private static LayoutNode findTargetByType(LayoutNode parent, LayoutNode anchor, long layoutStart, long layoutEnd, int align, long offset) {
        if (align == 8 && (anchor == null || parent != anchor)) {
            if (parent == null) {
                parent = findStartNode(anchor, false);
            }
            return parent;
        }
        if (anchor != null && anchor.getIndex() == align) {
            if (!anchor.isFilled()) {
                return anchor;
            }
            // Inside the layout range, the search uses the range start instead of the offset.
            if (layoutStart <= offset &&
                    layoutEnd > offset) {
                offset = layoutStart;
            }
        }
        LayoutNode node;
        if (anchor != null) {
            // walk up from the anchor until the parent is reached
            node = anchor;
            while (node != null && node != parent) {
                if (node.getIndex() == align) {
                    return node;
                }

                node = node.getParent();
            }
        } else {
            node = parent;
        }

        while (node != null) { //锚点找内部
            // For align 0, a leaf that is not a CellBorder is accepted. If the offset is at or
            // past its end, its next sibling is returned instead, one step only.
            if (align == 0 && node.getFirstChild() == null &&
                    !(node instanceof CellBorder)) {
                if (node.getNextSibling() != null && parent != null) {
                    LayoutNode next = node.getNextSibling();
                    if (node.getEndOffset(parent.getScaleInfo()) <= offset) {
                        node = next;
                    }
                }
                return node;
            } else if (node.getIndex() == align) {
                return node;
            }
            node = node.getChildAt(offset);
        }

        if (parent != null) {
            node = parent.getFirstChild();
        }

        while (node != null) {
            if (align == 0 &&
                    node.getFirstChild() == null) {
                if (node.getNextSibling() != null && parent != null) {
                    LayoutNode next = node.getNextSibling();
                    if (node.getEndOffset(parent.getScaleInfo()) <= offset) {
                        node = next;
                    }
                }
                return node;
            } else if (node.getIndex() == align) {
                return node;
            }
            node = node.getFirstChild();
        }

        return anchor != null ? anchor : parent;

    }

    /**
     * Maps a reference value to a node index. For both axes, 0, 1, 4, 5, 6 and 7 give 8. For 3,
     * horizontal gives 0 and vertical gives 1, or 0 when flag bit 4 is set.
     */
    private static int resolveAlignType(int alignFlag, int align, boolean alignToType, int toType, int FlowType, long offset, LayoutNode parent, LayoutNode anchor) {
        int resultType;
        int type = toType;

        if (align == 0) {
            if (type == 0 || type == 1 ||
                    type == 4 || type == 5 ||
                    type == 6 || type == 7
                    || (type == 4) || (type == 5)) {
                resultType = 8;
            } else if (type == 3) {
                resultType = 0;
            } else {
                resultType = -1;
                // A non-zero region or an unresolvable parent forces 8. This guarantees parent is
                // non-null where its index is read below.
                if (TextEditUtil.getRegion(offset) != 0L) {
                    resultType = 8;
                }

                if (parent == null && anchor != null) {
                    parent = findStartNode(anchor, false);
                }

                if (parent == null) {
                    resultType = 8;
                }
                if (resultType < 0) {
                    // Flag bit 4 with bit 2, a false alignToType, or an unfilled anchor selects
                    // the anchor's index for an unfilled anchor, or 3 otherwise. Failing that, an
                    // index 8 parent gives 5 and anything else gives 8.
                    if ((alignFlag & 4) != 0 &&
                            ((alignFlag & 2) != 0 || !alignToType
                                    || anchor != null && !anchor.isFilled())
                            ) {
                        if (anchor != null && !anchor.isFilled()) {
                            resultType = anchor.getIndex();
                        } else {
                            resultType = 3;
                        }
                    } else {
                        if (parent.getIndex() == 8) {
                            resultType = 5;
                        } else {
                            resultType = 8;
                        }
                    }
                }
            }
        } else {
            if (type == 0 || type == 1 ||
                    type == 6 || type == 7 ||
                    type == 4 || type == 5) {
                resultType = 8;
            } else if (type == 3) {
                resultType = (alignFlag & 4) == 0 ? 1 : 0;
            } else {
                // Vertical fallback: the anchor's index when there is an anchor and FlowType is at
                // most 3, otherwise 3.
                resultType = anchor != null && FlowType <= 3 ?
                        anchor.getIndex() : 3;
            }
        }
        return resultType;

    }

    /**
     * Translation from parent's space up to anchor. Offset -1 skips every offset-dependent step.
     */
    public static AffineTransform getAccumulatedTransform(LayoutNode parent, LayoutNode anchor, boolean scaleHeight) {
        return computeTransform(parent, anchor, scaleHeight, -1);
    }

    private static AffineTransform computeTransform(LayoutNode parent, LayoutNode anchor, boolean scaleHeight, long offset) {

        AffineTransform transform = new AffineTransform();

        // Identity when there is nothing to climb or no scale info to read.
        if (parent == null || parent == anchor ||
                parent.getScaleInfo() == null) {
            return transform;
        }

        // The level gates the paragraph-spacing shift and the skipping of index 2 nodes, both only
        // below 15.
        int level = parent.getScaleInfo().getAttributeTable().getVersion((CellRef) parent.getScaleInfo());

        LayoutNode alignTarget = parent;

        LayoutNode node = alignTarget.getParent();

        // dir defaults to 2 when the node has no parent.
        short dir = node != null ? node.getType() : (short) 2;

        int index = parent.getIndex();

        // Index 3 and 1 nodes shift by location minus position along the flow axis. For dir 2, a
        // location of 120 at y 100 gives a shift of (0, 20).
        if (scaleHeight && (index == 3 || index == 1)) {
            float height = 0;

            if (dir == 2) {
                height = parent.getLocation((byte) 1) -
                        parent.getY();
                transform.translate(0, height);
            } else {
                float width = parent.getLocation((byte) 0) -
                        parent.getX();
                transform.translate(width, 0);
            }
        }

        // An unfilled node is replaced by the nearest filled previous node. The transform then
        // moves from the parent's origin to that node's end: its right edge for dir 0, its
        // location for dir 1, otherwise its bottom edge.
        while (alignTarget != null && !alignTarget.isFilled()) {
            alignTarget = alignTarget.getPrevious();
        }

        if (alignTarget != parent) {
            transform.translate(-parent.getX(), -parent.getY());
            if (alignTarget != null) {
                float x = 0;
                float y = 0;
                if (dir == 0) {
                    x = alignTarget.getLocation((byte) 0) + alignTarget.getSize((byte) 0);
                    if (parent.getType() == 2) {
                        node = null;
                    }
                    y = node != null ? node.getY() : alignTarget.getLocation((byte) 1);
                } else if (dir == 1) {
                    x = alignTarget.getLocation((byte) 0);
                    y = alignTarget.getLocation((byte) 1);
                } else {
                    x = node != null ? node.getX() : alignTarget.getLocation((byte) 1);
                    y = alignTarget.getLocation((byte) 1) + alignTarget.getSize((byte) 1);
                }
                transform.translate(x, y);
            }
        }

        // Below level 15, with an index 5 parent and a real offset, the child covering the offset
        // is found. A linear scan is used when getChildAt fails in region 0. The search then
        // descends by first children to an index 2 node.
        if (level < 15 &&
                offset >= 0 && parent.getIndex() == 5) {
            LayoutNode node2 = parent.getChildAt(offset);
            if (node2 == null &&
                    TextEditUtil.getRegion(offset) == 0L) {
                node2 = parent.getFirstChild();
                DocumentModel doc = parent.getScaleInfo();
                while (node2 != null) {
                    if (node2.getStartOffset(doc) <= offset &&
                            node2.getEndOffset(doc) > offset) {
                        break;
                    }
                    node2 = node2.getNextSibling();
                }
            }
            boolean blocked = false;
            // Passing an index 4 node on the way down blocks the spacing shift.
            while (node2 != null && node2.getIndex() != 2) {
                if (node2.getIndex() == 4) {
                    blocked = true;
                    break;
                }

                node2 = node2.getFirstChild();
            }
            if (node2 != null && node2.getType() == 0 && !blocked) {
                BlockLayout bl = (BlockLayout) node2;
                if (bl.getSpacing() != 0) {
                    transform.translate(bl.getSpacing() - bl.getIndent(), node2.getY());
                } else {
                    transform.translate(node2.getX() - ((BlockLayout) node2).getIndent(), node2.getY());
                }

                // With a positive indent, the climb below starts from that node's parent instead
                // of the original parent.
                if (((BlockLayout) node2).getIndent() > 0) {
                    parent = node2.getParent();
                }
            }

        }

        boolean objectLeft = false;
        boolean ishasObject = false;
        if (offset >= 0) {
            DocumentModel doc = parent.getScaleInfo();
            ISolidObject obj = ShapeLayoutUtil.getObjectAt(doc, offset);
            objectLeft =
                    (obj != null && obj.getObjectType() == 28) ? true : false;
            ishasObject = true;
        }
        int itemType = -1;
        if (ishasObject) {
            DocumentModel doc = parent.getScaleInfo();
            itemType = doc.getAttributeTable().getAlignment(doc.getElementAt(offset).getAttributeIndex());
        }
        boolean ish = false;
        int itemType2 = getAlignFlags(anchor);

        // Climbs until the anchor or a node with the anchor's index. anchor must be non-null
        // whenever parent differs from it, because its index is read here.
        while (parent != null && parent != anchor &&
                parent.getIndex() != anchor.getIndex()) {
            int index2 = parent.getIndex();

            // After an index 54 node sets ish, ancestors are skipped without translation until an
            // index 8 node, which is itself translated again.
            if (index2 == 8) {
                ish = false;
            }

            if (ish) {
                parent = parent.getParent();

                continue;
            }

            // With a type 28 object at the offset, index 3, 1 and 0 ancestors contribute x minus
            // shift for alignments 7, 2 and 1, and x plus shift for any other alignment.
            if (objectLeft) {
                if (index2 == 3 ||
                        index2 == 1 ||
                        index2 == 0) {
                    float offx = 0;
                    if (itemType == 7 ||
                            itemType == 2 ||
                            itemType == 1) {
                        offx = parent.getShift();
                    } else {
                        offx = -parent.getShift();
                    }
                    transform.translate(parent.getX() - offx,

                            parent.getY());
                    parent = parent.getParent();
                    continue;
                }
            }

            // Below level 15, index 2 nodes add nothing unless the starting node's index was 22.
            if (level < 15 &&
                    index2 == 2) {
                if (index != 22) {
                    parent = parent.getParent();
                    continue;
                }
            }

            transform.translate(parent.getX(),
                    parent.getY());
            // With anchor flags 6, an index 3 node also adds its width.
            if (offset >= 0 && itemType2 == 6 && index2 == 3) {
                transform.translate(parent.getWidth(), 0);
            }
            {
                float offx = 0;
                if (dir != 2) {
                    node = parent.getParent();
                    // Under an index 66 node, the x translation applied above is cancelled and
                    // replaced by the width difference. A node 200 wide inside a 150-wide parent
                    // shifts by 50 instead of by its x. A zero parent width falls back to the
                    // layout width, converted from points to pixels.
                    if (node != null && node.getIndex() == 66) {
                        float w0 = node.getWidth();
                        if (w0 == 0) {
                            CellAttr layout = ((FrameLayoutBox) node).getLayoutProps();
                            w0 = layout == null ? 0 :
                                    (layout.getWidth() * DlgUtility.POINT_TO_PIXEL);
                        }
                        offx = parent.getWidth() - w0;
                    }
                }
                if (offx != 0) {
                    transform.translate(offx - parent.getX(), 0);
                }
            }

            if (parent.getIndex() == 54) {
                ish = true;
            }

            parent = parent.getParent();
        }

        return transform;

    }

}
