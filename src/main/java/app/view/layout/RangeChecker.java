package app.view.layout;

/**
 * A search target outside the sheets that the find and replace dialog works on (the text of the
 * slides of a presentation, say). While one is given, the dialog hands each search to it instead
 * of searching the active sheet, and marks itself modified on each change of the target's
 * document, which makes the next search start over.
 *
 * <p>The options are those of the dialog: match case, whole cell, whole word, four unused slots,
 * the search order, the scope, half-width matching and the sheet index.
 */
public interface RangeChecker {

    /**
     * @return the application context whose document is searched
     */
    emo.system.AppContext2 getActionResult();

    /** Forgets the current match, so that the next search starts from the beginning. */
    void resetSearch();

    /** Selects the next match of the text after the current one. */
    void findNext(int[] options, String text);

    /** Selects the match of the text before the current one. */
    void findPrevious(int[] options, String text);

    /** Replaces every match of the text. */
    void replaceAll(int[] options, String text, String replacement);

    /** Replaces the current match and selects the next one, asking where the user must confirm. */
    void replaceWithDialog(int[] options, String text, String replacement);

    /** Whether the last search found nothing. */
    boolean isNotFound();

    /** Whether a match is selected. */
    boolean hasMatch();

    /** The document offset of the current match, or -1 when there is none. */
    long getMatchPosition();

    /** The labels under which the slides are listed in the result list. */
    String[] getSlideLabels(DrawObject[] slides);

    /** Shows the slide at the index of the result list. */
    void gotoSlide(SheetContext slides, int index);
}
