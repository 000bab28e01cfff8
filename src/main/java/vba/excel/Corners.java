package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The corners of a 3-D chart.
 */
public class Corners extends OfficeBaseImpl {

	public Corners(Object application, Object parent) {
		super(application, parent);
	}
}
