package app.api.model;

/**
 * The counts of the text of a range of a text document (app.bridge.PageRangeInfo answers them
 * for a range of the macro object model), and the count flag kept in the document model's
 * attributes that the character count reads.
 */
public interface TextStatistics {

    int getPageCount();

    /** The total word count, as the word-count dialog shows it (WordCounter.countTotalWords). */
    int getMixedCount();

    /**
     * The count of characters, spaces included when withSpaces is true.
     */
    int getSpacedCharCount(boolean withSpaces);

    int getParagraphCount();

    int getLineCount();

    int getWordCount();

    int getCharCount();

    /** Writes the count flag into the document model's attributes. */
    void applyFlag(boolean flag);

    /** Whether the document model's attributes hold the count flag. */
    boolean isFlagSet();
}
