/*
 * Records a text editor's state so undo and redo can put it back: the caret, text ranges,
 * rectangle selections, shape selection, modified flag, outline level and time token. attach fills
 * the before-fields and must run first, because it sets the editor and document that undo, redo
 * and applyState read. capture later fills the after-fields. redo hands the before-fields to
 * applyState and undo hands it the after-fields; applyState restores them on the attached editor
 * or on each non-zoom editor of the document. mergeWith folds a later command's child edits and
 * after-state into this one, and instances are taken from and returned to a shared pool.
 */
package app.shape.history;

import app.barcode.OleObjectEditor;
import app.chart.data.ChartObject;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.PositionState;
import app.doc.util.PropertyHandler;
import app.doc.util.TextEditor;
import app.editor.input.RangeSelection;
import app.fields.FieldManager;
import app.layout.comment.CommentLayout;
import app.layout4.JalsaLioUtil;
import app.link.CommentManager;
import app.link.PasteLinkUtil;
import app.shape.JalsaLioShape;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.jalsalio.JalsaLioData;
import app.geom.render.Bounds;
import app.doc.model.DocumentModel;
import app.text.model.LineChain;
import app.view.ZoomView;
import emo.chart.control.ChartControl;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import sheet.edit.CompoundEdit;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import app.shape.edit.BarcodeUtils;

public class ShapeSelectionCommand extends CompoundEdit implements LineChain {

    private final static long serialVersionUID = 3420707100729879832L;
    TextEditor context;
    IShapeMediator mediator;

    DocumentModel document;
    /**
     * Copy of the selection ranges seen by attach, stored only when element 0 is non-zero.
     * applyState treats a null array or a zero element 0 as no range selection. When element 0 is
     * 1, it reads elements 2 and 3 as the range start and end.
     */
    long[] beforeState;
    /**
     * Rectangle selections and the selection layer's mode at attach time, handed back together to
     * updateSelections.
     */
    Bounds[] beforeSnapshots;
    int beforeCount;
    long beforeStart;
    long beforeEnd;
    /**
     * Shapes selected at attach time, followed by their collected child objects when
     * collectChildren returns a different array.
     */
    ISolidObject[] beforeSelection;
    ISolidObject[] afterSelection;
    /**
     * Set only by attach, for editors that are neither comment-type, word-type nor mode 13 and
     * that have a shape host mediator; applyState uses it only when it holds exactly one object.
     */
    protected ISolidObject[] selectedWithComment;
    long afterStart;
    long afterEnd;
    long[] afterState;
    PositionState afterStyle;
    /**
     * Caret positions from getDot; applyState also uses their location for comment lookup and
     * their offsets for caret placement.
     */
    PositionState beforeStyle;
    Bounds[] afterSnapshots;
    int afterCount;
    private boolean beforeDirty;
    private boolean afterDirty;
    /**
     * Outline levels stay -2 when the editor had no outline state at recording time.
     */
    int beforeLevel = -2;
    int afterLevel = -2;

    /**
     * Editor time tokens from getLastTime, written back by setLastTime at the end of applyState;
     * -1 until recorded.
     */
    long beforeToken = -1;
    long afterToken = -1;

    /**
     * When false, applyState skips both the shape selection restore and the single-object comment
     * handling; changed through setSelectable.
     */
    boolean selectable = true;
    /**
     * Editing state of the mediator's view at attach time; applyState starts or stops editing of
     * matching objects to agree with it, on undo and redo alike.
     */
    boolean wasEditing;

    /**
     * context and document stay null until attach runs, so undo or redo before attach cannot work.
     */
    ShapeSelectionCommand() {
    }

    @Override
    public boolean redo() {
        // Editors outside word-type modes and modes 13 and 31 commit their pending edit before the
        // child edits are redone.
        int group = context.getMode();
        if (!EditorHelper.isWordType(group) && group != 13 && group != 31) {
            context.commitEditing();
        }
        // If the child edits fail to redo, no editor state is restored and failure is reported.
        if (!super.redo()) {
            return false;
        }
        TextEditor[] edits = EditorHelper.getNavigationService().getEditors(document);
        // With mode 19 or no editor list, only the editor given to attach is restored; otherwise
        // each non-null editor of the document except ZoomView instances receives the state.
        if (edits == null || group == 19) {
            // End is passed before start to match applyState's parameter order, so the end value
            // reaches setEnd and the start value reaches setStart.
            applyState(context, beforeState, beforeSnapshots, beforeCount, beforeEnd, beforeStart,
                    beforeSelection, beforeDirty, beforeStyle, beforeLevel, beforeToken);
        } else {
            for (int i = 0; i < edits.length; i++) {
                if (edits[i] == null || edits[i] instanceof ZoomView) {
                    continue;
                }
                applyState(edits[i], beforeState, beforeSnapshots, beforeCount, beforeEnd, beforeStart,
                        beforeSelection, beforeDirty, beforeStyle, beforeLevel, beforeToken);
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        int group = context.getMode();
        // Unlike redo, mode 31 also commits pending editing here.
        if (!EditorHelper.isWordType(group) && group != 13) {
            context.commitEditing();
        }
        if (!super.undo()) {
            return false;
        }
        TextEditor[] edits = EditorHelper.getNavigationService().getEditors(document);
        if (edits == null || group == 19) {
            // undo applies the after-state recorded by capture, as later replaced by mergeWith.
            applyState(context, afterState, afterSnapshots, afterCount, afterEnd, afterStart, afterSelection,
                    afterDirty, afterStyle, afterLevel, afterToken);
        } else {
            for (int i = 0; i < edits.length; i++) {
                if (edits[i] == null || edits[i] instanceof ZoomView) {
                    continue;
                }
                applyState(edits[i], afterState, afterSnapshots, afterCount, afterEnd, afterStart, afterSelection,
                        afterDirty, afterStyle, afterLevel, afterToken);
            }
        }
        return true;
    }

    /**
     * Restores the caret, text selection and shape selection of one editor.
     */
    private void applyState(TextEditor edit, long[] selection, Bounds[] snapshots, int snapshotCount,
                            long fontStyle, long paragraphStyle, ISolidObject[] shapeSelection, boolean modified,
                            PositionState position, int outlineLevel, long time) {
        if (edit == null) {
            return;
        }
        int group = edit.getMode();
        boolean editorState = EditorHelper.isWordType(group) || group == 13;
        boolean statePosition = (group == 1 || group == 2);
        // A word-type editor in mode 1 or 2 keeps its current state when the style index at the
        // saved start offset is non-zero; its time token is not written back either.
        if (editorState && statePosition && EditorHelper.getStyleIndex(position.startOffset) != 0) {
            return;
        }

        // Non-text editors drop their whole selection first. Then every object reported by
        // getSelectedObjects(2), and its root parent, is unselected before the stored shapes are
        // selected again, so currently selected objects stay selected only if they are in the
        // stored set.
        if (selectable && shapeSelection != null) {
            IShapeMediator shapeMediator = edit.getShapeMediator();
            if (!editorState) {
                shapeMediator.deSelectAll();
            }
            ISolidObject[] selected = shapeMediator.getSelectedObjects(2);
            if (selected != null) {
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i] != null) {
                        selected[i].setSelected(shapeMediator.getView(), false);
                        ISolidObject root = ShapeObjectUtils.getRootParent(selected[i]);
                        if (root != null) {
                            root.setSelected(shapeMediator.getView(), false);
                        }
                    }
                }
            }
            for (int i = 0; i < shapeSelection.length; i++) {
                if (shapeSelection[i] != null) {
                    shapeSelection[i].setSelected(shapeMediator.getView(), true);
                }
            }
            // A single stored chart whose control is inactive is put back into control state 0; an
            // OleObjectEditor view first begins editing it when the chart is not already editing.
            if (shapeSelection.length == 1) {
                SolidContentInterface object = shapeSelection[0].getDataByPointer();
                if (object instanceof ChartObject) {
                    ChartObject chartObject = (ChartObject) object;
                    ChartControl chartControl = chartObject.getChartEditor();
                    if (chartControl != null && !chartControl.isActive()) {
                        if (!chartObject.isEditing() && (edit.getShapeMediator().getView() instanceof OleObjectEditor)) {
                            edit.getShapeMediator().getView().beginEdit(shapeSelection[0]); //激活图表编辑窗口
                        }
                        chartControl.setState(0); //选中图表
                    }
                }
            }
        }

        CaretState caretManager = edit.getCaret();

        // flag whether the restored position lies inside a comment
        Point pt = new Point();
        // Location coordinates are truncated to int for the comment lookup.
        pt.x = (int) position.getLocation().x;
        pt.y = (int) position.getLocation().y;
        if (CommentLayout.findComment(edit, pt) != null) {
            edit.getCaret().setInComment(true);
        } else {
            edit.getCaret().setInComment(false);
        }

        // The level is written even when it is the -2 default.
        if(edit.getOutlineState() != null) {
            edit.getOutlineState().setLevel(outlineLevel);
        }

        if (editorState) {
            caretManager.restoreSavedState(position);
            SelectionLayer selectionLayer = edit.getSelectionLayer();
            if (selection != null && selection[0] != 0) {
                selectionLayer.setRangesAndRefresh(selection);
            } else {
                selectionLayer.clearSelectionMoveCaret(true);
            }
            DocumentModel document = this.document;
            // Fields and links are refreshed only for word-type documents that contain them;
            // otherwise the input selection is just reset.
            boolean isModelCondition = EditorHelper.isWordType(document.getDocType());
            boolean isFieldMain = isModelCondition && DocumentHelper2.hasFields(document);
            boolean isRelateMain = isModelCondition && PasteLinkUtil.hasLinks(document, 0);

            RangeSelection cursorRange = (RangeSelection) edit.getInputSelection();
            if (!isFieldMain && !isRelateMain) {
                cursorRange.reset(true);
            } else {
                // refresh fields and links over the restored range
                long selectionStart = caretManager.getDot();
                long selectionEnd = selectionStart;
                if (selection != null && selection[0] == 1) {
                    selectionStart = selection[2];
                    selectionEnd = selection[3];
                }
                cursorRange.reset(true);
                if (isFieldMain) {
                    ((FieldManager) document.getHandler(5)).updateFields(selectionStart, selectionEnd, cursorRange);
                }
                if (isRelateMain) {
                    ((CommentManager) document.getHandler(1)).updateLinks(selectionStart, selectionEnd, cursorRange);
                }
            }

            // restore the rectangle selection
            selectionLayer.updateSelections(false, snapshots, snapshotCount);

            PropertyHandler property = edit.getPropertyHandler();
            if (property != null) {
                property.setEnd(fontStyle);
                property.setStart(paragraphStyle);
            }
            // The modified flag returns to what the editor reported when the state was recorded.
            edit.setModified(modified);
        } else if (EditorHelper.isCommentType(group)) {
            // Comment editors reset edit state and repaint before ranges are restored; the caret
            // is placed at the saved start offset and activated only when no ranges were stored,
            // then the saved caret state is applied over it.
            edit.resetEditState();
            edit.getPainter().refresh();
            SelectionLayer selectionLayer = edit.getSelectionLayer();
            if (selection != null && selection[0] != 0) {
                selectionLayer.setRangesAndRefresh(selection);
            } else {
                selectionLayer.clearSelectionSimple();
            }
            if (selection == null) {
                caretManager.setPosition(position.startOffset);
                caretManager.setActive(true);
            }
            caretManager.restoreSavedState(position);
        } else {
            // Painting and caret updates stay off for the whole restore and are switched back on
            // at the end of this branch, followed by a full repaint.
            edit.setPaintEnabled(false);
            edit.getCaret().setUpdate(false);

            if (shapeSelection != null) {
                edit.getShapeMediator().synchronizeState(shapeSelection);
            }
            long start = position.startOffset;
            edit.resetEditState();

            // Runs only for exactly one stored object with a mediator recorded by attach. Outside
            // app type 3, it deselects groups and every selected object other than the stored one,
            // then selects the stored one.
            if (selectable && selectedWithComment != null && selectedWithComment.length == 1 && mediator != null) { //批注
                if (mediator.getView().getAppType() != 3) {
                    ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                    int max = selectedObjects == null ? 0 : selectedObjects.length;
                    for (int i = 0; i < max; i++) {
                        if (selectedObjects[i] != null && selectedObjects[i].isGroup()
                                || selectedObjects[i] != selectedWithComment[0]) {
                            mediator.deSelectAll(false, selectedObjects[i]);
                        }
                    }
                    selectedWithComment[0].setSelected(mediator.getView(), true);
                }
                ISolidObject[] objects = null;
                // A composite object is processed through its children, any other object as a
                // one-element array.
                if (selectedWithComment[0].isComposite()) {
                    objects = selectedWithComment[0].getObjects();
                } else {
                    objects = new ISolidObject[]{selectedWithComment[0]};
                }
                for (int i = 0, size = objects.length; i < size; i++) {
                    SolidContentInterface data = objects[i].getDataByPointer();
                    if (data instanceof JalsaLioData) {
                        JalsaLioData art = (JalsaLioData) data;
                        // Only JalsaLio whose text range contains the restored start offset,
                        // bounds inclusive, is re-laid out.
                        if (art.getStartOffset() <= start && art.getEndOffset() >= start) {
                            ShapeView shapeView = mediator.getView();
                            // For example, a text range of 10 to 20 matches a start offset of 10
                            // or 20 but not 21; a missing view ends the loop, leaving later
                            // objects unprocessed.
                            if (shapeView == null) {
                                break;
                            }

                            long art_anchor = art.getStartOffset();
                            // The relayout width is the page width of the section holding the
                            // JalsaLio's start offset.
                            float width = document.getPageSetup().getPageWidth(document.getSectionAt(art_anchor));

                            // default text size converted from pixels to points
                            Rectangle2D rectangle2D = objects[i].getDefaultTextSize();
                            float iwidth = (float) (rectangle2D.getWidth() / DlgUtility.POINT_TO_PIXEL);
                            float iheight = (float) (rectangle2D.getHeight() / DlgUtility.POINT_TO_PIXEL);

                            // Relayout and reselection happen only for JalsaLio objects when the
                            // mediator's app type is 0; a null shape from BarcodeUtils skips
                            // relayout, but the object is still selected.
                            if (objects[i].isJalsaLio() && mediator.getAppType() == 0) {
                                JalsaLioShape sa = BarcodeUtils.getJalsaLio(objects[i]);
                                if (sa != null) {
                                    JalsaLioUtil.relayout(sa, objects[i], width, iwidth, iheight);
                                }
                                mediator.select(objects[i], true);
                            }
                            // Editing is brought in line with wasEditing from attach, so both undo
                            // and redo return to that editing state.
                            if (wasEditing && !objects[i].isEditing()) {
                                shapeView.beginEdit(objects[i]);
                            } else if (!wasEditing && objects[i].isEditing()) {
                                shapeView.stopEdit(objects[i]);
                            }
                            art.refresh();
                            objects[i].resetContentSize(mediator);//这里需要重新处理下文本的大小


                            // In document type 12, a child of a composite is selected again when
                            // editing was active.
                            if (document.getDocType() == 12 && wasEditing && selectedWithComment[0].isComposite()) {
                                objects[i].setSelected(shapeView, true);
                            }
                        }
                    }
                }
            }

            SelectionLayer selectionLayer = edit.getSelectionLayer();
            // Same range rule as the text branch; the caret is moved to the saved start and end
            // only when no ranges were stored.
            if (selection != null && selection[0] != 0) {
                selectionLayer.setRangesAndRefresh(selection);
            } else {
                selectionLayer.clearSelectionSimple();
            }
            caretManager.restoreSavedState(position);
            if (selection == null) {
                caretManager.moveTo(position.startOffset, position.endOffset);
            }
            caretManager.update();

            EditorHelper.getTextService().updateCaretInfo(edit);
            edit.setModified(modified);
            edit.setPaintEnabled(true);
            edit.getCaret().setUpdate(true);
            edit.getPainter().refresh();
            edit.repaintAll();
        }

        // Every editor that passes the early check gets its time token restored, whichever branch
        // ran.
        edit.setLastTime(time);
    }

    ShapeSelectionCommand attach(TextEditor edit) {
        this.alive = this.done = this.significant = true;
        this.context = edit;
        this.document = edit.getDocument();
        CaretState careManager = edit.getCaret();
        SelectionLayer selectionLayer = edit.getSelectionLayer();
        long[] selection = selectionLayer.getRanges();

        IShapeMediator shapeMediator = edit.getShapeMediator();
        this.beforeSelection = shapeMediator == null ? null : shapeMediator.getSelectedObjects(2);


        SdtController controller = ContentControls.getFormStore(document);
        // step past a shape content control that starts at the selection start
        int scIndex = -1;
        if (controller != null) {
            scIndex = controller.indexAt(selection[2], true);
        }

        ShapeElement shapeElement = scIndex < 0 ? null : ContentControls.getElement(document.getContentStore(), scIndex);
        int shapeType = shapeElement == null ? -1 : shapeElement.getType();
        // A type 3 content control at the selection start, with shapes selected and its size
        // attribute equal to that start, moves the recorded range one past it: a start of 100
        // becomes 101 and the end becomes 102.
        if (shapeType == 3 && this.beforeSelection != null
                && shapeElement.getSizeAttr(document) == selection[2]) {
            selection[2] += 1;
            selection[3] = selection[2] + 1;
        }

        if (selection != null && selection[0] != 0) {
            // The clone keeps the recorded ranges independent of the array returned by getRanges.
            this.beforeState = selection.clone();
        }
        this.beforeSnapshots = selectionLayer.getSelections();
        this.beforeCount = selectionLayer.getMode();
        PropertyHandler property = edit.getPropertyHandler();
        if (property != null) {
            this.beforeStart = property.getStart();
            this.beforeEnd = property.getEnd();
        }

        int group = edit.getMode();
        // Comment-type editors skip the mediator lookup and child expansion, so their
        // before-selection holds only the directly selected shapes.
        if (!EditorHelper.isCommentType(group)) {
            boolean editorState = EditorHelper.isWordType(group);
            boolean designState = (group == 13);
            boolean textState = editorState || designState;
            this.mediator = edit.getShapeHost() != null ? edit.getShapeHost().getMediator() : null;

            // selectedWithComment and wasEditing are recorded only for editors outside word-type
            // modes and mode 13.
            if (!textState && mediator != null) { //批注
                selectedWithComment = mediator.getSelectedObjectsAndComment(2);
                if (mediator != null && mediator.getView() != null) {
                    wasEditing = mediator.getView().isEditing();
                }
            }
            if (this.beforeSelection != null) {
                // Two selected shapes with three collected children give a five-element array,
                // originals first; if collectChildren returns the same array, nothing is appended.
                ISolidObject[] solidObjects = ShapeObjectUtils.collectChildren(this.beforeSelection);
                if (solidObjects != null && this.beforeSelection != solidObjects) {
                    // append the collected child objects to the selection
                    ISolidObject[] alls = new ISolidObject[this.beforeSelection.length + solidObjects.length];
                    System.arraycopy(this.beforeSelection, 0, alls, 0, this.beforeSelection.length);
                    System.arraycopy(solidObjects, 0, alls, this.beforeSelection.length, solidObjects.length);
                    this.beforeSelection = alls;
                }
            }
        }
        this.beforeDirty = edit.isModified();
        // The caret dot is later used for the comment check, caret restore and the JalsaLio offset
        // test.
        this.beforeStyle = careManager.getDot();

        this.beforeToken = edit.getLastTime();

        if(edit.getOutlineState() != null) {
            this.beforeLevel = edit.getOutlineState().getLevel();
        }

        return this;
    }

    /**
     * Unlike attach, this neither adjusts ranges for content controls nor limits child expansion
     * by editor mode, and it leaves mediator, selectedWithComment and wasEditing as attach set
     * them.
     */
    public void capture(TextEditor edit) {
        CaretState careManager = edit.getCaret();
        SelectionLayer selectionLayer = edit.getSelectionLayer();
        long[] selection = selectionLayer.getRanges();
        if (selection != null && selection[0] != 0) {
            this.afterState = selection.clone();
        }
        this.afterSnapshots = selectionLayer.getSelections();
        this.afterCount = selectionLayer.getMode();
        PropertyHandler property = edit.getPropertyHandler();
        if (property != null) {
            this.afterStart = property.getStart();
            this.afterEnd = property.getEnd();
        }

        IShapeMediator shapeMediator = edit.getShapeMediator();
        this.afterSelection = shapeMediator == null ? null : shapeMediator.getSelectedObjects(2);
        if (this.afterSelection != null) {
            ISolidObject[] solidObjects = ShapeObjectUtils.collectChildren(this.afterSelection);
            if (solidObjects != null && this.afterSelection != solidObjects) {
                // append the collected child objects to the selection
                ISolidObject[] alls = new ISolidObject[this.afterSelection.length + solidObjects.length];
                System.arraycopy(this.afterSelection, 0, alls, 0, this.afterSelection.length);
                System.arraycopy(solidObjects, 0, alls, this.afterSelection.length, solidObjects.length);
                this.afterSelection = alls;
            }
        }

        this.afterDirty = edit.isModified();
        this.afterStyle = careManager.getDot();

        this.afterToken = edit.getLastTime();

        if(edit.getOutlineState() != null) {
            this.afterLevel = edit.getOutlineState().getLevel();
        }
    }

    /**
     * Merges a following selection command into this one.
     */
    @Override
    public boolean mergeWith(LineChain edit) {
        // Accepts only a different ShapeSelectionCommand; past this check the method always
        // reports success, since the other command's contents are absorbed either way.
        if (this == edit || !(edit instanceof ShapeSelectionCommand)) {
            return false;
        }
        ShapeSelectionCommand newCommand = (ShapeSelectionCommand) edit;
        Vector oldEdits = this.getEdits();
        Vector newEdits = newCommand.getEdits();
        boolean merged = false;
        // A newer command with exactly one child edit is first offered to this command's last
        // child edit. If it has more edits, or that merge is refused, all its child edits move
        // over and its list is emptied so no edit is held by both.
        if (newEdits.size() == 1) {
            Object oldLastEditor = oldEdits.lastElement();
            Object newLastEditor = newEdits.lastElement();
            if (newLastEditor instanceof LineChain && oldLastEditor instanceof LineChain) {
                merged = ((LineChain) oldLastEditor).mergeWith((LineChain) newLastEditor);
            }
        }

        if (!merged) {
            oldEdits.addAll(newEdits);
            newEdits.clear();
        }

        // This command keeps its own before-state and takes the newer after-state, so undo and
        // redo span both commands.
        copyFrom(newCommand);

        // The absorbed command goes back to the pool and must not be used by the caller
        // afterwards.
        newCommand.dispose();

        return true;
    }

    // takes over the after-state of the merged command
    private void copyFrom(ShapeSelectionCommand newCommand) {
        this.afterState = newCommand.afterState;
        this.afterSnapshots = newCommand.afterSnapshots;
        this.afterCount = newCommand.afterCount;
        this.afterStart = newCommand.afterStart;
        this.afterEnd = newCommand.afterEnd;
        this.afterSelection = newCommand.afterSelection;
        this.afterStyle = newCommand.afterStyle;
        this.afterLevel = newCommand.afterLevel;
    }

    @Override
    public void dispose() {
        // Returns this instance to the pool held by CustomBarActionListener's shared instance, the
        // same pool obtain draws from.
        recycle(this);
    }

    public static ShapeSelectionCommand obtain(TextEditor edit) {
        // Delegates to the shared pool, passing the editor along.
        return CustomBarActionListener.getInstance().obtain(edit);
    }

    private void recycle(ShapeSelectionCommand command) {
        CustomBarActionListener.getInstance().recycle(command);
    }

    public static void clearPool() {
        // Empties the shared pool of recycled commands.
        CustomBarActionListener.getInstance().clear();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
