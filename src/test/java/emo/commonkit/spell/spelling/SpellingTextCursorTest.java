package emo.commonkit.spell.spelling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import app.common.text.words.WordElement;
import text.chinese.WordEnumerator;

/** The spelling cursor over a text and the words the checker found in it. */
class SpellingTextCursorTest {

	/**
	 * Each element returns fixed values; only offset, word and error type are overridden.
	 */
	private static WordElement word(int offset, String word, int errorType) {
		return new WordElement() {
			@Override public int getOffset() { return offset; }
			@Override public String getWord() { return word; }
			@Override public int getErrorType() { return errorType; }
		};
	}

	@Test
	void findsTheWordsAtTheirOffsetsStepsToTheNextAndReplacesOne() {
		ArrayList<WordElement> words = new ArrayList<>();
		words.add(word(2, "sea", 1));
		words.add(word(7, "teh", 2));
		SpellingTextCursor cursor = new SpellingTextCursor();
		cursor.start("I sea, teh cat", false, new WordEnumerator(words));

		// Offset 2 is where "sea" starts in the text.
		cursor.seekPosition(2);
		assertEquals("sea", cursor.getWord());
		assertEquals("teh", cursor.advance());   // past "sea", the comma and space are no word
		assertEquals("", cursor.getWord());

		cursor.seekPosition(7);
		assertEquals(2, cursor.getErrorType());
		// The three letters "teh" at offset 7 are swapped for the three letters "the", so the rest
		// of the text does not shift.
		cursor.replaceMatch("the");
		assertEquals("I sea, the cat", cursor.toString());
	}
}
