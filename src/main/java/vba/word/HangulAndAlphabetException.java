package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * An AutoCorrect exception: a word after which Hangul and alphabet text is not switched, as HangulAndAlphabetExceptions hands it out.
 */
public class HangulAndAlphabetException extends OfficeBaseImpl {

	public HangulAndAlphabetException(Object application, Object parent) {
		super(application, parent);
	}
}
