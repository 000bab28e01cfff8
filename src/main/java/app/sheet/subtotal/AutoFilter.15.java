package app.sheet.subtotal;

import app.task.CellRangeUndo;
import app.value.CellValue;
import app.numfmt.ArgSeparator;
import app.range.model.AutoFilterRange;
import app.range.model.FormatUndoCommand;
import app.chart.interaction.SheetShapeModel;
import app.filter.view.RangeLayout;
import app.sheet.calc.RecalcController;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.NumberToken;
import app.sheet.formula.util.FormulaFactory;
import formula.eval.PasteHelper;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.SheetReference;
import app.names.DefinedName;
import app.sheet.border2.ListTableView;
import app.sheet.border2.ShapeAnchorAction;
import app.pivot.SheetInteractions;
import app.tablestyle.StyleManager;
import app.sheet.view.SheetView;
import app.format2.CellStyle2;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CheckBoxUtility;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;
import java.util.Vector;

/**
 * AutoFilter - 自定义列表
 *
 * 管理功能：
 * - 标题行识别与创建
 * - 总计行管理
 * - 单元格样式缓存
 */
public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;

    private CellRange selection;

    // 是否标题行
    boolean anchorLeft = true;

    // 是否总计行
    boolean anchorTop = false;

    boolean anchorBottom = false;

    boolean autoFit = true;

    TableStyleManager cache;

    // 标题行名称
    private String[] cellNames;

    TableStyle editor = null;

    // 列样式索引
    private int[] colStyles;

    // cached indexes
    private int[] cachedIndexes;

    // cached total row cells
    private CellData[] filterItems;

    private int[] borderIds;

    private int[] borderRefs;

    private String[] labels;

    private String[] notes;

    // 是否自动插入汇总公式
    boolean autoSelect = true;

    private RangeLayout styleCache;

    public CheckBoxUtility attributeHolder;

    boolean autoFit2 = true;

    private int insertListRow(SpreadsheetView etview, boolean isUndo,
                              CompoundEdit undoEdit) {
        try {
            int startRow = selection.getStartRow();
            int startCol = selection.getStartColumn();
            int endCol = selection.getEndColumn();
            int endRow = selection.getEndRow();

            sheet.expandRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, undoEdit);
            int result = 0;
            // 判定下方区域是否存在阻挡
            if (!isRegionBlocked(endRow + 1, startCol, endRow + 1, startCol - 1)
                    && !SheetInteractions.viewHitTest(sheet, endRow + 1, startCol, endRow + 1, endCol)) {
                // On undo, only a single-row range is extended here. When `isUndo` is false the
                // cells are shifted as well.
                if (!isUndo || startRow == endRow) {
                    if (!isUndo) {
                        CellRange listRange = new CellRange(startRow, startCol, startRow,
                                endCol > sheet.getLastColumn() ? endCol : sheet.getLastColumn());
                        (new CellRange[1])[0] = listRange;
                        SheetModel2[] sheets = {sheet};
                        CellRange movedRange = (CellRange) selection.clone();
                        etview.notifyChange(sheets, new CellRange[]{movedRange}, "INSERT_LIST_COMMENT", 107, true, undoEdit);
                        movedRange.setEndRow(movedRange.getEndRow() + 1);
                        movedRange.setStartRow(movedRange.getStartRow() + 1);
                        if (undoEdit != null) {
                            undoEdit.addEdit(new CellRangeUndo(sheet, startRow, startCol, endRow + 1, endCol));
                        }
                        int lastRow = sheet.getUsedRowCount() - 1;
                        if (lastRow > endRow) {
                            lastRow = endRow;
                        }
                        // Row index 1048575 is the last row of a 1,048,576-row sheet. Stopping one
                        // row short keeps the `row + 1` target below inside the grid.
                        if (lastRow == 1048575) {
                            lastRow--;
                        }
                        // 自下而上逐格下移一行
                        for (int row = lastRow; row >= startRow; row--) {
                            for (int col = endCol; col >= startCol; col--) {
                                CellData cell = sheet.getCellData(row, col);
                                Object value = null;
                                if (cell != null) {
                                    cell = (CellData) cell.clone();
                                    value = cell.getValue();
                                }
                                // A type-1 storage value points into the sheet's shared cell
                                // areas, and its formula is relative to that area's first cell. It
                                // is rebuilt for this cell's offset, with the cached result
                                // carried over, so the moved copy keeps the same references.
                                if (value != null && value instanceof SheetStorage && ((SheetStorage) value).getType() == 1) {
                                    CellArea area = sheet.getCellAreas()[((SheetStorage) value).getAreaIndex()];
                                    Object cachedResult = ((SheetStorage) value).getResult();
                                    SheetStorage formula = FormulaFactory.createForOffset(area.getFormula(),
                                            col - area.getFirstColumn(), row - area.getFirstRow(), sheet, row, col, true);
                                    formula.setResult(cachedResult);
                                    cell = cell.withValue(formula);
                                }
                                // Objects already anchored in the target cell are removed first,
                                // so the incoming cell does not land on top of them.
                                CellEditor2.removeObjectsInArea(sheet, row + 1, col, row + 1, col, undoEdit);
                                sheet.setCellData(row + 1, col, cell);
                                // Clearing the source after the copy leaves the top row of the
                                // range empty once the loop finishes. That empty row is the newly
                                // inserted list row.
                                sheet.setCellData(row, col, null);
                                sheet.setCellStyle(row, col, cell != null ? cell.getStyleIndex() : -1);
                                if (cell != null) {
                                    // Attribute 32716 holds the id of an object anchored to the
                                    // cell. The object's anchor is moved down one row along with
                                    // the cell, and the old anchor is recorded for undo first.
                                    int objectId = cell.getAttribute(32716);
                                    if (SheetUtils.isValidObjectId(objectId)) {
                                        ISolidObject object = sheet.getSolidObject(objectId);
                                        if (object != null) {
                                            if (undoEdit != null) {
                                                undoEdit.addEdit(new ShapeAnchorAction(object));
                                            }
                                            object.setCommentRow(row + 1);
                                            object.setCommentColumn(col);
                                            object.justSave(sheet.getBook().getDocument(), sheet.getSheetId(), 49, objectId, false, 0);
                                        }
                                    }
                                }
                            }
                        }
                        // This is the second half of the `INSERT_LIST_COMMENT` notification. The
                        // first call passes `true` before the move and this call passes `false`
                        // after it.
                        etview.notifyChange(sheets, new CellRange[]{movedRange}, "INSERT_LIST_COMMENT", 107, false, undoEdit);
                        etview.notifyRangeChange(sheets, new CellRange[]{movedRange}, sheets,
                                new CellRange[]{(CellRange) selection.clone()}, "InsertList", 46, false, undoEdit);
                        result = 0;
                    }
                    // The range grows by one row unless it already ends on the sheet's last row,
                    // 1048575.
                    selection.setEndRow(endRow < 1048575 ? endRow + 1 : endRow);
                }
            } else if (!isUndo) {
                CellRange cellRange = new CellRange(startRow, startCol, startRow, endCol);
                etview.applyChangeObjects(new SheetModel2[]{sheet}, new CellRange[]{cellRange}, 6, true, -1, undoEdit);

                selection.setEndRow(endRow + 1);
                result = 1;
            } else if (startRow == endRow) {
                // 标记对象位置
                CellRange ts = new CellRange(startRow + 1, startCol, startRow + 1, endCol);
                etview.applyChangeObject(sheet, ts, 6, true, undoEdit);

                selection.setEndRow(endRow + 1);
            }

            Vector allRanges = new Vector<>();
            allRanges.add(selection);
            etview.refreshRanges(allRanges, true);

            return result;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchecked, so callers need no `throws`
            // clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Names are compared case-insensitively, after turning rich-text elements into trimmed text. A
     * name of any other type is compared as the empty string.
     */
    private boolean isUniqueName(Vector vector, Object name) {
        String nameStr = "";
        if (name instanceof String) {
            nameStr = (String) name;
        } else if (name instanceof RowSpanElement) {
            nameStr = SheetUtils.getTrimmedText((RowSpanElement) name);
        }

        int count = vector.size();

        for (int i = 0; i < count; i++) {
            Object name2 = vector.get(i);
            if (name2 instanceof RowSpanElement) {
                name2 = SheetUtils.getTrimmedText((RowSpanElement) name2);
            }

            if (nameStr.equalsIgnoreCase((String) name2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * This uses the same matching rules as `isUniqueName`, but returns the first match position,
     * or -1 when there is none.
     */
    private int indexOfName(Vector vector, Object name) {
        String nameStr = "";
        if (name instanceof String) {
            nameStr = (String) name;
        } else if (name instanceof RowSpanElement) {
            nameStr = SheetUtils.getTrimmedText((RowSpanElement) name);
        }

        int count = vector.size();

        for (int i = 0; i < count; i++) {
            Object name2 = vector.get(i);
            if (name2 instanceof RowSpanElement) {
                name2 = SheetUtils.getTrimmedText((RowSpanElement) name2);
            }

            if (nameStr.equalsIgnoreCase((String) name2)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 重命名
     */
    public boolean renameList(String newName) {
        // Names longer than 255 characters are cut to 255 before any check is made.
        if (newName.length() > 255) {
            newName = newName.substring(0, 255);
        }

        // Renaming to the current name counts as a success and adds nothing to undo.
        if (ArgSeparator.isSameName(getSource(), newName)) {
            return true;
        }

        try {
            // The new name must parse as a sheet reference; otherwise the rename is refused with a
            // message.
            new SheetReference(newName);
        } catch (Exception e) {
            MessageBox.showMessage("w11881");
            return false;
        }

        if (nameExists(sheet.getWorkbook(), newName)) {
            MessageBox.showMessage("w10118");
            return false;
        } else if (cache.containsName(sheet.getWorkbook(), newName)) {
            MessageBox.showMessage("w11420");
            return false;
        } else {
            String oldName = getSource();
            CompoundEdit undoEdit = new CompoundEdit();
            // The old name is recorded before the cache, the source name and formula references
            // are changed. The whole rename is then one undo step.
            undoEdit.addEdit(new SettingSwapAction(this, getSource(), 3));
            cache.renameEntry(oldName, newName, getRangeIndex());
            setSourceName(newName);
            PasteHelper.replaceNameInFormulas(this, oldName, undoEdit);
            undoEdit.end();
            SheetFormulaUtil.applyToSheet(undoEdit, this.sheet.getWorkbook(), "重命名表");
            this.sheet.getWorkbook().refreshNames();
            return true;
        }
    }

    private boolean nameExists(SpreadsheetView tbook, String name) {
        // The name counts as taken when it resolves as a reference in the workbook.
        if (CellReferenceParser.parseAtRange(name, tbook, 0, 0) == null
                && (SheetFormulaUtil.isEnabled() || CellReferenceParser.parseAtRange(name, tbook, 0, 0) == null)) {
            return false;
        }

        return true;
    }

    /**
     * 处理标题选择
     */
    public void applyTitleSelection(CellRange r, CompoundEdit edit) {
        if (anchorLeft
                && r.intersects(selection.getTopRow(),
                selection.getLeftColumn(),
                selection.getTopRow(),
                selection.getRightColumn())) {
            updateColumnNames(edit, r.getStartColumn(), r.getEndColumn(), 3);
            return;
        }
    }

    /**
     * For example, `appendNumber("列", 5)` returns "列5".
     */
    private String appendNumber(String prefix, long value) {
        return prefix.concat(Long.toString(value));
    }

    /**
     * 切换标题行
     */
    public Object toggleTitleRow(boolean newValue, boolean z) {
        // There is no change when the requested state already holds; the current state is
        // returned.
        if (anchorLeft == newValue) {
            return newValue;
        } else {
            int columnWidth = selection.getColumnCount();
            // A non-null result means the memory check refused the operation, so the title row
            // stays as it was.
            if (SheetUtils.checkMemoryForSize(sheet.getWorkbook().getSheetCount(), 1, columnWidth, z) != null) {
                return anchorLeft;
            } else {
                Vector oldSelections = sheet.getSelections();
                int activeRow = sheet.getFirstRowIndex();
                int activeColumn = sheet.getFirstColumnIndex();
                CompoundEdit undoEdit = new CompoundEdit();
                applyTitleRow(newValue, undoEdit);
                sheet.fireRangeChanged(this.selection.getTopRow(), this.selection.getLeftColumn(),
                        this.selection.getBottomRow(), this.selection.getRightColumn(), 17592186044416L);
                if (!undoEdit.isEmpty()) {
                    undoEdit.end();
                    SheetFormulaUtil.applyToSheet(undoEdit, sheet.getWorkbook(), "切换标题行");
                    // When applying the title row changed the sheet selection, the old and new
                    // selections and the active cell are stored on the last undo edit. Undo can
                    // then restore where the user was.
                    if (oldSelections != sheet.getSelections()) {
                        CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil
                                .getUndoManager(sheet.getWorkbook().getMainControl()).getLastEdit();
                        if (lastEdit != null) {
                            ((ListTableView) lastEdit).setSelections(oldSelections, sheet.getSelections());
                            ((ListTableView) lastEdit).setActiveCell(activeRow, activeColumn);
                        }
                    }

                    cache.refresh();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 应用标题行
     */
    public void applyTitleRow(boolean show, CompoundEdit undoEdit) {
        int startRow = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int endCol = selection.getEndColumn();
        int endRow = selection.getEndRow();
        if (show) {
            CellRange[] oldRanges = {selection};
            boolean needInsert;
            // On row 0 there is no row above, so a row always has to be inserted. Above row 0, a
            // row is inserted only when the row above holds data, overlaps another object, or
            // conflicts.
            if (startRow > 0) {
                needInsert = findFirstOccupiedRow(startRow - 1, startCol, startRow - 1, endCol) != -1
                        || hasOverlap(startRow - 1, startCol, startRow - 1, endCol, true)
                        || sheet.getWorkbook().findConflict(sheet,
                        new CellRange(startRow - 1, startCol, startRow - 1, endCol), "SETLISTTITLE", 46) != null;
            } else {
                needInsert = true;
            }

            if (needInsert) {
                if (!insertRange(2, startRow, startCol, startRow, endCol, undoEdit)) {
                    return;
                }
                // After the insert the old first row moves down, so the range start moves up one
                // row to take in the new title row.
                selection.setStartRow(selection.getStartRow() - 1);
                refreshRange(sheet.getWorkbook(), getFormulaText());
            } else {
                if (undoEdit != null) {
                    undoEdit.addEdit(new SettingSwapAction(this, selection, 0));
                }
                selection.setStartRow(startRow - 1);
                refreshRange(sheet.getWorkbook(), getFormulaText());
            }
            int titleRow = selection.getStartRow();
            // Only as many saved names are written as both the saved array and the current width
            // allow. For example, with 5 saved names and 3 columns, 3 names are written.
            int len = Math.min(cellNames != null ? cellNames.length : 0, selection.getColumnCount());
            if (undoEdit != null) {
                undoEdit.addEdit(new CellRangeUndo(sheet, titleRow, startCol, titleRow, startCol + len - 1));
            }
            for (int i = 0; i < len; ++i) {
                sheet.setCellValue(titleRow, startCol + i, this.cellNames[i]);
                if (this.borderIds != null && this.borderIds[2] > 0) {
                    // Saved title style: index 2 of `borderIds`, used only when it is positive.
                    sheet.setCellStyle(titleRow, startCol + i, this.borderIds[2]);
                }

                if (this.colStyles != null && this.colStyles.length <= this.selection.getEndColumn() - startCol + 1
                        && this.colStyles[i] > 0) {
                    sheet.setCellStyle(titleRow, startCol + i, this.colStyles[i]);
                }
            }
            sheet.updateRowHeights(titleRow, titleRow);
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.anchorLeft, 1));
                undoEdit.addEdit(new SettingSwapAction(this, this.isStyleApplied(), 5));
            }
            this.anchorLeft = show;
            if (!this.autoFit2) {
                this.autoFit2 = !this.autoFit2;
            }
            RecalcController.applyRect(sheet.getWorkbook(), sheet, startRow, startCol, startRow, endCol);
            this.updateStyle(undoEdit, false);
            this.applyFilter();

            CellRange[] newRanges = {this.selection};
            SheetModel2[] sheets = {sheet};
            sheet.getWorkbook().notifyRangeChange(sheets, newRanges,
                    sheets, oldRanges, "SETTITLE",
                    46,
                    false, undoEdit);
            if (this.colStyles != null) {
                // Saved column styles are reset to -1 once they have been put back on the title
                // row.
                this.colStyles = this.fillInts(this.colStyles, -1);
            }
        } else {
            CellRange[] oldRanges = {selection};
            if (undoEdit != null && attributeHolder != null) {
                undoEdit.addEdit(new FormatUndoCommand(this,
                        (AutoFilterRange) ((AutoFilterRange) attributeHolder).clone(), sheet, 0));
            }

            clearFilter();
            applyBorders(startRow, startCol, endRow, endCol, undoEdit, null);
            int columnWidth = selection.getColumnCount();
            // The name and style caches are resized to the current width so that a later restore
            // can put each title back in its column.
            if (cellNames == null || cellNames.length != columnWidth) {
                cellNames = new String[columnWidth];
            }
            if (colStyles == null || colStyles.length != columnWidth) {
                colStyles = new int[columnWidth];
                colStyles = fillInts(colStyles, -1);
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new CellRangeUndo(sheet, startRow, startCol, startRow, endCol));
            }

            CellEditor2.removeObjectsInArea(sheet,
                    startRow,
                    startCol,
                    startRow,
                    endCol,
                    undoEdit);
            for (int i = startCol; i <= endCol; ++i) {
                // Each title's text and style are saved before its cell is cleared. Turning the
                // title row back on restores them.
                String text = this.readDisplayText(startRow, i);
                this.colStyles[i - startCol] = sheet.getCellStyle(startRow, i);
                if (text != null) {
                    this.cellNames[i - startCol] = text;
                }
                sheet.setCellData(startRow, i, null);
            }
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            // The range now starts below the removed title row.
            this.selection.setStartRow(startRow + 1);
            this.refreshRange(sheet.getWorkbook(), this.getFormulaText());
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.anchorLeft, 1));
            }
            this.anchorLeft = show;
            RecalcController.applyRect(sheet.getWorkbook(), sheet, startRow, startCol, startRow, endCol);
            this.updateStyle(undoEdit, false);
            Vector<CellRange> selections = sheet.getSelections();
            // If the single selection starts on the removed title row, it is pushed down one row.
            // The selection is kept at least one row tall.
            if (selections.size() == 1 && startRow == sheet.getFirstRowIndex()) {
                CellRange range = selections.get(0);
                if (range.getStartRow() == startRow) {
                    CellRange moved = (CellRange) range.clone();
                    moved.setStartRow(startRow + 1);
                    if (moved.getEndRow() <= startRow) {
                        moved.setEndRow(startRow + 1);
                    }
                    Vector<CellRange> newSelections = new Vector<>();
                    newSelections.add(moved);
                    sheet.setSelections(newSelections, startRow + 1, sheet.getFirstColumnIndex(), true);
                }
            }
            CellRange[] newRanges = {this.selection};
            SheetModel2[] sheets = {sheet};
            sheet.getWorkbook().notifyRangeChange(sheets, newRanges, sheets, oldRanges, "REMOVETITLE",
                    46, false, undoEdit);
        }
        sheet.fireChanged(2L);
    }

    /**
     * 是否标题行
     */
    public boolean isTitleRow() {
        return anchorLeft;
    }

    /**
     * 获取标题文本
     */
    public String getTitleText(int colIndex) {
        // `colIndex` is 1-based. For example, with the range starting at column 3, `colIndex` 2
        // maps to sheet column 4.
        if (colIndex > 0 && colIndex <= selection.getColumnCount()) {
            int columnIndex = selection.getStartColumn() + colIndex - 1;

            if (anchorLeft) {
                Object titleText = sheet.getCellValue(selection.getStartRow(), columnIndex);
                if (titleText instanceof String) {
                    return (String) titleText;
                }

                if (titleText != null) {
                    if (titleText instanceof RowSpanElement) {
                        titleText = SheetUtils.getTrimmedText((RowSpanElement) titleText);
                    }

                    return titleText.toString();
                }
            } else {
                if (cellNames != null && colIndex <= cellNames.length) {
                    return cellNames[colIndex - 1];
                }
            }

            // When no title is found, the fallback name uses the absolute sheet column index, not
            // the 1-based `colIndex`.
            return appendNumber("列", columnIndex);
        }

        return null;
    }

    /**
     * 切换汇总行
     */
    public Object toggleSubtotal(boolean newValue, boolean isUndo) {
        CompoundEdit undoEdit = new CompoundEdit();
        int endRow = selection.getEndRow();
        int startCol = selection.getStartColumn();
        int endCol = selection.getEndColumn();
        int startRow = selection.getStartRow();
        Vector oldSelections = sheet.getSelections();
        int activeRow = sheet.getFirstRowIndex();
        int activeColumn = sheet.getFirstColumnIndex();
        undoEdit.addEdit(new SettingSwapAction(this, autoSelect, 16));
        SheetFlags flags = sheet.getFlags();
        if (!newValue) {
            undoEdit.addEdit(new CellRangeUndo(sheet, endRow, startCol, endRow, endCol));
            int columnWidth1 = selection.getColumnCount();
            applyBorders(startRow, startCol, endRow, endCol, undoEdit, null);
            undoEdit.addEdit(new SettingSwapAction(this, filterItems, 20));
            undoEdit.addEdit(new SettingSwapAction(this, cachedIndexes, 21));
            // Each total-row cell and its style index are cached per column before the row is
            // cleared. Turning the subtotal row back on restores them.
            if (filterItems == null || filterItems.length != columnWidth1) {
                filterItems = new CellData[columnWidth1];
            }
            if (cachedIndexes == null || cachedIndexes.length != columnWidth1) {
                cachedIndexes = new int[columnWidth1];
                cachedIndexes = fillInts(cachedIndexes, -1);
            }

            for (int i = startCol; i <= endCol; ++i) {
                CellData cell = sheet.getCellData(endRow, i);
                this.filterItems[i - startCol] = cell;
                this.cachedIndexes[i - startCol] = cell != null ? cell.getStyleIndex() : -1;
            }
            if (((SheetShapeModel) sheet.getShapeModel()).hasObjects()) {
                CellEditor2.removeObjectsInArea(sheet, endRow, startCol, endRow, endCol, undoEdit);
            }
            for (int i = startCol; i <= endCol; ++i) {
                sheet.setCellData(endRow, i, null);
            }
            this.shiftRange(5,
                    endRow,
                    startCol,
                    endRow,
                    endCol,
                    undoEdit,
                    false, true, false);
            undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
            this.anchorTop = newValue;
            // A single selection ending on the removed total row is pulled up one row. It is kept
            // at least one row tall.
            if (activeRow == endRow) {
                Vector<CellRange> selections = sheet.getSelections();
                if (selections != null && selections.size() == 1 && endRow == activeRow) {
                    CellRange range = selections.get(0);
                    if (range.getEndRow() == endRow) {
                        CellRange moved = (CellRange) range.clone();
                        moved.setEndRow(endRow - 1);
                        if (moved.getStartRow() >= endRow) {
                            moved.setStartRow(endRow - 1);
                        }
                        Vector<CellRange> newSelections = new Vector<>();
                        newSelections.add(moved);
                        sheet.setSelections(newSelections, endRow - 1, sheet.getFirstColumnIndex(), true);
                    }
                }
            }

            CellRange[] oldRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn())};
            this.selection.setEndRow(endRow - 1);
            this.applyRange(this.selection);
            SheetModel2[] sheets = new SheetModel2[]{sheet};
            CellRange[] newRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(),
                    selection.getBottomRow(),
                    selection.getRightColumn())};
            sheet.getWorkbook().notifyRangeChange(sheets, newRanges, sheets, oldRanges,
                    "REMOVESUB", 46, false, undoEdit);
            this.updateStyle(undoEdit, false);
        } else {
            CellRange[] oldRanges = new CellRange[]{this.selection};
            // On undo the message is shown here and `false` is returned. Otherwise the message key
            // is handed back for the caller to show.
            if (this.hasConflict(endRow + 1, startCol, endRow + 1, endCol)) {
                if (isUndo) {
                    MessageBox.showMessage("w11417");
                    return false;
                } else {
                    return "w11417";
                }
            }

            boolean blocked = this.findFirstOccupiedRow(endRow + 1, startCol, endRow + 1, endCol) != -1
                    || sheet.getWorkbook().findOverlap(sheet,
                    new CellRange(this.selection.getStartRow(), startCol, endRow + 1, endCol), 46, false) != null;
            // If the rows below overlap something, or cells cannot be shifted down, the range
            // instead takes in the next row through `resizeTable`. When the row below is blocked,
            // the method returns `false` instead.
            if (this.hasOverlap(endRow + 2, startCol, 1048575, endCol, true)
                    || !this.shiftRange(3, endRow, startCol, endRow, endCol, undoEdit, blocked, false, true)) {
                if (blocked) {
                    return false;
                }

                undoEdit.addEdit(new SettingSwapAction(this, selection, 0));
                selection.setEndRow(endRow + 1);

                this.resizeTable(false, false, true, 1, 0, 0, undoEdit, endCol - startCol + 1);
            }

            int firstCol = this.selection.getStartColumn();
            int totalRow = this.selection.getEndRow();
            undoEdit.addEdit(new CellRangeUndo(sheet, totalRow, firstCol, totalRow, endCol));
            boolean numeric = false;
            undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
            this.anchorTop = newValue;
            Object value;
            if (this.autoSelect) {
                value = null;
                // Data starts one row below the top when a title row is shown.
                int dataStartRow = this.anchorLeft ? this.selection.getStartRow() + 1 : this.selection.getStartRow();
                numeric = this.isNumericRange(dataStartRow, endCol, totalRow - 1, endCol);
                String formula = "";
                // SUBTOTAL 109 sums visible numeric values; 103 counts visible non-empty cells.
                // The choice depends on whether the last column is numeric.
                formula = formula + "=" + "SUBTOTAL(" + (numeric ? 109 : 103) + ArgSeparator.getListSeparator();
                formula = formula + buildRangeReference(dataStartRow, this.selection.getBottomRow(), endCol);
                value = this.evaluateFormula(sheet, totalRow, endCol, formula);
                sheet.setCellValue(totalRow, endCol, value);
            }

            StyleManager styleManager = (StyleManager) sheet.getWorkbook().getManager(1);
            boolean isSuccess = false;
            if (this.filterItems != null) {
                for (int i = firstCol; i <= endCol; ++i) {
                    if (i - firstCol < this.filterItems.length && this.filterItems[i - firstCol] != null) {
                        isSuccess = true;
                        sheet.setCellValue(totalRow, i, this.filterItems[i - firstCol].getValue());
                        long functionId = 0L;
                        value = this.filterItems[i - firstCol].getValue();
                        if (value instanceof SheetStorage) {
                            CellValue obj = (CellValue) value;
                            FormulaToken[] data = ((SheetStorage) value).getItems();
                            if (data == null && obj.getType() == 1) {
                                data = sheet.getCellAreas()[obj.getAreaIndex()].getFormula().getItems();
                            }
                            int len1 = data.length;
                            for (int i1 = 0; i1 < len1; ++i1) {
                                FormulaToken token = data[i1];
                                if (token.getType() == 0) {
                                    functionId = ((NumberToken) token).value;
                                }
                            }
                        }
                        // A cached cell keeps its own style when it has one, or when its formula's
                        // function number is 102 or 103. These are the counting subtotals.
                        if (this.filterItems[i - firstCol].getStyleIndex() >= 0 || functionId == 102L || functionId == 103L) {
                            sheet.setCellStyle(totalRow, i, this.filterItems[i - firstCol].getStyleIndex());
                        } else {
                            if (this.notes != null && i - firstCol < this.notes.length && this.notes[i - firstCol] != null) {
                                sheet.setCellStyle(totalRow, i, styleManager.findStyle(this.notes[i - firstCol]));
                            }
                            if (this.borderRefs != null && i - firstCol < this.borderRefs.length && this.borderRefs[i - firstCol] > 0) {
                                sheet.setCellStyle(totalRow, i, this.borderRefs[i - firstCol]);
                            }
                        }
                    } else {
                        if (!isSuccess) {
                            // Saved total-row style: index 4 of `borderIds`, used only when it is
                            // positive.
                            if (this.borderIds != null && this.borderIds[4] > 0) {
                                sheet.setCellStyle(totalRow, i, this.borderIds[4]);
                            }
                            if (this.notes != null && i - firstCol < this.notes.length && this.notes[i - firstCol] != null
                                    && styleManager != null && !newValue) {
                                int styleIndex = styleManager.findStyle(this.notes[i - firstCol]);
                                sheet.setCellStyle(totalRow, i, styleIndex);
                            }
                            if (this.borderRefs != null && i - firstCol < this.borderRefs.length
                                    && this.borderRefs[i - firstCol] > 0 && !newValue) {
                                int mapped = styleManager.mapStyle(this.borderRefs[i - firstCol]);
                                sheet.setCellStyle(totalRow, i, mapped);
                            }
                        } else {
                            sheet.setCellStyle(totalRow, i, -1);
                        }
                        // 设置默认数字格式
                        if (this.autoSelect && !numeric) {
                            CellStyle2 format = new CellStyle2(sheet);
                            format.numberFormatSet = true;
                            format.numberFormatType = 0;
                            format.numberFormatCode = "General";
                            sheet.applyCellStyle(totalRow, endCol, format, null);
                        }
                    }
                }
            }
            if (this.cachedIndexes != null) {
                for (int i = firstCol; i <= endCol; ++i) {
                    // Cached style indexes are applied when auto-insert is off, or when the index
                    // is positive. An index of 0 or less clears the style to -1.
                    if (!this.autoSelect || this.cachedIndexes[i - firstCol] > 0) {
                        CellStyle2 style = flags.getStyle(this.cachedIndexes[i - firstCol], true);
                        if (this.cachedIndexes[i - firstCol] <= 0) {
                            sheet.setCellStyle(totalRow, i, -1);
                        } else {
                            sheet.applyCellStyle(totalRow, i, style, undoEdit);
                        }
                    }
                }
            }
            // A first-column label "汇总" is written only for ranges wider than one column, when
            // that cell is empty or nothing was cached.
            if (this.autoSelect && this.selection.getColumnCount() > 1) {
                if (sheet.getCellValue(totalRow, firstCol) == null || this.filterItems == null) {
                    this.autoSelect = false;
                    sheet.setCellValue(totalRow, firstCol, "汇总");
                }
            }

            this.applyRange(this.selection);
            SheetModel2[] sheets = new SheetModel2[]{sheet};
            CellRange[] newRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn())};
            sheet.getWorkbook().notifyRangeChange(sheets, newRanges, sheets, oldRanges, "S", 46,
                    false, undoEdit);
            if (this.autoSelect) {
                this.updateStyle(undoEdit, true);
            }
            PasteHelper.rewriteRangeRefs(this, undoEdit);
        }
        RecalcController.applyRect(sheet.getWorkbook(), sheet,
                selection.getTopRow(), selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn());
        undoEdit.end();
        sheet.fireRangeChanged(this.selection.getTopRow(), this.selection.getLeftColumn(),
                this.selection.getBottomRow(), this.selection.getRightColumn(), 17592186044416L);
        SheetFormulaUtil.applyToSheet(undoEdit, sheet.getWorkbook(), "切换汇总行");

        if (oldSelections != sheet.getSelections()) {
            CompoundEdit ed = (CompoundEdit) SheetFormulaUtil
                    .getUndoManager(sheet.getWorkbook().getMainControl()).getLastEdit();
            if (ed != null) {
                ((ListTableView) ed).setSelections(oldSelections, sheet.getSelections());
                ((ListTableView) ed).setActiveCell(activeRow, activeColumn);
            }
        }
        if (newValue) {
            // The total row is resized only when its height differs from the row above.
            if (sheet.getRowHeight(selection.getBottomRow() - 1) != sheet.getRowHeight(selection.getBottomRow())) {
                sheet.adjustRowHeights(selection.getBottomRow(), selection.getBottomRow(), undoEdit);
            }
            SheetView view = (SheetView) sheet.getWorkbook().getMainControl().getActiveView();
            // When the total row lies below the visible area, the view scrolls so that the row
            // sits about half a pane above the bottom.
            if (view != null && getSelectedRange().getBottomRow() > view.getLastVisibleRow(view.getActivePane())) {
                int rows = SheetUtil.findRowByHeight(sheet, selection.getBottomRow(),
                        view.getPaneBounds(view.getActivePane()).height / 2, -1, view.getScale()) + 1;
                view.scrollTo(view.getActivePane(), rows, selection.getLeftColumn());
            }
        }
        sheet.fireRangeChanged(endRow, startCol, endRow, endCol, 2L);
        cache.refresh();
        // Auto-insert of the summary formula applies only to the first time the row is turned on.
        this.autoSelect = false;
        return true;
    }

}
