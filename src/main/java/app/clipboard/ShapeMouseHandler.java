package app.clipboard;

import game.commonkit.ObjectRenderUtil;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.attr.core.model.AttrOps;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.PointerState;
import app.doc.layout.BorderUtil;
import app.chart.interaction.CommentShape;
import app.sheet.view.EmbeddedObjectEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.element.mark.MarkElement;
import app.ui.shape.MarkManager;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import doc.edit.ShapeEditor;
import app.attrs.TextDocument;
import app.view2.ContentView;
import app.touch.pad.ItemLocator;
import app.format.ComponentInput;
import app.format2.PictureObject;
import app.chart.style.PlaySettings;
import app.core.ShapeGlobals;
import app.shape.JalsaLioShape;
import app.imagecache.ChartSheet;
import app.imagecache.SlideUtils;
import app.slide.view.SlideEditorPanel;
import app.layout4.CommandRunner;
import sheet.edit.ActionList;
import app.shape.edit.EditContext;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeSwapAction;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.shape.line.CurveLine;
import app.fill2.ObjectTaskPane;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;
import app.doc.model.DocumentModel;
import game.commonkit.InkMarkUtil;
import emo.ebeans.ToolTip;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ObjectFilters;
import app.shape.ShapeObject;
import app.sheet.view.SheetView;
import app.slide.view.EditMediator;
import app.view.control.ControlEditor;
import doc.edit.EditController;
import javax.swing.SwingUtilities;
import app.chart.mouse.ChartCanvas;
import app.jalsalio.JalsaLioData;
import app.doc.util.HitState;
import sheet.edit.CompoundEdit;
import app.shape.edit.ResizeAction;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.connector.ConnectorShape;
import app.layout4.JalsaLioUtil;
import chart.toolbar.ChartMenuRegistry;
import emo.chart.control.ChartControl;
import game.commonkit.ArrayHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.InkEraseUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.ShapeModel;
import emo.system.ComponentFactory;
import app.view.layout.DrawObject;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.UIConstants;
import app.contentcontrol.ShapeElement;
import app.contextmenu.CursorManager;
import ui.controls.ListItem;
import app.list.ListItemFinder;
import app.shape.edit.AttLibUtil;
import app.shape.connector.ConnectorShape2;
import app.layout.select.SelectionInfo;
import app.text.layout3.LayoutUtils;
import java.awt.Cursor;
import javax.swing.JComponent;
import app.macro.support.focus.ControlFocusUtil;
import app.shape.connector.ConnectorBase;
import app.shape.connector.ShapeTextAccess;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.system.DndManager;
import app.shape.edit.DataSwapEdit;
import app.shape.GroupShape;
import app.border2.TableHelper;
import app.text.layout.link.LinkRemover;
import app.geom.render.LayoutNode;
import app.doc.model.CaretState;
import app.view2.TextView;
import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.file.ole.EditOle;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IScreenPenPanel;
import emo.macro.model.MacroController;
import emo.macro.model.MacroObjectBean;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.UndoRedoManager;
import app.render3.BarcodeData;
import ruler.CoordinateSystem;
import app.calc.ui.FormulaDialogs;
import app.desktop.FrameLayout;
import app.desktop.MacroEditorSupport;
import app.desktop.MainFrame;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.media.MediaObject2;
import app.presentation.PlaceHolderUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.ContentEdit;
import app.shape.edit.JalsaLioEditAction;
import app.shape.GroupShape2;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Paint;
import emo.chart.control.ChartAccess;
import game.commonkit.ObjectArrays;
import app.chart.data.ChartObject;
import app.editor.input.StyleDefaults;
import app.record.action.log.ActionLogger;
import app.shape.types.ShapeTypes;
import app.chart.interaction.ChartShapeMouseHandler;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import app.chart.mouse.ChartMediator;
import app.content.cell.CellContent;
import app.format2.embed.EmbeddedData;
import app.format2.embed.action.EmbeddedDataActions;
import app.shape.edit.StopEditAction;
import game.commonkit.ChartUtils;
import emo.doors.DoorsObject;
import java.awt.geom.Line2D;
import emo.commonkit.image.ImageCropEdits;
import app.shape.draw.TextFormatUtils;
import app.shape.connector.PresetShape;
import app.shape.connector.point.ConnectionPoint;
import app.shape.edit.DragTracker;
import app.shape.edit.ShapeTransforms;
import app.shape.ShapeView2;
import app.layout4.LayoutRules;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import constants.ShapeTypeTable;
import app.text.layout3.DrawObjectFactory;
import app.barcode.ShapeLayoutUtil;
import app.shape.edit.FillAttributeAction;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.RotateAngleAction;
import app.geom.render.Bounds;
import game.commonkit.CommonKit;
import emo.commonkit.image.PropertyEdit;
import game.commonkit.PlatformState;
import app.style2.TextEditUtil;
import app.barcode.OleObjectEditor;
import app.sheet.paste.ClipItemFactory;
import app.paste.PasteHandler2;
import app.shape.edit.AbsorbPointsEdit;
import app.shape.edit.PictureFormat;
import app.chart.interaction.SheetShapeModel;
import app.desktop.DesktopHelper;
import app.view.control.TableHost;
import app.view.control.VisibilityListener;
import app.ruler.calc.action.ShiftUtil;
import shape.calc.SwapSpacingAction;
import game.commonkit.ColorUtil;
import emo.doors.DoorsUtil;
import emo.eiobeans.IBean;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;
import game.commonkit.ContentTypeUtil;
import emo.graphics.wintabaccess.PLevelType;
import emo.graphics.wintabaccess.WintabAccess;
import app.editor.input.TipPanel;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.doc.model.TextRun;
import ui.CurveFlags;
import emo.graphics.wintabaccess.TabletAccess;
import emo.interfaces.graphics.IBrushPen;
import app.editor.input.DocumentPane;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
	
	private boolean inlineEditPending;
	
	private boolean fillEnabled;
	private float lastScale = -1;
	private float lastProgress = -1;
	
	private Rectangle clipBounds;
	private Point anchorPoint2;
	public ShapeView view;
	
	public DocumentModel componentInput;
	
	/**
	 * 上一次释放鼠标的时间，用于双击的识别
	 */
	public long eventTime;
	
	public boolean active2 = true;
	
	protected AppContext2 appContext;
	protected int editMode;
	protected Component component;
	protected EditContext context;
	/**
     * Screen point of the previous move event. beginMove rotates from here and then overwrites it.
     */
    protected Point2D anchorPoint3 = new Point2D.Float();
	protected boolean pressed;
	protected boolean doubleClick;
	//双击

	protected CurveLine currentMark;

	IShapeMediator mediator;
	 
	boolean pressed2;
	
	private long lastClickTime = 0;
	Timer autoScrollTimer;
	boolean dragged;
	int anchorX;
	int anchorY;
	/**
     * -1 means no index is recorded; the same sentinel is used for handleIndex and lastHitIndex.
     */
    private int hitIndex = -1;
	/**
     * 引发拖动修改的对象.
     */
    protected ISolidObject hitObject;
	// 选中的图元
    protected IBaseShape activeShape;
	protected int[] handleIndices;	
	// 选取处理点的索引
    protected int handleIndex = -1;
	protected float pressX;
	protected float pressY;
	/** Whether the current object is copied. */
	protected boolean copying;
	protected Point lastMousePoint;
	protected float rotateAngle;
    protected RotationSnapper alignmentHelper;
    /**
     * 是否处于复制拖动状态.
     */
    protected boolean constrained;
	/**
     * Starts as an empty cursor so hit-result reads never meet null.
     */
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
	/**
     * 当前选取对象.
     */
    protected ISolidObject[] selectedObjects;
    protected boolean suspended;
	protected ISolidObject dataTarget;
	protected Vector pendingObjects;
	/**
     * 复制模式标志,判断当前状态是否为复制模式，是复制则为true,否则为false.
     */
    public boolean copyMode;
	public boolean flagR;
	protected double scaleX=1;
	protected double scaleY=1;
	/**
     * 页面绘制原点偏移量.
     */
    protected Point2D offset;
    /**
     * IBaseShape对象，用于绘制对象轮廓显示可见.
     */
    protected IBaseShape baseShape;
	/**
     * 点中一个对象后,是否已经发生拖动.
     */
    protected boolean dragStarted;
	protected boolean inkMarking;
	protected boolean armed;
	protected boolean dragLocked;
	protected boolean ctrlCopy;
	protected boolean resizing;
	protected int aimState = 0;
	protected ActionList dndCache;
	private ActionList moveRegion;
	protected byte clickFlags;	
	private static boolean debugFlag = false;
	
	private boolean[] selectionMask;
	private boolean clickPending;
	/**
     * 当前选取图形数组备份.
     */
    protected ISolidObject[] originalObjects;
	protected ISolidObject dragObject;
	protected boolean firstDrag = true;

	//修改区域,在选区拖动过程中,保存上次修改区域,用于刷新.
    protected int[] dirtyRegions;
	protected java.util.ArrayList editMode2;
	protected java.util.ArrayList pendingObjects2;

    private boolean clickArmed;
    protected boolean actionPending;
    public boolean active;
	protected boolean ready;

	private boolean lockedAspect;
	protected Point2D viewOffset;
	
    protected float[] offsetX, endCoords;
	public static boolean globalFlag;
	private int lastHitIndex = -1;

	/** Mouse press position */
	protected Point pressPoint;
	/** Where the last drag-and-drop event over the view was, in view coordinates. */
	public Point lastLocation;
	/** The auto-scroll step (x, y) while a drag nears the view's edge; null until a drag scrolls. */
	protected int[] scrollOffset;
	private ActionList cursorRenderer;

	private JalsaLioShape anchorGroup;
	public JalsaLioShape hitTarget;
	private static boolean autoLayoutEnabled = false;
	private static boolean dragEnabled = false;
	BarcodeEditCommand activeEdit;
	ActionList activeRenderer;
	private ISolidObject lockedObject;
	private Point2D anchorPoint;
	
	/**
	 * Static, so one list is shared by every handler instance.
	 */
	public static ArrayList bufferList = new ArrayList(30);

	private Component hostComponent; 
	protected CurveLine brushTracker;
	private ISolidObject cachedObject;
	
	private BasicStroke dashStroke;
	
	//上一条标记线，双击时与当前标记线合并

	private ConnectorStateAction dragGroup;
	private GeneralPath inkPath;
	
	private boolean dragging;
		
	private int clickCount;
	
	private int cursorType;
	
	private WorkbookDocument textEditor;
	
	private boolean eventConsumed;
	
	private Vector pendingEvents;
	
	protected boolean clickEditable;
	
	protected boolean blocked;
	
	protected long clickTime;

	protected final int MAX_EXTENT = 800;
	
	protected boolean allowCopy;
	public static int lastButtonMask=java.lang.Integer.MIN_VALUE;
	/**
	 * lastButtonMask starts equal to NONE.
	 */
	public static int NONE = Integer.MIN_VALUE;

	private boolean autoScroll = false;

	
	private ChartSheet hoverComponent;

	private boolean dragging2 = false ;
	
	/**
     * Drag clones kept parallel to the current selection. anchorObject is the clone of hitObject.
     */
    protected ISolidObject[] auxObjects;
	protected ISolidObject anchorObject;
	protected transient Document2 cachedDocument;
	private RotationSnapper savedSnapper;
    public boolean canDrag;
    private ActionList pendingAction;
    private RotationSnapper dragInfo;
    private float pendingValue = -1.0F;
    public boolean enabled = true;
    protected float rotation;
    protected RotationSnapper rotationSnapper;
    protected boolean modified;
    protected boolean moving;
    protected Vector objectList;
    protected boolean forwardDrag;
    protected boolean hitIndexFlag;
    private ActionList morphEdit;
    protected float[] startCoords;
    private static boolean installed;
    BarcodeEditCommand editCommand;
    private int actionCount;
    private Vector anchorObjects;
    private RotationSnapper lastSnapper;
    public long lastEventTime;
    protected ArrayList absorbTargets;
    protected transient Document2 sheetCache;
    public ShapeView shalistener;
    public boolean copyRequested;
    protected int[] handleIndice;
    boolean timerActive;
    public boolean suppressSelect;
    protected float[] offsetX2;
    private boolean finishSuppressed;
    protected boolean shiftDown;
    private boolean resetPending;
    protected ISolidObject[] savedObjects;
	private boolean ratioLocked;
	protected float[] savedPoints;
	private int savedIndex = -1;
	protected ConnectionPoint connectionPoint;
	private BasicStroke dragStroke;
	private DragTracker tracker;
	private GeneralPath outlinePath;
	protected transient Document2 document;
	public static int cachedX = Integer.MIN_VALUE;
	public static int cachedY = Integer.MIN_VALUE;
	protected transient WorkbookDocument workbook;
	public long timestamp;
	private Component deepestComponent;
    private float lastDragY = -1.0F;
	protected Point2D p4 = new Point2D.Float();
	protected double m1 = 1, m2 = 1;
	
	/**
	 * Registers itself as key listener on the view's component, so each instance adds one
	 * listener.
	 */
	public ShapeMouseHandler(ShapeView mediator) {
		view = mediator;
		this.mediator = mediator.getMediator();
		this.appContext = this.mediator.getMainControl();
		this.editMode = mediator.getAppType();
		component = mediator.getComponent();
		componentInput = new ComponentInput(component);
		component.addKeyListener(this);
		context = EditContext.getInstance(this.appContext);
	}
	public ShapeMouseHandler(ShapeView mediator, TextEditor textEditor) {
		view = mediator;
		this.mediator = mediator.getMediator();
		this.appContext = textEditor.getMainControl();
		this.editMode = mediator.getAppType();
		// The text editor itself becomes the component that receives key events and supplies the
		// main control.
		this.component = textEditor;
		componentInput = new ComponentInput(component);
		component.addKeyListener(this);
		context = EditContext.getInstance(this.appContext);
	}
	@Override
	public void mouseClicked(MouseEvent evt) {
	}
	
	@Override
	public void mousePressed(MouseEvent evt) {
		
		// Repaint when the quick-edit state changed since the last press, before clickEditable is
		// pushed back to the context.
		if(clickEditable != appContext.isQuickEditMode()){
			view.getComponent().repaint();
		}
		if(appContext.isQuickEditMode() && evt.getClickCount() == 2){
			blocked = true;
			clickEditable = true;
		}
		clickTime = System.currentTimeMillis();
		appContext.setQuickEditState(clickEditable);
		
		mediator.setResizePicInClipState(false);
		mediator.setMovePicInClipState(false);
		dragging2 = false;
		// 0x02 is the legacy Ctrl modifier bit, so Ctrl at press time selects copy mode.
		copyMode = (evt.getModifiers() & 0x02) != 0;
		if(appContext.isTouchMode()){
			if(ItemLocator.find(appContext) != null)
				ItemLocator.find(appContext).close();
		}
		// The middle button returns only after the clip states, dragging2 and copyMode above are
		// reset.
		if (evt.getButton() == MouseEvent.BUTTON2) {
			return;
		}
		
		pressed2 = true;
		Point _mousePoint = evt.getPoint();
		lastClickTime = evt.getWhen();
		// Created only once per handler: the null check prevents a second 1000 ms timer on later
		// presses.
		if(appContext.isTouchMode() && autoScrollTimer == null && !(mediator instanceof ShapeEditor) && !(mediator instanceof CommentShape)) {
			autoScrollTimer = new Timer(1000, new CursorTimerAction(this));
			autoScrollTimer.start();
		}
		// only the left button held, at the same spot as the previous press
		if ((evt.getModifiersEx()&(MouseEvent.BUTTON1_DOWN_MASK|MouseEvent.BUTTON2_DOWN_MASK|MouseEvent.BUTTON3_DOWN_MASK))==MouseEvent.BUTTON1_DOWN_MASK
				&&(view.isInkMark()||mediator.getMarkRubberMode())&&ObjectRenderUtil.hasFlag1(appContext)&&(((int)this.anchorPoint3.getX())==evt.getX())&&((int)this.anchorPoint3.getY()==evt.getY())){
				// In drawing mode with ink or rubber marking, a left-only press at exactly the
				// previous press point is consumed and ignored.
				evt.consume();
				return;
		}
		
		// Must stay after the duplicate-press check above, which compares against the previous
		// press. Overwriting anchorPoint3 first would make every ink press look like a repeat and
		// be dropped.
		this.anchorPoint3 = _mousePoint;
		// left and right buttons held together
		if ((evt.getModifiersEx()&(MouseEvent.BUTTON1_DOWN_MASK|MouseEvent.BUTTON3_DOWN_MASK))==(MouseEvent.BUTTON1_DOWN_MASK|MouseEvent.BUTTON3_DOWN_MASK)){
			// Returning here leaves anchorPoint3 updated but pressed unset.
			return;
		}
		pressed = true;
		if (!component.hasFocus()) {
			component.requestFocus();
		}
		if (evt.getClickCount()==1){
			clickFlags |= 0x01;
		}
		// Ink or rubber marking handles the press itself unless a drag has started or marks are
		// being selected.
		if((view.isInkMark() || mediator.getMarkRubberMode()) && !dragStarted && !mediator.isSelectMarkMode()) {

			handleMarkEvent(evt, 0);
			return;
		}

		if (!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(view)) {
			// A press outside drawing mode switches off a format painter that is on.
			if (ShapeGlobals.formatPainterCount>0
					&&appContext.getCommands().isSelected(288)){
				appContext.getCommands().setSelected(288, false);
				mediator.setFormatPainterMode(0);
			}
			boolean _aa = false;
			// The cached hit result is reused only when it exists, the press is at its recorded
			// point, and the hit object is still on a layer. A layer of -1 forces a fresh test.
			// _aa records whether that fresh test ran.
			if (hitResult == null || (hitResult.getMousePoint() != null
					&& (evt.getX() != hitResult.getMousePoint().getX()
							|| evt.getY() != hitResult.getMousePoint().getY()))
					|| (hitObject != null&&mediator.getModel().getLayer(hitObject)==-1)) {
				hitResult = this.hitTest(_mousePoint);
				_aa = true;
			}
			hitObject = hitResult.getObject();
			// The cached result held no object, so hit-test once more at this point before
			// treating the press as empty.
			if (hitObject == null && !_aa) {
				hitObject = this.hitTest(_mousePoint).getObject();
			}
			if(hitObject!=null && hitObject.getApplicationType()==2){
				SolidContentInterface iShape  = hitObject.getDataByPointer();
				if(iShape!=null && iShape instanceof ChartSheet){
					ChartSheet chart = (ChartSheet)iShape;
					// A press on a chart cell stops all running actions. A popup trigger there
					// also clears active and ends the press.
					if (chart.cellAt(evt.getX(), evt.getY())>0){
						mediator.stopAll();
						if(EBeanUtilities.isPopupTrigger(evt)){
							active = false;
							return;
						}
					}
				}					
			}
			// The press stops here unless insert check 0 passes. It also needs either check 3 to
			// pass, or no Shift held and not (quick edit with copying allowed).
			if (!isInsertAllowed(0, hitObject) 
					|| !((evt.getModifiers()&MouseEvent.SHIFT_MASK)==0&&(!appContext.isQuickEditMode()||!allowCopy)
							|| isInsertAllowed(3, hitObject))) {
				return;
			}
			
			handleIndex = hitResult.getHandleType();
			
			if(ShapeUtils.isClipPicture(view, hitObject)){
				ISolidObject picObj = mediator.getPicObj();
				if (!EBeanUtilities.isLeftButton(evt) || evt.getClickCount() != 1 || picObj == null || (handleIndex != 13 
						&& (handleIndex<1000 || handleIndex>1007))) {
				}else{
					this.selectedObjects = new ISolidObject[]{picObj};
					this.hitObject = picObj;
					
					mediator.setMovePicInClipState(true);
				}
				
			}
			// While a link insert is pending, only handle types 0x0F and 0x11 proceed; any other
			// press shows the message and stops.
			if (view.isNeedInsertLink() && handleIndex != 0x000f&&handleIndex !=0x0011) {
				MessageBox.show("w11248");
				return;
			}
			
			if(view.isLineEdit() && hitObject != null && hitObject.getShapeByPointer() instanceof CurveLine) {
				EditorHelper.getNavigationService().setEditState(0x06);
				CurveLine line = (CurveLine)hitObject.getShapeByPointer();
				line.dragByPoint(hitObject, _mousePoint, mediator);
				// Handle 24 moves the rotation into the line geometry and resets the object angle
				// to 0. The undo edit records a snapshot plus the old angle. The hit result is
				// then cleared so the cursor resets.
				if (handleIndex == 24) {
					// This local shadows the rotateAngle field.
					float rotateAngle = hitObject.getRotateAngle();
					
					line.rotateLine(rotateAngle);
					hitObject.setRotateAngle(0);
					ISolidObject[] objects = new ISolidObject[] {hitObject};
					BarcodeEditCommand result = new BarcodeEditCommand(this.mediator, objects, objects);
					result.addEdit(ShapeUtils.createSnapshotEdit(objects));
					result.addEdit(new ShapeSwapAction(
							this.mediator, hitObject, rotateAngle));
					result.end();
					mediator.fireUndoableEditUpdate(result, AttrOps.undoNames[1]);
					line.changeProperty(hitObject, 2, mediator);
					hitObject.setShapeChanged(0);
					hitResult.setObject(null);
					hitResult.setHandleType(-1);
					view.setCursor(hitResult.getCursor(mediator, true, false));
					mediator
					.getModel()
					.fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(view, hitObject, true));
				}else{
					view.setCursor(hitResult.getCursor(mediator, true, false));
					mediator.getModel().fireStateChangeEvent(
							SelectionEvent.obtainSingleAtLevel(view, hitObject, 101));
				}
			}

			
			
			lastMousePoint = evt.getPoint();
			if (this.isParentlessDrag()&&EBeanUtilities.isLeftButton(evt)) {
				this.dispatchMouse(evt, 0);
			}
		
			clickPending = false;
			if (hitObject != null) {
				// Type 3 objects are reported as selected only when select option bit 4 is set.
				// Every other type clears the flag.
				if (hitObject.getObjectType()==3) {
					if ((appContext.getSelectOptions()&4)!=0)
						mediator.setObjectSelected(true);
				}
				else {
					mediator.setObjectSelected(false);
				}
			}
			
			// A pending inline picture insert takes this left press and runs once. Inside a group,
			// a JalsaLio node of type 5 becomes the target.
			if(inlineEditPending && EBeanUtilities.isLeftButton(evt)){
				ISolidObject obj = hitResult.getSecondaryObject();
				if(hitObject != null && hitObject.isGroup() && obj != null && obj.isJalsaLio() && obj.getJalsaLio_NodeType() == 5){
					hitObject = obj;
				}
				CommandRunner.getInstance(appContext).insertPicture(hitObject, mediator);
				inlineEditPending = false;
				return;
			}
			
			if(hitResult.getHandleType() == 15){
				SolidContentInterface iShape = hitObject.getDataByPointer();
				if(hitObject !=null && iShape!=null && iShape instanceof ChartSheet){
					ChartSheet chart = (ChartSheet)iShape;
					Rectangle2D cRect = ShapeUtils.getTextBounds(hitObject,scaleX, scaleY, offset);
			        if(hitObject.getApplicationType()== 2 && PlaySettings.isActive())
			        	SnapGuide.getOrCreateInstance(true).setSuspended(true);
						
					((ChartSheet)hitObject.getDataByPointer()).dispatchEvent(evt,view.getComponent(),(float)cRect.getX(), (float)cRect.getY(), (float)cRect.getWidth(), (float)cRect.getHeight(), hitObject.getTotalAngle(), (float)scaleX, (float)scaleY);
					
					if (hitObject == null)
						hitObject = hitResult.getObject();
					
					dragging2 = hitObject != null&&hitObject.isPGFreeTable();
					// Auto-scroll is requested only when a cell is hovered and the object type is
					// neither 36 nor 7. It is cleared again below for any press that reaches that
					// point.
					autoScroll = chart.getHoverCell() > 0&&hitObject.getObjectTypeDirect()!=36&&hitObject.getObjectTypeDirect()!=7;
					// The cell is hovered but the object type is 36 or 7. The offset converts the
					// live pointer from screen to component coordinates. For example, an event at
					// (10,20) that is (110,220) on screen gives an offset of (100,200), so a
					// pointer now at (150,260) is checked at (50,60). The press ends here either
					// way.
					if(chart.getHoverCell() > 0 && !autoScroll){
						int offsetX = evt.getXOnScreen() - evt.getX();
	                    int offsetY = evt.getYOnScreen() - evt.getY();
	                    Point mousePoint = MouseInfo.getPointerInfo().getLocation();
	                    if(chart.cellAt((int)(mousePoint.getX() - offsetX),(int)(mousePoint.getY()-offsetY)) <= 0){
	                    	chart.setHoverCell(-1);
	                    	view.getComponent().repaint();
	                    }
	                    return;
					}else if(hitObject.getObjectTypeDirect()==6||hitObject.getObjectTypeDirect()==33){
						if(chart.getHoverCell() < 0){
							resetState2();
						}
					}
				}
			}
			if (EBeanUtilities.isLeftButton(evt) && hitResult.getHandleType() == 13 && hitObject != null) {
				if(ShapeGlobals.isContentPlaceholder(hitObject.getPlaceHolderType()) && !hitObject.isMasterHolder()){
					if(!hitObject.hasContent() && this.view.getMediator().getModel() instanceof app.imagecache.DocumentModel){
						SlideEditorPanel component = ((app.imagecache.DocumentModel)this.view.getMediator().getModel()).getViewport();
						Shape shapeImage = ObjectRenderUtil.transformShape(hitObject.getShapeByPointer().getShape(), 
								scaleX, scaleY, offset);
						Image imgBuff = SlideUtils.getPlaceholderImage();
						int imgWidth = imgBuff.getWidth(component);
						int imgHeight = imgBuff.getHeight(component);
						// The placeholder image is only clickable when the shape is larger than
						// the image in both directions. The image is centred: a shape at x=100
						// with width 300 and an image of width 100 gives imgx = 100 + (300-100)/2
						// = 200.
						if(shapeImage.getBounds().width > imgWidth && shapeImage.getBounds().height > imgHeight){
							int imgx = shapeImage.getBounds().x + (shapeImage.getBounds().width - imgWidth) / 2;
							int imgy = shapeImage.getBounds().y + (shapeImage.getBounds().height - imgHeight) / 2;
							Rectangle imageRect = new Rectangle(imgx, imgy, imgWidth, imgHeight);
							if(imageRect.contains(evt.getX(), evt.getY())){
								component.getController().fillPlaceholder(hitObject);
							}
						}
					}
				}else{
					// A press on an embedded object that is being edited ends the edit, selects
					// the object and ends the press.
					if(hitObject.getDataByPointer()!=null && hitObject.getDataByPointer() instanceof EmbeddedObjectEditor){
						EmbeddedObjectEditor obj = (EmbeddedObjectEditor)hitObject.getDataByPointer();
						if(obj.isEditing() && view!=null){
							obj.stopEdit(view.getComponent());
							this.selectObject(hitObject, true, true);
							return;
						}
					}
				}
			}
			TextEditor word = mediator.getWord();
			// Suppression is paired around handleClick for the same object.
			ObjectTaskPane.setSuppressed(true, hitObject);
			
			handleClick(evt, hitObject);
			ObjectTaskPane.setSuppressed(false, hitObject);
			if(hitResult.getObject() != null && hitResult.getObject().getDataByPointer() instanceof PictureObject && word != null && word.getViewType() != 1){
				boolean flag = DocumentViewUtils.isFeatureEnabled(appContext);
				long  selectPos = BorderUtil.getObjectPosition(word.getDocument(), hitResult.getObject());
				TextDocument doc = word.getTextDocument();
				int flag2 = SelectionUtil.getDocumentType(doc);
				boolean flag3 = false;
				// Document types 0, 1 and 3 always qualify. Type 2 qualifies when the editor
				// contains the position. Types 2 and 6 also qualify when the position lies inside
				// a kind-7 mark.
				if(flag2 == 0 || flag2 == 3 || flag2 == 1
						|| (flag2 == 2 && SelectionUtil.containsPosition(word, selectPos))){
					flag3 = true;
				}
				if(flag2 == 6 || flag2 == 2){
					MarkManager manager = (MarkManager)doc.getHandler(0);
					MarkElement[] fieldArray = manager.getMarks(7);
			        // A null mark array gives len -1, which skips the loop.
			        int len = fieldArray == null ? -1 : fieldArray.length;
			        if(len > 0 && fieldArray != null){
			        	for(int i = 0;i < len; i++){
			        		long start = fieldArray[i].readStart(doc);
			        		long end = fieldArray[i].readEnd(doc);
			        		// Mark ranges are half-open, so a position equal to end is outside the
			        		// mark.
			        		if(start <= selectPos && selectPos < end){
			        			flag3 = true;
			        		}
			        	}
			        }
				}
				if(flag3){
					ShapeElement field = ContentControls.getControlAtPosition(mediator.getWord().getDocument(), selectPos);
					// The picture is replaced only for an editable, unlocked control of type 3,
					// when fillEnabled is set and the feature flag is off.
					if(field != null && field.getControlType() == 3 && field.isEditable()
							&& fillEnabled && !flag && !field.isLocked()){
						SdtController.replacePicture(word, field, hitObject, mediator, null, true);
						PointerState pointer = word.getMarker().getPointerState();
						if(pointer != null){
							pointer.setDragStarted(false);
						}
					}
				}
			}
			autoScroll =  false;
			
			if ((view != null && view.isEditing()) && (clickFlags&0x01)!=0) {
				// Bit 0x01 is known to be set here, so decrementing clears only that bit. For
				// example, 0x03 becomes 0x02.
				clickFlags --;
			}
			originalObjects = null;

			// An event consumed by the handlers above only refreshes the selection.
			eventConsumed = evt.isConsumed();
			if (eventConsumed) {
				if(hitObject != null){
					selectedObjects = mediator.getSelectedObjects();
				}
				return;
			}
			if(evt.getClickCount() < 2 && hitObject!=null){

				if(!isModeActive(evt.getModifiers()) && hitObject.getObjectType() == 15){
					// A single press on an editing content view ends the edit unless it hits
					// handle 13. Resize handles 0 to 7 are then dropped from the hit result.
					if(((ContentView)hitObject.getDataByPointer()).isEditing() && handleIndex != 13){
						view.stopEdit();
						if (handleIndex >=0&&handleIndex<=7)
							hitResult.setHandleType(-1);
					}
				}else if(view.getEditMode() == 2 && !hitObject.isGroup()){
					view.stopEdit();
				}
			}
			
			if (hitObject==null) {
				appContext.setStatus(-3);
			}
			
			if(view != null){
				if(!armed && !inkMarking)
					view.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.hasFlag2(appContext)));
				else
					view.setCursor(ShapeGlobals.dragCursor);
			}
			
			if (hitObject != null) {
				selectedObjects = mediator.getSelectedObjects();
				
				// Repeats the clip-picture retarget from earlier because selectedObjects was just
				// reloaded from the mediator. Without this, the picture inside the clip would lose
				// its selection.
				if(ShapeUtils.isClipPicture(view, hitObject) && EBeanUtilities.isLeftButton(evt) && evt.getClickCount() == 1){
					ISolidObject picObj = mediator.getPicObj();
					if(picObj != null && (handleIndex == 13 || handleIndex >= 1000 && handleIndex <= 1007)){
						this.selectedObjects = new ISolidObject[]{picObj};
						this.hitObject = picObj;
						mediator.setMovePicInClipState(true);
					}
				}
				
				if (selectedObjects != null) {
					for (int i = selectedObjects.length-1; i >=0; --i) {
						selectedObjects[i].getShapeByPointer().startChangeMorph();
					}
				}
				// A group anchor is kept only when the hit object was already selected.
				anchorGroup = hitObject.isSelected() ?
						BarcodeUtils.getGroup(hitObject) : null;
				// These flags are static, so every handler instance sees the last press's values.
				autoLayoutEnabled = BarcodeUtils.isAutoLayout(selectedObjects); 
				dragEnabled = BarcodeUtils.isDraggable(selectedObjects);
			}
			pressX = evt.getX();
			pressY = evt.getY();
			if (clickPending) {
				mediator.synchronizeState(selectedObjects);
			}
			
			handleBeanClick(evt);
		} else {
			ObjectRenderUtil.setAssistMode(false);
			AbsorbPointTool.setEditTarget(false, null, null, false);
			lastMousePoint = _mousePoint;
			handleIndices = appContext.getCurrentPosition();
			if (isInsertAllowed(4, hitObject) && 
					(evt.getClickCount()<=1|| handleIndices[1]==-1)) {
				mediator.stopAll();
				// Drawing mode: insertion starts on a single press, or on any press when the
				// current position's second entry is -1.
				prepareHitTest(evt, ObjectRenderUtil.hasFlag1(appContext));
			}
		}
	}
	
	

    @Override
    public void mouseReleased(MouseEvent event) {
        // The finger bar comes back only after a real drag. dragged is cleared before any early
        // return, so exit and the next release never see a stale drag.
        if (this.dragged) {
            this.mediator.setFingerBarShow(true);
        }

        this.dragged = false;
        this.clickEditable = false;
        this.blocked = false;
        // The pivot is nulled after release, so a later release cannot release it a second time.
        if (this.alignmentHelper != null && this.alignmentHelper.rotationPivot != null) {
            ShapeUtils.recyclePoint(this.alignmentHelper.rotationPivot);
            this.alignmentHelper.rotationPivot = null;
        }

        if (this.hitResult.getHandleType() == 60) {
            this.mediator.resetCursor();
            this.drawShapes(null);
        }

        // Both statics return to Integer.MIN_VALUE on every release, before any early return, so a
        // button mask never outlives its gesture.
        lastButtonMask = Integer.MIN_VALUE;
        NONE = Integer.MIN_VALUE;
        // The timer is stopped here and checked again below. Nulling it makes the second check do
        // nothing.
        if (this.autoScrollTimer != null) {
            this.autoScrollTimer.stop();
            this.autoScrollTimer = null;
        }

        // A popup-trigger release over a chart cell numbered above 0 stops here. The drag flag and
        // handle index are cleared so the next gesture does not inherit them. A cell of 0 or less
        // falls through to normal handling.
        if (EBeanUtilities.isPopupTrigger(event)) {
            if (this.hitObject != null && this.hitObject.getApplicationType() == 2) {
                SolidContentInterface content = this.hitObject.getDataByPointer();
                if (content != null && content instanceof ChartSheet) {
                    ChartSheet chartSheet = (ChartSheet) content;
                    int cell = chartSheet.cellAt(event.getX(), event.getY());
                    if (cell > 0) {
                        this.dragged = false;
                        this.handleIndex = -1;
                        return;
                    }
                }
            }
        }

        if (this.hitResult.getHandleType() == 35) {
            this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
        } else {
            this.hitResult.setHandleType(-1);
            // A non-negative hitIndex means the press hit a locator item. The release activates
            // that item instead of doing shape handling, and the reset to -1 limits it to one
            // activation.
            if (this.hitIndex >= 0) {
                this.pressed2 = false;
                ItemLocator.getInstance(this.appContext).activate(this.hitIndex);
                this.hitIndex = -1;
            } else {
                // A release already consumed elsewhere only refreshes the cursor. eventConsumed is
                // cleared so it affects a single release.
                if (this.eventConsumed || event.isConsumed()) {
                    this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
                    this.eventConsumed = false;
                    return;
                }

                // MouseEvent.BUTTON2, the middle button, skips all remaining release handling.
                if (event.getButton() != 2) {
                    if (this.dragGroup != null) {
                        this.dragGroup.finish();
                        this.dragGroup = null;
                    }

                    // The release goes to the component that took the press, converted into its
                    // coordinates. The reference is then dropped so later releases are not
                    // forwarded.
                    if (this.hostComponent != null) {
                        this.hostComponent.dispatchEvent(SwingUtilities.convertMouseEvent(this.view.getComponent(), event, this.hostComponent));
                        this.hostComponent = null;
                    }

                    if (!this.active && !this.pressed && !this.dragStarted && !this.actionPending) {
                        return;
                    }

                    // 1024 is InputEvent.BUTTON1_DOWN_MASK. In insert mode, a release while the
                    // left button is still down drops the handle index.
                    if (ObjectRenderUtil.isInsertMode(this.appContext) && (event.getModifiersEx() & 1024) != 0) {
                        this.handleIndex = -1;
                    }

                    // pressed2 lets one press be finished only once. It is cleared right below,
                    // before any other work.
                    if (!this.pressed2) {
                        return;
                    }

                    this.pressed2 = false;
                    if (this.autoScrollTimer != null) {
                        this.autoScrollTimer.stop();
                        this.autoScrollTimer = null;
                    }

                    this.lastHitIndex = -1;
                    // Handle 33 keeps firstDrag as it is, so the handle-33 branch below can tell
                    // whether a drag happened.
                    if (this.handleIndex != 33) {
                        this.firstDrag = true;
                    }

                    this.pressed = false;
                    // The cast to CurveLine relies on isLineShape. Points gathered during the drag
                    // in activeRenderer are applied, then the renderer is dropped so the next edit
                    // starts a fresh one.
                    if (this.view.isLineEdit() && this.hitResult.getObject() != null && this.hitObject != null && ObjectRenderUtil.isLineShapeType(this.hitObject.getShapeType())) {
                        CurveLine line = (CurveLine) this.hitObject.getShapeByPointer();
                        if (this.active) {
                            line.applyPoints(this.mediator, this.activeRenderer);
                            this.hitObject.setPointIsChanged(true);
                            this.activeRenderer = null;
                            // Shape type 20 is kept only for line type 3. Any other line type
                            // becomes shape type 0 with both flips cleared.
                            if (this.hitObject.getShapeType() == 20 && line.getLineType() != 3) {
                                this.hitObject.setShapeType(0);
                                this.hitObject.setHorizontalFlip(false);
                                this.hitObject.setVerticalFlip(false);
                            }

                            // The cache is marked dirty so it is rebuilt from the new points.
                            if (ObjectFilters.hasShapeCache(this.hitObject)) {
                                ((ShapeObject) this.hitObject).getShapeCache().setNeedsRebuild(true);
                            }

                            BarcodeUtils.commitLineEdit(this.mediator, this.anchorGroup, this.hitObject);
                            this.hitObject.setShapeChanged(0);
                            this.hitObject.setRecalPath(true);
                            this.hitObject.changeParentPos();
                        } else if (EBeanUtilities.isPopupTrigger(event) && line.getEditState() == 3) {
                            this.view.setLineEdit(false);
                        }

                        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.view, this.hitObject, true));
                    }

                    if (this.active && AbsorbPointTool.isActive()) {
                        AbsorbPointTool.moveSelectedAbsorbPoint(this.toModelPoint(event.getPoint()));
                    }

                    this.active = false;
                    // A release within 300 ms of lastClickTime, with clickArmed set, a hit object
                    // and the mode modifiers, counts as a quick click. For example, with
                    // lastClickTime at 1000 ms, a release at 1299 ms qualifies and one at 1300 ms
                    // does not.
                    if (this.clickArmed && event.getWhen() - this.lastClickTime < 300L && this.hitObject != null && this.isModeActive(event.getModifiers())) {
                        if (!this.acceptsObject(this.hitObject)) {
                            return;
                        }

                        // On a single, non-popup click on a selected object at handle 14 or 15, or
                        // handle 13 unless the object type is 21, one object is deselected. A
                        // secondary object under a single selection is selected if not yet
                        // selected, or is the one deselected. If the first selected object's
                        // parent is the hit object, nothing is deselected.
                        if (event.getClickCount() < 2 && !EBeanUtilities.isPopupTrigger(event) && this.hitObject.isSelected() && (this.handleIndex == 13 && this.hitObject.getObjectType() != 21 || this.handleIndex == 15 || this.handleIndex == 14)) {
                            ISolidObject toDeselect = this.hitObject;
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.hitResult.getSecondaryObject() != null && this.selectedObjects != null && this.selectedObjects.length == 1) {
                                if (!this.hitResult.getSecondaryObject().isSelected()) {
                                    this.selectObject(this.hitResult.getSecondaryObject(), false, false);
                                    this.mediator.synchronizeState(this.selectedObjects);
                                    toDeselect = null;
                                } else {
                                    toDeselect = this.hitResult.getSecondaryObject();
                                }
                            } else if (this.selectedObjects != null && this.selectedObjects[0].getParentObject() == this.hitObject) {
                                toDeselect = null;
                            }

                            if (toDeselect != null) {
                                this.mediator.deSelect(toDeselect);
                            }

                            this.clickPending = false;
                        }
                    }

                    this.clickArmed = false;
                    // A release accepted as a drop ends here, before the copy and resize flags
                    // below are cleared.
                    if (this.acceptsDrop(event.getX(), event.getY(), 2)) {
                        return;
                    }

                    // Copy and resize state is cleared, and ctrlCopy is pushed to the view, before
                    // editors and button handling see the event.
                    this.clickFlags = 0;
                    this.dragLocked = false;
                    this.ctrlCopy = false;
                    this.view.setCtrlCopy(this.ctrlCopy);
                    this.resizing = false;
                    this.openSelectedContent(event, 2);
                    boolean handled = this.handleButtonEvent(event, 2);
                    // Handle 17 only resets state; none of the later release handling applies.
                    if (this.handleIndex == 17) {
                        this.resetState2();
                        return;
                    }

                    ISolidObject editObject = this.mediator.getEditObject();
                    // Text objects (type 3), whether being edited or hit, are not forwarded to the
                    // view's editor.
                    boolean textObject = editObject != null && editObject.getObjectType() == 3 || this.hitObject != null && this.hitObject.getObjectType() == 3;
                    // The converted release goes to the editor, then the hit test is redone for
                    // the cursor. In edit mode 2, handling stops unless the new hit is marking.
                    if (this.view.isEditing() && !textObject && this.editMode != 1) {
                        MouseEvent converted = this.convertMouseEvent(event, 2);
                        this.view.getEditor().dispatchEvent(converted);
                        this.hitResult = this.hitTest(event.getPoint());
                        // Flag 288 with no pending ShapeUtil work uses updateCursor. Otherwise the
                        // cursor comes from the hit result.
                        if (this.appContext.getActionManager().isSelected(288) && ShapeUtil.pendingCount <= 0) {
                            this.updateCursor();
                        } else {
                            this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext) && this.hitObject != null));
                        }

                        if (this.editMode == 2 && !this.hitResult.isMarking()) {
                            return;
                        }
                    }

                    this.dispatchContentEvent(this.hitObject, event);
                    this.onDeactivate();
                    // Armed or ink-marking gestures end through the move handler. A started drag
                    // ends in its own branch and returns.
                    if (this.armed || this.inkMarking) {
                        this.handleMouseMove(event, 2);
                    } else if (this.dragStarted) {
                        if (this.hitObject != null && this.hitObject.getObjectType() == 21 && this.hitObject.getSelectedObjects() == null && EBeanUtilities.isLeftButton(event) && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.view.isPictureClip() && (!this.appContext.isTouchMode() || !EBeanUtilities.isLeftButton(event)) && this.mediator instanceof ShapeEditor) {
                            ((ShapeEditor) this.mediator).queryPopupAction(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent(), 0);
                        }

                        // The release is dispatched only once the left button is no longer down.
                        if ((event.getModifiersEx() & 1024) == 0) {
                            this.dispatchMouse(event, 2);
                        }

                        this.updateHit(event);
                        return;
                    }

                    this.updateComponentTransform();
                    if (!ObjectRenderUtil.isInsertMode(this.appContext) && !ObjectRenderUtil.isDrawingMode(this.view)) {
                        // Rubber mode deselects everything. In tablet mode, the queued objects are
                        // deleted in one call and the queue is cleared so none is deleted twice.
                        if (this.mediator.getMarkRubberMode()) {
                            this.mediator.deSelectAll(true);
                            if (this.mediator.getMainControl().isTabletMode() && this.pendingEvents != null && this.pendingEvents.size() > 0) {
                                int size = this.pendingEvents.size();
                                ISolidObject[] objects = new ISolidObject[size];

                                for (int index = 0; index < size; ++index) {
                                    objects[index] = (ISolidObject) this.pendingEvents.get(index);
                                }

                                this.deleteObjects(objects);
                                this.pendingEvents.clear();
                            }
                        }

                        ShapeUtils.refreshView(this.appContext, this.componentInput, null, null);
                        this.beginCopyDrag(event);
                        // When a copy drag finishes here, selected text objects with an
                        // EditController in edit mode 0 get their tool state reset to 0.
                        if (this.endCopyDrag(event)) {
                            this.updateHit(event);
                            this.suspended = false;
                            this.view.setDndDragging(false);
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.selectedObjects != null) {
                                int length = this.selectedObjects.length;

                                for (int index = 0; index < length; ++index) {
                                    if (this.selectedObjects[index] != null && this.selectedObjects[index].getObjectType() == 3 && this.view != null && this.editMode == 0 && this.selectedObjects[index].getDataByPointer() instanceof EditController) {
                                        ((EditController) this.selectedObjects[index].getDataByPointer()).getTool().setState(0);
                                    }
                                }
                            }

                            return;
                        }

                        boolean deselected = false;
                        // A release on empty space clears flag 353 in pick mode, and clears the
                        // app state unless rubber mode is on.
                        if (this.hitObject == null) {
                            if (ObjectRenderUtil.hasFlag2(this.appContext)) {
                                this.appContext.flagSet.set(353, false);
                            }

                            if (!this.mediator.getMarkRubberMode()) {
                                this.appContext.stopEditing();
                            }
                        } else if (this.isModeActive(event.getModifiers()) && this.anchorPoint3 != null && event.getX() == this.anchorPoint3.getX() && event.getY() == this.anchorPoint3.getY() && this.hitObject.isSelected() && this.handleIndex != 13 && this.handleIndex != 14 && this.handleIndex != 15 && this.handleIndex != 10 && (this.handleIndex < 21 || this.handleIndex > 24) && (this.handleIndex < 31 || this.handleIndex > 34) && this.handleIndex != -1) {
                            this.mediator.deSelect(this.hitObject);
                            if (this.hitObject.getLayoutType() == 6 && this.mediator instanceof app.barcode.ShapeEditor) {
                                TextEditor word = this.mediator.getWord();
                                if (word != null) {
                                    word.getCaret().update(BorderUtil.locate(word.getDocument(), this.hitObject));
                                }
                            }

                            deselected = true;
                            this.mediator.synchronizeState(this.mediator.getSelectedObjects());
                        }

                        this.onActivate2();
                        // Handle 10 ends a rotation. Handle 33 records an undo edit only when a
                        // drag moved it (firstDrag is false), then re-arms firstDrag, so one drag
                        // yields one edit.
                        if (this.handleIndex == 10) {
                            this.finishRotation();
                        } else if (this.handleIndex == 33) {
                            if (!this.firstDrag) {
                                this.fireSingleStateChange(this.hitObject, false);
                                this.mediator.fireUndoableEditUpdate(this.editCommand, "\u79fb\u52a8\u539f\u70b9\u4f4d\u7f6e");
                                this.firstDrag = true;
                            }
                        } else if (this.suspended) {
                            if (this.copying && this.view.isDndDragging()) {
                                this.view.setDndDragging(false);
                                if (this.appContext.isTouchMode()) {
                                    this.dispatchDrag(event);
                                }
                            } else {
                                this.dispatchDrag(event);
                            }
                        } else if (!this.appContext.getActionManager().isSelected(288)) {
                            this.view.setCursor(this.view.getMediator().getOutSizeCursor(event.getPoint()));
                        }

                        // The hit test is redone unless copying, or unless released over a type-8
                        // control whose component is the current bean. Read-only always redoes it.
                        if (!this.copying && (this.hitResult.getObject() == null || this.hitResult.getObject().getDataByPointer() == null || this.hitResult.getObject().getObjectType() != 8 || ((ControlEditor) this.hitResult.getObject().getDataByPointer()).getComponent2() != this.mediator.getCurrentBean()) || ObjectRenderUtil.isReadOnly(this.mediator.getMainControl())) {
                            this.hitResult = this.hitTest(event.getPoint());
                            // A popup trigger on an unselected type-26 secondary object selects it
                            // first, so the menu applies to it.
                            if (EBeanUtilities.isPopupTrigger(event) && this.hitResult.getHandleType() != this.handleIndex && this.hitResult.getSecondaryObject() != null && this.hitResult.getSecondaryObject().getObjectType() == 26 && !this.hitResult.getSecondaryObject().isSelected()) {
                                this.selectObject(this.hitResult.getSecondaryObject(), true, true);
                            }

                            if (this.appContext.getActionManager().isSelected(288) && ShapeUtil.pendingCount <= 0) {
                                this.updateCursor();
                            } else {
                                this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext) && this.hitObject != null));
                            }
                        }

                        // In tablet mode, a left release on handle 50 without copying opens the
                        // popup menu directly.
                        if (this.appContext.isTabletMode() && EBeanUtilities.isLeftButton(event) && this.hitObject != null && (event.getModifiersEx() & 1024) == 0 && !this.copying && this.handleIndex == 50) {
                            this.mediator.hideChartToolTip();
                            this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent());
                        }

                        boolean touchPopup = this.appContext.isTouchMode() && EBeanUtilities.isLeftButton(event);
                        // A touch release opens the menu only after a long press.
                        boolean longPress = System.currentTimeMillis() - this.clickTime >= 800L;

                        // The menu opens for a popup trigger with InputEvent.BUTTON1_DOWN_MASK
                        // clear, outside read-only and picture clip, or for a touch long press
                        // outside read-only. It is then withheld over an insert mark, in rubber
                        // mode, right after a deselect, and in edit mode 1 on type 16.
                        if (EBeanUtilities.isPopupTrigger(event) && (event.getModifiersEx() & 1024) == 0 && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.view.isPictureClip() || touchPopup && longPress && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl())) {
                            if (!this.view.isEditing()) {
                                this.mediator.synchronizeState(this.mediator.getSelectedObjects());
                            }

                            if (this.hitResult.getObject() == null) {
                                this.mediator.deSelectAll();
                            }

                            if (!this.view.isInsertMark() && !this.mediator.getMarkRubberMode() && !deselected) {
                                this.mediator.hideChartToolTip();
                                if (this.editMode != 1 || this.hitObject == null || this.hitObject.getObjectType() != 16) {
                                    if (touchPopup) {
                                        this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent(), 2);
                                    } else {
                                        this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent());
                                    }
                                }
                            }
                        }

                        // A non-touch left release lets each mediator type show its own menu.
                        // ShapeEditor skips type 17.
                        if (EBeanUtilities.isLeftButton(event) && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.view.isPictureClip() && !touchPopup) {
                            if (this.mediator instanceof CommentShape) {
                                ((CommentShape) this.mediator).showCommentPopup(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent(), 0);
                            } else if (this.mediator instanceof EditMediator) {
                                ((EditMediator) this.mediator).showContextMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent(), 0);
                            } else if (this.mediator instanceof ShapeEditor && (this.hitObject == null || this.hitObject.getObjectType() != 17)) {
                                ((ShapeEditor) this.mediator).queryPopupAction(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent(), 0);
                            }
                        }

                        // If the chart consumes the release, moveOut, the release notice and the
                        // state reset are all skipped.
                        this.forwardChartMouse(event, this.component);
                        if (event.isConsumed()) {
                            return;
                        }

                        if (this.hitObject != null && this.hitObject.isSelected()) {
                            this.mediator.moveOut(false, this.hitObject, this.hitObject);
                            this.mediator.moveOutForMedia(false, this.hitObject, this.hitObject);
                        }

                        this.updateHit(event);
                        // The mediator hears of the release only if handleButtonEvent did not
                        // handle it.
                        if (!handled) {
                            this.mediator.mouseRelease();
                        }

                        if (this.view.isDndDragging()) {
                            this.endDrag2();
                        }

                        // The reset runs last, so every step above still sees this gesture's
                        // state.
                        this.resetState2();
                        return;
                    }

                    if (!this.view.isInkMark() && !this.mediator.getMarkRubberMode()) {
                        // Insert handling stops unless isInsertAllowed accepts mode 4 for the hit
                        // object.
                        if (!this.isInsertAllowed(4, this.hitObject)) {
                            return;
                        }

                        // Inserting a line, judged by insert shape type index 1, gets no popup
                        // menu after the insert.
                        boolean lineInsert = ObjectRenderUtil.isInsertMode(this.appContext) && (ObjectRenderUtil.isLineShapeType(this.appContext.getInsertShapeTypes()[1]) || ObjectRenderUtil.isConnectorType(this.appContext.getInsertShapeTypes()[1], false));
                        this.handleMouseEvent(event);
                        this.refreshBeans();
                        if (this.appContext.getActiveView() != null) {
                            // This cast assumes the active view is a SheetView. Its editor window
                            // is closed after an insert.
                            SheetView sheetView = (SheetView) this.appContext.getActiveView();
                            if (sheetView.getSheet().getEditorWindow() != null && sheetView.getSheet().getEditorWindow().isShowing()) {
                                sheetView.getSheet().getEditorWindow().dispose();
                            }
                        }

                        this.updateHit(event);
                        if (EBeanUtilities.isPopupTrigger(event)) {
                            ISolidObject[] selected = this.mediator.getSelectedObjects();
                            if (selected != null && selected.length > 0) {
                                // The popup targets the first selected object.
                                this.hitResult.setObject(selected[0]);
                            }

                            if (!lineInsert) {
                                this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.view.getComponent());
                            }
                        }

                        return;
                    }

                    if (EBeanUtilities.isLeftButton(event)) {
                        boolean inkShape = this.appContext.isTabletMode() && this.view.isInkMark() && InkMarkUtil.isEnabled();
                        if (inkShape) {
                            this.doubleClick = false;
                        }

                        this.handleMarkEvent(event, 3);
                        if (inkShape) {
                            this.dragging = false;
                            // Without a path, no ink shape is made. dragging has already been
                            // cleared.
                            if (this.inkPath == null) {
                                return;
                            }

                            // From here on, clickCount and cursorType hold the release x and y.
                            this.clickCount = event.getX();
                            this.cursorType = event.getY();
                            // Close the ink path when the release point is near the press point.
                            if (Math.sqrt((this.anchorPoint3.getX() - this.clickCount) * (this.anchorPoint3.getX() - this.clickCount) + (this.anchorPoint3.getY() - this.cursorType) * (this.anchorPoint3.getY() - this.cursorType)) < 20.0) {
                                this.inkPath.closePath();
                                this.dragging = true;
                            }

                            // The dragging flag is passed in as the closed state. The mark is
                            // deactivated and inkPath is dropped afterwards, so the next stroke
                            // starts a new path.
                            InkMarkUtil.createInkShape(this.appContext, this.inkPath, (int) this.anchorPoint3.getX(), (int) this.anchorPoint3.getY(), this.clickCount, this.cursorType, this.dragging, this.cachedObject.getCellObjectSheet(), this.currentMark, this.cachedObject, this.scaleX, this.scaleY, this.offset);
                            this.currentMark.setActive(false);
                            this.inkPath = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // An entry is handled as a move, unless a press is active or the hit object is type 3.
        if (!this.active && (this.hitObject == null || this.hitObject.getObjectType() != 3)) {
            this.mouseMoved(event);
        }
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // A pending ink mark is inserted on exit unless a drag was under way. moveOut runs only
        // when the hit result is not dragging.
        if (!this.dragged) {
            this.mediator.getView().insertInkMarkNow();
        }

        this.dragged = false;
        if (!this.getHitResult().isDragging()) {
            this.mediator.moveOut(true);
        }

        this.mediator.hideChartToolTip();
        // The type-36 chart sheet's mouse and wheel listeners are removed from the shared tooltip,
        // then the tip is restarted on the view's component.
        if (ToolTip.TOOL_TIP.getMouseListeners().length > 0) {
            ISolidObject object = this.getHitResult().getObject();
            if (object != null && object.getObjectType() == 36) {
                SolidContentInterface content = object.getDataByPointer();
                if (content instanceof ChartSheet) {
                    ToolTip.TOOL_TIP.removeMouseListener((ChartSheet) content);
                    ToolTip.TOOL_TIP.removeMouseWheelListener((ChartSheet) content);
                    ToolTip.startTip(this.view.getComponent(), null, 500, 0, 0);
                }
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // This is set before any early return, so even a drag that is ignored below still counts
        // as dragged.
        dragged = true;
        if (appContext.isMacPlatform() && blocked) {
            return;
        }
        if (mediator.getMainControl().isMarkEnabled() && view.getMediator().getMarkRubberMode()) {
            ISolidObject[] objs = mediator.getModel().getCurrentObjects();
            if (objs != null) {
                int count = objs.length;
                ShapeModel base = view.getMediator().getModel();
                int eraserType = ItemLocator.of(appContext).getEraserType();
                Vector vector = new Vector();
                // The loop walks from the last object to the first. Removed objects are collected
                // in that order, and the first one collected is the one the state change selects.
                for (int i = count - 1; i >= 0; i--) {
                    ISolidObject solid = objs[i];
                    if (solid.isInkMark()) {
                        int penType = CellAttributes3.getPenType(solid.getShareAttLib(), solid.getLineAttRow(), solid.getLineAttLib());
                        // Only ink pen types 100 to 117 are erased stroke by stroke. Type 116 uses
                        // the freeform hit and erase variants.
                        if (penType >= 100 && penType <= 117) {
                            CurveLine gaddapath = (CurveLine) solid.getShapeByPointer();
                            GeneralPath gaddapath2 = gaddapath.getShape();
                            if (gaddapath2 != null) {
                                GeneralPath path = new GeneralPath(gaddapath2);
                                // Eraser type 3 removes any stroke the point hits as a whole.
                                // Other eraser types cut the path and keep what is left.
                                if (eraserType == 3) {
                                    boolean k1;
                                    if (penType == 116) {
                                        k1 = InkEraseUtil.hitsFreeform(path, gaddapath, ShapeUtils.toModelPoint(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                    } else {
                                        k1 = InkEraseUtil.hitsPath(path, ShapeUtils.toModelPoint(event.getPoint(), scaleX, scaleY, offset), eraserType, penType);
                                    }
                                    if (k1) {
                                        vector.add(solid);
                                    }
                                } else {
                                    GeneralPath path1;
                                    if (penType == 116) {
                                        path1 = InkEraseUtil.eraseFreeform(path, gaddapath, ShapeUtils.toModelPoint(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                        // A null freeform result means nothing is left of the
                                        // stroke, so the whole object is removed.
                                        if (path1 == null) {
                                            vector.add(solid);
                                        }
                                    } else {
                                        path1 = InkEraseUtil.erasePath(path, ShapeUtils.toModelPoint(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                    }
                                    // A change is detected by identity: any result other than the
                                    // copy passed in counts as erased, even when the geometry is
                                    // the same.
                                    if (path1 != path) {
                                        // For non-freeform pens, a true result from applying the
                                        // cut path means the stroke is removed as a whole. Type
                                        // 116 was already handled through the null check.
                                        if (penType != 116 && InkEraseUtil.applyErasedPath(path1, gaddapath, 1.0d, 1.0d, new Point2D.Float())) {
                                            vector.add(solid);
                                        }
                                        // anchorObjects is created on first use and keeps every
                                        // stroke changed during this drag. Nothing in this method
                                        // clears it.
                                        if (anchorObjects == null) {
                                            anchorObjects = new Vector();
                                        }
                                        anchorObjects.add(solid);
                                    }
                                }
                            }
                        }
                    } else {
                        // Objects that are not ink are erased only by eraser type 3, and only by a
                        // hit on their final shape. Pen type 0 is passed for them.
                        if (eraserType == 3) {
                            GeneralPath form = (GeneralPath) solid.getFinalShape();
                            if (form != null && InkEraseUtil.hitsPath(form, ShapeUtils.toModelPoint(event.getPoint(), scaleX, scaleY, offset), eraserType, 0)) {
                                vector.add(solid);
                            }
                        }
                    }
                }
                // All objects erased by one drag event are removed through a single undoable edit,
                // so one undo restores them all.
                if (vector.size() > 0) {
                    int size = vector.size();
                    ISolidObject[] sArr = new ISolidObject[size];
                    for (int k2 = 0; k2 < size; k2++) {
                        sArr[k2] = (ISolidObject) vector.get(k2);
                    }
                    base.fireUndoableEditUpdate(base.removeObjects(sArr, 0), "清除");
                    base.fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(view, (ISolidObject) vector.get(0), true));
                    vector.clear();
                    view.setChanged(true);
                }
                // The view is repainted and the drag ends here whenever the model has any current
                // objects, even if nothing was erased. Only a null object array falls through to
                // normal dragging.
                view.getComponent().repaint();
                return;
            }
        }
        // An empty or null selection leaves result false. A drag is dropped only when every
        // selected object is a JalsaLio node of type 8 with shape type 32 to 40.
        boolean result = selectedObjects != null && selectedObjects.length > 0;
        int selectedCount = selectedObjects == null ? 0 : selectedObjects.length;
        for (int index = 0; index < selectedCount; index++) {
            ISolidObject so = selectedObjects[index];
            if (!so.isJalsaLio() || so.getJalsaLio_NodeType() != 8 || so.getShapeType() < 32 || so.getShapeType() > 40) {
                result = false;
                break;
            }
        }
        if (result) {
            return;
        }
        ISolidObject target = hitResult.getObject();
        // The same node kind under the pointer also blocks the drag, even when it is not selected.
        if (target != null && target.isJalsaLio() && target.getJalsaLio_NodeType() == 8 && target.getShapeType() >= 32 && target.getShapeType() <= 40) {
            return;
        }
        if (selectedObjects != null) {
            boolean flag1 = false;
            int length1 = selectedObjects.length;
            for (int selIdx = 0; selIdx < length1; selIdx++) {
                // Any selected type-8 node whose owning JalsaLio is of type 76 or 77 blocks the
                // whole drag.
                if (selectedObjects[selIdx] != null && selectedObjects[selIdx].isJalsaLio() && selectedObjects[selIdx].getJalsaLio_NodeType() == 8) {
                    ISolidObject owner = JalsaLioUtil.jalsaLioOf(selectedObjects[selIdx]);
                    int jalsaLioType = owner != null ? owner.getJalsaLio_Type() : -1;
                    if (jalsaLioType == 76 || jalsaLioType == 77) {
                        flag1 = true;
                        break;
                    }
                }
            }
            if (flag1) {
                return;
            }
        }
        if (hitResult.getHandleType() == 60) {
            // Eight-way drag direction: 0 is up, numbered clockwise.
            int newX = event.getX();
            int newY = event.getY();
            if (newY < anchorY) {
                // The two bounds split the plane into 45° sectors: 1.1780972450961724 is 3π/8
                // (67.5°) and 0.39269908169872414 is π/8 (22.5°). For a pointer 10 px above the
                // anchor, the first bound is 10 / tan(67.5°) ≈ 4.14 and the second is 10 /
                // tan(22.5°) ≈ 24.14.
                double affineTranselationX = ((double) Math.abs(newY - anchorY)) / Math.tan(1.1780972450961724d);
                double affineTranselationY = ((double) Math.abs(newY - anchorY)) / Math.tan(0.39269908169872414d);
                // If |dx| is under the first bound, the drag is within 22.5° of vertical and
                // counts as straight up (0). Between the two bounds it is a diagonal (7 or 1). At
                // or beyond the second bound, hitIndex is left unchanged here.
                if (affineTranselationX > ((double) Math.abs(newX - anchorX))) {
                    hitIndex = 0;
                } else if (affineTranselationX < ((double) Math.abs(newX - anchorX)) && affineTranselationY > ((double) Math.abs(newX - anchorX))) {
                    if (newX < anchorX) {
                        hitIndex = 7;
                    } else {
                        hitIndex = 1;
                    }
                }
            } else {
                double affineTranselationX = ((double) Math.abs(newY - anchorY)) / Math.tan(1.1780972450961724d);
                double affineTranselationY = ((double) Math.abs(newY - anchorY)) / Math.tan(0.39269908169872414d);
                if (affineTranselationX > ((double) Math.abs(newX - anchorX))) {
                    hitIndex = 4;
                } else if (affineTranselationX < ((double) Math.abs(newX - anchorX)) && affineTranselationY > ((double) Math.abs(newX - anchorX))) {
                    if (newX < anchorX) {
                        hitIndex = 5;
                    } else {
                        hitIndex = 3;
                    }
                }
            }
            // The horizontal sectors are tried only when no earlier test has set hitIndex.
            // hitIndex is not reset at the start of this block, so a value left from an earlier
            // event stops 6 and 2 from being chosen.
            if (hitIndex < 0) {
                // |dx| * tan(22.5°) > |dy| means the pointer lies within 22.5° of horizontal. For
                // dx = -30 and dy = 5, 30 * 0.414 ≈ 12.4 > 5, giving 6 (left).
                if (newX < anchorX && Math.abs(newX - anchorX) * Math.tan(0.39269908169872414d) > ((double) Math.abs(newY - anchorY))) {
                    hitIndex = 6;
                } else if (newX > anchorX && Math.abs(newX - anchorX) * Math.tan(0.39269908169872414d) > ((double) Math.abs(newY - anchorY))) {
                    hitIndex = 2;
                }
            }
            // After the direction event is forwarded, dragged is cleared, so a handle-60 drag is
            // never left marked as dragged.
            dispatchMouse(event, 1);
            dragged = false;
            return;
        }
        // dragged is set again because the handle-60 path above clears it.
        dragged = true;
        if (inkMarking) {
            hitResult = hitTestRefresh(event.getPoint(), true);
            handleIndex = hitResult.getHandleType();
            view.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.hasFlag2(appContext)));
            return;
        }
        if (appContext.getAppType() == 1 && view.isEditing()) {
            TextEditor word = mediator.getWord();
            if (word != null) {
                ISolidObject shapeObject2 = mediator.getEditObject();
                HitState state = word.getCaret().getHitState();
                if (shapeObject2 != null && (state.getType() == 0 || state.getType() == 14) && (shapeObject2.getDataByPointer() instanceof JalsaLioData)) {
                    active = false;
                    event.consume();
                    return;
                }
            }
        }
        // Without a recorded press, the drag only updates the cursor, and does so only outside ink
        // marking.
        if (!pressed2) {
            event.consume();
            if (!view.isInkMark()) {
                view.setCursor(view.getMediator().getOutSizeCursor(event.getPoint()));
            }
            return;
        }
        pressPoint = event.getPoint();
        // The mouse button is recorded only while lastHitIndex is -1, so later drag events keep
        // the first button.
        if (lastHitIndex == -1) {
            lastHitIndex = CellStyle.getButton(event);
        }
        clickArmed = false;
        active = true;
        boolean isChart = isChartEditor(event, component);
        // Chart drags go to the chart editor only when exactly one object is selected, an editor
        // exists and the view mode is not 1.
        if (isChart && appContext.getViewMode() != 1 && selectedObjects != null && selectedObjects.length == 1 && view.getEditor() != null) {
            MouseEvent event1 = convertMouseEvent(event, 1);
            ((ChartControl) view.getEditor()).prepareMouseEdit();
            ((ChartControl) view.getEditor()).setEditMode(0);
            ((ChartControl) view.getEditor()).processMouseEvent(event1);
            ChartMenuRegistry.forView(((ChartControl) view.getEditor()).getChartView())
                    .fireAction(2, ((ChartControl) view.getEditor()).getChartEditor().getSolidObject());
            if (event.isConsumed()) {
                return;
            }
        }
        if (event.getClickCount() == 1 && !view.isEditing()) {
            clickFlags = (byte) (clickFlags | 2);
        }
        boolean isInternalOp = ((ShapeController) appContext.getShapeController()).isInternalOperation();
        // While a text editor is active on a non-chart object, the converted event goes to that
        // editor and shape dragging is skipped.
        if (!isChart && view.isEditing() && editMode != 1 && !(view instanceof ChartCanvas) && view.getEditor() != null && !isInternalOp) {
            MouseEvent event1 = convertMouseEvent(event, 1);
            view.getEditor().dispatchEvent(event1);
            return;
        }
        handleBeanClick(event);
        if (handleButtonEvent(event, 1)) {
            return;
        }
        // Line-edit drags use handles 21, 22 and 23. Handle 24 is excluded.
        if (view.isLineEdit() && handleIndex > 20 && handleIndex < 25 && handleIndex != 24) {
            if (hitObject != null) {
                CurveLine gaddapath3 = (CurveLine) hitObject.getShapeByPointer();
                float rotateAngle = 0.0f;
                CompoundEdit compoundEdit = null;
                lastMousePoint = pressPoint;
                // The first drag records undo state before the rotation is cleared. The line is
                // then rotated into unrotated coordinates, so later events pass an angle of 0.
                if (firstDrag) {
                    firstDrag = false;
                    rotateAngle = hitObject.getViewRotateAngle();
                    compoundEdit = new CompoundEdit();
                    compoundEdit.addEdit(new BarcodeEditCommand(mediator, selectedObjects, selectedObjects, true));
                    ISolidObject barcodeHit = BarcodeUtils.getGroup(hitObject);
                    if (barcodeHit != null) {
                        compoundEdit.addEdit(new ResizeAction(mediator.getMainControl(), barcodeHit, false));
                        compoundEdit.addEdit(BarcodeUtils.createChildEdit(mediator, barcodeHit.getDirectChild()));
                    }
                    compoundEdit.addEdit(new ShapeSwapAction(mediator, hitObject, rotateAngle));
                    compoundEdit.end();
                    if (rotateAngle != 0.0f) {
                        gaddapath3.rotateLine(rotateAngle);
                        hitObject.setRotateAngle(0.0f);
                        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(view, hitObject, true));
                        gaddapath3.dragByPoint(hitObject, pressPoint, mediator);
                    }
                }
                Point2D d2 = toModelPoint(pressPoint);
                gaddapath3.dragEdit(hitObject, d2, scaleX, mediator, rotateAngle);
                // The compound edit exists only on the first drag, so activeRenderer is replaced
                // once per drag.
                if (compoundEdit != null) {
                    activeRenderer = compoundEdit;
                }
                ShapeUtils.recyclePoint(d2);
                Shape selectionShape = transformShape(gaddapath3.buildSelectionPath(hitObject), true);
                drawShapes(new Shape[]{selectionShape});
            }
            return;
        }
        if (AbsorbPointTool.hasSelection()) {
            lastMousePoint = pressPoint;
            if (firstDrag) {
                firstDrag = false;
            }
            GeneralPath gaddapath4 = AbsorbPointTool.createDragPath(toModelPoint(pressPoint), scaleX, scaleY, offset);
            componentInput.setDragType(1);
            componentInput.setDragIndex(-1);
            drawShapes(new Shape[]{gaddapath4});
            return;
        }
        if (!view.isInkMark() && !mediator.getMarkRubberMode() || forwardDrag || mediator.isSelectMarkMode()) {
            if (!ObjectRenderUtil.isPainterActive(appContext) && !ObjectRenderUtil.isPainterView(view)) {
                if (!forwardDrag) {
                    // Modifier bit 2 is Ctrl. Ctrl, or copy mode on macOS, on move handles 13 or
                    // 14 shows the copy cursor.
                    if (hitObject != null && ((event.getModifiers() & 2) != 0 || appContext.isMacPlatform() && copyMode) && (handleIndex == 13 || handleIndex == 14)
                            && (view.getAppType() != 2 || !view.isPictureClip())) {
                        view.setCursor(HitResult.copyCursor());
                    } else if (hitObject == null || hitObject.getObjectType() != 3) {
                        if (armed || constrained) {
                            view.setCursor(ShapeUtil.dragCursor);
                        } else if (hitResult.getHandleType() == 13) {
                            view.setCursor(HitResult.moveCursor(false));
                        } else {
                            view.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.hasFlag2(appContext)));
                        }
                    }
                }
                handleIndex = hitResult.getHandleType();
                // In picture clip mode, handles are offset by 1000. For example, 1003 becomes 3.
                if (view.isPictureClip() && handleIndex >= 1000) {
                    handleIndex -= 1000;
                }
                if (!forwardDrag && allowsSelection(event.getModifiers()) && (hitObject == null || !hitObject.isSelected())) {
                    hitObject = hitResult.getObject();
                    handleIndex = hitResult.getHandleType();
                    if (view.isPictureClip() && handleIndex >= 1000) {
                        handleIndex -= 1000;
                    }
                    if (hitObject != null && !hitObject.isSelected()) {
                        if (!canGroupWith(hitObject)) {
                            handleIndex = -1;
                            hitResult = hitTest(pressPoint);
                            hitObject = hitResult.getObject();
                            view.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.hasFlag2(appContext)));
                        } else {
                            ISolidObject c2 = hitResult.getGroup();
                            boolean sameParent = true;
                            // When more than one object is selected inside group c2, the hit
                            // object is added only if every selected object shares c2 as its
                            // parent.
                            if (c2 != null && selectedObjects != null && selectedObjects.length > 1) {
                                for (int index = selectedObjects.length - 1; index >= 0; index--) {
                                    if (selectedObjects[index].getParentObject() != c2) {
                                        sameParent = false;
                                    }
                                }
                            }
                            if (sameParent) {
                                hitObject.setSelected(view, true);
                                selectedObjects = mediator.getSelectedObjects();
                            }
                        }
                    }
                }
                // A Ctrl drag on a move handle starts drag and drop only if more than 100 ms have
                // passed since lastClickTime.
                if (!forwardDrag && hitObject != null && (event.getModifiers() & 2) != 0 && (handleIndex == 13 || handleIndex == 14) && event.getWhen() - lastClickTime > 100) {
                    startDndDrag();
                }
                if (!forwardDrag && handleIndex != -1) {
                    boolean keepSelection = shouldIgnoreDrag();
                    if (isInternalOp) {
                        selectedObjects = mediator.getSelectedObjects();
                        hitObject = hitResult.getObject();
                        ((ShapeController) appContext.getShapeController()).setInternalOperation(false);
                    }
                    // Handles of 100 or more are morph points, where handleIndex / 100 - 1 is the
                    // point index.
                    if (handleIndex >= 100) {
                        if (firstDrag) {
                            DoorData cellObjectSheet = hitObject.getCellObjectSheet();
                            DoorData cntInfo = cellObjectSheet.getBinder().getSheets().getSheet(cellObjectSheet.size());
                            int line = cellObjectSheet.size();
                            cloneForDrag(new ISolidObject[]{hitObject}, false);
                            anchorObject = hitObject.getTempObject();
                            if (anchorObject != null) {
                                // activeHandle is set only around startChangeMorph and then put
                                // back to -1, so the handle affects only the morph setup.
                                view.setDragState(true);
                                ((ShapeObject) anchorObject).activeHandle = handleIndex;
                                anchorObject.getShapeByPointer().startChangeMorph();
                                ((ShapeObject) anchorObject).activeHandle = -1;
                            }
                            dragObject = (ISolidObject) hitObject.clone(cellObjectSheet, cntInfo, line, false);
                            ((ShapeObject) dragObject).activeHandle = handleIndex;
                            dragObject.getShapeByPointer().startChangeMorph();
                            ((ShapeObject) dragObject).activeHandle = -1;
                            int shapeType = hitObject.getShapeType();
                            if (shapeType == 19 && hitObject.getRotateAngle() != 0.0f) {
                                // For a rotated shape of type 19, the anchor is the other end
                                // point. Handle 100 gives point 1, and 200 gives point 0.
                                int pointIndex = handleIndex / 100 - 1 == 0 ? 1 : 0;
                                anchorPoint = ObjectFilters.rotatePoint((Point2D) hitObject.getShapeByPointer().getMorphPoint()[pointIndex].clone(), hitObject, false);
                            }
                            // Types 500 and 501 post their undo edit at once. Other types keep
                            // their snapshots in moveRegion and morphEdit.
                            if (shapeType == 500 || shapeType == 501) {
                                CompoundEdit compoundEdit2 = new CompoundEdit();
                                compoundEdit2.addEdit(new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 6));
                                compoundEdit2.addEdit(new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 0));
                                compoundEdit2.end();
                                if (!compoundEdit2.isEmpty()) {
                                    mediator.fireUndoableEditUpdate(compoundEdit2, "调整对象");
                                }
                            } else {
                                moveRegion = new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 6);
                                morphEdit = ShapeUtils.saveConnectorState(selectedObjects);
                            }
                            originalObjects = new ISolidObject[]{dragObject};
                            CellStyle.registerPair(ArrayHelper.copy(selectedObjects), ArrayHelper.copy(originalObjects));
                            firstDrag = false;
                            dragObject.getShapeByPointer().setCacheCenter(true);
                        }
                        if (keepSelection) {
                            setPassiveState(true);
                        }
                        // Handle 50 sets up the drag but does not morph either object.
                        if (hitResult.getHandleType() != 50) {
                            if (anchorObject != null) {
                                morphObject(anchorObject, handleIndex, pressPoint);
                                endResize2(event);
                            }
                            morphObject(dragObject, handleIndex, pressPoint);
                        }
                    } else if (handleIndex >= 0 && handleIndex <= 9 && selectedObjects != null) {
                        boolean first = firstDrag;
                        if (firstDrag) {
                            firstDrag = false;
                            hitIndexFlag = true;
                            ISolidObject barcodeHit2 = BarcodeUtils.getGroup(selectedObjects[0]);
                            if (barcodeHit2 != null && hitObject == barcodeHit2) {
                                BarcodeUtils.enterGroup(view, barcodeHit2);
                                selectedObjects = mediator.getSelectedObjects(0);
                            }
                            hitObject.setMouseResize(true);
                            context.prepare(mediator.getModel(), view, scaleX, scaleY, offset, copying);
                            context.begin(handleIndex, hitObject, selectedObjects);
                            aimState = 3;
                            cursorRenderer = ShapeUtils.saveConnectorState(selectedObjects);
                            int smartNodeType = hitObject.getJalsaLio_NodeType();
                            // Descendant nodes are all positive node types except 8. Type 8 counts
                            // only when its owning JalsaLio is of type 84.
                            boolean isDescend = smartNodeType > 0 && smartNodeType != 8;
                            if (smartNodeType == 8) {
                                ISolidObject owner = JalsaLioUtil.jalsaLioOf(hitObject);
                                int jalsaLioType2 = owner != null ? owner.getJalsaLio_Type() : -1;
                                isDescend = jalsaLioType2 == 84;
                            }
                            if (isDescend) {
                                ISolidObject jalsaLioHit = JalsaLioUtil.jalsaLioOf(hitObject);
                                DoorData data = hitObject.getCellObjectSheet();
                                // The JalsaLio command runs only when the node and its owner
                                // belong to the same book.
                                if (data != null && jalsaLioHit != null && data.getBinder() == jalsaLioHit.getCellObjectSheet().getBinder()) {
                                    CommandRunner.getInstance(appContext).getSelectionHandler().invokeWithArgs(jalsaLioHit, selectedObjects, mediator);
                                }
                            }
                        }
                        // hitObject is dereferenced in the next branch without a null check, so
                        // the resize path needs a hit object.
                        if (hitObject != null && ObjectRenderUtil.isConnectorType(hitObject.getShapeType(), false) && hitObject.getLayoutType() != 6) {
                            dragConnector(event, first);
                        } else if (handleIndex > 7 && (hitObject.getShapeByPointer() instanceof ConnectorShape)) {
                            dragShape(event, first);
                        } else {
                            if (keepSelection) {
                                setPassiveState(true);
                            }
                            resizeSelected(event, first);
                            lastMousePoint = pressPoint;
                        }
                    } else if (!copying && handleIndex != 14 && handleIndex != 13 && handleIndex != 12 && handleIndex != 31 && handleIndex != 32 && handleIndex != 18 && handleIndex != 19
                            || view.isPictureClip() && (event.getModifiersEx() & 4096) != 0) {
                        if (handleIndex == 10) {
                            beginMove(event);
                            lastMousePoint = pressPoint;
                        } else if (handleIndex == 33) {
                            dragObject(event);
                        }
                    } else {
                        startDrag(event);
                        lastMousePoint = event.getPoint();
                    }
                } else {
                    // && binds tighter than ||, so constrained alone is enough to run the
                    // mouse-move handling.
                    if (hitObject == null && armed || constrained) {
                        handleMouseMove(event, 1);
                    }
                    if (forwardDrag) {
                        dispatchMouse(event, 1);
                    }
                }
                onHover(pressPoint);
                if (view.getMediator().getMainControl().getOptions().showsRulerMarks()) {
                    if ((copying || handleIndex == 14 || handleIndex == 13) && hitObject != null) {
                        Rectangle2D.Float bounds = hitObject.getRectBounds(false);
                        double drX = (double) bounds.x;
                        double drY = (double) bounds.y;
                        // For a rotation treated as sideways, width and height are swapped around
                        // the centre. Bounds of 100×40 centred at (200,100) give a corner at
                        // (180,50).
                        if (ObjectRenderUtil.isVerticalAngle(hitObject.getViewRotateAngle())) {
                            drX = bounds.getCenterX() - ((double) (bounds.height / 2.0f));
                            drY = bounds.getCenterY() - ((double) (bounds.width / 2.0f));
                        }
                        // Model to view: x * scale + offset. For example, 180 at scale 2 with
                        // offset 10 gives 370.
                        double affineTranselationX = (drX * scaleX) + offset.getX();
                        double affineTranselationY = (drY * scaleY) + offset.getY();
                        view.drawDashedInRuler((int) affineTranselationX, (int) affineTranselationY);
                    } else {
                        view.drawDashedInRuler(event.getX(), event.getY());
                    }
                }
                return;
            }
            // Ink and rubber modes reach this point only when the painter checks above failed, and
            // they drag only in edit mode 0 or when inserting is allowed.
            if (editMode == 0 || isInsertAllowed(4, hitObject)) {
                if (!EBeanUtilities.isPopupTrigger(event)) {
                    handleDrag(event);
                    view.drawDashedInRuler(event.getX(), event.getY());
                }
            }
            return;
        }
        handleMarkEvent(event, 1);
        if (appContext.isMarkEnabled() && view.isInkMark() && InkEraseUtil.isTracking()) {
            // The first event starts the path at anchorPoint3. Later events add points in view
            // coordinates.
            if (inkPath == null) {
                inkPath = new GeneralPath();
                inkPath.moveTo((float) anchorPoint3.getX(), (float) anchorPoint3.getY());
            } else {
                inkPath.lineTo(event.getX(), event.getY());
            }
        }
    }

    /**
     * Resizes the selection by acting on clone and copy arrays built on the first drag. Both
     * arrays follow the index order of selectedObjects.
     */
    protected void resizeSelected(MouseEvent event, boolean firstDrag) {
        ISolidObject picObj = mediator.getPicObj();
        // Picture-clip handles 1000 to 1007 resize the clipped picture itself, so it replaces the
        // selection.
        if (view.isPictureClip() && picObj != null && hitResult.getHandleType() >= 1000 && hitResult.getHandleType() <= 1007) {
            selectedObjects = new ISolidObject[]{picObj};
            mediator.setResizePicInClipState(true);
        }
        // The clones are rebuilt on each first drag or when they are missing. anchorObject is the
        // clone at the hit object's index, and if several objects are equal, the last one wins.
        if (firstDrag || auxObjects == null) {
            appContext.setOperationState(8);
            auxObjects = cloneForDrag(selectedObjects, true);
            if (auxObjects != null) {
                int length = selectedObjects.length;
                for (int i = 0; i < length; i++) {
                    // hitObject must not be null here, because equals is called on it for every
                    // selected object.
                    if (hitObject.equals(selectedObjects[i])) {
                        anchorObject = auxObjects[i];
                    }
                }
            }
        }
        if (firstDrag || originalObjects == null) {
            appContext.setOperationState(8);
            originalObjects = copyObjects(selectedObjects);
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                if (hitObject.equals(selectedObjects[i])) {
                    dragObject = originalObjects[i];
                }
                // Each copy ends any resize with content changes turned off, then starts a fresh
                // resize. This gives the drag a clean baseline.
                if (originalObjects[i] != null) {
                    originalObjects[i].setChangeContent(false);
                    originalObjects[i].endResize(mediator);
                    originalObjects[i].setChangeContent(true);
                    originalObjects[i].beginResize();
                    originalObjects[i].getShapeByPointer().setCacheCenter(true);
                }
            }
        }
        view.setDragState(true);
        // The clones are acted on only if the array exists and its first entry is not null. The
        // copies are always acted on.
        if (auxObjects != null && auxObjects.length > 0 && auxObjects[0] != null) {
            applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
        }
        applyObjectActionTo(originalObjects, handleIndex, event.getPoint(), event.getModifiers(), dragObject);
        handleDragEvent(event);
    }

    public void endResize2(MouseEvent e) {
        suspended = false;
        view.setDragState(true);

        // Nothing is applied when there is no selection or the mouse was released exactly at the
        // press point. suspended is still cleared and then set again.
        if (selectedObjects == null || (anchorPoint3 != null
                && (e.getX() == anchorPoint3.getX()) && (e.getY() == anchorPoint3.getY()))) {
        } else if (handleIndex >= 100) {
            int shapeType = anchorObject.getShapeType();
            boolean autoLayout = app.shape.ShapeUtil.checkShapeTypeFlags(
                    shapeType, true, true)
                    || shapeType == 19
                    || ObjectRenderUtil.isConnectorType(shapeType, false)
                    || app.shape.ShapeUtil.isSpecialShape(shapeType);
            // For shape type 19, the object is shifted so that the morph point tied to the grabbed
            // handle lands back on anchorPoint. Handles 100–199 use point 1, others point 0. For
            // example, anchor (50,40) and point (45,38) give a shift of (5,2). anchorPoint is then
            // re-read from the moved object.
            if (shapeType == 19 && anchorPoint != null) {
                anchorObject.getRectBounds();
                boolean first = (handleIndex / 100 - 1 == 0) ? true : false;
                Point2D eventPoint = (Point2D) anchorObject.getShapeByPointer().getMorphPoint()[first ? 1 : 0].clone();
                eventPoint = ObjectFilters.rotatePoint(eventPoint, anchorObject, false);

                float lineWidth1 = (float) (anchorPoint.getX() - eventPoint.getX());
                float lineWidth2 = (float) (anchorPoint.getY() - eventPoint.getY());
                anchorObject.moveByValue(lineWidth1, lineWidth2, lineWidth1, lineWidth2, 0);

                Point2D p = (Point2D) anchorObject.getShapeByPointer().getMorphPoint()[first ? 1 : 0].clone();
                anchorPoint = ObjectFilters.rotatePoint(p, anchorObject, false);
            }
            anchorObject.resetContentSize(mediator);
            fireSingleStateChange(anchorObject, autoLayout);
        }
        suspended = true;
    }

    public void endMove(MouseEvent e) {
        suspended = false;
        view.setDragState(true);
        if (selectedObjects == null || (anchorPoint3 != null
                && (e.getX() == anchorPoint3.getX()) && (e.getY() == anchorPoint3.getY()))) {
        } else if (handleIndex >= 0 && handleIndex <= 9) {
            ISolidObject obj;
            int length = selectedObjects.length;

            for (int i = 0; length > 0 && i < length; ++i) {
                obj = selectedObjects[i].getTempObject();
                // Link data is copied to the temporary copy before the skip below, so even free
                // tables receive it.
                if (obj != null && ObjectRenderUtil.isLinked(selectedObjects[i])) {
                    obj.setLinkData((app.editor.input.TextContent)
                            selectedObjects[i].getDataByPointer());
                }
                if (obj == null || obj.isPGFreeTable())
                    continue;

                // The offset is taken from the first object's temporary copy for every i. The cast
                // truncates toward zero.
                int changedX = (int) (auxObjects[0].getX()
                        - selectedObjects[0].getX());
                int changedY = (int) (auxObjects[0].getY()
                        - selectedObjects[0].getY());
                if (!constrained) {
                    if (view.getAppType() == 1
                            && selectedObjects[i].getLayoutType() == 6
                            && ShapeUtils.isPictureLayout(view, selectedObjects[i])) {
                        ISolidObject picObj = mediator.getPicObj();
                        if (picObj != selectedObjects[i]) {
                            // The picture is shifted by the distance between the holder's location
                            // point and its temporary copy's position.
                            picObj.setXY((float) (picObj.getX()
                                            - obj.getX() + selectedObjects[i].getLocationPoint().getX()),
                                    (float) (picObj.getY()
                                            - obj.getY() + selectedObjects[i].getLocationPoint().getY()), false);
                        }
                    }
                    if (selectedObjects[0].getDataByPointer() instanceof app.shape.ShapeView2) {
                        app.anchor.edit.ItemLocator.forContext(appContext)
                                .setOffset(selectedObjects[0].getDataByPointer(),
                                        changedX, changedY);
                    }
                }

                mediator.updateHolder(selectedObjects, 1);
                if (!copying && selectedObjects[0] != null
                        && (this.editMode == 2)
                        && (mediator != null)
                        && selectedObjects[i].isPGFreeTable()) {
                    ((app.shape.ShapeObject) obj).setFitFreeTable(true);
                }
                if (!HitTester.isFixedSize(obj)) {
                    obj.resetContentSize(mediator);
                }
            }
        }

        // The state change fires whenever temporary copies exist, even if nothing moved.
        if (auxObjects != null && auxObjects.length > 0
                && auxObjects[0] != null) {
            fireObjectsStateChange(auxObjects, true);
        }
        suspended = true;
    }

    public void endRotate(MouseEvent e) {
        suspended = false;
        // A zero angle skips all updates but still resets the cursor below.
        if (rotateAngle != 0) {
            view.setDragState(true);
            ISolidObject[] objs = HitTester.resolveObjects(selectedObjects);
            Rectangle2D.Float region = null;
            // Rotated objects are clamped to a region only in edit modes 0 and 3. In other modes
            // the region is null and no clamping happens.
            if ((this.editMode == 0)) {
                region = mediator.getMainControl().getFrame().getBoundsFor(view);
            } else if ((this.editMode == 3)) {
                region = (Rectangle2D.Float) view.getMediator().call(
                        8, null);
            }
            int length = objs.length;

            for (int i = 0; i < length; ++i) {
                // Objects that cannot move, and groups, are skipped. Groups are left out here
                // while their members are processed.
                if (!ShapeUtils.canMoveObject(objs[i], view)
                        || app.shape.ShapeUtil.isGroupShapeType(objs[i]
                        .getShapeType()))
                    continue;
                ISolidObject obj = objs[i].getTempObject();
                if (!HitTester.isFixedSize(obj)) {
                    obj.resetContentSize(mediator);
                }
                if (!hitResult.isInContainer() && region != null) {
                    BarcodeUtils.applyRectangle(region, obj);
                    ShapeUtils.refreshObject(obj);
                }
                Enumeration connectorList = obj.getConnector();
                if (connectorList != null) {
                    while (connectorList.hasMoreElements()) {
                        ISolidObject sobj = (ISolidObject) connectorList.nextElement();
                        app.shape.connector.ConnectorBase con = (app.shape.connector.ConnectorBase) sobj
                                .getShapeByPointer();
                        // Attached connectors re-capture their offsets and finish the move, so
                        // they follow the rotated shape.
                        con.captureOffsets(obj);
                        con.finishMove(sobj, obj);
                    }
                }

            }
            mediator.updateHolder(objs, 4);
            if (view.getAppType() == 1) {
                TextEditor tedit = (TextEditor) view.getComponent();
                // In app type 1, the document view is refreshed when painting is blocked at the
                // editor's current index.
                if (tedit.isPaintBlocked(tedit.getCurrentIndex())) {
                    tedit.getDocumentView().refresh();
                }
            }
            fireObjectsStateChange(auxObjects, true);
        }

        EBeanUtilities.setCursor(view.getComponent(), null, 3);
        suspended = true;
    }

    protected void startDrag(MouseEvent e) {
        if (selectedObjects == null) {
            selectedObjects = mediator.getSelectedObjects();
        }

        int type = hitResult.getHandleType();
        ISolidObject pictureObj = mediator.getPicObj();
        // With a picture clip active and handle type 13, only the clipped picture is dragged, in
        // place of the selection.
        if (view.isPictureClip() && pictureObj != null
                && type == 13) {
            selectedObjects = new ISolidObject[]{pictureObj};
            mediator.setMovePicInClipState(true);
        }

        ShapeUtil.refreshSelectionFlag(appContext);
        // No drag when there is no selection, an action is pending or the format painter is
        // active. The refresh above still runs in these cases, and copying stays unchanged.
        if (selectedObjects == null || actionPending
                || mediator.getFormatPainterMode() != 0) {
            return;
        }
        copying = true;
        // Copy-drag comes from Ctrl, or from drag mode with copyMode set. Resizing likewise comes
        // from Shift, or from drag mode with allowCopy set.
        ctrlCopy = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
                || (appContext.isDragMode() && copyMode);
        view.setCtrlCopy(ctrlCopy);
        resizing = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                || (appContext.isDragMode() && allowCopy);
        // One-time setup for a drag gesture. firstDrag is cleared at the end of this block, so
        // later drag events only hit-test.
        if (firstDrag) {
            if (selectedObjects.length > 0) {
                int length = selectedObjects.length;
                for (int i = 0; i < length; ++i) {
                    int type2 = selectedObjects[i].getJalsaLio_NodeType();
                    if (type2 > 0) {
                        // JalsaLio nodes of type 8 are adjusted only when their JalsaLio is of
                        // type 84 or 52. Other positive node types are always adjusted. Only the
                        // first matching node triggers the adjustment.
                        boolean doAdjust = (type2 != 8);
                        if (type2 == 8) {
                            ISolidObject temp = app.layout4.JalsaLioUtil
                                    .jalsaLioOf(selectedObjects[i]);
                            int drawType = (temp != null) ? temp
                                    .getJalsaLio_Type() : -1;
                            doAdjust = (drawType == 84
                                    || drawType == 52);

                        }
                        if (doAdjust) {
                            app.layout4.CommandRunner cmd = app.layout4.CommandRunner
                                    .getInstance(appContext);
                            app.shape.JalsaLioShape temp = app.layout4.JalsaLioUtil
                                    .jalsaLioOf(selectedObjects[i]);
                            cmd.getHelper().applyDragJalsaLio(temp,
                                    selectedObjects, mediator);
                            break;
                        }
                    }
                }
            }

            app.shape.edit.AbsorbPointTool.hitPointCoords = null;

            if ((this.editMode != 3)
                    && (this.editMode != ComponentFactory.getComponentType("com.evermore.sketch"))) {
                view.setDndDragging(true);
            }

            offsetX = new float[selectedObjects.length];
            endCoords = new float[selectedObjects.length];
            // Pointer position in model units: the view offset is removed and both are divided by
            // the zoom. For example, x=300 with view x=100 and scaleX=2 gives ax=100.
            double ax = e.getPoint().getX() / scaleX
                    - view.getViewLocation().getX() / scaleX;
            double ay = e.getPoint().getY() / scaleY
                    - view.getViewLocation().getY() / scaleY;
            boolean newAbsorb = false;
            boolean isAbsorb = view.isDrawAbsorb();
            if (!isAbsorb) {
                pendingObjects2 = null;
            }
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                // Absorb lists are reset only for the first selected object that has absorb
                // points. After that, newAbsorb stays true for the rest of the loop.
                if (isAbsorb && !newAbsorb) {
                    newAbsorb = ObjectRenderUtil
                            .hasAbsorbPointRecursive(selectedObjects[i]);
                    if (newAbsorb) {
                        if (pendingObjects2 == null) {
                            pendingObjects2 = new ArrayList();
                        } else {
                            pendingObjects2.clear();
                        }
                    }
                }
                if (selectedObjects[i].getWidth() == 0) {
                    offsetX[i] = (float) (ax - selectedObjects[i].getX());
                } else {
                    // The grab point is stored as a fraction of the size, so it still holds if the
                    // shape is resized while dragging. For example, ax=150, x=100, width=200 gives
                    // 0.25. A zero width stores the absolute distance instead, which avoids
                    // dividing by zero. The same applies to heights below.
                    offsetX[i] = (float) (ax - selectedObjects[i].getX())
                            / selectedObjects[i].getWidth();
                }

                if (selectedObjects[i].getHeight() == 0) {
                    endCoords[i] = (float) (ay - selectedObjects[i].getY());
                } else {
                    endCoords[i] = (float) (ay - selectedObjects[i].getY())
                            / selectedObjects[i].getHeight();
                }
            }

            // The undo action list and the clones of the originals are built only when not DnD
            // dragging, or when the context is in drag mode.
            if (!view.isDndDragging() || appContext.isDragMode()) {
                dndCache = ShapeUtils.buildActionList(selectedObjects);
                originalObjects = copyObjects(selectedObjects);
            }

            // Objects with layout type 6 do not get DnD temporary copies.
            if (view.isDndDragging()
                    && selectedObjects[0].getLayoutType() != 6) {
                int count = selectedObjects.length;
                for (int i = 0; i < count; i++) {
                    selectedObjects[i].startDnd();
                }
                auxObjects = cloneForDrag(selectedObjects, false);
            }
            if (newAbsorb) {
                if (absorbTargets == null) {
                    absorbTargets = new ArrayList();
                } else {
                    absorbTargets.clear();
                }

                ISolidObject[] objs = mediator.getModel().getCurrentObjects();
                if (objs != null) {
                    int count = objs.length;
                    for (int i = 0; i < count; i++) {
                        if (!objs[i].isSelected()) {
                            absorbTargets = ObjectRenderUtil.collectAbsorbPointsOf(
                                    objs[i], absorbTargets, false);
                        }
                    }
                }
                app.shape.JalsaLioShape pCalloutShape = BarcodeUtils
                        .getOwnerObject(selectedObjects[0]);
                if (pCalloutShape != null) {
                    absorbTargets = ObjectRenderUtil.collectAbsorbPointsOf(
                            pCalloutShape, absorbTargets, false);
                }
                // An empty target list is dropped to null, so later code needs to test only for
                // null.
                if (absorbTargets.size() == 0) {
                    absorbTargets.clear();
                    absorbTargets = null;
                }
            }

            firstDrag = false;
        }

        // Runs on every drag event. originalObjects may be null here if it was not built during
        // setup.
        hitTestObjects(originalObjects, e.getPoint(),
                (e.getModifiers() & InputEvent.ALT_MASK) != 0);
        mediator.hideChartToolTip();
    }

    protected ISolidObject[] copyObjects(ISolidObject[] objs) {
        return cloneObjects(objs, true);
    }

    protected ISolidObject[] cloneObjects(ISolidObject[] objs,
                                          boolean containerInfo) {
        if (objs != null && objs.length > 0) {
            int id = ObjectRenderUtil.maxMsId;
            int length = objs.length;
            // Assigns the originalObjects field as a side effect. The same array is also the
            // return value, so the caller's assignment and this one refer to the same clones.
            originalObjects = new ISolidObject[length];
            for (int i = 0; i < length; i++) {
                DoorData sourceSheet = objs[i].getCellObjectSheet();
                if (textEditor == null) {
                    textEditor = new WorkbookDocument(appContext);
                }
                DoorData goalSheet = textEditor
                        .getObjectAt(sourceSheet.size());

                int index = sourceSheet.size();

                if (objs[i].isComposite()
                        || objs[i].getObjectType() == 18) {
                    originalObjects[i] = ((ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false));
                } else if (ObjectRenderUtil.isConnectorType(
                        objs[i].getShapeType(), true)) {
                    originalObjects[i] = ((ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false));
                    app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) objs[i]
                            .getShapeByPointer();
                    ISolidObject sObj, eObj, tsObj, teObj;
                    sObj = ps.getStartAim();
                    eObj = ps.getEndAim();
                    // A connector whose start or end aim is itself is detached on the source
                    // connector before its aims are read again below.
                    if (sObj == objs[i]) {
                        ps.attachStart(objs[i], null);
                    }
                    if (eObj == objs[i]) {
                        ps.attachEnd(objs[i], null);
                    }

                    tsObj = ps.getStartAim();
                    teObj = ps.getEndAim();
                    ISolidObject so = tsObj;
                    if (so != null) {
                        while (so.getGroup() != null) {
                            so = (app.shape.GroupShape2) so.getGroup();
                        }
                    }
                    ISolidObject eo = teObj;
                    if (eo != null) {
                        while (eo.getGroup() != null) {
                            eo = (app.shape.GroupShape2) eo.getGroup();
                        }
                    }
                    // A clone is marked no-rubber when either end target, or the topmost group
                    // holding it, is selected, because that end moves together with the selection.
                    if (tsObj != null
                            && (tsObj.isSelected() || so.isSelected())
                            || teObj != null
                            && (teObj.isSelected() || eo.isSelected())) {
                        originalObjects[i].setNoRubber(true);
                    }
                } else if (ObjectRenderUtil.hasContentFlag(objs[i])) {
                    originalObjects[i] = (ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false);
                } else {
                    // Only plain shapes, meaning not composite, type 18, connectors or
                    // content-flagged, are cloned with the last flag true.
                    originalObjects[i] = (ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, true);
                }

                // Move handles 0–9 make the clones cache their center.
                if (handleIndex >= 0 && handleIndex <= 9) {
                    originalObjects[i].getShapeByPointer()
                            .setCacheCenter(true);
                }
                if (hitObject == null) {
                    hitObject = hitResult.getObject();
                }
                // dragObject becomes the clone of the hit object. If the hit object sits inside a
                // selected owner shape, hitObject is moved up to that owner and dragObject to the
                // owner's clone.
                if (hitObject == objs[i]) {
                    dragObject = originalObjects[i];
                } else if (dragObject == null
                        && BarcodeUtils.getOwnerObject(hitObject) == objs[i]) {
                    hitObject = objs[i];
                    dragObject = originalObjects[i];
                }

                if (app.shape.ShapeUtil.isLinkedShapeType(originalObjects[i]
                        .getShapeType())
                        && !hitResult.isDragging()) {
                    originalObjects[i].getShapeByPointer()
                            .startChangeMorph();
                }
            }

            // Pre-sizes bufferList for selections under 40 objects. A group counts as its child
            // count, and any other object counts as 1.
            if (length < 40) {
                int count = 0;
                for (int i = 0; i < length; i++) {
                    ISolidObject[] objects = objs[i].getObjects();
                    count += objects != null ? objects.length : 1;
                }
                bufferList.ensureCapacity(count);
            }

            // Restores the id counter saved before cloning, so the temporary copies leave
            // ObjectRenderUtil.maxMsId at the value it had before this call.
            ObjectRenderUtil.maxMsId = id;

            anchorGroup = hitObject.isSelected() ? BarcodeUtils
                    .getOwnerObject(hitObject) : null;
            this.autoLayoutEnabled = BarcodeUtils
                    .allAutoLayout(objs);
            this.dragEnabled = BarcodeUtils.allDraggable(objs);
            // Only when containerInfo is true are links remapped between the flattened originals
            // and their flattened clones.
            if (containerInfo) {
                HitTester.updateLinks(game.commonkit.ShapeObjectUtils.flattenGroupArray(objs),
                        game.commonkit.ShapeObjectUtils.flattenGroupArray(originalObjects));
            }
            SelectionEvent.updatePendingBounds(objs, view);
        }
        updateAbsorb(false);
        return originalObjects;
    }

    protected ISolidObject[] cloneForDrag(ISolidObject[] objs, boolean isImage) {
        ISolidObject[] newObject = null;
        int length;
        ISolidObject current = null;
        length = objs.length;
        newObject = new ISolidObject[length];

        if (objs == null || length == 0) {
            return null;
        }
        ISolidObject parentObject = null;
        // Cached effect images are cleared up the whole parent chain of the first object, unless
        // it has object type 20.
        if (objs[0] != null && objs[0].getObjectType() != 20) {
            parentObject = (ISolidObject) objs[0].getParentObject();
            while (parentObject != null) {
                parentObject.clearEffectImage();
                parentObject = (ISolidObject) parentObject.getParentObject();
            }
        }
        // Chart canvases get no drag copies. This happens after the parent effect images above
        // have already been cleared.
        if (view instanceof app.chart.mouse.ChartCanvas) {
            return null;
        }

        if (sheetCache == null) {
            sheetCache = new WorkbookDocument(appContext);
        }
        view.setLineEdit(false);

        for (int i = 0; i < length; i++) {
            current = objs[i];
            // Objects of type 20 or 10, or with layout type 6, are not cloned. Their slots in the
            // result stay null.
            if (!(current.getObjectType() == 20
                    || current.getLayoutType() == 6 || current
                    .getObjectType() == 10)) {
                if (app.shape.ShapeUtil.isTextureShapeType(current.getShapeType())) {
                    app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) current
                            .getShapeByPointer();
                    ISolidObject sObj, eObj;
                    sObj = ps.getStartAim();
                    eObj = ps.getEndAim();
                    if (sObj == current) {
                        ps.attachStart(current, null);
                    }
                    if (eObj == current) {
                        ps.attachEnd(current, null);
                    }
                }
                DoorData sourceSheet = current.getCellObjectSheet();

                DoorData goalSheet = sheetCache
                        .cloneObject(sourceSheet, sourceSheet.size());

                DrawObject container = current.getParent();

                // The temporary copy is cloned into the source sheet itself. Only its connectors
                // go into the cached goal sheet.
                newObject[i] = (ISolidObject) current.clone(
                        sourceSheet, sourceSheet, sourceSheet.size(), false);
                newObject[i].setTempStatus(true);
                newObject[i].setParent(container);
                // A master holder's drag copy becomes an ordinary shape: the flag is cleared, its
                // attributes are written out, and its placeholder type is set to 0.
                if (newObject[i].isMasterHolder()) {
                    newObject[i].setIsMasterHolder(false);
                    ShapeUtils.resetMasterHolder(newObject[i],
                            true);
                    app.sheet.edit5.AttrApplier.writeAttrs(
                            newObject[i].getShareAttLib(),
                            app.slide.model.SlideAttrs.getAttrIndexes(newObject[i]),
                            newObject[i].getAttrType(), false);
                    newObject[i].setPlaceHolderType(0);
                }

                current.setTempObject(newObject[i]);

                // Children are linked to their temporary copies by index, which relies on the
                // clone keeping the same child order and count.
                if (current.isGroup()) {
                    ISolidObject[] oobjs = current.getObjects();
                    ISolidObject[] noobjs = newObject[i].getObjects();
                    int length2 = oobjs.length;
                    for (int o = 0; o < length2; ++o) {
                        oobjs[o].setTempObject(noobjs[o]);
                    }
                }
                int docType = 0;
                if (editMode == 2) {
                    docType = ((app.imagecache.DocumentModel) mediator.getModel()).getViewMode();
                }
                ObjectRenderUtil.paintObject(current, offset, scaleX, scaleY,
                        docType);
                Enumeration connectorList2 = current.getConnector();
                if (connectorList2 != null && connectorList2.hasMoreElements()) {
                    ArrayList connectorArr = new ArrayList();
                    while (connectorList2.hasMoreElements()) {
                        ISolidObject sobj = (ISolidObject) connectorList2
                                .nextElement();
                        // Connectors are deduplicated, and connectors that are themselves
                        // temporary copies are skipped, so each real connector is cloned once.
                        if (!connectorArr.contains(sobj) && !sobj.isTempObject()) {
                            connectorArr.add(sobj);
                        }
                    }

                    ISolidObject[] sobjs = (ISolidObject[]) connectorArr
                            .toArray(new ISolidObject[connectorArr.size()]);
                    for (int o = 0; o < sobjs.length; ++o) {
                        ISolidObject newobj = (ISolidObject) sobjs[o].clone(
                                sourceSheet, goalSheet, sourceSheet.size(), false);
                        newobj.setTempStatus(true);
                        sobjs[o].setTempObject(newobj);
                        app.shape.connector.ConnectorBase ops = (app.shape.connector.ConnectorBase) sobjs[o]
                                .getShapeByPointer();
                        app.shape.connector.ConnectorBase nps = (app.shape.connector.ConnectorBase) newobj
                                .getShapeByPointer();
                        ISolidObject os = ops.getStartAim();
                        ISolidObject oe = ops.getEndAim();
                        // The cloned connector aims at the temporary copy of its target when one
                        // exists. Otherwise it aims at the original target, or at null.
                        if (os != null && os.getTempObject() != null) {
                            nps.attachStartAim(newobj, os.getTempObject(),
                                    false);
                        } else if (os != null && os.getTempObject() == null) {
                            nps.attachStartAim(newobj, os, false);
                        } else {
                            nps.attachStartAim(newobj, os, false);
                        }
                        if (oe != null && oe.getTempObject() != null) {
                            nps.attachEndAim(newobj, oe.getTempObject(),
                                    false);
                        } else if (oe != null && oe.getTempObject() == null) {
                            nps.attachEndAim(newobj, oe, false);
                        } else {
                            nps.attachEndAim(newobj, oe, false);
                        }

                    }
                }

                if (app.shape.ShapeUtil.isTextureShapeType(current.getShapeType())) {
                    // For handles other than 100 and 14, handle 2 drops the copy's start
                    // attachment and keeps the end. Handle 1 does the reverse.
                    if (handleIndex != 100
                            && handleIndex != 14) {
                        app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) current
                                .getShapeByPointer();
                        ISolidObject sObj, eObj;
                        sObj = ps.getStartAim();
                        eObj = ps.getEndAim();
                        app.shape.connector.ConnectorBase nps = (app.shape.connector.ConnectorBase) newObject[i]
                                .getShapeByPointer();
                        if (handleIndex == 2) {
                            if (sObj != null) {
                                nps.attachStartAim(newObject[i], null, false);
                            }
                            if (eObj != null) {
                                nps.attachEndAim(newObject[i], eObj, false);
                            }

                        }
                        if (handleIndex == 1) {
                            if (eObj != null) {
                                nps.attachEndAim(newObject[i], null, false);
                            }
                            if (sObj != null) {
                                nps.attachStartAim(newObject[i], sObj, false);
                            }

                        }
                    }
                }
                if (app.shape.ShapeUtil.isLinkedShapeType(newObject[i]
                        .getShapeType()) && !hitResult.isDragging()) {
                    newObject[i].getShapeByPointer().startChangeMorph();
                }

            }
        }
        SelectionEvent.updatePendingBounds(objs, view);
        updateAbsorb(false);

        return newObject;
    }

    public void updateAbsorb(boolean forceApply) {
        // Only acts during a copy-drag. forceApply always leaves aimState at 0.
        if (copying) {
            int preState = aimState;
            aimState = 0;
            // aimState 1 is used only for a single, unconstrained selection whose drag object has
            // the flagged shape type and whose hit result is not dragging.
            if (!forceApply && !constrained
                    && selectedObjects.length == 1
                    && dragObject != null
                    && app.shape.ShapeUtil.checkShapeTypeFlags(dragObject
                    .getShapeType(), true, true)
                    && !hitResult.isDragging()) {
                aimState = 1;
            }
            // dragChange is called only when aimState actually changes, not on every update.
            if (preState != aimState && selectedObjects.length == 1
                    && dragObject != null) {
                dragObject.getShapeByPointer().dragChange(
                        selectedObjects[0].getShapeByPointer(), forceApply);
            }
        }
    }

    /**
     * Drags an endpoint of a straight connector. Per the comments below, handle 9 moves the end
     * and handle 8 the start. The real shape and the matching clone in auxObjects are updated
     * together.
     */
    protected void dragShape(MouseEvent event, boolean reload) {
        view.setDragState(true);
        if (reload) {
            auxObjects = cloneForDrag(selectedObjects, true);
        }
        if (auxObjects != null) {
            // auxObjects is parallel to selectedObjects, so the clone of hitObject is found by
            // index. If auxObjects is null, anchorObject keeps its value from the previous call.
            for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
                if (hitObject.equals(selectedObjects[i])) {
                    anchorObject = auxObjects[i];
                    break;
                }
            }
        }
        // 移动图形
        ConnectorShape shape = (ConnectorShape) hitObject.getShapeByPointer();
        ConnectorShape clone_shape_if_not_loaded = (ConnectorShape) anchorObject.getShapeByPointer();
        ISolidObject capturedObject = HitTester.findConnectTarget(mediator.getModel(), view, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 8);
        Point2D model = toModelPoint(event.getPoint());
        if (handleIndex == 9) {// 移动终点
            // Objects with layout type 6 are neither attached to the captured target nor
            // highlighted. Only their endpoint is moved.
            if (hitObject.getLayoutType() != 6) {
                shape.attachEnd(hitObject, capturedObject);
                clone_shape_if_not_loaded.attachEnd(anchorObject, capturedObject);
            }
            shape.moveEndpointAndAttach(ObjectFilters.toObjectPoint(model, hitObject, true), 1, true);
            clone_shape_if_not_loaded.moveEndpointAndAttach(ObjectFilters.toObjectPoint(model, anchorObject, true), 1, true);
        } else if (handleIndex == 8) {// 移动起点
            if (hitObject.getLayoutType() != 6) {
                shape.attachStart(hitObject, capturedObject);
                clone_shape_if_not_loaded.attachStart(anchorObject, capturedObject);
            }
            shape.moveEndpointAndAttach(ObjectFilters.toObjectPoint(model, hitObject, true), 0, true);
            clone_shape_if_not_loaded.moveEndpointAndAttach(ObjectFilters.toObjectPoint(model, anchorObject, true), 0, true);
        }
        ShapeUtils.recyclePoint(model);
        suspended = true;
        // The rotation is cleared while the outline is built and restored at the end, so the
        // preview outline is computed unrotated. Both paths out of the drawing step must reach the
        // restore below.
        float angle = hitObject.getRotateAngle();
        if (angle != 0) {
            hitObject.setRotateAngle(0);
        }
        if (anchorObject != null) {
            fireSingleStateChange(anchorObject, false);
        } else {
            Shape outline = new GeneralPath(transformShape(hitObject.getFinalShirrShape(), true));
            drawShapes(new Shape[]{outline});
        }
        if (hitObject.getLayoutType() != 6) {
            HitTester.drawHighlight(component, capturedObject, scaleX, scaleY, offset);
        }
        if (angle != 0) {
            hitObject.setRotateAngle(angle);
        }
    }

    /**
     * Drags an endpoint of a routed connector. Handle 1 moves the end and handle 2 the start, as
     * with the real shape and its drag clone. Both are kept in step so the preview and the model
     * agree.
     */
    protected void dragConnector(MouseEvent event, boolean reload) {
        view.setDragState(true);
        if (dragGroup == null) {
            dragGroup = new ConnectorStateAction(new ISolidObject[]{hitObject});
        }
        if (reload) {
            auxObjects = cloneForDrag(selectedObjects, true);
        }
        for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
            if (hitObject.equals(selectedObjects[i])) {
                anchorObject = auxObjects[i];
                break;
            }
        }
        // 移动连接符
        ConnectorShape2 shape = (ConnectorShape2) hitObject.getShapeByPointer();
        ConnectorShape2 cloneForDrag = (ConnectorShape2) anchorObject.getShapeByPointer();
        ISolidObject target = HitTester.findConnectTarget(mediator.getModel(), view, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 2);
        // Dropping onto a JalsaLio target is refused before any state changes, so lastMousePoint
        // and the attachments keep their previous values.
        if (target != null && target.isJalsaLio()) {
            return;
        }
        lastMousePoint = event.getPoint();
        // 备份点坐标
        Point2D temp = ShapeUtils.obtainPoint();
        temp.setLocation(event.getX(), event.getY());
        Point2D p2 = ShapeUtils.toModelPoint(temp, scaleX, scaleY, offset);
        ISolidObject start2 = shape.getStartAim();   // 开始目标
        ISolidObject end2 = shape.getEndAim();       // 终点目标
        // A connector that lists itself as its own start or end target is detached first, so the
        // attach calls below never bind it to itself.
        if (start2 == hitObject) {
            shape.attachStart(hitObject, null);
        }
        if (end2 == hitObject) {
            shape.attachEnd(hitObject, null);
        }
        if (handleIndex == 1) {  // 移动终点
            shape.attachEnd(hitObject, target);
            cloneForDrag.attachEnd(anchorObject, target);
            // With no target the point is snapped and the handle action is replayed on both the
            // selection and the clones. With a target the endpoint is set straight to the
            // transformed mouse position.
            if (target == null) {
                EditContext.snapPoint(mediator.getModel(), EditContext.toSnapMode(event.getModifiers()), p2, 1.0D);
                applyObjectActionTo(selectedObjects, handleIndex, event.getPoint(), event.getModifiers(), hitObject);
                applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
            } else {
                shape.setEndPoint((float) p2.getX(), (float) p2.getY());
                cloneForDrag.setEndPoint((float) p2.getX(), (float) p2.getY());
            }
            hitObject.changeParentPos();
            shape.updateRoute(hitObject);
        } else if (handleIndex == 2) {  // 移动起点
            shape.attachStart(hitObject, target);
            cloneForDrag.attachStart(anchorObject, target);
            if (target == null) {
                EditContext.snapPoint(mediator.getModel(), EditContext.toSnapMode(event.getModifiers()), p2, 1.0D);
                applyObjectActionTo(selectedObjects, handleIndex, event.getPoint(), event.getModifiers(), hitObject);
                applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
            } else {
                shape.setStartPoint((float) p2.getX(), (float) p2.getY());
                cloneForDrag.setStartPoint((float) p2.getX(), (float) p2.getY());
            }
            hitObject.changeParentPos();
            shape.updateRoute(hitObject);
        }
        ShapeUtils.recyclePoint(p2);
        suspended = true;
        float angle = hitObject.getRotateAngle();
        if (angle != 0) {
            hitObject.setRotateAngle(0);
        }
        if (anchorObject != null) {
            fireSingleStateChange(anchorObject, false);
        } else {
            Shape outline = new GeneralPath(transformShape(hitObject.getFinalShirrShape(), true));
            drawShapes(new Shape[]{outline});
        }
        ISolidObject newTarget = HitTester.findConnectTargetEx(mediator.getModel(), view, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 2, false);
        HitTester.drawHighlight(component, newTarget, scaleX, scaleY, offset);
        if (angle != 0) {
            hitObject.setRotateAngle(angle);
        }
    }

    /**
     * Runs once per gesture because constrained is set on entry. cloneSelection is reached only
     * when editMode is 3 and the view is not already DnD dragging. In every other mode the flag is
     * set and the method returns.
     */
    protected void startDndDrag() {
        if (constrained || !appContext.getOptions().isEnabled(21)
                || view.getAppType() == 2 && view.isPictureClip()) {
            return;
        }
        constrained = true;
        if (editMode != 3) {
            view.setDndDragging(true);
        }
        if (view.isDndDragging()) {
            return;
        }
        cloneSelection();
    }

    /**
     * The first call of a drag builds the action list, the clones and the snapshot copies. Later
     * calls reuse them until firstDrag is set back to true.
     */
    protected void beginMove(MouseEvent event) {
        if (view.isEditing() && handleIndex != -1) {
            view.stopEdit();
        }
        ShapeUtil.refreshSelectionFlag(appContext);
        int[] parts = new int[]{4};
        ISolidObject[] selected = null;
        if (firstDrag) {
            dndCache = ShapeUtils.buildActionList(selectedObjects);
            selected = AttLibUtil.filterSelectable(selectedObjects);
            if (view.getAppType() == 2 && selected != null) {
                for (ISolidObject p : selected) {
                    ShapeUtil.applyLayoutAtt(p, parts);
                }
            }
            auxObjects = cloneForDrag(selected, true);
            originalObjects = copyObjects(selected);
            if (alignmentHelper == null) {
                alignmentHelper = new RotationSnapper();
            }
            alignmentHelper.setTargets(originalObjects, scaleX, scaleY);
            firstDrag = false;
            // originalObjects and auxObjects are parallel to selected. dragObject and anchorObject
            // are the entries at hitObject's index.
            for (int i = 0, arrayLength = originalObjects.length; i < arrayLength; i++) {
                if (hitObject.equals(selected[i])) {
                    dragObject = originalObjects[i];
                    break;
                }
            }
            if (auxObjects != null) {
                if (dragInfo == null) {
                    dragInfo = new RotationSnapper();
                }
                dragInfo.setTargets(auxObjects, scaleX, scaleY);
                for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
                    if (hitObject.equals(selected[i])) {
                        anchorObject = auxObjects[i];
                        break;
                    }
                }
            }
            EBeanUtilities.setCursor(view.getComponent(), ShapeCursor.getRotateCursor(true), 3);
        }
        previewMove(originalObjects, event.getPoint(), dragObject);
        Point2D start = toModelPoint(anchorPoint3);
        Point2D end = toModelPoint(event.getPoint());
        if (anchorObject != null) {
            dragInfo.rotate(start, end, anchorObject, view);
        }
        ShapeUtils.recyclePoint(start);
        ShapeUtils.recyclePoint(end);
        // Rotation is incremental. Each call rotates from the previous event point to the current
        // one, then stores the current point as the next start.
        anchorPoint3 = event.getPoint();
        // selected is only assigned on the first call, so master attribute libraries are synced
        // only then.
        if (view.getAppType() == 2) {
            if ((selected != null) && (selected.length > 0)) {
                for (int i = 0, length = selected.length; i < length; i++) {
                    AttLibUtil.syncMasterAttLibs(selected[i], parts);
                }
            }
        }
        if (auxObjects != null) {
            // endRotate runs only when at least one clone exists and the first clone is non-null.
            if ((auxObjects.length > 0) && (auxObjects[0] != null)) {
                endRotate(event);
            }
        }
    }

    public boolean isChartEditor(MouseEvent event, Component c) {
        if ((c != null) && (c instanceof ShapeEditView)) {
            JComponent cc = ((ShapeEditView) c).getEditor();
            if ((cc != null) && (cc instanceof ChartControl)) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Always false here.
     */
    public boolean shouldIgnoreDrag() {
        return false;
    }

    public void setPassiveState(boolean passive) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // A hovered chart sheet is released when the hit object changes (compared by object ID) or
        // when nothing is hit. Its tooltip listeners are removed and the view repaints.
        ISolidObject temp1 = this.hitResult.getObject();
        if (this.hoverComponent != null && temp1 != null
                && temp1.getObjectID() != this.hoverComponent.getSolidObject().getObjectID()
                || this.hoverComponent != null && temp1 == null) {
            this.hoverComponent.setHoverCell(-1);
            ToolTip.startTip(null, null, 0, event.getX(), event.getY());
            ToolTip.TOOL_TIP.removeMouseListener(this.hoverComponent);
            ToolTip.TOOL_TIP.removeMouseWheelListener(this.hoverComponent);
            this.view.getComponent().repaint();
            this.hoverComponent = null;
        }
        ListItem item = ListItemFinder.findItem(this.appContext);
        // An active list item shows the hand cursor and consumes the event. In ink mode or with
        // flag 1 set, the state is reset to 0 instead.
        if (appContext.hasActiveDocument() && item != null && item.getState() == 1) {
            if (!view.isInkMark() && !ObjectRenderUtil.hasFlag1(appContext)) {
                event.consume();
                view.setCursor(EBeanUtilities.getHandCursor());
            } else {
                appContext.getActiveDocument().getView().setCursor(Cursor.getDefaultCursor());
                item.setState(0);
            }
        } else {
            pressPoint = event.getPoint();
            // Bit 2 is the Ctrl mask. Copy mode is also on when dragging is blocked and copyMode
            // is set.
            ctrlCopy = ((event.getModifiers() & 2) != 0 || appContext.isDragBlocked() && copyMode);
            view.setCtrlCopy(ctrlCopy);
            // Scale and offset are refreshed only when no bit in 0x1f8 is set. Shift (1), Ctrl (2)
            // and bit 4 do not block the refresh.
            if ((event.getModifiers() & 0x1f8) == 0) {
                scaleX = view.getViewScale();
                // The vertical scale is derived from the horizontal one, e.g. view scale 2.0 with
                // a width/height scale of 0.5 gives scaleY 4.0.
                scaleY = scaleX / view.getWHScale();
                offset = view.getViewLocation();
                ShapeCursor.trackPoint(pressPoint);
                if (ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) {
                    context.refresh(mediator.getModel(), view, scaleX, scaleY, offset, false);
                }
            }
            if (!context.tryHandleEvent(this, event, hitObject, componentInput)) {
                if (EditModeChecker.isActive()) {
                    if (view.getAppType() != 1) {
                        hitResult = hitTest(pressPoint);
                    }
                    // 书写
                    if (hitResult.getObject() != null && hitResult.getObject().getDataByPointer() != null && hitResult.getObject().getDataByPointer() instanceof PictureObject) {
                        view.setCursor(ShapeCursor.getInkCursor(true));
                    } else {
                        view.setCursor(ShapeCursor.getInkCursor(false));
                    }
                } else if (appContext.getOptions().isEnabled(288)
                        && ShapeUtil.pendingCount <= 0 && SheetFormulaUtil.getMode() == 0) {
                    hitResult = hitTest(pressPoint);
                    updateCursor();
                    ISolidObject obj_temp = hitResult.getObject();
                    if (obj_temp != null && hitResult.getHandleType() == 15 && obj_temp.getPlaceHolderType() == 25) {
                        if (!obj_temp.hasContent()) {
                            Rectangle2D p_t = ShapeUtils.getTextBounds(obj_temp, scaleX, scaleY, offset);
                            if (obj_temp.getDataByPointer() instanceof ChartSheet) {
                                hoverComponent = (ChartSheet) obj_temp.getDataByPointer();
                                ((ChartSheet) obj_temp.getDataByPointer()).dispatchEvent(event, view.getComponent(), (float) p_t.getX(), (float) p_t.getY(),
                                        (float) p_t.getWidth(), (float) p_t.getHeight(), obj_temp.getTotalAngle(), (float) scaleX, (float) scaleY);
                            }
                        }
                    }
                } else if ((event.getModifiers() & 0x1f8) == 0) {
                    hitResult = hitTest(pressPoint);
                    ISolidObject obj_temp = hitResult.getObject();
                    if (obj_temp != null && hitResult.getHandleType() == 15 && obj_temp.getPlaceHolderType() == 25
                            && !obj_temp.hasContent()) {
                        Rectangle2D p_t = ShapeUtils.getTextBounds(obj_temp, scaleX, scaleY, offset);
                        if (obj_temp.getDataByPointer() instanceof ChartSheet) {
                            hoverComponent = (ChartSheet) obj_temp.getDataByPointer();
                            ChartSheet cs = (ChartSheet) obj_temp.getDataByPointer();
                            cs.dispatchEvent(event, view.getComponent(), (float) p_t.getX(), (float) p_t.getY(),
                                    (float) p_t.getWidth(), (float) p_t.getHeight(), obj_temp.getTotalAngle(), (float) scaleX, (float) scaleY);
                            if (cs.getHoverCell() == 0) {
                                view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                            }
                        }
                    } else if ((event.getModifiers() & 2) == 0 && obj_temp != null &&
                            hitResult.getHandleType() == 13 &&
                            ShapeUtil.isInsertType(obj_temp.getPlaceHolderType()) && !obj_temp.hasContent()
                            && !obj_temp.isMasterHolder() && view.getMediator().getModel() instanceof app.imagecache.DocumentModel) {
                        SlideEditorPanel observer = ((app.imagecache.DocumentModel) view.getMediator().getModel()).getImageObserver();
                        Shape shape = ObjectRenderUtil.transformShape(obj_temp.getShapeByPointer().getShape(), scaleX, scaleY, offset);
                        Image image = SlideUtils.getPlaceholderImage();
                        int wd = image.getWidth(observer);
                        int hd = image.getHeight(observer);
                        // The placeholder icon is centred in the shape and handled only when the
                        // shape is larger than the icon both ways. For example, bounds x=100,
                        // width=300 and an icon 60 wide give an icon x of 100 + 120 = 220.
                        if (shape.getBounds().width > wd && shape.getBounds().height > hd) {
                            int x = shape.getBounds().x + (shape.getBounds().width - wd) / 2;
                            int y = shape.getBounds().y + (shape.getBounds().height - hd) / 2;
                            // Over the icon the default cursor and the insert tooltip show and
                            // autoFitFlag is cleared. Elsewhere in the shape the hit cursor shows
                            // and the flag is set.
                            if (new Rectangle(x, y, wd, hd).contains(event.getX(), event.getY())) {
                                view.setCursor(Cursor.getDefaultCursor());
                                ToolTip.startTip((JComponent) event.getComponent(),
                                        ShapeUtil.getInsertLabel(obj_temp.getPlaceHolderType()), 500, event.getX(), event.getY());
                                ShapeUtil.autoFitFlag = false;
                            } else {
                                view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                                ToolTip.startTip((JComponent) event.getComponent(), null);
                                ShapeUtil.autoFitFlag = true;
                            }
                            mediator.getModel().fireStateChangeEvent(
                                    SelectionEvent.obtainSingleFlagged(view, obj_temp, true));
                        }
                    } else if (hitResult.getObject() != null && mediator.getWord() != null) {
                        boolean b = DocumentViewUtils.isFeatureEnabled(appContext);
                        long id = BorderUtil.getIdOf(mediator.getWord().getDocument(), hitResult.getObject());
                        ShapeElement element = ContentControls.getControlAtPosition(mediator.getWord().getDocument(), id);
                        if (element != null && element.getType() == 3 && !b
                                && element.isFlag8() && element.getLayer() != 2) {
                            Point2D po = ShapeUtils.toModelPoint(pressPoint, scaleX, scaleY, offset);
                            // The preview starts only when the pointer is within 21 model units
                            // times DPIZoom of the object's centre on both axes, e.g. 31.5 units
                            // at a zoom of 1.5.
                            if (Math.abs(hitResult.getObject().getRectBounds(false).getCenterX() - po.getX()) < 21.0 * UIConstants.DPIZoom
                                    && Math.abs(hitResult.getObject().getRectBounds(false).getCenterY() - po.getY()) < 21.0 * UIConstants.DPIZoom) {
                                EditorHelper.getDrawingService().showImageHint(view, mediator.getWord(), hitResult.getObject(), pressPoint, id, 100);
                                view.setCursor(view.getMediator().getOutSizeCursor(event.getPoint()));
                                fillEnabled = true;
                            } else {
                                EditorHelper.getDrawingService().hideIfType(20);
                                view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                                fillEnabled = false;
                            }
                        } else {
                            EditorHelper.getDrawingService().hideIfType(20);
                            view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                            fillEnabled = false;
                        }
                    } else if ((event.getModifiers() & 2) != 0
                            && (!appContext.isDragBlocked() || !copyMode) && obj_temp != null) {  // 复制
                        if (obj_temp != null
                                && ((event.getModifiers() & 2) == 0 && (!appContext.isDragBlocked() || !copyMode)
                                || (event.getModifiers() & 2) != 0
                                && (hitResult.getHandleType() != 13 || obj_temp.getObjectType() == 21)
                                || view.getAppType() == 2 && view.isPictureClip())) {
                            view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                        } else {
                            view.setCursor(ShapeCursor.getTextCursor());
                        }
                    } else if (view.getAppType() == 2 &&
                            obj_temp != null && obj_temp.isPGFreeTable() && obj_temp.hasContent() && mediator != null) {
                        TextEditor editor = app.shape.draw.SelectionUtil.findDocument(mediator.getSelectedObjects());
                        // For a free table with content in app type 2, the cursor comes from the
                        // text editor's caret position when the pointer is inside the editor's
                        // area.
                        if (editor != null && hitTestShape(editor, pressPoint.x, pressPoint.y)) {
                            editor.getEventHandler().mouseMoved(event);
                            int offset = editor.getLayout().getCaret().getOffset();
                            CursorManager cursorManager = (CursorManager) editor.getEventHandler().getActiveHandler();
                            byte code = cursorManager.mapCursorCode(offset);
                            view.setCursor(cursorManager.getCursor(code));
                        } else {
                            view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                        }
                    } else {
                        view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                    }
                } else {
                    updateCursorForModifiers(event);
                }
            }
            view.drawDashedInRuler(pressPoint.x, pressPoint.y);
            ISolidObject objectTemp = hitResult.getObject();
            ISolidObject objectTemp2 = hitResult.getSecondaryObject();
            // When a group is hit, a JalsaLio secondary object of node type 5 is preferred, so its
            // default picture can be detected.
            if (objectTemp != null && objectTemp.isGroup()) {
                if (objectTemp2 != null && objectTemp2.isJalsaLio() && objectTemp2.getJalsaLio_NodeType() == 5) {
                    objectTemp = objectTemp2;
                }
            }
            if (objectTemp != null && objectTemp.getJalsaLio_NodeType() == 5) {
                if (objectTemp.isSmartShowDefPic() && CellAttributes3.getPicturePath(objectTemp
                        .getShareAttLib(), objectTemp.getFillAttRow(), objectTemp.getPaintFillLib()) == null) {
                    Point2D p_t = ShapeUtils.toModelPoint(pressPoint, scaleX, scaleY, offset);
                    Rectangle2D.Float rect_bounds = objectTemp.getRectBounds(false);
                    // The pointer counts as on the default picture when it is within 10 model
                    // units of the object's centre on both axes. inlineEditPending is reset on
                    // every other path.
                    if (Math.abs(rect_bounds.getCenterX() - p_t.getX()) < 10
                            && Math.abs(rect_bounds.getCenterY() - p_t.getY()) < 10) {
                        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        inlineEditPending = true;
                    } else inlineEditPending = false;
                } else inlineEditPending = false;
            } else inlineEditPending = false;
            dispatchContentEvent(hitResult.getObject(), event);
            mediator.moveOut(false);
        }
    }

    /**
     * Returns true only when the point lies inside the editor area and option 510 is 1 or 2. A
     * missing bounds rectangle, an empty cell or a null app context gives false.
     */
    private boolean hitTestShape(TextEditor editor, float x, float y) {
        float scale = EditorHelper.getBorderService().getZoom(editor);
        boolean result = false;
        if (editor.getEditorType() == 14) {
            Rectangle bounds = editor.getBounds();
            if (bounds == null) return false;
            SelectionInfo selectionInfo = editor.getCurrentSelectionInfo();
            // When a selection exists, the bounds are moved to the origin, so the test is against
            // the editor's own coordinate space.
            if (selectionInfo != null && selectionInfo.getCount() >= 0)
                bounds.setBounds(0, 0, bounds.width, bounds.height);
            result = bounds.contains(x, y);
        } else {
            Rectangle bounds = new Rectangle();
            // Cell bounds are looked up in unscaled coordinates and scaled back before the test.
            // For example, scale 2 and point (100, 40) query (50, 20).
            bounds = LayoutUtils.getCellBounds(x / scale, y / scale, bounds, editor, 1.0f);
            if (bounds == null || bounds.width <= 0 || bounds.height <= 0) return false;
            bounds.setBounds((int) (bounds.x * scale), (int) (bounds.y * scale), (int) (bounds.width * scale),
                    (int) (bounds.height * scale));
            result = bounds.contains(x, y);
        }
        AppContext2 appContext = editor.getMainControl();
        if (appContext == null) return false;
        int auto = appContext.getOptions().getInt(510);
        return (auto == 1 || auto == 2) && result == true;
    }

    public void updateCursorForModifiers(MouseEvent event) {
        if ((event.getModifiers() & 8) != 0) {
            hitResult = hitTest(pressPoint);
            ISolidObject tmp2 = hitResult.getObject();
            if (tmp2 != null && !tmp2.isEditing()) {
                view.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
            }
        }
    }

    /**
     * Changes the given shape's start and end points before reading its outline.
     */
    protected Shape getShapeOutline(IBaseShape shape, float startX, float startY, float endX, float endY) {
        shape.setStartPoint(startX, startY);
        shape.setEndPoint(endX, endY);
        return shape.getShirrShape();
    }

    public void drawShapes(Shape[] outlines) {
        ShapeUtils.applyShapeOutline(componentInput, outlines, dirtyRegions, copying, view.isLineEdit(), dragStarted, view);
    }

    protected Point2D toModelPoint(Point2D screenPoint) {
        return ShapeUtils.toModelPoint(screenPoint, scaleX, scaleY, offset);
    }

    protected Point2D toScreenPoint(Point2D modelPoint) {
        return ShapeUtils.modelToView(modelPoint, scaleX, scaleY, offset);
    }

    protected Shape transformShape(Shape shape, boolean transform) {
        // Falls back to the view location when no offset has been recorded yet.
        return ObjectRenderUtil.transformShapeWithFlag(shape, scaleX, scaleY, (offset == null ? view.getViewLocation() : offset), transform);
    }

    /**
     * Converts in place and returns the same rectangle; null passes through. It uses the view's
     * current location rather than the offset field. For example, x 250 with view x 50 and scaleX
     * 2 becomes 100.
     */
    protected Rectangle2D toModelRect(Rectangle2D rect) {
        if (rect != null) {
            rect.setFrame((rect.getX() - view.getViewLocation().getX()) / scaleX,
                    (rect.getY() - view.getViewLocation().getY()) / scaleY,
                    rect.getWidth() / scaleX, rect.getHeight() / scaleY);
        }
        return rect;
    }

    //返回处理句柄和对象类型
    public ShapeCursor getHitResult() {
        return hitResult;
    }

    public ShapeCursor hitTest(Point point) {
        return hitTestRefresh(point, false);
    }

    /**
     * While a handle drag is active, the cached result is returned unless a refresh is forced.
     * Otherwise scaleX, scaleY and offset are refreshed as a side effect.
     */
    public ShapeCursor hitTestRefresh(Point point, boolean forceRefresh) {
        if (active && handleIndex != -1 && !forceRefresh) {
            return hitResult;
        }
        scaleX = view.getViewScale();
        scaleY = scaleX / view.getWHScale();
        onReset();
        offset = view.getViewLocation();
        return HitTester.hitTest(mediator, scaleX, scaleY, offset, ObjectRenderUtil.hasFlag2(appContext), ctrlCopy, pressed, hitResult, point);
    }

    /**
     * retain is passed through as forceRefresh.
     */
    public void hitTestObjects(ISolidObject[] objects, Point point, boolean retain) {
        hitTestObjectsEx(objects, point, retain, false);
    }

    public void hitTestObjectsEx(ISolidObject[] objects, Point point, boolean forceRefresh, boolean inSlideChange) {
        dragObjects(objects, point, null, null, forceRefresh, inSlideChange);
    }

    public void dragObjects(ISolidObject[] objects, java.awt.Point dragPoint,
                            Point2D startPoint, Point2D endPoint, boolean automatic, boolean force) {
        onFocusChanged(true);
        // Rubber bands are redrawn only after a successful move. objects[0] must exist, must not
        // be a temp object and must have no temp object attached.
        if (objects != null &&  moveObjects(objects, dragPoint,
                startPoint, endPoint, automatic, force) &&
                ((objects != null && !objects[0].isTempObject() && objects[0].getTempObject() == null && !HitTester.hidesRubberBand(this.hitObject)))) {
            updateRubberBandShapes(objects, force);
        }
    }

    public boolean tryDragObjects(ISolidObject[] objects, java.awt.Point dragPoint, boolean automatic) {
        return tryDragObjectsOnce(objects, dragPoint, automatic, true);
    }

    public boolean tryDragObjectsOnce(ISolidObject[] objects, java.awt.Point dragPoint, boolean automatic, boolean force) {
        return moveObjects(objects, dragPoint, null, null, automatic, force);
    }

    public boolean moveObjects(ISolidObject[] objects, java.awt.Point pt,
                               Point2D mousePt1, Point2D mousePt2, boolean isAlt, boolean force) {
        // Both the objects and dragObject must be set. Otherwise nothing moves and false is
        // returned.
        if (objects != null && this.dragObject != null) {
            suspended = true;
            boolean h = false;
            float x, y;
            // During a drag-and-drop drag, the axis constraint comes from bit 0x40 of the press
            // modifiers. Otherwise the previous value of resizing is kept.
            resizing = shalistener.isDndDragging() ? (DndManager.pressModifiers & 0x40) == 0x40 : resizing;
            if (!resizing) {
                // Dividing by the scale converts view pixels to model units. A 40-pixel pointer
                // move at scaleX 2 gives x = 20.
                x = (float) ((pt.getX() - pressX) / scaleX);
                y = (float) ((pt.getY() - pressY) / scaleY);
            } else {
                // constrain the move to the dominant axis
                float dx = (float) ((pt.getX() - anchorPoint3.getX()) / scaleX);
                float dy = (float) ((pt.getY() - anchorPoint3.getY()) / scaleY);
                // Ties go to the horizontal axis. With dx = 30 and dy = 10, y is set to the hit
                // object's offset from the drag object, which holds the vertical position. x then
                // follows the pointer.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    y = hitObject.getY() - dragObject.getY();
                    x = (float) ((pt.getX() - pressX) / scaleX);
                } else {
                    x = hitObject.getX() - dragObject.getX();
                    y = (float) ((pt.getY() - pressY) / scaleY);
                }
            }
            if (pressPoint == null) {
                pressPoint = new java.awt.Point();
            }
            // java.awt.Point stores integers, so setLocation rounds the offset to whole model
            // units here. Every later read of pressPoint returns the rounded value, not the float
            // computed above.
            pressPoint.setLocation(x, y);
            // Absorb points take priority over the snap guide. Setting h skips adjustMoveOffset
            // below, even when no absorb point was found near the offset.
            if (absorbTargets != null && pendingObjects2 != null) {
                pendingObjects2.clear();
                pendingObjects2 = ObjectRenderUtil.collectAbsorbPoints(this.originalObjects,
                        pendingObjects2);
                h = true;
                AbsorbPointTool.hitPointCoords = AbsorbPointTool
                        .findAbsorbPointNear(pendingObjects2, absorbTargets, x, y);
                if (AbsorbPointTool.hitPointCoords != null) {
                    // drawAbsorbPoints holds a source point in elements 0 and 1 and a target point
                    // in elements 2 and 3. The move becomes the vector between them, so {10, 20,
                    // 15, 18} gives x = 5 and y = -2.
                    x = AbsorbPointTool.hitPointCoords[2]
                            - AbsorbPointTool.hitPointCoords[0];
                    y = AbsorbPointTool.hitPointCoords[3]
                            - AbsorbPointTool.hitPointCoords[1];
                    pressPoint.setLocation(x, y);
                }
            } else if (SnapGuide.getInstance() != null
                    && (SnapGuide.getInstance().isEnabled() || copyMode)) {
                double tx = pressPoint.getX();
                double ty = pressPoint.getY();
                pressPoint = SnapGuide.getInstance().snapMove(shalistener, pressPoint, objects, false);
                // h is set only when the snap actually changed the point. An unchanged result
                // still goes through adjustMoveOffset.
                if (tx != pressPoint.getX() || ty != pressPoint.getY()) {
                    h = true;
                    x = (float) pressPoint.getX();
                    y = (float) pressPoint.getY();
                }
            }
            // adjustMoveOffset uses mode 6 with isAlt and mode 5 without. A false result cancels
            // the whole move before any object is touched.
            if (!h) {
                if (!EditContext.adjustMoveOffset(mediator.getModel(), this.dragObject, isAlt ? 6 : 5,
                        pressPoint)) {
                    return false;
                } else {
                    x = (float) pressPoint.getX();
                    y = (float) pressPoint.getY();
                }
            }
            if (anchorGroup != null) {
                boolean isConstraint = shalistener.isDndDragging() ? (DndManager.pressModifiers & 0x80) == 0x80
                        : isInputLocked();
                // In an organization group with auto layout, the move is refused unless the
                // constraint is held or the drag object's node type is 0.
                if ((!anchorGroup.isOrganization() || !anchorGroup.isAutoLayout())
                        || isConstraint || (dragObject.getNodeType() == 0)) {
                    if (BarcodeUtils.containsPoint(anchorGroup, pt, scaleX, scaleY, offset)) {
                        Point2D.Float delta = BarcodeUtils.limitOffset(anchorGroup,
                                objects, x, y);
                        x = delta.x;
                        y = delta.y;
                        // An offset limited to zero on both axes means nothing may move. Returning
                        // false here skips the moves and leaves pressX and pressY unchanged.
                        if (x == 0 && y == 0)
                            return false;
                    } else {
                        // Outside the group's area, the group limit applies only while dragEnabled
                        // is false.
                        if (!dragEnabled) {
                            Point2D.Float delta = BarcodeUtils.limitOffset(anchorGroup,
                                    objects, x, y);
                            x = delta.x;
                            y = delta.y;
                            if (x == 0 && y == 0)
                                return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            if (!autoLayoutEnabled && dragEnabled) {
                hitTarget = BarcodeUtils.findTarget(mediator.getModel(),
                        pt, scaleX, scaleY, offset);
                // A target that cannot accept the objects is dropped, so hitTarget stays null and
                // no limit is applied.
                if (!BarcodeUtils.canAccept(hitTarget, objects, false))
                    hitTarget = null;
                if (hitTarget != null) {
                    Point2D.Float delta = BarcodeUtils.limitOffset(hitTarget, objects, x, y);
                    x = delta.x;
                    y = delta.y;
                    if (x == 0 && y == 0)
                        return false;
                }
            }
            if (this.editMode == 0) {
                Rectangle2D.Float ar = mediator.getMainControl().getViewManager().getClipBounds(shalistener);
                Point2D.Float delta = BarcodeUtils.limitOffsetToBounds(ar, objects, x, y);
                x = delta.x;
                y = delta.y;
                if (x == 0 && y == 0) {
                    // Even when the bounds clamp leaves nothing to move, the press reference still
                    // shifts by the mouse delta between mousePt1 and mousePt2. x and y are zero
                    // here, so only that delta is added.
                    if (mousePt2 != null && mousePt1 != null) {
                        pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                    }
                    if (mousePt2 != null && mousePt1 != null)
                        pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                    return false;
                }

            }
            // editMode 3 clamps to the rectangle returned by mediator call 8 instead of the view
            // clip bounds used for mode 0.
            if (this.editMode == 3) {
                Rectangle2D.Float ar = (Rectangle2D.Float) shalistener
                        .getMediator().call(
                                8, null);

                Point2D.Float delta = BarcodeUtils.limitOffsetToBounds(ar, objects, x, y);
                x = delta.x;
                y = delta.y;
                if (x == 0 && y == 0) {
                    if (mousePt2 != null && mousePt1 != null) {
                        pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                    }

                    if (mousePt2 != null && mousePt1 != null) {
                        pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                    }
                    return false;
                }
            }

            // The drag object moves first. The loop skips it so it is not moved twice.
            if (dragObject != null)
                dragObject.moveByValue(x, y, x, y, aimState);
            int length = objects.length;
            for (int i = 0; i < length; i++) {
                if (objects[i] != dragObject)
                    objects[i].moveByValue(x, y, x, y,
                            aimState);
                // Objects of type 0x15 do not carry their connectors along. Connector deltas are
                // measured between the drag object and the hit object after the drag object has
                // moved.
                if (hitObject != null && objects[i].getObjectType() != 0x15) {
                    Enumeration enumeration = objects[i].getConnector();
                    while (enumeration.hasMoreElements()) {
                        ISolidObject m = (ISolidObject) enumeration
                                .nextElement();
                        if (ObjectRenderUtil.isHidden(m)) {
                            continue;
                        }
                        ConnectorBase cb = (ConnectorBase) m
                                .getShapeByPointer();
                        if (cb == null)
                            continue;
                        float dx = dragObject.getX() - hitObject.getX();
                        float dy = dragObject.getY() - hitObject.getY();
                        cb.moveWithObject(objects[i], dx, dy,
                                hitResult.getState());
                    }
                }
            }
            // pressX advances by the applied offset in view units, so the next pt - pressX yields
            // only the new movement. For example, x = 20 at scaleX 2 adds 40. Offsets of 0.001 or
            // less leave it unchanged.
            if (Math.abs(x) > 0.001) {
                if (mousePt2 != null && mousePt1 != null) {
                    pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                } else {
                    pressX += x * scaleX;
                }
            }
            if (Math.abs(y) > 0.001) {
                if (mousePt2 != null && mousePt1 != null) {
                    pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                } else {
                    pressY += y * scaleY;
                }
            }
            return true;
        }
        return false;
    }

    protected void rubberBandObjects(ISolidObject[] objects) {
        updateRubberBandShapes(objects, true);
    }

    public void updateRubberBandShapes(ISolidObject[] objects,
                                       boolean paintLines) {
        if (objects == null)
            return;
        if (!HitTester.isBoundsOnly(objects)) {
            int size = objects.length;
            ArrayList cons = null;
            // With bit 0x80 set (copyMode when the app type is 3), objects marked no-rubber are
            // still outlined, but their connectors are not.
            boolean temp = (DndManager.pressModifiers & 0x80) == 0x80;
            if (shalistener.getAppType() == 3) {
                temp = copyMode;
            }
            for (int i = 0; i < size; i++) {
                if (!objects[i].isNoRubber() || temp) {
                    HitTester.addOutline(this.shalistener, bufferList,
                            objects[i], scaleX, scaleY, this.shalistener.getViewLocation());
                    if (!temp) {
                        Enumeration em = objects[i].getConnector();
                        if (em != null) {
                            while (em.hasMoreElements()) {
                                ISolidObject connectorObj = (ISolidObject) em
                                        .nextElement();
                                // cons keeps a connector shared by several selected objects from
                                // being outlined more than once.
                                if ((cons != null && cons.contains(connectorObj))
                                        || ObjectRenderUtil.isHidden(connectorObj)) {
                                    continue;
                                } else {
                                    if (cons == null) {
                                        cons = new java.util.ArrayList();
                                    }
                                    cons.add(connectorObj);
                                }
                                ConnectorBase connectorShape = (ConnectorBase) connectorObj
                                        .getShapeByPointer();
                                if (connectorShape != null) {
                                    GeneralPath connectPath = connectorShape
                                            .getConnectorPath(connectorObj);
                                    if (connectPath != null) {
                                        bufferList
                                                .add(transformShape(connectPath,
                                                        true));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (cons != null)
                cons.clear();
            if (pendingObjects2 != null) {
                pendingObjects2.clear();
                pendingObjects2 = ObjectRenderUtil.collectAbsorbPoints(objects, pendingObjects2);
            }
            // pendingObjects2 is a flat x, y list, so six entries mean three absorb points.
            int osize = pendingObjects2 != null ? pendingObjects2.size() : 0;

            if (osize != 0) {
                componentInput.setAbsorbPointCount(osize / 2);
                Point2D pt = this.shalistener.getViewLocation();

                // With no matched absorb point, no point is active. Otherwise the match at list
                // position i becomes point i / 2, so i = 4 marks point 2. Every point gets the
                // same marker.
                if (AbsorbPointTool.hitPointCoords == null) {
                    componentInput.setActiveAbsorbPoint(-1);
                    for (int i = 0; i < osize; i += 2) {
                        bufferList.add(ObjectRenderUtil.createCrossPath(((Integer) pendingObjects2.get(i))
                                .intValue(), ((Integer) pendingObjects2.get(i + 1))
                                .intValue(), scaleX, scaleY, pt));
                    }
                } else {
                    int d = -1;
                    for (int i = 0; i < osize; i += 2) {
                        if (((Integer) pendingObjects2.get(i)).intValue() == AbsorbPointTool.hitPointCoords[2]
                                && ((Integer) pendingObjects2.get(i + 1))
                                .intValue() == AbsorbPointTool.hitPointCoords[3]) {
                            d = i / 2;
                            componentInput.setActiveAbsorbPoint(d);
                            bufferList.add(ObjectRenderUtil.createCrossPath(((Integer) pendingObjects2
                                    .get(i)).intValue(),
                                    ((Integer) pendingObjects2.get(i + 1))
                                            .intValue(), scaleX, scaleY, pt));
                        } else {
                            bufferList.add(ObjectRenderUtil.createCrossPath(((Integer) pendingObjects2
                                    .get(i)).intValue(),
                                    ((Integer) pendingObjects2.get(i + 1))
                                            .intValue(), scaleX, scaleY, pt));
                        }
                    }
                }
            } else {
                componentInput.setAbsorbPointCount(0);
                componentInput.setActiveAbsorbPoint(-1);
            }
            // bufferList is static and shared, so it is copied and cleared before drawing. That
            // way the next call starts empty.
            Shape[] sps = (Shape[]) bufferList.toArray(new Shape[0]);
            bufferList.clear();
            drawShapes(sps);
        } else {
            // Bounds-only mode paints one rectangle covering all objects. It needs dragObject set
            // and paints a clone of the transformed rectangle.
            Rectangle2D rect = dragObject.getRectBounds(false);
            int i = 0, length = objects.length;
            for (; i < length; i++) {
                if (objects[i] != dragObject)
                    rect.add(objects[i].getRectBounds(false));
            }
            ShapeUtils.paintRubberBand(appContext,
                    componentInput, null, (Shape) ((Rectangle2D) transformShape(
                            rect, false)).clone());
        }
    }

    protected void morphObject(ISolidObject object, int morphMode,
                               Point2D pt) {
        ((ShapeObject) object).connectorId = handleIndex;
        lastMousePoint = pressPoint;
        suspended = true;
        pt = toModelPoint(pt);
        Point2D tar = ObjectFilters.toObjectPoint(pt, object, true);
        int value = -1;
        // The morph point index is morphMode / 100 - 1, so 300 selects index 2. Shape types 500
        // and 501 move their points through ShapeTextAccess instead.
        if (object.getShapeType() != 500 && object.getShapeType() != 501)
            object.getShapeByPointer().setMorphPoint(tar, morphMode / 100 - 1);
        else
            ((ShapeTextAccess) object.getShapeByPointer()).moveMorphPoint(tar, morphMode / 100 - 1, object);
        ControlFocusUtil.notifyMorphPoint(this.appContext, tar, morphMode / 100 - 1);
        ConnectorBase connShape = null;
        ISolidObject startObject = null;
        ISolidObject endObject = null;
        Enumeration enumeration = object.getConnector();
        Shape finalShirrShape = object.getFinalShirrShape();
        GeneralPath gp = new GeneralPath(this.transformShape(finalShirrShape, true));
        ((ShapeObject) object).connectorId = value;

        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                ISolidObject connObject = (ISolidObject) enumeration.nextElement();
                connShape = (ConnectorBase) connObject.getShapeByPointer();
                startObject = connShape.getStartAim();
                endObject = connShape.getEndAim();
                // Connector ends attached to this object are reset before rerouting, so they
                // follow the morphed outline. Each rerouted path joins the preview.
                if (startObject == object) {
                    connShape.attachStart(connObject,
                            null);
                }
                if (endObject == object) {
                    connShape.attachEnd(connObject, null);
                }
                connShape.updateForTarget(object);
                connShape.reroute(connObject, object);
                connShape.refresh();
                gp.append(this.transformShape(connShape
                        .getConnectorPath(connObject), false),
                        false);
            }
        }
        componentInput.setAbsorbPointCount(0);
        componentInput.setActiveAbsorbPoint(-1);
        // The preview is painted only when there is no anchor object. The morph point is updated
        // either way.
        if (anchorObject == null)
            drawShapes(new Shape[]{gp});
        ShapeUtils.updateMorphPoint(tar);

    }

    protected void applyObjectAction(ISolidObject[] objects, int dragMode,
                                     Point2D dragPoint, int flags) {
        applyObjectActionTo(objects, dragMode, dragPoint, flags, this.hitObject);
    }

    protected void applyObjectActionTo(ISolidObject[] objects, int dragMode,
                                       Point2D dragPoint, int flags, ISolidObject hitObject) {
        // Bit 0x0002 means copy. It also applies with sticky keys while copyMode is on. JalsaLio
        // that is not a JalsaLio can always gets the copy bit.
        ctrlCopy = ((flags & 0x0002) != 0)
                || (appContext.isStickyKeys() && this.copyMode);
        if (ctrlCopy
                || (objects[0].isJalsaLio() && !objects[0].isJalsaLioCan())) {
            flags = flags | 0x0002;
        }
        // resizing never resets here: once true it stays true. It is newly set only when not
        // copying, from bit 0x0001 or from sticky keys with allowCopy.
        resizing = resizing
                || (!ctrlCopy && ((flags & 0x0001) != 0 || (appContext
                .isStickyKeys() && this.allowCopy)));
        if (resizing && appContext.isStickyKeys() && this.allowCopy) {
            flags |= 0x0001;
        }
        context.setDirtyRegions(dirtyRegions);
        // Guides from the drag are cleared before the action is applied.
        if (SnapGuide.getInstance() != null && SnapGuide.getInstance().hasGuides())
            SnapGuide.getInstance().clearGuides();
        // A temp hit object during a drag takes the temp action path, without componentInput.
        if (this.shalistener.isDraging() && hitObject.isTempObject()) {
            context.applyTempAction(hitObject, objects, dragPoint, flags);
        } else {
            context.applyAction(hitObject, objects, dragPoint, flags,
                    componentInput);
        }
        suspended = true;
    }

    protected void previewMove(ISolidObject[] objects,
                               java.awt.Point dragPoint, ISolidObject objectType) {
        Point2D pt1 = toModelPoint(anchorPoint3);
        Point2D pt2 = toModelPoint(dragPoint);
        Shape[] paths = alignmentHelper.rotate(pt1,
                pt2, objectType, shalistener);
        // rotateAngle accumulates the helper's delta on every preview call.
        rotateAngle += alignmentHelper.getRotationDelta();
        if (paths != null && anchorObject == null)
            drawShapes(paths);
    }

    public void dropShapeWithSpecial(IBaseShape transferable,
                                     Point2D point, boolean updatePoint) {
        Object obj = appContext.getMainApp().doSpecial(13, 562,
                0, null);
        // The special call's result is used only when it is an ISolidObject array. Otherwise null
        // is passed on.
        dropShape(transferable, point, updatePoint, (obj instanceof ISolidObject[]) ? (ISolidObject[]) obj : null);
    }

    public void dropNewSolidObject(IBaseShape transferable,
                                   Point2D point, boolean updatePoint) {
        Object content =
                appContext.getAttribute("PluginSolidObject");
        // handleIndices must hold at least one entry. Its first value is passed to content
        // creation.
        Object solidContent = appContext.createContent(276,
                handleIndices[0], null, new Object[]{content});
        ISolidObject[] objects = new ISolidObject[]{
                new ShapeObject(this.mediator.getActiveCellSheet(),
                        (SolidContentInterface) solidContent, 1,
                        mediator.getActiveMasterLibs(),
                        mediator),
        };
        if (solidContent instanceof ISolidContentEvent) {
            ((ISolidContentEvent) solidContent)
                    .addStateChangeListener(mediator);
        }
        // New solid objects are inserted with false, whereas dropShape passes true.
        insertObjects(transferable, point, updatePoint, objects, false);
    }

    public void dropShape(IBaseShape transferable,
                          Point2D point, boolean updatePoint, ISolidObject[] objects) {
        insertObjects(transferable, point, updatePoint, objects, true);
    }

    public void onObjectExit(ISolidObject hover) {}

    /**
     * 导入对象
     *
     * @param shape      插入范围，宽高都小于2时按鼠标位置放置
     * @param point      当前鼠标位置
     * @param objects    对象（可以是多个）
     */
    public void insertObjects(IBaseShape shape, Point2D point, boolean atPoint, ISolidObject[] objects, boolean autoSelect) {
        // Null or empty input returns before any selection or undo state changes.
        if (objects == null || objects.length == 0) {
            return;
        }

        int i, l;
        ISolidObject[] oa = objects;
        // objects of type 21, also inside a group, are not inserted in this application type
        if (view != null && view.getAppType() == 3) {
            for (i = 0, l = oa.length; i < l; i++) {
                if (oa[i] != null) {
                    if (oa[i].getObjectType() == 21) {
                        return;
                    }
                    if (oa[i].isComposite()) {
                        GroupShape gs = null;
                        gs = (GroupShape) oa[i];
                        if (gs != null) {
                            ISolidObject[] soa = gs.getObjects();
                            if (soa != null) {
                                // Only direct children of a group are checked, not groups nested
                                // deeper.
                                for (int j = 0, n = soa.length; j < n; j++) {
                                    if (soa[j] != null && soa[j].getObjectType() == 21) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (autoSelect) {
            // prepareObjects may return a different array; the original objects are still needed
            // by syncTargets to pair each source with its result.
            oa = ShapeUtils.prepareObjects(mediator, objects, editMode == 0);
        }

        float x = (float) point.getX();
        float y = (float) point.getY();
        // A shape under 2 units in both width and height is treated as a click, so objects are
        // placed at the mouse point; any larger shape is a dragged rectangle that the objects are
        // fitted into.
        if (Math.abs(shape.getEndX() - shape.getStartX()) < 2 && Math.abs(shape.getEndY() - shape.getStartY()) < 2) {
            setObjectsBounds(oa, x, y, atPoint);
        } else {
            HitTester.resizeTo(oa, shape.getRectBounds(), atPoint);
        }

        // 如果在部分shape类型上由外而内拖拽过程中释放鼠标，视为插入到该shape中
        JalsaLioShape owner = null;
        owner = BarcodeUtils.findDropTarget(mediator.getModel(), new Point((int) point.getX(), (int) point.getY()), scaleX, scaleY, offset);
        // This condition reduces to owner being non-null, valid for these objects and accepting
        // the drop; otherwise the objects go in at top level.
        if (owner != null && (owner == null || (!(owner == null || !BarcodeUtils.isValidTarget(owner, oa, true) || !BarcodeUtils.allowsDrop(oa)))))
        {
            BarcodeUtils.attachToTarget(view, owner);
        } else {
            // Clearing owner makes buildInsertCommand insert at top level.
            owner = null;
            if (appContext.getMode() != 1 || !BorderUtil.isActiveMode()) {
                mediator.deSelectAll(false);
            }
        }

        String editName = "公式模板";
        CompoundEdit m_undo = new CompoundEdit();
        CompoundEdit compoundEdit;
        if (appContext.getMode() == 1 && mediator instanceof app.barcode.ShapeEditor && BorderUtil.isActiveMode()) {
            CompoundEdit edit = new BarcodeEditCommand(mediator, mediator.getSelectedObjects(), null);
            mediator.deSelectAll(false);

            TextEditor editWord = mediator.getWord();
            long start = editWord.getSelectionStart();
            long end = editWord.getSelectionEnd();

            if (EditorHelper.getStyleIndex(start) == 3 || EditorHelper.getStyleIndex(start) == 4) {
                return;
            }
            if (TableHelper.isCellMerged(start, editWord.getDocument())) {
                return;
            }

            editWord.collapseSelection();
            final app.view.text.caret.CaretState caret = editWord.getCaret();
            caret.setMode(2);

            // Selected text is removed first, so the objects replace it.
            if (start != end) {
                editWord.remove(start, end - start);
            }

            CompoundEdit m_edit = caret.createEdit(2);
            m_edit.begin();

            DocumentModel doc = editWord.getDocument();
            if (LinkRemover.isLinkAt(doc, start)) {
                doc.insertStringWithFlag(start, "\n", null, false);
            } else {
                start = EditorHelper.getTextService().adjustOffset(editWord.getDocument(), start);
            }

            final TextView textView = (TextView) mediator.getView();
            Point2D offsetPoint = textView.getViewLocation();
            if (!EditorHelper.getTextService().pkiExists(editWord, start, offsetPoint)) {
                LayoutNode node = EditorHelper.getTextService().locateOffset(editWord, start, false);
                if (node != null) {
                    Point2D p = new Point2D.Float();
                    // The scroll position is in view pixels, so layout positions are multiplied by
                    // the editor scale.
                    p.setLocation(node.getLeftPos() * editWord.getZoom(), node.getTopPos() * editWord.getZoom());
                    textView.setScrollPosition(p);
                }
            }

            // If any object is a connector type, every object gets layout type 5 and is shifted to
            // the caret rectangle; otherwise all get type 6.
            int vflag = 0;
            for (i = 0, l = oa.length; i < l; i++) {
                if (ObjectRenderUtil.isConnectorType(oa[i].getShapeType(), true)) {
                    vflag = 1;
                }
            }

            Rectangle rect = editWord.modelToView(start, false);
            for (i = 0, l = oa.length; i < l; i++) {
                if (vflag == 1) {
                    oa[i].setLayoutType((byte) 5);
                    float zoom = editWord.getZoom();
                    if (rect != null) {
                        // View pixels are divided by zoom to get model units, e.g. rect.x 200,
                        // view x 40, zoom 2 adds 100 - 20 = 80 to x.
                        oa[i].setXY(oa[i].getX() + (rect.x / zoom) - (float) offsetPoint.getX() / zoom, oa[i].getY() + (rect.y / zoom) - (float) offsetPoint.getY() / zoom, false);
                    }

                } else {
                    oa[i].setLayoutType((byte) 6);
                }

                if (!(oa[i].getDataByPointer() instanceof ContentView)) {
                    oa[i].setSelected((ShapeView) textView, false);
                }
                // Each object takes the next text offset, so after the loop start equals the first
                // offset plus the number of objects.
                m_edit.addEdit(mediator.getModel().addObjectToModel(oa[i], start++, false));
            }

            if (appContext.getMode() == 1 && start < 1152921504606846976L) {
                // The text-store index is taken before applyToTargets changes the text, and
                // resolved afterwards to get the shifted offset; release frees it once it has been
                // read.
                int index = doc.getLayoutCache().insert(start, false);
                caret.setMode(2);
                EditorHelper.getTextService().applyToTargets(editWord, oa);
                m_edit.addEdit(caret.createEdit(2));
                start = doc.getLayoutCache().getPosition(index);
                doc.getLayoutCache().removeMark(index);
            }
            editWord.endUpdate();
            editWord.getUndoManager().setPosition(start);
            m_edit.end();

            edit.begin();
            edit.addEdit(m_edit);
            edit.end();

            compoundEdit = edit;
        } else {
            m_undo.addEdit(BarcodeUtils.buildInsertCommand(mediator, oa, owner));
            if (appContext.getMode() == 1 && mediator instanceof app.barcode.ShapeEditor) {
                TextEditor editWord = mediator.getWord();
                if (editWord.getSelectionStart() < 1152921504606846976L) {
                    final app.view.text.caret.CaretState caret = editWord.getCaret();
                    caret.setMode(2);
                    EditorHelper.getTextService().applyToTargets(editWord, oa);
                    m_undo.addEdit(caret.createEdit(2));
                }
            }
            compoundEdit = m_undo;
        }


        ShapeUtils.refreshObjects(oa);
        // Suspension is lifted while selecting and firing events, and restored only if it was set
        // on entry.
        boolean bb = appContext.isSuspended();
        if (bb) {
            appContext.setSuspended(false);
        }

        // In active border mode the objects sit inline in the text and are not selected as shapes.
        if (appContext.getMode() != 1 || !BorderUtil.isActiveMode()) {
            for (i = 0, l = oa.length; i < l; i++) {
                selectObject(oa[i], false, true);
            }
        }

        // A single editable chart gets an extra data-swap edit and a different undo name.
        if (oa.length == 1 && oa[0].getObjectType() == 15 && ObjectRenderUtil.isEditableChart(oa[0])) {
            compoundEdit.addEdit(new DataSwapEdit(oa[0], mediator));
            editName = "插入公式";
        }

        //同步srcSolid与targetSolid之间的所有关系
        Vector dataObj = null;
        BorderUtil.syncTargets(objects, oa);
        for (i = 0, l = oa.length; i < l; i++) {
            if(ObjectRenderUtil.isLinked(oa[i])){
                if (dataObj == null) dataObj = new Vector<ISolidObject>();
                ISolidObject eachObj = BorderUtil.resolveOwner(oa[i]);
                // Several linked objects can share one owner; the contains check makes each
                // JalsaLioData refresh only once.
                if(!dataObj.contains(eachObj)) dataObj.add(eachObj);
            }
        }
        if(dataObj != null){
            ISolidObject so;
            JalsaLioData jalsaLioData;
            for(i = 0,l = dataObj.size(); i < l; i++){
                so = (ISolidObject) dataObj.get(i);
                if(so.getDataByPointer() instanceof JalsaLioData){
                    jalsaLioData = (JalsaLioData) so.getDataByPointer();
                    jalsaLioData.refresh();
                }
            }
        }
        mediator.synchronizeState(oa);
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, oa, false, 1));

        // The compound edit must be finished before it is handed to the undo listeners.
        compoundEdit.end();
        mediator.fireUndoableEditUpdate(compoundEdit, editName);
        if (bb) {
            appContext.setSuspended(true);
        }

        // Editing starts only after the undo entry is registered, and only when exactly one object
        // was inserted.
        if (oa.length == 1 && (oa[0].getObjectType() == 15 && ObjectRenderUtil.isEditableChart(oa[0]) ||
                oa[0].getObjectType() > 10000 && oa[0].getDataByPointer().canEdit())) {
            view.beginEdit(oa[0]);
        }
    }

    public boolean pickTarget(IBaseShape converter, Point2D p, boolean atPoint, boolean verbose, JalsaLioShape otarget) {
        ISolidObject obj = HitTester.pickCandidate(mediator.getActiveCellSheet(), mediator.getActiveMasterLibs(), converter, atPoint, view, handleIndice);

        return insertObject(obj, converter, p, atPoint, verbose, otarget);
    }

	/**
	 * Finishes the insertion of a new object: sets its default attributes, selects it,
	 * posts the undo edit and fires the selection change.
	 * @param obj the new inserted data object
	 * @param shape the new inserted shape object
	 * @param point the position to be inserted
	 * @param shapeGroup the group of shape
	 */
	public boolean insertObject(ISolidObject obj, IBaseShape shape, Point2D point, boolean bPublic, boolean replace, JalsaLioShape shapeGroup)
	{
		if (obj != null) {
			EditContext.prepareInsert(mediator.getModel(), replace, point, 1.0);

			// 1. the shape without size, insert it now!
			boolean insert = obj.getWidth() == 0 && obj.getHeight() == 0;
			// A shape with zero width and height is inserted here. A sized shape only gets
			// insertFinish below.
			if(insert){
				int lineType = mediator.getMarkLineStyle();

				// Zero-size line shapes are not inserted unless the mark style is a screen pen
				// style (100 to 117). A supported object with text content is only selected.
				// Returning false leaves activeShape set.
				if(ObjectRenderUtil.isLineShapeType(obj.getShapeType())
						&& !(lineType >= 100 && lineType <= 117)){
					if(ShapeObjectUtils.isSupportedObject(obj)){
						if (obj.getDataByPointer() instanceof TextContent) {
							mediator.deSelectAll(obj);
							selectObject(obj, true, false);
						}
					}
					return false;
				}
				insertShape(obj, point, replace);
			}

			// 2.call the insert span of the shape
			if(insert == false){
				obj.getShapeByPointer().insertFinish(1.0, 1.0, new Point2D.Float(0.0F, 0.0F));
				refreshParentPanels();
			}

			obj.changeParentPos();

			// register the new connector with the shapes it is attached to
			if (app.shape.ShapeUtil.isTextureShapeType(obj.getShapeType())) {
				// Any object that passes this test must carry a ConnectorShape2, or the cast
				// fails. If no group was passed in, the group is taken from the start target first
				// and then from the end target.
				ConnectorShape2 lineShape = (ConnectorShape2) shape;
				if (lineShape.getStartAim() != null) {
					lineShape.getStartAim().addConnector(obj);
					if (shapeGroup == null) {
						shapeGroup = BarcodeUtils.getGroup(lineShape.getStartAim());
					}
				}

				if (lineShape.getEndAim() != null) {
					lineShape.getEndAim().addConnector(obj);
					if (shapeGroup == null) {
						shapeGroup = BarcodeUtils.getGroup(lineShape.getEndAim());
					}
				}
			}
			//3. set attribute order
			int objType = obj.getObjectType();

			boolean placeHolder = PlaceHolderUtil.isPlaceholderOfMaster(obj);

			boolean dBranch = (objType == 27);

			// Fill and line defaults are not applied to master placeholders, to objects that
			// already have default attributes, or to object types 8, 17 and 35.
			if (!placeHolder
					&& !obj.hasDefaultAttr()
					&& objType != 8
					&& objType != 17
					&& objType != 35) {
				//set the fill attribute
				AttrTable attSet = obj.getShareAttLib();
				int library = obj.getFillAttRow();
				int attMap = obj.getFillAttLib();

				// Type 27 always gets fill and stroke disabled, whatever the shape reports.
				boolean isFillFlags = dBranch ? false : shape.hasFill();

				// The attribute map is rewritten only when the stored flag differs from the wanted
				// one.
				if (CellAttributes3.isFillVisible(attSet, library, attMap) != isFillFlags) {
					attMap = obj.getFillInfo().setAntialias(attSet, library, attMap,
										isFillFlags);
					obj.setFillAttLib(attMap);
				}
				//set the line attribute
				attMap = obj.getLineOtherLib();

				boolean flags = dBranch ? false : shape.hasStroke();

				if (CellAttributes3.isFillVisible(attSet, library, attMap) != flags) {
					attMap = obj.getLineInfo().setAntialias(attSet, library, attMap,
										dBranch ? false : shape.hasStroke());
					obj.setLineOtherLib(attMap);
				}
			}

			if (dBranch) {
				CoordinateSystem coordinates2 = (CoordinateSystem) obj;
				coordinates2.refreshLayout();
			}

			if (view.getAppType() == 0) {
				BarcodeUtils.fitToBounds(mediator.getMainControl().getViewManager().getVisibleBounds(view), obj);
			}
			if(view.getAppType() == 3){
				if(objType == 7){
					AttrTable attSet = obj.getShareAttLib();
					int library = obj.getFillAttRow();
					int attMap = obj.getFillAttLib();
					obj.setFillAttLib(obj.getFillInfo().setAntialias(attSet, library, attMap, false));
					attMap = obj.getLineOtherLib();
					obj.setLineOtherLib(obj.getLineInfo().setAntialias(attSet, library, attMap, false));
				}

				Rectangle2D.Float floatRectangle = (Rectangle2D.Float) view.getMediator().call(8, null);
				BarcodeUtils.fitToBounds(floatRectangle, obj);
			}

			CompoundEdit edit = new CompoundEdit();

			// Stays -1 unless editMode is 1. The caret adjustment below is skipped while it is -1.
			long cursorPosition = -1;

			if (editMode == 1) {
				TextEditor textEditor2 = (TextEditor) view.getComponent();
				DocumentModel documentModel = textEditor2.getDocument();

				AppContext2 app = documentModel.getAppContext();

				Component comp = textEditor2;
				if (comp instanceof TextEditor) {

					cursorPosition = textEditor2.getCaret().getDot();

					if (!DocumentViewUtils.isFeatureEnabled(app)) {
						SdtController eleController = ContentControls.getFormStore(documentModel);

						//the field around the current postion should exist only once
						ShapeElement eleOri = eleController == null ? null : eleController.getControlAt(cursorPosition - 1, true);
						if (eleOri != null && eleOri.isPlaceholder()) {
							eleController.detachControl(eleOri);
						}
					}
				}
			}

			if (ShapeObjectUtils.isSupportedObject(obj)) {
				AttrTable lib = obj.getShareAttLib();
				int library = obj.getTextAttRow();
				int attmap = obj.getTextAttLib();
				obj.setTextAttLib(CellAttributes.setChecked(lib, library, attmap, true));

				if(editMode == 0){
					obj.setTextAttLib(CellAttributes.setStyle(obj.getShareAttLib(),obj.getTextAttRow(),obj.getTextAttLib(),0));
				}
			}

			edit.addEdit(
					BarcodeUtils.createInsertEdit(mediator, obj, shapeGroup)
			);

			// Captured before the selection changes. It is merged into the selection event bounds
			// further down, so the repaint covers both the old and the new selection.
			Rectangle oldBounds = SelectionEvent.getViewBounds(mediator.getSelectedObjects(),view);

			boolean yutongisIsInkOrDailan = (view.isInkMark() || view.isIsfMark());

			// A normal insert selects only the new object. Type 20, ink, rubber and yutong modes
			// either clear the selection or select the owning group.
			if (obj.getObjectType() != 20 && !view.isInkMark() && !view.getMediator().getMarkRubberMode() && view.getMediator().getYutongMode()<=-1) {
				mediator.deSelectAll(obj);
				selectObject(obj, true, false);
			}else if(yutongisIsInkOrDailan || view.getMediator().getMarkRubberMode() || view.getMediator().getYutongMode()>-1){
			   if(BarcodeUtils.getGroup(obj)==null){
			      mediator.deSelectAll(obj);
			   }else{
				  selectObject(BarcodeUtils.getGroup(obj), true, false);
			   }
			}

			// If the object's position lies in a different frame than the caret, the caret jumps
			// to the object. Otherwise, if the object sits at or before the caret, the caret moves
			// one place further.
			if((view.getMediator().getYutongMode()>-1 || yutongisIsInkOrDailan)
					&& view.getMediator().getSelectedObjects()==null && editMode == 1){
				if(cursorPosition!=-1){
					TextEditor textEditor2 = (TextEditor) view.getComponent();
					DocumentModel documentModel2 = textEditor2.getDocument();
					long notchInStart = documentModel2.getPosition(obj.getPositionID());

					if(EditorHelper.getTextService().getFrameAt(textEditor2, notchInStart, false)
							!= EditorHelper.getTextService().getFrameAt(textEditor2, cursorPosition, false)){
						textEditor2.getCaret().setPosition(notchInStart);
					}else if(notchInStart<=cursorPosition){
						textEditor2.getCaret().setPosition(cursorPosition+1);
					}
				}
			}

			// The pen styling below is applied only to ink, isf and rubber marks, and to yutong
			// modes above 0 except 4.
			if(view.isInkMark() || view.isIsfMark() || view.getMediator().getMarkRubberMode() || (view.getMediator().getYutongMode()>0 && view.getMediator().getYutongMode() != 4)){
				AttrTable attSet = obj.getShareAttLib();
				int penStyle = mediator.getMarkLineStyle();
				float penWidth = (float)(mediator.getMarkLineWidth());

				int capStyle = BasicStroke.CAP_ROUND;
				IScreenPenPanel screenPenPanel = ItemLocator.getScreenPenPanel(mediator.getMainControl());
				// screen pen styles take the width, cap and style of the screen pen
				if(penStyle >= 100 && penStyle <= 117 && screenPenPanel!=null){
					BasicStroke strokeInfo=screenPenPanel.getScreenPenStroke();
					if(strokeInfo!=null){
						// Divides the screen pen width by scaleX to get the width at the current
						// zoom. For example, a 4 px stroke at scaleX 2 is stored as 2.
						penWidth=(float)(strokeInfo.getLineWidth()/scaleX);
						capStyle = strokeInfo.getEndCap();
					}
					// Pen styles 104 and 105 also get end arrow style 1 with size 4.
					if (penStyle == 104
						|| penStyle == 105) {
						shape.setEndArrowStyle(1);
						shape.setEndArrowSize(4);
					}
					obj.setLineAttLib(CellAttributes3.encodeText(attSet, obj.getLineAttRow(), obj.getLineAttLib(),penStyle, null,null,0));
				}

				obj.setLineAttLib(ShapeBorderAttributes.createArrowSet(attSet, obj.getLineAttRow(), obj.getLineAttLib(), 0,0, penWidth, capStyle));

				Color penColor = null;
				// screen pen styles take the color of the screen pen
				if(penStyle >= 100 && penStyle <= 117
						&& screenPenPanel!=null){
					Paint paint=screenPenPanel.getScreenPenColor();
					if(paint instanceof Color){
						penColor=(Color)paint;
						obj.setLineOtherLib(obj.getLineInfo().setBackground(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),
								penColor));

						// transparency
						if(penColor.getAlpha() != 255){
							// Converts the color's opacity into a transparency percentage. For
							// example, alpha 128 gives (255-128)/255*100 = 49.8, which is
							// truncated to 49. Fully opaque colors (alpha 255) skip this step.
							int alpha = (int)((255-penColor.getAlpha())/(255.0d)*100);
							obj.setLineOtherLib(CellAttributes3.setTransparency(attSet, obj.getFillAttRow(), obj.getLineOtherLib(), alpha));
						}
					}
				}else{
					Object texture = mediator.getMarkTexture();
					//solid color
					if(texture == Boolean.FALSE){
						obj.setLineOtherLib(obj.getLineInfo().setAntialias(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),false));
					}else{
						//texture color
						if(texture == Boolean.TRUE){
							penColor = UIConstants.WINDOW_FONTCOLOR;
							obj.setLineOtherLib(obj.getLineInfo().setUnderline(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),true));
						}else{
							if(texture instanceof Color){
								penColor = (Color)texture;
								obj.setLineOtherLib(obj.getLineInfo().setBackground(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),(Color)texture));
							}
						}
					}
					//if the mark is marker and the penColor is not transparent
					if(penColor != null && (mediator.getMarkPenType() == 3
							|| mediator.getMarkPenType() == 12)
							&& penColor.getAlpha() != 128){
						obj.setLineOtherLib(obj.getLineInfo().setBlendMode(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),50));
					}
				}

				// Ink marks are never filled.
				obj.setFillAttLib(obj.getFillInfo().setAntialias(attSet, obj.getFillAttRow(), obj.getFillAttLib(), false));
			}

			hitResult.setObject(hitObject);

			LockedTextHelper.lockObjectText(obj, mediator, edit);

			if (obj.getObjectType() != 20)
				mediator.synchronizeState(view.isInkMark() ? null : obj);

			String action = ObjectRenderUtil.getEditName(obj);

			// Type 18 is not posted here. Its edit goes to the document model's undo, inside a
			// compound edit, further down.
			if (obj.getObjectType() != 18) {
				if (!placeHolder && editMode != 3 && editMode != 2 && (obj.getObjectType() == 7
						|| app.shape.ShapeUtil.checkShapeTypeFlags(obj.getShapeType(), true, false))) {
				    edit.addEdit(
							new ContentEdit(obj, mediator)
					);
				}
			    // end() must come before isEmpty(). An empty edit is never fired.
			    edit.end();
			    if (!edit.isEmpty()) {
			        mediator.fireUndoableEditUpdate(edit, action);
			    }
			}

			if (obj.getShapeByPointer() instanceof ConnectorShape2) {
				HitTester.refreshView(component, null,scaleX, scaleY, offset);
			}

			if (obj.getObjectType() != 7 && !app.shape.ShapeUtil.checkShapeTypeFlags(obj.getShapeType(), true, false)) {
				if (!placeHolder && !obj.hasDefaultAttr()) {
					if (obj.getObjectType() == 1 && obj.getLayoutByPointer() != null) {
						obj.setWrapTextType((byte) 0);
					}
					obj.setTextAttLib(CellAttributes.setAutoFit(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(),
							false));
					obj.setTextAttLib(CellAttributes.setShapeResize(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(),
							false));
					obj.setTextAttLib(CellAttributes.setTextAnchor(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(),
							editMode == 0 ? 0 : 1));
				} else {
					ShapeUtils.applyTextLayout(obj, view);
				}
			} else if (obj.getObjectType() == 7 && obj.hasContent()) {
				// A one-shot flag. It is cleared and the method returns false after the insert
				// edit has been posted, which skips the selection event and keeps activeShape set.
				if (globalFlag) {
					globalFlag = false;
					return false;
				}
				if (!placeHolder && editMode == 2) {
					PlaceHolderUtil.getSheetView(obj.getCellObjectSheet()).prepareEdit(obj, view, true);
				}
				// In selected state 2, or for placeholders, the content is resized instead of
				// opening an editor.
				if (!placeHolder && view.getMediator().getMainControl().getSelectionState().getSelectedState() != 2) {
					view.beginEdit(obj);
				} else {
					obj.resetContentSize(mediator);
				}
				if (CellAttributes.isAutoFit(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib())) {
					ShapeUtils.applyTextLayout(obj, view);
				}
			} else if (view.getMediator().getMainControl().getSelectionState().getSelectedState() != 2) {
				view.beginEdit(obj);
			} else {
				// Starts and immediately stops editing.
				view.beginEdit(obj);
				view.stopEdit();
			}

			if (obj.getObjectType() == 15) {
				view.beginEdit();
			} else if (obj.getObjectType() == 18) {
				TextEditor textEditor2 = (TextEditor) view.getComponent();
				textEditor2.beginEdit();
				edit.end();
				textEditor2.getDocument().fireCommand(edit);

				afterInsert(obj);
				textEditor2.endEdit(action);
			} else if(editMode == 2 && obj.getObjectType() == 8) {
				handleAutoShape(obj);
			} else if(editMode == 2 && app.shape.ShapeUtil.isEmbeddedType(obj.getShapeType())) {
				handleChartObject(obj);
	        } else if(editMode == 0 && obj.getObjectType() == 35) {
	        	obj.setCellPosition(1);
	        }

		    // For type 20, the selection event names the parent object when it has one.
		    ISolidObject myObj = null;
		    if(obj.getObjectType() == 20){
			    ISolidObject myParentObject = (ISolidObject) obj.getParentObject();
			    myObj = myParentObject==null?obj:myParentObject;
		    }else{
		    	myObj=obj;
		    }

		    SelectionEvent selectionEvent = SelectionEvent.obtainSingleFlaggedAtLevel(
		    		view, myObj, false, 1);
		    if(oldBounds!=null) {
		    	selectionEvent.getBounds3().add(oldBounds);
		    }
		    mediator.getModel().fireStateChangeEvent(selectionEvent);

			if(view.getMediator().getYutongMode()==2 || view.getMediator().getYutongMode() == 6){
				view.getMediator().startInkMark();
			}

			if(obj.getObjectType() != 20){
				appContext.getCommands().refresh(8388608);
			}

			if (editMode == 1 && !yutongisIsInkOrDailan) {
			    ((ShapeEditor)mediator).putObjectOnClipboard(obj, action);
			}
		}
		// Reached on every path that returns true, including a null obj.
		activeShape = null;
		return true;
	}

    protected void afterInsert(ISolidObject obj) {
    }

	public void handleChartObject(ISolidObject object) {
	}

	public void handleAutoShape(ISolidObject object) {
	}

	public ISolidObject getHoverObject() {
		return dataTarget;
	}

	public void warnUnsupported(ISolidObject dataObject) {
		if (appContext.getRunMode() == 0
			&& dataObject.getObjectType() == 33) {
			MessageBox.show("w10406");
		}
	}

	protected void onObjectRelease(ISolidObject obj) {
	}

	public void clearHover() {
		if (dataTarget != null) {
			try {
				onObjectRelease(dataTarget);
				// Only media types 5, 6 and 33 have this handler registered as a listener.
				if (dataTarget.getObjectType() == 5
						|| dataTarget.getObjectType() == 6
						|| dataTarget.getObjectType() == 33) {
					MediaObject2 mediaObject = (MediaObject2) dataTarget.getDataByPointer();
					mediaObject.removeListener(this);
				}
				// When the data is not a MediaObject2, the cast throws and the catch clears
				// dataTarget. dataTarget is kept only while needsRefresh is true.
				if (!((MediaObject2) dataTarget.getDataByPointer()).needsRefresh) {
					dataTarget = null;
				}
			} catch (Exception e) {
				dataTarget = null;
			}
		}
	}

	public void onObjectEnter(ISolidObject obj) {
	}

    /**
     * Handles one click on quip, which is null when no object was hit. The steps run in a fixed
     * order: leave text editing, resize a picture in a clip, smart art panel, text box link,
     * absorb points, selection, the second-pass edit start, and finally the format painter flag.
     */
    protected void handleClick(MouseEvent mouseEvent, ISolidObject quip) {

        //退出文字编辑状态
        ISolidObject isolidObject = hitResult.getSecondaryObject();
        // The secondary hit object takes precedence over the primary one.
        if (isolidObject == null) {
            isolidObject = hitResult.getPrimaryObject();
        }
        if (quip != null) {
            if (isolidObject == quip && quip.isEditing() && quip.isJalsaLio()) {
                TextEditor textEditor = SelectionUtil.getActiveEditor(appContext);
                if (textEditor != null && textEditor.getEditorType() == 14) {
                    view.stopEdit();
                }
            }
        }

        if (isolidObject != null && (isolidObject.getDataByPointer() instanceof PictureObject) && PictureFormat.getResizePicInClip()) {
            fireObjectDataChange(isolidObject, mouseEvent);
        }

        // Picture formatting may consume the event, so this check comes after it.
        if (mouseEvent.isConsumed()) {
            return;
        }

        if (handleIndex == 35) {
            ISolidObject jalsaLio = null;

            // With several objects selected, handle 35 does nothing if any of them is
            // isJalsaLioCan.
            ISolidObject[] jalsaLioShape = mediator.getSelectedObjects();
            if (jalsaLioShape != null && jalsaLioShape.length > 1) {
                for (ISolidObject iSolidObject : jalsaLioShape) {
                    if (iSolidObject.isJalsaLioCan()) {
                        return;
                    }
                }
            }

            if (quip != null && quip.isJalsaLio()) {//直接点击智能图形
                jalsaLio = quip;
            } else if (quip != null && quip.isGroup()) {//点击的是组合，需要判断是否点击组合中的智能图形
                // The first isJalsaLioCan child ends the scan and is used only when it is the sole
                // selected child. Otherwise each isJalsaLio child is resolved through jalsaLioOf,
                // and the last one found wins.
                ISolidObject[] jalsaLioObjs = quip.getSelectedObjects();
                int jalsaLioCount = jalsaLioObjs == null ? 0 : jalsaLioObjs.length;
                for (int i = 0; i < jalsaLioCount; i++) {
                    if (jalsaLioObjs[i].isJalsaLioCan()) {
                        if (jalsaLioObjs.length == 1) {
                            jalsaLio = jalsaLioObjs[i];
                        }
                        break;
                    } else if (jalsaLioObjs[i].isJalsaLio()) {
                        jalsaLio = JalsaLioUtil.jalsaLioOf(jalsaLioObjs[i]);
                    }
                }
            }

            if (jalsaLio != null) {
                // In edit mode 1, when the active editor is not locked, the click is consumed
                // without opening the smart art panel.
                if (appContext.editMode == 1
                        && !LockedTextHelper.canEditSelection(EditorHelper.getActiveEditor(appContext), false)) {
                    mouseEvent.consume();
                    return;
                }

                mediator = appContext.getMediator();
                final ISolidObject shapeObj = jalsaLio;
                //打开智能图形编辑器
                if (shapeObj != null) {
                    // The settings flag is toggled on every click that reaches here. Flag 902
                    // alternates: when set, a click refreshes the panel state and clears it.
                    // Otherwise the panel is updated and the flag set, except in app mode 1 when
                    // flag 57 is neither 16 nor 19; then the flag stays cleared.
                    boolean on = appContext.getOptions().isFlagOn();
                    appContext.getOptions().setFlagOn(!on);
                    if (appContext.flagSet.isSet(902)) {
                        appContext.getPanelState().refresh();
                        appContext.flagSet.set(902, false);
                    } else {
                        if (appContext.getAppMode() != 1 || appContext.getFlags().getValue(57) == 16 || appContext.getFlags().getValue(57) == 19) {
                            // The smart art found above is cast to JalsaLioShape below, so it must
                            // be an instance of that class.
                            appContext.flagSet.set(902, true);
                            ((JalsaLioShape) shapeObj).updateJalsaLioPanel(appContext, true, false);
                            CommandRunner.fireEvent(appContext, 0, null);
                        } else {
                            appContext.flagSet.set(902, false);
                            mouseEvent.consume();
                            return;
                        }
                    }
                }
                // Once a smart art object is found, the event is consumed on every path, so no
                // later step handles this click.
                mouseEvent.consume();
                return;
            }
        }

        if (mediator.getView().isNeedInsertLink() && (hitResult.getHandleType() == 15 || handleIndex == 17)) {
            ISolidObject[] roamingObject = mediator.getSelectedObjects();
            // roamingObject[0] is the source of the text box link and the hit object is the
            // target. A hit on a group is narrowed to the child under the pointer. Once a
            // selection exists, the method always returns here, whether the link succeeds or is
            // rejected.
            if (quip != null && roamingObject != null && roamingObject[0] != null) {
                CompoundEdit cEdit = new BarcodeEditCommand(mediator, roamingObject, roamingObject, true);
                ISolidObject curObj = quip;
                if (quip.isGroup()) {
                    curObj = hitTestEditing(quip, mouseEvent.getPoint(), false);
                }

                if (curObj != null) {
                    // A target with a nonzero node type, or one that is smart art, is refused with
                    // a message.
                    if (curObj.getNodeType() != 0 || curObj.isJalsaLio()) {
                        MessageBox.show("w11248");
                        return;
                    }
                    // The one-element array lets insertLinkAction report whether the objects
                    // changed. resetState2 runs only when it did.
                    final boolean[] isObjChanged = new boolean[1];
                    cEdit.addEdit(mediator.insertLinkAction(roamingObject[0], curObj, isObjChanged));
                    mediator.fireUndoableEditUpdate(cEdit, "文本框链接");
                    if (isObjChanged[0]) {
                        resetState2();
                    }
                } else {
                    MessageBox.show("w11248");
                    resetState2();
                }
                return;
            }
        }

        if (handleIndex == 17 && mediator.getFormatPainterMode() == 0) {
            boolean flag = quip.isSelected();
            if (!flag) {
                handleButtonEvent(mouseEvent, 0);
            }
            return;
        }

        // The selected children are read once, before this click selects or deselects anything.
        // The loops further down still see the selection as it was before the click.
        ISolidObject[] selectedObj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        if (EBeanUtilities.isLeftButton(mouseEvent) && mouseEvent.getClickCount() == 1) {
            hitResult = getHitResult();
            if (hitResult.getHandleType() == 25) {//添加吸附点
                // Both scales and the offset are refreshed from the view before the point is
                // dragged. scaleY is scaleX divided by the width/height scale, so view scale 2.0
                // with a WH scale of 1.25 gives scaleY 1.6.
                scaleX = view.getViewScale();
                scaleY = scaleX / view.getWHScale();
                offset = view.getViewLocation();
                if (selectedObj != null && selectedObj.length > 0) {
                    // The compound edit holds the points edit, created before the drag changes the
                    // object. end() closes it before it is posted, so one undo step covers the
                    // added point. Only the first selected child receives the point, and the
                    // method returns even when nothing is selected.
                    CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, selectedObj, selectedObj, true);
                    compoundEdit.addEdit(new AbsorbPointsEdit(selectedObj[0]));
                    AbsorbPointTool.dragAbsorbPoint(mediator, selectedObj[0], mouseEvent.getPoint(), scaleX, scaleY, offset);
                    ObjectRenderUtil.setAssistMode(false);
                    compoundEdit.end();
                    mediator.getModel().fireUndoableEditUpdate(compoundEdit, "添加吸附点");
                }
                return;
            } else if (hitResult.getHandleType() == 26) {//选中吸附点
                // This path uses scaleX, scaleY and offset as they were left by earlier handling;
                // they are not refreshed here. Normal selection continues unless a point was
                // actually picked.
                ISolidObject object = hitResult.getPrimaryObject();
                mediator.deSelectAll(object);
                if (object.isGroup() && BarcodeUtils.getGroup(object) != null) {
                    BarcodeUtils.getGroup(object).setSelected(view, true);
                } else {
                    object.setSelected(view, true);
                }
                AbsorbPointTool.selectAbsorbPointAt(mediator, object, object.getAbsorbPointsXY(), mouseEvent.getPoint(), scaleX, scaleY, offset);
                if (AbsorbPointTool.hasSelection()) {
                    return;
                }
            }
        }

        ObjectRenderUtil.setAssistMode(false);
        AbsorbPointTool.setEditTarget(false, null, null, true);

        // For the selected child with the same ID as the hit, code 6 marks a hyperlink and code 11
        // marks linked media; 11 is set later, so it wins when both apply. For other children,
        // object-select mode is cleared, or an active PG table is deactivated.
        if (!view.isLineEdit() && selectedObj != null && selectedObj.length > 0 && quip != null) {
            int selectedCount = selectedObj.length;
            for (int i = 0; i < selectedCount; i++) {
                if (selectedObj[i].getObjectID() == quip.getObjectID()) {
                    if (selectedObj[i].getHyperLinkByPointer() != null) {
                        EditorHelper.getDrawingService().hideIfType(6);
                    }
                    if (ShapeUtils.hasLinkedMedia(selectedObj[i])) {
                        EditorHelper.getDrawingService().hideIfType(11);
                    }
                } else if (selectedObj[i].getObjectID() != quip.getObjectID()
                        && quip.getObjectType() == 3
                        && mediator.isObjectSelect()
                        && (appContext.getAttributes() & 4) == 0) {
                    mediator.setObjectSelected(false);
                } else if (PGTableUtil.isDrawing(appContext) &&
                        selectedObj[i].isPGFreeTable()) {
                    PGTableUtil.setDrawing(TableHelper.getSheetFromObject(selectedObj[i]), false);
                }
            }
        }

        openSelectedContent(mouseEvent, 0);

        // The format painter mode is captured here and compared again before the second pass. If
        // the mode changed while this click was being handled, that pass is skipped and only
        // editing on the hit object is stopped.
        int formatPainterMode = mediator.getFormatPainterMode();

        openSelectedContent(mouseEvent, 0);

        // This records whether a selected type-22 object was hit before this click changes any
        // selection. Later steps compare it with the state after the click, to tell whether this
        // click changed that selection.
        boolean previouslySelected = (quip != null && quip.getObjectType() == 22 && quip.isSelected());

        if (quip != null) {//点在对象上
            if (isModeActive(mouseEvent.getModifiers())) {
                if (!isObjectAllowed(quip)) {
                    return;
                }
                ISolidObject qObj1[] = mediator.getSelectedObjects();
                if (qObj1 != null) {
                    int qObj1Len = qObj1.length;
                    for (int i = 0; i < qObj1Len; i++) {
                        if ((qObj1[i].getObjectType() == 3)
                                && (qObj1[i].getDataByPointer() instanceof EditController)) {
                            EditController ctrl = (EditController) qObj1[i].getDataByPointer();
                            ShapeEditor se = ctrl.getTool();
                            if (se != null) {
                                if (qObj1[i].getLayoutType() != 6) {
                                    if (selectedObj[i].getObjectID() != quip.getObjectID()) {
                                        if (!se.isDragging()) {
                                            ctrl.setComponent(view.getComponent(), true);
                                            se.getMediator().deSelectAll(false);
                                            if (qObj1[i].isChartType() && (!qObj1[i].isSelected() || appContext.editMode != 1)) {
                                                se.setStrokeWidth(-1);
                                            }
                                        }
                                    } else {
                                        if (se.getFillMode() >= 0) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mediator.select(quip, true, true);
                    clickPending = true;
                    clickArmed = false;
                }

                boolean hitEditable = acceptsObject(quip);

                if (hitEditable && mouseEvent.getClickCount() < 2) {

                    // Handles 13, 14 and 15 on an already selected object arm the click instead of
                    // reselecting it.
                    if ((quip.isSelected() && (handleIndex == 13 || handleIndex == 15 || handleIndex == 14) && qObj1 != null)) {
                        clickArmed = true;
                    } else if (!quip.isSelected()) {
                        JalsaLioShape sObject = hitResult.getParentShape();
                        boolean isSmart = true;
                        if (sObject != null && !sObject.isJalsaLioCan()) {
                            if (qObj1 != null && qObj1.length > 1) {
                                // If several objects are selected and any of them lies outside the
                                // hit smart art parent, the hit object is not selected.
                                for (int i = qObj1.length - 1; i >= 0; i--) {
                                    if (qObj1[i].getParentObject() != sObject) {
                                        isSmart = false;
                                    }
                                }
                            }
                        }
                        if (isSmart) {
                            selectObject(quip, false, true);
                            // The pending clip item and paste anchor are dropped whenever this
                            // click selects a new object.
                            ClipItemFactory.pendingClip = null;
                            PasteHandler2.anchorPoint = null;
                            if (view.isPictureClip()) {
                                view.setPictureClip(false);
                            }
                            clickPending = true;
                        }
                    }

                    if (clickArmed && qObj1 != null && qObj1.length == 1) {
                        ISolidObject group = BarcodeUtils.getJalsaLio(qObj1[0]);
                        if (group != null && qObj1[0].getObjectType() == 3) {
                            mediator.setObjectSelected(true);
                            ShapeEditor ppl = ((EditController) qObj1[0].getDataByPointer()).getTool();
                            ppl.setFlagSet(appContext);
                        }
                    }

                } else {
                    if (!hitEditable && mouseEvent.getClickCount() >= 2) {
                        selectObject(quip, true, true);
                        clickPending = true;
                    } else {
                        // A second click counts as a quick double click only if it comes less than
                        // 100 ms after lastClickTime.
                        if (hitEditable && mouseEvent.getClickCount() >= 2 && (mouseEvent.getWhen() - this.lastClickTime) < 100) {
                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()) {
                                this.selectObject(hitResult.getSecondaryObject(), false, true);
                            } else {
                                this.selectObject(quip, false, true);
                            }
                            clickPending = true;
                        } else if (hitEditable && quip.getDataByPointer() instanceof JalsaLioData
                                && BarcodeUtils.getJalsaLio(quip) == null) {
                            this.selectObject(quip, true, true);
                            clickPending = true;
                            clickArmed = false;
                        } else if (!hitEditable && selectedObjects != null && quip != null
                                && ((quip.getObjectType() == 10 && selectedObjects[0].getObjectType() != 10)
                                || (quip.getObjectType() != 10 && selectedObjects[0].getObjectType() == 10))) {
                            //控件和其他对象不能同时选中
                            selectObject(quip, true, false);
                            clickPending = true;
                            clickArmed = false;
                        }
                    }
                }

            } else if (mouseEvent.getClickCount() <= 1) {
                boolean previouslySelected1 = quip.isSelected();

                // This branch handles clicks on objects that are already selected. Handle 15 on a
                // plain object skips it, unless the object sits in a smart art owner or has type
                // 10. A hit of type 34 never enters it.
                if (previouslySelected1 && ((handleIndex != 15) || (BarcodeUtils.getJalsaLio(quip) != null || quip.getObjectType() == 10))
                        && hitResult.getHandleType() != 34) {

                    if (previouslySelected1) {
                        if (EBeanUtilities.isLeftButton(mouseEvent)) {
                            selectedObjects = mediator.getSelectedObjects();
                            // Handles 1000 to 1007 and 13 on a picture in a clip redirect the hit
                            // to the picture object. Since quip is reassigned here, every later
                            // step in this method works on the picture.
                            if (ShapeUtils.canEditPicture(view, quip) && mouseEvent.getClickCount() == 1) {
                                ISolidObject pic = mediator.getPicObj();
                                if (pic != null &&
                                        ((handleIndex >= 1000 && handleIndex <= 1007) || (handleIndex == 13))) {
                                    selectedObjects = new ISolidObject[]{pic};
                                    quip = pic;

                                    mediator.setMovePicInClipState(true);
                                }
                            }

                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()
                                    && selectedObjects != null && selectedObjects.length == 1) {
                                BarcodeUtils.selectForEdit(view, quip);
                                selectObject(hitResult.getSecondaryObject(), false, false);
                                AbsorbPointTool.setEditTarget(false, null, null, false);
                                clickPending = true;
                            } else if (!(quip instanceof JalsaLioShape) && (quip == null || quip.getShapeByPointer() == null
                                    || mediator.getFormatsheetID() == quip.getShapeByPointer().getSheetID())
                                    || !appContext.getActionManager().isSelected(288) || mediator.getFormatPainterMode() == 0) {
                                // The outer test fails only when the format painter is on, and
                                // then only when the hit is a JalsaLioShape or its shape lies on a
                                // sheet other than the format sheet. In that case the object is
                                // simply selected again.
                                if (!quip.isGroup() && (hitResult.getSecondaryObject() == null ||
                                        (hitResult.getSecondaryObject().getGroup() == null &&
                                                (hitResult.getHandleType() == 31
                                                        || hitResult.getHandleType() == 32
                                                        || (quip.getObjectType() == 27 &&
                                                        (hitResult.getHandleType() == 13
                                                                || hitResult.getHandleType() == 14
                                                                || hitResult.getHandleType() == 1014)))))) {

                                    // Focus is read before selectForEdit changes the edit object,
                                    // so the stop-edit decision reflects the state before this
                                    // click.
                                    boolean hasFocus = view.getEditObject() != null &&
                                            view.getEditObject().isSelected();
                                    if (BarcodeUtils.selectForEdit(view, quip)) {
                                        if (view.isEditing() && hasFocus) {
                                            view.stopEdit();
                                        }
                                        //点击选中文字编辑状态的图形时，光标移到图形的前面
                                        if (appContext.getAppMode() == 1 &&
                                                quip.getLayoutType() == 6
                                                && appContext.getCurrent().owner == null) {
                                            // The caret is moved to the object's position and
                                            // extended by one, so the selection spans just the
                                            // position that holds the object.
                                            TextEditor editor = ((TextView) view).getTextEditor();
                                            long index = BorderUtil.findIndexOf(editor.getContext(), quip);
                                            editor.getCaret().setPosition(index);
                                            editor.getCaret().moveDot(index + 1);
                                        }
                                        view.setLineEdit(false);
                                        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(view, quip));
                                        clickPending = false;
                                        mediator.synchronizeState(mediator.getSelectedObjects());

                                    } else if (quip.getObjectType() == 21 && !quip.isOrganization() && selectedObjects != null
                                            && selectedObjects.length > 1 && handleIndex != 14) {
                                        selectObject(quip, true, false);
                                        clickPending = true;
                                    } else if (appContext.getActionManager().isSelected(288) && mediator.getFormatPainterMode() != 0) {
                                        mediator.applyFormat(quip);
                                    }
                                } else if (appContext.getActionManager().isSelected(288) && mediator.getFormatPainterMode() != 0) {
                                    mediator.applyFormat(quip);
                                }
                            } else {
                                selectObject(quip, true, true);
                            }

                            // Only painter mode 1 is switched off after one use. Other nonzero
                            // modes stay on for further clicks.
                            if (appContext.getActionManager().isSelected(288) && mediator.getFormatPainterMode() != 0) {
                                if (mediator.getFormatPainterMode() == 1) {
                                    appContext.getActionManager().setSelectedFlag(288, false);//关闭格式刷
                                    mediator.setFormatPainterMode(0);
                                }
                            } else {
                                // A smart art shape is reselected additively only when its
                                // position in the word processor classifies as layout 5.
                                if (quip instanceof JalsaLioShape) {
                                    boolean flag = false;
                                    TextEditor wordProcessor = mediator.getWord();
                                    if (wordProcessor != null) {
                                        long target1 = BorderUtil.findIndexOf(wordProcessor.getContext(), quip);
                                        if (SelectionUtil.classifyLayout(target1) == 5) {
                                            flag = true;
                                        }
                                    }
                                    selectObject(quip, flag, false);
                                    clickPending = true;
                                }
                                mediator.setFormatPainterMode(0);
                            }
                        } else if ((quip.getObjectType() == 21 || quip.getObjectType() == 27)
                                && quip.getGroup() == null && BarcodeUtils.selectForEdit(view, quip)) {
                            view.setLineEdit(false);
                            view.stopEdit();
                            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(view, quip));
                            mediator.synchronizeState(mediator.getSelectedObjects());
                        }

                        // In app type 2, editing a type-504 object ends on this click and the
                        // whole current selection is announced again.
                        if (view.getAppType() == 2 && handleIndex != 15) {
                            ISolidObject editObj = view.getEditObject();
                            if (editObj != null && editObj.getShapeType() == 504) {
                                view.stopEdit();
                                clickPending = false;
                                selectedObjects = mediator.getSelectedObjects();
                                mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, selectedObjects));
                                mediator.synchronizeState(selectedObjects);
                            }
                        }
                    }
                } else {
                    // Code 11 is set before handleButtonEvent, which takes over the click for an
                    // unselected object when it returns true.
                    if (!previouslySelected1) {
                        EditorHelper.getDrawingService().hideIfType(11);
                    }
                    if (!previouslySelected1 && handleButtonEvent(mouseEvent, 0)) {
                        return;
                    }
                    // If the owner is selected together with objects from another smart art, the
                    // selection is left unchanged.
                    JalsaLioShape owner = BarcodeUtils.getJalsaLio(quip);
                    boolean sameOwner = true;
                    if (owner != null && owner.isSelected()) {
                        selectedObjects = mediator.getSelectedObjects();
                        int length = selectedObjects.length;
                        if (length > 1) {
                            for (int i = 0; i < length; i++) {
                                if (BarcodeUtils.getJalsaLio(selectedObjects[i]) != owner) {
                                    sameOwner = false;
                                }
                            }
                        }
                    }
                    if (sameOwner) {
                        selectedObjects = mediator.getSelectedObjects();
                        if (hitResult.getHandleType() == 34) {
                            selectObject(quip, true, false);
                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()
                                    && selectedObjects != null && selectedObjects.length == 1) {
                                BarcodeUtils.selectForEdit(view, quip);
                                selectObject(hitResult.getSecondaryObject(), false, false);
                            }
                        } else {
                            // The selectingForEdit flag is raised only for handle 15, and the
                            // finally block always lowers it, even when selecting throws. A failed
                            // selection is swallowed and leaves the selection as it was.
                            if (handleIndex == 15) {
                                ObjectRenderUtil.selectingForEdit = true;
                            }
                            try {
                                SolidContentInterface rAble = quip.getDataByPointer();
                                // The hit object is reselected unless it is already the only
                                // selection and not a PG free table. It is also left alone when it
                                // is the first of several selections and has object type 0. When
                                // it is the sole selection and holds text, its layer is activated
                                // and the caret goes one position before the start of its range.
                                if (!(selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] == quip
                                        && !selectedObjects[0].isPGFreeTable())) {
                                    if (selectedObjects == null || selectedObjects.length <= 1 || selectedObjects[0] != quip
                                            || selectedObjects[0].getObjectType() != 0) {
                                        selectObject(quip, true, true);
                                    }
                                } else if (rAble instanceof TextContent) {
                                    TextEditor textEditor = ((TextContent) rAble).getLayer();
                                    if (textEditor != null) {
                                        textEditor.activate();
                                        long index = ((TextContent) rAble).getContent().indexIn(textEditor.getContext());
                                        textEditor.getCaret().setPosition(index - 1);
                                    }
                                }
                                if (handleIndex == 15 && quip != null && rAble != null
                                        && rAble.getContentType() != 7) {
                                    clickPending = true;
                                }
                            } catch (Exception e) {
                                //选中失败时保持原状态
                            } finally {
                                ObjectRenderUtil.selectingForEdit = false;
                            }
                        }
                        // A selection event is fired immediately only for a popup trigger. When
                        // selection is deferred, or on a platform edit with handle 15, the event
                        // is left pending for a later step.
                        boolean platformEdit = false;
                        if (handleIndex == 15 && view.getAppType() == 3 && PlatformState.isActive()) {
                            platformEdit = true;
                        }
                        if (!shouldDeferSelection() && !platformEdit) {
                            if (EBeanUtilities.isPopupTrigger(mouseEvent)) {
                                mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(view, quip, 101));
                            }
                        } else {
                            clickPending = true;
                        }
                    }
                }
            } else if (!quip.isSelected() || handleIndex == 15 || hitResult.getHandleType() == 34) {
                if (quip.getObjectType() == 3) {
                    selectObject(quip, true, true);
                }
                if (!quip.isSelected() && handleButtonEvent(mouseEvent, 0)) {
                    return;
                }
            }

            // Any deferred selection event is fired before editing starts, so listeners see the
            // final selection first.
            if (mouseEvent.getClickCount() >= 2 && EBeanUtilities.isLeftButton(mouseEvent) && !mediator.getMarkRubberMode()) {
                selectedObjects = mediator.getSelectedObjects();
                if (clickPending) {
                    clickPending = false;
                    mediator.synchronizeState(selectedObjects);
                    mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiAtLevel(view, selectedObjects, 101));
                }

                if (selectedObjects != null) {
                    //点中的对象
                    ISolidObject[] clickedQuip = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{quip});
                    ISolidObject qp = (clickedQuip == null || clickedQuip.length == 0) ? null : clickedQuip[0];
                    ISolidObject textQuip = hitTestTextObject(quip, mouseEvent.getPoint());
                    SolidContentInterface rAble = quip.getDataByPointer();

                    // Text editing starts when a text object lies under the pointer, or on a
                    // type-13 object with editable content at handle 13 with no flags or
                    // modifiers. The event is then converted to the editor's coordinates.
                    if ((canSelect() && textQuip != null) ||
                            (appContext.getAppMode() != 0 && quip.getObjectType() == 13 && rAble != null &&
                                    rAble.canEdit() && handleIndex == 13
                                    && !ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})
                                    && !isModeActive(mouseEvent.getModifiers()))) {
                        mediator.select(textQuip != null ? textQuip : quip, true, false);
                        if (quip.getObjectType() == 13) {
                            ((AlignParams) view).beginEdit(quip, false);
                        } else {
                            view.beginEdit(textQuip);
                        }
                        SwingUtilities.convertMouseEvent(component, mouseEvent, ((AlignParams) view).getEditor());

                        // Clearing the handle index means the later handle tests in this method no
                        // longer match. The second pass will therefore not start or stop editing
                        // again for this click.
                        handleIndex = -1;
                    } else {
                        if (qp != null && clickedQuip.length == 1 && quip == qp
                                && rAble != null && rAble instanceof TextContent && quip.isEditing()) {
                            TextEditor textEditor = ((TextContent) rAble).getLayer();
                            if (textEditor != null) {
                                textEditor.activate();
                            }
                        } else if (qp != null && qp.getObjectType() == 8) {
                            ((ControlEditor) qp.getDataByPointer()).resetEditor();
                        } else if (mouseEvent.getClickCount() == 2) {
                            this.handleObjectClick(mouseEvent, quip);
                        }
                    }
                    // If the double click left the hit object unselected, the rest of the click is
                    // dropped.
                    if (!quip.isSelected()) {
                        return;
                    }
                }
            } else if (dataTarget != null) {
                // A media target is kept only while its data needs a refresh. Any exception drops
                // it, including the ClassCastException thrown when its data is not MediaObject2.
                try {
                    this.onObjectRelease(dataTarget);
                    if (!((MediaObject2) (dataTarget.getDataByPointer())).needsRefresh) {
                        dataTarget = null;
                    }
                } catch (Exception e) {
                    dataTarget = null;
                }
            }
        } else if (dataTarget != null) {
            try {
                onObjectRelease(dataTarget);
                if (!((MediaObject2) (dataTarget.getDataByPointer())).needsRefresh) {
                    dataTarget = null;
                }
            } catch (Exception e) {
                dataTarget = null;
            }
        }


        ISolidObject secondTimeObj = null;

        // The second pass runs only when the painter mode is unchanged, no modifier is held, and
        // the click is a left click or carries no hyperlink.
        if (formatPainterMode == mediator.getFormatPainterMode()
                && !isModeActive(mouseEvent.getModifiers())
                && (EBeanUtilities.isLeftButton(mouseEvent)
                || quip == null
                || quip.getObjectType() == 3
                || quip.getHyperLinkByPointer() == null)) {
            boolean canSelect = canSelect();
            if (canSelect) {
                secondTimeObj = hitTestEditing(quip, mouseEvent.getPoint(), false);
            }

            if (canSelect && secondTimeObj != null) {
                ISolidObject temp = hitResult.getSecondaryObject();
                // A differing secondary object means an outline was already selected. It is kept
                // when the new hit is a smart art container owned by the clicked group.
                if (temp != null && temp != secondTimeObj) {//说明之前有轮廓选中
                    if (secondTimeObj.isJalsaLioCan() && quip.isGroup() && BarcodeUtils.getGroup(secondTimeObj) == quip) {
                        secondTimeObj = temp;
                    }
                }

                // An empty object that is not a placeholder, footer or date is only selected. That
                // happens only when it differs from the hit and this click did not change the
                // selection of the hit.
                if (!secondTimeObj.hasContent() &&
                        !secondTimeObj.isSlideHolder() && !secondTimeObj.isMasterHolder() &&
                        !ShapeUtil.isNonNumberField(secondTimeObj.getObjectType())) {
                    if (quip != secondTimeObj && !secondTimeObj.hasContent()
                            && (quip != null && quip.getObjectType() == 22 && quip.isSelected()) == previouslySelected
                            && !secondTimeObj.isSelected()) {
                        mediator.select(secondTimeObj, true);
                        mediator.synchronizeState(secondTimeObj);
                    }
                } else {

                    int secondTimeType = 0;

                    // Type-7 content that is not smart art and whose node type is not -2 may start
                    // editing from handle 13.
                    if (secondTimeObj.hasContent() && secondTimeObj.getObjectType() == 7 &&
                            !secondTimeObj.isJalsaLio() && (secondTimeObj.getJalsaLio_NodeType() != -2)) {
                        secondTimeType = 1;
                    }

                    SolidContentInterface rAble = secondTimeObj.getDataByPointer();
                    boolean isOleObj = secondTimeObj.getObjectType() == 3;
                    boolean edit = secondTimeObj.isEditing();
                    boolean ole = false;
                    if (isOleObj && appContext.getAppMode() == 1
                            && view instanceof OleObjectEditor) {
                        if (TextEditUtil.getRunFlags(ShapeLayoutUtil.getPositionOf(((TextView) view).getTextEditor().getContext(), secondTimeObj))
                                == 5764607523034234880L) {
                            ole = true;
                        }
                    }

                    boolean selectedMultiObject = (mediator.getSelectedObjects() != null && mediator.getSelectedObjects().length > 1);
                    boolean selected = (quip != null && quip.getObjectType() == 22 && quip.isSelected());

                    // An object already being edited stops editing on a handle press. The
                    // exceptions are handle 15, a blocked state, and handle 10 on an OLE editor in
                    // app mode 1.
                    if (edit && handleIndex != -1) {//退出编辑状态
                        if ((isOleObj && selectedMultiObject)
                                || (!isOleObj && handleIndex != 15 && !blocked
                                && (handleIndex != 10 || !(view instanceof OleObjectEditor) || appContext.getAppMode() != 1))) {
                            view.stopEdit();
                        }
                    } else if (!edit && (handleIndex == 15 || (handleIndex == 13 && secondTimeType == 1)
                            || (isOleObj && (secondTimeObj == quip || selected == previouslySelected) && (!selectedMultiObject || ole)))
                            && rAble != null && rAble.canEdit()) {
                        // While input is locked, the other selected objects are kept.
                        if (!isInputLocked()) {
                            mediator.deSelectAll(secondTimeObj);
                        }
                        if (!secondTimeObj.isSelected()) {
                            mediator.select(secondTimeObj, true);
                            mediator.synchronizeState(secondTimeObj);
                        }

                        ISolidObject[] qObj = mediator.getSelectedObjects();
                        // A single selected smart art is not treated as a multiple selection.
                        if (qObj != null && qObj.length == 1 && qObj[0].isJalsaLio()) {
                            selectedMultiObject = false;
                        }

                        if (!isOleObj
                                && handleIndex == 15
                                && !selectedMultiObject) {
                            // The editing flag is raised only around beginEdit.
                            EditorHelper.setEditingFlag(true);

                            // The view offset is read before beginEdit. It is read again
                            // afterwards, so the change can be applied to the pointer in app mode
                            // 2.
                            double viewOffX = offset != null ? offset.getX() : 0;
                            double viewOffY = offset != null ? offset.getY() : 0;

                            view.beginEdit(secondTimeObj);

                            //开始编辑后视图可能偏移，按偏移量修正鼠标位置
                            if (appContext.getAppMode() == 2) {
                                double viewOffX1 = offset != null ? offset.getX() : 0;
                                double viewOffY1 = offset != null ? offset.getY() : 0;
                                // Here beginEdit has moved the view, so the event is shifted by
                                // the change in offset. For example, x going from 100.0 to 140.7
                                // moves the point 40 pixels right, because the int cast truncates
                                // the fraction.
                                if (viewOffX != viewOffX1 || viewOffY != viewOffY1) {
                                    mouseEvent.translatePoint((int) (viewOffX1 - viewOffX), (int) (viewOffY1 - viewOffY));
                                }
                            }
                            EditorHelper.setEditingFlag(false);
                            // For an object with content lock 1, the state is only synchronized.
                            // Otherwise the press is forwarded when it falls inside the edit
                            // bounds or the real text size.
                            if (secondTimeObj.getContentLock() != 1) {
                                MouseEvent me = convertMouseEvent(mouseEvent, 0);
                                if (ShapeUtils.getEditBounds(secondTimeObj, scaleX, scaleY, offset).contains(mouseEvent.getX(), mouseEvent.getY())
                                        || (secondTimeObj.getRealTextSize() != null && secondTimeObj.getRealTextSize().contains(mouseEvent.getX(), mouseEvent.getY()))) {

                                    if (appContext.getAppMode() == 1 ||
                                            ((TextEditor) view.getEditor()).getContext().getKind() == 12 ||
                                            secondTimeObj.isPGFreeTable()) {
                                        TextEditor textEditor = ((TextEditor) view.getEditor());

                                        PointerState pState = textEditor.getMarker().getPointerState();
                                        // A press on a text position makes the pointer active.
                                        // Anywhere else it only hovers.
                                        if (textEditor.getHelper().findPosition(me) >= 0) {
                                            pState.setGlobalActive(true);
                                        } else {
                                            pState.setHovering(true);
                                        }
                                    }

                                    // The press is not forwarded during auto scroll, for a PG free
                                    // table while dragging, or for controls of type 10.
                                    if (!autoScroll && view.getEditor() != null
                                            && (!secondTimeObj.isPGFreeTable() || !dragging2) && (secondTimeObj.getObjectType() != 10)) {
                                        view.getEditor().dispatchEvent(me);
                                        // After the press reaches the editor, an active format
                                        // painter ends the edit and applies its format to the
                                        // object.
                                        if (secondTimeObj.isSelected() && secondTimeObj.isEditing() && mediator.getFormatPainterMode() != 0
                                                && appContext.getActionManager().isSelected(288)) {
                                            view.stopEdit(secondTimeObj);
                                            mediator.applyFormat(secondTimeObj);

                                            if (mediator.getFormatPainterMode() == 1 ||
                                                    ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                                                appContext.getActionManager().setSelectedFlag(288, false);//关闭格式刷
                                                mediator.setFormatPainterMode(0);
                                            }
                                        }
                                    }
                                }
                            } else {
                                mediator.synchronizeState(secondTimeObj);
                            }
                            handleIndex = -1;
                        } else {
                            if (isOleObj
                                    && (secondTimeObj.getApplicationType() == 1 || secondTimeObj.getApplicationType() == 2)
                                    && quip.getObjectType() != 22) {
                                EditorHelper.setEditingFlag(true);

                                view.beginEdit(secondTimeObj);

                                EditorHelper.setEditingFlag(false);

                                // The editor is cast to ChartControl, so only OLE objects of
                                // application type 1 or 2 reach here. A consumed press ends the
                                // method before the format painter steps run.
                                MouseEvent me = convertMouseEvent(mouseEvent, 0);
                                ((ChartControl) view.getEditor()).processMouseEvent(me);
                                mediator.synchronizeState(secondTimeObj);
                                handleIndex = -1;
                                if (me.isConsumed()) {
                                    return;
                                }
                            }
                        }
                    }

                    // When the selection changed, the painter is applied to the parent group of a
                    // smart art node. An editable chart handler keeps the painter on.
                    if (appContext.getActionManager().isSelected(288)
                            && mediator.getFormatPainterMode() != 0
                            && ObjectRenderUtil.isInsideFrame(secondTimeObj)
                            && selected != previouslySelected) {
                        ISolidObject parentObject = (ISolidObject) secondTimeObj.getParentObject();
                        if (parentObject.isGroup() && secondTimeObj.getDataByPointer() instanceof JalsaLioData
                                && (!((JalsaLioData) secondTimeObj.getDataByPointer()).isCollapsed() || !secondTimeObj.isSelected())) {
                            mediator.applyFormat(parentObject);
                        }

                        if (mediator.getFormatPainterMode() == 1 ||
                                ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                            if (!(this instanceof ChartShapeMouseHandler) || !((ChartShapeMouseHandler) this).isEditable()) {
                                appContext.getActionManager().setSelectedFlag(288, false);//关闭格式刷
                                mediator.setFormatPainterMode(0);
                            }
                        }
                    }
                }
            }

            // A group hit with no inner object takes the painter format as a whole.
            if (appContext.getActionManager().isSelected(288)
                    && mediator.getFormatPainterMode() != 0
                    && secondTimeObj == null && quip != null
                    && quip.isGroup()) {
                mediator.applyFormat(quip);
                if (mediator.getFormatPainterMode() == 1 ||
                        ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                    if (!(this instanceof ChartShapeMouseHandler) || !((ChartShapeMouseHandler) this).isEditable()) {
                        appContext.getActionManager().setSelectedFlag(288, false);//关闭格式刷
                        mediator.setFormatPainterMode(0);
                    }
                }
            }

            //取消组合中子对象的选中
            if (canSelect && (handleIndex == 10 || handleIndex == 12) &&
                    (quip instanceof GroupShape2)) {
                // Editing stops before the group's direct children are deselected.
                view.stopEdit();
                ISolidObject[] childs = quip.getDirectChild();
                int childCount = childs == null ? 0 : childs.length;
                for (int i = 0; i < childCount; i++) {
                    childs[i].setSelected(view, false);
                }
            }

            ISolidObject dataQp;
            // Data objects with click mode 1 start editing on handle 15, and the converted press
            // is dispatched so the editor receives the click. Any other handle ends editing.
            if (canSelect && (dataQp = hitTestDataEditable(quip, mouseEvent.getPoint())) != null
                    && dataQp.getDataByPointer() != null
                    && dataQp.getDataByPointer().getClickMode() == 1) {
                if (dataQp.isEditing() && handleIndex != 15) {
                    view.stopEdit();
                } else if (!dataQp.isEditing() && handleIndex == 15) {
                    view.beginEdit(dataQp);
                    MouseEvent me = convertPressEvent(mouseEvent, 0);
                    view.getEditor().dispatchEvent(me);
                    handleIndex = -1;
                }
            }

            // Content events go to the primary hit object between the two embedded-object checks.
            dispatchContentEvent(hitResult.getPrimaryObject(), mouseEvent);

            if (canSelect && (dataQp = hitTestEmbedded(quip, mouseEvent.getPoint())) != null
                    && dataQp.getDataByPointer() != null) {
                // Click mode 1 starts editing on handle 15 or 13. Click mode -1 only ends editing.
                if (dataQp.getDataByPointer().getClickMode() == 1) {
                    if (dataQp.isEditing() && handleIndex != 15) {
                        view.stopEdit();
                    } else if (!dataQp.isEditing() && (handleIndex == 15
                            || handleIndex == 13)) {
                        view.beginEdit(dataQp);
                        handleIndex = -1;
                    }

                } else if (dataQp.isEditing()
                        && dataQp.getDataByPointer().getClickMode() == -1) {
                    view.stopEdit();
                }
            }
        } else {
            // With a modifier held or the painter mode changed, editing ends when the hit object,
            // or the group of the edited object, is being edited.
            if (view != null && view.isEditing() && quip != null &&
                    (view.getEditObject().equals(quip)
                            || (view.getEditObject().getGroup() != null &&
                            view.getEditObject().getGroup().equals(quip)))) {
                view.stopEdit();
            }
        }
        // The painter flag is cleared once its mode is already 0 outside editing. It is also
        // cleared while pending chart work exists during editing.
        if ((appContext.getActionManager().isSelected(288) && mediator.getFormatPainterMode() == 0
                && quip != null && quip.getLayoutType() != 6 &&
                !view.isEditing()) || (ChartUtils.getPendingCount() > 0 && view.isEditing())) {
            appContext.getActionManager().setSelectedFlag(288, false);//关闭格式刷
        }
    }

	/**
	 * Multiple obj selection.
	 */
	protected boolean handleMultiSelection()
	{
		// Expects a non-null array. Returns true whenever more than one object is selected.
		ISolidObject[] dataObject = mediator.getSelectedObjects();
		int length = dataObject.length;
		if(length > 1)
		{
			boolean isShape = true;
			for(int i = 0; i<length; i++)
			{
	            if(dataObject[i].getObjectType() != 8)
	            {
	            	isShape = false;
	               break;
	            }
	        }
			// Action 343 runs only when every selected object is type 8. Any other mix opens the
			// auto shape format.
			if(isShape == false)
				mediator.formatAutoShape();
			else
				appContext.getActionManager().fire(343);
			return true;
		}
		return false;
	}

	/**
	 * Single obj selection.
	 */
	protected void handleSingleClick(MouseEvent ev, ISolidObject object) {
		ISolidObject dataObject = object;
		// Handle type 12 is ignored except on type 2 objects.
		int handleType = hitResult.getHandleType();
		if(handleType == 12 && object.getObjectType() != 2)
			return;
		// A group with exactly one selected piece uses that piece for the link and type 17 checks.
		// The other branches still test the group itself.
		if(object.isGroup()){
			ISolidObject[] pieces = ((GroupShape2) object).getSelectedObjects();
			if(pieces!=null && pieces.length==1)
			dataObject = pieces[0];
		}
		if (dataObject.getLinkRow() == 79 || dataObject.isLinkChartType()) {
			DoorData activeSheet = mediator.getActiveCellSheet();
			// A linked chart is activated only when it is on the active sheet. Otherwise the click
			// does nothing.
			if(activeSheet!=null && activeSheet==dataObject.getCellObjectSheet()){
				activeSheet.getBinder().getChartController().activateChart(activeSheet.size(), dataObject);
				ev.consume();
			}
		}
		//non chart--

		else {
			int objType = object.getObjectType();
			if (objType == 2) {
				if (canDrag())
					return;
				JalsaLioEditAction.editJalsaLio(mediator);

			} else if (objType == 16){
			 	if(canDrag())
			         return;
			 	mediator.showVerifySealDialog();
			}
			else if (dataObject.getObjectType() == 17) {
				if(UIConstants.OS == 1)
					return;

				if (canDrag())
					return;
				// OLE handling is skipped while oleState is -1.
				if (appContext.getOleManager().oleState != -1) {

					OleObject ole = (OleObject) dataObject.getDataByPointer();
					if (ole.getPicFilePath() != null && !ole.isOleRunning()) {
						// The OLE edit runs on its own thread so the event thread is not blocked.
						Thread th = new Thread(new EditOle(view, dataObject));
						th.start();
					}
					else {

						if (ole.isOleRunning()) {
							ole.opOleObject(4); //close the opened OLE
						}
					}
				}
			}
			else if (objType == 27) {
				if (canDrag())
					return;

				selectedObjects = mediator.getSelectedObjects();
				int handle =  hitResult.getHandleType();
			    // Handles 31 to 34 open formula editing, and only with a single selection. Handle
			    // 34 falls back to the format dialog when the selection editor returns false.
			    boolean isFormula = handle == 31 || handle == 32 || handle == 33 || handle == 34;
				if(selectedObjects.length==1 && isFormula ) {
				    if (handle == 34) {
				    	if(!FormulaDialogs.openSelectionEditor(mediator, (CoordinateSystem)object))
				    		mediator.formatAutoShape();
				    } else
						FormulaDialogs.showFormulaDialog(mediator, (CoordinateSystem)object);
				} else {
					mediator.formatAutoShape();
				}
			} else if (objType == 24) {
				if (canDrag())
					return;
				selectedObjects = mediator.getSelectedObjects();
				if(selectedObjects.length==1){
					// A tag type below 1 opens the bar code format. Anything else opens the QR
					// code format.
					if(((BarcodeData)object.getDataByPointer()).getTagType() < 1){
						mediator.formatBarCode(object);
					} else {
						mediator.formatQrCode(object);
					}
				} else {
					mediator.formatAutoShape();
				}
			}
			else if (objType == 35 && appContext.getMacroSettings().isMacroEnabled()) {
				MacroEditorSupport.getInstance(appContext).initialize(appContext);

				final MainFrame pgFrame = MacroEditorSupport.getEditorFrame();

				// Restores an iconified editor frame before showing it.
				if (pgFrame.getState() == Frame.ICONIFIED)
					pgFrame.setState(Frame.NORMAL);
				pgFrame.show();
				pgFrame.activate();

				final MacroController macroController = app.desktop.AppContext2.getController();
				final MacroTreeNode node= macroController.findNode(macroController.getRootNode(),
						object.getCellObjectSheet().getSheetName());

				// A sheet with no macro module node gives no further action.
				if(node == null )return;

				final MacroObjectBean macroBean = (MacroObjectBean)node.getUserObject();

				FrameLayout.selectModule(macroBean.getModule());
				if (macroBean.getModule() != null && macroBean.getModule().getDocument() != null) {
					// A new undo manager is installed on each click.
					UndoRedoManager undoManager = new UndoRedoManager();
					app.desktop.AppContext2.registerUndo(macroBean.getModule(),undoManager);
					macroBean.getModule().getDocument().addUndoableEditListener(undoManager);
					macroBean.getModule().getDocument().putProperty("undo-manager",undoManager);

					// Opens the procedure named after the object, for example "Button1_Click".
					macroController.openProcedure(macroBean, object.getName()+"_Click");
				}
			}
			else if (object.getDataByPointer()!=null
					&& object.getDataByPointer().getClickMode()==2) {
				view.beginEdit(object);
			}
			else {
				if (object.getDataByPointer()!=null
						&& (object.getDataByPointer().getClickMode()==2 || clickEditable)) {
					view.beginEdit(object);
				}

			 	// Stops when editJalsaLio reports that it handled the click.
			 	if(JalsaLioEditAction.editJalsaLio(mediator)){
			 		return;
			 	}
				ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{object});
				if(view.getMediator().yutongPlay(selectedChildren))
					return;
				// With flag 0x400 set, a selected type 18 child stops the click here.
				if(selectedChildren != null
						&& (appContext.flags & 0x400) != 0) {
					for(int i = 0, size = selectedChildren.length; i < size; i++)
						if(selectedChildren[i] != null
								&& selectedChildren[i].getObjectType() == 18) {
							return;
						}
				}

				// several selected objects: no editing while one of them is a table with content or an edited placeholder
				if(selectedChildren != null && selectedChildren.length > 1){
					for(ISolidObject dtaObj : selectedChildren){
						if(dtaObj.isPGFreeTable() && dtaObj.hasContent()){
							return;
						}
						if(PlaceHolderUtil.isValidPlaceHolder(dtaObj.getPlaceHolderType()) && dtaObj.isEditing()){
							return;
						}
					}
				}

				mediator.formatAutoShape();
			}
		}
	}

    protected void onHover(Point point) {
    }

    /**
     * 数据改变时的回调
     **/
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("data") && dataTarget != null) {
            onObjectRelease(dataTarget);
        }
    }

    /**
     * Has two modes. While action 288 is checked and the format painter mode is non-zero, the
     * click adds the object to the selection and applies the stored format. Otherwise the painter
     * mode is reset to 0 and a normal selection is made.
     */
    protected void selectObject(ISolidObject object, boolean multi, boolean toggle) {
        IShapeMediator mediator = this.mediator;
        if (appContext.getActionManager().isSelected(288) && mediator.getFormatPainterMode() != 0) {
            mediator.select(object, true, toggle);
            if (mediator.getAppType() == 2) {
                app.imagecache.DocumentModel model = (app.imagecache.DocumentModel) mediator.getModel();
                SlideEditorPanel panel = model.getViewport();
                int mode = model.getViewMode();
                // For app type 2, view type 0 switches the panel to mode 2, and view type 5
                // re-applies mode 5.
                if (mode == 0) {
                    panel.setModeZoom(2);
                } else if (mode == 5) {
                    panel.setModeZoom(5);
                }
            }

            // Groups are selected but receive no format.
            if (!object.isGroup()) {
                mediator.applyFormat(object);
                // Painter mode 1, or a flagged hit object, turns the painter off after this single
                // use, unless a chart handler holds the format lock.
                if (mediator.getFormatPainterMode() == 1 || ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{hitObject})) {
                    if (this instanceof ChartShapeMouseHandler && ((ChartShapeMouseHandler) this).isFormatLocked()) {
                        return;
                    }
                    appContext.getActionManager().setSelectedFlag(288, false);
                    mediator.setFormatPainterMode(0);
                }
                return;
            } else {
                return;
            }
        } else {
            mediator.setFormatPainterMode(0);
            // In this path select() is not called. The object is marked selected only when handles
            // can be shown.
            if (!isNotToolMode() && multi && object.getContentLock() != 1 && !suppressSelect) {
                mediator.deSelectAll(object);
                if (canShowHandles()) {
                    object.setSelected(view, true);
                }

                return;
            } else {
                // suppressSelect stays set until a call reaches this branch, and this branch
                // always clears it.
                suppressSelect = false;
                mediator.select(object, multi, toggle);
                return;
            }
        }
    }

    /**
     * Sets scaleX, scaleY and viewOffset before context.init, which uses them. scaleY is derived as
     * scaleX / WHScale; for example, a view scale of 1.5 with a WHScale of 1.2 gives 1.25.
     */
    private void prepareHitTest(MouseEvent event, boolean refresh) {
        scaleX = view.getViewScale();
        scaleY = scaleX / view.getWHScale();
        this.viewOffset =
                view.getViewLocation();
        context.init(mediator.getModel(), view, scaleX, scaleY, viewOffset, false);
        activeShape =
                context.createShape(appContext, handleIndices, event, ObjectRenderUtil.hasFlag1(appContext), componentInput);
    }

    protected void handleDrag(MouseEvent event) {
        context.drag(event, componentInput);
    }

    /**
     * Completes an insert as a mouse release would. When the context has no target yet, it is
     * initialised from the last computed scale and offset. Tool mode is set to -9 afterwards.
     */
    public void handleMouseEvent(MouseEvent event) {
        {
            if (context.getTarget() == null) {
                context.init(mediator.getModel(), view, scaleX, scaleY, viewOffset, copying);
            }
            context.release(this, event, hitResult, componentInput);
            appContext.setToolMode(-9);
        }
    }

    protected void updateSelection(boolean enable) {
        // A connector gets the Shift constraint only when no connection target lies under the last
        // mouse point. Handle 2 is passed to the target search as the rotate flag.
        if (this.hitObject != null && ObjectRenderUtil.isConnectorType(this.hitObject.getShapeType(), false)) {
            ConnectorShape edge = (ConnectorShape) this.hitObject.getShapeByPointer();
            boolean rotate = this.handleIndex == 2;
            if (CellStyle.findConnectionTarget(this.mediator.getModel(), this.view, this.scaleX, this.scaleY, this.viewOffset, this.lastMousePoint, this.hitObject, edge, rotate) == null) {
                context.applyShift(enable, this.lastMousePoint, this.hitObject, this.selectedObjects, this.componentInput);
            }
        } else {
            context.applyShift(enable, this.lastMousePoint, this.dragObject, this.originalObjects, this.componentInput);
        }

    }

    /**
     * Re-runs the hit test only when the value changes, so repeated key events do nothing extra.
     */
    void setShiftHeld(boolean value) {
        if (resizing != value) {
            resizing = value;
            hitTestObjects(originalObjects, lastMousePoint, false);
        }
    }

    protected void updateInsertion(boolean enable) {
        context.applyCtrl(enable, lastMousePoint, dragObject, originalObjects, componentInput);
    }

    public byte getModifierMode() {
        return clickFlags;
    }

    /**
     * The flag is static, so it is shared by every handler. finishEditing clears it, and Enter
     * synthesises a release only while it is set.
     */
    public static boolean getKeyEnterPending() {
        return debugFlag;
    }

    public static void setKeyEnterPending(boolean keyEnterPending) {
        ShapeMouseHandler.debugFlag = keyEnterPending;
    }

    /**
     * 键盘事件
     * Ctrl、Shift 改变拖动方式，Esc、Enter 结束当前操作
     */
    @Override
    public void keyPressed(KeyEvent event) {
        // Keys are ignored entirely while the pressed object is in reverse colour.
        if (getPressedObject() != null && getPressedObject().isReverseColor())
            return;
        shiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        ISolidObject[] selection = mediator.getSelectedObjects();

        // A selected chart gets the key first, and handling stops only if its editor consumes the
        // event. A non-null selection is assumed to hold at least one element.
        if (selection != null && selection[0].getDataByPointer() instanceof ChartObject) {
            ChartObject chartData = (ChartObject) selection[0].getDataByPointer();

            chartData.getChartEditor().processKeyEvent(event);
            if (event.isConsumed()) {
                return;
            }
        }

        if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            EditorHelper.getDrawingService().hideIfType(6);
            EditorHelper.getDrawingService().hideIfType(11);
            // Copy mode is enabled only when clickFlags is exactly 1 and the key is not Ctrl
            // itself.
            if ((clickFlags & 0x1) != 0 && event.getKeyCode() != KeyEvent.VK_CONTROL && (activeShape == null || (!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(view))) && clickFlags == 1) {
                copyMode = true;
                return;
            }

            if (appContext.getActionManager().isSelected(288)) {
                copyMode = true;
                return;
            }

            if (!(!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(view)) || hitResult.getObject() == null || hitResult.getObject().getObjectType() == 21 || copyMode || hitResult.getHandleType() != 14 && hitResult.getHandleType() != 13 && hitResult.getHandleType() != 15 || view.getAppType() == 2 && view.isPictureClip()) {
                // ctrlCopy makes sure updateInsertion(true) runs once per Ctrl press. keyReleased
                // clears it and calls updateInsertion(false).
                if (!dragStarted || ctrlCopy) {
                    // In line edit, Ctrl switches handle 22 to 24 and refreshes the cursor;
                    // keyReleased switches it back.
                    if (!ctrlCopy && view.isLineEdit() && hitResult.getHandleType() == 22) {
                        ctrlCopy = true;
                        hitResult.setHandleType(24);
                        view.setCursor(hitResult.getCursor(mediator, true, false));
                    } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) && activeShape != null && !ctrlCopy) {
                        ctrlCopy = true;
                        updateInsertion(true);
                    }
                } else {
                    ctrlCopy = true;
                    updateInsertion(true);
                }
            } else {
                if (component != null && component instanceof TextEditor) {
                    int cellAlignment = EditorHelper.getCellAlignment(((TextEditor) component).getDocument());
                    // Cell alignments 4 and 6 leave Ctrl without effect.
                    if (cellAlignment == 4 || cellAlignment == 6) {
                        return;
                    }
                }

                copyMode = true;
                view.setCursor(ShapeCursor.getTextCursor());
                if (!hitResult.isDragging() && originalObjects != null) {
                    ctrlCopy = true;
                    if (active) {
                        rubberBandObjects(originalObjects);
                    }
                }
            }
        } else if ((event.getModifiers() & InputEvent.SHIFT_MASK) != 0 || appContext.isShiftLocked() && (shiftDown)) {
            if (dragStarted && !resizing) {
                resizing = true;
                updateSelection(true);
            } else if (((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) && activeShape != null) && !resizing && active) {
                resizing = true;
                updateSelection(true);
            } else if (copying && !resizing) {
                setShiftHeld(true);
            }
        }

        // Escape always ends the operation, and Enter ends it only while an insert is pending.
        // Other keys fall through to the Backspace and Enter handling.
        if (event.getKeyCode() != KeyEvent.VK_ESCAPE && (event.getKeyCode() != KeyEvent.VK_ENTER || !isPendingInsert())) {
            if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                if (!appContext.insertMode && (ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) && mediator.removeAutoCanvas()) {
                    event.consume();
                }
            } else if (active && event.getKeyCode() == KeyEvent.VK_ENTER && getKeyEnterPending()) {
                // handleIndices[1] holds the shape type being inserted. Texture shape types are
                // not completed by Enter.
                if (activeShape != null && !ShapeTypes.isTextureShapeType(handleIndices[1])) {
                    if (activeShape.getType() == 202) {
                        globalFlag = true;
                    }

                    if (component != null && component instanceof TextEditor) {
                        TextEditor editor = (TextEditor) component;
                        if (editor.isComposing()) {
                            editor.setComposing(false);
                        }
                    }

                    // The synthetic release uses lastMousePoint, so that point must be set
                    // whenever Enter is pending.
                    this.handleMouseEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, event.getWhen(), event.getModifiers(), lastMousePoint.x, lastMousePoint.y, 1, false));
                }
            }
        } else {
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                boolean consumed = false;
                // An enclosing ShapeEditor may handle Escape itself. finishEditing runs only when
                // it did not.
                if (event.getSource() instanceof TextEditor) {
                    TextEditor editor = (TextEditor) event.getSource();
                    Container parent = editor.getParent();
                    if (parent instanceof ShapeEditor) {
                        consumed = ((ShapeEditor) parent).handleEscape();
                    }
                }

                if (!consumed) {
                    finishEditing(event);
                }
                return;
            }

            // Enter with a pending insert finishes only outside line edit, or while copying.
            if (!view.isLineEdit() || copying) {
                finishEditing(event);
            }
        }
    }

    /**
     * Ends the current insert, drag or mark operation. The event may be null for a call made
     * outside key handling. Stopping the auto-scroll timer comes before the lockedObject check, so
     * a locked object still stops scrolling but skips the rest of the cleanup.
     */
    public void finishEditing(KeyEvent event) {
        if (finishSuppressed) {
            return;
        }

        refreshParentPanels();
        timerActive = false;
        if (autoScrollTimer != null) {
            autoScrollTimer.stop();
            autoScrollTimer = null;
            hitResult.setHandleType(-1);
        }

        if (lockedObject != null) {
            return;
        }
        ObjectRenderUtil.setAssistMode(false);
        AbsorbPointTool.setEditTarget(false, null, null, false);
        AbsorbPointTool.hitPointCoords = null;
        // Outside the editable modes, the key is consumed only when endDrag reports that a drag
        // was actually cancelled.
        if (!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(view)) {
            if (endDrag() && event != null) {
                event.consume();
            }
        } else {
            if (event == null && activeShape == null) {
                return;
            } else {
                if (event != null) {
                    event.consume();
                }

                updateComponentTransform();
                setKeyEnterPending(false);
                JalsaLioShape jalsaLio = context.getJalsaLio();
                // The JalsaLio value is read before context.clear() so it is still there when
                // pickTarget receives it below.
                context.clear();
                if (activeShape != null && appContext.insertMode) {
                    // For curve inserts, handleIndices[2] selects how the curve is closed. Kind 3
                    // needs at least two points, or the auto canvas is removed. Kind 4 is dropped
                    // only when it has fewer than two points and the mouse is not pressed;
                    // otherwise a final point is inserted at pressPoint.
                    if (ObjectRenderUtil.isCurveShape(handleIndices[1]) && (handleIndices[2] >= 3 && handleIndices[2] <= 4)) {
                        if (handleIndices[2] == 3) {
                            if (((CurveLine) activeShape).getSize() >= 2) {
                                this.pickTarget(activeShape, ShapeUtils.modelToView(((CurveLine) activeShape).getPoint(((CurveLine) activeShape).getSize() - 1, 0), scaleX, scaleY, viewOffset), true, event != null ? EditContext.isToggle(event.getModifiers()) : false, jalsaLio);
                            } else {
                                mediator.removeAutoCanvas();
                            }
                        } else {
                            CurveLine curve = (CurveLine) activeShape;
                            if (curve.getSize() < 2 && !pressed) {
                                mediator.removeAutoCanvas();
                            } else {
                                Point2D point = (Point2D) pressPoint.clone();
                                if (curve.getSize() < 2) {
                                    point.setLocation(pressPoint.getX(), pressPoint.getY());
                                }

                                if (point != null) {
                                    this.activeShape.insert((float) point.getX(), (float) point.getY(), (float) point.getX(), (float) point.getY(), scaleX, scaleY, viewOffset, 4);
                                    this.pickTarget(curve, ShapeUtils.modelToView(point, scaleX, scaleY, viewOffset), true, event != null ? EditContext.isToggle(event.getModifiers()) : false, jalsaLio);
                                }
                            }
                        }
                    }

                    drawShapes(null);
                    this.view.getComponent().repaint();
                } else {
                    if (!view.isInkMark() && !mediator.getMarkRubberMode()) {
                        componentInput.finishInsert(appContext);
                    } else {
                        drawShapes(null);
                    }

                    if (!appContext.insertMode) {
                        // When removeAutoCanvas reports success, the method returns here. That
                        // skips the toolbar reset, the componentInput reset and resetState2.
                        if (mediator.removeAutoCanvas()) {
                            return;
                        }

                        view.getMediator().getMainControl().getSelectionState().resetButton();
                    }
                }

                if (componentInput != null) {
                    componentInput.setActive(false);
                    componentInput.setState(0);
                    componentInput.setIndex(-1);
                }

                resetState2();
            }
        }


        if (view.isInkMark() || mediator.getMarkRubberMode()) {
            mediator.endMark();
            // Read before setToolMode(0), so the repaint below depends on the mode in effect when
            // finishing began.
            boolean preFlag = ObjectRenderUtil.hasFlag1(appContext);
            appContext.setToolMode(0);
            // The selection is read before deSelectAll, and the caret is then placed at the first
            // selected object's offset.
            ISolidObject[] selectedObject = mediator.getSelectedObjects();
            mediator.deSelectAll();
            ISolidObject markerObj;
            if (view.getComponent() instanceof TextEditor && selectedObject != null) {
                TextEditor oText = (TextEditor) view.getComponent();
                DocumentModel model = oText.getDocument();
                if (model != null) {
                    oText.getCaret().setVisibleFlag(true);
                    markerObj = selectedObject[0];
                    long textId = BorderUtil.getObjectOffset(model, markerObj);
                    oText.getCaret().setPosition(EditorHelper.getTextService().createPosition(model, textId));
                    oText.refresh();
                } else {
                    oText.refresh();
                }
            }

            if (event != null) {
                event.consume();
            }

            if (preFlag) {
                view.getComponent().repaint();
            }
        }

        if (view.getMediator().getYutongMode() > -1 && event != null) {
            view.getMediator().setYutongMode(-1);
            appContext.clearToolState();
        }

        // A finish with no event and no insert mode stops here. Tool state, toolbar buttons and
        // the cursor are left as they are.
        if (event == null && !appContext.insertMode) {
            return;
        }

        appContext.clearToolState();
        appContext.refreshLayout();
        appContext.insertMode = false;
        if (view.getAppType() == 0 && mediator.getSelectedObjects() == null) {
            view.processEscAction();
        }

        TextEditor oText;
        if (view.getAppType() == 1 && appContext.getActionManager().isEnabled3(288) && appContext.getActionManager().isSelected(288)) {
            oText = view.getMediator().getWord();
            if (oText != null) {
                oText.getMarker().setMode(0);
                if (EditorHelper.isInputAllowed(oText)) {
                    ActionLogger.record(oText);
                }
            }
        }
        if (view.getAppType() == 2 && appContext.getActionManager().isSelected(321) && StyleDefaults.isSticky()) {
            oText = view.getMediator().getWord();
            if (oText != null) {
                oText.getMarker().setStickyStyle(false);
                oText.requestFocus();
                if (EditorHelper.isInputAllowed(oText)) {
                    ActionLogger.record(oText);
                }
            } else {
                StyleDefaults.applySticky(appContext, false);
            }
        }

        if (event != null && view.isNeedInsertLink()) {
            view.setNeedInsertLink(false);
            if (view.isEditing()) {
                event.consume();
                if (view.getComponent() instanceof TextEditor) {
                    oText = (TextEditor) view.getComponent();
                    oText.requestFocus();
                    oText.setLinkMode(false);
                }
            }
        }
        if (event != null) {
            view.setCursor(hitResult.getCursor(mediator, false, false));
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Computed before any flag below changes. It is true only when a Ctrl copy was active and
        // Ctrl is no longer held in this event.
        boolean pendingInsertRelease = ctrlCopy && ((event.getModifiers() & InputEvent.CTRL_MASK) == 0);
        shiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        if (copyMode) {
            if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0 || (event.getKeyCode() & 0x11) != 0 || appContext.isShiftLocked() && copyMode) {
                copyMode = false;
                view.setCursor(hitResult.getCursor(mediator, false, false));
            }

            ISolidObject hitObject = hitResult.getObject();
            if (hitObject != null && hitObject.getObjectType() == 3) {
                view.setCursor(hitResult.getCursor(mediator, false, false));
            }
        }

        // Reverses the 22 to 24 handle swap made in keyPressed for line edits, so the cursor
        // returns to its non-Ctrl form.
        if (pendingInsertRelease && view.isLineEdit() && hitResult.getHandleType() == 24) {
            hitResult.setHandleType(22);
            view.setCursor(hitResult.getCursor(mediator, true, false));
            ctrlCopy = false;
        }

        if (dragStarted && (pendingInsertRelease)) {
            ctrlCopy = false;
            updateInsertion(false);
            event.consume();
        } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) && activeShape != null && ctrlCopy) {
            ctrlCopy = false;
            updateInsertion(false);
        }

        if (dragStarted && resizing) {
            resizing = false;
            updateSelection(false);
        } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(view)) && activeShape != null && (pendingInsertRelease)) {
            resizing = false;
            updateSelection(false);
            event.consume();
        } else if (copying && resizing) {
            setShiftHeld(false);
        }

        // Arrow-key moves of a single chart object refresh the chart view.
        boolean frefreshChart = event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT;
        ISolidObject[] newSelectedObjects = view.getMediator().getSelectedObjects();
        if (frefreshChart && newSelectedObjects != null && newSelectedObjects.length == 1 && newSelectedObjects[0].getObjectType() == 3 && newSelectedObjects[0].getDataByPointer() instanceof ChartObject) {
            ChartAccess.updateChartView(appContext, true, false, -1, true);
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Ends the drag and redraws the shapes.
     */
    public boolean endDrag() {
        return this.endDragOperation(true);
    }

    /**
     * 恢复鼠标按下和拖动时改变的状态变量
     */
    public boolean endDragOperation(boolean discardChanges) {
        if (componentInput != null) {
            componentInput.setActive(false);
        }
        view.setDndDragging(false);
        view.setDragState(false);

        cancleDrag();
        fireObjectsStateChange(selectedObjects, false);

        if (SnapGuide.getInstance() != null) {
            SnapGuide.getInstance().release();
        }
        if (handleIndex == -1 && !dragLocked) {
            return false;
        } else {
            if (dragGroup != null) {
                dragGroup.undo();
                dragGroup.release();
                dragGroup = null;
            }

            // Handle 10 keeps its own undo path through getMovedObjects, and also clears the
            // rotation angle and the alignment helper.
            if (handleIndex == 10) {
                ISolidObject[] objects = CellStyle.getMovedObjects(selectedObjects);
                CellStyle.undoAction(ObjectArrays.toList(originalObjects), ObjectArrays.toList(objects));

                if (this.alignmentHelper != null) {
                    this.alignmentHelper.setTargets(null, 1.0D, 1.0D);
                }

                this.rotateAngle = 0.0F;
                EBeanUtilities.setCursor(this.view.getComponent(), null, 3);
            } else {
                CellStyle.undoAction(ObjectArrays.toList(originalObjects), ObjectArrays.toList(selectedObjects));
            }

            // Handles at 100 and above with a move region own a temporary dragObject, which is
            // disposed here. Handles 0 to 9 restore the previous selection instead.
            if (this.handleIndex >= 100 && this.moveRegion != null) {
                this.anchorPoint = null;
                this.moveRegion = null;
                this.cursorRenderer = null;
                this.dragObject.dispose(true);
            } else if (this.handleIndex >= 0 && this.handleIndex <= 9 && this.selectedObjects != null) {
                this.context.restoreSelection(this.mediator, this.selectedObjects);
            }

            this.dragObject = null;
            this.updateComponentTransform();
            this.view.setDndDragging(false);
            if (discardChanges) {
                this.drawShapes(null);
            }

            this.resetState();
            if (this.lastMousePoint != null) {
                // The hit result is recomputed at the last mouse point so the cursor set below
                // matches what is now under the pointer.
                this.hitResult = this.hitTest(this.lastMousePoint);
            }

            if (this.view != null && this.view.getAppType() == 2 && this.selectedObjects != null) {
                ShapeView aMediator = this.view;
                ISolidObject[] holders = this.selectedObjects;
                if (aMediator != null && holders != null && holders.length == 1 && holders[0] != null && holders[0].getObjectType() == 3) {
                    if (holders[0].isSelected() && (!holders[0].isEditing() || this.view.getEditObject() != null)) {
                        this.view.beginEdit(holders[0]);
                    }

                    ChartMenuRegistry instance = ChartMenuRegistry.getInstance(this.appContext);
                    instance.handleEvent(0, holders[0]);
                }
            }
            view.getComponent().setCursor(hitResult.getCursor(mediator, false, false));

            // 结束未完成的曲线绘制
            if (this.activeRenderer != null) {
                // An unfinished curve is completed before its renderer is finished and released.
                if (this.hitObject != null && ObjectRenderUtil.isCurveShape(this.hitObject.getShapeType())) {
                    ((CurveLine) this.hitObject.getShapeByPointer()).finishEditing(this.view.getMediator(), null);
                }

                this.activeRenderer.finish();
                this.activeRenderer = null;
            }


            return true;
        }
    }

    public MouseEvent convertMouseEvent(MouseEvent event, int eventType) {
        return SwingUtilities.convertMouseEvent(component, event, view.getEditor());
    }

    /**
     * Returns null for event types other than 0 and 2, so callers must check the result.
     */
    public MouseEvent convertPressEvent(MouseEvent event, int eventType) {
        MouseEvent converted = null;
        if (eventType == 0 || eventType == 2) {
            converted = SwingUtilities.convertMouseEvent(component, event, view.getEditor());
        }

        return converted;
    }

    public void handleMouseMove(MouseEvent event, int eventType) {

    }

    /**
     * True when nothing is hit. Otherwise it is true only for an object of type 21 at handle 13
     * that has no parent.
     */
    protected boolean isParentlessDrag() {
        if (hitObject == null) {
            return true;
        } else {
            return hitObject.getObjectType() == 21 && handleIndex == 13 && hitObject.getParentObject() == null;
        }
    }

    /**
     * Runs one step of rubber-band selection. Type 0 handles the press and records the start
     * point, type 1 moves the end point and redraws the outline, and type 2 selects the enclosed
     * objects and resets state. Any other type only clears the input mode and index.
     */
    private void dispatchMouse(final MouseEvent e, int type) {
        // The input mode and index are cleared before the switch, so they are reset even on the
        // early returns below.
        componentInput.setMode(0);
        componentInput.setIndex(-1);

        switch (type) {
            case 0:
                // While edit mode is active, the press is handed to a command and nothing else
                // runs. No outline start point is recorded.
                if (EditModeChecker.isEditModeActive()) {
                    this.appContext.getCommands().executeCommand(386);
                    return;
                }
                if (!this.isModeActive(e.getModifiers())) {
                    ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
                    // A press on an absorb point of a single selected object shows the cross
                    // cursor and ends here. The selection is kept and no rubber band starts.
                    if (selectedObjects != null && selectedObjects.length == 1) {
                        AbsorbPointTool.selectAbsorbPointAt(this.mediator, selectedObjects[0], selectedObjects[0].getAbsorbPointsXY(), e.getPoint(), this.scaleX, this.scaleY, this.offset);
                        if (AbsorbPointTool.hasSelection()) {
                            this.view.setCursor(ShapeCursor.getCrossCursor(true));
                            return;
                        }
                    }

                    if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                        boolean needStop = true;
                        TextEditor contentEditor = this.mediator.getWord();
                        // Editing is not stopped when the caret's absolute offset classifies as 5.
                        // Any other offset, or no text editor, stops editing.
                        if (contentEditor != null && SelectionUtil.classifyOffset(BorderUtil.toAbsoluteOffset(contentEditor.getCaretPosition(), this.hitObject)) == 5) {
                            needStop = false;
                        }

                        if (needStop) {
                            this.view.stopEdit();
                        }
                        // Selects exactly one position at the caret, from position to position +
                        // 1. This happens only in edit state 1, for layout type 6, with no
                        // selection target, and when the button event was not consumed.
                        if (this.appContext.getEditState() == 1 && this.hitObject.getLayoutType() == 6 && this.appContext.getSelectionInfo().target == null && !this.handleButtonEvent(e, 0)) {
                            contentEditor = ((TextView) this.view).getTextEditor();
                            long position = BorderUtil.toAbsoluteOffset(contentEditor.getCaretPosition(), this.hitObject);
                            contentEditor.getCaret().setStart(position);
                            contentEditor.getCaret().setEnd(position + 1L);
                        }

                        if (BarcodeUtils.isBarcodeObject(this.view, this.hitObject)) {
                            // The selection array is replaced only when it is null or its first
                            // entry is not the hit object. Otherwise the existing array is kept as
                            // it is.
                            if (this.selectedObjects == null || this.selectedObjects[0] != this.hitObject) {
                                this.selectedObjects = new ISolidObject[1];
                                this.selectedObjects[0] = this.hitObject;
                            }

                            this.view.setLineEdit(false);
                            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, this.hitObject, 101));
                            this.mediator.synchronizeState(this.selectedObjects);
                        }
                        if ((this.appContext.getFlags() & 2) != 0) {
                            this.appContext.setPendingAction(-3);
                            this.appContext.getCommands().setState(353, false);
                        }
                        // A multi-click returns before handleMouseMove, so a double click never
                        // starts a rubber band.
                        if (e.getClickCount() > 1) {
                            return;
                        }
                    } else {
                        ControlFocusUtil.releaseFocus(this.appContext);
                        // A chart mediator is deselected without its default behaviour, and its
                        // state is synchronised to null explicitly. Other mediators use plain
                        // deSelectAll().
                        if (this.mediator instanceof ChartMediator) {
                            this.mediator.deSelectAll(false);
                            this.mediator.synchronizeState((ISolidObject) null);
                        } else {
                            this.mediator.deSelectAll();
                        }
                        this.selectedObjects = null;
                    }
                }

                this.handleMouseMove(e, 0);
                // When armed or ink marking, the press stops here and no outline start point is
                // set.
                if (this.armed || this.inkMarking) {
                    break;
                }
                if (ShapeUtils.canBeginDrawing(this.appContext, this.hitObject, this.handleIndex) && EBeanUtilities.isLeftButton(e)) {
                /*
                   标记下是否开始画图,记录起始点.
                 */
                    if (!this.clickEditable) {
                        this.dragStarted = true;
                    }

                    // The outline shape is created lazily in every case. A drag or release can
                    // arrive after a press that returned early and never created it.
                    if (this.baseShape == null) {
                        this.baseShape = ShapeFactory.createTextBoxShape(1);
                    }

                    // Points come from a pool and must be returned with recyclePoint. The point
                    // that comes back from transformPoint is the one recycled.
                    Point2D point = ShapeUtils.obtainPoint();
                    point.setLocation(e.getX(), e.getY());
                    point = ShapeUtils.toModelPoint(point, this.scaleX, this.scaleY, this.offset);

                    this.baseShape.setStartPoint((float) point.getX(), (float) point.getY());
                    ShapeUtils.recyclePoint(point);
                }
                break;
            case 1:
                Point2D point2D = ShapeUtils.obtainPoint();
                point2D.setLocation(e.getX(), e.getY());
                // The barcode shape is updated with the raw event coordinates. This must happen
                // before point2D is replaced by the transformed point.
                if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                    BarcodeUtils.updateBarcodeShape((JalsaLioShape) this.hitObject, point2D, this.scaleX, this.scaleY, this.offset);
                }

                if (this.baseShape == null) {
                    this.baseShape = ShapeFactory.createTextBoxShape(1);
                }

                point2D = ShapeUtils.toModelPoint(point2D, this.scaleX, this.scaleY, this.offset);
                this.baseShape.setEndPoint((float) point2D.getX(), (float) point2D.getY());
                Shape shape = this.baseShape.getShape();
                // The outline is built in transformed coordinates and converted back with the same
                // scale and offset before it is drawn.
                shape = ObjectRenderUtil.transformShape(shape, this.scaleX, this.scaleY, this.offset);

                // For handle type 60 the feedback is a straight line from the anchor to the mouse
                // in raw event coordinates, not the outline shape.
                if (this.hitResult.getHandleType() == 60) {
                    this.drawShapes(new Shape[]{new GeneralPath(new Line2D.Float(this.anchorX, this.anchorY, e.getX(), e.getY()))});
                } else {
                    this.drawShapes(new Shape[]{shape});
                }
                ShapeUtils.recyclePoint(point2D);
                break;
            case 2:
                if (this.baseShape == null) {
                    this.baseShape = ShapeFactory.createTextBoxShape(1);
                }
                point2D = ShapeUtils.obtainPoint();
                point2D.setLocation(e.getX(), e.getY());
                point2D = ShapeUtils.toModelPoint(point2D, this.scaleX, this.scaleY, this.offset);

                this.baseShape.setEndPoint((float) point2D.getX(), (float) point2D.getY());
                ShapeUtils.recyclePoint(point2D);

                Object object = null;
                ShapeModel model = this.mediator.getModel();

                // When the hit object is type 21, the rubber band selects only among that shape's
                // current objects, not the whole model.
                if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                    model = (JalsaLioShape) this.hitObject;
                }

                ISolidObject[] currentObjects = model.getCurrentObjects();
                boolean flag = false;
                if (currentObjects != null) {
                    shape = this.baseShape.getShape();
                    flag = this.selectObjectsInShape(shape, currentObjects);
                }

                if (flag) {
                    // After a successful selection, the selection is read back from the mediator
                    // rather than derived from the outline.
                    this.selectedObjects = this.mediator.getSelectedObjects();
                    if (this.selectedObjects != null) {
                        int length2 = this.selectedObjects.length;
                        for (int j = 0; j < length2; ++j) {
                            ControlFocusUtil.setFocusItem(this.appContext, this.selectedObjects[j], false);
                        }

                    }

                    this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, this.selectedObjects, false, 101));
                    this.mediator.synchronizeState(this.selectedObjects);
                    // When command 288 is unchecked or the painter mode is 0, the mode is forced
                    // to 0. Otherwise the format is applied to the new selection. Mode 1 is
                    // one-shot: it unchecks 288, resets the mode and refreshes both cursors. Any
                    // other mode stays active for the next selection.
                    if (!this.appContext.getCommands().isSelected(288) || this.mediator.getFormatPainterMode() == 0) {
                        this.mediator.setFormatPainterMode(0);
                    } else {
                        this.mediator.applyFormat(this.selectedObjects);
                        if (this.mediator.getFormatPainterMode() == 1) {
                            this.appContext.getCommands().setSelected(288, false);
                            this.mediator.setFormatPainterMode(0);
                            this.view.getComponent().getParent().setCursor(this.mediator.getOutSizeCursor(e.getPoint()));
                            this.hitResult = this.hitTest(e.getPoint());
                            this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
                        }
                    }
                }

                // Passing null clears the drawn outline. A full repaint follows only if dirty
                // regions were recorded.
                this.drawShapes(null);
                if (this.dirtyRegions != null) {
                    this.component.repaint();
                }
                this.resetState2();
        }
    }

    public boolean acceptsObject(ISolidObject object) {
        return true;
    }

    /**
     * Grouping is restricted only inside an organization smart art that has a selection. Every
     * selected node must match the object on whether its node type is zero. Non-zero nodes must
     * also match on whether the shape type is a texture type. In all other cases, including no
     * selection, the answer is true.
     */
    public boolean canGroupWith(ISolidObject object) {
        JalsaLioShape farther = BarcodeUtils.getJalsaLio(object);
        if (farther != null && farther.isOrganization()) {
            ISolidObject[] sbs = farther.getSelectedObjects();
            if (sbs != null) {
                boolean eq1 = object.getNodeType() != 0;
                boolean texture = app.shape.ShapeUtil.isTextureShapeType(object.getShapeType());
                for (int i = sbs.length - 1; i >= 0; --i) {
                    if (eq1 != (sbs[i].getNodeType() != 0)) {
                        return false;
                    }
                    if (eq1 && texture != app.shape.ShapeUtil.isTextureShapeType(sbs[i].getShapeType())) {
                        return false;
                    }
                }

                return true;
            }
        }

        return true;
    }

    public void onMouseDrag(MouseEvent e, int type) {
    }

    /**
     * Acts only for type 0, and only on the first selected object. Type 8 opens its cell content.
     * Type 35 opens its embedded data only when a target is found.
     */
    public void openSelectedContent(MouseEvent e, int type) {
        if (type == 0) {
            this.selectedObjects = this.mediator.getSelectedObjects();
            if (this.selectedObjects != null && this.selectedObjects.length > 0) {
                if (this.selectedObjects[0].getObjectType() == 8) {
                    this.appContext.getCellObjectHandler().open(this.selectedObjects[0].getCellObjectSheet(), (CellContent) this.selectedObjects[0].getDataByPointer());
                } else if (this.selectedObjects[0].getObjectType() == 35 && EmbeddedDataActions.findTarget(this.appContext) != null) {
                    EmbeddedData data = (EmbeddedData) this.selectedObjects[0].getDataByPointer();
                    EmbeddedDataActions.open(this.appContext, this.appContext.getDocument(), data);
                }
            }
        }
    }

    public void onDeactivate() {
    }

    public void beginCopyDrag(MouseEvent e) {
        // Cloning happens at most once per drag. Setting constrained blocks later calls until
        // endCopyDrag clears it.
        if (!this.constrained && this.hitObject != null && ((e.getModifiers() & 2) != 0 || this.appContext.isModifierHeld() && this.copyMode)) {
            if (this.handleIndex == 13 || this.handleIndex == 14) {
                if (this.appContext.getCommands().isEnabled(21)) {
                    if (this.view.getAppType() != 2 || !this.view.isPictureClip()) {
                        boolean flag = false;
                        // The clone is made only once the drag object has moved away from the hit
                        // object. A press with no movement never copies.
                        if (this.dragObject != null && this.dragObject.getShapeByPointer() != null) {
                            flag = this.hitObject.getX() != this.dragObject.getX() || this.hitObject.getY() != this.dragObject.getY();
                        }

                        if (this.selectedObjects != null && this.selectedObjects.length > 0 && flag) {
                            this.constrained = true;
                            this.cloneSelection();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a copy-drag is completed with a non-null selection. Every other path
     * returns false. Only the move-finish path rebuilds the selection and the hit object.
     */
    public boolean endCopyDrag(MouseEvent e) {
        if (this.constrained && (e.getModifiers() & '\u1c00') == 0) {
            if (this.view.getAppType() != 2 || !this.view.isPictureClip()) {
                // Cleared before any other work, so a repeated release cannot complete the same
                // copy twice.
                this.constrained = false;
                if ((e.getModifiers() & 2) != 0 || this.appContext.isModifierHeld() && this.copyMode) {
                    ISolidObject[] objects = this.mediator.getSelectedObjects();
                    boolean bool = false;
                    if (objects == null) {
                        return false;
                    } else {
                        ISolidObject[] copyObj = objects;
                        objects = ShapeUtils.filterSelection(objects, false);
                        if (objects != null) {
                            int count = objects.length;

                            // Filtered objects and selectedObjects are walked by the same index.
                            // selectedObjects must be at least as long as the filtered array.
                            for (int index = 0; index < count; ++index) {
                                objects[index].setSelected(this.view, false);
                                if (objects[index].getObjectType() == 3) {
                                    if (objects[index].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) objects[index].getDataByPointer();
                                        if (controller != null) {
                                            ShapeEditor editor = controller.getTool();
                                            if (controller.isEditing()
                                                    && this.mediator.getView() != null
                                                    && this.mediator.getView().getAppType() == 3) {
                                                controller.setComponent((JComponent) this.mediator.getView(), false);
                                            }

                                            editor.setStrokeWidth(-1);
                                        }
                                    }
                                }
                                this.selectedObjects[index].setSelected(this.view, true);
                                // Any pair that differs by reference marks this release as a real
                                // copy. If all pairs are identical, it is handled as a move.
                                if (objects[index] != this.selectedObjects[index]) {
                                    bool = true;
                                }
                            }
                        }

                        // A single type 10 object in edit mode 0 is always handled as a move.
                        if (this.editMode == 0 && objects.length == 1 && objects[0].getObjectType() == 10) {
                            bool = false;
                        }

                        if (copyObj != null) {
                            int count = copyObj.length;

                            for (int i = 0; i < count; ++i) {
                                if (copyObj[i].getObjectType() != 16) {
                                    copyObj[i].setSelected(this.view, false);
                                }
                                if (copyObj[i].getObjectType() == 3) {
                                    if (this.view != null && this.editMode == 0 && copyObj[i].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) copyObj[i].getDataByPointer();
                                        controller.getTool().setStrokeWidth(-1);
                                        controller.setComponent((JComponent) this.view, false);
                                    }
                                }
                            }
                        }

                        if (this.selectedObjects != null && objects != null && bool) {
                            // Focus is shifted by the offset between the first object in
                            // selectedObjects and the first filtered object.
                            double x = this.selectedObjects[0].getX() - objects[0].getX();
                            double y = this.selectedObjects[0].getY() - objects[0].getY();
                            ControlFocusUtil.adjustFocus(this.appContext, x, y);
                        }

                        CompoundEdit edit;
                        if (bool) {
                            HitTester.recordTargets(ShapeObjectUtils.flattenGroupArray(this.originalObjects), ShapeObjectUtils.flattenGroupArray(this.selectedObjects));
                            float moveDx = 0;
                            float moveDy = 0;
                            if (this.originalObjects != null) {
                                // Example: if originalObjects[0] has x = 100 and the first
                                // filtered object has x = 140, every selected object moves by -40
                                // on x. Without originals the delta is 0.
                                moveDx = this.originalObjects[0].getX() - objects[0].getX();
                                moveDy = this.originalObjects[0].getY() - objects[0].getY();
                            }
                            int length = objects.length;
                            // The loop is bounded by the filtered count but moves selectedObjects
                            // entries. The two arrays must line up.
                            for (int i = 0; i < length; ++i) {
                                ISolidObject solidObject = this.selectedObjects[i];
                                this.aimState = 0;
                                solidObject.moveByValue(moveDx, moveDy, moveDx, moveDy, 0);
                            }
                            edit = new BarcodeEditCommand(this.mediator, objects, this.selectedObjects);
                            int selectedLength = this.selectedObjects.length;

                            for (int i = 0; i < selectedLength; ++i) {
                                ((DoorsObject) this.selectedObjects[i]).blend(this.selectedObjects[i].getCellObjectSheet(), 49, this.mediator.getActiveCellSheet(), 49, this.mediator.getActiveCellSheet().size(), this.mediator.getActiveCellSheet().size());
                            }
                            if (this.selectedObjects[0].getObjectType() == 3) {
                                if (this.selectedObjects[0].getDataByPointer() != null && this.mediator != null && !this.mediator.isObjectSelect()) {
                                    if (this.selectedObjects[0].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) this.selectedObjects[0].getDataByPointer();
                                        if (controller != null) {
                                            ShapeEditor editor = controller.getTool();
                                            if (!controller.isEditing() && this.view != null && this.view.getAppType() == 3) {
                                                ChartUtils.beginChartTextEdit(this.selectedObjects[0], controller, this.mediator.getView(), null);
                                            }
                                            editor.setStrokeWidth(0);
                                        }
                                    }
                                }
                            }
                            // Added objects and the stop-edit action go into the same compound
                            // edit before finish(), so one undo removes the whole copy.
                            edit.addEdit(this.mediator.addObjects(this.selectedObjects));
                            edit.addEdit(new StopEditAction(this.mediator, this.selectedObjects));
                            edit.end();

                            if (this.selectedObjects != null && this.view.getAppType() == 3) {
                                int selectedCount = this.selectedObjects.length;

                                for (int i = 0; i < selectedCount; ++i) {
                                    SolidContentInterface dos = this.selectedObjects[i].getDataByPointer();
                                    if (dos != null && dos instanceof JalsaLioData) {
                                        EditorHelper.refreshObjectText(this.selectedObjects[i], this.mediator);
                                    } else if (this.selectedObjects[i].getObjectType() == 22) {
                                        ISolidObject[] binds = this.selectedObjects[i].getObjects();
                                        if (binds != null) {
                                            int boundSize = binds.length;

                                            for (int j = 0; j < boundSize; ++j) {
                                                dos = binds[j].getDataByPointer();
                                                if (dos != null && dos instanceof JalsaLioData) {
                                                    EditorHelper.refreshObjectText(binds[j], this.mediator);
                                                }
                                            }
                                        }
                                    } else if (this.selectedObjects[i].getObjectType() == 21) {
                                        ISolidObject[] ots = ((JalsaLioShape) this.selectedObjects[i]).getCurrentObjects();
                                        if (ots != null) {
                                            int otLength = ots.length;

                                            for (int j = 0; j < otLength; ++j) {
                                                dos = ots[j].getDataByPointer();
                                                if (dos != null && dos instanceof JalsaLioData) {
                                                    EditorHelper.refreshObjectText(ots[j], this.mediator);
                                                } else if (ots[j].getObjectType() == 22) {
                                                    ISolidObject[] objs = ots[j].getObjects();
                                                    if (objs != null) {
                                                        int objLength = objs.length;
                                                        for (int k = 0; k < objLength; ++k) {
                                                            dos = objs[k].getDataByPointer();
                                                            if (dos != null && dos instanceof JalsaLioData) {
                                                                EditorHelper.refreshObjectText(objs[k], this.mediator);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            this.mediator.fireUndoableEditUpdate(edit, "复制对象");
                            // The selection is read back after the edit is recorded, so state
                            // events and synchronisation use the mediator's current objects.
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            this.fireObjectsStateChangeAt(this.selectedObjects, true, 1);
                            this.mediator.synchronizeState(this.selectedObjects);
                        } else {
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.selectedObjects != null) {
                                edit = new BarcodeEditCommand(this.mediator, this.selectedObjects, this.selectedObjects);
                                // Without cached drag edits, the undo entry is fired only for a
                                // non-empty selection. With a cache, the cache is folded into this
                                // edit and cleared so it is not reused.
                                if (this.dndCache == null) {
                                    edit.addEdit(new ShapeSnapshot(this.mediator, this.selectedObjects, 6));
                                    this.fireObjectsStateChangeAt(this.selectedObjects, true, 1);
                                    edit.end();
                                    if (this.selectedObjects != null && this.selectedObjects.length != 0) {
                                        this.mediator.fireUndoableEditUpdate(edit, "移动对象");
                                    }
                                } else {
                                    edit.addEdit(this.dndCache);
                                    edit.addEdit(new ShapeSnapshot(this.mediator, this.selectedObjects, 6));
                                    edit.end();
                                    this.mediator.fireUndoableEditUpdate(edit, "移动对象");
                                    this.dndCache = null;
                                }
                            }
                        }
                        //检查鼠标位置是否变化
                        if (hitResult.getMousePoint() != null && (e.getX() != hitResult.getMousePoint().getX() || e.getY() != hitResult.getMousePoint().getY())) {
                            hitResult = this.hitTest(e.getPoint());
                        }
                        this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext) && this.hitObject != null));
                        this.resetState2();
                        return true;
                    }
                } else {
                    if (this.selectedObjects != null) {
                        int index = -1;
                        int length = this.selectedObjects.length;

                        // Finds the hit object's position in the old selection. Setting i to the
                        // length ends the loop at the first match.
                        for (int i = 0; i < length; ++i) {
                            if (this.selectedObjects[i] == this.hitObject) {
                                index = i;
                                i = this.selectedObjects.length;
                            }
                        }

                        this.selectedObjects = this.mediator.getSelectedObjects();
                        if (index != -1) {
                            // The hit object is re-pointed to the entry at the same index in the
                            // refreshed selection. This assumes the refreshed array is at least
                            // that long.
                            this.hitObject = this.selectedObjects[index];
                        }
                        this.componentInput.refreshSelection(this.appContext);
                        return false;
                    } else
                        return false;
                }
            } else
                return false;
        } else
            return false;
    }

    public void onActivate2() {
    }

    /**
     * 完成旋转后的处理.
     *
     */
    public void finishRotation() {
        // All recording is skipped for a zero angle. The cleanup after this block always runs.
        if (this.rotateAngle != 0.0F) {
            this.view.setDragState(false);
            ISolidObject[] objects = this.selectedObjects;
            ISolidObject[] nexts = HitTester.expandTargets(this.selectedObjects);
            HitTester.recordTargets(ShapeObjectUtils.flattenGroupArray(this.originalObjects), ShapeObjectUtils.flattenGroupArray(nexts));
            CompoundEdit edit = new BarcodeEditCommand(this.mediator, objects, objects, true);
            // Cached drag edits are folded into the rotation edit and dropped, so they are undone
            // together and never added twice.
            if (this.dndCache != null) {
                edit.addEdit(this.dndCache);
                this.dndCache = null;
            }
            ActionList layoutAction;
            // Inside a container, layout is recorded for the container. Otherwise a snapshot of
            // the expanded targets plus placeholders is taken.
            if (this.hitResult.isInContainer())
                layoutAction = BarcodeUtils.createLayoutAction(this.mediator, new ShapeObject[]{this.hitResult.getExtraState()});
            else
                layoutAction = new ShapeSnapshot(this.mediator, app.shape.draw.SelectionUtil.addPlaceholderObjects(this.appContext, nexts), 0, true);

            ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(nexts);
            // The layout action, snapshot and resize action are all built before any angle is
            // changed below. Keep them ahead of the loop.
            ShapeSnapshot snapshot = new ShapeSnapshot(this.mediator, app.shape.draw.SelectionUtil.addPlaceholderObjects(this.appContext, flattened), 10);
            ResizeAction resizeAction = this.hitResult.isInContainer() ? new ResizeAction(this.appContext, this.hitResult.getExtraState(), false) : null;
            ControlFocusUtil.applyRotation(this.appContext, this.rotateAngle);
            Rectangle2D.Float page = null;
            // The page bounds exist only in edit modes 0 and 3. In other modes page stays null and
            // no object is framed to the page.
            if (this.editMode == 0)
                page = this.mediator.getMainControl().getMainFrame().getPageBounds(this.view);
            else if (this.editMode == 3)
                page = (Rectangle2D.Float) this.view.getMediator().call(8, null);
            boolean isRotate = false;
            // Group shapes and non-rotatable objects are skipped. Example: an object at 30 degrees
            // rotated by 45 ends at 75.
            for (int i = 0, len = nexts.length; i < len; ++i) {
                if (ShapeUtils.isRotatable(nexts[i], view) && !app.shape.ShapeUtil.isGroupShapeType(nexts[i].getShapeType())) {
                    nexts[i].setViewRotateAngle(this.rotateAngle + nexts[i].getViewRotateAngle(), true);
                    nexts[i].resetContentSize(this.mediator);
                    // Framing to the page is skipped inside a container and for type 7 objects in
                    // edit mode 3.
                    if (!this.hitResult.isInContainer() && page != null && (this.editMode != 3 || nexts[i].getObjectType() != 7)) {
                        BarcodeUtils.applyFrame(page, nexts[i]);
                        ShapeUtils.refreshObjectLayout(nexts[i]);
                    }

                    Enumeration enumeration = nexts[i].getConnector();
                    if (enumeration != null)
                        while (enumeration.hasMoreElements()) {
                            ISolidObject cj = (ISolidObject) enumeration.nextElement();
                            ((ConnectorBase) cj.getShapeByPointer()).finishMove(cj, nexts[i]);
                        }
                    isRotate = true;
                }
            }
            AbsorbPointTool.setPointsChanged(nexts, true);
            edit.addEdit(layoutAction);
            edit.addEdit(snapshot);

            edit.addEdit(resizeAction);

            if (this.hitResult.isInContainer()) {
                edit.addEdit(BarcodeUtils.createUpdateAction(this.mediator, this.hitResult.getExtraState(), nexts));
                if (this.editMode == 0) {
                    // In edit mode 0 the container itself is also framed to the page as part of
                    // the same edit.
                    edit.addEdit(BarcodeUtils.applyFrame(page, this.hitResult.getExtraState()));
                }
            }

            edit.end();
            this.mediator.updateHolder(nexts, 4);
            this.mediator.fireUndoableEditUpdate(edit, "旋转对象");
            if (this.view.getAppType() == 1) {
                TextEditor textComp = (TextEditor) this.view.getComponent();
                // The text layout is refreshed only when painting is blocked at the caret.
                if (textComp.isPaintBlocked(textComp.getCaretPosition()))
                    textComp.getLayoutHelper().refreshLayout();
            }
            this.fireObjectsStateChange(objects, true);
            this.fireObjectsStateChange(objects, true);
        }
        // The helpers are cleared with unit scale, so no snapping targets survive into the next
        // gesture.
        if (this.alignmentHelper != null)
            this.alignmentHelper.setTargets(null, 1.0D, 1.0D);
        if (this.dragInfo != null)
            this.dragInfo.setTargets(null, 1.0D, 1.0D);
        // Drag state is cancelled and the angle reset even when no rotation was recorded, so the
        // next gesture starts from zero.
        this.cancleDrag();
        this.rotateAngle = 0;
        // With the object task pane shown, a single selection is synchronised as one object and
        // anything else as an array, including null.
        if (this.appContext.navPanel.getTaskPanel(67) instanceof ObjectTaskPane)
            if (this.selectedObjects != null && this.selectedObjects.length == 1)
                this.mediator.synchronizeState(this.selectedObjects[0]);
            else
                this.mediator.synchronizeState(this.selectedObjects);
        EBeanUtilities.setCursor(this.view.getComponent(), null, 3);
    }

	/**
	 * Ends a mouse drag. It writes the working copies back to their originals, records one undo
	 * step and refreshes the views and panes. Fields from the drag are read here and cleared by
	 * cancelDrag.
	 */
	public void finishDragging(MouseEvent e) {
		// Cleared first, so the suspended state ends on every path, including the early returns.
		suspended = false;
		ShapeUtil.refreshSelectionFlag(this.appContext);
		// For a free text box in edit mode 2 with text content and selected cell attributes, a
		// drag on handle 6, or on handle 7 when the original is not flipped, only ends the resize.
		// It then returns without recording an undo step or running any later step. Handles 4 and
		// 5 play the same role in the other branch.
		if(selectedObjects != null && selectedObjects.length > 0 &&
				selectedObjects[0] != null && this.editMode == 2
				&& !selectedObjects[0].isPGFreeTable()
				&& CellAttributes.isSelected(selectedObjects[0].getShareAttLib(),
						selectedObjects[0].getTextAttRow(), selectedObjects[0].getTextAttLib())
				&& (selectedObjects[0].getDataByPointer() instanceof TextContent)){
			if (TextFormatUtils.isSupportedType(CellAttributes.getMode(selectedObjects[0].getShareAttLib(),
					selectedObjects[0].getTextAttRow(), selectedObjects[0].getTextAttLib()))){
				if (handleIndex == 6 ||
						( handleIndex == 7 && !originalObjects[0].isHorizontalFlip())){
					selectedObjects[0].endResize(this.mediator);
					selectedObjects[0].setMouseResize(false);
					selectedObjects[0].setWantResetContentSize();
					cancleDrag();
					return;
				} else if (handleIndex == 2 || handleIndex == 0){
					// For handles 2 and 0 on an unflipped shape, only the x coordinates of the
					// dragged copy are copied to the original. The original y coordinates are
					// kept. The normal commit below then still runs.
					IBaseShape shape = originalObjects[0].getShapeByPointer();
					if (!shape.isHorizonFlip() && !originalObjects[0].isHorizontalFlip()){
						IBaseShape shape1 = selectedObjects[0].getShapeByPointer();
						shape.setStartPoint(shape1.getStartX(), shape.getStartY());
						shape.setEndPoint(shape1.getEndX(),shape.getEndY());
					}
				}
			} else {
				if (handleIndex == 4 ||
						(handleIndex == 5 && !originalObjects[0].isVerticalFlip())){
					selectedObjects[0].endResize(mediator);
					selectedObjects[0].setMouseResize(false);
					selectedObjects[0].setWantResetContentSize();
					cancleDrag();
					return;
				} else if (handleIndex == 0 || handleIndex == 1){
					IBaseShape  shape = originalObjects[0].getShapeByPointer();
					if (!shape.isVerticalFlip() && !originalObjects[0].isVerticalFlip()){
						IBaseShape shape1 = selectedObjects[0].getShapeByPointer();
						shape.setStartPoint(shape.getStartX(), shape1.getStartY());
						shape.setEndPoint(shape.getEndX(), shape1.getEndY());
					}
				}
			}
		}
		// 如果有选择对象
		if (selectedObjects != null && (anchorPoint3 == null || e.getX() != anchorPoint3.getX() || e.getY() != anchorPoint3
				.getY())) {
			// Handles 0 to 9, 13 and 14 commit geometry. Handles from 100 up are adjustment
			// points. The initial -1 falls in neither range.
			if (handleIndex >= 0 && handleIndex <= 9 || handleIndex == 13 || handleIndex == 14) {
				boolean moved = false;
				int dx_ = 0;
				int dy_ = 0;
				float[] points = null;
				// Angles are taken before the write-back so the undo record gets the angles
				// from during the drag. They are not taken when copying.
				if (handleIndex >= 0 && handleIndex <= 9 && !copying) {
					points = ShapeUtils.getRotateAngles(HitTester.getRotatableObjects(selectedObjects));
				}
				// 如果在调整图片的区域时, 则记录调整前图片的位置信息。
				Point2D picStartPoint = null, picEndPoint = null;
				// The picture rectangle is captured before dragFinish writes the drag back. The
				// crop block later uses the same condition, so picStartPoint and picEndPoint are
				// non-null whenever that block reads them.
				if (view.isPictureClip() && !copying
						&& selectedObjects[0].getDataByPointer() != null
						&& selectedObjects[0].getDataByPointer() instanceof PictureObject
						&& !(editMode == 2 && ((ShapeController) mediator).isResizePicInClipState())) {
					picStartPoint = new Point2D.Float(selectedObjects[0].getX(), selectedObjects[0].getY());
					picEndPoint = new Point2D.Float(selectedObjects[0].getX() + selectedObjects[0].getWidth(), selectedObjects[0].getY()
							+ selectedObjects[0].getHeight());
				}
				CompoundEdit clipEdit = null;
				CompoundEdit edit = null;
				boolean bClipState = view.isPictureClip();
				boolean bClipPicIn = mediator.isResizePicInClipState() || mediator.isMovePicInClipState();

				String type = "调整对象大小";
				if (copying) {
					type = "移动对象";
				} else if (view.isPictureClip()
						&& hitObject.getDataByPointer() != null
						&& hitObject.getDataByPointer() instanceof PictureObject) {
					type = "裁剪图片";
				}
				// For charts, a drag that leaves the first object's bounds unchanged records no
				// undo step and fires no state change (needLog stays false).
				boolean needLog = true;
				if (mediator instanceof ChartMediator) {
					if (originalObjects!=null && selectedObjects.length == originalObjects.length) {
						boolean same = selectedObjects[0].getRectBounds().equals(originalObjects[0].getRectBounds());
						needLog = !same;
					}
				}
				if (!ShapeUtils.containsFixedObject(selectedObjects) && needLog) {
					// 记录图片裁剪的修改信息
					if (bClipState && bClipPicIn) {
						// The crop edit is kept apart from the geometry edit. At the end only one
						// of the two is fired.
						clipEdit = new BarcodeEditCommand
								(mediator, mediator.getSelectedObjects(), mediator.getSelectedObjects(), true);
					}
					edit = new BarcodeEditCommand(mediator, selectedObjects, selectedObjects, true);
					appendEditCommands(points, e.getPoint(), edit, type);
				}
				// The write-back relies on working copies and originals being paired by index, so
				// the arrays must have equal length.
				if (selectedObjects != null && selectedObjects.length > 0 && originalObjects != null
						&& originalObjects.length > 0 && selectedObjects.length == originalObjects.length) {
					if (editMode == 2 && app.shape.draw.SelectionUtil.canProcess(selectedObjects)) {
						// The mask is filled before dragFinish, so it records the position flags
						// from before the commit.
						selectionMask = new boolean[selectedObjects.length];
						int len = selectedObjects.length;
						for (int i = 0; i < len; i++) {
							selectionMask[i] = selectedObjects[i].isPositionModify();
						}
					}
					if (!constrained) {
						// dx_ and dy_ are the negated shift of the first object, taken before
						// dragFinish. For example, original x=100 and dragged x=129.7 give dx_ =
						// -29, because the cast truncates toward zero.
						dx_ = -(int) (selectedObjects[0].getX() - originalObjects[0].getX());
						dy_ = -(int) (selectedObjects[0].getY() - originalObjects[0].getY());

						int len = selectedObjects.length;
						JalsaLioShape copySmtArtShape = null;
						for (int i = 0; i < len; i++) {
							if (!originalObjects[i].isNoRubber()) {
								selectedObjects[i].dragFinish(originalObjects[i], aimState);
								// 将物体的大小调整状态去掉
								selectedObjects[i].setMouseResize(false);
								// JalsaLio node types above 0 other than 8 always select their
								// JalsaLio. Node type 8 selects it only for JalsaLio types 84 and
								// 52. The last match in the loop wins.
								int nodeType = selectedObjects[i].getJalsaLio_NodeType();
								if (nodeType > 0) {
									if (nodeType != 8) {
										copySmtArtShape = JalsaLioUtil.jalsaLioOf(selectedObjects[i]);
									}else{
										ISolidObject node = JalsaLioUtil.jalsaLioOf(selectedObjects[i]);
										int type_ = node != null ? node.getJalsaLio_Type() : -1;
										if(type_ == 84  ||  type_ == 52)
											copySmtArtShape = (JalsaLioShape)node;
									}
								}
							}
						}
						if(selectedObjects[0].getDataByPointer() instanceof ShapeView2)
							ItemLocator.locate(appContext).moveObject(selectedObjects[0].getDataByPointer(), dx_, dy_);
						// Groups are flattened so that children pair up one to one during the
						// sync.
						HitTester.syncObjects(ShapeObjectUtils.flattenGroupArray(originalObjects),
											  ShapeObjectUtils.flattenGroupArray(selectedObjects));
						if (copying) {
							ShapeDndHandler.moveConnectors(selectedObjects, dx_, dy_, hitResult.isDragging());
						}
						if(copySmtArtShape!=null)
							CommandRunner.getInstance(appContext).getDispatcher().applyChange(copySmtArtShape,selectedObjects,mediator);
						view.setDragState(false);
                        view.setDndDragging(false);
					}
					if(selectedObjects!=null){
						int len = selectedObjects.length;
						for(int k=0;k<len;k++){
							Vector placeholderobjs = app.shape.draw.SelectionUtil.getPlaceholderObjects(selectedObjects[k]);
							if(placeholderobjs!=null && placeholderobjs.size()>0){
								ISolidObject[] tempstore = new ISolidObject[placeholderobjs.size()];
								for(int i=0;i<placeholderobjs.size();i++){
									tempstore[i] = (ISolidObject)placeholderobjs.get(i);
								}
								edit.addEdit(mediator.getSolidObjectUndoEdit(tempstore, 10));
							}
						}
					}
					mediator.updateHolder(selectedObjects, 1);
					moved = true;
					int len = selectedObjects.length;
					// Originals are disposed only after the write-back, once nothing reads them
					// any more.
					for (int i = 0; i < len; i++) {
						disposeObject(originalObjects[i]);
					}
				} else if (app.shape.ShapeUtil.isTextureShapeType(hitObject.getShapeType())) {
					hitObject.dragFinish(hitObject, aimState);
					((ConnectorShape2) hitObject.getShapeByPointer()).updateFlips(hitObject);
					mediator.synchronizeState(selectedObjects);
				}

				cancleDrag();

				ratioLocked = false;
				// A resize can leave objects flipped. The flip is folded into the geometry about
				// the centre and the flags are cleared, except where isFlipBlocked applies.
				if (handleIndex >= 0 && handleIndex <= 9) {
					ratioLocked = context.checkAspectLock(selectedObjects, aimState);
					int len = selectedObjects.length;
					for (int i = 0; i < len; i++) {
						boolean flipx = false;
						boolean flipy = false;
						boolean isSpecial = (editMode == 2);
						if(ShapeUtils.isFlipBlocked(selectedObjects[i], isSpecial))continue;

						flipx = selectedObjects[i].isHorizontalFlip();
						flipy = selectedObjects[i].isVerticalFlip();

						if(flipx || flipy){
							ShapeTransforms.flipAboutCenter(selectedObjects[i], flipx, flipy);
							// 恢复已经水平或垂直反转的对象
							if(flipx) selectedObjects[i].setHorizontalFlip(false);
							if (flipy) selectedObjects[i].setVerticalFlip(false);
						}
					}
				}

				if (!copying) {
					if(selectedObjects != null && selectedObjects.length > 0 &&
					    selectedObjects[0] !=  null && editMode == 2
					    && mediator != null){
						CaretState state = ((ShapeController)mediator).getDefaultLayoutInfo();
						int len = selectedObjects.length;
						for (int i = 0; i < len; i++){
							if (selectedObjects[i].isPGFreeTable()
								&& selectedObjects[i].hasContent()){
								((ShapeObject)selectedObjects[i]).setFitFreeTable(true);
								state.setMode(2);
								context.refreshObjects(mediator, new ISolidObject[]{selectedObjects[i]});
								edit.addEdit(state.createEdit(2));
							} else {
								context.refreshObjects(mediator, new ISolidObject[]{selectedObjects[i]});
							}
						}
					} 	else {
						context.refreshObjects(mediator, selectedObjects);
					}
					refreshBeans();
					// Here node type 8 counts as JalsaLio only for type 84, a narrower rule than
					// the 84-or-52 rule above.
					int nodeType = hitObject.getJalsaLio_NodeType();
					boolean isJalsaLioObject = nodeType > 0 && nodeType != 8;
					if(nodeType == 8){
						ISolidObject node = JalsaLioUtil.jalsaLioOf(hitObject);
						int type_ = node != null ? node.getJalsaLio_Type() : -1;
						isJalsaLioObject = type_ == 84;
					}
					if (isJalsaLioObject) {
						ISolidObject node = JalsaLioUtil.jalsaLioOf(hitObject);
						DoorData cellObjectSheet = hitObject.getCellObjectSheet();
						// The refresh runs only when the node and the hit object share the same
						// sheet data.
						if(cellObjectSheet!=null && node!=null && cellObjectSheet.getBinder()==node.getCellObjectSheet().getBinder()){
							CommandRunner.getInstance(appContext).getDispatcher().appendChange(node,selectedObjects, mediator);
							//刷新一下SmartArt
							LayoutRules.refreshJalsaLio(mediator, node);
						}
					}
				}
				if(moved){
					HitTester.finishMoveEdit(selectedObjects, aimState);
				}
				if (!copying){
					int len = selectedObjects.length;
					for (int i = 0; i < len; i++){
						ShapeUtils.refreshObjectShape(selectedObjects[i], view);
						// Type 15 objects hold a ContentView whose content size must follow the
						// new bounds. Groups are checked one level deep only.
						if (selectedObjects[i].getObjectType() == 15){
							((ContentView)selectedObjects[i].getDataByPointer()).getContent().setContentSize(
							    selectedObjects[i].getWidth(),selectedObjects[i].getHeight());
						} else if (selectedObjects[i].isGroup()){
							// 如果是组合对象,需要刷新子对象大小
							ISolidObject[] objs = ((GroupShape2)selectedObjects[i]).getObjects();
							int olen = objs.length;
							for (int j = 0; j < olen; j++){
								if (objs[j].getObjectType() == 15){
									((ContentView)objs[j].getDataByPointer()).getContent().setContentSize(
											objs[j].getWidth(),objs[j].getHeight());
								}
							}
						}
					}
				}

				if (view.isPictureClip()
						&& !copying
						&& selectedObjects[0].getDataByPointer() != null
						&& selectedObjects[0].getDataByPointer() instanceof PictureObject
						&& !(editMode == 2 && ((ShapeController) mediator)
								.isResizePicInClipState())) {
					// ctrlCopy is read again from the release event, so the modifier state at
					// release decides the crop formula.
					ctrlCopy = ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0)
							|| (appContext.isCopyEnabled() && copyMode);
					PictureObject picObj = (PictureObject) hitObject
							.getDataByPointer();
					if (handleIndex == 0
							|| handleIndex == 6
							|| handleIndex == 2) {
						float xScale;
						// Crop maths: ShadowSizeX and ShadowSizeY hold the percentages trimmed
						// from the two horizontal sides, so the visible width divided by (1 -
						// sx/100 - sy/100) gives the full image width. For example, visible width
						// 80 with sx=10 and sy=10 gives 80/0.8 = 100. If the trims add up to 100,
						// the visible width is used as is, so there is no division by zero.
						if (1 - picObj.getShadowSizeX() / 100
								- picObj.getShadowSizeY() / 100 == 0) {
							xScale = (float) (picEndPoint.getX() - picStartPoint
									.getX());
						} else {
							xScale = (float) (picEndPoint.getX() - picStartPoint
									.getX())
									/ (1 - picObj.getShadowSizeX() / 100
											- picObj.getShadowSizeY() / 100);
						}

						xScale = Math.abs(xScale);
						if (!ctrlCopy) {
							// The plain drag keeps the opposite trim and sets this one so that
							// both trims plus the new width make 100 percent. For example, full
							// 100, new width 70 and sy=10 give sx = (100-70-10)/100*100 = 20.
							picObj.setShadowSizeX((xScale - hitObject.getWidth() - xScale
									* picObj.getShadowSizeY() / 100)
									/ xScale * 100);
						} else {
							// With Ctrl held or copy mode on, both trims are recomputed from where
							// the old left and right edges now fall against the image. The old
							// value is kept in t because the second formula needs it after the
							// first setter has run.
							float t = picObj.getShadowSizeX();
							picObj.setShadowSizeX((float) (xScale
									- (hitObject.getWidth() - (picStartPoint
											.getX() - hitObject.getX())) - xScale
									* picObj.getShadowSizeY() / 100)
									/ xScale * 100);
							picObj.setShadowSizeY((float) (xScale + hitObject.getX()
									- picEndPoint.getX() - xScale
									* t / 100)
									/ xScale * 100);
						}
					}
					if (handleIndex == 1
							|| handleIndex == 7
							|| handleIndex == 3) {
						float xScale;
						if (1 - picObj.getShadowSizeY() / 100
								- picObj.getShadowSizeX() / 100 == 0) {
							xScale = (float) (picEndPoint.getX() - picStartPoint
									.getX());
						} else {
							xScale = (float) (picEndPoint.getX() - picStartPoint
									.getX())
									/ (1 - picObj.getShadowSizeY() / 100
											- picObj.getShadowSizeX() / 100);
						}
						xScale = Math.abs(xScale);
						if (!ctrlCopy) {
							picObj.setShadowSizeY((xScale - hitObject.getWidth() - xScale
									* picObj.getShadowSizeX() / 100)
									/ xScale * 100);
						} else {
							float t = picObj.getShadowSizeY();
							picObj.setShadowSizeY((float) (xScale
									- (hitObject.getWidth() - (picStartPoint
											.getX() - hitObject.getX())) - xScale
									* picObj.getShadowSizeX() / 100)
									/ xScale * 100);
							picObj.setShadowSizeX((float) (xScale + hitObject.getX()
									- picEndPoint.getX() - xScale
									* t / 100)
									/ xScale * 100);
						}
					}
					// Handles 4, 2 and 3 drive ShadowOffsetX, and handles 5, 0 and 1 drive
					// ShadowOffsetY. These are the vertical counterparts of the size trims above
					// and use the same formulas on heights.
					if (handleIndex == 4
							|| handleIndex == 2
							|| handleIndex == 3) {
						float yScale;
						if (1 - picObj.getShadowOffsetX() / 100
								- picObj.getShadowOffsetY() / 100 == 0) {
							yScale = (float) (picEndPoint.getY() - picStartPoint
									.getY());
						} else {
							yScale = (float) (picEndPoint.getY() - picStartPoint
									.getY())
									/ (1 - picObj.getShadowOffsetX() / 100
											- picObj.getShadowOffsetY() / 100);
						}
						yScale = Math.abs(yScale);
						if (!ctrlCopy) {
							picObj.setShadowOffsetX((yScale - hitObject.getHeight() - yScale
									* picObj.getShadowOffsetY() / 100)
									/ yScale * 100);
						} else {
							float t = picObj.getShadowOffsetX();
							picObj.setShadowOffsetX((float) (yScale
									- (hitObject.getHeight() - (picStartPoint
											.getY() - hitObject.getY())) - yScale
									* picObj.getShadowOffsetY() / 100)
									/ yScale * 100);
							picObj.setShadowOffsetY((float) (yScale + hitObject.getY()
									- picEndPoint.getY() - yScale
									* t / 100)
									/ yScale * 100);
						}
					}
					if (handleIndex == 5
							|| handleIndex == 0
							|| handleIndex == 1) {
						float yScale;
						if (1 - picObj.getShadowOffsetY() / 100
								- picObj.getShadowOffsetX() / 100 == 0) {
							yScale = (float) (picEndPoint.getY() - picStartPoint
									.getY());
						} else {
							yScale = (float) (picEndPoint.getY() - picStartPoint
									.getY())
									/ (1 - picObj.getShadowOffsetY() / 100
											- picObj.getShadowOffsetX() / 100);
						}
						yScale = Math.abs(yScale);
						if (!ctrlCopy) {
							picObj.setShadowOffsetY((yScale - hitObject.getHeight() - yScale
									* picObj.getShadowOffsetX() / 100)
									/ yScale * 100);
						} else {
							float t = picObj.getShadowOffsetY();
							picObj.setShadowOffsetY((float) (yScale
									- (hitObject.getHeight() - (picStartPoint
											.getY() - hitObject.getY())) - yScale
									* picObj.getShadowOffsetX() / 100)
									/ yScale * 100);
							picObj.setShadowOffsetX((float) (yScale + hitObject.getY()
									- picEndPoint.getY() - yScale
									* t / 100)
									/ yScale * 100);
						}
					}
				}
				if (bClipState){
					// 记录第二次的图片裁切信息
					ISolidObject[] tmpObjs = mediator.getSelectedObjects();
					// The second crop snapshot is taken only for a single selected object. It goes
					// into the same edit that is fired below.
					if(tmpObjs != null && tmpObjs.length == 1){
						if(bClipPicIn){
							clipEdit.addEdit(ImageCropEdits.buildCropEdit(tmpObjs[0], mediator.getPicObj()));
						} else{
							edit.addEdit(ImageCropEdits.buildCropEdit(tmpObjs[0], mediator.getPicObj()));
						}
					}
				}
				int len = selectedObjects.length;
				for (int i = 0; i < len; i++) {
					onObjectHit(selectedObjects[i], e.getPoint(), edit);
				}
				if (view.getAppType() == 1) {
					TextEditor editor = (TextEditor) view.getComponent();
					if (editor.isPaintBlocked(editor.getViewIndex())) {
						editor.getEditorType().refresh();
					}
				}

				if(selectedObjects != null && selectedObjects.length == 1 &&
				        selectedObjects[0].isPGFreeTable() && selectedObjects[0].hasContent()){
				    TextEditor ctrl = TableHelper.getEditingSheet(appContext);
				    long range[] = TableHelper.getTableRanges(TableHelper.getTableOfObject(selectedObjects[0]));
				    BorderResolver.updateSpinnerText(appContext, ctrl, range);

				}

				// Exactly one compound edit reaches the undo stack: clipEdit for a resize or move
				// inside the clip, otherwise edit when it exists.
				if (bClipState && bClipPicIn) {
					clipEdit.end();
					mediator.fireUndoableEditUpdate(clipEdit, type);
				} else {
					if (edit != null) {
						edit.end();
						mediator.fireUndoableEditUpdate(edit, type);
					}
				}
 				if(needLog){
					AbsorbPointTool.setPointsChanged(selectedObjects, true);
	  				fireObjectsStateChangeAt(selectedObjects, true, 104);
	  			}
			} else if(handleIndex >= 100){
				// 拖动调整点结束
				AttrTable table = hitObject.getShareAttLib();
				int fillRow = hitObject.getFillAttRow() , fillLib = hitObject.getFillAttLib();
				if(CellAttributes3.isFillVisible(table, fillRow, fillLib)
						&& CellAttributes3.getFillType(table, fillRow, fillLib) == 0
						&& CellAttributes3.getGradientAngle(table, fillRow, fillLib) == 5){
					hitObject.getFillInfo().invalidate();
				}

				// Adjustment handles are encoded as (point index + 1) * 100. For example, 100
				// gives 0 and 300 gives 2; any value from 200 to 299 gives 1.
				int index = handleIndex / 100 - 1;
				int shapeType = hitObject.getShapeType();
				if(shapeType == 500
						|| shapeType == 501){
					((ShapeTextAccess)hitObject.getShapeByPointer()).movePoint
						(dragObject.getShapeByPointer().getMorphPoint()[index], index, hitObject,true);
				} else if(app.shape.ShapeUtil.checkShapeTypeFlags(shapeType, false, false)){
					// Clearing the cached centre moves a rotated shape's adjust point on screen.
					// The point is rotated before and after the change, and the object is shifted
					// by the difference so the point stays where the user dropped it.
					if(hitObject.getRotateAngle() != 0){
						Point2D morphScaleCache =(Point2D) dragObject.getShapeByPointer().getMorphPoint()[index].clone();
						morphScaleCache = ObjectFilters.rotatePoint(morphScaleCache, dragObject, false);

						dragObject.getShapeByPointer().setCacheCenter(false);
						Point2D morphScale = (Point2D) dragObject.getShapeByPointer().getMorphPoint()[index].clone();
						morphScale = ObjectFilters.rotatePoint(morphScale, dragObject, false);

						float deltX = (float)(morphScaleCache.getX() - morphScale.getX());
						float deltY = (float)(morphScaleCache.getY() - morphScale.getY());
						dragObject.moveByValue(deltX, deltY, deltX, deltY, 0);
					}
					hitObject.dragFinish(dragObject, aimState);
					hitObject.changeParentPos();
				} else{
					IBaseShape hitShape = hitObject.getShapeByPointer();
					IBaseShape curShape = dragObject.getShapeByPointer();
					((PresetShape) hitShape).extraFlag = handleIndex;
					((PresetShape) curShape).extraFlag = handleIndex;
					hitShape.setMorphPoint(curShape.getMorphPoint()[index], index);
					((PresetShape)hitShape).extraFlag = -1;
					((PresetShape)curShape).extraFlag = -1;

					// Adjust values are copied from the last to the first.
					int adj[] = curShape.getAdj();
					if(adj != null){
						for (int j = adj.length-1; j >= 0; j--) {
							hitShape.setAdj(j, adj[j]);
						}
					}
				}
				HitTester.syncObjects(ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{dragObject}),
						ShapeObjectUtils.flattenGroupArray(selectedObjects));
				// The drag copy is disposed and the originals are dropped, so this branch must not
				// read them afterwards.
				dragObject.dispose(true);
				originalObjects = null;

				// For shape type 19, the morph point that was not dragged is pulled back onto
				// anchorPoint after rotation, so that end stays fixed.
				if(shapeType == 19
						&& anchorPoint != null){
					hitObject.getRectBounds();
					// Index 0 pairs with 1; every other index pairs with 0.
					int otherIndex = index == 0 ? 1 : 0;
					Point2D neww = ObjectFilters.rotatePoint((Point2D) hitObject.getShapeByPointer().
							getMorphPoint()[otherIndex].clone(), hitObject, false);
					float deltax = (float) (anchorPoint.getX() - neww.getX());
					float deltay = (float) (anchorPoint.getY() - neww.getY());
					hitObject.moveByValue(deltax, deltay, deltax, deltay, 0);
				}

				// autoPos is decided from the shape type before resetContentSize runs.
				boolean autoPos = app.shape.ShapeUtil.checkShapeTypeFlags(shapeType, true, true)
					|| shapeType == 19
					|| ObjectRenderUtil.isConnectorType(shapeType, false)
					|| app.shape.ShapeUtil.isSpecialMarkType(shapeType);
				hitObject.resetContentSize(mediator);

				Enumeration connectors = hitObject.getConnector();
				if(connectors != null){
					while(connectors.hasMoreElements()){
						ISolidObject line = (ISolidObject) connectors.nextElement();
						((ConnectorBase)line.getShapeByPointer()).finishMove(line, hitObject);
					}
				}

				// The edits gathered during the drag are folded into this step. The fields are
				// then cleared so the next drag starts empty.
				CompoundEdit edit = new BarcodeEditCommand(mediator, selectedObjects, selectedObjects);
				edit.addEdit(this.cursorRenderer);
				edit.addEdit(this.moveRegion);
				// For app type 2 the placeholder objects are snapshotted and selected as part of
				// the same undo step.
				if (view.getAppType() == 2) {
					ISolidObject[] objs = app.shape.draw.SelectionUtil
							.addPlaceholderObjects(view.getMediator().getMainControl(), selectedObjects);
					edit.addEdit(new ShapeSnapshot(view.getMediator(), objs, 9));
					edit.addEdit(ShapeUtils.createSelectionEdit(objs));
					mediator.updateHolder(selectedObjects, 2);
				}
				this.cursorRenderer = null;
				this.moveRegion = null;
				this.anchorPoint = null;
				if (this.hitResult.isInContainer()) {
					edit.addEdit(BarcodeUtils.createBarcodeEdit(mediator, hitResult.getExtraState(), hitObject));
				}
				// 记录裁减图片的修改信息
				boolean bClipState = view.getAppType() == 2
						&& view.isPictureClip();
				if (bClipState && selectedObjects != null && selectedObjects.length == 1) {
					edit.addEdit(ImageCropEdits.buildCropEdit(selectedObjects[0], mediator.getPicObj()));
				}

				edit.end();
				int len = selectedObjects.length;
				for(int i=0; i<len; i++){
					selectedObjects[i].setShapeChanged(1);
					AbsorbPointTool.setPointChanged(selectedObjects[i], true);
				}
				cancleDrag();
				fireSingleStateChange(hitObject, autoPos);
				String undoName = "调整对象";
				if (view.getAppType() == 2 && view.isPictureClip()) {
					undoName = "裁剪图片";
				}
				mediator.fireUndoableEditUpdate(edit, undoName);
				onActivate();
			}
		}

		// Table box content is resized through this mediator in view mode 1, or through the parent
		// ShapeView's mediator in view mode 0 when that parent has app type 0.
		if (BorderUtil.isEligible(hitObject) && ((TextEditor)view.getComponent()).getContentHolder() != null){
			ISolidObject tableBox = ((TextEditor)view.getComponent()).getContentHolder().getSolidObject();
			if (tableBox != null) {
				if (appContext.viewMode == 1){
					tableBox.resetContentSize(mediator);
				} else if (appContext.viewMode == 0 && view.getComponent() != null) {
					Container con = view.getComponent().getParent();
					if(con instanceof ShapeView && ((ShapeView)con).getAppType() == 0) {
						tableBox.resetContentSize(((ShapeView)con).getMediator());
					}
				}
			}
		}
		// && binds tighter than ||, so a non-zero node type on the first object syncs state on its
		// own. This path reads selectedObjects[0] without a null check.
		if (clickPending && isModeActive(e.getModifiers()) || selectedObjects != null && selectedObjects[0].getNodeType() != 0) {
			mediator.synchronizeState(selectedObjects);
		}

		if(selectedObjects != null && selectedObjects[0].isPGFreeTable() && PGTableUtil.isDrawing(appContext)){
            PGTableUtil.setDrawing(TableHelper.getSheetFromObject(selectedObjects[0]), false);
		}

		onSelectionChanged(selectedObjects);
		// While the task pane (tool 67) is active, a single selection is synced as one object
		// rather than as an array.
		if (appContext.toolbox.getTool(67) instanceof ObjectTaskPane) { // 图形任务窗格处于激活状态时
			if (selectedObjects != null && selectedObjects.length == 1) {
				mediator.synchronizeState(selectedObjects[0]);
			} else {
				mediator.synchronizeState(selectedObjects);
			}
		}
	}

	public void onSelectionChanged(ISolidObject[] objects) {
	}

	public void forwardChartMouse(final MouseEvent event, final Component component) {
		MouseEvent convertedEvent;
		// The event is converted with mode 2 and sent to the shape view's editor, not to the
		// editor of the given component.
		if (component != null && component instanceof ShapeEditView) {
			final JComponent chartEditor = ((ShapeEditView) component).getEditor();
			if (chartEditor != null && chartEditor instanceof ChartControl) {
				convertedEvent = convertMouseEvent(event, 2);
				((ChartControl) (this.view.getEditor())).processMouseEvent(convertedEvent);
			}
		}
		// Only chart objects are positioned. Outside the writer (app type 1), a press on a text
		// editor outside a chart that isn't dragging is left to that editor.
		if (this.hitObject != null && this.hitObject.getDataByPointer() != null
				&& this.hitObject.getDataByPointer() instanceof ChartObject) {
			final ChartControl chartEditor = ((ChartObject) this.hitObject.getDataByPointer()).getChartEditor();
			if (this.view.getAppType() != 1 && component instanceof TextEditor
					&& !chartEditor.isDragging() && !chartEditor.getBounds().contains(event.getPoint())) {
				return;
			}
			final double scale = this.view.getViewScale();
			final Rectangle2D bounds;
			if (ShapeObjectUtils.isSupportedObject(this.hitObject)) {
				bounds = ShapeUtils.getTextBounds(this.hitObject, 1.0, 1.0, null);
			} else {
				bounds = this.hitObject.getShapeByPointer().getTextSize();
			}
			// Vertical values use the view scale divided by the width/height scale. For example,
			// scale 2 with a WH scale of 1.25 gives 1.6, so a bounds y of 50 maps to 80 plus the
			// offset.
			final float scaleY = (float) (scale / this.view.getWHScale());
			float x = (float) (bounds.getX() * scale + this.offset.getX());
			float y = (float) (bounds.getY() * scaleY + this.offset.getY());
			final float width = (float) (bounds.getWidth() * scale);
			final float height = (float) (bounds.getHeight() * scaleY);
			chartEditor.setScale((float) scale);
			chartEditor.setRotationAngle(scaleY);
			if (this.appContext.appType == 1) {
				final TextEditor writer = EditorHelper.getActiveEditor(this.appContext);
				if (writer != null) {
					final DocumentModel model = writer.getDocument();
					final long pos = ShapeLayoutUtil.getPositionOf(model, this.hitObject);
					// In the writer, a position of range type 5 with an object found there places
					// the chart relative to that object's layout bounds instead of the view
					// location. Width and height keep the earlier values.
					if (SelectionUtil.getRangeType(pos) == 5) {
						final Point2D location = this.view.getViewLocation();
						final double viewScale = this.view.getViewScale();
						final double viewScaleWH = viewScale / this.view.getWHScale();
						Rectangle2D rect = ShapeUtils.getTextBounds(this.hitObject, viewScale, viewScaleWH, location);
						final ISolidObject hit = BorderUtil.getObjectAt(model, pos);
						if (hit != null) {
							final Bounds fallback = DrawObjectFactory.defaultInstance();
							final Bounds tableBounds = ((TextContent) hit.getDataByPointer()).getTextLayout()
									.getBoundsIn(fallback);
							final Point2D pt = new Point2D.Float();
							pt.setLocation(tableBounds.getX() * viewScale, tableBounds.getY() * viewScale);
							rect = ShapeUtils.getTextBounds(this.hitObject, viewScale, viewScaleWH, pt);
							x = (float) rect.getX();
							y = (float) rect.getY();
						}
					}
				}
			}
			chartEditor.setBoundsDispatched((int) x, (int) y, (int) width, (int) height, ShapeObjectUtils.getDisplayText(this.hitObject));
			// Once bounds are set, a drag in fill mode 0 applies the flags and runs the chart
			// command.
			if (chartEditor.isDragging() && chartEditor.getFillMode() == 0) {
				CommonKit.setModified(chartEditor.document, chartEditor.chartIndex, true);
				chartEditor.resetState();
				ChartAccess.executeCommand(chartEditor);
			}
		}
	}

	/**
	 * Notifies the model that the state of the object has changed
	 */
	public void fireSingleStateChange(final ISolidObject object, final boolean complete) {
		// A flags value of -1 is the same value the multi-object variant passes by default.
		fireObjectStateChange(object, complete, -1);
	}

	/**
	 * Sets connectorId to the current handle index only while the event is dispatched, so
	 * listeners can tell which handle moved. The finally block resets it to -1 even if dispatch
	 * throws, except on temp objects, which keep the handle index.
	 */
	public void fireObjectStateChange(final ISolidObject object, final boolean complete, final int flags) {
		if (object != null) {
			((ShapeObject) object).connectorId = this.handleIndex;
		}
		try {
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlaggedAtLevel(this.view, object, complete, flags));
		} finally {
			if (object != null && !object.isTempObject()) {
				((ShapeObject) object).connectorId = -1;
			}
		}
	}

	/**
	 * Uses the same connectorId protocol as the single-object version for every element.
	 * Catch-and-rethrow plus the trailing loop mean the reset to -1 runs on both the normal and
	 * the failing path. A null or empty array skips tagging and is passed through as is.
	 */
	public void fireObjectsStateChange(final ISolidObject[] objects, final boolean completed) {
		if (objects != null && objects.length > 0) {
			for (int i = objects.length - 1; i >= 0; i--) {
				((ShapeObject) objects[i]).connectorId = this.handleIndex;
			}
		}
		try {
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, completed, -1));
		} catch (final Throwable e) {
			if (objects != null && objects.length > 0) {
				for (int i = objects.length - 1; i >= 0; i--) {
					if (!objects[i].isTempObject()) {
						((ShapeObject) objects[i]).connectorId = -1;
					}
				}
			}
			throw e;
		}
		if (objects != null && objects.length > 0) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (!objects[i].isTempObject()) {
					((ShapeObject) objects[i]).connectorId = -1;
				}
			}
		}
	}

	/**
	 * Works like fireObjectsStateChange, but the caller supplies the order value (that method
	 * always passes -1), and allowSelect fills the completed slot of the event.
	 */
	public void fireObjectsStateChangeAt(final ISolidObject[] objects, final boolean allowSelect, final int order) {
		if (objects != null && objects.length > 0) {
			for (int i = objects.length - 1; i >= 0; i--) {
				((ShapeObject) objects[i]).connectorId = this.handleIndex;
			}
		}
		try {
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, allowSelect, order));
		} catch (final Throwable e) {
			if (objects != null && objects.length > 0) {
				for (int i = objects.length - 1; i >= 0; i--) {
					if (!objects[i].isTempObject()) {
						((ShapeObject) objects[i]).connectorId = -1;
					}
				}
			}
			throw e;
		}
		if (objects != null && objects.length > 0) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (!objects[i].isTempObject()) {
					((ShapeObject) objects[i]).connectorId = -1;
				}
			}
		}
	}

	public void onActivate() {
	}

	/**
	 * Precondition: when not copying, selectedObjects must hold at least one element, because its
	 * first entry is read before any null check. action2 stays null unless the first object
	 * belongs to a JalsaLio shape. It is still passed to addEdit in both branches.
	 */
	public void appendEditCommands(final float[] shapeAngle, final Point point, final CompoundEdit compoundEdit, final String redo) {
		JalsaLioEditAction action2 = null;
		if (!this.copying) {
			final JalsaLioShape parent2 = BarcodeUtils.getJalsaLio(this.selectedObjects[0]);
			if (parent2 != null) {
				action2 = new JalsaLioEditAction(this.appContext, parent2, false);
			}
		}
		compoundEdit.addEdit(BarcodeUtils.buildHandleEdit(this.mediator, this.hitObject, this.handleIndex));
		if (this.copying) {
			pasteObjects(compoundEdit, point, this.selectedObjects, false);
		}
		if (this.editMode == 2 && this.selectionMask != null) {
			this.selectionMask = null;
		}
		if (this.lockedAspect) {
			onObjectsPressed(this.selectedObjects, this.handleIndex, compoundEdit);
		}
		int eventType;
		// Mode 2 and special selections give 10, other modes give 9. A picture clip view overrides
		// both with -1, so this check must stay last.
		eventType = (this.editMode == 2) ? 10 : 9;
		if (ShapeUtils.isSpecialSelection(this.selectedObjects)) {
			eventType = 10;
		}
		if (this.view.isPictureClip()) {
			eventType = -1;
		}
		// With no drag-and-drop cache, the edits are built from the selection. Otherwise the
		// cached list is added first and then cleared at the end, so each cache feeds exactly one
		// compound edit.
		if (this.dndCache == null) {
			ISolidObject[] drawObjs = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
			if (drawObjs == null) {
				drawObjs = this.selectedObjects;
			}
			ISolidObject[] drawObjs2 = drawObjs;
			if (drawObjs != this.selectedObjects) {
				// Append the grouped members after the selected objects
				int count = 0;
				for (int i = drawObjs.length - 1; i >= 0; i--) {
					if (drawObjs[i].getGroup() != null) {
						count++;
					}
				}
				drawObjs2 = new ISolidObject[count + this.selectedObjects.length];
				int j = this.selectedObjects.length;
				System.arraycopy(this.selectedObjects, 0, drawObjs2, 0, j);
				for (int i = drawObjs.length - 1; i >= 0; i--) {
					if (drawObjs[i].getGroup() != null) {
						drawObjs2[j++] = drawObjs[i];
					}
				}
			}
			// A copy adds no state edit in this branch. The drag-and-drop branch always adds one,
			// after the bounds edit.
			if (!this.copying) {
				compoundEdit.addEdit(BarcodeUtils.buildStateEdit(this.mediator, this.selectedObjects));
			}
			if (this.selectedObjects != null) {
				final ISolidObject[] drawObjs3 = HitTester.collectRelated(this.selectedObjects, true);
				if (drawObjs3 != null && drawObjs3.length > 0) {
					compoundEdit.addEdit(new BarcodeEditCommand(this.mediator, drawObjs3, 2, false, false));
				}
			}
			if (this.editMode == 2) {
				compoundEdit.addEdit(new BarcodeEditCommand(this.mediator, drawObjs2, eventType, true, false));
			} else {
				compoundEdit.addEdit(new BarcodeEditCommand(this.mediator, drawObjs2, eventType, false, false));
			}
			compoundEdit.addEdit(new ObjectBoundsAction(this.mediator, this.selectedObjects));
			compoundEdit.addEdit(action2);
			drawObjs2 = HitTester.getRotatableObjects(this.selectedObjects);
			if (shapeAngle != null && drawObjs2 != null) {
				compoundEdit.addEdit(new RotateAngleAction(drawObjs2, shapeAngle));
			}
			onTextEntered(compoundEdit, redo);
			boolean hasText = false;
			// A stop-edit step is added only for a single selected object of type 3 in mode 0 or
			// 3.
			if (this.selectedObjects != null && this.selectedObjects.length == 1
					&& (this.editMode == 0 || this.editMode == 3)) {
				final ISolidObject obj = this.selectedObjects[0];
				if (obj.getObjectType() == 3) {
					hasText = true;
				}
			}
			if (hasText) {
				compoundEdit.addEdit(new StopEditAction(this.mediator, this.selectedObjects));
			}
		} else {
			compoundEdit.addEdit(this.dndCache);
			final ISolidObject[] drawObjs3 = HitTester.getSourceObjects(this.selectedObjects);
			if (drawObjs3 != null) {
				ISolidObject[] drawObjs4 = ShapeObjectUtils.flattenGroupArray(drawObjs3);
				if (drawObjs4 == null) {
					drawObjs4 = drawObjs3;
				}
				ISolidObject[] drawObjs5 = drawObjs4;
				// Uses the same merge as above, applied to the source objects of the selection.
				if (drawObjs4 != drawObjs3) {
					// Append the grouped members after the source objects
					int count2 = 0;
					for (int k = drawObjs4.length - 1; k >= 0; k--) {
						if (drawObjs4[k].getGroup() != null) {
							count2++;
						}
					}
					drawObjs5 = new ISolidObject[count2 + drawObjs3.length];
					int l = drawObjs3.length;
					System.arraycopy(drawObjs3, 0, drawObjs5, 0, l);
					for (int k = drawObjs4.length - 1; k >= 0; k--) {
						if (drawObjs4[k].getGroup() != null) {
							drawObjs5[l++] = drawObjs4[k];
						}
					}
				}
				if (this.selectedObjects != null) {
					final ISolidObject[] drawObjs6 = HitTester.collectRelated(this.selectedObjects, true);
					if (drawObjs6 != null && drawObjs6.length > 0) {
						compoundEdit.addEdit(new BarcodeEditCommand(this.mediator, drawObjs6, 2, false, false));
					}
				}
				compoundEdit.addEdit(new BarcodeEditCommand(this.mediator, drawObjs5, eventType, false, false));
				compoundEdit.addEdit(new ObjectBoundsAction(this.mediator, this.selectedObjects));
			}
			compoundEdit.addEdit(BarcodeUtils.buildStateEdit(this.mediator, this.selectedObjects));
			compoundEdit.addEdit(action2);
			final ISolidObject[] drawObjs7 = HitTester.getRotatableObjects(this.selectedObjects);
			if (shapeAngle != null && drawObjs7 != null) {
				compoundEdit.addEdit(new RotateAngleAction(drawObjs7, shapeAngle));
			}
			onTextEntered(compoundEdit, redo);
			// Cleared so the next call builds its edits from the selection again.
			this.dndCache = null;
		}
	}

	/**
	 * Picks the color of the image object at the mouse position
	 * 
	 * @param object object
	 * @param event  mouse events
	 */
	public void fireObjectDataChange(final ISolidObject object, final MouseEvent event) {
		// Does nothing to the model unless the object is selected. The event is still consumed,
		// the action dispatched and the cursor refreshed.
		if (object.isSelected()) {
			final Rectangle2D oldRect = object.getShapeByPointer().getFillShape().getBounds2D();
			double oldX = oldRect.getX();
			double oldY = oldRect.getY();
			// A flipped picture has negative width or height in its fill bounds. Moving the origin
			// to the true top-left keeps the pick offset inside the image. For example, x=100 with
			// width=-40 gives a left edge of 60, so a model point at x=75 picks column 15.
			if (oldRect.getWidth() < 0) {
				oldX += oldRect.getWidth();
			}
			if (oldRect.getHeight() < 0) {
				oldY += oldRect.getHeight();
			}
			// The mouse point goes from view to model coordinates through the current scale and
			// offset, then into the object's own space. It is recycled once it is no longer
			// needed.
			final Point2D realPos = ObjectFilters.toObjectPoint(ShapeUtils.toModelPoint(event.getPoint(), this.scaleX, this.scaleY, this.offset),
					object, true);
			final ISolidObject[] objs = { object };
			final CompoundEdit compData = new BarcodeEditCommand(this.mediator, objs, objs);
			// The flip flags let the colour picker mirror the offset back onto the unflipped
			// image.
			final boolean flipHor = oldRect.getWidth() < 0;
			final boolean flipVer = oldRect.getHeight() < 0;
			final PictureObject data = (PictureObject) object.getDataByPointer();
			if (data != null) {
				// The old colour is read before picking so the image style edit can undo to it.
				final Color oldColor = data.getShadowColor();
				data.pickColorAt((int) (realPos.getX() - oldX), (int) (realPos.getY() - oldY), flipHor, flipVer);
				compData.addEdit(new PropertyEdit(object, 16187, oldColor, data.getShadowColor()));
				final AttrTable attribute = object.getCellObjectSheet().getOwnerDoor().getAttributes();
				if (attribute != null) {
					compData.addEdit(new FillAttributeAction(attribute, object, 0));
				}
			}
			compData.end();
			this.mediator.getModel().fireUndoableEditUpdate(compData, "\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
			object.setShadowChanged(true);
			this.mediator.synchronizeState(object);
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.view, object, false));
			ShapeUtils.recyclePoint(realPos);
		}
		event.consume();
		this.appContext.getCommands().executeCommand(386);
		this.view.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
	}

	/**
	 * Whether to allow insertion of specified objects, or whether to cancel a
	 * selected object by clicking
	 */
	public boolean isInsertAllowed(final int editMode, final ISolidObject object) {
		// Returns true for every mode and object in this class.
		return true;
	}

	private void clickInsertShape(final ISolidObject object, final Point2D pos, final boolean useDefaultColor) {
		final IBaseShape shape = object.getShapeByPointer();
		final int type = object.getObjectType();
		// Types 27 and 35 get their default size set before clickInsert is called.
		if (type == 27) {
			shape.setDefaultSize(ShapeTypeTable.defaultSize);
		} else if (type == 35) {
			shape.setDefaultSize(1.0f);
		}
		shape.clickInsert((float) pos.getX(), (float) pos.getY(), this.scaleX, this.scaleY, this.offset);
		// In mode 2, a non-connector object of type 1 that has content gets wrap type 0 after
		// insertion.
		if (this.editMode == 2 && object.getObjectType() == 1
				&& !(shape instanceof ConnectorShape)) {
			if (object.hasContent()) {
				object.setWrapTextType((byte) 0);
			}
		}
	}

	public void setObjectsBounds(final ISolidObject[] objects, final float x, final float y, final boolean adjustConnector) {
		// The target rectangle has zero size, so only x and y reach resizeTo.
		final Rectangle2D destRect = new Rectangle2D.Double(x, y, 0, 0);
		destRect.setRect(destRect.getX(), destRect.getY(), 0, 0);
		HitTester.resizeTo(objects, destRect, adjustConnector);
	}

	public void onReset() {
	}

	/**
	 * Replaces selectedObjects with clones held in a new sheet the size of the source sheet. The
	 * selection must be non-empty, since index 0 gives the source sheet.
	 */
	private void cloneSelection() {

		if (originalObjects != null) {
			ISolidObject[] changedObjects = ShapeObjectUtils.flattenGroupArray(originalObjects);
			ISolidObject[] restoredObjects = ShapeObjectUtils.flattenGroupArray(selectedObjects);
			CellStyle.restoreObjects(changedObjects, restoredObjects);
		}

		ISolidObject[] clonedSelection = new ISolidObject[selectedObjects.length];

		DoorData targetSheet = selectedObjects[0].getCellObjectSheet();

		DoorData pasteSheet = targetSheet.getBinder().getFactory().create(targetSheet.size());

		int objectCount = selectedObjects.length;

		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {

			if (selectedObjects[objectIndex].isGroup()) {
				// A group is not cloned with clone(): a new index in row 49 of the paste sheet is
				// allocated from the group's column, and the entry there becomes the clone.
				int newGroupColumn = DoorsUtil.copyEntry(targetSheet, 49, selectedObjects[objectIndex].getColumnNumber(), pasteSheet, 49, -1, targetSheet.size());
				clonedSelection[objectIndex] = (GroupShape2) pasteSheet.getEntry(49, newGroupColumn);
				clonedSelection[objectIndex].setCellObjectSheet(pasteSheet);
				clonedSelection[objectIndex].setColumnNumber(newGroupColumn);
			} else {
				clonedSelection[objectIndex] = (ISolidObject) selectedObjects[objectIndex].clone(targetSheet, pasteSheet, targetSheet.size(), false);
			}

			// Both ends of a cloned connector are reset with a null target, so the copy keeps
			// neither of the source's end attachments.
			if (clonedSelection[objectIndex] != null && ObjectRenderUtil.isConnectorType(clonedSelection[objectIndex].getShapeType(), true)) {
				((ConnectorBase) clonedSelection[objectIndex].getShapeByPointer()).attachStart(clonedSelection[objectIndex], null);
				((ConnectorBase) clonedSelection[objectIndex].getShapeByPointer()).attachEnd(clonedSelection[objectIndex], null);
			}

			// hitObject follows its clone, so the rest of the drag works on the copy and not on
			// the source object.
			if (selectedObjects[objectIndex] == hitObject) {
				hitObject = clonedSelection[objectIndex];
			}

		}

		// Must run while selectedObjects still holds the originals; after the swap below, both
		// arrays would hold the clones.
		ShapeUtils.remapObjects(selectedObjects, clonedSelection);

		selectedObjects = clonedSelection;

		// Drops null entries, which a null clone can leave (the connector check above allows for
		// one).
		selectedObjects = ShapeObjectUtils.removeNulls(selectedObjects);
	}

	public boolean handleMotion(final Point2D sheetPoint, MouseEvent recordedEvent, double pixelStep) {
		return false;
	}

	/**
	 * Region selection over the given objects. Returns whether any object was selected. Types 10
	 * and 16 are never selected. Type 8 is skipped while option 341 is off, and layout type 6 is
	 * skipped in edit mode 1.
	 */
	public boolean selectObjectsInShape(Shape region, ISolidObject[] objects) {
		// Stop if an object of type 10 is already selected

		int objectCount = objects.length;

		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
			if (objects[objectIndex].getObjectType() == 10 && objects[objectIndex].isSelected()) {
				return false;
			}
		}

		boolean selectedAny = false;
		int shapesFound = 0;

		boolean ignoreLocked = !appContext.getOptions().isEnabled(341);

		ISolidObject lockedObject = null;

		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
			if (objects[objectIndex].getObjectType() != 10 && objects[objectIndex].getObjectType() != 16 && (editMode != 1 || objects[objectIndex].getLayoutType() != 6)
					&& (!ignoreLocked || objects[objectIndex].getObjectType() != 8))
			{

				// Once a selected object with a non-zero node type is found, later candidates must
				// also have a non-zero node type and the same texture kind. A JalsaLio object
				// lifts this rule.
				if (lockedObject != null && !lockedObject.isJalsaLio()) {
					boolean lockedIsTexture = app.shape.ShapeUtil.isTextureShapeType(lockedObject.getShapeType());

					if (objects[objectIndex].getNodeType() == 0 || lockedIsTexture != app.shape.ShapeUtil.isTextureShapeType(objects[objectIndex].getShapeType())) {
						continue;
					}
				}

				Rectangle2D objectBounds = objects[objectIndex].getRectBounds(false);

				Rectangle objectRect = objects[objectIndex].getFinalShape(objectBounds).getBounds();

				// A bitmap is tested by its rotated corners. Other shapes need a non-zero bounding
				// area. A zero-area shape, such as a horizontal line of height 0, falls to the
				// outline test below.
				if (app.shape.ShapeUtil.isBitmapShape(objects[objectIndex]) || objectRect.width * objectRect.height != 0) {
					if (app.shape.ShapeUtil.isBitmapShape(objects[objectIndex])) {

						Point2D centerPoint = objects[objectIndex].getShapeByPointer().getCenterPoint();

						// Both corners, rotated about the centre by the view angle, must lie
						// inside the region.
						if (region.contains(ShapeUtils.rotateCorner(centerPoint.getX(), centerPoint.getY(), objectBounds.getX(), objectBounds.getY(), objects[objectIndex].getViewRotateAngle())) && region.contains(ShapeUtils.rotateCorner(centerPoint.getX(), centerPoint.getY(), objectBounds.getX() + objectBounds.getWidth(), objectBounds.getY() + objectBounds.getHeight(), objects[objectIndex].getViewRotateAngle()))) {
							objects[objectIndex].setSelected(view, true);

							selectedAny = true;
						}
					} else if (region.contains(objects[objectIndex].getFinalShape(objectBounds).getBounds2D())) {
						if (objects[objectIndex].getObjectType() != 10 || editMode != 0 || shapesFound <= 0) {
							objects[objectIndex].setSelected(view, true);

							if (objects[objectIndex].getObjectType() == 3) {
								mediator.setObjectSelected(true);
							}

							shapesFound++;
						}

						selectedAny = true;

					}
				} else {
					Rectangle regionBounds = region.getBounds();
					// A region with zero width or height never selects a zero-area shape.
					if (regionBounds.getWidth() != 0 && regionBounds.getHeight() != 0 && region.contains(ShapeUtils.getOutlineShape(objects[objectIndex], 1, 1, null, true).getBounds())) {
						objects[objectIndex].setSelected(view, true);

						selectedAny = true;
					}
				}

				if (lockedObject == null && objects[objectIndex].isSelected() && objects[objectIndex].getNodeType() != 0) {
					lockedObject = objects[objectIndex];
				}

				if (objects[objectIndex].getObjectType() == 10 && editMode == 0 && shapesFound == 1) {
					return true;
				}
			}
		}

		// This local hides the field. When the only selected object is type 3, editing is entered
		// with the flag set, its chart editor stroke width set to 0, and the flag cleared.
		ISolidObject[] selectedObjects = mediator.getSelectedObjects();

		if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] != null && selectedObjects[0].getObjectType() == 3) {
			EditorHelper.setEditingFlag(true);
			view.beginEdit(selectedObjects[0]);

			((ChartObject) selectedObjects[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
			EditorHelper.setEditingFlag(false);
		}

		return selectedAny;
	}

	public void onObjectsPressed(ISolidObject[] pressedObjects, int mouseEventId, CompoundEdit actionGroup) {
	}

	private void disposeObject(ISolidObject targetObject) {
		targetObject.dispose(true);
	}

	/**
	 * Leaves drag and DnD state, then clears temp objects on the picture object and on all current
	 * model objects.
	 */
	public void cancleDrag() {
		view.setDragState(false);
		view.setDndDragging(false);

		if (auxObjects != null) {
			auxObjects = null;
		}

		ISolidObject picObject = mediator.getPicObj();

		if (picObject != null && picObject.getTempObject() != null) {
			clearTempState(new ISolidObject[] { picObject });

		}

		clearTempState(mediator.getModel().getCurrentObjects());
	}

	/**
	 * Disposes and clears temp objects, recursing into composite children. A null array does
	 * nothing, but the elements themselves must not be null.
	 */
	public void clearTempState(ISolidObject[] targetObjects) {
		if (targetObjects == null) {
			return;
		}

		for (int objectIndex = 0; objectIndex < targetObjects.length; objectIndex++) {
			if (targetObjects[objectIndex].getTempObject() != null) {
				targetObjects[objectIndex].getTempObject().dispose();

				targetObjects[objectIndex].setTempObject(null);
			}

			if (targetObjects[objectIndex].isComposite()) {
				clearTempState(targetObjects[objectIndex].getDirectChild());
			}

			Enumeration connectedObjectEnumeration = targetObjects[objectIndex].getConnector();

			ISolidObject[] connectedObjects = null;

			if (connectedObjectEnumeration != null && connectedObjectEnumeration.hasMoreElements()) {
				// Connectors are collected and de-duplicated before removal, so the enumeration is
				// not changed while it is read.
				ArrayList<ISolidObject> connectedObjectList = new ArrayList<ISolidObject>();
				while (connectedObjectEnumeration.hasMoreElements()) {
					ISolidObject connected = (ISolidObject) connectedObjectEnumeration.nextElement();

					if (!connectedObjectList.contains(connected)) {
						connectedObjectList.add(connected);
					}
				}

				connectedObjects = connectedObjectList.toArray(new ISolidObject[connectedObjectList.size()]);

				for (int connectedIndex = 0; connectedIndex < connectedObjects.length; connectedIndex++) {
					if (connectedObjects[connectedIndex].isTempObject()) {
						targetObjects[objectIndex].removeConnector(connectedObjects[connectedIndex]);
					}
				}
			}
		}
	}

	private void updateHit(final MouseEvent recordedEvent) {
		// The hit test reruns only when the mouse point differs from the cached result's point.
		if (hitResult == null || !recordedEvent.getPoint().equals(hitResult.getMousePoint())) {
			hitResult = hitTest(recordedEvent.getPoint());
		}
	}

	/**
	 * Clears gesture flags only; hitObject and the selection are left as they are.
	 */
	public void resetState() {
		clickFlags = 0;
		lastHitIndex = -1;
		firstDrag = true;
		pressed = false;
		active = false;
		dragLocked = false;
		ctrlCopy = false;
		resizing = false;
		handleIndex = -1;
		ready = false;
		dirtyRegions = null;
		copying = false;
	}

	/**
	 * True only in insert mode for a line shape type whose insert state [2] is 3 or 4.
	 */
	private boolean isPendingInsert() {
		if (appContext.insertMode) {
			int[] insertState = appContext.getInsertState();

			if (ObjectRenderUtil.isLineShapeType(insertState[1])) {
				if (insertState[2] == 4 || insertState[2] == 3) {
					return true;
				}
			}
		}

		return false;
	}

	public void onTextEntered(CompoundEdit actionGroup, String enteredText) {
	}

	protected void onObjectHit(ISolidObject hitObject, Point mousePoint, CompoundEdit actionGroup) {
	}

	protected void dragObject(MouseEvent recordedEvent) {

		// The first drag step builds and runs one edit command with the snap action. Later steps
		// only shift the object. hitObject must be a CoordinateSystem.
		if (firstDrag) {
			firstDrag = false;

			SwapSpacingAction axisSnapAction = new SwapSpacingAction(mediator, (CoordinateSystem) hitObject);
			ISolidObject[] targetObjects = new ISolidObject[] { hitObject };

			editCommand = new BarcodeEditCommand(mediator, targetObjects, targetObjects, true);
			editCommand.addEdit(axisSnapAction);
			editCommand.execute();
		}

		ShiftUtil.shiftToCenter((CoordinateSystem) hitObject, recordedEvent.getPoint(), scaleX, scaleY, offset);

		drawShapes(new Shape[] { transformShape(hitObject.getFinalShirrShape(), true) });
	}

	/**
	 * The point is stored both as floats and in anchorPoint3. anchorPoint3 is recreated if it was
	 * set to null.
	 */
	public void setPressPoint(final Point logicalPoint) {
		pressX = (float) logicalPoint.getX();
		pressY = (float) logicalPoint.getY();

		if (anchorPoint3 == null) {
			anchorPoint3 = new Point2D.Float();
		}

		anchorPoint3.setLocation(logicalPoint.getX(), logicalPoint.getY());
	}

	/**
	 * Each selected object ends its resize before its DnD. Temp state is cleared only when there
	 * is a selection.
	 */
	public void endDrag2() {
		view.setDndDragging(false);

		if (selectedObjects != null) {
			for (int objectIndex = selectedObjects.length - 1; objectIndex >= 0; objectIndex--) {
				selectedObjects[objectIndex].endResize(mediator);

				selectedObjects[objectIndex].endDnd();
			}

			cancleDrag();
		}

		if (SnapGuide.getInstance() != null) {
			SnapGuide.getInstance().release();
		}

		resetState2();
	}

	/**
	 * offsetX takes the x values and endCoords the y values. yPoints must be at least as long as
	 * xPoints. The arrays are reused only when both lengths match.
	 */
	public void storePoints(float[] xPoints, float[] yPoints) {
		if (offsetX == null || endCoords == null || offsetX.length != xPoints.length || endCoords.length != yPoints.length) {
			offsetX = new float[xPoints.length];
			endCoords = new float[xPoints.length];
		}

		for (int pointIndex = 0; pointIndex < xPoints.length; pointIndex++) {
			offsetX[pointIndex] = xPoints[pointIndex];
			endCoords[pointIndex] = yPoints[pointIndex];
		}
	}

	public void updateCursor() {
		view.setCursor(ShapeCursor.getClipCursor(appContext));
	}

	protected boolean insertShape(Point releasePoint, CurveLine shapePath, boolean completed) {
		return insertShapeAt(releasePoint, shapePath, null, completed);
	}

	protected boolean insertShapeAt(Point releasePoint, CurveLine shapePath, Point2D anchorPointSheet, boolean completed) {
		boolean inserted = true;

		CurveLine sourceShape = shapePath;

		IShapeMediator shapeCoordinateMapper = view.getMediator();

		// An uncompleted call creates and places cachedObject. A completed call only reuses the
		// object from an earlier call. If there is none, no event fires.
		if (!completed) {
			cachedObject = CellStyle.createObject(shapeCoordinateMapper.getActiveCellSheet(), shapeCoordinateMapper.getActiveMasterLibs(), sourceShape, true, view, appContext.getInsertState());

			// Page position is set only when a sheet anchor is given; insertShape passes null.
			if (anchorPointSheet != null) {
				cachedObject.setPageX((float) anchorPointSheet.getX());
				cachedObject.setPageY((float) anchorPointSheet.getY());
			}

			if (shapeCoordinateMapper.isMarkHide()) {
				cachedObject.setHide(1);
			}

			// This local hides the field. A JalsaLio-can target is ignored.
			JalsaLioShape anchorGroup = app.shape.edit.BarcodeUtils.findTarget(shapeCoordinateMapper.getModel(), anchorPoint3, scaleX, scaleY, offset);

			if (anchorGroup != null && anchorGroup.isJalsaLioCan()) {
				anchorGroup = null;
			}

			inserted = insertObject(cachedObject, sourceShape, releasePoint, true, false, anchorGroup);

			cachedObject.setLineAttLib(ShapeBorderAttributes.setEndArrowStyle(cachedObject.getShareAttLib(), cachedObject.getLineAttRow(), cachedObject.getLineAttLib(), 1));

			cachedObject.setOthersIDByPointer(shapeCoordinateMapper.getActiveCellSheet().getBinder().lookupId(600001, 1, 10), 24, 32696);

			Date createdDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String createdDateText = dateFormat.format(createdDate);
			// Alternative text records the creation time, in the pattern above, and the user name
			// from the main control's context.
			cachedObject.setAlternativeText("时间:" + createdDateText + "\n" + "作者:" + shapeCoordinateMapper.getMainControl().getContext().getUserName() + "\n");

		}

		if (inserted && cachedObject != null) {

			cachedObject.setShowBoundsChanged(true);

			shapeCoordinateMapper.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(view, cachedObject, false));
		}

		// Whatever the outcome, the preview is cleared and the hit object and selection are
		// dropped.
		drawShapes(null);
		hitObject = null;
		selectedObjects = null;

		return inserted;
	}

	public void drawMarkShape(final Shape markShape, boolean fillShape) {
		// Skipped only when both width and height are zero, so a vertical line still draws.
		if (markShape == null || markShape.getBounds2D() == null || (markShape.getBounds2D().getWidth() == 0 && markShape.getBounds2D().getHeight() == 0)) {
			return;
		}

		Graphics2D renderTarget = (Graphics2D) component.getGraphics();

		renderTarget.setClip(clipBounds);

		// Mark width scaled by 4/3 and the zoom. For example, width 3 at scaleX 1 gives 4.0. A
		// filled mark always uses width 1.
		float strokeWidth = (float) (view.getMediator().getMarkLineWidth() * 4.0 / 3.0 * scaleX);

		if (fillShape) {
			strokeWidth = 1;
		}

		// The stroke is cached and rebuilt only when the width changes.
		if (dashStroke == null || dashStroke.getLineWidth() != strokeWidth) {
			dashStroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		renderTarget.setStroke(dashStroke);

		Color rippleColor = null;
		Object rawTexture = view.getMediator().getMarkTexture();

		if (rawTexture == Boolean.TRUE) {
			rippleColor = UIConstants.WINDOW_FONTCOLOR;
		} else if (rawTexture instanceof Color) {
			rippleColor = (Color) rawTexture;
		}

		if (rippleColor != null) {
			// Pen types 3 and 12 force alpha 128 on the colour.
			if ((mediator.getMarkPenType() == 3 || mediator.getMarkPenType() == 12) && rippleColor.getAlpha() != 128) {
				rippleColor = ColorUtil.getColor(rippleColor.getRed(), rippleColor.getGreen(), rippleColor.getBlue(), 128);
			}
		}

		renderTarget.setColor(rippleColor);

		renderTarget.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (fillShape) {
			renderTarget.fill(markShape);
		} else {
			renderTarget.draw(markShape);
		}

		// Antialiasing is set off afterwards, not back to its earlier value.
		renderTarget.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void pasteObjects(CompoundEdit actionGroup, Point pastePoint, ISolidObject[] pastedObjects, boolean hasPointerHit) {
		dropObjects(actionGroup, pastePoint, pastedObjects, hasPointerHit, true);
	}

	public boolean isDropAllowed(JalsaLioShape groupTarget, Point dropPoint) {
		return false;
	}

	public void dropObjects(CompoundEdit actionGroup, Point dropPoint, ISolidObject[] droppedObjects, boolean dndManager, boolean appendToModel) {
		if (dndManager) {
			// A container is searched for only when auto layout is off and dragging into
			// containers is enabled.
			hitTarget = !autoLayoutEnabled && dragEnabled ? app.shape.edit.BarcodeUtils.findContainerAt(mediator.getModel(), dropPoint, scaleX, scaleY, offset) : null;

			// A target other than the group the drag began in is discarded when it refuses these
			// objects.
			if (hitTarget != anchorGroup && !app.shape.edit.BarcodeUtils.canDrop(hitTarget, droppedObjects, true)) {
				hitTarget = null;
			}

			int objectCount = droppedObjects.length;

			for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
				droppedObjects[objectIndex].clearOrganizeInfo();
			}

			if (hitTarget != null) {
				actionGroup.add(hitTarget.insertObjects(droppedObjects, -1, 0, true));

				// For app types other than 0, objects inserted into a group get fresh IDs from the
				// model.
				if (view.getAppType() != 0) {
					ShapeModel model = mediator.getModel();

					for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
						droppedObjects[objectIndex].resetObjectID();
						model.setObjectID(droppedObjects[objectIndex]);
					}
				}

				hitTarget.setSelected(view, true);
			} else if (!dragEnabled && anchorGroup != null) {
				actionGroup.add(anchorGroup.insertObjects(droppedObjects, -1, 0, true));

				if (view.getAppType() != 0) {
					ShapeModel model = mediator.getModel();

					for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
						droppedObjects[objectIndex].resetObjectID();
						model.setObjectID(droppedObjects[objectIndex]);
					}
				}
			} else {
				for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
					// Appending with no anchor group uses the two-argument addObject. Otherwise,
					// for app type 0, a chart sheet adds to the chart's own shape list.
					if (appendToModel && anchorGroup == null) {
						actionGroup.add(mediator.addObject(droppedObjects[objectIndex].getColumnNumber(), true));
					} else if (view.getAppType() == 0) {
						SheetModel2 sheetModel = ((SheetShapeModel) mediator.getModel()).getSheet();

						if (sheetModel.isChartSheet()) {
							actionGroup.add(((ChartControl) sheetModel.getChartHost().getChart()).getShapes().addObject(droppedObjects[objectIndex]));
						} else {
							actionGroup.add(mediator.addObject(droppedObjects[objectIndex].getColumnNumber()));
						}
					} else {
						actionGroup.add(mediator.addObject(droppedObjects[objectIndex].getColumnNumber()));
					}

				}

				if (anchorGroup != null) {
					for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
						// Objects dragged out of an anchor group into the model lose their parent
						// link, and the old group is deselected.
						droppedObjects[objectIndex].setParentObject(null);
					}

					anchorGroup.setSelected(view, false);
				}
			}
		} else {
			if(anchorGroup != null)
			{
				// Returns before the reset at the end, so anchorGroup, hitTarget and
				// autoLayoutEnabled keep their values.
				if (anchorGroup.isOrganization() && anchorGroup.isAutoLayout() && droppedObjects[0].getNodeType() != 0) {
					return;
				}
	
				// Leaving the anchor group: children are detached first, then reinserted into the
				// container under the drop point. If there is none, they go to the model.
				if (dragEnabled && (isDropAllowed(anchorGroup, dropPoint) || !app.shape.edit.BarcodeUtils.isInside(anchorGroup, dropPoint, scaleX, scaleY, offset))) {
	
					actionGroup.add(anchorGroup.detachChildren(2));
	
					JalsaLioShape previousGroup = anchorGroup;
	
					anchorGroup = app.shape.edit.BarcodeUtils.findContainerAt(mediator.getModel(), dropPoint, scaleX, scaleY, offset);
	
					if (anchorGroup != null && !anchorGroup.isJalsaLioCan() && app.shape.edit.BarcodeUtils.isInside(anchorGroup, dropPoint, scaleX, scaleY, offset)) {
						SelectionEvent.updatePendingBounds(new ISolidObject[] { previousGroup, anchorGroup }, view);
						actionGroup.add(anchorGroup.insertObjects(droppedObjects, -1, 1, true));
						anchorGroup.setSelected(view, true);
					} else {
						SelectionEvent.updatePendingBounds(new ISolidObject[] { previousGroup }, view);
						int objectCount = droppedObjects.length;
	
						for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
							actionGroup.add(mediator.addObject(droppedObjects[objectIndex].getColumnNumber(), true));
						}
					}
	
					previousGroup.setSelected(view, false);
				} else {
					// Dropped inside the same group: recorded as a move within it.
					actionGroup.add(app.shape.edit.BarcodeUtils.createMoveEdit(mediator, anchorGroup, droppedObjects));
				}
			}else if(anchorGroup == null)  
			{
				// Only a non-organization container that holds the drop point and accepts the
				// objects takes them. They are removed from the model before insertion.
				if(hitTarget != null && !hitTarget.isOrganization() && app.shape.edit.BarcodeUtils.isInside(hitTarget, dropPoint, scaleX, scaleY, offset) && dragEnabled) {
					if (app.shape.edit.BarcodeUtils.canDrop(hitTarget, droppedObjects, true)) {
						ShapeModel shapeModel = mediator.getModel();
						
						for(ISolidObject obj : droppedObjects) {
							actionGroup.add(shapeModel.removeObject(obj, 2));
						}
						
						actionGroup.add(hitTarget.insertObjects(droppedObjects, -1, 1, true));
						
						hitTarget.setSelected(view, true);
					}
				}
			}
			
		}

		// Drop state is per gesture and is cleared after every drop that reaches here.
		// autoLayoutEnabled is static, so this clears it for all instances.
		anchorGroup = null;
		hitTarget = null;
		autoLayoutEnabled = false;
	}

	public ISolidObject getHyperlinkObject() {

		int handleType = getHitResult().getHandleType();
		ISolidObject hyperlinkObject = getHitResult().getObject();

		// Only an unselected object with a hyperlink, hit with handle type 13, 14 or 15.
		if (hyperlinkObject != null && !hyperlinkObject.isSelected() && hyperlinkObject.getHyperLinkByPointer() != null && (handleType == 13 || handleType == 14 || handleType == 15)) {
			return hyperlinkObject;
		}

		return null;
	}

	public ISolidObject getEditableObject() {

		int handleType = getHitResult().getHandleType();
		ISolidObject editableCandidate = getHitResult().getObject();

		// Same handle rule as the hyperlink lookup, for unselected type 3 objects.
		if (editableCandidate != null && !editableCandidate.isSelected() && editableCandidate.getObjectType() == 3 && (handleType == 13 || handleType == 14 || handleType == 15)) {
			return editableCandidate;
		}

		return null;
	}

	public void onReset2() {
	}

	public void refreshBeans() {
		ISolidObject[] selectedObjects = mediator.getSelectedObjects();

		if (selectedObjects != null && selectedObjects.length > 0) {
			IBean tableBean = null;

			// For each type 8 object, copies the editor's zoom, scroll, row and column values into
			// the bean's top, left, width and height.
			for (ISolidObject objectToRefresh : selectedObjects) {
				if (objectToRefresh != null && objectToRefresh.getObjectType() == 8) {

					ControlEditor tableEditor = (ControlEditor) objectToRefresh.getDataByPointer();

					tableBean = (IBean) tableEditor.getComponent2();
					tableBean.setTop(tableEditor.getZoomLevel());
					tableBean.setLeft(tableEditor.getScrollPosition());
					tableBean.setWidth(tableEditor.getRowCount());
					tableBean.setHeight(tableEditor.getColumnCount());
				}
			}

			VisibilityListener visibleListener = appContext.visibility;

			// The table host is revalidated only while the visibility listener reports visible.
			if (visibleListener != null && visibleListener.isVisible()) {
				TableHost tableComponent = DesktopHelper.getTableHost();

				if (tableComponent != null) {
					tableComponent.getTable().validate();

					tableComponent.getTable().repaint();
				}
			}
		}
	}

	protected void handleBeanClick(MouseEvent recordedEvent) {
		// The secondary hit object wins over the primary one.
		ISolidObject beanObject = hitResult.getSecondaryObject();

		if (beanObject == null) {
			beanObject = hitResult.getObject();
		}

		if (beanObject != null) {
			IShapeMediator drawSupport = mediator;

			// Type 8 gets a live bean only while options 341 and 360 are both off. Otherwise any
			// current bean is removed.
			if (beanObject.getObjectType() == 8 && !appContext.getOptions().isEnabled(341) && !appContext.getOptions().isEnabled(360)) {
				Component targetComponent = ((ControlEditor) beanObject.getDataByPointer()).getComponent2();
				Component currentComponent = drawSupport.getCurrentBean();

				if (currentComponent != null) {
					if (!targetComponent.equals(currentComponent)) {
						drawSupport.removeBean();
					}
				}

				drawSupport.addBean(beanObject);

				deepestComponent = SwingUtilities.getDeepestComponentAt(recordedEvent.getComponent(), recordedEvent.getX(), recordedEvent.getY());

				// The click is forwarded in the target's coordinates, but never back to the shape
				// view's own component.
				if (deepestComponent != null && deepestComponent != view.getComponent()) {
					deepestComponent.dispatchEvent(SwingUtilities.convertMouseEvent(view.getComponent(), recordedEvent, deepestComponent));
				}
			} else {
				drawSupport.removeBean();
			}
		}
	}

	public void setOrigin(Point2D originPoint2D) {
		// The point is kept as given; later changes to it move the origin.
		offset = originPoint2D;
	}

	public void onFocusChanged(boolean focused) {
	}

    protected boolean canShowHandles() {
        if (view != null && view.getAppType() == 0) {
            ShapeModel model = mediator.getModel();
            if (model instanceof SheetShapeModel) {
                SheetModel2 sheetModel = ((SheetShapeModel) model).getSheet();
                // A protected sheet whose protection flags lack bit 0x2000 hides handles;
                // canSelect applies the same test, so keep both in step.
                if (sheetModel.isShapeSelected() && (sheetModel.getProtectionFlags() & 0x2000) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

  private boolean handleButtonEvent(java.awt.event.MouseEvent e, int buttonType) {
        // Every branch needs: editMode not 2, lock bit 4 clear, restriction 288 off, and an active
        // edit index or auto spacing. Ctrl (AWT modifier bit 2) or isInputLocked blocks only
        // buttonType 0. When the guard fails, false means the event was not consumed.
        if (editMode != 2 && (!isInputLocked() && (e.getModifiers() & 2) == 0 || buttonType != 0) && (appContext.getLockFlags() & 4) == 0 && !appContext.getProtection().isRestricted(288) && (appContext.getEditState().activeIndex != -1 || EditorHelper.isAutoSpacing(appContext))) {
            if (buttonType == 0) {
                BorderState borderState = null;
                if (ShapeUtils.isLinkClickable(appContext, hitObject) && EBeanUtilities.isLeftButton(e)) {
                    borderState = (BorderState) hitObject.getHyperLinkByPointer();
                    if (borderState != null) {
                        lockedObject = hitObject;
                    }
                }
                // The secondary object's link is checked after the primary one, so when both have
                // links the secondary object wins and becomes lockedObject.
                if (getHitResult().getSecondaryObject() != null && (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer() != null && ShapeUtils.isLinkClickable(appContext, getHitResult().getSecondaryObject()) && EBeanUtilities.isLeftButton(e)) {
                    borderState = (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer();
                    if (borderState != null) {
                        lockedObject = getHitResult().getSecondaryObject();
                    }
                }
                // A selected object with content of a supported or active kind keeps its own mouse
                // handling, so the event is passed on. The same check opens each button branch.
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (!EBeanUtilities.isLeftButton(e)) {
                    EditorHelper.getDrawingService().hideIfType(6);
                    return false;
                }
                int handleType = getHitResult().getHandleType();
                // A press consumes the event only with the left button, no Ctrl, a link found
                // above, and one of the listed handle types. Types 15, 17 and 19 also require
                // hitObject to be unselected.
                if (EBeanUtilities.isLeftButton(e) && (appContext.getLockFlags() & 4) == 0 && borderState != null && editMode != 2 && ((handleType == 13 || handleType == 12) && (!view.isEditing() || view.isEditing() && appContext.getShapeMediator().getView().getEditObject() != null) || handleType == 14 || (handleType == 15 || handleType == 17 || handleType == 19) && !hitObject.isSelected()) && (e.getModifiers() & 2) == 0 && (appContext.getEditState().activeIndex != -1 || EditorHelper.isAutoSpacing(appContext))) {
                    ISolidObject target = lockedObject;
                    if (lockedObject.isGroup() && getHitResult().getSecondaryObject() != null) {
                        target = getHitResult().getSecondaryObject();
                    }
                    if (buttonType != 0) {
                        target.setReverseColor(true);
                    }
                    view.getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlaggedAtLevel(view, lockedObject, false, 101));
                    TipPanel tipPanel = EditorHelper.getDrawingService();
                    if (tipPanel != null) {
                        tipPanel.hideIfType(6);
                    }
                    mediator.parentGainFocus(false);
                    return true;
                }
            } else if (buttonType == 1) {
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (lockedObject != null) {
                    // The release is consumed only when hitIndex is 1 or 3; any other value
                    // returns false and leaves lockedObject set.
                    if (hitIndex != 1 && hitIndex != 3) {
                        return false;
                    }
                    ShapeCursor clickResult = hitTestNested(e.getPoint(), true);
                    // Moving off every object, or onto a JalsaLioShape when the pressed object is
                    // not one, clears the reverse colour on the object and every group child.
                    if (clickResult.getObject() == null && clickResult.getSecondaryObject() == null || clickResult.getObject() instanceof JalsaLioShape && !(lockedObject instanceof JalsaLioShape)) {
                        lockedObject.setReverseColor(false);
                        if (lockedObject.isGroup()) {
                            int length = ((GroupShape2) lockedObject).getObjects().length;
                            for (int i = 0; i < length; i++) {
                                ((GroupShape2) lockedObject).getObjects()[i].setReverseColor(false);
                            }
                        }
                        fireObjectsStateChange(new ISolidObject[]{lockedObject}, false);
                    } else if (clickResult.getObject() == lockedObject || clickResult.getSecondaryObject() == lockedObject) {
                        fireSingleStateChange(lockedObject, false);
                    }
                    return true;
                }
            } else if (buttonType == 2) {
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (lockedObject != null) {
                    BorderState borderState = null;
                    // The link is read again at the release point, so a release over another
                    // linked object uses that object's link. A linked secondary object from the
                    // stored hit result overrides it.
                    ShapeCursor clickResult = hitTest(e.getPoint());
                    if (clickResult.getObject() != null && ShapeUtils.isLinkClickable(appContext, clickResult.getObject())) {
                        borderState = (BorderState) clickResult.getObject().getHyperLinkByPointer();
                    }
                    if (getHitResult().getSecondaryObject() != null && (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer() != null && ShapeUtils.isLinkClickable(appContext, getHitResult().getSecondaryObject())) {
                        borderState = (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer();
                    }
                    ISolidObject target = lockedObject;
                    if (lockedObject.isGroup() && clickResult.getSecondaryObject() != null) {
                        target = clickResult.getSecondaryObject();
                    }
                    target.setReverseColor(false);
                    fireObjectStateChange(lockedObject, false, 101);
                    if (borderState != null) {
                        if (!PointerState.isGlobalActive()) {
                            if (appContext.docKind == 1) {
                                TextEditor textEditor = EditorHelper.getActiveEditor(appContext);
                                LinkController controller = (LinkController) textEditor.getDocument().getHandler(4);
                                // In a document of kind 1, the search runs one position either
                                // side of the object's offset to find the enclosing link run. The
                                // link opens only when the object lies outside that run or the run
                                // carries a different link. Otherwise the run's text is selected
                                // instead.
                                long startPosition = textEditor.getDocument().getPosition(clickResult.getObject().getPositionID());
                                long selectionStart = controller.findLinkStart(startPosition - 1L, startPosition + 1L);
                                long selectionEnd = controller.findLinkEnd(startPosition - 1L, startPosition + 1L, selectionStart);
                                DocumentModel document = textEditor.getDocument();
                                TextRun textRun = document.getLeafElement(selectionStart);
                                BorderState linkInfo = document.getEditor().getHyperlink(textRun.getCachedAttr());
                                if (startPosition < selectionStart || startPosition > selectionEnd || linkInfo != borderState) {
                                    // This reads the hitResult field directly, and handle type 12
                                    // selects the object instead of opening the link.
                                    if (hitResult.getHandleType() != 12) {
                                        ExternalLinks.openLink(borderState);
                                    } else {
                                        selectObject(lockedObject, true, true);
                                    }
                                } else {
                                    // The click lies inside the linked text run: select that run
                                    textEditor.getSelectionLayer().select(textEditor, selectionStart, selectionEnd);
                                }
                            } else {
                                ExternalLinks.openLink(borderState);
                            }
                        }
                        ISolidObject clickObj = clickResult.getObject();
                        // The tip panel is hidden when the clicked object sits on a different
                        // sheet than the active one. This applies only when both have app type 0.
                        if (clickObj != null && clickObj.getCellObjectSheet() != null && mediator != null && mediator.getActiveCellSheet() != null && clickObj.getApplicationType() == 0 && mediator.getAppType() == clickObj.getApplicationType() && clickObj.getCellObjectSheet().size() != mediator.getActiveCellSheet().size()) {
                            EditorHelper.getDrawingService().hideIfType(6);
                        }
                        if (appContext.getShapeMediator() != null) {
                            appContext.getShapeMediator().resetCursor();
                        }
                    } else {
                        if (mediator.getSelectedObjects() == null) {
                            mediator.parentGainFocus(true);
                        }
                    }
                    // lockedObject is cleared only here, so it links a buttonType 0 event to the
                    // buttonType 2 event that ends it.
                    lockedObject = null;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean canSelect() {
        boolean selectable = true;
        // Lock bit 2 refuses selection outright. The later checks only clear the flag, so all of
        // them are still evaluated.
        if ((appContext.getLockFlags() & 2) != 0) {
            return false;
        }
        if (view != null && view.getAppType() == 3 && ChartUtils.isRefreshing()) {
            return false;
        }
        if (view != null && view.getAppType() == 1) {
            int hitType = mediator.getWord().getHitType();
            if (hitType == 1 || hitType == 2) {
                selectable = false;
            }
        }
        if (view != null && view.getAppType() == 0) {
            ShapeModel model2 = mediator.getModel();
            if (model2 instanceof SheetShapeModel) {
                SheetModel2 sheetModel2 = ((SheetShapeModel) model2).getSheet();
                if (sheetModel2.isShapeSelected() && (sheetModel2.getProtectionFlags() & 0x2000) == 0) {
                    selectable = false;
                }
            }
        }
        return selectable;
    }

    public long getPointerId() {
        return lastClickTime;
    }

    public ISolidObject getPressedObject() {
        return lockedObject;
    }

    public void setPressedObject(ISolidObject obj) {
        lockedObject = obj;
    }

    public boolean isInputLocked() {
        return ctrlCopy;
    }

    public void setSuppressed(boolean blocked) {
        pressed2 = blocked;
    }

    private boolean isModeActive(int expectedMode) {
        if (handleIndex == 15 && mediator != null && mediator.getView() != null) {
            int viewEditMode = mediator.getView().getEditMode();
            // In tool mode, while the view's edit mode is positive and not 6, only bit 0 of
            // expectedMode counts. For example, expectedMode 2 gives true normally but false here.
            if (viewEditMode > 0 && viewEditMode != 6) {
                if ((expectedMode & 1) != 0) {
                    return true;
                }
                return false;
            }
        }
        if ((expectedMode & 3) != 0) {
            return true;
        }
        return false;
    }

    private void refreshParentPanels() {
        // Only the grandparent and great-grandparent containers have their defer flag cleared; the
        // direct parent is never changed. A null ancestor stops the walk.
        if (view.getAppType() == 3 && view instanceof ShapeEditView) {
            java.awt.Container gp = ((ShapeEditView) view).getParent();
            if (gp == null) {
                return;
            }
            java.awt.Container gpp = gp.getParent();
            if (gpp == null) {
                return;
            }
            if (gpp instanceof ShapeEditView) {
                ((ShapeEditView) gpp).setDeferred(false);
            }
            java.awt.Container gppp = gpp.getParent();
            if (gppp instanceof ShapeEditView) {
                ((ShapeEditView) gppp).setDeferred(false);
            }
        }
    }

    protected void dispatchContentEvent(ISolidObject obj, java.awt.event.MouseEvent mouseEvent) {
        float angle;
        if (obj != null) {
            SolidContentInterface content = obj.getDataByPointer();
            // Only content type 30 receives raw mouse events. It gets bounds already scaled and
            // offset, plus the object's total rotation angle.
            if (content != null && content.getContentType() == 30) {
                Rectangle2D textRect = ShapeUtils.getTextBounds(obj, scaleX, scaleY, offset);
                angle = obj.getTotalAngle();
                content.dispatchEvent(mouseEvent, view.getComponent(), (float) textRect.getX(), (float) textRect.getY(), (float) textRect.getWidth(), (float) textRect.getHeight(), angle, (float) scaleX, (float) scaleY);
            }
        }
    }

    public void onShapeMove(IBaseShape shape, Point2D point, boolean onShape) {
    }

    public boolean isNotToolMode() {
        return handleIndex != 15;
    }

    private ISolidObject hitTestEditing(ISolidObject obj, Point2D point, boolean onlyEditing) {
        if (ShapeObjectUtils.isSupportedObject(obj)) {
            return obj;
        }
        if (obj != null && obj.isGroup()) {
            ISolidObject[] objects = obj.getObjects();
            // modelPoint is pooled. Each exit that has taken it hands it back to
            // ShapeUtils.recyclePoint once, so it must not be used afterwards.
            Point2D modelPoint = toModelPoint(point);
            // Children are scanned from last to first, so the last matching child wins. In this
            // pass, with onlyEditing, an editing child is returned before any text hit test.
            for (int i = objects.length - 1; i >= 0; i--) {
                if (onlyEditing && objects[i].isEditing()) {
                    ShapeUtils.recyclePoint(modelPoint);
                    return objects[i];
                }
                if (ShapeObjectUtils.isSupportedObject(objects[i]) && objects[i].hasContent()) {
                    boolean usesGlobalFill = CellAttributes3.isGlobalFill(objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getFillAttLib());
                    Shape outline = objects[i].getFinalShape();
                    Shape realTextSize = objects[i].getRealTextSize();
                    // With a global fill the text area is clipped to the outline, so a point
                    // outside the drawn shape does not hit the text.
                    if (usesGlobalFill) {
                        realTextSize = ShapeUtils.clipTextShape(outline, realTextSize);
                    }
                    else if (objects[i].getDataByPointer() != null && objects[i].getDataByPointer() instanceof TextContent) {
                        TextContent textContent = (TextContent) objects[i].getDataByPointer();
                        // Skip objects whose text is empty or a single character
                        if (TextFormatUtils.getContentText(objects[i].getCellObjectSheet(), textContent).length() <= 1) {
                            continue;
                        }
                    }
                    if (realTextSize != null && realTextSize.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return objects[i];
                    }
                }
            }
            // If no text was hit, any editing child is returned regardless of onlyEditing or where
            // the point lies.
            for (int i = objects.length - 1; i >= 0; i--) {
                if (objects[i].isEditing()) {
                    return objects[i];
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        return null;
    }

    private ISolidObject hitTestTextObject(ISolidObject target, Point2D point) {
        if (target != null && target.isGroup()) {
            ISolidObject[] subObjects = target.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = subObjects.length - 1; i >= 0; i--) {
                // A child of object type 15 must carry a ContentView, or the cast fails. An
                // editing child is returned even when the point lies outside it.
                if (subObjects[i].getObjectType() == 15 && ((ContentView) subObjects[i].getDataByPointer()).getContentModel().isEditableText()) {
                    if (((ContentView) subObjects[i].getDataByPointer()).isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return subObjects[i];
                    }
                    Shape area = subObjects[i].getFinalShape();
                    if (area != null && area.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return subObjects[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (target != null && target.getObjectType() == 15 && ((ContentView) target.getDataByPointer()).getContentModel().isEditableText()) {
            Shape area = target.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (area != null && area.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return target;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private ISolidObject hitTestDataEditable(ISolidObject container, Point2D point) {
        if (container != null && container.isGroup()) {
            ISolidObject[] children = container.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = children.length - 1; i >= 0; i--) {
                // Only content types above 10000 that allow editing are considered; one already
                // editing is returned without a hit test.
                if (children[i].getDataByPointer() != null && children[i].getDataByPointer().getContentType() > 10000 && children[i].getDataByPointer().canEdit()) {
                    if (children[i].getDataByPointer().isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                    Shape outlineArea = children[i].getFinalShape();
                    if (outlineArea != null && outlineArea.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (container != null && container.getDataByPointer() != null && container.getDataByPointer().getContentType() > 10000 && container.getDataByPointer().canEdit()) {
            if (container.getDataByPointer().isEditing()) {
                // This returns before the pooled point is taken, so there is nothing to recycle.
                return container;
            }
            Shape outlineArea = container.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (outlineArea != null && outlineArea.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return container;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private ISolidObject hitTestEmbedded(ISolidObject container, Point2D point) {
        if (container != null && container.isGroup()) {
            ISolidObject[] children = container.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = children.length - 1; i >= 0; i--) {
                // Same search as hitTestDataEditable, but for content type 30 only.
                if (children[i].getDataByPointer() != null && children[i].getDataByPointer().getContentType() == 30 && children[i].getDataByPointer().canEdit()) {
                    if (children[i].getDataByPointer().isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                    Shape outlineArea = children[i].getFinalShape();
                    if (outlineArea != null && outlineArea.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (container != null && container.getDataByPointer() != null && container.getDataByPointer().getContentType() == 30 && container.getDataByPointer().canEdit()) {
            if (container.getDataByPointer().isEditing()) {
                return container;
            }
            Shape outlineArea = container.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (outlineArea != null && outlineArea.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return container;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private void updateComponentTransform() {
        HitTester.updateTransform(component, null, scaleX, scaleY, offset);
    }

    /**
     * Feeds tablet packets into the curve being drawn. Returns true when the
     * tablet data handled the event.
     */
    private boolean handleWintabInput(CurveLine curveLine, int eventType, int brushType, java.awt.event.MouseEvent mouseEvent) {
        WintabAccess expected = WintabAccess.getInstance();
        if (expected != null && expected.isEnabled()) {
            // A point parked at 578 during a type-1 call is sent with zero pressure on the next
            // type-3 call, and both fields go back to -1 so it is sent only once.
            if (eventType == 3 && lastScale != -1.0F && lastDragY != -1.0F) {
                sendPenPoint(lastScale, lastDragY, 0.0F, curveLine, brushType);
                lastScale = -1.0F;
                lastDragY = -1.0F;
                return true;
            }
            if (eventType == 0) {
                captureScreenOrigin();
            }
            // Polls up to three times with 5 ms sleeps (about 15 ms) before falling back to the
            // mouse position. Interruption abandons tablet input and returns false.
            int retry = 0;
            // Wait briefly for the first tablet packet
            while (!expected.nextPacket()) {
                try {
                    if (retry >= 3) {
                        // With no packet on type 0 the caller gets false and keeps its own
                        // handling of the event.
                        if (eventType == 0) {
                            return false;
                        }
                        if (eventType == 1) {
                            ArrayList pathPoints = curveLine.getPendingPoints();
                            if (pathPoints != null && pathPoints.size() > 0) {
                                Double pressure = curveLine.getPressure(pathPoints.size() - 1);
                                if (pressure != null) {
                                    // The mouse position is sent with the pressure of the last
                                    // pending point, then any late packets with non-zero pressure
                                    // are appended.
                                    sendPenPoint(mouseEvent.getX(), mouseEvent.getY(), pressure.floatValue(), curveLine, brushType);
                                    while (expected.nextPacket()) {
                                        // Tablet values are screen coordinates; subtracting
                                        // anchorPoint2 (the component's screen origin from
                                        // captureScreenOrigin) makes them component-relative.
                                        // anchorPoint2 is only set on a type-0 call, so one must
                                        // come first.
                                        float tmpX = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                        float tmpY = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                        // Pressure is scaled by 1023; a reading of 0.5 becomes
                                        // 511.5. A result of exactly 0 is treated as the pen being
                                        // lifted.
                                        float tmpPressure = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                        if (tmpPressure != 0.0F) {
                                            sendPenPoint(tmpX, tmpY, tmpPressure, curveLine, brushType);
                                        }
                                    }
                                    return true;
                                }
                            }
                            return true;
                        }
                        if (eventType == 3) {
                            ArrayList pathPoints = curveLine.getPendingPoints();
                            if (pathPoints != null && pathPoints.size() > 0) {
                                Double pressure = curveLine.getPressure(pathPoints.size() - 1);
                                if (pressure != null) {
                                    float fwdx = mouseEvent.getX();
                                    float fwdy = mouseEvent.getY();
                                    float p = pressure.floatValue();
                                    while (expected.nextPacket()) {
                                        float nx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                        float ny = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                        float np = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                        // Packets repeating the previous position add nothing and
                                        // are skipped.
                                        if (fwdx == nx && fwdy == ny) {
                                            continue;
                                        }
                                        // Points trail one packet behind and are sent as type 2.
                                        // The first zero-pressure packet ends the stroke with the
                                        // caller's brushType, and the remaining zero-pressure
                                        // packets are drained.
                                        if (np == 0.0F) {
                                            sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                            sendPenPoint(nx, ny, np, curveLine, brushType);
                                            while (expected.nextPacket() && expected.getValue(PLevelType.PRESSURE) * 1023.0F == 0.0F) {
                                            }
                                            return true;
                                        }
                                        sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                        fwdx = nx;
                                        fwdy = ny;
                                        p = np;
                                    }
                                    sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                                    return true;
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                    Thread.sleep(5L);
                    ++retry;
                } catch (InterruptedException e) {
                    return false;
                }
            }
            do {
                float fwdx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                float fwdy = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                float p = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                // Ignore packets far from the mouse position while the pen is down on press or drag
                if ((eventType != 0 || p != 0.0F) && (eventType != 0 && eventType != 3
                        || !(Math.sqrt(Math.pow(fwdx - mouseEvent.getX(), 2.0) + Math.pow(fwdy - mouseEvent.getY(), 2.0)) > 60.0)
                        || p == 0.0F)) {
                    if (p == 0.0F) {
                        if (eventType == 3) {
                            sendPenPoint(fwdx, fwdy, 0.0F, curveLine, brushType);
                            return true;
                        }
                        // Only the first zero-pressure position of a drag is kept, until a type-3
                        // call uses it.
                        if (eventType == 1 && lastScale == -1.0F && lastDragY == -1.0F) {
                            lastScale = fwdx;
                            lastDragY = fwdy;
                        }
                    } else {
                        if (eventType == 0) {
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                            // After the first pressed point on type 0, the method returns at once;
                            // later packets wait for the next call.
                            curveLine.setCtrlFromPoint(fwdx, fwdy, scaleX, scaleY, offset);
                            return true;
                        }
                        if (eventType == 1) {
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                        } else if (eventType == 3) {
                            while (expected.nextPacket()) {
                                float nx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                float ny = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                float np = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                if (fwdx == nx && fwdy == ny) {
                                    continue;
                                }
                                if (np == 0.0F) {
                                    sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                    sendPenPoint(nx, ny, np, curveLine, brushType);
                                    // Unlike the retry path, this drains every queued packet, so
                                    // none carry into the next stroke.
                                    while (expected.nextPacket()) {
                                    }
                                    return true;
                                }
                                sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                fwdx = nx;
                                fwdy = ny;
                                p = np;
                            }
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                            return true;
                        }
                    }
                }
            } while (expected.nextPacket());
            // A type-1 call reports the event as handled even when every packet was filtered out.
            // Types 0 and 3 return false, letting the caller use the mouse point.
            if (eventType != 0 && eventType != 3) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void captureScreenOrigin() {
        // The point is reused between presses; resetting it to (0, 0) before conversion leaves
        // exactly the component's screen origin.
        if (anchorPoint2 == null) {
            anchorPoint2 = new Point(0, 0);
        } else {
            anchorPoint2.setLocation(0, 0);
        }
        SwingUtilities.convertPointToScreen(anchorPoint2, view.getComponent());
    }

    private void sendPenPoint(float x, float y, float pressure, CurveLine curveLine, int penType) {
        // A pen type of 1 is added unchanged, even when points are already pending.
        if (penType == 1) {
            curveLine.addPoint(x, y, x, y, scaleX, scaleY, pressure, offset, penType);
            return;
        }
        ArrayList pathPoints = curveLine.getPendingPoints();
        if (pathPoints != null && pathPoints.size() != 0) {
            curveLine.addPoint(x, y, x, y, scaleX, scaleY, pressure, offset, penType);
        } else {
            // The first point of a stroke always starts a new segment
            curveLine.addPoint(x, y, x, y, scaleX, scaleY, pressure, offset, 1);
        }
    }

    /**
     * 处理绘制标记线的事件
     * @param event MouseEvent事件
     * @param eventType 事件类型：0按下，1拖动，2移动，3释放
     */
    public void handleMarkEvent(MouseEvent event,int eventType){
    	// 弹出菜单触发时只处理移动；没有当前标记线且不在橡皮擦模式时，只处理按下和移动
     	if ((EBeanUtilities.isPopupTrigger(event)
			&& eventType != 2)
				|| (eventType != 0
				&& eventType != 2
				&& currentMark == null && !((IShapeMediator)
						(view.getMediator()) ).getMarkRubberMode()) ) {
			return ;
		}

		if(eventType == 0){
			IShapeMediator mediator = (IShapeMediator) (view
					.getMediator());
			// In rubber mode no line is created. active2 is set so that the following drags erase
			// shapes.
			if(mediator.getMarkRubberMode()==true){
				// 橡皮擦模式下，按下时不创建标记线
				active2 = true ;
				return;
			}
			else{
				active2 = false;
			}

			// In view mode 1, clipBounds is recomputed from the press point at the current zoom.
			if (appContext.getViewMode() == 1) {
				DocumentPane m1 = (DocumentPane) component;
				float zoomFactor = m1.getZoomFactor();
				clipBounds = LayoutUtils.getScaledBounds(event
						.getX(), event.getY(),clipBounds, m1, zoomFactor);
			}

			long when = event.getWhen();
			// A press counts as a double click only if it comes within 1500 ms after the last
			// release stored in eventTime. It is never a double click when getYutongMode is 2 or
			// 6, or while an insert mark is active.
			if(mediator.getYutongMode() != 2&&mediator.getYutongMode() != 6&&when - eventTime > 0 && when - eventTime < 1500&&!view.isInsertMark()){
				doubleClick = true;
			}

			currentMark = new CurveLine(
					((IShapeMediator) (view.getMediator()))
							.getActiveCellSheet().size());
			currentMark.setMarkType(2);
			if (!view.isIsfMark()) {			
			    // The last argument is 1 for the press and release points and 2 for drag points.
			    currentMark.addPoint(event.getX(),
					event.getY(), event.getX(), event.getY(), m1,
					m2, 0.0f, offset, 1);			
		    currentMark.setStartPoint(event.getX(),
					event.getY(), m1, m2, offset);
			} else {
				currentMark.setPressureEnabled(true);
				if (UIConstants.OS == 1) {
					TabletAccess tablet = TabletAccess.getInstance();
					if (tablet != null && tablet.isActive()) {
						captureScreenOrigin();

						// Tablet coordinates are taken relative to anchorPoint2, which
						// captureScreenOrigin refreshes just before each read.
						float tx = tablet
								.getValue(PLevelType.X)
								- anchorPoint2.x;
						float ty = tablet
								.getValue(PLevelType.Y)
								- anchorPoint2.y;
						// Tablet pressure is multiplied by 1023, the same factor applied to
						// computePressure, so both sources give pressures on one scale.
						float loadPressure = tablet
								.getValue(PLevelType.PRESSURE) * 1023;
						currentMark
								.addPoint(tx,
										ty, tx, ty, m1, m2,
										(float) loadPressure, offset,
										1);
						currentMark.setStartPoint(tx,
								ty, m1, m2, offset);						
					} else {
						float loadPressure = currentMark
								.computePressure(event.getX(), event
										.getY(), true,
										false, (float) AppContext2
										.findContext(null).getOptions().getMarkLineWidth())*1023;
						currentMark.addPoint(event.getX(),
								event.getY(), event.getX(), event.getY(), m1,
								m2, (float) loadPressure, offset,
								1);
						currentMark.setStartPoint(event.getX(),
								event.getY(), m1, m2, offset);
					}
				} else if (!handleWintabInput(currentMark,
						eventType, 1, event)) {
					float loadPressure = currentMark
							.computePressure(event.getX(), event.getY(),
									true, false, (float) AppContext2
											.findContext(null).getOptions()
											.getMarkLineWidth()) * 1023;
					currentMark.addPoint(event.getX(),
							event.getY(), event.getX(), event.getY(), m1,
							m2, (float) loadPressure, offset,
							1);
					currentMark.setStartPoint(event.getX(),
							event.getY(), m1, m2, offset);					
				}
			}
			//笔的style
			int markLineStyle = mediator.getMarkLineStyle();

			IScreenPenPanel screenPen = ItemLocator
					.getScreenPenPanel(this.mediator.getMainControl());
			if (markLineStyle >= 100 &&
					markLineStyle <= 117 && screenPen != null) {
				// Screen pen styles 100 to 117 never merge strokes, even if the timing above
				// flagged a double click.
				doubleClick = false;
				try{
					Color color = null;
					int width = 0;
					if(screenPen.isChangedColor()){
						 color = screenPen.getChangedColor();
					}
					if(screenPen.isChangedLineWidth()){
						 width = screenPen.getChangedineWidth();
					}
					screenPen.setScreenPenType(currentMark,
							markLineStyle, m1,color, width);
					// The screen pen panel is added over the whole component for the stroke. It is
					// removed and cleared again on release.
					view.getComponent().add(screenPen.getComponent());
					screenPen.getComponent().setBounds(0, 0,
							component.getWidth(),
							component.getHeight());
					screenPen.setPoint(event.getPoint());
				}catch(Exception e){
					
				}
			}

			active2 = true;
			// p4 is recreated if it was cleared, so the press point can always be stored.
			if (p4 == null) {
				p4 = new Point();
			}
			p4.setLocation(event.getX(), event
					.getY());
		} else if (eventType == 1) {  
			// Drags are ignored unless the press set active2.
			if (!active2) {
				return;
			}
			IShapeMediator mediator = (IShapeMediator) (view
					.getMediator());
			if(mediator.getMarkRubberMode()==true){
				// 橡皮擦模式：删除鼠标位置上的图形
				AppContext2 mainControl = mediator
						.getMainControl();

				String template = mainControl.getContext()
						.getTemplate();
				String class2 = mainControl.getContext()
						.getClassName();
				if (!mainControl.getContext().isFilterEnabled(mainControl)) {
					class2 = null;
					template = null;
				}

				//获得当前的图形（如直线、椭圆等）
				ISolidObject solidObject = ShapeUtils.findObjectAt(mediator,
						toModelPoint(event.getPoint()), template,
						class2);
				if (solidObject != null) {
					// Only shapes outside a group are erased.
					if(solidObject.getGroup() == null){

					ShapeModel shapes2 = mediator.getModel();

					ISolidObject[] selectObjects2 = mediator
							.getSelectedObjects();
					BarcodeEditCommand compoundEdit = new BarcodeEditCommand(
							mediator, selectObjects2, selectObjects2);

					ISolidObject object = solidObject;
					JalsaLioShape shapeContainer = BarcodeUtils
							.getContainer(object);
					int sheet = 0;
					long position = -1;
					app.doc.model.DocumentModel dm = null;
					// In edit mode 1 with a TextEditor, the caret position is recorded before
					// removal. Its cache slot is released after the caret is restored.
					if (editMode == 1) {	

						JComponent c = view.getComponent();
						// 删除之前记下文本中的位置
						if(c instanceof TextEditor){
							dm = ((TextEditor)c).getDocument();
							position = ((TextEditor)c).getCaret().getDot();
							sheet = dm.getLayoutCache().insert(position,
									false);

						}
					}
					// Removal goes through the undo kit, the enclosing container, or the model, in
					// that order of preference. Each adds its edit to the same compound edit.
					if (ShapeUtils.usesUndoKitRemoval(object)) {
						compoundEdit.addEdit(mediator.getUndoEditKit()
								.createRemoveEdit(object, event.getPoint(),
										mediator));

					} else if (shapeContainer != null) {
						compoundEdit.addEdit(shapeContainer
								.removeObject(object, 0));
						// When the erased shape was the only selected object, the container
						// becomes the parent object of the edit.
						if (selectObjects2 != null
								&& selectObjects2.length == 1
								&& selectObjects2[0] == solidObject) {
							compoundEdit
									.setParentObjects(new ShapeObject[] { shapeContainer });
						}
					} else {
						compoundEdit.addEdit(shapes2.removeObject(
								object, 0));
					}

					// If the removed shape sits on a different line from the caret, the caret
					// moves to the shape's offset. If it is on the same line at or before the
					// caret, the caret goes back to the recorded offset.
					if (view.getMediator().getSelectedObjects() == null
							&& editMode == 1 && position != -1) {
						TextEditor editor = (TextEditor)view
								.getComponent();							

						long offset1 = dm.getLayoutCache().getPosition(sheet);
						long offset2 = dm.getPosition(solidObject.getPositionID());
						if(EditorHelper.getNavigationService().getLineIndex(editor, offset2,false)
								!= EditorHelper.getNavigationService().getLineIndex(editor, offset1,false)){
							editor.getCaret().setPosition(offset2);
						}else if(offset2<=offset1){
							editor.getCaret().setPosition(offset1);
						}
					}
					if (dm != null) {
						dm.getLayoutCache().removeMark(sheet);
					}

					// Each shape erased during a drag becomes its own undo step.
					shapes2.fireUndoableEditUpdate(compoundEdit, "清除");

                                            fireSingleStateChange(shapeContainer==null
                                                                    ?object:shapeContainer,
                                                                    false);
					mediator.synchronizeState(mediator
							.getSelectedObjects());
					if (mainControl.isRepaintEnabled()
							&& view.getComponent() != null) {
						view.getComponent().repaint();
					}

					}
				}
			} else {
			// When not in rubber mode, the guard at the top of the method ensures currentMark is
			// not null here.
			CurveLine ml = currentMark;
			if (!view.isIsfMark()) {

				ml.addPoint(event.getX(), event
						.getY(), event.getX(), event.getY(), m1, m2, 0.0f,
						offset, 2);
			} else {
				if (UIConstants.OS == 1) {
					TabletAccess tablet = TabletAccess.getInstance();
					if (tablet != null && tablet.isActive()) {
						captureScreenOrigin();

						float tx = tablet
								.getValue(PLevelType.X)
								- anchorPoint2.x;
						float ty = tablet
								.getValue(PLevelType.Y)
								- anchorPoint2.y;
						float loadPressure = tablet
								.getValue(PLevelType.PRESSURE) * 1023;
						ml.addPoint(tx, ty, tx, ty,
								m1, m2, (float) loadPressure,
								offset, 2);
					} else {
						float loadPressure = ml
								.computePressure(event.getX(), event
										.getY(), false, false,
										(float) AppContext2.findContext(null)
												.getOptions()
												.getMarkLineWidth())
								* 1023;
						ml.addPoint(event.getX(), event.getY(),
								event.getX(), event.getY(), m1, m2,
								(float) loadPressure, offset,
								2);
					}
				} else if (!handleWintabInput(ml, eventType, 2, event)) {
					float loadPressure = ml
							.computePressure(event.getX(), event.getY(), false,
									false, (float) AppContext2.findContext(null).getOptions()
											.getMarkLineWidth()) * 1023;
					ml.addPoint(event.getX(), event
							.getY(), event.getX(), event.getY(), m1, m2,
							(float) loadPressure, offset, 2);
				}
			}

			//笔的style
			int markLineStyle = this.mediator.getMarkLineStyle();
			IScreenPenPanel screenPen = ItemLocator 
			.getScreenPenPanel(this.mediator.getMainControl());

			// Screen pen styles paint through the panel. All other styles draw the outline
			// directly.
			if (screenPen != null
					&& (markLineStyle >= 100 && markLineStyle <= 117)) { 
				screenPen.setPoint(event.getPoint());
				screenPen.paintScreenPen(currentMark,
						event.getPoint(), m1, m2, offset);
			} else {
				drawMarkShape(transformShape(ml.getShape(ShapeUtils
						.modelToView(event.getPoint(), m1, m2, offset), false), false), ml.getPaintFlag());
			}
			}
		} else if (eventType == 2) {
			if (!active2) {
				return;
			}

			view.setCursor(hitResult.getCursor(view
					.getMediator(), false, false));

		} else if (eventType == 3) {
			// A release does nothing in rubber mode or when the press did not set active2.
			if (((IShapeMediator)(view.getMediator())).getMarkRubberMode()==true || !active2) {
				return;
			}
			eventTime = event.getWhen();
			if (currentMark != null) {
				CurveLine ml = currentMark;
				ml.setFinished(true);
				if (!view.isIsfMark()) {
					ml.addPoint(event.getX(), event
							.getY(), event.getX(), event.getY(), m1, m2,
							0.0f, offset, 1);
				} else {
					if (UIConstants.OS == 1) {
						TabletAccess tablet = TabletAccess.getInstance();
						if (tablet != null && tablet.isActive()) {
							captureScreenOrigin();

							float tx = tablet
									.getValue(PLevelType.X)
									- anchorPoint2.x;
							float ty = tablet
									.getValue(PLevelType.Y)
									- anchorPoint2.y;
							float loadPressure = tablet
									.getValue(PLevelType.PRESSURE) * 1023;
							ml.addPoint(
											tx,
											ty,
											tx,
											ty,
											m1,
											m2,
											(float) loadPressure,
											offset,
											1);
						} else {
							float loadPressure = ml
									.computePressure(event.getX(), event
											.getY(), false, true,
											(float) AppContext2.findContext(null)
													.getOptions()
													.getMarkLineWidth())
									* 1023;
							ml.addPoint(
											event.getX(),
											event.getY(),
											event.getX(),
											event.getY(),
											m1,
											m2,
											(float) loadPressure, offset, 1);
						}
					}
					else if (!handleWintabInput(ml, eventType, 1, event)) {
							float loadPressure = ml
									.computePressure(event.getX(), event
											.getY(), false, true,
											(float) AppContext2.findContext(null)
													.getOptions()
													.getMarkLineWidth())
									* 1023;
							ml.addPoint(
											event.getX(),
											event.getY(),
											event.getX(),
											event.getY(),
											m1,
											m2,
											(float) loadPressure, offset, 1);
					}
				}
				ml.setEditing(false);
				// On a double click the new stroke is merged with the previous one in
				// brushTracker, and the merged line is what gets inserted.
				if (doubleClick) {
					currentMark = ShapeUtils.mergeMarks(
							brushTracker, currentMark);
				}

				// bl stays false for ink marks, so after an ink mark the next press is never
				// treated as a double click.
				boolean bl = false;
				if (view.isInkMark()) {
					view.insertInkMarkLater(currentMark);
				} else {
					bl = insertShape(event
							.getPoint(), currentMark, doubleClick);
				}

				IScreenPenPanel screenPen = ItemLocator
						.getScreenPenPanel(mediator.getMainControl());

				//拖动其他绘制画笔
				if (screenPen != null) {
					int markLineStyle = mediator
							.getMarkLineStyle();
					// Style 116 takes its points from the brush pen, and the line is then marked
					// closed and changed.
					if (markLineStyle == 116) {
						if(screenPen.getBrushPen() == null){
							screenPen.paintScreenPen(currentMark, 
									event.getPoint(), m1, m2, offset);
						}
						if (screenPen.getBrushPen() != null) {
							IBrushPen brushPen = screenPen.getBrushPen();
							brushPen.mouseReleased(event);
							if (brushPen != null) {
								// 画笔的点按 x、y、压力 三个一组存放
								Vector points = brushPen.getPoints();
								int nc = points.size();
								// Brush points arrive as flat x, y, pressure triples. Each triple
								// yields two coordinates and one code, and two slots are added for
								// the leading sentinel. For example, nc = 9 gives nv = 6 + 2 = 8
								// coordinates and 3 + 2 = 5 codes.
								int nv = (nc * 2) / 3+2;
								float[] coords = new float[nv];
								int[] codes = new int[nc / 3+2];
								int index = 2;
								int codeIndex = 2;
								// The arrays always start with a -10000 coordinate pair and a
								// -1000 code. A triple whose x and y are both -10000 is copied
								// through as the same break marker rather than converted.
								coords[0] = -10000;
								coords[1] = -10000;
								codes[0] = -1000;
								codes[1] = -1000;
								for (int i = 0; i < nc; i += 3) {
									if((Float)points.get(i) == -10000
											&&(Float)points.get(i+1) == -10000){
										coords[index++] = -10000;
										coords[index++] = -10000;	
										codes[codeIndex++]  = -1000; 
									}else{
										// Real points are shifted by offset and then divided by
										// m1. The y value is divided by m1 as well, not m2.
										// Pressure is stored as an int code scaled by 10000, so a
										// pressure of 0.5 becomes 5000.
										coords[index++] = (float) (((Float)points
												.get(i) - offset.getX()) / m1);
										coords[index++] = (float) (((Float)points
												.get(i + 1) - offset.getY()) / m1);
										codes[codeIndex++] = (int)((Float)(points.get(i + 2)) * 10000);
									}
								}

								currentMark.setPointCodes(codes);
								currentMark.setCoords(coords);
								currentMark.setClosed(true);
								currentMark.setChangedFlag(true);
							}
						}
					} else if (markLineStyle == 117
							&& screenPen.getPushPen() != null) {
								screenPen.getPushPen().mouseReleased(
										event.getPoint());
								game.commonkit.PenPaths.fillCurve(screenPen.getPushPen().getPath(), 
										currentMark, m1, m2, offset);
						} 
					view.getComponent().remove(screenPen.getComponent());
					screenPen.clear();
				} else if (UIConstants.OS != 1) {
					drawMarkShape(transformShape(ml
							.getShape(ShapeUtils
									.modelToView(event.getPoint(), m1, m2, offset), true), false), ml.getPaintFlag());
				}
				// 未插入时，使下一次按下不被识别为双击
				if (!bl) {
					// Pushing eventTime back by 2000 ms puts any next press outside the 1500 ms
					// window. For example, a release at 5000 is stored as 3000, so a press at 5400
					// gives a gap of 2400 and is not a double click.
					eventTime -= 2000;
				}
				// The finished stroke is kept so that a double click on the next press can merge
				// with it.
				brushTracker = currentMark;
			}
			// Every release ends the stroke, so the next drag needs a new press.
			doubleClick = false;
			active2 = false;
		}
    }

	/**
	 * Drops are never accepted.
	 */
	public boolean acceptsDrop(int action, int x, int y) {
		return false;
	}

    public void resetState2() {
    	resetMark(true);
    }

	public void resetMark(boolean disposeList) {
		resetAll(true, false);
	}

    /**
     * 重设图形创建属性
     * @param b 是否同时重设插入状态
     * @param b1 为true时保留选中对象、编辑对象和控制点索引
     */
    public void resetAll(boolean b, boolean b1){
		copying = false;
		if(!b1){
			selectedObjects = null;
			hitObject = null;
			handleIndex = -1;
		}
		
		activeShape = null;
		dragObject = null;
		dragStarted = false;
		inkMarking = false;
		armed = false;
		originalObjects = null;
		actionPending = false;
		clickFlags = 0; 
		firstDrag = true;
		constrained = false;
		suspended = false;
		active = false;
		pressed2 = false;
		pressed = false;
		ready = false;
		// The insert state is reset only when b is true.
		if(b){
			ShapeUtils.resetInsertState(appContext, componentInput, null, null);
		}
		dirtyRegions = null;	
		// Action -9 is run only while an insert is still pending.
		if(CurveFlags.isInsertPending(mediator.getMainControl()) == true){
			mediator.getMainControl().postCommand(-9);
		}
	}

	/**
	 * The key listener is removed before component is cleared. After this call the handler cannot
	 * be used, because later calls dereference the nulled fields.
	 */
	public void dispose6() {
		mediator.setPicObj(null);
		component.removeKeyListener(this);

		component = null;
		view = null;
		mediator = null;
		hitObject = null;
		// The view is detached from componentInput before the reference is dropped.
		componentInput.setView(null);
		componentInput = null;
		alignmentHelper = null;		

		hitResult.update(null, -1, null);
		selectedObjects = null;
		baseShape = null;
		hostComponent = null;
		
		if(textEditor != null){			
			textEditor.dispose2();
			textEditor = null;
		}
		if(pendingEvents != null){
			pendingEvents.clear();
			pendingEvents = null;
		}
        SnapGuide.dispose();
	}

    /**
     *  获取指定组件
     */
    public DocumentModel getToolContext() {
    	return  this.componentInput;
    }

    /**
     * The press point and the cursor hit found there are stored for later handling.
     */
    public void updateCursorTarget(MouseEvent e) {
    	pressPoint = e.getPoint();
    	hitResult = getCursorAt(pressPoint);
    }

	public void deleteObjects(ISolidObject[] objects) {
		String mesg =  "清除";
		// All given objects are removed as a single undo step.
		CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, objects, objects, true);
		compoundEdit.addEdit(new ShapeSnapshot(mediator,
				objects, 10, false, false));
		mediator.fireUndoableEditUpdate(compoundEdit, mesg);
	}

	public Vector getPoints() {
		return pendingObjects;
	}

	public void setPoints(Vector points) {
		this.pendingObjects = points;
	}

	public EditContext getSettings() {
		return context;
	}

	/**
	 * Dragging is never allowed.
	 */
	public boolean canDrag(){
		return false;
	}

	/**
	 * The flag is stored in clickEditable and read back by isMarkDone.
	 */
	public void setMarkDone(boolean done) {
		clickEditable = done;
	}

	public boolean isMarkDone() {
		return clickEditable;
	}
}
