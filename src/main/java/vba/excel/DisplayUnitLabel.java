package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The label of the display unit of a value axis.
 */
public class DisplayUnitLabel extends OfficeBaseImpl {

	public DisplayUnitLabel(Object application, Object parent) {
		super(application, parent);
	}
}
