package app.api.text.ui;

/**
 * Decides whether ranges of a text editor's document may be edited (app.doc.util.RangeChecker).
 * The check methods give a code: 0 lets the edit pass, 1 refuses it.
 */
public interface RangeValidator {

    /** Whether the range from start to end may take an edit of the type. */
    boolean isValid(long start, long end, int type);

    /** The check code of the range from start to end for an edit of the type. */
    int checkRange(long start, long end, int type);

    /** The check code of the ranges, given as start and end pairs. */
    int checkRanges(long[] ranges);

    /** The check code of the ranges, given as start and end pairs, for an edit of the type. */
    int checkTypedRanges(int type, long[] ranges);

    /** Lets go of the editor the validator works for. */
    void dispose();
}
