package app.layout4;

import static app.shape.layout.BinderImpl.applyNodeTypes;
import static app.shape.layout.BinderImpl.refreshEmployees;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.chart.mouse.ChartMediator;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.shape.BorderUtil;
import app.jalsalio.JalsaLioData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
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
import app.shape.connector.PresetShape;
import app.shape.ShapeObject;
import java.util.ArrayList;
import emo.interfaces.graphics.ShapeModel;
import sheet.edit.ActionList;
import app.clipboard.SelectionEvent;
import app.shape.edit.StopEditAction;
import app.shape.edit.ShapeSnapshot;
import app.jalsalio.style.ConnectorPainter;
import shape.undo.ShapeTypeSwapAction;
import app.attrs.CellFormat;
import app.comment2.JalsaLioItem;
import app.doc.model.TextRun;
import app.editor.input.AutoFormatAction;
import emo.system.link.ClipItem;
import app.attrs.FtRangeAttr;
import app.comment2.JalsaLioTextDialog;
import app.doc.menu.AnimationUtil;
import app.doc.view.ViewModel;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.style2.WpDocument;
import app.view.layout.event.DropEvent;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.StyleUtil;
import app.editor.input.CaretPainter;
import app.doc.util.TextCaret;
import shape.undo.DataPointerAction;
import game.commonkit.ShapeObjectUtils;
import app.shape.edit.ShapeTransforms;
import app.editor.input.ClipSession;
import java.awt.Color;
import app.attrs.CaretStateImpl;
import app.attrs.CellHelper;
import app.comment2.CommentManager;
import app.doc.util.RecordState;
import app.macro.support.record.ActionLogger;
import app.doc.model.CellRef;
import app.style2.ObjectNode;
import sheet.edit.Action;
import app.text.doc.model.CellContext;
import emo.ebeans.EMenuItem;
import emo.file.ole.OleInsertHelper;
import emo.system.ActionManager;
import game.commonkit.CellAttributes2;
import emo.ebeans.UIConstants;
import emo.system.ErrorLog;
import app.attrs.BitMaskUtil;
import app.attrs.RowSpanElement;
import app.wp.format.style.FormatUtil;
import app.fields.FieldManager;
import app.align.StyleAttributes;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.paste.ShapeClipHelper;
import app.command2.EditModeCommand;
import app.commands.PropertyChangeAction;
import app.barcode.ShapeEditor;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeGroup;
import app.transition.AnimationUtils;
import app.sheet.edit5.ListStyles;
import game.commonkit.SheetFormulaUtil;

/**
 * Entry point for JalsaLio creation and for color and style changes. One instance is kept per
 * handler pair of an AppContext2.
 *
 * Builds, binds and re-lays out the child shapes of a smart art, recording changes in compound
 * undo edits.
 */
// This excerpt covers how JalsaLio node trees are built, laid out and cleared,
// how cell objects are collected, and how a cell range is cleared.
// Members declared in other parts of the class that this code uses:
//   protected boolean isDirty()
//   protected void setDirty(boolean flag)
//   public void setJalsaLio(JalsaLioShape shape)
//   protected void setMediator(IShapeMediator mediator)
//   public void dispatchAdd(ISolidObject object, IShapeMediator mediator)
//   protected ISolidObject[] createObjects(JalsaLioShape shape, int type, int count, CompoundEdit edit, DoorData cells, int[] cols, int index)
//   private void layoutChildren(JalsaLioShape shape, ISolidObject object, int level, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, int assistCount)
//   private void layoutLeaves(JalsaLioShape shape, ISolidObject object, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, boolean treeFlag, boolean hasDuty, int assistCount)
//   private void layoutChain(JalsaLioShape shape, ISolidObject object, int index, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, int assistCount, int maxDepth, boolean flag)
//   private void layoutTerminal(JalsaLioShape shape, ISolidObject object, int index, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node)
//   private ISolidObject resolveObject(JalsaLioShape shape, ISolidObject object, CompoundEdit edit)
//   protected void initNewObject(JalsaLioShape shape, ISolidObject object, CompoundEdit edit)
//   protected void setTypeCode(JalsaLioShape shape, ISolidObject object, CompoundEdit edit, int code)
//   protected void finishLevel(CompoundEdit edit, ISolidObject object, int[] cols)
//   private void finishColumns(CompoundEdit edit, ISolidObject object, int[] cols, int[] extraCols)
//   public void refreshLayout(JalsaLioShape shape, IShapeMediator mediator)
//   private long adjustTextRange(JalsaLioShape shape, ISolidObject object, long start, long end, long pos, JalsaLioNode node, BarcodeEditCommand command, boolean flag, int index)
//   public boolean deleteJalsaLioNode(JalsaLioShape shape, ISolidObject object, long position, int index)
//   private boolean applyPromote(IShapeMediator mediator, JalsaLioShape shape, ISolidObject[] objects, boolean flag1, boolean flag2)
//   private TextEditor getActiveEditContext()
//   private void addUniqueColumn(ArrayList list, int index)
//   public Object invokeWithArgs(int action_id, Object... arguments)
// Edits JalsaLio nodes and their text: routes node and text edit requests,
// reworks the text ranges of the affected nodes and then posts the undoable edit.
/**
 * Adds and removes the nodes of JalsaLio shapes and keeps the list levels of their text in step
 * with the node tree.
 */
// Runs the smart art edit actions (add bullet, promote, demote, reorder, right-to-left layout and
// org chart layout), each recorded as one undoable edit.
/**
 * 处理智能图节点操作的类。
 *
 * Edits the node structure of a JalsaLio diagram.
 *
 * <p>While objects are relocated, the runner holds a working tree of the diagram in
 * {@link #pendingState}.</p>
 *
 * Handles shape interaction commands. insertNode adds a sibling node to a JalsaLio tree and
 * records each structural change in the given undo group.
 *
 * Runs JalsaLio node and paragraph edits and records the undoable steps in compound edits.
 *
 * Applies text edits to JalsaLio node documents. Each editing method forces the mediator into
 * editing mode and turns on the cell format cache, then puts both back afterwards.
 *
 * edit support for JalsaLio
 */
// Smart-art command paths that reset shape styles, convert shapes to and from smart art,
// and copy or clear text runs and their attributes.
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    public static boolean enabled = true;
    /**
     * The mediator supplies the master libs, handles selection, and is passed to every ShapeObject
     * built here.
     */
    private IShapeMediator mediator;
    private ShapeSelectionHandler helper;
	/**
	 * Static, so one handler is shared by all instances.
	 */
    public static ShapeSelectionHandler sharedHelper = null;
    private AppContext2 app = null;

	/**
	 * This static flag is set true only around the dispatchAdd in onFocusChanged.
	 */
	private static boolean initialized;

    /**
     * 标识SmartArt图形
     */
    private JalsaLioShape jalsaLio;

	/**
	 * When non-null, this tree is edited alongside the shapes. Each branch checks for null and
	 * otherwise counts data-backed nodes.
	 */
	private JalsaLioRoot pendingState;
    private String newline = String.valueOf('\n');
    private boolean dirty;
    private ISolidObject target = null;
    private boolean pending = false;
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
    public void setMediator(IShapeMediator mediator) {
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
    public ShapeSelectionHandler getSelectionHandler() {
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
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                undo = model.isRecording();
                model.setRecording(false);
            }
            dispatchChange(object, mediator, isMultiple);

        } finally {
            // Restores the earlier flag rather than true, and does so even when dispatch throws.
            if (model != null) {
                model.setRecording(undo);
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
        this.getSelectionHandler().onSelect(object, mediator, false);
    }

    /**
     * 选中对象(包含组合元素时)发生变化时的回调函数
     *
     * @param object     target 选中对象引用
     * @param mediator   发送请求的对象
     * @param isMultiple true 为多选
     */
    protected void dispatchChange(ISolidObject object, IShapeMediator mediator, boolean isMultiple) {
        this.getSelectionHandler().onSelect(object, mediator, isMultiple);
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
        command.addEdit(new ShapePropertyAction(jalsaLio, last, newColor, 1));
        // The color is applied and node flags recomputed before runUndoableEdit, so the edit sees
        // the new state.
        jalsaLio.setJalsaLio_ColorType(newColor);
        LayoutRules.assignCellMasks(jalsaLio);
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
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                undo = model.isRecording();
                model.setRecording(false);
            }
            commitEdit(jalsaLio, command, "应用颜色变体", 2);
        } finally {
            if (model != null) {
                model.setRecording(undo);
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
        command.addEdit(new ShapePropertyAction(jalsaLio, last, newStyle, 2));
        jalsaLio.setJalsaLio_Style(newStyle);
        LayoutRules.assignCellMasks(jalsaLio);
        DocumentModel model = null;
        boolean undo = false;
        try {
            if (app.viewKind == 1) {
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                undo = model.isRecording();
                model.setRecording(false);
            }
            commitEdit(jalsaLio, command, "应用样式", 16);
            // Dispatches the JalsaLio again as a single selection after the style is applied.
            dispatchAdd(jalsaLio, this.mediator);
        } finally {
            if (model != null) {
                model.setRecording(undo);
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
            TextEditor editor = EditorHelper.getActiveEditor(app).getEditor();
            model = editor.getDocument();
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
                undo = model.isRecording();
                model.setRecording(false);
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
                model.setRecording(undo);
            }
        }
        // Marks creation as in progress; the finally block below clears it, even on failure.
        this.app.putProperty("Create JalsaLio", true);
        BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, this.mediator.getSelectedObjects(), new ISolidObject[]{jalsaLio});
        EditAction insertAction = this.mediator.addJalsaLio(jalsaLio);
        if (insertAction != null) {
            command.addEdit(insertAction);
        }
        try {
            if (this.app.viewKind == 1) {
                // undo still holds the flag read before layout, so the finally block restores the
                // original state.
                model.setRecording(false);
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
                LayoutRules.appendPendingUndo(command, caret);
            }
            // The command is ended before it is passed on. With an insert action the mediator
            // publishes it; otherwise, in the text view, it goes into the document's undo history.
            command.end();
            if (insertAction != null) {
                this.mediator.fireUndoableEditUpdate(command, "插入智能图形");
            } else if (prePasted) {
                TextEditor word = this.mediator.getWord();
                word.getDocument().fireCommand(command);
                word.endEdit("插入智能图形");
            }
            jalsaLio.updateAfterInsert(this.mediator);
            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
            if (this.app.getOptions().isInteractive()) {
                // Read before the editor is shown, so it records whether a panel already existed.
                boolean firstPanel = PanelState.instance == null;
                Component component = (Component) this.app.getView(17, null);
                boolean flowContext = false;
                if (component instanceof DocumentPanel) {
                    TextEditor panelEditor = ((DocumentPanel) component).getCurrentEditor();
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
            this.app.putProperty("Create JalsaLio", null);
            if (model != null) {
                model.setRecording(undo);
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


    /**
     * Creates the node shapes of layout type m under the smart art. When root is given,
     * the number of items and children follows its tree; otherwise count (or the layout's
     * default) decides how many items are built.
     */
    private void buildNodes(int m, JalsaLioShape jalsaLio, CompoundEdit edit, int count, JalsaLioRoot root) {
        // Every case follows one pattern. Each object is added to the smart art with the same
        // edit, its column number is read after the add, and its leader is set to its owner's
        // column number; top items use the smart art's own. setupChildren always gets null for its
        // first argument, and setupLeaves gets edit only for the smart art itself. The sequence of
        // add calls is the sequence in which objects enter the smart art, and it differs between
        // layouts.
        DoorData sheet = jalsaLio.getCellObjectSheet();
        int[] lib = mediator.getActiveMasterLibs();
        int columnNumber = jalsaLio.getColumnNumber();
        // count above zero fixes the number of items, and zero or less falls back to the layout
        // group of m. For example, count 3 gives three items, while count 0 or -1 gives
        // getLayoutGroup(m). In most cases count > 0 also turns off the default children, and
        // several cases treat a negative count differently from zero.
        int itemCount = count > 0 ? count : JalsaLioLayoutHelper.getLayoutGroup(m);
        // A root tree overrides both: the item count becomes its child count. root.getChildAt(i)
        // below therefore stays in range, because itemCount equals that count.
        if (root != null) {
            itemCount = root.getChildCount();
        }
        // Most cases keep an existing assist only when its length equals assistLen exactly; any
        // mismatch, including none, builds a new one.
        int assistLen = JalsaLioLayoutHelper.getLevelDelta(m, itemCount);
        switch (m) {
            case 1:
            case 5:
            case 27:
            case 28:
            case 32:
            case 43:
            case 44:
            case 45:
            case 49:
            case 50:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 101:
            case 102:
            case 111:
            case 112: {
                int[] assist = null;
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    // Reuse needs an exact length match.
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else if (m == 101) {
                        // m 101 fills exactly two entries and m 102 fills four, so assistLen must
                        // be at least that for these layouts. Any further entries stay 0.
                        assist = new int[assistLen];
                        assist[0] = createNodeOfKind(jalsaLio, edit, sheet, lib, 722).getColumnNumber();
                        assist[1] = createNodeOfKind(jalsaLio, edit, sheet, lib, 20).getColumnNumber();
                    } else if (m == 102) {
                        // The four entries are fetched in this order, and type 1 is asked for
                        // twice.
                        assist = new int[assistLen];
                        assist[0] = createNodeOfKind(jalsaLio, edit, sheet, lib, 1).getColumnNumber();
                        assist[1] = createNodeOfKind(jalsaLio, edit, sheet, lib, 11).getColumnNumber();
                        assist[2] = createNodeOfKind(jalsaLio, edit, sheet, lib, 1).getColumnNumber();
                        assist[3] = createNodeOfKind(jalsaLio, edit, sheet, lib, 20).getColumnNumber();
                    } else {
                        // Every other layout in this group gets a single-entry array from
                        // findPrimary, whatever assistLen is.
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int[] nodeIds = new int[itemCount];
                // withChild decides the default child for count <= 0. childFromRoot decides
                // whether a root tree may add one. Layouts here outside both, such as 1 or 27,
                // never get a child node.
                boolean withChild = m == 5 || m == 28 || m == 44 || m == 101;
                boolean childFromRoot = withChild || m == 45 || m == 49 || m == 116 || m == 117;
                // All child nodes share the type for position 0 at level 1; item nodes take the
                // type for their own position.
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    boolean hasChild = count <= 0 && withChild;
                    // With a root, its tree alone decides: an item gets one child only if the
                    // matching root node has children, whatever count is.
                    if (root != null && childFromRoot) {
                        hasChild = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0;
                    }
                    if (hasChild) {
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        // An item has at most one child node here.
                        setEmployees(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 2: {
                int[] nodeIds = new int[itemCount];
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // There is at most one child node, by default for count <= 0, or from a root
                    // when its item has children.
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The type shape always takes the last slot, after the optional child, so the
                    // ids are {child, shape} or just {shape}.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 6);
                    shape.setLeader(nodeIds[i]);
                    childIds[childCount] = shape.getColumnNumber();
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 3:
            case 16:
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // Unlike the first group, an assist is kept only when assistLen is exactly 1.
                if (assistLen == 1) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // The text object for position i is fetched before the item node is added.
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{text.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 4: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // The type 20 shape is added before its item node and becomes that node's only
                    // assist.
                    ISolidObject shape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    shape.setLeader(nodeIds[i]);
                    node.setLeader(columnNumber);
                    // There are three default children for count <= 0 and none for count > 0; a
                    // root item's own child count wins.
                    int childCount = count > 0 ? 0 : 3;
                    JalsaLioNode child = root == null ? null : (JalsaLioNode) root.getChildAt(i);
                    if (child != null) {
                        childCount = child.getChildCount();
                    }
                    node.setAssist(new int[]{shape.getColumnNumber()});
                    // child is the matching root node or null; setupAssist gets it for the nested
                    // levels.
                    buildAssistNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 20, 3, true);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 6:
            case 7:
            case 23:
            case 24:
            case 26:
            case 46: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    boolean hasChild = count <= 0;
                    // hideChild is false for m 23, and false for every layout but 6 when count is
                    // negative; otherwise it is true. With hasChild this gives: count > 0 builds a
                    // hidden child, or none for m 23. Count 0 builds a hidden child, visible for m
                    // 23. Count -1 builds a visible child, hidden for m 6.
                    boolean hideChild = (count < 0 && m != 6) || m == 23 ? false : true;
                    // A root item with children always gets a visible child.
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hasChild = true;
                        hideChild = false;
                    }
                    ISolidObject child;
                    if (!hideChild && !hasChild) {
                        child = null;
                    } else {
                        child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        if (hideChild) {
                            LayoutUtil.hideObjects(new ISolidObject[]{child}, 0);
                        }
                    }
                    // For m 7 and 24 the item node is added before its child; the other layouts
                    // add the child first.
                    if (m != 7 && m != 24) {
                        if (child != null) {
                            addNode(jalsaLio, child, edit);
                        }
                        addNode(jalsaLio, node, edit);
                    } else {
                        addNode(jalsaLio, node, edit);
                        addNode(jalsaLio, child, edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (child != null) {
                        child.setLeader(nodeIds[i]);
                        setEmployees(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 8: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject[] shapes = new ISolidObject[2];
                    int[] shapeIds = new int[2];
                    for (int j = 0; j < 2; j++) {
                        // Two shapes per item are added before the item node. They are passed as
                        // the fourth argument of setupLeaves, not as children.
                        shapes[j] = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addTypedNode(jalsaLio, shapes[j], edit, 7);
                        shapeIds[j] = shapes[j].getColumnNumber();
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < 2; j++) {
                        shapes[j].setLeader(nodeIds[i]);
                    }
                    // There are three default children for count <= 0; a root item's count wins.
                    int childCount = count > 0 ? 0 : 3;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    ISolidObject[] children = new ISolidObject[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 7);
                        children[j] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        // Each child node's employee is its own shape, and that shape's leader is
                        // the child.
                        children[j].setEmployee(new int[]{shape.getColumnNumber()});
                        children[j].setLeader(nodeIds[i]);
                        shape.setLeader(childIds[j]);
                    }
                    // null replaces an empty array when the item has no children.
                    setEmployeesAndAssists(null, node, childCount < 1 ? null : childIds, shapeIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 9:
            case 10:
            case 40: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                boolean childFirst = m == 10;
                boolean textFromNode = m != 40;
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                    // The child is always built. It stays visible only for a negative count with m
                    // 9 or 40, or when the root item has children.
                    boolean hideChild = count < 0 && m != 10 ? false : true;
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hideChild = false;
                    }
                    if (hideChild) {
                        LayoutUtil.hideObjects(new ISolidObject[]{child}, 0);
                    }
                    // m 10 adds the child before the item node; 9 and 40 add it after.
                    if (!childFirst) {
                        addNode(jalsaLio, node, edit);
                        addNode(jalsaLio, child, edit);
                    } else {
                        addNode(jalsaLio, child, edit);
                        addNode(jalsaLio, node, edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    child.setLeader(nodeIds[i]);
                    ISolidObject text;
                    // m 9 and 10 take their text from getNodeAt; m 40 builds its own type 13 shape
                    // at level 6.
                    if (textFromNode) {
                        text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    } else {
                        text = new ShapeObject(sheet, 1, 13, lib, mediator, 0);
                        if (m == 40) {
                            addTypedNode(jalsaLio, text, edit, 6);
                        } else {
                            addTypedNode(jalsaLio, text, edit, 7);
                        }
                    }
                    text.setLeader(nodeIds[i]);
                    // The child, shown or hidden, always comes before the text.
                    setEmployees(null, node, new int[]{child.getColumnNumber(), text.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 11: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // Every item keeps at least one child: 1 when count > 0, 2 by default, and
                    // max(1, n) from a root.
                    int childCount = count > 0 ? 1 : 2;
                    // Children are hidden for count >= 0 and shown for a negative count. They are
                    // always shown when the root item has children, so a root item without
                    // children still gets one child, hidden when count >= 0.
                    boolean hideChildren = count >= 0;
                    if (root != null) {
                        JalsaLioNode child = (JalsaLioNode) root.getChildAt(i);
                        childCount = Math.max(1, child.getChildCount());
                        if (child.getChildCount() > 0) {
                            hideChildren = false;
                        }
                    }
                    // Children are added before their item node, so their leader can be set only
                    // once the node's id exists.
                    int[] childIds = new int[childCount];
                    ISolidObject[] children = new ISolidObject[childCount];
                    for (int j = 0; j < childCount; j++) {
                        children[j] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        if (hideChildren) {
                            LayoutUtil.hideObjects(new ISolidObject[]{children[j]}, 0);
                        }
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < childCount; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 12:
            case 13: {
                int[] nodeIds = new int[itemCount];
                // Two fixed shapes per item: m 12 uses types {3, 710} and m 13 uses {710, 709}.
                int[] shapeTypes = m == 12 ? new int[]{3, 710} : new int[]{710, 709};
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Slots 0 and 1 hold the two shapes, and slot 2 holds the optional child node.
                    int total = childCount + 2;
                    int[] childIds = new int[total];
                    ISolidObject[] children = new ISolidObject[total];
                    for (int j = 0; j < 2; j++) {
                        children[j] = new ShapeObject(sheet, 1, shapeTypes[j], lib, mediator, 0);
                        addTypedNode(jalsaLio, children[j], edit, 7);
                        childIds[j] = children[j].getColumnNumber();
                    }
                    if (childCount > 0) {
                        children[2] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    // The leader is set before the node is added, since it uses only the smart
                    // art's column number.
                    node.setLeader(columnNumber);
                    // m 12 adds the child before the item node, while m 13 adds it after.
                    if (m == 12) {
                        if (childCount > 0) {
                            addNode(jalsaLio, children[2], edit);
                            childIds[2] = children[2].getColumnNumber();
                        }
                        addNode(jalsaLio, node, edit);
                    } else {
                        addNode(jalsaLio, node, edit);
                        if (childCount > 0) {
                            addNode(jalsaLio, children[2], edit);
                            childIds[2] = children[2].getColumnNumber();
                        }
                    }
                    nodeIds[i] = node.getColumnNumber();
                    // Every slot is filled by now, so each one gets the item as leader.
                    for (int j = 0; j < total; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 14: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                // Entries stay null for items without a child; the id arrays below test for that.
                ISolidObject[] children = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    if (childCount > 0) {
                        children[i] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, children[i], edit);
                        children[i].setLeader(nodeIds[i]);
                    }
                    // Each item's type 127 shape is built one iteration late, after the next item
                    // node is added. With three items the add order is n0, c0, n1, c1, s0, n2, c2,
                    // s1, s2, where the c entries appear only when present.
                    if (i > 0) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 127, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i - 1]);
                        int[] childIds = children[i - 1] == null ? new int[]{shape.getColumnNumber()}
                                : new int[]{children[i - 1].getColumnNumber(), shape.getColumnNumber()};
                        setEmployees(null, nodes[i - 1], childIds);
                    }
                    // The last item gets its shape here, so every item ends with exactly one type
                    // 127 shape, listed after its optional child.
                    if (i == itemCount - 1) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 127, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i]);
                        int[] childIds = children[i] == null ? new int[]{shape.getColumnNumber()}
                                : new int[]{children[i].getColumnNumber(), shape.getColumnNumber()};
                        setEmployees(null, nodes[i], childIds);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 15:
            case 29:
            case 51:
            case 85:
            case 106: {
                int[] nodeIds = new int[itemCount];
                boolean keepOneChild = m == 29;
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Default child counts: count > 0 gives 1 for m 29 and 0 otherwise. count <= 0
                    // gives 3 for m 29, 4 for m 85 and 2 for the rest.
                    int childCount = count > 0 ? (keepOneChild ? 1 : 0) : (keepOneChild ? 3 : (m == 85 ? 4 : 2));
                    // Only m 29 hides children, and only for count >= 0; a root item with children
                    // shows them.
                    boolean hideChildren = m == 29 ? count >= 0 : false;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        if (hideChildren && childCount > 0) {
                            hideChildren = false;
                        }
                        // m 29 keeps at least one child even when the root item has none.
                        if (keepOneChild) {
                            childCount = Math.max(1, childCount);
                        }
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        if (hideChildren) {
                            LayoutUtil.hideObjects(new ISolidObject[]{child}, 0);
                        }
                    }
                    // Items without children skip setupChildren entirely.
                    if (childCount > 0) {
                        setEmployees(null, node, childIds);
                    }
                }
                int[] assist = null;
                // Only m 29 carries an assist, compared against assistLen.
                if (m == 29) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 128: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    // Here the text is fetched after the item node is added, the reverse of the
                    // group built with m 3.
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{text.getColumnNumber()});
                }
                if (m == 17) {
                    int[] existing = jalsaLio.getAssist();
                    // Here the length is compared with the absolute value of assistLen.
                    if (existing != null && existing.length == Math.abs(assistLen)) {
                        int length = jalsaLio.getDirectChild().length;
                        // When the existing assist is kept, its first object is re-inserted at the
                        // last direct-child index. That index is counted after the new item nodes
                        // were added, and the insert is recorded in edit.
                        edit.addEdit(jalsaLio.insertChartChildren(jalsaLio.getAssistObjects()[0], true, length - 1));
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 22:
            case 57: {
                boolean textFromNode = m == 22;
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // There are two default children for count <= 0; a root item's count wins.
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject text;
                        // m 22 asks getNodeAt with the item's index i for every child, so all
                        // children of one item use the same position. m 57 builds its own type 13
                        // shape instead.
                        if (textFromNode) {
                            text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                        } else {
                            text = new ShapeObject(sheet, 1, 13, lib, mediator, 0);
                            addTypedNode(jalsaLio, text, edit, 7);
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        text.setLeader(childIds[j]);
                        // The text hangs under the child node, not under the item.
                        setEmployees(null, child, new int[]{text.getColumnNumber()});
                    }
                    setEmployees(null, node, childCount < 1 ? null : childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 25: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Seven type 55 shapes fill slots 0 to 6; slot 7 exists only when the item has
                    // a child node.
                    int[] childIds = new int[7 + childCount];
                    for (int j = 0; j < 7; j++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 55, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i]);
                        childIds[j] = shape.getColumnNumber();
                    }
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[7] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 30: {
                int[] nodeIds = new int[itemCount];
                // Items are built last to first, so the last item's node is added first. nodeIds
                // and the per-position type still use i.
                for (int i = itemCount - 1; i >= 0; i--) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                    }
                    // Items without children skip setupChildren.
                    if (childCount > 0) {
                        setEmployees(null, node, childIds);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 31:
            case 37:
            case 48:
            case 55:
            case 59:
            case 65:
            case 66:
            case 67:
            case 74:
            case 75:
            case 79:
            case 104: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // Shape level: 8 for m 75, 7 for m 31 and 104, and 6 for the others.
                int shapeLevel = m == 75 ? 8 : ((m == 31 || m == 103 || m == 104) ? 7 : 6);
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // Item nodes share one type, while each item's shape type depends on its
                    // position.
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, shapeLevel);
                    shape.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{shape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 33: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // The first pass adds every item node together with its type 709 shape. Children
                // come in a second pass, so every item precedes every child.
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 709, lib, mediator, 0);
                    addTypedNode(jalsaLio, shapes[i], edit, 7);
                    nodes[i] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    shapes[i].setLeader(nodeIds[i]);
                }
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // At most one child node is built per item; the count only decides whether
                    // there is one.
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        // The shape is listed before the child.
                        setEmployees(null, nodes[i], new int[]{shapes[i].getColumnNumber(), child.getColumnNumber()});
                    } else {
                        setEmployees(null, nodes[i], new int[]{shapes[i].getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 34: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Each child gets its own type 34 connector at level 8. It is added before
                        // the child and linked from the item node to that child.
                        ShapeObject connector = new ShapeObject(sheet, 1, 34, lib, mediator, 0);
                        addTypedNode(jalsaLio, connector, edit, 8);
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        LayoutRules.setNodeLinks(connector, node, child, edit, false);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 35: {
                int[] nodeIds = new int[itemCount];
                int nodeShapeType = 1;
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, firstShape, edit, 7);
                    ISolidObject secondShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, secondShape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeShapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    firstShape.setLeader(nodeIds[i]);
                    secondShape.setLeader(nodeIds[i]);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    // Assist order is the second shape, then the first.
                    node.setAssist(new int[]{secondShape.getColumnNumber(), firstShape.getColumnNumber()});
                    buildAssistNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 3, 2, false);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 36: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = root == null ? null : (JalsaLioNode) root.getChildAt(i);
                    if (child != null) {
                        childCount = child.getChildCount();
                    }
                    // buildSubNodes gets the root item node, or null, and builds the nested
                    // levels.
                    buildPlainNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 38:
            case 41: {
                int[] nodeIds = new int[itemCount];
                boolean textFromNode = m == 41;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text;
                    // m 41 pairs getNodeAt text with a type 13 shape. m 38 pairs a new type 714
                    // shape with a type 5 shape.
                    if (textFromNode) {
                        text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    } else {
                        text = new ShapeObject(sheet, 1, 714, lib, mediator, 0);
                        addTypedNode(jalsaLio, text, edit, 7);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    ISolidObject shape = new ShapeObject(sheet, 1, textFromNode ? 13 : 5, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{text.getColumnNumber(), shape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 39:
            case 58: {
                int[] nodeIds = new int[itemCount];
                boolean withChild = m == 39;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Only m 39 has a default child, and only for count <= 0; a root decides for
                    // both layouts.
                    int childCount = count <= 0 && withChild ? 1 : 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int shapeCount = shape == null ? 0 : 1;
                    int[] childIds = new int[childCount + shapeCount];
                    shape.setLeader(nodeIds[i]);
                    // The shape takes slot 0 and the optional child takes slot 1.
                    childIds[0] = shape.getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[shapeCount] = child.getColumnNumber();
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 42: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 741, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, child, edit);
                    // The child is always built and added before the item node. It is hidden for
                    // count >= 0 unless the root item has children.
                    boolean hideChild = count >= 0;
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hideChild = false;
                    }
                    if (hideChild) {
                        LayoutUtil.hideObjects(new ISolidObject[]{child}, 0);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    child.setLeader(nodeIds[i]);
                    shape.setLeader(nodeIds[i]);
                    // The shape is listed before the child.
                    setEmployees(null, node, new int[]{shape.getColumnNumber(), child.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 47: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    shape.setLeader(nodeIds[i]);
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject childShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addTypedNode(jalsaLio, childShape, edit, 7);
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        // Each child's single assist is its own type 3 shape, whose leader is that
                        // child.
                        child.setAssist(new int[]{childShape.getColumnNumber()});
                        child.setLeader(nodeIds[i]);
                        childShape.setLeader(childIds[j]);
                        // Grandchildren come only from a root: one when the root grandchild has
                        // children, otherwise none. In that case grandIds stays null.
                        int grandCount = 0;
                        if (root != null) {
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount() > 0 ? 1 : 0;
                        }
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        for (int k = 0; k < grandCount; k++) {
                            ISolidObject grand = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grandIds[k] = grand.getColumnNumber();
                            grand.setLeader(childIds[j]);
                        }
                        setEmployees(null, child, grandIds);
                    }
                    // The item's type 23 shape goes to setupLeaves as the fourth argument.
                    setEmployeesAndAssists(null, node, childIds, new int[]{shape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 52: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // By default only the first item gets children, two of them. count > 0 gives
                    // none.
                    int childCount = count > 0 ? 0 : (i == 0 ? 2 : 0);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Each child owns four type 20 shapes at level 8, added before the child.
                        int[] shapeIds = new int[4];
                        ISolidObject[] shapes = new ISolidObject[4];
                        for (int k = 0; k < 4; k++) {
                            shapes[k] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                            addTypedNode(jalsaLio, shapes[k], edit, 8);
                            shapeIds[k] = shapes[k].getColumnNumber();
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        for (int k = 0; k < 4; k++) {
                            shapes[k].setLeader(childIds[j]);
                        }
                        setEmployees(null, child, shapeIds);
                    }
                    // Items without children skip setupChildren.
                    if (childCount > 0) {
                        setEmployees(null, node, childIds);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 53: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Only the first two items get two type 742 shapes at level 8, set as the
                    // node's assist.
                    int shapeCount = i < 2 ? 2 : 0;
                    if (shapeCount > 0) {
                        int[] shapeIds = new int[shapeCount];
                        ISolidObject[] shapes = new ISolidObject[shapeCount];
                        for (int j = 0; j < shapeCount; j++) {
                            shapes[j] = new ShapeObject(sheet, 1, 742, lib, mediator, 0);
                            addTypedNode(jalsaLio, shapes[j], edit, 8);
                            shapeIds[j] = shapes[j].getColumnNumber();
                            shapes[j].setLeader(nodeIds[i]);
                        }
                        node.setAssist(shapeIds);
                    }
                    // Default children shrink by position: 3 for the first item, 2 for the second,
                    // 1 for the third and none after that. count > 0 gives none.
                    int childCount = count > 0 ? 0 : (i < 3 ? 3 - i : 0);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        // From a root, items after the second keep at most one child, however many
                        // the root item has.
                        if (i > 1 && childCount > 0) {
                            childCount = 1;
                        }
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Grandchild shapes exist only under the first item: 2 for children 0 and
                        // 3, 1 for child 1, none otherwise. Child 3 exists only when a root gives
                        // the first item four or more children.
                        int grandCount = i > 0 ? 0 : (j == 0 || j == 3 ? 2 : j == 1 ? 1 : 0);
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        ISolidObject[] grands = grandCount == 0 ? null : new ISolidObject[grandIds.length];
                        for (int k = 0; k < grandCount; k++) {
                            grands[k] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addTypedNode(jalsaLio, grands[k], edit, 7);
                            grandIds[k] = grands[k].getColumnNumber();
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        if (grandCount > 0) {
                            for (int k = 0; k < grandCount; k++) {
                                grands[k].setLeader(childIds[j]);
                            }
                            setEmployees(null, child, grandIds);
                        }
                    }
                    if (childCount > 0) {
                        setEmployees(null, node, childIds);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                // Called only for m 53, after setupLeaves on the smart art.
                LayoutRules.arrangeThreeBranchLayers(jalsaLio, edit);
                break;
            }
            case 54: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The type 55 shape takes the last slot, after the optional child.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    // Only the first item gets 18 extra type 3 shapes at level 6, passed as the
                    // fourth argument; other items pass null.
                    int extraCount = i == 0 ? 18 : 0;
                    int[] extraIds = extraCount == 0 ? null : new int[extraCount];
                    for (int k = 0; k < extraCount; k++) {
                        ISolidObject extra = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addTypedNode(jalsaLio, extra, edit, 6);
                        extra.setLeader(nodeIds[i]);
                        extraIds[k] = extra.getColumnNumber();
                    }
                    ISolidObject shape = new ShapeObject(sheet, 1, 55, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    childIds[childCount] = shape.getColumnNumber();
                    setEmployeesAndAssists(null, node, childIds, extraIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 56:
            case 80:
            case 103: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, 0, 1, 0, itemCount);
                // Shapes sit at level 6 for m 56 and level 7 for 80 and 103.
                int shapeLevel = m == 56 ? 6 : 7;
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                }
                // Shapes are added in a second pass, so every item node precedes every shape.
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, shapeLevel);
                    shape.setLeader(nodeIds[i]);
                    setEmployees(null, nodes[i], new int[]{shape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 60:
            case 76:
            case 77: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                // m 60 uses type 34 connectors; 76 and 77 use type 743.
                int connectorType = m == 60 ? 34 : 743;
                ISolidObject[] nodes = new ISolidObject[itemCount];
                ISolidObject[] connectors = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    connectors[i] = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                    addTypedNode(jalsaLio, connectors[i], edit, 8);
                    // The connector is registered as the node's child right away. It is linked
                    // only in the second loop, once every node exists.
                    setEmployees(null, nodes[i], new int[]{connectors[i].getColumnNumber()});
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject connector = connectors[i];
                    // m 60 and 76 set begin arrow style 0, end style 2 and end size 7. m 77 keeps
                    // the connector's own arrows.
                    if (m != 77) {
                        // getShapeByPointer is cast to PresetShape, so the connector types used
                        // for m 60 and 76 must produce one.
                        PresetShape presetShape = (PresetShape) connector.getShapeByPointer();
                        presetShape.setBeginArrowStyle(0);
                        presetShape.setEndArrowStyle(2);
                        presetShape.setEndArrowSize(7);
                    }
                    // Connectors form a ring: each node links to the next and the last back to the
                    // first. Three items give 0→1, 1→2 and 2→0, and a single item links to itself.
                    LayoutRules.setNodeLinks(connector, nodes[i], nodes[i == itemCount - 1 ? 0 : i + 1], edit, false);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 61:
            case 63:
            case 71: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // An assist is kept only when assistLen is exactly 1.
                if (assistLen == 1) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                // Shapes sit at level 6 for m 61 and level 7 otherwise; each shape is added before
                // its node.
                int shapeLevel = m != 61 ? 7 : 6;
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, shapeLevel);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{shape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 62:
            case 127: {
                // Assist count worked through: m 127 has none. For m 62 it is 10 for up to two
                // items, 12 for three, 13 for four, 15 for five, 17 for six and 18 for seven or
                // more. The ternary tests itemCount < 3 first, then == 5, then >= 7, then < 5, and
                // falls through to 7 extra for six items.
                int assistCount = m == 127 ? 0 : 10 + (itemCount < 3 ? 0 : itemCount == 5 ? 5
                        : itemCount >= 7 ? 8 : itemCount < 5 ? itemCount - 1 : 7);
                int[] assist = null;
                if (assistCount > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing == null || existing.length != assistCount) {
                        assist = new int[assistCount];
                        for (int k = 0; k < assistCount; k++) {
                            assist[k] = createNodeOfKind(jalsaLio, edit, sheet, lib, 3).getColumnNumber();
                        }
                    } else {
                        assist = existing;
                    }
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    text.setLeader(nodeIds[i]);
                    // A default child exists only for m 127 with count <= 0. m 62 gets a child
                    // only from a root.
                    int childCount = count <= 0 && m != 62 ? 1 : 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int[] childIds = new int[childCount + 1];
                    // The text always takes slot 0, and the optional child takes slot 1.
                    childIds[0] = text.getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[1] = child.getColumnNumber();
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 64: {
                // This layout always carries an assist: reused on an exact length match, otherwise
                // a new primary.
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                if (existing != null && existing.length == assistLen) {
                    assist = existing;
                } else {
                    ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                    assist = new int[]{primary.getColumnNumber()};
                }
                int[] nodeIds = new int[itemCount];
                // There are at most five type 3 shapes, all added before any item node. Seven
                // items give five shapes, leaving items 5 and 6 without one.
                int shapeCount = Math.min(5, itemCount);
                ISolidObject[] shapes = new ISolidObject[shapeCount];
                for (int k = 0; k < shapeCount; k++) {
                    shapes[k] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, shapes[k], edit, 7);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (i < shapeCount) {
                        shapes[i].setLeader(nodeIds[i]);
                        setEmployees(null, node, new int[]{shapes[i].getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 68: {
                int[] existing = jalsaLio.getAssist();
                boolean reuseAssist = existing != null && existing.length == assistLen;
                int[] assist;
                if (reuseAssist) {
                    assist = existing;
                } else {
                    // A fresh assist has three entries. Types 3 and 67 are fetched before the item
                    // nodes; type 731 comes only after them.
                    assist = new int[3];
                    assist[0] = createNodeOfKind(jalsaLio, edit, sheet, lib, 3).getColumnNumber();
                    assist[1] = createNodeOfKind(jalsaLio, edit, sheet, lib, 67).getColumnNumber();
                }
                int[] nodeIds = new int[itemCount];
                // Items are added last to first, while nodeIds stays indexed by position.
                for (int i = itemCount - 1; i >= 0; i--) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                }
                if (!reuseAssist) {
                    assist[2] = createNodeOfKind(jalsaLio, edit, sheet, lib, 731).getColumnNumber();
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                // A reused assist's third object is re-inserted at index itemCount, and that
                // insert is recorded in edit.
                if (reuseAssist) {
                    edit.addEdit(jalsaLio.insertChartChildren(jalsaLio.getAssistObjects()[2], true, itemCount));
                }
                break;
            }
            case 69: {
                int[] nodeIds = new int[itemCount];
                ArrayList<int[]> childIdLists = new ArrayList<>();
                ISolidObject[] nodes = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    nodes[i] = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    // There is no default child; only a root adds one.
                    int childCount = 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The last slot is reserved for the item's type 741 shape, filled in the
                    // second pass. The optional child takes slot 0.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    childIdLists.add(childIds);
                    nodes[i].setLeader(columnNumber);
                }
                // Shapes are added only after every item node and child.
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 741, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    int[] childIds = childIdLists.get(i);
                    childIds[childIds.length - 1] = shape.getColumnNumber();
                    setEmployees(null, nodes[i], childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 82: {
                int[] nodeIds = new int[itemCount];
                int shapeTotal = 0;
                // This first pass only sums the child counts, so all type 742 shapes can be added
                // before any node. For example, three default items with count <= 0 need 3 x 4 =
                // 12 shapes.
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 4;
                    if (root != null) {
                        childCount = root.getChildAt(i).getChildCount();
                    }
                    shapeTotal += childCount;
                }
                ISolidObject[] shapes = shapeTotal == 0 ? null : new ISolidObject[shapeTotal];
                for (int k = 0; k < shapeTotal; k++) {
                    shapes[k] = new ShapeObject(sheet, 1, 742, lib, mediator, 0);
                    addTypedNode(jalsaLio, shapes[k], edit, 7);
                }
                // shapeIndex walks the shared shape array. The second loop must derive the same
                // child count per item as the first, or the index runs past the array.
                int shapeIndex = 0;
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 4;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        // Each child's employee is its one shape, and that shape's leader is the
                        // child.
                        child.setEmployee(new int[]{shapes[shapeIndex].getColumnNumber()});
                        shapes[shapeIndex].setLeader(childIds[j]);
                        shapeIndex++;
                    }
                    setEmployees(null, node, childCount < 1 ? null : childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 83:
            case 84:
            case 87:
            case 107: {
                boolean withGrandChildren = m == 87;
                boolean plainArrows = m == 83;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int[] nodeIds = new int[itemCount];
                int childType = m == 107 ? 2 : nodeType;
                // Connector types: 66 for m 107, 13 for m 84 and 20 for the rest. m 107 children
                // use type 2; the others reuse the node type.
                int connectorType = m == 107 ? 66 : (m == 84 ? 13 : 20);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Default children: 4 for m 83 and 84, 3 for 87 and 107, and none for count >
                    // 0.
                    int childCount = count > 0 ? 0 : (m != 87 && m != 107 ? 4 : 3);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject connector = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                        addTypedNode(jalsaLio, connector, edit, 8);
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        LayoutRules.setNodeLinks(connector, node, child, edit, false);
                        // m 83 sets both arrow styles to 0 and the end size to 7 on item-to-child
                        // connectors; grandchild connectors keep their own.
                        if (plainArrows) {
                            PresetShape presetShape = (PresetShape) connector.getShapeByPointer();
                            presetShape.setBeginArrowStyle(0);
                            presetShape.setEndArrowStyle(0);
                            presetShape.setEndArrowSize(7);
                        }
                        int grandCount = 0;
                        // Only m 87 with a root builds grandchildren, each with its own connector
                        // linked from the child.
                        if (withGrandChildren && root != null) {
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount();
                        }
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        for (int k = 0; k < grandCount; k++) {
                            ShapeObject grandConnector = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                            addTypedNode(jalsaLio, grandConnector, edit, 8);
                            ISolidObject grand = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grandIds[k] = grand.getColumnNumber();
                            grand.setLeader(childIds[j]);
                            LayoutRules.setNodeLinks(grandConnector, child, grand, edit, false);
                        }
                        setEmployees(null, child, grandIds);
                    }
                    setEmployees(null, node, childCount < 1 ? null : childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 86: {
                // A non-negative count hands child nodes out by the root tree. A negative count
                // gives them to the first item slots in order, one per slot, until all are used.
                boolean linkByRoot = count >= 0;
                // nodeCount defaults to 4 for count <= 0 and 0 for count > 0. With a root it is
                // max(4, n), and count 1 without a root gives 1.
                int nodeCount = count > 0 ? 0 : 4;
                // Child nodes are created up front. There are four by default, none for count > 0,
                // and with a root one for each root item that has children.
                int childTotal = count > 0 ? 0 : 4;
                int rootCount = count;
                if (root != null) {
                    rootCount = root.getChildCount();
                    nodeCount = Math.max(4, rootCount);
                    childTotal = 0;
                    for (int i = 0; i < itemCount; i++) {
                        childTotal += ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                } else if (count == 1) {
                    nodeCount = 1;
                }
                // There are at least four item slots in every case. Count 1 or any count > 0 still
                // gives four, and a root only adds slots beyond four.
                int slotCount = Math.max(4, nodeCount);
                int[] nodeIds = new int[slotCount];
                ISolidObject[] children = new ISolidObject[childTotal];
                // These children are added before any item node. With a root, child k goes to the
                // k-th item that has children.
                for (int k = 0; k < childTotal; k++) {
                    children[k] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, children[k], edit);
                }
                int[] assist = new int[2];
                int[] employee = jalsaLio.getEmployee();
                int[] existingAssist = jalsaLio.getAssist();
                // Item nodes are built only when the smart art does not already hold exactly four
                // employee ids. Otherwise those four ids and the existing assist are passed on as
                // they are.
                if (employee == null || employee.length != 4) {
                    ISolidObject[] nodes = new ISolidObject[slotCount];
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                    int childIndex = 0;
                    for (int i = 0; i < slotCount; i++) {
                        nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                        addNode(jalsaLio, nodes[i], edit);
                        nodeIds[i] = nodes[i].getColumnNumber();
                        nodes[i].setLeader(columnNumber);
                        if (linkByRoot) {
                            if (i < rootCount && root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                                children[childIndex].setLeader(nodeIds[i]);
                                setEmployees(null, nodes[i], new int[]{children[childIndex].getColumnNumber()});
                                childIndex++;
                            }
                        } else if (childIndex < childTotal) {
                            children[childIndex].setLeader(nodeIds[i]);
                            setEmployees(null, nodes[i], new int[]{children[childIndex].getColumnNumber()});
                            childIndex++;
                        }
                    }
                    if (linkByRoot) {
                        // Slots from min(4, rootCount) up to 3 are hidden. Two root items hide
                        // slots 2 and 3, and count 3 without a root hides slot 3. Slots from 4 on
                        // are never hidden here.
                        for (int k = Math.min(4, rootCount); k < 4; k++) {
                            LayoutUtil.hideObjects(new ISolidObject[]{nodes[k]}, 0);
                        }
                    }
                    ISolidObject[] assistObjects = jalsaLio.getAssistObjects();
                    // Old assist objects are removed only when there are exactly two. The removal
                    // is recorded in edit before the two new primaries are found.
                    if (assistObjects != null && assistObjects.length == 2) {
                        edit.addEdit(jalsaLio.removeObjects(assistObjects, 0));
                    }
                    for (int k = 0; k < 2; k++) {
                        // Two separate findPrimary calls fill the two assist entries.
                        assist[k] = createDefaultNode(jalsaLio, edit, sheet, lib).getColumnNumber();
                    }
                } else {
                    nodeIds = employee;
                    assist = existingAssist;
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 88:
            case 89:
            case 90:
            case 94:
            case 95: {
                // m 89 gives every node a duty object. It is added through addShape at level 9 and
                // set with setDuty.
                boolean withDuty = m == 89;
                int assistCount = m == 90 ? 2 : (m == 92 ? 1 : 0);
                boolean special = JalsaLioLayout2.isSpecialJalsaLioType(m);
                boolean linkAssists = m == 90;
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    // createNodes is called even for assistCount 0; its result is used only when
                    // assistCount > 0 and it is not null.
                    ISolidObject[] assists = createChildNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Top items get node type 1. Sample children get 3 for the leading special one
                    // and 2 otherwise, and their connectors get the same type.
                    node.setNodeType(1);
                    if (assistCount > 0 && assists != null) {
                        for (int k = 0; k < assistCount; k++) {
                            assists[k].setLeader(nodeIds[i]);
                            assistIds[k] = assists[k].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    if (withDuty) {
                        ISolidObject duty = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addTypedNode(jalsaLio, duty, edit, 9);
                        duty.setLeader(nodeIds[i]);
                        node.setDuty(duty.getColumnNumber());
                    }
                    if (root != null) {
                        buildChildNodes(jalsaLio, node, edit, sheet, lib, (JalsaLioNode) root.getChildAt(i), special, withDuty, assistCount);
                    } else if (count == -1) {
                        // Special layouts add one leading child, so they get four children instead
                        // of three.
                        int leadingCount = special ? 1 : 0;
                        int childCount = 3 + leadingCount;
                        int[] childIds = new int[childCount];
                        for (int j = 0; j < childCount; j++) {
                            ISolidObject connector = new ShapeObject(sheet, 1, 34, lib, mediator, 0);
                            addTypedNode(jalsaLio, connector, edit, 8);
                            int[] childAssistIds = assistCount == 0 ? null : new int[assistCount];
                            ISolidObject[] childAssists = createChildNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                            ISolidObject child = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                            addNode(jalsaLio, child, edit);
                            int childNodeType = j < leadingCount ? 3 : 2;
                            connector.setNodeType(childNodeType);
                            child.setNodeType(childNodeType);
                            childIds[j] = child.getColumnNumber();
                            child.setLeader(nodeIds[i]);
                            if (assistCount > 0 && childAssists != null) {
                                for (int k = 0; k < assistCount; k++) {
                                    childAssists[k].setLeader(childIds[j]);
                                    childAssistIds[k] = childAssists[k].getColumnNumber();
                                }
                                child.setAssist(childAssistIds);
                            }
                            // For m 90 the connector joins the first assist of the item and of the
                            // child instead of the nodes.
                            if (linkAssists) {
                                LayoutRules.setNodeLinks(connector, assists[0], childAssists[0], edit, false);
                            } else {
                                LayoutRules.setNodeLinks(connector, node, child, edit, false);
                            }
                            if (withDuty) {
                                ISolidObject duty = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                                addTypedNode(jalsaLio, duty, edit, 9);
                                duty.setLeader(childIds[j]);
                                child.setDuty(duty.getColumnNumber());
                            }
                        }
                        setEmployees(null, node, childIds);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                // Runs after setupLeaves; linkAssists is true only for m 90.
                LayoutRules.arrangeEmployeeLayers(jalsaLio, edit, linkAssists);
                break;
            }
            case 91:
            case 92:
            case 96: {
                // m 91 and 92 give each item one assist; only m 91 links through assists.
                int assistCount = (m == 91 || m == 92) ? 1 : 0;
                boolean linkAssists = m == 91;
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    ISolidObject[] assists = createChildNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                    if (assistCount > 0 && assists != null) {
                        for (int k = 0; k < assistCount; k++) {
                            assists[k].setLeader(nodeIds[i]);
                            assistIds[k] = assists[k].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    // buildBranch builds the nested levels with the same assist count.
                    buildLevelNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child, assistCount);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                LayoutRules.arrangeEmployeeLayers(jalsaLio, edit, linkAssists);
                break;
            }
            case 93:
            case 97: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                // Items 1 to n-1 are added last to first. Item 0 is added after them and is the
                // only item with children.
                for (int i = itemCount - 1; i >= 1; i--) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                }
                // This loop runs once, for item 0.
                for (int i = 0; i < 1; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    buildLevelNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 0);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 98: {
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                // An existing assist is reused only when it has exactly two entries, whatever
                // assistLen is.
                if (existing != null && existing.length == 2) {
                    assist = existing;
                } else {
                    assist = new int[2];
                    assist[0] = createNodeOfKind(jalsaLio, edit, sheet, lib, 5).getColumnNumber();
                    assist[1] = createNodeOfKind(jalsaLio, edit, sheet, lib, 2).getColumnNumber();
                }
                // There are at least two item slots; a single item gives two nodes, and the second
                // is hidden with no children.
                int slotCount = Math.max(2, itemCount);
                int[] nodeIds = new int[slotCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < slotCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    boolean placeholder = i >= itemCount;
                    int[] childIds = null;
                    if (!placeholder) {
                        // Default children are 2 for the first item and 3 for the rest.
                        int childCount = count > 0 ? 0 : (i == 0 ? 2 : 3);
                        if (root != null) {
                            childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        }
                        childIds = new int[childCount];
                        for (int j = 0; j < childCount; j++) {
                            ISolidObject child = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                            addNode(jalsaLio, child, edit);
                            childIds[j] = child.getColumnNumber();
                            child.setLeader(nodeIds[i]);
                        }
                    } else {
                        LayoutUtil.hideObjects(new ISolidObject[]{node}, 0);
                    }
                    // Hidden placeholders pass null for their children.
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 99: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    // Items with more than four children get five type 3 shapes, and the others
                    // get six.
                    int shapeCount = childCount > 4 ? 5 : 6;
                    int[] shapeIds = new int[shapeCount];
                    for (int k = 0; k < shapeCount; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 6);
                        shapeIds[k] = shape.getColumnNumber();
                        shape.setLeader(nodeIds[i]);
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        // Shapes per child by position: 2, 3, 1, 1, 2 for children 0 to 4 and none
                        // from child 5 on. Five children need 2 + 3 + 1 + 1 + 2 = 9 shapes.
                        int childShapeCount = j == 1 ? 3 : (j != 0 && j != 4 ? (j > 4 ? 0 : 1) : 2);
                        int[] childShapeIds = new int[childShapeCount];
                        for (int k = 0; k < childShapeCount; k++) {
                            ISolidObject childShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addTypedNode(jalsaLio, childShape, edit, 6);
                            childShapeIds[k] = childShape.getColumnNumber();
                            childShape.setLeader(childIds[j]);
                        }
                        child.setAssist(childShapeIds);
                        int grandCount = 0;
                        if (root != null) {
                            // There is at most one grandchild, and only from a root.
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount() > 0 ? 1 : 0;
                        }
                        if (grandCount > 0) {
                            ISolidObject grand = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grand.setLeader(childIds[j]);
                            setEmployees(null, child, new int[]{grand.getColumnNumber()});
                        }
                    }
                    // Item shapes go to setupLeaves as the fourth argument.
                    setEmployeesAndAssists(null, node, childIds, shapeIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 100: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int[] shapeIds = new int[3];
                    for (int k = 0; k < 3; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, nodeType, lib, mediator, 0);
                        // The middle of the three shapes sits at level 5 and the others at 7; all
                        // three use the item node's type.
                        addTypedNode(jalsaLio, shape, edit, k == 1 ? 5 : 7);
                        shapeIds[k] = shape.getColumnNumber();
                        shape.setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, shapeIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 105:
            case 113:
            case 115: {
                int[] assist = null;
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = createDefaultNode(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                // Minimum slots: 4 for any non-empty layout and 0 when empty. For m 105 it is 9
                // above four items, 4 for two to four items, 1 for one item and 0 when empty.
                int slotMin = itemCount > 0 ? 4 : 0;
                if (m == 105) {
                    slotMin = itemCount > 4 ? 9 : (itemCount > 1 ? 4 : (itemCount > 0 ? 1 : 0));
                }
                // Slots up to the minimum are built even without an item and then hidden. Two
                // items give four nodes with 2 and 3 hidden. m 105 with six items gives nine nodes
                // with 6 to 8 hidden.
                int slotCount = Math.max(slotMin, itemCount);
                int[] nodeIds = new int[slotCount];
                ISolidObject[] nodes = new ISolidObject[slotCount];
                for (int i = 0; i < slotCount; i++) {
                    // The shape type is asked for with the slot index, which can pass itemCount
                    // for the hidden slots.
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    nodes[i] = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                }
                for (int i = itemCount; i < slotMin; i++) {
                    LayoutUtil.hideObjects(new ISolidObject[]{nodes[i]}, 0);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 108: {
                ISolidObject[] shapes = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    // Shapes are placed with addShapeAt at index i, before any other object of
                    // this layout.
                    placeNode(jalsaLio, shapes[i], i, edit, 6);
                }
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                if (existing != null && existing.length == assistLen) {
                    assist = existing;
                } else {
                    // A new assist is a type 3 shape at level 5 whose leader is the smart art
                    // itself.
                    ISolidObject assistShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, assistShape, edit, 5);
                    assistShape.setLeader(columnNumber);
                    assist = new int[]{assistShape.getColumnNumber()};
                }
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int[] childIds = new int[childCount + 1];
                    shapes[i].setLeader(nodeIds[i]);
                    // The item's shape takes slot 0, and the optional child takes slot 1.
                    childIds[0] = shapes[i].getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[1] = child.getColumnNumber();
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 109: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // Type 3 shapes are added last to first. Together with the two type 20 shapes,
                // they become the node's employees, not its children.
                for (int i = itemCount - 1; i >= 0; i--) {
                    shapes[i] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, shapes[i], edit, 7);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addTypedNode(jalsaLio, firstShape, edit, 7);
                    ISolidObject secondShape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addTypedNode(jalsaLio, secondShape, edit, 7);
                    shapes[i].setLeader(nodeIds[i]);
                    firstShape.setLeader(nodeIds[i]);
                    secondShape.setLeader(nodeIds[i]);
                    node.setEmployee(new int[]{shapes[i].getColumnNumber(), firstShape.getColumnNumber(),
                            secondShape.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 110: {
                // There is one shape per item only for more than four items; with four or fewer
                // the nodes stay bare.
                boolean withShape = itemCount > 4;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int[] nodeIds = new int[itemCount];
                ISolidObject shape = null;
                for (int i = 0; i < itemCount; i++) {
                    if (withShape) {
                        shape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 6);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (withShape) {
                        shape.setLeader(nodeIds[i]);
                        setEmployees(null, node, new int[]{shape.getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 114: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // Each item keeps at least four child slots. With count >= 0, slots beyond the
                    // real child count are hidden; with a negative count they stay visible.
                    int childCount = count > 0 ? 0 : 4;
                    boolean hideExtra = count >= 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    // For example, with count >= 0 a root item with two children gives four slots,
                    // with 2 and 3 hidden.
                    int slotCount = Math.max(4, childCount);
                    int[] childIds = new int[slotCount];
                    ISolidObject[] children = new ISolidObject[slotCount];
                    for (int j = 0; j < slotCount; j++) {
                        children[j] = new ShapeObject(sheet, 7, 720, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        if (hideExtra && j >= childCount) {
                            LayoutUtil.hideObjects(new ISolidObject[]{children[j]}, 0);
                        }
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    setEmployees(null, node, childIds);
                    for (int j = 0; j < slotCount; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 116:
            case 117: {
                int[] nodeIds = new int[itemCount];
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    // There is no default child; only a root item with children gets one, added
                    // before its item node.
                    int childCount = 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    ISolidObject child;
                    if (childCount > 0) {
                        child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                    } else {
                        child = null;
                    }
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (child != null) {
                        child.setLeader(nodeIds[i]);
                        setEmployees(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 119: {
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // All type 20 shapes are added before any text or node.
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addTypedNode(jalsaLio, shapes[i], edit, 6);
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shapes[i].setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    setEmployees(null, node, new int[]{shapes[i].getColumnNumber(), text.getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 120: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Slots 0 to 2 are a type 712 shape, a type 1 shape and the getNodeAt text.
                    // Slot 3 is the optional child, added after the item node.
                    int total = 3 + childCount;
                    int[] childIds = new int[total];
                    ISolidObject[] children = new ISolidObject[total];
                    children[0] = new ShapeObject(sheet, 1, 712, lib, mediator, 0);
                    addTypedNode(jalsaLio, children[0], edit, 7);
                    children[1] = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                    addTypedNode(jalsaLio, children[1], edit, 7);
                    children[2] = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    if (childCount > 0) {
                        children[3] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[3], edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < total; j++) {
                        childIds[j] = children[j].getColumnNumber();
                        children[j].setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 121: {
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                // A new assist always has five type 1 shapes at level 5, whatever assistLen is.
                // Shape k gets k + 1 type 3 sub-shapes, 15 in all.
                if (existing == null || existing.length != assistLen) {
                    assist = new int[5];
                    for (int k = 0; k < 5; k++) {
                        ISolidObject assistShape = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addTypedNode(jalsaLio, assistShape, edit, 5);
                        assistShape.setLeader(columnNumber);
                        assist[k] = assistShape.getColumnNumber();
                        int subCount = k + 1;
                        int[] subIds = new int[subCount];
                        for (int j = 0; j < subCount; j++) {
                            ISolidObject sub = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addTypedNode(jalsaLio, sub, edit, 7);
                            subIds[j] = sub.getColumnNumber();
                            sub.setLeader(assist[k]);
                        }
                        setEmployees(null, assistShape, subIds);
                    }
                } else {
                    assist = existing;
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // Item i gets i + 1 type 3 shapes, so six items need 1 + 2 + ... + 6 = 21.
                    int shapeCount = i + 1;
                    int[] shapeIds = new int[shapeCount];
                    ISolidObject[] shapes = new ISolidObject[shapeCount];
                    for (int j = 0; j < shapeCount; j++) {
                        shapes[j] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addTypedNode(jalsaLio, shapes[j], edit, 7);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < shapeCount; j++) {
                        shapeIds[j] = shapes[j].getColumnNumber();
                        shapes[j].setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, shapeIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 122:
            case 131: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int shapeType = m == 122 ? 1 : 20;
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The shape takes slot 0, the text slot 1 and the optional child slot 2, all
                    // added before the item node.
                    int[] childIds = new int[childCount + 2];
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 7);
                    childIds[0] = shape.getColumnNumber();
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    childIds[1] = text.getColumnNumber();
                    ISolidObject child = childCount < 1 ? null
                            : new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    if (childCount > 0) {
                        addNode(jalsaLio, child, edit);
                        childIds[2] = child.getColumnNumber();
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    if (childCount > 0) {
                        child.setLeader(nodeIds[i]);
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 130: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] childIds = new int[3];
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addTypedNode(jalsaLio, firstShape, edit, 6);
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject lastShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, lastShape, edit, 6);
                    // Child order is first shape, text, last shape, although the last shape is
                    // added after the node.
                    childIds[0] = firstShape.getColumnNumber();
                    childIds[1] = text.getColumnNumber();
                    childIds[2] = lastShape.getColumnNumber();
                    firstShape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    lastShape.setLeader(nodeIds[i]);
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 132: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] childIds = new int[2];
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    childIds[0] = text.getColumnNumber();
                    ISolidObject shape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addTypedNode(jalsaLio, shape, edit, 6);
                    childIds[1] = shape.getColumnNumber();
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 133: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    // The text takes slot 0, followed by four type 713 shapes at level 6.
                    int[] childIds = new int[5];
                    childIds[0] = text.getColumnNumber();
                    for (int k = 0; k < 4; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 713, lib, mediator, 0);
                        addTypedNode(jalsaLio, shape, edit, 6);
                        shape.setLeader(nodeIds[i]);
                        childIds[k + 1] = shape.getColumnNumber();
                    }
                    setEmployees(null, node, childIds);
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 134: {
                int[] nodeIds = new int[itemCount];
                // Each item has three parts, a type 23 shape, a type 3 shape and its text, all
                // created before any item node. Item i uses parts 3i to 3i+2.
                ISolidObject[] parts = new ISolidObject[3 * nodeIds.length];
                for (int i = 0; i < itemCount; i++) {
                    parts[3 * i] = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addTypedNode(jalsaLio, parts[3 * i], edit, 6);
                    parts[3 * i + 1] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addTypedNode(jalsaLio, parts[3 * i + 1], edit, 6);
                    parts[3 * i + 2] = createKindNode(jalsaLio, edit, sheet, lib, i, -1);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    parts[3 * i].setLeader(nodeIds[i]);
                    parts[3 * i + 1].setLeader(nodeIds[i]);
                    parts[3 * i + 2].setLeader(nodeIds[i]);
                    setEmployees(null, node,
                            new int[]{parts[3 * i].getColumnNumber(), parts[3 * i + 1].getColumnNumber(),
                                    parts[3 * i + 2].getColumnNumber()});
                }
                setEmployeesAndAssists(edit, jalsaLio, nodeIds, null);
                break;
            }
            // Any other m builds nothing.
            default:
                break;
        }
    }

	/**
	 * Returns null for a count of zero. Otherwise it returns an array of count slots, filled by
	 * type.
	 */
	protected ISolidObject[] createChildNodes(
			JalsaLioShape jalsaLio, int type, int count,
			CompoundEdit undoManager,
			DoorData docData, int[] seed, int insertPos) {
		if (count == 0)
			return null;
		ShapeObject[] children = new ShapeObject[count];
		switch (type) {
		case 90:
			for (int i = 0; i < count; i++) {
				children[i] = new ShapeObject(
						docData, 1, 744,
						seed, mediator, 0);
				// -1 appends every child. Otherwise children go to consecutive positions, e.g.
				// insertPos 3 with count 2 gives 3 and 4.
				int pos = insertPos == -1 ? -1 : insertPos + i;
				placeNode(jalsaLio, children[i], pos, undoManager, 7);
			}
			break;
		// Types 91 and 92 fill only the first slot, whatever count is. The other slots stay null,
		// as do all slots for types not listed.
		case 91:
			children[0] = new ShapeObject(docData,
					1, 3, seed, mediator, 0);
			placeNode(jalsaLio, children[0], insertPos, undoManager, 5);
			break;
		case 92:
			children[0] = new ShapeObject(docData,
					1, 2, seed, mediator, 0);
			placeNode(jalsaLio, children[0], insertPos, undoManager, 7);
			break;
		}
		return children;
	}

	/**
	 * Each child gets a dot (code 8), optional extra nodes and a line node led by the parent. The
	 * line ids become the parent's employees after the loop.
	 */
	private void buildLevelNodes(final JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model, int extraCount) {
		int parentId = parent.getColumnNumber();
		int[] lineIds = new int[count];
		final int type = jalsaLio.getJalsaLio_Type();
		final boolean compact = type == 91 || type == 90;
		for (int i = 0; i < count; i++) {
			ShapeObject dot = new ShapeObject(docData,
					1, 34, seed, mediator, 0);
			addTypedNode(jalsaLio, dot, undoManager, 8);
			dot.setNodeType(2);
			int[] extraIds = extraCount == 0 ? null : new int[extraCount];
			ISolidObject[] extraNodes = createChildNodes(jalsaLio, type, extraCount,
					undoManager, docData, seed, -1);
			ISolidObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			lineIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			lineNode.setNodeType(2);
			if (extraCount > 0 && extraNodes != null) {
				for (int k = 0; k < extraCount; k++) {
					extraNodes[k].setLeader(lineIds[i]);
					extraIds[k] = extraNodes[k].getColumnNumber();
				}
				lineNode.setAssist(extraIds);
			}
			if (compact) {
				// For types 90 and 91 this reads extraNodes[0], so extraCount must be at least 1
				// there. createChildNodes returns null for a count of zero.
				LayoutRules.setNodeLinks(dot, parent
								.getAssistObjects()[0],
						extraNodes[0], undoManager, false);
			} else {
				LayoutRules.setNodeLinks(dot, parent,
						lineNode, undoManager, false);
			}
			int childCount = 0;
			// Without a model, depth 1 gives the first child two children and the rest one each,
			// e.g. count 3 yields 2, 1, 1. Deeper levels get none, and a model overrides this.
			if (depth == 1) {
				childCount = i == 0 ? 2 : 1;
			}
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0) {
				buildLevelNodes(jalsaLio, lineNode,
						depth + 1, childCount, undoManager, docData, seed,
						child, extraCount);
			}
		}
		// No undo manager is passed, so no ShapeTypeSwapAction is recorded for this assignment.
		setEmployees(null, parent, lineIds);
	}

	/**
	 * Recursion depth follows the model only. With no model or no children it returns at once.
	 */
	private void buildChildNodes(JalsaLioShape jalsaLio,
			ISolidObject parent, CompoundEdit undoManager,
			DoorData docData, int[] seed, JalsaLioNode model,
			boolean showCircle, boolean showBottomBars,
			int extraCount) {
		int childCount = model == null ? 0 : model.getChildCount();
		if (childCount < 1)
			return;
		int parentId = parent.getColumnNumber();
		int[] childIds = new int[childCount];
		int type = jalsaLio.getJalsaLio_Type();
		boolean assistAsSibling = type == 91 || type == 90;
		for (int i = 0; i < childCount; i++) {
			ShapeObject dot = new ShapeObject(docData,
					1, 34, seed, mediator, 0);
			addTypedNode(jalsaLio, dot, undoManager, 8);
			int[] assistIds = extraCount == 0 ? null : new int[extraCount];
			ISolidObject[] extraNodes = createChildNodes(
					jalsaLio, type, extraCount,
					undoManager, docData, seed, -1);
			ISolidObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			childIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			JalsaLioNode child = (JalsaLioNode) model
					.getChildAt(i);
			// Code 3 is used only for text nodes while circles are shown. The dot and line share
			// it.
			int typeCode = showCircle && child.isTextNode() ? 3 : 2;
			dot.setNodeType(typeCode);
			lineNode.setNodeType(typeCode);
			if (extraCount > 0 && extraNodes != null) {
				for (int k = 0; k < extraCount; k++) {
					extraNodes[k].setLeader(childIds[i]);
					assistIds[k] = extraNodes[k].getColumnNumber();
				}
				lineNode.setAssist(assistIds);
			}
			// Same rule as in buildLevelNodes: with type 90 or 91, extraCount must be at least 1
			// or extraNodes is null.
			if (assistAsSibling) {
				LayoutRules.setNodeLinks(dot, parent
								.getAssistObjects()[0],
						extraNodes[0], undoManager, false);
			} else {
				LayoutRules.setNodeLinks(dot, parent,
						lineNode, undoManager, false);
			}
			// The bar's leader is the line node, and its id is stored as that node's duty.
			if (showBottomBars) {
				ShapeObject bar = new ShapeObject(docData,
						7, 1, seed, mediator, 0);
				addTypedNode(jalsaLio, bar, undoManager, 9);
				bar.setLeader(childIds[i]);
				lineNode.setDuty(bar.getColumnNumber());
			}
			buildChildNodes(jalsaLio, lineNode, undoManager,
					docData, seed, child, showCircle,
					showBottomBars, extraCount);
		}
		setEmployees(null, parent, childIds);
	}

	/**
	 * Each line node gets exactly one assist, its dot. Recursion stops at maxDepth.
	 */
	private void buildAssistNodes(final JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model, int dotCode,
			int maxDepth, boolean treeMode) {
		int parentId = parent.getColumnNumber();
		// Null when count is zero, so the parent's employees are cleared.
		int[] childIds = count == 0 ? null : new int[count];
		for (int i = 0; i < count; i++) {
			ShapeObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			childIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			ShapeObject dot = new ShapeObject(docData,
					1, dotCode, seed, mediator, 0);
			// In tree mode the first-level dot is added only after its whole subtree is built, so
			// it follows its descendants in the child order. At other depths it is added before
			// them.
			if (!treeMode || depth != 1) {
				addTypedNode(jalsaLio, dot, undoManager, 6);
			}
			dot.setLeader(childIds[i]);
			int childCount = 0;
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0 && depth < maxDepth) {
				buildAssistNodes(jalsaLio, lineNode,
						depth + 1, childCount, undoManager, docData, seed,
						child, dotCode, maxDepth, treeMode);
			}
			// Counterpart of the skipped add above, so the dot is added exactly once either way.
			if (treeMode && depth == 1) {
				addTypedNode(jalsaLio, dot, undoManager, 6);
			}
			lineNode.setAssist(new int[] { dot.getColumnNumber() });
		}
		setEmployees(null, parent, childIds);
	}

	private void buildPlainNodes(JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model) {
		int parentId = parent.getColumnNumber();
		int[] childIds = count == 0 ? null : new int[count];
		for (int i = 0; i < count; i++) {
			ISolidObject node = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, node, undoManager);
			childIds[i] = node.getColumnNumber();
			node.setLeader(parentId);
			// Same default as buildLevelNodes: at depth 1 the first child gets two, the others
			// one, deeper levels none, unless a model is given.
			int childCount = depth == 1 ? i == 0 ? 2 : 1 : 0;
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0) {
				buildPlainNodes(jalsaLio, node,
						depth + 1, childCount, undoManager, docData,
						seed, child);
			}
		}
		setEmployees(null, parent, childIds);
	}

	private ISolidObject createDefaultNode(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed) {
		return createNode(jalsaLio, undoManager, docData, seed,
						JalsaLioLayoutHelper.getPrimaryShapeType(jalsaLio.getJalsaLio_Type()),
						-1);
	}

	private ISolidObject createNodeOfKind(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed, int kind) {
		return createNode(jalsaLio, undoManager, docData, seed, kind,
				-1);
	}

	private ISolidObject createNode(JalsaLioShape jalsaLio,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, int kind, int pos) {
		ISolidObject node = new ShapeObject(docData,
				1, kind, seed, mediator, 0);
		// The leader is the smart art itself, so this is a top-level node with kind code 7.
		placeNode(jalsaLio, node, pos, undoManager, 7);
		node.setLeader(jalsaLio.getColumnNumber());
		return node;
	}

	private ISolidObject createKindNode(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed, int nodeKind, int pos) {
		int actual = JalsaLioLayoutHelper.getNodeKind(jalsaLio
				.getJalsaLio_Type(), nodeKind);
		ShapeObject child = new ShapeObject(docData,
				1, actual, seed, mediator, 0);
		// Unlike createNode, no leader is set, and the kind is mapped through getNodeKind for the
		// current type.
		placeNode(jalsaLio, child, pos, undoManager, 5);
		return child;
	}

	protected void detachData(ISolidObject shape) {
		if (shape.getDataByPointer() == null) {
			return;
		}
		JalsaLioData jalsaLioData = (JalsaLioData) shape
				.getDataByPointer();
		if (jalsaLioData != null) {
			// 删除数据
			jalsaLioData.activeEditor().getContainer()
					.getShapeTable().removeShape(shape);
		}
		// Reached only when a data pointer existed. -1 marks the shape as detached.
		shape.setDataPointer(-1);
	}

	private ISolidObject cloneNode(JalsaLioShape jalsaLio,
			ISolidObject template, CompoundEdit undoManager) {
		return bindNode(jalsaLio, template, -1, true, undoManager);
	}

	/**
	 * With asClone the node is cloned and the clone is bound and returned. Otherwise the node
	 * itself is bound.
	 */
	private ISolidObject bindNode(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, boolean asClone,
			CompoundEdit undoManager) {
		ISolidObject target = node;
		if (asClone) {
			target = (ISolidObject) ((ShapeObject) node).clone(
					node.getCellObjectSheet(), node
							.getCellObjectSheet(),
					1 << 29, false);
		}
		ActionList action;
		if (pos == -1) {
			// The smart art is asked for an undo action only when an undo manager is present. A
			// null action is not added.
			action = jalsaLio.addChildObject(target, undoManager != null);
		} else {
			action = jalsaLio.insertChildObject(pos, target, 0, undoManager != null);
		}
		// Every bound node, new or cloned, gets this flag.
		target.setSmartHideAdj(true);
		// 将新建图像添加到模型ID索引
		if (mediator != null) {
			mediator.getModel().setObjectID(target);
		}
		if (undoManager != null && action != null)
			undoManager.addEdit(action);
		return target;
	}

	protected void addNode(JalsaLioShape jalsaLio,
						   ISolidObject node, CompoundEdit undoManager) {
		placeNode(jalsaLio, node, -1, undoManager, 4);
	}

	protected void addNodeAt(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, CompoundEdit undoManager) {
		placeNode(jalsaLio, node, pos, undoManager, 4);
	}

	/**
	 * The node type is set only after binding.
	 */
	protected void placeNode(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, CompoundEdit undoManager,
			int codeKind) {
		bindNode(jalsaLio, node, pos, false, undoManager);
		node.setJalsaLio_NodeType(codeKind);
	}

	protected void addTypedNode(JalsaLioShape jalsaLio,
			ISolidObject node, CompoundEdit undoManager,
			int codeKind) {
		placeNode(jalsaLio, node, -1, undoManager, codeKind);
	}

	/**
	 * The swap action is created while the parent still holds its old ids. Keep it before
	 * setEmployee.
	 */
	protected void setEmployees(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setEmployee(childIds);
	}

	private void setEmployeesAndAssists(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds, int[] extraIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setEmployee(childIds);
		parent.setAssist(extraIds);
	}

	protected void setAssists(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setAssist(childIds);
	}

	private void commitEdit(JalsaLioShape jalsaLio,
			CompoundEdit undoManager, String titleText, int saveMode) {
		// The mediator must be a ShapeController or this cast fails.
		CaretState lft = ((ShapeController) mediator)
				.getDefaultLayoutInfo();
		if (lft != null) {
			lft.setMode(2);
		}
		ISolidObject[] prevDirect = jalsaLio.getDirectChild();
		// Taken before relayout changes the children.
		if (prevDirect != null) {
			undoManager.addEdit(new ShapeSnapshot(mediator,
					prevDirect, 10, true));
		}
		BinderImpl.layoutNodes(jalsaLio, saveMode, new JalsaLioLayoutHelper(
				jalsaLio), mediator, undoManager);
		ConnectorPainter
				.refreshJalsaLioColors(mediator, jalsaLio, ConnectorPainter
						.hasColorSettings(jalsaLio), false);
		// Order: snapshot, layout edits, pending undo, stop action, then end() before the update
		// is fired.
		LayoutRules.appendPendingUndo(undoManager, lft);
		undoManager.addEdit(new StopEditAction(mediator,
				prevDirect));
		undoManager.end();
		ShapeModel model = mediator.getModel();
		model.fireUndoableEditUpdate(undoManager, titleText);
		model.fireStateChangeEvent(SelectionEvent
				.obtainMultiFlaggedAtLevel(mediator.getView(),
						prevDirect, true, 147));
		mediator.synchronizeState(prevDirect);
	}

	@Override
	public void onHandleDrag(IShapeMediator mediator0,
			int layoutFlag, JalsaLioShape jalsaLio, int typeCode) {

		// Falls back to the app's mediator when none is passed.
		setMediator(mediator0 != null ? mediator0 : app.getShapeMediator());
		setJalsaLio(jalsaLio);

		JalsaLioEditor helper = jalsaLio
				.getOrCreateHelper(mediator);
		ShapeModel spModel = mediator.getModel();

		ISolidObject[] old = jalsaLio.getSelectedObjects();
		// With nothing selected, the smart art alone counts as the old selection for the undo
		// command.
		if (old == null) {
			old = new ISolidObject[] { jalsaLio, };
		}
		ISolidObject[] prevDirect;
		prevDirect = jalsaLio.getDirectChild();

		BarcodeEditCommand undoManager = new BarcodeEditCommand(
				mediator, old, new ISolidObject[] { jalsaLio },
				true);
		// Editing is stopped and everything deselected before the trees are rebuilt.
		mediator.getView().stopEdit();
		mediator.getView().getMediator().deSelectAll();

		// Must be computed before setJalsaLio_Type below, which makes the two values equal.
		boolean typeChanged = jalsaLio.getJalsaLio_Type() != typeCode;

		boolean needFull = helper.needsTreeLayout(jalsaLio);

		// The primary tree is refreshed only when a tree layout is needed. The secondary tree is
		// always rebuilt, then its children are released.
		if (needFull)
			helper.refreshPrimaryTree();
		helper.rebuildSecondaryTree();
		JalsaLioRoot srcTree = helper
				.getSecondaryTree();
		srcTree.releaseChildren();

		LayoutRules.assignCellMasks(jalsaLio);

		if (prevDirect != null) {
			undoManager.addEdit(new ShapeSnapshot(
					mediator, prevDirect, 10, true));
		}
		// 记录版式的变化。
		int lastOne = jalsaLio.getLayoutFlag();
		// The old flag is read before setLayoutFlag so the action holds both values.
		undoManager.addEdit(new ShapePropertyAction(jalsaLio,
				lastOne, layoutFlag, 6));
		jalsaLio.setLayoutFlag(layoutFlag);

		DocumentModel dm = null;
		boolean old_autoRecalc = false;
		try {
			// In app mode 1, document auto recalculation is off while shapes are rebuilt. The
			// finally block restores it even when an exception is thrown.
			if (app.appMode == 1) {
				dm = EditorHelper.getActiveEditor(app)
						.getEditor().getDocument();
				old_autoRecalc = dm.isAutoRecalc();
				dm.setAutoRecalc(false);
			}
			if (typeChanged) {
				// 记录版式的变化。
				int old2 = jalsaLio.getJalsaLio_Type();
				undoManager.addEdit(new ShapePropertyAction(jalsaLio,
						old2, typeCode, 0));
				jalsaLio.setJalsaLio_Type(typeCode);

				// 修正为默认正向排列。
				{
					boolean old3 = jalsaLio
							.isLayoutFromLeftToRight();
					undoManager.addEdit(new ShapePropertyAction(jalsaLio,
							old3 ? 1 : 0,
							1, 12));
					jalsaLio.setLayoutFromLeftToRight(true);
				}

				if (prevDirect != null && prevDirect.length > 0) {
					undoManager.addEdit(jalsaLio.removeObjects(
							prevDirect, 0));
				}
				JalsaLioRoot desTree = helper
						.getSecondaryTree();
				// An empty secondary tree leaves no existing text to carry over, so the full
				// rebuild is dropped and nodes are built from scratch.
				boolean isCreateData = desTree.getChildCount() == 0;
				if (needFull && isCreateData) {
					needFull = false;
				}
				if (needFull) {
					JalsaLioRoot tempTree = helper
							.findTree(typeCode);
					JalsaLioLayoutHelper sal = new JalsaLioLayoutHelper(
							jalsaLio);
					// 1、修正数据：清空。
					int ec = jalsaLio.getEmployeeCount();
					setEmployeesAndAssists(undoManager, jalsaLio,
							null, null);
					if (tempTree != null && tempTree.getChildCount() > 0) {
						layoutChildren(typeCode, jalsaLio, undoManager, tempTree,
								desTree);
						// 2、按当前的模型树，修正每个节点的数据。
						LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, true, desTree);
						applyEmployeeLayout(jalsaLio, desTree);
						BinderImpl.layoutNodes(jalsaLio, 32, sal,
								mediator, null);
					}
					else {
						buildNodes(typeCode, jalsaLio, undoManager, ec,
								desTree);
						// 2、按当前的模型树，修正每个节点的数据。
						LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, true, desTree);
						LayoutRules.applyTypeConnectors(jalsaLio, sal, 1);
						applyEmployeeLayout(jalsaLio, desTree);
						BinderImpl.layoutNodes(jalsaLio, 32, sal,
								mediator, null);
					}
					LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, false, desTree);
					applyNodeTypes(jalsaLio);
				}
				else {
					// 1、修正数据：清空。
					setEmployeesAndAssists(undoManager, jalsaLio, null, null);
					if (isCreateData) {
						mediator.select(jalsaLio, true);
					}
					// 从头开始新建数据。
					buildNodes(typeCode, jalsaLio, undoManager,
							-1, null);
					JalsaLioLayoutHelper sal = new JalsaLioLayoutHelper(
							jalsaLio);
					LayoutRules.applyTypeConnectors(jalsaLio, sal, 1);
					LayoutRules
							.relayout(
									jalsaLio,
									1,
									sal,
									mediator, null);
				}
				ConnectorPainter
						.refreshJalsaLioColors(
								mediator,
								jalsaLio,
								ConnectorPainter.hasColorSettings(jalsaLio),
								false);
				dispatchAdd(jalsaLio, mediator);

				int clen = prevDirect == null ? 0 : prevDirect.length;

				// The smart art comes first, then the previous direct children, e.g. 3 old
				// children give 4 items.
				ISolidObject[] items = new ISolidObject[clen + 1];
				items[0] = jalsaLio;
				if (clen > 0) {
					System.arraycopy(prevDirect, 0, items, 1,
							clen);
				}
				sendEditRequest(mediator, items, 1,
						undoManager);
			}

		} finally {
			if (dm != null) {
				dm.setAutoRecalc(old_autoRecalc);
			}
		}

		// Ended only after auto recalculation is restored. Every edit above must be added before
		// this.
		undoManager.end();
		if (typeChanged) {
			// Rebuilt again so the secondary tree matches the new type.
			helper.rebuildSecondaryTree();
		}
		spModel.fireUndoableEditUpdate(undoManager,
				"更改智能图形的布局");
		spModel.fireStateChangeEvent(
				SelectionEvent.obtainSingle(mediator.getView(), jalsaLio));
		mediator.select(jalsaLio, true);
		invokeWithArgs(12, true);
		mediator.synchronizeState(jalsaLio);
	}

	/**
	 * Relayout in mode 0 without recording undo, under the same auto-recalc guard as onHandleDrag.
	 */
	public void refreshLayout(JalsaLioShape jalsaLio,
			IShapeMediator mediator0) {
		setMediator(mediator0 != null ? mediator0 : app.getShapeMediator());

		DocumentModel dm = null;
		boolean old_autoRecalc = false;
		try {
			if (app.appMode == 1) {
				dm = EditorHelper.getActiveEditor(app)
						.getEditor().getDocument();
				old_autoRecalc = dm.isAutoRecalc();
				dm.setAutoRecalc(false);
			}
			BinderImpl.layoutNodes(jalsaLio, 0,
					new JalsaLioLayoutHelper(jalsaLio),
					mediator, null);
		} finally {
			if (dm != null) {
				dm.setAutoRecalc(old_autoRecalc);
			}
		}
	}

	/**
	 * Pushes model text onto the smart art's employee shapes, grouped by type. Returns at once
	 * when there are no employees.
	 */
	private void applyEmployeeLayout(JalsaLioShape jalsaLio,
			JalsaLioRoot source) {
		ISolidObject[] objects = jalsaLio == null ? null : jalsaLio
				.getEmployeeObjects();
		if (objects == null)
			return;
		JalsaLioEditor helper = jalsaLio
				.getOrCreateHelper(mediator);
		int type = jalsaLio.getJalsaLio_Type();
		int total = objects.length;
		switch (type) {
		case 1:
		case 3:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 27:
		case 31:
		case 32:
		case 37:
		case 38:
		case 41:
		case 43:
		case 48:
		case 50:
		case 55:
		case 56:
		case 59:
		case 60:
		case 61:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 100:
		case 102:
		case 103:
		case 104:
		case 105:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 115:
		case 118:
		case 119:
		case 121:
		case 123:
		case 124:
		case 125:
		case 126:
		case 128:
		case 129:
		case 130:
		case 132:
		case 133:
		case 134: {
			// Bounded by both counts, so extra shapes or extra model children are skipped, e.g. 5
			// shapes and 3 model nodes apply 3.
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child,
						true, type, i);
				LayoutRules.updateSequenceFlag(
						(ShapeObject) objects[i]);
			}
			break;
		}
		case 4:
		case 35:
		case 47:
		case 87:
		case 99: {
			// Type 4 uses size flag 3, the other types here 2.
			int sizeFlag = type == 4 ? 3 : 2;
			// This loop runs over every shape, so the model needs at least as many children as
			// there are shapes.
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				layoutNodesIndexed(objects[i], child, helper, type, i,
						0, sizeFlag);
			}
			break;
		}
		case 36:
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96: {
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				layoutNodes(objects[i], child, helper, type, i);
			}
			break;
		}
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 28:
		case 30:
		case 33:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 49:
		case 51:
		case 52:
		case 54:
		case 58:
		case 62:
		case 69:
		case 86:
		case 98:
		case 101:
		case 106:
		case 108:
		case 116:
		case 117:
		case 120:
		case 122:
		case 127:
		case 131: {
			boolean reverse = type == 99;
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Only employees of node type 4 take model children, in order, until the model
				// runs out. E.g. employee types 4, 8, 4 with one model child give text only to the
				// first.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild,
								!reverse, type, i);
						childNo++;
					}
				}
			}
			break;
		}
		case 53: {
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Same matching as above: only node type 4 employees consume model children, in
				// order.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild, true,
								type, i);
						childNo++;
					}
				}
			}
			break;
		}
		case 29:
		case 34:
		case 57:
		case 82:
		case 83:
		case 84:
		case 85:
		case 107:
		case 114:
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Same matching: non-4 employees are skipped and do not use up a model child.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild, true,
								type, i);
						childNo++;
					}
				}
			}
			break;
		case 93:
		case 97: {
			// 第一个节点按单层处理。
			JalsaLioNode child = (JalsaLioNode) source.getChildAt(0);
			layoutNodes(objects[0], child, helper, type, 0);
			// 其它的按序号直接应用文本。
			for (int i = 1; i < total; i++) {
				JalsaLioNode cchild = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], cchild, true, type,
						i);
			}
			break;
		}
		}
		// 特殊布局的单独处理
		LayoutRules.dispatchSpecialLayout(jalsaLio, type, objects);
	}

	private ISolidObject solidObject;

	/**
	 * Updates the sequence flag of the nodes of a JalsaLio graphic, chosen by
	 * its layout type, and then applies the type's special layout.
	 */
	protected void collectNodes(JalsaLioShape graphicObject) {
		ISolidObject[] nodes = graphicObject == null ? null : graphicObject
				.getEmployeeObjects();
		// A null graphic or null node array returns here, so the special layout below is skipped
		// too.
		if (nodes == null)
			return;
		int type = graphicObject.getJalsaLio_Type();
		int nodeCount = nodes.length;
		switch (type) {
		case 1:
		case 3:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 27:
		case 31:
		case 32:
		case 37:
		case 38:
		case 41:
		case 43:
		case 48:
		case 50:
		case 55:
		case 56:
		case 59:
		case 60:
		case 61:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 100:
		case 102:
		case 103:
		case 104:
		case 105:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 115:
		case 118:
		case 119:
		case 121:
		case 123:
		case 124:
		case 125:
		case 126:
		case 128:
		case 129:
		case 130:
		case 132:
		case 133:
		case 134:
			for (int i = 0; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
		case 36:
			for (int i = 0; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		case 53:
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					// Only children of node type 4 are updated; other children are left as they
					// are.
					if (childs[j].getJalsaLio_NodeType() == 4) {
						LayoutRules.updateSequenceFlag((ShapeObject) childs[j]);
					}
				}
			}
			break;
		case 29:
		case 34:
		case 83:
		case 84:
		case 85:
		case 82:
		case 107:
		case 114:
		case 57:
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					if (childs[j].getJalsaLio_NodeType() == 4) {
						LayoutRules.updateSequenceFlag((ShapeObject) childs[j]);
					}
				}
			}
			break;
		case 39:
		case 26:
		case 131:
		case 24:
		case 28:
		case 7:
		case 52:
		case 54:
		case 42:
		case 40:
		case 12:
		case 120:
		case 8:
		case 10:
		case 106:
		case 6:
		case 45:
		case 46:
		case 127:
		case 13:
		case 5:
		case 117:
		case 9:
		case 23:
		case 15:
		case 14:
		case 30:
		case 33:
		case 108:
		case 11:
		case 116:
		case 2:
		case 101:
		case 25:
		case 62:
		case 122:
		case 49:
		case 51:
		case 69:
		case 98:
		case 58:
		case 86:
		case 22:
		case 44:
			boolean isOrgStructure = type == 99;
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					if (childs[j].getJalsaLio_NodeType() == 4) {
						ISolidObject child = childs[j];
						LayoutRules.updateSequenceFlag((ShapeObject) child);
					}
				}
			}
			break;
		case 93:
		case 97:
			// Starts at 1, so for these two types the first node keeps its sequence flag and only
			// the later ones are updated.
			for (int i = 1; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		default:
			break;
		}
		// Runs for every type, including unlisted ones, and always after the sequence flags have
		// been updated.
		LayoutRules.dispatchSpecialLayout(graphicObject, type, nodes);
	}

	private void layoutNodes(ISolidObject rootNode, JalsaLioNode root,
			JalsaLioEditor placement, int autoShrinkMode,
			int autoResetFontMode) {
		// The node's own text is applied before its children are visited, so parents are handled
		// first.
		placement.applyTextChange(rootNode, root, false, autoShrinkMode, autoResetFontMode);
		ISolidObject[] children = rootNode.getEmployeeObjects();
		int childCount = children==null?0:children.length;
		for (int index = 0; index < childCount; index++) {
			JalsaLioNode childNode =(JalsaLioNode)root.getChildAt(index);
			if (children[index].getJalsaLio_NodeType() == 4) {
				layoutNodes(children[index], childNode, placement,
						autoShrinkMode, autoResetFontMode);
			}
		}
	}

	private void layoutNodesIndexed(ISolidObject rootNode, JalsaLioNode root,
			JalsaLioEditor placement, int autoShrinkMode, int autoResetFontMode, int level, int layoutModel) {
		ISolidObject[] children = rootNode.getEmployeeObjects();
		int length = children==null?0:children.length;
		int rootCount = root.getChildCount();
		// The flag is true only on the level equal to layoutModel; a negative layoutModel turns it
		// off everywhere. With level 0 at the root and layoutModel 1, only the root's direct
		// children get true.
		placement.applyTextChange(rootNode, root, layoutModel<0?false:level==layoutModel, autoShrinkMode, autoResetFontMode);
		int node_index = 0;
		for (int i = 0; i < length; i++) {
			ISolidObject node = children[i];
			// node_index counts only type-4 children, so the n-th type-4 child is paired with the
			// n-th tree child; the rootCount check stops getChildAt from running past the tree.
			if (node_index < rootCount 
					&& node.getJalsaLio_NodeType() == 4) {
				JalsaLioNode newRoot = (JalsaLioNode)root.getChildAt(node_index);
				layoutNodesIndexed(node, newRoot, placement, autoShrinkMode, autoResetFontMode, level+1, layoutModel);
				node_index++;
			}
		}
	}

    private void buildChildLevel(JalsaLioShape jalsaLio, ISolidObject parentCell, int depth, JalsaLioNode parentNode, CompoundEdit edit, DoorData resources, int[] cellTemplate, boolean chainStyle, boolean abtract, JalsaLioNode model, boolean clone, int assist, int offset, int shift) {
        int n = abtract ? 1 : 0;
        // Children of parentNode start with assist + n leading slots, followed by one pair per
        // existing child: the node itself, then its connector. n2 counts those pairs. For example,
        // 7 children with assist 2 and abtract true give (7 - 2 - 1) / 2 = 2 reused children.
        // Model children past that are created fresh.
        int n2 = (parentNode.getChildCount() - assist - n) / 2;
        int n3 = model.getChildCount();
        int n4 = parentCell.getColumnNumber();
        int[] nArray = n3 < 1 ? null : new int[n3];
        int n5 = jalsaLio.getJalsaLio_Type();
        // Types 90 and 91 link children through assist objects instead of the cells. The
        // setNodeLinks call below reads the first assist of both parent and child, so these types
        // need assist of at least one.
        int n6 = n5 == 91 || n5 == 90 ? 1 : 0;
        for (int i = 0; i < n3; ++i) {
            ShapeObject container = null;
            JalsaLioNode jalsaLioNode2 = null;
            JalsaLioNode jalsaLioNode = (JalsaLioNode)model.getChildAt(i);
            int[] nArray2 = assist == 0 ? null : new int[assist];
            ISolidObject[] iSolidObjectArray = null;
            ISolidObject iSolidObject = null;
            if (i < n2) {
                jalsaLioNode2 = (JalsaLioNode)parentNode.getChildAt(i * 2 + assist + n);
                ShapeObject userObject = (ShapeObject)((JalsaLioNode)parentNode.getChildAt(i * 2 + 1 + assist + n)).getUserObject();
                ISolidObject iSolidObject2 = null;
                if (abtract) {
                    iSolidObject2 = (ISolidObject)((JalsaLioNode)jalsaLioNode2.getChildAt(0)).getUserObject();
                }
                iSolidObjectArray = assist == 0 ? null : new ShapeObject[assist];
                for (int j = 0; j < assist; ++j) {
                    // Inside each child node the duty object, if any, is child 0 and the assists
                    // follow it, hence the j + n offset. Column numbers are read from the objects
                    // resolveObject returns.
                    iSolidObjectArray[j] = this.cloneNode(jalsaLio, (ISolidObject)((JalsaLioNode)jalsaLioNode2.getChildAt(j + n)).getUserObject(), edit);
                    nArray2[j] = iSolidObjectArray[j].getColumnNumber();
                }
                container = (ShapeObject)this.cloneNode(jalsaLio, userObject, edit);
                iSolidObject = this.cloneNode(jalsaLio, (ISolidObject)jalsaLioNode2.getUserObject(), edit);
                nArray[i] = iSolidObject.getColumnNumber();
                if (assist > 0) {
                    for (int j = 0; j < assist; ++j) {
                        iSolidObjectArray[j].setLeader(nArray[i]);
                    }
                    iSolidObject.setAssist(nArray2);
                }
                if (abtract) {
                    // The duty object is resolved after the child, so its leader can point at the
                    // child's column.
                    iSolidObject2 = this.cloneNode(jalsaLio, iSolidObject2, edit);
                    iSolidObject2.setLeader(nArray[i]);
                    iSolidObject.setDuty(iSolidObject2.getColumnNumber());
                }
            } else {
                // A new child gets a connector (type code 8), its assist objects and a cell, all
                // built from cellTemplate. The cell copies the parent's shape type.
                container = new ShapeObject(resources, 1, 34, cellTemplate, this.mediator, 0);
                this.addTypedNode(jalsaLio, container, edit, 8);
                iSolidObjectArray = this.createObjects(jalsaLio, jalsaLio.getJalsaLio_Type(), assist, edit, resources, cellTemplate, -1);
                iSolidObject = new ShapeObject(resources, 7, parentCell.getShapeType(), cellTemplate, this.mediator, 0);
                this.addNode(jalsaLio, iSolidObject, edit);
                nArray[i] = iSolidObject.getColumnNumber();
                // Text nodes in chain style get node type 3 and all others get 2. A stored node
                // type can override this below.
                int n7 = jalsaLioNode.isTextNode() && chainStyle ? 3 : 2;
                container.setNodeType(n7);
                iSolidObject.setNodeType(n7);
                if (assist > 0 && iSolidObjectArray != null) {
                    for (int j = 0; j < assist; ++j) {
                        iSolidObjectArray[j].setLeader(nArray[i]);
                        nArray2[j] = iSolidObjectArray[j].getColumnNumber();
                    }
                    iSolidObject.setAssist(nArray2);
                }
                if (abtract) {
                    ShapeObject shapeObject = new ShapeObject(resources, 7, 1, cellTemplate, this.mediator, 0);
                    this.addTypedNode(jalsaLio, shapeObject, edit, 9);
                    shapeObject.setLeader(nArray[i]);
                    iSolidObject.setDuty(shapeObject.getColumnNumber());
                }
            }
            // Every child, reused or new, is led by the parent's column.
            iSolidObject.setLeader(n4);
            // A stored type of 3 or 4 is kept only when the model node is also 3 or 4. Otherwise 3
            // becomes 2 and 4 becomes 1. A negative stored type leaves the node types untouched
            // here.
            if (jalsaLioNode2 != null && jalsaLioNode2.getNodeType() >= 0) {
                int n8 = jalsaLioNode.getNodeType();
                int n9 = n8 == 3 || n8 == 4 ? 1 : 0;
                int n10 = jalsaLioNode2.getNodeType();
                boolean bl6 = n10 == 3 || n10 == 4;
                if (bl6 && n9 == 0) {
                    n10 = n10 == 3 ? 2 : 1;
                }
                container.setNodeType(n10);
                iSolidObject.setNodeType(n10);
            }
            if (n6 != 0) {
                LayoutRules.setNodeLinks(container, parentCell.getAssistObjects()[0], iSolidObjectArray[0], edit, false);
            } else {
                LayoutRules.setNodeLinks(container, parentCell, iSolidObject, edit, false);
            }
            // Existing children recurse with their stored subtree. New children are filled by
            // layoutLeaves when clone is set, otherwise by layoutChildren from the model.
            if (i < n2) {
                this.buildChildLevel(jalsaLio, iSolidObject, depth + 1, jalsaLioNode2, edit, resources, cellTemplate, chainStyle, abtract, jalsaLioNode, clone, assist, offset, shift);
                continue;
            }
            if (clone) {
                this.buildChildNodes(jalsaLio, iSolidObject, edit, resources, cellTemplate, jalsaLioNode, chainStyle, abtract, assist);
                continue;
            }
            this.buildLevelNodes(jalsaLio, iSolidObject, depth + 1, jalsaLioNode.getChildCount(), edit, resources, cellTemplate, jalsaLioNode, assist);
        }
        // nArray holds the child columns in model order. It is null when the model has no
        // children.
        this.setEmployees(null, parentCell, nArray);
    }

    /**
     * Walks childModel against extraModel, skipping the first depth children of childModel; nested
     * calls pass 1. Each node's child 0 holds its assist object. parity counts recursion levels,
     * starting at 1.
     */
    private void clearChildLevel(JalsaLioShape jalsaLio, ISolidObject parentCell, JalsaLioNode childModel, CompoundEdit edit, DoorData resources, int[] cellTemplate, int depth, JalsaLioNode extraModel, int assist, int shift, int extra, int parity, int rebuilding, JalsaLioLayoutHelper assistHelper) {
        // For example, 5 children with depth 1 give n = 4. Positions in extraModel past that get
        // new cells.
        int n = childModel.getChildCount() - depth;
        int n2 = extraModel.getChildCount();
        int n3 = parentCell.getColumnNumber();
        int[] nArray = n2 < 1 ? null : new int[n2];
        for (int i = 0; i < n2; ++i) {
            ISolidObject iSolidObject = null;
            ISolidObject shapeObject = null;
            JalsaLioNode jalsaLioNode = null;
            if (i < n) {
                jalsaLioNode = (JalsaLioNode)childModel.getChildAt(i + depth);
                shapeObject = this.cloneNode(jalsaLio, (ISolidObject)jalsaLioNode.getUserObject(), edit);
                if (jalsaLioNode.getChildCount() > 0) {
                    iSolidObject = (ISolidObject)((JalsaLioNode)jalsaLioNode.getChildAt(0)).getUserObject();
                    // At parity 1 the assist is resolved, or typed 6 when new, only after the
                    // recursion below. Deeper levels do this right away.
                    if (parity != 1) {
                        iSolidObject = this.cloneNode(jalsaLio, iSolidObject, edit);
                    }
                }
            } else {
                shapeObject = new ShapeObject(resources, 7, 1, cellTemplate, this.mediator, 0);
                this.addNode(jalsaLio, shapeObject, edit);
                iSolidObject = new ShapeObject(resources, 1, assist, cellTemplate, this.mediator, 0);
                if (parity != 1) {
                    this.addTypedNode(jalsaLio, iSolidObject, edit, 6);
                }
            }
            nArray[i] = shapeObject.getColumnNumber();
            shapeObject.setLeader(n3);
            // Only existing nodes above level shift are descended into.
            if (jalsaLioNode != null && jalsaLioNode.getLevel() < shift) {
                if (i < n) {
                    this.clearChildLevel(jalsaLio, shapeObject, jalsaLioNode, edit, resources, cellTemplate, 1, (JalsaLioNode)extraModel.getChildAt(i), assist, shift, extra, parity + 1, rebuilding, assistHelper);
                } else {
                    JalsaLioNode jalsaLioNode2 = (JalsaLioNode)extraModel.getChildAt(i);
                    this.buildAssistNodes(jalsaLio, parentCell, 1, jalsaLioNode2.getChildCount(), edit, resources, cellTemplate, jalsaLioNode2, assist, shift, true);
                }
            }
            if (parity == 1) {
                if (i < n) {
                    iSolidObject = this.cloneNode(jalsaLio, iSolidObject, edit);
                } else {
                    this.addTypedNode(jalsaLio, iSolidObject, edit, 6);
                }
            }
            // An existing node without children has no assist, so no assist link is written.
            if (iSolidObject == null) continue;
            iSolidObject.setLeader(nArray[i]);
            shapeObject.setAssist(new int[]{iSolidObject.getColumnNumber()});
        }
        this.setEmployees(null, parentCell, nArray);
    }

    /**
     * Same walk as clearChildLevel but without assists. Existing children are resolved and
     * recursed with shift + 1. Extra positions in extraModel get new cells and layoutTerminal, and
     * the columns go to finishColumns.
     */
    private void clearNodeTree(JalsaLioShape jalsaLio, ISolidObject parentCell, JalsaLioNode node, CompoundEdit edit, DoorData resources, int[] cellTemplate, JalsaLioNode extraModel, JalsaLioLayoutHelper assistHelper, int depth, int shift, int extra) {
        int n = node.getChildCount();
        int n2 = extraModel.getChildCount();
        int n3 = parentCell.getColumnNumber();
        int[] nArray = n2 < 1 ? null : new int[n2];
        for (int i = 0; i < n2; ++i) {
            JalsaLioNode jalsaLioNode = null;
            ISolidObject iSolidObject = null;
            if (i < n) {
                jalsaLioNode = (JalsaLioNode)node.getChildAt(i);
                iSolidObject = this.cloneNode(jalsaLio, (ISolidObject)jalsaLioNode.getUserObject(), edit);
            } else {
                iSolidObject = new ShapeObject(resources, 7, parentCell.getShapeType(), cellTemplate, this.mediator, 0);
                this.addNode(jalsaLio, iSolidObject, edit);
            }
            nArray[i] = iSolidObject.getColumnNumber();
            iSolidObject.setLeader(n3);
            if (i < n) {
                this.clearNodeTree(jalsaLio, iSolidObject, jalsaLioNode, edit, resources, cellTemplate, (JalsaLioNode)extraModel.getChildAt(i), assistHelper, depth, shift + 1, extra);
                continue;
            }
            JalsaLioNode jalsaLioNode2 = (JalsaLioNode)extraModel.getChildAt(i);
            this.buildPlainNodes(jalsaLio, parentCell, 1, jalsaLioNode2.getChildCount(), edit, resources, cellTemplate, jalsaLioNode2);
        }
        this.setEmployeesAndAssists(null, parentCell, nArray, null);
    }

    /**
     * Returns one Object[8] row per run of consecutive items in the same column. [0] is the
     * column, [1] the source style and [2] the cell object. [3] and [4] are the cell data's start
     * and end. [5] and [6] are the item's start and end, and [7] is the history entry they are
     * offset from.
     */
    private ArrayList collectCellObjects(JalsaLioShape jalsaLio, ArrayList items, boolean pending) {
        TextEditor textEditor = this.getActiveEditContext();
        DocumentModel documentModel = textEditor.getDocument();
        ArrayList<Integer> arrayList2 = new ArrayList<Integer>();
        ArrayList<Object[]> arrayList = new ArrayList<Object[]>();
        int n5 = -1;
        DoorData doorData = jalsaLio.getCellObjectSheet();
        if (pending) {
            // Drop the leading items up to the first jump of more than one level, scanning from the end.
            int n2 = -1;
            // For example, with depths 0, 1, 3, 4 the backward scan sees 4 to 3 as one step and 3
            // to 1 as two, so items 0 and 1 are removed and the items at depths 3 and 4 remain.
            // The caller's list is changed in place.
            for (int n4 = items.size() - 1; n4 >= 0; --n4) {
                int n3 = ((JalsaLioItem)items.get(n4)).getDepth();
                if (n2 != -1 && n2 - n3 > 1) {
                    // Removing index 0 n4 + 1 times drops items 0 through n4.
                    for (int j = 0; j <= n4; ++j) {
                        items.remove(0);
                    }
                    break;
                }
                n2 = n3;
            }
        }
        int n6 = items.size();
        for (int n4 = 0; n4 < n6; ++n4) {
            JalsaLioItem jalsaLioItem = (JalsaLioItem)items.get(n4);
            int n3 = jalsaLioItem.getSourceType();
            long[] lArray = jalsaLioItem.compressPointData();
            long l = documentModel.getHistory().getEntry(n3);
            // A run of items in one column merges into a single row by extending its end. The same
            // column returning after another one starts a new row.
            if (n5 != -1 && n5 == jalsaLioItem.getIndex()) {
                Object[] objectArray = (Object[])arrayList.get(arrayList.size() - 1);
                // Offsets are relative to the history entry. For example, entry 100 with point
                // data 5 and 12 gives 105 and 112. Without point data both equal the entry.
                objectArray[6] = l + (lArray == null ? 0L : lArray[3]);
            } else {
                Object[] objectArray = new Object[8];
                objectArray[0] = jalsaLioItem.getIndex();
                objectArray[1] = jalsaLioItem.getSourceStyle();
                objectArray[5] = l + (lArray == null ? 0L : lArray[2]);
                objectArray[6] = l + (lArray == null ? 0L : lArray[3]);
                objectArray[7] = l;
                arrayList.add(objectArray);
                this.addUniqueColumn(arrayList2, jalsaLioItem.getIndex());
            }
            n5 = jalsaLioItem.getIndex();
        }
        // With several columns, or none (which gives an empty list), each row looks up its own
        // cell. With exactly one column, every item merged into a single row, so only row 0 is
        // filled.
        if (arrayList2.size() != 1) {
            int size = arrayList.size();
            for (int n4 = 0; n4 < size; ++n4) {
                Object[] objectArray = (Object[])arrayList.get(n4);
                Object object2 = doorData.getEntry(49, (Integer)objectArray[0]);
                objectArray[2] = object2;
                SolidContentInterface object = object2 == null ? null : ((ISolidObject)object2).getDataByPointer();
                if (object instanceof JalsaLioData) {
                    JalsaLioData jalsaLioData = (JalsaLioData)object;
                    objectArray[3] = jalsaLioData.getStartOffset();
                    objectArray[4] = jalsaLioData.getEndOffset();
                }
            }
            return arrayList;
        }
        ISolidObject object2 = (ISolidObject)doorData.getEntry(49, (Integer)arrayList2.get(0));
        ((Object[])arrayList.get(0))[2] = object2;
        SolidContentInterface object = object2.getDataByPointer();
        if (object instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData)object;
            ((Object[])arrayList.get(0))[3] = jalsaLioData.getStartOffset();
            ((Object[])arrayList.get(0))[4] = jalsaLioData.getEndOffset();
        }
        return arrayList;
    }

    private void clearSelectedNodes(IShapeMediator mediator, JalsaLioItem jalsaLioItem, boolean bl) {
        // A null mediator falls back to the active one, but the selected-node lookup below
        // receives the argument as passed.
        this.setMediator(mediator != null ? mediator : this.app.getActiveMediator());
        ISolidObject object2 = this.mediator == null ? null : this.mediator.getCurrentCanvas();
        if (object2 == null || !object2.isJalsaLio()) {
            object2 = JalsaLioLayout2.findSelectedJalsaLioNode(mediator);
            if (object2 == null) {
                return;
            }
        }
        JalsaLioShape jalsaLio = (JalsaLioShape)object2;
        this.setJalsaLio(jalsaLio);
        // A pending copy clears the parent shape through clearNode and skips the text handling.
        if (jalsaLioItem.isPendingCopy()) {
            this.clearNode(jalsaLio, jalsaLioItem.getParentShape());
            return;
        }
        TextEditor textEditor = this.getActiveEditContext();
        boolean bl2 = false;
        long[] lArray = jalsaLioItem.getPointData();
        // Point data with both offsets zero takes the merge path. It first tries to promote the
        // first selected object, and merges into the previous node only if that returns false.
        if (lArray != null && lArray[2] == 0L && lArray[3] == 0L) {
            bl2 = true;
        }
        if (bl2) {
            ISolidObject[] selectedObjects = jalsaLio.getSelectedObjects();
            if (this.applyPromote(this.mediator, jalsaLio, new ISolidObject[]{selectedObjects[0]}, true, true)) {
                return;
            }
            JalsaLioNode source = jalsaLioItem.getSource();
            JalsaLioNode jalsaLioNode = (JalsaLioNode)source.getPreviousNode();
            // With no previous node, or only the root, there is nothing to merge into.
            if (jalsaLioNode == null || jalsaLioNode == source.getRoot()) {
                return;
            }
            BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(this.mediator, selectedObjects, null, true);
            ISolidObject[] directChild = jalsaLio.getDirectChild();
            ShapeSnapshot shapeSnapshot = new ShapeSnapshot(this.mediator, directChild, 10, true);
            barcodeEditCommand.add(shapeSnapshot);
            CaretState caretState = ((ShapeController)this.mediator).getDefaultLayoutInfo();
            if (caretState != null) {
                caretState.setMode(2);
            }
            // The visit state is taken before the tree changes and released after the layout
            // refresh.
            this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).getSecondaryTree();
            LayoutRules.assignCellMasks(jalsaLio);
            DocumentModel documentModel = null;
            boolean bl3 = false;
            try {
                // In edit mode 1 the text document stops recording while nodes change. The finally
                // block restores the earlier flag even if a step throws.
                if (this.app.editMode == 1) {
                    documentModel = EditorHelper.getActiveEditor(this.app).getEditor().getDocument();
                    bl3 = documentModel.isRecording();
                    documentModel.setRecording(false);
                }
                int n = jalsaLioNode.getColumn();
                int n2 = jalsaLioNode.getLevel();
                int n3 = source.getLevel();
                ISolidObject iSolidObject = (ISolidObject)selectedObjects[0].getCellObjectSheet().getEntry(49, n);
                ISolidObject iSolidObject2 = null;
                // A shallower previous node in another column needs only the layout refresh.
                // Otherwise the range is set at the previous node's end: with end 50, start and
                // end are 49 and the position is 50.
                if (n2 < n3 && n != source.getColumn()) {
                    iSolidObject2 = selectedObjects[0];
                } else {
                    iSolidObject2 = iSolidObject;
                    long l = ((JalsaLioData)iSolidObject2.getDataByPointer()).getEndOffset();
                    long l2 = l - 1L;
                    this.adjustTextRange(jalsaLio, iSolidObject2, l2, l2, l, jalsaLioNode, barcodeEditCommand, false, -1);
                    LayoutRules.adjustJalsaLioNodes(jalsaLio, barcodeEditCommand, this.mediator, this);
                    refreshEmployees(jalsaLio, barcodeEditCommand, this.mediator, this, false);
                    applyNodeTypes(jalsaLio);
                }
                this.refreshLayout(jalsaLio, this.mediator);
                if (this.pendingState != null) {
                    this.pendingState.release();
                }
                // The command records the selection as it stands after the layout refresh.
                barcodeEditCommand.setAltObjects(this.mediator.getSelectedObjects());
                LayoutRules.appendPendingUndo(barcodeEditCommand, caretState);
                barcodeEditCommand.end();
                this.dispatchAdd(jalsaLio, this.mediator);
                // Same undo label as in clearNode.
                this.mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "\u6e05\u9664");
            } finally {
                if (documentModel != null) {
                    documentModel.setRecording(bl3);
                }
            }
            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
            this.invokeWithArgs(12, true);
            return;
        }
        AutoFormatAction autoFormatAction = new AutoFormatAction(textEditor.getContentHost(), bl ? 2 : 0, 8);
        if (bl) {
            autoFormatAction.actionPerformed(null);
            this.invokeWithArgs(12, true);
        } else {
            // The dirty flag is reset so that afterwards it shows whether anything during apply
            // set it. The command dispatch and caret refresh run only when nothing did.
            this.setDirty(false);
            autoFormatAction.apply(textEditor);
            if (!this.isDirty()) {
                this.invokeWithArgs(12, true);
                textEditor.refreshCaret();
            }
        }
    }

    /**
     * With no selection, the whole JalsaLio is snapshotted. When applyColorFill returns false,
     * nothing is registered for undo and no events fire.
     */
    private void clearNode(JalsaLioShape jalsaLio, ISolidObject parentShape) {
        JalsaLioLayoutHelper jalsaLioLayoutHelper = new JalsaLioLayoutHelper(jalsaLio);
        ISolidObject[] iSolidObjectArray = jalsaLio.getSelectedObjects();
        if (iSolidObjectArray == null) {
            iSolidObjectArray = new ISolidObject[]{jalsaLio};
        }
        BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(this.mediator, iSolidObjectArray, null, true);
        if (iSolidObjectArray != null) {
            ShapeSnapshot shapeSnapshot = new ShapeSnapshot(this.mediator, iSolidObjectArray, 10, true);
            barcodeEditCommand.add(shapeSnapshot);
        }
        int[] nArray2 = jalsaLioLayoutHelper.findObjectPath(parentShape);
        boolean bl = LayoutRules.applyColorFill(this.mediator, nArray2, parentShape, jalsaLioLayoutHelper, barcodeEditCommand);
        if (!bl) {
            return;
        }
        barcodeEditCommand.setAltObjects(this.mediator.getSelectedObjects());
        barcodeEditCommand.end();
        this.mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "\u6e05\u9664");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), parentShape));
        this.invokeWithArgs(12, true);
    }

    /**
     * Always returns true. Content that is not JalsaLioData goes straight to deletion.
     */
    public boolean clearCellRange(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject iSolidObject, long l) {
        SolidContentInterface solidContentInterface = iSolidObject.getDataByPointer();
        if (solidContentInterface instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData)solidContentInterface;
            TextEditor textEditor = jalsaLioData.getEditor();
            long l2 = jalsaLioData.getStartOffset();
            DocumentModel documentModel = textEditor.getDocument();
            CellFormat cellFormat = documentModel.getEditor();
            int n = cellFormat.getLevelF(documentModel.getLeafElement(l2));
            TextRun textRun = documentModel.getLeafElement(l);
            // A deeper run at the target position is promoted instead of deleted.
            if (textRun != null && cellFormat.getLevelF(textRun) > n) {
                ISolidObject[] iSolidObjectArray = new ISolidObject[]{iSolidObject};
                // If the promote returns false, the start check and deletion below still run.
                boolean bl = this.applyPromote(mediator, jalsaLioShape, iSolidObjectArray, false, true);
                if (bl) {
                    this.setDirty(true);
                    this.invokeWithArgs(12, true);
                    return true;
                }
            }
            // A position at or before the start of the cell's text deletes nothing and leaves the
            // dirty flag unchanged.
            if (l2 >= l) {
                return true;
            }
        }
        TextEditor word = mediator != null ? mediator.getWord() : null;
        // Flags are read before and after the deletion. A change from (false, true) to (true,
        // false) triggers a refresh of the node's text attributes.
        boolean[] bl = LayoutRules.getNodeFlags(word, mediator, jalsaLioShape, iSolidObject);
        // Deletion targets l - 1; for example, l = 40 deletes at 39.
        this.deleteJalsaLioNode(jalsaLioShape, iSolidObject, l - 1L, 0);
        boolean[] bl2 = LayoutRules.getNodeFlags(word, mediator, jalsaLioShape, iSolidObject);
        if (bl != null && bl2 != null && !bl[0] && bl[1] && bl2[0] && !bl2[1]) {
            LayoutRules.refreshNodeTextAttr(word, mediator, jalsaLioShape, iSolidObject);
        }
        LayoutRules.layoutNodeShape(word, mediator, jalsaLioShape, iSolidObject);
        this.setDirty(true);
        this.dispatchAdd(jalsaLioShape, this.mediator);
        this.invokeWithArgs(12, true);
        return true;
    }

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
                word.getActionHandler().cancel(word);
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
        edit.add(new ShapeSnapshot(this.mediator, directChild, 10, true));
        CaretState caretState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (caretState != null) {
            caretState.setMode(2);
        }
        // The released children are kept in pendingState and cleared through clearIfEmpty once the
        // edit is done.
        this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).getSecondaryTree();
        LayoutRules.assignCellMasks(jalsaLio);
        DocumentModel lockedDoc = null;
        boolean wasLocked = false;
        // In view mode 1 the active document is unlocked only for the length of the edit, and its
        // earlier locked flag is kept in wasLocked.
        try {
            if (this.app.viewMode == 1) {
                lockedDoc = EditorHelper.getActiveEditor(this.app).getEditor().getDocument();
                wasLocked = lockedDoc.isLocked();
                lockedDoc.setLocked(false);
            }
            if (mode == 2) {
                this.handleSpecialSwap(jalsaLio, directChild, edit, null);
                LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                this.invokeWithArgs(12, true);
                if (this.mediator.getView() != null && this.mediator.getView().isEditing()) {
                    this.mediator.stopAll();
                }
            } else if (items != null) {
                TextEditor editor = this.getActiveEditContext();
                DocumentModel doc = editor.getDocument();
                CellFormat cellFormat = doc.getEditor();
                ArrayList cells = this.collectCellObjects(jalsaLio, items, false);
                int cellCount = cells.size();
                // cells is expected to hold at least one entry; get(0) throws on an empty list.
                Object[] first = (Object[]) cells.get(0);
                long start = (Long) first[5];
                long end = (Long) first[6];
                long limit = (Long) first[4];
                TextRun run = doc.getLeafElement(start);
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
                        TextRun lastRun = doc.getLeafElement(lastStart);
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
                        int level = cellFormat.getLevelF(doc.getLeafElement(lastStart));
                        doc.removeText(lastStart, lastEnd - lastStart);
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
                        doc.removeText(start, end - start - 1L);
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
                            doc.removeText(start, length);
                            if (endsWithBreak) {
                                this.adjustTextRange(jalsaLio, (ISolidObject) ((Object[]) cells.get(0))[2], start, -1L,
                                        limit - length, node, edit, wholeWord, -1);
                            }
                        } else {
                            long length = end - start - 1L;
                            doc.removeText(start, length);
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
                            start = ((TextContent) nowSelected[0].getDataByPointer()).getContentStart();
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
                    doc.removeText(start, limit - 1L - start);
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
                        this.invokeWithArgs(12, true);
                    }
                    long caret = editor.getCaret().getDot();
                    editor.insertString(start, text, editor.getInputAttributes());
                    // The caret moves on by the inserted length. A caret of 8 and text "abc" give
                    // 11.
                    long newCaret = caret + text.length();
                    editor.getCaret().setPosition(newCaret);
                    this.invokeWithArgs(12, true);
                    refresh = false;
                } else if (paste) {
                    if (!replaceAll) {
                        LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                        refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                        applyNodeTypes(jalsaLio);
                        this.invokeWithArgs(12, true);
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
                            long nodeEnd = jalsaLioData.getEndOffset();
                            nodeEditor.getCaret().setPosition(nodeEnd);
                        }
                    }
                }
                if (refresh) {
                    LayoutRules.adjustJalsaLioNodes(jalsaLio, edit, this.mediator, this);
                    refreshEmployees(jalsaLio, edit, this.mediator, this, false);
                    applyNodeTypes(jalsaLio);
                    this.invokeWithArgs(12, true);
                }
            }
            this.refreshLayout(jalsaLio, this.mediator);
            if (this.pendingState != null) {
                this.pendingState.clearIfEmpty();
            }
            ISolidObject[] finalSelected = this.mediator.getSelectedObjects();
            // A single selected group with no selected children is replaced by selecting the
            // JalsaLio itself.
            if (finalSelected != null && finalSelected.length == 1 && finalSelected[0].isGroup()
                    && finalSelected[0].getSelectedObjects() == null) {
                jalsaLio.setSelected(this.mediator.getView(), true);
                this.invokeWithArgs(12, true);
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
        edit.end();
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
        edit.add(new ShapeSnapshot(this.mediator, directChild, 10, true));
        CaretState caretState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (caretState != null) {
            caretState.setMode(2);
        }
        this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).getSecondaryTree();
        LayoutRules.assignCellMasks(jalsaLio);
        if (removeAll) {
            this.handleSpecialSwap(jalsaLio, directChild, edit, null);
            this.invokeWithArgs(12, true);
            if (text != null || paste) {
                this.insertText(text != null ? text : "", edit, 0);
            }
        } else if (items != null) {
            TextEditor editor = this.getActiveEditContext();
            DocumentModel doc = editor.getDocument();
            CellFormat cellFormat = doc.getEditor();
            ArrayList cells = this.collectCellObjects(jalsaLio, items, true);
            int cellCount = cells.size();
            Object[] first = (Object[]) cells.get(0);
            long start = (Long) first[5];
            long end = (Long) first[6];
            long limit = (Long) first[4];
            TextRun run = doc.getLeafElement(start);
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
                    doc.removeText((Long) last[5], (Long) last[6] - (Long) last[5]);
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
                        doc.removeText(start, limit - 1L - start);
                        this.selectAndEdit(object, true);
                        int[] range = new JalsaLioLayoutHelper(jalsaLio).findObjectPath(object);
                        this.applyRangeStyle(jalsaLio.getJalsaLio_Type(), object, range[0], range[1] - 1, 2);
                    } else if (singleSelected) {
                        doc.removeText(start, limit - 1L - start);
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
                            - (end != doc.getLeafElement(end - 1L).getEndOffset(doc) && text != null ? 0 : 1);
                    doc.removeText(start, length);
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
                this.invokeWithArgs(12, true);
            } else {
                doc.removeText(start, limit - 1L - start);
                editor.getCaret().setPosition(start);
            }
            if (text != null) {
                long caret = editor.getCaret().getDot();
                editor.insertString(start, text, editor.getInputAttributes());
                long newCaret = caret + text.length();
                editor.getCaret().setPosition(newCaret);
                this.invokeWithArgs(12, true);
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
        applyNodeTypes(jalsaLio);
        this.refreshLayout(jalsaLio, this.mediator);
        if (this.pendingState != null) {
            this.pendingState.clearIfEmpty();
        }
        edit.setAltObjects(this.mediator.getSelectedObjects());
        this.dispatchAdd(jalsaLio, this.mediator);
        // objects was read before the edit, so the request carries the objects as they were
        // beforehand, with mode 0.
        this.sendEditRequest(this.mediator, objects, 0, edit);
        LayoutRules.appendPendingUndo(edit, caretState);
        edit.end();
        this.mediator.getModel().fireUndoableEditUpdate(edit, text != null ? "\u952e\u5165" : "\u6e05\u9664");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        this.invokeWithArgs(12, true);
    }

    // Joins the text at pos with the following node where needed and returns the caret position to use.
    private long adjustTextRange(JalsaLioShape jalsaLio, ISolidObject object, long pos, long end, long limit,
            JalsaLioNode node, BarcodeEditCommand edit, boolean wholeWord, int caretHint) {
        SolidContentInterface content = object.getDataByPointer();
        if (content instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData) content;
            TextEditor editor = jalsaLioData.getEditor();
            DocumentModel doc = editor.getDocument();
            TextRun run = doc.getLeafElement(pos);
            long start = jalsaLioData.getStartOffset();
            long dataEnd = jalsaLioData.getEndOffset();
            long runStart = run.getStartOffset(doc);
            long runEnd = run.getEndOffset(doc);
            CellFormat cellFormat = doc.getEditor();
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
                    long nodeEnd = jalsaLioData.getEndOffset();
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
                        char c = doc.getCharAt(wordEnd);
                        while (c == ' ' || c == '\u3000') {
                            c = doc.getCharAt(++wordEnd);
                        }
                    } else {
                        wordEnd = rangeEnd - 1L;
                    }
                    doc.removeText(pos, wordEnd - pos);
                } else {
                    doc.removeText(pos, 1L);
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
                        this.updateCellLevels(doc, nextData.getStartOffset(), nextData.getEndOffset(), next.getLevel(), direction);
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
                        this.updateCellLevels(doc, nextData.getStartOffset(), nextData.getEndOffset(), next.getLevel(), -1);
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

    /**
     * Replaces the character at {@code pos} by three paragraph marks: a bare one, one that
     * carries the paragraph style of the old paragraph and one that carries the old paragraph
     * attributes. The old character attributes are then put back on the last character of the
     * resulting paragraph.
     *
     * @param doc the document model
     * @param pos the position of the character to replace
     */
    private void clearJalsaLioRange(WpDocument doc, long pos) {

        CellFormat attrs = doc.getEditor();

        TextRun arun = doc.getParagraphElement(pos);
        // Both attribute sets are copied before the character is removed, because the removal
        // takes the run they are read from.
        AttributeSet2 oldPAttr = new AttributeSet2(arun.getParagraphElement().getAttributes(doc));
        AttributeSet2 oldCAttrs = new AttributeSet2(doc.getLeafElement( pos).getRawAttributes(doc));

        // only the paragraph style of the old paragraph is carried over
        AttributeSet2 thatRPATTR = new AttributeSet2();
        attrs.setParagraphStyle(thatRPATTR, attrs.getParagraphStyle(oldPAttr));

        doc.removeText(pos, 1);

        short[] reference = new short[3];
        reference[0] = -9;
        AttributeSet2 aa3 = new AttributeSet2(reference);
        long pos2 = pos;
        // All three marks go in at pos2, so the order of these calls decides which attributes each
        // new paragraph ends with.
        doc.insertMark(pos2, 1, aa3);
        doc.insertMark(pos2, 1, thatRPATTR);
        doc.insertMark(pos2, 1, oldPAttr);

        TextRun arun2 = doc.getParagraphElement(pos);
        // The extra mark is only added when the new paragraph holds more than one character and
        // has a nesting level above zero.
        if (arun2 != null && arun2.getLength(doc) > 1) {
            if (attrs.getLevelF(arun2.getParagraphElement()) > 0) {
                short[] reference2 = new short[3];
                reference2[0] = -625;
                AttributeSet2 tableAttribute = new AttributeSet2(reference2);
                doc.insertMark(pos2, 1, tableAttribute);
            }
        }
        long cellMarkPos = arun2.getEnd(doc);
        // restore the original character attributes on the last character of the paragraph
        if (oldCAttrs!=null &&arun2 != null && cellMarkPos > 0) {
            doc.applyAttributes(cellMarkPos-1, 1, oldCAttrs);             
        }
        
    }

    /**
     * Re-levels the text of {@code invokedShape} and lays the node out again.
     *
     * @param shape the JalsaLio shape holding the node
     * @param invokedShape the node to lay out
     * @param mediator the shape mediator passed on to the layout
     * @param layoutEdit the edit that records the changes, may be {@code null}
     */
    public void layoutJalsaLioNode(JalsaLioShape shape, ISolidObject invokedShape, IShapeMediator mediator,
            CompoundEdit layoutEdit) {

        JalsaLioLayoutHelper layoutHelper = new JalsaLioLayoutHelper(shape);
        int[] temp = layoutHelper.findObjectPath(invokedShape);

        // A null path means the node is not in the JalsaLio's tree, so nothing is changed.
        if (temp == null) {
            return;
        }
        int jalsaLioType = shape.getJalsaLio_Type();
        applyRangeStyle(jalsaLioType, invokedShape, temp[0], temp[1] - 1, 2);
        LayoutRules.applyNodeType(invokedShape, LayoutRules.getNodeDirection(jalsaLioType, 0), jalsaLioType);
        LayoutRules.updateSequenceFlag((ShapeObject) invokedShape);
        LayoutRules.layoutTracked(invokedShape, 0, layoutHelper,
                temp[3], temp[0], temp[1], temp[2], mediator,
                layoutEdit, true);
    }

    /**
     * Moves the paragraphs that follow {@code pos} one list level up, as long as they lie
     * deeper than {@code baseLevel}, stopping at {@code limit}.
     *
     * @param model the document model
     * @param pos position of the first paragraph
     * @param limit position at which the update stops
     * @param baseLevel list level of the paragraph being removed
     * @param mode value passed on with the node attributes
     */
    public void updateCellLevels(DocumentModel model, long pos, long limit, int baseLevel, int mode) {

        CellCursor c = model.createCursor(pos);
        CellCursor old = c;
        CellFormat attrs = model.getEditor();

        TextRun ptr = c.getRun();
        int oldLevel = attrs.getListLevel(ptr);
        int newLevel = -1;
        // The first paragraph is only changed when it lies deeper than baseLevel, and it is then
        // set to baseLevel itself. newLevel stays -1 otherwise, which switches off the second
        // condition in the loop.
        if (oldLevel > baseLevel) {
            newLevel = oldLevel;
            // Mode 1 replaces mode -1 only for a top-level removal where the paragraph carries key
            // -10.
            if (baseLevel == 0 && mode == -1) {
                if (StyleUtil.hasKey(ptr.getRawAttributes(model), -10)) {
                    mode = 1;
                }
            }
            LayoutRules.applyNodeAttributes(model, pos, baseLevel, mode);
        }
        // old always holds the last non-null cursor reached, and only that one is released at the
        // end.
        CellCursor last = c.next();
        if(last!=null){
            old = last;
        }
        while (last != null) {
            ptr = last.getRun();
            if (ptr == null || last.getPosition() >= limit) {
                break;
            }
            int cellLevel = attrs.getListLevel(ptr);
            // A paragraph moves up one level when it lies more than one level below baseLevel.
            // With a nonzero baseLevel, it also moves up when it sits at the first paragraph's old
            // level. Example with baseLevel 1: a first paragraph at 3 becomes 1, the next at 3
            // becomes 2, and a following one at 2 stops the loop.
            if (cellLevel - baseLevel > 1 || (baseLevel != 0 && newLevel != -1 && cellLevel == newLevel)) {
                int assitLevel = cellLevel - 1;
                LayoutRules.applyNodeAttributes(model, last.getPosition(), assitLevel, mode);
                last = last.next();
                if(last!=null){
                    old = last;
                }
            } else {
                break;
            }
        }
        CellCursor.release(old);
    }

    /**
     * Raises or lowers the list level of the paragraphs of a JalsaLio node's text.
     *
     * @param jalsaLioType JalsaLio type
     * @param oldTextorder shape whose text is changed
     * @param level node index used to look up the level threshold
     * @param update {@code true} to go one level deeper, {@code false} to go one level up
     * @param stop position at which the update stops, {@code -1} for none
     */
    public void refreshJalsaLioLevels(int jalsaLioType, ISolidObject oldTextorder, int level, boolean update, long stop) {
        
        SolidContentInterface data = oldTextorder.getDataByPointer();
        if (!(data instanceof JalsaLioData)) {
            return;
        }
        
        JalsaLioData jalsaLioData = (JalsaLioData) data;
        
        boolean isEditing = jalsaLioData.isEditing();
        
        TextEditor editor = jalsaLioData.getEditor();
        DocumentModel doc = editor.getDocument();
        long pos = jalsaLioData.getStartOffset();
        long end = jalsaLioData.getEndOffset();
        long startPos = pos;
        long endPos = end;
        CellFormat attrs = doc.getEditor();
        
        // while editing, start at the nearest levelled paragraph before the selection
        if (isEditing) {
            long posBegin = editor.getSelectionStart();
            long posEnd = editor.getSelectionEnd();
            TextRun run = doc.getParagraphElement(posBegin);
            int levelCur = attrs.getListLevel(run);
            pos = run.getStart(doc);
            // A paragraph with no list level is not a node. The walk goes back paragraph by
            // paragraph until it finds one with a level, but it never goes before the start of the
            // node's text.
            if (levelCur == -1) {
                while (pos > startPos) {
                    run = doc.getParagraphElement(pos-1);
                    levelCur = attrs.getListLevel(run);
                    pos = run.getStart(doc);
                    if (levelCur != -1) {
                        break;
                    }
                }
            }
            
            // With an empty selection the update ends at the end of the paragraph found above,
            // which may come before the caret's own paragraph. Otherwise it ends at the selection
            // end.
            endPos = posBegin == posEnd ? run.getEnd(doc) : posEnd;
        }
        
        CellCursor c = doc.createCursor(pos);
        CellCursor old = c;
        TextRun run = c.getRun();
        
        int level2 = LayoutRules.getNodeDirection(jalsaLioType, level);
        AttributeSet2 ra = new AttributeSet2();
        int inc = update ? 1 : -1;
        
        int oldLv = attrs.getListLevel(run);
        if (oldLv != -1) {
            attrs.setListLevel(ra, oldLv + inc);
        }
        
        // The threshold is checked against the new level, oldLv + inc. For example, going up from
        // level 1 gives 0, and with level2 of 1 that is below the threshold, so length and fill
        // type are reset to -1.
        if (level2 != -1 && oldLv + inc >= level2) {
            attrs.setListId(ra, cachedTableIndex(doc));
            attrs.setListLevel(ra, (byte) 0);
        } else {
            attrs.setListId(ra, -1);
            attrs.setListLevel(ra, (byte) -1);
        }
        
        // This is read before the first attribute change. Later paragraphs get their nesting level
        // reset only when the shape is not being edited, while the first paragraph always gets it.
        boolean editing = oldTextorder.isEditing();
        attrs.setLevelF(ra, 0);
        
        oldTextorder.setJalsaLioChangeText(true);
        doc.setParagraphAttributes(pos, 1, ra);
        
        c = c.next();
        if(c!=null){
            old = c;
        }
        
        while (c != null) {
            run = c.getRun();
            if (run == null) {
                break;
            }
            pos = c.getPosition();
            if (pos >= endPos || (stop != -1 && pos >= stop)) {
                break;
            }
            oldLv = attrs.getListLevel(run);
            ra = new AttributeSet2();
            
            if (!editing) {
                attrs.setLevelF(ra, 0);
            }
            if (oldLv != -1) {
                attrs.setListLevel(ra, oldLv + inc);
            }
            
            if (level2 != -1 && oldLv + inc >= level2) {
                attrs.setListId(ra, cachedTableIndex(doc));
                attrs.setListLevel(ra, (byte) 0);
            } else {
                attrs.setListId(ra, -1);
                attrs.setListLevel(ra, (byte) -1);
            }
            
            doc.setParagraphAttributes(pos, 1, ra);
            c = c.next();
            if(c!=null){
                old = c;
            }
        }
        CellCursor.release(old);
        // When going up and stop cut the loop short inside the range, the paragraphs beyond stop
        // are left unchanged.
        if (!update && stop != -1 && (stop < endPos)) {
            return;
        }
        
        // going up: the paragraphs after the updated range follow
        if (!update && pos < end) {
            // pos is where the loop stopped and oldLv is the old level of the last paragraph it
            // visited. The rest of the text up to end is then re-levelled against that level.
            updateCellLevels(doc,pos, end, oldLv, level2);
        }
    }

    /**
     * Deletes the character after {@code pos} in a JalsaLio node's text. When it ends a
     * paragraph, the paragraph mark is replaced, the following levels move up and the node
     * is laid out again.
     *
     * @param jalsaLio JalsaLio object
     * @param shape target shape object
     * @param pos cursor position
     * @param type deletion type; with {@code 2} nothing is deleted inside a paragraph
     * @return {@code false} if type {@code 2} stopped the deletion, {@code true} otherwise
     */
    public boolean deleteJalsaLioNode(JalsaLioShape jalsaLio, ISolidObject shape, long pos, int type) {
        SolidContentInterface data = shape.getDataByPointer();
        if (!(data instanceof JalsaLioData)) {
            return true;
        }
        
        JalsaLioData jalsaLioData = (JalsaLioData) data;
        TextEditor editor = jalsaLioData.getEditor();
        DocumentModel doc = editor.getDocument();
        CellFormat attrs = doc.getEditor();
        TextRun ptr = doc.getParagraphElement(pos);
        long currentRunEnd = ptr.getEnd(doc);
        long lastPos = jalsaLioData.getEndOffset();
        
        // the final paragraph mark of the text is kept
        if (pos + 1L == lastPos) {
            return true;
        }
        
        editor.beginEdit();
        
        boolean bOriginalAttr = doc.isChangeNotify();
        doc.setChangeNotify(false);
        
        try {
            int nodeLevel = attrs.getListLevel(ptr);
            // The deleted character ends its paragraph, so the two paragraphs merge. The node
            // flags are read before and after so the text attributes can follow a change in the
            // node's kind.
            if (pos + 1L == currentRunEnd) {
                boolean[] oldState = LayoutRules.getNodeFlags(editor, app.getMediator(), jalsaLio, shape);
                
                clearJalsaLioRange((WpDocument)doc, pos);
                LayoutRules.updateSequenceFlag((ShapeObject) shape);
                JalsaLioLayoutHelper layoutHelper = new JalsaLioLayoutHelper(jalsaLio);
                int[] ids = layoutHelper.findObjectPath(shape);
                if (currentRunEnd < lastPos) {
                    int level = nodeLevel;
                    if (level != -1) {
                        // The limit is one before the end so the final paragraph mark of the text
                        // is never re-levelled.
                        updateCellLevels(doc, pos, lastPos - 1, level, LayoutRules.getNodeDirection(jalsaLio.getJalsaLio_Type(), ids[0]));
                    }
                }
                
                boolean[] state = LayoutRules.getNodeFlags(editor, app.getMediator(), jalsaLio, shape);
                if (oldState == null || state == null) {
                } else {
                    // The text attributes are refreshed only when the flags turn from (false,
                    // true) to (true, false).
                    if (!oldState[0] && oldState[1] && state[0] && !state[1]) {
                        LayoutRules.refreshNodeTextAttr(editor, app.getMediator(), jalsaLio, shape);
                    }
                }
                
                LayoutRules.layoutNodeShape(editor, app.getMediator(), jalsaLio, shape);
                LayoutRules.layoutTracked(shape, 32, layoutHelper,
                        ids[3], ids[0], ids[1], ids[2], mediator, null, true);
                
            } else {
                if (type == 2) {
                    // Type 2 deletes only paragraph marks. The notification flag is still restored
                    // by the finally block.
                    return false;
                }
                doc.removeText(pos, 1);
            }
            
            ((CaretPainter) editor.getCaret()).setPaintEnabled(false);
            editor.getCaret().setPosition(pos);
            ((CaretPainter) editor.getCaret()).setPaintEnabled(true);

            applyNodeTypes(jalsaLio); 
        } finally {
            
            // The notification flag is restored even when the method leaves early or throws, so
            // the document is not left silent.
            doc.setChangeNotify(bOriginalAttr);
        }
        
        editor.endEdit();

        editor.getCaret().refresh(true);
        
        editor.endEdit("\u6e05\u9664");
        dispatchAdd(jalsaLio, this.mediator);
        editor.getComponent().repaint();
        return true;
    }

    /**
     * Relocates the qualifying objects of the JalsaLio and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param objects the objects to process
     * @return the recorded edit, or {@code null} when no object qualifies
     */
    @Override
    public ActionList createAction(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] objects) {
        // When no mediator is passed in, the application's mediator is used for the whole command.
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);
        
        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(1, this.mediator, objects, jalsaLio, true);
        
        // When nothing qualifies, no edit is built and null is returned.
        if (nodes == null || nodes.length < 1) {
            return null;
        }
        
        BarcodeEditCommand compoundEdit = new BarcodeEditCommand(this.mediator, objects, null, true);
        ISolidObject[] shapes = jalsaLio.getDirectChild();
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, shapes, 10, true));
        
        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        DocumentModel model = null;
        boolean flag = false;
        try {
            // Change notifications are only switched off for app type 1, where the JalsaLio sits
            // in a text document. They are restored in the finally block.
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                // no change notifications while the objects are moved
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }
            this.relocateObjects(jalsaLio, shapes, nodes, compoundEdit);
        } finally {
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }
        
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        
        // When no node is left, the JalsaLio itself is selected.
        if (jalsaLio.getEmployeeCount() == 0) {
            this.mediator.select(jalsaLio, true);
        }
        
        // The selection after the change is stored with the edit.
        compoundEdit.setAltObjects(selectedObjects);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        
        compoundEdit.end();
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        invokeWithArgs(12, false);
        return compoundEdit;
    }

    /**
     * Adds a shape to the JalsaLio next to the selected node and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param shapes the selected shapes, may be {@code null}
     * @param currentDirection where the shape goes; {@code -1} lets the layout type decide
     */
    @Override
    public void onMove(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] shapes, int currentDirection) {
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);
        
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        ISolidObject[] treeRoot = jalsaLio.getObjects();
        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(4, this.mediator, shapes, jalsaLio,
                JalsaLioLayout2.needsLeaderFilter(jalsaLioType));
        
        boolean noLeader = nodes == null || nodes.length < 1 || nodes[nodes.length - 1] == null;
        
        // Direction 2 reads nodes[nodes.length - 1], so a direction above 1 needs a qualifying
        // selected node. Without one, nothing happens and no layout info has been suspended yet.
        if (currentDirection > 1 && noLeader) {
            return;
        }
        
        BarcodeEditCommand compoundEdit = null;
        // With no selection, the JalsaLio itself is recorded as the edited object.
        compoundEdit = new BarcodeEditCommand(this.mediator, shapes == null ? new ISolidObject[] { jalsaLio } : shapes, null, true);
        
        ISolidObject[] shapes2 = jalsaLio.getDirectChild();
        ShapeSnapshot propsEdit = null;
        if (shapes2 != null) {
            // The children are captured before any change so that undo can restore them.
            propsEdit = new ShapeSnapshot(this.mediator, shapes2, 10, true);
            compoundEdit.addEdit(propsEdit);
        }
        
        ShapePropertyAction propEdit;
        propEdit = new ShapePropertyAction(jalsaLio, 14, this, this.mediator);
        
        compoundEdit.addEdit(propEdit);
        
        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        LayoutRules.assignCellMasks(jalsaLio);
        
        DocumentModel model = null;
        boolean flag = false;
        try {
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }
            
            boolean bRelayout = false;
            // A JalsaLio with no nodes first gets one empty node and is then always laid out
            // again.
            if (jalsaLio.getEmployeeCount() == 0) {
                insertText("", compoundEdit, 1);
                
                LayoutRules.adjustJalsaLioNodes(jalsaLio, compoundEdit, this.mediator, this);
                bRelayout = true;
            }
            
            // these layout types keep a fixed number of slots that are filled in order
            if (jalsaLioType == 113 || jalsaLioType == 115 || jalsaLioType == 105) {
                
                ISolidObject[] treeRootNodes = jalsaLio.getEmployeeObjects();
                int nEmployeeCount = treeRootNodes.length;
                
                // slots that already hold text
                int actualEmployees = 0;
                for (int i = 0; i < nEmployeeCount; i++) {
                    SolidContentInterface data = treeRootNodes[i].getDataByPointer();
                    if (data == null || !(data instanceof JalsaLioData)) {
                        
                    } else {
                        actualEmployees++;
                    }
                }
                
                // For the other two types there are at least four slots. A new node goes into a
                // free slot only while some slot is still empty.
                int limit = Math.max(nEmployeeCount, 4);
                
                if (jalsaLioType == 105) {
                    // For type 105 the slot count is 1, 4 or 9. For example, 1 slot gives 1, 3
                    // slots give 4, and 6 slots give 9. It is never below the current number of
                    // slots, and aIndex relies on that because it must hold every entry of
                    // employeeDataIndex.
                    limit = Math.max(nEmployeeCount, nEmployeeCount > 4 ? 9 : nEmployeeCount > 1 ? 4 : 1);
                }
                
                if (actualEmployees < limit) {
                    int[] employeeDataIndex = jalsaLio.getEmployee();
                    ISolidObject leaderRelation = nodes[nodes.length - 1];
                    int leaderColumnNumber = leaderRelation.getColumnNumber();
                    
                    int nodeIndex = -1;
                    for (int i = 0; i < nEmployeeCount; i++) {
                        if (leaderColumnNumber == employeeDataIndex[i]) {
                            nodeIndex = i;
                            break;
                        }
                    }
                    
                    // The new node goes after the leader unless currentDirection is 1, in which
                    // case it takes the leader's own index and lands before it.
                    if (currentDirection != 1) {
                        nodeIndex++;
                    }
                    
                    // The filled slots are assumed to come first, so index actualEmployees is
                    // taken as the first free slot. The new shape copies that slot's shape type
                    // and leader, and the slot is then removed.
                    ISolidObject relation = treeRootNodes[actualEmployees];
                    if (actualEmployees > nodeIndex) {
                        // move the first free slot to nodeIndex, shifting the filled ones after it
                        int[] aIndex = new int[limit];
                        
                        System.arraycopy(employeeDataIndex, 0, aIndex, 0, nodeIndex);
                        // Example with five slots, three filled and nodeIndex 1: the source is
                        // [a,b,c,d,e] and aIndex becomes [a,new,b,c,e]. The three copies keep the
                        // slots before nodeIndex, keep the free slots after the first free one,
                        // and shift the filled ones after nodeIndex right by one. The first free
                        // slot, d, drops out.
                        System.arraycopy(employeeDataIndex, actualEmployees + 1, aIndex, actualEmployees + 1, employeeDataIndex.length - actualEmployees -1);
                        System.arraycopy(employeeDataIndex, nodeIndex, aIndex, nodeIndex+1, actualEmployees - nodeIndex);
                        
                        DoorData doors = jalsaLio.getCellObjectSheet();
                        int[] activeMasterLibs = this.mediator.getActiveMasterLibs();
                        ShapeObject newShape1 = new ShapeObject(doors, 7,
                                treeRootNodes[actualEmployees].getShapeType(), activeMasterLibs, this.mediator, 0);
                        
                        this.placeNewObject(jalsaLio, newShape1, nodeIndex, compoundEdit);
                        aIndex[nodeIndex] = newShape1.getColumnNumber();
                        newShape1.setLeader(treeRootNodes[actualEmployees].getLeader());
                        this.applyLayoutIndices(compoundEdit, jalsaLio, aIndex);
                        
                        compoundEdit.addEdit(jalsaLio.removeObject(treeRootNodes[actualEmployees], 0));
                        
                        this.mediator.select(newShape1, true, false, false);
                        
                        relation = newShape1;
                    } else {
                        this.beginTextEdit(relation, compoundEdit, false);
                    }
                    
                    applyJalsaLioChange(jalsaLioType, relation, actualEmployees, 0);

                    bRelayout = true;
                }
            }
 
            if (!bRelayout) {
                ISolidObject relation = noLeader ? shapes == null ? jalsaLio : shapes[shapes.length - 1]
                        : nodes[nodes.length - 1];
                if (noLeader) {
                    // Without a qualifying selected node, the leader of the last selected shape is
                    // used when it is not the JalsaLio itself. Otherwise a node is picked by
                    // layout type.
                    ISolidObject leaderRelation = relation.getLeaderObject();
                    if (leaderRelation != null && leaderRelation != jalsaLio) {
                        relation = leaderRelation;
                    } else {
                        ISolidObject[] descendants = JalsaLioLayout2.filterJalsaLioNodes(jalsaLio.getEmployeeObjects());
                        
                        if (currentDirection == 1) {
                            relation = descendants[0];
                        } else if (jalsaLioType == 86) {
                            // first of the leading four nodes without children
                            int count = Math.min(4, descendants.length);
                            for (int i = 0; i < count; i++) {
                                if (descendants[i].getEmployeeCount() == 0) {
                                    relation = descendants[i];
                                    break;
                                }
                            }
                        } else if (jalsaLioType == 36) {
                            relation = descendants[0];
                        } else if (jalsaLioType == 93 || jalsaLioType == 97) {
                            relation = currentDirection == -1 ? descendants[0] : descendants[descendants.length - 1];
                        } else if (jalsaLioType == 29 || jalsaLioType == 107 || jalsaLioType == 84
                                || jalsaLioType == 85) {
                            relation = currentDirection == -1 ? descendants[0] : descendants[descendants.length - 1];
                            // For these types the node is always inserted as a child, whatever
                            // direction was asked for.
                            currentDirection = 3;
                        } else {
                            relation = descendants[descendants.length - 1];
                        }
                    }
                }
                
                // Direction -1 is resolved here into 0 (a sibling) or 3 (a child), depending on
                // the type and the two options.
                if (currentDirection == -1) {
                    if (jalsaLioType != 93 && jalsaLioType != 97) {
                        if (LayoutRules.isAdjustNodeType(jalsaLioType)) {
                            currentDirection = relation.getEmployeeCount() > 0 ? 3 : 0;
                        } else if (jalsaLioType == 34) {
                            currentDirection = relation.getLeader() == jalsaLio.getColumnNumber() ? 3 : 0;
                        } else if (jalsaLioType == 36) {
                            currentDirection = 3;
                            relation = findAvailableLeader(jalsaLio, relation);
                            
                        } else {
                            boolean flag1 = app.getOptions().isEnabled(896);
                            boolean flag2 = app.getOptions().isEnabled(899);
                            if (!flag1 && !flag2 && jalsaLioType == 86) {
                                currentDirection = 3;
                            } else {
                                // Only a child when option 899 is on and 896 is off.
                                currentDirection = !flag1 && flag2 ? 3 : 0;
                            }
                        }
                    } else {
                        currentDirection = 3;
                        relation = findAssistantTarget(jalsaLio, relation);
                    }
                }
                
                if (currentDirection == 0 || currentDirection == 1) {
                    bRelayout = this.processObject(jalsaLio, relation, currentDirection == 1, compoundEdit, 0);
                } else if (currentDirection == 2) {
                    bRelayout = JalsaLioLayout2.addJalsaLioNode(jalsaLio, nodes[nodes.length - 1], this.mediator, compoundEdit, this);
                    if (bRelayout) {
                        applyNodeTypes(jalsaLio);
                    }
                } else if (currentDirection == 3) {
                    bRelayout = JalsaLioLayout2.insertEmployeeNode(jalsaLio, relation, true, compoundEdit, false, 0, this.mediator, this, null) != null;
                }
            }
            
            // Nothing was added, so the suspended layout info is resumed and no edit is sent.
            if (!bRelayout) {
                if (pushedLayoutInfo != null) {
                    pushedLayoutInfo.resume( 2);
                }
                return;
            }
            
            refreshLayout(jalsaLio, this.mediator);
            dispatchAdd(jalsaLio, this.mediator);
        } finally {
            // Notifications are restored before the undo and state events below are fired.
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }
        
        ISolidObject[] originalObjects = treeRoot;
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        compoundEdit.setAltObjects(selectedObjects);

        this.sendEditRequest(this.mediator, originalObjects, 0, compoundEdit);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        propEdit = new ShapePropertyAction(jalsaLio, 15, this, this.mediator);
        compoundEdit.addEdit(propEdit);
        
        compoundEdit.end();
        
        this.mediator.getModel().fireUndoableEditUpdate(compoundEdit,  "添加形状");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.mediator.getView(), selectedObjects));
        invokeWithArgs(12, true);
        this.mediator.synchronizeState(selectedObjects);
    }

    /**
     * Finds a node with fewer than three children: the leader of {@code node} when it is not
     * the JalsaLio itself, then {@code node}, then its children, then deeper levels.
     *
     * @param jalsaLio the JalsaLio shape
     * @param node the node to start from
     * @return the first node found with room for another child
     */
    private ISolidObject findAvailableLeader(JalsaLioShape jalsaLio, ISolidObject node) {
        int nCol = jalsaLio.getColumnNumber();

        // The parent is tried first unless the node hangs directly under the JalsaLio.
        boolean needSearchParent = node.getLeader() == nCol ? false : true;
        if (needSearchParent) {
            ISolidObject parent = node.getLeaderObject();
            if (parent.getEmployeeCount() < 3) {
                return parent;
            }
        }
        
        int childCount = node.getEmployeeCount();

        if (childCount < 3) {
            return node;
        }

        // The search then goes down breadth-first, one level at a time. A node counts as available
        // when it has fewer than three children.
        ISolidObject[] childs = node.getEmployeeObjects();
        for (int i = 0; i < childCount; i++) {
            if (childs[i].getEmployeeCount() < 3) {
                return childs[i];
            }
        }
        ArrayList<ISolidObject> dataList = new ArrayList<ISolidObject>();
        for (int i = 0; i < childCount; i++) {
            ISolidObject[] subNodes = childs[i].getEmployeeObjects();
            int len = subNodes == null ? 0 : subNodes.length;
            for (int j = 0; j < len; j++) {
                dataList.add(subNodes[j]);
            }
        }

        return findAvailableNode(dataList);
    }

    /**
     * Searches the given nodes, then their children level by level, for a node with fewer
     * than three children.
     *
     * @param dataList nodes of one level
     * @return the first node found with room for another child
     */
    private ISolidObject findAvailableNode(ArrayList<ISolidObject> dataList) {
        int size = dataList.size();

        for (int i = 0; i < size; i++) {
            ISolidObject node = dataList.get(i);

            if (node.getEmployeeCount() < 3) {
                return node;
            }
        }

        // No node on this level has room, so the search continues with all children of this level.
        ArrayList<ISolidObject> nodeList = new ArrayList<ISolidObject>();
        for (int i = 0; i < size; i++) {
            ISolidObject parent = dataList.get(i);
            
            ISolidObject[] nodes = parent.getEmployeeObjects();
            int numnode = nodes == null ? 0 : nodes.length;

            for (int j = 0; j < numnode; j++) {
                nodeList.add(nodes[j]);
            }
        }

        return findAvailableNode(nodeList);
    }

    /**
     * Returns {@code node} when it has fewer than three children, else its first child.
     *
     * @param jalsaLioShape the JalsaLio shape
     * @param node the node to start from
     * @return node object
     */
    private ISolidObject findAssistantTarget(JalsaLioShape jalsaLioShape, ISolidObject node) {
        int count = node.getEmployeeCount();
        
        if (count < 3) {
            return node;
        }
        
        ISolidObject[] emplyee = node.getEmployeeObjects();
        // The first child is returned whatever its own child count.
        return emplyee[0];
    }

    /**
     * Adds an assistant to the last qualifying selected node and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param shapes the selected shapes
     * @see #onMove
     */
    @Override
    public void onResize(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] shapes) {
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);

        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(5, this.mediator, shapes, jalsaLio, true);

        ISolidObject[] treeRoot = jalsaLio.getObjects();

        // Nothing qualifies, so the method returns before any edit is built or any layout info is
        // suspended.
        if (nodes == null || nodes.length < 1) {
            return;
        }
        
        BarcodeEditCommand compoundEdit = new BarcodeEditCommand(this.mediator, shapes, null, true);

        ISolidObject[] oldShapes = jalsaLio.getDirectChild();
        ShapeSnapshot propsEdit = new ShapeSnapshot(this.mediator, oldShapes, 10, true);
        compoundEdit.addEdit(propsEdit);

        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        
        LayoutRules.assignCellMasks(jalsaLio);

        DocumentModel model = null;
        boolean flag = false;
        try {
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }

            // The assistant is added to the last qualifying node of the selection.
            ISolidObject relation = nodes[nodes.length - 1];
            this.createJalsaLioNodes(jalsaLio, relation, compoundEdit);

            LayoutRules.arrangeEmployeeLayers(jalsaLio, compoundEdit, false);

            refreshLayout(jalsaLio, this.mediator);
            dispatchAdd(jalsaLio, this.mediator);

        } finally  {
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }

        ISolidObject[] originalObjects = treeRoot;
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        compoundEdit.setAltObjects(selectedObjects);

        this.sendEditRequest(this.mediator, originalObjects, 0, compoundEdit);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        
        compoundEdit.end();
        this.mediator.getModel().fireUndoableEditUpdate(compoundEdit, "添加助理");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        invokeWithArgs(12, true);
        this.mediator.synchronizeState(selectedObjects);
    }

	@Override
	public void onRotate(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		ISolidObject[] objs1 = jalsaLio.getObjects();
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(3, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		if (mediator.getAppType() == 2 && mediator.getModel() instanceof app.imagecache.DocumentModel) {
			((app.imagecache.DocumentModel) mediator.getModel()).openEditSession(true);
		}
		// The last filtered object is the anchor the bullet is added to.
		ISolidObject anchor = filtered[filtered.length - 1];
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
				selected, null, true);
		ISolidObject[] objs2 = jalsaLio.getDirectChild();
		// The snapshot of the direct children and property action 14 go in before any node
		// changes, and action 15 is added after, so the command brackets the change for undo.
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs2, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (info != null) {
			info.beginUpdate(2);
		}

		LayoutRules.assignCellMasks(jalsaLio);
		DocumentModel docModel = null;
		TextEditor textEditor = null;
		boolean drePreviousOff = false;
		boolean cursorWasVisible = true;
		try {
			// Caret and repaint stay off while the nodes change; the old states come back below
			textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				cursorWasVisible = ((TextCaret) textEditor.getCaret()).isCaretVisible();
				((TextCaret) textEditor.getCaret()).setCaretVisible(false);
			}
			if (app.appMode == 1) {
				docModel = textEditor.getDocument();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			int state = JalsaLioLayout2.addBullet(jalsaLio, anchor,
					this.mediator, command, this);
			// A negative state ends the action: the layout update is cancelled, no undo entry is
			// fired, and the finally block still restores caret and repaint.
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}
			refreshLayout(jalsaLio, this.mediator);
			applyNodeTypes(jalsaLio);
		} finally {
			if (textEditor != null)
				((TextCaret) textEditor.getCaret()).setCaretVisible(cursorWasVisible);
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		// The selection after the change becomes the command's alternate object set, while objs1
		// holds the objects read before the change.
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs1, 0, command);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		// The pending layout undo is appended after the change and before command.end(), so it is
		// undone as part of the same edit.
		LayoutRules.appendPendingUndo(command, info);
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command, "添加项目符号"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		dispatchAdd(jalsaLio, this.mediator);
		invokeWithArgs(12, true);
		this.mediator.synchronizeState(objs3);
	}

	@Override
	public boolean canDrag(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary) {
		// Drag always promotes with inPlace false, so a failed promote still refreshes through
		// dispatchAdd, and the flag passed on to promote is always false.
		return applyPromote(mediator, jalsaLio, selected, preserveSecondary, false);
	}

	private boolean applyPromote(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary, boolean inPlace) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(0, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return false;
		ISolidObject[] employees = LayoutRules.gatherEmployeeObjects(filtered, jalsaLio);
		ISolidObject[] objs1 = jalsaLio.getDirectChild();
		ISolidObject[] objs2 = jalsaLio.getObjects();
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, selected, null,
				true);
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs1, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState layoutState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (layoutState != null) {
			layoutState.beginUpdate(2);
		}
		JalsaLioEditor helper = jalsaLio.getOrCreateHelper(this.mediator);
		// pendingState keeps the tree read before any rebuild. clearIfEmpty below acts on that
		// same instance after the hierarchy is committed.
		pendingState = helper.getSecondaryTree();
		if (!preserveSecondary && pendingState != null) {
			helper.rebuildSecondaryTree();
		}
		LayoutRules.assignCellMasks(jalsaLio);

		boolean applied = false;
		DocumentModel docModel = null;
		boolean persistentOpen = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getRootEditor().getDocument();
				persistentOpen = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			int total = employees.length;
			boolean composite = total > 1;
			// Walks the nodes last to first, while the demote loop in canResize walks first to
			// last. composite is true when more than one node moves; for example, 3 employees give
			// total 3 and composite true. The edit is kept if any single node promotes.
			for (int i = total - 1; i >= 0; i--) {
				if (JalsaLioLayout2.promote(jalsaLio,
						employees[i], this.mediator, command, inPlace && !preserveSecondary, this,
						composite) >= 0) {
					applied = true;
				}
			}
			// No node changed, so the layout update is cancelled and no undo entry is fired. With
			// inPlace false, the smart art is still refreshed.
			if (!applied) {
				if (layoutState != null) {
					layoutState.cancelUpdate(2);
				}
				if (!inPlace) {
					dispatchAdd(jalsaLio, this.mediator);
				}
				return false;
			}

			LayoutRules.commitHierarchy(jalsaLio, command, this.mediator, this, false);
			if (pendingState != null) {
				pendingState.clearIfEmpty();
			}
			refreshLayout(jalsaLio, this.mediator);
			dispatchAdd(jalsaLio, this.mediator);
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(persistentOpen);
			// The edit refresh is scheduled even when the promote fails or throws.
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs2, 0, command);
		LayoutRules.appendPendingUndo(command, layoutState);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		// The caret is marked dirty only when the view's app type is not 1.
		boolean fromWrite = mediator.getView().getAppType() == 1;
		if (!fromWrite) {
			TextEditor textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				textEditor.getCaret().markDirty(true);
			}
		}
		command.end();
		// A single selected object that is hidden after the change leaves text edit before the
		// undo event fires.
		if (objs3 != null && objs3.length == 1 && this.mediator.getView().isEditing()
				&& objs3[0].getHide() != 0) {
			this.mediator.getView().stopEdit(objs3[0]);
		}
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"升级"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		invokeWithArgs(12, true);
		this.mediator.synchronizeState(objs3);
		return true;
	}

	@Override
	public boolean canResize(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(0, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return false;
		ISolidObject[] employees = LayoutRules.gatherEmployeeObjects(filtered, jalsaLio);
		ISolidObject[] objs1 = jalsaLio.getDirectChild();
		ISolidObject[] objs2 = jalsaLio.getObjects();
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, selected, null,
				true);
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs1, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (info != null) {
			info.beginUpdate(2);
		}
		JalsaLioEditor helper = jalsaLio.getOrCreateHelper(this.mediator);
		pendingState = helper.getSecondaryTree();
		if (!preserveSecondary && pendingState != null) {
			helper.rebuildSecondaryTree();
		}
		LayoutRules.assignCellMasks(jalsaLio);

		boolean applied = false;
		DocumentModel docModel = null;
		boolean persistentOpen = false;
		TextEditor textEditor = null;
		boolean cursorVisible = true;
		try {
			textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				cursorVisible = ((TextCaret) textEditor.getCaret()).isCaretVisible();
				((TextCaret) textEditor.getCaret()).setCaretVisible(false);
			}
			if (app.appMode == 1) {
				docModel = textEditor.getRootEditor().getDocument();
				persistentOpen = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			int total = employees.length;
			boolean composite = total > 1;
			// Demote walks the nodes first to last, and any single success keeps the whole edit.
			for (int i = 0; i < total; i++) {
				if (JalsaLioLayout2.demote(jalsaLio,
						employees[i], this.mediator, command, this,
						composite) >= 0) {
					applied = true;
				}
			}
			// No node changed, so the layout update is cancelled and no undo entry is fired, but
			// the smart art is still refreshed.
			if (!applied) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				dispatchAdd(jalsaLio, this.mediator);
				return false;
			}

			LayoutRules.commitHierarchy(jalsaLio, command, this.mediator, this, false);
			if (pendingState != null) {
				pendingState.clearIfEmpty();
			}
			refreshLayout(jalsaLio, this.mediator);
			dispatchAdd(jalsaLio, this.mediator);
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(persistentOpen);
			if (textEditor != null)
				((TextCaret) textEditor.getCaret()).setCaretVisible(cursorVisible);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs2, 0, command);
		LayoutRules.appendPendingUndo(command, info);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		command.end();
		if (objs3 != null && objs3.length == 1 && this.mediator.getView().isEditing()
				&& objs3[0].getHide() != 0) {
			this.mediator.getView().stopEdit(objs3[0]);
		}
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"降级"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		invokeWithArgs(12, true);
		this.mediator.synchronizeState(objs3);
		return true;
	}

	@Override
	public void onDoubleClick(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(2, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getRootEditor().getDocument();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			// This static flag stays true only while the node is moved and the edit is built.
			JalsaLioUtil.adjusting = true;
			BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
					selected, null, true);
			ISolidObject[] objs2 = jalsaLio.getDirectChild();
			command.addEdit(new ShapeSnapshot(this.mediator,
					objs2, 10, true));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					14, this, this.mediator));
			CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
			if (info != null) {
				info.beginUpdate(2);
			}

			LayoutRules.assignCellMasks(jalsaLio);
			int state = JalsaLioLayout2.moveUp(jalsaLio,
					filtered[0], this.mediator, command, this);
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}

			ISolidObject[] objs3 = this.mediator.getSelectedObjects();
			command.setAltObjects(objs3);
			LayoutRules.appendPendingUndo(command, info);

			refreshLayout(jalsaLio, this.mediator);

			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.end();
			// Cleared before dispatchAdd so the refresh runs with adjusting off. The finally block
			// clears it again for the early return and for exceptions.
			JalsaLioUtil.adjusting = false;
			// A state of 0 keeps the caret offset across dispatchAdd. A saved offset of 0, or no
			// editor, means nothing is written back.
			if (state == 0) {
				// Keep the caret where it was across the refresh
				TextEditor textEditor = getEditingContext();
				if (textEditor == null) {
					textEditor = this.mediator.getWord();
				}
				long caretPos = textEditor == null ? 0L : textEditor.getCaret().getDot();
				dispatchAdd(jalsaLio, this.mediator);
				if (caretPos != 0)
					textEditor.getCaret().setPosition(caretPos);
			} else {
				dispatchAdd(jalsaLio, this.mediator);
			}
			this.mediator.getModel().fireUndoableEditUpdate(command,
					"重新排序"); // $NON-NLS-1$
			this.mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
			invokeWithArgs(12, true);
		} finally {
			JalsaLioUtil.adjusting = false;
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
	}

	@Override
	public void onHover(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(2, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getRootEditor().getDocument();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			// This static flag stays true only while the node is moved and the edit is built. The
			// finally block clears it again on the early return or an exception.
			JalsaLioUtil.adjusting = true;
			BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
					selected, null, true);
			ISolidObject[] objs2 = jalsaLio.getDirectChild();
			command.addEdit(new ShapeSnapshot(this.mediator,
					objs2, 10, true));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					14, this, this.mediator));
			CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
			if (info != null) {
				info.beginUpdate(2);
			}

			LayoutRules.assignCellMasks(jalsaLio);
			int state = JalsaLioLayout2.moveDown(jalsaLio,
					filtered[0], this.mediator, command, this);
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}

			ISolidObject[] objs3 = this.mediator.getSelectedObjects();
			command.setAltObjects(objs3);

			LayoutRules.appendPendingUndo(command, info);
			refreshLayout(jalsaLio, this.mediator);

			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.end();
			JalsaLioUtil.adjusting = false;
			// A state of 0 keeps the caret offset across dispatchAdd. A saved offset of 0, or no
			// editor, means nothing is written back.
			if (state == 0) {
				// Keep the caret where it was across the refresh
				TextEditor textEditor = getEditingContext();
				if (textEditor == null) {
					textEditor = this.mediator.getWord();
				}
				long caretPos = textEditor == null ? 0L : textEditor.getCaret().getDot();
				dispatchAdd(jalsaLio, this.mediator);
				if (caretPos != 0)
					textEditor.getCaret().setPosition(caretPos);
			} else {
				dispatchAdd(jalsaLio, this.mediator);
			}
			this.mediator.getModel().fireUndoableEditUpdate(command,
					"重新排序"); // $NON-NLS-1$
			this.mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
			invokeWithArgs(12, true);
		} finally {
			JalsaLioUtil.adjusting = false;
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
	}

	@Override
	public void onFocusChanged(IShapeMediator mediator, JalsaLioShape jalsaLio,
			boolean flag) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] objs = jalsaLio.getSelectedObjects();
		// With no selected node, the smart art itself is the object of the edit.
		if (objs == null) {
			objs = new ISolidObject[] { jalsaLio };
		}
		CompoundEdit command = new BarcodeEditCommand(this.mediator, objs,
				objs, true);

		ISolidObject[] baseObjs = jalsaLio.getDirectChild();
		if (baseObjs != null) {
			command.addEdit(new ShapeSnapshot(this.mediator,
					baseObjs, 10, true));
		}
		command.addEdit(new ShapePropertyAction(jalsaLio,
				4, this, this.mediator));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));

		LayoutRules.assignCellMasks(jalsaLio);
		// Records the old direction (1 for left-to-right) and the new one taken from flag as
		// action 12.
		command.addEdit(new ShapePropertyAction(jalsaLio,
				jalsaLio.isLayoutFromLeftToRight() ? 1 : 0, flag ? 1 : 0,
				12));
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getRootEditor().getDocument();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			jalsaLio.setLayoutFromLeftToRight(flag);
			// Type 58 repositions the employee objects and type 110 mirrors them. Other types only
			// get the relayout below.
			if (jalsaLio.getJalsaLio_Type() == 58) {
				updateSiblingPositions(command, jalsaLio.getEmployeeObjects(), 0, 0);
			} else if (jalsaLio.getJalsaLio_Type() == 110) {
				LayoutRules.arrangeChildrenInOrder(jalsaLio, command, jalsaLio.getEmployeeObjects(), flag);
			}
			BinderImpl.layoutNodes(jalsaLio, 8, new JalsaLioLayoutHelper(jalsaLio), this.mediator, null);
			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					5, this, this.mediator));
			ConnectorPainter.applyDirection(jalsaLio, flag);

			// The static flag is set only around this dispatchAdd.
			initialized = true;
			dispatchAdd(jalsaLio, this.mediator);
			initialized = false;
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"从右到左"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
						baseObjs, true, 147));
		this.mediator.synchronizeState(mediator.getSelectedObjects());

		if (this.mediator.getView().isEditing()) {
			this.mediator.resetEditorBounds();
			AppContext2 ctx = this.mediator.getMainControl();
			// Clears the text selection of the edited node, but only in run mode 0 and only when
			// its data is JalsaLioData.
			if (ctx != null && ctx.getRunMode() == 0) {
				ISolidObject target = mediator.getEditObject();
				if (target != null && target.getDataByPointer() instanceof JalsaLioData) {
					((JalsaLioData) target.getDataByPointer()).setSelection(-1, -1);
				}
			}
		}
	}

	@Override
	public void onAdjust(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, int newType) {
		// Each selected object counts only if it belongs to this smart art. A node of type 4 is
		// taken as it is, any other node is replaced by its nearest type 4 leader, and nulls or
		// nodes with no such leader are dropped. Nothing is deduplicated, so two selected children
		// of one leader add that leader twice.
		if (selected == null || selected.length == 0)
			return;
		int matched = 0;
		java.util.ArrayList<ISolidObject> collected = null;
		for (int i = 0, n = selected.length; i < n; i++) {
			ISolidObject obj = selected[i];
			if (obj == null)
				continue;
			if (JalsaLioUtil.getOwnerJalsaLio(obj) == jalsaLio) {
				if (obj.getJalsaLio_NodeType() == 4) {
					if (collected == null) {
						collected = new java.util.ArrayList<ISolidObject>(n);
					}
					collected.add(obj);
					matched++;
				} else {
					// Climb to the nearest leader of node type 4
					Object leader = obj.getLeaderObject();
					while (leader != null
							&& ((ISolidObject) leader).getJalsaLio_NodeType() != 4) {
						leader = ((ISolidObject) leader).getLeaderObject();
					}
					if (leader != null) {
						if (collected == null) {
							collected = new java.util.ArrayList<ISolidObject>(n);
						}
						collected.add((ISolidObject) leader);
						matched++;
					}
				}
			}
		}
		// matched always equals collected.size(), so collected is non-null past this point and the
		// array below is filled exactly.
		if (matched == 0)
			return;
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] affected = collected.toArray(new ISolidObject[matched]);
		CompoundEdit command = new BarcodeEditCommand(this.mediator, affected,
				affected, true);
		command.addEdit(new ShapeSnapshot(this.mediator, affected,
				10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		LayoutRules.assignCellMasks(jalsaLio);
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getRootEditor().getDocument();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			// Every affected node gets the new layout type, and each change is recorded as action
			// 11 before it is set.
			for (ISolidObject obj : affected) {
				command.addEdit(new ShapePropertyAction(obj,
						jalsaLio.getJalsaLioLayoutType(), newType,
						11));
				obj.setJalsaLioLayoutType(newType);
			}
			// Relayout and connector style run after all types are set, so they see the final
			// types.
			BinderImpl.layoutNodes(jalsaLio, 8, new JalsaLioLayoutHelper(jalsaLio), this.mediator, null);
			ConnectorPainter.applyLayoutStyle(this.mediator, jalsaLio,
					ConnectorPainter.getLayoutStyle(jalsaLio), false);
			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));

			dispatchAdd(jalsaLio, this.mediator);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"组织结构图布局"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
						affected, true, 147));
		this.mediator.synchronizeState(affected);
	}

	protected boolean isApplicable(JalsaLioShape shape,
			ISolidObject member, BarcodeEditCommand command) {
		// Delegates to editNode with both layout and style applied.
		return editNode(shape, member, command, false, null, true, true);
	}

	protected boolean isApplicableWith(JalsaLioShape shape, ISolidObject member,
			BarcodeEditCommand command, boolean applyLayout, boolean applyStyle) {
		return editNode(shape, member, command, false, null, applyLayout, applyStyle);
	}

	/**
	 * 删除指定的智能图的节点。
	 * 
	 * @param shape 指定的智能图。
	 * @param nodesToRemove 要删除的节点。
	 * @param interaction 接收撤销编辑的对象。
	 * @param ignoreOppositePosition 为true且存在对立节点时，只更新节点样式而不删除。
	 * @param oppositeNode 对立位置的节点。
	 * @param reAnchor 删除后是否选中下一个节点。
	 * @param createObject 节点不足时是否补建占位节点。
	 * @return 如果处理了删除返回true，否则返回false。
	 */
	private boolean editNode(JalsaLioShape shape, ISolidObject nodesToRemove, BarcodeEditCommand interaction, boolean ignoreOppositePosition, ISolidObject oppositeNode, boolean reAnchor, boolean createObject) {
		// Null input changes nothing and reports false, as does a veto from the layout rules
		// below.
		if(shape==null || nodesToRemove==null) return false;
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		if (LayoutRules.preventsRemoval(mediator, nodesToRemove, helper, interaction))
			return false;
		int st = shape.getJalsaLio_Type();
		ISolidObject context = nodesToRemove.getLeaderObject();
		ISolidObject[] nodesA = context.getEmployeeObjects();
		int nodesALen = nodesA == null ? 0 : nodesA.length;
		// A parent without a child list is not handled.
		if (nodesALen < 1) return false;
		int[] employees = shape.getEmployee();
		int elen = employees == null ? 0 : employees.length;
		boolean hasO = oppositeNode != null;
		int leader = nodesToRemove.getLeader();
		boolean isCol = false;
		// The opposite node has two roles. If its column equals the node's leader, it is the
		// parent itself (isCol). If it shares the node's leader, it is a sibling. Otherwise it is
		// dropped. hasO and n_link are taken before the drop, so they still describe the argument
		// that was passed in.
		int n_link = hasO ? oppositeNode.getColumnNumber() : -1;
		if (oppositeNode != null) {
			if (leader == n_link) {
				isCol = true;
			} else if (leader != oppositeNode.getLeader()){
				oppositeNode = null;
			}
		}
		int column = nodesToRemove.getColumnNumber();
		int sColumn = shape.getColumnNumber();
		int layer = 0;
		//计算层级
		if (sColumn != leader) {
			ISolidObject pre = context;
			int pc = leader;
			while(pc != sColumn){
				pc = (pre = pre.getLeaderObject()).getColumnNumber();
				layer++;
			}
		}

		ISolidObject[] nodesO = nodesToRemove.getEmployeeObjects();//当前节点的子节点
		int nodesOLen = nodesO == null ? 0 : nodesO.length;//当前节点的子节点数量
		ISolidObject[] nodesO_order = JalsaLioUtil.filterNodes(nodesO);
		int nodesOLen_t = nodesO_order == null ? 0 : nodesO_order.length;//过滤后的子节点数量
		// The removal mode depends on the layout type and the layer. At the top level it uses the
		// filtered child count, and below that the sibling count.
		int choice = LayoutRules.getNodeWeight(st, layer == 0 ? nodesOLen_t : nodesALen, layer);
		// Type 110 always uses mode 1. With exactly 5 siblings it adds assists first and then
		// treats the node as childless, so later steps neither move nor delete its children.
		// nodesOLen_t is not reset.
		if(st == 110) {
			choice = 1;
			if (nodesALen == 5) {
				addAssistNodes(shape, interaction, shape.getCellObjectSheet(), mediator.getActiveMasterLibs(), nodesA, false);
				nodesO = null;
				nodesOLen = 0;
			}
		}
		// Mode 0 hands the whole removal to clearNodes.
		if (choice == 0) {
			LayoutRules.clearNodes(mediator, shape, new ISolidObject[]{nodesToRemove}, interaction, pendingState);
			return true;
		}

		int[] employeesO = context.getEmployee();
		// For mode 2, unfiltered children also count as a placeholder, as set below.
		boolean hasPlaceholder = nodesOLen_t > 0;

		if (choice == 1 || choice == 2) {
			if (choice == 2 && !hasPlaceholder && nodesOLen > 0) {
				hasPlaceholder = true;
			}
			//index是删除节点对应的状态中的位置
			int index = -1;
			// For a childless node below the top level, the entry in the shape's list is found
			// through its parent's column. Otherwise it is found through its own column. If
			// nothing matches, index stays -1.
			int searchColumn = layer != 0 && !hasPlaceholder? leader : column;
			for(int i = 0; i < elen; i++){
				if(searchColumn == employees[i]){
					index = i;
					break;
				}
			}
			// Childless node below the top level. It alone is handled here, and one placeholder
			// entry is dropped from the state's child list, searching from the end.
			boolean canProcess = layer != 0 && !hasPlaceholder;
			if (canProcess) {
				if(pendingState != null){
					pendingState.prepareEdit();
					JalsaLioNode removed = (JalsaLioNode)pendingState.getChildAt(index);
					for (int i = (removed == null ? 0 : removed.getChildCount()) - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) removed.getChildAt(i);
						if(sn.isPlaceholder()) {
							removed.remove(i);
							break;
						}
					}
				}

				// With an opposite node and ignoreOppositePosition set, the node stays and is only
				// restyled.
				boolean removeO = hasO && ignoreOppositePosition;
				if (!removeO) {
					if(choice == 1) {
						if (nodesALen > 1) {
							// Rebuilds the parent's list without this column. The array is sized
							// for exactly one match. A single child clears the list to null.
							int[] eN = new int[nodesALen - 1];
							int idx = 0;
							for (int i = 0; i < nodesALen; i++) {
								int idx2 = employeesO[i];
								if (idx2 != column) {
									eN[idx] = idx2;
									idx++;
								}
							}
							setEmployees(interaction, context, eN);
						} else {
							setEmployees(interaction, context, null);
						}
						interaction.addEdit(shape.removeObject(nodesToRemove, 0));
					} else {
						// Mode 2 keeps the shape. The content pointer change is recorded for undo
						// before the content is reset.
						interaction.addEdit(new DataPointerAction(nodesToRemove, true));
						detachData(nodesToRemove);
					}
				} else {
					applyRangeStyle(st, nodesToRemove, LayoutRules.findNodeIndex(shape, nodesToRemove), layer, 2);
				}
				if (reAnchor) {
					// Selects the shape's top-level entry at the position found above.
					ISolidObject next_target = (ISolidObject) shape.getCellObjectSheet().getCellObject(49, employees[index]);
					mediator.select(next_target, true, false, true);
				}
			} else {
				// Working copy of the parent's child ids. It is edited in place and written back
				// by setChildIndices.
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for(int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				// The first filtered child is a placeholder and there is no opposite node. Its
				// content is copied up into the removed node, and the node itself is not deleted.
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				//由于过程中有交换，故此在开始处理状态
				if(pendingState != null){
					// The state promotes a child only if the shapes do the same below: an opposite
					// node exists, there is no placeholder top, and this is not the single-child
					// mode-2 case.
					boolean promote = !hasTop && (nodesOLen_t != 1 || choice != 2) && hasO && nodesOLen_t > 0;
					collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
				}
				int eO = LayoutRules.findNodeIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
				} else if (oppositeNode == null && nodesOLen_t == 1 && choice == 2) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					interaction.addEdit(new DataPointerAction(nodesO_order[0], true));
					if (nodesO_order[0].isSelected()) {
						mediator.deSelect(nodesO_order[0]);
					}
					detachData(nodesO_order[0]);
					if (st == 6) {
						nodesToRemove.changeType(ShapeObjectUtils.mapShapeType(2, 4));
					}
					if (reAnchor && nodesToRemove != null && st == 29) {
						mediator.select(nodesToRemove, true);
					}
				} else if (nodesOLen_t == 0 && choice == 2 && layer == 0 && st == 98 && elen < 3 && index == elen - 1) {
					interaction.addEdit(new DataPointerAction(nodesToRemove, true));
					detachData(nodesToRemove);
					ISolidObject next_target = null;
					if (reAnchor) {
						int nxt = index < elen - 1 ? index + 1 : index - 1;
						if (nxt != -1) {
							next_target = nxt > index ? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
					}
					if (reAnchor && next_target != null) {
						mediator.select(next_target, true, false, true);
					}
				} else {
					ISolidObject next_target = null;
					if (oppositeNode != null && nodesOLen_t > 0) {
						// Some children were filtered out. Positions in nnodes mirror nodesO
						// because it is a clone of the removed node's list. Node-type 4 children
						// move under the opposite node and take the place of its matching type-4
						// child, which is deleted. The other children are deleted, and their slots
						// take the opposite node's existing ids. j walks the opposite node's
						// children in step with these swaps.
						if (nodesOLen != nodesOLen_t) {
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							int[] temp = oppositeNode.getEmployee();
							int[] nnodes = (int[]) nodesToRemove.getEmployee().clone();
							int j = 0;
							for (int i = 0; i < nodesOLen; i++) {
								if (nodesO[i].getJalsaLio_NodeType() == 4) {
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n_link);
									if (j < temp.length && nodesTemp[j].getJalsaLio_NodeType() == 4) {
										interaction.addEdit(shape.removeObject(nodesTemp[j], 0));
										j++;
									}
								} else {
									nnodes[i] = temp[j];
									j++;
									interaction.addEdit(shape.removeObject(nodesO[i], 0));
								}
							}
							setEmployees(interaction, oppositeNode, nnodes);
							if (st == 42) {
								interaction.addEdit(shape.shiftLayer(oppositeNode, true, 1));
							} else if (st != 9 && st != 10) {
								if (st == 12 || st == 122 || st == 131) {
									interaction.addEdit(shape.shiftLayer(nodesO[2], false, 1));
								}
							} else {
								interaction.addEdit(shape.shiftLayer(nodesO[0], false, 2));
							}
						} else {
							// Counts match, so every child moves under the opposite node. The
							// opposite node's own children are deleted, and it adopts the removed
							// node's child list. The removal has to come before setEmployees,
							// because afterwards getEmployeeObjects would return the moved
							// children.
							boolean moveFirst = st == 116 || st == 117 || st == 23 || st == 6 || st == 6 || st == 46;
							for (int i = 0; i < nodesOLen; i++) {
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
							if (nodesOLen > 0 && moveFirst) {
								interaction.addEdit(shape.shiftLayer(nodesO[0], false, 1));
							}
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							if (nodesTemp != null) {
								interaction.addEdit(shape.removeObjects(nodesTemp, 0));
							}
							setEmployees(interaction, oppositeNode, (int[]) nodesToRemove.getEmployee().clone());
						}
						// The removed column leaves the parent's list, and the opposite node
						// becomes the next selection.
						removeColumn(changedNodes, column);
						next_target = oppositeNode;
					} else if (nodesOLen_t > 0) {
						interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
						int n1 = nodesO_order[0].getColumnNumber();
						if (nodesOLen > 1) {
							int[] nnodes = new int[nodesOLen - 1];
							int nnlen = 0;
							for (int i = 0; i < nodesOLen; i++) {
								if (nodesO[i].getColumnNumber() != n1) {
									nnodes[nnlen] = nodesO[i].getColumnNumber();
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n1);
									nnlen++;
								}
							}
							nodesO_order[0].setEmployee(nnodes);
							if (shape.getJalsaLio_Type() == 5) {
								LayoutRules.changeShapeType(interaction, nodesToRemove, ShapeObjectUtils.mapShapeType(2, 4), true);
							}
						}
						nodesO_order[0].setLeader(sColumn);//新的顶级点，其上级是原点的上级。
						LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
						changedNodes.set(index, n1);
						applyRangeStyle(st, nodesO_order[0], eO, layer, 2);//替换原节点位置
						next_target = nodesO_order[0];
						// Assists move to the promoted child. A clone is stored so that the two
						// nodes never share one array.
						int[] asch = nodesToRemove.getAssist();
						if (asch != null) {
							ISolidObject[] assistO = nodesToRemove.getAssistObjects();
							for (int i = 0; i < asch.length; i++) {
								assistO[i].setLeader(n1);
							}
							nodesO_order[0].setAssist((int[]) asch.clone());
						}
						// Type 33 shifts the promoted child by the layer difference, so it takes
						// the removed node's stacking position.
						if (st == 33 && elen > 1) {
							int removedLayer = shape.getLayer(nodesToRemove);
							int newLayer = shape.getLayer(nodesO_order[0]);
							interaction.addEdit(shape.shiftLayer(nodesO_order[0], false, newLayer - removedLayer));
						}
					} else {
						// No child survives. Children and assists are deleted with the node, and
						// its column is dropped.
						if (nodesO != null) {
							interaction.addEdit(shape.removeObjects(nodesO, 0));
						}
						ISolidObject[] asch = nodesToRemove.getAssistObjects();
						if (asch != null) {
							interaction.addEdit(shape.removeObjects(asch, 0));
						}
						removeColumn(changedNodes, column);
						// Type 58 updates siblings at the top level. For type 54, removing the
						// last top-level entry gives the new last entry shape type 3.
						if (st == 58 && layer == 0) {
							updateSiblingPositions(interaction, nodesA, 1, index);
						} else if (st == 54 && layer == 0 && index > 0 && index == nodesALen - 1) {
							LayoutRules.changeShapeType(interaction, nodesA[index - 1], 3, true);
						}
					}
					// The node is removed only after its children and assists have been
					// re-parented or deleted.
					interaction.addEdit(shape.removeObject(nodesToRemove, 0));
					if (st == 98 && elen == 2) {
						DoorData sh = shape.getCellObjectSheet();
						int[] mp = mediator.getActiveMasterLibs();
						//新建一个占位顶级图形，以维持最少的结构。
						ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
						detachData(p_obj);
						insertNode(shape, p_obj, interaction);
						// The placeholder joins the shape's list and is written back by
						// setChildIndices below.
						changedNodes.add(p_obj.getColumnNumber());
						p_obj.setLeader(sColumn);
					}
					setChildIndices(shape, changedNodes, interaction);
					if (st == 62) {
						int[] assist = shape.getAssist();
						int assistLen = assist == null ? 0 : assist.length;
						int size = changedNodes.size();
						// Keeps 10 assists, plus a number that depends on the sibling count: size
						// 2 keeps 10, 3 keeps 12, 4 keeps 13, 5 keeps 15, 6 keeps 17, and 7 or
						// more keeps 18. For example, with 20 assists and size 4, keep is 13.
						// Entries 0..5 and the last seven (13..19) survive, and the loop below
						// deletes 6..12.
						int keep = 10 + (size < 3 ? 0 : size == 5 ? 5 : size >= 7 ? 8 : size < 5 ? size - 1 : 7);
						if (assistLen > keep) {
							// 保留前面的和最后7个辅助图形，删除中间多余的
							ISolidObject[] assistO = shape.getAssistObjects();
							int[] nassist = new int[keep];
							System.arraycopy(assist, 0, nassist, 0, keep - 7);
							System.arraycopy(assist, assist.length - 7, nassist, keep - 7, 7);
							// Index i-7 runs from keep-7 to assistLen-8, so only the middle block
							// is deleted. The first keep-7 entries and the last seven are never
							// touched.
							for (int i = keep; i < assistLen; i++) {
								interaction.addEdit(shape.removeObject(assistO[i - 7], 0));
							}
							shape.setAssist(nassist);
						}
					}
					// Fallback selection: the next sibling if there is one, or else the last
					// descendant of the previous one. For index 0 with a single entry, nothing is
					// selected.
					if (reAnchor && next_target == null) {
						int nxt = index < elen - 1 ? index + 1 : index - 1;
						if (nxt != -1) {
							next_target = nxt > index ? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
					}
					if (reAnchor && next_target != null) {
						mediator.select(next_target, true, false, true);
					}
				}
			}
			return true;
		} else if (choice == 6) {
			int index = -1;
			for (int i = 0; i < nodesALen; i++) {//找到节点在分组中的索引
				if (column == employeesO[i]) {
					index = i;
					break;
				}
			}
			ArrayList<Integer> changedNodes = new ArrayList<Integer>();
			for (int i = 0; i < nodesALen; i++) {
				changedNodes.add(employeesO[i]);
			}
			int count = 0;
			if (pendingState != null) {
				// The count is taken before the removal, so it includes the removed node.
				count = pendingState.getChildCount();
				pendingState.remove(index);
			} else {
				for (int i = 0; i < nodesALen; i++) {
					SolidContentInterface data = nodesA[i].getDataByPointer();
					if (data != null && data instanceof JalsaLioData) {
						count++;
					}
				}
			}
			// Minimum group size that the layout keeps. Groups with more than one node keep 4.
			// Type 105 steps up instead: more than 5 keeps 9, 3 to 5 keeps 4, 2 keeps 1, and
			// otherwise 0. Zero means the whole group is removed at once.
			int min = count > 1 ? 4 : 0;
			if (st == 105) {
				min = count > 5 ? 9 : count > 2 ? 4 : count > 1 ? 1 : 0;
			}
			// The count of removals is the threshold: every sibling is dropped from the list and
			// all are deleted together.
			if (min == 0) {
				for (int i = changedNodes.size() - 1; i >= 0; i--) {
					removeColumn(changedNodes, employeesO[i]);
				}
				interaction.addEdit(shape.removeObjects(nodesA, 0));
				setChildIndices(shape, changedNodes, interaction);
				return true;
			}
			// The last entry is never deleted here. Its content is reset instead, and the previous
			// entry is selected. The state entry was already removed above, so the state changes
			// on this path too.
			if(index == count - 1) {
				interaction.addEdit(new DataPointerAction(nodesToRemove, true));
				detachData(nodesToRemove);
				if (--index != -1) {
					mediator.select(nodesA[index], true, false, true);
				}
				return true;
			}

			removeColumn(changedNodes, column);
			interaction.addEdit(shape.removeObject(nodesToRemove, 0));
			// Dropping to the minimum or below adds a placeholder under the shape, so the group
			// keeps its size.
			if(count <= min) {//保持节点数量在阈值内
				DoorData sh = shape.getCellObjectSheet();
				int[] mp = mediator.getActiveMasterLibs();
				ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
				detachData(p_obj);
				insertNode(shape, p_obj, interaction);

				changedNodes.add(p_obj.getColumnNumber());
				p_obj.setLeader(sColumn);
			} else if(st == 105 && min > 0 && nodesALen - 1 > min && min < 9) {
				for(int j = nodesALen - 1; j > min; j--) {
					removeColumn(changedNodes, employeesO[j]);
					interaction.addEdit(shape.removeObject(nodesA[j], 0));
				}
			}
			setChildIndices(shape, changedNodes, interaction);
			if (reAnchor) {//选择下一个
				// nodesA still holds the removed node, so index+1 is the entry that followed it.
				// Going backwards selects the last descendant of the previous entry.
				int next = index < count - 1 ? index + 1 : index -1;
				if(next != -1) {
					ISolidObject next_target = next > index ? nodesA[next] : findLastDescendant(nodesA[next]);
					mediator.select(next_target, true, false, true);
					return true;
				}
			}
			return true;
		} else if (choice == 5) {
			int index = -1;
			int searchColumn = layer != 0 && !hasPlaceholder ? leader : column;
			for (int i = 0; i < elen; i++) {
				if (searchColumn == employees[i]) {
					index = i;
					break;
				}
			}
			// Childless nested node. Unless only restyled, it clears the parent's entire child
			// list and selects the parent.
			if (layer != 0 && !hasPlaceholder) {
				if (pendingState != null) {
					JalsaLioNode snrc = (JalsaLioNode)pendingState.getChildAt(index);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.isPlaceholder()) {
							snrc.remove(i);
							break;
						}
					}
				}
				boolean removeO = hasO && ignoreOppositePosition;
				if (removeO) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.findNodeIndex(shape, nodesToRemove), layer, 2);
					return true;
				}
				setEmployees(interaction, context, null);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor) {
					mediator.select(context, true, false, true);
				}
				return true;
			}
			ArrayList<Integer> changedNodes = new ArrayList<Integer>();
			for (int i = 0; i < nodesALen; i++) {
				changedNodes.add(employeesO[i]);
			}
			boolean hasTop = false;
			if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
				hasTop = true;
			}
			if(pendingState != null){
				boolean promote = hasO && nodesOLen_t > 0;
				collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
			}
			int eO = LayoutRules.findNodeIndex(shape, nodesToRemove);
			if (hasTop) {
				pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
				applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
				return true;
			}
			// Filtered sibling count. It sets the minimum below and bounds the next-sibling
			// choice.
			ISolidObject[] cells = JalsaLioUtil.filterNodes(nodesA);
			int count = cells == null ? 0 : cells.length;
			ISolidObject next_target = null;
			if (oppositeNode != null && nodesOLen_t > 0) {
				for (int i = 0; i < nodesOLen; i++) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
					nodesO[i].setLeader(n_link);
				}
				setEmployees(interaction, oppositeNode, (int[]) nodesToRemove.getEmployee().clone());
				removeColumn(changedNodes, column);
				next_target = oppositeNode;
			} else if (nodesOLen_t > 0) {
				interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
				int n1 = nodesO_order[0].getColumnNumber();
				nodesO_order[0].setLeader(sColumn);
				LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
				changedNodes.set(index, n1);
				applyRangeStyle(st, nodesO_order[0], eO, layer, 2);
				next_target = nodesO_order[0];
			} else {
				removeColumn(changedNodes, column);
				if ((count > 1 ? 4 : 0) == 0) {
					for (int i = changedNodes.size(); i > 0; i--) {
						removeColumn(changedNodes, employeesO[i]);
						interaction.addEdit(shape.removeObject(nodesA[i], 0));
					}
				}
			}
			interaction.addEdit(shape.removeObject(nodesToRemove, 0));
			int min = count > 1 ? 4 : 0;
			// Too few entries after removal. A placeholder is added under the same parent and
			// shifted 2 layers.
			if (changedNodes.size() < min) {
				DoorData sh = shape.getCellObjectSheet();
				int[] mp = mediator.getActiveMasterLibs();
				//新建一个占位图形，以维持最少的结构。
				ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
				detachData(p_obj);
				insertNode(shape, p_obj, interaction);

				changedNodes.add(p_obj.getColumnNumber());
				p_obj.setLeader(leader);
				interaction.addEdit(shape.shiftLayer(p_obj, false, 2));
			}
			int size = changedNodes.size();
			int[] employees1 = new int[size];
			for(int i = 0; i < size; i++) {
				employees1[i] = changedNodes.get(i);
			}
			setEmployees(interaction, context, employees1);
			// Type 86 always picks the adjacent sibling, even when a target is already set.
			if (reAnchor && (next_target == null || st == 86) && size > 0) {
				int nxt = index < count - 1 ? index + 1: index -1;
				if(nxt != -1) {
					next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
				}
			}
			if (reAnchor && next_target != null) {
				mediator.select(next_target, true, false, true);
			}
			return true;
		} else if (choice == 7) {
			int index = -1;
			for (int i = 0; i < nodesALen; i++) {
				if (column == employeesO[i]) {
					index = i;
					break;
				}
			}
			boolean bb = layer != 0 && !hasPlaceholder;
			if (bb) {
				int nodeIds = -1;
				if(pendingState != null){
					// nodeIds is the sibling count in the state before removal. Without a state
					// entry, it falls back to counting data-backed siblings.
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					if(snrc != null) {
						JalsaLioNode parent = (JalsaLioNode)snrc.getParent();
						nodeIds = parent.getChildCount();
						parent.remove(parent.getIndex(snrc));
					}
				}
				if(nodeIds == -1){
					nodeIds = 0;
					for (int i = 0; i < nodesALen; i++) {
						SolidContentInterface sci = nodesA[i] == null? null : nodesA[i].getDataByPointer();
						if(sci != null && sci instanceof JalsaLioData) nodeIds++;
					}
				}
				boolean removeO = hasO && ignoreOppositePosition;
				if (removeO) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.findNodeIndex(shape, nodesToRemove), layer, 2);
					return true;
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				// Groups of 4 or fewer keep 4 slots, so the last slot can take a new placeholder
				// below. Larger groups just lose one entry. For example, 4 siblings leave 3 kept
				// plus 1 placeholder. The loop assumes the column appears exactly once.
				int[] nEmployees = new int[nodeIds <= 4 ? 4 : nodesALen - 1];
				int ccc = 0;
				for (int i = 0; i < nodesALen; i++) {
					int idx2 = employeesO[i];
					if (idx2 != column) {
						nEmployees[ccc] = idx2;
						ccc++;
					}
				}
				// The next target is chosen before the placeholder is inserted, so it is always an
				// existing sibling.
				ISolidObject next_target = null;
				if(reAnchor) {//选择下一个
					int nxt = index < nodeIds - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				// The placeholder is inserted at the parent's layer and fills the last slot of the
				// list.
				if (createObject && nodeIds <= 4) {//保持不小于4
					int stl = shape.getLayer(context);
					DoorData sh = shape.getCellObjectSheet();
					int[] mp = mediator.getActiveMasterLibs();
					ISolidObject temp = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
					detachData(temp);
					addNodeAt(shape, temp, stl, interaction);
					nEmployees[nEmployees.length - 1] = temp.getColumnNumber();
					temp.setLeader(leader);
				}
				setEmployees(interaction, context, nEmployees);
				if (reAnchor && next_target == null) {
					next_target = context;
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				if(pendingState != null){
					boolean promote = hasO && nodesOLen_t > 0;
					collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				boolean oppositeynodeA = oppositeNode != null && nodesOLen_t > 0;
				if (oppositeynodeA ) {
					for(int i = 0; i < nodesOLen; i++){
						interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
						nodesO[i].setLeader(n_link);
					}
					// The opposite node is shifted by the number of arriving children before its
					// own children are deleted.
					interaction.addEdit(shape.shiftLayer(oppositeNode, true, nodesOLen));
					interaction.addEdit(shape.removeObjects(oppositeNode.getEmployeeObjects(), 0));
					setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0){
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int[] nnodes = new int[nodesOLen - 1];
					int nnlen = 0;
					for(int i = 0; i < nodesOLen; i++){
						int n2 = nodesO[i].getColumnNumber();
						if(n2 != n1) {
							nnodes[nnlen] = nodesO[i].getColumnNumber();
							interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
							nodesO[i].setLeader(n1);
							nnlen++;
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					nodesO_order[0].setLeader(leader);//新的顶级点，其上级是原点的上级。
					LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					// The promoted child is shifted one layer per adopted sibling.
					interaction.addEdit(shape.shiftLayer(nodesO_order[0], true, nodesOLen - 1));
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO,0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				updateShapeLayout(shape, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if(st == 47) {
			int index = -1;
			// Index is the position in the parent's list, used for both the state and the shape
			// lists.
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				if(pendingState != null){
					boolean promote = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.findNodeIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer, 2);
					return true;
				}
				if(oppositeNode != null && nodesOLen_t > 0) {
					if (!isCol) {
						for(int i = 0; i < nodesOLen; i++){
							interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
							nodesO[i].setLeader(n_link);
						}
						setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					} else if (nodesOLen > 0) {
						// The opposite node is the parent itself. The first child's text decides
						// whether it becomes one node or several.
						ClipItem[] items = JalsaLioEditor.splitTextItems(nodesO[0], mediator, 0, -1L);
						int itemCount = items == null ? 0 : items.length;
						if (itemCount != 1) {
							DoorData sh = shape.getCellObjectSheet();
							int[] mp = mediator.getActiveMasterLibs();
							int sl = shape.getLayer(nodesO[0]);
							//按文本项拆分为多个节点
							for (int i = itemCount - 1; i >= 0; i--) {
								ISolidObject temp = new ShapeObject(sh, 7, nodesO[0].getShapeType(), mp, mediator, 0);
								addNodeAt(shape, temp, sl, interaction);
								ISolidObject dblin = new ShapeObject(sh, 1, 3, mp, mediator, 0);
								placeNode(shape, dblin, sl, interaction, 7);
								int ncol = temp.getColumnNumber();
								temp.setAssist(new int[]{dblin.getColumnNumber()});
								dblin.setLeader(ncol);
								temp.setLeader(n_link);
								// Prepending puts the lifted nodes before the parent's existing
								// children. The removed column is dropped from the list
								// afterwards.
								changedNodes.add(0, ncol);
								replaceWithClipItem(st, temp, items[i], layer, true);
							}
							interaction.addEdit(shape.removeObject(nodesO[0], 0));
						} else {
							nodesO[0].setLeader(n_link);
							changedNodes.add(0, nodesO[0].getColumnNumber());
							applyRangeStyle(st, nodesO[0], eO, layer, 2);
						}
					}
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
					// Assists of the removed node are deleted with it.
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					boolean keepChildren = layer == 0;
					int[] childIds = keepChildren ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					// At the top level the grandchildren are kept at the front of the list. For
					// example, 1 grandchild and 3 children give 1 + 3 - 1 = 3 entries. If that
					// grandchild's text splits into 3 items, the list grows to 5: the items fill
					// 0..2 and the siblings fill 3..4.
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if (c_l > 0) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						ClipItem[] items = JalsaLioEditor.splitTextItems(nodesTemp[0], mediator, 0, -1L);
						int itemCount = items == null ? 0 : items.length;
						if (itemCount != 1) {
							nnodes = new int[nnodes.length + itemCount - 1];
							DoorData sh = shape.getCellObjectSheet();
							int[] mp = mediator.getActiveMasterLibs();
							int olc = nodesO_order[0].getColumnNumber();
							int sl = shape.getLayer(nodesTemp[0]);
							// Fills nnodes[0..itemCount-1] with the new nodes in text order, each
							// under the promoted child. The original grandchild is deleted once
							// every item has its node.
							for (int i = itemCount - 1; i >= 0; i--) {
								ISolidObject temp = new ShapeObject(sh, 7, nodesTemp[0].getShapeType(), mp, mediator, 0);
								addNodeAt(shape, temp, sl, interaction);
								ISolidObject dblin = new ShapeObject(sh, 1, 3, mp, mediator, 0);
								placeNode(shape, dblin, sl, interaction, 7);
								nnodes[i] = temp.getColumnNumber();
								temp.setAssist(new int[]{dblin.getColumnNumber()});
								dblin.setLeader(nnodes[i]);
								temp.setLeader(olc);
								replaceWithClipItem(st, temp, items[i], layer, true);
							}
							interaction.addEdit(shape.removeObject(nodesTemp[0], 0));
							c_l = itemCount;
						} else {
							System.arraycopy(childIds, 0, nnodes, 0, c_l);
						}
					}
					if (nodesOLen > 1) {
						int nnlen = 0;
						for(int i = 0; i < nodesOLen; i++){
							if(nodesO[i].getColumnNumber() != n1) {
								nnodes[nnlen + c_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					// Below the top level, the promoted child's own children are deleted, not
					// merged.
					if (!keepChildren) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						if (nodesTemp != null) {
							interaction.addEdit(shape.removeObjects(nodesTemp, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					// The promoted child's own assists are replaced by those of the removed node.
					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					int[] assist = nodesToRemove.getAssist();
					if (assist != null) {
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for (int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);

				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						// Removes the state child matching the removed column, searching from the
						// end.
						if (sn.getColumn() == column) {
							snrc.remove(i);
							break;
						}
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					// Type 30 at the top level: when the last entry goes, the new last entry gets
					// shape type 1.
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.changeShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
				ISolidObject[] asch = nodesToRemove.getAssistObjects();
				if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				// Selects a neighbour of the parent within the grandparent's list. Going
				// backwards, it selects that neighbour's last descendant.
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if(st == 99) {
			int index = -1;
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				if(pendingState != null){
					boolean promote = oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				boolean oppositeynodeA = oppositeNode != null && nodesOLen_t > 0;
				if(oppositeynodeA) {
					for(int i = 0; i < nodesOLen; i++){
						interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
						nodesO[i].setLeader(n_link);
					}
					setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());

					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int[] nnodes = nodesOLen - 1 == 0 ? null : new int[nodesOLen - 1];
					int nnlen = 0;
					if (nodesOLen > 1) {
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								nnodes[nnlen] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if (asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
					nodesO_order[0].setLeader(leader);
					LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					int[] assist = nodesToRemove.getAssist();
					if(assist != null){
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for(int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
						// The promoted child is shifted by one layer per inherited assist.
						interaction.addEdit(shape.shiftLayer(nodesO_order[0], false, assist.length));
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumn() == column) {
							snrc.remove(i);
							break;
						}
					}
					// At the top level the state node itself is removed from the root as well.
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.changeShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
				ISolidObject[] asch = nodesToRemove.getAssistObjects();
				if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if (choice == 4) {
			// Types 91 and 90 link connectors to the new parent's first assist, not to the parent
			// itself.
			boolean isA = st == 91 || st == 90;
			int index = -1;
			int searchColumn = !LayoutRules.isFlatLayout(st) && !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			// Layout types 88 to 97 are passed on to the connector lookup.
			boolean canVN = st >= 88 && st <= 97;
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}

				if(pendingState != null){
					boolean promoteo = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promoteo);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.findNodeIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
					return true;
				}
				boolean localRelPosition = oppositeNode != null && nodesOLen_t > 0;
				if(localRelPosition) {
					if (isCol) {
						if (nodesOLen > 0) {
							ISolidObject next_o = isA ? oppositeNode.getAssistObjects()[0] : oppositeNode;
							// The opposite node is the parent. Going from last to first while
							// prepending keeps the children in their original order at the front
							// of its list.
							for(int i = nodesOLen - 1; i >= 0; i--){
								// Each moving child's connector is re-attached to its new parent
								// before it is re-parented.
								ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.setNodeLinks(p_obj, next_o, null, interaction, true);
								}
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
								changedNodes.add(0, nodesO[i].getColumnNumber());
							}
						}
					} else {
						if (nodesOLen > 0) {
							ISolidObject next_o = isA ? oppositeNode.getAssistObjects()[0] : oppositeNode;
							for(int i = 0; i < nodesOLen; i++){
								ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.setNodeLinks(p_obj, next_o, null, interaction, true);
								}
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
						}
						setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					}
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				}else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					// When the removed node sits at layer minOC-1 or deeper, the promoted child
					// cannot keep children of its own, and they are deleted below. For example,
					// with minOC 3, layer 2 drops them and layer 1 keeps them. -1 means no limit.
					int minOC = LayoutRules.computeNodeSlotCount(st, false, eO, layer);
					boolean replaceNode = !(minOC != -1 && layer >= minOC - 1);
					int[] childIds = replaceNode ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					// The promoted child's own children go first, followed by its former siblings.
					// With 2 grandchildren and 3 children, the list has 2 + 3 - 1 = 4 entries. An
					// empty result is stored as null, not as a zero-length array.
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if(c_l > 0) System.arraycopy(childIds, 0, nnodes, 0, c_l);
					if (nodesOLen > 1) {
						ISolidObject next_o = isA ? nodesO_order[0].getAssistObjects()[0] : nodesO_order[0];
						int nnlen = 0;
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.setNodeLinks(p_obj, next_o, null, interaction, true);
								}
								nnodes[nnlen + c_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					if (!replaceNode) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						if (nodesTemp != null) {
							interaction.addEdit(shape.removeObjects(nodesTemp, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO_order[0], canVN, isA);
					if(p_obj != null){
						// At the top level there is no parent to link to, so the connector is
						// detached.
						if(layer == 0) {
							LayoutRules.detachConnector(shape, p_obj, interaction);
						} else {
							LayoutRules.setNodeLinks(p_obj, !isA ? context : context.getAssistObjects()[0], null, interaction, true);
						}
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
					// A top-level promoted child becomes node type 4 if it was 3, and type 1
					// otherwise.
					if(layer == 0) {
						int nt = nodesO_order[0].getNodeType();
						nodesO_order[0].setNodeType(nt == 3 ? 4 : 1);
					}
					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
				} else {
					removeColumn(changedNodes, column);
				}
				// Connectors and related shapes go before the node itself.
				removeRelatedObjects(shape, interaction, nodesToRemove, canVN, isA);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumn() == column) {
							snrc.remove(i);
							break;
						}
					}
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.changeShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				removeRelatedObjects(shape, interaction, nodesToRemove, canVN, isA);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else{
			int index = -1;
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				if(pendingState != null){
					boolean promote = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.findNodeIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.createClipItem(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
					return true;
				}
				// Set when assists move to the promoted child, so that they are not deleted with
				// the removed node.
				boolean needSpace = false;
				if(oppositeNode != null && nodesOLen_t > 0) {
					if (!isCol) {
						if(nodesOLen != nodesOLen_t) {
							int[] temp = oppositeNode.getEmployee();
							int[] nnodes = (int[])nodesToRemove.getEmployee().clone();
							int j = 0;
							for(int i = 0; i < nodesOLen; i++){
								if(nodesO[i].getJalsaLio_NodeType() == 4) {
									ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO[i], false, false);
									if(p_obj != null){
										LayoutRules.setNodeLinks(p_obj, oppositeNode, null, interaction, true);
									}
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n_link);
								} else {
									nnodes[i] = temp[j];
									j++;
									interaction.addEdit(shape.removeObject(nodesO[i], 0));
								}
							}
							setEmployees(interaction, oppositeNode, nnodes);
						} else {
							for(int i = 0; i < nodesOLen; i++){
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							if(nodesTemp != null) {
								interaction.addEdit(shape.removeObjects(nodesTemp, 0));
							}
							// Type 11 shifts the opposite node by the number of children it
							// receives.
							if(st == 11){
								interaction.addEdit(shape.shiftLayer(oppositeNode, true, nodesOLen));
							}
							setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
						}
					} else if (nodesOLen > 0) {
						for (int i = nodesOLen - 1; i >= 0; i--) {
							nodesO[i].setLeader(n_link);
							changedNodes.add(0, nodesO[i].getColumnNumber());
						}
					}

					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int minOC = LayoutRules.computeNodeSlotCount(st, false, eO, layer);
					boolean replaceNode = !(minOC != -1 && layer >= minOC - 1);
					int[] childIds = replaceNode ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if(c_l > 0) System.arraycopy(childIds, 0, nnodes, 0, c_l);
					int n_t_l = c_l;
					int p = 0;
					if (nodesOLen > 1) {
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO[i], false, false);
								if(p_obj != null){
									LayoutRules.setNodeLinks(p_obj, nodesO_order[0], null, interaction, true);
								}
								nnodes[p + n_t_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								p++;
							}
						}
					}
					if(!replaceNode){
						ISolidObject[] asch = nodesO_order[0].getEmployeeObjects();
						if(asch != null){
							interaction.addEdit(shape.removeObjects(asch, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);

					ISolidObject p_obj = JalsaLioLayout2.findChildByTarget(shape, nodesO_order[0], false, false);
					if(p_obj != null){
						if(st != 34 && layer != 0) {
							LayoutRules.setNodeLinks(p_obj, context, null, interaction, true);
						} else {
							LayoutRules.detachConnector(shape, p_obj, interaction);
						}
					}

					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.changeShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];

					// Type 11 shifts the promoted child once per adopted sibling.
					if(st == 11 && nodesOLen_t - 1 > 0){
						interaction.addEdit(shape.shiftLayer(nodesO_order[0], true, nodesOLen_t - 1));
					}

					int[] assist = nodesToRemove.getAssist();
					if(assist != null){
						needSpace = true;
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for(int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				// The removed node's own connector is detached before the node goes.
				ISolidObject sibiling = JalsaLioLayout2.findChildByTarget(shape, nodesToRemove, false, false);
				if(sibiling != null){
					LayoutRules.detachConnector(shape, sibiling, interaction);
				}

				if(!needSpace){
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						// Type 4 below the top level moves the opposite node's first assist to the
						// layer of the deleted assist.
						if(st == 4 && layer > 0) {
							ISolidObject[] asch2 = oppositeNode.getAssistObjects();
							interaction.addEdit(shape.shiftLayer(asch2[0], true, shape.getLayer(asch[0]) - shape.getLayer(asch2[0])));
						}
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
				}

				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumn() == column) {
							snrc.remove(i);
							break;
						}
					}
					// The state is updated before the ignore-opposite check, so it changes on both
					// paths.
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				// With an opposite node and ignoreOppositePosition set, only the style changes. No
				// shape is removed.
				boolean canProcess = hasO && ignoreOppositePosition;
				if(canProcess) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.findNodeIndex(shape, nodesToRemove), layer, 2);
				} else{
					if(nodesALen > 1){
						int[] eN = new int[nodesALen - 1];
						int idx = 0;
						for(int i = 0; i < nodesALen; i++){
							int idx2 = employeesO[i];
							if(idx2 != column){
								eN[idx] = idx2;
								idx++;
							}
						}
						int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
						if(nxt != -1) {
							next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
						if(st == 30 && layer == 0 && index == nodesALen - 1){
							LayoutRules.changeShapeType(interaction,nodesA[index - 1], 1, true);
						}
						setEmployees(interaction, context, eN);
					} else {
						setEmployees(interaction, context, null);
						next_target = context;
					}
					ISolidObject sibiling = JalsaLioLayout2.findChildByTarget(shape, nodesToRemove, false, false);
					if(sibiling != null){
						LayoutRules.detachConnector(shape, sibiling, interaction);
					}
					if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
					interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				}
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		}
	}

    /**
     * Removes the tree node matched to the object first, then its assist objects, then its duty
     * object. Each removal is recorded in the edit so undo restores all three.
     */
    private void removeRelatedObjects(JalsaLioShape jalsaLio, BarcodeEditCommand edit, ISolidObject object, boolean rightPiped, boolean removeSelected) {
        LayoutRules.removeNode(jalsaLio, JalsaLioLayout2.findChildByTarget(jalsaLio, object, rightPiped, removeSelected), edit);
        ISolidObject[] objects = object.getAssistObjects();
        if (objects != null) {
            edit.addEdit(jalsaLio.removeObjects(objects, 0));
        }
        // The parameter is reused from here on, so the tree lookup above must stay before this
        // line.
        object = object.getDutyObject();
        if (object != null) {
            edit.addEdit(jalsaLio.removeObject(object, 0));
        }
    }

    /**
     * Recursively adds shapes and nodes below a parent shape.
     *
     * @param jalsaLio     the JalsaLio diagram
     * @param parent       the parent shape
     * @param depth        the depth at which the nodes will be added
     * @param childCount   the number of child nodes
     * @param edit         the edit action to add the undoable actions to
     * @param shapeType    the data passed to each new shape
     * @param columns      the column numbers passed to each new shape
     * @param treeNode     the tree node corresponding to the parent shape
     * @param textApplier  the shape text applier
     */
    protected void buildChildNodes(JalsaLioShape jalsaLio, ISolidObject parent, int depth,
                                   int childCount, CompoundEdit edit, DoorData shapeType,
                                   int[] columns, JalsaLioNode treeNode, JalsaLioEditor textApplier) {
        // Read once before the loop. Every new child gets the same leader.
        int parentColumn = parent.getColumnNumber();
        int[] childColumns = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            // Each child gets its own link object, created just before the child and passed to
            // setNodeLinks with it.
            ISolidObject assistant = new ShapeObject(shapeType, 1, 34, columns, mediator, 0);
            addTypedNode(jalsaLio, assistant, edit, 8);
            assistant.setNodeType(2);
            ISolidObject nextChild = new ShapeObject(shapeType, 7, parent.getShapeType(), columns, mediator, 0);
            addNode(jalsaLio, nextChild, edit);
            childColumns[i] = nextChild.getColumnNumber();
            nextChild.setLeader(parentColumn);
            nextChild.setNodeType(2);
            LayoutRules.setNodeLinks(assistant, parent, nextChild, edit, false);
            LayoutRules.applyChildConnectors(nextChild, 1, depth);
            int childTreeChildren = 0;
            JalsaLioNode childNode = null;
            // Without a tree node the children get no text source and no deeper levels. With one,
            // it must have at least childCount children, or getChildAt(i) fails.
            if (treeNode != null) {
                childNode = (JalsaLioNode) treeNode.getChildAt(i);
                childTreeChildren = childNode.getChildCount();
            }
            textApplier.applyTextChange(nextChild, childNode, false, jalsaLio.getJalsaLio_Type(), 0);
            if (childTreeChildren > 0) {
                buildChildNodes(jalsaLio, nextChild, depth + 1, childTreeChildren, edit,
                        shapeType, columns, childNode, textApplier);
            }
        }
        // childColumns holds only the children made by this call, in loop order.
        setEmployees(null, parent, childColumns);
    }

    protected void applyLayoutRecursive(JalsaLioShape jalsaLio, BarcodeEditCommand edit, ShapeObject parent,
                                        int depth, JalsaLioEditor object, int jalsaLioType, DoorData shapeType, int[] columns) {
        // Only flipped shapes are rebuilt. Child 0 of the tree reuses the parent shape itself, and
        // every other child gets a freshly inserted shape.
        if (parent.isFlipped()) {
            Object leftmostChild = null;
            JalsaLioRoot tree = object.createNodeTree(jalsaLioType, (JalsaLioData) parent.getDataByPointer(), depth);

            // Walks from the last child down to index 1. Index 0 is handled below.
            for (int i = tree.getChildCount() - 1; i >= 1; i--) {
                JalsaLioNode child = (JalsaLioNode) tree.getChildAt(i);
                int childChildren = child.getChildCount();
                processObject(jalsaLio, parent, false, edit, 3);
                // Relies on processObject leaving the new shape as the first selected object.
                ISolidObject temp = jalsaLio.getSelectedObjects()[0];
                buildChildNodes(jalsaLio, temp, depth + 1, childChildren, edit, shapeType, columns, child, object);
                object.applyTextChange(temp, child, false, jalsaLioType, 0);
            }

            JalsaLioNode firstChild = (JalsaLioNode) tree.getChildAt(0);
            // A missing first child means no sub-nodes, but it is still passed on as the text
            // source.
            int firstChildChildren = firstChild == null ? 0 : firstChild.getChildCount();
            if (firstChildChildren > 0) {
                buildChildNodes(jalsaLio, parent, depth + 1, firstChildChildren, edit, shapeType, columns, firstChild, object);
            }

            object.applyTextChange(parent, firstChild, false, jalsaLioType, 0);
            // Cleared after the rebuild so a later call does not rebuild this shape again.
            parent.setFlipped(false);
        }

        // Employees are read after the rebuild, so the recursion also visits the shapes built
        // above.
        int employeeCount = parent.getEmployeeCount();
        ISolidObject[] sorted = employeeCount == 0 ? null : parent.getEmployeeObjects();
        for (int i = 0; i < employeeCount; i++) {
            applyLayoutRecursive(jalsaLio, edit, (ShapeObject) sorted[i], depth + 1, object, jalsaLioType, shapeType, columns);
        }
    }

    private void collapseNode(JalsaLioNode node, int index, int childCount, boolean downward) {
        if (node != null) {
            JalsaLioNode parent = (JalsaLioNode) node.getParent();
            JalsaLioNode secondItem = null;
            // Never moves more children than the node has. For example, childCount 5 with 3
            // children moves 3.
            int removed = Math.min(childCount, node.getChildCount());
            if (!downward && removed > 0) {
                secondItem = (JalsaLioNode) node.getChildAt(0);
                // Inserting at index 0 from the highest index down keeps the order and leaves
                // lower indices unshifted. With removed = 3, child 2 is inserted and then child 1,
                // giving [child1, child2, existing children of child0].
                if (removed > 1) {
                    //Move others directly to that one
                    for (int j = removed - 1; j >= 1; j--) {
                        secondItem.insert((JalsaLioNode) node.getChildAt(j), 0);
                    }
                }
            }
            if (downward) {
                JalsaLioNode prevSibling = (JalsaLioNode) node.getPreviousSibling();
                if (prevSibling != null) {
                    // Reading index 0 every time relies on add detaching the child from node.
                    // Without a previous sibling, the children go away with the node.
                    for (int j = 0; j < removed; j++) {
                        prevSibling.add((JalsaLioNode) node.getChildAt(0));
                    }
                }
            }
            // index must be the node's position in its parent. The first child then takes over
            // that slot.
            parent.remove(index); // remove from the tree node
            if (secondItem != null) {
                parent.insert(secondItem, index);
            }
        }
    }

    protected void appendSpecialObjects(JalsaLioShape jalsaLio, CompoundEdit edit, ISolidObject object, int objectCount) {
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        // The sign picks the direction and the magnitude the distance. Other diagram types are
        // left untouched.
        int absoluteCount = Math.abs(objectCount);
        switch (jalsaLioType) {
            case 11:
            case 30:
            case 68:
                edit.addEdit(jalsaLio.shiftObject(object, objectCount > 0, absoluteCount));
                break;
        }
    }

    /**
     * Updates the shape types of the siblings' first employees after one sibling was
     * inserted or removed.
     *
     * @param edit       the edit action to add undoable edits to
     * @param siblings   the objects representing the siblings of the changed object
     * @param actionType the kind of change (0, 2 or another value)
     * @param index      the index of the changed object
     */
    private void updateSiblingPositions(CompoundEdit edit, ISolidObject[] siblings, int actionType, int index) {
        int siblingCount = siblings == null ? 0 : siblings.length;
        if (siblingCount < 1) {
            return;
        }

        // Type 2 lays out siblingCount + 1 positions. Type 0 relays all siblings. Any other type
        // lays out siblingCount - 1. Every sibling touched must have at least one employee.
        if (actionType == 2) {
            if (index != siblingCount) {
                // For example, siblingCount 3 and index 1 update siblings[1] and siblings[2] with
                // positions 2 and 3 of 4.
                for (int i = index + 1;i <= siblingCount;i++) {
                    int layerCode = LayoutRules.computeAlternateLayerCode(i, siblingCount + 1);
                    ISolidObject employee1 = siblings[i -1].getEmployeeObjects()[0];
                    LayoutRules.changeShapeType(edit, employee1, layerCode, true);
                }
            } else {
                int layerCode = LayoutRules.computeAlternateLayerCode(index - 1, siblingCount + 1);
                ISolidObject employee1 = siblings[index - 1].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        } else if (actionType == 0) {
            for (int i = 0;i < siblingCount;i++) {
                int layerCode = LayoutRules.computeAlternateLayerCode(i, siblingCount);
                ISolidObject employee1 = siblings[i].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        } else {
            if (index != siblingCount - 1) {
                for (int i = index + 1; i < siblingCount; i++) {
                    int layerCode = LayoutRules.computeAlternateLayerCode(i - 1, siblingCount - 1);
                    ISolidObject employee = siblings[i].getEmployeeObjects()[0];
                    LayoutRules.changeShapeType(edit, employee, layerCode, true);
                }
            } else if (index > 0) {
                int layerCode = LayoutRules.computeAlternateLayerCode(index - 1, siblingCount - 1);
                ISolidObject employee1 = siblings[index -1].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        }
    }

    private ISolidObject findLastDescendant(ISolidObject parent) {
        ISolidObject[] objects = JalsaLioLayout2.filterJalsaLioNodes(parent.getEmployeeObjects());
        // Follows the last node employee at each level and returns the deepest one reached.
        if (objects == null || objects.length <= 0) {
            return parent;
        } else {
            return findLastDescendant(objects[objects.length - 1]);
        }
    }

    /**
     * Sets the employee columns of a shape, or clears them when no columns are given.
     * @param _target the shape whose employees will be modified
     * @param columns the column numbers of the new employees
     * @param edit the edit action to push undoable actions to
     */
    private void setChildIndices(ISolidObject _target, ArrayList columns, CompoundEdit edit) {
        // Convert the column list into the employee array.
        int count = columns == null ? 0 : columns.size();
        if (count > 0) {
            int[] indices = new int[count];
            for (int i = 0;i < count;i++) {
                // Every element must be an Integer. A null element fails on unboxing.
                indices[i] = (Integer) columns.get(i);
            }
            // Recorded before the change so undo can restore the previous employees.
            edit.addEdit(new ShapeTypeSwapAction(_target));
            _target.setEmployee(indices);
        } else {
            // Assist objects are collected only for non-JalsaLio targets or diagram type 29. They
            // are removed from the diagram only when the target is a JalsaLioShape.
            boolean excludeAux = !(_target instanceof JalsaLioShape)
                    || ((JalsaLioShape) _target).getJalsaLio_Type() == 29;
            ISolidObject[] objects = excludeAux ? _target.getAssistObjects() : null;
            if (objects != null && objects.length > 0) {
                // remove all the auxiliary shapes.
                if (_target instanceof JalsaLioShape) {
                    edit.addEdit(((JalsaLioShape) _target).removeObjects(objects, 0));
                }
                setEmployeesAndAssists(edit, _target, null, null);
            } else {
                setEmployees(edit, _target, null);
            }
        }
    }

    /**
     * Moves the given objects within the diagram, recording undoable edits.
     *
     * @param parent    the diagram
     * @param siblings  the objects checked against the moved ones
     * @param employees the moved objects
     * @param edit      the edit action to add undoable edits to
     */
    private void relocateObjects(JalsaLioShape parent, ISolidObject[] siblings,
                                 ISolidObject[] employees, BarcodeEditCommand edit) {
        if (parent == null || employees == null || employees.length == 0) {
            return;
        }
        int jalsaLioType = parent.getJalsaLio_Type();

        boolean contentModelAffected = LayoutRules.isPlaceholderType(jalsaLioType);
        // Property actions 14 and 15 bracket every edit recorded in between.
        edit.addEdit(new ShapePropertyAction(parent, 14, this, mediator));

        {
            JalsaLioEditor helper = parent.getOrCreateHelper(mediator);
            pendingState = helper.getSecondaryTree();
            // The working tree is rebuilt only when the helper already had one.
            if (pendingState != null) {
                helper.rebuildSecondaryTree();
            }
            LayoutRules.assignCellMasks(parent);

            boolean handled = canMoveWithin(mediator, parent, siblings, edit, employees);

            if (handled) {
                handled = handleSpecialSwap(parent, siblings, edit, employees);
                // If handleSpecialSwap returns false, the per-object path below runs instead of
                // removeSelectedNodes.
                contentModelAffected = false;
            }

            if (!handled) {
                if (contentModelAffected) {
                    LayoutRules.removeSelectedNodes(mediator, parent, employees, edit, pendingState);
                } else {
                    // Several objects are first expanded through gatherEmployeeObjects. A single
                    // object is processed directly.
                    if (employees.length != 1) {
                        ISolidObject[] objects = LayoutRules.gatherEmployeeObjects(employees, parent);
                        for (ISolidObject _object : objects) {
                            isApplicable(parent, _object, edit);
                        }
                    } else {
                        isApplicable(parent, employees[0], edit);
                    }
                }
            }

            LayoutRules.adjustJalsaLioNodes(parent, edit, mediator, this);
            refreshEmployees(parent, edit, mediator, this, false);
            applyNodeTypes(parent);

            refreshLayout(parent, mediator);

            if (pendingState != null) {
                pendingState.clearIfEmpty();
            }
        }
        edit.addEdit(new ShapePropertyAction(parent, 15, this, mediator));
        dispatchAdd(parent, mediator);
    }

    private boolean handleSpecialSwap(JalsaLioShape parent, ISolidObject[] winning, BarcodeEditCommand edit, ISolidObject[] losing) {
        ISolidObject[] objects = JalsaLioLayout2.excludeSameColumn(parent, winning);
        if (objects == null) {
            return false;
        }
        int jalsaLioType = parent.getJalsaLio_Type();
        // Type 98 keeps exactly the first two first-level employees, so the diagram must have at
        // least two.
        if (jalsaLioType == 98) {
            // Keep the two first-level objects and remove all others.
            ISolidObject[] oneLevels = parent.getEmployeeObjects();
            int length = objects.length;
            // With two or fewer objects nothing is removed, but both kept employees are still
            // reset.
            if (length > 2) {
                ArrayList tempList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    if (objects[i] != oneLevels[0] && oneLevels[1] != objects[i])
                        tempList.add(objects[i]);
                }
                ISolidObject[] removed = (ISolidObject[]) tempList.toArray(new ISolidObject[tempList.size()]);
                edit.addEdit(parent.removeObjects(removed, 0));
            }
            // The data pointers are recorded before their employee columns are cleared.
            edit.addEdit(new DataPointerAction(oneLevels[0], true));
            edit.addEdit(new DataPointerAction(oneLevels[1], true));

            setEmployees(edit, oneLevels[0], null);
            setEmployees(edit, oneLevels[1], null);

            refreshNode(oneLevels[0]);
            refreshNode(oneLevels[1]);

            // The diagram's employees become just the two kept objects, in their existing order.
            setEmployees(edit, parent, new int[]{oneLevels[0].getColumnNumber(), oneLevels[1].getColumnNumber()});
        } else {
            edit.addEdit(parent.removeObjects(objects, 0));
            setChildIndices(parent, null, edit);
        }
        return true;
    }

    /**
     * Returns whether every object of node type 4 among the given objects is one of the employees.
     *
     * @param mediator  the shape's mediator
     * @param diagram   the diagram's shape object
     * @param columns   the objects to check
     * @param edit      the current edit action
     * @param employees the objects whose column numbers are accepted
     * @return whether no object of node type 4 lies outside the employees
     */
    private boolean canMoveWithin(IShapeMediator mediator, JalsaLioShape diagram, ISolidObject[] columns, CompoundEdit edit, ISolidObject[] employees) {
        int selectedCount = employees == null ? 0 : employees.length;
        // An empty selection never counts as movable. columns must be non-null.
        if (selectedCount == 0) {
            return false;
        }
        int[] sColumnNumbers = new int[selectedCount];
        for (int i = 0; i < selectedCount; i++) {
            sColumnNumbers[i] = employees[i].getColumnNumber();
        }
        // Only node type 4 objects are checked. Any other type never blocks the move.
        int workLength = columns.length;
        for (int i = 0; i < workLength; i++) {
            if (columns[i].getJalsaLio_NodeType() == 4) {
                if (!containsColumn(columns[i].getColumnNumber(), sColumnNumbers)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean containsColumn(int column, int[] columns) {
        for (int columnNumber : columns) {
            if (column == columnNumber) {
                return true;
            }
        }
        return false;
    }

    private void removeColumn(ArrayList columns, int columnNumber) {
        int length = columns.size();
        for (int i = 0; i < length; i++) {
            // The comparison is numeric because the other side is an int. Only the first match is
            // removed, and the break avoids indexing past the shrunk list.
            if ((Integer) columns.get(i) == columnNumber) {
                columns.remove(i);
                break;
            }
        }
    }

    protected boolean processObject(JalsaLioShape parent, ISolidObject object, boolean dslClick, BarcodeEditCommand edit, int mode) {
        return insertNode(parent, object, dslClick, edit, mode, null);
    }

    // ========= insertNode ========================================================================

    protected boolean insertNode(JalsaLioShape shape, ISolidObject object, boolean atFront,
                                 BarcodeEditCommand edit, int insertMode, ISolidObject template) {
        // Adds one node next to object, or next to a branch of the shape when object is the shape
        // itself, and records the changes in edit. It returns false only when the layout rule
        // rejects the position. Column numbers serve as node ids throughout: leader and employee
        // lists hold them.
        int type = shape.getJalsaLio_Type();
        int rootCol = shape.getColumnNumber();
        int leaderCol = object.getLeader();
        int ownCol = object.getColumnNumber();

        if (ownCol == rootCol) {
            // Inserting on the root itself: pick the branch the new node goes next to
            ISolidObject[] layers = JalsaLioLayout2.filterJalsaLioNodes(shape.getEmployeeObjects());
            if (atFront) {
                object = layers[0];
            } else if (type == 86) {
                // first empty branch among the first four
                int scanLimit = Math.min(4, layers.length);
                // If none of the first four branches is empty, object stays the shape itself, and
                // ownCol below becomes rootCol.
                for (int i = 0; i < scanLimit; i++) {
                    if (layers[i].getEmployeeCount() == 0) {
                        object = layers[i];
                        break;
                    }
                }
            } else if (type == 36) {
                object = layers[0];
            } else {
                // By default the new node goes next to the last branch. The filtered branch list
                // must not be empty on any of these paths.
                object = layers[layers.length - 1];
            }
            // After a branch is chosen, the shape is that branch's leader.
            leaderCol = rootCol;
            ownCol = object.getColumnNumber();
        }
        // insertMode 1 and 3 keep the style of the object. They also make types 9 and 10 clone the
        // object's first child, and let type 110 retype the new node.
        boolean dirKeepCol = insertMode == 1 || insertMode == 3;
        int level = 0;
        ISolidObject leaderObj = object.getLeaderObject();

        // Walk up to the root, counting the levels
        ISolidObject prevLeader = null;
        if (rootCol != leaderCol) {
            int curCol = leaderCol;
            ISolidObject cur = leaderObj;
            // level counts the steps from the object's leader up to the root, and prevLeader ends
            // as the ancestor just below the root. For root, A, B, object: cur starts at B, then A
            // (level 1), then root (level 2), leaving prevLeader as A. Every leader chain must
            // reach the root.
            while (curCol != rootCol) {
                prevLeader = cur;
                cur = cur.getLeaderObject();
                curCol = cur.getColumnNumber();
                level++;
            }
        }

        ISolidObject[] employeeObjects = leaderObj.getEmployeeObjects();
        ISolidObject[] siblings = JalsaLioLayout2.filterJalsaLioNodes(employeeObjects);
        // count holds only the filtered nodes, while childCount holds every employee id, so the
        // two can differ.
        int count = siblings == null ? 0 : siblings.length;
        int leaderIdx = -1;
        // leaderIdx stays -1 if the object is not among the filtered siblings.
        for (int i = 0; i < count; i++) {
            if (ownCol == siblings[i].getColumnNumber()) {
                leaderIdx = i;
                break;
            }
        }

        int[] employeeIds = leaderObj.getEmployee();
        int childCount = employeeIds == null ? 0 : employeeIds.length;
        int topIndex = leaderIdx;
        int[] topEmployee = shape.getEmployee();
        int topCount = topEmployee.length;
        // topIndex is the place of the top-level branch in the shape's employee list. At level 0
        // there is no such ancestor, and it stays equal to the object's index.
        if (prevLeader != null) {
            for (int i = 0; i < topCount; i++) {
                if (prevLeader.getColumnNumber() == topEmployee[i]) {
                    topIndex = i;
                    break;
                }
            }
        }
        // The layout rule check sees the object's own index, before leaderIdx becomes the
        // insertion position. insertMode 2 skips it, and so does a top-level insert with
        // insertMode 1 or 3. Returning false here leaves the diagram and edit untouched, because
        // nothing has been created yet.
        if (insertMode != 2 && (level != 0 || !dirKeepCol)
                && !LeaderResolver.isAllowedByTypeRule(type, level, leaderIdx, count, topIndex, topCount, 1)) {
            return false;
        }
        // leaderIdx becomes the insertion position. In front, the new node takes the object's
        // index; otherwise it goes right after it. Object at index 2 gives 2 or 3.
        if (!atFront) {
            leaderIdx++;
        }

        DoorData sheet = shape.getCellObjectSheet();
        int[] masterLibs = mediator.getActiveMasterLibs();

        // The style source is the explicit template if one is given, else the object itself for
        // insertMode 1 or 3, else none. With no source, each case builds a fresh ShapeObject. The
        // clone is made once and used by at most one case below.
        ISolidObject styleTemplate = template != null ? template : dirKeepCol ? object : null;
        ISolidObject clone = styleTemplate != null
                ? (ISolidObject) ((ShapeObject) styleTemplate)
                .clone(styleTemplate.getCellObjectSheet(), styleTemplate.getCellObjectSheet(), 536870912, false) : null;
        if (clone != null) {
            // The clone keeps only geometry and style here; its attributes are cleared before it
            // is placed.
            JalsaLioLayout2.clearAllAttrs(clone);
        }

        // The new list is always one longer than the leader's current ids. Only type 105 below may
        // replace it with a list of another size.
        int[] newArr = new int[employeeIds.length + 1];
        // The child type is chosen for the list length after the insert, not before it.
        int layoutType = JalsaLioLayoutHelper.getChildShapeType(type, leaderIdx, level, newArr.length);
        // Every case that places the clone also retypes it to layoutType, because the template's
        // type belongs to the template's position.
        boolean templateShape = clone != null;

        // Layouts with a fixed number of slots: fill an empty slot instead of growing
        if (type == 113 || type == 115 || type == 105 || type == 98 && level == 0
                || type == 114 && level == 1) {
            // limit is the slot count and is never below the current child count: 2 for type 98
            // and 4 for the rest. For type 105 it steps with the child count: 1 child gives 1, 3
            // give 4, 6 give 9 and 12 give 12.
            int limit = Math.max(childCount, type == 98 ? 2 : 4);
            if (type == 105) {
                limit = Math.max(childCount, childCount > 4 ? 9 : childCount > 1 ? 4 : 1);
            }
            // A free slot exists while there are fewer filtered nodes than slots.
            // employeeObjects[count] is taken as that free slot, so the filtered nodes must come
            // first in the employee list.
            if (count < limit) {
                ISolidObject slotNode = employeeObjects[count];
                // When inserting before the end, the ids from leaderIdx up to count move one place
                // right over the slot, and the ids after the slot stay put. For example, ids [a,
                // b, c, S] with count 3 and leaderIdx 1 become [a, new, b, c].
                if (count > leaderIdx) {
                    int[] slots = new int[limit];
                    int shift = count - leaderIdx;
                    System.arraycopy(employeeIds, 0, slots, 0, leaderIdx);
                    System.arraycopy(employeeIds, count + 1, slots, count + 1, employeeIds.length - count - 1);
                    System.arraycopy(employeeIds, leaderIdx, slots, leaderIdx + 1, shift);
                    slotNode = templateShape ? clone
                            : new ShapeObject(sheet, 7, employeeObjects[count].getShapeType(), masterLibs, mediator,
                            0);
                    // The new node goes shift layers below the slot, in front of the nodes it now
                    // precedes, and it takes over the slot's leader.
                    addNodeAt(shape, slotNode, shape.getLayer(employeeObjects[count]) - shift, edit);
                    slots[leaderIdx] = slotNode.getColumnNumber();
                    slotNode.setLeader(employeeObjects[count].getLeader());
                    if (templateShape) {
                        slotNode.changeType(layoutType);
                        slotNode.setShapeTypeSM(layoutType);
                    }
                    finishClone(shape, edit, clone);
                    setEmployees(edit, leaderObj, slots);
                    // The slot object is removed only after the leader's id list has been
                    // rewritten without it.
                    edit.addEdit(shape.removeObject(employeeObjects[count], 0));
                    mediator.select(slotNode, true, false, false);
                } else {
                    // Appending into the first free slot reuses the slot object itself, so only a
                    // text edit is started on it.
                    beginTextEdit(slotNode, edit, false);
                }
                applyJalsaLioChange(type, slotNode, count, level);
                return true;
            }
        }
        // Type 121 also grows the shape's assist list. A new assist goes in at leaderIdx, with
        // leaderIdx + 1 sub-objects under it; leaderIdx 2 gives 3. There is no return here, so
        // case 121 in the switch below still adds the main node. The assist list must already hold
        // an entry at leaderIdx.
        if (type == 121 && (leaderIdx < 4 || leaderIdx == 4 && atFront)) {
            int subCount = leaderIdx + 1;
            ISolidObject[] assists = shape.getAssistObjects();
            int assistCount = assists == null ? 0 : assists.length;
            int[] oldAssist = shape.getAssist();
            int[] newAssist = new int[assistCount + 1];
            System.arraycopy(oldAssist, 0, newAssist, 0, leaderIdx);
            System.arraycopy(oldAssist, leaderIdx, newAssist, subCount, assistCount - leaderIdx);
            int assistLayer = shape.getLayer(assists[leaderIdx]);
            ISolidObject assistNode = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
            placeNode(shape, assistNode, assistLayer, edit, 5);
            assistNode.setLeader(rootCol);
            newAssist[leaderIdx] = assistNode.getColumnNumber();
            int[] subIds = new int[subCount];
            for (int i = 0; i < subCount; i++) {
                ISolidObject sub = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, sub, assistLayer + 1 + i, edit, 7);
                subIds[i] = sub.getColumnNumber();
                sub.setLeader(newAssist[leaderIdx]);
            }
            setEmployees(edit, assistNode, subIds);
            linkLeaderToChildren(edit, shape, newAssist);
        }

        int layer = shape.getLayer(object);
        // -1 marks an append after the last top-level child. Every offset below keeps -1 as -1
        // instead of shifting it, so the placement helpers always receive the marker unchanged.
        int insertLayer = level == 0 && leaderIdx >= childCount ? -1 : layer;
        // employeeCount is how far some cases step back over the children of the node at
        // insertLayer, so the new node's own children land before that node's children.
        int employeeCount = object.getEmployeeCount();
        // Types 56 and 80 keep the layer of the object itself. For the others, inserting after the
        // object but not at the end takes the layer and child count of the sibling now at
        // leaderIdx. A nested append goes one layer below the object.
        if (type != 56 && type != 80) {
            if (leaderIdx != childCount && !atFront) {
                insertLayer = shape.getLayer(employeeObjects[leaderIdx]);
                employeeCount = employeeObjects[leaderIdx].getEmployeeCount();
            } else if (level > 0 && !atFront) {
                insertLayer = layer + 1;
            }
        }
        // At the top level the changed index is the insertion position. Deeper down it is the
        // index of the top-level branch that holds the object.
        int changeIndex = level == 0 ? leaderIdx : topIndex;
        // This opens a gap at leaderIdx in the new id list: [a, b, c] with leaderIdx 1 becomes [a,
        // _, b, c]. The gap is filled with the new node's column number.
        System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
        System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx);
        // Fixed-format layouts add a single node with no children and return here, so the refresh
        // at the end of the method is never run for them.
        if (BinderImpl.isFixedFormat(type, level, topIndex)) {
            boolean reversed = type == 93 || type == 97;
            if (reversed) {
                // For types 93 and 97, an insert in front moves one layer further, and an appended
                // -1 becomes layer 0.
                insertLayer = atFront ? insertLayer + 1 : insertLayer == -1 ? 0 : insertLayer;
            } else if (level > 0 && leaderIdx == childCount && type == 30) {
                insertLayer = layer + 1;
            }
            ISolidObject newObj = templateShape ? clone
                    : new ShapeObject(sheet, 7, object.getShapeTypeSM(), masterLibs, mediator, 0);
            addNodeAt(shape, newObj, insertLayer, edit);
            newArr[leaderIdx] = newObj.getColumnNumber();
            newObj.setLeader(leaderCol);
            if (reversed) {
                newObj.setNodeType(1);
            }
            if (templateShape) {
                newObj.changeType(layoutType);
                newObj.setShapeTypeSM(layoutType);
            }
            // This clears any employee list the node may have brought from a cloned template.
            newObj.setEmployee(null);
            setEmployees(edit, leaderObj, newArr);
            applyJalsaLioChange(type, newObj, changeIndex, level);
            selectAndEdit(newObj, false);
            return true;
        }

        ISolidObject childNode = null;
        ISolidObject linkNode = null;
        switch (type) {
            case 1:
            case 5:
            case 15:
            case 23:
            case 27:
            case 28:
            case 32:
            case 36:
            case 43:
            case 44:
            case 45:
            case 49:
            case 50:
            case 51:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 98:
            case 101:
            case 106:
            case 111:
            case 112:
            case 113:
            case 115: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                    // bake the template's flips into the geometry
                    if (object.isHorizontalFlip()) {
                        ShapeTransforms.flipAboutCenter(node, true, false);
                    }
                    if (object.isVerticalFlip()) {
                        ShapeTransforms.flipAboutCenter(node, false, true);
                    }
                    node.setHorizontalFlip(false);
                    node.setVerticalFlip(false);
                }
                setEmployees(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // When type 50 gets a new first node, the position rules are applied again for the
                // shifted order.
                if (leaderIdx == 0 && atFront && type == 50) {
                    JalsaLioLayout2.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 2:
            case 31:
            case 48:
            case 74:
            case 75:
            case 79:
            case 102:
            case 104: {
                // Type 75 uses child layout 8, types 31 and 104 use 7, and all others use 6.
                int childLayout = type == 75 ? 8
                        : type != 31 && type != 103 && type != 104 ? 6 : 7;
                // The child's shape type is looked up one level below the new node.
                int childType = JalsaLioLayoutHelper.getParentShapeType(type, leaderIdx, level + 1, 0, newArr.length);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                // The one child sits right below the node and becomes its only employee.
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, childLayout);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                if (leaderIdx == 0 && atFront && type == 104) {
                    JalsaLioLayout2.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 3:
            case 16:
            case 33:
            case 58:
            case 63:
            case 71:
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129: {
                int childLayout = type != 63 && type != 71 ? type == 33 ? 6 : 5 : 7;
                // In these layouts the child sits one layer before its node, and the node goes
                // right after the child.
                int childLayer = insertLayer == -1 ? -1 : insertLayer - 1;
                // A top-level append for type 33 places the child right after the object instead.
                if (level == 0 && leaderIdx >= childCount && type == 33) {
                    childLayer = layer + 1;
                }
                ISolidObject child;
                if (type == 58) {
                    int childType = BinderImpl.computeAlternateLayerCode(leaderIdx, newArr.length);
                    child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                    placeNode(shape, child, childLayer, edit, 7);
                } else {
                    int childType = JalsaLioLayoutHelper.getParentShapeType(type, leaderIdx, 1, 0, newArr.length);
                    child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                    placeNode(shape, child, childLayer, edit, childLayout);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, childLayer == -1 ? -1 : childLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // Type 58 re-links the employees instead and skips the position rules below.
                if (type == 58) {
                    updateSiblingPositions(edit, employeeObjects, 2, leaderIdx);
                    break;
                }
                if (leaderIdx == 0 && atFront && (type == 71 || type == 118)) {
                    JalsaLioLayout2.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 4: {
                ISolidObject assist = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level an insert in front goes before the object. Otherwise it
                    // goes two layers past the last leaf of the object's subtree, with the node
                    // right after its assist.
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 2;
                    placeNode(shape, assist, at, edit, 7);
                    addNodeAt(shape, node, at + 1, edit);
                } else {
                    ISolidObject[] assistObjects = object.getAssistObjects();
                    // For a nested insert after an object that has assists, the node goes after
                    // its first assist. Without assists it takes the object's layer.
                    int at = !atFront && assistObjects != null ? shape.getLayer(assistObjects[0]) + 1 : layer;
                    addNodeAt(shape, node, at, edit);
                    placeNode(shape, assist, at + 1, edit, 7);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                assist.setLeader(newArr[leaderIdx]);
                node.setLeader(leaderCol);
                finishClone(shape, edit, clone);
                node.setAssist(new int[]{assist.getColumnNumber()});
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 6:
            case 7:
            case 11:
            case 24:
            case 26:
            case 46: {
                int childType = JalsaLioLayoutHelper.getChildShapeType(type, 0, 1, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 7, childType, masterLibs, mediator, 0);
                detachData(child);
                if (type != 24 && type != 7) {
                    int childLayer = type == 11 ? layer + 1 : insertLayer == -1 ? -1 : insertLayer - 1;
                    addNodeAt(shape, child, childLayer, edit);
                    addNodeAt(shape, node, childLayer == -1 ? -1 : childLayer + 1, edit);
                } else {
                    addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                    addNodeAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 8: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level two assists go first and the node follows them at at + 2. A
                    // nested node instead gets a single employee child.
                    int at = atFront ? layer - 2 : findLeafLayer(shape, object) + 1;
                    ISolidObject[] assists = new ISolidObject[2];
                    int[] assistIds = new int[2];
                    for (int i = 0; i < 2; i++) {
                        assists[i] = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                        placeNode(shape, assists[i], at + i, edit, 7);
                        assistIds[i] = assists[i].getColumnNumber();
                    }
                    addNodeAt(shape, node, at + 2, edit);
                    finishClone(shape, edit, clone);
                    node.setAssist(assistIds);
                    newArr[leaderIdx] = node.getColumnNumber();
                    for (int i = 0; i < 2; i++) {
                        assists[i].setLeader(newArr[leaderIdx]);
                    }
                } else {
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                    ISolidObject child = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                    placeNode(shape, child, at, edit, 7);
                    addNodeAt(shape, node, at + 1, edit);
                    node.setEmployee(new int[]{child.getColumnNumber()});
                    newArr[leaderIdx] = node.getColumnNumber();
                    child.setLeader(newArr[leaderIdx]);
                }
                node.setLeader(leaderCol);
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 9: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                ISolidObject child;
                if (dirKeepCol) {
                    // The object must have at least one employee here, because its first one is
                    // cloned as the child.
                    ISolidObject source = object.getEmployeeObjects()[0];
                    child = (ISolidObject) ((ShapeObject) source)
                            .clone(source.getCellObjectSheet(), source.getCellObjectSheet(), 536870912, false);
                } else {
                    child = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                }
                addNodeAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                detachData(child);
                ISolidObject extra = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer + 2);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 10: {
                ISolidObject child;
                if (dirKeepCol) {
                    ISolidObject source = object.getEmployeeObjects()[0];
                    child = (ISolidObject) ((ShapeObject) source)
                            .clone(source.getCellObjectSheet(), source.getCellObjectSheet(), 536870912, false);
                } else {
                    child = new ShapeObject(sheet, 7, 721, masterLibs, mediator, 0);
                }
                addNodeAt(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit);
                detachData(child);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                ISolidObject extra = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer + 1);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 12: {
                int[] childIds = new int[2];
                int[] childTypes = {3, 710};
                ShapeObject[] children = new ShapeObject[2];
                for (int i = 0; i < 2; i++) {
                    children[i] = new ShapeObject(sheet, 1, childTypes[i], masterLibs, mediator, 0);
                    // Both children step back over the children of the node at insertLayer, and
                    // the new node follows them at offset 2.
                    placeNode(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i,
                            edit, 7);
                    childIds[i] = children[i].getColumnNumber();
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 0; i < 2; i++) {
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 13: {
                int[] childIds = new int[2];
                int[] childTypes = {710, 709};
                ShapeObject[] children = new ShapeObject[2];
                for (int i = 0; i < 2; i++) {
                    children[i] = new ShapeObject(sheet, 1, childTypes[i], masterLibs, mediator, 0);
                    placeNode(shape, children[i], insertLayer == -1 ? -1 : insertLayer - 2 + i, edit, 7);
                    childIds[i] = children[i].getColumnNumber();
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 0; i < 2; i++) {
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 14: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 2, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 1, 127, masterLibs, mediator, 0);
                // Type 14 always appends, whatever the position, and refreshLayout then recomputes
                // the layout.
                addNode(shape, node, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                addTypedNode(shape, child, edit, 7);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                BinderImpl.refreshLayout(shape, edit);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 127:
            case 128: {
                // Types 17 and 21 use child type 3; the others reuse the node's type.
                int childType = type != 21 && type != 17 ? layoutType : 3;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 5);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                // After an append the layers are rearranged, because the new objects went to the
                // end.
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 2);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 22:
            case 57: {
                boolean pictureChild = type == 22;
                int at = insertLayer == -1 ? -1 : atFront ? insertLayer - 1 : insertLayer;
                // Only level 1 nodes get a child. Type 22 builds it through createObjectAt, and
                // type 57 uses shape type 13.
                if (level == 1) {
                    if (pictureChild) {
                        childNode = createKindNode(shape, edit, sheet, masterLibs, leaderIdx, at);
                    } else {
                        childNode = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                        placeNode(shape, childNode, at, edit, 7);
                    }
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 2, masterLibs, mediator, 0);
                addNodeAt(shape, node, at == -1 ? -1 : at + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                if (level == 1) {
                    childNode.setLeader(newArr[leaderIdx]);
                    setEmployees(null, node, new int[]{childNode.getColumnNumber()});
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 25: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                int[] childIds = new int[7];
                for (int i = 0; i < 7; i++) {
                    ISolidObject child = new ShapeObject(sheet, 1, 55, masterLibs, mediator, 0);
                    placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1 + i, edit, 7);
                    child.setLeader(newArr[leaderIdx]);
                    childIds[i] = child.getColumnNumber();
                }
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 29:
            case 85: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployees(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                // Type 29 at the top level also gets one reset child of the same type, one layer
                // below the node.
                if (type == 29 && level == 0) {
                    ISolidObject child = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    detachData(child);
                    addNodeAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                    child.setLeader(newArr[leaderIdx]);
                    setEmployees(edit, node, new int[]{child.getColumnNumber()});
                }
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 1);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 30: {
                int ownEmployees = object.getEmployeeCount();
                // An insert after the object goes one layer before it, and an insert in front goes
                // past the object and all its employees.
                int at = !atFront ? layer - 1 : layer + ownEmployees + 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, leaderIdx == newArr.length - 1 ? 1 : 79, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployees(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // When the node is appended last, the node that was last before is switched to 79
                // to match.
                if (leaderIdx == newArr.length - 1) {
                    LayoutRules.changeShapeType(edit, employeeObjects[leaderIdx - 1], 79, true);
                }
                break;
            }
            case 34:
            case 83:
            case 84:
            case 87:
            case 107: {
                int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                if (level != 0) {
                    // Nested nodes get a connector first. Type 84 uses 13, 107 uses 66, 34 uses 34
                    // and the rest use 20. at then moves past the connector, so the node follows
                    // it.
                    int connectorType = type == 84 ? 13 : type == 107 ? 66 : type == 34 ? 34 : 20;
                    linkNode = new ShapeObject(sheet, 1, connectorType, masterLibs, mediator, 0);
                    placeNode(shape, linkNode, at, edit, 8);
                    at++;
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                if (linkNode != null) {
                    // The connector runs from the leader to the new node. For type 83 both
                    // arrowheads are turned off.
                    LayoutRules.setNodeLinks(linkNode, leaderObj, node, edit, false);
                    if (type == 83) {
                        PresetShape line = (PresetShape) linkNode.getShapeByPointer();
                        line.setBeginArrowStyle(0);
                        line.setEndArrowStyle(0);
                        line.setEndArrowSize(7);
                    }
                }
                finishClone(shape, edit, clone);
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 35: {
                ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level an assist and a link object both go in before the node, and
                    // the node comes at at + 2 and lists both as assists.
                    int at = atFront ? layer - 2 : findLeafLayer(shape, object) + 2;
                    placeNode(shape, assist, at, edit, 7);
                    linkNode = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    placeNode(shape, linkNode, at, edit, 7);
                    addNodeAt(shape, node, at + 2, edit);
                    node.setAssist(new int[]{assist.getColumnNumber(), linkNode.getColumnNumber()});
                } else {
                    int at = atFront ? layer : findLeafLayer(shape, object) + 2;
                    placeNode(shape, assist, at, edit, 7);
                    addNodeAt(shape, node, at, edit);
                    node.setAssist(new int[]{assist.getColumnNumber()});
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                assist.setLeader(newArr[leaderIdx]);
                if (linkNode != null) {
                    linkNode.setLeader(newArr[leaderIdx]);
                }
                setEmployees(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 37:
            case 55:
            case 59:
            case 65:
            case 66:
            case 67: {
                // Type 65 uses child type 5; the others use 13.
                int childType = type == 65 ? 5 : 13;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 38: {
                ISolidObject first = new ShapeObject(sheet, 1, 714, masterLibs, mediator, 0);
                placeNode(shape, first, insertLayer == -1 ? -1 : insertLayer - 1, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                first.setLeader(newArr[leaderIdx]);
                ISolidObject second = new ShapeObject(sheet, 1, 5, masterLibs, mediator, 0);
                placeNode(shape, second, insertLayer == -1 ? -1 : insertLayer + 1, edit, 7);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{first.getColumnNumber(), second.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 39:
            case 61: {
                boolean arrowChild = type == 39;
                int childType = arrowChild ? 740 : 1;
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit, arrowChild ? 7 : 6);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 40: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                ISolidObject child = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                detachData(child);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                ISolidObject extra = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                placeNode(shape, extra, insertLayer == -1 ? -1 : insertLayer + 2, edit, 7);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 41: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 1, layoutType, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit, 5);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                ISolidObject extra = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                placeNode(shape, extra, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 42: {
                ISolidObject first = new ShapeObject(sheet, 1, 741, masterLibs, mediator, 0);
                placeNode(shape, first, insertLayer == -1 ? -1 : insertLayer - 2, edit, 7);
                ISolidObject second = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, second, insertLayer == -1 ? -1 : insertLayer - 1, edit);
                detachData(second);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{first.getColumnNumber(), second.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 47: {
                // At level 2 a paragraph is inserted instead of a node; the break still reaches
                // the final refresh.
                if (level == 2) {
                    insertParagraph(type, object, edit, -1, topIndex, level - 1);
                    break;
                }
                int at = insertLayer;
                if (insertLayer != -1) {
                    if (level == 0) {
                        at = atFront ? layer - 1 : insertLayer - 1;
                    } else {
                        // A nested append goes after the children of the node at insertLayer;
                        // other inserts go one layer before.
                        at = atFront ? layer - 1 : leaderIdx == childCount ? insertLayer + employeeCount : insertLayer - 1;
                    }
                }
                // Top-level nodes get an assist of type 23, and nested nodes one of type 3.
                int assistType = level == 0 ? 23 : 3;
                ISolidObject assist = new ShapeObject(sheet, 1, assistType, masterLibs, mediator, 0);
                placeNode(shape, assist, at == -1 ? -1 : at, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at == -1 ? -1 : at + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                assist.setLeader(newArr[leaderIdx]);
                finishClone(shape, edit, clone);
                node.setAssist(new int[]{assist.getColumnNumber()});
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 52: {
                int at = layer;
                ISolidObject node;
                if (level != 0) {
                    if (atFront) {
                        // A nested insert in front moves back four layers, making room for the
                        // four type-20 objects that precede the node.
                        at = layer - 4;
                    }
                    int[] childIds = new int[4];
                    ISolidObject[] children = new ISolidObject[4];
                    for (int i = 0; i < 4; i++) {
                        children[i] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                        placeNode(shape, children[i], at + i, edit, 8);
                        childIds[i] = children[i].getColumnNumber();
                    }
                    node = templateShape ? clone : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    addNodeAt(shape, node, at + 4, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    for (int i = 0; i < 4; i++) {
                        children[i].setLeader(newArr[leaderIdx]);
                    }
                    setEmployees(null, node, childIds);
                } else {
                    // A top-level append passes -1. Otherwise the node goes after the object's
                    // subtree, counting five layers per employee: 2 employees put it at layer +
                    // 10.
                    int nodeLayer = leaderIdx == childCount && !atFront ? -1
                            : atFront ? layer : layer + 5 * (leaderIdx == childCount ? 0 : object.getEmployeeCount());
                    node = templateShape ? clone : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    addNodeAt(shape, node, nodeLayer == -1 ? -1 : nodeLayer, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    finishClone(shape, edit, clone);
                }
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 53: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                if (level == 0) {
                    addNode(shape, node, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    // At the top level only the first two positions get two assists of type 742.
                    int assistCount = leaderIdx < 2 ? 2 : 0;
                    int[] assistIds = new int[assistCount];
                    ISolidObject[] assists = new ISolidObject[assistCount];
                    for (int i = 0; i < assistCount; i++) {
                        assists[i] = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
                        addTypedNode(shape, assists[i], edit, 8);
                        assistIds[i] = assists[i].getColumnNumber();
                        assists[i].setLeader(newArr[leaderIdx]);
                    }
                    finishClone(shape, edit, clone);
                    if (assistCount > 0) {
                        node.setAssist(assistIds);
                    }
                } else {
                    addNode(shape, node, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    int parentIndex = -1;
                    ISolidObject grandLeader = leaderObj.getLeaderObject();
                    if (grandLeader != null) {
                        int[] grandEmployee = grandLeader.getEmployee();
                        for (int i = 0; i < grandEmployee.length; i++) {
                            if (leaderCol == grandEmployee[i]) {
                                parentIndex = i;
                                break;
                            }
                        }
                    }
                    // Nested nodes get children only under the first branch. A parentIndex of -1,
                    // with no grandparent or no match, counts as the first. Index 0 or 3 gives 2
                    // children, index 1 gives 1, and the others give none.
                    int childTotal = parentIndex > 0 ? 0 : leaderIdx != 0 && leaderIdx != 3 ? leaderIdx == 1 ? 1 : 0 : 2;
                    if (childTotal > 0) {
                        int[] childIds = new int[childTotal];
                        for (int i = 0; i < childTotal; i++) {
                            ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                            addTypedNode(shape, child, edit, 7);
                            childIds[i] = child.getColumnNumber();
                            child.setLeader(newArr[leaderIdx]);
                        }
                        node.setEmployee(childIds);
                    } else {
                        node.setEmployee(null);
                    }
                }
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                // The assist layout is recomputed after every insert of this type.
                BinderImpl.refreshAssistLayout(shape, edit);
                selectAndEdit(node, false);
                break;
            }
            case 54: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                int[] oldAssist = null;
                if (leaderIdx == 0) {
                    // the assists of the current first node move to the new first node
                    oldAssist = (int[]) object.getAssist().clone();
                    ISolidObject[] assistObjects = object.getAssistObjects();
                    int assistCount = oldAssist.length;
                    for (int i = 0; i < assistCount; i++) {
                        edit.addEdit(new ShapeTypeSwapAction(assistObjects[i]));
                        assistObjects[i].setLeader(newArr[leaderIdx]);
                    }
                    edit.addEdit(new ShapeTypeSwapAction(object));
                    object.setAssist(null);
                    ISolidObject[] ownEmployees = object.getEmployeeObjects();
                    for (int i = ownEmployees.length - 1; i >= 0; i--) {
                        // Every employee of the object and then the object itself move by the
                        // number of assists taken away.
                        edit.addEdit(shape.shiftLayer(ownEmployees[i], false, assistCount));
                    }
                    edit.addEdit(shape.shiftLayer(object, false, assistCount));
                }
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 55, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 7);
                child.setLeader(newArr[leaderIdx]);
                // The new node gets its one child as an employee. It takes over the object's
                // assists only when it becomes the first node; otherwise the list is null.
                setEmployeesAndAssists(edit, node, new int[]{child.getColumnNumber()}, oldAssist);
                setEmployees(edit, leaderObj, newArr);
                if (!atFront) {
                    // The position rules run only for inserts after the object.
                    JalsaLioLayout2.applyPositionRules(edit, type, newArr.length, null, leaderIdx, object, level);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 56:
            case 80:
            case 103: {
                int at = insertLayer == -1 ? -1 : !atFront ? insertLayer + 1 : insertLayer;
                // An append with existing nodes goes right after them: 3 existing nodes give layer
                // 3.
                if (at == -1 && newArr.length > 1) {
                    at = newArr.length - 1;
                }
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(type, 0, 0, topIndex);
                int childType = JalsaLioLayoutHelper.getParentShapeType(type, 0, 1, 0, topIndex);
                int childLayout = type == 56 ? 6 : 7;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                // Each child sits newArr.length layers after its node, past all nodes. at 3 with 4
                // nodes puts the child at 7.
                int childLayer = at == -1 ? -1 : at + newArr.length;
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                placeNode(shape, child, childLayer, edit, childLayout);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 60: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                placeNode(shape, connector, insertLayer == -1 ? -1 : insertLayer + 1, edit, 8);
                node.setEmployee(new int[]{connector.getColumnNumber()});
                PresetShape line = (PresetShape) connector.getShapeByPointer();
                line.setBeginArrowStyle(0);
                line.setEndArrowStyle(2);
                line.setEndArrowSize(7);
                // The new node's connector points to the sibling that now follows it, or to the
                // first node when it is appended last.
                LayoutRules.setNodeLinks(connector, node, employeeObjects[leaderIdx == childCount ? 0 : leaderIdx], edit,
                        false);
                // The previous sibling's first child, taken as its connector, is re-pointed so
                // that it ends at the new node.
                if (leaderIdx > 0) {
                    LayoutRules.setNodeLinks(employeeObjects[leaderIdx - 1].getEmployeeObjects()[0], null, node, edit,
                            true);
                }
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 62: {
                int extraCount = 0;
                int[] newAssist = null;
                // Only totals of 3 to 7 nodes add assist objects: 1 when the total is 4 or 7, and
                // 2 otherwise.
                if (newArr.length > 2 && newArr.length < 8) {
                    extraCount = newArr.length != 4 && newArr.length != 7 ? 2 : 1;
                    int[] assist = shape.getAssist();
                    newAssist = new int[assist.length + extraCount];
                    // The last seven assists stay at the end, and the new ones go just before
                    // them. With 9 assists and 2 extra, entries 0–1 are kept, the new ones take
                    // 2–3, and the old last seven move to 4–10.
                    System.arraycopy(assist, 0, newAssist, 0, assist.length - 7);
                    System.arraycopy(assist, assist.length - 7, newAssist, assist.length - 7 + extraCount, 7);
                    for (int i = 0; i < extraCount; i++) {
                        ISolidObject added = createTypedObjectAt(shape, edit, sheet, masterLibs, 3,
                                assist.length - 7 + extraCount + i);
                        newAssist[assist.length - 7 + i] = added.getColumnNumber();
                    }
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                // The node and its child move down by the number of assist objects inserted before
                // them.
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer + extraCount, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + 1 + extraCount, edit, 5);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                if (newAssist != null) {
                    setEmployeesAndAssists(edit, shape, newArr, newAssist);
                } else {
                    setEmployees(edit, shape, newArr);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 64: {
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                // The child's layer follows the insertion index, not insertLayer.
                placeNode(shape, child, leaderIdx + 1, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 68: {
                int at = atFront ? layer + 1 : layer;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                setEmployees(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A node appended as the last of at most four switches the previous last node's
                // shape type to 3.
                if (leaderIdx == newArr.length - 1 && leaderIdx < 4) {
                    LayoutRules.changeShapeType(edit, object, 3, true);
                    break;
                }
                // An insert among the first three, with more than four nodes, sets the shape type of
                // the third original sibling to 1.
                if (leaderIdx < 3 && newArr.length > 4) {
                    LayoutRules.changeShapeType(edit, employeeObjects[2], 1, true);
                }
                break;
            }
            case 69: {
                int at = atFront ? layer : layer + object.getEmployeeCount();
                // The child's layer is taken from the direct child count. With 8 direct children,
                // 5 nodes and leaderIdx 2, it goes at 8 - 5 + 2 + 1 = 6.
                int childLayer = shape.getDirectChild().length - newArr.length + leaderIdx + 1;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 741, masterLibs, mediator, 0);
                placeNode(shape, child, childLayer, edit, 7);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A new first node makes the old first one change its shape type to 732.
                if (leaderIdx == 0 && atFront) {
                    LayoutRules.changeShapeType(edit, object, 732, true);
                }
                break;
            }
            case 76:
            case 77: {
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject connector = new ShapeObject(sheet, 1, 743, masterLibs, mediator, 0);
                placeNode(shape, connector, insertLayer == -1 ? -1 : insertLayer + 1, edit, 8);
                node.setEmployee(new int[]{connector.getColumnNumber()});
                if (type == 76) {
                    PresetShape line = (PresetShape) connector.getShapeByPointer();
                    line.setBeginArrowStyle(0);
                    line.setEndArrowStyle(2);
                    line.setEndArrowSize(7);
                }
                LayoutRules.setNodeLinks(connector, node, employeeObjects[leaderIdx == childCount ? 0 : leaderIdx], edit,
                        false);
                if (leaderIdx > 0) {
                    LayoutRules.setNodeLinks(employeeObjects[leaderIdx - 1].getEmployeeObjects()[0], null, node, edit,
                            true);
                }
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 82: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (level == 1) {
                    linkNode = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
                    placeNode(shape, linkNode, leaderIdx, edit, 7);
                }
                if (linkNode != null) {
                    node.setEmployee(new int[]{linkNode.getColumnNumber()});
                    linkNode.setLeader(newArr[leaderIdx]);
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 86: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployees(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 1);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                boolean withDuty = type == 89;
                // Type 90 gets two assists, types 91 and 92 get one, and the rest get none. Only
                // type 89 has a duty object.
                int assistCount = type == 90 ? 2 : type != 91 && type != 92 ? 0 : 1;
                boolean assistConnected = type == 91 || type == 90;
                int shapeType = object.getShapeType();
                int nodeType = object.getNodeType();
                // Node types 2 and 3 place a connector before the node. Types 1 and 4 are handled
                // without one. Any other node type adds nothing, but the connectors are still
                // updated.
                if (nodeType != 1 && nodeType != 4) {
                    if (nodeType == 2 || nodeType == 3) {
                        int at = atFront ? layer - assistCount - 1 : findLeafLayer(shape, object) + (withDuty ? 2 : 1);
                        ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                        placeNode(shape, connector, at, edit, 8);
                        int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                        ISolidObject[] assists = createChildNodes(shape, type, assistCount, edit, sheet, masterLibs,
                                at + 1);
                        ISolidObject node = templateShape ? clone
                                : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                        addNodeAt(shape, node, at + 1 + assistCount, edit);
                        newArr[leaderIdx] = node.getColumnNumber();
                        node.setLeader(leaderCol);
                        connector.setNodeType(nodeType);
                        node.setNodeType(nodeType);
                        if (assistCount > 0 && assists != null) {
                            for (int i = 0; i < assistCount; i++) {
                                assists[i].setLeader(newArr[leaderIdx]);
                                assistIds[i] = assists[i].getColumnNumber();
                            }
                            node.setAssist(assistIds);
                        }
                        // For types 90 and 91 the connector joins the leader's first assist to the
                        // new node's first assist, so the leader must have assists.
                        if (assistConnected) {
                            LayoutRules.setNodeLinks(connector, leaderObj.getAssistObjects()[0], assists[0], edit, false);
                        } else {
                            LayoutRules.setNodeLinks(connector, leaderObj, node, edit, false);
                        }
                        if (withDuty) {
                            ISolidObject duty = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                            placeNode(shape, duty, at + 2, edit, 9);
                            duty.setLeader(newArr[leaderIdx]);
                            node.setDuty(duty.getColumnNumber());
                        }
                        node.setEmployee(null);
                        setEmployees(edit, leaderObj, newArr);
                        applyJalsaLioChange(type, node, changeIndex, level);
                        selectAndEdit(node, false);
                    }
                } else {
                    int at = insertLayer == -1 ? -1
                            : atFront ? insertLayer - assistCount : findLeafLayer(shape, object) + (withDuty ? 2 : 1);
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    ISolidObject[] assists = createChildNodes(shape, type, assistCount, edit, sheet, masterLibs, at);
                    ISolidObject node = templateShape ? clone
                            : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                    addNodeAt(shape, node, at == -1 ? -1 : at + assistCount, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setNodeType(nodeType);
                    node.setLeader(leaderCol);
                    if (assistCount > 0 && assists != null) {
                        for (int i = 0; i < assistCount; i++) {
                            assists[i].setLeader(newArr[leaderIdx]);
                            assistIds[i] = assists[i].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    if (withDuty) {
                        ISolidObject duty = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                        placeNode(shape, duty, at == -1 ? -1 : at + 1, edit, 9);
                        duty.setLeader(newArr[leaderIdx]);
                        node.setDuty(duty.getColumnNumber());
                    }
                    node.setEmployee(null);
                    setEmployees(edit, shape, newArr);
                    applyJalsaLioChange(type, node, changeIndex, level);
                    selectAndEdit(node, false);
                }
                BinderImpl.updateConnectors(shape, edit, assistConnected);
                break;
            }
            case 93:
            case 97: {
                int shapeType = object.getShapeType();
                int nodeType = object.getNodeType();
                // A node type other than 1 to 4 adds nothing.
                if (nodeType != 1 && nodeType != 4) {
                    if (nodeType != 2 && nodeType != 3) {
                        break;
                    }
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                    ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                    placeNode(shape, connector, at, edit, 8);
                    ISolidObject node = templateShape ? clone
                            : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                    addNodeAt(shape, node, at + 1, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    connector.setNodeType(nodeType);
                    node.setNodeType(nodeType);
                    node.setEmployee(null);
                    LayoutRules.setNodeLinks(connector, leaderObj, node, edit, false);
                    setEmployees(edit, leaderObj, newArr);
                    applyJalsaLioChange(type, node, changeIndex, level);
                    selectAndEdit(node, false);
                    break;
                }
                // An append for node type 1 or 4 goes at the last top-level index.
                int at = atFront ? insertLayer + 1 : topCount - 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setNodeType(nodeType);
                node.setLeader(leaderCol);
                node.setEmployee(null);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A new first node refreshes the node that is now second.
                if (leaderIdx == 0) {
                    BinderImpl.refreshLeadingNode(shape, mediator, edit, this, employeeObjects[leaderIdx], topIndex,
                            level);
                }
                break;
            }
            case 99: {
                int at = atFront ? layer : findLeafLayer(shape, object) + 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                addNodeAt(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                int assistCount;
                if (level == 0) {
                    assistCount = 6;
                } else {
                    // A top-level node gets 6 assists. A nested one gets 3 at index 1, 2 at index
                    // 0 or 4, 1 at index 2 or 3, and none past 4.
                    assistCount = leaderIdx == 1 ? 3 : leaderIdx != 0 && leaderIdx != 4 ? leaderIdx > 4 ? 0 : 1 : 2;
                }
                int[] assistIds = new int[assistCount];
                for (int i = 0; i < assistCount; i++) {
                    ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    placeNode(shape, assist, at + i + 1, edit, 6);
                    assistIds[i] = assist.getColumnNumber();
                    assist.setLeader(newArr[leaderIdx]);
                }
                finishClone(shape, edit, clone);
                node.setAssist(assistIds);
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 100: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                int[] childIds = new int[3];
                for (int i = 0; i < 3; i++) {
                    ISolidObject child = new ShapeObject(sheet, 1, layoutType, masterLibs, mediator, 0);
                    placeNode(shape, child, insertLayer == -1 ? -1 : insertLayer + i + 1, edit, i == 1 ? 5 : 7);
                    childIds[i] = child.getColumnNumber();
                    child.setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 105: {
                // While slots remain and the slot at the insertion index has no data, that slot is
                // edited in place and no node is added.
                if (count < Math.max(childCount, childCount > 4 ? 9 : childCount > 1 ? 4 : 1)
                        && employeeObjects[leaderIdx].getDataByPointer() == null) {
                    beginTextEdit(employeeObjects[leaderIdx], edit, true);
                    applyJalsaLioChange(type, employeeObjects[leaderIdx], leaderIdx, level);
                    break;
                }
                // slotCount steps from 1 to 4 to 9 as the child count reaches 1 and then 4.
                int slotCount = childCount >= 4 ? 9 : childCount >= 1 ? 4 : 1;
                // With four employee objects but fewer filtered nodes, the list keeps its length
                // and its last id drops off. Otherwise it grows to slotCount while slots remain.
                if (count < 4 && employeeObjects.length == 4) {
                    newArr = new int[employeeIds.length];
                    System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
                    System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx - 1);
                } else if (count < slotCount && childCount < slotCount) {
                    newArr = new int[slotCount];
                    System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
                    System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, leaderIdx, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (count < slotCount) {
                    // fill the remaining slots with empty nodes
                    for (int i = count + 1; i < slotCount; i++) {
                        ISolidObject filler = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                        addNodeAt(shape, filler, i, edit);
                        newArr[i] = filler.getColumnNumber();
                        filler.setLeader(rootCol);
                        detachData(filler);
                    }
                }
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 108: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                int childLayer = leaderIdx;
                ISolidObject child = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                placeNode(shape, child, childLayer, edit, 6);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployees(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 109: {
                int[] childIds = new int[3];
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, children[0], employeeIds.length - leaderIdx, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[1] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                placeNode(shape, children[1], insertLayer == -1 ? -1 : insertLayer + 2, edit, 7);
                children[2] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                placeNode(shape, children[2], insertLayer == -1 ? -1 : insertLayer + 3, edit, 7);
                for (int i = 0; i < 3; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 110: {
                // Only a total above four gives the new node a child.
                boolean withChild = newArr.length > 4;
                // With exactly four nodes, each first gets a child. insertLayer is then
                // recomputed, because those children moved the layers.
                if (count == 4) {
                    addAssistNodes(shape, edit, sheet, masterLibs, employeeObjects, true);
                    insertLayer = level == 0 && leaderIdx >= childCount ? -1 : shape.getLayer(object);
                    if (leaderIdx != childCount && !atFront) {
                        insertLayer = shape.getLayer(employeeObjects[leaderIdx]);
                    }
                }
                if (withChild) {
                    childNode = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    placeNode(shape, childNode, insertLayer == -1 ? -1 : insertLayer - 1, edit, 6);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                if (count == 4 && dirKeepCol) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (withChild) {
                    childNode.setLeader(newArr[leaderIdx]);
                    setEmployees(null, node, new int[]{childNode.getColumnNumber()});
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 114: {
                // Only top-level nodes get four children of type 720. They go before the node and
                // step back over the children at insertLayer.
                int childTotal = level == 0 ? 4 : 0;
                ISolidObject[] children = childTotal > 0 ? new ISolidObject[childTotal] : null;
                for (int i = 0; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 7, 720, masterLibs, mediator, 0);
                    addNodeAt(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i, edit);
                    detachData(children[i]);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + childTotal, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                setEmployees(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                if (childTotal > 0) {
                    int[] childIds = new int[childTotal];
                    for (int i = 0; i < childTotal; i++) {
                        childIds[i] = children[i].getColumnNumber();
                        children[i].setLeader(newArr[leaderIdx]);
                    }
                    node.setEmployee(childIds);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 116:
            case 117: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                node.setEmployee(null);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 119: {
                int[] childIds = new int[2];
                ISolidObject first = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                placeNode(shape, first, leaderIdx, edit, 6);
                ISolidObject second = createKindNode(shape, edit, sheet, masterLibs, leaderIdx, insertLayer);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                childIds[0] = first.getColumnNumber();
                childIds[1] = second.getColumnNumber();
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 120: {
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 712, masterLibs, mediator, 0);
                placeNode(shape, children[0], insertLayer == -1 ? -1 : insertLayer - 3, edit, 7);
                children[1] = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                placeNode(shape, children[1], insertLayer == -1 ? -1 : insertLayer - 2, edit, 7);
                children[2] = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                int[] childIds = new int[3];
                for (int i = 0; i < 3; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 121: {
                // The child count grows with the position: leaderIdx 2 gives 3 children.
                int childTotal = leaderIdx + 1;
                int[] childIds = new int[childTotal];
                ISolidObject[] children = new ISolidObject[childTotal];
                for (int i = 0; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    placeNode(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i,
                            edit, 7);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + leaderIdx + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                for (int i = 0; i < childTotal; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 122:
            case 131: {
                int ownEmployees = object.getEmployeeCount();
                ISolidObject[] children = new ISolidObject[2];
                int firstType = type == 122 ? 1 : 20;
                children[0] = new ShapeObject(sheet, 1, firstType, masterLibs, mediator, 0);
                placeNode(shape, children[0], insertLayer == -1 ? -1 : insertLayer - ownEmployees, edit, 7);
                children[1] = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - ownEmployees + 1);
                int[] childIds = new int[2];
                childIds[0] = children[0].getColumnNumber();
                childIds[1] = children[1].getColumnNumber();
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer - ownEmployees + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[0].setLeader(newArr[leaderIdx]);
                children[1].setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 130: {
                int[] childIds = new int[3];
                ISolidObject first = new ShapeObject(sheet, 1, 23, masterLibs, mediator, 0);
                placeNode(shape, first, insertLayer == -1 ? -1 : insertLayer - 2, edit, 6);
                ISolidObject second = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject third = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, third, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                childIds[0] = first.getColumnNumber();
                childIds[1] = second.getColumnNumber();
                childIds[2] = third.getColumnNumber();
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                third.setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 132: {
                int[] childIds = new int[2];
                ISolidObject first = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 2);
                ISolidObject second = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                placeNode(shape, second, insertLayer == -1 ? -1 : insertLayer - 1, edit, 6);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                second.setLeader(newArr[leaderIdx]);
                first.setLeader(newArr[leaderIdx]);
                childIds[1] = second.getColumnNumber();
                childIds[0] = first.getColumnNumber();
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 133: {
                int childTotal = 5;
                int[] childIds = new int[childTotal];
                ISolidObject[] children = new ShapeObject[childTotal];
                children[0] = createKindNode(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 1; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 1, 713, masterLibs, mediator, 0);
                    placeNode(shape, children[i], insertLayer == -1 ? -1 : insertLayer + 1 + i, edit, 6);
                }
                for (int i = 0; i < childTotal; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployees(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 134: {
                int at = !atFront ? insertLayer + 1 : insertLayer;
                // Positions step three layers at a time. An insert after index 2 puts the children
                // at layers 9, 10 and 11.
                int childLayer = 3 * (!atFront ? leaderIdx + 1 : leaderIdx);
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 23, masterLibs, mediator, 0);
                placeNode(shape, children[0], childLayer, edit, 6);
                children[1] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, children[1], childLayer + 1, edit, 6);
                children[2] = createKindNode(shape, edit, sheet, masterLibs, leaderIdx, childLayer + 2);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                addNodeAt(shape, node, at == -1 ? -1 : at + 3, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[0].setLeader(newArr[leaderIdx]);
                children[1].setLeader(newArr[leaderIdx]);
                children[2].setLeader(newArr[leaderIdx]);
                // The children are linked with no edit, and the shape's list is then set through
                // setEmployeesAndAssists with no assists.
                setEmployees(null, node,
                        new int[]{children[0].getColumnNumber(), children[1].getColumnNumber(),
                        children[2].getColumnNumber()});
                setEmployeesAndAssists(edit, shape, newArr, null);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            default:
                break;
        }
        // insertMode 3 skips re-mapping components to nodes and refreshing the nodes. The
        // fixed-slot and fixed-format paths return before this step in every mode.
        if (insertMode != 3) {
            BinderImpl.findNodeForComponent(shape, edit, mediator, this);
            BinderImpl.refreshNodes(shape, edit, mediator, this, false);
        }
        return true;
    }

    /**
     * Drops the node record of a cloned template and clears the employee links it brought along.
     */
    private void finishClone(JalsaLioShape shape, CompoundEdit edit, ISolidObject clone) {
        // Drops the node record of the cloned template. Its employee links are cleared, through
        // edit, only when it brought at least one.
        if (clone != null) {
            BinderImpl.removeNodeRecord(clone);
        }
        if ((clone == null ? 0 : clone.getEmployeeCount()) < 1) {
            return;
        }
        setEmployees(edit, clone, null);
    }

    /**
     * Adds one child to each of four nodes, or removes the first child of each of five nodes.
     */
    private void addAssistNodes(JalsaLioShape shape, CompoundEdit edit,
                                DoorData sheet, int[] masterLibs, ISolidObject[] children, boolean fw) {
        // Only the exact counts act: four nodes with fw each gain a type-3 child at their own
        // layer, and five nodes without fw each lose their first child. Any other count does
        // nothing.
        if (fw && children.length == 4) {
            for (int i = 0; i < 4; i++) {
                int layer = shape.getLayer(children[i]);
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                placeNode(shape, child, layer, edit, 6);
                child.setLeader(children[i].getColumnNumber());
                LayoutRules.changeShapeType(edit, children[i], 1, true);
                setEmployees(edit, children[i], new int[]{child.getColumnNumber()});
            }
            return;
        }
        if (!fw && children.length == 5) {
            for (int i = 0; i < 5; i++) {
                // Each node must have at least one employee. Its link list is cleared before the
                // child object is removed.
                ISolidObject child = children[i].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, children[i], 3, true);
                setEmployees(edit, children[i], null);
                edit.addEdit(shape.removeObject(child, 0));
            }
            return;
        }
    }

  /**
   * Inserts a new node after node, at the same level, laid out by the diagram's type code. Every
   * return in this method is true. Nodes refer to each other by their getColumnNumber value: a
   * leader holds the parent's number and an employee array holds the children's numbers.
   */
  protected boolean insertNode(JalsaLioShape jalsaLio, ISolidObject node, BarcodeEditCommand group) {
    ISolidObject employee;
    int jalsaLioTypeCode = jalsaLio.getJalsaLio_Type();
    int rootAttrValue = jalsaLio.getColumnNumber();
    int nodeParentValue = node.getLeader();
    int nodeAttrValue = node.getColumnNumber();

    // Inserting on the root itself: pick the top-level node to insert after
    if (nodeAttrValue == rootAttrValue) {
      ISolidObject[] childNodes = JalsaLioLayout2.filterJalsaLioNodes(jalsaLio.getEmployeeObjects());
      // For type 86, the first of the first four top-level nodes with no children is chosen. If
      // all four have children, node stays the root.
      if (jalsaLioTypeCode == 86) {
        int availableSlots = Math.min(4, childNodes.length);
        for (int slotIndex = 0; slotIndex < availableSlots; ++slotIndex) {
          if (childNodes[slotIndex].getEmployeeCount() != 0) continue;
          node = childNodes[slotIndex];
          break;
        }
      } else if (jalsaLioTypeCode == 36) {
        // Type 36 inserts after the first top-level node. All other types insert after the last
        // one. Both index into childNodes and need at least one top-level node.
        node = childNodes[0];
      } else {
        node = childNodes[childNodes.length - 1];
      }
      // The insert becomes a child of the root regardless of the node chosen.
      nodeParentValue = rootAttrValue;
      nodeAttrValue = node.getColumnNumber();
    }

    // Depth of the parent below the root; employee is the top-level ancestor
    int depth = 0;
    ISolidObject parentNode = node.getLeaderObject();
    employee = null;
    if (rootAttrValue != nodeParentValue) {
      int currentAttrValue = nodeParentValue;
      ISolidObject currentNode = parentNode;
      // Each step moves one level up, and the loop ends on reaching the root's number. A parent
      // chain that never reaches the root would hit a node with no leader.
      while (currentAttrValue != rootAttrValue) {
        employee = currentNode;
        currentNode = currentNode.getLeaderObject();
        currentAttrValue = currentNode.getColumnNumber();
        ++depth;
      }
    }

    // siblings is the raw child array and is also used later by index. validSiblings is the
    // filtered view used for counting and for finding node. A null filtered array counts as zero
    // siblings.
    ISolidObject[] siblings = parentNode.getEmployeeObjects();
    ISolidObject[] validSiblings = JalsaLioLayout2.filterJalsaLioNodes(siblings);
    int siblingCount = validSiblings == null ? 0 : validSiblings.length;
    int siblingIndex = -1;
    // Matches by column number. The first match wins, and no match leaves siblingIndex at -1.
    for (int idx = 0; idx < siblingCount; ++idx) {
      if (nodeAttrValue != validSiblings[idx].getColumnNumber()) continue;
      siblingIndex = idx;
      break;
    }

    // path is the parent's child-number list that each insert path rebuilds.
    int[] path = parentNode.getEmployee();
    int pathLength = path.length;
    // Defaults to node's own index. When node is below top level, it becomes the top-level
    // ancestor's index in the diagram's own list and stays unchanged if that ancestor is not
    // listed.
    int targetEmployees = siblingIndex;
    int[] jalsaLioEmployees = jalsaLio.getEmployee();
    int jalsaLioEmployeesLength = jalsaLioEmployees.length;
    if (employee != null) {
      for (int idx = 0; idx < jalsaLioEmployeesLength; ++idx) {
        if (employee.getColumnNumber() != jalsaLioEmployees[idx]) continue;
        targetEmployees = idx;
        break;
      }
    }

    // From here on, siblingIndex is the insert position, just after node. If node was not found
    // among the filtered siblings, -1 becomes 0 and the insert goes at the front.
    ++siblingIndex;
    // The template for the new node is a copy of node on the same sheet.
    ISolidObject newNode = (ISolidObject) ((ShapeObject) node).clone(node.getCellObjectSheet(), node.getCellObjectSheet(), 0x20000000, false);
    if (newNode != null) {
      // A copy whose shape type was changed per node is reset to the type from getShapeTypeSM. Its
      // attributes are then cleared.
      if (newNode.isChangeShapeTypeSM() != false) {
        newNode.changeType(newNode.getShapeTypeSM(), 1);
      }
      JalsaLioLayout2.clearAllAttrs(newNode);
    }

    // Shift mode applies only to top-level inserts in types 98 and 86. It moves the following
    // siblings instead of just filling the end slot.
    boolean isShiftNode = depth == 0 && (jalsaLioTypeCode == 98 || jalsaLioTypeCode == 86);
    // These types keep a fixed set of placeholder slots. Type 114 uses them only one level down.
    if (jalsaLioTypeCode == 113 || jalsaLioTypeCode == 115 || jalsaLioTypeCode == 105 || isShiftNode || jalsaLioTypeCode == 114 && depth == 1) {
      // Capacity is never below the current list length. Type 98 has a floor of two slots and the
      // other fixed-slot types a floor of four.
      int maxAllowed = Math.max(pathLength, jalsaLioTypeCode == 98 ? 2 : 4);
      if (jalsaLioTypeCode == 105) {
        // For type 105, capacity grows in steps of 1, 4 and 9. A pathLength of 1 gives 1, 2 to 4
        // give 4, 5 gives 9, and 12 stays 12.
        maxAllowed = Math.max(pathLength, pathLength > 4 ? 9 : (pathLength > 1 ? 4 : 1));
      }
      // A free placeholder slot exists: fill it instead of adding a node
      if (siblingCount < maxAllowed) {
        // Reads the raw, unfiltered array at the filtered count. This takes the first entry after
        // the kept siblings, so it relies on kept nodes coming before placeholders in that array.
        ISolidObject targetNode = siblings[siblingCount];
        // siblingIndex never exceeds siblingCount, so this test means "inserting at the end".
        // Outside the shift types, the empty placeholder is then just opened for text editing.
        if (siblingCount <= siblingIndex && !isShiftNode) {
          this.beginTextEdit(targetNode, group, false);
        } else {
          // Rebuilds the parent's list so the new node sits at siblingIndex and uses up the first
          // free slot. For example, pathLength 4, siblingCount 2 and siblingIndex 1 give
          // shiftCount 1. The copies produce [p0, new, p1, p3], and p2, the free slot, is dropped.
          int[] newEmployees = new int[maxAllowed];
          int shiftCount = siblingCount - siblingIndex;
          // This copy must run before the shift copy. Both read from path and write to disjoint
          // parts of newEmployees, so only the slot at siblingIndex is left unset.
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          // Entries after the consumed slot keep their indices. With pathLength 4 and siblingCount
          // 2, only p3 is copied, to index 3.
          System.arraycopy(path, siblingCount + 1, newEmployees, siblingCount + 1, pathLength - siblingCount - 1);
          // Moves the real siblings from siblingIndex up by one, into the gap the consumed slot
          // left. When siblingIndex equals siblingCount, shiftCount is 0 and nothing moves.
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, shiftCount);

          targetNode = newNode;
          // The layer is read from the slot before that slot is removed from the diagram. The new
          // node goes shiftCount layers below it, for example layer 7 minus 1 gives 6.
          int currentLayer = jalsaLio.getLayer(siblings[siblingCount]);
          this.addNodeAt(jalsaLio, targetNode, currentLayer - shiftCount, group);
          newEmployees[siblingIndex] = targetNode.getColumnNumber();
          // The new node takes the slot's leader. This has to happen before removeObject below
          // drops the slot.
          targetNode.setLeader(siblings[siblingCount].getLeader());

          this.attachEmployees(jalsaLio, group, newNode, node);
          this.setEmployees(group, parentNode, newEmployees);
          // The consumed slot is removed and the removal is recorded in group. Its layer and
          // leader were already read, so this must stay after those reads.
          group.addEdit(jalsaLio.removeObject(siblings[siblingCount], 0));
          this.mediator.select(targetNode, true, false, false);
        }
        // Passes the siblingCount, not siblingIndex, as the position for this path.
        applyJalsaLioChange(jalsaLioTypeCode, targetNode, siblingCount, depth);
        // This return skips the final adjustJalsaLioNodes call that the switch paths reach.
        return true;
      }
    }

    DoorData dd = jalsaLio.getCellObjectSheet();
    int[] activeLibs = this.mediator.getActiveMasterLibs();
    // The extra assist group for type 121 does not return. Execution continues into the general
    // insert below, so type 121 also gets the node built in its own case.
    if (jalsaLioTypeCode == 121 && siblingIndex < 4) {
      int nextIndex = siblingIndex + 1;
      ISolidObject[] nodes = jalsaLio.getAssistObjects();
      int nodeCount = nodes == null ? 0 : nodes.length;
      int[] srcTreeAssist = jalsaLio.getAssist();
      int[] newTreeAssist = new int[nodeCount + 1];
      // Inserts the new assist at siblingIndex in the diagram's assist list and shifts the rest up
      // by one. For example, 3 assists and siblingIndex 1 give [a0, new, a1, a2].
      System.arraycopy(srcTreeAssist, 0, newTreeAssist, 0, siblingIndex);
      System.arraycopy(srcTreeAssist, siblingIndex, newTreeAssist, nextIndex, nodeCount - siblingIndex);
      // Needs getAssistObjects to hold more than siblingIndex entries. A null array or a shorter
      // one fails here.
      int layerIndex = jalsaLio.getLayer(nodes[siblingIndex]);
      ISolidObject theSecond = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
      this.placeNode(jalsaLio, theSecond, layerIndex, group, 5);
      theSecond.setLeader(rootAttrValue);
      newTreeAssist[siblingIndex] = theSecond.getColumnNumber();
      // The assist at position k gets k + 1 children. For example, siblingIndex 2 gives three
      // children at layers layerIndex + 1 to layerIndex + 3.
      int[] secondsEm = new int[nextIndex];
      for (int index = 0; index < nextIndex; ++index) {
        ISolidObject sibling2 = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, sibling2, layerIndex + 1 + index, group, 7);
        secondsEm[index] = sibling2.getColumnNumber();
        sibling2.setLeader(newTreeAssist[siblingIndex]);
      }
      this.setEmployees(group, theSecond, secondsEm);
      this.finishLayout(group, jalsaLio, newTreeAssist);
    }

    // The general path grows the parent's list by one and leaves slot siblingIndex for each case
    // to fill. For example, [a, b, c] with siblingIndex 1 becomes [a, _, b, c].
    int sArtLayer = jalsaLio.getLayer(node);
    int siblingNum = node.getEmployeeCount();
    // The position reported to applyJalsaLioChange is the sibling index at top level and the
    // top-level ancestor's index deeper down.
    int nodeDepth = depth == 0 ? siblingIndex : targetEmployees;
    int[] newEmployees = new int[pathLength + 1];
    System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
    System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex);
    ISolidObject[] nodeChildren = node.getEmployeeObjects();
    ISolidObject locNode = newNode;
    // Blocked positions take a simple sibling insert under the real parent and return before the
    // per-type switch. This return also skips the final adjustJalsaLioNodes.
    boolean isSecondColumnNode = LayoutRules.isFillBlockedAt(jalsaLioTypeCode, depth, targetEmployees);
    if (isSecondColumnNode) {
      // For types 93 and 97, an append after the last sibling goes to layer 0. Every other case
      // here goes just above node.
      this.addNodeAt(jalsaLio, locNode, (jalsaLioTypeCode == 93 || jalsaLioTypeCode == 97) && siblingIndex >= pathLength ? 0 : sArtLayer + 1, group);
      newEmployees[siblingIndex] = locNode.getColumnNumber();
      locNode.setLeader(nodeParentValue);
      if (jalsaLioTypeCode == 93 || jalsaLioTypeCode == 97) {
        locNode.setNodeType(1);
      }
      this.setEmployees(group, parentNode, newEmployees);
      this.attachEmployees(jalsaLio, group, newNode, node);
      applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
      this.selectAndEdit(locNode, false);
      return true;
    }

    ISolidObject childNode = null;
    ISolidObject auxNode = null;
    // Computed from the grown list length, so the new count is what decides the type.
    int successorType = JalsaLioLayoutHelper.getChildShapeType(jalsaLioTypeCode, siblingIndex, depth, newEmployees.length);
    switch (jalsaLioTypeCode) {
      case 1: 
      case 5: 
      case 15: 
      case 23: 
      case 27: 
      case 28: 
      case 32: 
      case 36: 
      case 43: 
      case 44: 
      case 45: 
      case 49: 
      case 50: 
      case 51: 
      case 70: 
      case 72: 
      case 73: 
      case 78: 
      case 81: 
      case 98: 
      case 101: 
      case 106: 
      case 111: 
      case 112: 
      case 113: 
      // These types are flat. The new node's leader is the root, and parentNode's rebuilt list is
      // written onto jalsaLio, which treats node's parent as the root.
      case 115: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.setEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 2: 
      case 31: 
      case 48: 
      case 74: 
      case 75: 
      case 79: 
      case 102: 
      case 104: {
        // Type 75 gives 8, types 31 and 104 give 7, and the rest give 6.
        int leaderType = jalsaLioTypeCode == 75 ? 8 : (jalsaLioTypeCode != 31 && jalsaLioTypeCode != 103 && jalsaLioTypeCode != 104 ? 6 : 7);
        int leaderLeaderType = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, siblingIndex, depth + 1, 0, newEmployees.length);
        ISolidObject bckObject = null;
        int bckObjectCount = nodeChildren == null ? 0 : nodeChildren.length;
        // Finds node's first child of node type 4. That child is moved under the new node.
        for (int i = 0; i < bckObjectCount; ++i) {
          if (nodeChildren[i].getJalsaLio_NodeType() != 4) continue;
          bckObject = nodeChildren[i];
          break;
        }
        // Places the new node after node and all of node's children. For example, layer 5 with 2
        // children gives 8, and the helper goes to 9.
        int addLayerNumber = sArtLayer + bckObjectCount + 1;
        this.addNodeAt(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpLeaderObject = new ShapeObject(dd, 1, leaderLeaderType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpLeaderObject, addLayerNumber + 1, group, leaderType);
        tmpLeaderObject.setLeader(newEmployees[siblingIndex]);
        if (bckObject != null) {
          // node keeps only its second child number. This needs node to have at least two children
          // when a type-4 child exists.
          this.setEmployees(group, node, new int[]{node.getEmployee()[1]});
          // The moved child comes first in the new node's list and the new helper second.
          locNode.setEmployee(new int[]{bckObject.getColumnNumber(), tmpLeaderObject.getColumnNumber()});
          // The undo entry is added before the leader changes. Keep this order.
          group.addEdit(new ShapeTypeSwapAction(bckObject));
          bckObject.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(bckObject, true, 2));
        } else {
          locNode.setEmployee(new int[]{tmpLeaderObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 3: 
      case 16: 
      case 33: 
      case 58: 
      case 63: 
      case 71: 
      case 118: 
      case 123: 
      case 124: 
      case 125: 
      case 126: 
      case 129: {
        int lnType = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, siblingIndex, 1, 0, newEmployees.length);
        // Types 63 and 71 give 7, type 33 gives 6, and the rest give 5.
        int leaderType = jalsaLioTypeCode != 63 && jalsaLioTypeCode != 71 ? (jalsaLioTypeCode == 33 ? 6 : 5) : 7;
        ISolidObject bckObject = null;
        int bckObjectCount = nodeChildren == null ? 0 : nodeChildren.length;
        for (int i = 0; i < bckObjectCount; ++i) {
          if (nodeChildren[i].getJalsaLio_NodeType() != 4) continue;
          bckObject = nodeChildren[i];
          break;
        }
        int layer2 = sArtLayer + bckObjectCount + 1;
        ISolidObject leaderNode;
        if (jalsaLioTypeCode == 58) {
          int layerCode = LayoutRules.computeAlternateLayerCode(siblingIndex, newEmployees.length);
          leaderNode = new ShapeObject(dd, 1, layerCode, activeLibs, this.mediator, 0);
          // Type 58 takes its helper's type from the position and the new count. The helper goes
          // one layer before the new node.
          this.placeNode(jalsaLio, leaderNode, layer2 - 1, group, 7);
        } else {
          leaderNode = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, leaderNode, layer2 - 1, group, leaderType);
        }
        this.addNodeAt(jalsaLio, locNode, layer2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        leaderNode.setLeader(newEmployees[siblingIndex]);
        if (bckObject != null) {
          // node keeps its first child number. The moved child comes second in the new node's
          // list, after the helper.
          this.setEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{leaderNode.getColumnNumber(), bckObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(bckObject));
          bckObject.setLeader(newEmployees[siblingIndex]);
          if (jalsaLioTypeCode == 58) {
            group.addEdit(jalsaLio.shiftLayer(bckObject, true, 2));
          }
        } else {
          locNode.setEmployee(new int[]{leaderNode.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // Only type 58 also updates sibling positions.
        if (jalsaLioTypeCode != 58) break;
        this.updateSiblingPositions(group, siblings, 2, siblingIndex);
        break;
      }
      case 4: {
        ISolidObject senumObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // At top level, the assist comes before the new node. Deeper down, it goes after the new
        // node, offset from node's first assist if node has any.
        if (depth == 0) {
          this.placeNode(jalsaLio, senumObject, sArtLayer + 1, group, 7);
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        } else {
          ISolidObject[] tmpNodes = node.getAssistObjects();
          int addLayerNumber = sArtLayer;
          if (tmpNodes != null) {
            addLayerNumber = jalsaLio.getLayer(tmpNodes[0]);
            // Moves node's first assist down by addLayerNumber minus sArtLayer minus 1 layers, to the
            // layer just after node. For example, a node at 4 with its assist at 6 moves it by 1.
            group.addEdit(jalsaLio.shiftLayer(tmpNodes[0], false, addLayerNumber - sArtLayer - 1));
          }
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
          this.placeNode(jalsaLio, senumObject, addLayerNumber + 2, group, 7);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(new int[]{senumObject.getColumnNumber()});
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 6: 
      case 7: 
      case 11: 
      case 24: 
      case 26: 
      case 46: {
        int tmpLayer = JalsaLioLayoutHelper.getChildShapeType(jalsaLioTypeCode, 0, 1, targetEmployees);
        ISolidObject tmpSiblingNum = new ShapeObject(dd, 7, tmpLayer, activeLibs, this.mediator, 0);
        this.markAuxiliary(tmpSiblingNum);
        // Types 24 and 7 place both new objects just above node. The others put the auxiliary
        // before node and move each existing child up one layer.
        if (jalsaLioTypeCode != 24 && jalsaLioTypeCode != 7) {
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
          this.addNodeAt(jalsaLio, tmpSiblingNum, sArtLayer - 1, group);
          // The bound is node's employee count while nodeChildren is indexed, so the two counts
          // must agree.
          for (int i2 = 0; i2 < siblingNum; ++i2) {
            group.addEdit(jalsaLio.shiftLayer(nodeChildren[i2], true, 1));
          }
        } else {
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
          this.addNodeAt(jalsaLio, tmpSiblingNum, sArtLayer + 1, group);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpSiblingNum.setLeader(nodeAttrValue);
        // All of node's children move under the new node, which gets a copy of node's list. node
        // is then left with only the new auxiliary.
        for (int i3 = 0; i3 < siblingNum; ++i3) {
          group.addEdit(new ShapeTypeSwapAction(nodeChildren[i3]));
          nodeChildren[i3].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee((int[]) node.getEmployee().clone());
        this.setEmployees(group, node, new int[]{tmpSiblingNum.getColumnNumber()});
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 8: {
        // At top level, the new node gets two assists at the next two layers and sits after them.
        // Deeper down, it gets one child instead.
        if (depth == 0) {
          int addLayerNumber = sArtLayer + 1;
          ISolidObject[] assistNodes = new ISolidObject[2];
          int[] assistEm = new int[2];
          for (int i = 0; i < 2; ++i) {
            assistNodes[i] = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, assistNodes[i], addLayerNumber + i, group, 7);
            assistEm[i] = assistNodes[i].getColumnNumber();
          }
          this.addNodeAt(jalsaLio, locNode, addLayerNumber + 2, group);
          this.attachEmployees(jalsaLio, group, newNode, node);
          locNode.setAssist(assistEm);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          for (int i = 0; i < 2; ++i) {
            assistNodes[i].setLeader(newEmployees[siblingIndex]);
          }
        } else {
          int addLayerNumber = sArtLayer + 1;
          ISolidObject tmpObject = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 7);
          this.addNodeAt(jalsaLio, locNode, addLayerNumber + 1, group);
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(nodeParentValue);
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 9: 
      case 40: {
        // Needs node to have at least two children. The first child moves to the new node, and a
        // copy of it stays with node as an auxiliary.
        ISolidObject senumObject = nodeChildren[0];
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        ISolidObject tmpObject = (ISolidObject) ((ShapeObject) senumObject).clone(senumObject.getCellObjectSheet(), senumObject.getCellObjectSheet(), 0x20000000, false);
        this.addNodeAt(jalsaLio, tmpObject, sArtLayer + 1, group);
        this.markAuxiliary(tmpObject);
        ISolidObject tmpLocNode;
        if (jalsaLioTypeCode == 9) {
          tmpLocNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 5);
        } else {
          tmpLocNode = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpLocNode, sArtLayer + 5, group, 7);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(nodeAttrValue);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        group.addEdit(jalsaLio.shiftLayer(senumObject, true, 2));
        group.addEdit(new ShapeTypeSwapAction(senumObject));
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpLocNode.getColumnNumber()});
        // node's list becomes the copy plus its former second child number.
        this.setEmployees(group, node, new int[]{tmpObject.getColumnNumber(), node.getEmployee()[1]});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 10: {
        ISolidObject senumObject = nodeChildren[0];
        ISolidObject tmpObject = (ISolidObject) ((ShapeObject) senumObject).clone(senumObject.getCellObjectSheet(), senumObject.getCellObjectSheet(), 0x20000000, false);
        // Type 10 puts the copy at node's own layer, places the new helper at plus 4, and moves
        // the moved child up 3 layers.
        this.addNodeAt(jalsaLio, tmpObject, sArtLayer, group);
        this.markAuxiliary(tmpObject);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        ISolidObject tmpLocNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 4);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(nodeAttrValue);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        group.addEdit(jalsaLio.shiftLayer(senumObject, true, 3));
        group.addEdit(new ShapeTypeSwapAction(senumObject));
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpLocNode.getColumnNumber()});
        this.setEmployees(group, node, new int[]{tmpObject.getColumnNumber(), node.getEmployee()[1]});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 12: {
        // A third child, if present, moves to the new node. node keeps its first two child
        // numbers.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 2 ? nodeChildren[2] : null;
        int[] tmpObjectCode = new int[]{3, 710};
        ShapeObject[] tmpObjectList = new ShapeObject[2];
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9] = new ShapeObject(dd, 1, tmpObjectCode[i9], activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectList[i9], sArtLayer + 1 + i9, group, 7);
        }
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        // The new node's list has the two new children, plus the moved one when it exists.
        int[] tmpObjectEm = new int[senumObject == null ? 2 : 3];
        for (int i10 = 0; i10 < 2; ++i10) {
          tmpObjectEm[i10] = tmpObjectList[i10].getColumnNumber();
          tmpObjectList[i10].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.setEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(senumObject, true, 3));
        }
        locNode.setEmployee(tmpObjectEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 13: {
        // Same structure as type 12 with different child types, and without the layer move for
        // the moved child.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 2 ? nodeChildren[2] : null;
        int[] tmpObjectCode = new int[]{710, 709};
        ShapeObject[] tmpObjectList = new ShapeObject[2];
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9] = new ShapeObject(dd, 1, tmpObjectCode[i9], activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectList[i9], sArtLayer + 1 + i9, group, 7);
        }
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(rootAttrValue);
        int[] tmpObjectEm = new int[senumObject == null ? 2 : 3];
        for (int i10 = 0; i10 < 2; ++i10) {
          tmpObjectEm[i10] = tmpObjectList[i10].getColumnNumber();
          tmpObjectList[i10].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.setEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpObjectEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 14: {
        // Takes node's first child only when node has more than one child. node then keeps its
        // second child number.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[0] : null;
        this.prepareNode(jalsaLio, locNode, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 127, activeLibs, this.mediator, 0);
        this.addTypedNode(jalsaLio, tmpObject, group, 7);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.setEmployees(group, node, new int[]{node.getEmployee()[1]});
          locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        // Layers for type 14 are assigned generically and then rearranged in one pass here.
        LayoutRules.arrangeLayersType14(jalsaLio, group);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 17: 
      case 18: 
      case 19: 
      case 20: 
      case 21: 
      case 127: 
      case 128: {
        // node's second child moves when node has more than one child, and node keeps the first.
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        // Types 21 and 17 use type 3 for the helper. The others use the computed successor type.
        int lmType = jalsaLioTypeCode != 21 && jalsaLioTypeCode != 17 ? successorType : 3;
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1 + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, lmType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1 + 2, group, 5);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.setEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 22: 
      case 57: {
        boolean isCreateAssist = jalsaLioTypeCode == 22;
        int addLayerNumber = sArtLayer + 1;
        // One level down, a child is created first and the new node goes one layer after it.
        if (depth == 1) {
          if (isCreateAssist) {
            childNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, addLayerNumber);
          } else {
            childNode = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, childNode, addLayerNumber, group, 7);
          }
          ++addLayerNumber;
        }
        this.addNodeAt(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (depth == 1) {
          childNode.setLeader(newEmployees[siblingIndex]);
          // The new node's own list is set without an undo group. The parent update below does use
          // one.
          this.setEmployees(null, locNode, new int[]{childNode.getColumnNumber()});
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 25: {
        // Needs at least eight children on node for the move. The eighth child moves, and node
        // keeps its first seven.
        ISolidObject senumObject = siblingNum > 7 ? nodeChildren[7] : null;
        // Goes after node and all its children. For example, layer 10 with 8 children gives 19,
        // and the seven helpers take 20 to 26.
        int addLayerNumber = sArtLayer + siblingNum + 1;
        this.addNodeAt(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] newEm = new int[senumObject != null ? 8 : 7];
        for (int i = 0; i < 7; ++i) {
          ISolidObject tmpObjectItem = new ShapeObject(dd, 1, 55, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectItem, addLayerNumber + i + 1, group, 7);
          tmpObjectItem.setLeader(newEmployees[siblingIndex]);
          newEm[i] = tmpObjectItem.getColumnNumber();
        }
        if (senumObject != null) {
          int[] tmpSenum = new int[7];
          System.arraycopy(node.getEmployee(), 0, tmpSenum, 0, 7);
          this.setEmployees(group, node, tmpSenum);
          newEm[7] = senumObject.getColumnNumber();
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(senumObject, true, 8));
        }
        locNode.setEmployee(newEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 29: 
      case 85: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.setEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        // Only a top-level type 29 insert does this. node's child list is replaced by a single new
        // auxiliary.
        if (jalsaLioTypeCode == 29 && depth == 0) {
          ISolidObject tmpObject = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
          this.markAuxiliary(tmpObject);
          this.addNodeAt(jalsaLio, tmpObject, sArtLayer + 1, group);
          tmpObject.setLeader(nodeAttrValue);
          this.setEmployees(group, node, new int[]{tmpObject.getColumnNumber()});
        }
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 30: {
        // The new node shares node's layer.
        this.addNodeAt(jalsaLio, locNode, sArtLayer, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.setEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // On an append at the end, the previous last sibling changes to type 79.
        if (siblingIndex == newEmployees.length - 1) {
          LayoutRules.changeShapeType(group, siblings[siblingIndex - 1], 79, true);
        }
        // Moves node up by its employee count of layers.
        group.addEdit(jalsaLio.shiftLayer(node, true, siblingNum));
        break;
      }
      case 34: 
      case 83: 
      case 84: 
      case 87: 
      case 107: {
        int tmpLayer_A = sArtLayer + 1;
        if (depth != 0) {
          // One level down, a connector goes before the new node and links parent to new node.
          // Type 84 uses 13, 107 uses 66, 34 uses 34, and the rest use 20.
          int tmpLayer_B = 20;
          switch (jalsaLioTypeCode) {
            case 84: {
              tmpLayer_B = 13;
              break;
            }
            case 107: {
              tmpLayer_B = 66;
              break;
            }
            case 34: {
              tmpLayer_B = 34;
            }
          }
          auxNode = new ShapeObject(dd, 1, tmpLayer_B, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, auxNode, tmpLayer_A, group, 8);
          tmpLayer_A = tmpLayer_A + 1;
        }
        this.addNodeAt(jalsaLio, locNode, tmpLayer_A, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (auxNode != null) {
          LayoutRules.setNodeLinks(auxNode, parentNode, locNode, group, false);
          // Type 83 adjusts the connector's arrow ends after linking.
          if (jalsaLioTypeCode == 83) {
            PresetShape ps = (PresetShape) auxNode.getShapeByPointer();
            ps.setBeginArrowStyle(0);
            ps.setEndArrowStyle(0);
            ps.setEndArrowSize(7);
          }
        }
        this.attachEmployees(jalsaLio, group, newNode, node);
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 35: {
        ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // At top level, two assists share layer plus 1 and the new node goes to plus 3. Deeper
        // down, one assist and the new node share layer plus 2.
        if (depth == 0) {
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, 7);
          auxNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, auxNode, sArtLayer + 1, group, 7);
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
          locNode.setAssist(new int[]{tmpObject.getColumnNumber(), auxNode.getColumnNumber()});
        } else {
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
          locNode.setAssist(new int[]{tmpObject.getColumnNumber()});
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (auxNode != null) {
          auxNode.setLeader(newEmployees[siblingIndex]);
        }
        this.setEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 37: 
      case 55: 
      case 59: 
      case 65: 
      case 66: 
      case 67: {
        int leaderNodeCode;
        // Type 65 uses leader code 5, and the others use 13.
        switch (jalsaLioTypeCode) {
          case 65: {
            leaderNodeCode = 5;
            break;
          }
          default: {
            leaderNodeCode = 13;
          }
        }
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, leaderNodeCode, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 3, group, 6);
        tmpObject.setLeader(locNode.getColumnNumber());
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 38: {
        ISolidObject tmpObject = new ShapeObject(dd, 1, 714, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 5, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 4, group, 7);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), tmpObjectZ.getColumnNumber()});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 39: 
      case 61: {
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[1] : null;
        // Type 39 uses child type 740 placed with 7. Type 61 uses type 1 placed with 6.
        boolean isSenumNodeAssistant = jalsaLioTypeCode == 39;
        int lnType = isSenumNodeAssistant ? 740 : 1;
        ISolidObject tmpObject = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, isSenumNodeAssistant ? 7 : 6);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          // node keeps its first child number, and its second child moves to the new node.
          this.setEmployees(group, node, new int[]{node.getEmployee()[0]});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 41: {
        int[] tmpEm = new int[2];
        ISolidObject tmpObject = new ShapeObject(dd, 1, successorType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 5);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 4, group, 6);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        tmpEm[0] = tmpObject.getColumnNumber();
        tmpEm[1] = tmpObjectZ.getColumnNumber();
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 42: {
        // Needs at least two children on node. The second child moves, and node keeps its first
        // child plus a new auxiliary placed before node.
        ISolidObject senum = nodeChildren[1];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 741, activeLibs, this.mediator, 0);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
        this.addNodeAt(jalsaLio, tmpObjectZ, sArtLayer - 1, group);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
        this.markAuxiliary(tmpObjectZ);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        group.addEdit(jalsaLio.shiftLayer(senum, true, 2));
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpObjectZ.setLeader(nodeAttrValue);
        group.addEdit(new ShapeTypeSwapAction(senum));
        senum.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senum.getColumnNumber()});
        this.setEmployees(group, node, new int[]{node.getEmployee()[0], tmpObjectZ.getColumnNumber()});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 47: {
        // Inserts two levels down are passed to insertChildNode one level up. Control still
        // reaches the final adjustment.
        if (depth == 2) {
          this.insertChildNode(jalsaLioTypeCode, node, group, -1, targetEmployees, depth - 1);
          break;
        }
        // Top-level inserts use assist type 23, and deeper ones use 3.
        int lnType = depth == 0 ? 23 : 3;
        ISolidObject tmpObject = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, 7);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(new int[]{tmpObject.getColumnNumber()});
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 52: {
        // Below top level, four type-20 children take the next four layers and the new node
        // follows them.
        if (depth != 0) {
          int[] bckObjectEm = new int[4];
          ISolidObject[] bckObject = new ISolidObject[4];
          for (int i2 = 0; i2 < 4; ++i2) {
            bckObject[i2] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, bckObject[i2], sArtLayer + i2 + 1, group, 8);
            bckObjectEm[i2] = bckObject[i2].getColumnNumber();
          }
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 5, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          for (int i4 = 0; i4 < 4; ++i4) {
            bckObject[i4].setLeader(newEmployees[siblingIndex]);
          }
          this.setEmployees(null, locNode, bckObjectEm);
        } else {
          this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 53: {
        this.prepareNode(jalsaLio, locNode, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (depth == 0) {
          // At top level, only the first two positions get two assists. Elsewhere the assist list
          // is set to null.
          int assistCount = siblingIndex < 2 ? 2 : 0;
          int[] assistEm = new int[assistCount];
          ISolidObject[] assistNodes = new ISolidObject[assistCount];
          for (int i = 0; i < assistCount; ++i) {
            assistNodes[i] = new ShapeObject(dd, 1, 742, activeLibs, this.mediator, 0);
            this.addTypedNode(jalsaLio, assistNodes[i], group, 8);
            assistEm[i] = assistNodes[i].getColumnNumber();
            assistNodes[i].setLeader(newEmployees[siblingIndex]);
          }
          this.attachEmployees(jalsaLio, group, newNode, node);
          locNode.setAssist(assistCount > 0 ? assistEm : null);
        } else {
          int jalsaLioParentIndex = -1;
          ISolidObject leaderLeader = parentNode.getLeaderObject();
          if (leaderLeader != null) {
            int[] tmpSiblingList = leaderLeader.getEmployee();
            for (int i2 = 0; i2 < tmpSiblingList.length; ++i2) {
              if (nodeParentValue == tmpSiblingList[i2]) {
                jalsaLioParentIndex = i2;
                break;
              }
            }
          }
          // When the parent is not the first child of its own leader, no children are added.
          // Otherwise position 0 or 3 gets 2, position 1 gets 1, and others get 0. A parent not
          // found counts as first.
          int employeeCount = jalsaLioParentIndex > 0 ? 0 : (siblingIndex != 0 && siblingIndex != 3 ? (siblingIndex == 1 ? 1 : 0) : 2);
          if (employeeCount > 0) {
            int[] childEm = new int[employeeCount];
            for (int i = 0; i < employeeCount; ++i) {
              ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
              this.addTypedNode(jalsaLio, tmpObject, group, 7);
              childEm[i] = tmpObject.getColumnNumber();
              tmpObject.setLeader(newEmployees[siblingIndex]);
            }
            locNode.setEmployee(childEm);
          } else {
            locNode.setEmployee(null);
          }
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        // Layers for type 53 are rearranged after the list is connected.
        LayoutRules.arrangeLayersType53(jalsaLio, group);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 54: {
        ISolidObject bckObjectLeader = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[0] : null;
        // An insert at position 1 is pushed 18 layers further. The same 18 is added to the layers
        // the moved child is moved up by.
        int addDiff = siblingIndex == 1 ? 18 : 0;
        // One more layer is used when node's first child moves across.
        int addLayerNumber = sArtLayer + addDiff + (bckObjectLeader == null ? 2 : 3);
        this.addNodeAt(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        ISolidObject bckObject = new ShapeObject(dd, 1, 55, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, bckObject, addLayerNumber + 1, group, 7);
        bckObject.setLeader(newEmployees[siblingIndex]);
        if (bckObjectLeader != null) {
          this.setEmployees(group, node, new int[]{node.getEmployee()[1]});
          this.setEmployeesAndAssists(group, locNode, new int[]{bckObjectLeader.getColumnNumber(), bckObject.getColumnNumber()}, null);
          group.addEdit(new ShapeTypeSwapAction(bckObjectLeader));
          bckObjectLeader.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(bckObjectLeader, true, 2 + addDiff));
        } else {
          this.setEmployeesAndAssists(group, locNode, new int[]{bckObject.getColumnNumber()}, null);
        }
        this.setEmployees(group, parentNode, newEmployees);
        JalsaLioLayout2.applyPositionRules(group, jalsaLioTypeCode, newEmployees.length, null, siblingIndex, node, depth);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 56: 
      case 80: 
      case 103: {
        int tmpLayer = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, 0, 1, 0, targetEmployees);
        int leaderNodeCode = jalsaLioTypeCode == 56 ? 6 : 7;
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, tmpLayer, activeLibs, this.mediator, 0);
        // The child layer is twice the new node's layer. For example, node at 3 gives 8.
        this.placeNode(jalsaLio, tmpObject, 2 * (sArtLayer + 1), group, leaderNodeCode);
        tmpObject.setLeader(locNode.getColumnNumber());
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 60: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 8);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        PresetShape formerPs = (PresetShape) tmpObject.getShapeByPointer();
        formerPs.setBeginArrowStyle(0);
        formerPs.setEndArrowStyle(2);
        formerPs.setEndArrowSize(7);
        // Links the arrow from the new node to the sibling now after it. An append at the end
        // wraps to the first sibling.
        LayoutRules.setNodeLinks(tmpObject, locNode, siblings[siblingIndex == pathLength ? 0 : siblingIndex], group, false);
        if (siblingIndex > 0) {
          // The previous sibling's first child is re-linked so it ends at the new node.
          LayoutRules.setNodeLinks(siblings[siblingIndex - 1].getEmployeeObjects()[0], null, locNode, group, true);
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 62: {
        int numOfAssistNodes = 0;
        int[] tmpTreeAssist = null;
        // For new counts from 3 to 7, assists are added to the diagram: one when the count is 4 or
        // 7, otherwise two.
        if (newEmployees.length > 2 && newEmployees.length < 8) {
          numOfAssistNodes = newEmployees.length != 4 && newEmployees.length != 7 ? 2 : 1;
          int[] srcTreeAssist = jalsaLio.getAssist();
          tmpTreeAssist = new int[srcTreeAssist.length + numOfAssistNodes];
          System.arraycopy(srcTreeAssist, 0, tmpTreeAssist, 0, srcTreeAssist.length - 7);
          // The last seven assist entries stay last, and the new ones go just before them. For
          // example, 9 entries and 2 new give new ones at 2 and 3 and the old tail at 4 to 10.
          // This needs at least seven entries.
          System.arraycopy(srcTreeAssist, srcTreeAssist.length - 7, tmpTreeAssist, srcTreeAssist.length - 7 + numOfAssistNodes, 7);
          for (int i = 0; i < numOfAssistNodes; ++i) {
            ISolidObject tmpLeaderObject = this.createAuxNode(jalsaLio, group, dd, activeLibs, 3, srcTreeAssist.length - 7 + numOfAssistNodes + i);
            tmpTreeAssist[srcTreeAssist.length - 7 + i] = tmpLeaderObject.getColumnNumber();
          }
        }
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        // The new node and its child shift down by the number of assists added.
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2 + numOfAssistNodes, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpLocNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpLocNode, sArtLayer + 3 + numOfAssistNodes, group, 5);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.setEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpLocNode.getColumnNumber(), senumObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpLocNode.getColumnNumber()});
        }
        if (tmpTreeAssist != null) {
          this.setEmployeesAndAssists(group, jalsaLio, newEmployees, tmpTreeAssist);
        } else {
          this.setEmployees(group, jalsaLio, newEmployees);
        }
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 64: {
        ISolidObject bckObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // The child layer is an absolute index from the position, not relative to node.
        this.placeNode(jalsaLio, bckObject, siblingIndex + 1, group, 7);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (bckObject != null) {
          bckObject.setLeader(newEmployees[siblingIndex]);
          locNode.setEmployee(new int[]{bckObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 68: {
        int sameLayer = 0;
        // The new node shares node's layer.
        this.addNodeAt(jalsaLio, locNode, sArtLayer + sameLayer, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.setEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // An append within the first four makes node type 3. Otherwise, an insert before position
        // 3 in a list longer than four makes the old third sibling type 1.
        if (siblingIndex == newEmployees.length - 1 && siblingIndex < 4) {
          LayoutRules.changeShapeType(group, node, 3, true);
          break;
        }
        if (siblingIndex >= 3 || newEmployees.length <= 4) break;
        LayoutRules.changeShapeType(group, siblings[2], 1, true);
        break;
      }
      case 69: {
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[0] : null;
        // Counts back from the end of the direct children. For example, 20 children, a new count
        // of 5 and position 2 give 18.
        int addLayerNumber = jalsaLio.getDirectChild().length - newEmployees.length + siblingIndex + 1;
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 741, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 7);
        tmpObject.setLeader(locNode.getColumnNumber());
        if (senumObject != null) {
          // node keeps its second child number, and its first child moves when node has more than
          // one child.
          this.setEmployees(group, node, new int[]{node.getEmployee()[1]});
          locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 76: 
      case 77: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 743, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 8);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        if (jalsaLioTypeCode == 76) {
          PresetShape ps = (PresetShape) tmpObject.getShapeByPointer();
          ps.setBeginArrowStyle(0);
          ps.setEndArrowStyle(2);
          ps.setEndArrowSize(7);
        }
        LayoutRules.setNodeLinks(tmpObject, locNode, siblings[siblingIndex == pathLength ? 0 : siblingIndex], group, false);
        if (siblingIndex > 0) {
          LayoutRules.setNodeLinks(siblings[siblingIndex - 1].getEmployeeObjects()[0], null, locNode, group, true);
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 82: {
        if (depth == 1) {
          auxNode = new ShapeObject(dd, 1, 742, activeLibs, this.mediator, 0);
          // One level down, the assist goes at an absolute layer equal to the position.
          this.placeNode(jalsaLio, auxNode, siblingIndex, group, 7);
        }
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (auxNode != null) {
          locNode.setEmployee(new int[]{auxNode.getColumnNumber()});
          auxNode.setLeader(newEmployees[siblingIndex]);
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 86: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.setEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 88: 
      case 89: 
      case 90: 
      case 91: 
      case 92: 
      case 94: 
      case 95: 
      case 96: {
        boolean hasDuty = jalsaLioTypeCode == 89;
        // Type 90 adds two assists after the new node, types 91 and 92 add one, and the rest add
        // none.
        int afterAssistNodeCount = jalsaLioTypeCode == 90 ? 2 : (jalsaLioTypeCode != 91 && jalsaLioTypeCode != 92 ? 0 : 1);
        boolean isFromRateAssist = jalsaLioTypeCode == 91 || jalsaLioTypeCode == 90;
        int nodeType = node.getNodeType();
        // Node types 1 and 4 insert without a connector. Types 2 and 3 add a connector first. Any
        // other type inserts nothing, but layers are still rearranged.
        if (nodeType != 1 && nodeType != 4) {
          if (nodeType == 2 || nodeType == 3) {
            int tmpLayer_A = sArtLayer + 1 + (hasDuty ? 1 : 0);
            ISolidObject tmpLocNode = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, tmpLocNode, tmpLayer_A, group, 8);
            int[] tmpTreeAssist = afterAssistNodeCount == 0 ? null : new int[afterAssistNodeCount];
            ISolidObject[] assistLocNodes = this.createChildNodes(jalsaLio, jalsaLioTypeCode, afterAssistNodeCount, group, dd, activeLibs, tmpLayer_A + 1);
            this.addNodeAt(jalsaLio, locNode, tmpLayer_A + 1 + afterAssistNodeCount, group);
            newEmployees[siblingIndex] = locNode.getColumnNumber();
            locNode.setLeader(nodeParentValue);
            tmpLocNode.setNodeType(nodeType);
            locNode.setNodeType(nodeType);
            if (afterAssistNodeCount > 0 && assistLocNodes != null) {
              for (int i = 0; i < afterAssistNodeCount; ++i) {
                assistLocNodes[i].setLeader(newEmployees[siblingIndex]);
                tmpTreeAssist[i] = assistLocNodes[i].getColumnNumber();
              }
              locNode.setAssist(tmpTreeAssist);
            }
            // For types 90 and 91, the connector runs from the parent's first assist to the new
            // node's first assist. Both need at least one assist.
            if (isFromRateAssist) {
              LayoutRules.setNodeLinks(tmpLocNode, parentNode.getAssistObjects()[0], assistLocNodes[0], group, false);
            } else {
              LayoutRules.setNodeLinks(tmpLocNode, parentNode, locNode, group, false);
            }
            // Type 89 adds a duty node after the assists, and the new node's layer base moves down
            // by one.
            if (hasDuty) {
              ISolidObject tmpLocNode0 = new ShapeObject(dd, 7, 1, activeLibs, this.mediator, 0);
              this.placeNode(jalsaLio, tmpLocNode0, tmpLayer_A + 2, group, 9);
              tmpLocNode0.setLeader(newEmployees[siblingIndex]);
              locNode.setDuty(tmpLocNode0.getColumnNumber());
            }
            this.attachEmployees(jalsaLio, group, newNode, node);
            this.setEmployees(group, parentNode, newEmployees);
            applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
            this.selectAndEdit(locNode, false);
          }
        } else {
          int tmpLayer_A = sArtLayer + 1 + (hasDuty ? 1 : 0);
          int[] tmpTreeAssist = afterAssistNodeCount == 0 ? null : new int[afterAssistNodeCount];
          ISolidObject[] assistLocNodes = this.createChildNodes(jalsaLio, jalsaLioTypeCode, afterAssistNodeCount, group, dd, activeLibs, tmpLayer_A);
          this.addNodeAt(jalsaLio, locNode, tmpLayer_A + afterAssistNodeCount, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setNodeType(nodeType);
          locNode.setLeader(nodeParentValue);
          if (afterAssistNodeCount > 0 && assistLocNodes != null) {
            for (int i = 0; i < afterAssistNodeCount; ++i) {
              assistLocNodes[i].setLeader(newEmployees[siblingIndex]);
              tmpTreeAssist[i] = assistLocNodes[i].getColumnNumber();
            }
            locNode.setAssist(tmpTreeAssist);
          }
          if (hasDuty) {
            ISolidObject tmpLocNode0 = new ShapeObject(dd, 7, 1, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, tmpLocNode0, tmpLayer_A + 1, group, 9);
            tmpLocNode0.setLeader(newEmployees[siblingIndex]);
            locNode.setDuty(tmpLocNode0.getColumnNumber());
          }
          this.attachEmployees(jalsaLio, group, newNode, node);
          // This branch writes the list onto jalsaLio, while the connector branch writes it onto
          // parentNode.
          this.setEmployees(group, jalsaLio, newEmployees);
          applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
          this.selectAndEdit(locNode, false);
        }
        LayoutRules.arrangeEmployeeLayers(jalsaLio, group, isFromRateAssist);
        break;
      }
      case 93: 
      case 97: {
        int nodeType = node.getNodeType();
        if (nodeType != 1 && nodeType != 4) {
          // Node types other than 1 to 4 insert nothing. Only the final adjustment runs.
          if (nodeType != 2 && nodeType != 3) {
            break;
          }
          int tmpLayer = sArtLayer + 1;
          ISolidObject tmpLocNode = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpLocNode, tmpLayer, group, 8);
          this.addNodeAt(jalsaLio, locNode, tmpLayer + 1, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          tmpLocNode.setNodeType(nodeType);
          locNode.setNodeType(nodeType);
          LayoutRules.setNodeLinks(tmpLocNode, parentNode, locNode, group, false);
          this.attachEmployees(jalsaLio, group, newNode, node);
          this.setEmployees(group, parentNode, newEmployees);
          applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
          this.selectAndEdit(locNode, false);
          break;
        }
        // Node types 1 and 4 go to a layer one less than the diagram's employee count.
        this.addNodeAt(jalsaLio, locNode, jalsaLioEmployeesLength - 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setNodeType(nodeType);
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 99: {
        // Goes after node's assists.
        int addLayerNumber = sArtLayer + 1 + node.getAssistCount();
        this.addNodeAt(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        int assistCount;
        if (depth == 0) {
          assistCount = 6;
        } else {
          // At top level, 6 assists are added. Deeper down, position 1 gets 3, positions 0 and 4
          // get 2, positions 2 and 3 get 1, and beyond 4 gets 0.
          assistCount = siblingIndex == 1 ? 3 : (siblingIndex != 0 && siblingIndex != 4 ? (siblingIndex > 4 ? 0 : 1) : 2);
        }
        int[] assistEm = new int[assistCount];
        for (int i = 0; i < assistCount; ++i) {
          ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject, addLayerNumber + i + 1, group, 6);
          assistEm[i] = tmpObject.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(assistEm);
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 100: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] tmpEm = new int[3];
        for (int i = 0; i < 3; ++i) {
          ISolidObject tmpObject = new ShapeObject(dd, 1, successorType, activeLibs, this.mediator, 0);
          // The middle of the three children is placed with 5 and the outer two with 7.
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 5 + i, group, i == 1 ? 5 : 7);
          tmpEm[i] = tmpObject.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 105: {
        // An empty placeholder at the insert position is reused for editing
        if (siblingCount < Math.max(pathLength, pathLength > 4 ? 9 : (pathLength > 1 ? 4 : 1))
            && siblings[siblingIndex].getDataByPointer() == null) {
          this.beginTextEdit(siblings[siblingIndex], group, true);
          applyJalsaLioChange(jalsaLioTypeCode, siblings[siblingIndex], siblingIndex, depth);
          break;
        }
        // These thresholds differ from the slot check: pathLength 4 gives capacity 4 there but
        // targetSize 9 here.
        int targetSize = pathLength >= 4 ? 9 : (pathLength >= 1 ? 4 : 1);
        // With four raw children but fewer than four filled, the list keeps its length and the
        // last entry is dropped. For example, [a, b, c, d] at position 1 becomes [a, new, b, c].
        if (siblingCount < 4 && siblings.length == 4) {
          newEmployees = new int[pathLength];
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex - 1);
        } else if (siblingCount < targetSize && pathLength < targetSize) {
          newEmployees = new int[targetSize];
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex);
        }
        this.addNodeAt(jalsaLio, locNode, siblingIndex, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (siblingCount < targetSize) {
          // Slots from siblingCount + 1 up to targetSize get new auxiliary nodes at matching
          // layers. For example, siblingCount 2 and targetSize 4 fill slot 3.
          for (int index = siblingCount + 1; index < targetSize; ++index) {
            ISolidObject tmpObject_B = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
            this.addNodeAt(jalsaLio, tmpObject_B, index, group);
            newEmployees[index] = tmpObject_B.getColumnNumber();
            tmpObject_B.setLeader(rootAttrValue);
            this.markAuxiliary(tmpObject_B);
          }
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 108: {
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int addLayerNumber = siblingIndex;
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // The child layer is an absolute index equal to the position.
        this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 6);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.setEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 109: {
        int[] tmpEm = new int[3];
        ISolidObject[] tmpArray = new ISolidObject[3];
        tmpArray[0] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // The first child's layer counts back from the list end. For example, pathLength 5 and
        // position 2 give 3.
        this.placeNode(jalsaLio, tmpArray[0], pathLength - siblingIndex, group, 7);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[1] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[1], sArtLayer + 5, group, 7);
        tmpArray[2] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[2], sArtLayer + 6, group, 7);
        for (int i = 0; i < 3; ++i) {
          tmpEm[i] = tmpArray[i].getColumnNumber();
          tmpArray[i].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 110: {
        boolean isCreateAssist = newEmployees.length > 4;
        // With exactly four siblings, assist nodes are added first, so node's layer is read again
        // afterwards.
        if (siblingCount == 4) {
          this.addAssistNodes(jalsaLio, group, dd, activeLibs, siblings, true);
          sArtLayer = jalsaLio.getLayer(node);
        }
        int auxLayer = sArtLayer + 1;
        // Once the list exceeds four, the new node gets one child one layer before it.
        if (isCreateAssist) {
          childNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, childNode, auxLayer, group, 6);
          ++auxLayer;
        }
        this.addNodeAt(jalsaLio, locNode, auxLayer, group);
        if (siblingCount == 4) {
          // At the four-sibling boundary, the new node takes the successor type.
          locNode.changeType(successorType);
          locNode.setShapeTypeSM(successorType);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (isCreateAssist) {
          childNode.setLeader(newEmployees[siblingIndex]);
          this.setEmployees(null, locNode, new int[]{childNode.getColumnNumber()});
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 114: {
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        int auxCount = depth == 0 ? 4 : 0;
        // At top level, node's child list is replaced by four auxiliaries on the four layers
        // before node. This needs node's layer to be at least 4.
        if (auxCount == 4) {
          group.addEdit(jalsaLio.shiftLayer(node, false, siblingNum));
          ISolidObject[] tmpArray = new ISolidObject[auxCount];
          int[] tmpArrayEm = new int[auxCount];
          for (int i3 = 0; i3 < auxCount; ++i3) {
            tmpArray[i3] = new ShapeObject(dd, 7, 720, activeLibs, this.mediator, 0);
            this.addNodeAt(jalsaLio, tmpArray[i3], sArtLayer - 4 + i3, group);
            this.markAuxiliary(tmpArray[i3]);
            tmpArrayEm[i3] = tmpArray[i3].getColumnNumber();
            tmpArray[i3].setLeader(nodeAttrValue);
          }
          this.setEmployees(group, node, tmpArrayEm);
        }
        this.setEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 116: 
      case 117: {
        ISolidObject senumObject = siblingNum > 0 ? nodeChildren[0] : null;
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (senumObject != null) {
          // node's list is cleared and its first child moves to the new node.
          this.setEmployees(group, node, null);
          locNode.setEmployee(new int[]{senumObject.getColumnNumber()});
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(senumObject, true, 1));
        } else {
          locNode.setEmployee(null);
        }
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 119: {
        int[] tmpObjectEm = new int[2];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // The first child goes at an absolute layer equal to the position.
        this.placeNode(jalsaLio, tmpObject, siblingIndex, group, 6);
        ISolidObject tmpLocNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 1);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObjectEm[0] = tmpObject.getColumnNumber();
        tmpObjectEm[1] = tmpLocNode.getColumnNumber();
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(tmpObjectEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 120: {
        // A fourth child moves to the new node, and node keeps its first three.
        ISolidObject senumObject = siblingNum > 3 ? nodeChildren[3] : null;
        ISolidObject[] tmpObject = new ISolidObject[3];
        tmpObject[0] = new ShapeObject(dd, 1, 712, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject[0], sArtLayer + 1, group, 7);
        tmpObject[1] = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject[1], sArtLayer + 2, group, 7);
        tmpObject[2] = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 3);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] locNewEm = new int[senumObject == null ? 3 : 4];
        for (int i2 = 0; i2 < 3; ++i2) {
          locNewEm[i2] = tmpObject[i2].getColumnNumber();
          tmpObject[i2].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpSenum = new int[3];
          System.arraycopy(node.getEmployee(), 0, tmpSenum, 0, 3);
          this.setEmployees(group, node, tmpSenum);
          locNewEm[3] = senumObject.getColumnNumber();
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(locNewEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 121: {
        // Position k gets k + 1 children. For example, position 2 gives three children at plus 1
        // to plus 3 and the new node at plus 4.
        int childCount = siblingIndex + 1;
        int[] tmpObjectEm = new int[childCount];
        ISolidObject[] tmpObject = new ISolidObject[childCount];
        for (int i5 = 0; i5 < childCount; ++i5) {
          tmpObject[i5] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject[i5], sArtLayer + 1 + i5, group, 7);
        }
        this.addNodeAt(jalsaLio, locNode, sArtLayer + childCount + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        for (int i6 = 0; i6 < childCount; ++i6) {
          tmpObjectEm[i6] = tmpObject[i6].getColumnNumber();
          tmpObject[i6].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpObjectEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 122: 
      case 131: {
        int outNodeNum = node.getEmployeeCount();
        ISolidObject senumObject = outNodeNum > 2 ? nodeChildren[2] : null;
        ISolidObject[] tmpArray = new ISolidObject[2];
        int lnType = jalsaLioTypeCode == 122 ? 1 : 20;
        tmpArray[0] = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[0], sArtLayer + 1, group, 7);
        tmpArray[1] = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 2);
        // Sized to node's employee count, so node needs at least two. With more than two, its
        // third child moves and node keeps its first two.
        int[] tmpObjectEm = new int[outNodeNum];
        tmpObjectEm[0] = tmpArray[0].getColumnNumber();
        tmpObjectEm[1] = tmpArray[1].getColumnNumber();
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[0].setLeader(newEmployees[siblingIndex]);
        tmpArray[1].setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.setEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addEdit(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addEdit(jalsaLio.shiftLayer(senumObject, true, 3));
        }
        locNode.setEmployee(tmpObjectEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 130: {
        int[] tmpEm = new int[3];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 23, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 6);
        ISolidObject tmpLocNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 3);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 5, group, 6);
        tmpEm[0] = tmpObject.getColumnNumber();
        tmpEm[1] = tmpLocNode.getColumnNumber();
        tmpEm[2] = tmpObjectZ.getColumnNumber();
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 132: {
        int[] tmpEm = new int[2];
        ISolidObject tmpLocNode = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 1);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 6);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        tmpEm[1] = tmpObject.getColumnNumber();
        // The placed node comes first in the list even though it is created first and placed
        // before the type-20 child.
        tmpEm[0] = tmpLocNode.getColumnNumber();
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 133: {
        int[] tmpEm = new int[5];
        ISolidObject[] tmpArray = new ShapeObject[5];
        tmpArray[0] = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 5);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 6, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        for (int i7 = 1; i7 < 5; ++i7) {
          tmpArray[i7] = new ShapeObject(dd, 1, 713, activeLibs, this.mediator, 0);
          // The four type-713 children go at plus 8 to plus 11, after the new node at plus 6.
          this.placeNode(jalsaLio, tmpArray[i7], sArtLayer + 7 + i7, group, 6);
        }
        for (int i8 = 0; i8 < 5; ++i8) {
          tmpEm[i8] = tmpArray[i8].getColumnNumber();
          tmpArray[i8].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(rootAttrValue);
        locNode.setEmployee(tmpEm);
        this.setEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 134: {
        // Helpers go at absolute layers from the position. For example, position 1 gives 6, 7 and
        // 8.
        int index2 = 3 * (siblingIndex + 1);
        ISolidObject[] tmpArray = new ISolidObject[3];
        tmpArray[0] = new ShapeObject(dd, 1, 23, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[0], index2, group, 6);
        tmpArray[1] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[1], index2 + 1, group, 6);
        tmpArray[2] = this.createKindNode(jalsaLio, group, dd, activeLibs, siblingIndex, index2 + 2);
        this.addNodeAt(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[0].setLeader(newEmployees[siblingIndex]);
        tmpArray[1].setLeader(newEmployees[siblingIndex]);
        tmpArray[2].setLeader(newEmployees[siblingIndex]);
        this.setEmployees(null, locNode, new int[]{tmpArray[0].getColumnNumber(), tmpArray[1].getColumnNumber(), tmpArray[2].getColumnNumber()});
        // Type 134 rewrites the diagram's list through resetAssistNodes instead of
        // connectEmployees.
        this.setEmployeesAndAssists(group, jalsaLio, newEmployees, null);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      // Types not listed insert nothing here. Only the final adjustment runs.
      default: {
        break;
      }
    }

    // Every path that leaves the switch runs this adjustment, including types that insert nothing.
    // The early returns in the slot-fill and blocked-position paths do not.
    LayoutRules.adjustJalsaLioNodes(jalsaLio, group, this.mediator, this);
    return true;
  }

    /**
     * Attach all employees of the given employee holder to the correct leader/assistant nodes.
     */
    private void attachEmployees(JalsaLioShape shape, CompoundEdit edit, ISolidObject leader,
                                 ISolidObject emoHolder) {
        // A null leader counts as zero employees, so nothing is recorded.
        if ((leader == null ? 0 : leader.getEmployeeCount()) < 1)
            return;
        int type = shape.getJalsaLio_Type();
        boolean specialType = LayoutRules.needsSpecialLayout(type);
        boolean hasAssistant = type == 91 || type == 90;
        boolean specialType2 = type >= 88 && type <= 97;
        int leaderCol = leader.getColumnNumber();
        ISolidObject[] employees = emoHolder.getEmployeeObjects();
        int employeeCount = employees == null ? 0 : employees.length;
        // With an assistant type, employees link to the leader's first assist node instead of the
        // leader itself.
        ISolidObject assistNode = hasAssistant ? leader.getAssistObjects()[0] : leader;

        for (int i = 0; i < employeeCount; ++i) {
            edit.add(new ShapeTypeSwapAction(employees[i]));
            employees[i].setLeader(leaderCol);
            // Links are only set for layouts that need the special lookup.
            ISolidObject childNode = !specialType ? null :
                    JalsaLioLayout2.findChildByTarget(shape, employees[i], specialType2, hasAssistant);
            if (childNode != null) {
                LayoutRules.setNodeLinks(childNode, assistNode, null, edit, true);
            }
        }

        setEmployees(edit, emoHolder, null);
    }

    protected void selectAndEdit(ISolidObject solid, boolean edit) {
        mediator.select(solid, true, false, true);
        if (edit) {
            mediator.getView().beginEdit(solid);
        }
    }

    protected void deselectAndEdit(ISolidObject solid, boolean deselect) {
        mediator.select(solid, false, false, true);
        if (deselect) {
            mediator.getView().beginEdit(solid);
        }
    }

    /**
     * Type 17 adds one action for the first assist object; type 86 adds two, index 1 before index
     * 0; other types add nothing.
     */
    private void addAssistSteps(JalsaLioShape shape, CompoundEdit edit, int type, int mode) {
        switch (type) {
            case 17:
                edit.add(shape.createAssistAction(shape.getAssistObjects()[0], true, mode));
                break;
            case 86: {
                ISolidObject[] assists = shape.getAssistObjects();
                for (int i = 1; i >= 0; --i) {
                    edit.add(shape.createAssistAction(assists[i], true, mode));
                }
                break;
            }
        }
    }

    protected static void applyJalsaLioChange(int type, ISolidObject childNode, int direction, int nodeCount) {
        int markingMode = 0;
        int cutoff;
        switch (type) {
            case 5:
            case 7:
            case 9:
            case 23:
            case 24:
            case 26:
            case 33:
            case 39:
            case 40:
            case 42:
            case 46:
            case 86:
                markingMode = nodeCount > 0 ? 1 : 0;
                break;
            case 19:
            case 27:
            case 41:
                if (nodeCount > 0) {
                    markingMode = 1;
                }
                break;
            default:
                cutoff = LayoutRules.getNodeDirection(type, direction);
                // Default types are marked only once nodeCount reaches the cutoff; e.g. cutoff 2
                // gives 0 for one node and 1 for three; a cutoff of -1 never marks.
                markingMode = (cutoff != -1 && nodeCount >= cutoff) ? 1 : 0;
                break;
        }
        LayoutRules.applyConnector(0, childNode, 1, nodeCount, markingMode, false);
        childNode.setJalsaLioChangeText(true);
    }

    /**
     * Begin text edit mode for the given solid object and store the result in the compound edit.
     */
    protected void beginTextEdit(ISolidObject solid, BarcodeEditCommand compoundEdit, boolean startNewEdit) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        // JalsaLio text goes straight into edit mode and records nothing in compoundEdit.
        if (dataInfo != null && dataInfo instanceof JalsaLioData) {
            mediator.getView().beginEdit(solid);
            return;
        }
        ISolidObject[] oldObjects = {solid};
        BarcodeEditCommand subEdit = new BarcodeEditCommand(mediator, compoundEdit.getObjects(), null, true);
        // The snapshot is added before the shape's text attributes and hide flag change below.
        subEdit.add(new ShapeSnapshot(mediator, oldObjects, 10, false));
        mediator.select(solid, true, false, true); // select the object
        solid.setTextAttLib(CellAttributes.resolveTextAttLib(solid.getShareAttLib(),
                solid.getTextAttRow(), solid.getTextAttLib(), true));
        solid.setHide(0);

        mediator.getView().beginEdit(solid);
        // With startNewEdit false the editor is opened and closed again at once; the data check
        // below still runs.
        if (!startNewEdit) {
            mediator.getView().stopEdit(solid);
        }
        subEdit.setAltObjects(oldObjects);
        // The sub-edit is added to compoundEdit only when the shape has data by now; otherwise it
        // is dropped.
        if (solid.getDataByPointer() != null) {
            subEdit.add(new DataPointerAction(solid, false));
            // App types 2 and 0 both record property 16; every other type records property 9.
            if (mediator.getAppType() == 2) {
                subEdit.add(new ShapePropertyAction(solid, 16, mediator, true));
            } else if (mediator.getAppType() == 0) {
                subEdit.add(new ShapePropertyAction(solid, 16, mediator, true));
            } else {
                subEdit.add(new ShapePropertyAction(solid, 9, true, mediator));
            }
            subEdit.end();
            compoundEdit.add(subEdit);
        }
    }

    /** Recursively find the layer of the leaf node. */
    protected int findLeafLayer(JalsaLioShape sa, ISolidObject leader) {
        ISolidObject[] employees = leader.getEmployeeObjects();
        if (employees == null)
            return sa.getLayer(leader);
        return findLeafLayer(sa, employees[employees.length - 1]);
    }

    /**
     * Pads every direct employee of the shape to four employee slots, keeping the existing indexes
     * first; e.g. one existing employee gets three new nodes on consecutive layers starting at
     * that employee's layer. Employees with four or more are left unchanged.
     */
    protected void fillEmployeeSlots(JalsaLioShape sa, CompoundEdit edit) {
        // The check below uses the literal 4, so the two must stay equal or the padding loop and
        // the skip disagree.
        final int fill = 4; // pad up to 4 employee slots
        ISolidObject[] emos = sa.getEmployeeObjects();
        int nCount = emos == null ? 0 : emos.length;
        for (int i = 0; i < nCount; ++i) {
            ISolidObject[] employees = emos[i].getEmployeeObjects();
            int employeeCount = employees == null ? 0 : employees.length;
            if (employeeCount >= 4) {
                // already has enough employees
                continue;
            }
            DoorData cellSheet = sa.getCellObjectSheet();
            int[] defAttLibs = mediator.getActiveMasterLibs();

            int[] empIdx = new int[fill];
            int layer = sa.getLayer(emos[i]);
            int col = emos[i].getColumnNumber();
            for (int k = 0; k < fill; ++k) {
                if (k < employeeCount) {
                    empIdx[k] = employees[k].getColumnNumber();
                } else {
                    ISolidObject empNode = new ShapeObject(cellSheet, 7, 720, defAttLibs, mediator, 0);
                    resetNode(empNode);
                    addNodeAt(sa, empNode, layer, edit);
                    empIdx[k] = empNode.getColumnNumber();
                    empNode.setLeader(col);
                    ++layer;
                }
            }
            setEmployees(edit, emos[i], empIdx);
        }
    }

    /**
     * Create additional node, assistant node, employee node of the JalsaLio,
     * return true if handled.
     */
    private boolean createJalsaLioNodes(JalsaLioShape sa, ISolidObject leader, CompoundEdit edit) {
        int type = sa.getJalsaLio_Type();
        boolean special = JalsaLioLayout2.isSpecialJalsaLioType(type);
        if (!special)
            return false;

        switch (type) {
            case 88:
            case 89:
            case 90:
            case 94: {
                boolean admin_emp = type == 89;
                // Of the types that reach this case, only 90 gets two assist nodes and only 90
                // links its assistant to the leader's first assist node.
                int dualEmp = type == 90 ? 2 : type == 91 || type == 92 ? 1 : 0;
                boolean assistToParent = type == 91 || type == 90;

                ISolidObject[] employees = leader.getEmployeeObjects();
                int cntEmp = employees == null ? 0 : employees.length;
                int[] empIndex = leader.getEmployee();
                // One slot larger than the current list; the old indexes keep their order and the
                // new child index goes last.
                int[] newEmpIndex = new int[cntEmp + 1];

                DoorData cellSheet = sa.getCellObjectSheet();
                int[] defAttLibs = mediator.getActiveMasterLibs();
                int[] assistIndex = null;
                ISolidObject[] assist = null;
                int index = leader.getColumnNumber();
                // Type 89 starts two layers down because its duty node takes layer + 2 below the
                // child at layer + 1.
                int layer = sa.getLayer(leader) + (admin_emp ? 2 : 1);
                if (cntEmp > 0) { // find last employee layer
                    System.arraycopy(empIndex, 0, newEmpIndex, 0, cntEmp);
                    // With existing employees, the new nodes go below the deepest leaf of the last
                    // employee instead of right under the leader.
                    layer = findLeafLayer(sa, employees[cntEmp - 1]) + (admin_emp ? 2 : 1);
                }
                int shapeType = leader.getShapeType();
                // assistant node
                ISolidObject assistNode = new ShapeObject(cellSheet, 1, 34, defAttLibs, mediator, 0);
                placeNode(sa, assistNode, layer, edit, 8);
                assistIndex = dualEmp == 0 ? null : new int[dualEmp]; // assist nodes
                assist = createChildNodes(sa, type, dualEmp, edit, cellSheet, defAttLibs, layer + 1);
                // employee node
                ISolidObject childNode = new ShapeObject(cellSheet, 7, shapeType, defAttLibs, mediator, 0);
                // The child goes after the slots that follow layer + 1 for the assist nodes; e.g.
                // layer 5 and dualEmp 2 put the child at layer 8.
                addNodeAt(sa, childNode, layer + 1 + dualEmp, edit);
                int childIndex = childNode.getColumnNumber();
                newEmpIndex[cntEmp] = childIndex;
                childNode.setLeader(index); // new employee
                assistNode.setNodeType(3);
                childNode.setNodeType(3);
                if (dualEmp > 0 && assist != null) {
                    for (int k = 0; k < dualEmp; ++k) {
                        assist[k].setLeader(childIndex);
                        assistIndex[k] = assist[k].getColumnNumber();
                    }
                    childNode.setAssist(assistIndex);
                }
                if (assistToParent) {
                    // Needs a non-null assist array and at least one assist object on the leader.
                    LayoutRules.setNodeLinks(assistNode, leader.getAssistObjects()[0], assist[0], edit, false);
                } else {
                    LayoutRules.setNodeLinks(assistNode, leader, childNode, edit, false);
                }
                // duty node
                if (admin_emp) {
                    ISolidObject dutyNode = new ShapeObject(cellSheet, 7, 1, defAttLibs, mediator, 0);
                    placeNode(sa, dutyNode, layer + 2, edit, 9);
                    dutyNode.setLeader(childIndex);
                    childNode.setDuty(dutyNode.getColumnNumber());
                }
                setEmployees(edit, leader, newEmpIndex);
                int nodeIndex = Math.max(1, LayoutRules.getNodeIndex(leader) + 1);
                applyJalsaLioChange(type, childNode, LayoutRules.findNodeIndex(sa, leader), nodeIndex);
                mediator.select(childNode, true, false, false);
                return true;
            }
        }
        return false;
    }

    /** Insert new paragraph of the text object. */
    protected void insertParagraph(int type, ISolidObject solid, BarcodeEditCommand parent, int fmtId,
                                   int direction, int opt) {
        int marker = LayoutRules.getNodeLevel(type);
        // For opt up to the marker the new paragraph goes one level deeper; e.g. marker 1 gives
        // opt 0 -> 1, opt 1 -> 2, opt 2 -> 2.
        int level = opt <= marker ? opt + 1 : opt;
        // Top-level inserts keep pos at the last paragraph mark of the whole text.
        boolean top = opt <= marker + 1;
        TextEditor editor = null;
        SolidContentInterface dataInfo = solid.getDataByPointer();
        boolean newText = dataInfo == null;
        // A node without text gets its data from beginTextEdit; its one empty paragraph is then
        // used, so no blank line is inserted below.
        if (newText) {
            beginTextEdit(solid, parent, true); // begin text edit
            dataInfo = solid.getDataByPointer();
        }
        JalsaLioData data = null;
        if (dataInfo instanceof JalsaLioData) {
            data = (JalsaLioData) dataInfo;
            editor = data.activeEditor();
        }
        if (editor == null)
            return;
        if (!solid.isEditing()) {
            mediator.deSelectAll(false);
            if (!solid.isSelected()) {
                mediator.select(solid, true, false, true);
            }
            mediator.getView().beginEdit(solid);
        }

        DocumentModel doc = editor.getDocument();
        long pos = data.getEndOffset() - 1; // last cr position

        TextRun run;
        if (!top) { // skip the following paragraphs of this level or deeper
            CellFormat fmt = doc.getEditor();
            run = doc.getLeafElement(editor.getSelectionEnd());
            int level2 = fmt.getRunLevel(run);
            long end = run.getEndOffset(doc);
            // Walks forward while runs are at level opt or deeper. It stops at the end of the
            // text, at a shallower run, or when a run ends where the previous one did, then steps
            // back to the last run in the block.
            while (level2 >= opt) {
                end = run.getEndOffset(doc);
                run = doc.getLeafElement(end);
                level2 = fmt.getRunLevel(run);
                if (run == null || level2 < opt || run.getEndOffset(doc) == end) {
                    run = doc.getLeafElement(end - 1);
                    break;
                }
            }
            pos = run.getEndOffset(doc) - 1; // last cr position
        }

        // The editing flag and the dirty flag are saved here and put back in finally, even when an
        // insert throws.
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        CellFormat format = doc.getEditor();
        boolean fire = format.isDirty();
        format.setDirty(true);
        try {
            if (!newText) {
                doc.insertString(pos + 1, newline, null); // insert blank line
                pos += 1;
            }
            // paragraph attributes
            AttributeSet2 tAtts = new AttributeSet2();
            int cutoff = LayoutRules.getNodeDirection(type, direction);
            format.setLevelF(tAtts, level);
            // A cutoff of -1 means no level gets the table index; otherwise levels from the cutoff
            // up take the cached index and fill type 0.
            if (cutoff == -1 || level < cutoff) {
                format.setListId(tAtts, -1);
                format.setListLevel(tAtts, (byte) -1);
            } else {
                format.setListId(tAtts, cachedTableIndex(doc));
                format.setListLevel(tAtts, (byte) 0);
            }
            format.setLevelE(tAtts, 0);
            format.setListRemoved(tAtts, false);

            long end = data.getEndOffset();
            // The format id is set only when fmtId is not -1 and the run at the text end has level
            // 1 for types 29, 84, 85 or level 0 for types 1, 27, 32, 66.
            if (fmtId != -1) {
                run = doc.getLeafElement(end);
                boolean opt0 = format.getRunLevel(run) == 1
                        && (type == 29 || type == 84 || type == 85);
                boolean opt1 = format.getRunLevel(run) == 0
                        && (type == 1 || type == 27 || type == 32 || type == 66);
                if (opt0 || opt1)
                    format.setFormatId(tAtts, fmtId);
            }
            // Only the one character at pos, the mark of the new paragraph, gets these attributes.
            doc.applyAttributes(pos, 1, tAtts);
        } finally {
            format.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
        editor.getCaret().setPosition(pos);
        LayoutRules.updateSequenceFlag((ShapeObject) solid);
    }

    /** Pastes the clip item into the node text and updates the paragraph levels. */
    protected void replaceWithClipItem(int type, ISolidObject solid, ClipItem item, int level, boolean selAll) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        if (!(dataInfo instanceof JalsaLioData))
            return;
        JalsaLioData data = (JalsaLioData) dataInfo;
        TextEditor editor = data.activeEditor();
        DocumentModel doc = editor.getDocument();

        long startPos = data.getStartOffset();
        long endPos = data.getEndOffset();
        long pos = endPos - 1; // last cr position
        CellFormat fmt = doc.getEditor();
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        boolean fire = fmt.isDirty();
        fmt.setDirty(true);
        try {
            // selAll clears the whole node text and pastes at its start; otherwise a blank line
            // with the first paragraph's attributes goes before the last mark.
            if (selAll) { // replace the range contents
                doc.removeText(startPos, (endPos - startPos));
                endPos = startPos;
            } else {
                AttributeSet2 atts = doc.getParagraphAt(startPos).getCellRef();
                doc.insertString(pos, newline, atts); // insert blank line
                pos += 1;
            }
            pos = endPos;
            ClipSession.INSTANCE.paste(editor, item, new long[] { pos, pos });

            // set paragraph level
            pos = endPos;
            endPos = data.getEndOffset();
            // Length of the first run after pasting; its closing mark is removed at the end.
            long nextRun = doc.getRunLength(startPos);

            AttributeSet2 atts = new AttributeSet2();
            fmt.setListId(atts, -1);
            fmt.setLevelF(atts, level);

            CellCursor cursor = doc.createCursor(pos);
            CellCursor prev = cursor;
            long tblPos = cursor.getRun().getEndOffset(doc);
            // Extends the level range over runs without a level and stops at the first run that
            // has one, or at the text end. prev keeps the last non-null cursor so it can be
            // released.
            while (cursor != null) {
                cursor = cursor.next();
                prev = cursor == null ? prev : cursor;
                if (cursor == null)
                    continue;
                TextRun cr = cursor.getRun();
                if (cr == null || cursor.getOffset() >= endPos) {
                    break;
                }
                if (fmt.getRunLevel(cr) >= 0) {
                    tblPos = cr.getStartOffset(doc);
                    break;
                } else {
                    tblPos = cr.getEndOffset(doc);
                }
            }
            CellCursor.release(prev);

            // apply the level up to the next paragraph that has one; the rest moves one level deeper
            doc.applyAttributes(pos, tblPos - pos, atts);
            if (tblPos < endPos) {
                // Pasted paragraphs after the range move one level deeper.
                updateCellLevels(doc, tblPos, endPos, level + 1, -1);
            }
            doc.removeText(startPos + nextRun - 1, 1); // remove last cr
        } finally {
            fmt.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
    }

    /** Pastes the clip item with the given color into the node text and updates the paragraph levels. */
    protected void applyColorToRange(int type, ISolidObject solid, ClipItem item, int fmtId, Color hl, int level,
                                     boolean selAll) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        if (!(dataInfo instanceof JalsaLioData))
            return;
        JalsaLioData data = (JalsaLioData) dataInfo;
        TextEditor editor = data.activeEditor();
        DocumentModel doc = editor.getDocument();

        long startPos = data.getStartOffset();
        long endPos = data.getEndOffset();
        long pos = endPos - 1; // last cr position

        AttributeSet2 tAtts = new AttributeSet2();
        CellFormat format = doc.getEditor();
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        boolean fire = format.isDirty();
        format.setDirty(true);
        try {
            format.setColor(tAtts, hl);
            if (selAll) { // replace the range contents
                doc.removeText(startPos, (endPos - startPos));
                pos = startPos;
            } else if (endPos - startPos > 1) {
                AttributeSet2 atts = doc.getParagraphAt(startPos).getCellRef();
                doc.insertString(pos, newline, atts); // insert blank line
                pos += 1;
            }
            ClipSession.INSTANCE.paste(editor, item, new long[] { pos, pos });
            // The format id is applied only when the run at the paste point is not marked.
            if (!format.isRunMarked(doc.getLeafElement(pos))) {
                format.setFormatId(tAtts, fmtId);
            }
            // apply the color attributes to the pasted text
            endPos = data.getEndOffset();
            long nextRun = doc.getRunLength(startPos);
            long end = startPos + nextRun;
            // Colour covers the pasted text from pos to the end of the first run.
            doc.applyAttributes(pos, (end - pos), tAtts);

            // set paragraph level
            AttributeSet2 atts = new AttributeSet2();
            format.setListId(atts, -1);
            format.setLevelF(atts, level);
            format.setLevelE(atts, 0);

            CellCursor cursor = doc.createCursor(pos);
            CellCursor prev = cursor;
            long firstEnd = cursor.getRun().getEndOffset(doc);
            end = firstEnd;
            while (cursor != null) {
                cursor = cursor.next();
                prev = cursor == null ? prev : cursor;
                if (cursor == null)
                    continue;
                TextRun cr = cursor.getRun();
                if (cr == null || cursor.getOffset() >= endPos) {
                    break;
                }
                if (format.getRunLevel(cr) >= 0) {
                    end = cr.getStartOffset(doc);
                    break;
                } else {
                    end = cr.getEndOffset(doc);
                }
            }
            CellCursor.release(prev);

            // The new level is applied only up to the end of the first run; the scan end only
            // decides which runs go one level deeper.
            doc.applyAttributes(pos, firstEnd - pos, atts);
            if (end < endPos) {
                updateCellLevels(doc, end, endPos, level + 1, -1);
            }
            doc.removeText(startPos + nextRun - 1, 1); // remove last cr
        } finally {
            format.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
    }

    private boolean processing;

	/** 封装（修改，插入）效果以支持（粘帖，比较）的方法 */
	protected void pasteClipItem(int model, ISolidObject iso, ClipItem item, int offset, int index, int method) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset(),end = smartData.getEndOffset(),mark = end -1;
		boolean sys = (method & 0x1) != 0;
		boolean fmt = (method & 0x2) != 0;
		boolean def = (method & 0x4) != 0;
		boolean append = (method & 0x8) != 0;
		boolean undo = (method & 0x10) != 0;
		AttributeSet2 attr = new AttributeSet2();
		CellFormat cellFormat = dm.getEditor();
		int direction = LayoutRules.getNodeDirection(model, offset);
		// The old editing flag and cache state are kept here and restored in the finally block, so
		// the early return for an empty undo paste restores them too.
		boolean isEditing = ((ShapeController)mediator).isEditing5();
		((ShapeController)mediator).setEditing(true);
		boolean cache = cellFormat.isDirty();
		cellFormat.setDirty(true);
		String text = "";
		try{
			TextRun run = dm.getLeafElement(start), lastRun = dm.getLeafElement(mark);
			int li = cellFormat.getIndenting(lastRun);
			int tb = cellFormat.getListIndex(run);
			byte td = cellFormat.getListLevel(run);
			int level = cellFormat.getMergeLevel(run);
			boolean emptyCell = false;
			// Reads as li == 0, or li == 1 only for model 84; emptyCell is set only when the node
			// holds a single character and index is -1.
			if(li == 0 || li == 1 && model == 84){//添加节点;
				if(start == mark && index == -1)emptyCell = true;
			}
			cellFormat.setColor(attr, cellFormat.getColor303(run));
			if(fmt){
				cellFormat.setIndenting(attr, li < 0 ? -1 : cellFormat.getIndenting(run));
				cellFormat.setListId(attr, cellFormat.getListIndex(run));
			}
			if(fmt && (method & 0x20) != 0)
				cellFormat.setListStyle(attr, cellFormat.getListStyle(run));
			if(def){//删除
				dm.removeText(start, end -start);
				mark = start;
			}else if(!undo && !append && end -start >= 1){//覆盖
				AttributeSet2 tmp = new AttributeSet2(dm.getLeafElement(mark).getCellRef(), dm);
				dm.insertString(mark , newline, tmp);
				mark++;
			}
			if(item != null)
				text = item.toString();
			if(undo && text.length() < 1){
				editor.getCaret().setPosition(mark);
				return;
			}
			// Tracking mark across the paste lets end2 become the pasted length: mark 10 tracked
			// to 25 gives end2 = 15. The token is untracked as soon as it is read.
			int token = dm.getLayoutCache().insert(mark, true);
			ClipSession.INSTANCE.paste(editor, item, new long[]{mark,mark});
			// An index of -2 with direction not above it leaves the table attributes in attr
			// unset.
			if(index == -1 || direction != -1 && index < direction){//文本
				//重置粘贴的属性
				cellFormat.setListId(attr, tb);
				cellFormat.setListLevel(attr, td);
			}else if(index != -2){//非文本
				//重置粘贴的属性
				cellFormat.setListId(attr, -1);
				cellFormat.setListLevel(attr, (byte)-1);
			}
			long end2 = dm.getLayoutCache().getPosition(token);
			dm.getLayoutCache().removeMark(token);
			end2 -= mark;
			if(index >= 0){//设置层级
				if(li >= 0)cellFormat.setIndenting(attr, index);
				if(index >= direction && direction != -1){//设置表格属性
					cellFormat.setListId(attr, cachedTableIndex(dm));
					cellFormat.setListLevel(attr, (byte)0);
				}else{//清空表格属性
					cellFormat.setListId(attr, -1);
					cellFormat.setListLevel(attr, (byte)-1);
				}
			}
			//重排段落属性
			CellCursor cursor = dm.createCursor(mark);
			CellCursor cursor4 = cursor;
			TextRun run4 = cursor.getRun();
			long span = run4.getEnd(dm), length = dm.getContentLength(start), end4 = start + length;
			int indent = cellFormat.getIndenting(run4);
			if(indent == -1 && run4.getStart(dm) == start){//防粘帖后首个为表格单元;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setIndenting(attr2, li);
				dm.applyAttributes(run4.getStart(dm),1, attr2);
			}
			// Walks forward from the run after mark until the first run with indenting >= 0 or an
			// offset past end4. span ends at that run's start, or else at the end of the last run
			// seen. cursor4 keeps the last non-null cursor so it can be released below.
			while(true){//smartArt子级文本存在;
				cursor = cursor == null ? cursor : cursor.next();
				cursor4 = cursor== null ? cursor4 : cursor;
				if(cursor == null)break;
				if(cursor!= null){
					TextRun run5 = cursor.getRun();
					long span5 = cursor.getOffset();
					if(run5 == null || span5 >= end4)break;
					int cellIndenting = cellFormat.getIndenting(run5);
					if(cellIndenting >= 0){
						indent = cellIndenting;
						span = run5.getStart(dm);
						break;
					}
					span = run5.getEnd(dm);
				}
			}
			CellCursor cursor5 = dm.createCursor(mark);
			// Only runs ending at or before span get attr. Runs that had indenting -1 are set back
			// to -1 so table cell runs keep that marker.
			while(cursor5 != null){//smartArt子级属性重值;
				run4 = cursor5.getRun();
				if(run4.getEnd(dm) > span)break; 
				int indent5 = cellFormat.getIndenting(run4);
				dm.applyAttributes(run4.getStart(dm),1, attr);
				if(indent5 == -1){
					AttributeSet2 attr3 = new AttributeSet2();
					cellFormat.setIndenting(attr3, indent5);
					dm.applyAttributes(run4.getStart(dm),1, attr3);
				}
				cursor5 = cursor5.next();
			}
			// Continues from where the first walk stopped. Following runs with indenting equal to
			// li are set to -1, which turns them into table cell runs.
			if(emptyCell){//断载为单元表格, 合并单元;
				long end5_ =span;
				while(true){
					if(cursor == null)break; 
					if(cursor != null){
						run4 = cursor.getRun();
						long span5 = cursor.getOffset();
						if(run4 == null || span5 >= end4)break;
						int indent5 = cellFormat.getIndenting(run4);
						if(indent5 != li){
							span = run4.getStart(dm);
							break;
						}
						span = run4.getEnd(dm) ;
					}
					cursor = cursor.next();
					cursor4 = cursor == null ? cursor4 : cursor;
				}
				if(end5_ != span ){
					//重置粘贴的属性 - 表格
					AttributeSet2 attr3 = new AttributeSet2();
					cellFormat.setIndenting(attr3, -1);
					dm.applyAttributes(end5_,span - end5_, attr3);
				}
			}
			CellCursor.release(cursor4);
			//重排段落尾行属性 
			long end6 = 1;
			if(end6 >= 1){//防段尾问题; 
				char ch = dm.getCharAt(end4 - end6 - 1);
				if(ch != '\n' && ch != '\r' || length == 1)end6--;
			}
			dm.removeText(end4 - end6, end6);
			//单个节点选中内容重值;
			if(index != -1 && index < indent && span < end4 - end6){
				updateCellLevels(dm, span, end4 - end6, indent, direction);
			}
			//端行
			editor.getCaret().setPosition(end4 - end6 -1);
			//命令处理;
			if(sys){//修改
				// Models 19 and 27 keep the merge level of the pasted text; all others reset it to
				// 0.
				if(model !=19 && model!=27){//插入非开头开始粘帖属性;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setMergeLevel(attr2, 0);
				dm.applyAttributes(mark,end2,attr2);
				}
			}else {//其它;
				TextRun run2 = dm.getLeafElement(start);
				long start3 = run2.getStart(dm), end3 = run2.getEnd(dm);
				int indent2 = cellFormat.getMergeLevel(run2);
				// A first run longer than one character with a positive merge level is reset to 0.
				// On undo, a single line break run gets back the merge level read before the
				// paste.
				if(end3 - start3 > 1 && indent2 > 0){//激活合并;
					AttributeSet2 attr2 = new AttributeSet2();
					cellFormat.setMergeLevel(attr2, 0);
					dm.applyAttributes(start, 1,attr2);
				}else if(undo && end3 == start3+1 && indent2 <=0 &&level > 0){//还原合并;
					char ch = dm.getCharAt(start3);
					if(ch == '\n' || ch == '\r'){
						AttributeSet2 attr2 = new AttributeSet2();
						cellFormat.setMergeLevel(attr2, level);
						dm.applyAttributes(start, 1, attr2);
					}
				}
			}
			if(undo)
				editor.getCaret().setPosition(mark);
		}finally{
			//重值缓存现场;
			cellFormat.setDirty(cache);
			((ShapeController)mediator).setEditing(isEditing);
			//反射UI更新
			if(def)
				LayoutRules.markChangeText(iso);
			else if(text != null && text.length() > 0)
				iso.setJalsaLioChangeText(true);
		}
	}

	/** 替换内容 */
	protected void replaceText(int model, ISolidObject iso, String text, boolean clearAll, int offset, int index) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset();
		long end = smartData.getEndOffset();
		// Clearing happens only when the node holds more than one character, and end is read again
		// because the removal moves it.
		if(clearAll && (end - start) > 1){
			dm.removeText(start, end -start);
			end = smartData.getEndOffset();
		}
		// Without clearing, the text goes in before the node's final character.
		long mark = clearAll ? start :end - 1;
		AttributeSet2 attr = new AttributeSet2();
		CellFormat cellFormat = dm.getEditor();
		boolean isEditing = ((ShapeController)mediator).isEditing5();
		((ShapeController)mediator).setEditing(true);
		boolean cache = cellFormat.isDirty();
		cellFormat.setDirty(true);
		try{
			TextRun run2 = dm.getLeafElement(start);
			int tb = cellFormat.getListIndex(run2);
			byte td = cellFormat.getListLevel(run2);
			cellFormat.setColor(attr, cellFormat.getColor303(run2));
			if(text != null && text.length()>0)
				dm.insertString(mark ,text, new AttributeSet2(dm.getLeafElement(mark).getCellRef(), dm));
			int direction = LayoutRules.getNodeDirection(model, offset);
			if(index == -1 || direction != -1 && index < direction){//文本
				//重置粘贴的属性
				cellFormat.setListId(attr, tb);
				cellFormat.setListLevel(attr, td);
			}else{//非文本
				//重置粘贴的属性
				cellFormat.setListId(attr, -1);
				cellFormat.setListLevel(attr, (byte)-1);
			}
			CellCursor cursor = dm.createCursor(mark);
			TextRun run4 = cursor.getRun();
			long span = run4.getEnd(dm);
			CellCursor.release(cursor);
			dm.applyAttributes(mark , span - mark, attr);
			long end2 = dm.getContentLength(start) - 1;
			editor.getCaret().setPosition(start + end2);
			TextRun run3 = dm.getLeafElement(start);
			long start3 = run3.getStart(dm), end5 = run3.getEnd(dm);
			int indent2 = cellFormat.getMergeLevel(run3);
			boolean append = false;
			if(index == -1 && text == "")append = true;
			// Reads as a run of length >= 1 with a nonzero merge level, or a run of exactly one
			// character with merge level 0.
			if((end5 - start3) >= 1 && indent2 != 0 || indent2 == 0 && end5 - start3 == 1){//激活合并;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setMergeLevel(attr2, append ? 1 : 0);
				dm.applyAttributes(start ,1, attr2);
			}
		}finally{
			cellFormat.setDirty(cache);
			((ShapeController)mediator).setEditing(isEditing);
		}
		iso.setJalsaLioChangeText(true);
	}

	/** 单个选中内容指定层级 */
	protected void applyRangeStyle(int model, ISolidObject iso, int offset, int index, int method) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset(),end = smartData.getEndOffset(),start2 = start,end2 = end;
		CellFormat cellFormat = dm.getEditor();
		// Method 0 works on the selection, widened to the whole paragraph when the selection is
		// empty. Method 2 runs from the node start to the first later run with indenting >= 0.
		// Other values keep the whole node.
		if(method == 0){
			start2 = editor.getSelectionStart();
			end = editor.getSelectionEnd();
			TextRun run = dm.getLeafElement(start2);
			start = run.getStart(dm);
			if(start2 == end){//没有选中r区域，选整段
				end = run.getEnd(dm);
			}
		}else if(method == 2){
			CellCursor cursor = dm.createCursor(start);
			CellCursor cursor2 = cursor;
			TextRun run = cursor.getRun();
			end = run.getEnd(dm);
			while(true){
				cursor = cursor == null ? cursor : cursor.next();
				cursor2 = cursor== null ? cursor2 : cursor;
				if(cursor == null)break;
				if(cursor!= null){
					run = cursor.getRun();
					long span5 = cursor.getOffset();
					if(run == null || span5 >= end2)break;
					int cellIndenting = cellFormat.getIndenting(run);
					if(cellIndenting >= 0){
						end = run.getStart(dm);
						break;
					}
					end = run.getEnd(dm);
				}
			}
			CellCursor.release(cursor2);
		}
		int direction = LayoutRules.getNodeDirection(model, offset);
		AttributeSet2 attr = new AttributeSet2();
		TextRun run = dm.getLeafElement(start);
		int indent =  cellFormat.getIndenting(run);
		cellFormat.setIndenting(attr, index);
		if(direction == -1 || index < direction){//文本
			//重置粘贴的属性
			cellFormat.setListId(attr, -1);
			cellFormat.setListLevel(attr, (byte)-1);
		}else{//非文本
			//重置粘贴的属性
			cellFormat.setListId(attr, cachedTableIndex(dm));
			cellFormat.setListLevel(attr, (byte)0);
		}
		dm.applyAttributes(start , run.getLength(dm), attr);
		//重值;
		if(index < indent && end < end2)
			updateCellLevels(dm, end, end2, indent, direction);
		iso.setJalsaLioChangeText(true);
	}

    public static void updateRange(AppContext2 p, TextEditor editor, JalsaLioShape draftObj, ISolidObject element, long startFlow, long endFlow) {
    	CommandRunner.getInstance(p).applyFillColor(draftObj, editor, startFlow, endFlow, element);
	}

	private void applyFillColor(JalsaLioShape draftObj, TextEditor editor, long startFlow, long endFlow, ISolidObject element) {
		// A startFlow of -1 skips all text changes and only dispatches command 12.
		if(startFlow == -1){
			invokeWithArgs(12, true);
			return;
		}
		DocumentModel dm2 = editor.getDocument();
		boolean append = false;
		char ch2 = ' ';
		if(endFlow > startFlow)ch2 = dm2.getCharAt(endFlow - 1);
		// A trailing line break is removed before colouring, and the caret is put back at the new
		// end afterwards.
		if(ch2 == '\n' || ch2 == '\r'){//移除行
			dm2.removeText(endFlow - 1, 1);
			endFlow -= 1;
			append = true;
		}
		JalsaLioLayoutHelper layout = new JalsaLioLayoutHelper(draftObj);
		int smartType = draftObj.getJalsaLio_Type();
		int[] infor = layout.findObjectPath(element);
		if(infor != null){
			Color color = layout.getNodeColor(element, infor[0], infor[1] , infor[2]);
			AttributeSet2 attr = new AttributeSet2();
			CellFormat cellFormat = dm2.getEditor();
			cellFormat.setColor(attr, color);
			TextRun run2 = dm2.getLeafElement(endFlow);
			int index = cellFormat.getListIndex(run2);
			if(cellFormat.hasListIndex(run2)){
				cellFormat.setListId(attr, index);
			}
			cellFormat.setMergeLevel(attr, 0);
			dm2.applyAttributes(startFlow,endFlow - startFlow, attr);
			if(append)editor.getCaret().setPosition(endFlow);
			int maxIndenting = LayoutRules.getNodeSlotCount(smartType, false);
			int infor1 = infor[1] - 1;
			if(infor1 <= maxIndenting)
				adjustIndent(element, smartType, infor[0], startFlow, endFlow, infor1, false);
		}
		invokeWithArgs(12, true);
	}

	/**
	 * Sets the level of the first run of start..end. If the run at end has a higher level than
	 * tempIndent, later lower runs are raised to it. Otherwise the rest of the range loses its
	 * indenting and table attributes.
	 */
	private void adjustIndent(ISolidObject iso, int smartType, int dir, long start, long end, int tempIndent, boolean undo) {
		JalsaLioData smartData2 = (JalsaLioData)iso.getDataByPointer();
		DocumentModel dm = smartData2.getEditor().getDocument();
		CellFormat cellFormat = dm.getEditor();
		int indent = cellFormat.getIndenting(dm.getLeafElement(end));
		int tableIndex = LayoutRules.getNodeDirection(smartType, dir);
		AttributeSet2 attr = new AttributeSet2();
		// When the first run's indenting is negative, attr stays empty, so the setAttributes call
		// below sets nothing.
		if(cellFormat.getIndenting(dm.getLeafElement(start)) >= 0)
			setIndentAttributes(dm, attr, indent < 0 ? tempIndent : indent, tableIndex, cellFormat);
		TextRun run2 = dm.getLeafElement(start);
		dm.applyAttributes(start , 1, attr);
		long start2 = run2.getEnd(dm);
		if(start2 < end ){//边界问题
			if(indent > tempIndent){
				CellCursor cursor = dm.createCursor(start2);
				CellCursor cursor2 = cursor;
				while(cursor != null){
					boolean end4 = cursor == null;
					if(end4 == false){
						TextRun run3 = cursor.getRun();
						if(run3 == null || cursor.getOffset() >= end)break;
						if(cellFormat.getIndenting(run3) < indent){
							AttributeSet2 attr4 = new AttributeSet2();
							setIndentAttributes(dm, attr4, indent, tableIndex, cellFormat);
							dm.applyAttributes(start2 , 1, attr4);
						}
						start2 = run3.getEnd(dm);
					}
					cursor = cursor== null ? cursor2 : cursor.next();
					cursor2 = cursor== null ? cursor2 : cursor;
					if(end4){
						TextRun run3 = dm.getLeafElement(start2);
						if(run3 != null && cellFormat.getIndenting(run3) < indent){
							AttributeSet2 attr4 = new AttributeSet2();
							setIndentAttributes(dm, attr4, indent, tableIndex, cellFormat);
							dm.applyAttributes(start2 , 1, attr4);
						}
						break;
					}
				}
				CellCursor.release(cursor2);
				return;
			}else{//调整触角状态,归零;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setIndenting(attr2, -1);
				cellFormat.setListId(attr2, -1);
				cellFormat.setListLevel(attr2, (byte)-1);
				boolean match = false;
				if(iso != null && iso.isJalsaLio()){	//处理子级状态;
					ShapeObject parent = (ShapeObject)iso.getParentObject();
					int type =parent.getJalsaLio_Type();
					// For these parent JalsaLio types the clearing reaches one character further,
					// including the character at end.
					if(type == 27|| type ==19 ||type ==1 ||type ==32 ||type ==66 ||type ==29)match = true;
				}
				if(match)
					dm.applyAttributes(start2 , end - start2 + 1, attr2);
				else dm.applyAttributes(start2 , end - start2, attr2);
			}
		}
		return;
	}

	private void setIndentAttributes(DocumentModel dm, AttributeSet2 attr2, int indent, int tableIndex, CellFormat cellFormat) {
		cellFormat.setIndenting(attr2, indent);
		// A run counts as a table cell only when tableIndex is set and indent is at or above it.
		if(tableIndex == -1 || indent < tableIndex){//正常文本单元
			//重置表格单元属性
			cellFormat.setListId(attr2,-1);
			cellFormat.setListLevel(attr2,(byte)-1);
		}else{//表格文本单元
			//填充表格单元属性
			cellFormat.setListId(attr2, cachedTableIndex(dm));
			cellFormat.setListLevel(attr2,(byte)0);
		}
	}

	public void refreshJalsaLio(IShapeMediator mediator, JalsaLioShape draftObj, ISolidObject element) {
		int smartType = draftObj.getJalsaLio_Type();
		SolidContentInterface data = element.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData2 = (JalsaLioData)data;
		TextEditor editor = smartData2.getEditor();
		DocumentModel dm2 = editor.getDocument();
		
		CaretState cs = editor.getCaret();
		ActionList al = cs.getOpenGroup();
		boolean isIngroup = al == null ? false : true;
		
		// With no open group, the last compound edit is reopened so these attribute changes undo
		// together with the preceding edit.
		if(!isIngroup)
		{
			int ii = cs.getEditCount();
			al = ii == 0 ? null: cs.getEdit(ii -1);		
		}
		
		CompoundEdit ce = al instanceof CompoundEdit ? (CompoundEdit)al : null;
		
		
		if(!isIngroup && ce != null){
			editor.resumeEdit(ce);
			ce.begin();
		}
		
		
		long start = editor.getSelectionStart();
		CellFormat cellFormat = dm2.getEditor();
		TextRun run2 = dm2.getLeafElement(start);
		int index2 = LayoutRules.findNodeIndex(draftObj, element);
		int tempIndent = cellFormat.getIndenting(run2);
		int maxLevelIndenting = LayoutRules.computeNodeSlotCount(smartType, false, index2, tempIndent);
		if(tempIndent <= maxLevelIndenting){
			AttributeSet2 attr = new AttributeSet2();
			cellFormat.setIndenting(attr, -1);
			if(tempIndent != 0) 
				cellFormat.setLevelMark(attr, true);
			dm2.applyAttributes(start, 1, attr);
		}

		applyNodeTypes(draftObj);
		dispatchAdd(draftObj, mediator);
		
		// Only an edit reopened above is closed here; an already open group is left to its owner.
		if(!isIngroup && ce != null)
		{
			ce.end();
			((CaretStateImpl)cs).endEdit();
		}

		mediator.synchronizeState(element);
	}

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
            CellRef ref = editor.getInputAttributes();
            editor.insertString(insertion_point, buf[0], ref);
            editor.getCaret().setPosition(buf[0].length() + insertion_point);
            editor.getCaret().setMark(buf[0].length() + insertion_point);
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
            // kept so the second setEmployees call can use them.
            if (oldCount > 0) {
                int[] oldColumns = new int[oldCount];
                for (int j = 0; j < oldCount; j++) {
                    old_array[j].setLeader(emps[using].getColumnNumber());
                    oldColumns[j] = old_array[j].getColumnNumber();
                }
                setEmployees(undo, firstObj, null);
                setEmployees(undo, emps[using], oldColumns);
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
                long caret_pos = editor.getCaret().getDot();
                TextRun run_1 = doc.getLeafElement(caret_pos);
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

                            setEmployees(undo, firstObj, null);
                            setEmployees(undo, emps[using], oldColumns);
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
                    refreshEmployees(canvas, undo, mediator, this, false);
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
        this.pendingState = canvas.getOrCreateHelper(this.mediator).getSecondaryTree();
        LayoutRules.assignCellMasks(canvas);
        CellFormat fmt = doc.getEditor();
        // Each target row is read as [2] node shape, [3] compared start, [4] old end offset, [5]
        // start offset and [6] end offset. At least one row is required.
        ArrayList<Object[]> targets = collectCellObjects(canvas, selectedItems, true);
        int n_nodes = targets.size();
        Object[] frst_struct = targets.get(0);
        long r_offset = (Long) frst_struct[5];
        long r_endpos = (Long) frst_struct[6];
        long old_r_endpos = (Long) frst_struct[4];
        TextRun run0 = doc.getLeafElement(r_offset);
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
                doc.removeText((Long) lst_struct[5], (Long) lst_struct[6] - (Long) lst_struct[5]);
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
                    doc.removeText(r_offset, old_r_endpos - 1L - r_offset);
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
                    int selLevel = doc.getEditor().getLevelF(run0);
                    // The range excludes the trailing position: 10 to 16 gives 5. In dirtyFlags
                    // mode 1, one more character is kept when the selection ends exactly at a run
                    // end.
                    long range = r_endpos - r_offset - 1L;
                    long sel_end = editor.getSelectionEnd();
                    if (CommentManager.dirtyFlags == 1) {
                        TextRun run = doc.getLeafElement(sel_end - 1L);
                        if (run != null && run.getEndPosition(doc) == sel_end
                                && range > 0L)
                            range -= 1L;
                    }
                    doc.removeText(r_offset, range);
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
            editor.getCaret().setPosition(r_offset);
            this.invokeWithArgs(12, true);
        } else {
            doc.removeText(r_offset, old_r_endpos - 1L - r_offset);
            editor.getCaret().setPosition(r_offset);
            isLast = false;
        }
        // Explicit text takes precedence over clip text. The caret moves on from its previous
        // position by the text length, so 10 plus "abc" gives 13.
        if (text != null) {
            long caret_pos = editor.getCaret().getDot();
            editor.insertString(r_offset, text, editor.getInputAttributes());
            caret_pos += text.length();
            editor.getCaret().setPosition(caret_pos);
            this.invokeWithArgs(12, true);
        } else if (stringStr != null) {
            // For a run level above 0 the text goes to the editor directly. Otherwise pasteText
            // splits it across nodes.
            boolean rich = fmt.getLevelF(run0) > 0;
            if (rich) {
                SelectionUtil.insertText(stringStr, editor, true, false);
            } else {
                JalsaLioTextDialog smd = (JalsaLioTextDialog) app.getHandlerPair().getSecondary();
                ArrayList col = smd.collectSelection();
                JalsaLioItem currentItem = col == null ? null : ((JalsaLioItem) col.get(0));
                this.pasteText(currentItem, canvas, undo, editor, currentItem == null ? 0 : currentItem.getSource().getSourceType(), stringStr, isLast);
            }
        }

        // Layout is finished before the image fill so that the fill reaches the final selection.
        refreshLayout(canvas, mediator);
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
        undo.end();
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
            TextRun run0 = doc.getLeafElement(caretPos);
            if (startOffset != caretPos && doc.getEditor().getLevelF(run0) < 0)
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
                SelectionUtil.insertText("\t", editor, true);
                doc.setLocked(lock);

                editor.setEditName("插入制表符");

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
    public static int cachedTableIndex(DocumentModel doc) {
        Object row = CellHelper.getValueAt(doc.getEditor(), 1, 8);
        if (row != null) {
            int index = (Integer) row;
            Object value = CellHelper.getValueAt(doc.getEditor(), 52, index);
            if (value != null) {
                return index;
            }
        }
        int newIndex = JalsaLioLayout2.ensureNodeText(doc, -1, null, false);
        CellHelper.setValue(doc, doc.getEditor(), 1, 8, newIndex);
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
            editor = this.jalsaLio.getOrCreateHelper(this.mediator).getEditor();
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
            undo.end();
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
        boolean valid = app.getOptions().isEnabled(902);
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

    @Override
    public Object invoke(int what, Object... args) {
        mediator = app.getMediator();
        switch (what) {
            case 0: {
                ArrayList<JalsaLioItem> paragraphs = (ArrayList<JalsaLioItem>) args[0];
                if (paragraphs == null) {
                    mediator.select(jalsaLio, true);
                    invokeWithArgs(0, null);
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
                    collectColumnNumbers(shapeIds, paragraphs.get(i));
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
                        DocumentModel model = getActiveEditContext().getDocument();
                        long limit = sourceSad.getEndOffset();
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
                            caret.setStart(start);
                            caret.setEnd(end);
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
                                DocumentModel model = getActiveEditContext().getDocument();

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
                                                long end2 = sad.getEndOffset();

                                                if (first) {
                                                    if (isEditing == false && doNotAdjust) {
                                                        view.beginEdit(firstObj);
                                                        view.stopEdit(firstObj);
                                                    }
                                                    caret.clearView();
                                                    caret.setResumed(multiSection);
                                                    editor.setRecordMode(multiSection);
                                                    caret.setStart(start);
                                                    first = false;
                                                } else {
                                                    caret.extendTo(start, false);
                                                }
                                                caret.setEnd(Math.min(end2, offset + charInfos[2 * x + 3]));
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
                        DocumentModel model = editor.getDocument();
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

                                    caret.setStart(start);
                                    record = false;

                                    caret.setEnd(offset + ads[2 * x + 3]);
                                } else if (end == offset + ads[2 * x + 2]) {
                                    end = offset + ads[2 * x + 3];

                                    caret.setEnd(end);
                                } else {
                                    caret.extendTo(end, false);

                                    end = offset + ads[2 * x + 3];
                                    caret.setEnd(end);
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
                        model2 = EditorHelper.getActiveEditor(app).getEditor().getDocument();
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
                            BarcodeEditCommand edit = new BarcodeEditCommand(mediator, targets, null, true);
                            edit.add(new ShapeSnapshot(mediator, targets, 10, true));

                            CellContext context = ((ShapeController) mediator).getDefaultLayoutInfo();
                            if (context != null) {
                                context.setGroupMode(2);
                            }

                            ISolidObject first = item == null ? targets[0] : item.getShape();
                            mediator.select(first, true, false, true);

                            beginTextEdit(first, edit, true);
                            TextEditor editor = ((JalsaLioData) first.getDataByPointer()).getEditor();
                            long caret = editor.getCaret().getDot();
                            editor.insertString(caret, txtContent, editor.getInputAttributes());
                            caret += txtContent.length();
                            editor.getCaret().setStart(caret);

                            ISolidObject[] changedTargets = jalsaLio.getSelectedObjects();
                            edit.setAltObjects(changedTargets);
                            LayoutRules.appendPendingUndo(edit, context);
                            edit.end();
                            mediator.getModel().fireUndoableEditUpdate(edit, "\u952e\u5165");
                            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), first));

                            invokeWithArgs(12, true);
                            break;
                        }
                    } else if (arg instanceof String) {
                        txtContent = (String) arg;
                    }

                    TextEditor editor = (TextEditor) mediator.getView().getEditor();
                    if (editor == null)
                        return null;

                    long caret = editor.getCaret().getDot();
                    SelectionUtil.insertText(txtContent, editor, true, true);
                    caret += txtContent.length();
                    editor.getCaret().setStart(caret);

                } finally {
                    if (model2 != null) {
                        model2.setRecording(research);
                    }
                }
                invokeWithArgs(12, true);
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
                        model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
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
                        model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                        willRecord = model.isRecording();
                        model.setRecording(false);
                    }
                    insertPicture(host, mediator);
                } finally {
                    if (model != null)
                        model.setRecording(willRecord);
                }
                break;
            }
            case 9: {
                app.getCommands().perform(1, 20, 0, null, 0, 0);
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
                    clip = app.getClipBoard().getClipString(app, 0, false);
                } else {
                    if (app.getClipBoard().hasOleObjectInSystem()) {
                        OleInsertHelper.pasteOle(app);
                        return true;
                    }
                    clip = app.getClipBoard().getClipItem(app, 0);
                }
                DocumentModel model = null;
                boolean willRecord = false;
                try {
                    if (app.mode == 1) {
                        model = EditorHelper.getActiveEditor(app).getDocument();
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
                    BarcodeEditCommand edit = new BarcodeEditCommand(mediator, targets, null, true);
                    edit.add(new ShapeSnapshot(mediator, new ShapeObject[] {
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
                            model = EditorHelper.getActiveEditor(app).getEditor().getDocument();
                            willRecord = model.isRecording();
                            model.setRecording(false);
                        }
                        insertText(txtContent, edit, 1);
                        ActionTarget source = new ActionTarget(jalsaLio);
                        LayoutRules.prepareLayout(jalsaLio, edit, mediator, this);
                        LayoutRules.layoutJalsaLio(jalsaLio, 0, source,
                                mediator, edit);
                        refreshLayout(jalsaLio, mediator);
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
                    edit.end();

                    mediator.getModel().fireUndoableEditUpdate(edit, "\u952e\u5165");
                    mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), first));
                    invokeWithArgs(12, true);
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
                    app.getCommands().perform(mcat, id, action, item2, ii, jj);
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

    private void insertText(String areaCode, BarcodeEditCommand edit, int flag) {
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
            long start = sad.getStartOffset();
            long end = sad.getEndOffset();

            TextEditor editor = sad.getEditor();
            // replace the node's current text with the new text
            editor.getDocument().removeText(start, end - start);
            editor.getCaret().setStart(start);
            long caret = editor.getCaret().getDot();
            editor.insertString(caret, areaCode, editor.getInputAttributes());
            caret += areaCode.length();
            editor.getCaret().setStart(caret);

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
        BarcodeEditCommand edit = new BarcodeEditCommand(mediator, targets, new ISolidObject[] {
                shape
        }, true);
        if (objects != null) {
            edit.add(new ShapeSnapshot(mediator, objects, 10, true));
        }

        ConnectorPainter.refreshJalsaLioColors(mediator, shape, app.getActionManager().isSelected(911), true);

        fireEvent(app, 12, null);

        edit.end();
        mediator.getModel().fireUndoableEditUpdate(edit, "\u66f4\u6539\u56fe\u7247\u989c\u8272");
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), shape));
        mediator.synchronizeState(shape.getDirectChild());
    }

    private ISolidObject currentObject;

    @Override
    public void onEnd(IShapeMediator mediator, final JalsaLioShape shape) {
        setMediator(mediator != null ? mediator : app.getActiveMediator());
        setJalsaLio(shape);
        // With no selection, the shape itself is the undo target and the object set resynchronised
        // at the end.
        ISolidObject[] selectedObjects = shape.getSelectedObjects();
        if (selectedObjects == null) {
            selectedObjects = new ISolidObject[]{shape};
        }
        CompoundEdit compoundEdit = new BarcodeEditCommand(this.mediator, selectedObjects, selectedObjects, true);
        int defaultColorType = 10;
        int defaultStyle = 1;
        int oldStyle = shape.getJalsaLio_Style();
        int oldColorType = shape.getJalsaLio_ColorType();
        // Each reset is recorded in the compound edit before the shape changes, with the old and
        // new values, so undo returns to the previous style and color type.
        compoundEdit.addEdit(new ShapePropertyAction(shape, oldStyle, defaultStyle, 2));
        shape.setJalsaLio_Style(defaultStyle);
        compoundEdit.addEdit(new ShapePropertyAction(shape, oldColorType, defaultColorType, 1));
        shape.setJalsaLio_ColorType(defaultColorType);
        // The old value is read before the setter on the next line runs. Moving the setter first
        // would record the new value as the old one and make undo a no-op.
        compoundEdit.addEdit(new ShapePropertyAction(shape, shape.isLayoutFromLeftToRight() ? 1 : 0, 1, 12));
        shape.setLayoutFromLeftToRight(true);
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, new ShapeObject[]{shape}, 10, true));
        DocumentModel docModel = null;
        boolean savedFlag = false;
        // In app type 1, auto update is off for the reset and the previous flag is restored in
        // finally, even if a step throws.
        try {
            if (app.appType == 1) {
                docModel = EditorHelper.getActiveEditor(app).getDocument();
                savedFlag = docModel.isEventsEnabled();
                docModel.setEventsEnabled(false);
            }
            AttrTable shareAttLib = shape.getShareAttLib();
            int fillAttRow = shape.getFillAttRow();
            shape.setFillAttLib(shape.getFillInfo().toDefaultAttLib(shareAttLib, fillAttRow, -1, false));
            shape.setLineOtherLib(shape.getLineInfo().toDefaultAttLib(shareAttLib, fillAttRow, -1, false));
            shape.setShadowAttLib(ListFormatUtil.setListAlignment(shareAttLib, shape.getShadowAttRow(), shape.getShadowAttLib(), 0));
            shape.setReflectAttLib(ShapeAttributes.setGroupId(shareAttLib, shape.getReflectAttRow(), shape.getReflectAttLib(), 0));
            // The second call reads the lib the first call just stored, so both changes build on
            // each other. Reading the old lib once for both calls would lose the first change.
            shape.setShineAttLib(ShapeAttributes.setLineStyle(shareAttLib, shape.getShineAttRow(), shape.getShineAttLib(), 0));
            shape.setShineAttLib(ShapeAttributes.setBorderWidth(shareAttLib, shape.getShineAttRow(), shape.getShineAttLib(), 0));
            shape.setThreeDAttLib(CellAttributes2.resolveIndex(shareAttLib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
            commitEdit(shape, compoundEdit, "\u8fd8\u539f\u9ed8\u8ba4\u8bbe\u7f6e", 4);
            ISolidObject[] directChild = shape.getDirectChild();
            if ((directChild == null ? 0 : directChild.length) > 0) {
                ShapeView view = this.mediator.getView();
                ISolidObject object = view.isEditing() ? view.getEditObject() : null;
                TextEditor textEditor = null;
                long[] selection = null;
                long savedPos = 0L;
                // An object being edited has its caret and selection saved and its edit stopped
                // before the children are restyled, then edit is resumed and the caret restored.
                if (object != null) {
                    JalsaLioData contentData = (JalsaLioData) object.getDataByPointer();
                    textEditor = contentData.getEditor();
                    CaretPainter caretPainter = (CaretPainter) textEditor.getCaret();
                    selection = caretPainter.getSelectionRanges();
                    if (selection != null) {
                        // The raw data holds the range count at index 0, skips index 1, and lists
                        // start/end pairs from index 2. For example, raw {2, x, 5, 9, 14, 20}
                        // becomes {5, 9, 14, 20}.
                        long[] raw = textEditor.getSelectionData();
                        selection = new long[(int) raw[0] * 2];
                        for (int idx = 0; idx < raw[0] * 2L; idx++) {
                            selection[idx] = raw[idx + 2];
                        }
                    }
                    // With a selection, the caret goes to the start of the first range.
                    savedPos = selection == null ? caretPainter.getDot() : selection[0];
                    view.stopEdit(object);
                }
                int length = directChild.length;
                for (int idx = 0; idx < length; idx++) {
                    ISolidObject child = directChild[idx];
                    child.setShapeStyleIndex(-1);
                    child.setShapeStyleType(-1);
                }
                LayoutRules.resetSmartChangeFlags(directChild, compoundEdit);
                // The flag is set only around the font fitting and add dispatch, then cleared to
                // null.
                app.putProperty("isResetShape", true);
                JalsaLioUtil.fitFontSizes(directChild[0], mediator);
                dispatchAdd(shape, this.mediator);
                app.putProperty("isResetShape", null);
                if (object != null) {
                    view.beginEdit(object);
                    ((CaretPainter) textEditor.getCaret()).setPosition(savedPos);
                    // A single collapsed range is already covered by the caret position, so ranges
                    // are reapplied only for several ranges or a non-empty one.
                    if (selection != null && (selection.length > 2 || selection[0] != selection[1])) {
                        textEditor.getCaret().selectRanges(selection);
                        textEditor.getCaret().fireSelectionChanged();
                    }
                }
            }
        } finally {
            // Runs even when the reset fails, so the command dispatch and state sync always
            // happen.
            if (docModel != null) {
                docModel.setEventsEnabled(savedFlag);
            }
            this.invokeWithArgs(12, true);
            this.mediator.synchronizeState(selectedObjects);
        }
    }

    @Override
    public void onCancel(IShapeMediator carrier, final JalsaLioShape holder) {
        CompoundEdit undoCmd = new CompoundEdit();
        ShapeView renderer = carrier != null ? carrier.getView() : null;
        if (renderer.isEditing()) {
            renderer.stopEdit();
        }
        DocumentModel docModel = null;
        boolean savedFlag = false;
        // The mode is read once and steers the animation, auto update, selection event and status
        // panel steps.
        int mode = app.appType;
        try {
            // In mode 2, animation updates are added to the undo entry before the node change
            // edit.
            if (mode == 2) {
                AnimationUtils.buildAnimationUpdates(carrier, holder, undoCmd);
            }
            if (mode == 1) {
                docModel = EditorHelper.getActiveEditor(app).getDocument();
                savedFlag = docModel.isEventsEnabled();
                docModel.setEventsEnabled(false);
            }
            undoCmd.addEdit(LayoutRules.makeNodeChangeEdit(carrier, holder));
        } catch (Exception e) {
            ErrorLog.log(e);
        } finally {
            if (docModel != null) {
                docModel.setEventsEnabled(savedFlag);
            }
        }
        undoCmd.end();
        carrier.getModel().fireUndoableEditUpdate(undoCmd, "\u5c06\u667a\u80fd\u56fe\u5f62\u8f6c\u6362\u4e3a\u5f62\u72b6");
        ISolidObject[] selected = carrier.getSelectedObjects();
        carrier.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(carrier.getView(), selected, mode == 2));
        // The status panel is refreshed only in mode 0.
        if (mode == 0) {
            app.statusPanel.update(0);
        }
        carrier.synchronizeState(selected);
    }

    @Override
    public void onRelease(IShapeMediator logic, final JalsaLioShape anchor) {
        ShapeView renderer = logic != null ? logic.getView() : null;
        // Returns unless a view exists in app type 2. The cast on the mediator relies on this.
        boolean smartMode = renderer != null && renderer.getAppType() == 2;
        if (!smartMode || renderer == null) {
            return;
        }
        EditMediator mediator1 = (EditMediator) logic;
        if (renderer.isEditing()) {
            renderer.stopEdit();
        }
        ISolidObject[] selected = anchor.getSelectedObjects();
        if (selected == null) {
            selected = new ISolidObject[]{anchor};
        }
        // Alt objects start empty and are set to the new text object before the edit ends.
        BarcodeEditCommand wrapper = new BarcodeEditCommand(logic, selected, null, true);
        ISolidObject[] children = anchor.getDirectChild();
        if (children != null) {
            // Children are snapshotted before the original shape is removed, so undo can bring
            // them back.
            wrapper.addEdit(new ShapeSnapshot(logic, children, 10, false));
        }
        AnimationUtils.buildAnimationUpdates(logic, anchor, wrapper);
        mediator1.select(anchor, true);
        app.imagecache.DocumentModel host = (app.imagecache.DocumentModel) logic.getModel();
        DoorData textData = host.getDocument();
        TextEditor textEditor = EditorHelper.getNavigationService().createEditor(textData, 14);
        DocumentModel docModel = textEditor.getDocument();
        RowSpanElement rowSpan = (RowSpanElement) BitMaskUtil.createSection(14, docModel);
        JalsaLioData repliced = new TextContent(rowSpan, null, textData.getBinder().getAttrTable(), textData, 14);
        ISolidObject solidObject = logic.getSolidObject(repliced);
        solidObject.setTextSize(null);
        solidObject.setBoundsByLayout(anchor.getX(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
        // The registered index serves as the new object's column number and as the add target.
        int columnIdx = textData.addObject(49, solidObject);
        solidObject.setColumnNumber(columnIdx);
        ShapeClipHelper.refreshFillAndLine(host, solidObject);
        wrapper.addEdit(mediator1.addObject(columnIdx));
        JalsaLioEditor mediator = anchor.getOrCreateHelper(logic);
        mediator.refreshPrimaryTree();
        JalsaLioRoot srcTreeRoot = mediator.getPrimaryTree();
        long pos = repliced.getOrCreateModel().getStartOffset(docModel);
        int childCount = srcTreeRoot.getChildCount();
        if (childCount > 0) {
            // The mark starts at the insertion offset and moves as text is pasted there. Each node
            // pastes at the mark's current offset, so nodes end up in tree order, and the mark's
            // final offset is the end of the pasted text.
            int sheetIndex = docModel.getLayoutCache().insert(pos, true);
            // Batch mode is on only while pasting, and the previous value is restored in finally.
            boolean wasFlag = ((WpDocument) docModel).isBatchMode();
            try {
                ((WpDocument) docModel).setBatchMode(true);
                for (int i = 0; i < childCount; i++) {
                    JalsaLioNode targetNode = (JalsaLioNode) srcTreeRoot.getChildAt(i);
                    applyItemToTree(targetNode, textEditor, docModel, sheetIndex);
                }
            } finally {
                ((WpDocument) docModel).setBatchMode(wasFlag);
            }
            long end = docModel.getLayoutCache().getPosition(sheetIndex);
            docModel.getLayoutCache().removeMark(sheetIndex);
            CellFormat styleProvider = docModel.getAttrProvider();
            // Removes one character at the end of the pasted text, and only when something was
            // pasted. With nothing pasted, end equals pos and the text is left alone.
            if (end > pos) {
                docModel.removeText(end, 1L);
            }
            long limit = docModel.getParagraphEnd(pos);
            SheetModel owner = anchor.getParent() != null ? (SheetModel) anchor.getParent() : null;
            // A nested or embedded owner resolves to its owner group. A shape without a parent
            // gives a null sheet.
            ShapeGroup sheet = owner == null ? null : (owner.isNested() || owner.isEmbedded()) ? (ShapeGroup) owner.getOwnerGroup() : (ShapeGroup) owner;
            int slideIdx = host.getStyleManager().findStyleIndex("SLIDE:1", sheet, -1, -1, 1);
            int tableIndex = cachedTableIndex(docModel);
            CellCursor start = docModel.createCursor(pos);
            CellCursor last = start;
            TextRun prevRun = null;
            // Restyle every paragraph of the copied text up to the end of the inserted block
            while (true) {
                TextRun next = start != null ? start.getRun() : null;
                // The first paragraph is styled once on entry. Later paragraphs are styled when
                // the cursor moves into them.
                if (prevRun == null) {
                    prevRun = start.getParent();
                    applyNodeStyle(docModel, styleProvider, prevRun, slideIdx, tableIndex, logic);
                }
                // The loop ends at the end of the runs or at a paragraph starting at or past the
                // block end, releasing the last cursor it held.
                if (next == null || prevRun != start.getParent()) {
                    if ((next == null ? null : start.getParent()) == null) {
                        CellCursor.release(last);
                        break;
                    }
                    prevRun = start.getParent();
                    applyNodeStyle(docModel, styleProvider, prevRun, slideIdx, tableIndex, logic);
                    if (prevRun.getStartOffset(docModel) >= limit) {
                        CellCursor.release(last);
                        break;
                    }
                }
                // Paragraphs whose level reads -1 are marked not expanded.
                if (styleProvider.getLevelF(prevRun) == -1) {
                    AttributeSet2 replacementAtts = new AttributeSet2();
                    styleProvider.setListRemoved(replacementAtts, false);
                    docModel.setParagraphAttributes(start.getStart(), 1L, replacementAtts);
                }
                if (!StyleUtil.hasAttribute(next.getRawAttributes(docModel), -302)) {
                    AttributeSet2 paraAtts = new AttributeSet2(next.getRawAttributes(docModel));
                    paraAtts.removeAttribute(-304);
                    StyleAttributes styleAttrs = FormatUtil.createStyle(docModel.getContainerData().getBook().getDefaultFontStyle());
                    // Only an exact white default font color is switched to auto color. Any other
                    // color keeps the run's own attributes.
                    if (styleAttrs != null && styleAttrs.getColor() != null && styleAttrs.getColor().equals(new Color(255, 255, 255))) {
                        styleAttrs.setEnabled(true);
                        styleAttrs.setColorMode(1);
                        styleAttrs.setFillColor(null);
                        styleAttrs.setLevelAndFont(-1, null);
                        FormatUtil.applyStyle(styleProvider, paraAtts, styleAttrs);
                    }
                    long start1 = start.getStart();
                    AttributeSet2 propertyAtts = new AttributeSet2(new short[]{-9, 0, 0});
                    docModel.applyAttributes(start1, start.getEnd() - start1, propertyAtts);
                    docModel.applyAttributes(start1, start.getEnd() - start1, paraAtts);
                }
                start = start.next();
                last = start == null ? last : start;
            }
        }
        // The original shape is removed only after its text has been copied into the new object.
        wrapper.addEdit(logic.removeObject(anchor.getColumnNumber()));
        renderer.beginEdit(solidObject);
        renderer.stopEdit(solidObject);
        logic.select(solidObject, true, false, false);
        solidObject.setTextAttLib(CellAttributes.setChecked(solidObject.getShareAttLib(), solidObject.getTextAttRow(), solidObject.getTextAttLib(), true));
        ISolidObject[] resources = new ISolidObject[]{solidObject};
        wrapper.setAltObjects(resources);
        wrapper.end();
        logic.getModel().fireUndoableEditUpdate(wrapper, "\u5c06\u667a\u80fd\u56fe\u5f62\u8f6c\u6362\u4e3a\u6587\u672c");
        logic.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(renderer, resources));
        logic.synchronizeState(resources);
    }

    /**
     * Restyles one paragraph against a style range starting at bias; excusal is the length used
     * outside that range.
     */
    private void applyNodeStyle(DocumentModel model, CellFormat provider,
                                TextRun content, int bias,
                                int excusal, IShapeMediator logic) {
        AttributeSet2 node = new AttributeSet2(content.getRawAttributes(model));
        node.removeAttribute(-620);
        node.removeAttribute(-625);
        int rawBorderStyle = provider.getLevelF(content);
        // Zero and negative levels, including -1, are clamped to 0, so resolvedLevel is always at
        // least 1. A raw level of 2 gives 3.
        if (rawBorderStyle <= 0) {
            rawBorderStyle = 0;
        }
        int resolvedLevel = 1 + rawBorderStyle;
        provider.setBorderStyleRef(node, resolvedLevel);
        int attr307Index = provider.getStyleIndex(content);
        // Some presentation document types leave the lower bound out of the level range
        boolean exclusiveLowerBound = false;
        if (logic != null && logic.getView() != null && logic.getView().getAppType() == 2) {
            app.imagecache.DocumentModel intialModel = (app.imagecache.DocumentModel) logic.getModel();
            if (intialModel != null && (intialModel.getDocumentType() == 7
                    || intialModel.getDocumentType() == 8
                    || intialModel.getDocumentType() == 9)) {
                exclusiveLowerBound = true;
            }
        }
        // With bias 10, indices 10 to 18 are kept in the style range, or 11 to 18 when the lower
        // bound is exclusive. In range, the index is rebased to bias + resolvedLevel - 1, so level
        // 0 maps to 10. Out of range, the paragraph gets explicit indent values instead.
        if (exclusiveLowerBound ? attr307Index > bias && attr307Index <= bias + 8
                : attr307Index >= bias && attr307Index <= bias + 8) {
            node.removeAttribute(-10);
            node.removeAttribute(-54);
            node.removeAttribute(-622);
            provider.setStyleIndex(node, bias + resolvedLevel - 1);
        } else {
            provider.setBorderColorIndex(node, -1);
            provider.setListId(node, excusal);
            provider.setListLevel(node, (byte) 0);
            // The indent grows with the level: resolvedLevel 3 gives three tab steps.
            provider.setLeftIndent(node, ListStyles.tabStep * resolvedLevel);
        }
        if (!provider.isMarked(content)) {
            node.removeAttribute(-329);
        }
        node.removeAttribute(-324);
        node.removeAttribute(-323);
        node.removeAttribute(-325);
        short[] curAtt = node.getRawAttributes(model);
        if (StyleUtil.hasAttribute(curAtt, -321) || StyleUtil.hasAttribute(curAtt, -321)) {
            if (curAtt[17] <= 100) {
                node.removeAttribute(-322);
                node.removeAttribute(-321);
            }
        }
        // The small set is applied before the full attribute set, in two steps on the same
        // paragraph. The same pattern appears in clearNodeStyle and the run loop of onRelease.
        AttributeSet2 delAtt = new AttributeSet2(new short[]{-9, 0, 0});
        long l1 = content.getStartOffset(model);
        model.setParagraphAttributes(l1, 1L, delAtt);
        model.setParagraphAttributes(l1, 1L, node);
    }

    /**
     * Resets one paragraph's style index to 0 and marks it not expanded.
     */
    private void clearNodeStyle(DocumentModel model, TextRun content) {
        CellFormat provider = model.getAttrProvider();
        AttributeSet2 node = new AttributeSet2(content.getRawAttributes(
                model));
        node = (AttributeSet2) node.clone();
        node.removeAttribute(-329);
        node.removeAttribute(-621);
        node.removeAttribute(-662);
        int rawBorderStyle = provider.getBorderStyleRef(content);
        if (rawBorderStyle > 1) {
            provider.setBorderStyleRef(node, rawBorderStyle);
        }
        provider.setStyleIndex(node, 0);
        provider.setListRemoved(node, false);
        AttributeSet2 delAtt = new AttributeSet2(new short[]{-9, 0, 0});
        long l1 = content.getStartOffset(model);
        model.setParagraphAttributes(l1, 1L, delAtt);
        model.setParagraphAttributes(l1, 1L, node);
    }

    /**
     * Depth-first and only through nodes that have content. A node without content skips its whole
     * subtree, even children that have content. A node with no clip item still recurses into its
     * children.
     */
    private void applyItemToTree(JalsaLioNode mediator, TextEditor editor,
                                 DocumentModel documentTarget, int sheetIndex) {
        if (mediator.hasContent()) {
            ClipItem item = (ClipItem) mediator.getAttributes().get(-2);
            long f1 = documentTarget.getLayoutCache().getPosition(sheetIndex);
            if (item != null) {
                // The collapsed range pastes at the mark without replacing any text.
                ClipSession.INSTANCE.paste(editor, item, new long[]{f1, f1});
            }
            int total = mediator == null ? 0 : mediator.getChildCount();
            for (int i = 0; i < total; i++) {
                JalsaLioNode child = (JalsaLioNode) mediator.getChildAt(i);
                if (child.hasContent()) {
                    applyItemToTree(child, editor, documentTarget, sheetIndex);
                }
            }
        }
    }

    @Override
    public void onPointMoved(IShapeMediator mediator, ISolidObject object, int x, int y) {
        if (mediator.getView().getAppType() != 2) {
            return;
        }
        object.setShapeStyleIndex(-1);
        setMediator(mediator != null ? mediator : app.getActiveMediator());
        ISolidObject[] holders = this.mediator.getSelectedObjects();
        CompoundEdit pendingUndo = null;
        boolean isEditing = this.mediator.getView().isEditing();
        if (holders != null) {
            // Only the first selected object's editor is consulted. While editing, the whole
            // conversion ends up nested in that editor's undo entry.
            TextContent rendered = (TextContent) holders[0].getDataByPointer();
            if (isEditing) {
                pendingUndo = ShapeEditor.obtainFrom(rendered.getEditor());
                ((ShapeEditor) pendingUndo).setMode(1);
            }
        }
        CompoundEdit compoundEdit = new BarcodeEditCommand(this.mediator, holders, (ISolidObject[]) null, true, -1, false, false);
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, holders, 10, true));
        JalsaLioShape shape = this.createJalsaLioObject(this.mediator, x, y);
        shape.setBoundsByLayout(object.getX(), object.getY(), object.getWidth(), object.getHeight());
        SolidContentInterface dataPointer = object.getDataByPointer();
        if (dataPointer != null && !(dataPointer instanceof JalsaLioData)) {
            return;
        }
        JalsaLioData contentData = (JalsaLioData) dataPointer;
        app.imagecache.DocumentModel document = (app.imagecache.DocumentModel) this.mediator.getModel();
        // When not editing, a placeholder of type 12 on a slide that has outline text contributes
        // no content, so the smart art is built from the default nodes.
        if (!isEditing
                && object.getPlaceHolderType() == 12) {
            PresentationSlide slide = document.getLastObject();
            if (slide.hasOutlineText()) {
                contentData = null;
            }
        }
        if (contentData != null) {
            TextEditor editor = contentData.getEditor();
            CaretState caretRecord = ((ShapeController) this.mediator)
                    .getDefaultLayoutInfo();
            if (caretRecord != null) {
                caretRecord.beginChange(2);
            }
            DocumentModel docModel = editor.getDocument();
            long start = contentData.getStartOffset();
            long end = contentData.getEndOffset();
            // Text shorter than two characters is not reset. Otherwise the character attributes
            // are reset, fields removed and each paragraph cleared up to the block end.
            if (start < end - 1L) {
                CellFormat styleProvider = docModel.getAttrProvider();
                AttributeSet2 menuAtts = new AttributeSet2();
                styleProvider.setIndent(menuAtts, 0);
                styleProvider.setTabs(menuAtts, null);
                styleProvider.setSpaceBefore(menuAtts, 0);
                styleProvider.setKeepTogether(menuAtts, false);
                styleProvider.setColor(menuAtts, null);
                styleProvider.setUnderlineColor(menuAtts, -1, null);
                styleProvider.setAsianFontName(menuAtts, UIConstants.ASIAN_FONT_NAME);
                styleProvider.setFontName(menuAtts, UIConstants.LATIN_FONT_NAME);
                styleProvider.setCharSpacing(menuAtts, 0);
                styleProvider.setLineSpacing(menuAtts, 0);
                styleProvider.setBullet(menuAtts, null);
                StyleAttributes baseStyle = FormatUtil.createStyle(docModel
                        .getContainerData().getBook().getDefaultFontStyle());
                baseStyle.setEnabled(true);
                baseStyle.setColorMode(1);
                baseStyle.setFillColor(null);
                baseStyle.setLevelAndFont(-1, null);
                baseStyle.setEffect(0);
                baseStyle.setGamma(-2.0F);
                baseStyle.setSpacing(0);
                baseStyle.setPosition(0);
                baseStyle.setKerning(0);
                baseStyle.setLevelAndFont(-1, null);
                baseStyle.setHighlight(-1, null);
                FormatUtil.applyStyle(styleProvider, menuAtts, baseStyle);
                docModel.applyAttributes(start, end - start, menuAtts);
                FieldManager fld = (FieldManager) docModel
                        .getHandler(5);
                fld.removeFields(start, end - start);
                long limit = docModel.getParagraphEnd(start);
                CellCursor nodeCursor = docModel.obtainCursor(start);
                CellCursor anchor = nodeCursor;
                // Stops at the first missing run or at the block end. Only the last non-null
                // cursor is released.
                while (nodeCursor != null) {
                    TextRun content = nodeCursor.getRun();
                    if (content == null || nodeCursor.getStart() >= limit) {
                        break;
                    }
                    this.clearNodeStyle(docModel, content);
                    nodeCursor = nodeCursor.next();
                    anchor = nodeCursor != null ? nodeCursor : anchor;
                }
                CellCursor.release(anchor);
            }
            LayoutRules.appendPendingUndo(compoundEdit, caretRecord);
        }
        JalsaLioEditor mediator2 = shape.getOrCreateHelper(this.mediator);
        // Without content there is no source tree, and the nodes are built with the default count
        // of -1.
        JalsaLioRoot srcTreeRoot = contentData == null ? null : mediator2.createNodeTree(y, contentData, 0);
        boolean hasOriginal = srcTreeRoot == null ? false : srcTreeRoot.getChildCount() > 0;
        if (hasOriginal) {
            this.buildNodes(y, shape, null, srcTreeRoot.getChildCount(), srcTreeRoot);
        } else {
            this.buildNodes(y, shape, (CompoundEdit) null, -1, (JalsaLioRoot) null);
        }
        JalsaLioLayoutHelper layouter = new JalsaLioLayoutHelper(shape);
        LayoutRules.applyTypeConnectors(shape, layouter, 1);
        if (hasOriginal) {
            // Visit state is copied only from a source tree that had children.
            this.applyVisitState(shape, srcTreeRoot);
        }
        mediator2.refreshPrimaryTree();
        if (object.getPlaceHolderType() == 12) {
            PresentationSlide slide2 = (PresentationSlide) document
                    .getLastObject();
            TextEditor helper = TextFormatUtils.getTextEditor(document);
            CaretState caretRecord = helper
                    .getCaret();
            if (caretRecord != null) {
                caretRecord.beginChange(2);
            }
            ShapeEditor slideEdit = ShapeEditor.obtainFrom(helper);
            RowSpanElement bufferContent = slide2.getTextSection();
            DocumentModel docModel = helper.getDocument();
            long l0 = bufferContent.getStartOffset(docModel);
            // The length leaves out the last character of the section. Start 100 and end 120 clear
            // offsets 100 to 118, so the section's final character survives.
            long l2 = bufferContent.getEndOffset(docModel) - l0 - 1L;
            ((WpDocument) docModel).clearRange(l0, l2);
            slide2.setTextChanged(true);
            AttributeSet2 removeAtt = new AttributeSet2(new short[]{-9, 0, 0});
            ((WpDocument) docModel).setParagraphAttributes(l0, 1L, removeAtt);
            AttributeSet2 addAtt = new AttributeSet2(new short[]{-307, 0, 10});
            ((WpDocument) docModel).setParagraphAttributes(l0, 1L, addAtt);
            ((WpDocument) docModel).applyAttributes(l0, 1L, removeAtt);
            slideEdit.addEdit(new EditModeCommand(slide2, false, l0 + l2));
            slideEdit.addEdit(caretRecord.endChange(2));
            slideEdit.end();
            helper.refresh();
            if (pendingUndo != null) {
                pendingUndo.addEdit(slideEdit);
            }
        }
        this.dispatchAdd(shape, this.mediator);
        ActionList rets = this.mediator.addJalsaLio(shape);
        int placeId = shape.getColumnNumber();
        ISolidObject[] prejudge = shape.getEmployeeObjects();
        // Employee and assistant objects point at the new shape through its column number.
        for (ISolidObject mem : prejudge) {
            mem.setLeader(placeId);
        }
        ISolidObject[] engage = shape.getAssistObjects();
        int assCount = engage == null ? 0 : engage.length;
        for (int i = 0; i < assCount; i++) {
            engage[i].setLeader(placeId);
        }
        LayoutRules.applyLayout(shape, 1, layouter,
                this.mediator, null);
        // The original object is removed, the placeholder restored and the undo entry fired only
        // when adding the smart art produced edits. Updates are suppressed across the property
        // change and removal and resumed before selecting the new shape.
        if (rets != null) {
            CompoundEdit editor = compoundEdit;
            editor.addEdit(rets);
            ((ShapeController) this.mediator)
                    .setSuppressUpdates(true);
            PropertyChangeAction action2 = new PropertyChangeAction(
                    object, 12, false);
            compoundEdit.addEdit(action2);
            editor.addEdit(this.mediator
                    .removeObject(object.getColumnNumber()));
            ((ShapeController) this.mediator)
                    .setSuppressUpdates(false);
            this.mediator.select(shape, true);
            ((BarcodeEditCommand) editor)
                    .setAltObjects(new ISolidObject[]{shape});
            // Placeholder objects are restored into their slide within the same undo entry.
            if (ShapeUtil.isValidPlaceHolder(object
                    .getPlaceHolderType())) {
                SlideUtils.restorePlaceholder(
                        (SheetModel) object.getParent(), object, editor);
            }
            editor.end();
            // While editing, the conversion joins the editor's pending undo entry, so one undo
            // covers both the text change and the shape swap.
            if (pendingUndo != null) {
                pendingUndo.addEdit(editor);
                this.mediator.fireUndoableEditUpdate(pendingUndo, "\u8f6c\u6362\u4e3a\u667a\u80fd\u56fe\u5f62");
            } else {
                this.mediator.fireUndoableEditUpdate(editor, "\u8f6c\u6362\u4e3a\u667a\u80fd\u56fe\u5f62");
            }
            this.mediator.synchronizeState(shape);
        }
        shape.getOrCreateHelper(this.mediator);
        this.mediator.getModel().fireStateChangeEvent(
                SelectionEvent.obtainSingle(this.mediator.getView(), shape));
        this.dispatchAdd(shape, this.mediator);
    }

    public static boolean isInitialized() {
        return initialized;
    }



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
            applyNodeTypes(jalsaLio);
            this.invokeWithArgs(12, true);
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
                this.pasteClipItem(type, leaf, null, nodeIdx, -1, 4);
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
                this.pasteClipItem(type, leaf, clipItem, nodeIdx, -1, 36);
                refreshEmployees(jalsaLio, undoFragment, this.mediator, this, false);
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
        applyNodeTypes(jalsaLio);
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
        this.invokeWithArgs(12, true);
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
                // While app state is 1 the document records no undo edits during the edits; the
                // finally block restores the earlier flag even if an edit throws.
                if (this.app.state == 1) {
                    doc = EditorHelper.getActiveEditor(this.app).getEditor().getDocument();
                    mutabled = doc.isRecording();
                    doc.setRecording(false);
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
                                this.pasteClipItem(kind, targetShape.getSelectedObjects()[0], clipItem2, nodeIdx, -1, 36);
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
                applyNodeTypes(targetShape);
                this.refreshLayout(targetShape, this.mediator);
                this.dispatchAdd(targetShape, this.mediator);
            } finally {
                if (doc != null) {
                    doc.setRecording(mutabled);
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
                    mutabled = doc.isRecording();
                    doc.setRecording(false);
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
                applyNodeTypes(targetShape);
            } finally {
                doc.setRecording(mutabled);
            }
            undoFragment.setAltObjects(this.mediator.getSelectedObjects());
            LayoutRules.appendPendingUndo(undoFragment, cd);
            undoFragment.end();
            this.mediator.getModel().fireUndoableEditUpdate(undoFragment, "\u7c98\u8d34");
        }
        this.invokeWithArgs(12, true);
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
            this.invokeWithArgs(12, true);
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
        this.invokeWithArgs(12, true);
        return true;
    }
}
