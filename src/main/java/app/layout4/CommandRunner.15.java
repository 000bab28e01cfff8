package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.clipboard.SelectionEvent;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.FtRangeAttr;
import app.comment2.CommentManager;
import app.comment2.JalsaLioItem;
import app.comment2.JalsaLioTextDialog;
import app.doc.util.RecordState;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.jalsalio.style.ConnectorPainter;
import app.macro.support.record.ActionLogger;
import app.richtext.core.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.style2.ObjectNode;
import sheet.edit.Action;
import sheet.edit.CompoundEdit;
import java.awt.Component;
import java.util.ArrayList;

/**
 * edit support for JalsaLio
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {
	public static boolean enabled = true;
	private IShapeMediator mediator;

	private ShapeSelectionHandler helper;


	protected static ShapeSelectionHandler sharedHelper;
	private AppContext2 app;

	private JalsaLioShape jalsaLio;

	private String newline = String.valueOf('\n');


	private ISolidObject target;

	private boolean pending, busy, changed;

	private JalsaLioRoot pendingState;

	/**
	 * Pastes clip text into JalsaLio nodes. A single non-empty line goes straight into the node at
	 * its selection start. Several lines are spread one per node, filling employee slots that have
	 * no JalsaLioData before new nodes are inserted.
	 */
	private void pasteText(JalsaLioItem item, JalsaLioShape canvas, BarcodeEditCommand undo,
            TextEditor editor, int action, String text, boolean isLast) {
    ISolidObject firstObj = null;

    //获取当前的界面
    ShapeView v = mediator.getView();

    boolean isJalsaLioEditing = v.isEditing() && v.getEditObject().isJalsaLio();

    if (isJalsaLioEditing) {
        firstObj = v.getEditObject();
    }else if (item != null) {
        firstObj = item.getShape();
        mediator.select(firstObj, true, false, true);
    }


    if (!isJalsaLioEditing && v != null && !v.isEditing() && firstObj != null)
        v.beginEdit(firstObj);

    int type = canvas.getJalsaLio_Type();
    String[] buf = splitLines(text);
    boolean toAppend = false;

    if (firstObj != null) {
        JalsaLioData sad = (JalsaLioData) firstObj.getDataByPointer();
        long buf_offset = sad.getStartOffset();
        long insertion_point = sad.getEditor().getSelectionStart();
        // toAppend is true when the caret sits one before the node's end offset and not at its
        // start. For example, with start 10 and end 16, caret 15 appends, while an empty node with
        // start 10 and end 11 and caret 10 does not.
        toAppend = insertion_point == sad.getEndOffset() - 1L && buf_offset != insertion_point;
        // The one-line fast path inserts at the selection start and collapses caret and anchor
        // behind the text, so caret 15 plus "abc" gives 18. It returns before any node is created
        // or laid out.
        if (buf.length == 1 && buf[0].length() > 0) {
            CellRef ref = editor.createCellRef();
            editor.insertFragment(insertion_point, buf[0], ref);
            editor.getCaret().setCaret(buf[0].length() + insertion_point);
            editor.getCaret().setAnchor(buf[0].length() + insertion_point);
            return;
        }
    }

    int id = firstObj == null ? 0 : LayoutRules.findNodeIndex(canvas, firstObj);
    ClipItem clipItem = null;
    ISolidObject newfirstObj = null;
    // Only for these layout types, and for 98 only when action is 0, are existing employee slots
    // reused before a new node is inserted.
    if (firstObj != null && (type == 113 ||
                             type == 115 ||
                             type == 105 ||
                             type == 98 && action == 0)) {
        ISolidObject[] emps = canvas.getEmployeeObjects();
        int len = emps.length;
        int using = 0;
        for (int j = 0; j < len; j++) {
            SolidContentInterface sd = emps[j].getDataByPointer();
            if (sd != null && sd instanceof JalsaLioData)
                using++;
        }

        // expected is at least 2 for type 98 and at least 4 otherwise. Type 105 steps through 1, 4
        // and 9: len 1 gives 1, len 3 gives 4, len 6 gives 9 and len 12 gives 12.
        int expected;
        if (type == 98)
            expected = Math.max(len, 2);
        else
            expected = Math.max(len, 4);
        if (type == 105)
            expected = Math.max(len, len > 4 ? 9 : len > 1 ? 4 : 1);
        if (using < expected) {
            // The first object's children are read before the clip paste so they can be given the
            // new slot's column as leader afterwards.
            ISolidObject[] old_array = firstObj.getEmployeeObjects();

            clipItem = JalsaLioEditor.createClipItem(type, firstObj, true, mediator, 5, id);
            beginTextEdit(emps[using], undo, false);
            newfirstObj = emps[using];
            int id1 = LayoutRules.findNodeIndex(canvas, emps[using]);
            pasteClipItem(type, emps[using], clipItem, id1, -1, 8);
            int oldCount = (old_array == null) ? 0 : old_array.length;
            // The old children take the new slot's column as leader, and their own columns are
            // kept so the second applyColumnLeaders call can use them.
            if (oldCount > 0) {
                int[] oldColumns = new int[oldCount];
                for (int j = 0; j < oldCount; j++) {
                    old_array[j].setLeader(emps[using].getColumnNumber());
                    oldColumns[j] = old_array[j].getColumnNumber();
                }
                applyColumnLeaders(undo, firstObj, null);
                applyColumnLeaders(undo, emps[using], oldColumns);
            }
        }
    }

    // No free slot was taken, so the lines that follow need newly inserted nodes.
    boolean invokeInsert = newfirstObj == null;
    // doLayout is false only while a multi-item paste that has not reached the last source node is
    // running (busy set and changed clear).
    boolean doLayout = !busy || changed;

    {
        if (invokeInsert) {
            boolean flags = false, action_f = false;
            if (firstObj == null)
                insertText("", undo, 1);
            else {
                clipItem = JalsaLioEditor.createClipItem(type, firstObj, true, mediator, 4, id);
                boolean test_ahead = false;
                DocumentModel doc = editor.getDocument();
                long caret_pos = editor.getCaret().getCaretPos();
                TextRun run_1 = doc.getRunAt(caret_pos);
                if (run_1 != null) {
                    long ret_pos = run_1.getEndPosition(doc);
                    // test_ahead means text still follows the caret inside its run. With a run
                    // ending at 20, caret 18 sets it, while caret 19 or 20 does not.
                    if (ret_pos != caret_pos && ret_pos != caret_pos + 1L)
                        test_ahead = true;
                }

                // action_f records that the formatting clip was already pasted here, so the paste
                // at the end of this block is skipped.
                if (isLast || toAppend) {
                    action_f = true;
                    insertNode(canvas, firstObj, undo);
                    pasteClipItem(type, firstObj, clipItem, id, -1, 4);
                } else if ((doLayout == false || test_ahead) && firstObj.isJalsaLio()) {
                    processObject(canvas, firstObj, !isLast && !toAppend,
                                  undo, 1);
                }
                flags = true;
            }

            // This relies on the insert above leaving at least one selected object, since element
            // 0 becomes the node that receives the first line.
            ISolidObject[] array = canvas.getSelectedObjects();
            firstObj = array[0];

            if (flags) {
                JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(canvas);
                int[] p = helper.findObjectPath(firstObj);
                LayoutRules.updateShapeAttributes(firstObj, 1, helper,
                                                  canvas.getEmployeeCount(), p[0],
                                                  p[1], p[2], mediator, undo);
            }
			
            if (!action_f) {
                pasteClipItem(type, array[0], clipItem, id, -1, 4);
            }
            
            mediator.select(firstObj, true, false, true);
        }

        // The first line is written even when it is empty, so the target node's text is always
        // replaced.
        if (buf != null && buf.length > 0 && buf[0] != null && buf[0].length() >= 0) {
            int level1 = LayoutRules.findNodeIndex(canvas, firstObj);
            replaceText(type, firstObj, buf[0], isLast, level1, -1);
        }

        boolean pasteClips = false;
        // Each further line goes into the next free slot for the reusing types, otherwise into a
        // node inserted after the current one.
        for (int idx = 1; idx < buf.length; idx++) {
            ISolidObject obj = null;
            clipItem = null;
            if (type == 113 ||
                type == 115 ||
                type == 105 ||
                type == 98 && action == 0) {
                ISolidObject[] emps = canvas.getEmployeeObjects();
                int len = emps.length;
                int using = 0;
                for (int j = 0; j < len; j++) {
                    SolidContentInterface sd = emps[j].getDataByPointer();
                    if (sd != null && sd instanceof JalsaLioData)
                        using++;
                }

                int expected;
                if (type == 98)
                    expected = Math.max(len, 2);
                else
                    expected = Math.max(len, 4);
                if (type == 105)
                    expected = Math.max(len, len > 4 ? 9 : len > 1 ? 4 : 1);
                if (using < expected) {
                    beginTextEdit(emps[using], undo, false);
                    obj = emps[using];
                    if (pasteClips) {
                        int id1 = LayoutRules.findNodeIndex(canvas, emps[using]);
                        pasteClipItem(type, emps[using], clipItem, id1, -1, invokeInsert ? 4 : 8);

                        ISolidObject[] old_array = firstObj.getEmployeeObjects();
                        int oldCount = old_array.length;
                        if (oldCount > 0) {
                            int[] oldColumns = new int[oldCount];
                            for (int j = 0; j < oldCount; j++) {
                                old_array[j].setLeader(emps[using].getColumnNumber());
                                oldColumns[j] = old_array[j].getColumnNumber();
                            }

                            applyColumnLeaders(undo, firstObj, null);
                            applyColumnLeaders(undo, emps[using], oldColumns);
                        }
                    }

                    // firstObj advances so the next line lands after this node.
                    firstObj = emps[using];
                }
            }

            invokeInsert = obj == null;

            if (invokeInsert) {
                int id1 = LayoutRules.findNodeIndex(canvas, firstObj);
                if (pasteClips) {
                    clipItem = JalsaLioEditor.createClipItem(type, firstObj, true, mediator, 4, id1);
                }

                if (pasteClips) {
                    processObject(canvas, firstObj, pasteClips, undo,
                                  1);
                } else {
                    insertNode(canvas, firstObj, undo);
                    LayoutRules.refreshEmployees(canvas, undo, mediator, this, false);
                }

                ISolidObject[] array = canvas.getSelectedObjects();
                if (pasteClips) {
                    pasteClipItem(type, array[0], clipItem, id1, -1, invokeInsert ? 4 : 8);
                }

                firstObj = array[0];
            }

            if (buf[idx] != null) {
                int level1 = LayoutRules.findNodeIndex(canvas, firstObj);
                replaceText(type, firstObj, buf[idx], true, level1, -1);
            }
        }

        // The last node that was created is selected and opened for editing, so the caret ends in
        // the final pasted line.
        if (invokeInsert) {
            mediator.select(firstObj, true, false, true);
            mediator.getView().beginEdit(firstObj);
        }
    }
}


    /**
     * Replaces the selected JalsaLio text with the clip content. Every structural and text change
     * is gathered into one compound undo.
     */
    private void pasteClipItems(ArrayList selectedItems, String text, boolean useText,
                                boolean tag, ClipItem olditem) {
        if (selectedItems == null) {
            return;
        }
        ISolidObject obj = mediator.getCurrentCanvas();
        // When the current canvas is not JalsaLio, the selected JalsaLio node is used instead.
        // Without either, nothing is pasted.
        if (obj == null || !obj.isJalsaLio()) {
            if ((obj = JalsaLioLayout2.findSelectedJalsaLioNode(mediator)) == null) {
                return;
            }
        }
        JalsaLioShape canvas = (JalsaLioShape) obj;
        ISolidObject[] selects = canvas.getSelectedObjects();
        ISolidObject[] orig_objs = canvas.getObjects();
        if (selects == null)
            selects = new ISolidObject[] { canvas };
        setJalsaLio(canvas);
        // A single pending-copy item only clears its parent node and returns without recording an
        // undo.
        if (selectedItems.size() == 1 && ((JalsaLioItem) selectedItems.get(0)).isPendingCopy())
        {
            this.clearNode(canvas, ((JalsaLioItem) selectedItems.get(0)).getParentShape());
            return;
        }
        // With selection mode 2 and several items, editing moves to the first item's shape.
        // dirtyFlags 1 then changes the append test and the range trimmed further down.
        if (app.selectionMode == 2 && selectedItems.size() > 1) {
            ISolidObject secondobject = null;
            if (selectedItems.get(0) instanceof JalsaLioItem &&
                    (secondobject = ((JalsaLioItem) selectedItems.get(0)).getShape()) != null) {
                mediator.select(secondobject, true);
                mediator.getView().beginEdit(secondobject);
                CommentManager.dirtyFlags = 1;
            }
        }
        // When the clip's text is empty but its toString is not, toString is used as the text.
        String stringStr = ObjectNode.textOf(olditem);
        String str = olditem.toString();
        if (stringStr != null && stringStr.equals("") && str != null && !str.equals(""))
            stringStr = str;
        // Image data is used only when neither text source is present.
        Object img_data = olditem.getData(ClipItem.IMAGE_DATAFLAVOR);
        BarcodeEditCommand undo = new BarcodeEditCommand(mediator, selects, null, true);
        ISolidObject[] direct_child = canvas.getDirectChild();
        // The direct children are snapshotted before anything changes so that undo can restore the
        // node structure.
        undo.addEdit(new ShapeSnapshot(mediator, direct_child, 10, true));
        CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (info != null)
            info.setStage(2);
        TextEditor editor = getActiveEditContext();

        DocumentModel doc = editor.getDocument();
        this.pendingState = canvas.getOrCreateHelper(this.mediator).getRootNode();
        LayoutRules.assignNodeFlags(canvas);
        CellFormat fmt = doc.getCellFormat();
        // Each target row is read as [2] node shape, [3] compared start, [4] old end offset, [5]
        // start offset and [6] end offset. At least one row is required.
        ArrayList<Object[]> targets = collectCellObjects(canvas, selectedItems, true);
        int n_nodes = targets.size();
        Object[] frst_struct = targets.get(0);
        long r_offset = (Long) frst_struct[5];
        long r_endpos = (Long) frst_struct[6];
        long old_r_endpos = (Long) frst_struct[4];
        TextRun run0 = doc.getRunAt(r_offset);
        Object[] lst_struct = null;
        if (n_nodes > 1) {
            lst_struct = targets.get(n_nodes - 1);
        }
        // && binds tighter than ||. Append holds for a non-empty range that starts at [3] and
        // reaches at least old end minus 1 outside dirtyFlags mode 1. It also holds for an empty
        // range when several nodes are targeted or the run is at level 1 and not dirty.
        boolean append = r_offset != r_endpos && r_offset == (Long) frst_struct[3] &&
                CommentManager.dirtyFlags != 1
                && r_endpos > old_r_endpos - 1L
                || r_offset == r_endpos &&
                (n_nodes > 1 ||
                        fmt.getLevelE(run0) == 1 && !((FtRangeAttr) run0).isDirty());

        // The simple path applies when appending explicit text from one item: the old text is
        // deleted and the new text is inserted.
        boolean single_ = append && selectedItems.size() == 1 && text != null;
        boolean isLast = ((JalsaLioItem) selectedItems.get(selectedItems.size() - 1)).getSource().getNextNode() == null;
        this.busy = !isLast;
        this.changed = selectedItems.size() == 1;
        if (!single_) {
            boolean append_ = lst_struct != null;
            if (append_) {
                long r_offset_ = (Long) lst_struct[5],
                        r_endpos_ = (Long) lst_struct[6],
                        old_r_endpos_ = (Long) lst_struct[4];
                // The last node keeps its text when its range starts at [3] and reaches old end
                // minus 1, or is empty in a multi-node selection. Otherwise its selected part is
                // removed.
                append_ = r_offset_ == (Long) lst_struct[3] &&
                        r_endpos_ >= old_r_endpos_ - 1L ||
                        r_offset_ == r_endpos_ && n_nodes > 1;
            }

            if (lst_struct != null && !append_) {
                doc.removeRange((Long) lst_struct[5], (Long) lst_struct[6] - (Long) lst_struct[5]);
            }
            if (lst_struct != null && append_) {
                ISolidObject sle = (ISolidObject) targets.get(n_nodes - 1)[2];
                this.isApplicable(canvas, sle, undo);
            }

            // Only the middle targets are handled here. Index 0 and the last index are handled
            // separately.
            for (int idx = n_nodes - 2; idx >= 1; idx--) {
                this.isApplicable(canvas, (ISolidObject) targets.get(idx)[2], undo);
            }
            ISolidObject editTarget;
            if (append) {
                if (text == null && stringStr == null) {
                    this.isApplicable(canvas, (ISolidObject) targets.get(0)[2], undo);
                } else {
                    // The removal stops one before the old end, so the node's final position
                    // survives. Start 10 and old end 16 removes 5 characters.
                    doc.removeRange(r_offset, old_r_endpos - 1L - r_offset);
                    selectAndEdit((ISolidObject) targets.get(0)[2], false);
                }
            } else {
                if (r_offset == r_endpos) {
                    editTarget = (ISolidObject) targets.get(0)[2];
                    this.adjustTextRange(canvas, editTarget, r_offset, r_endpos, old_r_endpos,
                            ((JalsaLioItem) selectedItems.get(0)).getSource(), undo, tag, -1);
                } else {
                    editTarget = (ISolidObject) targets.get(0)[2];
                    int selId = LayoutRules.findNodeIndex(canvas, editTarget);
                    int selIdFinal = LayoutRules.getNodeDirection(canvas.getJalsaLio_Type(), selId);
                    // The level is read before removeRange, because the run at r_offset changes
                    // afterwards.
                    int selLevel = doc.getCellFormat().getLevelF(run0);
                    // The range excludes the trailing position: 10 to 16 gives 5. In dirtyFlags
                    // mode 1, one more character is kept when the selection ends exactly at a run
                    // end.
                    long range = r_endpos - r_offset - 1L;
                    long sel_end = editor.getSelectionEnd();
                    if (CommentManager.dirtyFlags == 1) {
                        TextRun run = doc.getRunAt(sel_end - 1L);
                        if (run != null && run.getEndPosition(doc) == sel_end
                                && range > 0L)
                            range -= 1L;
                    }
                    doc.removeRange(r_offset, range);
                    // adjustTextRange runs between these paired setRendering calls, and it may
                    // move r_offset.
                    this.setRendering(true);
                    r_offset = this.adjustTextRange(canvas, editTarget, r_offset, -1L,
                            old_r_endpos - range,
                            ((JalsaLioItem) selectedItems.get(0)).getSource(),
                            undo, tag, 0);
                    this.setRendering(false);
                    this.updateCellLevels(doc, r_offset, old_r_endpos - range, selLevel, selIdFinal);
                    this.selectAndEdit(editTarget, true);
                }
                // After a non-append edit, pasteText never treats the paste as being at the end.
                isLast = false;
            }
            editor.getCaret().restoreCaret(r_offset);
            this.invokeWithArgs(12, true);
        } else {
            doc.removeRange(r_offset, old_r_endpos - 1L - r_offset);
            editor.getCaret().restoreCaret(r_offset);
            isLast = false;
        }
        // Explicit text takes precedence over clip text. The caret moves on from its previous
        // position by the text length, so 10 plus "abc" gives 13.
        if (text != null) {
            long caret_pos = editor.getCaret().getCaretPos();
            editor.insertFragment(r_offset, text, editor.createCellRef());
            caret_pos += text.length();
            editor.getCaret().restoreCaret(caret_pos);
            this.invokeWithArgs(12, true);
        } else if (stringStr != null) {
            // For a run level above 0 the text goes to the editor directly. Otherwise pasteText
            // splits it across nodes.
            boolean rich = fmt.getLevelF(run0) > 0;
            if (rich) {
                SelectionUtil.applyTextWithOptions(stringStr, editor, true, false);
            } else {
                JalsaLioTextDialog smd = (JalsaLioTextDialog) app.getHandlerPair().getSecondary();
                ArrayList col = smd.collectSelection();
                JalsaLioItem currentItem = col == null ? null : ((JalsaLioItem) col.get(0));
                this.pasteText(currentItem, canvas, undo, editor, currentItem == null ? 0 : currentItem.getSource().getSourceType(), stringStr, isLast);
            }
        }

        // Layout is finished before the image fill so that the fill reaches the final selection.
        finishLayout(canvas, mediator);
        if (text == null && stringStr == null && img_data != null)
        {
            selects = canvas.getSelectedObjects();
            LayoutRules.pasteFillToObjects(editor, mediator, img_data, selects, this, null,
                    undo);
        }
        if (this.pendingState != null)
            this.pendingState.clearIfEmpty();
        // This order is kept: alternate objects, dispatch, edit request, pending undo, finish. The
        // undo and state events are fired only after finish.
        undo.setAltObjects(mediator.getSelectedObjects());
        this.dispatchAdd(canvas, mediator);
        sendEditRequest(mediator, orig_objs, 0, undo);
        LayoutRules.appendPendingUndo(undo, info);
        undo.finish();
        mediator.getModel().fireUndoableEditUpdate(undo, "粘贴");
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), canvas));
        invokeWithArgs(12, true);
    }

    /**
     * Handles a tab inside a node. It returns false when the caret is off the node start and the
     * run level is negative. Promotion or resizing returns true. Otherwise, when executing, a tab
     * character is inserted and false is returned.
     */
    public boolean tryPasteAsTable(JalsaLioShape canvas, ISolidObject focus, boolean execute) {
        SolidContentInterface sd = focus.getDataByPointer();
        if (sd instanceof JalsaLioData) {
            JalsaLioData nodePayload = (JalsaLioData) sd;
            TextEditor editor = nodePayload.getEditor();

            DocumentModel doc = editor.getDocument();
            long startOffset = nodePayload.getStartOffset();
            long caretPos = editor.getSelectionStart();
            TextRun run0 = doc.getRunAt(caretPos);
            if (startOffset != caretPos && doc.getCellFormat().getLevelF(run0) < 0)
                return false;
            if (execute) {
                if (applyPromote(mediator, canvas, new ISolidObject[] { focus },
                        true, true))
                    return true;
            } else {
                if (canResize(mediator, canvas, new ISolidObject[] { focus },
                             true))
                    return true;
            }

            if (execute) {
                // The document lock is lifted only for the tab insert and then restored to its
                // earlier value.
                boolean lock = doc.isLocked();
                doc.setLocked(false);
                SelectionUtil.applyTextWithFlag("\t", editor, true);
                doc.setLocked(lock);

                editor.setUndoName("插入制表符");

                // The insert is logged only while a macro is being recorded.
                if (RecordState.isRecording(editor))
                    ActionLogger.logInsert(editor);
            }
        }
        return false;
    }

    /**
     * Reuses the index cached at attribute (1, 8) only while attribute 52 still has a value at
     * that index. Otherwise a new one is created and cached there.
     */
    protected static int cachedTableIndex(DocumentModel doc) {
        Object row = CellHelper.getValueAt(doc.getAttributes(), 1, 8);
        if (row != null) {
            int index = (Integer) row;
            Object value = CellHelper.getValueAt(doc.getAttributes(), 52, index);
            if (value != null) {
                return index;
            }
        }
        int newIndex = JalsaLioLayout2.ensureNodeText(doc, -1, null, false);
        CellHelper.setValue(doc, doc.getAttributes(), 1, 8, newIndex);
        return newIndex;
    }

    /**
     * Caches the current canvas on first use. The editing node's editor is preferred over the
     * helper's editor. Returns null when there is no canvas.
     */
    private TextEditor getActiveEditContext() {
        if (this.jalsaLio == null)
            jalsaLio = (JalsaLioShape) mediator.getCurrentCanvas();
        if (jalsaLio == null)
            return null;

        TextEditor editor = getEditingContext();
        if (editor == null) {
            editor = this.jalsaLio.getOrCreateHelper(this.mediator).getTextEditor();
        }
        return editor;
    }



    /**
     * Returns null unless the view is editing an object whose data is JalsaLioData.
     */
    private TextEditor getEditingContext() {
        ShapeView view = mediator.getView();
        if (view != null) {
            ISolidObject o = view.getEditObject();
            if ( o != null && view.isEditing() ) {
                SolidContentInterface sif = o.getDataByPointer();
                if (sif instanceof JalsaLioData) {
                    return ((JalsaLioData) sif).getEditor();
                }
            }
        }
        return null;
    }



    /**
     * The snapshot is added before the picture fill so undo restores the children. When no fill is
     * produced, the method returns without firing the undo.
     */
    public void insertPicture(ISolidObject obj, IShapeMediator mediator) {
        if (obj != null) {
            mediator.select(obj, true, true, true);
            ISolidObject[] selects = new ISolidObject[] {obj};
            JalsaLioShape canvas1 = (JalsaLioShape) mediator.getCurrentCanvas();
            CompoundEdit undo = new BarcodeEditCommand(mediator, selects, new ISolidObject[] { canvas1 }, true);
            if (canvas1 != null) {
                ISolidObject[] direct_child = canvas1.getObjects();
                if (direct_child != null) {
                    undo.addEdit(new ShapeSnapshot(mediator, direct_child, 10, true));
                }
            }
            Action picFill = LayoutRules.insertPictureFill(mediator, obj);
            if (picFill == null)
                return;
            selects = mediator.getSelectedObjects();
            ((BarcodeEditCommand) undo).setAltObjects(selects);
            boolean x = ConnectorPainter.hasColorSettings(canvas1);
            ConnectorPainter.refreshJalsaLioColors(mediator, canvas1, x, false);
            undo.addEdit(picFill);
            undo.finish();
            mediator.fireChangeEvent(obj);
            mediator.fireUndoableEditUpdate(undo, "插入图片");
             invokeWithArgs(12, null);
             invokeWithArgs(14, null);
        }
    }
    /**
     * -1 means no column and is skipped, and duplicate values are not added.
     */
    private void addUniqueColumn(ArrayList target, int columns) {
        if (columns == -1)
            return;
        if (target.size() < 0 || target.indexOf(columns) < 0)
            target.add(columns);
    }


    /**
     * An item can add both its parent's column and its own index.
     */
    private void collectColumnNumbers(ArrayList target, JalsaLioItem item) {
        if (item.isPendingCopy())
            addUniqueColumn(target, item.getParentShape().getColumnNumber());
        if (item.hasOwnData())
            addUniqueColumn(target, item.getIndex());

    }

    /**
     * Always returns null, and unknown ids are ignored.
     */
    @Override
    public Object invokeWithArgs(int action_id, Object ... arguments) {
        ShapeHandlerPair pair = app.getHandlerPair();
        switch (action_id) {
            case 0:
                pair.dispatch(this, action_id, true, arguments);
                break;
            case 1:
            case 3:
            case 13:
                pair.dispatch(this, action_id, true, arguments);
                break;
            case 12:
                {
                    setDirty(true);
                    // Only a leading true asks for the editor text to be re-sent as event 0.
                    boolean isMeal = arguments != null  && arguments[0] instanceof Boolean ? ((Boolean) arguments[0]).booleanValue() : false;
					// Event 16 is dispatched before 12 itself.
					invokeWithArgs(16, true);
					
                    pair.dispatch(this, action_id, false, arguments);

                    if (isMeal) {
                        // The mediator is refreshed from the context before the editor lookup.
                        this.mediator = app.getMediator();
                        TextEditor editor = getEditingContext();
                        if (editor == null)
                            editor = mediator.getWord();
                        invokeWithArgs(0, new Object[] {editor == null ? null : editor.getText()});
                    }
                    break;
                }
            case 14:
            case 16:
                {
                    pair.dispatch(this, action_id, false, arguments);
                    break;
                }
            default:
                break;
        }
        return null;
    }

    @Override
    public Component getComponent() {
        if (mediator != null && mediator.getView() != null)
            return mediator.getView().getEditor();
        return null;
    }


	/**
	 * Forward all events if the dialog exists.
	 */
    public static void fireEvent(AppContext2 app, int eventId, Object data) {
        fireEventFiltered(app, eventId, data, false, true);
    }


	/**
	 * Forward filtered events if the dialog exists.
	 */
    public static void fireEventFiltered(AppContext2 app, int eventId, Object data,
            boolean filterRequired, boolean checkBusy) {
        boolean valid = app.getOptions().isFeatureOn(902);
        if (!valid || JalsaLioTextDialog.current == null)
            return;
        if (eventId == 12
                && app.getHandlerPair().isSecondaryActive())
            app.getHandlerPair().reset();
        if (filterRequired && app.getHandlerPair().isSecondaryActive())
            return;
        if (checkBusy && app.getHandlerPair().isBusy())
            return;
        ShapeController smd = (ShapeController) app
                .getMediator();
        if (smd == null || smd.isEditingBlocked())
            return;
        getInstance(app).invokeWithArgs(eventId, data);
    }
}
