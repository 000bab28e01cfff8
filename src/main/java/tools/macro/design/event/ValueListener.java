package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the values that the macro forms' controls hold change.
 */
public interface ValueListener extends EventListener {

    void valueChanged(ValueEvent event);
}
