/*
 * Collection of project items that must be built with a vba.word.Application. Count and item
 * lookup go through invoke to Impl methods that log the call and report zero items or null.
 */
package vba.office;

import vba.word.Application;

public class HTMLProjectItems extends OfficeBaseImpl {

    private static final short clsid = 0x2733;

    public HTMLProjectItems(Application application, Object parent) {
        super(application, parent);
    }

    public int getCount() {
        Integer ret = (Integer) invoke(this, "getCountImpl", null, null);
        return ret;
    }

    public int getCountImpl() {
        writeLog("HTMLProjectItems::getCount");
        return 0;
    }

    public HTMLProjectItem item(Object index) {
        // The index is declared as Object, so a key of any type is forwarded unchanged.
        HTMLProjectItem projectItem = (HTMLProjectItem) invoke(this, "itemImpl", new Class[] { Object.class },
                new Object[] { index });
        return projectItem;
    }

    public HTMLProjectItem itemImpl(Object index) {
        writeLog("HTMLProjectItems::item(" + index + ")");
        return null;
    }

}
