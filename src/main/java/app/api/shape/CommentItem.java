package app.api.shape;

/**
 * A cell comment as the macro object model reaches it: the shape that shows the comment and the
 * text it holds.
 */
public interface CommentItem {

    /** The text of the comment. */
    String getText();

    /** Writes the text into the comment, after the text it already holds. */
    void setText(String text);
}
