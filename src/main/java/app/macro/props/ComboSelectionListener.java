package app.macro.props;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;

/**
 * Commits the item chosen in a property's combo box: the property editor takes the item as text
 * and the cell stops editing. With popupActive cleared (the list is walked with the arrow keys)
 * nothing is committed here; Enter commits then. A text the editor refuses leaves the cell in edit
 * mode.
 */
final class ComboSelectionListener implements ActionListener {
    private final PropertyTableCellEditor cellEditor;
    private final boolean popupActive;
    private final PropertyEditor propertyEditor;

    /**
     * @param cellEditor the cell editor that shows the combo box
     * @param parentEditor the cell editor the property belongs to, here the same one
     */
    public ComboSelectionListener(PropertyTableCellEditor cellEditor, PropertyTableCellEditor parentEditor,
            boolean popupActive, PropertyEditor propertyEditor) {
        this.cellEditor = cellEditor;
        this.popupActive = popupActive;
        this.propertyEditor = propertyEditor;
    }

    public final void actionPerformed(ActionEvent event) {
        if (!this.popupActive || !(event.getSource() instanceof JComboBox)) {
            return;
        }
        Object item = ((JComboBox) event.getSource()).getSelectedItem();
        try {
            this.propertyEditor.setAsText(String.valueOf(item));
            this.cellEditor.stopCellEditing();
        } catch (IllegalArgumentException ex) {
        }
    }
}
