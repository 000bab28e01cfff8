package app.document.event;

import java.util.EventObject;

/**
 * A change of a document told to its listeners: the document, the kind of change (a bit such as
 * 1, 2, 4 ... 0x200000, or one of the codes 23 to 28) and the value the change replaced.
 */
public class DocumentEvent extends EventObject {

    private final Object oldValue;
    private final int type;

    public DocumentEvent(Object document, Object oldValue, int type) {
        super(document);
        this.oldValue = oldValue;
        this.type = type;
    }

    /** The kind of change. */
    public int getType() {
        return type;
    }

    /** The value before the change, or what the change concerns (a sheet, say); may be null. */
    public Object getOldValue() {
        return oldValue;
    }
}
