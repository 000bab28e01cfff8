package app.doors.model;

import sheet.edit.ActionList;

/**
 * The source end of a paste link: what a linked range, object or text in another document
 * stands for. A link entry holds a handle, and when the source changes the entry takes the
 * handle's payload into its own document again. Text ranges, cell ranges and objects of a
 * workbook each give their own handle.
 */
public interface ViewHandle {

    /** The name of the document the source stands in. */
    String getDisplayName();

    /** The number of the sheet, page or view of the source within its document. */
    int getPageNo();

    /**
     * The kind of link the handle serves: 0 and 1 text, 9 a range of cells shown as a picture,
     * 11 an object linked by its source id, 7 and 13 cross references.
     */
    int getType();

    void setType(int type);

    /** How the content is taken: 0 as plain text, other values keep its formatting. */
    int getState();

    /** The content of the source as it is now, ready to paste (a clip item for text and cells). */
    Object getPayload();

    /** The id of the source object or range within its sheet. */
    int getId();

    /** The object the source lies on (a slide page, a sheet), or null when it is the document. */
    Object getTarget();

    /** The row of the document's tables that holds the source's attributes. */
    int getStyleGroup();

    /** The slot of the document's link table that holds the view made for this handle; 0 while none is made. */
    int getSlot();

    void setSlot(int slot);

    /** The line mode the view is stored under in its slot. */
    int getLineMode();

    /** The stored form of the view, as it is kept in the link table. */
    Object getContent();

    /** The id of the view made for this handle. */
    int getViewId();

    /** Makes the view of the source for a new link and returns the steps that did it. */
    ActionList createView2();

    /** Whether this handle stands for the same source as the other. */
    boolean isSameAs(ViewHandle other);
}
