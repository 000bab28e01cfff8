package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the selected index of the macro tree change.
 */
public interface IndexListener extends EventListener {

    void indexChanged(IndexEvent event);
}
