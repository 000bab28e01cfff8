package tools.document.model;

import tools.word.model.Host;

/**
 * The tables of contents (or of figures) of a text document: counted, read by index and added at a
 * range.
 */
public interface TableEntryListModel {

    /** How many tables the document holds. */
    int getCount();

    /** The table at the 0-based index, or null when there is none. */
    TableEntryModel getItem(int index);

    /** The number format of the tables' page numbers. */
    int getFormat();

    void setFormat(int format);

    /**
     * Puts a new table at the range with the options given (an option left out by the macro comes
     * with its default) and hands it back.
     */
    TableEntryModel add(Host range, Object useHeadingStyles, Object upperHeadingLevel, Object lowerHeadingLevel,
            Object useFields, Object tableId, Object rightAlignPageNumbers, Object includePageNumbers,
            Object addedStyles, Object useHyperlinks, Object hidePageNumbersInWeb, Object useOutlineLevels);
}
