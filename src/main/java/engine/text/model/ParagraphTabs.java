package engine.text.model;

/**
 * The tab stops of the paragraphs of a text as the macro object model works on them
 * (vba.word.Paragraph hands them to vba.word.TabStops and takes them back): the tab stops of one
 * paragraph, read, added over a range of paragraphs and cleared. Paragraphs are given by their
 * index.
 */
public interface ParagraphTabs {

    /**
     * @return the tab stops of the paragraph, in the order of their positions
     */
    Vertex[] getTabs(int paragraph);

    /**
     * @param index the place of the tab stop among the paragraph's, 1 for the first (as the macro
     *              collection counts them)
     * @return that tab stop of the paragraph
     */
    Vertex getTab(int paragraph, int index);

    /**
     * Sets the tab stop on each paragraph from start to end (both included); one at its position is
     * replaced.
     */
    void addTab(int start, int end, Vertex tab);

    /**
     * Removes the tab stops set on the paragraph.
     */
    void clearTabs(int paragraph);
}
