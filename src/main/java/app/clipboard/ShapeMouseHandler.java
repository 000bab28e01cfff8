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
import app.editor.element.contentcontrol.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.barcode.ShapeEditor;
import app.text.model.core.TextDocument;
import app.view2.ContentView;
import app.touch.pad.ItemLocator;
import app.format.ComponentInput;
import app.format2.PictureObject;
import app.chart.style.PlaySettings;
import app.core.ShapeGlobals;
import app.shape.JalsaLioShape;
import app.imagecache.ChartSheet;
import app.slide.model.PresentationModel;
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

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
	
	private boolean inlineEditPending;
	
	private boolean fillEnabled;
	private float lastScale = -1;
	private float lastProgress = -1;
	
	private Rectangle clipBounds;
	private Point anchorPoint2;
	public ShapeView shapeView;
	
	public ComponentInput componentInput;
	
	public long eventTime;
	
	public boolean active2 = true;
	
	protected AppContext2 appContext;
	protected int editMode;
	protected Component component;
	protected EditContext context;
	protected Point2D anchorPoint3 = new Point2D.Float();
	protected boolean pressed;
	protected boolean doubleClick;
	protected CurveLine currentMark;

	IShapeMediator mediator;
	 
	boolean pressed2;
	
	private long lastClickTime = 0;
	Timer autoScrollTimer;
	boolean dragged;
	int anchorX;
	int anchorY;
	private int hitIndex = -1;
	protected ISolidObject hitObject;
	protected IBaseShape activeShape;
	protected int[] handleIndices;	
	protected int handleIndex = -1;
	protected float pressX;
	protected float pressY;
	protected boolean copying;
	protected Point lastMousePoint;
	protected float rotateAngle;
    protected RotationSnapper alignmentHelper;
    protected boolean constrained;
	protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
	protected ISolidObject[] selectedObjects;
    protected boolean suspended;
	protected ISolidObject dataTarget;
	protected Vector pendingObjects;
	public boolean copyMode;
	public boolean flagR;
	protected double scaleX=1;
	protected double scaleY=1;
	protected Point2D offset;
    protected IBaseShape baseShape;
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
	protected ISolidObject[] originalObjects;
	protected ISolidObject dragObject;
	protected boolean firstDrag = true;

	protected int[] dirtyRegions;
	protected java.util.ArrayList editMode2;
	protected java.util.ArrayList pendingObjects2;

    private boolean clickArmed;
    protected boolean actionPending;
    public boolean active;
	protected boolean ready;

	private boolean lockedAspect;
	protected float[] offsetX;
	
    protected float[] endCoords;
	public static boolean globalFlag;
	private int lastHitIndex = -1;

	protected Point pressPoint;
	private ActionList cursorRenderer;

	private JalsaLioShape anchorGroup;
	public JalsaLioShape hitTarget;
	private static boolean autoLayoutEnabled = false;
	private static boolean dragEnabled = false;
	BarcodeEditCommand activeEdit;
	ActionList activeRenderer;
	private ISolidObject lockedObject;
	private Point2D anchorPoint;
	
	public static ArrayList bufferList = new ArrayList(30);

	private Component hostComponent; 
	protected CurveLine brushTracker;
	private ISolidObject cachedObject;
	
	private BasicStroke dashStroke;
	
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

	private boolean dragging2;
	
	protected ISolidObject[] auxObjects;
	protected ISolidObject anchorObject;
	protected transient Document2 cachedDocument;
	private RotationSnapper savedSnapper;
	
	/**
	 * Registers itself as key listener on the view's component, so each instance adds one
	 * listener.
	 */
	public ShapeMouseHandler(ShapeView mediator) {
		shapeView = mediator;
		this.mediator = mediator.getMediator();
		this.appContext = this.mediator.getMainControl();
		this.editMode = mediator.getAppType();
		component = mediator.getComponent();
		componentInput = new ComponentInput(component);
		component.addKeyListener(this);
		context = EditContext.getInstance(this.appContext);
	}
	public ShapeMouseHandler(ShapeView mediator, TextEditor textEditor) {
		shapeView = mediator;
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
			shapeView.getComponent().repaint();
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
				&&(shapeView.isInkMark()||mediator.getMarkRubberMode())&&ObjectRenderUtil.isDrawingMode(appContext)&&(((int)this.anchorPoint3.getX())==evt.getX())&&((int)this.anchorPoint3.getY()==evt.getY())){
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
		if((shapeView.isInkMark() || mediator.getMarkRubberMode()) && !dragStarted && !mediator.isSelectMarkMode()) {

			handleMarkEvent(evt, 0);
			return;
		}

		if (!ObjectRenderUtil.isDrawingMode(appContext) && !ObjectRenderUtil.isEditableView(shapeView)) {
			// A press outside drawing mode switches off a format painter that is on.
			if (ShapeGlobals.formatPainterCount>0
					&&appContext.getToggleStates().isSelected(288)){
				appContext.getToggleStates().setSelected(288, false);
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
			
			if(ShapeUtils.isClipPicture(shapeView, hitObject)){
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
			if (shapeView.isNeedInsertLink() && handleIndex != 0x000f&&handleIndex !=0x0011) {
				MessageBox.showMessage("w11248");
				return;
			}
			
			if(shapeView.isLineEdit() && hitObject != null && hitObject.getShapeByPointer() instanceof CurveLine) {
				EditorHelper.getInstance().setEditState(0x06);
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
					shapeView.setCursor(hitResult.getCursor(mediator, true, false));
					mediator
					.getModel()
					.fireStateChangeEvent(SelectionEvent.createSelected(shapeView, hitObject, true));
				}else{
					shapeView.setCursor(hitResult.getCursor(mediator, true, false));
					mediator.getModel().fireStateChangeEvent(
							SelectionEvent.createChanged(shapeView, hitObject, 101));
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
					Rectangle2D cRect = ShapeUtils.getTransformedRect(hitObject,scaleX, scaleY, offset);
			        if(hitObject.getApplicationType()== 2 && PlaySettings.isActive())
			        	SnapGuide.getOrCreateInstance(true).setSuspended(true);
						
					((ChartSheet)hitObject.getDataByPointer()).dispatchEvent(evt,shapeView.getComponent(),(float)cRect.getX(), (float)cRect.getY(), (float)cRect.getWidth(), (float)cRect.getHeight(), hitObject.getTotalAngle(), (float)scaleX, (float)scaleY);
					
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
	                    	shapeView.getComponent().repaint();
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
					if(!hitObject.hasContent() && this.shapeView.getMediator().getModel() instanceof PresentationModel){
						SlideEditorPanel component = ((PresentationModel)this.shapeView.getMediator().getModel()).getEditorPanel();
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
						if(obj.isEditing() && shapeView!=null){
							obj.stopEdit(shapeView.getComponent());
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
				TextDocument doc = word.getDocument();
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
					MarkManager manager = (MarkManager)doc.getManager(0);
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
					ContentControl field = ContentControls.getControlAtPosition(mediator.getWord().getDocument(), selectPos);
					// The picture is replaced only for an editable, unlocked control of type 3,
					// when fillEnabled is set and the feature flag is off.
					if(field != null && field.getControlType() == 3 && field.isEditable()
							&& fillEnabled && !flag && !field.isLocked()){
						SdtController.replacePicture(word, field, hitObject, mediator, null, true);
						PointerState pointer = word.getEditorView().getPointerState();
						if(pointer != null){
							pointer.setDragStarted(false);
						}
					}
				}
			}
			autoScroll =  false;
			
			if ((shapeView != null && shapeView.isEditing()) && (clickFlags&0x01)!=0) {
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
						shapeView.stopEdit();
						if (handleIndex >=0&&handleIndex<=7)
							hitResult.setHandleType(-1);
					}
				}else if(shapeView.getEditMode() == 2 && !hitObject.isGroup()){
					shapeView.stopEdit();
				}
			}
			
			if (hitObject==null) {
				appContext.setStatus(-3);
			}
			
			if(shapeView != null){
				if(!armed && !inkMarking)
					shapeView.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.useAltCursor(appContext)));
				else
					shapeView.setCursor(ShapeGlobals.dragCursor);
			}
			
			if (hitObject != null) {
				selectedObjects = mediator.getSelectedObjects();
				
				// Repeats the clip-picture retarget from earlier because selectedObjects was just
				// reloaded from the mediator. Without this, the picture inside the clip would lose
				// its selection.
				if(ShapeUtils.isClipPicture(shapeView, hitObject) && EBeanUtilities.isLeftButton(evt) && evt.getClickCount() == 1){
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
						BarcodeUtils.getGroupShape(hitObject) : null;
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
			AbsorbPointTool.setAbsorbState(false, null, null, false);
			lastMousePoint = _mousePoint;
			handleIndices = appContext.getCurrentPosition();
			if (isInsertAllowed(4, hitObject) && 
					(evt.getClickCount()<=1|| handleIndices[1]==-1)) {
				mediator.stopAll();
				// Drawing mode: insertion starts on a single press, or on any press when the
				// current position's second entry is -1.
				prepareHitTest(evt, ObjectRenderUtil.isDrawingMode(appContext));
			}
		}
	}
	
	
}
