/*
 * Draws the arrow of a ButtonMenu in its foreground colour, or in
 * UIConstants.OBJECT_DARKER_BACKCOLOR when disabled; the two passed colours are ignored.
 */
package app.shape.picture.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenuUI;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

public class ButtonMenuUI extends EButtonMenuUI {
    
    /**
     * One instance shared by every ButtonMenu through its updateUI.
     */
    static ButtonMenuUI INSTANCE = new ButtonMenuUI();

    @Override
    protected void paintMenuItem(Graphics g, EMenuItem mi, Color c, Color c2) {
    	ButtonMenu b = (ButtonMenu) mi;
        if(b.isEnabled()) {
            g.setColor(b.getForeground());
        } else {
            g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
        }
        EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(5), 0, null);
    }

}
