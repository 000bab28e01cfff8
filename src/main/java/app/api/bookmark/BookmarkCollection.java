package app.api.bookmark;

import app.ui.shape.ShapeElement;
import tools.word.model.BookmarkItem;

/**
 * The bookmarks of a text document as the macro object model reaches them: made over a span,
 * found by name or by offset, listed and removed (app.ui.shape.MarkManager).
 */
public interface BookmarkCollection {

    /** A new mark of the type over start to end, under the name. */
    BookmarkItem createMark(long start, long end, String name, int type);

    /** The mark of the name, case ignored, or null. */
    ShapeElement findShape(String name);

    /** The mark that holds offset, or null. */
    ShapeElement findMarkAt(long offset);

    void removeMark(String name);

    /** The number of bookmarks the user sees (types 0 and 15). */
    int countEditMarks();

    /** The bookmarks; all takes the hidden ones too. */
    BookmarkItem[] getEditMarks(boolean all);

    /** The bookmark at index (from 0); all counts the hidden ones too. */
    BookmarkItem getEditMark(int index, boolean all);

    /** The marks of the type, or null where there are none. */
    ShapeElement[] getMarksOfType(int type);
}
