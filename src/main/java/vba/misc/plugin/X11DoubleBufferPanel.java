/*
 * X11 embedded frame with the same offscreen double buffering as the Windows panel: invalidate
 * discards the buffer, update paints without clearing, and paint renders into the image before
 * copying it out.
 */
package vba.misc.plugin;

import java.awt.Graphics;
import java.awt.Image;

import sun.awt.X11.XEmbeddedFrame;

public class X11DoubleBufferPanel extends XEmbeddedFrame
{

    X11DoubleBufferPanel(long handle,boolean supportsXEmbed)
    {
        super(handle,supportsXEmbed);
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        offscreen = null;
    }

    @Override
    public void update(Graphics g)
        {
            try
            {
                paint(g);
            }
            catch(Exception e)
            {
            }
            return;
        }

    @Override
    public void paint(Graphics g)
    {
        if(offscreen == null)
            offscreen = createImage(getSize().width, getSize().height);
        Graphics offgc = offscreen.getGraphics();
        offgc.setClip(0, 0, getSize().width, getSize().height);
        super.paint(offgc);
        g.drawImage(offscreen, 0, 0, null);
        offgc.dispose();
        offgc = null;
    }

    @Override
    public void removeNotify()
    {
        try
        {
            // Exceptions thrown while tearing down the native peer are swallowed, so removing the
            // frame never passes them on to the caller.
            super.removeNotify();
        }
        catch(Exception e) { }
    }

    private Image offscreen;
}
