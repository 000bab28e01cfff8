package office.doc.api;

import java.util.ArrayList;

/**
 * Checks the spelling of a text: whether an error was found, where it starts and which word it is,
 * and the suggestions for it.
 */
public interface SpellChecker {

    void check(String s);

    boolean isErrorFound();

    int getErrorStart();

    String getErrorWord();

    boolean isSuggestionFound();

    ArrayList getSuggestions();
}
