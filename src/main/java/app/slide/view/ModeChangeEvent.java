package app.slide.view;

import java.util.EventObject;

/**
 * Tells that a presentation view went from one view mode to another (0 normal, 1 outline, 2 sorter,
 * 3 notes and so on).
 */
public class ModeChangeEvent extends EventObject {

    private final int oldMode;
    private final int newMode;

    public ModeChangeEvent(Object source, int oldMode, int newMode) {
        super(source);
        this.oldMode = oldMode;
        this.newMode = newMode;
    }

    /** The mode the view leaves. */
    public int getOldMode() {
        return oldMode;
    }

    /** The mode the view enters. */
    public int getNewMode() {
        return newMode;
    }
}
