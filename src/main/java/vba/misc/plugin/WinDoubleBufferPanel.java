/*
 * Windows embedded frame that paints through an offscreen image: paint draws the component tree
 * into the buffer, then copies the finished image to the screen in one step.
 */
package vba.misc.plugin;

import java.awt.AWTKeyStroke;
import java.awt.Graphics;
import java.awt.Image;

import sun.awt.EmbeddedFrame;

public class WinDoubleBufferPanel extends EmbeddedFrame
{

    WinDoubleBufferPanel(int windowId)
    {
        super(windowId);
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        // Dropping the buffer here makes the next paint create a new one at the current size, so a
        // resized frame never paints into an image of the old size.
        offscreen = null;
    }

    @Override
    public void update(Graphics g)
        {
            // Calling paint directly skips the background clear of the default update, and any
            // exception raised while painting is swallowed.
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

    /** Key strokes stay with the host window, as in the Windows embedded frame. */
    @Override
    public void registerAccelerator(AWTKeyStroke stroke)
    {
    }

    @Override
    public void unregisterAccelerator(AWTKeyStroke stroke)
    {
    }

    private Image offscreen;
}
