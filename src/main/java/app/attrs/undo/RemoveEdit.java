package app.attrs.undo;

import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.text.attrs.edit.BaseEdit;

/**
 * Undo record of text removed from a text document. It is made before the text goes, so it keeps
 * the removed characters and the attributes of the run at the start; undo inserts them back (run by
 * run with the removed runs' attributes where those are known), redo removes them again.
 */
public class RemoveEdit extends BaseEdit {
	private TextDocument doc;
	private String removed;
	private CellRef attr;
	private TextRun[] removedRuns;

	public RemoveEdit(TextDocument doc, long pos, long amount) {
		this.doc = doc;
		setStart(pos);
		setLength(amount);
		this.removed = doc.getString(pos, amount);
		this.attr = doc.getLeafElement(pos);
	}

	/** The runs the removal took out, taken from the removal's event. */
	public void setRemovedRuns(TextRun[] runs) {
		this.removedRuns = runs;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (removed == null || removed.length() == 0) {
			return true;
		}
		doc.setRecording(false);
		try {
			String[] texts = InsertEdit.textsOf(removedRuns, removed);
			if (texts != null) {
				doc.insertStrings(getStart(), texts, removed, removedRuns);
			} else {
				doc.insertStringWithAttrs(getStart(), removed, attr, null, -2);
			}
		} finally {
			doc.setRecording(true);
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		doc.setRecording(false);
		try {
			doc.removeText(getStart(), getLength());
		} finally {
			doc.setRecording(true);
		}
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		doc = null;
		removed = null;
		attr = null;
		removedRuns = null;
	}
}
