/*
 * Default table model holding its owning RegionDialog that reports every cell as not editable, so
 * the JTable never starts in-place editing.
 */
package app.protect.dialog;

import javax.swing.table.DefaultTableModel;

class RegionTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	final RegionDialog dialog;

    RegionTableModel(RegionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
