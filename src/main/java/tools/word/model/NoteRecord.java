package tools.word.model;

/**
 * One footnote or endnote of a text document: the range of its text in the notes story and the
 * range of the reference mark that stands for it in the main text.
 */
public interface NoteRecord {

    /**
     * @return the range of the note's own text
     */
    Host getRangeHost();

    /**
     * @return the range of the note's reference mark in the text, or null where it has none
     */
    Host getReferenceHost();

    /**
     * @return the zero-based place of the note among the notes of its kind
     */
    int getIndex();
}
