/*
 * Presents one exception list from the store to macros as a collection that can count entries, add
 * them, and look them up by one-based number or by exact text. Every store call passes 2 as its
 * first argument. add and item record the chosen text in the shared name field before returning a
 * new element, and each element reads that field back through getName, so all elements report the
 * most recently chosen entry.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;

import vba.office.OfficeBaseImpl;

public class OtherCorrectionsExceptions extends OfficeBaseImpl {

	private static final short clsid = 150;
	private ExceptionList mExceptions;
	private String name;

	public OtherCorrectionsExceptions(final Application application, final Object parent, final ExceptionList mExceptions) {
		super(application, parent);
		this.mExceptions = mExceptions;

	}

	public int getCount() {
		writeLog("OtherCorrectionsExceptions::getCount");
		return mExceptions.getCount(2);
	}

	public OtherCorrectionsException add(final String value) {
		writeLog("OtherCorrectionsExceptions::add(" + value + ")");
		mExceptions.add(2, value);
		this.name = value;
		OtherCorrectionsException oce = new OtherCorrectionsException((Application) getApplication(), getParent(), this, mExceptions);
		return oce;
	}

	public OtherCorrectionsException item(final Object index) {
		writeLog("OtherCorrectionsExceptions::item(" + index + ")");
		if (index == null) {
			return null;
		} else if (index instanceof Integer) {
			if ((Integer) index > 0 && (Integer) index <= getCount()) {
				// Integer indexes are one-based: with three entries, item(3) reads list position
				// 2. Zero, negative or out-of-range numbers, and index types other than Integer
				// and String, return null.
				name = (String) getArrayList().get((Integer) index - 1);
				OtherCorrectionsException oce = new OtherCorrectionsException((Application) getApplication(), getParent(), this, mExceptions);
				return oce;
			}
		} else if (index instanceof String) {
			ArrayList s = getArrayList();
			for (int i = 0; i < s.size(); i++) {
				String ss = (String) s.get(i);
				// Matching uses String.equals, so it is exact and case-sensitive, and the first
				// equal entry wins.
				if (((String) index).equals(ss)) {
					name = ss;
					OtherCorrectionsException oce = new OtherCorrectionsException((Application) getApplication(), getParent(), this, mExceptions);
					return oce;
				}
			}
			return null;
		}
		return null;
	}

	public String getName() {
		writeLog("OtherCorrectionsExceptions::getName");
		return name;
	}

	public ArrayList getArrayList() {
		writeLog("OtherCorrectionsExceptions::getArrayList");
		ArrayList a = new ArrayList();
		// Builds a fresh list on each call and asks the store for its count on every iteration;
		// changing the returned list does not change the store.
		for (int i = 0; i < getCount(); i++) {
			a.add(mExceptions.get(2, i));
		}
		return a;
	}
}
