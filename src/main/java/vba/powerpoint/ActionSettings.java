package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The actions that a click on a shape, or the mouse moving over it, sets off.
 */
public class ActionSettings extends OfficeBaseImpl {

	public ActionSettings(Object application, Object parent) {
		super(application, parent);
	}
}
