/*
 * Draws table cells as a centered, borderless button that shows the cell value's text, reusing one
 * button instance for every cell.
 */
package app.search;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * 各列的渲染器
 */
class ButtonCellRenderer extends EButton implements TableCellRenderer {
    /**
     * 基于此单元格渲染的物件表格
     */
    final ColumnTable table;

    /**
     * Creates a button-style renderer for the given table
     *
     * @param t ColumnTable
     */
    public ButtonCellRenderer(ColumnTable t) {
        table = t;
        setFont(UIConstants.FONT);
        type = 1024;
    }

    /**
     * Selection, focus, row and column are ignored. A null value shows as an empty caption, and
     * updateUI reapplies the look before each use.
     */
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(null);
        updateUI();
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
