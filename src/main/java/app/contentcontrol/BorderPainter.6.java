package app.contentcontrol;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.attrs.AttributeSet2;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.constants2.GlyphSpacing;
import app.doc.util.ActionContext;
import app.editor.input.DocumentViewUtils;
import app.layout.flow.ContainerBox;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.shape.edit.ShapeUtils;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.CellBorder;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageAnchor;
import app.text.layout3.ShapeFrame;
import doc.api.layout.CellRef;
import doc.api.layout.LayoutNode;
import doc.api.model.DocumentModel;
import doc.api.model.TextRun;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

// Caret placement and hit testing for segments.
public class BorderPainter {

    /**
     * 输入用于确定插入点位置的参数，计算并返回插入模式中插入符（I型）的坐标。
     */
    private static float[] caretPosition(ActionContext ctx, ChartModel sveu, LayoutNode node,
                                         float xposn, float yposn)
    {
        // The stop kind defaults to 8 and takes the node's own type unless that type is 18.
        int kind = 8;
        if (node != null && node.getType() != 18)
            kind = node.getType();

        DocumentModel model = ctx.getDocument();
        float[] xy = new float[3];
        CellRef firstCell = LayoutUtils.findLeaf(ctx, sveu.getStart(model), false);
        CellRef lastCell = LayoutUtils.findLeaf(ctx, sveu.getEnd(model) - 1, false);
        // Without a leaf at the last position of the segment, no caret can be placed.
        if (lastCell == null)
            return null;
        LayoutNode leaf;
        leaf = LayoutUtils.findNode(ctx, sveu.getEnd(model), false);
        // Case where the segment runs past the end of a type-8 node that is not the last child:
        // the caret goes right of the wider of the line and its parent, 2 units out, on the
        // baseline plus 2.
        if (node.getType() == 8 && node != node.getParent().getLastChild() && sveu.getEnd(model) > node.getEndPos(model))
        {
            float x = 0;
            float y = 0;
            CellRef cell = LayoutUtils.findLeaf(ctx, node.getEndPos(model) - 1, true);
            if (cell == null)
                return null;
            LayoutNode nd = cell.getParent();
            LayoutNode n = nd;
            while (n != null && n.getType() != kind)
            {
                x += n.getX();
                y += n.getY();
                n = n.getParent();
            }
            LayoutNode side = nd.getParent();
            x += nd.getWidth() > side.getWidth() ? nd.getWidth() : side.getWidth();
            x += 2;
            y += nd.getExtent((byte) 1);
            y -= nd.getDescent();
            y += 2;
            xy[0] = x;
            xy[1] = y;
            return xy;
        } else if (leaf.getType() == 4)
        {
            TextFrame frame2, frame3;

            frame3 = (TextFrame) leaf;
            PageLayout page1 = frame3.getPageTable().getPageAt(sveu.getStart(model), model);
            PageLayout page2 = frame3.getPageTable().getPageAt((sveu.getEnd(model) - 1), model);

            frame2 = (TextFrame) CursorFinder.findFrame(ctx, sveu.getStart(model));
            // If the start resolves to the same frame or the range spans pages, the frame at the
            // end is used. Otherwise the pages are looked up again in the start's frame.
            if (frame2 == frame3 || page1 != page2)
                frame2 = frame3;
            else
            {
                page1 = frame2.getPageTable().getPageAt(sveu.getStart(model), model);
                page2 = frame2.getPageTable().getPageAt((sveu.getEnd(model) - 1), model);
            }

            // Case where the segment covers the whole frame, from just after its start to the last
            // offset of the page: the caret goes at the frame's bottom-right corner.
            if (page2 != null && page2.getLastOffset() == frame2.getEndPos(model) - 1 && sveu.getStart(model) == frame2.getStartPos(model) + 1)
            {
                float x = 0;
                float y = 0;

                float frmwidth = frame2.getX();
                float frmheight = frame2.getY();
                LayoutNode frmnode = frame2.getParent();
                float off[] = accumulateOffset(frmnode, frmwidth, frmheight);
                x = off[0];
                y = off[1];
                x += frame2.getWidth();

                x += UIConstants.DPIAdjust(2);

                y += frame2.getHeight();

                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            } else if (page2 != null && page2.getNextSegment() != null && page2.getNextSegment().isSplit() && page1 != page2)
            {
                float x = 0;
                float y = 0;

                float frmwidth = frame2.getX();
                float frmheight = frame2.getY();
                LayoutNode frmnode = frame2.getParent();
                float off[] = accumulateOffset(frmnode, frmwidth, frmheight);
                x = off[0];
                y = off[1];
                x += frame2.getWidth();

                x += UIConstants.DPIAdjust(2);

                LayoutNode node2 = frame2.getNodeAt(sveu.getEnd(model) - 1);
                y += node2.getY();
                y += node2.getHeight();

                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            } else if (page1 == page2)
            {
                CellBorder border1 = LayoutUtils.findLine(ctx, sveu.getStart(model), false);
                CellBorder border2 = LayoutUtils.findLine(ctx, sveu.getEnd(model) - 1, false);

                LayoutNode border_lastNode = LayoutUtils.findLeaf(ctx, sveu.getEnd(model) - 1, false);
                LayoutNode border_firstNode = LayoutUtils.findPreviousNode(ctx, sveu.getEnd(model) - 1, false);
                float x = 0;
                float y = 0;

                LayoutNode parentNode = null;
                //单行时光标所在位置
                if (sveu.getLineMode() == 1)
                {
                    float xCol = 0;
                    float yCol = 0;
                    xCol = border_lastNode.getX();

                    xCol += border_lastNode.getWidth();

                    xCol += UIConstants.DPIAdjust(10);

                    yCol = border_lastNode.getY();
                    yCol += border_lastNode.getHeight();

                    float[] xy1 = accumulateOffset(border_lastNode.getParent(), xCol, yCol);

                    xCol = border_firstNode.getX();
                    xCol += border_firstNode.getWidth();
                    xCol += UIConstants.DPIAdjust(2);
                    yCol = border_firstNode.getY();
                    yCol += border_firstNode.getHeight();

                    float[] xy2 = accumulateOffset(border_firstNode.getParent(), xCol, yCol);

                    x = xy2[0];
                    y = xy2[1];
                    if (xy1[0] > xy2[0])
                    {
                        x = xy1[0];
                        y = xy1[1];
                    }
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                } else
                {

                    // When both ends lie on the same line, the caret goes 10 units after the last
                    // leaf. Otherwise it goes 2 units after the previous node.
                    if (border1 == border2)
                    {
                        x = border_lastNode.getX();
                        x += border_lastNode.getWidth();
                        x += UIConstants.DPIAdjust(10);
                        y = border_lastNode.getY();
                        y += border_lastNode.getHeight();
                        parentNode = border_lastNode.getParent();

                    } else
                    {
                        x = border_firstNode.getX();
                        x += border_firstNode.getWidth();
                        x += UIConstants.DPIAdjust(2);
                        y = border_firstNode.getY();
                        y += border_firstNode.getHeight();
                        parentNode = border_firstNode.getParent();
                    }

                    float[] xy1 = accumulateOffset(parentNode, x, y);

                    x = xy1[0];
                    y = xy1[1];

                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }

            }

        }

        CellBorder nodefrom = LayoutUtils.findLine(ctx, sveu.getStart(model), false);
        CellBorder nodeto = LayoutUtils.findLine(ctx, sveu.getEnd(model) - 1, false);
        if (nodefrom != null && nodeto != null
                && nodefrom.getParent().getType() == 3
                && nodeto.getParent().getType() == 3)
        {
            AttrStyleManager graphmgr = (AttrStyleManager) model.getStyleManager();
            TextRun run1 = model.getRunAt(sveu.getStart(model));
            TextRun run2 = model.getRunAt(sveu.getEnd(model) - 1);
            AttributeSet2 attrs1 = (AttributeSet2) new AttributeSet2(run1.getAttributes(), model).clone();
            AttributeSet2 attrs2 = (AttributeSet2) new AttributeSet2(run2.getAttributes(), model).clone();
            int f = graphmgr.getProtection(attrs1);
            int b = graphmgr.getProtection(attrs2);
            // When both ends lie on one type-3 line and both runs carry nonzero protection, the
            // caret goes 2 units after that line, on its baseline.
            if (nodefrom == nodeto && f != 0 && b != 0)
            {
                float x = 0;
                float y = 0;
                x = nodefrom.getX();
                x += nodefrom.getWidth();
                x += UIConstants.DPIAdjust(2);
                y = nodefrom.getY();
                y += nodefrom.getExtent((byte) 1);
                y -= nodefrom.getDescent();
                y += UIConstants.DPIAdjust(2);
                float off[] = accumulateOffset(nodefrom.getParent(), x, y);
                x = off[0];
                y = off[1];
                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            }
        }

        LayoutNode current = lastCell.getParent();
        LayoutNode nodehead = lastCell.getParent();
        // The return value is discarded, so this call only matters for its side effects on
        // lastCell.
        LayoutUtils.nextCell(lastCell);

        long globalStart = sveu.getStart(model);
        long globalEnd = sveu.getEnd(model);
        long runstart = nodehead.getStartPos(model);
        long runend = nodehead.getEndPos(model);
        boolean rtled = false;
        float x = xposn;
        float y = yposn;

        boolean drawshadow = false;

        // The caret is isolated when only type-68 leaves lie from the end of the last cell to the
        // paragraph end.
        boolean istotallyIsolated = isEmptyRange(ctx, lastCell.getEndPos(model) - 1, model.getParagraphAt(sveu.getStart(model)).getEndOffset(model) - 1);
        // sum the offsets of the ancestors up to the node of the wanted kind
        while (current != null)
        {
            if (current instanceof ContainerBox || current instanceof LayoutRow || current instanceof TextFrame)
            {
                // For placements 1 and 2, these containers add only their y offsets, and
                // drawshadow is set so the later branches measure from the outer boxes.
                if (sveu.getPlacement() == 1 || sveu.getPlacement() == 2)
                {
                    drawshadow = true;
                    y += current.getY();
                    current = current.getParent();
                    continue;
                }
                x = x + current.getX();
                y = y + current.getY();
                current = current.getParent();
            }
            else if (current.getType() == kind)
            {
                break;
            }
            else
            {
                x = x + current.getX();
                y = y + current.getY();
                current = current.getParent();
            }
        }

        // Alignment 0 places the caret after the content on the baseline. Alignments 2 and 3 place
        // it below the first child and the head node respectively. Any other value leaves xy as
        // all zeros.
        short aligmemnt = nodehead.getAlignment();
        if (aligmemnt == 0)
        {
            y = y - nodehead.getDescent();
            if (istotallyIsolated)
            {
                x = x + lastCell.getX() + lastCell.getWidth() + 2;
                if (sveu.getLineMode() == 1)
                {
                    CellRef newlastCell = LayoutUtils.findLeaf(ctx, sveu.getEnd(model), false);
                    x += newlastCell.getWidth();
                }
            }
            else if (runstart <= globalStart && runend > globalEnd && sveu.getPlacement() == 0)
            {
                x = x + nodehead.getWidth() + 2;

            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                if (sveu.getPlacement() == 0)
                {
                    x = x - nodehead.getX() + nodehead.getParent().getWidth() + 2;
                }
                else
                {
                    // This uses the great-grandparent's width, so nodehead must have three
                    // ancestors.
                    x += nodehead.getParent().getParent().getParent().getWidth();
                    if (sveu.getPlacement() == 2)
                        y = y + nodehead.getParent().getParent().getParent().getHeight() - (nodehead.getExtent((byte) 1) + 2);
                    if (sveu.getPlacement() == 1)
                        y = y + leaf.getHeight() - (leaf.getExtent((byte) 1) + 2);
                }

            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                x = x - nodehead.getX() + leaf.getWidth() + 2;
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = leaf.getParent().getX() + leaf.getParent().getWidth() + 2;
                else
                {
                    x += leaf.getExtent((byte) 0);
                    x += 2;
                }
            }

            // An extra default glyph width is added when a non-collapsed range sits inside one
            // line and ends exactly at the last cell's end.
            if (!sveu.isCollapsed() && !istotallyIsolated && firstCell.getParent() == lastCell.getParent() && lastCell.getEndPos(model) == globalEnd)
            {
                x += (float) GlyphSpacing.defaultLength;
            }

            // The y value moves from the line top to the baseline, plus a 2-unit gap and the
            // leaf's vertical shift.
            y += nodehead.getExtent((byte) 1);
            y += 2;
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        else if (aligmemnt == 2)
        {
            x = x - nodehead.getLeftInset();

            if (runstart <= globalStart && runend > globalEnd)
            {
                x = x + nodehead.getWidth() + nodehead.getRightInset() + nodehead.getLeftInset();
            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                // Placement 0 returns early with a point just past the first child's bottom-right
                // corner, so the vertical shift is skipped.
                if (sveu.getPlacement() == 0)
                {
                    x = x + nodehead.getParent().getFirstChild().getWidth() + nodehead.getParent().getFirstChild().getX() + 3;
                    y = y + nodehead.getParent().getFirstChild().getHeight() + nodehead.getParent().getFirstChild().getY() + 2;
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                x = x + leaf.getWidth();
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = x + leaf.getWidth() + leaf.getLeftInset();
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }

            y = y + nodehead.getParent().getFirstChild().getHeight() + 2;
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        else if (aligmemnt == 3)
        {
            if (runstart <= globalStart && runend > globalEnd)
            {
                x = x + nodehead.getWidth() + nodehead.getRightInset() + nodehead.getLeftInset();
            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                // Placement 0 returns early at the head node's size plus 5 in each direction, so
                // the vertical shift is skipped.
                if (sveu.getPlacement() == 0)
                {
                    x = x + nodehead.getWidth() + 5;
                    y = y + nodehead.getHeight() + 5;
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                // With no insets, a fixed offset of 20 is used.
                x += 20;
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = x + leaf.getWidth() + leaf.getLeftInset();
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }

            y += nodehead.getHeight();
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        // xy[2] is 1 whenever a position was computed. It stays 0 only when no alignment branch
        // ran.
        return xy;
    }

    /**
     * Checks whether both positions lie in the same cell of the same table.
     */
    private static boolean isSameRun(ActionContext ctx, long pos1, long pos2)
    {
        boolean ret = false;
        DocumentModel model = ctx.getDocument();
        // Both positions must fall in the same table and in the same page of that table. Any null
        // lookup gives false.
        ShapeNode dpr1 = TableHelper.findTableContaining(model, pos1);
        ShapeNode dpr2 = TableHelper.findTableContaining(model, pos2);
        if (dpr1 != null && dpr1 == dpr2)
        {
            PageLayout cell1 = dpr1.getPageAt(pos1, model);
            PageLayout cell2 = dpr1.getPageAt(pos2, model);
            if (cell1 != null && cell1 == cell2)
            {
                ret = true;
            }
        }
        return ret;
    }

    private static boolean isNestedIn(DocumentModel model, ChartModel st, ChartModel svt)
    {
        if (svt.isCollapsed())
            return false;
        long stStart = st.getStart(model);
        long stEnd = st.getEnd(model);
        long svtStart = svt.getStart(model);
        long svtEnd = svt.getEnd(model);

        // Nested means the inner range is exactly one position shorter at each end. For example,
        // outer 10..20 nests only inner 11..19.
        if (stStart != svtStart + 1 || stEnd != svtEnd - 1)
        {
            return false;
        }
        return true;
    }

    /**
     * 用来寻找符合条件的区间，即起点、终点都在列表中某个区间内，返回其下标。
     */
    private static int findContainingSegment(DocumentModel model, ActionContext ctx, ArrayList svtList, long[] pattern_border)
    {
        long l_curr_startp = pattern_border[2];
        long l_curr_endp = pattern_border[3];
        // When a break lies inside the range, its end is pulled back by one before matching.
        if (hasBreakBetween(ctx, l_curr_startp, l_curr_endp))
        {
            l_curr_endp--;
        }
        // 去掉首尾空字符（查找时不算在内）
        if (((l_curr_endp - l_curr_startp) != 2) || (model.charAt(l_curr_startp) != '\u0014') ||
                (model.charAt(l_curr_endp - 1) != '\u0014'))
        {
            while (l_curr_startp < l_curr_endp && model.charAt(l_curr_startp) == '\u0014')
                l_curr_startp++;
            while (l_curr_startp < l_curr_endp && model.charAt(l_curr_endp - 1) == '\u0014')
                l_curr_endp--;
        }

        int index = -1;
        if (svtList == null || svtList.size() <= 0)
            return index;
        for (int i = 0; i < svtList.size(); i++)
        {
            ChartModel svt = (ChartModel) svtList.get(i);
            // Only segments of kinds 6, 7 and 8 are candidates. All other kinds are skipped.
            if (svt.getKind() != 8 && svt.getKind() != 7 && svt.getKind() != 6)
            {
                continue;
            }
            // 寻找首尾都属于区间的起点
            long l_startp = svt.getStart(model);
            long l_endp = svt.getEnd(model);
            // The start must fall in [start, end) and the end in [start, end]. Because later
            // matches overwrite index, the last containing segment in the list wins.
            if (l_curr_startp >= l_startp && l_curr_startp < l_endp &&
                    l_curr_endp >= l_startp && l_curr_endp <= l_endp)
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * 检测选区之间（不包含首尾的始点终点）是否有换行符
     */
    private static boolean hasBreakBetween(ActionContext ctx, long startp, long endp)
    {
        DocumentModel model = ctx.getDocument();
        // A range of length 0 or 1 has no interior position, so it never has a break.
        if (endp - startp <= 1)
            return false;
        LayoutNode spn = LayoutUtils.findNode(ctx, startp, false);
        LayoutNode epn = LayoutUtils.findNode(ctx, endp, false);
        // If the direct lookup gives no type-3 node, the leaf's ancestors are searched for one.
        // Either end may still stay null.
        if (spn == null || spn.getType() != 3)
        {
            spn = LayoutUtils.findLeaf(ctx, startp, false);
            while (spn != null && spn.getType() != 3)
            {
                spn = spn.getParent();
            }
        }
        if (epn == null || epn.getType() != 3)
        {
            epn = LayoutUtils.findLeaf(ctx, endp, false);
            while (epn != null && epn.getType() != 3)
            {
                epn = epn.getParent();
            }
        }
        // A break exists when the two ends resolve to different type-3 nodes, or when endp sits
        // exactly on its paragraph's end offset.
        return ((spn != null && epn != null && spn != epn) ||
                (model.getParagraphAt(endp) != null && endp == model.getParagraphAt(endp).getEndOffset(model)));
    }

    /**
     * Checks whether the range starts or ends on a node whose grandparent is of type 41
     * and which reaches the other end of the range.
     */
    public static boolean spansFrame(DocumentModel dm, ChartModel treeAnchor, long l_curr_startp,
                                     long l_curr_endp, LayoutNode startSegNode, LayoutNode endSegNode)
    {
        if (startSegNode == null || startSegNode.getParent() == null || startSegNode.getParent().getParent() == null ||
                endSegNode == null || endSegNode.getParent() == null || endSegNode.getParent().getParent() == null)
            return false;
        BinderImpl binder = ActionTarget.getBinder(dm);
        if (binder == null)
            return false;

        LayoutNode stns = startSegNode.getParent();
        LayoutNode eds = endSegNode.getParent();
        LayoutNode stns2 = startSegNode.getParent().getParent();
        LayoutNode eds2 = endSegNode.getParent().getParent();

        // For kind 10 the range is widened by one at each end where the related segment sits
        // exactly one position outside it.
        if (treeAnchor.getKind() == 10)
        {
            ChartModel p = binder.getSegment(binder.getRelativeIndex(treeAnchor, 1));
            if (p.getStart(dm) == l_curr_startp - 1)
                l_curr_startp--;
            if (p.getEnd(dm) == l_curr_endp + 1)
                l_curr_endp++;
        }

        // True when a type-41 grandparent starts the range at its parent's start and ends within
        // the range, or mirrors this at the end.
        if ((stns2.getType() == 41 && stns.getStartPos(dm) == l_curr_startp && stns2.getEndPos(dm) <= l_curr_endp) ||
                (eds2.getType() == 41 && eds.getEndPos(dm) == l_curr_endp && eds2.getStartPos(dm) >= l_curr_startp))
        {
            return true;
        }
        return false;
    }

    /**
     * 检测特定选区内是否全部是空行
     */
    public static boolean isEmptyRange(ActionContext ctx, long startpos, long endpos)
    {
        boolean isEmpty = true;
        DocumentModel model = ctx.getDocument();
        LayoutUtils.findLeaf(ctx, startpos, false);

        long vk = TextEditUtil.getStoryType(startpos);
        TextRun tmr = null;

        int role;
        if (vk == 3458764513820540928L)
        {
            role = model.getTableIndex(startpos);
            tmr = model.getTable(role);
        }
        else if (vk == 4611686018427387904L)
        {
            role = model.getSectionIndex(startpos);
            tmr = model.getSection(role);
        }
        else if (vk == 1152921504606846976L)
        {
            role = model.getObjectIndex(startpos);
            tmr = model.getObject(role);
        }
        else if (vk == 2305843009213693952L)
        {
            role = model.getTextBoxIndex(startpos);
            tmr = model.getTextBox(role);
        }

        // When a story object is found, endpos is replaced by that object's end offset minus one,
        // and the caller's value is dropped.
        if (tmr != null)
        {
            endpos = tmr.getEndOffset(model) - 1;
        }
        // An empty or reversed range counts as not empty.
        if (startpos >= endpos)
        {
            isEmpty = false;
        }
        // Every position up to endpos (exclusive) must resolve to a type-68 leaf. The first other
        // position ends the scan.
        while (startpos < endpos)
        {
            LayoutNode pnode = LayoutUtils.findLeaf(ctx, startpos, false);
            if (pnode == null || pnode.getType() != 68)
            {
                isEmpty = false;
                break;
            }
            startpos++;
        }

        return isEmpty;
    }

    /**
     * Returns whether every node of the chain has type 68.
     */
    public static boolean isAllEmptyChain(LayoutNode pnode)
    {
        boolean isEmptyChain = true;
        // The whole chain is walked even after a mismatch. A null start counts as an empty chain.
        while (pnode != null)
        {
            if (pnode.getType() != 68)
            {
                isEmptyChain = false;
            }
            pnode = pnode.getNext();
        }
        return isEmptyChain;
    }

    /**
     * 把一个结点逐级向上累加x/y位置，直到类型为8的结点为止。
     *
     * @param start  起始结点
     * @param xstart 起始的x位置
     * @param ystart 起始的y位置
     */
    private static float[] accumulateOffset(LayoutNode start, float xstart, float ystart)
    {
        float[] result = new float[2];
        float x0 = xstart;
        float y0 = ystart;
        LayoutNode dbxtmp = start;
        // The type-8 node's own offset is not added. If no type-8 ancestor exists, the offsets of
        // every ancestor up to the root are summed.
        while (dbxtmp != null)
        {
            if (dbxtmp.getType() == 8)
                break;
            x0 = x0 + dbxtmp.getX();
            y0 = y0 + dbxtmp.getY();
            dbxtmp = dbxtmp.getParent();
        }
        result[0] = x0;
        result[1] = y0;
        return result;
    }

    /**
     * 点击区间标记的处理函数，当点中区间边框时返回被点击的对象，否则返回 null
     *
     * @param xposn 点击的X坐标，单位像素
     * @param yposn 点击的Y坐标，单位像素
     * @return 返回被点击到的对象；若未点击到，则返回空
     */
    public static ChartModel hitTestSegment(ActionContext ctx, float xposn, float yposn)
    {
        DocumentModel dm = ctx.getDocument();

        BinderImpl binder = ActionTarget.getBinder(dm);
        if (binder == null)
            return null;

        long caret = ctx.getSelection().getCaret().getOffset(false);
        ChartModel selSegment = binder.findSegmentAt(caret, true);

        ChartModel[] patterns = binder.findSegments(ctx.getVisibleStart(), ctx.getVisibleEnd(), false);

        if (patterns != null)
        {
            for (ChartModel pattern : patterns)
            {
                // Once the caret segment has kind 5 the scan stops. Otherwise the last visible
                // segment of kind 3 or 5 replaces it, so a later match overrides an earlier one.
                if (selSegment != null && selSegment.getKind() == 5)
                    break;
                if (pattern.getKind() == 3 ||
                        pattern.getKind() == 5)
                    selSegment = pattern;
            }
        }
        if (selSegment == null)
            return null;

        // 计算父级偏移
        float xoffset = 0, yoffset = 0;
        float tx = 0, ty = 0;
        Anchor anchor = LayoutUtils.findAnchor(ctx, caret);
        float pageTolWidth = 0, pageTolHeight = 0;
        ShapeView vu = ctx.getViewHolder().getView();
        // Only view mode 0 subtracts the view's scroll location, converted to unzoomed units by
        // dividing by zoom.
        if (ctx.getViewMode() == 0)
        {
            float zoom = ctx.getZoom();
            float pageLeadOffset = (float) vu.getViewLocation().getX() / zoom;
            float pageABoveOffset = (float) vu.getViewLocation().getY() / zoom;
            pageTolWidth = pageLeadOffset;
            pageTolHeight = pageABoveOffset;
        }

        if (anchor == null)
        {
            return null;
        }
        LayoutNode node;
        if ((node = LayoutUtils.findLeaf(ctx, caret, true)) != null && node.getContainer().getType() == 18)
        {
            ShapeFrame frameObj = (ShapeFrame) node.getContainer();
            ISolidObject solidObj = frameObj.getSolidObject();
            Rectangle2D srect = ShapeUtils.getShapeBounds(solidObj, 1.0, 1.0, null);
            if (solidObj != null && srect != null)
            {
                // Inside a shape frame the anchor position replaces the view scroll offset, and
                // the shape's bounds plus the frame offset shift the origin further.
                pageTolWidth = anchor.getX();
                pageTolHeight = anchor.getY();
                tx += srect.getX() + frameObj.getOffsetX();
                ty += srect.getY() + frameObj.getOffsetY();
            }
        }

        float zoom = ctx.getZoom();
        // Clicks arrive in zoomed pixels, but the page offsets and shape offsets are unzoomed, so
        // they are scaled by zoom before subtracting.
        float x = xposn - (pageTolWidth + tx) * zoom;
        float y = yposn - (pageTolHeight + ty) * zoom;
        Point2D pos = ShapeUtils.createPoint();
        pos.setLocation(x, y);

        if (selSegment.getKind() == 5 && (!selSegment.isReadOnly() ||
                DocumentViewUtils.isFeatureEnabled(ctx.getMainControl())))
        {
            GeneralPath outline = buildFilterPath(dm, ctx, (PageAnchor) anchor,
                    selSegment, xoffset, yoffset);
            // The outline's bounds are in unzoomed units, so the click point is divided by zoom
            // before the test. The caret must lie strictly inside the segment, so a caret on
            // either boundary never selects it.
            if (outline != null && outline.getBounds().contains(pos.getX() / zoom, pos.getY() / zoom) && caret > selSegment.getStart(dm) && caret < selSegment.getEnd(dm))
            {
                return selSegment;
            }

        }

        if (selSegment.getKind() == 3)
        {
            float[] xy = computeLayoutOffsets(ctx, (PageAnchor) anchor, selSegment, xoffset, yoffset);
            LayoutNode astartn = LayoutUtils.findNode(ctx, selSegment.getStart(dm), false);
            LayoutNode bstartn = LayoutUtils.findLeaf(ctx, selSegment.getStart(dm), false);
            if (astartn != null && bstartn != null && astartn.getAlignment() == 1 &&
                    bstartn.getAlignment() == 2 &&
                    bstartn.getContainer().getType() == 18)
            {
                xy[0] -= bstartn.getX();
            }
            double dpi = UIConstants.DPIZoom;
            if (xy != null)
            {
                // The hit box sits left of the caret point in unzoomed units, with xy[2] and a
                // fixed DPI-scaled margin added after zooming. With DPIZoom 1, zoom 2 and xy =
                // {100, 50, 1}, x_r = (100 - 4) * 2 + 1 + 13 = 206.
                int x_r = (int) ((xy[0] - 4.0 * dpi) * zoom + xy[2] + 13.0 * dpi);
                if (selSegment.getLineMode() == 1)
                {
                    // In line mode 1 the box starts at the scaled x alone, without the xy[2] term
                    // and the 13-unit margin.
                    x_r = (int) ((xy[0] - 4.0 * dpi) * zoom);
                }
                // The box is 20 by 21 DPI-scaled pixels and its bottom edge lies on the zoomed y.
                // With zoom 2, DPIZoom 1 and y 50, it spans pixels 79 to 100 vertically.
                Rectangle rectime = new Rectangle(x_r, (int) (xy[1] * zoom - 21.0 * dpi),
                        (int) (20.0 * dpi),
                        (int) (21.0 * dpi));
                if (rectime.contains(pos))
                {
                    return selSegment;
                }
            }
        }

        return null;
    }

}
