package app.doors.model;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

/**
 * Makes the link to what a clipboard item was copied from, for one kind of source object: the
 * handle that reaches the source and the entry that the pasted link is kept as.
 */
public interface EntryFactory {

    /**
     * The handle to the source of the item (its workbook, sheet or shape) for the given kind of
     * area; null when the source is no longer open.
     */
    ViewHandle createHandle(AppContext2 context, ClipItem item, int areaType);

    /** The link entry for the item; null when its source is no longer open. */
    NamedEntry createEntry(AppContext2 context, ClipItem item);
}
