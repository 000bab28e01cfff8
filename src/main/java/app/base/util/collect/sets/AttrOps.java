package app.base.util.collect.sets;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;

/**
 * A set of strings that keeps the order in which they were first added. The thesaurus merges the
 * meanings and antonyms of its sources into one: a string added twice is kept once, at the place
 * where it was first added.
 */
public class AttrOps
{
    private final LinkedHashSet<String> items = new LinkedHashSet<String>();

    /**
     * Adds the string unless the set already holds it; returns whether it was added.
     */
    public boolean add(String item)
    {
        return items.add(item);
    }

    /**
     * The number of strings held.
     */
    public int size()
    {
        return items.size();
    }

    /**
     * The strings in the order they were first added.
     */
    public Enumeration elements()
    {
        return Collections.enumeration(items);
    }
}
