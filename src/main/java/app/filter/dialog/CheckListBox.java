/*
 * Check-box list whose row 0 is a select-all entry for the remaining rows. Left presses and space
 * presses on an enabled list go to toggleRange, and other events go to the base class. Toggling
 * row 0 sets every row to the opposite of row 0's old selection. Toggling another row flips it,
 * then makes row 0 indeterminate if rows 1 onward differ, or matches row 0 to them if they agree.
 * Each toggle ends by repainting, firing a selection change and selecting that row.
 */
package app.filter.dialog;

import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

class CheckListBox extends SelectionListBase {

    public CheckListBox(ListModel model) {
        super(model);
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        if (isEnabled() && SwingUtilities.isLeftMouseButton(e) && e.getID() == MouseEvent.MOUSE_PRESSED) {
            handleClick(e);
        } else {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        // 401 is KeyEvent.KEY_PRESSED; on an empty list, or with no selected row, the space press
        // is consumed without being passed on.
        if(e.getID()==401 && isEnabled() && e.getKeyCode() == KeyEvent.VK_SPACE){
            int index = getSelectedIndex();
            int size = getModel().getSize();
            if (size == 0 || index < 0) {
                return;
            }
            toggleRange(index, size);
        }else{
            super.processKeyEvent(e);
        }
    }

    private void handleClick(MouseEvent e) {
        int size = getModel().getSize();
        if (size == 0) {
            return;
        }

        // Rows have a fixed height, so y 47 with height 20 gives row 2; a press below the last row
        // is clamped to that row.
        int index = e.getY() / getFixedCellHeight();
        if (index >= size) {
            index = size - 1;
        }

        ItemRenderer renderer = (ItemRenderer) ((JList) e.getSource()).getCellRenderer();
        // The renderer gets y relative to the row top, here 47 - 40 = 7.
        boolean clickOnCheck = renderer.isOnCheckBox(e.getX(), e.getY() - getFixedCellHeight() * index);
        if (clickOnCheck || e.getClickCount() >= 1) {
            toggleRange(index, size);
        }
    }

    private void toggleRange(int index, int size) {
        if (index == 0) {
            // 点击在全选按钮上
            boolean firstSelected = isSelected(0);
            boolean firstIndeterminate = isIndeterminate(0);
            ListItem allItem = (ListItem) getModel().getElementAt(index);
            allItem.setSelected(!firstSelected);

            if (firstIndeterminate) {
                setIndeterminate(false, 0);
            }
            for (int i = 1; i < size; i++) {
                allItem = (ListItem) getModel().getElementAt(i);
                allItem.setSelected(!firstSelected);
            }
        } else {
            ListItem item = (ListItem) getModel().getElementAt(index);
            item.setOppositeSelected();
            repaint();

            // Rows 2 onward are compared with row 1: true, false, true is mixed and makes row 0
            // indeterminate, while all true clears that and selects row 0.
            boolean mixed = false;
            boolean firstValue = isSelected(1);
            for (int i = 2; i < size; i++) {
                if (firstValue != isSelected(i)) {
                    mixed = true;
                    break;
                }
            }
            setIndeterminate(mixed, 0);
            if (!mixed) {
                setSelected(firstValue, 0);
            }
        }

        repaint();
        fireSelectionValueChanged(index, index, true);
        getSelectionModel().setSelectionInterval(index, index);
    }

}
