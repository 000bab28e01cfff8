package app.api.text;

/**
 * The authors of the tracked revisions of a text document (app.bridge.AuthorList).
 */
public interface RevisionAuthors {

    /** The authors that have revisions in the document; an empty array when none has. */
    RevisionAuthor[] getAuthors();

    /** The number of authors that have revisions in the document. */
    int getCount();

    /**
     * The author of the name.
     *
     * @return the author, or null where no revision of the document is by that name
     */
    RevisionAuthor findAuthor(String name);
}
