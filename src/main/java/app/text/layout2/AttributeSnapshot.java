/*
 * Undoable edit that, on redo, finds the runs between start and end and clears the group 33 slot
 * each run's attribute table points to, recording the cleared slots and their old values. Undo
 * writes those values back, and each redo rebuilds the recorded arrays.
 */
package app.text.layout2;

import emo.doors.DoorData;

import app.attrs.Searcher;
import sheet.edit.ActionList;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import text.lookup.ShortPairTable;

import java.util.ArrayList;

class AttributeSnapshot extends ActionList {
	private Object[] values;

	private int[] indices;

	private long start;

	private long end;

	private DocumentModel document;

	final RunLayoutBuilder owner;

	public AttributeSnapshot(RunLayoutBuilder owner, DocumentModel document, long start, long end) {
		super();
		this.owner = owner;
		this.document = document;
		this.start = start;
		this.end = end;
	}

	// Clears the attribute of each run in the range, remembering the old values for undo.
	@Override
	public boolean redo() {
		DoorData doors = document.getDocument();
		int attrsGroup = 33;
		TextRun[] runs = Searcher.getRuns(document, start, end);
		if (runs == null) {
			return true;
		}

		int count = runs.length;
		ArrayList<Object> list = new ArrayList<Object>();
		int[] tempIndices = new int[count];
		int index = 0;
		for (int i = 0; i < count; i++) {
			TextRun attrRun = runs[i];
			short[] attr = attrRun.getAttrs();
			if (attr == null) {
				continue;
			}
			// Looks up key 32733 in the run's attribute pairs; a negative result, including
			// Integer.MIN_VALUE, means the run has no such entry and is skipped.
			int pos = ShortPairTable.lookup(attr, 32733);
			if (pos == Integer.MIN_VALUE || pos < 0) {
				continue;
			}
			list.add(doors.getValue(attrsGroup, pos));
			tempIndices[index++] = pos;
			doors.setValue(attrsGroup, pos, null);
		}

		// Trims to the runs actually cleared, so 4 runs of which 1 has no attributes give indices
		// of length 3.
		this.indices = new int[index];
		System.arraycopy(tempIndices, 0, this.indices, 0, index);

		this.values = list.toArray(new Object[index]);
		return true;
	}

	@Override
	public boolean undo() {
		DoorData doors = document.getDocument();
		int attrsGroup = 33;
		// indices is still null when redo found no runs or has not run, so undo then does nothing.
		for (int i = 0; indices != null && i < indices.length; i++) {
			doors.setValue(attrsGroup, indices[i], values[i]);
		}
		return true;
	}

	@Override
	public void die() {
		values = null;
		indices = null;
	}
}
