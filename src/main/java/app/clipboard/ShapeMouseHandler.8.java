package app.clipboard;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.file.ole.EditOle;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IScreenPenPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.macro.model.MacroController;
import emo.macro.model.MacroObjectBean;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.UndoRedoManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.render3.BarcodeData;
import ruler.CoordinateSystem;
import app.calc.ui.FormulaDialogs;
import app.desktop.FrameLayout;
import app.desktop.MacroEditorSupport;
import app.desktop.MainFrame;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.barcode.ShapeEditor;
import app.media.MediaObject2;
import app.pen.ItemLocator;
import app.presentation.PlaceHolderUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ContentEdit;
import app.shape.edit.EditContext;
import app.shape.edit.ShapeUtils;
import app.shape.edit.JalsaLioEditAction;
import app.shape.GroupShape2;
import app.shape.model.ShapeUtil;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorShape2;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.doc.model.DocumentModel;
import app.word.model.WordMediator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener,
		PropertyChangeListener, KeyListener {
	private float lastScale = -1;

	/**
	 * The view in which the mouse event occurs.
	 */
	public ShapeView shapeView;

	public long eventTime;

	protected AppContext2 appContext;

	protected int editMode;

	protected Component component;

	IShapeMediator mediator;

	protected ISolidObject hitObject;

	protected IBaseShape activeShape;

	protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);

	protected ISolidObject[] selectedObjects;

	protected ISolidObject dataTarget;

	protected double scaleX = 1;

	protected double scaleY = 1;

	protected Point2D offset;

	protected IBaseShape baseShape;

	protected boolean dragStarted;

	protected boolean inkMarking;

	protected boolean armed;

	protected boolean dragLocked;

	protected boolean resizing;

	protected int aimState;

	protected ActionList dndCache;
	private ActionList moveRegion;

	protected ArrayList pendingObjects2;

	public static boolean globalFlag;

	private int lastHitIndex = -1;

	private static boolean autoLayoutEnabled;

	private static boolean dragEnabled;

	BarcodeEditCommand activeEdit;

	private Component hostComponent;

	private WorkbookDocument textEditor;

	protected boolean clickEditable;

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
			if (ShapeUtil.isTextureShapeType(obj.getShapeType())) {
				// Any object that passes this test must carry a ConnectorShape2, or the cast
				// fails. If no group was passed in, the group is taken from the start target first
				// and then from the end target.
				ConnectorShape2 lineShape = (ConnectorShape2) shape;
				if (lineShape.getStartAim() != null) {
					lineShape.getStartAim().addConnector(obj);
					if (shapeGroup == null) {
						shapeGroup = BarcodeUtils.getOwnerGroup(lineShape.getStartAim());
					}
				}

				if (lineShape.getEndAim() != null) {
					lineShape.getEndAim().addConnector(obj);
					if (shapeGroup == null) {
						shapeGroup = BarcodeUtils.getOwnerGroup(lineShape.getEndAim());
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
				if (CellAttributes3.isFlag(attSet, library, attMap) != isFillFlags) {
					attMap = obj.getFillInfo().setEnabled(attSet, library, attMap,
										isFillFlags);
					obj.setFillAttLib(attMap);
				}
				//set the line attribute
				attMap = obj.getLineOtherLib();

				boolean flags = dBranch ? false : shape.hasStroke();

				if (CellAttributes3.isFlag(attSet, library, attMap) != flags) {
					attMap = obj.getLineInfo().setEnabled(attSet, library, attMap,
										dBranch ? false : shape.hasStroke());
					obj.setLineOtherLib(attMap);
				}
			}

			if (dBranch) {
				CoordinateSystem coordinates2 = (CoordinateSystem) obj;
				coordinates2.refreshLayout();
			}

			if (shapeView.getAppType() == 0) {
				BarcodeUtils.fitToBounds(mediator.getMainControl().getViewManager().getVisibleBounds(shapeView), obj);
			}
			if(shapeView.getAppType() == 3){
				if(objType == 7){
					AttrTable attSet = obj.getShareAttLib();
					int library = obj.getFillAttRow();
					int attMap = obj.getFillAttLib();
					obj.setFillAttLib(obj.getFillInfo().setEnabled(attSet, library, attMap, false));
					attMap = obj.getLineOtherLib();
					obj.setLineOtherLib(obj.getLineInfo().setEnabled(attSet, library, attMap, false));
				}

				Rectangle2D.Float floatRectangle = (Rectangle2D.Float) shapeView.getMediator().call(8, null);
				BarcodeUtils.fitToBounds(floatRectangle, obj);
			}

			CompoundEdit edit = new CompoundEdit();

			// Stays -1 unless editMode is 1. The caret adjustment below is skipped while it is -1.
			long cursorPosition = -1;

			if (editMode == 1) {
				TextEditor textEditor2 = (TextEditor) shapeView.getComponent();
				DocumentModel documentModel = textEditor2.getDocumentModel();

				AppContext2 app = documentModel.getView().getFrame().getAppContext();

				Component comp = textEditor2;
				if (comp instanceof TextEditor) {

					cursorPosition = textEditor2.getCaret().getPosition();

					if (!DocumentViewUtils.isFeatureEnabled(app)) {
						SdtController eleController = ContentControls.getFormStore(documentModel);

						//the field around the current postion should exist only once
						ShapeElement eleOri = eleController == null ? null : eleController.getControlAt(cursorPosition - 1, true);
						if (eleOri != null && eleOri.isPlaceholder()) {
							eleController.deleteControl(eleOri);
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
			Rectangle oldBounds = SelectionEvent.getViewBounds(mediator.getSelectedObjects(),shapeView);

			boolean yutongisIsInkOrDailan = (shapeView.isInkMark() || shapeView.isIsfMark());

			// A normal insert selects only the new object. Type 20, ink, rubber and yutong modes
			// either clear the selection or select the owning group.
			if (obj.getObjectType() != 20 && !shapeView.isInkMark() && !shapeView.getMediator().getMarkRubberMode() && shapeView.getMediator().getYutongMode()<=-1) {
				mediator.deSelectAll(obj);
				selectObject(obj, true, false);
			}else if(yutongisIsInkOrDailan || shapeView.getMediator().getMarkRubberMode() || shapeView.getMediator().getYutongMode()>-1){
			   if(BarcodeUtils.getOwnerGroup(obj)==null){
			      mediator.deSelectAll(obj);
			   }else{
				  selectObject(BarcodeUtils.getOwnerGroup(obj), true, false);
			   }
			}

			// If the object's position lies in a different frame than the caret, the caret jumps
			// to the object. Otherwise, if the object sits at or before the caret, the caret moves
			// one place further.
			if((shapeView.getMediator().getYutongMode()>-1 || yutongisIsInkOrDailan)
					&& shapeView.getMediator().getSelectedObjects()==null && editMode == 1){
				if(cursorPosition!=-1){
					TextEditor textEditor2 = (TextEditor) shapeView.getComponent();
					DocumentModel documentModel2 = textEditor2.getDocumentModel();
					long notchInStart = documentModel2.getPositionOffset(obj.getPositionID());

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
			if(shapeView.isInkMark() || shapeView.isIsfMark() || shapeView.getMediator().getMarkRubberMode() || (shapeView.getMediator().getYutongMode()>0 && shapeView.getMediator().getYutongMode() != 4)){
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
						obj.setLineOtherLib(obj.getLineInfo().setColor(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),
								penColor));

						// transparency
						if(penColor.getAlpha() != 255){
							// Converts the color's opacity into a transparency percentage. For
							// example, alpha 128 gives (255-128)/255*100 = 49.8, which is
							// truncated to 49. Fully opaque colors (alpha 255) skip this step.
							int alpha = (int)((255-penColor.getAlpha())/(255.0d)*100);
							obj.setLineOtherLib(CellAttributes3.setAlignment(attSet, obj.getFillAttRow(), obj.getLineOtherLib(), alpha));
						}
					}
				}else{
					Object texture = mediator.getMarkTexture();
					//solid color
					if(texture == Boolean.FALSE){
						obj.setLineOtherLib(obj.getLineInfo().setEnabled(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),false));
					}else{
						//texture color
						if(texture == Boolean.TRUE){
							penColor = UIConstants.WINDOW_FONTCOLOR;
							obj.setLineOtherLib(obj.getLineInfo().setTextured(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),true));
						}else{
							if(texture instanceof Color){
								penColor = (Color)texture;
								obj.setLineOtherLib(obj.getLineInfo().setColor(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),(Color)texture));
							}
						}
					}
					//if the mark is marker and the penColor is not transparent
					if(penColor != null && (mediator.getMarkPenType() == 3
							|| mediator.getMarkPenType() == 12)
							&& penColor.getAlpha() != 128){
						obj.setLineOtherLib(obj.getLineInfo().setTransparency(attSet,obj.getFillAttRow(),obj.getLineOtherLib(),50));
					}
				}

				// Ink marks are never filled.
				obj.setFillAttLib(obj.getFillInfo().setEnabled(attSet, obj.getFillAttRow(), obj.getFillAttLib(), false));
			}

			hitResult.setObject(hitObject);

			LockedTextHelper.attach(obj, mediator, edit);

			if (obj.getObjectType() != 20)
				mediator.synchronizeState(shapeView.isInkMark() ? null : obj);

			String action = ObjectRenderUtil.getEditName(obj);

			// Type 18 is not posted here. Its edit goes to the document model's undo, inside a
			// compound edit, further down.
			if (obj.getObjectType() != 18) {
				if (!placeHolder && editMode != 3 && editMode != 2 && (obj.getObjectType() == 7
						|| ShapeUtil.checkShapeTypeFlags(obj.getShapeType(), true, false))) {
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

			if (obj.getObjectType() != 7 && !ShapeUtil.checkShapeTypeFlags(obj.getShapeType(), true, false)) {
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
					ShapeUtils.applyTextLayout(obj, shapeView);
				}
			} else if (obj.getObjectType() == 7 && obj.hasContent()) {
				// A one-shot flag. It is cleared and the method returns false after the insert
				// edit has been posted, which skips the selection event and keeps activeShape set.
				if (globalFlag) {
					globalFlag = false;
					return false;
				}
				if (!placeHolder && editMode == 2) {
					PlaceHolderUtil.getSheetView(obj.getCellObjectSheet()).prepareEdit(obj, shapeView, true);
				}
				// In selected state 2, or for placeholders, the content is resized instead of
				// opening an editor.
				if (!placeHolder && shapeView.getMediator().getMainControl().getSelectionManager().getSelectedState() != 2) {
					shapeView.beginEdit(obj);
				} else {
					obj.resetContentSize(mediator);
				}
				if (CellAttributes.isAutoFit(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib())) {
					ShapeUtils.applyTextLayout(obj, shapeView);
				}
			} else if (shapeView.getMediator().getMainControl().getSelectionManager().getSelectedState() != 2) {
				shapeView.beginEdit(obj);
			} else {
				// Starts and immediately stops editing.
				shapeView.beginEdit(obj);
				shapeView.stopEdit();
			}

			if (obj.getObjectType() == 15) {
				shapeView.beginEdit();
			} else if (obj.getObjectType() == 18) {
				TextEditor textEditor2 = (TextEditor) shapeView.getComponent();
				textEditor2.beginCompoundEdit();
				edit.end();
				textEditor2.getDocumentModel().addUndoEdit(edit);

				afterInsert(obj);
				textEditor2.endCompoundEdit(action);
			} else if(editMode == 2 && obj.getObjectType() == 8) {
				handleAutoShape(obj);
			} else if(editMode == 2 && ShapeUtil.isEmbeddedType(obj.getShapeType())) {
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
		    		shapeView, myObj, false, 1);
		    if(oldBounds!=null) {
		    	selectionEvent.getBounds3().add(oldBounds);
		    }
		    mediator.getModel().fireStateChangeEvent(selectionEvent);

			if(shapeView.getMediator().getYutongMode()==2 || shapeView.getMediator().getYutongMode() == 6){
				shapeView.getMediator().startInkMark();
			}

			if(obj.getObjectType() != 20){
				appContext.getEventManager().fireEvent(8388608);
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
			MessageBox.showMessage("w10406");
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
	 * Click on an object.
	 */
	public void handleClick(MouseEvent ev, ISolidObject object) {
		// Leaves move state first. A multi-selection is handled completely by
		// handleMultiSelection.
		mediator.moveOut(true);
		if (handleMultiSelection())
			return;
		ISolidObject editObject = shapeView.getEditObject();
		ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{object});
		ISolidObject child = children != null && children.length > 0 ? children[0] : null;
		// Children of types 5, 6, 12 and 33 are not edited on click. In a word view the caret
		// selection is cleared, and the child is deselected unless a type 7 object is being
		// edited.
		if (child != null && (child.getObjectType() == 6 || child.getObjectType() == 5
				|| child.getObjectType() == 12 || child.getObjectType() == 33)) {
			if (mediator instanceof WordMediator) {
				TextEditor word = mediator.getWord();
				if (word != null) {
					word.getCaret().clearSelection();
					if (editObject == null || editObject.getObjectType() != 7) {
						mediator.deSelect(child);
					}
				}
			}
			warnUnsupported(child);
			resetState();
		} else if (child != null && child.getDataByPointer() != null && appContext.fireMacroEvent(20,
				child.getDataByPointer().getContentType(), "clicked", child.getDataByPointer()) == null) {
			handleSingleClick(ev, object);
		} else {
			handleSingleClick(ev, object);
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
				appContext.getActionManager().performAction(343);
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
				activeSheet.getBook().getChartController().activateChart(activeSheet.getSheetIndex(), dataObject);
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
						Thread th = new Thread(new EditOle(shapeView, dataObject));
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

				final MacroController macroController = MacroEditorSupport.getMacroController();
				final MacroTreeNode node= macroController.findNode(macroController.getRootNode(),
						object.getCellObjectSheet().getSheetName());

				// A sheet with no macro module node gives no further action.
				if(node == null )return;

				final MacroObjectBean macroBean = (MacroObjectBean)node.getUserObject();

				FrameLayout.selectModule(macroBean.getModule());
				if (macroBean.getEditor() != null && macroBean.getEditor().getDocument() != null) {
					// A new undo manager is installed on each click.
					UndoRedoManager undoManager = new UndoRedoManager();
					MacroEditorSupport.installUndoManager(macroBean.getEditor(),undoManager);
					macroBean.getEditor().getDocument().addUndoableEditListener(undoManager);
					macroBean.getEditor().getDocument().putProperty("undo-manager",undoManager);

					// Opens the procedure named after the object, for example "Button1_Click".
					macroController.openProcedure(macroBean, object.getName()+"_Click");
				}
			}
			else if (object.getDataByPointer()!=null
					&& object.getDataByPointer().getClickMode()==2) {
				shapeView.beginEdit(object);
			}
			else {
				if (object.getDataByPointer()!=null
						&& (object.getDataByPointer().getClickMode()==2 || clickEditable)) {
					shapeView.beginEdit(object);
				}

			 	// Stops when editJalsaLio reports that it handled the click.
			 	if(JalsaLioEditAction.editJalsaLio(mediator)){
			 		return;
			 	}
				ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{object});
				if(shapeView.getMediator().yutongPlay(selectedChildren))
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
}
