/*
 * Paints a ToolButton in three steps. When the themed look is active, it fills a background that
 * depends on the button's state and draws a top border line. It then lays out the icon and label
 * through EBeanUtilities.layoutCompoundLabel. Last, it paints the icon and draws the label text in
 * a colour that depends on whether the button is enabled.
 */
package app.slide.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class RolloverButtonUI extends BasicButtonUI {

    @Override
    public void paint(Graphics graphics, JComponent c) {
        // The cast means this UI must be installed only on ToolButton components; any other
        // component throws ClassCastException here.
        ToolButton button = (ToolButton) c;
        ButtonModel model = button.getModel();
        // Without the themed look, nothing is filled and no border is drawn. Pressed and rollover
        // states use the same fill colour.
        if (!UIConstants.disableEIOLAF && button.context.themed) {
            // draw background based on state
            if (model.isPressed()) {
                graphics.setColor(RUIConstants.PG_STATUSBAR_ROLLOVER_COLOR);
                graphics.fillRect(0, 0, button.getWidth(), button.getHeight());
            } else if (model.isRollover()) {
                graphics.setColor(RUIConstants.PG_STATUSBAR_ROLLOVER_COLOR);
                graphics.fillRect(0, 0, button.getWidth(), button.getHeight());
            } else {
                graphics.setColor(PaintGraphics.windowBack);
                graphics.fillRect(0, 0, button.getWidth(), button.getHeight());
            }
            graphics.setColor(PaintGraphics.windowTabBorderScheme);
            graphics.drawLine(0, 0, button.getWidth(), 0);
        }

        Icon icon = button.getIcon();
        String label = button.getText();
        Rectangle textRect = new Rectangle(0, 0, 0, 0);
        // The clone gives the icon and text their own rectangle objects, so the layout call can
        // set the two positions separately.
        Rectangle iconRect = (Rectangle) textRect.clone();

        Object layout = EBeanUtilities.layoutCompoundLabel(
                button,
                button.getFont(),
                label,
                icon,
                button.getVerticalAlignment(),
                button.getHorizontalAlignment(),
                button.getVerticalTextPosition(),
                button.getHorizontalTextPosition(),
                0,
                null,
                iconRect,
                textRect,
                button.getIconTextGap());

        if (icon != null) {
            paintIcon(graphics, c, iconRect);
        }
        // Text is drawn only when the layout call returns non-null. It is placed at textRect's x
        // and y using UIConstants.FONT, not the button's own font.
        if (layout != null) {
            if (model.isEnabled()) {
                graphics.setColor(PaintGraphics.windowTabFontScheme);
            } else {
                graphics.setColor(RUIConstants.PG_ZOOM_DISABLE_COLOR);
            }
            EBeanUtilities.paintText(
                    graphics,
                    label,
                    textRect.x,
                    textRect.y,
                    UIConstants.FONT,
                    0);
        }
    }
}
