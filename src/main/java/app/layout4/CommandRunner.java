package app.layout4;

import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.chart.mouse.ChartMediator;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.shape.BorderUtil;
import app.doc.text.JalsaLioData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPanel;
import app.graphics.ShapeEvents;
import app.layout.flow.Paragraph;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import shape.undo.ShapePropertyAction;
import app.sheet.view.SheetMediator;
import app.slide.view.EditMediator;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.search.LinkRemover;
import app.ui.panel.PanelState;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import sheet.edit.CompoundEdit;
import sheet.edit.EditAction;

import java.awt.Component;

/**
 * Entry point for JalsaLio creation and for color and style changes. One instance is kept per
 * handler pair of an AppContext2.
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    public static boolean enabled = true;
    private IShapeMediator mediator;
    private ShapeSelectionHandler helper;
    protected static ShapeSelectionHandler sharedHelper;
    private AppContext2 app;

    private static boolean initialized;

    private JalsaLioShape jalsaLio;

    private JalsaLioRoot pendingState;
    private String newline = String.valueOf('\n');
    private boolean dirty;
    private ISolidObject target;
    private boolean pending;
    private boolean busy;
    private boolean changed;

    private CommandRunner(AppContext2 app) {
        this.app = app;
    }

    /**
     * Returns the runner stored as the primary of the app's handler pair, creating and storing one
     * on first use. The cast requires that primary to be null or a CommandRunner.
     */
    public static CommandRunner getInstance(AppContext2 app) {
        ShapeHandlerPair currentHandler = app.getHandlerPair();
        CommandRunner runner = (CommandRunner) currentHandler.getPrimary();
        if (runner == null) {
            runner = new CommandRunner(app);
            currentHandler.setPrimary(runner);
        }
        return runner;
    }

    protected boolean isDirty() {
        return dirty;
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * 释放资源、清除引用
     */
    @Override
    public void dispose() {
        this.mediator = null;
        this.helper = null;
        this.jalsaLio = null;
        this.pendingState = null;
        // sharedHelper is static, so disposing any one instance clears it for every instance.
        sharedHelper = null;
    }

    public void setJalsaLio(JalsaLioShape jalsaLio) {
        this.jalsaLio = jalsaLio;
    }


    /**
     * 设置画板实例
     */
    protected void setMediator(IShapeMediator mediator) {
        this.mediator = mediator;
    }

    private DoorData resolveCellSheet(IShapeMediator mediator, JalsaLioShape jalsaLio) {
        // Falls back to the JalsaLio's own sheet when the mediator has no active one; the result
        // is null if both are missing.
        DoorData cellSheet = mediator.getActiveCellSheet();
        if (cellSheet == null && jalsaLio != null) {
            cellSheet = jalsaLio.getCellObjectSheet();
        }
        return cellSheet;
    }

    public boolean isRendering() {
        return pending;
    }

    public void setRendering(boolean rendering) {
        this.pending = rendering;
    }

    /**
     * 获取helper，首次调用时创建
     *
     * @return helper
     */
    @Override
    public ShapeSelectionHandler getShape() {
        // Created lazily, so after dispose() the next call builds a new LayoutUtil.
        if (helper == null) {
            helper = new LayoutUtil();
        }
        return helper;
    }

    /**
     * 选中对象发生变化时交给 SelectionHandler 处理
     *
     * @param object     target 选中对象引用，可能为组合图形
     * @param mediator   发送请求的对象
     * @param isMultiple true 为多选
     */
    @Override
    public void onSelectionChanged(IShapeMediator mediator, ISolidObject object, boolean isMultiple) {
        DocumentModel model = null;
        boolean undo = false;
        try {
            // In the text view, a single selection change runs with undo recording off so it adds
            // no undo steps. A multi-selection leaves recording as it is.
            if (app.viewKind == 1 && !isMultiple) {
                model = EditorHelper.getActiveEditor(app).getEditCore().getDocumentModel();
                undo = model.isUndoEnabled();
                model.setUndoEnabled(false);
            }
            dispatchChange(object, mediator, isMultiple);

        } finally {
            // Restores the earlier flag rather than true, and does so even when dispatch throws.
            if (model != null) {
                model.setUndoEnabled(undo);
            }
        }
    }

    /**
     * 选中变化时的回调处理函数
     *
     * @param object   选中的图形引用，可能为组合图形
     * @param mediator 发送请求的对象
     */
    public void dispatchAdd(ISolidObject object, IShapeMediator mediator) {
        this.getShape().onSelect(object, mediator, false);
    }

    /**
     * 选中对象(包含组合元素时)发生变化时的回调函数
     *
     * @param object     target 选中对象引用
     * @param mediator   发送请求的对象
     * @param isMultiple true 为多选
     */
    protected void dispatchChange(ISolidObject object, IShapeMediator mediator, boolean isMultiple) {
        this.getShape().onSelect(object, mediator, isMultiple);
    }

    /**
     * 颜色发生变化时的回调函数
     *
     * @param mediator  发送请求的对象
     * @param jalsaLio, 当前被操作的智能图形
     * @param newColor, 新的颜色类型
     */
    @Override
    public void onEndDrag(IShapeMediator mediator, JalsaLioShape jalsaLio, int newColor) {
        mediator = mediator != null ? mediator : this.app.getMediator();
        setMediator(mediator);
        setJalsaLio(jalsaLio);
        // The old value goes into ShapePropertyAction, with kind 1 for color, so undo can return
        // to it.
        int last = jalsaLio.getJalsaLio_ColorType();
        ISolidObject[] objects = jalsaLio.getSelectedObjects();
        // Without a sub-selection, the whole JalsaLio serves as both the old and the new selection
        // of the edit.
        if (objects == null) {
            objects = new ISolidObject[]{jalsaLio};
        }
        CompoundEdit command = new BarcodeEditCommand(this.mediator, objects, objects, true);
        command.addAction(new ShapePropertyAction(jalsaLio, last, newColor, 1));
        // The color is applied and node flags recomputed before runUndoableEdit, so the edit sees
        // the new state.
        jalsaLio.setJalsaLio_ColorType(newColor);
        LayoutRules.assignNodeFlags(jalsaLio);
        DocumentModel model = null;
        boolean undo = false;
        if (objects != null) {
            for (ISolidObject object : objects) {
                // Nodes of node type 5 are marked to have their fill recomputed for the new color.
                if (object != null && object.isJalsaLio()
                        && object.getJalsaLio_NodeType() == 5) {
                    object.setSmartChangeFill(true);
                }
            }
        }
        try {
            if (app.viewKind == 1) {
                model = EditorHelper.getActiveEditor(app).getEditCore().getDocumentModel();
                undo = model.isUndoEnabled();
                model.setUndoEnabled(false);
            }
            runUndoableEdit(jalsaLio, command, "应用颜色变体", 2);
        } finally {
            if (model != null) {
                model.setUndoEnabled(undo);
            }
            // Runs even if the edit throws, so the view's selection state matches objects.
            this.mediator.synchronizeState(objects);
        }
    }


    /**
     * 样式发生变化时的回调函数
     *
     * @param mediator   发送请求的对象
     * @param jalsaLio,  当前被操作的智能图形
     * @param newStyle,  新的样式类型
     */
    @Override
    public void onBeginDrag(IShapeMediator mediator, JalsaLioShape jalsaLio, int newStyle) {
        mediator = mediator != null ? mediator : this.app.getMediator();
        setMediator(mediator);
        setJalsaLio(jalsaLio);
        int last = jalsaLio.getJalsaLio_Style();
        ISolidObject[] objects = jalsaLio.getSelectedObjects();
        if (objects == null) {
            objects = new ISolidObject[]{jalsaLio};
        }
        CompoundEdit command = new BarcodeEditCommand(this.mediator, objects, objects, true);
        // Follows the same pattern as the color change, with kind 2 for style and tag 16.
        command.addAction(new ShapePropertyAction(jalsaLio, last, newStyle, 2));
        jalsaLio.setJalsaLio_Style(newStyle);
        LayoutRules.assignNodeFlags(jalsaLio);
        DocumentModel model = null;
        boolean undo = false;
        try {
            if (app.viewKind == 1) {
                model = EditorHelper.getActiveEditor(app).getEditCore().getDocumentModel();
                undo = model.isUndoEnabled();
                model.setUndoEnabled(false);
            }
            runUndoableEdit(jalsaLio, command, "应用样式", 16);
            // Dispatches the JalsaLio again as a single selection after the style is applied.
            dispatchAdd(jalsaLio, this.mediator);
        } finally {
            if (model != null) {
                model.setUndoEnabled(undo);
            }
            this.mediator.synchronizeState(objects);
        }
    }

    /**
     * 当新的型态构造而创建一个Shape对像
     *
     * @param mediator,    发送请求的视图mediator
     * @param layoutType， 版面类型
     * @param jalsaLioType 智能图形类型
     */
    @Override
    public void onClick(IShapeMediator mediator, int layoutType, int jalsaLioType) {
        mediator = mediator != null ? mediator : this.app.getMediator();
        this.setMediator(mediator);
        // For a chart mediator, the mediator from getMediator2 receives the new shape.
        if (this.mediator instanceof ChartMediator) {
            this.mediator = ((ChartMediator) this.mediator).getMediator2();
        }
        JalsaLioShape jalsaLio = createJalsaLioObject(this.mediator, layoutType, jalsaLioType);
        DocumentModel model = null;
        float width = 0f;
        float height = 0f;
        boolean undo = false;
        // In the text view (viewKind 1) the size is fitted to the caret position. The other views
        // use fixed defaults and a caret from the default layout info.
        boolean prePasted = this.app.viewKind == 1;
        CaretState caret = prePasted ? null : ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (prePasted) {
            TextEditor editor = EditorHelper.getActiveEditor(app).getEditCore();
            model = editor.getDocumentModel();
            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            ShapeNode startOfTable = TableHelper.getTableAt(start, model);
            ShapeNode leftTable = TableHelper.getTableAt(end - 1, model);
            ShapeNode rightTable = TableHelper.getTableAt(end, model);
            // flag0 stays true unless both tables exist and either their nodes meet or they sit at
            // the same level.
            boolean flag0 = true;
            if (startOfTable != null && leftTable != null) {
                if (leftTable.getRightNode() != startOfTable.getLeftNode() && startOfTable.getLevel() != leftTable.getLevel()) {
                    flag0 = true;
                } else {
                    flag0 = false;

                }
            }
            // a selection spanning tables is only allowed when one table is nested in the other
            if (startOfTable != null && leftTable != null && rightTable != null && flag0) {
                ShapeNode parent = (ShapeNode) startOfTable.getParentNode();
                ShapeNode parent2 = (ShapeNode) leftTable.getParentNode();
                if ((parent == null || parent != leftTable) && (parent2 == null || parent2 != startOfTable)) {
                    // Leaving here inserts nothing, because the created shape has not yet been
                    // added to the mediator.
                    return;
                }
            }
            // The default is 415.3 x 242.25 points, a 14.65:8.55 aspect that every fitted size
            // below keeps.
            width = (float) (415.3 * DlgUtility.POINT_TO_PIXEL);
            height = (float) (242.25 * DlgUtility.POINT_TO_PIXEL);
            long pos = editor.getSelectionEnd();
            ShapeView view = mediator.getView();
            if (view != null && view.isEditing()) {
                ISolidObject object = view.getEditObject();
                if (object.isJalsaLio()) {
                    pos = ShapeLayoutUtil.getPositionOf(model, object);
                } else if (object.isChartType()) {
                    ChartUtils.openChartEditor(mediator, this.app);
                }
            }
            float w = LayoutUtils.getFirstOffset(editor, pos, editor.getCaret().isForward());
            // A narrower available width shrinks the shape and keeps the aspect. For example, w =
            // 293 gives a height of 293 / 14.65 * 8.55 = 171. Zero means no width was found.
            if (w < width && w != 0) {
                width = w;
                height = w / 14.65F * 8.55F;
            }
            LayoutElement target = LayoutUtils.findLeafAt2(editor, pos, editor.getCaret().isForward());
            if (target != null && target.getNodeType() == 66) {
                float w0 = target.getWidth5();
                float h0 = target.getHeight();
                float x = 0, y = 0;
                // Fits the shape inside the leaf's box using the smaller scale. For example, w0 =
                // 146.5 and h0 = 42.75 give wr = 10 and hr = 5, so the size is 73.25 x 42.75.
                float wr = w0 / 14.65F;
                float hr = h0 / 8.55F;
                float sl = wr > hr ? hr : wr;
                width = sl * 14.65F;
                height = sl * 8.55F;
            } else if (target != null && target.getNodeType() == 4) {
                TextFrame frame = (TextFrame) target;
                if (!frame.getFrame().getPageInfo().isEmpty() && frame.findChildAt(pos) != null
                        && frame.findChildAt(pos).findChildAt(pos) != null) {
                    Paragraph paragraph = (Paragraph) frame.findChildAt(pos).findChildAt(pos);
                    TextStyle style = paragraph.getStyle();
                    // The width is the paragraph width less its indent and space before; the
                    // height follows the aspect.
                    float lineWidth = paragraph.getTotalWidth() - style.getIndent() - style.getSpaceBefore();
                    width = lineWidth;
                    height = lineWidth / 14.65F * 8.55F;
                }
            }
        } else if (this.app.viewKind == 0) {
            // The spreadsheet default (viewKind 0) is 12.7 x 7.62 cm, and viewKind 2 uses 22.58 x
            // 15.05 cm.
            width = (float) (12.7 * DlgUtility.CM_TO_PIXEL);
            height = (float) (7.62 * DlgUtility.CM_TO_PIXEL);
        } else if (this.app.viewKind == 2) {
            width = (float) (22.58 * DlgUtility.CM_TO_PIXEL);
            height = (float) (15.05 * DlgUtility.CM_TO_PIXEL);
        }

        ISolidObject[] list = mediator.getSelectedObjects();
        // Only a single selection is considered when fitting into existing text.
        ISolidObject selection = list != null && list.length == 1 ? list[0] : null;
        SolidContentInterface textObject = selection != null && !selection.isJalsaLio() ? selection.getDataByPointer() : null;
        boolean group = selection instanceof GroupShape2;

        float textWidth = 0;
        float textHeight = 0;
        ISolidObject selected = null;
        if (group) {
            ISolidObject[] children = selection.getDirectChild();
            for (ISolidObject child : children) {
                // In a group, the first direct child with state 1 supplies the text object.
                if (child.getState() == 1) {
                    selected = child;
                    textObject = child.getDataByPointer();
                    break;
                }
            }

        }

        if (textObject != null && textObject instanceof JalsaLioData) {
            JalsaLioData textDocument = (JalsaLioData) textObject;
            // The size is fitted only while the text is being edited and CellAttributes.isSelected
            // is false.
            boolean flag1 = CellAttributes.isSelected(selection.getShareAttLib(), selection.getTextAttRow(), selection.getTextAttLib());
            if (textDocument != null && textDocument.isEditing() && !flag1) {
                if (group && selected != null) {
                    // 26 and 18 are subtracted as fixed padding. For a group child, the text
                    // insets are subtracted as well.
                    textWidth = (float) selected.getTextSize().getWidth() - 26.0F - textDocument.getLeftInset() - textDocument.getRightInset();
                    textHeight = (float) selected.getTextSize().getHeight() - 18.0F - textDocument.getTopInset() - textDocument.getBottomInset();
                } else {
                    textWidth = (float) selection.getTextSize().getWidth() - 26.0F;
                    textHeight = (float) selection.getTextSize().getHeight() - 18.0F;
                }

                float w = 0;
                float h = 0;
                // The text box changes the size only in the text view, again keeping the
                // 14.65:8.55 aspect.
                if (this.app.viewKind == 1) {
                    float wr = textWidth / 14.65F;
                    float hr = textHeight / 8.55F;
                    if (wr > hr) {
                        wr = hr;
                    }
                    width = wr * 14.65F;
                    height = wr * 8.55F;
                }
            }
        } else if (selection != null && selection.isJalsaLio()) {
            // Walks up to the enclosing canvas object, whose text size becomes the shape size if
            // BorderUtil.isResizableText accepts it.
            while (!selection.isCanvasObject()) {
                selection = (ISolidObject) selection.getParentObject();
                if (selection == null) {
                    break;
                }
            }
            if (BorderUtil.isResizableText(selection)) {
                width = (float) selection.getTextSize().getWidth();
                height = (float) selection.getTextSize().getHeight();
            }
        }
        // The size must be set before buildNodes and layout, because they place the nodes within
        // it.
        jalsaLio.setSize(width, height);
        try {
            if (this.app.viewKind == 1) {
                // Node building and layout run with undo off, so only the insert command below is
                // recorded. model is non-null here because the viewKind 1 branch above set it.
                undo = model.isUndoEnabled();
                model.setUndoEnabled(false);
            } else {
                if (caret != null) {
                    caret.setCaretMode(2);
                }
            }
            buildNodes(jalsaLioType, jalsaLio, null, -1, null);
            NodeTree tree = new NodeTree(jalsaLio);
            LayoutRules.initTree(jalsaLio, tree, 1);
            LayoutRules.layoutNodes(jalsaLio, 1, tree, this.mediator, null);
        } finally {
            if (model != null) {
                model.setUndoEnabled(undo);
            }
        }
        // Marks creation as in progress; the finally block below clears it, even on failure.
        this.app.setAttribute("Create JalsaLio", true);
        BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, this.mediator.getSelectedObjects(), new ISolidObject[]{jalsaLio});
        EditAction insertAction = this.mediator.addJalsaLio(jalsaLio);
        if (insertAction != null) {
            command.addAction(insertAction);
        }
        try {
            if (this.app.viewKind == 1) {
                // undo still holds the flag read before layout, so the finally block restores the
                // original state.
                model.setUndoEnabled(false);
            }
            int columnNumber = jalsaLio.getColumnNumber();
            ISolidObject[] employeeObjects = jalsaLio.getEmployeeObjects();
            // Employee and assistant nodes get the column number as leader, and a null assistant
            // array counts as empty. employeeObjects must be non-empty, since its first node is
            // selected below.
            for (ISolidObject employee : employeeObjects) {
                employee.setLeader(columnNumber);
            }
            ISolidObject[] assistObjects = jalsaLio.getAssistObjects();
            int assistCount = assistObjects == null ? 0 : assistObjects.length;
            for (int index = 0; index < assistCount; index++) {
                assistObjects[index].setLeader(columnNumber);
            }
            dispatchAdd(jalsaLio, this.mediator);
            if (this.app.viewKind == 1) {
                // The size is applied again after dispatchAdd in the text view.
                jalsaLio.setSize(width, height);
            } else if (this.app.viewKind == 0) {
                if (this.mediator instanceof SheetMediator) {
                    ((SheetMediator) this.mediator).placeNewShape(jalsaLio);
                }
            } else if (this.app.viewKind == 2) {
                ((EditMediator) this.mediator).placeNewShape(jalsaLio);
            }
            if (this.app.viewKind == 2) {
                this.mediator.select(employeeObjects[0], true, false, true);
            } else {
                this.mediator.select(employeeObjects[0], true);
            }
            // Kept as the node where text editing may start; run() clears it.
            this.target = employeeObjects[0];
            command.setNewSelection(this.mediator.getSelectedObjects());
            if (caret != null) {
                LayoutRules.attachCaret(command, caret);
            }
            // The command is ended before it is passed on. With an insert action the mediator
            // publishes it; otherwise, in the text view, it goes into the document's undo history.
            command.end();
            if (insertAction != null) {
                this.mediator.fireUndoableEditUpdate(command, "插入智能图形");
            } else if (prePasted) {
                TextEditor word = this.mediator.getWord();
                word.getDocumentModel().addEdit(command);
                word.endEdit("插入智能图形");
            }
            jalsaLio.updateAfterInsert(this.mediator);
            this.mediator.getModel().fireStateChangeEvent(ShapeEvents.createEvent(this.mediator.getView(), jalsaLio));
            if (this.app.getSettings().isInteractive()) {
                // Read before the editor is shown, so it records whether a panel already existed.
                boolean firstPanel = PanelState.instance == null;
                Component component = (Component) this.app.lookup(17, null);
                boolean flowContext = false;
                if (component instanceof DocumentPanel) {
                    TextEditor panelEditor = ((DocumentPanel) component).getEditor();
                    if (panelEditor != null) {
                        FlowItem item = LinkRemover.findFlowItem(panelEditor);
                        // Inside a flow item of node type 25, the JalsaLio editor is not opened.
                        if (item != null && item.getNodeType() == 25) {
                            flowContext = true;
                        }
                    }
                }
                if (!flowContext) {
                    this.app.getActionManager().setState(902, true);
                    jalsaLio.showEditor(this.app, true, false);
                }
                if (firstPanel) {
                    fireEvent(this.app, 0, null);
                }
                // For JalsaLio type 19, text editing starts on the first node if that node holds
                // text data.
                if (jalsaLio.getJalsaLio_Type() == 19 && this.target.getDataByPointer() != null) {
                    this.mediator.getView().beginEdit(this.target);
                }
            }
        } finally {
            // Clears the marker and restores undo even if insertion throws.
            this.app.setAttribute("Create JalsaLio", null);
            if (model != null) {
                model.setUndoEnabled(undo);
            }
        }
        invokeWithArgs(12, true);
        if (this.app.mainFrame != null) {
            this.app.getUpdater().update(25165824);
        }
    }

    @Override
    public void run() {
        // Drops the reference to the first node that onClick kept.
        if (this.target != null) {
            this.target = null;
        }
    }

    /**
     * 创建 JalsaLioShape，并设置默认颜色类型与样式
     */
    private JalsaLioShape createJalsaLioObject(IShapeMediator mediator, int layoutType, int jalsaLioType) {
        // New shapes start with color type 10, style 1 and lock ratio 0.
        int colorType = 10;
        int style = 1;
        DoorData commentSheet = mediator.getActiveCellSheet();
        int[] commentLib = mediator.getActiveMasterLibs();
        JalsaLioShape jalsaLio = new JalsaLioShape(commentSheet, commentLib, mediator);

        jalsaLio.setOrganization(2);

        jalsaLio.setLayoutFlag(layoutType);

        jalsaLio.setJalsaLio_Type(jalsaLioType);

        jalsaLio.setJalsaLio_ColorType(colorType);
        jalsaLio.setJalsaLio_Style(style);

        jalsaLio.setLockRatio(0);

        AttrTable sheet = jalsaLio.getShareAttLib();
        int shape = jalsaLio.getFillAttRow();
        int type = jalsaLio.getFillAttLib();
        // The fill and line sources are both resolved from the fill row and fill library in the
        // shared attribute table.
        jalsaLio.setFillAttLib(jalsaLio.getFillInfo().resolveAttrSource(sheet, shape, type, false));
        jalsaLio.setLineOtherLib(jalsaLio.getLineInfo().resolveAttrSource(sheet, shape, type, false));
        return jalsaLio;
    }

}
