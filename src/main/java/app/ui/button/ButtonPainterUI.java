/*
 * Paints StyledButtons: when the button's type carries either flag in 0x30000000, the basic Swing
 * button painting is used; otherwise the whole button area is filled white and nothing else is
 * drawn.
 */
package app.ui.button;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class ButtonPainterUI extends BasicButtonUI
{

    protected ButtonPainterUI()
    {
        super();
    }

    public void paint(Graphics g, JComponent c)
    {
        StyledButton b = (StyledButton) c;

        if ((b.type & 0x30000000) != 0) {
            super.paint(g, c);
            return;
        }

        b.getModel();
        int w = c.getWidth();
        int h = c.getHeight();

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
    }

}
