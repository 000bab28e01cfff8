package app.command2;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

/**
 * Undoable change of an object's hyperlink. The link is kept by its index in the document's link
 * table: undo puts back the index the object had before, redo the one it was given; a negative
 * index means the object has no link.
 */
public final class HyperlinkUndoEdit extends Command {
	private ISolidObject object;
	private final int oldPointer;
	private final int newPointer;

	public HyperlinkUndoEdit(ISolidObject object, int oldPointer, int newPointer) {
		this.object = object;
		this.oldPointer = oldPointer;
		this.newPointer = newPointer;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		applyPointer(oldPointer);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		applyPointer(newPointer);
		return true;
	}

	private void applyPointer(int pointer) {
		if (pointer < 0) {
			object.setHyperLinkByPointer(null);
		} else {
			object.setHyperLinkPointer(pointer);
		}
	}

	@Override
	public void die() {
		super.die();
		object = null;
	}
}
