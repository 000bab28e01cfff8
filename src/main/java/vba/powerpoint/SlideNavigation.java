package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The slide navigation of a slide show window, as SlideShowWindow hands it out.
 */
public class SlideNavigation extends OfficeBaseImpl {

	public SlideNavigation(Object application, Object parent) {
		super(application, parent);
	}
}
