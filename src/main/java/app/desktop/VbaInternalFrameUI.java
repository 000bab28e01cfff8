/*
 * Internal frame UI with a TitlePane as its north pane, an update that paints nothing itself, and
 * no menu-open key setup.
 */
package app.desktop;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

class VbaInternalFrameUI extends BasicInternalFrameUI
{
    public VbaInternalFrameUI() {
        super(null);
    }
    
    public void update(Graphics g, JComponent c) {
	}

	protected void setupMenuOpenKey() {
	}

    protected JComponent createNorthPane(JInternalFrame w)
    {
	    return new TitlePane(w, false);
    }
}
