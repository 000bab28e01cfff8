package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The layout of the fields of a pivot chart, as the chart shows it to macros.
 */
public class PivotLayout extends OfficeBaseImpl {

	private static final short clsid = 2140;

	public PivotLayout(Object app, Object parent) {
		super(app, parent);
	}
}
