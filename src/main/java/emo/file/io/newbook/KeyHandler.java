package emo.file.io.newbook;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The keys of the new-document dialog, on its tabs, lists and buttons: Enter presses the
 * focused cancel button, else OK where it is enabled (opening the selected folder or creating
 * the document); Ctrl+Tab and Ctrl+Shift+Tab turn to the next and previous tab.
 */
class KeyHandler extends KeyAdapter {

    private final NewDialog dialog;

    KeyHandler(NewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            if (e.getSource() == dialog.cancel) {
                dialog.cancel.doClick();
            } else if (dialog.ok != null && dialog.ok.isEnabled()) {
                dialog.ok.doClick();
            }
            e.consume();
            break;
        case KeyEvent.VK_TAB:
            if (e.isControlDown()) {
                dialog.processTab((Component) e.getSource(), !e.isShiftDown());
                e.consume();
            }
            break;
        default:
            break;
        }
    }
}
