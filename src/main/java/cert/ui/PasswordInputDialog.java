/*
 * Password prompt built on the EDialog toolkit: the constructor sizes the dialog from the width of
 * the message text, builds a labelled password field with a message area below it, adds OK and
 * Cancel buttons and shows itself. The OK button stays disabled until caretUpdate sees at least
 * one character in the field. Pressing OK copies the typed characters into password, marks the
 * dialog confirmed and closes it, and callers then read getPassword and isOK. extraAction detaches
 * the listeners and drops the field.
 */
package cert.ui;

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

import app.doc.util.EditEvent;
import app.api.edit.listener.CellEditorInterface;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordInputDialog extends EDialog implements ActionListener, CellEditorInterface {
    private static final long serialVersionUID = 1L;
    private ELabel promptLabel;
    private String prompt;
    private char mnemonic;

    private EPassword passwordField;
    private String message;
    private int textRows;

    private int dialogHeight;

    private int resultCode;

    private boolean confirmed;

    // 密码
    private String password;
    ActionTarget owner = null;

    public PasswordInputDialog(ActionTarget f, Dialog owner, boolean modal, String title, String prompt, String message, char mnemonic) {
        super(owner, modal);
        this.owner = f;
        setTitle(title);

        this.prompt = prompt;
        this.message = message;
        this.mnemonic = mnemonic;

        int promptWidth = ((TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT)).stringWidth(this.message);
        // Divides the message width by FIELD_WIDTH, rounding up unless the overflow is at most a
        // DPI-scaled 20 pixels: with FIELD_WIDTH 200 and a slack of 20, a 390-pixel message gives
        // (390 + 180) / 200 = 2 rows, a 410-pixel one still 2, and a 421-pixel one 3.
        textRows = (promptWidth + DialogMetrics2.FIELD_WIDTH - UIConstants.DPIAdjust(20)) / DialogMetrics2.FIELD_WIDTH;
        // Reserves one line for the password row plus textRows lines for the message, then the
        // button height, the margins and a DPI-scaled 50-pixel allowance.
        dialogHeight = LayoutMetrics.TOP_MARGIN + (textRows + 1) * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.HORIZONTAL_GAP + LayoutMetrics.BOTTOM_MARGIN + UIConstants.DPIAdjust(50);

        // buildUI reads dialogHeight and textRows, so both must be computed before it runs.
        buildUI();

        // Both buttons sit right-aligned along the bottom edge; OK starts disabled because the
        // field is empty.
        ok = new EButton("确定", panel, DialogMetrics2.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, dialogHeight - LayoutMetrics.BUTTON_HEIGHT, this);
        ok.setEnabled(false);
        cancel = new EButton("取消", panel, DialogMetrics2.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, ok.getY(), this);

        // init receives the fixed dialog width and the computed height, and its return value is
        // kept in resultCode.
        resultCode = init(resultCode, DialogMetrics2.DIALOG_WIDTH, dialogHeight);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        show();
    }

    /**
     * 构建用户界面组件并对其布局
     */
    private void buildUI() {
        passwordField = new EPassword(DialogMetrics2.FIELD_WIDTH);
        passwordField.setLimit(16);
        promptLabel = new ELabel(prompt, mnemonic);
        passwordField.added(panel, 0, 0, promptLabel, -1, this);
        passwordField.grabFocus();
        passwordField.addEditListener(this);

        // Centres the message area vertically in the space between the bottom of the password
        // field and the top of the buttons: h is half the leftover height, offset by the field's
        // bottom edge.
        int h = dialogHeight - LayoutMetrics.BUTTON_HEIGHT - passwordField.getY() - passwordField.getHeight() - textRows * LayoutMetrics.LINE_HEIGHT;
        h = h / 2 + passwordField.getY() + passwordField.getHeight();
        ETextArea ta = new ETextArea(message, panel, 0, h, DialogMetrics2.FIELD_WIDTH, LayoutMetrics.LINE_HEIGHT * textRows);
        EBeanUtilities.added(ta, panel, 0, h, DialogMetrics2.FIELD_WIDTH, LayoutMetrics.LINE_HEIGHT * textRows);
    }

    /**
     * 处理“确定”、“取消”按钮触发的事件
     * 
     * @param e
     *            事件源
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // OK takes a String copy of the field and sets confirmed before closing, so getPassword
        // and isOK report the entry afterwards; Cancel resets both to null and false.
        if (source == ok) {
            password = new String(passwordField.getPassword());
            confirmed = true;
            close();
        } else if (source == cancel) {
            password = null;
            confirmed = false;
        }
    }

    public String getPassword() {
        return password;
    }

    /**
     * Detaches this dialog from both buttons and the field and drops the field reference, undoing
     * the links set up by the constructor and buildUI.
     */
    @Override
    protected void extraAction() {
        ok.removeActionListener(this);
        cancel.removeActionListener(this);
        passwordField.removeEditListener(this);
        passwordField = null;
    }

    @Override
    public boolean isOK() {
        return confirmed;
    }

    @Override
    public void caretUpdate(EditEvent paramEditEvent) {
        // Runs on each edit of the password field; OK is enabled exactly when at least one
        // character is present.
        String s = new String(this.passwordField.getPassword());
        this.ok.setEnabled(s.length() > 0);
    }
}
