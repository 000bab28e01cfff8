package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The sound that a shape holds.
 */
public class SoundFormat extends OfficeBaseImpl {

	public SoundFormat(Object application, Object parent) {
		super(application, parent);
	}
}
