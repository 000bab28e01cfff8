package app.api.text;

/**
 * An author of the tracked revisions of a text document, whose revisions can be shown or hidden
 * (app.bridge.AuthorVisibility).
 */
public interface RevisionAuthor {

    /** Whether the revisions of this author are hidden. */
    boolean isHidden();

    /** The name the author's revisions are recorded under. */
    String getAuthorName();

    /** Hides or shows the revisions of this author, as one undoable edit. */
    void setHidden(boolean hidden);
}
