/*
 * Menu item for task-pane menus that draws a gray outline around itself and delegates the painting
 * of its content to PaneMenuItemUI; the static create methods set flags, tooltip, mnemonic and
 * order and always return an enabled item.
 */
package emo.page.taskpane;

import emo.ebeans.EMenuItem;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;

public class PaneMenuItem extends EMenuItem {
    public PaneMenuItem(String text, Object command, int iconId, int flags) {
        super(text, command, iconId, flags);
    }

    /**
     * A non-null text sets flag 256, and with flag 8 also set the text becomes the default
     * tooltip. The low byte of mnemonic is the mnemonic key when it is non-zero, and the higher
     * bits become order: for example, 0x0341 gives key 0x41 and order 3.
     */
    public static PaneMenuItem create(String text, Object command, String toolTip, int mnemonic, int iconId, int flags) {
        if (text != null) {
            flags |= 256;
            if (toolTip == null && (flags & 8) != 0) {
                toolTip = text;
            }
        }

        PaneMenuItem item = new PaneMenuItem(text, command, iconId, flags);
        if (!item.isEnabled()) {
            item.setEnabled(true);
        }

        if ((byte) mnemonic != 0) {
            item.setMnemonic((byte) mnemonic);
        }

        item.order = mnemonic >> 8;
        if (toolTip != null) {
            item.setToolTipText(toolTip);
        }

        return item;
    }

    /** The same as the create above, for an item whose icon is an Icon. */
    public static PaneMenuItem create(String text, Icon icon, String toolTip, int mnemonic, int iconId, int flags) {
        // Forwards the Icon unchanged as the command argument of the general create.
        return create(text, (Object) icon, toolTip, mnemonic, iconId, flags);
    }

    @Override
    public void updateUI() {
        this.setUI(new PaneMenuItemUI());
    }

    @Override
    protected void paintBorder(Graphics graphics) {
        graphics.setColor(Color.gray);
        // Draws the four edges with lines that end at the full width and height values.
        graphics.drawLine(0, 0, this.getWidth(), 0);
        graphics.drawLine(0, 0, 0, this.getHeight());
        graphics.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight());
        graphics.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight());
    }
}
