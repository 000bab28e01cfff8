package emo.system;

import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A view that a tab of the main window shows: the tab strip asks it before it leaves the tab,
 * tells it when its tab comes to the front, and asks it before the tab closes. The data is what
 * the tab stands for (for the document area, the kind of document it shows).
 */
public abstract class PageView extends JPanel {

    /** A view laid out by the manager; null when the view lays itself out. */
    protected PageView(LayoutManager layout) {
        super(layout);
    }

    /** Whether the view lets its tab close. */
    public abstract boolean canExit(Object data);

    /** Brings the view's page for the data to the front. */
    public abstract void applyCategory(Object data);

    /** Whether the view may leave the page for the data (its documents let go). */
    public abstract boolean canApply(Object data);

    /** Takes the view out of the window once no tab shows it. */
    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
        removeAll();
    }
}
