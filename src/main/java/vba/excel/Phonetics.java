package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The phonetic texts of a range of cells.
 */
public class Phonetics extends OfficeBaseImpl {

	public Phonetics(Object application, Object parent) {
		super(application, parent);
	}
}
