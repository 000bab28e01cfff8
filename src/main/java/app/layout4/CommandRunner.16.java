package app.layout4;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.SelectionUtil;
import app.comment2.JalsaLioItem;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.JalsaLioEdit;
import app.jalsalio.style.ConnectorPainter;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.text.doc.data.JalsaLioData;
import app.text.doc.model.CellContext;
import app.doc.model.DocumentModel;
import emo.doors.DoorData;
import emo.ebeans.EMenuItem;
import emo.file.ole.OleInsertHelper;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.util.ArrayList;

public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {
    private IShapeMediator mediator;
    protected static FrameEdge sharedHelper;
    private AppContext2 app;
    private JalsaLioShape jalsaLio;
    private ISolidObject target;
    private boolean pending;

    @Override
    public Object invoke(int what, Object... args) {
        mediator = app.getMediator();
        switch (what) {
            case 0: {
                ArrayList<JalsaLioItem> paragraphs = (ArrayList<JalsaLioItem>) args[0];
                if (paragraphs == null) {
                    mediator.select(jalsaLio, true);
                    dispatchCommand(0, null);
                    return null;
                }

                /**
                 * 文本段落的数量
                 */
                int paraCount = paragraphs.size();
                ShapeView view = mediator.getView();

                /**
                 * 形状的序列号集合
                 */
                ArrayList<Integer> shapeIds = new ArrayList<Integer>();
                for (int i = 0; i < paraCount; i++) {
                    collectShapeIds(shapeIds, paragraphs.get(i));
                }

                JalsaLioItem firstPara = paragraphs.get(0);
                CellVisitState state = (CellVisitState) firstPara.getSource()
                        .getRoot();
                JalsaLioShape targetShape = state.getJalsaLioShape();
                targetShape.getObjects();

                setJalsaLio(targetShape);
                DoorData doorData = resolveCellSheet(mediator, targetShape);

                ISolidObject singleTarget = null;
                if (shapeIds.size() == 1) {
                    boolean pendingCopy = firstPara.isPendingCopy();
                    /**
                     * 唯一序号
                     */
                    Integer uid = shapeIds.get(0);
                    singleTarget = (ISolidObject) doorData.lookup(49, uid);
                    if (singleTarget == null) {
                        ISolidObject obj = firstPara.getShape();
                        if (obj == null) {
                            return null;
                        }

                        singleTarget = obj;
                        if (obj.isSelected() == false) {
                            mediator.select(obj, true, false, false);
                        }

                        view.beginEdit(obj);
                    }

                    ISolidObject[] objs = targetShape.getSelectedObjects();
                    if (objs != null && objs.length > 1) {
                        mediator.deSelectAll(false);
                    }

                    if (singleTarget.isSelected() == false) {
                        mediator.select(singleTarget, true, false, true);
                    }

                    if (pendingCopy == false) {
                        view.beginEdit(singleTarget);
                    }
                } else {
                    mediator.deSelectAll(false);
                    if (shapeIds.size() > 0) {
                        for (int y = 0; y < shapeIds.size(); y++) {
                            Integer id = shapeIds.get(y);
                            ISolidObject obj2 = (ISolidObject) doorData.lookup(49, id);
                            mediator.select(obj2, false);
                        }
                    } else {
                        mediator.select(targetShape, false);
                    }
                    mediator.synchronizeState(targetShape.getSelectedObjects());
                }

                int para = paragraphs.size();
                boolean isEditing = view.isEditing();
                int appType = view.getAppType();
                boolean isWriting = appType == 0 || appType == 2;
                /**
                 * 是在抓取多个段落
                 */
                boolean multiSection = para > 1;
                if (isWriting) {
                    boolean firstRange = true;
                    ISolidObject firstObj = null;
                    boolean found = false;
                    if (para > 1 && shapeIds.size() == 1 && singleTarget != null) {
                        long start = 0;
                        long end = 0;
                        /**
                         * 源形状
                         */
                        JalsaLioData sourceSad = (JalsaLioData) singleTarget.getDataByPointer();
                        TextEditor sourceEditor = sourceSad.getEditor();
                        DocumentModel model = getActiveEditContext().getDocumentModel();
                        long limit = sourceSad.getEnd();
                        // try to merge the ranges of all paragraphs into one selection; -1 marks a gap
                        for (int i = 0; i < para; i++) {
                            JalsaLioItem para2 = paragraphs.get(i);
                            int story = para2.getSourceType();
                            long[] charInfos = para2.getPointData();
                            if (charInfos != null) {
                                long offset = model.getHistory().getOffset(story);
                                int x = 0;
                                while (x < charInfos[0]) {
                                    if (firstRange) {
                                        start = offset + charInfos[2 * x + 2];
                                        end = Math.min(limit, offset + charInfos[2 * x + 3]);
                                        firstRange = false;
                                        x++;
                                        continue;
                                    }
                                    if (end == offset + charInfos[2 * x + 2]) {
                                        end = Math.min(limit, offset + charInfos[2 * x + 3]);
                                        break;
                                    }
                                    start = -1L;
                                    break;
                                }
                            }
                        }
                        if (start != -1L) {
                            CaretPainter caret = (CaretPainter) sourceEditor.getCaret();
                            caret.clearView();
                            caret.setResumed(multiSection);
                            sourceEditor.setRecordMode(multiSection);
                            caret.setSelectionStart(start);
                            caret.setSelectionEnd(end);
                            found = true;
                        }
                    }
                    if (found == false) {
                        boolean first = true;
                        for (int i = 0; i < para; i++) {
                            JalsaLioItem para2 = paragraphs.get(i);
                            ISolidObject shape = findObject(para2, doorData);
                            if (shape != null) {
                                firstObj = shape;
                            }

                            if (firstObj != null) {
                                JalsaLioData sad = (JalsaLioData) firstObj.getDataByPointer();
                                TextEditor editor = sad.getEditor();
                                DocumentModel model = getActiveEditContext().getDocumentModel();

                                int story = para2.getSourceType();
                                long[] charInfos = para2.getPointData();
                                if (charInfos != null && multiSection == false) {
                                    long offset = model.getHistory().getOffset(story);
                                    for (int x = 0; x < charInfos[0]; x++) {
                                        long start = offset + charInfos[2 * x + 2];

                                        boolean doNotAdjust = firstObj.getHide() == 0;
                                        if (firstObj != null) {
                                            if (doNotAdjust == false) {
                                                mediator.select(firstObj, first, false, true);
                                            } else {
                                                CaretPainter caret = (CaretPainter) editor.getCaret();
                                                long end2 = sad.getEnd();

                                                if (first) {
                                                    if (isEditing == false && doNotAdjust) {
                                                        view.beginEdit(firstObj);
                                                        view.stopEdit(firstObj);
                                                    }
                                                    caret.clearView();
                                                    caret.setResumed(multiSection);
                                                    editor.setRecordMode(multiSection);
                                                    caret.setSelectionStart(start);
                                                    first = false;
                                                } else {
                                                    caret.extendSelection(start, false);
                                                }
                                                caret.setSelectionEnd(Math.min(end2, offset + charInfos[2 * x + 3]));
                                            }
                                        }
                                    }
                                } else if (charInfos != null) {
                                    mediator.select(firstObj, false);
                                }
                            }
                        }
                    }
                } else {
                    ISolidObject[] selects = targetShape.getSelectedObjects();
                    if (selects != null && selects.length == 1) {
                        TextEditor editor = getActiveEditContext();

                        CaretPainter caret = (CaretPainter) editor.getCaret();
                        caret.setResumed(multiSection);
                        editor.setRecordMode(multiSection);
                        DocumentModel model = editor.getDocumentModel();
                        boolean record = true;
                        long start = 0L;
                        long end = 0;
                        for (int i = 0; i < para; i++) {
                            JalsaLioItem para2 = paragraphs.get(i);
                            int section = para2.getSourceType();
                            long[] ads = para2.getPointData();
                            if (ads == null) {
                                continue;
                            }
                            long offset = model.getHistory().getOffset(section);
                            for (int x = 0; x < ads[0]; x++) {
                                if (record) {
                                    start = offset + ads[2 * x + 2];
                                    end = offset + ads[2 * x + 3];

                                    caret.setSelectionStart(start);
                                    record = false;

                                    caret.setSelectionEnd(offset + ads[2 * x + 3]);
                                } else if (end == offset + ads[2 * x + 2]) {
                                    end = offset + ads[2 * x + 3];

                                    caret.setSelectionEnd(end);
                                } else {
                                    caret.extendSelection(end, false);

                                    end = offset + ads[2 * x + 3];
                                    caret.setSelectionEnd(end);
                                }
                            }
                        }
                    }
                }

                ISolidObject[] objs2 = mediator.getSelectedObjects();
                mediator.synchronizeState(objs2);
                break;
            }
            case 1:
            case 4: {
                String txtContent = null;
                DocumentModel model2 = null;
                boolean research = false;
                try {
                    if (app.mode == 1) {
                        model2 = EditorHelper.getActiveEditor(app).getPanel().getDocumentModel();
                        research = model2.isRecording();
                        model2.setRecording(false);
                    }

                    Object arg = args[0];
                    if (arg instanceof String == false && args instanceof Object[]) {
                        Object[] objs = args;
                        boolean address = (Boolean) objs[1];
                        txtContent = (String) objs[2];
                        ArrayList<JalsaLioItem> items = (ArrayList<JalsaLioItem>) objs[0];

                        if (items == null) {
                            /*
                             *所有选定的对像
                             */
                            ISolidObject[] objects2 = mediator.getSelectedObjects();
                            if (objects2 != null && objects2[0].isJalsaLio()) {
                                LayoutRules.startTextEdit(objects2[0], app, mediator, txtContent);
                                return true;
                            }
                        }

                        int n = items != null ? items.size() : 0;
                        boolean editEx = n > 1;
                        if (n == 1) {
                            long parameters[] = items.get(0).getPointData();
                            editEx = parameters[2] != parameters[3];
                        }

                        if (editEx) {
                            handleTextEdit(items, address, txtContent, what == 4, false);
                            break;
                        }

                        JalsaLioItem item = n < 1 ? null : items.get(0);
                        if (mediator.getView().isEditing() == false) {
                            ISolidObject[] targets = jalsaLio.getSelectedObjects();

                            // build undo
                            JalsaLioEdit edit = new JalsaLioEdit(mediator, targets, null, true);
                            edit.addSnapshot(new ShapeSnapshot(mediator, targets, 10, true));

                            CellContext context = ((ShapeController) mediator).getDefaultLayoutInfo();
                            if (context != null) {
                                context.setGroupMode(2);
                            }

                            ISolidObject first = item == null ? targets[0] : item.getShape();
                            mediator.select(first, true, false, true);

                            beginTextEdit(first, edit, true);
                            TextEditor editor = ((JalsaLioData) first.getDataByPointer()).getEditor();
                            long caret = editor.getCaret().getCaretPos();
                            editor.insertFragment(caret, txtContent, editor.getDefaultStyle());
                            caret += txtContent.length();
                            editor.getCaret().setSelectionStart(caret);

                            ISolidObject[] changedTargets = jalsaLio.getSelectedObjects();
                            edit.setAltObjects(changedTargets);
                            LayoutRules.appendPendingUndo(edit, context);
                            edit.finish();
                            mediator.getModel().fireUndoableEditUpdate(edit, "\u952e\u5165");
                            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), first));

                            dispatchCommand(12, true);
                            break;
                        }
                    } else if (arg instanceof String) {
                        txtContent = (String) arg;
                    }

                    TextEditor editor = (TextEditor) mediator.getView().getEditor();
                    if (editor == null)
                        return null;

                    long caret = editor.getCaret().getCaretPos();
                    SelectionUtil.applyTextWithOptions(txtContent, editor, true, true);
                    caret += txtContent.length();
                    editor.getCaret().setSelectionStart(caret);

                } finally {
                    if (model2 != null) {
                        model2.setRecording(research);
                    }
                }
                dispatchCommand(12, true);
                break;
            }
            case 2: {
                boolean preferTop = false;
                Object arg = args[0];
                ArrayList<JalsaLioItem> items;
                if (arg instanceof Object[]) {
                    Object[] objs = (Object[]) arg;
                    preferTop = (Boolean) objs[1];
                    items = (ArrayList<JalsaLioItem>) objs[0];
                } else {
                    items = (ArrayList<JalsaLioItem>) arg;
                }
                int countPara = items == null ? 0 : items.size();
                boolean mulSection = countPara > 1;
                if (countPara == 1) {
                    long[] ds = items.get(0).getPointData();
                    mulSection = ds[2] != ds[3];
                }
                DocumentModel model = null;
                boolean willRecord = false;
                try {
                    if (app.mode == 1) {
                        model = EditorHelper.getActiveEditor(app).getPanel().getDocumentModel();
                        willRecord = model.isRecording();
                        model.setRecording(false);
                    }
                    if (mulSection) {
                        if (items != null) {
                            handleTextEdit(items, preferTop, null, true, false);
                        }
                    } else if (countPara > 0) {
                        pasteEditingText(items.get(0), true, null, null);
                    }

                    if (mediator.getView() != null && mediator.getView().isEditing()
                            && mediator instanceof ShapeController) {
                        ((ShapeController) mediator).scheduleRefresh();
                    }
                } finally {
                    if (model != null) {
                        model.setRecording(willRecord);
                    }
                }
                break;
            }
            case 3:
            case 17: {
                ArrayList<JalsaLioItem> items = (ArrayList<JalsaLioItem>) args[0];
                if (items != null) {
                    clearSelectedNodes(mediator, items.get(0), what == 17);
                }

                if (mediator.getView() != null && mediator.getView().isEditing()
                        && mediator instanceof ShapeController) {
                    ((ShapeController) mediator).scheduleRefresh();
                }
                break;
            }
            case 5: {
                boolean canDrag = (Boolean) args[0];
                ISolidObject[] targets = jalsaLio.getSelectedObjects();
                ActionManager mgr = app.getActionManager();
                if (canDrag && mgr.isEnabled3(903)) {
                    canDrag(mediator, jalsaLio, targets, true);
                } else if (canDrag == false && mgr.isEnabled3(904)) {
                    canResize(mediator, jalsaLio, targets, true);
                }
                break;
            }
            case 6: {
                boolean canResize = (Boolean) args[0];
                ISolidObject[] targets = jalsaLio.getSelectedObjects();
                if (canResize) {
                    onDoubleClick(mediator, jalsaLio, targets);
                } else {
                    onHover(mediator, jalsaLio, targets);
                }
                break;
            }
            case 7: {
                ISolidObject host = ((JalsaLioItem) args[0]).getParentShape();
                DocumentModel model = null;
                boolean willRecord = false;
                try {
                    if (app.mode == 1) {
                        model = EditorHelper.getActiveEditor(app).getPanel().getDocumentModel();
                        willRecord = model.isRecording();
                        model.setRecording(false);
                    }
                    pasteImage(host, mediator);
                } finally {
                    if (model != null)
                        model.setRecording(willRecord);
                }
                break;
            }
            case 9: {
                app.getDispatcher().perform(1, 20, 0, null, 0, 0);
                break;
            }
            case 10: {
                ArrayList<JalsaLioItem> items = (ArrayList<JalsaLioItem>) args[0];
                int countPara = items == null ? 0 : items.size();
                boolean mulSection = countPara > 1;
                if (countPara == 1) {
                    JalsaLioItem item2 = items.get(0);
                    long[] ds = item2.getPointData();
                    mulSection = ds[2] != ds[3] ? true : false;
                }

                TextEditor editor = getActiveEditContext();
                if (editor == null) {
                    editor = mediator.getWord();
                }
                ClipItem clip;
                if (editor != null && SelectionUtil.isEmptyRange(editor.getSelectionState())) {
                    clip = app.getClipboard().getClipString(app, 0, false);
                } else {
                    if (app.getClipboard().hasOleObjectInSystem()) {
                        OleInsertHelper.pasteOle(app);
                        return true;
                    }
                    clip = app.getClipboard().getClipItem(app, 0);
                }
                DocumentModel model = null;
                boolean willRecord = false;
                try {
                    if (app.mode == 1) {
                        model = EditorHelper.getActiveEditor(app).getDocumentModel();
                        willRecord = model.isRecording();
                        model.setRecording(false);
                    }

                    if (mulSection) {
                        pasteClipItems(items, null, false, false, clip);
                    } else {
                        pasteClipItem(items == null ? null : items.get(0), clip);
                    }

                    if (mediator.getView() != null && mediator.getView().isEditing()
                            && mediator instanceof ShapeController) {
                        ((ShapeController) mediator).scheduleRefresh();
                    }
                } finally {
                    if (model != null)
                        model.setRecording(willRecord);
                }
                break;
            }
            case 13:
            case 15: {
                boolean preferTop = false;
                boolean skipTemplate = false;
                Object arg = args[0];
                ArrayList<JalsaLioItem> items;
                if (arg instanceof Object[]) {
                    Object[] objs = (Object[]) arg;
                    preferTop = (Boolean) objs[1];
                    items = (ArrayList<JalsaLioItem>) objs[0];
                    skipTemplate = (Boolean) objs[2];
                } else {
                    items = (ArrayList<JalsaLioItem>) arg;
                }

                if (items != null) {
                    handleNodeEdit(items, preferTop ? 2 : (skipTemplate ? 1 : 0), null, false, what == 15);
                }

                if (mediator.getView() != null && mediator.getView().isEditing()
                        && mediator instanceof ShapeController) {
                    ((ShapeController) mediator).scheduleRefresh();
                }
                break;
            }
            case 18: {
                String txtContent = null;
                if (args[0] instanceof String) {
                    txtContent = (String) args[0];
                } else if (args[0] instanceof int[]) {
                    if (((int[]) args[0])[1] == 0) {
                        txtContent = "";
                    } else {
                        txtContent = String.valueOf('\u000b');
                    }
                }
                if (txtContent != null) {
                    ISolidObject[] targets = jalsaLio.getSelectedObjects();
                    JalsaLioEdit edit = new JalsaLioEdit(mediator, targets, null, true);
                    edit.addSnapshot(new ShapeSnapshot(mediator, new ShapeObject[] {
                            jalsaLio
                    }, 10, true));

                    CellContext context = ((ShapeController) mediator).getDefaultLayoutInfo();
                    if (context != null) {
                        context.setGroupMode(2);
                    }
                    LayoutRules.prepareShape(jalsaLio);
                    DocumentModel model = null;
                    boolean willRecord = false;
                    try {
                        if (app.mode == 1) {
                            model = EditorHelper.getActiveEditor(app).getPanel().getDocumentModel();
                            willRecord = model.isRecording();
                            model.setRecording(false);
                        }
                        insertText(txtContent, edit, 1);
                        ActionTarget source = new ActionTarget(jalsaLio);
                        LayoutRules.prepareLayout(jalsaLio, edit, mediator, this);
                        LayoutRules.layoutJalsaLio(jalsaLio, 0, source,
                                mediator, edit);
                        updateShapeLayout(jalsaLio, mediator);
                    } finally {
                        if (model != null) {
                            model.setRecording(willRecord);
                        }
                        mediator.resetEditorBounds();
                    }
                    ISolidObject first = jalsaLio.getEmployeeObjects()[0];
                    ISolidObject[] changedTargets = jalsaLio.getSelectedObjects();
                    ISolidObject[] objects = jalsaLio.getObjects();
                    edit.setAltObjects(changedTargets);
                    layoutObjects(mediator, objects, 0, edit);
                    LayoutRules.appendPendingUndo(edit, context);
                    edit.finish();

                    mediator.getModel().fireUndoableEditUpdate(edit, "\u952e\u5165");
                    mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), first));
                    dispatchCommand(12, true);
                }
                break;
            }
            case 19: {
                Object[] objs = args;
                int mcat = (Integer) objs[0];
                int id = (Integer) objs[1];
                int action = (Integer) objs[2];
                EMenuItem item2 = (EMenuItem) objs[3];
                int ii = (Integer) objs[4];
                int jj = (Integer) objs[5];
                ActionManager mgr2 = app.getActionManager();
                if (mgr2.isEnabled3(id)) {
                    app.getDispatcher().perform(mcat, id, action, item2, ii, jj);
                }
                break;
            }
            default:
                break;

        }
        return null;
    }

    private ISolidObject findObject(JalsaLioItem para, DoorData doorData) {
        ISolidObject shape = para.getShape();
        if (shape != null)
            return shape;

        return (ISolidObject) doorData.lookup(49, para.getIndex());
    }

    private void insertText(String areaCode, JalsaLioEdit edit, int flag) {
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        if (jalsaLioType == 98) {
            beginTextEdit(jalsaLio.getEmployeeObjects()[0], edit, false);
        } else {
            buildNodes(jalsaLioType, jalsaLio, edit, 1, null);
        }
        ISolidObject obj = jalsaLio.getEmployeeObjects()[0];
        applyJalsaLioChange(jalsaLioType, obj, 1, 0);
        mediator.select(obj, true, false, true);

        if (areaCode != null && areaCode.length() > 0) {
            mediator.getView().beginEdit(obj);
            JalsaLioData sad = (JalsaLioData) obj.getDataByPointer();
            long start = sad.getStart();
            long end = sad.getEnd();

            TextEditor editor = sad.getEditor();
            // replace the node's current text with the new text
            editor.getDocumentModel().remove(start, end - start);
            editor.getCaret().setSelectionStart(start);
            long caret = editor.getCaret().getCaretPos();
            editor.insertFragment(caret, areaCode, editor.getDefaultStyle());
            caret += areaCode.length();
            editor.getCaret().setSelectionStart(caret);

            obj.setJalsaLioChangeText(true);
        }
    }

    @Override
    public Object update(int what, Object value) {
        return null;
    }

    @Override
    public Object query(int what, Object value) {
        return null;
    }

    @Override
    public void onBegin(IShapeMediator mediator, JalsaLioShape shape) {
        ISolidObject[] targets = shape.getSelectedObjects();
        if (targets == null) {
            targets = new ISolidObject[] {
                    shape
            };
        }

        ISolidObject[] objects = shape.getObjects();
        JalsaLioEdit edit = new JalsaLioEdit(mediator, targets, new ISolidObject[] {
                shape
        }, true);
        if (objects != null) {
            edit.addSnapshot(new ShapeSnapshot(mediator, objects, 10, true));
        }

        ConnectorPainter.refreshJalsaLioColors(mediator, shape, app.getActionManager().isSelected(911), true);

        postCommand(app, 12, null);

        edit.finish();
        mediator.getModel().fireUndoableEditUpdate(edit, "\u66f4\u6539\u56fe\u7247\u989c\u8272");
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), shape));
        mediator.synchronizeState(shape.getDirectChild());
    }

}
