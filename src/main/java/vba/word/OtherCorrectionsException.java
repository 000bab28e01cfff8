/*
 * Represents one entry of an exception list for macros. It reads its name from the owning
 * collection and finds its position by searching that collection's list. getIndex returns the
 * one-based position, or 0 when the name is absent, and delete passes the name to the store's
 * remove call with the same 2 argument the collection uses.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;

import vba.office.OfficeBaseImpl;

public class OtherCorrectionsException extends OfficeBaseImpl {

	private static final short clsid = 149;
	private OtherCorrectionsExceptions otherCorrectionsExceptions;
	private ExceptionList mExceptions;
	public OtherCorrectionsException(final Application application, final Object parent, final OtherCorrectionsExceptions otherCorrectionsExceptions, final ExceptionList mExceptions) {
		super(application, parent);
		this.otherCorrectionsExceptions = otherCorrectionsExceptions;
		this.mExceptions = mExceptions;
	}

	public int getIndex() {
		writeLog("OtherCorrectionsException::getIndex");
		ArrayList alist = otherCorrectionsExceptions.getArrayList();
		int index = 0;
		boolean flag = false;
		for (int i = 0; i < alist.size(); i++) {
			// Example: with the list [a, b] and the name b, the loop stops at i 1 and returns 2.
			if (getName().equals(alist.get(i))) {
				index = i + 1;
				flag = true;
				break;
			}
		}
		if (flag) {
			return index;
		}
		return 0;
	}

	public String getName() {
		writeLog("OtherCorrectionsException::getName");
		// No name is stored in this object; each call reads it from the collection, so it is
		// whatever text the collection's last add or item call set.
		return otherCorrectionsExceptions.getName();
	}

	public void delete() {
		writeLog("OtherCorrectionsException::delete");
		mExceptions.remove(2, getName());
	}
}
