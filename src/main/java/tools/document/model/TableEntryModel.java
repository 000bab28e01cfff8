package tools.document.model;

import tools.word.model.Host;

/**
 * One table of contents or of figures in a text document: the options it is built with, where it
 * stands, and its rebuilding from the document's headings or captions.
 */
public interface TableEntryModel {

    /** Whether the entries are taken from the heading styles. */
    boolean isUseHeadingStyles();

    void setUseHeadingStyles(boolean useHeadingStyles);

    /** The lowest heading level (1 to 9) that gets an entry. */
    int getLowerHeadingLevel();

    /** Whether each entry shows its page number. */
    boolean isIncludePageNumbers();

    void setIncludePageNumbers(boolean includePageNumbers);

    /** Whether the page numbers are aligned on the right margin. */
    boolean isRightAlignPageNumbers();

    void setRightAlignPageNumbers(boolean rightAlignPageNumbers);

    /** The leader drawn between an entry and its page number. */
    int getTabLeader();

    void setTabLeader(int tabLeader);

    /** The text range the table takes in the document. */
    Host getTextRange();

    /** The start offset of the table in the document. */
    long getStart();

    /** The end offset of the table in the document. */
    long getEnd();

    /** Builds the table again from the document as it stands. */
    void update();
}
