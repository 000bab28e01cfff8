package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The subdocuments of a master document range.
 */
public class Subdocuments extends OfficeBaseImpl {

	public Subdocuments(Object application, Object parent) {
		super(application, parent);
	}
}
