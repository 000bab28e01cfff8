/*
 * Manages a hint popup placed beside the bottom-right cell of a target range in the active sheet
 * view. It also holds the hint's working state (candidate ranges, copy range, anchors, key state
 * and a per-sheet cache), which other sheet code reads and writes through setters and getters.
 * refresh is the main entry point: a chain of guards hides, detaches or releases the popup when
 * the view, focus, sheet, selection or clipboard rules out a hint. Otherwise it builds or reuses a
 * HintPopup for the requested mode and calls layoutPopup to place it. reset clears the state and
 * sets suspended, so refresh does nothing until setSuspended(false) is called, and setSheet must
 * name the exact current edit target first. applyStyle and onSheetAction react to sheet events by
 * disposing the hint, refreshing the clip factory or toggling the suppressed flag.
 */
package emo.spreadsheet;

import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.doors.CellRange;
import game.commonkit.SheetFormulaUtil;

import app.sheet.ui.hint.HintPopup;
import app.sheet.view.SheetView;
import app.sheet.drawing.RangeEditor;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.paste.ClipItemFactory;
import app.sheet.cells.AutoFiller;
import sheet.edit.CompoundEdit;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class EditHintController extends SheetEventAdapter implements ChangeListener2, SheetActionListener {
    /**
     * View this controller registers with as a sheet listener; used for the active sheet, app
     * context, status bar and entry lookups.
     */
    private SpreadsheetView spreadsheet;
    /**
     * Sheet given through setSheet; refresh goes on only when the view's edit target is this same
     * object, and reset sets it to null.
     */
    private SheetModel2 currentSheet;
    /**
     * Compound edit exposed as the input bar; cleared by reset and by a mode 0 refresh that finds
     * no clipboard data.
     */
    private CompoundEdit dirty;
    /**
     * Null whenever no hint exists; its getMode is the 0, 1 or 2 mode that refresh built it for.
     */
    private HintPopup popup;
    /**
     * Selected row and column, -1 when none is recorded.
     */
    private int selRow;
    private int selCol;
    /**
     * CellRange elements; mode 0 layout takes the union of all of them, modes 1 and 2 use only the
     * first.
     */
    private Vector candidates;
    /**
     * Holds a shallow clone made by setBackup, never the caller's vector itself.
     */
    private Vector backup;
    /**
     * 1 or 0 as decided by the most recent updateKeyState call.
     */
    private byte keyState;
    /**
     * Starts true and is set again by reset; while true, refresh returns at once and
     * isPopupShowing reports false.
     */
    private boolean suspended;
    private boolean active;
    /**
     * Cleared at the start of every refresh and set only just before checkContent runs for a newly
     * built popup, so candidates are rebuilt from the live selection only then.
     */
    private boolean forceReset;
    /**
     * Repeat flag from reopen; consumed and cleared whenever refresh builds a popup.
     */
    private boolean newOpen;
    /**
     * Result of checkContent; callers set it to false before each scan because the scan only ever
     * sets it.
     */
    private boolean hasContent;
    private CellRange selection;
    private CellRange copyRange;
    private ClipItem clipItem;
    /**
     * Anchor cell passed to the popup in modes 1 and 2; reset sets both to -1.
     */
    private int anchorCol;
    private int anchorRow;
    /**
     * Ranges passed to the popup in modes 1 and 2; reset leaves them as they are.
     */
    private CellRange rangeAnchor;
    private CellRange rangeEnd;
    private boolean enabled;
    private boolean wrapped;
    /**
     * Two-level map from sheet model to a map from index to SheetNumber, filled by putCache and
     * dropped by reset.
     */
    private HashMap cellCache;
    /**
     * Set by event type 29 and cleared by types 25 and 98 in applyStyle and by action type 1 in
     * onSheetAction.
     */
    private boolean suppressed;
    /**
     * When false, reset returns before clearing anything, so dispose does nothing as well.
     */
    private boolean enabledByUser;

    /**
     * Starts suspended with no selected cell, and registers for sheet events from construction on.
     */
    public EditHintController(SpreadsheetView _spread) {
        this.selRow = -1;
        this.selCol = -1;
        this.suspended = true;
        this.active = false;
        this.forceReset = false;
        this.newOpen = false;
        this.enabled = true;
        this.enabledByUser = true;
        this.spreadsheet = _spread;
        this.spreadsheet.addSheetListener(this);
    }

    @Override
    public void reopen(final SheetView view, final int type, final boolean repeat) {
        this.newOpen = repeat;
        this.refresh(view, type);
    }

    @Override
    public void refresh(final SheetView view, final int type) {
        this.forceReset = false;
        if (this.suspended || view == null) {
            return;
        }
        // A negative type means no hint is wanted; the popup is left untouched.
        if (type < 0) {
            return;
        }
        final AppContext2 context = view.getAppContext();
        // Only the application's active view may show a hint.
        if (view != context.getActiveView()) {
            return;
        }
        // Mode 0 needs the main frame focused and at least one of options 24 and 285 enabled.
        if (type == 0 && (!context.getMainFrame().isFocused()
                || !context.getOptions().isEnabled(24) && !context.getOptions().isEnabled(285))) {
            if (this.popup != null) {
                this.popup.setVisible(false);
            }
            return;
        }
        // A view that is hidden, not yet initialized or editing only hides the popup and keeps all
        // state for a later refresh.
        if (!view.isShowing() || !view.isInitialized() || view.isEditing()) {
            if (this.popup != null) {
                this.popup.setVisible(false);
            }
            return;
        }
        // A closing view hides the popup and then disposes all state.
        if (view.isClosing()) {
            if (this.popup != null) {
                this.popup.setVisible(false);
            }
            this.dispose();
            return;
        }
        final SheetModel2 sheet = view.getEditTarget();
        // The sheet must be the exact object given to setSheet and writable; a visible popup is
        // detached before hiding.
        if (sheet == null || sheet != this.currentSheet || sheet.getSheet().isReadOnly()) {
            if (this.popup != null && this.popup.isVisible()) {
                this.popup.detach(view);
                this.popup.setVisible(false);
            }
            return;
        }
        // With a shape selected in mode 1 and a copy range set, a clone of the copy range is
        // checked by the protection handler. A missing handler counts as blocked.
        if (sheet.isShapeSelected()) {
            final ProtectionHandler manager = (ProtectionHandler)this.spreadsheet.getActiveSheet().getOperations(0);
            new CellRange();
            if (type == 1 && this.copyRange != null) {
                final CellRange rng = (CellRange)this.copyRange.clone();
                if (manager == null || manager.isEditBlocked(new CellRange[] { rng }, 0, true)) {
                    if (this.popup != null && this.popup.isVisible()) {
                        this.popup.detach(view);
                        this.popup.setVisible(false);
                    }
                    return;
                }
            }
        }
        // A null selection or more than one selected block disposes the hint entirely.
        final SheetModel2[] chns = sheet.getSheet().getSelectedCells();
        if (chns == null || chns.length > 1) {
            if (this.popup != null) {
                this.popup.setVisible(false);
            }
            this.dispose();
            return;
        }
        // Mode 0 needs a clipboard item that carries data; otherwise the input bar and the
        // selected cell are cleared as well.
        if (type == 0) {
            final ClipItem item = context.getClipBoard().getClip(context);
            if (item == null || item.getData() == null) {
                if (this.popup != null && this.popup.isVisible()) {
                    this.popup.detach(view);
                    this.popup.setVisible(false);
                }
                this.dirty = null;
                this.selRow = -1;
                this.selCol = -1;
                return;
            }
        }
        // There are three paths: with no popup one is built, a popup of the same mode is reused,
        // and a popup of another mode is disposed and rebuilt.
        if (this.popup == null) {
            this.forceReset = true;
            this.hasContent = false;
            this.checkContent(view, type);
            if (type == 2 || type == 1) {
                // Modes 1 and 2 pass the anchor cell, anchor ranges and copy range to the popup;
                // mode 0 passes only the content flag.
                this.popup = new HintPopup(view, type, this.hasContent, this.anchorRow, this.anchorCol, this.rangeAnchor, this.rangeEnd, this.copyRange);
            }
            else {
                this.popup = new HintPopup(view, type, this.hasContent);
            }
            // On a repeated mode 1 open, the fill type picks the option. Fill type 0 maps to
            // option 2 when the selection holds numbers and to option 1 otherwise, and any other
            // value is used as it is. For example, fill type 0 over a cell "A1" selects option 2.
            // Nothing is selected while dragging or when the fill type is -1.
            if (type == 1 && this.newOpen) {
                final int caret = view.getFillHandler().getFillType();
                final boolean drag = view.getSelectionHandler().isDragging();
                if (caret != -1 && !drag) {
                    if (this.hasContent) {
                        this.selectItem((caret == 0) ? (caret + 2) : caret);
                    }
                    else {
                        this.selectItem((caret == 0) ? (caret + 1) : caret);
                    }
                }
                this.activateInput();
            }
            this.newOpen = false;
        }
        else if (this.popup.getMode() == type) {
            // In mode 0 the existing popup is only detached; layoutPopup below places it again.
            if (type == 0) {
                this.popup.detach(view);
            }
            else if (view != this.popup.getView()) {
                this.popup.setVisible(false);
                return;
            }
            else if (this.newOpen) {
                this.dispose();
                this.currentSheet = sheet;
                this.forceReset = true;
                this.hasContent = false;
                this.checkContent(view, type);
                this.popup = new HintPopup(view, type, this.hasContent);
                this.newOpen = false;
            }
            else {
                this.popup.setVisible(true);
            }
        }
        else {
            this.dispose();
            this.forceReset = true;
            this.hasContent = false;
            this.checkContent(view, type);
            this.popup = new HintPopup(view, type, this.hasContent);
            this.newOpen = false;
        }
        // Reached only when a popup exists for this mode; layoutPopup decides its final
        // visibility.
        this.active = true;
        this.layoutPopup(type);
    }

    /**
     * Does work only in mode 1. With forceReset set, candidates become just the single selected
     * range, and the method returns with no candidates when zero or several ranges are selected.
     * It then scans the selection row by row and stops at the first cell holding a Long, a Double
     * or a String that contains a digit.
     */
    private void checkContent(final SheetView app, final int type) {
        if (type == 1) {
            if (this.forceReset) {
                if (this.candidates == null) {
                    this.candidates = new Vector();
                }
                // Clears the vector in place, so a vector handed in through setCandidates is
                // emptied too.
                this.candidates.removeAllElements();
                final CellRange[] rng = app.getSelectionHandler().getRanges();
                if (rng == null || rng.length != 1) {
                    return;
                }
                this.candidates.add(rng[0]);
            }
            final SheetModel2 sheet = app.getEditTarget();
            if (this.selection == null) {
                return;
            }
            final int startRow = this.selection.getStartRow();
            final int startCol = this.selection.getStartColumn();
            final int endRow = this.selection.getEndRow();
            final int endCol = this.selection.getEndColumn();
            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    final Object value = sheet.getCellValue(row, col);
                    boolean containNum = false;
                    if (value instanceof Long || value instanceof Double) {
                        containNum = true;
                    }
                    else if (value instanceof String) {
                        final String strValue = (String)value;
                        // Each character is tested on its own, so "ab3" counts as numeric content
                        // through its "3".
                        for (int i = 0; i < strValue.length(); ++i) {
                            final String newValue = strValue.substring(i, i + 1);
                            if (this.isNumeric(newValue)) {
                                containNum = true;
                                break;
                            }
                        }
                    }
                    if (value != null && containNum) {
                        this.hasContent = true;
                        return;
                    }
                }
            }
        }
    }

    private void layoutPopup(final int mode) {
        if (this.popup == null || this.currentSheet == null) {
            return;
        }
        // Minima start at the largest values and maxima at 0, so the first range sets all four.
        // The same two maximum values are the limits tested when the anchor cell is picked below.
        int topRow = 1048575;
        int leftCol = 16383;
        int bottomRow = 0;
        int rightCol = 0;
        final SheetView app = this.popup.getView();
        if (mode == 0) {
            // Order does not matter for min and max. With no candidates the bounds stay inverted
            // and the popup is hidden by the check below.
            for (int count = (this.candidates != null) ? this.candidates.size() : 0, i = count - 1; i >= 0; --i) {
                final CellRange rng = (CellRange)this.candidates.elementAt(i);
                if (rng.getStartRow() < topRow) {
                    topRow = rng.getStartRow();
                }
                if (rng.getStartColumn() < leftCol) {
                    leftCol = rng.getStartColumn();
                }
                if (rng.getEndRow() > bottomRow) {
                    bottomRow = rng.getEndRow();
                }
                if (rng.getEndColumn() > rightCol) {
                    rightCol = rng.getEndColumn();
                }
            }
        }
        else if (mode == 2) {
            // Modes 1 and 2 collapse the popup and use only the first candidate; getFirstCandidate
            // returns null when there are none.
            this.popup.setExpanded(false);
            final CellRange range = this.getFirstCandidate();
            if (range == null) {
                this.popup.setVisible(false);
                return;
            }
            if (range.getStartRow() < topRow) {
                topRow = range.getStartRow();
            }
            if (range.getStartColumn() < leftCol) {
                leftCol = range.getStartColumn();
            }
            if (range.getEndRow() > bottomRow) {
                bottomRow = range.getEndRow();
            }
            if (range.getEndColumn() > rightCol) {
                rightCol = range.getEndColumn();
            }
        }
        else {
            this.popup.setExpanded(false);
            final CellRange range = this.getFirstCandidate();
            if (range == null) {
                this.popup.setVisible(false);
                return;
            }
            if (range.getStartRow() < topRow) {
                topRow = range.getStartRow();
            }
            if (range.getStartColumn() < leftCol) {
                leftCol = range.getStartColumn();
            }
            if (range.getEndRow() > bottomRow) {
                bottomRow = range.getEndRow();
            }
            if (range.getEndColumn() > rightCol) {
                rightCol = range.getEndColumn();
            }
        }
        // step back over a hidden last row / column
        while (this.currentSheet.isRowHidden(bottomRow) && bottomRow <= topRow) {
            --bottomRow;
        }
        while (this.currentSheet.isColumnHidden(rightCol) && rightCol <= leftCol) {
            --rightCol;
        }
        // An inverted range, from no candidates or from stepping back over hidden rows or columns,
        // hides the popup.
        if (bottomRow < topRow || rightCol < leftCol) {
            this.popup.setVisible(false);
            return;
        }
        final int popupWidth = this.popup.getWidth();
        final int popupHeight = this.popup.getHeight();
        final int pane = app.getGridIndex();
        final int firstCol = app.getRowPadding(pane);
        final int firstRow = app.getPaneStartRow(pane);
        final int lastCol = app.getColumnPosition(pane);
        final int lastRow = app.getRowPosition(pane);
        final Rectangle cell = app.getPaneBounds(pane);
        final int boundLeft0 = cell.x;
        final int boundTop0 = cell.y;
        final int boundRight0 = cell.x + cell.width;
        final int boundBottom0 = cell.y + cell.height;
        // A range lying wholly outside the pane's row and column span, as returned by these pane
        // queries, hides the popup.
        if (lastCol < leftCol || lastRow < topRow || bottomRow < firstRow || rightCol < firstCol) {
            this.popup.setVisible(false);
            return;
        }
        int row = bottomRow;
        int col = rightCol;
        boolean hasRowLimit = false;
        boolean hasColLimit = false;
        // The anchor is the cell one past the bottom-right corner. At a limit, row or column is
        // pulled back by one so that row+1 or col+1 stays within it, and the flags record this.
        // For example, bottomRow 1048575 with rightCol 10 gives the bounds of cell (1048575, 11)
        // with hasRowLimit set.
        if (row >= 1048575 && col >= 16383) {
            hasRowLimit = true;
            hasColLimit = true;
            row = 1048574;
            col = 16382;
        }
        else if (row >= 1048575) {
            hasRowLimit = true;
            row = 1048574;
        }
        else if (col >= 16383) {
            hasColLimit = true;
            col = 16382;
        }
        final Rectangle r = app.getCellBounds(row + 1, col + 1);
        // At a limit the rectangle moves on by one cell size, or to 0 when the range starts at the
        // first row or column.
        if (hasColLimit) {
            if (topRow == 0) {
                r.x = 0;
            }
            else {
                r.x += r.width;
            }
        }
        if (hasRowLimit) {
            if (leftCol == 0) {
                r.y = 0;
            }
            else {
                r.y += r.height;
            }
        }
        // When the popup would cross both the bottom and right margins, each axis is pulled back
        // inside. At a limit it moves above or left of the cell instead, by its size plus a 6
        // pixel gap, taking the smaller value.
        if (r.y + popupHeight > app.getViewY() + app.getBottomMargin() && r.x + popupWidth >= app.getViewX() + app.getRightMargin()) {
            if (hasRowLimit) {
                if (hasColLimit) {
                    r.y = app.getViewY();
                }
                else {
                    r.y = Math.min(r.y - r.height - 3 - 3, app.getViewY() + app.getBottomMargin() - popupHeight);
                }
            }
            else {
                r.y = app.getViewY() + app.getBottomMargin() - popupHeight;
            }
            if (hasColLimit) {
                if (hasRowLimit) {
                    r.x = app.getViewX() + app.getRightMargin() - popupWidth;
                }
                else {
                    r.x = Math.min(r.x - app.sumRowHeights(leftCol, rightCol) - 6 - this.popup.getWidth() * 3 / 2, app.getViewX() + app.getRightMargin() - popupWidth);
                }
            }
            else {
                r.x = app.getViewX() + app.getRightMargin() - popupWidth;
            }
        }
        else {
            // Otherwise each axis is pulled back on its own only when that axis overflows.
            if (r.y + popupHeight > app.getViewY() + app.getBottomMargin()) {
                if (hasRowLimit) {
                    r.y = Math.min(r.y - r.height - 3 - 3, app.getViewY() + app.getBottomMargin() - popupHeight);
                }
                else {
                    r.y = app.getViewY() + app.getBottomMargin() - popupHeight;
                }
            }
            if (r.x + popupWidth >= app.getViewX() + app.getRightMargin()) {
                if (hasColLimit) {
                    r.x = Math.min(r.x - 6 - this.popup.getWidth() * 3 / 2, app.getViewX() + app.getRightMargin() - popupWidth);
                }
                else {
                    r.x = app.getViewX() + app.getRightMargin() - popupWidth;
                }
            }
        }
        // In a mirrored view, x is reflected across the view width so the popup stays on the same
        // side of the cell.
        if (app.isMirrored()) {
            r.x = app.getWidth() - r.x - r.width - popupWidth - 3;
        }
        // The offset point is zero, so X and Y are the rectangle corner plus a 3 pixel gap.
        final Point p = new Point(0, 0);
        final int X = r.x + p.x + 3;
        final int Y = r.y + p.y + 3;
        int posX = X;
        int posY = Y;
        // The position is clamped into the pane bounds using the cell's width and height, with the
        // right and bottom edges applied before the left and top.
        if (posX + r.width > boundRight0) {
            posX = boundRight0 - r.width;
        }
        if (posX < boundLeft0) {
            posX = boundLeft0;
        }
        if (posY + r.height > boundBottom0) {
            posY = boundBottom0 - r.height;
        }
        if (posY < boundTop0) {
            posY = boundTop0;
        }
        final Rectangle visibleRect = app.getVisibleRect();
        // An anchor rectangle starting beyond the visible area hides the popup.
        if (r.x > visibleRect.width + visibleRect.x || r.y > visibleRect.height + visibleRect.y) {
            this.popup.setVisible(false);
            return;
        }
        visibleRect.x += p.x;
        visibleRect.y += p.y;
        // Room is kept for the row model's width; on overflow, x moves left by twice the popup
        // width.
        final int verticalClipW = app.getRowModel().getWidth();
        if (posX + popupWidth > visibleRect.x + visibleRect.width - verticalClipW) {
            posX = visibleRect.x + visibleRect.width - popupWidth * 2;
        }
        final int headerBottom = app.getColumnHeaderHeight() + visibleRect.y;
        // A position above the column header bottom moves the popup to the right of the cell and
        // down to the header.
        if (posY < headerBottom) {
            posX = r.x + r.width + p.x + 5;
            posY = Math.max(r.y, headerBottom);
        }
        if (posY + popupHeight > visibleRect.y + visibleRect.height) {
            posY = visibleRect.height + visibleRect.y - popupHeight;
        }
        final RangeEditor combine = (RangeEditor)this.currentSheet.getOperations(6);
        // When the range editor finds an object at the cell below the range in column col, the
        // popup moves 30 pixels left.
        if (combine != null && combine.getObjectAt(row + 1, col) != null) {
            posX -= 30;
        }
        if (posX < visibleRect.x) {
            posX = visibleRect.x + app.getViewX();
        }
        // A table filter whose data range ends on the anchor row and spans column col also moves
        // the popup 30 pixels left, and x is then kept inside the visible area.
        final TableStyleManager tableCombine = (TableStyleManager)this.spreadsheet.findEntry(10);
        if (tableCombine != null) {
            final AutoFilter iter = tableCombine.findCellAt(this.currentSheet, row + 1, col, row + 1, col);
            if (iter != null && iter.hasFilterButtons()) {
                final CellRange dataRange = iter.getRange();
                if (dataRange.getEndRow() == row + 1 && dataRange.getStartColumn() <= col && dataRange.getEndColumn() >= col) {
                    posX -= 30;
                }
                if (posX < visibleRect.x) {
                    posX = visibleRect.x + app.getViewX();
                }
            }
        }
        // Non-positive coordinates hide the popup.
        if (posX <= 0 || posY <= 0) {
            this.popup.setVisible(false);
            return;
        }
        // A hidden anchor row or column hides the popup.
        if (this.currentSheet.isRowHidden(row) || this.currentSheet.isColumnHidden(col)) {
            this.popup.setVisible(false);
            return;
        }
        // The popup is hidden first, so showAt always starts from a hidden popup.
        this.popup.setVisible(false);
        this.popup.showAt(posX, posY, visibleRect);
    }

    @Override
    public void setPopupVisible(final boolean b) {
        if (this.popup != null && !this.suspended && this.currentSheet != null && this.currentSheet.getSheet() != null && this.currentSheet == this.currentSheet.getSheet().getActiveSheet()) {
            this.popup.setVisible(b);
        }
    }

    @Override
    public void setInputBar(final CompoundEdit ib) {
        this.dirty = ib;
    }

    @Override
    public CompoundEdit getInputBar() {
        return this.dirty;
    }

    @Override
    public boolean getActive() {
        return this.active;
    }

    @Override
    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public int getPopupMode() {
        if (this.popup != null) {
            return this.popup.getMode();
        }
        return -1;
    }

    @Override
    public boolean isPopupShowing() {
        if (this.suspended) {
            return false;
        }
        return this.active && this.popup != null && this.popup.isVisible();
    }

    @Override
    public void resetLater() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new OwnerRunner(this));
        }
        else {
            this.resetNow();
        }
    }

    /**
     * Releases only a mode 0 popup; dismissNonZeroMode is its counterpart for modes 1 and 2.
     */
    final void resetNow() {
        if (this.popup != null && this.popup.getMode() == 0) {
            this.popup.setVisible(false);
            this.popup.release();
            this.popup = null;
        }
    }

    public void dismissNonZeroMode() {
        if (this.popup != null && this.popup.getMode() != 0) {
            this.popup.setVisible(false);
            this.popup.release();
            this.popup = null;
        }
    }

    @Override
    public boolean isActivePopupShowing() {
        return this.active && this.getPopupMode() == 1 && this.isPopupShowing();
    }

    @Override
    public void reset(final int state) {
        if (!enabledByUser) {
            return;
        }
        this.dirty = null;
        // The candidate vector is emptied in place only in mode 1; in every mode the reference is
        // then dropped.
        if (this.candidates != null && this.getPopupMode() == 1) {
            this.candidates.removeAllElements();
        }
        this.candidates = null;
        if (this.backup != null) {
            this.backup = null;
        }
        if (this.popup != null && (state != 1 || this.popup.getMode() != 1)) {
            this.popup.setVisible(false);
            this.popup.release();
            this.popup = null;
        }
        this.currentSheet = null;
        this.suspended = true;
        this.selRow = -1;
        this.selCol = -1;
        this.active = false;
        this.clipItem = null;
        this.copyRange = null;
        this.anchorCol = -1;
        this.anchorRow = -1;
        // Turns off the auto filler's hint flag so filling no longer treats a hint as showing.
        AutoFiller.instance.setHintActive(false);
        if (cellCache != null) {
            cellCache.clear();
            cellCache = null;
        }
        wrapped = false;
        if (spreadsheet != null && spreadsheet.getStatusBar() != null) {
            // Puts a fixed message on the status bar when one exists.
            spreadsheet.getStatusBar().setMessage("\u5c31\u7eea");
        }
    }

    @Override
    public void dispose() {
        this.reset(-1);
    }

    public void setPopupShown(final boolean flag) {
        if (this.popup != null) {
            this.popup.setVisible(flag);
        }
    }

    @Override
    public int getSelRow() {
        return this.selRow;
    }

    @Override
    public void setSelRow(final int nSelRow) {
        this.selRow = nSelRow;
    }

    @Override
    public int getSelCol() {
        return this.selCol;
    }

    @Override
    public void setSelCol(final int nSelCol) {
        this.selCol = nSelCol;
    }

    @Override
    public void setCandidates(final Vector candidates) {
        this.candidates = candidates;
    }

    @Override
    public void setBackup(final Vector backup) {
        // Clones the vector shallowly, so adding or removing elements on the caller's vector does
        // not change the backup, but the CellRange objects are shared.
        this.backup = ((backup != null) ? ((Vector)backup.clone()) : null);
    }

    @Override
    public Vector getBackup() {
        return this.backup;
    }

    @Override
    public void setSelection(final CellRange selection) {
        this.selection = selection;
    }

    @Override
    public CellRange getSelection() {
        return this.selection;
    }

    @Override
    public void setCopyRange(final CellRange copyRange) {
        this.copyRange = copyRange;
    }

    @Override
    public CellRange getCopyRange() {
        return this.copyRange;
    }

    @Override
    public CellRange getFirstCandidate() {
        if (this.getPopupMode() == 0) {
            return null;
        }
        if (this.candidates == null || this.candidates.size() < 1) {
            return null;
        }
        return (CellRange)this.candidates.get(0);
    }

    public void onKeys(final int[] keys) {
    }

    @Override
    public void attach(final SpreadsheetView spreadSheet) {
    }

    @Override
    public void setSheet(final SheetModel2 sheet) {
        this.currentSheet = sheet;
    }

    @Override
    public void updateKeyState(final int keyCode, final int modifiers) {
        // 1 for the listed command/modifier pairs, 0 otherwise
        if ((((keyCode == 25 || keyCode == 4116) && modifiers == 0) || (keyCode == 1413 && modifiers == 5) || (keyCode == 1414 && modifiers == 6) || (keyCode == 1415 && modifiers == 7) || (keyCode == 1416 && modifiers == 8) || (keyCode == 1417 && modifiers == 2) || (keyCode == 1409 && modifiers == 1) || (keyCode == 1410 && modifiers == 1) || (keyCode == 1591 || (keyCode == 1139 && modifiers == 1) || (keyCode == 1138 && modifiers == 0))) || (keyCode == 1169 && modifiers == 4) || (keyCode == 1140 && modifiers == 2)) {
            this.keyState = 1;
        }
        else {
            this.keyState = 0;
        }
    }

    @Override
    public byte getKeyState() {
        return this.keyState;
    }

    @Override
    public void setSuspended(final boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public ClipItem getClipItem2() {
        return this.clipItem;
    }

    @Override
    public void setClipItem(final ClipItem clip) {
        this.clipItem = clip;
    }

    @Override
    public Rectangle getPopupBounds() {
        if (this.popup != null && this.popup.isVisible()) {
            final Rectangle rect = this.popup.getBounds();
            rect.x = this.popup.getLocation().x;
            rect.y = this.popup.getLocation().y;
            return rect;
        }
        return null;
    }

    @Override
    public void activateInput() {
        // Input focus applies only to a mode 1 popup; other modes ignore the call.
        if (this.popup != null && this.popup.getMode() == 1) {
            this.popup.focusInput();
        }
    }

    @Override
    public void selectItem(final int row) {
        // Only a mode 1 popup selects an option; refresh maps fill types to option indexes before
        // calling this.
        if (this.popup != null && this.popup.getMode() == 1) {
            this.popup.selectOption(row);
        }
    }

    @Override
    public void setWrapped(final boolean wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isWrapped() {
        return this.wrapped;
    }

    @Override
    public void putCache(final SheetModel2 _m, final int _index, final SheetNumber _s_num) {
        if (this.cellCache == null) {
            this.cellCache = new HashMap();
        }
        HashMap cache = (HashMap)this.cellCache.get(_m);
        if (cache == null) {
            cache = new HashMap();
            this.cellCache.put(_m, cache);
        }
        cache.put(_index, _s_num);
    }

    @Override
    public HashMap getCache() {
        return this.cellCache;
    }

    @Override
    public void applyStyle(final CalcEvent action, final CompoundEdit edit) {
        switch (action.getType()) {
            case 13:
            case 20:
            case 51:
            case 71:
            case 21:
            case 22:
            case 5:
            case 4:
            case 10:
            case 15:
            case 3: {
                if (this.getActive()) {
                    this.dispose();
                    break;
                }
                break;
            }
            case 24: {
                if (!action.isUndo()) {
                    this.resetLater();
                    ClipItemFactory.instance.refresh(this.spreadsheet.getAppContext());
                    break;
                }
                break;
            }
            case 46:
            case 54: {
                if (!action.isUndo()) {
                    final Object value = action.getData();
                    // A type 54 event carrying SheetStorage and a type 46 event whose data array
                    // starts with "E" skip the clip factory refresh.
                    if (action.getType() == 54 && value instanceof SheetStorage) {
                        break;
                    }
                    if (action.getType() == 46 && value instanceof Object[] && ((Object[])value)[0].equals("E")) {
                        break;
                    }
                    ClipItemFactory.instance.refresh(this.spreadsheet.getAppContext());
                    break;
                }
                break;
            }
            case 25: {
                this.suppressed = false;
                break;
            }
            case 98: {
                final AppContext2 context = this.spreadsheet.getAppContext();
                // Formula mode above 0 is switched off together with option 288, and the active
                // view restores any pending cursor before the default cursor is set.
                if (SheetFormulaUtil.mode > 0) {
                    SheetFormulaUtil.setMode((byte)0);
                    context.getOptions().setState(288, false);
                    final SheetView app = (SheetView)context.getActiveView();
                    if (app != null) {
                        final int cursor = app.getPendingCursor();
                        if (cursor != -1) {
                            app.setPendingCursor(-1);
                            app.updateCursor(cursor);
                        }
                        app.setCursor(SheetUtil.defaultCursor);
                    }
                }
                final ClipItem clip = context.getClipBoard().getClipItem(context, 0);
                // Copies the cut state of clipboard item 0 into the factory only when nothing is
                // marked yet.
                if (!ClipItemFactory.instance.isCutMarked() && clip != null && clip.isCut()) {
                    ClipItemFactory.instance.setCutMarked(clip.isCut());
                }
                this.suppressed = false;
                break;
            }
            case 29: {
                this.suppressed = true;
                break;
            }
        }
    }

    @Override
    public Object fetchValue(final CalcEvent action, final boolean checkLock) {
        return null;
    }

    @Override
    public int getLayoutMode() {
        return 13;
    }

    @Override
    public void markFlags(final int[] flag, final boolean[][] states) {
    }

    @Override
    public void onSheetAction(final ActionInfo actionInfo, final CompoundEdit edit) {
        if (actionInfo.getType() == 1) {
            this.suppressed = false;
        }
    }

    public boolean isNumeric(final String str) {
        // True only for non-blank strings made entirely of ASCII digits: "12" passes, while " 1"
        // fails because the space fails the pattern even though trimming leaves "1".
        return str != null && !"".equals(str.trim()) && str.matches("^[0-9]*$");
    }

    @Override
    public boolean isSuppressed() {
        return this.suppressed;
    }

    @Override
    public void setAnchorCol(final int col) {
        this.anchorCol = col;
    }

    @Override
    public int getAnchorCol() {
        return this.anchorCol;
    }

    @Override
    public void setAnchorRow(final int row) {
        this.anchorRow = row;
    }

    @Override
    public int getAnchorRow() {
        return this.anchorRow;
    }

    @Override
    public void setRangeAnchor(final CellRange range) {
        this.rangeAnchor = range;
    }

    @Override
    public CellRange getRangeAnchor() {
        return this.rangeAnchor;
    }

    @Override
    public CellRange getRangeEnd() {
        return this.rangeEnd;
    }

    @Override
    public void setRangeEnd(final CellRange range) {
        this.rangeEnd = range;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setEnabledByUser(final boolean enabledByUser) {
        this.enabledByUser = enabledByUser;
    }

    /**
     * These read the popup directly and throw NullPointerException when none exists; check
     * isPopupHidden first.
     */
    public int getPopupX() {
        return this.popup.getX();
    }

    public int getPopupY() {
        return this.popup.getY();
    }

    public int getPopupWidth() {
        return this.popup.getWidth();
    }

    public int getPopupHeight() {
        return this.popup.getHeight();
    }

    public boolean isPopupHidden() {
        return this.popup == null;
    }
}
