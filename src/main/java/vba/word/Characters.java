/*
 * Exposes the characters of one Range, each returned as a new one-character Range taken from that
 * range's document by start and end position. The count comes from the range's text, while first,
 * last and item compute positions from the range's start and end.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class Characters extends OfficeBaseImpl {
    private static final short clsid = 28;

    private Range range;

    public Characters(Application application, Object parent, Range r) {
	super(application, parent);
	this.range = r;
    }

    /**
     *
     * 功能：获取返回集合中的对象个数。
     *
     * @return
     */
    public int getCount() {
	writeLog("Characters::getCount"); //$NON-NLS-1$
	// Counts the length of the range's text, not end minus start.
	return this.range.getText().length();
    }

    /**
     *
     * 功能：获取其中的第一个字符对象
     *
     * @return
     */
    public Range getFirst() {
	writeLog("Characters::getFirst"); //$NON-NLS-1$
	// Even for an empty range, the result spans start to start+1.
	long pos = this.range.getStart();
	long endPos = pos + 1;
	return this.range.getDocument().getRange(pos, endPos);
    }

    /**
     *
     * 功能： 根据位置获取某一个字符范围
     *
     * @param xIndex
     * @return
     */
    public Range item(Object xIndex) {
	writeLog("Characters::item(" + xIndex + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	long nIndex = 0;
	if (xIndex instanceof Number) {
	    nIndex = ((Number) xIndex).intValue();
	} else {
	    return null;
	}
	// The index is 1-based, and a non-integral Number is truncated by intValue first.
	nIndex = nIndex - 1;

	long outStart = this.range.getStart();
	long outEnd = this.range.getEnd();
	// An empty range is treated as holding one character, so item(1) still returns start..start+1.
	if (outStart == outEnd)
	    outEnd = outStart + 1;

	// Example with start 10 and end 15: item(3) gives 12..13, while item(6) would start at 15 and
	// returns null, as does item(0).
	if (nIndex < 0 || outStart + nIndex >= outEnd)
	    return null;
	long startPos = outStart + nIndex;
	long endPos = startPos + 1;
	return this.range.getDocument().getRange(startPos, endPos);
    }

    /**
     *
     * 功能：获取其中的最后一个字符对象，只读
     *
     * @return
     */
    public Range getLast() {
	writeLog("Characters::getLast"); //$NON-NLS-1$
	long endPos = this.range.getEnd();
	long startPos = endPos - 1;
	// Clamped at 0, so an end of 0 yields the empty range 0..0.
	if (startPos < 0)
	    startPos = 0;
	return this.range.getDocument().getRange(startPos, endPos);
    }
}
