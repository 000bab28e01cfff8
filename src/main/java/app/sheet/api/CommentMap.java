/*
 * Holds Comment2 entries; they are added from an int and a payload and read by index or by author.
 */
package app.sheet.api;

public interface CommentMap {
    Object getOwner();

    Comment2 addComment(int amount, Object payload);

    int commentCount();

    Comment2 getCommentAt(int index);

    Comment2 getCommentByAuthor(String author);
}
