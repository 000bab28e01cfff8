package app.text.attrs.edit;

import sheet.edit.ActionList;

/**
 * An undoable edit of a span of the document: the action list's undo and redo state, with the span
 * given by its start offset and length.
 */
public abstract class BaseEdit extends ActionList {

	/** The offset where the edited span starts. */
	public long getStart() {
		return offset;
	}

	public void setStart(long start) {
		offset = start;
	}
}
