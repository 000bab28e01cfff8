/*
 * Undo step for an OLE shape edit: once the base command's undo or redo succeeds, an object of
 * type 17 reloads a saved edit state.
 */
package emo.file.ole;

import emo.interfaces.graphics.ISolidObject;

import sheet.edit.Command;

public class OleUndoAction extends Command {
	private ISolidObject oleShape;
	private int undoIndex;
	public OleUndoAction(ISolidObject oleShape, int undoIndex) {
		this.oleShape = oleShape;
		this.undoIndex = undoIndex;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		// OLE对象类型
		if (oleShape.getObjectType() == 17) {
			OleObject object = (OleObject) oleShape.getDataByPointer();
			if (object != null) {
				object.opOleObject(2);
				object.undoEdit(undoIndex);
			}
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		if (oleShape.getObjectType() == 17) {
			OleObject object = (OleObject) oleShape.getDataByPointer();
			if (object != null) {
				object.opOleObject(2);
				// Redo reloads the state one past the index that undo restores.
				object.undoEdit(undoIndex + 1);
			}
		}
		return true;
	}
}
