package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * The XPath of an XML map element that a range is mapped to.
 */
public class XPath extends OfficeBaseImpl {

	public XPath(Object application, Object parent) {
		super(application, parent);
	}
}
