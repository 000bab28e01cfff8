/*
 * Runnable that calls refreshPreview on the panel given at construction, so a preview refresh can
 * be scheduled.
 */
package emo.file.print;

class PreviewRefreshTask implements Runnable {
    final PrintSettingsPanel panel;

    PreviewRefreshTask(PrintSettingsPanel value) {
        this.panel = value;
    }

    @Override
    public void run() {
        this.panel.refreshPreview();
    }
}
