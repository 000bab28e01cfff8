/*
 * Provides the text-frame operations of the editor: hit-testing the mouse against frame borders
 * and handles, moving frames by drag or cut and paste, turning floating objects or text ranges
 * into frames and back, listing frame ranges, and inserting page-number frames into headers and
 * footers. A frame is recognised as a leaf layout node of type 66, which the code then casts to
 * FrameLayoutBox. The editor's getLastTime value is shared state: it holds the position of the
 * frame last worked on, -1 means none, and most edits set it to the new frame start or clear it.
 * Edits are usually wrapped in beginEdit and commitChanges, with WpDocument batch mode around the
 * paste steps, and layout-cache marks keep track of positions that later inserts and deletes would
 * shift. Most edits end in updateSelection, which puts the caret or selection over the result.
 */
package app.textframe;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.border2.TableHelper;
import app.chart.style2.NumberingStyle;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.RowSpanElement;
import app.doc.attrs.RowSpanUpdater;
import app.attrs.Searcher;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.ObjectFilters;
import app.bridge.BookmarkRange;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.fields.FieldManager;
import app.text.edit.link.LinkRemover;
import app.list.format.ListNumbering;
import app.text.edit.numbering.ParagraphNumbering;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FrameLayoutBox;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineBreakLayout;
import app.ui.menu2.ShapeCommandHandler;
import app.link.PasteLinkUtil;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SheetClipHelper;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.sheet.task.RangeAttributeTask;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字框工具类，提供文字框的跨区域检测、链接处理、拖拽和转换功能。
 */
public class TextFrameUtil {

    /**
     * 判断上一次记录的位置是否为与当前位置不同的文字框。
     *
     * @param editor 文本编辑器
     * @param pos    当前字符位置
     * @return 若上一次记录的位置处为另一个文字框返回 true，否则返回 false
     */
    public static boolean isLinkedToOther(TextEditor editor, long pos) {
        // A value of -1 means no frame position is recorded, and a recorded position equal to pos
        // means the same frame, so both cases give false; otherwise the result depends only on
        // whether the leaf node at the recorded position is a frame node.
        long lastTime = editor.getLastTime();
        if (lastTime != -1L && lastTime != pos) {
            LayoutNode node = LayoutUtils.findLeafNode(editor, lastTime, false);
            return node != null && node.getNodeType() == 66;
        }
        return false;
    }

    /**
     * 测试鼠标位置是否命中文字框的边框或句柄，命中时设置对应的光标模式。
     *
     * @param editor 文本编辑器
     * @param pos    字符位置
     * @param p      鼠标坐标点
     * @return 若命中文字框边框或句柄返回 true，否则返回 false
     */
    public static boolean hitTestLinkHandle(TextEditor editor, long pos, Point p) {
        // While the cursor state is in mode 52, no frame hit-testing is done at all and the
        // caller's cursor mode is left unchanged.
        if (editor.getLayout().getCursorModel().getCursorState().getMode() == 52) {
            return false;
        }
        // When the selection start and pos fall in different regions by their type bits (see
        // isCrossRegion), the hit test is refused so the cursor does not switch to a frame in the
        // other region.
        if (isCrossRegion(BitMaskUtil.getTypeBits(editor.getSelectionStart()),
                BitMaskUtil.getTypeBits(pos))) {
            return false;
        }
        // The remembered frame is tested first, so its handles still respond while the mouse is
        // over text that belongs to some other position.
        long lastTime = editor.getLastTime();
        float zoom = editor.getZoom();
        if (lastTime != -1L && lastTime != pos) {
            LayoutNode node = LayoutUtils.findLeafNode(editor, lastTime, false);
            if (node != null && node.getNodeType() == 66) {
                // Frame bounds come back already zoomed, but the anchor origin from getX2/getY2 is
                // in unzoomed units, so it is multiplied by zoom before being subtracted. Example:
                // zoom 2, p = (300, 200), anchor origin (100, 50) gives mp = (100, 100) relative
                // to the anchor.
                Rectangle2D.Float bounds = ((FrameLayoutBox) node).computeBounds(zoom);
                Anchor anchor = LayoutUtils.findNodeAtPoint(editor, p.x / zoom, p.y / zoom);
                Point2D mp = new Point2D.Double(
                        p.getX() - anchor.getX2() * zoom,
                        p.getY() - anchor.getY2() * zoom);
                // The test area is the bounds widened by 6.0 through ObjectFilters.inflate, so a
                // click on or just outside the border line still counts as a hit on the frame.
                if (ObjectFilters.inflate(bounds, 6.0).contains(mp)) {
                    Point2D[] handles = ((FrameLayoutBox) node).computeHandles(bounds);
                    // Handles are checked in array order and the first one within 3.0 of the point
                    // wins; handle i maps to cursor mode 83 + i, so the order of computeHandles
                    // decides which mode each handle gets.
                    for (int i = 0; i < handles.length; i++) {
                        if (handles[i].distance(mp) <= 3.0) {
                            editor.getLayout().getCursorModel().getCursorState().setMode(83 + i);
                            // The renderer is refreshed right after the mode change so the new
                            // cursor shape appears without waiting for another repaint.
                            editor.getLayout().getRenderer().refresh();
                            return true;
                        }
                    }
                    // A hit inside the widened bounds that misses every handle selects mode 81 for
                    // the frame body.
                    editor.getLayout().getCursorModel().getCursorState().setMode(81);
                    editor.getLayout().getRenderer().refresh();
                    return true;
                }
            }
        }
        // Second pass: the frame at the current position pos, reached when there is no remembered
        // frame, the remembered one is pos itself, or the remembered frame was missed.
        LayoutNode node = LayoutUtils.findLeafNode(editor, pos, false);
        if (node != null && node.getNodeType() == 66) {
            Rectangle2D.Float bounds = ((FrameLayoutBox) node).computeBounds(zoom);
            Anchor anchor = LayoutUtils.findNodeAtPoint(editor, p.x / zoom, p.y / zoom);
            Point2D mp = new Point2D.Double(
                    p.getX() - anchor.getX2() * zoom,
                    p.getY() - anchor.getY2() * zoom);
            if (ObjectFilters.inflate(bounds, 6.0).contains(mp)) {
                // Handles respond only when this frame is the remembered one (lastTime == pos); a
                // frame that has not been picked yet only reports mode 81.
                if (lastTime == pos) {
                    Point2D[] handles = ((FrameLayoutBox) node).computeHandles(bounds);
                    for (int i = 0; i < handles.length; i++) {
                        if (handles[i].distance(mp) <= 3.0) {
                            editor.getLayout().getCursorModel().getCursorState().setMode(83 + i);
                            editor.getLayout().getRenderer().refresh();
                            return true;
                        }
                    }
                }
                editor.getLayout().getCursorModel().getCursorState().setMode(81);
                editor.getLayout().getRenderer().refresh();
                return true;
            }
        }
        return false;
    }

    /**
     * 测试鼠标位置是否位于文字框区域内。
     *
     * @param editor 文本编辑器
     * @param pos    字符位置
     * @param p      鼠标坐标点
     * @return 若鼠标位于文字框内返回 true，否则返回 false
     */
    public static boolean isPointInTextFrame(TextEditor editor, long pos, Point p) {
        // Editors whose type is not editable never report a point inside a frame.
        if (!EditorHelper.isEditableMode(editor.getEditorType())) {
            return false;
        }
        if (isCrossRegion(BitMaskUtil.getTypeBits(editor.getSelectionStart()),
                BitMaskUtil.getTypeBits(pos))) {
            return false;
        }
        long lastTime = editor.getLastTime();
        float zoom = editor.getZoom();
        // Uses the same two-pass order as hitTestLinkHandle, remembered frame first and then the
        // frame at pos, but tests the plain bounds without the 6.0 margin and changes no cursor
        // mode.
        if (lastTime != -1L && lastTime != pos) {
            LayoutNode node = LayoutUtils.findLeafNode(editor, lastTime, false);
            if (node != null && node.getNodeType() == 66) {
                Rectangle2D bounds = ((FrameLayoutBox) node).computeBounds(zoom);
                Anchor anchor = LayoutUtils.findNodeAtPoint(editor, p.x / zoom, p.y / zoom);
                Point2D mp = new Point2D.Double(
                        p.getX() - anchor.getX2() * zoom,
                        p.getY() - anchor.getY2() * zoom);
                if (bounds.contains(mp)) {
                    return true;
                }
            }
        }
        LayoutNode node = LayoutUtils.findLeafNode(editor, pos, false);
        if (node != null && node.getNodeType() == 66) {
            Rectangle2D bounds = ((FrameLayoutBox) node).computeBounds(zoom);
            Anchor anchor = LayoutUtils.findNodeAtPoint(editor, p.x / zoom, p.y / zoom);
            Point2D mp = new Point2D.Double(
                    p.getX() - anchor.getX2() * zoom,
                    p.getY() - anchor.getY2() * zoom);
            if (bounds.contains(mp)) {
                return true;
            }
        }
        return false;
    }

    /** 判断两个类型位掩码是否跨越不同区域。 */
    private static boolean isCrossRegion(long a, long b) {
        // True only when exactly one of a and b is one of the two constant masks. Two such values,
        // even if they differ from each other, give false, and so do two ordinary values.
        if (a == 1152921504606846976L || a == 2305843009213693952L) {
            if (b != 1152921504606846976L && b != 2305843009213693952L) {
                return true;
            }
        } else if (b == 1152921504606846976L || b == 2305843009213693952L) {
            return true;
        }
        return false;
    }

    /**
     * 计算布局节点的边界并按缩放系数缩放。
     *
     * @param node   布局节点
     * @param zoom   缩放系数
     * @param bounds 目标边界对象
     * @return 缩放后的边界；无法取得节点边界时返回传入的 bounds
     */
    public static Bounds scaleFrameRect(LayoutNode node, float zoom, Bounds bounds) {
        // The node's accumulated anchor offset is written into bounds. When that yields null, the
        // bounds passed in come back unscaled; otherwise all four fields are multiplied by zoom,
        // e.g. (10, 20, 100, 40) at zoom 1.5 becomes (15, 30, 150, 60).
        Bounds result = LayoutUtils.accumulateAnchorOffset(node, bounds);
        if (result == null) {
            return bounds;
        }
        result.setBounds(result.x * zoom, result.y * zoom,
                result.width * zoom, result.height * zoom);
        return result;
    }

    /**
     * 获取文字框在布局中的矩形位置。
     *
     * @param node   布局节点（Frame 节点）
     * @param zoom   缩放系数
     * @param editor 文本编辑器
     * @param x      当前鼠标 x 坐标
     * @param y      当前鼠标 y 坐标
     * @return 文字框矩形（已加上所在锚点的偏移）
     */
    public static Rectangle2D.Float getFrameRect(LayoutNode node, float zoom, TextEditor editor, float x, float y) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // The coordinates are divided by zoom before the lookup because findNodeAtPoint is called
        // with unzoomed values; the anchor found supplies the offset added below.
        Anchor anchor = LayoutUtils.findNodeAtPoint(editor, x / zoom, y / zoom);
        // A null node or a node that is not a frame yields an empty rectangle at the origin, so
        // callers get a zero-sized result rather than null.
        if (node == null) {
            return rect;
        }
        if (node != null && node.getNodeType() == 66) {
            Rectangle2D.Float frameRect = ((FrameLayoutBox) node).computeBounds(zoom);
            // The frame bounds are relative to their anchor; adding the scaled anchor origin
            // places the rectangle in the same zoomed view space as the mouse.
            frameRect.x += anchor.getX2() * zoom;
            frameRect.y += anchor.getY2() * zoom;
            return frameRect;
        }
        return rect;
    }

    /**
     * 清除记录的位置，若两个位置处的节点不同且其一为文字框则重绘。
     *
     * @param editor 文本编辑器
     * @param pos1   第一个位置
     * @param pos2   第二个位置
     */
    public static void refreshLinkedFrames(TextEditor editor, long pos1, long pos2) {
        // The remembered frame position is cleared in every case, even when the method then
        // returns without repainting.
        editor.setLastTime(-1L);
        LayoutNode node1 = LayoutUtils.findLeafNode(editor, pos1, false);
        LayoutNode node2 = LayoutUtils.findLeafNode(editor, pos2, false);
        // No repaint happens when either position has no leaf node or both map to the same node;
        // otherwise one repaint follows only if at least one of the two nodes is a frame.
        if (node1 == null || node2 == null || node1 == node2) {
            return;
        }
        if (node1.getNodeType() == 66
                || node2.getNodeType() == 66) {
            editor.repaint();
        }
    }

    /**
     * 拖拽文字框到新位置。
     *
     * @param editor       文本编辑器
     * @param event        鼠标事件
     * @param parentNode   父锚点节点，为 null 时按鼠标位置查找
     * @param frameNode    文字框布局节点
     * @param lastPos      拖拽起点
     * @param dx           水平偏移量
     * @param dy           垂直偏移量
     * @param cellAttr     文字框属性
     * @param removeSource 是否剪切（否则复制）源内容
     * @return 放置点处的字符偏移
     */
    public static long dragTextFrame(TextEditor editor, MouseEvent event,
                                     Anchor parentNode, FrameLayoutBox frameNode,
                                     Point lastPos, float dx, float dy,
                                     CellAttr cellAttr, boolean removeSource) {
        DocumentModel model = editor.getDocument();
        LayoutNode curFrame = frameNode.getParent();
        float zoom = editor.getZoom();
        // px/py is the mouse in unzoomed units and mx/my the drag distance since lastPos in the
        // same units; startX/startY is the frame's old top-left moved by that distance. Example:
        // zoom 2, event x 400, lastPos.x 300 gives px 200 and mx 50.
        float px = event.getX() / zoom;
        float py = event.getY() / zoom;
        Rectangle2D.Float startRect = getFrameRect(frameNode, 1.0F, editor, event.getX(), event.getY());
        float mx = px - lastPos.x / zoom;
        float my = py - lastPos.y / zoom;
        float startX = startRect.x + px - lastPos.x / zoom;
        float startY = startRect.y + py - lastPos.y / zoom;
        // When the caller gives no anchor, the one under the mouse becomes the drop container.
        if (parentNode == null) {
            parentNode = LayoutUtils.findNodeAtPoint(editor, px, py);
        }
        // The moved top-left is clamped into the anchor's content area (margins removed), and the
        // anchor then turns that point into the document offset of the drop.
        Point2D.Float pfSize = clampPointToRect(startX, startY, getInsetRect(parentNode, new Bounds()));
        // nodeSize receives the frame's accumulated anchor offset, which is the base for the
        // absolute positions written in the else branches below; it is flushed once those values
        // are used.
        Bounds nodeSize = DrawObjectFactory.defaultInstance();
        LayoutUtils.accumulateAnchorOffset(frameNode, nodeSize);
        long offset = parentNode.findOffsetAt(pfSize.x, pfSize.y, editor.isDragging());
        // The drop offset selects the anchor child that holds it, falling back to the first child.
        LayoutNode posNode = findFrameAtPosition(editor, parentNode, offset);
        long start = frameNode.getRangeStart(model);
        long length = frameNode.getRangeEnd(model) - start;
        boolean needUpdate = false;
        // Dropping into a different child than the frame's current parent, outside an ongoing
        // drag, moves the frame's text into that paragraph; needUpdate then forces absolute
        // positions below instead of adding the delta to the old ones.
        if (posNode != curFrame && !editor.isDragging()) {
            Anchor anchor = LayoutUtils.getContainerNode(curFrame);
            // When the frame's own container is not the drop anchor, the difference between the
            // two anchor origins is subtracted so the delta is measured from the new anchor.
            if (anchor != parentNode) {
                float xbd = parentNode.getX2() - anchor.getX2();
                float ybd = parentNode.getY2() - anchor.getY2();
                mx = mx - xbd;
                my = my - ybd;
            }
            needUpdate = true;
            long insertStart = posNode.getRangeStart(model);
            // insertEnd is the end of the leaf element at the start of the target child, the place
            // where the clip is pasted unless the rule below picks another.
            long insertEnd = model.getLeafElement(insertStart).getEndOffset(model);
            ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
            if (removeSource) {
                ((WpDocument) model).cutRange(start, length, clip);
            } else {
                ((WpDocument) model).copyRange(start, length, clip);
            }
            long newPos;
            // Paste position: if the target leaf ends after the frame start and the drop offset is
            // at or after the target start, the frame goes back at its own start; otherwise a
            // frame that starts before insertEnd goes to insertEnd - length, and one after it goes
            // to insertEnd. Example: start 10, length 5, insertEnd 40 gives 35.
            if (insertEnd > start && offset >= insertStart) {
                newPos = start;
            } else {
                newPos = start < insertEnd ? insertEnd - length : insertEnd;
            }
            ((WpDocument) model).setBatchMode(true);
            ((WpDocument) model).pasteClip(newPos, clip);
            ((WpDocument) model).setBatchMode(false);
            // After the commit, the pasted range is selected and remembered as the current frame,
            // and start moves to it so the attributes below are written there.
            editor.commitChanges();
            updateSelection(editor, newPos, newPos + length);
            editor.setLastTime(newPos);
            start = newPos;
        } else if (removeSource) {
            long dstPos = model.getLeafElement(
                    editor.getLayout().getCursorModel().getCursorState().getPosition(false))
                    .getStartOffset(model);
            ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
            ((WpDocument) model).setBatchMode(true);
            ((WpDocument) model).cutRange(start, length, clip);
            ((WpDocument) model).pasteClip(dstPos, clip);
            ((WpDocument) model).setBatchMode(false);
            editor.commitChanges();
            updateSelection(editor, dstPos, dstPos + length);
            editor.setLastTime(dstPos);
            start = dstPos;
        }
        // Horizontal positions above 2147483641 are the special values set elsewhere in this class
        // (2147483642 to 2147483646) and are not shifted. A numeric position in an unmoved frame
        // gets the converted delta added and floored at 0, then is pulled back so the right edge
        // stays within the anchor width. Example: position 1000, frame width 3000, anchor width
        // 3500 gives diff 500 and position 500.
        if (cellAttr.getHorPosition() <= 2147483641 && !needUpdate) {
            cellAttr.setHorizontalPosition(
                    (int) Math.max(
                            cellAttr.getHorPosition() + (int) DlgUtility.convertUnit(mx * 100.0F),
                            0.0F));
            int diff = (int) (cellAttr.getHorPosition()
                    + DlgUtility.convertUnit(frameNode.getWidth5() * 100.0F)
                    - DlgUtility.convertUnit(parentNode.getWidth5() * 100.0F));
            if (diff > 0) {
                cellAttr.setHorizontalPosition(cellAttr.getHorPosition() - diff);
            }
        } else {
            // Otherwise the frame is given horizontal anchor 1 and an absolute position built from
            // its accumulated x plus the delta, converted and scaled by 100.
            cellAttr.setHorizontalAnchor(1);
            cellAttr.setHorizontalPosition((int) DlgUtility.convertUnit((nodeSize.x + mx) * 100.0F));
        }
        // The vertical position follows the same rule as the horizontal one, but the added delta
        // is neither floored at 0 nor limited to the anchor height.
        if (cellAttr.getVerPosition() <= 2147483641 && !needUpdate) {
            cellAttr.setVerticalPosition(
                    cellAttr.getVerPosition() + (int) DlgUtility.convertUnit(my * 100.0F));
        } else {
            cellAttr.setVerticalPosition((int) DlgUtility.convertUnit((nodeSize.y + my) * 100.0F));
            cellAttr.setVerticalAnchor(1);
        }
        nodeSize.flush();
        // The updated CellAttr is packed into an attribute set and applied over the line indexes
        // from the frame's first character to its last character; the returned value is the drop
        // offset, not the new frame start.
        AttributeSet2 attrs = new AttributeSet2();
        ((AttrStyleManager) model.getStyleManager()).setCellAttr(attrs, cellAttr);
        long lineStart = model.getLineOffset(start);
        long lineEnd = model.getLineOffset(start + length - 1L);
        model.applyAttributes(start, lineStart, lineEnd, attrs);
        return offset;
    }

    /** 将点坐标限制在矩形范围内。 */
    public static Point2D.Float clampPointToRect(float x, float y, Bounds rect) {
        // The rectangle's width and height are extents added to its x and y. Example: rect (10,
        // 10, 100, 50) and point (200, 5) give (110, 10).
        float minX = rect.getX();
        float minY = rect.getY();
        float maxX = rect.getWidth();
        float maxY = rect.getHeight();
        float outX = x < minX ? minX : x;
        outX = outX > minX + maxX ? minX + maxX : outX;
        float outY = y < minY ? minY : y;
        outY = outY > minY + maxY ? minY + maxY : outY;
        return new Point2D.Float(outX, outY);
    }

    /** 获取锚点节点去除内边距后的内容矩形。 */
    public static Bounds getInsetRect(Anchor anchor, Bounds bounds) {
        // The anchor's offset fills bounds, and each edge is then moved inward by its margin.
        // Example: (0, 0, 200, 100) with every margin 10 becomes (10, 10, 180, 80).
        float top = anchor.getTopMargin();
        float bottom = anchor.getBottomMargin();
        float left = anchor.getLeftMargin();
        float right = anchor.getRightMargin();
        Bounds result = LayoutUtils.accumulateAnchorOffset(anchor, bounds);
        result.setBounds(result.getX() + left, result.getY() + top,
                result.getWidth() - left - right,
                result.getHeight() - top - bottom);
        return result;
    }

    /** 在锚点节点的子节点中查找包含指定偏移的节点，找不到时返回第一个子节点。 */
    private static LayoutNode findFrameAtPosition(TextEditor editor, Anchor parentNode, long offset) {
        // Children are scanned in sibling order and the first one holding the offset is returned;
        // with no match the first child is used, which is null only when the anchor has no
        // children.
        LayoutNode cur = parentNode.getFirstChild();
        while (cur != null && !cur.containsOffset(offset, false)) {
            cur = cur.getNext();
        }
        if (cur == null) {
            cur = parentNode.getFirstChild();
        }
        return cur;
    }

    /**
     * 获取文字框链接图标的位置坐标。
     *
     * @param editor    文本编辑器
     * @param frameNode 布局节点
     * @param zoom      缩放系数
     * @return 图标位置；不满足条件时返回原点
     */
    public static Point2D getLinkIconPosition(TextEditor editor, LayoutNode frameNode, float zoom) {
        DocumentModel model = editor.getDocument();
        // The origin is returned as a no-icon result for a missing, non-frame or collapsed node
        // and when the selection is not inside the frame.
        if (frameNode == null
                || frameNode.getNodeType() != 66
                || frameNode.isCollapsed()
                || !isCaretInFrame(editor, frameNode)) {
            return new Point2D.Float();
        }
        long end = frameNode.getRangeEnd(model);
        // A frame whose end lies at or beyond the end of the line holding its last character also
        // gets no icon position.
        if (end >= model.getLineEnd(end - 1L)) {
            return new Point2D.Float();
        }
        LayoutNode nextNode = LayoutUtils.findLeafNode(editor, end, false);
        float offset = 0.0F;
        // Following frame nodes are skipped to reach the first non-frame sibling; when none
        // exists, the frame itself is used and shifted right by the icon width in unzoomed units.
        while (nextNode != null && nextNode.getNodeType() == 66) {
            nextNode = nextNode.getNext();
        }
        if (nextNode == null) {
            nextNode = frameNode;
            offset = ShapeLayoutUtil.iconNormal.getIconWidth() / zoom;
        }
        float xbd = 0.0F;
        float ybd = 0.0F;
        // The parent chain is summed up to, but not including, the first ancestor of node type 8,
        // turning the sibling's local x/y into coordinates relative to that ancestor.
        LayoutNode node = frameNode.getParent();
        if (node != null && node.getNodeType() != 8) {
            while (node != null && node.getNodeType() != 8) {
                xbd += node.getX();
                ybd += node.getY();
                if (node.getNodeType() == 8) {
                    break;
                }
                node = node.getParent();
            }
        }
        // The icon is placed 20 units to the left of the chosen node's x, at its y.
        return new Point2D.Float(nextNode.getX() + offset + xbd - 20.0F, nextNode.getY() + ybd);
    }

    /** 获取节点所在容器的原点坐标（经过缩放）。 */
    public static Point2D getFrameOrigin(LayoutNode frameNode, float zoom) {
        // A null node yields (0, 0); otherwise the result is the origin of the node's container
        // anchor, multiplied by zoom.
        Point2D p = new Point2D.Double();
        if (frameNode != null) {
            Anchor frame = LayoutUtils.getContainerNode(frameNode);
            p = new Point2D.Double(frame.getX2() * zoom, frame.getY2() * zoom);
        }
        return p;
    }

    /**
     * 将嵌入式对象转换为文字框。
     *
     * @param obj 要转换的对象
     */
    public static void convertObjectToText(ISolidObject obj) {
        // The object's data pointer must be a TextContent; its editor and content span drive the
        // rest of the conversion.
        TextContent pf = (TextContent) obj.getDataByPointer();
        TextEditor editor = pf.getEditor();
        editor.beginEdit();
        DocumentModel model = editor.getDocument();
        editor.beginEdit();
        // The object's position ID is mapped to a document index, from which the paragraph layout
        // node and its floating item for this object are found.
        long position = model.toNodeIndex(obj.getPositionID());
        Anchor parentNode = LayoutUtils.findParagraphNode(editor, position);
        ItemNode floatingItem = parentNode.findItemFor(obj);
        CellAttr cellAttr = new CellAttr();
        AttrTable shareTable = obj.getShareAttLib();
        int textAttRow = obj.getTextAttRow();
        int textAttLib = obj.getTextAttLib();
        // Three values from the object's shared attribute table decide the frame: the selected
        // flag gives height rule 0 (else 2), the enabled flag gives width rule 1 (else 0), and the
        // mode is compared with the paragraph's writing mode further down.
        boolean flag = CellAttributes.isSelected(shareTable, textAttRow, textAttLib);
        int mode = CellAttributes.getMode(shareTable, textAttRow, textAttLib);
        boolean value1 = CellAttributes.isEnabled(shareTable, textAttRow, textAttLib);
        cellAttr.setHeightRule(flag ? 0 : 2);
        cellAttr.setHeight(DlgUtility.convertUnit(obj.getHeight()));
        cellAttr.setWidthRule(value1 ? 1 : 0);
        cellAttr.setWidth(DlgUtility.convertUnit(obj.getWidth()));
        float hor = floatingItem.getHorOffset(true);
        cellAttr.setHorizontalAnchor(floatingItem.getMargins().getHorAlignTo());
        // An alignment type of -1 means the item is placed by offset, so the converted offset
        // times 100 is used; any other type maps to a fixed position, 2 to 2147483645, 1 to
        // 2147483644, 3 to 2147483643, 4 to 2147483642 and any other value to 2147483646.
        // dragTextFrame leaves positions in this range unshifted.
        byte setHor = floatingItem.getMargins().getHorAlignType();
        if (setHor != -1) {
            int horPos = 2147483646;
            if (setHor == 2) {
                horPos = 2147483645;
            } else if (setHor == 1) {
                horPos = 2147483644;
            } else if (setHor == 3) {
                horPos = 2147483643;
            } else if (setHor == 4) {
                horPos = 2147483642;
            }
            cellAttr.setHorizontalPosition(horPos);
        } else {
            cellAttr.setHorizontalPosition((int) DlgUtility.convertUnit(hor * 100.0F));
        }
        float ver = floatingItem.getVerOffset(true);
        cellAttr.setVerticalAnchor(floatingItem.getMargins().getVerAlignTo());
        // The vertical position uses the same mapping from alignment type to value as the
        // horizontal one.
        byte setVer = floatingItem.getMargins().getVerAlignType();
        if (setVer != -1) {
            int verPos = 2147483646;
            if (setVer == 2) {
                verPos = 2147483645;
            } else if (setVer == 1) {
                verPos = 2147483644;
            } else if (setVer == 3) {
                verPos = 2147483643;
            } else if (setVer == 4) {
                verPos = 2147483642;
            }
            cellAttr.setVerticalPosition(verPos);
        } else {
            cellAttr.setVerticalPosition((int) DlgUtility.convertUnit(ver * 100.0F));
        }
        cellAttr.setAnchorLocked(floatingItem.getMargins().isAnchorLock());
        cellAttr.setWrapMode(1);
        cellAttr.setHorizontalSpace(floatingItem.getMargins().getLevelLeft());
        cellAttr.setVerticalSpace(floatingItem.getMargins().getLevelUp());
        // The frame is pasted at the start of the leaf at the object's position, or at its end
        // when the style manager reports order 0 for that leaf.
        TextRun run = model.getLeafElement(position);
        long offset = run.getStartOffset(model);
        if (model.getStyleManager().getOrder(run) == 0) {
            offset = run.getEndOffset(model);
        }
        ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
        RowSpanElement rowSpanElement = pf.getContent();
        long len = rowSpanElement.getSpanLength(model);
        AttrStyleManager formatMgr = (AttrStyleManager) model.getStyleManager();
        AttributeSet2 styleSet = new AttributeSet2();
        formatMgr.setCellAttr(styleSet, cellAttr);
        // The writing mode is written into the frame attributes only when it differs from the
        // paragraph's current one.
        if (mode != formatMgr.getWritingMode(parentNode.getModel())) {
            formatMgr.setWritingMode(styleSet, mode);
        }
        applyDefaultFormat(model, styleSet,
                pf.getMinHeight(), pf.getMaxWidth(), pf.getHeaderHeight(), pf.getFooterHeight());
        // Frame attributes are applied over the lines of the content span before it is copied, so
        // the copy carries them to the paste position.
        long begin = rowSpanElement.getStartPosition(model);
        model.applyAttributes(begin, model.getLineOffset(begin),
                model.getLineOffset(begin + len - 1L), styleSet);
        // The pending undo step is committed before the batch copy and paste that follows.
        editor.getUndoContext().getUndoManager().commit();
        ((WpDocument) model).setBatchMode(true);
        model.insertClipRanges(new long[]{begin, begin + len}, clip);
        model.pasteClip(offset, clip);
        ((WpDocument) model).setBatchMode(false);
        // The leaf at the paste offset gets attribute -662 set to -2147483148 on top of its
        // current style attributes.
        AttributeSet2 attrs = new AttributeSet2(model.getLeafElement(offset).getStyleAttrs(model));
        SprmUtil.setAttribute(attrs, -662, -2147483148);
        model.applyAttributes(offset, 1L, attrs);
        // The task returned for deleting the selected objects is run through the model once the
        // text copy is in place.
        model.runTask(editor.getObjectService().deleteSelectObjects());
        editor.commitChanges();
        // The new frame is selected over the content length and remembered as the current frame,
        // and the edit is named.
        updateSelection(editor, offset, offset + len);
        editor.setLastTime(offset);
        editor.setEditName("\u8f6c\u6362");
    }

    /**
     * 按给定的矩形区域插入一个文字框。
     *
     * @param editor     文本编辑器
     * @param point      用于定位插入段落的点
     * @param leftHorPos 左边界
     * @param topVerPos  上边界
     * @param rightPos   右边界
     * @param bottomPos  下边界
     * @param layoutMode 为 1 时设置层级值 1
     */
    public static void insertTextFrameAt(TextEditor editor, Point2D point, float leftHorPos,
                                         float topVerPos, float rightPos, float bottomPos,
                                         int layoutMode) {
        // Nothing is inserted when both the left and right edges are zero.
        if (leftHorPos == 0.0F && rightPos == 0.0F) {
            return;
        }
        // All four edges are converted with DlgUtility.convertUnit; width and height are
        // differences of converted edges, and the horizontal position is the converted left edge
        // times 100.
        float left = DlgUtility.convertUnit(leftHorPos);
        float top = DlgUtility.convertUnit(topVerPos);
        float right = DlgUtility.convertUnit(rightPos);
        float bottom = DlgUtility.convertUnit(bottomPos);
        editor.beginEdit();
        editor.beginEdit();
        CellAttr cellAttr = new CellAttr();
        cellAttr.setWrapMode(1);
        cellAttr.setWidthRule(1);
        cellAttr.setWidth(right - left);
        cellAttr.setHeightRule(1);
        cellAttr.setHeight(bottom - top);
        cellAttr.setHorizontalPosition((int) (left * 100.0F));
        cellAttr.setHorizontalAnchor(1);
        cellAttr.setHorizontalSpace(9.0F);
        cellAttr.setVerticalAnchor(2);
        DocumentModel model = editor.getDocument();
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        AttributeSet2 newLineAttrs = new AttributeSet2();
        // The paragraph is found from the view point; when no leaf lies there, the leaf at the
        // start of the selection's paragraph is used.
        TextRun run = model.getLeafElement(editor.viewToModel((float) point.getX(), (float) point.getY()));
        if (run == null) {
            run = model.getLeafElement(model.getParagraphAt(editor.getSelectionStart()).getStartOffset(model));
        }
        long pos0 = run.getStartOffset(model);
        // As in convertObjectToText, order 0 moves the insertion point to the end of the leaf
        // rather than its start.
        if (styleMgr.getOrder(run) == 0) {
            pos0 = run.getEndOffset(model);
        }
        // The vertical position is measured from the containing anchor: (converted top - converted
        // anchor y) * 100.
        LayoutElement node = LayoutUtils.findLeafNode(editor, pos0, false);
        Bounds bounds = DrawObjectFactory.defaultInstance();
        LayoutUtils.accumulateAnchorOffset(node, bounds);
        cellAttr.setVerticalPosition((int) ((top - DlgUtility.convertUnit(bounds.y)) * 100.0F));
        bounds.flush();
        ((WpDocument) model).insertString(pos0, "\n", newLineAttrs);
        AttributeSet2 attrs = new AttributeSet2(model.getLeafElement(pos0).getStyleAttrs(model));
        styleMgr.setCellAttr(attrs, cellAttr);
        // Writing mode 1 is set only when layoutMode is 1; the format id and attributes -327, -326
        // and -319 all receive -2147483148.
        if (layoutMode == 1) {
            styleMgr.setWritingMode(attrs, 1);
        }
        styleMgr.setFormatId(attrs, -2147483148);
        SprmUtil.setAttribute(attrs, -327, -2147483148);
        SprmUtil.setAttribute(attrs, -326, -2147483148);
        SprmUtil.setAttribute(attrs, -319, -2147483148);
        applyDefaultFormat(model, attrs, 1.0F, 1.0F, 1.0F, 1.0F);
        // The frame attributes cover just the one line at pos0, matching the single inserted
        // newline.
        int index = model.getLineOffset(pos0);
        model.applyAttributes(pos0, index, index, attrs);
        // A range attribute task over that one character is fired and the frame layout refreshed
        // for it before the edit is committed.
        model.fireCommand(new RangeAttributeTask(model, pos0, 1L, false));
        refreshFrameLayout(model, pos0, 1L, true);
        editor.flush();
        editor.commitChanges();
        // The caret is collapsed at the start of the new frame paragraph.
        updateSelection(editor, pos0, pos0);
        editor.setEditName("\u63d2\u5165\u56fe\u6587\u6846");
    }

    /**
     * 布局信息满足条件时，将指定范围转换为文字框。
     *
     * @param editor           文本编辑器
     * @param misspellingStart 范围起始位置
     * @param misspellingEnd   范围结束位置
     * @param replaceStyle     是否重置列表编号
     * @return 若成功插入返回 true，否则返回 false
     */
    public static boolean tryInsertTextFrame(TextEditor editor, long misspellingStart,
                                             long misspellingEnd, boolean replaceStyle) {
        // Conversion runs only when ObjectRenderUtil.hasFlag1 holds and the layout info is 7, -1
        // and a third value above 1; in all other cases nothing changes and false is returned.
        int[] layout = editor.mainControl.getLayoutInfo();
        if (ObjectRenderUtil.hasFlag1(editor.mainControl) && layout[0] == 7
                && layout[1] == -1 && layout[2] > 1) {
            return insertTextFrame(editor, misspellingStart, misspellingEnd, layout, replaceStyle);
        }
        return false;
    }

    /**
     * 将指定范围转换为文字框。
     *
     * @param editor       文本编辑器
     * @param start        起始位置
     * @param end          结束位置
     * @param data         布局数据数组
     * @param replaceStyle 是否重置列表编号
     * @return 总是返回 true
     */
    public static boolean insertTextFrame(TextEditor editor, long start, long end,
                                          int[] data, boolean replaceStyle) {
        editor.beginEdit();
        editor.beginEdit();
        CellAttr cellAttr = new CellAttr();
        cellAttr.setWrapMode(1);
        // The frame starts with the fixed horizontal position 2147483646, horizontal anchor 2,
        // horizontal spacing 9.0 and vertical anchor 2.
        cellAttr.setHorizontalPosition(2147483646);
        cellAttr.setHorizontalAnchor(2);
        cellAttr.setHorizontalSpace(9.0F);
        cellAttr.setVerticalAnchor(2);
        DocumentModel model = editor.getDocument();
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        AttributeSet2 attrs = new AttributeSet2();
        // A third layout value of 3 sets writing mode 1 and a height rule of 2, with the height
        // taken from the view rectangles of the range. Example: start at y 100 and end at y 160
        // with height 20 give 80.
        if (data[2] == 3) {
            styleMgr.setWritingMode(attrs, 1);
            cellAttr.setHeightRule(2);
            Rectangle startRect = editor.modelToView(start, false);
            Rectangle endRect = editor.modelToView(end, true);
            cellAttr.setHeight(endRect.y + endRect.height - startRect.y);
        }
        // The RangeAttributeTask with true here and the one with false after the copy bracket the
        // attribute changes.
        model.fireCommand(new RangeAttributeTask(model, start, end - start, true));
        // endIndex is the line of the last character (the start line for an empty range), while
        // endIndex2 is the line of end itself; equal start and end lines select the first branch.
        int startIndex = model.getLineOffset(start);
        int endIndex = end == start ? startIndex : model.getLineOffset(end - 1L);
        int endIndex2 = model.getLineOffset(end);
        long offset = model.getLeafElement(start).getStartOffset(model);
        styleMgr.setCellAttr(attrs, cellAttr);
        applyDefaultFormat(model, attrs, 1.0F, 1.0F, 1.0F, 1.0F);
        ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
        SprmUtil.setAttribute(attrs, -319, -2147483148);
        ((WpDocument) model).setBatchMode(true);
        AttributeSet2 insertStyle = null;
        boolean newlineAfter = false;
        // The layout-cache mark follows the range start through the inserts below and later yields
        // the new frame position.
        int markId = model.getLayoutCache().insert(start, true);
        SdtController sdtsGroup = ContentControls.getFormStore(model);
        long end2;
        if (startIndex == endIndex2) {
            ArrayList sdts = ContentControls.getControlsInRanges(
                    model, new long[]{start, end});
            // When a content control begins exactly one position before start and the range
            // reaches its pos attribute, start is moved back one so the control's first position
            // is included.
            ShapeElement control = sdtsGroup == null ? null : sdtsGroup.getControlAt(start, false);
            if (control != null && start == control.getSizeAttr(model) + 1L
                    && end >= control.getPosAttr(model)) {
                start--;
            }
            ((WpDocument) model).insertString(offset, "\n", attrs);
            long start2 = start + 1L;
            end++;
            TextRun srcRun = model.getLeafElement(end);
            insertStyle = (AttributeSet2) new AttributeSet2(srcRun.getAttrSet(), model).clone();
            model.copyRange(start2, end - start2, clip);
            ContentControls.reinsertControls(editor, sdts);
            model.applyAttributes(start2, startIndex, endIndex, attrs);
            refreshFrameLayout(model, offset, 2L, true);
            end2 = start2;
        } else if (end > start && end != model.getLeafElement(end - 1L).getEndOffset(model)
                || end == model.getLineEnd(start)) {
            TextRun srcRun = model.getLeafElement(end);
            insertStyle = (AttributeSet2) new AttributeSet2(srcRun.getAttrSet(), model).clone();
            ((WpDocument) model).insertString(end, "\n", attrs);
            end++;
            end2 = offset;
            model.applyAttributes(end2, startIndex, endIndex, attrs);
            model.copyRange(end2, end - end2, clip);
            newlineAfter = true;
        } else {
            end2 = offset;
            model.applyAttributes(end2, startIndex, endIndex, attrs);
            model.copyRange(end2, end - end2, clip);
        }
        model.fireCommand(new RangeAttributeTask(model, offset, 1L, false));
        // Unless the feature is enabled, a content control at end2 whose flag0 is set is removed.
        if (!DocumentViewUtils.isFeatureEnabled(editor.mainControl)) {
            ShapeElement control = sdtsGroup == null ? null : sdtsGroup.getControlAt(end2, true);
            if (control != null && control.isFlag0()) {
                ContentControls.removeControls(model, editor, new ShapeElement[]{control});
            }
        }
        // The saved style is reset, given style id 16659 and short value 0, then adjusted; it goes
        // onto the paragraph at offset now or, in the newline-after case, onto the character
        // before end once the paste is done.
        if (insertStyle != null) {
            insertStyle = ShapeCommandHandler.resetTextAttributes(styleMgr, insertStyle);
            insertStyle.setStyleId(16659);
            styleMgr.setShortValue(insertStyle, (short) 0);
            LineBreakLayout.getInstance().adjustShape(insertStyle, model);
            if (!newlineAfter) {
                model.applyToRange(offset, 1L, insertStyle);
            }
        }
        // The isInsertPasteLink property is set only for the duration of the paste and then set
        // back to null.
        editor.getPropertyMap().setProperty("isInsertPasteLink", true);
        model.pasteClip(offset, clip);
        editor.getPropertyMap().setProperty("isInsertPasteLink", null);
        if (insertStyle != null && newlineAfter) {
            model.applyToRange(end - 1L, 1L, insertStyle);
        }
        // The mark now gives the new frame start; it drives label reset, control selection and is
        // removed before batch mode ends.
        long newControl = model.getLayoutCache().getPosition(markId);
        if (replaceStyle) {
            ListNumbering.resetLabel(model, newControl, model.getStyleManager(), false);
        }
        if (sdtsGroup != null) {
            sdtsGroup.selectControl(editor, newControl, end2);
        }
        model.getLayoutCache().removeMark(markId);
        ((WpDocument) model).setBatchMode(false);
        editor.commitChanges();
        updateSelection(editor, offset, end);
        editor.setLastTime(offset);
        editor.setEditName("\u63d2\u5165\u56fe\u6587\u6846");
        editor.mainControl.refreshLayout();
        return true;
    }

    /**
     * 将指定范围转换为文字框，不记录撤销操作。
     */
    public static void insertTextFrameSilently(TextEditor editor, long start, long end,
                                               boolean replaceStyle) {
        // Nothing happens when replaceStyle is false.
        if (!replaceStyle) {
            return;
        }
        // Unlike insertTextFrame, this runs with no beginEdit or commitChanges, no content-control
        // handling, no saved style for the following text, no mark and no edit name; the same
        // three cases decide where the newline goes.
        int[] data = new int[]{7, -1, 2};
        CellAttr cellAttr = new CellAttr();
        cellAttr.setWrapMode(1);
        cellAttr.setHorizontalPosition(2147483646);
        cellAttr.setHorizontalAnchor(2);
        cellAttr.setHorizontalSpace(9.0F);
        cellAttr.setVerticalAnchor(2);
        DocumentModel model = editor.getDocument();
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        AttributeSet2 attrs = new AttributeSet2();
        if (data[2] == 3) {
            styleMgr.setWritingMode(attrs, 1);
            cellAttr.setHeightRule(2);
            Rectangle startRect = editor.modelToView(start, false);
            Rectangle endRect = editor.modelToView(end, true);
            cellAttr.setHeight(endRect.y + endRect.height - startRect.y);
        }
        model.fireCommand(new RangeAttributeTask(model, start, end - start, true));
        int startIndex = model.getLineOffset(start);
        int endIndex = end == start ? startIndex : model.getLineOffset(end - 1L);
        int endIndex2 = model.getLineOffset(end);
        long offset = model.getLeafElement(start).getStartOffset(model);
        styleMgr.setCellAttr(attrs, cellAttr);
        applyDefaultFormat(model, attrs, 1.0F, 1.0F, 1.0F, 1.0F);
        ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
        ((WpDocument) model).setBatchMode(true);
        if (startIndex == endIndex2) {
            ((WpDocument) model).insertString(offset, "\n", attrs);
            long start2 = start + 1L;
            end++;
            model.copyRange(start2, end - start2, clip);
            model.applyAttributes(start2, startIndex, endIndex, attrs);
            refreshFrameLayout(model, offset, 2L, true);
        } else if (end > start && end != model.getLeafElement(end - 1L).getEndOffset(model)
                || end == model.getLineEnd(start)) {
            ((WpDocument) model).insertString(end, "\n", attrs);
            end++;
            long start2 = offset;
            model.applyAttributes(start2, startIndex, endIndex, attrs);
            model.copyRange(start2, end - start2, clip);
        } else {
            long start2 = offset;
            model.applyAttributes(start2, startIndex, endIndex, attrs);
            model.copyRange(start2, end - start2, clip);
        }
        model.pasteClip(offset, clip);
        ((WpDocument) model).setBatchMode(false);
        updateSelection(editor, offset, end);
        editor.setLastTime(offset);
        editor.mainControl.refreshLayout();
    }

    /**
     * 应用文字框的默认布局属性与边框。
     */
    public static void applyDefaultFormat(DocumentModel model, AttributeSet2 style,
                                          float minHeight, float maxWidth, float headerH,
                                          float footerH) {
        // The child record is built by chaining the with* calls, starting from an empty array
        // marked not editable; callers pass 1.0 for all four sizes or the values of a TextContent.
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        short[] childRecord = styleMgr.withEditable(new short[0], false);
        childRecord = styleMgr.withMinHeight(childRecord, minHeight);
        childRecord = styleMgr.withMaxWidth(childRecord, maxWidth);
        childRecord = styleMgr.withRowHeight(childRecord, headerH);
        childRecord = styleMgr.withColumnWidth(childRecord, footerH);
        styleMgr.setChildRecord(style, childRecord);
        // One border of width 0.25 is built and set on all four sides, and textures are cleared.
        short[] array = styleMgr.buildBorder(null, 0, 0.25F);
        styleMgr.setTopBorder(style, array);
        styleMgr.setBottomBorder(style, array);
        styleMgr.setLeftBorder(style, array);
        styleMgr.setRightBorder(style, array);
        styleMgr.setTextures(style, null);
    }

    /**
     * 遍历文档获取所有文字框区间列表。
     */
    public static ArrayList<BookmarkRange> getAllFrames(TextEditor editor) {
        // Collects frames from position 0 up to the line end reported for position 0.
        return collectFrames(editor, 0L, editor.getDocument().getLineEnd(0L));
    }

    /**
     * 在指定区间内收集所有文字框范围。
     */
    public static ArrayList<BookmarkRange> collectFrames(TextEditor editor, long start, long end) {
        DocumentModel model = editor.getDocument();
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        ArrayList<BookmarkRange> list = new ArrayList<>();
        // Runs are walked with a cursor, and any run for which getIntsOf returns an array counts
        // as a frame run. The first frame run opens a range; a frame run whose array is a
        // different object from the previous run's closes the pending range as a BookmarkRange and
        // starts a new one from the old end to this run's end; a non-frame run closes any open
        // range.
        int[] last = null;
        CellCursor cursor = model.createCursor(start);
        CellCursor first = cursor;
        long[] range = null;
        while (cursor != null) {
            TextRun run = cursor.getRun();
            if (run == null || run.getStartOffset(model) >= end) {
                break;
            }
            cursor = cursor.next();
            // first keeps the last non-null cursor so the cursor chain can be released once the
            // loop ends.
            first = cursor != null ? cursor : first;
            int[] current = styleMgr.getIntsOf(run);
            if (current != null) {
                if (range == null) {
                    range = new long[]{run.getStartOffset(model), run.getEndOffset(model)};
                } else if (current != last && last != null) {
                    list.add(new BookmarkRange(editor, new CellAttr(last),
                            range[0], range[1]));
                    range[0] = range[1];
                    range[1] = run.getEndOffset(model);
                }
            } else {
                if (last != null) {
                    list.add(new BookmarkRange(editor, new CellAttr(last),
                            range[0], range[1]));
                }
                range = null;
            }
            last = current;
        }
        CellCursor.release(first);
        return list;
    }

    /**
     * 清除当前文字框的文字框属性，将其恢复为普通文本。
     *
     * @param editor      文本编辑器
     * @param insertStyle 是否作为可撤销操作记录
     */
    public static void formatTextFrame(TextEditor editor, boolean insertStyle) {
        // When insertStyle is true the change is recorded with beginEdit, commitChanges and an
        // edit name; otherwise the attributes are changed without that.
        if (insertStyle) {
            editor.beginEdit();
            editor.beginEdit();
        }
        DocumentModel model = editor.getDocument();
        // The remembered frame is used, falling back to the selection start when none is recorded.
        long selPos = editor.getLastTime();
        if (selPos < 0L) {
            selPos = editor.getSelectionStart();
        }
        LayoutNode node = LayoutUtils.findLeafNode(editor, selPos, false);
        long start = node.getRangeStart(model);
        long end = node.getRangeEnd(model);
        // Model events are turned off and the layout lock opened during the change; afterwards
        // events return to their earlier state and the lock is set back to locked.
        boolean autoUpdate = model.isEventsEnabled();
        model.setEventsEnabled(false);
        model.getLayoutLock().setLocked(false);
        model.fireCommand(new RangeAttributeTask(model, start, end - start, true));
        CellFormat fmt = model.getStyleManager();
        AttributeSet2 attrs = new AttributeSet2();
        // Null values remove the child record, the four borders and the cell attributes; the set
        // is applied both over the lines and over the characters of the frame range.
        fmt.setChildRecord(attrs, null);
        fmt.setTopBorder(attrs, null);
        fmt.setBottomBorder(attrs, null);
        fmt.setLeftBorder(attrs, null);
        fmt.setRightBorder(attrs, null);
        ((AttrStyleManager) model.getStyleManager()).setCellAttr(attrs, null);
        model.applyAttributes(start, model.getLineOffset(start),
                model.getLineOffset(end - 1L), attrs);
        model.applyAttributes(start, end - start, attrs);
        model.fireCommand(new RangeAttributeTask(model, start, end - start, false));
        refreshFrameLayout(model, start, end - start, true);
        // The remembered frame is cleared and the caret collapsed at the former frame start.
        editor.setLastTime(-1L);
        updateSelection(editor, start, start);
        if (insertStyle) {
            editor.commitChanges();
            editor.setEditName("\u683c\u5f0f\u5316\u56fe\u6587\u6846");
        }
        model.setEventsEnabled(autoUpdate);
        model.getLayoutLock().setLocked(true);
    }

    /**
     * 将文字框移动到新的位置（通过剪切/粘贴操作）。
     *
     * @param editor 文本编辑器
     * @param oldPos 文字框内的位置
     * @param newPos 目标位置
     * @param pos    定位文字框时使用的新垂直位置
     */
    public static void moveTextFrame(TextEditor editor, long oldPos, long newPos, float pos) {
        editor.beginEdit();
        editor.beginEdit();
        DocumentModel model = editor.getDocument();
        // The target is snapped to the start of the leaf at newPos.
        TextRun run = model.getLeafElement(newPos);
        newPos = run.getStartOffset(model);
        LayoutNode node = LayoutUtils.findLeafNode(editor, oldPos, false);
        long start = node.getRangeStart(model);
        long end = node.getRangeEnd(model);
        AttrStyleManager styleMgr = (AttrStyleManager) model.getStyleManager();
        CellAttr cellAttr = styleMgr.getCellAttr(node.getModel());
        // A positioned frame first gets the new vertical position (converted pos times 100) with
        // vertical anchor 1, so the clip made next already carries it.
        if (cellAttr.isPositioned()) {
            AttributeSet2 attrs = new AttributeSet2();
            cellAttr.setVerticalPosition((int) DlgUtility.convertUnit(pos * 100.0F));
            cellAttr.setVerticalAnchor(1);
            styleMgr.setCellAttr(attrs, cellAttr);
            model.applyAttributes(start, model.getLineOffset(start),
                    model.getLineOffset(end - 1L), attrs);
        }
        ClipItem clip = editor.mainControl.getClipBoard().createClipItem(editor.mainControl);
        model.cutRange(start, end - start, clip);
        // When pasting the clip at the target is blocked, only a repaint happens and the frame
        // stays where it was.
        if (PasteLinkUtil.isPasteBlocked(editor, clip, newPos, newPos)) {
            editor.repaint();
            return;
        }
        // A mark follows the target through clearing the source range, so the paste goes to the
        // right place whether the target lay before or after the frame.
        int markId = model.getLayoutCache().insert(newPos, false);
        model.clearRange(start, end - start);
        ((WpDocument) model).setBatchMode(true);
        model.pasteClip(model.getLayoutCache().getPosition(markId), clip);
        ((WpDocument) model).setBatchMode(false);
        ContentControls.refreshControl(model, model.getLayoutCache().getPosition(markId));
        long newStart = model.getLayoutCache().getPosition(markId);
        model.getLayoutCache().removeMark(markId);
        editor.commitChanges();
        // The moved frame is selected over its old length from the new start and remembered as the
        // current frame.
        updateSelection(editor, newStart, newStart + end - start);
        editor.setLastTime(newStart);
        editor.setEditName("\u79fb\u52a8");
    }

    /**
     * 获取选中范围内文字框的层级值。
     *
     * @param editor       文本编辑器
     * @param selectRanges 选中范围数组
     * @return 最后一个文字框的层级值；范围不全在文字框内时返回 -1
     */
    public static int getFrameAlignment(TextEditor editor, long[] selectRanges) {
        DocumentModel model = editor.getDocument();
        if (selectRanges == null) {
            return -1;
        }
        LayoutNode node = null;
        // selectRanges holds the range count at index 0 and range i at indexes 2i and 2i + 1;
        // index 1 is not read. Example: [2, x, s1, e1, s2, e2].
        int rangesNum = (int) selectRanges[0];
        for (int i = 1; i <= rangesNum; i++) {
            long start = selectRanges[i * 2];
            long end = selectRanges[i * 2 + 1];
            // Each range must start in a frame node whose range starts at or before the range end
            // and ends at or after it; one failure gives -1, otherwise the writing mode of the
            // last range's node is returned.
            node = LayoutUtils.findLeafNode(editor, start, false);
            if (node == null || node.getNodeType() != 66
                    || node.getRangeStart(model) > end || node.getRangeEnd(model) < end) {
                return -1;
            }
        }
        return model.getStyleManager().getWritingMode(node.getModel());
    }

    /**
     * 设置选中范围内文字框的层级值。
     */
    public static void setFrameAlignment(TextEditor editor, long[] selectRanges, int likeType) {
        AttributeSet2 attrs = new AttributeSet2();
        DocumentModel model = editor.getDocument();
        model.getStyleManager().setWritingMode(attrs, likeType);
        int rangesNum = (int) selectRanges[0];
        // Marks keep the selection ends so the caret can be restored after the table formatting
        // below.
        int startMark = model.getLayoutCache().insert(editor.getSelectionStart(), false);
        int endMark = model.getLayoutCache().insert(editor.getSelectionEnd(), false);
        boolean changed = false;
        for (int i = 1; i <= rangesNum; i++) {
            long pos = selectRanges[i * 2];
            LayoutNode node = LayoutUtils.findLeafNode(editor, pos, false);
            long start = node.getRangeStart(model);
            long end = node.getRangeEnd(model);
            // A frame that holds a table needs extra formatting for any type other than 0 or 4;
            // the prompt is shown until the first such frame is changed, and a non-zero answer
            // removes the marks and stops, leaving earlier ranges with their new writing mode
            // already applied.
            if (TableHelper.hasTableInRange(model, start, end)
                    && likeType != 0 && likeType != 4) {
                if (!changed && MessageBox.prompt("c21581") != 0) {
                    model.getLayoutCache().removeMark(startMark);
                    model.getLayoutCache().removeMark(endMark);
                    return;
                }
                SheetClipHelper.applyCharFormat(editor, start, end, '\t',
                        likeType, ((FrameLayoutBox) node).getLayoutProps(), false);
                changed = true;
            }
            // Every range gets the writing-mode attribute over the lines of its frame, whether or
            // not it held a table.
            model.applyAttributes(pos, model.getLineOffset(start),
                    model.getLineOffset(end - 1L), attrs);
        }
        // The commit and the selection reset from the marks happen only when at least one table
        // frame was reformatted.
        if (changed) {
            editor.commitChanges();
            editor.getCaret().setStartOffset(model.getLayoutCache().getPosition(startMark));
            editor.getCaret().setMark(model.getLayoutCache().getPosition(endMark));
        }
        model.getLayoutCache().removeMark(startMark);
        model.getLayoutCache().removeMark(endMark);
    }

    /** 判断当前光标选择是否在指定文字框范围内。 */
    public static boolean isCaretInFrame(TextEditor editor, LayoutNode node) {
        DocumentModel model = editor.getDocument();
        // With an active frame the whole selection must lie within the node's range; in all cases
        // the selection start must lie in the node.
        if (editor.getActiveFrame() != null
                && (editor.getSelectionStart() < node.getRangeStart(model)
                || editor.getSelectionEnd() > node.getRangeEnd(model))) {
            return false;
        }
        return node.containsOffset(editor.getSelectionStart(), false);
    }

    /**
     * 刷新文字框布局（通过 ChangeEvent2 提交到文档模型）。
     *
     * @param model      文档模型
     * @param start      起始位置
     * @param length     长度
     * @param autoUpdate 范围内没有文字框时是否仍然提交
     */
    public static void refreshFrameLayout(DocumentModel model, long start, long length, boolean autoUpdate) {
        // Nothing is refreshed unless the selection model is interactive.
        if (!SelectionUtil.isInteractive(model.getSelectionModel())) {
            return;
        }
        ArrayList<TextRun> list = new ArrayList<>();
        boolean isFrame = false;
        long runStart = start;
        long end = runStart + length;
        TextRun run;
        // Runs are walked from start; a missing run, or a first run with indent level 0, ends the
        // method at once. Only runs ending at or before start + length are collected, and any with
        // a getIntsOf array marks the range as containing a frame.
        for (run = null; runStart < end; runStart = run.getEndOffset(model)) {
            run = model.getLeafElement(runStart);
            if (run == null) {
                return;
            }
            if (runStart == start && run.getIndentLevel(model) == 0) {
                return;
            }
            if (end >= run.getEndOffset(model)) {
                list.add(run);
                if (((AttrStyleManager) model.getStyleManager()).getIntsOf(run) != null) {
                    isFrame = true;
                }
            }
        }
        // With autoUpdate false, a range without frame runs is not refreshed.
        if (!isFrame && !autoUpdate) {
            return;
        }
        ChangeEvent2 changeEvent = new ChangeEvent2(model, start, 1L, 1, 0);
        TextRun[] sources = (TextRun[]) list.toArray(new TextRun[0]);
        TextRun[] desr = sources;
        // When start equals its line end, start - 1 is used to look up the line and the index
        // within it, so the lookup stays on the line that ends there.
        int endPage = model.getLineEnd(start) == start ? 1 : 0;
        RowSpanElement rowSpan = (RowSpanElement) model.getLineAt(
                endPage != 0 ? start - 1L : start);
        int offset0 = (int) rowSpan.findIndexAt(model,
                endPage != 0 ? start - 1L : start);
        CellCursor[] cursors = changeEvent.getCursors();
        // The last cursor of the change event provides the run to insert, and its offset found by
        // Searcher is subtracted from the line index to get start0 for the updater.
        TextRun[] insertRun = new TextRun[]{cursors[cursors.length - 1].run};
        int start0 = offset0 - Searcher.findOffset(model, start, insertRun[0]);
        RowSpanUpdater rowSpanUpdater = new RowSpanUpdater(
                model, rowSpan, offset0, start0, sources, desr);
        // The event carries the collected runs as both sources and destinations, is marked not
        // dirty with attribute 3 set, and is passed to insertRun.
        changeEvent.setRuns(insertRun);
        changeEvent.setUpdater(rowSpanUpdater);
        changeEvent.setDirty(false);
        changeEvent.setAttribute(3, true);
        model.insertRun(changeEvent);
    }

    /** 判断文本运行区间末尾是否为分页符。 */
    public static boolean endsWithPageBreak(DocumentModel model, TextRun range) {
        // Only a range whose last character is a form feed qualifies; the run is then looked up at
        // the range end, or one before when that end is a line end, and the result is true when
        // its index2 is not 1.
        if (model.getCharAt(range.getEndOffset(model) - 1L) == '\f') {
            long offset = range.getEndOffset(model);
            if (model.getLineEnd(offset) == offset) {
                offset--;
            }
            TextRun run = TextEditUtil.findRunAtPosition(model, offset);
            if (run != null && model.getStyleManager().getIndex2(run) != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新编辑器选择范围（起始和结束位置）。
     *
     * @param editor 文本编辑器
     * @param start  选择起始位置
     * @param end    选择结束位置
     */
    public static void updateSelection(TextEditor editor, long start, long end) {
        CaretState caretState = editor.getCaret();
        // A null caret leaves the selection unchanged.
        if (caretState != null) {
            // For a real range, painting is suppressed while the caret moves so the collapsed
            // state is not drawn, and the mark is set with caret events off; a collapsed range
            // only moves the caret. Example: (5, 5) just sets position 5, (5, 9) selects 5 to 9.
            if (start != end) {
                caretState.setPaintSuppressed(true);
            }
            caretState.setPosition(start);
            caretState.setPaintSuppressed(false);
            if (start != end) {
                caretState.setEvents(false);
                caretState.setMark(end);
                caretState.setEvents(true);
            }
        }
    }

    /**
     * 判断指定位置是否在文字框的起始或末尾处。
     */
    public static boolean isAtFrameEdge(TextEditor editor, long position, boolean checkStart) {
        DocumentModel model = editor.getDocument();
        LayoutElement node = LayoutUtils.findLeafNode(editor, position, false);
        LayoutNode prev = node == null ? null : node.getPrevious();
        // With checkStart the test passes when the node itself or its previous sibling is a frame
        // and position equals the node's range start; without it the node must be a frame and
        // position must be its last character, range end - 1.
        if ((node != null && node.getNodeType() == 66)
                || (prev != null && prev.getNodeType() == 66 && checkStart)) {
            if (checkStart) {
                if (position == node.getRangeStart(model)) {
                    return true;
                }
            } else if (position == node.getRangeEnd(model) - 1L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates with autoOverride false, an empty prefix and no style, so only the bare page field
     * goes into the frame.
     */
    public static TextRun insertPageField(TextEditor editor, List pageFieldInfo,
                                          long position) {
        return insertPageFieldWith(editor, pageFieldInfo, position, false, "", null);
    }

    /**
     * 在页眉或页脚中插入页码域文字框。
     *
     * @param prefix       页码两侧附加的文字，autoOverride 为 true 时使用
     * @param style        附加文字与页码域使用的属性，可为 null
     */
    public static TextRun insertPageFieldWith(TextEditor editor,
                                              List pageFieldInfo, long position,
                                              boolean autoOverride,
                                              String prefix,
                                              AttributeSet2 style) {
        DocumentModel model = editor.getDocument();
        int index = model.getLineIndex(position);
        AttrStyleManager formatMgr = (AttrStyleManager) model.getStyleManager();
        // The run index to work from is the last line reached by findRunEnd from the line holding
        // position.
        int fieldPos = findRunEnd(model, index, formatMgr);
        Object virtualFrame = null;
        // Item 0 is the placement and item 1 the alignment; alignments 1 and 2 are swapped here
        // and swapped back when passed to applyNumbering further down.
        int placement = (Integer) pageFieldInfo.get(0);
        byte alignment = ((Integer) pageFieldInfo.get(1)).byteValue();
        if (alignment == 1) {
            alignment = 2;
        } else if (alignment == 2) {
            alignment = 1;
        }
        TextRun targetRun0 = null;
        FieldManager fieldMgr = (FieldManager) model.getHandler(5);
        FormatController ctrl = (FormatController) editor.getController();
        // Model events are off while the editor switches mode, 1 for placement 0 and 2 otherwise,
        // and refreshes its format; events then return to their earlier state.
        boolean recal = model.isEventsEnabled();
        if (recal) {
            model.setEventsEnabled(false);
        }
        if (placement == 0) {
            ctrl.applyMode(editor, 1, false);
            editor.updateFormat(true, true);
        } else {
            ctrl.applyMode(editor, 2, false);
            editor.updateFormat(true, false);
        }
        model.setEventsEnabled(recal);
        long position1 = editor.getSelectionStart();
        int runIndex = TextEditUtil.getRunCount(model, position1);
        boolean hasHeaderFooter =
                formatMgr.isLocked2(
                        SelectionUtil.getSelectionFlag(editor, position1));
        boolean hasStartPage = formatMgr.isHidden2((CellRef) model);
        int targetIndex = -1;
        // targetIndex picks one run index when the header/footer flag is set and the run count is
        // 2, or when the hidden flag is set and the count is not 2; otherwise it stays -1 and
        // every index is processed.
        if (hasHeaderFooter && runIndex == 2) {
            targetIndex = 2;
        } else if (hasStartPage && runIndex != 2) {
            targetIndex = runIndex;
        }
        boolean continuous = ((NumberingStyle) pageFieldInfo.get(2)).isRestart();
        int subI = hasHeaderFooter && targetIndex == 2 ? 2 : 1;
        for (int i = 0; i <= subI; i++) {
            // With a target index, a restarting numbering style handles only that index and a
            // non-restarting one handles every index except it. Example: subI 2, target 2, not
            // restarting, handles i = 0 and 1.
            if (targetIndex < 0
                    || (i == targetIndex || !continuous) && (continuous || i != targetIndex)) {
                TextRun targetRun;
                // Placement 0 takes the run through getLeafElement with code 102, any other
                // placement through getRunByIndexAlt with code 103.
                if (placement == 0) {
                    targetRun = model.getLeafElement(
                            TextEditUtil.findRunIndex(model, fieldPos, i, 102));
                } else {
                    targetRun = model.getRunByIndexAlt(
                            TextEditUtil.findRunIndex(model, fieldPos, i, 103));
                }
                long startOffset = targetRun.getStartOffset(model);
                long length = targetRun.getLength(model);
                // The work starts at the range start of the layout row at the run start, or at the
                // run start when no row is found.
                LayoutElement row = LayoutUtils.findLeafAt2(editor, startOffset, false);
                long start;
                if (row == null) {
                    start = startOffset;
                } else {
                    start = row.getRangeStart(model);
                }
                AttrStyleManager formatMgr2 =
                        (AttrStyleManager) model.getStyleManager();
                boolean repage = false;
                // When item 17 exists and is true, an existing frame run that is a page-break run
                // is reused: its field values are replaced by a Page field and the scan stops.
                if (pageFieldInfo.size() > 17
                        && (Boolean) pageFieldInfo.get(17)) {
                    TextRun run = null;
                    for (long offset = start; offset < startOffset + length;
                         offset += run.getLength(model)) {
                        run = model.getLeafElement(offset);
                        if (run == null) {
                            break;
                        }
                        if (formatMgr2.getIntsOf(run) != null
                                && LayoutUtils.isPageBreakRun(model, run, true)) {
                            fieldMgr.replaceFieldValues(
                                    run.getStartOffset(model), run.getLength(model),
                                    55, "Page");
                            repage = true;
                            break;
                        }
                    }
                    if (repage) {
                        CellAttr cellAttr =
                                formatMgr2.getCellAttr(run);
                        cellAttr.setWrapMode(1);
                        // The horizontal position is Integer.MAX_VALUE - (alignment + 1), e.g.
                        // alignment 2 gives 2147483644; placement 2, 3 and higher give vertical
                        // positions 2147483644, 2147483643 and 2147483642 with anchor 1, while
                        // lower placements get vertical anchor 2.
                        cellAttr.setHorizontalPosition(Integer.MAX_VALUE - (alignment + 1));
                        if (placement == 2) {
                            cellAttr.setVerticalAnchor(1);
                        } else {
                            cellAttr.setVerticalAnchor(0);
                        }
                        if (placement >= 2) {
                            if (placement == 2) {
                                cellAttr.setVerticalPosition(2147483644);
                            } else if (placement == 3) {
                                cellAttr.setVerticalPosition(2147483643);
                            } else {
                                cellAttr.setVerticalPosition(2147483642);
                            }
                            cellAttr.setVerticalAnchor(1);
                        } else {
                            cellAttr.setVerticalAnchor(2);
                        }
                        AttributeSet2 attrSet =
                                new AttributeSet2();
                        formatMgr2.setCellAttr(attrSet, cellAttr);
                        formatMgr2.setWritingMode(attrSet, 0);
                        long lineStart = run.getStartOffset(model);
                        int lineStartOffset = model.getLineOffset(lineStart);
                        // The rebuilt attributes are applied to the single line of the reused
                        // frame run, which becomes the run this method returns.
                        model.applyAttributes(
                                lineStart, lineStartOffset, lineStartOffset, attrSet);
                        model.fireCommand(new RangeAttributeTask(
                                model, lineStart, 1L, false));
                        targetRun0 = run;
                        ParagraphNumbering.applyNumbering(model, run.getEndOffset(model),
                                alignment == 1 ? (byte) 2 : (alignment == 2 ? (byte) 1 : alignment));
                    }
                }
                if (!repage) {
                    // A newline is inserted first when a table starts at the row or a link
                    // boundary lies at the run start, so the new frame gets its own paragraph.
                    if (TableHelper.hasTableAt(model, start)
                            || LinkRemover.isLinkBoundary(model, startOffset)) {
                        model.insertString(start, "\n", new AttributeSet2());
                    }
                    long paras = ShapeLayoutUtil.findNearestPosition(model, start);
                    // The new frame has zero width and height with auto rules, wrap mode 1 and no
                    // vertical spacing, and is not anchor-locked; positions follow the same
                    // placement rules as the reuse case.
                    CellAttr pfFrame = new CellAttr();
                    pfFrame.setWrapMode(1);
                    pfFrame.setWidthRule(0);
                    pfFrame.setWidth(0.0F);
                    pfFrame.setHeightRule(0);
                    pfFrame.setHeight(0.0F);
                    pfFrame.setHorizontalPosition(Integer.MAX_VALUE - (alignment + 1));
                    pfFrame.setHorizontalAnchor(0);
                    if (placement == 2) {
                        pfFrame.setVerticalAnchor(1);
                    } else {
                        pfFrame.setVerticalAnchor(0);
                    }
                    if (placement >= 2) {
                        if (placement == 2) {
                            pfFrame.setVerticalPosition(2147483644);
                        } else if (placement == 3) {
                            pfFrame.setVerticalPosition(2147483643);
                        } else {
                            pfFrame.setVerticalPosition(2147483642);
                        }
                        pfFrame.setVerticalAnchor(1);
                    } else {
                        pfFrame.setVerticalAnchor(2);
                    }
                    pfFrame.setVerticalSpace(0.0F);
                    pfFrame.setAnchorLocked(false);
                    AttributeSet2 attrSet =
                            new AttributeSet2();
                    TextRun targetRun2 = model.getLeafElement(paras);
                    long runtStart = targetRun2.getStartOffset(model);
                    long range = runtStart;
                    // With autoOverride, the first character gets emboss and a leading dash text
                    // is inserted before the field; a null prefix becomes two spaces. Example: an
                    // empty prefix gives a leading text of length 3, so the field is inserted 3
                    // positions later.
                    if (autoOverride) {
                        AttributeSet2 embossAttrs = new AttributeSet2();
                        formatMgr2.setEmboss(embossAttrs, true);
                        model.applyAttributes(range, 1L, embossAttrs);
                        if (prefix == null) {
                            prefix = "  ";
                        }
                        String leading = "  \u2014" + prefix;
                        ((WpDocument) model).insertString(
                                range, leading, style != null ? style : attrSet);
                        range += leading.length();
                    }
                    // The Page field is inserted at range and the characters it spans get the flag
                    // of style 41, plus the caller's style when one is given.
                    CharInfo charInfo
                            = fieldMgr.insertFieldWithAttr(range, 55, "Page", attrSet);
                    int equal = formatMgr2.findStyleIndex(41);
                    long endConst = charInfo.getStart(model);
                    ((WpDocument) model).setRangeFlag(endConst,
                            charInfo.getEnd(model) - endConst, equal);
                    if (style != null) {
                        ((WpDocument) model).applyRangeAttrs(endConst,
                                charInfo.getEnd(model) - endConst, style);
                    }
                    long fieldEnd = charInfo.getEnd(model);
                    if (autoOverride) {
                        String trailing = prefix + "\u2014  ";
                        ((WpDocument) model).insertString(
                                fieldEnd, trailing, style != null ? style : attrSet);
                        fieldEnd += trailing.length();
                    }
                    ((WpDocument) model).insertString(
                            fieldEnd, "\n", new AttributeSet2());
                    // Style 41 and the paragraph style, 31 for placement 0 or 32 otherwise, are
                    // added and registered with the style manager.
                    formatMgr2.addCode(equal);
                    formatMgr2.registerStyle(equal);
                    int fooTer;
                    if (placement == 0) {
                        fooTer = formatMgr2.findStyleIndex(31);
                        formatMgr2.addCode(fooTer);
                        formatMgr2.registerStyle(fooTer);
                    } else {
                        fooTer = formatMgr2.findStyleIndex(32);
                        formatMgr2.addCode(fooTer);
                        formatMgr2.registerStyle(fooTer);
                    }
                    // The frame attributes are set on the paragraph line at the frame start only
                    // after all text is inserted.
                    formatMgr2.setCellAttr(attrSet, pfFrame);
                    formatMgr2.setWritingMode(attrSet, 0);
                    applyDefaultFormat(model, attrSet, 1.0F, 1.0F,
                            1.0F, 1.0F);
                    int startPos = model.getLineOffset(runtStart);
                    model.applyAttributes(runtStart, startPos, startPos, attrSet);
                    model.fireCommand(new RangeAttributeTask(
                            model, runtStart, 1L, false));
                    targetRun0 = targetRun2;
                    TextRun newPageRun =
                            model.getLeafElement(endConst);
                    // The leaf at the field start gets the header or footer paragraph style, and
                    // for placement 0 the left border of the frame line is also cleared.
                    if (newPageRun != null) {
                        ((WpDocument) model).setParagraphAttr(newPageRun.getStartOffset(model),
                                newPageRun.getLength(model), fooTer);
                        if (placement == 0) {
                            AttributeSet2 attr =
                                    new AttributeSet2();
                            formatMgr2.setLeftBorder(attr, null);
                            model.applyAttributes(runtStart, startPos, startPos, attr);
                        }
                    }
                    boolean autoUpdate = model.isEventsEnabled();
                    model.setEventsEnabled(false);
                    ParagraphNumbering.applyNumbering(model, newPageRun.getEndOffset(model),
                            alignment == 1 ? (byte) 2 : (alignment == 2 ? (byte) 1 : alignment));
                    model.setEventsEnabled(autoUpdate);
                }
            }
        }
        // The result is the last frame run written in the loop, or null when no index was
        // processed.
        return targetRun0;
    }

    /**
     * 粘贴后处理粘贴内容的文字框属性：粘贴到非文字框处时清除文字框属性，
     * 粘贴到文字框内时应用目标文字框的属性。
     *
     * @param tableClip   记录粘贴结束位置的书签编号
     * @param fromPos     粘贴起始位置
     * @param targetFrame 目标文字框所在的文本运行，可为 null
     */
    public static void pasteIntoFrame(DocumentModel model, TextEditor editor,
                                      int tableClip, long fromPos, boolean isHidden,
                                      TextRun targetFrame) {
        AppContext2 dc = model.getAppContext();
        // The mark tableClip gives the end of the pasted content, and its leaf node decides which
        // branch runs.
        long end = model.getLayoutCache().getPosition(tableClip);
        AttrStyleManager formatMgr =
                (AttrStyleManager) model.getStyleManager();
        LayoutNode curNode = LayoutUtils.findLeafNode(editor, end, false);
        long start = fromPos;
        boolean isTableClip = false;
        // A paste ending on a line that starts at end and holds one character, with the line end
        // at end + 1, is treated as a table clip and never cleared.
        if (end + 1L == model.getLineEnd(end) && end == model.getLineStart(end)) {
            isTableClip = true;
        }
        boolean isRichNID = false;
        if (dc.getAttribute("Paste by insertWordArt") != null) {
            isRichNID = true;
        }
        // Content pasted outside a frame, with isHidden set, not via insertWordArt, not a table
        // clip and with no target frame, has its frame attributes cleared run by run up to end.
        if (!editor.isHidden() && curNode != null
                && curNode.getNodeType() != 66
                && isHidden
                && !isRichNID && !isTableClip
                && targetFrame == null) {
            AttributeSet2 attr =
                    new AttributeSet2();
            formatMgr.setCellAttr(attr, null);
            formatMgr.setChildRecord(attr, null);
            formatMgr.setTopBorder(attr, null);
            formatMgr.setBottomBorder(attr, null);
            formatMgr.setLeftBorder(attr, null);
            formatMgr.setRightBorder(attr, null);
            CellCursor cursor = model.createCursor(start);
            long next;
            for (; start <= end; start = next) {
                TextRun textRun = model.getLeafElement(start);
                long s = textRun.getStartOffset(model);
                long len = textRun.getLength(model);
                model.fireCommand(new RangeAttributeTask(model, s, len, true));
                model.applyAttributes(s, len, attr);
                model.fireCommand(new RangeAttributeTask(model, s, len, false));
                refreshFrameLayout(model, s, len, true);
                next = textRun.getEndOffset(model);
                // The loop stops if a run's end does not move past start, so a zero-length run
                // cannot loop forever.
                if (next == start) {
                    break;
                }
            }
            CellCursor.release(cursor);
            return;
        }
        // Content pasted into a frame, or with a target frame given, takes that frame's
        // attributes; the frame is the run at end when it has a child record, and targetFrame
        // overrides it.
        if (!editor.isHidden() && curNode != null
                && (curNode.getNodeType() == 66 || targetFrame != null)) {
            TextRun frame = null;
            long len = 0L;
            TextRun curSelectedRun = model.getLeafElement(end);
            if (formatMgr.getChildRecordOf(curSelectedRun) != null) {
                frame = curSelectedRun;
            }
            if (targetFrame != null) {
                frame = targetFrame;
            }
            if (frame != null) {
                CellCursor cursor = model.createCursor(start);
                CellCursor first = cursor;
                // Every run from the paste start up to end gets the frame's cell attributes,
                // writing mode, child record and four borders, and len sums the covered length for
                // the final layout refresh.
                while (cursor != null && cursor.getPosition() < end) {
                    long endOffset = cursor.getRun().getEndOffset(model);
                    AttributeSet2 style =
                            new AttributeSet2();
                    formatMgr.setCellAttr(style, formatMgr.getCellAttr(frame));
                    formatMgr.setWritingMode(style, formatMgr.getWritingMode(frame));
                    formatMgr.setChildRecord(style, formatMgr.getChildRecordOf(frame));
                    formatMgr.setTopBorder(style, formatMgr.getTopBorder(frame));
                    formatMgr.setBottomBorder(style, formatMgr.getBottomBorder(frame));
                    formatMgr.setLeftBorder(style, formatMgr.getLeftBorder(frame));
                    formatMgr.setRightBorder(style, formatMgr.getRightBorder(frame));
                    model.applyAttributes(start, endOffset - start, style);
                    cursor = cursor.next();
                    first = cursor != null ? cursor : first;
                    len += endOffset - start;
                    start = endOffset;
                }
                CellCursor.release(first);
                refreshFrameLayout(model, fromPos, len, true);
            }
        }
    }

    /** 从指定行开始，跳过与前一位置格式相容的后续段落，返回最后一个段落的行号。 */
    protected static int findRunEnd(DocumentModel model, int lineIndex, AttrStyleManager formatMgr) {
        // The scan starts at the end of the given line's run and continues while the offset is
        // below the line end reported for position 0.
        TextRun lineRun = model.getLineRun(lineIndex);
        long lineEnd = model.getLineEnd(0L);
        long offset = lineRun.getEndOffset(model);
        CharStyle charStyle = new CharStyle();
        formatMgr.fillFormat((WpDocument) model, charStyle);
        TextRun run = null;
        while (offset < lineEnd) {
            TextRun prev = model.getLeafElement(offset - 1L);
            if (formatMgr.isConflicting(prev, model.getLeafElement(offset - 1L), charStyle)) {
                TextRun paragraph = model.getParagraphAt(offset);
                long pos = paragraph.getStartOffset(model);
                // Each paragraph of more than one character that passes the style check advances
                // the line index; a one-character paragraph or a failed check stops the scan, and
                // the index reached is returned.
                if (pos + 1L != paragraph.getEndOffset(model)) {
                    run = paragraph;
                    lineIndex++;
                    offset = run.getEndOffset(model);
                } else {
                    break;
                }
            } else break;
        }
        return lineIndex;
    }
}
