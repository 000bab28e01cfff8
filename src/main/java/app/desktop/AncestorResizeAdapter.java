/*
 * When any ancestor is resized, a pending DelayTimer is flushed at once.
 */
package app.desktop;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

class AncestorResizeAdapter extends HierarchyBoundsAdapter {
    public void ancestorResized(HierarchyEvent e) {
        if (DelayTimer.isPending()) {
            DelayTimer.flush();
        }
    }
}
