package app.filebrowser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Look of a tab button of the recent-files panel: the selected tab gets a filled background, a
 * tab under the mouse a lighter one, then icon and text are laid out as usual. State 0 is a tab
 * with an icon, 1 a tab without one, 2 a text-only button, whose background is a rounded frame.
 */
class TabButtonUI extends BasicToggleButtonUI {

    private static final Color SELECTED = new Color(0xD5E1F2);

    private static final Color ROLLOVER = new Color(0xE8EFF8);

    final RecentPanel owner;

    final int state;

    public TabButtonUI(RecentPanel owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        Color fill = model.isSelected() || model.isPressed() ? SELECTED : model.isRollover() ? ROLLOVER : null;
        if (fill != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(fill);
            if (state == 2) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 6, 6);
            } else {
                g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
            g2.dispose();
        }
        super.paint(g, c);
    }
}
