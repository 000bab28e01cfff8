package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * One XML element of a document, as a range's XMLParentNode hands it out.
 */
public class XMLNode extends OfficeBaseImpl {

	public XMLNode(Object application, Object parent) {
		super(application, parent);
	}
}
