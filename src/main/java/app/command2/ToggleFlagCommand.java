/*
 * Redo raises and undo lowers the document's invalidated flag, which ShapeApplyCommand's redo and
 * undo clear by reapplying the edit.
 */
package app.command2;

import app.imagecache.DocumentModel;
import sheet.edit.Command;

public class ToggleFlagCommand extends Command {
	
	final ShapeApplyCommand owner;
	DocumentModel sheet;
	
	public ToggleFlagCommand(ShapeApplyCommand owner, DocumentModel sheet) {
		this.owner = owner;
		this.sheet = sheet;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()) return false;
		sheet.setInvalidated(true);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) return false;
		sheet.setInvalidated(false);
		return true;
	}

	@Override
	public void release() {
		// Only the document reference is dropped; the final owner stays set.
		sheet = null;
	}
}
