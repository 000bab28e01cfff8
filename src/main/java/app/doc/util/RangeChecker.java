/*
 * Validates document ranges for an editor by combining a probe code with a bounds test. A range
 * check fails when the probe returns 1. Otherwise isWithinBounds requires the start to lie before
 * the area end that the model reports for it.
 */
package app.doc.util;

import app.doc.model.DocumentModel;
import app.api.text.ui.RangeValidator;

public class RangeChecker implements RangeValidator {
	protected TextEditor owner;

	public RangeChecker(TextEditor editor) {
		this.owner = editor;
	}
	
	@Override
	public boolean isValid(long start, long end, final int type) {
		if(this.checkRange(start, end, type) == 1) return false;
        return this.isWithinBounds(this.owner.getDocument(), start, end, type);
	}

	public boolean isWithinBounds(final DocumentModel v, long start, long end, final int type) {
		// For example, a start of 10 with an area end of 10 or less is rejected, while an area end
		// of 11 accepts it.
		final boolean tableStart = start >= v.getAreaEnd(start);
		return !tableStart;
	}

	public boolean isAllowedAll(long[] ranges) {
		if(this.checkRanges(ranges) == 1) return false;
		return this.isAllowedAllIn(this.owner.getDocument(), ranges);
	}
	
	public boolean isAllowedAllIn(final DocumentModel v, final long[] ranges) {
		boolean only = false;
		// The batch passes unless probeAll returns 1.
		only = this.probeAll(v, ranges) == 1;
		return !only;
	}

	@Override
	public int checkRange(long start, long end, final int type) {
		return this.probeCode(this.owner, start, end, type);
	}
	
	public int probeCode(TextEditor editor, long start, long end, int type) {
		int retCode = 0;
		return retCode;
	}

	@Override
	public int checkRanges(long[] ranges) {
		return this.probeAll(this.owner.getDocument(), ranges);
	}

	public int probeAll(DocumentModel v, long[] ranges) {
		return 0;
	}

	@Override
	public int checkTypedRanges(int type, long[] ranges) {
		return 0;
	}
	
	@Override
	public void dispose() {
		owner = null;
	}
}
