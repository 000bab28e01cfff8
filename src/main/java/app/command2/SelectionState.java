/*
 * Captures the selection and text caret state of a document's slide editor when constructed and
 * later puts it back. The constructor reads the view mode, current page and its index;
 * captureSelection then sorts the selection into multi-select, single text editing or neither, and
 * captureRange copies the active TextEditor's caret range, selection stops, caret ranges and
 * binding index. onUndo or onRedo, chosen by the undo flag, calls restore, which deselects
 * everything, realigns the page, reselects objects and reapplies the caret. reapply does the same
 * without deselecting, moving the caret by the saved offset from the edited content's start. reset
 * drops the held references.
 */
package app.command2;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import game.commonkit.ShapeObjectUtils;
import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.sheet.edit5.EditorHelper;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.view.layout.DrawObject;
import app.attrs.TextDocument;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;

import javax.swing.JComponent;

public final class SelectionState {
    /**
     * Chooses which of onUndo and onRedo restores the state; the other one does nothing but return
     * true.
     */
    private boolean undo;
    /**
     * 当前对象
     */
    private DocumentModel editor;
    /**
     * 当前编辑框对象，来自更新前的选择对象。
     */
    private ISolidObject editingObject;
    /**
     * 当前对象管理的选择对象。
     */
    private ISolidObject[] selectedObjects;
    /**
     * 当前编辑的文本框。
     */
    private TextEditor targetView;
    /**
     * 当前文档中的原始范围起始位置。
     */
    private long startPos;
    /**
     * 当前文档中的原始范围长度。
     */
    private long span;
    /**
     * 保存相对当前编辑文本框的原对象位置 与新对象位置的差值原始值,即
     * 编辑文本框当前起始位置相对原文本框起始位置的偏移量。
     */
    private long offsetDelta;
    /**
     * 当前编辑的文本框在原来状态下的起止位置信息。
     */
    private long[] savedStops;
    /**
     * Caret flag from isFlagSet, later passed to applyRange as whether the caret is painted.
     */
    private boolean hasFlag;
    /**
     * 多重选择区域数组。
     */
    private long[] savedRanges;
    /**
     * 编辑模式。
     */
    private int mode = -1;
    /**
     * 编辑文本框绑定对象的索引。
     */
    private int savedIndex;
    /**
     * 当前页的表信息对象。
     */
    private SheetModel chartInfo;
    /**
     * 表对象所在页索引。
     */
    private int savedCount;
    /**
     * 当前是否多选操作。
     */
    private boolean multiSelect;
    /**
     * 当前是否为编辑对象(文本编辑)操作。
     */
    private boolean singleEditing;
    /**
     * 当前文档的编辑属性面板视图。
     */
    private SlideEditorPanel host;
    /**
     * 选择对象位于组合或画布中。
     */
    private boolean canvasEditing;

    /**
     * 构造命令对象。
     *
     * @param guest 当前文档
     */
    public SelectionState(DocumentModel guest, boolean undo) {
        this.editor = guest;
        this.undo = undo;
        chartInfo = guest.getCurrentPage();
        host = guest.getViewport();
        mode = host.getCurrentMode();
        if (chartInfo != null) {
            // savedCount is the sheet index for table sheets and the model's index for chart or
            // image sheets; for any other page it stays 0.
            if (chartInfo.isTableSheet()) {
                savedCount = guest.getSheetIndex();
            } else if (chartInfo.isChartSheet() || chartInfo.isImageSheet()) {
                savedCount = guest.getIndexOfModel(chartInfo);
            }
        }
        // captureSelection relies on host and mode, so it runs after they are set.
        captureSelection(guest);
    }

    /**
     * 捕获当前编辑文本信息及所有选择对象。
     *
     * @param model 当前文档
     */
    private void captureSelection(DocumentModel model) {
        EditMediator mediator = model.getMediator();
        // The editor chosen by view mode is a first guess; for single text editing it is replaced
        // below by the content's own editor when the two differ.
        targetView = findEditor(host, mode);
        // 获取当前选择的对象列表
        selectedObjects =
                mediator != null ? mediator.getSelectedObjects() : null;
        if (selectedObjects != null) {
            if (selectedObjects.length == 1) {
                // A single group or composite is replaced by its selected children and marked as
                // canvas editing; if exactly one of them is being edited it is treated as single
                // editing.
                if (selectedObjects[0].isGroup() ||
                        selectedObjects[0].isComposite()) {
                    selectedObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
                    canvasEditing = true;
                }
                if (selectedObjects.length == 1 &&
                        selectedObjects[0].isEditing()) {
                    ISolidObject root = (ISolidObject)selectedObjects[0].getParentObject();
                    if (root != null && root.isCanvasObject()) {
                        canvasEditing = true;
                    }
                    // Single editing keeps only editingObject and sets selectedObjects to null, so
                    // the multi-select loops in restore and reapply must stay behind the
                    // multiSelect flag.
                    singleEditing = true;
                    editingObject = selectedObjects[0];
                    selectedObjects = null;
                } else {
                    // One object not in edit, or several objects, are restored later by
                    // reselecting them.
                    multiSelect = true;
                }
            } else {
                multiSelect = true;
            }
        }
        // Stays -1 unless the edited object holds text content.
        long docPos = -1L;
        if (singleEditing) {
            SolidContentInterface data =
                    editingObject.getDataByPointer();
            if (data instanceof TextContent) {
                TextContent data2 = (TextContent) data;
                TextEditor editor1 = data2.getEditor();
                if (targetView == null || editor1 != targetView) {
                    targetView = editor1;
                }
                app.doc.model.DocumentModel doc = targetView.getDocument();
                docPos = data2.getContent().getStartPosition(doc);
            }
        }
        captureRange(targetView);
        // Example: caret start 120 and content start 100 give offsetDelta 20, which reapply adds
        // to wherever the content starts then.
        offsetDelta = startPos - docPos;
    }

    /**
     * 保存需要更新界面的文本信息。
     *
     * @param doc 文本编辑器
     */
    private void captureRange(TextEditor doc) {
        // With no editor or caret the range fields keep their values, which right after
        // construction are 0 or null.
        CaretState caret = doc != null ? doc.getCaret() : null;
        if (caret != null) {
            startPos = caret.getStart();
            // span is end minus start and can be negative, e.g. start 50 and end 45 give -5;
            // reapply orders its stops by this sign.
            span = caret.getEnd() - startPos;
            hasFlag = caret.isFlagSet();
            SelectionLayer cur = doc.getSelectionLayer();
            long[] flat = cur != null ? cur.getRanges() : null;
            // Stops are saved only when the first entry is nonzero, and as a copy, so later edits
            // to the layer do not change the snapshot.
            if (flat != null && flat[0] != 0L) {
                savedStops = new long[flat.length];
                System.arraycopy(flat, 0, savedStops, 0, flat.length);
            }
            savedRanges = ((CaretPainter) doc.getCaret()).copyRanges();
            savedIndex =
                (doc.getBinding() != null) ? doc.getBinding().getIndex() : -1;
        }
    }

    /**
     * 获取当前文本编辑器。
     *
     * @param view 编辑面板
     * @param index 编辑模式
     * @return 文本编辑器，没有时为 null
     */
    private TextEditor findEditor(SlideEditorPanel view, int index) {
        // Modes 1 and 3 use the panel's own editor view; modes 2, 5, 7, 8 and 9 take the mediator
        // view's editor only if it is a TextEditor; every other mode yields null.
        if (index == 1) {
            return view.getEditorView();
        }
        if (index == 3) {
            return view.getEditorView();
        }
        if ((index == 2 ||
                index == 5 ||
                index == 8 ||
                index == 7 ||
                index == 9) &&
                view.getMediator() != null &&
                view.getMediator().getView() != null) {
            JComponent comp = view.getMediator().getView().getEditor();
            if (comp instanceof TextEditor) {
                return (TextEditor) comp;
            }
        }
        return null;
    }

    public boolean onUndo() {
        if (undo) {
            restore();
        }
        return true;
    }

    public boolean onRedo() {
        if (!undo) {
            restore();
        }
        return true;
    }

    /**
     * 恢复当前状态。
     */
    private void restore() {
        EditMediator mediator = editor.getMediator();
        // Deselecting first makes the saved selection replace, not add to, the current one.
        mediator.deSelectAll();
        // The page is realigned before any object is reselected or the caret is placed.
        syncChart();
        if (targetView != null) {
            targetView.beginEdit();
        }
        // Modes 1 and 3 only switch the panel view and put back the caret; shape selection is
        // restored only in other modes.
        if (mode == 1) {
            host.showNormalMode();
            applyRange(targetView, startPos, startPos + span, hasFlag, savedStops);
        } else if (mode == 3) {
            host.setCurrentMode(mode);
            host.showSorterMode();
            applyRange(targetView, startPos, startPos + span, hasFlag, savedStops);
        } else {
            if (multiSelect) {
                // Only the first select call passes focus true.
                boolean focus = true;
                for (ISolidObject object: selectedObjects) {

                    mediator.select(object, focus);
                    object.setSelected(mediator.getView(), true);
                    focus = false;
                    // When several objects are restored, each chart object with content has its
                    // chart editor's selected index set to -1.
                    if(selectedObjects != null
                            && selectedObjects.length > 1
                            && object.isChartType()
                            && object.hasContent()) {
                        ((ChartObject)object.getDataByPointer()).getChartEditor()
                            .setSelectedIndex(-1);
                    }
                }
                mediator.synchronizeState(selectedObjects);
            }
            if (singleEditing) {
                DrawObject parent = editingObject.getParent();
                boolean parentFound;
                // With canvas editing the parent is checked for the object's root parent,
                // otherwise for the object itself; editing resumes only if that is still a child.
                if (canvasEditing) {
                    ISolidObject s = ShapeObjectUtils.getRootParent(editingObject);
                    parentFound = parent.indexOfChild(s) != -1;
                }
                else {
                    parentFound = parent.indexOfChild(editingObject) != -1;
                }
                if (parent != null && parentFound && mediator != null) {
                    // Any pending text edit is finished before the view begins editing the object
                    // again.
                    if (editingObject.getDataByPointer() instanceof TextContent) {
                        ((TextContent) editingObject.getDataByPointer()).finishEditing();
                    }
                    ShapeView view = mediator.getView(targetView);
                    if (view != null) {
                        mediator.select(editingObject, true);
                        view.beginEdit(editingObject);
                    }
                }
                applyRange(targetView, startPos, startPos + span, hasFlag, savedStops);
                mediator.synchronizeState(editingObject);
                if (targetView != null) {
                    ((CaretPainter) targetView.getCaret()).selectRanges(savedRanges);
                    if (targetView.getBinding() != null) {
                        targetView.getBinding().setIndex(savedIndex);
                    }
                }
            }
            restoreChartState();
        }
        refreshView(targetView);
    }

    /**
     * 获取并设置当前文本区域的编辑信息。
     *
     * @param doc 文本编辑器
     * @param startPos 编辑区域起始位置
     * @param endPos 编辑区域终止位置
     * @param draw 是否画游标
     * @param flat 局部选择区域数组
     */
    private void applyRange(TextEditor doc, long startPos, long endPos, boolean draw, long[] flat) {
        if (doc == null) {
            return;
        }
        if (!doc.hasFocus()) {
            doc.requestFocusInWindow();
        }
        SelectionLayer layer = doc.getSelectionLayer();
        // A null or zero-led stop array clears the selection layer, the same test captureRange
        // uses before saving stops.
        if (flat == null || flat[0] == 0L) {
            layer.clear();
        } else {
            layer.setRanges(flat);
        }
        CaretPainter caret = (CaretPainter) doc.getCaret();
        caret.setPaintEnabled(draw);
        // Setting the position then moving the mark selects from startPos to endPos; equal values
        // leave a plain caret.
        caret.setPosition(startPos);
        caret.moveMark(endPos, false);
        if (doc.getHelper() != null) {
            doc.getHelper().update();
        }
        // Scrolling happens only when the editor has a parent and its page layout has a root
        // object.
        if (doc.getParent() != null &&
            doc.getOwnerView().getPageLayout().getRootObject() != null) {
            caret.scrollToPosition(startPos, draw);
        }
    }

    /**
     * 同步表索引。
     */
    private void syncChart() {
        // Returns early when no page was captured or after reset has cleared the editor.
        if (editor == null || !(editor instanceof DocumentModel) ||
            chartInfo == null) {
            return;
        }
        editor.getViewport().setModeZoom(mode);
        // Chart and image pages change index only when the saved one differs from the active one.
        if (chartInfo.isChartSheet() || chartInfo.isImageSheet()) {
            if (savedCount != editor.getActiveIndex2()) {
                EditorHelper.applyIndexChange(editor, savedCount);
            }
        } else {
            if (chartInfo.isTableSheet()) {
                // Table pages call moveShapeWithUndo whenever an edited object was saved, but for
                // a selection only when the sheet index has changed.
                if (editingObject != null) {
                    SlideLayout sheet = (SlideLayout) chartInfo;
                    EditorHelper.moveShapeWithUndo(editor, sheet);
                }
                if (selectedObjects != null && selectedObjects.length >= 1) {
                    if (savedCount != editor.getSheetIndex()) {
                        SlideLayout sheet = (SlideLayout) chartInfo;
                        EditorHelper.moveShapeWithUndo(editor, sheet);
                    }
                }
            }
        }
    }

    /**
     * 刷新界面。
     *
     * @param comp 文本编辑器
     */
    private void refreshView(TextEditor comp) {
        if (comp != null) {
            // Layout is updated before the caret bounds so the caret is measured against the new
            // layout, then the editor repaints.
            comp.updateLayout();
            comp.getCaret().updateCaretBounds();
            comp.repaint();
        }
    }

    /**
     * 恢复表的模式状态。
     */
    private void restoreChartState() {
        // Skipped for modes above 3 or when the normal panel or its chart panel is missing.
        if (host == null ||
            mode > 3 || host.getNormalPanel() ==
            null ||
            host.getNormalPanel().getChartPanel() == null) {
            return;
        }
        host.getNormalPanel().getChartPanel().setCount(
            savedCount);
    }

    /**
     * 重新应用状态值。
     *
     * @param docEditor 当前文档编辑对象
     * @param charChar 按键
     */
    public void reapply(DocumentModel docEditor, int charChar) {
        // Unlike restore, nothing is deselected and the page is not realigned; the mode 1 and 3
        // branches also refresh the editor here.
        EditMediator mediator = docEditor.getMediator();
        if (targetView != null) {
            targetView.beginEdit();
        }
        if (mode == 1) {
            host.showNormalMode();
            applyRange(targetView, startPos, startPos + span, hasFlag, savedStops);
            refreshView(targetView);
        } else if (mode == 3) {
            host.setCurrentMode(mode);
            host.showSorterMode();
            applyRange(targetView, startPos, startPos + span, hasFlag, savedStops);
            refreshView(targetView);
        } else {
            if (multiSelect) {
                boolean focus = true;
                for (int i = 0; i < selectedObjects.length; i++) {
                    ISolidObject object = selectedObjects[i];
                    // 按键 119 时跳过无内容的对象
                    if (object.hasContent() ||
                        charChar != 119) {
                        mediator.select(object, focus);
                        object.setSelected(mediator.getView(), true);
                        focus = false;
                    }
                    if(selectedObjects != null
                            && selectedObjects.length > 1
                            && object.isChartType()
                            && object.hasContent()) {
                        ((ChartObject)object.getDataByPointer()).getChartEditor()
                            .setSelectedIndex(-1);
                    }
                }
                mediator.synchronizeState(selectedObjects);
            }
            // The same 119 rule applies to the edited object, which must also still hold text
            // content.
            if (singleEditing &&
                editingObject.getDataByPointer() instanceof TextContent &&
                (editingObject.hasContent() ||
                    charChar != 119)) {
                TextContent data = (TextContent)editingObject
                    .getDataByPointer();
                data.finishEditing();
                TextEditor doc = data.getEditor();
                // Falls back to the captured editor when the content has no editor of its own.
                if (doc == null) {
                    doc = targetView;
                }
                RowSpanElement p = data.getContent();
                app.doc.model.DocumentModel doc2 = doc.getDocument();
                long docPos = p.getStartPosition(doc2);
                long newPos = -1;
                // A negative offsetDelta leaves newPos at -1; any newPos not above zero later
                // falls back to startPos. Example: offsetDelta 20 and a new content start of 300
                // give newPos 320.
                if (offsetDelta >= 0L) {
                    newPos = offsetDelta + docPos;
                }
                if (!doc.hasFocus()) {
                    doc.requestFocusInWindow();
                    doc.requestFocus();
                }
                DrawObject parent = editingObject.getParent();
                boolean parentFound;
                if (canvasEditing) {
                    ISolidObject s = ShapeObjectUtils.getRootParent(editingObject);
                    parentFound = parent.indexOfChild(s) != -1;
                }
                else {
                    parentFound = parent.indexOfChild(editingObject) != -1;
                }
                if (parent != null && parentFound && mediator != null) {
                    ShapeView view = mediator.getView(doc);
                    if (view != null) {
                        mediator.select(editingObject, true);
                        view.beginEdit(editingObject);
                    }
                }
                newPos = newPos <= 0L ? startPos : newPos;
                boolean isFreeTable = (editingObject != null &&
                        editingObject.isPGFreeTable());
                // Saved stops are copied except entries 2 and 3, which become newPos and newPos +
                // span with the lower first: span 5 gives 320 and 325, span -5 gives 315 and 320.
                long[] flat = savedStops == null ? null : new long[savedStops.length];
                if (flat != null) {
                    for (int i = 0; i < flat.length; i++) {
                        if (i == 2 || i == 3) {
                            if (span > 0L) {
                                flat[2] = newPos;
                                flat[3] = newPos + span;
                            } else {
                                flat[2] = newPos + span;
                                flat[3] = newPos;
                            }
                        } else {
                            flat[i] = savedStops[i];
                        }
                    }
                }
                targetView.getSelectionLayer();
                // Free tables get the unshifted saved stops, other objects the shifted copy.
                applyRange(doc, newPos, newPos + span, hasFlag, isFreeTable ? savedStops : flat);
                refreshView(doc);
                mediator.synchronizeState(editingObject);
                // Only for free tables with a binding are the saved caret ranges, caret bounds and
                // binding index put back.
                if (isFreeTable && targetView.getBinding() != null) {
                    CaretState state = doc.getCaret();
                    ((CaretPainter)state).selectRanges(savedRanges);
                    state.updateCaretBounds();
                    doc.getBinding().setIndex(savedIndex);
                }
            }
            restoreChartState();
        }
    }

    /**
     * 重置对象，清空相关数据对象。
     */
    public void reset() {
        // Drops references and clears positions and selection flags; mode, hasFlag, canvasEditing,
        // undo and the saved indexes keep their values.
        editor = null;
        editingObject = null;
        selectedObjects = null;
        targetView = null;
        startPos = 0L;
        span = 0L;
        offsetDelta = 0L;
        savedStops = null;
        savedRanges = null;
        chartInfo = null;
        host = null;
        singleEditing = false;
        multiSelect = false;
    }
}
