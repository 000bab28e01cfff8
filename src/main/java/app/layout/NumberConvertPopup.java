/*
 * Offers a popup that converts numbers stored as text into real numbers. beginEdit tests the cell
 * through commitEdit, then places the ExpandButtonPanel beside the cell or its merged range,
 * hiding it whenever a check fails. endEdit converts every selected range inside one CompoundEdit.
 * convertCell rewrites each value and drops its text format. The popup field is built lazily,
 * reused across views and released by dismiss.
 */
package app.layout;

import app.bitset.RangeIterator;
import app.task.CellRangeUndo;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.filter.view.ExpandButtonPanel;
import sheet.formula.text.FormulaUtil;
import app.pivot.SheetInteractions;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EShortcut;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CellEditHook;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class NumberConvertPopup implements CellEditHook {

    /**
     * Created on the first qualifying beginEdit and moved between views with setSheet after that.
     * It is null again after dismiss.
     */
    private ExpandButtonPanel popup;

    @Override
    public void setEditing(boolean editing) {
        if (this.popup != null) {
            this.popup.setVisible(editing);
        }
    }

    @Override
    public boolean commitEdit(SheetModel2 sheetModel, int col, int row, Object value) {
        // Returns true only for number-like text in a cell with no type 50 handler for that
        // single-cell range and no view hit there. beginEdit uses it as its eligibility test.
        if (!SheetUtils.isNumberText(value)) {
            return false;
        }
        if (sheetModel.getSheet().findHandler(sheetModel, new CellRange(col, row, col, row), 50, false) != null){
            return false;
        }
        if (SheetInteractions.viewHitTest(sheetModel, col, row, col, row)) {
            return false;
        }
        return true;
    }

    @Override
    public void beginEdit(SheetView sheetView, int col, int row) {
        if (sheetView == null) {
            return;
        }
        ObjectStateController painter = sheetView.getPainter();
        // Item 759 is enabled on every call, before any early return. It is disabled again only
        // when the popup ends up shown.
        painter.enableItem(759);

        // Nothing is shown for a view that is not the active one, or while bit 2 of the dialog
        // state is set.
        if (sheetView != sheetView.getAppContext().getActiveView() || (EShortcut.dialogState & 2) != 0) {
            return;
        }
        if (!sheetView.isShowing() || !sheetView.isReady() || sheetView.isBusy() || painter.flagValue) {
            if (this.popup != null) {
                this.popup.setVisible(false);
            }
            return;
        }
        // A popup still showing from an earlier cell is hidden, and focus returns to the sheet
        // before the new cell is checked.
        if (this.popup != null && this.popup.isVisible()) {
            this.popup.setSheet(sheetView);
            this.popup.setVisible(false);
            sheetView.requestFocus();
        }
        SheetModel2 sheetModel = sheetView.getEditTarget();
        if (sheetModel == null) {
            return;
        }

        if (sheetModel.isRangeLocked(col, row, col, row, false)) {
            return;
        }
        Object value = sheetModel.getCellValue(col, row);

        if (!this.commitEdit(sheetModel, col, row, value)) {
            return;
        }

        Vector selectedRanges = sheetModel.getSelectionList();
        if (selectedRanges == null) {
            return;
        }
        // Only a single selected range qualifies, and its whole area must also be unlocked, not
        // just the edited cell.
        if (selectedRanges.size() > 1) {
            return;
        }
        CellRange range = (CellRange) selectedRanges.elementAt(0);
        if (range == null) {
            return;
        }
        if (sheetModel.isRangeLocked(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn(), false)) {
            return;
        }

        if (this.popup == null) {
            this.popup = new ExpandButtonPanel(sheetView, this);
        } else {
            this.popup.setSheet(sheetView);
        }
        Rectangle spanRect = this.computeBounds(sheetView, sheetModel, col, row);
        if (spanRect == null) {
            this.popup.setVisible(false);
            sheetView.requestFocus();
            return;
        }
        int expandBtnWidth = this.popup.getWidth();
        // The value from getLeftColumn is compared with row: a larger value hides the popup, and
        // an equal one selects the row-specific placements below.
        int lastDataRow = sheetModel.getLeftColumn(sheetView.getActiveSheet(), sheetView.getGridIndex());
        if (lastDataRow > row) {
            this.popup.setVisible(false);
            sheetView.requestFocus();
            return;
        }
        // Mirrored views reflect x across the view width, also subtracting the span and button
        // widths on the equal row. Unmirrored on that row: outside the bar, the button goes 3
        // pixels right of the span. On the bar, it aligns to the span's right edge just below, or
        // sits above the span when col + 1 is not less than getRowPosition. On other rows it goes
        // 3 pixels left.
        if (sheetView.isMirrored()) {
            if (row == lastDataRow) {
                spanRect.x = sheetView.getWidth() - spanRect.x - spanRect.width - expandBtnWidth - 3;
            } else {
                spanRect.x = sheetView.getWidth() - spanRect.x + 3;
            }
        }
        else if (row == lastDataRow) {
            if (sheetView.isPointInBar(col, row)) {
                if (col + 1 < sheetView.getRowPosition(sheetView.getGridIndex())) {
                    spanRect.x += spanRect.width - expandBtnWidth;
                    if (col > sheetView.getRowPixels(sheetView.getGridIndex())) {
                        spanRect.y += spanRect.height + 1;
                    } else {
                        ++spanRect.y;
                    }
                } else {
                    spanRect.y -= this.popup.getHeight() + 2;
                }
            } else {
                spanRect.x += spanRect.width + 3;
            }
        }
        else {
            spanRect.x = spanRect.x - expandBtnWidth - 3;
        }
        // location stays at 0,0, so left and right start as the span's x and y. The variable named
        // right carries the vertical position later passed to place.
        Point location = new Point(0, 0);
        int left = spanRect.x + location.x;
        int right = spanRect.y + location.y;
        int minViewableRow = sheetModel.getTopRow(sheetView.getActiveSheet(), sheetView.getGridIndex());
        if (minViewableRow != row && minViewableRow > row) {
            this.popup.setVisible(false);
            sheetView.requestFocus();
            return;
        }

        Rectangle visibleRect = sheetView.getVisibleRect();
        if (spanRect.x > visibleRect.width || spanRect.y > visibleRect.height) {
            this.popup.setVisible(false);
            sheetView.requestFocus();
            return;
        }

        visibleRect.x += location.x;
        visibleRect.y += location.y;

        int popupHeight = this.popup.getHeight();
        // Clamps to the right edge of the visible area. With width 800 at x 0 and a 24-pixel
        // button, a left of 790 becomes 776.
        if (left + expandBtnWidth > visibleRect.x + visibleRect.width) {
            left = visibleRect.width + visibleRect.x - expandBtnWidth;
        }
        int headerHeight = sheetView.getColumnHeaderHeight();
        // keep the popup below the column header
        if (right + 0 < visibleRect.y + headerHeight) {
            // In that case the button also shifts 5 pixels right of the span while moving down to
            // at least the header's bottom.
            left = spanRect.x + spanRect.width + location.x + 5;
            right = Math.max(spanRect.y, visibleRect.y + headerHeight);
        }
        // The popup is then pulled up so its bottom stays visible and pushed right to the visible
        // left edge. A result at or below 0 on either axis hides it instead.
        if (right + popupHeight > visibleRect.y + visibleRect.height) {
            right = visibleRect.height + visibleRect.y - popupHeight;
        }
        if (left < visibleRect.x) {
            left = visibleRect.x;
        }
        if (left <= 0 || right <= 0) {
            this.popup.setVisible(false);
            sheetView.requestFocus();
            return;
        }
        if (sheetModel.isRowHidden(col) || sheetModel.isColumnHidden(row)) {
            this.popup.setVisible(false);
            return;
        }
        this.popup.place(left, right, visibleRect);

        this.popup.setVisible(true);
        // Once shown, item 759 is disabled and the action manager refreshes its actions.
        painter.disableItem(759);
        painter.getIMainControl().getActionManager().update();
    }

    private Rectangle computeBounds(SheetView sheetView, SheetModel2 sheetModel, int col, int row) {
        // The first merged range containing the cell supplies its top-left cell's bounds, widened
        // by sumRowHeights over its columns and made taller by computeWidthRange over its rows.
        // With no merged ranges or no match, plain cell bounds are used.
        Vector mergedRanges = sheetModel.getMergedRanges();
        if (mergedRanges == null) {
            return sheetView.getCellBounds(col, row);
        }
        int mergedCount = mergedRanges.size();
        if (mergedCount == 0) {
            return sheetView.getCellBounds(col, row);
        }
        // a merged cell spans the bounds of its whole range
        for (int i = 0; i < mergedCount; i++) {
            CellRange mergedRange = (CellRange) mergedRanges.get(i);
            if (mergedRange != null && mergedRange.contains(col, row)) {
                Rectangle bbox = sheetView.getCellBounds(mergedRange.getStartRow(), mergedRange.getStartColumn());
                bbox.width = sheetView.sumRowHeights(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                bbox.height = sheetView.computeWidthRange(mergedRange.getStartRow(), mergedRange.getEndRow());
                return bbox;
            }
        }
        return sheetView.getCellBounds(col, row);
    }

    @Override
    public void endEdit(SheetModel2 sheetModel, int col, int row) {
        // Finding a type 51 handler for the edited cell ends the call. The same type is used below
        // to notify handlers once conversion is done.
        if (sheetModel.getSheet().findHandler(sheetModel, new CellRange(col, row, col, row), 51, false) != null) {
            return;
        }
        Object value = sheetModel.getCellValue(col, row);
        if (value == null || !SheetUtils.isNumberText(value)) {
            return;
        }
        CellRange[] ranges = sheetModel.getSelectedRanges();
        if (ranges == null) {
            return;
        }

        // All ranges share one CompoundEdit. It is passed to the type 51 handlers, ended, and only
        // then handed to applyToSheet with its label, so one edit covers every range.
        CompoundEdit compoundEdit = new CompoundEdit();
        for (CellRange range : ranges) {
            this.convertRange(sheetModel, range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn(), compoundEdit);
        }

        sheetModel.getSheet().notifyHandlers(sheetModel, ranges, 51, compoundEdit);
        compoundEdit.end();

        SheetFormulaUtil.applyToSheet(compoundEdit, sheetModel.getSheet(), "\u6587\u672c\u8f6c\u6362\u4e3a\u6570\u5b57");
        this.popup.setVisible(false);
    }

    public void convertRange(SheetModel2 sheetModel, int startCol, int startRow, int endCol, int endRow, CompoundEdit compoundEdit) {
        if (compoundEdit != null) {
            // With a null compoundEdit nothing is recorded; otherwise a CellRangeUndo for the
            // whole rectangle is added before any cell is written.
            compoundEdit.addEdit(new CellRangeUndo(sheetModel, startCol, startRow, endCol, endRow));
        }
        // very large ranges are walked through the cell iterator instead of cell by cell
        if (endCol - startCol > 16383 || endRow - startRow > 16383) {
            // A span over 16383 in either direction takes the iterator. Columns 0 to 16383 still
            // use the nested loop, while 0 to 16384 do not.
            RangeIterator iter = sheetModel.iterateCells(startCol, startRow, endCol, endRow);
            while (iter.hasNext()) {
                CellData cellData = (CellData) iter.next();
                Object value = cellData.getValue();
                if (value == null) {
                    continue;
                }
                if (!SheetUtils.isNumberText(value)) {
                    continue;
                }
                this.convertCell(sheetModel, value, iter.currentRow(), iter.currentColumn());
            }
        } else {
            for (int curCol = startCol; curCol <= endCol; curCol++) {
                for (int curRow = startRow; curRow <= endRow; curRow++) {
                    Object value = sheetModel.getCellValue(curCol, curRow);
                    if (value == null) {
                        continue;
                    }
                    if (!SheetUtils.isNumberText(value)) {
                        continue;
                    }
                    this.convertCell(sheetModel, value, curCol, curRow);
                }
            }
        }
    }

    private void convertCell(SheetModel2 sheetModel, Object value, int col, int row) {
        if (value instanceof RowSpanElement) {
            // Rich text is reduced to its trimmed plain text before parsing.
            value = SheetUtils.getTrimmedText((RowSpanElement) value);
        }
        sheetModel.setCellValue(col, row, ColorUtil.toCellValue(FormulaUtil.parseNumber(value.toString())));
        RangeStyler.applyStyleCells(sheetModel, (short) 1, col, row, col, row, null);
        CellStyle2 cellStyle = sheetModel.getCellStyle(col, row);
        // A fresh CellStyle2 copied from the current style has its format reset to index 0, with
        // no format code and no text format. Only that copy is written to, not the object returned
        // by getCellStyle.
        if (cellStyle != null) {
            CellStyle2 newStyle = new CellStyle2(sheetModel.getSheet());
            newStyle.copyFrom(cellStyle);
            newStyle.formatChanged = true;
            newStyle.formatIndex = 0;
            newStyle.formatCode = null;
            newStyle.textFormat = false;
            sheetModel.setCellStyle(col, row, newStyle, null);
        }
    }

    public void dismiss() {
        if (this.popup == null) {
            return;
        }
        // Setting popup to null makes the next qualifying beginEdit build a new ExpandButtonPanel.
        this.popup.release(true);
        this.popup.removeAll();
        this.popup = null;
    }
}
