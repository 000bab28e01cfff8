/*
 * Paints a SwatchMenu as a field with a drop arrow in its right-hand square and tracks mouse state
 * for that arrow. Painting follows one of two paths chosen by UIConstants.disableEIOLAF: a rounded
 * panel with a UI2019 arrow, or a text border with a hand-drawn bevelled box and triangle. The
 * content left of the arrow is the menu's none label or its selected icon, with a focus ring drawn
 * when the menu has focus. Mouse handlers set `pressed` and `hovered` and ask the menu to open its
 * popup or repaint.
 */
package app.ui.widget;

import emo.ebeans.BasicEMenuUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EMenuItem;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

class ItemMenuUI extends BasicEMenuUI {

    // Rendering icon
    private SwatchIcon swatchIcon = new SwatchIcon(UIConstants.WINDOW_BACKCOLOR, UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(10));

    /**
     * True while the pointer is over the arrow square; it is only updated when the UI2019 look is
     * active.
     */
    private boolean hovered;

    /**
     * Set by a left press inside the arrow square and cleared on release; the classic path then
     * draws the arrow box framed instead of bevelled.
     */
    protected boolean pressed;

    final SwatchMenu owner;

    ItemMenuUI(SwatchMenu owner) {
        this.owner = owner;
    }

    /**
     * When disabled, a light copy is drawn one pixel down-right by recursing with enable true, so
     * the recursion stops after one level; the main triangle then uses the darker colour,
     * otherwise the caller's colour. Rows start height/3 wide: height 18 gives rows 6, 4, 2 and 0
     * pixels wide, a downward point.
     */
    protected void drawTriangle(Graphics graphics, int x, int y, int height, boolean enable) {
        int w;

        if (!enable) {
            graphics.setColor(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
            drawTriangle(graphics, x+1, y+1, height, true);
            graphics.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
        }


        w = height / 3;
        y += w;
        x += w - 1;
        // Each row is two pixels shorter and shifted one pixel to the right
        while (w >= 0) {
            graphics.drawLine(x, y, x + w, y);
            x++;
            w -= 2;
            y++;
        }
    }

    /**
     * Top and left edges take `top`, bottom and right edges take `bottom`. A positive `off`
     * shortens the top edge and starts the right edge higher.
     */
    private void drawBevel(Graphics graphics,
                           int width, int height, int off,
                           Color top, Color bottom) {
        graphics.setColor(top);
        graphics.drawLine(0, 0, width - 1 - off, 0);
        graphics.drawLine(0, 1, 0, height - 1);
        graphics.setColor(bottom);
        graphics.drawLine(0, height - 1, width - 1, height - 1);
        graphics.drawLine(width - 1, 1 - off, width - 1, height - 1);
    }

    @Override
    protected void paintMenuItem(Graphics graphics, EMenuItem menuItem, Color bg, Color fg) {
        SwatchMenu item = (SwatchMenu)menuItem;
        int width = item.getWidth();
        int height = item.getHeight();
        Color oc = graphics.getColor();
        UI2019 ui = UI2019.get(graphics, true);
        boolean enable = item.isEnabled();
        if (!UIConstants.disableEIOLAF) {
            // Rounded rectangle over the owner's full bounds with an 8-pixel radius; it is white
            // when enabled and panel-coloured when disabled.
            ui.rect(0.0F, 0.0F, owner.getWidth(), owner.getHeight(),
                    UIConstants.DPIAdjust(8), 0, enable ? Color.white : UIConstants.C2019_PANEL, 0.0F);
        } else {
            EBorder.TEXT_BORDER.paintBorder(item, graphics, 0, 0, width, height);
        }

        // The arrow box is a square inset 2 from the top and right; for height 24 that is a
        // 20-pixel box at x = width-22.
        int taillen = height - UIConstants.DPIAdjust(4);
        int tailx = width - taillen - UIConstants.DPIAdjust(2);
        if (!UIConstants.disableEIOLAF) {
            ui.arrow(width - height + UIConstants.DPIAdjust(1.0F), 0.0F, height, height, 0, 0.0F,
                    enable ? UIConstants.C2019_DISABLED_FONT : UIConstants.C2019_DISABLED_INNER_FONT);
        } else if (pressed) {
            graphics.setColor(Color.red);
            graphics.drawRect(tailx, UIConstants.DPIAdjust(2), taillen, taillen);
            graphics.setColor(UIConstants.OBJECT_FONTCOLOR);
            drawTriangle(graphics, tailx+1, UIConstants.DPIAdjust(3), height, true);
        } else {
            // Paint Tail Icon
            graphics.translate(tailx, UIConstants.DPIAdjust(2));
            drawBevel(graphics, taillen, taillen, 0, UIConstants.OBJECT_BACKCOLOR, Color.black);
            graphics.translate(1, 1);
            drawBevel(graphics, taillen - UIConstants.DPIAdjust(2), taillen - UIConstants.DPIAdjust(2), 0,
                    UIConstants.OBJECT_BRIGHTER_BACKCOLOR, UIConstants.OBJECT_DARKER_BACKCOLOR);
            // Reverses the two earlier translations, so the triangle is placed in component
            // coordinates.
            graphics.translate(-tailx - 1, -3);
            graphics.setColor(UIConstants.OBJECT_FONTCOLOR);
            drawTriangle(graphics, tailx, 2, height, item.isEnabled());
        }

        int textx = 0;
        int textenx = 0;
        // From here `width` means the content area left of the arrow box, which is used to centre
        // the label or icon.
        width = tailx - UIConstants.DPIAdjust(2);

        if (item.isEnabled()) {
            Icon icon;

            // With no selection, the none label is centred. A null label returns early, so neither
            // the focus ring nor the colour restore runs.
            if (item.allowNone && item.selectedIndex < 0) {
                String text = owner.getNoneLabel();
                if (text == null) {
                    return;
                }
                Font font = graphics.getFont();
                int swidth = EBeanUtilities.getTextWidth(text, font, 0, 32);

                graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
                EBeanUtilities.paintText(graphics, null, (width - swidth) / 2, (height - font.getSize() >> 1) - UIConstants.DPIAdjust(1),
                            font, 768);

            } else {

                // selectedIndex must be a valid index into icons here.
                icon = item.icons[item.selectedIndex];
                if (icon instanceof SwatchIcon) {
                    swatchIcon.paint = ((SwatchIcon)icon).paint;
                    icon = swatchIcon;
                }

                int iwidth = icon.getIconWidth();
                int iheight = icon.getIconHeight();
                // Centred horizontally in the narrowed width after a 3-pixel margin, and centred
                // vertically.
                icon.paintIcon(item, graphics, 3 + textx + (width - 2 - iwidth) / 2, height - iheight >> 1);


            }

            if (item.hasFocus()) {
                ui.dot(3+textx, 1, width - 2 - textenx, taillen + UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(6),
                        UIConstants.C2019_SELECTED);
            }
        }

        graphics.setColor(oc);

    }



    @Override
    public void mousePressed(MouseEvent event) {
        SwatchMenu item = (SwatchMenu)event.getSource();
        if (!item.isEnabled() || !EBeanUtilities.isLeftButton(event)) {
            return;
        }
        // Only presses in the rightmost height-wide square mark the arrow pressed. Every left
        // press on an enabled menu opens the popup, passing 0 when it is already visible and 1
        // otherwise.
        if (event.getX() >= (item.getWidth() - item.getHeight())) {
            pressed = true;
        }
        item.open(item.isPopupMenuVisible() ? 0 : 1);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        SwatchMenu item = (SwatchMenu)event.getSource();
        if (!item.isEnabled()) {
            return;
        }
        // Cleared on any release over an enabled menu, even if the press missed the arrow.
        pressed = false;
        item.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // Entering and leaving share the hover test; an exit always counts as not hovering.
        mouseMoved(event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        mouseMoved(event);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        if (!UIConstants.disableEIOLAF) {
            SwatchMenu item = (SwatchMenu)event.getSource();
            boolean hover = (event.getID() == MouseEvent.MOUSE_EXITED) ? false : event.getX() >= (item.getWidth()  - item.getHeight() );
            if (hover != hovered) {
                hovered = hover;
                item.repaint();
            }
        }
    }

}
