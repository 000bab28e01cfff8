package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The effects with which a shape is animated in a slide show.
 */
public class AnimationSettings extends OfficeBaseImpl {

	public AnimationSettings(Object application, Object parent) {
		super(application, parent);
	}
}
