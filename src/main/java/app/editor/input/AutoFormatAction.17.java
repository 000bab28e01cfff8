package app.editor.input;

import application.IApplication;

import app.chart.data.ChartObject;
import app.doc.util.EditorHelper;
import app.doc.util.PendingState;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.part.link.LinkRemover;
import app.preview.PreviewController;
import app.ui.paragraph.RulerController;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.editor.part.shape.ShapeMouseHandler;
import g.a9.a.menu.ScrollViewport;
import app.view.ZoomView;
import app.shape.JalsaLioShape;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import app.table.macro.log.ActionLogger;
import app.text.api.controller.CaretState;
import app.text.api.controller.DocumentController;
import app.text.api.model.DocumentModel;
import app.text.api.model.TextRun;
import emo.chart.control.ChartControl;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.DocumentFrame;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import javax.swing.Timer;

import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {
    
    private AppContext2 application;
    protected TextEditor target;
    protected int commandId;
    
    private Timer timer;
    
    private long lastPosition;

    /**
     * Handles one activation by undoing the most specific active state and returning. The checks
     * run in a fixed order, so a dialog state, ruler popup, mode flag or table selection is
     * cleared before any shape, note or full-screen handling.
     */
    protected void performAction2(TextEditor editor) {
        final AppContext2 app = application;
        // Without an application context there is nothing to act on.
        if( app==null ){
            return;
        }
        if(app.getDialogState().mode == 2) {
            app.getDialogState().setPendingTarget(null);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(editor instanceof ZoomView){
            return;
        }
        // Every branch below casts editor to DocumentPane, and a ZoomView returns before this
        // point.
        PreviewController.cancel((DocumentPane)editor, false);
        EditorHelper.getDialogs().closeAll();
        EditorHelper.releaseDrawingService();
        TextEditor docHistory = EditorHelper.getOwnerEditor(editor);
        if(BorderResolver.canEdit(editor, editor.getLayoutContext().getRoot().getStyle().getIndex())) {
            BorderResolver.resetView(editor);
            editor.refreshView();
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(editor instanceof DocumentPane) {
            RulerController dp = ((DocumentPane)editor).getPopupHelper();
            if(dp.visible) {
                dp.close();
                return;
            }
        }
        final ActionManager actionManager = app.getActionManager();
        // Only the first enabled and selected mode is cleared per call.
        if(actionManager.isEnabled3(321) && actionManager.isSelected(321)){
            editor.getStyleState().setInsertMode(false);
            editor.refreshView();
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(actionManager.isEnabled3(288) && actionManager.isSelected(288)){
            editor.getStyleState().setLineMode(0);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        final int ems = editor.getEditMode();
        // Leaving table selection re-enables the commands that were disabled while it was active.
        if(PGTableUtil.isTableSelection(ems)){
            PGTableUtil.setTableSelected(editor, false);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            actionManager.setEnabled3(1130, true);
            actionManager.setEnabled3(1124, true);
            actionManager.setEnabled3(1125, true);
            actionManager.setEnabled3(1126, true);
            actionManager.setEnabled3(1127, true);
            actionManager.setEnabled3(1128, true);
            actionManager.setEnabled3(1129, true);
            actionManager.setEnabled3(1131, true);
            return;
        }
        IShapeMediator sm = SelectionUtil.getShapeMediator(editor);
        final ISolidObject[] selected = sm.getSelectedObjects();
        // A selected flag 81 with no selected object is turned off together with its toolbar, and
        // nothing else happens in this call.
        if(actionManager.isSelected(81) && (selected==null || selected[0]==null)){
            actionManager.setSelectedFlag(81, false);
            app.toolbars.setVisible(35, false);
            editor.getCommandRouter().toggleFlag(editor, false);
            return;
        }
        PendingState pendingState = editor.getLayoutContext().getPendingState();
        // A pending layout operation is stopped and committed before any selection change, so it
        // does not act on the new state.
        if(pendingState.isActive()){
            pendingState.setActive(false);
            SelectionUtil.getTimerHolder(editor).getTimer().getHandle().getTask().stop();
            pendingState.setPaused(false);
            pendingState.commit();
            editor.refreshView();
        }
        // The checks on selected[0] are not reached when the array is empty only because of the
        // length test before them.
        if(selected == null || selected.length!=1 || !(selected[0].getDataByPointer() instanceof TextContent)){
            ((DocumentPane)editor).hideLayoutButton();
            
            if(selected != null && selected[0]!= null && selected[0].isChartType()){
                ((DocumentPane)editor).hidePopups();
            }
            if(selected != null && selected[0]!= null && selected[0].isChartType()){
                ((DocumentPane)editor).hidePopups();
                if(selected[0].getDataByPointer() instanceof ChartObject){
                    ChartObject obj = (ChartObject)selected[0].getDataByPointer();
                    ChartControl chart = obj.getControl();
                    // Charts are only deselected when the fill mode is 0.
                    if(null!=chart&& null != chart && chart.getFillMode() == 0){
                        sm.deSelectAll();
                    }
                }
            }
        }
        final DocumentModel doc = editor.getModel();
        final CommentSorter commentSorter = (CommentSorter)doc.getElement(3);
        final ISolidObject hitNoteForClick = commentSorter.findNoteAt(editor);
        // A click on a comment note ends shape editing and puts the caret at the comment's end in
        // the owning editor.
        if(hitNoteForClick!=null){
            if(sm.getView().isEditing()){
                if(selected != null){
                    sm.deSelectAll();
                }
                sm.stopAll();
                EditorHelper.getNavigationService().push(docHistory);
                editor.getCaretState().resetState();
                final long off = doc.getOffset(hitNoteForClick.getWpCommentEnd());
                docHistory.getCaretState().setCaretAt(off, false);
            }
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(selected != null){
            // With cell alignment 2 the selected-shape branch is skipped, and the method falls
            // through without returning.
            if(EditorHelper.getCellAlignment(doc) != 2) {
                final boolean inLine = EditorHelper.isSpecialMarker(ShapeLayoutUtil.getPositionOf(doc, selected[0]));
                
                // Inline shapes and shapes not being edited take the else branch, which places the
                // caret next to the shape.
                if(!inLine && sm.getView().isEditing()){
                    boolean forwarding = false;
                    ISolidObject editTarget = sm.getView().getEditObject();
                    if(editTarget != null){
                        Object parent = editTarget.getParentObject();
                        // Editing a child of a group moves the caret to the group's position
                        // instead of just stopping the edit.
                        forwarding = parent instanceof ISolidObject && ((ISolidObject)parent).isGroup();
                        
                    }
                    if(forwarding){
                        sm.deSelectAll();
                        docHistory.getCaretState().setSelecting(true);
                        final long absPos = SelectionUtil.getSelectionOffset(doc, selected);
                        docHistory.getCaretState().setCaret(ShapeLayoutUtil.findNearestPosition(doc, absPos));
                        docHistory.refreshDisplay();
                    }else{
                        sm.stopAll();
                        
                        if(EditorHelper.getCellAlignment(doc) == 6
                                || EditorHelper.getCellAlignment(doc) == 4){
                            if(selected[0].getParentObject() instanceof JalsaLioShape){
                                sm.deSelect(selected[0]);
                            }
                        }
                        EditorHelper.getNavigationService().push(docHistory);
                        editor.getCaretState().resetState();
                    }
                }
                else{
                    
                    ShapeMouseHandler mouseHandler = (ShapeMouseHandler)((OleObjectEditor)sm.getView()).getMouseHandler();
                    // A pending selection on the mouse handler skips the deselect and cursor
                    // reset, but the caret is still moved.
                    if(!mouseHandler.isSelectionPending()){
                        if(mouseHandler.isDragging()){
                            mouseHandler.setDragging(false);
                        }else{
                            if(selected[0] != null){
                                long offset = editor.getModel().getOffset(selected[0].getPositionID());
                                float scale = editor.getScale();
                                final Anchor markAt = LayoutUtils.findAnchor(editor, offset, false);
                                if(markAt!=null){
                                    // The anchor is in unscaled layout units, so it is multiplied
                                    // by the editor scale to get view coordinates.
                                    Point2D.Float lastPoint = new Point2D.Float(markAt.getX()*scale,markAt.getY()*scale);
                                    ((OleObjectEditor)sm.getView()).setViewLocation(lastPoint);
                                }
                            }
                            sm.getView().setCursor(Cursor.getDefaultCursor());
                            sm.deSelectAll();
                            docHistory.getCaretState().setSelecting(true);
                        }
                        
                        final long off = SelectionUtil.getSelectionOffset(doc, selected);
                        boolean tips = editor.mainControl.getSettings().isAutoFormat();
                        // The tooltip setting is turned on only around the caret move and turned
                        // off again afterwards.
                        if(tips)
                            editor.setTooltipEnabled(true);
                        docHistory.getCaretState().setCaret(ShapeLayoutUtil.findNearestPosition(doc, off));
                        final long caret = editor.getCaretState().getCaret();
                        SdtController sdtStore = ContentControls.getFormStore(doc);
                        ShapeElement annotation =sdtStore==null? null:sdtStore.getControlAt(caret, true);
                        boolean forwarding = false;
                        // When the caret lands in a form control of type 3, the shape is
                        // deselected in the view.
                        if(annotation!=null && annotation.getType()==3){
                            forwarding = true;
                        }
                        if(forwarding){
                            selected[0].setSelected(sm.getView(), false);
                        }
                        if(tips)
                            editor.setTooltipEnabled(false);
                        docHistory.refreshDisplay();
                    }
                    
                }
                if(EditorHelper.isInputAllowed(editor) )
                    ActionLogger.logEdit(editor);
                return;
            }
        }
        else{
            // Flag 84 ends full screen, or, in a DocumentFrame, re-applies the level at the root
            // of the parent view.
            if(actionManager.isSelected(84)){
                if(!(app.getCurrentDocument() instanceof DocumentFrame)){
                    if(app.getSettings().isWordMode()){
                        AbstractApplication wordApplication = ApplicationFactory.getWordApp(app);
                        wordApplication.setFullScreenVisible(wordApplication.getFullScreentType(), false);
                    }
                    else{
                        IApplication pgApp = application.ApplicationFactory.getApplication(app);
                        pgApp.setFullScreenVisible(pgApp.getFullScreentType(), false);
                    }
                    return;
                }
                editor.getCommandRouter().applyLevel(editor, EditorHelper.getParentDocView(editor).getRoot(), false);
                return;
            }
            
            int mode = app.getDialogState().mode;
            if(mode!=0){
                app.getDialogState().setPendingTarget(null);
                if(EditorHelper.isInputAllowed(editor) )
                    ActionLogger.logEdit(editor);
                return;
            }
            // In zone type 25, a link at the caret is removed first. Otherwise a first press
            // requests a repaint and a second press applies the cursor position.
            if(editor.getZoneType() == 25){
                
                if(LinkRemover.findLinkAt(editor)!=null){
                    LinkRemover.removeLink(editor);
                    editor.getCaretState().setCaret(editor.getCaretState().getAnchor());
                    if(!editor.isRepaintNeeded())
                        editor.setRepaintNeeded(true);
                    return;
                }else{
                    
                    if(!editor.isRepaintNeeded()){
                        editor.setRepaintNeeded(true);
                        editor.repaintRect(editor.getVisibleRect());
                        
                    }
                    else{
                        editor.getCommandRouter().applyPosition(editor, editor.getCursorInfo().getPosition());
                    }
                }
                return;
            }
            // Full-screen mode ends through the word application or the general application,
            // depending on the word-mode setting.
            if(!(app.getCurrentDocument() instanceof DocumentFrame)){
                if(app.getSettings().isWordMode()){
                    AbstractApplication wordApplication = ApplicationFactory.getWordApp(app);
                    wordApplication.setFullScreenVisible(wordApplication.getFullScreentType(), false);
                }
                else{
                    IApplication pgApp = application.ApplicationFactory.getApplication(app);
                    pgApp.setFullScreenVisible(pgApp.getFullScreentType(), false);
                }
                return;
            }
        }
    }
    
    /**
     * Moves the selection start by n units of the kind given by dir while keeping the old end as
     * the anchor. A negative n moves backward, and n = 0 leaves the caret at the start. If target
     * is null, the active editor is used.
     */
    public void moveSelection(int dir, int n){
        TextEditor editor = target;
        if(target == null)
            editor = EditorHelper.getActiveEditor(application);
        int abs = Math.abs(n);
        
        int k;
        long caret, anchor, tempAnchor;
        switch (dir){
            case 0:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(tempAnchor);
                if(n >= 0){
                    moveHome(editor);
                    for(k = 0; k < abs; k++) {
                        moveRight2(editor);
                    }
                } else {
                    commandId = 36;
                    dispatchCommand(null, editor);
                    // If the first backward command already moved the caret off the selection
                    // start, that move counts as one of the n steps, so the loop runs abs - count
                    // times.
                    int count = tempAnchor == editor.getCaretState().getCaret() ?  0 : 1;
                    commandId = 38;
                    for(int j = 0; j < abs - count; j++) {
                        dispatchCommand(null, editor);
                    }
                    
                }
                // The selection is only re-extended when the new start is still before the old
                // end; otherwise the caret is left where the move put it.
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.setSelection(caret, anchor);
                break;
            case 1:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(tempAnchor);
                if(n >= 0) {
                    // Only runs the three-step meet check: when the sentence search returns the
                    // same position as the previous step, the step is not counted once (k is
                    // decremented) and meet records that this has already happened.
                    for(k = 0; k < abs; k++)
                        moveRight(editor);
                } else {
                    for(k = 0; k < abs; k++)
                        moveLeft(editor);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.setSelection(caret, anchor);
                break;
            case 2:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(tempAnchor);
                for(k = 0; k < abs; k++){
                    // Passes key codes 39 and 37 (the right and left arrows in
                    // java.awt.event.KeyEvent) to choose the direction.
                    moveHorizontally(editor, n>=0?39:37, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.setSelection(caret, anchor);
                break;
            case 3:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                long previous = tempAnchor;
                editor.getCaretState().setCaret(tempAnchor);
                boolean lastFill = false;
                boolean meet = false;
                for(k = 0; k < abs; k++){
                    if(n >= 0){
                        tempAnchor = DocumentViewUtils.findSentenceEnd(editor, tempAnchor);
                        if(previous == tempAnchor && meet){
                            --k;
                            meet = true;
                        } else if(previous != tempAnchor)
                            meet = false;
                        // Steps one past a sentence end that is still inside its line, so the next
                        // search starts in the following sentence. lastFill records whether the
                        // final step did this, so the extra position can be taken back after the
                        // loop.
                        if(tempAnchor < editor.getModel().getLineEnd(tempAnchor)){
                            lastFill = true;
                            tempAnchor ++;
                        } else {
                            lastFill = false;
                        }
                    } else {
                        tempAnchor = DocumentViewUtils.findSentenceBoundary(editor, tempAnchor);
                        if(previous == tempAnchor && meet){
                            --k;
                            meet = true;
                        } else  if(previous != tempAnchor)
                            meet = false;
                        previous = tempAnchor;
                        // For the backward walk, steps one before a boundary that is not at the
                        // line start, so the next search does not return the same boundary.
                        if(tempAnchor > editor.getModel().getLineStart(tempAnchor)){
                            lastFill = true;
                            tempAnchor --;
                        } else {
                            lastFill = false;
                        }
                    }
                }
                // Takes back the one-position step made on the last pass. For example, an end
                // found at 40 becomes 41 inside the loop and is returned to 40 here.
                if(abs > 0 && lastFill){
                    if(n >= 0)
                        tempAnchor --;
                    else tempAnchor ++;
                }
                // A result before the old selection end keeps that end as the anchor; otherwise
                // the selection collapses to a caret at the result.
                if(tempAnchor < anchor)
                    editor.setSelection(tempAnchor, anchor);
                else editor.getCaretState().setCaret(tempAnchor);
                break;
            case 4:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(tempAnchor);
                for(k = 0; k < abs; k++){
                    // Passes key codes 40 and 38 (down and up) to choose the direction.
                    moveVertically(editor, n>=0?40:38, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.setSelection(caret, anchor);
                break;
            case 5:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(tempAnchor);
                for(k = 0; k < abs; k++){
                    moveCaret2(editor, n, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.setSelection(caret, anchor);
                break;
            case 6:
                caret = editor.getCaretState().getCaret();
                // Works on the position just before the caret; a caret at 0 gives -1.
                BorderResolver.applyAt(editor.getModel(), caret - 1);
                break;
            default:
                break;
        }
    }
    
    // Moves the caret to the start (dir < 0) or the end of the text run at the selection.
    private void moveCaret2(TextEditor editor, int dir, boolean forwarding){
        // The flag is set for the whole move and cleared at the end; an exception in between would
        // leave it set.
        ScrollViewport.updating = true;
        DocumentModel doc = editor.getModel();
        final CaretState docHistory = editor.getCaretState();
        long lastCaret = docHistory.getCaret();
        long tempAnchor = docHistory.getAnchor();
        long[] extent = editor.getRanges();
        if(dir < 0){
            long begin = lastCaret;
            // With no range list the move starts from the lower of caret and anchor, so a backward
            // selection still begins at its start.
            if(extent == null)
                begin = Math.min(lastCaret, tempAnchor);
            if(extent == null)
                tempAnchor = Math.max(begin, tempAnchor);
            TextRun run = doc.runAt(begin);
            long off = run.getStart(editor.getModel());
            // A caret inside a run moves to that run's start. A caret already at a run start moves
            // to the start of the previous run, unless it is at the line start, where it stays.
            if(begin != off){
                begin = off;
            } else {
                if(begin!=doc.getLineStart(begin)){
                    begin = doc.runAt(begin - 1).getStart(doc);
                }
            }
            editor.getCaretState().setCaret(begin);
        } else {
            long begin = lastCaret;
            if(extent == null)
                begin = Math.min(lastCaret, tempAnchor);
            TextRun run = doc.runAt(begin);
            long off = run.getEnd(doc);
            // A run end that equals the line end moves the caret to one before it, so the caret
            // stays on the current line. With forwarding, this only happens when the anchor is
            // also at that line end.
            long lineEnd = DocumentViewUtils.getEndPosition(doc, off - 1);
            if((forwarding && tempAnchor != lineEnd) || off != lineEnd)
                editor.getCaretState().setCaret(off);
            else editor.getCaretState().setCaret(off - 1);
        }
        // The anchor is only written back when forwarding. The callers in this class pass false,
        // so they set the selection themselves afterwards.
        if(forwarding){
            docHistory.setAnchor(tempAnchor);
        }
        ScrollViewport.updating = false;
    }
    
    /**
     * Like moveSelection, but it moves the selection end and keeps the start as the anchor. Only
     * dir values 0, 3 and 5 are handled; other values do nothing.
     */
    public void moveSelectionEnd(int dir, int n){
        TextEditor editor = target;
        if(target == null)
            editor = EditorHelper.getActiveEditor(application);
        int abs = Math.abs(n);
        
        int k;
        long caret, anchor, tempAnchor;
        switch (dir){
            case 0:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(anchor);
                if(n >= 0){
                    moveHome(editor);
                    for(k = 0; k < abs; k++) {
                        moveRight2(editor);
                    }
                } else {
                    moveHome(editor);
                    // Same counting as in moveSelection: when moveHome has already moved the caret
                    // away from the old end, one fewer left step is needed.
                    int count = anchor == editor.getCaretState().getCaret() ?  0 : 1;
                    for(int j = 0; j < abs - count; j++) {
                        moveLeft2(editor);
                    }
                    
                }
                caret = editor.getSelectionEnd();
                // Rebuilds the selection from the old start to the new end. The flag tells
                // setCaretWithFlag whether the new end lies inside its layout node rather than at
                // the node's start offset.
                if(tempAnchor < caret){
                    editor.getCaretState().setCaret(tempAnchor);
                    // A null layout node leaves next false.
                    LayoutNode lay = LayoutUtils.findLayoutNode(editor, caret, true);
                    boolean next = false;
                    if(lay!=null){
                        next = caret != lay.computeOffset(editor.getModel());
                    }
                    editor.getCaretState().setCaretWithFlag(caret, next);
                }
                break;
            case 3:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                long previous = anchor;
                editor.getCaretState().setCaret(anchor);
                boolean lastFill = false;
                boolean meet = false;
                for(k = 0; k < abs; k++){
                    if(n >= 0){
                        // Same sentence walk as in moveSelection, but it moves the selection end,
                        // so the selection start stays fixed.
                        anchor = DocumentViewUtils.findSentenceEnd(editor, anchor);
                        if(previous == anchor && !meet){
                            --k;
                            meet = true;
                        } else if(previous != anchor)
                            meet = false;
                        if(anchor < editor.getModel().getLineEnd(anchor)){
                            lastFill = true;
                            anchor ++;
                        }else {
                            lastFill = false;
                        }
                    } else {
                        anchor = DocumentViewUtils.findSentenceBoundary(editor, anchor);
                        if(previous == anchor && !meet){
                            --k;
                            meet = true;
                        } else  if(previous != anchor)
                            meet = false;
                        previous = anchor;
                        if(anchor > editor.getModel().getLineStart(anchor)){
                            lastFill = true;
                            anchor --;
                        } else {
                            lastFill = false;
                        }
                    }
                }
                if(abs > 0 && lastFill){
                    if(n >= 0)
                        anchor --;
                    else anchor ++;
                }
                if(tempAnchor < anchor)
                    editor.setSelection(tempAnchor, anchor);
                else editor.getCaretState().setCaret(anchor);
                break;
            case 5:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaretState().setCaret(anchor);
                for(k = 0; k < abs; k++){
                    moveCaret2(editor, n, false);
                }
                caret = editor.getSelectionEnd();
                if(tempAnchor < caret){
                    editor.setSelection(tempAnchor, caret);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Turns selecting off on the given caret state and starts, or restarts when idle,
     * a one-shot 500 ms timer for it.
     *
     * @param context The caret state.
     */
    public void delaySelecting(CaretState context) {
        context.setSelecting(false);
        // The timer is created once and is not repeating. Later calls restart it only when it is
        // idle, so a running delay keeps its original expiry and the caret state it was created
        // with.
        if(timer == null) {
            timer = new Timer(500, new ButtonActionListener(this, context));
            timer.setRepeats(false);
        } else {
            if(!timer.isRunning())
                timer.restart();
        }
    }
}
