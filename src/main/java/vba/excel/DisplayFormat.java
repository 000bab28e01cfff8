package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The format of a range as it is shown, with the conditional formats applied.
 */
public class DisplayFormat extends OfficeBaseImpl {

	public DisplayFormat(Object application, Object parent) {
		super(application, parent);
	}
}
