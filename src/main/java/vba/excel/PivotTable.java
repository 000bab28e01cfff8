package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * A pivot table of a worksheet.
 */
public class PivotTable extends OfficeBaseImpl {

	public PivotTable(Object application, Object parent) {
		super(application, parent);
	}
}
