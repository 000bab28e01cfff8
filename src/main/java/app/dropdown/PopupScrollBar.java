/*
 * A vertical scroll bar for PopupScrollPane. It takes its unit and block steps from the viewport's
 * Scrollable view and snaps its value to whole list rows. It installs PopupScrollBarUI and listens
 * for presses on itself and its arrow buttons, so a press can hand the focus to an enclosing popup
 * menu that lives in a window.
 */
package app.dropdown;

import emo.ebeans.EPopupMenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.Scrollable;

class PopupScrollBar extends JScrollBar implements MouseListener {

    final PopupScrollPane pane;

    PopupScrollBar(PopupScrollPane pane) {
        // A vertical bar; the increments come from the pane's view, as JScrollPane's own bar does.
        super(VERTICAL);
        this.pane = pane;
        addMouseListener(this);
    }

    public int getUnitIncrement(int direction) {
        JViewport vp = pane.getViewport();
        if (vp != null && vp.getView() instanceof Scrollable) {
            return ((Scrollable) vp.getView()).getScrollableUnitIncrement(vp.getViewRect(), getOrientation(), direction);
        }
        return super.getUnitIncrement(direction);
    }

    public int getBlockIncrement(int direction) {
        JViewport vp = pane.getViewport();
        if (vp != null && vp.getView() instanceof Scrollable) {
            return ((Scrollable) vp.getView()).getScrollableBlockIncrement(vp.getViewRect(), getOrientation(), direction);
        }
        return super.getBlockIncrement(direction);
    }

    // Snaps the value to a multiple of the list's cell height.
    public void setValue(int n) {
        // The view must be a JList with a first cell. With 16-pixel rows, 37 snaps down to 32.
        n -= n % ((JList) pane.getViewport()
                .getView()).getCellBounds(0, 0).height;
        super.setValue(n);
    }

    public void updateUI() {
        // JScrollBar's constructor calls updateUI, so this runs before pane is assigned and must
        // not use it.
        PopupScrollBarUI u = new PopupScrollBarUI();
        setUI(u);
        u.addArrowListeners(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    /*
     * Gives the focus to the popup menu holding this scrollbar,
     * provided that menu sits inside a window.
     */
    public void mousePressed(MouseEvent e) {
        // The bar's grandparent must be an EPopupMenu; the search then climbs from it until it
        // reaches a JWindow or runs out of parents.
        Component owner = getParent();
        if (owner != null) {
            owner = owner.getParent();
            if (owner instanceof EPopupMenu) {
                Component win = owner;
                do {
                    if ((owner = owner.getParent()) == null) {
                        return;
                    }
                } while (!(owner instanceof JWindow));
                win.requestFocus();
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
