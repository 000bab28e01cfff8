/*
 * Stands for an ActiveDocument2 frame on the desktop while iconified, at 150x24 and drawn by
 * VbaDesktopIconUI. Tab keys are swallowed and Shift+F10 opens the title pane's system menu. A
 * look-and-feel update also refreshes the frame's component tree.
 */
package app.desktop;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

class VbaDesktopIcon extends JInternalFrame.JDesktopIcon {
    ActiveDocument2 internalFrame;

    /**
     * 清除对内部窗口的引用
     */
    public void clearFrame() {
        internalFrame = null;
    }

    VbaDesktopIcon(ActiveDocument2 frame) {
        super(frame);
        this.internalFrame = frame;
        setPreferredSize(new Dimension(150, 24));
    }

    protected void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t') {
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_F10
                && e.getModifiers() == InputEvent.SHIFT_MASK
                && e.getID() == KeyEvent.KEY_PRESSED) {
            e.consume();
            // updateUI installs a VbaDesktopIconUI, whose title pane holds the menu shown here.
            ActiveDocument2.showSystemMenu(((VbaDesktopIconUI) ui).titlePane.systemMenu, 
                    internalFrame,
                    KeyEvent.VK_DELETE);
        } else {
            super.processKeyEvent(e);
        }
    }

    public boolean isFocusable() {
        return true;
    }

    public void updateUI() {
        setUI(new VbaDesktopIconUI());
        invalidate();
        Dimension dim = getPreferredSize();

        setSize(dim.width, dim.height);
        // internalFrame is null while the superclass constructor calls updateUI, and after
        // clearFrame, so the frame refresh is skipped then.
        if (internalFrame != null && internalFrame.getUI() != null)
            SwingUtilities.updateComponentTreeUI(internalFrame);
    }
}
