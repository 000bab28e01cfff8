package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The XML elements of a range or a selection.
 */
public class XMLNodes extends OfficeBaseImpl {

	public XMLNodes(Object application, Object parent) {
		super(application, parent);
	}
}
