package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The tags, name and value pairs, of a slide or a shape.
 */
public class Tags extends OfficeBaseImpl {

	public Tags(Object application, Object parent) {
		super(application, parent);
	}
}
