/*
 * Paints a toggle button as an icon beside its text, picking the icon from the button's model
 * state and using one fixed ImageLoader image whenever no state-specific icon is found. paint
 * resolves the icon, lays out icon and text with EBeanUtilities.layoutCompoundLabel into two
 * shared rectangles, fills the background when opaque, then draws the icon and either the HTML
 * view or plain text. getPreferredSize runs the same layout call without rectangles and uses its
 * result as the size.
 */
package app.cloud.account;

import emo.ebeans.EBeanUtilities;
import emo.system.ImageLoader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicRadioButtonUI;
import javax.swing.text.View;

class ImageRadioButtonUI extends BasicRadioButtonUI {
    /**
     * Both rectangles are static, shared by every instance of this UI and overwritten by each
     * layout call, so their contents hold only for the paint that just filled them.
     */
    private static Rectangle iconRect = new Rectangle();
    private static Rectangle textRect = new Rectangle();
    private Icon defaultIcon = ImageLoader.getIcon(7504);

    public ImageRadioButtonUI() {
    }

    public synchronized void paint(Graphics g, JComponent c) {
        final AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();
        Font f = c.getFont();
        Icon icon = b.getIcon();
        Icon altIcon = null;
        if (icon != null) {
            // Precedence is disabled, then pressed and armed, then selected, then rollover; the
            // first matching state picks the alternative icon.
            if (!model.isEnabled()) {
                if (model.isSelected()) {
                    altIcon = b.getDisabledSelectedIcon();
                } else {
                    altIcon = b.getDisabledIcon();
                }
            } else if (model.isPressed() && model.isArmed()) {
                altIcon = b.getPressedIcon();
                if (altIcon == null) {
                    // Use selected icon
                    altIcon = b.getSelectedIcon();
                }
            } else if (model.isSelected()) {
                if (b.isRolloverEnabled() && model.isRollover()) {
                    altIcon = b.getRolloverSelectedIcon();
                    if (altIcon == null) {
                        altIcon = b.getSelectedIcon();
                    }
                } else {
                    altIcon = b.getSelectedIcon();
                }
            } else if (b.isRolloverEnabled() && model.isRollover()) {
                altIcon = b.getRolloverIcon();
            }

            // With no alternative found, the default image replaces even the button's own icon, so
            // an enabled, unselected button without rollover shows the default image rather than
            // getIcon(); the own icon survives only when the default image is null.
            if (altIcon != null) {
                icon = altIcon;
            } else {
                if(defaultIcon!=null) {
                    icon = defaultIcon;
                }
            }
        }else{
            icon=defaultIcon;
        }

        Object text = EBeanUtilities.layoutCompoundLabel(c,f,b.getText(),icon,
                                                         b.getVerticalAlignment(),
                                                         b.getHorizontalAlignment(),
                                                         b.getVerticalTextPosition(),
                                                         b.getHorizontalTextPosition(),
                                                         0,null,iconRect, textRect,b.getIconTextGap());


        if (c.isOpaque()) {
            g.setColor(b.getBackground());
            g.fillRect(0,0,c.getWidth(), c.getHeight());
        }

        icon.paintIcon(c, g, iconRect.x, iconRect.y);

        // Draw the text if needed
        if (text != null) {
            View v = (View) c.getClientProperty(BasicHTML.propertyKey);
            if (v != null) { // html text
                v.paint(g, textRect);
            } else {
                if (c.isEnabled()) {
                    // A disabled button keeps whatever colour the Graphics already holds.
                    g.setColor(c.getForeground());
                }
                int mnemonicIndex = 0;
                if (b.getDisplayedMnemonicIndex() >= 0) {
                    // The mnemonic character is shifted into the upper 16 bits, e.g. mnemonic 'A'
                    // (65) gives 4259840; with no displayed mnemonic index the value stays 0.
                    mnemonicIndex = (b.getModel().getMnemonic()<<16);
                }
                EBeanUtilities.paintText(g, null , textRect.x,textRect .y,b,mnemonicIndex);
            }
        }

        if ((b.hasFocus()) && (b.isFocusPainted()) && (textRect.width > 0)) {
          int h = textRect.height;
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        final AbstractButton b = (AbstractButton)c;
        Icon icon = b.getIcon();
        // Falls back to the default image as paint does, so the preferred size leaves room for the
        // image that is actually drawn when the button has no icon.
        if(icon==null){
            icon=defaultIcon;
        }
        // In paint the same call's result is used as the text to draw; here, with null rectangles,
        // it is cast to Dimension.
        return (Dimension)EBeanUtilities.layoutCompoundLabel(c,b.getFont(),b.getText(),icon,
                                                         b.getVerticalAlignment(),
                                                         b.getHorizontalAlignment(),
                                                         b.getVerticalTextPosition(),
                                                         b.getHorizontalTextPosition(),
                                                         0,null,null, null,b.getIconTextGap());
    }
}
