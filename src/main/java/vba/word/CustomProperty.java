/*
 * Offers the VBA CustomProperty object shape with no backing data: the getters log and return
 * empty strings, and delete and setValue only log after passing through invoke to their Impl
 * methods.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class CustomProperty extends OfficeBaseImpl {

    private static final short clsid = 43;

    public CustomProperty(Application app, Object parent) {
        super(app, parent);
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    public void deleteImpl() {
        writeLog("CustomProperty::delete");

    }

    public String getName() {
        writeLog("CustomProperty::getName");
        return "";
    }

    public String getValue() {
        writeLog("CustomProperty::getValue");
        return "";
    }

    public void setValue(String str) {
        // The string name and parameter types must match setValueImpl or the call cannot reach it.
        invoke(this, "setValueImpl", new Class[]{String.class}, new Object[]{str});
    }

    public void setValueImpl(String str) {
        writeLog("CustomProperty::setValue(" + str + ")");

    }
}
