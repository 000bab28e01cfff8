package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.clipboard.SelectionEvent;
import app.comment2.JalsaLioItem;
import app.comment2.JalsaLioTextDialog;
import app.doc.content.JalsaLioData;
import app.doc.menu.AnimationUtil;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.view.ViewModel;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.style2.WpDocument;
import app.view.layout.event.DropEvent;
import sheet.edit.CompoundEdit;
import java.util.ArrayList;

// Edits JalsaLio nodes and their text: routes node and text edit requests,
// reworks the text ranges of the affected nodes and then posts the undoable edit.
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    // ---- fields ----
    private IShapeMediator mediator;
    private AppContext2 app;
    private PendingState pendingState;
    private ISolidObject target;
    private boolean initialized;
    protected static ShapeSelectionHandler sharedHelper;

    // ---- edit operations ----

    // Each entry of the collected cells holds the node object at [2] and its text offsets at [3] to [6].
    private void handleNodeEdit(ArrayList items, int mode, String text, boolean paste, boolean wholeWord) {
        ISolidObject canvas = this.mediator.getCurrentCanvas();
        if (canvas == null || !canvas.isJalsaLio()) {
            canvas = JalsaLioLayout2.findSelectedJalsaLioNode(this.mediator);
            if (canvas == null) {
                return;
            }
        }
        // canvas is a JalsaLio here: either isJalsaLio() held, or it came from
        // findSelectedJalsaLioNode.
        JalsaLioShape jalsaLio = (JalsaLioShape) canvas;
        ISolidObject[] selected = jalsaLio.getSelectedObjects();
        // With nothing selected inside the JalsaLio, the active text edit is cancelled, or the
        // selected objects are deleted if there is no text editor.
        if (selected == null) {
            TextEditor word = this.mediator.getWord();
            if (word != null) {
                word.getEditAction().cancel(word);
            } else {
                this.mediator.deleteSelectObjects();
            }
            return;
        }
        this.setJalsaLio(jalsaLio);
        // A single item with a pending copy is handed to clearNode and no undo edit is built. Mode
        // 2 always skips this check.
        if (mode != 2 && items.size() == 1 && ((JalsaLioItem) items.get(0)).isPendingCopy()) {
            this.clearNode(jalsaLio, ((JalsaLioItem) items.get(0)).getParentShape());
            return;
        }
        BarcodeEditCommand edit = new BarcodeEditCommand(this.mediator, selected, null, true);
        ISolidObject[] directChild = jalsaLio.getDirectChild();
        // The snapshot of the direct children is taken before anything changes.
        edit.setSnapshot(new ShapeSnapshot(this.mediator, directChild, 10, true));
        CaretState caretState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (caretState != null) {
            caretState.setMode(2);
        }
        // The released children are kept in pendingState and cleared through clearIfEmpty once the
        // edit is done.
        this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).releaseChildren();
        LayoutRules.assignNodeFlags(jalsaLio);
        DocumentModel lockedDoc = null;
        boolean wasLocked = false;
        // In view mode 1 the active document is unlocked only for the length of the edit, and its
        // earlier locked flag is kept in wasLocked.
        try {
            if (this.app.viewMode == 1) {
                lockedDoc = EditorHelper.getActiveEditor(this.app).getTextEditor().getDocument();
                wasLocked = lockedDoc.isLocked();
                lockedDoc.setLocked(false);
            }
            if (mode == 2) {
                this.handleSpecialSwap(jalsaLio, directChild, edit, null);
                LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                LayoutRules.refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                this.dispatchCommand(12, true);
                if (this.mediator.getView() != null && this.mediator.getView().isEditing()) {
                    this.mediator.stopAll();
                }
            } else if (items != null) {
                TextEditor editor = this.getActiveEditContext();
                DocumentModel doc = editor.getDocument();
                CellFormat cellFormat = doc.getCellFormat();
                ArrayList cells = this.collectCellObjects(jalsaLio, items, false);
                int cellCount = cells.size();
                // cells is expected to hold at least one entry; get(0) throws on an empty list.
                Object[] first = (Object[]) cells.get(0);
                long start = (Long) first[5];
                long end = (Long) first[6];
                long limit = (Long) first[4];
                TextRun run = doc.getRunAt(start);
                long runEnd = run.getEndOffset(doc);
                Object[] last = cellCount > 1 ? (Object[]) cells.get(cellCount - 1) : null;
                JalsaLioNode node = ((JalsaLioItem) items.get(0)).getSource();
                boolean isLastNode = node.getNextNode() == null;
                boolean lastWithObject = isLastNode && node.getUserObject() != null && end >= limit - 1L
                        && start == end && mode != 0;
                // A collapsed selection at or past limit - 1 of the last node in mode 0 has
                // nothing after it to take in, so the method returns before posting any undo edit.
                // The finally block still restores the lock.
                if (isLastNode && end >= limit - 1L && start == end && mode == 0) {
                    return;
                }
                JalsaLioNode lastNode = cellCount <= 1 ? null : ((JalsaLioItem) items.get(cellCount - 1)).getSource();
                boolean caretToLastEnd = lastNode != null && lastNode.getNextNode() == null && lastNode.getUserObject() != null;
                // The first cell counts as whole when the selection starts at its own start
                // (first[3]) and runs past limit - 1, or is collapsed on a multi-cell or last-node
                // selection. For example, first[3] = 10, start = 10, end = 20 and limit = 20 gives
                // end > 19, so it is whole.
                boolean wholeFirst = start != end && start == ((Long) first[3]).longValue() && end > limit - 1L
                        || lastWithObject || start == end && (cellCount > 1 || isLastNode);
                // Typing over a whole single cell takes the short path further down: the cell is
                // cleared up to limit - 1, keeping its final position, and the caret goes to
                // start.
                boolean replaceAll = wholeFirst && items.size() == 1 && text != null;
                boolean caretMoved = false;
                if (!replaceAll) {
                    boolean wholeLast = last != null;
                    if (wholeLast) {
                        long lastStart = (Long) last[5];
                        long lastEnd = (Long) last[6];
                        long lastLimit = (Long) last[4];
                        TextRun lastRun = doc.getRunAt(lastStart);
                        wholeLast = lastStart != lastEnd && lastStart == ((Long) last[3]).longValue()
                                && lastEnd > lastLimit - 1L
                                || lastStart == lastEnd && (cellCount > 1
                                        || cellFormat.getLevelE(lastRun) == 1 && !((FtRangeAttr) lastRun).isDirty());
                    }
                    if (last != null && !wholeLast) {
                        int nodeIndex = LayoutRules.findNodeIndex(jalsaLio, (ISolidObject) ((Object[]) cells.get(cellCount - 1))[2]);
                        int direction = LayoutRules.getNodeDirection(jalsaLio.getJalsaLio_Type(), nodeIndex);
                        long lastStart = (Long) last[5];
                        long lastEnd = (Long) last[6];
                        int level = cellFormat.getLevelF(doc.getRunAt(lastStart));
                        doc.deleteRange(lastStart, lastEnd - lastStart);
                        if (lastStart == ((Long) last[3]).longValue()) {
                            this.updateCellLevels(doc, lastStart, (Long) last[4] - lastEnd - lastStart - 1L, level, direction);
                        }
                        caretMoved = true;
                    }
                    if (last != null && wholeLast) {
                        this.isApplicable(jalsaLio, (ISolidObject) ((Object[]) cells.get(cellCount - 1))[2], edit);
                    }
                    // Cells are worked from the back: first the last cell, then the middle ones
                    // from cellCount - 2 down to 1, and the first cell at the end. Changes at
                    // later offsets therefore come before the first cell's start and end are used.
                    for (int i = cellCount - 2; i >= 1; i--) {
                        this.isApplicable(jalsaLio, (ISolidObject) ((Object[]) cells.get(i))[2], edit);
                    }
                    if (wholeFirst && !isLastNode) {
                        // This deletes end - start - 1 characters, keeping the one at end - 1.
                        // With start = 10 and end = 20, positions 10 to 18 go and 19 stays.
                        doc.deleteRange(start, end - start - 1L);
                        this.isApplicable(jalsaLio, (ISolidObject) ((Object[]) cells.get(0))[2], edit);
                    } else if (start == end) {
                        this.adjustTextRange(jalsaLio, (ISolidObject) ((Object[]) cells.get(0))[2], start, end, limit, node,
                                edit, wholeWord, -1);
                    } else {
                        if (cellFormat.getLevelF(run) == -1) {
                            // When the selection ends on "\r", that break is kept and the
                            // remaining text is joined through adjustTextRange with limit reduced
                            // by the deleted length. For example, start = 5, end = 12 and limit =
                            // 30 give length = 6 and a new limit of 24.
                            boolean endsWithBreak = doc.getText(end - 1L, 1L).equals("\r");
                            long length = end - start - (endsWithBreak ? 1 : 0);
                            doc.deleteRange(start, length);
                            if (endsWithBreak) {
                                this.adjustTextRange(jalsaLio, (ISolidObject) ((Object[]) cells.get(0))[2], start, -1L,
                                        limit - length, node, edit, wholeWord, -1);
                            }
                        } else {
                            long length = end - start - 1L;
                            doc.deleteRange(start, length);
                            this.adjustTextRange(jalsaLio, (ISolidObject) ((Object[]) cells.get(0))[2], start, -1L,
                                    limit - length, node, edit, wholeWord, runEnd > end ? 0 : -1);
                        }
                        caretMoved = true;
                    }
                    if (caretMoved) {
                        ISolidObject object = (ISolidObject) first[2];
                        ISolidObject[] nowSelected = jalsaLio.getSelectedObjects();
                        // If the selection has moved to a different node of type 4 holding
                        // TextContent, editing and the caret follow that node, using its selection
                        // start.
                        if (nowSelected != null && nowSelected[0] != object
                                && nowSelected[0].getDataByPointer() instanceof TextContent
                                && nowSelected[0].getJalsaLio_NodeType() == 4) {
                            object = nowSelected[0];
                            start = ((TextContent) nowSelected[0].getDataByPointer()).getSelectionStart();
                        }
                        if (!object.isEditing()) {
                            this.mediator.getView().beginEdit(object);
                        }
                        editor.getCaret().setPosition(start);
                    }
                    // This is a plain delete with no typed text, no paste and no employees.
                    // Editing stops if the object being edited is the shape of one of the removed
                    // items.
                    if (text == null && !paste && jalsaLio.getEmployeeCount() < 1) {
                        ShapeView view = this.mediator.getView();
                        if (view.isEditing()) {
                            ISolidObject editObject = view.getEditObject();
                            int itemCount = items.size();
                            for (int i = 0; i < itemCount; i++) {
                                if (editObject == ((JalsaLioItem) items.get(i)).getShape()) {
                                    view.stopEdit();
                                }
                            }
                        }
                    }
                } else {
                    doc.deleteRange(start, limit - 1L - start);
                    editor.getCaret().setPosition(start);
                    caretMoved = true;
                }
                // The layout refresh at the end runs only when neither typing nor pasting did its
                // own refresh, and never on the replace-all path.
                boolean refresh = !replaceAll;
                if (text != null) {
                    if (!replaceAll) {
                        // On the multi-cell path the deletion is dispatched before the new text is
                        // inserted.
                        this.dispatchCommand(12, true);
                    }
                    long caret = editor.getCaret().getPosition();
                    editor.insertFragment(start, text, editor.getCurrentStyle());
                    // The caret moves on by the inserted length. A caret of 8 and text "abc" give
                    // 11.
                    long newCaret = caret + text.length();
                    editor.getCaret().setPosition(newCaret);
                    this.dispatchCommand(12, true);
                    refresh = false;
                } else if (paste) {
                    if (!replaceAll) {
                        LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                        LayoutRules.refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                        LayoutRules.applyNodeTypes(jalsaLio);
                        this.dispatchCommand(12, true);
                    }
                    // Paste takes the first item collected by the current context, which must be a
                    // JalsaLioTextDialog.
                    this.pasteEditingText(
                            (JalsaLioItem) ((JalsaLioTextDialog) this.app.getContext().getCurrent()).collectSelection().get(0),
                            false, jalsaLio, edit);
                    refresh = false;
                } else if (!caretMoved) {
                    ShapeView view = this.mediator.getView();
                    ISolidObject[] nowSelected = jalsaLio.getSelectedObjects();
                    if (nowSelected != null && nowSelected[0].getDataByPointer() != null
                            && nowSelected[0].getJalsaLio_NodeType() == 4) {
                        view.beginEdit(nowSelected[0]);
                        // When the last selected node is the final node and has an object, the
                        // caret is put at the end of that node's text.
                        if (caretToLastEnd) {
                            JalsaLioData jalsaLioData = (JalsaLioData) nowSelected[0].getDataByPointer();
                            TextEditor nodeEditor = jalsaLioData.getEditor();
                            long nodeEnd = jalsaLioData.getEndPos();
                            nodeEditor.getCaret().setPosition(nodeEnd);
                        }
                    }
                }
                if (refresh) {
                    LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                    LayoutRules.refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                    LayoutRules.applyNodeTypes(jalsaLio);
                    this.dispatchCommand(12, true);
                }
            }
            this.refreshAfterEdit(jalsaLio, this.mediator);
            if (this.pendingState != null) {
                this.pendingState.clearIfEmpty();
            }
            ISolidObject[] finalSelected = this.mediator.getSelectedObjects();
            // A single selected group with no selected children is replaced by selecting the
            // JalsaLio itself.
            if (finalSelected != null && finalSelected.length == 1 && finalSelected[0].isGroup()
                    && finalSelected[0].getSelectedObjects() == null) {
                jalsaLio.setSelected(this.mediator.getView(), true);
                this.dispatchCommand(12, true);
            }
            edit.setAltObjects(finalSelected);
            this.dispatchAdd(jalsaLio, this.mediator);
        } finally {
            // The lock is restored in finally even when the edit throws. If view mode is not 1,
            // lockedDoc stays null and the flag is left alone.
            if (lockedDoc != null) {
                lockedDoc.setLocked(wasLocked);
            }
        }
        // The undo edit is finished and posted only after the lock is restored. An exception
        // leaving the try block means no undo edit is fired.
        LayoutRules.appendPendingUndo(edit, caretState);
        edit.finish();
        if (text != null) {
            // The undo label is chosen by kind: typed text first, then the mark, then the default.
            // The mark is cleared afterwards.
            this.mediator.getModel().fireUndoableEditUpdate(edit, "\u952e\u5165");
        } else if (this.mediator.getMark()) {
            this.mediator.getModel().fireUndoableEditUpdate(edit, "\u526a\u5207");
        } else {
            this.mediator.getModel().fireUndoableEditUpdate(edit, "\u6e05\u9664");
        }
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        this.mediator.setMark(false);
    }

    /**
     * Wraps a single JalsaLio in an array and sends it with no compound edit.
     */
    public void applyToCanvasObject(IShapeMediator shapeMediator, JalsaLioShape jalsaLio, int mode) {
        this.sendEditRequest(shapeMediator, new ISolidObject[]{jalsaLio}, mode, null);
    }

    /**
     * Does nothing for null arguments, a missing view or any app type other than 2. Mode 1 sends
     * event 204, any other mode sends 205.
     */
    public void sendEditRequest(IShapeMediator shapeMediator, ISolidObject[] objects, int mode, CompoundEdit edit) {
        if (shapeMediator != null && objects != null && shapeMediator.getView() != null) {
            if (shapeMediator.getView().getAppType() == 2) {
                ViewModel model = (ViewModel) shapeMediator.getModel();
                AnimationUtil.getAnimationPane(this.app);
                int eventType = mode == 1 ? 204 : 205;
                model.dispatchEvent(new DropEvent(model.getNextId(), eventType, objects, edit));
            }
        }
    }

    /**
     * Text-only form of handleNodeEdit. removeAll clears every node and can reinsert text or
     * pasted content. No document lock is touched, and the edit request is sent before the undo
     * edit is posted.
     */
    private void handleTextEdit(ArrayList items, boolean removeAll, String text, boolean paste, boolean wholeWord) {
        ISolidObject canvas = this.mediator.getCurrentCanvas();
        if (canvas == null || !canvas.isJalsaLio()) {
            canvas = JalsaLioLayout2.findSelectedJalsaLioNode(this.mediator);
            if (canvas == null) {
                return;
            }
        }
        JalsaLioShape jalsaLio = (JalsaLioShape) canvas;
        ISolidObject[] selected = jalsaLio.getSelectedObjects();
        ISolidObject[] objects = jalsaLio.getObjects();
        boolean singleSelected = jalsaLio != null && selected != null && selected.length == 1;
        this.setJalsaLio(jalsaLio);
        if (!removeAll && items.size() == 1 && ((JalsaLioItem) items.get(0)).isPendingCopy()) {
            this.clearNode(jalsaLio, ((JalsaLioItem) items.get(0)).getParentShape());
            return;
        }
        BarcodeEditCommand edit = new BarcodeEditCommand(this.mediator, selected, null, true);
        ISolidObject[] directChild = jalsaLio.getDirectChild();
        edit.setSnapshot(new ShapeSnapshot(this.mediator, directChild, 10, true));
        CaretState caretState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (caretState != null) {
            caretState.setMode(2);
        }
        this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).releaseChildren();
        LayoutRules.assignNodeFlags(jalsaLio);
        if (removeAll) {
            this.handleSpecialSwap(jalsaLio, directChild, edit, null);
            this.dispatchCommand(12, true);
            if (text != null || paste) {
                this.insertText(text != null ? text : "", edit, 0);
            }
        } else if (items != null) {
            TextEditor editor = this.getActiveEditContext();
            DocumentModel doc = editor.getDocument();
            CellFormat cellFormat = doc.getCellFormat();
            ArrayList cells = this.collectCellObjects(jalsaLio, items, true);
            int cellCount = cells.size();
            Object[] first = (Object[]) cells.get(0);
            long start = (Long) first[5];
            long end = (Long) first[6];
            long limit = (Long) first[4];
            TextRun run = doc.getRunAt(start);
            Object[] last = cellCount > 1 ? (Object[]) cells.get(cellCount - 1) : null;
            // Unlike handleNodeEdit, a collapsed single cell counts as whole only when its run has
            // level E 1 and is not dirty.
            boolean wholeFirst = start != end && start == ((Long) first[3]).longValue() && end > limit - 1L
                    || start == end && (cellCount > 1 || cellFormat.getLevelE(run) == 1 && !((FtRangeAttr) run).isDirty());
            if (!(wholeFirst && items.size() == 1 && text != null)) {
                boolean wholeLast = last != null;
                if (wholeLast) {
                    long lastStart = (Long) last[5];
                    long lastEnd = (Long) last[6];
                    long lastLimit = (Long) last[4];
                    // The last cell is whole when it starts at its own start and reaches limit - 1
                    // or beyond, or when the selection is collapsed across several cells.
                    wholeLast = lastStart == ((Long) last[3]).longValue() && lastEnd >= lastLimit - 1L
                            || lastStart == lastEnd && cellCount > 1;
                }
                if (last != null && !wholeLast) {
                    // A last cell that is only partly covered loses just the selected slice.
                    doc.deleteRange((Long) last[5], (Long) last[6] - (Long) last[5]);
                }
                if (last != null && wholeLast) {
                    this.isApplicable(jalsaLio, (ISolidObject) ((Object[]) cells.get(cellCount - 1))[2], edit);
                }
                for (int i = cellCount - 2; i >= 1; i--) {
                    this.isApplicable(jalsaLio, (ISolidObject) ((Object[]) cells.get(i))[2], edit);
                }
                ISolidObject object = (ISolidObject) ((Object[]) cells.get(0))[2];
                if (wholeFirst) {
                    if (text != null) {
                        // Typed text over a whole cell clears it up to limit - 1 and restyles the
                        // object's path range before the insert.
                        doc.deleteRange(start, limit - 1L - start);
                        this.selectAndEdit(object, true);
                        int[] range = new JalsaLioLayoutHelper(jalsaLio).findObjectPath(object);
                        this.applyRangeStyle(jalsaLio.getJalsaLio_Type(), object, range[0], range[1] - 1, 2);
                    } else if (singleSelected) {
                        doc.deleteRange(start, limit - 1L - start);
                    } else {
                        this.isApplicable(jalsaLio, object, edit);
                    }
                } else if (start == end) {
                    this.adjustTextRange(jalsaLio, object, start, end, limit, ((JalsaLioItem) items.get(0)).getSource(), edit,
                            wholeWord, -1);
                } else {
                    // One character is kept unless text is being typed and end is not at its run's
                    // end. For example, start = 4 and end = 9 at a run end give length 4.
                    long length = end - start
                            - (end != doc.getRunAt(end - 1L).getEndOffset(doc) && text != null ? 0 : 1);
                    doc.deleteRange(start, length);
                    if (text == null) {
                        // When deleting, start is replaced by the caret position that
                        // adjustTextRange returns.
                        start = this.adjustTextRange(jalsaLio, object, start, -1L, limit - length,
                                ((JalsaLioItem) items.get(0)).getSource(), edit, wholeWord, -1);
                    }
                    int[] range = new JalsaLioLayoutHelper(jalsaLio).findObjectPath(object);
                    this.applyRangeStyle(jalsaLio.getJalsaLio_Type(), object, range[0], range[1] - 1, 2);
                    this.selectAndEdit(object, true);
                }
                editor.getCaret().setPosition(start);
                this.dispatchCommand(12, true);
            } else {
                doc.deleteRange(start, limit - 1L - start);
                editor.getCaret().setPosition(start);
            }
            if (text != null) {
                long caret = editor.getCaret().getPosition();
                editor.insertFragment(start, text, editor.getCurrentStyle());
                long newCaret = caret + text.length();
                editor.getCaret().setPosition(newCaret);
                this.dispatchCommand(12, true);
            } else if (paste && !singleSelected) {
                ArrayList selection = ((JalsaLioTextDialog) this.app.getContext().getCurrent()).collectSelection();
                if (selection == null) {
                    this.insertText("", edit, 0);
                } else {
                    this.pasteEditingText((JalsaLioItem) selection.get(0), false, jalsaLio, edit);
                }
            }
        }
        LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
        LayoutRules.applyNodeTypes(jalsaLio);
        this.refreshAfterEdit(jalsaLio, this.mediator);
        if (this.pendingState != null) {
            this.pendingState.clearIfEmpty();
        }
        edit.setAltObjects(this.mediator.getSelectedObjects());
        this.dispatchAdd(jalsaLio, this.mediator);
        // objects was read before the edit, so the request carries the objects as they were
        // beforehand, with mode 0.
        this.sendEditRequest(this.mediator, objects, 0, edit);
        LayoutRules.appendPendingUndo(edit, caretState);
        edit.finish();
        this.mediator.getModel().fireUndoableEditUpdate(edit, text != null ? "\u952e\u5165" : "\u6e05\u9664");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        this.dispatchCommand(12, true);
    }

    // Joins the text at pos with the following node where needed and returns the caret position to use.
    private long adjustTextRange(JalsaLioShape jalsaLio, ISolidObject object, long pos, long end, long limit,
            JalsaLioNode node, BarcodeEditCommand edit, boolean wholeWord, int caretHint) {
        SolidContentInterface content = object.getDataByPointer();
        if (content instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData) content;
            TextEditor editor = jalsaLioData.getEditor();
            DocumentModel doc = editor.getDocument();
            TextRun run = doc.getRunAt(pos);
            long start = jalsaLioData.getStartPos();
            long dataEnd = jalsaLioData.getEndPos();
            long runStart = run.getStartOffset(doc);
            long runEnd = run.getEndOffset(doc);
            CellFormat cellFormat = doc.getCellFormat();
            // pos counts as being at the node start when its run starts the data and either has
            // level E 1 and is not dirty, or the data spans only one position.
            boolean atNodeStart = runStart == start
                    && (cellFormat.getLevelE(run) == 1 && !((FtRangeAttr) run).isDirty() || start + 1L == dataEnd);
            // With hint 0 and pos just before limit, there is nothing to join and pos is returned
            // unchanged.
            if (caretHint == 0 && pos + 1L == limit) {
                return pos;
            }
            if (!atNodeStart && pos + 1L != limit) {
                // pos is on the run's last character, so the text is joined with the next node.
                // The node after next is first moved to a level that fits. For example, level 1,
                // next 0 and after-next 2 set the after-next text to level 0.
                if (pos + 1L == runEnd) {
                    long nodeEnd = jalsaLioData.getEndPos();
                    int level = node.getLevel();
                    JalsaLioNode next = (JalsaLioNode) node.getNextNode();
                    if (next != null) {
                        int nextLevel = next.getLevel();
                        JalsaLioNode afterNext = (JalsaLioNode) next.getNextNode();
                        int afterLevel = afterNext != null ? afterNext.getLevel() : -1;
                        if (nextLevel != level && afterNext != null) {
                            long afterStart = doc.getNodeIndex().lookupStart(afterNext.getJalsaLioIndex());
                            if (nextLevel < level) {
                                if (afterLevel > nextLevel) {
                                    this.updateCellLevels(doc, afterStart, nodeEnd, nextLevel, -1);
                                }
                            } else if (afterLevel > level + 1) {
                                this.updateCellLevels(doc, afterStart, nodeEnd, level + 1, -1);
                            }
                        }
                        this.clearJalsaLioRange((WpDocument) doc, pos);
                    }
                } else if (wholeWord) {
                    // A whole-word delete reaches the next word boundary plus any following spaces
                    // or U+3000. If the boundary is at or past the range end, it stops at rangeEnd
                    // - 1 so that the range's last character stays.
                    long rangeEnd = SelectionUtil.getRangeEnd(editor, pos);
                    long wordEnd = SelectionUtil.findNextWordBoundary(editor, pos);
                    if (wordEnd < rangeEnd) {
                        char c = doc.charAt(wordEnd);
                        while (c == ' ' || c == '\u3000') {
                            c = doc.charAt(++wordEnd);
                        }
                    } else {
                        wordEnd = rangeEnd - 1L;
                    }
                    doc.deleteRange(pos, wordEnd - pos);
                } else {
                    doc.deleteRange(pos, 1L);
                }
            } else {
                int level = node.getLevel();
                JalsaLioNode next = (JalsaLioNode) node.getNextNode();
                // Without a next node nothing is joined. Before the first initialization, a lone
                // object, or two objects for type 6, is passed to relocateObjects.
                if (next == null) {
                    if (!this.initialized) {
                        ISolidObject[] currentObjects = jalsaLio.getCurrentObjects();
                        if (currentObjects.length == 1 || jalsaLio.getJalsaLio_Type() == 6 && currentObjects.length == 2) {
                            this.relocateObjects(jalsaLio, currentObjects, currentObjects, edit);
                        }
                    }
                    return pos;
                }
                int jalsaLioType = jalsaLio.getJalsaLio_Type();
                ISolidObject nextObject = (ISolidObject) next.getUserObject();
                if (nextObject != null) {
                    boolean sameColumn = false;
                    int column = nextObject.getColumnNumber();
                    ISolidObject[] children = jalsaLio.getDirectChild();
                    for (int i = 0; i < children.length; ++i) {
                        if (children[i].getColumnNumber() != column) continue;
                        sameColumn = true;
                        break;
                    }
                    // If no direct child shares the next node's column, no join is done.
                    if (!sameColumn) {
                        return pos;
                    }
                }
                // A next node without an object removes the character before pos and moves the
                // caret back one. At the data start nothing is removed.
                if (nextObject == null) {
                    if (pos > start) {
                        this.clearJalsaLioRange((WpDocument) doc, pos - 1L);
                        return pos - 1L;
                    }
                    return pos;
                }
                // A collapsed call from the start of the run, with the next node shallower and
                // limit at the data end, removes the preceding character.
                if (level > next.getLevel() && limit == dataEnd && pos == runStart && end == -1L && pos != end) {
                    this.clearJalsaLioRange((WpDocument) doc, pos - 1L);
                    return pos - 1L;
                }
                // A next node at the same or a shallower level is merged into object through
                // editNode, or, when it is not merged, just has its text levels reset. The clip
                // item is then pasted into object.
                if (level >= next.getLevel()) {
                    boolean mergeNode = level == 0 || !next.isFromStyle() || next.getSiblingCount() == 1
                            || next.getChildCount() == 0;
                    int nodeIndex = LayoutRules.findNodeIndex(jalsaLio, nextObject);
                    boolean orderConflict = LayoutRules.hasOrderConflict((ShapeObject) nextObject);
                    // The clip item is built from the next node before editNode changes it. Kind 0
                    // is used when merging, 3 otherwise.
                    ClipItem clipItem = JalsaLioEditor.createClipItem(jalsaLioType, nextObject, true, this.mediator,
                            mergeNode ? 0 : 3, nodeIndex);
                    boolean edited = true;
                    if (mergeNode) {
                        edited = this.editNode(jalsaLio, nextObject, edit, orderConflict, object, true, true);
                    } else {
                        int direction = LayoutRules.getNodeDirection(jalsaLioType, nodeIndex);
                        JalsaLioData nextData = (JalsaLioData) nextObject.getDataByPointer();
                        this.updateCellLevels(doc, nextData.getStartPos(), nextData.getEndPos(), next.getLevel(), direction);
                        if (edited) {
                            this.mediator.getView().stopEdit(nextObject);
                        }
                    }
                    this.selectAndEdit(object, true);
                    if (edited) {
                        this.pasteClipItem(jalsaLioType, object, clipItem, LayoutRules.findNodeIndex(jalsaLio, object), level, 18);
                        LayoutRules.updateSequenceFlag((ShapeObject) object);
                    }
                } else if (pos != start || level != next.getLevel()) {
                    boolean mergeNode = level == 0 || !next.isFromStyle() || next.getSiblingCount() == 1;
                    int nodeIndex = LayoutRules.findNodeIndex(jalsaLio, nextObject);
                    boolean orderConflict = LayoutRules.hasOrderConflict((ShapeObject) nextObject);
                    // A deeper next node is always captured with kind 3, and here merging ignores
                    // the child count.
                    ClipItem clipItem = JalsaLioEditor.createClipItem(jalsaLioType, nextObject, true, this.mediator, 3, nodeIndex);
                    boolean edited = true;
                    if (mergeNode) {
                        edited = this.editNode(jalsaLio, nextObject, edit, orderConflict, object, true, true);
                    } else {
                        JalsaLioData nextData = (JalsaLioData) nextObject.getDataByPointer();
                        this.updateCellLevels(doc, nextData.getStartPos(), nextData.getEndPos(), next.getLevel(), -1);
                    }
                    this.selectAndEdit(object, true);
                    if (edited) {
                        this.pasteClipItem(jalsaLioType, object, clipItem, LayoutRules.findNodeIndex(jalsaLio, object), level, 26);
                        LayoutRules.updateSequenceFlag((ShapeObject) object);
                    }
                } else {
                    this.isApplicable(jalsaLio, object, edit);
                }
            }
        }
        return pos;
    }

}
