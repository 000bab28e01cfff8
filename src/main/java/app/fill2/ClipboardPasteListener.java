/*
 * Each time an action fires, this listener checks the clipboard and enables the panel's paste
 * button only when the first clip item offers image data. It also keeps the panel timer's delay at
 * 500 or more.
 */
package app.fill2;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardPasteListener implements ActionListener {

    final TexturePanel panel;
    private final AppContext2 app;

    ClipboardPasteListener(TexturePanel panel,  AppContext2 app) {
        this.panel = panel;
        this.app = app;
    }

    private void updatePasteState() {
        // Any exception thrown while reading the clipboard leaves the button's state as it was.
        try {
            // 获取剪贴板数据
            ClipItem clipItem = app.getClipBoard().getClipItem(app, 0);
            if (clipItem == null) {
                panel.pasteButton.setEnabled(false);
            } else {
                boolean isSupport = clipItem.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR);
                panel.pasteButton.setEnabled(isSupport);
            }
        } catch (Exception e) {}
    }

    public void actionPerformed(ActionEvent e) {
        updatePasteState();

        // Shorter delays are raised to 500. Longer delays are left unchanged.
        if (panel.timer.getDelay() < 500) {
            panel.timer.setDelay(500);
        }
    }
}
