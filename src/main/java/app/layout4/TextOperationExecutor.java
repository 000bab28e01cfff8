package app.layout4;

import game.commonkit.SheetFormulaUtil;
import app.shape.layout.BinderImpl;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.clipboard.SelectionEvent;
import app.comment2.JalsaLioItem;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.ClipSession;
import app.editor.input.SelectionUtil;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.style2.ObjectNode;

import java.util.ArrayList;

public class TextOperationExecutor implements ShapeInteractionListener, ShapeHandler, Runnable {

    /**
     * 标识SmartArt图形
     */
    private JalsaLioShape jalsaLio;

    private String newline = String.valueOf('\n');
    private AppContext2 app;
    private IShapeMediator mediator;
    private boolean pending;


    private ISolidObject target;


    protected static ShapeSelectionHandler sharedHelper;


    private boolean pasteEditingText(JalsaLioItem jalsaLioItem, boolean keepLayout, JalsaLioShape jalsaLio, BarcodeEditCommand undoFragment) {
        TextEditor editor = this.getActiveEditContext();
        int type;
        ISolidObject leaf;
        if (jalsaLio == null) {
            leaf = this.mediator == null ? null : this.mediator.getCurrentCanvas();
            if (leaf == null || !leaf.isJalsaLio()) {
                leaf = JalsaLioLayout2.findSelectedJalsaLioNode(this.mediator);
                if (leaf == null) return false;
            }
            jalsaLio = (JalsaLioShape) leaf;
            this.setJalsaLio(jalsaLio);
        }
        ISolidObject[] oldValue = jalsaLio.getObjects();
        type = jalsaLio.getJalsaLio_Type();
        int nodeCount = jalsaLioItem.getSource().getSourceType();
        int nodeIdx;
        ISolidObject target = null;
        boolean bl = this.mediator.getView(editor).isEditing();
        if (bl) {
            target = this.mediator.getView(editor).getEditObject();
        } else {
            target = this.findObject(jalsaLioItem, this.resolveCellSheet(this.mediator, jalsaLio));
        }
        nodeIdx = LayoutRules.findNodeIndex(jalsaLio, target);
        int nodeMax = LayoutRules.computeNodeSlotCount(type, false, nodeIdx, nodeCount);
        // nodeMax of -1 means no limit; past the limit only a line break is typed into the editor
        // and no node is added.
        if (nodeMax != -1 && nodeCount > nodeMax) {
            SelectionUtil.insertText(this.newline, editor, true, keepLayout);
            BinderImpl.applyNodeTypes(jalsaLio);
            this.dispatchCommand(12, true);
            if (type == 5 || type == 6 || type == 7 || type == 40 || type == 45 || type == 49) {
                this.dispatchAdd(jalsaLio, this.mediator);
            }
            return true;
        }
        ISolidObject[] selected = null;
        selected = jalsaLio.getSelectedObjects();
        if (selected == null) {
            selected = new ISolidObject[]{jalsaLio};
        }
        CaretState cd = null;
        cd = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (keepLayout) {
            undoFragment = new BarcodeEditCommand(this.mediator, selected, null, true);
            ISolidObject[] all = jalsaLio.getDirectChild();
            undoFragment.add(new ShapeSnapshot(this.mediator, all, 10, true));
            if (cd != null && keepLayout) {
                cd.setMode(2);
            }
        }
        // When not already editing, the target is selected and opened for editing so its
        // JalsaLioData has an editor and caret.
        if (!bl) {
            this.mediator.select(target, true, false, true);
            this.mediator.getView().beginEdit(target);
        }
        LayoutRules.assignCellMasks(jalsaLio);
        ISolidObject leaf2 = null;
        // The target's data is cast to JalsaLioData; a target without it fails here.
        JalsaLioData sa_data = (JalsaLioData) target.getDataByPointer();
        TextEditor objEditor = sa_data.getEditor();
        long start = sa_data.getStartOffset();
        long end = sa_data.getEndOffset();
        long offset = objEditor.getSelectionStart();
        // a new node goes before the current one when the caret sits at the start of a non-empty node
        boolean insertBefore = !sa_data.isEditing() ? true : (start == offset && start != end - 1L);
        if (leaf2 == null) {
            if (insertBefore) {
                // The new node is opened and closed once, then editing returns to the original
                // target, so the caret stays in the node the user typed in.
                this.processObject(jalsaLio, target, true, undoFragment, 1);
                leaf = jalsaLio.getSelectedObjects()[0];
                this.applyClipItemToNode(type, leaf, null, nodeIdx, -1, 4);
                this.mediator.getView().beginEdit(leaf);
                this.mediator.getView().stopEdit(leaf);
                LayoutRules.applyTextAttributes(jalsaLio, (ShapeObject) target);
                this.mediator.select(target, true, false, true);
                this.mediator.getView().beginEdit(target);
            } else {
                // The current node's clip item is read before insertNode changes the selection;
                // the new node receives it.
                ClipItem clipItem = JalsaLioEditor.createClipItem(type, target, true, this.mediator, 5, nodeIdx);
                if (clipItem.toString() == "") {
                    clipItem = null;
                }
                this.insertNode(jalsaLio, target, undoFragment);
                leaf = jalsaLio.getSelectedObjects()[0];
                this.applyClipItemToNode(type, leaf, clipItem, nodeIdx, -1, 36);
                BinderImpl.refreshEmployees(jalsaLio, undoFragment, this.mediator, this, false);
                LayoutRules.applyTextAttributes(jalsaLio, (ShapeObject) target);
                LayoutRules.applyTextAttributes(jalsaLio, (ShapeObject) leaf);
                ShapeObject leafShape = (ShapeObject) leaf;
                // A new node that inherited a rotation change is reset to no rotation and no text
                // spacing.
                if (leafShape.hasJalsaLioChangeRotateAngle()) {
                    leafShape.setJalsaLioChangeRotateAngle(false);
                    leafShape.setTextSpacing(0.0f);
                    leafShape.setRotateAngle(0.0f);
                }
                this.mediator.select(leaf, true, false, true);
                this.mediator.getView().beginEdit(leaf);
            }
        }
        // Nodes are adjusted and typed before the layout is refreshed and the change dispatched.
        LayoutRules.adjustJalsaLioNodes(jalsaLio, undoFragment, this.mediator, this);
        BinderImpl.applyNodeTypes(jalsaLio);
        this.refreshLayout(jalsaLio, this.mediator);
        this.dispatchAdd(jalsaLio, this.mediator);
        if (keepLayout) {
            // The objects from before the edit are sent with the fragment before it is ended and
            // fired.
            this.sendEditRequest(this.mediator, oldValue, 0, undoFragment);
        }
        ISolidObject[] sl = null;
        sl = this.mediator.getSelectedObjects();
        // undoFragment is built here only when keepLayout is true; otherwise the caller must pass
        // a non-null one, because it is used here without a check.
        undoFragment.setAltObjects(sl);
        if (keepLayout) {
            LayoutRules.appendPendingUndo(undoFragment, cd);
            undoFragment.end();
            this.mediator.getModel().fireUndoableEditUpdate(undoFragment, "\u952e\u5165");
        }
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.mediator.getView(), sl));
        this.dispatchCommand(12, true);
        return true;
    }

    public boolean pasteClipItemText(IShapeMediator preferredMediator, JalsaLioShape targetShape, ClipItem clipItem, int argPos) {
        String text = ObjectNode.textOf(clipItem);
        String comment = clipItem.toString();
        if (clipItem.isCopyAutoShape()) {
            return false;
        }
        if (text != null && text.equals("") && comment != null && !comment.equals("")) {
            text = comment;
        }
        // Precedence makes this text == null || (empty && source type != 0), so empty text still
        // goes on when the source application type is 0.
        if (text == null || text.length() < 1 && clipItem.getSourceApplicationType() != 0) {
            return false;
        }
        text = ClipSession.sanitizeText(text).toString();
        // This replaces the mediator field, so later calls on this instance use it too.
        this.setMediator(preferredMediator != null ? preferredMediator : this.app.getActiveMediator());
        this.setJalsaLio(targetShape);
        int kind = targetShape.getJalsaLio_Type();
        ISolidObject[] all = null;
        ISolidObject[] selected = null;
        all = targetShape.getObjects();
        selected = targetShape.getSelectedObjects();
        ISolidObject[] leaderCells = JalsaLioLayout2.filterLeaderObjects(4, this.mediator, selected, targetShape, true);
        // parent is true when no leader cell was found, or the last one is null; then the target
        // comes from the last selected object or the shape itself.
        boolean parent = leaderCells == null || leaderCells.length < 1 || leaderCells[leaderCells.length - 1] == null;
        ISolidObject target = parent ? (selected == null ? targetShape : selected[selected.length - 1]) : leaderCells[leaderCells.length - 1];
        if (parent) {
            ISolidObject leaderObj = target == targetShape ? targetShape : target.getLeaderObject();
            if (leaderObj != null && leaderObj != targetShape) {
                target = leaderObj;
            } else {
                // Without a leader, the last node is used, except kind 36, which uses the first;
                // with no nodes the target is null and the text goes in via insertText.
                ISolidObject[] nodes = JalsaLioLayout2.filterJalsaLioNodes(targetShape.getEmployeeObjects());
                int sa_size = nodes == null ? 0 : nodes.length;
                if (sa_size == 0) {
                    target = null;
                } else if (kind == 86) {
                    target = nodes[sa_size - 1];
                } else if (kind == 36) {
                    target = nodes[0];
                } else {
                    target = nodes[sa_size - 1];
                }
            }
        }
        int column = targetShape.getColumnNumber();
        int nodeCount = 0;
        int nodeIdx = 0;
        if (target != null) {
            int startIdx = target.getLeader();
            ISolidObject leaderObject = target.getLeaderObject();
            if (column != startIdx && target != targetShape) {
                // depth of the target below the top column
                ISolidObject ancestor = leaderObject;
                // Walks leaders upward, counting steps, until a column equals the shape's column;
                // an ancestor with that column must exist or the chain runs out and fails.
                for (int c = startIdx; c != column; ++nodeCount) {
                    ancestor = ancestor.getLeaderObject();
                    c = ancestor.getColumnNumber();
                }
            }
            // A returned range replaces the computed depth with range[0].
            long[] range = JalsaLioEditor.computeTextRange(this.mediator, nodeIdx, target, false, 1, nodeCount, kind, false);
            if (range != null) {
                nodeCount = (int) range[0];
            }
            nodeIdx = LayoutRules.findNodeIndex(targetShape, target);
        }
        TextEditor editor = this.getActiveEditContext();
        boolean bl = this.mediator.getView(editor).isEditing();
        int slotMax = LayoutRules.computeNodeSlotCount(kind, false, nodeIdx, nodeCount);
        BarcodeEditCommand undoFragment = new BarcodeEditCommand(this.mediator, selected, null, true);
        ISolidObject[] all2 = targetShape.getDirectChild();
        if (all2 != null) {
            undoFragment.add(new ShapeSnapshot(this.mediator, all2, 10, true));
        }
        CaretState cd = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (cd != null) {
            cd.setMode(2);
        }
        // slotMax of -1 means no limit; within it each line becomes a node, otherwise the whole
        // text goes into one node.
        if (slotMax == -1 || nodeCount <= slotMax) {
            LayoutRules.assignCellMasks(targetShape);
            DocumentModel doc = null;
            boolean mutabled = false;
            try {
                // While app state is 1 the document is held immutable during the edits; the
                // finally block restores the earlier flag even if an edit throws.
                if (this.app.state == 1) {
                    doc = EditorHelper.getActiveEditor(this.app).getEditor().getDocument();
                    mutabled = doc.isMutable();
                    doc.setMutable(false);
                }
                // One node per line; see splitLines for how CR and LF split.
                String[] lines = this.splitLines(text);
                int addNode = 0;
                for (int i = 0; i < lines.length; ++i) {
                    boolean nodeInserted = false;
                    ISolidObject filled = null;
                    // some layouts have fixed slots: fill the next empty one first
                    if (target != null && (kind == 113 || kind == 115 || kind == 105 || kind == 98 && nodeCount == 0)) {
                        ISolidObject[] children = targetShape.getEmployeeObjects();
                        // index2 counts the children that already hold JalsaLioData and also
                        // serves as the index of the child filled next.
                        int total = children.length;
                        int index2 = 0;
                        for (int j = 0; j < total; ++j) {
                            SolidContentInterface content = children[j].getDataByPointer();
                            if (content == null || !(content instanceof JalsaLioData)) continue;
                            ++index2;
                        }
                        int index = 4;
                        if (kind == 98) {
                            index = 2;
                        }
                        if (kind == 105) {
                            // For kind 105 the slot count is 9 above four children, 4 for two to
                            // four, else 1; the next line never lets it fall below the child
                            // count.
                            index = total > 4 ? 9 : (total > 1 ? 4 : 1);
                        }
                        index = Math.max(total, index);
                        if (index2 < index) {
                            this.beginTextEdit(children[index2], undoFragment, false);
                            filled = children[index2];
                            target = children[index2];
                        }
                    }
                    boolean createNode = filled == null;
                    boolean asNewNode = true;
                    if (createNode) {
                        boolean shapeChanged = false;
                        if (target == null) {
                            this.insertText("", undoFragment, 1);
                        } else {
                            int sataticSub = 0;
                            if (target != null && target.getEmployeeCount() > 0) {
                                sataticSub = 1;
                            }
                            // A lone line break pasted onto a node without children adds one
                            // sibling carrying the target's clip item.
                            if (text.equals("\n") && sataticSub == 0) {
                                ClipItem clipItem2 = JalsaLioEditor.createClipItem(kind, target, true, this.mediator, 5, nodeIdx);
                                this.processObject(targetShape, target, false, undoFragment, 1);
                                this.applyClipItemToNode(kind, targetShape.getSelectedObjects()[0], clipItem2, nodeIdx, -1, 36);
                            } else {
                                ISolidObject[] shapeSelected = targetShape.getSelectedObjects();
                                // y is the depth of the first selected object below the shape,
                                // with 1 for a direct child.
                                int y = 1;
                                if (shapeSelected != null) {
                                    for (ISolidObject leader = shapeSelected[0].getLeaderObject(); leader != null && leader != targetShape; leader = leader.getLeaderObject()) {
                                        ++y;
                                    }
                                }
                                ISolidObject[] viewSelected = this.mediator.getSelectedObjects();
                                // A JalsaLio selection that holds no JalsaLioData and is not the
                                // canvas is swapped for its parent.
                                if (viewSelected != null && viewSelected[0].isJalsaLio() && !(viewSelected[0].getDataByPointer() instanceof JalsaLioData) && !viewSelected[0].isJalsaLioCan()) {
                                    viewSelected[0] = (ISolidObject) viewSelected[0].getParentObject();
                                }
                                if (kind == 6 && y == 2) {
                                    ISolidObject[] filterData = JalsaLioLayout2.filterLeaderObjects(3, this.mediator, selected, targetShape, true);
                                    JalsaLioLayout2.addBullet(targetShape, filterData[filterData.length - 1], this.mediator, undoFragment, this);
                                    // addNode is never reset inside the loop, so once set, every
                                    // later line updates attributes with mode 0 instead of 1.
                                    addNode = 1;
                                    asNewNode = false;
                                } else if (viewSelected.length == 1 && (viewSelected[0].isCanvasObject() || lines.length > 1 && i > 0) || viewSelected.length == all.length - 1) {
                                    this.processObject(targetShape, target, false, undoFragment, 1);
                                    nodeInserted = true;
                                }
                            }
                            shapeChanged = true;
                        }
                        // The target follows the new selection so the next line is placed after
                        // the node just made.
                        ISolidObject[] newSelected = targetShape.getSelectedObjects();
                        if (newSelected != null) {
                            target = newSelected[0];
                        }
                        if (shapeChanged) {
                            JalsaLioLayoutHelper whb = new JalsaLioLayoutHelper(targetShape);
                            int[] ade = whb.findObjectPath(target);
                            int countnodeAtCol = targetShape.getEmployeeCount();
                            if (addNode != 0) {
                                LayoutRules.updateShapeAttributes(target, 0, whb, countnodeAtCol, ade[0], ade[1], ade[2], this.mediator, undoFragment);
                            } else {
                                LayoutRules.updateShapeAttributes(target, 1, whb, countnodeAtCol, ade[0], ade[1], ade[2], this.mediator, undoFragment);
                            }
                        }
                    }
                    if (lines[i] == null) continue;
                    nodeIdx = LayoutRules.findNodeIndex(targetShape, target);
                    // asNewNode stays true only when processObject added a node for this line;
                    // filled slots and in-place writes replace the text as an existing node.
                    if (!nodeInserted) {
                        asNewNode = false;
                    }
                    this.replaceText(kind, target, lines[i], asNewNode, nodeIdx, -1);
                }
                LayoutRules.adjustJalsaLioNodes(targetShape, undoFragment, this.mediator, this);
                BinderImpl.applyNodeTypes(targetShape);
                this.refreshLayout(targetShape, this.mediator);
                this.dispatchAdd(targetShape, this.mediator);
            } finally {
                if (doc != null) {
                    doc.setMutable(mutabled);
                }
            }
            selected = this.mediator.getSelectedObjects();
            undoFragment.setAltObjects(selected);
            this.sendEditRequest(this.mediator, all, 0, undoFragment);
            LayoutRules.appendPendingUndo(undoFragment, cd);
            undoFragment.end();
            this.mediator.getModel().fireUndoableEditUpdate(undoFragment, "\u7c98\u8d34");
            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.mediator.getView(), selected));
        } else {
            // no room for more nodes: the text goes into the node being edited
            if (!bl && target != null) {
                this.mediator.getView().beginEdit(target);
            }
            DocumentModel doc = editor.getDocument();
            boolean mutabled = false;
            try {
                if (this.app.state == 1) {
                    mutabled = doc.isMutable();
                    doc.setMutable(false);
                }
                if (!bl && target != null) {
                    JalsaLioData sa_data = (JalsaLioData) target.getDataByPointer();
                    long start = sa_data.getStartOffset();
                    long end = sa_data.getEndOffset();
                    // Only a node holding more than its closing character gets a line break before
                    // its end. With start 10 and end 11 the node is empty and nothing is inserted.
                    if (start + 1L < end) {
                        doc.insertString(end - 1L, newline, doc.getAttrsAt(end - 1L).getType());
                        editor.getCaret().setPosition(end);
                    }
                }
                long s = editor.getSelectionStart();
                // The paragraph index is taken at the caret before the paste; after the paste that
                // paragraph is dropped and a CR or LF just before its start is deleted.
                int paraIdx = doc.getParagraphs().findParagraph(s, true);
                SelectionUtil.insertText(text, editor, true, false);
                long ps = doc.getParagraphs().getParagraphStart(paraIdx);
                doc.getParagraphs().removeParagraph(paraIdx);
                if (!bl && target != null) {
                    char c = doc.getCharAt(ps - 1L);
                    if (c == '\n' || c == '\r') {
                        doc.removeText(ps - 1L, 1L);
                    }
                }
                BinderImpl.applyNodeTypes(targetShape);
            } finally {
                doc.setMutable(mutabled);
            }
            undoFragment.setAltObjects(this.mediator.getSelectedObjects());
            LayoutRules.appendPendingUndo(undoFragment, cd);
            undoFragment.end();
            this.mediator.getModel().fireUndoableEditUpdate(undoFragment, "\u7c98\u8d34");
        }
        this.dispatchCommand(12, true);
        return true;
    }

    /**
     * Splits text into lines at CR or LF; a trailing line break adds no empty line.
     */
    private String[] splitLines(String str) {
        // Empty input yields one empty line. CR and LF each break a line: "a\r\nb" gives "a", "",
        // "b", and "\n" alone gives one empty line.
        String[] lines;
        if (str.length() >= 1) {
            str = str.replace('\r', '\n');
            ArrayList<String> lineList = new ArrayList<String>();
            int i = str.indexOf('\n');
            while (i >= 0) {
                if (i == 0) {
                    lineList.add("");
                } else {
                    lineList.add(str.substring(0, i));
                }
                str = str.substring(i + 1);
                i = str.indexOf('\n');
            }
            if (str.length() > 0) {
                lineList.add(str);
            }
            lines = new String[lineList.size()];
            lineList.toArray(lines);
        } else {
            lines = new String[1];
            lines[0] = "";
        }
        return lines;
    }

    private boolean pasteClipItem(JalsaLioItem sa_item, ClipItem clip_item) {
        if (clip_item == null) {
            return false;
        }
        String text = ObjectNode.textOf(clip_item);
        String comment = clip_item.toString();
        if (text != null && text == "" && comment != "" && !clip_item.isCopyAutoShape()) {
            text = comment;
        }
        Object image = clip_item.getData(ClipItem.IMAGE_DATAFLAVOR);
        boolean isImage = image != null;
        if ((text == null || text.length() < 1) && !isImage) {
            return false;
        }
        ISolidObject containerObj = null;
        JalsaLioShape containerShape = null;
        containerObj = this.mediator == null ? null : this.mediator.getCurrentCanvas();
        if (containerObj == null || !containerObj.isJalsaLio()) {
            containerObj = JalsaLioLayout2.findSelectedJalsaLioNode(this.mediator);
            if (containerObj == null) {
                return false;
            }
        }
        containerShape = (JalsaLioShape) containerObj;
        ISolidObject[] oldValue = containerShape.getObjects();
        this.setJalsaLio(containerShape);
        TextEditor editor = this.getActiveEditContext();
        // With no active edit context the mediator's word editor is used.
        if (editor == null) {
            editor = this.mediator.getWord();
        }
        int type = containerShape.getJalsaLio_Type();
        // Without a JalsaLioItem the source node count is 0, which never exceeds a slot limit.
        int nodeCount = sa_item == null ? 0 : sa_item.getSource().getSourceType();
        int maxCount = LayoutRules.getNodeSlotCount(type, false);
        // Too many source nodes for the layout pastes plain text into the editor inside its own
        // undo group, unless the clip is a smart canvas copy.
        if (maxCount != -1 && nodeCount > maxCount && text != null && !clip_item.isCopySmartConvas()) {
            String textC = text;
            // Type 5 with source nodes pastes the clip item's string form instead of its text.
            if (type == 5 && nodeCount > 0) {
                textC = comment;
            }
            editor.beginEdit();
            SelectionUtil.insertText(textC, editor, true, false);
            editor.endEdit("\u7c98\u8d34");
            this.dispatchCommand(12, true);
            this.dispatchAdd(containerShape, this.mediator);
            return true;
        }
        ISolidObject[] selected = null;
        selected = containerShape.getSelectedObjects();
        if (selected == null) {
            selected = new ISolidObject[]{containerShape};
        }
        BarcodeEditCommand undoFragment = new BarcodeEditCommand(this.mediator, selected, null, true);
        ISolidObject[] all = containerShape.getDirectChild();
        if (all != null) {
            undoFragment.add(new ShapeSnapshot(this.mediator, all, 10, true));
        }
        ISolidObject[] sl = null;
        sl = this.mediator.getSelectedObjects();
        // Unlike the other paste paths, the alternate objects are taken from the selection before
        // the paste changes it.
        undoFragment.setAltObjects(sl);
        // Reads as (text != null && not a smart canvas copy) || image == null; the image fill runs
        // only when an image exists and the text is null or the clip is a smart canvas copy.
        if (text != null && !clip_item.isCopySmartConvas() || image == null) {
            CaretState cd = null;
            cd = ((ShapeController) this.mediator).getDefaultLayoutInfo();
            if (cd != null) {
                cd.setMode(2);
            }
            LayoutRules.assignCellMasks(containerShape);
            this.pasteText(sa_item, containerShape, undoFragment, editor, nodeCount, text, false);
            this.refreshLayout(containerShape, this.mediator);
            this.dispatchAdd(containerShape, this.mediator);
            this.sendEditRequest(this.mediator, oldValue, 0, undoFragment);
            LayoutRules.appendPendingUndo(undoFragment, cd);
        } else {
            LayoutRules.pasteFillToObjects(editor, this.mediator, image, selected, this, null, undoFragment);
            this.dispatchAdd(containerShape, this.mediator);
            this.sendEditRequest(this.mediator, oldValue, 0, undoFragment);
        }
        undoFragment.end();
        this.mediator.getModel().fireUndoableEditUpdate(undoFragment, "\u7c98\u8d34");
        // For app type 0 the current undo manager from SheetFormulaUtil is flushed after the edit
        // is fired.
        if (this.mediator.getAppType() == 0 && SheetFormulaUtil.getCurrentUndoManager(this.app) != null) {
            SheetFormulaUtil.getCurrentUndoManager(this.app).flush();
        }
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.mediator.getView(), sl));
        this.dispatchCommand(12, true);
        return true;
    }
}
