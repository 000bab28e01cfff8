/*
 * Windows embedded frame that stretches the root pane over its whole area and paints through an
 * offscreen image, which is then copied to the screen in one draw.
 */
package emo.ebeans;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JRootPane;

import sun.awt.windows.WEmbeddedFrame;

class EmbeddedPanelWinFrame extends WEmbeddedFrame {

    private JRootPane rootPane;
    private Image offscreen;

    EmbeddedPanelWinFrame(long handle, JRootPane rootPane) {
        super(handle);
        this.rootPane = rootPane;
    }

    public void doLayout() {
        if (rootPane != null)
            rootPane.setBounds(0, 0, getWidth(), getHeight());
        // Dropping the buffer after layout makes the next paint allocate one of the new size.
        offscreen = null;
    }

    /**
     * Skips the default background clear, since paint covers the full area.
     */
    public void update(Graphics g) {
        paint(g);
    }

    @Override
    public void paint(Graphics g1) {
        if (offscreen == null)
            offscreen = createImage(getWidth(), getHeight());
        Graphics g = offscreen.getGraphics();
        g.setClip(0, 0, getWidth(), getHeight());
        super.paint(g);
        g1.drawImage(offscreen, 0, 0, null);
        g.dispose();
    }

}
