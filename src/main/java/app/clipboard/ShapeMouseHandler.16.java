package app.clipboard;

import game.commonkit.CurveFlags;
import emo.doors.WorkbookDocument;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.graphics.wintabaccess.PLevelType;
import emo.graphics.wintabaccess.TabletAccess;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IBrushPen;
import emo.interfaces.graphics.IScreenPenPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.format2.DocumentModel;
import app.pen.ItemLocator;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.EditContext;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.shape.line.CurveLine;
import app.text.layout3.LayoutUtils;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements
        MouseInputListener,
        PropertyChangeListener,
        KeyListener {

	private Rectangle clipBounds;

	private Point anchorPoint2;

	public ShapeView shapeView ;

	public DocumentModel componentInput ;

	/**
	 * 上一次释放鼠标的时间，用于双击的识别
	 */
	public long eventTime;

	/**
	 * Set by a press and cleared by a release. Drag, move and release events are ignored while it
	 * is false.
	 */
	public boolean active2 = true ;

	protected AppContext2 appContext ;

        protected int editMode ;

	protected Component component;

	protected EditContext context;

	protected Point2D p4 = new Point2D.Float(); 

	protected boolean pressed;

	protected boolean doubleClick ;//双击

	protected CurveLine currentMark;//当前正在绘制的标记线

	IShapeMediator mediator ;   

	boolean pressed2;

	private int hitIndex = -1;

	 protected ISolidObject hitObject;

	protected IBaseShape activeShape;

	 protected int handleIndex = -1;

	protected boolean copying;

        protected RotationSnapper alignmentHelper;

        protected boolean constrained;

        protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);

        protected ISolidObject[] selectedObjects;

        protected boolean suspended;

        protected Vector pendingObjects;

	protected double m1 = 1, m2 = 1;

        protected Point2D offset;  	

	protected IBaseShape baseShape;

	protected boolean dragStarted;

	protected boolean inkMarking;

	protected boolean armed;

	protected boolean resizing;

	protected int aimState;

	 protected ActionList dndCache;

  	protected byte clickFlags;

  	 protected ISolidObject[] originalObjects;

  	 protected ISolidObject dragObject;

  protected boolean firstDrag = true;

   protected int[] dirtyRegions;

  protected boolean actionPending;

   public boolean active;

   protected boolean ready;

  private int lastHitIndex = -1;

   protected Point pressPoint;

   private ActionList cursorRenderer;

    private Component hostComponent ;

	protected CurveLine brushTracker;//上一条标记线，双击时与当前标记线合并

	private ConnectorStateAction dragGroup;

	private GeneralPath inkPath;

        private  WorkbookDocument textEditor ;

        private Vector pendingEvents;

    protected boolean clickEditable;

	protected long clickTime;

    private boolean dragging2 = false ;

    protected ISolidObject[] auxObjects;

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
						(shapeView.getMediator()) ).getMarkRubberMode()) ) {
			return ;
		}

		if(eventType == 0){
			IShapeMediator mediator = (IShapeMediator) (shapeView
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
			if(mediator.getYutongMode() != 2&&mediator.getYutongMode() != 6&&when - eventTime > 0 && when - eventTime < 1500&&!shapeView.isInsertMark()){
				doubleClick = true;
			}

			currentMark = new CurveLine(
					((IShapeMediator) (shapeView.getMediator()))
							.getActiveCellSheet().getSheetIndex());
			currentMark.setMarkType(2);
			if (!shapeView.isIsfMark()) {			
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
										.getInstance(null).getOptions().getMarkLineWidth())*1023;
						currentMark.addPoint(event.getX(),
								event.getY(), event.getX(), event.getY(), m1,
								m2, (float) loadPressure, offset,
								1);
						currentMark.setStartPoint(event.getX(),
								event.getY(), m1, m2, offset);
					}
				} else if (!addTabletPoint(currentMark,
						eventType, 1, event)) {
					float loadPressure = currentMark
							.computePressure(event.getX(), event.getY(),
									true, false, (float) AppContext2
											.getInstance(null).getOptions()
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
					shapeView.getComponent().add(screenPen.getComponent());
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
			IShapeMediator mediator = (IShapeMediator) (shapeView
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

						JComponent c = shapeView.getComponent();
						// 删除之前记下文本中的位置
						if(c instanceof TextEditor){
							dm = ((TextEditor)c).getDocument();
							position = ((TextEditor)c).getCaret().getPosition();
							sheet = dm.getPositionCache().indexOf(position,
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
					if (shapeView.getMediator().getSelectedObjects() == null
							&& editMode == 1 && position != -1) {
						TextEditor editor = (TextEditor)shapeView
								.getComponent();							

						long offset1 = dm.getPositionCache().getPosition(sheet);
						long offset2 = dm.getOffset(solidObject.getPositionID());
						if(EditorHelper.getInstance().getLineIndex(editor, offset2,false)
								!= EditorHelper.getInstance().getLineIndex(editor, offset1,false)){
							editor.getCaret().setPosition(offset2);
						}else if(offset2<=offset1){
							editor.getCaret().setPosition(offset1);
						}
					}
					if (dm != null) {
						dm.getPositionCache().release(sheet);
					}

					// Each shape erased during a drag becomes its own undo step.
					shapes2.fireUndoableEditUpdate(compoundEdit, "清除");

                                            fireSingleStateChange(shapeContainer==null
                                                                    ?object:shapeContainer,
                                                                    false);
					mediator.synchronizeState(mediator
							.getSelectedObjects());
					if (mainControl.isRepaintEnabled()
							&& shapeView.getComponent() != null) {
						shapeView.getComponent().repaint();
					}

					}
				}
			} else {
			// When not in rubber mode, the guard at the top of the method ensures currentMark is
			// not null here.
			CurveLine ml = currentMark;
			if (!shapeView.isIsfMark()) {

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
										(float) AppContext2.getInstance(null)
												.getOptions()
												.getMarkLineWidth())
								* 1023;
						ml.addPoint(event.getX(), event.getY(),
								event.getX(), event.getY(), m1, m2,
								(float) loadPressure, offset,
								2);
					}
				} else if (!addTabletPoint(ml, eventType, 2, event)) {
					float loadPressure = ml
							.computePressure(event.getX(), event.getY(), false,
									false, (float) AppContext2.getInstance(null).getOptions()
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
						.scalePoint(event.getPoint(), m1, m2, offset), false), false), ml.getPaintFlag());
			}
			}
		} else if (eventType == 2) {
			if (!active2) {
				return;
			}

			shapeView.setCursor(hitResult.getCursor(shapeView
					.getMediator(), false, false));

		} else if (eventType == 3) {
			// A release does nothing in rubber mode or when the press did not set active2.
			if (((IShapeMediator)(shapeView.getMediator())).getMarkRubberMode()==true || !active2) {
				return;
			}
			eventTime = event.getWhen();
			if (currentMark != null) {
				CurveLine ml = currentMark;
				ml.setFinished(true);
				if (!shapeView.isIsfMark()) {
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
											(float) AppContext2.getInstance(null)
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
					else if (!addTabletPoint(ml, eventType, 1, event)) {
							float loadPressure = ml
									.computePressure(event.getX(), event
											.getY(), false, true,
											(float) AppContext2.getInstance(null)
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
				if (shapeView.isInkMark()) {
					shapeView.insertInkMarkLater(currentMark);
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
					shapeView.getComponent().remove(screenPen.getComponent());
					screenPen.clear();
				} else if (UIConstants.OS != 1) {
					drawMarkShape(transformShape(ml
							.getShape(ShapeUtils
									.scalePoint(event.getPoint(), m1, m2, offset), true), false), ml.getPaintFlag());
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
			mediator.getMainControl().doAction(-9);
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
		shapeView = null;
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
