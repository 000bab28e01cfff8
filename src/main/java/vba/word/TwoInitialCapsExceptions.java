/*
 * Collection view over list id 1 of an autocorrect ExceptionList, holding words exempt from
 * two-initial-caps correction. add and item record the chosen word in a single shared current-name
 * field, then return a new TwoInitialCapsException that reads that field back. The entry objects
 * therefore depend on the collection's most recent selection. Lookups work on snapshots rebuilt
 * from the ExceptionList on each call.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;
import vba.office.OfficeBaseImpl;

public class TwoInitialCapsExceptions extends OfficeBaseImpl {
	private static final short clsid = 240;

	private ExceptionList mExceptions = null;
	private String twoInitialCapsExceptionName = null;

	public TwoInitialCapsExceptions(Application app, Object parent, ExceptionList mExceptions) {
		super(app, parent);

		this.mExceptions = mExceptions;
	}

	public int getCount() {
		writeLog("TwoInitialCapsExceptions::getCount");
		// list 1 holds the two-initial-caps exceptions
		return mExceptions.getCount(1);
	}

	/**
	 * The word is added to the list before the current name is set, so the returned entry's
	 * getName reports the new word.
	 */
	public TwoInitialCapsException add(String str) {
		writeLog("TwoInitialCapsExceptions::add(" + str + ")");
		mExceptions.add(1, str);
		setTwoInitialCapsExceptionName(str);
		return new TwoInitialCapsException((Application) getApplication(), getParent(), this, mExceptions);
	}

	/**
	 * Numbers are one-based and checked against getCount; 0 or a value above the count returns
	 * null. Strings must match exactly, case included. Null and other types return null.
	 */
	public TwoInitialCapsException item(Object obj) {
		writeLog("TwoInitialCapsExceptions::item(" + obj + ")");
		if (obj == null)
			return null;

		if (obj instanceof Number) {
			int idx = ((Number) obj).intValue();
			if (idx > 0 && idx <= getCount()) {
				setTwoInitialCapsExceptionName((String) getAllTwoInitialCapsExceptions().get(idx - 1));

				return new TwoInitialCapsException((Application) getApplication(), getParent(), this, mExceptions);
			}

		} else if (obj instanceof String) {

			ArrayList all = getAllTwoInitialCapsExceptions();
			for (int i = 0; i < all.size(); i++) {
				String e = (String) all.get(i);
				if (e.equals(obj)) {
					setTwoInitialCapsExceptionName(e);
					return new TwoInitialCapsException((Application) getApplication(), getParent(), this, mExceptions);
				}
			}

		}

		return null;
	}

	private void setTwoInitialCapsExceptionName(String name) {
		twoInitialCapsExceptionName = name;
	}

	public String getTwoInitialCapsExceptionName() {
		writeLog("TwoInitialCapsExceptions::getTwoInitialCapsExceptionName");
		return twoInitialCapsExceptionName;
	}

	/**
	 * Copies entries 0 to getCount()-1 into a new list. getCount is re-read on every pass, so each
	 * call reflects the ExceptionList as it is now.
	 */
	public ArrayList getAllTwoInitialCapsExceptions() {
		writeLog("TwoInitialCapsExceptions::getAllTwoInitialCapsExceptions");
		ArrayList first = new ArrayList();
		for (int i = 0; i < getCount(); i++) {
			first.add(mExceptions.get(1, i));
		}

		return first;
	}
}
