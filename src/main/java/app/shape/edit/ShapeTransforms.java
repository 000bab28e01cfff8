/*
 * Rotates shapes by a given angle and mirrors them left-right or top-bottom, returning each
 * operation as a closed undoable CompoundEdit. rotateObjects, flipHorizontal and flipVertical
 * follow one path: stop any in-place edit, capture connector state and geometry snapshots, change
 * the objects, unbind the connectors attached to them, re-anchor each connector once with
 * rebindPoints, rebind them, fire a selection event, then append the recorded edits and call end.
 * mirrorObjects and flipObject do the geometric mirroring, recursing into composite objects so
 * that each child is moved across the parent's centre and then flipped about its own. The
 * selection entry points read the mediator's selection and pass the returned edit back to it
 * through fireUndoableEditUpdate with a label.
 */
package app.shape.edit;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.chart.mouse.ChartMediator;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.format2.PictureObject;
import app.macro.support.ui.ViewUpdater;
import app.clipboard.SelectionEvent;
import app.shape.connector.ConnectorShape2;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageObjectUtil;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import app.layout4.JalsaLioUtil;

/**
 * Holds only static methods and no fields, so every call works solely on the mediator and objects
 * passed in.
 */
public class ShapeTransforms {
	/**
	 * Adds rotateAngle to each rotatable object's view rotate angle; with a current angle of 90
	 * and rotateAngle -90, 0 is passed to setViewRotateAngle. The returned edit is already ended,
	 * and the caller must register it, as rotateSelectionClockwise does.
	 */
	public static ActionList rotateObjects(IShapeMediator pane, ISolidObject[] objs,
			float rotateAngle) {
		// Built from the caller's array before objs is reassigned by addPictureObject and
		// removeFreeTableContent below.
		CompoundEdit undo = new BarcodeEditCommand(pane, objs, objs);
		ShapeView view = pane.getView();
		int appType = view != null ? view.getAppType() : pane.getAppType();
		// Keeps the caller's array, because objs is replaced further down; the snapshots in the
		// non-editing branches are taken from this original selection.
		ISolidObject[] oldObjs = objs;
		final boolean isPresentation = appType == 2;
		// Connector state is taken from the original selection before any geometry changes, and it
		// becomes the first edit added to undo.
		ConnectorStateAction cc = ShapeUtils.saveConnectorState(oldObjs);
		ShapeSnapshot oldInfo = null;
		ShapeSnapshot newInfo = null;
		ShapeSnapshot clip = null;
		ISolidObject[] tempObjs = null;
		if (isPresentation && pane.getMainControl().getActivePanel() instanceof SlideEditorPanel) {
			if (view != null) {
				objs = ImageObjectUtil.addPictureObject(objs, view);
			}
			SlideEditorPanel sep = (SlideEditorPanel) pane.getMainControl().getActivePanel();
			// A running slide panel makes the snapshot cover the array extended by
			// addPictureObject; otherwise only the original selection is recorded.
			if (sep != null && sep.isRunning()) {
				oldInfo = new ShapeSnapshot(pane, objs, 0, true);
				// The flattened array feeds the clip lookup and newInfo, so those snapshots cover
				// the members of groups rather than only the group objects.
				tempObjs = ShapeObjectUtils.flattenGroupArray(objs);
			} else {
				oldInfo = new ShapeSnapshot(pane, oldObjs, 0, true);
				tempObjs = ShapeObjectUtils.flattenGroupArray(oldObjs);
			}
		} else if ((appType == 0 || appType == 3) 
				&& pane.getMainControl().getActivePanel() instanceof EditSessionHandler) {
			// Unlike the presentation branch, addPictureObject is called here without checking
			// view for null.
			objs = ImageObjectUtil.addPictureObject(objs, view);
			EditSessionHandler eeh = (EditSessionHandler) pane.getMainControl().getActivePanel();
			SheetView sv = (SheetView) eeh.getPanel();
			SpreadsheetView sh = sv.getSheet();
			// Picture editing in the sheet selects the extended array for the snapshot, mirroring
			// the isRunning test above.
			if (sh != null && sh.isPictureEditing()) {
				oldInfo = new ShapeSnapshot(pane, objs, 0, true);
				tempObjs = ShapeObjectUtils.flattenGroupArray(objs);
			} else {
				oldInfo = new ShapeSnapshot(pane, oldObjs, 0, true);
				tempObjs = ShapeObjectUtils.flattenGroupArray(oldObjs);
			}
		} else {
			// when an object lies in a GroupShape2, the group's objects are recorded instead
			ISolidObject[] invisibleObject = null;
			// Only the last GroupShape2 parent found is kept, so if the selection spans several
			// such groups, the objects of the last one are recorded.
			for (ISolidObject object: oldObjs) {
				ISolidObject parent = JalsaLioUtil.getParentObject(object);
				if (parent != null && parent instanceof GroupShape2) {
					invisibleObject = parent.getObjects();
				}
			}
			
			if (invisibleObject != null) {
				oldInfo = new ShapeSnapshot(pane, invisibleObject, 0, true);
				tempObjs = ShapeObjectUtils.flattenGroupArray(invisibleObject);
			} else {
				oldInfo = new ShapeSnapshot(pane, oldObjs, 0, true);
				tempObjs = ShapeObjectUtils.flattenGroupArray(oldObjs);
			}
		}
		// A separate clip snapshot is made only in the presentation case, and only when
		// getClipObjects returns a different array from the one it was given, which is an identity
		// comparison.
		if (isPresentation) {
			ISolidObject pObj = null;
			if (view != null && view.isPictureClip()) {
				if (SelectionUtil.getClipObjects(pane.getMainControl(), tempObjs) != tempObjs) {
					clip = new ShapeSnapshot(pane,
							SelectionUtil.getClipObjects(pane.getMainControl(), tempObjs), 10);
				}
			} else {
				if (SelectionUtil.getClipObjects(pane.getMainControl(), objs) != objs) {
					clip = new ShapeSnapshot(pane,
							SelectionUtil.getClipObjects(pane.getMainControl(), objs), 10);
				}
			}
		}
		
		// Taken before any rotation is applied; it is added last to the edit list.
		newInfo = new ShapeSnapshot(pane, tempObjs, 4);

		HashSet chSet = null;
		// From here on, the rotation loop and the connector passes use this filtered array, while
		// every snapshot was taken from the arrays above.
		objs = ShapeObjectUtils.removeFreeTableContent(objs);
		Rectangle2D.Float chartMarginB = null;
		// Bounds are found only for appType 0 and 3; elsewhere chartMarginB stays null and the
		// clamping step after rotation is skipped.
		if(appType == 0) {
			chartMarginB = pane.getMainControl().getLayoutHelper().getMarginBounds(view);
		} else if(appType == 3) {
			chartMarginB = app.chart.interaction.ChartShapeMouseHandler.getChartBounds(view);
		}
		for (int i = 0, len = objs.length; i < len; i++) {
			if (view != null && view.isEditing()) {
				view.stopEdit();
			}
			// Objects that canRotate rejects keep their angle but still go through clamping and
			// refresh at the end of the loop body.
			if (ShapeUtils.canRotate(objs[i], pane.getView())) {
				// The same array is handed to beginChildUndo and endChildUndo so both see one
				// value.
				final int[] types = {4};
				if(appType == 2) {
					// 对于组合对象,将需要撤消的工作转嫁给子对象
					ShapeUtil.beginChildUndo(objs[i], types);
				}

				// n holds the angle before this rotation, and the quarter-turn size check below
				// compares against it.
				float n = objs[i].getViewRotateAngle();
				objs[i].setViewRotateAngle(rotateAngle + n, true);
				
				if(view != null && (isPresentation || appType == 0 || appType == 3)) {
					// In picture-clip mode the object at index 1 is moved to the bounds reported
					// by the PictureObject of the object at index 0, after the rotation.
					if(view.isPictureClip() && PictureUtil.isClipPicture(objs[i])) {
						PictureObject f = (PictureObject)objs[0].getDataByPointer();
						
						if(f != null) {
							objs[1].setXY(f.getBoundsX(objs[0]), f.getBoundsY(objs[0]));
						}
					}
				}
				
				if(view != null) {
					// Only exact quarter turns under a ChartMediator with no picture clip shrink
					// the shape to fit within the bounds returned by pane.call.
					if(!view.isPictureClip() && Math.abs(rotateAngle) == 90 && pane instanceof ChartMediator) {
						float tempW = objs[i].getWidth();
						float tempH = objs[i].getHeight();
						Rectangle2D.Float disBound = (Rectangle2D.Float) pane.call(8, null);
						float right = disBound.width;
						float bottom = disBound.height;
						float swidth = 0f;
						float sheight = 0f;
						// The limits swap with the previous angle because the shape is about to
						// turn sideways. For example, with bounds 400 by 300, a 500 by 100 shape
						// at n = 0 gets swidth = min(500, 300) = 300 and sheight = min(100, 400) =
						// 100, so only a is true.
						if(n == 90 || n == 270) {
							swidth = tempW > right ? right : tempW;
							sheight = tempH > bottom ? bottom : tempH;
						} else {
							swidth = tempW > bottom ? bottom : tempW;
							sheight = tempH > right ? right : tempH;
						}
						// a and b record which dimension was cut down, and they decide below which
						// axis to recentre.
						boolean a = swidth != tempW ? true : false;
						boolean b = sheight != tempH ? true : false;
						if(a || b) {
							objs[i].setSize(swidth, sheight);
						}
						// A single object whose previous angle was neither 90 nor 270 is centred
						// along the cut axis. With right = 400 and tempH = 100, x becomes (400 -
						// 100) / 2 = 150, and y stays as it was.
						if(!(n == 90 || n == 270) && objs.length == 1) {
							if(objs[i].getObjectType() != 7) {
								float currentShapeX = objs[i].getX();
								float currentShapeY = objs[i].getY();
								if(a) {
									currentShapeX = (right - tempH) / 2;
									objs[i].setXY(currentShapeX, currentShapeY);
								} else if(b) {
									currentShapeY = (bottom - tempW) / 2;
									objs[i].setXY(currentShapeX, currentShapeY);
								}
							}
						}
					}
				}
				
				// Marks absorb points as changed and clears the edit target after each change, the
				// same pair of calls that flipObject makes.
				AbsorbPointTool.setPointChanged(objs[i], true);
				AbsorbPointTool.setEditTarget(false, null, null, false);
				objs[i].resetContentSize(pane);
				// The enclosing group also resets its content size, so its bounds follow the
				// rotated child.
				ISolidObject parent = JalsaLioUtil.getParentObject(objs[i]);
				if (parent != null && parent.isGroup()) {
					parent.resetContentSize(pane);
				}
				objs[i].setShowBoundsChanged(true);

				// 取消连线的绑定
				Enumeration conn = objs[i].getConnector();
				if (conn != null) {
					while (conn.hasMoreElements()) {
						ISolidObject obj2 = (ISolidObject) conn.nextElement();
						if (obj2.getGroup() != null)
							continue;
						if (chSet == null) {
							chSet = new HashSet();
						}
						chSet.add(obj2);
						((ConnectorShape2) obj2.getShapeByPointer())
								.unbind(objs[i]);
					}
				}
				if (appType == 2) {
					PictureUtil.endChildUndo(objs[i], types);
				}
			}
			// Every object except the one equal to pane.getPicObj() is clamped into the margin or
			// chart bounds.
			if (chartMarginB != null && !objs[i].equals(pane.getPicObj())) {
				BarcodeUtils.limitToBounds(chartMarginB, objs[i]);
			}
			ShapeUtils.refreshObject(objs[i]);
		}
		// Runs after all objects are rotated, so each connector recomputes its points once against
		// the final shapes.
		if (chSet != null) {
			Iterator it = chSet.iterator();
			while (it.hasNext()) {
				ISolidObject obj2 = (ISolidObject) it.next();
				((ConnectorShape2) obj2.getShapeByPointer())
						.rebindPoints(obj2);
			}
		}

		// A second pass rebinds each connector to every rotated object it touches and refreshes
		// it, again skipping grouped connectors.
		for (int i = 0, len = objs.length; i < len; i++) {
			// 重新绑定
			Enumeration conn = objs[i].getConnector();
			if (conn != null) {
				while (conn.hasMoreElements()) {
					ISolidObject obj2 = (ISolidObject) conn.nextElement();
					if (obj2.getGroup() != null)
						continue;
					((ConnectorShape2) obj2.getShapeByPointer())
							.rebind(obj2, objs[i]);
					ShapeUtils.refreshObject(obj2);
				}
			}
		}
		
		// The edits are added in this order: connector state, old geometry, JalsaLio, clip, then
		// new geometry.
		undo.addEdit(cc);
		undo.addEdit(oldInfo);// rotate
		
		JalsaLioShape jalsaLio = null;
		// Only the first object is used to find the JalsaLio shape, so objs must hold at least one
		// element here.
		jalsaLio = BarcodeUtils.getJalsaLio(objs[0]);
		undo.addEdit(BarcodeUtils.createJalsaLioEdit(pane, jalsaLio, objs));
		if (jalsaLio != null) {
			ShapeUtils.refreshObject(jalsaLio);
		}
		
		if (clip != null) {
			undo.addEdit(clip);// clip rotate
		}
		undo.addEdit(newInfo);
		// Ends the compound edit; the connector, old, JalsaLio, optional clip and new edits are
		// all inside it by this point.
		undo.end();

		if (pane != null) {
			// The event and the holder update use the filtered array, so removed free-table
			// content is not reported.
			SelectionEvent event = SelectionEvent.obtainMultiFlagged(view, objs, true);
			pane.getModel().fireStateChangeEvent(event);
			pane.updateHolder(objs, 4);
		}
		return undo;
	}

	/**
	 * <p>
	 * 顺时针旋转选中对象90°
	 * 
	 * @param pane
	 *            绘图面板
	 * @param objs
	 *            选中的对象
	 * @return 可撤消的编辑命令列表
	 */
	public static ActionList rotateClockwise(IShapeMediator pane,
			ISolidObject[] objs) {
		return rotateObjects(pane, objs, 90);
	}

	/**
	 * <p>
	 * 逆时针旋转选中对象90°
	 * 
	 * @param pane
	 *            绘图面板
	 * @param objs
	 *            选中的对象
	 * @return 可撤消的编辑命令列表
	 */
	public static ActionList rotateCounterClockwise(IShapeMediator pane,
			ISolidObject[] objs) {
		return rotateObjects(pane, objs, -90);
	}

	/**
	 * <p>
	 * 水平翻转对象
	 * 
	 * @param pane
	 *            绘图面板
	 * @param objs
	 *            选中的对象
	 * @return 可撤消的编辑命令列表
	 */
	public static ActionList flipHorizontal(IShapeMediator pane,
			ISolidObject[] objs) {
		// The app type is worked out once per flag, from the view when present and otherwise from
		// the pane, exactly as in rotateObjects.
		ShapeView view = pane.getView();
		boolean isPresentation = (view != null ? view.getAppType() : pane
				.getAppType()) == 2;
		boolean isWriter = (view != null ? view.getAppType() : pane
				.getAppType()) == 0;
		boolean isChart = (view != null ? view.getAppType() : pane
				.getAppType()) == 3;
		for (int i = 0, len = objs.length; i < len; i++) {
			if (view != null && view.isEditing()) {
				view.stopEdit();
			}
			// Flippable objects get beginResize and a toggled flag before any edit is built, so
			// flipping twice restores the original flag.
			if (!ShapeUtils.canFlip(objs[i], isPresentation))
				continue;
			objs[i].beginResize();
			objs[i].setHorizontalFlip(!objs[i].isHorizontalFlip());
		}

		final ISolidObject[] oldObjs = objs;
		// Unlike rotation, the edit and its task are built after the flip flags have already
		// changed.
		CompoundEdit ce = new BarcodeEditCommand(pane, objs, oldObjs);
		ConnectorStateAction cc = ShapeUtils.saveConnectorState(oldObjs);
		ShapeActionTask inf = null;
		final ShapeActionTask rsi;
		// Uses the same branching as rotateObjects to decide whether the task covers the array
		// extended by addPictureObject or the original selection; the boolean passed to
		// ShapeActionTask is true here and false in flipVertical.
		if (isPresentation
				&& pane.getMainControl().getActivePanel() instanceof SlideEditorPanel) {
			if (view != null) {
				objs = ImageObjectUtil.addPictureObject(objs, view);
			}
			SlideEditorPanel sep = (SlideEditorPanel) pane.getMainControl()
					.getActivePanel();
			if (sep != null && sep.isRunning()) {
				inf = new ShapeActionTask(pane, objs, true);
			} else {
				inf = new ShapeActionTask(pane, oldObjs, true);
			}
			rsi = inf;
		} else if ((isWriter || isChart)
				&& pane.getMainControl().getActivePanel() instanceof EditSessionHandler) {
			objs = ImageObjectUtil.addPictureObject(objs, view);
			EditSessionHandler eeh = (EditSessionHandler) pane.getMainControl()
					.getActivePanel();
			SheetView sv = (SheetView) eeh.getPanel();
			SpreadsheetView sh = sv.getSheet();
			if (sh != null && sh.isPictureEditing()) {
				inf = new ShapeActionTask(pane, objs, true);
			} else {
				inf = new ShapeActionTask(pane, oldObjs, true);
			}
			rsi = inf;
		} else {
			inf = new ShapeActionTask(pane, oldObjs, true);
			rsi = inf;
		}

		// Mirroring, endResize and the connector passes all work on this filtered array.
		ISolidObject[] aff = ShapeObjectUtils.removeFreeTableContent(objs);
		// Passing true makes mirrorObjects move x coordinates and flip each shape left to right.
		mirrorObjects(view, pane.getMainControl(), aff, true, isPresentation);

		int len = aff.length;
		HashSet chSet = null;
		for (int i = 0; i < len; i++) {
			if (!ShapeUtils.canFlip(aff[i], isPresentation))
				continue;
			// endResize is called only for entries of aff that canFlip accepts.
			aff[i].endResize(pane);
			// 取消连线的绑定
			Enumeration conn = aff[i].getConnector();
			if (conn != null) {
				while (conn.hasMoreElements()) {
					ISolidObject obj2 = (ISolidObject) conn.nextElement();
					if (obj2.getGroup() != null)
						continue;
					if (chSet == null) {
						chSet = new HashSet();
					}
					chSet.add(obj2);
					((ConnectorShape2) obj2.getShapeByPointer())
							.unbind(aff[i]);
				}
			}
		}
		// As in rotation, each collected connector is re-anchored once, before the per-object
		// rebind pass.
		if (chSet != null) {
			Iterator it = chSet.iterator();
			while (it.hasNext()) {
				// 重新绑定到连线点
				ISolidObject obj2 = (ISolidObject) it.next();
				((ConnectorShape2) obj2.getShapeByPointer())
						.rebindPoints(obj2);
			}
		}
		for (int i = 0; i < len; i++) {
			// 重新绑定
			Enumeration conn = aff[i].getConnector();
			if (conn != null) {
				while (conn.hasMoreElements()) {
					ISolidObject obj2 = (ISolidObject) conn.nextElement();
					if (obj2.getGroup() != null)
						continue;
					((ConnectorShape2) obj2.getShapeByPointer())
							.rebind(obj2, aff[i]);
				}
			}
		}
		// The selection event is fired before the objects are refreshed.
		if (pane != null) {
			pane.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlagged(view, aff, true));
		}
		for (int i = 0; i < len; i++) {
			ShapeUtils.refreshObject(aff[i]);
		}
		// The edit holds only the connector state and the flip task, in that order.
		ce.addEdit(cc);
		ce.addEdit(rsi);
		ce.end();
		return ce;
	}

	/**
	 * Mirrors each flippable, non-connector object about the centre of its own bounds; for x from
	 * 10 to 50, cx is 30.
	 */
	private static final void mirrorObjects(ShapeView view, AppContext2 cat,
			ISolidObject[] objs, boolean vertical, boolean isPresentation) {
		// A null array or view does nothing, and refreshAfterFlip is skipped as well.
		if (objs == null || view == null)
			return;
		boolean isWriter = (view.getAppType() == 0);
		boolean isChart = (view.getAppType() == 3);
		int len = objs.length;
		for (int i = 0; i < len; i++) {
			int type = objs[i].getShapeType();
			if (ObjectRenderUtil.isConnectorType(type,
					false))
				continue;
			if (!ShapeUtils.canFlip(objs[i], isPresentation)) {
				continue;
			}
			float cx = (objs[i].getX() + objs[i].getX2()) / 2;
			float cy = (objs[i].getY() + objs[i].getY2()) / 2;
			// In picture-clip mode, index 0 is taken as the picture and index 1 as its mask. For a
			// picture spanning x 0 to 100 (mcx 50) and a mask spanning 60 to 80, dx = 100 - 140 =
			// -40, which puts the mask at 20 to 40.
			if ((isPresentation || isWriter || isChart)
					&& view.isPictureClip() && i == 1) {
				// the clip mask is mirrored about the center of the clipped picture
				ISolidObject mask = objs[1];
				float mcx = (objs[0].getX() + objs[0].getX2()) / 2;
				float mcy = (objs[0].getY() + objs[0].getY2()) / 2;
				if (vertical) {
					float dx = 2 * mcx - (mask.getX() + mask.getX2());
					mask.moveByValue(dx, 0, dx, 0, 0);
				} else {
					float dy = 2 * mcy - (mask.getY() + mask.getY2());
					mask.moveByValue(0, dy, 0, dy, 0);
				}
				// When the mask's rotate angle counts as vertical, the flip axis is swapped
				// because the shape's own axes are turned a quarter relative to the page.
				flipObject(mask, (ObjectRenderUtil.isVerticalAngle(objs[1].getRotateAngle()) ? !vertical : vertical),
						(mask.getX() + mask.getX2()) / 2, (mask.getY() + mask.getY2()) / 2);
			} else {
				flipObject(objs[i], vertical, cx, cy);
			}
		}
		// The view is refreshed once, after all objects are mirrored.
		ViewUpdater.refreshAfterFlip(cat, vertical);
	}
	
	/**
	 * vertical true maps to flip(true, false) and false to flip(false, true). For a composite,
	 * each child is first moved across cx or cy, then flipped about its own centre.
	 */
	private static final void flipObject(final ISolidObject obj, final boolean vertical, final float cx, final float cy) {
		if (obj.isComposite()) {
			final int objType = obj.getObjectType();
			// Composites of type 21 or 27 also flip their own shape; type 27 then returns, while
			// type 21 goes on to its children.
			if (objType == 21 || objType == 27) {
				if (vertical) { 
					obj.getShapeByPointer().flip(true, false);
				} else {
					obj.getShapeByPointer().flip(false, true);
				}
				switch (objType) {
				case 27:
					return;
				default:
					break;
				}
			}
			// Any other composite must be a GroupShape here, or the cast fails.
			final ISolidObject[] objs = ((GroupShape) obj).getDirectChild();
			if (objs != null) {
				for (final ISolidObject o: objs) {
					if (vertical) {
						// For cx = 50 and a child spanning 60 to 80, ccx = 100 - 140 = -40, so the
						// child ends up at 20 to 40.
						float ccx = 2 * cx - (o.getX() + o.getX2());
						o.moveByValue(ccx, 0, ccx, 0, 0);
					} else {
						float ccy = 2 * cy - (o.getY() + o.getY2());
						o.moveByValue(0, ccy, 0, ccy, 0);
					}
					// The child's centre is read after the move, and the axis is swapped for
					// children whose angle counts as vertical, as done for the clip mask.
					flipObject(o, (ObjectRenderUtil.isVerticalAngle(o.getRotateAngle()) ? !vertical : vertical),
							(o.getX() + o.getX2()) / 2, (o.getY() + o.getY2()) / 2);
				}
			}
		} else {
			IBaseShape sp = obj.getShapeByPointer();
			if (vertical) {
				sp.flip(true, false);
			} else {
				sp.flip(false, true);
			}
			obj.setShapeChanged(2);

			AttrTable lib = obj.getShareAttLib();
			int row = obj.getFillAttRow(), col = obj.getFillAttLib();
			// Fill info is invalidated only when a fill attribute exists, its type is 0 and the
			// shape reports a special gradient.
			if(CellAttributes3.hasFillAttribute(lib, row, col)
					&& CellAttributes3.getFillType(lib, row, col) == 0) {
				if(sp.isSpecialGradient()) {
					obj.getFillInfo().invalidate();
				}
			}
		}
		// Runs for plain shapes and for composites, except type 27, which returned earlier.
		AbsorbPointTool.setPointChanged(obj, true);
		AbsorbPointTool.setEditTarget(false, null, null, false);
	}

	/**
	 * <p>
	 * 垂直翻转对象
	 * 
	 * @param pane
	 *            绘图面板
	 * @param objs
	 *            选中的对象
	 * @return 可撤消的编辑命令列表
	 */
	public static ActionList flipVertical(IShapeMediator pane,
			ISolidObject[] objs) {
		// Matches flipHorizontal except that it toggles the vertical flag, passes false to
		// ShapeActionTask and mirrorObjects, and gives BarcodeEditCommand oldObjs twice.
		ShapeView view = pane.getView();
		boolean isPresentation = (view != null ? view.getAppType() : pane
				.getAppType()) == 2;
		boolean isWriter = (view != null ? view.getAppType() : pane
				.getAppType()) == 0;
		boolean isChart = (view != null ? view.getAppType() : pane
				.getAppType()) == 3;
		for (int i = 0, len = objs.length; i < len; i++) {
			if (view != null && view.isEditing()) {
				view.stopEdit();
			}
			if (!ShapeUtils.canFlip(objs[i], isPresentation))
				continue;
			objs[i].beginResize();
			objs[i].setVerticalFlip(!objs[i].isVerticalFlip());
		}

		final ISolidObject[] oldObjs = objs;
		CompoundEdit ce = new BarcodeEditCommand(pane, oldObjs, oldObjs);
		ConnectorStateAction cc = ShapeUtils.saveConnectorState(oldObjs);
		ShapeActionTask inf = null;
		final ShapeActionTask rsi;
		if (isPresentation
				&& pane.getMainControl().getActivePanel() instanceof SlideEditorPanel) {
			if (view != null) {
				objs = ImageObjectUtil.addPictureObject(objs, view);
			}
			SlideEditorPanel sep = (SlideEditorPanel) pane.getMainControl()
					.getActivePanel();
			if (sep != null && sep.isRunning()) {
				inf = new ShapeActionTask(pane, objs, false);
			} else {
				inf = new ShapeActionTask(pane, oldObjs, false);
			}
			rsi = inf;
		} else if ((isWriter || isChart)
				&& pane.getMainControl().getActivePanel() instanceof EditSessionHandler) {
			objs = ImageObjectUtil.addPictureObject(objs, view);
			EditSessionHandler eeh = (EditSessionHandler) pane.getMainControl()
					.getActivePanel();
			SheetView sv = (SheetView) eeh.getPanel();
			SpreadsheetView sh = sv.getSheet();
			if (sh != null && sh.isPictureEditing()) {
				inf = new ShapeActionTask(pane, objs, false);
			} else {
				inf = new ShapeActionTask(pane, oldObjs, false);
			}
			rsi = inf;
		} else {
			inf = new ShapeActionTask(pane, oldObjs, false);
			rsi = inf;
		}

		HashSet chSet = null;
		ISolidObject[] aff = ShapeObjectUtils.removeFreeTableContent(objs);
		int af = aff.length;
		// Passing false makes mirrorObjects move y coordinates and flip each shape top to bottom.
		mirrorObjects(view, pane.getMainControl(), aff, false, isPresentation);
		if (aff != null) {

			for (int iobj = 0; iobj < af; iobj++) {
				if (!ShapeUtils.canFlip(aff[iobj], isPresentation))
					continue;
				aff[iobj].endResize(pane);
				// 取消连线的绑定
				Enumeration conn = aff[iobj].getConnector();
				if (conn != null) {
					while (conn.hasMoreElements()) {
						ISolidObject obj2 = (ISolidObject) conn.nextElement();
						if (obj2.getGroup() != null)
							continue;
						if (chSet == null) {
							chSet = new HashSet();
						}
						chSet.add(obj2);
						((ConnectorShape2) obj2.getShapeByPointer())
								.unbind(aff[iobj]);
					}
				}
			}
			if (chSet != null) {
				Iterator it = chSet.iterator();
				while (it.hasNext()) {
					// 重新绑定到连线点
					ISolidObject obj2 = (ISolidObject) it.next();
					((ConnectorShape2) obj2.getShapeByPointer())
							.rebindPoints(obj2);
				}
			}
			for (int iobj = 0; iobj < af; iobj++) {
				// 重新绑定
				Enumeration conn = aff[iobj].getConnector();
				if (conn != null) {
					while (conn.hasMoreElements()) {
						ISolidObject obj2 = (ISolidObject) conn.nextElement();
						if (obj2.getGroup() != null)
							continue;
						((ConnectorShape2) obj2.getShapeByPointer())
								.rebind(obj2, aff[iobj]);
					}
				}
			}
			if (pane != null) {
				pane.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlagged(view, aff, true));
			}
		}
		// As in flipHorizontal, objects are refreshed after the selection event has been fired.
		for (int i = 0; i < af; i++) {
			ShapeUtils.refreshObject(aff[i]);
		}
		ce.addEdit(cc);
		ce.addEdit(rsi);
		ce.end();
		return ce;
	}

	/**
	 * 使单个obj的类型使用中心进行翻转
	 * @param obj 待处理的目标obj
	 * @param bh 要处理的翻转类型
	 * @param bv 要处理的翻转类型
	 */
	public static void flipAboutCenter(final ISolidObject obj, final boolean bh, final boolean bv) {
		// The centre is read once, before either flip, so when both bh and bv are set, the second
		// flip uses the original centre; bh maps to flipObject's vertical=true.
		final float cx = (obj.getX() + obj.getX2()) / 2;
		final float cy = (obj.getY() + obj.getY2()) / 2;
		if (bh) {
			flipObject(obj, true, cx, cy);
		}
		if (bv) {
			flipObject(obj, false, cx, cy);
		}
	}
	
	/**
	 * 递归进入一个父对象的所有子对象，按horizontal和vertical标志以中心翻转对象
	 * 注:参数布尔变量为真时，先翻转父对象，再递归到子对象；为假时先递归到子对象，最后翻转父对象
	 * @param parent 父对象
	 * @param byLast 是否先翻转父对象
	 */
	public static void flipTree(final ISolidObject parent, final boolean byLast) {
		// Each node is flipped by its own stored flags, so nodes with neither flag are left alone
		// but their children are still visited; connector nodes are never flipped, though their
		// children are.
		final ISolidObject[] objs = parent.getDirectChild();
		if (byLast) {
			if (!ObjectRenderUtil.isConnectorType(parent.getShapeType(), false)) {
				flipAboutCenter(parent, parent.isHorizontalFlip(), parent.isVerticalFlip());
			}
			if (objs != null) {
				for (final ISolidObject o: objs) {
					flipTree(o, byLast);
				}
			}
		} else {
			if (objs != null) {
				for (final ISolidObject o: objs) {
					flipTree(o, byLast);
				}
			}
			if (!ObjectRenderUtil.isConnectorType(parent.getShapeType(), false)) {
				flipAboutCenter(parent, parent.isHorizontalFlip(), parent.isVerticalFlip());
			}
		}
	}
	
	/**
	 * rotate current selected {@link ISolidObject}s 90 degrees clockwise
	 * @param pane the Mediator that contains current selected {@link ISolidObject}s
	 * @see {@link #rotateSelectionCounterClockwise(IShapeMediator)}
	 */
	public static void rotateSelectionClockwise(final IShapeMediator pane) {
		// Registers the rotation under the label 旋转对象 so the mediator can offer it for undo.
		pane.fireUndoableEditUpdate(
	            ShapeTransforms.rotateClockwise(pane, ShapeObjectUtils.getSelectedChildren(pane.getSelectedObjects())),
	            "旋转对象");
	}
	
	/**
	 * rotate current selected {@link ISolidObject}s 90 degrees counter clockwise
	 * @param pane the Mediator that contains current selected {@link ISolidObject}s
	 * @see {@link #rotateSelectionClockwise(IShapeMediator)}
	 */
	public static void rotateSelectionCounterClockwise(final IShapeMediator pane) {
		// Same as clockwise, but rotateObjects receives -90.
		pane.fireUndoableEditUpdate(
	            ShapeTransforms.rotateCounterClockwise(pane, ShapeObjectUtils.getSelectedChildren(pane.getSelectedObjects())),
	            "旋转对象");
	}
	
	/**
	 * flip current selected {@link ISolidObject}s 180 degrees horizontal-wise
	 * @param pane the Mediator that contains current selected {@link ISolidObject}s
	 * @see {@link #flipSelectionVertical(IShapeMediator)}
	 */
	public static void flipSelectionHorizontal(final IShapeMediator pane) {
		// Unlike flipSelectionVertical, no free objects are gathered here; only the selected
		// children are flipped.
		pane.fireUndoableEditUpdate(
	            ShapeTransforms.flipHorizontal(pane, ShapeObjectUtils.getSelectedChildren(pane.getSelectedObjects())),
	            "翻转对象");
	}
	
	/**
	 * flip current selected {@link ISolidObject}s 180 degrees vertical-wise
	 * @param pane the Mediator that contains current selected {@link ISolidObject}s
	 * @see {@link #flipSelectionHorizontal(IShapeMediator)}
	 */
	public static void flipSelectionVertical(final IShapeMediator pane) {
		// Gathers the free objects of every non-null selected object and places them ahead of the
		// selection in one array; with 2 free and 3 selected objects, the array has length 5,
		// holding the free objects at 0 and 1 and the selection at 2 to 4.
		final ISolidObject[] selObjects = pane.getSelectedObjects();
		final Vector<ISolidObject> freeObjectVector = new Vector<ISolidObject>();
		Vector<ISolidObject> objvector = null;
		ISolidObject[] frees = null;
		for (ISolidObject obj: selObjects) {
			if (obj == null) {
				continue;
			}
			objvector = SelectionUtil.getFreeObjects(obj);
			if (objvector != null) {
				freeObjectVector.addAll(objvector);
			}
		}
		if (freeObjectVector != null && freeObjectVector.size() > 0) {
			frees = new ISolidObject[freeObjectVector.size() + (selObjects != null && selObjects.length > 0 ? selObjects.length : 0)];
			for (int i = 0; i < freeObjectVector.size(); i++) {
				frees[i] = freeObjectVector.get(i);
			}
			System.arraycopy(selObjects, 0, frees, freeObjectVector.size(), selObjects.length);
		} else {
			// When no free objects are found, the selection array is passed on unchanged.
			frees = selObjects;
		}
		pane.fireUndoableEditUpdate(
	            ShapeTransforms.flipVertical(pane, ShapeObjectUtils.getSelectedChildren(frees)),
	            "翻转对象");
	}
}
