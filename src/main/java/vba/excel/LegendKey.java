package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The key of a legend entry: the mark that shows the format of its series.
 */
public class LegendKey extends OfficeBaseImpl {

	public LegendKey(Object application, Object parent) {
		super(application, parent);
	}
}
