package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The format of a media object: its play range, volume and fades.
 */
public class MediaFormat extends OfficeBaseImpl {

	public MediaFormat(Object application, Object parent) {
		super(application, parent);
	}
}
