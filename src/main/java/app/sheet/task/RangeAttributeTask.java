package app.sheet.task;

import app.textframe.TextFrameUtil;

/**
 * An attribute edit that refreshes the text frame layout over its stored span once the base undo
 * or redo succeeds, on undo only when wholeRange is set and on redo only when it is not. A base
 * failure returns false with no refresh.
 */
public class RangeAttributeTask extends app.text.attrs.edit.BaseEdit {
	private app.doc.model.DocumentModel sheet;
	private long startPosition;
	private long endPosition;
	private boolean wholeRange;
	
	public RangeAttributeTask(app.doc.model.DocumentModel sheet, long start, long end, boolean wholeRange) {
		this.sheet = sheet;
		this.startPosition = start;
		this.endPosition = end;
		this.wholeRange = wholeRange;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if (wholeRange)
			TextFrameUtil.refreshFrameLayout(sheet, startPosition, endPosition, true);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		if (!wholeRange)
			TextFrameUtil.refreshFrameLayout(sheet, startPosition, endPosition, true);
		return true;
	}

	@Override
	public void dispose() {
		sheet = null;
	}

	@Override
	public long getStart() {
		return startPosition;
	}

	@Override
	public void setStart(long start) {
		this.startPosition = start;
	}

	/**
	 * The end position given at construction is returned here as the length, and setLength
	 * overwrites that same field.
	 */
	@Override
	public long getLength() {
		return endPosition;
	}

	@Override
	public void setLength(long len) {
		this.endPosition = len;
	}
}
