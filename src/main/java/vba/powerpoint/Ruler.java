package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The ruler of a text frame: its indent levels and tab stops.
 */
public class Ruler extends OfficeBaseImpl {

	public Ruler(Object application, Object parent) {
		super(application, parent);
	}
}
