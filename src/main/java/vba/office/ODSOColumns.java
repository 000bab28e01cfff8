/*
 * Column collection tied to a vba.word.Application. Count and item lookup go through invoke to
 * Impl methods that log the call and return zero or null.
 */
package vba.office;

import vba.word.Application;

public class ODSOColumns extends OfficeBaseImpl {

    private static final short clsid = 0x273A;

    public ODSOColumns(Application application, Object parent) {
        super(application, parent);
    }

    public int getCount() {
        Integer ret = (Integer) invoke(this, "getCountImpl", null, null);
        return ret;
    }

    public int getCountImpl() {
        writeLog("ODSOColumns::getCount");
        return 0;
    }

    public Object item(Object index) {
        // The raw invoke result is returned as Object without a cast, so whatever type the Impl
        // yields passes through.
        return invoke(this, "itemImpl", new Class[] { Object.class }, new Object[] { index });
    }

    public Object itemImpl(Object index) {
        writeLog("ODSOColumns::item(" + index + ")");
        return null;
    }

}
