/*
 * Contract for a handler that runs numbered commands, answers queries and updates, and exposes
 * selection, component and disposal.
 */
package app.layout4;

import java.awt.Component;

public interface ShapeHandler {
    Object invokeWithArgs(int cmdId, Object... args);

    Object invoke(int cmdId, Object... args);

    Object query(int cmdId, Object param);

    Object update(int cmdId, Object value);

    ShapeSelectionHandler getSelectionHandler();

    Component getComponent();

    void dispose();
}
