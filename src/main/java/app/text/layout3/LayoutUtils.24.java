package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.ShapeListener;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.CellCursor;
import app.attrs.TextLeaf;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.FlagUtil;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.border2.TableHelper;
import app.constants2.GlyphSpacing;
import app.draw.pattern.PooledFrameBorder;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.style2.WpDocument;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.editor.input.DocumentPanel;
import app.layout.comment.CommentLayout;
import app.comment.nav.CommentSorter;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.system.AppContext2;
import doc.api.core.view.DocumentHandle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

public final class LayoutUtils {

    private static Stroke dashStroke = new BasicStroke(1.0F, 0, 1, 10.0F, new float[]{1.0F, 1.0F}, 0.0F);

    // Arabic tatweel (kashida)
    public static final char[] KASHIDA = {'\u0640'};

    protected static float computeFloatingOffset(CellRef cell, LineNode line, float width, float height) {
        float offset = 0.0F;
        short direction = cell.getDirection();
        boolean vertical = direction == 2 || direction == 3;
        float baseX = 0.0F;
        float baseY = 0.0F;
        LayoutNode node = line.getParent();
        float totalX = baseX + line.getX();
        float totalY = baseY + line.getY();
        // accumulate positions up to the enclosing node of kind 3
        for (; node != null && node.getIndex() != 3; node = node.getParent()) {
            totalX += node.getX();
            totalY += node.getY();
        }

        LayoutElement element = (LayoutElement) node;
        boolean horizontalFlow = element.getOrientation() == 0;
        if (vertical) {
            if (line != null && element != null) {
                if (line.getDirection() == 2 ^ !horizontalFlow) {
                    offset = totalY + cell.getY() + height - element.getHeight();
                } else {
                    offset = -(cell.getY() + totalY);
                }
            }
        } else if (line != null && element != null) {
            if (!horizontalFlow) {
                offset = -(totalX + cell.getX());
            } else {
                offset = totalX + cell.getX() + width - element.getWidth();
            }
        }

        return offset < 0.0F ? 0.0F : offset;
    }

    protected static boolean isInRangeUnobstructed(DocumentModel doc, LayoutNode node, long start, long end, long position, List obstacles, int direction) {
        if (position <= end && position >= start) {
            if (obstacles == null) {
                return true;
            }
            return FlowUtil.computeWrapLine(doc, node, direction, node.getX(), node.getY(), node.getWidth(), node.getHeight(), obstacles) == null;
        } else {
            return false;
        }
    }

    protected static boolean canPlaceShape(DocumentModel doc, LayoutNode node, Container2 container, long start, long end, List obstacles) {
        if (findAnchorPosition(container, start, end) == -1L) {
            return false;
        } else {
            if (obstacles != null && container != null) {
                if (FlowUtil.computeWrapLine(doc, node, node.getDirection(), node.getX(), node.getY(), node.getWidth(), node.getHeight(), obstacles) != null) {
                    return false;
                }

                for (LayoutNode child = node.getFirst(); child != null; child = child.getNext()) {
                    if (child.getIndex() == 40) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    protected static long findAnchorPosition(Container2 container, long start, long end) {
        if (container != null) {
            TextEvent anchor = container.getAnchor();
            if (anchor != null) {
                long anchorOffset = anchor.getOffset();
                if (anchor.isActive() && start <= anchorOffset && anchorOffset < end) {
                    return anchorOffset;
                }
            }
        }

        return -1L;
    }

    protected static long getAnchorOffsetValue(Container2 container) {
        TextEvent anchor = container.getAnchor();
        return anchor.getKind() == 1 ? anchor.getValue() : (anchor.getKind() == 2 ? -anchor.getValue() : 0L);
    }

    protected static LayoutNode findNodeAtPosition(LayoutNode parent, long position) {
        LayoutNode found = parent.getChildAt(position);
        if (found != null) {
            LayoutNode previous = found.getPrevious();
            if (previous != null) {
                return previous;
            }
        }

        return found;
    }

    protected static void clearNodeBinding(LayoutNode parent, LayoutNode node, Bounds bounds, byte axis) {
    }

    public static void detachNode(LayoutNode parent, LayoutNode node) {
        if (node != null && parent.getFirst() != node) {
            if (node.getPrevious() != null) {
                node.getPrevious().setNext(null);
                node.setPrevious(null);
            }
        } else {
            parent.setFirst(null);
        }
    }

    public static void shiftNodesAfter(DocumentModel doc, LineNode first, long position, long delta) {
        if (delta != 0L) {
            for (LineNode line = first; line != null; line = (LineNode) line.getNext()) {
                if (line.getLastOffset(doc) > position) {
                    shiftNodeOffset(line, delta);
                }
            }

        }
    }

    private static void shiftNodeOffset(LayoutNode node, long delta) {
        if (delta != 0L && node != null) {
            if (node instanceof LineNode) {
                LineNode line = (LineNode) node;
                line.startOffset = (int) (line.startOffset + delta);
                if (((LineNode) node).layoutParams != null) {
                    ((LineNode) node).layoutParams.shift(delta);
                }
            } else if (node instanceof CellRef) {
                CellRef cell = (CellRef) node;
                cell.setRefIndex((int) (cell.getRefIndex() + delta));
                if (cell.getCacheOffsetValue() > 0) {
                    cell.setCacheOffset(-1L);
                }
            }

            for (LayoutNode child = node.getFirst(); child != null; child = child.getNext()) {
                shiftNodeOffset(child, delta);
            }
        }

    }

    public static boolean isSameRowAdjacent(DocumentModel doc, float offsetX, LineNode line, LineNode other, long position) {
        if (line != null && other != null) {
            if (line.getLastOffset(doc) <= position) {
                return false;
            } else if (line.startOffset == other.startOffset && (int) (offsetX + other.getX4() + 0.05D) == (int) (other.getY() + 0.05D)) {
                return line.getPrevious() != null;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void removeNodeRange(LayoutNode from, LayoutNode to) {
        if (from == null) {
            return;
        }
        if (from == to) {
            from.reset();
            return;
        }
        LayoutNode node = from;
        while (node != null) {
            LayoutNode next = node.getNext();
            node.reset();
            node = next;
            if (node == to) {
                break;
            }
        }
    }

    public static void replaceNode(LayoutNode parent, LayoutNode after, LayoutNode first) {
        if (after != null) {
            LayoutNode next = after.getNext();
            after.setNext(null);
            if (next != null) {
                next.setPrevious(null);
            }
        }

        if (after == null) {
            parent.setFirst(first);
        } else {
            after.setNext(first);
            first.setPrevious(after);
        }

        for (LayoutNode node = first; node != null; node = node.getNext()) {
            node.setParent(parent);
        }

    }

    protected static int getTrailingBreakType(DocumentModel doc, LayoutNode node, int flags) {
        int type = 0;
        if (node == null) {
            return type;
        } else {
            long end = node.getEndOffset(doc);
            if ((int) end <= 0) {
                return type;
            } else {
                long last = end - 1L;
                char ch = ((TextLeaf) doc.getBlock(last)).getChars()[(int) (last - doc.getBlockOffset(last))];
                if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                    if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !FlagUtil.isBitSet(flags, 22)) {
                        type = 4;
                    } else {
                        type = 2;
                    }
                } else {
                    type = 3;
                }

                return type;
            }
        }
    }

    protected static void layoutNodeBounds(LayoutNode node, LayoutNode first, LayoutNode last, Bounds bounds, CharStyle style, short order, byte axis, float extent) {
        float margin = 17.0F;
        PooledFrameBorder border = (PooledFrameBorder) node.getColorModel();
        accumulateToEnd(node, bounds);
        LayoutNode parent = node.getParent();
        float gap = GlyphSpacing.gap;
        float start;
        if (axis == 0) {
            if (parent != null) {
                bounds.x -= node.getX() + parent.getX() - parent.getSpacingAfter((byte) 0);
                if (parent.getIndex() == 7) {
                    LayoutNode grandParent = parent.getParent();
                    if (grandParent != null) {
                        bounds.width = grandParent.getSpacingBefore((byte) 0);
                    }
                } else if (parent.getIndex() == 18) {
                    bounds.width = ((TextFrame) parent).getSize((byte) 0);
                } else {
                    bounds.width = parent.getSpacingBefore((byte) 0);
                }

                if (parent.getIndex() != 5) {
                    bounds.x -= gap;
                    bounds.width += 2.0F * gap;
                }
            }

            if (first != null && node.getFirst() != first) {
                start = first.getSpacingAfter((byte) 1);
            } else {
                start = -node.getX4() - (border != null ? border.getTopSize() + border.fixedLeft : 0.0F);
            }

            bounds.y += start;
            if (last != null && last.getNext() != null) {
                bounds.height += last.getSpacingAfter((byte) 1) - start + last.getSpacingBefore((byte) 1);
            } else {
                bounds.height += Math.max(node.getSpacingBefore((byte) 1),
                        extent + node.getX4() + node.getY4() + (border != null ? border.getTopSize() + border.fixedLeft + border.getBottomSize() + border.fixedRight : 0.0F));
            }

            if (parent != null && parent.getIndex() != 5) {
                bounds.y -= margin;
                bounds.height += margin * 2.0F;
            }

            if (style.ligature) {
                LayoutNode cellNode;
                for (cellNode = node.getParent(); cellNode != null && cellNode.getIndex() != 8; cellNode = cellNode.getParent()) {
                }

                if (cellNode != null) {
                    bounds.height = Math.min(((CellStyle) cellNode).getLimitY(), bounds.height);
                    bounds.y = Math.max(bounds.y, ((CellStyle) cellNode).getHeightLimit() + cellNode.getY());
                }
            }
        } else {
            if (order == 0) {
                if (first != null && node.getFirst() != first) {
                    start = first.getSpacingAfter((byte) 0);
                } else {
                    start = -node.getHeight6() - (border != null ? border.getLeftSize() + border.fixedTop : 0.0F);
                }

                bounds.x += start;
                if (last != null && last.getNext() != null) {
                    bounds.width += last.getSpacingAfter((byte) 0) - start + last.getSpacingBefore((byte) 0);
                } else {
                    bounds.width += Math.max(node.getSpacingBefore((byte) 0),
                            extent + node.getHeight6() + node.getWidth9() + (border != null ? border.getLeftSize() + border.fixedTop + border.getRightSize() + border.fixedBottom : 0.0F));
                }
            } else {
                if (last != null && last.getNext() != null) {
                    start = last.getSpacingAfter((byte) 0);
                } else {
                    start = -node.getHeight6() - (border != null ? border.getLeftSize() + border.fixedTop : 0.0F);
                }

                bounds.x += start;
                if (first != null && node.getFirst() != first) {
                    bounds.width += first.getSpacingAfter((byte) 0) - start + first.getSpacingBefore((byte) 0);
                } else {
                    bounds.width += Math.max(node.getSpacingBefore((byte) 0),
                            extent + node.getHeight6() + node.getWidth9() + (border != null ? border.getLeftSize() + border.fixedTop + border.getRightSize() + border.fixedBottom : 0.0F));
                }
            }

            if (parent != null) {
                bounds.y -= node.getY() + parent.getY() - parent.getSpacingAfter((byte) 1);
                bounds.height = parent.getSpacingBefore((byte) 1);
                if (parent.getIndex() != 5) {
                    bounds.y -= gap;
                    bounds.height += 2.0F * gap;
                    bounds.x -= margin;
                    bounds.width += margin * 2.0F;
                }
            }
        }

    }

    public static final void applyStyleToNode(TextEditor editor, ShapeListener listener) {
        int kind = resolveKind(editor, 0);
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getSheetId(), kind);
        if (container != null && container.getIndex() == kind) {
            ((PageLayoutView) container).addChangeListener(listener);
        }

    }

    public static final void clearStyleOnNode(TextEditor editor, ShapeListener listener) {
        int kind = resolveKind(editor, 0);
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getSheetId(), kind);
        if (container != null && container.getIndex() == kind) {
            ((PageLayoutView) container).removeChangeListener(listener);
        }

    }

    public static final float computeSpacing(DocumentModel doc, CharStyle style, float viewWidth, float leftSpace, float rightSpace, TextEditor editor) {
        return computeSpacingWithOptions(doc, style, viewWidth, leftSpace, rightSpace, editor, false);
    }

    public static final float computeSpacingWithOptions(DocumentModel doc, CharStyle style, float viewWidth, float leftSpace, float rightSpace, TextEditor editor, boolean enforceMinimum) {
        boolean hasComments = CellLookup.countOf(doc.getDoorData(), 65) > 0;
        boolean tracked = ((CommentLayout) doc.getLayer(22)).getTracker().contains(editor);
        float spacing = 0.0F;
        if (hasComments || tracked) {
            TextEditor target = editor == null ? EditorHelper.getNavigationService().findEditorAt(doc) : editor;
            if (target == null) {
                return 0.0F;
            }

            DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(target);
            PrintSettings printSettings = doc.getPrintSettings();
            if (!AppContext2.headless && panel == null && (printSettings == null || !printSettings.getReady())) {
                return 0.0F;
            }

            if (!AppContext2.headless && hasComments && (!hasVisibleComments(doc) || panel != null && !panel.isEmpty() || target.getFormat() != null && target.getFormat().isLocked()) && !tracked) {
                spacing = 0.0F;
            } else {
                boolean visible;
                if (style != null) {
                    visible = style.dirty;
                } else {
                    int viewType = doc.getViewType();
                    visible = viewType == 0 || viewType == 2;
                }

                if (!visible) {
                    spacing = 0.0F;
                } else {
                    boolean relative = false;
                    int unitMode = ((WpDocument) doc).getCommentOptions().getUnitMode();
                    int buttonWidth = (int) (UIConstants.DPIAdjust(24) * DlgUtility.POINT_TO_PIXEL);
                    if (unitMode != 1) {
                        int alignMode = ((WpDocument) doc).getCommentOptions().getAlignMode();
                        int scaleMode = ((WpDocument) doc).getCommentOptions().getScaleMode();
                        float paneWidth = 0.0F;
                        float sideSpace = alignMode == 0 ? leftSpace : rightSpace;
                        if (scaleMode == 1) {
                            paneWidth = DlgUtility.toPixels(((WpDocument) doc).getCommentOptions().getScaleValue());
                            spacing = relative ? Math.max(paneWidth - sideSpace, 5.0F) : Math.max(paneWidth, 5.0F);
                            if (enforceMinimum) {
                                paneWidth = Math.max(paneWidth, 80.0F);
                            }
                        } else if (scaleMode == 0) {
                            float ratio = ((WpDocument) doc).getCommentOptions().getScaleValue() / 100.0F;
                            if (relative) {
                                spacing = Math.min(DlgUtility.toPixels(1491.1F) - viewWidth, Math.max(viewWidth * ratio - sideSpace, 5.0F) + 5.0F);
                            } else {
                                spacing = viewWidth * ratio;
                            }
                        }

                        if (relative) {
                            float extra = 35.0F + paneWidth - sideSpace;
                            if (extra > 0.0F && scaleMode == 1) {
                                spacing = extra + 5.0F;
                            }
                        } else {
                            spacing -= (float) buttonWidth;
                        }
                    }
                }
            }
        }

        if (doc.hasFeature(3)) {
            ((CommentSorter) doc.getLayer(3)).setLineHeight(spacing);
        }

        return spacing;
    }

    public static boolean hasSpacingFlag(DocumentModel doc, CharStyle style, TextEditor editor) {
        TextEditor target = editor == null ? EditorHelper.getNavigationService().findEditorAt(doc) : editor;
        if (target == null) {
            return false;
        }

        DocumentHandle view = EditorHelper.getParentDocView(target);
        if (view == null) {
            return false;
        }

        boolean hasComments = CellLookup.countOf(doc.getDoorData(), 65) > 0;
        boolean tracked = ((CommentLayout) doc.getLayer(22)).getTracker().contains(target);
        float flag = 0.0F;
        if (hasComments || tracked) {
            if (hasComments && (!hasVisibleComments(doc) || !view.isEmpty() || target.getFormat() != null && target.getFormat().isLocked()) && !tracked) {
                return false;
            }

            boolean visible;
            if (style != null) {
                visible = style.dirty;
            } else {
                int viewType = doc.getViewType();
                visible = viewType == 0 || viewType == 2;
            }

            if (!visible) {
                flag = 0.0F;
            } else {
                flag = 1.0F;
            }
        }

        return flag != 0.0F;
    }

    public static final boolean hasVisibleComments(DocumentModel doc) {
        DoorData data = doc.getDoorData();
        if (CellLookup.countOf(data, 65) > 0) {
            int count = CellLookup.countOf(data, 65);
            if (count > 0) {
                for (int index = 0; index < count; ++index) {
                    int author = ((ISolidObject) CellLookup.getItemOf(doc.getDoorData(), 65, index)).getWpCommentAuthor();
                    if (((WpDocument) doc).getCommentOptions().isAuthorEnabled(author)) {
                        return true;
                    }
                }

                return false;
            }
        }
        return false;
    }

    public static final void drawSelectionHighlight(FontConfig graphics, LayoutNode node, float x, float y, float width, float height, float scale, boolean asRect) {
        TextEditor editor = (TextEditor) node.getAttached();
        if (editor == null) {
            return;
        }
        if (!graphics.isPrinting() && editor.getModel().getSettings().mode == 0 && editor.getModel().getFlags().isEnabled() && !isCellView(node)) {
            Stroke oldStroke = graphics.getStroke();
            Color oldColor = graphics.getColor();
            Rectangle clipBounds = graphics.getClipBounds();
            graphics.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height + 10);
            graphics.setStroke(dashStroke);
            graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
            graphics.setXORMode(Color.white);
            if (asRect) {
                if (node != null && node.getIndex() == 8) {
                    LayoutNode child = node.getFirst();
                    if (child == null) {
                        return;
                    }

                    int left = (int) (child.getX() * scale);
                    int top = (int) (child.getY() * scale);
                    int rectWidth = (int) (child.getWidth() * scale);
                    float childHeight = child.getHeight();
                    CellStyle cell = (CellStyle) node;
                    float limit = cell.getLimitY();
                    if (cell.isClipped() && child.getY() + childHeight > limit + cell.getHeightLimit()) {
                        childHeight = limit + cell.getHeightLimit() - child.getY();
                    }

                    int rectHeight = (int) (childHeight * scale);
                    int rowBottom = top + rectHeight;
                    int maxTop = top;
                    graphics.drawRect(left, top, rectWidth, rectHeight);

                    LayoutNode sibling = child.getNext();
                    while (sibling != null) {
                        int siblingLeft = (int) (sibling.getX() * scale);
                        int siblingTop = (int) (sibling.getY() * scale);
                        int siblingWidth = (int) (sibling.getWidth() * scale);
                        float siblingHeight = sibling.getHeight();
                        if (cell.isClipped() && sibling.getY() + siblingHeight > limit + cell.getHeightLimit()) {
                            siblingHeight = limit + cell.getHeightLimit() - sibling.getY();
                        }

                        int scaledHeight = (int) (siblingHeight * scale);
                        maxTop = maxTop < siblingTop ? siblingTop : maxTop;
                        // keep adjoining rectangles from sharing an edge
                        if (rowBottom == siblingTop) {
                            siblingTop++;
                        }
                        graphics.drawRect(siblingLeft, siblingTop, siblingWidth, scaledHeight);
                        sibling = sibling.getNext();
                        if (sibling != null && (int) (sibling.getX() * scale) <= siblingLeft) {
                            rowBottom = siblingTop + scaledHeight;
                        }
                    }
                } else {
                    graphics.drawRect((int) (x * scale), (int) (y * scale), (int) (width * scale), (int) (height * scale));
                }
            } else {
                graphics.drawLine((int) (x * scale), (int) (y * scale), (int) ((x + width) * scale), (int) (y * scale));
            }

            graphics.setClip(clipBounds);
            graphics.setColor(oldColor);
            graphics.setPaintMode();
            graphics.setStroke(oldStroke);
        }
    }

    public static boolean canAdvanceOverRange(DocumentModel doc, CellFormat format, CharStyle style, ParaStyle paraStyle, TextRun run) {
        if (run == null) {
            return false;
        }
        long start = run.getStart(doc);
        long end = run.getEnd(doc);
        long runKind = TextEditUtil.classifyRun(start);
        if (runKind == 3458764513820540928L) {
            long blockOffset = ((RowSpanElement) doc.getElement(start)).getBlockOffset(doc);
            if (format.isConflicting(doc.getBlock(blockOffset), doc.getOffsetAt(blockOffset), style)) {
                return true;
            }
        }

        if (runKind == 4611686018427387904L) {
            long blockOffset = ((RowSpanElement) doc.getElementAfter(start)).getBlockOffset(doc);
            if (format.isConflicting(doc.getBlock(blockOffset), doc.getOffsetAt(blockOffset), style)) {
                return true;
            }
        }

        boolean firstOrder = format.getOrder(run) == 0;
        if (firstOrder) {
            IShapeMediator mediator = doc.getEditorContext().getMediator();
            boolean jalsaLioEditing = false;
            if (mediator != null && mediator.getSelectedObjects() != null
                    && mediator.getSelectedObjects()[0].isJalsaLio() && doc.isJalsaLioEditing()) {
                jalsaLioEditing = true;
            }

            if (paraStyle != null && paraStyle.marginA > 0 && !jalsaLioEditing) {
                return true;
            }

            ShapeNode table = TableHelper.getFreeTableOf(run, doc);
            if (table != null && table.getFormat().getKind() == 2) {
                return false;
            }
        }

        CellCursor cursor = doc.getCursor(start);
        CellCursor lastCursor = cursor;
        boolean endOfLine = false;
        if (firstOrder) {
            boolean blocked = format.isBlockedNone(doc.getBlock(run.getEnd(doc) - 1L), run, style, true);
            ShapeNode table = TableHelper.getFreeTableOf(run, doc);
            if (table != null) {
                PageLayout pageInfo = table.getPageInfo(run.getEnd(doc) - 1L, doc);
                endOfLine = pageInfo != null && pageInfo.isEndOfLine();
            }

            if (blocked && !endOfLine) {
                CellCursor.release(lastCursor);
                return true;
            }
        }

        while (cursor != null && cursor.getPosition() < end) {
            TextRun current = cursor.getRun();
            if (firstOrder) {
                run = (TextRun) CellLookup.getItemOf(cursor.getDocument(), (int) cursor.getIndex(), 0);
            }

            if (current != null && !format.isBlockedNone(current, run, style, true)) {
                CellCursor.release(lastCursor);
                return false;
            }

            cursor = cursor.next();
            lastCursor = cursor != null ? cursor : lastCursor;
        }

        CellCursor.release(lastCursor);
        return true;
    }

    public static int getEndOfRunState(DocumentModel doc, LayoutNode node) {
        long position = node.getStartOffset(doc);
        long last = node.getLastOffset(doc);
        // skip leading page, column and section break characters
        for (; position <= last; position++) {
            char ch = doc.getChar(position);
            if (ch != '\u000f' && ch != '\u000e' && ch != '\f') {
                break;
            }
        }

        int state;
        if (position > last) {
            state = 1;
        } else if (position == last) {
            state = 0;
        } else {
            state = 2;
        }

        return state;
    }
}
