package tools.word.model;

/**
 * The footnotes or the endnotes of a text document, and the options that number and place them.
 * Location, numbering rule (0 to 2) and number style take the object model's codes.
 */
public interface Marker {

    /**
     * Inserts a note at the start of range, with refmark as its reference mark (null for the
     * automatic number) and text as its text.
     *
     * @return the new note
     */
    NoteRecord addNote(Host range, String refmark, String text);

    /**
     * @return the number of notes
     */
    int count();

    /**
     * @return the note at the zero-based index
     */
    NoteRecord get(int index);

    int getLocation();

    void setLocation(int location);

    int getNumberingRule();

    void setNumberingRule(int rule);

    int getNumberStyle();

    void setNumberStyle(int style);

    int getStartingNumber();

    void setStartingNumber(int number);
}
