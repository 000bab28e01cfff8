package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the notifications of the macro environment.
 */
public interface NotificationListener extends EventListener {
}
