/*
 * Handles mouse input on the watch table's header. A double-click on a column border fits that
 * column to its widest text. A plain left click sorts the watch entries by the clicked column
 * through the window's watch manager, then notifies the table model.
 */
package app.search;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.sheet.data.SheetTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 监视窗口标题行事件
 */
class HeaderResizeListener implements MouseListener {
    /**
     * the Watch Table
     */
    final ColumnTable table;

    private final TableColumnModel columnModel;

    private final SortDialog window;

    private final SheetTableModel tableModel;

    HeaderResizeListener(ColumnTable t, TableColumnModel tcm, SortDialog swd, SheetTableModel tm) {
        table = t;
        columnModel = tcm;
        window = swd;
        tableModel = tm;
    }

    public void mouseReleased(MouseEvent evt) {

    }

    public void mousePressed(MouseEvent evt) {
        // Acts only on a double-click while the header shows the east-resize cursor. The point is
        // shifted 5 pixels left so the column left of the border is chosen, and column 6 is never
        // fitted.
        if (evt.getClickCount() >= 2 && table.getTableHeader().getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            int index = table.getTableHeader().columnAtPoint(new Point(evt.getPoint().x - 5, evt.getPoint().y));
            if (index == 6) {
                return;
            }

            int count = table.getRowCount();
            TableColumn column = columnModel.getColumn(index);
            // Starts from the header text width, and each row's rendered text can only widen it;
            // both are measured in a DPI-adjusted 12 Dialog font.
            int defaultWidth = EBeanUtilities.getTextWidth(column.getHeaderValue(), FontCache.getFamilyFont("Dialog", Font.PLAIN, UIConstants.DPIAdjust(12)), 0, 0);
            int newWidth = 0;
            Component component;

            for (int r = 0; r < count; r++) {
                component = table.getCellRenderer(r, index).getTableCellRendererComponent(table.getTableHeader().getTable(),
                        table.getValueAt(r, index), false, false, r, index);

                if (((JLabel) component).getText() != null) {
                    // When a row renders null text, newWidth keeps the previous row's width.
                    newWidth = EBeanUtilities.getTextWidth(((JLabel) component).getText(), FontCache.getFamilyFont("Dialog", Font.PLAIN, UIConstants.DPIAdjust(12)), 0, 0);
                }

                defaultWidth = newWidth > defaultWidth ? newWidth : defaultWidth;
            }

            int currentWidth = column.getWidth();
            // The difference is kept in the table's shrinkAmount. Zero means the column already
            // fits; otherwise both widths get 4 adjusted pixels of padding and fitPending is set.
            table.shrinkAmount = defaultWidth - currentWidth;

            if (table.shrinkAmount == 0) {
                return;
            }

            column.setPreferredWidth(defaultWidth + UIConstants.DPIAdjust(4));
            column.setWidth(defaultWidth + UIConstants.DPIAdjust(4));
            table.fitPending = true;
        }
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    /**
     * Sorts by the clicked column; column 5 is not sorted
     *
     * @param evt MouseEvent
     */
    public void mouseClicked(MouseEvent evt) {
        // Skips clicks made with anything but the plain left button, and clicks made while the
        // resize cursor is shown.
        if (evt.getModifiers() != MouseEvent.BUTTON1_MASK || table.getTableHeader().getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            return;
        }

        int columnNumber = table.columnAtPoint(evt.getPoint());
        columnNumber = table.convertColumnIndexToModel(columnNumber);

        // The view column is first converted to a model column, so model column 5 is skipped even
        // after columns are reordered. The delete button is disabled after every accepted click.
        if ((byte) columnNumber != 5) {
            window.getWatchManager().sort((byte) columnNumber);
            tableModel.fireTableDataChanged();
        }

        window.getDeleteButton().setEnabled(false);
    }
}
