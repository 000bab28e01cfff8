package app.macro.desktop;

import app.desktop.AppContext2;
import app.desktop.MainFrame;
import emo.macro.model.EventDispatcher;

import javax.swing.JDesktopPane;

/**
 * The macro editor's shell around the runs of macros: while a form is compiled and shown, the
 * editor's desktop stops following repaints, and when a run is stopped the state it left behind
 * is cleared.
 */
public final class MacroShell {

    private MacroShell() {
    }

    /**
     * Lets the code and form windows on the editor's desktop repaint as they change, or holds
     * them still while a macro works on them; when let go again, the desktop is laid out and
     * painted anew.
     */
    public static void setRefreshEnabled(boolean enabled) {
        JDesktopPane desktop = AppContext2.getDesktopPane();
        desktop.setIgnoreRepaint(!enabled);
        if (enabled) {
            desktop.revalidate();
            desktop.repaint();
            MainFrame frame = AppContext2.getMainFrame(null, false);
            if (frame != null) {
                frame.getLeftSplit().repaint();
            }
        }
    }

    /**
     * Clears what a stopped run leaves: the run and debug flags of the script engine, and the
     * interpreters of modules that were closed meanwhile.
     */
    public static void clearRunState() {
        EventDispatcher.runActive = false;
        EventDispatcher.runFailed = false;
        EventDispatcher.debugActive = false;
        EventDispatcher.debugFailed = false;
        EventDispatcher.cleanup();
    }
}
