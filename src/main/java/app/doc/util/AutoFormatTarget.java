package app.doc.util;

import emo.system.AppContext2;

/**
 * What a text editor hands the results of its automatic formatting to: it shows them in a popup
 * of its own, which the editor hides when a document editor gets the focus back. The editor keeps
 * its window in mainControl when that changes (TextEditor.setMainControl).
 */
public abstract class AutoFormatTarget {

    /** the window of the editor this target belongs to */
    public AppContext2 mainControl;

    /** Whether the popup of this target is on screen. */
    public abstract boolean isPopupVisible();

    /** Shows or hides the popup of this target. */
    public abstract void setPopupVisible(boolean visible);
}
