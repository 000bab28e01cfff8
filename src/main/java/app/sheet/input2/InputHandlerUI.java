/*
 * Sheet input setup for a TextEditor: some change codes apply sheet input defaults, and the mouse
 * slot gets a sheet press handler.
 */
package app.sheet.input2;

import app.doc.util.Marker;
import app.doc.util.TextEditor;

public class InputHandlerUI extends Marker {
    public InputHandlerUI(TextEditor editor) { super(editor); }
    
    @Override
    public void updateListeners(byte whereChanged) {
        switch (whereChanged) {
            case 0x02: 
            case 0x03: 
            case 0x07: 
            case 0x08: 
            // Only codes 2, 3, 7, 8 and 9 reach this line, and the defaults are built once and
            // then reused.
            case 0x09: if (defaults == null) defaults = new SheetInputDefaults(this);
                       applyInputDefaults(defaults);
        }
    }

    @Override
    public void installMouseHandler(byte handlerKind) {
        // handlerKind is not used, and one press handler is reused across calls.
        if (pressHandler == null) pressHandler = new SheetPressHandler(editor);
        handlers.put("mouseHandler", pressHandler);
    }
}
