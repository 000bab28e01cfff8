package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * A field of a pivot table, as a range or a CalculatedFields collection hands it out.
 */
public class PivotField extends OfficeBaseImpl {

	public PivotField(Object application, Object parent) {
		super(application, parent);
	}
}
