/*
 * Adds no behaviour; offers a no-argument constructor and one taking a handler.
 */
package app.sheet.input2;

import app.doc.util.CurveFlags;

public class SheetInputDefaults extends CurveFlags {
    public SheetInputDefaults() {
    }

    public SheetInputDefaults(InputHandlerUI handler) {
        super(handler);
    }
}
