/*
 * Opens a dialog with a property's custom editor when the ellipsis button is pressed. It first
 * brings the selected macro node into view with form editing switched off, asks the owning cell
 * editor to build a dialog, and loads the stored value into the property editor. Color editors get
 * a fixed size before the editor is placed. The dialog is held in the shared static activeDialog
 * slot and cleared once show() returns.
 */
package app.macro.props;

import app.desktop.AppContext2;
import app.desktop.FrameLayout;
import app.font.chooser.ColorEditor;
import emo.ebeans.UIConstants;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormNames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

final class EditorDialogListener implements ActionListener {
    final PropertyTableCellEditor cellEditor;
    private final PropertyTableCellEditor parentEditor;
    private final PropertyEditor propertyEditor;
    private final Object value;

    public EditorDialogListener(PropertyTableCellEditor cellEditor, PropertyTableCellEditor parentEditor, PropertyEditor propertyEditor, Object value) {
        this.cellEditor = cellEditor;
        this.parentEditor = parentEditor;
        this.propertyEditor = propertyEditor;
        this.value = value;
    }

    public final void actionPerformed(ActionEvent event) {
        MacroTreeNode node;
        if ((node = AppContext2.getController().getSelectedNode()) != null) {
            FormNames.setEditing(false);
            FrameLayout.showMacroNode(cellEditor.session, node);
        }
        // createDialog may hand back a dialog kept from an earlier call, depending on the context
        // frame.
        PropertyTableCellEditor.activeDialog = this.cellEditor.createDialog();
        this.propertyEditor.setValue(this.value);

        PropertyEditorDialog dialog = PropertyTableCellEditor.activeDialog;
        if (this.propertyEditor instanceof ColorEditor) {
            // Color editors get 490 by 320 scaled by DPIAdjust; validate and repaint lay out the
            // resized dialog before the editor is put in it.
            PropertyTableCellEditor.activeDialog.setSize(UIConstants.DPIAdjust(490), UIConstants.DPIAdjust(320));
            dialog.validate();
            dialog.repaint();
            dialog.showEditor(this.propertyEditor, this.parentEditor);
        } else dialog.showEditor(this.propertyEditor, this.parentEditor);
        dialog.show();
        // Reset so the static slot holds no dialog after this action ends.
        PropertyTableCellEditor.activeDialog = null;
    }
}
