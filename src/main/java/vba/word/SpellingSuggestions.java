package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The words that a spelling check suggests in place of a misspelt word.
 */
public class SpellingSuggestions extends OfficeBaseImpl {

	public SpellingSuggestions(Object application, Object parent) {
		super(application, parent);
	}
}
