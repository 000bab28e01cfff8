/*
 * Wraps one AutoText entry for macro code: the entry's text is read from and written to the owning
 * AutoTextEntries collection, while the AutoTextStore holds the stored entries keyed by that text.
 * Insert puts the text into a Range, getIndex finds its position in the collection's list, and
 * setValue keeps the collection and the store in step.
 */
package vba.word;

import java.util.ArrayList;

import app.doc.base.autotext.AutoTextStore;
import tools.word.model.Host;
import vba.office.OfficeBaseImpl;

/**
 * AutoTextEntry实现类
 */
public class AutoTextEntry extends OfficeBaseImpl {

	// ////////////////////////OBJID
	private static final short clsid = 13;

	// ////////////////////////Members

	private AutoTextEntries autoTextEntries;
	private AutoTextStore mAutoTextEntries;

	/**
	 * Constructor
	 */
	public AutoTextEntry(Application application, Object parent,
			AutoTextEntries theautoTextEntries,
			AutoTextStore mAutoTextEntries) {
		super(application, parent);
		this.autoTextEntries = theautoTextEntries;
		this.mAutoTextEntries = mAutoTextEntries;
	}

	public void delete() {
		writeLog("AutoTextEntry::delete");
		mAutoTextEntries.remove(this.getValue());
	}

	/**
	 * Returns a 1-based position by comparing the current value with each element of the
	 * collection's list; 0 means no element equals it.
	 */
	public int getIndex() {
		writeLog("AutoTextEntry::getIndex");
		ArrayList entrys = autoTextEntries.getAllAutoTextEntry();
		String value = getValue();
		for (int i = 0; i < entrys.size(); i++) {
			if (value.equals(entrys.get(i)))
				return i + 1;
		}
		return 0;
	}

	public Range Insert(Range range, boolean withendTag) {

		writeLog("AutoTextEntry::Insert(" + range + "," + withendTag + ")");

		String text = getValue();
		
		int oldStart = range.getStart();

		Host r = range.getMRange();

		r.clearRange();

		range.insertAfter(text);

		// Reset the range to cover exactly the inserted text: with oldStart 10 and text "abc" the
		// returned range spans 10 to 13.
		range.setStart(oldStart);
		range.setEnd(oldStart + text.length());

		return range;
	}

	public void setName(String name) {
		writeLog("AutoTextEntry::setName(" + name + ")");
	}

	public String getName() {
		writeLog("AutoTextEntry::getName");
		return "";
	}

	public String getStyleName() {
		writeLog("AutoTextEntry::getStyleName");
		return null;
	}

	public void setValue(String text) {
		writeLog("AutoTextEntry::setValue(" + text + ")");
		// Order matters: the collection gets the new text first, delete then removes the store
		// entry matching what getValue now returns, and the new text is added to the store last.
		autoTextEntries.setAutoTextEntryValue(text);
		// delete new entry
		this.delete();

		// add new entry
		mAutoTextEntries.addEntry(text);
	}

	public String getValue() {
		writeLog("AutoTextEntry::getValue");
		return autoTextEntries.getAutoTextEntryValue();
	}
}
