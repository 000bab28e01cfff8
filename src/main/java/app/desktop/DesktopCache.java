package app.desktop;

/**
 * What the program keeps of the macro editor between its showings. A resident program that hid
 * its last window drops it, so that the memory is freed until the editor is opened again.
 */
public final class DesktopCache {

    private DesktopCache() {
    }

    public static void clear() {
        MainFrame.release();
    }
}
