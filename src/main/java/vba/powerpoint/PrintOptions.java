package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The print options of a presentation.
 */
public class PrintOptions extends OfficeBaseImpl {

	public PrintOptions(Object application, Object parent) {
		super(application, parent);
	}
}
