package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * An item of a field of a pivot table, as a range or a CalculatedItems collection hands it out.
 */
public class PivotItem extends OfficeBaseImpl {

	public PivotItem(Object application, Object parent) {
		super(application, parent);
	}
}
