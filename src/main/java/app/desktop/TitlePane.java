package app.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * Title bar of an internal frame of the macro editor's desktop (VbaInternalFrameUI), and of its
 * icon while the frame is iconified (VbaDesktopIconUI): there a double click restores the frame.
 */
class TitlePane extends BasicInternalFrameTitlePane {
    private static final long serialVersionUID = 1L;

    /** true when the pane stands in the desktop icon of an iconified frame */
    private final boolean iconPane;

    /** the frame's system menu (restore, move, size, close ...), shown by Shift+F10 too */
    JMenu systemMenu;

    TitlePane(JInternalFrame frame, boolean iconPane) {
        super(frame);
        this.iconPane = iconPane;
        systemMenu = windowMenu;
        if (iconPane) {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && TitlePane.this.frame.isIcon()) {
                        try {
                            TitlePane.this.frame.setIcon(false);
                        } catch (PropertyVetoException ex) {
                            // the frame keeps its icon
                        }
                    }
                }
            });
        }
    }

    boolean isIconPane() {
        return iconPane;
    }
}
