/*
 * Password prompt with a title, prompt, mnemonic and multi-line warning that the caller supplies.
 * The constructor estimates how many lines the warning needs and sizes the dialog from that. It
 * then lays out the field and the warning area, places OK and Cancel, and shows itself. OK copies
 * the typed password into result and closes; Cancel leaves result null, which MasterPasswordDialog
 * treats as no input.
 */
package app.backup.settings;

import app.api.edit.listener.CellEditorInterface;
import app.doc.util.EditEvent;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PasswordInputDialog extends EDialog implements ActionListener, CellEditorInterface {
    private int dialogHeight;
    /**
     * Estimated number of lines for the warning, shared by the height calculation in the
     * constructor and the layout in buildLayout.
     */
    private int warningLines;
    private int dialogState;
    private EPassword passwordField;
    private ELabel promptLabel;
    private String warningText;
    /**
     * Null until OK is pressed, and set back to null by Cancel.
     */
    private String result;
    private String promptText;
    private char mnemonicKey;

    public PasswordInputDialog(Dialog owner, boolean modal, String title, String prompt, String warning, char mnemonic) {
        super(owner, modal);
        this.setTitle(title);
        this.promptText = prompt;
        this.warningText = warning;
        this.mnemonicKey = mnemonic;
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Rounds up unless the last line would be under 20 px: with fieldWidth 200, 450 px gives
        // 630 / 200 = 3 lines, while 410 px gives 590 / 200 = 2.
        this.warningLines = (metrics.stringWidth(warning) + DialogMetrics2.fieldWidth - 20) / DialogMetrics2.fieldWidth;
        // One line for the prompt plus the warning lines, then the field gap, button row, hGap,
        // bottom margin and 50 px of extra space.
        this.dialogHeight = LayoutMetrics.lineHeight * (this.warningLines + 1);
        this.dialogHeight += LayoutMetrics.fieldGap + LayoutMetrics.rowHeight + LayoutMetrics.hGap + LayoutMetrics.bottomMargin + 50;

        this.buildLayout();
        this.ok = new EButton("确定", this.panel, DialogMetrics2.dialogWidth - (LayoutMetrics.buttonWidth * 2) - LayoutMetrics.buttonGap, this.dialogHeight - LayoutMetrics.rowHeight, this);
        this.ok.setEnabled(false);
        this.cancel = new EButton("取消", this.panel, DialogMetrics2.dialogWidth - LayoutMetrics.buttonWidth, this.ok.getY(), this);
        this.dialogState = this.init(this.dialogState, DialogMetrics2.dialogWidth, this.dialogHeight);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.show();
    }

    private void buildLayout() {
        int left = 0;
        int top = 0;

        this.passwordField = new EPassword(DialogMetrics2.fieldWidth);
        this.passwordField.setLimit(16);
        this.promptLabel = new ELabel(this.promptText, this.mnemonicKey);
        // The field's position is read back in buildLayout, so it must be added before the warning
        // area is placed.
        this.passwordField.added(this.panel, left, top, this.promptLabel, -1, this);

        this.passwordField.grabFocus();
        this.passwordField.addEditListener(this);

        // centre the warning text between the password field and the buttons
        int gap = (this.dialogHeight - LayoutMetrics.rowHeight - this.passwordField.getY() - this.passwordField.getHeight() - (this.warningLines * LayoutMetrics.lineHeight)) / 2;
        top = this.passwordField.getY() + this.passwordField.getHeight() + gap;
        // The area is as tall as the estimated warning lines and as wide as the password field.
        int areaHeight = this.warningLines * LayoutMetrics.lineHeight;
        ETextArea area = new ETextArea(this.warningText, this.panel, left, top, DialogMetrics2.fieldWidth, areaHeight);
        EBeanUtilities.added(area, this.panel, left, top, DialogMetrics2.fieldWidth, areaHeight);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // OK always has text here, because caretUpdate enables it only for a non-empty field.
        if (source == this.ok) {
            this.result = new String(this.passwordField.getPassword());
            this.close();
        } else if (source == this.cancel) {
            this.result = null;
        }
    }

    @Override
    public void caretUpdate(EditEvent event) {
        // Rebuilds the typed text on each edit and enables OK only when it is non-empty.
        String password = new String(this.passwordField.getPassword());
        this.ok.setEnabled(password.length() > 0);
    }

    public String getResult() {
        return this.result;
    }

    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.cancel.removeActionListener(this);
        this.passwordField.removeEditListener(this);
        this.passwordField = null;
    }
}
