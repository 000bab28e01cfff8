package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The custom properties, name and value pairs, of a worksheet.
 */
public class CustomProperties extends OfficeBaseImpl {

	public CustomProperties(Object application, Object parent) {
		super(application, parent);
	}
}
