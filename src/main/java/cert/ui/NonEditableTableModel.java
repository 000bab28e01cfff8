/*
 * Table model whose cells are all read-only: it loads the given rows and column names, and
 * isCellEditable returns false for every cell.
 */
package cert.ui;

import javax.swing.table.DefaultTableModel;

class NonEditableTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    public NonEditableTableModel(Object[][] data, Object[] columnNames) {
        setDataVector(data, columnNames);
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
    }
}
