/*
 * A combo box tied to a BorderPanel3 owner that shows five rows at a time on the window background
 * and draws its items with BorderStyleCellRenderer.
 */
package app.border.ui;

import emo.ebeans.EComboBox;
import emo.ebeans.UIConstants;

class ItemComboBox extends EComboBox {

    final BorderPanel3 owner;

    public ItemComboBox(BorderPanel3 bp, Object[] object, int columns) {
        super(object, columns);
        this.owner = bp;
        this.setMaximumRowCount(5);
        this.setBackground(UIConstants.WINDOW_BACKCOLOR);
        this.setRenderer(new BorderStyleCellRenderer(columns));
    }
}
