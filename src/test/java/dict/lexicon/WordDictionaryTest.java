/*
 * Writes small UTF-8 files to a temporary directory and loads them into WordDictionary and
 * WordCounter. Dictionary lines are key, tab, value; lookupParts splits the value on commas, and a
 * later line with the same key replaces the earlier one. A line without a tab makes loadFile
 * return false and keeps the entries read before it. WordCounter reads key, tab, count and keeps
 * the last count; in raw mode it keeps every line, empty ones too.
 */
package dict.lexicon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading a dictionary file and looking words up in it. */
class WordDictionaryTest {

	/**
	 * JUnit injects a fresh directory for each test.
	 */
	@TempDir
	Path dir;

	private String write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
		return p.toString();
	}

	@Test
	void loadsTabSeparatedEntriesAndLooksThemUp() throws Exception {
		WordDictionary dict = new WordDictionary();
		assertTrue(dict.loadFile(write("d.txt", "中国\tzhong,guo\n你好\tni,hao\n中国\tchina\n")));
		assertEquals("china", dict.lookup("中国"), "a later line replaces the earlier value");
		assertArrayEquals(new String[] { "ni", "hao" }, dict.lookupParts("你好"));
		assertNull(dict.lookupParts("没有"));
		assertFalse(dict.contains("没有"));
		// Both keys are two characters long.
		assertEquals(2, dict.getMaxKeyLength());
		assertEquals(2, dict.keys().length);
	}

	@Test
	void badLineStopsLoadingButKeepsEarlierEntries() throws Exception {
		WordDictionary dict = new WordDictionary();
		// The second line has no tab, so "a" is loaded but "b" on the third line never is.
		assertFalse(dict.loadFile(write("bad.txt", "a\t1\nno-tab-here\nb\t2\n")));
		assertEquals("1", dict.lookup("a"));
		assertNull(dict.lookup("b"));
		assertFalse(new WordDictionary().loadFile(dir.resolve("missing.txt").toString()));
	}

	@Test
	void addIfAbsentKeepsExistingValue() {
		WordDictionary dict = new WordDictionary();
		dict.addIfAbsent("k", "one");
		dict.addIfAbsent("k", "two");
		assertEquals("one", dict.lookup("k"));
	}

	@Test
	void wordCounterReadsCountsOrRawLines() throws Exception {
		WordCounter counts = new WordCounter();
		// 的 appears twice, and the later count 130 is the one kept.
		assertTrue(counts.loadWords(write("c.txt", "的\t120\n是\t7\n的\t130\n"), true));
		assertEquals(130, counts.getCount("的"));
		assertEquals(7, counts.getCount("是"));
		assertFalse(counts.containsWord("不"));
		// "many" is not a number, so loading fails.
		assertFalse(new WordCounter().loadWords(write("c2.txt", "x\tmany\n"), true));

		WordCounter lines = new WordCounter();
		// false selects raw lines, so the empty middle line is kept as "".
		assertTrue(lines.loadWords(write("l.txt", "first\n\nthird\n"), false));
		assertEquals(java.util.List.of("first", "", "third"), lines.getLines());
	}
}
