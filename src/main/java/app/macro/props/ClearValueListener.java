/*
 * Empties one table cell: writes an empty string at the stored row and column of the editable
 * table, then removes the active editor so the cell stops editing.
 */
package app.macro.props;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearValueListener implements ActionListener {
    final PropertyTableCellEditor cellEditor;
    private final EditableTable table;
    private final int row;
    private final int column;

    public ClearValueListener(PropertyTableCellEditor cellEditor, EditableTable table, int row, int column) {
        this.cellEditor = cellEditor;
        this.table = table;
        this.row = row;
        this.column = column;
    }

    public final void actionPerformed(ActionEvent event) {
        this.table.setValueAt("", this.row, this.column);
        this.table.removeEditor();
    }
}
