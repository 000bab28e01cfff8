/*
 * Serves as both drop target and drag source for a spreadsheet view, routing each drag event down
 * one of several paths chosen from shared static state: DndManager's drag-active flag sends shape
 * drags to a ShapeDndHandler, the static dragState fields send pivot field drags to lazily built
 * pivot controllers, and drags whose active component is a SelectionHandler go to the sheet tabs.
 * Cell-range drags are armed by dispatch message 271 (which sets dragOwner and dropCell), tracked
 * by updateDropLocation into packedCell while moving, and completed in acceptDrop. Message 1028,
 * sent from onDragEnd, clears per-drag state. After clearState nulls sheet, the handler cannot be
 * used again.
 */
package app.sheet.paste;

import app.chart.style.PlaySettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.PivotShape;
import emo.interfaces.spreadsheet.RangeAssistant;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AutoscrollDropTarget;
import emo.system.DndManager;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.TransferData;
import emo.system.link.ClipItem;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import app.pivot.SheetInteractions;
import app.pivot.style2.PivotListController;
import app.sheet.selection.BorderModel;
import app.ui.autocomplete.SelectionHandler;
import app.sheet.view.SheetView;
import app.chart.data.ChartObject;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.ChartShapeMouseHandler;
import app.clipboard.ShapeDndHandler;
import app.clipboard.ShapeMouseHandler;
import app.clipboard.HitTester;
import app.format2.PictureObject;
import app.media.MediaObject;
import app.shape.GroupShape;
import app.doc.guard.check.PasteGuard;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.ConfigStore;
import emo.ss.dialog.pivot.PivotFieldDragHandler;
import emo.spreadsheet.SheetTransfer;
import game.commonkit.SheetFormulaUtil;
import emo.system.DragDropHandler;
import emo.system.AbstractDropHandler;
import sheet.edit.CompoundEdit;

/**
 * Generic drops, where both getDropData and getDragOutline are non-null, are passed to the
 * AbstractDropHandler super methods; every other kind of drop is handled here.
 */
public class SheetDropHandler extends AbstractDropHandler {

	/**
	 * View this handler serves; set once in the constructor and nulled by clearState.
	 */
	private SheetView sheet;

	/**
	 * View that started the current cell-range drag, set to sheet by message 271 and cleared in
	 * onDragEnd; comparing it with sheet tells a drag inside this view from one arriving from
	 * elsewhere.
	 */
	private SheetView dragOwner;

	private Insets insets = new Insets(0, 0, 0, 0);

	private PivotFieldDragHandler pivotDialog;

	/**
	 * Bit 1 is set when a pending-copy drop is accepted by the selection handler, so message 1028
	 * keeps the pending selection; reset on each dragEnter.
	 */
	private int dropFlags;

	/**
	 * Copy mode read from the selection handler when a cell drag is armed; while true, acceptDrop
	 * hands the drop to tryDrop, and onDragEnd resets it.
	 */
	private boolean pendingCopy;

	// row in the high 32 bits, column in the low bits; negative when no cell
	private long packedCell;

	/**
	 * Read by message 271: when set and shapes are selected, 271 answers null instead of this.
	 */
	private boolean focusDeferred;

	/**
	 * Shape drag delegate; isDragDropActive also requires it non-null, so after clearState no
	 * shape path runs.
	 */
	private DragDropHandler dragDropHandler;

	/**
	 * Sheet that last received a cell drop; getDragOwner returns this field, not dragOwner.
	 */
	private SheetView lastDropSheet;

	private PivotListController pivotHelper;

	/**
	 * Answered for message 1032; chosen by updateDropLocation, set to the default cursor for
	 * inactive or pivot drags, cleared by 1028.
	 */
	private Cursor cursor;

	/**
	 * Last drop point in sheet coordinates; null means no move has been seen yet, which makes the
	 * next move choose a cursor.
	 */
	private Point dragLocation2;

	/**
	 * Static, so shared by every instance: name of the sheet where the last cell drag was armed.
	 */
	private static String lastSheetName;

	/**
	 * Copy of the first selected range, taken when message 271 arms a cell drag; used by
	 * createTransferable and by the compact-pivot test in getPivotDropMode.
	 */
	private CellRange dropCell;

	private String sheetName;

	/**
	 * The three DndManager instances register the sheet, its shape view and its sheet tabs;
	 * dispatch compares src with contextHelper and rangeHelper to know which one sent a message.
	 */
	private DndManager contextHelper;

	private DndManager viewHelper;

	private DndManager rangeHelper;

	/**
	 * The selection mediator's view is cast to EmbeddedShapeView, so any other view type throws
	 * ClassCastException here.
	 */
	public SheetDropHandler(SheetView sheet) {
		super();
		this.sheet = sheet;
		
		this.contextHelper = new DndManager(sheet, this);
		this.dragDropHandler = new ShapeDndHandler(sheet.getSelectionMediator().getView(), this);
		this.viewHelper = new DndManager((EmbeddedShapeView) sheet.getSelectionMediator().getView(), this);
		this.rangeHelper = new DndManager(sheet.getSheetTabs(), this);
	}

	/**
	 * With a shape handler present the flag is kept only when that handler allows dragging; with
	 * none it is stored as given.
	 */
	public void setDeferred(boolean deferred) {
		if (dragDropHandler == null) {
			focusDeferred = deferred;
		} else {
			focusDeferred = deferred && dragDropHandler.isDragEnabled();
		}
	}

	public boolean isDragAllowed() {
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean acceptDrop(DropTargetDropEvent e) {
		Document2 doc = sheet.getSheet().getDocument();
		Point pt = e.getLocation();
		// In a mirrored view x is flipped so cell lookup sees left-to-right coordinates, e.g.
		// width 800 and x 100 become 700; generic drops keep the raw point.
		if (sheet.isMirrored() && getDropData() == null && getDragOutline() == null)
			pt.x = sheet.getWidth() - pt.x;

		// Only the positive modes 1 and 2 end the drop here; modes -1 and -2 fall through to the
		// later paths.
		int drop = getPivotDropMode();
		if (drop > 0)
			return getPivotDialog().updateDropCursor(pt);

		drop = getHelperDropMode();
		if (drop > 0)
			return getPivotDialog().updateDropCursor(pt);

		// Only drops from outside a cell drag of this handler (dragOwner null) try importData; on
		// success the document view is refreshed.
		if (dragOwner == null && importData(e)) {
			sheet.getAppContext().getDocumentEdit().refresh(doc, sheet);
			return true;
		}

		if (isSheetDrag()) {
			// The two inside tests split on whether the active component is a shape or sheet view:
			// the editor gets focus before delegation for other components and after it for those
			// two.
			boolean inside = dragOwner != sheet && !(DndManager.getActiveComponent() instanceof EmbeddedShapeView) && !(DndManager.getActiveComponent() instanceof SheetView);
			if (inside) {
				sheet.getTextEditor().requestFocusInWindow();
				sheet.getAppContext().getDocumentEdit().refresh(doc, sheet);
			}
			boolean drag = dragDropHandler.acceptDrop(e);
			inside = dragOwner != sheet && (DndManager.getActiveComponent() instanceof SheetView || DndManager.getActiveComponent() instanceof EmbeddedShapeView);
			if (inside) {
				sheet.getTextEditor().requestFocusInWindow();
				sheet.getAppContext().getDocumentEdit().refresh(doc, sheet);
			}
			sheet.getInputHandler().resetState();
			return drag;
		}

		// Any non-shape drop ends the deferred state set by setDeferred.
		focusDeferred = false;
		if (dragOwner != sheet) {
			sheet.getAppContext().getDocumentEdit().refresh(doc, sheet);
		}

		if (getDropData() != null && getDragOutline() != null) {
			boolean drag = super.acceptDrop(e);
			sheet.getInputHandler().resetState();
			return drag;
		}

		lastDropSheet = sheet;
		sheetName = sheet.getSheet().getName();

		sheet.setSelectionIndex(-1);

		Component dec = e.getDropTargetContext().getComponent();
		if (dec != sheet)
			pt = SwingUtilities.convertPoint(dec, pt, sheet);

		// Unpacks the hovered cell: for packedCell = (5L << 32) | 3, row is 5 and col is 3; the
		// char cast keeps only the low 16 bits, and a negative value means no hovered cell, so 0,0
		// is used.
		int row = (int) (packedCell >> 32);
		char col = (char) (packedCell);
		if (packedCell < 0) {
			row = 0;
			col = 0;
		}

		// A pending copy is finished by tryDrop; on success bit 1 of dropFlags tells message 1028
		// to keep the pending selection, and true is returned either way.
		if (pendingCopy) {
			if (sheet.getSelectionHandler().tryDrop(dragOwner, pt))
				dropFlags |= 1;
			return true;
		}

		// A drag that started in this same view just moves the selection to the point; no transfer
		// data is read.
		if (sheet == dragOwner && (DndManager.getActiveComponent() instanceof SheetView)) {
			sheet.getSelectionHandler().setActiveIndex(-1);
			sheet.getSelectionHandler().clearPending();
			sheet.getSelectionHandler().updateDrag(pt);

			return true;
		}
		try {
			Transferable trans = e.getTransferable();
			// Any exception from here on, including a missing flavor, is swallowed and the method
			// returns true.
			Object data = trans.getTransferData(DndManager.binderFlavor);
			SpreadsheetView ss = sheet.getSheet();

			// Sheet-tab drags: the drop index is the hovered tab, and a negative index means no
			// tab, so nothing happens.
			if (data instanceof ClipRangeData) {
				ClipRangeData rangeTrans = (ClipRangeData) data;

				int dropIndex = sheet.getSheetTabs().getHoverIndex();
				sheet.getSheetTabs().finishPress(true);
				if (dropIndex < 0) {
					return true;
				}

				// Modifier bit 0x80 selects copy over move, as in setDragPoint and message 266.
				boolean copy = (DndManager.modifiers & 0x80) != 0;

				SpreadsheetView src = rangeTrans.getSheet();

				if (ss == src) {
					if (copy)
						ss.pasteAt(dropIndex);
					else
						ss.pasteOnto(dropIndex);
					return true;
				}

				SheetModel2[] newModels = src.getModels();
				// A non-null answer from either check aborts the transfer silently; PasteGuard can
				// also veto it.
				if (src.getValuesWithData(newModels, null, copy, 80) != null)
					return true;

				if (copy && ss.checkAction(null, null, newModels, null, copy, 80, true) != null) {
					return true;
				}
				if (!PasteGuard.canPaste(ss.getDocument(), 0)) {
					return true;
				}

				// Mode 1 copies and 2 moves; the drop index is passed only for row sheets,
				// otherwise 0.
				SheetTransfer.transferSheets(src, rangeTrans.getRanges(), ss, ss.isRowSheet() ? dropIndex : 0, copy ? 1 : 2, false);
				return true;
			}
			SheetModel2 model = sheet.getSheet().getActiveSheet();
			CompoundEdit edit = new CompoundEdit();
			if (data instanceof TransferData) {
				ClipItem item = ((TransferData) data).getClipItem();
				if (item.getDataBinder() != null) {
					int type = item.getSourceObjectType();
					// The pasted block is anchored at the unpacked hovered cell, as a one-cell
					// range in a single-element vector.
					int model_indexes[] = new int[] { model.getIndex() };
					CellRange range = new CellRange(row, col, row, col);
					Vector doors = new Vector();
					doors.add(range);

					// Only types 0, 1, 2 and 5 paste; for any other type nothing is pasted, but
					// the edit is still ended and formulas are still applied.
					switch (type) {
					case 0: {
						if (sheet.getAppContext().getDocument().isStandardMode()) {
							RangeAssistant list = (RangeAssistant) item.getAssistant();
							int r = list.getRowCount();
							int c = list.getColumnCount();
							// ask once before overwriting the first occupied cell of the target block
							flaglabel: for (int i = r - 1; i >= 0; i--) {
								for (int j = c - 1; j >= 0; j--) {
									if (model.getCellObject(row + i, col + j) == null)
										continue;
									sheet.getSelectionHandler().clearPending();
									sheet.setSelectionRanges(doors);
									if (MessageBox.prompt("w20121") == 2) {
										if (dragOwner != sheet) {
											sheet.getAppContext().getDocumentEdit().refresh(doc, dragOwner);
										}
										return false;
									}
									break flaglabel;
								}
							}
						}
						// The copy-mode flag is set to whether the drop action is MOVE just for
						// this paste and cleared right after, so later pastes see false.
						Dispatch.setCopyMode(e.getDropAction() == DnDConstants.ACTION_MOVE);
						Dispatch.pasteItems(ss, model, model_indexes, doors, item, (byte) -1, sheet, edit);
						Dispatch.setCopyMode(false);
						sheet.clearEditors();
						break;
					}
					case 1: {
						sheet.getSelectionMediator().deSelectAll();
						sheet.clearEditors();
						Dispatch.pasteShapes(ss, model_indexes, doors, item, sheet, edit);
						sheet.addSelection(range);
						sheet.repaint();
						break;
					}
					case 2: {
						Dispatch.pasteData(item, ss, doors, model_indexes, sheet, false, edit);
						sheet.addSelection(range);
						sheet.clearEditors();
						sheet.repaint();
						break;
					}
					case 5: {
						Dispatch.pasteObjects(ss, model_indexes, doors, item, sheet, edit);
						sheet.addSelection(range);
						sheet.clearEditors();
						sheet.repaint();
						break;
					}
					}
				}
				// The edit must be ended before applyFormulaRange adds to it.
				edit.end();

				int[] srcIndex = null;
				AppContext2 context = sheet.getAppContext();
				ConfigStore store = context.getDocumentManager();
				// Source view indexes come from the source binder's settings only when both the
				// binder and its settings exist; otherwise null is passed.
				if (store.findBinder(item.getSourceBinderName()) != null && store.findBinder(item.getSourceBinderName()).getSettings() != null) {
					srcIndex = store.findBinder(item.getSourceBinderName()).getSettings().getIndexes();
				}
				SheetFormulaUtil.applyFormulaRange(context, edit, "拖放", item.getSourceBinderName(), ss.getName(), srcIndex, ss.getVisibleIndexes(), true, false, false);
			} else {
				// Any other payload is read as a string and pasted into the active model through a
				// Binder; a missing string flavor throws and is swallowed.
				String s = (String) trans.getTransferData(DataFlavor.stringFlavor);
				if (s != null) {
					Binder binder = new Binder(sheet.getSheet().getDocument(), model.getIndex(), 0, 0, s, "正在拖放");
					binder.pasteInto(model);
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	@Override
	public boolean canImport(Transferable t) {
		// During a shape drag the shape handler decides; otherwise any transferable is accepted.
		if (isDragDropActive()) {
			return dragDropHandler.canImport(t);
		}
		return true;
	}

	@Override
	public void dragEnter(DropTargetDragEvent e) {
		// Per-drag state is reset before any check, so an early return still leaves no stale
		// hovered cell or flags.
		packedCell = -1;
		dropFlags = 0;
		JComponent current = DndManager.getActiveComponent();
		if (!canDropHere()) {
			return;
		}
		if (getPivotDropMode() > 0) {
			getPivotDialog().dragEnter(e);
			return;
		}
		if (getHelperDropMode() > 0) {
			getPivotHelper().dragEnter(e);
			return;
		}
		// Shape drags from a SelectionHandler are ignored; other shape drags begin input state and
		// go to the shape handler.
		if (isSheetDrag()) {
			if (current instanceof SelectionHandler)
				return;
			sheet.getInputHandler().beginState();
			dragDropHandler.dragEnter(e);
			return;
		} else if (getDropData() != null && getDragOutline() != null)
			sheet.getInputHandler().beginState();
		// Range drags from the selection handler press the sheet tabs at the entry point instead
		// of using super.
		if (current instanceof SelectionHandler) {
			sheet.getSheetTabs().onMousePressed(e.getLocation());
			return;
		}

		super.dragEnter(e);
	}

	@Override
	public void dragExit(DropTargetEvent e) {
		if (!canDropHere()) {
			return;
		}
		// Clearing the location makes the next dragOver pick a cursor again.
		dragLocation2 = null;

		if (getPivotDropMode() > 0) {
			getPivotDialog().dragExit(e);
			return;
		}
		if (getHelperDropMode() > 0) {
			getPivotHelper().dragExit(e);
		}
		if (isDragDropActive()) {
			dragDropHandler.dragExit(e);
			sheet.getInputHandler().resetState();
		} else if (getDropData() != null && getDragOutline() != null) {
			super.dragExit(e);
			sheet.getInputHandler().resetState();
		} else if (DndManager.getActiveComponent() instanceof SelectionHandler) {
			sheet.getSheetTabs().finishPress(false);
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
		// A global rejection wins over every other check.
		if (DndManager.isRejected()) {
			e.rejectDrag();
			return;
		}

		if (!canDropHere()) {
			return;
		}

		if (sheet.getAppContext().isInactive()) {
			cursor = Cursor.getDefaultCursor();
			return;
		}

		Point pt = e.getLocation();

		if (sheet.isMirrored() && !isSheetDrag() && getDropData() == null && getDragOutline() == null)
			pt.x = sheet.getWidth() - pt.x;

		int drop = getPivotDropMode();
		// Mode -2 (compact pivot under the cursor) also moves the field; the cursor is chosen only
		// on the first move of a drag that began here (mode 1).
		if (drop > 0 || drop == -2) {
			if (dragLocation2 == null && drop == 1) {
				sheet.getSelectionHandler().chooseCursor(false, 0, true);
			}
			getPivotDialog().moveField(pt);
			return;
		}

		drop = getHelperDropMode();
		if (drop > 0) {
			if (dragLocation2 == null && drop == 1) {
				sheet.getSelectionHandler().chooseCursor(false, 0, true);
			}
			getPivotHelper().updateDropLocation(pt);
			return;
		}

		if (isSheetDrag()) {
			// The component under the drag is taken from the autoscroll target when it is a
			// JComponent, otherwise from the shape handler; a SelectionHandler there rejects the
			// drag and sends message 529 to the shape handler.
			JComponent dec1 = null;
			Object object = e.getSource();
			if (object instanceof AutoscrollDropTarget) {
				AutoscrollDropTarget ec = (AutoscrollDropTarget) object;
				Component component = ec.getComponent();
				if (component instanceof JComponent) {
					dec1 = (JComponent) component;
				} else {
					dec1 = dragDropHandler.getComponent();
				}
			} else {
				dec1 = dragDropHandler.getComponent();
			}
			if (dec1 instanceof SelectionHandler) {
				e.rejectDrag();
				dragDropHandler.dispatch(529, null, null);
				return;
			}
			dragDropHandler.dragOver(e);
		} else if (getDropData() != null) {
			super.dragOver(e);
		} else if (DndManager.getActiveComponent() instanceof SelectionHandler) {
			sheet.getSheetTabs().onMouseDragged(pt);
		} else if (DndManager.dispatchMessage(4, null, null) != null) {
			updateDropLocation(pt, false);
		}
	}

	private PivotListController getPivotHelper() {
		if (pivotHelper == null)
			pivotHelper = new PivotListController(sheet, sheet, null, null);
		return pivotHelper;
	}

	/**
	 * A null point reuses the last location, which is how message 524 re-runs the update with
	 * force set.
	 */
	private void updateDropLocation(Point pt, boolean force) {
		if (pt == null && (pt = dragLocation2) == null) {
			return;
		} else {
			BorderModel manager = sheet.getSelectionHandler();
			// The cursor is chosen only for a drag owned by a view, and only on the first move or
			// when forced.
			if (dragOwner != null && (force || dragLocation2 == null)) {
				cursor = manager.chooseCursor(pendingCopy, DndManager.modifiers, true);
			}

			// Points from an embedded shape view exclude the headers, so header sizes are added to
			// reach sheet coordinates, e.g. (10, 10) with a 40-pixel row header and 20-pixel
			// column header becomes (50, 30).
			if (DndManager.getCurrentOwner() instanceof EmbeddedShapeView) {
				pt.x += sheet.getRowHeaderWidth();
				pt.y += sheet.getColumnHeaderHeight();
			}
			dragLocation2 = pt;

			// The hovered cell comes back packed as in packedCell.
			long cell = manager.locateDropCell(dragOwner, pt, 3);
			// refreshDragBounds runs only when the hit cell changes, or when forced, to avoid
			// redrawing on every mouse move.
			if (force || cell != packedCell) {
				packedCell = cell;
				manager.refreshDragBounds(dragOwner);
			}

		}
	}

	@Override
	public DataFlavor[] getFlavors() {
		return DndManager.flavors;
	}

	@Override
	public Object getTransferData2(Transferable t, DataFlavor fla) {
		// Any failure to read the flavor yields null.
		try {
			return t.getTransferData(fla);
		} catch (Exception ex) {
		}
		return null;
	}

	@Override
	public Transferable createTransferable(DragGestureEvent dge) {

		// Drags starting on the selection handler carry all sheet models as a sheet-tab drag.
		if (dge.getComponent() instanceof SelectionHandler) {
			SpreadsheetView manager = sheet.getSheet();
			return new ClipRangeData(manager, manager.getModels());
		}

		// The drag-active flag is decided here from whether shapes are selected, and it fixes the
		// shape or cell path for the rest of the drag.
		DndManager.setDragActive(false);
		ISolidObject[] objs = sheet.getSelectionMediator().getSelectedObjects();
		if (objs != null && objs.length > 0) {
			DndManager.setDragActive(true);
		}
		if (isDragDropActive()) {
			return dragDropHandler.createTransferable(dge);
		}
		// The cell path packages dropCell, which message 271 set when the drag was armed.
		String sheetName = sheet.getSheet().getName();
		int sheetIndex = sheet.getSheet().getActiveSheet().getIndex();
		CellRange range = new CellRange(dropCell);
		ClipItem item = Dispatch.buildClipItem(sheet.getAppContext(), sheetName, sheetIndex, range.getRow(), range.getColumn(), range.getEndRow(), range.getEndColumn());
		return DndManager.createNamedTransferable(new TransferData(item), DndManager.flavors, "");
	}

	@Override
	public boolean isDragEnabled() {
		return true;
	}

	@Override
	public boolean canDropAt(Point pt, Transferable trans) {

		// Checks run in order, and the first decisive one returns.
		if (!canDropHere()) {
			return false;
		}

		// Sheet-tab drags are allowed only when the document settings value is 0.
		if (DndManager.getActiveComponent() instanceof SelectionHandler) {
			if (sheet.getSheet().getDocument().getSettings() == 0) {
				return true;
			} else {
				return false;
			}
		}

		// While editing, a drag whose outline has an object of type 21, directly or as a direct
		// child of a group, is refused.
		if (sheet.getEditTarget().isEditing()) {
			Object outline = getDragOutline();
			if (outline instanceof ISolidObject[]) {
				ISolidObject[] objs = (ISolidObject[]) outline;
				if (objs != null) {
					int len = objs.length;
					for (int i = 0; i < len; i++) {
						if (objs[i] != null) {
							int type = objs[i].getObjectType();
							if (type == 21) {
								return false;
							}
							if (objs[i].isComposite()) {
								GroupShape group = (GroupShape) objs[i];
								if (group != null) {
									ISolidObject[] objs2 = group.getObjects();
									if (objs2 != null) {
										int len2 = objs2.length;
										for (int j = 0; j < len2; j++) {
											if (objs2[j] != null) {
												int type2 = objs2[j].getObjectType();
												if (type2 == 21) {
													return false;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}

		try {

			// In a locked view or document mode 1, a non-null answer to message 263 refuses the
			// drop; any exception in these checks allows it.
			if (sheet.getSheet().isLockedView() || sheet.getAppContext().getDocumentOptions().mode == 1) {
				if (DndManager.dispatchMessage(263, null, null) != null)
					return false;
			}
		} catch (Exception e) {
			return true;
		}

		// A busy sheet accepts only drags whose active component is this handler's own component.
		if (sheet.getSheet() != null && sheet.getSheet().isBusy() && !(DndManager.getActiveComponent() instanceof SheetView)) {
			if (getComponent() != null && !getComponent().equals(DndManager.getActiveComponent())) {
				return false;
			}
		}

		if (isSheetDrag()) {
			ISolidObject[] objs = sheet.getSelectionMediator().getSelectedObjects();
			// In a locked view a shape drag is allowed only for one selected object of type 10 or
			// 35.
			boolean ob = objs != null && objs.length == 1 && (objs[0].getObjectType() == 10 || objs[0].getObjectType() == 35);
			if (sheet.getSheet().isLockedView() && !ob)
				return false;

			return dragDropHandler.canDropAt(pt, trans);
		}
		// When message 263 answers for this handler, the drop needs an unprotected sheet, settings
		// 0 and at most one selected sheet.
		if (DndManager.dispatchMessage(263, this, this) != null) {
			SpreadsheetView ss = sheet.getSheet();
			if (ss.isProtected() || ss.getDocument().getSettings() != 0 || sheet.getSelectedIndexes().length > 1) {
				return false;
			}
			return true;
		}
		if (DndManager.dispatchMessage(4, null, null) == null)
			return true;
		return !sheet.getEditTarget().isEditing();
	}

	@Override
	public boolean handleDrop(DropTargetDropEvent e) {
		if (isDragDropActive()) {
			return dragDropHandler.handleDrop(e);
		}
		return true;
	}

	@Override
	public boolean isDragging() {
		// True only when message 259 gives nothing, message 4 gives something and canDropHere
		// agrees.
		if (DndManager.dispatchMessage(259, this, null) == null && DndManager.dispatchMessage(4, null, null) != null && canDropHere()) {
			return true;
		}
		return false;
	}

	@Override
	public java.awt.Insets getDragInsets() {
		// Insets are rebuilt when clearState has nulled them.
		if (insets == null)
			insets = new Insets(0, 0, 0, 0);

		if (sheet != null) {
			// Shape drags measure from the pane origin, so header sizes go on the bottom and
			// right; otherwise the headers form the top and left margins.
			if (isDragDropActive()) {
				insets.top = 0;
				insets.left = 0;
				insets.bottom = sheet.getColumnHeaderHeight() + sheet.computeWrapFlags(sheet.getGridIndex());
				insets.right = sheet.getRowHeaderWidth() + sheet.computeShrinkFlag(sheet.getGridIndex());
			} else {
				insets.top = sheet.getColumnHeaderHeight();
				insets.left = sheet.getRowHeaderWidth();
				insets.bottom = sheet.computeWrapFlags(sheet.getGridIndex());
				insets.right = sheet.computeShrinkFlag(sheet.getGridIndex());
			}
		}
		return insets;
	}

	@Override
	public int getDragAction() {
		if (isDragDropActive()) {
			return dragDropHandler.getDragAction();
		}
		return DnDConstants.ACTION_NONE;
	}

	public DragDropHandler getDragDropHandler() {
		return dragDropHandler;
	}

	private boolean isDragDropActive() {
		if (DndManager.getDragActive() && dragDropHandler != null)
			return true;
		return false;
	}

	private boolean isSheetDrag() {
		return DndManager.getDragActive();
	}

	@Override
	public void setDragPoint(Point pt) {
		// Autoscroll for shape drags: the view is scrolled to show the point, and when its origin
		// moved, the point is shifted back by that delta and the shapes are dragged again; e.g. an
		// origin moving from x 0 to x 40 turns pt.x 300 into 260.
		if (!sheet.getEditTarget().isEditing() && isDragDropActive()) {
			int monitor = sheet.getGridIndex();
			EmbeddedShapeView master = sheet.getTextEditor();
			SheetModel2 model = sheet.getEditTarget();
			ShapeMouseHandler handler = master.getMouseHandler();

			Point2D orig = master.getViewLocation(sheet, model, monitor);

			ChartShapeMouseHandler.ensurePointVisible(sheet, monitor, pt.x + sheet.getRowHeaderWidth(), pt.y + sheet.getColumnHeaderHeight());

			Point2D cur = master.getViewLocation(sheet, model, monitor);
			if (cur.getX() - orig.getX() != 0 || cur.getY() - orig.getY() != 0) {
				ISolidObject[] objs = ((ShapeDndHandler) dragDropHandler).getOriginalObjects();
				// Bit 0x80 sets copy, bit 0x200 is passed as the fifth dragObjects argument, and
				// snapping is passed inverted.
				handler.setCopyFlag((DndManager.modifiers & 0x80) == 0x80);
				pt.setLocation(pt.x - cur.getX() + orig.getX(), pt.y - cur.getY() + orig.getY());
				handler.dragObjects(objs, pt, orig, cur, (DndManager.modifiers & 0x200) == 0x200, !PlaySettings.isSnapEnabled());
			}
			try {
				// The 100 ms sleep, run on the calling thread, slows each autoscroll step.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public Rectangle getDragBounds() {
		if (sheet == null)
			return new Rectangle(0, 0, 0, 0);
		// Shape drags widen the bounds to include the headers, with a negative origin of minus
		// their sizes; other drags use the pane size at 0,0.
		Dimension dim = sheet.getPaneBounds(sheet.getGridIndex()).getSize();
		int x = 0;
		int y = 0;
		int width = dim.width;
		int height = dim.height;

		if (isDragDropActive()) {
			y = -sheet.getColumnHeaderHeight();
			x = -sheet.getRowHeaderWidth();
			width = sheet.getRowHeaderWidth() + sheet.getTextEditor().getWidth() + sheet.computeShrinkFlag(sheet.getGridIndex());
			height = sheet.getColumnHeaderHeight() + sheet.getTextEditor().getHeight() + sheet.computeWrapFlags(sheet.getGridIndex());
		}
		return new Rectangle(x, y, width, height);
	}

	@Override
	public JComponent getComponent() {
		return sheet.getTextEditor();
	}

	@Override
	public boolean canDrop(DragDropHandler source, DragDropHandler dest) {
		return true;
	}

	private PivotFieldDragHandler getPivotDialog() {
		if (pivotDialog == null) {
			pivotDialog = new PivotFieldDragHandler(sheet, sheet, null, null);
		}
		return pivotDialog;
	}

	public SheetView getDragOwner() {
		return lastDropSheet;
	}

	public static String getLastSheetName() {
		return lastSheetName;
	}

	@Override
	public void onDragEnd(DragSourceDropEvent e) {

		// dragOwner is cleared before super.onDragEnd so no later step sees the drag as still
		// owned.
		dragOwner = null;
		super.onDragEnd(e);
		// Shape drags finish here and return early, after sending 1028 themselves.
		if (isDragDropActive()) {
			dragDropHandler.onDragEnd(e);
			sheet.getInputHandler().resetState();

			EmbeddedShapeView.setChartEditLocked(false);
			dispatch(1028, null, null);
			sheet.getSheet().getProgressDialog().dispose();
			return;
		}

		sheet.setSelectionIndex(-1);
		sheet.getSheet().getProgressDialog().dispose();
		// Cleanup goes to the pivot dialog, then the helper, then the sheet tabs, whichever is
		// active first.
		if (PivotFieldDragHandler.dragState != 0) {
			getPivotDialog().onDragEnd(e);
		} else if (PivotListController.dragState != 0) {
			getPivotHelper().onDragEnd(e);
		} else if (DndManager.getActiveComponent() instanceof SelectionHandler) {
			sheet.getSheetTabs().finishPress(true);
		}

		pendingCopy = false;
		DndManager.clearOwner(null);
		dispatch(1028, null, null);
	}

	public String getSheetName() {
		return sheetName;
	}

	@Override
	public ShapeView getView2() {
		if (sheet.getChartControl() != null)
			return sheet.getChartControl().getEmbeddedController().getView();
		else
			return sheet.getSelectionMediator().getView();
	}

	@Override
	public void onDragMotion(DragSourceDragEvent e) {
		if (isDragDropActive()) {
			dragDropHandler.onDragMotion(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importItem(int type, Object ob, DropTargetDropEvent e) {
		if (type == TYPE_TEXT || type == TYPE_FILE) {
			Point pt = e.getLocation();
			SpreadsheetView ss = sheet.getSheet();
			SheetModel2 croper = sheet.getEditTarget();
			int row = sheet.locateCell(0, pt.y, true);
			int col = sheet.findRowIndexAt(0, pt.x, true);
			Vector doors = new Vector();
			CellRange range = new CellRange(row, col, row, col);
			doors.add(range);
			CompoundEdit edit = new CompoundEdit();
			if (type == TYPE_TEXT) {
				String text = (String) ob;
				if (text != null) {

					// A null result marks success, which ends the edit, applies formulas and marks
					// the model dirty.
					if (Dispatch.pasteText(text, null, ss, croper, new int[] { croper.getIndex() }, doors, sheet, edit) == null) {
						edit.end();
						SheetFormulaUtil.applyToSheet(edit, croper.getBinder(), "粘贴");
						croper.markDirty(33554432L);
					}
				}
			} else if (type == TYPE_FILE && ob instanceof Document2) {
				Document2 doc = (Document2) ob;
				ClipItem item = new ClipItem(doc);
				item.setFromSystem(false);
				CustomBarActionListener.applyBorderEdgesToList(doc, item);
				if (Dispatch.pasteWithFlags(ss, croper, new int[] { croper.getIndex() }, doors, item, (byte) 0, 0, sheet, false, edit) == null) {
					edit.end();
					SheetFormulaUtil.applyToSheet(edit, croper.getBinder(), "粘贴");
					croper.markDirty(33554432L);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void clearState() {
		// Every reference is dropped and the helpers are disposed; with sheet null the handler
		// cannot be used afterwards.
		sheet = null;
		dragOwner = null;
		lastDropSheet = null;
		dropCell = null;

		insets = null;
		dragDropHandler = null;
		if (pivotDialog != null) {
			pivotDialog.setTarget(null, null, null);
			pivotDialog = null;
		}
		sheetName = null;

		contextHelper.dispose();
		contextHelper = null;
		viewHelper.dispose();
		viewHelper = null;
		rangeHelper.dispose();
		rangeHelper = null;
	}

	/**
	 * Sheet-tab drags need a sheet without focus lock, and shape drags need a model that is not
	 * read-only unless flag 0x2000 is set.
	 */
	private boolean canDropHere() {
		if (DndManager.getActiveComponent() instanceof SelectionHandler) {

			if (sheet.getSheet().isFocusLocked()) {
				return false;
			}
			return true;
		}

		else if (DndManager.getActiveComponent() instanceof ShapeView) {
			SheetModel2 model = sheet.getSheet().getActiveSheet();
			if (model.isReadOnlyMode() && (model.getFlags() & 0x2000) == 0)
				return false;

			return true;
		}

		// For other drags the editor must be absent, and either no model is editing, or message
		// 263 gave some other kind of object, or message 6 gave any answer.
		Object obj = DndManager.dispatchMessage(263, this, null);
		boolean bool = obj != null && !(obj instanceof DragDropHandler) && !(obj instanceof String[]);
		obj = DndManager.dispatchMessage(6, null, null);
		SheetModel2 smodel = sheet.getEditTarget();
		if (sheet.getTextEditor().getEditor() == null && (smodel == null || !smodel.isEditing() || bool || obj != null))
			return true;

		return false;
	}

	/**
	 * Returns -2 when dropCell lies in a compact pivot with no row or page fields and one column
	 * field; otherwise, for a nonzero static drag state, 2 when its low bit is set, 1 when the
	 * drag began in this view, else -1; 0 when idle. E.g. state 3 gives 2, and state 2 with
	 * dragOwner == sheet gives 1.
	 */
	private int getPivotDropMode() {
		int drop = PivotFieldDragHandler.dragState;
		PivotShape shape = SheetInteractions.findPivot(sheet.getEditTarget(), sheet.getSelectionKind(), sheet.getRowTotal());
		if (shape != null && shape.getLayout().getRowFields().size() == 0 && shape.getLayout().getColumnFields().size() == 1 && shape.getLayout().isCompact()
				&& shape.getLayout().getPageFields().size() == 0 && dropCell != null && shape.getRange() != null
				&& shape.getRange().contains(dropCell)) {
			return -2;
		} else if (drop != 0) {
			return (drop & 1) != 0 ? 2 : dragOwner == sheet ? 1 : -1;
		}
		return 0;
	}

	/**
	 * Same mapping as getPivotDropMode but for the list controller's state, without the
	 * compact-pivot case.
	 */
	private int getHelperDropMode() {
		int state = PivotListController.dragState;
		if (state != 0) {
			return (state & 1) != 0 ? 2 : dragOwner == sheet ? 1 : -1;
		}
		return 0;
	}

	@Override
	public Object dispatch(int id, Object src, Object args) {
		// Message 530 converts the point in place from sheet to pane coordinates by subtracting
		// header sizes.
		if (id == 530 && src == sheet) {
			Point p = (Point) args;
			p.x -= sheet.getRowHeaderWidth();
			p.y -= sheet.getColumnHeaderHeight();
			return null;
		}
		// Shape drags and tab drags get every other message before the switch is reached.
		if (isDragDropActive()) {
			return dragDropHandler.dispatch(id, src, args);
		} else if (src == rangeHelper || DndManager.getActiveComponent() instanceof SelectionHandler) {
			return sheet.getSheetTabs().handleDispatch(id, src, args);
		}

		switch (id) {
		case 265:
		case 267:
		case 269:
			break;
		case 266: {
			// While the pivot drag state is even and nonzero, a 266 from another sender without
			// copy bit 0x80 is answered with this.
			if ((PivotFieldDragHandler.dragState & 1) == 0) {
				if (PivotFieldDragHandler.dragState != 0 && src != this && (DndManager.modifiers & 0x80) == 0) {
					return this;
				}
				return null;
			}
			break;
		}
		case 270: {
			if (PivotFieldDragHandler.dragState != 0) {
				cursor = Cursor.getDefaultCursor();
				return getPivotDialog().dispatch(id, src, args);
			}
			if (PivotListController.dragState != 0) {
				cursor = Cursor.getDefaultCursor();
				return getPivotHelper().dispatch(id, src, args);
			}
			return sheet.getSelectionHandler().chooseCursor(pendingCopy, id >> 16, false);
		}
		// From the sheet's own DndManager, with selection index 4 and an unlocked drop, a cell
		// drag is armed by recording owner, first selected range, copy mode and sheet name; a
		// sheet with no selection answers this.
		case 271: {
			if (src == contextHelper) {
				if ((sheet.getFlags() & 0x10) != 0) {
					getPivotDialog().setTarget(sheet, null, null);
					return null;
				}
				BorderModel manager = sheet.getSelectionHandler();

				if (sheet.getSelectionIndex() == 4 && !manager.isLockedDrop()) {
					if (dragOwner != null && dragOwner == sheet) {
						return null;
					}
					Vector doors = sheet.getSelectedDoors();

					if (doors == null || doors.size() == 0)
						return this;

					sheet.setFlags(4);
					dragOwner = sheet;
					dropCell = new CellRange((CellRange) doors.get(0));

					if (sheet.hasSpellingMark() && getPivotDialog().prepareDrag(dropCell))
						return null;

					pendingCopy = manager.getPastedMode();
					lastSheetName = sheet.getSheet().getName();
					return null;
				}
			} else if (focusDeferred) {
				ISolidObject objs[] = sheet.getSelectionMediator().getSelectedObjects();
				if (objs != null && objs.length > 0) {
					return null;
				}
			}
			return this;
		}
		// Selects the hovered cell and sets status 110 to one value for picture, media or chart
		// content and another for anything else.
		case 518: {
			if (packedCell > 0) {
				int row = (int) (packedCell >> 32);
				char col = (char) (packedCell);

				sheet.addSelection(new CellRange(row, col, row, col));

				AppContext2 appContext = sheet.getAppContext();
				Object content = sheet.getEditTarget() != null ? sheet.getEditTarget().getCellObject(row, col) : null;
				if (appContext.getStatus() != null && content != null && (content instanceof PictureObject || content instanceof MediaObject || content instanceof ChartObject)) {
					appContext.getStatus().set(110, 8);
				} else {
					appContext.getStatus().set(110, -9);
				}
				appContext.getDocumentEdit().refresh(null, sheet);
			}
			return null;
		}
		// Re-runs location tracking with the last point and force set, for an owned cell drag that
		// is neither a pivot drag nor a pending copy.
		case 524:
			if (dragOwner != null && getPivotDropMode() <= 0 && !pendingCopy) {
				updateDropLocation(null, true);
				return this;
			}
			return null;

		// Cell-range drag motion reported as a message: the point is converted from the sender
		// into sheet coordinates, mirrored if needed, and sent to pivot handling or location
		// tracking.
		case 768: {
			if (!canDropHere()) {
				return null;
			}

			if (DndManager.dispatchMessage(4, null, null) == null || sheet.getEditTarget().isEditing() || DndManager.dispatchMessage(263, this, this) != null)
				return null;

			if (src == null)
				return this;

			Point pt = SwingUtilities.convertPoint((Component) src, (Point) args, sheet);

			if (sheet.isMirrored() && !isSheetDrag() && getDropData() == null && getDragOutline() == null)
				pt.x = sheet.getWidth() - pt.x;

			if (getPivotDropMode() > 0)
				return getPivotDialog().dispatch(id, sheet, pt);
			if (getHelperDropMode() > 0)
				return getPivotHelper().dispatch(id, sheet, pt);

			updateDropLocation(pt, false);
			return this;
		}
		// Drops all hover state so a new drag starts clean.
		case 1025:
		case 1029: {
			packedCell = -1;
			sheet.getSelectionHandler().clearPending();
			dragLocation2 = null;
			return null;
		}
		// End-of-drag cleanup, done once for each idle pivot state; the pending selection survives
		// when bit 1 of dropFlags was set by a pending-copy drop.
		case 1028: {
			cursor = null;
			if (PivotFieldDragHandler.dragState == 0) {

				if ((dropFlags & 1) == 0) {
					sheet.getSelectionHandler().clearPending();
				}
				sheet.getSelectionHandler().setDragMode(false);
				sheet.updateStatusBar();
				dragLocation2 = null;
			}

			if (PivotListController.dragState == 0) {
				if ((dropFlags & 1) == 0) {
					sheet.getSelectionHandler().clearPending();
				}
				sheet.getSelectionHandler().setDragMode(false);
				sheet.updateStatusBar();
				dragLocation2 = null;
			}

			setDropData(null);
			return null;
		}
		case 1032:
			return cursor;

		default:
			return null;
		}

		// Messages that break out of the switch go to the pivot dialog only while its drag state's
		// low bit is set.
		if ((PivotFieldDragHandler.dragState & 1) != 0) {
			return getPivotDialog().dispatch(id, src, args);
		}
		return null;
	}

}
