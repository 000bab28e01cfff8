/*
 * Moves and copies selected shapes by AWT drag and drop, acting as both the drag source and the
 * drop target of a shape view. createTransferable clones the selection into originalObjects, saves
 * connector state and wraps the clones in a ClipItem. dragEnter and dragOver then place temporary
 * shapes, drag outlines and connectors, and call previewDrop. acceptDrop either shows a context
 * menu for a right-button drag or commits through performDrop, which handles a drop from another
 * view in one branch and a drop within the same view or mediator in the other. The fields shared
 * between these callbacks (originalObjects, transferData, dragOrigin, dropHandled) assume this
 * order of calls, and onDragEnd cancels the drag when no drop set dropHandled.
 */
package app.clipboard;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.UndoUtil;
import emo.commonkit.image.ClipImageUtil;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AbstractDropHandler;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.TransferData;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.LinkChangeCommand;
import app.doc.border.BorderUtil;
import app.chart.align.AlignCache;
import app.chart.interaction.ChartShapeMouseHandler;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.data.ChartObject;
import app.shape.draw.PlaceholderUtil;
import app.shape.draw.SelectionUtil;
import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;
import app.shape.edit.ArrowHelper;
import app.shape.edit.ShapeController;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.StopEditAction;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.SnapGuide;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ConnectorBase;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.layout4.JalsaLioUtil;
import app.layout4.CommandRunner;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.doors.model.ClipUtils;
import app.editor.input.TextContent;
import app.editor.input.DocumentPane;
import app.mark.BookmarkManager;
import app.ui.mouse.EditorMouseHandler;
import app.ui.shape.ShapeElement;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.shape.ole.OleHost;
import app.view.layout.SheetContext;
import app.view.layout.DrawObject;
import app.chart.style.ClipAssistant;
import doc.edit.EditController;
import doc.kit.bind.BinderImpl;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.command2.CellEditAction;
import app.commands.PropertyChangeAction;
import app.slide.view.SlideView;
import app.imagecache.SlideUtils;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

public class ShapeDndHandler extends AbstractDropHandler {

	/**
	 * Must be a ShapeEditView, because mouseHandler() and several drop steps cast it to one to
	 * reach its ShapeMouseHandler.
	 */
	protected ShapeView view;
	/**
	 * The single flavor this handler offers and reads; getFlavors returns this same array and
	 * createTransferable passes it on.
	 */
	private DataFlavor[] dataFlavors = { DndManager.objectFlavor };

	/**
	 * Drag clones, index-aligned with the selection: entry i belongs to selected object i.
	 * performDrop, previewDrop and dragEnter measure offsets against them. It is filled by
	 * cloneForDrag at drag start, or from the source view's dragOriginals when another component
	 * sharing this mediator started the drag.
	 */
	private ISolidObject[] originalObjects;// 用于保存原始数据

	/**
	 * Connector state captured in createTransferable before any clone moves; the same-view drop
	 * adds it as the first step of a freshly built compound edit.
	 */
	private ConnectorStateAction savedSelection;

	/**
	 * Set once per drag from the mouse handler's press point in dragEnter, and cleared after a
	 * drop and in onDragEnd unless the drag used the right button.
	 */
	private Point dragAnchor;

	/**
	 * Cleared when a drag starts and set at the end of performDrop; onDragEnd cancels the drag on
	 * the mouse handler only while it is still false.
	 */
	private boolean dropHandled = false;

	/**
	 * Held only for a right-button drop, so the event can be handed out through getDropEvent after
	 * the context menu is shown.
	 */
	private DropTargetDropEvent dropEvent;

	/**
	 * When non-null, getComponent answers with this handler's component instead of the view's, so
	 * every same-component test compares against it.
	 */
	private AbstractDropHandler parentHandler;

	/**
	 * Read through getTransferData2, so it is null when the transferable refuses the flavor; the
	 * cross-view drop takes the dragged clones from its assistant.
	 */
	private Object dropTransferData;

	/**
	 * The same flavor read directly in acceptDrop; any exception is printed and leaves the
	 * previous value, and performDrop takes the ClipItem from it.
	 */
	private Object transferData;

	/**
	 * Reused drop point so dragEnter does not allocate a new one for each text-editor drop target.
	 */
	private Point2D pointerLocation = new Point2D.Float();

	/**
	 * View scroll location when the drag entered or was last processed; dragOver subtracts later
	 * scrolling from the pointer, and dragExit sets it back to null.
	 */
	private Point2D dragOrigin;

	public ShapeDndHandler(ShapeView view, AbstractDropHandler parent) {
		this.view = view;
		parentHandler = parent;
	}

	/**
	 * Drags the connectors attached to the given shapes by (dx, dy). Each connector first caches
	 * its points and is moved once per attached shape. After all shapes are handled, finishMove
	 * runs once per distinct connector. The HashSet makes a line joining two dragged shapes finish
	 * only after both ends have moved. A null or empty array returns at once.
	 */
	static void moveConnectors(ISolidObject[] objs, int dx, int dy, boolean proportion) {
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			return;
		}

		Set connectors = null;

		for (int i = 0; i < len; i++) {
			// Connector shapes themselves are skipped; only ordinary shapes drive the lines
			// attached to them.
			if (ObjectRenderUtil.isConnectorType(objs[i].getShapeType(), false))
				continue;

			Enumeration ec = objs[i].getConnector();
			if (ec == null) {
				continue; // 该对象不带连接者
			}
			while (ec.hasMoreElements()) { // 枚举连接者
				ISolidObject co = (ISolidObject) ec.nextElement();
				// Connectors with node type 8 and connectors inside a group are left alone here.
				if (co.getJalsaLio_NodeType() == 8) {
					continue;
				}
				if (co.getGroup() != null) {
					continue; // 只有在组合外才调整连接
				}
				ConnectorShape2 conn = (ConnectorShape2) co.getShapeByPointer();
				// The points are cached before moveWithObject, and that cache stays in place until
				// the second pass calls finishMove.
				conn.cachePoints();
				conn.moveWithObject(objs[i], dx, dy, proportion);
				if (connectors == null) {
					connectors = new HashSet();
				}
				connectors.add(co);
			}
		}

		// Second pass, so each connector is finished once whatever the number of its moved ends.
		if (connectors != null) {
			for (Object conn : connectors) {
				ISolidObject co = (ISolidObject) conn;
				((ConnectorShape2) co.getShapeByPointer()).finishMove(co);
			}
		}
	}

	@Override
	public boolean acceptDrop(DropTargetDropEvent dtde) {
		// Both transfer fields must be filled before the drop commits, because performDrop reads
		// transferData and the cross-view branch reads dropTransferData.
		dropTransferData = getTransferData2(dtde.getTransferable(), getFlavors()[0]);
		try {
			transferData = dtde.getTransferable().getTransferData(
					DndManager.objectFlavor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 右键拖放时弹出菜单
		boolean rightDrag = (DndManager.modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
		if (rightDrag) {
			dropEvent = dtde;
			ShapeUtils.contextView = view;
			// Copies the enabled state of action 21 onto action -50 before the menu appears.
			view.getMediator().getMainControl().getActionManager().setEnabled3(
					-50,
					view.getMediator().getMainControl().getActionManager().getAction(21).isEnabled());
			// For app type 0 hosted in an ObjectMediatorHub that answers request 37 with TRUE, x
			// is mirrored inside the parent: with a width of 800 and a drop at x 100, the menu
			// opens at 700.
			int x = (int) dtde.getLocation().getX();
			if (view.getAppType() == 0
					&& view.getComponent().getParent() instanceof ObjectMediatorHub) {
				Object ret = ((ObjectMediatorHub) view.getComponent().getParent()).invoke(37, null);
				if(ret == Boolean.TRUE){
					x = view.getComponent().getParent().getWidth() - x;
				}
			}
			new ShapeContextMenu(view.getMediator().getMainControl()).showAt(66,
					getComponent(),
					x, (int) dtde.getLocation().getY());
			// Nothing has moved yet; the drop is only reported as accepted, and dropEvent stays
			// available for a later doDropWithCopy.
			return true;
		} else {
			return doDrop(dtde);
		}
	}

	public DropTargetDropEvent getDropEvent() {
		return dropEvent;
	}

	/**
	 * Passes -1, so the drop action and the Ctrl key decide between copy and move.
	 */
	public boolean doDrop(DropTargetDropEvent dtde) {
		return performDrop(dtde, -1);
	}

	/**
	 * Forces the choice: 1 copies and 0 moves, whatever the drop action says.
	 */
	public boolean doDropWithCopy(DropTargetDropEvent dtde, boolean copy) {
		return performDrop(dtde, copy ? 1 : 0);
	}

	/**
	 * 执行拖放. copy为-1时由拖放动作决定是否复制, 1为复制, 0为移动.
	 */
	public boolean performDrop(DropTargetDropEvent dtde, int copy) {
		// Clears the view's drag flags and restores the selection before this method reads the
		// selection.
		resetDragState();

		// True when the drag started in this very component.
		boolean sameObjectHolder = getComponent().equals(
				DndManager.getActiveComponent());

		int appType = view.getAppType();
		IShapeMediator mediator = view.getMediator();

		ClipItem portableObjectClip = null;
		if (transferData instanceof TransferData) {
			portableObjectClip = ((TransferData) transferData).getClipItem();
		}
		AppContext2 mainControl = mediator.getMainControl();

		// 拖放源来自另一种应用
		boolean crossApplication = (appType == 2) && portableObjectClip != null
				&& portableObjectClip.getSourceApplicationType() == 1;

		// Taken when the source is another component that does not share this mediator; the
		// objects are copied from the source sheet into the target sheet.
		if (!sameObjectHolder && !isSameMediator()) {
			// 从其它视图拖入
			JComponent comp = DndManager.getActiveComponent();
			// A TextEditor source is turned into its shape view through its own mediator; any
			// other source component is cast straight to ShapeView.
			ShapeView sourceView;
			if (comp instanceof TextEditor) {
				sourceView = ((TextEditor) comp).getShapeMediator().getView((TextEditor) comp);
			} else {
				sourceView = (ShapeView) DndManager.getActiveComponent();
			}
			IShapeMediator sourceMediator = sourceView.getMediator();
			boolean fromWord = sourceView.getAppType() == 1;
			CompoundEdit ce = null;
			// A word-processing source may hold a pending compound edit under this key, built by
			// previewDrop; it is taken and the key cleared so no later drag reuses it.
			if (fromWord) {
				app.doc.model.DocumentModel wdm = sourceMediator.getWord().getDocument();
				ce = (CompoundEdit) wdm.getUserData("PGSolidDrag undo");
				if (ce != null) {
					wdm.putUserData("PGSolidDrag undo", null);
				}
			}
			// Clones carried by the transferable, aligned by index with the source selection read
			// just below.
			ISolidObject[] dragged = ((SolidObjectGroup) ((TransferData) dropTransferData).item.getAssistant())
					.getSolidObjects();
			// An exact ACTION_COPY means copy, unless performDrop was given an explicit 0 or 1.
			boolean docopy = dtde.getDropAction() == DnDConstants.ACTION_COPY;
			if (copy != -1) {
				docopy = (copy == 1);
			}
			ISolidObject[] objs = sourceMediator.getSelectedObjects();
			// Only the first selected object is asked; if it refuses copying, both mouse handlers
			// end their drag and the drop fails with nothing changed.
			if (!objs[0].isCanCopy()) {
				((ShapeEditView) sourceView).getMouseHandler().endDrag();
				mouseHandler().endDrag();
				HitTester.setAlignEnabled(false);
				resetDragState();
				return false;
			}
			// Without a pending edit, a new BarcodeEditCommand on the source mediator collects the
			// source-side steps.
			if (ce == null) {
				ce = new BarcodeEditCommand(sourceMediator, objs, null, true);
			}
			BarcodeEditCommand targetEdit = new BarcodeEditCommand(mediator, mediator.getSelectedObjects(), null);
			String undoname = null;
			// The connector state from the dragged clones is put back on the originals. Connectors
			// are then moved by a zero offset and each is finished against its shape. The result
			// is recorded in the source edit before the state is cleared.
			HitTester.copyConnectorState(ShapeObjectUtils.normalize(dragged), ShapeObjectUtils.normalize(objs));
			moveConnectors(objs, 0, 0, mouseHandler().options.isProportional());
			for (int i = 0, n = objs.length; i < n; i++) {
				Enumeration ec = objs[i].getConnector();
				if (ec != null) {
					while (ec.hasMoreElements()) {
						ISolidObject co = (ISolidObject) ec.nextElement();
						((ConnectorBase) co.getShapeByPointer()).finishMove(co, objs[i]);
					}
				}
			}
			ce.addEdit(ShapeUtils.saveConnectorState(objs));
			HitTester.clearConnectorState(ShapeObjectUtils.normalize(objs));
			DoorData sourceSheet = sourceMediator.getActiveCellSheet();
			DoorData targetSheet = mediator.getActiveCellSheet();
			ISolidObject[] newObj = new ISolidObject[objs.length];
			// An organisation structure found from the first object decides whether a move deletes
			// the originals: isOrgChart suppresses both link transfer and removal.
			JalsaLioShape sas = BarcodeUtils.getJalsaLio(objs[0]);
			boolean isOrgChart = false;
			if (sas != null) {
				isOrgChart = sas.isOrganization();
			}
			ClipItem clip = null;
			if (transferData instanceof TransferData) {
				clip = ((TransferData) transferData).getClipItem();
			}
			if (clip != null) {
				// The content hook gets mode 1 in this branch; the same-view branch uses 0.
				sourceMediator.processContentBeforeClone(clip, objs, 1);
			}
			ColorPalette palette = null;
			int[] paletteIndexes = null;
			// A palette and its indexes are captured only for clips from app type 2, and handed to
			// processContentAfterClone.
			if (clip.getSourceApplicationType() == 2 && objs != null && objs[0] != null) {
				DrawObject parent = objs[0].getParent();
				palette = parent == null ? null : parent.getPalette();
				paletteIndexes = parent == null ? null : parent.getPaletteIndexes();
			}
			for (int i = 0, n = objs.length; i < n; i++) {
				// copyEntry copies the object's entry from table 49 of the source sheet into table
				// 49 of the target sheet at a free column (-1), and returns that column. The clone
				// at that column gets dragFinish with the matching dragged clone and aim state 0,
				// then its column number.
				int cn = DoorsUtil.copyEntry(sourceSheet, 49, objs[i].getColumnNumber(), targetSheet, 49,
						-1, 536870912);
				newObj[i] = (ISolidObject) targetSheet.getValue(49, cn);
				newObj[i].dragFinish(dragged[i], 0, false, docopy, crossApplication);
				newObj[i].setColumnNumber(cn);
				// For objects taken from a sheet of type 2, the clone goes onto the current slide
				// page, loses its animation path, and gets either the text placeholder's shown
				// text as its name or a default name.
				if (sourceSheet.getSheetType() == 2) {
					if (view instanceof SlideView) {
						newObj[i].setParent(((SlideView) view).getCurrentPage());
					}
					if (newObj[i].getAnimationPathByPointer() != null) {
						newObj[i].setAnimationPathByPointer(null);
					}
					if (PlaceholderUtil.isTextPlaceholder(objs[i].getPlaceHolderType())) {
						newObj[i].setName(objs[i].getShowText());
					} else if (ObjectRenderUtil.usesDefaultName(newObj[i].getObjectType())) {
						newObj[i].setName(null);
						newObj[i].setIsDefaultName(true);
					}
				}
			}
			// In app type 2 the target's current page becomes the parent of every clone, after the
			// per-object parent set above.
			if (appType == 2) {
				SheetModel page = ((DocumentModel) mediator.getModel()).getCurrentPage();
				for (ISolidObject object : newObj) {
					object.setParent(page);
				}
			}
			ISolidObject[] removed = null;
			// On a move, links pass from the originals to the clones and are removed from the
			// originals. A LinkChangeCommand records this and is ended before it joins the source
			// edit.
			if (!docopy && !isOrgChart) {
				BorderUtil.copyLinks(ShapeObjectUtils.normalize(objs), ShapeObjectUtils.normalize(newObj));
				LinkChangeCommand linkEdit = new LinkChangeCommand(sourceMediator, 2);
				removed = BorderUtil.removeLinks(ShapeObjectUtils.normalize(objs), linkEdit);
				linkEdit.end();
				ce.addEdit(linkEdit);
			}
			// 移动时从源视图中删除原对象
			for (int i = 0, n = objs.length; i < n; i++) {
				int columnNumber = objs[i].getColumnNumber();
				// Originals are removed only on a move outside an organisation structure, through
				// removeNode when a structure exists and removeObject by column otherwise;
				// undoname is set only here, so the source undo fires only after such a removal.
				if (!docopy && !isOrgChart) {
					if (sas != null) {
						ce.addEdit(BarcodeUtils.removeNode(mediator, sas, objs[i], 2));
					} else {
						ce.addEdit(sourceMediator.removeObject(columnNumber));
					}
					undoname = "\u6e05\u9664";
				}
			}
			if (docopy) {
				// A copy keeps the originals' links and gives the clones the same links.
				BorderUtil.copyLinks(ShapeObjectUtils.normalize(objs), ShapeObjectUtils.normalize(newObj));
			}
			if (clip != null) {
				// The pasting flag is forced on around processContentAfterClone and then restored
				// to its earlier value rather than cleared.
				boolean pasting = ShapeUtils.pasting;
				ShapeUtils.pasting = true;
				ActionList vActions = mediator.processContentAfterClone(clip, newObj, 1, palette, paletteIndexes);
				if (vActions != null) {
					targetEdit.addEdit(vActions);
				}
				ShapeUtils.pasting = pasting;
			}
			ShapeUtils.copyConnections(ShapeObjectUtils.normalize(objs), ShapeObjectUtils.normalize(newObj));
			// The first move of the clones is recorded with the target mouse handler's aim state
			// before dropFromOther places them at the drop location.
			HitTester.recordFirstMove(newObj, mouseHandler().aimState);
			targetEdit.setTargetObjects(newObj);
			((ShapeEditView) view).getMouseHandler().dropFromOther(targetEdit, dtde.getLocation(), newObj, true, false);
			targetEdit.addEdit(ClipUtils.copyCellLinks(targetSheet, ShapeObjectUtils.normalize(objs),
					ShapeObjectUtils.normalize(newObj)));
			// Sheet links of the originals are removed only on a move.
			if (sourceSheet != null && !docopy) {
				ce.addEdit(sourceSheet.getBinder().getLinkTable().removeSheetLinks(sourceSheet, objs));
			}
			if (docopy && view instanceof OleHost) {
				for (int i = 0; i < newObj.length; i++) {
					mediator.dealCopyPasteOleCtrl((OleHost) view, newObj[i]);
				}
			}
			// Both edits are ended before either is fired to its mediator.
			ce.end();
			targetEdit.end();
			if (undoname != null) {
				sourceMediator.fireUndoableEditUpdate(ce, undoname);
			}
			// The source model is told about the originals, along with any links removed from
			// them.
			SelectionEvent sourceEvent = SelectionEvent.obtainMultiFlagged(sourceView, objs, true);
			if (removed != null) {
				sourceEvent.setRemovedObjects(removed);
			}
			sourceMediator.getModel().fireStateChangeEvent(sourceEvent);
			String targetUndoname = "\u79fb\u52a8\u5bf9\u8c61";
			if (docopy) {
				targetUndoname = "\u590d\u5236\u5bf9\u8c61";
			}
			// The target selection is replaced by the clones, and each clone whose content accepts
			// state-change listeners gets the target mediator as one.
			mediator.deSelectAll();
			for (int i = 0, n = newObj.length; i < n; i++) {
				mediator.select(newObj[i], false, true, false);
				SolidContentInterface obj = newObj[i].getDataByPointer();
				if (obj != null && obj instanceof ISolidContentEvent) {
					((ISolidContentEvent) obj).addStateChangeListener(mediator);
				}
			}
			mediator.fireUndoableEditUpdate(targetEdit, targetUndoname);
			mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, newObj, true));
			// Both mediators update their holders with the original objects, not the clones.
			sourceMediator.updateHolder(objs, 1);
			mediator.updateHolder(objs, 1);
			mediator.synchronizeState(mediator.getSelectedObjects());
			((ShapeEditView) sourceView).getMouseHandler().endDrag();
		} else {
			if (!sameObjectHolder) {
				// Reached with a different component only when isSameMediator held, which happens
				// only for a TextEditor source, so the cast stands; the originals then come from
				// that editor view's mouse handler.
				originalObjects = ((ShapeEditView) ((ShapeController) ((TextEditor) DndManager.getActiveComponent())
						.getShapeMediator()).getView((TextEditor) DndManager.getActiveComponent()))
						.getMouseHandler().dragOriginals;
			}

			// App types 1 and 4 take the word-processing steps: horizontal alignment reset, caret
			// placement and placeObject.
			boolean iswordproc = (appType == 1) || (appType == 4);
			String undoname = null;

			ISolidObject[] objs = mediator.getSelectedObjects();
			boolean isPictureClip = view.isPictureClip();
			ISolidObject clipObj = mediator.getPicObj();
			// While clipping a picture in draw mode 13, the drag acts on the picture object alone
			// instead of the selection.
			if (isPictureClip) {
				int mode = mouseHandler().getDrawState().getMode();
				if (clipObj != null && mode == 13) {

					objs = new ISolidObject[] { clipObj };
				}
			}

			ISolidObject[] clipItems = HitTester.collectRelated(objs, true);

			TextEditor woObj = null;
			app.doc.model.DocumentModel wdm = null;

			CompoundEdit ce = null;

			// App type 1 may hold a pending compound edit from previewDrop; it is taken and the
			// key cleared first. A document pane in edit mode then refuses the drop.
			if (appType == 1) {
				woObj = mediator.getWord();
				wdm = woObj.getDocument();

				ce = (CompoundEdit) wdm.getUserData("PGSolidDrag undo");

				if (ce != null) {
					wdm.putUserData("PGSolidDrag undo", null);
				}

				if (woObj instanceof DocumentPane && ((DocumentPane) woObj).isInEditMode()) {
					resetDragState();
					return false;
				}
			}

			if (objs == null) {
				resetDragState();
				return false;
			}

			ISolidObject[] newObj = new ISolidObject[objs.length];

			// Offset from current object to its original clone, taken from the first non-line
			// shape. If the last index is reached on a line shape, object 0 is used. With an
			// original at x 100 and the object at 130, btwX is -30. The offset feeds
			// moveConnectors.
			double btwX = 0;
			double btwY = 0;

			for (int i = 0, n = originalObjects.length; i < n; i++) {
				if (ShapeUtil.isLineShape(objs[i].getShapeType())) {
					if (i == objs.length - 1) {
						btwX = originalObjects[0].getX() - objs[0].getX();
						btwY = originalObjects[0].getY() - objs[0].getY();
					}
					continue;
				}
				btwX = originalObjects[i].getX() - objs[i].getX();
				btwY = originalObjects[i].getY() - objs[i].getY();
				break;
			}

			ISolidObject[] undoObjs = mediator.getSelectedObjects();

			// 版式上的对象同时记录使用该版式的幻灯片中的对应对象
			if (appType == 2) {
				ArrayList<ISolidObject> arr = new ArrayList<ISolidObject>();
				for (int i = 0, n = newObj.length; i < n; i++) {
					int level = undoObjs[i].getParent().getLevel();
					if (level == 1 || level == 6) {
						SlideLayout sl = (SlideLayout) undoObjs[i].getParent();
						PresentationSlide[] slideArr = sl.getSlides();
						int posInLayout = undoObjs[i].getLayoutPosition();
						if (slideArr != null) {
							for (int j = 0; j < slideArr.length; j++) {
								ISolidObject ss = slideArr[j].getObjectAt(posInLayout);
								if (ss != null) {
									arr.add(ss);
								}
							}

						}
					}
				}
				if (arr != null && arr.size() > 0) {

					for (int i = 0, n = undoObjs.length; i < n; i++) {
						arr.add(undoObjs[i]);
					}

					ISolidObject[] temp= new ISolidObject[arr.size()];
					for (int i = 0; i < arr.size(); i++) {
						temp[i] = (ISolidObject)arr.get(i);
					}

					undoObjs = temp;
				}
			}

			CompoundEdit editrecord=null;
			// While moving or resizing a picture in clip state, a separate edit records the clip
			// change, and it is fired instead of the main edit.
			boolean isMoveInClip=mediator.isResizePicInClipState() ||mediator.isMovePicInClipState();
			if(isPictureClip &&isMoveInClip){
				editrecord=new BarcodeEditCommand(mediator , mediator.getSelectedObjects(), mediator.getSelectedObjects() , true);
			}

			// A new edit is built only when no pending one was taken. It starts with the connector
			// state from drag start, followed by a ShapeSnapshot of the shapes collected for the
			// undo objects.
			if (ce == null) {
				ce = new BarcodeEditCommand(mediator, undoObjs, newObj, true);
				ce.addEdit(savedSelection);
				ce.addEdit(new ShapeSnapshot(mediator, SelectionUtil.collectShapes(
						mainControl, undoObjs), 10, false, true));
			}
			// Array equals compares identity, so the extra snapshot is added whenever
			// collectRelated returned a different array.
			if (clipItems != null && !clipItems.equals(objs)) {
				ce.addEdit(new ShapeSnapshot(mediator, clipItems,
						10, false, true));
			}
			// 记录整个结构的变化
			JalsaLioShape sas = BarcodeUtils.getJalsaLio(objs[0]);
			if (sas != null) {
				ce.addEdit(new ShapeSnapshot(mediator, new ISolidObject[] { sas },
						7));
			}

			// Copy when Ctrl is held or the drop action includes the copy bit, but never while
			// clipping a picture; an explicit copy argument overrides, and a node type above 0 on
			// any object forces a move.
			boolean docopy =
					(((DndManager.modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) || ((dtde.getDropAction() & DnDConstants.ACTION_COPY) == DnDConstants.ACTION_COPY))
							&& !view.isPictureClip();
			if (copy != -1) {
				docopy = (copy == 1);
			}

			for (int i = 0, n = objs.length; i < n; i++) {
				if (objs[i].getJalsaLio_NodeType() > 0) {
					docopy = false;
					break;
				}
			}

			boolean isCopyable = objs[0].isCanCopy();
			// In form mode of app type 2 nothing counts as copyable, whatever the first object
			// says.
			boolean isFormWorkBook=(appType == 2 && ((DocumentModel) mediator
					.getModel()).getFormSettings().isFormMode());
			if(isFormWorkBook){
				isCopyable=false;
			}
			ClipItem clip = null;
			// A ClipItem is taken only for a real copy, so the clone hooks around the loop run
			// only then.
			if (docopy && isCopyable && transferData instanceof TransferData) {
				clip = ((TransferData) transferData).getClipItem();
			}
			ISolidObject[] sourceObjs =null;

			if (clip != null) {
				// For app type 2, a shallow copy of the selected array is kept and later handed
				// with the edit and clones to mediator request 12.
				if (appType == 2) {
					int len = objs.length;
					sourceObjs = new ISolidObject[len];
					for (int i = 0; i < len; i++) {
						sourceObjs[i] = objs[i];
					}
				}
				mediator.processContentBeforeClone(clip, objs, 0);
			}

			ISolidObject jalsalio = null;
			// Drops to 0 when the first employee object of a type-84 structure is among the
			// dragged nodes; then every type-8 node of that structure is held back from dragFinish
			// below.
			int index = 1;

			// 横向组织结构图中一起拖动的节点编号
			ArrayList<Integer> nodeIDs = new ArrayList<Integer>();
			for (int i = 0, len = objs.length; i < len; i++) {
				if (docopy) {
					// The original is deselected, and any embedded editor is stopped and its
					// active index cleared. The entry is copied within the active sheet, and the
					// clone is finished against the original's clone with the current aim state.
					if (isCopyable) {
						DrawObject parent = objs[i].getParent();
						objs[i].setSelected(view, false);

						JalsaLioShape chartObject = BarcodeUtils.getJalsaLio(objs[i]);
						if (chartObject != null) {
							chartObject.setSelected(view, false);
						}

						if (objs[i].getObjectType() == 3
								&& objs[i].getDataByPointer() instanceof EditController) {
							EditController co = (EditController) objs[i].getDataByPointer();
							if (co != null) {
								if (co.isEditing()) {
									co.stopEdit((JComponent) view, false);
								}
								co.getControl().setActiveIndex(-1);
							}
						}
						int cn = DoorsUtil.copyEntry(mediator.getActiveCellSheet(), 49, objs[i].getColumnNumber(), mediator.getActiveCellSheet(),
								49, -1, 536870912);
						newObj[i] = (ISolidObject) mediator
								.getActiveCellSheet().getValue(49, cn);
						newObj[i].dragFinish(originalObjects[i],
								mouseHandler().aimState, false, docopy, crossApplication);

						// Clones of object type 18 get a default document name from ShapeUtil.
						if (newObj[i].getObjectType() == 18) {
							ShapeUtil.assignDefaultDocName(mediator, newObj[i]);
						}

						newObj[i].setColumnNumber(cn);
						newObj[i].setParent(parent);
						if (PlaceholderUtil.isTextPlaceholder(objs[i].getPlaceHolderType())) {
							newObj[i].setName(objs[i].getShowText());
						} else if (ObjectRenderUtil.usesDefaultName(newObj[i].getObjectType())) {
							newObj[i].setName(null);
							newObj[i].setIsDefaultName(true);
						}
						undoname = "\u590d\u5236\u5bf9\u8c61";
						mediator.select(newObj[i], false, true, false);

						SolidContentInterface obj = newObj[i].getDataByPointer();
						if (obj != null && obj instanceof ISolidContentEvent) {
							((ISolidContentEvent) obj).addStateChangeListener(mediator);
						}
					}
				} else {
					// Objects marked no-rubber keep their current state; they are reused as the
					// result without dragFinish.
					if (originalObjects[i].isNoRubber()) {
						newObj[i] = objs[i];
					} else {
						int jalsaLio_NodeType = objs[i].getJalsaLio_NodeType();

						// The first dragged node with a node type above 0 picks the structure for
						// relayout. A type-8 node counts only when its root has type 84 or 52.
						if (jalsalio == null && jalsaLio_NodeType > 0) {
							if (jalsaLio_NodeType != 8) {
								jalsalio = JalsaLioUtil.jalsaLioOf(objs[i]);
							} else {
								ISolidObject root = JalsaLioUtil.jalsaLioOf(objs[i]);
								int rootType = root != null ? root.getJalsaLio_Type() : -1;
								if (rootType == 84 || rootType == 52) {
									jalsalio = root;
								}
							}

							ISolidObject[] list = (jalsalio != null ? jalsalio
									.getEmployeeObjects(): null);
							// For a type-84 structure, the column numbers of all dragged
							// non-type-8 nodes are gathered so related type-8 nodes can be held
							// back.
							if (jalsalio != null && jalsalio.getJalsaLio_Type() == 84) {
								for (int j = 0; j < objs.length; j++) {
									if (objs[j].getJalsaLio_NodeType() != 8) {
										nodeIDs.add(Integer.valueOf(objs[j].getColumnNumber()));
										if (list != null && list.length != 0 && list[0] != null && list[0] == objs[j]) {
											index = 0;
										}
									}
								}
							}
						}

						int jalsaLio_Type = (jalsalio != null ? jalsalio.getJalsaLio_Type() : -1);
						int nodeType = objs[i].getJalsaLio_NodeType();

						boolean isCurrentNodeCanDrag = true;
						// A type-8 node of a type-84 structure stays where it is when its employee
						// target is also being dragged or index is 0; the relayout below then runs
						// over the whole structure.
						if (jalsaLio_Type == 84 && nodeType == 8
								&& (nodeIDs.contains(objs[i].getEmployeeTarget()) || index == 0)) {
							isCurrentNodeCanDrag = false;
						}
						newObj[i] = objs[i];
						if (nodeType == 8 && isCurrentNodeCanDrag) {
							newObj[i].dragFinish(originalObjects[i], mouseHandler().aimState,
									false, docopy, crossApplication);
						} else if (nodeType != 8) {
							newObj[i].dragFinish(originalObjects[i],
									mouseHandler().aimState,
									false, docopy,crossApplication);
						}

						if (iswordproc) {
							// Word-processing objects lose their horizontal alignment (-1) once
							// moved.
							newObj[i].setHorAlignType((byte) -1);
						}
						undoname = "\u79fb\u52a8\u5bf9\u8c61";

						if (PGTableUtil.isEnabled(mainControl) && objs[i].isPGFreeTable()) {
							// A moved free table is marked not dirty.
							PGTableUtil.setDirty(TableHelper.getFreeTable(objs[i]), false);
						}
					}
				}
			}

			if (jalsalio != null) {
				// The structure's layout is rerun over the moved objects.
				CommandRunner.getInstance(mainControl).getLayoutEngine()
						.relayout(jalsalio, newObj, mediator);
			}

			if (appType == 2) {
				DocumentModel dm = (DocumentModel) mediator
						.getModel();
				// In form mode, moved objects are passed through the form handler's restrict.
				if (dm.getFormSettings().isFormMode() && !docopy) {
					dm.getFormSettings().getFormHandler().restrict(dm,
							newObj);
				}
			}

			if (clip != null) {
				ActionList vActions = mediator.processContentAfterClone(clip, newObj, 0, null, null);
				if (vActions != null)
					ce.addEdit(vActions);
			}

			// 移动/复制对象时更新连接线
			if (HitTester.isLiveDrag()) {
				HitTester.copyConnectorState(ShapeObjectUtils.normalize(originalObjects),
						ShapeObjectUtils.normalize(newObj));

				moveConnectors(newObj, (int) btwX, (int) btwY, mouseHandler().options.isProportional());

				HitTester.recordFirstMove(newObj, mouseHandler().aimState);
			} else {
				if (docopy && isCopyable) {
					ShapeUtils.copyConnections(objs, newObj);
				} else {
					HitTester.copyConnectorState(ShapeObjectUtils.normalize(originalObjects),
							ShapeObjectUtils.normalize(newObj));

					moveConnectors(newObj, (int) btwX, (int) btwY, mouseHandler().options.isProportional());
				}
				// The first move is not recorded for an attempted copy of objects that cannot be
				// copied.
				if (!docopy || isCopyable) {
					HitTester.recordFirstMove(newObj, mouseHandler().aimState);
				}
			}

			ArrayList vTds = null;

			if (iswordproc && docopy) {
				mouseHandler().hideCaret(true);
			}

			// The anchor is cleared here so the next drag sets a new one in dragEnter.
			dragAnchor = null;

			for (int i = 0, n = newObj.length; i < n; i++) {
				// Chart objects (type 3) are selected and refreshed through command 1. A lone
				// chart also enters editing, with its model bounds mapped to the view: with a
				// bound x of 10, scale 2 and view x 5, the edit starts at 25; y uses scale divided
				// by the width-height scale.
				if (newObj[i].getObjectType() == 3) {

					mediator.select(newObj[i], false, true, false);
					if (!mediator.isObjectSelect()
							&& newObj[i].getDataByPointer() instanceof EditController) {

						EditController user = (EditController) newObj[i]
								.getDataByPointer();

						// A single copied chart starts editing at active index 0.
						if (docopy && isCopyable && newObj.length == 1) {
							user.getControl().setActiveIndex(0);
						}
						((ChartControl) user.getControl()).performCommand(1, false, -1);

						// 只有一个图表时才进入编辑状态
						if (newObj.length == 1) {

							double viewS = view.getViewScale();
							Point2D viewL = view.getViewLocation();

							Rectangle2D textBound = ShapeObjectUtils.isFrameShape(newObj[i]) ?
									ShapeUtils.getBounds(newObj[i], 1.0, 1.0, null) : newObj[i].getShapeByPointer().getTextSize();

							user.getControl().setViewScale(
									(float) view.getViewScale());
							user.getControl().setHeightScale(
									(float) view.getViewScale()
													/ (float) view
															.getWHScale());
							float wh = (float) (viewS / view
									.getWHScale());
							float lx = (float) (textBound.getX() * viewS + viewL
									.getX());
							float ly = (float) (textBound.getY() * wh + viewL
									.getY());
							float lw = (float) (textBound.getWidth() * viewS);
							float lh = (float) (textBound.getHeight() * wh);
							user.beginEdit((JComponent) view,
									lx, ly, lw,
									lh, 0.0,
									(float) view.getViewScale());
							if (!(view instanceof EmbeddedShapeView)) {
								((ShapeEditView) mediator.getView()).beginEdit(
										(ISolidObject) user.getSolidObject(), false);
							}
						}
					}
				}
			}

			// False only for a copy of objects that cannot be copied; then the drop records and
			// fires nothing.
			boolean groupDraging = ((docopy == false) || isCopyable);

			if (groupDraging) {
				mouseHandler().offset = view.getViewLocation();
				mouseHandler().snapPoint = BarcodeUtils.toSnapPoint(mediator.getModel(), dtde.getLocation(),
						view.getViewScale(), view.getViewScale() / view.getWHScale(), view.getViewLocation());

				int sn = newObj.length;

				// Each object's previous X and Y are saved and put back after dropObjects, so they
				// survive the drop.
				if(isPictureClip == false) {
					float[][] pl = new float[sn][2];
					for (int i = 0; i < sn; i++) {
						pl[i] = ((ShapeObject) newObj[i]).getPreXY();
					}

					mouseHandler().dropObjects(ce, dtde.getLocation(), newObj, docopy);

					for (int i = 0; i < sn; i++) {
						newObj[i].setPreXandY(pl[i][0],  pl[i][1]);
					}
				}

				if (docopy == true && view instanceof OleHost) {
					for (int i = 0; i < newObj.length; i++) {
						mediator.dealCopyPasteOleCtrl((OleHost)view, newObj[i]);
					}
				}

				// 当前页为版式时，更新使用该版式的幻灯片
				if (appType == 2) {
					DocumentModel dm = (DocumentModel) mediator.getModel();
					SheetModel ppaa = dm.getCurrentPage();
					if (ppaa.isDrawDelegate()
							|| ppaa.isTable()) {
						SlideLayout ppat = (SlideLayout) ppaa;
						LayoutRecord lod = SlideUtils.layoutRecordOf(ppat);
						int idx = dm.getDataSheet().addObject(
								37,
								lod);
						PresentationSlide[] pag = ppat.getSlides();
						if (pag != null && pag.length > 0) {
							for (int i = 0, n = pag.length; i < n; i++) {
								PresentationSlide ppag = pag[i];
								int pidx = ppag.getMasterId();
								ppag.setMasterId(idx);
								ce.addEdit(new CellEditAction(ppag, pidx, idx, 0));
							}
						}
					}
				}

				if (iswordproc) {
					// In word processing the caret moves to the structure's position first, then
					// each object is placed at the drop point under the same edit.
					JalsaLioShape sp = BarcodeUtils.getJalsaLio(newObj[0]);
					if (sp != null) {
						long p = BorderUtil.getPosition(wdm, sp);
						woObj.getCaret().setPosition(p);
					}
					for (int i = 0, n = newObj.length; i < n; i++) {
						mouseHandler().placeObject(newObj[i],
								dtde.getLocation(), ce);
					}
				}

				// An organisation structure still selected is selected as a whole, with the
				// objects' previous X and Y kept as before.
				sas = BarcodeUtils.getJalsaLio(newObj[0]);
				if (sas != null
						&& newObj[0].isSelected()	== true && isPictureClip == false) {

					float[][] pl = new float[sn][2];
					for (int i = 0; i < sn; i++) {
						pl[i] = ((ShapeObject) newObj[i]).getPreXY();
					}

					sas.setSelected(view, true);
					for (int i = 0; i < sn; i++) {
						newObj[i].setPreXandY(pl[i][0],	 pl[i][1]);
					}
				}

				ce.addEdit(mediator.moveShapeLeaf(newObj, -1, dtde.getLocation()));

				// A copy duplicates the cell links into the edit and the plain links directly.
				if (docopy) {
					ce.addEdit(ClipUtils.copyCellLinks(
							mediator.getActiveCellSheet(), objs ,newObj));
					BorderUtil.copyLinks(objs ,newObj);
				}

				if (mediator.getAppType() == 2 && sourceObjs != null) {
					mediator.call(12, new Object[] { ce, newObj, sourceObjs });
				}

				if (isPictureClip) {
					// A single remaining selection records a clip edit against the picture object,
					// in the clip edit when moving in clip state and in the main edit otherwise.
					ISolidObject[] temp = mediator.getSelectedObjects();
					if (temp!=null && temp.length == 1) {
						if( isMoveInClip ){
							editrecord.addEdit(ClipImageUtil.createClipEdit(temp[0], mediator.getPicObj()));
							editrecord.end();
						}else{
							ce.addEdit(ClipImageUtil.createClipEdit(temp[0], mediator.getPicObj()));
						}
					}
					undoname = "\u88c1\u526a\u56fe\u7247";
				}

				ce.addEdit(new StopEditAction(mediator, view.getMediator().getSelectedObjects()));

				// For one selected object not being edited in app type 2, PropertyChangeAction 12
				// with false is placed first and with true last, so every recorded step lies
				// between the two.
				if (objs.length == 1 && objs[0].isSelected()) {
					if (objs[0].isEditing() == false) {
						if (mediator.getAppType() == 2) {
							ce.addFirstEdit(new PropertyChangeAction(
									objs[0],
									12, false));
							ce.addEdit(new PropertyChangeAction(
									objs[0],
									12, true));
						}
					}
				}

				// The edit is ended before it is fired.
				ce.end();

				if (!ShapeUtils.isUndoSuppressed(newObj)) {
					// A single chart object of application type 0 has its undo fired on its
					// spreadsheet host at the active sheet and cell, followed by a full refresh;
					// other drops fire on the mediator.
					if (newObj.length == 1
							&& newObj[0].getApplicationType() == 0
							&& newObj[0].getObjectType() == 3) {
						if (newObj[0].getDataByPointer() instanceof EditController) {
							EditController ctl = (EditController) newObj[0].getDataByPointer();
							if (ctl != null) {
								SpreadsheetView sheet = ctl.getHost().getWorkbook()
										.getActiveView();
								UndoUtil
										.fireSheetUndo(sheet
												.getDocument().getApp(), ce, undoname,
														sheet.getActiveSheetIndex(),
														sheet.getActiveCell(),
														true, true, true);
								sheet.refreshAll();
							}
						}
					} else {
						if (isPictureClip && isMoveInClip) {
							mediator.fireUndoableEditUpdate(editrecord, undoname);
						} else {
							mediator.fireUndoableEditUpdate(ce, undoname);
						}
					}
				}

				// A copy reports the results at level 1; a move reports them at level 103.
				if (docopy && isCopyable) {
					mediator.getModel().fireStateChangeEvent(
							SelectionEvent.obtainMultiFlaggedAtLevel(view, newObj, true, 1));
				} else {
					if (iswordproc) {
						if (vTds != null) {
							for (int i = 0; i < ((ISolidObject[]) vTds
									.toArray(new ISolidObject[1])).length; i++) {
								float prePx = ((ISolidObject[]) vTds
										.toArray(new ISolidObject[1]))[i].getPageX();
								float prePy = ((ISolidObject[]) vTds
										.toArray(new ISolidObject[1]))[i].getPageY();
								if (Float.isNaN(prePx) || Float.isNaN(prePy)) {
									prePx = ((ISolidObject[]) vTds
											.toArray(new ISolidObject[1]))[i]
											.getX();
									prePy = ((ISolidObject[]) vTds
											.toArray(new ISolidObject[1]))[i]
											.getY();
								}
								((ISolidObject[]) vTds
										.toArray(new ISolidObject[1]))[i]
										.setPageX(prePx);
								((ISolidObject[]) vTds
										.toArray(new ISolidObject[1]))[i]
										.setPageY(prePy);
							}
							mediator.getModel().fireStateChangeEvent(
									SelectionEvent.obtainMultiFlaggedAtLevel(view,
											(ISolidObject[]) vTds
													.toArray(new ISolidObject[1]),
											true,
											103));
						} else {
							mediator.getModel().fireStateChangeEvent(
									SelectionEvent.obtainMultiFlaggedAtLevel(view, newObj, true,
											103));
						}
					} else {
						mediator.getModel().fireStateChangeEvent(
								SelectionEvent.obtainMultiFlaggedAtLevel(view, newObj, true,
										103));
					}
				}
				mediator.updateHolder(newObj, 1);
				mediator.synchronizeState(mediator.getSelectedObjects());
			}
		}
		// The drag flags are reset again after the changes, then dragging ends and alignment is
		// turned off; early returns above skip these steps.
		resetDragState();

		mouseHandler().endDrag();
		HitTester.setAlignEnabled(false);

		// Set last, so onDragEnd leaves the drop as it stands instead of cancelling it.
		dropHandled = true;

		mediator.mouseRelease();
		// Listeners hear mouseReleased with a null event, only after a drop that reaches this
		// point.
		fireReleaseListeners();

		return true;
	}

	/**
	 * 拖动过程中预览对象的位置
	 */
	public void previewDrop(DropTargetDragEvent event) {
		boolean sameObjectHolder = getComponent().equals(
				DndManager.getActiveComponent());

		// 只限同控制器拖放
		if (!sameObjectHolder) {
			return;
		}

		IShapeMediator mediator = view.getMediator();
		ISolidObject[] objs = (mediator == null ? null : mediator
				.getSelectedObjects());
		if (objs == null)
			return;

		boolean isPictureClip = view.isPictureClip();
		ISolidObject clipObj = mediator.getPicObj();
		if (isPictureClip) {
			int mode = mouseHandler().getDrawState().getMode();
			if (clipObj != null
					&& mode == 13) {

				objs = new ISolidObject[] { clipObj };
			}
		}

		// Copy needs an exact ACTION_COPY here, and not the Ctrl test performDrop also uses;
		// structure nodes force a move as there.
		boolean docopy = (event.getDropAction() == DnDConstants.ACTION_COPY) && !view.isPictureClip();

		boolean isCopyable = objs[0].isCanCopy();

		for(int i = 0 ; i < objs.length ; i++) {
			if (objs[i].getJalsaLio_NodeType() > 0) {
				docopy = false;
				break;
			}
		}

		CompoundEdit ce = null;
		int appType = view.getAppType();

		// Word-processing moves store one compound edit in the document's user data. It is created
		// on the first preview with a snapshot and receives each preview's moveShapeLeaf steps;
		// performDrop later takes it.
		boolean workedcs = (appType == 1) || (appType == 4);
		if (workedcs && docopy == false) {
			app.doc.model.DocumentModel wdm = mediator.getWord().getDocument();
			ce = (CompoundEdit) wdm.getUserData("PGSolidDrag undo");

			if (ce == null) {
				ce = new BarcodeEditCommand(mediator, objs, objs, true);
				ce.addEdit(new ShapeSnapshot(mediator, objs,
						10, false, true));
				wdm.putUserData("PGSolidDrag undo", ce);
			}
		}

		float x = 0;
		float y = 0;

		for (int i = 0, n = objs.length; i < n; i++) {
			ISolidObject tempSolidObject = objs[i].getTempObject();
			// Text-linked objects hand their text content to the temporary clone before it moves.
			if (ObjectRenderUtil.isTextLinked(objs[i])) {
				tempSolidObject.setLinkData((TextContent) objs[i].getDataByPointer());
			}

			// Without drag clones or a temporary object the preview stops partway; objects before
			// index i have already moved.
			if (originalObjects == null || tempSolidObject == null) {
				return;
			}
			// The temp object moves by the distance from itself to the original's clone, bringing
			// it to where the drag has placed that clone.
			float dx = originalObjects[i].getX() - tempSolidObject.getX();
			float dy = originalObjects[i].getY() - tempSolidObject.getY();

			boolean canmove = tempSolidObject.moveByValue(dx - x, dy + y, dx - x, dy + y, mouseHandler().aimState);

			mouseHandler().placeObject(tempSolidObject,
					event.getLocation(), null);

			if (workedcs && docopy == false) {
				ActionList vActions = mediator.moveShapeLeaf(
						new ISolidObject[] { tempSolidObject }, -1, event.getLocation());

				if (ce != null) {
					ce.addEdit(vActions);
				}
			}
			// 连接线随被移动的对象一起调整
			if (canmove) {
				Enumeration ec = tempSolidObject.getConnector();
				Set connectors = new HashSet();

				if (ec != null) {
					while (ec.hasMoreElements()) { // 枚举连接者
						ISolidObject co = (ISolidObject) ec.nextElement();
						if (co.getGroup() != null) {
							continue; // 只有在组合外才调整连接
						}
						connectors.add(co);
					}
				}

				if (connectors != null) {
					for (Object conn : connectors) {
						ISolidObject co = (ISolidObject) conn;
						ConnectorShape2 cline = (ConnectorShape2) co
								.getShapeByPointer();
						cline
								.previewMove(co, tempSolidObject,
										dx, dy);
					}
				}
			}

			if (PGTableUtil.isEnabled(mediator
					.getMainControl())
					&& objs[i].isPGFreeTable()) {
				PGTableUtil.setDirty(TableHelper
						.getFreeTable(objs[i]), false);
			}
		}

		boolean groupDraging = ((docopy == false) || isCopyable);

		if (groupDraging) {
			mouseHandler().offset = view.getViewLocation();
			view.setDndDragging(true);
			// A single object of type 10 gets no selection event for its temporary shapes.
			boolean iscube = objs != null && objs.length == 1 && objs[0].getObjectType() == 10;
			if (sameObjectHolder && iscube == false) {
				SelectionEvent s0 = SelectionEvent.createTyped(view, mouseHandler().tempObjects, true,
						103);
				mediator.getModel().fireStateChangeEvent(s0);
			}
		}
	}

	/**
	 * Clears the view's DnD and drag flags and restores the selection on the mouse handler. In
	 * animation mode, the animation paths are redrawn when the first selected object has one.
	 */
	public void resetDragState() {
		IShapeMediator mediator = view.getMediator();
		view.setDndDragging(false);
		view.setDragState(false);
		ISolidObject[] objs = mediator.getSelectedObjects();
		mouseHandler().restoreSelection(objs);

		if (ArrowHelper.isAnimationMode(mediator.getMainControl())) {
			if (0 < objs.length && objs[0].getAnimationPathByPointer() != null) {
				SelectionEvent.updateAnimationPaths(objs, view);
			}
		}
	}

	@Override
	public boolean canImport(Transferable t) {
		// Any transferable is accepted at this stage; canDropAt and dragOver do the filtering.
		return true;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// When a text editor is the drop target and the drag came from another component, the
		// pointer is converted to a view point on its binder and set as the drop point.
		if (DndManager.getActiveComponent() != DndManager.getDropComponent()) {
			if (DndManager.getDropComponent() instanceof TextEditor) {
				Point2D point = EditorHelper.getNavigationService().toViewPoint(
						((BinderImpl) view).getBinder(), dtde.getLocation());
				pointerLocation.setLocation(point);
				((BinderImpl) view).setDropPoint(pointerLocation);
			}
		}

		// The current scroll location is stored so dragOver can subtract any scrolling that
		// happens while the pointer is inside.
		if (dragOrigin == null) {
			dragOrigin = new Point2D.Float((float) view.getViewLocation().getX(),
					(float) view.getViewLocation().getY());
		} else {
			dragOrigin.setLocation((float)view.getViewLocation().getX(),
					(float) view.getViewLocation().getY());
		}

		if (dragAnchor == null) {//拖动锚点
			dragAnchor = new Point((int) mouseHandler().pressPoint.getX(), (int) mouseHandler().pressPoint.getY());
		}

		// The mouse handler's scroll offset, when present, is zeroed for the new entry.
		int[] hook = mouseHandler().scrollOffset;
		if(hook!=null) {
			hook[0] = 0;
			hook[1] = 0;
		}

		// The pointer is converted with mode 7 and adjusted before both branches use it.
		Point wy = (Point) DndManager.convert(7, null, dtde.getLocation());
		wy = DndManager.adjustPoint(wy);
		boolean sameObjectHolder;
		if (!(getComponent()).equals(DndManager.getActiveComponent())) {
			sameObjectHolder = false;

			// 从其它视图拖入时接管源视图的拖动状态
			JComponent comp = DndManager.getActiveComponent();
			ShapeView sourceView;
			if (comp instanceof TextEditor) {
				sourceView = ((TextEditor) comp).getShapeMediator().getView((TextEditor) comp);
			} else {
				sourceView = (ShapeView) DndManager.getActiveComponent();
			}
			ShapeMouseHandler sourceHandler = ((ShapeEditView) sourceView).getMouseHandler();
			ShapeMouseHandler targetHandler = ((ShapeEditView) view).getMouseHandler();
			// A source drag object that is a structure node which may not be dragged rejects the
			// drag into this view.
			if (sourceHandler.dragObject.isJalsaLio() && !sourceHandler.dragObject.isJalsaLioCan()) {
				dtde.rejectDrag();
				return;
			}
			// The target handler takes the source's anchor ratios and drag object, uses this
			// view's scales and offset, and shifts the object by the pointer's move since the
			// source's last location: from (280,190) to (300,200) it moves by 20 and 10.
			targetHandler.setAnchorRatios(sourceHandler.anchorRatioX, sourceHandler.anchorRatioY);
			targetHandler.scaleX = view.getViewScale();
			targetHandler.scaleY = view.getViewScale() / view.getWHScale();
			targetHandler.offset = view.getViewLocation();
			targetHandler.dragObject = sourceHandler.dragObject;
			float offX = wy.x - sourceHandler.lastLocation.x;
			float offY = wy.y - sourceHandler.lastLocation.y;
			targetHandler.dragObject.moveByValue(offX, offY, offX, offY, 0);
		} else {
			sameObjectHolder = true;

			if (dtde.getDropAction() == DnDConstants.ACTION_COPY
					&& (view.getAppType() != 2 || !view.isPictureClip())) {
				DndManager.setDragCursor(DragConstants.copyCursor());
			} else {
				DndManager.setDragCursor(DragConstants.moveCursor(false));
			}
		}

		float cu = (float) view.getViewLocation().getX();
		float cv = (float) view.getViewLocation().getY();

		ISolidObject[] objs = view.getMediator().getSelectedObjects();
		// The drag point is set unless a live drag holds a structure node that may not be dragged.
		if (!HitTester.isLiveDrag() || objs[0].isJalsaLioCan()	|| objs[0].isJalsaLio() == false) {
			mouseHandler().setDragPoint(wy);
		}

		Object f = getTransferData2(dtde.getTransferable(), getFlavors()[0]);

		float[] ru = mouseHandler().anchorRatioX;
		float[] rv = mouseHandler().anchorRatioY;
		float viewScale = (float) view.getViewScale();
		float viewWidth = (float) (viewScale / view.getWHScale());

		ISolidObject[] temple = ((SolidObjectGroup) ((TransferData) f).item.getAssistant())
				.getSolidObjects();

		// 调整各连接线
		if (HitTester.isLiveDrag()) {
			ISolidObject[] clouds = null;

			if (sameObjectHolder) {
				clouds = view.getMediator().getSelectedObjects();
				HitTester.copyConnectorState(ShapeObjectUtils
						.normalize(clouds), ShapeObjectUtils
						.normalize(temple));
			}

			for (int i = 0, n = temple.length; i < n; i++) {
				// Places each clone so its anchor ratio sits under the pointer: with pointer x
				// 400, scale 2, width 50, ratio 0.5 and view x 100, the left edge lands at 200 -
				// (25 + 50) = 125. A zero width or height counts as 1.
				float dx = (float) (wy.getX() / viewScale
						- ((temple[i].getWidth() == 0.0F ? 1.0F : temple[i].getWidth()) * ru[i] + cu / viewScale));
				float dy = (float) (wy.getY() / viewWidth
						- ((temple[i].getHeight() == 0.0F ? 1.0F : temple[i].getHeight()) * rv[i] + cv / viewWidth));

				// Structure nodes that may not be dragged alone move by the offset getNodeOffset
				// derives from the structure, instead of following the pointer.
				if (temple[i].isJalsaLio() && !temple[i].isJalsaLioCan()) {
					float dx1 = originalObjects[i].getX() - temple[i].getX();
					float dy1 = originalObjects[i].getY() - temple[i].getY();

					Point2D.Float vPoint = BarcodeUtils
							.getNodeOffset(
									(JalsaLioShape) temple[i].getParentObject(),temple, dx1, dy1);
					temple[i].moveByValue(vPoint.x, vPoint.y, vPoint.x, vPoint.y, mouseHandler().aimState);
				} else {
					temple[i].moveByValue(dx - temple[i].getX(), dy - temple[i].getY(),
							dx - temple[i].getX(), dy - temple[i].getY(), mouseHandler().aimState);
				}

				// In a same-view drag, connectors outside groups follow each clone by its distance
				// from the selected object; type 21 objects do not drive connectors.
				if (sameObjectHolder && temple[i].getObjectType() != 21) {
					Enumeration ec = temple[i].getConnector();
					if (ec != null) {
						while (ec.hasMoreElements()) {
							ISolidObject co = (ISolidObject) ec.nextElement();
							if (ObjectRenderUtil.isInGroup(co)) {
								continue;
							} else {
								ConnectorBase cline = (ConnectorBase) co.getShapeByPointer();
								float delx = temple[i].getX() - clouds[i].getX();
								float dely = temple[i].getY() - clouds[i].getY();
								cline.followObject(temple[i], delx, dely, mouseHandler().options.isProportional());
							}
						}
					}
				}
			}
			HitTester.setAlignEnabled(false);
		}
	}

	/**
	 * 当鼠标离开操作视图时调用.
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
		((ShapeEditView) view).getMouseHandler().setDragShapes(null);
		HitTester.setAlignEnabled(true);
		if (getComponent().equals(DndManager.getActiveComponent())) {
			DndManager.setDragCursor(null);
			// 恢复受影响的连接线的状态
			ISolidObject[] onesides = view.getMediator().getSelectedObjects();
			HitTester
					.copyConnectorState(ShapeObjectUtils
							.normalize(originalObjects), ShapeObjectUtils.normalize(onesides));
		}
		dragOrigin = null;
	}

	/**
	 * 拖动形状时鼠标在操作视图上移动.
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Hides the snap guide when it is showing on this view.
		if (SnapGuide.getInstance() != null
				&& SnapGuide.getInstance().isShowing()
				&& SnapGuide.getInstance().isViewOf(view)) {
			SnapGuide.getInstance().hide();
		}

		Point up = dtde.getLocation();
		// A repeated pointer location is skipped, so cursor setting, outlines and preview run only
		// when the pointer has moved.
		if (lastDragPoint != null && lastDragPoint.x == up.x
				&& lastDragPoint.y == up.y) {
			// 位置未变时不重复处理
			return;
		}
		if(getComponent().equals(
				DndManager.getActiveComponent())){
			if (dtde.getDropAction() == DnDConstants.ACTION_COPY
					&& (view.getAppType() != 2 || !view.isPictureClip())) {
				DndManager.setDragCursor(DragConstants.copyCursor());
			} else {
				DndManager.setDragCursor(DragConstants.moveCursor(true));
			}
		}
		lastDragPoint.setLocation(up.x, up.y);

		ClipAssistant assistant;
		// The assistant comes from the transferable itself when it is TransferData, or from the
		// data it returns; any failure ends this event with no action.
		try {
			Transferable t = dtde.getTransferable();
			if (t instanceof TransferData) {
				assistant = ((TransferData) t).item.getAssistant();
			} else {
				assistant = ((TransferData) getTransferData2(t, getFlavors()[0])).item.getAssistant();
			}
		} catch (Exception e) {
			return;
		}

		if (!(assistant instanceof SolidObjectGroup)) {
			dtde.rejectDrag();
			return;
		}
		ISolidObject[] selections = ((SolidObjectGroup) assistant).getSolidObjects();
		// A lone object of type 10 cannot be dropped into a view whose app type is not 0.
		if (view.getAppType() != 0 &&
				selections != null &&
				selections.length == 1 && selections[0].getObjectType() == 10) {
			dtde.rejectDrag();
			return;
		}

		boolean altDown = (DndManager.modifiers
				& InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;
		boolean ctrlDown = (DndManager.modifiers
				& InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		mouseHandler().setCopyMode(ctrlDown);
		Point p0 = dtde.getLocation();
		// convert works on p0 in place, so the later arithmetic uses the converted point.
		DndManager.convert(7, null, p0);

		Point2D viewDelta = null;
		if (view.getAppType() == 0) {
			ObjectMediatorHub c = (ObjectMediatorHub) ((JComponent) view)
					.getParent();
			viewDelta = view.getViewLocation(c, p0.x, p0.y);
		} else {
			viewDelta = view.getViewLocation();
		}

		// Scrolling since the last event is taken off the pointer: if the view moved 40 units
		// right since dragOrigin, p0.x drops by 40.
		p0.setLocation(p0.getX() - (viewDelta.getX() - dragOrigin.getX()),
				p0.getY() - (viewDelta.getY() - dragOrigin.getY()));

		boolean moveAc = (DndManager.modifiers
				& InputEvent.BUTTON3_DOWN_MASK) != 0;//是否使用右键模式
		// Ctrl on a lone object that is type 10 or not copyable shows no outline, unless the right
		// button is held.
		if (ctrlDown
				&& selections != null
				&& selections.length == 1
				&& (selections[0].getObjectType() == 10 || selections[0].isCanCopy() == false)
				&& moveAc == false) {
			mouseHandler().setDragShapes(null);
		} else {
			mouseHandler().showDragShapes(selections,
					p0, altDown, !HitTester.isLiveDrag());

			if (ctrlDown) {
				// A Ctrl drag clears the alignment cache.
				AlignCache.cached = null;
			}
		}

		// Stored so a dragEnter in another view can move the shared drag object by the pointer's
		// offset from here.
		mouseHandler().lastLocation = dtde.getLocation();

		int[] hook = mouseHandler().scrollOffset;
		if(hook!=null) {
			hook[0] = 0;
			hook[1] = 0;
		}
		// The new scroll location becomes the base for the next event before the preview runs.
		dragOrigin.setLocation((float) view.getViewLocation().getX(), (float) view.getViewLocation().getY());
		previewDrop(dtde);
	}

	@Override
	public DataFlavor[] getFlavors() {
		return dataFlavors;
	}

	/**
	 * The last pointer location dragOver handled; it is updated in place and never null.
	 */
	private Point lastDragPoint = new Point();

	@Override
	public Object getTransferData2(Transferable transferable, DataFlavor df) {
		// Any failure, including an unsupported flavor, gives null instead of an exception.
		try {
			return transferable.getTransferData(df);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public Transferable createTransferable(DragGestureEvent dge) {
		IShapeMediator mediator = view.getMediator();
		ISolidObject[] sacrifices = mediator.getSelectedObjects();
		boolean isPictureClip = view.isPictureClip();
		ISolidObject tinPicture = mediator.getPicObj();
		// While clipping a picture in mode 13 with one selected object, the picture takes that
		// object's rotation and is dragged in its place, and the mediator enters move-in-clip
		// state.
		if (isPictureClip) {
			int mode = mouseHandler().getDrawState().getMode();
			if (tinPicture != null
					&& mode == 13
					&& (sacrifices != null && sacrifices.length == 1)) {
				tinPicture.setRotateAngle(sacrifices[0].getRotateAngle());				//还原图片的角度
				sacrifices = new ISolidObject[] { tinPicture };
				mediator.setMovePicInClipState(true);
			}
		}

		if (null != sacrifices) {
			ISolidObject focused = ((ShapeEditView) view).getMouseHandler().focusedObject;

			if (null != focused) {
				JalsaLioShape jalsaLio = BarcodeUtils.getJalsaLio(sacrifices[0]);

				// When the focused object is the selection's own structure, editing of the
				// structure ends and the selection is read again through getSelectedObjects(0).
				if (null != jalsaLio && focused == jalsaLio) {
					BarcodeUtils.exitEdit(view, jalsaLio);
					sacrifices = mediator.getSelectedObjects(0);
				}
			}
		}

		// This is cleared so that onDragEnd can tell a drop that was handled from one that
		// was cancelled.
		dropHandled = false; // 拖动源状态

		// Taken before cloning, so performDrop can add the pre-drag connector state to its undo
		// edit.
		savedSelection = ShapeUtils.saveConnectorState(sacrifices);

		ClipItem co;

		co = new ClipItem(mediator.getMainControl());

		AppContext2 mainControl = mediator.getMainControl();
		SolidObjectGroup content = new SolidObjectGroup();
		// In app type 2 the clip remembers the data sheet id, and the source parent's palette is
		// copied from table 36 of the object's sheet into table 36 of the clip's sheet, its new
		// index stored on the content. Other apps store the active sheet's size as the id.
		if (mainControl.appType == 2) {
			co.setSourceSheetID(((DocumentModel) mediator
					.getModel()).getDataSheet().getId());
			DoorData sheet = co.getDataBinder().getObject(co.getSourceSheetID());

			DoorData sac = sacrifices[0].getCellObjectSheet();
			DrawObject from = sacrifices[0].getParent();
			if (from != null) {
				ColorPalette temple = from.getPalette();
				if (temple != null) {
					temple = (ColorPalette) DoorsUtil.copyObject(
							temple, sac, 36, sheet, 36, 268435456);
					content.setPaletteIndex(sheet.addObject(
							36, temple));
				}
			}
		} else {
			co.setSourceSheetID(mediator.getActiveCellSheet().size());
		}
		// These clones are what the transferable carries and what the drop offsets are measured
		// from.
		originalObjects = mouseHandler().cloneForDrag(sacrifices, true);

		content.setSolidObjects(originalObjects);
		TextEditor ctl = null;
		JComponent source = DndManager.getActiveComponent();
		if (source instanceof TextEditor) {
			ctl = (TextEditor) source;
		}

		boolean state = sacrifices.length == 1;
		SolidContentInterface tx = state ? sacrifices[0].getDataByPointer() : null;
		boolean canhreDoor = tx != null && ctl != null
				&& tx instanceof TextContent;
		// When a single text-content object is dragged from a text editor whose document has sheet
		// 23, the bookmark spanning its offsets is cloned with its name and carried along.
		if ((ctl != null && canhreDoor && ctl.getDocument().hasSheet(
				23))) {// 单个文本内容对象时一并复制其书签
			app.doc.model.DocumentModel dm = ctl.getDocument();
			BookmarkManager bookmarks = (BookmarkManager) dm
					.getSlide(23);
			ShapeElement bookmark = bookmarks
					.findBookmark(
							dm,
							((TextContent) tx)
									.getStartOffset(),
							((TextContent) tx)
									.getEndOffset(),
							true);
			if (bookmark != null) {
				String mark = bookmarks.getBookmarkName(dm, bookmark);
				ShapeElement b2 = (ShapeElement) bookmark.clone();
				bookmarks.setBookmarkName(b2, mark);
				content.setBookmark(b2);
			}
		}
		co.setAssistant(content);
		co.setSourceApplicationType(mainControl.appType);
		// The ClipItem is wrapped with kind 8 and offered in this handler's single flavor.
		return DndManager.createTransferable(
				new TransferData(co, 8),
				dataFlavors);
	}

	@Override
	public boolean isDragEnabled() {
		// Refuses a drag with no selection, with any position-locked object other than type 18, or
		// with a non-zero node type inside an auto-laid-out organisation structure.
		ISolidObject[] selectionObject = view.getMediator().getSelectedObjects();
		if (selectionObject == null) {
			return false;
		}
		JalsaLioShape sarp = BarcodeUtils.getJalsaLio(selectionObject[0]);
		boolean chartObject = false;
		if (sarp != null) {
			chartObject = sarp.isOrganization() && sarp.isAutoLayout();
		}
		int n = selectionObject.length;
		for (int i = 0; i < n; i++) {
			if (selectionObject[i].getPositionLock() == 1
					&& selectionObject[i].getObjectType() != 18) {
				return false;
			} else if (chartObject && selectionObject[i].getNodeType() != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getDragAction() {
		return 1;
	}

	@Override
	public boolean canDropAt(Point translation, Transferable target) {

		// A drop from another component is checked on the source's selection; app type 2 first
		// requires isNotDuplicate, then every app requires canDropAll. An empty source selection
		// or a drag in this component is allowed.
		boolean check = true;
		if (!getComponent().equals(
				DndManager.getActiveComponent())) {

			ISolidObject[] selectionObject = null;

			JComponent comp = DndManager.getActiveComponent();

			ShapeView droptarget =comp instanceof TextEditor ?
					((TextEditor) comp).getShapeMediator().getView((TextEditor) comp) : (ShapeView) DndManager.getActiveComponent();

			selectionObject = droptarget.getMediator()
					.getSelectedObjects();
			if (selectionObject != null) {
				if (droptarget.getMediator()
						.getAppType() == 2) {
					SheetContext dmodel = (SheetContext) droptarget
							.getMediator().getModel();
					if (!dmodel.isNotDuplicate(selectionObject)) {
						check = false;
					} else {
						check = ShapeUtils.canDropAll(selectionObject);
					}
				} else {
					check = ShapeUtils.canDropAll(selectionObject);
				}
			} else {
				check = true;
			}
		} else {
			if (getComponent().equals(
					DndManager.getActiveComponent())) {
				return true;
			}
		}
		return check;
	}

	@Override
	public boolean canAcceptDrop(DropTargetDropEvent dde) {
		return true;
	}

	@Override
	public boolean isDragging() {
		return false;
	}

	@Override
	public Insets getDragInsets() {
		return null;
	}

	@Override
	public void setDragPoint(Point point) {
	}

	/**
	 * Every drag step goes through this cast, so view must be a ShapeEditView.
	 */
	private ShapeMouseHandler mouseHandler() {
		return ((ShapeEditView) view).getMouseHandler();
	}

	@Override
	public Rectangle getDragBounds() {
		return null;
	}

	@Override
	public void clearDrag() {
	}

	@Override
	public void resetDrag() {
	}

	@Override
	public void setDragAction(int action) {
	}

	@Override
	public JComponent getComponent() {
		if(parentHandler != null) {
			return parentHandler.getComponent();
		}
		return view.getComponent();
	}

	@Override
	public boolean canDrop(DragDropHandler handler, DragDropHandler oppositehandler) {
		return false;
	}

	@Override
	public void onDragEnd(DragSourceDropEvent dsde) {
		// After a right-button drag the anchor stays, because the context menu's drop still needs
		// it.
		boolean rightDrag = (DndManager.modifiers
				& InputEvent.BUTTON3_DOWN_MASK) != 0;
		if (rightDrag == false) {
			dragAnchor = null;
		}
		// No drop handled this drag: the mouse handler cancels it (restoring when not
		// right-dragged) and the main control leaves its drag state.
		if (!dropHandled) {
			mouseHandler().cancelDrag(!rightDrag);
			view.getMediator().getMainControl().endDrag();
			view.getMediator().getMainControl().dragActive = false;
		}
		ShapeMouseHandler caret = mouseHandler();
		// An active caption is updated at the drop point with mode 2.
		if (caret.captionActive) {
			caret.updateCaption(dsde.getX(), dsde.getY(), 2);
		}

		if (caret instanceof EditorMouseHandler) {
			((EditorMouseHandler) caret).finishDrag();
		}

		// A lone chart still in mode 0 is sent commands 0 then 1, and the chart actions are
		// refreshed whatever the selection.
		if (caret instanceof ChartShapeMouseHandler) {
			ISolidObject[] sols = view.getMediator().getSelectedObjects();
			if (sols != null && sols.length == 1
					&& sols[0].getObjectType() == 3
					&& sols[0].getDataByPointer() instanceof ChartObject) {
				ChartControl ctl = ((ChartObject) sols[0].getDataByPointer()).getChartEditor();
				if (ctl.getMode() == 0) {
					ctl.performCommand(0, false, 0);
					ctl.performCommand(1, false, 0);
				}
			}
			ChartAccess.refreshActions(view.getMediator().getMainControl());
		}

		caret.setDragging(false);
	}

	@Override
	public boolean importItem(int requestID, Object par, DropTargetDropEvent dtde) {
		return false;
	}

	// 拖放源组件是否属于同一个中介者
	private boolean isSameMediator(){
		JComponent comp = DndManager.getActiveComponent();
		// True only for a TextEditor source sharing this view's mediator; performDrop then treats
		// the drop as within one view.
		if(comp instanceof TextEditor &&  (view.getMediator()).equals(((TextEditor)comp).getShapeMediator())){
			return true;
		}

		return false;
	}

	public ISolidObject[] getOriginalObjects(){
		return originalObjects;
	}

	@Override
	public Object dispatch(int requestID, Object e, Object attribute) {
		// The request id carries the modifiers in its upper bits: with Ctrl held (0x80), only
		// 0x80010e returns the move cursor; other ids go to the superclass.
		if (requestID == (0x10e | DndManager.modifiers << 16)) {
			return DragConstants.moveCursor(true);
		}

		return super.dispatch(requestID, e, attribute);
	}

	private ArrayList releaseListeners = new ArrayList();
	public void addReleaseListener(MouseListener releaseListener){
		releaseListeners.add(releaseListener);
	}
	public void removeReleaseListener(MouseListener releaseListener){
		releaseListeners.remove(releaseListener);
	}
	/**
	 * Each registered listener gets mouseReleased with a null event, so listeners must not read
	 * the event.
	 */
	public void fireReleaseListeners(){
		for(int i = 0 ; i < releaseListeners.size() ; i++){
			((MouseListener)releaseListeners.get(i)).mouseReleased(null);
		}
	}

	@Override
	public void onDragMotion(DragSourceDragEvent dsde) {
		// Only the Shift state is passed on during the drag; the mouse handler uses it while
		// moving.
		boolean shiftDown = (DndManager.modifiers
				& InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
		mouseHandler().setShiftDown(shiftDown);
	}
}
