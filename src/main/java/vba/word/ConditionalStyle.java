package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The format that a table style gives one area of a table (its first row, its last column...), as
 * TableStyle.Condition hands it out.
 */
public class ConditionalStyle extends OfficeBaseImpl {

	public ConditionalStyle(Object application, Object parent) {
		super(application, parent);
	}
}
