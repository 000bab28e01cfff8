package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the items of the macro tree change.
 */
public interface ItemsListener extends EventListener {

    void itemsChanged(ItemsEvent event);
}
