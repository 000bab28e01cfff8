/*
 * Holds three independent view switches, scroll lock, dark mode and annotation visibility, each
 * with a plain getter and setter; all start false, and nothing here checks or reacts to a change.
 */
package app.pdf.view;

public class ViewFlags {
    private boolean scrollLocked;
    private boolean darkMode;
    private boolean annotationsVisible;
    private int mode;

    public void setDarkMode(boolean dark) {
        this.darkMode = dark;
    }

    public boolean getDarkMode() {
        return this.darkMode;
    }

    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    public boolean getScrollLocked() {
        return this.scrollLocked;
    }

    public void setAnnotationsVisible(boolean visible) {
        this.annotationsVisible = visible;
    }

    public boolean getAnnotationsVisible() {
        return this.annotationsVisible;
    }
}
