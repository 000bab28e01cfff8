/*
 * One entry of the autocorrect list of two-initial-caps exceptions, held in the shared
 * ExceptionList under list id 1. The name is not stored here. It is read from the owning
 * collection's current-name field, which the collection's add and item methods set just before
 * building this object.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;
import vba.office.OfficeBaseImpl;

public class TwoInitialCapsException extends OfficeBaseImpl {
	private static final short clsid = 239;

	private TwoInitialCapsExceptions twoInitialCapsExceptions = null;
	private ExceptionList mExceptions = null;

	public TwoInitialCapsException(Application app, Object parent, TwoInitialCapsExceptions twoInitialCapsExceptions, ExceptionList mExceptions) {
		super(app, parent);

		this.twoInitialCapsExceptions = twoInitialCapsExceptions;
		this.mExceptions = mExceptions;
	}

	/**
	 * Scans a fresh snapshot of the collection for an exact string match and returns its one-based
	 * position, or 0 when the name is no longer present.
	 */
	public int getIndex() {
		writeLog("TwoInitialCapsException::getIndex");
		ArrayList all = twoInitialCapsExceptions.getAllTwoInitialCapsExceptions();
		for (int i = 0; i < all.size(); i++) {
			if (getName().equals(all.get(i))) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * The name comes from the collection's shared field, so a later add or item call on the same
	 * collection changes what every existing entry object returns.
	 */
	public String getName() {
		writeLog("TwoInitialCapsException::getName");
		return twoInitialCapsExceptions.getTwoInitialCapsExceptionName();
	}

	public void delete() {
		writeLog("TwoInitialCapsException::delete");
		// list 1 holds the two-initial-caps exceptions
		mExceptions.remove(1, getName());
	}
}
