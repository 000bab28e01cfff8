package emo.dialog.texture;

import java.awt.Graphics;

/**
 * A panel of selectable cells; unlike a bare component it fills its background when opaque.
 */
public class SelectableComponent extends ActionTarget
{
    @Override
    protected void paintComponent(Graphics g)
    {
        if ( isOpaque() )
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
