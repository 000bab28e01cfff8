package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The leader lines of the data labels of a series.
 */
public class LeaderLines extends OfficeBaseImpl {

	public LeaderLines(Object application, Object parent) {
		super(application, parent);
	}
}
