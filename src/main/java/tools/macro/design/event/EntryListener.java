package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the entries of the macro tree be created and changed.
 */
public interface EntryListener extends EventListener {

    void entryCreated(EntryEvent event);

    void entryChanged(EntryEvent event);
}
