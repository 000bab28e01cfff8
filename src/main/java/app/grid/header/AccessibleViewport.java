/*
 * Gives a SlideScrollPane an accessible context, built as an inner AccessibleJComponent of that
 * pane, whose role is always the viewport role.
 */
package app.grid.header;

import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

public class AccessibleViewport extends JComponent.AccessibleJComponent {
    final SlideScrollPane viewport;
    protected AccessibleViewport(SlideScrollPane vport) {
        vport.super();
        viewport = vport;
    }
    
    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.VIEWPORT;

    }
    
}
