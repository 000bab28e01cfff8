package app.beans.event;

import java.util.EventObject;

/**
 * An event of a document that its macros answer. Its type is one of 1 activate, 2 deactivate,
 * 4 before close, 8 before print, 16 before save, 32 new worksheet, 64 new text document,
 * 128 new presentation, 512 after save, 1024 open; its source is the document.
 */
public class BeanEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int type;

    public BeanEvent(Object document, int type) {
        super(document);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
