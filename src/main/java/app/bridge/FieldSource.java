/*
 * Declares, with no bodies, the field operations on one document: fields are found by long offset
 * or by int index and come back as FieldView objects, which removeField takes back. A second
 * group, storeField, loadField and discardField, keys stored field data by BookmarkItem, and
 * fieldOf and forgetField link CharInfo to that group.
 */
package app.bridge;

import app.fields.CharInfo;
import java.util.HashMap;
import tools.word.model.BookmarkItem;
import tools.word.model.Host;

/**
 * The fields of one document: finding, inserting, removing and locking them. Field indexes count
 * from 1; 0 means none. DocumentFields implements it.
 */
public interface FieldSource {
    FieldView insertField(long pos, long len, int type, String code);

    FieldView findField(long pos);

    void removeField(FieldView view);

    void removeRange(long start, long end);

    void hideRange(long start, long end);

    void setLockedRange(long start, long end, boolean lock);

    FieldView[] getFieldsIn(long from, long to);

    int getFieldCount();

    FieldView getField(int index);

    int findFirstUnlocked();

    Host getRange();

    void storeField(int type, int flags, int format, String code, BookmarkItem item);

    Object loadField(BookmarkItem item);

    void discardField(BookmarkItem item);

    BookmarkItem fieldOf(CharInfo field);

    void forgetField(CharInfo field);

    HashMap getAttributes();

    HashMap getFieldByField();
}
