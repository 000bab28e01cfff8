package app.office.api;

/**
 * One dictionary of the spelling lexicon: its display name, its file path and its kind.
 */
public interface DictionaryItem {

    /** Removes this dictionary from the lexicon. */
    void delete();

    /** The display name, the file name of the dictionary. */
    String getName();

    /** The path of the dictionary file. */
    String getPath();

    /** Whether this is the lexicon's main dictionary. */
    boolean isMain();

    /** The kind of dictionary: 0 for the main dictionary, 1 for a custom one. */
    int getType();
}
