package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * A diagram that a shape holds.
 */
public class Diagram extends OfficeBaseImpl {

	public Diagram(Object application, Object parent) {
		super(application, parent);
	}
}
