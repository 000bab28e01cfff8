/*
 * Asks for a new folder name under parentPath, checks it, and for most kinds creates the
 * directory, exposing the outcome through getResult. confirm does all the checks. An empty name,
 * characters the platform rejects, or a trailing dot on Windows each show a message box, and the
 * user's answer decides between retrying and closing with a null result. For kinds 7, 11 and 15
 * the bare name is returned and the file system is not touched. For other kinds the name is joined
 * to parentPath, checked against existing entries and created with mkdir, and the full path
 * becomes the result. Escape clears the result and closes.
 */
package app.filedialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import app.dialog.geometry.ScreenMetrics;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.SwingUtilities;

public class NewFolderDialog extends EDialog implements ActionListener, KeyListener, Runnable {
    /**
     * The buttons' column plus the label and field widths; passed to init.
     */
    final int dialogWidth;
    /**
     * Two label rows plus one field row.
     */
    final int dialogHeight;
    /**
     * Kinds 7, 11 and 15 skip folder creation in confirm; any other value creates the folder.
     */
    private int kind;
    /**
     * Null after Cancel, Escape or a failed creation; otherwise the bare name or the full joined
     * path.
     */
    private String result;
    private String parentPath;
    private ETextField nameField;
    private ELabel folderLabel;
    private ELabel nameLabel;
    private ELabel pathLabel;

    public NewFolderDialog(final Dialog parent, final String parentPath, final int kind) {
        super(parent, true);
        // Puts the button column to the right of the label and field.
        this.dialogWidth = ScreenMetrics.fieldWidth + ScreenMetrics.labelWidth + LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth;
        this.dialogHeight = (LayoutMetrics.labelHeight + LayoutMetrics.rowGap) * 2 + LayoutMetrics.fieldHeight;
        this.kind = kind;
        this.parentPath = parentPath;
        this.setTitle("\u65b0\u5efa\u6587\u4ef6\u5939");
        (this.folderLabel = new ELabel("\u5f53\u524d\u6587\u4ef6\u5939")).added(this.panel, 0, 0);
        (this.pathLabel = new ELabel(this.shortenPath(parentPath))).added(this.panel, 0, LayoutMetrics.labelHeight + LayoutMetrics.rowGap);
        this.nameLabel = new ELabel("\u540d\u5b57(N):", 'N');
        (this.nameField = new ETextField("", ScreenMetrics.fieldWidth)).setLimit(200);
        // The name row sits below the two label rows, at y = (labelHeight + rowGap) * 2.
        this.nameField.added(this.panel, 0, (LayoutMetrics.labelHeight + LayoutMetrics.rowGap) * 2, this.nameLabel, ScreenMetrics.labelWidth, this);
        this.nameField.addKeyListener(this);
        // OK and Cancel share the same x at the right, with Cancel one button height plus rowGap
        // lower.
        this.ok = new EButton("\u786e\u5b9a", this.panel, ScreenMetrics.fieldWidth + ScreenMetrics.labelWidth + LayoutMetrics.buttonGap, 0, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, ScreenMetrics.fieldWidth + ScreenMetrics.labelWidth + LayoutMetrics.buttonGap, LayoutMetrics.buttonHeight + LayoutMetrics.rowGap, this);
        this.cancel.addActionListener(this);
        // Queues run() on the event thread, so the name field asks for focus after construction
        // instead of during it.
        SwingUtilities.invokeLater(this);
        this.init(-1, this.dialogWidth, this.dialogHeight);
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // 27 is the Escape key code; Escape in the name field clears the result and closes.
        if (e.getKeyCode() == 27) {
            this.result = null;
            this.close();
        }
        // Runs on every key press in the name field.
        if (e.getSource().equals(this.nameField)) {
            this.appendName();
        }
    }

    @Override
    public void keyReleased(final KeyEvent e) {
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    @Override
    public void run() {
        this.nameField.requestFocus();
    }

    // The joined path is built but not stored
    private void appendName() {
        final String name = this.nameField.getText();
        if (this.parentPath.trim().endsWith(File.separator)) {
            this.parentPath.concat(name);
        }
        else {
            this.parentPath.concat(File.separator).concat(name);
        }
    }

    @Override
    protected void processKeyEvent(final KeyEvent e) {
        final int modifiers = e.getModifiers();
        // 0xA combines the Ctrl (2) and Alt (8) masks; only an unmodified (or Shift-only) Escape
        // press (id 401, KEY_PRESSED) closes the dialog here.
        if ((modifiers & 0xA) == 0x0) {
            final int id = e.getID();
            final int keycode = e.getKeyCode();
            if (id == 401 && keycode == 27) {
                this.result = null;
                this.close();
            }
        }
        super.processKeyEvent(e);
    }

    public String getResult() {
        return this.result;
    }

    private void confirm() {
        final String nameStr = this.nameField.getText().trim();
        // Set early, so every branch that closes on failure must set it back to null.
        this.result = nameStr;
        // A message-box answer of 0 means retry and keeps the dialog open; any other answer closes
        // with a null result.
        if (nameStr.equals("")) {
            if (MessageBox.showMessage(this, "c20054") == 0) {
                this.nameField.setText("");
                this.nameField.requestFocus();
            }
            else {
                this.result = null;
                this.close();
            }
            return;
        }
        // When ShellFileIcons reports Windows, < > \ | / * ? are refused; when UIConstants.OS is 1
        // only / is refused. For example "a/b" is refused in both cases.
        if ((ShellFileIcons.isWindows() && (nameStr.indexOf("<") >= 0 || nameStr.indexOf(">") >= 0 || nameStr.indexOf("\\") >= 0 || nameStr.indexOf("|") >= 0 || nameStr.indexOf("/") >= 0 || nameStr.indexOf("*") >= 0 || nameStr.indexOf("?") >= 0)) || (UIConstants.OS == 1 && nameStr.indexOf("/") >= 0)) {
            if (MessageBox.showMessage(this, "w20480", nameStr, "") == 0) {
                this.nameField.requestFocus();
                this.nameField.selectAll();
            }
            else {
                this.result = null;
                this.close();
            }
            return;
        }
        // Shows a message and keeps the dialog open; result still holds the name.
        if (ShellFileIcons.isWindows() && nameStr.endsWith(".")) {
            MessageBox.showMessage(this, "w11966");
            return;
        }
        if (this.kind == 7 || this.kind == 11 || this.kind == 15) {
            this.result = nameStr;
        }
        else {
            // Joins with exactly one separator: "/tmp/" and "new" give "/tmp/new", and "/tmp" and
            // "new" give the same.
            if (this.parentPath.trim().endsWith(File.separator)) {
                this.result = this.parentPath.concat(this.result);
            }
            else {
                this.result = this.parentPath.concat(File.separator).concat(this.result);
            }
            Object errorNumber = null;
            int errorFlag = 1;
            final File dir = new File(this.result);
            // File normalizes repeated and trailing separators, so a name that collapses back to
            // the parent (such as "/" under "/tmp" where it is allowed) names no new folder.
            if (dir.getPath().equals(this.parentPath)) {
                MessageBox.showMessage(this, "c10050", nameStr, "");
                this.result = null;
                this.close();
                return;
            }
            // An existing directory and an existing file get different messages; answer 0 selects
            // the name for editing, any other answer closes with null.
            if (dir.exists()) {
                if (MessageBox.showMessage(this, dir.isDirectory() ? "c20051" : "c21292", nameStr, "") == 0) {
                    this.nameField.requestFocus();
                    this.nameField.selectAll();
                }
                else {
                    this.result = null;
                    this.close();
                }
                return;
            }
            // mkdir creates only the last path element; on failure a message is shown, result
            // becomes null, and the dialog still closes below.
            if (!dir.mkdir()) {
                MessageBox.showMessage(this, "c10050", nameStr, "");
                this.result = null;
            }
        }
        // Reached by kinds 7, 11 and 15 and after every mkdir attempt.
        this.close();
    }

    /**
     * Only clears the result.
     */
    private void cancel() {
        this.result = null;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Any source other than OK is treated as Cancel.
        if (e.getSource().equals(this.ok)) {
            this.confirm();
        }
        else {
            this.cancel();
        }
    }

    // Drops leading characters until the path fits, keeping the root and marking the cut with "..."
    private String shortenPath(final String path) {
        // Returns paths shorter than two characters unchanged, keeps a drive root such as "C:\" (3
        // characters) or a leading separator aside, and measures the rest with UIConstants.FONT.
        // Returns the original path when it already fits in 280 pixels; otherwise returns root +
        // "..." + the shortest-cut tail that fits.
        String newPath = path;
        String root = "";
        if (path.length() < 2) {
            return path;
        }
        if (path.substring(1, 2).equals(":")) {
            newPath = path.substring(3);
            root = path.substring(0, 3);
        }
        else if (path.startsWith(File.separator)) {
            newPath = path.substring(1);
            root = path.substring(0, 1);
        }
        boolean tooLong = false;
        while (EBeanUtilities.getTextWidth(newPath, UIConstants.FONT, 0, 0) > 280) {
            tooLong = true;
            newPath = newPath.substring(1);
        }
        if (tooLong) {
            return String.valueOf(root.concat("...")) + newPath;
        }
        return path;
    }
}
