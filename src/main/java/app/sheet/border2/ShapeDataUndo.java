/*
 * Swaps the int array stored under keys 201 and 43 of a sheet's door data, where the sheet comes
 * from the shape model's call 0. Each swap saves a copy of the current array and stores the kept
 * one, which may be null. It then refreshes auto-load and issues model call 12, so undo and redo
 * share one method.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.chart.interaction.SheetShapeModel;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.SheetModel2;

public class ShapeDataUndo extends Command {

    private ShapeModel model;
    private int[] savedData;

	public ShapeDataUndo(ShapeModel model) {
		this.model = model;
		DoorData doors = ((SheetModel2)model.call(0, null)).getDoors();
	    Object data = doors.getValue(201, 43);
	    if(data != null){
	    	savedData = (int[])SheetUtils.deepCopy(data);
	    }
	}

	@Override
	public boolean redo() {
		if(!super.redo()){
			return false;
		}
		swapData();
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo()){
			return false;
		}
		swapData();
		return true;
	}

	@Override
	public void release() {
		savedData = null;
		model = null;
	}

	private void swapData() {
		int[] oldSavedData = null;
		// After release, or when the model no longer returns a sheet, the swap does nothing and
		// the kept array is unchanged.
		if (model == null || model.call(0, null) == null) {
			return;
		}
		DoorData doors = ((SheetModel2)model.call(0, null)).getDoors();
	    Object data = doors.getValue(201, 43);
	    if(data != null){
	    	oldSavedData = (int[])SheetUtils.deepCopy(data);
	    }
	    doors.putObject(201, 43, savedData);
	    ((SheetShapeModel)model).updateAutoLoad(true, true);
		model.call(12, null);
		savedData = oldSavedData;
	}
}
