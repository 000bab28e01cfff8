/*
 * Asks for a content master password, then asks for it again in a PasswordInputDialog, and stores
 * it through the options only when both entries match. caretUpdate keeps OK disabled until the
 * field holds at least one character. If the confirmation is cancelled or does not match, the
 * field is refocused and selected for retyping; a mismatch also shows a message.
 */
package app.backup.settings;

import app.api.edit.listener.CellEditorInterface;
import app.doc.util.EditEvent;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MasterPasswordDialog extends EDialog implements ActionListener, CellEditorInterface {
    private int dialogState;
    private int dialogHeight;
    /**
     * Parent for the confirmation dialog; it is cleared in extraAction.
     */
    private Dialog owner;
    private EPassword passwordField;
    private AppContext2 appContext;

    public MasterPasswordDialog(AppContext2 appContext, Dialog owner) {
        super(owner, true);
        this.appContext = appContext;
        this.owner = owner;
        this.setTitle("密码");
        this.buildLayout();
    }

    private void buildLayout() {
        int left = 0;
        int top = 0;
        // Height covers the label line, a field gap, the button row, one hGap and the bottom
        // margin.
        this.dialogHeight = LayoutMetrics.lineHeight + LayoutMetrics.fieldGap + LayoutMetrics.rowHeight + LayoutMetrics.hGap + LayoutMetrics.bottomMargin;
        ELabel promptLabel = new ELabel("请输入内容主控密码(P):", 'P');
        this.passwordField = new EPassword(DialogMetrics2.fieldWidth);
        // setLimit(16) bounds the length of the entry.
        this.passwordField.setLimit(16);
        this.passwordField.added(this.panel, left, top, promptLabel, -1, this);
        this.passwordField.grabFocus();
        this.ok = new EButton("确定", this.panel, DialogMetrics2.dialogWidth - (LayoutMetrics.buttonWidth * 2) - LayoutMetrics.buttonGap, this.dialogHeight - LayoutMetrics.rowHeight, this);
        this.ok.setEnabled(false);
        this.cancel = new EButton("取消", this.panel, DialogMetrics2.dialogWidth - LayoutMetrics.buttonWidth, this.ok.getY(), this);
        this.dialogState = this.init(this.dialogState, DialogMetrics2.dialogWidth, this.dialogHeight);
        this.passwordField.addEditListener(this);
        this.ok.addActionListener(this);
        // show comes last, after init and after both listeners are attached.
        this.show();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Every action event is handled as OK. The confirmation dialog is read right after it is
        // built, and its null result means it was cancelled.
        String password = new String(this.passwordField.getPassword());
        String confirmation = (new PasswordInputDialog(this.owner, true, "确认密码", "请再次输入内容主控密码(R):", "警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。", 'R')).getResult();
        if (confirmation == null) {
            this.passwordField.requestFocus();
            this.passwordField.selectAll();
        } else if (confirmation.equals(password)) {
            // Only a matching confirmation stores the password; the middle argument is passed as
            // null.
            this.appContext.getOptions().setMasterPassword(this.appContext, null, password);
            this.close();
        } else {
            MessageBox.showMessage(this, "w10158");
            this.passwordField.requestFocus();
            this.passwordField.selectAll();
        }
    }

    @Override
    public void caretUpdate(EditEvent event) {
        // OK is enabled exactly while the field is non-empty.
        this.ok.setEnabled(this.passwordField.getPassword().length > 0);
    }

    @Override
    public void extraAction() {
        // Removes both listeners and drops the owner and field references.
        this.passwordField.removeEditListener(this);
        this.ok.removeActionListener(this);
        this.owner = null;
        this.passwordField = null;
    }
}
