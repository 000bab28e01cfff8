package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The synonyms, antonyms and related words that a thesaurus gives for a range's text.
 */
public class SynonymInfo extends OfficeBaseImpl {

	public SynonymInfo(Object application, Object parent) {
		super(application, parent);
	}
}
