/*
 * Wraps one note record for macros and gives access to its body range, its reference range, a
 * one-based index and deletion through the document's find engine. getRange builds a Range over
 * the record's body host with this note as parent, while getReference uses the note's own parent.
 * delete first works out the owning document from the parent object.
 */
package vba.word;

import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import tools.word.model.Host;
import tools.word.model.NoteRecord;

import vba.office.OfficeBaseImpl;

public class Note extends OfficeBaseImpl {

	private static final short clsid = 144;

	private NoteRecord note;
	public Note(final Object application, final Object parent, final NoteRecord nr) {
		super(application, parent);
		this.note = nr;
	}

	protected NoteRecord getMNote() {
		return note;
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("Note::delete");
		// Only a Selection, Range or Document parent yields a document; any other parent leaves
		// doc null, and the method returns without changing anything.
		Object followObject = getParent();
		Range r = null;
		Document doc = null;
		if (followObject instanceof Selection) {
			Selection selection = (Selection) followObject;
			doc = selection.getDocument();
		} else if (followObject instanceof Range) {
			Range range = (Range) followObject;
			doc = range.getDocument();
		} else if (followObject instanceof Document) {
			doc = (Document) followObject;
		}
		if (doc != null) {
			// The search runs over the document's current selection range, not over this note's
			// own range.
			r = doc.getSelection().getRange();
		}
		if (r != null) {
			r.select();
			TextEditor ts = r.getDocument().getMDocument().getEditor();
			// Pushes the same start and end into the text editor and keeps the caret direction it
			// already had, so the editor selection matches the Range before the find runs.
			SelectionUtil.selectRange(ts, r.getStart(), r.getEnd(), ts.getCaret().isBack());
			Find find = r.getFind();
			String findText = "^e";
			// In Word's find syntax ^e is the endnote mark code and ^f the footnote mark code;
			// only a Footnote switches to ^f, and any other Note searches for ^e.
			if (this instanceof Footnote) {
				findText = "^f";
			}
			find.execute(findText, "");
			r.select();
		}
	}

	public Range getRange() {
		return (Range) invoke(this, "getRangeImpl", null, null);
	}

	public Range getRangeImpl() {
		writeLog("Note::getRange");
		Host h = note.getRangeHost();
		Range mRange = new Range(getApplication(), this, h);
		return mRange;
	}

	public int getIndex() {
		return (int) invoke(this, "getIndexImpl", null, null);
	}

	public int getIndexImpl() {
		writeLog("Note::getIndex");
		// The record index is zero-based, so adding one gives the one-based macro index: record
		// index 0 reports 1.
		return note.getIndex() + 1;
	}

	public Range getReference() {
		return (Range) invoke(this, "getReferenceImpl", null, null);
	}

	public Range getReferenceImpl() {
		writeLog("Note::getReference");
		Host h = note.getReferenceHost();
		// A record with no reference host gives null instead of a Range.
		if (h != null) {
			Range mRange = new Range(getApplication(), getParent(), h);
			return mRange;
		} else {
			return null;
		}
	}
}
