package app.border2;

import emo.system.AppContext2;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.text.layout3.LayoutUtils;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.layout.page.ContainerNode;
import app.layout.page.PageNode;
import app.layout.pagestate.TextFlowEditor;
import app.doc.layout.select.SelectionInfo;
import app.doc.text.caret.CaretState;
import app.doc.text.model.DocumentModel;
import app.doc.text.model.TextRun;
import app.doc.text.view.Container2;
import app.doc.text.view.LayoutNode;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

public class BorderResolver{

    public static final int CODE_6 = 6;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_14 = 14;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static boolean active = true;
    public static byte mode;
    public static ShapeNode[] tables;

    /**
     * Moves the caret toward endPos for navigation key key. nest[0] is an in/out flag that is read
     * and rewritten throughout and is passed as the second argument of caret.moveTo, so every
     * branch must leave it consistent with the final caret position. The method first classifies
     * the move from the anchor (or the selection anchor) to the old caret and to the target with
     * compareRangeOwners. When the two classes differ, the move goes through applyMove. When they
     * match, a class-specific branch handles it: 4, 2, 1, 0 or 3.
     */
    public static void moveCaret(TextEditor doc, CaretState caret, long endPos, boolean[] nest, long[] childRange, int key, boolean set){
        DocumentModel model = doc.getDocument();
        boolean selectOp = doc.getSelectionInfo() != null && doc.getSelectionInfo().isActive();
        long anchor = caret.getAnchorPos();
        long curPos = selectOp ? doc.getSelectionInfo().getAnchor() : anchor;
        long beginPos = endPos;
        long endP = caret.getCaretPos();
        // Reaching the anchor itself with the flag clear collapses the caret onto the anchor and
        // stops. The remaining logic assumes the target is distinct from the anchor or that
        // nest[0] is set.
        if(curPos == beginPos && !nest[0]) {
            caret.setCaretPos(curPos);
            nest[0] = false;
            return;
        }
        if(key == 36 && (endP == curPos || endP > curPos && curPos >= beginPos))
            nest[0] = false;
        // While extending, the old caret is classified one position to its left (not below 0),
        // matching how the flag-shifted target is classified below.
        int beginId = compareRangeOwners(model, null, curPos, caret.isExtending() ? (endP > 0 ? endP - 1 : endP) : endP);
        if(beginId == 0 && key == 36 && endP == beginPos)
            nest[0] = false;
        int endId = compareRangeOwners(model, null, curPos, nest[0] ? (beginPos > 0 ? beginPos - 1 : beginPos) : beginPos);
        // When the target falls into a different class and no selection is active yet, the caret
        // anchor is recorded in the selection info and marked dirty. This runs before the move so
        // the selection starts from the original anchor.
        if(endId != 0 && !selectOp) {
            doc.getSelectionInfo().setAnchor(anchor);
            doc.getSelectionInfo().setDirty(true);
        }
        long forwardEnd = DocumentViewUtils.getEndPosition(model, endP);
        // A Right move whose target lies inside a non-empty childRange is kept in the same-class
        // branches even if the classes differ.
        if(!(beginId == endId || (childRange != null && childRange[1] > childRange[0] && key == KeyEvent.VK_RIGHT && inRanges(childRange, beginPos)))) {
            applyMove(doc, caret, nest, childRange, model, curPos, beginPos, beginId, endId, key);
        } else if(beginId == 4) {
            if(key == KeyEvent.VK_LEFT) {
                if(TableHelper.isSameCellSpan(endPos, caret.getCaretPos(), model)) {
                    ShapeNode table = TableHelper.getTableAt(endPos, model);
                    PageLayout beginLayout = table.findLayout(endPos, model);
                    if(set) {
                        endPos = beginLayout.getStart();
                        nest[0] = caret.isExtending();
                    } else if(CursorFinder.getCellFlow(table, doc).getNodeAt(endPos, nest[0]).getCode() == 0) {
                        endPos = beginLayout.getStart();
                        nest[0] = caret.isExtending();
                    } else {
                        endPos = beginLayout.getEnd();
                        nest[0] = caret.isExtending();
                    }
                    if(endPos == 0)
                        nest[0] = false;
                }
            } else if(key == KeyEvent.VK_RIGHT) {
                if(TableHelper.isSameCellSpan(endP, endPos, model)) {
                    ShapeNode table = TableHelper.getTableAt(endP, model);
                    PageLayout endLayout = table.findLayout(endP, model);
                    if(set) {
                        endPos = endLayout.getEnd();
                        nest[0] = caret.isExtending();
                    } else if(CursorFinder.getCellFlow(table, doc).getNodeAt(endPos, nest[0]).getCode() == 0) {
                        endPos = endLayout.getEnd();
                        nest[0] = caret.isExtending();
                    } else {
                        endPos = endLayout.getStart();
                        nest[0] = caret.isExtending();
                    }
                } else if(endPos < childRange[1]) {
                    // Both arms of the conditional compute the same value: one past the last
                    // element of childRange. childRange must be non-null with at least two
                    // elements here.
                    endPos = nest[0] ? (childRange[childRange.length - 1] + 1) : childRange[childRange.length - 1] + 1;
                }
            } else if(key == KeyEvent.VK_END && endP == beginPos) {
                nest[0] = false;
            } else if(key == KeyEvent.VK_UP) {
                if(doc.getSelectionInfo().getMode() == 2) {
                    ShapeNode table = TableHelper.getTableAt(endP - 1, model);
                    if(table != null) {
                        // Moves up to the row before the cell containing endP - 1. Mode 2 of the
                        // selection info selects this row-based path.
                        ContainerNode row = table.getRowAt(table.findLayoutAt(endP - 1, model).getIndex() - 1);
                        if(row != null)
                            endPos = row.getEnd() - 1;
                    }
                } else {
                    ShapeNode table = TableHelper.findTableContaining(model, beginPos);
                    if(table != null && table.findLayout(beginPos, model) != null) {
                        PageLayout row = table.findLayout(beginPos, model);
                        boolean multi = false;
                        if(row.getChildren() != null) {
                            LayoutNode start = LayoutUtils.findLayoutNode(doc, row.getStart(), false, false);
                            LayoutNode end = LayoutUtils.findLayoutNode(doc, row.getEnd(), true, false);
                            // The cell counts as multi-line when the first and last layout nodes
                            // of the cell are different and their sizes add up to more than the
                            // cell span width. In that case Up jumps to the end of the cell above.
                            if(start != null && end != null && start != end)
                                if(start.getSize() + end.getSize() > row.getSpanWidth())
                                    multi = true;
                        }
                        PageLayout pr = table.getCellLayout(row.getPosition().getRow() - 1, row.getPosition().getColumn());
                        if(multi || (row.getSpanCount() > 1 && pr != null))
                            endPos = pr.getEnd() - 1;
                    }
                }
            }
            int id = compareRangeOwners(model, null, curPos, nest[0] ? endPos - 1 : endPos);
            // For key 39 (Right) this condition is always false, so Right never takes applyMove
            // here and always goes through canEditRangeWithFlag.
            if(beginId != id && !(key == 39 && (key != 39 || beginId == 0 || id == 0))) {
                applyMove(doc, caret, nest, childRange, model, curPos, endPos, beginId, id, key);
            } else {
                canEditRangeWithFlag(curPos, resolveTarget(doc.getDocument(), endP, endPos, curPos, key), nest[0], doc, key, true);
                nest[0] = caret.isExtending();
            }
        } else if(beginId == 2) {
            if(endP == beginPos && key == KeyEvent.VK_END)
                nest[0] = false;
            moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
        } else if(beginId == 1) {
            if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_UP) {
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.getFlowAt(doc, nest[0] ? (beginPos - 1) : beginPos);
                LayoutNode n = flow.getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_LEFT && curPos < beginPos && n.getPrevSibling() != null) {
                    long begin = n.getPrevSibling().getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos < beginPos && key == KeyEvent.VK_UP) {
                    long begin = n.getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else {
                    long begin = n.getStartPos(model);
                    nest[0] = true;
                    int d = compareRangeOwners(model, null, curPos, begin);
                    if(d != beginId) {
                        applyMove(doc, caret, nest, childRange, model, curPos, begin, beginId, d, key);
                    } else {
                        boolean old = caret.isExtending();
                        caret.moveTo(begin, nest[0]);
                        caret.setExtending(old);
                    }
                }
            } else {
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.findFlowAt(doc, nest[0] ? beginPos > 0 ? beginPos - 1 : beginPos : beginPos);
                if(flow == null)
                    return;
                LayoutNode n = flow.getNodeAt(beginPos, nest[0]);
                if(n == null)
                    n = flow.getNodeAt(beginPos, !nest[0]);
                if(key == KeyEvent.VK_RIGHT && curPos > beginPos && n.getNextSibling() != null) {
                    if(nest[0]) {
                        long begin = n.getNextSibling().getStartPos(model);
                        caret.moveTo(begin, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.moveTo(endPos, nest[0]);
                    }
                } else if(key == KeyEvent.VK_DOWN && curPos > beginPos && n.getNextSibling() != null) {
                    if(nest[0]) {
                        long begin = n.getNextSibling().getStartPos(model);
                        caret.moveTo(begin, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.setSelection(new long[] {endPos, caret.getAnchorPos()}, 4, false, nest[0]);
                    }
                } else if(curPos > beginPos) {
                    if(key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_DOWN) {
                        if(nest[0]) {
                            long np = n.getEndPos(model);
                            nest[0] = false;
                            caret.moveTo(np, nest[0]);
                        } else {
                            nest[0] = false;
                            caret.moveTo(endPos, nest[0]);
                        }
                    } else if(nest[0]) {
                        long np = n.getStartPos(model);
                        nest[0] = false;
                        caret.moveTo(np, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.moveTo(endPos, nest[0]);
                    }
                } else {
                    long np = n.getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(np, nest[0]);
                }
            }
        } else if(beginId == 0) {
            ShapeNode table = TableHelper.getTableAt(curPos, model);
            if(table != null && !doc.getSelectionInfo().isActive() && table.findLayout(curPos, model).getEnd() == beginPos){
                doc.getSelectionInfo().setDirty(true);
                doc.getSelectionInfo().setAnchor(caret.getAnchorPos());
            }
            if(doc.getSelectionInfo() != null && doc.getSelectionInfo().getMode() == 8){
                caret.setBatch(true);
                caret.prepareAt(curPos);
                caret.setBatch(false);
            }

            long pos = caret.getAnchorPos();
            if(beginPos < pos){
                TextRun run = model.getRunAt(pos);
                long s = run.getStartPos(model);
                // An anchor sitting exactly at a run start belongs to the previous run, so the run
                // is looked up one position earlier. The anchor must therefore be greater than 0
                // here.
                if(s == pos){
                    run = model.getRunAt(pos - 1);
                    s = run.getStartPos(model);
                }
                // Extends the selection by one position so it covers the whole last character of
                // the run the anchor ends in. This is skipped when that position ends a range, or
                // when the target is the character right before the anchor and that character is
                // '\b'.
                if(pos == run.getEndPos(model) - 1 && beginPos <= s && !isRangeEnd(doc, pos, pos + 1)
                        && !(beginPos + 1 == pos && model.charAt(beginPos) == '\b')){
                    caret.extendTo(pos + 1);
                }
            }
            long p = beginPos;
            // When the anchor and the target both sit at the forward end of the old caret's
            // position, the caret stops one position short of it.
            if(anchor == forwardEnd && beginPos == forwardEnd) {
                p = beginPos - 1;
            }
            caret.moveTo(p, nest[0]);
            long[] ranges = doc.getRangeArray();
            if(ranges != null && doc.getRangeMode() == 1) {
                // ranges[0] holds the pair count, and pair i occupies ranges[2i] and ranges[2i+1].
                // Each non-empty pair is widened to whole runs, from the start of the run at ps to
                // the end of the run at pe.
                for(int i = 1; i <= ranges[0]; i++) {
                    long ps = ranges[2 * i];
                    long pe = ranges[2 * i + 1];
                    if(ps != pe) {
                        TextRun run = model.getRunAt(ps);
                        long e = run.getEndPos(model);
                        long s = run.getStartPos(model);
                        if(e == pe) {
                            doc.getCaretModel().setPosition(s);
                            caret.moveTo(e, nest[0]);
                            DocumentViewUtils.updateCursorSelection(doc, s, e, true);
                        } else if(e < pe) {
                            run = model.getRunAt(pe);
                            doc.getCaretModel().setPosition(s);
                            caret.moveTo(run.getEndPos(model), nest[0]);
                        }
                    }
                }
            }
            // A one-position move re-classifies the run at the anchor and repaints the visible
            // area only when the run has an index in the layout info. Integer.MIN_VALUE marks a
            // run with no index.
            if(Math.abs(beginPos - curPos) == 1) {
                TextRun run = model.getRunAt(curPos);
                if(run != null && model.getLayoutInfo().getIndexOf(run.getKey()) != Integer.MIN_VALUE) {
                    doc.repaintRect(doc.getVisibleRect());
                }
            }
            if(key == KeyEvent.VK_END && endP == beginPos) {
                final int endExpand = compareRangeOwners(model, null, curPos, beginPos);
                nest[0] = false;
                applyMove(doc, caret, nest, childRange, model, curPos, beginPos, beginId, endExpand, key);
            }
        } else if(beginId == 3) {
            if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_UP) {
                LayoutNode n = ((TextFlowEditor)CursorFinder.getFlowAt(doc, nest[0] ? (beginPos - 1) : beginPos)).getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_LEFT && curPos < beginPos && n.getPrevSibling() != null) {
                    long begin = n.getPrevSibling().getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos < beginPos && key == KeyEvent.VK_UP) {
                    if(nest[0]) {
                        long begin = n.getEndPos(model);
                        nest[0] = true;
                        caret.moveTo(begin, nest[0]);
                    } else {
                        long begin = n.getStartPos(model);
                        nest[0] = false;
                        caret.moveTo(begin, nest[0]);
                    }
                } else {
                    long begin = n.getStartPos(model);
                    // The flag is set from whether the low 60 bits of the start position are
                    // non-zero, so it is clear only when those bits are all zero.
                    nest[0] = (0xfffffffffffffffL & begin) != 0L;
                    int d = compareRangeOwners(model, null, curPos, begin);
                    if(d != beginId) {
                        applyMove(doc, caret, nest, childRange, model, curPos, begin, beginId, d, key);
                    } else {
                        caret.moveTo(begin, nest[0]);
                    }
                }
            } else {
                boolean lineEnd = key == KeyEvent.VK_END;
                if(lineEnd)
                    nest[0] = false;
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.getFlowAt(doc, nest[0] ? (beginPos - 1) : beginPos);
                LayoutNode n = null;
                // With End and no flow, n stays null, and only the final else branch, via
                // adjustOffset, handles a null node. Other keys assume that a flow exists.
                if(!lineEnd || flow != null)
                    n = flow.getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_RIGHT && curPos > beginPos && n.getNextSibling() != null) {
                    long begin = n.getNextSibling().getStartPos(model);
                    nest[0] = false;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos > beginPos) {
                    long begin = n.getStartPos(model);
                    nest[0] = false;
                    caret.moveTo(begin, nest[0]);
                } else {
                    long begin = n == null ? adjustOffset(doc, beginPos, nest[0]) : n.getEndPos(model);
                    if(!lineEnd) {
                        nest[0] = true;
                    } else {
                        // For End the caret position is reset to childRange[0] before moving, so
                        // childRange must be non-null on that path.
                        caret.setCaretPos(childRange[0]);
                    }
                    caret.moveTo(begin, nest[0]);
                }
            }
        }
    }

    /**
     * Pushes offset to the end of the child of a type 3 node that contains it. When next is set, a
     * child that ends exactly at offset also counts. Type 24 or 25 nodes step one position past
     * offset. Any other node type, or no node at all, leaves offset unchanged. Type 4 nodes are
     * first resolved to an inner node.
     */
    private static final long adjustOffset(TextEditor doc, long offset, boolean next) {
        DocumentModel model = doc.getDocument();
        LayoutNode n = findNodeAt(doc, offset, next);
        if(n == null)
            return offset;
        if(n.getType() == 4)
            n = CursorFinder.resolveNode(n, offset, next);
        if(n != null && n.getType() == 3){
            LayoutNode last = n.getFirstChild();
            while(last != null){
                long end = last.getEndPos(model);
                if((last.getStartPos(model) <= offset && offset < end) || (end == offset && next)){
                    return end;
                }
                last = last.getNextSibling();
            }
        } else if(n != null && (n.getType() == 25 || n.getType() == 24)){
            return offset + 1;
        }
        return offset;
    }

    public static final LayoutNode findNodeAt(TextEditor editor, long offset, boolean nest) {
        LayoutNode root = editor.getViewContext().getState().getFirstNode();
        if(root instanceof Container2)
            return ((Container2)root).findAt(offset, nest);
        else
            return null;
    }

    /**
     * Resolves the target when the anchor and the target lie in the same table. Down or Right past
     * the table's end goes to the end of the anchor's cell in the enclosing top table, or keeps
     * oldP for Right when oldP is still inside a table. End from a cell boundary goes to the
     * position before the end of the next cell. In every other case endPos is returned unchanged.
     */
    private static long resolveTarget(DocumentModel model, long anchor, long endPos, long oldP, int key){
        ShapeNode t1 = TableHelper.getTableAt(anchor, model);
        ShapeNode t2 = TableHelper.getTableAt(endPos, model);
        if(t1 != null && t2 != null && t1 == t2){
            if(key == KeyEvent.VK_DOWN){
                ShapeNode table = TableHelper.findTopTable(oldP, model);
                if(oldP > t1.getEnd()){
                    if(table == null){
                        return TableHelper.findTopTable(anchor, model).findLayoutAt(anchor, model).getEnd();
                    }
                    for(PageNode n = t1.getParentNode(); n != null; n = n.getParentNode()){
                        // Every ancestor of a table is cast to ShapeNode, so a non-ShapeNode
                        // parent would throw a ClassCastException here.
                        ShapeNode st = (ShapeNode)n;
                        if(st == table){
                            t1 = st;
                            break;
                        }
                    }
                    return t1.findLayoutAt(anchor, model).getEnd();
                }
            }
            else if(key == KeyEvent.VK_RIGHT){
                if(oldP > t1.getEnd()){
                    ShapeNode table = TableHelper.findTopTable(oldP, model);
                    if(table == null){
                        return TableHelper.findTopTable(anchor, model).findLayoutAt(anchor, model).getEnd();
                    }
                    return oldP;
                }
            }
            else if(key == KeyEvent.VK_END){
                ContainerNode l1 = t1.findLayoutAt(anchor - 1, model);
                if(l1 != null && l1.getEnd() == endPos){
                    ContainerNode l2 = t1.findLayoutAt(endPos, model);
                    if(l2 != null)
                        return l2.getEnd() - 1;
                }
            }
        }
        return endPos;
    }

    /**
     * Dispatches a move that crosses between range classes, keyed by the pair (beginId, endId).
     * Pairs with no branch, including equal ids, do nothing.
     */
    private static void applyMove(TextEditor doc, CaretState caret, boolean[] nest, long[] childRange, DocumentModel model, long curPos, long beginPos, int beginId, int endId, int key){
        if(beginId == 0){
            SelectionInfo info = doc.getSelectionInfo();
            if(info != null){
                // Leaving class 0 first pins the selection start at the anchor and syncs the
                // selection caret before the move.
                info.setStart(curPos);
                info.updateCaret(caret.getCaretPos(), caret.isExtending());
            }
            if(endId == 4){
                canEditRangeWithFlag(curPos, beginPos, nest[0], doc, key, true);
                nest[0] = caret.isExtending();
            } else if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 1){
                moveBackward(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 4){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 1){
                moveBackward(model, caret, curPos, beginPos, nest);
            } else if(endId == 3){
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 2){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            } else if(endId == 3) {
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 1){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            } else if(endId == 3){
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 3){
            if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            }
        }
    }
    /**
     * Moves within table cells. Going backward, the caret is first placed at the end of the
     * anchor's cell. Going forward, it is placed at the cell start, and the anchor is restored
     * after the move so it survives moveTo.
     */
    private static void moveWithinLine(TextEditor doc, DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest, int key){
        ShapeNode shape = findSpanOwner(model, null, curPos, nest[0] ? beginPos - 1 : beginPos);
        if(shape == null)
            return;
        if(curPos > beginPos){
            caret.setCaretPos(shape.findLayoutAt(curPos, model).getEnd());
            caret.moveTo(beginPos, nest[0]);
            return;
        }
        long a = caret.getAnchorPos();
        caret.setCaretPos(shape.findLayoutAt(curPos, model).getStart());
        if(key == KeyEvent.VK_RIGHT){
            boolean old = nest[0];
            // Right onto the exact end of the table steps one past it and sets the flag. Right
            // onto the last position of a one-character-wide run end also skips a position.
            if(!old && beginPos == shape.getEnd()){
                beginPos++;
                nest[0] = true;
            }
            if(!old && model.getRunAt(beginPos).getEndPos(model) == beginPos + 1){
                beginPos++;
            }
        } else if(key == KeyEvent.VK_END && !nest[0]){
            ShapeNode s = TableHelper.findTopTable(beginPos, model);
            if(s != null && s.getStart() == beginPos){
                beginPos = s.findLayoutAt(beginPos, model).getEnd();
            }
            beginPos = adjustOffset(doc, beginPos, false);
        }
        caret.moveTo(beginPos, nest[0]);
        caret.setAnchorPos(a);
    }

    private static void moveBackward(DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest){
        ShapeNode shape = findSpanOwner(model, null, beginPos, curPos);
        if(shape == null)
            return;
        if(curPos > beginPos){
            caret.moveTo(shape.findLayoutAt(beginPos, model).getStart(), false);
        } else {
            caret.moveTo(shape.findLayoutAt(beginPos, model).getEnd(), true);
        }
    }
    /**
     * Moves straight to beginPos, unless the move ends on the end boundary of the childRange cell.
     * In that case the saved selection (if any) is restored and cleared, with -1 marking that
     * nothing is saved.
     */
    private static void moveDirect(TextEditor editor, DocumentModel model, CaretState caret, long curPos, long beginPos, long[] range, boolean[] nest){
        if(curPos == beginPos && nest[0] == caret.isExtending()){
            caret.setOffsetAt(curPos, nest[0]);
            return;
        }
        ShapeNode shape = findSpanOwner(model, null, curPos, beginPos);
        if(range == null || shape == null){
            // Suspension is switched off only for the duration of this move and is switched back
            // on afterwards.
            caret.setSuspended(false);
            caret.setCaretPos(curPos);
            caret.moveTo(beginPos, nest[0]);
            caret.setSuspended(true);
        } else {
            PageLayout node = shape.findLayout(range[0], model);
            if(node.getEnd() == range[1]){
                SelectionInfo info = editor.getSelectionInfo();
                if(info != null){
                    long savePos = info.getSavedPos();
                    long saveEnd = info.getSavedEnd();
                    if(savePos != -1){
                        caret.setCaretPos(savePos);
                        caret.moveTo(saveEnd, info.isSavedFlag());
                        info.resetSaved(-1, -1);
                    } else {
                        caret.moveTo(beginPos, nest[0]);
                    }
                }
            } else {
                caret.moveTo(beginPos, nest[0]);
            }
        }
    }
    private static void moveReverse(DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest){
        // A set flag means the target is addressed from its left side, so the owner lookup uses
        // the position before it.
        if(nest != null && nest.length > 0 && nest[0]){
            beginPos--;
        }
        ShapeNode shape = findSpanOwner(model, null, beginPos, curPos);
        if(shape == null){
            caret.moveTo(beginPos, true);
            return;
        }

        if(curPos > beginPos){
            caret.moveTo(shape.findLayoutAt(beginPos, model).getEnd(), true);
        } else {
            ShapeNode s = findSpanOwner(model, null, curPos, beginPos);
            if(s != null)
                caret.setCaretPos(s.findLayoutAt(curPos, model).getStart());
            caret.moveTo(shape.findLayoutAt(beginPos, model).getStart(), false);
        }
    }

    /**
     * Returns the outermost table whose cell layout differs between p1 and p2, recursing into
     * nested tables while both positions share a cell. Returns null when neither position is
     * inside a table, or when both end up in the same innermost cell. If only p1 is in a table,
     * that table is returned. If only p2 is, the result is null.
     */
    public static ShapeNode findSpanOwner(DocumentModel model, ShapeNode top, long p1, long p2){
        if(p1 == p2)
            return top == null ? TableHelper.getTableAt(p1, model) : TableHelper.findSubTable(top, p1, model);
        ShapeNode shape1;
        ShapeNode shape2;
        if(top == null){
            shape1 = TableHelper.findTopTable(p1, model);
            shape2 = TableHelper.findTopTable(p2, model);
        } else {
            shape1 = TableHelper.findSubTable(top, p1, model);
            shape2 = TableHelper.findSubTable(top, p2, model);
        }
        if(shape1 == null && shape1 == shape2)
            return null;
        if(shape1 != null && shape2 != shape1)
            return shape1;
        if(shape1 != null && shape1 == shape2){
            // Different layouts at this level mean the two positions lie in different cells of
            // shape1, so shape1 is the span owner. The same layout means they may still split
            // inside a nested table, hence the recursion with shape1 as the new top.
            if(shape1.findLayout(p1, model) != shape2.findLayout(p2, model))
                return shape1;
            return findSpanOwner(model, shape1, p1, p2);
        }
        return null;
    }

    public static void updateStatus(AppContext2 context, TextEditor doc) {
        if(context == null)
            return;
        if(context.statusBar != null && ((JComponent)context.statusBar).isVisible()) {
            if(doc == null) {
                context.statusBar.setStatusText("");
                context.statusBar.setInfoText("");
            } else {
                // The reported position is one less than the caret's whenever a range array is
                // present.
                StatusBarHelper.showPosition(doc, doc.getRangeArray() == null ? doc.getCaretModel().getPosition() : doc.getCaretModel().getPosition() - 1);
            }
        }
    }

    /**
     * Turns the rows touched by spans into per-cell [start, end] pairs, ordered by row and then by
     * column, written as result[2k], result[2k+1]. The result has the same length as spans, so it
     * only fits if rows times the cells found is at most spans.length / 2. A larger grid would
     * overflow the array index. Unused tail slots stay 0, and all slots stay 0 when no table owns
     * the last position.
     */
    public static long[] expandRanges(long[] spans, TextEditor doc) {
        DocumentModel model = doc.getDocument();
        // The last element is taken as an exclusive end, so the table is looked up one position
        // before it. spans must be non-empty.
        ShapeNode shape = TableHelper.getTableAt(spans[spans.length - 1] - 1, model);
        long[] result = new long[spans.length];
        if(shape == null || shape.getShapes() == null)
            return result;
        int[] rows = collectIndexes(model, shape, spans);
        int cols = shape.getFlipCount();
        int index = 0;
        for(int i = 0; i < rows.length; i ++){
            int r = rows[i];
            for(int j = 0; j < cols; j ++){
                // getCellLayout is called with the column index first and the row second here. In
                // moveCaret it is called with the row first, so keep the argument order matched to
                // each call.
                PageLayout nn = shape.getCellLayout(j, r);
                if(nn != null){
                    result[index * 2] = nn.getStart();
                    result[index * 2 + 1] = nn.getEnd();
                    index ++;
                }
            }
        }
        return result;
    }

    /**
     * Merges a flat list of [start, end] pairs into runs, joining a pair to the previous one when
     * its start equals the previous end or the previous end plus one. Only the first start, the
     * starts and ends at each break, and the final element are kept. For example, {0,5, 6,9,
     * 20,25} gives {0,9, 20,25}. An empty input gives an empty array. An odd-length input never
     * adds its last start as an end.
     */
    public static long[] compressRanges(long[] expa) {
        ArrayList<Long> ranges = new ArrayList<Long>();
        // -2 makes sure the first start (0 or more) never counts as adjacent, so it always opens a
        // range. An input whose first start is -2 or -1 would still be treated as joined to it.
        long prevEnd = -2;
        for(int i = 0; i < expa.length; i ++){
            long r = expa[i];
            if((i & 1) == 0){
                if(r != prevEnd + 1 && r != prevEnd){
                    if(i != 0){
                        ranges.add(Long.valueOf(prevEnd));
                    }
                    ranges.add(Long.valueOf(r));
                }
            } else if(i == expa.length - 1){
                ranges.add(Long.valueOf(expa[i]));
            }
            prevEnd = r;
        }
        long[] sr = new long[ranges.size()];
        for(int i = 0; i < ranges.size(); i ++)
            sr[i] = ranges.get(i).longValue();
        return sr;
    }

}
