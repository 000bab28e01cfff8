package application.workbooks.workbook.documents.document.bookmarks;

import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;

import app.api.bookmark.BookmarkCollection;
import app.chart.style2.BookmarkEntry;
import tools.word.model.BookmarkItem;

/**
 * 文档的书签集合: the bookmarks of a document as the macro object model reaches them, read from
 * the mark manager of the document's text model (its handler 0). Every lookup reads the marks
 * afresh, so the results follow later inserts and deletes.
 */
public class Bookmarks extends OfficeBaseImpl {

    private final Document host;

    public Bookmarks(Document host) {
        super(host.getApplication(), host);
        this.host = host;
    }

    /** The marks of the document's text model. */
    private BookmarkCollection marks() {
        return (BookmarkCollection) host.getMDocument().getModel().getHandler(0);
    }

    /**
     * 按名字取书签, the name compared without case; hidden bookmarks are found too.
     *
     * @return the bookmark, or null when the document has none of that name
     */
    public BookMark getBookMark(String name) {
        writeDebugLog("Bookmarks::getBookMark(" + name + ")");
        if (name == null) {
            return null;
        }
        BookmarkItem item = marks().findShape(name);
        return item != null ? new BookMark(host, item) : null;
    }

    /**
     * 所有书签, in the order of the document; the hidden ones only while the option to show
     * hidden bookmarks is on.
     */
    public BookMark[] getAllBookmarks() {
        writeDebugLog("Bookmarks::getAllBookmarks");
        BookmarkItem[] items = marks().getEditMarks(BookmarkEntry.loadHidden());
        if (items == null) {
            return new BookMark[0];
        }
        BookMark[] result = new BookMark[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = new BookMark(host, items[i]);
        }
        return result;
    }

    /** 所有书签的名字, in the order of getAllBookmarks. */
    public String[] getBookmarkNames() {
        writeDebugLog("Bookmarks::getBookmarkNames");
        BookMark[] all = getAllBookmarks();
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i].getName();
        }
        return names;
    }

    /** 删除书签: the bookmark of the name goes, its text stays. */
    public void remove(String name) {
        writeDebugLog("Bookmarks::remove(" + name + ")");
        if (name != null) {
            marks().removeMark(name);
        }
    }
}
