/*
 * Wraps one DictionaryItem as a VBA Dictionary: name, path, read-only state, type and delete come
 * from the item, and the language getters and setters only log and return fixed values.
 */
package vba.word;

import app.office.api.DictionaryItem;

import vba.office.OfficeBaseImpl;

public class Dictionary extends OfficeBaseImpl {

    private static final short clsid = 52;
    private DictionaryItem mDIc;

    public Dictionary(Application app, Object parent, DictionaryItem lic) {
        super(app, parent);
        // The name, path, read-only state, type and delete all go to this item.
        mDIc = lic;
    }

    public void delete() {
        writeLog("Dictionary::delete");
        mDIc.delete();
    }

    public int getLanguageID() {
        writeLog("Dictionary::getLanguageID");
        // Always 0, and setLanguageID does not store anything, so the value never changes.
        return 0;
    }

    public void setLanguageID(int id) {
        writeLog("Dictionary::setLanguageID(" + id + ")");

    }

    public boolean isLanguageSpecific() {
        writeLog("Dictionary::isLanguageSpecific");
        return false;
    }

    public void setLanguageSpecific(boolean lan) {
        writeLog("Dictionary::setLanguageSpecific(" + lan + ")");

    }

    public String getName() {
        writeLog("Dictionary::getName");
        return mDIc.getName();
    }

    public String getPath() {
        writeLog("Dictionary::getPath");
        return mDIc.getPath();
    }

    public boolean isReadOnly() {
        writeLog("Dictionary::isReadOnly");
        // Read-only is reported as true exactly when the item is the main dictionary.
        return mDIc.isMain();
    }

    public int getType() {
        writeLog("Dictionary::getType");
        // A type of 0 is kept; every other internal type is reported as 5.
        switch (mDIc.getType()) {
            case 0:
                return 0;
            default:
                return 5;
        }
    }
}
