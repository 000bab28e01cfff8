/*
 * Turns mouse input over an outline view into block selection, collapse toggling, outline level
 * changes and paragraph moves. A click on the outline area (hit kind 11) records anchorPos and the
 * level cap dropIndex, selects the clicked block and arms a drag. mouseDragged fixes a horizontal
 * (level) or vertical (move) mode once per drag, and drawDragLine keeps an XOR guide line whose
 * position lives in lineIndex. mouseReleased erases that line, commits through applyLevelChange or
 * moveLineTo, resets the drag, and in selection mode 1 widens ranges to whole leaf elements.
 * Clicks on hit kinds 2 and 4 select a line.
 */
package app.contextmenu;

import app.doc.util.EditorHelper;
import app.doc.util.HitState;
import app.doc.util.PointerState;
import app.doc.util.MouseInputHandler;
import app.doc.util.TextEditor;
import app.constants2.GlyphSpacing;
import app.layout.pagestate.TextFlowEditor;
import app.view.text.caret.CaretState;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.border2.TableHelper;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.TextEditUtil;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class LineDragMouseHandler extends MouseInputHandler {
    private TextEditor view;
    /**
     * Position of the XOR guide line now drawn, or -1 when none: a column index in horizontal
     * mode, a y pixel in vertical mode, and -2 for the line at HIT_MARGIN that marks a drop at the
     * document start.
     */
    private int lineIndex = -1;
    /**
     * Document offset under the pointer at the last click (hitTestEnd); drawDragLine and
     * moveLineTo measure the drag against it as the source.
     */
    private long anchorPos;
    /**
     * -1 until the first real drag movement, then 0 for a horizontal drag (change outline level)
     * or 1 for a vertical drag (move paragraphs), as chosen by dragDirection.
     */
    private int dragMode = -1;
    /**
     * Drop offset for a vertical drag: -1 for none and 0 for the document start; moveLineTo does
     * nothing when it is -1 or equals anchorPos.
     */
    private long targetPos = -1;
    /**
     * Upper bound for newLevel, computed by computeLevelIndex on each click, or -1 when the click
     * has no outline block, which disables level changes.
     */
    private int dropIndex;
    /**
     * Outline level picked from the pointer x in drawDragLine and applied by applyLevelChange.
     */
    private int newLevel;
    /**
     * Set by a click on the outline area (hit kind 11), which arms a drag of the clicked outline
     * block; cleared by the release that ends it.
     */
    private boolean dragEnabled;

    public static final int COLUMN_WIDTH = (int) GlyphSpacing.OUTLINE_INDENT;// 层次中没列的宽度
    public static final int LINE_OFFSET = 20;// 层次中竖线的偏移
    /**
     * Also the y of the guide line for a drop at the top, and the pointer y below which a vertical
     * drag targets offset 0.
     */
    public static final int HIT_MARGIN = 10; // 拖拽选中时的边缘上下余边

    public LineDragMouseHandler(TextEditor view, PointerState motion) {
        super(view);
        this.view = view;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Releases on the outline area skip the base handling; the drag is finished here instead.
        if (MouseState.getHitState().getHitKind() != 11)
            super.mouseReleased(e);
        HitState info = MouseState.getHitState();
        if (isDragEnabled()) {
            // Drawing the guide line once more erases it under XOR before the edit changes the
            // layout.
            if (this.dragMode == 0) {
                if (this.lineIndex != -1) {
                    Rectangle rect = this.view.getVisibleRect();
                    this.view.drawXorLine(rect.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, rect.y, rect.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, rect.y + rect.height);
                }
                applyLevelChange();
            } else if (this.dragMode == 1) {
                if (this.lineIndex != -1) {
                    Rectangle rect = this.view.getVisibleRect();
                    this.view.drawXorLine(rect.x, this.lineIndex, rect.width + rect.x, this.lineIndex);
                }
                moveLineTo(e);
            }
            resetDrag();
        }
        long[] pos = this.view.getSelectionRanges();
        // pos[0] holds the range count, and the pairs follow at pos[2i] and pos[2i+1]. A range
        // that ends exactly at the end of the leaf holding its start reselects that leaf; one that
        // runs past it is extended to the end of the leaf holding its end; one ending inside the
        // first leaf is left as is.
        if (pos != null && this.view.getSelectionMode() == 1) {
            for (int i = 1; i <= pos[0]; i++) {
                long p1 = pos[2 * i];
                long p2 = pos[2 * i + 1];

                if (p1 == p2)
                    continue;
                DocumentModel doc = this.view.getDocument();
                TextRun textElement = doc.getLeafElement(p1);
                // Despite the names, typeStart is the leaf's end offset and typeEnd its start
                // offset.
                long typeStart = textElement.getEndOffset(doc);
                long typeEnd = textElement.getStartOffset(doc);

                if (typeStart == p2) {
                    this.view.getCaret().setCurrentOffset(typeEnd);
                    DocumentViewUtils.applyRange(this.view, typeEnd, typeStart, true);
                } else if (typeStart < p2) {

                    // At a table boundary the offset steps back one so the leaf found is the one
                    // before the boundary.
                    if (TableHelper.isTableBoundary(p2, doc))
                        p2 = p2 - 1;
                    TextRun textElement1 = doc.getLeafElement(p2);
                    this.view.getCaret().setCurrentOffset(typeEnd);
                    DocumentViewUtils.applyRange(this.view, typeEnd, textElement1.getEndOffset(doc), true);
                }
            }
        }
        // Disarms the drag on every release, whether or not one was armed.
        setDragEnabled(false);
        // A middle-button release for which hitTestPosition succeeds keeps the caret drag going;
        // any other release ends it and repaints.
        if (e.getButton() != MouseEvent.BUTTON2 || !SelectionUtil.hitTestPosition(this.view, info.resolveCurrentHit(false), e.getPoint(), -1, info.isResolved())) {
            this.view.getCaret().endDrag();
            this.view.getPainter().repaintAll();
            this.view.updateSelection();
            this.view.setDragging(false);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Work goes to the active editor of the main control; with no active editor the click is
        // ignored entirely.
        TextEditor targetView = EditorHelper.getActiveEditor(this.view.getMainControl());
        if (targetView == null) {
            return;
        }

        // The press point and anchorPos recorded here are the reference for any drag that follows.
        MouseState.setPressPoint(e.getPoint());
        anchorPos = MouseState.getHitState().hitTestEnd(false);
        int type = MouseState.getHitState().getHitKind();
        // 点击区域有批注的修订，取消批注选择
        if (DocumentHelper2.hasMarkup(targetView.getDocument(), 0)
                && ((CommentSorter) targetView.getDocument().getHandler(3)).findEditingObject(targetView) != null)
            targetView.getShapeMediator().deSelectAll();
        // A right click on the outline area places the caret at anchorPos.
        if (e.getButton() == MouseEvent.BUTTON3 && type == 11) {
            targetView.getCaret().selectAt(anchorPos, MouseState.getHitState().isResolved(), false, false);
        }

        super.mouseClicked(e);
        // The level cap is recomputed on every click, before the clicked block is selected.
        dropIndex = computeLevelIndex();
        CaretState caret = targetView.getCaret();
        int type1 = MouseState.getHitState().getHitKind();
        // Hit kind 11 selects the clicked block and arms a drag; kinds 2 and 4 select a line on a
        // plain single left click.
        switch (type1) {
            case 11:
                handleClickSelection(e);
                setDragEnabled(true);
                break;
            case 2:
            case 4:
                // getModifiers() % 16 keeps the Shift(1), Ctrl(2), Meta(4) and Alt(8) bits, so
                // only no modifier or Ctrl alone passes; a click tracker kind of 3 also blocks it.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1
                    && (e.getModifiers() % 16 == 0 || e.getModifiers() % 16 == 2)
                    && targetView.getEventContext().getClickTracker().getKind() != 3) {
                    LayoutNode layoutNode = LayoutUtils.findLeafNode(targetView,caret.getDot(), false);
                    // A text-flow node gets the caret at its text start instead of a line
                    // selection.
                    if(layoutNode instanceof TextFlowEditor){
                        long pos = LayoutUtils.findTextStart(targetView,targetView.getCaret().getDot(), false);
                        targetView.getCaret().placeDot(pos, true);
                        return;
                    }
                    // Selects from the node start to its line end and sets the click tracker kind
                    // to 2.
                    long offset1 = layoutNode.getStartOffset(targetView.getDocument());
                    long offset2 = RangeOps.getLineEnd(targetView.getDocument(), offset1);
                    caret.setStart(offset1, false);
                    caret.extendTo(offset2, true);
                    targetView.getEventContext().getClickTracker().setKind((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        MouseState.setDragPoint(e.getPoint());
        Point start = MouseState.getPressPoint();

        if (isDragEnabled()) {
            // The mode is fixed at the first movement; equal x and y distances give vertical mode
            // 1.
            if (this.dragMode == -1)
                this.dragMode = dragDirection(MouseState.getPressPoint(), MouseState.getDragPoint());

            if (this.dragMode == 0) {
                // Movement under 5 px along the mode's own axis resets mode and line, so the
                // direction is chosen again on the next event. Example: press at (100,50), drag to
                // (103,80) gives mode 1, and the y distance 30 lets drawing go on.
                if (Math.abs(start.x - e.getPoint().x) < 5) {
                    resetDrag();
                    return;
                }
            } else {
                if (Math.abs(start.y - e.getPoint().y) < 5) {
                    resetDrag();
                    return;
                }
            }

            drawDragLine();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        switch (MouseState.getHitState().getHitKind()) {
            case 11:
                // Over the outline area, a left-button event with a click count of 2 or more
                // toggles collapse of the block.
                handleDoubleClickRelease(e);
                break;
            default:
                break;
        }
    }

    private void applyLevelChange() {
        // No outline block at the click, so there is no level to change.
        if (this.dropIndex == -1)
            return;

        this.view.beginEdit();
        DocumentModel doc = this.view.getDocument();
        // geoLevel is the clicked paragraph's current outline level, compared with newLevel from
        // drawDragLine.
        int geoLevel = ((AttrStyleManager) doc.getStyleManager()).getOutlineLevel(
                TextEditUtil.getParagraph(doc, MouseState.getHitState().hitTestEnd(false)).getStyleRef());

        if (this.newLevel != geoLevel) {
            this.view.markUndo();
            if (this.newLevel > this.dropIndex)
                this.newLevel = this.dropIndex;

            // imageX is true when the level number does not grow, which is named as a promotion
            // below, and clickX is the step count. Example: current 3, new 1 gives imageX true and
            // clickX 2; newLevel 0, which drawDragLine sets for a drag past column 9, passes -1
            // instead.
            boolean imageX = this.newLevel - geoLevel <= 0;
            int clickX = Math.abs(this.newLevel - geoLevel);
            if (this.newLevel == 0)
                clickX = -1;
            RangeOps.applyLevelToRanges(this.view, this.view.getSelectionData(), clickX, imageX,
                    true);
            if (imageX)
                this.view.setEditName("提升大纲级别");
            else
                this.view.setEditName("降低大纲级别");
        }

        // endEdit pairs with beginEdit on every path, including an unchanged level.
        this.view.endEdit();
    }

    private void moveLineTo(MouseEvent e) {
        DocumentModel doc = this.view.getDocument();
        if (this.targetPos == -1 || this.targetPos == this.anchorPos)
            return;

        CaretState caret = this.view.getCaret();
        this.view.beginEdit();
        this.view.markUndo();
        // lineX is the paragraph distance from source to target; negative means upward. Example: 2
        // paragraphs before the target and 5 before the anchor give -3, a move up three
        // paragraphs.
        int lineX = TextEditUtil.countParasBefore(
                doc, this.targetPos)
                - TextEditUtil.countParasBefore(doc, this.anchorPos);
        long[] ls = new long[2];
        // Moves the current selection, which a plain click set to the whole clicked block.
        RangeOps.moveParagraphs(doc, this.view.getSelectionBegin(),
                this.view.getSelectionEnd(), lineX, ls);

        if (lineX < 0)
            this.view.setEditName("上移大纲");
        else
            this.view.setEditName("下移大纲");

        this.view.endEdit();
        MouseState.setReleasePoint(e.getPoint());
        // Reselects the moved block from the release position: moving up (not to offset 0) takes
        // the smaller of the leaf end there and the anchor's paragraph end, otherwise the larger
        // of the leaf start there and its block start; the selection spans from that leaf's start
        // to its outline block end.
        long start = MouseState.getHitState().hitTestCurrent(false);

        long extent;

        if (lineX < 0 && this.targetPos != 0) {
            long type = doc.getLeafElement(start).getEndOffset(doc);
            long v = doc.getParagraphEnd(this.anchorPos);
            extent = Math.min(type, v);
        } else {
            long type = doc.getLeafElement(start).getStartOffset(doc);
            long v = DocumentViewUtils.getBlockStart(doc, start);
            extent = Math.max(type, v);
        }

        TextRun elementAtTail = doc.getLeafElement(extent);
        TextRun block = RangeOps.getOutlineBlock(this.view.getDocument(), extent);
        long n = block.getEndOffset(this.view.getDocument());
        long head = elementAtTail.getStartOffset(this.view.getDocument());

        // The mark is set with adjusting off and selectTo runs with it on, the same order
        // handleClickSelection uses.
        caret.setAdjusting(false);
        caret.setMark(head, false);
        caret.setAdjusting(true);
        caret.selectTo(n);
    }

    /**
     * Scans paragraphs from the clicked run to the end of its outline block for the deepest level,
     * and returns 9 minus that depth below the clicked level. Example: base 2 with deepest 4 gives
     * 7; base 2 with nothing deeper gives 9. The result caps newLevel.
     */
    private int computeLevelIndex() {
        DocumentModel doc = this.view.getDocument();
        long pos = MouseState.getHitState().hitTestEnd(false);

        TextRun block = RangeOps.getOutlineBlock(doc, pos);
        if (block == null)
            return -1;

        long targetOffset = block.getEndOffset(doc);
        int k = doc.getRunIndex(pos);
        int q = doc.getRunIndex(targetOffset);
        AttrStyleManager aas =
                (AttrStyleManager) doc.getStyleManager();
        int baseLevel = aas.getOutlineLevel(
                TextEditUtil.getElementAt(doc, pos).getStyleRef());
        int level = baseLevel;

        for (int i = k; i <= q; i++) {
            TextRun contentElement = TextEditUtil.getParagraphAt(doc, 1, i);
            int v = aas.getOutlineLevel(contentElement.getStyleRef());

            if (v > level) {
                level = v;
            }
        }

        return 9 - level + baseLevel;// 计算level中列的个数
    }

    /**
     * Returns 0 only when the horizontal distance is strictly larger, else 1.
     */
    private int dragDirection(Point p, Point e) {
        int horDiff = Math.abs(p.x - e.x);
        int vertDiff = Math.abs(p.y - e.y);

        if (horDiff > vertDiff)
            return 0;

        return 1;
    }

    /**
     * True when there is no next paragraph or it has body-text style; handleDoubleClickRelease
     * passes the negation to toggleCollapse.
     */
    private boolean isLastLevel() {
        DocumentModel doc = this.view.getDocument();
        int pos = doc.getRunIndex(MouseState.getHitState().hitTestEnd(false));
        pos++;
        TextRun next = TextEditUtil.getParagraphAt(
                doc, 0, pos);

        if (next == null)
            return true;

        CellRef target = next.getStyleRef();
        return ((AttrStyleManager) doc.getStyleManager()).isBodyText(target);
    }

    /**
     * Draws in XOR mode against the background, so each line is erased by drawing it again; the
     * old position in lineIndex is redrawn after the new one to remove it.
     */
    private void drawDragLine() {
        Graphics2D g = (Graphics2D) this.view.getGraphics();

        // Nothing is drawn until the pointer is 5 px or more from the press point on at least one
        // axis.
        if (Math.abs(MouseState.getPressPoint().x - MouseState.getDragPoint().x) < 5
            && Math.abs(MouseState.getPressPoint().y - MouseState.getDragPoint().y) < 5)
            return;
        Rectangle r = this.view.getVisibleRect();
        DocumentModel doc = this.view.getDocument();
        AttrStyleManager aas =
                (AttrStyleManager) doc.getStyleManager();
        g.setXORMode(this.view.getBackground());

        if (this.dragMode == 0) {
            if (this.dropIndex == -1)
                return;
            // Drag tracker kind 25 marks a level drag; 26 below marks a move.
            this.view.getEventContext().getDragTracker().setDragKind((byte) 25);
            int geoLevel = aas.getOutlineLevel(TextEditUtil.getParagraph(doc, MouseState.getHitState().hitTestEnd(false)).getStyleRef());
            // newLevel is the column under the pointer x, rounded up past half a column and kept
            // at least 1; a column past 9 becomes 0. Example with COLUMN_WIDTH w: x = 2.6w gives
            // 2, and the remainder 0.6w exceeds w/2, so 3. Rounding is skipped when the current
            // level is 9 or more.
            this.newLevel = (int) MouseState.getDragPoint().getX() / COLUMN_WIDTH;

            if (this.newLevel > 9)
                this.newLevel = -2;

            if (this.newLevel == -2) {
                this.newLevel = 0;
            } else if (geoLevel < 9) {
                if ((int) MouseState.getDragPoint().getX() - this.newLevel
                    * COLUMN_WIDTH > COLUMN_WIDTH / 2)
                    this.newLevel = this.newLevel + 1;

                if (this.newLevel <= 0)
                    this.newLevel = 1;
            }

            if (this.newLevel > this.dropIndex)
                this.newLevel = this.dropIndex;

            // Dropping at the current level removes any guide line and shows none.
            if (this.newLevel == geoLevel) {
                if (this.lineIndex != -1)
                    g.drawLine(r.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, r.y,
                            r.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, r.y + r.height);

                this.lineIndex = -1;
                return;
            }

            // 如果在同一区域，跳过
            if (this.newLevel == this.lineIndex)
                return;
            g.drawLine(r.x + this.newLevel * COLUMN_WIDTH + LINE_OFFSET, r.y,
                    r.x + this.newLevel * COLUMN_WIDTH + LINE_OFFSET, r.y + r.height);

            if (this.lineIndex != -1)
                g.drawLine(r.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, r.y,
                        r.x + this.lineIndex * COLUMN_WIDTH + LINE_OFFSET, r.y + r.height);
            this.lineIndex = this.newLevel;
        } else if (this.dragMode == 1) {
            Point p = MouseState.getDragPoint();
            long hitPos = MouseState.getHitState().hitTestAnchor(false);
            Rectangle hitBounds = MouseState.getHitState().getHitBounds(false);
            Rectangle anchorBounds = MouseState.getHitState().getAnchorBounds(false);
            // The source block ends at pos; without a view rectangle for it nothing is drawn.
            long pos = RangeOps.getOutlineBlock(doc, this.anchorPos).getEndOffset(doc);
            Rectangle linebounds = this.view.getEditorUI().modelToView(pos, true);

            if (linebounds == null)
                return;
            this.view.getEventContext().getDragTracker().setDragKind((byte) 26);
            // A pointer in the top margin targets offset 0 and shows the line at HIT_MARGIN,
            // unless the anchor itself is at offset 0.
            if (p.y < HIT_MARGIN) {
                this.targetPos = 0;
                if (this.lineIndex != -1)
                    g.drawLine(r.x, this.lineIndex, r.width + r.x, this.lineIndex);
                if (this.targetPos != this.anchorPos)
                    g.drawLine(r.x, HIT_MARGIN, r.width + r.x, HIT_MARGIN);
                this.lineIndex = -2;
                return;
            } else if (this.lineIndex != -1 && anchorBounds.y + anchorBounds.height == this.lineIndex
                       && anchorBounds.y != HIT_MARGIN) {
                // A line already drawn at the bottom of the anchor bounds stays as is.
                return;
            } else if ((anchorBounds.y >= hitBounds.y && anchorBounds.y <= linebounds.y)
                       || anchorBounds.y + anchorBounds.height == hitBounds.y) {
                // Anchor bounds between the hit bounds top and the block end line, or touching the
                // bottom of the hit bounds, clear the guide line and show no target.
                if (this.lineIndex != -1)
                    g.drawLine(r.x, this.lineIndex, r.width + r.x, this.lineIndex);
                else if (this.lineIndex == -2)
                    g.drawLine(r.x, HIT_MARGIN, r.width + r.x, HIT_MARGIN);

                this.lineIndex = -1;
                return;
            }
            Rectangle endBounds = this.view.getEditorUI().modelToView(doc.getLeafElement(hitPos).getStartOffset(doc), false);
            Rectangle lastBounds = this.view.getEditorUI().modelToView(doc.getLeafElement(hitPos).getEndOffset(doc), true);

            // Dragging down aims at the start of the hovered leaf, but not before the anchor's
            // block start; dragging up aims at its end, but not past the anchor's paragraph end.
            if (hitPos > this.anchorPos)// 从上往下拖
            {
                this.targetPos = Math.max(doc.getLeafElement(hitPos)
                        .getStartOffset(doc), DocumentViewUtils.getBlockStart(doc, this.anchorPos));

            } else {
                this.targetPos = Math.min(doc.getLeafElement(hitPos).getEndOffset(doc),
                        doc.getParagraphEnd(this.anchorPos));
            }

            // Anchor bounds inside the hovered leaf's lines give no target, so a release then
            // moves nothing.
            if (anchorBounds.y >= endBounds.y && anchorBounds.y < lastBounds.y) {

                this.targetPos = -1;
                return;
            }

            // An empty end rectangle borrows the start rectangle's height, so the line still sits
            // one line below the anchor top.
            if (lastBounds.height == 0)
                lastBounds.height = endBounds.height;
            int nTop = anchorBounds.y + lastBounds.height;

            if (MouseState.getDragPoint().y < HIT_MARGIN) {
                nTop = HIT_MARGIN;
                this.targetPos = 0;
            }
            g.drawLine(r.x, nTop, r.width + r.x, nTop);

            if (this.lineIndex != -1)
                g.drawLine(r.x, this.lineIndex, r.width + r.x, this.lineIndex);
            else if (this.lineIndex == -2)
                g.drawLine(r.x, HIT_MARGIN, r.width + r.x, HIT_MARGIN);
            // Stores nTop so the next move or the release can erase this line.
            this.lineIndex = nTop;
        }
        g.setPaintMode();
    }

    private void handleDoubleClickRelease(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            this.view.beginEdit();
            // Only a click count of 2 or more toggles collapse; beginEdit and endEdit wrap it
            // either way.
            if (e.getClickCount() >= 2) {
                RangeOps.toggleCollapse(this.view, MouseState.getHitState().hitTestEnd(false),
                        !isLastLevel());
            }
            this.view.endEdit();
        }
    }

    private void handleClickSelection(MouseEvent e) {
        int clickCount = e.getClickCount();
        DocumentModel doc = this.view.getDocument();
        // Only single clicks change the selection.
        if (clickCount == 1) {
            Object region = null;
            CaretState caret = this.view.getCaret();
            long pos = MouseState.getHitState().hitTestEnd(false);

            // Shift extends: start and end are put in order, then a click before end anchors at
            // the click and selects to the end of the element at start, and a click after end
            // anchors at start and selects to the clicked outline block's end. A click exactly at
            // end changes nothing.
            if ((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
                long start = this.view.getCaret().getStart();
                long end = this.view.getCaret().getEnd();
                boolean backup = start > end;
                TextRun block = RangeOps.getOutlineBlock(doc, pos);
                long blockEnd = block.getEndOffset(doc);

                if (backup) {
                    long tmp = end;
                    end = start;
                    start = tmp;
                }

                if (pos < end)// 起始点代表俩者最左侧
                {
                    caret.setSelectionAnchor(pos);
                    caret.selectTo(TextEditUtil.getElementAt(doc, start).getEndOffset(doc));
                } else if (pos > end) {
                    caret.setSelectionAnchor(start);
                    caret.selectTo(blockEnd);
                }
            } else {
                // A plain click selects from the clicked leaf's start to the end of its outline
                // block, so a heading is taken with the rest of its block.
                TextRun block = doc.getLeafElement(pos);
                TextRun n = RangeOps.getOutlineBlock(this.view.getDocument(), pos);
                long end = n.getEndOffset(this.view.getDocument());

                if (block != null) {
                    caret.setAdjusting(false);
                    caret.setMark(block.getStartOffset(doc), false);
                    caret.setAdjusting(true);
                }
                caret.selectTo(end);
            }

        }
    }

    private void resetDrag() {
        // Only mode and guide line are reset; targetPos, newLevel and dropIndex keep their values.
        this.dragMode = -1;
        this.lineIndex = -1;
    }

    /** Whether a drag of an outline block is armed. */
    private boolean isDragEnabled() {
        return this.dragEnabled;
    }

    private void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public void clearView() {
        this.view = null;
    }
}
