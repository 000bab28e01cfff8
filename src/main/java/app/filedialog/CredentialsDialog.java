/*
 * Shows a prompt for a user name and password to reach the source named by fullName, and hands the
 * entered values back through getUserName and getPassword once the dialog closes. Clicks on OK and
 * Cancel reach actionPerformed, which calls confirm or cancel, and an unmodified Escape press is
 * caught in processKeyEvent. confirm copies both fields into the userName and password fields
 * before closing, while Cancel and Escape close and reset the stored password to null.
 * componentShown runs each time the dialog appears: it focuses and selects the user field and
 * empties the password field, so the getters are meant to be read after the dialog has closed.
 */
package app.filedialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

public class CredentialsDialog extends EDialog implements ActionListener, ComponentListener {
    private EPassword passwordField;
    private ETextField userField;
    /**
     * Null until confirm runs; Escape sets it back to null.
     */
    private String userName;
    /**
     * Null until confirm runs, and again after Cancel or Escape.
     */
    private String password;

    /**
     * Lays out four DPI-adjusted rows at y 0, 26, 52 and 78, with the buttons in a right column.
     * The arguments go where the code passes them: name fills the user field and userName
     * pre-fills the password field, which componentShown later empties.
     */
    public CredentialsDialog(final Frame parent, final String fullName, final String name, final String userName) {
        super(parent, true);
        this.setTitle("\u8f93\u5165\u7f51\u7edc\u5bc6\u7801");
        final ELabel lbl = new ELabel("\u8f93\u5165\u5bc6\u7801\u4ee5\u53d6\u5f97\u8fde\u63a5\u3002");
        lbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        lbl.added(this.panel, 0, 0);
        final ELabel fileLbl = new ELabel(String.valueOf("\u6765\u6e90:".concat("      ")) + "\u202a" + fullName);
        fileLbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        fileLbl.added(this.panel, 0, UIConstants.DPIAdjust(26));
        final ELabel nameLbl = new ELabel("\u7528\u6237\u540d(U):", 'U');
        (this.userField = new ETextField("", UIConstants.DPIAdjust(200))).setText(name);
        this.userField.added(this.panel, 0, UIConstants.DPIAdjust(52), nameLbl, UIConstants.DPIAdjust(100), this);
        final ELabel passwordLbl = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(UIConstants.DPIAdjust(200));
        this.passwordField.setText(userName);
        this.passwordField.added(this.panel, 0, UIConstants.DPIAdjust(78), passwordLbl, UIConstants.DPIAdjust(100), this);
        // OK and Cancel share x = DPIAdjust(400) minus the button width, so they stay
        // right-aligned; Cancel sits 28 scaled units below OK.
        this.ok = new EButton("\u786e\u5b9a", this.panel, UIConstants.DPIAdjust(400) - LayoutMetrics.buttonWidth, 0, this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, UIConstants.DPIAdjust(400) - LayoutMetrics.buttonWidth, UIConstants.DPIAdjust(28), this);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.getContentPane().add(this.panel);
        // Without this registration componentShown would never run, and the focus and field reset
        // on display would not happen.
        this.addComponentListener(this);
        this.setResizable(false);
        this.init(-1, UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(98));
    }

    /**
     * Same layout as the Frame variant, except that the password field starts empty.
     */
    public CredentialsDialog(final Dialog parent, final String fullName, final String name, final String userName) {
        super(parent, true);
        this.setTitle("\u8f93\u5165\u7f51\u7edc\u5bc6\u7801");
        final ELabel lbl = new ELabel("\u8f93\u5165\u5bc6\u7801\u4ee5\u53d6\u5f97\u8fde\u63a5\u3002");
        lbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        lbl.added(this.panel, 0, 0);
        final ELabel fileLbl = new ELabel(String.valueOf("\u6765\u6e90:".concat("      ")) + "\u202a" + fullName);
        fileLbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        fileLbl.added(this.panel, 0, UIConstants.DPIAdjust(26));
        final ELabel nameLbl = new ELabel("\u7528\u6237\u540d(U):", 'U');
        (this.userField = new ETextField("", UIConstants.DPIAdjust(200))).setText(name);
        this.userField.added(this.panel, 0, UIConstants.DPIAdjust(52), nameLbl, UIConstants.DPIAdjust(100), this);
        final ELabel passwordLbl = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(UIConstants.DPIAdjust(200));
        this.passwordField.setText("");
        this.passwordField.added(this.panel, 0, UIConstants.DPIAdjust(78), passwordLbl, UIConstants.DPIAdjust(100), this);
        this.ok = new EButton("\u786e\u5b9a", this.panel, UIConstants.DPIAdjust(400) - LayoutMetrics.buttonWidth, 0, this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, UIConstants.DPIAdjust(400) - LayoutMetrics.buttonWidth, UIConstants.DPIAdjust(28), this);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.getContentPane().add(this.panel);
        this.addComponentListener(this);
        this.setResizable(false);
        this.init(-1, UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(98));
    }

    @Override
    protected void processKeyEvent(final KeyEvent e) {
        final int modifiers = e.getModifiers();
        // 0xA combines the AWT Ctrl (2) and Alt (8) masks, so only presses without Ctrl or Alt get
        // through; Shift alone still passes.
        if ((modifiers & 0xA) == 0x0) {
            final int id = e.getID();
            final int keycode = e.getKeyCode();
            // 401 is KEY_PRESSED and 27 is the Escape key code; Escape closes the dialog and drops
            // both stored values.
            if (id == 401 && keycode == 27) {
                this.close();
                this.userName = (this.password = null);
            }
        }
        // Called in every case, so keys other than Escape keep their normal handling.
        super.processKeyEvent(e);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Events are matched by source; an event from any other component does nothing.
        if (e.getSource().equals(this.ok)) {
            this.confirm();
        }
        else if (e.getSource().equals(this.cancel)) {
            this.cancel();
        }
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserName() {
        return this.userName;
    }

    private void confirm() {
        // readPassword already writes this.password itself; the assignment keeps the same value.
        this.password = this.readPassword();
        this.userName = this.userField.getText();
        this.close();
    }

    /**
     * Closes first, then drops the stored password and the user-field reference.
     */
    private void cancel() {
        this.close();
        this.password = null;
        this.userField = null;
    }

    /**
     * Copies the field's char array into a String one character at a time; an empty field gives
     * "".
     */
    private String readPassword() {
        this.password = "";
        final char[] pass = this.passwordField.getPassword();
        for (int i = 0; i < pass.length; ++i) {
            this.password = String.valueOf(this.password) + pass[i];
        }
        return this.password;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        // Only the dialog's own shown event counts, not one from a child component.
        if (e.getSource().equals(this)) {
            this.userField.requestFocus();
            this.userField.selectAll();
            this.passwordField.setText(null);
        }
    }

    @Override
    public void componentHidden(final ComponentEvent e) {
    }

    @Override
    public void componentMoved(final ComponentEvent e) {
    }

    @Override
    public void componentResized(final ComponentEvent e) {
    }
}
