/*
 * Groups the footnotes or endnotes of a range behind one marker object that the constructor picks
 * by type. Counting, lookup, placement and numbering are forwarded to that marker, and conversion
 * goes to the document's note settings. Type 0 takes its marker from getNotes(0) and builds
 * Endnote items; any other type uses getNotes(1) and builds Footnote items. The marker is fetched
 * only once, in the constructor, so the range passed in must already hold its model range at that
 * point.
 */
package vba.word;

import tools.word.model.DocumentBody;
import tools.word.model.Marker;
import tools.word.model.NoteRecord;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Notes extends OfficeBaseImpl {

	private static final short clsid = 145;

	protected int type;
	protected Range range;
	private Marker notes;

	protected Notes(final Object application, final Object parent, final Range range, final int type) {
		super(application, parent);
		this.range = range;
		this.type = type;

		if (this.type == 0) {
			notes = this.range.getMRange().getNotes(0);
		} else {
			notes = this.range.getMRange().getNotes(1);
		}
	}

	protected Marker getNotes() {
		return notes;
	}

	protected Note add(final Range r, String refmark, final String text) {
		// The new Note gets this collection's parent as its parent, not the range r.
		NoteRecord nr = notes.addNote(r.getMRange(), refmark, text);
		Note n = new Note(getApplication(), getParent(), nr);
		return n;
	}

	protected Range getContinuationNotice() {
		return null;
	}

	protected Range getContinuationSeparator() {
		return null;
	}

	protected void convert() {
		DocumentBody mDocument =
				range.getDocument().getMDocument();
		if (type == 0) {
			// type 0: endnotes, otherwise footnotes
			mDocument.getNoteSettings().convertNotes(1);
		} else {
			mDocument.getNoteSettings().convertNotes(0);
		}
	}

	protected int getCount() {
		return notes.count();
	}

	protected Note item(final int index) {
		int c = 0;
		if (type == 0) {
			c = notes.count();
		} else {
			c = notes.count();
		}
		// Index is one-based: with three notes, item(3) reads marker entry 2, while 0, negative
		// values and anything above the count return null.
		if (index >= 1 && index <= c) {
			int i = index - 1;
			if (type == 0) {
				return new Endnote((Application) getApplication(), getParent(), notes.get(i));
			} else {
				return new Footnote((Application) getApplication(), getParent(), notes.get(i));
			}
		} else {
			MacroRunException mre = new MacroRunException("参数越界: " + index);
			return null;
		}
	}

	protected int getLocation() {
		return notes.getLocation();
	}

	protected void setLocation(final int location) {
		notes.setLocation(location);
	}

	protected int getNumberingRule() {
		int rules = notes.getNumberingRule();
		int result = 0;
		// Marker values 0, 1 and 2 pass through unchanged; any other value is reported as 0.
		switch (rules) {
			case 0:
				result = 0;
				break;
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
		}
		return result;
	}

	protected void setNumberingRule(final int rule) {
		int rules = 0;
		// Unlike the getter, this rejects any rule outside 0 to 2 by throwing MacroRunException
		// before anything is written to the marker.
		switch (rule) {
			case 0:
				rules = 0;
				break;
			case 1:
				rules = 1;
				break;
			case 2:
				rules = 2;
				break;
			default:
				throw new MacroRunException("参数越界: " + rule);
		}
		notes.setNumberingRule(rules);
	}

	protected int getNumberStyle() {
		return notes.getNumberStyle();
	}

	protected void setNumberStyle(final int numstyle) {
		notes.setNumberStyle(numstyle);
	}

	protected void resetContinuationNotice() {
	}

	protected void resetContinuationSeparator() {
	}

	protected void resetSeparator() {
	}

	protected Range getSeparator() {
		return null;
	}

	protected int getStartingNumber() {
		return notes.getStartingNumber();
	}

	protected void setStartingNumber(final int startingNo) {
		// Accepts 1 to 16383 inclusive; 0 or 16384 throws MacroRunException and leaves the
		// starting number as it was.
		if (startingNo >= 1 && startingNo <= 16383) {
			notes.setStartingNumber(startingNo);
		} else {
			throw new MacroRunException("参数越界: " + startingNo);
		}
	}

	protected void swapWithEndnotesAndFootnotes() {
		// Passes the same argument as convert: 1 when type is 0, otherwise 0.
		range.getDocument().getMDocument().getNoteSettings().convertNotes(type == 0 ? 1 : 0);
	}
}
