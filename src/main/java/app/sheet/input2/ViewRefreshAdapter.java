/*
 * Reacts to every property change by resetting the panel's editor to mode 0 and making it
 * inactive.
 */
package app.sheet.input2;

import app.doc.util.TextEditor;
import app.doc.util.PropertyHandler;

public class ViewRefreshAdapter extends PropertyHandler {

    @Override
    public void bind(TextEditor ctx, String key) {
        super.bind(ctx, key);
    }

    @Override
    public void onPropertyChange(String propertyName, Object newValue, Object oldValue) {
        // The property name and both values are ignored, so every change triggers the same reset.
        panel.getEditor().setMode( 0);
        panel.getEditor().setActive( false);
    }

}
