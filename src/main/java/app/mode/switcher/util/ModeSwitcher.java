package app.mode.switcher.util;

import emo.system.AppContext2;

/**
 * Settles a context before its window switches to another document type, so that nothing half
 * done is carried into the other view.
 */
public final class ModeSwitcher {

    private ModeSwitcher() {
    }

    /**
     * Settles what is still open in the context before it shows the given type: typed input that
     * is not committed yet and an edit still running. Nothing is settled when the context already
     * shows that type.
     */
    public static void solveAllMaybes(AppContext2 context, int type) {
        if (context == null || context.getMode() == type) {
            return;
        }
        context.endInput();
        context.stopEditing();
    }
}
