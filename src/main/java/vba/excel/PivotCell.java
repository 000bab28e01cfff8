package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * A cell of a pivot table, as a range hands it out.
 */
public class PivotCell extends OfficeBaseImpl {

	public PivotCell(Object application, Object parent) {
		super(application, parent);
	}
}
