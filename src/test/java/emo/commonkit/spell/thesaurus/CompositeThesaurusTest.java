/*
 * CompositeThesaurus merges answers from an array of ColorNames sources. Meanings and synonyms are
 * joined in source order, and a word already given by an earlier source is dropped. Null sources
 * and null synonym lists are skipped, and the first source's antonym is returned. The array passed
 * to setSources is copied, so later changes by the caller do not reach it.
 */
package emo.commonkit.spell.thesaurus;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The thesaurus lookup: meanings, synonyms and antonyms merged from several sources. */
class CompositeThesaurusTest {

	/** A source that answers every word with the same lists. */
	private static ColorNames source(List<String> meanings, List<String> synonyms, String antonym) {
		// The anonymous source ignores the word and answers with the same lists every time.
		return new ColorNames() {
			public Enumeration findMeanings(String word) {
				return Collections.enumeration(meanings);
			}

			public Enumeration findSynonyms(String word) {
				// A null synonym list lets a test check that such a source is skipped.
				return synonyms == null ? null : Collections.enumeration(synonyms);
			}

			public String findAntonym(String word) {
				return antonym;
			}
		};
	}

	private static List<Object> list(Enumeration e) {
		return new ArrayList<Object>(Collections.list(e));
	}

	@Test
	void mergesTheSourcesInOrderEachWordOnce() {
		CompositeThesaurus thesaurus = new CompositeThesaurus();
		ColorNames[] sources = {
				source(Arrays.asList("big", "large"), Arrays.asList("huge"), null),
				null,
				source(Arrays.asList("large", "great"), Arrays.asList("huge", "vast"), "small") };
		thesaurus.setSources(sources);
		// Clearing the caller's entry after setSources still leaves the first source's meanings in
		// the result below.
		sources[0] = null; // the thesaurus keeps its own copy of the list

		// "large" from the third source is dropped because the first source already gave it, and
		// the null middle entry adds nothing.
		assertEquals(Arrays.asList("big", "large", "great"), list(thesaurus.findMeanings("big")));
	}

	@Test
	void aSourceWithoutSynonymsIsSkipped() {
		CompositeThesaurus thesaurus = new CompositeThesaurus();
		thesaurus.setSources(new ColorNames[] {
				source(Collections.<String>emptyList(), null, "cold"),
				source(Collections.<String>emptyList(), Arrays.asList("warm", "hot"), "chilly") });

		assertEquals(Arrays.asList("warm", "hot"), list(thesaurus.findSynonyms("hot")));
		assertEquals("cold", thesaurus.findAntonym("hot"), "the first source's antonym wins");
		// With no sources, findMeanings still returns an enumeration, and it is empty.
		assertFalse(new CompositeThesaurus().findMeanings("hot").hasMoreElements(), "no sources, no meanings");
	}
}
