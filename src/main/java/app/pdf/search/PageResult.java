package app.pdf.search;

import java.util.ArrayList;

/**
 * The user object of a row of the search results tree: the text the row shows, the words it
 * highlights when selected and the 0-based page they stand on. A page row carries the label of its
 * group; a hit row carries the words of one line.
 */
public class PageResult {

    /** The panel whose results tree holds the row */
    private final SearchTaskPanel owner;

    private final String text;

    private final ArrayList words;

    private final int page;

    /**
     * @param owner the panel whose results tree holds the row
     * @param text the text the row shows
     * @param words the words highlighted when the row is selected (null: none)
     * @param page the 0-based page the words stand on
     */
    public PageResult(SearchTaskPanel owner, String text, ArrayList words, int page) {
        this.owner = owner;
        this.text = text;
        this.words = words;
        this.page = page;
    }

    /**
     * The 0-based page the row's words stand on.
     */
    public int getPage() {
        return page;
    }

    /**
     * The words highlighted when the row is selected, or null.
     */
    public ArrayList getWords() {
        return words;
    }

    /**
     * The text the row shows in the tree.
     */
    @Override
    public String toString() {
        return text;
    }
}
