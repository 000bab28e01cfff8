/*
 * Saves, lists, applies and deletes named sheet views, each stored in the DoorData table that the
 * context returns for key 600009. Row n, columns 1 to 9, holds view n's name, flag, selection,
 * sheet count, active sheet id, mode, grid state, style and active view index. Per-sheet values
 * sit in blocks of 256 rows based at 257, 513 and so on, with the view number as the column, and
 * each view's copied sheet attributes fill 256 rows from 3728 + 256 * (n - 1). The list model
 * mirrors column 1 and is rebuilt by reloadList before each registry lookup, so list position p
 * always maps to table row p + 1. The buttons and the ViewRegistry methods all end in saveView,
 * applyView or deleteView, while the static helpers clear one sheet's stored data or shift its
 * stored hidden flags.
 */
package app.sheet.viewdialog;

import game.commonkit.CellPool;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.ViewRegistry;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.range.model.AutoFilterRange;
import app.range.model.FilterUtils;
import app.range.model.FormatUndoCommand;
import app.range.model.RangeEditHandler;
import app.sheet.calc.RecalcController;
import app.sheet.view.SheetView;
import app.filter.dialog.ConditionState;
import app.sheet.border2.ObjectSwapUndo;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.LayoutSettings;
import app.chart.interaction.SheetShapeModel;
import sheet.edit.CompoundEdit;
import ui.LayoutMetrics;
import ui.layout.ListLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Serves both as the modal dialog the user drives with its four buttons and as the ViewRegistry
 * whose methods operate on the same table whether or not the dialog was shown.
 */
public class SheetViewDialog extends EDialog implements ActionListener, ViewRegistry {
    private static final long serialVersionUID = 1L;
    private EButton addButton;
    /**
     * Name prompt from the latest Add, kept so addView can read its text and checkbox after it
     * closes.
     */
    private CustomBarActionListener nameDialog;
    /**
     * Set only by deleteNamedView around its call to deleteView, so a programmatic delete skips
     * the confirmation prompt.
     */
    private boolean skipConfirm;
    private ELabel viewLabel;
    private EButton deleteButton;
    private EList viewList;
    private SpreadsheetView context;
    /**
     * Holds the view names in table order; index 0 is table row 1.
     */
    private DefaultListModel listModel = new DefaultListModel();
    /**
     * Passed to init and replaced by its result, so the value is shared by every instance of the
     * dialog.
     */
    private static int savedBounds;
    /**
     * Parent frame for the name prompt that addView opens.
     */
    private Frame owner;

    /**
     * The dialog is modal, so show() blocks until it closes; the list is loaded before that so the
     * buttons start in the right enabled state. With flag true the dialog is built and filled but
     * never shown.
     */
    public SheetViewDialog(Frame owner, SpreadsheetView context, boolean flag) {
        super(owner, true);
        this.context = context;
        this.owner = owner;
        this.initComponents();
        this.reloadList();
        if (!flag) {
            // Height covers four button rows, three gaps and 3 extra, matching the list height set
            // in initComponents; width is the list plus the inset plus one button column.
            savedBounds = this.init(savedBounds, ListLayout.width + LayoutMetrics.insetX + LayoutMetrics.buttonWidth, LayoutMetrics.insetY + ListLayout.top + 4 * LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap * 3 + 3);
            this.show();
        }

        first = null;
    }

    private void initComponents() {
        this.viewLabel = new ELabel("视图(W):", 'w');
        // Buttons stack in one column beside the list, each row one buttonHeight + buttonGap below
        // the last: Show in row 0, Close in row 1, Add in row 2, Delete in row 3.
        this.ok = new EButton(" 显示(S)", 'S', this.panel, ListLayout.width + LayoutMetrics.insetX, LayoutMetrics.insetY + ListLayout.top, this);
        this.addButton = new EButton(" 添加(A)...", 'A', this.panel, ListLayout.width + LayoutMetrics.insetX, LayoutMetrics.insetY + ListLayout.top + 2 * (LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap), this);
        this.cancel = new EButton(" 关闭(C)", 'C', this.panel, ListLayout.width + LayoutMetrics.insetX, LayoutMetrics.insetY + ListLayout.top + LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap, this);
        this.deleteButton = new EButton(" 删除(D)", 'D', this.panel, ListLayout.width + LayoutMetrics.insetX, LayoutMetrics.insetY + ListLayout.top + 3 * (LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap), this);
        // The list is exactly as tall as the four button rows with their three gaps between them.
        this.viewList = new EList(this.listModel, ListLayout.width, 4 * LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap * 3, true);
        this.viewList.added(this.panel, 0, LayoutMetrics.insetY + ListLayout.top);
        this.viewList.setDialog(this);
        this.viewLabel.setLabelFor(this.viewList);
        this.viewLabel.added(this.panel, 0, 0);
        this.setTitle("自定义视图");
        this.setResizable(false);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.addButton.addActionListener(this);
        this.deleteButton.addActionListener(this);
    }

    /**
     * Rebuilds the list from column 1 of rows 1, 2, 3 and so on, stopping at the first empty name,
     * so views must occupy consecutive rows with no gaps.
     */
    private void reloadList() {
        this.listModel.removeAllElements();
        DoorData doorData = this.context.getDoorData(600009);
        int rowIndex = 0;

        while(true) {
            ++rowIndex;
            Object value;
            if ((value = doorData.getValue(rowIndex, 1)) == null) {
                // With no views, Show and Delete are disabled; otherwise the first view is
                // preselected so both buttons always have a target.
                if (this.listModel.getSize() == 0) {
                    this.ok.setEnabled(false);
                    this.deleteButton.setEnabled(false);
                } else {
                    this.ok.setEnabled(true);
                    this.deleteButton.setEnabled(true);
                    this.viewList.setSelectedIndex(0);
                }

                return;
            }

            this.listModel.addElement(value);
        }
    }

    /**
     * Show applies the selected view; Add and Delete edit the stored list. Close has no branch
     * here.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source;
        if ((source = actionEvent.getSource()) == this.ok) {
            // The dialog closes before applyView runs, and the zero-based selection becomes the
            // one-based table row.
            this.close();
            this.applyView(this.viewList.getSelectedIndex() + 1);
        } else if (source == this.addButton) {
            this.addView();
        } else if (source == this.deleteButton) {
            this.deleteView();
        }

    }

    /**
     * Hides the dialog, asks for a name and either overwrites a same-named view or appends a new
     * one. Re-prompting is done by calling addView again, so each retry adds one level of
     * recursion.
     */
    private void addView() {
        this.setVisible(false);
        this.nameDialog = new CustomBarActionListener(this.owner, true);
        this.nameDialog.show();
        if (this.nameDialog.isConfirmed()) {
            String name = this.nameDialog.getInputName();
            // An empty name shows a warning and reopens the prompt.
            if (name.equals("")) {
                MessageBox.show("w10118");
                this.addView();
            } else {
                int listSize = this.listModel.getSize();
                int confirmAction;
                int i;
                // Names are compared exactly, so "A" and "a" count as different views; with an
                // empty list there is nothing to compare.
                if (listSize != 0 && listSize < 255) {
                    for(i = 0; i <= listSize - 1; ++i) {
                        if (((String)this.listModel.get(i)).equals(name)) {
                            // Answer 0 overwrites the matching row i + 1 in place, 1 asks for
                            // another name, and 2 closes without saving.
                            if ((confirmAction = MessageBox.ask("w60119", name, "")) == 0) {
                                this.saveView(i + 1, name, this.nameDialog.isSkipChecked());
                                this.close();
                            } else if (confirmAction == 1) {
                                this.addView();
                            } else if (confirmAction == 2) {
                                this.close();
                            }

                            return;
                        }
                    }
                }

                // New views go to the row after the last one, so the 255th view lands on row 255;
                // once 255 exist, nothing is saved and the dialog just closes.
                if (listSize < 255) {
                    if (listSize == 0) {
                        this.ok.setEnabled(true);
                        this.deleteButton.setEnabled(true);
                    }

                    this.saveView(listSize + 1, name, this.nameDialog.isSkipChecked());
                    this.listModel.addElement(name);
                }
            }
        }

        this.close();
    }

    /**
     * Deletes the selected view after confirmation, or at once when skipConfirm is set, then moves
     * the selection to a surviving entry.
     */
    public void deleteView() {
        int item;
        // No selection yields -1 and returns early.
        if ((item = this.viewList.getSelectedIndex()) < 0 || item > 255) {
            return;
        }

        int listSize;
        if (this.skipConfirm) {
            listSize = 0;
        } else {
            // The variable first holds the prompt's answer, where 0 means proceed; below it is
            // reused for the new list size.
            listSize = MessageBox.ask("c50120", (String)this.listModel.get(item), "");
        }

        if (listSize == 0) {
            this.deleteViewData(item + 1);
            this.listModel.removeElementAt(item);
            listSize = this.listModel.getSize();
            if (listSize <= 0) {
                this.ok.setEnabled(false);
                this.deleteButton.setEnabled(false);
            } else if (item < listSize) {
                this.viewList.setSelectedIndex(item);
            } else {
                this.viewList.setSelectedIndex(item - 1);
            }
        }

    }

    /**
     * Removes view viewIndex from every part of the table and closes the gaps so later views shift
     * down by one number. It must run before the list entry is removed, since the caller uses the
     * same index for both.
     */
    private void deleteViewData(int viewIndex) {
        DoorData doorData = this.context.getDoorData(600009);
        // Drops the view's header row; later view rows move up one.
        doorData.deleteCellsShiftUp(viewIndex, 1, 1, 250);
        // Inserting at 257 keeps everything from the first per-sheet block onward at its fixed row
        // after the shift above.
        doorData.insertCellsShiftDown(257, 1, 1, 250);
        // Rows from 258 across 3072 rows (258 to 3329) cover every per-sheet block, 12 blocks of
        // 256; removing column viewIndex there shifts later views' columns left.
        doorData.deleteColumns(258, viewIndex, 3072, 1);

        for(int sheetId = 1; sheetId <= 256; ++sheetId) {
            SheetModel2 sheet;
            if ((sheet = this.context.getSheetById(sheetId)) != null) {
                // Row of this view's attribute copy for the sheet; for view 2, sheet 3 it is 3728
                // + 256 + 2 = 3986.
                int column = 3728 + 256 * (viewIndex - 1) + sheetId - 1;
                for(int slot = 0; slot < 4; ++slot) {
                    Integer cellInt;
                    // Values 14 to 17 of that row are read before the rows are deleted below; a
                    // stored -1 is skipped.
                    if ((cellInt = (Integer) doorData.getValue(column, (14 + slot))) != null && cellInt != -1) {
                        sheet.setIndex(cellInt);
                    }
                }
            }
        }

        // Removes the view's 256 attribute rows so each later view again starts at 3728 + 256 *
        // (number - 1).
        doorData.deleteCellsShiftUp(3728 + 256 * (viewIndex - 1), 1, 256, 250);
        this.context.refreshViews();
    }

    /**
     * Writes the current workbook state as view index, overwriting any data already on that row.
     * flag goes to column 2 and also decides whether hidden row and column flags are recorded;
     * applyView restores those flags only when it is true.
     */
    private void saveView(int index, String name, boolean flag) {
        DoorData doorData = this.context.getDoorData(600009);
        AppContext2 appContext2 = this.context.getAppContext();
        int activeIdx = ((SheetView) appContext2.getCurrentView()).getActiveSheet();
        // The style id and active index stored in columns 8 and 9 come from the view at the active
        // sheet index.
        int styleId = this.context.resolveStyleId(0, ((CellEditor2) this.context).getViewAt((activeIdx)).getStyleId());
        doorData.putInt(index, 8, styleId);
        doorData.putInt(index, 9, activeIdx);
        doorData.putObject(index, 1, name);
        doorData.putBoolean(index, 2, flag);
        doorData.putObject(index, 3, appContext2.getSelectionState().getSelectedIndexes());
        // The highest sheet id found across all items bounds the per-sheet loop, and the same
        // number goes to column 4 so applyView walks the same range.
        int maxAttrIdx = -1;

        int attrIndex;
        for(attrIndex = 0; attrIndex < this.context.getItemCount(); ++attrIndex) {
            int pageId;
            if (maxAttrIdx < (pageId = this.context.getActiveSheetIdFor(attrIndex))) {
                maxAttrIdx = pageId;
            }
        }

        // sheet attributes of a view start at slot 3728, 256 slots per view
        attrIndex = 3728 + 256 * (index - 1) - 1;

        // Ids with no sheet are skipped, leaving their rows empty for this view.
        for(int sheetId = 1; sheetId <= maxAttrIdx; ++sheetId) {
            SheetModel2 sheet;
            if ((sheet = this.context.getSheetById(sheetId)) != null) {
                // A clone of the sheet's attribute table for the active index is flattened; value
                // 0 of the row gets the length and values 1 onward the items, which applyView
                // reads back the same way.
                Object[] props = ((AttributeTable)((AttributeTable)sheet.getAttributeTable(activeIdx)).clone()).toArray();
                doorData.putInt(attrIndex + sheetId, 0, props.length);

                int rowCount;
                for(rowCount = 0; rowCount < props.length; ++rowCount) {
                    doorData.putObject(attrIndex + sheetId, rowCount + 1, props[rowCount]);
                }

                // Each per-sheet block uses row base + sheetId and column index; for sheet 1 of
                // view 2 the grid flag goes to row 258, column 2.
                doorData.putBoolean(257 + sheetId, index, sheet.isGridShown());
                doorData.putBoolean(1793 + sheetId, index, sheet.isLocked());
                // The sheet id written here is what applyView and adjustViewRanges check to know
                // this view holds data for the sheet.
                doorData.putInt(2305 + sheetId, index, sheetId);
                rowCount = sheet.getRowCount();
                int colCount = sheet.getColumnCount();

                boolean[] rowFlags;
                boolean[] colFlags;
                // A count of -1 is stored as 0, so the flag arrays are never given a negative
                // length.
                if (rowCount == -1) {
                    rowCount = 0;
                }

                if (colCount == -1) {
                    colCount = 0;
                }

                rowFlags = null;
                colFlags = null;
                int i;
                // Without flag the arrays stay null but the counts are still stored.
                if (flag) {
                    rowFlags = new boolean[rowCount];
                    colFlags = new boolean[colCount];

                    for(i = 0; i < rowCount; ++i) {
                        rowFlags[i] = sheet.isRowHidden(i);
                    }

                    for(i = 0; i < colCount; ++i) {
                        colFlags[i] = sheet.isColumnHidden(i);
                    }
                }

                doorData.putInt(769 + sheetId, index, rowCount);
                doorData.putInt(1281 + sheetId, index, colCount);
                doorData.putObject(513 + sheetId, index, rowFlags);
                doorData.putObject(1025 + sheetId, index, colFlags);
                RangeEditHandler onefilterHandler;
                // Operations slot 5 is cast to RangeEditHandler; when it or its range is missing,
                // nothing is written to the 1537 block.
                SheetGrid onefilterRange = (onefilterHandler = (RangeEditHandler) sheet.getOperations(5)) != null ? onefilterHandler.getRange() : null;
                if (onefilterRange != null) {
                    // Stored as a one-element array because applyView maps every entry and reads
                    // the first.
                    int[] onefilterIndices = new int[]{onefilterRange.lastIndexOfCell(sheet.getDoors())};
                    doorData.putObject(1537 + sheetId, index, onefilterIndices);
                }

                // Attribute 216 is read with sub-indices 1, 0 and 2, converted by
                // SheetUtils.toStoredValue, and written to the 2817, 3073 and 2561 blocks.
                i = 216;
                Object[] filterAttrs = new Object[]{SheetUtils.toStoredValue(this.context.getAttr(sheetId, i, 1)), SheetUtils.toStoredValue(this.context.getAttr(sheetId, i, 0)), SheetUtils.toStoredValue(this.context.getAttr(sheetId, i, 2))};
                doorData.putObject(2817 + sheetId, index, filterAttrs[0]);
                doorData.putObject(3073 + sheetId, index, filterAttrs[1]);
                doorData.putObject(2561 + sheetId, index, filterAttrs[2]);
            }
        }

        doorData.putInt(index, 4, maxAttrIdx);
        // Column 6 holds true for any nonzero mode; applyView maps it back to mode 2 or 0.
        doorData.putBoolean(index, 6, this.context.getAppContext().getViewState().getMode() != 0);
        doorData.putBoolean(index, 7, this.context.getAppContext().getViewState().isShowGrid());
        doorData.putInt(index, 5, this.context.getActiveId());
        this.context.refreshViews();
    }

    /**
     * Restores view index: mode and grid first, then the layout, active sheet and selection, then
     * each sheet's attributes, filters and hidden rows and columns, all gathered in one
     * CompoundEdit. Suspension is cleared for the work and put back in the finally block,
     * including on the early return.
     */
    private void applyView(int index) {
        DoorData doorData = this.context.getDoorData(600009);
        boolean mode = (Boolean) doorData.getValue(index, 6);
        AppContext2 appContext2;
        // Read-only workbooks keep their current mode and focus; appContext2 is still assigned by
        // this test for use below.
        if (!(appContext2 = this.context.getAppContext()).isReadOnly()) {
            appContext2.getViewState().setMode(appContext2, mode ? 2 : 0);
            appContext2.getSelectionState().setFocus(0);
        }

        boolean showGrid = (Boolean) doorData.getValue(index, 7);
        this.context.getActiveSheet().setGridVisible(showGrid);
        this.context.getAppContext().getViewState().setAutoCalc(appContext2, showGrid, 0);
        int activeSheetId = (Integer) doorData.getValue(index, 5);
        // -1 is written by resetViewReferences; together with a missing sheet it falls back to the
        // current active sheet.
        if (activeSheetId == -1 || this.context.getSheetById(activeSheetId) == null) {
            activeSheetId = this.context.getActiveId();
        }

        int activeIdx = this.context.getCurrentViewIndex();
        Object styleObj = doorData.getValue(index, 8);

        int rowCount;
        // A stored style id rebuilds the layout for the current view index and replaces the view;
        // any other value leaves the layout as it is.
        if (styleObj instanceof Integer) {
            rowCount = (Integer)styleObj;
            LayoutSettings layoutSettings = new LayoutSettings(this.context);
            layoutSettings.setSlot(rowCount);
            layoutSettings.load();
            layoutSettings.setCode(activeIdx);
            ((CellEditor2)this.context).replaceView(layoutSettings);
        }

        ((CellEditor2)this.context).getViewAt((activeIdx)).setActiveIndex(activeSheetId);
        // rowCount is reused here as the active sheet's position, sent to refreshCells and used to
        // pick the next tab below.
        rowCount = this.context.indexOfSheetById(activeSheetId);
        this.context.refreshCells(new int[]{rowCount});
        appContext2.getSelectionState().setIndices((int[])((int[])doorData.getValue(index, 3)));
        boolean wasSuspended = this.context.isSuspended();
        this.context.setSuspended(false);

        try {
            Vector cellRanges = new Vector();
            boolean showComments = (Boolean) doorData.getValue(index, 2);
            int maxSheetId = (Integer) doorData.getValue(index, 4);
            CompoundEdit compoundEdit = new CompoundEdit();
            // One less than the view's first attribute row, so adding sheetId gives that sheet's
            // row, as in saveView.
            int fieldOffset = 3728 + 256 * (index - 1) - 1;
            boolean filterRestored = false;

            for(int sheetId = 1; sheetId <= maxSheetId; ++sheetId) {
                SheetModel2 sheet;
                if ((sheet = this.context.getSheetById(sheetId)) != null) {
                    Object tabIdObj;
                    // On a protected workbook, meeting a sheet whose grid is shown ends the
                    // restore: the tab after the active one is selected, wrapping to 0 when the
                    // active tab is at maxSheetId - 1, and the method returns.
                    if (this.context.isProtected() && sheet.isGridShown()) {
                        int prevIdx = rowCount == maxSheetId - 1 ? 0 : rowCount + 1;
                        ((SheetView)appContext2.getCurrentView()).setSelectedIndexes(new int[]{prevIdx});
                        return;
                    }

                    // A matching stored sheet id shows this view has data for the sheet; ids
                    // cleared by resetViewReferences fail the test and the sheet is left as is.
                    if ((tabIdObj = doorData.getValue(2305 + sheetId, index)) != null && (Integer)tabIdObj == sheetId) {
                        // Recording the swap before setValues lets the compound edit undo the
                        // attribute change.
                        compoundEdit.add(new ObjectSwapUndo(sheet, activeIdx));

                        int propRow = fieldOffset + sheetId;
                        int propCount = (Integer)doorData.getValue(propRow, 0);
                        Object[] savedProps = new Object[propCount];

                        for(int k = 0; k < propCount; ++k) {
                            savedProps[k] = doorData.getValue(propRow, k + 1);
                        }

                        sheet.setValues(savedProps, activeIdx);
                        int maxRows = (Integer)doorData.getValue(769 + sheetId, index);
                        int maxCols = (Integer)doorData.getValue(1281 + sheetId, index);
                        sheet.setGridShown((Boolean)doorData.getValue(257 + sheetId, index));
                        sheet.setLocked((Boolean)doorData.getValue(1793 + sheetId, index));
                        // Filters and hidden flags are restored only for views saved with flag
                        // true, the only case in which saveView recorded the flag arrays.
                        if (showComments) {
                            Object filterIndices = doorData.getValue(1537 + sheetId, index);
                            if (activeSheetId == sheetId && filterIndices != null) {
                                // Set when the active sheet gets its filter back; it adds a bit to
                                // the flags written at the end.
                                filterRestored = true;
                            }

                            RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(5);
                            if (filterIndices != null) {
                                int[] indices = (int[]) filterIndices;
                                int[] mappedIndices = new int[indices.length];
                                int mappedSheetIdx = sheetId;

                                for(int k = 0; k < indices.length; ++k) {
                                    // Each saved index is passed through adjustIndex for this
                                    // sheet before use; only the first is used for the range.
                                    mappedIndices[k] = this.context.adjustIndex(mappedSheetIdx, indices[k]);
                                }

                                DoorData onefilterDoor = sheet.getDoors();
                                // Before replacing an existing range, an undo entry captures its
                                // filter state, a copy of the range and a mask; with no filter or
                                // no mask, the mask is all false, one entry per column between
                                // getFrozenRow and getFrozenColumn.
                                if (handler != null) {
                                    SheetGrid onefilterRange = handler.getRange();
                                    if (onefilterRange != null) {
                                        ConditionState filterState = onefilterRange.getFilter();
                                        if (filterState == null) {
                                            compoundEdit.add(new FormatUndoCommand(new ConditionState(), (SheetGrid)onefilterRange.clone(), sheet, (Vector)null, new boolean[onefilterRange.getFrozenColumn() - onefilterRange.getFrozenRow()], 2));
                                        } else {
                                            boolean[] mask;
                                            if (filterState.getMask() != null) {
                                                mask = (boolean[])((boolean[])filterState.getMask().clone());
                                            } else {
                                                mask = new boolean[onefilterRange.getFrozenColumn() - onefilterRange.getFrozenRow()];
                                            }

                                            compoundEdit.add(new FormatUndoCommand(filterState.copy(), (SheetGrid)onefilterRange.clone(), sheet, (Vector)null, mask, 2));
                                        }
                                    }
                                } else {
                                    handler = new RangeEditHandler(sheet);
                                }

                                AutoFilterRange range = new AutoFilterRange(sheet, new AutoFilterRange(sheet, mappedIndices[0]).offsetBy(onefilterDoor));
                                SheetGrid onefilterRangeTmp = handler.getRange();
                                // If the rebuilt range ends above the current one, or at a
                                // different column, it takes the current range's end row and end
                                // column.
                                if (onefilterRangeTmp != null && (range.getEndRow() < onefilterRangeTmp.getHiddenRows() || range.getEndCol() != onefilterRangeTmp.getHiddenColumns())) {
                                    range.setEndRow(onefilterRangeTmp.getHiddenRows());
                                    range.setEndCol(onefilterRangeTmp.getHiddenColumns());
                                }

                                handler.setRange(range);
                                this.context.setCellAttrs(mappedSheetIdx, 210, 9, mappedIndices);
                            } else if (handler != null) {
                                SheetGrid onefilterRange = handler.getRange();
                                if (onefilterRange != null) {
                                    ConditionState filterState = onefilterRange.getFilter();
                                    Vector filterRanges = new Vector();
                                    filterRanges.add(new CellRange(onefilterRange.getFrozenRow(), onefilterRange.getHiddenRows(), onefilterRange.getFrozenColumn(), onefilterRange.getHiddenColumns()));
                                    compoundEdit.add(new FormatUndoCommand(filterState == null ? filterState : filterState.copy(), sheet, filterRanges, 1));
                                }

                                handler.setRange((SheetGrid)null);
                            }

                            // The three saved values are read in the order 2561, 2817, 3073 for
                            // FilterUtils.applyFilterValues.
                            Object[] filterAttrData = new Object[]{SheetUtils.toStoredValue(doorData.getValue(2561 + sheetId, index)), SheetUtils.toStoredValue(doorData.getValue(2817 + sheetId, index)), SheetUtils.toStoredValue(doorData.getValue(3073 + sheetId, index))};
                            FilterUtils.applyFilterValues(this.context, sheet, filterAttrData);
                            boolean[] rowFlags = (boolean[])((boolean[])doorData.getValue(513 + sheetId, index));
                            boolean[] colFlags = (boolean[])((boolean[])doorData.getValue(1025 + sheetId, index));
                            boolean needAdjust = false;

                            // Rows and columns are visited only when the sheet is not wholly
                            // hidden.
                            if (!sheet.isAllHidden()) {
                                for(int i = 0; i < maxRows; ++i) {
                                    if (CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB()) != null && sheet.isRowHidden(i) != rowFlags[i]) {
                                        needAdjust = true;
                                        cellRanges.clear();
                                        // Each mismatch affects one full row, columns 0 to 16383;
                                        // column changes below use rows 0 to 1048575.
                                        CellRange[] ranges = new CellRange[]{new CellRange(i, 0, i, 16383)};
                                        this.context.applyToItem(sheet, ranges, rowFlags[i], compoundEdit);
                                    }
                                }

                                for(int i = 0; i < maxCols; ++i) {
                                    if (sheet.getColumnFormat(i) != null && sheet.isColumnHidden(i) != colFlags[i]) {
                                        needAdjust = true;
                                        cellRanges.clear();
                                        CellRange[] ranges = new CellRange[]{new CellRange(0, i, 1048575, i)};
                                        this.context.toggleItems(new SheetModel2[]{sheet}, ranges, colFlags[i], compoundEdit);
                                    }
                                }

                                // rows and columns beyond the saved extent are shown again
                                int rowTotal = sheet.getRowCount();
                                int colTotal = sheet.getColumnCount();

                                // From the saved count up to the sheet's current count, rows and
                                // columns are unhidden, so for 10 saved rows and 15 current, rows
                                // 10 to 14 are shown.
                                for(int i = maxRows; i < rowTotal; ++i) {
                                    if (CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB()) != null && sheet.isRowHidden(i)) {
                                        needAdjust = true;
                                        cellRanges.clear();
                                        CellRange[] ranges = new CellRange[]{new CellRange(i, 0, i, 16383)};
                                        this.context.applyToItem(sheet, ranges, false, compoundEdit);
                                    }
                                }

                                for(int i = maxCols; i < colTotal; ++i) {
                                    if (sheet.getColumnFormat(i) != null && sheet.isColumnHidden(i)) {
                                        needAdjust = true;
                                        cellRanges.clear();
                                        CellRange[] ranges = new CellRange[]{new CellRange(0, i, 1048575, i)};
                                        this.context.toggleItems(new SheetModel2[]{sheet}, ranges, false, compoundEdit);
                                    }
                                }

                                // Any visibility change also clears the comment model's current
                                // item and adds that model's undo to the edit.
                                if (needAdjust) {
                                    ((SheetShapeModel) sheet.getDrawing()).getCommentModel().setCurrent(null);
                                    compoundEdit.add(((SheetShapeModel) sheet.getDrawing()).getCommentModel().getUndo());
                                }
                            }
                        }
                    }
                }
            }

            // The edit is closed and applied under the view's title as one undoable step, before
            // the display is refreshed.
            compoundEdit.end();
            SheetFormulaUtil.applyToSheet(compoundEdit, this.context, "自定义视图");
            SheetView view = (SheetView)appContext2.getCurrentView();
            view.focusCell(activeSheetId);
            Vector selectedDoors = view.getSelectedDoors();
            view.setSelectionRanges(selectedDoors);
            // Recalculation covers the first selected range of the refreshed view, so
            // selectedDoors must not be empty.
            CellRange[] recalcRanges = new CellRange[]{(CellRange)selectedDoors.get(0)};
            RecalcController.applyToRects(this.context.getActiveSheet(), recalcRanges);
            // Zoom comes from the active sheet for the current view index.
            int zoom = this.context.getSheetById(activeSheetId).getZoomFactor(activeIdx);
            view.applyZoom2(zoom);
            view.refreshLayout(true, 1, 1);
            view.revalidate();
            long fin = 4328521728L;
            // The restored filter adds one bit to the base flags given to setFlags.
            if (filterRestored) {
                fin |= 137438953472L;
            }

            this.context.getSheetById(activeSheetId).setFlags(fin);
        } finally {
            this.context.setSuspended(wasSuspended);
        }
    }

    /**
     * Removes every saved view's data for one sheet: matching active ids become -1, the attribute
     * row is emptied and each per-sheet block entry is set to null.
     */
    public static void resetViewReferences(SpreadsheetView context, int targetSheetId) {
        DoorData doorData = context.getDoorData(600009);
        int viewCount = countViews(context);

        for(int viewIndex = 1; viewIndex <= viewCount; ++viewIndex) {
            // applyView treats -1 as missing and falls back to the current active sheet.
            if (((Integer)doorData.getValue(viewIndex, 5)).intValue() == targetSheetId) {
                doorData.putInt(viewIndex, 5, -1);
            }

            int savedViewIndex;
            // Values 0 to 249 of the sheet's attribute row are nulled; this is the same row
            // saveView fills from value 0.
            for(savedViewIndex = 0; savedViewIndex < 250; ++savedViewIndex) {
                doorData.putObject(3728 + 256 * (viewIndex - 1) + targetSheetId - 1, savedViewIndex, null);
            }

            doorData.putObject(257 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(513 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(769 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(1025 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(1281 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(1537 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(1793 + targetSheetId, viewIndex, (Object)null);
            // Nulling the stored id makes applyView and adjustViewRanges skip the sheet for every
            // view.
            doorData.putObject(2305 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(2561 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(2817 + targetSheetId, viewIndex, (Object)null);
            doorData.putObject(3073 + targetSheetId, viewIndex, (Object)null);
        }

        context.refreshViews();
    }

    /**
     * Adjusts the stored hidden flags of one sheet after rows (isRow) or columns are inserted or
     * removed; pageIndex is the first position and rowIndex the count. Only views saved with flag
     * true are changed, and the stored count is set to the new array length.
     */
    public static void adjustViewRanges(SpreadsheetView context, int targetSheetId, int pageIndex, int rowIndex, boolean isRow, boolean isInsert) {
        DoorData doorData = context.getDoorData(600009);

        int viewCount = 0;
        // Stops one past the last view; with two views rows 1 and 2 have names and row 3 does not,
        // so viewCount ends at 3 and the loop runs for views 1 and 2.
        do {
            ++viewCount;
        } while (doorData.getValue(viewCount, 1) != null);

        // A result of 1 means row 1 is empty, so there are no views.
        if (viewCount <= 1) {
            return;
        }

        for(int viewIndex = 1; viewIndex < viewCount; ++viewIndex) {
            if ((Boolean)doorData.getValue(viewIndex, 2)) {
                int maxSheetId = (Integer)doorData.getValue(viewIndex, 4);
                boolean usesSheet = false;

                int sheetId;
                // The view is touched only if one of its stored sheet ids equals targetSheetId.
                for(sheetId = 1; sheetId <= maxSheetId; ++sheetId) {
                    Object tabIdObj;
                    if ((tabIdObj = doorData.getValue(2305 + sheetId, viewIndex)) != null && (Integer)tabIdObj == targetSheetId) {
                        usesSheet = true;
                        break;
                    }
                }

                if (usesSheet) {
                    boolean[] boolArray;
                    if (isRow) {
                        boolArray = (boolean[])((boolean[])doorData.getValue(513 + targetSheetId, viewIndex));
                        if (isInsert) {
                            boolArray = insertFlagRange(pageIndex, rowIndex, boolArray);
                        } else {
                            boolArray = removeFlagRange(pageIndex, rowIndex, boolArray);
                        }

                        // sheetId is reused to hold the new array length.
                        sheetId = boolArray.length;
                        doorData.putObject(513 + targetSheetId, viewIndex, boolArray);
                        doorData.putInt(769 + targetSheetId, viewIndex, sheetId);
                    } else {
                        boolArray = (boolean[])((boolean[])doorData.getValue(1025 + targetSheetId, viewIndex));
                        if (isInsert) {
                            boolArray = insertFlagRange(pageIndex, rowIndex, boolArray);
                        } else {
                            boolArray = removeFlagRange(pageIndex, rowIndex, boolArray);
                        }

                        sheetId = boolArray.length;
                        doorData.putObject(1025 + targetSheetId, viewIndex, boolArray);
                        doorData.putInt(1281 + targetSheetId, viewIndex, sheetId);
                    }
                }
            }
        }

    }

    /**
     * Inserts rowIndex copies of the flag at position pageIndex. [F,T,F] with pageIndex 1 and
     * rowIndex 2 becomes [F,T,T,T,F]. A position at or past the end returns an unchanged copy.
     */
    private static boolean[] insertFlagRange(int pageIndex, int rowIndex, boolean[] boolArray) {
        int arrLen = boolArray.length;
        if (pageIndex >= arrLen) {
            boolean[] newArray = new boolean[arrLen];
            System.arraycopy(boolArray, 0, newArray, 0, arrLen);
            return newArray;
        } else {
            int newArrLen = arrLen + rowIndex;
            boolean[] newArray = new boolean[newArrLen];
            System.arraycopy(boolArray, 0, newArray, 0, pageIndex);
            // inserted entries take the flag found at the insertion point
            boolean lastVal = boolArray[pageIndex];

            int i;
            for(i = pageIndex; i < pageIndex + rowIndex; ++i) {
                newArray[i] = lastVal;
            }

            // Copies the original tail, from pageIndex, to just after the inserted entries.
            System.arraycopy(boolArray, pageIndex, newArray, pageIndex + rowIndex, newArrLen - pageIndex - rowIndex);
            return newArray;
        }
    }

    /**
     * Removes rowIndex flags starting at pageIndex, always returning a new array. [F,T,F,T] with 1
     * and 2 becomes [F,T]; a position at or past the end returns an unchanged copy.
     */
    private static boolean[] removeFlagRange(int pageIndex, int rowIndex, boolean[] boolArray) {
        int arrLen = boolArray.length;
        if (pageIndex >= arrLen) {
            boolean[] newArray = new boolean[arrLen];
            System.arraycopy(boolArray, 0, newArray, 0, arrLen);
            return newArray;
        } else {
            boolean[] newArray;
            int newArrLen;
            // When the range reaches the end, the array is simply cut to pageIndex entries, so
            // [F,T,F,T] with 2 and 5 gives [F,T].
            if (arrLen > pageIndex + rowIndex) {
                newArrLen = arrLen - rowIndex;
                newArray = new boolean[newArrLen];
                System.arraycopy(boolArray, 0, newArray, 0, pageIndex);
                System.arraycopy(boolArray, pageIndex + rowIndex, newArray, pageIndex, newArrLen - pageIndex);
            } else {
                newArray = new boolean[pageIndex];
                System.arraycopy(boolArray, 0, newArray, 0, pageIndex);
            }

            return newArray;
        }
    }

    /**
     * Programmatic save with no prompts: overwrites the view with the same name or appends a new
     * one, under the same 255-view limit as addView.
     */
    @Override
    public void addNamedView(String viewName, boolean refreshFlag) {
        // Reloading first keeps list positions in step with table rows that other calls may have
        // changed.
        this.reloadList();
        int viewListsize = this.listModel.getSize();
        if (viewListsize != 0 && viewListsize < 255) {
            for(int viewIdx = 0; viewIdx <= viewListsize - 1; ++viewIdx) {
                if (((String)this.listModel.get(viewIdx)).equals(viewName)) {
                    this.saveView(viewIdx + 1, viewName, refreshFlag);
                    return;
                }
            }
        }

        if (viewListsize < 255) {
            this.saveView(viewListsize + 1, viewName, refreshFlag);
        }

    }

    /**
     * Selects and applies the first view whose name matches exactly; an unknown name does nothing.
     */
    @Override
    public void selectView(String viewName) {
        this.reloadList();
        boolean match = false;
        int viewIdx = 0;
        int size = this.listModel.getSize();

        // viewIdx stops at the match position, which is reused as list index and, plus one, as
        // table row.
        for(int pos = 0; pos < size; ++pos) {
            if (viewName.equals(this.listModel.get(pos))) {
                match = true;
                break;
            }

            ++viewIdx;
        }

        if (match) {
            this.viewList.setSelectedIndex(viewIdx);
            this.applyView(viewIdx + 1);
        }

    }

    /**
     * Deletes the first view with this exact name through deleteView, without a confirmation
     * prompt.
     */
    @Override
    public void deleteNamedView(String viewName) {
        this.reloadList();
        boolean match = false;
        int viewIdx = 0;
        int size = this.listModel.getSize();

        for(int pos = 0; pos < size; ++pos) {
            if (viewName.equals(this.listModel.get(pos))) {
                match = true;
                break;
            }

            ++viewIdx;
        }

        if (match) {
            this.viewList.setSelectedIndex(viewIdx);
            // The flag is reset right after the call, so only this delete skips the prompt.
            this.skipConfirm = true;
            this.deleteView();
            this.skipConfirm = false;
        }

    }

    /**
     * The names are taken once up front; each delete reloads the list, so later names are found at
     * their shifted positions.
     */
    @Override
    public void deleteAllViews() {
        String[] viewNames;
        if ((viewNames = this.getViewNames()).length > 0) {
            for(int nameIdx = 0; nameIdx < viewNames.length; ++nameIdx) {
                this.deleteNamedView(viewNames[nameIdx]);
            }

        }
    }

    /**
     * Reads the table directly, not the list model, so it works without reloadList.
     */
    @Override
    public int getViewCount() {
        return countViews(this.context);
    }

    /**
     * Counts consecutive named rows from row 1; the first empty name ends the count.
     */
    private static int countViews(SpreadsheetView context) {
        int viewCount = 0;
        int viewIdx = 1;
        DoorData doorData = context.getDoorData(600009);

        for(Object value = doorData.getValue(viewIdx, 1); value != null; value = doorData.getValue(viewIdx, 1)) {
            ++viewCount;
            ++viewIdx;
        }

        return viewCount;
    }

    /**
     * The array is sized by countViews and filled from the same consecutive rows, so both stop at
     * the same empty name.
     */
    @Override
    public String[] getViewNames() {
        String[] viewNames = new String[this.getViewCount()];
        int viewIdx = 1;
        DoorData doorData = this.context.getDoorData(600009);

        for(Object viewName = doorData.getValue(viewIdx, 1); viewName != null; viewName = doorData.getValue(viewIdx, 1)) {
            viewNames[viewIdx - 1] = (String)viewName;
            ++viewIdx;
        }

        return viewNames;
    }

    /**
     * Returns the column 2 flag of the first view with this exact name, or false if there is none.
     */
    @Override
    public boolean isViewShown(String viewName) {
        DoorData doorData = this.context.getDoorData(600009);
        this.reloadList();
        boolean match = false;
        boolean shown = false;
        int viewIdx = 0;

        for(int managerSize = this.listModel.getSize(); viewIdx < managerSize; ++viewIdx) {
            if (viewName.equals(this.listModel.get(viewIdx))) {
                match = true;
                break;
            }
        }

        if (match) {
            // The stored flag is unboxed directly, so it relies on saveView having written column
            // 2 for every listed view.
            shown = (Boolean)doorData.getValue(viewIdx + 1, 2);
        }

        return shown;
    }
}
