/*
 * Pluggable look-and-feel delegate for the viewport. When installed it sets the component's
 * background, foreground and font from the "Viewport.*" UIManager defaults; uninstalling and reset
 * leave the component as it is.
 */
package g.a9.a.menu;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

public class ViewportUI extends ComponentUI {
    /**
     * Returns a new delegate on every call rather than sharing one instance.
     */
    public static ComponentUI createUI(final JComponent component) {
        return new ViewportUI();
    }

    @Override
    public void installUI(final JComponent component) {
        super.installUI(component);
        this.installColors(component);
    }

    @Override
    public void uninstallUI(final JComponent component) {
        super.uninstallUI(component);
        this.uninstallColors(component);
    }

    private void installColors(final JComponent component) {
        LookAndFeel.installColorsAndFont(component, "Viewport.background", "Viewport.foreground", "Viewport.font");
    }

    private void uninstallColors(final JComponent component) {
    }

    public void reset() {
    }
}
