package app.attrs.undo;

import app.attrs.CellCursor;
import app.attrs.ChangeEvent2;
import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.text.attrs.edit.BaseEdit;

/**
 * Undo record of a change of the character attributes of a span: either attributes merged into
 * each run (forAttributes) or a character style set on each run (forStyle). It is made before the
 * runs change and keeps each run's old attribute index; undo puts the old indices back (keeping the
 * new ones), redo puts the new ones back.
 */
public class AttributeEdit extends BaseEdit {
	private TextDocument doc;
	/** The attribute index of each run of the span before the change, in document order. */
	private int[] oldIndices;
	/** The attribute index of each run after the change, read when it is undone. */
	private int[] newIndices;
	/** Whether this is the style form; style is then the character style it sets. */
	private boolean styleForm;
	private int style;
	/** The ids handed with the style change (setStyleRangeArray), or null. */
	private int[] ids;

	private AttributeEdit(TextDocument doc, long pos, long len) {
		this.doc = doc;
		setStart(pos);
		setLength(len);
		this.oldIndices = readIndices();
	}

	/** The record of merging attr into the runs of pos..pos + len. */
	public static AttributeEdit forAttributes(TextDocument doc, long pos, long len, CellRef attr) {
		return new AttributeEdit(doc, pos, len);
	}

	/** The record of setting the character style style on the runs of pos..pos + len. */
	public static AttributeEdit forStyle(TextDocument doc, long pos, long len, int style) {
		AttributeEdit edit = new AttributeEdit(doc, pos, len);
		edit.styleForm = true;
		edit.style = style;
		return edit;
	}

	/** The ids that go with a style change; a redo hands them on again. */
	public void setIds(int[] ids) {
		this.ids = ids;
	}

	/** The attribute index of each run of the span, in document order. */
	private int[] readIndices() {
		long end = getStart() + getLength();
		int[] indices = new int[8];
		int count = 0;
		CellCursor cursor = doc.obtainCursor(getStart());
		CellCursor last = cursor;
		while ((cursor != null) && (cursor.getStartOffset() < end)) {
			if (count == indices.length) {
				int[] grown = new int[count * 2];
				System.arraycopy(indices, 0, grown, 0, count);
				indices = grown;
			}
			indices[count++] = cursor.getLeaf().getAttrIndex();
			cursor = cursor.next();
			if (cursor != null) {
				last = cursor;
			}
		}
		CellCursor.release(last);
		int[] result = new int[count];
		System.arraycopy(indices, 0, result, 0, count);
		return result;
	}

	/** Sets the runs of the span to the given indices, in document order, and tells the listeners. */
	private void writeIndices(int[] indices) {
		long end = getStart() + getLength();
		try {
			doc.beginWrite();
			doc.getEditor().setSuspended(false);
			ChangeEvent2 e = new ChangeEvent2(doc, getStart(), getLength(), 4, 65536);
			CellCursor cursor = doc.obtainCursor(getStart());
			CellCursor last = cursor;
			int i = 0;
			while ((cursor != null) && (cursor.getStartOffset() < end) && (i < indices.length)) {
				TextRun node = cursor.getLeaf();
				node.setPosition(indices[i++], doc);
				cursor = cursor.next();
				if (cursor != null) {
					last = cursor;
				}
			}
			CellCursor.release(last);
			e.finish();
			doc.fireChangedUpdate(e);
			doc.getEditor().setSuspended(true);
			doc.getEditor().clearCache();
		} finally {
			doc.endWrite();
		}
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (!styleForm) {
			newIndices = readIndices();
		}
		writeIndices(oldIndices);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (styleForm) {
			// The runs hold their old indices again, so setting the style once more gives the
			// same result as the first time.
			doc.setRecording(false);
			try {
				doc.setStyleRangeArray(getStart(), getLength(), style, ids);
			} finally {
				doc.setRecording(true);
			}
		} else {
			// The merged attributes may have been let go after the change: the indices the runs
			// had after it are put back instead.
			writeIndices(newIndices);
		}
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		doc = null;
		oldIndices = null;
		newIndices = null;
		ids = null;
	}
}
