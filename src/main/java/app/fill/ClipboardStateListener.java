package app.fill;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The refresh timer's listener of a TextureImagePanel: polls the clipboard and enables the panel's
 * paste button only while the clipboard holds an image, as the texture panel of the task pane
 * does.
 */
class ClipboardStateListener implements ActionListener {

    final TextureImagePanel panel;
    private final AppContext2 document;

    ClipboardStateListener(TextureImagePanel panel, AppContext2 document) {
        this.panel = panel;
        this.document = document;
    }

    private void updatePasteState() {
        // A clipboard that cannot be read leaves the button as it is; the next tick tries again.
        try {
            ClipItem clipItem = document.getClipBoard().getClipItem(document, 0);
            if (clipItem == null) {
                panel.pasteButton.setEnabled(false);
            } else {
                panel.pasteButton.setEnabled(clipItem.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR));
            }
        } catch (Exception e) {
        }
    }

    public void actionPerformed(ActionEvent e) {
        updatePasteState();
        // The first tick comes after 10 ms; from then on the clipboard is polled every 500 ms.
        if (panel.refreshTimer.getDelay() < 500) {
            panel.refreshTimer.setDelay(500);
        }
    }
}
