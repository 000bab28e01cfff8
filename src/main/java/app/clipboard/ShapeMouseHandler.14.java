package app.clipboard;

import app.chart.interaction.SheetShapeModel;
import app.chart.data.ChartObject;
import app.desktop.DesktopHelper;
import app.view.control.ControlEditor;
import app.view.control.TableHost;
import app.view.control.VisibilityListener;
import app.imagecache.ChartSheet;
import app.ruler.calc.action.ShiftUtil;
import shape.calc.SwapSpacingAction;
import ruler.CoordinateSystem;
import app.clipboard.AlignHelper;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.ConnectorBase;
import app.shape.line.CurveLine;
import app.shape.GroupShape2;
import app.shape.model.ShapeUtil;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;
import app.doc.util.EditorHelper;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.eiobeans.IBean;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

// Mouse and key handling for shapes: cloning, selection, dragging, insertion and dropping
// of shapes during mouse editing.
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {

	private Rectangle clipBounds;
	public ShapeView shapeView;
	public long eventTime;
	protected AppContext2 appContext;
	protected int editMode;
	protected Component component;
	protected Point2D anchorPoint3 = new Point2D.Float();
	protected boolean pressed;
	IShapeMediator mediator;
	private int hitIndex = -1;
	protected ISolidObject hitObject;
	protected int handleIndex = -1;
	protected float pressX, pressY;
	protected boolean copying;
	protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
	protected ISolidObject[] selectedObjects;
	protected double scaleX = 1, scaleY = 1;
	protected Point2D offset;
	protected boolean dragLocked;
	protected boolean ctrlCopy;
	protected boolean resizing;
	protected byte clickFlags;
	protected ISolidObject[] originalObjects;
	protected boolean firstDrag = true;
	protected int[] dirtyRegions;
	public boolean active;
	protected boolean ready;
	protected float[] offsetX, endCoords;
	private int lastHitIndex = -1;
	private JalsaLioShape anchorGroup;
	public JalsaLioShape hitTarget;
	/**
	 * Static, so shared by all handlers.
	 */
	private static boolean autoLayoutEnabled;
	private static boolean dragEnabled;
	BarcodeEditCommand editCommand;
	private Component deepestComponent;
	private ISolidObject cachedObject;
	private BasicStroke dashStroke;
	protected boolean blocked;
	protected long clickTime;
	protected final int MAX_EXTENT = 800;
	protected boolean allowCopy;
	/**
	 * Integer.MIN_VALUE, the same as NONE, so it starts equal to NONE.
	 */
	public static int lastButtonMask = Integer.MIN_VALUE;
	public static int NONE = Integer.MIN_VALUE;

	private boolean autoScroll = false;

	private ChartSheet hoverComponent;

	private boolean dragging2;

	protected ISolidObject[] auxObjects;

	protected ISolidObject anchorObject;

	protected transient Document2 document;

	private AlignHelper dragInfo;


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

		DoorData pasteSheet = targetSheet.getData().getFactory().create(targetSheet.size());

		int objectCount = selectedObjects.length;

		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {

			if (selectedObjects[objectIndex].isGroup()) {
				// A group is not cloned with clone(): a new index in row 49 of the paste sheet is
				// allocated from the group's column, and the entry there becomes the clone.
				int newGroupColumn = DoorsUtil.allocateIndex(targetSheet, 49, selectedObjects[objectIndex].getColumnNumber(), pasteSheet, 49, -1, targetSheet.size());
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
		selectedObjects = ShapeUtils.compactArray(selectedObjects, false);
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

		boolean ignoreLocked = !appContext.getSettings().isOptionOn(341);

		ISolidObject lockedObject = null;

		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
			if (objects[objectIndex].getObjectType() != 10 && objects[objectIndex].getObjectType() != 16 && (editMode != 1 || objects[objectIndex].getLayoutType() != 6)
					&& (!ignoreLocked || objects[objectIndex].getObjectType() != 8))
			{

				// Once a selected object with a non-zero node type is found, later candidates must
				// also have a non-zero node type and the same texture kind. A JalsaLio object
				// lifts this rule.
				if (lockedObject != null && !lockedObject.isJalsaLio()) {
					boolean lockedIsTexture = ShapeUtil.isTextureShapeType(lockedObject.getShapeType());

					if (objects[objectIndex].getNodeType() == 0 || lockedIsTexture != ShapeUtil.isTextureShapeType(objects[objectIndex].getShapeType())) {
						continue;
					}
				}

				Rectangle2D objectBounds = objects[objectIndex].getRectBounds(false);

				Rectangle objectRect = objects[objectIndex].getFinalShape(objectBounds).getBounds();

				// A bitmap is tested by its rotated corners. Other shapes need a non-zero bounding
				// area. A zero-area shape, such as a horizontal line of height 0, falls to the
				// outline test below.
				if (ShapeUtil.isBitmapShape(objects[objectIndex]) || objectRect.width * objectRect.height != 0) {
					if (ShapeUtil.isBitmapShape(objects[objectIndex])) {

						Point2D centerPoint = objects[objectIndex].getShapeByPointer().getCenterPoint();

						// Both corners, rotated about the centre by the view angle, must lie
						// inside the region.
						if (region.contains(ShapeUtils.rotateCorner(centerPoint.getX(), centerPoint.getY(), objectBounds.getX(), objectBounds.getY(), objects[objectIndex].getViewRotateAngle())) && region.contains(ShapeUtils.rotateCorner(centerPoint.getX(), centerPoint.getY(), objectBounds.getX() + objectBounds.getWidth(), objectBounds.getY() + objectBounds.getHeight(), objects[objectIndex].getViewRotateAngle()))) {
							objects[objectIndex].setSelected(shapeView, true);

							selectedAny = true;
						}
					} else if (region.contains(objects[objectIndex].getFinalShape(objectBounds).getBounds2D())) {
						if (objects[objectIndex].getObjectType() != 10 || editMode != 0 || shapesFound <= 0) {
							objects[objectIndex].setSelected(shapeView, true);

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
						objects[objectIndex].setSelected(shapeView, true);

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
			shapeView.beginEdit(selectedObjects[0]);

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
		shapeView.setDragState(false);
		shapeView.setDndDragging(false);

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
			editCommand.addAction(axisSnapAction);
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
		shapeView.setDndDragging(false);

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
		shapeView.setCursor(ShapeCursor.getClipCursor(appContext));
	}


	protected boolean insertShape(Point releasePoint, CurveLine shapePath, boolean completed) {
		return insertShapeAt(releasePoint, shapePath, null, completed);
	}


	protected boolean insertShapeAt(Point releasePoint, CurveLine shapePath, Point2D anchorPointSheet, boolean completed) {
		boolean inserted = true;

		CurveLine sourceShape = shapePath;

		IShapeMediator shapeCoordinateMapper = shapeView.getMediator();

		// An uncompleted call creates and places cachedObject. A completed call only reuses the
		// object from an earlier call. If there is none, no event fires.
		if (!completed) {
			cachedObject = CellStyle.createObject(shapeCoordinateMapper.getActiveCellSheet(), shapeCoordinateMapper.getActiveMasterLibs(), sourceShape, true, shapeView, appContext.getInsertState());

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

			cachedObject.setOthersIDByPointer(shapeCoordinateMapper.getActiveCellSheet().getData().lookupId(600001, 1, 10), 24, 32696);

			Date createdDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String createdDateText = dateFormat.format(createdDate);
			// Alternative text records the creation time, in the pattern above, and the user name
			// from the main control's context.
			cachedObject.setAlternativeText("时间:" + createdDateText + "\n" + "作者:" + shapeCoordinateMapper.getMainControl().getContext().getUserName() + "\n");

		}

		if (inserted && cachedObject != null) {

			cachedObject.setShowBoundsChanged(true);

			shapeCoordinateMapper.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeView, cachedObject, false));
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
		float strokeWidth = (float) (shapeView.getMediator().getMarkLineWidth() * 4.0 / 3.0 * scaleX);

		if (fillShape) {
			strokeWidth = 1;
		}

		// The stroke is cached and rebuilt only when the width changes.
		if (dashStroke == null || dashStroke.getLineWidth() != strokeWidth) {
			dashStroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		renderTarget.setStroke(dashStroke);

		Color rippleColor = null;
		Object rawTexture = shapeView.getMediator().getMarkTexture();

		if (rawTexture == Boolean.TRUE) {
			rippleColor = UIConstants.WINDOW_FONTCOLOR;
		} else if (rawTexture instanceof Color) {
			rippleColor = (Color) rawTexture;
		}

		if (rippleColor != null) {
			// Pen types 3 and 12 force alpha 128 on the colour.
			if ((mediator.getMarkPenType() == 3 || mediator.getMarkPenType() == 12) && rippleColor.getAlpha() != 128) {
				rippleColor = ColorUtil.withAlpha(rippleColor.getRed(), rippleColor.getGreen(), rippleColor.getBlue(), 128);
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
				if (shapeView.getAppType() != 0) {
					ShapeModel model = mediator.getModel();

					for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
						droppedObjects[objectIndex].resetObjectID();
						model.setObjectID(droppedObjects[objectIndex]);
					}
				}

				hitTarget.setSelected(shapeView, true);
			} else if (!dragEnabled && anchorGroup != null) {
				actionGroup.add(anchorGroup.insertObjects(droppedObjects, -1, 0, true));

				if (shapeView.getAppType() != 0) {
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
					} else if (shapeView.getAppType() == 0) {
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

					anchorGroup.setSelected(shapeView, false);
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
						SelectionEvent.updatePendingBounds(new ISolidObject[] { previousGroup, anchorGroup }, shapeView);
						actionGroup.add(anchorGroup.insertObjects(droppedObjects, -1, 1, true));
						anchorGroup.setSelected(shapeView, true);
					} else {
						SelectionEvent.updatePendingBounds(new ISolidObject[] { previousGroup }, shapeView);
						int objectCount = droppedObjects.length;
	
						for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
							actionGroup.add(mediator.addObject(droppedObjects[objectIndex].getColumnNumber(), true));
						}
					}
	
					previousGroup.setSelected(shapeView, false);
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
						
						hitTarget.setSelected(shapeView, true);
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
			if (beanObject.getObjectType() == 8 && !appContext.getSettings().isOptionOn(341) && !appContext.getSettings().isOptionOn(360)) {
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
				if (deepestComponent != null && deepestComponent != shapeView.getComponent()) {
					deepestComponent.dispatchEvent(SwingUtilities.convertMouseEvent(shapeView.getComponent(), recordedEvent, deepestComponent));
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

}
