/*
 * Prompts for a single password for a named source and hands it back through getPassword once the
 * dialog closes. Key events on the password field hold the input to at most 14 characters.
 * keyReleased reads the field and either records it as lastValid or, when it is longer, restores
 * lastValid and sets tooLong. keyPressed keeps restoring lastValid while tooLong is set. OK stores
 * the field's text and closes; Cancel closes and sets the password to null. componentShown focuses
 * and selects the field each time the dialog appears, and the value returned by init is kept in a
 * static field and passed to the next instance's init.
 */
package app.filedialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class NetworkPasswordDialog extends EDialog implements ActionListener, ComponentListener, KeyListener {
    private EPassword passwordField;
    private String password;
    /**
     * Set when the last released key left more than 14 characters; keyPressed reads it.
     */
    private boolean tooLong;
    /**
     * The latest text of at most 14 characters; null until the first key release.
     */
    private String lastValid;
    /**
     * Shared across instances and passed into each init call.
     */
    private static int initResult;

    /**
     * Uses a null layout with absolute DPI-adjusted positions; the name argument pre-fills the
     * password field.
     */
    public NetworkPasswordDialog(final Frame parent, final String fullName, final String name) {
        super(parent, true);
        this.setTitle("\u8f93\u5165\u7f51\u7edc\u5bc6\u7801");
        this.panel.setLayout(null);
        this.panel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(72)));
        final ELabel lbl = new ELabel("\u8f93\u5165\u5bc6\u7801\u4ee5\u53d6\u5f97\u8fde\u63a5\u3002");
        lbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        lbl.added(this.panel, 0, 0);
        final ELabel fileLbl = new ELabel(String.valueOf("\u6765\u6e90:".concat("      ")) + "\u202a" + fullName);
        fileLbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        fileLbl.added(this.panel, 0, UIConstants.DPIAdjust(26));
        final ELabel passwordLbl = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(UIConstants.DPIAdjust(240));
        this.passwordField.setText(name);
        // The password row sits at y 52 with a 72-unit label; the buttons share x 326 at y 0 and
        // 28.
        this.passwordField.added(this.panel, 0, UIConstants.DPIAdjust(52), passwordLbl, UIConstants.DPIAdjust(72), this);
        this.passwordField.addKeyListener(this);
        (this.ok = new EButton("\u786e\u5b9a", this.panel, UIConstants.DPIAdjust(326), 0, this)).addActionListener(this);
        (this.cancel = new EButton("\u53d6\u6d88", this.panel, UIConstants.DPIAdjust(326), UIConstants.DPIAdjust(28), this)).addActionListener(this);
        this.addComponentListener(this);
        // Stores init's return value for the next dialog of this class.
        NetworkPasswordDialog.initResult = this.init(NetworkPasswordDialog.initResult, UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(75));
    }

    /**
     * Identical to the Frame variant apart from the parent type.
     */
    public NetworkPasswordDialog(final Dialog parent, final String fullName, final String name) {
        super(parent, true);
        this.setTitle("\u8f93\u5165\u7f51\u7edc\u5bc6\u7801");
        this.panel.setLayout(null);
        this.panel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(72)));
        final ELabel lbl = new ELabel("\u8f93\u5165\u5bc6\u7801\u4ee5\u53d6\u5f97\u8fde\u63a5\u3002");
        lbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        lbl.added(this.panel, 0, 0);
        final ELabel fileLbl = new ELabel(String.valueOf("\u6765\u6e90:".concat("      ")) + "\u202a" + fullName);
        fileLbl.setPreferredSize(new Dimension(UIConstants.DPIAdjust(320), UIConstants.DPIAdjust(20)));
        fileLbl.added(this.panel, 0, UIConstants.DPIAdjust(26));
        final ELabel passwordLbl = new ELabel("\u5bc6\u7801(P):", 'P');
        this.passwordField = new EPassword(UIConstants.DPIAdjust(240));
        this.passwordField.setText(name);
        this.passwordField.added(this.panel, 0, UIConstants.DPIAdjust(52), passwordLbl, UIConstants.DPIAdjust(72), this);
        this.passwordField.addKeyListener(this);
        (this.ok = new EButton("\u786e\u5b9a", this.panel, UIConstants.DPIAdjust(326), 0, this)).addActionListener(this);
        (this.cancel = new EButton("\u53d6\u6d88", this.panel, UIConstants.DPIAdjust(326), UIConstants.DPIAdjust(28), this)).addActionListener(this);
        this.addComponentListener(this);
        NetworkPasswordDialog.initResult = this.init(NetworkPasswordDialog.initResult, UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(75));
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        if (e.getSource().equals(this.passwordField)) {
            // readPassword also writes this.password, so while typing getPassword already reflects
            // the field until confirm or cancel sets it.
            final String temp = this.readPassword();
            // Passwords longer than 14 characters are rolled back to the last accepted text
            if (temp.length() <= 14) {
                // With 14 characters typed the text is kept; a 15th rolls the field back to those
                // 14.
                this.lastValid = temp;
                this.passwordField.setText(temp);
                this.tooLong = false;
            }
            else {
                this.tooLong = true;
                this.passwordField.setText(this.lastValid);
            }
        }
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Restores the shortened text before the next key is handled.
        if (e.getSource().equals(this.passwordField) && this.tooLong) {
            this.passwordField.setText(this.lastValid);
        }
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Events are matched by source; any other source does nothing.
        if (e.getSource().equals(this.ok)) {
            this.confirm();
        }
        else if (e.getSource().equals(this.cancel)) {
            this.cancel();
        }
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        if (e.getSource().equals(this)) {
            this.passwordField.requestFocus();
            this.passwordField.selectAll();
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

    /**
     * Returns the confirmed text, null after Cancel, or whatever readPassword last stored while
     * typing.
     */
    public String getPassword() {
        return this.password;
    }

    private void confirm() {
        this.password = this.readPassword();
        this.close();
    }

    private void cancel() {
        // Closing first, then setting null, overwrites any value typing had stored.
        this.close();
        this.password = null;
    }

    /**
     * Builds the String one character at a time; an empty field yields "".
     */
    private String readPassword() {
        this.password = "";
        final char[] pass = this.passwordField.getPassword();
        for (int i = 0, s = pass.length; i < s; ++i) {
            this.password = String.valueOf(this.password) + pass[i];
        }
        return this.password;
    }
}
