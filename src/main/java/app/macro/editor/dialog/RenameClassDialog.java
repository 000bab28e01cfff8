package app.macro.editor.dialog;

import app.desktop.AppContext2;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroAttribute;
import emo.macro.modules.form.FormNames;
import emo.system.MessageBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a new name of a class module and renames it, with the checks and the controller call
 * that the file-name property table uses for the same rename.
 */
public class RenameClassDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** The module renamed. */
    private final MacroAttribute attribute;

    /** The class name the module has now. */
    private final String className;

    private final JTextField nameField;

    private final JButton okButton = new JButton("确定");

    private final JButton cancelButton = new JButton("取消");

    /**
     * Makes the dialog and shows it.
     * @param app the application the macro editor runs for
     * @param owner the macro editor's frame
     * @param modal whether the dialog blocks its owner while it shows
     * @param className the class name the module has now
     * @param attribute the module renamed
     */
    public RenameClassDialog(emo.system.AppContext2 app, Frame owner, boolean modal, String className,
            MacroAttribute attribute) {
        super(owner, "重命名", modal);
        this.attribute = attribute;
        this.className = className;
        nameField = new JTextField(className, 24);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        nameField.addActionListener(this);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel("名称:"), BorderLayout.WEST);
        content.add(nameField, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getRootPane().setDefaultButton(okButton);

        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            dispose();
            return;
        }
        if (rename(nameField.getText().trim())) {
            dispose();
        }
    }

    /**
     * Renames the module when the name is valid, free and at most 64 characters long; else tells
     * why and keeps the dialog open.
     * @return whether the dialog may close
     */
    private boolean rename(String newName) {
        if (!FormNames.isValidName(newName)) {
            MessageBox.showMessage(this, "w10545");
            return false;
        }
        BinderImpl controller = (BinderImpl) AppContext2.getController();
        if (!controller.canRename(controller.getDoc(), className, newName)) {
            MessageBox.showMessage(this, "w10224");
            return false;
        }
        if (newName.length() > 64) {
            MessageBox.showMessage(this, "w10876");
            return false;
        }
        controller.renameAttribute(attribute, className, newName);
        return true;
    }
}
