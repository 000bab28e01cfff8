package emo.file.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A button of the print settings that opens a drop-down list: it shows the chosen entry (icon,
 * title, subtitle) and an arrow, stays selected while its list is open, and tells its listener
 * when it is clicked.
 */
public class MenuButton extends MenuItemEntry {

    private static final long serialVersionUID = 1L;

    public MenuButton(Action action, Icon icon, int style, String title, String subtitle) {
        super(action, icon, style, title, subtitle);
        setFocusable(true);
    }

    /** A click toggles the button (its list opens or closes) and tells the listeners. */
    @Override
    protected void clicked() {
        setSelected(!isSelected());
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
