package app.recent;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the recent file dialog. Each row is {check, path or name, modified date, cloud
 * fileId}; the model keeps the row array it was built from, so the delete action can read a row's
 * fileId after the table has been sorted or trimmed.
 */
class RecentFileTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    private Object[][] data;

    RecentFileTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.data = data != null ? data : new Object[0][];
    }

    /**
     * The rows the model holds, in table order.
     */
    Object[][] getData() {
        return data;
    }

    /**
     * Drops row index from rows and keeps the rest, in order, as the model's rows.
     */
    void removeFromData(Object[][] rows, int index) {
        if (rows == null || index < 0 || index >= rows.length) {
            return;
        }
        Object[][] rest = new Object[rows.length - 1][];
        System.arraycopy(rows, 0, rest, 0, index);
        System.arraycopy(rows, index + 1, rest, index, rows.length - index - 1);
        this.data = rest;
    }
}
