package app.text.layout3;

import app.data.view.ElementView;
import app.doc.content.TextContent;
import app.doc.sheet.SheetBinding;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.TextEditor;
import app.draw.shape.ShapeElement;
import app.geom.shape.Box;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.layout.page.ShapeNode;
import app.render.core.node.WrapShape;
import app.render.text.frame.FramedElement;
import app.render.text.para.TextBoxLayout;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeEditor;
import app.text.edit.embed.EmbedLayout;
import app.text.helper.RangeHelper;
import app.ui.scroll2.DocumentPanel;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;
import emo.interfaces.spreadsheet.SheetViewport;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

// Lays out page content: tiles child nodes into rows and columns and lays out elements.
public class FlowPainter {

    /**
     * Positions the host's child nodes in page units by dividing sizes by zoom. A single column
     * stacks nodes vertically; otherwise rows are filled and then paged. Rows that share a page
     * are centered vertically. Ends by setting the content size to at least one page.
     */
    private static void tileNodes(PageLayoutView host, Anchor pageAnchor, float padding, float left, float top,
            float contentW, float contentH, int rows, int columns, float zoom, boolean forward) {
        float offsetX = 0.0F;
        float rowTop = 0.0F;
        // For any nonzero zoom this comes out as padding / 2, so padding 10 gives halfPad 5.
        float halfPad = padding * zoom / 2.0F / zoom;
        Vector placed = new Vector<>();
        float totalH = 0.0F;
        float totalW = 0.0F;
        LayoutNode first = host.getFirstNode();
        CellRef firstCell = first.getAnchorInfo().getCellRef();
        // vertical becomes 1 when a node is wider than the scaled content width minus the padding.
        // After the first node, only nodes whose cell reference object differs from the first
        // node's are tested.
        int vertical = contentW / zoom - first.getExtent((byte) 0) < padding ? 1 : 0;
        for (LayoutNode other = first.getNext(); other != null; other = other.getNext()) {
            if (firstCell != other.getAnchorInfo().getCellRef() && contentW / zoom - other.getExtent((byte) 0) < padding) {
                vertical = 1;
                break;
            }
        }
        TextEditor editor = (TextEditor) host.getComponent();
        DocumentPanel panel = SelectionUtil.findPageContainer(editor);
        ScrollBarView scrollBar = panel.getScrollBar();
        boolean visible = scrollBar.isVisible();
        int height = scrollBar.getPreferredSize().height;
        ScrollViewport viewport = panel.getViewport();
        // Make room for the scroll bar when the content will not fit horizontally
        if (scrollBar != null) {
            // A fixed viewport always loses the bar height when the content needs the bar. A
            // floating one only changes when the bar's current visibility disagrees with that
            // need.
            if (!viewport.isFloating()) {
                if (vertical != 0) {
                    contentH -= (float) height;
                }
            } else if (visible && vertical == 0) {
                contentH += (float) height;
            } else if (!visible && vertical != 0) {
                contentH -= (float) height;
            }
        }
        host.setViewHeight(contentH);
        float innerW = contentW / zoom - halfPad;
        float innerH = contentH / zoom;
        LayoutNode node = host.getFirstNode();
        int mode = host.getLayoutMode();
        if (mode == 1) {
            Rectangle rectangle = editor.getViewBounds();
            float viewX = rectangle.x;
            float viewY = rectangle.y;
            pageAnchor = host.getPageAnchor(host.getFocusIndex());
            // pageAnchor must be reachable from the first node, or this walk runs off the chain.
            // Nodes before it are moved to a far-negative y, so they lie above every laid-out row.
            for (; node != pageAnchor; node = node.getNext()) {
                node.setY(-2.1474836E09F);
            }
            rowTop = viewY / zoom;
        }
        if (!(innerW < padding) && columns != 1) {
            // Grid layout: fill rows left to right, then stack the rows vertically
            float maxW = 0.0F;
            // Rows are mirrored when the current run direction is 1 or 15.
            int rtl = ((TextEditor) node.getComponent()).getAttrSet().getCurrentRun().getDirection() != 1
                    && ((TextEditor) node.getComponent()).getAttrSet().getCurrentRun().getDirection() != 15 ? 0 : 1;
            Vector rowHeights = new Vector<>();
            Vector rowCounts = new Vector<>();
            while (node != null) {
                float itemW = 2.0F * padding + node.getExtent((byte) 0);
                float itemH = node.getExtent((byte) 1);
                float remaining = innerW - itemW;
                // An item wider than the row gets a row of its own with one node at x = padding.
                if (remaining <= 0.0F) {
                    node.setX(padding);
                    rowHeights.add(Float.valueOf(itemH));
                    rowCounts.add(Integer.valueOf(1));
                    node = node.getNext();
                    maxW = Math.max(itemW, Math.max(maxW, innerW + halfPad));
                    continue;
                }
                float usedW = itemW;
                float firstW = usedW;
                float rowH = node.getHeight();
                float step = itemW - padding;
                // The row is first assumed to hold copies of the first item's width. For example,
                // innerW 500, itemW 120 and padding 10 give remaining 380 and step 110. That fits
                // three more items, so fittedW is 450 and x starts at 25 + 10 + halfPad / 2.
                float fittedW = firstW + (int) (remaining / step) * step;
                float x = (innerW - fittedW) / 2.0F + padding + halfPad / 2.0F;
                int mixedHeights = 0;
                int count = 0;
                while (remaining >= 0.0F) {
                    if (node != null) {
                        placed.add(node);
                        node.setX(x);
                        x += step;
                        float h = node.getHeight();
                        if (rowH != h) {
                            if (rowH < h) {
                                rowH = h;
                            }
                            mixedHeights = 1;
                        }
                        node = node.getNext();
                        // When columns is zero or negative, a row is limited only by the width.
                        if (++count >= columns && columns > 0) {
                            break;
                        }
                        if (node != null) {
                            float w = node.getExtent((byte) 0);
                            // A zero-width node adds no padding to the step.
                            step = w + (w > 0.0F ? padding : 0.0F);
                        }
                    } else {
                        // Once the nodes run out, empty slots are still counted up to columns, so
                        // the last row is spaced like a full one.
                        if (count >= columns - 1 && columns > 0) {
                            break;
                        }
                        count++;
                    }
                    remaining -= step;
                    if (node != null) {
                        usedW += remaining >= 0.0F ? step : 0.0F;
                    }
                }
                rowHeights.add(Float.valueOf(rowH));
                rowCounts.add(Integer.valueOf(placed.size()));
                int childCount = host.getChildCount();
                int size;
                // If the row turned out not to be uniform, it is centered again using the width it
                // actually used rather than the assumed fittedW.
                if ((mixedHeights != 0 || usedW != fittedW || columns > 1 || childCount < count) && (size = placed.size()) > 0) {
                    float px = (innerW - usedW) / 2.0F + padding;
                    for (int i = 0; i < size; i++) {
                        LayoutNode item = (LayoutNode) placed.get(i);
                        item.getHeight();
                        item.setX(px);
                        float w = item.getExtent((byte) 0);
                        px += usedW > 0.0F ? w + padding : 0.0F;
                    }
                }
                int placedCount;
                if ((placedCount = placed.size()) > 0 && rtl != 0) {
                    // Right-to-left runs are mirrored from the right edge
                    LayoutNode firstItem = (LayoutNode) placed.get(0);
                    float rx = innerW - firstItem.getWidth() - firstItem.getLeftEdge() + halfPad;
                    firstItem.setX(rx);
                    for (int i = 1; i < placedCount; i++) {
                        LayoutNode item = (LayoutNode) placed.get(i);
                        float w = item.getExtent((byte) 0);
                        rx -= w > 0.0F ? w + padding : 0.0F;
                        item.setX(rx);
                    }
                }
                // placed is reused for every row and must be empty before the next row starts.
                placed.clear();
                maxW = Math.max(maxW, innerW + halfPad);
            }
            LayoutNode current;
            // The vertical pass must start at the same node as the horizontal pass. rowCounts is
            // matched to the node chain in order, so a different start would move every row onto
            // the wrong nodes.
            if (mode == 1) {
                current = pageAnchor;
            } else {
                current = host.getFirstNode();
            }
            int rowCount = rowHeights.size();
            int row = 0;
            while (row < rowCount) {
                float rowH = (Float) rowHeights.get(row) + 2.0F * padding;
                float remaining = innerH - rowH;
                if (remaining <= 0.0F) {
                    float y = rowTop + padding / zoom;
                    for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                        float offsetY = (innerH - current.getExtent((byte) 1) - padding) / 2.0F;
                        if (offsetY < 0.0F) {
                            offsetY = 0.0F;
                        }
                        current.setY(y + offsetY);
                        ((PageLayoutView) current.getParent()).setCursorPos(current.getEndOffset(editor.getLayoutContext()));
                        current = current.getNext();
                    }
                    totalH = Math.max(totalH, y + rowH);
                    // A row taller than the page takes whole pages of its own. For example, rowH
                    // 1500 and innerH 600 give (int)(3.5) * 600, so rowTop advances by 1800.
                    rowTop += (int) (rowH / innerH + 1.0F) * innerH;
                    row++;
                    continue;
                }
                int firstRow = row;
                LayoutNode rowStart = current;
                float usedH = rowH;
                float firstH = usedH;
                float step = rowH - padding;
                float fittedH = firstH + (int) (remaining / step) * step;
                float top0 = (innerH - fittedH) / 2.0F;
                // Rows never start closer to the page top than padding.
                if (top0 < padding) {
                    top0 = padding;
                }
                float y = rowTop + top0;
                for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                    current.setY(y + (step - padding - current.getExtent((byte) 1)) / 2.0F);
                    ((PageLayoutView) current.getParent()).setCursorPos(current.getEndOffset(editor.getLayoutContext()));
                    current = current.getNext();
                }
                totalH = Math.max(totalH, rowTop + innerH);
                float free = innerH - top0 - step;
                float offset = top0 + step;
                row++;
                for (; row < rowCount; row++) {
                    float nextY = offset + rowTop;
                    float nextH = (Float) rowHeights.get(row) + padding;
                    // The next row must fit its raw height in the space left on this page.
                    // Otherwise rowTop moves down one page and the break skips row++, so the outer
                    // loop starts a new page with this same row.
                    if (!(free >= (Float) rowHeights.get(row))) {
                        rowTop += innerH;
                        break;
                    }
                    for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                        current.setY(nextY + (nextH - padding - current.getExtent((byte) 1)) / 2.0F);
                        current = current.getNext();
                    }
                    totalH = Math.max(totalH, rowTop + innerH);
                    usedH += nextH;
                    offset += nextH;
                    free -= nextH;
                }
                // Center the rows that share a page vertically
                if ((row != rowCount && usedH != fittedH ? 1 : 0) != 0) {
                    float shift = (innerH - usedH) / 2.0F;
                    // rowTop has already moved one page down at this point, so subtracting innerH
                    // brings the rows back onto the page they were placed on.
                    float shiftedY = shift + rowTop - innerH;
                    LayoutNode item = rowStart;
                    for (; firstRow < row; firstRow++) {
                        float h = (Float) rowHeights.get(firstRow);
                        int n = (Integer) rowCounts.get(firstRow);
                        for (int i = 0; i < n; i++) {
                            item.setY(shiftedY + (h - item.getExtent((byte) 1)) / 2.0F);
                            item = item.getNext();
                        }
                        shift = shift + h + padding;
                        shiftedY = rowTop + shift - innerH;
                    }
                }
            }
            host.setContentSize(maxW, Math.max(innerH, totalH));
            ((ShapeEditor) host.getContext().getBean(2)).removeBean();
            return;
        }
        // Single column: stack nodes vertically, centered horizontally
        while (node != null) {
            float w = node.getExtent((byte) 0);
            float x = (innerW - w) / 2.0F + halfPad / 2.0F;
            if (x < halfPad) {
                x = halfPad;
            }
            totalW = Math.max(totalW, w + 2.0F * padding);
            float itemH = node.getExtent((byte) 1) + 2.0F * padding;
            float remaining = innerH - itemH;
            // A node taller than the page goes alone at the top of its own page or pages.
            if (remaining <= 0.0F) {
                float y = rowTop + padding / zoom;
                node.setPosition(x, y);
                totalH = Math.max(totalH, y + itemH);
                rowTop += (int) (itemH / innerH + 1.0F) * innerH;
                node = node.getNext();
                continue;
            }
            placed.add(node);
            float usedH = itemH;
            float firstH = usedH;
            float step = itemH - padding;
            float fittedH = firstH + (int) (remaining / step) * step;
            float top0 = (innerH - fittedH) / 2.0F;
            if (top0 < padding / zoom) {
                top0 = padding / zoom;
            }
            node.setPosition(x, rowTop + top0);
            totalH = Math.max(totalH, rowTop + innerH);
            float free = innerH - top0 - step;
            float offset = top0 + step;
            for (node = node.getNext(); node != null; node = node.getNext()) {
                float nextW = node.getExtent((byte) 0);
                float nextX = (innerW - nextW) / 2.0F + halfPad / 2.0F;
                if (nextX < halfPad) {
                    nextX = halfPad;
                }
                totalW = Math.max(totalW, nextW + 2.0F * nextX);
                float nextY = offset + rowTop;
                float nextH = node.getExtent((byte) 1);
                // A zero-height node takes no padding.
                float stepH = nextH + (nextH > 0.0F ? padding : 0.0F);
                if (!(free >= stepH)) {
                    rowTop += innerH;
                    break;
                }
                placed.add(node);
                node.setPosition(nextX, nextY);
                totalH = Math.max(totalH, rowTop + innerH);
                usedH += stepH;
                offset += stepH;
                free -= stepH;
            }
            int size = placed.size();
            // placed always holds at least the node added above. Rows are centered again only when
            // more nodes follow on a later page.
            if ((((LayoutNode) placed.get(size - 1)).getNext() != null && usedH != fittedH ? 1 : 0) != 0) {
                float shift = (innerH - usedH) / 2.0F;
                for (int i = 0; i < size; i++) {
                    LayoutNode item = (LayoutNode) placed.get(i);
                    item.setY(rowTop - innerH + shift);
                    float h = item.getExtent((byte) 1) + padding;
                    shift += usedH > 0.0F ? h : 0.0F;
                }
            }
            placed.clear();
        }
        host.setContentSize(Math.max(totalW, innerW + halfPad), Math.max(innerH, totalH));
        ((ShapeEditor) host.getContext().getBean(2)).removeBean();
    }

    /**
     * Both layout options default to false.
     */
    public static ElementView setupElement(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type) {
        return setupElementWithOption(node, element, paraStyle, shapeStyle, type, false);
    }

    public static ElementView setupElementWithOption(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type, boolean option) {
        return setupElementWithOptions(node, element, paraStyle, shapeStyle, type, option, false);
    }

    public static ElementView setupElementWithOptions(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type, boolean option, boolean extraOption) {
        // The type is set, the element reset and the cached view dropped before binding, so the
        // view returned reflects only this binding.
        element.setLayoutType(type);
        element.reset();
        element.cachedView = null;
        // Modes 1 and 2 bind nothing, clear the style's content and border, and return null, so
        // callers must allow for a null view.
        if (paraStyle.mode != 1 && paraStyle.mode != 2) {
            element.bindContent(node, shapeStyle.content, shapeStyle.style, shapeStyle.options, option, extraOption,
                    paraStyle);
            element.setDecorations(shapeStyle.border, shapeStyle.fill, shapeStyle.shadow, shapeStyle.effect);
            return (ElementView) element.getView();
        }
        shapeStyle.content = null;
        shapeStyle.border = null;
        return null;
    }

    public static LayoutNode layoutElement(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, float left, float top,
            float width, float height, long startPos, boolean flag, int flags) {
        // An element whose content is referenced once, spans exactly one position and is not
        // linked is laid out as a single line.
        if (element.content != null && model.getContentTable().getRefCount(element.content) == 1
                && element.getEndIndex(model) - element.getStartIndex(model) == 1L
                && !((TextContent) element.content).isLinked()) {
            return layoutLine(model, charStyle, paraStyle, shapeStyle, element, left, top, width, height, startPos,
                    flag, flags);
        }
        element.setLayoutType((short) 2);
        element.setCommit(shapeStyle.commit);
        int type = element.getNodeType();
        LayoutNode result;
        if (type == 4) {
            // Flag 29 moves the text in by 3 and narrows it by 7.
            if (FlagUtil.isSet(flags, 29)) {
                left += 3.0F;
                width -= 7.0F;
            }
            int shift = 0;
            if (top != 0.0F && charStyle.kind == 11 && shapeStyle.commit && !ElementUtil.isFixedPosition(element)) {
                TextBoxLayout textLayout = ((ShapeElement) element).getTextLayout();
                int bottomAligned = textLayout.getVerAlignTo() == 2 ? 1 : 0;
                float textHeight = textLayout.getTextHeight();
                float elementHeight = element.getExtent((byte) 1);
                if (textHeight > height && bottomAligned != 0 && top > textHeight + elementHeight) {
                    // This is integer division, so a leading of 250 gives a shift of 2.
                    shift = textLayout.getLine(0).getMetrics().getLeading() / 100;
                }
            }
            result = delegateLayout(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left,
                    top + shift, width, height, flag, flags, (short) 2);
            if (shapeStyle.commit) {
                int marker = 1;
                // A nested or deeper paragraph resets the frame offset when the element is taller
                // than its nearest type-8 ancestor.
                if ((paraStyle != null && paraStyle.level <= 1 && !charStyle.nested ? 1 : 0) == 0) {
                    float elementH = element.getHeight();
                    LayoutNode parent;
                    for (parent = element.getParent(); parent != null && parent.getNodeType() != 8; parent = parent.getParent()) {}
                    if (parent != null && elementH > parent.getHeight()) {
                        ((FramedElement) element).getFrameLayout().setOffsetY(0.0F);
                    }
                }
            }
            if (shapeStyle.commit && ((FramedElement) element).getFrameLayout().getCoordinateState() != 0
                    && !FlagUtil.isSet(flags, 8) && !FlagUtil.isSet(flags, 2)) {
                ((FramedElement) element).getFrameLayout().setCoordinateState((byte) 1);
            }
        } else if (type != 24 && type != 25) {
            if (type == 66) {
                ((ObjectElement) element).layoutObject(charStyle, paraStyle, placed, pending);
                result = null;
            } else if (FlagUtil.isSet(flags, 19) && !FlagUtil.isSet(flags, 25) && !charStyle.plainLayout) {
                result = fitLine(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width,
                        height, startPos, flag, flags);
            } else {
                result = layoutRangeUnbounded(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left,
                        top, width, height, startPos, flag, flags);
            }
        } else {
            if (shapeStyle.commit) {
                // The sheet is bound only once, and the element is positioned at the sheet's box
                // when one exists. The range is refreshed on both the commit and layout paths.
                EmbeddedElement embedded = (EmbeddedElement) element;
                SheetViewport sheet = SheetBinding.findSheet(model, element.getAnchorInfo());
                if (sheet != null && embedded.getSheet() == null) {
                    embedded.setSheet(sheet);
                    Box box = SheetBinding.getSheetBox(model, sheet);
                    if (box != null) {
                        embedded.setPosition(box.getX(), box.getY());
                    }
                }
                result = null;
            } else {
                result = EmbedLayout.layout(model, charStyle, paraStyle, shapeStyle, (EmbeddedElement) element, left,
                        top, width, height, flag, flags);
            }
            ((EmbeddedElement) element).setRange(RangeHelper.createRange(element.getStartOffset(model),
                    element.getEndOffset(model), model));
        }
        // Registration only happens on a committing pass with both vectors present, and never for
        // the element itself as the result.
        if (result != element && shapeStyle.commit && element.getNodeType() != 3 && pending != null && placed != null) {
            // A type-24 element without a sheet, or a collapsed element, returns before it is
            // registered.
            if (type == 24 && ((EmbeddedElement) element).getSheet() == null || element.isCollapsed()) {
                return result;
            }
            // The element is added to placed only once. Its wrap shape is added only when the
            // shape's coordinate state is 0 and the shape is not already listed.
            if (!placed.contains(element)) {
                placed.add(element);
                if (!FlagUtil.isSet(flags, 2)) {
                    WrapShape wrapShape = ((ShapeNode) element).getWrapShape();
                    List wrapShapes = paraStyle.wrapShapes;
                    if (wrapShape != null && wrapShapes != null && wrapShape.getCoordinateState() == 0
                            && !wrapShapes.contains(wrapShape)) {
                        wrapShapes.add(wrapShape);
                    }
                }
            }
            long limit = paraStyle.startLimit;
            long start = element.getStartOffset(model);
            long end = element.getEndOffset(model);
            // A startLimit of 0 means there is no limit. Otherwise only elements starting at or
            // after it collect wraps.
            if (!FlagUtil.isSet(flags, 8) && (limit == 0L || start >= limit)) {
                WrapUtil.collectWraps(model, null, element, start, end, placed, FlagUtil.isSet(flags, 16));
                if (!FlagUtil.isSet(flags, 2) && placed != null && pending != null
                        && (placed.size() > 0 || pending.size() > 0)) {
                    WrapUtil.applyWraps(model, element, start, end, placed, pending);
                }
            }
        }
        return result;
    }

    public static Bounds layoutIntoBounds(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, Bounds bounds, float left,
            float top, float width, float height, int flags, long startPos, long endPos, long limitPos) {
        // The caller's bounds object is filled in and returned.
        layoutRange(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width, height, true,
                flags, startPos, endPos, limitPos, bounds);
        return bounds;
    }

    private static LayoutNode layoutRangeUnbounded(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, float left, float top,
            float width, float height, long startPos, boolean flag, int flags) {
        // The start and end of -1 leave the range open. startPos is passed as the limit position
        // and no bounds are collected.
        return layoutRange(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width,
                height, flag, flags, -1L, -1L, startPos, null);
    }
}
