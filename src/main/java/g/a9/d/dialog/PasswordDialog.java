/*
 * Asks for the password that lifts document protection and, on success, hands the settings list to
 * the document controller. buildUi lays out the password row and sizes the dialog; mode 1 adds an
 * explanation row and a wider layout. The constructor then shows the dialog. When OK is pressed,
 * actionPerformed reads stored password data from fixed positions of the settings list and accepts
 * the typed password if any check passes. A wrong password shows a message and keeps the dialog
 * open.
 */
package g.a9.d.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.editor.input.LockedTextHelper;
import app.office.color.BitFlags;
import app.dalsavia.AppState;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public class PasswordDialog extends EDialog implements ActionListener {
    private DocumentController mainControl;
    private EPassword passwordField;
    private List settings;
    private int mode;
    /**
     * Shared by all instances: init receives the previous value, and its result is stored back for
     * the next dialog.
     */
    private static int savedState;
    private static final long serialVersionUID = 1;

    public PasswordDialog(Frame owner, boolean modal, List settings, DocumentController mainControl, int mode) {
        super(owner, modal);
        this.settings = settings;
        this.mainControl = mainControl;
        setTitle("取消文档保护");
        this.mode = mode;
        buildUi();
        show();
    }

    private void buildUi() {
        int dialogHeight = LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_SPACING;
        int minWidth = DialogSizes.MIN_WIDTH;
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
        int labelWidth = LayoutMetrics.GAP + fontMetrics.stringWidth("密码(P):");
        int fieldWidth = DialogSizes.FIELD_WIDTH;
        int maxWidth = Math.max(labelWidth + fieldWidth, minWidth);
        int rowY = 0;
        // Mode 1 adds a label row and grows the height by that row plus a gap. It widens the
        // dialog by half its width plus 20 DPI-scaled pixels, so 300 becomes 450 plus that, and it
        // doubles the field width less 4.
        if (this.mode == 1) {
            new ELabel("文档处于保护状态，请输入用于解除文档保护的密码。").added(this.panel, rowY, 0);
            rowY = rowY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;
            dialogHeight = dialogHeight + rowY;
            maxWidth = maxWidth + (maxWidth / 2) + UIConstants.DPIAdjust(20);
            this.passwordField = new EPassword((2 * fieldWidth) - 4);
        } else {
            this.passwordField = new EPassword(fieldWidth);
        }
        // The field accepts at most 16 characters.
        this.passwordField.setLimit(16);
        this.passwordField.added(this.panel, 0, rowY, new ELabel("密码(P):", 'P'), labelWidth, this);
        this.passwordField.requestFocus();
        // Buttons are right-aligned on the last row: OK sits two button widths and a gap left of
        // the right edge, and Cancel sits one width left of it.
        this.ok = new EButton("确定", this.panel, (maxWidth - (2 * LayoutMetrics.BUTTON_WIDTH)) - LayoutMetrics.GAP, dialogHeight - LayoutMetrics.BUTTON_HEIGHT, this);
        this.cancel = new EButton("取消", this.panel, maxWidth - LayoutMetrics.BUTTON_WIDTH, this.ok.getY(), this);
        savedState = init(savedState, maxWidth, dialogHeight);
        this.ok.addActionListener(this);
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.ok) {
            String userPwd = "";
            String userPwdEnc = "";
            int encryptType = -1;
            int pwdType = -1;
            String md5 = "";
            String pwdFile = "";
            // Positions read from settings: 0 is the user password, 2 the encryption type, 3 the
            // password type, and 4 and 5 the strings passed to BitFlags.matchesPassword. An entry
            // of the wrong type, or past the end of the list, keeps its default of an empty string
            // or -1.
            if (this.settings != null && this.settings.size() >= 1) {
                if (this.settings.get(0) != null) {
                    userPwd = this.settings.get(0).toString();
                }
                if (this.settings.size() > 1 && (this.settings.get(1) instanceof String)) {
                    this.settings.get(1).toString();
                }
                if (this.settings.size() > 2 && (this.settings.get(2) instanceof Integer)) {
                    encryptType = ((Integer) this.settings.get(2)).intValue();
                }
                if (this.settings.size() > 3 && (this.settings.get(3) instanceof Integer)) {
                    pwdType = ((Integer) this.settings.get(3)).intValue();
                }
                if (this.settings.size() > 4 && (this.settings.get(4) instanceof String)) {
                    md5 = this.settings.get(4).toString();
                }
                if (this.settings.size() > 5 && (this.settings.get(5) instanceof String)) {
                    pwdFile = this.settings.get(5).toString();
                }
            }
            String password = String.valueOf(this.passwordField.getPassword());
            AppState iDocState = this.mainControl.getIMainControl().getFrameControl().getActiveDocument().getState();
            // accepted when any of the stored password forms matches
            if (password.length() > 0 && ((iDocState.checkPassword(password) || LockedTextHelper.verifyPassword(password, encryptType) == 0) || (BitFlags.matchesPassword(md5, pwdFile, password, pwdType) || password.equals(userPwd)))) {
                if (this.mainControl != null) {
                    if (this.settings == null) {
                        this.settings = new Vector();
                    }
                    // Inserting TRUE at position 0 shifts the existing entries up by one. The list
                    // is the same object the caller passed in, so the caller sees the change; a
                    // null list is replaced by a new one holding only TRUE.
                    this.settings.add(0, Boolean.TRUE);
                    this.mainControl.execute(this.settings, 33, 0);
                }
                close();
                return;
            }
            // On failure the message keyed e10053 is shown and the field's text is selected, so
            // the next typing replaces it.
            MessageBox.show("e10053");
            this.passwordField.grabFocus();
            this.passwordField.selectAll();
        }
    }

    @Override
    protected void extraAction() {
        // Detaches the listener added in buildUi and drops references, so the closed dialog holds
        // no controller or settings.
        this.ok.removeActionListener(this);
        this.settings = null;
        this.passwordField = null;
        this.mainControl = null;
    }
}
