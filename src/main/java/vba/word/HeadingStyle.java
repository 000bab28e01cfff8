package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * A style that a table of contents or figures takes as a heading level, as HeadingStyles hands it out.
 */
public class HeadingStyle extends OfficeBaseImpl {

	public HeadingStyle(Object application, Object parent) {
		super(application, parent);
	}
}
