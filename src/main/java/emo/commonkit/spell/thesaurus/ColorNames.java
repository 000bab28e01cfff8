package emo.commonkit.spell.thesaurus;

import java.util.Enumeration;

/**
 * One source of the thesaurus: the meanings of a word, its synonyms and its antonym. A
 * CompositeThesaurus merges several of them.
 */
public interface ColorNames
{
    /**
     * The meanings (category keys) of the word; an empty enumeration where it has none.
     */
    Enumeration findMeanings(String word);

    /**
     * The synonyms of the word; null or an empty enumeration where it has none.
     */
    Enumeration findSynonyms(String word);

    /**
     * The antonym of the word, or null where it has none.
     */
    String findAntonym(String word);
}
