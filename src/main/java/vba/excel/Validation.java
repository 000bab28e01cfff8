package vba.excel;

import emo.interfaces.ss.ma.ValidationSettings;
import vba.office.OfficeBaseImpl;

/**
 * The data validation of a range, as Range.getValidation hands it out: the validation settings
 * over the range's book.
 */
public class Validation extends OfficeBaseImpl {

	private ValidationSettings mValidation;

	public Validation(Object application, Object parent, ValidationSettings validation) {
		super(application, parent);
		mValidation = validation;
	}
}
