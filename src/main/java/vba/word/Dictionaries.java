/*
 * Wraps a DictionaryCollection as the VBA Dictionaries collection, creating, deleting, counting
 * and looking up dictionaries through it. Each result is wrapped in a Dictionary whose parent is
 * this collection.
 */
package vba.word;

import app.office.api.DictionaryCollection;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Dictionaries extends OfficeBaseImpl {

    private static final short clsid = 51;
    private DictionaryCollection mDics;

    public Dictionaries(Application app, Object parent, DictionaryCollection dics) {
        super(app, parent);
        mDics = dics;
    }

    public Dictionary add(String str) {
        writeLog("Dictionaries::add(" + str + ")");
        return new Dictionary((Application) getApplication(), this, mDics.create(str));
    }

    public void clearAll() {
        writeLog("Dictionaries::clearAll");
        // Deletes from the last index down to 0; if deleting removes an item from the collection,
        // counting down keeps the lower indexes still to be visited valid.
        for (int i = mDics.getCount() - 1; i >= 0; i--) {
            mDics.getItem(i).delete();
        }
    }

    public int getCount() {
        writeLog("Dictionaries::getCount");
        return mDics.getCount();
    }

    public Dictionary item(Object index) {
        writeLog("Dictionaries::item(" + index + ")");

        // A null index returns null, a String is looked up by name, and any other value is
        // converted to a long.
        if (index == null) {
            return null;
        } else if (index instanceof String) {
            return new Dictionary((Application) getApplication(), this, mDics.findByName((String) index));
        }
        long n = 0;
        try {
            // The conversion is given 1 as its default; if it throws, item returns null.
            n = Utilities.getDefaultArgByLong(index, 1L);
        } catch (Exception e) {
            return null;
        }
        // The number is passed to getItem as converted, without subtracting 1.
        return new Dictionary((Application) getApplication(), this, mDics.getItem((int) n));
    }

    public int getMaximum() {
        writeLog("Dictionaries::getMaximum");
        // The maximum comes from the collection's getMaxCount.
        return mDics.getMaxCount();
    }
}
