package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The format of a callout shape.
 */
public class CalloutFormat extends OfficeBaseImpl {

	public CalloutFormat(Object application, Object parent) {
		super(application, parent);
	}
}
