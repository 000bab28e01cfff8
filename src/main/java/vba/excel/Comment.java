/*
 * Wraps one worksheet comment item for macro callers. The stored text is split by pasteText into
 * an author prefix and a body, and the author, read-text and edit-text methods all work from that
 * split. The same item is cast to ShapeObject for visibility, clearing, and finding its solid
 * objects, so it must implement both types. The parent must be a Range: its worksheet supplies the
 * comment list used by next and previous, and the model used by delete.
 */
package vba.excel;

import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;
import app.api.shape.CommentItem;

import vba.office.OfficeBaseImpl;

public class Comment extends OfficeBaseImpl {
    /**
     * Comment item backing this wrapper; several methods cast it to ShapeObject, so it must also
     * be one.
     */
    private CommentItem mComment;

    /**
     * Shape wrapper built on the first getShapeImpl call and then reused for the life of this
     * Comment.
     */
    private Shape shape;

    private static final short clsid = 0x07f6;

    public Comment(Object application, Object parent, CommentItem comment) {
        super(application, parent);
        mComment = comment;
    }

    public String getAuthor() {
        return getAuthorImpl();
    }

    /**
     * The author is the text before the first ':' of the stored text, so "Author:\nHello" gives
     * "Author". The result is an empty string when there is no text or no colon.
     */
    public String getAuthorImpl() {
        writeLog("Comment::getAuthor");

        String[] paste = pasteText();
        if (paste == null) {
            return "";
        }

        int pos = paste[0].indexOf(":");
        if (pos < 0) {
            return "";
        }

        return paste[0].substring(0, pos);
    }

    public Shape getShape() {
        return getShapeImpl();
    }

    public Shape getShapeImpl() {
        writeLog("Comment::getShape");
        if (shape == null) {
            shape = new Shape((Application) getApplication(), getParent(), (ShapeObject) mComment);
        }
        return shape;
    }

    public void setVisible(boolean b) {
        setVisibleImpl(b);
    }

    /**
     * Maps true to visibility 1 and false to 0 on the underlying shape.
     */
    public void setVisibleImpl(boolean b) {
        writeLog("Comment::setVisible(" + b + ")");

        ShapeObject shapeObject = (ShapeObject) mComment;
        shapeObject.setVisibility(b ? 1 : 0);
    }

    public boolean isVisible() {
        return isVisibleImpl();
    }

    public boolean isVisibleImpl() {
        writeLog("Comment::isVisible");

        ShapeObject shapeObject = (ShapeObject) mComment;
        return shapeObject.isVisible();
    }

    public void delete() {
        deleteImpl();
    }

    /**
     * Reads the cell position from the first solid object and removes the comment at that cell
     * from the worksheet model. With no solid objects it returns without removing anything; an
     * empty array is not handled.
     */
    public void deleteImpl() {
        writeLog("Comment::delete");

        ShapeObject shapeObject = (ShapeObject) mComment;
        ISolidObject[] isolids = shapeObject.getSolidObjects();
        if (isolids == null) {
            return;
        }

        int row = isolids[0].getCommentRow();
        int col = isolids[0].getCommentColumn();

        ((Range) getParent()).getWorksheet().getMWorksheet().removeComment(row, col);
    }

    /**
     * Marks the first solid object with state 1, then scans the worksheet's 1-based comment list
     * for the entry whose parent cell matches this comment's cell. It returns the entry after that
     * one. With 3 comments, a match at 2 returns item 3, and a match at 3 returns null.
     */
    public Comment next() {
        ShapeObject shapeObject = (ShapeObject) mComment;
        ISolidObject[] isolids = shapeObject.getSolidObjects();
        if (isolids == null) {
            return null;
        }

        // This state change is made before the search, so it happens even when no neighbour is
        // found.
        isolids[0].setState((byte) 1);

        Comments comments = ((Range) getParent()).getWorksheet().getComments();
        int count = comments.getCount();
        for (int i = 1; i <= count; i++) {
            Range curRange = (Range) getParent();
            Range itemRange = (Range) comments.item(i).getParent();
            if (curRange.getRow() == itemRange.getRow()
                    && curRange.getColumn() == itemRange.getColumn()) {
                if ((i+1) <= count) {
                    return comments.item(i+1);
                }
            }
        }
        return null;
    }

    /**
     * Mirror of next: scans from the last comment down and returns the entry before the matching
     * one. A match at index 1 yields null.
     */
    public Comment previous() {
        ShapeObject shapeObject = (ShapeObject) mComment;
        ISolidObject[] isolids = shapeObject.getSolidObjects();
        if (isolids == null) {
            return null;
        }

        isolids[0].setState((byte) 1);

        Comments comments = ((Range) getParent()).getWorksheet().getComments();
        for (int i = comments.getCount(); i >= 1; i--) {
            Range curRange = (Range) getParent();
            Range itemRange = (Range) comments.item(i).getParent();
            if (curRange.getRow() == itemRange.getRow()
                    && curRange.getColumn() == itemRange.getColumn()) {
                if ((i-1) >= 1) {
                    return comments.item(i-1);
                }
            }
        }
        return null;
    }

    public String text(Object text, Object start, Object overwrite) {
        return textImpl(text, start, overwrite);
    }

    /**
     * A non-String text makes this a plain getter. A 1-based Integer start becomes 0-based, so 3
     * becomes 2; 0 or a negative value is kept, and a missing start becomes -1. Any exception is
     * printed and the current body is returned.
     */
    public String textImpl(Object text, Object start, Object overwrite) {
        writeLog("Comment::text(" + text + "," + start + "," + overwrite + ")");

        try {
            if (!(text instanceof String)) {
                return getText();
            }

            String value = (String) text;

            int position = -1;
            if (start instanceof Integer) {
                position = (Integer) start;
            }
            if (position >= 1) {
                position --;
            }

            boolean replace = false;
            if (overwrite instanceof Boolean) {
                replace = (Boolean) overwrite;
            }

            // Returns the string passed in, not the rebuilt comment text.
            setText2(value, position, replace);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return getText();
        }
    }

    /**
     * Rebuilds the comment text around the author prefix. With prefix "A:\n", body "hello",
     * position 2 and value "XY", insert mode gives "A:\nheXYllo". Overwrite mode drops the whole
     * tail and gives "A:\nheXY".
     */
    private void setText2(String value, int position, boolean overwrite) {
        String[] paste = pasteText();
        // With no stored text, the value is written as-is.
        if (paste == null) {
            mComment.setText(value);
            return;
        }
        String text = paste[1];

        // A negative position or one at or past the body length replaces everything with the value
        // alone, author prefix included. A position equal to the length therefore replaces rather
        // than appends.
        if (position < 0 || position >= text.length()) {
            ShapeObject shapeObject = (ShapeObject) mComment;
            shapeObject.clearText();
            mComment.setText(value);
            return;
        }

        String left = text.substring(0, position);
        String newText = left + value;
        if (!overwrite) {
            newText += text.substring(position);
        }
        String all = paste[0] + newText;

        ShapeObject shapeObject = (ShapeObject) mComment;
        // The shape's text is cleared before the rebuilt string is written.
        shapeObject.clearText();
        mComment.setText(all);
    }

    public String getText() {
        return getTextImpl();
    }

    /**
     * Returns only the body, without the author prefix.
     */
    public String getTextImpl() {
        writeLog("Comment::getText");

        String[] paste = pasteText();
        if (paste == null) {
            return "";
        }

        return paste[1];
    }

    // Splits the stored text into the author prefix (through ':' and an optional newline) and the body.
    private String[] pasteText() {
        // A null stored text makes every caller fall back to its empty-text path.
        String all = mComment.getText();
        if (all == null) {
            return null;
        }

        String[] paste = new String[2];

        int pos = all.indexOf(":");
        // Without a colon the whole text is the body and the prefix is empty.
        if (pos < 0) {
            paste[0] = "";
            paste[1] = all;
            return paste;
        }

        // The prefix keeps the colon itself.
        paste[0] = all.substring(0, pos + 1);
        String text = all.substring(pos + 1);
        // Only one leading newline moves into the prefix, so "Author:\nBody" splits into
        // "Author:\n" and "Body".
        if (text.startsWith("\n")) {
            paste[0] += "\n";
            paste[1] = text.substring(1);
        } else {
            paste[1] = text;
        }

        return paste;
    }
}
