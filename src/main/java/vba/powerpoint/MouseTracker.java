package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * A tracker of mouse clicks and moves that a slide show view installs.
 */
public class MouseTracker extends OfficeBaseImpl {

	public MouseTracker(Object application, Object parent) {
		super(application, parent);
	}
}
