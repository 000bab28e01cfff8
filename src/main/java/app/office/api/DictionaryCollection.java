package app.office.api;

/**
 * The dictionaries of the spelling lexicon, looked up by index or by name.
 */
public interface DictionaryCollection {

    /** Adds a dictionary to the collection. */
    void add(DictionaryItem item);

    /** The lexicon's main dictionary, or null when none is listed. */
    DictionaryItem getMainDictionary();

    /** Creates a new dictionary of the given name and adds it. */
    DictionaryItem create(String name);

    /** Writes the list of dictionaries back to the lexicon. */
    void save();

    /** The number of dictionaries. */
    int getCount();

    /** The largest number of dictionaries the collection takes. */
    int getMaxCount();

    /** The dictionary at the given index, counted from 0. */
    DictionaryItem getItem(int index);

    /** The dictionary of the given name, or null when there is none. */
    DictionaryItem findByName(String name);
}
