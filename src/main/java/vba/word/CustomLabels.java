/*
 * Wraps a ControlState as the VBA CustomLabels collection, creating and indexing labels through it
 * and wrapping each result in a CustomLabel whose parent is this collection. Numeric indexes are
 * one-based on the VBA side and zero-based inside the state.
 */
package vba.word;

import engine.api.model.ControlState;

import vba.office.OfficeBaseImpl;

public class CustomLabels extends OfficeBaseImpl {

    private static final short clsid = 41;
    private ControlState mLabels;

    public CustomLabels(Application app, Object parent, ControlState labels) {
        super(app, parent);
        mLabels = labels;
    }

    public CustomLabel add(String str, Object str1) {
        writeLog("CustomLabels::add(" + str + "," + str1 + ")");
        // The second argument counts only when it is a Boolean; anything else, including null, is
        // treated as false.
        boolean bb = false;
        if (str1 instanceof Boolean) {
            bb = (Boolean) str1;
        }
        return new CustomLabel((Application) getApplication(), this, mLabels.add(str, bb));
    }

    public int getCount() {
        writeLog("CustomLabels::getCount");
        return mLabels.getCount();
    }

    public CustomLabel item(Object index) {
        writeLog("CustomLabels::item(" + index + ")");
        if (index instanceof Number) {
            int n = ((Number) index).intValue();
            // The one-based VBA index is decremented before lookup, so item(1) reads the state's
            // entry 0; no bounds check is made here.
            return new CustomLabel((Application) getApplication(), this, mLabels.getItem(--n));
        } else if (index instanceof String) {
            // lookup by name is not supported
        }
        // Reached for String and all other index types.
        return null;
    }
}
