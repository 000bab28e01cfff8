/*
 * Reports a ScrollViewport to accessibility tools with the viewport role; it is built as an
 * inner-class instance of the viewport's AccessibleJComponent.
 */
package g.a9.a.menu;

import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

public class ViewportAccessible extends JComponent.AccessibleJComponent {
    final ScrollViewport viewport;

    protected ViewportAccessible(final ScrollViewport viewport) {
        viewport.super();
        this.viewport = viewport;
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.VIEWPORT;
    }
}
