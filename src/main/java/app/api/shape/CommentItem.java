package app.api.shape;

/**
 * A cell comment as the macro object model reaches it: the shape that shows the comment, whose
 * text is read and replaced whole.
 */
public interface CommentItem {

    /** The text of the comment. */
    String getText();

    /** Replaces the text of the comment. */
    void setText(String text);
}
