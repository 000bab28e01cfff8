/*
 * Look-and-feel for menu items in a StatusBarPanel. Each item gets a fixed size from
 * LayoutMetrics.itemWidth and StatusBarPanel.buttonSize, and mouse releases that are popup
 * triggers are ignored. After normal painting it draws a separator line just above the item's top
 * inset, colored according to the owner context's toolbarStyle.
 */
package app.sheet.view;
import ui.LayoutMetrics;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import game.commonkit.ColorUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class ToolbarMenuItemUI extends BasicEMenuItemUI {
    private boolean hovered;
    final StatusBarPanel owner;

    @Override
    protected Dimension getPreferredMenuItemSize(EMenuItem item) {
        return new Dimension(LayoutMetrics.itemWidth, StatusBarPanel.buttonSize);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Popup-trigger releases are dropped; only other releases reach the default handling.
        if (!EBeanUtilities.isPopupTrigger(event)) {
            super.mouseReleased(event);
        }
    }

    @Override
    public void paint(Graphics graphics, JComponent component) {
        super.paint(graphics, component);
        if (component instanceof EMenuItem) {
            if (this.owner.appContext.toolbarStyle) {
                graphics.setColor(UIConstants.TOOLBAR_BOTTOM_COLOR);
            } else {
                graphics.setColor(ColorUtil.getColor(102, 102, 102));
            }
            Insets insets = ((EMenuItem)component).getInsets();
            // The line sits 2 scaled pixels above the top inset and runs toward the owner panel's
            // width rather than the item's.
            int lineY = insets.top - UIConstants.DPIAdjust(2);
            graphics.drawLine(insets.left - UIConstants.DPIAdjust(2), lineY, this.owner.getWidth() - insets.right - (UIConstants.DPIAdjust(1)), lineY);
        }
    }

    ToolbarMenuItemUI(StatusBarPanel owner) {
        this.owner = owner;
    }
}
