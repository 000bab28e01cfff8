package app.command2;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

/**
 * Undoable change of an object's actions: the click action and the mouse-over action, each kept
 * by its pointer. Undo puts back the pointers the object had before, redo the ones it was given;
 * -1 means the object has no such action.
 */
public final class ActionUndoEdit extends Command {
	private ISolidObject object;
	private final int oldClickPointer;
	private final int oldMovePointer;
	private final int newClickPointer;
	private final int newMovePointer;

	public ActionUndoEdit(ISolidObject object, int oldClickPointer, int oldMovePointer,
			int newClickPointer, int newMovePointer) {
		this.object = object;
		this.oldClickPointer = oldClickPointer;
		this.oldMovePointer = oldMovePointer;
		this.newClickPointer = newClickPointer;
		this.newMovePointer = newMovePointer;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		object.setActionClickPointer(oldClickPointer);
		object.setActionMovePointer(oldMovePointer);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		object.setActionClickPointer(newClickPointer);
		object.setActionMovePointer(newMovePointer);
		return true;
	}

	@Override
	public void die() {
		super.die();
		object = null;
	}
}
