/*
 * Replaces the basic desktop icon's contents with one TitlePane, built with the flag true, that
 * fills the icon. The inherited mouse input listener is attached to that title pane, so pressing
 * and dragging it drives the icon. Uninstalling removes the listener and the pane again.
 */
package app.desktop;

import java.awt.BorderLayout;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicDesktopIconUI;

class VbaDesktopIconUI extends BasicDesktopIconUI {
    protected TitlePane titlePane;

    protected MouseInputListener mouseListener;

    protected void installComponents() {
        frame = desktopIcon.getInternalFrame();
        titlePane = new TitlePane(frame, true);
        desktopIcon.setLayout(new BorderLayout());
        desktopIcon.add(titlePane, BorderLayout.CENTER);
    }

    protected void installListeners() {
        mouseListener = createMouseInputListener();
        titlePane.addMouseMotionListener(mouseListener);
        titlePane.addMouseListener(mouseListener);
    }

    protected void uninstallListeners() {
        titlePane.removeMouseMotionListener(mouseListener);
        titlePane.removeMouseListener(mouseListener);
    }

    protected void uninstallComponents() {
        desktopIcon.setLayout(null);
        desktopIcon.remove(titlePane);
    }
}
