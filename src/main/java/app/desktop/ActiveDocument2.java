package app.desktop;

import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * A code or form window on the macro editor's desktop: it closes, iconifies and maximizes on
 * request (a change a listener vetoes leaves it as it is) and opens its system menu from the keys.
 */
public class ActiveDocument2 extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    public ActiveDocument2(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    /**
     * Closes the window. Asked, the close goes through the window's close action, so its
     * listeners may keep it open (to save first); else it closes at once.
     */
    public void closeFrame(boolean ask) {
        if (ask) {
            doDefaultCloseAction();
            return;
        }
        try {
            setClosed(true);
        } catch (PropertyVetoException e) {
            // the window stays open
        }
    }

    public void setIconified(boolean icon) {
        try {
            setIcon(icon);
        } catch (PropertyVetoException e) {
            // the window keeps its state
        }
    }

    public void setMaximized(boolean max) {
        try {
            setMaximum(max);
        } catch (PropertyVetoException e) {
            // the window keeps its size
        }
    }

    /** Closes every code and form window of the editor's desktop at once. */
    public static void closeAll() {
        ActiveDocument2[] frames = FrameLayout.getOpenFrames();
        for (int i = 0; i < frames.length; i++) {
            frames[i].closeFrame(false);
        }
    }

    /**
     * Shows the system menu of the window at its top left corner (above the icon of an iconified
     * one); opened by a key (key not 0), its first item is selected.
     */
    public static void showSystemMenu(JMenu menu, ActiveDocument2 frame, int key) {
        if (menu == null || frame == null) {
            return;
        }
        JComponent at = frame.isIcon() ? (JComponent) frame.getDesktopIcon() : frame;
        JPopupMenu popup = menu.getPopupMenu();
        popup.show(at, 0, frame.isIcon() ? -popup.getPreferredSize().height : 0);
        if (key != 0 && popup.getComponentCount() > 0 && popup.getComponent(0) instanceof MenuElement) {
            MenuSelectionManager.defaultManager().setSelectedPath(
                    new MenuElement[] {popup, (MenuElement) popup.getComponent(0)});
        }
    }
}
