package game.commonkit;

import emo.system.AppContext2;

/**
 * Touch settings of the slide view: whether the program runs in touch mode, and the width the
 * slide grows by when it is enlarged from its resize icon.
 */
public class TouchSettings {
    /** The width, in slide units, added to the slide when it is enlarged from its icon. */
    public static final int MARGIN = 280;

    private TouchSettings() {
    }

    /** True when the current application context runs in touch mode. */
    public static boolean isEnabled() {
        AppContext2 context = AppContext2.getCurrent();
        return context != null && context.isTouchMode();
    }
}
