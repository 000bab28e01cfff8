/*
 * Listener notified with a state string when a task pane's visibility, dock position or custom
 * pane changes.
 */
package vba.office.event;

import java.util.EventListener;

public interface TaskPaneListener extends EventListener{

    void visibleStateChange(String taskPaneState);

    void dockPositionStateChange(String taskPaneState);

    void customTaskPaneChange(String customTaskPane);
}
