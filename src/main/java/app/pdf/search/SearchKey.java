/*
 * Holds one search request's text, its word list and the match-case and whole-word flags, and
 * counts two requests as equal when their text and both flags agree.
 */
package app.pdf.search;

import java.util.ArrayList;

public class SearchKey {
    private String text;
    private ArrayList words;
    
    private boolean matchCase;
    private boolean wholeWord;
    
    public SearchKey(String text, ArrayList words, boolean matchCase, boolean wholeWord) {
        this.text = text;
        this.words = words;
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
    }
    
    public ArrayList getWords() {return words;}
    
    public String getText() {return text;}
    
    public boolean isMatchCase() {return matchCase;}
    
    public boolean isWholeWord() {return wholeWord;}
    
    /**
     * The words list plays no part here, so keys with the same text and flags but different word
     * lists are equal; the text is compared case-sensitively whatever matchCase holds.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SearchKey) {
            SearchKey key = (SearchKey) obj;
            if (key.isMatchCase() == matchCase &&
                key.isWholeWord() == wholeWord &&
                key.getText().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
