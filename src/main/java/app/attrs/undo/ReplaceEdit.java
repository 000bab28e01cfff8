package app.attrs.undo;

import app.attrs.TextDocument;
import app.text.attrs.edit.BaseEdit;

/**
 * Undo record of characters overwritten inside one run: undo writes the old characters back over
 * the new ones, redo writes the new ones again.
 */
public class ReplaceEdit extends BaseEdit {
	private TextDocument doc;
	private String oldText;
	private String newText;

	public ReplaceEdit(TextDocument doc, long offset, long len, String oldText, String newText) {
		this.doc = doc;
		setStart(offset);
		setLength(len);
		this.oldText = oldText;
		this.newText = newText;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		doc.setRecording(false);
		try {
			// An insert over an empty span has no old characters to write back: the new ones go.
			if (oldText.length() == 0) {
				doc.removeText(getStart(), newText.length());
			} else {
				doc.replaceString(getStart(), newText.length(), oldText);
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
			doc.replaceString(getStart(), getLength(), newText);
		} finally {
			doc.setRecording(true);
		}
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		doc = null;
		oldText = null;
		newText = null;
	}
}
