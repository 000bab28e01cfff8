package tools.text.model;

/**
 * The paragraphs of a range of a text document, in their order.
 */
public interface ParagraphList {

    int count();

    default int getCount() {
        return count();
    }

    /**
     * @return the paragraph at index (from 0), or null
     */
    Object get(int index);

    /**
     * @return the index of paragraph, or -1
     */
    int indexOf(Object paragraph);
}
