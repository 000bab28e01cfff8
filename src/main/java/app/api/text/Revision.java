package app.api.text;

import tools.word.model.Host;

/**
 * One tracked revision of a text document (app.bridge.RevisionCursor): who made it and when, its
 * type, its text and the range it covers, the revisions before and after it, and accepting or
 * rejecting it.
 */
public interface Revision {

    String getAuthor();

    long getDate();

    int getType();

    String getText();

    Host getRange();

    /** The revision before this one, or null where this is the first. */
    Revision getPrevious();

    /** The revision after this one, or null where this is the last. */
    Revision getNext();

    /** Accepts the revision. */
    void applyRevision();

    /** Rejects the revision. */
    void clearRevision();

    /** The index of this revision among the revisions of its list; -1 where the list holds none. */
    int findIndex();
}
