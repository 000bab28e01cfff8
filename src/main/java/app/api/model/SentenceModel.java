package app.api.model;

import tools.word.model.Host;

/**
 * The sentences of a range of a document: the range's ends can be moved, and the sentences in it
 * are handed out as ranges of their own.
 */
public interface SentenceModel {

    /** Moves the start of the range to the position. */
    void setStartPosition(long position);

    /** Moves the end of the range to the position. */
    void setEndPosition(long position);

    /** The sentences in the range, as ranges, first to last. */
    Host[] getSentences();

    /** How many sentences the range holds. */
    int getSentenceCount();
}
