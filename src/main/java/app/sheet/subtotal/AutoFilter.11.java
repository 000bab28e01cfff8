package app.sheet.subtotal;

import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;
import emo.spreadsheet.SheetModel;
import emo.system.MessageBox;

import app.layout.CellStyleHelper;
import app.task.CellRangeUndo;
import app.filter.dialog.ConditionState;
import app.filter.view.RangeLayout;
import app.sheet.calc.FormulaRecalc;
import app.sheet.border2.ListTableView;
import app.names.DefinedName;
import app.names.RangeSelection;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import java.util.Vector;

/**
 * Table range bound to a sheet. Every change to `selection` below records a `SettingSwapAction` in
 * the undo edit before the change, so that undo can restore the earlier bounds.
 */
public class AutoFilter extends DefinedName implements CellOperations {
    BinderImpl cache;
    /** 所属工作表 */
    SheetModel2 sheet;
    /** 表区域 */
    private CellRange selection;
    boolean anchorLeft = true;
    boolean anchorTop;
    boolean anchorBottom;
    boolean autoFit = true;
    boolean anchorRight;
    /** 最近一次执行的结构操作类型（见 applyStructureOp） */
    public int mode = -1;
    private int[] cachedIndexes;
    private CellData[] filterItems;
    private String[] labels;
    private String[] notes;
    boolean dirty2;
    private CellRange lastRange;
    public SheetGrid attributeHolder;
    boolean active = true;

    private RangeLayout styleCache;

    /**
     * Drop or paste handling. The drop is either treated as lying outside the table (it may extend
     * the table through `insertCells`), or as touching the table (rows, then columns, are grown or
     * shifted to fit).
     */
    public void dropCells(SheetModel2 model, int left, int top, int right, int bottom,
                          CompoundEdit undoEdit, boolean overwrite, CalcEvent event) {
        boolean noOverwrite = false;
        Object eventData = event.getData();
        // An int[] payload whose second element is 1 marks a drop that must not overwrite. Shorter
        // arrays and other payload types leave the flag false.
        if (eventData instanceof int[] && ((int[]) eventData).length > 1) {
            noOverwrite = ((int[]) eventData)[1] == 1;
        }

        int firstRow = selection.getFirstRow();
        int firstCol = selection.getFirstCol();
        int type = event.getType();
        // The -1 and 0 defaults remain when the event carries no source ranges. In that case
        // `saved` below becomes a 0x0 array.
        int snapRow0 = -1, snapCol0 = -1, snapRow1 = -1, snapCol1 = -1;
        int snapRows = 0, snapCols = 0;

        // 从事件中提取源区域
        if (event.getRanges() != null) {
            CellRange snapshot = event.getRanges()[0];
            snapRow0 = snapshot.getFirstRow();
            snapCol0 = snapshot.getFirstCol();
            snapRow1 = snapshot.getLastRow();
            snapCol1 = snapshot.getLastCol();
            // Counts are inclusive. For example, source rows 3..5 give snapRows = 3.
            snapRows = snapRow1 - snapRow0 + 1;
            snapCols = snapCol1 - snapCol0 + 1;
        }

        // True when the drop spans more than one index (right > left) and the source does not
        // overlap the table's last row.
        boolean singleColDrop = (right - left > 0) && !overlapsLastRow(snapRow0, snapCol0, snapRow1, snapCol1);
        int planeState = classifyRect(model, left, top, right, bottom);
        boolean overwriteAuto = false;
        Object dropData = event.getData();
        if (dropData instanceof Boolean) {
            overwriteAuto = ((Boolean) dropData).booleanValue();
        }
        // An override drop needs both a Boolean payload of true and event type 31.
        boolean overrideDrop = overwriteAuto && (type == 31);

        // This branch is taken unless the rectangle classifies as 0, or as 2 ending on the
        // reserved last row with `anchorTop` set, or as 1 starting exactly at the table's first
        // cell.
        if (planeState != 0 && (planeState != 2 || !anchorTop || right != selection.getEndRow())
                && (planeState != 1 || left != firstRow || top != firstCol)) {
            // A drop outside the table only proceeds when it sits directly beside the table on
            // free cells. Every other drop outside is ignored.
            if (!needsExtension(left, right, top, bottom)) {
                return;
            }
            if (event != null && event.getRanges() != null) {
                CellRange selected = event.getRanges()[0];
                // The drop is abandoned if the source range holds an invalid reference, or if it
                // lies wholly inside (classification 1) some other filter in the cache.
                if (hasInvalidReference(model, selected.getFirstRow(), selected.getFirstCol(),
                        selected.getLastRow(), selected.getLastCol(), false)) {
                    return;
                }
                AutoFilter[] filters = this.cache.findFiltersInRange(model, snapRow0, snapCol0, snapRow1, snapCol1);
                for (AutoFilter f : filters) {
                    if (f.classifyRect(model, snapRow0, snapCol0, snapRow1, snapCol1) == 1) {
                        return;
                    }
                }
            }
            // A cut paste of type 31 or 32 is refused when the book reports an object blocking
            // COPYPASTE on the source.
            if (event.isCut() && (event.getType() == 31 || event.getType() == 32)
                    && model.getBook().findBlockingForAction(model, event.getRanges()[0], "COPYPASTE", 46) != null) {
                return;
            }
            // A cut whose Boolean payload is true skips insertion entirely.
            if (!overwriteAuto || !event.isCut()) {
                insertCells(left, right, top, bottom, undoEdit, false);
            }
            return;
        }

        // The table bounds are read only after the outside-drop branch has returned.
        int filterLeft = selection.getStartRow();
        int filterRight = selection.getEndRow();
        int filterTop = this.selection.getStartCol();
        int filterBottom = selection.getEndCol();

        if (left >= filterLeft && bottom >= filterTop) {
            boolean insertedH = false;
            // With `anchorTop` the table's last row is reserved, so the drop counts as reaching
            // the end one row earlier. The same reason explains the `right + 1` adjustments in
            // this block.
            if (right >= (this.anchorTop ? filterRight - 1 : filterRight) && overwrite) {
                // The free row is searched over the rows between the table end and the drop end,
                // limited to the table's columns.
                int before = findFreeRow(filterRight + 1, filterTop, this.anchorTop ? right + 1 : right, filterBottom);
                if (hasOverlap(filterRight + 1, filterTop, this.anchorTop ? right + 1 : right, filterBottom, true)) {
                    return;
                }
                if (before != -1 && !overrideDrop) {
                    int insertRow = this.anchorTop ? filterRight : filterRight + 1;
                    // Example: anchorTop false, filterRight 10, right 14, before 12. Then
                    // insertRow is 11 and endRow is 13. With anchorTop the start stays on row 10
                    // and one row is added to the end.
                    int endRow = insertRow + right - before;
                    if (this.anchorTop) endRow++;
                    CellRange toInsert = new CellRange(insertRow, filterTop, endRow, filterBottom);
                    if (model.getBook().findBlockingObject(model, toInsert, 6, false) != null) return;
                    // The source cells are copied before `clearRange`, because `removeObjects`
                    // below may otherwise discard what was dragged into the insertion band.
                    CellData[][] saved = new CellData[snapRows][snapCols];
                    dirty2 = false;
                    if (left < snapRow0 && (this.anchorTop ? right + 1 : right) >= snapRow0) {
                        if ((top <= snapCol0 && bottom >= snapCol0) || (top > snapCol0 && top <= snapCol1)) {
                            // A source starting to the left of the drop's first column is not
                            // handled, and the drop is abandoned.
                            if (top < snapCol0) return;
                            dirty2 = true;
                            for (int row = 0; row < snapRows; row++) {
                                for (int col = 0; col < snapCols; col++) {
                                    saved[row][col] = model.getCellData(snapRow0 + row, snapCol0 + col);
                                }
                            }
                            // With `anchorTop`, the reserved last row is kept in `filterItems`
                            // before the source is cleared.
                            if (this.anchorTop) {
                                if (this.filterItems == null) {
                                    this.filterItems = new CellData[snapCols];
                                }
                                for (int col = 0; col < filterBottom - filterTop + 1; col++) {
                                    this.filterItems[col] = model.getCellData(filterRight, col + filterTop);
                                }
                            }
                            model.getBook().clearRange(model, snapRow0, snapCol0, snapRow1, snapCol1, undoEdit);
                        }
                    }
                    model.getBook().removeObjects(model, toInsert, 6, false, undoEdit);
                    if (this.dirty2) {
                        if (undoEdit != null) {
                            // The undo snapshot covers the area about to be rewritten. It must be
                            // added before the cells are written back.
                            undoEdit.addEdit(new CellRangeUndo(model, left, snapCol0, snapRow1, snapCol1));
                        }
                        // dr equals left - snapRow0, so `left + row - dr` is `snapRow0 + row`.
                        // Rows are restored to their source rows, and columns are shifted by
                        // bottom - snapCol1.
                        int dr = left - snapRow0;
                        int dt = bottom - snapCol1;
                        for (int row = 0; row < snapRows; row++) {
                            for (int col = 0; col < snapCols; col++) {
                                model.setCellData(left + row - dr, top + col - dt, saved[row][col]);
                            }
                        }
                    }
                }
                // Entered only when the drop also runs past the table's right column or below its
                // (adjusted) last row.
                if (top >= filterTop && (bottom > filterBottom || (this.anchorTop ? right + 1 : right) > filterRight)) {
                    boolean ok;
                    // A true Boolean payload blocks the default grow unless the event type is 31.
                    if (overwriteAuto && type != 31) {
                        ok = false;
                    } else {
                        ok = true;
                    }

                    // An override drop shifts at most twice and then returns. With `anchorTop`
                    // only the column case is handled.
                    if (overrideDrop) {
                        if (left == snapRow0 && hasAnyCell(left, snapCol1 + 1, right, bottom)) {
                            int bottomEnd = filterBottom < bottom ? bottom : filterBottom;
                            shiftRange(filterLeft, filterTop, right, bottomEnd, undoEdit, false, true);
                        }
                        if (this.anchorTop) return;
                        if (right > snapRow1 && hasAnyCell(snapRow1 + 1, top, right, snapCol1)) {
                            shiftRange(filterLeft, filterTop, right, filterBottom, undoEdit, false, true);
                        }
                        return;
                    }

                    // This is the column-extension case: source cells lying beyond the table width
                    // hold data, so the right edge grows to max(bottom, filterBottom).
                    if (snapCol1 > snapCol0 && bottom > filterBottom
                            && hasAnyCell(snapRow0, snapCol0 + (filterBottom - top + 1), snapRow1, snapCol1)
                            && (ok || (overwriteAuto && hasAnyCell(left, top, filterRight, filterBottom)))) {
                        // With `anchorTop` and a multi-index drop, one extra row is kept for the
                        // reserved last row.
                        int rightEnd = (this.anchorTop && singleColDrop) ? right + 1 : right;
                        int bottomEnd = filterBottom < bottom ? bottom : filterBottom;
                        shiftRange(filterLeft, filterTop, rightEnd, bottomEnd, undoEdit, false, true);
                    } else if (ok || (overwriteAuto && hasAnyCell(left, top > filterTop ? top : filterTop, filterRight, filterBottom > bottom ? bottom : filterBottom))
                            || (overwriteAuto && hasAnyCell(snapRow0 + (filterRight - left + 1), snapCol0, snapRow1, snapCol0 + (filterBottom - top)))) {
                        int rightEnd = (this.anchorTop && singleColDrop) ? right + 1 : right;
                        shiftRange(filterLeft, filterTop, rightEnd, filterBottom, undoEdit, false, true);
                    }
                }
                insertedH = true;
            }
            // Without `anchorTop`, once the row case has run, columns are not extended as well.
            if (!this.anchorTop && insertedH) return;
            if (overwrite && bottom > filterBottom) {
                CellRange extension = new CellRange(filterLeft, filterTop, filterRight, bottom);
                // Columns are only extended when no blocking object of kind 46 covers the widened
                // table.
                if (model.getBook().findBlockingObject(model, extension, 46, false) == null) {
                    if (hasAnyCell(snapRow0, snapCol0 + (filterBottom - top), snapRow0 + (filterRight - left), snapCol1) || noOverwrite) {
                        // When the source's last column lies beyond the sheet's column count for a
                        // type 31 or 32 event, the growth stops at the sheet's last column.
                        if (model.getColumnCount() - 1 < snapCol1 && (event.getType() == 31 || event.getType() == 32)) {
                            growRange(left, top, right, model.getColumnCount() - 1, undoEdit);
                        } else {
                            growRange(left, top, right, bottom, undoEdit);
                        }
                    }
                }
            }
        } else if (left <= filterLeft) {
            // A drop starting at or before the table start only refreshes columns top..bottom with
            // mode 3.
            fillSeries(undoEdit, top, bottom, 3);
        }
    }

    /**
     * 检查指定区域是否需要扩展表范围。
     * <p>当区域紧邻表区域的右侧一列或下方一行且该位置无内容时返回 true。</p>
     *
     * @param startRow 区域起始行
     * @param endRow   区域结束行
     * @param startCol 区域起始列
     * @param endCol   区域结束列
     * @return {@code true} 表示区域紧邻表区域且空闲
     */
    public boolean needsExtension(int startRow, int endRow, int startCol, int endCol) {
        // Only classifications above 2 count as candidates. Lower classifications already touch
        // the table.
        int state = classifyRect(sheet, startRow, startCol, endRow, endCol);
        if (state > 2) {
            int filterRight = selection.getEndRow();
            int filterLeft = selection.getStartRow();
            int filterTop = selection.getStartCol();
            int filterBottom = selection.getEndCol();

            // The rectangle must lie in the first column after the table, within the table's rows,
            // and that column strip must be empty.
            if (startCol == filterBottom + 1 && startRow >= filterLeft && endRow <= filterRight
                    && !hasContentLeftRight(startRow, endRow, startCol, endCol)) {
                return true;
            }
            // The rectangle must lie in the first row below the table, within the table's columns,
            // and that row strip must be empty.
            if (startRow == filterRight + 1 && startCol >= filterTop && endCol <= filterBottom
                    && !hasContentRight(startRow, startCol, endRow, endCol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在区域可编辑且未超出表区域右边界之前时扩展表范围。
     *
     * @param seriesStart 传给 fillSeries 的起始值
     * @param startRow    区域起始行
     * @param startCol    区域起始列
     * @param endRow      区域结束行
     * @param endCol      区域结束列
     * @param undoEdit    撤销编辑对象
     */
    public void extendRangeIfNeeded(int seriesStart, int startRow, int startCol, int endRow,
                                    int endCol, CompoundEdit undoEdit) {
        if (!isEditable(startRow, startCol, endRow, endCol, undoEdit, false)) {
            return;
        }
        int curBottom = selection.getEndCol();
        // A range ending before the table's current last column never extends it.
        if (endCol < curBottom) return;

        // Only the columns past the current end are added. Example: curBottom 5, startCol 3,
        // endCol 7 gives new columns 6..7.
        int sourceColStart = startCol > curBottom ? startCol : curBottom + 1;
        expandRange(seriesStart, startRow, endRow, sourceColStart, endCol, undoEdit);
    }

    /**
     * 根据区域与表区域的位置关系，对相应列调用 fillSeries。
     *
     * @param startRow 区域起始行
     * @param startCol 区域起始列
     * @param endRow   区域结束行
     * @param endCol   区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void showCellCursor(int startRow, int startCol, int endRow, int endCol,
                               CompoundEdit undoEdit) {
        // When `anchorLeft` is false, nothing is refreshed.
        if (!anchorLeft) return;

        int state = classifyRect(sheet, startRow, startCol, endRow, endCol);
        int filterTop = selection.getStartCol();
        int filterBottom = selection.getEndCol();

        if (state == 0) {
            // A classification-0 rectangle only triggers a refresh when it starts at or above the
            // table's first row. The columns are clamped to the table.
            if (startRow <= selection.getStartRow()) {
                int clampTop = (startCol > filterTop) ? startCol : filterTop;
                int clampBot = (endCol < filterBottom) ? endCol : filterBottom;
                fillSeries(undoEdit, clampTop, clampBot, 3);
            }
        } else if (state == 1) {
            fillSeries(undoEdit, filterTop, filterBottom, 3);
        } else {
            int clampTop = (startCol > filterTop) ? startCol : filterTop;
            int clampBot = (endCol < filterBottom) ? endCol : filterBottom;
            fillSeries(undoEdit, clampTop, clampBot, 3);
        }
    }

    /**
     * 扩展表范围（内部使用）。
     * <p>向下扩展行或向右扩展列，然后更新条件区域和边框。</p>
     *
     * @param seriesStart 传给 fillSeries 的起始值
     * @param rowStart    新增行的起始行
     * @param rowEnd      新增行的结束行
     * @param colStart    新增列的起始列
     * @param colEnd      新增列的结束列
     * @param undoEdit    撤销编辑对象
     */
    private void expandRange(int seriesStart, int rowStart, int rowEnd,
                             int colStart, int colEnd, CompoundEdit undoEdit) {
        int filterRight = this.selection.getEndRow();
        int filterBottom = this.selection.getEndCol();
        int filterTop = this.selection.getStartCol();

        // Rows are appended only when they lie below the table and `anchorTop` is false. Otherwise
        // columns to the right are tried.
        if (rowStart > filterRight && !this.anchorTop) {
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            // Example: filterRight 10, rows 12..14 gives a new end row of 13, because the table
            // grows by the row count rather than to rowEnd.
            this.selection.setEndRow(filterRight + rowEnd - rowStart + 1);
        } else if (colStart > filterBottom) {
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndCol(filterBottom + colEnd - colStart + 1);
            fillSeries(undoEdit, seriesStart, colEnd, 1);
        }

        // A condition state is created on demand, so the later range adjustment always has a
        // target when `attributeHolder` is set.
        ConditionState ruleList = null;
        if (this.attributeHolder != null) {
            ruleList = this.attributeHolder.getConditionState();
            if (ruleList == null) {
                ruleList = new ConditionState();
                this.attributeHolder.setConditionState(ruleList);
            }
        }

        // The same adjustment is made with or without undo. Only with undo is its returned edit
        // recorded.
        if (undoEdit != null) {
            if (this.attributeHolder != null) {
                // With `anchorTop` the reserved last row is left out of the condition range.
                undoEdit.addEdit(insertOrDeleteRange(ruleList,
                        this.selection.getStartRow(), this.selection.getStartCol(),
                        this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                        this.selection.getEndCol()));
            }
        } else if (this.attributeHolder != null) {
            insertOrDeleteRange(ruleList,
                    this.selection.getStartRow(), this.selection.getStartCol(),
                    this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                    this.selection.getEndCol());
        }

        // Border widths are passed as the added column count and the old table width, which
        // `filterBottom`/`filterTop` captured before the change.
        applyBorderRange(false, true, false, 0, 0, colEnd - colStart + 1, undoEdit,
                filterBottom - filterTop + 1);

        // The name definition and the change flag are refreshed after each size change, so
        // formulas see the new bounds.
        updateDefinition(this.sheet.getBook(), this.getFormulaText());
        this.sheet.addChangeFlag(4194304L);
    }

    public void insertCells(int startRow, int endRow, int startCol, int endCol, CompoundEdit undoEdit, boolean overwrite) {
        // 检查源区域是否完全填满（仅当 overwrite 为 true 时需要）
        if (!isFullyFilled(startRow, startCol, endRow, endCol) && overwrite) {
            return;
        }

        // A copy of the old bounds is taken before any change, as the "before" value for
        // `notifyRangesChanged`.
        CellRange[] legacy = new CellRange[]{(CellRange) selection.clone()};
        int filterRight = this.selection.getEndRow();
        int filterBottom = this.selection.getEndCol();
        int filterLeft = this.selection.getStartRow();
        int filterTop = this.selection.getStartCol();

        // 检查末列的各行是否都是表单元格
        boolean isBottomRowDirty = true;
        // Rows filterLeft+1..filterRight in the last column are checked. A single-row table leaves
        // the flag true.
        for (int row = filterLeft; row < filterRight; row++) {
            if (!(this.sheet.getCell(row + 1, filterBottom) instanceof g.a5.b.c)) {
                isBottomRowDirty = false;
                break;
            }
        }

        if (startRow > filterRight && !this.anchorTop) {
            // 向下扩展行
            if (hasOverlap(filterRight + 1, this.selection.getStartCol(), endRow, filterBottom, true)) {
                return;
            }
            // The growth is refused when a kind-46 object blocks the enlarged table.
            if (this.sheet.getBook().findBlockingObject(this.sheet, new CellRange(
                    this.selection.getStartRow(), this.selection.getStartCol(), filterRight + endRow - startRow + 1, filterBottom),
                    46, false) != null) {
                return;
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndRow(filterRight + endRow - startRow + 1);
            applyBorderRange(false, false, true, endRow - startRow + 1, 0, 0, undoEdit, filterBottom - filterTop + 1);

            // A one-row addition whose first cell already holds that cell type turns on
            // `anchorTop`. The old value is recorded for undo first.
            if (startRow == endRow && this.sheet.getCell(startRow, startCol) instanceof g.a5.b.c) {
                if (undoEdit != null) {
                    if (filterTop != startCol) {
                        undoEdit.addEdit(new CellRangeUndo(this.sheet, endRow, filterTop, endRow, filterTop));
                    }
                    undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
                }
                this.anchorTop = true;
            } else if (startRow == endRow && isBottomRowDirty) {
                copyCell(this.sheet, filterLeft, filterTop, filterRight, filterBottom, startRow, startCol, endRow, endCol, undoEdit);
            }
        } else if (startCol > filterBottom) {
            // 向右扩展列
            if (hasOverlap(this.selection.getStartRow(), filterBottom + 1, filterRight, endCol, false)) {
                return;
            }
            if (this.sheet.getBook().findBlockingForOperation(this.sheet, new CellRange(
                    this.selection.getStartRow(), this.selection.getStartCol(), filterRight, filterBottom + endCol - startCol + 1),
                    "LISTADJUSTCELL", 46, false) != null) {
                return;
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndCol(filterBottom + endCol - startCol + 1);

            // The header row (mode 3) is used only when `anchorLeft` is set and the insertion
            // starts on the table's first row.
            if (this.anchorLeft && startRow == this.selection.getFirstRow()) {
                fillSeries(undoEdit, startCol, endCol, 3);
            } else {
                fillSeries(undoEdit, startCol, endCol, 1);
            }

            applyBorders(filterLeft, filterTop, filterRight, filterBottom, undoEdit, null);
            applyBorderRange(false, true, false, 0, 0, endCol - startCol + 1, undoEdit, filterBottom - filterTop + 1);
        }

        // 记录变更
        SheetModel2[] sheets = new SheetModel2[]{this.sheet};
        CellRange[] newValues = new CellRange[]{this.selection};
        Object[] extra = new Object[]{"E", this.anchorLeft};
        // This notification is sent even when neither branch above changed the bounds, in which
        // case the old and new values are equal.
        this.sheet.getBook().notifyRangesChanged(sheets, legacy, sheets, newValues, extra, 46, false, undoEdit);

        // 更新条件区域
        ConditionState ruleList = null;
        if (this.attributeHolder != null) {
            ruleList = this.attributeHolder.getConditionState();
            if (ruleList == null) {
                ruleList = new ConditionState();
                this.attributeHolder.setConditionState(ruleList);
            }
        }

        if (undoEdit != null) {
            if (this.attributeHolder != null) {
                undoEdit.addEdit(adjustConditionRange(ruleList,
                        this.selection.getStartRow(), this.selection.getStartCol(),
                        this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                        this.selection.getEndCol(), false));
            }
        } else if (this.attributeHolder != null) {
            adjustConditionRange(ruleList,
                    this.selection.getStartRow(), this.selection.getStartCol(),
                    this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                    this.selection.getEndCol(), false);
        }

        applyRangeAttrs(undoEdit, false);

        updateDefinition(this.sheet.getBook(), this.getFormulaText());
        this.sheet.addChangeFlag(4194304L);
    }

    /**
     * 把表区域末尾单元格复制到新增的行。
     * <p>按源单元格的类型分别处理：共享区域单元格扩展其区域，其他单元格新建区域对象。</p>
     *
     * @param factory  工作表
     * @param listRow0 表区域起始行
     * @param listCol0 表区域起始列
     * @param listRow1 表区域结束行
     * @param listCol1 表区域结束列
     * @param srcRow0  新增区域起始行
     * @param srcCol0  新增区域起始列
     * @param srcRow1  新增区域结束行
     * @param srcCol1  新增区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void copyCell(SheetModel2 factory, int listRow0, int listCol0, int listRow1, int listCol1,
                         int srcRow0, int srcCol0, int srcRow1, int srcCol1,
                         CompoundEdit undoEdit) {
        // Only the table's bottom-right cell is copied, and only when it is a `SheetStorage`.
        // Other cells leave the sheet unchanged.
        Object cell = factory.getCell(listRow1, listCol1);
        if (cell instanceof SheetStorage) {
            g.a5.b.c cellValue = (g.a5.b.c) cell;
            if (cellValue.getType() == 1) {
                int mergeIndex = cellValue.getAreaIndex();
                CellArea mergeArea = factory.getArea(mergeIndex);
                g.a5.b.c newCell = (g.a5.b.c) ReflectUtil.newInstance("g.a5.b.c", 1);
                newCell.setAreaIndex(mergeIndex);
                newCell.setContent(cellValue.getContent());
                CellStyleHelper.applyAttributes(newCell, cellValue.getAttributes());
                // When the table already runs past the shared area, the area is recalculated once
                // before it is stretched.
                if (listRow1 > mergeArea.getEndRow()) {
                    FormulaRecalc.recalcAt((SheetModel) factory, mergeArea.getStartRow(), mergeArea.getStartCol(), mergeArea, false);
                }
                // The area only ever grows: its end row becomes max(srcRow1, current end).
                mergeArea.setEndRow(Math.max(srcRow1, mergeArea.getEndRow()));
                // A changed area is rebuilt and stored back, and its changed flag is cleared
                // before the final recalculation.
                if (mergeArea.isChanged()) {
                    mergeArea.rebuild();
                    factory.setArea(mergeIndex, mergeArea);
                    mergeArea.setChanged(false);
                    FormulaRecalc.recalcAt((SheetModel) factory, mergeArea.getStartRow(), mergeArea.getStartCol(), mergeArea, true);
                }
                factory.setCell(srcRow1, listCol1, newCell);
            } else {
                RangeSelection formula = new RangeSelection(factory, listRow1, listCol1, srcRow0, srcCol0,
                        srcRow1, srcCol1, (SheetStorage) cell);
                formula.setLevel(factory.registerArea(formula));
                FormulaRecalc.recalcAt((SheetModel) factory, listRow1, listCol1, formula, true);
                SheetStorage newCell = formula.createStyle();
                CellStyleHelper.applyAttributes((g.a5.b.c) newCell, formula.getFormat().getAttributes());
                // The new cell goes in the row just past the added block. Example: listRow1 10
                // with rows 11..12 added places it at row 13.
                factory.setCell(listRow1 + srcRow1 - srcRow0 + 1, listCol1, newCell);
            }
        }
    }

    /**
     * 扩展表范围（入口方法）。
     * <p>委托给 {@link #applyRange(int, int, int, int, CompoundEdit, int, int)} 处理。</p>
     *
     * @param startRow  起始行
     * @param startCol  起始列
     * @param endRow    结束行
     * @param endCol    结束列
     * @param anchorCol 传给 applyRange 的列
     * @param undoEdit  撤销编辑对象
     */
    public void appendRows(int startRow, int startCol, int endRow, int endCol,
                           int anchorCol, CompoundEdit undoEdit) {
        applyRange(startRow, startCol, endRow, endCol, undoEdit, 1, anchorCol);
    }

    /**
     * 按区域与表区域的关系扩展表区域。
     *
     * @param toRow    区域起始行
     * @param toCol    区域起始列
     * @param fromRow  区域结束行
     * @param fromCol  区域结束列
     * @param flag0    是否按表区域处理
     * @param flag1    是否向下扩展行（否则向右扩展列）
     * @param undoEdit 撤销编辑对象（为 null 时新建）
     */
    public void fillRange(int toRow, int toCol, int fromRow, int fromCol,
                          boolean flag0, boolean flag1, CompoundEdit undoEdit) {
        // A missing undo edit is replaced with a local one, so the steps below can record edits
        // unconditionally.
        if (undoEdit == null) {
            undoEdit = new CompoundEdit();
        }
        int selLeft = this.selection.getStartRow();
        int selRight = this.selection.getEndRow();
        int selTop = this.selection.getStartCol();
        int selBottom = this.selection.getEndCol();

        int position = classifyRect(this.sheet, toRow, toCol, fromRow, fromCol);
        if (flag0
                && ((position == 0)
                || (position == 1 && selLeft == toRow && selTop == toCol && selBottom == fromCol)
                || (position == 2 && this.anchorTop && fromRow == this.selection.getEndRow()))
                && toRow >= selLeft && toCol >= selTop) {
            // This is the row case. It only runs when `flag1` is set and the drop reaches the
            // table's last row.
            if (fromRow >= selRight) {
                if (flag1) {
                    int scrollPos = findFreeRow(selRight + 1, selTop,
                            this.anchorTop ? fromRow + 1 : fromRow, selBottom);
                    if (scrollPos != -1) {
                        // Same layout as in `dropCells`. With `anchorTop` the clearing starts on
                        // the reserved last row and covers one extra row.
                        int copyEnd = this.anchorTop ? selRight : selRight + 1;
                        int copyEndRow = copyEnd + fromRow - scrollPos;
                        if (this.anchorTop) copyEndRow++;
                        CellRange range = new CellRange(copyEnd, selTop, copyEndRow, selBottom);
                        this.sheet.getBook().removeObjects(this.sheet, range, 6, false, undoEdit);
                    }
                    CellRange[] legacy = new CellRange[]{(CellRange) this.selection.clone()};
                    shiftRange(selLeft, selTop, this.anchorTop ? fromRow + 1 : fromRow, selBottom, undoEdit, false, false);
                    // `lastRange` holds the pre-shift bounds, because the locals were read before
                    // `shiftRange`.
                    this.lastRange = new CellRange(selLeft, selTop, selRight, selBottom);
                    SheetModel2[] sheets = new SheetModel2[]{this.sheet};
                    CellRange[] newValues = new CellRange[]{this.selection};
                    Object[] extra = new Object[]{"E", this.anchorLeft};
                    this.sheet.getBook().notifyRangesChanged(sheets, legacy, sheets, newValues, extra, 46, true, undoEdit);
                    fillSeries(undoEdit, this.selection.getFirstCol(), this.selection.getLastCol(), 3);
                }
            } else if (fromCol > selBottom && !flag1 && isFullyFilled(toRow, toCol, fromRow, fromCol)
                    && this.sheet.getBook().findBlockingObject(this.sheet, new CellRange(selLeft, selTop, selRight, fromCol),
                    46, false) == null) {
                growRange(toRow, toCol, fromRow, fromCol, undoEdit);
                fillSeries(undoEdit, this.selection.getFirstCol(), this.selection.getLastCol(), 3);
            }
        }

        // This second column pass runs even after the first block has grown the table. It compares
        // against the current end column.
        if (fromCol > this.selection.getEndCol() && !flag1) {
            if (isFullyFilled(toRow, toCol, fromRow, fromCol)
                    && this.sheet.getBook().findBlockingObject(this.sheet, new CellRange(selLeft, selTop, selRight, fromCol),
                    46, false) != null) {
                // A fully filled range blocked by a kind-46 object stops the method before the
                // views are updated.
                return;
            }
            // Only the first column of the range is tested for content.
            if (hasAnyCell(toRow, toCol, fromRow, toCol)) {
                if (this.anchorLeft && toRow == selLeft) {
                    applyRange(selLeft, selTop, selRight, fromCol, undoEdit, 3, toCol);
                } else {
                    applyRange(selLeft, selTop, selRight, fromCol, undoEdit, 1, toCol);
                }
            }
            this.sheet.updateRange(toRow, toCol, fromRow, fromCol, true, undoEdit);
        }
        this.sheet.getBook().updateViews(null, null);
    }

    public void applyStructureOpToSelection(int op) {
        Vector areas = (Vector) this.sheet.getSelectedRanges().clone();
        // Only a single selected range is accepted. Multiple ranges show a message and do nothing.
        if (areas.size() > 1) {
            MessageBox.showMessage("w11425");
            return;
        }
        CellRange range = (CellRange) ((CellRange) areas.get(0)).clone();
        applyStructureOp(op, range.getStartRow(), range.getStartCol(), range.getEndRow(), range.getEndCol());
    }

    public void applyStructureOp(int op, int startRow, int startCol, int endRow, int endCol) {
        this.mode = op;
        CompoundEdit resultEdit = new CompoundEdit();
        int curRow = this.selection.getStartRow();

        performStructureOp(op, startRow, startCol, endRow, endCol, resultEdit);
        if (resultEdit == null) {
            return;
        }

        SheetModel2[] sheets = new SheetModel2[]{this.sheet};
        CellRange previous = (CellRange) this.selection.clone();
        CellRange[] newValues = new CellRange[]{this.selection};
        Object[] extra = new Object[]{"E", this.anchorLeft};
        CellRange[] legacy = new CellRange[]{previous};
        this.sheet.getBook().notifyRangesChanged(sheets, legacy, sheets, newValues, extra, 46, false, resultEdit);

        // An insert-row (op 2) at the table's first row keeps the table start on that row.
        if (op == 2 && curRow == startRow) {
            resultEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            this.selection.setStartRow(curRow);
        }

        String name = null;
        switch (op) {
            case 0: name = "\u63d2\u5165\u5217"; break;
            case 1: name = "\u6dfb\u52a0\u8868\u5217"; break;
            case 2: name = "\u63d2\u5165\u884c"; break;
            case 3: name = "\u6dfb\u52a0\u8868\u884c"; break;
            case 4: name = "\u5220\u9664\u5217"; break;
            case 5: name = "\u5220\u9664\u884c"; break;
            default: break;
        }

        // The edit is closed before it is handed to the undo handling under the operation's name.
        // Ops outside 0..5 get no name.
        resultEdit.end();
        if (name != null) {
            SheetFormulaUtil.applyToSheet(resultEdit, this.sheet.getBook(), name);
        }

        SheetView sheetView = (SheetView) this.sheet.getBook().getMainControl().getActiveView();
        if (sheetView != null && this.anchorTop) {
            sheetView.getHeader().refresh();
        }

        Vector tempSel = this.sheet.getSelectedRanges();
        if (tempSel != null && tempSel.size() == 1) {
            Vector backup = (Vector) tempSel.clone();
            Vector cellRange = new Vector<>();
            CellRange sel = (CellRange) ((CellRange) tempSel.get(0)).clone();
            // After adding a table row (3) or column (1), the selection moves by one so that it
            // follows the new position.
            if (op == 3) {
                sel.setStartRow(sel.getStartRow() + 1);
                sel.setEndRow(sel.getEndRow() + 1);
                cellRange.add(sel);
                this.sheet.getBook().setSelectedRanges(cellRange, true);
            } else if (op == 1) {
                sel.setStartCol(sel.getStartCol() + 1);
                sel.setEndCol(sel.getEndCol() + 1);
                cellRange.add(sel);
                this.sheet.getBook().setSelectedRanges(cellRange, true);
            }
            afterStructureOp(op, resultEdit, startCol, endCol);
            CompoundEdit tmpEdit = (CompoundEdit) SheetFormulaUtil
                    .getCurrentUndoManager(this.sheet.getBook().getMainControl()).getLastEdit();
            // The last undo edit is cast to `ListTableView` so that it restores the pre-operation
            // selection.
            if (tmpEdit != null) {
                ((ListTableView) tmpEdit).setPreviousSelection(backup);
            }
        }
    }

    /**
     * 扩展表范围。
     * <ul>
     *   <li>区域紧邻表区域下方一行且该处无内容时，向下扩展</li>
     *   <li>区域紧邻或跨过表区域右边界且该处无内容时，向右扩展</li>
     * </ul>
     *
     * @param startRow 区域起始行
     * @param startCol 区域起始列
     * @param endRow   区域结束行
     * @param endCol   区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void growRange(int startRow, int startCol, int endRow, int endCol,
                          CompoundEdit undoEdit) {
        int selLeft = this.selection.getStartRow();
        int selTop = this.selection.getStartCol();
        int selRight = this.selection.getEndRow();
        int selBottom = this.selection.getEndCol();

        // Rows grow only when the range ends exactly one row below the table, overlaps its
        // columns, and is empty there.
        if (selTop <= endCol && selBottom >= startCol
                && endRow == selRight + 1
                && !hasContentRight(selRight + 1, startCol, endRow, endCol)) {
            // 向下扩展
            applyRange(selLeft, selTop, endRow, selBottom, undoEdit, 1, selBottom);
        } else if (selLeft <= endRow && selRight >= startRow
                && (startCol <= selBottom && endCol > selBottom || endCol == selBottom + 1)
                && !hasContentLeftRight(startRow, endRow, selBottom + 1, endCol)) {
            // 向右扩展
            applyRange(selLeft, selTop, selRight, endCol, undoEdit, 1, selBottom);
        }
    }

    /**
     * 检查指定区域是否完全填满（无空单元格）。
     *
     * @param startRow 起始行（含）
     * @param startCol 起始列（含）
     * @param endRow   结束行（含）
     * @param endCol   结束列（含）
     * @return {@code true} 表示该区域内所有单元格均非空
     */
    private boolean isFullyFilled(int startRow, int startCol, int endRow, int endCol) {
        // An empty rectangle (start after end) counts as filled.
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                if (this.sheet.getCell(row, col) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 区域内存在任一非空单元格时返回 true。 */
    public boolean hasAnyCell(int row0, int col0, int row1, int col1) {
        // An empty rectangle returns false.
        for (int row = row0; row <= row1; row++) {
            for (int col = col0; col <= col1; col++) {
                if (this.sheet.getCell(row, col) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 调整表区域大小（内部使用）。
     *
     * @param val0     是否设置起始列
     * @param val1     是否扩展结束列
     * @param val2     起始列
     * @param val3     结束列
     * @param undoEdit 撤销编辑对象
     */
    private void resizeSelection(boolean val0, boolean val1, int val2, int val3,
                                 CompoundEdit undoEdit) {
        if (undoEdit != null) {
            undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
        }

        if (val0) {
            this.selection.setStartCol(val2);
            fillSeries(undoEdit, val2, val3, 1);
        } else if (val1) {
            // The extra columns are val3 - val2 + 1. Example: val2 4, val3 6 adds 3 columns.
            this.selection.setEndCol(this.selection.getEndCol() + (val3 - val2 + 2) - 1);
            fillSeries(undoEdit, val2, val3, 1);
        }

        // A further refresh always follows: mode 3 when neither flag is set, otherwise mode 1 a
        // second time.
        if (!val0 && !val1) {
            fillSeries(undoEdit, val2, val3, 3);
        } else {
            fillSeries(undoEdit, val2, val3, 1);
        }

        updateDefinition(this.sheet.getBook(), this.getFormulaText());
        this.sheet.addChangeFlag(4194304L);
    }
}
