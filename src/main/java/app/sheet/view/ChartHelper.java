package app.sheet.view;

import java.awt.Component;

/**
 * Holds the component whose cursor the busy-cursor tasks (BusyCursorTask, BusyCursorTaskAlt) set,
 * and whether such a task has marked it busy.
 */
public class ChartHelper {
    /** the component whose cursor the tasks set */
    Component cursorTarget;
    /** true once a busy-cursor task has run */
    boolean busy;

    public ChartHelper(Component cursorTarget) {
        this.cursorTarget = cursorTarget;
    }
}
