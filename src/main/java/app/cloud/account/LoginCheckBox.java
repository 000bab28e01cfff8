/*
 * Check box that installs ImageRadioButtonUI, so it is drawn with that UI's image icons.
 */
package app.cloud.account;

import emo.ebeans.ECheckBox;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class LoginCheckBox extends ECheckBox {
    public LoginCheckBox(String text,boolean isSelected) {
        super(text, isSelected, (char)0);
    }

    public void updateUI() {
        // Overriding updateUI keeps this UI in place whenever the look and feel is reapplied.
        setUI(new ImageRadioButtonUI());
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        final Icon icon = ((ECheckBox)c).getIcon();
        if(icon != null && icon instanceof ImageIcon){
            icon.paintIcon(c, g, x, y);
        }else{
            super.paintIcon(c, g, x, y);
        }
    }
}
