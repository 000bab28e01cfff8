/*
 * Undoes and redoes the native shape behind an OLE object. Undo creates and attaches a shape, and
 * redo passes the handle to EClient.setStatus with 64 and then sets the handle to 0.
 */
package app.barcode;

import sheet.edit.ActionList;
import app.shape.ole.OleObject2;
import emo.enative.EClient;
import emo.interfaces.graphics.ISolidObject;

public class ShapeDataCommand extends ActionList {
	ShapeEditor owner;
	ISolidObject shape;

	public ShapeDataCommand(ShapeEditor owner, ISolidObject ole) {
		this.owner = owner;
		this.shape = ole;
	}

	@Override
	public boolean undo() {
		OleObject2 ole = (OleObject2) shape.getDataByPointer();
		// Creation and attaching happen only when ensureShape(false) yields 0; a non-zero handle
		// is left as it is.
		if (ole != null && ole.ensureShape(false) == 0L) {
			ole.ensureShape(true);
			((OleObjectEditor) owner.getView()).attachOleShape(ole);
		}
		return true;
	}

	@Override
	public boolean redo() {
		OleObject2 ole = (OleObject2) shape.getDataByPointer();
		if (ole != null) {
			EClient.setStatus(ole.ensureShape(false), 64);
			ole.setShapeHandle(0L);
		}
		return true;
	}

	public void release() {

		shape = null;
		owner = null;
	}

}
