package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The spelling or the grammatical errors of a range.
 */
public class ProofreadingErrors extends OfficeBaseImpl {

	public ProofreadingErrors(Object application, Object parent) {
		super(application, parent);
	}
}
