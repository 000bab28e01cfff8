package app.common.text.words;

/**
 * A word that a spelling or grammar check found in a text: where it starts, the word itself and
 * the kind of error found at it.
 */
public interface WordElement {

	/** The offset of the word's first character in the checked text. */
	int getOffset();

	String getWord();

	/** The kind of error found at the word. */
	int getErrorType();
}
