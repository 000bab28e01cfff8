/*
 * Records a change of shape selection. Undo clears the owner's selection and reselects the shapes
 * selected before. Redo clears it and selects the shapes selected after. A null array leaves
 * nothing selected.
 */
package app.barcode;

import sheet.edit.ActionList;
import emo.interfaces.graphics.ISolidObject;

public class SelectionCommand extends ActionList {

	ShapeEditor owner;
	int mode = -1;
	private ISolidObject[] selectedBefore;
	private ISolidObject[] selectedAfter;

	public SelectionCommand(ShapeEditor owner, ISolidObject[] selectedBefore, ISolidObject[] selectedAfter) {

		this.owner = owner;
		this.selectedBefore = selectedBefore;
		this.selectedAfter = selectedAfter;

	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public boolean undo() {
		owner.deSelectAll();
		if (selectedBefore != null) {
			int len = selectedBefore.length;
			for (int i = 0; i < len; i++) {
				selectedBefore[i].setSelected(owner.getView(), true);
			}
			return true;
		}
		return true;
	}

	@Override
	public boolean redo() {
		owner.deSelectAll();
		// Mode 0 selects without forcing; any other mode, including the default -1, forces the
		// selection.
		boolean fForced = (mode != 0);
		if (selectedAfter != null) {
			int len = selectedAfter.length;
			for (int i = 0; i < len; i++) {
				selectedAfter[i].setSelected(owner.getView(), fForced);
			}
			return true;
		}
		return true;
	}

	public void release() {

		selectedBefore = null;
		selectedAfter = null;
	}

}
