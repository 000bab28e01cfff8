package app.clipboard;

import app.chart.data.ChartObject;
import app.doc.layout.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import constants.ShapeTypeTable;
import app.text.layout3.DrawObjectFactory;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.format2.PictureObject;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.EditContext;
import app.shape.edit.FillAttributeAction;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ObjectsCompoundEdit;
import app.shape.edit.RotateAngleAction;
import app.shape.edit.ShapeUtils;
import app.shape.edit.JalsaLioEditAction;
import app.shape.edit.StopEditAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorShape;
import app.shape.line.CurveLine;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageStyleEdit;
import emo.doors.AttrTable;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Handles mouse and key input on the shapes of a shape view.
 */
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
	private float lastScale=-1.0f;
	public ShapeView shapeView;
	public long timestamp;
	protected AppContext2 appContext;
	/** Current edit mode */
	protected int editMode;
	protected EditContext context;
	IShapeMediator mediator;
	/** Object under the mouse */
	protected ISolidObject hitObject;
	/** Handle number */
	protected int handleIndex = -1;
	/** Whether the current object is copied. */
	protected boolean copying;
	/** Mouse position mapped to pointer */
	protected ShapeCursor hitResult = ShapeCursor.of(null, -1, null);
	/** The currently selected object */
	protected ISolidObject[] selectedObjects;
	/** Model scaling */
	protected double scaleX = 1.0;
	protected double scaleY = 1.0;
	/** Model offset */
	protected Point2D offset;
	protected ActionList dndCache;
	private boolean[] selectionMask;
	private boolean lockedAspect;
	private int lastHitIndex = -1;
	/** Mouse press position */
	protected Point pressPoint;
	private JalsaLioShape anchorGroup;
	/**
	 * Static, so the list is shared by every handler instance.
	 */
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
	private java.util.Vector pendingEvents;
	protected boolean allowCopy;
	protected ISolidObject anchorObject;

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
				((ChartControl) (this.shapeView.getEditor())).processMouseEvent(convertedEvent);
			}
		}
		// Only chart objects are positioned. Outside the writer (app type 1), a press on a text
		// editor outside a chart that isn't dragging is left to that editor.
		if (this.hitObject != null && this.hitObject.getDataByPointer() != null
				&& this.hitObject.getDataByPointer() instanceof ChartObject) {
			final ChartControl chartEditor = ((ChartObject) this.hitObject.getDataByPointer()).getChartEditor();
			if (this.shapeView.getAppType() != 1 && component instanceof TextEditor
					&& !chartEditor.isDragging() && !chartEditor.getBounds().contains(event.getPoint())) {
				return;
			}
			final double scale = this.shapeView.getViewScale();
			final Rectangle2D bounds;
			if (ShapeObjectUtils.isSupportedObject(this.hitObject)) {
				bounds = ShapeUtils.getTransformedBounds(this.hitObject, 1.0, 1.0, null);
			} else {
				bounds = this.hitObject.getShapeByPointer().getTextSize();
			}
			// Vertical values use the view scale divided by the width/height scale. For example,
			// scale 2 with a WH scale of 1.25 gives 1.6, so a bounds y of 50 maps to 80 plus the
			// offset.
			final float scaleY = (float) (scale / this.shapeView.getWHScale());
			float x = (float) (bounds.getX() * scale + this.offset.getX());
			float y = (float) (bounds.getY() * scaleY + this.offset.getY());
			final float width = (float) (bounds.getWidth() * scale);
			final float height = (float) (bounds.getHeight() * scaleY);
			chartEditor.setScale((float) scale);
			chartEditor.setRotationAngle(scaleY);
			if (this.appContext.appType == 1) {
				final TextEditor writer = EditorHelper.getActiveEditor(this.appContext);
				if (writer != null) {
					final DocumentModel model = writer.getDocumentModel();
					final long pos = ShapeLayoutUtil.getPositionOf(model, this.hitObject);
					// In the writer, a position of range type 5 with an object found there places
					// the chart relative to that object's layout bounds instead of the view
					// location. Width and height keep the earlier values.
					if (SelectionUtil.getRangeType(pos) == 5) {
						final Point2D location = this.shapeView.getViewLocation();
						final double viewScale = this.shapeView.getViewScale();
						final double viewScaleWH = viewScale / this.shapeView.getWHScale();
						Rectangle2D rect = ShapeUtils.getTransformedBounds(this.hitObject, viewScale, viewScaleWH, location);
						final ISolidObject hit = BorderUtil.findObjectAt(model, pos);
						if (hit != null) {
							final Bounds fallback = DrawObjectFactory.defaultInstance();
							final Bounds tableBounds = ((TextContent) hit.getDataByPointer()).getTextLayout()
									.getBoundsIn(fallback);
							final Point2D pt = new Point2D.Float();
							pt.setLocation(tableBounds.getX() * viewScale, tableBounds.getY() * viewScale);
							rect = ShapeUtils.getTransformedBounds(this.hitObject, viewScale, viewScaleWH, pt);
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
				CommonKit.applyFlags(chartEditor.document, chartEditor.chartIndex, true);
				chartEditor.resetState3();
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
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.objectChanged(this.shapeView, object, complete, flags));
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
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.objectsChanged(this.shapeView, objects, completed, -1));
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
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.objectsChanged(this.shapeView, objects, allowSelect, order));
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
			final JalsaLioShape parent2 = BarcodeUtils.getJalsaLioShape(this.selectedObjects[0]);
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
		if (this.shapeView.isPictureClip()) {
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
				final ISolidObject[] drawObjs3 = HitTester.findAttachedObjects(this.selectedObjects, true);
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
					final ISolidObject[] drawObjs6 = HitTester.findAttachedObjects(this.selectedObjects, true);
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
			final CompoundEdit compData = new ObjectsCompoundEdit(this.mediator, objs, objs);
			// The flip flags let the colour picker mirror the offset back onto the unflipped
			// image.
			final boolean flipHor = oldRect.getWidth() < 0;
			final boolean flipVer = oldRect.getHeight() < 0;
			final PictureObject data = (PictureObject) object.getDataByPointer();
			if (data != null) {
				// The old colour is read before picking so the image style edit can undo to it.
				final Color oldColor = data.getShadowColor();
				data.pickColorAt((int) (realPos.getX() - oldX), (int) (realPos.getY() - oldY), flipHor, flipVer);
				compData.addEdit(new ImageStyleEdit(object, 16187, oldColor, data.getShadowColor()));
				final AttrTable attribute = object.getCellObjectSheet().getOwnerSheet().getAttributes();
				if (attribute != null) {
					compData.addEdit(new FillAttributeAction(attribute, object, 0));
				}
			}
			compData.endCompound();
			this.mediator.getModel().fireUndoableEditUpdate(compData, "\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
			object.setShadowChanged(true);
			this.mediator.synchronizeState(object);
			this.mediator.getModel().fireStateChangeEvent(SelectionEvent.objectUpdated(this.shapeView, object, false));
			ShapeUtils.recyclePoint(realPos);
		}
		event.consume();
		this.appContext.getActionDispatcher().dispatch(386);
		this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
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
		// The target rectangle has zero size, so only x and y reach fitObjectsToRect.
		final Rectangle2D destRect = new Rectangle2D.Double(x, y, 0, 0);
		destRect.setRect(destRect.getX(), destRect.getY(), 0, 0);
		HitTester.fitObjectsToRect(objects, destRect);
	}

	public void onReset() {
	}

}
