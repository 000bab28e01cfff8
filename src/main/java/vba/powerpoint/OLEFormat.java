package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The OLE object that a shape holds.
 */
public class OLEFormat extends OfficeBaseImpl {

	public OLEFormat(Object application, Object parent) {
		super(application, parent);
	}
}
