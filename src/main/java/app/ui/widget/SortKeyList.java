/*
 * Holds an ordered Vector of SortKeyRow panels inside a scroll pane, with SortHeaderLabel as its
 * fixed column header, and tracks one selected row index. Rows are placed by absolute bounds
 * computed from their index, so inserts, removals and swaps are followed by rebuildRows. Selection
 * changes go through selectRow, which toggles the rows' active flags, scrolls to the row and tells
 * the owner to refresh its buttons. Row state moves in and out as int arrays through addRows and
 * getAllStates, and column choices as an IntList through getSortModel and setSortModel.
 */
package app.ui.widget;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.Titleable;
import emo.ebeans.UIConstants;

import gui.layout.Layout;
import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import app.format2.IntList;

public class SortKeyList extends EPanel implements Titleable { // 排序关键字列表面板


    protected PaintOwner owner;
    private JScrollPane scrollPane;
    /**
     * Index into rows, or -1 when nothing is selected; it starts at -1 and changes only in
     * selectRow and removeRow.
     */
    private int selectedRow;
    private Vector rows;

    SortKeyList(PaintOwner owner) {
        this.selectedRow = -1;
        this.rows = new Vector();
        this.owner = owner;
        buildLayout();
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    private void buildLayout() {
        setFont(UIConstants.FONT);
        setBackground(Color.white);
        scrollPane = EBeanUtilities.getPane(this, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        SortHeaderLabel header = new SortHeaderLabel(this);
        header.setPreferredSize(new Dimension(Layout.listWidth, LayoutMetrics.headerHeight));
        scrollPane.setColumnHeaderView(header);
        // One row per unit and ten rows per block, matching the ten-row step of moveSelectionPage.
        scrollPane.getVerticalScrollBar().setUnitIncrement(Layout.rowHeight);
        scrollPane.getVerticalScrollBar().setBlockIncrement(Layout.rowHeight * 10);
        scrollPane.setPreferredSize(new Dimension(Layout.listWidth,
                Layout.dialogHeight - 2 * LayoutMetrics.margin - 2 * LayoutMetrics.spacing));
    }

    /**
     * Appends one row per saved state array and restores it, then lays all rows out and selects
     * the first row, or -1 when the list is still empty.
     */
    protected void addRows(int[][] states) {
        int count = states.length;
        for (int i = 0; i < count; i++) {
            SortKeyRow row = new SortKeyRow(this);
            row.restoreState(states[i]);
            rows.add(row);
        }
        int rowCount = rows.size();
        layoutRows();
        selectRow(rowCount > 0 ? 0 : -1);
    }

    private void layoutRows() {
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            SortKeyRow row = (SortKeyRow) rows.get(i);
            // Only index 0 gets the primary-key caption, so the captions follow the order after
            // every rebuild.
            row.setPrimaryLabel(i == 0);
            row.setBounds(SortKeyList.this.getRowBounds(i));
            add(row);
        }
        // Preferred height is one rowHeight per row and sets the scroll range; e.g. 12 rows of 24
        // pixels need 288.
        setPreferredSize(new Dimension(getWidth(), Layout.rowHeight * rowCount));
        revalidate();
        repaint();
    }

    /**
     * 重新偏移
     */
    private void rebuildRows() {
        // Removing every child first drops rows that have left the vector and lets layoutRows
        // re-add the rest in their current order.
        removeAll();
        layoutRows();
    }

    public int getRowCount() {
        return rows.size();
    }


    public int getSelectedRow() {
        return selectedRow;
    }

    public IntList getSortModel() {
        int count = rows.size();
        IntList ia = new IntList(count);
        for (int i = 0; i < count; i++) {
            ia.add(((SortKeyRow) rows.get(i)).getSelectedColumn());
        }
        return ia;
    }

    /**
     * Expects list to hold at least one entry per row, since it is read by row index.
     */
    public void setSortModel(IntList list, boolean userAction) {
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            ((SortKeyRow) rows.get(i)).setColumn(list.get(i), userAction);
        }
        // Only user-driven changes repaint the header viewport, where the orientation-dependent
        // caption is drawn.
        if (userAction) {
            JViewport vp = scrollPane.getColumnHeader();
            vp.repaint();
        }
    }

    /**
     * An out-of-range row such as -1 leaves the selection unchanged but the owner is still
     * notified. Otherwise the previous row is deactivated before the new one is activated and
     * scrolled into view.
     */
    public void selectRow(int row) {
        int count = rows.size();
        if (row >= 0 && row < count) {
            int selRow = selectedRow;
            if (selRow >= 0 && selRow < count)
                ((SortKeyRow) rows.get(selRow)).setActive(false);
            selectedRow = row;
            ((SortKeyRow) rows.get(row)).setActive(true);
            scrollToRow(row);
        }
        notifyChanged();
    }

    /**
     * Maps a row that gained focus back to its index by identity; a row not in the vector is
     * ignored.
     */
    public void onRowFocused(SortKeyRow row) {
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            if (row == rows.get(i)) {
                selectRow(i);
                break;
            }
        }
    }

    public void notifyChanged() {
        owner.updateButtonStates();
    }

    /**
     * Steps ten rows and clamps to the ends; e.g. selection 3 of 8 rows moving down gives 13,
     * clamped to 7. Nothing happens without a valid selection.
     */
    private void moveSelectionPage(boolean up) {
        int count = rows.size();
        int sel = selectedRow;
        if (sel < 0 || sel >= count) return;

        int row = sel + (up ? -10 : 10);
        if (row < 0) row = 0;
        if (row >= count) row = count - 1;
        if (row != sel)
            selectRow(row);
    }

    private void moveSelectionEdge(boolean up) {
        int count = rows.size();
        int sel = selectedRow;
        if (sel < 0 || sel >= count) return;

        int row = up ? 0 : count - 1;
        if (row != sel)
            selectRow(row);
    }

    /**
     * Arrow keys move one row, Page Up/Down ten rows, Home/End to either end, Delete removes the
     * selected row; the event then goes to the superclass in every case.
     */
    protected void processKeyEvent(KeyEvent e) {
        int id = e.getID();
        int keyCode = e.getKeyCode();
        if (id == KeyEvent.KEY_PRESSED) {
            if (keyCode == KeyEvent.VK_DOWN)
                moveSelection(false);
            else if (keyCode == KeyEvent.VK_UP)
                moveSelection(true);
            else if (keyCode == KeyEvent.VK_DELETE)
                removeRow();
            else if (keyCode == KeyEvent.VK_PAGE_UP)
                moveSelectionPage(true);
            else if (keyCode == KeyEvent.VK_PAGE_DOWN)
                moveSelectionPage(false);
            else if (keyCode == KeyEvent.VK_HOME)
                moveSelectionEdge(true);
            else if (keyCode == KeyEvent.VK_END)
                moveSelectionEdge(false);
        }
        super.processKeyEvent(e);
    }

    protected void processMouseEvent(MouseEvent e) {
        int eid = e.getID();
        // A press outside every row gives -1 from rowAt, which selectRow treats as no change;
        // focus is requested so the rows repaint in their focused colours.
        if (eid == MouseEvent.MOUSE_PRESSED) {
            int index = rowAt(e.getPoint());
            selectRow(index);
            requestFocus();
        }
    }

    /**
     * Rows pick their background from list.hasFocus(), so a focus change only needs a repaint.
     */
    protected void processFocusEvent(FocusEvent e) {
        repaint();
    }

    private void scrollToRow(int row) {
        Rectangle rect = getRowBounds(row);
        scrollRectToVisible(rect);
    }

    /**
     * Walks a rowHeight-tall band down from the same DPIAdjust(2) offset getRowBounds uses; e.g.
     * with rowHeight 24 and an offset of 2, y = 30 falls in the second band (26 to 49) and gives
     * index 1.
     */
    private int rowAt(Point p) {
        int spaceY = UIConstants.DPIAdjust(2);
        Rectangle rect = new Rectangle(1, spaceY, Layout.listWidth, Layout.rowHeight);
        int len = rows.size();
        for (int i = 0; i < len; i++) {
            if (rect.contains(p)) {
                return i;
            }
            rect.y += Layout.rowHeight;
        }
        return -1;
    }

    /**
     * y = index × rowHeight + DPIAdjust(2); the width leaves room for the vertical scroll bar.
     */
    public Rectangle getRowBounds(int index) {
        int y = index * Layout.rowHeight + UIConstants.DPIAdjust(2);
        int w = Layout.listWidth - Layout.scrollBarWidth;
        return new Rectangle(1, y, w, Layout.rowHeight);
    }

    public void added(Container c, int x, int y) {
        EBeanUtilities.added(this, scrollPane, c, x, y, null, 0);
    }

    /**
     * With no rows a first row is appended; otherwise the new row goes right after the selected
     * one and becomes selected, e.g. selection 1 of 3 inserts at 2. When rows exist but none is
     * selected, nothing is added.
     */
    public void addRow() {
        int count = rows.size();
        if (count == 0) {
            rows.add(new SortKeyRow(this));
            selectRow(0);
        } else if (selectedRow >= 0 && selectedRow < count) {
            rows.add(selectedRow + 1, new SortKeyRow(this));
            rebuildRows();
            selectRow(selectedRow + 1);
        }
        rebuildRows();
    }

    /**
     * The selection keeps its index unless the last row was removed, when it moves up one; e.g.
     * removing row 4 of 5 selects row 3, and removing the only row leaves -1.
     */
    public void removeRow() {
        int count = rows.size();
        if (selectedRow < 0 || selectedRow >= count) return;
        rows.remove(selectedRow);

        count--;
        if (selectedRow >= count)
            selectedRow--;
        selectRow(selectedRow);
        rebuildRows();
    }

    public void duplicateRow() {
        int count = rows.size();
        if (selectedRow < 0 || selectedRow >= count) return;
        SortKeyRow dup = (SortKeyRow) ((SortKeyRow) rows.get(selectedRow)).clone();
        rows.add(selectedRow + 1, dup);
        selectRow(selectedRow + 1);
        rebuildRows();
    }

    /**
     * Swaps the selected row with its neighbour, then rebuilds before selecting index + delta so
     * the highlight follows the moved row. index + delta must lie inside the list, as it is read
     * without a check.
     */
    public void moveRow(boolean up) {
        int count = rows.size();
        if (selectedRow < 0 || selectedRow >= count) return;
        int index = selectedRow;
        int delta = up ? -1 : 1;

        SortKeyRow row1 = (SortKeyRow) rows.get(index);
        SortKeyRow row2 = (SortKeyRow) rows.get(index + delta);
        rows.set(index, row2);
        rows.set(index + delta, row1);

        rebuildRows();
        selectRow(index + delta);
    }

    /**
     * Moves one row without wrapping; at either end the call does nothing.
     */
    public void moveSelection(boolean up) {
        int count = rows.size();
        if (selectedRow < 0 || selectedRow >= count) return;
        int delta = up ? -1 : 1;
        if (selectedRow + delta < 0 || selectedRow + delta >= count) return;

        selectRow(selectedRow + delta);
    }


    /**
     * Returns one state array per row in order, or null as soon as any row has no column chosen.
     */
    protected ArrayList getAllStates() {
        int count = rows.size();
        ArrayList list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            int[] row = ((SortKeyRow) rows.get(i)).saveState();
            if (row == null) return null;
            list.add(row);
        }
        return list;
    }


    /**
     * No prefix or title label is kept: the getters return null and the setters ignore their
     * argument.
     */
    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void setPrefix(String prefix) {

    }

    @Override
    public ELabel getTitleLabel() {
        return null;
    }

    @Override
    public void setTitleLabel(ELabel titleLabel) {

    }

    /**
     * Returns the live vector, so changes made through it act on this list directly.
     */
    public Vector getRows() {
        return rows;
    }

    /**
     * Replaces the vector without laying rows out or changing selectedRow.
     */
    public void setRows(Vector rows) {
        this.rows = rows;
    }
}
