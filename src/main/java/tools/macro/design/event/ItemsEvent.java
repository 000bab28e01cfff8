package tools.macro.design.event;

import java.util.EventObject;

/**
 * Items of the macro tree that changed: their kind and the items.
 */
public class ItemsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] items;

    public ItemsEvent(int kind, Object[] items) {
        super(Integer.valueOf(kind));
        this.items = items;
    }

    public int getKind() {
        return ((Integer) getSource()).intValue();
    }

    public Object[] getItems() {
        return items;
    }
}
