/*
 * Represents one page number field in a section as a text range, passing copy, cut, delete and
 * select on to that range and keeping the alignment only in this object.
 */
package vba.word;

import engine.wp.model.DocSection;
import engine.wp.model.DocTextRange;

import vba.office.OfficeBaseImpl;

public class PageNumber extends OfficeBaseImpl {
	private DocSection mSection;
	private DocTextRange mTextRange;
	private int alignment;
	private final static short clsid = 153;

	public PageNumber(Application _app, Object _parent, DocSection sec, DocTextRange tr, int align) {
		super(_app, _parent);
		mSection = sec;
		mTextRange = tr;
		alignment = align;
	}

	public int getAlignment() {
		writeLog( "PageNumber::getAlignment"); //$NON-NLS-1$
		// Once delete has cleared the range, this and the range operations throw
		// NullPointerException.
		if (mTextRange == null)
			throw new NullPointerException();
		return alignment;
	}

	public void setAlignment(int v) {
		writeLog( "PageNumber::setAlignment(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only this field changes; the field in the document is left as it is.
		alignment = v;
	}

	public int getIndex() {
		writeLog( "PageNumber::getIndex"); //$NON-NLS-1$
		// Zero-based position from Vector.indexOf, or -1 when the range is not in the section's
		// list, as after delete.
		return mSection.getPageNumberRanges().indexOf(mTextRange);
	}

	public void copy() {
		writeLog( "PageNumber::copy"); //$NON-NLS-1$
		if (mTextRange == null)
			throw new NullPointerException();
		mTextRange.copy();
	}

	public void cut() {
		writeLog( "PageNumber::cut"); //$NON-NLS-1$
		if (mTextRange == null)
			throw new NullPointerException();
		mTextRange.cut();
	}

	public void delete() {
		writeLog( "PageNumber::delete"); //$NON-NLS-1$
		if (mTextRange == null)
			throw new NullPointerException();
		mTextRange.delete();
		// Clearing the range marks this object as deleted, so later calls throw instead of acting
		// on a removed range.
		mTextRange = null;
		alignment = 0;
	}

	public void select() {
		writeLog( "PageNumber::select"); //$NON-NLS-1$
		if (mTextRange == null)
			throw new NullPointerException();
		mTextRange.select();
	}

}
