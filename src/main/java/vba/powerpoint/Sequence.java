package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * A sequence of the animation effects of a slide, as TimeLine hands it out.
 */
public class Sequence extends OfficeBaseImpl {

	public Sequence(Object application, Object parent) {
		super(application, parent);
	}
}
