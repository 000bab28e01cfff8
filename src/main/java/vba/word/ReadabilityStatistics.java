package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The readability statistics of a range: counts and grades of its text.
 */
public class ReadabilityStatistics extends OfficeBaseImpl {

	public ReadabilityStatistics(Object application, Object parent) {
		super(application, parent);
	}
}
