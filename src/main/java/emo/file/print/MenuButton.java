package emo.file.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button of the print settings that opens a drop-down list: it shows the chosen entry (icon,
 * title, subtitle) and an arrow, stays selected while its list is open, and tells its listener
 * when it is clicked. The entries added to it (add, MenuData.addComponents) go into its list,
 * which opens under the button; removeAll empties the list.
 */
public class MenuButton extends MenuItemEntry {

    private static final long serialVersionUID = 1L;

    /** The drop-down list of the entries. */
    private final JPopupMenu list = new JPopupMenu();

    /**
     * When the list last closed while the pointer stood on the button: a press on the button
     * closes the open list before the button sees the click, which must then not open it again.
     */
    private long closedOverButton;

    public MenuButton(Action action, Icon icon, int style, String title, String subtitle) {
        super(action, icon, style, title, subtitle);
        setFocusable(true);
        list.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            /** A list closed from outside (a click elsewhere, Escape) leaves the button unselected. */
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                MenuButton.super.setSelected(false);
                closedOverButton = isShowing() && getMousePosition() != null ? System.currentTimeMillis() : 0;
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /** Puts the entry into the drop-down list. */
    @Override
    public Component add(Component entry) {
        return list.add(entry);
    }

    /** Empties the drop-down list. */
    @Override
    public void removeAll() {
        list.removeAll();
    }

    /** Whether the drop-down list is open. */
    public boolean isPopupMenuVisible() {
        return list.isVisible();
    }

    /**
     * Selecting the button opens its list under it (when it holds entries and the button is on
     * screen); deselecting it closes the list.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && list.getComponentCount() > 0 && isShowing()) {
            list.setPreferredSize(null);
            if (list.getPreferredSize().width < getWidth()) {
                list.setPreferredSize(new Dimension(getWidth(), list.getPreferredSize().height));
            }
            list.show(this, 0, getHeight());
        } else if (!selected && list.isVisible()) {
            list.setVisible(false);
        }
    }

    /**
     * A click toggles the button (its list opens or closes; a click that has just closed the list
     * leaves it closed) and tells the listeners.
     */
    @Override
    protected void clicked() {
        boolean justClosed = System.currentTimeMillis() - closedOverButton < 1000;
        closedOverButton = 0;
        setSelected(!isSelected() && !justClosed);
        fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, getTitle()));
    }

    /** Makes the listener the only one told of clicks. */
    public void setActionListener(ActionListener l) {
        for (ActionListener old : getActionListeners()) {
            removeActionListener(old);
        }
        addActionListener(l);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
            int x = getWidth() - 12;
            int y = getHeight() / 2 - 2;
            int[] xs = { x, x + 7, x + 3 };
            int[] ys = { y, y, y + 4 };
            g2.fillPolygon(xs, ys, 3);
            g2.setColor(new Color(198, 198, 198));
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        } finally {
            g2.dispose();
        }
    }
}
