package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The four borders of a table cell.
 */
public class Borders extends OfficeBaseImpl {

	public Borders(Object application, Object parent) {
		super(application, parent);
	}
}
