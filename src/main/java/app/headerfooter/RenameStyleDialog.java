/*
 * Modal dialog that asks for a print style name, either for a new style or as a rename of an
 * existing one. The static showRenameDialog builds it, shows it and then reads enteredName back.
 * Listeners on the text field keep OK enabled only while the field holds text. On OK, the trimmed
 * name is accepted unless it matches an entry of existingNames, ignoring case; a match keeps the
 * dialog open and clears the result.
 */
package app.headerfooter;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import app.dialog.geometry.TableMetrics;

import app.doc.util.EditEvent;

import app.api.edit.listener.CellEditorInterface;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 重命名对话框
 */
public class RenameStyleDialog extends EDialog implements ActionListener, CellEditorInterface, TextEventListener {

    /**
     * Shared by every instance: each construction passes the last value to init and stores what
     * init returns.
     */
    private static int savedFlags;
    private ETextField nameField;
    private String[] existingNames;
    private String originalName;
    private String enteredName;

    public static String showRenameDialog(EDialog dialog, String name, boolean createNew, String[] existingNames) {
        RenameStyleDialog renameStyleDialog = new RenameStyleDialog(dialog, name, createNew, existingNames);
        renameStyleDialog.show();
        // Null unless actionPerformed accepted a name, because a rejected duplicate resets it to
        // null before returning.
        return renameStyleDialog.enteredName;
    }

    public RenameStyleDialog(EDialog dialog, String name, boolean createNew, String[] existingNames) {
        super(dialog, true);
        this.originalName = name;
        this.existingNames = existingNames;
        setTitle(createNew ? "创建新的打印样式" : "重命名打印样式");
        nameField = new ETextField(name, TableMetrics.nameFieldWidth);
        nameField.added(panel,
                0, 0,
                new ELabel(createNew ? "新打印样式的名称(N):" : "打印样式的新名称(N):", 'N'),
                -1, this);
        nameField.selectAll();
        nameField.addEditListener(this);
        nameField.getTextModel().addTextEventListener(this);
        ok = new EButton("确定");
        // OK and Cancel straddle the centre of the field width; with field 200, button 60 and gap
        // 6, OK sits at 64 and ends at 124, and Cancel starts at 130.
        ok.added(panel, (TableMetrics.nameFieldWidth - LayoutMetrics.buttonWidth) / 2 - LayoutMetrics.buttonGap, LayoutMetrics.rowHeight + LayoutMetrics.lineGap * 2);
        ok.addActionListener(this);
        cancel = new EButton("取消");
        cancel.added(panel, (TableMetrics.nameFieldWidth + LayoutMetrics.buttonWidth) / 2, LayoutMetrics.rowHeight + LayoutMetrics.lineGap * 2);
        savedFlags = init(savedFlags, TableMetrics.nameFieldWidth, LayoutMetrics.rowHeight + LayoutMetrics.lineGap * 2 + LayoutMetrics.buttonHeight);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Trimmed before any comparison, so " A " and "a" count as the same name; keeping the
        // original name (any case) or having no list closes at once.
        enteredName = nameField.getText().trim();
        if ((originalName.equalsIgnoreCase(enteredName)) || (existingNames == null)) {
            close();
            return;
        }

        // Scans from the end, skipping null entries; a case-insensitive hit warns, refocuses the
        // field and leaves the dialog open with no result.
        for(int i = existingNames.length; i-- > 0; ) {
            if((existingNames[i] == null) || (!existingNames[i].equalsIgnoreCase(enteredName)))
                continue;
            MessageBox.showMessage(this, "w10856");
            nameField.requestFocusInWindow();
            enteredName = null;
            return;
        }
        close();
    }

    @Override
    public void caretUpdate(EditEvent evt) {
        updateOkState();
    }

    public void updateOkState() {
        String text = nameField.getText();
        // Every caret and text-model event funnels here, so OK tracks the untrimmed text length
        // after each edit.
        ok.setEnabled((text != null) && (text.length() > 0));
    }

    @Override
    public void insertUpdate(TextEvent evt) {
        updateOkState();
    }

    @Override
    public void removeUpdate(TextEvent evt) {
        updateOkState();
    }

    @Override
    public void changedUpdate(TextEvent evt) {
        updateOkState();
    }

    @Override
    public void eventFired(TextEvent evt) {
    }
}
