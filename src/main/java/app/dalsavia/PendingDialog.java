package app.dalsavia;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.system.AppContext2;
import app.dialog.geometry.PanelMetrics;
import ui.LayoutMetrics;
import ui.controls.ListItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Offers, at the start after an abnormal exit, the files that were open then (DocSettingsSync
 * collectPending); OK opens the checked ones, and isConfirmed says whether it did.
 */
public class PendingDialog extends EDialog implements ActionListener {

    /** Where the list starts, below the two lines of the prompt. */
    int listTop = 2 * LayoutMetrics.buttonHeight;
    /**
     * Static, so shared by every instance; it is passed into init and replaced by its result.
     */
    private static int dialogState;
    private final AppContext2 context;
    private final RecoveryDialogPanel content;
    private boolean confirmed;

    /** show() is left to the caller, which reads isConfirmed after it returns. */
    public PendingDialog(AppContext2 context, boolean modal, String[] files) {
        super(context.getFrame(), modal);
        this.context = context;
        this.setTitle("文档恢复");
        int width = PanelMetrics.listWidth + 2 * PanelMetrics.margin;
        int height = listTop + PanelMetrics.listHeight + LayoutMetrics.spacing + LayoutMetrics.buttonHeight;
        this.content = new RecoveryDialogPanel(this, files);
        this.content.setBounds(0, 0, width, height - LayoutMetrics.buttonHeight - LayoutMetrics.spacing);
        this.panel.add(this.content);
        this.ok = new EButton("确定", this.panel, width - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.spacing,
                height - LayoutMetrics.buttonHeight, this);
        this.cancel = new EButton("取消", this.panel, width - LayoutMetrics.buttonWidth, height - LayoutMetrics.buttonHeight, this);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.setButton(this.ok, this.cancel);
        dialogState = this.init(dialogState, width, height);
    }

    /** OK opens the checked files; either button closes the dialog. */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.ok) {
            ListItem[] items = this.content.getList().getAllSelected();
            String[] paths = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                paths[i] = String.valueOf(items[i].getValue());
            }
            this.close();
            this.confirmed = paths.length > 0 && this.context.system != null && this.context.system.openFiles(paths);
            return;
        }
        this.close();
    }

    /** Whether OK was pressed and at least one of the files was handed to a loader. */
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    protected void extraAction() {
        super.extraAction();
        this.ok.removeActionListener(this);
        this.cancel.removeActionListener(this);
    }
}
