package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The headers and footers of a slide.
 */
public class HeadersFooters extends OfficeBaseImpl {

	public HeadersFooters(Object application, Object parent) {
		super(application, parent);
	}
}
