package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The smart tags of a range or a worksheet.
 */
public class SmartTags extends OfficeBaseImpl {

	public SmartTags(Object application, Object parent) {
		super(application, parent);
	}
}
