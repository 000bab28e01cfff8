package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * A custom layout of the slide master that a slide follows.
 */
public class CustomLayout extends OfficeBaseImpl {

	public CustomLayout(Object application, Object parent) {
		super(application, parent);
	}
}
