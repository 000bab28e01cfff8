package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The error-checking options of a range.
 */
public class Errors extends OfficeBaseImpl {

	public Errors(Object application, Object parent) {
		super(application, parent);
	}
}
