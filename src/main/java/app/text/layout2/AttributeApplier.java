/*
 * Undoable edit that, on redo, writes each stored value into its paired slot of attribute group 33
 * in the target data, and on undo sets those same slots back to null.
 */
package app.text.layout2;

import emo.doors.DoorData;

import sheet.edit.ActionList;

class AttributeApplier extends ActionList {
	private Object[] values;

	private int[] indices;

	private DoorData target;

	final RunLayoutBuilder owner;

	public AttributeApplier(RunLayoutBuilder owner, DoorData target, Object[] values, int[] indices) {
		super();
		this.owner = owner;
		this.target = target;
		this.indices = indices;
		this.values = values;
	}

	@Override
	public boolean redo() {
		int attrsGroup = 33;
		// values and indices are parallel arrays: values[i] is written to slot indices[i].
		for (int i = 0; i < indices.length; i++) {
			target.setValue(attrsGroup, indices[i], values[i]);
		}
		return true;
	}

	@Override
	public boolean undo() {
		int attrsGroup = 33;
		for (int i = 0; i < indices.length; i++) {
			target.setValue(attrsGroup, indices[i], null);
		}
		return true;
	}

	@Override
	public void die() {
		values = null;
		indices = null;
	}
}
