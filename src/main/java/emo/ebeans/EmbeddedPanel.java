/*
 * Hosts a Swing root pane inside a native window handle, using a Windows embedded frame when
 * UIConstants.OS is 0 and an X11 one otherwise.
 */
package emo.ebeans;

import java.awt.Point;

import javax.swing.JRootPane;

import sun.awt.EmbeddedFrame;

public class EmbeddedPanel extends JRootPane {

    public EmbeddedFrame frame;

    public EmbeddedPanel(long handle) {
        if (UIConstants.OS == 0) {
            frame = new EmbeddedPanelWinFrame(handle, this);
        } else {
            frame = new EmbeddedPanelX11Frame(handle, this);
        }
        frame.add(this);
    }

    public void setSize(int hw) {
        try {
            EmbeddedFrame ef = this.frame;
            Point p = ef.getLocationOnScreen();
            if (hw > 0) {
                // hw packs the width into its low 16 bits and the height above them, so 0x00C80190
                // gives 400 by 200; zero or negative hw only reapplies the location.
                ef.setBounds(p.x, p.y, (short) hw, hw >> 16);
                ef.revalidate();
            } else {
                ef.setLocation(p.x, p.y);
            }

        } catch (Throwable ee) {
        }
    }


}
