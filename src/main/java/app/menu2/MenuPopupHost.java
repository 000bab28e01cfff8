/*
 * A small popup that shows a text label from a shared state array. The constructor stores itself
 * in slot 8 of that array and shows the popup at once. Slot 7 being non-null changes both the
 * popup flags and whether the background colour's alpha is used.
 */
package app.menu2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.EPopup;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

@SuppressWarnings({"deprecation", "serial"})
class MenuPopupHost extends JComponent {
    private Object[] state;
    private EPopup popup;

    MenuPopupHost(Object[] state, Component invoker, int x, int y, int width) {
        this.state = state;
        // Slot 8 holds this host so that code sharing the array can reach it, for example to call
        // hidePopup.
        state[8] = this;
        setPreferredSize(new Dimension(width, UIConstants.DPIAdjust(18)));
        int flags = 0x900;
        if(state[7] != null) {
            // Flag 0x200 is added only when slot 7 is set. The same condition controls background
            // alpha in paint.
            flags |= 0x200;
        }
        popup = EDefaultPopupFactory.getPopup(this, invoker, x, y, flags);
        popup.show(invoker, x, y);
    }
    
    protected void hidePopup() {
        // Returns the popup to the factory for reuse instead of just hiding it.
        EDefaultPopupFactory.recyclePopup(popup, this, true);
    }
    
    @Override
    public void paint(Graphics g) {
        // The second argument makes Color honour the alpha byte of the packed value. When it is
        // false, the fill is fully opaque.
        g.setColor(new Color(1616007762, state[7] != null));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(PaintGraphics.windowBack);
        // The text comes from slot 4 and is drawn at a 2-pixel inset.
        EBeanUtilities.paintText(g, state[4], 2, 2, UIConstants.TITLE_FONT, 0x300);
    }
}
