/*
 * Records where the caret, selection and shape-editing focus are, so that redo re-applies the
 * state captured when the command is obtained and undo re-applies the state captured later in
 * end(). Instances come from a static pool through obtain, obtainWithText or obtainFrom and go
 * back to it in dispose. Undo relies on the current-prefixed fields, which end(), setView and
 * merge fill in. Redo and undo share two helpers: applyStyle writes offsets and selection ranges
 * into an editor's caret and selection layer, and finishEdit restores the panel mode afterwards.
 * computeOffset and computeOffsetSmart rebuild a command's start position across a list of edits
 * to the same shape.
 */
package app.command2;

import app.chart.data.ChartObject;
import app.doc.util.PositionState;
import app.doc.util.TextEditor;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.editor.history.task.TaskGroup;
import app.editor.history.task.TaskItem;
import app.editor.history.task.TaskMarker;
import app.editor.history.task.TaskSpan;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.layout4.CommandRunner;
import app.shape.JalsaLioShape;
import app.shape.ShapeLocator;
import app.shape.draw.ShapeUtil;
import app.sheet.border2.ListTableView;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import app.view.layout.DrawObject;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.view.text.undo.Mergeable;
import emo.system.AppContext2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Undoable edit that restores caret, selection and shape-editing state. Fields without a prefix
 * describe the state to re-apply on redo; fields prefixed current describe the state to re-apply
 * on undo. Instances are pooled, so every field set in a constructor must also be reset in reinit
 * or dispose.
 */
public final class ShapeEditCommand2 extends EditCommandBase implements Mergeable {

    // state restored on redo
    private TextEditor editor;

    /**
     * Caret mark and end offsets that applyStyle writes back on redo; getStart and getEnd expose
     * them to the offset computations.
     */
    private long startPos, endPos;

    /**
     * Selection-layer ranges; null or a first entry of 0 makes applyStyle clear the layer instead.
     */
    private long ranges[];

    private boolean keepStyle;

    /**
     * Per-caret range data copied from the CaretPainter and handed back to selectRanges on redo.
     */
    private long styleIds[];

    /**
     * Index read from the editor's index holder, or -1 when it has none; written back only for
     * editor type 14.
     */
    private int savedIndex;

    // state restored on undo
    private TextEditor currentView;

    /**
     * Filled in end() from the undo view's caret, or from startPos plus the text length when that
     * view has no caret.
     */
    private long currentStart, currentEnd;

    private long currentRanges[];

    private boolean currentKeepStyle;

    private long currentStyleIds[];

    private int currentIndex;

    /**
     * Position-table indexes, -1 meaning unset. Only when both are set and the undo view differs
     * from the redo editor are they mapped back to offsets in end().
     */
    private int anchorIndex = -1;
    private int focusIndex = -1;

    private boolean selectAfter = false;

    /**
     * Editor types of the redo editor and the undo view; they pick the branch in redo and undo
     * respectively, and setView or merge can change type2 alone.
     */
    private int type2, type1;

    /**
     * compact is true when the viewport was in mode 1 at capture; editing is true when the shape
     * was being edited then, which makes redo and undo re-enter shape editing.
     */
    private boolean compact, editing;

    /**
     * Inserted text, set only by the private constructor; its length is what getLength returns and
     * the span of the undo range when no caret exists.
     */
    private String text;

    /**
     * Caret formatting snapshots from saveState, given back through restoreSavedState before the
     * offsets are re-applied.
     */
    private PositionState savedFormat, currentFormat;

    // recycled instances handed out by obtain()
    private static ArrayList pool = new ArrayList();
    /**
     * Mode 2 makes redo do nothing past the base class, and mode 1 does the same for undo.
     */
    private int mode;

    /**
     * Captures the redo state from the editor's live caret; the undo view starts as the same
     * editor, so end() reads back from it unless setView picks another.
     */
    public ShapeEditCommand2(DocumentModel dm, TextEditor ie, long start, long end, boolean keepStyle, long ranges[], ISolidObject shape) {
        super(dm, shape);

        this.editor = ie;
        this.startPos = start;
        this.endPos = end;
        this.keepStyle = keepStyle;
        this.shape = shape;
        this.ranges = ranges;
        type1 = type2 = ie.getEditorType();

        // Recorded so that type 8 redo and undo switch back to normal mode only when the capture
        // happened in viewport mode 1.
        compact = dm.getViewport().getCurrentMode() == 1;
        // Panel state that finishEdit later writes back into the editor panel.
        state = dm.getPanelState();

        CaretState cs = ie.getCaret();
        editing = shape != null && shape.isEditing();

        if (cs != null) {
            savedFormat = cs.saveState();
            styleIds = ((CaretPainter) (cs)).copyRanges();

            savedIndex = ie.getIndexHolder() != null ? ie.getIndexHolder().getIndex() : -1;
        }
        currentView = ie;
    }

    /**
     * Used by obtainWithText; besides recording the text, it accepts a null model when computing
     * the compact flag and, unlike the public constructor, captures neither the caret format nor
     * the panel state.
     */
    private ShapeEditCommand2(DocumentModel dm, TextEditor ie, long start, long end, String text, boolean keepStyle, long ranges[], ISolidObject shape) {
        super(dm, shape);

        this.editor = ie;
        currentView = ie;

        this.startPos = start;
        this.endPos = end;
        this.text = text;
        this.keepStyle = keepStyle;
        this.ranges = ranges;
        type1 = type2 = ie.getEditorType();

        compact = dm == null ? false : dm.getViewport().getCurrentMode() == 1;

        editing = shape != null && shape.isEditing();

        if (ie.getCaret() != null) {

            styleIds = ((CaretPainter) (ie.getCaret())).copyRanges();

            savedIndex = ie.getIndexHolder() != null ? ie.getIndexHolder().getIndex() : -1;

        }
    }

    @Override
    public boolean redo() {
        // A failed base redo stops here, so no caret or view is touched for an edit that did not
        // apply.
        if (!super.redo()) {
            return false;
        }

        // In batch mode the base redo still runs, but no view, selection or caret is touched.
        if (AppContext2.batchMode) {
            return true;
        }

        if (mode == 2) {
            return true;
        }

        IShapeMediator med = model.getMediator();
        SlideEditorPanel ddoc = (SlideEditorPanel) model.getSlidePanel();

        // While the slide panel is playing, running shape activity is not stopped and shape
        // editing is not re-entered below.
        boolean run = ddoc != null && ddoc.isPlaying();

        if (!run && med != null) {
            med.stopAll();
        }

        // With selectAfter set, redo only reselects the shape and skips every caret and selection
        // restore.
        if (selectAfter) {
            flushEdit();
            if (med != null) {
                med.select(shape, true);
            }
            finishEdit();

            return true;
        }

        editor.beginUpdate();
        // Type 11 switches the slide panel to sorter mode before the range is re-applied; type 8
        // does the same for normal mode, but only when the capture happened in compact mode, and
        // otherwise leaves the view alone.
        if (type1 == 11) {
            ddoc.showSorterMode();
            applyStyle(editor, startPos, endPos, keepStyle, ranges);
        } else if (type1 == 8) {
            if (compact) {
                ddoc.showNormalMode();

                applyStyle(editor, startPos, endPos, keepStyle, ranges);
                editor.getCaret().refreshEditor();
                editor.repaint();

                // The shape at startPos in the editor's document is used for applyToShape; since
                // that method takes no argument, the field is swapped for the call and put back so
                // later undo or redo still see the recorded shape.
                ISolidObject newShape = ShapeLocator.findShapeAt(editor.getDocument(), startPos);
                if (newShape != null) {
                    ISolidObject oldShape = shape;
                    shape = newShape;
                    applyToShape();
                    shape = oldShape;
                }
            }
        } else if (shape != null) {

            // Computed up front and used after the caret restore to decide whether the refresh
            // command runs.
            boolean insideJalsaLio = isInJalsaLio(shape);
            // Editing is re-entered only when the shape was being edited at capture, an editor
            // exists and no playback runs.
            if (editing && editor != null && !run) {
                flushEdit();

                editor.beginUpdate();

                DrawObject parent = shape.getParent();

                // only re-enter editing when the shape is still attached to its parent
                if (parent != null && isAttachedTo(parent, shape) && med != null) {
                    med.select(shape, true);
                    ShapeView sv = med.getView(editor);
                    if (sv != null) {
                        Rectangle tempRec = sv.getComponent().getBounds();
                        // A view component with zero width or height gets no beginEdit, so editing
                        // is only re-entered in a laid-out view.
                        if (tempRec.width > 0 && tempRec.height > 0) {
                            sv.beginEdit(shape);
                            // Chart data gets its chart editor's cursor reset to 0 with auto
                            // scroll on; any other data is cast to TextContent and its text value
                            // applied through the edit context's editor.
                            if (shape.getDataByPointer() instanceof ChartObject) {
                                ((ChartObject) shape.getDataByPointer()).getChartEditor().setCursorIndex(0);
                                ((ChartObject) shape.getDataByPointer()).getChartEditor().setAutoScroll(true);
                            } else {
                                editor.getEditContext().getEditor().applyProperty((byte) 6, ((TextContent) shape.getDataByPointer()).getTextValue(), false);
                            }
                        }
                    }
                }
            }

            // The saved format is restored first, then applyStyle places mark and dot, then the
            // style ranges are selected, and refreshEditor runs only after all three.
            CaretState caret = editor.getCaret();
            caret.restoreSavedState(savedFormat);
            applyStyle(editor, startPos, endPos, keepStyle, ranges);

            // Edit mode 28 is excluded from the JalsaLio refresh command.
            if (insideJalsaLio && editor instanceof DocumentPane && ((DocumentPane) editor).getEditMode() != 28) {
                CommandRunner.runCommand(editor.getMainControl(), 0, editor.getRange());
            }

            ((CaretPainter) caret).selectRanges(styleIds);
            caret.refreshEditor();

            // The index holder value is written back only for editor type 14, and only when the
            // editor has a holder.
            if (type1 == 14) {
                if (editor.getIndexHolder() != null) {
                    editor.getIndexHolder().setIndex(savedIndex);
                }
            }
            // finishEdit runs only in this shape branch and in the selectAfter path; the type 11
            // and type 8 branches end without it.
            finishEdit();
        }

        return true;
    }

    @Override
    public boolean undo() {
        // Undo reads only the current-prefixed fields, which end() fills and merge may replace
        // with a later command's values.
        if (!super.undo()) {
            return false;
        }

        if (AppContext2.batchMode) {
            return true;
        }

        // Mirrors the mode 2 short-circuit in redo.
        if (mode == 1) {
            return true;
        }

        IShapeMediator med = model.getMediator();
        // Unlike redo, undo stops running shape activity even while the slide panel is playing.
        if (med != null) {
            med.stopAll();
        }

        // Types 8 and 11 are tested in the opposite order to redo, but each restores the same way
        // as there, using the undo range.
        currentView.beginUpdate();
        if (type2 == 8) {
            if (compact) {
                ((SlideEditorPanel) model.getSlidePanel()).showNormalMode();
                applyStyle(currentView, currentStart, currentEnd, currentKeepStyle, currentRanges);
                currentView.getCaret().refreshEditor();
                currentView.repaint();
            }
        } else if (type2 == 11) {
            ((SlideEditorPanel) model.getSlidePanel()).showSorterMode();
            applyStyle(currentView, currentStart, currentEnd, currentKeepStyle, currentRanges);
        } else {
            // Unlike redo, the restore is done only while the shape is still attached.
            // Otherwise the caret and selection are left as they are.
            flushEdit();
            // flushEdit has already run even when the conditions here leave nothing to restore.
            if (editing && currentView != null && shape != null) {
                DrawObject parent = shape.getParent();
                if (parent != null && isAttachedTo(parent, shape) && med != null) {
                    // Here the view is fetched before the shape is selected, whereas redo selects
                    // first, and the component-size check from redo is not applied.
                    ShapeView sv = med.getView(currentView);
                    med.select(shape, true);
                    if (sv != null) {
                        sv.beginEdit(shape);
                        if (shape.getDataByPointer() instanceof ChartObject) {
                            ((ChartObject) shape.getDataByPointer()).getChartEditor().setCursorIndex(0);
                            ((ChartObject) shape.getDataByPointer()).getChartEditor().setAutoScroll(true);
                        } else {
                            currentView.getEditContext().getEditor().applyProperty((byte) 6, ((TextContent) shape.getDataByPointer()).getTextValue(), false);
                        }
                    }
                    CaretState caret = currentView.getCaret();
                    caret.restoreSavedState(currentFormat);
                    applyStyle(currentView, currentStart, currentEnd, currentKeepStyle, currentRanges);
                    ((CaretPainter) caret).selectRanges(currentStyleIds);
                    caret.refreshEditor();
                    if (type2 == 14 && currentView.getIndexHolder() != null) {
                        currentView.getIndexHolder().setIndex(currentIndex);
                    }
                    finishEdit();
                }
            }
        }

        return true;
    }

    /**
     * True for a JalsaLio shape or a direct child of a JalsaLio parent. Deeper nesting is not
     * checked.
     */
    private boolean isInJalsaLio(ISolidObject shape) {
        if (shape == null) {
            return false;
        }
        if (shape.isJalsaLio()) {
            return true;
        }
        Object parent = shape.getParentObject();
        // The parent counts only if it is a JalsaLioShape and also reports isJalsaLio.
        if (parent != null && parent instanceof JalsaLioShape) {
            if (((JalsaLioShape) parent).isJalsaLio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks up from shape through getParentObject while each ancestor is an ISolidObject,
     * returning true at the first one that parent lists as a child; a shape inside a group counts
     * as attached when parent lists the group. A null or non-ISolidObject ancestor ends the walk
     * with false.
     */
    private boolean isAttachedTo(DrawObject parent, ISolidObject shape) {
        if (parent != null && shape != null) {
            if (parent.indexOfChild(shape) != -1) {
                return true;
            } else {
                Object par = shape.getParentObject();
                if (par != null && par instanceof ISolidObject) {
                    return isAttachedTo(parent, (ISolidObject) par);
                }
            }
        }
        return false;
    }

    /**
     * When set, redo reselects the shape and skips the range restore; reinit and dispose reset it
     * to false.
     */
    public void setSelectAfter(boolean b) {
        selectAfter = b;
    }

    /**
     * Replaces only the redo range; the caret format, style ids and index captured at construction
     * stay as they were.
     */
    public void setRange(long startPos, long endPos, long[] ranges, boolean keepStyle) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.ranges = ranges;
        this.keepStyle = keepStyle;
    }

    /**
     * Copies only the two undo offsets; the other command's ranges, keep-style flag, caret format,
     * style ids and index are not taken over.
     */
    public void copyRangeFrom(ShapeEditCommand2 right) {
        currentStart = right.currentStart;
        currentEnd = right.currentEnd;
    }

    @Override
    public void end() {
        // The undo state is captured from currentView, so setView must be called before end() for
        // undo to land in another view.
        super.end();

        CaretState cs = currentView.getCaret();
        if (cs != null) {

            currentStart = cs.getStart();
            currentEnd = cs.getEnd();

            // on another view the recorded indexes are mapped back to offsets
            if (anchorIndex != -1 && currentView != editor) {
                // The indexes are resolved in the layout cache of the redo editor's document, not
                // the undo view's.
                currentStart = editor.getDocument().getLayoutCache().getPosition(anchorIndex);
                currentEnd = editor.getDocument().getLayoutCache().getPosition(focusIndex);
            }

            currentKeepStyle = cs.isKeepStyle();
            currentFormat = cs.saveState();

            // Ranges are copied only for a non-empty selection whose first layer entry is
            // non-zero; otherwise currentRanges is left unchanged.
            if (currentStart != currentEnd) {
                SelectionLayer layer1 = currentView.getSelectionLayer();

                long[] ranges2 = layer1.getRanges();
                if (ranges2 != null && ranges2[0] != 0) {
                    currentRanges = new long[ranges2.length];
                    // The recorded ranges get their own array instead of sharing the one returned
                    // by the layer.
                    System.arraycopy(ranges2, 0, currentRanges, 0, ranges2.length);
                }
            }

            currentStyleIds = ((CaretPainter) (cs)).copyRanges();

            currentIndex = currentView.getIndexHolder() != null ? currentView.getIndexHolder().getIndex() : -1;

        } else {
            // Without a caret, the undo range is derived from the redo start and the inserted
            // text: startPos 10 with text of length 3 gives 10 to 13, and no text gives an empty
            // range at 10.
            currentStart = this.startPos;
            currentEnd = currentStart + (text != null ? text.length() : 0);

            if (anchorIndex != -1 && currentView != editor) {
                currentStart = editor.getDocument().getLayoutCache().getPosition(anchorIndex);
                currentEnd = editor.getDocument().getLayoutCache().getPosition(focusIndex);
            }

            // This branch captures no caret format, style ids or index.
            currentKeepStyle = this.keepStyle;

            if (currentStart != currentEnd) {
                if (currentView.getSelectionLayer() != null) {
                    long[] ranges3 = currentView.getSelectionLayer().getRanges();

                    if (ranges3 != null && ranges3[0] != 0) {
                        currentRanges = new long[ranges3.length];
                        System.arraycopy(ranges3, 0, currentRanges, 0, ranges3.length);
                    }
                }
            }
        }
    }

    /**
     * Sets the view that undo applies to; type2 follows it so undo chooses the branch for that
     * view's editor type.
     */
    public void setView(TextEditor ie) {
        currentView = ie;
        type2 = currentView.getEditorType();
    }

    /**
     * Takes the most recently released instance from the pool, or constructs one when the pool is
     * empty; it is synchronized on the class, so concurrent obtain calls take distinct instances.
     */
    public static synchronized ShapeEditCommand2 obtain(DocumentModel dm, TextEditor ie, long start, long end, boolean keepStyle, long ranges[], ISolidObject shape) {
        ShapeEditCommand2 cmd;
        if (pool.size() > 0) {
            cmd = (ShapeEditCommand2) pool.remove(pool.size() - 1);
            cmd.reinit(dm, ie, start, end, keepStyle, ranges, shape);
        } else {
            cmd = new ShapeEditCommand2(dm, ie, start, end, keepStyle, ranges, shape);
        }

        return cmd;
    }

    /**
     * Resolves the model from the editor's text document; unlike obtain, this method is not
     * synchronized.
     */
    public static ShapeEditCommand2 obtainWithText(TextEditor ie, long start, long end, String text, boolean keepStyle, long ranges[], ISolidObject shape) {
        DocumentModel dm = (DocumentModel) ShapeUtil.getDocumentOf(ie.getTextDocument());
        ShapeEditCommand2 cmd;
        if (pool.size() > 0) {
            cmd = (ShapeEditCommand2) pool.remove(pool.size() - 1);
            cmd.reinit(dm, ie, start, end, keepStyle, ranges, shape);
        } else {
            cmd = new ShapeEditCommand2(dm, ie, start, end, text, keepStyle, ranges, shape);
        }

        return cmd;
    }

    // builds a command from the editor's current caret and selection
    public static ShapeEditCommand2 obtainFrom(TextEditor ie) {
        // Derives the obtain arguments from the live editor: offsets of -1 and keepStyle true when
        // there is no caret, ranges copied only when the layer's first entry is not 0, and the
        // shape from getEditObject2 of the model.
        DocumentModel dm = (DocumentModel) ShapeUtil.getDocumentOf(ie.getTextDocument());

        long start = ie.getCaret() != null ? ie.getCaret().getStart() : -1;
        long end = ie.getCaret() != null ? ie.getCaret().getEnd() : -1;
        boolean keepStyle = ie.getCaret() != null ? ie.getCaret().isKeepStyle() : true;

        long ranges[] = null;
        SelectionLayer layer1 = ie.getSelectionLayer();
        long[] ranges2 = layer1 != null ? layer1.getRanges() : null;
        if (ranges2 != null && ranges2[0] != 0) {
            ranges = new long[ranges2.length];
            System.arraycopy(ranges2, 0, ranges, 0, ranges2.length);
        }
        return obtain(
                dm,
                ie,
                start,
                end,
                keepStyle,
                ranges,
                ShapeUtil.getEditObject2(dm));
    }

    // prepares a pooled instance for reuse
    private void reinit(DocumentModel dm, TextEditor ie, long start, long end, boolean keepStyle, long ranges[], ISolidObject shape) {
        // In batch mode the base state is reset before reuse.
        if (AppContext2.batchMode) {
            resetState(false);
        }
        // Base-class flags and the model are set again here because a pooled instance still holds
        // the values from its previous use.
        active = true;
        inUse = true;

        pending = true;
        model = dm;
        editor = ie;
        currentView = ie;

        startPos = start;
        endPos = end;
        this.keepStyle = keepStyle;
        this.ranges = ranges;
        this.shape = shape;
        editing = shape != null && shape.isEditing();

        type1 = type2 = ie.getEditorType();

        if (dm != null) {
            compact = dm.getViewport().getCurrentMode() == 1;

            caretOwner = dm.getCaretOwner();

            viewMode = dm.getViewport().getCurrentMode();
        }

        // A text-element caret owner takes the model's default panel state and a table or picture
        // owner takes its own state; any other owner leaves state as it was.
        if (caretOwner != null) {
            if (caretOwner.isTextElement()) {
                state = dm.getDefaultState();
            } else {
                if (caretOwner.isTable() || caretOwner.isPicture()) {
                    state = dm.getStateFor(caretOwner);
                }
            }
        }

        CaretState cs = ie.getCaret();
        if (cs != null) {
            savedFormat = cs.saveState();
            styleIds = ((CaretPainter) (cs)).copyRanges();

            savedIndex = ie.getIndexHolder() != null ? ie.getIndexHolder().getIndex() : -1;
        }

        // Reset here as well as in dispose, so a reused instance starts with both indexes unset.
        anchorIndex = -1;
        focusIndex = -1;

        selectAfter = false;
    }

    @Override
    public void setMode(int mode) {
        // The base class receives the mode too; the local copy drives the early returns in redo
        // and undo.
        super.setMode(mode);
        this.mode = mode;
    }

    @Override
    public void dispose() {

        // Child actions are disposed from last to first before the list is emptied.
        if (edits != null) {
            for (int i = edits.size() - 1; i >= 0; i--) {
                ((ActionList) edits.get(i)).dispose();
            }
            edits.setSize(0);
        }

        super.release();

        cachedView = null;
        cachedOwner = null;

        editor = null;
        currentView = null;

        ranges = null;
        currentRanges = null;

        styleIds = null;
        currentStyleIds = null;

        anchorIndex = -1;
        focusIndex = -1;
        selectAfter = false;

        // Guards against a double dispose putting the same instance in the pool twice.
        if (pool.contains(this)) {
            return;
        }

        // Added at the end, so the next obtain hands out this instance first.
        pool.add(this);
    }

    @Override
    public boolean merge(Mergeable cmd) {
        // Only a different ShapeEditCommand2 is merged; passing this command itself or another
        // type returns false and changes nothing.
        if (this != cmd && cmd instanceof ShapeEditCommand2) {
            Vector vec = this.getEdits();

            // View-state actions are stripped from this command's own list from index 1 on, so the
            // first entry is kept whatever its type.
            for (int i = 1; i < vec.size(); i++) {
                if (vec.get(i) != null && vec.get(i) != null && vec.get(i) instanceof ViewStateAction) {
                    ViewStateAction e = (ViewStateAction) vec.get(i);
                    vec.remove(i);
                    e.release();
                }
            }

            ShapeEditCommand2 edit = (ShapeEditCommand2) cmd;
            Vector vec2 = edit.getEdits();

            // Appends the other command's actions, then takes over its undo-side range and view so
            // undo lands where the later edit ended. The source list is cleared before dispose so
            // the moved actions are not disposed.
            vec.addAll(vec2);

            copyRangeFrom(edit);
            currentView = edit.currentView;
            this.type2 = edit.type2;

            vec2.clear();
            // The emptied source goes back to the pool, so the caller must not use it after a true
            // result.
            edit.dispose();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a recorded range into an editor: first the selection layer, then the caret mark set
     * at startPos and moved to endPos, and the dot at startPos only when the editor has a parent
     * and its edit context has a text tool.
     */
    private void applyStyle(TextEditor docView3, long startPos, long endPos, boolean keepStyle, long[] ranges) {
        SelectionLayer layer1 = docView3.getSelectionLayer();
        // Same convention as end(): a first range entry of 0 clears the layer instead of
        // setting it.
        if (ranges != null && ranges[0] != 0) {
            layer1.setRanges(ranges);
        } else {
            layer1.clear();
        }

        // Relies on the editor's caret being a CaretPainter, the same cast used wherever style ids
        // are read or written.
        CaretPainter cp = (CaretPainter) (docView3.getCaret());
        cp.setActive(true);
        cp.setKeepStyle(keepStyle);
        cp.setMark(startPos);
        cp.moveMark(endPos, false);

        if (docView3.getParent() != null && docView3.getEditContext().getEditor().getTextTool() != null) {
            cp.placeDot(startPos, keepStyle);
        }
    }

    /**
     * Writes the recorded panel state into the normal panel's editor panel only when the slide
     * panel exists, is in a mode no higher than 3 and has both panels; for type 14 it also flags
     * the shape's text size for recalculation.
     */
    private void finishEdit() {
        SlideEditorPanel ddoc = (SlideEditorPanel) model.getSlidePanel();
        if (ddoc != null && ddoc.getCurrentMode() <= 3 && ddoc.getNormalPanel() != null && ddoc.getNormalPanel().getEditorPanel() != null) {
            ddoc.getNormalPanel().getEditorPanel().setPanelMode(this.state);
        }

        if (model != null && model instanceof DocumentModel && this.type1 == 14) {
            if (shape != null) {
                shape.setWantRecalTextSize();
            }
        }
    }

    /**
     * Drops every pooled instance, so later obtain calls construct new ones.
     */
    public static void clearPool() {
        pool.clear();
    }

    public long getStart() {
        return startPos;
    }

    public long getEnd() {
        return endPos;
    }

    /**
     * Returns 0 for commands built without text; computeOffset then looks for the length in a
     * nested task item.
     */
    public long getLength() {
        return (text != null) ? text.length() : 0;
    }

    // Shifts this command's start offset by the edits recorded in vec for the same shape;
    // returns the adjusted start and what remains of offset after overlaps are taken off.
    public long[] computeOffset(Vector vec, int index, long offset) {

        // Commands in vec that edit the same shape as this one (matched by object id, which is -1
        // when this command has no shape) are collected in v, each paired with a list of {start,
        // length} ranges in list; the two stay parallel.
        int objID = shape != null ? shape.getObjectID() : -1;
        Vector v = new Vector();
        ArrayList list = new ArrayList();
        ArrayList c = new ArrayList();
        for (int i = 0; i < vec.size(); i++) {
            if (vec.get(i) instanceof ShapeEditCommand2 && ((ShapeEditCommand2) vec.get(i)).shape != null && ((ShapeEditCommand2) vec.get(i)).shape.getObjectID() == objID) {
                v.add(((ShapeEditCommand2) vec.get(i)));
                ArrayList temp = new ArrayList();
                temp.add(new long[]{((ShapeEditCommand2) vec.get(i)).getStart(), ((ShapeEditCommand2) vec.get(i)).getLength()});
                if (((long[]) temp.get(0))[1] == 0) {
                    // without text the length is taken from the nested task item
                    ShapeEditCommand2 temp2 = (ShapeEditCommand2) vec.get(i);
                    Vector vec2 = temp2.getEdits();
                    // The fallback needs exactly three edits with a TaskGroup second, whose items
                    // are exactly two with a TaskItem second; any other layout keeps length 0.
                    if (vec2 != null && vec2.size() == 3 && vec2.get(1) instanceof TaskGroup) {
                        vec2 = ((TaskGroup) vec2.get(1)).getItems();
                        if (vec2 != null && vec2.size() == 2 && vec2.get(1) instanceof TaskItem) {
                            TaskItem temp3 = (TaskItem) vec2.get(1);
                            ((long[]) temp.get(0))[1] = temp3.getValue();
                        }
                    }
                }
                list.add(temp);
            }
        }

        // First pass: each later command's range shifts the ranges of the commands before it. For
        // example, a later {5, 4} moves an earlier {9, 2} to {13, 2}, and a later {6, 2} splits an
        // earlier {5, 3} into {5, 1} and {8, 2}.
        int a = 0;
        shift:
        for (; a < v.size(); a++) {
            long[] off1 = (long[]) ((ArrayList) list.get(a)).get(0);
            // When offset is non-zero, the command at position index contributes no shift; its
            // length is zeroed, and it then marks the span that the second pass measures overlaps
            // against.
            if (vec.indexOf(v.get(a)) == index && offset != 0) {
                off1[1] = 0;
            }
            int b = 0;
            for (; b < a; b++) {
                ArrayList temp1 = (ArrayList) list.get(b);
                for (int i = temp1.size() - 1; i > -1; i--) {
                    // Pairs are visited from last to first, so a pair inserted by a split lands
                    // after the current one and is not revisited.
                    if (off1[0] <= ((long[]) temp1.get(i))[0]) {
                        ((long[]) temp1.get(i))[0] += off1[1];
                    } else {
                        if (off1[0] > ((long[]) temp1.get(i))[0] && off1[0] < ((long[]) temp1.get(i))[0] + ((long[]) temp1.get(i))[1]) {
                            // split the range around the inserted text
                            long temp = ((long[]) temp1.get(i))[1];
                            ((long[]) temp1.get(i))[1] = off1[0] - ((long[]) temp1.get(i))[0];
                            temp1.add(i + 1, new long[]{off1[0] + off1[1], temp - (off1[0] - ((long[]) temp1.get(i))[0])});
                        }
                    }
                }
                // On reaching the command at index, or the last match, the shifted earlier lists
                // are gathered into c in v order, and the pass stops after the one just before a.
                if (a == list.size() - 1 || vec.indexOf(v.get(a)) == index) {
                    c.add((ArrayList) list.get(b));
                    if (b == a - 1) {
                        break shift;
                    }
                }
            }
            if (a != list.size() - 1 && vec.indexOf(v.get(a)) != index) {
                continue;
            }
            c.add((ArrayList) list.get(a));
            break;
        }

        // Appends list entry c.size(), keeping c in v order so that c.get(i) pairs with v.get(i);
        // after the break at b == a - 1, this is the command at a itself.
        if (c.size() < list.size()) {
            c.add((ArrayList) list.get(c.size()));
        }

        // Second pass: for each gathered command that is applicable and has no TaskMarker edit,
        // its ranges are taken back out of the other commands' positions, and their overlap with a
        // zero-length span is counted in sub.
        int sub = 0;
        scan:
        for (int c1 = 0; c1 < c.size(); c1++) {
            cmm:
            {
                // An inapplicable command still reaches the stop check at index below, while a
                // command with a TaskMarker edit skips it through continue scan.
                if (!(((ShapeEditCommand2) v.get(c1)).isApplicable())) {
                    break cmm;
                }
                for (int i = 0; i < ((ShapeEditCommand2) v.get(c1)).getEdits().size(); i++) {
                    if (((ShapeEditCommand2) v.get(c1)).getEdits().get(i) instanceof TaskMarker) {
                        continue scan;
                    }
                }
                for (int i = ((ArrayList) c.get(c1)).size() - 1; i > -1; i--) {
                    long[] poss = (long[]) ((ArrayList) c.get(c1)).get(i);
                    for (int j = 0; j < c.size(); j++) {
                        if (j != c1) {
                            for (int k = ((ArrayList) c.get(j)).size() - 1; k > -1; k--) {
                                // A zero-length entry covers offset characters from its start. A
                                // range that starts inside it adds the covered part of its length,
                                // and one that ends inside it adds its part from the span start.
                                // Example: span {10, 0}, offset 5 and range {12, 4} add min(4, 3)
                                // = 3, so the result's second value is 5 - 3 = 2.
                                if (offset != 0 && ((long[]) ((ArrayList) c.get(j)).get(k))[1] == 0) {
                                    if (poss[0] >= ((long[]) ((ArrayList) c.get(j)).get(k))[0] && poss[0] < ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset) {
                                        sub += Math.min(poss[1], ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset - poss[0]);
                                    } else if (poss[0] + poss[1] > ((long[]) ((ArrayList) c.get(j)).get(k))[0] && poss[0] + poss[1] <= ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset) {
                                        sub += Math.min(poss[0] + poss[1] - ((long[]) ((ArrayList) c.get(j)).get(k))[0], offset);
                                    }
                                }
                                // Positions after this range move back by its length; an empty
                                // range instead moves them forward by this command's end minus
                                // start.
                                if (((long[]) ((ArrayList) c.get(j)).get(k))[0] > poss[0]) {
                                    if (poss[1] == 0) {
                                        ((long[]) ((ArrayList) c.get(j)).get(k))[0] += ((ShapeEditCommand2) v.get(c1)).getEnd() - ((ShapeEditCommand2) v.get(c1)).getStart();
                                    } else {
                                        ((long[]) ((ArrayList) c.get(j)).get(k))[0] -= poss[1];
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The scan stops after the command at index, so later commands leave the positions
            // unchanged.
            if (vec.indexOf(v.get(c1)) == index) {
                break;
            }
        }
        // Returns this command's first range start after both passes and the offset reduced by the
        // overlaps, never below 0; this must be one of the matched commands in vec, because its
        // index in v picks the entry.
        return new long[]{((long[]) ((ArrayList) c.get(v.indexOf(this))).get(0))[0], Math.max(0, offset - sub)};
    }

    // Like computeOffset, but vec may also hold list table edits wrapping a command.
    public long[] computeOffsetSmart(Vector vec, int index, long offset) {

        int objID = shape != null ? shape.getObjectID() : -1;
        Vector v = new Vector();
        ArrayList list = new ArrayList();
        ArrayList c = new ArrayList();
        for (int i = 0; i < vec.size(); i++) {
            // Each element must be a CompoundEdit; a ListTableView contributes its first edit when
            // that is a ShapeEditCommand2, and any other element contributes nothing.
            CompoundEdit ll = (CompoundEdit) vec.get(i);
            ShapeEditCommand2 cmd = null;
            if (ll instanceof ListTableView && ll.getEdits().size() > 0 && ll.getEdits().get(0) instanceof ShapeEditCommand2) {
                cmd = (ShapeEditCommand2) ll.getEdits().get(0);
            } else if (ll instanceof ShapeEditCommand2) {
                cmd = (ShapeEditCommand2) ll;
            }
            if (cmd != null && cmd.shape != null && cmd.shape.getObjectID() == objID) {
                v.add(cmd);

                ArrayList temp = new ArrayList();
                temp.add(new long[]{cmd.getStart(), cmd.getLength()});
                if (((long[]) temp.get(0))[1] == 0) {
                    // without text the length is taken from the nested task item
                    ShapeEditCommand2 temp2 = cmd;
                    Vector vec2 = temp2.getEdits();
                    if (vec2 != null && vec2.size() == 3 && vec2.get(1) instanceof TaskGroup) {
                        vec2 = ((TaskGroup) vec2.get(1)).getItems();
                        if (vec2 != null && vec2.size() == 2 && vec2.get(1) instanceof TaskItem) {
                            TaskItem temp3 = (TaskItem) vec2.get(1);
                            ((long[]) temp.get(0))[1] = temp3.getValue();
                        }
                    }
                }
                list.add(temp);
            }
        }

        // Both passes below follow computeOffset step for step, apart from the TaskSpan
        // adjustment.
        int a = 0;
        shift:
        for (; a < v.size(); a++) {
            long[] off1 = (long[]) ((ArrayList) list.get(a)).get(0);
            if (vec.indexOf(v.get(a)) == index && offset != 0) {
                off1[1] = 0;
            }
            int b = 0;
            for (; b < a; b++) {
                ArrayList temp1 = (ArrayList) list.get(b);
                for (int i = temp1.size() - 1; i > -1; i--) {
                    if (off1[0] <= ((long[]) temp1.get(i))[0]) {
                        ((long[]) temp1.get(i))[0] += off1[1];
                    } else {
                        if (off1[0] > ((long[]) temp1.get(i))[0] && off1[0] < ((long[]) temp1.get(i))[0] + ((long[]) temp1.get(i))[1]) {
                            // split the range around the inserted text
                            long temp = ((long[]) temp1.get(i))[1];
                            ((long[]) temp1.get(i))[1] = off1[0] - ((long[]) temp1.get(i))[0];
                            temp1.add(i + 1, new long[]{off1[0] + off1[1], temp - (off1[0] - ((long[]) temp1.get(i))[0])});
                        }
                    }
                }
                if (a == list.size() - 1 || vec.indexOf(v.get(a)) == index) {
                    c.add((ArrayList) list.get(b));
                    if (b == a - 1) {
                        break shift;
                    }
                }
            }
            if (a != list.size() - 1 && vec.indexOf(v.get(a)) != index) {
                continue;
            }
            c.add((ArrayList) list.get(a));
            break;
        }

        if (c.size() < list.size()) {
            c.add((ArrayList) list.get(c.size()));
        }

        int sub = 0;
        scan:
        for (int c1 = 0; c1 < c.size(); c1++) {
            cmm:
            {
                if (!(((ShapeEditCommand2) v.get(c1)).isApplicable())) {
                    break cmm;
                }
                for (int i = 0; i < ((ShapeEditCommand2) v.get(c1)).getEdits().size(); i++) {
                    if (((ShapeEditCommand2) v.get(c1)).getEdits().get(i) instanceof TaskMarker) {
                        continue scan;
                    }
                }
                for (int i = ((ArrayList) c.get(c1)).size() - 1; i > -1; i--) {
                    long[] poss = (long[]) ((ArrayList) c.get(c1)).get(i);
                    for (int j = 0; j < c.size(); j++) {
                        if (j != c1) {
                            for (int k = ((ArrayList) c.get(j)).size() - 1; k > -1; k--) {
                                if (offset != 0 && ((long[]) ((ArrayList) c.get(j)).get(k))[1] == 0) {
                                    if (poss[0] >= ((long[]) ((ArrayList) c.get(j)).get(k))[0] && poss[0] < ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset) {
                                        sub += Math.min(poss[1], ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset - poss[0]);
                                    } else if (poss[0] + poss[1] > ((long[]) ((ArrayList) c.get(j)).get(k))[0] && poss[0] + poss[1] <= ((long[]) ((ArrayList) c.get(j)).get(k))[0] + offset) {
                                        sub += Math.min(poss[0] + poss[1] - ((long[]) ((ArrayList) c.get(j)).get(k))[0], offset);
                                    }
                                }
                                if (((long[]) ((ArrayList) c.get(j)).get(k))[0] > poss[0]) {
                                    if (poss[1] == 0) {
                                        ((long[]) ((ArrayList) c.get(j)).get(k))[0] += ((ShapeEditCommand2) v.get(c1)).getEnd() - ((ShapeEditCommand2) v.get(c1)).getStart();
                                        // An empty command whose first edit is a TaskSpan also
                                        // pulls later positions back by the span's value, after
                                        // the end-minus-start shift, which is 0 in this case.
                                        if (((ShapeEditCommand2) v.get(c1)).getEnd() == ((ShapeEditCommand2) v.get(c1)).getStart()
                                                && v.get(c1) instanceof ShapeEditCommand2
                                                && ((ShapeEditCommand2) v.get(c1)).getEdits().size() > 0
                                                && ((ShapeEditCommand2) v.get(c1)).getEdits().get(0) instanceof TaskSpan) {
                                            ((long[]) ((ArrayList) c.get(j)).get(k))[0] -= ((TaskSpan) ((ShapeEditCommand2) v.get(c1)).getEdits().get(0)).getValue();
                                        }
                                    } else {
                                        ((long[]) ((ArrayList) c.get(j)).get(k))[0] -= poss[1];
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (vec.indexOf(v.get(c1)) == index) {
                break;
            }
        }
        // The result has the same form as computeOffset's: this command's adjusted start and the
        // non-negative remainder of offset.
        return new long[]{((long[]) ((ArrayList) c.get(v.indexOf(this))).get(0))[0], Math.max(0, offset - sub)};
    }
}
