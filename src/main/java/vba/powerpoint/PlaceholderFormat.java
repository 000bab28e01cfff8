package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The placeholder properties of a shape.
 */
public class PlaceholderFormat extends OfficeBaseImpl {

	public PlaceholderFormat(Object application, Object parent) {
		super(application, parent);
	}
}
