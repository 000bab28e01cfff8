/*
 * Paints a scroll bar arrow button itself. A pressed and armed button gets a selected fill and an
 * icon shifted down one pixel; a hovered button gets a hover fill. Both states add an inset
 * outline in popup or tab colours, chosen by the context. Hover state comes from the button's own
 * enter and exit events. Direction 0 (TYPE_PREVIOUS) draws from the previous tips and any other
 * direction from the next tips, indexed by the scroll bar UI's tooltip index.
 */
package g.a9.a.menu;

import emo.ebeans.EButton;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.Icon;

import app.formatting.ui.strings.TooltipStrings;

/**
 * Arrow button of the scroll bar. It paints its own pressed and hover
 * highlight and shows a tooltip chosen by its direction.
 */
public class ToolbarButton extends EButton implements MouseListener {

    private AppContext2 context;

    private boolean hovered;
    public final static int TYPE_PREVIOUS = 0;
    private int direction;
    private ScrollBarView model;
    private ScrollBarUI2 scrollBar;

    public ToolbarButton(ScrollBarUI2 scrollBar) {
        this(TYPE_PREVIOUS, scrollBar);
    }

    public ToolbarButton(int direction, ScrollBarUI2 scrollBar) {
        this.direction = direction;
        // A non-null empty tooltip registers the button with Swing's tooltip manager, which then
        // asks getToolTipText(MouseEvent) for the real text.
        setToolTipText("");
        this.context = AppContext2.findContext(null);
        this.model = null;
        this.scrollBar = scrollBar;
        addMouseListener(this);
        setBorder(null);
        setOpaque(false);
    }

    /**
     * The index comes from the scroll bar UI and is used unchecked, so it must fall within both
     * tip arrays.
     */
    public String getToolTipText(MouseEvent e) {
        String str = "";
        if (direction == TYPE_PREVIOUS) {
            int i = scrollBar.getTooltipIndex();
            str = TooltipStrings.previousTips[i];
        } else {
            int i = scrollBar.getTooltipIndex();
            str = TooltipStrings.nextTips[i];
        }
        return str;
    }

    public void paint(Graphics g) {
        Color color = g.getColor();
        ButtonModel model = getModel();
        int offsetY = 0;
        // Pressed means the mouse is down and still over the button. Dragging off disarms the
        // model, which drops the pressed look.
        boolean pressed = model.isPressed() && model.isArmed();

        if (pressed) {
            offsetY += 1;
            g.setColor(UIConstants.POPUP_SELECTED_BACKCOLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(color);
        } else if (hovered) {
            g.setColor(RUIConstants.WP_STATUSBAR_SELECT_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(color);
        }

        if (hovered || pressed) {
            g.setColor(context.usePopupColors ? UIConstants.POPUP_SELECTED_COLOR_3 : UIConstants.TABBEDPANE_SELECTED_COLOR_3);
            // The outline starts one pixel in at the top and left. With width - 2, it reaches the
            // last pixel column on the right.
            g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
            g.setColor(color);
        }

        Icon icon = getIcon();

        // The button's own icon only decides whether anything is painted. Directions 0 and 1 swap
        // in loader icons in the context's icon style, while other directions paint the set icon.
        // The icon is centred horizontally and moved down one pixel while pressed.
        if (icon != null) {
            if (direction == 0) {
                icon = ImageLoader.loadIcon(2517, true,scrollBar.getScrollBar().context.getIconStyle());
            } else if (direction == 1) {
                icon = ImageLoader.loadIcon(3028, true,scrollBar.getScrollBar().context.getIconStyle());
            }
            int iconWidth = icon.getIconWidth();
            icon.paintIcon(this, g, (getWidth() - iconWidth) / 2, offsetY);
        }
    }

    public void mouseClicked(MouseEvent event) {
    }


    public void mouseEntered(MouseEvent event) {
        hovered = true;
        repaint();
    }


    public void mouseExited(MouseEvent event) {
        hovered = false;
        repaint();
    }


    public void mousePressed(MouseEvent event) {
    }


    public void mouseReleased(MouseEvent event) {
    }


    /**
     * Unregisters the mouse listener and clears the references, including the inherited ui field.
     */
    public void dispose() {
        removeMouseListener(this);
        model = null;
        ui = null;
        scrollBar = null;
    }
}
