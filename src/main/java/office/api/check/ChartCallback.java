package office.api.check;

import office.doc.api.SpellChecker;

/**
 * What a spelling checker calls back on the text it checks: the next word to check and a look at it,
 * whether a selection is misspelled, the input, ignoring, correcting, replacing and deleting of a
 * word, the changes made to the text, the highlighting of a pattern, and the idle, suspend, resume,
 * timer and finish steps.
 */
public interface ChartCallback {

    boolean checkNextWord(SpellChecker checker);

    String nextWord();

    String peekWord();

    boolean isMisspelledSelection(int index, String word);

    void onTextInput(int index, String word);

    void onIgnoreWord(int index, String word);

    void onApplyCorrection(int index, String word);

    boolean onReplace(int index, int length, String replacement);

    void onAfterChange(long startOffset, String beforeText, String afterText);

    boolean onDelete(int index, int length);

    void finish();

    void onIdle();

    void onSuspend();

    void onResume();

    void onHighlightStart(long startOffset, String pattern, int length, boolean highlight);

    void onHighlightUpdate(long startOffset, String pattern, int length, boolean highlight);

    void startTimer();
}
