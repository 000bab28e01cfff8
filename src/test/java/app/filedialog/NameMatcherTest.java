/*
 * Checks NameMatcher. The filter is split at semicolons, each pattern is trimmed and blanks are
 * dropped, and names are matched with * and ? while ignoring case. When the second argument is
 * false, a pattern with no extension is matched against the part of the name before its last dot.
 */
package app.filedialog;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The name-box filter of the file dialog. */
class NameMatcherTest {

	@Test
	void patternsSeparatedBySemicolonsMatchWithWildcardsIgnoringCase() {
		NameMatcher m = new NameMatcher(" *.DOC ; report?.txt ;");
		assertTrue(m.matches("Letter.doc", true));
		assertTrue(m.matches("REPORT1.TXT", true));
		// ? stands for exactly one character, so "report12" and "report" both fail.
		assertFalse(m.matches("report12.txt", true));
		assertFalse(m.matches("report.txt", true));
		// There is no implied trailing *, so ".docx" does not match "*.DOC".
		assertFalse(m.matches("letter.docx", true));
	}

	@Test
	void emptyFilterLetsEveryNameThrough() {
		assertTrue(new NameMatcher("").matches("anything.xls", true));
		// A filter made only of separators, an empty filter and a null filter all leave no
		// pattern, so every name passes.
		assertTrue(new NameMatcher(" ; ").matches("anything.xls", false));
		assertTrue(new NameMatcher(null).matches("anything.xls", true));
	}

	@Test
	void starBacktracksOverRepeatedCharacters() {
		// For "*ab" on "aab", the star first matches nothing and has to take back one "a" before
		// "ab" can match.
		assertTrue(new NameMatcher("*ab").matches("aab", true));
		assertTrue(new NameMatcher("a*b*c").matches("aXbYbZc", true));
		assertFalse(new NameMatcher("a*b*c").matches("aXbYbZ", true));
	}

	@Test
	void underATypeFilterAPatternWithoutExtensionMatchesTheNameBeforeItsLastDot() {
		NameMatcher plain = new NameMatcher("report");
		assertFalse(plain.matches("report.doc", true));
		assertTrue(plain.matches("report.doc", false));
		// The part of "report.old.doc" before its last dot is "report.old", which does not equal
		// "report".
		assertFalse(plain.matches("report.old.doc", false));
		// A pattern that contains a dot is not cut at the dot, so "report.old" fails against the
		// whole name.
		assertFalse(new NameMatcher("report.old").matches("report.old.doc", false));
	}
}
