package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The interactive animation sequences of a slide, as TimeLine hands them out.
 */
public class Sequences extends OfficeBaseImpl {

	public Sequences(Object application, Object parent) {
		super(application, parent);
	}
}
