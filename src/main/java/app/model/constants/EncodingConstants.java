package app.model.constants;

/**
 * The control characters that a text document stores in its text, as strings ready to insert or
 * to compare with the end of a piece of text.
 */
public final class EncodingConstants {

    /** Ends a paragraph. */
    public static final String PARAGRAPH_END = "\n";

    /** A line break inside a paragraph. */
    public static final String LINE_BREAK = "\u000b";

    /** A section break; it also ends the paragraph before it. */
    public static final String SECTION_BREAK = "\u000f";

    /** The reference mark of a note or comment, to which the note or comment object is bound. */
    public static final String START_MARK = "\u0002";

    /**
     * Closes a marked range: it ends the label of a comment and marks the end of the text that a
     * comment refers to.
     */
    public static final String END_MARK = "\u0007";

    private EncodingConstants() {
    }
}
