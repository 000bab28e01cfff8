/*
 * Merges thesaurus lookups across an ordered array of ColorNames sources set through setSources.
 * Meanings and synonyms from every source are gathered into one AttrOps collector and returned as
 * a single enumeration. An antonym lookup instead stops at the first source that answers.
 */
package emo.commonkit.spell.thesaurus;

import app.base.util.collect.sets.AttrOps;

import java.util.Enumeration;

public class CompositeThesaurus
{
    /**
     * Stays null until setSources is called; until then meanings and synonyms come back empty and
     * antonyms null.
     */
    protected ColorNames[] sources = null;

    public Enumeration findMeanings(String word)
    {
        AttrOps collector = new AttrOps();

        if (this.sources != null)
        {
            int length = this.sources.length;

            for (int i = 0; i < length; i++)
            {
                if (this.sources[i] != null)
                {
                    Enumeration meanings = this.sources[i].findMeanings(word);

                    while (meanings.hasMoreElements())
                    {
                        collector.add((String) meanings.nextElement());
                    }
                }
            }
        }

        return collector.elements();
    }

    public String findAntonym(String word)
    {
        if (this.sources != null)
        {
            int length = this.sources.length;

            for (int i = 0; i < length; i++)
            {
                // Array order sets priority: an earlier source's antonym hides any later one.
                String antonym = this.sources[i].findAntonym(word);

                if (antonym != null)
                {
                    return antonym;
                }
            }

            return null;
        }

        return null;
    }

    public Enumeration findSynonyms(String word)
    {
        AttrOps collector = new AttrOps();

        if (this.sources != null)
        {
            int length = this.sources.length;

            for (int i = 0; i < length; i++)
            {
                Enumeration synonyms = this.sources[i].findSynonyms(word);

                // A source may return null here, which counts as no synonyms.
                while (synonyms != null && synonyms.hasMoreElements())
                {
                    collector.add((String) synonyms.nextElement());
                }
            }
        }

        return collector.elements();
    }

    public void setSources(ColorNames[] sourceList)
    {
        // Copies into a fresh array, so later writes to the caller's array do not change the
        // sources; the entries themselves are shared.
        this.sources = new ColorNames[sourceList.length];
        int length = sourceList.length;

        for (int i = 0; i < length; i++)
        {
            this.sources[i] = sourceList[i];
        }
    }
}
