package tools.word.model;

/**
 * The settings of a text document that its footnotes and its endnotes share. Note kinds take the
 * object model's codes: 0 the endnotes, 1 the footnotes.
 */
public interface NoteSettings {

    /**
     * Turns every note of the other kind into a note of kind, keeping its text and its place.
     */
    void convertNotes(int kind);
}
