package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * A slide master, a title master or a handout master.
 */
public class Master extends OfficeBaseImpl {

	public Master(Object application, Object parent) {
		super(application, parent);
	}
}
