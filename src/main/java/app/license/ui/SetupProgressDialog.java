/*
 * Shows a short notice, in Chinese, asking the user to wait while the product configures the
 * system; LicenseChecker opens it around activation and setup. init sizes the dialog to the
 * label's width plus a margin on each side, and one row high.
 */
package app.license.ui;

import emo.ebeans.EDialog;
import emo.ebeans.ELabel;

import ui.LayoutMetrics;
import ui.layout.metrics.r.IconMetrics;

import java.awt.Frame;

public class SetupProgressDialog extends EDialog {
    static int dialogHeight;
    private ELabel messageLabel;

    public SetupProgressDialog(Frame f, boolean model) {
        super(f, model);
        this.setTitle("AcmeOffice");
        this.messageLabel = new ELabel("AcmeOffice 正在进行系统配置，请稍候...");
        init(dialogHeight, this.messageLabel.getPreferredSize().width + 2 * IconMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, false);
        this.messageLabel.added(this.panel, IconMetrics.MARGIN, 0);
    }
}
