/*
 * Adds one checkbox below an inherited save-options panel and ties it to the host options'
 * highlight flag. loadSettings reads the flag, offsetY creates the checkbox initialised from it,
 * and applySettings writes it back only when the ticked state differs from what was loaded.
 */
package app.ui.options;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.system.AppContext2;

import app.options.proofing.SaveOptionPanel;
import app.settings.DocumentSettings;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

/**
 * 将窗体数据保存为带分隔符的文本文件 选项面板
 * 
 *
 */
public class DelimitedTextPanel extends SaveOptionPanel {

    private ECheckBox exportCheckBox;
    private boolean exportChecked;

    public DelimitedTextPanel(AppContext2 appContext2, EDialog dialog) {
        super(appContext2, dialog);
    }

    @Override
    public int offsetY(int y) {
        // The checkbox is placed at the y it is given, and the method returns that y plus one
        // checkbox height for whatever follows.
        int x = LayoutMetrics.groupGap + LayoutMetrics.smallGap + DialogMetrics2.indent;

        this.exportCheckBox = new ECheckBox("将窗体数据保存为带分隔符的文本文件(V)", this.exportChecked, 'V',
                this.dialog);
        this.exportCheckBox.added(this, x, y);
        // The panel listens to its own checkbox; clearReference removes this listener again.
        this.exportCheckBox.addActionListener(this);

        return y + LayoutMetrics.checkBoxHeight;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        this.exportChecked = this.host.getOptions().isHighlight();
    }

    @Override
    public void applySettings() {
        super.applySettings();
        DocumentSettings docSettings = this.host.getOptions();
        boolean currentChecked = this.exportCheckBox.isSelected();

        // When the state matches the loaded value, the options are left untouched.
        if (this.exportChecked != currentChecked) {
            docSettings.setHighlight(currentChecked);
            this.host.isTrackingEnabled();
        }
    }

    @Override
    public void refreshControls() {
        super.refreshControls();
    }

    @Override
    public void clearReference() {
        super.clearReference();

        // The null check covers clearReference running before offsetY has created the checkbox.
        if (this.exportCheckBox != null) {
            this.exportCheckBox.removeActionListener(this);
        }

        this.exportCheckBox = null;
    }

}
