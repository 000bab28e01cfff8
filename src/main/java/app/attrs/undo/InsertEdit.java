package app.attrs.undo;

import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.text.attrs.edit.BaseEdit;

/**
 * Undo record of text inserted into a text document: undo removes the inserted characters again,
 * redo inserts them once more, run by run with the attributes the inserted runs had where those
 * runs are known, else as one string with the attributes of the first insert.
 */
public class InsertEdit extends BaseEdit {
	private TextDocument doc;
	private String text;
	private CellRef attr;
	private int operation;
	private TextRun[] insertedRuns;

	private InsertEdit(TextDocument doc, long pos, String text, CellRef attr, int operation) {
		this.doc = doc;
		this.text = text;
		this.attr = attr;
		this.operation = operation;
		setStart(pos);
		setLength(text.length());
	}

	/**
	 * The record of inserting text at pos; attr is the attributes it is inserted with and
	 * operation the break handling of the insert (-2 for plain text).
	 */
	public static InsertEdit create(TextDocument doc, long pos, String text, CellRef attr, int operation) {
		return new InsertEdit(doc, pos, text, attr, operation);
	}

	/** The runs the insert made, taken from the insert's event once the text stands. */
	public void setInsertedRuns(TextRun[] runs) {
		this.insertedRuns = runs;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		doc.setRecording(false);
		try {
			doc.removeText(getStart(), text.length());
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
			// A line break inserted with a break handling of its own is inserted with it again.
			String[] texts = operation == -2 ? textsOf(insertedRuns, text) : null;
			if (texts != null) {
				doc.insertStrings(getStart(), texts, text, insertedRuns);
			} else {
				// Inserted without attributes of its own (insertStrings): the text takes those of
				// the run at the insert point.
				CellRef with = attr != null ? attr : doc.getLeafElement(getStart());
				doc.insertStringWithAttrs(getStart(), text, with, null, operation);
			}
		} finally {
			doc.setRecording(true);
		}
		return true;
	}

	/**
	 * The texts of the runs, one a run, where together they make up text exactly; else null (the
	 * runs are unknown or are not plain runs of that text).
	 */
	static String[] textsOf(TextRun[] runs, String text) {
		if (runs == null || runs.length == 0) {
			return null;
		}
		String[] texts = new String[runs.length];
		StringBuilder all = new StringBuilder(text.length());
		for (int i = 0; i < runs.length; i++) {
			texts[i] = runs[i] == null ? null : runs[i].getText();
			if (texts[i] == null) {
				return null;
			}
			all.append(texts[i]);
		}
		return text.contentEquals(all) ? texts : null;
	}

	@Override
	public void dispose() {
		super.dispose();
		doc = null;
		text = null;
		attr = null;
		insertedRuns = null;
	}
}
