package tools.text.model;

import app.text.attrs.FontAttributes;

/**
 * The paragraphs of a range of a text document, in their order.
 */
public interface ParagraphList {

    int getCount();

    default int count() {
        return getCount();
    }

    /**
     * @return the paragraph at index (from 0), or null
     */
    Object getAt(int index);

    /**
     * @return the paragraph at index (from 0), or null: getAt
     */
    default Object get(int index) {
        return getAt(index);
    }

    /** @return the first paragraph (getAt(0)) */
    Object getFirst();

    /** @return the last paragraph (getAt(getCount() - 1)) */
    Object getLast();

    /** @return the paragraphs of the list, in their order */
    Object[] getItems();

    /** Adds str after the last paragraph; returns the paragraph that holds it. */
    Object appendText(String str);

    /** Inserts str before the paragraph at index; returns the paragraph that holds it. */
    Object insertTextAt(int index, String str);

    /**
     * @return the index of paragraph, or -1
     */
    int indexOf(Object paragraph);

    /**
     * @return where the paragraphs start: the start of the first table range, or the length of the
     *         range the list was made from
     */
    long getBaseOffset();

    /** Selects the paragraph at index. */
    void selectAt(int index);

    /** Applies the font attributes to paragraphs from to to (indexes of this list). */
    void applyFontAttributes(int from, int to, FontAttributes model, boolean flag);

    /** Applies the named style to paragraphs startBlock to endBlock. */
    void applyTextStyle(int startBlock, int endBlock, String para3);

    void applyRangeSetting(int startBlock, int endBlock);

    void setLevelRange(int from, int to, int tabLevelBlock);

    void setRangeMode(int from, int to, boolean tabLevelBlock);

    void clearLayout(int from, int to);

    void resetLayout(int from, int to);

    void toggleRange(int from, int to);

    void lockRange(int from, int to);

    void unlockRange(int from, int to);

    void lockParagraphsRange(int from, int to);

    /** Locks the text from start to finish (offsets in the document). */
    void lockAbs(long start, long finish);

    /** Unlocks the text from start to finish (offsets in the document). */
    void unlockAbs(long start, long finish);
}
