package app.clipboard;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageCropEdits;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.chart.mouse.ChartMediator;
import app.doc.border.BorderUtil;
import app.doc.util.TextEditor;
import app.draw.DrawState;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextFormatUtils;
import app.item.model.ItemLocator;
import app.format2.PictureObject;
import app.shape.connector.ConnectorBase;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import app.shape.connector.ShapeTextAccess;
import app.shape.connector.point.ConnectionPoint;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.DragTracker;
import app.shape.edit.EditContext;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.model.ShapeUtil;
import app.shape.ShapeView2;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.editor.input.TextContent;
import sheet.edit.CompoundEdit;
import app.undo.edit.UndoEdit;
import app.doc.model.CaretState;
import app.view2.ContentView;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
	/**
	 * Static, so one list is shared by every handler instance.
	 */
	public static ArrayList bufferList = new ArrayList(30);
	public ShapeView shapeView;
	private boolean dragging;
	private Point2D anchorPoint;
	protected int editMode;
	protected AppContext2 appContext;
	public long eventTime;
	public boolean copyMode;
	protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
	protected Point2D anchorPoint3 = new Point2D.Float();
	protected ISolidObject[] originalObjects;
	protected ISolidObject[] selectedObjects;

	protected ISolidObject dragObject;
	protected ISolidObject hitObject;
	protected int handleIndex = -1;
	protected boolean copying;
	protected boolean constrained;
	protected boolean suspended;
	protected EditContext context;
	IShapeMediator mediator;
	protected boolean ctrlCopy;
	protected int aimState;
	private UndoEdit moveRegion;
	private boolean[] selectionMask;
	private boolean clickPending;
	private boolean ratioLocked;
	protected float[] savedPoints;
	private int savedIndex = -1;
	private UndoEdit cursorRenderer;
	protected ConnectionPoint connectionPoint;
	private BasicStroke dragStroke;
	private DragTracker tracker;
	private GeneralPath outlinePath;
	private Document2 document;
	public static int cachedX = Integer.MIN_VALUE;
	public static int cachedY = Integer.MIN_VALUE;
	protected transient WorkbookDocument workbook;

	/**
	 * Ends a mouse drag. It writes the working copies back to their originals, records one undo
	 * step and refreshes the views and panes. Fields from the drag are read here and cleared by
	 * cancelDrag.
	 */
	public void finishDragging(MouseEvent e) {
		// Cleared first, so the suspended state ends on every path, including the early returns.
		suspended = false;
		DrawState.refreshSelectionFlag(this.appContext);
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
					cancelDrag();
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
					cancelDrag();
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
				// Points are taken before the write-back so the undo record gets the positions
				// from during the drag. They are not taken when copying.
				if (handleIndex >= 0 && handleIndex <= 9 && !copying) {
					points = ShapeUtils.toFloatArray(HitTester.getPointsOf(selectedObjects));
				}
				// 如果在调整图片的区域时, 则记录调整前图片的位置信息。
				Point2D picStartPoint = null, picEndPoint = null;
				// The picture rectangle is captured before dragFinish writes the drag back. The
				// crop block later uses the same condition, so picStartPoint and picEndPoint are
				// non-null whenever that block reads them.
				if (shapeView.isPictureClip() && !copying
						&& selectedObjects[0].getDataByPointer() != null
						&& selectedObjects[0].getDataByPointer() instanceof PictureObject
						&& !(editMode == 2 && ((ShapeController) mediator).isResizePicInClipState())) {
					picStartPoint = new Point2D.Float(selectedObjects[0].getX(), selectedObjects[0].getY());
					picEndPoint = new Point2D.Float(selectedObjects[0].getX() + selectedObjects[0].getWidth(), selectedObjects[0].getY()
							+ selectedObjects[0].getHeight());
				}
				CompoundEdit clipEdit = null;
				CompoundEdit edit = null;
				boolean bClipState = shapeView.isPictureClip();
				boolean bClipPicIn = mediator.isResizePicInClipState() || mediator.isMovePicInClipState();

				String type = "调整对象大小";
				if (copying) {
					type = "移动对象";
				} else if (shapeView.isPictureClip()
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
					if (editMode == 2 && SelectionUtil.canProcess(selectedObjects)) {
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
						shapeView.setDragState(false);
                        shapeView.setDndDragging(false);
					}
					if(selectedObjects!=null){
						int len = selectedObjects.length;
						for(int k=0;k<len;k++){
							Vector placeholderobjs = SelectionUtil.getPlaceholderObjects(selectedObjects[k]);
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
				} else if (ShapeUtil.isTextureShapeType(hitObject.getShapeType())) {
					hitObject.dragFinish(hitObject, aimState);
					((ConnectorShape2) hitObject.getShapeByPointer()).updateFlips(hitObject);
					mediator.synchronizeState(selectedObjects);
				}

				cancelDrag();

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
						if(cellObjectSheet!=null && node!=null && cellObjectSheet.getData()==node.getCellObjectSheet().getData()){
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
						ShapeUtils.refreshObjectShape(selectedObjects[i], shapeView);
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

				if (shapeView.isPictureClip()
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
				if (shapeView.getAppType() == 1) {
					TextEditor editor = (TextEditor) shapeView.getComponent();
					if (editor.isPaintBlocked(editor.getViewIndex())) {
						editor.getDocType().refresh();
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
				if(CellAttributes3.isFlag(table, fillRow, fillLib)
						&& CellAttributes3.getLevel(table, fillRow, fillLib) == 0
						&& CellAttributes3.getLeftIndent(table, fillRow, fillLib) == 5){
					hitObject.getFillInfo().reset();
				}

				// Adjustment handles are encoded as (point index + 1) * 100. For example, 100
				// gives 0 and 300 gives 2; any value from 200 to 299 gives 1.
				int index = handleIndex / 100 - 1;
				int shapeType = hitObject.getShapeType();
				if(shapeType == 500
						|| shapeType == 501){
					((ShapeTextAccess)hitObject.getShapeByPointer()).movePoint
						(dragObject.getShapeByPointer().getMorphPoint()[index], index, hitObject,true);
				} else if(ShapeUtil.checkShapeTypeFlags(shapeType, false, false)){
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
				boolean autoPos = ShapeUtil.checkShapeTypeFlags(shapeType, true, true)
					|| shapeType == 19
					|| ObjectRenderUtil.isConnectorType(shapeType, false)
					|| ShapeUtil.isSpecialMarkType(shapeType);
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
				if (shapeView.getAppType() == 2) {
					ISolidObject[] objs = SelectionUtil
							.addPlaceholderObjects(shapeView.getMediator().getMainControl(), selectedObjects);
					edit.addEdit(new ShapeSnapshot(shapeView.getMediator(), objs, 9));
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
				boolean bClipState = shapeView.getAppType() == 2
						&& shapeView.isPictureClip();
				if (bClipState && selectedObjects != null && selectedObjects.length == 1) {
					edit.addEdit(ImageCropEdits.buildCropEdit(selectedObjects[0], mediator.getPicObj()));
				}

				edit.end();
				int len = selectedObjects.length;
				for(int i=0; i<len; i++){
					selectedObjects[i].setShapeChanged(1);
					AbsorbPointTool.setPointChanged(selectedObjects[i], true);
				}
				cancelDrag();
				fireSingleStateChange(hitObject, autoPos);
				String undoName = "调整对象";
				if (shapeView.getAppType() == 2 && shapeView.isPictureClip()) {
					undoName = "裁剪图片";
				}
				mediator.fireUndoableEditUpdate(edit, undoName);
				onActivate();
			}
		}

		// Table box content is resized through this mediator in view mode 1, or through the parent
		// ShapeView's mediator in view mode 0 when that parent has app type 0.
		if (BorderUtil.isEligible(hitObject) && ((TextEditor)shapeView.getComponent()).getActionTable() != null){
			ISolidObject tableBox = ((TextEditor)shapeView.getComponent()).getActionTable().getSolidObject();
			if (tableBox != null) {
				if (appContext.viewMode == 1){
					tableBox.resetContentSize(mediator);
				} else if (appContext.viewMode == 0 && shapeView.getComponent() != null) {
					Container con = shapeView.getComponent().getParent();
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

		if(selectedObjects != null && selectedObjects[0].isPGFreeTable() && PGTableUtil.isAvailable(appContext)){
            PGTableUtil.setSheetFlag(TableHelper.getSheetFromObject(selectedObjects[0]), false);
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
}
