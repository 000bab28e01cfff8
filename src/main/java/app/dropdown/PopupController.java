/*
 * Drives a dropdown list of strings shown next to the cell being edited in a sheet view. setItems
 * fills a list, created on first use inside a scroll pane. updatePosition measures the edited
 * cell, or the merged range holding it, and passes a screen point to showPopup. handleKeyEvent
 * moves the selection from the keyboard. These methods share the visible flag, the list, its pane
 * and the popup. setItems must run before updatePosition or showPopup, which read the list and the
 * pane.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.EPopup;
import emo.ebeans.UIConstants;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetCommands;
import app.sheet.view.SheetView;
import app.text.layout.CellEditor2;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

public class PopupController {

    /**
     * Set by showPopup and cleared by hide; isShowing reports this flag, not whether the component
     * is on screen.
     */
    private boolean visible;
    /**
     * Created once by setItems and dropped by dispose; null until then, and handleKeyEvent and
     * selectIndex do nothing while it is null.
     */
    private PopupList2 list;
    private JScrollPane scrollPane;
    private SheetCommands host;
    /**
     * Kept after hide, so showPopup can reuse it when its last argument is true.
     */
    private EPopup popup;


    public PopupController(SheetCommands host) {
        this.host = host;
    }

    /**
     * All key presses are consumed except Enter and Alt+Down, which hide the popup and return
     * first.
     */
    protected void handleKeyEvent(KeyEvent event) {

        int index;

        // No list yet, just consume the event and return.
        if (list == null) {
            event.consume();
            return;
        }

        int selectedIndex = list.getSelectedIndex();

        // An index of -1 means no selection and is allowed through, so Down from -1 selects row 0.
        if ((selectedIndex < -1) || (selectedIndex >= list.getModel().getSize())) {
            // Not in a good state, just consume and return.
            event.consume();
            return;
        }

        int lastIndex = list.getModel().getSize() - 1;
        int rowCount = list.getVisibleRowCount();
        int modifiers = event.getModifiers();
        int keyCode = event.getKeyCode();

        // Only key presses are handled.
        if (event.getID() == KeyEvent.KEY_PRESSED) {

            if (keyCode == KeyEvent.VK_ENTER) {
                hide();
                return;
            }
            // The Tab key dismisses the popup.
            else if (keyCode == KeyEvent.VK_TAB) {
                dismiss();
            } // Handle the other (navigation) keys.
            else if (((modifiers & KeyEvent.ALT_MASK) != 0)
                    && (keyCode == KeyEvent.VK_DOWN)) {
                hide();
                return;
            } else if ((keyCode == KeyEvent.VK_UP) ||
                    (keyCode == KeyEvent.VK_LEFT)) {
                // Compares the old value and then decrements: from 3, the test 3 > 0 passes and
                // row 2 is selected; from 0 or -1 nothing changes.
                if ((selectedIndex--) > 0) {
                    selectIndex(selectedIndex);
                }
            } else if ((keyCode == KeyEvent.VK_DOWN) ||
                    (keyCode == KeyEvent.VK_RIGHT)) {
                // Compares the old value and then increments, so row lastIndex is never passed.
                if ((selectedIndex++) < lastIndex) {
                    selectIndex(selectedIndex);
                }
            } else if (keyCode == KeyEvent.VK_HOME) {
                selectIndex(0);
            } else if (keyCode == KeyEvent.VK_END) {
                selectIndex(lastIndex);
            } else if (keyCode == KeyEvent.VK_PAGE_UP) {
                // Moves one row less than a page: from 10 with 8 visible rows, 10 - 7 gives 3, and
                // negatives clamp to 0.
                index = selectedIndex - (rowCount - 1);
                selectIndex((index >= 0) ? index : 0);
            } else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
                index = selectedIndex + (rowCount - 1);
                selectIndex((index <= lastIndex) ? index : lastIndex);
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                hide();
            }
        }
        event.consume();
    }

    protected void selectIndex(int index) {
        if (list != null) {
            list.setSelectionInterval(index, index);
            list.ensureIndexIsVisible(index);
        }
    }

    /**
     * Does nothing unless the pane is on screen and a row is selected; the host must be a
     * FormulaBar here, or the cast throws ClassCastException.
     */
    protected void commitSelection() {
        if (scrollPane.isShowing()) {
            if (list.getSelectedIndex() < 0) {
                return;
            }
            String item = selectedValue();
            ((FormulaBar) getHost()).commitTextAndRecord(item);
            getHost().getEditState().updateEditorBounds();
        }
    }

    protected String selectedValue() {
        return ((String) list.getSelectedValue());
    }

    public void hide() {
        if (popup != null) {
            EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
        }
        visible = false;
    }

    public void setItems(Container listOwner, String[] items) {
        if (list == null) {
            list = new PopupList2(this);
            list.setFocusable(false);
            scrollPane = EBeanUtilities.getPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setFocusable(false);
        }
        list.setListData(items);
        // Shows at most 8 rows; with 3 items the list is 3 rows tall, which getPopupHeight then
        // uses.
        int rowCount = 8;
        if (rowCount > list.getModel().getSize()) {
            rowCount = list.getModel().getSize();
        }
        list.setVisibleRowCount(rowCount);
        ((JScrollPane) scrollPane).getVerticalScrollBar().setValue(0);
    }

    /**
     * Places the popup below the current cell, or above it when there is
     * no room below; hides it when it fits in neither place.
     */
    public void updatePosition(boolean imd) {
        // The horizontal position is the view's screen x plus computeRowScreenY; only the vertical
        // position depends on the cell rectangle.
        final SheetView sv = host.getEditState();
        Point p = sv.getLocationOnScreen();
        int row = sv.getGridIndex();
        int col = sv.getColumnStart();
        int count = sv.getColumnCount();

        int vleft = sv.computeRowScreenY(row, count, true);

        int align = sv.computeColumnScreenX(row, col, true);
        int left = align + sv.getRowPixels(col);
        int x = p.x;
        x = x + vleft;

        Rectangle cell = null;
        Point point = sv.getLocationOnScreen();
        Vector vector = sv.getEditTarget().getMergedRanges();
        if (vector != null && vector.size() != 0) {
            // Searches from the last merged range, and the first one containing the cell supplies
            // the union of its first and last cell rectangles.
            for (int i = vector.size() - 1; i >= 0; i--) {
                CellRange range = (CellRange) vector.get(i);
                if (range.contains(col, count)) {
                    Rectangle r1 = sv.computeCellRect(row, range.getStartRow(), range.getStartColumn(), true);
                    Rectangle r2 = sv.computeCellRect(row, range.getEndRow(), range.getEndColumn(), true);
                    cell = r1.union(r2);
                    break;
                }
            }
        }
        if (cell == null) {
            cell = sv.computeCellRect(row, col, count, true);
        }
        if (sv.isMirrored()) {
            // In a mirrored view the x is reflected across the popup width.
            cell.x = getPopupWidth() - cell.x - cell.width;
        }
        cell.y = cell.y < 0 ? 0 : cell.y;
        cell.x = cell.x < 0 ? 0 : cell.x;

        int height = ((CellEditor2) sv.getActiveEditor()).getView().getHeight();
        int bottom = sv.getBottomMargin();

        // Uses the editor's height, but falls back to the cell bounds when the editor is taller
        // than the bottom margin.
        if ((cell.height = height) > bottom) {
            Rectangle bounds = sv.getCellBounds(col, count);
            cell.height = bounds.height;
        }
        int h = getPopupHeight();

        int xpoint = x;
        int xpointLoc = point.y + cell.y + cell.height + UIConstants.DPIAdjust(5);
        int xpoint1 = point.y + bottom;
        // Tries below the cell first, then above. With point.y 100, cell.y 40, height 20, gap 5, h
        // 150 and bottom 200: below gives 165, and 315 exceeds 300; above gives -15, and 135 fits,
        // so -15 is used. If neither fits, the popup is hidden.
        if (xpointLoc + h > xpoint1) {
            int iy = point.y + (cell == null ? 0 : cell.y) - h - UIConstants.DPIAdjust(5);
            if (iy + h <= xpoint1) {
                xpointLoc = iy;
            } else {
                hide();
                return;
            }
        }
        int ypoint = xpointLoc;
        showPopup(xpoint, ypoint, imd);
    }

    public void showPopup(int x, int y, boolean imd) {
        visible = true;
        if (imd) {
            commitSelection();
        }
        // When imd is true the selection is committed and an existing popup is reused; otherwise
        // any old popup is recycled and a new one is built.
        if (popup == null || !imd) {
            if (popup != null) {
                EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
            }
            popup = EDefaultPopupFactory.getPopup(scrollPane, host.getEditState(), x, y,
                    512);
        }
        popup.show(host.getEditState(), x, y);
    }

    protected boolean isShowing() {
        return visible;
    }

    protected void dismiss() {
        hide();
    }

    protected int getPopupWidth() {
        int width = computeWidth(true) + UIConstants.DPIAdjust(6);
        return width;
    }

    protected int getPopupHeight() {
        int height = list.getPreferredScrollableViewportSize().height +
                UIConstants.DPIAdjust(6);
        return height;
    }

    /**
     * Adds getRowHeightPixels for each index from the column count to the end column of the range
     * returned by getCellAt, or takes one value when there is none. Then it raises the width to at
     * least the zoom times 70 adjusted pixels, and adds 16 more for the popup.
     */
    private int computeWidth(boolean isPopup) {
        SheetView sv = host.getEditState();
        int s = sv.getColumnStart(), e = sv.getColumnCount();
        CellRange r = null;
        int width = 0;
        if ((r = sv.getCellAt(s, e)) != null) {
            int start = r.getEndColumn();
            for (int i = e; i <= start; i++) {
                width += sv.getRowHeightPixels(i);
            }
        } else {
            width = sv.getRowHeightPixels(e);
        }
        width = Math.max(width, (int) (sv.getZoom() * UIConstants.DPIAdjust(70)));
        if (isPopup)
            width += UIConstants.DPIAdjust(16);
        return width;
    }

    public SheetCommands getHost() {
        return host;
    }

    /*释放资源 对象引用*/
    public void dispose() {
        // Clears the list and pane; a later setItems builds a fresh list and pane.
        EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);

        this.visible = false;

        if (list != null) {
            this.list.detach();
            list = null;
        }

        this.scrollPane = null;
    }
}
