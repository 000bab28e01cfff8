/*
 * Renders a cell as an empty opaque label in the window's colours, using one shared instance for
 * all cells.
 */
package app.search;

import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 返回空白标签的单元格渲染器
 */
class LabelCellRenderer extends ELabel implements TableCellRenderer {
    public LabelCellRenderer() {
        /**
         * 设置该组件是否绘制他所有的像素
         */
        setOpaque(true);
        setForeground(UIConstants.WINDOW_FONTCOLOR);
        setBackground(UIConstants.WINDOW_BACKCOLOR);
        setBorder(null);
    }

    /**
     * The value and every state argument are ignored, so the cell never shows text.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        return this;
    }
}
