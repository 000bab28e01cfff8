/*
 * Single-selection list whose model elements must be CheckItem objects and whose renderer must be
 * a CheckListCellRenderer. A space key on the selected row, a left press on a row's checkbox area,
 * or a double click toggles that item. The list then repaints, sets toggled and fires a selection
 * change, so listeners are notified even when the selected index does not move. Listeners can call
 * isToggled to tell a toggle from a plain selection change.
 */
package app.symbol;

import emo.ebeans.EList;
import emo.system.ShellMethods;
import ui.LayoutMetrics;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class CheckList extends EList {

    /**
     * Reset at the start of every handled key or left press and set only when that event toggled
     * an item.
     */
    private boolean toggled;

    public CheckList(ListModel listData) {
        super(listData);
        init();
    }

    public CheckList(ListModel listData, int prototypeCellValue, int cellWidth, boolean enabled) {
        super(listData, prototypeCellValue, cellWidth, enabled);
        init();
    }

    private void init() {
        ShellMethods.enableInputMethods(this, false);
        // handleMouse divides the pointer y by this height to find the clicked row.
        setFixedCellHeight(LayoutMetrics.ROW_HEIGHT);
        setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Runs before super, so the space acts on the row that was selected before this key's
            // own processing.
            if (isEnabled()) handleKey(e);
        }

        super.processKeyEvent(e);
    }

    private void handleKey(KeyEvent e) {
        toggled = false;
        int idx = getSelectedIndex();
        if (idx < 0) return;

        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            ((CheckItem)getModel().getElementAt(idx)).toggle();
            repaint();
            toggled = true;
            fireSelectionValueChanged(idx, idx, true);
        }
    }

    @Override
    public void processMouseEvent(MouseEvent me) {

        // Runs before super updates the selection, so the toggle uses the row under the pointer
        // rather than the selection.
        if (isEnabled()) {
            if (SwingUtilities.isLeftMouseButton(me) && me.getID() == MouseEvent.MOUSE_PRESSED) {
                handleMouse(me);
            }
        }

        super.processMouseEvent(me);
    }

    private void handleMouse(MouseEvent me) {
        toggled = false;
        int nItems = getModel().getSize();
        if (nItems == 0) return;
        // Example: cell height 20 and y 45 give row 2; presses below the last row are clamped to
        // the last row.
        int row = me.getY() / getFixedCellHeight();
        if (row >= nItems) row = nItems - 1;

        CheckListCellRenderer renderer = (CheckListCellRenderer) ((JList)me.getSource()).getCellRenderer();
        // y is made relative to the row's top. The check uses the renderer's icon width from the
        // most recent cell it configured.
        if (renderer.isOnCheckBox(me.getX(), me.getY() - getFixedCellHeight() * row)|| me.getClickCount() >= 2) {

            ((CheckItem)getModel().getElementAt(row)).toggle();
            repaint();
            toggled = true;
            fireSelectionValueChanged(row, row, true);
        }
    }

    /**
     * Changes only the model item; the caller must pass a valid index and repaint.
     */
    public void setCheckedAt(boolean checked, int index) {
        ((CheckItem) getModel().getElementAt(index)).setChecked(checked);
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Returns the texts of all checked items.
     */
    public String[] getCheckedItems() {

        // Collects into an array sized for every item, then copies out the first count. Example: 5
        // items with the 2nd and 4th checked give a 2-element array in list order.
        int nItems = getModel().getSize();
        String[] selectedFonts = new String[nItems];

        int count = 0;

        for (int i = 0; i < nItems; i++) {
            if (((CheckItem) getModel().getElementAt(i)).isChecked()) {
                selectedFonts[count++] = ((CheckItem)getModel().getElementAt(i)).toString();
            }
        }

        String[] returnValue = new String[count];
        System.arraycopy(selectedFonts, 0, returnValue, 0, count);

        return returnValue;
    }

} // CheckList class
