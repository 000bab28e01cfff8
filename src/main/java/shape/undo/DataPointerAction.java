/*
 * An undoable step that changes which data a shape points to. The data mode and the pointer are
 * read when it is built, and the pointer in place at the first undo becomes the redo target.
 * reverseOrder picks which way undo goes: it either restores the old pointer and adds the shape to
 * the data's controller, or removes the shape and detaches its data.
 */
package shape.undo;

import emo.interfaces.graphics.ISolidObject;

import app.jalsalio.JalsaLioData;
import sheet.edit.Command;

public final class DataPointerAction extends Command {
	private static final long serialVersionUID = 4537117282885906500L;
	private ISolidObject shape;

	/**
	 * Captured at construction, which must happen before the pointer changes.
	 */
	private int originalPointer = -1;
	/**
	 * Filled in on undo from the live shape, so redo restores whatever the pointer was then.
	 */
	private int newPointer = -1;
	private boolean reverseOrder;
	/**
	 * Read once at construction; later changes to the data mode do not affect this action.
	 */
	private boolean usesDataSheet;

	public DataPointerAction(ISolidObject shape, boolean reverseOrder) {
		this.shape = shape;
		originalPointer = shape.getDataPointer();
		this.reverseOrder = reverseOrder;
		this.usesDataSheet = shape.getCellObjectSheet().getBinder().getOptions().dataMode == 1;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;

		newPointer = shape.getDataPointer();
		if (reverseOrder) {
			shape.setDataPointer(originalPointer);
			if (usesDataSheet) {
				JalsaLioData idata = (JalsaLioData) shape.getDataByPointer();
				if (idata != null) {
					idata.getEditor().getComponent().getController().addShape(shape);
				}
			}
		} else {
			if (usesDataSheet)
				((JalsaLioData) shape.getDataByPointer()).getEditor().getComponent().getController().removeShape(shape);
			shape.setDataByPointer(null);
		}

		return true;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;

		if (!reverseOrder) {
			shape.setDataPointer(newPointer);
			if (usesDataSheet)
				((JalsaLioData) shape.getDataByPointer()).getEditor().getComponent().getController().addShape(shape);
		} else {
			// The shape is taken off the controller of its current data before the pointer moves
			// away.
			if (usesDataSheet) {
				JalsaLioData idata = (JalsaLioData) shape.getDataByPointer();
				if (idata != null) {
					idata.getEditor().getComponent().getController().removeShape(shape);
				}
			}
			shape.setDataPointer(newPointer);
		}

		return true;
	}
	
	@Override
	public void die() {
		super.die();
		shape = null;
	}

}
