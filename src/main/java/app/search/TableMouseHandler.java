/*
 * Mouse and key handler shared by a result table and its header. A double-click on the header
 * while it shows the east-resize cursor sets the column at the pointer to the width from
 * ResultCollector.computeColumnWidth. A plain left click elsewhere on the header auto-fits the
 * clicked column. Any mouse release while the header shows that cursor stretches the last column
 * to fill the viewport. Presses on the table, and Delete-key row removal, both end by calling
 * notifySelection on the table's ResultSelectionModel.
 */
package app.search;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TableMouseHandler extends MouseAdapter implements KeyListener {
    private JTableHeader header;
    private ResultCollector columnOps;
    private JTable table;

    public TableMouseHandler(JTableHeader header, ResultCollector columnOps, JTable table) {
        this.header = header;
        this.columnOps = columnOps;
        this.table = table;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Cursor cursor = this.header.getCursor();
        // Cursor type 11 is Cursor.E_RESIZE_CURSOR, the cursor the header shows over a column
        // border.
        int headerCursorType = Cursor.getPredefinedCursor(11).getType();
        if (cursor.getType() == headerCursorType) {
            TableColumnModel columnModel = this.header.getTable().getColumnModel();
            // The post-decrement loop adds up columns count-2 down to 0, i.e. every column but the
            // last; with 3 columns it sums columns 1 and 0.
            int idx = columnModel.getColumnCount() - 1;
            int width = 0;
            while (idx-- > 0) {
                width += columnModel.getColumn(idx).getPreferredWidth();
            }
            idx = ((JViewport) this.header.getTable().getParent()).getVisibleRect().width;
            // The last column takes the viewport's visible width minus the others plus 10, e.g.
            // 500 - 380 + 10 = 130. The cast expects the table's parent to be a JViewport.
            columnModel.getColumn(columnModel.getColumnCount() - 1).setPreferredWidth(idx - width + 10);
            this.header.revalidate();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Object source = e.getSource();
        if (source == this.header) {
            Cursor cursor = this.header.getCursor();
            int headerCursorType = Cursor.getPredefinedCursor(11).getType();
            if (cursor.getType() == headerCursorType) {
                int column;
                if (e.getClickCount() >= 2) {
                    Point point = e.getPoint();
                    // The point is moved 3 pixels left, off the border and into the column to its
                    // left, before the column is looked up.
                    --point.x;
                    --point.x;
                    --point.x;
                    column = this.header.columnAtPoint(point);
                    int width = this.columnOps.computeColumnWidth(column);
                    this.table.getColumnModel().getColumn(column).setWidth(width);
                    this.table.getColumnModel().getColumn(column).setPreferredWidth(width);
                }
            } else {
                // Modifiers equal to 16 (InputEvent.BUTTON1_MASK) means the left button with no
                // modifier keys; columnAtPoint returns -1 outside any column.
                if (e.getModifiers() == 16) {
                    int column = this.header.columnAtPoint(e.getPoint());
                    if (column >= 0) {
                        this.columnOps.autoFitColumn(column, this.table);
                    }
                }
            }
            this.table.repaint();
        } else if (source == this.table) {
            ResultSelectionModel selectionModel = (ResultSelectionModel) this.table.getSelectionModel();
            selectionModel.notifySelection();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        char keyCode = e.getKeyChar();
        if (keyCode == '\u007f') {
            int[] selectedIndices = this.table.getSelectedRows();
            if (selectedIndices != null && selectedIndices.length != 0) {
                this.columnOps.deleteRows(selectedIndices);
                // The row count is read after deleteRows, so it reflects the removal.
                int rowCount = this.table.getRowCount();
                this.table.clearSelection();
                if (rowCount != 0) {
                    // Selection moves to the first deleted index, or to the new last row if that
                    // index is past the end; e.g. deleting rows 8 and 9 of 10 leaves 8 rows and
                    // selects row 7.
                    if (selectedIndices[0] >= rowCount) {
                        this.table.setRowSelectionInterval(rowCount - 1, rowCount - 1);
                    } else {
                        this.table.setRowSelectionInterval(selectedIndices[0], selectedIndices[0]);
                    }
                }
                this.table.repaint();
                ResultSelectionModel selectionModel = (ResultSelectionModel) this.table.getSelectionModel();
                selectionModel.notifySelection();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
