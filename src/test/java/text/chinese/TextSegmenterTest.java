/*
 * Checks how TextSegmenter cuts a string into the tokens of getTokens: a piece ends after
 * punctuation, and each space, tab or line break is a token of its own.
 */
package text.chinese;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Splitting text into sentence pieces before word segmentation. */
class TextSegmenterTest {

	@Test
	void punctuationEndsAPieceAndWhitespaceStandsAlone() {
		// "ok" has no closing punctuation, yet it still forms the last piece.
		assertEquals(List.of("你好，", "世界。", " ", "Hi!", " ", "ok"),
				new TextSegmenter("你好，世界。 Hi! ok").getTokens());
	}

	@Test
	void tabsAndLineBreaksAreTokensOfTheirOwn() {
		assertEquals(List.of("a", "\t", "b", "\n"), new TextSegmenter("a\tb\n").getTokens());
	}

	@Test
	void nullTextHasNoTokens() {
		// null text gives a null list, while empty text gives an empty one.
		assertNull(new TextSegmenter(null).getTokens());
		assertTrue(new TextSegmenter("").getTokens().isEmpty());
	}
}
