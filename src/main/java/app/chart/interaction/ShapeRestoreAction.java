/*
 * Undo command that puts every shape on a sheet back to the state recorded when the command was
 * built. Each undo or redo first snapshots the current shapes, then passes each recorded snapshot
 * to ShapeAnchorHandler.restoreShapeState and reapplies its hide value. It then keeps the new
 * snapshots, so successive undo and redo calls swap between the two states. After restoring, the
 * shapes are refreshed through the view mediator and connector shapes, including those directly
 * inside groups, are updated.
 */
package app.chart.interaction;

import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;

import app.dalsavia.AppState;
import app.shape.GroupShape2;
import app.shape.connector.ConnectorShape2;

import sheet.edit.Command;

import java.util.HashMap;

/**
 * 形状恢复操作，用于实现撤销和重做时的形状状态恢复
 */

public class ShapeRestoreAction extends Command{
	private SheetModel2 sheet;
	/**
	 * Maps each shape object to its ShapeSnapshot; stays null when there is no sheet or the shape
	 * model gives no array.
	 */
	private HashMap snapshots;
	
	public ShapeRestoreAction(SheetModel2 sheet) {
		this.sheet = sheet;
		if(sheet == null){
			return;
		}
		ISolidObject[] allShapes = (ISolidObject[]) sheet.getShapeModel().call(1, null);
		if(allShapes == null){
			return;
		}
		snapshots = new HashMap();
		int len = allShapes.length;
		for(int i=0; i<len; i++){
			snapshots.put(allShapes[i], new ShapeSnapshot(allShapes[i]));
		}
	}

	@Override
	public boolean redo() {
		if (super.redo()){
			restoreShapes();
			return true;
		} else
			return false;
	}

	@Override
	public boolean undo() {
		if (super.undo()){
			restoreShapes();
			return true;
		} else
			return false;
	}

	private void restoreShapes() {
		if (sheet == null || sheet.getShapeModel() == null){
			return;
		}
		ISolidObject[] allShapes = (ISolidObject[]) sheet.getShapeModel().call(1, null);
		if(allShapes == null){
			return;
		}
		// Snapshots of the current state are built before restoring, so they become the target of
		// the next undo or redo.
		HashMap map = new HashMap();		
		ShapeSnapshot ss = null;
		ISolidObject obj = null;
		int len = allShapes.length;
		AppState appState = sheet.getSpreadsheetView().getAppState();
		DoorData dd = sheet.getDoorData();
		for(int i=0; i<len; i++){
			obj = allShapes[i];
			ss = new ShapeSnapshot(obj);
			map.put(obj, ss);
			ss = (ShapeSnapshot) snapshots.get(obj);
			// A shape with no recorded entry is left as it is, but still gets a fresh snapshot for
			// the next step.
			if(ss != null) {
				ShapeAnchorHandler.restoreShapeState(obj, ss, appState, dd);
			obj.setHide(ss.hide);
			if (obj.isGroup()){
				// Members of a group get the same hide value as the group itself.
				ShapeAnchorHandler.setHideAll(((GroupShape2)obj).getObjects(), ss.hide);
			}	
				obj.setSSRC(false);
				obj.getShapeByPointer().setChanged(true);
			obj.setSSRC(true);
			}
		}
		IShapeMediator ims = sheet.getSpreadsheetView().getAppContext().getMediator().getView().getMediator();
		if (ims != null){
			ShapeAnchorHandler.refreshObjects(ims, allShapes);
		}
		IBaseShape bShape;
		for(int i=0; i<allShapes.length; i++){
			bShape = allShapes[i].getShapeByPointer();
			if (bShape instanceof ConnectorShape2) {
				ShapeAnchorHandler.updateConnectorShape(bShape);
			} else if (allShapes[i].isGroup()) {
				ISolidObject[] subShapes = ((GroupShape2)allShapes[i]).getObjects();
				// Connectors inside a group are updated from the last member to the first.
				for (int j = subShapes.length - 1; j >= 0; j--) {
					bShape = subShapes[j].getShapeByPointer();
					if (bShape instanceof ConnectorShape2)	{
						ShapeAnchorHandler.updateConnectorShape(bShape);
					}
				}
			}				
		}
		snapshots = map;

		if (sheet.isModified())
			sheet.markDirty(0x80000000L);

	}

}
