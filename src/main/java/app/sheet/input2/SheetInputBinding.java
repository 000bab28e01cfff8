/*
 * Creates the inherited handler for a given application context and adds no behaviour.
 */
package app.sheet.input2;

import emo.system.AppContext2;

import app.doc.util.ShapeStateHandler;

public class SheetInputBinding extends ShapeStateHandler {
    public SheetInputBinding(AppContext2 context) {
        super(context);
    }
}
