package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The player of a media object of a slide show, as a view hands it out for a track id.
 */
public class Player extends OfficeBaseImpl {

	public Player(Object application, Object parent) {
		super(application, parent);
	}
}
