/*
 * Undoable edit that registers the stored DropEvent with the SheetContext through
 * addShapeListener. It does so on both undo and redo, once the base Command accepts the call; die
 * drops both references.
 */
package app.command2;

import app.view.layout.SheetContext;
import app.view.layout.event.DropEvent;
import sheet.edit.Command;

public final class ShapeStateAction extends Command {
	
	private SheetContext view;
	private DropEvent layer;

	public ShapeStateAction(SheetContext view, DropEvent layer) {
		this.view = view;
		this.layer = layer;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		view.addShapeListener(layer);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		view.addShapeListener(layer);
		return true;
	}
	
	@Override
	public void die(){
		super.die();
		view=null;
		layer=null;
	}
}
