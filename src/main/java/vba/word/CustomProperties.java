/*
 * Offers the VBA CustomProperties collection shape, but every call only logs and returns a fixed
 * result: null for add and item, and 0 for count.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class CustomProperties extends OfficeBaseImpl {

    private static final short clsid = 42;

    public CustomProperties(Application app, Object parent) {
        super(app, parent);
    }

    public CustomProperty add(String name, String value) {
        // add goes through invoke to addImpl, so the name string and Class array must match
        // addImpl's signature.
        return (CustomProperty) invoke(this, "addImpl", new Class[]{String.class, String.class}, new Object[]{name, value});
    }

    public CustomProperty addImpl(String name, String value) {
        writeLog("CustomProperties::add(" + name + "," + value + ")");
        return null;
    }

    public int getCount() {
        writeLog("CustomProperties::getCount");
        return 0;
    }

    public CustomProperty item(Object index) {
        writeLog("CustomProperties::item(" + index + ")");
        return null;
    }
}
