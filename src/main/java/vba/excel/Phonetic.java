package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The phonetic text of a cell.
 */
public class Phonetic extends OfficeBaseImpl {

	public Phonetic(Object application, Object parent) {
		super(application, parent);
	}
}
