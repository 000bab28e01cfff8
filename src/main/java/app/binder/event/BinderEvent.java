package app.binder.event;

import java.util.EventObject;

/**
 * A change of a binder: its type (4 before the binder closes, 256 after it opens).
 */
public class BinderEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int type;

    public BinderEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
