/*
 * Drives the spreadsheet status bar and cell-edit state for one application context through the
 * SheetEditHandler interface. One stored integer, read and written through SheetFormulaUtil, holds
 * both a display-mode bit and a six-bit mask of which selection statistics to show. changeMode and
 * toggleBit flip bits in it, and updateValues then recomputes the statistics for the current
 * selection and hands them to the StatusBarPanel. Selection modes are kept as status-bar label
 * text, so getMode and handleMousePress read that label to decide how a click changes the
 * selection. The other members track the active editor and pane, notify IndexedListeners when an
 * edit ends, and forward print-preview, formula and search work to helper classes.
 */
package app.sheet.edit;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EDialog;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.file.print.PrintSettings;
import emo.file.print.PrintController;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetEditHandler;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.IndexedListener;
import emo.system.AppContext2;

import app.layout.CalcFactory;
import app.doc.util.TextEditor;
import app.props.CellAddress;
import app.sheet.cells.AutoFiller;
import sheet.formula.text.FormulaUtil;
import formula.eval.FormulaFormatter;
import formula.eval.FunctionCalculator;
import sheet.render.CellPainter;
import app.search.FindReplaceDialog2;
import app.sheet.picture.BeanPeer;
import app.sheet.shape.bean.BeanSelection;
import app.chart.interaction.ChartShapeMouseHandler;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import app.sheet.view.StatusBarPanel;
import app.sheet.border.PrintJobUtil;
import app.view.layout.RangeChecker;
import app.doc.model.DocumentModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class CellEditController implements SheetEditHandler {
    private AppContext2 app;

    /**
     * Selected display mode: -1 for none, or 0 to 3. Mode n corresponds to bit n+6 of the stored
     * flags, and the constructor, changeMode and updateCellStyle keep the field and the bits in
     * step.
     */
    private int mode;

    /**
     * Six statistic slots filled by FunctionCalculator.computeStats. A slot whose flag bit is
     * clear holds NaN, and every slot holds NaN for a single-cell or flagless selection.
     */
    private double[] values = new double[6];

    /**
     * Edit cursor position, copied from the view in setModeFlags when SheetFormulaUtil.isEnabled()
     * is true, and -1 otherwise.
     */
    public int cursorRow = -1;
    public int cursorColumn = -1;

    /**
     * Counter that lock increments, undo decrements and getZoom returns.
     */
    private int lockCount;
    /**
     * Holds IndexedListener entries as class/listener pairs. addIndexedListener rejects
     * duplicates, and clearSelection empties the list.
     */
    private EventListenerList listeners;

    /**
     * Set from the readyEditing argument of setModeFlags or by setEditing, and read back through
     * isDirty. While it is true, updateEditStatus shows the input label unless editState is 1.
     */
    private boolean editing;
    /**
     * Cleared by setToolbarVisible(true).
     */
    public boolean flag;



    /**
     * Edit state code. In input mode, updateEditStatus picks one label for 0 and another for 1,
     * and any other value leaves the current text unchanged.
     */
    private int editState;

    public boolean readOnly;

    /**
     * Mirrors the editting argument of setModeFlags and is returned by isSelecting.
     */
    private boolean hidden;
    /**
     * While true, endEdit returns false without doing anything. endEdit sets it back to true once
     * it has run outside input mode.
     */
    private boolean active = true;
    /**
     * Pane whose edit is in progress. setModeFlags chooses it and endEdit passes it to listeners.
     * It is cleared when an edit ends outside input mode, or by clearSelection.
     */
    private SheetView currentPane;

    /**
     * Returned by isReadOnly. Changes go through setInputMode so that the status label is
     * refreshed.
     */
    private boolean inputMode;

    /**
     * Compared with the view's active sheet in setModeFlags to decide whether the input is shown
     * again.
     */
    private int lastRow = -1;

    private int lastColumn = -1;

    /**
     * Embedded object editor, if any. setModeFlags treats the parent of its component as the
     * SheetView that hosts it.
     */
    private ObjectView activeEditor;
    /**
     * Returned by isEditable. setTitle, setToolbarVisible, setModeFlags and setInputMode each
     * reset it to false.
     */
    private boolean dirty;
    private boolean busy;
    private boolean ready;
    private boolean suppressed;
    public StatusBarPanel statusBar;
    /**
     * When true, updateValues keeps the previous statistics for a multi-cell selection instead of
     * recomputing them. The single-cell and flagless cases still reset the slots.
     */
    private boolean ignoreUpdates;

    /**
     * The status bar is built first, because the mode decoded below ends up pushed into an
     * action's selected index.
     */
    public CellEditController(AppContext2 app) {
        this.app = app;
        statusBar = new StatusBarPanel(app);
        listeners = new EventListenerList();
        statusBar.updateDecimalText();
        // the selected display mode is kept as a single bit in bits 6..9 of the stored flags
        int tmp = getFlags(app) >> 6 & 15;
        // Only a value with exactly one bit set names a mode: 1, 2, 4 and 8 map to 0 through 3,
        // while zero or several bits give -1. For stored flags 0x85, tmp is 0x85 >> 6 & 15 = 2, so
        // mode becomes 1.
        switch (tmp) {
            case 0:
                mode = -1;
                break;
            case 1:
                mode = 0;
                break;
            case 2:
                mode = 1;
                break;
            case 4:
                mode = 2;
                break;
            case 8:
                mode = 3;
                break;
            default:
                mode = -1;
        }
        app.getActionManager().getAction(-68).setSelectedIndex(mode);
    }

    public AppContext2 getApp() {
        return app;
    }


    @Override
    public void setTitle(String title) {
        statusBar.setModeText(title);
        dirty = false;
    }

    @Override
    public void setToolbarVisible(boolean b) {
        String s = statusBar.getModeText();
        if (b) {

            if (s.equals("添加")) {
                statusBar.setModeText("");
            } else {
                statusBar.setModeText("添加");
            }
            flag = false;
        } else {
            if (s.equals("扩展")) {
                statusBar.setModeText("");
            } else {
                statusBar.setModeText("扩展");
            }
        }
        dirty = false;

    }

    @Override
    public void refresh() {
        statusBar.setModeText("");
    }

    @Override
    public void setEditable(boolean editable) {
        dirty = editable;
    }

    @Override
    public boolean isEditable() {
        return dirty;
    }

    @Override
    public int getMode() {
        String s = statusBar.getModeText();
        if (s.equals("添加"))
            return 2;
        else if (s.equals("扩展"))
            return 1;
        else
            return 0;
    }

    /**
     * True for exactly one range covering one cell. Also true for a larger range whose two corner
     * cells return the same merged-range object from the model, so a 2x2 selection that is one
     * merged cell counts as single. Null or several ranges give false.
     */
    private boolean isSingleCellSelection(SheetModel2 model, CellRange[] ranges) {
        if (ranges == null || ranges.length != 1)
            return false;
        CellRange range = ranges[0];
        // a multi-cell range lying inside one merged cell counts as a single cell
        if (model != null && (range.getStartRow() != range.getEndRow() || range.getStartCol() != range.getEndCol())) {
            CellRange parentPaneCell = model.getRangeAt(range.getStartRow(), range.getStartCol());
            CellRange childPaneCell = model.getRangeAt(range.getEndRow(), range.getEndCol());
            if (parentPaneCell != null && parentPaneCell == childPaneCell)
                return true;
        }
        if (range == null || range.getStartRow() != range.getEndRow() || range.getStartCol() != range.getEndCol())
            return false;
        return true;

    }

    @Override
    public void changeMode(ObjectMediatorHub caller, int newMode) {
        updateCellStyle(caller, mode, newMode);
        mode = newMode;
        Vector v = ((SheetView) caller).getSelectedDoors();
        CellRange[] cellRanges = new CellRange[v.size()];
        v.toArray(cellRanges);
        if (!isSingleCellSelection(((SheetView) caller).getEditTarget(), cellRanges))
            updateValues(((SheetView) caller).getEditTarget(), cellRanges);
        else
            statusBar.setValues(mode, null);
    }

    @Override
    public void setIgnoreUpdates(boolean ignoreUpdates) {
        this.ignoreUpdates = ignoreUpdates;
    }

    @Override
    public void applyRanges(Vector rangeSet, SheetModel2 target) {
        CellRange[] ranges = new CellRange[rangeSet.size()];
        rangeSet.toArray(ranges);
        updateValues(target, ranges);
    }

    @Override
    public void updateValues(SheetModel2 model, CellRange[] ranges) {
        int flags = getFlags(model.getSheet().getAppContext());
        boolean flag = isSingleCellSelection(model, ranges);
        // With no flags at all, or a single cell, every slot is reset to NaN. The status bar gets
        // the current mode for a single cell, but -2 when only the flags are empty.
        if ((flags == 0 || flag)) {
            for (int i = 0; i < values.length; i++)
                values[i] = Double.NaN;
            statusBar.setValues(flag ? mode : -2, null);
        } else {
            // Returning here leaves both the values and the status bar as they were.
            if (ignoreUpdates)
                return;
            FunctionCalculator.computeStats(values, model, ranges, flag);
            // the low six flag bits choose which values are shown
            int n = 1;
            // Keeps values[i] only if bit i is set. For example, flags 0b000101 keep slots 0 and 2
            // and blank slots 1, 3, 4 and 5.
            for (int i = 0; i < 6; i++) {
                if ((n & flags) == 0)
                    values[i] = Double.NaN;
                n *= 2;
            }
            statusBar.setValues(mode, values);
        }

    }

    @Override
    public int getMode2() {
        return mode;
    }

    @Override
    public void toggleBit(ObjectMediatorHub caller, int bit) {
        int value = SheetFormulaUtil.getStoredValue(((SheetView) caller).getAppContext());
        value = value ^ (1 << bit);
        SheetFormulaUtil.setStoredValue(((SheetView) caller).getAppContext(), value);
        applyRanges(((SheetView) caller).getSelectedDoors(), ((SheetView) caller).getEditTarget());
    }

    /**
     * XOR update of the mode bits, which relies on the stored bits matching oldMode. From -1 it
     * sets bit newMode+6. Between two different valid modes it flips both bits, so 1 to 3 XORs
     * 0x280 (bits 7 and 9). When the modes are equal or newMode is -1, it flips only the old bit,
     * turning that mode off.
     */
    public void updateCellStyle(ObjectMediatorHub caller, int oldMode, int newMode) {
        int value = SheetFormulaUtil.getStoredValue(((SheetView) caller).getAppContext());
        if (oldMode == -1)
            value = value ^ (1 << (newMode + 6));
        else if (newMode != -1 && oldMode != newMode)
            value = value ^ (1 << (newMode + 6) | 1 << (oldMode + 6));
        else
            value = value ^ (1 << (oldMode + 6));
        SheetFormulaUtil.setStoredValue(((SheetView) caller).getAppContext(), value);
    }

    @Override
    public int getFlags(AppContext2 app) {
        return SheetFormulaUtil.getStoredValue(app);
    }

    /**
     * Decides from the modifiers and getMode whether a click replaces, adds to, or extends the
     * selection.
     */
    public void handleMousePress(SheetView pane, MouseEvent e, int r, int row, int column) {
        if (pane == null)
            return;
        // Branch taken without Shift, or with Ctrl held, and outside mode 1. Ctrl without Shift,
        // or mode 2, adds the cell to the existing ranges; a plain click clears them first. Shift
        // alone, mode 1 or a null event fall through to extending.
        if (e != null && (!e.isShiftDown() || (e.getModifiers() & MouseEvent.CTRL_MASK) != 0) && getMode() != 1) {
            if (!e.isShiftDown() && e.isControlDown() || getMode() == 2) {
                pane.getInputHandler().selectCell(row, column);
            } else {
                pane.getInputHandler().clearRanges();
                pane.getInputHandler().selectCell(row, column);
            }
        } else {
            // Extending needs an anchor, so with no ranges the click just selects the cell. Only a
            // real extension shows the size tip.
            CellRange[] ranges = pane.getInputHandler().getSelectionInfos();
            if (ranges == null || ranges.length == 0) {
                pane.getInputHandler().selectCell(row, column);
            } else {
                pane.getInputHandler().extendSelection(row, column);
                showSelectionTip(pane, r, row, column);
            }
        }

    }

    @Override
    public void showSelectionTip(SheetView pane, int r, int row, int column) {
        CellRange[] ranges = pane.getInputHandler().getSelectionInfos();
        if (ranges == null || ranges.length <= 0) return;
        CellRange range = ranges[ranges.length - 1];
        // A one-cell range sends a null text with code -3 instead of a size.
        if (range.startRow == range.endRow && range.startColumn == range.endColumn) {
            ToolTip.startTip(pane, null, -3, 0, 0);
            return;
        }
        String text;
        int x = 0, y = 0;
        // whole columns selected
        if (range.startRow == 0 && range.endRow == 1048575) {
            // Columns 2..5 give "4C". The tip sits above the cursor cell: to its left when the
            // cursor is on the first column, and to its right otherwise.
            text = (range.endColumn - range.startColumn + 1) + "C";
            Rectangle rect = pane.computeCellRect(r, pane.getRowPixels(r), column, true);
            if (column == range.startColumn) {
                x = rect.x - ToolTip.TOOL_TIP.getWidth() - 5;
                y = rect.y - ToolTip.TOOL_TIP.getHeight() - 5;
            } else {
                x = rect.x + rect.width + 5;
                y = rect.y - ToolTip.TOOL_TIP.getHeight() - 5;
            }
        // whole rows selected
        } else if (range.startColumn == 0 && range.endColumn == 16383) {
            // Rows 0..9 give "10R". The tip sits left of the cursor row: above it when the cursor
            // is on the first row, and below otherwise.
            text = (range.endRow - range.startRow + 1) + "R";
            Rectangle rect = pane.computeCellRect(r, row, pane.getRowPadding(r), true);
            if (row == range.startRow) {
                x = rect.x - ToolTip.TOOL_TIP.getWidth() - 5;
                y = rect.y - ToolTip.TOOL_TIP.getHeight() - 5;
            } else {
                x = rect.x - ToolTip.TOOL_TIP.getWidth() - 5;
                y = rect.y + rect.height + 5;
            }
        } else {
            text = (range.endRow - range.startRow + 1) + "R" + " × " + (range.endColumn - range.startColumn + 1) + "C";
            Rectangle rect = pane.computeCellRect(r, row, column, true);
            // The tip goes toward the outside of the range: right of the cell on the last column
            // and left otherwise, below it on the last row and above otherwise.
            if (row == range.endRow) {
                if (column == range.endColumn) {
                    x = rect.x + rect.width + 5;
                    y = rect.y + rect.height + 5;
                } else {
                    x = rect.x - ToolTip.TOOL_TIP.getWidth() - 5;
                    y = rect.y + rect.height + 5;
                }
            } else if (column == range.endColumn) {
                x = rect.x + rect.width + 5;
                y = rect.y - ToolTip.TOOL_TIP.getHeight() - 5;
            } else {
                x = rect.x - ToolTip.TOOL_TIP.getWidth() - 5;
                y = rect.y - ToolTip.TOOL_TIP.getHeight() - 5;
            }
        }

        // keep the tip inside the usable screen area
        int screen = ScreenUtil.getScreen(pane);
        Rectangle sb = ScreenUtil.getBounds(screen);
        Insets sizable = ScreenUtil.getScreenInsets(screen | 0x4000, pane);
        // The usable area is the screen bounds minus the screen insets, in screen coordinates.
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        rect.x = sb.x + sizable.left;
        rect.y = sb.y + sizable.top;
        rect.width = sb.width - sizable.left - sizable.right;
        rect.height = sb.height - sizable.top - sizable.bottom;
        // x and y are relative to the pane, so each test adds the pane's screen position. Example:
        // pane at screen y 700, y 100, tip height 20 and usable bottom 780 give 820 > 780, so y
        // becomes 780 - 20 - 700 = 60. The top and left checks run last, so they win when the tip
        // is larger than the area.
        Point p = pane.getLocationOnScreen();
        if (p.y + y + ToolTip.TOOL_TIP.getHeight() > rect.y + rect.height) {
            y = rect.y + rect.height - ToolTip.TOOL_TIP.getHeight() - p.y;
        }
        if (p.y + y < rect.y) {
            y = rect.y - p.y;
        }
        if (p.x + x + ToolTip.TOOL_TIP.getWidth() > rect.x + rect.width) {
            x = rect.x + rect.width - ToolTip.TOOL_TIP.getWidth() - p.x;
        }
        if (p.x + x < rect.x) {
            x = rect.x - p.x;
        }
        ToolTip.startTip(pane, text, 0, x, y);
    }

    @Override
    public void setModeFlags(boolean editting, boolean readyEditing, AppContext2 app) {
        if (hidden != editting)
            hidden = editting;
        editing = readyEditing;
        if (SheetFormulaUtil.isEnabled()) {
            cursorRow = ((SheetView) app.getView()).getEditRow();
            cursorColumn = ((SheetView) app.getView()).getEditRow2();
        } else {
            cursorRow = -1;
            cursorColumn = -1;
        }
        // Cell mode byte: 0 when not editting, 1 when ready to edit, and -1 when editting but not
        // ready.
        app.getCellFlags().cellMode = !editting ? (byte) 0
                : (readyEditing ? (byte) 1 : (byte) -1);
        app.getStateController().reset();
        SheetView view = null;
        if (activeEditor != null)
            view = (SheetView) activeEditor.getComponent().getParent(); // 控件所在的SheetPane
        // When ready, an embedded editor's pane takes over and its input handler is reset. Without
        // such an editor, the application's main view is used.
        if (readyEditing) {
            if (view != null) {
                currentPane = view;
                view.getInputHandler().reset();
            } else
                currentPane = (SheetView) app.getView();
        } else {
            // When not ready, the input is shown again only if lastRow differs from the pane's
            // active sheet. currentPane becomes the editor's pane, or null when there is no
            // editor.
            if (view != null) {
                if (lastRow != view.getActiveSheet())
                    view.setInputVisible(true);
            }
            currentPane = view;
        }
        dirty = false;
    }

    @Override
    public boolean isSelecting() {
        return hidden;
    }

    @Override
    public boolean isDirty() {
        return editing;
    }

    @Override
    public void setEditing(boolean b) {
        editing = b;
    }

    @Override
    public boolean isReadOnly() {
        return inputMode;
    }

    @Override
    public void setInputMode(SheetModel2 currSheet, boolean inputMode) {
        if (this.inputMode != inputMode) {
            this.inputMode = inputMode;
            updateEditStatus(currSheet);
        }

        if (!this.inputMode)
            AutoFiller.setLastFillDone(false);
        dirty = false;
    }

    @Override
    public void showCellComment(int row, int col) {
        // Builds the message from the cell address and the current user's name.
        String addr = SheetUtils.getCellAddress(row, col);
        statusBar.showMessage("单元格".concat(" " + addr).concat("  批注者").concat(" " + app.getUser().getName()));
    }

    @Override
    public void updateEditStatus(SheetModel2 currSheet) {
        if (editing && editState != 1) {
            statusBar.showStatus(currSheet, "输入");
        } else {
            AppContext2 app = this.app;
            if (!this.inputMode) {
                statusBar.showStatus(currSheet, "就绪");
                if (!app.getActionManager().isEnabled3(360) && !currSheet.isShapeSelected() && !((SheetShapeModel) currSheet.getShapeModel()).hasSelection())
                    app.getStateController().clearTransient();
            } else {
                // In input mode, a BeanPeer editor shows the ready label. Otherwise editState 0 or
                // 1 picks the label, and other values keep the current text. The command
                // controller's selection is reset in every input-mode case.
                if (getActiveEditor() instanceof BeanPeer)
                    statusBar.showStatus(currSheet, "就绪");
                else {
                    if (editState == 0)
                        statusBar.showStatus(currSheet, "输入");
                    else if (editState == 1)
                        statusBar.showStatus(currSheet, "编辑");
                }
                ((ObjectStateController) app.getCommandState().getController(null, 0)).resetSelection();

            }
        }

    }

    @Override
    public void refreshEditState(boolean active, boolean isCalc) {
        setEditingFlag(active);
        if (isCalc && app.getDocument().getActiveView() != null) {
            SheetModel2 model = app.getDocument().getActiveView().getSpreadsheet().getActiveSheet();
            if (model != null) {
                applyRanges(model.getRanges(), model);
            }
        }
    }

    @Override
    public void setEditingFlag(boolean confirmed) {
        statusBar.refreshText();
        app.getCellFlags().confirmed = confirmed;
        // Passes TRUE for action 249 when the user can edit, and null otherwise.
        boolean flag = app.getUser().canEdit(null);
        app.getActionManager().setProperty(249, 10, 0, flag ? Boolean.TRUE : null);
    }

    @Override
    public void applyEditState(SheetModel2 model, int editState) {
        // Unlike setEditState, this also refreshes the status label.
        this.editState = editState;
        updateEditStatus(model);
    }

    @Override
    public int getEditState() {
        return editState;
    }

    @Override
    public void setEditState(int editState) {
        this.editState = editState;
    }

    @Override
    public void toggleEndMark() {
        // A null, empty or single-space label turns the end mark on; any other text is replaced by
        // null.
        String label = statusBar.getInputStateText();
        if (label == null || label == "" || label == " ") {
            statusBar.setInputStateText("结束");
        } else {
            statusBar.setInputStateText(null);
        }

    }

    @Override
    public boolean isEndMark() {
        String label = statusBar.getInputStateText();
        if (label == null || !label.equals("结束"))
            return false;
        return true;
    }

    @Override
    public void clearEndMark() {
        // Unlike toggleEndMark, this clears to an empty string rather than null, and leaves any
        // other label alone.
        if (statusBar.getInputStateText() != null && statusBar.getInputStateText().equals("结束"))
            statusBar.setInputStateText("");
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean endEdit(ObjectMediatorHub caller, int index) {
        // Works only after setActive(false); while active, it returns false. It re-enables the
        // options cache, notifies listeners with the current pane, and outside input mode restores
        // active and drops the pane, so a repeated call returns false.
        if (active) {
            return false;
        }

        if (caller != null && ((SheetView) caller).getAppContext().getOptions().cache != null) {
            ((SheetView) caller).getAppContext().getOptions().cache.setEnabled(true);
        }

        fireSelectionChanged(currentPane, index);
        if (!inputMode) {
            active = true;
            currentPane = null;
        }
        return true;
    }

    public SheetView getCurrentPane() {
        return currentPane;
    }

    private void fireSelectionChanged(SheetView caller, int selectedIndex) {
        Object[] listeners = this.listeners.getListenerList();
        // Walks the class/listener pairs from the end, so the most recently added listener is
        // notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IndexedListener.class) {
                ((IndexedListener) listeners[i + 1]).onSelectionChanged(caller, selectedIndex);
            }
        }
    }

    @Override
    public boolean addIndexedListener(IndexedListener listener) {
        if (listener != null) {
            // Duplicates are found by identity. Returns true only when the listener was actually
            // added.
            IndexedListener[] splitter = listeners.getListeners(IndexedListener.class);
            for (int i = splitter.length - 1; i >= 0; i--)
                if (splitter[i] == listener)
                    return false;
            listeners.add(IndexedListener.class, listener);
            return true;
        }
        return false;
    }

    @Override
    public void removeIndexedListener(IndexedListener listener) {
        if (listener != null)
            listeners.remove(IndexedListener.class, listener);
    }

    @Override
    public int getEditMode(AppContext2 app) {
        return app.getCurrentMode();
    }

    @Override
    public void setEditMode(AppContext2 app, int mode) {
        app.setCurrentMode(mode);
    }

    @Override
    public boolean isFeatureOn(AppContext2 app) {
        return app.getActionManager().isEnabled3(341);
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setSuppressed(boolean suppress) {
        this.suppressed = suppress;
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }


    @Override
    public boolean isNavigationKey(KeyEvent e) {
        int key = e.getKeyCode();
        int modifiers = e.getModifiers();
        char chr = e.getKeyChar();

        // True for: Enter unless the modifiers are exactly Alt; Escape, Tab, F3, F4, F5, Page Up
        // and Page Down; Delete or Insert with any modifier; Backspace with exactly Ctrl; and a
        // printable ASCII character with exactly Alt or Ctrl. Modifiers are compared exactly, so
        // Shift+Delete is true, plain Delete is false and Ctrl+Shift+Backspace is false.
        return ((modifiers != KeyEvent.ALT_MASK && key == KeyEvent.VK_ENTER
                || key == KeyEvent.VK_ESCAPE
                || key == KeyEvent.VK_TAB
                || key == KeyEvent.VK_F4 || key == KeyEvent.VK_F5
                || key == KeyEvent.VK_PAGE_UP || key == KeyEvent.VK_PAGE_DOWN
                || key == KeyEvent.VK_F3
                || (modifiers != 0 && key == KeyEvent.VK_DELETE)
                || modifiers != 0 && key == KeyEvent.VK_INSERT
                || (modifiers == KeyEvent.CTRL_MASK && (key == KeyEvent.VK_BACK_SPACE))) || (chr >= ' ' && chr < 127 && (modifiers == KeyEvent.ALT_MASK || modifiers == KeyEvent.CTRL_MASK)));

    }

    @Override
    public Component getComponent() {
        return activeEditor == null ? null : activeEditor.getComponent();
    }

    @Override
    public ObjectView getActiveEditor() {
        return activeEditor;
    }

    @Override
    public void setActiveEditor(ObjectView activeEditor) {
        this.activeEditor = activeEditor;
    }

    @Override
    public int getLastRow() {
        return lastRow;
    }

    @Override
    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    @Override
    public int getLastColumn() {
        return lastColumn;
    }

    @Override
    public void setLastColumn(int lastColumn) {
        this.lastColumn = lastColumn;
    }

    @Override
    public void clearSelection() {
        // Removes every IndexedListener, disposes the active editor, calls the dispose or release
        // helpers of SheetUtil, CellPainter and CalcFactory, and drops the current pane.
        Object[] listeners = this.listeners.getListenerList();
        // EventListenerList replaces its internal array on each remove, so this loop keeps walking
        // the array it fetched before removing anything.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IndexedListener.class) {
                this.listeners.remove(IndexedListener.class, (IndexedListener) listeners[i + 1]);
                listeners[i + 1] = null;
            }
        }

        if (activeEditor != null) {
            activeEditor.dispose();
            activeEditor = null;
        }
        SheetUtil.dispose(app);

        CellPainter.disposeAll();
        currentPane = null;
        CalcFactory.release(app);
    }

    @Override
    public void selectAll() {
        SheetUtil.dispose(app);
    }

    @Override
    public void updateLayout() {
        CellPainter.disposeAll();
    }

    @Override
    public void scrollToCell() {
        CellSizeUtils.reset();
    }

    @Override
    public void lock() {
        // lock and undo move the same counter that getZoom returns, so calls must be paired to
        // bring it back to its start value.
        lockCount++;
    }

    @Override
    public void undo() {
        lockCount--;
    }

    @Override
    public int getZoom() {
        return lockCount;
    }

    @Override
    public void showMessage(String msg) {
        statusBar.showMessage(msg);
    }

    @Override
    public void showStatus(SheetModel2 currSheet, String txt) {
        statusBar.showStatus(currSheet, txt);
    }

    @Override
    public void hideStatus() {
        statusBar.updateEditState();
    }

    @Override
    public void clearStatus() {
        statusBar.updateRecordState();
    }

    @Override
    public void refreshStatus() {
        statusBar.updateDecimalText();
    }

    @Override
    public void setStatusHint(String hint) {
        statusBar.setValueText(hint);
    }

    @Override
    public void setStatusText(String text) {
        statusBar.setModeText(text);
    }

    @Override
    public void setStatusLabel(String label) {
        statusBar.setInputStateText(label);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Stored here and returned by isFrozen, while isReadOnly reports inputMode instead.
        this.readOnly = readOnly;
    }

    @Override
    public boolean isFrozen() {
        return readOnly;
    }

    @Override
    public void setStatusVisible(boolean flag) {
        statusBar.setVisible(flag);
    }

    @Override
    public String getSelectionText() {
        return statusBar.getInputStateText();
    }

    @Override
    public void refreshToolBar() {
        statusBar.refreshColors();
    }

    @Override
    public void applyEditMode(boolean enabled) {
        // Switches the print preview state. When switching it off, the active sheet is also locked
        // if it was not locked already.
        PrintJobUtil.setPreviewActive(app, enabled);
        if (!enabled) {
            SpreadsheetView sheetView = app.getDocument().getActiveView().getSpreadsheet();
            if (sheetView != null) {
                SheetModel2 sheetModel = sheetView.getActiveSheet();
                if (sheetModel != null && !sheetModel.isLocked()) {
                    sheetModel.setLocked(true);
                }
            }
        }
    }

    @Override
    public TextEditor createEditor(PrintController context, PrintSettings args) {
        return PrintJobUtil.openPreview(context, args);
    }

    @Override
    public TextEditor createEditorInView(PrintController context, PrintSettings args, SpreadsheetView view) {
        return PrintJobUtil.showPreviewOf(context, args, true, view);
    }

    public TextEditor createDrawing(PrintController context, PrintSettings args, boolean title) {
        // Not part of the interface; passes the title flag through to PrintJobUtil.showPreview.
        return PrintJobUtil.showPreview(context, args, title);
    }

    @Override
    public void applyFormat(SpreadsheetView sheetView, SheetModel2 sheetModel, PrintSettings ps, boolean more) {
        PrintJobUtil.previewSelection(sheetView, sheetModel, ps, more);
    }

	@Override
	public boolean canApplyFormat(SpreadsheetView sheetView, SheetModel2 sheetModel, PrintSettings ps, boolean more) {
		// The format can be applied exactly when checkPreview finds nothing, that is, when it
		// returns null.
		if(PrintJobUtil.checkPreview(sheetView, sheetModel, ps, more)==null){
			return true;
		}
		return false;
	}

	@Override
    public void applyBorder(AppContext2 app, String name, int swing, float delta, float gap, float step, float l, float r, float t) {
        PrintJobUtil.setMargins(app, name, swing, delta, gap, step, l, r, t);
    }

    @Override
    public void applyStyleTo(DocumentModel sheet1, SheetModel2 sheet2) {
        PrintJobUtil.updatePreview(sheet1, sheet2);
    }

    @Override
    public void applyRange(AppContext2 app, String name, int swing, double x1, double x2) {
        PrintJobUtil.doNothing(app, name, swing, x1, x2);
    }

    @Override
    public void applyToSheet(SpreadsheetView sheetModel) {
        PrintJobUtil.applyToView(sheetModel);
    }

    @Override
    public Object getCustomValue(AppContext2 app, int w, Object arg) {
        // Forwards the command number and argument to SheetUtil.handleCommand and returns its
        // result unchanged.
        return SheetUtil.handleCommand(app, w, arg);
    }


    @Override
    public Cursor getCursor() {
        return SheetUtil.formatBrushCursor;
    }

    @Override
    public Rectangle2D.Float getShapeBounds(ShapeView shapeView) {
        return ChartShapeMouseHandler.getChartBounds(shapeView);
    }

    @Override
    public EDialog createDialog(Frame owner, ObjectMediatorHub editor, int startRow, RangeChecker checker) {
        return FindReplaceDialog2.showDialog(owner, editor, startRow, checker);
    }

    @Override
    public double evaluateFormula(String expr) {
        // Evaluates the expression without a sheet, while evaluateFormulaIn resolves it against a
        // sheet and a reference address.
        return FormulaUtil.evaluateNumberRaw(expr);
    }

    @Override
    public double evaluateFormulaIn(String expr, SheetModel2 sheet, int refAddress) {
        return FormulaUtil.evaluateIn(expr, sheet, refAddress);
    }

    @Override
    public SpreadsheetView getPrintSettings() {
        // Returns BeanSelection's stored sheet view, not print settings.
        return BeanSelection.getSheetA();
    }

    @Override
    public SheetModel2 getActiveSheet() {
        return BeanSelection.getRangeA();
    }

    @Override
    public int getRowCount() {
        // Returns BeanSelection's start row, not a count. Likewise getColumnCount returns its
        // start column and getSelectionCount its end row.
        return BeanSelection.getStartRowA();
    }

    @Override
    public int getColumnCount() {
        return BeanSelection.getStartColA();
    }

    @Override
    public int getSelectionCount() {
        return BeanSelection.getEndRowA();
    }

    @Override
    public boolean hasSelection() {
        return BeanSelection.isValidA();
    }

    @Override
    public String formatText(AppContext2 context, CellAddress address, int marginWidth, int lineHeight) {
        // Formats text from the document at a cell address, while formatValue renders a cell range
        // of a sheet. Both pass the margin width and line height through.
        return FormulaFormatter.toTextFromDocument(context, address, marginWidth, lineHeight);
    }

    @Override
    public String formatValue(CellRange range, SheetModel2 currSheet, int marginWidth, int lineHeight) {
        return FormulaFormatter.renderReference(range, currSheet, marginWidth, lineHeight);
    }
}
