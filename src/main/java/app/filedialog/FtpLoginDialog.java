/*
 * Asks how to log in to an FTP server, either anonymously or as a named user with a password, and
 * reports the choice through getUserName, getPassword and isCancelled. Two radio buttons in a
 * button group switch modes. actionPerformed enables the user field and enables OK only when the
 * name is non-blank, and keyReleased keeps that check current while typing. Any other action
 * source, such as OK, records whether anonymous is selected, clears the cancelled flag and closes.
 * Layout sizes come from static fields, and the value init returns is stored statically and passed
 * to the next dialog's init.
 */
package app.filedialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class FtpLoginDialog extends EDialog implements ActionListener, EButtonGroupListener, KeyListener {
    private static int margin;
    private static int gap;
    private static int width;
    /**
     * Shared by all instances: each constructor passes the previous init result in and stores the
     * new one.
     */
    private static int initResult;
    private ERadioButton anonymousRadio;
    private ERadioButton userRadio;
    private EPassword passwordField;
    private ETextField userField;
    /**
     * Starts true to match the initially selected anonymous radio, and is updated only when
     * OK-style actions close the dialog.
     */
    private boolean anonymous;
    /**
     * Starts true, so a dialog closed without the OK path reports cancelled.
     */
    private boolean cancelled;

    /**
     * Builds a fixed pixel layout: a prompt label naming the host, a grouped login panel with the
     * two radios and the user field, a password row, and OK and Cancel buttons.
     */
    public FtpLoginDialog(Frame parent, FtpLogin info) {
        super(parent, true);
        this.anonymous = true;
        this.cancelled = true;
        this.setTitle("FTP \u767b\u5f55");
        ELabel label = new ELabel("\u767b\u5f55\u5230 FTP \u670d\u52a1\u5668".concat(info.getHost()));
        EPanel loginPanel = new EPanel("\u767b\u5f55\u4e3a", FtpLoginDialog.width, 80);
        this.userRadio = new ERadioButton("\u7528\u6237(U)", false, 'U');
        this.anonymousRadio = new ERadioButton("\u533f\u540d(Y)", true, 'Y');
        final EButtonGroup group = new EButtonGroup();
        group.add(this.userRadio);
        group.add(this.anonymousRadio);
        this.userField = new ETextField();
        this.userField.setText(info.getUserName());
        this.userRadio.addActionListener(this);
        this.anonymousRadio.addActionListener(this);
        this.userField.addKeyListener(this);
        final ELabel label2 = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(FtpLoginDialog.width);
        label2.setLabelFor(this.passwordField);
        label.added(this.panel, 0, 0);
        this.anonymousRadio.added(loginPanel, 15, 20);
        this.userRadio.added(loginPanel, 15, 47);
        this.userField.setPreferredSize(new Dimension(15, 47));
        // Places the user field at (95, 47), 190x20, on the same row as the user radio at y 47.
        EBeanUtilities.added(this.userField, loginPanel, 95, 47, 190, 20);
        // With gap 6 the panel's top is at y 20 + 12 = 32.
        loginPanel.added(this.panel, 0, 20 + FtpLoginDialog.gap * 2);
        // The password row sits 7 pixels below the login panel's bottom edge, so it depends on the
        // panel having been placed just before.
        this.passwordField.added(this.panel, 0, loginPanel.getLocation().y + loginPanel.getHeight() + 7, label2, -1, this);
        // With width 300, Cancel's x is 226; its y is the password row's y plus 20 + 6.
        this.cancel = new EButton("\u53d6\u6d88", this.panel, FtpLoginDialog.width - 74, this.passwordField.getLocation().y + 20 + FtpLoginDialog.gap, this);
        // OK's x is 300 - 148 - 8 = 144, left of Cancel.
        this.ok = new EButton("\u786e\u5b9a", this.panel, FtpLoginDialog.width - 148 - FtpLoginDialog.margin, this.passwordField.getLocation().y + this.passwordField.getHeight() + FtpLoginDialog.gap, this);
        // Disabled at first because the anonymous radio starts selected.
        this.userField.setEnabled(false);
        this.ok.addActionListener(this);
        FtpLoginDialog.initResult = this.init(FtpLoginDialog.initResult, FtpLoginDialog.width, 200);
    }

    /**
     * Identical to the Frame variant apart from the parent type.
     */
    public FtpLoginDialog(EDialog parent, FtpLogin info) {
        super(parent, true);
        this.anonymous = true;
        this.cancelled = true;
        this.setTitle("FTP \u767b\u5f55");
        ELabel label = new ELabel("\u767b\u5f55\u5230 FTP \u670d\u52a1\u5668".concat(info.getHost()));
        EPanel loginPanel = new EPanel("\u767b\u5f55\u4e3a", FtpLoginDialog.width, 80);
        this.userRadio = new ERadioButton("\u7528\u6237(U)", false, 'U');
        this.anonymousRadio = new ERadioButton("\u533f\u540d(Y)", true, 'Y');
        final EButtonGroup group = new EButtonGroup();
        group.add(this.userRadio);
        group.add(this.anonymousRadio);
        this.userField = new ETextField();
        this.userField.setText(info.getUserName());
        this.userRadio.addActionListener(this);
        this.anonymousRadio.addActionListener(this);
        this.userField.addKeyListener(this);
        final ELabel label2 = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(FtpLoginDialog.width);
        label2.setLabelFor(this.passwordField);
        label.added(this.panel, 0, 0);
        this.anonymousRadio.added(loginPanel, 15, 20);
        this.userRadio.added(loginPanel, 15, 47);
        this.userField.setPreferredSize(new Dimension(15, 47));
        EBeanUtilities.added(this.userField, loginPanel, 95, 47, 190, 20);
        loginPanel.added(this.panel, 0, 20 + FtpLoginDialog.gap * 2);
        this.passwordField.added(this.panel, 0, loginPanel.getLocation().y + loginPanel.getHeight() + 7, label2, -1, this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, FtpLoginDialog.width - 74, this.passwordField.getLocation().y + 20 + FtpLoginDialog.gap, this);
        this.ok = new EButton("\u786e\u5b9a", this.panel, FtpLoginDialog.width - 148 - FtpLoginDialog.margin, this.passwordField.getLocation().y + this.passwordField.getHeight() + FtpLoginDialog.gap, this);
        this.userField.setEnabled(false);
        this.ok.addActionListener(this);
        FtpLoginDialog.initResult = this.init(FtpLoginDialog.initResult, FtpLoginDialog.width, 200);
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        // Only typing in the user field changes whether OK is enabled.
        if (e.getSource() == this.userField) {
            this.updateOkState();
        }
    }

    @Override
    public void keyPressed(final KeyEvent e) {
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    private void updateOkState() {
        // Trimming makes a name of only spaces count as empty, so "   " disables OK.
        if (this.userField.getText().trim().equals("")) {
            this.ok.setEnabled(false);
        }
        else {
            this.ok.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = e.getSource();
        // In anonymous mode OK is always enabled, whatever the user field holds.
        if (obj.equals(this.anonymousRadio)) {
            this.userField.setEnabled(false);
            this.ok.setEnabled(true);
        }
        else if (obj.equals(this.userRadio)) {
            this.userField.setEnabled(true);
            this.userField.requestFocus();
            // Switching to user mode checks the name that is already there, so a filled-in name
            // from info enables OK at once.
            this.ok.setEnabled(!this.userField.getText().trim().equals(""));
        }
        else {
            // The mode is read only here; getUserName and getPassword use this value, not the
            // radio's current state.
            this.anonymous = this.anonymousRadio.isSelected();
            this.cancelled = false;
            this.close();
        }
    }

    @Override
    public void selected(final EButtonGroup group, final int index) {
        // Index 0 disables the user field and clears the password; index 1 enables the user field.
        if (index == 0) {
            this.userField.setEnabled(false);
            this.passwordField.setText("");
        }
        else if (index == 1) {
            this.userField.setEnabled(true);
        }
    }

    public String getUserName() {
        // Anonymous mode answers "anonymous" whatever the user field holds.
        if (this.anonymous) {
            return "anonymous";
        }
        return this.userField.getText();
    }

    public String getPassword() {
        // The password is also "anonymous" in anonymous mode.
        if (this.anonymous) {
            return "anonymous";
        }
        String password = null;
        final char[] pass = this.passwordField.getPassword();
        if (pass.length >= 0) {
            password = "";
        }
        // Builds the String one character at a time; an empty field yields "".
        for (int i = 0, s = pass.length; i < s; ++i) {
            password = String.valueOf(password) + pass[i];
        }
        return password;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    static {
        // Pixel values used by the constructors' layout; initResult starts at 0 for the first
        // dialog's init.
        FtpLoginDialog.margin = 8;
        FtpLoginDialog.gap = 6;
        FtpLoginDialog.width = 300;
        FtpLoginDialog.initResult = 0;
    }
}
