/*
 * Modal dialog for entering a new style name. confirmRename clears the static confirmed flag and
 * builds the dialog, which blocks in show() until closed. It then returns the flag that applyName
 * sets on success. The parent dialog must be an ActionTarget, which checks name clashes and
 * receives the accepted name.
 */
package app.style.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import app.panel.geometry.StatusBarGeometry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RenameStyleDialog extends EDialog implements ActionListener {
    /**
     * Kept across instances: init's return value is stored here and passed to the next dialog.
     */
    private static int savedState;
    private String originalName;
    private ETextField nameField;
    private static boolean confirmed;

    public RenameStyleDialog(EDialog parent, String name) {
        super(parent, true);
        setTitle("重命名样式");
        layoutControls();
        originalName = name;
        // Must run after layoutControls, which creates the field.
        nameField.setText(name);
        setResizable(false);
        show();
    }

    private void layoutControls() {
        int h = LayoutMetrics.labelHeight + LayoutMetrics.fieldSpacing + LayoutMetrics.buttonHeight + LayoutMetrics.bottomMargin;
        nameField = new ETextField("", StatusBarGeometry.dialogWidth);
        nameField.added(panel, 0, 0, new ELabel("新名称(N):", 'N'), -1, this);
        ok = new EButton("确定", panel, StatusBarGeometry.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonSpacing, h - LayoutMetrics.buttonHeight, this);
        cancel = new EButton("取消", panel, StatusBarGeometry.dialogWidth - LayoutMetrics.buttonWidth, h - LayoutMetrics.buttonHeight, this);
        ok.addActionListener(this);
        savedState = init(savedState, StatusBarGeometry.dialogWidth, h);
    }

    protected static boolean confirmRename(EDialog parent, String name) {
        confirmed = false;
        new RenameStyleDialog(parent, name);
        return confirmed;
    }

    private boolean applyName() {
        final ActionTarget parent = (ActionTarget)getParent();
        String name = nameField.getText();
        // An unchanged name skips the clash check, so keeping the same name succeeds. An empty
        // name is rejected only after the clash test.
        if (!name.equals(originalName) && parent.isStyleNameUsed(name)) {
            MessageBox.showMessageWith(this, "w10269", "样式名已使用，或保留为内置样式");
            return false;
        } else if (name.equals("")) {
            MessageBox.showMessageWith(this, "w10269", "样式名无效");
            return false;
        } else {
            parent.applyNewName(name);
            confirmed = true;
            return true;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog stays open when the name is rejected, so the user can correct it.
        if (e.getSource() == ok && applyName()) {
            close();
        }
    }
}
